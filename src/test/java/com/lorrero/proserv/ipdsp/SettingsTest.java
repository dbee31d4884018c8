/*
 * Opens SettingsActivity through item 0 of the phone page's settings dialog and checks its
 * summaries and what its changes do. A new TFTP address restarts the phone only once the screen
 * closes, by finishing MainActivity and scheduling an alarm to relaunch it. New backup or PCS
 * addresses cause no restart while the main link is up. Trace settings rewrite the level in
 * log4cxx.xml. The openSettings and started helpers are shared with ReportTest, and tearDown
 * resets the static flags that the exit, restart and timeout tests change.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.lorrero.proserv.ipdsp.receivers.NetworkReceiver;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 11: the settings screen, opened from the phone page, and what its changes do. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		// An exit or restart here must not stop the service of the next test's phone.
		MainActivity.stopByUser = false;
		// Undoes the 3725000 set in the summary test, so later tests start with no disconnection
		// time.
		NetworkReceiver.setTotalDisconnectionTime(0);
	}

	/** Clicks the phone page's settings button, then the dialog's item 0, and opens the activity it starts. */
	static ActivityController<MainActivity.SettingsActivity> openSettings(MainActivity main) {
		main.mPagerAdapter.getRegisteredFragment(0).getView().findViewById(R.id.settingButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.View_Settings), shadowOf(dialog).getItems()[0].toString());
		shadowOf(dialog).clickOnItem(0);
		return Robolectric.buildActivity(MainActivity.SettingsActivity.class, started(MainActivity.SettingsActivity.class)).setup();
	}

	/** The next activity started for the class, passing over others (the phone may ask for battery settings). */
	static Intent started(Class<?> activity) {
		// Every intent read here is taken off the queue, including skipped ones, so a later call
		// cannot find them. The result is null once the queue is empty.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null || !activity.getName().equals(intent.getComponent().getClassName())));
		return intent;
	}

	private static EditTextPreference editText(String key) {
		// IPDSPSettings.getInstance is read after openSettings in each test that uses this helper.
		return (EditTextPreference) IPDSPSettings.getInstance().findPreference(key);
	}

	@Test
	public void opensWithTheTftpAddressInItsSummary() {
		MainActivity main = PhoneRun.start("127.0.0.1");
		// 3725000 ms is 3600000 + 120000 + 5000, which is shown as 1h2m05s in the assertion below.
		NetworkReceiver.setTotalDisconnectionTime(3725000);
		openSettings(main);

		assertEquals("127.0.0.1", editText("PREF_TFTPMAIN").getSummary().toString());
		assertEquals("1/4", editText("PREF_WIFI_THRESHOLD").getSummary().toString());
		// A second refresh replaces the timeout value instead of appending another one.
		editText("PREF_DISCONNECION_TIMEOUT").setText("7");
		editText("PREF_DISCONNECION_TIMEOUT").setText("8");
		String timeout = editText("PREF_DISCONNECION_TIMEOUT").getSummary().toString();
		// The text must contain exactly one colon. A summary like "...: 7s: 8s", where the value
		// was appended rather than replaced, fails this check.
		assertTrue(timeout, timeout.endsWith(": 8s") && timeout.indexOf(':') == timeout.lastIndexOf(':'));
		// Seconds are padded to two digits (05), while hours and minutes are not.
		assertEquals(main.getString(R.string.Disconnection_Timeout_Total) + " : 1h2m05s",
				IPDSPSettings.getInstance().findPreference("PREF_DISCONNECION_TIMEOUT_TOTAL").getSummary().toString());
	}

	@Test
	public void theTftpMissingDialogOpensTheSettings() {
		// With an empty TFTP address, a dialog is expected to ask for one; the wait polls up to
		// one second for it.
		MainActivity main = PhoneRun.start("");
		PhoneRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's posted work, which starts the settings activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(started(MainActivity.SettingsActivity.class));
	}

	@Test
	public void aNewTftpAddressRestartsThePhoneWhenTheScreenCloses() {
		MainActivity main = PhoneRun.start("127.0.0.1");
		// Reset here so that the true asserted at the end can only come from this restart.
		MainActivity.stopByUser = false;
		ActivityController<MainActivity.SettingsActivity> settings = openSettings(main);
		editText("PREF_TFTPMAIN").setText("10.0.0.2");
		// The restart waits until the screen closes; editing the address alone must not finish the
		// main activity.
		assertFalse(main.isFinishing());

		settings.pause().stop().destroy();
		// Closing the settings screen triggers the restart, which finishes MainActivity within
		// five seconds.
		assertTrue(PhoneRun.runUntil(main::isFinishing, 5000));

		AlarmManager alarms = (AlarmManager) IPDSPService.getIPDSPService().getBaseContext().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarm);
		// The relaunch intent is read from the alarm's PendingIntent, not from the activity queue.
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(MainActivity.stopByUser);
		assertFalse(ShadowIPDSPNative.calls("pcmmDisconnect").isEmpty());
	}

	@Test
	public void aNewBackupAddressWhileTheMainOneIsInUseNeedsNoRestart() {
		MainActivity main = PhoneRun.start("127.0.0.1");
		// Waiting for CONNECTED means the main address is the one in use when the backup address
		// changes.
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
		ActivityController<MainActivity.SettingsActivity> settings = openSettings(main);
		editText("PREF_TFTPBACKUP").setText("10.0.0.3");
		editText("PREF_PCS").setText("10.0.0.4");
		settings.pause().stop().destroy();

		// The condition never holds, so this simply runs for 1.5 s, giving any restart time to
		// happen before the checks.
		PhoneRun.runUntil(() -> false, 1500);
		assertFalse(main.isFinishing());
		// No disconnect means the link was left up.
		assertTrue(ShadowIPDSPNative.calls("pcmmDisconnect").isEmpty());
	}

	@Test
	public void theTraceSettingsRewriteTheLevelLine() throws Exception {
		MainActivity main = PhoneRun.start("127.0.0.1");
		openSettings(main);
		// The trace folder: external storage when mounted, else the app's own folder.
		File folder = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? IPDSPManager.getMyExtenalStorageFile() : main.getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE);
		// The file already exists once settings has opened, before any trace setting is changed.
		File log4cxx = new File(folder, "log4cxx.xml");
		assertTrue(log4cxx.exists());

		editText("TRACE_LEVEL").setText("2");
		// The whole file is the failure message, so a wrong level shows up in the test output.
		assertTrue(level(log4cxx), level(log4cxx).contains("<level value=\"DEBUG\""));

		((CheckBoxPreference) IPDSPSettings.getInstance().findPreference("PREF_PCMM_TRACE")).setChecked(false);
		// Turning the PCMM trace off forces the level to OFF.
		assertTrue(level(log4cxx), level(log4cxx).contains("<level value=\"OFF\""));
		// With the traces off, a new level leaves the file as it is.
		editText("TRACE_LEVEL").setText("3");
		// With traces off, a new level value leaves OFF in place.
		assertTrue(level(log4cxx), level(log4cxx).contains("<level value=\"OFF\""));
	}

	/**
	 * Returns the whole file as UTF-8 text, not just the level line.
	 */
	private static String level(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}

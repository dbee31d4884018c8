/*
 * Drives the phone through PhoneRun, opens ReportActivity either from item 1 of the phone page's
 * settings dialog or from an uncaught exception, and checks what the report shows and the email
 * intent it sends. The crash path depends on PREF_REPORT_EMAIL_CRASH installing and removing the
 * default uncaught-exception handler. Static state that outlives a test (ReportHandler,
 * reportDisplayed, childWindowsVisible, ShadowProcess kills) is reset in tearDown. The started and
 * openSettings helpers come from SettingsTest.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrero.proserv.ipdsp.crashreporting.ReportActivity;
import com.lorrero.proserv.ipdsp.crashreporting.ReportHandler;
import com.lorrero.proserv.ipdsp.pcmmStructures.RingingStruct;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

/** Issue 14: send my log, and the report of a crash. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@After
	public void tearDown() {
		// The handler is JVM-wide.
		ReportHandler.remove();
		// The crash test asserts wasKilled(myPid); a kill left recorded here would let that
		// assertion pass in a later test without any crash.
		ShadowProcess.clearKilledProcesses();
		// A report left open here must not count as open in the next test.
		ReportActivity.reportDisplayed = 0;
		// The first test asserts this flag is true after opening the report, so a value left from
		// an earlier test would hide a failure.
		MainActivity.childWindowsVisible = false;
	}

	/** Clicks "send my log" in the phone page's settings dialog and opens the report it starts. */
	private static ReportActivity sendMyLog(MainActivity main) {
		main.mPagerAdapter.getRegisteredFragment(0).getView().findViewById(R.id.settingButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The menu is matched by position, so a reordered menu fails here instead of quietly
		// opening a different screen.
		assertEquals(main.getString(R.string.send_my_log), shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(1);
		// started drops any other activities in the queue and returns the report's intent, so its
		// extras (the screenshot path) reach the built activity.
		return Robolectric.buildActivity(ReportActivity.class, SettingsTest.started(ReportActivity.class)).setup().get();
	}

	/** The first view under the root that is a TextView (or Button) whose text contains the given text. */
	private static TextView find(View view, Class<? extends TextView> type, String text) {
		// The root itself is checked before its children, so the search is depth-first, pre-order.
		// Because the check is isInstance, a search for TextView.class also matches Buttons.
		if (type.isInstance(view) && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		// Null means no match. Callers pass this straight to assertNotNull with the searched text
		// as the message.
		return null;
	}

	@Test
	public void sendMyLogOpensTheLogReportWithAScreenshot() {
		MainActivity main = PhoneRun.start("127.0.0.1");
		ReportActivity report = sendMyLog(main);

		// The title tells the log report apart from the crash report, which carries
		// report_activity instead.
		assertEquals(main.getString(R.string.logs_activity), report.getTitle().toString());
		assertSame(report, ReportActivity.getInstance());
		assertTrue(MainActivity.childWindowsVisible);
		String screenshot = report.getIntent().getStringExtra("crashreporting.screenshot");
		assertNotNull(screenshot);
		// A non-zero length shows the screenshot was actually written, not just named.
		assertTrue(new File(screenshot).length() > 0);
	}

	@Test
	public void sendMailsTheSessionsLogToTheConfiguredAddressWithTheScreenshot() {
		MainActivity main = PhoneRun.start("127.0.0.1");
		// commit() writes synchronously, so the address is stored before the report reads it.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("PREF_DEFAULT_EMAIL", "support@example.com").commit();
		// Its own link up: a connect answer left from an earlier start goes to that start's manager.
		assertTrue(PhoneRun.runUntil(() -> IPDSPManager.getInstance().getLogsToDisplay().contains("decodeMsg[8]"), 15000));
		main.findViewById(R.id.fourButton).performClick();
		main.findViewById(R.id.twoButton).performClick();
		// Only the key presses recorded so far are captured, so the expected trace lines match
		// exactly the four and two keys.
		List<ShadowIPDSPNative.Call> keys = ShadowIPDSPNative.calls("pcmmNoeSndNotify");
		ReportActivity report = sendMyLog(main);

		// The library's trace: the connect, its answers and the keys.
		List<String> lines = new ArrayList<>(List.of("ndkmain: " + ShadowIPDSPNative.calls("pcmmConnect").get(0), "ndkmain: decodeMsg[8]"));
		// Each line has the form "ndkmain: " + method + args, the same format the shadow writes to
		// storeLogs.
		for (ShadowIPDSPNative.Call key : keys) lines.add("ndkmain: " + key);
		for (String line : lines) assertNotNull(line, find(report.getWindow().getDecorView(), TextView.class, line));

		// The OK button is found by its platform label, not by an id.
		find(report.getWindow().getDecorView(), Button.class, main.getString(android.R.string.ok)).performClick();
		Intent email = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "support@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		for (String line : lines) assertTrue(line, email.getStringExtra(Intent.EXTRA_TEXT).contains(line));
		Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is the same file the report was given as its screenshot extra.
		assertEquals(report.getIntent().getStringExtra("crashreporting.screenshot"), attached.getPath());
		assertTrue(new File(attached.getPath()).exists());
		// Sending the email also closes the report.
		assertTrue(report.isFinishing());
	}

	@Test
	public void aCrashWithTheSettingOnOpensTheReportWithItsTrace() throws Exception {
		MainActivity main = PhoneRun.start("127.0.0.1");
		// Captured before the setting is switched, so the check at the end can compare handler
		// identity.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		SettingsTest.openSettings(main);
		CheckBoxPreference crashReport = (CheckBoxPreference) IPDSPSettings.getInstance().findPreference("PREF_REPORT_EMAIL_CRASH");
		crashReport.setChecked(true);

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom in the phone");
		});
		crashing.start();
		// Joining guarantees the default handler has run before the assertions read its effects.
		crashing.join();
		Intent intent = SettingsTest.started(ReportActivity.class);
		assertNotNull(intent);
		// Robolectric's ShadowProcess records the kill instead of ending the JVM, so the test
		// keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		assertEquals(main.getString(R.string.report_activity), report.getTitle().toString());
		// The trace text holds the exception's simple class name followed by its message.
		assertNotNull(find(report.getWindow().getDecorView(), TextView.class, "IllegalStateException: boom in the phone"));

		// Off again: the previous handler is back.
		crashReport.setChecked(false);
		// Switching the setting off must restore the exact earlier handler object, not merely some
		// handler.
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void theSettingAlreadyOnInstallsTheHandlerAtStart() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The preference is stored before start, so only the startup path can be what installs the
		// handler.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("PREF_REPORT_EMAIL_CRASH", true).commit();
		PhoneRun.start("127.0.0.1");
		assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void anIncomingRingClosesTheReportAndTheSettings() {
		MainActivity main = PhoneRun.start("127.0.0.1");
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("PREF_INCOMING_CALL_POPUP", true).commit();
		// The test waits for the link to come up before ringing, so the ring arrives on a
		// connected phone.
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
		ReportActivity report = sendMyLog(main);
		// Both the report and the settings screen are open, so one ring must close both.
		MainActivity.SettingsActivity settings = SettingsTest.openSettings(main).get();

		// The player plays whatever ringtone it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		IPDSPManager.getInstance().decodeMsg(40, new RingingStruct(true, 0, 0));
		// Idling the main looper runs the work the message posted before the finishing checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(report.isFinishing());
		assertTrue(settings.isFinishing());
		// The same message is sent with false and handled the same way before the test ends.
		IPDSPManager.getInstance().decodeMsg(40, new RingingStruct(false, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

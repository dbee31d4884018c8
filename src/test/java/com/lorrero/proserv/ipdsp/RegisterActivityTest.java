package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lorrero.proserv.ipdsp.stubs.ProvisioningServer;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registration and calls by an ipdsp:// link, through RegisterActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private ProvisioningServer server;

	@Before
	public void setUp() throws Exception {
		// A device has an id; the MAC address is made from it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
		server = new ProvisioningServer();
		Map<String, String> prefixes = new HashMap<String, String>();
		prefixes.put("trunkSeize", "0");
		prefixes.put("nbMinDigits", "7");
		// site42 gives TFTP main localhost, an empty backup, trunk seize 0 and a 7-digit minimum,
		// as the settings checks below expect.
		server.addRegistration("site42", "localhost", "", null, prefixes);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static RegisterActivity open(String uri) {
		// setup runs the whole start of the activity through to visible, so the confirm question
		// is already showing when open returns.
		return Robolectric.buildActivity(RegisterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
				.setup().get();
	}

	private static String register(String url) {
		// Uri.encode keeps the server URL's colon, slashes and query from being read as parts of
		// the ipdsp link.
		return "ipdsp://register?url=" + Uri.encode(url);
	}

	/** Answers the question that names the registration server, which must be the one in the link. */
	private static void confirm(int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Register this phone with 127.0.0.1 ?", shadowOf(question).getMessage().toString());
		question.getButton(button).performClick();
	}

	@Test
	public void knownIdFillsTheSettingsAndConnectsToItsAddress() {
		PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

		// A link can come from any page: nothing goes to its server until the user says so.
		RegisterActivity refused = open(register(server.registerUrl("site42")));
		confirm(DialogInterface.BUTTON_NEGATIVE);
		PhoneRun.runUntil(() -> false, 1000);
		// Refusing finishes the activity and contacts nothing: the server has recorded no MAC
		// address.
		assertTrue(refused.isFinishing());
		assertNull(server.getLastMacAddress());

		RegisterActivity activity = open(register(server.registerUrl("site42")));
		confirm(DialogInterface.BUTTON_POSITIVE);
		// The test waits for PREF_TFTPMAIN to take the server's value and then reads the other
		// settings right away.
		assertTrue(PhoneRun.runUntil(() -> "localhost".equals(prefs.getString("PREF_TFTPMAIN", null)), 10000));
		assertEquals("", prefs.getString("PREF_TFTPBACKUP", null));
		assertEquals("0", prefs.getString("PREF_PROF_TRUNKSEIZE", null));
		assertEquals("7", prefs.getString("PREF_MIN_NUM_DIGITS", null));
		assertEquals("UDP", prefs.getString("PREF_CONNECTION_MODE", null));
		// The MAC sent to the server is the one the phone computes from ANDROID_ID.
		assertEquals(IPDSPManager.getInstance().getMacAddress(activity), server.getLastMacAddress());

		// Android starts the main screen that RegisterActivity asked for.
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Building the started intent plays Android's start of the main screen, whose connect must
		// target the new main address, localhost.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertTrue(PhoneRun.runUntil(() -> "localhost".equals(lastConnectHost()), 15000));
	}

	@Test
	public void unknownIdAndBadUrlShowTheirFailure() {
		RegisterActivity activity = open(register(server.registerUrl("nobody")));
		confirm(DialogInterface.BUTTON_POSITIVE);
		// An id the server doesn't know ends in a dialog whose message contains REGISTER_NOTFOUND.
		// The test polls because that answer comes later, not during open.
		assertTrue(PhoneRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.contains(activity.getString(R.string.REGISTER_NOTFOUND)), 10000));

		// Clearing the dialog record makes the next check see the bad-url dialog, not the
		// not-found one.
		ShadowAlertDialog.reset();
		// A plain http URL fails inside open itself: the dialog already exists without the looper
		// being run.
		open(register("http://127.0.0.1/provisioning/site42"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.REGISTER_FAILED), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Bad url"));
	}

	@Test
	public void callLinkDialsItsNumberOnceConnected() {
		// With no TFTP address no link comes up, so the call link has to wait.
		PhoneRun.start("");
		open("ipdsp://call?number=1234");
		PhoneRun.runUntil(() -> false, 1500);
		// After 1.5 s with no link, no key press has reached the PBX.
		assertEquals("", dialled());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PREF_TFTPMAIN", "127.0.0.1").commit();
		// Setting the address and calling connectToPabx brings the link up; once connected, the
		// held number goes out as key presses.
		IPDSPManager.getInstance().connectToPabx();
		assertTrue(PhoneRun.runUntil(() -> "1234".equals(dialled()), 15000));
	}

	private static Object lastConnectHost() {
		List<ShadowIPDSPNative.Call> connects = ShadowIPDSPNative.calls("pcmmConnect");
		// Gives null when no connect has been recorded yet, so the wait can poll before the main
		// screen connects.
		return connects.isEmpty() ? null : connects.get(connects.size() - 1).args.get(1);
	}

	private static String dialled() {
		StringBuilder keys = new StringBuilder();
		for (ShadowIPDSPNative.Call call : ShadowIPDSPNative.calls("pcmmNoeSndNotify")) {
			// Compares through Number.intValue, whatever boxed numeric type holds the recorded
			// opcode.
			if (((Number) call.args.get(0)).intValue() == NOEView.OPCODE_EVT_KEY_PRESS) {
				keys.append(call.args.get(3));
			}
		}
		return keys.toString();
	}
}

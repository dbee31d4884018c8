package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.lorrero.proserv.ipdsp.pcmmStructures.C_leds_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.leds_items;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls placed from Android, a GSM call while in a PBX call, and the start at boot. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void startConnected() {
		PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
	}

	/** The keys that reached the PBX, in order, from the first recorded call on. */
	static String keysSent() {
		StringBuilder keys = new StringBuilder();
		for (ShadowIPDSPNative.Call call : ShadowIPDSPNative.calls("pcmmNoeSndNotify")) {
			// Only key-press notifications count. Their fourth argument is the key.
			if (NOEView.OPCODE_EVT_KEY_PRESS == (byte) call.args.get(0)) {
				keys.append(call.args.get(3));
			}
		}
		return keys.toString();
	}

	private void dial(String number) {
		// Clears the record, so keysSent() holds only this number's keys.
		ShadowIPDSPNative.reset();
		NumberingCall.startCallUsingNumbering(number);
	}

	@Test
	public void startCallWithANationalNumberSendsTrunkSeizeThenDigits() {
		startConnected();
		// Counted before the broadcasts, so the check below sees only what this call sent.
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		// The spaces, dashes and brackets are dropped: the digits go out as 0123456789.
		Intent call = new Intent("com.lorrero.proserv.ipdsp.START_CALL").putExtra("number", "01 23-45 (67) 89");

		// Only an app allowed to place calls may ask for one.
		app.sendBroadcast(call);
		// A fixed wait: the condition never holds, so the looper runs the full 200 ms.
		PhoneRun.runUntil(() -> false, 200);
		// Nothing has been recorded since the start: without CALL_PHONE the broadcast is ignored.
		assertEquals("", keysSent());
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		app.sendBroadcast(call);
		PhoneRun.runUntil(() -> false, 200);

		List<ShadowIPDSPNative.Call> sent = ShadowIPDSPNative.calls("pcmmNoeSndNotify");
		assertEquals("0" + "0123456789", keysSent());
		// Eleven notifications: the trunk seize "0", then one for each of the ten digits.
		assertEquals(before + 11, sent.size());
		// The last notification carries the routing code as its sixth argument.
		assertEquals(NOEView.context.getRoutingCode(), sent.get(sent.size() - 1).args.get(5));
	}

	@Test
	public void callIntentWithANumberShorterThanTheMinimumGoesOutUnprefixed() {
		startConnected();
		ShadowIPDSPNative.reset();

		// A four-digit number is below the minimum length, so it gets no trunk seize.
		app.sendBroadcast(new Intent(Intent.ACTION_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "1234"));
		PhoneRun.runUntil(() -> false, 200);

		assertEquals("1234", keysSent());
	}

	@Test
	public void prefixRules() {
		startConnected();
		// +<country code>: trunk seize, national prefix, then the rest; another country: the international prefix.
		dial("+33 6 12 34 56 78");
		assertEquals("0" + "0" + "612345678", keysSent());
		dial("+44 20 7946 0958");
		assertEquals("0" + "00" + "442079460958", keysSent());
		// A local number of the minimum length is external unless an excepted prefix starts it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_EXCEPTED_PREFIXES", " 12  45").commit();
		dial("987654321");
		assertEquals("0" + "987654321", keysSent());
		dial("123456789");
		assertEquals("123456789", keysSent());
		// Where the international prefix doesn't start with the national one, it gets one trunk seize.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_PROF_TRUNKSEIZE", "9")
				.putString("PREF_NATIONAL", "1").putString("PREF_INTERNATIONAL", "011").commit();
		// "011" does not start with "1", so the whole number follows the single trunk seize "9".
		dial("011 44 20 7946 0958");
		assertEquals("9" + "011442079460958", keysSent());
	}

	private void phoneState(String state) {
		// Android builds a new receiver for each broadcast.
		new PhoneStateReceiver().onReceive(app,
				new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	@Test
	public void gsmRingHoldsThePbxCallAndIdleRetrievesIt() {
		startConnected();
		// The "CONNECTED" dialog takes BACK until its timer closes it.
		assertTrue(PhoneRun.runUntil(() -> !NOEView.connectDialogBox.visible(), 10000));
		IPDSPManager.getInstance().decodeMsg(46, Integer.valueOf(46)); // RTP starts: in a PBX call
		PhoneRun.runUntil(() -> IPDSPManager.getInstance().InCommunication(), 2000);
		// Clears the record, so the keys checked below are those caused by the ring.
		ShadowIPDSPNative.reset();

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals("0\ue115", keysSent());
		assertTrue(IPDSPManager.getInstance().IsCallParked());

		IPDSPManager.getInstance().decodeMsg(47, Integer.valueOf(47)); // the held call's RTP stops
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		// The idle broadcast can come while no main screen has set the application context.
		Context mainContext = MainActivity.mainApplicationContext;
		// It is restored right after, so only the idle broadcast sees it null.
		MainActivity.mainApplicationContext = null;
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		MainActivity.mainApplicationContext = mainContext;
		assertTrue(PhoneRun.runUntil(() -> !IPDSPManager.getInstance().IsCallParked(), 3000));
		assertFalse(IPDSPManager.getInstance().isIncommingPublicCallInProgress());
		// Idle adds one key to the two sent at the ring.
		assertEquals("0\ue115\ue100", keysSent());
	}

	@Test
	public void interphonyTurnedOffByAGsmRingComesBackAtIdle() {
		startConnected();
		Vector<leds_items> leds = new Vector<leds_items>();
		// Six LEDs, and only the third one (index 2) is on. The manager reads that as interphony.
		for (int i = 0; i < 6; i++) {
			leds.add(new leds_items((short) (i == 2 ? 1 : 0), (short) 0));
		}
		IPDSPManager.getInstance().decodeMsgNOE(89, new C_leds_t(0, true, (short) 6, leds));
		PhoneRun.runUntil(() -> IPDSPManager.getInstance().isInterphonyLedOn(), 2000);
		ShadowIPDSPNative.reset();

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		// A later GSM call placed from Android leaves interphony as it is.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);

		// The same key twice: once at the ring to turn interphony off, once at idle to bring it
		// back. The later offhook and idle add nothing.
		assertEquals("\ue104\ue104", keysSent());
	}

	@Test
	public void bootStartsMainActivityWhenTheSettingSaysSo() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_EXIT", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		PhoneRun.runUntil(() -> false, 100);
		// With PREF_EXIT false the boot broadcast starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_EXIT", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		PhoneRun.runUntil(() -> false, 100);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}
}

package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The PBX link: connection states, moves to other addresses and the DTLS certificate. */
@RunWith(RobolectricTestRunner.class)
public class PbxLinkTest {

	/**
	 * The default shared preferences of the test application. PhoneRun.start writes PREF_TFTPMAIN
	 * here, and the tests read back the addresses the phone stores.
	 */
	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * These are the pcmmConnect calls recorded since the last reset, and PhoneRun.start resets the
	 * record, so index 0 is this run's first connect.
	 */
	private static List<ShadowIPDSPNative.Call> connects() {
		return ShadowIPDSPNative.calls("pcmmConnect");
	}

	/**
	 * Throws on an empty list, so it is called only after startConnected or sendAndReconnect has
	 * waited for a connect.
	 */
	private static ShadowIPDSPNative.Call lastConnect() {
		return connects().get(connects().size() - 1);
	}

	/** Delivers a PCMM message as the library does, then waits for a new connect to link up. */
	private static void sendAndReconnect(int code, Object obj) {
		// Counting first keeps a connect recorded before the message from passing the wait. The
		// wait needs both a new connect and the connected state, otherwise runUntil gives false
		// after 10 s and the assert fails.
		int before = connects().size();
		IPDSPManager.getInstance().decodeMsg(code, obj);
		assertTrue(PhoneRun.runUntil(() -> connects().size() > before && IPDSPManager.getInstance().isStateConnected(), 10000));
	}

	private static void startConnected() {
		PhoneRun.start("127.0.0.1");
		// Waiting for a recorded connect as well as the CONNECTED text gives lastConnect a connect
		// to read in every test.
		assertTrue(PhoneRun.runUntil(() -> !connects().isEmpty() && "CONNECTED".equals(NOEView.text), 15000));
	}

	@Test
	public void aLinkDownShowsDisconnectedAndTheNextTftpFailureConnectsToTheBackup() {
		// Set before the start, so the backup address is already stored when the first TFTP
		// failure picks the next host.
		settings().edit().putString("PREF_TFTPBACKUP", "localhost").commit();
		startConnected();

		// Code 9 takes the link down: the text turns DISCONNECTED and isStateConnected turns false
		// before any reconnect is awaited.
		IPDSPManager.getInstance().decodeMsg(9, Integer.valueOf(9));
		assertTrue(PhoneRun.runUntil(() -> "DISCONNECTED".equals(NOEView.text), 2000));
		assertFalse(IPDSPManager.getInstance().isStateConnected());

		// The library's own retry fails: TFTP failure.
		sendAndReconnect(2, Integer.valueOf(2));
		// After the failure, the target host is the backup, not the main 127.0.0.1.
		assertEquals("localhost", lastConnect().args.get(1));
	}

	@Test
	public void failuresGoFromTheBackupToThePcsAddressThenBackToTheMainAddress() {
		settings().edit().putString("PREF_TFTPBACKUP", "localhost").commit();
		startConnected();
		// The low byte holds the first octet: 0x7F gives 127 and the high byte 0x04 gives the last
		// octet, so the address is 127.0.0.4.
		IPDSPManager.getInstance().decodeMsg(41, Long.valueOf(0x0400007FL)); // PCS 127.0.0.4
		PhoneRun.runUntil(() -> "127.0.0.4".equals(settings().getString("PREF_PCS", null)), 2000);
		assertEquals("127.0.0.4", settings().getString("PREF_PCS", null));

		sendAndReconnect(2, Integer.valueOf(2));
		assertEquals("localhost", lastConnect().args.get(1));
		sendAndReconnect(2, Integer.valueOf(2));
		// The PCS is reached without the TFTP id.
		assertEquals("127.0.0.4", lastConnect().args.get(1));
		// Argument 2 carries the TFTP id, which is null for this PCS connect.
		assertNull(lastConnect().args.get(2));
		sendAndReconnect(2, Integer.valueOf(2));
		assertEquals("127.0.0.1", lastConnect().args.get(1));
	}

	@Test
	public void aRedirectStoresTheNewAddressAndReconnectsThere() {
		startConnected();
		int before = connects().size();
		IPDSPManager.getInstance().decodeMsg(45, Long.valueOf(0x0300007FL)); // backup 127.0.0.3
		PhoneRun.runUntil(() -> "127.0.0.3".equals(settings().getString("PREF_TFTPBACKUP", null)), 2000);
		assertEquals("127.0.0.3", settings().getString("PREF_TFTPBACKUP", null));
		// Code 45 only stores the backup: an unchanged connect count shows no reconnect happened.
		assertEquals(before, connects().size());

		// A redirect overwrites the main address, clears the backup to an empty string and
		// reconnects to the new main address.
		sendAndReconnect(43, Long.valueOf(0x0200007FL)); // redirect to 127.0.0.2
		assertEquals("127.0.0.2", settings().getString("PREF_TFTPMAIN", null));
		assertEquals("", settings().getString("PREF_TFTPBACKUP", null));
		assertEquals("127.0.0.2", lastConnect().args.get(1));
	}

	@Test
	public void freeSeatingConnectsUnderTheDsuMacAndResetSixDropsIt() {
		startConnected();
		// Argument 3 is the MAC the phone connects under, made from the ANDROID_ID that
		// PhoneRun.start sets.
		String deviceMac = (String) lastConnect().args.get(3);

		// The payload is a 12-hex-digit DSU MAC and a host, split by ###. The MAC is stored with
		// colons and sent with 00 appended: 0a0b0c0d0e0f becomes 0a0b0c0d0e0f00.
		sendAndReconnect(50, "0a0b0c0d0e0f###localhost");
		assertEquals("0a:0b:0c:0d:0e:0f", settings().getString("PREF_DSUMAC", null));
		assertEquals("localhost", lastConnect().args.get(1));
		assertEquals("0a0b0c0d0e0f00", lastConnect().args.get(3));

		// Code 13 with value 6 resets the DSU MAC to all zeros and reconnects to the main address
		// under the device's own MAC.
		sendAndReconnect(13, Long.valueOf(6));
		assertEquals("00:00:00:00:00:00", settings().getString("PREF_DSUMAC", null));
		assertEquals("127.0.0.1", lastConnect().args.get(1));
		assertEquals(deviceMac, lastConnect().args.get(3));
	}

	@Test
	public void acceptingACertificateOnceSendsTheOnceCodeAndANetworkErrorReconnects() {
		startConnected();
		// Code 79 with 1234 opens the certificate dialog, and the same 1234 comes back as the
		// second argument of the DTLS command.
		IPDSPManager.getInstance().decodeMsg(79, Long.valueOf(1234L));
		assertTrue(PhoneRun.runUntil(() -> DtlsManagerForm.myAlertDialog != null && DtlsManagerForm.myAlertDialog.isShowing(), 2000));

		// The neutral button is the accept-once choice, as the command code checked below shows.
		// The click closes the dialog and sets the screen text back to CONNECTING.
		DtlsManagerForm.myAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		PhoneRun.runUntil(() -> false, 100);
		ShadowIPDSPNative.Call cmd = ShadowIPDSPNative.calls("pcmmDtlsManagerCmd").get(ShadowIPDSPNative.calls("pcmmDtlsManagerCmd").size() - 1);
		assertEquals(IPDSPManager.eDtlsManagerCmd.DTLS_NEW_SRV_CERT_ACCEPT_ONCE.getValue(), cmd.args.get(0));
		assertEquals(1234, cmd.args.get(1));
		assertEquals("CONNECTING", NOEView.text);
		assertFalse(DtlsManagerForm.myAlertDialog.isShowing());

		// An error 80 whose text starts with code 8 leads to a reconnect, with or without words
		// after the code.
		sendAndReconnect(80, "8 network error");
		// The library may send the code alone.
		sendAndReconnect(80, "8");
	}

	@Test
	public void linkEndsWithTheMainScreenGoneKeepThePhoneUpAndReconnect() {
		startConnected();
		// The user removes the task: the service keeps the link, the main screen is destroyed.
		PhoneRun.controller.pause().stop().destroy();
		assertNull(MainActivity.mainActivity);

		// Codes 9 and 12 come with no main screen but must still set NOEView.text and lead to the
		// reconnects that follow.
		IPDSPManager.getInstance().decodeMsg(9, Integer.valueOf(9));
		IPDSPManager.getInstance().decodeMsg(12, Integer.valueOf(12));
		assertTrue(PhoneRun.runUntil(() -> "DISCONNECTED".equals(NOEView.text), 2000));
		sendAndReconnect(2, Integer.valueOf(2));
		sendAndReconnect(80, "8 network error");
		// The link is back (3, then 8) and the PBX says whether FSNE is on.
		IPDSPManager.getInstance().decodeMsg(78, Long.valueOf(1));
		// A fixed 200 ms run lets the code 78 handling finish before the connected state and text
		// are checked.
		PhoneRun.runUntil(() -> false, 200);
		assertTrue(IPDSPManager.getInstance().isStateConnected());
		assertEquals("CONNECTED", NOEView.text);
	}

	@Test
	public void anInvalidLanpbxSignatureDeletesThePbxControlFolderOnOk() throws Exception {
		startConnected();
		// PBX_CTL sits under the app's private IpDesktopSoftPhone dir. The nested file shows that
		// the whole tree is removed, not just an empty folder.
		File pbxCtl = new File(RuntimeEnvironment.getApplication().getDir("IpDesktopSoftPhone", 0), "PBX_CTL");
		new File(pbxCtl, "sub").mkdirs();
		assertTrue(new File(pbxCtl, "sub/ctl.bin").createNewFile());

		// Error 80 with code 2 reports a bad signature. The folder is removed once the user
		// presses the positive button of the dialog this shows.
		IPDSPManager.getInstance().decodeMsg(80, "2 signature");
		PhoneRun.runUntil(() -> false, 100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneRun.runUntil(() -> false, 100);
		assertFalse(pbxCtl.exists());
	}
}

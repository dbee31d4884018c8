/*
 * Starts the phone through PhoneRun.start and checks the first native calls, the dialog shown when
 * no TFTP address is set, and the runtime permissions asked for at start. The connect test also
 * prints the connect text and the fragment class of each pager page.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: `mvn test -Dtest=PhoneStartTest` starts the phone and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

	@Test
	public void startsAndConnectsToThePbx() {
		MainActivity activity = PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));

		System.out.println("Connect dialog: " + NOEView.text);
		for (int page = 0; page < activity.mPagerAdapter.getCount(); page++) {
			System.out.println("Page " + page + ": " + activity.mPagerAdapter.getRegisteredFragment(page).getClass().getSimpleName());
		}
		// Argument 1 of the first pcmmConnect is the host given to PhoneRun.start.
		assertEquals("127.0.0.1", ShadowIPDSPNative.calls("pcmmConnect").get(0).args.get(1));
		// The stack checks the server's host name, on https and on DTLS (command 5, override off).
		assertTrue(ShadowIPDSPNative.calls("setEnvironmentVariable").toString().contains("[IPDSP_OVERRIDE_HOSTNAME_CHECK_ON_HTTPS, 0]"));
		// A recorded call's toString gives the method name followed by its arguments in brackets,
		// so a substring match finds one call among all recorded ones.
		assertTrue(ShadowIPDSPNative.calls("pcmmDtlsManagerCmd").toString().contains("pcmmDtlsManagerCmd[5, 0]"));
	}

	@Test
	public void withoutTftpAddressTheMissingDialogShows() {
		// An empty PREF_TFTPMAIN brings up the TFTP_missing dialog and leads to no pcmmConnect at
		// all. The 300 ms run gives the dialog time to appear.
		MainActivity activity = PhoneRun.start("");
		PhoneRun.runUntil(() -> false, 300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.TFTP_missing), shadowOf(dialog).getTitle().toString());
		assertTrue(ShadowIPDSPNative.calls("pcmmConnect").isEmpty());
	}

	@Test
	public void theStartAsksForTheRuntimePermissionsNotYetGranted() {
		String[] permissions = { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT };
		MainActivity activity = PhoneRun.start("127.0.0.1");
		// The request lists the four permissions in this order, because the test application has
		// granted none of them yet.
		assertEquals(List.of(permissions), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		// Once all four are granted, a second start asks for nothing, so no request is recorded.
		assertNull(shadowOf(PhoneRun.start("127.0.0.1")).getLastRequestedPermission());
	}
}

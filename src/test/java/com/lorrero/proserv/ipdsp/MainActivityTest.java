/*
 * Checks the main activity once startConnected has waited for it to reach CONNECTED. It checks
 * that a digit key turns into a key-press notify carrying the context routing code, and that a
 * blinking LED keeps a single timer when its page is detached and attached again. It also checks
 * that exit from the settings menu stops IPDSPService, disconnects once, finishes the activity and
 * kills the process.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorrero.proserv.ipdsp.pcmmStructures.C_leds_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.leds_items;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The main screen: its keys, and exit from the settings button's menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void startConnected() {
		activity = PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
	}

	private List<ShadowIPDSPNative.Call> sent() {
		return ShadowIPDSPNative.calls("pcmmNoeSndNotify");
	}

	@Test
	public void digitKeyReachesThePbxWithTheContextRouting() {
		activity.findViewById(R.id.fiveButton).performClick();

		// Only the last call is checked, so notifies sent while connecting do not matter.
		ShadowIPDSPNative.Call last = sent().get(sent().size() - 1);
		assertEquals(NOEView.OPCODE_EVT_KEY_PRESS, last.args.get(0));
		assertEquals("5", last.args.get(3));
		// Argument 5 must equal the routing code of the current keyboard context.
		assertEquals(NOEView.context.getRoutingCode(), last.args.get(5));
	}

	@Test
	public void aBlinkingLedKeepsOneTimerWhenThePageIsBuiltAgain() {
		Vector<leds_items> leds = new Vector<leds_items>();
		for (int i = 0; i < 6; i++) {
			// LED 0 gets state 2 and the other five get 0.
			leds.add(new leds_items((short) (i == 0 ? 2 : 0), (short) 0));
		}
		// Code 89 is the same LED table code that IncomingCallTest writes as 1113 - 1024.
		IPDSPManager.getInstance().decodeMsgNOE(89, new C_leds_t(NOEView.LEDS_OBJECTID, true, (short) 6, leds));
		PhoneFragment page = (PhoneFragment) activity.mPagerAdapter.getRegisteredFragment(0);
		assertTrue(PhoneRun.runUntil(() -> page.ledTimerHandler.hasCallbacks(page.ledTimerRunnable), 3000));
		// The old runnable is kept to show that the rebuilt page replaced it instead of adding a
		// second timer.
		Runnable former = page.ledTimerRunnable;

		// The page's view is taken down and built again, as on a return from the back stack.
		activity.getSupportFragmentManager().beginTransaction().detach(page).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.getSupportFragmentManager().beginTransaction().attach(page).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Runs the looper for 600 ms so the rebuilt page can schedule its timer.
		PhoneRun.runUntil(() -> false, 600);

		// The new runnable is scheduled and the old one is not, so exactly one timer remains.
		assertTrue(page.ledTimerHandler.hasCallbacks(page.ledTimerRunnable));
		assertFalse(page.ledTimerHandler.hasCallbacks(former));
	}

	private void chooseFromSettingsMenu(int item) {
		activity.findViewById(R.id.settingButton).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		PhoneRun.runUntil(() -> false, 100);
	}

	@Test
	public void exitStopsTheServiceAndDisconnects() {
		// Menu entry 2 opens the exit confirmation, which the next line accepts.
		chooseFromSettingsMenu(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneRun.runUntil(() -> activity.isFinishing(), 1000);

		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(IPDSPService.class.getName(), stopped.getComponent().getClassName());
		// Exactly one disconnect reaches the library.
		assertEquals(1, ShadowIPDSPNative.calls("pcmmDisconnect").size());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Exit sets this static, so it is cleared here to keep later tests in the process from
		// seeing it.
		MainActivity.stopByUser = false;
	}
}

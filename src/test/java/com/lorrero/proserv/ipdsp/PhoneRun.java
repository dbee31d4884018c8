package com.lorrero.proserv.ipdsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.time.Duration;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Test support: starts the phone as Android would, under the native stand-in. */
public final class PhoneRun {

	/** The last started MainActivity's controller, to take its screen down as Android does. */
	public static ActivityController<MainActivity> controller;

	private PhoneRun() {
	}

	/** Starts MainActivity from the launcher with PREF_TFTPMAIN set, then the service it asked for. */
	public static MainActivity start(String tftp) {
		// The former run's threads live on: its connect timer is stopped before it connects again,
		// and its manager is replaced at once, so that no thread makes one of its own, with no context.
		if (IPDSPManager._instance != null) {
			// The timer is a private field and can only be reached by reflection.
			Timer connectionTimer = ReflectionHelpers.getField(IPDSPManager._instance, "connectionTimer");
			if (connectionTimer != null) connectionTimer.cancel();
		}
		ShadowIPDSPNative.reset();
		ShadowIPDSPNative.holdAnswers(true);
		IPDSPManager._instance = new IPDSPManager();
		IPDSPManager.targetPbxAddr = null;
		// A connect dialog's timer task left from an earlier test would run against the reset manager.
		if (NOEView.connectDialogBox != null) NOEView.connectDialogBox.stopTimer();
		NOEView.initNOEDone = false; NOEView.text = ""; // a fresh PBX screen and no former link state, as after a process start
		Application app = RuntimeEnvironment.getApplication();
		// A device has an id; the MAC address is made from it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// commit() writes at once, so MainActivity reads this address in onCreate.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TFTPMAIN", tftp).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).create();
		// The host creates the service that onCreate started before it runs anything else.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			// Flags 0 and start id 1, as for a first start.
			Robolectric.buildService(IPDSPService.class, service).create().startCommand(0, 1);
		}
		MainActivity activity = controller.start().postCreate(null).resume().visible().get();
		// On a device the PBX answers long after the screen is laid out; here the first start can be slower.
		ShadowIPDSPNative.holdAnswers(false);
		return activity;
	}

	/** Runs the main looper, and lets the other threads run, until the condition holds or time is up. */
	public static boolean runUntil(BooleanSupplier condition, long millis) {
		// The deadline is on the wall clock, because the other threads run in real time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Advances the looper's clock by 50 ms and runs the tasks that fall due, timers
			// included.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set; the loop goes on until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// One last check, in case the final pass of the loop made the condition true.
		return condition.getAsBoolean();
	}
}

/*
 * Drives NetworkReceiver with connectivity and RSSI broadcasts sent through the application. Each
 * broadcast is followed by an idle of the main looper, so the receiver has already run when the
 * assertions execute. The receiver keeps its state in statics, so resetReceiverState runs before
 * and after every test. It sets private fields by reflection, sets the rest through setters, and
 * puts the simulated signal back at full. The tests cover reconnecting after an outage with the
 * total disconnection time shown in settings, connecting once the network returns after a failed
 * first connect, and weak-signal alerts that depend on PREF_NOTIF.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorrero.proserv.ipdsp.receivers.NetworkReceiver;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** Issue 7: the network receiver, driven by the broadcasts the system sends. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

	/**
	 * Id of the notification the weak-signal test looks for.
	 */
	private static final int CONNECTION_NOTIFICATION_ID = 655;

	private final Application app = RuntimeEnvironment.getApplication();

	/** The receiver's statics live as long as the process; each test starts from a fresh one. */
	@Before
	@After
	public void resetReceiverState() throws Exception {
		// Each pair names a private static field and the value to reset it to. A renamed field
		// makes getDeclaredField throw, which fails every test.
		for (Object[] field : new Object[][] { { "networkConnectionState", -2 }, { "lastNotifNumber", 0 },
				{ "lowSignal", false } }) {
			Field f = NetworkReceiver.class.getDeclaredField((String) field[0]);
			f.setAccessible(true);
			// The target is null because the fields are static.
			f.set(null, field[1]);
		}
		NetworkReceiver.setFirstTimeNotification(true);
		NetworkReceiver.setNetworkStartTime(0);
		NetworkReceiver.setTotalDisconnectionTime(0);
		NetworkReceiver.setLastConnectedWifiName("None");
		ShadowWifiManager.setSignalLevelInPercent(1f);
	}

	/** Sets the active network (null: none) and sends the sticky broadcast as the system does. */
	private void network(boolean up) {
		// Up gives a connected Wi-Fi network; down gives null, meaning no active network.
		NetworkInfo info = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the receiver now, so callers can assert straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A signal change; Robolectric's WifiManager gives the level from the percentage set here. */
	private void rssi(int dbm, float levelInPercent) {
		ShadowWifiManager.setSignalLevelInPercent(levelInPercent);
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, dbm));
		// Idles 2 s of looper time so that delayed work started by the broadcast also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private Object connectionNotification() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(CONNECTION_NOTIFICATION_ID);
	}

	@Test
	public void anOutageMakesThePhoneReconnectAndAddsToTheTotalTime() {
		network(true);
		PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));

		network(false);
		// The library finds the link down; the outage is notified after the disconnection timeout.
		IPDSPManager.getInstance().decodeMsg(9, Integer.valueOf(9));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		network(true);

		// The first pcmmConnect comes from the start; the second must be the reconnect.
		assertTrue(PhoneRun.runUntil(() -> ShadowIPDSPNative.calls("pcmmConnect").size() == 2
				&& "CONNECTED".equals(NOEView.text), 15000));
		// Builds the settings screen so that IPDSPSettings has its preferences.
		Robolectric.buildActivity(MainActivity.SettingsActivity.class).setup();
		String total = IPDSPSettings.getInstance().findPreference("PREF_DISCONNECION_TIMEOUT_TOTAL").getSummary().toString();
		// Accepts an optional minutes part and then two-digit seconds; for example "… : 1m05s" or
		// "… : 07s" match, but "… : 7s" does not.
		assertTrue(total, total.matches(app.getString(R.string.Disconnection_Timeout_Total) + " : (\\d+m)?\\d\\ds"));

		// A short loss that the link survives connects nothing more.
		network(false);
		network(true);
		PhoneRun.runUntil(() -> false, 3000);
		// Still two connects: the short flap must not start another.
		assertEquals(2, ShadowIPDSPNative.calls("pcmmConnect").size());
	}

	@Test
	public void aPhoneThatGotNoConnectConnectsWhenTheNetworkReturns() {
		network(true);
		// The PBX can't be reached: the library answers no connect.
		PhoneRun.start("pbx.invalid");
		assertTrue(PhoneRun.runUntil(() -> "DISCONNECTED".equals(NOEView.text), 15000));
		// Points the main server setting at the local PBX, so the connect that follows can
		// succeed.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TFTPMAIN", "127.0.0.1").commit();

		// The network goes down and comes back, which must trigger the second connect.
		network(false);
		network(true);
		assertTrue(PhoneRun.runUntil(() -> ShadowIPDSPNative.calls("pcmmConnect").size() == 2
				&& "CONNECTED".equals(NOEView.text), 15000));
	}

	@Test
	public void aWeakSignalIsNotifiedOnlyWithAlertsOn() {
		network(true);
		PhoneRun.start("127.0.0.1");

		// -95 dBm at 0 % must post the connection notification.
		rssi(-95, 0f);
		assertNotNull(connectionNotification());

		// Clears it, and the strong signal on the next line resets the weak state before alerts
		// are turned off.
		app.getSystemService(NotificationManager.class).cancelAll();
		rssi(-50, 1f);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_NOTIF", false).commit();
		// The same weak signal with PREF_NOTIF false posts nothing.
		rssi(-95, 0f);
		assertNull(connectionNotification());
	}
}

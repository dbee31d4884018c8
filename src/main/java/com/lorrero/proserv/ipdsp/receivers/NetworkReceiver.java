/*
 * Tracks connectivity and Wi-Fi signal strength in static fields, so every receiver instance and
 * the static accessors share one state. A connectivity broadcast records the active network type.
 * On a move from no network to a network while the phone is not connected, it posts a message to
 * the manager's RefreshHandler. An RSSI broadcast compares the signal level with the configured
 * threshold and alerts once per drop below it. treatAlertNotifyConnection records the last cause
 * it accepts; getWifiName reports the current SSID.
 */
package com.lorrero.proserv.ipdsp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.Log;

import com.lorrero.proserv.ipdsp.IPDSPConfiguration;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.RefreshHandler;

/**
 * Follows the network: keeps the state that RefreshHandler uses to time the outages, connects the
 * phone again when the network comes back, and raises the Wi-Fi alerts.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkReceiver";

    /** Type of the active network (ConnectivityManager.TYPE_*), -1 without network, -2 until the first broadcast. */
    private static int networkConnectionState = -2;
    /**
     * This field, the start time, the last Wi-Fi name and the total disconnection time are only
     * stored here; the class reads and writes them only through their static accessors.
     */
    private static boolean firstTimeNotification = true;
    private static long networkStartTime = 0;
    private static int lastNotifNumber = 0;
    /**
     * Its starting value matches what getWifiName returns when no Wi-Fi is in use.
     */
    private static String lastConnectedWifiName = "None";
    private static long totalDisconnectionTime = 0;
    /**
     * True while the last reported level was below the threshold; it keeps a lasting weak signal
     * from raising an alert on every RSSI broadcast.
     */
    private static boolean lowSignal = false;

    private IPDSPManager ipdspManager;

    public NetworkReceiver(IPDSPManager ipdspManager) {
        this.ipdspManager = ipdspManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "NetworkReceiver action=" + action);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            int previousState = networkConnectionState;
            // A network that exists but is still connecting counts as -1, the same as no network
            // at all.
            networkConnectionState = (info != null && info.isConnected()) ? info.getType() : -1;
            Log.d(TAG, "network state " + previousState + " -> " + networkConnectionState);

            // Only a move from -1 triggers a reconnect. The first broadcast comes from -2 and
            // never does, and a switch from Wi-Fi to mobile data goes from one type to another
            // without passing through -1.
            if (previousState == -1 && networkConnectionState != -1 && !ipdspManager.isStateConnected()) {
                RefreshHandler handler = ipdspManager.getRefreshHandler();
                if (handler != null) {
                    Log.d(TAG, "network is back, reconnect");
                    Message msg = new Message();
                    msg.arg1 = -8;
                    handler.sendMessage(msg);
                }
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // Integer.MIN_VALUE marks a broadcast that has no RSSI extra; such a broadcast is
            // ignored.
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
            if (rssi == Integer.MIN_VALUE) {
                return;
            }
            // The level runs from 0 to 4.
            int level = WifiManager.calculateSignalLevel(rssi, 5);
            Log.d(TAG, "rssi=" + rssi + " level=" + level);
            // The threshold is parsed on each broadcast. For example, with a threshold of "2",
            // level 1 alerts once; later weak readings stay quiet until a level of 2 or more
            // clears lowSignal. lowSignal is set even while notifications are off, so turning them
            // on during a drop does not alert until the next drop.
            if (level < Integer.parseInt(IPDSPConfiguration.getWifiThresholdAlert())) {
                // One alert each time the signal falls below the threshold.
                if (!lowSignal && IPDSPConfiguration.getEnableWifiNotification()) {
                    IPDSPManager.showConnectionNotification(1, "");
                }
                lowSignal = true;
            } else {
                lowSignal = false;
            }
        }
    }

    /**
     * Remembers the cause and shows its connection notification when PREF_NOTIF allows. Causes 2
     * (no network) and 3 (no PBX) arrive after a delay, and are dropped if the phone is connected
     * again by then.
     */
    public static void treatAlertNotifyConnection(int cause, String lastConnected) {
        Log.d(TAG, "treatAlertNotifyConnection cause=" + cause);
        // The check uses the state at delivery time, so a reconnect during the delay drops the
        // alert, and lastNotifNumber keeps its previous cause.
        if ((cause == 2 || cause == 3) && IPDSPManager.getInstance().isStateConnected()) {
            return;
        }
        // The cause is recorded even when notifications are disabled.
        lastNotifNumber = cause;
        if (IPDSPConfiguration.getEnableWifiNotification()) {
            IPDSPManager.showConnectionNotification(cause, lastConnected);
        }
    }

    /** The SSID of the Wi-Fi in use, or "None" when the active network is not Wi-Fi. */
    public static String getWifiName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A cellular or any other non-Wi-Fi network yields "None", even when Wi-Fi is still
        // associated.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return "None";
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return "None";
        }
        // The surrounding quotes are removed, so "\"Office\"" becomes Office.
        return wifiInfo.getSSID().replace("\"", "");
    }

    /**
     * The value is -2 until the first connectivity broadcast, which lets callers tell "not known
     * yet" from "no network".
     */
    public static int getNetworkConnectionState() {
        return networkConnectionState;
    }

    public static boolean getFirstTimeNotification() {
        return firstTimeNotification;
    }

    public static void setFirstTimeNotification(boolean firstTime) {
        firstTimeNotification = firstTime;
    }

    public static long getNetworkStartTime() {
        return networkStartTime;
    }

    public static void setNetworkStartTime(long startTime) {
        networkStartTime = startTime;
    }

    public static int getLastNotifNumber() {
        return lastNotifNumber;
    }

    public static String getLastConnectedWifiName() {
        return lastConnectedWifiName;
    }

    public static void setLastConnectedWifiName(String wifiName) {
        lastConnectedWifiName = wifiName;
    }

    public static long getTotalDisconnectionTime() {
        return totalDisconnectionTime;
    }

    public static void setTotalDisconnectionTime(long time) {
        totalDisconnectionTime = time;
    }
}

/*
 * Attaches a network receiver to a context, following the same init, register and unregister cycle
 * as the other receiver managers. init keeps the context, wraps the shared manager in a new
 * receiver, and filters for connectivity changes and Wi-Fi signal strength changes. register and
 * unregister are synchronized and check isRegistered, so the receiver is added or removed only
 * once, and nothing happens before init has set a context.
 */
package com.lorrero.proserv.ipdsp.receivers;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorrero.proserv.ipdsp.IPDSPManager;

public class NetworkManager implements IReceiverManager {

    private Context context;
    private IPDSPManager ipdspCallManager;
    private NetworkReceiver networkReceiver;
    private boolean isRegistered = false;
    private IntentFilter networkFilter;

    public NetworkManager(IPDSPManager squaleCallManager) {
        this.ipdspCallManager = squaleCallManager;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.isRegistered  = false;
        this.networkReceiver = new NetworkReceiver(ipdspCallManager);

        networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }

    @Override
    public synchronized void registerReceiver() {
        if ((context != null) && !isRegistered) {
            // Android 13 and later requires the exported flag on runtime registration, while older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(networkReceiver,networkFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(networkReceiver, networkFilter);
            }
            isRegistered = true;
        }
    }

    @Override
    public synchronized void unregisterReceiver() {
        if ((context != null) && isRegistered) {
            context.unregisterReceiver(networkReceiver);
            isRegistered = false;
        }
    }
}

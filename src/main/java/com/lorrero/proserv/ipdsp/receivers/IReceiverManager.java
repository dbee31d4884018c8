package com.lorrero.proserv.ipdsp.receivers;

import android.content.Context;

/**
 * Useful tool to add new receiver
 */
public interface IReceiverManager {
    /**
     * init supplies the context and must come before registerReceiver and unregisterReceiver.
     */
    void init(Context context);
    void registerReceiver();
    void unregisterReceiver();
}

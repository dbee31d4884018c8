/*
 * Owns one headset receiver and its filter, and attaches them to a context on demand. init must
 * run first: it stores the context, builds the receiver around the shared manager and lists the
 * actions to watch, covering wired-headset plugs, noisy audio, SCO audio and Bluetooth connection
 * and state changes. registerReceiver and unregisterReceiver flip the isRegistered flag, so each
 * does nothing when repeated or when init has not yet set a context.
 */
package com.lorrero.proserv.ipdsp.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.lorrero.proserv.ipdsp.IPDSPManager;

/**
 * Monitors the connection status of headset and bluetooth device 
 */
public class HeadsetManager implements IReceiverManager {
    private Context context;
    private IPDSPManager ipdspAudioManager;
    private HeadsetReceiver headsetReceiver;
    /**
     * Tracks whether the receiver is attached, because unregistering a receiver that is not
     * attached makes Android throw IllegalArgumentException.
     */
    private boolean isRegistered = false;
    private IntentFilter headsetFilter;

    public HeadsetManager(IPDSPManager squaleAudioManager) {
        this.ipdspAudioManager = squaleAudioManager;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.isRegistered  = false;
        this.headsetReceiver = new HeadsetReceiver(ipdspAudioManager);

        headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        headsetFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        headsetFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        headsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    }

    @Override
    public synchronized void registerReceiver() {
        if ((context != null) && !isRegistered) {
            // From Android 13, a receiver registered at runtime must declare whether other apps
            // may reach it, and these system broadcasts are accepted with the exported flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(headsetReceiver,headsetFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(headsetReceiver,headsetFilter);
            }
            isRegistered = true;
        }
    }

    @Override
    public synchronized void unregisterReceiver() {
        if ((context != null) && isRegistered) {
            context.unregisterReceiver(headsetReceiver);
            isRegistered = false;
        }
    }
}

/*
 * Dispatches each broadcast on its action to one IPDSPManager passed in at construction. A wired
 * plug broadcast connects or disconnects the wired headset. A Bluetooth headset connection
 * broadcast connects or disconnects the Bluetooth headset, then always passes its state and device
 * on. An SCO broadcast passes its state on. The headset audio broadcast and any other action are
 * only logged.
 */
package com.lorrero.proserv.ipdsp.receivers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.lorrero.proserv.ipdsp.IPDSPManager;

/**
 * Turns the wired headset and Bluetooth broadcasts into the audio routing calls of IPDSPManager.
 */
public class HeadsetReceiver extends BroadcastReceiver {
    private static final String TAG = "HeadsetReceiver";
    /**
     * Every routing call and state-name lookup below goes to this manager; it is set once and
     * never replaced.
     */
    private IPDSPManager ipdspAudioManager;

    public HeadsetReceiver(IPDSPManager ipdspAudioManager) {
        this.ipdspAudioManager = ipdspAudioManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "HeadsetReceiver action=" + action);
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // With the extra missing, the state is -1 and matches neither branch, so no routing
            // change is made.
            int state = intent.getIntExtra("state", -1);
            Log.d(TAG, "wired headset state=" + state);
            if (state == 1) {
                ipdspAudioManager.connectWiredHeadset();
            } else if (state == 0) {
                ipdspAudioManager.disconnectWiredHeadset();
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state extra is read as STATE_DISCONNECTED and so disconnects the Bluetooth
            // headset.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.d(TAG, "headset profile " + ipdspAudioManager.getConnexionStateString(state) + " device=" + device);
            // CONNECTING and DISCONNECTING match neither branch, yet they still reach the profile
            // update below.
            if (state == BluetoothProfile.STATE_CONNECTED) {
                ipdspAudioManager.connectBluetoothHeadset();
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                ipdspAudioManager.disconnectBluetoothHeadset();
            }
            // This runs for every state, and after the connect or disconnect call, so the manager
            // sees the profile change once the routing has been switched.
            ipdspAudioManager.updateBluetoothHeadsetProfile(state, device, BluetoothProfile.HEADSET);
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // A missing extra is forwarded as SCO_AUDIO_STATE_ERROR rather than being dropped.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            Log.d(TAG, "SCO state" + ipdspAudioManager.getSCOStateString(state));
            ipdspAudioManager.updateScoAudioState(state);
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            // The audio state is only logged; routing here follows the SCO broadcast instead.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            Log.d(TAG, "headset audio " + ipdspAudioManager.getAudioStateString(state));
        } else {
            // ACL links, adapter states and "becoming noisy" come with the profile and plug
            // broadcasts above, which do the routing.
            Log.d(TAG, "device=" + intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    }
}

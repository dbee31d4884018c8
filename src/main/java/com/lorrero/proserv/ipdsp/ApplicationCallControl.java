/*
 * Listens to the device's call state and pauses or restores IPDSP activity in IPDSPManager around
 * native phone calls. On ringing it holds the current IPDSP call, mutes IPDSP audio, sends the
 * interphony button code if the interphony LED is lit, and marks the app as not in use. On idle it
 * clears the private-outgoing flag, marks the app in use, restores audio and retrieves the held
 * call one second later. It re-sends the interphony code only when the ringing branch sent it, and
 * interphonyActualState carries that fact from the ringing branch to the next idle one.
 */
package com.lorrero.proserv.ipdsp;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ApplicationCallControl implements IIPDSPCallListener {
    private static final String TAG = "ApplicationCallControl";

    private IPDSPService ipdspService;
    private Intent ipdspServiceIntent = null;

    private TelephonyManager tm = null;
    private AudioManager am = null;

    /**
     * True only between a ringing event that found the interphony LED lit and the next idle event,
     * which clears it.
     */
    private boolean interphonyActualState = false;

    public ApplicationCallControl(Context ctx) {
        Log.i(TAG, "[ApplicationCallControl:ApplicationCallControl Start]");
        am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Registered with LISTEN_CALL_STATE only, so onCallStateChanged is the only callback used;
        // any exception inside it is logged and dropped.
        tm.listen(new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                try {
                    Log.i(TAG, "[ApplicationCallControl:PhoneStateListener onCallStateChanged]");
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            Log.d(TAG, "[ApplicationCallControl:ApplicationCallControl] TelephonyManager.CALL_STATE_IDLE");
                            Log.d(TAG, "[ApplicationCallControl:ApplicationCallControl] Phone is idle number=" + incomingNumber);
                            if (IPDSPManager.getIsPrivateOutgoingCall())
                                IPDSPManager.setIsPrivateOutgoingCall(false);

                            IPDSPManager.setInteractionWithIPDSPView(true);
                            IPDSPManager.restoreIPDSPAudioActivtiy();

                            // The Handler binds to the Looper of the thread running this callback,
                            // so the held call is retrieved on that thread 1000 ms after the phone
                            // goes idle.
                            final Handler handler = new Handler();
                            final int delay = 1000;
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    IPDSPManager.retirieveHeldCall();
                                }
                            }, delay);

                            // The code is sent again only if the ringing branch sent it, which
                            // brings interphony back to its state from before the call.
                            if (interphonyActualState) {
                                IPDSPManager.getInstance().sendInterphonyButtonCode();
                                interphonyActualState = false;
                            }

                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Log.d(TAG, "[ApplicationCallControl:ApplicationCallControl] TelephonyManager.CALL_STATE_OFFHOOK");
                            Log.d(TAG, "[ApplicationCallControl:ApplicationCallControl] Phone is in a call number=" + incomingNumber);
                            // Going off hook marks the IPDSP view as not in use only during a
                            // private outgoing call.
                            if (IPDSPManager.getIsPrivateOutgoingCall())
                                IPDSPManager.setInteractionWithIPDSPView(false);
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            Log.d(TAG, "[ApplicationCallControl:ApplicationCallControl] TelephonyManager.CALL_STATE_RINGING");
                            Log.d(TAG, "[ApplicationCallControl:ApplicationCallControl] Phone is ringing number=" + incomingNumber);

                            // Mute IPDSP audio
                            IPDSPManager.holdCurrentCall();
                            IPDSPManager.muteIPDSPAudioActivtiy();
                            // Cleared before the LED check so that a second ringing event with the
                            // LED off does not keep an old true value.
                            interphonyActualState = false;
                            if (IPDSPManager.getInstance().isInterphonyLedOn()) {
                                interphonyActualState = true;
                                IPDSPManager.getInstance().sendInterphonyButtonCode();
                            }
                            // Set that we are not on IPDSP application
                            IPDSPManager.setInteractionWithIPDSPView(false);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.i("Exception", "PhoneStateListener() e = " + e);
                }

            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
        Log.d(TAG, "[ApplicationCallControl:ApplicationCallControl]");
    }

    @Override
    public void onCallEvent(final String rawEvt) {
    }
}

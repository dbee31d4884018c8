/*
 * Reacts to a broadcast carrying the CALL action. It reads the number from the phone-number extra,
 * tries to wake the screen, and then hands the number to the numbering call path. Any other action
 * is ignored.
 */
package com.lorrero.proserv.ipdsp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.NumberingCall;

import java.util.Objects;

/**
 * Handles "CALL" intents: wakes up the screen and starts the outgoing call through the numbering logic.
 */
public class ActionCallReceiver extends BroadcastReceiver {
    private static final String TAG = "ActionCallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), "android.intent.action.CALL")) {
            String numberToCall = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");

            Log.d(TAG, intent.getDataString() + "Call send to : " + numberToCall);
            // A failure to wake the screen is only logged, so the call below is still started.
            try{
                IPDSPManager.wakeUpScreen();
            }catch (Exception e){
                Log.e(TAG, intent.getDataString() + "exception to wake up screen."  + e.getMessage() );
            }

            NumberingCall.startCallUsingNumbering(numberToCall);
        }
    }
}

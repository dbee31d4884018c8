package com.lorrero.proserv.ipdsp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorrero.proserv.ipdsp.CallDialog;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.MainActivity;

/**
 * Handles the actions of the incoming call notification: answer, mute, and its removal.
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Log tag; every action received is logged under it, including ones no branch handles.
     */
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "NotificationReceiver action=" + action);
        if (IPDSPManager.NOTIFICATION_ANSWER_ACTION.equals(action)) {
            // Answered as the call dialog does: the dialog goes, the call counts as answered
            // before OK reaches the PBX.
            CallDialog.closeCallDialog();
            CallDialog.isAnswerClicked = true;
            CallDialog.isStopRingingClicked = false;
            // Both flags are set before the key press is passed on. This also clears a mute the
            // notification set earlier for the same call.
            MainActivity.OnKeyPressed('\ue110');
            IPDSPManager.endWakeUpScreen();
            IPDSPManager.cancelCallNotification();
        } else if (IPDSPManager.NOTIFICATION_MUTE_ACTION.equals(action)) {
            // Only the ringing stops; this branch leaves the call dialog and the notification in
            // place.
            CallDialog.isStopRingingClicked = true;
            IPDSPManager.getInstance().getRefreshHandler().stopRinging();
        } else if (IPDSPManager.NOTIFICATION_DELETED_ACTION.equals(action)) {
            // Only the notification is cancelled; the call flags are left as they are.
            IPDSPManager.cancelCallNotification();
        }
    }
}

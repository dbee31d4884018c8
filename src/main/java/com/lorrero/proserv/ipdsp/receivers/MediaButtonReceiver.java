/*
 * Logs media-button broadcasts. For the media-button action it pulls the KeyEvent from the intent
 * extras and, on key release only, logs which recognised key was pressed. It changes no state and
 * starts no action, so it serves only as a trace of which buttons reach the app.
 */
package com.lorrero.proserv.ipdsp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaButtonReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Log.d(TAG, "MediaButtonReceiver action=" + intentAction);
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d(TAG, "ACTION_MEDIA_BUTTON action=" + event.getAction());
            // Only the release is handled, so one press and release logs once rather than twice,
            // and ACTION_DOWN events fall through silently.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();
                Log.d(TAG, "ACTION_MEDIA_BUTTON keycode=" + keyCode);
                // Key codes are checked one by one against the plus, minus, hook, mute, volume,
                // and media play, pause and stop keys. Any other code, such as next track, gets
                // only the keycode log above.
                if (KeyEvent.KEYCODE_MINUS == keyCode) {
                    Log.d(TAG, "- Pressed");
                } else if (KeyEvent.KEYCODE_PLUS == keyCode) {
                    Log.d(TAG, "+ pressed");
                } else if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
                    Log.d(TAG, "Head Set Hook pressed");
                } else if (KeyEvent.KEYCODE_MUTE == keyCode) {
                    Log.d(TAG, "Mute pressed");
                } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                    Log.d(TAG, "Volume down pressed");
                } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                    Log.d(TAG, "Volume up pressed");
                } else if (KeyEvent.KEYCODE_VOLUME_MUTE == keyCode) {
                    Log.d(TAG, "Volume mute pressed");
                } else if (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode) {
                    Log.d(TAG, "Media play pressed");
                } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
                    Log.d(TAG, "Media play pause pressed");
                } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) {
                    Log.d(TAG, "Media pause pressed");
                } else if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
                    Log.d(TAG, "Media stop pressed");
                }

            }

        }
    }
}

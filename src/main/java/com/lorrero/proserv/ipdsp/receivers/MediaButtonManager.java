/*
 * Registers a media-button receiver against a context in the same init, register and unregister
 * order as the other receiver managers. init stores the context and builds the receiver and a
 * filter for the media-button action. The synchronized register and unregister calls check
 * isRegistered, so repeated calls, or calls made before init, do nothing.
 */
package com.lorrero.proserv.ipdsp.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class MediaButtonManager implements IReceiverManager {
    private Context context;
    private boolean isRegistered = false;
    private MediaButtonReceiver mediaButtonReceiver;
    private IntentFilter mediaButtonFilter;

    @Override
    public void init(Context context) {
        this.context = context;
        this.isRegistered  = false;
        this.mediaButtonReceiver = new MediaButtonReceiver();

        mediaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Raised priority for media button events.
        mediaButtonFilter.setPriority(1100);
    }

    @Override
    public synchronized void registerReceiver() {
        if ((context != null) && !isRegistered) {
            // From Android 13, the exported flag must be given explicitly when registering at
            // runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mediaButtonReceiver,mediaButtonFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(mediaButtonReceiver,mediaButtonFilter);
            }
            isRegistered = true;
        }
    }

    @Override
    public synchronized void unregisterReceiver() {
        if ((context !=null) && isRegistered) {
            context.unregisterReceiver(mediaButtonReceiver);
            isRegistered = false;
        }
    }
}

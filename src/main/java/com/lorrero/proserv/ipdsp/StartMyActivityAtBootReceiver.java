/*
 * Starts MainActivity in a new task when a BOOT_COMPLETED broadcast arrives and the "PREF_EXIT"
 * boolean in the default shared preferences is true; a missing preference reads as true. When the
 * preference is false it only logs, and any other action logs the autostart line but launches
 * nothing.
 */
package com.lorrero.proserv.ipdsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class StartMyActivityAtBootReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {
    	// - Récupération des préférences
    	SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(context);
    	// - Vérification de la préférence 'Démarrage automatique'
    	boolean preference_autostart	= options.getBoolean("PREF_EXIT", true);
    	if(preference_autostart != true)
    		Log.d(IPDSPManager.TAG,"PREF_EXIT is false,  no autostart.");
    	else {
    		Log.d(IPDSPManager.TAG,"PREF_EXIT is true,  autostart activated : lauch application.");
    		 if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
    			 Intent myActivity = new Intent(context, MainActivity.class);
    			 // A receiver's context is not an activity, so launching from it needs
    			 // FLAG_ACTIVITY_NEW_TASK.
    			 myActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			 context.startActivity(myActivity);
    		 }
    	}
    }
}

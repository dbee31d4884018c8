package com.lorrero.proserv.ipdsp;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Holds the current call and mutes audio on RINGING, and brings both back on IDLE after fixed
 * delays.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
	// Android builds a new receiver for each broadcast, so the state kept from RINGING to IDLE is static.
	private static boolean interphonyActualState=false;

	@Override
	public void onReceive(Context context, Intent intent) {

		// only react to phone state changes
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent
				.getAction())) {

			try {
				String callState = intent
						.getStringExtra(TelephonyManager.EXTRA_STATE);
				Log.i(IPDSPManager.TAG, "[PhoneStateReceiver:onReceive]");

				// RINGING records whether the interphony LED was on. IDLE then sends the button
				// code a second time only if the first one was sent here.
				if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
					// phone is ringing
					Log.i(IPDSPManager.TAG,
							"[PhoneStateReceiver:onReceive] RINGING");
					// put the current call on hold
					IPDSPManager.holdCurrentCall();
					IPDSPManager.muteIPDSPAudioActivtiy();


					interphonyActualState = false;
					if (IPDSPManager.getInstance().isInterphonyLedOn()) {
						interphonyActualState = true;
						IPDSPManager.getInstance().sendInterphonyButtonCode();
					}
					IPDSPManager.setInteractionWithIPDSPView(false);
				} else if (TelephonyManager.EXTRA_STATE_OFFHOOK
						.equals(callState)) {
					// A call is dialing, active or on hold
					Log.i(IPDSPManager.TAG,
							"[PhoneStateReceiver:onReceive] OFFHOOK");
					IPDSPManager.getInstance().setIncommingPublicCallInProgress(true);
					// Configure the VPS interaction for A call on going
					if (IPDSPManager.getIsPrivateOutgoingCall() == true){
						IPDSPManager.setInteractionWithIPDSPView(false);
					}

				} else if (TelephonyManager.EXTRA_STATE_IDLE
						.equals(callState)) {
					// no call
					Log.i(IPDSPManager.TAG, "[PhoneStateReceiver:onReceive] IDLE");
					if (IPDSPManager.getIsPrivateOutgoingCall() == true){
						IPDSPManager.setIsPrivateOutgoingCall(false);
					}
					IPDSPManager.setInteractionWithIPDSPView(true);
					// Audio comes back at 1500 ms, which is 500 ms after the held call is
					// retrieved at 1000 ms.
					new android.os.Handler().postDelayed(
							new Runnable(){
								public void run(){
									IPDSPManager.restoreIPDSPAudioActivtiy();
								}
							},
							1500);
					// The flag is read before the 1000 ms task below clears it, so the wake-up
					// check still sees it set.
					if (IPDSPManager.getInstance().isIncommingPublicCallInProgress()) {
						// wake the screen up if the app is hidden or the screen is off
						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						// isScreenOn is used below API 21 and isInteractive from 21 on.
						boolean isScreenOn = Build.VERSION.SDK_INT < 21
								? pm.isScreenOn()
								:pm.isInteractive();
						if ((MainActivity.mainApplicationContext != null) &&
								((MainActivity.activityVisible == false) || !isScreenOn)) {
							KeyguardManager keyguardManager = (KeyguardManager) MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
							IPDSPManager.wakeUpScreen();
						}
					}
					new android.os.Handler().postDelayed(
							new Runnable() {
								public void run() {
									// retrieve the held call
									IPDSPManager.retirieveHeldCall();
									// The public-call and force-hold flags are reset only after
									// the held call has been retrieved.
									if (IPDSPManager.getInstance().isIncommingPublicCallInProgress()) {
										IPDSPManager.getInstance().setIncommingPublicCallInProgress(false);
										IPDSPManager.getInstance().setForceHoldCurrentCall(false);
									}
								}
							},
							1000);

					if (interphonyActualState) {
						IPDSPManager.getInstance().sendInterphonyButtonCode();
						interphonyActualState = false;
					}
				}

			} catch (Exception e) {
				// Any exception is only logged. Steps that already ran for this state are not
				// undone.
				Log.i("Exception", "PhoneStateListener() e = " + e);

			}
		}
	}
}

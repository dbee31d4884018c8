package com.lorrero.proserv.ipdsp.Contacts;

import android.os.Handler;
import android.os.Looper;

import com.lorrero.proserv.ipdsp.NumberingCall;

/**
 * Calls a contact's number through the PBX.
 */
public class ContactDetailFragment {

	/**
	 * Dials the number with the prefixes of the settings. The keys reach the main activity, so the
	 * call is made on the main thread whatever thread asks for it.
	 */
	public static void InternalCallContactNumber(final String number) {
		// Posting even from the main thread defers the call until the current message has been
		// handled.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				NumberingCall.startCallUsingNumbering(number);
			}
		});
	}
}

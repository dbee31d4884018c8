/*
 * Runs a background thread with its own message loop, on which connecting to and disconnecting
 * from the PBX are carried out. Other code posts a Message to mHandler with arg1 set to
 * CONNECT_MSG or DISCONNECT_MSG, and the matching IPDSPManager call then runs on this thread
 * instead of the caller's.
 */
package com.lorrero.proserv.ipdsp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//=================================================================================================
class ConnectionThread extends  Thread {

	//=================================================================================================
	// Constants
	//=================================================================================================
	public static final int DISCONNECT_MSG 	= 0;
	public static final int CONNECT_MSG 	= 1;

	//=================================================================================================
	// Public
		public Handler mHandler;


	//=================================================================================================
	// Public methods
	//=================================================================================================
	/**
	 * Runs the message loop that connects to or disconnects from the PBX.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		Looper.prepare();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg == null) // Null message
					return;
				// The command is read from arg1, not from what, and any other value is ignored.
				switch (msg.arg1) {
				case DISCONNECT_MSG:
					IPDSPManager.getInstance().disconnectFromPbx(false);
					break;
				case CONNECT_MSG:
					IPDSPManager.getInstance().connectToPabx();
					break;
				default:
					break;
				}
			}
		};
		
		// Blocks here, processing messages, until the looper is quit.
		Looper.loop();
	}


	//=================================================================================================
}

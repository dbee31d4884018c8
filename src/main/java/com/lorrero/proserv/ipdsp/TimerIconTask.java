/*
 * Timer task that, on each run, sends a Message with arg1 set to -1 to the refresh handler held by
 * IPDSPManager's singleton.
 */
package com.lorrero.proserv.ipdsp;

import android.os.Message;

import java.util.TimerTask;

class TimerIconTask extends TimerTask {
	static TimerIconTask _instance;
	/**
	 * Returns a new task on every call and overwrites _instance, since a TimerTask can be
	 * scheduled only once.
	 */
	public static TimerIconTask getInstance() {
		_instance = new TimerIconTask();
		return _instance;
	}
	@Override
	public void run() {
		Message msg = new Message();
		msg.arg1 = -1;
		IPDSPManager.getInstance().getRefreshHandler().sendMessage(msg);
	}
};

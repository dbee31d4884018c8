package com.lorrero.proserv.ipdsp.AppObjects;

import android.os.Message;

import com.lorrero.proserv.ipdsp.IPDSPManager;

import java.util.TimerTask;

class TimerIconTask extends TimerTask 
{
	static TimerIconTask instance;
	
	// A new task every call, since a TimerTask cannot be scheduled twice.
	public static TimerIconTask getInstance()
	{
		return instance = new TimerIconTask();
	}
	
	/**
	 * Runs on the Timer thread and passes the refresh to the handler with arg1 -6.
	 */
	public void run()
	{
		Message msg = new Message();
		msg.arg1 = -6;
		IPDSPManager.getInstance().getRefreshHandler().sendMessage(msg);
	}
}

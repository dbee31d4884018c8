/*
 * Timer task that posts a message with arg1 -7 to the refresh handler on each run. getInstance
 * builds a fresh task on every call, as a TimerTask can be scheduled only once.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.os.Message;

import com.lorrero.proserv.ipdsp.IPDSPManager;

import java.util.TimerTask;

class TimerIconTask extends TimerTask
{
	static TimerIconTask _instance = null;
	
	
	static public TimerIconTask getInstance()
	{
		_instance = new TimerIconTask();
		return _instance;
	}
	
	
	@Override
	public void run()
	{
		Message msg = new Message();
		
		msg.arg1 = -7;
		IPDSPManager.getInstance().getRefreshHandler().sendMessage(msg); 
	}
}

/*
 * Timer task that, on each run, posts a message with arg1 -3 and its widget as obj to the refresh
 * handler, which handles it on its own thread.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.os.Message;

import com.lorrero.proserv.ipdsp.IPDSPManager;

import java.util.TimerTask;

class TimerDialogBoxTask extends TimerTask
{
	public NOEWidget _widget = null;
	
	
	public TimerDialogBoxTask(NOEWidget widget)
	{
		_widget = widget;
	}
	
	@Override
	public void run()
	{
		Message msg = new Message();
		
		msg.arg1 = -3;
		msg.obj = _widget;
		IPDSPManager.getInstance().getRefreshHandler().sendMessage(msg);
	}
}

/*
 * Keeps the clock time, today/tomorrow text pairs and the date boxes to refresh. initTimer
 * schedules a Timer only once: it first fires when the seconds in s reach the next whole minute,
 * then every 60 s. Each run posts a Message with arg1 -2 and the shared box list to the refresh
 * handler. UpdateDateObject takes that list, advances NOEView.date by a minute and rolls today
 * into tomorrow at midnight. It then marks every box changed and refreshes the view.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.os.Message;

import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class NOEDate extends NOEObject
{
	//properties
	protected Timer _timer ;

	public byte day ;
	public byte month ;
	public int year ;
	public byte h ;
	public byte m ;
	public byte s ;
	public class DateItem
	{
		public String today ;
		public String tomorrow ;
	}
	public DateItem[] items = new DateItem[2] ;
	protected boolean initialized;
	public Vector dateboxes;

	//constructor
	public NOEDate(int objectid)
	{
		super(objectid) ;
		items[0] = new DateItem() ;
		items[1] = new DateItem() ;
		initialized = false;dateboxes = new Vector();
	}
	/**
	 * A box with the same object id is replaced, so each id appears once and the newest sits at
	 * the end.
	 */
	public void adddatebox(NOEDateBox datebox) {
		int len = dateboxes.size();
		for(int i = 0; i < len; i++){
			NOEDateBox box = (NOEDateBox) dateboxes.get(i);
			if(box!= null && box.get_objectid() == datebox.get_objectid()){
				dateboxes.remove(box);
				break;
			}
		}
		dateboxes.add(datebox);        }


	public void initTimer(NOEView clientForm) {
		if(initialized)
			return;
		TimerStateObj timerstatobj = new TimerStateObj(dateboxes);

		TimerTask timerTask = new TimerDateTask(timerstatobj);


		// Number of milliseconds in 60 seconds
		long millisToNextMinute = 60 * 1000;


		// With s = 45, the first run comes after 15000 ms.
		millisToNextMinute -= s * 1000;


		_timer = new Timer();
		//Attention this mechanism here is responsible of refreshing the time box each 60 sec ;here we wait for the right time to launch the timertaks
		_timer.schedule(timerTask, millisToNextMinute, 60 * 1000);
		initialized = true;
	}


	public static void UpdateDateObject(Object obj)	{
		// The minute of NOEView.date is advanced, not this object's; s is left unchanged.
		NOEView.date.m++ ;
		if(NOEView.date.m == 60) {
			NOEView.date.m = 0 ;
			NOEView.date.h++ ;
			// At hour 24 the clock wraps to 0 and each today text takes its tomorrow text; day,
			// month and year stay as they are.
			if(NOEView.date.h == 24) {
				NOEView.date.h = 0 ;
				NOEView.date.items[0].today = NOEView.date.items[0].tomorrow;
				NOEView.date.items[1].today = NOEView.date.items[1].tomorrow;
			}
		}

		int i;
		for(i=0;i< ((TimerStateObj) obj).dateboxes.size();i++) {
			//Sets HasChanged(true) on all dateboxes.
			((NOEDateBox)((TimerStateObj) obj).dateboxes.get(i)).set_hasChanged(true);
		}
		IPDSPManager.getInstance().getRefreshHandler().refreshNOEView();
	}

	class TimerDateTask extends TimerTask {
		TimerStateObj timerStateObj;
		public TimerDateTask(TimerStateObj timerStateObj) {
			this.timerStateObj = timerStateObj;
		}
		@Override
		public void run() {
			// The timer thread does not touch the view; it only posts the state object to the
			// handler.
			Message m = new Message();
			m.arg1 = -2;
			m.obj = timerStateObj;
			IPDSPManager.getInstance().getRefreshHandler().sendMessage(m);
		}
	}

	public class TimerStateObj {
		public Vector dateboxes;

		public TimerStateObj(Vector _dateboxes) {
			// The Vector is shared, not copied, so boxes added later are also refreshed by the
			// timer.
			dateboxes = _dateboxes;
		}
	}

}

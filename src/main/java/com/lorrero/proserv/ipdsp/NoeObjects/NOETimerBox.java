/*
 * Shows a seconds counter as text, driven by a java.util.Timer whose task runs once per second on
 * the timer's thread. While the state is START, the task steps elapsedSec up or down according to
 * incdec and marks the box changed when visible. When the count equals value_notify, it sends a
 * timer notification through the native layer, stopping the timer in ONESHOT mode. set_state
 * always cancels the current timer first, and START schedules a fresh task from zero.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Timer;
import java.util.TimerTask;

public class NOETimerBox extends NOEWidget {

	/**
	 * Direction, state and mode values overlap (START and INC are 0, STOP and ONESHOT are 1), so
	 * each is compared only with its own field.
	 */
	public final byte INC = 0;
	public final byte DEC = 1;

	public final byte START = 0;
	public final byte STOP = 1;

	public final byte ONESHOT = 1;
	public final byte AUTORELOAD = 0;

	protected String _format;
	protected int elapsedSec;
	public byte incdec = 0;
	public boolean add_atfirst_paint = false;

	public String format() {
		return this._format;
	}

	public void set_format(String value) {
		this._format = value;
		this.set_hasChanged(true);
	}

	protected byte _state;
	protected long _value_notify;
	protected String _label;
	protected byte _mode;
	protected Timer _timer;
	private byte _createcontext;

	public NOETimerBox(int objectid, int anchorid) {

		super(objectid, anchorid);

		this._x = 2;
		this._w = 5;
		this._h = 1;
		this._y = 3;
		this._grid = 1;
		this._cycling_time = 10;
		this._halign = ALIGN_LEFT;
		this.set_fontid(REGULAR);
		this._format = "";
		elapsedSec = 0;
		incdec = 0;
		_state = STOP;
		_value_notify = 0;
		add_atfirst_paint = true;
		_label = "";
		_mode = ONESHOT;

		// The routing code at creation is kept and sent with each timer notification.
		this._createcontext = NOEView.context.getRoutingCode();

		// A task is scheduled at construction, but it counts nothing until the state becomes
		// START, which starts as STOP.
		_timer = new Timer();

		_timer.schedule(new TimerTimerBoxTask(this), 1000, 1000);

	}

	@Override
	public void paint(Canvas g) {

		if (this._visible) {
			if ((this._hasChanged || this._redraw)) {

				String timerStr = "";

				// An empty format defaults to hh:mm:ss; only that format produces time text, and
				// any other leaves just the label.
				if (this.format().equals("")) {
					this.set_format("hh:mm:ss");
				}

				if (this.format().equals("hh:mm:ss")) {
					// Hours appear only when non-zero, e.g. 3725 seconds gives 01:02:05 and 125
					// gives 02:05.
					int second = elapsedSec % 60;
					int minutes = (elapsedSec / 60) % 60;
					int hours = elapsedSec / 3600;

					if (hours > 0)
						timerStr += (hours < 10 ? "0" : "")
								+ new Integer(hours).toString().toUpperCase()
								+ ":";

					timerStr += (minutes < 10 ? "0" : "")
							+ new Integer(minutes).toString().toUpperCase()
							+ ":" + (second < 10 ? "0" : "")
							+ new Integer(second).toString().toUpperCase();

				}

				if (this.label() != "") {
					timerStr = this.label() + " " + timerStr;
				}

				int posX = absoluteX();
				int posY = absoluteY() + (int)(NOEView.scaleY * 10);
				Rect bounds = new Rect();
				Paint p = new Paint();
				p.setFlags(Paint.ANTI_ALIAS_FLAG);
				p.setTextSize(_font.getSize());
				p.setTypeface(Typeface.create(_font.getFamily(),
						_font.getStyle()));
				p.getTextBounds(timerStr, 0, timerStr.length(), bounds);

				if (this._halign == ALIGN_CENTER) {
					posX = absoluteX() + absoluteWidth() / 2 - bounds.width() / 2;
				} else if (this._halign == ALIGN_RIGHT) {
					posX = absoluteX() + absoluteWidth() - bounds.width();
				}

				// A box at x 0 is shifted right by X_OFFSET, and text ending exactly at the view's
				// right edge is shifted back by X_OFFSET.
				if (posX == 0) {
					posX += X_OFFSET;
				}
				
				if(bounds.width()+ posX == NOEView.VIEW_WIDE){
					posX = posX-X_OFFSET;
				}

				// Only left and top of this rect are used: the baseline is one text height below
				// posY.
				RectF textRect = new RectF(posX, posY + bounds.height(), bounds.width(),
						bounds.height());

				p.setColor(NOEView.blackBrush);
				g.drawText(timerStr, textRect.left, textRect.top, p);

			}
		}
		super.paint(g);
	}

	/**
	 * Any state first cancels the timer, so setting START again restarts the count from zero.
	 */
	public void set_state(byte value) {
		// STOP THE CURRENT TIMER
		this.stopTimer();

		// set the new state
		this._state = value;

		if (value == START)
			this.initTimer();
	}

	public byte state() {
		return this._state;
	}

	public void value(int val) {
		elapsedSec = val;
	}

	public int value() {
		return elapsedSec;
	}

	public void value_notify(long value) {
		this._value_notify = value;
	}

	public long value_notify() {
		return this._value_notify;
	}

	public void mode(byte value) {
		this._mode = value;
	}

	public byte mode() {
		return this._mode;
	}

	public String label() {
		return this._label;
	}

	public void set_label(String value) {
		this._label = value;
		this.container().set_hasChanged(true);

		NOEFont font;
		font = NOEView.getLabelFont(_label);
		if (font != null) {
			this._font = font;
		}
		this._label = NOEView.replaceFontCharacters(this._label);
	}

	public byte createcontext() {
		return _createcontext;
	}

	public void set_createcontext(byte value) {
		this._createcontext = value;
	}

	class TimerTimerBoxTask extends TimerTask {

		private NOETimerBox clientTimerBox;

		public TimerTimerBoxTask(NOETimerBox clientTimerBox) {

			this.clientTimerBox = clientTimerBox;
		}

		public void run() {

			// Ticks while the state is not START are ignored, so the task keeps running without
			// counting.
			if (clientTimerBox.state() == START) {

				if (clientTimerBox.incdec == INC) {
					// increment elapsed sec
					clientTimerBox.elapsedSec++;
				} else {
					// Decrement elapsed sec
					clientTimerBox.elapsedSec--;
				}

				if (clientTimerBox.visible()) {
					clientTimerBox.set_hasChanged(true);
					if(clientTimerBox.container()!=null){
						// The container is marked changed only when it is a telephonic box.
						if(clientTimerBox.container() instanceof NOETelephonicBox){
							clientTimerBox.container().set_hasChanged(true);
						}
						
					}						
				}

				// The notification fires when the count equals value_notify exactly; in AUTORELOAD
				// the timer keeps running and the count moves past that value.
				if (clientTimerBox.value_notify() == clientTimerBox
						.value()) {

					if (clientTimerBox.mode() == ONESHOT) {
						// stop the timer box
						clientTimerBox.stopTimer();
					}
					// send PCMM
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_TIMERBOX, (short) clientTimerBox.get_objectid(),
							(byte)0, null, 0, clientTimerBox.createcontext());
				}

			}
		}
	}

	/**
	 * Resets the count and adds a task to the current Timer; schedule throws IllegalStateException
	 * on a cancelled Timer, which is caught here.
	 */
	public void initTimer() {
		this.elapsedSec = 0;

		if (_timer != null)
			try {
				_timer.schedule(new TimerTimerBoxTask(this), 1000, 1000);
			} catch (IllegalStateException err) {
				err.printStackTrace();
			}
	}

	/**
	 * A cancelled Timer takes no new tasks, so a new one replaces it; the state becomes STOP only
	 * when a timer existed.
	 */
	public void stopTimer() {

		if (_timer != null) {
			_timer.cancel();
			_timer = null;
			_timer = new Timer();
			this._state = STOP;
		}

	}
	

	/**
	 * Cancels the timer so no more ticks reach the disposed box; afterwards _timer is null, so
	 * initTimer and stopTimer do nothing.
	 */
	public void Dispose(){
		
		_timer.cancel();
		_timer = null;		
		super.Dispose();		
	}

}

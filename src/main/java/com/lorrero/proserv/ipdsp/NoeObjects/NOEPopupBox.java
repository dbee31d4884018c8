package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Timer;

/**
 * This container displays temporary information.
 */
public class NOEPopupBox extends NOEContainer {
  protected boolean _modal;
  protected long _timeout;
  public final byte DO_NOTHING = (byte) 0;
  public final byte CLOSE = (byte) 1;
  public final byte DELETE = (byte) 2;
  /**
   * Holds one of the three instance constants above; set_mode ignores any other value.
   */
  protected byte _mode = DO_NOTHING;
  /**
   * A java.util.Timer cannot be scheduled again once cancelled, so every reset below replaces it
   * with a new instance.
   */
  protected Timer _timer;

  public NOEPopupBox(int objectid, int anchorid) {
    super(objectid, anchorid);
    _grid = 0;
    _x = 2;
    _w = 8;
    _h = 0;
    _y = 0;
    set_fontid(REGULAR);
    _forceTopPosition = false;
    _timer = new Timer();
    // Registers the dismiss code so that isCodeOnList accepts it and onCodeEvent gets to handle
    // it.
    addCode2List('\ue115');
  }

  public boolean visible() {
    return _visible;
  }

  public void set_visible(boolean val) {
    if (val) // se il popup diventa visibile reinizializzo il timer
    {
      // Each call with true schedules another task, even if the box is already visible.
      initTimer();
    }
    if (visible() != val) {
      super.set_visible(val);
    }
  }

  public void Dispose() {
    _timer.cancel();
    _timer = null;
    super.Dispose();
  }

  public byte mode() {
    return _mode;
  }

  /**
   * Takes a short but stores a byte; a value such as 5 is dropped and the previous mode is kept.
   */
  public void set_mode(short value) {
    if (value == DO_NOTHING || value == CLOSE || value == DELETE) {
      _mode = (byte) value;
    }
  }

  public boolean modal() {
    return _modal;
  }

  public void set_modal(boolean value) {
    _modal = value;
  }

  public boolean propagateKeyEvt(KeyEvent key) {
    if (_visible) {
      // A visible modal popup returns true for every key, so nothing passes to super; only keys on
      // its list reach onKeyEvent.
      if (_modal) {
        // The key code is narrowed to a byte before the list lookup.
        if (isKeyOnList((byte) key.getKeyCode())) {
          onKeyEvent(key);
        }
        return true;
      }
    }
    return super.propagateKeyEvt(key);
  }

  public boolean propagateCodeEvt(char key) {
    if (_visible) {
      if (_modal) {
        if (isCodeOnList(key)) {
          onCodeEvent(key);
        }
        return true;
      }
    }
    return super.propagateCodeEvt(key);
  }

  public long timeout() {
    return _timeout;
  }

  public void set_timeout(long value) {
    _timeout = value;
  }

  public void onCodeEvent(char key) {
    int objectid = get_objectid();
    if (key == '\ue115') {
      if (_mode == CLOSE) { // solo se la proprieta di chiusura e' settata correttamente
        set_visible(false);
        // this is performed to avoid that popupbox will not erase the popupbox drawn shape
        container().set_redraw(true);
      } else {
        if (_mode == DELETE) {
          NOEView.removeObject(objectid);
        }
      }
      // Sent in all three modes, including DO_NOTHING, with the popup's object id taken before any
      // removal.
      IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,
                        NOEView.OPCODE_EVT_POPUPBOX_DISMISSED, (short) objectid,
                        (byte) 0, null, 0,
                        NOEView.context.getRoutingCode());
      // resetto il popup solo se non cancello la popupbox
      if (_mode == CLOSE) {
        // resetto il popup
        _timer.cancel();
        _timer = null;
        _timer = new Timer();
      }
    }
  }

  public void paint(Canvas g) {
    if (_visible) {
      Rect myRect = new Rect(absoluteX(), absoluteY(), absoluteX() + absoluteWidth(), absoluteY() + absoluteHeight());
      // Inset rectangle, two scaled units in from each edge, which forms the frame inside myRect.
      Rect mySmallRect = new Rect(myRect.left + (int)(NOEView.scaleX * 2), myRect.top + (int)(NOEView.scaleY * 2), myRect.right - (int)(NOEView.scaleX * 2), myRect.bottom - (int)(NOEView.scaleY * 2));
      // I need to set the tag visible false because otherwise he always overwrites the PopupBox
      int numberOfWidget = _widgetChildren.size();
      for (int i = 0; i < numberOfWidget; i++) {
        NOEWidget w = (NOEWidget) _widgetChildren.get(i);
        // Input boxes are Android views drawn above the canvas, so any that overlap the popup are
        // hidden to keep them from covering it.
        if (w instanceof NOEInputBox) {
          NOEInputBox ib = (NOEInputBox) w;
          Rect inputBoxRect = new Rect((int)ib.inputBox.getX(), (int)ib.inputBox.getY(), (int)ib.inputBox.getX() + ib.inputBox.getWidth(), (int)ib.inputBox.getY() + ib.inputBox.getHeight());
          Rect tempRect = new Rect(myRect);
          if (tempRect.intersect(inputBoxRect))
            ib.inputBox.setVisibility(View.INVISIBLE);
        }
      }
      Paint brush = new Paint();
      brush.setColor(NOEView.blueBrush);
      g.drawRect(myRect, brush);
      brush.setColor(NOEView.lightblueBrush);
      g.drawRect(mySmallRect, brush);
      brush.setColor(NOEView.whiteBrush);
      g.drawRect(mySmallRect, brush);
    }
    super.paint(g);
  }

  /** This method creates a new TimerDialogBoxTask and activates the timer */
  public void initTimer() {
    // _timeout is in seconds and Timer delays are in milliseconds, so a timeout of 5 fires after
    // 5500 ms; zero or a negative value schedules nothing.
    if (_timer != null) {
      if (_timeout > 0) {
        _timer.schedule(new TimerDialogBoxTask(this), _timeout * 1000 + 500);
      }
    }
  }

  /** This method cancels the timer */
  public void stopTimer() {
    if (_timer != null) {
      _timer.cancel();
      _timer = null;
      _timer = new Timer();
    }
  }
}

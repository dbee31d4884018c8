/*
 * Ties an EditText to a NOEInputBox and reports navigation to the native layer as key-press
 * notifications. When the box gains focus while the model is not focused, the vertical distance
 * from the box that last lost focus, measured in box heights, is sent as that many notifications
 * of one of two characters, chosen by direction. Losing focus stores the text and the box's y in
 * the container. A key release either sends the same two characters, for KEYCODE_UNKNOWN and
 * KEYCODE_SOFT_LEFT on boxes whose h() is 1, or copies the text into the model; Enter with
 * non-empty text also toggles the soft keyboard.
 */
package com.lorrero.proserv.ipdsp.AppObjects;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.MainActivity;
import com.lorrero.proserv.ipdsp.NOEView;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEContext;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEInputBox;

public class InputBoxTextView  extends EditText { 
	NOEInputBox noeInputBox = null;
	public int MaxLength = 0; 

	public InputBoxTextView(Context context, NOEInputBox noeInputBox) {
		super(context);
		this.noeInputBox = noeInputBox;
		setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	  @Override
	  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {

			// Navigation is reported only when the model does not already hold the focus.
			if (!noeInputBox.focus()) {
				// The PS routing code is used when the context ownership is PS, otherwise the CS one.
				int routing_code = NOEContext.NOE_DEVICE_ROUTING_CODE_CS;
				if (NOEView.context.ownership() == NOEContext.PS) {
					routing_code = NOEContext.NOE_DEVICE_ROUTING_CODE_PS;
				}
				int inputbox_y = (int) noeInputBox.inputBox.getY();
				int inputbox_height = noeInputBox.inputBox.getHeight();
				// Number of rows moved since the last box lost focus, e.g. y 300 from 100 with
				// height 50 gives 4 notifications; before layout (height 0) no row is counted.
				int difference = inputbox_height == 0 ? 0 : Math.abs((inputbox_y - noeInputBox.container()._lastInputBoxFocused) / inputbox_height);
				if (inputbox_y > noeInputBox.container()._lastInputBoxFocused) {// key down branch
					for(int i=0;i<difference;i++) {
						IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_KEY_PRESS, (short)noeInputBox.get_objectid(), (byte)0, String.valueOf('\ue113'), 0, (byte) routing_code);
					}
				}
				else if (inputbox_y < noeInputBox.container()._lastInputBoxFocused) {// key up branch
					for(int i=0;i<difference;i++) {
						IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_KEY_PRESS, (short)noeInputBox.get_objectid(), (byte)0, String.valueOf('\ue114'), 0, (byte) routing_code);
					}
				}
			}
		}
		else {
			noeInputBox.set_valueWithoutChangingTextView(noeInputBox.inputBox.getText().toString());	
			// The saved y is the reference for the row distance on the next focus gain.
			noeInputBox.container()._lastInputBoxFocused = (int) noeInputBox.inputBox.getY();
		}
	  }
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {

		  // Returning true consumes every key down after the default handling.
		  super.onKeyDown(keyCode, event);
		  return true;
	  }
	  
	@Override 
	public boolean onKeyUp(int key_pressed, KeyEvent e) {
		int routing_code = NOEContext.NOE_DEVICE_ROUTING_CODE_CS;
		if (e.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN ||
				e.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
			// These two codes count as navigation only for boxes whose h() is 1; otherwise they
			// are consumed without effect.
			if (this.noeInputBox.h() == 1) {
				if( NOEView.context.ownership() == NOEContext.PS) {	 
					routing_code = NOEContext.NOE_DEVICE_ROUTING_CODE_PS;
				}
				key_pressed = e.getKeyCode();
				switch(key_pressed) {
				case KeyEvent.KEYCODE_UNKNOWN:
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_KEY_PRESS, (short)this.noeInputBox.get_objectid(), (byte)0, String.valueOf('\ue113'), 0, (byte) routing_code);
					break;
				case KeyEvent.KEYCODE_SOFT_LEFT:
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_KEY_PRESS, (short)this.noeInputBox.get_objectid(), (byte)0, String.valueOf('\ue114'), 0, (byte) routing_code);
					break;
				}
			}
		}
		else {
			// Any other key release copies the text to the model and marks it changed, as
			// CustomTextWatcher also does on edits.
			this.noeInputBox.set_valueWithoutChangingTextView(noeInputBox.inputBox.getText().toString());	
			this.noeInputBox.set_hasChanged(true);
			this.noeInputBox.inputBox.postInvalidate();
			
			if (e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// Enter on an empty box leaves the soft keyboard as it is.
				if (this.noeInputBox.value().length() > 0) {
					InputMethodManager imm = (InputMethodManager) MainActivity.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, 0);
				}
			}
		}
		// Every key up is reported as handled.
		return true;
	}
}

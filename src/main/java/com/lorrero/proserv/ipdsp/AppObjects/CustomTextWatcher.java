/*
 * Mirrors user edits of an input box's text into its NOEInputBox model and, for appointment boxes,
 * inserts or removes a colon after the second character. beforeTextChanged stores the length
 * before each change, onTextChanged compares it with the new length, and afterTextChanged copies
 * the final text and marks the box changed.
 */
package com.lorrero.proserv.ipdsp.AppObjects;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorrero.proserv.ipdsp.NoeObjects.NOEInputBox;

public class CustomTextWatcher implements TextWatcher {

	NOEInputBox noeInputBox = null;
	int	lengthBefore = 0;

	public CustomTextWatcher (NOEInputBox noeInputBox) {
		this.noeInputBox = noeInputBox;
	}

	public void afterTextChanged(Editable s) {
		String valueEnteredEdited = s.toString();
		noeInputBox.set_valueWithoutChangingTextView(valueEnteredEdited);
		noeInputBox.set_hasChanged(true);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		lengthBefore = noeInputBox.inputBox.getText().toString().length();
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		int lengthAfter = 0;
		String txtEntered = noeInputBox.inputBox.getText().toString();
		lengthAfter = (txtEntered).length();
		if (noeInputBox.isAnAppointment()) {
			// Typing the second character appends a colon, so "09" becomes "09:"; deleting back to
			// two characters, as from "09:" to "09", also removes the second digit and leaves "0".
			if(lengthAfter == 2 && lengthBefore < lengthAfter) {
				noeInputBox.inputBox.append(":");
			}
			else if(lengthAfter == 2 && lengthBefore > lengthAfter) {
				// remove the last char
				noeInputBox.inputBox.setText(txtEntered.substring(0, txtEntered.length()-1));
				noeInputBox.inputBox.setSelection(noeInputBox.inputBox.getText().toString().length());
			}
		}
	}
}

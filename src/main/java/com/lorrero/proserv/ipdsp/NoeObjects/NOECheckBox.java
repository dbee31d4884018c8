/*
 * Implements a toggle widget that draws a checked or unchecked icon beside a label. Its state
 * flips on a matching side key, a matching code character or a touch, but only while it is
 * enabled. Before a key or code event is passed on, getassociatedKey works out from the widget's
 * position which one or two keys and codes belong to it, then rebuilds the accepted key and code
 * lists. The constructor accepts the whole key and code range until that first happens. paint
 * redraws only when the widget is visible and changed or marked for redraw, shortening the label
 * to fit and placing icon and text on the left or right.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.NOEView;

public class NOECheckBox extends NOEWidget
{
	//constants
	protected final byte LEFT_SIDE =0;
	protected final byte RIGHT_SIDE =1;
	protected final byte BOTH_SIDE =2;

	//properties
	protected String _label ;
	protected String _value ;
	protected boolean _enable ;
	protected boolean _state ;
	public byte _ownership ;

	protected int[] associatedKey = new int[2];
	protected char[] associatedCode = new char[2];

	@Override
	public void getassociatedKey() {


		// A width of 0 or 10 means a full-width widget, which answers to both side keys of its
		// row; otherwise x decides the side.
		int middleY = absoluteY() + absoluteHeight() / 2 ;
		byte side = BOTH_SIDE  ;
		// The row starts at 1 and grows until middleY lies between _rowMapType1[row-1] and
		// _rowMapType1[row+1]. Neighbouring ranges overlap, so the first match wins, and the table
		// must contain such a row.
		byte row= 1 ;
		if(_w == 0 || _w == 10) side = BOTH_SIDE ;
		else{
			if(_x == 0) side = LEFT_SIDE ;
			else side = RIGHT_SIDE ;
		}

		while(!(NOEWidget._rowMapType1[row-1] <= middleY && middleY <= NOEWidget._rowMapType1[row+1])) row++ ;

		if(side == LEFT_SIDE) {
			// Left keys go up in steps of two by row: row 1 gives key 131 and code '\ue130', row 2
			// gives 133 and '\ue132'; right keys are one higher.
			associatedKey[0] = associatedKey[1] = 131 + row*2 -2;
			associatedCode[0] = associatedCode[1] = (char) ('\ue130' + row*2 -2);
		}else if(side == RIGHT_SIDE) {
			associatedKey[0] = associatedKey[1] = 132 + row*2 -2;
			associatedCode[0] = associatedCode[1] = (char) ('\ue131' + row*2 -2);
		}else {
			associatedKey[0] = 131 + row*2 -2;
			associatedKey[1] = 132 + row*2 -2;

			associatedCode[0] = (char) ('\ue130' + row*2 -2);
			associatedCode[1] = (char) ('\ue131' + row*2 -2);

		}

		// The lists are emptied so keys from an earlier position do not linger; a one-sided widget
		// adds its single key twice.
		clearKeyList() ;
		clearCodeList();

		byte	myKey = 0 ;

		for (myKey = 0; myKey <= 1; myKey++) {
			// The byte cast turns 131 into -125, the same signed form the constructor and
			// onKeyEvent use.
			addKey2List((byte) associatedKey[myKey]);
			addCode2List(associatedCode[myKey]);
		}

	}


	//constructor
	public NOECheckBox(int objectid, int anchorid)
	{
		super( objectid,  anchorid);

		//init props
		set_fontid(EXTRABOLD);
		_grid = 0;
		_x = 0;
		_w = 0;
		_h = 1;
		_cycling_time=10;
		this.set_icon(0);
		_label = "";

		_font = NOEView.fontRegular;
		_forceTopPosition=false;

		_enable = true ;
		_state = false ;

		// Until the position is known, every key from 131 to 140 (as signed bytes -125..-116) and
		// codes '\ue130'..'\ue139' are accepted.
		for(byte i = -125; i <= -116; i++)
			addKey2List(i);

		for(char i = '\ue130'; i <= '\ue139'; i++)
			addCode2List(i);
	}



	public String label()
	{
		return _label ;
	}

	public void set_label(String value)
	{
		_label = value ;
		set_hasChanged(true);
	}

	public String value()
	{
		return _value ;
	}

	public void set_value(String value)
	{
		_value = value ;
		set_hasChanged(true);
	}

	/**
	 * An ownership of 0 inherits the context's current ownership.
	 */
	public byte ownership(){
		if(_ownership!=0) return _ownership ;
		return NOEView.context.ownership() ;

	}
	public void set_ownership(byte value)
	{
		// Values outside 0..2 are ignored.
		if (value==0 || value==1 || value==2)
		{
			_ownership = value ;
		}
	}

	public boolean enable()
	{
		return _enable ;
	}

	public void set_enable(boolean value)
	{
		_enable = value ;
	}

	public boolean state()
	{
		return _state ;
	}

	public void set_state(boolean value)
	{
		_state = value ;
	}

	//events
	@Override
	public boolean propagateKeyEvt(KeyEvent key) {
		// The keys are recomputed on every event, so a moved widget matches the keys of its new
		// row before the base class checks the lists.
		getassociatedKey();
		return super.propagateKeyEvt(key) ;
	}

	@Override
	public boolean propagateCodeEvt(char key) {
		getassociatedKey();
		return super.propagateCodeEvt(key) ;
	}

	@Override
	public void onKeyEvent(KeyEvent key) {
		// Both sides are cast to byte, so key code 131 and stored value 131 compare equal whatever
		// the sign.
		if ((byte)key.getKeyCode() == (byte)associatedKey[0] || (byte)key.getKeyCode() == (byte)associatedKey[1])
		{
			if (_enable == true)
			{
				set_hasChanged(true);
				_state=!(_state);
			}
		}
	}

	@Override
	public void onCodeEvent(char key) {
		if (key == associatedCode[0] || key == associatedCode[1])
		{
			if (_enable == true) {
				set_hasChanged(true);
				_state=!(_state);
			}
		}
	}

	@Override
	public void onMouseEvent(int x, int y) {
		// There is no key or position test here; any touch that reaches this method toggles the
		// state.
		if (_enable == true)
		{
			set_hasChanged(true);
			_state = !_state ;
		}
	}


	@Override
	public void paint(Canvas g) {
		if(_visible && (_hasChanged || _redraw)) {

			// Icon 0 means no icon was set, so the default checked (0x804E) or unchecked (0x804D)
			// icon follows the state.
			if(get_icon()==0)
			{
				if(_state) 	this.set_iconBitmap(NOEGraphics.getIcon(0x804E)) ;
				else 		this.set_iconBitmap(NOEGraphics.getIcon(0x804D)) ;
			}

			drawBackground(g, new Rect(absoluteX(),absoluteY(),absoluteX() + absoluteWidth(),absoluteY() + absoluteHeight())) ;

			//try to see if the text is too long
			Rect labelBounds = new Rect() ;
			Paint labelPaint = new Paint() ;

			labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			labelPaint.setTextSize(_font.getSize());

			labelPaint.setTypeface(Typeface.create(_font.getFamily(),_font.getStyle())) ;
			// The label is cut on a copy, so the stored text stays whole for the next paint.
			String label = _label ;
			labelPaint.getTextBounds(label, 0, label.length(), labelBounds) ;

			//todo real width
			int maxTextWidth = (absoluteWidth() - iconBitmap().getWidth()) ;
			if(labelBounds.width() > 0 && labelBounds.width() >= maxTextWidth)
			{
				// One character is dropped at a time until the text fits or is empty. For example,
				// if "Volume" fits only as "Volu", the last three characters of that are replaced
				// to give "V...".
				while(labelBounds.width() > 0 && labelBounds.width() >= maxTextWidth) 	{
					label = label.substring(0, label.length()-1) ;
					labelPaint.getTextBounds(label, 0, label.length(), labelBounds) ;
				}
				if(label.length() >= 3) {
					label = label.substring(0, label.length()-3) ;
					label += "..." ;
					labelPaint.getTextBounds(label, 0, label.length(), labelBounds) ;
				}
			}

			int image_x, text_x;
			// Icon on the left with text 2 px after it only for a left-anchored widget of nonzero
			// width; otherwise the icon is right-aligned to the view and the text ends 2 px before
			// it.
			if(_x == 0 && _w != 0) {
				image_x = absoluteX() + NOEWidget.X_OFFSET ;
				text_x = image_x + iconBitmap().getWidth() + 2 ;
			}else {
				image_x = NOEView.VIEW_WIDE - NOEWidget.X_OFFSET - iconBitmap().getWidth()  ;
				text_x = image_x - labelBounds.width() -2 ;
			}

			NOEGraphics.drawImage(g,iconBitmap(), image_x,absoluteY() + absoluteHeight()/2 - iconBitmap().getHeight()/2,true);

			RectF stringbox = new RectF(text_x
					,absoluteY() + absoluteHeight()/2 - labelBounds.height()/2
					,text_x + labelBounds.width()+1
					,absoluteY() + absoluteHeight()/2 - labelBounds.height()/2 + labelBounds.height());

			// Drawing at the box bottom places the baseline so the text is centred by its measured
			// height.
			g.drawText(label, stringbox.left , stringbox.bottom , labelPaint);
		}

		super.paint(g);
	}
}

package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.MainActivity;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

/**
 * List box widget showing items in one or two columns, with a scrollbar lift and key codes that
 * scroll, move the active item and select an item.
 */
public class NOEListBox extends NOEWidget {
	/**
	 * Item indexes sent in notifications are cast to byte, so positions past 127 come out
	 * negative.
	 */
	public final short MAX_ITEMS=255;
	protected short _active;       ///<Index of active item in the listbox
	protected byte _realcount;     ///<Real number of items (>count if pre-loading occurs)
	protected byte _mode;          ///<One or two columns
	protected byte _start;         ///<Absolute starting position in the set of items if pre-loading
	protected boolean _circular;
	private boolean _showEvent; 
	private boolean _showActive;
	private short _advanced_mode;
	protected Vector<Byte>  associatedKey=new  Vector<Byte>();
	protected Vector<Character> associatedCode = new  Vector<Character> ();
	protected boolean _nbLinesMayHaveChanged;
	protected Vector<Integer> _ItemPos;
	protected Vector<ListBoxItem> items;	
	protected int _firstItemToDraw=0;
	protected int _nbLineToDisplay=0;
	protected boolean _redrawBckgr=false;
	public static final byte ONE_COLUMN = 0;
	public static final byte TWO_COLUMNS = 1;
	public static final byte FIRST = 0;
	public static final byte LAST = 1;
	public static final byte NOT_FIRST_NOR_LAST = 2;

	public NOEListBox(int objectid, int anchorid) {
		super(objectid, anchorid);
		_ItemPos=new Vector<Integer>();
		_grid=0; // all listboxes are considered single column , no matter the grid property's values
		//default values
		_x=0;
		_w=0;
		_h=0;
		_y=0;
		set_fontid(REGULAR);
		set_mode((byte)TWO_COLUMNS); // two columns by default
		set_showActive(false);
		items = new Vector<ListBoxItem>();
		_forceTopPosition=false;
		// user should be able to scroll pages and switch to first/last one
		addCode2List('\ue114');
		addCode2List('\ue113');	
	}

	public short active() {
		return _active;
	}

	/**
	 * Out-of-range values leave _active unchanged, but the widget is still marked as changed.
	 */
	public void set_active(short value) {
		if (value >= 0 && value < items.size())
			_active = value;
		_hasChanged=true;

	}

	public int count() {
		return items.size();
	}

	public byte realcount() {
		return _realcount;
	}

	/**
	 * A byte is always <= 255, so only the lower bound filters anything: negative values are
	 * ignored.
	 */
	public void set_realcount(byte value) {
		if (value >= 0 && value <= 255)
			_realcount = value;
	}

	public byte mode() {
		return _mode;
	}

	// '\ue111' / '\ue112' : left / right, '\ue110' : OK
	public void set_mode(byte mode) {
		switch (mode) {
		case 0:
			deleteCode2List('\ue111');
			deleteCode2List('\ue112');
			deleteCode2List('\ue110');
			_mode = 0;
			break;
		case 1:
			if (_showActive){
				addCode2List('\ue111');
				addCode2List('\ue112');
				addCode2List('\ue110');
			}
			_mode = 1;
			break;
		}
	}

	public byte start() {
		return _start;
	}

	public void set_start(byte _start) {
		if (_start >= 0 && _start <= 255) this._start=_start;
	}

	public boolean circular() {
		return _circular;
	}

	public void set_circular(boolean _circular) {
		this._circular = _circular;
	}

	public boolean showEvent() {
		return _showEvent;
	}

	public void set_showEvent(boolean _notify) {
		this._showEvent = _notify;
	}

	public boolean showActive() {
		return _showActive;
	}

	/**
	 * Left/right/OK codes are registered only when the active item is shown and the box has two
	 * columns; any other combination removes them.
	 */
	public void set_showActive(boolean _showValue) {
		this._showActive = _showValue;
		if (_showValue
				&& _mode == TWO_COLUMNS)
		{
			addCode2List('\ue111');
			addCode2List('\ue112');
			addCode2List('\ue110');
		} else {
			deleteCode2List('\ue111');
			deleteCode2List('\ue112');
			deleteCode2List('\ue110');
		}
	}

	public short advanced_mode() {
		return _advanced_mode;
	}

	public void set_advanced_mode(short value) {
		this._advanced_mode = value;

	}

	/////////////////////
	//  ITEMS METHODS  //
	public void insertItem(byte index, int icon,  String label,  String value, byte ownership)
	{
		// An index above the current size is rejected, as insertElementAt would throw.
		if (index >= 0 && index < 255 && index <= items.size())
		{
			items.insertElementAt(new ListBoxItem(this, icon,  label,  value,  ownership),index);
			_hasChanged=true;
			_nbLinesMayHaveChanged=true;
		}
	}
	public void deleteItem(int index)
	{
		if (index >= 0 && index < items.size()){
			items.remove(index);
			_nbLinesMayHaveChanged=true;
			container().set_hasChanged(true);
		}
	}
	/**
	 * Only the 255 bound is checked, so an index between size() and 254 makes get throw instead of
	 * returning null.
	 */
	public ListBoxItem getItem(int index)
	{
		if (index >= 0 && index < 255)
			return items.get(index);
		else return null;
	}
	public void clear()
	{
		items.clear();
		_nbLinesMayHaveChanged=true;
		container().set_hasChanged(true);
	}
	@Override
	public void getassociatedKey() {
		// find row index in order to add keys to the list
		int linePoint = absoluteY()+14;
		byte nRow = 1;
		associatedKey.clear();
		associatedCode.clear();
		if (_grid == 0)
		{
			// This loop has no bound. If no row-map interval contains linePoint, it runs until the
			// array index overflows.
			while(true){
				if(NOEWidget._rowMapType1[nRow-1]<=linePoint && linePoint<= NOEWidget._rowMapType1[nRow+1]){
					int startLine=nRow-1;
					int endLine=startLine+_nbLineToDisplay;
					if (_mode == ONE_COLUMN){
						for(int nb=startLine;nb<endLine;nb++){
							associatedCode.add((char)('\ue130'+2*nb));// add upper key to the list
							// with system id 1 and advanced mode, the second code of the row is added too
							if(NOEView.terminal.system_id()==1 && _advanced_mode==1){
								associatedCode.add((char)('\ue131'+2*nb));
							}	
						}
					}else{// Two columns grid
						for(int nb=startLine;nb<endLine;nb++){ // for each row we add two codes to the list
							// In two columns, codes stop once every item from _firstItemToDraw on
							// has one, so empty cells get no code.
							if(associatedCode.size()<items.size()-_firstItemToDraw)/// no code for missing items
								associatedCode.add((char)('\ue130'+2*nb));
							if(associatedCode.size()<items.size()-_firstItemToDraw)/// no code for missing items
								associatedCode.add((char)('\ue131'+2*nb));
						}

					}
					break;
				}
				nRow++;
			}			
		}
		// The code list is emptied, so the scroll/OK codes, and left/right in two columns as
		// set_showActive adds them, must be re-added before the row codes.
		clearKeyList();
		clearCodeList();
		// user should be able to scroll pages and switch to first/last one
		addCode2List('\ue114');
		addCode2List('\ue113');	
		if(showActive()){
			addCode2List('\ue110');	
			if (_mode == TWO_COLUMNS) {
				addCode2List('\ue111');
				addCode2List('\ue112');
			}
		}	
		//finally, adds associatedKey and associatedCode  to their lists
		for(byte index=0;index<associatedKey.size();index++){
			addKey2List(associatedKey.get(index));
		}	
		for(byte index=0;index<associatedCode.size();index++){
			addCode2List(associatedCode.get(index));
		}	

	}
	@Override
	public boolean propagateKeyEvt(KeyEvent key) {
		// Codes are rebuilt before every dispatch because _firstItemToDraw and _nbLineToDisplay
		// may have changed since the last paint.
		getassociatedKey();
		return super.propagateKeyEvt (key);
	}

	@Override
	public boolean propagateCodeEvt(char key) {
		getassociatedKey();
		return super.propagateCodeEvt(key);
	}


	@Override
	public void onCodeEvent(char key) {
		int keyOwnership;
		if (NOEView.context.ownership() == NOEContext.PS)
			keyOwnership = NOEContext.NOE_DEVICE_ROUTING_CODE_PS;
		else
			keyOwnership = NOEContext.NOE_DEVICE_ROUTING_CODE_CS;
		// These flags are computed before scrolling, so first/last events reflect the page shown
		// when the key arrived.
		boolean firstItemIsDisplayed=_firstItemToDraw==0;
		boolean lastItemIsDisplayed=(_firstItemToDraw+_nbLineToDisplay*(_mode+1))>=items.size();
		switch (key) {
		/////////////////////////////
		// Previous page or item   //
		/////////////////////////////
		case '\ue114':
			if (!_showActive && _nbLineToDisplay > 0)
			{
				boolean send_notify=true;
				// A strict > means a position equal to one page (in one column) falls to the else
				// branch and resets to 0.
				if (_firstItemToDraw > _nbLineToDisplay)
				{
					// scroll page up
					_firstItemToDraw -= (_nbLineToDisplay*(_mode+1));
				}
				else	// there is only one page/partial-page left
				{
					if (_firstItemToDraw == 0)// was in the first page/partial-page .
					{
						// Wraps from the first page to the last. Example: 5 rows in two columns
						// with 34 items gives a page of 10, so the top becomes 30. With 30 items
						// it becomes 20.
						if(items.size() % (_nbLineToDisplay*(_mode+1)) == 0) // the last page is complete
							_firstItemToDraw = items.size()-(_nbLineToDisplay*(_mode+1));// this will put to the top the first line in the last page
						else // The last page/partial-page is not complete (5 rows and 11 or 34 items)
							_firstItemToDraw =  (items.size() / (_nbLineToDisplay*(_mode+1))) * _nbLineToDisplay*(_mode+1);
					}
					else // it was on the second page
					{	/// goes to 1st page
						_firstItemToDraw =0; //array index !
						send_notify=true;
					}
				}
				_hasChanged=true;
				_redrawBckgr=true;
				if (_showEvent && send_notify)
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS, (short)0, (byte)0,
							Character.valueOf(key).toString(),0,(byte) keyOwnership);
				
				sendFirstOrLastListBoxEvent(firstItemIsDisplayed,lastItemIsDisplayed,true);
			}
			// Move cursor up
			else if (_active > _mode)
			{
				boolean send_notify=true;
				// Moving up by _mode+1 keeps the same column in two-column mode.
				byte newActive = (byte) (_active - 1 - _mode);
				if (_active <= (_firstItemToDraw+_mode))// scrolls up
					_firstItemToDraw -= (_mode+1);
				_active = (newActive);
				_hasChanged=true;
				_redrawBckgr=true;
				if (_showEvent && send_notify)
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS,(short)0, (byte)0,
							Character.valueOf(key).toString(), 0,(byte) keyOwnership);
				
				sendFirstOrLastListBoxEvent(firstItemIsDisplayed,lastItemIsDisplayed,true);
			}
			else
			{
				// At the top, nothing is notified only when the list is circular and already
				// starts at absolute item 0.
				boolean send_notify=(_start != 0 || !_circular);
				_hasChanged=true;
				_redrawBckgr=true;
				if (_showEvent && send_notify)
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS,(short)0, (byte)0,
							Character.valueOf(key).toString(), 0,(byte) keyOwnership);
				
				sendFirstOrLastListBoxEvent(firstItemIsDisplayed,lastItemIsDisplayed,true);
			}
			break;

			///////////////////////////
			// Next page or item     //
			///////////////////////////
		case '\ue113':
			if (!_showActive && _nbLineToDisplay != 0)
			{
				boolean send_notify=true;
				// The boundary is the start of the last full-page multiple. Example: page 10 with
				// 34 items gives a boundary of 30, so 0 goes to 10 and then 20; from 20 it jumps
				// to 30, and from 30 it wraps to 0.
				if (_firstItemToDraw + _nbLineToDisplay*(_mode+1) < (items.size() / (_nbLineToDisplay*(_mode+1))) * _nbLineToDisplay*(_mode+1))
					_firstItemToDraw += _nbLineToDisplay*(_mode+1);
				else if (_firstItemToDraw == items.size()/(_nbLineToDisplay*(_mode+1))*_nbLineToDisplay*(_mode+1)
						|| (items.size() % (_nbLineToDisplay*(_mode+1))== 0))
					_firstItemToDraw =0; /// 1st page
				else
					_firstItemToDraw = (items.size() / (_nbLineToDisplay*(_mode+1))) * _nbLineToDisplay*(_mode+1);
				_hasChanged=true;
				_redrawBckgr=true;
				if (_showEvent && send_notify)
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS,(short)0, (byte)0,
							Character.valueOf(key).toString(), 0,(byte) keyOwnership);
				
				sendFirstOrLastListBoxEvent(firstItemIsDisplayed,lastItemIsDisplayed, false);
			}
			// Move cursor_enum down
			else if (((byte)(_active + 1 + _mode) < count()))
			{
				set_active((byte)(_active + 1 + _mode));
				if (_active >= (_nbLineToDisplay*(_mode+1) + _firstItemToDraw))
					_firstItemToDraw += (_mode+ 1);
				_hasChanged=true;
				_redrawBckgr=true;
				if (_showEvent)
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS, (short)0, (byte)0,
							Character.valueOf(key).toString(), 0,(byte) keyOwnership);
				
				sendFirstOrLastListBoxEvent(firstItemIsDisplayed, lastItemIsDisplayed, false);
			}
			else
			{
				// At the bottom, nothing is notified only when the list is circular and the last
				// loaded item is the last real one.
				boolean send_notify=!(_start + count() == realcount() && _circular);
				_hasChanged=true;
				_redrawBckgr=true;
				if (_showEvent && send_notify)
				IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS, (short)0, (byte)0,
						Character.valueOf(key).toString(), 0,(byte) keyOwnership);
				
				sendFirstOrLastListBoxEvent(firstItemIsDisplayed, lastItemIsDisplayed, false);
			}
			break;
		case '\ue111':
			if (showActive())
			{
				// Snaps to the left cell of the current row, e.g. 5 becomes 4.
				_active = (byte)(_active/2*2 );
				_hasChanged=true;
				_redrawBckgr=true;
			}
			break;
		case '\ue112':
			if (showActive() && (_active < items.size()-1 ))
			{
				// Snaps to the right cell, e.g. 4 becomes 5. The guard keeps an item at the last
				// index from moving.
				_active = (byte)(_active/2*2+1);
				_hasChanged=true;
				_redrawBckgr=true;
			}
			break;
		case '\ue110':	
			if(showActive() ){
				_hasChanged=true;
				_redrawBckgr=true;
				if (_active < items.size())
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_LISTBOX,(short)get_objectid(), (byte)_active,
							items.get(active()).getValue(),0,(byte)NOEView.context.getRoutingCode());
			}
			break;
		default:
			// A row code's position in associatedCode, added to _firstItemToDraw, gives the item
			// index; with two codes a row (system id 1, advanced mode, one column) half of it.
			if (key >= '\ue130' && key <= '\ue139' && _grid == 0)
			{ // key list and key code list have the same indexes
				for (int codeIndex = 0; codeIndex<associatedCode.size(); codeIndex++)					
					if (key == associatedCode.get(codeIndex).charValue())
					{	_active = (byte) (_firstItemToDraw+((NOEView.terminal.system_id()==1 && _advanced_mode==1 && _mode==ONE_COLUMN) ? codeIndex/2 : codeIndex));
					if (_active < items.size())
						IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_LISTBOX,
								(short)get_objectid(),(byte)_active,items.get(active()).getValue(),0,
								(byte)NOEView.context.getRoutingCode(items.get(active()).getOwnership()));
					break;
					}
			}
			break;
		}
	}

	@Override
	public void onMouseEvent(int x, int y) {
		getassociatedKey();
		if(items.size()>0){
			// The button skin width is taken as the lift width to find the scrollbar hit zone.
			int adjustmentElement=NOEGraphics.getSkin("sbar_button_top").getWidth();// get width and intepret it as being of the lift (elevator) 
			if ((mode()==ONE_COLUMN && x>=NOEView.VIEW_WIDE-adjustmentElement-GAP_WITH_LIFT_CURSOR)
					||(mode()==TWO_COLUMNS && x>=NOEView.VIEW_WIDE/2-adjustmentElement/2 && x<=NOEView.VIEW_WIDE/2+adjustmentElement/2)
					||(mode()!=ONE_COLUMN && mode()!=TWO_COLUMNS))
			{
				if(y>absoluteY() && y<absoluteY()+adjustmentElement*2) // upper clicking zone
					MainActivity.OnKeyPressed('\ue114');
				else if (y>NOEView.VIEW_HEIGHT-adjustmentElement*2 && y<NOEView.VIEW_HEIGHT) // bottom clicking zone
					MainActivity.OnKeyPressed('\ue113');
			}			
			else if(_grid==0) // single column list box
			{
				char upperKey ;
				char lowerKey ;
				// find row index in order to get the corresponding keys 
				for(int nRow=0;nRow<5;nRow++){
					if(y>NOEWidget._rowMapType1[nRow+1] && y<NOEWidget._rowMapType1[nRow+2]){ 
						upperKey = (char)('\ue130'+nRow*2); // first key
						lowerKey = (char)('\ue131'+nRow*2); // second key
						// A tap on the right half picks the row's second code.
						if(x>NOEView.VIEW_WIDE*0.5)
							upperKey = lowerKey;
						for (int m = 0; m<associatedCode.size(); m++)// look for the index of pressed row, then take its corresponding code
							// as the list is built in a sequencial way
							if (upperKey == associatedCode.get(m).charValue())
							{   
								if(NOEView.terminal.system_id() == 1 && _advanced_mode==1 && _mode ==ONE_COLUMN)								
									_active = (byte) (_firstItemToDraw+m/2);// two codes a row: m/2 is the row 
								else
									_active = (byte) (_firstItemToDraw+m);								
								if(_active<items.size()){
									items.get(_active).getValue(); // get ListBox item value
									items.get(_active).getOwnership();// get listbox item ownership
									IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_LISTBOX, 
											(short)get_objectid(),(byte)_active,items.get(active()).getValue(),0,(byte)NOEView.context.getRoutingCode(items.get(active()).getOwnership()));
									// with system id 1 and advanced mode, a second event is sent with the clicked row's key
									if(NOEView.terminal.system_id() == 1 && _advanced_mode==1 && _mode ==ONE_COLUMN){																						 
										IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS,(short)get_objectid(), (byte)_active,
												Character.valueOf(upperKey).toString(),0,(byte) NOEContext.NOE_DEVICE_ROUTING_CODE_CS);
									}
								}
								break;
							}
						break;  
					}
				}
			}
			else{// multicolumn list box
				for(int item=0; item<count() ; item++){
					// A label containing an arrow glyph turns the tap into a left or right key, by
					// which third of the widget was hit. The rest of the handler still runs.
					if(items.get(item).getLabel().contains("◀")||items.get(item).getLabel().contains("▶")){
						int routing;
						if (NOEView.context.ownership()== NOEContext.PS)
							routing = NOEContext.NOE_DEVICE_ROUTING_CODE_PS;
						else
							routing = NOEContext.NOE_DEVICE_ROUTING_CODE_CS;
						if(x<absoluteX()+absoluteWidth()/3){// left
							IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS,(short)get_objectid(),
									(byte)_active,Character.valueOf('\ue111').toString(),0,(byte) routing);
						}
						else{
							IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_KEY_PRESS,(short)get_objectid(),
									(byte)_active,Character.valueOf('\ue112').toString(),0,(byte) routing);
						}
						break;
					}
				}
				short initialActive=_active;
				int rowHeight;
				int topOfFirstRow;
				if(_grid==0){
					rowHeight= (int) (33*NOEView.scaleY/2);
					topOfFirstRow=0;
					for(int nRow=0;;nRow++){
						if (NOEWidget._rowMapType1[nRow+2]-absoluteY()<absoluteHeight()){
							if(NOEWidget._rowMapType1[nRow+2]-absoluteY()>=0)
								topOfFirstRow=NOEWidget._rowMapType1[nRow+2];
						}
						else
							break;		
					}
				}
				else{
					rowHeight=(int) (13*NOEView.scaleY); 
					if (NOEWidget._rowMapType2[2]==absoluteY())
						topOfFirstRow=absoluteY()+(int) (10*NOEView.scaleY);
					else
						topOfFirstRow=absoluteY()+(int) (6*NOEView.scaleY);
				}
				boolean firstLabelStartsWithIcon=false; // is the first item having an icon
				if(items.get(0).getLabel().startsWith("\uE0CA")||items.get(0).getLabel().startsWith("\uE0CB")
						||items.get(0).getLabel().startsWith("\u25A1")||items.get(0).getLabel().startsWith("\u25A0")){
					firstLabelStartsWithIcon=true;
				}	
				char directionKey='\ue113'; // move down
				int nbItems=items.size();
				// Row index from the tap height. Example: with a row height of 20 and a tap 45
				// below the first row, the result is row 2.
				int tappedRow = (y-topOfFirstRow)/rowHeight; // row No
				int numberOfKeysSent=initialActive-tappedRow;
				// _active is restored first so the simulated move keys below start from the
				// original row.
				_active= (byte) initialActive;
				if(tappedRow>nbItems-1)// in case of pressing on a row under the last item
					return;
				if(numberOfKeysSent<0){
					numberOfKeysSent=0-numberOfKeysSent;
				}
				else
					directionKey='\ue114';// move up
				// Replays move keys one at a time so scrolling and notifications follow the same
				// path as real key presses.
				for(int m =0;m<numberOfKeysSent;m++){
					onCodeEvent(directionKey);
				}
				_active= (byte) tappedRow;
				// if the first line has an icon, the OK code ('\ue110') is only sent
				// when it is the current row and not after moving between rows.
				if(!firstLabelStartsWithIcon || numberOfKeysSent==0)
					onCodeEvent('\ue110');
			}
		}
	}
	/**
	 * Fills _ItemPos with the y position of every row that fits inside the widget, and sets
	 * _nbLineToDisplay to that count.
	 */
	protected void getDisplayedItemsPos(){
		_ItemPos.clear();
		if(_grid==0){// single column list box			
			int GAP= (int) (33*NOEView.scaleX/2);
			for(int nRow=0;;nRow++){
				if (NOEWidget._rowMapType1[nRow+2]-absoluteY()<absoluteHeight()){
					if(NOEWidget._rowMapType1[nRow+2]-absoluteY()>=0)
						_ItemPos.add(NOEWidget._rowMapType1[nRow+2]+GAP);
				}
				else
					break;		
			}
		}
		else{// multi column list box
			int rowHeight=(int) (13*NOEView.scaleX); 
			int startingPoint;
			if (NOEWidget._rowMapType2[2]==absoluteY())
				startingPoint=absoluteY()+rowHeight/2+NOEWidget.Y_TOP_OFFSET;
			else
				startingPoint=absoluteY()+rowHeight;
			int endingPoint;
			if (NOEWidget._rowMapType2[COLS]==absoluteY()+absoluteHeight())
				endingPoint=absoluteY()+absoluteHeight()-NOEWidget.Y_BOTTOM_OFFSET;
			else
				endingPoint=absoluteY()+absoluteHeight();
			// Adds rows one row height apart until the next one would reach endingPoint.
			while(startingPoint+_ItemPos.size()*rowHeight<endingPoint){
				_ItemPos.add(startingPoint+_ItemPos.size()*rowHeight);
			}
		}
		_nbLineToDisplay=_ItemPos.size();
		_nbLinesMayHaveChanged=false;	
	}
	@Override
	public void paint(Canvas g) {
		if (_visible && (_hasChanged || _redraw)){
			// The row count changes with geometry, so it is computed before drawing. onCodeEvent
			// uses the value from the last paint.
			getDisplayedItemsPos();// this method returns the number of rows and where to display items, should be called when  _hasChanged=true;
			int left = absoluteX();
			int top = absoluteY();
			int width = absoluteWidth();
			int height = absoluteHeight() + (int)(2*NOEView.scaleY); //2 pixel
			drawBackground(g,new Rect(left, top, left+width, top+height));
			// draw the items
			if(_mode==0){
				for(int x_pos=0;x_pos<_ItemPos.size();x_pos++){					
					if(_firstItemToDraw+x_pos<items.size())
						items.get(_firstItemToDraw+x_pos).paint(g, absoluteX(), _ItemPos.get(x_pos), _font, 
								true, _showActive && (_firstItemToDraw+ (short)x_pos)==_active);
				}
			}
			else{
				// x_pos advances by 2 because each row paints a left and a right item.
				for(int x_pos=0;x_pos<_ItemPos.size()*2;x_pos+=2){					
					if(_firstItemToDraw+x_pos<items.size())
						items.get(_firstItemToDraw+x_pos).paint(g, absoluteX(), _ItemPos.get(x_pos/2), _font, 
								true, _showActive && (_firstItemToDraw+ (short)x_pos)==_active);
					if(_firstItemToDraw+x_pos+1<items.size())
						items.get(_firstItemToDraw+x_pos+1).paint(g, absoluteX()+absoluteWidth(), _ItemPos.get(x_pos/2), _font, 
								false, _showActive && (_firstItemToDraw+x_pos+1)==_active);
				}
			}
			drawCursor(g);
	
		}
		super.paint(g);
	}// end of paint method
	/**
	 * Page index for the lift. Example: 10 items per page with active 3 in two columns gives a
	 * position of 6, which is page 0.
	 */
	public int getScrollPosition(){
		int p = 0;
		if (_showActive) // for enumerated listboxes
		{
			while (_start+_active*(_mode+1) >= ((_nbLineToDisplay*(_mode+1)) * (p+1)))
				p++;
		}
		else if (_start+_firstItemToDraw != 0) // for dropdowns
		{
			while (_start+_firstItemToDraw >= ((_nbLineToDisplay*(_mode+1)) * (p+1)))
				p++;
		}
		return p;

	}
	public void sendFirstOrLastListBoxEvent(boolean firstItemIsDisplayed,boolean lastItemIsDisplayed,boolean calledFromScrollingUp){
		if(!circular()){
		// To send the first or last page (button) ListBox event.
		if (firstItemIsDisplayed && calledFromScrollingUp){
			IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_LISTBOX_FIRST, 
					(short)get_objectid(),(byte)_active,null,0,(byte)NOEView.context.getRoutingCode());
		}
		if(lastItemIsDisplayed && !calledFromScrollingUp){
			IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_LISTBOX_LAST, 
					(short)get_objectid(),(byte)_active,null,0,(byte)NOEView.context.getRoutingCode());
		}
		}
	}

	@Override
	public void Dispose() {
		super.Dispose();
	}
	protected void drawCursor(Canvas g){
		int buttonHeight=NOEGraphics.getSkin("sbar_button_top").getHeight();
		// _realcount never stays below the loaded count, so max_scroll is at least the number of
		// pages in the list.
		if (_realcount < count())
			_realcount = (byte)count();		
		int max_scroll = 0,pos_scroll = 0;
		if (count() > 0 && _nbLineToDisplay != 0){
			// Rounds the page count up, e.g. 34 items with 10 per page gives 4.
			max_scroll =  _realcount / (_nbLineToDisplay*(_mode+1));
			if(_realcount % (_nbLineToDisplay*(_mode+1))  != 0 ){
				max_scroll++;			
			}
			pos_scroll = getScrollPosition();
		}
		else
			max_scroll = 1;
		int x;
		// step is the lift height per page, computed from the track height.
		double step=0.0;// lift height, 0 when there are no rows
		int liftOffset=0;
		if(_nbLineToDisplay!=0){ // there are rows.
			if(_mode==1){
				x=absoluteX()+absoluteWidth()/2;
				step=(absoluteHeight() - Y_TOP_OFFSET-buttonHeight*2)*1.0/max_scroll;
				liftOffset=(int)Math.round(step*pos_scroll) ; // lift position
			}
			else{
				x=absoluteX()+absoluteWidth()-GAP_WITH_LIFT_CURSOR;
				step=(absoluteHeight() - Y_TOP_OFFSET-buttonHeight*2)*1.0/max_scroll;
				liftOffset= (int)Math.round(step*pos_scroll) ;// lift position		
			}
		}
		else if(_mode==1)
			x=absoluteX()+absoluteWidth()/2;
		else
			x=absoluteX()+absoluteWidth()-GAP_WITH_LIFT_CURSOR;
		int liftHeight=(int)Math.round(step);
		NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_big_bg_middle"), x - NOEGraphics.getSkin("sbar_big_bg_middle").getWidth()/2 , 
				absoluteY() + NOEGraphics.getSkin("sbar_button_top").getHeight()  , NOEGraphics.getSkin("sbar_big_bg_middle").getWidth()
				, absoluteHeight() - Y_TOP_OFFSET-NOEGraphics.getSkin("sbar_button_top").getHeight()*2  , true);			
		// The buttons and lift are drawn only when there is more than one page.
		if(max_scroll >1){
			NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_button_top"), x - NOEGraphics.getSkin("sbar_button_top").getWidth()/2, absoluteY(), true);
			NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_big_lift_top"), x - NOEGraphics.getSkin("sbar_big_lift_top").getWidth()/2, absoluteY()+buttonHeight+liftOffset, true);		
			NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_big_lift_middle"), x - NOEGraphics.getSkin("sbar_big_lift_middle").getWidth()/2
					, absoluteY()+buttonHeight+liftOffset+NOEGraphics.getSkin("sbar_big_lift_top").getHeight(), NOEGraphics.getSkin("sbar_big_lift_middle").getWidth()
					, liftHeight - NOEGraphics.getSkin("sbar_big_lift_top").getHeight()*2, false);
			NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_big_lift_bottom"), x-NOEGraphics.getSkin("sbar_big_lift_bottom").getWidth()/2,
					absoluteY()+buttonHeight+liftHeight+liftOffset-NOEGraphics.getSkin("sbar_big_lift_bottom").getHeight(), true);
			NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_button_bottom"), x - NOEGraphics.getSkin("sbar_button_bottom").getWidth()/2
					,absoluteY()+absoluteHeight()- buttonHeight-Y_TOP_OFFSET, true);
		}

	}
}

/*
 * Base type for grid-placed display elements: each widget joins its anchor container and the
 * static _widgetChildren list when built, and leaves both in Dispose. Positions are kept in grid
 * cells and turned into pixels through COLUMN_SIZE and the row maps, with y() adding the
 * container's y to the widget's own. Setters raise _hasChanged or _redraw, and paint clears both.
 * set_icon fills iconBitmapMap with one bitmap or a chain of animation frames, and the static
 * treatIconsTimerTick steps currentIcon through those frames under the same MainActivity.thisLock.
 * Key, code and mouse events reach the on...Event hooks only for widgets that match the event.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.CallDialog;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.MainActivity;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

public class NOEWidget extends NOEObject
{	
	public final static float COLUMN_SIZE_CONST = 22f;
	public final static byte X_OFFSET_CONST = 8;
	public final static int Y_BOTTOM_OFFSET_CONST = 9; 
	public final static byte Y_TOP_OFFSET_CONST = 4;
	public final static byte GAP_WITH_LIFT_CURSOR_CONST = 10;
	/**
	 * Pixel top of each row, indexed by row number: TYPE1 has 6 rows ending at 165 and TYPE2 has
	 * 10. absoluteY and absoluteHeight read these mutable copies, while the final Const arrays
	 * keep the same starting values.
	 */
	public static int _rowMapType2[] = {0, 22, 52, 66, 80, 94, 108, 122, 136, 150, 165};
	public static int _rowMapType1[] = {0, 22, 52, 80, 108, 136, 165};
	public static final int _rowMapTypeConst2[] = {0, 22, 52, 66, 80, 94, 108, 122, 136, 150, 165};
	public static final int _rowMapTypeConst1[] = {0, 22, 52, 80, 108, 136, 165};
	/**
	 * Row and column counts and cell sizes used in the pixel math; the _CONST fields above hold
	 * the same starting values.
	 */
	public static byte TYPE1_ROWS = 6;
	public static byte TYPE2_ROWS = 10;
	public static byte COLS = 10;
	public static float COLUMN_SIZE = 22f;
	public static byte X_OFFSET = 8;
	public static int Y_BOTTOM_OFFSET = 9; 
	public static byte Y_TOP_OFFSET = 4;
	public static byte GAP_WITH_LIFT_CURSOR = 10;
	
	public final static byte REGULAR = 0;
	public final static byte BOLD = 1;
	public final static byte EXTRABOLD = 2;
	public final static byte DOWNLOADED1 = 3;
	public final static byte DOWNLOADED2 = 4;
	public final static byte DOWNLOADED3 = 5;
	public final static byte SMALLFONT = 6;
	public final static byte ALIGN_LEFT = 0;
	public final static byte ALIGN_CENTER = 1;
	public final static byte ALIGN_RIGHT = 2;
	public final static byte ALIGN_UP = 0;
	public final static byte ALIGN_DOWN = 2;
	public final static byte TYPE1 = 0;
	public final static byte TYPE2 = 1;
	/**
	 * Cleared by set_icon for two particular icon numbers.
	 */
	public static boolean _iconSupervision = false;

	protected int _anchorid;
	protected short _x;
	public short _y;
	protected short _w;
	protected short _h;
	/**
	 * 0 selects the TYPE1 row map and 1 the TYPE2 map; any other value makes absoluteY return 0,
	 * and absoluteHeight return 0 for a nonzero height.
	 */
	protected short _grid;
	protected short _border;
	private NOEContainer _container;
	protected boolean _visible;
	protected boolean _redraw;	
	protected boolean _hasChanged;	
	public int _icon;
	protected int _cycling_time;
	/**
	 * Index into iconBitmapMap of the frame shown now; treatIconsTimerTick advances it and it
	 * returns to 0 whenever the frames are cleared.
	 */
	public int currentIcon = 0;
	protected NOEFont _font;	
	protected byte _fontid;	
	protected byte _halign;	
	protected byte _valign;	
	protected Vector _keyList;	
	protected Vector _codeList;	
	protected boolean _forceTopPosition;	
	protected boolean painted;	
	public Vector<Bitmap> iconBitmapMap;
	/**
	 * Frame number reached while set_icon probes for animation frames; it ends equal to the base
	 * icon number.
	 */
	public int firsticon;
	public long visibilityDate;	
	
	
	/**
	 * Every constructed widget not yet disposed, in creation order.
	 */
	public static Vector _widgetChildren = new Vector();
	/**
	 * True once set_icon has started the icon timer; treatIconsTimerTick resets it when it stops
	 * the timer, so the next animated icon starts it again.
	 */
	public static boolean _iconTimerChanged = false;
	
	
	
	public boolean redraw() {
		return _redraw;
	}

	public void set_redraw(boolean value) {
		_redraw = value;
	}
	
	public boolean hasChanged() {
		return _hasChanged;
	}

	public void set_hasChanged(boolean value) {
		_hasChanged = value;
	}	
	
	public int get_icon() {
		return _icon;
	}

	public void set_icon(int value)
	{
		synchronized(MainActivity.thisLock)
		{
			// Each call starts from an empty frame list, because a null bitmap clears the list and
			// resets currentIcon.
			this.set_iconBitmap(null);

			// Values carry an offset of 32768; icon is the number left after removing it, e.g.
			// 33368 gives 600.
			int icon = value - 32768;
			boolean framesDone = false;
			
			if (icon == 508 || icon == 71)
				_iconSupervision = false;
			
			// Numbers below 500, and any icon on a hidden widget, load a single bitmap by the raw
			// value; the rest take the animated path and need the icon timer running.
			if (icon < 500 || !visible())
				this.set_iconBitmap(NOEGraphics.getIcon(value));
			else
			{
				if (!_iconTimerChanged)
				{
					NOEView.startTimerIcons();
					_iconTimerChanged = true;
				}
	
				firsticon = icon;
	
				// animated icon: collect the frames named "<n>_<n+1>", then the closing frame
				do
				{
					// Example for icon 600: if 600_601, 601_602 and 602_600 exist, the first two
					// are appended as firsticon advances, then 602_600 closes the loop, giving
					// three frames. With none of them, a plain 600 bitmap is used if present.
					if (NOEGraphics.isIconAvailable(new Integer(firsticon).toString() + "_" + new Integer(firsticon + 1).toString()))
					{
						this.set_iconBitmap(NOEGraphics.getIcon(new Integer(firsticon).toString() + "_" + new Integer(firsticon + 1).toString()));
						firsticon++;
					}
					else
					{
						if (NOEGraphics.isIconAvailable(new Integer(firsticon).toString() + "_" + new Integer(icon).toString()))
						{
							this.set_iconBitmap(NOEGraphics.getIcon(new Integer(firsticon).toString() + "_" + new Integer(icon).toString()));
							firsticon = icon;
							framesDone = true;
						}
						else if (NOEGraphics.isIconAvailable(new Integer(icon).toString()))
						{
							firsticon = icon;
							this.set_iconBitmap(NOEGraphics.getIcon(new Integer(firsticon).toString()));
							framesDone = true;
						}
						else
						{
							// No closing frame and no plain icon: the frames gathered so far are
							// dropped, leaving the map empty.
							firsticon = icon;
							this.set_iconBitmap(null);
							framesDone = true;
						}
					}
				} while (framesDone == false);
			}
			
			// _icon keeps the raw offset value, not the icon number.
			_icon = value;			
			this.set_hasChanged(true);
		}
	}
	
	public NOEWidget(int objectid, int anchorid)
	{
		super(objectid);    
		
		_anchorid = anchorid;
		
		// Only the screen object has no container. Every other widget casts its anchor entry in
		// NOEView.objects to NOEContainer and registers as its child before its own fields are
		// set.
		if (_objectid == NOEView.SCREEN_OBJECTID){
			_container = null;
		}
		else{		
			_container = (NOEContainer)NOEView.objects.get(anchorid);
			_container.addChild(this);	
		}		
		
		_hasChanged = true;
		_visible = true;		
		_grid = 1;
		_x = 0;
		_y = 0;
		_w = 0;
		_h = 0;
		_halign = NOEWidget.ALIGN_LEFT;
		_valign = NOEWidget.ALIGN_CENTER;
		_fontid = NOEWidget.REGULAR;
		_forceTopPosition = false;
		_redraw = false;		
		painted = false;
		_keyList = new Vector();
		_codeList = new Vector();
		this.iconBitmapMap = new Vector();
				
		// set_icon(0) leaves _icon at 0 and marks a change. The single bitmap it loads is cleared
		// just after, so a new widget starts with no frames.
		this.set_icon(0);
		firsticon = 0;
		this.set_iconBitmap(null);
		currentIcon = 0;
		visibilityDate = 0;
		
		_widgetChildren.add(this);
	}
	

	
	
	public Bitmap iconBitmap() 
	{
		// Returns the frame at currentIcon, or null when no frame is loaded.
		if (iconBitmapMap.size() > 0)
			return iconBitmapMap.get(currentIcon);
		else
		{
			System.out.println("iconBitmap null of currentIcon=" + currentIcon);
			return null;
		}
	}

	/**
	 * A non-null bitmap is appended as the next frame; null clears all frames and resets
	 * currentIcon to 0.
	 */
	public void set_iconBitmap(Bitmap value) 
	{
		if (value != null)
		{
			int size = iconBitmapMap.size();
			iconBitmapMap.add(size, value);
		}
		else
		{
			iconBitmapMap.clear();
			currentIcon = 0;
		}
	}
	
	public NOEContainer container() {
		return _container;
	}

	public void set_container(NOEContainer value) {
		this._container = value;
	}
	
	public int anchorid() {
		return _anchorid;
	}

	public void set_anchorid(int _anchorid) {
		this._anchorid = _anchorid;
	}

	public void Dispose(){
		
		// Removes the widget from the static list, its container's children and NOEView.objects.
		// It also marks the container changed.
		_widgetChildren.remove(this);
		
		if (this.container() != null)
		{
			_container.deleteChild(this);
			_container.set_hasChanged(true);
		}
		_visible = false;
		_container = null;
		_keyList.clear();
		NOEView.objects.remove(Integer.valueOf(_objectid));
	}

	public short x() {
		// The screen and the CS object always sit at column 0, whatever _x holds.
		if (_objectid==NOEView.SCREEN_OBJECTID || _objectid==NOEView.CS_OBJECTID)			
			return 0;
		else
			return _x;
	}

	public void set_x(short value) {
		if (_x != value)
		{		
			_x = value;
			this.set_hasChanged(true);
		}
	}

	public short y() {
		if (_objectid==NOEView.SCREEN_OBJECTID)			
			return 0;
		else{		
			// Recurses through the containers' y() up to the screen; a forced-top widget sits at
			// row 2 instead.
			if (_forceTopPosition)
				return 2;
			else
				return (short)(container().y() + _y);
		}
	}

	public void set_y(short value) {
		if (_y != value)
		{		
			_y = value;
			this.set_hasChanged(true);
		}
	}

	public short w() {
		return _w;
	}

	public void set_w(short value) {
		if (_w != value)
		{		
			_w = value;
			this.set_hasChanged(true);
		}
	}

	public short h() {
		return _h;
	}

	public void set_h(short value) {
		if (_h != value)
		{		
			_h = value;
			this.set_hasChanged(true);
		}
	}

	public short grid() {
		return _grid;
	}
		
	public void set_grid(short value) {
		
		// Inside a NOETelephonicBox or NOEFrameBox whose vsplit exceeds its height, the grid is
		// forced to 1 whatever value is passed, and no change is flagged.
		if ((container() instanceof NOETelephonicBox) || (container() instanceof NOEFrameBox))
		{
			if(container().vsplit() > container().h())
				_grid = 1; 
			else if (_grid != value)
			{
				_grid = value;
				this.set_hasChanged(true);	
			}
		}
		else if (_grid != value)
		{
			_grid = value;
			this.set_hasChanged(true);
		}
	}

	public int absoluteX(){
		// Column offset times COLUMN_SIZE, added to the container's absoluteX; e.g. _x 3 in a
		// container at pixel 44 gives 44 + 66 = 110.
		return (int)((_objectid==NOEView.SCREEN_OBJECTID)?_x*COLUMN_SIZE:_container.absoluteX()+_x*COLUMN_SIZE);
	}
	
	public int absoluteWidth(){
		int rt = 0;
			
		// _w 0 stretches to the right edge of the COLS-column width: at absoluteX 66 that is 220 -
		// 66 = 154 pixels.
		if(_w==0)
			rt = (int)(COLS*COLUMN_SIZE-absoluteX());
		else
			rt = (int)(_w*COLUMN_SIZE);
		
		return rt;
	}
	
	public int absoluteY(){

		if(_objectid==NOEView.SCREEN_OBJECTID)		
			return 0;
		else{			
			// The row from y() indexes the chosen map, so it must lie within it: 0 to 6 for grid
			// 0, 0 to 10 for grid 1. E.g. row 3 is pixel 80 on grid 0 and 66 on grid 1.
			if (_grid==0)
				return _rowMapType1[(byte)y()];				
			else if (_grid==1)
				return _rowMapType2[(byte)y()];
		}			
		return 0;
	}
	
	public int absoluteHeight(){

		// _h 0 fills down to the container's bottom edge.
		if(_h==0)
			return ((container().absoluteY()+container().absoluteHeight()) - absoluteY()); 
		else{			
			int rt = 0;

			// Height is the map difference between end and start rows. E.g. grid 0, row 2, _h 2
			// gives 108 - 52 = 56. A span past the last row is cut at pixel 165.
			if (_grid==0){
				if(y()+_h>TYPE1_ROWS)
					rt = _rowMapType1[6] - absoluteY();
				else
					rt = _rowMapType1[y()+_h] - _rowMapType1[y()];	
			}else if (_grid==1){
				if(y()+_h>TYPE2_ROWS)
					rt = _rowMapType1[6] - absoluteY();
				else
					rt = _rowMapType2[y()+_h] - _rowMapType2[y()];	
			}
			
			return rt;
		}						
	}
	
	public boolean visible() {
		return _visible;
	}

	public void set_visible(boolean value)
	{
		// Only a real change acts. Showing requests a redraw and tells the container (the screen
		// has none). Hiding resets visibilityDate to 0.
		if (this._visible != value)
		{	
			this._visible = value;
			
			if (value)
			{
				this.set_redraw(true);
			
				if (this._objectid != NOEView.SCREEN_OBJECTID)							
					this._container.notifyVisibilityEvt(this);
			}
			else
				visibilityDate = 0;
		}
	}

	public byte fontid() {
		return _fontid;
	}

	public void set_fontid(byte value) {
		// Unknown ids are ignored, leaving both font and id as they were.
		switch (value){
		case REGULAR: _font = NOEView.fontRegular; _fontid = value; break;
		case BOLD: _font = NOEView.fontBold; _fontid = value; break;
		case EXTRABOLD: _font = NOEView.fontExtraBold; _fontid = value; break;
		case DOWNLOADED1: _font = NOEView.fontDownloaded1; _fontid = value; break;
		case DOWNLOADED2: _font = NOEView.fontDownloaded2; _fontid = value; break;
		case DOWNLOADED3: _font = NOEView.fontDownloaded3; _fontid = value; break;
		case SMALLFONT: _font = NOEView.fontSmall;  _fontid = value; break;
		}
	}

	public int cycling_time() {
		return _cycling_time;
	}

	public void set_cycling_time(int value) {
		// Values outside 0 to 3600 are ignored.
		if (value >= 0 && value <= 3600)
			_cycling_time = value;
	}

	public byte halign() {
		return _halign;
	}

	public void set_halign(byte value) {
		if (value==ALIGN_LEFT||value==ALIGN_CENTER||value==ALIGN_RIGHT)
			_halign = value;
	}

	public short border() {
		 return _border;
	}

	public void set_border(short value) {
		// Unlike the other setters, this flags a change even when the value is the same.
		_border = value;
		this._hasChanged = true;
	}

	public byte valign() {
		return _valign;
	}

	public void set_valign(byte value) {
		// ALIGN_UP shares its value with ALIGN_LEFT, so valign accepts 0, 1 and 2.
		if (value==ALIGN_UP||value==ALIGN_CENTER||value==ALIGN_DOWN)
			_valign = value;
	}

	public void drawBackground(Canvas g, Rect rect){
		container().drawBackground(g, rect);
	}
	
	public void paint(Canvas g)
	{
		// The base paint only records that the widget is drawn and clears both flags.
		_hasChanged = false;
		_redraw = false;
		painted = true;
	}
	
	public void hide(Canvas g){
		painted = false;
		set_redraw(true);
	}
	
	/**
	 * Duplicates are kept; the delete methods remove one occurrence at a time.
	 */
	public void addKey2List(byte key){
		_keyList.add(key);
	}

	public void addCode2List(char key){
		_codeList.add(key);
	}
	
	
	public void deleteKey2List(byte key){
		if (isKeyOnList(key))
			_keyList.remove(Byte.valueOf(key));
	}
	
	public void deleteCode2List(char key){
		if (isCodeOnList(key)){
			
			// The char is looked up by index first because remove(char) would widen to remove(int
			// index).
			int index = _codeList.indexOf(key);

			_codeList.remove(index);
		}
	}
	
	public boolean isKeyOnList(byte key){
		
		return _keyList.contains(key);
	}

	public boolean isCodeOnList(char key){
		
		return _codeList.contains(key);
	}
	
	public void clearKeyList(){
		_keyList.clear();
	}	
	
	public void clearCodeList(){
		_codeList.clear();
	}	
	
	public boolean propagateKeyEvt(KeyEvent key){
		
		if(_visible==true){ 			
			// Only the low byte of the key code is compared, so a code of 128 matches a registered
			// -128.
			if(isKeyOnList((byte)key.getKeyCode())==true){		
				onKeyEvent(key); 				
				return true;
			}
		}
						
		return false;
	}	

	public boolean propagateCodeEvt(char key){
		
		if(_visible==true){ 			
			if(isCodeOnList(key)==true){		
				onCodeEvent(key); 				
				return true;
			}
		}
						
		return false;
	}	
	
	public boolean propagateMouseEvt(int x, int y, boolean clicked){
					
		getassociatedKey();
		
		// The hit box includes its right and bottom edges and counts only for widgets with
		// registered codes or text boxes. A hit returns true even when no handler runs, as for an
		// unclicked event on a non-text box.
		if( x>= absoluteX() && x<= absoluteX()+absoluteWidth() && 
		    y>= absoluteY() && y<= absoluteY()+absoluteHeight() && (_codeList.size() > 0 || this instanceof NOETextBox))
		{				
            if (clicked)
                onMouseEvent(x, y);
            else
            {
                if (this instanceof NOETextBox && clicked == false)
                    onMouseEvent(x, y);
            }
														
			return true;
		}	
		
		return false;
	}		
	
	/**
	 * Empty hooks; each runs only after the matching propagate method accepts the event.
	 */
	public void onKeyEvent(KeyEvent key){
		
	}
	
	public void onCodeEvent(char key){
		
	}
	
	public void onMouseEvent(int x, int y){
		
	}

	public static void initializeAllWigetsIcons()
	{
		NOEWidget widget;
		int size = _widgetChildren.size();

		// Re-runs set_icon with each widget's stored value, rebuilding its frames for its current
		// visibility and the icons now available.
		for (int i = 0; i < size; i++)
		{
			widget = (NOEWidget) _widgetChildren.get(i);
			widget.set_icon(widget._icon);
		}
	}
	
	
	public static boolean treatIconsTimerTick()
	{
		// Becomes true if any advanced widget holds one of the two icon values tested below.
		boolean okLedOn = false;
		
		try{
			synchronized(MainActivity.thisLock)
			{
				NOEWidget widget;
				int size = _widgetChildren.size();
				
				boolean noAnimatedIcon = true;
				
				for (int i = 0; i < size; i++)
				{
					// Walks the list from newest to oldest widget.
					widget = (NOEWidget) _widgetChildren.get(size - i - 1);
					// A widget with no frame loaded has nothing to animate.
					if ((widget.get_icon() - 32768 >= 500) && widget.iconBitmapMap.size() > 0 && (widget.visible() && widget.container().visible()))
					{
						// Steps to the next frame and wraps, e.g. with 3 frames: 0, 1, 2, 0.
						widget.currentIcon = (widget.currentIcon + 1) % widget.iconBitmapMap.size();
						widget.set_hasChanged(true);
						widget.container().set_hasChanged(true);
						if ((widget.get_icon() == 33276) || (widget.get_icon() == 33280))
							okLedOn = true;
						// The call dialog is refreshed once per advanced widget.
						CallDialog.updateCallDialog();
						noAnimatedIcon = false;
					}
				}
				
				// no animated icon left on screen: stop the icon timer
				if (noAnimatedIcon == true)
				{
					_iconTimerChanged = false;
					NOEView.stopTimerIcons();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The view refresh is requested outside the lock, even when the tick failed or animated
		// nothing.
		IPDSPManager.getInstance().getRefreshHandler().refreshNOEView();
		
		return okLedOn;
	}
	
	
	/**
	 * Empty hook called at the start of propagateMouseEvt, before the hit test.
	 */
	public void getassociatedKey(){
				
	}
	
}

/*
 * Draws a framed, scrollable list of labelled items with a selection and a scroll lift, and
 * reports choices through IPDSPNative. Each item holds a label, a value and an ownership code.
 * insertItem and deleteItem flag that the visible rows must be recomputed, and the next paint
 * calls getDisplayedItemsPos to rebuild _ItemPos and _nbLineToDisplay before drawing. Key codes
 * move _active up or down, scrolling _firstItemToDraw to keep it in view, validate the selection,
 * or dismiss the list. Touches are turned into a row and replayed as those same key codes.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

/**
 * _active and _firstItemToDraw are indexes into items; paint draws rows starting from
 * _firstItemToDraw and highlights _active.
 */
public class NOEActionListBox extends NOEWidget {

    /**
     * One row of the list; it keeps a back reference to its list so that changing the label or
     * value marks the list for repaint.
     */
    protected class ActionListBoxItem {
    	
    	private NOEActionListBox _owner;
        public String _label;
        public String _value;
        public byte _ownership;
        public NOEFont _labelfont;

        /**
         * An ownership of 0 means the item has none of its own, and the value then comes from the
         * NOEContext at index 0 of NOEView.objects.
         */
        public byte ownership() {return (_ownership!=0) ? _ownership : ((NOEContext)NOEView.objects.get(0)).ownership();}
		public void set_ownership(short value) {
			// Any value other than 0, 1 or 2 is ignored and the old ownership kept.
			if( (value==1 || value==2 || value==0) )_ownership = (byte) value;
		}       
        public String label() {return _label;}
		/**
		 * The label font is picked from the text as given, before replaceFontCharacters rewrites
		 * it, and only the rewritten text is stored.
		 */
		public void set_label(String pLabel) {_label = pLabel; _owner.set_hasChanged(true); _labelfont = NOEView.getLabelFont(_label) ;_label = NOEView.replaceFontCharacters(_label);}
		public String value() {return _value;}
		public void set_value(String pValue) {_value = pValue; _owner.set_hasChanged(true);}
        
        /**
         * @param pFont		if labelfont of item isn't null, then use labelfont of item
         */
        public void paint(Canvas g, int xPos, int yPos, NOEFont pFont, boolean hasLIFT, boolean selected) {
        	// A font attached to the label takes priority over the list font passed in.
        	NOEFont myFont = (_labelfont != null) ? _labelfont : pFont;
        	// The label is shortened for this paint alone; the stored one keeps its full text.
        	String label = this._label;
			Rect rBnds = new Rect();
			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(myFont.getSize());
			paint.setTypeface(Typeface.create(myFont.getFamily(), myFont.getStyle()));
			paint.getTextBounds(label, 0, label.length(), rBnds);
			// Text must stay under the list width less 10 pixels; for a width of 200 the label is
			// cut until it measures under 190.
			int textPosLimit = _owner.absoluteWidth() - 10;
			// shorten the label until it fits, then end it with "..."
			if( rBnds.width() > 0 && rBnds.width() >= textPosLimit) {
				while(rBnds.width() > 0 && rBnds.width() >= textPosLimit) {
					// Each pass drops the last character until the measured width falls below the
					// limit or the label becomes empty.
					label = label.substring(0, label.length()-1);
					paint.getTextBounds(label, 0, label.length(), rBnds);
				}
				// After the loop the label fits. Its last three characters are then swapped for
				// "...", so a label that fitted at 10 characters is drawn as 7 characters plus the
				// dots. A label cut below three characters gets no dots.
				if(label.length()>=3) {
					label = label.substring(0, label.length()-3);
					label += "...";
					paint.getTextBounds(label, 0, label.length(), rBnds);
				}
			}  
			// With a lift the text is left aligned and an x of 0 is moved in by X_OFFSET. Without
			// one the text is right aligned so it ends at x, and the full screen width is first
			// pulled in by X_OFFSET.
			if(hasLIFT==true) {
				xPos = (xPos==0) ? X_OFFSET : xPos;
			}
			else {
				xPos = (xPos==NOEView.VIEW_WIDE) ? (NOEView.VIEW_WIDE - X_OFFSET) : xPos;
				xPos -= rBnds.width();
			}
			// The highlight covers the measured text bounds, centred vertically on yPos, and the
			// baseline sits half the text height below yPos.
			RectF selectionRect= new RectF(xPos+X_OFFSET, yPos-rBnds.height()/2, xPos+X_OFFSET+rBnds.width(), yPos+rBnds.height()/2);
			if(selected==true) {
				paint.setColor(NOEView.lightblueBrush);
				g.drawRect(selectionRect, paint);
			}
			paint.setColor((selected==true) ? NOEView.whiteBrush : NOEView.blackBrush);
			g.drawText(label, xPos+X_OFFSET, yPos+rBnds.height()/2, paint);
        
        }

        /**
         * _owner is set first because set_label and set_value call back into it. The ownership is
         * stored directly, skipping the 0 to 2 check in set_ownership.
         */
        public ActionListBoxItem(NOEActionListBox owner, String label, String value, byte ownership) {
            _owner = owner;
            set_label(label);
            set_value(value);
            _ownership = ownership;
        }
    }

    /**
     * Set when items are added or removed; paint then rebuilds the row positions before drawing.
     */
    protected boolean _nbLinesMayHaveChanged;
    protected byte _start;
    protected byte _realcount;
    protected boolean _circular;
    private boolean _showEvent;
    public final byte DO_NOTHING = 0;
    public final byte CLOSE = 1;
    public final byte DELETE = 2;
    public final short MAX_ITEMS = 255;
    /**
     * Y positions of the visible rows, one Integer per row, rebuilt by getDisplayedItemsPos.
     */
    protected Vector _ItemPos = new Vector();
    protected int _firstItemToDraw = 0;
    /**
     * Number of visible rows, equal to the size of _ItemPos after getDisplayedItemsPos.
     */
    protected int _nbLineToDisplay = 0;
    protected boolean _redrawBckgr = false;
    /**
     * Limited to 0, 1 or 2 by set_mode; drawCursor divides the item count by _mode plus 1 to
     * decide whether a lift is needed.
     */
    protected byte _mode;
    protected byte _active;
    protected Vector<ActionListBoxItem> items;

    public byte mode() {return _mode;}
	public void set_mode(short value) {if(value==0 || value==1 || value==2) _mode = (byte) value;}
    public byte active() {return _active;}
	/**
	 * An index outside the list is ignored, but the list is marked changed either way.
	 */
	public void set_active(byte value) {if(value>=0 && value < items.size()) _active = value; set_hasChanged(true);}
    public int count() {return items.size();}
	/**
	 * The count always follows items.size(), so this setter ignores its argument.
	 */
	public void set_count(int value) {return;}
	public byte realcount() {return _realcount;}
	/**
	 * A byte never exceeds 255, so only negative values are refused.
	 */
	public void set_realcount(byte value) {if(value>=0 && value<=255) _realcount = value;}
	public byte start() {return _start;}
	public void set_start(byte value) {if(value>=0 && value<=255) _start = value;}
	public boolean circular() {return _circular;}
	public void set_circular(boolean value) {_circular = value;}
	public boolean showEvent() {return _showEvent;}
	public void set_showEvent(boolean value) {_showEvent = value;}

	/**
	 * The new item goes before the one now at index, and an index equal to the size appends;
	 * _active is not shifted.
	 */
	public void insertItem(byte index, String label, String value, byte ownership) {
        // Index 255 and above, or past the current size, is rejected.
        if( (index>=0 && index<255 && index<=items.size()) ) {
            items.add(index, new ActionListBoxItem(this, label, value, ownership));
            set_hasChanged(true);
            _nbLinesMayHaveChanged = true;
        }
    }
    /**
     * Marks the container, not this list, as changed.
     */
    public void deleteItem(int index) {
        if( (index >= 0 && index < items.size()) ) {
            items.remove(index);
            // The selection moves back onto the new last item when it was past the end.
            if(_active >= items.size() && _active > 0) _active = (byte) (items.size() - 1);
            _nbLinesMayHaveChanged = true; 
            container().set_hasChanged(true);
        }
    }
    /**
     * Only empties items; _active, _firstItemToDraw and the change flags keep their values.
     */
    public void clear() {
        items.clear();
    }

    /**
     * _grid 1 selects the row layout from _rowMapType2. The zeroed geometry is set later: y and h
     * in getDisplayedItemsPos, x and w in paint.
     */
    public NOEActionListBox(int objectid, int anchorid) {
        super(objectid, anchorid);
        _grid = 1;
        _x = 0;
        _w = 0;
        _h = 0;
        _y = 0;
        _mode = 0;
        set_fontid(REGULAR);
        _active = 0;
        items = new Vector< ActionListBoxItem >();
        _forceTopPosition = false;
        // Registers the four key codes that onCodeEvent handles.
        addCode2List('\uE113');
        addCode2List('\uE114');
        addCode2List('\uE110');
        addCode2List('\uE115');
    }

    @Override
    public void onCodeEvent (char key) {
        switch(key)
        {
            // Moves the selection down one row unless it is already on the last item, and scrolls
            // by one when the selection leaves the visible rows. With _firstItemToDraw 0 and 4
            // visible rows, _active going from 3 to 4 makes _firstItemToDraw 1.
            case '\uE113':
                if(_active < items.size() - 1) {
                    set_active((byte) (_active+1));
                    if(_active >= _firstItemToDraw + _nbLineToDisplay) {
                        _firstItemToDraw += 1;
                    }
            		set_hasChanged(true);
                    _redrawBckgr = true;
                }
                break;
            // Moves the selection up one row. When the selection is on the top visible row the
            // list scrolls first, so _firstItemToDraw 1 and _active 1 both become 0.
            case '\uE114':
                if(_active >0) {
                    if(_active <= _firstItemToDraw) {
                        _firstItemToDraw -= 1;
                    }
                    _active --;
            		set_hasChanged(true);
                    _redrawBckgr = true;
                }
                break;
            // Validates the selection by sending the list id, the active index and that item's
            // value, routed by the item's ownership. The list must hold at least one item, because
            // items.get(active()) is read.
            case '\uE110':
                set_hasChanged(true);
        		byte ownership;
        		ownership = NOEView.context.getRoutingCode(items.get(active()).ownership());
        		IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_ACTIONLISTBOX, (short) get_objectid(), active(), items.get(active()).value(), 0, ownership);
                break;
            // Dismissal sends two notifications in order: the dismissed event for this list, then
            // a short press of the key itself. Both are routed to the PS or CS code according to
            // the context's ownership.
            case '\uE115':
            	byte replyAddressing;
            	replyAddressing = (byte) ((NOEView.context.ownership() == NOEContext.PS) ? NOEContext.NOE_DEVICE_ROUTING_CODE_PS : NOEContext.NOE_DEVICE_ROUTING_CODE_CS);
        		IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_ACTLISTBOX_DISMISSED, (short) get_objectid(), (byte)0, null, 0, replyAddressing);
        		IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_KEY_SHORTPRESS, (short) 0, (byte)0, ((Character)key).toString(), 0, replyAddressing);            	
                break;
            default:
                break;
        }
    }
    @Override
    public void onMouseEvent (int x, int y) {
    	byte oldActive = _active;
    	int rowHeight = 0;
    	int rowTop = 0;
    	// With _grid 0 the loop leaves rowTop at the last row start in _rowMapType1 that lies
    	// inside the widget. Rows are 16.5 pixels high, scaled by scaleY.
    	if(_grid==0) {
    		rowHeight = (int) ((NOEView.scaleY*33/2));
    		for(int idx=0;;++idx)
            {
    			if(NOEWidget._rowMapType1[idx+2] - absoluteY() >= absoluteHeight() )  break;
    			if(NOEWidget._rowMapType1[idx+2] - absoluteY() >= (0)) rowTop = NOEWidget._rowMapType1[idx+2];
            }
    	}
    	else {
    		// With _grid 1, rowTop is the same first-row y that getDisplayedItemsPos uses.
    		rowHeight = (int) ((NOEView.scaleY*13));
    		rowTop = (absoluteY() + ((NOEWidget._rowMapType2[2]==absoluteY()) ? (int)(NOEView.scaleY*10) : (int)(NOEView.scaleY*6))); 
    	}
    	int size =  items.size();
    	// The row index counts from the first visible item, _firstItemToDraw. For example, with
    	// scaleY at 1 each row is 13 pixels high, so a touch 30 pixels below rowTop on an unscrolled
    	// list gives row 2.
    	int row = _firstItemToDraw + (y - rowTop) / rowHeight;
    	// A touch below the last item does nothing. A touch above rowTop gives a negative row, and
    	// this check does not catch it.
    	if( row > (size-1) )  return;

    	// move the selection step by step to the touched row, then validate it
    	int steps = oldActive - row;
    	// steps is negative when the touched row is below the selection: 1 minus 3 gives -2, so
    	// two down keys are sent. Each step goes through onCodeEvent, so the list scrolls just as
    	// it would from keys.
    	char codekey = (steps< 0)?'\uE113':'\uE114';
    	for(int j=0;j<Math.abs(steps);++j)
    		onCodeEvent(codekey);
    	// _active is then set to the row directly before validating, so the notification carries
    	// the touched row.
    	_active = (byte) row;
    	onCodeEvent('\uE110');
    }

	/**
	 * Rebuilds _ItemPos and _nbLineToDisplay and clears _nbLinesMayHaveChanged; paint calls it
	 * whenever that flag is set.
	 */
	protected void getDisplayedItemsPos() {
        _ItemPos.clear();
    	// _h and _y are set from the item count and screen type before the layout below reads
    	// absoluteY() and absoluteHeight().
    	_h = (short) (byte) count();
    	_y = (short) ((NOEView.screen.type()==0) ? 2 : 3); // y of start for drawing
    	
    	// With _grid 0, each row map entry inside the widget yields one row, placed rowHeight
    	// below that entry; with scaleY 2 that is 33 pixels below.
    	if(_grid==0) {
    		int rowHeight = (int) ((NOEView.scaleY*33/2));
    		for(int idx=0;;++idx) {
    			if(NOEWidget._rowMapType1[idx+2] - absoluteY() >= absoluteHeight() )  break;
    			if(NOEWidget._rowMapType1[idx+2] - absoluteY() >= (0)) {
    		    	_ItemPos.add(NOEWidget._rowMapType1[idx+2] + rowHeight);	
    			}
    		}
    	}
    	else {
        	int rowHeight = (int) ((NOEView.scaleY*13));
            final int firstRowY = (absoluteY() + ((NOEWidget._rowMapType2[2]==absoluteY()) ? (int)(NOEView.scaleY*10) : (int)(NOEView.scaleY*6))) ; 
            // The bottom is pulled up by 9 scaled pixels when the widget ends on the _rowMapType2
            // entry at COLS.
            final int endY = (NOEWidget._rowMapType2[NOEWidget.COLS]==absoluteY()+absoluteHeight() ? absoluteY()+absoluteHeight()-(int)(NOEView.scaleY*9) : absoluteY()+absoluteHeight() ) ; 
            // Rows are spaced rowHeight apart from firstRowY. For example, with firstRowY at 100,
            // rowHeight at 13 and endY at 140, the positions are 100, 113, 126 and 139.
            while(_ItemPos.size()*rowHeight + firstRowY < endY) {
            	_ItemPos.add( _ItemPos.size()*rowHeight + firstRowY );
            }
        }
        _nbLineToDisplay = _ItemPos.size();
        _nbLinesMayHaveChanged = false;
	}
    /**
     * Draws the scroll bar at the right edge and sizes the lift from the share of items visible.
     * For a height of 100 with 10 items, itemHeight is 10, so _firstItemToDraw 2 and 4 visible
     * rows give a lift that starts 20 pixels down and is 40 pixels long.
     */
    protected void drawCursor(Canvas g) {
        int x = absoluteX() + absoluteWidth() - (GAP_WITH_LIFT_CURSOR);
        
        double itemHeight = (1 * absoluteHeight()) / (double)items.size();
        int offsetLIFTY = (int) Math.round(_firstItemToDraw * itemHeight);
        int LIFTHeight = (int) Math.round(_nbLineToDisplay * itemHeight);
        
        // A lift is drawn only when the item count divided by _mode plus 1 exceeds the visible
        // rows: 10 items in mode 1 give 5, which needs a lift for 4 rows. Otherwise only the empty
        // track is drawn.
        if(((double)items.size()/(_mode+1)) > _nbLineToDisplay) {
        
            NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_lift_top"),
            		x - NOEGraphics.getSkin("sbar_small_lift_top").getWidth()/2, absoluteY() + offsetLIFTY, true);	

            // The middle piece is stretched to the lift height less twice the top piece height.
            NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_lift_middle"),
            		x - NOEGraphics.getSkin("sbar_small_lift_middle").getWidth()/2, absoluteY() + offsetLIFTY + NOEGraphics.getSkin("sbar_small_lift_top").getHeight(), 
            		NOEGraphics.getSkin("sbar_small_lift_middle").getWidth(), LIFTHeight - (NOEGraphics.getSkin("sbar_small_lift_top").getHeight())*2, false);

            // make the bottom-left corner colour of the lift bottom transparent
            int color = NOEGraphics.getSkin("sbar_small_lift_bottom").getPixel(0, NOEGraphics.getSkin("sbar_small_lift_bottom").getHeight()-1);
		    // The pixels are changed in the bitmap returned by getSkin, on every paint that draws
		    // a lift.
		    Bitmap imgbtm = NOEGraphics.getSkin("sbar_small_lift_bottom");
		    int w = imgbtm.getWidth();
		    int h = imgbtm.getHeight(); 
		    for (int pixelX = 0; pixelX < w; pixelX++)
		    	for (int pixelY = 0; pixelY < h; pixelY++)
		    		if(imgbtm.getPixel(pixelX, pixelY)==color)
		    			imgbtm.setPixel(pixelX, pixelY, Color.TRANSPARENT);
		    		
            // The bottom piece is placed one top-piece height above the end of the lift.
            int bottomY = absoluteY() + LIFTHeight + offsetLIFTY - NOEGraphics.getSkin("sbar_small_lift_top").getHeight();
            g.drawBitmap(imgbtm,
            		new Rect(0, 0, w, h),
            		new Rect(x - w/2, bottomY, x - w/2 + w, bottomY + h), null);
            if(LIFTHeight + offsetLIFTY < absoluteHeight() - Y_TOP_OFFSET) {
                // if the top of the bottom part of the lift != 
                // the bottom of the scroll bar, draw the bottom part
                NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_top"),
                		x - NOEGraphics.getSkin("sbar_small_bg_top").getWidth()/2, absoluteY() + LIFTHeight + offsetLIFTY, true);
                NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_middle"),
                		x - NOEGraphics.getSkin("sbar_small_bg_middle").getWidth()/2,
                		absoluteY() + LIFTHeight + offsetLIFTY + NOEGraphics.getSkin("sbar_small_bg_top").getHeight(), 
                		NOEGraphics.getSkin("sbar_small_bg_middle").getWidth(), absoluteHeight() - offsetLIFTY - LIFTHeight - Y_TOP_OFFSET - (NOEGraphics.getSkin("sbar_small_bg_top").getHeight())*2, true);

                NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_bottom"),
                		x - NOEGraphics.getSkin("sbar_small_bg_bottom").getWidth()/2,
                		absoluteY() + absoluteHeight() - Y_TOP_OFFSET - NOEGraphics.getSkin("sbar_small_bg_bottom").getHeight(), true);
            }
            if(offsetLIFTY>0) {
                // if the top of the lift is > 0 draw the background from top to lift
                NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_top"),
                		x - NOEGraphics.getSkin("sbar_small_bg_top").getWidth()/2, absoluteY(), true);
                NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_middle"),
                		x - NOEGraphics.getSkin("sbar_small_bg_middle").getWidth()/2,
                		absoluteY()+NOEGraphics.getSkin("sbar_small_bg_top").getHeight(), 
                		NOEGraphics.getSkin("sbar_small_bg_middle").getWidth(), offsetLIFTY - (NOEGraphics.getSkin("sbar_small_bg_top").getHeight())*2, true);

                NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_bottom"),
                		x - NOEGraphics.getSkin("sbar_small_bg_bottom").getWidth()/2,
                		absoluteY() + offsetLIFTY - NOEGraphics.getSkin("sbar_small_bg_bottom").getHeight(), true);
            }
        }
        else {
        	// Without a lift, the track covers the full height less Y_TOP_OFFSET.
        	NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_top"), 
        			x - NOEGraphics.getSkin("sbar_small_bg_top").getWidth()/2, 
        			absoluteY()+(0),
        			false);
            NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_middle"),
            		x - NOEGraphics.getSkin("sbar_small_bg_middle").getWidth()/2,
            		absoluteY()+NOEGraphics.getSkin("sbar_small_bg_top").getHeight(), 
            		NOEGraphics.getSkin("sbar_small_bg_middle").getWidth(), absoluteHeight() - (NOEGraphics.getSkin("sbar_small_bg_top").getHeight())*2 - Y_TOP_OFFSET, true);

            NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_small_bg_bottom"),
            		x - NOEGraphics.getSkin("sbar_small_bg_bottom").getWidth()/2,
            		absoluteY()+absoluteHeight() - (Y_TOP_OFFSET) - NOEGraphics.getSkin("sbar_small_bg_bottom").getHeight(),
            		false);
        }
    	
	}
    @Override
    public void paint(Canvas g)
    {
        // Nothing is drawn unless the list is visible and marked as changed or for redraw;
        // super.paint runs in every case.
        if(_visible && (_hasChanged || _redraw )) {
        	if(_nbLinesMayHaveChanged==true)  getDisplayedItemsPos();
            // draw the menu
        	set_x((short) 1);
        	// The list always starts at x 1 and is 6 wide, or 8 on screens whose type is not 0.
        	set_w((short)((NOEView.screen.type()==0 ? (byte)6 : (byte)8)));
            Rect rMain = new Rect(absoluteX(), absoluteY(), absoluteX()+absoluteWidth(), absoluteY()+absoluteHeight());
            // rectCopy starts as the same object as rMain, not a copy.
            Rect rectCopy = rMain;
            Rect rInner = new Rect(rectCopy.left + (int)(NOEView.scaleX*2), rectCopy.top + (int)(NOEView.scaleY*2), rectCopy.right - (int)(NOEView.scaleX*2), rectCopy.bottom - (int)(NOEView.scaleY*2));

				for(int i=0;i<_widgetChildren.size();++i)
				{
					NOEWidget child = (NOEWidget) _widgetChildren.get(i);
					if(child instanceof NOEInputBox) {
						Rect inputRect = new Rect((int)((NOEInputBox)child).inputBox.getX(),
								(int)((NOEInputBox)child).inputBox.getY(),
								(int)((NOEInputBox)child).inputBox.getX()+((NOEInputBox)child).inputBox.getWidth(),
								(int)((NOEInputBox)child).inputBox.getY()+((NOEInputBox)child).inputBox.getHeight());
						// A fresh copy is taken because Rect.intersect overwrites the rectangle it
						// is called on. An input box that overlaps the list frame is made visible.
						rectCopy = new Rect(rMain);
						if(rectCopy.intersect(inputRect)==true) { ((NOEInputBox)child).inputBox.setVisibility(View.VISIBLE);}
					}
				}
            
 				Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setColor(NOEView.blueBrush);
                // Three nested fills form the frame: blue over rMain, light blue inset by 2 scaled
                // pixels, then white inset by one more.
                g.drawRect(rMain, p);
                p.setColor(NOEView.lightblueBrush);
                g.drawRect(rInner, p);
                
                rectCopy = rInner;
                Rect rectInnerInner = new Rect(rectCopy.left + (int)(NOEView.scaleX*1), 
                		rectCopy.top + (int)(NOEView.scaleY*1), 
                		rectCopy.right - (int)(NOEView.scaleX*1), 
                		rectCopy.bottom - (int)(NOEView.scaleY*1));
                p.setColor(NOEView.whiteBrush);
                g.drawRect(rectInnerInner, p);
	    	// Rows are filled from _firstItemToDraw onward and stop at the end of the list when
	    	// fewer items than rows remain. Each row is left aligned and highlighted when it is
	    	// _active.
	    	for(int j=0;j < _ItemPos.size() ; ++j) {
	    		if((_firstItemToDraw + j)<items.size()) {
	    			items.get(_firstItemToDraw + j).paint(g, absoluteX(), (int)_ItemPos.get(j), _font, true, ((_firstItemToDraw + j)==_active));
	    		}
            }
            drawCursor(g);		// Draw the lift
        }
        super.paint(g);
    }
    
}

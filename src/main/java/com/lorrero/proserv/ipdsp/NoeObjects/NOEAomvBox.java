/*
 * Shows the entries of NOEView.aomv as a paged, two-column list with a scrollbar, and reports the
 * chosen entry to the native layer. Code events arrive through propagateCodeEvt, which rebuilds
 * the accepted code list with getassociatedKey before onCodeEvent acts on it. Touches rebuild the
 * list too, then either select an entry or inject the page codes E113/E114 through
 * MainActivity.OnKeyPressed. paint recomputes row baselines with getDisplayedItemsPos, draws each
 * row's left and right entry with paintItem, then draws the scrollbar with drawCursor. The
 * instance registers itself in NOEView.aomv._aomvbox when built and unregisters in Dispose, and a
 * static Timer shared by all instances drives icon animation.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.MainActivity;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Timer;
import java.util.Vector;

public class NOEAomvBox extends NOEWidget {
    /**
     * When true, the constructor starts the icon timer. It is set through setIconTimerChanged.
     */
    public static boolean iconTimerChanged = false;
    // timer used to animate the aomv icons
    public static Timer timerIcon = new Timer();
    // icon timer period in ms
    public static long period = 500;
    /**
     * Guards startTimerIcons so the shared task is scheduled only once on the current Timer.
     * stopTimerIcons clears it.
     */
    public static boolean enabled = false;
    /**
     * Columns minus one: with TWO_COLUMNS (1), mode + 1 is the number of entries per row, used by
     * every row step below.
     */
    protected byte _mode;

	/**
	 * Index into NOEView.aomv.items of the highlighted or last selected entry.
	 */
	protected byte _active;
    protected byte _page_active;
    /**
     * Index of the first entry drawn by paint. Entries start() to start()+count()-1 form the
     * current page.
     */
    protected byte _start;
	private boolean _showActive;
    protected Vector<Character> associatedKey = new Vector<Character>();
    protected Vector<Character> associatedCode = new Vector<Character>();
	/**
	 * One y baseline per displayed row, filled by getDisplayedItemsPos. Its size sets
	 * _nbLineToDisplay.
	 */
	protected Vector<Integer> _ItemPos = new Vector<Integer>();
    /**
     * Entry offset of the top of the scrollbar thumb. Key paging moves it, and only drawCursor
     * reads it. Entry placement in paint depends on start() alone.
     */
    protected int _firstItemToDraw = 0;
    protected boolean _nbLinesMayHaveChanged;
	protected int _nbLineToDisplay = 0;
	protected boolean _redrawBckgr = false;
    public static final byte TWO_COLUMNS = 1;

    public byte active() { return _active; }
    public void set_active(byte value) {
		// Rejects out-of-range indexes, so the entry index stays valid for
		// NOEView.aomv.items.get(). The widget is still flagged for repaint.
		if ((value >= 0) && (value < NOEView.aomv.count())) {
            _active = value;
        }
        _hasChanged = true;
    }

    public int count() {
        // Page capacity: 4 entries when the screen type is 0, otherwise 8.
        return (NOEView.screen.type() == 0) ? 4 : 8;
    }

    public byte realcount() {
        // The entry count is narrowed to a byte, so counts above 127 wrap to negative values.
        return (byte)NOEView.aomv.count();
    }

    public byte mode() { return _mode; }
    public void set_mode(byte value) { _mode = value; }

    public byte page_active() { return _page_active; }
    public void set_page_active(byte value) {
        _page_active = value;
        // Moves the first drawn entry to the start of the page. For example, page 2 with count() 4
        // gives start 8.
        set_start((byte)(value*count()));
    }

	public byte start() { return _start; }
    public void set_start(byte value) {
        // For a byte, only the lower bound can reject anything, so a negative value leaves start
        // unchanged. Backward paging in onCodeEvent relies on this.
        if ((value >= 0) && (value <= 255)) {
            _start = value;
        }
    }

    public boolean showActive() {
        return _showActive;
    }
    public void set_showActive(boolean value) {
    	_showActive = value;
    	// Removes the column codes E111, E112 and E110 from the widget's code list whenever the
    	// flag is set.
    	deleteCode2List('\uE111');
    	deleteCode2List('\uE112');
    	deleteCode2List('\uE110');
    }
    
    public NOEAomvBox(int objectid, int anchorid) {
        super(objectid, anchorid);
        _grid = 0;
        _x = 0;
        _w = 0;
        _h = 0;
        _y = 0;
        set_mode(TWO_COLUMNS);
        set_fontid(REGULAR);
        _active = 0;
        
        _forceTopPosition = false;
        set_showActive(false);
        
        // Makes this box the one that NOEView.aomv refers to. Dispose sets it back to null.
        NOEView.aomv._aomvbox = this;

        // allow to start the timer
        if (NOEAomvBox.getIconTimerChanged())
    		NOEAomvBox.startTimerIcons();    }

    @Override
    public void getassociatedKey() {
    	// Probes a point 14 scaled pixels below the widget top, so the row search lands on the
    	// first row inside the widget rather than on its top edge.
    	int realY = absoluteY() + (int)(14*NOEView.scaleY);
    	//On verifie dans quelle ligne commence le widget
    	associatedKey.clear();
    	associatedCode.clear();
    	// Scans rows from 1 upward until the probe lies between boundaries row-1 and row+1 of
    	// _rowMapType1. The loop ends only through the break.
    	for(byte row=1;;row++) {
    		if(_rowMapType1[row-1] <= realY && realY <= _rowMapType1[row+1]) {
    			byte linestart = (byte)(row-1);
    			//Chaque ligne affichee a un code gauche et un code droit
    			for(int linenum=linestart;linenum<(linestart+_nbLineToDisplay);linenum++) {
    				// Each displayed line adds a left code (even) and a right code (odd). The list
    				// is capped at the realcount() - start() items of the page, so codes are not
    				// offered for empty slots.
    				if (associatedCode.size() < (realcount() - start())) {
						associatedCode.add((char)(0xe130 + (linenum*2)));
					}
    				if (associatedCode.size() < (realcount() - start())) {
						associatedCode.add((char)(0xe131 + (linenum*2)));
					}
    			}
    			
    			//On desactive tous les focus et on ajoute ceux que l'on peut utiliser
				clearKeyList();
				clearCodeList();
				addCode2List('\uE114');
				addCode2List('\uE113');
    	    	for(byte j=0;j<associatedCode.size();j++) {
					addCode2List(associatedCode.get(j));
				}
    	    	break;
    		}
    	}
    }

    @Override
    public boolean propagateCodeEvt(char key)
    {
    	// Rebuilds the accepted codes before delegating, so the key is checked against the rows
    	// and page shown now.
    	getassociatedKey();
		return super.propagateCodeEvt(key); 
    };

    @Override public void onCodeEvent(char key)
    {
    	try {
            // Runs before any key is handled.
            NOEView.context.ownership();
			switch(key) {
                case '\uE111':
                    if (showActive()) {
                        // Left column: rounds the index down to even. For example, 5 becomes 4.
                        _active = (byte) ( (_active / 2) * 2);
                        _hasChanged = true;
                        _redrawBckgr = true;
                    }
                    break;
                case '\uE112':
                    if (showActive() && ( _active < count() -1 ) ) {
                        // Right column: sets the index to the odd slot of the same row, for
                        // example 4 becomes 5, but only while active is below count()-1.
                        _active = (byte) ( ( (_active / 2) * 2 ) + 1);
                        _hasChanged = true;
                        _redrawBckgr = true;
                    }
                    break;
                case '\uE113':
                    // Wraps around to the first page after the last one. With realcount() 10 and
                    // count() 4, start goes 0, 4, 8, 0.
                    set_start( (byte) ( (start() + count() < realcount()) ? start() + count() : 0) );
                    if (_showActive != true) {
                    	// Here step = lines*(mode+1) entries per screen, and last =
                    	// (count()/step)*step. For example, with count() 8, mode 1 and 3 lines,
                    	// step is 6 and last is 6. From 0, the first test fails, 0 differs from 6,
                    	// and 8 % 6 is non-zero, so the thumb goes to 6. From 6, the second test
                    	// sends it back to 0.
                    	if ((_nbLineToDisplay != 0) && (_firstItemToDraw * (this._mode + 1)
							+ _nbLineToDisplay * (this._mode + 1) < 
							(count() / ((this._mode + 1) * _nbLineToDisplay)) * _nbLineToDisplay
							* (this._mode + 1))) {
                    		this._firstItemToDraw += (this._nbLineToDisplay * 
                    				(this._mode+1));
                    	} else if ((_nbLineToDisplay != 0) && (_firstItemToDraw
                    			== (count() / ((this._mode + 1) * _nbLineToDisplay)) * _nbLineToDisplay
                    			* (this._mode + 1))) {
                    		this._firstItemToDraw =  0;
                    	} else if ((_nbLineToDisplay != 0) 
                    			&& (count() % (_nbLineToDisplay 
                    					* (this._mode+1)) != 0)){
                    		this._firstItemToDraw =  
                    			(count() / ((this._mode + 1) * _nbLineToDisplay)) * _nbLineToDisplay
                    			* (this._mode + 1);

                    	} else {
                    		this._firstItemToDraw =  0;
                    	}
                    } else {
                    	// With an active highlight, page forward moves one row down (mode+1
                    	// entries). set_active ignores the move past the last entry.
                    	this.set_active((byte)(_active + 1 + this._mode));
                        // Scrolls the thumb by one row once the highlight passes the visible
                        // window. For example, with mode 1, 4 lines, first 0 and active going from
                        // 6 to 8, 8 >= 8 moves first to 2.
                        if ((_active) >= 
                        	(_firstItemToDraw + (_nbLineToDisplay * 
                        			(this._mode + 1)))) {
                    		this._firstItemToDraw = this._firstItemToDraw 
                    			+ (this._mode + 1);
                    	}
                    }
                    
                    _hasChanged = true;
                    
                    _redrawBckgr = true;
                    break;
                case '\uE114':
                    // Wraps backward from the first page to realcount()-count(). For example, with
                    // realcount() 8 and count() 4, start goes 0, 4, 0. A negative result, such as
                    // when there are fewer entries than count(), is dropped by set_start.
                    if (start() == 0) {
                        set_start( (byte)(realcount() - count()));
                    }
                    else {
                        set_start( (byte)((start() - count()) % realcount()));
                    }
                    if (_showActive != true) {
                    	// Mirrors page forward. With count() 8, mode 1 and 3 lines (step 6), the
                    	// thumb goes from 6 to 0, and from 0 to (8/6)*6 = 6 because 8 % 6 is
                    	// non-zero.
                    	if (this._firstItemToDraw > this._nbLineToDisplay) {
                    		this._firstItemToDraw = this._firstItemToDraw
								- (this._nbLineToDisplay 
								* (this._mode+1));
                    	} else {
							if (this._firstItemToDraw == 0) {
	                    		if (count() % (_nbLineToDisplay 
	                    				* (this._mode+1)) == 0) {
	                    			this._firstItemToDraw = 
	                                		count() -
	                                		(_nbLineToDisplay 
	                                		* (this._mode+1));
	                    		} else {
		                    		this._firstItemToDraw = 
		                    			(count() / (_nbLineToDisplay 
		                    			* (this._mode+1)))
		                    			* this._nbLineToDisplay 
		                    			* (this._mode+1);
	                    		}
	                    	} else {
	                    		this._firstItemToDraw = 0;
	                    	}
						}
                    } else {
                    	// Only moves when the highlight is below the first row. If it sits on the
                    	// top visible row, the window first scrolls up one row, then the index
                    	// drops by mode+1.
                    	if (this._active > this._mode) {
                    		if ((_active) <= (_firstItemToDraw + this._mode)) {
                        		this._firstItemToDraw = this._firstItemToDraw 
                        			- (this._mode + 1);
                        	}
                    		this._active = (byte)(_active - 1 - this._mode);
                    	}
                    }

                    
                    _hasChanged = true;
                    _redrawBckgr = true;
                    break;
                case '\uE130':
                case '\uE131':
                case '\uE132':
                case '\uE133':
                case '\uE134':
                case '\uE135':
                case '\uE136':
                case '\uE137':
                case '\uE138':
                case '\uE139':
                    // Line codes map to positions in associatedCode. The selected item is that
                    // position plus start(), and it is sent as OPCODE_EVT_AOMVBOX with the item's
                    // value.
                    if (_grid == 0) {
                		for (int i = 0; i < associatedCode.size(); i++) {
                			if(key == associatedCode.get(i)) {
                				this._active = (byte)(i + start());
                				IPDSPNative.pcmmNoeSndNotify(
                						IPDSPManager.getInstance().myPcmm, 
                						NOEView.OPCODE_EVT_AOMVBOX, 
                						(short)this.get_objectid(), 
                						this.active(), 
                						((NOEAomv.AomvItem)NOEView.aomv.items.get(this.active())).value(), 
                						0, 
                						NOEView.context.getRoutingCode()); 
                				break;
                			}
                		}
                    }
                	
	            	break;
                default:

			}
        } catch( Exception e ) {
        	// Any failure while handling a key, such as an index beyond the item list, is printed
        	// and swallowed, so the event is dropped without changing the caller's flow.
        	System.out.println("NOEAomvBox:onCodeEvent exception:" + e.getMessage());
		}
    }

    @Override
    public void onMouseEvent(int x, int y)
    {
    	// The code list must be current, because a touch is resolved by matching its line code
    	// against associatedCode.
    	getassociatedKey();
    	
    	//Scroll
		int buttonHeight = NOEGraphics.getSkin("sbar_button_top").getWidth();

    	//Si le touch est hors de la barre de scroll, selection d'un item
    	if (x < (NOEView.VIEW_WIDE/2)-(buttonHeight/2) || 
    			x > (NOEView.VIEW_WIDE/2)+(buttonHeight/2)) {
	    	boolean found = false;
	    
	    	//On verifie dans quelle ligne le touch a eu lieu
	    	for(byte row=0;!found&&row<5;row++) {
	    		// Touch rows 0 to 4 map to the band between _rowMapType1[row+1] and [row+2]. The
	    		// code is E130 + row*2, plus 1 for the right half, so row 2 on the right gives
	    		// E135.
	    		if(y>_rowMapType1[row+1] && y<_rowMapType1[row+2]) {
	    			char code = (char)(0xe130 + row*2);
	    			found = true;
	    			
	    			//On recherche la position de la matrice
	    			if(x>(NOEView.VIEW_WIDE/2)) {
	    				code += 0x0001;
	    			}
	    			
	            	if (_grid == 0) {
		            	for (int i = 0; i < associatedCode.size(); i++) {
		            		if(code == associatedCode.get(i)) {
		  	                	// The matched position in associatedCode plus start() gives the
		  	                	// entry index, as for key selection.
		  	                	this._active = (byte)(i + start());
		            			IPDSPNative.pcmmNoeSndNotify(
		            					IPDSPManager.getInstance().myPcmm, 
		      	                        NOEView.OPCODE_EVT_AOMVBOX, 
		      	                        (short)this.get_objectid(), 
		      	                        this.active(), 
		      	                        ((NOEAomv.AomvItem)NOEView.aomv.items.get(this.active())).value(), 
		      	                        0, 
		      	                        NOEView.context.getRoutingCode(((NOEAomv.AomvItem)NOEView.aomv.items.get(this.active())).ownership())); 
		      	                break;
		            		}
		            	}
	            	}
	    		}
	    	}
    	} else //Scroll
    	{
    		// A touch on the top button pages back. A touch within one button height of the view
    		// bottom pages forward. Both are replayed as key codes so paging logic stays in
    		// onCodeEvent.
    		if (y > this.absoluteY() && y < (this.absoluteY()+buttonHeight)) {
    			MainActivity.OnKeyPressed('\uE114');
    		} else if (y > (NOEView.VIEW_HEIGHT-buttonHeight) && 
    				y < NOEView.VIEW_HEIGHT) {
    			MainActivity.OnKeyPressed('\uE113');
    		}
    	}
    	
    }

    /**
     * Fills _ItemPos with the y baseline of each visible row and sets _nbLineToDisplay from it.
     * Grid 0 uses the rows of _rowMapType1 that lie inside the widget. Other grids space rows
     * one row height apart between start and end positions that are inset at the screen edges.
     */
    protected void getDisplayedItemsPos() {
		_ItemPos.clear();
		
		if(this._grid == 0) {
			// Baseline offset of half of 33 scaled pixels below each row boundary.
			int ecart = (int)(NOEView.scaleX * 33/2);
			// Walks the row boundaries until one lies at or past the widget height, skipping those
			// above the widget top.
			for(int i=0;(_rowMapType1[i+2] - absoluteY()) < absoluteHeight();i++) {
				if((_rowMapType1[i+2] - absoluteY()) >= 0) {
					_ItemPos.add((_rowMapType1[i+2] + ecart));
				}
			}
			
		} else {
			int rowHeight = (int)(NOEView.scaleX * 13);
			
			int start_position;
			int end_position;
			
			// When the widget's top or bottom coincides with the outer rows of _rowMapType2, the
			// first or last row is pulled in by the top or bottom offset.
			if(_rowMapType2[2] == this.absoluteY()) {
				start_position = this.absoluteY() + rowHeight / 2 + Y_TOP_OFFSET;
			} else {
				start_position = this.absoluteY() + rowHeight;
			}
				
			if(_rowMapType2[COLS] == (this.absoluteY() 
					+ this.absoluteHeight())) {
				end_position = this.absoluteY() + this.absoluteHeight() 
					- Y_BOTTOM_OFFSET;
			} else {
				end_position = this.absoluteY() + this.absoluteHeight(); 
			}
			
			// For example, with start 100, row height 13 and end 140, baselines are 100, 113, 126
			// and 139, giving 4 lines.
			while ((_ItemPos.size() * rowHeight + start_position) < end_position) {
				_ItemPos.add(_ItemPos.size() * rowHeight + start_position);
			}
		}
		this._nbLineToDisplay = _ItemPos.size();
		_nbLinesMayHaveChanged = false;
	}

    protected void drawCursor(Canvas g) {
    	int buttonHeight = NOEGraphics.getSkin("sbar_button_top").getHeight();
    	int pages;
    	int startpos;
    	if (count() > 0) {
    		// Page count is realcount()/count() rounded up, and startpos is the current page. For
    		// example, 10 entries with count() 4 give 3 pages, and start 8 is page 2.
    		pages = realcount() / count(); 
        	if (realcount() % count() != 0) {
        		pages++;
        	}
        	startpos = start() / count();
    	} else {
    		pages = 1;
    		startpos = 0;
    	}
    	
    	//Calcul la ratio
    	double ratio;
    	//Determine la position en px du cursor
    	int cursor_offset;
    	//Position en x de la barre de scroll
    	int cursor_x;
    	
    	//Calcul
    	if (_nbLineToDisplay != 0) {
    		int buttonLength =  0;
    		
    		//Place des boutons haut/bas si tous les elements ne tiennent pas
    		if (((double) count() / (this._mode + 1)) > this._nbLineToDisplay) {
    			buttonLength = buttonHeight * 2;
    		}
    		
	    	if(this._mode == 1) {
	    		cursor_x = absoluteX() + absoluteWidth() / 2;
	    		// Ratio is pixels per row of the track. When showing pages without a highlight and
	    		// the rows do not fill whole screens, the divisor is rounded up by one screen of
	    		// lines. Otherwise it is the row count, with an odd entry counting as a row.
	    		if (!_showActive && count() % 
	    				(_nbLineToDisplay * 2) != 0) {
	    			ratio = 
	    				((double)(this.absoluteHeight()
						-Y_TOP_OFFSET-buttonLength) / 
						((count()/2) / 
						_nbLineToDisplay * 
						_nbLineToDisplay + 
						_nbLineToDisplay));
	    		} else {
					ratio = ((double)(this.absoluteHeight()
						-Y_TOP_OFFSET-buttonLength) / 
						((count()/2) + count() % 2));
	    		}
				// In two-column mode _firstItemToDraw counts entries, so it is halved to get rows
				// before scaling.
				cursor_offset = (int)(Math.round((_firstItemToDraw/2)*
					ratio));
	    	} else {
	    		cursor_x = absoluteX() + absoluteWidth() 
				   				 - GAP_WITH_LIFT_CURSOR;
	    		if (!_showActive && count() % _nbLineToDisplay != 0) {
	    			ratio = 
	    				((double)(this.absoluteHeight()
					 	-(int)(Y_TOP_OFFSET*NOEView.scaleY)) / 
						(count() / _nbLineToDisplay *
						_nbLineToDisplay + _nbLineToDisplay));
	    		} else {
	    			ratio = ((double)(this.absoluteHeight()
						-(int)(Y_TOP_OFFSET*NOEView.scaleY)) / 
						count());
	    		}
				cursor_offset = 
					(int)(Math.round(_firstItemToDraw*ratio));
	    	}
    	} else {
    		if (this._mode == 1) {
    			cursor_x = absoluteX() + absoluteWidth() / 2;
    		} else {
    			cursor_x = absoluteX() + absoluteWidth() 
				   				 - GAP_WITH_LIFT_CURSOR;
    		}
			ratio = 0;
			cursor_offset = 0;
    	}
    	
    	//Verification que tous les elements ne tiennent pas dans l'affichage
    	if( (count() / ((this._mode + 1))) > _nbLineToDisplay) {
    		
    		//Scroolbar
    		int cursor_height = (int)Math.round(_nbLineToDisplay * ratio);
    		
    		//Up Button
            NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_button_top"),
            						  cursor_x - 
            						  NOEGraphics.getSkin("sbar_button_top").
            						  	getWidth() / 2,
            						  absoluteY(),
            						  true);
            
            // The track below the thumb is drawn only when the thumb stops short of the bottom.
            if (cursor_height + cursor_offset < 
    			this.absoluteHeight()-Y_TOP_OFFSET) {
            	//Dessin du background
            	NOEGraphics.drawImage(g,
            						  NOEGraphics.getSkin("sbar_big_bg_middle"),
            						  cursor_x - 
            							NOEGraphics.getSkin("sbar_big_bg_middle").
            							getWidth() / 2,
            						  absoluteY() + 
            							cursor_height + 
            							cursor_offset + 
            							NOEGraphics.getSkin("sbar_bg_top").
            							getHeight(),
            						  NOEGraphics.getSkin("sbar_big_bg_middle").
            							getWidth(),
            						  this.absoluteHeight() - 
            							cursor_offset - 
            							cursor_height - 
            							Y_TOP_OFFSET - 
            							 (NOEGraphics.getSkin("sbar_bg_top").
            							 getHeight() * 2),
            						  true);
            }
            
            // Track above the thumb, drawn only when the thumb has moved off the top.
            if (cursor_offset > 0) {
            	 NOEGraphics.drawImage(g,
            			 			   NOEGraphics.getSkin("sbar_bg_top"),
            						   cursor_x - 
            							NOEGraphics.getSkin("sbar_bg_top").
            							getWidth() / 2,
            						   absoluteY(),
            						   true);
            	 
            	//Dessin du background
            	NOEGraphics.drawImage(g,
            						  NOEGraphics.getSkin("sbar_big_bg_middle"),
            						  cursor_x - 
            							NOEGraphics.getSkin("sbar_big_bg_middle").
            							getWidth() / 2,
            						  absoluteY() + 
            							NOEGraphics.getSkin("sbar_bg_top").
            							getHeight(),
            						  NOEGraphics.getSkin("sbar_big_bg_middle").
            							getWidth(),
            						  cursor_offset - 
            						  	(NOEGraphics.getSkin(
            						  		"sbar_bg_top").getHeight() * 2),
            						  true);
            	
            	
            	NOEGraphics.drawImage(g,
            						  NOEGraphics.getSkin("sbar_big_bg_bottom"),
            						  cursor_x - 
            							NOEGraphics.getSkin("sbar_big_bg_bottom").
            							getWidth() / 2,
            						  absoluteY() + 
            							cursor_offset - 
            							NOEGraphics.getSkin("sbar_big_bg_bottom").
            							getHeight(),
            						  true);
             }
             
             //Dessin du cursor
             NOEGraphics.drawImage(g,
            			  		   NOEGraphics.getSkin("sbar_big_lift_top"),
            					   cursor_x - 
            						NOEGraphics.getSkin("sbar_big_lift_top").
            						getWidth() / 2,
            					   absoluteY() + 
            						cursor_offset,
            					   true);
             
             NOEGraphics.drawImage(g,
            						  NOEGraphics.getSkin("sbar_big_lift_middle"),
            						  cursor_x - 
            							NOEGraphics.getSkin("sbar_big_lift_middle").
            							getWidth() / 2,
            						  absoluteY() + 
            							cursor_offset + 
            							NOEGraphics.getSkin("sbar_big_lift_top").
            							getHeight(),
            						  NOEGraphics.getSkin("sbar_big_lift_middle").
            							getWidth(),
            						  cursor_height - 
            							(NOEGraphics.getSkin(
            								"sbar_big_lift_top").getHeight() * 2),
            						  false);
             
             // The thumb bottom is drawn with drawBitmap from the whole skin into an explicit
             // destination rectangle.
             Bitmap bottom = NOEGraphics.getSkin("sbar_big_lift_bottom");
             int bottom_x = cursor_x - bottom.getWidth() / 2;
             int bottom_y = absoluteY() + 
            	 				  	cursor_height + 
            	 				  	cursor_offset - 
            	 				  	(NOEGraphics.getSkin(
            	 				  		"sbar_big_lift_top").getHeight());
             g.drawBitmap(bottom, 
            	 				  	new Rect(0, 
								 			 0, 
								 			 bottom.getWidth(), 	
								 			 bottom.getHeight()
            			  				),
            			  new Rect(bottom_x, bottom_y, bottom_x + bottom.getWidth(), bottom_y + bottom.getHeight()), new Paint());
    	} else if (pages > 1) {
            //Scroolbar
        	int scroll_height = (int)Math.round(_nbLineToDisplay * ratio) - buttonHeight * 2;
        	
        	//Up Button
            NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_button_top"),
            						  cursor_x - 
            						  	(NOEGraphics.getSkin("sbar_button_top").
            						  	getWidth() / 2),
            						  absoluteY(),							  
            						  true);
            
        	//Dessin du background
        	NOEGraphics.drawImage(g,						  
        						  NOEGraphics.getSkin("sbar_big_bg_middle"),
        						  cursor_x - 
        						  	(NOEGraphics.getSkin("sbar_big_bg_middle").
        						  	getWidth() / 2),
        						  absoluteY() + 
        						  	buttonHeight,
        						  NOEGraphics.getSkin("sbar_big_bg_middle").
        						  getWidth(),
        						  scroll_height-
        						  Y_TOP_OFFSET,
        						  false);
        	
            NOEGraphics.drawImage(g,						  
	  				  NOEGraphics.getSkin("sbar_big_lift_top"),
	  				  cursor_x - 
	  				  	(NOEGraphics.getSkin("sbar_big_lift_top").
	  				  	getWidth() / 2),
            		  absoluteY() + 
            		  buttonHeight + 
            		  	(startpos * scroll_height / pages),
            		  true);
            
            NOEGraphics.drawImage(g,						  
	  				  NOEGraphics.getSkin("sbar_big_lift_middle"),
	  				  cursor_x - 
	  				  	(NOEGraphics.getSkin("sbar_big_lift_middle").
	  				  	getWidth() / 2),
            		  absoluteY() + 
            		  	buttonHeight + 
            		  	startpos * scroll_height / pages + 
            		  	NOEGraphics.getSkin("sbar_big_lift_top").
            		  	getHeight(),
            		  NOEGraphics.getSkin("sbar_big_lift_middle").
            		  	getWidth(),
            		  (scroll_height / pages) - 
            		  (NOEGraphics.getSkin("sbar_big_lift_top").
            		  	getHeight() * 2),
            		  false);
            
            NOEGraphics.drawImage(g,						  
	  				  NOEGraphics.getSkin("sbar_big_lift_bottom"),
	  				  cursor_x - 
	  				  	(NOEGraphics.getSkin("sbar_big_lift_bottom").
	  				  	getWidth() / 2),
            		  absoluteY() + 
            		  	buttonHeight + 
            		  	startpos * scroll_height / pages + 
            		  	(scroll_height / pages) - 
            		  	NOEGraphics.getSkin("sbar_big_lift_bottom").
            		  	getHeight(),
            		  true);
	  			
            //Down Button
            NOEGraphics.drawImage(g, NOEGraphics.getSkin("sbar_button_bottom"),
            						  cursor_x - 
            						  	(NOEGraphics.getSkin("sbar_button_bottom").
            						  	getWidth() / 2),
            						  absoluteY() + 
            						  	buttonHeight + 
            						  	scroll_height,
            						  true);
    	} else {
            //Scroolbar
        	//Dessin du background
        	NOEGraphics.drawImage(g, 
        						  NOEGraphics.getSkin("sbar_big_bg_middle"),
        						  cursor_x - 
        						  	NOEGraphics.getSkin("sbar_big_bg_middle").
        						  	getWidth() / 2,
        						  absoluteY() + 
        						  NOEGraphics.getSkin("sbar_bg_top").
        						  	getHeight(),
        						  NOEGraphics.getSkin("sbar_big_bg_middle").
        						  getWidth(),
        						  this.absoluteHeight()-
        						  Y_TOP_OFFSET,
        						  true);
        }

    }
    
    @Override 
    public void paint(Canvas g)
    {
		if(_visible) {
    		// Nothing is redrawn unless the widget changed or a redraw was asked for. super.paint
    		// runs in every case.
    		if(_hasChanged || _redraw) {
    			//Recalcule les pos des differents items
    			this.getDisplayedItemsPos();
    			
    			//Background
    			drawBackground(g, new Rect(
						absoluteX(), 
						absoluteY(), 
						absoluteX() + absoluteWidth(), 
						absoluteY() + absoluteHeight() + 
						(int)(NOEView.scaleY*2)));
	
    			// i steps by 2 per row. For example, with start 4, 7 entries and 2 rows, row 0
    			// draws entries 4 and 5, and row 1 draws only entry 6.
    			for(int i=0;i < _ItemPos.size() * 2;i+=2) {
                    //Traitement sur la partie gauche
    				if(start() + i < realcount()) {
	    			    this.paintItem(g, 
	    			    		i + start(), 
	    			    		this.absoluteX(), 
	    			    		_ItemPos.get(i / 2).intValue(), 
	    			    		_font, 
	    			    		true);
    				}
                    //Traitement sur la partie droite
    				if( (start() + i + 1) < realcount()) {
    				    // Right entries are anchored at the widget's right edge and drawn
    				    // right-aligned.
    				    this.paintItem(g, 
    				    		start() + i + 1, 
    				    		this.absoluteX() + absoluteWidth(), 
    				    		_ItemPos.get(i / 2).intValue(), 
    				    		_font, 
    				    		false);
    				}
    			}
    			
    			this.drawCursor(g);
    		}
		}

		super.paint(g);
    }

    public void paintItem(Canvas g, 
    		int itemId, int x, int y, NOEFont _font, boolean left_align) {

    	// The entry's own label font, when set, overrides the widget font.
    	NOEFont aomvFont = _font;
        if (((NOEAomv.AomvItem)(NOEView.aomv.items.get(itemId)))._labelfont != null) {
            aomvFont = ((NOEAomv.AomvItem)NOEView.aomv.items.get(itemId))._labelfont;
        }
    	String label = ((NOEAomv.AomvItem)NOEView.aomv.items.get(itemId)).label();
    	String shownLabel = label;
        int icon = ((NOEAomv.AomvItem)NOEView.aomv.items.get(itemId)).icon();
		Bitmap b = ((NOEAomv.AomvItem)NOEView.aomv.items.get(itemId)).iconBitmap();

    	int items_width;
    	int text_width;
    	int val_x = x;
    	int val_y = y;
    	int text_x;
    	
    	Rect text_bound = new Rect();

    	Paint paint = new Paint();
    	paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	paint.setTextSize(aomvFont.getSize());
    	paint.setTypeface(Typeface.create(aomvFont.getFamily(), 
    								      aomvFont.getStyle()));
    	// estimate available text_space
    	items_width = (absoluteWidth() / 2) - (int)(7*(NOEView.scaleX));
    	if( icon != 0 )
    	    items_width -= b.getWidth();
    	
    	paint.getTextBounds(label, 0, label.length(), text_bound);
    	text_width = text_bound.width();
    	// Drops one character at a time until the text fits, then replaces the last three kept
    	// characters with "...". For example, "Reception" cut to "Recep" is shown as "Re...". The
    	// loop also stops on an empty string, whose width is 0.
    	if ((text_width > 0) && (text_width >= items_width)) {
			while ((text_width > 0) && (text_width >= items_width)) {
    		 	shownLabel = shownLabel.substring(0, shownLabel.length() - 1);
    			paint.getTextBounds(shownLabel, 0, shownLabel.length(), text_bound);
    			text_width = text_bound.width();
			}
			if (shownLabel.length() >= 3) {
    		 	shownLabel = shownLabel.substring(0, shownLabel.length() - 3) + "...";
    			paint.getTextBounds(shownLabel, 0, shownLabel.length(), text_bound);
    			text_width = text_bound.width();
			}
    	}
        
        if (left_align == true)
        {
			// Left column: the icon starts X_OFFSET in from the edge, and the text follows it
			// after a 2-scaled-pixel gap.
			val_x = val_x + X_OFFSET;
			// label next to the icon
            if (icon != 0)
            	text_x = (int)(val_x + (b.getWidth() + (2*(NOEView.scaleX))));
            else
            	text_x = val_x;
        }
        else
        {
			// Right column: the icon ends X_OFFSET in from the edge, and the text ends 2 scaled
			// pixels before the icon, using the measured width of the shortened label.
			val_x = val_x - X_OFFSET;
            
			// icon on the right hand side
            if (icon != 0)
            	val_x = val_x - b.getWidth();
            
			// label on the left of the icon
        	text_x = (int)(val_x - text_width - (2*(NOEView.scaleX)));
        }
        
        if (icon != 0) { 
	        // The icon is centered vertically on the row baseline, and the text is drawn on the
	        // baseline itself.
	        NOEGraphics.drawImage(g, b, 
	        					  val_x, 
	        					  val_y - b.getHeight()/2, 
	        					  true);
        }
        
        g.drawText(shownLabel, 
				   text_x, 
				   val_y, 
				   paint);
    }
    
    @Override public void Dispose()
    {
    	/**
    	 * Stop and remove icon timer
    	 */
    	stopTimerIcons();
        NOEView.aomv._aomvbox = null;
        super.Dispose();
	}
    
    public static void startTimerIcons() {
    	try {
	    	if (!enabled) {
	    		// Runs the shared task immediately and then every period ms. An
	    		// IllegalStateException from Timer.schedule, raised when the timer is cancelled or
	    		// the task is already scheduled or cancelled, is printed, and enabled stays false.
	    		timerIcon.schedule(TimerIconTask.getInstance(), 0, period);
	    		enabled = true;
	    	}
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	}
    
    }
    
    public static void stopTimerIcons() {
    	// A cancelled Timer cannot schedule again, so it is replaced by a fresh one. Clearing
    	// enabled lets startTimerIcons schedule on it.
    	timerIcon.cancel();
    	timerIcon = null;
    	timerIcon = new Timer();
    	enabled = false;
    }
    
    public static void setIconTimerChanged(boolean val) {
    	iconTimerChanged = val;
    }
    
    public static boolean getIconTimerChanged() {
    	return iconTimerChanged;
    }
}

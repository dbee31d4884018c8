/*
 * Implements a labelled action box on the left or right screen edge. It sends an action-box
 * notification to the native layer when its soft-key code arrives or the box is touched. Before
 * each key or code event, getassociatedKey derives column and row from the box position and
 * rebuilds the accepted codes. Boxes 4688 and 4704 are kept in static fields and have their own
 * erase and repaint rules. paint erases through hide, then draws the icon and the fitted label
 * against their edge.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

public class NOEActionBox extends NOEWidget{

	/**
	 * Set by the constructor for ids 4688 (0x1250) and 4704 (0x1260); a later box with the same id
	 * replaces the reference.
	 */
	public static NOEActionBox actionBox1250;
	public static NOEActionBox actionBox1260;
	
	
	
	protected String _label;
	public String label () {
		return _label;
	}
	
	public void set_label(String value)
	{
		// Both this box and its container are flagged, so the container repaints too.
		_label = value;
		this.set_hasChanged(true);
		this.container().set_hasChanged(true);
		
		// WE NOW NEED TO SET THE LABEL FONT AS THE ONLY ONE TO USE!
		NOEFont l_font = NOEView.getLabelFont(_label);
		if (l_font != null) {_font = l_font;} 
		
		// The font is chosen from the raw text before font characters are replaced in the stored
		// label.
		_label = NOEView.replaceFontCharacters(_label);
	}
	
	protected String _value;
	public String value () {
		return _value;
	}
	public void set_value(String value) {
		_value = value;
		this.set_hasChanged(true);
	}

	public byte _ownership;
	public byte ownership() {
		
        // Zero means unset and falls back to the view context's ownership.
        if (_ownership != 0) {
            return _ownership;
        } else {
            return NOEView.context.ownership();
       }
	}
	
	public void set_ownership(byte value) {
		if ((value == 0) || (value == 1) || (value == 2)) {
			_ownership = value;	

		}
	}

	protected final byte LEFT_SIDE = 0;
	protected final byte RIGHT_SIDE = 1;
	protected final byte BOTH_SIDE = 2;
	protected int[] associatedKey = new int[2];
	/**
	 * These are the three codes that onCodeEvent accepts, rebuilt on every event.
	 */
	protected char[] associatedCode = new char[3];
 
    @Override
    public void getassociatedKey()
    {
    	int l_mapcolumn = -1;
    	int l_maprow = 1;
    	int l_middlecell = this.absoluteY() + this.absoluteHeight()/2;
    	
    	// Width and x both 0 mean a box spanning both sides; any nonzero x means the right side,
    	// and anything else the left.
    	if ((_w == 0) && (_x == 0))
        {
            l_mapcolumn = BOTH_SIDE;   	
            l_maprow = 1;
        }
        else if (this.x() != 0)
        {
            l_mapcolumn = RIGHT_SIDE;
            l_maprow = 1;
        }
        else
        {
            l_mapcolumn = LEFT_SIDE;
            l_maprow = 1;
        }
        
        // l_maprow starts at 1 and moves down until the box middle lies between the _rowMapType1
        // entries one row above and one row below; the middle must fall inside that table's span
        // for the loop to stop.
        while ((_rowMapType1[l_maprow - 1] > l_middlecell) || (l_middlecell > _rowMapType1[l_maprow + 1]))
        {
            l_maprow++;
        }
        
    	
        //spread this c**p down to the unicode values
        if (l_mapcolumn == RIGHT_SIDE)
        {
            // Each row takes two codes, even for the left and odd for the right; row 3, for
            // example, gives 0xE134 on the left and 0xE135 on the right.
            associatedCode[0] = (char) (0xE131 + (0x002 * ((byte)(l_maprow - 1))));
            associatedCode[1] = associatedCode[0];
            associatedCode[2] = associatedCode[0];
        }
        else if (l_mapcolumn == LEFT_SIDE)
        {
            associatedCode[0] = (char) (0xE130 + (0x002 * ((byte)(l_maprow - 1))));
            associatedCode[1] = associatedCode[0];
            associatedCode[2] = associatedCode[0];
        }
        else
        {
            associatedCode[0] = (char) (0xE130 + (0x002 * ((byte)(l_maprow - 1))));
            associatedCode[1] = (char) (0xE131 + (0x002 * ((byte)(l_maprow - 1))));
            associatedCode[2] = associatedCode[1];
        }
        
    	
        // The lists are cleared first so that calls made on every event do not add stale entries.
        clearKeyList();
        this.clearCodeList();
    	
    	for (byte i = 0 ; i <= 1 ; i++) {
    		
    		this.addKey2List((byte)associatedKey[i]);
    		this.addCode2List (associatedCode[i]);
    	}
    	
        // These two icons add 0xE110 as an extra accepted code, stored in slot 2 so that
        // onCodeEvent matches it.
        if ((_icon == 0x81FC) || (_icon == 0x8200))
        {
            addCode2List((char)0xE110);
    		this.associatedCode[2] = (char)0xE110;   	
        }
        
    }
	
	
	@Override
    public boolean propagateKeyEvt (KeyEvent key)
    {
        // The codes are rebuilt before each event so they follow the current position, size and
        // icon.
        this.getassociatedKey();
    	return super.propagateKeyEvt(key);
    }
	
	@Override
    public boolean propagateCodeEvt (char key)
    {
    	this.getassociatedKey();
    	return super.propagateCodeEvt(key);
    }
	
	
	public  NOEActionBox(int objectid, int anchorid)
	{
		super (objectid, anchorid);
        this.painted = false;

		this.set_fontid (EXTRABOLD);
		
		// With the defaults, column 0 and width 5, getassociatedKey treats the box as left-side.
		this._grid = 0;
		this._x = 0;
		this._w = 5;
		this._h = 1;

		
		_cycling_time = 10;
		
		this.set_icon(0);

		
		_label = "";
		_value = "";
		
		_font = NOEView.fontRegular;
		_forceTopPosition = false;
        if (objectid == 4688) {actionBox1250 = this;}
        if (objectid == 4704) {actionBox1260 = this;}
	}
	
	
    

    @Override
    public void onCodeEvent(char key) {


		if ((key == associatedCode[0]) || (key == associatedCode[1]) || (key == associatedCode[2])) {

            // The two PS_ACTIONBOX ids are reported as 4688 or 4704; every other box reports its
            // own id. Each report carries the value string and the routing code for the box's
            // ownership.
            if ((get_objectid() == NOEView.PS_ACTIONBOX1250) || (get_objectid() == NOEView.PS_ACTIONBOX1260))
            { 
                int notifiedId = 0;
                if (get_objectid() == NOEView.PS_ACTIONBOX1250) {
                    notifiedId = 4688;
                } else {
                    notifiedId = 4704;
                }

                IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_ACTIONBOX, (short)notifiedId, (byte) 0, this.value(), 0, NOEView.context.getRoutingCode(this.ownership()));

            }
            else
            {
                IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_ACTIONBOX, (short)get_objectid(), (byte) 0, this.value(), 0, NOEView.context.getRoutingCode(this.ownership()));
            }


            this.set_hasChanged(true);
		
		}
	}
	
    
    @Override
    public void onMouseEvent(int x, int y) {

        // A touch notifies the same way as a matching code but leaves _hasChanged as it is.
        if ((get_objectid() == NOEView.PS_ACTIONBOX1250) || (get_objectid() == NOEView.PS_ACTIONBOX1260))
        { 
            int notifiedId = 0;
            if (get_objectid() == NOEView.PS_ACTIONBOX1250) {
                notifiedId = 4688;
            } else {
                notifiedId = 4704;
            }

            IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_ACTIONBOX, (short)notifiedId, (byte) 0, this.value(), 0, NOEView.context.getRoutingCode(this.ownership()));
        }
        else
        {
            IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_ACTIONBOX, (short)get_objectid(), (byte) 0, this.value(), 0, NOEView.context.getRoutingCode(this.ownership()));
        }
    }
    
    @Override
    public  void hide(Canvas g){
    	
    	// Only a painted box is erased, so repeated calls do nothing until the next paint.
    	if (painted == true) {
    		
    		if ((get_objectid() == 4688) || (get_objectid() == 4704))
    		{
    			// The two special boxes erase only an INSET-wide strip at the screen edge,
    			// starting 30*scaleY above _rowMapType1[2] and 26*scaleY high; in any column other
    			// than the two edge ones they erase nothing but are still flagged.
    			if (_x == 0)
                {

                    drawBackground(g, new Rect(0, _rowMapType1[2] - (int)(30 * NOEView.scaleY), NOETabBox.INSET, _rowMapType1[2] - (int)(30 * NOEView.scaleY) + (int)(26 * NOEView.scaleY)));
                    _hasChanged = true;
                }
                else if (_x == (NOEWidget.COLS -1))
                {
                    drawBackground(g, new Rect(NOEView.VIEW_WIDE - NOETabBox.INSET, _rowMapType1[2] - (int)(30 * NOEView.scaleY), NOEView.VIEW_WIDE, _rowMapType1[2] - (int)(30 * NOEView.scaleY) + (int)(26 * NOEView.scaleY)));
                    _hasChanged = true;
                }
    			_hasChanged = true;
    		}
    		else
    		{
    			drawBackground(g, new Rect(this.absoluteX(),this. absoluteY(), this.absoluteX() + this.absoluteWidth(),this.absoluteY() + this.absoluteHeight() )) ;
    		}
    		
    		// The box is flagged and marked unpainted so the next paint draws it again.
    		_hasChanged = true;
    		painted = false;
    	}
    }
    
    
    
	   @Override
	   public  void paint(Canvas myCanvas)
	    {


		   // While visible, the two special boxes repaint on every call whatever their change
		   // flags.
		   if ((_visible == true) && (_hasChanged == true || _redraw == true || (this.get_objectid() == 4688 || this.get_objectid() == 4704)))
		   {

			   int l_currentx = 0;
	    	
               Rect l_dims = new Rect();
               Paint graphics = new Paint();
               graphics.setTextSize(_font.getSize());
               graphics.setFlags(Paint.ANTI_ALIAS_FLAG);

               graphics.setTypeface(Typeface.create(_font.getFamily(), _font.getStyle()));
            
               // The label is cut on a copy, so the stored text stays whole for the next paint.
               String l_label = _label;
               graphics.getTextBounds(l_label, 0, l_label.length(), l_dims);
            
	            int l_spaceforLabel = 0;
	            
	            if (this.get_icon() == 0)
	            {
	            	l_spaceforLabel = this.absoluteWidth();
	            }
	            else
	            {
	               l_spaceforLabel = this.absoluteWidth() - iconBitmap().getWidth();
	            }
	            

	            
	            // The label is fitted as list rows are: end characters are dropped until it is
	            // narrower than the space, then the last three become an ellipsis.
	            if ((l_label != "") && (l_dims.width() > 0) && (l_dims.width() >= l_spaceforLabel))
	            {
	                while ((l_dims.width() > 0) && (l_dims.width() >= l_spaceforLabel))
	                {
	                    l_label = l_label.substring(0, l_label.length() - 1);
	                    graphics.getTextBounds(l_label, 0, l_label.length(), l_dims);
	                }
	                
	                if (l_label.length() >= 3) {
						l_label = l_label.substring (0, l_label.length()-3);
						l_label += "...";
						graphics.getTextBounds(l_label, 0, l_label.length(), l_dims);
					}
	                
	            }
	            
	            
	            hide(myCanvas);

	            // Column 0 aligns to the left screen edge; any other x right-aligns the label to
	            // VIEW_WIDE.
	            if (x() == 0)
	            {
	                l_currentx = 0;
	            }
	            else
	            {
	                l_currentx = NOEView.VIEW_WIDE - l_dims.width();
	            }
               
	            if (_icon != 0)
	            {
                   int newiconx=0;
	               // On the left, the icon sits at 0 and the label starts after it plus 2*scaleX.
	               // On the right, the icon is flush with VIEW_WIDE and the label moves left of
	               // it. With VIEW_WIDE 480, label 100, icon 20 and scaleX 1, the label starts at
	               // 358 and the icon at 460.
	               if (x() == 0)
	               {
	                   newiconx = l_currentx + iconBitmap().getWidth() + (int)(2 * NOEView.scaleX);
	               }
	               else
	               {
	                  newiconx = l_currentx - (iconBitmap().getWidth()  + (int)(2 * NOEView.scaleX));
	                  l_currentx = NOEView.VIEW_WIDE - iconBitmap().getWidth();
	               }
                  
	            	NOEGraphics.drawImage(myCanvas, iconBitmap() , l_currentx, this.absoluteY() + this.absoluteHeight() / 2 - (iconBitmap().getHeight() / 2) - (int)(1 * NOEView.scaleY), false);
	               l_currentx = newiconx;
	            }
	            
               if (l_label != "")
               {
                  
                  // The label is centred vertically on the box, and drawText uses the rect's
                  // bottom as the baseline.
                  Rect labelrect = new Rect(l_currentx, this.absoluteY() + this.absoluteHeight() / 2 - l_dims.height() / 2, l_dims.width() + l_currentx + (int)(1 * NOEView.scaleX), l_dims.height() + (this.absoluteY() + this.absoluteHeight() / 2 - l_dims.height() / 2));

                  myCanvas.drawText(l_label, labelrect.left, labelrect.top  + labelrect.height(), graphics);
                  
               }           	
	            
	            this.painted = true;
		   }
		   else if ((_visible == false) && (this.get_objectid() == 4688))
		   {
			   // An invisible 4688 box is erased rather than painted; every other case falls back
			   // to the base widget's paint.
			   hide(myCanvas);
		   }
		   else
		   {
			super.paint(myCanvas);
		   }
	    	
	    }    
	    
	    
		@Override
		public void Dispose() {
			super.Dispose();
		}
}

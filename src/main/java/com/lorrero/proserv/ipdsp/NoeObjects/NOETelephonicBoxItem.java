package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

/**
 * Makes a telephonicBoxItem and allows a telephonBoxItem to react to mouse/key event
 * 
 *
 */
public class NOETelephonicBoxItem extends NOEWidget
{
	/**
	 * Access key values accepted by set_accesskey; any other byte is ignored and the current key
	 * kept.
	 */
	public static final byte LEFT = 0;
	public static final byte RIGHT = 1;
	public static final byte UNSPECIFIED = 2;
	public static final int telBoxItemWidthConst = 28;
	/**
	 * Horizontal pitch of every item in the box; hit testing and painting both multiply it by the
	 * item position.
	 */
	public static int telBoxItemWidth= telBoxItemWidthConst;
	protected byte _accesskey = UNSPECIFIED; // Access key of the item
	public String _label; // Label of the item
	public boolean _focus = false; // Whether this is the active item or not
	public int itemPosition; 
	
	/**
	 * Get the access key of the item
	 * 
	 * @return the access key of the item
	 */
	public byte accesskey()
	{
		return _accesskey;
	}

	/**
	 * Sets the access key of the item
	 * 
	 * @param value the new access key (LEFT or RIGHT or UNSPECIFIED)
	 */
	public void set_accesskey(byte value)
	{
		// Only LEFT, RIGHT or UNSPECIFIED are stored; other values fall to default and leave
		// _accesskey unchanged.
		switch(value)
		{
		case LEFT:
			_accesskey = value;
			break;
		case RIGHT:
			_accesskey = value;
			break;
		case UNSPECIFIED:
			_accesskey = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Gets if this is the active item or not
	 * 
	 * @return if this is the active item or not
	 */
	public boolean focus()
	{
		return _focus;
	}

	/**
	 * Sets if this is the active item or not
	 * 
	 * @param value the new focus
	 */
	public void set_focus(boolean value)
	{
		byte i = 0;
		NOETelephonicBoxItem item = null;

		// Clearing focus never touches the container's _active index; only gaining focus updates
		// it.
		_focus = value;
		if(value == true)
		{
			// The container must be a NOETelephonicBox, or the cast throws. _active is set to this
			// item's index in telBoxItems; if the item is not in the list, _active stays as it
			// was.
			for(i=0;i<((NOETelephonicBox)container()).telBoxItems.size();i++)
			{
				item = (NOETelephonicBoxItem) ((NOETelephonicBox)container()).telBoxItems.get(i);

				if(item == this)
				{
					((NOETelephonicBox)container())._active = i;

					break;
				}
			}
		}
	}

	/**
	 * Gets the label of the item
	 * 
	 * @return the label of the item
	 */
	public String label()
	{
		return _label;
	}

	/**
	 * Sets the label of the item
	 * 
	 * @param value the new label
	 */
	public void set_label(String value)
	{
	    _label = value;
	    
	    // An empty label only marks the item changed, without showing the popup. A null label does
	    // not equal "", so it takes the popup path.
	    if(!"".equals(value))
	    {
			NOEView.telephonicBoxPopup.set_label(_label);
			// A zero box timeout leaves the popup's existing timeout in place.
			if(((NOETelephonicBox)(container())).timeout() != 0)
				NOEView.telephonicBoxPopup.set_timeout(((NOETelephonicBox)(container())).timeout());
			NOEView.telephonicBoxPopup.set_visible(true);
			
			NOEView.telephonicBoxPopup.set_hasChanged(true);
	    }
	    
	    set_hasChanged(true);
	}
	
	/**
	 * Checks if mouse event is on this NOEWidget
	 * 
	 * @param x x event position
	 * @param y y event position
	 * @param click in or out
	 * 
	 * @return is the event belongs to this NOEWidget
	 */
	@Override
	public boolean propagateMouseEvt(final int x, final int y, final boolean click)
	{
	    int lSkinWidth = 0, lSkinHeight = 0, lRow = 0;
	    
	    lSkinWidth  = NOEGraphics.getSkin("cct_tab_left").getWidth();
		lSkinHeight = NOEGraphics.getSkin("cct_tab_left").getHeight();
		
		// Vertical hit band sits 4 scaled pixels above _rowMapType1[2], one tab skin high,
		// matching the row used in paint.
		lRow = _rowMapType1[2] - lSkinHeight - ((int)(4*NOEView.scaleY));
		
	    //to check if the mouse is in the item
	    if(x >= container().absoluteX() + itemPosition*telBoxItemWidth+lSkinWidth && x <= container().absoluteX() + (itemPosition+1)*telBoxItemWidth+lSkinWidth
			        && y >= lRow && y <= lRow+lSkinHeight)
	    {	    
	        this.onMouseEvent(x, y);
	        return true;
	    }
	    
    	return false;
	}
	
	/**
	 * Dispatched the mousevent 
	 * 
	 * @param x x event position
	 * @param y y event position
	 */
	@Override
	public void onMouseEvent(final int x, final int y)
	{
		 IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_TELEPHONICBOX_EVENT,
				                      (short) get_objectid(), (byte) 0, null, 0, NOEView.context.getRoutingCode());
	}
	
	
	/**
	 * Fills the key and code lists with the codes associated to this item
	 */
	@Override
	public void getassociatedKey()
	{
		// The lists are rebuilt on every call, so they follow the current itemPosition and _icon.
		clearKeyList();
		clearCodeList();
		
		// Position 7 puts its position code first and the icon code after it; other positions add
		// the icon code first. Icons 0x81fc and 0x8200 both add the extra code.
		if(itemPosition==7)
		{
			addCode2List((char)0xE131) ;
			
			if(_icon == 0x81fc||_icon == 0x8200)
				addCode2List((char)0xE110) ;
		}
		else
		{
			if(_icon == 0x81fc||_icon == 0x8200)
				addCode2List((char)0xE110) ;
			
			addCode2List((char)0xE130) ;
		}
	}
	
	/**
	 * Add the associated key of this widget to the key list 
	 * and try to find the in the binding list
	 * 
	 * @param key the evt key
	 * 
	 * @returns if the evt was found of not
	 */
	@Override
	public boolean propagateKeyEvt(final KeyEvent key)
	{	  	
	    // The key list is refreshed before the base lookup, so bindings reflect the position set
	    // by the latest paint.
	    this.getassociatedKey();
	    return super.propagateKeyEvt(key);
	}
	
	/**
	 * Add the associated key of this widget to the key list 
	 * and try to find the in the binding list
	 * 
	 * @param key the evt key
	 * 
	 *@returns if the evt was found of not
	 */
	@Override
	public boolean propagateCodeEvt(final char key)
	{
	    this.getassociatedKey();
	    return super.propagateCodeEvt(key);
	}
	
	/**
	 * Handle the key event 
	 * 
	 * @param key the evt key
	 */
	@Override
	public void onKeyEvent(final KeyEvent key)
	{
	    IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_TELEPHONICBOX_EVENT,
	                                 (short) get_objectid(), (byte) 0, null, 0, NOEView.context.getRoutingCode());	
	}
	
	/**
	 * Handle the code event 
	 * 
	 * @param key the evt key
	 */
	@Override
	public void onCodeEvent(final char key)
	{
	    IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_TELEPHONICBOX_EVENT,
	                                 (short) this.get_objectid(), (byte) 0, null, 0, NOEView.context.getRoutingCode());
	}
	
	
	/**
	 * paint this object on the canvas at the given item position
	 *
	 * @param g - the canvas context
	 * @param row the position of the item in the box
	 */
	public void paint(Canvas g, final int row)
	{
		String type = "";
		int lSkinWidth = 0, lSkinHeight = 0, lRow = 0;

		if (_visible && (_hasChanged || _redraw) ) 
		{
			type = (_focus == true) ? "cct_tab_sel_" : "cct_tab_";

			lSkinWidth  = NOEGraphics.getSkin(type + "left").getWidth();
			lSkinHeight = NOEGraphics.getSkin(type + "middle").getHeight();
			// itemPosition is only updated when the item actually repaints. Until then, hit
			// testing and key codes use the last painted position, or 7 from the constructor.
			itemPosition = row;
			
			lRow = _rowMapType1[2] - lSkinHeight - ((int)(4*NOEView.scaleY));
			
			
			// Position 0 has no left cap, and its middle fills the pitch minus one cap. With pitch
			// 28 and cap 5, that is 23 pixels.
			if(row==0)
			{
				NOEGraphics.drawImage(g, NOEGraphics.getSkin(type + "middle"),
						container().absoluteX() + row*telBoxItemWidth + 0,
						lRow, -lSkinWidth + telBoxItemWidth + 0,
						lSkinHeight, false);
				
				NOEGraphics.drawImage(g, NOEGraphics.getSkin(type + "right"),
						container().absoluteX() + row*telBoxItemWidth + telBoxItemWidth - lSkinWidth + 0,
						lRow, false);
				
			}
			else if(row==7)
			{
				NOEGraphics.drawImage(g, NOEGraphics.getSkin(type + "left"),
						container().absoluteX() + row*telBoxItemWidth + 0,
						lRow, false);
				
				NOEGraphics.drawImage(g, NOEGraphics.getSkin(type + "middle"),
						container().absoluteX() + row*telBoxItemWidth + lSkinWidth + 0,
						lRow, -lSkinWidth + telBoxItemWidth + 0,
						lSkinHeight, false);
			}
			else
			{			
				NOEGraphics.drawImage(g, NOEGraphics.getSkin(type + "left"),
						container().absoluteX() + row*telBoxItemWidth + 0,
						lRow, false);
				
				// Inner tabs draw both caps, so the middle is the pitch minus two caps. With pitch
				// 28 and cap 5, that is 18 pixels.
				NOEGraphics.drawImage(g, NOEGraphics.getSkin(type + "middle"),
						container().absoluteX() + row*telBoxItemWidth + lSkinWidth + 0,
						lRow, -lSkinWidth*2 + telBoxItemWidth + 0,
						lSkinHeight, false);
				
				NOEGraphics.drawImage(g, NOEGraphics.getSkin(type + "right"),
						container().absoluteX() + row*telBoxItemWidth + telBoxItemWidth - lSkinWidth + 0,
						lRow, false);

			}

			if (_icon != 0)
			{
				iconBitmap().getHeight();

				// The icon is centred in the tab, then nudged 2 scaled pixels left and 1 scaled
				// pixel down.
				NOEGraphics.drawImage(g, iconBitmap(), container().absoluteX()
														- ((int)(2*NOEView.scaleX)) + row*telBoxItemWidth + telBoxItemWidth/2 - iconBitmap().getWidth()/2 + 0,
															   lRow + (lSkinHeight/2) - iconBitmap().getHeight()/2+ ((int)(1*NOEView.scaleX)),
							 		   false);
			}		
		}
		
		

		// Runs even when nothing was redrawn, so the base class paint always gets its turn.
		super.paint(g);

	}
	
	/**
	 * NOETelephonicBoxItem constructor
	 * 
	 * @param objectid the objectid
	 * @param anchorid the anchorid
	 */
	public NOETelephonicBoxItem(final int objectid, final int anchorid)
	{
			super(objectid, anchorid);
			set_accesskey(LEFT);
			_forceTopPosition = true;

			// Items start at position 7 until the first paint assigns their real position.
			itemPosition = 7;
	}
}

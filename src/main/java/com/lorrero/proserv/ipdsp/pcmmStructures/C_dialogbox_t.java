package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_dialogbox_t {
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public short border;
	/**
	 * The mode field is a short so that 0xFF can be held as 255, since that value is the close
	 * code described in the constructor doc.
	 */
	public short mode;
	public int timeout;
	public int icon;
	public String label;
	public short count;
	/**
	 * The wparam field is a signed Java byte, so any value above 127 is stored as a negative
	 * number.
	 */
	public byte wparam;
	/**
	 * The caller's items vector replaces this capacity-4 default.
	 */
	public Vector<dialogbox_items> items = new Vector<dialogbox_items>(4);
	
	public short halign;
	public short valign;
	public int cycling_time;
	public short fontid;
	/**
	 * The modal flag and halign, valign, cycling_time and fontid are never set by the constructor,
	 * so modal begins as false.
	 */
	public boolean modal;	// If modal the boxes under the dialbox are not visible
	
	/**
	 * c_dialogbox_t
	 * modes = 0 : c_popup creation message, only diplayed the popup if others popup are not visible
	 * modes = 1 : c_dialogbox_show message, kill other popups and diplay it
	 * modes = 2 : create a popup message in background and hide it
	 * modes = 3 : show a popup central message
	 * modes = 0xFF : close a modal popup central message set with mode=3
	 */
	public C_dialogbox_t(int objectid, int anchorid, short grid, short x, short y, 
			short w, short h, boolean visible, short border, short mode, int timeout,
			int icon, String label, short count, byte wparam, Vector<dialogbox_items> items) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.border = border;
		this.mode = mode;
		this.timeout = timeout;
		this.icon = icon;
		this.label = label;
		this.count = count;
		this.wparam = wparam;
		this.items = items;
	}

	@Override
	public String toString() {
		return "C_dialogbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible 
				+ ", cycling_time=" + cycling_time 
				+ ", fontid=" + fontid 
				+ ", halign=" + halign
				+ ", valign=" + valign 
				+ ", border=" + border 
				+ ", modal=" + modal 
				+ ", mode="+ mode 
				+ ", timeout=" + timeout 
				+ ", icon=" + icon + ", label=" + label 
				+ ", count=" + count 
				+ ", wparam=" + wparam 
				+ ", items=" + items + "]";
	}
}

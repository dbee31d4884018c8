/*
 * Mutable record for a telephony box widget: placement, visibility, an enable flag, a vsplit value
 * and a timeout, all held in public fields.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_telephonicbox_t {
	
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public int cycling_time;
	public boolean enable;
	public short vsplit;
	public long timeout;
		
	/**
	 * cycling_time and timeout are not taken here, so both stay 0 until a caller assigns them
	 * after construction.
	 */
	public C_telephonicbox_t(int objectid, int anchorid, short grid, short x,
			short y, short w, short h,  boolean visible, boolean enable,
			short vsplit) {
	
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.enable = enable;
		this.vsplit = vsplit;
	}

	@Override
	public String toString() {
		// Prints every field, including the two the constructor never sets, so 0 there means they
		// were never assigned.
		return "C_telephonicbox_t [objectid=" + objectid + ", anchorid="
				+ anchorid + ", grid=" + grid + ", x=" + x + ", y=" + y
				+ ", w=" + w + ", h=" + h + ", visible=" + visible
				+ ", cycling_time=" + cycling_time + ", enable=" + enable
				+ ", vsplit=" + vsplit + ", timeout=" + timeout + "]";
	}

}

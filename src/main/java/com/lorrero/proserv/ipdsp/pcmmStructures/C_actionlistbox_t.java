/*
 * Describes an action list box, meaning its geometry, display settings and a list of
 * actionlistbox_items, where the constructor fills only some fields.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_actionlistbox_t {
	public int objectid;		// objectid of listened table
	public int anchorid;
	public int cycling_time;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public short fontid;
	public short border;
	public short mode;
	public short count;
	public short active;
	/**
	 * timeout has package access and is never set here, so it stays 0.
	 */
	long timeout;
	public Vector<actionlistbox_items> items = new Vector<actionlistbox_items>(16);


	/**
	 * cycling_time, fontid, active and timeout are not parameters and keep their defaults of 0.
	 */
	public C_actionlistbox_t(int objectid, int anchorid, short grid,
			short x, short y, short w, short h, boolean visible, short count,
			short border, short mode, Vector<actionlistbox_items> items) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.count = count;
		this.border = border;
		this.mode = mode;
		// This replaces the initial Vector sized for 16 with the caller's list.
		this.items = items;
	}

	@Override
	public String toString() {
		// Omits cycling_time, fontid, active and timeout.
		return "C_actionlistbox_t [objectid=" + objectid + ", anchorid="
				+ anchorid + ", grid=" + grid + ", x=" + x + ", y=" + y
				+ ", w=" + w + ", h=" + h + ", visible=" + visible + ", count="
				+ count + ", border=" + border + ", mode=" + mode + ", items="
				+ items + "]";
	}
	
}

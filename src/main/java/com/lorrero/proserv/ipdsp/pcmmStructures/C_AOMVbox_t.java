/*
 * Holds the position, size, grid, visibility and active page of an AOMV box, tied to a listened
 * table by objectid.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_AOMVbox_t {
	public int objectid;		// objectid of listened table
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public short page_active;		// 0 = first page active, 1 = second page active

	/**
	 * Stores all nine arguments as given, with no range check on page_active or the geometry.
	 */
	public C_AOMVbox_t(int objectid, int anchorid, short grid,
			short x, short y, short w, short h, boolean visible,
			short page_active) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.page_active = page_active;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, for logging.
		return "C_AOMVbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", page_active="
				+ page_active + "]";
	}
}

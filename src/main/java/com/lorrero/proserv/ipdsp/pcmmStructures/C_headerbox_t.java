/*
 * Describes a header box with its geometry, visibility, icon and label.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_headerbox_t {
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public int cycling_time;
	public short fontid;
	public int icon;
	public String label;
	
	/**
	 * cycling_time and fontid are not parameters and stay 0.
	 */
	public C_headerbox_t(int objectid, int anchorid, short grid,
			short x, short y, short w, short h, boolean visible, int icon,
			String label) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.icon = icon;
		this.label = label;
	}

	@Override
	public String toString() {
		// Prints cycling_time and fontid too, so a fresh instance shows 0 for both.
		return "C_headerbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", cycling_time="
				+ cycling_time + ", fontid=" + fontid + ", icon=" + icon
				+ ", label=" + label + "]";
	}

	
}

/*
 * Describes an icon box with its geometry, visibility and icon id.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_iconbox_t {
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public int icon;
	public int cycling_time;
	
	/**
	 * cycling_time is not set and stays 0, and with no toString, printing yields Object's default
	 * form.
	 */
	public C_iconbox_t(int objectid, int anchorid, short grid,
			short x, short y, short w, short h, boolean visible, int icon) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.icon = icon;
	}
}

/*
 * Describes a checkbox with its geometry, visibility, icon, label and checked state, where the
 * constructor sets only some fields.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_checkbox_t {
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short h;
	public boolean visible;
	public int icon;
	public String label;
	public boolean state;
	public short w;
	public boolean enable;
	public short fontid;
	public short halign;
	public short valign;
	public int cycling_time;

	/**
	 * Structure for checkbox
	 * cycling_time, fontid, halign, valign are only used for the GUI management
	 */
	public C_checkbox_t(int objectid, int anchorid, short grid, short x, short y, 
			short h, boolean visible, int icon, String label, boolean state) {
		// w, enable, fontid, halign, valign and cycling_time are not parameters, so they stay at 0
		// or false until assigned directly.
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.h = h;
		this.visible = visible;
		this.icon = icon;
		this.label = label;
		this.state = state;
	}

	@Override
	public String toString() {
		// Leaves out w, enable and the GUI-only fields.
		return "C_checkbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", h=" + h
				+ ", visible=" + visible + ", icon=" + icon + ", label="
				+ label + ", state=" + state + "]";
	}
	
	
}

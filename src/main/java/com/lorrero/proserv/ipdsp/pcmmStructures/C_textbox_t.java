/*
 * Mutable record for a text widget: placement, font and alignment, an icon, a label, an append
 * string and a text mode, all in public fields.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_textbox_t {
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
	public short halign;
	public short valign;
	public int icon; // Icon reference
	public String label;
	public String append;
	public short mode; // Text mode

	/**
	 * Takes halign but not valign, fontid, cycling_time or append. Those stay 0, or null for
	 * append, until assigned directly.
	 */
	public C_textbox_t(int objectid, int anchorid, short grid, short x,
			short y, short w, short h, boolean visible, short halign,
			int icon, String label, short mode) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.halign = halign;
		this.icon = icon;
		this.label = label;
		this.mode = mode;

	}

	@Override
	public String toString() {
		// Omits valign, fontid, cycling_time and append, so differences in those fields do not
		// show in logs.
		return "C_textbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", halign=" + halign
				+ ", label=" + label + ", icon=" + icon + ", mode=" + mode
				+ "]";
	}

}

/*
 * Describes a date box with its geometry, alignment, font, cycling time and format string, all set
 * by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_datebox_t {
	public int objectid;
	public int anchorid;
	public short x;
	public short y;
	public short w;
	public short h;
	public short grid;
	public boolean visible;
	public short halign;
	public short valign;
	public int cycling_time;
	public short fontid;
	public String format;

	/**
	 * Unlike the other box classes, the parameter order here puts x, y, w and h before grid, and
	 * because these are all shorts, passing them in the wrong order still compiles.
	 */
	public C_datebox_t(int objectid, int anchorid, short x, short y, short w, short h, short grid, 
			boolean visible, short halign, short valign, int cycling_time, short fontid, String format) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.grid = grid;
		this.visible = visible;
		this.halign = halign;
		this.valign = valign;
		this.cycling_time = cycling_time;
		this.fontid = fontid;
		this.format = format;
	}

	@Override
	public String toString() {
		// Prints every field, though not in declaration order.
		return "C_datebox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible 
				+ ", cycling_time=" + cycling_time + ", fontid=" + fontid 
				+ ", halign=" + halign
				+ ", valign=" + valign + ", format=" + format + "]";
	}

	
	
}

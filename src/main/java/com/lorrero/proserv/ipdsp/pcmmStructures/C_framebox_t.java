package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_framebox_t {
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	/**
	 * The cycling_time comes in as an int and is stored without any bounds check.
	 */
	public int cycling_time; //cycling mode for control swipe
	public short border;
	public short vsplit; 		//vsplit plus the different presets: 0 inactive
	public boolean autospread;
	/**
	 * The field is a boolean, so it only records whether cycling is on or off, and the difference
	 * between the values 1 and 2 mentioned in this comment is lost.
	 */
	public boolean cycling;		//if 0  => cycling is OFF and if (1(or 2)) => cycling is ON  mode said differently you can have either a cyclic switching or a one way switching not a combination of the two .
	
	public C_framebox_t(int objectid, int anchorid, short grid,
			short x, short y, short w, short h, boolean visible,
			int cycling_time, short border, short vsplit, boolean autospread,
			boolean cycling) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.cycling_time = cycling_time;
		this.border = border;
		this.vsplit = vsplit;
		this.autospread = autospread;
		this.cycling = cycling;
	}

	@Override
	public String toString() {
		return "C_framebox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", cycling_time="
				+ cycling_time + ", border=" + border + ", vsplit=" + vsplit
				+ ", autospread=" + autospread + ", cycling=" + cycling + "]";
	}

	
}

/*
 * Mutable record for a timer widget: placement, alignment, icon and label, a state, a step
 * setting, a format string, a mode, and a current value with a separate notify value.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_timerbox_t {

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
	public int icon;
	public String label;
	public short state;
	public short incdec;
	public String format;
	public short mode;
	/**
	 * value is an int while value_notify is a long. The wider field can hold numbers that value
	 * cannot.
	 */
	public int value;
	public long value_notify;

	/**
	 * Sets every field except cycling_time and fontid, which stay 0. This class has no toString,
	 * so printing one gives the class name and hash.
	 */
	public C_timerbox_t(int objectid, int anchorid, short grid, short x,
			short y, short w, short h, boolean visible, short halign,
			short valign, int icon, String label, short state, short incdec,
			String format, short mode, int value, long value_notify) {
		
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.halign = halign;
		this.valign = valign;
		this.icon = icon;
		this.label = label;
		this.state = state;
		this.incdec = incdec;
		this.format = format;
		this.mode = mode;
		this.value = value;
		this.value_notify = value_notify;

	}

}

/*
 * Mutable record for a slider widget: placement, font and alignment, an icon and label, a current
 * value with its bounds, a step setting and a border. All fields are public and are filled in by
 * the single constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_sliderbar_t {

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
	/**
	 * The value, min and max fields are stored as passed. No order between them is checked here,
	 * so callers must keep value inside the range they mean to display.
	 */
	public long value;
	public long min;
	public long max;
	public short incdec;
	public short border;

	/**
	 * Assigns every parameter to the field of the same name, one to one. A call must pass all
	 * nineteen arguments in this order, and the shorts need casts when given int literals.
	 */
	public C_sliderbar_t(int objectid, int anchorid, short grid, short x,
			short y, short w, short h, boolean visible, int cycling_time,
			short fontid, short halign, short valign, int icon, String label,
			long value, long min, long max, short incdec, short border) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.cycling_time = cycling_time;
		this.fontid = fontid;
		this.halign = halign;
		this.valign = valign;
		this.icon = icon;
		this.label = label;
		this.value = value;
		this.min = min;
		this.max = max;
		this.incdec = incdec;
		this.border = border;
	}

	@Override
	public String toString() {
		// Leaves out cycling_time and fontid, so two sliders differing only in those fields print
		// identically.
		return "C_sliderbar_t [objectid=" + objectid + ", anchorid="
				+ anchorid + ", grid=" + grid + ", x=" + x + ", y=" + y
				+ ", w=" + w + ", h=" + h + ", visible=" + visible
				+ ", halign=" + halign + ", valign=" + valign + ", icon="
				+ icon + ", label=" + label + ", value=" + value + ", min="
				+ min + ", max=" + max + ", incdec=" + incdec + ", border="
				+ border + "]";
	}

}

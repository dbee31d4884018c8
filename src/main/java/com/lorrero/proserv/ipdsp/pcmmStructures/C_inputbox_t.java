/*
 * Describes an input box with its geometry, label, value, mask, password flag, focus and border
 * settings.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_inputbox_t {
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
	public String value;
	public boolean enable;
	public boolean password;
	public short border;
	public short size;
	public String mask;
	public boolean focus;
	public boolean inputborder;
	public int count;
	
	/**
	 * Prints every field, including the ones the constructor leaves at their defaults.
	 */
	@Override
	public String toString() {
		return "C_inputbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", cycling_time="
				+ cycling_time + ", fontid=" + fontid + ", halign=" + halign
				+ ", valign=" + valign + ", icon=" + icon + ", label=" + label
				+ ", value=" + value + ", enable=" + enable + ", password="
				+ password + ", border=" + border + ", size=" + size
				+ ", mask=" + mask + ", focus=" + focus + ", inputborder="
				+ inputborder + ", count=" + count + "]";
	}

	/**
	 * Structure for inputbox
	 * cycling_time, fontid, halign, valign are only used for the GUI management
	 */
	public C_inputbox_t(int objectid, int anchorid, boolean focus, short x, short y, 
			short w, short h, short halign, int icon, short grid, boolean visible,
			short size, boolean inputborder, int count, String label, 
			String value, String mask, boolean password) {
		// cycling_time, fontid, valign, enable and border are not parameters. They stay at 0 or
		// false, so enable reads false unless it is set directly.
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.focus = focus;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.halign = halign;
		this.icon = icon;
		this.grid = grid;
		this.visible = visible;
		this.size = size;
		this.inputborder = inputborder;
		// count is an int here, whereas the other box classes declare it as a short.
		this.count = count;
		this.label = label;
		this.value = value;
		this.mask = mask;
		this.password = password;
	}
	
	
}

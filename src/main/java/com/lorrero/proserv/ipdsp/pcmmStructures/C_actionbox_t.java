/*
 * Describes an action box with its geometry, visibility, icon, label, value and ownership bitmask,
 * filled wholly by the constructor and printed by toString.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_actionbox_t {
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public int icon;
	public String label;
	public String value;
	public short ownership;		//bitmask, 1 for yes, 0 for no
								//bit-0 : handset event
								//bit-1 : headset event
								//bit-2 : reserved
								//bit-3 : speaker event
								//bit-4 : reserved
								//bit-5 : reserved
								//bit-6 : reserved
								//bit-7 : reserved
	
	public C_actionbox_t(int objectid, int anchorid, short grid,
			short x, short y, short w, short h, boolean visible, int icon,
			String label, String value, short ownership) {
		// Every field is assigned here, so no member keeps a default value.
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
		this.value = value;
		// ownership is a bitmask as the field comment lays out, so for example 0x09 = 1 + 8 sets
		// bit-0 (handset) and bit-3 (speaker).
		this.ownership = ownership;
	}

	@Override
	public String toString() {
		// Lists all twelve fields, including ownership as a plain decimal number.
		return "C_actionbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", icon=" + icon
				+ ", label=" + label + ", value=" + value + ", ownership="
				+ ownership + "]";
	}	
}

package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_popupbox_t {
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public int cycling_time;
	public boolean modal;
	/**
	 * The mode field is a short so that the 0xFF close code is held as 255 rather than as a
	 * negative byte.
	 */
	public short mode;
	/**
	 * The timeout here is a long, while in C_dialogbox_t the same field is an int.
	 */
	public long timeout;
	public short border;
	
	/**
	 * c_popupbox_t
	 * modes = 0 : c_popup creation message, only diplayed the popup if others popup are not visible
	 * modes = 1 : c_dialogbox_show message, kill other popups and diplay it
	 * modes = 2 : create a popup message in background and hide it
	 * modes = 3 : show a popup central message
	 * modes = 0xFF : close a modal popup central message set with mode=3
	 */
	public C_popupbox_t(int objectid, int anchorid, short grid, short x, short y, short w,
			short h, boolean visible, int cycling_time, boolean modal, short mode, long timeout, short border) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.cycling_time = cycling_time;
		this.modal = modal;
		this.mode = mode;
		this.timeout = timeout;
		this.border = border;
	}

	@Override
	public String toString() {
		return "C_popupbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", cycling_time="
				+ cycling_time + ", modal=" + modal + ", mode=" + mode 
				+ ", timeout=" + timeout + ", border=" + border + "]";
	}

	
	
}

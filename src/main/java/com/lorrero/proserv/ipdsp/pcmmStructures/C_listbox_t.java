/*
 * Describes a list box, meaning its geometry, selection and display flags, window bounds and a
 * list of Listbox_items, with most fields set by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_listbox_t {
	public int objectid;
	public int anchorid;
	public short grid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public short mode;
	public short active;
	public boolean showevent;
	public boolean showactive;
	public boolean circular;
	/**
	 * realcount, start and count are stored as given, and the constructor does not check any of
	 * them against items.size().
	 */
	public short realcount;
	public short start;
	public short count;	//list next count items , count=0=>nothing
	public short border;
	public short advanced_mode;
	public int cycling_time;
	public short fontid;
	public short halign;
	public short valign;
	/**
	 * The Vector sized for 32 is replaced by the constructor's items argument.
	 */
	public Vector<Listbox_items> items = new Vector<Listbox_items>(32);

	/**
	 * Real listbox does not use anchor=grid=cycling_time=fontid=halign=valign,but AOM-robot does
	 */
	public C_listbox_t(int objectid, int anchorid, short grid, short x, short y,
			short w, short h, boolean visible, short mode, short active,
			boolean showevent, boolean showactive, boolean circular,
			short realcount, short start, short count, short border,
			short advanced_mode, Vector<Listbox_items> items) {
		// cycling_time, fontid, halign and valign are not parameters and stay 0, even though
		// anchorid and grid are passed in.
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.mode = mode;
		this.active = active;
		this.showevent = showevent;
		this.showactive = showactive;
		this.circular = circular;
		this.realcount = realcount;
		this.start = start;
		this.count = count;
		this.border = border;
		this.advanced_mode = advanced_mode;
		// items is stored as passed, with no copy made, so later changes to the caller's Vector
		// show here.
		this.items = items;
	}

	@Override
	public String toString() {
		// Lists every field except cycling_time, fontid, halign and valign, so those four must be
		// read directly when debugging.
		return "C_listbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", mode=" + mode
				+ ", active=" + active + ", showevent=" + showevent
				+ ", showactive=" + showactive + ", circular=" + circular
				+ ", realcount=" + realcount + ", start=" + start + ", count="
				+ count + ", border=" + border + ", advanced_mode=" + advanced_mode + ", items="
				+ items + "]";
	}

	
	
}

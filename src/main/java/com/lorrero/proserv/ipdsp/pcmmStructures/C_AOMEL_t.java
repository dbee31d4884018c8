/*
 * Holds one AOMEL table, meaning its object id, address, icon and label switches, event mode and
 * AOMEL_items list, in public fields that the constructor fills.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_AOMEL_t {
	public int objectid;
	public short address;
	public boolean all_icons_off;
	public boolean all_labels_off;
	public short eventmode;
	public short count;
	/**
	 * The Vector sized for 14 is discarded once the constructor assigns the caller's list.
	 */
	public Vector<AOMEL_items> items = new Vector<AOMEL_items>(14);
	
	public C_AOMEL_t(int objectid, short address, boolean all_icons_off, boolean all_labels_off,
			short eventmode, short count, Vector<AOMEL_items> items) {
		this.objectid = objectid;
		this.address = address;
		this.all_icons_off = all_icons_off;
		this.all_labels_off = all_labels_off;
		this.eventmode = eventmode;
		this.count = count;
		this.items = items;
	}
}

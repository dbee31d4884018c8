/*
 * Holds an on/off flag, a count and a list of leds_items for an LED object.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_leds_t {
	public int objectid;
	public boolean onoff;
	public short count;
	
	/**
	 * The constructor replaces this Vector sized for 9 with the caller's list.
	 */
	public Vector<leds_items> items = new Vector<leds_items>(9);

	public C_leds_t(int objectid, boolean onoff, short count, Vector<leds_items> items) {
		this.objectid = objectid;
		this.onoff = onoff;
		this.count = count;
		this.items = items;
	}

	@Override
	public String toString() {
		return "C_leds_t [objectid=" + objectid + ", onoff=" + onoff
				+ ", count=" + count + ", items=" + items + "]";
	}
	
	
}

/*
 * Mutable record for a tab widget: placement, the active tab, the number of tabs shown, a mode
 * flag, pActive, and the tab entries as a Vector of Tabbox_items.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_tabbox_t {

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
	public short active; // Specific property for tabbox (index of active tab)
	/**
	 * This is a separate field from items.size(), and nothing in this class keeps the two equal.
	 */
	public short count; // Specific property for tabbox (number of tabs to be
	// displayed)
	public short advanced_mode;
	/**
	 * This default Vector of capacity 16 is replaced by the constructor's argument. A tabbox built
	 * through that constructor therefore holds whatever the caller passed, including null.
	 */
	public Vector<Tabbox_items> items = new Vector<Tabbox_items>(16); // tab items
	public long pActive;

	/**
	 * Stores the caller's Vector reference, not a copy, so later changes to that Vector show up
	 * here. cycling_time and fontid are not parameters and stay 0.
	 */
	public C_tabbox_t(int objectid, int anchorid, short grid, short x,
			short y, short w, short h, boolean visible, short active,
			short count, short advanced_mode, long pActive,
			Vector<Tabbox_items> items) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.grid = grid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.active = active;
		this.count = count;
		this.advanced_mode = advanced_mode;
		this.items = items;
		this.pActive = pActive;
	}

	@Override
	public String toString() {
		// Includes items, which Vector prints by calling toString on each Tabbox_items, so output
		// grows with the tab count.
		return "C_tabbox_t [objectid=" + objectid + ", anchorid=" + anchorid
				+ ", grid=" + grid + ", x=" + x + ", y=" + y + ", w=" + w
				+ ", h=" + h + ", visible=" + visible + ", cycling_time="
				+ cycling_time + ", fontid=" + fontid + ", active=" + active
				+ ", count=" + count + ", advanced_mode=" + advanced_mode
				+ ", items=" + items + ", pActive=" + pActive + "]";
	}

}

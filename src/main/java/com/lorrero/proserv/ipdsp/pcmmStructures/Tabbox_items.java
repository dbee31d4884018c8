/*
 * Entry of a tab widget, with an icon, a label and a value string, held in C_tabbox_t's items
 * Vector.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class Tabbox_items {

	public int icon;
	public String label;
	public String value;

	public Tabbox_items(int _icon, String _label, String _value) {

		this.icon = _icon;
		this.label = _label;
		this.value = _value;

	}

	/**
	 * Used when C_tabbox_t prints its items.
	 */
	@Override
	public String toString() {
		return "Tabbox_items [icon=" + icon + ", label=" + label + ", value="
				+ value + "]";
	}

}

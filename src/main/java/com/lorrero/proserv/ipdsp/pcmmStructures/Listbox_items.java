/*
 * Immutable-by-convention entry of a list widget: icon, label, value string and an ownership code,
 * set once by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class Listbox_items {

	public int icon;
	public String label;
	public String value;
	public short ownership;

	/**
	 * Copies the four arguments into fields. Null strings are kept and print as "null".
	 */
	public Listbox_items(int _icon, String _label, String _value,
			short _ownership) {

		this.icon = _icon;
		this.label = _label;
		this.value = _value;
		this.ownership = _ownership;

	}

	@Override
	public String toString() {
		return "Listbox_items [icon=" + icon + ", label=" + label + ", value="
				+ value + ", ownership=" + ownership + "]";
	}

}

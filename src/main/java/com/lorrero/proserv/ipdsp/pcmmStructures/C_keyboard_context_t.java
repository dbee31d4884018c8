/*
 * Describes a keyboard context, meaning an overall ownership and event mode, per-key-group
 * ownerships and a list of s_keyboard_context_items, all set by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_keyboard_context_t {
	public int objectid;
	public short ownership;
	public short eventmode;
	
	/**
	 * These hold an ownership value for each key group, kept alongside the overall ownership
	 * field.
	 */
	public short numpad_ownership;
	public short navigator_ownership;
	public short telephony_ownership;
	public short progkeys_ownership;
	public short softkeys_ownership;
	public short alphakeys_ownership;
	public short numpad_eventmode;
	
	public short count;
	/**
	 * The Vector sized for 78 is discarded once the constructor assigns items.
	 */
	public Vector<s_keyboard_context_items> items = new Vector<s_keyboard_context_items>(78);
	
	public C_keyboard_context_t(int objectid, short ownership, short eventmode,
			short numpad_ownership, short navigator_ownership,
			short telephony_ownership, short progkeys_ownership,
			short softkeys_ownership, short alphakeys_ownership, short numpad_eventmode,
			short count, Vector<s_keyboard_context_items> items) {
		// All twelve fields are assigned, and there is no toString, so printing yields Object's
		// default form.
		this.objectid = objectid;
		this.ownership = ownership;
		this.eventmode = eventmode;
		this.numpad_ownership = numpad_ownership;
		this.navigator_ownership = navigator_ownership;
		this.telephony_ownership = telephony_ownership;
		this.progkeys_ownership = progkeys_ownership;
		this.softkeys_ownership = softkeys_ownership;
		this.alphakeys_ownership = alphakeys_ownership;
		this.numpad_eventmode = numpad_eventmode;
		this.count = count;
		this.items = items;
	}
}

/*
 * Mutable record of terminal settings and identity: system id, MTU, idle-state flags, version and
 * serial strings with their size fields, memory sizes, reset and session settings, and link
 * details.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_terminal_t {
	public int objectid;
	public short system_id;
	public int mtu;
	public int arp_spoofing;
	public boolean PS_idle_state;
	public boolean CS_idle_state;
	public String softversion;
	/**
	 * The *_size fields are stored apart from their strings. Nothing here sets them from length(),
	 * so callers must keep each pair in step.
	 */
	public int softversion_size;
	public String hardversion;
	public int hardversion_size;
	public String serialnum;
	public int serialnum_size;
	public int rom_size;
	public int ram_size;
	public short reset_mode;
	public int session_timeout;
	public boolean negative_ack;
	public int reset_cause; // Terminal reset cause
	public short term_type; // Terminal type
	public short link_type; // Local connectivity (cable/wireless)

	/**
	 * Only id, mtu and system_id are set. The strings stay null and every other number stays 0 or
	 * false.
	 */
	public C_terminal_t(int id, int mtu, short system_id) {

		this.system_id = system_id;
		this.mtu = mtu;
		this.objectid = id;

	}

	@Override
	public String toString() {
		return "C_terminal_t [system_id=" + system_id + "]";
	}

}

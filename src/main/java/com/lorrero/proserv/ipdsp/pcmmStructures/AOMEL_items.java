package com.lorrero.proserv.ipdsp.pcmmStructures;

/**
 * One entry of an AOMEL item table, and the constructor stores every field exactly as given with
 * no range or null checks.
 */
public class AOMEL_items {
	public short type; 		// 0x00 = always active, 0x01 = reserved for aomel mode, 0x02 = applied when listened table show a j_off event at this index, 0x04 = applied when listened table show a j_on  event at this index, 0xFF = not active ( inactive item )
	public int icon;
	public String label;
	public long value;
	/**
	 * The type and ownership fields are kept as short even though they carry 8-bit codes, so a
	 * value such as 0xFF stays 255 here instead of turning negative as it would in a Java byte.
	 */
	public short ownership;	// bitmask, 1 for yes, 0 for no
	                                  //bit-0 : handset event
	                                  //bit-1 : headset event
	                                  //bit-2 : reserved
	                                  //bit-3 : speaker event
	                                  //bit-4 : reserved
	                                  //bit-5 : reserved
	                                  //bit-6 : reserved
	                                  //bit-7 : reserved
	public AOMEL_items(short type, int icon, String label, long value,
			short ownership) {
		super();
		this.type = type;
		this.icon = icon;
		this.label = label;
		this.value = value;
		this.ownership = ownership;
	}
}

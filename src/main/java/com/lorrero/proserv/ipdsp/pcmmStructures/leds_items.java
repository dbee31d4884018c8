/*
 * Pairs a mode number with a color number, both shorts set by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class leds_items {
	
	
	public short mode;
	public short color;
	
	
	public leds_items(short mode, short color) {
		this.mode = mode;
		this.color = color;
	}


}

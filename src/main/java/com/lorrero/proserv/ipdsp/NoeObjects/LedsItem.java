/*
 * Holds one LED's state: a mode kept in 0..3, a color kept in 0..2, and an on flag; the setters
 * ignore out-of-range values and keep the previous one.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

public class LedsItem {
	
	
	
	protected byte _mode;
	public byte mode() {
		return _mode; 
	}
	public void set_mode(byte value) {
		if ((value <= 3) && (value >= 0)) {
			_mode = value;
		}
	}
	
	protected byte _color;
	public byte color() {
		return _color;
	}
	
	public void set_color (byte value) {
		if ((value <= 2) && (value >= 0)) {
			_color = value;
		}
	}
	
	private boolean on;
	
	public boolean isOn() {
		return on;
	}
	
	public void setOn(boolean on) {
		this.on = on;
	}
	
	private NOELeds _owner;
	
	public LedsItem(byte mode, byte color) {
		set_mode(mode);
		set_color(color);
	} 
}

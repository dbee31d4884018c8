package com.lorrero.proserv.ipdsp.AppObjects;

/**
 * A font of the NOE screen: a family name handed to Typeface.create, a size in pixels and a
 * Typeface style (0 normal, 1 bold). Shared instances are resized in place by setSize when the
 * view scales.
 */
public class NOEFont {

	private final String family;
	/**
	 * A byte, so a size must lie between -128 and 127. setSize changes the size for every holder
	 * of this shared instance.
	 */
	private byte size;
	private final byte style;

	public NOEFont(String family, byte size, byte style) {
		this.family = family;
		this.size = size;
		this.style = style;
	}

	public String getFamily() {
		return family;
	}

	public int getSize() {
		return size;
	}

	public void setSize(byte size) {
		this.size = size;
	}

	public int getStyle() {
		return style;
	}
}

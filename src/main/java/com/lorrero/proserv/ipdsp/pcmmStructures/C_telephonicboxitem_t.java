/*
 * Mutable record for one entry of a telephony box: ids, icon, access key, focus flag and label.
 * The public fields can be accessed directly or through the getters and setters, which hold no
 * other logic.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_telephonicboxitem_t {

	public int objectid;
	public int anchorid;
	public int icon;
	public byte accesskey;
	public boolean focus;
	public String label;
	
	
	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * The declared return type is short, so the stored byte is widened with its sign kept. A
	 * stored byte of -1 comes back as -1, not 255.
	 */
	public short getAccesskey() {
		return accesskey;
	}

	/**
	 * The parameter is a byte, so a caller holding a short or int value must cast it, which drops
	 * the high bits.
	 */
	public void setAccesskey(byte accesskey) {
		this.accesskey = accesskey;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}


	/**
	 * Sets all six fields. objectid and anchorid have no getters or setters and are reached only
	 * as public fields.
	 */
	public C_telephonicboxitem_t(int objectid, int anchorid, int icon, byte accesskey,
			boolean focus, String label) {
		
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.icon = icon;
		this.accesskey = accesskey;
		this.focus = focus;
		this.label = label;
	}

	@Override
	public String toString() {
		return "C_telephonicboxitem_t [objectid=" + objectid + ", anchorid="
				+ anchorid + ", icon=" + icon + ", accesskey=" + accesskey
				+ ", focus=" + focus + ", label=" + label + "]";
	}

	
}

/*
 * List-entry record holding an ownership code, a label and a value string, set by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class actionlistbox_items {

	public short ownership;
	public String label;
	public String value;

	
	public  actionlistbox_items (short ownership,String label,String value){
		this.ownership = ownership;
		this.label = label;
		this.value = value;
	}
}

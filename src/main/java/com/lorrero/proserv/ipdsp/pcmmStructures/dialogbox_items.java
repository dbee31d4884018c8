/*
 * Action entry of a dialog box: an icon number, a label and a value string.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class dialogbox_items {
	
	public int action_icon;
	public String action_label;
	public String action_value;
	
	/**
	 * Stores all three arguments as given, keeping nulls.
	 */
	public dialogbox_items(int action_icon, String action_label, String action_value){
		
		this.action_icon = action_icon;
		this.action_label = action_label;
		this.action_value = action_value;
	}

}

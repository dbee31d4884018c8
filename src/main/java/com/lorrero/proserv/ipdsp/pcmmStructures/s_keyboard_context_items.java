/*
 * Pairs two shorts, an ownership code and an event mode, set by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class s_keyboard_context_items {

	  public short key_ownership;  	  
	  public short key_eventmode;
	  
	  public s_keyboard_context_items(short key_ownership,short key_eventmode){
		  
		  this.key_ownership=key_ownership;
		  this.key_eventmode=key_eventmode;
	  }
	
}

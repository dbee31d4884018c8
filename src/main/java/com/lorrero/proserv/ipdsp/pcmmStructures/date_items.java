/*
 * Pair of two strings named today and tomorrow, both set by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class date_items {

	 public String today;
	 public String tomorrow;
	 
	 public date_items (String today,String tomorrow){
		 this.today=today;
		 this.tomorrow=tomorrow;
	 }
}

/*
 * Holds a date and time split into fields, along with a list of date_items.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_date_t{
	public int objectid;
	public int year;
	public short month;
	public short day;
	public short h;
	public short m;
	public short s;
	public Vector<date_items> items = new Vector<date_items>(2);

	/**
	 * objectid is not a parameter and stays 0, while the Vector sized for 2 is replaced by items.
	 */
	public C_date_t(int year, short month, short day, short h, short m, short s, Vector<date_items> items) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.h = h;
		this.m = m;
		this.s = s;
		this.items = items;
	}
}

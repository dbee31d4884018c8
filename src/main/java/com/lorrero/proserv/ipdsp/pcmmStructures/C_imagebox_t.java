/*
 * Describes an image box with its geometry, format, size, data, appended data and uri.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_imagebox_t {
	public int objectid;
	public int anchorid;
	public short x;
	public short y;
	public short w;
	public short h;
	public boolean visible;
	public short format;
	public long size;
	public String data;
	public String append;
	public String uri;
	/**
	 * data_size, append_size, cycling_time and grid get no constructor argument and stay 0.
	 */
	public long data_size;
	public long append_size;
	public int cycling_time;
	public short grid;

	/**
	 * Unlike most boxes, this constructor takes no grid, and size is stored apart from data_size.
	 */
	public C_imagebox_t(int objectid, int anchorid, short x, short y,
			short w, short h, boolean visible, short format, long size, String data, String append, String uri) {
		this.objectid = objectid;
		this.anchorid = anchorid;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.visible = visible;
		this.format = format;
		this.size = size;
		this.data = data;
		this.append = append;
		this.uri = uri;
	}


}

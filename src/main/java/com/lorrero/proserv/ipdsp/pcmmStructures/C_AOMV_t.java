package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_AOMV_t {
	public int objectid;
	public short count;
	/**
	 * The constructor overwrites this vector with the caller's reference, so the initial capacity
	 * of 72 goes unused after construction.
	 */
	public Vector<AOMV_items> items = new Vector<AOMV_items>(72);

	public C_AOMV_t(int objectid, short count, Vector<AOMV_items> items) {
		this.objectid = objectid;
		// Nothing ties count to items.size(), so any code that walks the list has to choose one of
		// the two and keep to it.
		this.count = count;
		this.items = items;
	}

	@Override
	public String toString() {
		return "C_AOMV_t [objectid=" + objectid + ", count=" + count
				+ ", items=" + items + "]";
	}
	
	
	   /**
	    * @return the objectid
	    */
	   public int getObjectid() {
	      return objectid;
	   }

	   /**
	    * @param objectid the objectid to set
	    */
	   public void setObjectid(int objectid) {
	      this.objectid = objectid;
	   }

	   /**
	    * @return the count
	    */
	   public short getCount() {
	      return count;
	   }

	   /**
	    * @param count the count to set
	    */
	   public void setCount(short count) {
	      this.count = count;
	   }

	   /**
	    * @return the items
	    */
	   public Vector<AOMV_items> getItems() {
	      return items;
	   }

	   /**
	    * @param items the items to set
	    */
	   public void setItems(Vector<AOMV_items> items) {
	      this.items = items;
	   }

	   
	}

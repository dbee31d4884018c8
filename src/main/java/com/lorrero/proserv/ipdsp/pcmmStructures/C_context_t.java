/*
 * Pairs an object id with an ownership value, with both fields set by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class C_context_t {
	public int objectid;
	public short ownership;
	public C_context_t(int objectid, short ownership) {
		this.objectid = objectid;
		this.ownership = ownership;
	}
	@Override
	public String toString() {
		return "C_context_t [objectid=" + objectid + ", ownership=" + ownership
				+ "]";
	}
	
	
}

/*
 * Records whether CS (1) or PS (2) owns the display and maps that owner to device routing code 21
 * or 22. set_ownership also swaps which of NOEView.cs and NOEView.ps is visible, while
 * setOwnership only stores the value.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import com.lorrero.proserv.ipdsp.NOEView;

public class NOEContext extends NOEObject
{
	public static final int NOE_DEVICE_ROUTING_CODE_CS = 21 ;
	public static final int NOE_DEVICE_ROUTING_CODE_PS = 22 ;
	public static final byte CONTEXT = 0 ;
	public static final byte CS = 1 ;
	public static final byte PS = 2 ;

	//properties
	protected byte _ownership = CS ;

	public byte ownership()
	{
		return _ownership ;
	}
	public void set_ownership(byte value)
	{
		// Values other than PS and CS are ignored.
		switch (value)
		{
			case PS:
				NOEView.cs.set_visible(false);
				NOEView.ps.set_visible(true);
				_ownership = value ;
				break ;
			case CS:
				NOEView.ps.set_visible(false);
				NOEView.cs.set_visible(true);
				_ownership = value ;
				break ;
		}
	}



	public byte getRoutingCode(){

		if(ownership() == PS)	return NOE_DEVICE_ROUTING_CODE_PS ;
		return NOE_DEVICE_ROUTING_CODE_CS ;

	}

	/**
	 * An object ownership of 0, or any unknown value, falls back to the context's own routing
	 * code.
	 */
	public byte getRoutingCode(byte objectownership){

		if(objectownership == PS)	return NOE_DEVICE_ROUTING_CODE_PS ;
		if(objectownership == CS)	return NOE_DEVICE_ROUTING_CODE_CS;
		return this.getRoutingCode();


	}

	public void setOwnership(byte _ownership) {
		this._ownership = _ownership;
	}

	//constructor
	public NOEContext(int objectid)
	{
		super(objectid);
	}
}

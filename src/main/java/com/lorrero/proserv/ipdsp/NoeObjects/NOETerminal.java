package com.lorrero.proserv.ipdsp.NoeObjects;

/**
 * Encapsulates the terminal system information and main parameters
 * 
 *
 */
public class NOETerminal extends NOEObject
{
	public final byte UPDATE_NONE = 0;
	public final byte UA_LINK = 0;
	public final byte IP_LINK = 1;

	public final byte NOE_A	   = 32;
	public final byte NOE_B	   = 33;
	public final byte NOE_C    = 34;
	public final byte NOE_D    = 38;

	public final short OXE_TYPE = 0;
	public final short OXO_TYPE = 1;

	/*Reset cause (in case of NOE reseted by software)*/
	protected int _reset_cause;
	/*NOE reset mode (disable or not) */
	protected int _reset_mode;
	/*MTU size for IP frame*/
	protected byte _mtu;
	/*negative Ack allowed or not */
	protected boolean _negative_ack;
	/*inter Session timeout in min (0-1440)*/
	protected int _session_timeout;
	/*ARP autoflush time in min (0=disabled)*/
	protected int _arp_spoofing;
	/*IP-DECT connection type link (UA or IP)*/
	protected byte _link_type;
	/*NOE terminal type*/
	protected byte _term_type;
	/*Indicates if Circuit Switch is idle or not*/
	protected boolean _CS_idle_state;
	/*Indicates if Packet Switch is idle or not*/
	protected boolean _PS_idle_state;
	/*RAM size in bytes*/
	protected long _ram_size;
	/*ROM size in bytes*/
	protected long _rom_size;
	/*Received from call server */
	protected short _system_id;


	public int get_reset_mode()
	{
		return _reset_mode;
	}

	public void set_reset_mode(final int value)
	{
		if(value == 0)
			_reset_mode = value;
		else
			_reset_mode = value;
	}

	public byte get_mtu()
	{
		return _mtu;
	}

	public void set_mtu(final byte value)
	{
		_mtu = value;
	}

	public boolean negative_ack()
	{
		return _negative_ack;
	}

	public void set_negative_ack(final boolean value)
	{
		_negative_ack = value;
	}

	public int session_timeout()
	{
		return _session_timeout;
	}

	public void set_session_timeout(final int value)
	{	
		// Values outside 0 to 1440 minutes are stored as 0 rather than rejected.
		if(value < 0 || value > 1440)
			_session_timeout = 0;
		else
			_session_timeout = value;
	}

	public int arp_spoofing()
	{
		return _arp_spoofing;
	}

	public void set_arp_spoofing(final int value)
	{
		_arp_spoofing = value;
	}

	public byte link_type()
	{
		return _link_type;
	}
	
	public byte term_type()
	{
		return _term_type;
	}

	public boolean CS_idle_state()
	{
		return _CS_idle_state;
	}

	public void set_CS_idle_state(final boolean value)
	{
		
	}

	public boolean PS_idle_state()
	{
		return _PS_idle_state;
	}

	public void set_PS_idle_state(final boolean value)
	{		
		
	}

	public long ram_size()
	{
		return _ram_size;
	}

	public long rom_size()
	{
		return _rom_size;
	}

	public long system_id()
	{
		// The short is widened to long, so negative ids keep their sign.
		return _system_id;
	}
	
	public void set_system_id(final short val)
	{
		_system_id = val;
	}
	
	public int reset_cause()
	{
		return 0;
	}

	/**
	 * NOETerminal Constructor
	 * 
	 * @param objectid the objectid
	 */
	public NOETerminal(final int objectid)
	{
		super(objectid);
		
		// Defaults: IP link, NOE_D terminal, MTU 23, both switches idle, RAM 32768 bytes and ROM
		// 8192 bytes.
		this._reset_mode	  =	0;
		this._mtu 	   		  =	23;
		this._negative_ack     =	true;
		this._session_timeout  =	0;
		this._arp_spoofing	  =	0;
		this._link_type		  =	IP_LINK;
		this._term_type	      = NOE_D;
		this._CS_idle_state    =	true;
		this._PS_idle_state	  =	true;
		this._ram_size 		  =	32768;
		this._rom_size 		  =	8192;
		this._system_id		  =	0;
	}
}

/*
 * Holds the keyboard ownership and event-mode settings of a NOE context: one ownership byte per
 * key group, plus a list of per-key items. Every ownership getter, including the items' getter,
 * resolves a stored 0 to the ownership of the NOEContext at NOEView.objects index 0. That object
 * must therefore exist whenever a group has no value of its own. Ownership setters accept only 0,
 * 1 and 2 and silently ignore anything else, while event modes are stored unchecked.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

public	class	NOEKeyboardContext extends NOEObject
{
    /**
     * Per-key entry. Its constructor stores ownership unchecked, so only set_key_ownership applies
     * the 0, 1, 2 rule.
     */
    public class KeyboardContextItem
    {
    	protected		byte _key_ownership;
		protected		byte _key_eventmode;

        public byte key_ownership() {
            // Zero means inherit: a stored 0 with context ownership 2 returns 2. A non-NOEContext
            // object at index 0 makes the cast throw ClassCastException.
            return (_key_ownership != 0) ? _key_ownership : ((NOEContext) NOEView.objects.get(0)).ownership();
        }

        public void set_key_ownership(byte _key_ownership) {
            if(_key_ownership == 1        ||
                    _key_ownership == 2     ||
                    _key_ownership == 0)
            {
                this._key_ownership = _key_ownership;
            }
        }

        public byte key_eventmode() {
            return _key_eventmode;
        }

        public void set_key_eventmode(byte _key_eventmode) {
            this._key_eventmode = _key_eventmode;
        }
    
    	public KeyboardContextItem(byte key_ownership, byte key_eventmode)
		{
			_key_ownership	= key_ownership;				
			_key_eventmode	= key_eventmode;				
		}

	}	
	
	/**
	 * Upper bound on item positions, so valid insert indexes are 0 to 77.
	 */
	public final static byte	MAX_ITEMS	= 78;	
	
	/**
	 * Ordered per-key items. Positions shift as items are inserted or deleted.
	 */
	public Vector<KeyboardContextItem> items	= new Vector<KeyboardContextItem>();
	

	public	int 	count()
	{
		return items.size();
	}
	
	
	
	/**
	 * The new item pushes the item at that index and all later items up by one. With 3 items,
	 * index 3 appends and index 5 is ignored.
	 */
	public	void	insertItem(byte	index, byte key_ownership, byte key_eventmode)
	{
		// Index must be between 0 and 77, and no greater than the current size.
		if ((index >= 0) && (index < MAX_ITEMS) && (index <= items.size()))
		{		
			items.add	(index, new KeyboardContextItem(key_ownership,key_eventmode));
		}
	}
	
	
	
	/**
	 * Out-of-range indexes are ignored. Later items move down by one.
	 */
	public	void	deleteItem(int	index)
	{
		if ((index >= 0) && (index < items.size()))
		{
			items.remove(index);
		}
	}
	
	
	
	public void	clear()
	{
		items.clear();
	}
	
	
	
    public	byte	ownership()
    {
        return (_ownership != 0) ? _ownership : ((NOEContext) NOEView.objects.get(0)).ownership();
    }




    public	void	set_ownership(byte	value)
    {
    	if(value == 1        ||
            	value == 2     ||
            	value == 0)
        	_ownership = value;
    }



    /**
     * Group ownership fields start at 0, so until they are set they all inherit the context's
     * ownership.
     */
    protected		byte 		_ownership;
    
    
    public	byte	eventmode()
    {
        return _eventmode;
    }




    public	void	set_eventmode(byte	value)
    {
        _eventmode = value;
    }



    /**
     * Event modes are returned as stored, with no fallback to the context.
     */
    protected	byte	_eventmode;
    
    
    public	byte	numpad_ownership()
    {
        return (_numpad_ownership != 0) ? _numpad_ownership : ((NOEContext) NOEView.objects.get(0)).ownership();
    }




    public	void	set_numpad_ownership(byte	value)
    {
        if(value == 1        ||
        	value == 2     ||
        	value == 0)
    		_numpad_ownership = value;
    }



    protected		byte 		_numpad_ownership;
    
    
    public	byte	navigator_ownership()
    {
        return (_navigator_ownership != 0) ? _navigator_ownership : ((NOEContext) NOEView.objects.get(0)).ownership();
    }




    public	void	set_navigator_ownership(byte	value)
    {
        if(value == 1        ||
            	value == 2     ||
            	value == 0)
        	_navigator_ownership = value;
    }



    protected		byte 		_navigator_ownership;
    
    
    public	byte	telephony_ownership()
    {
        return (_telephony_ownership != 0) ? _telephony_ownership : ((NOEContext) NOEView.objects.get(0)).ownership();
    }




    public	void	set_telephony_ownership(byte	value)
    {
        if(value == 1        ||
            	value == 2     ||
            	value == 0)
        	_telephony_ownership = value;
    }



    protected		byte 		_telephony_ownership;
    
    
    public	byte	sofkeys_ownership()
    {
        return _sofkeys_ownership != 0 ? _sofkeys_ownership : ((NOEContext) NOEView.objects.get(0)).ownership();
    }




    public	void	set_sofkeys_ownership(byte	value)
    {
        if(value == 1        ||
        		value == 2     ||
        		value == 0)
        	_sofkeys_ownership = value;
    }



    protected byte _sofkeys_ownership;
    
    
    public	byte	progkeys_ownership()
    {
        return (_progkeys_ownership != 0) ? _progkeys_ownership : ((NOEContext) NOEView.objects.get(0)).ownership();
    }




    public	void	set_progkeys_ownership(byte	value)
    {
        if(value == 1        ||
        		value == 2     ||
        		value == 0)
        	_progkeys_ownership = value;
    }



    protected		byte 		_progkeys_ownership;
    
    
    public	byte	alphakeys_ownership()
    {
        return (_alphakeys_ownership != 0) ? _alphakeys_ownership : ((NOEContext) NOEView.objects.get(0)).ownership();
    }




    public	void	set_alphakeys_ownership(byte	value)
    {
        if(value == 1        ||
        		value == 2     ||
        		value == 0)
        	_alphakeys_ownership = value;
    }



    protected		byte 		_alphakeys_ownership;
    
    
    public	byte	numpad_eventmode()
    {
        return _numpad_eventmode;
    }




    public	void	set_numpad_eventmode(byte		value)
    {
        _numpad_eventmode = value;
    }



    protected		byte 		_numpad_eventmode;



    public	NOEKeyboardContext(int	objectid)
	{
		super(objectid);
	}



}

/*
 * Keeps LED state as static, process-wide data: a map from LED number (0 to 7, the LED_ constants)
 * to a LedsItem holding mode and color, plus a global on/off flag. insertItem creates or replaces
 * an entry, and the getters and setters then read or change it by number. isTimerLedsTobeActivated
 * reports whether any entry blinks.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import java.util.LinkedHashMap;
import java.util.Map;

public class NOELeds {
	public final static int LEDS_GREEN = 0;
	public final static int LEDS_YELLOW = 1;
	public final static int LEDS_ORANGE = 2;
	
	public final static int LEDS_OFF = 0;
	public final static int LEDS_ON = 1;
	public final static int LEDS_FASTBLINK = 2;
	public final static int LEDS_SLOWBLINK = 3;
	
	
	public static final int LED_HANDSFREE=0;
	public static final int LED_MESSAGE=1;
	public static final int LED_MUTE=2;
	public static final int LED_F1=3;
	public static final int LED_F2=4;
	public static final int LED_ALARM=5;
	public static final int LED_RELEASE=6;
	public static final int LED_OK=7;
	
	public	final static byte	MAX_ITEMS	= 8;	
		
	public static	boolean 	_onoff;
	
	 public static boolean onoff() {return _onoff;}
     public static void set_onoff( boolean _onoff_) {_onoff =_onoff_;}
     
     /**
      * The LED must have been inserted first. For an absent number the map returns null, and this
      * accessor and the other per-LED accessors throw NullPointerException.
      */
     public static boolean  isOn(int LEDNumber)
     {
    	 return items.get (LEDNumber).isOn();
    	 
     }
         
     public static void  setOn(int LEDNumber, boolean onOff)
     {
    	items.get(LEDNumber).setOn(onOff); 
     }
	
    
    /**
     * LinkedHashMap keeps insertion order, so iteration visits LEDs in the order they were first
     * inserted, not by number. Re-inserting an existing number keeps its place.
     */
    private static Map<Integer, LedsItem> 		items	= new LinkedHashMap<Integer,LedsItem> ();
       
    

	 public static	int 	count()
	{
		return items.size();
	}
	
	 /**
	  * True when any LED's mode is above LEDS_ON, meaning fast or slow blink. An empty map gives
	  * false.
	  */
	 public static boolean isTimerLedsTobeActivated() {
		 boolean blinking=false;

		 // Walks the LEDs present, whatever their numbers.
		 for (LedsItem item : items.values()) {
			 
			 if(item._mode>LEDS_ON  ){	blinking = true;	break; }
			 
		 }

		 return blinking;
	 }
	 
	
	/**
	 * Indexes outside 0 to 7 are ignored. An existing entry at the same index is replaced.
	 */
	public	static	void	insertItem(byte	index, byte ledmode, byte color)
	{
		if ((index >= 0) && (index < MAX_ITEMS))
		{	
			items.put((int)index, new LedsItem(ledmode,color) );
		}
	}
	
	
	
	public	static	void	deleteItem(int	index)
	{
		// Removal is by key, bounded as in insertItem.
		if ((index >= 0) && (index < MAX_ITEMS))
		{
			items.remove(index);
		}
	}
	
	
	
	public	static	void	clear()
	{
		items.clear();
	}
	
	public static byte getLedMod(int _lednumber){
  		
   		return 	items.get (_lednumber)._mode ;
   		
   }
    
    
    
    public static void setLedMod(int _lednumber, int _mode ) {
    		// The mode is narrowed to a byte without any range check.
    		items.get (_lednumber)._mode = (byte)_mode;
    }
    
	
	public static byte getColor(int index) {
  		
   		return 	items.get (index).color();
	}
    
    
    
    public static void setColor(int index, byte value){
    		items.get (index).set_color(value);
    }
	
}

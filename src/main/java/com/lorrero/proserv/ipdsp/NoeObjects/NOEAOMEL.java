/*
 * Keeps an ordered list of up to 40 items, each with a type, label, numeric value, ownership and a
 * list of icon frames built from its icon code. insertItem builds an item, stores it only at a
 * valid index, and returns its frame list to the caller. An icon code that has no bit 15 and is
 * not a byte pair loads into the outer iconBitmap field, which all items share.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;

import java.util.Vector;

public class NOEAOMEL extends NOEObject {
	
	public final byte MAX_ITEMS = 40;
	
	public AomelItem MyAomelItem;
	
	protected byte _address;
	public byte address() {
		return _address; 
	}
	public void set_address(byte value) {
		_address = value;
	}
	
	protected boolean _all_icons_off;
	public boolean all_icons_off() {
		return _all_icons_off; 
	}
	public void set_all_icons_off(boolean value) {
		_all_icons_off = value;
	}
	
	protected boolean _all_labels_off;
	public boolean all_labels_off() {
		return _all_labels_off; 
	}
	public void set_all_labels_off(boolean value) {
		_all_labels_off = value;
	}
	
	protected byte _eventmode;
	public byte eventmode() {
		return _eventmode; 
	}
	public void set_eventmode(byte value) {
		_eventmode = value;
	}
	
	protected byte _count;
	public byte count() {
		return _count; 
	}
	public void set_count(byte value) {
		_count = value;
	}
	
	public NOEAOMEL(int objectid, byte _count) {
		super(objectid);
		
		items = new Vector<AomelItem>();
		
	}
	
	public class AomelItem {
		
		/**
		 * Frames are kept in the order they were added, and currentIcon indexes into this list.
		 */
		public Vector icons_play = new Vector();
		
		protected byte _type;
		public byte type() {
			return _type; 
		}
		public void set_type(byte value) {
			_type = value;
		}
		
		public int currentIcon;
		

		public Bitmap iconBitmap() {
			Bitmap l_result = null;
			// Returns null when no frame is loaded; otherwise currentIcon must be below the frame
			// count.
			if (icons_play.size() > 0) {
				l_result = (Bitmap)icons_play.get(currentIcon);
			}
			
			return l_result;
		}
		public void set_iconBitmap(Bitmap value) {
			
			// A non-null bitmap is appended as the next frame; null clears every frame and rewinds
			// currentIcon to 0.
			if (value != null) {
				int l_pos = icons_play.size();
				icons_play.add(l_pos,value);
			} else {
				icons_play.clear();
				currentIcon = 0;
			}

		}
		
		protected byte _ownership;
		public byte ownership() {
	        // Both branches return the stored value, so an unset item reports 0 and has no
	        // fallback.
	        if (this._ownership != 0) {
	            return this._ownership;
	        } else {
				return 0;
	        }
		}
		
		public void set_ownership(byte value) {
			if ((value == 1) || (value == 2) || (value == 0)) {
				this._ownership = value;	
			}
		}
		
		protected int _icon;
		public int icon() {
			return _icon; 
		}
		
		public void set_icon(int value) {
                    
			if (value == 0) {
                            this.set_iconBitmap(null);
			} else {
				// both bytes must be plain AOM icon codes to load the pair
				if (((byte) value & 0xC0) == 0) {
					if (((byte) (value >> 8) & 0xC0) == 0) {
                                            // The low byte becomes the first frame and the high
                                            // byte the second.
                                            this.set_iconBitmap(NOEGraphics.getIcon_Aom((byte) value));
                                            this.set_iconBitmap(NOEGraphics.getIcon_Aom((byte) (value >> 8)));
					}
				}
			}
			
			// Bit 15 makes the high byte fail the pair test above, so only this chain adds frames.
			// Example: 0x8005 gives base 5; if 5_6 and 6_7 exist but 7_8 does not, frames 5_6 and
			// 6_7 are added, then 7_5 if it exists.
			if ((value & 0x8000) != 0) {
				
				int baseNumber = value - 0x8000;
				int frame = baseNumber;
				boolean done = false;
				
				
				// collect the chained icons named "n_n+1", then close the chain with "n_first"
				while (done == false) {
					
					String endValue = new Integer(frame).toString() + "_" + new Integer(frame+1).toString();
					
					if (NOEGraphics.isIconAvailable(endValue)) {
                                            this.set_iconBitmap(NOEGraphics.getIcon(endValue));
                                            frame = frame + 1;
					} else {
						
						endValue = new Integer(frame).toString() + "_" + new Integer(baseNumber).toString(); 
						
						if (NOEGraphics.isIconAvailable(endValue)) {
                                                    this.set_iconBitmap(NOEGraphics.getIcon(endValue));
						} else {
							// If no closing name exists, the base alone is tried, padded to three
							// digits (5 becomes 005, 42 becomes 042); failing that, the null
							// clears all frames, chained ones included.
							endValue = new Integer(baseNumber).toString();
							
							if (endValue.length() == 1) {endValue="00" + endValue;}else
								if (endValue.length() == 2) {endValue="0" + endValue;}
							
							if (NOEGraphics.isIconAvailable(endValue)) {
                                                            this.set_iconBitmap(NOEGraphics.getIcon(endValue));
							} else {
                                                            this.set_iconBitmap(null);
							}      			
						}
						
						frame = baseNumber;
						done = true;
						
					}
					
				}
			} else {
				boolean isBytePair = false;
				// Without bit 15, a single code that is not a pair loads into the shared outer
				// bitmap rather than into this item's frames.
				if (((byte) value & 0xC0) == 0) {
					if (((byte) (value >> 8) & 0xC0) == 0) {
						isBytePair = true;
                                        }
				}
                                if (isBytePair == false) {
                                    NOEAOMEL.this.iconBitmap = NOEGraphics.getIcon(value);
				}
			}
			
			_icon = value;
		}
		
		protected String _label;
		public String label() {
			return _label; 
		}
		public void set_label(String value) {
			_label = value;
		}
		
		protected long _value;
		public long value() {
			return _value; 
		}
		public void set_value(long value) {
			_value = value;
		}
		
		public AomelItem(byte type, int icon, String label, long value, byte ownership) {
			
			set_type(type);
			set_icon(icon);
			// Label, value and ownership are assigned directly, so ownership skips the 0..2 filter
			// in set_ownership.
			_label = label;
			_value = value;
			_ownership = ownership;
			
		}
		
		
	}
	
	public Vector items;
        public Bitmap iconBitmap;
	
	public Vector insertItem(byte index, byte type, int icon, String label, long value, byte ownership) {
		
		AomelItem l_iteminsert = new AomelItem( type,  icon,  label,  value, ownership);
		
		// An index outside 0..39 or above the current size still builds the item but never stores
		// it; the caller always gets its frame list back.
		if ((index >= 0) && (index < MAX_ITEMS) && (index <= items.size())) {
			items.add(index, l_iteminsert);
		}
		return l_iteminsert.icons_play;
		
	}
	
	public void deleteItem(int index) {
		
		// Indexes outside the list are ignored.
		if ( (index >= 0) && (index <  items.size())) {
			items.remove(index);
		}
	}
	
	public void clear() {
		items.clear();
	}

}

/*
 * Keeps an ordered list of AomvItem entries and animates any item whose icon has several frames.
 * Each entry has a label, value, type, ownership and a list of icon bitmaps. Items are inserted
 * and removed by position, and count reports the list size. On each call, treatIconsTimerTick
 * holds MainActivity.thisLock and moves every animated item to its next frame, then marks the box
 * changed. When no animated item is left, it stops the icon timer that AomvItem.set_icon starts in
 * NOEAomvBox.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.MainActivity;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

public class NOEAomv extends NOEObject
{
	//constants
	public final byte MAX_ITEMS =72;

	/**
	 * Box that displays these items; while it is null or hidden, a timer tick only requests a view
	 * refresh.
	 */
	public NOEAomvBox _aomvbox ;

	public int count(){
		return items.size() ;
	}

	//objects
	public Vector items ;

	//constructor
	public NOEAomv(int objectid)
	{
		super(objectid);
		_aomvbox=null;
		items = new Vector() ;
	}

	/**
	 * An index outside 0..71 is ignored. Otherwise Vector.add shifts later items up, so the index
	 * must also be no larger than count().
	 */
	public void insertItem(byte index, byte type, boolean allIconsOff, int icon, String label, String value, byte ownership)
	{
		if (index < 0 || index >= MAX_ITEMS) return ;
		items.add(index, new AomvItem( type,   allIconsOff, icon, label,  value,  ownership)) ;
	}

	/**
	 * Only indices from 1 to count()-1 are removed; any other index, 0 included, leaves the list
	 * unchanged.
	 */
	public void deleteItem(int index)
	{
		if (index <= 0 || index >= items.size()) return ;
		items.remove(index) ;


	}

	public void clear() {
		items.clear();
	}

	public void treatIconsTimerTick() {
		try {
			synchronized (MainActivity.thisLock) {

				if(_aomvbox!=null && _aomvbox.visible())
				{
					boolean noAnimatedIcon=true;

					for (int i=0; i<items.size(); i++) {
						AomvItem currentitem = (AomvItem)items.get(i);
						// Icon codes at 0x8000+500 and above are animated; for example 0x8000+503
						// searches frames starting at 503. An item none of whose frames exist is not
						// animated.
						if (currentitem.icon()-0x8000>=500 && currentitem.iconBitmapMap.size() > 0)  {
							// The frame index wraps, so an item with three frames cycles 0, 1, 2,
							// 0.
							currentitem.currentIcon=(currentitem.currentIcon+1)%(currentitem.iconBitmapMap.size());

							_aomvbox.set_hasChanged(true);
							noAnimatedIcon=false;
						}
					}
					// Clearing the flag lets the next set_icon with an animated code start the
					// timer again.
					if ( noAnimatedIcon==true) {
						_aomvbox.setIconTimerChanged(false);
						_aomvbox.stopTimerIcons();

					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs outside the lock and the try block, so the view refreshes even when the box is
		// hidden or the tick failed.
		IPDSPManager.getInstance().getRefreshHandler().refreshNOEView();
	}


	//AOMV Item (for intern uses)
	public class AomvItem
	{
		//properties
		protected byte _type ;
		protected boolean _all_icons_off ;
		protected int _icon ;
		protected String _label ;
		public NOEFont _labelfont ;

		protected String _value ;
		protected byte _ownership ;
		/**
		 * Index into iconBitmapMap of the frame to show; set_iconBitmap(null) resets it to 0 so it
		 * stays in range.
		 */
		public int currentIcon=0;
		public Vector<Bitmap> iconBitmapMap = new Vector<Bitmap>();




		/**
		 * An ownership of 0 means inherit: the value comes from the NOEContext stored first in
		 * NOEView.objects.
		 */
		public byte ownership(){
			if(_ownership!=0) {
				return _ownership ;
			}
			else
			{
				return ((NOEContext)NOEView.objects.get(0)).ownership();
			}


		}
		public void set_ownership(byte value)
		{
			// Values other than 0, 1 and 2 are ignored; the constructor stores its argument
			// without this check.
			if (value==1 || value==2 ||value==0 )
			{
				_ownership = value ;
			}
		}


		public int icon(){
			return _icon ;
		}
		/**
		 * Frames are cleared first. For 0x8000+503, icons "503_504", "504_505"... are appended
		 * until one is missing, say "505_506". The code then tries the closing frame "505_503",
		 * and failing that the plain "503". If neither exists, every frame found so far is cleared
		 * as well.
		 */
		public void set_icon(int value) {
			this.set_iconBitmap(null) ;
			if ((value-0x8000) >= 500 ) {
				// animated icon: make sure the shared icon timer is running
				if (!NOEAomvBox.getIconTimerChanged()) {
					// The timer is started only when the box exists, but the flag is set either
					// way.
					if (NOEView.aomv._aomvbox != null)
						NOEAomvBox.startTimerIcons();
					NOEAomvBox.setIconTimerChanged(true);
				}

				boolean icondone = false ;
				int startsearch =  (value-0x8000) ;
				while (icondone==false)
				{
					String currenticon = new Integer(startsearch).toString() + "_" + new Integer(startsearch+1).toString();
					if (NOEGraphics.isIconAvailable(currenticon)) {
						this.set_iconBitmap(NOEGraphics.getIcon(currenticon)) ;
						startsearch++ ;
					}
					else {
						currenticon = new Integer(startsearch).toString() + "_" + new Integer(value-0x8000).toString();
						if (NOEGraphics.isIconAvailable(currenticon)){
							this.set_iconBitmap(NOEGraphics.getIcon(currenticon));
						}
						else {
							if (NOEGraphics.isIconAvailable(new Integer(value-0x8000).toString())){
								this.set_iconBitmap(NOEGraphics.getIcon(new Integer(value-0x8000).toString()));
							}
							else {
								this.set_iconBitmap(null) ;
							}
						}
						startsearch = (value-0x8000) ;
						icondone=true;
					}

				}


			}
			else
			{
				// Codes below the animated range load a single frame by numeric code.
				this.set_iconBitmap(NOEGraphics.getIcon(value)) ;
			}
			_icon = value ;
			if (NOEView.aomv._aomvbox != null )
				NOEView.aomv._aomvbox.set_hasChanged(true) ;
		}


		public void paint(Canvas g,int x,int y,NOEFont _font,boolean leftIcon,boolean isSelected){


		}


		public AomvItem(byte type, boolean allIconsOff, int icon, String label, String value, byte ownership)
		{
			this.set_icon(icon);
			_type = type ;
			_all_icons_off = allIconsOff ;
			this.set_label(label) ;
			this.set_value(value);
			_ownership = ownership ;
		}



		public Bitmap iconBitmap;


		/**
		 * Returns the current frame, or null when the item has no frames.
		 */
		public Bitmap iconBitmap() {
			if (iconBitmapMap.size()>0) return iconBitmapMap.get(currentIcon); else return null;
		}
		/**
		 * A non-null bitmap is appended as the next frame; null clears all frames.
		 */
		public void set_iconBitmap(Bitmap value) { //TODO: vérifier si accesseur public possible
			if (value!=null)
			{
				int size=iconBitmapMap.size();
				iconBitmapMap.add(size,value);
			}
			else{
				iconBitmapMap.clear(); currentIcon=0;
			}
		}

		public String label()
		{
			return _label ;
		}

		/**
		 * The font is picked from the raw text, before replaceFontCharacters rewrites it into
		 * _label.
		 */
		public void set_label(String value)
		{
			_label = value ;
			_labelfont = NOEView.getLabelFont(value);
			_label = NOEView.replaceFontCharacters(_label);
		}


		public boolean all_icons_off()
		{
			return _all_icons_off ;
		}

		public void set_all_icons_off(boolean value)
		{
			_all_icons_off = value ;
		}


		public String value()
		{
			return _value ;
		}

		public void set_value(String value)
		{
			_value = value ;
		}

		public byte type()
		{
			return _type ;
		}

		public void set_type(byte value)
		{
			_type = value ;
		}

	}


}

/*
 * Models one list-box row made of a label, an optional icon and a value, and paints it. Its
 * setters flag the owning list box as changed so the box repaints. paint() fits the label to the
 * row width, placing icon and label from either the left or the right edge. It can draw a
 * highlight behind them, then expands tabs before drawing the text.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.NOEView;

public class ListBoxItem
{
    private String label;
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		
		// The label font is looked up from the text as given, and only then are font characters
		// replaced, so the stored label holds the replaced text.
		this.label = value;
		this.owner._hasChanged = true;
		labelfont = NOEView.getLabelFont(label);
		label = NOEView.replaceFontCharacters(label);
	}

	private String value;
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
		this.owner._hasChanged = true;
	}
	
    private int icon;
    private NOEFont labelfont;
    private NOEListBox owner;
    private Bitmap iconBitmap;
    
    private byte ownership;
    
    public ListBoxItem(NOEListBox owner, int icon, String label, String value, byte ownership) {
    	// The owner must be set first, because setIcon, setLabel and setValue all write
    	// owner._hasChanged.
    	this.setOwner(owner);
    	this.setIcon(icon);
    	this.setLabel(label);
    	this.setValue(value);
    	this.setOwnership(ownership);
    	
	}
    
    public void setOwner(NOEListBox _owner) {
    	this.owner = _owner;
    }
    
    public byte getOwnership() {
        // Zero means unset, so the value comes from the first entry of NOEView.objects, which must
        // be a NOEContext.
        if (this.ownership != 0) {
            return this.ownership;
        } else {
            return ((NOEContext) NOEView.objects.get(0)).ownership();
        }
    }
    
	public void setOwnership(byte value) {
		// Values other than 0, 1 or 2 are ignored.
		if ((value == 1) || (value == 2) || (value == 0)) {
			this.ownership = value;
		}
	}
	
    public int getIcon () {
        return this.icon;
    }
    
	public void setIcon(int value) {
        // Icon 0 means no icon; paint() tests icon, not iconBitmap, before using the bitmap.
        if (value == 0) {
			this.iconBitmap = null;
		} else {
            this.iconBitmap = NOEGraphics.getIcon(value);
		}
		this.icon = value;
		owner._hasChanged = true;
    }

	


    public void paint(Canvas g, int x, int y, NOEFont _font, boolean lefticon, boolean fond)
    {
    	

    	

    	if (this.labelfont != null) {_font = labelfont;} 
    	// The label is shortened for this paint alone; the stored one keeps its full text.
    	String label = this.label;
    	
    	Rect labelBounds = new Rect();
    	Paint graphics = new Paint();
    	
    	graphics.setFlags(Paint.ANTI_ALIAS_FLAG);

    	graphics.setTextSize(_font.getSize());
    	graphics.setTypeface(Typeface.create(_font.getFamily(), _font.getStyle()));
    	graphics.getTextBounds(label, 0, label.length(), labelBounds);
    	
    	int maxTextWidth;
    	
    	// mode 1: the list box is split in two columns
    	if (owner.mode() == 1)
			    {                   		
				   // Example: with absoluteWidth 200 and scaleX 1 this gives 93 in two-column mode
				   // and 179 otherwise, and an icon then takes its own width off that.
				   maxTextWidth = (owner.absoluteWidth() / 2) - (int)(7 * NOEView.scaleX);
			    }
			    else
			    {                    		
				   maxTextWidth = owner.absoluteWidth() - (int)(21 * NOEView.scaleX);
			    }
    	if (icon != 0) {maxTextWidth -= iconBitmap.getWidth();  }
    	
    	if ((labelBounds.width() > 0) && (labelBounds.width() >= maxTextWidth)) {
    		
    		if (label.length() >= 1) {

	    		// Characters are dropped from the end one at a time, re-measuring after each,
	    		// until the text fits or measures zero wide.
	    		while ((labelBounds.width() > 0) && (labelBounds.width() >= maxTextWidth)) {
	        		label = label.substring (0, label.length()-1);
	            	graphics.getTextBounds(label, 0, label.length(), labelBounds);    		    
	    		}
    		}
    		
    		
    		// The last three remaining characters give way to the ellipsis; a label cut below
    		// three characters gets none.
    		if (label.length() >= 3) {
				label = label.substring (0, label.length()-3);
				label += "...";
				graphics.getTextBounds(label, 0, label.length(), labelBounds);
			}
    		
    	}

    		
    	
    	int labelx=-1, iconx=-1;
    	
    	if (lefticon)
    	{

    		
    		// With lefticon the icon starts at x plus X_OFFSET, and the label follows it after a
    		// gap of 2*scaleX.
    		labelx = x + NOEWidget.X_OFFSET;
			if (icon != 0) {
				iconx = labelx;
				labelx = iconx + (int)(NOEView.scaleX *2) + iconBitmap.getWidth();  
			}
    	}
    	else
    	{
    		int iconWidth = 0;
    		// Otherwise x is the right edge: the icon ends at x minus X_OFFSET, and the label ends
    		// 2*scaleX left of the icon, so labelx subtracts the measured label width.
    		labelx = x - NOEWidget.X_OFFSET;
			if (icon != 0) {
				iconWidth = iconBitmap.getWidth();
				labelx = labelx - iconWidth;
				iconx = labelx;
			}
			
    		labelx = labelx - labelBounds.width() - (int)(NOEView.scaleX * 2); 
    	}
    	
    	if (fond)
    	{    		
    		graphics.setColor(NOEView.lightblueBrush);
    		int highlightLeft, highlightWidth;
    		// The highlight spans maxTextWidth from the edge the text starts at, and runs from the
    		// label height above baseline y down to 3*scaleY below it.
    		if (lefticon) {highlightLeft=x + NOEWidget.X_OFFSET; highlightWidth = maxTextWidth;} 
    		else {highlightLeft=x - NOEWidget.X_OFFSET - maxTextWidth; highlightWidth = maxTextWidth;}
    		
    		int y1 =  y - labelBounds.height();
    		int y2 = (int)(y + 3 * NOEView.scaleY);

    		
    		// Rect takes right and bottom coordinates, so the right edge is highlightLeft plus highlightWidth.
    		g.drawRect(new Rect(highlightLeft, y1, highlightLeft + highlightWidth,y2), graphics);
    		
    	}
    	            	
    	if (icon != 0)
    	{            		
    		try
    		{
    			NOEGraphics.drawImage(g, iconBitmap, iconx, y - iconBitmap.getHeight() / 2 - (int)(3 * NOEView.scaleY), false);
    		}
    		catch (RuntimeException e)
    		{
    			// Only a recycled bitmap is reloaded and drawn again; any other RuntimeException
    			// leaves the row without its icon.
    			if (iconBitmap.isRecycled()) {
    				iconBitmap = NOEGraphics.getIcon(icon);
    		    	NOEGraphics.drawImage(g, iconBitmap, iconx, y - iconBitmap.getHeight() / 2 - (int)(3 * NOEView.scaleY), false);
    			}
    		}
    	}
    	               	
    	if (fond) {graphics.setColor(NOEView.whiteBrush);}
    	else {graphics.setColor(NOEView.blackBrush);}

    	// The width kept for tab expansion leaves room for the scrollbar, but only when maxTextWidth is
    	// larger than that room, so it never goes to zero or below.
    	if (maxTextWidth > (NOEListBox.GAP_WITH_LIFT_CURSOR + (NOEGraphics.getSkin("sbar_button_top").getWidth()/2))) {
        	maxTextWidth -= NOEListBox.GAP_WITH_LIFT_CURSOR + (NOEGraphics.getSkin("sbar_button_top").getWidth()/2);
    	}
    	
    	
    	// Tabs are expanded against the reduced width, using the paint's current font metrics.
    	label  = NOEView.replaceTabulationCharacter(label, maxTextWidth, graphics);
    	g.drawText(label, labelx, y, graphics);
    	

    }
    

}

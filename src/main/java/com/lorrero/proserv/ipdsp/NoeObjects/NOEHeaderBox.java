/*
 * Paints a header as a row of three tab skins above the box, holding a centred label, an icon
 * alone, or an icon followed by the label, and then lets the container paint its children.
 * set_label looks up a font for the raw label before storing the label with its font characters
 * replaced, so that lookup has to come first. hide clears a strip just above the row in
 * _rowMapType1[2] before the container hides the rest. The box starts forced to the top position,
 * with a bold font, no icon and an empty label.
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

/**//* Header Box Class. *//**/    
public class NOEHeaderBox extends NOEContainer
{	    
    protected String _label; public String label() { return _label; }
    /**
     * The font is chosen from the label as given and only then are its font characters replaced;
     * when getLabelFont returns null the current font is kept.
     */
    public void set_label(String label) { _label = label; set_hasChanged(true); NOEFont font = NOEView.getLabelFont(_label);
	 	  if( font != null) _font = font;
	 	 _label=NOEView.replaceFontCharacters(_label);
    }
	
	@Override public void hide(Canvas g) {
		
		if(painted){
			
			/* Clear the behind area */
			
			Rect rect = new Rect();
			
			rect.left   = NOETabBox.INSET;
			// The cleared strip runs from 27 scaled units above the row to 4 above it, across the
			// view less the tab inset on each side.
			rect.top    = _rowMapType1[2] - (int)(NOEView.scaleY * 27);
			rect.right  = NOEView.VIEW_WIDE - NOETabBox.INSET;
			rect.bottom = _rowMapType1[2] - (int)(NOEView.scaleY * 27) + (int)(NOEView.scaleY * 23);
			
			NOEGraphics.drawRetinaBackground(g,rect.left, rect.top, rect.width(), rect.height(), false);
		}
		
		super.hide(g);
	}
        
	@Override public void paint(Canvas g) {
		
		if(_visible){
			
			if(_hasChanged || _redraw){


				int x = NOETabBox.INSET;

				int tab_width = NOEGraphics.getSkin("cct_tab_sel_left").getWidth(); // paint left tab
				int tab_height = NOEGraphics.getSkin("cct_tab_sel_left").getHeight();

				// The tab row sits above the box: its top is the skin height plus 4 scaled units
				// above the box's top edge.
				int top_y = absoluteY() - tab_height - (int)(NOEView.scaleY * 4);

				// The left and right skins keep their size, and the middle one is stretched over
				// the width left between them and the inset on each side.
				NOEGraphics.drawImage(g,NOEGraphics.getSkin("cct_tab_sel_left"),absoluteX() + x, top_y,true);

				// paint middle tab

				NOEGraphics.drawImage(g,NOEGraphics.getSkin("cct_tab_sel_middle"),
						absoluteX() + x+tab_width, top_y,
						absoluteWidth() -  2*x - 2*tab_width, tab_height, true);

				// paint right tab
				NOEGraphics.drawImage(g,NOEGraphics.getSkin("cct_tab_sel_right"),absoluteX() + absoluteWidth() - x - tab_width,top_y,true);

				Rect realSize = new Rect();
				Paint fg = new Paint();
				fg.setTextSize(_font.getSize());
				fg.setFlags(Paint.ANTI_ALIAS_FLAG);
				fg.setTypeface(Typeface.create(_font.getFamily(), _font.getStyle()));
				// A null label is measured as nothing, so the icon path below can centre the icon.
				if(_label != null) fg.getTextBounds(_label, 0, _label.length(), realSize);
				
				// Let's paint a small icon if requested 
				fg.setColor(NOEView.whiteBrush);
				
				// With an icon and a label, the icon sits just after the left tab and the text
				// follows 3 scaled units after it; with an icon alone, the icon is placed near the
				// box centre, shifted by the tab width; with no icon only the label is drawn,
				// centred.
				if(_icon != 0){
					
					if(_label != null){
						
						Bitmap iconBitmap = iconBitmap();
						NOEGraphics.drawImage(g, iconBitmap , absoluteX() + x + tab_width, top_y + tab_height/2 - iconBitmap().getHeight()/2,false);
						// The baseline is half the measured text height below the tab's middle,
						// which centres the text vertically on the tab.
						g.drawText( _label, absoluteX() + x + tab_width + iconBitmap().getWidth() + (int)(NOEView.scaleX * 3), top_y + tab_height/2 + realSize.height()/2 , fg);
						
					}else{
					
						NOEGraphics.drawImage(g, iconBitmap(), absoluteX() + x + tab_width +  (absoluteWidth()-x*2)/2 - iconBitmap().getWidth()/2, top_y + tab_height/2 - iconBitmap().getHeight()/2,false);
						
					}
					
				}else{
				
					// Here the baseline is the tab's middle itself, without the half-height shift
					// used beside an icon.
					g.drawText( _label, absoluteX() + absoluteWidth()/2 - realSize.width()/2, top_y + tab_height/2, fg);
				}
			}
		}	
		
        // Children are painted whether or not the header itself was redrawn.
        super.paint(g);
	}
        
        @Override public void Dispose(){
			
			super.Dispose();
			
        }
        
        
        public NOEHeaderBox(int objectid, int anchorid) {

            super(objectid, anchorid);

			_grid=0;

			_x=0;_w=0;_h=0;_y=0;
			
			set_fontid(BOLD);
			
			_forceTopPosition = true;
			_icon = 0;
			_label = "";
			
			
        }

}

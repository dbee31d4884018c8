/*
 * Draws one icon bitmap in its box and records where it went in iconArea, which hide passes to the
 * container so the background is repainted over the icon. When the icon id is 0 or no bitmap is
 * available, paint hides the box instead of drawing.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.NOEView;

/**//* Icon Box Class. *//**/    
public class NOEIconBox extends NOEWidget {

	protected Rect iconArea;
	
	
    @Override public void hide(Canvas g) {
		
		if(painted){
			
			// Clear the background
			container().drawBackground(g, iconArea);
			
			super.hide(g);
		}
	}

    @Override public void paint(Canvas g) {

		if(_visible) {
			
            if(_hasChanged || _redraw) {

                if((_icon != 0) && (iconBitmap() != null)) {    
				
					// The icon is centred horizontally; e.g. a box at x 100, 60 wide, with a
					// 20-wide icon gives 100 + 30 - 10 = 120.
					int icon_x = absoluteX() + ((absoluteWidth()/2) - (iconBitmap().getWidth()/2));
					
					// Position workaround for icons 32841..32844 near the left edge
					
					if(_icon >= 32841 && _icon <= 32844 && absoluteX() < 220){
						
						icon_x = NOEView.VIEW_WIDE/3 + absoluteX();						
					}
					
					// Vertically the icon is centred in the box height less 9 scaled units, then
					// moved down 1 scaled unit.
					int icon_y = (int)(NOEView.scaleY * 1) + absoluteY() + ((absoluteHeight() - ((int)(NOEView.scaleY * 9))) / 2) - iconBitmap().getHeight() / 2;
					
					int right = icon_x + iconBitmap().getWidth();
					int bottom = icon_y + iconBitmap().getHeight();
					
					iconArea = new Rect(icon_x, icon_y, right, bottom);
					
					// Shift the icon slightly inside frame boxes 4112 and 4128 at column 4
					if((container().get_objectid() == 4112 || container().get_objectid() == 4128) && _x == 4){
						
						NOEGraphics.drawImage(g, iconBitmap(), iconArea.left + (int)(NOEView.scaleX * 2), iconArea.top, true);
					}else{
						
						NOEGraphics.drawImage(g, iconBitmap(), iconArea.left, iconArea.top, true);
					}
					
					// The base paint runs only after an icon is drawn; the other branch hides the
					// box instead.
					super.paint(g);

                } 
				else {
				
                   hide(g);
                }
            
		}

		}
    }
    
    public NOEIconBox(int objectid, int anchorid) {

	super(objectid, anchorid);
 	
	set_fontid(REGULAR);
	_grid=0;
	
	_x=0;_w=0;_h=1;
	
	 
	_cycling_time = 10;

    }
}

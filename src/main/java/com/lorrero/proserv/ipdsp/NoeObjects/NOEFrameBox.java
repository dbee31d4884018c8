/*
 * Draws a container box's own background and then its children, choosing how the background is
 * filled from the _border code and two special object ids, 4112 and 4128. paint fills the
 * background only when the box is visible and has changed or must be redrawn. It then hands child
 * painting to spreadPaint when auto-spread is on, or to the container's normal paint otherwise.
 * The one-argument drawBackground fills the whole box, clipped at the top by the row in
 * _rowMapType1[2], while the Rect overload fills just a given area, as icon and image children ask
 * for when they hide. Key and code events only mark the box as changed so the next paint redraws
 * it.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.NOEView;

/**//* Frame Box Class *//**/    
public class NOEFrameBox extends NOEContainer{
    
    
    public boolean _autoSpread; public boolean autospread() { return _autoSpread; }
    public void set_autoSpread(boolean value) { _autoSpread = value; set_hasChanged(true); }
    
    @Override public short vsplit() { return _vsplit; }
    /**
     * Values outside 0 to 9 are ignored, but the box is marked as changed either way.
     */
    public void set_vsplit(short value) { if(value>=0 && value<=9) _vsplit=value; set_hasChanged(true); }
    
    
	@Override public void onKeyEvent(KeyEvent key) { set_hasChanged(true); }
	
	@Override public void onCodeEvent(char key) { set_hasChanged(true); }
	    
	public void drawBackground(Canvas g){
		
		
		// When the box starts above _rowMapType1[2], the top moves down to that row and the height
		// shrinks by the same amount, so the bottom edge stays put; e.g. absoluteY 10, height 100
		// and row 30 give y 30 and h 80.
		int y = absoluteY()<_rowMapType1[2]?_rowMapType1[2]:absoluteY();
		int h = absoluteY()<_rowMapType1[2]?absoluteY()+absoluteHeight()-_rowMapType1[2]:absoluteHeight();
		
		
		// Border 10 repaints the background over the whole box, 9 draws nothing, 1 stretches the
		// border1 skin over the box, 0 insets two pixels on each side, and any other code fills
		// the full width; 0 and the default both leave Y_BOTTOM_OFFSET clear at the bottom.
		switch(_border) 
		{
			
			case 10: // clear the background of underlying widget
				NOEGraphics.getImage("background");
				int left = absoluteX();
				NOEGraphics.drawRetinaBackground(g,left,y, absoluteWidth(), h, false);
			
			break;
			
			case 9: // do nothing
			break;
			
			case 1:
				g.drawBitmap( NOEGraphics.getSkin("border1"),null, new Rect( absoluteX(),y, absoluteX()+absoluteWidth(), h+y),null);
			break;
				
			case 0:
				NOEGraphics.drawRetinaBackground(g,absoluteX()+2, y, absoluteWidth()-4, h-Y_BOTTOM_OFFSET, false);
			break;
			
			default:
				NOEGraphics.drawRetinaBackground(g,absoluteX(), y, absoluteWidth(), h-Y_BOTTOM_OFFSET, false);
			break;
		}
	}
	
	
	@Override public void drawBackground(Canvas g,Rect area){
		
		// Boxes 4112 and 4128 fill exactly the given area, whatever their border code.
		if(get_objectid()==4112 || get_objectid()==4128){
			
			NOEGraphics.drawRetinaBackground(g,area.left, area.top, area.width(), area.height(), false);
		}else{
		
		
			switch(_border) {
				
				// foreground
				case 0:
				// Thin Rectangle
				case 9:
				case 10:
					NOEGraphics.drawRetinaBackground(g,area.left, area.top, area.width(), area.height(), false);
					
				break;
				
				case 8:
				
				default:
				{
					
					int w = area.width();
					int x = area.left;
					int pad = 0;
					int h = area.height();
					
					// With pad at 0, an area starting at the box's left edge is widened to the
					// full box width, while an area that only touches the right edge keeps its own
					// left edge and ends at the box's right edge.
					if(area.left == absoluteX()){
					
						if(area.right == absoluteX()+absoluteWidth()){
							
							w = absoluteWidth()-pad;
						}else{
							
							w = absoluteWidth()-pad;
						}
						
						w = w+pad;
						x = x+pad;
						
					}else if(area.right == absoluteX()+absoluteWidth()){
						
						w = absoluteX()+absoluteWidth()+pad-area.left;
					}
					
					int y_bottom = area.bottom;
					
					// Keep the bottom offset clear when the area reaches the bottom of the box
					if(area.bottom == absoluteY()+absoluteHeight()){
						
						y_bottom =  absoluteY() + absoluteHeight() -Y_BOTTOM_OFFSET;
						
						h = y_bottom - area.top;
					}
					
					Rect rect = new Rect( x, area.top, x+w, area.top+h);
					
					NOEGraphics.drawRetinaBackground(g,rect.left, rect.top, rect.width(),rect.height(), false);
					
				}
			
			break;
			}
		}
			
	}
	
	
	public void drawBottomBorder(Canvas g){
		
        switch(_border) {
			
			case 0:
			break;
			
			case 1:
			break;
			
			default:
			break;
        }
	}
	

        @Override public void paint(Canvas g) {
		
		if(_visible) {
		
			if(_hasChanged || _redraw) {
			
				// Box 4112 ignores the border code and fills itself directly, clearing
				// _forceTopPosition each time; on screen type 0 the fill starts at the screen's
				// left edge and uses the width for both sides.
				if(get_objectid() == 4112) {
					
					_forceTopPosition = false;
					
					if(NOEView.screen.type() == 0) {
						
						NOEGraphics.drawRetinaBackground(g,0,absoluteY(), absoluteWidth(), absoluteWidth(),false);
					}
					else {
						
						NOEGraphics.drawRetinaBackground(g,absoluteX(),absoluteY(), absoluteWidth(), absoluteHeight(),false);
					}		
					
				}else{
					
					drawBackground(g);

				}
				
			}
		}
		
		// Children are painted even when the box is hidden or unchanged; the tests above only
		// guard the background.
		if(_autoSpread) {
		
			spreadPaint(g);
			
		}
		else {
		
			super.paint(g);
		}
			
	}
		

        
	/**
	 * Border 8 takes the default fill path in the Rect overload; position and size start at zero.
	 */
	public NOEFrameBox(int objectid, int anchorid) {

		super(objectid, anchorid);

		_border=8;
		_grid=1;
		_vsplit=0;
		_autoSpread=false;

		_x=0;_y=0;_h=0;_w=0;

		_forceTopPosition=false;

	}		
        
        
	@Override public void Dispose() {
		super.Dispose();
	}
}

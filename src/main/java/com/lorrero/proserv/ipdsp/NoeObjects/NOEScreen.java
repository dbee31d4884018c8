/*
 * Acts as the root screen container and keeps the display settings: type, color depth, contrast,
 * backlight and screensaver timeouts, and widget size. Clearing the screen empties the cs and ps
 * containers, resets the keyboard application objects and disposes the screen's own children,
 * except for four persistent widgets held by NOEView. Painting redraws the background only when
 * the screen has changed or a redraw was requested, and then lets the container paint its
 * children.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.lorrero.proserv.ipdsp.AppObjects.AOMELKeyboard;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.NOEView;

/**
 * This container also holds the display characteristics (type, bpp, contrast, ...).
 */
public class NOEScreen extends NOEContainer {

    public final byte CHARACTER = (byte) 2;
    public final byte BPP1 = (byte) 0; //monochrome
    public final byte BPP2 = (byte) 1; //4 shades of gray
    public final byte BPP12 = (byte) 2;
    public final byte SMALL_WIDGET = 0;
    public final byte LARGE_WIDGET = 1;

    private byte _type;
    private byte _bpp;
    private byte _contrast;
    private long _backlight_timeout; // in secondi
    private long _screensaver_timeout; // in secondi
    private byte _widgets_size;
    public boolean clearscreen;
    public final static byte PIXEL_B = (byte) 0; // monocolor display
    public final static byte PIXEL_D = (byte) 1; // color display

    /**
     * Defaults are 12-bit color, contrast 9, a 10 second backlight timeout and a 600 second
     * screensaver timeout.
     */
    public NOEScreen(int objectid, int anchorid, byte type) {
        super(objectid, anchorid);
        _type = type;
        _bpp = BPP12;
        _contrast = 9;
        _backlight_timeout = 10;
        _screensaver_timeout = 600;
    }

    public byte type() {
        return _type;
    }
    
    public byte bpp() {
        return _bpp;
    }
    
    public byte contrast() {
        return _contrast;
    }

    public void set_contrast(byte value) {
        // Accepts 0 through 14, since 0x0F itself is excluded.
        if (value >= 0 && value < 0x0F) {
            _contrast = value;
        }
        // se value è fuori range non faccio nulla
    }
    
    /**
     * Even when value is false, the screen is still marked as changed, so the next paint redraws
     * the background.
     */
    public void setClearscreen(boolean value) {
        if (value) {
            NOEView.cs.disposeChildren();
            NOEView.ps.disposeChildren();
            AOMELKeyboard.reset_aoms();
            disposeChildren();
        }
        set_hasChanged(true);
    }

    public long backlight_timeout() {
        return _backlight_timeout;
    }
    
    public void set_backlight_timeout(long value) {
        _backlight_timeout = value;
    }

    public long screensaver_timeout() {
        return _screensaver_timeout;
    }

    public void set_screensaver_timeout(long value) {
        _screensaver_timeout = value;
    }

    public void disposeChildren() {
        // Walks from the end so that the remaining indices stay valid if a Dispose call removes
        // the child from _children.
        for (int i = _children.size() - 1; i >= 0; i--) {
            NOEWidget w = (NOEWidget) _children.get(i);
            // These four widgets survive a clear-screen and stay in _children.
            if (w != NOEView.cs && w != NOEView.ps && w != NOEView.connectDialogBox && w != NOEView.telephonicBoxPopup)
                w.Dispose();
        }
    }

    public byte widgets_size() {
        return _widgets_size;
    }

    public void set_widgets_size(byte value) {
        _widgets_size = value;
        set_hasChanged(true);
    }

    public void paint(Canvas g) {
        if (_hasChanged || _redraw) {
            Bitmap img = NOEGraphics.getImage("background");
            // Monochrome screens copy the "background" bitmap one to one into the screen's area;
            // all other types draw the retina background instead.
            if (type() == PIXEL_B) {
                Rect src = new Rect(0, 0, absoluteWidth(), absoluteHeight());
                Rect dst = new Rect(absoluteX(), absoluteY(), absoluteWidth() + absoluteX(), absoluteHeight() + absoluteY());
                g.drawBitmap(img, src, dst, null);
            }
            else {
                NOEGraphics.drawRetinaBackground(g, absoluteX(), absoluteY(), absoluteWidth(), absoluteHeight(), false);
            }
        }
        super.paint(g);
    }

    /**
     * Does not repaint directly; it asks the manager's refresh handler to refresh the whole
     * NOEView.
     */
    public void Refresh() {
        IPDSPManager.getInstance().getRefreshHandler().refreshNOEView();
    }
}

/*
 * Draws a slider with a label, an optional icon, a minus and a plus icon at the edges of the view,
 * and a bar filled in proportion to value within min and max. A tap on the left half of the view
 * lowers value by incdec, and a tap on the right half raises it, as long as the result stays
 * within the bounds. Each accepted change marks the widget as changed and sends the new value to
 * the native side.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;
import com.lorrero.proserv.ipdsp.jDefinitions;

/**
 * slider widget
 */
public class NOESliderBox extends NOEWidget {

    // label of the slider widget (opt)
    private String label = "";
    // minimum value (num)
    private long min;
    // maximum value (num)
    private long max;
    // current value (num)
    private long value;
    // increase-decrease factor (num)
    private int incdec;

    public NOESliderBox(int objectid, int anchorid) {
        super(objectid,anchorid);
        _cycling_time = 10;
        set_fontid(REGULAR);
        _grid = 0;
        _x = 0;
        _y = 0;
        _w = 0;
        _h = 0;
        _border = 4;
        _icon = 0;

        // Registers two codes in the widget's code list so that they are accepted as events for
        // this slider.
        addCode2List('\ue105');
        addCode2List('\ue106');
    }

    public void paint(Canvas g) {
        System.out.println("NOESilderBox: paint");
        /*
        The label is drawn first, then the optional icon on its left,
        the minus and plus symbols at both sides and a progress bar
        between them showing the value in the min-max range.
         */
        if (visible()) {
            int startPos, ypos;
            Rect labelBounds = new Rect();
            Paint brush = new Paint();
            brush.setTextSize(_font.getSize());
            brush.setTypeface(Typeface.create(_font.getFamily(), _font.getStyle()));
            brush.getTextBounds(label, 0, label.length(), labelBounds);
            brush.setFlags(Paint.ANTI_ALIAS_FLAG);
            RectF rc = null;
            startPos = absoluteX();
            // Centering places the label's middle at the widget's middle; for example, with
            // absoluteX 0, width 240 and a 60-pixel label, startPos is 90.
            if (_halign == ALIGN_CENTER) {
                startPos = absoluteX() + absoluteWidth() / 2 - labelBounds.width() / 2;
            }
            else if (_halign == ALIGN_RIGHT) {
                startPos = absoluteX() + absoluteWidth() - labelBounds.width();
            }
            // A label that lands exactly on the left edge or ends exactly on the right edge of the
            // view is moved inward by X_OFFSET.
            if (startPos == 0) {
                startPos += X_OFFSET;
            }
            if (startPos + labelBounds.width() == NOEView.VIEW_WIDE) {
                startPos -= X_OFFSET;
            }
            ypos = absoluteY() + absoluteHeight() / 2 - labelBounds.height();
            System.out.println("NOESilderBox: new RectF(" + startPos + ", " + ypos + ", " + labelBounds.width() + ", " + labelBounds.height() + ")");
            rc = new RectF(startPos, ypos, labelBounds.width(), labelBounds.height());
            // drawing the label inside this slider
            System.out.println("NOESilderBox: Rectangle(startPos=" + startPos + ", ypos=" + ypos + ", width=" + rc.width() + ", height=" + rc.height() + ")");
            g.drawText(label, rc.left, rc.top, brush);

            // drawing the image
            if (_icon != 0) {
                Bitmap img = iconBitmap();
                if (img != null) {
                    // The icon sits X_OFFSET to the left of the label and its own height above the
                    // label's top.
                    int xpos = startPos - (img.getWidth() + X_OFFSET);
                    ypos = ypos - img.getHeight();
                    NOEGraphics.drawImage(g, img, xpos, ypos, false);
                }
            }

            // drawing the minus widget
            ypos = absoluteY() + absoluteHeight() / 2 - labelBounds.height() / 2;
            ypos += (int)(5 * NOEView.scaleY);
            // The minus and plus icons are placed from the view's edges, not from the widget's x
            // position.
            NOEGraphics.drawImage(g, NOEGraphics.getIcon(32869), X_OFFSET, ypos, false);
            // drawing the plus widget
            Bitmap plusimg = NOEGraphics.getIcon(32870);
            NOEGraphics.drawImage(g, plusimg, NOEView.VIEW_WIDE - X_OFFSET - plusimg.getWidth(), ypos, false);
            // drawing the progress bar progressbar 14 points height
            float perc = (float) (value - min) / (max - min);
            // Both side margins use the plus icon's width, so the bar is symmetric within
            // VIEW_WIDE.
            startPos = X_OFFSET + plusimg.getWidth() + X_OFFSET;
            int stopPos = NOEView.VIEW_WIDE - startPos;
            int vpadding = 7;
            // The bar is 14 pixels tall and centered on the icons' vertical middle.
            ypos = ypos + plusimg.getHeight() / 2 - vpadding;
            rc = new RectF(startPos, ypos, stopPos, ypos + 2 * vpadding);
            brush.setColor(NOEView.whiteBrush);
            g.drawRect(rc, brush);
            // The filled part spans perc of the track; with a 200-pixel track and perc 0.3, it
            // covers 60 pixels from startPos.
            stopPos = startPos + (int)(((stopPos - startPos) * perc));
            rc = new RectF(startPos, ypos, stopPos, ypos + 2 * vpadding);
            brush.setColor(NOEView.lightblueBrush);
            g.drawRect(rc, brush);
        }

        super.paint(g);
    }

    public void onMouseEvent(int x, int y) {
        boolean send = false;
        boolean right = false;
        // The decision uses half of the view width, so an x exactly at the middle counts as minus.
        if (x > NOEView.VIEW_WIDE / 2) {
            right = true;
        }
        if (!right) { //left minus
            if (value - incdec >= min) {
                send = true;
                value -= incdec;
            }
        }
        else { // right plus
            // A step that would pass a bound is rejected outright and not clamped; with max 10,
            // value 8 and incdec 3, a plus tap does nothing and nothing is sent.
            if (value + incdec <= max) {
                send = true;
                value += incdec;
            }
        }
        if (send == true) {
            set_hasChanged(true);
            // The long value is narrowed to int for the notification.
            IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, (byte) jDefinitions.OPCODE_EVT_SLIDERBAR, (short) get_objectid(), (byte) 0, null, (int) value, NOEView.context.getRoutingCode());
        }
    }

    public void dispose() {
        super.Dispose();
    }

    public void setLabel(String label) {
        this.label = label;
        set_hasChanged(true);
    }

    /**
     * Unlike setLabel, setMin, setMax, setValue and setIncdec do not mark the widget as changed,
     * so new values show only when something else triggers a repaint.
     */
    public void setMin(long min) {
        this.min = min;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setIncdec(int incdec) {
        this.incdec = incdec;
    }
}

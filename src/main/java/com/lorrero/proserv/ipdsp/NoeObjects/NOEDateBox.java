/*
 * Draws the current date or time from NOEView.date as one line of text on a background strip,
 * using the widget's font, horizontal alignment and position. set_format stores the pattern and
 * marks the widget changed. paint redraws only while the widget is visible and changed or flagged
 * for redraw, and draws no text while the format is empty. "DS" and "DL" take the ready-made today
 * strings of date.items[0] and date.items[1]. A format containing "a" or "A" gives 12-hour time
 * with AM/PM, and any other gives 24-hour "HH:MM".
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.NOEView;

public class NOEDateBox extends NOEWidget {
    protected String  _format;


    public String format()
    {
        return _format;
    }
    public void set_format(String value)
    {
        _format = value;
        set_hasChanged(true);
    }

    @Override
    public void paint(Canvas canvas) {
        if (_visible && (_hasChanged||_redraw)){
            if (format().length()!=0) {
                String dateText="";
                if (format().equals("DS")){
                    dateText = NOEView.date.items[0].today;
                }
                else if (format().equals("DL")) {
                    dateText = NOEView.date.items[1].today;
                }
                else if (format().contains("a"))  {
                    // Hours above 12 drop by 12, so h=15, m=5 becomes "3:05"; hours below 12 get "
                    // AM" and the rest " PM". This branch adds a further space before the suffix,
                    // giving "3:05  PM" with two spaces.
                    int hours=(NOEView.date.h>12)? NOEView.date .h-12:(int)NOEView.date.h;
                    String diem=(NOEView.date.h<12)?" AM":" PM";
                    String hourText=Integer.toString(hours).toUpperCase();
                    String timeText=hourText+":"+((NOEView.date.m<10)?"0":"")+Integer.toString(NOEView.date.m).toUpperCase();
                    dateText=timeText+" "+diem;
                }
                else if (format().contains("A")) {
                    int hours=(NOEView.date.h>12)? NOEView.date .h-12:(int)NOEView.date.h;
                    String diem=(NOEView.date.h<12)?" AM":" PM";
                    String hourText=Integer.toString(hours).toUpperCase();
                    String timeText=hourText+":"+((NOEView.date.m<10)?"0":"")+Integer.toString(NOEView.date.m).toUpperCase();
                    // Same as the "a" case but without the extra space, so h=15, m=5 gives "3:05
                    // PM".
                    dateText=timeText+diem;

                }else {
                    // Hours and minutes are both zero-padded here, so h=9, m=7 gives "09:07".
                    if (NOEView.date.h < 10)
                        dateText = "0" + Integer.toString(NOEView.date.h).toUpperCase();
                    else
                        dateText = Integer.toString(NOEView.date.h).toUpperCase();
                    dateText = dateText + ":" + ((NOEView.date.m<10)?"0":"");
                    dateText = dateText + Integer.toString(NOEView.date.m).toUpperCase();
                }

                int textX = absoluteX();
                Rect bounds = new Rect();
                Paint paint = new Paint();
                paint.setTextSize(_font.getSize());
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(Typeface.create(_font.getFamily(), _font.getStyle()));
                paint.setColor(NOEView.whiteBrush);
                paint.getTextBounds(dateText, 0, dateText.length(), bounds);
                // Right alignment uses the view's right edge, not the widget's, while center uses
                // the widget's middle.
                switch (_halign) {
                    case ALIGN_RIGHT:
                        textX = NOEView.VIEW_WIDE - bounds.width();
                        break;

                    case ALIGN_CENTER:
                        textX = absoluteX()+absoluteWidth()/2 - bounds.width()/2;
                        break;

                    default:
                        break;
                }

                // The x is clamped after alignment: at or left of 0 it becomes X_OFFSET-4, and
                // text whose end reaches the view width is moved to end at VIEW_WIDE-X_OFFSET+3.
                // Right-aligned text always meets the second test.
                if (textX<=0)
                    textX=X_OFFSET-4;
                if (textX+bounds.width()>=NOEView.VIEW_WIDE)
                    textX=NOEView.VIEW_WIDE-X_OFFSET+3-bounds.width();
                // Draw backgrount
                NOEGraphics.drawRetinaBackground(canvas, textX - 8, absoluteY(), bounds.width() + 18, _rowMapType1[1], false);

                // setup the writting
                RectF r = new RectF();
                r.left=textX;
                r.top=absoluteY()+1+(absoluteHeight()-6)/2-bounds.height()/2;
                r.right = bounds.width();
                r.bottom= bounds.height();
                // The baseline sits at absoluteY plus 1 plus half of absoluteHeight minus 6.
                canvas.drawText(dateText, r.left, absoluteY()+1+(absoluteHeight()-6)/2,paint);
            }
        }
            // The parent paint runs on every call, even when this widget draws nothing.
            super.paint(canvas);
    }

    public void Dispose(){
        super.Dispose();
    }

    /**
     * The defaults give a one-row, left-aligned widget at x 0 in the regular font, with an empty
     * format so no text shows until set_format is called.
     */
    public NOEDateBox(int objectid,int type) {
        super(objectid,type);
        _x=0;
        _w=0;
        _h=1;
        _grid=1;
        _cycling_time=10;
        _halign=ALIGN_LEFT;
        set_fontid(REGULAR);
        _format="";
    }

}

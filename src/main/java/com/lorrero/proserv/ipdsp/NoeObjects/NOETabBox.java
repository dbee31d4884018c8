package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

//
//Tab Box object. Display several elements in a horizontal bar.
//The tabs are displayed in a generic manner.
//

public class NOETabBox extends NOEContainer
{

    /**
     * One tab: an icon id with its loaded bitmap, a display label with an optional font of its
     * own, and a value sent with tab events. Every setter marks the owning box changed so it
     * repaints.
     */
    protected class TabBoxItem
    {

        public int icon()
        {
            return _icon;
        }

        /**
         * An icon id of 0 means no icon. Any other id loads the bitmap at once, so paint can rely
         * on iconBitmap whenever _icon is non-zero.
         */
        public void set_icon(int value)
        {
            if(value == 0)
                iconBitmap = null;
            else
                iconBitmap = NOEGraphics.getIcon(value);
            _icon = value;
            _owner.set_hasChanged(true);
        }

        /**
         * Draws the tab skin in three pieces (left cap, stretched middle, right cap), then the
         * icon and/or label centred in it. Skin names are built from the active flag and the arrow
         * flags; for example, an active tab with a left arrow uses "cct_tab_sel_left_arrow" for
         * its left cap.
         */
        public void paint(Canvas g, int x, int y, int width, boolean active, boolean showleftarrow, boolean showrightarrow, NOEFont 
                         font)
        {
            // A font picked from the label in set_label takes precedence over the box font passed
            // in.
            NOEFont labelfont = _labelfont;
            if(labelfont == null)
                labelfont = font;
            // The label is shortened for this paint alone; the stored one keeps its full text.
            String label = this._label;
            String imageroot = active ? "cct_tab_sel_" : "cct_tab_";
            String imageleftarrow = showleftarrow ? "_arrow" : "";
            String imagerightarrow = showrightarrow ? "_arrow" : "";
            Rect boundingbox = new Rect();
            Paint pnt = new Paint();
            pnt.setFlags(Paint.ANTI_ALIAS_FLAG);
            pnt.setTextSize(labelfont.getSize());
            pnt.setTypeface(Typeface.create(labelfont.getFamily(), labelfont.getStyle()));
            if(label != null)
                pnt.getTextBounds(label, 0, label.length(), boundingbox);
            // The room for text is the tab width minus the icon width when an icon is present.
            int itemwidth = width;
            if(_icon != 0)
                itemwidth -= iconBitmap.getWidth();
            // shorten the label until it fits, then mark it as truncated
            if(boundingbox.width() > 0 && boundingbox.width() >= itemwidth)
            {
                // Each pass drops the last character until the text fits or the label is empty.
                for(; boundingbox.width() > 0 && boundingbox.width() >= itemwidth; pnt.getTextBounds(label, 0, label.length(), boundingbox))
                    label = label.substring(0, label.length() - 1);

                // Once the text fits, its last three remaining characters are replaced by "..." so
                // the width stays about the same. For example, "Settings" that fits at "Setti" is
                // drawn as "Se...". Labels shorter than three characters are left as they are.
                if(label.length() >= 3)
                {
                    label = label.substring(0, label.length() - 3);
                    label = label + "...";
                    pnt.getTextBounds(label, 0, label.length(), boundingbox);
                }
            }
            int colorviewbrush = NOEView.whiteBrush;
            int leftwidth = NOEGraphics.getSkin(imageroot + "left" + imageleftarrow).getWidth();
            int vsize = NOEGraphics.getSkin(imageroot + "right" + imagerightarrow).getHeight();
            // Tabs sit above the box: their bottom edge is 4 scaled pixels over the owner's top,
            // so bitmapy is the top of the skin.
            int bitmapy = (_owner.absoluteY() - vsize) - (int)(4F * NOEView.scaleY);
            NOEGraphics.drawImage(g, NOEGraphics.getSkin(imageroot + "left" + imageleftarrow), x, bitmapy, true);
            // The middle piece spans the width minus two left-cap widths. The right cap is placed
            // using the left cap's width.
            NOEGraphics.drawImage(g, NOEGraphics.getSkin(imageroot + "middle"), x + leftwidth, bitmapy, 
                        width - leftwidth * 2, vsize, true);
            NOEGraphics.drawImage(g, NOEGraphics.getSkin(imageroot + "right" + imagerightarrow), 
                        (x + width) - leftwidth, bitmapy, true);
            if(_icon != 0)
                if(label != null)
                {
                    // With both an icon and a label, the icon sits just inside the left cap. The
                    // text is centred and then shifted right by half the icon width.
                    NOEGraphics.drawImage(g, iconBitmap, x + leftwidth, bitmapy + vsize / 2 - iconBitmap.getHeight() / 2, false);
                    Rect boundingbox2 = new Rect();
                    pnt.getTextBounds(label, 0, label.length(), boundingbox2);
                    pnt.setTypeface(Typeface.create(font.getFamily(), font.getStyle()));
                    pnt.setColor(colorviewbrush);
                    // The baseline is the skin's vertical middle plus half the text height, which
                    // centres the measured glyph bounds vertically.
                    g.drawText(label, (x + width / 2) + iconBitmap.getWidth() / 2 - boundingbox.width() / 2, bitmapy + vsize / 2 + boundingbox.height() / 2, pnt);
                } else
                {
                    // With an icon and no label, the icon is centred both ways in the tab.
                    NOEGraphics.drawImage(g, iconBitmap, (x + width / 2) - iconBitmap.getWidth() / 2, bitmapy + vsize / 2 - iconBitmap.getHeight() / 2, false);
                }
            else
            {
                Rect boundingbox2 = new Rect();
                pnt.getTextBounds(label, 0, label.length(), boundingbox2);
                pnt.setColor(colorviewbrush);
                g.drawText(label, (x + width / 2) - boundingbox.width() / 2, bitmapy + vsize / 2 + boundingbox.height() / 2, pnt);
            }
        }

        public String label()
        {
            return _label;
        }

        /**
         * The label font is chosen from the raw value before replaceFontCharacters rewrites it, so
         * these two steps must stay in this order.
         */
        public void set_label(String value)
        {
            _label = value;
            _owner.set_hasChanged(true);
            _labelfont = NOEView.getLabelFont(_label);
            _label = NOEView.replaceFontCharacters(_label);
        }

        public String value()
        {
            return _value;
        }

        public void set_value(String value)
        {
            _value = value;
            _owner.set_hasChanged(true);
        }

        /**
         * Label and value are stored directly rather than through set_label, so no label font is
         * chosen and the text is kept unchanged. set_icon runs after _owner is assigned because it
         * marks the owner changed.
         */
        public TabBoxItem(NOETabBox owner, int icon, String label, String value)
        {
            _owner = owner;
            set_icon(icon);
            _label = label;
            _value = value;
        }

        private NOETabBox _owner;
        public int _icon;
        public String _label;
        public String _value;
        public NOEFont _labelfont;
        private Bitmap iconBitmap;

    }


    public long getpActiveObj()
    {
        return pActiveObj;
    }

    public void setpActiveObj(long pActiveObj)
    {
        this.pActiveObj = pActiveObj;
    }

    /**
     * Starts with no tabs and the first tab active; '\ue111' and '\ue112' are registered as the
     * previous and next tab codes handled in onCodeEvent.
     */
    public NOETabBox(int objectid, int anchorid)
    {
        super(objectid, anchorid);
        MAX_TAB_TO_DISPLAY = 4;
        MAX_TAB_TO_DISPLAY_IF_ARROW = 3;
        MAX_ITEMS = 16;
        _grid = 0;
        _x = 0;
        _w = 0;
        _h = 0;
        _y = 0;
        painted = false;
        _circular = true;
        _forceTopPosition = true;
        set_fontid(EXTRABOLD);
        _viewIndex = 0;
        _active = 0;
        // Starts at four visible tabs although the list is empty; insertItem recomputes the count.
        _nbTabToDisplay = 4;
        tabs = new Vector<>();
        // previous / next tab codes
        addCode2List('\ue111');
        addCode2List('\ue112');
    }

    public byte active()
    {
        return _active;
    }

    /**
     * Out-of-range values change nothing, but the box is still marked changed. Otherwise the
     * window scrolls just enough to include the value. For example, with three tabs shown and
     * _viewIndex 0, activating tab 5 sets _viewIndex to 3, showing tabs 3 to 5.
     */
    public void set_active(byte value)
    {
        Log.v("NOETabBox", "set_active = " + String.valueOf(value));
        if(value >= 0 && value < tabs.size())
        {
            if(value < _viewIndex)
                _viewIndex = value;
            else
            if(value > _viewIndex + (_nbTabToDisplay - 1))
                _viewIndex = (byte)(value - (_nbTabToDisplay - 1));
            _active = value;
            // Keeps the native side's active tab in step with this one.
            IPDSPNative.setRealActiveTab(getpActiveObj(), (short)value);
        }
        set_hasChanged(true);
    }

    public void set_count()
    {
    }

    public int count()
    {
        return tabs.size();
    }

    public short advanced_mode()
    {
        return _advanced_mode;
    }

    public void set_advanced_mode(short value)
    {
        _advanced_mode = value;
    }

    /**
     * Indexes outside 0..15 or above count() add nothing but still recompute the visible count.
     * More than 4 tabs shows 3, leaving room for the scroll arrows.
     */
    public void insertItem(byte index, int icon, String label, String value)
    {
        // Allowing index == size() lets a tab be appended at the end.
        if(index >= 0 && index < 16 && index <= tabs.size())
        {
            tabs.add(index, new TabBoxItem(this, icon, label, value));
        }
        if(tabs.size() > 4)
            _nbTabToDisplay = 3;
        else
            _nbTabToDisplay = tabs.size();
        set_hasChanged(true);
    }

    public void deleteItem(int index)
    {
        if(index >= 0 && index < tabs.size())
            tabs.remove(index);
        // Four or more remaining tabs show four here, while insertItem shows three once there are
        // more than four.
        if(tabs.size() >= 4)
            _nbTabToDisplay = 4;
        else
            _nbTabToDisplay = tabs.size();
        // The active tab and the window stay within the tabs left.
        if(_active >= tabs.size() && _active > 0)
            _active = (byte)(tabs.size() - 1);
        // Pulls the window back so it ends at the last tab. For example, with 6 tabs, 4 shown and
        // _viewIndex 3, the window becomes 2.
        if(_viewIndex + _nbTabToDisplay > tabs.size())
            _viewIndex = (byte)(tabs.size() - _nbTabToDisplay);
        _hasChanged = true;
    }

    /**
     * Empties the list and shows no tab, with the first one active.
     */
    public void clear()
    {
        tabs.clear();
        _nbTabToDisplay = 0;
        _active = 0;
        _viewIndex = 0;
    }

    /**
     * Resets the window to the first tab when the visible run would reach past count. For example,
     * _viewIndex 2 with 3 shown and count 4 resets to 0.
     */
    public void treatViewIndex(int count)
    {
        if(_viewIndex + _nbTabToDisplay > count)
            _viewIndex = 0;
    }

    public boolean circular()
    {
        return _circular;
    }

    public void set_circular(boolean value)
    {
        _circular = value;
    }

    public void onCodeEvent(char key)
    {
        switch(key)
        {
        case '\ue111': 
            if(_active > 0)
                set_active((byte)(_active - 1));
            else
            if(_circular)
                set_active((byte)(tabs.size() - 1));
            set_hasChanged(true);
            break;

        case '\ue112': 
            if(_active < tabs.size() - 1)
                set_active((byte)(_active + 1));
            else
            if(_circular)
                set_active((byte)0);
            set_hasChanged(true);
            break;
        }
        IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, 
                                    NOEView.OPCODE_EVT_TABBOX, (short)get_objectid(), active(), tabs.get(active())._value, 0, NOEView.context.getRoutingCode());
    }

    /**
     * Children get the click first. If none takes it, the box handles only points within its width
     * less INSET on each side, and strictly inside the tab-skin height above its top edge.
     */
    public boolean propagateMouseEvt(int x, int y, boolean leftclic)
    {
        int size = _children.size();
        for(int i = 0; i < size; i++)
        {
            NOEWidget child = (NOEWidget)_children.get(i);
            if(child.visible() && child.propagateMouseEvt(x, y, leftclic))
                return true;
        }

        if(x < absoluteX() + INSET || x > absoluteX() + absoluteWidth() - INSET || y >= absoluteY() || y <= absoluteY() - NOEGraphics.getSkin("cct_tab_left").getHeight())
        {
            return false;
        } else
        {
            onMouseEvent(x, y);
            return true;
        }
    }

    public void onMouseEvent(int x, int y)
    {
        // Splits the view width less both insets into equal slots, one per visible tab. For
        // example, VIEW_WIDE 480 with INSET 27 and 3 tabs gives slots of 142 pixels.
        int tabwidth = (NOEView.VIEW_WIDE - INSET * 2) / _nbTabToDisplay;
        for(int i = 0; i < _nbTabToDisplay; i++)
        {
            int leftlimit = absoluteX() + INSET + i * tabwidth;
            int rightlimit = absoluteX() + INSET + (i + 1) * tabwidth;
            if(x > leftlimit && x < rightlimit)
                if(i == 0 && _viewIndex > 0 && x > leftlimit && x < leftlimit + 3 + NOEGraphics.getSkin("cct_tab_left_arrow").getWidth())
                {
                    set_active((byte)((i + _viewIndex) - 1));
                    set_hasChanged(true);
                } else
                if(i == _nbTabToDisplay - 1 && count() > _viewIndex + _nbTabToDisplay && x > (rightlimit - 3) - NOEGraphics.getSkin("cct_tab_right_arrow").getWidth() && x < rightlimit)
                {
                    // The right-arrow zone in the last slot counts only when tabs lie beyond the
                    // window, and steps to the tab after it.
                    set_active((byte)((i + _viewIndex) + 1));
                    set_hasChanged(true);
                } else
                if(active() != (byte)(i + _viewIndex))
                {
                    // Any other click selects the tab under it, unless that tab is already active.
                    set_active((byte)(i + _viewIndex));
                    set_hasChanged(true);
                }
        }

        // The changed flag, set by set_active above, decides whether the selection is reported.
        if(hasChanged())
        {
            IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, 
                                        NOEView.OPCODE_EVT_TABBOX, (short)get_objectid(), active(), tabs.get(active())._value, 0, NOEView.context.getRoutingCode());
        }
    }

    /**
     * Erases the tab strip with the background only if it was drawn, then lets the container hide
     * its children.
     */
    public void hide(Canvas g)
    {
        if(painted)
        {
            Rect boundingbox = new Rect(INSET, NOEWidget._rowMapType1[2] - (int)(28F * NOEView.scaleY), (INSET + (int)((float)COLS * NOEWidget.COLUMN_SIZE)) - INSET * 2, (NOEWidget._rowMapType1[2] - (int)(27F * NOEView.scaleY)) + (int)(23F * NOEView.scaleY));
            NOEGraphics.drawRetinaBackground(g, boundingbox.left, boundingbox.top, boundingbox.width(), boundingbox.height(), false);
        }
        super.hide(g);
    }

    /**
     * Draws the bottom bar skin stretched across the box just above its Y, then each visible tab
     * starting at _viewIndex. The active tab is marked, and the first and last slots get arrows
     * when tabs are hidden on that side.
     */
    public void paint(Canvas g)
    {
        if(_visible && (_hasChanged || _redraw))
        {
            // The slot width here comes from COLS columns, while onMouseEvent uses the view width.
            int tabwidth = (int)(((float)(COLS * NOEWidget.COLUMN_SIZE) - (float)INSET * 2.0F) / (float)_nbTabToDisplay);
            Bitmap skin = NOEGraphics.getSkin("cct_bottom_empty");
            int x = absoluteX();
            int y = absoluteY();
            int w = absoluteWidth();
            int h = skin.getHeight();
            NOEGraphics.drawImage(g, skin, x, y - h, w, h, true);
            for(int i = 0; i < _nbTabToDisplay; i++)
                if(_viewIndex + i == _active)
                    tabs.get(_viewIndex + i).paint(g, x + INSET + i * tabwidth, y, tabwidth, true, i == 0 && _viewIndex > 0, i == _nbTabToDisplay - 1 && count() > _viewIndex + _nbTabToDisplay, 
                                _font);
                else
                    tabs.get(_viewIndex + i).paint(g, x + INSET + i * tabwidth, y, tabwidth, false, i == 0 && _viewIndex > 0, i == _nbTabToDisplay - 1 && count() > _viewIndex + _nbTabToDisplay, 
                                _font);

            painted = true;
        }
        super.paint(g);
    }

    /**
     * Ordered tab list; a tab's position in it is the number used by _active and _viewIndex.
     */
    protected Vector<TabBoxItem> tabs;
    /**
     * Index of the first tab shown in the strip.
     */
    protected byte _viewIndex;
    protected byte _active;
    /**
     * Number of slots that paint and onMouseEvent lay out; 0 when there are no tabs.
     */
    protected int _nbTabToDisplay;
    public int count;
    /**
     * Native handle passed to IPDSPNative.setRealActiveTab.
     */
    public long pActiveObj;
    /**
     * When true, previous and next wrap between the first and the last tab.
     */
    protected boolean _circular;
    public final int MAX_TAB_TO_DISPLAY;
    public final int MAX_TAB_TO_DISPLAY_IF_ARROW;
    public final byte MAX_ITEMS;
    private short _advanced_mode;
    public static final int INSET_CONST = 27;
    /**
     * Horizontal margin on each side of the strip, used for both drawing and hit testing; unlike
     * INSET_CONST it can be reassigned.
     */
    public static int INSET = 27;

}

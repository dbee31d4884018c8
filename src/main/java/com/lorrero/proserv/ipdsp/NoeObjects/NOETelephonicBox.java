package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

/**
 * Container whose NOETelephonicBoxItem children sit in telBoxItems and are navigated by codes
 * '\ue111' and '\ue112'; other widgets go to _children.
 */
public class NOETelephonicBox extends NOEContainer
{

    public NOETelephonicBox(int objectid, int anchorid)
    {
        super(objectid, anchorid);
        _vsplit = 0;
        _timeout = 0;
        _forceTopPosition = true;
        _active = 0;
        _enable = false;
        painted = false;
        set_border((short)7);
        telBoxItems = new Vector();
        _enable = true;
        // previous / next item codes
        addCode2List('\ue111');
        addCode2List('\ue112');
    }

    public boolean enable()
    {
        return _enable;
    }

    public void set_enable(boolean value)
    {
        _enable = value;
    }

    public short vsplit()
    {
        return _vsplit;
    }

    /**
     * Values outside 0..5 are ignored, keeping the previous split.
     */
    public void set_vsplit(short value)
    {
        if(value >= 0 && value < 6)
            _vsplit = value;
    }

    public int timeout()
    {
        return _timeout;
    }

    public void set_timeout(int value)
    {
        _timeout = value;
    }

    public boolean redraw()
    {
        return _redraw;
    }

    /**
     * Acts only on a real change, then copies the flag to every entry in both lists so they
     * repaint with the box.
     */
    public void set_redraw(boolean value)
    {
        if(_redraw != value)
        {
            _redraw = value;
            int count = _children.size();
            for(int i = 0; i < count; i++)
                ((NOEWidget)_children.get(i)).set_redraw(value);

            count = telBoxItems.size();
            for(int i = 0; i < count; i++)
                ((NOEWidget)telBoxItems.get(i)).set_redraw(value);

        }
    }

    public boolean hasChanged()
    {
        return _hasChanged;
    }

    /**
     * Acts only on a real change of the flag, and passes it to children as their redraw flag
     * rather than their changed flag.
     */
    public void set_hasChanged(boolean value)
    {
        if(_hasChanged != value)
        {
            super.set_hasChanged(value);
            int count = _children.size();
            for(int i = 0; i < count; i++)
                ((NOEWidget)_children.get(i)).set_redraw(value);

            count = telBoxItems.size();
            for(int i = 0; i < count; i++)
                ((NOEWidget)telBoxItems.get(i)).set_redraw(value);

        }
    }

    public void addChild(NOEWidget w)
    {
        if(w instanceof NOETelephonicBoxItem)
        {
            NOETelephonicBoxItem item = (NOETelephonicBoxItem)w;
            if(item.accesskey() == NOETelephonicBoxItem.LEFT)
            {
                telBoxItems.insertElementAt(w, 0);
                // Prepending shifts every item up by one, so _active is raised to keep focus on
                // the same item; for example, 1 becomes 2.
                _active++;
            } else
            if(item.accesskey() == NOETelephonicBoxItem.RIGHT)
                telBoxItems.add(w);
            else
            if(telBoxItems.size() > 1)
                telBoxItems.insertElementAt(w, telBoxItems.size() - 2);
            else
                telBoxItems.add(w);
        } else
        {
            // Other widgets are prepended, so the newest one is offered mouse events first among
            // them.
            _children.insertElementAt(w, 0);
        }
    }

    /**
     * _active drops by one when the removed item lies below it, so the same item stays active.
     */
    public void deleteChild(NOEWidget w)
    {
        if(w instanceof NOETelephonicBoxItem)
        {
            for(int i = 0; i < telBoxItems.size(); i++)
                if(telBoxItems.get(i) instanceof NOETelephonicBoxItem)
                    if(telBoxItems.get(i) == w && i < _active)
                    {
                        if(_active > 0)
                            _active--;
                        else
                            _active = 0;
                    }

            // Removal happens only after _active is adjusted, because the scan needs the item's
            // position.
            telBoxItems.remove(w);
        } else
        {
            _children.remove(w);
        }
    }

    public void disposeChildren()
    {
        // Each loop ends only when its list is empty, so each Dispose call must take its widget
        // out of that list.
        for(; _children.size() > 0; ((NOEWidget)_children.get(0)).Dispose());
        _children.clear();
        for(; telBoxItems.size() > 0; ((NOEWidget)telBoxItems.get(0)).Dispose());
        telBoxItems.clear();
    }

    /**
     * Visible items get the key first, in list order. The container's own handling runs only if
     * none of them consumes it.
     */
    public boolean propagateKeyEvt(KeyEvent key)
    {
        int count = telBoxItems.size();
        for(int i = 0; i < count; i++)
        {
            NOEWidget child = (NOEWidget)telBoxItems.get(i);
            if(child.visible() && child.propagateKeyEvt(key))
                return true;
        }

        return super.propagateKeyEvt(key);
    }

    /**
     * Visible items may consume a code before the container's handling, which includes this box's
     * navigation.
     */
    public boolean propagateCodeEvt(char key)
    {
        int count = telBoxItems.size();
        for(int i = 0; i < count; i++)
        {
            NOEWidget child = (NOEWidget)telBoxItems.get(i);
            if(child.visible() && child.propagateCodeEvt(key))
                return true;
        }

        return super.propagateCodeEvt(key);
    }

    /**
     * Wraps both ways: previous from 0 goes to the last item, and next from the last goes to 0.
     * For example, with 3 items, next from 2 gives 0. At least one item must exist, since the
     * focused one is read for the notification.
     */
    public void onCodeEvent(char key)
    {
        switch(key)
        {
        case '\ue111': 
            if(_active > 0)
                _active--;
            else
                _active = (byte)(telBoxItems.size() - 1);
            IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, 
                                        NOEView.OPCODE_EVT_TELEPHONICBOX_FOCUS, (short)((NOETelephonicBoxItem)telBoxItems.get(_active)).get_objectid(), (byte)0, null, 0, NOEView.context.getRoutingCode());
            break;

        case '\ue112': 
            if(_active < telBoxItems.size() - 1)
                _active++;
            else
                _active = 0;
            IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, 
                                        NOEView.OPCODE_EVT_TELEPHONICBOX_FOCUS, (short)((NOETelephonicBoxItem)telBoxItems.get(_active)).get_objectid(), (byte)0, null, 0, NOEView.context.getRoutingCode());
            break;
        }
        // Focus flags are refreshed for every key, including keys that don't move _active.
        for(int i = 0; i < telBoxItems.size(); i++)
            ((NOETelephonicBoxItem)telBoxItems.get(i))._focus = i == _active;

        set_hasChanged(true);
    }

    /**
     * Telephonic items are tested before other children; the box itself never consumes a click.
     */
    public boolean propagateMouseEvt(int x, int y, boolean leftclic)
    {
        int count = telBoxItems.size();
        for(int i = 0; i < count; i++)
        {
            NOEWidget child = (NOEWidget)telBoxItems.get(i);
            if(child.visible() && child.propagateMouseEvt(x, y, leftclic))
                return true;
        }

        count = _children.size();
        for(int i = 0; i < count; i++)
        {
            NOEWidget child = (NOEWidget)_children.get(i);
            if(child.visible() && child.propagateMouseEvt(x, y, leftclic))
                return true;
        }

        return false;
    }

    /**
     * Scales the border1 skin into the box's area, starting at row 2's Y.
     */
    public void drawBackground(Canvas g)
    {
        g.drawBitmap(NOEGraphics.getSkin("border1"), new Rect(0, 0, absoluteWidth(), absoluteHeight()), 
                    new Rect(absoluteX(), NOEWidget._rowMapType1[2], absoluteWidth(), NOEWidget._rowMapType1[2] + absoluteHeight()), null);
    }

    public void drawBottomBorder(Canvas g)
    {
    }

    public void getassociatedKey()
    {
    }

    /**
     * Clears the strip above row 2 across the full view width, but only once it has been painted.
     */
    public void hide(Canvas g)
    {
        if(painted)
        {
            Rect boundingbox = new Rect(0, NOEWidget._rowMapType1[2] - (int)(27F * NOEView.scaleY), NOEView.VIEW_WIDE, (NOEWidget._rowMapType1[2] - (int)(27F * NOEView.scaleY)) + (int)(24F * NOEView.scaleY));
            NOEGraphics.drawRetinaBackground(g, boundingbox.left, boundingbox.top, boundingbox.width(), boundingbox.height(), false);
        }
        super.hide(g);
    }

    public void paint(Canvas g)
    {
        if(_visible && (_hasChanged || _redraw))
        {
            // Clears a band 27 scaled pixels tall ending at row 2, before the border skin and
            // bottom bar are drawn over it.
            Rect boundingbox = new Rect(0, NOEWidget._rowMapType1[2] - (int)(27F * NOEView.scaleY), NOEView.VIEW_WIDE, (NOEWidget._rowMapType1[2] - (int)(27F * NOEView.scaleY)) + (int)(27F * NOEView.scaleY));
            NOEGraphics.drawRetinaBackground(g, boundingbox.left, boundingbox.top, boundingbox.width(), boundingbox.height(), false);
            drawBackground(g);
            NOEGraphics.drawImage(g, NOEGraphics.getSkin("cct_bottom_empty"), absoluteX(), NOEWidget._rowMapType1[2] - NOEGraphics.getSkin("cct_bottom_empty").getHeight(), absoluteWidth(), NOEGraphics.getSkin("cct_bottom_empty").getHeight(), false);
            for(byte i = 0; i < telBoxItems.size(); i++)
            {
                ((NOETelephonicBoxItem)telBoxItems.get(i))._focus = i == _active;
                byte index = i;
                // The last item takes slot 7, the far right. A lone item whose key is neither
                // RIGHT nor UNSPECIFIED stays in slot 0 instead.
                if(i == telBoxItems.size() - 1)
                {
                    if(telBoxItems.size() == 1 && ((NOETelephonicBoxItem)telBoxItems.get(i)).accesskey() != NOETelephonicBoxItem.RIGHT && ((NOETelephonicBoxItem)telBoxItems.get(i)).accesskey() != NOETelephonicBoxItem.UNSPECIFIED)
                        index = 0;
                    else
                        index = 7;
                } else
                {
                    index = i;
                }
                ((NOETelephonicBoxItem)telBoxItems.get(i)).paint(g, index);

            }

            painted = true;
        }
        super.paint(g);
    }

    /**
     * Items in display order. Every entry must be a NOETelephonicBoxItem, since the code casts
     * each one.
     */
    public Vector telBoxItems;
    public boolean _enable;
    /**
     * Index into telBoxItems of the focused item.
     */
    public byte _active;
    protected int _timeout;
}

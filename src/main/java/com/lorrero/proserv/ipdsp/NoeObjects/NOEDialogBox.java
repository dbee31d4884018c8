/*
 * Shows a framed dialog with a centred multi-line label, an optional icon, and up to four items
 * laid out two per row, each with an icon and a truncated label. A choice arrives either as a code
 * event or as a touch in one of two bands. Both map to an item through associatedCode, which
 * getassociatedKey rebuilds from the item count, and then send OPCODE_EVT_DIALOGBOX with the
 * item's value through IPDSPNative. The 0xE115 code sends OPCODE_EVT_DIALOGBOX_DISMISSED instead.
 * After either event, _mode decides whether the dialog stays, hides, or removes itself from its
 * container and is disposed.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPConfiguration;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Timer;
import java.util.Vector;

public class NOEDialogBox extends  NOEWidget {

    public static final byte CLOSE = 1;
    public static final byte DELETE = 2;
    public static final byte DO_NOTHING = 0;
    protected String _label;
    /**
     * Holds DialogBoxItem objects; an item's position here is also its index in associatedCode and
     * in the notification sent when it is picked.
     */
    protected Vector items;
    /**
     * count() reports items.size(), not this field.
     */
    protected int _count;
    protected long _timeout;
    protected byte _start;
    protected boolean _circular;
    private boolean _showEvent;
    public final short MAX_ITEMS= 255;
    /**
     * Key codes for the items, one per item in item order, rebuilt by getassociatedKey before each
     * key, code and touch event.
     */
    protected Vector<Character> associatedCode=new Vector<Character>(); ;

    protected byte _mode=0;
    /**
     * One y coordinate per item row, refilled by getDisplayedItemsPos on each paint; item i uses
     * entry i/2.
     */
    protected Vector<Integer> _ItemPos= new Vector<Integer>();
    protected int _firstItemToDraw=0;
    protected int _nbLineToDisplay=0;
    protected boolean _redrawBckgr=false;
    protected boolean _nbLinesMayHaveChanged;
    private byte _createcontext;
    private boolean _showActive;

    protected Timer _timer;

    /**
     * The width of 6 or 8 grid units depends on the screen type; paint resets x and width to the
     * same values each time.
     */
    public NOEDialogBox(int objectid, int type) {
        super(objectid, type);
        _grid=0;
        _x=(short)1;
        if (NOEView.screen.type()==0)
        _w=(short)6;
        else
        _w=(short)8;
        _h=(short)0;
        _y=(short)0;
        _createcontext=(byte)NOEContext.NOE_DEVICE_ROUTING_CODE_CS;
        _label="";
        set_fontid(REGULAR);
        items=new Vector();
        _forceTopPosition=false;
        _timer=new Timer();
    }

    public String label()
    {
        return _label;
    }
    public void set_label(String value)
    {
        _label = value;
        // The font is looked up from the raw value, before the font characters in the stored label
        // are replaced.
        NOEFont f = NOEView.getLabelFont(value);
        if (f!= null)
            _font = f;
        _label = NOEView.replaceFontCharacters(_label);
        _label = NOEView.replaceFontCharacters(_label);
    }

    public int count()
    {
        return items.size();
    }

    public void set_count(int value)
    {
        _count = value;
    }

    /**
     * Once _timer is null, initTimer and stopTimer do nothing.
     */
    @Override
    public void Dispose(){
        _timer.cancel();
        _timer = null;
        super.Dispose();
    }

    // Override this function to reset the timer before it turns invisible
    @Override
    public boolean visible() {
        return _visible;
    }

    @Override
    public void set_visible(boolean visible) {
        // initTimer runs on each call with true, even when the dialog is already visible, and the
        // container is asked to redraw in every case.
        if (visible){
            initTimer();
        }
        if (this.visible() != visible) {
            super.set_visible(visible);
        }
        container().set_redraw(true);
    }
    public long timeout()
    {
        return _timeout;
    }

    public void set_timeout(long value)
    {
        _timeout = value;
    }

    public byte mode()
    {
        return _mode;
    }

    // set MODE equal to one of the constants DO NOTHING, CLOSE or DELETE
    public void set_mode(byte value)
    {
        // Any other value leaves the mode unchanged.
        if ((value == DO_NOTHING) || (value == CLOSE) || (value == DELETE))
            _mode = value;
    }


    public byte start()
    {
        return _start;
    }

    public void set_start(byte value)
    {
        if((value >= 0) && (value <= 255))
            _start = value;
    }

    public boolean circular()
    {
        return _circular;
    }

    public void set_circular(boolean value)
    {
        _circular = value;
    }

    public boolean showEvent()
    {
        return _showEvent;
    }

    public void set_showEvent(boolean value)
    {
        _showEvent = value;
    }

    public byte createcontext()
    {
        return _createcontext;
    }

    public void set_createcontext(byte value)
    {
        _createcontext = value;
    }

    public boolean showActive()
    {
        return _showActive;
    }

    public void set_showActive(boolean value)
    {
        _showActive = value;
    }

    /**
     * Indices from 0 to 254 pass the check, but Vector.insertElementAt still throws
     * ArrayIndexOutOfBoundsException when the index is above the current item count.
     */
    public void insertItem (byte index,int icon,String label,String value){
        if ( (index>=0) && (index<MAX_ITEMS) ){
            DialogBoxItem item=new DialogBoxItem(this,icon,label,value);
            items.insertElementAt(item,index);
            this.set_hasChanged(true);
            this._nbLinesMayHaveChanged=true;

        }
    }

    // Delete one item
    public void deleteItem(int index){
        // Out-of-range indices are ignored.
        if (index>=0 && (index<items.size()) ){
            items.remove(index);
            _nbLinesMayHaveChanged=true;
            container().set_hasChanged(true);
        }
    }

    public void clear(){
        items.clear();
    }

    /**
     * The codes depend only on the item count, taking 0xE134 as base. One item gets base+2, two
     * get base+2 and base+3, three get base to base+2, four get base to base+3, and any other
     * count gets none. The key and code lists are then refilled with these codes plus 0xE115, so
     * that code is always accepted.
     */
    public void getassociatedKey(){
        int size=items.size();
        associatedCode.clear();
        switch (size) {
            case 1 :
                associatedCode.add((char) (0xE134+2));
                break;
            case 2 :
                associatedCode.add((char)(0xE134+2));
                associatedCode.add((char)(0xE134+3));
                break;
            case 3 :
                associatedCode.add((char)(0xE134));
                associatedCode.add((char)(0xE134+1));
                associatedCode.add((char)(0xE134+2));
                break;
            case 4 :
                associatedCode.add((char)(0xE134));
                associatedCode.add((char)(0xE134+1));
                associatedCode.add((char)(0xE134+2));
                associatedCode.add((char)(0xE134+3));
                break;
            default:
                break;
        }
        clearKeyList();
        clearCodeList();
        for (byte keycode=0; keycode<associatedCode.size(); keycode++)
            addCode2List (associatedCode.get(keycode));
        addCode2List((char)(0xE115));
    }

    public boolean propagateKeyEvt(KeyEvent key){
        // Rebuilding first keeps the accepted codes in step with items added or deleted since the
        // last event.
        getassociatedKey();
        return super.propagateKeyEvt(key);
    }

    public boolean propagateCodeEvt(char key){
        getassociatedKey();
        return super.propagateCodeEvt(key);
    }

    public void onCodeEvent(char keycode){
        int i;
        if (keycode!=0xE115) {
            // Codes 0xE130 to 0xE139 are looked up in associatedCode, and the matching position is
            // the item index. With two items, 0xE137 is found at position 1 and sends item 1's
            // value. Codes in this range with no match do nothing.
            switch (keycode){
                case 0xE130:
                case 0xE131:
                case 0xE132:
                case 0xE133:
                case 0xE134:
                case 0xE135:
                case 0xE136:
                case 0xE137:
                case 0xE138:
                case 0xE139:
                i=0;
                    while (i<associatedCode.size()) {
                        if (keycode == associatedCode.get(i)) {
                            byte itemIndex = (byte) i;
                            IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_DIALOGBOX, (short) get_objectid(), itemIndex, ((DialogBoxItem) items.get(itemIndex)).value(), 0, createcontext());
                            // CLOSE hides the dialog; DELETE removes it from the container and
                            // disposes it, which also cancels its timer.
                            if (_mode == CLOSE) {
                                this.set_visible(false);
                                container().set_hasChanged(true);
                            }
                            else if (_mode == DELETE) {
                                container().set_redraw(true);
                                container().deleteChild(this);
                                this.Dispose();
                            }
                            break;
                        }
                        i++;
                    }
                    break;
                default:
                    break;
            }

        }
        else {
            // Under CLOSE the dialog is hidden only when a non-empty TFTP address is configured.
            if (_mode == CLOSE) {
                String tftpAddress = IPDSPConfiguration.getTftpAddress();
                if (tftpAddress != null && !"".equals(tftpAddress)) {
                    this.set_visible(false);
                    container().set_redraw(true);
                }
            }
            else if (_mode == DELETE) {
                this.set_visible(false);
                container().deleteChild(this);
                container().set_redraw(true);
                this.Dispose();
            }
            // The dismissed notification is sent whatever the mode.
            IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_DIALOGBOX_DISMISSED, (short) get_objectid(), (byte) 0,null, 0, createcontext());
            if (_mode == CLOSE){
                // A cancelled java.util.Timer rejects new tasks, so a fresh one replaces it for
                // the next initTimer.
                _timer.cancel();
                _timer = null;
                _timer = new Timer();
            }
        }
    }


        /**
         * Sets _y to the first row (2 or 3 by screen type), then sets _h and the item row
         * positions by item count. One or two items use one row at firstRow+1 with _h=2; three or
         * four use rows firstRow and firstRow+1 with _h=3; item rows are shifted down 14 scaled
         * pixels. For screen type 0 and three items, items 0 and 1 sit at
         * _rowMapType1[2]+14*scaleY and item 2 at _rowMapType1[3]+14*scaleY. Any other count gives
         * _h=1 and one entry.
         */
        protected void getDisplayedItemsPos(){
            _ItemPos.clear();
            byte firstRow;
            if (NOEView.screen.type()==0)
                firstRow=2;
            else
                firstRow=3;
            _y=firstRow;
            int count=items.size();
            switch (count) {
                case 1:
                    _ItemPos.add(_rowMapType1[firstRow + 1]+(int)(14*NOEView.scaleY));
                    _ItemPos.add(_rowMapType1[firstRow + 2]);
                    _h=2;
                    break;
                case 2:
                    _ItemPos.add(_rowMapType1[firstRow + 1]+(int)(14*NOEView.scaleY));
                    _ItemPos.add(_rowMapType1[firstRow + 2]);
                    _h=2;
                    break;
                case 3:
                    _ItemPos.add(_rowMapType1[firstRow]+(int)(14*NOEView.scaleY));
                    _ItemPos.add(_rowMapType1[firstRow + 1]+(int)(14*NOEView.scaleY));
                    _ItemPos.add(_rowMapType1[firstRow + 2]);
                    _h=3;
                    break;
                case 4:
                    _ItemPos.add(_rowMapType1[firstRow]+(int)(14*NOEView.scaleY));
                    _ItemPos.add(_rowMapType1[firstRow + 1]+(int)(14*NOEView.scaleY));
                    _ItemPos.add(_rowMapType1[firstRow + 2]);
                    _h=3;
                    break;
                default:
                    _h=1;
                    _ItemPos.add(_rowMapType1[firstRow + 1]);
                    break;
            }
        }

/************************* Behaviour ************************/
@Override
public void onMouseEvent(int mX, int mY) {
    int i;
    char keycode=0xE115;
    getassociatedKey();
    // Two touch bands are tested: between rows 4 and 5, and between rows 5 and 6 of _rowMapType1.
    // The upper band gives 0xE136 and the lower 0xE138, plus one on the right half of the view.
    // With four items (codes 0xE134 to 0xE137), the upper band picks item 2 on the left and item 3
    // on the right, and the lower band matches nothing.
    for (i=0;i<2;i++){
        if ((mY>_rowMapType1[i+4]) && (mY<_rowMapType1[i+5])){
            keycode=(char)(0xE136+i*2);
            if (mX>(NOEView.VIEW_WIDE/2))
                keycode++;
            // Touch selection acts only when _grid is 0, and the loop stops after the first band
            // containing mY either way.
            if (_grid==0){
                for (byte itemIndex=0; itemIndex<associatedCode.size(); itemIndex++){
                    if (keycode==associatedCode.get(itemIndex)) {
                        IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm,NOEView.OPCODE_EVT_DIALOGBOX,(short)get_objectid(), itemIndex, ((DialogBoxItem)items.get(itemIndex)).value(),0,createcontext());
                        if (_mode==CLOSE) {
                            this.set_visible(false);
                            container().set_hasChanged(true);
                        }
                        else if (_mode==DELETE){
                            container().set_redraw(true);
                            container().deleteChild(this);
                            this.Dispose();
                        }
                        break;
                    }
                }
            }
            break;
        }
    }
}

    /**
     * The needed height is the sum of the text heights of the "\n"-separated label lines, plus 1,
     * plus the icon height and one scaled pixel when an icon bitmap exists. _h then grows one row
     * at a time until the widget is taller than that plus 14 scaled pixels. It never shrinks here,
     * so paint resets _h through getDisplayedItemsPos first.
     */
    private void calculateHeightOfLabel(Canvas canvas) {

        Log.i("TST","Dialog box content : "+_label);
        Paint p = new Paint();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();
        p.setTextSize(_font.getSize());
        p.setTypeface(Typeface.create(p.getTypeface(),_font.getStyle()));
        String[] parts = _label.split("\n");
        int h = 0;
        /* For each part of the label, calculate the height*/
        int index=0;
        while(index<parts.length){
            p.getTextBounds(parts[index], 0, parts[index].length(), bounds);
            h = h + bounds.height();
            index++;
        }
        p.getTextBounds(label(), 0, label().length(), bounds);
        h=h+1+((get_icon() != 0 && iconBitmap() != null) ? iconBitmap().getHeight() + (int) (1* NOEView.scaleY):0);
        while (absoluteHeight() <= (int) (14 * NOEView.scaleY) + h){
            set_h((short)(h()+1));
        }
    }

    public void initTimer(){
        // Scheduling is skipped after Dispose or when the timeout is zero or negative. The delay
        // is the timeout in seconds plus half a second, so 5 gives 5500 ms.
        if (_timer!=null && _timeout>0)
            _timer.schedule(new TimerDialogBoxTask(this),_timeout*1000 + 500);
    }

    public void stopTimer(){
        // Cancelling discards any scheduled task, and a new Timer is needed because a cancelled
        // one cannot schedule again.
        if (_timer!=null){
            _timer.cancel();
            _timer = null;
            _timer = new Timer();
        }
    }


    @Override
    public void paint(Canvas canvas) {
        // Nothing of the dialog is drawn while it is invisible or has no label, no items and no
        // icon; the parent paint still runs.
        if (((_label==null || _label.isEmpty())&& items.size()==0 && _icon==0) || !_visible){

        }else {
            // Layout comes before drawing. Item positions set _y and a base _h, x and width are
            // reset, and the label can then raise _h, so the frames below use the final height.
            getDisplayedItemsPos();
            set_x((short)1);
            if (NOEView.screen.type()==0)
            set_w((short)6);
            else
                set_w((short)8);
            calculateHeightOfLabel(canvas);
            // The outer frame reaches 5 scaled pixels beyond each side of the widget and stops 2
            // scaled pixels short of its bottom.
            Rect rectangle=new Rect(absoluteX()-(int)(5*NOEView.scaleX),absoluteY()+(int)(1*NOEView.scaleY),absoluteWidth()+(int)(10*NOEView.scaleX)+absoluteX()-(int)(5*NOEView.scaleX),absoluteHeight()+absoluteY()-(int)(2*NOEView.scaleY));
            Rect rectangle1=new Rect(rectangle.left+(int)(2*NOEView.scaleX),rectangle.top+(int)(2*NOEView.scaleY),rectangle.right-(int)(2*NOEView.scaleX),rectangle.bottom-(int)(2*NOEView.scaleY));

            // Child input boxes are Android views, so any whose bounds overlap the outer frame are
            // hidden through their visibility rather than painted over.
            int count=_widgetChildren.size();
            for (int i=0;i<count;i++){
                NOEWidget widget=(NOEWidget)_widgetChildren.get(i);
                if (widget instanceof NOEInputBox) {
                    NOEInputBox inputBox=(NOEInputBox)widget;
                    Rect boxArea=new Rect(rectangle);
                    Rect inputArea = new Rect((int)inputBox.inputBox.getX(), (int)inputBox.inputBox.getY(), (int)inputBox.inputBox.getX()+inputBox.inputBox.getWidth(), (int)inputBox.inputBox.getY()+inputBox.inputBox.getHeight());
                    if (boxArea.intersect(inputArea)){
                        inputBox.inputBox.setVisibility(View.INVISIBLE);
                    }
                }

            }
            // Three nested rectangles give a blue border, a light blue band and a white interior,
            // each inset by 1 or 2 scaled pixels.
            Paint p=new Paint();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setColor(NOEView.blueBrush);
            canvas.drawRect(rectangle,p);
            p.setColor(NOEView.lightblueBrush);
            canvas.drawRect(rectangle1, p);
            Rect rectangle2=new Rect(rectangle1.left+(int)(1*NOEView.scaleX),rectangle1.top+(int)(1*NOEView.scaleY),rectangle1.right-(int)(2*NOEView.scaleX),rectangle1.bottom-(int)(2*NOEView.scaleY));
            Rect rectangle3=new Rect(rectangle2.left+(int)(1*NOEView.scaleX),rectangle2.top+(int)(1*NOEView.scaleY),rectangle2.right-(int)(1*NOEView.scaleX),rectangle2.bottom-(int)(1*NOEView.scaleY));
            p.setColor(NOEView.whiteBrush);
            canvas.drawRect(rectangle3,p);
            int i=0;
            // Even-indexed items go in the left column from the widget's left edge, and odd ones
            // in the right column anchored at its right edge, on row i/2; item 3 is the right
            // entry of row 1.
            while (i<items.size()){
                if (i%2==0){
                    ((DialogBoxItem)items.get(i)).paint(canvas,absoluteX(),_ItemPos.get(i/2),_font,true);
                }
                else
                    ((DialogBoxItem)items.get(i)).paint(canvas,absoluteX()+absoluteWidth(),_ItemPos.get(i/2),_font,false);
                i++;
            }
            Rect bounds=new Rect();
            Rect previousBounds = new Rect();
            int line=0;
            int lastLineHeight =0;
            Paint labelPaint=new Paint();
            labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            int left =0;
            int top=0;
            Rect lineRect;
            labelPaint.setTextSize(_font.getSize());
            labelPaint.setTypeface(Typeface.create(_font.getFamily(), _font.getStyle()));
            String[] parts = _label.split("\n");
            int index=0;
            while(index<parts.length){
                previousBounds.set(bounds);
                labelPaint.getTextBounds(parts[index], 0, parts[index].length(), bounds);
                left=(absoluteX()+absoluteWidth()/2)-bounds.width()/2;
                // The first line's top is halfway between the widget top and the first item row,
                // minus half the text height, or 3 scaled pixels below the top when that is
                // negative. With absoluteY 100, first row 180 and text height 20, it is
                // 100+40-10=130.
                if (top==0) {
                    top = absoluteY() + ((_ItemPos.get(0) - absoluteY()) / 2 - bounds.height() / 2 < 0 ? (int)(NOEView.scaleY*3) : (_ItemPos.get(0) - absoluteY()) / 2 - bounds.height() / 2);

                    lineRect = new Rect(left, top, bounds.width() + (int) (1 * NOEView.scaleX), bounds.height() + top);
                    // The baseline is the line's top plus three quarters of its height:
                    // 130+10+5=145 in that example.
                    canvas.drawText(parts[index], left, lineRect.top + lineRect.height() / 2 + bounds.height() / 4, labelPaint);
                    lastLineHeight = bounds.height();
                }
                else {
                    if (line!=0){
                        // Each later line moves down by the previous line's height, saved in
                        // previousBounds, plus 2 scaled pixels.
                        top = top + previousBounds.height()+(int)(2*NOEView.scaleY);
                        lineRect = new Rect(left, top, bounds.width() + (int) (1 * NOEView.scaleX), bounds.height() + top);
                        canvas.drawText(parts[index], left, lineRect.top + lineRect.height() / 2 + bounds.height() / 4, labelPaint);
                        lastLineHeight = bounds.height();
                    }
                    else {
                        top = top + bounds.height() + (int) (2 * NOEView.scaleY);
                        lineRect = new Rect(left, top, bounds.width() + (int) (1 * NOEView.scaleX), bounds.height() + top);
                        canvas.drawText(parts[index], left, lineRect.top + lineRect.height() / 2 + bounds.height() / 4, labelPaint);
                        lastLineHeight = bounds.height();
                    }
                }
                line++;
                index++;
            }
            // top holds the last line's top, so the icon is centred horizontally just below the
            // last label line.
            if (_icon != 0 && iconBitmap() != null) {
                int iconLeft = (absoluteX() + absoluteWidth() / 2) - (iconBitmap().getWidth() / 2);
                NOEGraphics.drawImage(canvas, iconBitmap(), iconLeft, (top+lastLineHeight), true);
            }
        }

        super.paint(canvas);
    }
    /**
     * One choice in the dialog; its value is what the owner sends when the item is picked, and
     * each setter marks the owner changed.
     */
    protected class DialogBoxItem {
        protected int _icon;
        protected  String _label;
        protected  String _value;
        public  NOEFont _labelfont;
        private  NOEDialogBox _owner;
        public Bitmap iconBitmap;

        public int icon() {
            return _icon;
        }

        public void set_icon(int value) {
            // An icon of 0 leaves no bitmap, and item paint then substitutes a default one.
            if (value==0)
                iconBitmap=null;
            else
                iconBitmap=NOEGraphics.getIcon(value);
            _icon=value;
            _owner.set_hasChanged(true);
        }

        public String label() {
            return _label;
        }
        public void set_label(String value) {
            _label=value;
            _owner.set_hasChanged(true);
            // The font is taken from the raw label before its font characters are replaced. The
            // constructor assigns the label directly, so no label font or replacement applies
            // until this setter is called.
            _labelfont= NOEView.getLabelFont(_label);
            _label=NOEView.replaceFontCharacters(_label);
        }

        public String value(){
            return _value;
        }

        public void set_value(String value) {
            _value=value;
            _owner.set_hasChanged(true);
        }

        public void paint(Canvas canvas,int x,int y,NOEFont _font,boolean leftcase){
            Rect bounds=new Rect();
            Paint p=new Paint();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            if (_labelfont!=null)
                _font=_labelfont;
            p.setTextSize(_font.getSize());
            p.setTypeface(Typeface.create(p.getTypeface(), _font.getStyle()));
            // The label is cut on a copy, so the stored text stays whole for the next paint.
            String label = _label;
            p.getTextBounds(label, 0, label.length(), bounds);
            int maxwidth = 0;
            maxwidth=_owner.absoluteWidth()/2;
            // The item's own icon takes part of the half-width budget.
            if (_icon!=0)
                maxwidth=maxwidth-iconBitmap.getWidth();
            // Characters are taken off the end until the label fits in half the box width, minus
            // the icon width. Then three more are dropped and "..." is added, for labels of at
            // least 3 characters.
            if (bounds.width()>0 && bounds.width()>=maxwidth) {
                while (bounds.width()>0 && bounds.width()>=maxwidth) {
                    label = label.substring(0, label.length()-1);
                    p.getTextBounds(label, 0, label.length(), bounds);
                }
                // When fewer than 3 characters remain after trimming, no ellipsis is added.
                if (label.length()>=3) {
                    label = label.substring(0, label.length() - 3);
                    label += "...";
                    p.getTextBounds(label, 0, label.length(), bounds);
                }
            }
            int iconX;
            int textX;
            // Left items put the icon X_OFFSET inside x and the text 3 pixels after the icon.
            // Right items end the icon X_OFFSET before x and end the text 3 pixels before the
            // icon. A zero icon is replaced by a fixed default icon per side, which stays in
            // iconBitmap afterwards.
            if (leftcase) {
                iconX=x+X_OFFSET;
                if (_icon==0)
                    iconBitmap=NOEGraphics.getIcon(0x8085);
                textX=iconX+iconBitmap.getWidth()+3;
            }
            else {
                iconX = x - X_OFFSET;
                if (_icon==0)
                    iconBitmap=NOEGraphics.getIcon(0x8071);
                iconX = iconX - iconBitmap.getWidth();
                textX = iconX - bounds.width() - 3;
            }
            // The icon is centred vertically on y, and the text baseline sits half the text height
            // below y.
            NOEGraphics.drawImage(canvas, iconBitmap, iconX, y-iconBitmap.getHeight()/2, true);
            Rect rectangle=new Rect(textX,y-bounds.height()/2,textX+bounds.width()+1,y-bounds.height()/2+bounds.height());
            canvas.drawText(label, rectangle.left, rectangle.top + rectangle.height(), p);
        }
        public DialogBoxItem(NOEDialogBox owner,int icon,String label,String value){
            _owner=owner;
            // _owner is assigned first because set_icon marks the owner changed.
            set_icon(icon);
            _label=label;
            _value=value;
        }
    }
}

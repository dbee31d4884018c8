/*
 * Provides the Android View that shows the NOE screen: it paints the shared screen object into an
 * offscreen bitmap and turns touches into screen clicks or scroll key presses. Its static fields
 * hold state shared by every instance: the object table keyed by object id, the main objects,
 * fonts, colors, scale factors and the icon timer. The first size change with a positive size
 * recomputes scale factors and widget metrics, runs initNOE once and attaches a bitmap of that
 * size. onDraw depends on that having happened. Static helpers read and strip the \X, \B and \R
 * font markers in labels and align a tab-separated last word.
 */
package com.lorrero.proserv.ipdsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAomv;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEContext;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDate;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDialogBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEFrameBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEKeyboardContext;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEObject;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEScreen;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETabBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETelephonicBoxItem;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETerminal;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;

import java.util.Hashtable;
import java.util.Timer;

/**
 * Class for managing all stuff related with the NOE view. It handles buffered canvas, icons, fonts etc
 *
 */

public class NOEView extends View{

	/**
	 * Offscreen canvas made in the constructors; onSizeChanged gives it a bitmap, which onDraw
	 * needs before it can paint.
	 */
	private Canvas bufferedCanvas = null;
	Bitmap bufferedBitmap = null;

	//minimum vertical drag distance that is handled as a scroll gesture

	public static int MIN_MOVE_STEP = 40;
	private boolean firstTouch = true;
	/**
	 * Set by any ACTION_MOVE between press and release; it decides whether the release is a click
	 * or a possible scroll.
	 */
	private boolean touchMoved = false;

	/**
	 * Press position, compared with the release y to find the scroll direction.
	 */
	private Point previousLocation=new Point(0,0);
	private Point location=new Point(0,0);


	/**
	 * Object ids used as keys in the objects table.
	 */
	public static final int TERMINAL_OBJECTID = 1;
	public static final int CONTEXT_OBJECTID = 0;
	public static final int SCREEN_OBJECTID = 6;
	public static final int CS_OBJECTID = 130;

	public static final int AOMV_OBJECTID = 8;
	public static final int TELEPHONIC_POPUP_OBJECTID = 12;
    public static int PS_KEYBOARD_CONTEXT_OBJECTID=129;
    public static int CS_KEYBOARD_CONTEXT_OBJECTID=128;
    public static final int PS_OBJECTID = 131;
	public static final int DISCONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int RESETTING = 2;
	public static final int CONNECTED = 3;
	public static final int CONNECT_DIALOGBOX_OBJECTID = 11;

	/**
	 * Nominal sizes at a view width of 220 pixels; onSizeChanged multiplies them by scaleX, while
	 * the initial fonts below are built one point smaller.
	 */
	public final static int FONT_SMALL_SIZE = 8;
	public final static int FONT_REGULAR_SIZE = 10;
	public final static int FONT_BOLD_SIZE = 10;
	public final static int FONT_EXTRABOLD_SIZE = 11;

	public static byte OPCODE_EVT_KEY_PRESS=(byte)0x02;
	public static byte OPCODE_EVT_CONTEXT_SWITCH;
	public static byte OPCODE_EVT_KEY_SHORTPRESS=(byte)0x04;

	public static byte OPCODE_EVT_LISTBOX = (byte) 0x81;

	public static byte OPCODE_EVT_AOM_REMOVED = (byte) 0x91;
	public static byte OPCODE_EVT_AOM_INSERTED = (byte) 0x90;
	public static byte OPCODE_EVT_TABBOX = (byte) 0x80;
	public static byte OPCODE_EVT_POPUPBOX_DISMISSED = (byte) 0x96;
	public static byte OPCODE_EVT_LISTBOX_FIRST = (byte) 0x82;
	public static byte OPCODE_EVT_LISTBOX_LAST = (byte) 0x83;
	public static byte OPCODE_EVT_GET_PROPERTY_RESULT = (byte) 0x94;
	public static byte OPCODE_EVT_TELEPHONICBOX_FOCUS = (byte) 0x8F;

	public static byte OPCODE_EVT_AOM_KEY_RELEASE =(byte)0x95;

	public static byte OPCODE_EVT_AOM_KEY_PRESS = (byte) 0x92;

	public static byte OPCODE_EVT_TELEPHONICBOX_EVENT = (byte) 0xA2;

	public static byte OPCODE_EVT_ACTIONBOX = (byte) 0x85;
	public static byte OPCODE_EVT_ACTIONLISTBOX = (byte) 0x84;
	public static byte OPCODE_EVT_ACTLISTBOX_DISMISSED = (byte) 0xA4;

	public static byte OPCODE_EVT_INPUTBOX_FOCUS_LOST = (byte) 0x87;
	public static byte OPCODE_EVT_INPUTBOX = (byte) 0x86;

	public static final byte OPCODE_EVT_AOMVBOX = (byte) 0x8E; /* AOMV box menu event */

	public static byte OPCODE_EVT_DIALOGBOX = (byte) 0x8B;
	public static final byte OPCODE_EVT_TIMERBOX = (byte) 0x89;

	public static byte OPCODE_EVT_DIALOGBOX_DISMISSED = (byte) 0x98;
	public static byte OPCODE_EVT_DIALOGBOX_TIMEOUT = (byte) 0x97;
	

	public static int VIEW_HEIGHT;
	public static int VIEW_WIDE;

	public static float iconRatioHeight = (float)1/432; //0.0023148148
	public static float iconRatioWidth = (float) 1/576; //0.0017361111
	
	/**
	 * scaleX is width/220 and scaleY is height/165; the _320 and _240 variants use those bases
	 * instead, so a 440x330 view gives 2.0, 2.0, 1.375 and 1.375.
	 */
	public static float scaleX = 1.0f;
	public static float scaleX_320=1.0f;
	public static float scaleY = 1.0f;
	public static float scaleY_240=1.0f;
	

	/**
	 * A cancelled java.util.Timer cannot schedule again, so stopTimerIcons replaces it with a new
	 * one.
	 */
	public static  Timer timerIcon;
	




	public static NOEFont fontSmall = new NOEFont("tahoma", (byte) (FONT_SMALL_SIZE - 1), (byte) 0);
	public static NOEFont fontRegular = new NOEFont("tahoma",(byte) (FONT_REGULAR_SIZE - 1), (byte)0);
	public static NOEFont fontBold = new NOEFont("tahoma",(byte) (FONT_BOLD_SIZE - 1), (byte)1);
	public static NOEFont fontExtraBold = new NOEFont("tahoma", (byte)(FONT_EXTRABOLD_SIZE - 1), (byte)1);

	public static NOEFont fontDownloaded1 = null;
	public static NOEFont fontDownloaded2 = null;
	public static NOEFont fontDownloaded3 = null;

	public static NOETerminal terminal=null;
	public static NOEScreen screen=null;
	public static String text="";
	public static NOEContext context=null;
	public static NOELeds leds=null;



	/**
	 * Null until initNOE runs; every static lookup by id goes through this table.
	 */
	public static Hashtable<Integer,  NOEObject> objects= null;

    public static int DATE_OBJECTID=7;
    public static int LEDS_OBJECTID=5;
    public static int PS_ACTIONBOX1250=13;
    public static int PS_ACTIONBOX1260=14;
    public static NOEFrameBox cs=null;
    public static NOEFrameBox ps=null;
    public static NOEAomv aomv=null;
    public static NOEKeyboardContext cs_keyb_ctx=null;
    public static NOEKeyboardContext ps_keyb_ctx=null;
    public static byte lcdType=1;
    /**
     * Colors are packed ARGB ints.
     */
    public static int yellowBrush=Color.rgb(255, 246, 98);
    public static int blackBrush=Color.BLACK;
    public static int whiteBrush=Color.WHITE;
    public static int blueBrush=Color.rgb(115, 45, 189);
    public static int lightblueBrush=Color.rgb(195, 225, 255);
    public static int transparencyColor=Color.rgb(255, 0, 240);
    public static NOEDialogBox telephonicBoxPopup=null;
    public static NOEDialogBox connectDialogBox=null;
    /**
     * Icon timer period in milliseconds.
     */
    public static long period=500;

    public static NOEDate date=null;

    /**
     * Static, so initNOE runs once per process however many views are created or resized.
     */
    static boolean initNOEDone= false;
	/**
	 * In edit mode the graphics context is not set, unlike in the second constructor, which sets
	 * it unconditionally.
	 */
	public NOEView(Context context) {
		super(context);
        if (!isInEditMode())
            NOEGraphics.ctx = context;

			bufferedCanvas = new Canvas();


	}
	public NOEView(Context context, AttributeSet attrs) {
		super(context, attrs);

        NOEGraphics.ctx =context;

			bufferedCanvas = new Canvas();

	}

	/**
	 * Builds a new object table, replacing any earlier one: terminal, screen, the cs and ps frame
	 * boxes, context, aomv, two keyboard contexts, two hidden dialog boxes and the date, then
	 * sizes the screen in rows and columns.
	 */
	public static void initNOE(){

		
		objects= new Hashtable<Integer, NOEObject>();
		terminal = new NOETerminal(TERMINAL_OBJECTID);
		objects.put(TERMINAL_OBJECTID,terminal);

		 screen = new NOEScreen(SCREEN_OBJECTID, SCREEN_OBJECTID,lcdType); 
		 objects.put(SCREEN_OBJECTID,screen);

		 // Both frame boxes get SCREEN_OBJECTID as second argument and a border of 10; only ps
		 // starts hidden.
		 cs = new NOEFrameBox(CS_OBJECTID, SCREEN_OBJECTID);
		 ps = new NOEFrameBox(PS_OBJECTID, SCREEN_OBJECTID);
		 ps.set_border((short)10);
		 ps.set_visible(false);
		     cs.set_border((short)10);

		objects.put(CS_OBJECTID,cs);
		objects.put(PS_OBJECTID,ps);
		objects.put(CONTEXT_OBJECTID, new NOEContext(CONTEXT_OBJECTID));


		 aomv = new NOEAomv(AOMV_OBJECTID);
		objects.put(AOMV_OBJECTID,aomv);
		// Read back from the table so the static field and the stored entry are the same instance.
		context=(NOEContext)objects.get(CONTEXT_OBJECTID);
		objects.put(CS_KEYBOARD_CONTEXT_OBJECTID, new NOEKeyboardContext(CS_KEYBOARD_CONTEXT_OBJECTID));
		cs_keyb_ctx=(NOEKeyboardContext)objects.get(CS_KEYBOARD_CONTEXT_OBJECTID);
		objects.put(PS_KEYBOARD_CONTEXT_OBJECTID, new NOEKeyboardContext(PS_KEYBOARD_CONTEXT_OBJECTID));
		ps_keyb_ctx=(NOEKeyboardContext)objects.get(PS_KEYBOARD_CONTEXT_OBJECTID);

		 //telephonicBoxPopup
		 objects.put(TELEPHONIC_POPUP_OBJECTID, new NOEDialogBox(TELEPHONIC_POPUP_OBJECTID, SCREEN_OBJECTID));
		 telephonicBoxPopup=(NOEDialogBox)objects.get(TELEPHONIC_POPUP_OBJECTID);
		 telephonicBoxPopup.set_timeout(3);
		 telephonicBoxPopup.set_mode((byte)1);
		 telephonicBoxPopup.set_visible(false);

		 //connect Popup set visible false;
		 objects.put(CONNECT_DIALOGBOX_OBJECTID, new NOEDialogBox(CONNECT_DIALOGBOX_OBJECTID, SCREEN_OBJECTID));
		 connectDialogBox=(NOEDialogBox)objects.get(CONNECT_DIALOGBOX_OBJECTID);
		 connectDialogBox.set_mode((byte)1);
		 connectDialogBox.set_visible(false);
		 //check if we have the tftp server ip already saved, if not then put status to issue, and inform user from main activity in refreshhandler
		 String tftpIP = IPDSPConfiguration.getTftpAddress();
		 if(tftpIP == null || "".equals(tftpIP)) {
			text = MainActivity.mainApplicationContext.getString( R.string.TFTP_missing );
			IPDSPManager ipdspsingleton = IPDSPManager.getInstance();
			 if (ipdspsingleton.getRefreshHandler() != null) {

				 ipdspsingleton.getRefreshHandler().setSoftPhoneTFTPMissingState();

			 }
		 }
		 
		 // A new Timer on each run; startTimerIcons schedules on it.
		 timerIcon = new Timer();

        date=new NOEDate(DATE_OBJECTID);
        objects.put(DATE_OBJECTID, date);
		 // Grid 0 selects TYPE1_ROWS for the height; any other value selects TYPE2_ROWS.
		 if(NOEView.screen.grid()==0){
            screen.set_h((short) NOEWidget.TYPE1_ROWS);
        }else{
            screen.set_h((short)NOEWidget.TYPE2_ROWS);
        }
        screen.set_w((short)NOEWidget.COLS);




	}
	
	/**
	 * Runs the TimerIconTask singleton at once and then every period ms; an IllegalStateException,
	 * thrown when the task is already scheduled or the timer cancelled, is printed and ignored.
	 */
	public static void startTimerIcons(){

		try{
			timerIcon.schedule(TimerIconTask.getInstance(), 0, period);
		}catch(IllegalStateException e){
			e.printStackTrace();
		}

	}
	public static void stopTimerIcons(){
		timerIcon.cancel();
		timerIcon=null;
		timerIcon = new Timer();

	}

	/**
	 * Skips edit mode and zero sizes. Scale factors come first because the row maps, offsets,
	 * fonts and icons below are all derived from them; the object table is built only after those
	 * are ready.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (!this.isInEditMode() && w>0 && h>0){
			if (bufferedBitmap != null)
				bufferedBitmap.recycle();


					SkinParams.noeWidth = w;
					SkinParams.noeHeight = h;

			VIEW_WIDE=w;
			VIEW_HEIGHT=h;
			System.out.println("VIEW_HEIGHT = "+VIEW_HEIGHT+"  VIEW_WIDE="+VIEW_WIDE);
			scaleX=((float)w)/((float)220);
			scaleY=((float)h)/((float)165);
			scaleX_320=((float)w)/((float)320);
			scaleY_240=((float) h)/((float) 240);

            NOEWidget.COLUMN_SIZE=NOEWidget.COLUMN_SIZE_CONST*scaleX;
			// Entry 0 stays 0, the rest are scaled by scaleY and truncated: a constant of 25 with
			// scaleY 1.5 gives 37.
			NOEWidget._rowMapType1[0] = 0;
			NOEWidget._rowMapType1[1] = (int) (NOEWidget._rowMapTypeConst1[1] * scaleY);
			NOEWidget._rowMapType1[2] = (int) (NOEWidget._rowMapTypeConst1[2] * scaleY);
			NOEWidget._rowMapType1[3] = (int) (NOEWidget._rowMapTypeConst1[3] * scaleY);
			NOEWidget._rowMapType1[4] = (int) (NOEWidget._rowMapTypeConst1[4] * scaleY);
			NOEWidget._rowMapType1[5] = (int) (NOEWidget._rowMapTypeConst1[5] * scaleY);
			NOEWidget._rowMapType1[6] = (int) (NOEWidget._rowMapTypeConst1[6] * scaleY);

			NOEWidget._rowMapType2[0] = 0;
			NOEWidget._rowMapType2[1] = (int) (NOEWidget._rowMapTypeConst2[1] * scaleY);
			NOEWidget._rowMapType2[2] = (int) (NOEWidget._rowMapTypeConst2[2] * scaleY);
			NOEWidget._rowMapType2[3] = (int) (NOEWidget._rowMapTypeConst2[3] * scaleY);
			NOEWidget._rowMapType2[4] = (int) (NOEWidget._rowMapTypeConst2[4] * scaleY);
			NOEWidget._rowMapType2[5] = (int) (NOEWidget._rowMapTypeConst2[5] * scaleY);
			NOEWidget._rowMapType2[6] = (int) (NOEWidget._rowMapTypeConst2[6] * scaleY);
			NOEWidget._rowMapType2[7] = (int) (NOEWidget._rowMapTypeConst2[7] * scaleY);
			NOEWidget._rowMapType2[8] = (int) (NOEWidget._rowMapTypeConst2[8] * scaleY);
			NOEWidget._rowMapType2[9] = (int) (NOEWidget._rowMapTypeConst2[9] * scaleY);
			NOEWidget._rowMapType2[10] = (int) (NOEWidget._rowMapTypeConst2[10] * scaleY);



            // These use Math.round instead of truncation, so 3 with scaleX 1.5 gives 5; several
            // results are then cast to byte.
            NOETabBox.INSET = Math.round(NOETabBox.INSET_CONST * scaleX);
			NOEWidget.Y_BOTTOM_OFFSET=Math.round(NOEWidget.Y_BOTTOM_OFFSET_CONST*scaleY);
			NOEWidget.Y_TOP_OFFSET=(byte)Math.round(NOEWidget.Y_TOP_OFFSET_CONST*scaleY);

			NOEWidget.GAP_WITH_LIFT_CURSOR=(byte)Math.round(NOEWidget.GAP_WITH_LIFT_CURSOR_CONST*scaleX);
            NOEWidget.X_OFFSET= (byte) Math.round(NOEWidget.X_OFFSET_CONST*scaleX);

            NOEWidget.GAP_WITH_LIFT_CURSOR=(byte)Math.round(NOEWidget.GAP_WITH_LIFT_CURSOR_CONST*scaleX);

			NOETelephonicBoxItem.telBoxItemWidth=Math.round(28*scaleX);
			// Sizes are truncated to byte: with scaleX 2.0 small becomes 16, regular and bold 20,
			// extra bold 22.
			fontSmall.setSize((byte)(FONT_SMALL_SIZE *scaleX));
			fontRegular.setSize((byte)(FONT_REGULAR_SIZE *scaleX));
			fontBold.setSize((byte) (FONT_BOLD_SIZE * scaleX) );
			fontExtraBold.setSize((byte) (FONT_EXTRABOLD_SIZE * scaleX));

			// Icons are rebuilt on every size change, after the scale fields are updated.
			NOEWidget.initializeAllWigetsIcons();
			if(!initNOEDone){
				 initNOE();
				 initNOEDone=true;
			}
			// The old bitmap was recycled above; the new one matches the view size exactly.
			bufferedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferedCanvas.setBitmap(bufferedBitmap);
			// Marks the screen changed so the next paint redraws it into the new bitmap.
			screen.set_hasChanged(true);

			
		}

	}

	
	/**
	 * Repaints the screen into the buffered canvas on every call, then copies the whole bitmap at
	 * 1:1.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (!this.isInEditMode()){
		screen.paint(bufferedCanvas);
		canvas.drawBitmap(bufferedBitmap,
				new Rect(0, 0, bufferedBitmap.getWidth(), bufferedBitmap.getHeight()),
				new Rect(0, 0, bufferedBitmap.getWidth(), bufferedBitmap.getHeight()), null);
		}

	}

	/**
	 * For an existing id, an old widget gets Dispose called and any other old object is removed
	 * before the new object is stored under that id.
	 */
	public static void addObject(NOEObject _obj) {
		//If the object with the same id already exists, delete it
		if (objects.containsKey(_obj.get_objectid())){
			if (objects.get(_obj.get_objectid()) instanceof NOEWidget)
				((NOEWidget)objects.get(_obj.get_objectid())).Dispose();
			else
				objects.remove(_obj.get_objectid());
		}
		objects.put(_obj.get_objectid(), (NOEWidget)_obj);
	}

	/**
	 * An unknown id does nothing; a widget gets Dispose called, any other object is removed from
	 * the table.
	 */
	public static void removeObject(int _objectid) {
		if (objects.containsKey(_objectid))
			if (objects.get(_objectid) instanceof NOEWidget)
				((NOEWidget)objects.get(_objectid)).Dispose();
			else
				objects.remove(_objectid);
	}

	/**
	 * Recycles the bitmap but leaves the field set.
	 */
	public void destroy() {
		// we should call the destroy function also for all items in screen (recursive)
		if (bufferedBitmap != null)
			bufferedBitmap.recycle();

	}
	
	/**
	 * Hides the soft keyboard first and returns true so the rest of the gesture keeps arriving;
	 * any exception is logged and false returned. getAction values with pointer bits, as from
	 * multi-touch, fall to the default case.
	 */
	@Override
    public boolean onTouchEvent ( MotionEvent evt ){
	try{
		 MainActivity.hideSoftKeyboard(this.getContext(),this);
		System.out.println("onTouchEvent:x="+evt.getX()+":y="+evt.getY());
	    super.onTouchEvent(evt);
	    int action = evt.getAction();
	    int x = (int) evt.getX();
	    int y = (int) evt.getY();

	    switch (action) {
	    case MotionEvent.ACTION_UP:
	    	System.out.println("onTouchEvent:x=MotionEvent.ACTION_UP");
	        touchEnded(x,y);
	        break;
	    case MotionEvent.ACTION_DOWN:
	        touchBegun(x,y);
	        break;
	    case MotionEvent.ACTION_MOVE:
	        touchMoved();
	        break;
	    default:
	        break;
	    }

	    return true;
	    }catch(Exception e){
	    	System.out.println("NOEView:onTouchEvent exception:"+e.getMessage());
	    	return false;
	    	}
	}
	
	
	 /**
	  * Resets gesture state at each press.
	  */
	 private void touchBegun(int x, int y) {
	        // starting a new drag.
	        // Set the previous location to here.

	        touchMoved = false;
	        previousLocation.x = x;
	        previousLocation.y = y;
	        firstTouch = true;
	    }

	    private void  touchMoved() {

	        touchMoved = true;
	    }

	    /**
	     * Ignored while interaction is disabled. A drag ending more than MIN_MOVE_STEP below the
	     * press sends one key code, above it the other, and a shorter drag counts as a click:
	     * pressed at y=100, a release at 150 is past 140 and sends the first code, while a release
	     * at 130 becomes a click.
	     */
	    private void  touchEnded(int x, int y) {
			if(!IPDSPManager.isInteractionEnabledWithIPDSPView())
				return;

	        location.x = x;
	        location.y = y;

	        if ( touchMoved == false ){

	         ((NOEScreen)objects.get(SCREEN_OBJECTID)).propagateMouseEvt( x, y, true );
	        } else if ( y > previousLocation.y + MIN_MOVE_STEP ){
				MainActivity.OnKeyPressed((char)0xe113);
	         } else if ( y < previousLocation.y - MIN_MOVE_STEP ){
				MainActivity.OnKeyPressed((char)0xe114);
	        } else{
	            ((NOEScreen)objects.get(SCREEN_OBJECTID)).propagateMouseEvt( x, y, true );
	        }

	        // Schedules onDraw so the result of the click or key shows.
	        invalidate();
	    }

	/**
	 * Only strings longer than three characters are checked, so "\Bab" gives fontBold while "\Bx"
	 * gives null; a string with no marker also gives null.
	 */
	public static NOEFont getLabelFont(String dialogLabelStr)
	{
		if(dialogLabelStr!=null)
		if(dialogLabelStr.length()>3)
			if(dialogLabelStr.substring(0, 2).equals("\\X"))
				return fontExtraBold;
			else if(dialogLabelStr.substring(0, 2).equals("\\B"))
				return fontBold;
			else{
				if(dialogLabelStr.substring(0, 2).equals("\\R"))
					return fontRegular;
			}

		return null;
	}

	/**
	 * Removes every marker anywhere in the string, not only a leading one.
	 */
	public static String replaceFontCharacters(String dialogLabelStr)
	{
		if(dialogLabelStr!=null){
			dialogLabelStr=dialogLabelStr.replace("\\X", "");
			dialogLabelStr=dialogLabelStr.replace("\\B", "");
			dialogLabelStr=dialogLabelStr.replace("\\R", "");
		}

		return dialogLabelStr;
	}
	/**
	 * With at least one tab, the earlier words are joined with trailing spaces and the last word
	 * is left-padded until its width reaches the remaining width: for width 200, leading text 80
	 * wide and a last word 50 wide, spaces are added until it measures at least 120. Since
	 * String.split drops trailing empty parts, a string ending in a tab such as "a\t" yields one
	 * part and is returned unchanged.
	 */
	public static String replaceTabulationCharacter(String dialogLabelStr, int width, Paint paint)
	{
		String[] wordsTab=dialogLabelStr.split("\t");
		if(wordsTab.length>1){
			dialogLabelStr="";
			//put the firsts worlds and space beetwen.
			for(int w=0;w<wordsTab.length-1;w++){
				dialogLabelStr+=wordsTab[w]+" ";
			}
			Rect rect=new Rect();
			paint.getTextBounds(dialogLabelStr, 0, dialogLabelStr.length(), rect);
			int diffW=width-rect.width();
			String lastword=wordsTab[wordsTab.length-1];
			float wordW=paint.measureText(lastword);
			//add white space to last word
			while(diffW>(int)wordW)
			{
				lastword=' '+lastword;
				wordW=paint.measureText(lastword);
			}
			dialogLabelStr=dialogLabelStr+lastword;
		}
		return dialogLabelStr;
	}
}

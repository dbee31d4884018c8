package com.lorrero.proserv.ipdsp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import java.util.Timer;

/**
 * Android Handler built with the no-argument constructor, so it binds to the Looper of the thread
 * that creates it; that thread must have a Looper.
 */
public class RefreshHandler extends Handler {

    private static final String TAG = "RefreshHandler";
    
    private static final int ERROR_LANPBX_SIGNATURE_INVALID = 2;
    private static final int ERROR_NETWORK_CONNECTION_ERROR = 8;

    public NOEView noeTabsSurface;
    Context mainContext;
    
    // Call info
    MediaPlayer mp = null;
   
    private String caller = "";
    private String callerNumber = "";
    private String callerBefore = "";
    private String callerNumberBefore = "";
    private String callerBeforeTBI = "";

    int fsneenabled = 0;

    // Last known counter values, -1 until a first value is received
    private int oldMissedCallValue = -1;
    private int oldInstantMessageValue = -1;
    private int oldVoiceMessageValue = -1;
    private int oldMessageValue = -1;

	/**
	 * Public marker string compared against input box values by other classes.
	 */
	public static final String INPUTBOX_OLD_VALUE_RECEIVED = "?";

	private static final String OXE_TYPE = "A4400";
	private static final String OXO_TYPE = "A4200";

    // OXE list box and caller object ids
    private static final int LISTBOX_ITEMS_COUNT_OXE = 6;
    private static final int OXE_LISTBOX_OBJECTID = 4672;
    private static final int OXE_CALLER_NAME_OBJECTID = 8256;
    private static final int OXE_CALLER_NUMBER_OBJECTID = 8272;
    private static final int OXE_CALLER_TEL_IT_ID_MIN = 8225;
    private static final int OXE_CALLER_TEL_IT_ID_MAX = 8230;

	// OXO list box and caller object ids
    private static final int OXO_LISTBOX_INFO_OBJECTID = 4132;
    private static final int OXO_LISTBOX_INFO_ITEMS_COUNT = 4;
    private static final int OXO_LISTBOX_MESSAGE_OBJECTID = 4224;
    private static final int OXO_LISTBOX_MESSAGE_ITEMS_COUNT = 8;
    private static final int OXO_CALLER_OBJECTID = 4176;
    private static final int OXO_CALLER_DIALOGBOX_OBJECTID = 4098;
    private static final int OXO_CALLER_TEL_IT_ID_MIN = 4146;
    private static final int OXO_CALLER_TEL_IT_ID_MAX = 4150;

    public static boolean isEncrypted = false;

	public Timer timerRinging = new Timer();
	int slowCounter = 0;

	public RefreshHandler(NOEView tabsSurface, Context context) {
		super();
		noeTabsSurface = tabsSurface;
		mainContext = context;
		// Both items start with zero values as soon as the handler exists, before any refresh
		// arrives.
		NOELeds.insertItem((byte) 7, (byte) 0, (byte) 0);
		NOELeds.insertItem((byte) 6, (byte) 0, (byte) 0);
	}

	public MediaPlayer getCurrentMediaPlayer() {
	    return mp;
	}
	/**
	 * Returns the same player as getCurrentMediaPlayer; null until a player is assigned.
	 */
	public MediaPlayer getRinginPlayer() {
		return mp;
	}

	boolean activate_led_ok = false;

	boolean is_Led_OK_Activated() {
		return activate_led_ok;
	}

	public String getDialogMessage() {
	    // Caller name and number each end with a newline; with nothing received yet both are empty
	    // and the result is just two newlines.
	    return caller+"\n"+callerNumber+"\n";
    }
     /**
      * Replaces only the stored reference; nothing else held by this handler is reset.
      */
     public void setContext(Context context) {
        mainContext = context;
    }
    public void setNoeView(NOEView tabsSurface) {
        noeTabsSurface = tabsSurface;
    }
}

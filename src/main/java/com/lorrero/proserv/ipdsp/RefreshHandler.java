/*
 * Turns Android Handler messages into softphone state changes, screen-object updates and audio
 * actions. handleMessage routes on msg.arg1: -1 to -8 are timer ticks and internal commands, 0
 * selects PCMM link, ringing, audio, cadence, address and DTLS events keyed by msg.what, and any
 * other value treats msg.what plus WM_USER as a NOE screen message. NOE create, set and delete
 * messages copy received C_*_t structures into NOE objects in NOEView.objects through the set_*
 * methods, then invalidate the surface. Caller name and number come from text, dialog and
 * telephonic boxes and are shown by activate_Led_OK, the call popup or notifications, while
 * startRinging and stopRinging own the MediaPlayer in mp.
 */
package com.lorrero.proserv.ipdsp;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import com.lorrero.proserv.ipdsp.AppObjects.AOMELKeyboard;
import com.lorrero.proserv.ipdsp.Contacts.ContactsListActivity;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAOMEL;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEActionBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEActionListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAomv;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAomvBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEContext;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDate;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDateBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDialogBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEFrameBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEHeaderBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEIconBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEImageBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEInputBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEKeyboardContext;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEObject;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEPopupBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOESliderBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETabBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETelephonicBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETelephonicBoxItem;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETextBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETimerBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;
import com.lorrero.proserv.ipdsp.crashreporting.ReportActivity;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMEL_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMV_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMVbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionlistbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_context_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_date_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_datebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_dialogbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_framebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_headerbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_iconbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_imagebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_inputbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_keyboard_context_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_leds_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_listbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_popupbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_screen_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_sliderbar_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_tabbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_telephonicbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_telephonicboxitem_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_terminal_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_textbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_timerbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.RingingStruct;
import com.lorrero.proserv.ipdsp.pcmmStructures.Ua_Other_Struct;
import com.lorrero.proserv.ipdsp.receivers.NetworkReceiver;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Timer;

/**
 * Messages are delivered on the Looper of the thread that constructs this handler, because super()
 * is the no-argument Handler constructor; the Handler created in setSoftPhoneState for delayed
 * alerts uses the calling thread's Looper the same way.
 */
public class RefreshHandler extends Handler {

    private static final String TAG = "RefreshHandler";
    
    /**
     * Codes parsed from the start of a PCMM_DTLS_MANAGER_NOTIFY string and matched in
     * processDtlsManagerNotify; any other code is ignored there.
     */
    private static final int ERROR_LANPBX_SIGNATURE_INVALID = 2;
    private static final int ERROR_NETWORK_CONNECTION_ERROR = 8;

    /**
     * Surface invalidated by refreshNOEView and handed to NOEDate.initTimer by set_date. It is
     * replaced by setNoeView or setNoeTabsSurface; while it is null, refreshNOEView does nothing.
     */
    public NOEView noeTabsSurface;
    
    // Call info
    MediaPlayer mp = null;
   
    private String callerNumberBefore = "";


    // Last known counter values, -1 until a first value is received
    private int oldMissedCallValue = -1;
    private int oldInstantMessageValue = -1;
    private int oldVoiceMessageValue = -1;
    private int oldMessageValue = -1;

	/**
	 * Public marker string: an input box value equal to it keeps the value the box already holds.
	 */
	public static final String INPUTBOX_OLD_VALUE_RECEIVED = "?";

	/**
	 * Compared with the PBX_TYPE environment variable to pick the list-box counter rules, the
	 * telephonic item id ranges and the LED popup rules; when the variable is unset, neither
	 * constant matches.
	 */
	private static final String OXE_TYPE = "A4400";
	private static final String OXO_TYPE = "A4200";

    // OXE list box and caller object ids
    private static final int LISTBOX_ITEMS_COUNT_OXE = 6;
    /**
     * Object ids and minimum item counts that set_listbox and the telephonic item cases compare
     * against. Item ids are tested inclusively against a MIN..MAX range after a cast to short.
     */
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
    /**
     * OXO_CALLER_OBJECTID is watched by both the create and set text box cases, while
     * OXO_CALLER_DIALOGBOX_OBJECTID is checked only when a dialog box is created.
     */
    private static final int OXO_CALLER_OBJECTID = 4176;
    private static final int OXO_CALLER_DIALOGBOX_OBJECTID = 4098;
    private static final int OXO_CALLER_TEL_IT_ID_MIN = 4146;
    private static final int OXO_CALLER_TEL_IT_ID_MAX = 4150;


	public Timer timerRinging = new Timer();

	/**
	 * Seeds LED slots 7 and 6 with mode 0 and color 0 so both entries exist before any LED
	 * telegram; set_leds later reads these two slots back to keep them across its clear.
	 */
	public RefreshHandler(NOEView tabsSurface, Context context) {
		super();
		noeTabsSurface = tabsSurface;
		mainContext = context;
		NOELeds.insertItem((byte) 7, (byte) 0, (byte) 0);
		NOELeds.insertItem((byte) 6, (byte) 0, (byte) 0);
	}

	/**
	 * Both accessors return the same player field; it is null before the first ring and again
	 * after stopRinging releases it.
	 */
	public MediaPlayer getCurrentMediaPlayer() {
	    return mp;
	}
	public MediaPlayer getRinginPlayer() {
		return mp;
	}

	/**
	 * Last state applied by activate_Led_OK. The text box and dialog box caller cases read it to
	 * decide whether a name that arrives after the LED came on must raise the popup or
	 * notification at once.
	 */
	boolean activate_led_ok = false;

	boolean is_Led_OK_Activated() {
		return activate_led_ok;
	}

	/**
	 * Joins the cached caller name and number with newlines; for example caller "Alice" and number
	 * " 1234" give "Alice\n 1234\n".
	 */
	public String getDialogMessage() {
	    return caller+"\n"+callerNumber+"\n";
    }
     public void setContext(Context context) {
        mainContext = context;
    }
    public void setNoeView(NOEView tabsSurface) {
        noeTabsSurface = tabsSurface;
    }

	/**
	 * Flips between 0 and 1 on every -4 tick, so LEDs in slow blink mode toggle on every second
	 * tick while fast blink LEDs toggle on each tick.
	 */
	int slowCounter = 0;
	
	/**
	 * Static so other classes can read the last encryption result; in this class it is written
	 * only by the PCMM_UA_FSNE_ENABLE case.
	 */
	static public boolean isEncrypted = false;
	
	/**
	 * Caller name and number shown by the call popup or notification. They are filled from text
	 * boxes, dialog boxes and telephonic items, and emptied when a telephonic item is deleted
	 * during a communication.
	 */
	private String caller = "";
	private String callerNumber = "";
	
	/**
	 * callerBefore holds the first name seen while the popup is on; a later different name clears
	 * callerNumber without replacing callerBefore. callerBeforeTBI is the name setPopupInfo saves
	 * before overwriting caller, restored when an item is deleted.
	 */
	private String callerBefore = "";
	private String callerBeforeTBI = "";
	
	
	/**
	 * Holds 1 or 0 as last received in PCMM_UA_FSNE_ENABLE.
	 */
	int fsneenabled = 0;

	/**
	 * Cast to MainActivity wherever the phone fragment or the screen lock timer is needed; many
	 * branches test it for null before the cast.
	 */
	Context mainContext = null;

	/**
	 * Negative arg1 values are internal ticks and commands that return early; arg1 0 dispatches
	 * PCMM events on msg.what; any other arg1 reaches the NOE switch. Every branch returns, so one
	 * case runs per message, except the tab box create case, which continues into the set case.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		if (msg == null)
			return;
		if(msg.arg1 > 1)
			System.out.println("msg.arg1="+ msg.arg1);
			
		// -1: NOEWidget's icon timer tick returns the new OK LED state, and activate_Led_OK reacts
		// only if it differs from the stored one.
		if (msg.arg1 == -1)
		{
			activate_Led_OK(NOEWidget.treatIconsTimerTick());
			return;
		}
		else if (msg.arg1 == -2)
		{
			// -2: the payload is the date timer state object, passed straight to NOEDate.
			NOEDate.UpdateDateObject(( NOEDate.TimerStateObj) msg.obj);
			return;
		}
		else if (msg.arg1 == -3)
		{
			// -3: the payload must be the NOEDialogBox whose timeout expired; see
			// treatTimeElapsed.
			treatTimeElapsed(msg.obj);
			return;
		}
		else if (msg.arg1 == -4)
		{
			// Advanced before the loop, so every LED in slow blink mode sees the same parity on a given
			// tick.
			slowCounter = (slowCounter + 1) % 2;
			// The fragment may be unavailable; stored LED states are still advanced, so blinking
			// stays in step once it is back.
			PhoneFragment phoneFragment = null;
			
			if ( mainContext != null)
				phoneFragment = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
			
			// OFF and ON need no work per tick because their state does not change between ticks;
			// only the two blink modes flip.
			for (int i = 0 ; i < NOELeds.count() ; ++i)
			{
				byte val = NOELeds.getLedMod(i);
				
				switch (val)
				{
					case NOELeds.LEDS_OFF:
						break;
					case NOELeds.LEDS_ON:
						break;
					case NOELeds.LEDS_FASTBLINK:
						if (phoneFragment != null)
						{
							// The fragment receives the stored state, then the stored state is
							// inverted for the next tick. Example: stored true is drawn as on and
							// becomes false, so the next fast tick draws off.
							phoneFragment.changeLed(i, NOELeds.isOn(i),
									NOELeds.getColor(i));
						}
						NOELeds.setOn(i, NOELeds.isOn(i) ? false : true);
						break;
					case NOELeds.LEDS_SLOWBLINK:
						// Because slowCounter was advanced before the loop, this holds on every
						// other tick, halving the blink rate compared with fast blink.
						if (slowCounter % 2 == 0)
						{
							if (phoneFragment != null)
							{
								phoneFragment.changeLed(i, NOELeds.isOn(i),
										NOELeds.getColor(i));
							}							
							NOELeds.setOn(i, NOELeds.isOn(i) ? false : true);
						}
						break;
				}
			}
			return;
		}
		else if (msg.arg1 == -5)
		{
			// -5: restarts the phone from a worker thread after one second, so the handler thread
			// is not blocked by the sleep.
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						super.run();
						sleep(1000);
					}
					catch (Exception e)
					{
					}
					finally
					{
						// Placed in finally, so the restart still runs if the sleep is
						// interrupted.
						IPDSPManager.restartPhone();
					}
				}
			};
			thread.start();
			return;
		}
		else if (msg.arg1 == -6)
		{
			// -6 and -7 forward icon timer ticks to the AOM keyboards and to the AOM view.
			AOMELKeyboard.treatIconsTimerTick();
			return;
		}
		else if (msg.arg1 == -7)
		{
			NOEView.aomv.treatIconsTimerTick();
			return;
		}
		else if (msg.arg1 == -8)
		{
			// -8: asks for a reconnection, skipped while connectionInProgress is set so a second
			// attempt is not started over a running one.
			Log.i("RefreshHandler", "==> Receive msg.arg1 == -8");
			if (!IPDSPManager.connectionInProgress)
			{
				System.out.println("call reconnectToOXE for msg.arg1 == -8");
				Log.i("RefreshHandler", "==> call reconnectToOXE for msg.arg1 == -8");
				IPDSPManager.getInstance().reconnectToOXE();
			}
			else
			{
				Log.i("RefreshHandler", "==> Don't call reconnectToOXE even if msg.arg1 == -8");
			}
			return;
		}
		
		Log.v("cachLog", "####### MSG  handleMessage() PCMM msg.what="+msg.what );

		
		// Fetched before the PCMM switch because several cases need it for notification texts; the
		// service must exist whenever a non-tick message arrives.
		Context mContext = IPDSPService.getIPDSPService().getBaseContext();
		
		if (msg.arg1 == 0)
		{
			/** For PcmmConstants Messages */
			switch (msg.what)
			{
				// A null payload leaves the state untouched. Otherwise the softphone is shown as
				// connecting and the OS and app version strings are sent to the native layer; only
				// state 3 replaces the connection text.
				case jDefinitions.PCMM_TFTP_OK:
				{
					Integer connectState = (Integer) msg.obj;
					if (connectState != null)
					{
						if (connectState == 3)
							NOEView.text = "CONNECTING";
							
						setSoftPhoneState(NOEView.CONNECTING);
						sendOSVersion();
						sendVersionName(MainActivity.mainApplicationContext);
					}
				}
				return;
				
			// Link up resets the AOM keyboards, clears connectionInProgress and the failure
			// counter, turns LED 6 off in the fragment and in NOELeds, and restarts the screen
			// lock timer.
			case jDefinitions.PCMM_UA_LINK_UP:
			{
				AOMELKeyboard.reset_aoms();
				Integer connectState = (Integer) msg.obj;
				if (connectState != null)
				{
					if (connectState == 8)
						NOEView.text = "CONNECTED";
				}

				// Cleared before setSoftPhoneState so the -8 command and the reconnect paths see
				// the link as settled.
				IPDSPManager.connectionInProgress = false;
				
				setSoftPhoneState(NOEView.CONNECTED);
				IPDSPManager.getInstance();
				IPDSPManager.numberOfConnectFailure = 0;
				Log.i("RefreshHandler", "==> PCMM_UA_LINK_UP Connected, so set numberOfConnectFailure=0.");
				if (mainContext != null)
				{
					final PhoneFragment phoneFragment = (PhoneFragment) ((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);
					if (phoneFragment != null)
					{
						phoneFragment.changeLed(6, false, (byte) 0);
					}
					((MainActivity)mainContext).startScreenLockTimer();
				}				
				NOELeds.setOn(6, false);
				NOELeds.setLedMod(6, 0);
			}
				return;
				
			// Tears down everything tied to the link: lock icon, DTLS dialog, ringing, audio mode,
			// notification text, broadcast loudspeaker, screen wake, screen contents and proximity
			// lock.
			case jDefinitions.PCMM_UA_LINK_DOWN:
				
				System.out.println("case PCMM_UA_LINK_DOWN Begin");
				
				
				NOEView.text = "DISCONNECTED";
				setSoftPhoneState(NOEView.DISCONNECTED);
				IPDSPManager.connectionInProgress = false;	
				
				PhoneFragment phoneFragment = (PhoneFragment)((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);

				if (phoneFragment != null)
				{
					phoneFragment.hideCadenas();
				}
				
				DtlsManagerForm.getInstance();
				if (DtlsManagerForm.myAlertDialog != null && DtlsManagerForm.getInstance().myAlertDialog.isShowing())
					DtlsManagerForm.getInstance().myAlertDialog.cancel();
				
				Log.d("RefreshHandler", "PCMM_UA_LINK_DOWN : stopRinging");
				
				// stopRinging keeps the audio mode when it is in communication mode; the
				// setAudioModeNormal call that follows switches to normal in that case too.
				stopRinging();
				
				IPDSPManager.getInstance().setAudioModeNormal();
				IPDSPManager.getInstance().setInCommunication(false);	
				
				IPDSPManager.showHeadNotification(1,mContext.getText(R.string.Run_Notification));				
				// A broadcast forced the loudspeaker on in PCMM_UA_START_RTP; it is switched off
				// again unless the speaker was already on before the broadcast began.
				if (IPDSPManager.getInstance().Broadcasting())
				{
					IPDSPManager.getInstance().setBroadcasting(false );
					if (IPDSPManager.getInstance().InComOnSpeakerLastValue() == false)
						IPDSPManager.getInstance().enableLoudSpeaker(false);
				}

				IPDSPManager.endWakeUpScreen();
				
				if (mainContext != null)
				{
					((MainActivity)mainContext).startScreenLockTimer();
				}

				// The screen object is flagged to be cleared, so stale NOE content is not shown
				// while disconnected.
				NOEView.screen.setClearscreen(true);
				
				IPDSPManager.releaseProximityLock();
				
				// with a DSU MAC address set, count the link downs
				if (!IPDSPConfiguration.getDSUMacAddress().equals("00:00:00:00:00:00"))
				{
					// The counter rises once per link down and is compared with ==, so it returns
					// to 0 exactly when it reaches DSU_MAX_CONNECT_TRIES and a fresh reconnection
					// starts.
					IPDSPManager.dsuConnectCounter++;
					
					if (IPDSPManager.dsuConnectCounter == IPDSPManager.DSU_MAX_CONNECT_TRIES)
					{
						// Reset the DSU MAC address and reconnect
						IPDSPManager.dsuConnectCounter = 0;
						IPDSPConfiguration.setDSUMacAddress("00:00:00:00:00:00");
						
						IPDSPManager.getInstance().reconnectToOXE();
					}
				}	
				
				// Clears the supervision flag that set_aomv raises; PCMM_UA_RING_ON_OFF reads it
				// to decide whether LED 7 is lit for a ring.
				NOEWidget._iconSupervision = false;
				System.out.println("case PCMM_UA_LINK_DOWN End");
				return;
				
			// Shows the resetting state and disposes the children of NOEView.cs and NOEView.ps
			// before looking at the payload.
			case jDefinitions.PCMM_UA_RESET:
			{
				NOEView.text = "RESETTING";

				IPDSPManager.connectionInProgress = false;
				setSoftPhoneState(NOEView.RESETTING);
				AOMELKeyboard.reset_aoms();
				
				NOEView.cs.disposeChildren();

				NOEView.ps.disposeChildren();
			
				// Only a payload of 6 also resets the DSU MAC address and points both PBX
				// addresses back to the TFTP address before reconnecting; a null payload does
				// neither.
				Long value = (Long) msg.obj;
				if (value != null)
				{
					if (value == 6)
					{
						/* Reset the DSU MAC address */
						IPDSPConfiguration.setDSUMacAddress("00:00:00:00:00:00");

						// reconnect to the TFTP address
						IPDSPManager.targetPbxAddr = IPDSPConfiguration.getTftpAddress();
						IPDSPManager.pbxAddr = IPDSPConfiguration.getTftpAddress();
					
						IPDSPManager.getInstance().reconnectToOXE();		
					}
				}
			}
				return;
				
			// Repeats the link down cleanup of the lock icon and DTLS dialog, but leaves audio,
			// ringing and the screen as they are.
			case jDefinitions.PCMM_UA_NO_CONNECT:
				System.out.println("case PCMM_UA_NO_CONNECT.");
				NOEView.text = "DISCONNECTED";
				setSoftPhoneState(NOEView.DISCONNECTED);
				IPDSPManager.connectionInProgress = false;
				AOMELKeyboard.reset_aoms();
				
				PhoneFragment phoneFragment2 = (PhoneFragment)((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);

				if (phoneFragment2 != null)
				{
					phoneFragment2.hideCadenas();
				}
				
				DtlsManagerForm.getInstance();
				if (DtlsManagerForm.myAlertDialog != null && DtlsManagerForm.getInstance().myAlertDialog.isShowing())
					DtlsManagerForm.getInstance().myAlertDialog.cancel();
			
				return;
								
			// Three outcomes: ringing with a tone starts the ringer and lights LED 7, ringing with
			// tone -1 does nothing, and any non-ringing payload stops the ringer and turns LED 7
			// off. isStartRinging is stored first so later cases see the new value.
			case jDefinitions.PCMM_UA_RING_ON_OFF:
			{
				Log.d("RefreshHandler", "PCMM_UA_RING_ON_OFF");
				RingingStruct rs = (RingingStruct) msg.obj;
				System.out.println("RINGING="+rs.ringing);
				System.out.println("RINGTONE="+rs.ringtone);  
				System.out.println("CADENCE="+rs.cadence);
				IPDSPManager.setIsStartRinging(rs.ringing);
			
				if (rs.ringing == true && rs.ringtone != -1)
				{
						
					// With the call popup enabled, windows that could cover it are closed first:
					// the settings screen, the phone alert, the crash report, the contacts list
					// and the soft keyboard.
					if(IPDSPConfiguration.getIncomingCallPopup())
					{
						View view = MainActivity.mainActivity == null ? null : MainActivity.mainActivity.getCurrentFocus();
						// isFocused is captured before anything is closed; the idle, ringing mode
						// and item delete cases later use it to decide whether to dispatch BACK.
						MainActivity.isFocused = MainActivity.activityVisible | MainActivity.childWindowsVisible;
						
						if(IPDSPSettings.getInstance()!= null){
							if(IPDSPSettings.getInstance().isVisible()){
								IPDSPSettings.getInstance().closeIPDSPSettings();
							}
						}
						
						PhoneFragment phoneFragment3 = mainContext == null ? null : (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
						
						// Either exception is only logged; the finally block logs in every case,
						// including a successful dismiss.
						try
						{
							if(PhoneFragment.alertPhone != null && PhoneFragment.alertPhone.isShowing())
								PhoneFragment.alertPhone.dismiss();
						}
						catch(IllegalArgumentException e)
						{
							Log.d("RefreshHandler", "PCMM_UA_RING_ON_OFF exception when call dismiss alertPhone.");
						}
						catch(Exception e2)
						{
							Log.d("RefreshHandler", "PCMM_UA_RING_ON_OFF exception when call dismiss alertPhone.");
						}
						finally
						{
							Log.d("RefreshHandler", "PCMM_UA_RING_ON_OFF exception when call dismiss alertPhone.");
						}
							
						// A report in state 2 is closed directly, while state 1 is left through a
						// BACK key event.
						if(ReportActivity.getInstance()!=null && ReportActivity.reportDisplayed == 2){
							ReportActivity.getInstance().closeReport();
							
						}else if(ReportActivity.reportDisplayed == 1){
							
							// BACK is dispatched on MainActivity.mainActivity, which must be set
							// when the report is in this state.
							MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
						}
						
						if(ContactsListActivity.getContactActivity() != null)
						{
							ContactsListActivity.getContactActivity().finish();
							MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
						}

						if ((PhoneFragment.keyboardPhone != null && PhoneFragment.keyboardPhone.isActive()))
						{
							// hideSoftInputFromWindow needs a window token, so a new View is built
							// when nothing has focus.
							if(view == null)
								view = new View(MainActivity.mainActivity);
							
							PhoneFragment.keyboardPhone.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}							
					}
					
					int cadence = rs.cadence;
					
					System.out.println("UA_RING_ON_OFF cadence="+cadence);
					
					// Cadence handling applies only outside the OXO context. Cadence 6 falls back
					// to 3 when no cadence timer is set, and 3 disables applying the cadence.
					// Example: cadence 6 without timers becomes 3, set_Apply_Cadence(false), and
					// startRinging plays the plain resource.
					if(IPDSPManager.getInstance().isOXOContext() == false)
					{
						if (IPDSPManager.getInstance().getstaticCadence().isCadencesTimerSet() == false && cadence == 6){
							
							System.out.println("No timer cadence is set , so cadence will be set to "+3);
							cadence = 3;
						}
						
						if (cadence == 3){
							IPDSPManager.getInstance().set_Apply_Cadence(false);
						}
						else{
							IPDSPManager.getInstance().set_Apply_Cadence(true);
						}
						
						IPDSPManager.getInstance().setRinging_Cadence(cadence);
						IPDSPManager.getInstance().getstaticCadence().initCadenceTimes(cadence);
						IPDSPManager.getInstance().getstaticCadence().displayCadences();
					}		
					
					
					Log.d("RefreshHandler", "PCMM_UA_RING_ON_OFF: startRinging");
					// startRinging reads getRinging_Cadence and get_Apply_Cadence, so both must be
					// stored above before this call.
					startRinging(rs.ringtone);
					
					// The screen is woken only when automatic unlock is configured and the
					// keyguard is currently locked.
					KeyguardManager myKM = (KeyguardManager) MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
					
					if (IPDSPConfiguration.getAutomaticUnlock() == true && myKM.isKeyguardLocked()){
						IPDSPManager.wakeUpScreen();
					}
					
					if (mainContext != null)
					{
						PhoneFragment phoneFragment3 = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
						if (phoneFragment3 != null)
						{
							phoneFragment3.changeLed(6, false, (byte) 0);
							// LED 6 is always cleared, while LED 7 is lit for the ring only when
							// supervision is not active.
							if(!(NOEWidget._iconSupervision ==true))
								phoneFragment3.changeLed(7, true,(byte) 0);
							phoneFragment3.changePhoneFragment();
						}
						((MainActivity)mainContext).stopScreenLockTimer();
					}
					NOELeds.setOn(6, false);
					NOELeds.setLedMod(6, 0);
					if(!(NOEWidget._iconSupervision ==true)){
						NOELeds.setOn(7, true );
						NOELeds.setLedMod(7, 1);
					}

				}
				else if ((rs.ringtone == -1 && rs.ringing == true))
				{
				}
				else
				{
					// Any payload that is not ringing stops the ringer, including ringing false
					// with tone -1.
					Log.d("RefreshHandler", "PCMM_UA_RING_ON_OFF: stopRinging");
					stopRinging();
					
					// With the popup enabled the popup closes; in the OXO context, when the app
					// was not focused, no call is active and input is not restricted by the
					// keyguard, BACK is also dispatched.
					if(IPDSPConfiguration.getIncomingCallPopup())
					{
						Log.d("RefreshHandler", "\n\n ==> PCMM_UA_RING_ON_OFF(stopRinging) : CallDialog.closeCallDialog.");
						CallDialog.closeCallDialog();
						
						KeyguardManager myKM = (KeyguardManager) MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
						if(!MainActivity.isFocused && !IPDSPManager.getInstance().InCommunication() && IPDSPManager.getInstance().isOXOContext() && !myKM.inKeyguardRestrictedInputMode()){
							if (MainActivity.mainActivity != null)
								MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
						}
					}
					else
					{
						// Without the popup, only a PBX_TYPE equal to OXO_TYPE ends screen wake
						// and restarts the lock timer.
						if (OXO_TYPE.equals(System.getenv("PBX_TYPE")))
						{
							IPDSPManager.endWakeUpScreen();
							if (mainContext != null)
							{
								((MainActivity)mainContext).startScreenLockTimer();
							}
						}
					}
					
					// LED 7 is turned off in the fragment and in NOELeds, matching the LED lit
					// when ringing started.
					if (mainContext != null)
					{
						PhoneFragment phoneFragment3 = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
						if (phoneFragment3 != null){
							phoneFragment3.changeLed(7, false, (byte) 0);
						}
					}
					NOELeds.setOn(7, false);
					NOELeds.setLedMod(7, 0);
				}
			}
			return;
			
			// Ends ringing, closes the popup when enabled, and clears LEDs 6 and 7, screen wake
			// and proximity lock.
			case jDefinitions.PCMM_UA_AUDIO_IDLE:
			{
				stopRinging();
				
				if(IPDSPConfiguration.getIncomingCallPopup())
				{
					Log.d("RefreshHandler", "\n\n ==> PCMM_UA_AUDIO_IDLE : CallDialog.closeCallDialog.");
					CallDialog.closeCallDialog();
				}
				
				if (mainContext != null)
				{
					PhoneFragment phoneFragment3 = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
					if (phoneFragment3 != null)
					{
						phoneFragment3.changeLed(6, false, (byte) 0);
						phoneFragment3.changeLed(7, false, (byte) 0);
					}
					IPDSPManager.endWakeUpScreen();
					if (mainContext != null)
					{
						((MainActivity)mainContext).startScreenLockTimer();
					}
				}
				
				NOELeds.setOn(6, false);
				NOELeds.setLedMod(6, 0);
				IPDSPManager.releaseProximityLock();
				
				// BACK is dispatched and isFocused set to true only when the app was not focused,
				// the keyguard does not restrict input, ringing has not restarted and the popup is
				// closed.
				if(IPDSPConfiguration.getIncomingCallPopup())
				{
					KeyguardManager myKM = (KeyguardManager) MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);	
					if(!MainActivity.isFocused && !myKM.inKeyguardRestrictedInputMode())
					{
						if(!IPDSPManager.getInstance().getIsStartRinging() && !CallDialog.isOpenedCallDialog())
						{
							Log.d("RefreshHandler", "\n\n ==> PCMM_UA_AUDIO_IDLE : Call ACTION_DOWN.");
							if (MainActivity.mainActivity != null)
								MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
							MainActivity.isFocused = true;
						}
					}
				}
				
				NOELeds.setOn(7, false);
				NOELeds.setLedMod(7, 0);
			}
			return;
			
			// Switches to active audio, marks the communication, updates the notification text and
			// takes the proximity lock before deciding between broadcast and normal call handling.
			case jDefinitions.PCMM_UA_START_RTP:
			{

				Log.d("RefreshHandler", "PCMM_UA_START_RTP: setAudioModeActive");
				
				
				IPDSPManager.getInstance().setAudioModeActive();
				IPDSPManager.getInstance().setInCommunication(true );	
				IPDSPManager.showHeadNotification(1,mContext.getText(R.string.Communication_Notification));
				
				// ensure that Proximity Lock is set
				IPDSPManager.aquireProximityLock();
				
				// The broadcast flag is cleared first so it is set only when the test below
				// matches this call.
				IPDSPManager.getInstance().setBroadcasting(false);
				
				// On OXO, a microphone muted shortly after a broadcast tone means a broadcast: switch to loudspeaker
				long now = System.currentTimeMillis() ;
				long toneTime = IPDSPManager.getInstance().getBroadcastToneTime();
				
				// Both windows are 1800 ms and the tone must precede now. Example: tone at T, mute
				// at T+200 and RTP at T+900 give 900 and 700 ms, so the call counts as a
				// broadcast; a tone time equal to now fails the > 0 test.
				if (IPDSPManager.getInstance().isOXOContext() && IPDSPManager.getInstance().MuteMicrophone() && (System.currentTimeMillis() - IPDSPManager.getInstance().MuteTime() < 1800) && (now - toneTime) > 0 && (now - toneTime) < 1800)
				{
						
					if (IPDSPManager.getInstance().isLoudSpeakerEnabled())
					{
						// Records that the speaker was already on, so ending the broadcast later
						// leaves it on.
						IPDSPManager.getInstance().setInComOnSpeakerLastValue(true);
					}

					IPDSPManager.getInstance().setBroadcasting(true);
					IPDSPManager.getInstance().enableLoudSpeaker(true);
					
					if (MainActivity.mainApplicationContext != null && ((MainActivity.activityVisible == false) || MainActivity.shouldBeUnlocked))
					{
						IPDSPManager.getInstance();
						IPDSPManager.showBroadcastNotification ();
					}
				}
				
				else if(!IPDSPManager.getInstance().InComOnSpeakerLastValue())
				{					
					// Outside a broadcast, headsetWakeUp runs only when the speaker was not on
					// before the call.
					IPDSPManager.getInstance().headsetWakeUp();
				}
				
				// A hidden activity is brought to front through the launcher intent, or started as
				// a new task when no MainActivity instance exists.
				if (MainActivity.mainApplicationContext != null && (MainActivity.activityVisible == false))
				{
					if ( MainActivity.mainActivity != null )
					{
						PackageManager packageManager = MainActivity.mainApplicationContext.getPackageManager();
						Intent launchIntent = packageManager.getLaunchIntentForPackage(MainActivity.mainApplicationContext.getPackageName());
						
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
						MainActivity.mainApplicationContext.startActivity(launchIntent);
					}
					else
					{
						Context context = IPDSPService.getIPDSPService().getBaseContext();
						Intent  intent = new Intent(context, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MainActivity.mainApplicationContext.startActivity(intent);
					}
				}
				
				// An incoming public call puts the current call on hold, mutes audio, blocks
				// interaction and sends the activity to the background.
				if (IPDSPManager.getInstance().isIncommingPublicCallInProgress()==true){
					IPDSPManager.getInstance().setForceHoldCurrentCall(true);
					IPDSPManager.getInstance();
					IPDSPManager.holdCurrentCall();
					IPDSPManager.muteIPDSPAudioActivtiy();
					IPDSPManager.setInteractionWithIPDSPView(false);

					if(mainContext !=null){
						((MainActivity)mainContext).moveTaskToBack(true);
					}
				}
				return;
			}
			
			// Restores normal audio and notification text, and ends a broadcast the same way as
			// link down.
			case jDefinitions.PCMM_UA_STOP_RTP:
			{
				Log.d("RefreshHandler", "PCMM_UA_STOP_RTP: setAudioModeNormal");
				IPDSPManager.getInstance().setAudioModeNormal();
				IPDSPManager.getInstance().setInCommunication(false);
				
				IPDSPManager.showHeadNotification(1,mContext.getText(R.string.Run_Notification));
				
				if (IPDSPManager.getInstance().Broadcasting())
				{
					IPDSPManager.getInstance().setBroadcasting(false );
					if (IPDSPManager.getInstance().InComOnSpeakerLastValue() == false)
						IPDSPManager.getInstance().enableLoudSpeaker(false);
				}
				return;
			}
			
			case jDefinitions.PCMM_UA_START_TONE:
				Log.d("RefreshHandler", "PCMM_UA_START_TONE: setAudioModeNormal");
				IPDSPManager.getInstance().setIsTonePlaying(true);
				// This time is the tone reference for the broadcast window test in
				// PCMM_UA_START_RTP.
				IPDSPManager.getInstance().setBroadcastToneTime(System.currentTimeMillis());
			return;
			case jDefinitions.PCMM_UA_STOP_TONE:
				Log.d("RefreshHandler", "PCMM_UA_STOP_TONE: setAudioModeNormal");
				// Normal audio is restored only when no communication is active, so a tone ending
				// during a call keeps the call audio mode.
				if (IPDSPManager.getInstance().InCommunication() == false)
					IPDSPManager.getInstance().setAudioModeNormal();
				
				IPDSPManager.getInstance().setIsTonePlaying(false);
			return;
			
			case jDefinitions.PCMM_UA_MUTE_ON_OFF:
			{
				// The payload must be a non-null Boolean for the unboxing to succeed.
				boolean mute = (Boolean) msg.obj;
				// Every mute, even a repeated one, refreshes MuteTime, which the broadcast test
				// compares with the RTP start.
				if (mute == true)
					IPDSPManager.getInstance().setMuteTime(System.currentTimeMillis());
				
				// The microphone state and broadcast are changed only when the value actually
				// differs; unmuting during a broadcast ends it.
				if (IPDSPManager.getInstance().MuteMicrophone() != mute)
				{	
					IPDSPManager.getInstance().setMuteMicrophone(mute);
					// unmute microphone while communicating
					if ((IPDSPManager.getInstance().MuteMicrophone() == false) && (IPDSPManager.getInstance().Broadcasting()))
					{
						IPDSPManager.getInstance().setBroadcasting(false);
						if (IPDSPManager.getInstance().InComOnSpeakerLastValue() == false)
							IPDSPManager.getInstance().enableLoudSpeaker(false);
					}
				}
			}
				return;
			
			case jDefinitions.PCMM_UA_FREE_SEATING:
			{
				String macaddress = (String) msg.obj;
				
				IPDSPManager.connectionInProgress = false;
				
				Log.d("RefreshHandler", "PCMM_UA_FREE_SEATING: macaddress=" + macaddress);

				String[] parts = macaddress.split("###");
				Log.d("RefreshHandler", "PCMM_UA_FREE_SEATING parts length:" + parts.length);

				if (parts[1] != null && parts[1].length() != 0)
				{
					Log.d("RefreshHandler", "PCMM_UA_FREE_SEATING parts[1]=" + parts[1]);
					IPDSPManager.targetPbxAddr = parts[1];
					IPDSPManager.pbxAddr = parts[1];
				}

				if (parts.length > 2)
				{
					if (parts[2] != null && parts[2].length() != 0)
					{
						Log.d("RefreshHandler", "PCMM_UA_FREE_SEATING parts[2]=" + parts[2]);
						IPDSPManager.backupPbxAddr = parts[2];
					}
				}

				// Colons are inserted after every two of the first 12 characters; everything from
				// position 12 on is dropped.
				macaddress = macaddress.substring(0, 2) + ":" + macaddress.substring(2, 4) + ":" + macaddress.substring(4, 6) + ":" + macaddress.substring(6, 8) + ":" + macaddress.substring(8, 10) + ":" + macaddress.substring(10, 12);
				Log.d("RefreshHandler", "PCMM_UA_FREE_SEATING : new macaddress=" + macaddress);

				IPDSPConfiguration.setDSUMacAddress(macaddress);

				IPDSPManager.getInstance().reconnectToOXE();
			}
			return;
			
			case jDefinitions.PCMM_UA_OTHER:
			{
				// Only msgID 3 and 62 are handled; other ids are ignored and cadence is read from
				// the payload either way.
				Ua_Other_Struct ua_Other_Struct=(Ua_Other_Struct) msg.obj;
				int msgID = ua_Other_Struct.msgID;
				int cadence = ua_Other_Struct.cadence;
		
				switch (msgID){
					case 3: // re-register
						NOEView.text = "RESETTING";
						setSoftPhoneState(NOEView.RESETTING);
					
						IPDSPManager.getInstance().setResetting(true);
					
						System.out.println("call reconnectToOXE for PCMM_UA_OTHER.");
					
						Thread thread = new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									super.run();
									sleep(1000);
								}
								catch (Exception e)
								{}
								finally
								{
									IPDSPManager.restartPhone();
								}
							}
						};
						thread.start();
						break;
					
					// The OXO context stores only the cadence code. Elsewhere a body of at least 4
					// characters is parsed into cadence portions first, and the code is stored
					// even when the body is shorter.
					case 62: // ring cadence
						if(IPDSPManager.getInstance().isOXOContext()==true)
						{
							IPDSPManager.getInstance().setRinging_Cadence(cadence);
						}
						else{
						
							int mLength = ua_Other_Struct.messLength;
							String message = ua_Other_Struct.messBody;
				
							Log.d("RefreshHandler", "PCMM_UA_OTHER: mLength="+mLength +" and message=" + message);
							
							// initCadence runs before the portions are written, so portions from
							// an earlier cadence do not remain past the new entries.
							if(mLength >= 4){
								IPDSPManager.getInstance();
								IPDSPManager.getstaticCadence().initCadence();
								portion cadencePortion= new portion();
								int index=0;
								// entries are "time@state" separated by '#'
								String[] res = message.split("\\#");
						
								// Example: "500@1#250@0" stores portion 0 as 500 ms on and portion
								// 1 as 250 ms off. Entries without exactly one '@' are skipped
								// without advancing index; a non-numeric number throws
								// NumberFormatException out of the handler.
								for (String retval: res) {
									Log.d("RefreshHandler", "PCMM_UA_OTHER:retval"+retval);
									String[] outputArray = retval.split("\\@");
									if(outputArray.length==2){
										cadencePortion.time =Integer.parseInt(outputArray[0]);
								
										// Any state value other than 1 counts as off.
										if(Integer.parseInt(outputArray[1]) == 1){
											cadencePortion.state = true;
										}else{
											cadencePortion.state = false;
										}
								
										Log.d("RefreshHandler", "PCMM_UA_OTHER: x.time =="+ cadencePortion.time+" x.satate ="+cadencePortion.state);
										IPDSPManager.getInstance();
										// One portion object is reused for every entry, so each
										// setCadenceTime call receives the same instance with
										// updated fields.
										IPDSPManager.getstaticCadence().setCadenceTime(index,cadencePortion);
										index++;
									}
								}
							}
							// Stored after parsing, so startRinging sees both the portions and the
							// code.
							IPDSPManager.getInstance().setRinging_Cadence(ua_Other_Struct.cadence);
						}
						break;
				}
				
			}
			return;

			// Same handling as PCMM_UA_OTHER message 62, except that a body of 3 characters is
			// already enough for parsing.
			case jDefinitions.PCMM_UA_SET_RING_CADENCE:
			{
				Ua_Other_Struct ua_Other_Struct = (Ua_Other_Struct) msg.obj;
				int cadence = ua_Other_Struct.cadence;
				
				if(IPDSPManager.getInstance().isOXOContext() == true)
				{
					IPDSPManager.getInstance().setRinging_Cadence(cadence);
				}
				else{
					int mLength = ua_Other_Struct.messLength;
				
					String message = ua_Other_Struct.messBody;
					
					
					Log.d("RefreshHandler", "PCMM_UA_SET_RING_CADENCE: mLength=" + mLength + " and message=" + message);
					
					// Same "time@state" entries separated by '#' as in PCMM_UA_OTHER, with the
					// same skip and failure rules.
					if (mLength >= 3){
						IPDSPManager.getInstance();
						IPDSPManager.getstaticCadence().initCadence();
						portion cadencePortion = new portion();
						int index = 0;
						// entries are "time@state" separated by '#'
						String[] res = message.split("\\#");
						
						for (String retval : res){
							Log.d("RefreshHandler", "PCMM_UA_SET_RING_CADENCE:retval" + retval);
							String[] outputArray = retval.split("\\@");
							
							if (outputArray.length == 2){
								cadencePortion.time = Integer.parseInt(outputArray[0]);
							
								if (Integer.parseInt(outputArray[1]) == 1)
								{
									cadencePortion.state = true;
								}
								else
								{
									cadencePortion.state = false;
								}
								
								Log.d("RefreshHandler", "PCMM_UA_SET_RING_CADENCE: x.time ==" + cadencePortion.time + " x.satate =" + cadencePortion.state);
								IPDSPManager.getInstance();
								IPDSPManager.getstaticCadence().setCadenceTime(index, cadencePortion);
								index++;
							}
						}
					}
					IPDSPManager.getInstance().setRinging_Cadence(ua_Other_Struct.cadence);
				}
			}
			return;
			
			case jDefinitions.PCMM_UA_REDIRECT:
			{
				// The address is packed with its first octet in the low byte: 0x0100A8C0 gives
				// bytes C0 A8 00 01, so the host address is 192.168.0.1. A null payload changes
				// nothing but still clears connectionInProgress.
				Long value = (Long) msg.obj;
				
				IPDSPManager.connectionInProgress = false;
				if (value != null)
				{
					byte addressBytes[] = new byte[4];

					addressBytes[0] = (byte) (value & 0xff);
					addressBytes[1] = (byte) (value >>> 8 & 0xff);
					addressBytes[2] = (byte) (value >>> 16 & 0xff);
					addressBytes[3] = (byte) (value >>> 24 & 0xff);

					try
					{
						// getByAddress with four bytes does no name lookup; UnknownHostException
						// is thrown only for an illegal array length.
						InetAddress inet = InetAddress.getByAddress(addressBytes);
						String address = inet.getHostAddress();
						System.out.println("PCMM_UA_REDIRECT : " + address);
						// The redirect replaces the TFTP address, clears the backup one and moves
						// both PBX addresses before reconnecting.
						IPDSPConfiguration.setTftpAddress(address);
						IPDSPConfiguration.setBackupTftpAddress("");

						IPDSPManager.targetPbxAddr = address;
						IPDSPManager.pbxAddr = address;

						IPDSPManager.getInstance().reconnectToOXE();
					}
					catch (UnknownHostException e)
					{
						e.printStackTrace();
					}
				}
			}
			return;
			
			case jDefinitions.PCMM_UA_REDIRECT_REDUNDANT_ADDRESS:
			{
				// Same byte order as PCMM_UA_REDIRECT, but only the backup TFTP address is stored
				// and no reconnection starts.
				Long value = (Long) msg.obj;

				if (value != null)
				{
					byte addressBytes[] = new byte[4];

					addressBytes[0] = (byte) (value & 0xff);
					addressBytes[1] = (byte) (value >>> 8 & 0xff);
					addressBytes[2] = (byte) (value >>> 16 & 0xff);
					addressBytes[3] = (byte) (value >>> 24 & 0xff);

					try
					{
						InetAddress inet = InetAddress.getByAddress(addressBytes);
						String address = inet.getHostAddress();
						System.out.println("PCMM_UA_REDIRECT_REDUNDANT_ADDRESS : " + address);
						IPDSPConfiguration.setBackupTftpAddress(address);
					}
					catch (UnknownHostException e)
					{
						e.printStackTrace();
					}
				}
			}
			return;
			
			// The decoded address is stored both as the PCS setting and as backupPbxAddr2.
			case jDefinitions.PCMM_UA_SET_PCS_ADDR:
			{
				// received PCS IP address
				Long value = (Long) msg.obj;

				if (value != null)
				{
					byte addressBytes[] = new byte[4];

					addressBytes[0] = (byte) (value & 0xff);
					addressBytes[1] = (byte) (value >>> 8 & 0xff);
					addressBytes[2] = (byte) (value >>> 16 & 0xff);
					addressBytes[3] = (byte) (value >>> 24 & 0xff);

					try
					{
						InetAddress inet = InetAddress.getByAddress(addressBytes);
						String address = inet.getHostAddress();
						System.out.println("PCMM_UA_SET_PCS_ADDR : " + address);
						IPDSPConfiguration.setPCS(address);

						IPDSPManager.getInstance();
						IPDSPManager.backupPbxAddr2 = address;
					}
					catch (UnknownHostException e)
					{
						e.printStackTrace();
					}
				}
			}
			return;
		
			// 0x10 turns LED 6 off and stops the screen lock timer; in the OXO context it then
			// ends screen wake and restarts the lock timer, with the popup also dispatching BACK
			// under the idle case's conditions. 0x13 moves the light from LED 7 to LED 6 and
			// unmutes the microphone; other values are ignored.
			case jDefinitions.PCMM_UA_RINGING_MODE:
			{
				
				Short value = ( Short)msg.obj;	
				if (value != null)
				{
					Log.v("Led", "SHORT=" + value);
					switch (value)
					{
						case 0x10:
						{
							if (mainContext != null)
							{
								PhoneFragment phoneFragment3 = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
								if (phoneFragment3 != null)
									phoneFragment3.changeLed(6, false, (byte) 0);
								((MainActivity)mainContext).stopScreenLockTimer();
							}
							NOELeds.setOn(6, false);
							NOELeds.setLedMod(6, 0);
									
							if(IPDSPConfiguration.getIncomingCallPopup() && (IPDSPManager.getInstance().isOXOContext() == true)){
								KeyguardManager myKM = (KeyguardManager)MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);	
								if(!MainActivity.isFocused && !myKM.inKeyguardRestrictedInputMode()){
									if(!IPDSPManager.getInstance().getIsStartRinging() && !CallDialog.isOpenedCallDialog()){
										Log.d("RefreshHandler", "\n\n ==> PCMM_UA_RINGING_MODE : Call ACTION_DOWN.");
										if (MainActivity.mainActivity != null)
											MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
										MainActivity.isFocused = true;
									}	 
								}
								IPDSPManager.endWakeUpScreen();
								if(mainContext != null)
								{
									((MainActivity)mainContext).startScreenLockTimer();
								}
								
							}						
							// The two OXO checks differ only by the popup setting, so
							// endWakeUpScreen runs once whichever way it is set.
							if(IPDSPConfiguration.getIncomingCallPopup() == false && (IPDSPManager.getInstance().isOXOContext() == true)){
								IPDSPManager.endWakeUpScreen();
								if(mainContext != null){
									((MainActivity)mainContext).startScreenLockTimer();
								}
							}
						}
						break;
						// The microphone is unmuted without touching the broadcast state, unlike
						// PCMM_UA_MUTE_ON_OFF.
						case 0x13:
						{
							if(mainContext != null)
							{
								PhoneFragment phoneFragment3 = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
								
								if (phoneFragment3 != null)
								{
									phoneFragment3.changeLed(7, false, (byte) 0);
									phoneFragment3.changeLed(6, true, (byte) 0);
								}
								((MainActivity)mainContext).stopScreenLockTimer();
							}	
							NOELeds.setOn(7, false);
							NOELeds.setLedMod(7, 0);
							
							NOELeds.setOn(6, true);
							NOELeds.setLedMod(6, 1);

							IPDSPManager.getInstance().setMuteMicrophone(false);
						}
						break;
					}
				}
			}	
			return;

			case jDefinitions.PCMM_UA_FSNE_ENABLE:
			{
				Log.d("RefreshHandler", "receive PCMM_UA_FSNE_ENABLE");
				int enabled;
				// Any non-zero payload enables FSNE; the payload must be a non-null Long.
				if (((Long) msg.obj).longValue() != 0L)
					enabled = 1;
				else
					enabled = 0;
				// The certificate manager flags are read from the native layer on every event,
				// before fsneenabled is stored.
				int dtlsCertMgrFlags = getDtlsCertMgrFlags();
				fsneenabled = enabled;
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: fsneenabled=" + fsneenabled);
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: enabled=" + (enabled != 0));
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: dtlsCertMgrflags=" + dtlsCertMgrFlags);
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: PcmmConsts.DTLS_CERTMGR_NO_DTLS=1");
				// encrypted unless FSNE is off or the certificate manager runs without DTLS
				isEncrypted = enabled != 0 && dtlsCertMgrFlags != PcmmConsts.DTLS_CERTMGR_NO_DTLS;
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: isEncrypted=" + isEncrypted);
				// The lock icon follows isEncrypted when the phone fragment is available;
				// otherwise only the static flag changes.
				if (mainContext != null)
				{
					PhoneFragment phoneFragment3 = (PhoneFragment)((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);
					if (phoneFragment3 != null)
					{
						if (isEncrypted)
							phoneFragment3.showCadenas();
						else
							phoneFragment3.hideCadenas();
					}
				}
			}
			return;

			case jDefinitions.PCMM_DTLS_NEW_SERVER_CERTIFICATE:
			{
				Log.d("RefreshHandler", "receive PCMM_DTLS_NEW_SERVER_CERTIFICATE");
				// The long payload is handed to DtlsManagerForm before the form is shown; it must
				// not be null.
				long certificate = (Long) msg.obj;
				DtlsManagerForm dtlsManagerForm = DtlsManagerForm.getInstance();
				DtlsManagerForm.setDtlsManagerForm(certificate);
				dtlsManagerForm.showDtlsForm();
			}
			return;

			case jDefinitions.PCMM_DTLS_MANAGER_NOTIFY:
			{
				Log.d("RefreshHandler", "receive PCMM_DTLS_MANAGER_NOTIFY");
				String notification = (String) msg.obj;
				Log.d("RefreshHandler", "PCMM_DTLS_MANAGER_NOTIFY: str=" + notification);
				if (notification == null)
					return;
				// "<code> <value>", or the code alone
				int separator = notification.indexOf(" ");
				// Example: "8 timeout" gives code 8 and value " timeout" with its leading space,
				// and "2" alone gives code 2 and an empty value. A non-numeric code is dropped
				// silently.
				if (separator < 0)
					separator = notification.length();
				String codeString = notification.substring(0, separator);
				String stringValue = notification.substring(separator);
				try
				{
					int code = Integer.parseInt(codeString);
					Log.d("RefreshHandler", "DTLS_MANAGER_NOTIFY code:" + code + " ,value: " + stringValue);
					processDtlsManagerNotify(code, stringValue);
				}
				catch (NumberFormatException e)
				{
				}
			}
			return;
			
			// Both TFTP failure codes show the disconnected state, repeat the link down cleanup of
			// the lock icon and DTLS dialog, then reset the UA link.
			case jDefinitions.PCMM_TFTP_FAILURE:
			case jDefinitions.TFTP_FAILURE:
				System.out.println("case TFTP_FAILURE.");
				NOEView.text = "DISCONNECTED";
				
				IPDSPManager.connectionInProgress = false;
				setSoftPhoneState(NOEView.DISCONNECTED);
				PhoneFragment phoneFragment4 = (PhoneFragment)((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);

				if (phoneFragment4 != null)
				{
					phoneFragment4.hideCadenas();
				}
				
				DtlsManagerForm.getInstance();
				if (DtlsManagerForm.myAlertDialog != null && DtlsManagerForm.getInstance().myAlertDialog.isShowing())
					DtlsManagerForm.getInstance().myAlertDialog.cancel();
				// The UA link is reset before reconnectToOXE, so the new attempt starts from a
				// clean link.
				IPDSPManager.getInstance().OnResetUALink();
				IPDSPManager.getInstance().reconnectToOXE();
				return;

			default:
				return;
			}
		}
		
		/** For NOESERVER Messages */
		int noeMsg = msg.what + jDefinitions.WM_USER;
		// Case labels are absolute NOE codes, which is why WM_USER was added to msg.what.
		switch (noeMsg)
		{
			// Only the clear-screen flag of the screen structure is applied.
			case jDefinitions.NOE_MSG_SET_SCREEN:
			{
				System.out.println("NOE_MSG_SET_SCREEN");

				C_screen_t screen = (C_screen_t) msg.obj;
				if (screen == null)
					return;

				System.out.println(screen.toString());
				if (NOEView.screen != null)
				{
					NOEView.screen.setClearscreen(screen.clearscreen);
				}
			}
				return;
				
			case jDefinitions.NOE_MSG_SET_CONTEXT:
			{
				System.out.println("NOE_MSG_SET_CONTEXT");
				C_context_t context_t = (C_context_t) msg.obj;
				if (context_t == null)
					return;

				System.out.println(context_t.toString());
				// The new ownership is stored, then echoed to the native layer as a context switch
				// event with that ownership.
				NOEView.context.set_ownership((byte) (context_t.ownership));
				IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_CONTEXT_SWITCH , (short)0 , (byte)0,null, NOEView.context.ownership(),(byte)0);
			}
				return;

			case jDefinitions.NOE_MSG_SET_TERMINAL:
			{
				System.out.println("NOE_MSG_SET_TERMINAL");
				C_terminal_t c_terminal_t = (C_terminal_t) msg.obj;
				if (c_terminal_t == null)
					return;

				System.out.println(c_terminal_t.toString());
				if (NOEView.terminal != null)
				{
					NOEView.terminal.set_system_id(c_terminal_t.system_id);
				}
			}
			return;

			case jDefinitions.NOE_MSG_GET_PROPERTY:
			System.out.println("NOE_MSG_GET_PROPERTY received");
			// Replies to a property request; see snd_get_property_result for which objects get an
			// answer.
			snd_get_property_result(msg.obj);
			return;

			case jDefinitions.NOE_MSG_SET_DATE:
			{
				System.out.println("NOE_MSG_SET_DATE");
				C_date_t c_date_t = (C_date_t) msg.obj;
				if (c_date_t == null)
					return;

				System.out.println(c_date_t.toString());
				// The date object must already exist under DATE_OBJECTID; set_date also restarts
				// its timer.
				if (NOEView.objects == null)
					return;
				NOEDate cur = (NOEDate) NOEView.objects.get(NOEView.DATE_OBJECTID);
				if (cur == null)
					return;
				set_date(cur, c_date_t);
				NOEView.objects.put(cur.get_objectid(), cur);
			}
			return;
			
			case jDefinitions.NOE_MSG_SET_LED:
			{
				Log.d("RefreshHandler", "NOE_MSG_SET_LED");
				C_leds_t c_leds_t = (C_leds_t) msg.obj;
				if (c_leds_t == null)
					return;

				Log.d("RefreshHandler", c_leds_t.toString());
				// set_leds keeps LED slots 6 and 7 across the update before the surface is
				// invalidated.
				set_leds(c_leds_t);
				refreshNOEView();
			}
			return;
			
			case jDefinitions.NOE_MSG_CREATE_AOMVBOX:
			{
				System.out.println("NOE_MSG_CREATE_AOMVBOX");
				C_AOMVbox_t c_aomvbox_t = (C_AOMVbox_t) msg.obj;
				if (c_aomvbox_t == null)
					return;

				System.out.println(c_aomvbox_t.toString());
				// Create cases share this pattern: the object is built only if its anchor is
				// already in NOEView.objects, filled by the matching set method, added, and the
				// view invalidated. A create whose anchor is unknown is dropped.
				if (NOEView.objects.containsKey(c_aomvbox_t.anchorid))
				{
					NOEAomvBox temp = new NOEAomvBox(c_aomvbox_t.objectid, c_aomvbox_t.anchorid);
					set_aomvbox(temp, c_aomvbox_t);
					NOEView.addObject(temp);					
					refreshNOEView();
				}			
			}
				return;

			case jDefinitions.NOE_MSG_DELETE_AOMVBOX:
			{
				System.out.println("NOE_MSG_DELETE_AOMVBOX");
				C_AOMVbox_t c_aomvbox_t = (C_AOMVbox_t) msg.obj;
				if (c_aomvbox_t == null)
					return;
				
				// Delete cases remove by object id and invalidate the view whether or not the
				// object existed.
				NOEView.removeObject(c_aomvbox_t.objectid);
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_SET_AOMVBOX:
			{
				System.out.println("NOE_MSG_SET_AOMVBOX");
				C_AOMVbox_t c_aomvbox_t = (C_AOMVbox_t) msg.obj;
				if (c_aomvbox_t == null)
					return;

				System.out.println(c_aomvbox_t.toString());
				// Set cases look the object up by id, return if absent, apply the structure and
				// put the same instance back under its id.
				NOEAomvBox cur = (NOEAomvBox) NOEView.objects.get(c_aomvbox_t.objectid);
				if (cur != null)
				{
					set_aomvbox(cur, c_aomvbox_t);
					NOEView.objects.put(cur.get_objectid(), cur);
					refreshNOEView();
				}
			}
				return;
				
			case jDefinitions.NOE_MSG_SET_AOMV:
			{
				System.out.println("NOE_MSG_SET_AOMV");
				C_AOMV_t c_aomv_t = (C_AOMV_t) msg.obj;
				if (c_aomv_t == null)
					return;

				System.out.println(c_aomv_t.toString());
				NOEAomv cur = (NOEAomv) NOEView.objects.get(c_aomv_t.objectid);
				if (cur == null)
					return;
				set_aomv(cur, c_aomv_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_CREATE_TIMERBOX:
			{
				System.out.println("NOE_MSG_CREATE_TIMERBOX");
				C_timerbox_t c_timerbox_t = (C_timerbox_t) msg.obj;
				if (c_timerbox_t == null)
					return;

				System.out.println(c_timerbox_t.toString());
				if (NOEView.objects.containsKey(c_timerbox_t.anchorid))
				{
					NOETimerBox temp = new NOETimerBox(c_timerbox_t.objectid, c_timerbox_t.anchorid);
					set_timerbox(temp, c_timerbox_t);
					NOEView.addObject(temp);					
					refreshNOEView();
				}
			}
				return;

			case jDefinitions.NOE_MSG_SET_TIMERBOX:
			{
				System.out.println("NOE_MSG_SET_TIMERBOX");
				C_timerbox_t c_timerbox_t = (C_timerbox_t) msg.obj;
				if (c_timerbox_t == null)
					return;

				System.out.println(c_timerbox_t.toString());
				NOETimerBox cur = (NOETimerBox) NOEView.objects.get(c_timerbox_t.objectid);
			
				if (cur == null)
					return;												
				set_timerbox(cur, c_timerbox_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_DELETE_TIMERBOX:
			{
				System.out.println("NOE_MSG_DELETE_TIMERBOX");
				C_timerbox_t c_timerbox_t = (C_timerbox_t) msg.obj;
				if (c_timerbox_t == null)
					return;

				System.out.println(c_timerbox_t.toString());
				NOEView.removeObject(c_timerbox_t.objectid);
				refreshNOEView();
			}
				return;	

			case jDefinitions.NOE_MSG_CREATE_SLIDERBAR:
			{
				System.out.println("NOE_MSG_CREATE_SLIDERBAR");
				C_sliderbar_t c_sliderbar_t = (C_sliderbar_t) msg.obj;
				if (c_sliderbar_t == null)
					return;

				System.out.println(c_sliderbar_t.toString());
				if (NOEView.objects.containsKey(c_sliderbar_t.anchorid))
				{
					NOESliderBox temp = new NOESliderBox(c_sliderbar_t.objectid, c_sliderbar_t.anchorid);
					setSliderBox(temp, c_sliderbar_t);
					NOEView.addObject(temp);
					refreshNOEView();
				}
			}
				return;

			case jDefinitions.NOE_MSG_SET_SLIDERBAR:
			{
				System.out.println("NOE_MSG_SET_SLIDERBAR");
				C_sliderbar_t c_sliderbar_t = (C_sliderbar_t) msg.obj;
				if (c_sliderbar_t == null)
					return;

				NOESliderBox cur = (NOESliderBox) NOEView.objects.get(c_sliderbar_t.objectid);
				if (cur == null)
					return;
				setSliderBox(cur, c_sliderbar_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_DELETE_SLIDERBAR:
			{
				System.out.println("NOE_MSG_DELETE_SLIDERBAR");
				C_sliderbar_t c_sliderbar_t = (C_sliderbar_t) msg.obj;
				if (c_sliderbar_t == null)
					return;

				NOEView.removeObject(c_sliderbar_t.objectid);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_CREATE_IMAGEBOX:
			{
				System.out.println("NOE_MSG_CREATE_IMAGEBOX");
				C_imagebox_t c_imagebox_t = (C_imagebox_t) msg.obj;
				if (c_imagebox_t == null)
					return;

				System.out.println(c_imagebox_t.toString());
				if (NOEView.objects.containsKey(c_imagebox_t.anchorid))
				{
					NOEImageBox temp = new NOEImageBox(c_imagebox_t.objectid, c_imagebox_t.anchorid);
					set_imagebox(temp, c_imagebox_t);
					NOEView.addObject(temp);					
					refreshNOEView();
				}
			}
				return;

			case jDefinitions.NOE_MSG_SET_IMAGEBOX:
			{
				System.out.println("NOE_MSG_SET_IMAGEBOX");
				C_imagebox_t c_imagebox_t = (C_imagebox_t) msg.obj;
				if (c_imagebox_t == null)
					return;

				System.out.println(c_imagebox_t.toString());
				NOEImageBox cur = (NOEImageBox) NOEView.objects.get(c_imagebox_t.objectid);
			
				if (cur == null)
					return;												
				set_imagebox(cur, c_imagebox_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_DELETE_IMAGEBOX:
			{
				System.out.println("NOE_MSG_DELETE_IMAGEBOX");
				C_imagebox_t c_imagebox_t = (C_imagebox_t) msg.obj;
				if (c_imagebox_t == null)
					return;

				System.out.println(c_imagebox_t.toString());
				NOEView.removeObject(c_imagebox_t.objectid);
				refreshNOEView();
			}
				return;
			
			case jDefinitions.NOE_MSG_CREATE_DATEBOX:
			{
				System.out.println("NOE_MSG_CREATE_DATEBOX");
				C_datebox_t c_datebox_t = (C_datebox_t) msg.obj;
				if (c_datebox_t == null || NOEView.objects == null)
					return;

				System.out.println(c_datebox_t.toString());
				if (NOEView.objects.containsKey(c_datebox_t.anchorid))
				{
					NOEDateBox temp = new NOEDateBox(c_datebox_t.objectid, c_datebox_t.anchorid);
					set_datebox(temp, c_datebox_t);
					NOEView.addObject(temp);					
					// The new date box is registered with NOEView.date, and its grandparent
					// container, when present, is flagged as changed.
					NOEView.date.adddatebox((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid));
					if (((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container() != null)
						if (((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container().container() != null)
							((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container().container().set_hasChanged(true);
					refreshNOEView();
				}				
			}
				return;
				
			case jDefinitions.NOE_MSG_SET_DATEBOX:
			{
				System.out.println("NOE_MSG_SET_DATEBOX");
				C_datebox_t c_datebox_t = (C_datebox_t) msg.obj;
				if (c_datebox_t == null)
					return;

				System.out.println(c_datebox_t.toString());
				NOEDateBox cur = (NOEDateBox) NOEView.objects.get(c_datebox_t.objectid);
				if (cur == null)
					return;												
				set_datebox(cur, c_datebox_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				
				if (((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container() != null)
					if (((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container().container() != null)
						((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container().container().set_hasChanged(true);
				refreshNOEView();
			}
			return;
				
			case jDefinitions.NOE_MSG_DELETE_DATEBOX:
			{
				System.out.println("NOE_MSG_DELETE_DATEBOX");
				C_datebox_t c_datebox_t = (C_datebox_t) msg.obj;
				if (c_datebox_t == null)
					return;
				System.out.println(c_datebox_t.toString());
				NOEView.removeObject(c_datebox_t.objectid);							
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_CREATE_INPUTBOX:
			{
				System.out.println("NOE_MSG_CREATE_INPUTBOX");
				C_inputbox_t c_inputbox_t = (C_inputbox_t) msg.obj;
				if (c_inputbox_t == null)
					return;

				System.out.println(c_inputbox_t.toString());
				if (NOEView.objects.containsKey(c_inputbox_t.anchorid))
				{
					NOEInputBox temp = new NOEInputBox(c_inputbox_t.objectid, c_inputbox_t.anchorid);
					set_inputbox(temp, c_inputbox_t);
					NOEView.addObject(temp);					
					refreshNOEView();
				}
			}
				return;

			case jDefinitions.NOE_MSG_SET_INPUTBOX:
			{
				System.out.println("NOE_MSG_SET_INPUTBOX");
				C_inputbox_t c_inputbox_t = (C_inputbox_t) msg.obj;
				if (c_inputbox_t == null)
					return;

				System.out.println(c_inputbox_t.toString());
				NOEInputBox cur = (NOEInputBox) NOEView.objects.get(c_inputbox_t.objectid);
			
				if (cur == null)
					return;												
				set_inputbox(cur, c_inputbox_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_DELETE_INPUTBOX:
			{
				System.out.println("NOE_MSG_DELETE_INPUTBOX");
				C_inputbox_t c_inputbox_t = (C_inputbox_t) msg.obj;
				if (c_inputbox_t == null)
					return;

				System.out.println(c_inputbox_t.toString());
				NOEView.removeObject(c_inputbox_t.objectid);
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_DELETE_HEADERBOX:
			{
				System.out.println("NOE_MSG_DELETE_HEADERBOX");
				C_headerbox_t c_headerbox_t = (C_headerbox_t) msg.obj;
				if (c_headerbox_t == null)
					return;

				System.out.println(c_headerbox_t.toString());
				NOEView.removeObject(c_headerbox_t.objectid);
				refreshNOEView();				
			}
				return;
				
			case jDefinitions.NOE_MSG_CREATE_FRAMEBOX:
			{
				System.out.println("NOE_MSG_CREATE_FRAMEBOX");
				C_framebox_t c_framebox_t = (C_framebox_t) msg.obj;				
				if (c_framebox_t == null)
					return;
				System.out.println("c_framebox_t =" + c_framebox_t);
				
				// Frame box 0x1010 is always anchored to the screen object, whatever anchor it
				// arrived with.
				if (c_framebox_t.objectid == 0x1010)
					c_framebox_t.anchorid = NOEView.SCREEN_OBJECTID;
				
				if (NOEView.objects == null)	return;
				
				if (NOEView.objects.containsKey(c_framebox_t.anchorid))
				{
					NOEFrameBox temp = new NOEFrameBox(c_framebox_t.objectid, c_framebox_t.anchorid);
					set_framebox(temp, c_framebox_t);
					NOEView.addObject(temp);					
				}
				
				// The view is invalidated even when the anchor was missing and nothing was added.
				refreshNOEView();				
			}
				return;
				
			case jDefinitions.NOE_MSG_SET_FRAMEBOX:
			{
				System.out.println("NOE_MSG_SET_FRAMEBOX");
				C_framebox_t c_framebox_t = (C_framebox_t) msg.obj;				
				System.out.println("c_framebox_t =" + c_framebox_t);
				if (c_framebox_t == null)
					return;														
				if (NOEView.objects != null)
				{
					NOEFrameBox temp = (NOEFrameBox) NOEView.objects.get(c_framebox_t.objectid);
					if (temp == null)
						return;
					set_framebox(temp, c_framebox_t);
					NOEView.objects.put(temp.get_objectid(), temp);
					refreshNOEView();				
				}
			}
				return;

			case jDefinitions.NOE_MSG_DELETE_FRAMEBOX:
			{
				System.out.println("NOE_MSG_DELETE_FRAMEBOX");
				C_framebox_t c_framebox_t = (C_framebox_t) msg.obj;				
				System.out.println("c_framebox_t =" + c_framebox_t);
				NOEView.removeObject(c_framebox_t.objectid);
				refreshNOEView();				
			}
				return;
				
			case jDefinitions.NOE_MSG_CREATE_DATE:
			{
				System.out.println("NOE_MSG_CREATE_DATE");
				C_date_t c_date_t = (C_date_t) msg.obj;
				if (c_date_t == null)
					return;

				System.out.println(c_date_t.toString());
				// Updates the existing date object in place; it is not put back into the map and
				// the view is not refreshed.
				if (!NOEView.objects.containsKey(NOEView.DATE_OBJECTID)) return;
				
				NOEDate cur = (NOEDate) NOEView.objects.get(NOEView.DATE_OBJECTID);
				set_date(cur, c_date_t);
	
			}
				return;
			
			case jDefinitions.NOE_MSG_DELETE_DATE:
			{
				System.out.println("NOE_MSG_DELETE_DATE");
				C_date_t c_date_t = (C_date_t) msg.obj;
				if (c_date_t == null)
					return;

				System.out.println(c_date_t.toString());
			}
				return;

			case jDefinitions.NOE_MSG_CREATE_TABBOX: // then applied as NOE_MSG_SET_TABBOX
			{
				System.out.println("NOE_MSG_CREATE_TABBOX");
				C_tabbox_t c_tabbox_t = (C_tabbox_t) msg.obj;
				if (c_tabbox_t == null)
					return;

				System.out.println(c_tabbox_t.toString());				
				
				System.out.println("NOE_MSG_CREATE_TABBOX active =" + c_tabbox_t.active);
				if (NOEView.objects.containsKey(c_tabbox_t.anchorid))
				{
					NOETabBox temp = new NOETabBox(c_tabbox_t.objectid, c_tabbox_t.anchorid);
					set_tabbox(temp, c_tabbox_t);
					NOEView.addObject(temp);					
					refreshNOEView();
				}				
			}
			// falls through

			case jDefinitions.NOE_MSG_SET_TABBOX:
			{
				// Reached directly or from the create case, where the new tab box is looked up
				// again by objectid and the same structure applied a second time.
				System.out.println("NOE_MSG_SET_TABBOX");
				C_tabbox_t c_tabbox_t = (C_tabbox_t) msg.obj;
				if (c_tabbox_t == null)
					return;

				System.out.println(c_tabbox_t.toString());							
				System.out.println("NOE_MSG_SET_TABBOX active =" + c_tabbox_t.active);
				NOETabBox cur = (NOETabBox) NOEView.objects.get(c_tabbox_t.objectid);
				if (cur == null) return;
				if (NOEView.objects == null) return;											
				set_tabbox(cur, c_tabbox_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;
			
			case jDefinitions.NOE_MSG_DELETE_TABBOX:
			{
				System.out.println("NOE_MSG_DELETE_TABBOX");
				C_tabbox_t c_tabbox_t = (C_tabbox_t) msg.obj;
				if (c_tabbox_t == null)
					return;
				NOEView.removeObject(c_tabbox_t.objectid);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_CREATE_ACTIONBOX:
			{
				System.out.println("NOE_MSG_CREATE_ACTIONBOX");
				C_actionbox_t c_actionbox_t = (C_actionbox_t) msg.obj;
				if (c_actionbox_t == null)
					return;

				System.out.println(c_actionbox_t.toString());

				if (NOEView.objects.containsKey(c_actionbox_t.anchorid))
				{
					NOEActionBox temp = new NOEActionBox(c_actionbox_t.objectid,  c_actionbox_t.anchorid);
					set_actionbox(temp, c_actionbox_t);
					NOEView.addObject(temp);
					refreshNOEView();
				}				
			}
				return;

			case jDefinitions.NOE_MSG_DELETE_ACTIONBOX:
			{
				System.out.println("NOE_MSG_DELETE_ACTIONBOX");
				C_actionbox_t c_actionbox_t = (C_actionbox_t) msg.obj;
				if (c_actionbox_t == null)
					return;

				System.out.println(c_actionbox_t.toString());

				NOEView.removeObject(c_actionbox_t.objectid);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_SET_ACTIONBOX:
			{
				System.out.println("NOE_MSG_SET_ACTIONBOX");
				C_actionbox_t c_actionbox_t = (C_actionbox_t) msg.obj;
				if (c_actionbox_t == null)
					return;

				System.out.println(c_actionbox_t.toString());
						
				NOEActionBox temp = (NOEActionBox) NOEView.objects.get(c_actionbox_t.objectid);
				if (temp == null)
					return;
				set_actionbox(temp, c_actionbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_CREATE_ACTIONLISTBOX:
			{
				System.out.println("NOE_MSG_CREATE_ACTIONLISTBOX");
				C_actionlistbox_t c_actionlistbox_t = (C_actionlistbox_t) msg.obj;
				if (c_actionlistbox_t == null)
					return;

				System.out.println(c_actionlistbox_t.toString());

				if (NOEView.objects.containsKey(c_actionlistbox_t.anchorid))
				{
					NOEActionListBox temp = new NOEActionListBox(c_actionlistbox_t.objectid, c_actionlistbox_t.anchorid);
					set_actionlistbox(temp, c_actionlistbox_t);
					NOEView.addObject(temp);
					refreshNOEView();
				}				
			}
				return;

			case jDefinitions.NOE_MSG_SET_ACTIONLISTBOX:
			{
				System.out.println("NOE_MSG_SET_ACTIONLISTBOX");
				C_actionlistbox_t c_actionlistbox_t = (C_actionlistbox_t) msg.obj;
				if (c_actionlistbox_t == null)
					return;

				System.out.println(c_actionlistbox_t.toString());

				NOEActionListBox temp = (NOEActionListBox) NOEView.objects.get(c_actionlistbox_t.objectid);
				if (temp == null)
					return;					
				set_actionlistbox(temp, c_actionlistbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_DELETE_ACTIONLISTBOX:
			{
				System.out.println("NOE_MSG_DELETE_ACTIONLISTBOX");
				C_actionlistbox_t c_actionlistbox_t = (C_actionlistbox_t) msg.obj;
				if (c_actionlistbox_t == null)
					return;

				System.out.println(c_actionlistbox_t.toString());
				
				NOEView.removeObject(c_actionlistbox_t.objectid);
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_CREATE_TEXTBOX:
			{
				Log.d("RefreshHandler","NOE_MSG_CREATE_TEXTBOX:start");
				C_textbox_t c_textbox_t = (C_textbox_t) msg.obj;
				if (c_textbox_t == null)
					return;

				Log.d("RefreshHandler","NOE_MSG_CREATE_TEXTBOX :1");
				Log.d("RefreshHandler", c_textbox_t.toString());
				
				// caller name text box
				if ((OXO_CALLER_OBJECTID == c_textbox_t.objectid))
				{
					// The label is cleaned by the text-box character replacement before being
					// cached as the caller name.
					caller = IPDSPManager.replaceAlcatelCaractersTextBox(c_textbox_t.label);
					
					if (IPDSPConfiguration.getIncomingCallPopup ())
					{
						Log.d("RefreshHandler","callerBefore:"+callerBefore);
						// With a remembered name and a different new one, the number is cleared
						// but callerBefore keeps the old name; otherwise the new name is
						// remembered. Example: callerBefore "Bob" and new "Alice" leave
						// callerNumber "" and callerBefore "Bob".
						if ((callerBefore != null) && !callerBefore.isEmpty())
						{
							if ((caller != null) && (caller.compareTo(callerBefore) != 0))
								callerNumber = "";
							else
								callerBefore = caller;
						}
						else
						{
							callerBefore = caller;
						}
					}

					Log.d("RefreshHandler","caller:"+caller);	
					Log.d("RefreshHandler","callerNumber:"+callerNumber);																		

					// If the OK LED is already on, the new name is shown at once, because
					// activate_Led_OK reacts only to a change of state and will not run again for
					// this call.
					if (this.is_Led_OK_Activated())
					{
						
						if (IPDSPConfiguration.getIncomingCallPopup ())
						{				
							CallDialog.setFromNotif(true);
							IPDSPManager.getInstance().displayNewViewCall(caller,"");
						}
						else {
							IPDSPManager.getInstance().notifyNewCall(caller,"");
						}
					}
				}

				Log.d("RefreshHandler","NOE_MSG_CREATE_TEXTBOX:2");

				
				if (NOEView.objects.containsKey(c_textbox_t.anchorid))
				{
					NOETextBox temp = new NOETextBox(c_textbox_t.objectid,  c_textbox_t.anchorid);
					set_textbox(temp, c_textbox_t);
					NOEView.addObject(temp);
					refreshNOEView();
				}
				Log.d("RefreshHandler","NOE_MSG_CREATE_TEXTBOX:end");
			}
				return;

			case jDefinitions.NOE_MSG_SET_TEXTBOX:
			{
				Log.d("RefreshHandler","NOE_MSG_SET_TEXTBOX");
				C_textbox_t c_textbox_t = (C_textbox_t) msg.obj;
				if (c_textbox_t == null)
					return;

				Log.d("RefreshHandler",c_textbox_t.toString());
				
				int objectId = c_textbox_t.objectid;
				
				Log.d("RefreshHandler","NOE_MSG_SET_TEXTBOX : objectId="+objectId);
				
				// caller name text boxes
				if ((OXE_CALLER_NAME_OBJECTID == objectId)||(OXO_CALLER_OBJECTID == objectId))
				{
					// For OXO_CALLER_OBJECTID this block and the one below both run, caching the
					// name twice; only the block below raises the popup or notification.
					caller = IPDSPManager.replaceAlcatelCaractersTextBox(c_textbox_t.label);
					
					if (IPDSPConfiguration.getIncomingCallPopup ())
					{					
						Log.d("RefreshHandler","callerBefore:"+callerBefore);
						if ((callerBefore != null) && !callerBefore.isEmpty())
						{
							if ((caller != null) && (caller.compareTo(callerBefore) != 0))
								callerNumber = "";
							else
								callerBefore = caller;
						}
						else
						{
							callerBefore = caller;
						}
					}

					Log.d("RefreshHandler","caller:"+caller);																		
				}
				else if (OXE_CALLER_NUMBER_OBJECTID == objectId){
					// The number label is stored as received, without character replacement.
					callerNumber = c_textbox_t.label;
					Log.d("RefreshHandler","callerNumber:"+callerNumber);
				}
														
				if ((OXO_CALLER_OBJECTID == objectId))
				{
					caller = IPDSPManager.replaceAlcatelCaractersTextBox(c_textbox_t.label);
					
					if (IPDSPConfiguration.getIncomingCallPopup ())
					{					
						Log.d("RefreshHandler","callerBefore:"+callerBefore);
						if ((callerBefore != null) && !callerBefore.isEmpty())
						{
							if ((caller != null) && (caller.compareTo(callerBefore) != 0))
								callerNumber = "";
							else
								callerBefore = caller;
						}
						else
						{
							callerBefore = caller;
						}
					}

					Log.d("RefreshHandler","caller:"+caller);
					Log.d("RefreshHandler","callerNumber:"+callerNumber);																	

					if (is_Led_OK_Activated())
					{
						if (IPDSPConfiguration.getIncomingCallPopup ())
						{				
							CallDialog.setFromNotif(true);
							IPDSPManager.getInstance().displayNewViewCall(caller,"");
						}
						else {
							IPDSPManager.getInstance().notifyNewCall(caller,"");
						}		
					}
					
				}

				// The popup text is refreshed for every text box update before the box is looked
				// up, so it happens even when the box is unknown.
				if (IPDSPConfiguration.getIncomingCallPopup ())
				{
					CallDialog.updateMsgCallDialog(caller,callerNumber);
				}
					
				NOETextBox temp = (NOETextBox) NOEView.objects.get(c_textbox_t.objectid);
				if (temp == null)
					return;
				set_textbox(temp, c_textbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_DELETE_TEXTBOX:
			{
				Log.d("RefreshHandler","NOE_MSG_DELETE_TEXTBOX");
				C_textbox_t c_textbox_t = (C_textbox_t) msg.obj;
				if (c_textbox_t == null)
					return;

				System.out.println(c_textbox_t.toString());
				
				NOEView.removeObject(c_textbox_t.objectid);
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_CREATE_ICONBOX:
			{
				System.out.println("NOE_MSG_CREATE_ICONBOX");
				C_iconbox_t c_iconbox_t = (C_iconbox_t) msg.obj;
				if (c_iconbox_t == null)
					return;

				System.out.println(c_iconbox_t.toString());

				if (NOEView.objects.containsKey(c_iconbox_t.anchorid))
				{
					NOEIconBox temp = new NOEIconBox(c_iconbox_t.objectid,  c_iconbox_t.anchorid);
					set_iconbox(temp, c_iconbox_t);
					NOEView.addObject(temp);
					refreshNOEView();
				}
			}
				return;
				
			case jDefinitions.NOE_MSG_SET_ICONBOX:
			{
				System.out.println("NOE_MSG_SET_ICONBOX");
				C_iconbox_t c_iconbox_t = (C_iconbox_t) msg.obj;
				if (c_iconbox_t == null)
					return;

				System.out.println(c_iconbox_t.toString());

				NOEIconBox temp = (NOEIconBox) NOEView.objects.get(c_iconbox_t.objectid);
				if (temp == null)
					return;
				
				set_iconbox(temp, c_iconbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
				
			}
				return;
				
			case jDefinitions.NOE_MSG_CREATE_HEADERBOX:
			{
				System.out.println("NOE_MSG_CREATE_HEADERBOX");
				C_headerbox_t c_headerbox_t = (C_headerbox_t) msg.obj;
				if (c_headerbox_t == null)
					return;

				System.out.println(c_headerbox_t.toString());
				
				if (NOEView.objects.containsKey(c_headerbox_t.anchorid))
				{
					NOEHeaderBox temp = new NOEHeaderBox(c_headerbox_t.objectid, c_headerbox_t.anchorid);
					set_headerbox(temp, c_headerbox_t);
					NOEView.addObject(temp);
					refreshNOEView();
				}
			}
				return;
				
			case jDefinitions.NOE_MSG_SET_HEADERBOX:
			{
				System.out.println("NOE_MSG_SET_HEADERBOX");
				C_headerbox_t c_headerbox_t = (C_headerbox_t) msg.obj;
				if (c_headerbox_t == null)
					return;

				System.out.println(c_headerbox_t.toString());
				
				NOEHeaderBox temp = (NOEHeaderBox) NOEView.objects.get(c_headerbox_t.objectid);
				if (temp == null)
					return;
				set_headerbox(temp, c_headerbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_CREATE_DIALOGBOX:
			{
				Log.d("RefreshHandler", "NOE_MSG_CREATE_DIALOGBOX");
				C_dialogbox_t c_dialogbox_t = (C_dialogbox_t) msg.obj;
				if (c_dialogbox_t == null)
					return;

				Log.d("RefreshHandler", c_dialogbox_t.toString());
				if (NOEView.objects.containsKey(c_dialogbox_t.anchorid))
				{
					NOEDialogBox temp = new NOEDialogBox(c_dialogbox_t.objectid, c_dialogbox_t.anchorid);
					set_dialogbox(temp, c_dialogbox_t);
					// The dialog's wparam is kept as its creation context and sent back in the
					// timeout notification from treatTimeElapsed.
					temp.set_createcontext(c_dialogbox_t.wparam);
					NOEView.addObject(temp);
					refreshNOEView();
					
					if ((OXO_CALLER_DIALOGBOX_OBJECTID == c_dialogbox_t.objectid))
					{						
						// the caller is the first line of the label
						String label = NOEView.replaceFontCharacters(c_dialogbox_t.label);
						// indexOf looks for a backslash followed by n, not a newline. Example: a
						// label "Alice" + backslash + "nMobile" gives index 5 and caller "Alice";
						// a label starting with that pair, or lacking it, leaves caller unchanged.
						int index = label.indexOf("\\n");
						
						Log.d("RefreshHandler","label is " + label);	
						
						if (index >= 1){
							caller = IPDSPManager.replaceAlcatelCaractersTextBox(label.substring(0,index));
							if (IPDSPConfiguration.getIncomingCallPopup ())
							{	
								Log.d("RefreshHandler","callerBefore:"+callerBefore);
								if ((callerBefore != null) && !callerBefore.isEmpty())
								{
									if ((caller != null) && (caller.compareTo(callerBefore) != 0))
										callerNumber = "";
									else
										callerBefore = caller;
								}
								else
								{
									callerBefore = caller;
								}
							}
							
							Log.d("RefreshHandler","caller is "+caller);
							Log.d("RefreshHandler","callerNumber:"+callerNumber);
							if (is_Led_OK_Activated())
							{
								if (IPDSPConfiguration.getIncomingCallPopup ())
								{	
									CallDialog.setFromNotif(true);
									IPDSPManager.getInstance().displayNewViewCall(caller,"");
								}
								else {
									IPDSPManager.getInstance().notifyNewCall(caller,"");
								}	
							}
						}				
					}
					
					// This update sits inside the anchor check, so it runs only when the dialog
					// box was created.
					if (IPDSPConfiguration.getIncomingCallPopup ()){
						CallDialog.updateMsgCallDialog(caller,callerNumber);						
					}

				}
			}
				return;

			case jDefinitions.NOE_MSG_SET_DIALOGBOX:
			{
				Log.d("RefreshHandler","NOE_MSG_SET_DIALOGBOX");
				C_dialogbox_t c_dialogbox_t = (C_dialogbox_t) msg.obj;
				if (c_dialogbox_t == null)
					return;

				System.out.println(c_dialogbox_t.toString());
				NOEDialogBox temp = (NOEDialogBox) NOEView.objects.get(c_dialogbox_t.objectid);
				if (temp == null)
					return;					
				set_dialogbox(temp, c_dialogbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
				return;
				
			case jDefinitions.NOE_MSG_DELETE_DIALOGBOX:
			{
				Log.d("RefreshHandler","NOE_MSG_DELETE_DIALOGBOX");
				C_dialogbox_t c_dialogbox_t = (C_dialogbox_t) msg.obj;
				if (c_dialogbox_t == null)
					return;

				System.out.println(c_dialogbox_t.toString());
				
				NOEView.removeObject(c_dialogbox_t.objectid);
				refreshNOEView();
			}
				return;
			
			case jDefinitions.NOE_MSG_DELETE_ICONBOX:
			{
				System.out.println("NOE_MSG_DELETE_ICONBOX");
				C_iconbox_t c_iconbox_t = (C_iconbox_t) msg.obj;
				if (c_iconbox_t == null)
					return;

				System.out.println(c_iconbox_t.toString());
				
				NOEView.removeObject(c_iconbox_t.objectid);
				refreshNOEView();
			}
				return;

			case jDefinitions.NOE_MSG_CREATE_LISTBOX:
			{
				Log.d("RefreshHandler","NOE_MSG_CREATE_LISTBOX");
				C_listbox_t c_listbox_t = (C_listbox_t) msg.obj;
				if (c_listbox_t == null) return;
				Log.d("RefreshHandler", c_listbox_t.toString());
	
				if (NOEView.objects.containsKey(c_listbox_t.anchorid))
				{
					NOEListBox temp = new NOEListBox(c_listbox_t.objectid, c_listbox_t.anchorid);
					set_listbox(temp, c_listbox_t);				
					NOEView.addObject(temp);		
					refreshNOEView();
				}
			}
			return;
			
			case jDefinitions.NOE_MSG_SET_LISTBOX:
			{
				Log.d("RefreshHandler","NOE_MSG_SET_LISTBOX");
				C_listbox_t c_listbox_t = (C_listbox_t) msg.obj;
				if (c_listbox_t == null) return;

				Log.d("RefreshHandler", c_listbox_t.toString());
			
				NOEListBox temp = (NOEListBox) NOEView.objects.get(c_listbox_t.objectid);
				if (temp == null) return;
				set_listbox(temp, c_listbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
			return;
			
			case jDefinitions.NOE_MSG_DELETE_LISTBOX:
			{
				System.out.println("NOE_MSG_DELETE_LISTBOX");
			
				C_listbox_t c_listbox_t = (C_listbox_t) msg.obj;
				if (c_listbox_t == null)
					return;

				System.out.println(c_listbox_t.toString());
			
				NOEView.removeObject(c_listbox_t.objectid);
				refreshNOEView();
			}
			return;
			
			case jDefinitions.NOE_MSG_CREATE_POPUPBOX:
			{
				System.out.println("NOE_MSG_CREATE_POPUPBOX");
			
				C_popupbox_t c_popupbox_t = (C_popupbox_t) msg.obj;
			
				if (c_popupbox_t == null)
					return;
	
				System.out.println(c_popupbox_t.toString());

				if (NOEView.objects.containsKey(c_popupbox_t.anchorid))
				{
					NOEPopupBox temp = new NOEPopupBox(c_popupbox_t.objectid, c_popupbox_t.anchorid);
				
					set_popupbox(temp, c_popupbox_t);
					NOEView.addObject(temp);	
					refreshNOEView();
				}
			}
			return;
		
			case jDefinitions.NOE_MSG_SET_POPUPBOX:
			{
				System.out.println("NOE_MSG_SET_POPUPBOX");
		
				C_popupbox_t c_popupbox_t = (C_popupbox_t) msg.obj;
		
				if (c_popupbox_t == null)
					return;

				System.out.println(c_popupbox_t.toString());

				NOEPopupBox temp = (NOEPopupBox) NOEView.objects.get(c_popupbox_t.objectid);
		
				if (temp == null) return;

				set_popupbox(temp, c_popupbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
			return;
		
			case jDefinitions.NOE_MSG_DELETE_POPUPBOX:
			{
				System.out.println("NOE_MSG_DELETE_POPUPBOX");
		
				C_popupbox_t c_popupbox_t = (C_popupbox_t) msg.obj;
				if (c_popupbox_t == null)
					return;
				System.out.println(c_popupbox_t.toString());
		
				NOEView.removeObject(c_popupbox_t.objectid);
				refreshNOEView();
			}
			return;			

			case jDefinitions.NOE_MSG_CREATE_TELEPHONICBOX:
			{
				System.out.println("NOE_MSG_CREATE_TELEPHONICBOX");
			
				C_telephonicbox_t c_telephonicbox_t = (C_telephonicbox_t) msg.obj;
			
				if (c_telephonicbox_t == null)
					return;

				System.out.println(c_telephonicbox_t.toString());

				if (NOEView.objects.containsKey(c_telephonicbox_t.anchorid))
				{
					NOETelephonicBox temp = new NOETelephonicBox(c_telephonicbox_t.objectid, c_telephonicbox_t.anchorid);
				
					set_telephonicbox(temp, c_telephonicbox_t);
					NOEView.addObject(temp);	
					refreshNOEView();
				}
			}
			return;
		
			case jDefinitions.NOE_MSG_SET_TELEPHONICBOX:
			{
				System.out.println("NOE_MSG_SET_TELEPHONICBOX");
			
				C_telephonicbox_t c_telephonicbox_t = (C_telephonicbox_t) msg.obj;
			
				if (c_telephonicbox_t == null)
					return;

				System.out.println(c_telephonicbox_t.toString());
				NOETelephonicBox temp = (NOETelephonicBox) NOEView.objects.get(c_telephonicbox_t.objectid);
			
				if (temp == null)
					return;
				set_telephonicbox(temp, c_telephonicbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
			return;
			
			case jDefinitions.NOE_MSG_CREATE_TELEPHONICBOX_ITEM:
			{
				System.out.println("NOE_MSG_CREATE_TELEPHONICBOX_ITEM");
		
				C_telephonicboxitem_t c_telephonicboxitem_t = (C_telephonicboxitem_t) msg.obj;
		
				if (c_telephonicboxitem_t == null)
					return;

				System.out.println(c_telephonicboxitem_t.toString());
		
				if (NOEView.objects.containsKey(c_telephonicboxitem_t.anchorid))
				{
					NOETelephonicBoxItem temp = new NOETelephonicBoxItem(c_telephonicboxitem_t.objectid, c_telephonicboxitem_t.anchorid);
					// Caller info is taken from item labels only with the popup enabled, PBX_TYPE
					// equal to OXE_TYPE and an item id within OXE_CALLER_TEL_IT_ID_MIN..MAX; the
					// label is read before the item is filled.
					if (IPDSPConfiguration.getIncomingCallPopup ())
					{
						if (OXE_TYPE.equals(System.getenv("PBX_TYPE"))){	
							short itemId = (short) c_telephonicboxitem_t.objectid;
							if ((itemId >= OXE_CALLER_TEL_IT_ID_MIN) && (itemId <= OXE_CALLER_TEL_IT_ID_MAX)){					
								setPopupInfo(c_telephonicboxitem_t.label);
							}
						}
					}
			
					set_telephonicboxitem(temp, c_telephonicboxitem_t);	
					NOEView.addObject(temp);	
					refreshNOEView();
				} 
			}
			return;

			case jDefinitions.NOE_MSG_SET_TELEPHONICBOX_ITEM:
			{
				System.out.println("NOE_MSG_SET_TELEPHONICBOX_ITEM");
		
				C_telephonicboxitem_t c_telephonicboxitem_t = (C_telephonicboxitem_t) msg.obj;
		
				if (c_telephonicboxitem_t == null)
					return;

				System.out.println(c_telephonicboxitem_t.toString());

				NOETelephonicBoxItem temp = (NOETelephonicBoxItem) NOEView.objects.get(c_telephonicboxitem_t.objectid);
				if (temp == null) return;
		
				// On update, the same scan uses PBX_TYPE equal to OXO_TYPE and the OXO id range
				// instead.
				if (IPDSPConfiguration.getIncomingCallPopup ())
				{
					//A4200
					if (OXO_TYPE.equals(System.getenv("PBX_TYPE")))
					{
						short itemId = (short) c_telephonicboxitem_t.objectid;
						if ((itemId >= OXO_CALLER_TEL_IT_ID_MIN) &&  (itemId <= OXO_CALLER_TEL_IT_ID_MAX)){
							setPopupInfo(c_telephonicboxitem_t.label);			
						}
					}
				}
		
				set_telephonicboxitem(temp, c_telephonicboxitem_t);	
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
			return;
		
			case jDefinitions.NOE_MSG_DELETE_TELEPHONICBOX_ITEM:
			{
				System.out.println("NOE_MSG_DELETE_TELEPHONICBOX_ITEM");
		
				C_telephonicboxitem_t c_telephonicboxitem_t = (C_telephonicboxitem_t) msg.obj;
		
				if (c_telephonicboxitem_t == null)
					return;

				System.out.println(c_telephonicboxitem_t.toString());
		
				if (IPDSPConfiguration.getIncomingCallPopup ())
				{
					// On deletion with the popup enabled, an OXO caller name that setPopupInfo
					// replaced is restored from callerBeforeTBI and the number cleared;
					// callerBeforeTBI is emptied so this happens once.
					Log.d("RefreshHandler","\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM :"+"caller="+caller+" - callerNumber="+callerNumber);
					if (OXO_TYPE.equals(System.getenv("PBX_TYPE")))
					{
						if ((callerBeforeTBI!=null) &&  (callerBeforeTBI.isEmpty() == false)){
							if ((caller!=null) &&  (callerBeforeTBI.compareTo(caller) != 0)){
								Log.d("RefreshHandler","\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM :"+"callerBeforeTBI="+callerBeforeTBI);
								caller = callerBeforeTBI;
								callerBeforeTBI = "";
								callerNumber = "";
							}					
						}
					}
			
					// During a communication both caller fields are emptied and the popup closed,
					// so later items start from nothing.
					if (IPDSPManager.getInstance().InCommunication() == true){						
						callerNumber ="";
						caller = "";
						CallDialog.closeCallDialog();
					}	
			
					if(IPDSPConfiguration.getIncomingCallPopup() && (IPDSPManager.getInstance().isOXOContext() == true)){
						KeyguardManager myKM = (KeyguardManager)MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);	
						// The keyguard state is read once, so every test below sees the same
						// value.
						boolean locked = myKM.inKeyguardRestrictedInputMode();
						if(!MainActivity.isFocused && !locked && IPDSPManager.getInstance().InCommunication() == false){
							if(!IPDSPManager.getInstance().getIsStartRinging() && !CallDialog.isOpenedCallDialog()){
								Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM : Call ACTION_DOWN.");
								if (MainActivity.mainActivity != null)
									MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
								MainActivity.isFocused = true;
							}	 
						}
						Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM check conditions for endWakeUpScreen.");	
						Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM locked="+locked);
						Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM InCommunication="+IPDSPManager.getInstance().InCommunication());
						Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM getIsStartRinging="+IPDSPManager.getInstance().getIsStartRinging());
				
						// When locked, the wake ends only if ringing has not restarted and the
						// popup is closed.
						if (locked == true)
						{
							if(IPDSPManager.getInstance().getIsStartRinging() == false &&  CallDialog.isOpenedCallDialog() == false)
							{
								Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM : Call endWakeUpScreen.");
								IPDSPManager.endWakeUpScreen();
								if (mainContext != null)
								{
									((MainActivity)mainContext).startScreenLockTimer();
								}
							}
						}		
					}	
				}
		
				NOEView.removeObject(c_telephonicboxitem_t.objectid);
				refreshNOEView();
			}
			return;
		
			case jDefinitions.NOE_MSG_DELETE_TELEPHONICBOX:
			{
				System.out.println("NOE_MSG_DELETE_TELEPHONICBOX");
				C_telephonicbox_t c_telephonicbox_t = (C_telephonicbox_t) msg.obj;
		
				if (c_telephonicbox_t == null)
					return;

				System.out.println(c_telephonicbox_t.toString());

				NOEView.removeObject(c_telephonicbox_t.objectid);
				refreshNOEView();
			}
			return;
		
			case jDefinitions.NOE_MSG_SET_KEYBOARD_CONTEXT:
			{
				System.out.println("NOE_MSG_SET_KEYBOARD_CONTEXT");
		
				C_keyboard_context_t c_keyboard_context_t = (C_keyboard_context_t) msg.obj;
		
				if (c_keyboard_context_t == null)
					return;

				System.out.println(c_keyboard_context_t.toString());
				NOEKeyboardContext temp = (NOEKeyboardContext) NOEView.objects.get(c_keyboard_context_t.objectid);
				if (temp == null)
					return;
				set_keyboardContext(temp, c_keyboard_context_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
			return;

			case jDefinitions.NOE_MSG_CREATE_AOMEL:
			{
				C_AOMEL_t c_aomel_t = (C_AOMEL_t) msg.obj;		
				// The keyboard is registered before set_aomel, which looks it up by object id and
				// returns if it is absent. cmpt_icon is one shared array, replaced by count zeros
				// for each created AOM.
				AOMELKeyboard.aom_keyboards.put(c_aomel_t.objectid,new NOEAOMEL(c_aomel_t.objectid,(byte)c_aomel_t.count));
				AOMELKeyboard.cmpt_icon = new int[c_aomel_t.count];
				for (int i = 0; i < c_aomel_t.count; i++)
					AOMELKeyboard.cmpt_icon[i]=0;
				set_aomel(c_aomel_t);
				// The native layer is told an AOM was inserted, with the object id and the current
				// context ownership.
				IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_AOM_INSERTED, (short) c_aomel_t.objectid, (byte) jDefinitions.AOMEL, null, NOEView.context.ownership(),(byte)NOEContext.NOE_DEVICE_ROUTING_CODE_CS);
			}
			return;

			case jDefinitions.NOE_MSG_SET_AOMEL:
			{	
				set_aomel((C_AOMEL_t) msg.obj);
			}
			return;

			case jDefinitions.NOE_MSG_DELETE_AOMEL:
			{
				C_AOMEL_t c_aomel_t = (C_AOMEL_t) msg.obj;
				AOMELKeyboard.aom_keyboards.remove(Integer.valueOf(c_aomel_t.objectid));
				// The view entry is removed only when present; the keyboard entry is removed
				// unconditionally.
				if (AOMELKeyboard.aom_keyboards_view.containsKey(c_aomel_t.objectid))
					AOMELKeyboard.aom_keyboards_view.remove(Integer.valueOf(c_aomel_t.objectid));
				// With no keyboard left, the page is emptied and its view dropped.
				if (!AOMELKeyboard.isAomelPresent())
					AOMELKeyboard.reset_aoms();
			}
			return;

			default:
				return;
		}
	}

	/*
	 * A handler used by an external code to request a NOEViews refresh.
	 */




	public int getDtlsCertMgrFlags() {
		// Reads the certificate manager flags from the native layer through the PCMM handle;
		// PCMM_UA_FSNE_ENABLE compares the result with PcmmConsts.DTLS_CERTMGR_NO_DTLS.
		Log.i("RefreshHandler", "getDtlsCertMgrFlags");
		int dtlsInf = IPDSPNative.pcmmDtlsGetCertMgrFlags(IPDSPManager
				.getInstance().myPcmm);
		Log.i("RefreshHandler", "dtls flags : " + dtlsInf);
		return (dtlsInf);
	}

	private void processDtlsManagerNotify(int dtlsError, String message) {
		Log.i("RefreshHandler", "processDtlsManagerNotify");
		switch (dtlsError) {
		case ERROR_NETWORK_CONNECTION_ERROR:
		{
			Log.i("RefreshHandler",
					"processDtlsManagerNotify get ERROR_NETWORK_CONNECTION_ERROR ==>set DISCONNECTED");
			// The connection is marked idle and the UA link reset before the disconnected state is
			// shown, and reconnectToOXE runs last, after the DTLS dialog is closed.
			IPDSPManager.connectionInProgress = false;
			IPDSPManager.OnResetUALink();
			NOEView.text = "DISCONNECTED";
			PhoneFragment myPhoneFragment = (PhoneFragment)((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);
			if (myPhoneFragment != null) {
				myPhoneFragment.hideCadenas();
			}
			if (DtlsManagerForm.getInstance().myAlertDialog != null) {
				if (DtlsManagerForm.getInstance().myAlertDialog.isShowing())
					DtlsManagerForm.getInstance().myAlertDialog.cancel();
			}
			this.setSoftPhoneState(NOEView.DISCONNECTED);
			IPDSPManager.getInstance().reconnectToOXE();
			break;
		}

		case ERROR_LANPBX_SIGNATURE_INVALID:
			Log.i("RefreshHandler",
					"processDtlsManagerNotify get ERROR_LANPBX_SIGNATURE_INVALID.");
			processInvalidLanpbxSignature();
			break;

		default:
			break;
		}
	}

	
	/**
	 * Recurses into subdirectories and deletes files, then returns the result of deleting path
	 * itself; that is false if path did not exist or anything inside could not be removed.
	 */
	public static boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	        File[] files = path.listFiles();
	        if (files != null) {
	            for(int i=0; i<files.length; i++) {
	                if(files[i].isDirectory()) {
	                    deleteDirectory(files[i]);
	                }
	                else {
	                    files[i].delete();
	                }
	            }
	        }
	    }
	    return( path.delete() );
	}

	/**
	 * Shows a warning dialog on MainActivity.mainActivity; the PBX_CTL folder is deleted only when
	 * the user presses OK.
	 */
	public void processInvalidLanpbxSignature() {
		Resources rs = MainActivity.mainApplicationContext.getResources();
		String message = rs.getString(R.string.LANPBX_INVALID_SIGNATURE)
				+ "\n" + rs.getString(R.string.LANPBX_BAD_RECOVERY);
		AlertDialog alertDialog = new AlertDialog.Builder(
				MainActivity.mainActivity)
				.setIcon(R.drawable.icon_warning)
				.setTitle("IP Desktop Softphone")
				.setMessage(message)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Build the path of the PBX_CTL folder
								String pbxCtlDirPath = null;
								File externalStorageDir = IPDSPManager
										.getMyExtenalStorageFile();
								// Check if the device has SD Card or it is
								// emulated
								if (Environment.MEDIA_MOUNTED.equals(Environment
										.getExternalStorageState())) {
									// Example below API level 30 with storage mounted:
									// "/storage/x" gives "/storage/x/IpDesktopSoftPhone/PBX_CTL";
									// from API level 30 PBX_CTL sits directly under the external
									// directory.
									pbxCtlDirPath = externalStorageDir
											.getAbsolutePath();
									if (!pbxCtlDirPath.endsWith("/")) {
										pbxCtlDirPath += java.io.File.separator;
									}
									if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
										pbxCtlDirPath += "IpDesktopSoftPhone";
									}
								} else {
									pbxCtlDirPath = IPDSPManager.getInstance().context.getDir(
											"IpDesktopSoftPhone",
											Context.MODE_PRIVATE).getAbsolutePath();
								}
								if (!pbxCtlDirPath.endsWith("/"))
									pbxCtlDirPath += "/";
								pbxCtlDirPath += "PBX_CTL";
								// Deletion results and failures are only logged; the dialog closes
								// either way.
								try {
									if (deleteDirectory(new File(pbxCtlDirPath)))
									Log.i("RefreshHandler",
											"processInvalidLanpbxSignature delete ok");
									else
									Log.i("RefreshHandler",
											"processInvalidLanpbxSignature delete nok");
								} catch (Exception e) {
									Log.e("RefreshHandler",
											"!!!!!   Error deleting PBX_CTL folder !!!!");
								}
							}
						}).create();
		alertDialog.show();

	}


	public void setPopupInfo(String labelValue) {
		// callerBeforeTBI is saved before the early return, so an empty label still records the
		// current caller.
		callerBeforeTBI = caller;
		if (labelValue == null || labelValue.length() == 0)
			return;
		String popupString = IPDSPManager.getInstance()
				.replaceAlcatelCaracters(labelValue);
		// A label containing "<-" takes its second line as the caller and leaves the number alone;
		// such a label needs at least two lines.
		if (popupString.contains("<-")) {
			// The two-character sequences backslash-R and backslash-X are turned into spaces.
			popupString = popupString.replace("\\R", " ");
			String[] lines = popupString.split("\n");
			popupString = lines[1];
			popupString = popupString.replace("\\X", " ");
			if (popupString != "")
				caller = popupString;
		} else {
			// Otherwise the second line, when present, becomes the number with a leading space and
			// the first line becomes the caller. Example: "Alice\n1234" gives callerNumber " 1234"
			// and caller "Alice".
			if (popupString != "") {
				popupString = popupString.replace("\\R", " ");
				popupString = popupString.replace("\\X", " ");
				String[] lines = popupString.split("\n");
				if (lines.length > 1) {
					String secondNumber = lines[1];
					if (secondNumber != "")
						callerNumber = " " + secondNumber;
				}
			}
			// The label is cleaned again from scratch because popupString was already changed
			// above.
			popupString = IPDSPManager.getInstance()
					.replaceAlcatelCaracters(labelValue);
			popupString = getCallerForToaster(popupString);
			if (popupString != "")
				caller = popupString;
		}
		Log.d("RefreshHandler", "\n\n ==> TELEPHONICBOX_ITEM :" + "caller="
				+ caller + " - callerNumber=" + callerNumber);
		// During a communication the popup view is refreshed directly with the new values.
		if (IPDSPManager.getInstance().InCommunication()) {
			IPDSPManager.getInstance().displayNewViewCall(caller, callerNumber);
		}
	}

	/**
	 * Returns the first line of the label with backslash-R and backslash-X pairs turned into
	 * spaces; a label without newlines is returned whole.
	 */
	public String getCallerForToaster(String popupString) {
		popupString = popupString.replace("\\R", " ");
		String[] lines = popupString.split("\n");
		popupString = lines[0];
		return popupString.replace("\\X", " ");
	}


	/**
	 * Used to give a reference to the NOE surface managed by this
	 * RefreshHandler.
	 * 
	 * @param noeTabsSurface The {@link NOEView} object to manage.
	 */
	public void setNoeTabsSurface(NOEView noeTabsSurface) {
		this.noeTabsSurface = noeTabsSurface;
	}

	/**
	 * Only fields whose value differs are passed to their setters; y is compared through the _y
	 * field directly.
	 */
	void set_framebox(NOEFrameBox noeFrameboxSurface, C_framebox_t pcmm){
		if (noeFrameboxSurface.border() != pcmm.border) {
			noeFrameboxSurface.set_border(pcmm.border);
		}
		if (noeFrameboxSurface.h() != pcmm.h) {
			noeFrameboxSurface.set_h(pcmm.h);
		}
		if (noeFrameboxSurface.x() != pcmm.x) {
			noeFrameboxSurface.set_x(pcmm.x);
		}
		if (noeFrameboxSurface._y != pcmm.y) {
			noeFrameboxSurface.set_y(pcmm.y);
		}
		if (noeFrameboxSurface.grid() != pcmm.grid) {
			noeFrameboxSurface.set_grid(pcmm.grid);
		}
		if (noeFrameboxSurface.visible() != pcmm.visible) {
			noeFrameboxSurface.set_visible(pcmm.visible);
		}
		if (noeFrameboxSurface.vsplit() != pcmm.vsplit) {
			noeFrameboxSurface.set_vsplit(pcmm.vsplit);
		}
		if (noeFrameboxSurface.autospread() != pcmm.autospread) {
			noeFrameboxSurface.set_autoSpread(pcmm.autospread);
		}
	}

	/**
	 * Copies geometry and flags, then rebuilds every item; null labels and values become empty
	 * strings, and the active index and object are set last.
	 */
	void set_tabbox(NOETabBox pcmm_tab, C_tabbox_t updated_pcmm_tab){
		if (pcmm_tab == null || updated_pcmm_tab == null)
			return;
		pcmm_tab.set_h(updated_pcmm_tab.h);
		pcmm_tab.set_x(updated_pcmm_tab.x);
		pcmm_tab.set_y(updated_pcmm_tab.y);
		pcmm_tab.set_w(updated_pcmm_tab.w);
		pcmm_tab.set_h(updated_pcmm_tab.h);
		pcmm_tab.set_grid(updated_pcmm_tab.grid);
		pcmm_tab.set_visible(updated_pcmm_tab.visible);
		pcmm_tab.count = updated_pcmm_tab.count;
		pcmm_tab.set_advanced_mode(updated_pcmm_tab.advanced_mode);

		pcmm_tab.clear();
		// treatViewIndex receives the count before any item is inserted.
		pcmm_tab.treatViewIndex(pcmm_tab.count);
		for (int i = 0; i < updated_pcmm_tab.items.size(); i++) {
			String label = updated_pcmm_tab.items.get(i).label;
			String value = updated_pcmm_tab.items.get(i).value;
			if (label == null)
				label = "";
			if (value == null)
				value = "";
			pcmm_tab.insertItem((byte)i, updated_pcmm_tab.items.get(i).icon, label, value);
		}
		pcmm_tab.set_active((byte)updated_pcmm_tab.active);
		pcmm_tab.setpActiveObj(updated_pcmm_tab.pActive);
	}

	void set_listbox(NOEListBox pcmm_list, C_listbox_t updated_pcmm_list){
		pcmm_list.set_border(updated_pcmm_list.border);
		pcmm_list.set_x(updated_pcmm_list.x);
		pcmm_list.set_w(updated_pcmm_list.w);
		pcmm_list.set_y(updated_pcmm_list.y);
		pcmm_list.set_h(updated_pcmm_list.h);
		pcmm_list.set_mode((byte)updated_pcmm_list.mode);
		pcmm_list.set_grid(updated_pcmm_list.grid);
		pcmm_list.set_visible(updated_pcmm_list.visible);
		pcmm_list.set_realcount((byte)updated_pcmm_list.realcount);
		pcmm_list.set_start((byte)updated_pcmm_list.start);
		pcmm_list.set_showActive(updated_pcmm_list.showactive);
		pcmm_list.set_circular(updated_pcmm_list.circular);
		pcmm_list.set_showEvent(updated_pcmm_list.showevent);
		pcmm_list.set_advanced_mode(updated_pcmm_list.advanced_mode);

		// 255 means no selection change. After a real index is applied, the received structure's
		// field is set back to 255, so reapplying that structure leaves the selection alone.
		// Values above 127 turn negative through the byte cast, e.g. 200 gives -56.
		if (updated_pcmm_list.active != 255) {
			pcmm_list.set_active((short)(byte)updated_pcmm_list.active);
			updated_pcmm_list.active = 255;
		}

		pcmm_list.clear();
		String label;
		String value;
		for (int i = 0; i < updated_pcmm_list.items.size(); i++) {
			// Labels pass through the character replacement before the null check; values are
			// stored raw.
			label = IPDSPManager.replaceAlcatelCaracters(updated_pcmm_list.items.get(i).label);
			value = updated_pcmm_list.items.get(i).value;
			if (label == null) {
				label = "";
			}
			if (value == null) {
				value = "";
			}
			pcmm_list.insertItem((byte) i,
					updated_pcmm_list.items.get(i).icon, label,
					value,
					(byte) updated_pcmm_list.items.get(i).ownership);
		}
		// Notify new missed calls and messages from the counters shown in the list.
		String type = System.getenv("PBX_TYPE");
		 // 4132: message center, 4224: call log
		if ((OXO_TYPE.equals(type)
				&&(OXO_LISTBOX_INFO_OBJECTID == updated_pcmm_list.objectid)
				&& (OXO_LISTBOX_INFO_ITEMS_COUNT <= updated_pcmm_list.items.size()))
				|| (OXO_LISTBOX_MESSAGE_OBJECTID == updated_pcmm_list.objectid)
				&& (OXO_LISTBOX_MESSAGE_ITEMS_COUNT <= updated_pcmm_list.items.size())) {
			// The counters below are read from item labels of the form "text: number".
			Log.d("RefreshHandler", "size of items is " + updated_pcmm_list.items.size());
			int missedCall = 0;
			int instantMessage = 0;
			int voiceMessage = 0;
			if (OXO_LISTBOX_INFO_OBJECTID == updated_pcmm_list.objectid) {
				// When the last info item's number is non-zero, its first digit goes to
				// setCharToHoldOXOCall. Example: "Hold: 5" gives '5'. A label without exactly one
				// colon, a zero or a non-numeric value is skipped.
				StringTokenizer stringToken = new StringTokenizer(pcmm_list
						.getItem(updated_pcmm_list.items.size() - 1).getLabel(),
						":");
				if (stringToken.countTokens() == 2) {
					String countTokens = stringToken.nextToken();
					int icharToHoldOXOCount = 0;
					try {
						countTokens = stringToken.nextToken().trim();
						icharToHoldOXOCount = Integer.valueOf(countTokens);
					} catch (NumberFormatException e) {
					}
					if (icharToHoldOXOCount != 0) {
						char charToHoldOXOCall = countTokens.charAt(0);
						IPDSPManager.getInstance().setCharToHoldOXOCall(charToHoldOXOCall);
					}
				}
				// In the info list, items 0, 1 and 2 give missed calls, instant messages and voice
				// messages; a label that does not split into exactly two parts on ':' leaves its
				// count at 0.
				StringTokenizer countNewMissedCallMessageString = new StringTokenizer(
						pcmm_list.getItem(0).getLabel(), ":");
				if (countNewMissedCallMessageString.countTokens() == 2) {
					String countNewMissedCallMessage = countNewMissedCallMessageString
							.nextToken();
					countNewMissedCallMessage = countNewMissedCallMessageString
							.nextToken().trim();
					try {
						missedCall = Integer.valueOf(countNewMissedCallMessage);
					} catch (NumberFormatException e) {
					}
				}

				StringTokenizer countNewInstantMessageString = new StringTokenizer(
						pcmm_list.getItem(1).getLabel(), ":");
				if (countNewInstantMessageString.countTokens() == 2) {
					String countNewInstantMessage = countNewInstantMessageString
							.nextToken();
					countNewInstantMessage = countNewInstantMessageString
							.nextToken().trim();
					try {
						instantMessage = Integer
								.valueOf(countNewInstantMessage);
					} catch (NumberFormatException e) {
					}
				}

				StringTokenizer countNewVoiceMessageString = new StringTokenizer(
						pcmm_list.getItem(2).getLabel(), ":");
				if (countNewVoiceMessageString.countTokens() == 2) {
					String countNewVoiceMessage = countNewVoiceMessageString
							.nextToken();
					countNewVoiceMessage = countNewVoiceMessageString
							.nextToken().trim();
					try {
						voiceMessage = Integer.valueOf(countNewVoiceMessage);
					} catch (NumberFormatException e) {
					}
				}
			} else if (OXO_LISTBOX_MESSAGE_OBJECTID == updated_pcmm_list.objectid) {
				// In the message list, the three counters come from items 0, 2 and 4 instead.
				StringTokenizer countNewMissedCallMessageString = new StringTokenizer(
						pcmm_list.getItem(0).getLabel(), ":");
				if (countNewMissedCallMessageString.countTokens() == 2) {
					String countNewMissedCallMessage = countNewMissedCallMessageString
							.nextToken();
					countNewMissedCallMessage = countNewMissedCallMessageString
							.nextToken().trim();
					try {
						missedCall = Integer.valueOf(countNewMissedCallMessage);
					} catch (NumberFormatException e) {
					}
				}

				StringTokenizer countNewInstantMessageString = new StringTokenizer(
						pcmm_list.getItem(2).getLabel(), ":");
				if (countNewInstantMessageString.countTokens() == 2) {
					String countNewInstantMessage = countNewInstantMessageString
							.nextToken();
					countNewInstantMessage = countNewInstantMessageString
							.nextToken().trim();
					try {
						instantMessage = Integer
								.valueOf(countNewInstantMessage);
					} catch (NumberFormatException e) {
					}
				}

				StringTokenizer countNewVoiceMessageString = new StringTokenizer(
						pcmm_list.getItem(4).getLabel(), ":");
				if (countNewVoiceMessageString.countTokens() == 2) {
					String countNewVoiceMessage = countNewVoiceMessageString
							.nextToken();
					countNewVoiceMessage = countNewVoiceMessageString
							.nextToken().trim();
					try {
						voiceMessage = Integer.valueOf(countNewVoiceMessage);
					} catch (NumberFormatException e) {
					}
				}
			}
			Log.d("RefreshHandler", "old missed call:" + oldMissedCallValue
					+ ", old instant message:" + oldInstantMessageValue
					+ ", old voice message:" + oldVoiceMessageValue);
			Log.d("RefreshHandler", "missed call:" + missedCall
					+ ", instant message:" + instantMessage
					+ ", voice message:" + voiceMessage);
			// only notify the latest voice/instant message/missed call when
			// receive newer messages
			if (oldMissedCallValue == -1 && oldInstantMessageValue == -1
					&& oldVoiceMessageValue == -1) {
				// The first reading only sets the baseline, so counts already present when the
				// list first appears raise no notification.
				oldMissedCallValue = missedCall;
				oldInstantMessageValue = instantMessage;
				oldVoiceMessageValue = voiceMessage;
			} else {
				// Afterwards a notification fires only when a count rises, and the baseline
				// follows the new value either way. Example: old 2 and new 3 notifies with 3; a
				// new 1 stays silent and lowers the baseline to 1.
				if (missedCall > oldMissedCallValue) {
					IPDSPManager.notifyMissedCall(missedCall);
				}
				oldMissedCallValue = missedCall;

				if (instantMessage > oldInstantMessageValue) {
					IPDSPManager.notifyNewInstantMessage(
							instantMessage);
				}
				oldInstantMessageValue = instantMessage;
				if (voiceMessage > oldVoiceMessageValue) {
					IPDSPManager
							.notifyNewVoiceMessage(voiceMessage);
				}
				oldVoiceMessageValue = voiceMessage;
			}
		} else if( (OXE_TYPE.equals(type))
				&& (OXE_LISTBOX_OBJECTID == updated_pcmm_list.objectid)
				&& (LISTBOX_ITEMS_COUNT_OXE <= updated_pcmm_list.items.size())) {
			// Labels are split on spaces and their first word parsed: item 0 feeds message and
			// item 1 feeds missedCall. Example: "3 new" gives 3; fewer than two words or a
			// non-numeric word leaves 0.
			int missedCall = 0;
			int message = 0;
			Log.d("RefreshHandler", "label(0):" + pcmm_list.getItem(0).getLabel());
			StringTokenizer countNewMissedCallMessageString = new StringTokenizer(
					pcmm_list.getItem(0).getLabel(), " ");
			if (countNewMissedCallMessageString.countTokens() >= 2) {
				String countNewMissedCallMessage = countNewMissedCallMessageString
						.nextToken().trim();
				try {
					message = Integer.valueOf(countNewMissedCallMessage);
				} catch (NumberFormatException e) {
				}
			}

			Log.d("RefreshHandler", "label(1):" + pcmm_list.getItem(1).getLabel());
			StringTokenizer countNewVoiceMessageString = new StringTokenizer(
					pcmm_list.getItem(1).getLabel(), " ");
			if (countNewVoiceMessageString.countTokens() >= 2) {
				String countNewVoiceMessage = countNewVoiceMessageString
						.nextToken().trim();
				try {
					missedCall = Integer.valueOf(countNewVoiceMessage);
				} catch (NumberFormatException e) {
				}
			}

			Log.d("RefreshHandler", "old missed call:" + oldMissedCallValue
					+ ", old message:" + oldMessageValue);
			Log.d("RefreshHandler", "missed call:" + missedCall
					+ ", message:" + message );

			// only notify the latest message/missed call when
			// receive newer messages
			if (oldMissedCallValue == -1 && oldMessageValue == -1) {
				// oldMissedCallValue is shared with the other branch, while oldMessageValue is
				// used only here.
				oldMissedCallValue = missedCall;
				oldMessageValue = message;

			} else {
				if (missedCall > oldMissedCallValue) {
					IPDSPManager.notifyMissedCall(missedCall);
				}
				oldMissedCallValue = missedCall;

				if (message > oldMessageValue) {
					IPDSPManager.notifyNewMessage(message);

				}
				oldMessageValue = message;

			}
		}
	}

	// Methods that copy the fields of received protocol structures into the
	// on-screen widget objects.

    void set_aomvbox(NOEAomvBox aomvbox, C_AOMVbox_t box) {
        aomvbox.set_x(box.x);
        aomvbox.set_w(box.w);
        aomvbox.set_y(box.y);
        aomvbox.set_h(box.h);
        aomvbox.set_grid(box.grid);
        aomvbox.set_visible(box.visible);
        // Only the active page index is taken from the box, truncated to a byte.
        aomvbox.set_page_active((byte) box.page_active);
    }

    void set_headerbox(NOEHeaderBox headerbox, C_headerbox_t box) {
        if (headerbox == null) {
            return;
        }
        headerbox.set_x(box.x);
        headerbox.set_w(box.w);
        headerbox.set_y(box.y);
        headerbox.set_h(box.h);
        headerbox.set_grid(box.grid);
        // Visibility is set only on change; the other fields are set every time.
        if (headerbox.visible() != box.visible) {
            headerbox.set_visible(box.visible);
        }
        headerbox.set_label(box.label);
        headerbox.set_icon(box.icon);
        // Icon 127, with or without the 0x8000 bit (32768), turns LED 7 off in the fragment and in
        // NOELeds.
        if (box.icon - 32768 == 127 || box.icon == 127) {
            if (mainContext != null) {
                PhoneFragment phoneFragment = (PhoneFragment) ((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);
                if (phoneFragment != null) {
                    phoneFragment.changeLed(7, false, (byte) 0);
                }
            }
            NOELeds.setOn(7, false);
            NOELeds.setLedMod(7, 0);

        }

    }

    void set_actionbox(NOEActionBox actionbox, C_actionbox_t box) {
        if (box == null || actionbox == null) {
            return;
        }
        actionbox.set_x(box.x);
        actionbox.set_y(box.y);
        actionbox.set_w(box.w);
        actionbox.set_h(box.h);
        actionbox.set_grid(box.grid);
        actionbox.set_visible(box.visible);
        actionbox.set_icon(box.icon);
        actionbox.set_ownership((byte) box.ownership);
        // Vertical alignment is always set to 1 whatever the structure holds; null label and value
        // become empty strings.
        actionbox.set_valign((byte) 1);

        if (box.label == null) {
            actionbox.set_label("");
        } else {
            actionbox.set_label(box.label);
        }

        if (box.value == null) {
            actionbox.set_value("");
        } else {
            actionbox.set_value(box.value);
        }

    }

    void set_textbox(NOETextBox textbox, C_textbox_t box) {
        textbox.set_x(box.x);
        textbox.set_w(box.w);
        textbox.set_y(box.y);
        textbox.set_h(box.h);
        textbox.set_grid(box.grid);
        textbox.set_visible(box.visible);
        // Text box labels use the text-box variant of the character replacement, the same one used
        // for the cached caller name.
        if (box.label != null)
            textbox.set_label(IPDSPManager.replaceAlcatelCaractersTextBox(box.label));
        else
            textbox.set_label("");
        textbox.set_icon(box.icon);
        textbox.set_mode((byte) box.mode);
        textbox.set_halign((byte) box.halign);
    }

    void set_dialogbox(NOEDialogBox dialogbox, C_dialogbox_t box) {
        dialogbox.set_x(box.x);
        dialogbox.set_y(box.y);
        dialogbox.set_grid(box.grid);
        dialogbox.set_border(box.border);
        dialogbox.set_w(box.w);
        dialogbox.set_h(box.h);
        dialogbox.set_mode((byte) box.mode);
        dialogbox.set_grid(box.grid);
        dialogbox.set_timeout(box.timeout);
        dialogbox.set_visible(box.visible);
        dialogbox.set_icon(box.icon);

        // The label is cleaned by the character replacement; a null one becomes empty.
        if (box.label == null) {
            dialogbox.set_label("");
        } else {
            dialogbox.set_label(IPDSPManager.replaceAlcatelCaracters(box.label));
        }

        dialogbox.set_count(box.count);

        // Items are cleared and rebuilt in order; a null action label or value after replacement
        // becomes an empty string.
        dialogbox.clear();
        for (int i = 0; i < box.items.size(); i++) {
            String action_label = IPDSPManager.replaceAlcatelCaracters(box.items.get(i).action_label);
            String action_value = IPDSPManager.replaceAlcatelCaracters(box.items.get(i).action_value);
            if (action_label == null)
                action_label = "";
            if (action_value == null)
                action_value = "";
            dialogbox.insertItem((byte) i, box.items.get(i).action_icon, action_label, action_value);
        }
    }

    /**
     * Copies the date and time fields and the first two today/tomorrow label pairs, so d.items
     * must hold at least two entries; null labels become empty strings. The date timer is
     * restarted on noeTabsSurface at the end.
     */
    void set_date(NOEDate date, C_date_t d) {
        date.year = d.year;
        date.month = (byte) d.month;
        date.day = (byte) d.day;
        date.h = (byte) d.h;
        date.m = (byte) d.m;
        date.s = (byte) d.s;


        for (int i = 0; i < 2; i++) {
            if (d.items.get(i).today == null) {
                date.items[i].today = "";
            } else {
                date.items[i].today = d.items.get(i).today;
            }
            if (d.items.get(i).tomorrow == null) {
                date.items[i].tomorrow = "";
            } else {
                date.items[i].tomorrow = d.items.get(i).tomorrow;
            }
        }

        // re Initialize timer
        date.initTimer(noeTabsSurface);
    }

    void set_datebox(NOEDateBox datebox, C_datebox_t box) {
        datebox.set_x(box.x);
        datebox.set_y(box.y);
        datebox.set_w(box.w);
        datebox.set_h(box.h);
        datebox.set_grid(box.grid);
        datebox.set_visible(box.visible);
        datebox.set_halign((byte) box.halign);
        datebox.set_valign((byte) box.valign);
        datebox.set_cycling_time(box.cycling_time);
        // The font id is always set to 1; a null format becomes an empty string.
        datebox.set_fontid((byte) 1);
        if (box.format == null) {
            datebox.set_format("");
        } else {
            datebox.set_format(box.format);
        }
    }

    void set_telephonicbox(NOETelephonicBox telephonicbox, C_telephonicbox_t box) {
        telephonicbox.set_x(box.x);
        telephonicbox.set_w(box.w);
        telephonicbox.set_y(box.y);
        telephonicbox.set_h(box.h);
        telephonicbox.set_grid(box.grid);
        telephonicbox.set_visible(box.visible);
        telephonicbox.set_enable(box.enable);
        telephonicbox.set_vsplit(box.vsplit);
    }

    void set_iconbox(NOEIconBox iconbox, C_iconbox_t box) {
        iconbox.set_x(box.x);
        iconbox.set_w(box.w);
        iconbox.set_y(box.y);
        iconbox.set_h(box.h);
        iconbox.set_grid(box.grid);
        iconbox.set_visible(box.visible);
        iconbox.set_icon(box.icon);

        // The icon box's grandparent container, when present, is flagged as changed.
        if (iconbox.container() != null && iconbox.container().container() != null) {
            iconbox.container().container().set_hasChanged(true);
        }
    }

    void set_imagebox(NOEImageBox imagebox, C_imagebox_t box) {
        imagebox.set_x(box.x);
        imagebox.set_w(box.w);
        imagebox.set_y(box.y);
        imagebox.set_h(box.h);
        imagebox.set_format((byte) box.format);
        imagebox.set_visible(box.visible);
        imagebox.set_size(box.size);

        if (box.data == null) {
            imagebox.set_data("");
        } else {
            imagebox.set_data(box.data);
        }
        if (box.append == null) {
            imagebox.set_append("");
        } else {
            imagebox.set_append(box.append);
        }
        if (box.uri == null) {
            imagebox.set_uri("");
        } else {
            imagebox.set_uri(box.uri);
        }
    }

    void set_timerbox(NOETimerBox timerbox, C_timerbox_t box) {
        // Init position
        timerbox.set_x(box.x);
        timerbox.set_w(box.w);
        timerbox.set_y(box.y);
        timerbox.set_h(box.h);
        timerbox.set_grid(box.grid);
        timerbox.set_halign((byte) box.halign);
        timerbox.set_valign((byte) box.valign);
        timerbox.set_visible(box.visible);
        timerbox.set_icon(box.icon);

        // The state is set only when it differs from the current one.
        if (timerbox.state() != (byte) box.state) {
            timerbox.set_state((byte) box.state);
        }

        // Init incdec state
        timerbox.incdec = (byte) box.incdec;

        timerbox.mode((byte) box.mode);
        // A value of -1 leaves the current timer value as it is.
        if (box.value != -1) {
            timerbox.value(box.value);
        }
        timerbox.value_notify(box.value_notify);
        if (box.label == null) {
            timerbox.set_label("");
        } else {
            timerbox.set_label(IPDSPManager.replaceAlcatelCaracters(box.label));
        }

        if (box.format == null) {
            timerbox.set_format("");
        } else {
            timerbox.set_format(box.format);
        }

    }

    /**
     * Copies position, alignment, visibility and icon, then the slider range and value; a null
     * label becomes empty and others are cleaned by the character replacement.
     */
    void setSliderBox(NOESliderBox sliderbox, C_sliderbar_t box) {
        // Init position
        sliderbox.set_x(box.x);
        sliderbox.set_w(box.w);
        sliderbox.set_y(box.y);
        sliderbox.set_h(box.h);
        sliderbox.set_grid(box.grid);
        sliderbox.set_halign((byte) box.halign);
        sliderbox.set_valign((byte) box.valign);
        sliderbox.set_visible(box.visible);
        sliderbox.set_icon(box.icon);

        // Init slider values
        sliderbox.setMin(box.min);
        // Min and max are set before value, so the value is applied against the new range.
        sliderbox.setMax(box.max);
        sliderbox.setValue(box.value);
        sliderbox.setIncdec(box.incdec);

        if (box.label == null) {
            sliderbox.setLabel("");
        } else {
            sliderbox.setLabel(IPDSPManager.replaceAlcatelCaracters(box.label));
        }

    }

    void set_telephonicboxitem(NOETelephonicBoxItem telephonicboxitem, C_telephonicboxitem_t box) {
        telephonicboxitem.set_icon(box.icon);
        // Icon 0x8047 with the popup disabled ends screen wake and restarts the lock timer; the
        // log names it call released.
        if (box.icon == 0x8047) {
            Log.i("RefreshHandler", "set_telephonicboxitem  call released.");
            if (!IPDSPConfiguration.getIncomingCallPopup()) {

                IPDSPManager.endWakeUpScreen();
                if (mainContext != null) {
                    ((MainActivity) mainContext).startScreenLockTimer();
                }
            }

        }

        telephonicboxitem.set_accesskey(box.accesskey);
        // Focus is only ever switched on here; a structure with focus false leaves the current
        // focus unchanged.
        if (telephonicboxitem.focus() != box.focus) {
            if (box.focus) {
                telephonicboxitem.set_focus(box.focus);
            }
        }

        // A null label is replaced in the received structure itself before cleaning.
        if (box.label == null) {
            box.label = "";
        }
        telephonicboxitem.set_label(IPDSPManager.replaceAlcatelCaracters(box.label));
    }

    void set_aomv(NOEAomv aomv, C_AOMV_t aomv_t) {

        // Items are cleared and rebuilt in order; null labels and values become empty strings.
        aomv.clear();

        for (int i = 0; i < aomv_t.items.size(); i++) {
            String label = aomv_t.items.get(i).label;
            String value = aomv_t.items.get(i).value;

            if (label == null)
                label = "";
            if (value == null)
                value = "";

            aomv.insertItem((byte) i,
                    (byte) aomv_t.items.get(i).type,
                    aomv_t.items.get(i).all_icons_off,
                    aomv_t.items.get(i).icon,
                    label,
                    value,
                    (byte) aomv_t.items.get(i).ownership);

            // An icon of 0x808A raises NOEWidget._iconSupervision, which only the link down case
            // clears.
            if (aomv_t.items.get(i).icon - 0x8000 == 0x8A) {
                Log.i("RefreshHandler", "set_aomv icon(_iconSupervision)=" + aomv_t.items.get(i).icon);
                NOEWidget._iconSupervision = true;
            }
        }

        if (NOEView.aomv._aomvbox != null)
            NOEView.aomv._aomvbox.set_hasChanged(true);

    }

	/*
	 * Copies incoming telegram content into the NOE objects, and handles the
	 * ringing tone and the dialog box timeouts.
	 */
	
	
    /**
     * Write content of keyboard context telegram to the NOE keyboard context object
     */
    void set_keyboardContext(NOEKeyboardContext keyboard_context, C_keyboard_context_t c_keyboard_context)
    {
    	// Copies the global and per-group ownership and event modes before the per-key items.
    	keyboard_context.set_ownership((byte)c_keyboard_context.ownership);
    	keyboard_context.set_eventmode((byte)c_keyboard_context.eventmode);    	
    	keyboard_context.set_numpad_ownership((byte)c_keyboard_context.numpad_ownership);
    	keyboard_context.set_navigator_ownership((byte)c_keyboard_context.navigator_ownership);
    	keyboard_context.set_telephony_ownership((byte)c_keyboard_context.telephony_ownership);
    	keyboard_context.set_progkeys_ownership((byte)c_keyboard_context.progkeys_ownership);
    	keyboard_context.set_sofkeys_ownership((byte)c_keyboard_context.softkeys_ownership);
    	keyboard_context.set_alphakeys_ownership((byte)c_keyboard_context.alphakeys_ownership);
    	keyboard_context.set_numpad_eventmode((byte)c_keyboard_context.numpad_eventmode);
    	
    	// Items are inserted by index without clearing first, so keys not present in the telegram
    	// keep their previous settings.
    	for (int i=0; i<c_keyboard_context.items.size(); i++)
    	{		  	  
    		short item_eventmode = c_keyboard_context.items.get(i).key_eventmode;	
    		keyboard_context.insertItem((byte)i, (byte)c_keyboard_context.items.get(i).key_ownership, (byte)item_eventmode); 	    		
    	}    		
    }	    
    
    /**
     * Write content of leds telegram to the NOE leds object
     */
    void set_leds(C_leds_t c_leds_t)
    {     	   
    	//Keep preferential ringing and vibrate settings
    	boolean prefRingOn = NOELeds.isOn(7);
    	boolean prefVibrateOn = NOELeds.isOn(6);
    	byte prefRingMode = NOELeds.getLedMod(7);
    	byte prefVibrateMode =  NOELeds.getLedMod(6);
    	    
    	// Slots 6 and 7 were read above before clear() discards them, so their state survives the
    	// telegram.
    	NOELeds.clear();
    	NOELeds.set_onoff(c_leds_t.onoff);    	
    	   	
    	//Set telephone leds    	
    	for (int i=0; i<c_leds_t.items.size(); i++)
    	{		  	  
    		short item_color = c_leds_t.items.get(i).color;	
    		NOELeds.insertItem((byte)i, (byte)c_leds_t.items.get(i).mode, (byte)item_color); 	    		
    	}   	    
    	    
    	//Set preferential ringing and vibrate settings    
        NOELeds.insertItem((byte)7, prefRingMode, (byte)0);
        // After the telegram's items are inserted by index, both slots are re-inserted with their
        // saved mode and color 0, then their on flags restored.
        NOELeds.insertItem((byte)6, prefVibrateMode, (byte)0);        
        NOELeds.setOn(7, prefRingOn);
        NOELeds.setOn(6, prefVibrateOn);
                          
        //Refresh phone leds
    	if(mainContext!=null)
    	{    		
    		PhoneFragment phoneFragment = (PhoneFragment) ((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
    		if(phoneFragment!=null)
      		{    			
    			// The fragment redraws every LED once the table is rebuilt.
    			phoneFragment.refreshLeds();
      		}    		
    	}           
    }
    
    /**
     * Write content of inputbox telegram to the NOE inputbox object
     */
    void set_inputbox(NOEInputBox inputbox, C_inputbox_t c_inputbox)
    {               
    	inputbox.set_focus(c_inputbox.focus);    	
    	inputbox.set_x(c_inputbox.x);
        inputbox.set_y(c_inputbox.y);        
    	inputbox.set_w(c_inputbox.w);  
    	inputbox.set_grid(c_inputbox.grid);
    	inputbox.set_h(c_inputbox.h);    	    	
    	inputbox.set_icon(c_inputbox.icon);  
    	
    	if(c_inputbox.label != null)
    	{
    		inputbox.set_label(c_inputbox.label);
    	}
    	else
    	{
    		inputbox.set_label("");
    	}    
    	
    	// For a password box the value is cleared first, then replaced only by a non-null value
    	// other than "?". Example: password with "?" ends empty, while a plain box with "?" keeps
    	// its text.
    	if(c_inputbox.password == true)
    	{    		
    		inputbox.set_value("");
	   	}
    	if(c_inputbox.mask != null)
    	{
	    	inputbox.set_mask(c_inputbox.mask);
    	}
    	else
	    {
	    	inputbox.set_mask("");
	    }
    	
    	
    	inputbox.set_password(c_inputbox.password);
    	
    	// A value of "?" keeps what the box already holds; null is treated the same way.
    	if(c_inputbox.value != null && (!INPUTBOX_OLD_VALUE_RECEIVED.equals(c_inputbox.value)))
    	{
    		inputbox.set_value(c_inputbox.value);
    	}
    	
    	inputbox.set_size((byte)c_inputbox.size);
    	inputbox.set_inputborder(c_inputbox.inputborder);    
    	inputbox.set_count((short)c_inputbox.count);    	
    	inputbox.set_visible(c_inputbox.visible);    	
    	inputbox.set_halign((byte)c_inputbox.halign); 
    }  
    
    /**
     * Write content of Popupbox telegram to the NOE popupbox object
     */
    void set_popupbox(NOEPopupBox popupbox, C_popupbox_t c_popupbox)
    {                
    	popupbox.set_h(c_popupbox.h);  
    	popupbox.set_x(c_popupbox.x);  
    	popupbox.set_y(c_popupbox.y);  
    	popupbox.set_w(c_popupbox.w);  
    	popupbox.set_grid(c_popupbox.grid);    	
    	popupbox.set_cycling_time(c_popupbox.cycling_time);    	
    	popupbox.set_modal(c_popupbox.modal);    	
    	popupbox.set_mode(c_popupbox.mode);
    	popupbox.set_timeout(c_popupbox.timeout);
    	popupbox.set_border(c_popupbox.border);
    	popupbox.set_visible(c_popupbox.visible);
    } 
    
    /**
     * Write content of Actionlistbox telegram to the NOE actionlistbox object
     */
    void set_actionlistbox(NOEActionListBox actionlistbox, C_actionlistbox_t c_actionlistbox)
    {
    	actionlistbox.set_x(c_actionlistbox.x);
        actionlistbox.set_y(c_actionlistbox.y);
        actionlistbox.set_grid(c_actionlistbox.grid);
        actionlistbox.set_border(c_actionlistbox.border);    
        
    	actionlistbox.set_w(c_actionlistbox.w);  
    	actionlistbox.set_h(c_actionlistbox.h);  
    	// Mode and grid pass through a byte cast; the second set_grid replaces the first, so grid
    	// 300 becomes 44.
    	actionlistbox.set_mode((short)(byte) c_actionlistbox.mode);      
    	actionlistbox.set_grid((short)(byte)c_actionlistbox.grid);   
    	actionlistbox.set_visible(c_actionlistbox.visible);    	
    	// Items are cleared and rebuilt; labels and values go through the character replacement,
    	// and nulls become empty strings.
    	actionlistbox.clear();
    	
    	for (int i=0; i<c_actionlistbox.items.size(); i++)
        {	            
    		String sLabel = IPDSPManager.replaceAlcatelCaracters(c_actionlistbox.items.get(i).label);
    		String sValue = IPDSPManager.replaceAlcatelCaracters(c_actionlistbox.items.get(i).value);
    		if(sLabel == null)
    		{
    			sLabel = "";
    		}
    		if(sValue == null)
    		{
    			sValue = "";
    		}
    		
        	actionlistbox.insertItem((byte)i, sLabel, sValue, (byte)c_actionlistbox.items.get(i).ownership);          	  
        }
    	
    }
    
    /**
     * Write content of Aomel telegram to the NOE aomel object
     */
    void set_aomel(C_AOMEL_t c_aomel)
    {    	
    	// Does nothing for an object id not registered in aom_keyboards. c_aomel.items must hold
    	// at least count entries, which are rebuilt after clear().
    	NOEAOMEL aomel = (NOEAOMEL) AOMELKeyboard.aom_keyboards.get(c_aomel.objectid);
    	
    	if(aomel == null)
    	{
    		return;
    	}
    	
    	//Set context
    	aomel.set_all_icons_off(c_aomel.all_icons_off);    	    	
    	aomel.set_all_labels_off(c_aomel.all_labels_off);    	
    	aomel.set_address((byte)c_aomel.address);
    	aomel.set_eventmode((byte)c_aomel.eventmode);
    	aomel.set_count((byte)c_aomel.count);
    	aomel.clear();    	   	
    	
    	// The loop index is a byte, matching the item index type of insertItem.
    	for (byte i=0; i<c_aomel.count; i++)
        {                      
    		aomel.insertItem(i, (byte)c_aomel.items.get(i).type, c_aomel.items.get(i).icon, AOMELKeyboard.get_uni_string(c_aomel.items.get(i).label), c_aomel.items.get(i).value, (byte)c_aomel.items.get(i).ownership);           	     	     
        }
    	
    	//Update HashMap
    	AOMELKeyboard.aom_keyboards.put(c_aomel.objectid, aomel);
    	
    	//Update Aomels view
    	AOMELKeyboard.refreshAomel();
    }
    
    //RINGING TONE TREATMENT
    //######################
    /**
     * Start ringing tone.
     */
    public void startRinging(int ringtone) {  

    	Log.d("RefreshHandler", "startRinging Begin.");
    	//If there is no ringing ringtone when fallback, just return.
    	if(ringtone == -1)
    	{
    		return;
    	}

        // Any earlier player is reset and released before a new one is built, so only one player
        // is held in mp.
        if(mp != null) {
            mp.reset();
            mp.release();
        }
        // Ringtone values outside 0 to 15 keep this default tone.
        int choice = R.raw.classic;

        // Ringtone numbers 0 to 15 each select a raw resource; for example 4 selects xylofun.
        switch(ringtone) {
            case 0:
                choice = R.raw.coldriver;
                break;
            case 1:
                choice = R.raw.disco;
                break;
            case 2:
                choice = R.raw.nature;
                break;
            case 3:
                choice = R.raw.streetdance;
                break;
            case 4:
                choice = R.raw.xylofun;
                break;
            case 5:
                choice = R.raw.sunrise;
                break;
            case 6:
                choice = R.raw.dooingdooing;
                break;
            case 7:
                choice = R.raw.babypiano;
                break;
            case 8:
                choice = R.raw.transatlantic;
                break;
            case 9:
                choice = R.raw.moonlight;
                break;
            case 10:
                choice = R.raw.submarine;
                break;
            case 11:
                choice = R.raw.classic;
                break;
            case 12: 
                choice = R.raw.jazzy;
                break;
            case 13:
                choice = R.raw.party;
                break;
            case 14:
                choice = R.raw.zen;
                break;
            case 15:
                choice = R.raw.orchid;
                break;
                
                
            default:
                break;
        }
        mp = new MediaPlayer();
        try {
            AssetFileDescriptor afd = MainActivity.mainApplicationContext.getResources().openRawResourceFd(choice);
    		// The cadence stored by the ring and cadence cases decides below which source the
    		// player gets.
    		int currentCadence = IPDSPManager.getInstance().getRinging_Cadence();
            mp.reset();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                mp.setAudioAttributes(audioAttributes);
            } else {
                mp.setAudioStreamType(AudioManager.STREAM_RING);
            }
            mp.setLooping(true);    		           	
			
			String streamPath = null;
			
			boolean bUseCadence = IPDSPConfiguration.getUseCadence();
			// OXO context: cadence 0 plays the resource directly, any other cadence a file from
			// createStreamForCadence. Elsewhere createStreamForNewCadence is used only when the
			// cadence is not 3, applying it is enabled and the user setting allows it. Without a
			// file no data source is set, prepare throws, and the catch below plays the plain
			// resource.
			if(IPDSPManager.getInstance().isOXOContext())
			{
				if (currentCadence == 0)
				{
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}				
				else
				{
					streamPath = createStreamForCadence(choice, currentCadence);
					if(streamPath != null)
					{
						mp.setDataSource(streamPath);
						File streamFile = new File(streamPath);  
						// The file is deleted right after setDataSource; the next generation
						// writes temp.wav again under the same name.
						streamFile.delete();
					}					
				}
			}
			else 
			{								
				boolean bApply_Cadence = IPDSPManager.getInstance().get_Apply_Cadence();
				if (currentCadence != 3 && bApply_Cadence && bUseCadence)
				{							
					streamPath = createStreamForNewCadence(choice, currentCadence);
					if(streamPath != null)
					{
						Log.d("RefreshHandler", "startRinging: wav file path="+streamPath);						
						File streamFile = new File(streamPath);												
						// The file is used only if it exists and is readable; otherwise no data
						// source is set and playback falls back to the plain resource.
						if(streamFile.exists() && streamFile.canRead())
						{														
							Log.d("RefreshHandler", "startRinging: wav file exist and can be read.");								
							mp.setDataSource(streamPath);						 	
							streamFile.delete();
						}
						else
						{
							Log.d("RefreshHandler", "startRinging: wav file didn't exist or can be read.");
						}	
													
					}
					else
					{
						Log.d("RefreshHandler", "startRinging: path file is null.");
					}
				}
				else
				{
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
			}

	        // The first descriptor is closed here, which is why the fallback opens the resource
	        // again.
	        afd.close();						   
			AudioManager audio =(AudioManager) MainActivity.mainApplicationContext.getSystemService(Context.AUDIO_SERVICE);
			if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
			{				
				Log.i("RefreshHandler", "Silent mode");
	
			}
			if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
			{				
				Log.i("RefreshHandler", "Vibrate mode");
			}        	
			if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{				
				Log.i("RefreshHandler", "Normal mode");
			}        	
			//Play the ringtone only if the ringer mode is neither silent nor vibrate
			if ((audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) && (audio.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE))
	        {	            	
	        	try
	        	{     
	        		Log.d("RefreshHandler", "startRinging: launch prepare.");	        		           		
		            // In silent or vibrate mode this is skipped and mp stays unprepared;
		            // stopRinging then catches the IllegalStateException from stop.
		            mp.prepare();
		            Log.d("RefreshHandler", "startRinging: launch start.");	
		            mp.start();	 		            	  	
	        	}
	        	catch (Exception e) 
	        	{     		        		
	        		Log.d("RefreshHandler", "startRinging:exception="+e.getMessage());
	        		//In case of exception with wav file, we can use other default ringtone by reset to remove problems.
	        		Log.d("RefreshHandler", "startRinging: We will use default ringtone without cadence.");
					try
					{
						// The fallback resets the player and rebuilds the same attributes and
						// looping with the plain resource, without any cadence file.
						mp.reset();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							AudioAttributes audioAttributes = new AudioAttributes.Builder()
									.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
									.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
									.build();
							mp.setAudioAttributes(audioAttributes);
						} else {
							mp.setAudioStreamType(AudioManager.STREAM_RING);
						}
						mp.setLooping(true);
						//The first descriptor is already closed, open the raw resource again
						afd = MainActivity.mainApplicationContext.getResources().openRawResourceFd(choice);
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());							
						afd.close();						
						mp.prepare();
						mp.start();						

					}
					catch (Exception e2) 
					{
						Log.d("RefreshHandler", "startRinging: second try exception="+e2.getMessage());
					}
	        	}				
	        }

			if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) //if mode is different from RINGER_MODE_SILENT
			{	
				//Check the user setting
	        	int bUseVibrate = 0;				        	
	        	try 
	        	{
	        		// A failed settings read leaves bUseVibrate at 0, so then only the vibrate
	        		// ringer mode vibrates.
	        		bUseVibrate = Settings.System.getInt(MainActivity.mainApplicationContext.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING);
	        	}
	        	catch(Exception e) {}
				//If there's a vibrator, use it, if vibrate and ringing is set by user, or if the mode is "vibrate"
				if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || bUseVibrate == 1 )
				{
					Vibrator v =(Vibrator) MainActivity.mainApplicationContext.getSystemService(Context.VIBRATOR_SERVICE);
					if (v.hasVibrator())
					{
						//Vibrate 750 ms, pause 2 s, repeated from the start
						long[] vibratePattern = new long[] {0, 750, 2000};
						int repeat = 0;
						v.vibrate(vibratePattern, repeat); //use our pattern
					}
				}
			}	            	

        } catch (Exception e) {
            e.printStackTrace();
        }		            

        //Switch the audio mode to ringing
        Log.d("RefreshHandler", "startRinging: setAudioModeRinging");	
		// This runs even when an exception above stopped playback, so the audio mode is switched
		// to ringing whenever the ringtone is not -1.
		IPDSPManager.getInstance().setAudioModeRinging();
        	
        Log.d("RefreshHandler", "startRinging: End.");	
    }
	
    /**
     * Stop ringing tone.
     */
    public void stopRinging() {

        Log.d("RefreshHandler", "stopRinging");
        // isStartRinging is cleared first, so cases checking getIsStartRinging see the ring as
        // over.
        IPDSPManager.setIsStartRinging(false);
        try {
            if(mp != null){
                try {
                    mp.stop();
                } catch (IllegalStateException e) {
                    // never prepared (silent or vibrate mode): it is still released below
                }
                // release follows even when stop failed, and mp is set to null so later calls skip
                // the player.
                mp.release();
                mp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Normal audio is restored unless a call holds the communication mode; _instance is read
        // directly, so the manager must already exist.
        int currentAudioMode = IPDSPManager._instance.getCurrentAudioMode();
        Log.d("RefreshHandler", "stopRinging: current audio mode is: "+currentAudioMode);	
        if (currentAudioMode != AudioManager.MODE_IN_COMMUNICATION)
        {        
        	Log.d("RefreshHandler", "stopRinging: setAudioModeNormal");	
            IPDSPManager.getInstance().setAudioModeNormal();
        }

        // The vibrator is cancelled whether or not vibration was started.
        Vibrator v =(Vibrator)MainActivity.mainApplicationContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator())
        {
        	//stop vibrate also if the setting is not set
        	v.cancel();
        }
    }
        
    //DIALOG BOX TREATMENT
    //####################
    
    public void treatTimeElapsed(Object source) {		        	
		// Mode 1 hides the box and mode 2 flags its container for redraw; other modes only stop
		// the timer and notify.
		NOEDialogBox dialogbox = (NOEDialogBox) source;
		
		//Hide or refresh the dialog box according to its mode
		if (dialogbox.mode() == 1) {
			dialogbox.set_visible(false);
			dialogbox.container().set_hasChanged(true);
		} else if (dialogbox.mode() == 2) {
			dialogbox.container().set_hasChanged(true);
		}

        // The timeout event that follows carries the object id and the creation context stored
        // when the box was created.
        dialogbox.stopTimer();

        //Timeout notification
        IPDSPNative.pcmmNoeSndNotify(
        		IPDSPManager.getInstance().myPcmm, 
        		NOEView.OPCODE_EVT_DIALOGBOX_TIMEOUT, 
        		(short)dialogbox.get_objectid(), 
        		(byte)0x00, 
        		null, 
        		0, 
        		dialogbox.createcontext());
        
        //Need to refresh the Dialog box view if the terminal has not answered the Dialog box before the timer expires
    	NOEView.screen.Refresh();
    	
    	//If dialog box with timeout was in autoclose mode then we need to dispose immediately.
		if (dialogbox.mode() == 2) {
			// Mode 2 boxes are disposed after the notification, and the screen is refreshed again
			// to drop them.
			dialogbox.Dispose();
		}
    	
    	NOEView.screen.Refresh();
    }    
	
    /**
     * invalidate only schedules a redraw of the surface; with no surface set, nothing happens.
     */
    public void refreshNOEView() {
    	if(noeTabsSurface != null)
    	{
    		noeTabsSurface.invalidate();
    	}		    	
	} 
	
	/**
	 * Shows the TFTP-missing text in the connection dialog with timeout 0; nothing is shown while
	 * connectDialogBox is null, though NOEView.text is still replaced.
	 */
	public void setSoftPhoneTFTPMissingState()
	{
		NOEView.text = MainActivity.mainApplicationContext.getString(R.string.TFTP_missing);
		//Check text to be displayed on view
		if (NOEView.connectDialogBox != null)
		{
			NOEView.connectDialogBox.set_label(NOEView.text);
			NOEView.connectDialogBox.set_timeout(0);
			NOEView.connectDialogBox.set_visible(true);	
			NOEView.connectDialogBox.set_hasChanged(true);
			refreshNOEView();
		}	
	}
	
	/**
	 * Shows whatever NOEView.text holds; connectionState is only logged.
	 */
	public void setSoftPhoneConnectingState() {
		final int connectionState = NOEView.CONNECTING;
		Log.v("cachLog", "setSoftPhoneConnectingState() connectState="+ connectionState);				
		
		//Check text to be displayed on view
		if (NOEView.connectDialogBox != null) 
		{
			NOEView.connectDialogBox.set_label(NOEView.text);
			NOEView.connectDialogBox.set_timeout(0);
			NOEView.connectDialogBox.set_visible(true);	
			NOEView.connectDialogBox.set_hasChanged(true);
			refreshNOEView();
		}	
	} 

	/**
	 * Certificate manager flag values; PCMM_UA_FSNE_ENABLE compares the flags for equality with
	 * DTLS_CERTMGR_NO_DTLS.
	 */
	public static class PcmmConsts
	{
		public static final int DTLS_CERTMGR_NO_DTLS = 1;
		public static final int  	DTLS_CERTMGR_NOT_SET 	 = 2;
		public static final int  	DTLS_CERTMGR_SET_INTERNAL = 4;
		public static final int  	DTLS_CERTMGR_SET_SYSTEM = 8;

	}
/**
 * Shows the connection dialog for the new state, then tracks outages with NetworkReceiver: the
 * disconnected, connecting and resetting states schedule a delayed alert, and the connected state
 * reports how long the outage lasted.
 */
public void setSoftPhoneState(int connectState)
{
	Log.v("cachLog","setSoftPhoneState() connectState="+connectState);
	
	int connectionStateNR=NetworkReceiver.getNetworkConnectionState();
	boolean firstTimeNotificationNR=NetworkReceiver.getFirstTimeNotification();
	long networkStartTimeNR=NetworkReceiver.getNetworkStartTime();
	
	// The configured timeout is in seconds, e.g. "30" gives 30000 ms; a non-numeric setting throws
	// NumberFormatException.
	int disconnectionTimeout = Integer.parseInt(IPDSPConfiguration.getDisconnectionTimeout())*1000; //in ms
	int lastNotifNumberNR=NetworkReceiver.getLastNotifNumber();
	if(NOEView.connectDialogBox!=null)
	{
		if(connectState == NOEView.DISCONNECTED || connectState == NOEView.CONNECTING
				|| connectState == NOEView.RESETTING)
		{
			if((connectState == NOEView.CONNECTING || connectState == NOEView.DISCONNECTED))
			{	
				// check TFTP address configuration ==> connection failure could be caused by incorrect TFTP server address.
				// if it's the case, let's replace the message of connection failure by TFTP configuration is missing.
				String address		= IPDSPConfiguration.getTftpAddress();
				if (address == null || "".equals(address))
				{
					// replace the connection failure message by the TFTP missing message.
					NOEView.text =  MainActivity.mainApplicationContext.getString(R.string.TFTP_missing);
				}
			}
		
			// These three states share one dialog with timeout 0 and the current NOEView.text.
			NOEView.connectDialogBox.set_label(NOEView.text);
			NOEView.connectDialogBox.set_timeout(0);
			NOEView.connectDialogBox.set_visible(true);
			NOEView.connectDialogBox.set_hasChanged(true);
	        refreshNOEView();
	        // Only the disconnected state also notifies the manager and stops ringing.
	        if(connectState == NOEView.DISCONNECTED)
		        { 
                         IPDSPManager.getInstance().handleDisconnected();
                         Log.d("RefreshHandler", "setSoftPhoneState : stopRinging");
                         stopRinging(); 
		        }  
		}
		else if(connectState == NOEView.CONNECTED)
        {
            NOEView.connectDialogBox.set_label(NOEView.text);
            // The connected message is shown with timeout 8, unlike the 0 used for the other
            // states.
            NOEView.connectDialogBox.set_timeout(8);
            NOEView.connectDialogBox.set_visible(true);
            NOEView.connectDialogBox.set_hasChanged(true);
            refreshNOEView();
            if(connectState == NOEView.CONNECTED)
                    IPDSPManager.getInstance().handleConnected();
        }
	}
	// Track the duration of disconnection
	Log.d("RefreshHandler","setSoftPhoneState " +
			" connectionStateNR ="+ connectionStateNR + " and connectState="+ connectState);
	if(connectState == NOEView.DISCONNECTED || connectState == NOEView.CONNECTING
			|| connectState == NOEView.RESETTING)
	{
		// Network states 0 or 1 schedule alert 3 unless it was the last one sent; state -1
		// schedules alert 2 unless that was last. Other states schedule nothing.
		if((connectionStateNR == 0 	
				|| connectionStateNR == 1) && lastNotifNumberNR!=3)
		{
			// The outage start is recorded only once, while no start time is stored yet.
			if(networkStartTimeNR==0)
			{
				NetworkReceiver.setNetworkStartTime(SystemClock.elapsedRealtime());
			}
			
			// If this is the first disconnection, activate in 20 seconds instead of disconnectionTimeout, otherwise it is too late 
			if(firstTimeNotificationNR || connectState==NOEView.CONNECTING)
				disconnectionTimeout=20*1000;
			
			Log.d("RefreshHandler", "setSoftPhoneState  treatAlertNotifyConnection state="+3+
					" after delay="+(disconnectionTimeout/1000));
            // Wait disconnectionTimeout ms before to change Activity
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    NetworkReceiver.treatAlertNotifyConnection(3,"");
                }
            }, disconnectionTimeout);
		}
		else if(connectionStateNR == -1
					&& lastNotifNumberNR!=2)
		{
			// Here only the connecting state shortens the delay to 20 seconds; the first-time flag
			// is not consulted.
			if(networkStartTimeNR==0)
			{
				NetworkReceiver.setNetworkStartTime(SystemClock.elapsedRealtime());
			}
			if(connectState==NOEView.CONNECTING)
				disconnectionTimeout=20*1000;
			

			Log.d("RefreshHandler", "setSoftPhoneState  treatAlertNotifyConnection state="+2+
					" after delay="+(disconnectionTimeout/1000));
            // Wait disconnectionTimeout ms before to change Activity
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    NetworkReceiver.treatAlertNotifyConnection(2,"");
                }
            }, disconnectionTimeout);
		}
	}
	else if(connectState == NOEView.CONNECTED)
	{
		// On connection the current Wi-Fi name is stored before the outage is measured.
		NetworkReceiver.setLastConnectedWifiName(NetworkReceiver.getWifiName(MainActivity.mainApplicationContext));
		if(lastNotifNumberNR!=4 && connectionStateNR!=-2)
		{
			// The outage is measured from the recorded start; it is added to the total and
			// reported as alert 4 only when this is not the first notification and an earlier
			// alert was sent. Example: start 10000 and now 75000 give 65000 ms, "1m05s".
			long timeDifference = SystemClock.elapsedRealtime() - networkStartTimeNR;
			long totalDisconnectionTime =NetworkReceiver.getTotalDisconnectionTime();
			if(!firstTimeNotificationNR && NetworkReceiver.getLastNotifNumber()!=0)
			{
				NetworkReceiver.setTotalDisconnectionTime(totalDisconnectionTime+timeDifference);
			}
			NetworkReceiver.setNetworkStartTime(0);
			String timeStr=getTime(timeDifference);
			if(!firstTimeNotificationNR && NetworkReceiver.getLastNotifNumber()!=0)
			{
				NetworkReceiver.treatAlertNotifyConnection(4,timeStr);
			}
			else
			{
				// Only reset the first-time flag, without notifying the reconnection
				NetworkReceiver.setFirstTimeNotification(false);
			}
		}
	}

}

/**
 * Splits milliseconds into hours, minutes and zero-padded seconds, leaving out zero parts.
 * Example: 3725000 gives 3725 s and 62 minutes, "1h2m05s"; 60000 gives "1m"; under 1000 gives "".
 */
public String getTime(long timeInMilliseconds)
{
     	int secondsTotal=(int)(timeInMilliseconds/1000);
     	int minutesTotal=secondsTotal/60;
     	int hours = minutesTotal/60;
     	int minutes= minutesTotal%60;
     	int seconds=secondsTotal%60;
    		String result="";
    		if(hours!=0)
    			result=result+hours+"h";
    		if(minutes!=0)
    			result=result+minutes+"m";
    		if(seconds!=0)
    			result=result+String.format("%02d", seconds)+"s";
    			
    return result;
}


/**
 * Send OS version to native layer. */
public void sendOSVersion()
{
    // The native layer receives "Android " followed by the release string.
    String titleText = "Android "+Build.VERSION.RELEASE ;
    Log.v("cachLog", "######cach sendOSVersion() Android SDK: " + Build.VERSION.SDK_INT + " ("+ Build.VERSION.RELEASE + ")" );

    IPDSPNative.setAndroidVersion(titleText);
}
/**
 * Dots are removed from the version name, e.g. "2.3.1" becomes "231"; a failed package lookup only
 * prints the stack trace.
 */
public static void sendVersionName(final Context ctx){
	try {
		  
		  String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		versionName = versionName.replace(".", "");
		  Log.v("cachLog", "######cach versionName = "+versionName );
		 
		  IPDSPNative.setIpdspVersion(versionName);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
}

/**
 * An id absent from NOEView.objects gets no reply, and neither does an object other than an input
 * box when ownership is not 1.
 */
public void snd_get_property_result(final Object contextObject)
{

		C_context_t myContext = (C_context_t)contextObject;

		if(myContext == null)
		{
			return;
		}

		//Debug contextProperties
		System.out.println(myContext.toString());
		int idOfObject = myContext.objectid;

		// Ownership 1 answers with the app version name, which stays empty if the package lookup
		// fails.
		if(myContext.ownership== 1)
		{
			if(NOEView.objects.containsKey(idOfObject))
			{
				String osName = Build.VERSION.RELEASE;
				int osVersion = Build.VERSION.SDK_INT;
				String versionName = "";
				
				try {
					
					versionName = MainActivity.mainApplicationContext.getPackageManager().getPackageInfo(MainActivity.mainApplicationContext.getPackageName(), 0).versionName;
					  Log.v("cachLog", "######cach versionName = "+versionName );
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			
				IPDSPNative.pcmmNoeSndNotify( IPDSPManager.getInstance().myPcmm,
					NOEView.OPCODE_EVT_GET_PROPERTY_RESULT,
						(short)idOfObject, 
						(byte)0,
						versionName, /*Version*/
						0,
						NOEView.context.getRoutingCode());
			}
		}
		else
		{
			// Other ownership values answer with the input box value, newlines turned into spaces.
			NOEObject obj;
			if(NOEView.objects.containsKey(idOfObject))
			{
				obj = NOEView.objects.get(idOfObject);

				if(obj instanceof NOEInputBox)
				{
					NOEInputBox object= (NOEInputBox)obj;
					IPDSPNative.pcmmNoeSndNotify( IPDSPManager.getInstance().myPcmm,
													NOEView.OPCODE_EVT_GET_PROPERTY_RESULT,
													(short)idOfObject, 
													(byte)0,
														object.value().replace("\n", " "),
														0,
														NOEView.context.getRoutingCode());
				}
			}
		}
}


    /**
     * Acts only when the state changes, so repeated ticks with the same value do nothing.
     */
    public void activate_Led_OK(boolean state)
    {
		//new status is not the same as old status
    	if (state != activate_led_ok)
    	{
    		activate_led_ok = state;
    		Log.d("RefreshHandler", "activate_led_ok:" + activate_led_ok);
                                Log.d("RefreshHandler", "==>activate_led_ok:" + activate_led_ok);

                String pbxType = System.getenv("PBX_TYPE");
                Log.d("RefreshHandler", "pbxType:" + pbxType);
                // Switching on raises the popup or a notification with the cached caller, but only
                // when PBX_TYPE is OXE_TYPE or OXO_TYPE; switching off closes the popup when it is
                // enabled.
                if (activate_led_ok) {
                        if (OXE_TYPE.equals(pbxType) || OXO_TYPE.equals(pbxType)) {
                                /* Graphic notification -------------------------------------------------------------------------------------------- */
                                Log.d("RefreshHandler", "caller:" + caller);
                                Log.d("RefreshHandler", "callerNumber:" + callerNumber);
                                // Call popup after the incoming call Led state change to ON.
                                if (IPDSPConfiguration.getIncomingCallPopup()) {
                                    CallDialog.setFromNotif(true);
                                    // The popup's click flags are reset so a new call starts with
                                    // neither answer nor stop-ringing recorded.
                                    CallDialog.isStopRingingClicked = false;
                                    CallDialog.isAnswerClicked = false;
                                    Log.d("RefreshHandler", "\n\n ==> activate_Led_OK : call displayNewViewCall.");
                                    IPDSPManager.getInstance();
                                    IPDSPManager.displayNewViewCall(caller, callerNumber);
                                } else {
                                    IPDSPManager.notifyNewCall(caller, callerNumber);
                                }
                        }
                } else {
                    if (IPDSPConfiguration.getIncomingCallPopup()) {
                            CallDialog.closeCallDialog();
                    }
                }
                PhoneFragment phoneFragment = null;
                if (mainContext !=null)//this can be null
                {
                    phoneFragment = (PhoneFragment) ((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);
                }
                // LED 7 follows the state; switching on also calls headsetWakeUp.
                if (activate_led_ok) {
                        NOELeds.setOn(7, true);
                        NOELeds.setLedMod(7, 1);
                        IPDSPManager.getInstance().headsetWakeUp();
                } else {
                        NOELeds.setOn(7, false);
                        NOELeds.setLedMod(7, 0);
                        if (IPDSPConfiguration.getIncomingCallPopup()) {
								KeyguardManager myKM =(KeyguardManager)MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
                                // When switched off while the keyguard restricts input, a PBX_TYPE
                                // of OXO_TYPE ends screen wake if no call is active.
                                if (myKM.inKeyguardRestrictedInputMode()) {
                                        if ((OXO_TYPE.equals(pbxType)) && !(IPDSPManager.getInstance().InCommunication())) {
                                                Log.d("RefreshHandler", "\n\n ==> activate_Led_OK : call endWakeUpScreen.");
                                                IPDSPManager.endWakeUpScreen();
                                                if (mainContext !=null)
                                                {
                                                    ((MainActivity)mainContext).startScreenLockTimer();
                                                }
                                        }
                                }
                        }
                        // The call notification is cancelled on every switch-off.
                        IPDSPManager.cancelCallNotification();
                }

                if (phoneFragment!= null) {
                        phoneFragment.changeLed(7, activate_led_ok, (byte) 0);
                }
    	}
    }
    /**
     * Generate a WAV file made of the sound followed by cadence ms of silence.
     * @return the path of the generated file, or null on error
     */
    public String createStreamForCadence(int sound, int cadence){

		// init destination file name
		File fExt = IPDSPManager.getMyExtenalStorageFile();
		// Output goes to temp.wav in the app folder on external storage, with an
		// IpDesktopSoftPhone subfolder below API level 30, or in the private IpDesktopSoftPhone
		// directory when storage is not mounted.
		String extStorageState = Environment.getExternalStorageState();
		Log.d("","fExt=" + fExt.getAbsolutePath() + ",ExternalStorageState=" + extStorageState);
		String dstDirectory;
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {

			dstDirectory = fExt.getAbsolutePath();
			if (!dstDirectory.endsWith("/"))
				dstDirectory += File.separator;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
				dstDirectory += "IpDesktopSoftPhone";

			File fExtDir = new File(dstDirectory);
			fExtDir.mkdirs();
		} else {

			// mounted is not OK, use internal storage
			File dstDir= IPDSPManager.getInstance().context.getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE);
			Log.d("","Internal directory=" + dstDir.getAbsolutePath());
			dstDirectory = dstDir.getAbsolutePath();
		}
		if (!dstDirectory.endsWith("/"))
			dstDirectory += File.separator;

		// Both stream builders write this same temp.wav path, and startRinging deletes it after
		// use.
		String destinationFile = dstDirectory + "temp.wav";
		AssetFileDescriptor a_file_description;
		FileInputStream in;

				a_file_description = MainActivity.mainApplicationContext.getResources().openRawResourceFd(sound);

				try {
					in = a_file_description.createInputStream();
					int originalLength = cadence ; // in ms
					// Cadence milliseconds become bytes at 72000 per 4500 ms, that is 16 per ms: a
					// cadence of 500 gives 8000 bytes.
					int length = originalLength * 72000 / 4500;
					FileOutputStream fos = new FileOutputStream(destinationFile);

					// read input stream
					byte buff[] = new byte[length];
					// One read of up to length + 44 bytes takes the start of the resource, header
					// included, and exactly the bytes read are written, followed by length zero
					// bytes of silence. Example: cadence 500 copies up to 8044 bytes, then 8000
					// zeros.
					byte soundBuff[] = new byte[length + 44];
					// silence appended after the sound
					Arrays.fill(buff, (byte)0);
					try {
						// If read returns -1, write throws and is caught, leaving an empty file
						// whose path is still returned.
						fos.write(soundBuff, 0, in.read(soundBuff));
						fos.write(buff, 0, length);
					} catch (Throwable t) {
						// keep the file as written so far
					}
					in.close();
					fos.close();

				} catch (Exception e) {
					e.printStackTrace();
					// A failure inside this try returns null, which startRinging treats as having
					// no file.
					destinationFile = null;
				}

		return destinationFile;
    }
    /**
     * Generate a WAV file following the portions of the current static cadence.
     * @return the path of the generated file, or null on error
     */
    public String createStreamForNewCadence(int sound, int cadcode){

		// init destination file name
		File fExt = IPDSPManager.getMyExtenalStorageFile();
		String extStorageState = Environment.getExternalStorageState();
		Log.d("","fExt=" + fExt.getAbsolutePath() + ",ExternalStorageState=" + extStorageState);
		String dstDirectory;
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {

			dstDirectory = fExt.getAbsolutePath();
			if (!dstDirectory.endsWith("/"))
				dstDirectory += File.separator;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
				dstDirectory += "IpDesktopSoftPhone";

			File fExtDir = new File(dstDirectory);
			fExtDir.mkdirs();
		} else {

			// mounted is not OK, use internal storage
			File dstDir= IPDSPManager.getInstance().context.getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE);
			Log.d("","Internal directory=" + dstDir.getAbsolutePath());
			dstDirectory = dstDir.getAbsolutePath();
		}
		if (!dstDirectory.endsWith("/"))
			dstDirectory += File.separator;

		String destinationFile = dstDirectory + "temp.wav";
		System.out.println(".... createStreamForNewCadence destinationFile="+destinationFile);
		AssetFileDescriptor a_file_description;
		FileInputStream in;

				a_file_description = MainActivity.mainApplicationContext.getResources().openRawResourceFd(sound);
				System.out.println(".... createStreamForNewCadence cadence="+cadcode);
				//Calculate the new time for the cadence code
				IPDSPManager.getInstance();
				// The total length comes from the static cadence portions; cadcode is only logged.
				int calculatedCadence = IPDSPManager.getstaticCadence().getLengthCadence();
				System.out.println(".... createStreamForNewCadence  new calculated cadence length="+calculatedCadence);
				try {
					in = a_file_description.createInputStream();
					int originalLength = calculatedCadence ; // in ms , on  4500ms = 72000
					// Converts the cadence length from milliseconds to a byte count at 72000 bytes
					// per 4500 ms, i.e. 16 bytes per ms. For example, 1000 ms gives 16000 bytes.
					int length = originalLength * 72000 / 4500; //--Nota in original, blank wave has 4500 length
					System.out.println(".... createStreamForNewCadence  length="+length);
					FileOutputStream fos = new FileOutputStream(destinationFile);

					// read input stream
					byte buff[] = new byte[length];
					// tempbuff is sized for the whole cadence, so any single portion fits in it.
					byte tempbuff[] = new byte[length]; // buffer read from the original sound
					byte header[] = new byte[44];
					Arrays.fill(buff, (byte)0);
					Arrays.fill(header, (byte)0);
					Arrays.fill(tempbuff, (byte)0);
					int currentPos =0;
					int chunkSize,subchunkSize;
					try {

						// The resource's first 44 bytes are taken as the header, then patched with
						// the new sizes below.
						in.read(header, 0,  44); //Read header to be changed later
						//Chunk size = size of the sound data plus the header, minus 8
						chunkSize = length + 44 - 8;
						System.out.println(".... createStreamForNewCadence  newlen1="+chunkSize);

						// Example: a 1000 ms cadence gives length 16000, chunk size 16036 and
						// subchunk size 16000, written as four little endian bytes at offsets 4
						// and 40.
						byte[] chunkSizeBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(chunkSize).array(); //little endian
						System.arraycopy(chunkSizeBytes, 0, header, 4,chunkSizeBytes.length );

						//Subchunk size = size of the sound data
						subchunkSize = chunkSize - 36;
						System.out.println(".... createStreamForNewCadence  newlen2="+subchunkSize);

						byte[] subchunkSizeBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(subchunkSize).array(); //little endian
						System.arraycopy(subchunkSizeBytes, 0, header, 40,subchunkSizeBytes.length );
						// buff holds the body alone: the header is written separately before it,
						// so the sound portions are copied into buff from its start.
						currentPos = 0;
						// At most 15 portions are walked, stopping at the first time of -1. The
						// resource is read sequentially, so each on portion continues where the
						// previous one stopped, while off portions leave zeros. Example: 500 ms on
						// then 500 ms off gives sound in bytes 0 to 7999 and silence in 8000 to
						// 15999.
						for (int t=0; t<15; t++) {
							IPDSPManager.getInstance();
							portion p= IPDSPManager.getstaticCadence().getPortion(t);
							int timeSlot = p.time;
							System.out.println(".... createStreamForNewCadence  timeSlot="+timeSlot);
							if (timeSlot !=-1){
								int slotlength = p.time * 72000 / 4500;
								System.out.println(".... createStreamForNewCadence  slotLength="+slotlength);
								if (p.state){
									in.read(tempbuff, 0,slotlength);
									System.out.println(".... createStreamForNewCadence  pos1="+currentPos);
									System.out.println(".... createStreamForNewCadence  buff="+tempbuff);
									// A portion that runs past the end of buff throws; the catch
									// below then leaves an empty file, since nothing has been
									// written yet.
									System.arraycopy(tempbuff, 0, buff, currentPos, slotlength);
								} else {
									System.out.println(".... createStreamForNewCadence  pos2="+currentPos);
								}
								currentPos+=slotlength;
							} else {
								break;
							}


						}

						// Header and body are written only after every portion is placed, as one
						// 44-byte header and length body bytes.
						fos.write(header, 0, 44);
						fos.write(buff, 0, length);

					} catch (Throwable t) {
						// keep the file as written so far
					}
					in.close();
					fos.close();

				} catch (Exception e) {
					e.printStackTrace();
					destinationFile = null;
				}

		return destinationFile;
    }

    public enum PABX_TYPE {
        OXE,
        OXO
    }
}

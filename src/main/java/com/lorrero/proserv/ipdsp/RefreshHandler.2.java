package com.lorrero.proserv.ipdsp;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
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
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Handler that applies messages from the phone stack to the UI and call state. A negative arg1
 * marks an internal timer or control tick. An arg1 of 0 marks a PCMM message keyed by what. Any
 * other arg1 is a NOE server message keyed by what + 1024.
 */
public class RefreshHandler extends Handler
{
	/**
	 * Parity counter advanced once per -4 LED tick. It alternates 0, 1, 0, 1, so blink mode 3
	 * toggles on every second tick only.
	 */
	int slowCounter = 0;
	
	/**
	 * Static, so it is shared by every handler instance. It is recomputed on each
	 * PCMM_UA_FSNE_ENABLE message.
	 */
	static public boolean isEncrypted = false;
	
	/**
	 * Last caller name taken from a caller text box or dialog box label. It is passed to the call
	 * popup and to the notifications.
	 */
	private String caller = "";
	/**
	 * Caller number taken from text box 8272. It is cleared whenever a new caller name differs
	 * from callerBefore.
	 */
	private String callerNumber = "";
	
	/**
	 * First non-empty caller name seen while the incoming call popup is enabled. It is compared
	 * with later names to decide whether callerNumber still belongs to the same caller.
	 */
	private String callerBefore = "";
	/**
	 * Read and cleared only on the A4200 text box item delete path. When it holds a different
	 * name, that name is restored into caller.
	 */
	private String callerBeforeTBI = "";
	
	
	/**
	 * Holds 1 or 0, from the last PCMM_UA_FSNE_ENABLE value being non-zero or zero.
	 */
	int fsneenabled = 0;

	/**
	 * When null, every fragment, LED view and screen lock timer update is skipped. The NOELeds
	 * model is still updated in that case.
	 */
	Context mainContext = null;

	/*
	 * 		MSG what()
	 *      3     PCMM_UA_LINK_UP
	 *      9     PCMM_UA_LINK_DOWN 
	 *      12    PCMM_UA_NO_CONNECT  
	 *      38    PCMM_UA_AUDIO_IDLE  
	 *      39    PCMM_UA_MUTE_INPUT
	 *      40    PCMM_UA_RING_ON_OFF
	 *      46    PCMM_UA_START_RTP
	 *      47    PCMM_UA_STOP_RTP 
	 *      50    PCMM_UA_FREE_SEATING 
	 *      8     PCMM_UA_LINK_UP_OK
	 *      13    PCMM_UA_MUST_RESET
	 *      16    PCMM_UA_LED            
	 *      20    PCMM_UA_OTHER        
	 *      92    PCMM_UA_SET_RING_CADENCE 
	 *      43    PCMM_UA_REDIRECT
	 *      45    PCMM_UA_REDIRECT_REDUNDANT_ADDRESS
	 *      41    PCMM_UA_SET_PCS_ADDR
	 *      
	 */ 
	
	@Override
	public void handleMessage(Message msg)
	{
		// Dispatch order matters: the internal negative arg1 codes are handled and returned first.
		// The PCMM switch only runs for arg1 == 0, and everything else falls through to the NOE
		// switch.
		if (msg == null)
			return;
		if(msg.arg1 > 1)
			System.out.println("msg.arg1="+ msg.arg1);
			
		// -1 is the icon timer tick. Its result decides whether the OK LED is activated.
		if (msg.arg1 == -1)
		{
			activate_Led_OK(NOEWidget.treatIconsTimerTick());
			return;
		}
		else if (msg.arg1 == -2)
		{
			NOEDate.UpdateDateObject(( NOEDate.TimerStateObj) msg.obj);
			return;
		}
		else if (msg.arg1 == -3)
		{
			treatTimeElapsed(msg.obj);
			return;
		}
		else if (msg.arg1 == -4)
		{
			// Advanced before the loop, so every LED in fast mode sees the same parity on a given
			// tick.
			slowCounter = (slowCounter + 1) % 2;
			PhoneFragment phoneFragment = null;
			
			if ( mainContext != null)
				phoneFragment = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
			
			// Mode 2 flips its LED on every -4 tick. Mode 3 flips only when slowCounter is even,
			// which is every second tick. The fragment is redrawn with the state from before the
			// flip, and then the model is inverted.
			for (int i = 0 ; i < NOELeds.count() ; ++i)
			{
				byte val = NOELeds.getLedMod(i);
				
				switch (val)
				{
					case 0: /* nothing */
						break;
					case 1: /* on/off */
						break;
					case 2: /* slow blinking */
						if (phoneFragment != null)
						{
							phoneFragment.changeLed(i, NOELeds.isOn(i),
									NOELeds.getColor(i));
						}
						NOELeds.setOn(i, NOELeds.isOn(i) ? false : true);
						break;
					case 3: /* fast blinking */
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
			// The restart runs on a separate thread after a 1 s pause, so the handler thread is
			// not blocked. The finally block makes the restart happen even if sleep is
			// interrupted.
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
						IPDSPManager.restartPhone();
					}
				}
			};
			thread.start();
			return;
		}
		else if (msg.arg1 == -6)
		{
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
			Log.i("RefreshHandler", "==> Receive msg.arg1 == -8");
			// Skipped while a connection attempt is already running, so a -8 tick cannot start a
			// second parallel reconnect.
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

		
		// Taken only after the negative codes have returned. The PCMM cases below use it for
		// notification texts.
		Context mContext = IPDSPService.getIPDSPService().getBaseContext();
		
		if (msg.arg1 == 0)
		{
			/** For PcmmConstants Messages */
			switch (msg.what)
			{
				case 3: // PCMM_UA_LINK_UP
				{
					// The connect state travels as an Integer in obj. A null obj skips the state
					// change and the version lookups.
					Integer connectState = (Integer) msg.obj;
					if (connectState != null)
					{
						if (connectState == 3)
							NOEView.text = "CONNECTING";
							
						setSoftPhoneState(1);
						getOSVersion();
						getVersionName(MainActivity.mainApplicationContext);
					}
				}
				return;
				
			case 8: // PCMM_UA_LINK_UP_OK
			{
				// The AOM keyboards are reset before the state is marked connected, so stale AOM
				// state does not survive a new link.
				AOMELKeyboard.reset_aoms();
				Integer connectState = (Integer) msg.obj;
				if (connectState != null)
				{
					if (connectState == 8)
						NOEView.text = "CONNECTED";
				}

				// Clearing this flag allows the next -8 tick or link down to trigger
				// reconnectToOXE again.
				IPDSPManager.connectionInProgress = false;
				
				setSoftPhoneState(3);
				IPDSPManager.getInstance();
				// A successful link resets the failure counter, so the failure count starts again
				// from 0.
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
				// LED 6 is cleared in the model even when no fragment exists, so the next redraw
				// starts from off.
				NOELeds.setOn(6, false);
				NOELeds.setLedMod(6, 0);
			}
				return;
				
			case 9: // PCMM_UA_LINK_DOWN
				
				System.out.println("case PCMM_UA_LINK_DOWN Begin");
				
				
				NOEView.text = "DISCONNECTED";
				setSoftPhoneState(0);
				IPDSPManager.connectionInProgress = false;	
				
				// Uses the static MainActivity.mainActivity, not mainContext as the other cases
				// do.
				PhoneFragment phoneFragment = (PhoneFragment)MainActivity.mainActivity.mPagerAdapter.getRegisteredFragment(0);

				if (phoneFragment != null)
				{
					phoneFragment.hideCadenas();
				}
				
				DtlsManagerForm.getInstance();
				if (DtlsManagerForm.myAlertDialog != null && DtlsManagerForm.getInstance().myAlertDialog.isShowing())
					DtlsManagerForm.getInstance().myAlertDialog.cancel();
				
				Log.d("RefreshHandler", "PCMM_UA_LINK_DOWN : stopRinging");
				
				// Ringing is stopped before the audio mode returns to normal, so no ring is still
				// playing on a dropped link.
				stopRinging();
				
				IPDSPManager.getInstance().setAudioModeNormal();
				IPDSPManager.getInstance().setInCommunication(false);	
				
				IPDSPManager.showHeadNotification(1,mContext.getText(R.string.Run_Notification));				
				// If the dropped call was a broadcast, the loudspeaker is turned off again unless
				// it was already on before the broadcast.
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

				// Sets the clear screen flag, so the next screen build starts from an empty
				// display.
				NOEView.screen.setClearscreen(true);
				
				IPDSPManager.releaseProximityLock();
				
				// with a DSU MAC address set, count the link downs
				if (!IPDSPConfiguration.getDSUMacAddress().equals("00:00:00:00:00:00"))
				{
					IPDSPManager.dsuConnectCounter++;
					
					// After the 10th link down, the DSU address is dropped and the phone
					// reconnects without it. The counter restarts at 0.
					if (IPDSPManager.dsuConnectCounter == 10)
					{
						// Reset the DSU MAC address and reconnect
						IPDSPManager.dsuConnectCounter = 0;
						IPDSPConfiguration.setDSUMacAddress("00:00:00:00:00:00");
						
						IPDSPManager.getInstance().reconnectToOXE();
					}
				}	
				
				NOEWidget._iconSupervision = false;
				System.out.println("case PCMM_UA_LINK_DOWN End");
				return;
				
			case 13: // PCMM_UA_MUST_RESET
			{
				NOEView.text = "RESETTING";

				IPDSPManager.connectionInProgress = false;
				setSoftPhoneState(2);
				AOMELKeyboard.reset_aoms();
				
				// Both object containers are emptied, so objects from before the reset are not
				// reused after reconnecting.
				NOEView.cs.disposeChildren();

				NOEView.ps.disposeChildren();
			
				// The reset reason arrives as a Long. Only value 6 drops the DSU address and
				// reconnects to the TFTP address. Any other value only resets the local state.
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
				
			case 12: // PCMM_UA_NO_CONNECT
				System.out.println("case PCMM_UA_NO_CONNECT.");
				NOEView.text = "DISCONNECTED";
				setSoftPhoneState(0);
				AOMELKeyboard.reset_aoms();
				
				PhoneFragment phoneFragment2 = (PhoneFragment)MainActivity.mainActivity.mPagerAdapter.getRegisteredFragment(0);

				if (phoneFragment2 != null)
				{
					phoneFragment2.hideCadenas();
				}
				
				DtlsManagerForm.getInstance();
				if (DtlsManagerForm.myAlertDialog != null && DtlsManagerForm.getInstance().myAlertDialog.isShowing())
					DtlsManagerForm.getInstance().myAlertDialog.cancel();
			
				return;
								
			case 40: // PCMM_UA_RING_ON_OFF
			{
				Log.d("RefreshHandler", "PCMM_UA_RING_ON_OFF");
				RingingStruct rs = (RingingStruct) msg.obj;
				System.out.println("RINGING="+rs.ringing);
				System.out.println("RINGTONE="+rs.ringtone);  
				System.out.println("CADENCE="+rs.cadence);
				IPDSPManager.setIsStartRinging(rs.ringing);
			
				// Three outcomes: ringing with a tone starts ringing, ringing with tone -1 does
				// nothing, and anything else stops ringing.
				if (rs.ringing == true && rs.ringtone != -1)
				{
						
					if(IPDSPConfiguration.getIncomingCallPopup())
					{
						// Focus is captured before the overlays below are closed.
						// MainActivity.isFocused is later used to decide whether the popup should
						// send BACK when ringing stops.
						View view = MainActivity.mainActivity.getCurrentFocus();
						MainActivity.isFocused = MainActivity.activityVisible | MainActivity.childWindowsVisible;
						
						if(IPDSPSettings.getInstance()!= null){
							if(IPDSPSettings.getInstance().isVisible()){
								IPDSPSettings.getInstance().closeIPDSPSettings();
							}
						}
						
						PhoneFragment phoneFragment3 = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
						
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
							
						// A report with reportDisplayed == 2 is closed directly. With
						// reportDisplayed == 1, it is closed by a synthetic BACK key event.
						if(ReportActivity.getInstance()!=null && ReportActivity.reportDisplayed == 2){
							ReportActivity.getInstance().closeReport();
							
						}else if(ReportActivity.reportDisplayed == 1){
							
							MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
						}
						
						if(ContactsListActivity.getContactActivity() != null)
						{
							ContactsListActivity.getContactActivity().finish();
							MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
						}

						if ((PhoneFragment.keyboardPhone != null && PhoneFragment.keyboardPhone.isActive()))
						{
							// hideSoftInputFromWindow needs a window token. A fresh View is used
							// when nothing has focus.
							if(view == null)
								view = new View(MainActivity.mainActivity);
							
							PhoneFragment.keyboardPhone.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}							
					}
					
					int cadence = rs.cadence;
					
					System.out.println("UA_RING_ON_OFF cadence="+cadence);
					
					// Cadence handling is skipped in the OXO context. There the cadence comes from
					// PCMM_UA_OTHER or PCMM_UA_SET_RING_CADENCE.
					if(IPDSPManager.getInstance().isOXOContext() == false)
					{
						// Cadence 6 depends on timers set by a cadence message. With no timers
						// set, it falls back to cadence 3.
						if (IPDSPManager.getInstance().getstaticCadence().isCadencesTimerSet() == false && cadence == 6){
							
							System.out.println("No timer cadence is set , so cadence will be set to "+3);
							cadence = 3;
						}
						
						// Cadence 3 plays without applying a cadence pattern. Every other value
						// applies one.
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
					// Ringing starts before the screen wake and LED updates. A failure in those
					// later steps would not prevent the ring.
					startRinging(rs.ringtone);
					
					KeyguardManager myKM = (KeyguardManager) MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
					
					// The screen is woken only when automatic unlock is configured and the
					// keyguard is showing.
					if (IPDSPConfiguration.getAutomaticUnlock() == true && myKM.isKeyguardLocked()){
						IPDSPManager.wakeUpScreen();
					}
					
					if (mainContext != null)
					{
						PhoneFragment phoneFragment3 = (PhoneFragment)((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
						if (phoneFragment3 != null)
						{
							phoneFragment3.changeLed(6, false, (byte) 0);
							// LED 7 is lit only when icon supervision is off. The model and the
							// view follow the same rule.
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
					Log.d("RefreshHandler", "PCMM_UA_RING_ON_OFF: stopRinging");
					stopRinging();
					
					if(IPDSPConfiguration.getIncomingCallPopup())
					{
						Log.d("RefreshHandler", "\n\n ==> PCMM_UA_RING_ON_OFF(stopRinging) : CallDialog.closeCallDialog.");
						CallDialog.closeCallDialog();
						
						KeyguardManager myKM = (KeyguardManager) MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
						// BACK is sent only on OXO when the activity was not focused at ring
						// start, no call is active, and the keyguard is not in restricted input
						// mode.
						if(!MainActivity.isFocused && !IPDSPManager.getInstance().InCommunication() && IPDSPManager.getInstance().isOXOContext() && !myKM.inKeyguardRestrictedInputMode()){
							MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
						}
					}
					else
					{
						// PBX_TYPE is read from the process environment. Only A4200 ends the
						// screen wake here when the popup is disabled.
						if ("A4200".equals(System.getenv("PBX_TYPE")))
						{
							IPDSPManager.endWakeUpScreen();
							if (mainContext != null)
							{
								((MainActivity)mainContext).startScreenLockTimer();
							}
						}
					}
					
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
			
			case 38: // PCMM_UA_AUDIO_IDLE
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
				// The proximity lock is released when audio goes idle. It is taken again on
				// PCMM_UA_START_RTP.
				IPDSPManager.releaseProximityLock();
				
				if(IPDSPConfiguration.getIncomingCallPopup())
				{
					KeyguardManager myKM = (KeyguardManager) MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);	
					if(!MainActivity.isFocused && !myKM.inKeyguardRestrictedInputMode())
					{
						// BACK is sent only if no new ring has started and the call dialog is
						// closed, so a following call is not hidden. isFocused is then set to true
						// so BACK is not sent twice.
						if(!IPDSPManager.getInstance().getIsStartRinging() && !CallDialog.isOpenedCallDialog())
						{
							Log.d("RefreshHandler", "\n\n ==> PCMM_UA_AUDIO_IDLE : Call ACTION_DOWN.");
							MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
							MainActivity.isFocused = true;
						}
					}
				}
				
				NOELeds.setOn(7, false);
				NOELeds.setLedMod(7, 0);
			}
			return;
			
			case 46: // PCMM_UA_START_RTP
			{

				Log.d("RefreshHandler", "PCMM_UA_START_RTP: setAudioModeActive");
				
				
				IPDSPManager.getInstance().setAudioModeActive();
				IPDSPManager.getInstance().setInCommunication(true );	
				IPDSPManager.showHeadNotification(1,mContext.getText(R.string.Communication_Notification));
				
				// ensure that Proximity Lock is set
				IPDSPManager.aquireProximityLock();
				
				IPDSPManager.getInstance().setBroadcasting(false);
				
				// On OXO, a microphone muted shortly after a broadcast tone means a broadcast: switch to loudspeaker
				long now = System.currentTimeMillis() ;
				long toneTime = IPDSPManager.getInstance().getBroadcastToneTime();
				
				if (IPDSPManager.getInstance().isOXOContext() && IPDSPManager.getInstance().MuteMicrophone() && (System.currentTimeMillis() - IPDSPManager.getInstance().MuteTime() < 1800) && (now - toneTime) > 0 && (now - toneTime) < 1800)
				{
						
					if (IPDSPManager.getInstance().isLoudSpeakerEnabled())
					{
						// The loudspeaker state from before the broadcast is remembered. STOP_RTP
						// and unmute then leave the speaker on if it was already on.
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
					IPDSPManager.getInstance().headsetWakeUp();
				}
				
				// An RTP start while the UI is hidden brings the app to the front. An existing
				// activity is reordered to the front. Without one, a new task is started.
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
				
				// If an incoming public call is in progress, this call is held, the app's audio is
				// muted, UI interaction is disabled, and the task moves to the back.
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
			
			case 47: // PCMM_UA_STOP_RTP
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
			
			case 48: // PCMM_UA_START_TONE
				Log.d("RefreshHandler", "PCMM_UA_START_TONE: setAudioModeNormal");
				IPDSPManager.getInstance().setIsTonePlaying(true);
				// The tone start time is the reference for the 1800 ms broadcast window in
				// PCMM_UA_START_RTP.
				IPDSPManager.getInstance().setBroadcastToneTime(System.currentTimeMillis());
			return;
			case 49: // PCMM_UA_STOP_TONE
				Log.d("RefreshHandler", "PCMM_UA_STOP_TONE: setAudioModeNormal");
				// The audio mode is reset only when no call is active, so a tone ending during a
				// call keeps the active mode.
				if (IPDSPManager.getInstance().InCommunication() == false)
					IPDSPManager.getInstance().setAudioModeNormal();
				
				IPDSPManager.getInstance().setIsTonePlaying(false);
			return;
			
			case 39: // PCMM_UA_MUTE_INPUT
			{
				boolean mute = (Boolean) msg.obj;
				// Every mute request refreshes the mute time, even when the state does not change.
				// START_RTP compares against this time.
				if (mute == true)
					IPDSPManager.getInstance().setMuteTime(System.currentTimeMillis());
				
				// Only an actual change is applied. An unmute during a broadcast also ends the
				// broadcast and restores the speaker state.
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
			
			case 50: // PCMM_UA_FREE_SEATING
			{
				// Expected format "<12 hex digits>###<pbx>[###<backup pbx>]". The MAC address is
				// taken from the first 12 characters of the whole string.
				String macaddress = (String) msg.obj;
				
				IPDSPManager.connectionInProgress = false;
				
				Log.d("RefreshHandler", "PCMM_UA_FREE_SEATING: macaddress=" + macaddress);

				String[] parts = macaddress.split("###");
				Log.d("RefreshHandler", "PCMM_UA_FREE_SEATING parts length:" + parts.length);

				// parts[1] becomes both the target and the current PBX address. An empty value
				// keeps the old addresses.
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

				macaddress = macaddress.substring(0, 2) + ":" + macaddress.substring(2, 4) + ":" + macaddress.substring(4, 6) + ":" + macaddress.substring(6, 8) + ":" + macaddress.substring(8, 10) + ":" + macaddress.substring(10, 12);
				Log.d("RefreshHandler", "PCMM_UA_FREE_SEATING : new macaddress=" + macaddress);

				// The DSU address is stored before reconnecting, so the new connection uses it. A
				// later link down also counts against it.
				IPDSPConfiguration.setDSUMacAddress(macaddress);

				IPDSPManager.getInstance().reconnectToOXE();
			}
			return;
			
			case 20: // PCMM_UA_OTHER
			{
				Ua_Other_Struct ua_Other_Struct=(Ua_Other_Struct) msg.obj;
				int msgID = ua_Other_Struct.msgID;
				int cadence = ua_Other_Struct.cadence;
		
				switch (msgID){
					// Re-registration restarts the phone after 1 s on a background thread, in the
					// same way as arg1 -5.
					case 3: // re-register
						NOEView.text = "RESETTING";
						setSoftPhoneState(2);
					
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
					
					case 62: // ring cadence
						if(IPDSPManager.getInstance().isOXOContext()==true)
						{
							IPDSPManager.getInstance().setRinging_Cadence(cadence);
						}
						else{
						
							int mLength = ua_Other_Struct.messLength;
							String message = ua_Other_Struct.messBody;
				
							Log.d("RefreshHandler", "PCMM_UA_OTHER: mLength="+mLength +" and message=" + message);
							
							// The message body is split into entries separated by '#', each
							// written as "time@state". Example: "400@1#200@0" gives slot 0 = 400
							// ms on and slot 1 = 200 ms off. Entries without exactly one '@' are
							// skipped and do not use a slot.
							if(mLength >= 4){
								IPDSPManager.getInstance();
								IPDSPManager.getstaticCadence().initCadence();
								// A single portion object is reused for every slot. setCadenceTime
								// receives the same instance each time, with new values.
								portion x= new portion();
								int index=0;
								// entries are "time@state" separated by '#'
								String[] res = message.split("\\#");
						
								for (String retval: res) {
									Log.d("RefreshHandler", "PCMM_UA_OTHER:retval"+retval);
									String[] outputArray = retval.split("\\@");
									if(outputArray.length==2){
										x.time =Integer.parseInt(outputArray[0]);
								
										if(Integer.parseInt(outputArray[1]) == 1){
											x.state = true;
										}else{
											x.state = false;
										}
								
										Log.d("RefreshHandler", "PCMM_UA_OTHER: x.time =="+ x.time+" x.satate ="+x.state);
										IPDSPManager.getInstance();
										IPDSPManager.getstaticCadence().setCadenceTime(index,x);
										index++;
									}
								}
							}
							// The cadence number is stored even when the body was too short to
							// parse. The timers then keep their values from initCadence.
							IPDSPManager.getInstance().setRinging_Cadence(ua_Other_Struct.cadence);
						}
						break;
				}
				
			}
			return;

			case 92: // PCMM_UA_SET_RING_CADENCE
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
					
					// This path accepts a body of length 3, while PCMM_UA_OTHER requires at least
					// 4. The parsing is otherwise the same.
					if (mLength >= 3){
						IPDSPManager.getInstance();
						IPDSPManager.getstaticCadence().initCadence();
						portion x = new portion();
						int index = 0;
						// entries are "time@state" separated by '#'
						String[] res = message.split("\\#");
						
						for (String retval : res){
							Log.d("RefreshHandler", "PCMM_UA_SET_RING_CADENCE:retval" + retval);
							String[] outputArray = retval.split("\\@");
							
							if (outputArray.length == 2){
								x.time = Integer.parseInt(outputArray[0]);
							
								if (Integer.parseInt(outputArray[1]) == 1)
								{
									x.state = true;
								}
								else
								{
									x.state = false;
								}
								
								Log.d("RefreshHandler", "PCMM_UA_SET_RING_CADENCE: x.time ==" + x.time + " x.satate =" + x.state);
								IPDSPManager.getInstance();
								IPDSPManager.getstaticCadence().setCadenceTime(index, x);
								index++;
							}
						}
					}
					IPDSPManager.getInstance().setRinging_Cadence(ua_Other_Struct.cadence);
				}
			}
			return;
			
			case 43: // PCMM_UA_REDIRECT
			{
				Long value = (Long) msg.obj;
				
				IPDSPManager.connectionInProgress = false;
				if (value != null)
				{
					byte tmp[] = new byte[4];

					// The Long holds the IPv4 address with its first octet in the low byte.
					// Example: 0x0A01A8C0 gives the bytes C0 A8 01 0A, which is 192.168.1.10.
					tmp[0] = (byte) (value & 0xff);
					tmp[1] = (byte) (value >>> 8 & 0xff);
					tmp[2] = (byte) (value >>> 16 & 0xff);
					tmp[3] = (byte) (value >>> 24 & 0xff);

					try
					{
						InetAddress inet = InetAddress.getByAddress(tmp);
						String address = inet.getHostAddress();
						System.out.println("PCMM_UA_REDIRECT : " + address);
						// A redirect replaces the TFTP address and clears the backup TFTP address.
						// The PBX addresses are then pointed at the new address before
						// reconnecting.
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
			
			case 45: // PCMM_UA_REDIRECT_REDUNDANT_ADDRESS
			{
				Long value = (Long) msg.obj;

				if (value != null)
				{
					byte tmp[] = new byte[4];

					tmp[0] = (byte) (value & 0xff);
					tmp[1] = (byte) (value >>> 8 & 0xff);
					tmp[2] = (byte) (value >>> 16 & 0xff);
					tmp[3] = (byte) (value >>> 24 & 0xff);

					try
					{
						InetAddress inet = InetAddress.getByAddress(tmp);
						String address = inet.getHostAddress();
						System.out.println("PCMM_UA_REDIRECT_REDUNDANT_ADDRESS : " + address);
						// Only the backup TFTP address is stored. No reconnect is triggered.
						IPDSPConfiguration.setBackupTftpAddress(address);
					}
					catch (UnknownHostException e)
					{
						e.printStackTrace();
					}
				}
			}
			return;
			
			case 41: // PCMM_UA_SET_PCS_ADDR
			{
				// received PCS IP address
				Long value = (Long) msg.obj;

				if (value != null)
				{
					byte tmp[] = new byte[4];

					tmp[0] = (byte) (value & 0xff);
					tmp[1] = (byte) (value >>> 8 & 0xff);
					tmp[2] = (byte) (value >>> 16 & 0xff);
					tmp[3] = (byte) (value >>> 24 & 0xff);

					try
					{
						InetAddress inet = InetAddress.getByAddress(tmp);
						String address = inet.getHostAddress();
						System.out.println("PCMM_UA_SET_PCS_ADDR : " + address);
						IPDSPConfiguration.setPCS(address);

						IPDSPManager.getInstance();
						// The PCS address is also kept as the second backup PBX address.
						IPDSPManager.backupPbxAddr2 = address;
					}
					catch (UnknownHostException e)
					{
						e.printStackTrace();
					}
				}
			}
			return;
		
			case 16: // PCMM_UA_LED
			{
				
				Short value = ( Short)msg.obj;	
				if (value != null)
				{
					Log.v("Led", "SHORT=" + value);
					// Only the LED codes 0x10 and 0x13 are handled. Other values are ignored.
					switch (value)
					{
						// 0x10 turns LED 6 off in the view and in the model. On OXO, it ends the
						// screen wake whether or not the popup is enabled. With the popup, it may
						// also send BACK under the same conditions as PCMM_UA_AUDIO_IDLE.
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
							if(IPDSPConfiguration.getIncomingCallPopup() == false && (IPDSPManager.getInstance().isOXOContext() == true)){
								IPDSPManager.endWakeUpScreen();
								if(mainContext != null){
									((MainActivity)mainContext).startScreenLockTimer();
								}
							}
						}
						break;
						// 0x13 swaps LED 7 off and LED 6 steady on, and it unmutes the microphone.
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

			case 78: // PCMM_UA_FSNE_ENABLE
			{
				Log.d("RefreshHandler", "receive PCMM_UA_FSNE_ENABLE");
				int enabled;
				if (((Long) msg.obj).longValue() != 0L)
					enabled = 1;
				else
					enabled = 0;
				// Read before fsneenabled is updated. A manager flag value of 1 is the no-DTLS
				// value logged below.
				int mgrflagsEnable = geterMgrflagsEnable();
				fsneenabled = enabled;
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: fsneenabled=" + fsneenabled);
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: enabled=" + (enabled != 0));
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: dtlsCertMgrflags=" + mgrflagsEnable);
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: PcmmConsts.DTLS_CERTMGR_NO_DTLS=1");
				// encrypted unless FSNE is off or the certificate manager runs without DTLS
				isEncrypted = enabled != 0 && mgrflagsEnable != 1;
				Log.d("RefreshHandler", "PCMM_UA_FSNE_ENABLE: isEncrypted=" + isEncrypted);
				if (mainContext != null)
				{
					PhoneFragment phoneFragment3 = (PhoneFragment)MainActivity.mainActivity.mPagerAdapter.getRegisteredFragment(0);
					if (phoneFragment3 != null)
					{
						// The padlock shown in the phone fragment follows isEncrypted.
						if (isEncrypted)
							phoneFragment3.showCadenas();
						else
							phoneFragment3.hideCadenas();
					}
				}
			}
			return;

			case 79: // PCMM_DTLS_NEW_SERVER_CERTIFICATE
			{
				Log.d("RefreshHandler", "receive PCMM_DTLS_NEW_SERVER_CERTIFICATE");
				long certificate = (Long) msg.obj;
				DtlsManagerForm dtlsManagerForm = DtlsManagerForm.getInstance();
				// The certificate handle is stored on the form before the form is shown, so the
				// dialog displays this certificate.
				DtlsManagerForm.setDtlsManagerForm(certificate);
				dtlsManagerForm.showDtlsForm();
			}
			return;

			case 80: // PCMM_DTLS_MANAGER_NOTIFY
			{
				Log.d("RefreshHandler", "receive PCMM_DTLS_MANAGER_NOTIFY");
				String notification = (String) msg.obj;
				Log.d("RefreshHandler", "PCMM_DTLS_MANAGER_NOTIFY: str=" + notification);
				if (notification == null)
					return;
				// "<code> <value>"
				int separator = notification.indexOf(" ");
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
			
			// what 2 and 1026 share this path. The link is reset and reconnected immediately.
			case 2:
			case 1026: // TFTP failure
				System.out.println("case TFTP_FAILURE.");
				NOEView.text = "DISCONNECTED";
				
				IPDSPManager.connectionInProgress = false;
				setSoftPhoneState(0);
				PhoneFragment phoneFragment4 = (PhoneFragment)MainActivity.mainActivity.mPagerAdapter.getRegisteredFragment(0);

				if (phoneFragment4 != null)
				{
					phoneFragment4.hideCadenas();
				}
				
				DtlsManagerForm.getInstance();
				if (DtlsManagerForm.myAlertDialog != null && DtlsManagerForm.getInstance().myAlertDialog.isShowing())
					DtlsManagerForm.getInstance().myAlertDialog.cancel();
				IPDSPManager.getInstance().OnResetUALink();
				IPDSPManager.getInstance().reconnectToOXE();
				return;

			default:
				return;
			}
		}
		
		/** For NOESERVER Messages */
		int noeMsg = msg.what + 1024;
		switch (noeMsg)
		{
			case 1128: // NOE_MSG_SET_SCREEN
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
				
			case 1088: // NOE_MSG_SET_CONTEXT
			{
				System.out.println("NOE_MSG_SET_CONTEXT");
				C_context_t context_t = (C_context_t) msg.obj;
				if (context_t == null)
					return;

				System.out.println(context_t.toString());
				NOEView.context.set_ownership((byte) (context_t.ownership));
				// The ownership is stored first, so the context switch event reports the new
				// ownership.
				IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_CONTEXT_SWITCH , (short)0 , (byte)0,null, NOEView.context.ownership(),(byte)0);
			}
				return;

			case 1133: // NOE_MSG_SET_TERMINAL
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

			case 1132: // NOE_MSG_GET_PROPERTY
			System.out.println("NOE_MSG_GET_PROPERTY received");
			snd_get_property_result(msg.obj);
			return;

			case 1094: // NOE_MSG_SET_DATE
			{
				System.out.println("NOE_MSG_SET_DATE");
				C_date_t c_date_t = (C_date_t) msg.obj;
				if (c_date_t == null)
					return;

				System.out.println(c_date_t.toString());
				if (NOEView.objects == null)
					return;
				// The date is updated only on the existing date object. Nothing is created here.
				NOEDate cur = (NOEDate) NOEView.objects.get(NOEView.DATE_OBJECTID);
				if (cur == null)
					return;
				set_date(cur, c_date_t);
				NOEView.objects.put(cur.get_objectid(), cur);
			}
			return;
			
			case 1113: // NOE_MSG_SET_LED
			{
				Log.d("RefreshHandler", "NOE_MSG_SET_LED");
				C_leds_t c_leds_t = (C_leds_t) msg.obj;
				if (c_leds_t == null)
					return;

				Log.d("RefreshHandler", c_leds_t.toString());
				set_leds(c_leds_t);
				refreshNOEView();
			}
			return;
			
			case 1107: // NOE_MSG_CREATE_AOMVBOX
			{
				System.out.println("NOE_MSG_CREATE_AOMVBOX");
				C_AOMVbox_t c_aomvbox_t = (C_AOMVbox_t) msg.obj;
				if (c_aomvbox_t == null)
					return;

				System.out.println(c_aomvbox_t.toString());
				// CREATE messages add an object only when its anchor already exists. An object
				// whose parent is not yet known is dropped.
				if (NOEView.objects.containsKey(c_aomvbox_t.anchorid))
				{
					NOEAomvBox temp = new NOEAomvBox(c_aomvbox_t.objectid, c_aomvbox_t.anchorid);
					set_aomvbox(temp, c_aomvbox_t);
					NOEView.addObject(temp);					
					refreshNOEView();
				}			
			}
				return;

			case 1108: // NOE_MSG_DELETE_AOMVBOX
			{
				System.out.println("NOE_MSG_DELETE_AOMVBOX");
				C_AOMVbox_t c_aomvbox_t = (C_AOMVbox_t) msg.obj;
				if (c_aomvbox_t == null)
					return;
				
				NOEView.removeObject(c_aomvbox_t.objectid);
				refreshNOEView();
			}
				return;

			case 1109: // NOE_MSG_SET_AOMVBOX
			{
				System.out.println("NOE_MSG_SET_AOMVBOX");
				C_AOMVbox_t c_aomvbox_t = (C_AOMVbox_t) msg.obj;
				if (c_aomvbox_t == null)
					return;

				System.out.println(c_aomvbox_t.toString());
				NOEAomvBox cur = (NOEAomvBox) NOEView.objects.get(c_aomvbox_t.objectid);
				if (cur != null)
				{
					set_aomvbox(cur, c_aomvbox_t);
					NOEView.objects.put(cur.get_objectid(), cur);
					refreshNOEView();
				}
			}
				return;
				
			case 1114: // NOE_MSG_SET_AOMV
			{
				System.out.println("NOE_MSG_SET_AOMV");
				C_AOMV_t c_aomv_t = (C_AOMV_t) msg.obj;
				if (c_aomv_t == null)
					return;

				System.out.println(c_aomv_t.toString());
				NOEAomv cur = (NOEAomv) NOEView.objects.get(c_aomv_t.objectid);
				set_aomv(cur, c_aomv_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;
				
			case 1115: // NOE_MSG_CREATE_TIMERBOX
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

			case 1116: // NOE_MSG_SET_TIMERBOX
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
				
			case 1117: // NOE_MSG_DELETE_TIMERBOX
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

			case 1118: // NOE_MSG_CREATE_SLIDERBAR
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

			case 1119: // NOE_MSG_SET_SLIDERBAR
			{
				System.out.println("NOE_MSG_SET_SLIDERBAR");
				C_sliderbar_t c_sliderbar_t = (C_sliderbar_t) msg.obj;
				if (c_sliderbar_t == null)
					return;

				NOESliderBox cur = (NOESliderBox) NOEView.objects.get(c_sliderbar_t.objectid);
				setSliderBox(cur, c_sliderbar_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;

			case 1120: // NOE_MSG_DELETE_SLIDERBAR
			{
				System.out.println("NOE_MSG_DELETE_SLIDERBAR");
				C_sliderbar_t c_sliderbar_t = (C_sliderbar_t) msg.obj;
				if (c_sliderbar_t == null)
					return;

				NOEView.removeObject(c_sliderbar_t.objectid);
				refreshNOEView();
			}
				return;
				
			case 1110: // NOE_MSG_CREATE_IMAGEBOX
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

			case 1112: // NOE_MSG_SET_IMAGEBOX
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
				
			case 1111: // NOE_MSG_DELETE_IMAGEBOX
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
			
			case 1090: // NOE_MSG_CREATE_DATEBOX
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
					// A new date box is also registered with the date object and marks its
					// grandparent container as changed, so the date text is redrawn.
					NOEView.date.adddatebox((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid));
					if (((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container() != null)
						if (((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container().container() != null)
							((NOEDateBox) NOEView.objects.get(c_datebox_t.objectid)).container().container().set_hasChanged(true);
					refreshNOEView();
				}				
			}
				return;
				
			case 1091: // NOE_MSG_SET_DATEBOX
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
				
			case 1092: // NOE_MSG_DELETE_DATEBOX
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

			case 1081: // NOE_MSG_CREATE_INPUTBOX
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

			case 1082: // NOE_MSG_SET_INPUTBOX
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
				
			case 1083: // NOE_MSG_DELETE_INPUTBOX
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

			case 1079: // NOE_MSG_DELETE_HEADERBOX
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
				
			case 1056: // NOE_MSG_CREATE_FRAMEBOX
			{
				System.out.println("NOE_MSG_CREATE_FRAMEBOX");
				C_framebox_t c_framebox_t = (C_framebox_t) msg.obj;				
				if (c_framebox_t == null)
					return;
				System.out.println("c_framebox_t =" + c_framebox_t);
				
				// Object 0x1010 is always placed under anchor 6, whatever anchor the message
				// gives.
				if (c_framebox_t.objectid == 0x1010)
					c_framebox_t.anchorid = 6;
				
				if (NOEView.objects == null)	return;
				
				if (NOEView.objects.containsKey(c_framebox_t.anchorid))
				{
					NOEFrameBox temp = new NOEFrameBox(c_framebox_t.objectid, c_framebox_t.anchorid);
					set_framebox(temp, c_framebox_t);
					NOEView.addObject(temp);					
				}
				
				// The view is refreshed even when the frame was not added.
				refreshNOEView();				
			}
				return;
				
			case 1063: // NOE_MSG_SET_FRAMEBOX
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

			case 1080: // NOE_MSG_DELETE_FRAMEBOX
			{
				System.out.println("NOE_MSG_DELETE_FRAMEBOX");
				C_framebox_t c_framebox_t = (C_framebox_t) msg.obj;				
				System.out.println("c_framebox_t =" + c_framebox_t);
				NOEView.removeObject(c_framebox_t.objectid);
				refreshNOEView();				
			}
				return;
				
			case 1093: // NOE_MSG_CREATE_DATE
			{
				System.out.println("NOE_MSG_CREATE_DATE");
				C_date_t c_date_t = (C_date_t) msg.obj;
				if (c_date_t == null)
					return;

				System.out.println(c_date_t.toString());
				if (!NOEView.objects.containsKey(NOEView.DATE_OBJECTID)) return;
				
				NOEDate cur = (NOEDate) NOEView.objects.get(NOEView.DATE_OBJECTID);
				set_date(cur, c_date_t);
	
			}
				return;
			
			case 1095: // NOE_MSG_DELETE_DATE
			{
				System.out.println("NOE_MSG_DELETE_DATE");
				C_date_t c_date_t = (C_date_t) msg.obj;
				if (c_date_t == null)
					return;

				System.out.println(c_date_t.toString());
			}
				return;

			// After creating the tab box, the same message is applied again as SET_TABBOX. That
			// SET returns when the object was not added.
			case 1057: // NOE_MSG_CREATE_TABBOX, then applied as NOE_MSG_SET_TABBOX
			{
				System.out.println("NOE_MSG_CREATE_TABBOX");
				C_tabbox_t c_tabbox_t = (C_tabbox_t) msg.obj;
				if (c_tabbox_t == null)
					return;

				System.out.println(c_tabbox_t.toString());				
				
				System.out.println("NOE_MSG_CREATE_TABBOX active =" + (int) c_tabbox_t.active);
				if (NOEView.objects.containsKey(c_tabbox_t.anchorid))
				{
					NOETabBox temp = new NOETabBox(c_tabbox_t.objectid, c_tabbox_t.anchorid);
					set_tabbox(temp, c_tabbox_t);
					NOEView.addObject(temp);					
					refreshNOEView();
				}				
			}
			// falls through

			case 1064: // NOE_MSG_SET_TABBOX
			{
				System.out.println("NOE_MSG_SET_TABBOX");
				C_tabbox_t c_tabbox_t = (C_tabbox_t) msg.obj;
				if (c_tabbox_t == null)
					return;

				System.out.println(c_tabbox_t.toString());							
				System.out.println("NOE_MSG_SET_TABBOX active =" + (int) c_tabbox_t.active);
				NOETabBox cur = (NOETabBox) NOEView.objects.get(c_tabbox_t.objectid);
				if (cur == null) return;
				if (NOEView.objects == null) return;											
				set_tabbox(cur, c_tabbox_t);
				NOEView.objects.put(cur.get_objectid(), cur);
				refreshNOEView();
			}
				return;
			
			case 1103: // NOE_MSG_DELETE_TABBOX
			{
				System.out.println("NOE_MSG_DELETE_TABBOX");
				C_tabbox_t c_tabbox_t = (C_tabbox_t) msg.obj;
				if (c_tabbox_t == null)
					return;
				NOEView.removeObject(c_tabbox_t.objectid);
				refreshNOEView();
			}
				return;
				
			case 1055: // NOE_MSG_CREATE_ACTIONBOX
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

			case 1097: // NOE_MSG_DELETE_ACTIONBOX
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
				
			case 1062: // NOE_MSG_SET_ACTIONBOX
			{
				System.out.println("NOE_MSG_SET_ACTIONBOX");
				C_actionbox_t c_actionbox_t = (C_actionbox_t) msg.obj;
				if (c_actionbox_t == null)
					return;

				System.out.println(c_actionbox_t.toString());
						
				NOEActionBox temp = (NOEActionBox) NOEView.objects.get(c_actionbox_t.objectid);
								
				set_actionbox(temp, c_actionbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
				return;

			case 1059: // NOE_MSG_CREATE_ACTIONLISTBOX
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

			case 1066: // NOE_MSG_SET_ACTIONLISTBOX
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
				
			case 1096: // NOE_MSG_DELETE_ACTIONLISTBOX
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

			case 1060: // NOE_MSG_CREATE_TEXTBOX
			{
				Log.d("RefreshHandler","NOE_MSG_CREATE_TEXTBOX:start");
				C_textbox_t c_textbox_t = (C_textbox_t) msg.obj;
				if (c_textbox_t == null)
					return;

				Log.d("RefreshHandler","NOE_MSG_CREATE_TEXTBOX :1");
				Log.d("RefreshHandler", c_textbox_t.toString());
				
				// caller name text box
				if ((4176 == c_textbox_t.objectid))
				{
					caller = IPDSPManager.replaceAlcatelCaractersTextBox(c_textbox_t.label);
					
					if (IPDSPConfiguration.getIncomingCallPopup ())
					{
						Log.d("RefreshHandler","callerBefore:"+callerBefore);
						// A different name clears callerNumber but leaves callerBefore unchanged.
						// The same name keeps callerNumber.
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

			case 1067: // NOE_MSG_SET_TEXTBOX
			{
				Log.d("RefreshHandler","NOE_MSG_SET_TEXTBOX");
				C_textbox_t c_textbox_t = (C_textbox_t) msg.obj;
				if (c_textbox_t == null)
					return;

				Log.d("RefreshHandler",c_textbox_t.toString());
				
				int objectId = c_textbox_t.objectid;
				
				Log.d("RefreshHandler","NOE_MSG_SET_TEXTBOX : objectId="+objectId);
				
				// caller name text boxes
				if ((8256 == objectId)||(4176 == objectId))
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
				}
				else if (8272 == objectId){
					callerNumber = c_textbox_t.label;
					Log.d("RefreshHandler","callerNumber:"+callerNumber);
				}
														
				// For 4176, the caller name is recomputed a second time here and the new call is
				// announced. For 8256, only the name is recorded.
				if ((4176 == objectId))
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

				// The popup text is refreshed on every text box update, whether or not the box
				// exists locally.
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
				
			case 1078: // NOE_MSG_DELETE_TEXTBOX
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

			case 1061: // NOE_MSG_CREATE_ICONBOX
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
				
			case 1068: // NOE_MSG_SET_ICONBOX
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
				
			case 1069: // NOE_MSG_CREATE_HEADERBOX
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
				
			case 1070: // NOE_MSG_SET_HEADERBOX
			{
				System.out.println("NOE_MSG_SET_HEADERBOX");
				C_headerbox_t c_headerbox_t = (C_headerbox_t) msg.obj;
				if (c_headerbox_t == null)
					return;

				System.out.println(c_headerbox_t.toString());
				
				NOEHeaderBox temp = (NOEHeaderBox) NOEView.objects.get(c_headerbox_t.objectid);
				
				set_headerbox(temp, c_headerbox_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
				return;

			case 1071: // NOE_MSG_CREATE_DIALOGBOX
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
					// The creation context comes from the message wparam. It is set before the box
					// joins the view.
					temp.set_createcontext(c_dialogbox_t.wparam);
					NOEView.addObject(temp);
					refreshNOEView();
					
					if ((4098 == c_dialogbox_t.objectid))
					{						
						// the caller is the first line of the label
						String label = NOEView.replaceFontCharacters(c_dialogbox_t.label);
						// Searches for the two characters backslash and n, not for a newline. An
						// index of 0 or less, which covers no match and an empty first line,
						// leaves caller unchanged.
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
					
					if (IPDSPConfiguration.getIncomingCallPopup ()){
						CallDialog.updateMsgCallDialog(caller,callerNumber);						
					}

				}
			}
				return;

			case 1072: // NOE_MSG_SET_DIALOGBOX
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
				
			case 1098: // NOE_MSG_DELETE_DIALOGBOX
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
			
			case 1099: // NOE_MSG_DELETE_ICONBOX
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

			case 1058: // NOE_MSG_CREATE_LISTBOX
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
			
			case 1065: // NOE_MSG_SET_LISTBOX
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
			
			case 1073: // NOE_MSG_DELETE_LISTBOX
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
			
			case 1100: // NOE_MSG_CREATE_POPUPBOX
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
		
			case 1101: // NOE_MSG_SET_POPUPBOX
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
		
			case 1102: // NOE_MSG_DELETE_POPUPBOX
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

			case 1074: // NOE_MSG_CREATE_TELEPHONICBOX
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
		
			case 1075: // NOE_MSG_SET_TELEPHONICBOX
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
			
			case 1076: // NOE_MSG_CREATE_TELEPHONICBOX_ITEM
			{
				System.out.println("NOE_MSG_CREATE_TELEPHONICBOX_ITEM");
		
				C_telephonicboxitem_t c_telephonicboxitem_t = (C_telephonicboxitem_t) msg.obj;
		
				if (c_telephonicboxitem_t == null)
					return;

				System.out.println(c_telephonicboxitem_t.toString());
		
				if (NOEView.objects.containsKey(c_telephonicboxitem_t.anchorid))
				{
					NOETelephonicBoxItem temp = new NOETelephonicBoxItem(c_telephonicboxitem_t.objectid, c_telephonicboxitem_t.anchorid);
					if (IPDSPConfiguration.getIncomingCallPopup ())
					{
						// Only on A4400 and only for creation do item ids 0x2021 to 0x2026 feed
						// the popup info.
						if ("A4400".equals(System.getenv("PBX_TYPE"))){	
							short itemId = (short) c_telephonicboxitem_t.objectid;
							if ((itemId >= 0x2021) && (itemId <= 0x2026)){					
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

			case 1077: // NOE_MSG_SET_TELEPHONICBOX_ITEM
			{
				System.out.println("NOE_MSG_SET_TELEPHONICBOX_ITEM");
		
				C_telephonicboxitem_t c_telephonicboxitem_t = (C_telephonicboxitem_t) msg.obj;
		
				if (c_telephonicboxitem_t == null)
					return;

				System.out.println(c_telephonicboxitem_t.toString());

				NOETelephonicBoxItem temp = (NOETelephonicBoxItem) NOEView.objects.get(c_telephonicboxitem_t.objectid);
				if (temp == null) return;
		
				if (IPDSPConfiguration.getIncomingCallPopup ())
				{
					//A4200
					if ("A4200".equals(System.getenv("PBX_TYPE")))
					{
						short itemId = (short) c_telephonicboxitem_t.objectid;
						// Only on A4200 and only for updates do item ids 0x1032 to 0x1036 feed the
						// popup info.
						if ((itemId >= 0x1032) &&  (itemId <= 0x1036)){
							setPopupInfo(c_telephonicboxitem_t.label);			
						}
					}
				}
		
				set_telephonicboxitem(temp, c_telephonicboxitem_t);	
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
			return;
		
			case 1105: // NOE_MSG_DELETE_TELEPHONICBOX_ITEM
			{
				System.out.println("NOE_MSG_DELETE_TELEPHONICBOX_ITEM");
		
				C_telephonicboxitem_t c_telephonicboxitem_t = (C_telephonicboxitem_t) msg.obj;
		
				if (c_telephonicboxitem_t == null)
					return;

				System.out.println(c_telephonicboxitem_t.toString());
		
				if (IPDSPConfiguration.getIncomingCallPopup ())
				{
					Log.d("RefreshHandler","\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM :"+"caller="+caller+" - callerNumber="+callerNumber);
					if ("A4200".equals(System.getenv("PBX_TYPE")))
					{
						// On A4200, a saved different caller name replaces the current one, and
						// both saved values are cleared.
						if ((callerBeforeTBI!=null) &&  (callerBeforeTBI.isEmpty() == false)){
							if ((caller!=null) &&  (callerBeforeTBI.compareTo(caller) != 0)){
								Log.d("RefreshHandler","\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM :"+"callerBeforeTBI="+callerBeforeTBI);
								caller = callerBeforeTBI;
								callerBeforeTBI = "";
								callerNumber = "";
							}					
						}
					}
			
					// During a call, the caller data is cleared and the popup is closed, so the
					// popup does not stay over an answered call.
					if (IPDSPManager.getInstance().InCommunication() == true){						
						callerNumber ="";
						caller = "";
						CallDialog.closeCallDialog();
					}	
			
					if(IPDSPConfiguration.getIncomingCallPopup() && (IPDSPManager.getInstance().isOXOContext() == true)){
						KeyguardManager myKM = (KeyguardManager)MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);	
						boolean locked = myKM.inKeyguardRestrictedInputMode();
						if(!MainActivity.isFocused && !locked && IPDSPManager.getInstance().InCommunication() == false){
							if(!IPDSPManager.getInstance().getIsStartRinging() && !CallDialog.isOpenedCallDialog()){
								Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM : Call ACTION_DOWN.");
								MainActivity.mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
								MainActivity.isFocused = true;
							}	 
						}
						Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM check conditions for endWakeUpScreen.");	
						Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM locked="+locked);
						Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM InCommunication="+IPDSPManager.getInstance().InCommunication());
						Log.d("RefreshHandler", "\n\n ==> NOE_MSG_DELETE_TELEPHONICBOX_ITEM getIsStartRinging="+IPDSPManager.getInstance().getIsStartRinging());
				
						// The screen wake is ended only while the keyguard is locked and nothing
						// is ringing or showing the call dialog.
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
		
				// The object is removed after the popup logic, so that logic still sees the item's
				// state.
				NOEView.removeObject(c_telephonicboxitem_t.objectid);
				refreshNOEView();
			}
			return;
		
			case 1104: // NOE_MSG_DELETE_TELEPHONICBOX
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
		
			case 1121: // NOE_MSG_SET_KEYBOARD_CONTEXT
			{
				System.out.println("NOE_MSG_SET_KEYBOARD_CONTEXT");
		
				C_keyboard_context_t c_keyboard_context_t = (C_keyboard_context_t) msg.obj;
		
				if (c_keyboard_context_t == null)
					return;

				System.out.println(c_keyboard_context_t.toString());
				NOEKeyboardContext temp = (NOEKeyboardContext) NOEView.objects.get(c_keyboard_context_t.objectid);

				set_keyboardContext(temp, c_keyboard_context_t);
				NOEView.objects.put(temp.get_objectid(), temp);
				refreshNOEView();
			}
			return;

			case 1122: // NOE_MSG_CREATE_AOMEL
			{
				C_AOMEL_t c_aomel_t = (C_AOMEL_t) msg.obj;		
				// The AOM entry is keyed by object id. The icon counters array is replaced with
				// count zeros, dropping the counters of any earlier AOM.
				AOMELKeyboard.aom_keyboards.put(c_aomel_t.objectid,new NOEAOMEL(c_aomel_t.objectid,(byte)c_aomel_t.count));
				AOMELKeyboard.cmpt_icon = new int[c_aomel_t.count];
				for (int i = 0; i < c_aomel_t.count; i++)
					AOMELKeyboard.cmpt_icon[i]=0;
				set_aomel(c_aomel_t);
				// The insertion is reported back after the keyboard and the icons are set, so the
				// AOM is ready when the server addresses it.
				IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_AOM_INSERTED, (short) c_aomel_t.objectid, (byte) 0x93, null, NOEView.context.ownership(),(byte)21);
			}
			return;

			case 1123: // NOE_MSG_SET_AOMEL
			{	
				set_aomel((C_AOMEL_t) msg.obj);
			}
			return;

			case 1124: // NOE_MSG_DELETE_AOMEL
			{
				C_AOMEL_t c_aomel_t = (C_AOMEL_t) msg.obj;
				AOMELKeyboard.aom_keyboards.remove(Integer.valueOf(c_aomel_t.objectid));
				// The view entry is removed only if one exists. The keyboard entry is always
				// removed.
				if (AOMELKeyboard.aom_keyboards_view.containsKey(c_aomel_t.objectid))
					AOMELKeyboard.aom_keyboards_view.remove(Integer.valueOf(c_aomel_t.objectid));
			}
			return;

			default:
				return;
		}
	}
}

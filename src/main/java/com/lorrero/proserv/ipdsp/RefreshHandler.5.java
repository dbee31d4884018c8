package com.lorrero.proserv.ipdsp;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.lorrero.proserv.ipdsp.AppObjects.AOMELKeyboard;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAOMEL;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEActionListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDialogBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEInputBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEKeyboardContext;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEPopupBox;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMEL_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionlistbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_inputbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_keyboard_context_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_leds_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_popupbox_t;

import java.io.File;

/**
 * Copies incoming telegram content into the NOE objects, and handles the
 * ringing tone and the dialog box timeouts.
 */
public class RefreshHandler extends Handler
{
	MediaPlayer mp = null;
	
	//Contexts
	public NOEView noeTabsSurface;		//Used to control the NOEView
	Context mainContext;				//Used to have access to the UI Application
	
    /**
     * Write content of keyboard context telegram to the NOE keyboard context object
     */
    void set_keyboardContext(NOEKeyboardContext keyboard_context, C_keyboard_context_t c_keyboard_context)
    {
    	keyboard_context.set_ownership((byte)c_keyboard_context.ownership);
    	keyboard_context.set_eventmode((byte)c_keyboard_context.eventmode);    	
    	keyboard_context.set_numpad_ownership((byte)c_keyboard_context.numpad_ownership);
    	keyboard_context.set_navigator_ownership((byte)c_keyboard_context.navigator_ownership);
    	keyboard_context.set_telephony_ownership((byte)c_keyboard_context.telephony_ownership);
    	keyboard_context.set_progkeys_ownership((byte)c_keyboard_context.progkeys_ownership);
    	keyboard_context.set_sofkeys_ownership((byte)c_keyboard_context.softkeys_ownership);
    	keyboard_context.set_alphakeys_ownership((byte)c_keyboard_context.alphakeys_ownership);
    	keyboard_context.set_numpad_eventmode((byte)c_keyboard_context.numpad_eventmode);
    	
    	// The item index comes from list position and is narrowed to a byte, so only the first 128
    	// positions map to distinct indices.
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
    	// LED indices 7 and 6 hold the preferential ringing and vibrate state. They are read
    	// before clear(), which would otherwise wipe them.
    	boolean prefVibrateOn = NOELeds.isOn(6);
    	byte prefRingMode = NOELeds.getLedMod(7);
    	byte prefVibrateMode =  NOELeds.getLedMod(6);
    	    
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
        NOELeds.insertItem((byte)6, prefVibrateMode, (byte)0);        
        NOELeds.setOn(7, prefRingOn);
        NOELeds.setOn(6, prefVibrateOn);
                          
        //Refresh phone leds
    	if(mainContext!=null)
    	{    		
    		// Page 0 of the pager holds the phone fragment. If it has not been created yet, the
    		// LEDs are refreshed when it is.
    		PhoneFragment phonectrl = (PhoneFragment) ((MainActivity)mainContext).mPagerAdapter.getRegisteredFragment(0);
    		if(phonectrl!=null)
      		{    			
    			phonectrl.refreshLeds();
      		}    		
    	}           
    }
    
    /**
     * Write content of inputbox telegram to the NOE inputbox object
     */
    void set_inputbox(NOEInputBox inputbox, C_inputbox_t c_inputbox)
    {               
    	// Geometry and focus are copied as they come; only the text fields below get null or
    	// placeholder handling.
    	inputbox.set_focus(c_inputbox.focus);    	
    	inputbox.set_x(c_inputbox.x);
        inputbox.set_y(c_inputbox.y);        
    	inputbox.set_w(c_inputbox.w);  
    	inputbox.set_grid(c_inputbox.grid);
    	inputbox.set_h(c_inputbox.h);    	    	
    	inputbox.set_icon(c_inputbox.icon);  
    	
    	// A null label or mask becomes an empty string, so the NOE object never holds null text.
    	if(c_inputbox.label != null)
    	{
    		inputbox.set_label(c_inputbox.label);
    	}
    	else
    	{
    		inputbox.set_label("");
    	}    
    	
    	// A password box starts empty before a new value is applied. This must run before the
    	// value check below, or a value sent with the telegram would be wiped.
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
    	
    	// "?" means the value is left as it is, so whatever the box already holds (or the empty
    	// string set just above for passwords) stays. A null value is treated the same way.
    	if(c_inputbox.value != null && (!"?".equals(c_inputbox.value)))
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
    	// The double cast keeps only the low 8 bits, sign-extended. For example 200 becomes -56.
    	actionlistbox.set_mode((short)(byte) c_actionlistbox.mode);      
    	// This overwrites the grid value set a few lines above with its low 8 bits.
    	actionlistbox.set_grid((short)(byte)c_actionlistbox.grid);   
    	actionlistbox.set_visible(c_actionlistbox.visible);    	
    	// Cleared after the box properties are set and before items are inserted, so the list
    	// holds only this telegram's items.
    	actionlistbox.clear();
    	
    	for (int i=0; i<c_actionlistbox.items.size(); i++)
        {	            
    		// A null label or value, after character replacement, is stored as an empty string.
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
    		
        	actionlistbox.insertItem((byte)i, sLabel.toString(), sValue.toString(), (byte)c_actionlistbox.items.get(i).ownership);          	  
        }
    	
    }
    
    /**
     * Write content of Aomel telegram to the NOE aomel object
     */
    void set_aomel(C_AOMEL_t c_aomel)
    {    	
    	// Only AOM keyboards already registered under this object id are updated; an unknown id is
    	// ignored.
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
    	
    	// The loop runs on the telegram's count field, not on the item list size, so the two must
    	// agree.
    	for (byte i=0; i<c_aomel.count; i++)
        {                      
    		aomel.insertItem((byte)i, (byte)c_aomel.items.get(i).type, c_aomel.items.get(i).icon, AOMELKeyboard.get_uni_string(c_aomel.items.get(i).label), c_aomel.items.get(i).value, (byte)c_aomel.items.get(i).ownership);           	     	     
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
    public void startRinging(int cadence) {  

    	Log.d("RefreshHandler", "startRinging Begin.");
    	//If there is no ringing ringtone when fallback, just return.
    	if(cadence == -1)
    	{
    		return;
    	}

        // A new player is created on every call, so the old one is released first to free its
        // native resources.
        if(mp != null) {
            mp.reset();
            mp.release();
        }
        // Cadence values outside 0 to 15 keep this default tone.
        int choice = R.raw.classic;

        switch(cadence) {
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
    		// This ringing cadence is separate from the tone selector argument. It decides whether
    		// a generated cadence stream or the raw resource is played.
    		int currentCadence = IPDSPManager.getInstance().getRinging_Cadence();
            mp.reset();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mp.setAudioAttributes(audioAttributes);
            } else {
                mp.setAudioStreamType(AudioManager.STREAM_RING);
            }
            mp.setLooping(true);    		           	
			
			String streamPath = null;
			
			boolean bUseCadence = IPDSPConfiguration.getUseCadence();
			if(IPDSPManager.getInstance().isOXOContext())
			{
				// In the OXO context, cadence 0 plays the raw tone directly. Any other cadence is
				// rendered to a temporary file.
				if (currentCadence == 0)
				{
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}				
				else
				{
					streamPath = createStreamForCadence(choice, currentCadence);
					// If no stream was produced, no data source is set. prepare() then fails and
					// the catch below falls back to the raw tone.
					if(streamPath != null)
					{
						mp.setDataSource(streamPath);
						File streamFile = new File(streamPath);  
						// The file is deleted right after setDataSource, once the player has been
						// given its path.
						streamFile.delete();
					}					
				}
			}
			else 
			{								
				boolean bApply_Cadence = IPDSPManager.getInstance().get_Apply_Cadence();
				// Otherwise a generated stream is used only when the cadence is not 3 and both the
				// manager flag and the configuration allow it. If any of these fails, the raw tone
				// is played.
				if (currentCadence != 3 && bApply_Cadence && bUseCadence)
				{							
					streamPath = createStreamForNewCadence(choice, currentCadence);
					if(streamPath != null)
					{
						Log.d("RefreshHandler", "startRinging: wav file path="+streamPath);						
						File streamFile = new File(streamPath);												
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

	        // The descriptor is closed here after setDataSource has consumed it. That is why the
	        // fallback below must reopen the resource.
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
						// reset() returns the player to idle, so the attributes, looping and data
						// source must all be set again before prepare.
						mp.reset();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							AudioAttributes audioAttributes = new AudioAttributes.Builder()
									.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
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

			// Vibration is considered in every mode except silent. In vibrate mode it always
			// happens; in normal mode only when the system setting is 1.
			if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) //if mode is different from RINGER_MODE_SILENT
			{	
				//Check the user setting
	        	int bUseVibrate = 0;				        	
	        	try 
	        	{
	        		// If the setting cannot be read, bUseVibrate stays 0 and normal mode does not
	        		// vibrate.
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
						// Repeat index 0 loops the whole pattern, including the 0 ms initial
						// delay, until cancel() is called in stopRinging.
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
		// to ringing whenever the cadence is not -1.
		IPDSPManager.getInstance().setAudioModeRinging();
        	
        Log.d("RefreshHandler", "startRinging: End.");	
    }
	
    /**
     * Stop ringing tone.
     */
    public void stopRinging() {

        Log.d("RefreshHandler", "stopRinging");
        // The ringing flag is cleared first, so it is reset even if stopping the player throws.
        IPDSPManager.setIsStartRinging(false);
        try {
            if(mp != null){
                mp.stop();
                mp.release();
                // Setting mp to null lets startRinging and later stopRinging calls skip the
                // already released player.
                mp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int currentAudioMode = IPDSPManager._instance.getCurrentAudioMode();
        Log.d("RefreshHandler", "stopRinging: current audio mode is: "+currentAudioMode);	
        // During a call the audio mode is left as it is. Only outside communication mode is it
        // returned to normal.
        if (currentAudioMode != AudioManager.MODE_IN_COMMUNICATION)
        {        
        	Log.d("RefreshHandler", "stopRinging: setAudioModeNormal");	
            IPDSPManager.getInstance().setAudioModeNormal();
        }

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
		// The source must be the dialog box whose timer fired; any other type throws
		// ClassCastException.
		NOEDialogBox dialogbox = (NOEDialogBox) source;
		
		//Hide or refresh the dialog box according to its mode
		if (dialogbox.mode() == 1) {
			dialogbox.set_visible(false);
			dialogbox.container().set_hasChanged(true);
		} else if (dialogbox.mode() == 2) {
			dialogbox.container().set_hasChanged(true);
		}

        // The timer is stopped before notifying, so the timeout is reported once per start.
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
			dialogbox.Dispose();
		}
    	
    	NOEView.screen.Refresh();
    }    
	
    public void refreshNOEView() {
    	if(noeTabsSurface != null)
    	{
    		noeTabsSurface.invalidate();
    	}		    	
	} 
	
	public void setSoftPhoneTFTPMissingState()
	{
		// The text is stored in NOEView.text even when no connect dialog exists, so the connecting
		// state can show it later.
		NOEView.text = MainActivity.mainApplicationContext.getString(R.string.TFTP_missing);
		//Check text to be displayed on view
		if (NOEView.connectDialogBox != null)
		{
			NOEView.connectDialogBox.set_label(NOEView.text);
			// A timeout of 0 is set so the message stays visible until it is replaced.
			NOEView.connectDialogBox.set_timeout(0);
			NOEView.connectDialogBox.set_visible(true);	
			NOEView.connectDialogBox.set_hasChanged(true);
			refreshNOEView();
		}	
	}
	
	public void setSoftPhoneConnectingState() {
		final int connectionState = 1;
		Log.v("cachLog", "setSoftPhoneConnectingState() connectState="+ connectionState);				
		
		//Check text to be displayed on view
		if (NOEView.connectDialogBox != null) 
		{
			// This reuses whatever text NOEView.text currently holds, such as the TFTP message set
			// above.
			NOEView.connectDialogBox.set_label(NOEView.text);
			NOEView.connectDialogBox.set_timeout(0);
			NOEView.connectDialogBox.set_visible(true);	
			NOEView.connectDialogBox.set_hasChanged(true);
			refreshNOEView();
		}	
	} 
}
//END OF DIALOGBOX TREATMENT
//##########################

/*
 * Shows the phone skin as a fragment, turning screen metrics into the shared static SkinParams,
 * sending key codes to MainActivity.OnKeyPressed from each button, and mirroring NOELeds states
 * onto the button images. onCreateView runs a fixed sequence: inflate, size the skin, wire the
 * buttons, attach a fresh NOEView, build the LED timer, apply the current LEDs, hide the parts
 * unused on the 8088 model, then set cadenasView. The LED timer is a Handler loop that sends a
 * message with arg1 -4 to the refresh handler every 250 ms. It keeps reposting only while
 * shouldStartLedsTimer is true, and that flag is set and cleared by startLedsTimer and
 * stopLedsTimer.
 */
package com.lorrero.proserv.ipdsp;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrero.proserv.ipdsp.Contacts.ContactsListActivity;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.crashreporting.ReportActivity;
import com.lorrero.proserv.ipdsp.crashreporting.ReportHandler;

import java.util.ArrayList;
import java.util.List;

public class PhoneFragment extends Fragment {
	private static final String TAG = "PhoneFragment";
	int slowCounter=0;
	
	/**
	 * Passed to MainActivity.startActivityForResult by the directory button, so the picked contact
	 * comes back through MainActivity's result callback, not this fragment's.
	 */
	protected static final int PICK_CONTACT=100; // Request code for contact list
	
	/** Alert Dialog  */
	public static AlertDialog	 alertPhone		  = null;
	public static InputMethodManager keyboardPhone 	  = null;
	
	/**
	 * Both are null until the first onCreateView and again after onDestroy; in those windows
	 * startLedsTimer and stopLedsTimer only change the flag.
	 */
	Handler ledTimerHandler=null;
	Runnable ledTimerRunnable=null;
	
	private View view;
	
	/**
	 * The size bucket of LARGE or XLARGE counts as a tablet; it reads
	 * MainActivity.mainApplicationContext, which must already be set.
	 */
	public static boolean isTablet(){
		boolean result=false;
		if ((MainActivity.mainApplicationContext.getResources().getConfiguration().screenLayout
		        & Configuration.SCREENLAYOUT_SIZE_MASK)
		        >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
		   result=true; 
		}
		Log.v(TAG," isTablet="+result);
		return result;
	}
	
	/**
	 * Width over usable height, where the status bar is taken off the height. Example: 1920x1080
	 * with no status bar gives 1.777, which is at least 1.73, so wideSkin is true; 1280x800 with a
	 * 25 px bar gives 1280/775 ≈ 1.65, so it is false.
	 */
	public static void defineHorizontalSkinType(){
		SkinParams.verticalSkin=false;
		SkinParams.ratio= (float)SkinParams.screenWidth/(SkinParams.screenHeight-SkinParams.statusBarHeight);
		SkinParams.wideSkin= (SkinParams.ratio>=1.73)?true:false;
	}
	
	/**
	 * Usable height over width. Non-tablets always get wideSkin, and the vertical margin flag too
	 * when the ratio is below 1.708: 1080x1920 with a 63 px bar gives 1857/1080 ≈ 1.719, so no
	 * margin. Tablets get wideSkin false.
	 */
	public static void defineVerticalSkinType(){
		SkinParams.verticalSkin=true;
		SkinParams.ratio= (float)(SkinParams.screenHeight-SkinParams.statusBarHeight)/(float)SkinParams.screenWidth;
		if (!isTablet()){
			SkinParams.wideSkin=true;
			if(SkinParams.ratio<1.708){SkinParams.wideSkinWithVerticalMargin=true;}}
		else{SkinParams.wideSkin=false;}
	}
	
    /**
     * Read by the runnable at the end of each tick; clearing it ends the loop even if a tick is
     * already running.
     */
    private boolean shouldStartLedsTimer=false;

    /**
     * Each call posts one more tick without removing any pending tick, so two calls in a row run
     * two loops side by side; refreshLeds avoids this by stopping first.
     */
    public void startLedsTimer(){
		/*
		 *       Start the LedsTimer 
		 */
    	shouldStartLedsTimer=true;
    	if(ledTimerHandler!=null){
    		ledTimerHandler.postDelayed(ledTimerRunnable, 250);
    	}
	}
	
    /**
     * removeCallbacks drops only the tick still waiting; a tick already running sees the cleared
     * flag and does not repost.
     */
    public void stopLedsTimer(){
		/*
		 *       Stop the LedsTimer 
		 */
    	shouldStartLedsTimer=false;
    	if(ledTimerHandler!=null){
    		ledTimerHandler.removeCallbacks(ledTimerRunnable);
    	}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	view = inflater.inflate(R.layout.phone_fragment_layout, container, false);
    	
    	//Configure layout of skin
    	configureLayout();
    	
    	//Configure button callbacks
        configureButtonCallBack();
        
        //Init Noe layout
        startNoeLayout();
        
	    /* Handle Runnable into the Handler 
	     */
        // A view built again drops the former view's pending tick: it would go on beside the new one.
        if (ledTimerHandler != null) ledTimerHandler.removeCallbacks(ledTimerRunnable);
        // Created during onCreateView, on the main thread, so ticks run on that thread's looper
        // and may touch views.
        ledTimerHandler = new Handler();
        ledTimerRunnable = new Runnable() {
            @Override
            public void run() {
                
            	// A new Message on every tick, with arg1 -4 and a null obj, for the refresh
            	// handler to act on.
            	Message msg = new Message();
            	msg.arg1 = -4;
            	msg.obj = null;
            	
            	IPDSPManager.getInstance().getRefreshHandler().sendMessage(msg);
            	
            	if(shouldStartLedsTimer){ledTimerHandler.postDelayed(this, 250);}
            }
        };
        // Sets the first button states and decides whether the loop should run, now that the
        // handler and runnable exist.
        refreshLeds();
        
        hideNotificationLedFor8088();
        hideBottomButtonsFor8088();
    	refreshCadenas();
        return view;
    }

	/**
	 * cadenasView is visible only while the refresh handler reports isEncrypted and the manager is
	 * connected; every other combination hides it.
	 */
	private void refreshCadenas() {
		IPDSPManager ipdspManager = IPDSPManager.getInstance();
		RefreshHandler refreshHandler = IPDSPManager.getInstance().getRefreshHandler();
		if(refreshHandler.isEncrypted && ipdspManager.isStateConnected()){
			showCadenas();
		} else {
			hideCadenas();
		}
	}

	/**
	 * Method hides the bottom buttons from the SKIN for 8088 telephone
	 */
	private void hideBottomButtonsFor8088() {
		// Exact, case-sensitive match on Build.MODEL, so any other model string leaves the bottom
		// buttons visible.
		if (! Build.MODEL.equals("8088 Smart Deskphone")) {
			// must be only for 8088
			return;
		}
		view.findViewById(R.id.bottomButtons).setVisibility(View.GONE);
	}

	/**
	 * Method hides the notification led for 8088 telephone
	 */
	private void hideNotificationLedFor8088() {
		if (! Build.MODEL.equals("8088 Smart Deskphone")) {
			// must be only for 8088
			return;
		}
		view.findViewById(R.id.ledImage).setVisibility(View.GONE);
	}

    
    /**
     * Does nothing unless NOELeds holds more than 2 LEDs. Mode 0 turns a LED off and mode 1 turns
     * it on; any other mode is not drawn here. For example, LED 3 in mode 1 sets f1Button
     * activated. Index 0 reaches changeLed but matches no case.
     */
    public void refreshLeds(){
    	if (NOELeds.count()>2){
	    	for(int i = 0; i < NOELeds.count(); ++i){
	    		if (NOELeds.getLedMod(i)==0 || NOELeds.getLedMod(i)==1){
	    			changeLed(i,((NOELeds.getLedMod(i)==1)?true:false),NOELeds.getColor(i));
	    			
	    		}
	    	}
	    	// Stop before a possible restart, so repeated refreshes leave at most one loop from
	    	// this path.
	    	stopLedsTimer();
	       	if (NOELeds.isTimerLedsTobeActivated()){startLedsTimer();}
	    }
    }
    
    public void hideCadenas(){
    	view.findViewById(R.id.cadenasView).setVisibility(View.GONE);
    }
    
    public void showCadenas(){
    	view.findViewById(R.id.cadenasView).setVisibility(View.VISIBLE);
    }
    
    /**
     * getActivity is null and isAdded is false while the fragment is detached; the call is made
     * only when both checks pass.
     */
    public void changePhoneFragment(){
    	if(((MainActivity)getActivity())!= null && isAdded()==true){
			((MainActivity)getActivity()).gobackToPhoneFragment();
		}
    }
    
    /**
     * Maps LED ids 1 to 7 onto skin views and ignores any other id. It is a no-op until
     * onCreateView has set view.
     */
    public void changeLed(int identifiant, boolean display,byte byLedColor){
    	if (view!=null){
		    switch(identifiant){
		    	case 1: if(display){
		    				((ImageView)view.findViewById(R.id.mevoButton)).setActivated(true);
		    			}else{
		    				((ImageView)view.findViewById(R.id.mevoButton)).setActivated(false);
		    		   	}
						break;	
		    	case 2: if(display){
		    				((ImageView)view.findViewById(R.id.muteButton)).setActivated(true);
		    			}else{
		    				((ImageView)view.findViewById(R.id.muteButton)).setActivated(false);
		    		   	}
		    			break;
		    	case 3: if(display){
		    				((ImageView)view.findViewById(R.id.f1Button)).setActivated(true);
		    			}else{
		    				((ImageView)view.findViewById(R.id.f1Button)).setActivated(false);
		    		   	}
		    			break;
		    	case 4: if(display){
		    				((ImageView)view.findViewById(R.id.f2Button)).setActivated(true);
		    			}else{
		    				((ImageView)view.findViewById(R.id.f2Button)).setActivated(false);
		    		   	}
		    			break;
		    	// Color 0 is drawn with the activated state and any other color with the pressed
		    	// state. A change of color does not clear the other state.
		    	case 5: if(byLedColor==0){
				    		if (display){														
				    			((ImageView)view.findViewById(R.id.ledImage)).setActivated(true);
		    				}else{
		    					((ImageView)view.findViewById(R.id.ledImage)).setActivated(false);		
		    				}
				    	}else{
				    		if (display){
				    			((ImageView)view.findViewById(R.id.ledImage)).setPressed(true);
		    				}else{
		    					((ImageView)view.findViewById(R.id.ledImage)).setPressed(false);		
		    				}
				    	}
		    			break;
		    	case 6: if (display){
		    				((ImageView)view.findViewById(R.id.releaseButton)).setActivated(true);
		    				// Turning LED 6 on also returns the activity to the phone fragment,
		    				// under the same guards as changePhoneFragment.
		    				if(((MainActivity)getActivity())!= null && isAdded()==true){
		    					((MainActivity)getActivity()).gobackToPhoneFragment();
		    				}
		    			}else{
		    				((ImageView)view.findViewById(R.id.releaseButton)).setActivated(false);
		    		   	}
		    			break;
		    	case 7: if (display){
		    				((ImageView)view.findViewById(R.id.okButton)).setActivated(true);
		    			}else{
		    				((ImageView)view.findViewById(R.id.okButton)).setActivated(false);
		    		    }
		    			break;
		    }
    	}
    }
    
    /**
     * Each rebuilt view gets a new NOEView, which replaces MainActivity.noeTabsSurface and is
     * registered with the refresh handler, so later drawing goes to the surface now on screen.
     */
    private void startNoeLayout(){
    	MainActivity mainActivity = MainActivity.mainActivity;
		FrameLayout layout = (FrameLayout)view.findViewById(R.id.noeTabsView);
		MainActivity.mainActivity.noeTabsSurface=new NOEView(mainActivity);
		layout.addView(MainActivity.mainActivity.noeTabsSurface);
		MainActivity.mainActivity.noeTabsSurface.invalidate();
		if(IPDSPManager.getInstance() !=null && IPDSPManager.getInstance().getRefreshHandler() != null
		   && MainActivity.mainActivity != null){
			IPDSPManager.getInstance().getRefreshHandler().setNoeView(MainActivity.mainActivity.noeTabsSurface);
		}
    }
    
   
	/**
	 * Each button sends its own key code to MainActivity. Long presses exist only on back and bis.
	 */
	private void configureButtonCallBack(){
	    view.findViewById(R.id.backButton).setOnLongClickListener(new OnLongClickListener(){
        	@Override
        	public boolean onLongClick(View v) {
        		MainActivity.OnLongKeyPressed('\ue115');
        		return true;
        	}
        });
		view.findViewById(R.id.backButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {        		
        		MainActivity.OnKeyPressed('\ue115');
        	}
        });
        
		view.findViewById(R.id.infoButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {        		
        		MainActivity.OnKeyPressed('\ue116');
        	}
        }); 		
		
		// Sends the key, then clears LED 7 on screen and in NOELeds, so that a later refreshLeds
		// does not turn it back on.
		view.findViewById(R.id.okButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.OnKeyPressed('\ue110');
        		changeLed(7,false,(byte)0);
        		NOELeds.setOn(7,false);
        		NOELeds.setLedMod(7,0);
        	}
        });
		
		view.findViewById(R.id.f1Button).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.OnKeyPressed('\ue120');
        	}
        });
		
		view.findViewById(R.id.f2Button).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.OnKeyPressed('\ue121');
        	}
        });			
        
		view.findViewById(R.id.mevoButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.OnKeyPressed('\ue102');
        	}
        });
		
		view.findViewById(R.id.releaseButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.OnKeyPressed('\ue100');
        	}
        });
		
		view.findViewById(R.id.bisButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.OnKeyPressed('\ue101');
        	}
        });
		
		// Sends the same code as a short press on bis, with the second argument true to mark the
		// long press.
		view.findViewById(R.id.bisButton).setOnLongClickListener(new OnLongClickListener(){
        	@Override
        	public boolean onLongClick(View v) {
        		MainActivity.OnKeyPressed('\ue101',true);
        		return true;
        	}
        });
		
		view.findViewById(R.id.zeroButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		// The soft keyboard is hidden before the digit is sent.
        		MainActivity.OnKeyPressed('0');
        	}
        });
			
		// Like zero, each digit, star and diez button hides the soft keyboard first, then sends
		// its character.
		view.findViewById(R.id.oneButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('1');
        	}
        });
			
		view.findViewById(R.id.twoButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('2');
        	}
        });
		
		view.findViewById(R.id.threeButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('3');
        	}
        });
		
		view.findViewById(R.id.fourButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('4');
        	}
        });
		
		view.findViewById(R.id.fiveButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('5');
        	}
        });
		
		view.findViewById(R.id.sixButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('6');
        	}
        });
		
		view.findViewById(R.id.sevenButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('7');
        	}
        });
		
		view.findViewById(R.id.eightButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('8');
        	}
        });
		
		view.findViewById(R.id.nineButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('9');
        	}
        });
		
		view.findViewById(R.id.starButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('*');
        	}
        });
		
		view.findViewById(R.id.diezButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		MainActivity.hideSoftKeyboard(MainActivity.mainApplicationContext,
        				MainActivity.mainActivity.findViewById(R.id.mainLayout));
        		MainActivity.OnKeyPressed('#');
        	}
        });
		
		view.findViewById(R.id.settingButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		// The item order must match the switch cases below: 0 is settings, 1 is send logs,
        		// 2 is exit.
        		final CharSequence[] items = {getString(R.string.View_Settings), getString(R.string.send_my_log), getString(R.string.Exit)};
        		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
        		builder.setTitle(R.string.Select_Action);
        		builder.setItems(items, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int item) {
        				switch(item){
        					case 0: 	/* Settings */
        								MainActivity.mainActivity.viewSettingActivity();
        								break;
        					case 1:		/* send my logs */
                                        System.out.println("###############################################################");
                                        System.out.println("#################### Send My Logs #############################");
                                        System.out.println("###############################################################");

                                        // The screenshot is optional; when getScreenshot returns
                                        // null, the report intent gets a null file name.
                                        String screenshotFile = null;
                                        Bitmap bitmap = ReportHandler.getScreenshot();
                                        if(bitmap != null) {
                                            screenshotFile = ReportHandler.saveScreenShot(bitmap);
                                        }
                                        MainActivity.mainApplicationContext.startActivity(ReportActivity.createIntent(MainActivity.mainApplicationContext, null, screenshotFile));
                                        // Set after starting ReportActivity, matching what the
                                        // directory button does after starting the contact list.
                                        MainActivity.childWindowsVisible = true;
        								break;
        					case 2:		/* Exit application */	        				
			                       	    // A second dialog confirms the exit: positive calls
			                       	    // exitApplication and negative only closes it.
			                       	    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							                   public void onClick(DialogInterface dialog,int which) {
											   switch (which){
										           case DialogInterface.BUTTON_POSITIVE: MainActivity.mainActivity.exitApplication();
			      								           break;
	      								        case DialogInterface.BUTTON_NEGATIVE:
	            								           break;    
  					               					}
                                			   }
				                    	};          
				                    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.create();
 				                    	// alertPhone is replaced by this confirmation dialog,
 				                    	// overwriting the action list stored below.
 				                    	alertPhone=builder.setMessage(getResources().getString(R.string.Exit_Message)).setPositiveButton("Yes", dialogClickListener)
				                    		.setNegativeButton("No", dialogClickListener).show();
				                        break;
									}
	            					
	       				}
	   				});
        			alertPhone = builder.create();
        			alertPhone.show();
        	}
        });
	 		
		view.findViewById(R.id.directoryButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Intent intentContactList = new Intent(MainActivity.mainActivity.getBaseContext(),com.lorrero.proserv.ipdsp.Contacts.ContactsListActivity.class);
                MainActivity.mainActivity.startActivityForResult(intentContactList,PICK_CONTACT);				
    		    MainActivity.childWindowsVisible=true;
        	}
        });
			
		view.findViewById(R.id.keyboardButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		// Looked up on each tap; toggleSoftInput shows the keyboard when it is hidden and
        		// hides it when it is shown.
        		keyboardPhone = (InputMethodManager)MainActivity.mainActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
        		keyboardPhone.toggleSoftInput(0,0);
        	}
        });
		
		view.findViewById(R.id.muteButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {        		
        		MainActivity.OnKeyPressed('\ue104');
        	}
        });

		// The second label depends on whether a Bluetooth headset is connected, but its action is
		// the same either way: any choice other than index 0 turns the loudspeaker off.
		view.findViewById(R.id.airplayButton).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
				List<CharSequence> list = new ArrayList<CharSequence>();
				list.add(getString(R.string.enable_loud_speaker));

        		if (IPDSPManager.getInstance().getIsBluetoothHeadsetConnected()) {
        			list.add(getString(R.string.use_bluetooth_headset));
        		} else {
        			list.add(getString(R.string.disable_loud_speaker));
        		}
        		CharSequence[] items = list.toArray(new CharSequence[list.size()]);

        		// (index == 0) => speakerphone on, (index == 1) => speakerphone off.
        		int index = IPDSPManager.getInstance().isLoudSpeakerEnabled() ? 0 : 1;
        		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
				builder.setTitle(R.string.Select_Action);
				builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
        				if (item == 0)
        					IPDSPManager.getInstance().enableLoudSpeaker(true);
        				else
        					IPDSPManager.getInstance().enableLoudSpeaker(false);
       				}
				});
				alertPhone = builder.create();
				alertPhone.show();
        	}
        });
	}
	
	/**
	 * Screen size and status bar height must be read first, since the skin type and background
	 * size are computed from them. Any exception is shown in an alert dialog, not thrown.
	 */
	private void configureLayout(){
		try{
			getScreenSize();
			getStatusBarHeight();
			if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				defineHorizontalSkinType();
				configureMainBackground();
				// mainWidth scaled against the 1024 px landscape reference; the F literal forces
				// float division, so for example a mainWidth of 1280 gives 1.25.
				SkinParams.mainRatio=SkinParams.mainWidth/1024F;
			}else{
				defineVerticalSkinType();
				configureVerticalMainBackground();
				SkinParams.mainRatio=SkinParams.mainWidth/768F;
			}
			//----------------------------------------------------------------------
			// If change orientation and the Dtls form opened, so display it again.
			//----------------------------------------------------------------------
			Log.v(TAG,"Change orientation,so show Dtls form again if already opened.");
			DtlsManagerForm dtlsManagerForm = DtlsManagerForm.getInstance();
			// The skin is rebuilt on each rotation, so an open Dtls form is shown again over the
			// new layout.
			if(IPDSPManager.getInstance().isOpened)
			{
				dtlsManagerForm.showDtlsForm();
			}
		}
		catch(Exception e){
			MainActivity.mainActivity.pushAlertDialog("Exception",e.getMessage());
		}	
	}
	
	/**
	 * Fills the usable height and derives the width from a 1024-wide reference. Example: height
	 * 1080 with no status bar on a wide skin gives 1080*1024/594 ≈ 1861.
	 */
	private void configureMainBackground(){
	    int referenceHeight = (SkinParams.wideSkin)?594:749;
		SkinParams.mainHeight=SkinParams.screenHeight-SkinParams.statusBarHeight;
		SkinParams.mainWidth=SkinParams.mainHeight*1024/referenceHeight;		
	}
	
	/**
	 * With the margin flag the height is filled and the width derived; without it the width is
	 * filled and the height derived. Example: width 1080 on a wide skin without margin gives
	 * 1080*1312/768 = 1845.
	 */
	private void configureVerticalMainBackground(){
		int referenceHeight = (SkinParams.wideSkin)?1312:1004;
		if(SkinParams.wideSkinWithVerticalMargin){
			SkinParams.mainHeight=SkinParams.screenHeight-SkinParams.statusBarHeight;
			SkinParams.mainWidth=SkinParams.mainHeight*768/referenceHeight;	
		}else{
			SkinParams.mainWidth=SkinParams.screenWidth;
			SkinParams.mainHeight=SkinParams.mainWidth*referenceHeight/768;	
		}
	}
	
	/**
	 * Reads the default display of MainActivity.mainActivity, so that activity must exist before
	 * the skin is sized.
	 */
	private void getScreenSize(){
		DisplayMetrics metrics = new DisplayMetrics();
		MainActivity.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		SkinParams.screenWidth = metrics.widthPixels;
		SkinParams.screenHeight = metrics.heightPixels;
		Log.v(TAG,"widthPixels="+SkinParams.screenWidth+" heightPixels="+SkinParams.screenHeight);
	}
	
	/**
	 * Reset to 0 first, so if the system has no status_bar_height dimen, nothing is subtracted
	 * from the height.
	 */
	private void getStatusBarHeight(){
		SkinParams.statusBarHeight=0;
		int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
		if (resourceId > 0){SkinParams.statusBarHeight=getResources().getDimensionPixelSize(resourceId);}	
		Log.v(TAG,"StatusBarHeight="+SkinParams.statusBarHeight);
	}

	/**
	 * Stops the loop before dropping the references; after this, start and stop only change the
	 * flag until a new view builds a new handler.
	 */
	@Override
  	public void onDestroy(){
		Log.v(TAG,"Activity destroyed");
		stopLedsTimer();
		ledTimerHandler=null;
		ledTimerRunnable=null;
		super.onDestroy();
	}
}

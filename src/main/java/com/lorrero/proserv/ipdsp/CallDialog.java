/*
 * Shows and maintains one incoming-call dialog whose state lives entirely in static fields, so
 * every caller shares the same dialog and the same flags. updateMsgCallDialog and updateCallDialog
 * decide whether to act from the refresh handler's LED flag, the stop-ringing flag and the
 * interphony or communication state. They then either replace the text of a dialog that is already
 * open or build a new one through showCompleteDialog. showCompleteDialog inflates the layout,
 * wires the answer and hang-up buttons, sizes the window from SkinParams and the screen
 * orientation, and shows it. closeCallDialog resets the click flags and dismisses, while
 * isClosedBySystem dismisses and marks the dialog closed so updateCallDialog may show it again.
 */
package com.lorrero.proserv.ipdsp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

//=================================================================================================
public class CallDialog {
	private static final String TAG = "CallDialog";
	//=================================================================================================
	private static ImageView answerIconView ;
	private static ImageView declineIconView ;
	private static TextView titleTextView;
	private static TextView contentTextView;	
	private static LinearLayout layout_icones = null;
	private static RelativeLayout layoutDialog;
	/**
	 * isOpened is set just before show and cleared on dismissal, by either button, or when show
	 * fails; isClosed is set only by isClosedBySystem and cleared by showCompleteDialog, and one
	 * of the two must be true for updateCallDialog to proceed.
	 */
	private static boolean isOpened    = false ;
	private static boolean isClosed    = false ;
	/**
	 * Cleared whenever showCompleteDialog receives a new message and by closeCallDialog; while
	 * set, updateCallDialog will not rebuild a closed dialog.
	 */
	public static boolean  isAnswerClicked   = false ;//the call has been responded
	/**
	 * Set by the hang-up button and cleared by answer or closeCallDialog; while set, the update
	 * methods keep working after the LED flag drops, and a rebuilt dialog uses the hangup_call
	 * icon instead of hangup_call_main.
	 */
	public static boolean  isStopRingingClicked   = false ;//user wants to stop ringing
	/**
	 * Created once and reused, with showCompleteDialog replacing its content view on each build;
	 * it is set back to null only when show throws, so the next build creates a fresh Dialog.
	 */
	private static Dialog incomingCallDialog = null ;


	/**
	 * Set only when showing the dialog throws; nothing in this class clears it.
	 */
	public static boolean isActivityFinished = false;

	/**
	 * Cleared when a button dismisses the dialog and by closeCallDialog.
	 */
	public static boolean isFromNotif = false;


	//=================================================================================================
	public static void setFromNotif(boolean isFromNotif) {
		CallDialog.isFromNotif = isFromNotif;
	}

	//=================================================================================================
	public static void setcontentTextView(String msg) {
		// Needs contentTextView, which exists only after showCompleteDialog has inflated the
		// layout at least once.
		contentTextView.setText(msg);
		contentTextView.refreshDrawableState();
	}
	//=================================================================================================
	public static boolean isOpenedCallDialog() {
		// The dialog counts as open only when it exists, its window reports showing and the local
		// flag agrees; after any dismissal the flag is false.
		return ((incomingCallDialog != null) && (incomingCallDialog.isShowing()) && (isOpened));
	}

	/**
	 * msgDialog holds the last text passed to showCompleteDialog other than "??"; msgDialogBefore
	 * is a one-slot backup filled by SaveMsgDialog.
	 */
	static public String msgDialog = "";
	static public String msgDialogBefore = "";

	//=================================================================================================
	public static void SaveMsgDialog() {
		// Only one level is kept, so a second save overwrites the first.
		msgDialogBefore = msgDialog;
	}

	//=================================================================================================
	public static void RestoreMsgDialog() {
		// Puts the backup back and empties the slot, so a second restore yields an empty message;
		// it also writes the text into the visible view, which must already exist.
		msgDialog       = msgDialogBefore;
		msgDialogBefore = "";
		setcontentTextView(msgDialog);	
	}

	//=================================================================================================
	public static void displayStates() {
		// Debug output of the flags that the update methods test before showing or refreshing the
		// dialog.
		Log.d(TAG, "\n\n ==> ###########################################");
		Log.d(TAG, "\n\n ==> displayStates :isOpened="  		 + isOpened);
		Log.d(TAG, "\n\n ==> displayStates :isClosed=" 		 + isClosed);
		Log.d(TAG, "\n\n ==> displayStates :isAnswerClicked=" 		 + isAnswerClicked);
		Log.d(TAG, "\n\n ==> displayStates :isStopRingingClicked=" 		 + isStopRingingClicked);
		Log.d(TAG, "\n\n ==> displayStates :isFromNotif=" 		 + isFromNotif);
		Log.d(TAG, "\n\n ==> displayStates :activate_led_ok=" 	 + IPDSPManager.getInstance().getRefreshHandler().activate_led_ok);
		Log.d(TAG, "\n\n ==> displayStates :InCommunication=" 	 + IPDSPManager.getInstance().InCommunication());
		Log.d(TAG, "\n\n ==> displayStates :getIsStartRinging=" + IPDSPManager.getIsStartRinging());
	}

	
	//=================================================================================================
	public static void updateMsgCallDialog(String sDisplayName, String sDisplayNumber) {
		//=================================================================================================
		if(IPDSPManager.getInstance().getRefreshHandler().activate_led_ok == false) { //no phone call
			// Without a call LED, the method continues only after the user pressed hang-up, so
			// caller details can still be shown while ringing is stopped.
			if(isStopRingingClicked  == false)
				return;
		}
	
		//=================================================================================================
		if ((IPDSPManager.getInstance().isInterphonyLedOn() == true) || (IPDSPManager.getInstance().InCommunication() == true)) {//interphony call
			// An interphony call or an established communication never gets the caller dialog from
			// this method.
			return;
		}
		
		//=================================================================================================
		if( ( (IPDSPManager.getInstance().getRefreshHandler().activate_led_ok == true) || (isStopRingingClicked  == true) )  ) {
			// The text is the name, a newline, the number and a trailing newline; for example
			// "Reception" and "201" give "Reception\n201\n".
			String s = "";
			s = sDisplayName	+ "\n" + sDisplayNumber+"\n";
		
			// An open dialog only has its text replaced, while its buttons and size stay as built.
			if (isOpened)  {//Dialog is Opened
				Log.d(TAG, "\n\n ==> updateMsgCallDialog : update contentTextView:" + s);
				contentTextView.setText(s);
			} else {
				// A closed dialog is built only while ringing is in progress, so a name update
				// that arrives after ringing ends does not reopen it.
				if(IPDSPManager.getIsStartRinging()) {
					Context context = IPDSPManager.getInstance().context; 
					Log.d(TAG, "\n\n ==> updateMsgCallDialog : showCompleteDialog:" + s);
					Drawable hangUpIcon ;
					if( isStopRingingClicked == true )
						hangUpIcon  =  context.getResources().getDrawable(R.drawable.hangup_call, null);
					else  {
						hangUpIcon  =  context.getResources().getDrawable(R.drawable.hangup_call_main, null);
					}
					Drawable answerIcon = context.getResources().getDrawable(R.drawable.answer_call_main, null);
					// The screen is woken before the dialog appears, and the answer button ends
					// the wake-up.
					IPDSPManager.wakeUpScreen();			
					showCompleteDialog(context, s, answerIcon, hangUpIcon );
				}
			}	
		}
	}

	//=================================================================================================
	public static void updateCallDialog() {
		// Only a dialog that is open or was closed by the system is refreshed; before the first
		// show both flags are false, so this method never creates the first dialog.
		if  ( (isOpened == false) && (isClosed == false) ) {
			return;
		}
		
		//=================================================================================================
		if(IPDSPManager.getInstance().getRefreshHandler().activate_led_ok == false) { //no phone call
			if(isStopRingingClicked  == false)
				return;
		}
	
		//=================================================================================================
		if ((IPDSPManager.getInstance().isInterphonyLedOn() == true) || (IPDSPManager.getInstance().InCommunication() == true)) {//interphony call
			return;
		}
		
		//=================================================================================================
		if( ( (IPDSPManager.getInstance().getRefreshHandler().activate_led_ok == true) || (isStopRingingClicked  == true) ) ) { //led is on or stop is pressed 
			String s = "";
			// The text comes from the refresh handler rather than from arguments; if it is "??",
			// showCompleteDialog reuses the stored message.
			s = IPDSPManager.getInstance().getRefreshHandler().getDialogMessage();
		
			if (isOpened)  {//Dialog is Opened  
				Log.d(TAG, "\n\n ==> updateCallDialog : update contentTextView:" + s);
				contentTextView.setText(s);
			} else {//Dialog is not opened  
				// After an answer the dialog is not rebuilt even if the system closed it, until a
				// new message reaching showCompleteDialog clears isAnswerClicked.
				if(isAnswerClicked == true) { // the call has been answered 
					Log.d(TAG, "\n\n ==> updateCallDialog : isAnswerClicked return.");
					return;
				} else {
					Context context = IPDSPManager.getInstance().context; 
					Log.d(TAG, "\n\n ==> updateCallDialog : showCompleteDialog:" + s);
					Drawable hangUpIcon  ;
					if( isStopRingingClicked == true )
						hangUpIcon  =  context.getResources().getDrawable(R.drawable.hangup_call, null);
					else  {
						hangUpIcon  =  context.getResources().getDrawable(R.drawable.hangup_call_main, null);
					}
					Drawable answerIcon = context.getResources().getDrawable(R.drawable.answer_call_main, null);
					IPDSPManager.wakeUpScreen();			
					showCompleteDialog(context, s, answerIcon, hangUpIcon );
				}
			}	
		}
	}

	//=================================================================================================
	public  static void showCompleteDialog(final Context context, String message, Drawable answerIcon,Drawable hangUpIcon) {
		// Reuses the single Dialog, rebuilds its content each time, and returns without showing
		// when the message resolves to empty.
		Log.d(TAG, "\n\n ==> showCompleteDialog  Start ....................");
		if (incomingCallDialog == null) {
			Log.d(TAG, "\n\n ==> showCompleteDialog : incomingCallDialog = new Dialog");
			incomingCallDialog = new Dialog(context, R.style.IncomingCallDialogStyle); 
		}
		if (message.compareTo("??") == 0) {// "??" keeps the previous message
			// With "??", nothing happens when the dialog was never opened, was not closed by the
			// system and no call LED is on; on that path isClosed is also left unchanged.
			if ((isOpened == false) && (isClosed == false) && (IPDSPManager.getInstance().getRefreshHandler().activate_led_ok == false)) {
				return;
			}
			message = msgDialog;
		} else {
			// A new message is stored for later "??" calls and starts a fresh call, so an earlier
			// answer no longer blocks updateCallDialog.
			msgDialog = message;
			isAnswerClicked = false;
		}
		// After this, only isOpened keeps updateCallDialog working; if the method then returns on
		// an empty message, the dialog counts as neither open nor closed.
		isClosed = false;
		// An empty stored message, as before the first one, shows nothing.
		if (msgDialog.isEmpty() == true) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh view tree is inflated on every build, so the static view fields and the
		// listeners set below belong to the latest layout.
		final View dialogView = inflater.inflate(R.layout.dialog_custom, null);

		contentTextView = (TextView) dialogView.findViewById(R.id.caller_content);
		titleTextView   = (TextView) dialogView.findViewById(R.id.title_content);
	
		answerIconView = (ImageView) dialogView.findViewById(R.id.answer_icon);
   	    declineIconView = (ImageView) dialogView.findViewById(R.id.decline_icon);
		
		contentTextView.setText(message);
		
		layout_icones = (LinearLayout) dialogView.findViewById(R.id.layout_images);
		//=================================================================================================
		answerIconView.setImageDrawable (answerIcon);
		// Answer marks the call answered, shows the pressed icon, forwards the answer key to
		// MainActivity, dismisses the dialog when it is really showing, and ends the screen
		// wake-up.
		answerIconView.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				isAnswerClicked = true ; //before OnKeyPressed
				isStopRingingClicked   = false ;
				
				answerIconView.setImageResource(R.drawable.answer_call);
				answerIconView.refreshDrawableState();
				
				MainActivity.OnKeyPressed('\ue110');
				// isOpened is cleared before dismiss, so later checks see a closed dialog even if
				// dismiss throws.
				if ((incomingCallDialog != null) && (incomingCallDialog.isShowing()) && (isOpened == true) ) {
					isOpened = false;
					try {
						setFromNotif(false);
						Log.d(TAG, "==> setOnClickListener : incomingCallDialog.dismiss");
						incomingCallDialog.dismiss();			
					} catch (Exception e) {
						Log.d(TAG, "==> 1-Exception in incomingCallDialog.dismiss:"+e.getMessage());
					}					
				}
				IPDSPManager.endWakeUpScreen();
			  }
			});
	//=================================================================================================
		declineIconView.setImageDrawable(hangUpIcon);
		// Hang-up stops the ringing through the refresh handler and swaps in the hangup_call icon,
		// leaving the dialog open unless a communication is already established.
		declineIconView.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
					isStopRingingClicked=true;
					declineIconView.setImageResource(R.drawable.hangup_call);
					declineIconView.refreshDrawableState();
					IPDSPManager.getInstance().getRefreshHandler().stopRinging();
					if (IPDSPManager.getInstance().InCommunication() == true) {
						   MainActivity.OnKeyPressed('\uE100');
						   // Setting isAnswerClicked here stops updateCallDialog from rebuilding
						   // the dialog for this call.
						   isAnswerClicked = true ;
						   if (( incomingCallDialog != null) && (incomingCallDialog.isShowing()) && (isOpened == true) ) {
					 			isOpened = false;
								try {
									setFromNotif(false);
									Log.d(TAG, "==> setOnClickListener : incomingCallDialog.dismiss");
									incomingCallDialog.dismiss();			
								} catch (Exception e) {
									Log.d(TAG, "==> 1.1-Exception in incomingCallDialog.dismiss:"+e.getMessage());
								}	    
						   }
					}
			  }
			});
    
   	//=================================================================================================
		layoutDialog = (RelativeLayout) dialogView.findViewById(R.id.layout_dialog);
		// The empty listener makes the dialog body clickable, so taps on it are handled by the
		// layout and do nothing.
		layoutDialog.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			  }
		});
	
		
		//=================================================================================================
		incomingCallDialog.setCancelable(false);
		// With both cancel paths off, neither the back key nor a touch outside closes the dialog;
		// it closes through the buttons, closeCallDialog or isClosedBySystem.
		incomingCallDialog.setCanceledOnTouchOutside(false);
	
		//=================================================================================================
		incomingCallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		  @Override
		  public void onDismiss(DialogInterface dialog) {
			// Any dismissal, whichever path caused it, clears isOpened.
			isOpened = false;
		  	 if ( (incomingCallDialog != null) && (incomingCallDialog.isShowing()) && (isOpened == true) ) {
			  try {
				Log.d(TAG, "==> setOnDismissListener : incomingCallDialog.dismiss");
				incomingCallDialog.dismiss();
			  } catch (Exception e) {
			   Log.d(TAG, "==> 2-Exception in incomingCallDialog.dismiss:"+e.getMessage());
			  }
		  	 }
		  }
		});	
	
		//=================================================================================================
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		incomingCallDialog.setContentView(dialogView, params);
	
		//=================================================================================================
		Window window = incomingCallDialog.getWindow();
		// Size changes made to these attributes take effect when setAttributes is called at the
		// end.
		android.view.WindowManager.LayoutParams wlp = window.getAttributes();
	
		//=================================================================================================
		//screen resolution
		DisplayMetrics metrics = new DisplayMetrics();
	    // The screen size comes from the main activity, not from the passed context, and is used
	    // only to decide the orientation.
	    MainActivity.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int widthPixels = metrics.widthPixels;
	    int heightPixels = metrics.heightPixels;
	    int statusbarHeight = 0;
	    // getIdentifier returns 0 when the platform has no such dimension, which leaves the status
	    // bar height at 0.
	    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0)
	    {
	        statusbarHeight = context.getResources().getDimensionPixelSize(resourceId);
	    }
	    // The status bar is removed before the comparison; for example 1080 x 1100 with a 63-pixel
	    // bar becomes 1080 x 1037 and counts as landscape.
	    heightPixels -= statusbarHeight;
	  
		//=================================================================================================
	    Drawable myIcon  =  context.getResources().getDrawable(R.drawable.answer_call_main, null);
	    // Both buttons are sized from the minimum size of the answer drawable, whichever icon they
	    // actually show.
	    int heightIcon = myIcon.getMinimumHeight();
	    int widthIcon  = myIcon.getMinimumWidth();
	    context.getResources().getDrawable(R.drawable.hangup_call_main, null);
 
	    
	    //=================================================================================================
	    int iWidth  = 100;
		int iHeight = 120;
	    boolean bLandscape = (widthPixels > heightPixels);
	    if (bLandscape == true) {// landscape
    	  iHeight = SkinParams.mainHeight*4/5;
    	  iWidth =  SkinParams.mainWidth*4/5;
	    } else {// portrait
	      // Portrait example: mainHeight 1000 and mainWidth 600 give 1000*4/5-150 = 650 high and
	      // 600*4/5+75 = 555 wide, using integer division.
	      iHeight = SkinParams.mainHeight*4/5-150;
	      iWidth =   SkinParams.mainWidth*4/5+75;
	    }
	    wlp.height = iHeight;
	    wlp.width  = iWidth;
	 
	    if (bLandscape == true) {// landscape
	    	// Landscape scales the icon by mainRatio and by 4/5, like the window, while portrait
	    	// scales by mainRatio only; for example 96 px at ratio 1.5 becomes 115 in landscape
	    	// and 144 in portrait.
	    	heightIcon = (int) (heightIcon * com.lorrero.proserv.ipdsp.SkinParams.mainRatio * 4.0F / 5.0F);
			widthIcon  = (int) (widthIcon * com.lorrero.proserv.ipdsp.SkinParams.mainRatio * 4.0F / 5.0F);
	    } else {
	    	heightIcon *= com.lorrero.proserv.ipdsp.SkinParams.mainRatio;
			widthIcon  *= com.lorrero.proserv.ipdsp.SkinParams.mainRatio;
	    }
	    
		 /////
		 answerIconView.measure(0, 0);       //must call measure!
		 int iHeightIcon1   = answerIconView.getMeasuredHeight(); //get height
		 int iWidthIcon1    = answerIconView.getMeasuredWidth();  //get width
		 answerIconView.requestLayout();//
		 /////
		 answerIconView.getLayoutParams().height = heightIcon;
		 answerIconView.getLayoutParams().width = widthIcon;
		 
		 /////
		 declineIconView.measure(0, 0);       //must call measure!
		 int iHeightIcon2   = declineIconView.getMeasuredHeight(); //get height
		 int iWidthIcon2    = declineIconView.getMeasuredWidth();  //get width
		 declineIconView.requestLayout();//
		 /////
		 declineIconView.getLayoutParams().height = heightIcon;
		 declineIconView.getLayoutParams().width = widthIcon;
		
 
	    //=================================================================================================
		// titlebackground
		Drawable backgroundDrawable = null;
		if(bLandscape == true) {
			// The window background image is chosen by orientation and is set on the window at the
			// end.
			backgroundDrawable = context.getResources().getDrawable(R.drawable.background_call_landscape, null);
		} else {
			backgroundDrawable = context.getResources().getDrawable(R.drawable.background_call, null);
		}	
		
		//=================================================================================================
	    RelativeLayout.LayoutParams theParams ;
	    int titleHeightOld  = 0;
	    int titleTopMarginOld  = 0;

	    theParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
	    titleHeightOld    = theParams.height;
	    titleTopMarginOld = theParams.topMargin;
	    int contentHeightOld = 0;
	    int contentTopMarginOld = 0;

	    theParams = (RelativeLayout.LayoutParams) contentTextView.getLayoutParams();  
	    contentHeightOld    = theParams.height;
	    contentTopMarginOld = theParams.topMargin;
	    
	    layoutDialog.measure(0, 0);       //must call measure!
		int iHeightDialog   = layoutDialog.getMeasuredHeight(); //get height
		int iWidthDialog    = layoutDialog.getMeasuredWidth();  //get width
		
		
		//= =================================================================================================
	    int pourcentHeightImage = 55;
		 
		//=================================================================================================
	    int pourcentHeightTitle   = 10;


	    int pourcentHeightContent = 35;
	    
	    // The window height is split 10/35/55 between title, caller text and icons; the 650
	    // example gives 65, 227 and 357 pixels, with the text starting at 65 and the icons at 292.
	    int titleHeight   = wlp.height * pourcentHeightTitle /100;
	    int contentHeight = wlp.height * pourcentHeightContent /100;
	    int imageHeight = wlp.height * pourcentHeightImage /100;
	    
	   //=================================================================================================
	    titleTextView.requestLayout();//
		titleTextView.getLayoutParams().height = titleHeight;
		

		//=================================================================================================
	    contentTextView.requestLayout();//
		contentTextView.getLayoutParams().height = contentHeight;
		
		theParams = (RelativeLayout.LayoutParams) contentTextView.getLayoutParams();
		theParams.topMargin = titleHeight;
		contentTextView.setGravity(Gravity.CENTER);
				
	    
		//=================================================================================================
		layout_icones.requestLayout();//
		layout_icones.getLayoutParams().height = imageHeight;
		
		theParams = (RelativeLayout.LayoutParams) layout_icones.getLayoutParams();
		theParams.topMargin = titleHeight + contentHeight ;
	    
		//=================================================================================================
		// final border
	    GradientDrawable gradient = new GradientDrawable();
	    if(bLandscape == true)
	    	gradient.setCornerRadius(14);
	    else
	    	gradient.setCornerRadius(10);
		gradient.setColor(0x00000000);
		dialogView.setBackground(gradient);//
		
		//=================================================================================================
		// final set up window
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setBackgroundDrawable(backgroundDrawable);
		window.setAttributes(wlp);

		//=================================================================================================
		isOpened = true;
		try {
			Log.d(TAG, "==> showCompleteDialog : incomingCallDialog.show ...............");
			incomingCallDialog.show();
			isOpened = true;
		} catch (Exception e) {
			isActivityFinished = true;
			isOpened = false;
			incomingCallDialog = null;
			Log.d(TAG, "==> 3-Exception in incomingCallDialog.show:"+e.getMessage());
		}
	}
	
	//=================================================================================================
	public static void closeCallDialog() {
		// All three flags are reset even when no dialog is showing, so the next call starts fresh;
		// isClosed is left as it is.
		isFromNotif = false; 
		isAnswerClicked = false ; 
		isStopRingingClicked = false ;

		if ((incomingCallDialog != null) && (incomingCallDialog.isShowing())) {
			try {
				// isOpened is cleared here only when a showing dialog is dismissed, and the
				// dismiss listener clears it as well.
				isOpened = false;
				Log.d(TAG, "==> closeCallDialog : incomingCallDialog.dismiss");
				incomingCallDialog.dismiss();
			} catch (Exception e) {
				  Log.d(TAG, "==> 4-Exception in incomingCallDialog.dismiss:"+e.getMessage());
			}
		}
	}
	
	//=================================================================================================
	public static void  isClosedBySystem() {
		// Unlike closeCallDialog, this keeps the click flags and sets isClosed, which lets
		// updateCallDialog rebuild the dialog later unless the call was answered.
		Log.d(TAG, "==> isClosedBySystem : incomingCallDialog.dismiss");
		if (incomingCallDialog != null)
			incomingCallDialog.dismiss();		
		isClosed = true;
	}
	
	
	//=================================================================================================
}

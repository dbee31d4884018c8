/*
 * Asks the user what to do with a server certificate and forwards the answer. setDtlsManagerForm
 * stores the certificate parameter statically before showDtlsForm builds a non-cancelable alert
 * with reject, accept-once and accept-permanently buttons. Rejecting marks the softphone
 * disconnected without a native call, while either accept sends the matching command and the
 * stored parameter to the native layer through treatResponce. IPDSPManager's isOpened flag is
 * raised while the alert is up and cleared by each button.
 */
package com.lorrero.proserv.ipdsp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

//=================================================================================================
/** 
 * Manages the Dtls Manager Form Dialog...
 */
//=================================================================================================
public class DtlsManagerForm {
	private static final String TAG = "DtlsManagerForm";

	//=================================================================================================
	// Public static instance values
	//=================================================================================================
	static DtlsManagerForm instance ; 
	
	/**
	 * Kept across calls and narrowed to int when treatResponce passes it to the native layer.
	 */
	static long  cert_param;
	
	/**
	 * Holds the last alert built by showDtlsForm, and each call replaces it.
	 */
	public static  AlertDialog myAlertDialog = null;
	
	//=================================================================================================
	/** 
	 * Stores the certificate parameter unless it is -1.
	 */
	public static void setDtlsManagerForm(long param) {
		Log.d(TAG,"Initializing DtlsManagerForm with param :"+param);
		// An argument of -1 leaves the previously stored value in place.
		if(param != -1)
			cert_param = param;
	}
	
	//=================================================================================================
	// Public methods
	//=================================================================================================

	/**
	 * Returns the only existing instance.
	 */
	public static DtlsManagerForm getInstance() {
		Log.d(TAG,"getInstance cert_param="+cert_param);
		// Created lazily on the first call; the instance carries no state of its own because every
		// field is static.
		if (instance == null) 
			instance =  new DtlsManagerForm();
		return instance;
	}


	//=================================================================================================
	// Public methods
	//=================================================================================================
	/**
	 * Displays the Dtls Manager Form Dialog
	 */
	public void showDtlsForm() {
		Log.d(TAG,"showDtlsForm cert_param="+cert_param);
		// Raised before the alert is built, and each of the three buttons clears it again.
		IPDSPManager.getInstance().isOpened = true;
		//=================================================================================================
		Resources res = MainActivity.mainApplicationContext.getResources();

		String certDescription = res.getString(R.string.ST_CERT_DESC);
		String acceptTempLabel = res.getString(R.string.ST_ACCEPT_TEMP);
		String acceptPermLabel = res.getString(R.string.ST_ACCEPT_PERM);
		String rejectLabel = res.getString(R.string.entry_2);
		
		String title = "IP Desktop Softphone - Warning :";
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);  
		builder.setTitle(title);
		builder.setMessage(certDescription);
		builder.setCancelable(false);// user must click a button
	
		Drawable warningIcon  =  MainActivity.mainApplicationContext.getResources().getDrawable(R.drawable.icon_warning, null);
		builder.setIcon(warningIcon);
		//=================================================================================================
		builder.setPositiveButton(rejectLabel, new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog,int which) {  
		    	NOEView.text = "DISCONNECTED";
				IPDSPManager manager = IPDSPManager.getInstance();
				if (manager.getRefreshHandler() != null) {
					manager.getRefreshHandler().setSoftPhoneState(NOEView.DISCONNECTED);
				}
		    	IPDSPManager.isOpened =false;
		    	IPDSPManager.connectionInProgress =false;
		    	dialog.cancel();  
		    }  
		}); 

		//=================================================================================================
		builder.setNeutralButton(acceptTempLabel, new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog,int which) {  
		    	 IPDSPManager.getInstance().isOpened =false;
		    	treatResponce(IPDSPManager.eDtlsManagerCmd.DTLS_NEW_SRV_CERT_ACCEPT_ONCE.getValue());		    	
		    	dialog.cancel();  
		    }  
		});

		//=================================================================================================
		builder.setNegativeButton(acceptPermLabel, new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog,int which) {  
		    	 IPDSPManager.getInstance().isOpened =false;
		    	treatResponce(IPDSPManager.eDtlsManagerCmd.DTLS_NEW_SRV_CERT_ACCEPT_PERMANENTLY.getValue());		    	
		    	dialog.cancel();  
		    }  
		});
		  
		//=================================================================================================
		myAlertDialog = builder.create();  

		// The message and button views exist only once the dialog has been shown, so the styling
		// below must follow show().
		myAlertDialog.show();  
	
		//=================================================================================================
		TextView messageView = (TextView)myAlertDialog.findViewById(android.R.id.message);
    	messageView.setTextSize(15);
	
		//==============================================================
		String currentLanguage = Locale.getDefault().getLanguage();
		// English gets 13 sp button text, and every other language, listed or not, gets 11.
		int iSize = 11;
		if((currentLanguage.toUpperCase().compareTo("IT") == 0) || (currentLanguage.toUpperCase().compareTo("ES") == 0) || (currentLanguage.toUpperCase().compareTo("FR") == 0))
				iSize = 11;
		else if (currentLanguage.toUpperCase().compareTo("EN") == 0)
			iSize = 13;
		else if (currentLanguage.toUpperCase().compareTo("AR") == 0)
			iSize = 11;
		else if (currentLanguage.toUpperCase().compareTo("DE") == 0)
			iSize = 11;
		
		
		TextView tv;
		// button1, button2 and button3 are the positive, negative and neutral buttons, here
		// reject, accept permanently and accept once, and each gets the same size, bold face and
		// upper-case label.
		tv = (TextView)myAlertDialog.findViewById(android.R.id.button1);	
		tv.setTextSize(iSize);	
	    tv.setTypeface(null, Typeface.BOLD); 
	    tv.setText(tv.getText().toString().toUpperCase());
	    
	    tv = (TextView)myAlertDialog.findViewById(android.R.id.button2);	
		tv.setTextSize(iSize);	
	    tv.setTypeface(null, Typeface.BOLD); 
	    tv.setText(tv.getText().toString().toUpperCase());
	    
	    tv = (TextView)myAlertDialog.findViewById(android.R.id.button3);	
		tv.setTextSize(iSize);	
	    tv.setTypeface(null, Typeface.BOLD); 
	    tv.setText(tv.getText().toString().toUpperCase());
    
	}

	
	//==============================================================
	void adjustTextView(TextView tv) {
		// Shrinks the font until the text's single-line width fits the width the view measures to
		// within its current width.
		int   constraintWidth = tv.getWidth();
		// AT_MOST with the current width lets the view report a width no larger than the one it
		// already has.
		int 	widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(constraintWidth,  View.MeasureSpec.AT_MOST);
	    int 	heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    tv.measure(widthMeasureSpec, heightMeasureSpec);

	    int  desiredTextWidth = tv.getMeasuredWidth();

	    Paint   paint = tv.getPaint();
	    float textSize = tv.getTextSize();

	    String  text = tv.getText().toString();
	    float newTextWidth = paint.measureText(text);

	    // shrink the text by one pixel until it fits
	    while (newTextWidth > desiredTextWidth){                                        

	        // For example, at 40 px with text 230 px wide and 200 px allowed, the size drops to
	        // 39, 38 and so on until measureText returns 200 or less.
	        textSize = textSize-1;                                        
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	        text = tv.getText().toString();
	        newTextWidth = paint.measureText(text);
	    }
	}
	
	//==============================================================
	void treatResponce(int responce) {
		Log.d(TAG,"treatResponce responce="+responce);
		// The view text and state are set to connecting before the native call, so the UI shows
		// the pending connection.
		NOEView.text = "CONNECTING";
		IPDSPManager manager = IPDSPManager.getInstance();
		if (manager.getRefreshHandler() != null) {
			manager.getRefreshHandler().setSoftPhoneState(NOEView.CONNECTING);
		}
		// Sends the chosen command together with myPcmm and the stored certificate parameter
		// narrowed to int.
		IPDSPNative.pcmmDtlsManagerCmd(IPDSPManager.getInstance().myPcmm,responce,(int)cert_param);		
	}

}

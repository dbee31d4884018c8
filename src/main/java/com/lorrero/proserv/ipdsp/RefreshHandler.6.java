package com.lorrero.proserv.ipdsp;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEInputBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEObject;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_context_t;
import com.lorrero.proserv.ipdsp.receivers.NetworkReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class RefreshHandler extends Handler  
{  
	Context mainContext;
	public static class PcmmConsts
	{
		public static final int DTLS_CERTMGR_NO_DTLS = 1;
		public static final int  	DTLS_CERTMGR_NOT_SET 	 = 2;
		public static final int  	DTLS_CERTMGR_SET_INTERNAL = 4;
		public static final int  	DTLS_CERTMGR_SET_SYSTEM = 8;

	}
/**
 * Updates the connect dialog for the given state, then tracks how long the network was lost.
 * States 0, 1 and 2 count as down and schedule a delayed notification. State 3 counts as connected
 * and closes the current disconnection period.
 */
public void setSoftPhoneState(int connectState)
{
	Log.v("cachLog","setSoftPhoneState() connectState="+connectState);
	
	// These NetworkReceiver values are read once at entry, so the later checks compare against the
	// values from before this call changed anything.
	int connectionStateNR=NetworkReceiver.getNetworkConnectionState();
	boolean firstTimeNotificationNR=NetworkReceiver.getFirstTimeNotification();
	long networkStartTimeNR=NetworkReceiver.getNetworkStartTime();
	
	// The configured timeout is in seconds. A non-numeric value throws NumberFormatException here,
	// before any dialog update.
	int disconnectionTimeout = Integer.parseInt(IPDSPConfiguration.getDisconnectionTimeout())*1000; //in ms
	int lastNotifNumberNR=NetworkReceiver.getLastNotifNumber();
	if(NOEView.connectDialogBox!=null)
	{
		if(connectState == 0 || connectState == 1
				|| connectState == 2)
		{
			if((connectState == 1 || connectState == 0))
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
		
			NOEView.connectDialogBox.set_label(NOEView.text);
			NOEView.connectDialogBox.set_timeout(0);
			NOEView.connectDialogBox.set_visible(true);
			NOEView.connectDialogBox.set_hasChanged(true);
	        refreshNOEView();
	        if(connectState == 0)
		        { 
                         IPDSPManager.getInstance().handleDisconnected();
                         Log.d("RefreshHandler", "setSoftPhoneState : stopRinging");
                         stopRinging(); 
		        }  
		}
		else if(connectState == 3)
        {
            NOEView.connectDialogBox.set_label(NOEView.text);
            // On connection the dialog closes itself after 8. For failure states the timeout is 0
            // and the dialog stays visible.
            NOEView.connectDialogBox.set_timeout(8);
            NOEView.connectDialogBox.set_visible(true);
            NOEView.connectDialogBox.set_hasChanged(true);
            refreshNOEView();
            if(connectState == 3)
                    IPDSPManager.getInstance().handleConnected();
        }
	}
	// Track the duration of disconnection
	Log.d("RefreshHandler","setSoftPhoneState " +
			" connectionStateNR ="+ connectionStateNR + " and connectState="+ connectState);
	if(connectState == 0 || connectState == 1
			|| connectState == 2)
	{
		// Schedules notification 3 unless 3 was already the last one sent. A repeated state
		// therefore does not queue a duplicate.
		if((connectionStateNR == 0 	
				|| connectionStateNR == 1) && lastNotifNumberNR!=3)
		{
			// The start time is set only once per outage, so repeated failure calls do not reset
			// the measured duration.
			if(networkStartTimeNR==0)
			{
				NetworkReceiver.setNetworkStartTime(SystemClock.elapsedRealtime());
			}
			
			// If this is the first disconnection, activate in 20 seconds instead of disconnectionTimeout, otherwise it is too late 
			if(firstTimeNotificationNR || connectState==1)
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
			if(networkStartTimeNR==0)
			{
				NetworkReceiver.setNetworkStartTime(SystemClock.elapsedRealtime());
			}
			if(connectState==1)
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
	else if(connectState == 3)
	{
		NetworkReceiver.setLastConnectedWifiName(NetworkReceiver.getWifiName(MainActivity.mainApplicationContext));
		// Skipped when reconnection (4) was already notified or the state is -2, so one outage is
		// counted only once.
		if(lastNotifNumberNR!=4 && connectionStateNR!=-2)
		{
			long timeDifference = SystemClock.elapsedRealtime() - networkStartTimeNR;
			long totalDisconnectionTime =NetworkReceiver.getTotalDisconnectionTime();
			// The outage is added to the total only when an earlier notification went out. The
			// very first connection just clears the first-time flag.
			if(!firstTimeNotificationNR && NetworkReceiver.getLastNotifNumber()!=0)
			{
				NetworkReceiver.setTotalDisconnectionTime(totalDisconnectionTime+timeDifference);
			}
			// Resets the start so the next failure starts a new measurement.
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
 * Formats a duration as hours, minutes and seconds, leaving out any zero part. Seconds are always
 * two digits. For example, 3723500 ms gives "1h2m03s", and 60000 ms gives "1m". Anything under one
 * second gives an empty string, and the leftover milliseconds are dropped.
 */
public String getTime(long timeInMilliseconds)
{
     	int secondsTotal=(int)(timeInMilliseconds/1000);
     	int minutesTotal=secondsTotal/60;
     	int hours = minutesTotal/60;
     	int minutes= minutesTotal%60;
     	int seconds=secondsTotal%60;
     	long ms = timeInMilliseconds%1000;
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
public void getOSVersion()
{
    String titleText = "Android "+Build.VERSION.RELEASE ;
    Log.v("cachLog", "######cach getOSVersion() Android SDK: " + Build.VERSION.SDK_INT + " ("+ Build.VERSION.RELEASE + ")" );

    IPDSPNative.setAndroidVersion(titleText);
}
/**
 * Sends the version name to the native layer with its dots removed. For example, "1.2.3" becomes
 * "123".
 */
public static void getVersionName(final Context ctx){
	try {
		  
		  String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		versionName = versionName.replace(".", "");
		  Log.v("cachLog", "######cach versionName = "+versionName );
		 
		  IPDSPNative.setIpdspVersion(versionName);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
}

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

		// Ownership 1 answers with the application version name. Otherwise only input boxes
		// answer, with their text, and newlines are replaced by spaces. Unknown ids get no reply.
		if(myContext.ownership== 1)
		{
			if(NOEView.objects.containsKey(idOfObject))
			{
				String osName = Build.VERSION.RELEASE;
				int osVersion = Build.VERSION.SDK_INT;
				// Stays empty if the package lookup fails, so the reply still goes out.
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


    private String caller = "";
    private String callerNumber = "";
    boolean activate_led_ok = false;
    /**
     * Acts only when the state changes, so repeated calls with the same value have no effect. The
     * popup or notification is shown only for the PBX types checked below.
     */
    public void activate_Led_OK(boolean state)
    {
		//new status is not the same as old status
    	if (state != activate_led_ok)
    	{
    		activate_led_ok = state;
    		Log.d("RefreshHandler", "activate_led_ok:" + activate_led_ok);
                                Log.d("RefreshHandler", "==>activate_led_ok:" + activate_led_ok);

                // The PBX type comes from the process environment. If it is missing, getenv
                // returns null and no call popup or notification is raised.
                String pbxType = System.getenv("PBX_TYPE");
                Log.d("RefreshHandler", "pbxType:" + pbxType);
                if (activate_led_ok) {
                        if ("A4400".equals(pbxType) || "A4200".equals(pbxType)) {
                                /* Graphic notification -------------------------------------------------------------------------------------------- */
                                Log.d("RefreshHandler", "caller:" + caller);
                                Log.d("RefreshHandler", "callerNumber:" + callerNumber);
                                // Call popup after the incoming call Led state change to ON.
                                if (IPDSPConfiguration.getIncomingCallPopup()) {
                                    CallDialog.setFromNotif(true);
                                    CallDialog.isClicked2 = false;
                                    CallDialog.isClicked1 = false;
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
                PhoneFragment phoneFragmentNR = null;
                // mainContext may be null. Then the phone fragment LED is not updated, and the
                // screen lock timer is not started.
                if (mainContext !=null)//this can be null
                {
                    phoneFragmentNR = (PhoneFragment) ((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);
                }
                // LED 7 is switched on with mode 1 or off with mode 0, together with its state.
                if (activate_led_ok) {
                        NOELeds.setOn(7, true);
                        NOELeds.setLedMod(7, 1);
                        IPDSPManager.getInstance().headsetWakeUp();
                } else {
                        NOELeds.setOn(7, false);
                        NOELeds.setLedMod(7, 0);
                        if (IPDSPConfiguration.getIncomingCallPopup()) {
								KeyguardManager myKM =(KeyguardManager)MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
                                if (myKM.inKeyguardRestrictedInputMode()) {
                                        // The screen wake-up is ended only on A4200, while locked
                                        // and with no call in progress.
                                        if (("A4200".equals(pbxType)) && !(IPDSPManager.getInstance().InCommunication())) {
                                                Log.d("RefreshHandler", "\n\n ==> activate_Led_OK : call endWakeUpScreen.");
                                                IPDSPManager.endWakeUpScreen();
                                                if (mainContext !=null)
                                                {
                                                    ((MainActivity)mainContext).startScreenLockTimer();
                                                }
                                        }
                                }
                        }
                        IPDSPManager.cancelCallNotification();
                }

                if (phoneFragmentNR!= null) {
                        phoneFragmentNR.changeLed(7, activate_led_ok, (byte) 0);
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
		String extStorageState = Environment.getExternalStorageState();
		Log.d("","fExt=" + fExt.getAbsolutePath() + ",ExternalStorageState=" + extStorageState);
		String dstDirectory;
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {

			dstDirectory = fExt.getAbsolutePath();
			if (!dstDirectory.endsWith("/"))
				dstDirectory += File.separator;
			// Below Android R a subdirectory is appended inside external storage. From R onward
			// the storage directory itself is used.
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
		// Repeated because the internal storage branch can also return a path without a trailing
		// separator.
		if (!dstDirectory.endsWith("/"))
			dstDirectory += File.separator;

		String destinationFile = dstDirectory + "temp.wav";
		AssetFileDescriptor a_file_description;
		FileInputStream in;

				a_file_description = MainActivity.mainApplicationContext.getResources().openRawResourceFd(sound);

				try {
					in = a_file_description.createInputStream();
					int originalLength = cadence ; // in ms
					// Same scale as the new-cadence variant: 16 bytes per ms, so a cadence of 500
					// ms appends 8000 bytes of silence.
					int length = (int)(float)originalLength * 72000 / 4500;
					FileOutputStream fos = new FileOutputStream(destinationFile);

					// read input stream
					byte buff[] = new byte[length];
					byte soundBuff[] = new byte[length + 44];
					// silence appended after the sound
					Arrays.fill(buff, (byte)0);
					try {
						// Writes only the bytes actually read. That is at most length + 44, the
						// header plus as much sound as fits, followed by length bytes of silence.
						fos.write(soundBuff, 0, in.read(soundBuff));
						fos.write(buff, 0, length);
					} catch (Throwable t) {
						// keep the file as written so far
					}
					in.close();
					fos.close();

				} catch (Exception e) {
					e.printStackTrace();
					// A null return tells the caller that nothing usable was produced. Errors
					// inside the inner try still return the path of the partly written file.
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
				int calculatedCadence = IPDSPManager.getstaticCadence().getLengthCadence();
				System.out.println(".... createStreamForNewCadence  new calculated cadence length="+calculatedCadence);
				try {
					in = a_file_description.createInputStream();
					int originalLength = calculatedCadence ; // in ms , on  4500ms = 72000
					// Converts the cadence length from milliseconds to a byte count at 72000 bytes
					// per 4500 ms, i.e. 16 bytes per ms. For example, 1000 ms gives 16000 bytes.
					// The cast applies to originalLength before the multiply, so the arithmetic is
					// done in int.
					int length = (int)(float)originalLength * 72000 / 4500; //--Nota in original, blank wave has 4500 length
					System.out.println(".... createStreamForNewCadence  length="+length);
					FileOutputStream fos = new FileOutputStream(destinationFile);

					// read input stream
					byte buff[] = new byte[length];
					byte tempbuff[] = new byte[length]; // buffer read from the original sound
					byte header[] = new byte[44];
					Arrays.fill(buff, (byte)0);
					Arrays.fill(header, (byte)0);
					Arrays.fill(tempbuff, (byte)0);
					int currentPos =0;
					int newlen1,newlen2; //newlen1=chunksize , newlen2=subchunksize======================================
					try {

						// The header is read from the start of the resource so that its size
						// fields can be overwritten in place. Later reads continue from the sound
						// data.
						in.read(header, 0,  44); //Read header to be changed later
						//Chunk size = size of the sound data plus the header, minus 8
						newlen1 = length + 44 - 8;
						System.out.println(".... createStreamForNewCadence  newlen1="+newlen1);

						byte[] lenMLDLchunkTemp = ByteBuffer.allocate(4).putInt(newlen1).array(); //big endian
						System.arraycopy(lenMLDLchunkTemp, 0, header, 4,lenMLDLchunkTemp.length );

						//Subchunk size = size of the sound data
						newlen2 = newlen1 - 36;
						System.out.println(".... createStreamForNewCadence  newlen2="+newlen2);

						byte[] lenMLDLchunk = ByteBuffer.allocate(4).putInt(newlen2).array(); //big endian
						System.arraycopy(lenMLDLchunk, 0, header, 40,lenMLDLchunk.length );
						// Sound portions are copied into buff starting after the 44-byte header,
						// and the header is written separately before buff.
						currentPos = 44; //skip 44 of header
						// Walks at most 15 portions of the static cadence. A portion time of -1
						// ends the list early. Each portion advances currentPos by its own length,
						// so silent portions leave zeros in buff.
						for (int t=0; t<15; t++) {
							IPDSPManager.getInstance();
							portion p= IPDSPManager.getstaticCadence().getPortion(t);
							int timeSlot = p.time;
							System.out.println(".... createStreamForNewCadence  timeSlot="+timeSlot);
							if (timeSlot !=-1){
								// Uses the same 16 bytes per ms scale as the total length, so the
								// portions line up with the buffer sized from getLengthCadence().
								int slotlength = (int)(float)p.time * 72000 / 4500;
								System.out.println(".... createStreamForNewCadence  slotLength="+slotlength);
								if (p.state){
									in.read(tempbuff, 44,slotlength);
									System.out.println(".... createStreamForNewCadence  pos1="+currentPos);
									System.out.println(".... createStreamForNewCadence  buff="+tempbuff);
									System.arraycopy(tempbuff, 0, buff, currentPos, slotlength);
								} else {
									System.out.println(".... createStreamForNewCadence  pos2="+currentPos);
								}
								currentPos+=slotlength;
							} else {
								break;
							}


						}

						// The patched header goes first, then exactly length bytes of body. Bytes
						// that no sound portion reached stay zero.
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
    
}//class end

/*
 * Runs the softphone side of the app as one singleton: it creates and configures the native pcmm
 * handle, connects it to the PBX, and fails over between the main, backup and PCS addresses. It
 * also captures microphone frames with gain and echo cancellation, routes audio between earpiece,
 * loudspeaker, wired and Bluetooth headsets, and posts call and message notifications. Native
 * events come back through decodeMsg and decodeMsgNOE, which queue them on the RefreshHandler,
 * while connection commands travel through the ConnectionThread handler or a one-shot Timer
 * running MyTimerTask. Much of the state is static and shared, such as the PBX addresses, retry
 * counters, NotificationManager and receiver mark, and the rest is reached through getInstance.
 * setContext must precede init, and initNotifications must run before any notification is shown.
 */
package com.lorrero.proserv.ipdsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.crashreporting.ReportHandler;
import com.lorrero.proserv.ipdsp.receivers.NetworkReceiver;
import com.lorrero.proserv.ipdsp.receivers.NotificationReceiver;
import com.lorrero.proserv.ipdsp.receivers.ReceiversManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.PatternSyntaxException;

/**
 * Registered in init as a shared preference listener, so PBX addresses, microphone gain, trace
 * level and crash reporting follow the settings screen while the app runs.
 */
public class IPDSPManager implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	public static final String TAG = IPDSPManager.class.getSimpleName();
	/**
	 * Set through setContext and always an Activity, because startPcmm casts it to close the
	 * screen when native init fails; isAecNeeded, the storage folder choice and the call dialog
	 * also read it.
	 */
	Context context;
    
    private long broadcastToneTime;
    
	private AudioRecord recorder = null;
	private AcousticEchoCanceler acousticEchoCanceler = null;
	/**
	 * Set by startRecorder and cleared by stopRecorder; getRecordedBuffer hands out samples only
	 * while it is true and the recorder still exists.
	 */
	private boolean isRecording = false;
    FileOutputStream os = null;
	/**
	 * Capacity of sData in 16-bit samples; each read copies frameSize samples into it, so
	 * frameSize must never exceed 2048.
	 */
	int BufferElements2Rec = 2048;
    int BytesPerElement = 2;

	/**
	 * Single capture buffer reused by every getRecordedBuffer call, so a caller must consume one
	 * frame before asking for the next; the mute path zeroes all 2048 entries, not just frameSize.
	 */
	short sData[] = new short[BufferElements2Rec];

	
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * Left-shift count applied to every captured sample, so the gain is a power of two: 0 leaves
	 * samples as read, 1 doubles them, 4 multiplies them by 16. The setters keep it between
	 * MIN_GAIN_FOR_MIC and MAX_GAIN_FOR_GAIN, while initRecorder and a PREF_GAIN change reload it
	 * straight from the configuration.
	 */
	public static int GAIN_FOR_MIC = 1;

	
	public static final int MIN_GAIN_FOR_MIC = 0;
    public static final int MAX_GAIN_FOR_GAIN = 4;
    
	/**
	 * Master switch for echo cancellation: enableAEC ANDs the requested state with it, so while it
	 * is false no call can turn the canceler on.
	 */
	private boolean aecAllowed = true;
	
	/**
	 * Set at the end of init whether or not pcmmNew returned a usable handle.
	 */
	private boolean isPcmmInitialized = false;
    
    public static final String OXO_TYPE = "A4200";
    public static final String OXE_TYPE = "A4400";
	
    /**
     * Configured DSU address meaning that none has been assigned yet; startPcmm and MyTimerTask
     * use the device's own address while the configuration still holds this value.
     */
    public static final String DSU_MAC_EMPTY_VALUE = "00:00:00:00:00:00";
    
    /**
     * Marks the PCS address as unset: OnResetUALink never picks a PCS entry equal to it as a
     * failover target.
     */
    public static final String PCS_NO_ADDRESS = "255.255.255.255";
    public static final String FSNE_DEFAULT_LANPBX_REMOTE_PATH = "/DM/VHE8082/lanpbx.cfg";
    public static final String FSNE_DEFAULT_HTTPS_PORT_VALUE = "443";

    public static final String TRACE_LEVEL_OFF = "0";
    
    /**
     * One-shot timer created by connectToPabx; MyTimerTask cancels and clears it after its single
     * run, and a new connectToPabx cancels any pending one first, so at most one delayed connect
     * is queued.
     */
    private Timer connectionTimer = null;
    private ConnectionThread connectThread;    
    private PhoneStateListener mPhoneListener;
    private TelephonyManager tm;
    
    private int ringing_cadence = 0;
    
    /**
     * Created at the end of init and read through getstaticCadence; it is null before init has
     * run.
     */
    static Cadence cadenceInstance;
    
    private boolean apply_cadence = false;
    
    public AudioManager audioManager = null;
	
    /**
     * Set by handleConnected and cleared by handleDisconnected, connectToPabx and reconnectIPDSP;
     * reconnectIPDSP does nothing while it is false.
     */
    private boolean stateConnected = false;
    private boolean stateResetting = false;
    
    /**
     * Key that holdCurrentCall sends to hold a call when PBX_TYPE is not OXE_TYPE.
     */
    private char charToHoldOXOCall = '0'; // '0' by default
    
    /**
     * Filled by initSCOstatesStringValues during init; getSCOStateString reads it, so it only
     * works after init.
     */
    public EnumMap<SCO_STATE, String> scoStatesMap;	

    /**
     * True while SCO audio was requested through setBluetoothSCOOn(true); isAecNeeded turns echo
     * cancellation off while it is set.
     */
    private boolean isBluetoothHeadsetEnabled = false;
    
    /**
     * Whether a Bluetooth headset is attached, set by connectBluetoothHeadset and headsetWakeUp;
     * enableLoudSpeaker and the focus listener only switch SCO while it is true.
     */
    private boolean isBluetoothHeadsetConnected = false;
    
    private ReceiversManager receiversManager = null;
    
    private BluetoothAdapter bluetoothAdapter = null;
    private Timer timer = new Timer(true);
    /**
     * Updated from SCO audio state events in updateScoAudioState, where connecting already counts
     * as connected.
     */
    private boolean isBluetoothSCOAlreadyConnected = false;
    /**
     * Set when the loudspeaker was chosen while a Bluetooth headset was attached;
     * updateScoAudioState then turns the speakerphone on once SCO reports disconnected, after the
     * SCO link has actually gone down.
     */
    private boolean setLoudspeakerOnWhenScoDisconnected = false;
    /**
     * Last headset and A2DP profile states seen by updateBluetoothHeadsetProfile; init and stop
     * reset both to disconnected.
     */
    private int headsetProfileConnexionStatus = 0;
    private int a2dpProfileConnexionStatus = 0;

	private RefreshHandler refreshHandler;
	
	/**
	 * Mode the app wants, recorded even when a cellular call prevents the change, so
	 * restoreIPDSPAudioActivtiy can apply it later and adjustVolumeOfActiveStream knows which
	 * stream to change.
	 */
	private int currentAudioMode = AudioManager.MODE_NORMAL;
	
	/**
	 * Screen wake lock created in init; acquireWakeupLock takes it without a timeout, so it stays
	 * held until releaseWakeupLock or endWakeUpScreen.
	 */
	private PowerManager.WakeLock wl = null;	
	
	private PowerManager.WakeLock mProximityWakeLock = null;

	private boolean inCommunication = false;
	private boolean isTonePlaying = false;
	private boolean inComOnSpeakerLastValue = false;
	
	private boolean muteMicrophone = false;
	private boolean broadcasting = false;
	private long muteTime = 0;
	private boolean isCallParked = false;
	
	/**
	 * Native handle returned by pcmmNew; 0 means no instance, in which case startPcmm skips all
	 * setup and MyTimerTask skips connecting.
	 */
	public long myPcmm;
	public final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
    
	/**
	 * Address the next connect uses: startPcmm sets it to the main address, OnResetUALink moves it
	 * after failures, and MyTimerTask pulls it back to the main address when it matches none of
	 * the configured ones.
	 */
	public static String targetPbxAddr;
	/**
	 * Main address, read trimmed from the configuration by startPcmm and refreshed by
	 * onSharedPreferenceChanged; the backup address below follows the same rules.
	 */
	public static String pbxAddr;
	public static String backupPbxAddr;
    
	/**
	 * PCS address, the third failover candidate after the main and backup addresses;
	 * PCS_NO_ADDRESS marks it as unset.
	 */
	public static String backupPbxAddr2;
	
	/**
	 * Failures tolerated per address before switching: OnResetUALink counts connectTries down from
	 * this value, so with 1 every reset moves to the next address.
	 */
	public static final int configInitTries = 1;
	public static int connectTries;
	/**
	 * Resets counted since startPcmm set it to 0; OnResetUALink increments and logs it.
	 */
	public static int numberOfConnectFailure;
	
	public static int dsuConnectCounter = 0;
	
    public static final int DSU_MAX_CONNECT_TRIES = 10;
	
    private static final String INCOMING_CALL_IN_BACKGROUND = "Incoming call in background";
    
	/**
	 * True from showHeadNotification until cancelCallNotification; read through
	 * getbackgroundIncomingCall.
	 */
	private static Boolean backgroundIncomingCall = false;

	private static Boolean isStartRinging= false;

	private static boolean isPrivateOutgoingCall;

	/**
	 * Set by initNotifications; showNotification and showHeadNotification use it without a null
	 * check, while cancelNotification tolerates null.
	 */
	private static NotificationManager notificationManager;
	
	/**
	 * One id per kind of notification, so posting a kind again replaces only its previous instance
	 * and each cancel method removes exactly one kind.
	 */
	private static final int CALL_NOTIFICATION_ID = 123;
	private static final int MISSED_CALL_NOTIFICATION_ID = 456;
	private static final int IM_NOTIFICATION_ID = 234;
	private static final int VM_NOTIFICATION_ID = 345;	
	private static final int BROADCAST_NOTIFICATION_ID = 654;
	private static final int CONNECTION_NOTIFICATION_ID = 655;
	private static final int M_NOTIFICATION_ID = 567;
	private static final int APPLICATION_NOTIFICATION_ID = 1;
	
	/**
	 * Actions broadcast by the call notification's delete, Answer and Mute intents;
	 * showHeadNotification registers NotificationReceiver for all three.
	 */
	public static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";
	public static final String NOTIFICATION_ANSWER_ACTION = "NOTIFICATION_ANSWER";
	public static final String NOTIFICATION_MUTE_ACTION = "NOTIFICATION_MUTE";
	// Before Android 13 a receiver can't be registered as not exported: this signature permission keeps other apps out.
	static final String RECEIVER_PERMISSION = "com.lorrero.proserv.ipdsp.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
	
	
	/**
	 * Single receiver instance created by initNotifications and registered for the three
	 * notification actions.
	 */
	private static BroadcastReceiver notificationReceiver;
	/**
	 * Non-null while the notification receiver is registered; showHeadNotification sets it and
	 * cancelCallNotification clears it after unregistering.
	 */
	private static Intent notificationReceiverRegistered;
	
	/**
	 * Id of the high-importance channel used for call, message and connection notifications;
	 * CHANNEL_SERVICE_ID is the low-importance channel for the application notification.
	 */
	public static String CHANNEL_ID = "IP Desktop Softphone";
	public static String CHANNEL_SERVICE_ID = "IP Desktop Softphone Service";

	public static CharSequence channelName = "IP Desktop Softphone";

	private static boolean interactionEnabledWithIPDSPView = true;
	
	public static boolean incommingPublicCallInProgress = false;
	public static boolean forceHoldCurrentCall = false;
	
	/**
	 * Set to true each time pcmmConnect is issued by startPcmm or MyTimerTask.
	 */
	public
	static boolean connectionInProgress = false;
	
	public static boolean isOpened = false;
	
    /**
     * Platform SCO audio states as seen by getSCOState and getSCOStateString; any value they do
     * not recognise becomes SCO_STATE_ERROR.
     */
    public enum SCO_STATE {
        SCO_STATE_ERROR,
        SCO_STATE_DISCONNECTED,
        SCO_STATE_CONNECTED,
        SCO_STATE_CONNECTING    
    }
	
    /**
     * Parameter ids sent as ints to pcmmSetCustomParam; startPcmm uses them to set the lanpbx
     * remote path and the HTTPS port.
     */
    public enum eCustomConfigParamID {
        FSNE_HTTPS_TFTP_ORDER(1), 
        FSNE_HTTPS_PORT(2),
        FSNE_LANPBX_REMOTE_PATH(3), 
        TFTP_UDP_PORT_OVERRIDE(4);
        private final int value;

        eCustomConfigParamID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
      };
	
    /**
     * Command codes sent as ints to pcmmDtlsManagerCmd; startPcmm sends SET_FSNE_ENABLE with 1 and
     * DTLS_HOSTNAME_VALIDATION_OVERRIDE with 0.
     */
    public enum eDtlsManagerCmd {
        DTLS_NEW_SRV_CERT_ACCEPT_PERMANENTLY(1),
        DTLS_NEW_SRV_CERT_ACCEPT_ONCE(2),
        DTLS_NEW_SRV_CERT_NO_ACTION(3),
        SET_FSNE_ENABLE(4),
        DTLS_HOSTNAME_VALIDATION_OVERRIDE(5),
        NUM_OF_DTLS_MANAGER_CMDS(6);
        private final int value;
        
        eDtlsManagerCmd(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    };
	
    /**
     * Singleton created on the first getInstance call.
     */
    static IPDSPManager _instance;
    
	/**
	 * Device address cached by startPcmm; once it is non-empty, getMacAddress returns it directly
	 * and skips the file and hardware lookups.
	 */
	static String generatedMacAddr;
	
	/**
	 * Last orientation seen by checkOrientation; 0 means none has been seen yet.
	 */
	static int typeOrientaion;
	
	public static final int SAMPLE_RATE_FOR_MIC = 16000;
	
    /**
     * Samples per capture read: 480 samples are 30 ms at SAMPLE_RATE_FOR_MIC (16000 Hz);
     * initRecorder replaces it with the size its caller asks for.
     */
    int frameSize = 480;
    
    public long getBroadcastToneTime() {
		return broadcastToneTime;
	}
    
    public void setBroadcastToneTime(long time) {
    	broadcastToneTime = time;
	}

    static public Boolean getIsStartRinging() {
        return isStartRinging;
    }
    
    static public void setIsStartRinging(Boolean val) {
        isStartRinging = val;
    }
    
    public char getCharToHoldOXOCall() {
    	
    	return charToHoldOXOCall;
    }
    
    public void setCharToHoldOXOCall(char charToHoldCall) {
    	
    	charToHoldOXOCall = charToHoldCall;
    }
    
    public int getRinging_Cadence () {
        
        return ringing_cadence;
    }
    
    public void setRinging_Cadence (int val) {		
        
        ringing_cadence = val; 
    }    
    
    public boolean isStateConnected() {
    	
    	return stateConnected;
    }
    
    public void setResetting(boolean isResetting) {
    	
    	stateResetting = isResetting;
    }
    
    public boolean isResetting() {
    	
    	return stateResetting;
    }
    
    void set_Apply_Cadence ( boolean val ) {        
        apply_cadence = val;
    }
    
    boolean get_Apply_Cadence () {
        
        return apply_cadence;
    }
    
    static Cadence getstaticCadence() {
        
        return cadenceInstance;
    }

    public void setIncommingPublicCallInProgress(boolean val) {
    	incommingPublicCallInProgress = val;
    }
    
    public boolean isIncommingPublicCallInProgress() {
    	return incommingPublicCallInProgress;
    }
    
    public void setForceHoldCurrentCall(boolean val) {
    	forceHoldCurrentCall = val;
    }
    
    public boolean isForceHoldCurrentCall() {
    	return forceHoldCurrentCall;
    }
    
    /**
     * Acts only while connected: it posts a disconnect and then a connect to the connection thread
     * and clears both state flags at once, so a second call before handleConnected does nothing.
     */
    public void reconnectIPDSP() {
        Log.d(TAG, "reconnectIPDSP stateConnected=" + stateConnected);
        
        if(stateConnected == true) {
            
            reconnectToOXE();
	    
            stateConnected = false;
            stateResetting = false;
        }
        
    }
        
    public boolean getIsBluetoothHeadsetConnected () {
        
        return isBluetoothHeadsetConnected;
    }
    
    public static void setIsPrivateOutgoingCall (boolean val) {
       
        isPrivateOutgoingCall = val;
    }
    
    public static boolean getIsPrivateOutgoingCall() {
       
        return isPrivateOutgoingCall;
    }
    
    
    
    public void setInCommunication (boolean val) {
    	
    	inCommunication = val;
    }
    
    public boolean InCommunication () {
    	
    	return inCommunication;
    }
    
    public void setIsCallParked (boolean val) {
    	
    	isCallParked = val;
    }
    
    public boolean IsCallParked () {
    	
    	return isCallParked;
    }
 
    
    public void setIsTonePlaying (boolean val) {
    	
    	isTonePlaying = val;
    }
    
    public boolean IsTonePlaying () {
    	
    	return isTonePlaying;
    }
    
    
    public void setInComOnSpeakerLastValue (boolean val) {
    	
    	inComOnSpeakerLastValue = val;
    	Log.v("cachLog", "## inComOnSpeakerLastValue="+inComOnSpeakerLastValue);
    }
    
    public boolean InComOnSpeakerLastValue () {
    	
    	return inComOnSpeakerLastValue;
    }
    
    public void setMuteMicrophone (boolean val) {
    	
    	muteMicrophone = val;
    	Log.v("cachLog", "## muteMicrophone="+muteMicrophone);
    }
    
    public boolean MuteMicrophone() {
    	
    	return muteMicrophone;
    }   
    
    public void setBroadcasting (boolean val) {
    	
    	broadcasting = val;
    	Log.v("cachLog", "## broadcasting="+broadcasting);
    }
    
    public boolean Broadcasting() {
    	
    	return broadcasting;
    }  
        
    public void setMuteTime (long val) {
    	
    	muteTime = val;
    }
    
    public long MuteTime () {
       
    	return muteTime;
    }

    
    /**
     * Creates the instance lazily; static helpers such as wakeUpScreen, the lock methods and the
     * hold methods reach instance state through it.
     */
    public static IPDSPManager getInstance() {
        if (_instance == null) _instance = new IPDSPManager();
        return _instance;
    }
    
    public IPDSPManager() {  	
        
        // Only resets the tone time; everything else waits for setContext and init.
        broadcastToneTime = 0;
    }
    
	/**
	 * Text collected by storeLogs for display; it only grows until setLogsToDisplay replaces it.
	 */
	String logsToDisplay= "";
	
	public String getLogsToDisplay() {
		return logsToDisplay;

	}
	
	public void setLogsToDisplay(String str) {
		
		logsToDisplay = str;
	}
		
	
    /**
     * Appends each entry after a dashed separator line and ends it with a newline, so entries stay
     * apart when shown.
     */
    public void storeLogs(String logs) {
		logsToDisplay += "---------------------------------------\n";
		logsToDisplay += logs;
		logsToDisplay += "\n";
	}
    
    /**
     * Must run before init, because startPcmm, the storage folder choice and isAecNeeded use this
     * context.
     */
    public void setContext(Activity contextInstance) {
        
        context = contextInstance;
    }
    
    public Context getContext() {
    	
    	return context;
    }
    

    /**
     * Sets up everything in a fixed order. The RefreshHandler and ConnectionThread come first
     * because startPcmm's connect thread and reconnectToOXE use them. The trace file is copied
     * before startPcmm hands the same folder to native code. Preference listening, crash
     * reporting, wake locks, the AudioManager, SCO labels and broadcast receivers are set up only
     * when the application context exists; otherwise audioManager stays null.
     */
    public void init() {

        refreshHandler = new RefreshHandler(null, null);
        
        connectThread = new ConnectionThread();
        connectThread.start();
        
        checkErgonomicPopup();
        
    	// Copied before startPcmm, which passes the same folder to native code as its application
    	// path.
    	CopyLog4CxxfileFromAssets();
    	
        startPcmm();
        
        if(MainActivity.mainApplicationContext != null) {
            PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext).registerOnSharedPreferenceChangeListener(this);
            if (IPDSPConfiguration.isReportCrashEnabledViaEmail()) ReportHandler.install(MainActivity.mainApplicationContext);
            PowerManager powerManager = (PowerManager) MainActivity.mainApplicationContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null){
                // Acquiring this lock also turns the screen on; wakeUpScreen uses it for incoming
                // calls.
                wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "Android:SqualeService");
            }
            audioManager = (AudioManager) MainActivity.mainApplicationContext.getSystemService(Context.AUDIO_SERVICE); 
			
            // Held by aquireProximityLock and released by releaseProximityLock; it stays null when
            // init runs without an application context.
            mProximityWakeLock = powerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Android:IPDSP");
            
            initSCOstatesStringValues();
            
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    		// Both profiles start disconnected; updateBluetoothHeadsetProfile fills them in from
    		// profile events.
    		headsetProfileConnexionStatus = BluetoothAdapter.STATE_DISCONNECTED;
    		a2dpProfileConnexionStatus = BluetoothAdapter.STATE_DISCONNECTED;
    		
            initBroadcastReceivers(MainActivity.mainApplicationContext);
        }
    	// Set even when pcmmNew returned 0.
    	isPcmmInitialized = true;
        cadenceInstance = new Cadence();        
    }
    
    public void checkErgonomicPopup () {
    		
        // The ergonomic popup is no longer displayed.
        AlertDialog.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
    }
    
    /**
     * Undoes the receiver registration and Bluetooth state from init; with bluetoothAdapter null,
     * headsetWakeUp and headsetRelease read the headset as disconnected. The native handle and
     * wake locks are left as they are.
     */
    public void stop() {
    	
    	unregisterBroadcastReceivers();
    	isBluetoothHeadsetEnabled = false;
    	isBluetoothHeadsetConnected = false;
    	headsetProfileConnexionStatus = BluetoothAdapter.STATE_DISCONNECTED;
		a2dpProfileConnexionStatus = BluetoothAdapter.STATE_DISCONNECTED;
    	bluetoothAdapter = null;
    }
    
    /**
     * Prepares capture for a call without starting it. It switches the audio mode to communication
     * before building the recorder on the voice-communication source, attaches an echo canceler to
     * the recorder's session, enables it as isAecNeeded decides, and reloads the mic gain. frameS
     * becomes the number of samples each getRecordedBuffer call reads and must not exceed 2048.
     * startRecorder must follow.
     */
    public synchronized void initRecorder(int sampleRate, int frameS){
		Log.d(TAG, "initRecorder");
		
		
		// Smallest buffer the platform accepts for this rate with mono 16-bit samples; it is
		// passed unchanged as the recorder's buffer size.
		int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate,
                RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING);
		
		setAudioModeActive();			
		
		recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
		        sampleRate, 	
		        RECORDER_CHANNELS,
		        RECORDER_AUDIO_ENCODING, 
		        bufferSizeInBytes);
		
		frameSize = frameS; 
		Log.d(TAG, "minbuffsize =" + bufferSizeInBytes);
		
		// If the canceler cannot be created the exception is only logged; acousticEchoCanceler may
		// stay null and enableAEC then changes nothing.
		try {
			int sessionId = recorder.getAudioSessionId();
			Log.d(TAG, "initRecorder AEC is available session id =" + sessionId);
			acousticEchoCanceler = AcousticEchoCanceler.create(sessionId);
			enableAEC(isAecNeeded());
		} catch (Exception e) {
			
			Log.d(TAG, "initRecorder AEC  exception =" + e.getMessage());
		}
		
		// The gain is read again for each call, so a value set by the volume buttons during the
		// previous call is replaced by the configured one.
		GAIN_FOR_MIC = Integer.parseInt(IPDSPConfiguration.getMicGain());
	}
	
    
    
	/**
	 * Needs initRecorder first, since recorder is used without a null check; from here on
	 * getRecordedBuffer returns frames.
	 */
	public synchronized void startRecorder(){
		Log.d(TAG, "startRecorder");
		recorder.startRecording();
		isRecording = true;		       
	}
	
	/**
	 * Clears isRecording before releasing so getRecordedBuffer returns null, and releases the echo
	 * canceler before the recorder whose session it was created on. A second call only logs,
	 * because recorder is null afterwards.
	 */
	public synchronized void stopRecorder(){	
		Log.d(TAG, "stopRecorder");
		
		if(recorder != null){	

			isRecording = false;
			if (acousticEchoCanceler != null) {
				acousticEchoCanceler.release();
				acousticEchoCanceler = null;
			}

			recorder.stop();
            recorder.release();        
            recorder = null;
		}
 
	}
	
	/**
	 * Only logs; the key is not used.
	 */
	public synchronized void removeRecorder(int key){
		Log.d(TAG, "removeRecorder");
	}
	

	
	/**
	 * Scales the first frameSize samples in place by 2 to the power GAIN_FOR_MIC and clamps them
	 * to the 16-bit range. The shift runs in int, so nothing wraps before the clamp: with gain 2 a
	 * sample of 10000 becomes 40000 and is clamped to 32767, while -3000 becomes -12000 and fits.
	 */
	private void applyGainOnRecordedBuffer() {
		int amplifiedSample = 0;
		for (short i = 0 ; i < frameSize ; i++) {
			 amplifiedSample = (sData[i] << GAIN_FOR_MIC);
			 if (amplifiedSample > Short.MAX_VALUE) {
				 amplifiedSample = Short.MAX_VALUE;
			  } else if (amplifiedSample < Short.MIN_VALUE) {
				  amplifiedSample = Short.MIN_VALUE;
			  }

			  sData[i] = (short)(amplifiedSample  );
		}
	}
	/**
	 * Returns the shared sData array, or null when no recorder is running. When muted it returns
	 * silence without reading. Otherwise read blocks until frameSize samples arrive and the gain
	 * is applied. Being synchronized with stopRecorder, the recorder cannot be released in the
	 * middle of a read.
	 */
	public synchronized short[] getRecordedBuffer(){
		
			if (recorder != null && isRecording) {
				if (MuteMicrophone()) {
					Arrays.fill(sData, (short)0);
				} else {
					recorder.read(sData, 0, frameSize);
                    if (!isRecording) {
                        return null;
                    }
					applyGainOnRecordedBuffer();
				}
				return sData;
			}
		return null;
	}
	
	/**
	 * True only when AEC is allowed and the platform provides it, and neither SCO audio nor a
	 * wired headset is in use; it reads context, so setContext must have run.
	 */
	private boolean isAecNeeded() {
		boolean res = ((aecAllowed) && (AcousticEchoCanceler.isAvailable()));
		if (res) {
			AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if (isBluetoothHeadsetEnabled) res = false;		
			if (am.isWiredHeadsetOn()) res = false;		
		}
		return  res;
	}
	
	/**
	 * The effective state is aecAllowed AND enabled: with aecAllowed false, enableAEC(true) still
	 * switches the canceler off. Without a canceler (no recorder yet, or creation failed) only the
	 * log line remains.
	 */
	public void enableAEC(boolean enabled){
		boolean realEnabledValue = aecAllowed && enabled;
		Log.d(TAG, "enableAEC(" + enabled + ") && aecAllowed(" + aecAllowed + ") => " + realEnabledValue);
		if(acousticEchoCanceler != null){
			Log.d(TAG, "setAecEnabled=" + realEnabledValue);
			acousticEchoCanceler.setEnabled(realEnabledValue);
		}
	}
	
	public boolean isAecAllowed() {
		Log.d(TAG, "isAecAllowed=" + aecAllowed);
		return aecAllowed;
	}
	
	/**
	 * Stores the switch and applies it at once: allowing turns the canceler on, forbidding turns
	 * it off.
	 */
	public void setAecAllowed(boolean allowed) {

		Log.d(TAG, "setAecAllowed=" + allowed);
		aecAllowed = allowed;
		enableAEC(allowed);
	}
	
	
    /**
     * Switches the speakerphone and keeps echo cancellation and Bluetooth routing consistent with
     * it. Turning it off also clears the stored in-call speaker value.
     */
    public synchronized void enableLoudSpeaker(boolean loud) {

        Log.d(TAG, "enableLoudSpeaker=" + loud +",isSpeakerphoneOn=" +audioManager.isSpeakerphoneOn() +",isBluetoothHeadsetConnected=" +isBluetoothHeadsetConnected);
		
        if(loud == false) {
			setInComOnSpeakerLastValue(false);
		}


        audioManager.setSpeakerphoneOn(loud);
        
		// AEC stays allowed on the loudspeaker or when no headset is in use: with a wired headset
		// plugged in and loud false the argument is false, so echo cancellation goes off.
		setAecAllowed((loud || ((!isBluetoothHeadsetConnected) && (!audioManager.isWiredHeadsetOn()))));
        
        // With a Bluetooth headset the outputs are exclusive: the loudspeaker stops SCO, and the
        // flag makes updateScoAudioState turn the speaker back on when SCO is down; the earpiece
        // choice restarts SCO.
        if(isBluetoothHeadsetConnected){
			if(loud){				
				setLoudspeakerOnWhenScoDisconnected = true;
				setBluetoothSCOOn(false);
			}
			if(!loud) {				
				setLoudspeakerOnWhenScoDisconnected = false;
				setBluetoothSCOOn(true);
			}
        }
	}

    public void handleConnected() {

    	Log.d(TAG, "handleConnected");
    	stateConnected = true;
    	stateResetting = false;
    }
    
    public void handleDisconnected() {
    	
    	Log.d(TAG, "handleDisconnected currentState=" +stateConnected);
        stateConnected = false;
        stateResetting = false;
    }
    
	/**
	 * Turns any identifier into a stable MAC-shaped string: MD5 of the text, hex-encoded with the
	 * separator between bytes, then the last 17 characters upper-cased. With ":" the 16-byte
	 * digest gives 32 hex digits and 15 colons, 47 characters, so the result is the last six
	 * bytes, for example 1A:2B:3C:4D:5E:6F. If MD5 is unavailable the text comes back unchanged.
	 */
	public static String createFakeMacAddress(String txt, String seperator) {
	     try {
	         MessageDigest md = MessageDigest.getInstance("MD5");          
	         byte[] mddigest =  md.digest(txt.getBytes());
	         StringBuilder sb = new StringBuilder(mddigest.length * 2);
	         boolean seperatorRequired = false;
	         for (byte b : mddigest) {
	             if (seperator != null) {
	                 if (seperatorRequired) sb.append(seperator);
	                 else seperatorRequired = true;                
	             }
	             
	             // Masking keeps each byte to two digits: byte -1 prints as ff instead of a
	             // sign-extended value.
	             sb.append(String.format("%02x", b&0xff));
	         }
			 return sb.substring(sb.length()-17, sb.length()).toUpperCase();
	     } catch (NoSuchAlgorithmException nsae) {
	         // keep the given text
	     }
	     
	     return txt;
	 }
	
	/**
	 * Finds a device address in order: the cached value, the app's saved file, the Wi-Fi address
	 * below API 23, the wlan0 interface, and finally a hashed telephony or ANDROID_ID identifier.
	 * Each found address is saved to macAddress.cnf so later runs return the same value. The
	 * format depends on the source: platform format, lowercase hex, or uppercase hash.
	 */
	public String getMacAddress(Context context) {

		// Once startPcmm has cached an address, no file or hardware lookup is done.
		if(generatedMacAddr!=null && !generatedMacAddr.isEmpty()) {
			Log.d(TAG, "getMacAddress: generatedMacAddr exist = " + generatedMacAddr);
			return generatedMacAddr;
		}
		  
		try {
		  // The address saved by an earlier call in the private file; only its first line is used,
		  // and an empty file falls through to the hardware lookups.
		  FileInputStream fis = context.openFileInput("macAddress.cnf");
		  InputStreamReader inputStreamReader =
		  new InputStreamReader(fis, StandardCharsets.UTF_8);
		  try (BufferedReader reader =
		  new BufferedReader(inputStreamReader)) {
		  String line = reader.readLine();

		  if(line!=null){
			 reader.close();
			 inputStreamReader.close();
			 fis.close();
			 Log.d(TAG, "getMacAddress: address saved = " + line);
			 return line;
		  }
		  } catch (Exception e) {
		    Log.d(TAG, "getMacAddress: 1-Error occurred when opening raw file for reading. ");
		  }
		}catch (Exception e) {
		  Log.d(TAG, "getMacAddress: 2-Error occurred when opening raw file for reading. ");
		}

		Log.d(TAG, "+++++++++++++++++++ getMacAddress +++++++++++++++++++");

		// wlan0/wifi method
		WifiInfo wifiInf = null;
		WifiManager wifiMan  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiMan!=null)
			wifiInf = wifiMan.getConnectionInfo();
		if(wifiInf!= null){
			int sdk_int = Build.VERSION.SDK_INT;

			String macAddr = wifiInf.getMacAddress();

			if(macAddr!=null){
				Log.d(TAG, "loop-getMacAddress  - wifiInf.getMacAddress macAddr:" + macAddr);
			}

			// The Wi-Fi address is used only below API 23 and only if it differs from the fixed
			// value the platform reports when the real address is hidden; it is saved and returned
			// as the platform formats it.
			if(macAddr != null && sdk_int < 23) {
				if ( macAddr.compareTo("02:00:00:00:00:00") != 0 ) {
					Log.d(TAG, "getMacAddress: case Wifi and Version < 23 , macAddr = " + macAddr);

					// Cria o ficheiro
					try {
						FileOutputStream fos = context.openFileOutput("macAddress.cnf", Context.MODE_PRIVATE);
						fos.write(macAddr.getBytes());
						fos.close();
					} catch (Exception e) {
					}

					return macAddr;
				}
			}

		}

		//get the mac address
		try {
			// Only the wlan0 interface counts; its bytes become lowercase hex pairs joined by
			// colons, for example 0x0A, 0xFF give 0a:ff, and an interface without a hardware
			// address is skipped.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
				Log.d(TAG, "getMacAddress: wlan0 found.");

				byte[] macBytes = nif.getHardwareAddress();

				if (macBytes == null) {
					Log.d(TAG, "getMacAddress: wlan0 found but getHardwareAddress return null.");
					continue;
				}

				Log.d(TAG, "getMacAddress:macBytes(hardware address (MAC) of the interface) is not null.");

				StringBuilder macAddr = new StringBuilder();
				for (byte b : macBytes) {
					macAddr.append(String.format("%02x", b & 0xFF) + ":");
				}

				// Drops the colon appended after the last byte.
				if (macAddr.length() > 0) {
					macAddr.deleteCharAt(macAddr.length() - 1);
				}


				String macAddrStr = macAddr.toString();
				Log.d(TAG, "getMacAddress: case wlan0 , macAddr = " + macAddrStr);


				// Cria o ficheiro
				FileOutputStream fos = context.openFileOutput("macAddress.cnf", Context.MODE_PRIVATE);
				// If saving fails, the exception reaches the catch below and the identifier
				// fallback runs instead of returning this address.
				fos.write(macAddrStr.getBytes());
				fos.close();

				return macAddr.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		//fallback method
		Log.d(TAG, "getMacAddress: no wlan0/Wifi macAddr so take IMEI or DeviceId.");

		// Telephony fallback: from API 26 the IMEI, then the build serial, then the device id;
		// below API 26 the device id. A SecurityException is logged and leaves the identifier
		// null.
		String identifier = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {

			try {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					identifier = tm.getImei();
					if (identifier == null) {
						Log.d(TAG, "getMacAddress: identifier Imei is null.");
						identifier = Build.getSerial();

						if (identifier == null || identifier.equalsIgnoreCase("unknown")) {
							Log.d(TAG, "getMacAddress: identifier serial null or unknown.");
							identifier = tm.getDeviceId();
							Log.d(TAG, "getMacAddress: identifier DeviceId=" + identifier);
						}

					} else {
						Log.d(TAG, "getMacAddress: identifier Imei=" + identifier);
					}
				} else {
					identifier = tm.getDeviceId();
					Log.d(TAG, "getMacAddress: identifier DeviceId=" + identifier);
				}

			}
			catch (SecurityException ex) {
				Log.e(TAG, "getMacAddress Security Exception for getDeviceId/getImei" + ex.getMessage());
			}
		}
		// With no telephony identifier, ANDROID_ID is hashed instead.
		if (identifier == null || identifier.length() == 0) {
			identifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			Log.d(TAG, "getMacAddress: identifier not found so take Secure.ANDROID_ID, identifier =" + identifier);
		}

		Log.d(TAG, "getMacAddress: identifier is found = " + identifier);

		// Hashing gives the MAC layout whatever format the identifier has, and the same identifier
		// always yields the same address.
		String macAddr = createFakeMacAddress(identifier, ":");

		Log.d(TAG, "getMacAddress: macAddr after createFakeMacAddress of identifier = " + macAddr);

		// Cria o ficheiro
		try {
			FileOutputStream fos = context.openFileOutput("macAddress.cnf", Context.MODE_PRIVATE);
			fos.write(macAddr.getBytes());
			fos.close();
		} catch (Exception e) {
		}

		return macAddr;
	}
    
    
	/**
	 * Places a default log4cxx.xml in the trace folder, copying it from the assets only when it is
	 * absent, so an existing file, including a level written by UpdateTraceLevelInLog4Cxxfile, is
	 * kept.
	 */
	private void CopyLog4CxxfileFromAssets() {
		
		File fExt = getMyExtenalStorageFile();
		
		// Folder rule shared with UpdateTraceLevelInLog4Cxxfile, startPcmm and
		// setTracesConfiguration: with storage mounted, the cache directory itself from API 30 or
		// an IpDesktopSoftPhone folder under external storage below it; otherwise the private
		// IpDesktopSoftPhone app directory.
		String externalStorageState = Environment.getExternalStorageState();
		Log.d(TAG, "fExt="+fExt.getAbsolutePath()+ ",ExternalStorageState=" +externalStorageState);
		
		
		String destinationFolder = null;
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
		    
			destinationFolder =fExt.getAbsolutePath();
			if(destinationFolder.endsWith("/") == false) destinationFolder = destinationFolder + File.separator;
			
			if (Build.VERSION.SDK_INT < 30) {
				destinationFolder = destinationFolder + "IpDesktopSoftPhone";
			}
			new File(destinationFolder).mkdirs();
			
		} else {

		    File internalFolder = context.getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE);
		    Log.d(TAG, "Internal directory=" +internalFolder.getAbsolutePath());    
		    destinationFolder = internalFolder.getAbsolutePath();
		}
		
		File dirFile = new File(destinationFolder);
		// A failed mkdirs shows up here: without the directory nothing is copied.
		if (dirFile.isDirectory() == false) {
		    Log.e(TAG, "File " + destinationFolder + " doesn't exist or is not a directory");
		    return;
		}
		
		if (destinationFolder.endsWith("/") == false) destinationFolder = destinationFolder + File.separator;

		String  destinationFile =  destinationFolder + "log4cxx.xml";
		Log.d(TAG, "destinationFile="+destinationFile);

		File destinationFile_file = new File(destinationFile);

		if (destinationFile_file.exists() == false) {

			MainActivity.mainApplicationContext.getAssets();

			try {
			  InputStream input = MainActivity.mainApplicationContext.getAssets().open("log4cxx.xml");
			  // Instantiating an new output stream
			  OutputStream output = new FileOutputStream(destinationFile);
			  copyStream(input, output);
			  Log.d(TAG, "copy FromAssets ToStorage src=log4cxx.xml" +",DestinationFile=" +destinationFile);
			  output.flush();
			  output.close();
			  input.close();
			} catch (Exception e) {
				Log.e(TAG, "copyFromAssetsToStorage failed", e);
			}        

		} else {
		    Log.i(TAG, "destinationFile= " + destinationFile + " already exists. not overwritten");
		}
	}
	
	
	@SuppressLint("NewApi")
	private void UpdateTraceLevelInLog4Cxxfile(String newTraceLevel) {
	  try {
		
		File fExt = getMyExtenalStorageFile();
		
		String externalStorageState = Environment.getExternalStorageState();
		Log.d(TAG, "fExt="+fExt.getAbsolutePath()+ ",ExternalStorageState=" +externalStorageState);
		
		
		String destinationFolder = null;
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
		    
			destinationFolder =fExt.getAbsolutePath();
			if(destinationFolder.endsWith("/") == false) destinationFolder = destinationFolder + File.separator;
			
			if (Build.VERSION.SDK_INT < 30) {
				destinationFolder = destinationFolder + "IpDesktopSoftPhone";
			}

			new File(destinationFolder).mkdirs();
			
		} else {

		    File internalFolder = context.getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE);
		    Log.d(TAG, "Internal directory=" +internalFolder.getAbsolutePath());    
		    destinationFolder = internalFolder.getAbsolutePath();
		}
		
		File dirFile = new File(destinationFolder);
		if (dirFile.isDirectory() == false) {
		    Log.e(TAG, "File " + destinationFolder + " doesn't exist or is not a directory");
		    return;
		}
		
		if (destinationFolder.endsWith("/") == false) destinationFolder = destinationFolder + File.separator;
		
		String  inputFilePath =  destinationFolder + "log4cxx.xml";
		String  destinationFile =  destinationFolder + "log4cxx.xml.tmp";

		// Removes a leftover temp file first, because Files.copy refuses to overwrite an existing
		// target.
		try {
			// Create a File object 
			File fileToDelete = new File(destinationFile);
			// Check if the file exists
			if (fileToDelete.exists()) {
				// Attempt to delete the file
				fileToDelete .delete();
			}
		} catch (Exception e) {
			System.err.println("Failed to delete file: " + e.getMessage());
			e.printStackTrace();
		}

		
		Log.d(TAG, "inputFilePath="+inputFilePath);

		File inputFile = new File(inputFilePath);

		if (inputFile.exists()) {

			try {
				Files.copy(Paths.get(inputFilePath), Paths.get(destinationFile));
				System.out.println("File copied successfully!");
			} catch (IOException e) {
				System.err.println("Failed to copy file: " + e.getMessage());
				e.printStackTrace();
			}

		}else{
			Log.i(TAG, "destinationFile= " + inputFilePath + " already exists. not overwritten");
			return;
		}

		  BufferedReader reader = null;
		    BufferedWriter writer = null;

		try {
			// Read from the source file
			int tracevalue = Integer.parseInt(newTraceLevel);
			String tracelevel= "INFO";
			switch (tracevalue) {
				case 0:
					tracelevel="OFF";
					break;
				case 1:
					tracelevel="INFO";
					break;
				case 2:
					tracelevel="DEBUG";
					break;
				case 3:
					tracelevel="TRACE";
					break;
				case 4:
					tracelevel="ALL";
					break;
				default:
					tracelevel="INFO";
					break;
			}

			// Opening the writer truncates log4cxx.xml, so until the loop ends the temp copy is
			// the only complete version.
			reader = new BufferedReader(new FileReader(destinationFile));
			// Write to the destination file
			writer = new BufferedWriter(new FileWriter(inputFilePath));
			String line;

			while ((line = reader.readLine()) != null) {
				// Comment lines only skip the level test; they are still written below.
				if (line.startsWith("<!--")) {
					// Skip comments
				} else if (line.contains("<level value=\"")) {
					// With newTraceLevel 2 the line becomes the DEBUG level element, without the
					// original line's indentation.
					line = "<level value=\"" + tracelevel + "\" class=\"org.apache.log4j.xml.Level\"/>"; // Replace the line
				}

				writer.write(line);
				writer.newLine();
			}

			System.out.println("File copied successfully!");
			reader.close();
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();

		}finally {
			// Close the buffered reader and writer
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	  } catch (Exception e) {
		// the trace file cannot be located: leave it unchanged
	  }
	}
	
	
     /**
      * Copies in 5120-byte chunks until read returns -1 at the end of the stream; closing both
      * streams is left to the caller.
      */
     private static void copyStream(InputStream Input, OutputStream Output)
     throws IOException {
     byte[] buffer = new byte[5120];
     int length = Input.read(buffer);
     while (length > 0) {
         Output.write(buffer, 0, length);
         length = Input.read(buffer);
     }
     }  
    
	/**
	 * Creates and configures the native pcmm instance and starts the first PBX connection. It sets
	 * the application path, runs initPcmm (closing the Activity if it returns 0), creates the
	 * handle and, only when it is non-zero, applies tracing, device type, DTLS and custom
	 * parameters. It then picks the MAC and the target address and connects from a separate thread
	 * after one second. Without a main TFTP address it shows a dialog leading to the settings
	 * instead.
	 */
	private void startPcmm() {     
		
		File fExt = getMyExtenalStorageFile();
		String externalStorageState = Environment.getExternalStorageState();
		String destinationFolder = null;
		
		Log.d(TAG, "fExt=" +fExt.getAbsolutePath() + ",ExternalStorageState="+externalStorageState);
		
		
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
		    
			destinationFolder =fExt.getAbsolutePath();
			if(destinationFolder.endsWith("/") == false) destinationFolder = destinationFolder + File.separator;
			
			if (Build.VERSION.SDK_INT < 30) {
				destinationFolder = destinationFolder + "IpDesktopSoftPhone";
			}

			new File(destinationFolder).mkdirs();
		} else {

		    File internalFolder = context.getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE);
		    Log.d(TAG, "Internal directory=" +internalFolder.getAbsolutePath());    
		    destinationFolder = internalFolder.getAbsolutePath();
		}

		if (destinationFolder.endsWith("/") == false) destinationFolder = destinationFolder + File.separator; 
		// Same folder as the trace files, always with a trailing separator.
		IPDSPNative.setAppPath(destinationFolder);
		
		
        // native init failed: close the activity
        if (IPDSPNative.initPcmm(this) == 0)
        	((Activity) context).finish();
		
		this.myPcmm  = IPDSPNative.pcmmNew();
		
    	if (this.myPcmm != 0) {

          setTracesConfiguration();
          // Set device type
          final byte HW_TYPE_NOE_ANDROID = 38;
          final byte pcmmDeviceTypeNoe35 = 2 ;

          IPDSPNative.pcmmSetType(this.myPcmm, HW_TYPE_NOE_ANDROID, pcmmDeviceTypeNoe35);
          // Plugin NOE device mode
          IPDSPNative.pcmmSetInternals(this.myPcmm, false, false, "VoIP_Plugin=on");

          // NOE_INIT_PARSER                                      
          IPDSPNative.pcmmInitNoeParser(this.myPcmm, 0);
          
          // The hostname check on https stays on
          IPDSPNative.setEnvironmentVariable("IPDSP_OVERRIDE_HOSTNAME_CHECK_ON_HTTPS", "0");
          
          // set Device SubType.
          IPDSPNative.pcmmSetDeviceSubType(this.myPcmm, "NOE_C_COLOR_IP_8068s_SIM", (byte)2);
          
          // overriding default settings
          int fsneEnableCmd = eDtlsManagerCmd.SET_FSNE_ENABLE.getValue();
          IPDSPNative.pcmmDtlsManagerCmd(IPDSPManager.getInstance().myPcmm, fsneEnableCmd, 1);
          
          int hostnameValidationCmd = eDtlsManagerCmd.DTLS_HOSTNAME_VALIDATION_OVERRIDE.getValue();
          IPDSPNative.pcmmDtlsManagerCmd(IPDSPManager.getInstance().myPcmm, hostnameValidationCmd, 0);
          
          int lanpbxPathParamId = eCustomConfigParamID.FSNE_LANPBX_REMOTE_PATH.getValue();
          IPDSPNative.pcmmSetCustomParam(IPDSPManager.getInstance().myPcmm,
              lanpbxPathParamId, FSNE_DEFAULT_LANPBX_REMOTE_PATH); 
          
          int httpsPortParamId = eCustomConfigParamID.FSNE_HTTPS_PORT.getValue();
          IPDSPNative.pcmmSetCustomParam(IPDSPManager.getInstance().myPcmm,
              httpsPortParamId, FSNE_DEFAULT_HTTPS_PORT_VALUE);  
          
          String macAddr=null;
          // The device's own address is cached in generatedMacAddr and saved to the configuration
          // even when the DSU supplies another one below.
          String macAddrFull = getMacAddress(MainActivity.mainApplicationContext);

          
          if (macAddrFull != null) {
			  generatedMacAddr = macAddrFull;
			  // backup in config file
              IPDSPConfiguration.setMacAddress(macAddrFull);
              System.out.println("MAC address of the device is = " + macAddrFull);
		  }
          
          // first take macAddr from the DSU ( in case the device is already managed )
          String macAddrFromDSU = IPDSPConfiguration.getDSUMacAddress();
          // An address assigned by the DSU wins over the device address.
          if(macAddrFromDSU.equals(DSU_MAC_EMPTY_VALUE) == false){
        	  macAddrFull = macAddrFromDSU;
          }          
          
          if (macAddrFull != null) {
              // The connect id is the address without colons plus 00: AA:BB:CC:DD:EE:FF becomes
              // AABBCCDDEEFF00.
              macAddr = macAddrFull.replaceAll(":", "") + "00";
          }
          
          String tftpAddr = IPDSPConfiguration.getTftpAddress();
          String backupTftpAddr = IPDSPConfiguration.getBackupTftpAddress();
        
          // Each start gives the first address a full retry budget and clears the failure count.
          connectTries = configInitTries;
         
          numberOfConnectFailure = 0;
          
          IPDSPManager.pbxAddr = IPDSPConfiguration.getTftpAddress().trim();
          IPDSPManager.backupPbxAddr = IPDSPConfiguration.getBackupTftpAddress().trim();
          IPDSPManager.backupPbxAddr2 = IPDSPConfiguration.getBackupTftpAddress2().trim();
          
          // Keeps a target chosen by an earlier failover unless it is empty or equals the backup
          // address; in those cases the main address is targeted again.
          if (targetPbxAddr == null ||  "".equals(targetPbxAddr) || targetPbxAddr.compareTo(backupTftpAddr) ==0 ) {
              targetPbxAddr = pbxAddr;
          }
          
          // Captured in finals so the connect thread uses the values of this call.
          final String connectMacAddr = macAddr;
          
          final String pbx = IPDSPManager.pbxAddr; 
          
          Log.d(TAG, "Traitement des addresses ==>startPcmm : " + "pcmmConnect - targetPbxAddr : " + IPDSPManager.targetPbxAddr);
          
          if (tftpAddr != null && !"".equals(tftpAddr)) {
          	
              // The connect runs on its own thread after a one-second pause; the work sits in
              // finally, so an interrupted sleep still connects.
              new Thread(){
                  public void run(){
                      try{
                          super.run();
                          sleep(1000);
                          
                      } catch (Exception e) {  
                          // connect anyway
                      }
                      finally {
                          Log.d(TAG, "call pcmmConnect ...");
                          Log.d(TAG, "Traitement des addresses ==>startPcmm : " + " pcmmConnect sent for " + " pbx="+pbx);
                          // When the target is the very String object in backupPbxAddr2 and
                          // neither of the other two, the fourth argument is null; otherwise the
                          // address is passed twice. Both calls here pass pbx, the main address,
                          // while MyTimerTask passes targetPbxAddr.
                          if (IPDSPManager.targetPbxAddr ==  IPDSPManager.backupPbxAddr2 && IPDSPManager.targetPbxAddr != IPDSPManager.pbxAddr && IPDSPManager.targetPbxAddr != IPDSPManager.backupPbxAddr) {
                              IPDSPNative.pcmmConnect(IPDSPManager.this.myPcmm, "0.0.0.0", pbx, null, connectMacAddr, 0, 0, 0, false, 0, 14500);
                          } else {
                              IPDSPNative.pcmmConnect(IPDSPManager.this.myPcmm, "0.0.0.0", pbx, pbx, connectMacAddr, 0, 0, 0, false, 0, 14500);
                          }
                          
                          // Marks the connection as started and shows CONNECTING; the handler is
                          // null-checked before its state is updated.
                          connectionInProgress = true;
                          NOEView.text = "CONNECTING";
                          IPDSPManager manager = IPDSPManager.getInstance();
                          if (manager.getRefreshHandler() != null) {
                              manager.getRefreshHandler().setSoftPhoneConnectingState();
                          }
                      }
              		  
                  }
              }.start();
              
          } else {
			  // no TFTP available, cannot connect so display a message
			  NOEView.text = MainActivity.mainApplicationContext.getString(R.string.TFTP_missing);
              // No connect is tried; the dialog's button opens the settings page, where a new
              // address reaches onSharedPreferenceChanged.
              new AlertDialog.Builder(MainActivity.mainActivity)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.TFTP_missing)
              .setPositiveButton(R.string.Open_setting_page, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                          MainActivity.mainActivity.viewSettingActivity();
                      }
                  })
           		.create().show();
          }
    	}
	}
		
	/**
	 * Root for the trace and configuration folder: the app cache directory from API 30, the
	 * external storage root below it. From API 30 it needs the singleton's context; if anything
	 * throws, it returns null.
	 */
	public static File getMyExtenalStorageFile() {
		
		File fExt = null;
		
		try {
            if (Build.VERSION.SDK_INT >= 30) {
				fExt = new File(IPDSPManager.getInstance().context.getCacheDir().getAbsolutePath());
			}else {

					fExt = Environment.getExternalStorageDirectory();
			}
            
		}catch (Exception e) {
			Log.d(TAG, "getMyExtenalStorageFile exception !");
		}
		
		return fExt;
	}

    
	public static void OnResetUALink() {
	
		// one must not change the values of pbxAddr, backupPbxAddr and backupPbxAddr2, 
		// since it reads their values from the config in the beginning
       
		connectTries--;
		numberOfConnectFailure++;

		Log.d(TAG, "Traitement des addresses ==>OnResetUALink - pbxAddr : " + pbxAddr);
		Log.d(TAG, "Traitement des addresses ==>OnResetUALink - backupPbxAddr : " + IPDSPManager.backupPbxAddr);
		Log.d(TAG, "Traitement des addresses ==>OnResetUALink - backupPbxAddr2 : " + backupPbxAddr2);
		Log.d(TAG, "Traitement des addresses ==>OnResetUALink - connectTries : " + connectTries);
		Log.d(TAG, "Traitement des addresses ==>OnResetUALink - configInitTries : " + configInitTries);
		Log.d(TAG, "==> OnResetUALink - numberOfConnectFailure : " + numberOfConnectFailure);
        
		// With configInitTries at 1, every reset reaches this branch.
		if (connectTries == 0) {
			
			String addr = "";
			
			if (targetPbxAddr.compareTo(pbxAddr) == 0) {
                
				if (!"".equals(backupPbxAddr)) {
					addr = backupPbxAddr;
				} else if (!"".equals(backupPbxAddr2) && backupPbxAddr2.compareTo(PCS_NO_ADDRESS)!= 0) {
					addr = backupPbxAddr2;
				} else {
					addr = pbxAddr;
				}
            
			} else if (targetPbxAddr == backupPbxAddr) {
				
				if (!"".equals(backupPbxAddr2) && backupPbxAddr2.compareTo(PCS_NO_ADDRESS)!= 0) {
					addr = backupPbxAddr2;
				} else {
					addr = pbxAddr;
				}
			} else {
				addr = pbxAddr;
			}
			
			
            if ("".equals(addr)) {
            	addr = pbxAddr;
            }
            
			// An empty choice or 0 keeps the current target.
			if (!"".equals(addr) && addr.compareToIgnoreCase("0") != 0) {
				Log.d(TAG, "PBX : " + targetPbxAddr + " not Responding " + "Switching to the Backup PBX : " + addr);
				targetPbxAddr = addr;
			}
        
			// Refills the retry budget for the new target.
			connectTries = configInitTries;
	  	}
		Log.d(TAG, "Traitement des addresses ==>OnResetUALink - targetPbxAddr : " + targetPbxAddr);
	}

    
	/**
	 * Entry point for UA events from native code: each event is queued on the RefreshHandler as
	 * what=code, arg1=0, obj=payload, so it is handled on the handler's thread; null payloads are
	 * only logged and dropped.
	 */
	public void decodeMsg(int code, Object obj) {
	
		if (obj == null) {
			System.out.println("I'am in Java : code ua : obj == null");
		} else {
			System.out.println("decodeMsg : code UA =" +code);
			refreshHandler.sendMessage(refreshHandler.obtainMessage(code, 0, 0, obj));
		}
	}

 
	/**
	 * Same as decodeMsg for NOE events; arg1=1 lets the handler tell the two sources apart.
	 */
	public void decodeMsgNOE(int code, Object obj) {
	
		if (obj == null) {
			System.out.println("I'am in Java : code NOE : obj == null");
		} else {
			System.out.println("decodeMsg : code NOE =" +code);
			refreshHandler.sendMessage(refreshHandler.obtainMessage(code, 1, 0, obj));
		}
	}

	 
	public boolean getIsPcmmInitialized() {
        
		return isPcmmInitialized;
	}
    
    
	/**
	 * Reacts to each changed preference key; address changes only flag a restart through
	 * IPDSPSettings, while gain, trace and crash-report changes apply at once.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
		boolean toRestart = false;
        
		// Summaries are refreshed for every key while the settings screen exists.
		if(IPDSPSettings.getInstance() != null) { 
			IPDSPSettings.getInstance().updateSummaries();    
		}
        
		// A main or backup change updates the cached addresses at once, untrimmed, and passes the
		// restart decision to IPDSPSettings.
		if (key.equals("PREF_TFTPMAIN") || key.equals("PREF_TFTPBACKUP")) {
			// The PBX address changes
			String newPbxAddr = IPDSPConfiguration.getTftpAddress();
            
			// The cached main address is compared by reference with the one just read.
			if (pbxAddr != newPbxAddr && newPbxAddr.length() >= 0)
				toRestart = true;
            
			String newBackupAddr = IPDSPConfiguration.getBackupTftpAddress();
			// A backup change only forces a restart when the backup is the current target and is
			// non-empty.
			if (backupPbxAddr != newBackupAddr && backupPbxAddr == IPDSPManager.targetPbxAddr && backupPbxAddr.length() > 0)
				toRestart = true;
            
			IPDSPManager.pbxAddr = IPDSPConfiguration.getTftpAddress();
			IPDSPManager.backupPbxAddr = IPDSPConfiguration.getBackupTftpAddress();
            
			if(IPDSPSettings.getInstance() != null) {
				Log.d(TAG, "set toRestart to true.");
				IPDSPSettings.getInstance().setToRestart(toRestart);              
			}
		}
 
        if (key.equals("PREF_PCS")) {
            // The PCS address changes
            String newBackupAddr2 = IPDSPConfiguration.getBackupTftpAddress2();
            // Same rule for the PCS address: a restart is flagged only when it is the current
            // target and non-empty.
            if (backupPbxAddr2 != newBackupAddr2 && backupPbxAddr2 == IPDSPManager.targetPbxAddr  && backupPbxAddr2.length() > 0)
                toRestart = true;
            IPDSPManager.backupPbxAddr2 = IPDSPConfiguration.getBackupTftpAddress2();
            if(IPDSPSettings.getInstance() != null) {
                Log.d(TAG, "set toRestart to true.");
                IPDSPSettings.getInstance().setToRestart(toRestart);                
            }
        }
        
        // Turning traces off writes level 0 (OFF) into log4cxx.xml; turning them on leaves the
        // file's level as it is.
        if (key.equals("PREF_PCMM_TRACE")) {
        	boolean isPcmmTracesEnabled = IPDSPConfiguration.pcmmTracesEnabled();
        	
        	if(isPcmmTracesEnabled == false) {
        		
        		UpdateTraceLevelInLog4Cxxfile("0");
        		

        	}
        	
		}
		
        // Takes effect on the next captured frame, since applyGainOnRecordedBuffer reads
        // GAIN_FOR_MIC every time.
        if (key.equals("PREF_GAIN")) {
        	
        	GAIN_FOR_MIC = Integer.parseInt(IPDSPConfiguration.getMicGain());
        }
		
		// A new level is written only while traces are enabled.
		if (key.equals("TRACE_LEVEL")) {
        	boolean isPcmmTracesEnabled = IPDSPConfiguration.pcmmTracesEnabled();
        	
        	if(isPcmmTracesEnabled) {
        		
        		UpdateTraceLevelInLog4Cxxfile(IPDSPConfiguration.getTraceLevel());
        	}
        }

		// Installs or removes the crash handler to match the setting.
		if(key.equals("PREF_REPORT_EMAIL_CRASH")) {
			if(IPDSPConfiguration.isReportCrashEnabledViaEmail()) {
				ReportHandler.install(MainActivity.mainApplicationContext);
			}
			else {
				ReportHandler.remove();
			}
		}

	}
	

	/**
	 * Forwards to the native disconnect, passing waitForLinkReleasing on unchanged.
	 */
	public void disconnectFromPbx(final boolean waitForLinkReleasing) {

		 Log.d(TAG, "disconnectFromPbx begin.");
		 IPDSPNative.pcmmDisconnect (IPDSPManager.this.myPcmm, waitForLinkReleasing);
	     Log.d(TAG, "disconnectFromPbx end.");
	}
	
	/**
	 * One-shot connect run by connectToPabx's timer. It picks the MAC, using the device address
	 * while the DSU value is still empty, and pulls targetPbxAddr back to the main address when it
	 * matches none of the configured ones. It then calls pcmmConnect as startPcmm does, or shows
	 * the TFTP-missing state without a main address. Whatever the outcome, it ends by cancelling
	 * and clearing the timer.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {

			if (myPcmm != 0){
				
				System.out.println("connectionTimer.schedule run()");
				String macAddrFull = IPDSPConfiguration.getDSUMacAddress();

				// test if there is already a registered MAC address from the DSU
				if(macAddrFull.equals(DSU_MAC_EMPTY_VALUE)){
					// if the DSU has not returned this device MAC address yet
					// take it from the device
					macAddrFull = getMacAddress(MainActivity.mainApplicationContext);
				}

				String macAddr = null;
				if (macAddrFull != null) {
					System.out.println("MAC address of the device is = " + macAddrFull);
					macAddr = macAddrFull.replaceAll(":", "") + "00";
				} else {
					Log.i(TAG, "==> macAddr is null !");
				}

				String tftpAddr = IPDSPConfiguration.getTftpAddress();
				IPDSPConfiguration.getBackupTftpAddress();
				// Compared ignoring case; a main address that is empty or 0 is never forced as the
				// target.
				if (IPDSPManager.targetPbxAddr.compareToIgnoreCase(IPDSPManager.pbxAddr) != 0 
						&& IPDSPManager.targetPbxAddr.compareToIgnoreCase(IPDSPManager.backupPbxAddr) != 0
						&& IPDSPManager.targetPbxAddr.compareToIgnoreCase(IPDSPManager.backupPbxAddr2) != 0
						&& !"".equals(IPDSPManager.pbxAddr)
						&& IPDSPManager.pbxAddr.compareToIgnoreCase("0") != 0) {
					IPDSPManager.targetPbxAddr = IPDSPManager.pbxAddr;
				}
				Log.d(TAG, "Traitement des addresses ==>MyTimerTask-run() : " + "pcmmConnect - targetPbxAddr : " + IPDSPManager.targetPbxAddr);
				final String pbx = IPDSPManager.targetPbxAddr;
				
				if (tftpAddr != null && !"".equals(tftpAddr)) {
	            	Log.d(TAG, "Traitement des addresses ==>MyTimerTask-run() : " + " pcmmConnect sent for " + " pbx="+pbx);
					// Same null fourth argument rule as in startPcmm, but here the target address
					// is used.
					if (IPDSPManager.targetPbxAddr ==  IPDSPManager.backupPbxAddr2 && IPDSPManager.targetPbxAddr != IPDSPManager.pbxAddr && IPDSPManager.targetPbxAddr != IPDSPManager.backupPbxAddr) {
	            		IPDSPNative.pcmmConnect(IPDSPManager.this.myPcmm, "0.0.0.0", pbx, null, macAddr,
		                    0, 0, 0, false, 0, 14500);
					} else {
						IPDSPNative.pcmmConnect(IPDSPManager.this.myPcmm, "0.0.0.0", pbx, pbx, macAddr,
			                    0, 0, 0, false, 0, 14500);
					}
					
					connectionInProgress = true;
					NOEView.text = "CONNECTING";
					IPDSPManager manager = IPDSPManager.getInstance();
					if (manager.getRefreshHandler() != null) {
					  	manager.getRefreshHandler().setSoftPhoneConnectingState();
	            	}
					Log.d(TAG, "pcmmConnect end");
				} else {
					Log.i(TAG, "==> tftpaddr is null or empty !");
					NOEView.text = MainActivity.mainApplicationContext.getString(R.string.TFTP_missing);
					IPDSPManager manager = IPDSPManager.getInstance();
					if (manager.getRefreshHandler() != null) {
					 	manager.getRefreshHandler().setSoftPhoneTFTPMissingState();
	            	}
				}
			} else {
				Log.i(TAG, "==> myPcmm is null !");
			}
						
			// Clears the timer so the next connectToPabx starts from scratch.
			if(IPDSPManager.getInstance().connectionTimer != null) {
				IPDSPManager.getInstance().connectionTimer.cancel();
				IPDSPManager.getInstance().connectionTimer = null;
			}
		}
	}
	
    /**
     * Cancels any pending connect, resets the connected and resetting flags at once, and schedules
     * one MyTimerTask 2 s later; exceptions are printed and swallowed.
     */
    public void connectToPabx() {

		try {

			if(connectionTimer != null) {
				connectionTimer.cancel();
				connectionTimer = null;
			}
			
		   	stateConnected = false;
		   	stateResetting = false;
			connectionTimer = new Timer();
			MyTimerTask task = new MyTimerTask();

			System.out.println("connectionTimer.schedule start");

			if(connectionTimer != null) {
				connectionTimer.schedule(task, 2000); // 2s
			}
		}
		
		 catch (Exception e) {

			System.out.println("IPDSPManager:connectToPabx exception:" + e.getMessage());	   
		}
		
	 }
    
    /**
     * Queues a disconnect and then a connect on the ConnectionThread handler, with the command in
     * arg1; both go to the same queue, so the disconnect is handled first.
     */
    public void reconnectToOXE(){  
    	
    	Log.i(TAG, "==> call reconnectToOXE." );
    	
    	Message disconnectMsg = new Message();
    	disconnectMsg.arg1 = ConnectionThread.DISCONNECT_MSG;
    	ConnectionThread connectionThread = IPDSPManager.getInstance().getConnectionThread();
    	connectionThread.mHandler.sendMessage(disconnectMsg);
    	
    	Message connectMsg = new Message();
    	connectMsg.arg1 = ConnectionThread.CONNECT_MSG;
    	connectionThread.mHandler.sendMessage(connectMsg);  
    }  
    
	/**
	 * Turns a label into displayable text. The escapes are literal two-character sequences, since
	 * String.replace uses no regex: backslash-caret becomes a tab, backslash-K a space, and
	 * backslash-P, backslash-U and backslash-F vanish. Private-use symbols become arrows and
	 * boxes. A label still holding a non-printable character and no tab is cut after its last 0.
	 * Then backslash-n becomes a newline, the check symbol is mapped, and backslash-L labels
	 * become melody names. Null stays null.
	 */
	public static String replaceAlcatelCaracters(String label) {

		String res = null;
		
    	try {
    		
    		if(label != null) {
    			   			
    	        res = label.replace("\\^", "\t");
    	        res = res.replace("\\K", " ");
    	        res = res.replace("\\P", ""); // Rongé : "Log on"
    	        res = res.replace("\\U", ""); // Rongé : "Uninstall"
    	        res = res.replace("\\F", ""); // Rongé : "\\F" is a special character that splits the screen in 2 parts
    	        
    	        res = res.replace(""+(char)0xe0c5, ""+(char)0x2191); // up arrow 
    	        res = res.replace(""+(char)0xe0c6, ""+(char)0x2193); // down arrow
    	        res = res.replace(""+(char)0xe0c7, "->");
    	        res = res.replace(""+(char)0xe0c8, "<-");
    	        res = res.replace(""+(char)0xe0c9, "->");
    	        
    	        res = res.replace(""+(char)0xe0f7, ""+(char)0x25c0); // Pause special character
    	        res = res.replace(""+(char)0xe0f6, ""+(char)0x25b6); // Wait special character
    	        
    	        res = res.replace(""+(char)0xe0cb, ""+(char)0x25a1); // empty box
    	        res = res.replace(""+(char)0xe0ca, ""+(char)0x25a0); // filled box
    	        
	      		// The p{C} class covers control, format and private-use characters; if replacing
	      		// them changes the text, the label holds at least one.
	      		if(!res.replaceAll("\\p{C}", "?").equals(res)){ // replaceAll used to test if there is non printable character
	      			
	      			// A tab is itself a control character, so contact labels, which carry one,
	      			// would always match. Example of the cut: Code 120 followed by a control
	      			// character and text without a 0 becomes Code 120.
	      			if(!res.contains("\t")){ // don't apply the corruption test if the value is a contact info
  	      			
		      			int delNum = res.lastIndexOf('0'); // delNum = index of the last 0
		      			
		      			if (delNum != -1) {
		      				
		      				delNum++; // keep the 0 in the substring
		      				
		      				res = res.substring(0, delNum);
		      			}
	      			}
	      		}
    	        
	      		// Done after the test, so the newlines added here never count as non-printable.
	      		res = res.replace("\\n", "\n"); // to be shown as new lines in the list of keys
	      		
	      		res = res.replace(""+(char)0xe0af, ""+(char)0x2713); // check special character		       	         
    	        
    	        // Melody
    	        if(res.startsWith("\\L")) {
    	        	
    	        	res = getMelodyNameFromLabel(res);
    	        }
    		}

        }
    	
    	catch (PatternSyntaxException ex) {
    		
	        // Syntax error in the regular expression
    		System.out.println("PatternSyntaxException: "+ex.getDescription());
	    }
    	
    	// res is null only when label was null.
    	if(res != null) {
    		
    		return res;
    	}
    	
    	else {
    		
    		return label;
    	}
	}
	
	/**
	 * Strips every backslash-L and parses the rest as a number whose value modulo 16 selects one
	 * of sixteen names: backslash-L17 gives 17 % 16 = 1, Disco. A negative number leaves a
	 * negative remainder and falls to the default, ColdRiver. Text that is not a number comes back
	 * with the prefix removed.
	 */
	public static String getMelodyNameFromLabel(String lbl) {
		
		if(lbl.startsWith("\\L")) {
			
			lbl = lbl.replace("\\L", "");
			
			try {
				int melodyNum = Integer.parseInt(lbl);
				
				switch(melodyNum % 16) {
				
				case 0:
				
					lbl = "ColdRiver";
					break;
					
				case 1:
					
					lbl = "Disco";
					break;
					
				case 2:
					
					lbl = "Nature";
					break;
					
				case 3:
					
					lbl = "StreetDance";
					break;
					
				case 4:
					
					lbl = "Xylofun";
					break;
					
				case 5:
					
					lbl = "Sunrise";
					break;
					
				case 6:
					
					lbl = "DooingDooing";
					break;
					
				case 7:
					
					lbl = "BabyPiano";
					break;
					
				case 8:
					
					lbl = "Transatlantic";
					break;
					
				case 9:
					
					lbl = "MoonLight";
					break;
					
				case 10:
					
					lbl = "Submarine";
					break;
					
				case 11:
					
					lbl = "Classic";
					break;
					
				case 12:
					
					lbl = "Jazzy";
					break;
					
				case 13:
					
					lbl = "Party";
					break;
					
				case 14:
					
					lbl = "Zen";
					break;
					
				case 15:
					
					lbl = "Orchid";
					break;
					
				default:
					
					lbl = "ColdRiver";
					break;
				}
			}
			
			catch(NumberFormatException e) {
				
			}
			
			catch(Exception e) {
				
				Log.d(TAG, "getMelodyNameFromLabel : error, can not get melody name:"+e);
			}
		}
		
		return lbl;
	}
	
    
	/**
	 * Variant for text views: backslash-caret becomes " : ", backslash-U is kept, and backslash-n
	 * becomes a newline before the printable test. The cut after the last 0 applies to every label
	 * with a non-printable character, with no tab exception, and melody labels are not translated.
	 * Null comes back as null.
	 */
	public static String replaceAlcatelCaractersTextBox(String label) {

		String res = null;
		
		if(label != null) {
			   			
	        res = label.replace("\\^", " : ");
	        res = res.replace("\\K", " ");
	        res = res.replace("\\P", ""); // Ronge: "Log on"
	        res = res.replace("\\F", ""); // Rongé : "\\F" is a special character that splits the screen in 2 parts
	        res = res.replace("\\n", "\n"); // to be shown as new lines in a text view
	        
	        res = res.replace(""+(char)0xe0c5, ""+(char)0x2191); // up arrow 
	        res = res.replace(""+(char)0xe0c6, ""+(char)0x2193); // down arrow
	        res = res.replace(""+(char)0xe0c7, "->");
	        res = res.replace(""+(char)0xe0c8, "<-");
	        res = res.replace(""+(char)0xe0c9, "->");
	        
	        res = res.replace(""+(char)0xe0f7, ""+(char)0x25c0); // Pause special character
	        res = res.replace(""+(char)0xe0f6, ""+(char)0x25b6); // Wait special character
	        
	        res = res.replace(""+(char)0xe0cb, ""+(char)0x25a1); // empty box
	        res = res.replace(""+(char)0xe0ca, ""+(char)0x25a0); // filled box
	        
      		if(!res.replaceAll("\\p{C}", "?").equals(res)){ // replaceAll used to test if there is non printable character
      	      			
      			int delNum = res.lastIndexOf('0'); // delNum = index of the last 0
      			
      			if (delNum != -1) {
      				
      				delNum++; // keep the 0 in the substring
      			
      				res = res.substring(0, delNum);
      			}
      		}
	        
      		res = res.replace(""+(char)0xe0af, ""+(char)0x2713); // check special character
		}
		
		else  {
			
			res = label;
		}
		
		return res;  	

	}
	
	
	/**
	 * Redraws the call dialog when the orientation changes while the dialog was opened from a
	 * notification; the first value seen, stored over 0, never triggers it. The "?" arguments make
	 * displayNewViewCall keep placeholder text and only choose icons.
	 */
	public static void checkOrientation (int typeOrientaion) {
		
		if (IPDSPManager.typeOrientaion != 0 && IPDSPManager.typeOrientaion != typeOrientaion && CallDialog.isFromNotif) {
			Log.d(TAG,	"\n\n ==> checkOrientation : call displayNewViewCall.");
			IPDSPManager.getInstance().displayNewViewCall("?", "?");
		}
		
		IPDSPManager.typeOrientaion = typeOrientaion;
	}
	
	
	/**
	 * Shows the incoming-call dialog, except while interphony mode is on. With both arguments "?"
	 * it is a redraw: the text stays ?? and the hang-up icon depends on whether stop-ringing was
	 * pressed; if neither ringing nor stop-ringing applies, nothing is shown. Otherwise the text
	 * is name and number on separate lines: Ann and 1234 give Ann, newline, 1234, newline.
	 * Resources come from the singleton's context.
	 */
	static public void displayNewViewCall(String Given_Name, String caller) {
		
		Log.d(TAG,	"\n\n ==> displayNewViewCall.");
		
		if (IPDSPManager.getInstance().isInterphonyLedOn() == true) {
			
			Log.d(TAG,	"\n\n ==> displayNewViewCall : isInterphonyLedOn or InCommunication, so return.");	
			return;
		}
			
		if (MainActivity.mainActivity == null) {
			
			Log.d(TAG,	"\n\n ==> displayNewViewCall : MainActivity.mainActivity == null.");
	        CallDialog.isClosedBySystem();
		}
		
		// The screen is woken before the redraw check, so it wakes even when the redraw then shows
		// nothing.
		wakeUpScreen();
			
	    String text = "??";
	    Drawable hangUpIcon = null;
	    Context context = IPDSPManager.getInstance().getContext();
	    
	    if (Given_Name != null && Given_Name.compareTo("?") ==0 && caller != null && caller.compareTo("?") ==0) {
	    	
	    	 if(IPDSPManager.getIsStartRinging() || CallDialog.isStopRingingClicked) {
	    		 if(CallDialog.isStopRingingClicked) {
	    			 hangUpIcon = context.getResources().getDrawable(R.drawable.hangup_call, null);
	    		 }
	    		 else {
	    			 hangUpIcon = context.getResources().getDrawable(R.drawable.hangup_call_main, null);
	    		 }
	    	 }
	    	 
	    	 else {
	    		 
	    		 return;
	    	 }
	    }
	    
	    else {
    	
	    	text = "";
	    	boolean isName = false;
	    	
	    	if(Given_Name != null && !(Given_Name.length() == 0)) {
	    		
	    		text += Given_Name;
	    		isName = true;
	    	}
	    	
	    	if(caller != null && !(caller.length() == 0)) {
	    		
	    		if(isName) {
	    			
		    		text += "\n";
	    		}
	    		
	    		text += caller+"\n";
	    	}
	    	
	    	hangUpIcon = context.getResources().getDrawable(R.drawable.hangup_call_main, null);
	    }

    	Drawable answerCallIcon = context.getResources().getDrawable(R.drawable.answer_call_main, null);
    	
    	CallDialog.showCompleteDialog(context,
    			text,
    			answerCallIcon,
    			hangUpIcon);
    }
	
	static public void closeViewCall() {
    	
		Log.d(TAG,	"\n\n ==> closeViewCall : call closeCallDialog.");
		CallDialog.closeCallDialog();
    }
	
	    
	
    /**
     * Acts only when the activity is hidden or the screen is off. With automatic unlock enabled
     * and the keyguard locked, it wakes the screen and brings the app forward. Otherwise it lights
     * the screen for 2 s if it was off and, when the app is in the background, posts the heads-up
     * call notification one second later. The Handler binds to the calling thread's Looper, so the
     * caller needs one.
     */
    static public void notifyNewCall( String name, String caller) {
    	
    	
        Log.d(TAG, "notifyNewCall");
        
        Log.d(TAG, "notifyNewCall MainActivity.activityVisible="+ MainActivity.activityVisible);

        PowerManager pm = (PowerManager)MainActivity.mainApplicationContext.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = false;
        
        // isScreenOn before API 21, isInteractive from then on.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)  {
        	
        	screenOn = pm.isScreenOn();
        	
        } else {
        	
        	screenOn = pm.isInteractive();
        }
        
        if (MainActivity.mainApplicationContext != null && (MainActivity.activityVisible == false || screenOn == false)) {
        	
        	KeyguardManager km = (KeyguardManager) MainActivity.mainApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);

        	
        	if (IPDSPConfiguration.getAutomaticUnlock() && km.isKeyguardLocked()) {
        		
               	wakeUpScreen();
        	}
        	
        	else {
        		
        		// Name and number joined by a space; the result is trimmed when shown.
        		final String from = name+" "+caller;
        		
                if (screenOn == false) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "Android:MyLock");
                    wl.acquire(2000);   
                }
                
            	if (MainActivity.activityVisible && MainActivity.isAppOnForeground(MainActivity.mainApplicationContext, MainActivity.mainApplicationContext.getPackageName())) {
                   
            		Log.d(TAG, "notifyNewCall ==> Application is On Foreground.");
                    
                } else {
                    
                	Log.d(TAG, "notifyNewCall ==> Application is On Background.");
                	Handler handler = new Handler();
                	handler.postDelayed(new Runnable() {
                		
                		@Override
                		public void run() {
                			
                			showHeadNotification(CALL_NOTIFICATION_ID, IPDSPService.getIPDSPService().getBaseContext().getString(R.string.New_call, (from.trim())));
                		}
                	}, 1000) ;
                }
        	}
        }
    }

    /**
     * Ends the background-call state, removes the call notification and, if showHeadNotification
     * registered the action receiver, unregisters it so the Answer and Mute buttons stop being
     * handled.
     */
    static public void cancelCallNotification() {
    	
		Log.d(TAG, "cancelCallNotification");
		backgroundIncomingCall = false;
		Log.d(TAG, "cancelCallNotification: backgroundIncomingCall is " + backgroundIncomingCall);
		cancelNotification(CALL_NOTIFICATION_ID);
		if(notificationReceiverRegistered != null){
			IPDSPService.getIPDSPService().unregisterReceiver(notificationReceiver);
			notificationReceiverRegistered = null;
		}
		
	}
    
    
	/**
	 * Shown also while the activity is visible if shouldBeUnlocked is set, which wakeUpScreen does
	 * when it brings the app forward.
	 */
	static public void notifyMissedCall(int nbMissedCall) {
       
		Log.d(TAG, "notifyMissedCall");

		if(MainActivity.mainApplicationContext != null && (MainActivity.activityVisible == false || MainActivity.shouldBeUnlocked)){
	 		showMissedCallNotification(nbMissedCall);
		}
	}
	
	
	/**
	 * Posted only while the activity is not visible; the voice and generic message variants below
	 * follow the same rule.
	 */
	static public void notifyNewInstantMessage(int nbInstantMessage) {
       
		Log.d(TAG, "notifyNewInstantMessage");

		if(MainActivity.mainApplicationContext != null && MainActivity.activityVisible == false){
		 		showInstantMessageNotification(nbInstantMessage);
		}
	}
	
	
	static public void notifyNewVoiceMessage(int nbVoiceMessage) {
       
		Log.d(TAG, "notifyNewVoiceMessage");

		if(MainActivity.mainApplicationContext != null && MainActivity.activityVisible == false){
		 		showVoiceMessageNotification(nbVoiceMessage);
		}
	}
	
	static public void notifyNewMessage(int nbMessage) {
	       
		Log.d(TAG, "notifyNewMessage");

		if(MainActivity.mainApplicationContext != null && MainActivity.activityVisible == false){
		 		showMessageNotification(nbMessage);
		}
	}
	
	/**
	 * Must run before any notification is shown: it sets the static NotificationManager, creates
	 * the high-importance channel from API 26, and creates the action receiver unregistered.
	 */
	static public void initNotifications() {

		notificationManager = (NotificationManager)IPDSPService.getIPDSPService().getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
			// in Android 8 & 9 , only importance IMPORTANCE_HIGH shows the notification on the screen instead of at the status bar 
	        int importance = NotificationManager.IMPORTANCE_HIGH;
	        
	        NotificationChannel fgServiceChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
	        fgServiceChannel.setShowBadge(false);
	        notificationManager.createNotificationChannel(fgServiceChannel);
		}
		
		notificationReceiver = new NotificationReceiver();
		notificationReceiverRegistered = null;
		
	}
	
	/**
	 * Low-importance channel for the application notification; it needs initNotifications first,
	 * since it uses notificationManager.
	 */
	static public void createForegroundServiceNotificationChannel() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
	        int importance = NotificationManager.IMPORTANCE_LOW;
	        
	        NotificationChannel fgServiceChannel = new NotificationChannel(CHANNEL_SERVICE_ID, channelName, importance);
	        fgServiceChannel.setShowBadge(false);
	        
	        notificationManager.createNotificationChannel(fgServiceChannel);
	        
		}

	}
	
	/**
	 * Builds the ongoing notification for an incoming call or, with APPLICATION_NOTIFICATION_ID,
	 * the app's own notification. A call notification gets Answer and Mute buttons whose
	 * broadcasts reach NotificationReceiver, vibrates for 500 ms and uses maximum priority. The
	 * application one is low priority with the app version in its title. backgroundIncomingCall is
	 * set whatever the id.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InlinedApi" })
	static public void showHeadNotification (int notificationId, CharSequence text) {

		
		Log.d(TAG, "showHeadNotification");
		
		backgroundIncomingCall = true;
		
		Context ctx = IPDSPService.getIPDSPService().getBaseContext();
		
		Intent notifIntent = new Intent(ctx, MainActivity.class);
		PendingIntent contentIntent = null;
		PendingIntent deleteIntent = null;


		PendingIntent answerIntent = null;
		
		PendingIntent muteIntent = null;
		// The receiver is registered once: the registration of an earlier notification goes first.
		if (notificationReceiverRegistered != null)
			ctx.unregisterReceiver(notificationReceiver);
		// From API 33 the receiver is registered as not exported, below that with
		// RECEIVER_PERMISSION; immutable PendingIntents are requested from API 23. All three
		// broadcasts share request code 0 yet stay distinct, because their actions differ.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

			contentIntent = PendingIntent.getActivity(ctx, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Intent notifDelIntent = new Intent(NOTIFICATION_DELETED_ACTION);
			deleteIntent = PendingIntent.getBroadcast(ctx, 0, notifDelIntent, PendingIntent.FLAG_IMMUTABLE);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_DELETED_ACTION), Context.RECEIVER_NOT_EXPORTED);

			Intent notifAnswIntent = new Intent(NOTIFICATION_ANSWER_ACTION);
			answerIntent = PendingIntent.getBroadcast(ctx, 0, notifAnswIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_ANSWER_ACTION),Context.RECEIVER_NOT_EXPORTED);
					
			muteIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(NOTIFICATION_MUTE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver,new IntentFilter(NOTIFICATION_MUTE_ACTION), Context.RECEIVER_NOT_EXPORTED);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			contentIntent = PendingIntent.getActivity(ctx, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			Intent notifDelIntent = new Intent(NOTIFICATION_DELETED_ACTION);
			deleteIntent = PendingIntent.getBroadcast(ctx, 0, notifDelIntent, PendingIntent.FLAG_IMMUTABLE);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_DELETED_ACTION), RECEIVER_PERMISSION, null);
			
			Intent notifAnswIntent = new Intent(NOTIFICATION_ANSWER_ACTION);
			answerIntent = PendingIntent.getBroadcast(ctx, 0, notifAnswIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_ANSWER_ACTION), RECEIVER_PERMISSION, null);
					
			muteIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(NOTIFICATION_MUTE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_MUTE_ACTION), RECEIVER_PERMISSION, null);
		} else {
			contentIntent = PendingIntent.getActivity(ctx, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Intent notifDelIntent = new Intent(NOTIFICATION_DELETED_ACTION);
			deleteIntent = PendingIntent.getBroadcast(ctx, 0, notifDelIntent, 0);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_DELETED_ACTION), RECEIVER_PERMISSION, null);
			
			Intent notifAnswIntent = new Intent(NOTIFICATION_ANSWER_ACTION);
			answerIntent = PendingIntent.getBroadcast(ctx, 0, notifAnswIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_ANSWER_ACTION), RECEIVER_PERMISSION, null);
			
			muteIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(NOTIFICATION_MUTE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
			notificationReceiverRegistered = ctx.registerReceiver(notificationReceiver, new IntentFilter(NOTIFICATION_MUTE_ACTION), RECEIVER_PERMISSION, null);
		}
		// registerReceiver gives the sticky intent, null for these actions: the mark is set here.
		notificationReceiverRegistered = notifIntent;
		
		CharSequence appTitle = ctx.getText(R.string.title_activity_register);
		Notification notif = null;
		PackageInfo pInfo;
		String version="";
		
		try {
			pInfo = MainActivity.mainApplicationContext.getPackageManager().getPackageInfo(MainActivity.mainApplicationContext.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
					
	    Notification.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// From API 26 the channel follows the id: the application notification goes to the
			// low-importance channel, everything else to the high-importance one.
			if (notificationId == APPLICATION_NOTIFICATION_ID) {
				builder = new Notification.Builder(ctx, CHANNEL_SERVICE_ID);
			} else {
				builder = new Notification.Builder(ctx, CHANNEL_ID);
			}
		} else {
			builder = new Notification.Builder(ctx);
		}
	
	    builder.setWhen(System.currentTimeMillis())
	    .setContentTitle(appTitle)
	    .setSmallIcon(R.drawable.ale_icon_76)
	    .setContentIntent(contentIntent)
	    .setDeleteIntent(deleteIntent);
	    
	    if (notificationId != APPLICATION_NOTIFICATION_ID) {
	    	
			builder.setContentText(text);
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
			builder.setPriority(Notification.PRIORITY_MAX);
			builder.setAutoCancel(true); // the notification closes automatically from the status bar after we click on it
			builder.addAction(0, ctx.getText(R.string.Answer), answerIntent);
			builder.addAction(0, ctx.getText(R.string.Mute), muteIntent);	
		
			// The device vibrates directly as well as through DEFAULT_VIBRATE, and only when it
			// has a vibrator.
			Vibrator vibe = ((Vibrator)MainActivity.mainApplicationContext.getSystemService(Context.VIBRATOR_SERVICE));
		    if(vibe.hasVibrator())
		    	vibe.vibrate(500);
		    
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			}
	
	    	} else {
	    		
	    		if (text.length() != 0) {
	    			builder.setContentText(text);
	    		} 
	    		
	    		builder.setPriority(Notification.PRIORITY_LOW);
	    		builder.setContentTitle(appTitle+" "+version);
	    	
	    }
	  
	    builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ipsoftphon_notif));
		// Every notification built here is marked ongoing, with the full text in an expandable
		// big-text style.
		builder.setOngoing(true);
		builder.setStyle(new Notification.BigTextStyle().bigText(text));
	    notif = builder.build();
	    
		// A failure to post is logged and otherwise ignored.
		try {
		    notificationManager.notify(notificationId, notif);
		}
		catch(Exception ex) {
		    Log.d(TAG, "showHeadNotification exception:" + ex.getMessage());
		}

	}

	// the application notification is never cancelled here
	static public void cancelNotification(int notificationId){

		if (notificationManager != null && notificationId != APPLICATION_NOTIFICATION_ID) {
        	notificationManager.cancel(notificationId);
		}

	}
	
	/**
	 * One missed call gets the singular text, more get the total; the single id means each new
	 * count replaces the previous notification.
	 */
	static public void showMissedCallNotification(int nbMissedCall) {
		
		Log.d(TAG, "showMissedCallNotification");
		
		Context ctx = IPDSPService.getIPDSPService().getBaseContext();
	
		if (nbMissedCall == 1)
			showNotification(MISSED_CALL_NOTIFICATION_ID, ctx.getText(R.string.New_missed_call), ctx.getText(R.string.Missed_call));
		else {
			showNotification(MISSED_CALL_NOTIFICATION_ID, ctx.getText(R.string.New_missed_call),ctx.getString(R.string.Total_missed_calls, nbMissedCall));
		}
	}
		
	
	/**
	 * Uses the generic layout with an empty second line.
	 */
	static public void showBroadcastNotification() {
		
		Log.d(TAG, "showBroadcastNotification");
		
		Context ctx = IPDSPService.getIPDSPService().getBaseContext();
		
		CharSequence firstLine = ctx.getText(R.string.Broadcast_message);
		CharSequence secondLine = "";
		
		showNotification(BROADCAST_NOTIFICATION_ID, firstLine, secondLine);
	}
	
	
	/**
	 * Cause 1 warns with the configured Wi-Fi threshold, 2 and 3 are alerts, and 4 reports
	 * lastConnected; any other cause posts a notification with both lines empty.
	 */
	static public void showConnectionNotification(int cause, String lastConnected) {
		
		Log.d(TAG, "showConnectionNotification  state ="+cause);
		Context ctx = IPDSPService.getIPDSPService().getBaseContext();

		CharSequence firstLine = "";
		CharSequence secondLine = "";
		
		switch(cause){
			case 1 :
				firstLine = ctx.getText(R.string.WifiNotificationWarn);
				secondLine = ctx.getString(R.string.WifiNotification1, IPDSPConfiguration.getWifiThresholdAlert());
				break;
			case 2 :
				firstLine = ctx.getText(R.string.WifiNotificationAlert);
				secondLine = ctx.getString(R.string.WifiNotification2);
				break;
			case 3 :
				firstLine = ctx.getText(R.string.WifiNotificationAlert);
				String wifiName = NetworkReceiver.getWifiName(ctx);
				String lastConnectedPart = "";
				String lastConnectedWifiName = NetworkReceiver.getLastConnectedWifiName();
				// The previous network is named only when one is known and it differs from the
				// current one.
				if(lastConnectedWifiName.compareTo("None") != 0 && wifiName.compareTo(lastConnectedWifiName) != 0){
					lastConnectedPart = ctx.getString(R.string.WifiNotification3_2, lastConnectedWifiName);
				}
				
				// A network name the platform cannot report is shown as empty.
				if (wifiName.compareTo("None") == 0 || wifiName.compareTo("<unknown ssid>") == 0) {
					wifiName = "";
				}
				secondLine = ctx.getString(R.string.WifiNotification3_1, wifiName) + lastConnectedPart;
				break;
			case 4 :
				firstLine = ctx.getText(R.string.WifiNotificationInfo);
				secondLine = ctx.getString(R.string.WifiNotification4, lastConnected);
				break;
		}
		
		showNotification(CONNECTION_NOTIFICATION_ID, firstLine, secondLine);
	}
	
	
	/**
	 * Builds one of two layouts: a connection notification puts text1 in the title and text2 in
	 * the body, while other kinds use the app title, text1 as body and text2 as subtext. The
	 * screen is lit for 2 s when it is off, and the notification is posted one second later
	 * through a Handler on the calling thread, which therefore needs a Looper.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InlinedApi" })
	private static void showNotification(int notificationId, CharSequence text1, CharSequence text2) {

		Context ctx = IPDSPService.getIPDSPService().getBaseContext();
		Intent notifIntent = new Intent(ctx, MainActivity.class);  
		PendingIntent contentIntent = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {			
			
			// From API 31 an explicit mutability flag is required; this intent is created mutable.
			contentIntent = PendingIntent.getActivity(ctx, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		} else {
			
			contentIntent = PendingIntent.getActivity(ctx, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
    	

		CharSequence appTitle = ctx.getText(R.string.title_activity_register);

		Notification notif = null;
		
			PowerManager pm = (PowerManager)MainActivity.mainApplicationContext.getSystemService(Context.POWER_SERVICE);
			boolean screenOn = false;
			
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)  {
				
				screenOn = pm.isScreenOn();
				
			} else {
				
				screenOn = pm.isInteractive();
			}
			
			Notification.Builder builder;
			
			if (notificationId == CONNECTION_NOTIFICATION_ID) { // Different layout for the notification about the quality of the network
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					builder = new Notification.Builder(ctx, CHANNEL_ID);
				} else {
					builder = new Notification.Builder(ctx);
				}
			
			    builder.setWhen(System.currentTimeMillis())
	    		.setContentTitle(text1)
	    		.setContentText(text2)
	    		.setStyle(new Notification.BigTextStyle().bigText(text2))
	    		.setSmallIcon(R.drawable.ale_icon_76)
	    		.setContentIntent(contentIntent)
	    		.setPriority(Notification.PRIORITY_MAX)
	    		.setAutoCancel(true) // the notification closes automatically from the status bar after we click on it
	    		.setDefaults(Notification.DEFAULT_SOUND);
			    
			} else {
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					builder = new Notification.Builder(ctx, CHANNEL_ID);
				} else {
					builder = new Notification.Builder(ctx);
				}
				
			    builder.setWhen(System.currentTimeMillis())
	    		.setContentTitle(appTitle)
	    		.setContentText(text1)
	    		.setSubText(text2)
	    		.setStyle(new Notification.BigTextStyle().bigText(text1))
	    		.setSmallIcon(R.drawable.ale_icon_76)
	    		.setContentIntent(contentIntent)
	    		.setAutoCancel(true) // the notification closes automatically from the status bar after we click on it
	    		.setDefaults(Notification.DEFAULT_SOUND);
				
			    if(notificationId != APPLICATION_NOTIFICATION_ID) {
			    	builder.setPriority(Notification.PRIORITY_MAX);
			    } else {
			    	builder.setPriority(Notification.PRIORITY_LOW);
			    }
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			}
	        
			builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ipsoftphon_notif));
			notif = builder.build();

			// The short wake lock releases itself after 2 s, so nothing has to release it.
			if(screenOn == false) {
				PowerManager.WakeLock wl1 = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "Android:MyLock");
				wl1.acquire(2000);	
			}
		
		Notification copyNotification = notif;
		// Posting through the delayed runnable means a second call with the same id within the
		// second simply replaces the first notification.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			  public void run() {
		       notificationManager.notify(notificationId, copyNotification);
		  }
		  }, 1000);
       
	}

	static public void showInstantMessageNotification(int nbinstantmessage) {
		
		Log.d(TAG, "showInstantMessageNotification");
		
		Context ctx = IPDSPService.getIPDSPService().getBaseContext();
		
		if (nbinstantmessage == 1)
			showNotification(IM_NOTIFICATION_ID, ctx.getText(R.string.New_instant_message),ctx.getText(R.string.Instant_message));
		else
			showNotification(IM_NOTIFICATION_ID, ctx.getText(R.string.New_instant_message),ctx.getString(R.string.Total_instant_messages, nbinstantmessage));
	}
	
	
	static public void showVoiceMessageNotification(int nbvoicemessage) {
		
		Log.d(TAG, "showVoiceMessageNotification");
		
		Context ctx = IPDSPService.getIPDSPService().getBaseContext();
		
		if (nbvoicemessage == 1)
			showNotification(VM_NOTIFICATION_ID, ctx.getText(R.string.New_voice_message),ctx.getText(R.string.Voice_message));
		else
			showNotification(VM_NOTIFICATION_ID, ctx.getText(R.string.New_voice_message),ctx.getString(R.string.Total_voice_messages, nbvoicemessage));
	}
	
	 
	static public void showMessageNotification(int nbmessage) {
		
		Log.d(TAG, "showMessageNotification");
		
		Context ctx = IPDSPService.getIPDSPService().getBaseContext();
		
		if (nbmessage == 1)
			showNotification(M_NOTIFICATION_ID, ctx.getText(R.string.New_message),ctx.getText(R.string.Message));
		else
			showNotification(M_NOTIFICATION_ID, ctx.getText(R.string.New_message),ctx.getString(R.string.Total_messages,nbmessage));
	}
	
	

	/**
	 * Cancels the call, instant-message, voice, missed-call, message and connection notifications,
	 * the call one first, which also unregisters the action receiver; the broadcast notification
	 * is removed only by cancelBroadcastNotification.
	 */
	static public void cancelAllNotifications() {

		cancelCallNotification(); 
        cancelInstantMessageNotification();
        cancelVoiceMessageNotification();
        cancelMissedCallNotification();
        cancelMessageNotification();
        cancelConnectionNotification();
	}
	
	static public void cancelInstantMessageNotification() {
		
		Log.d(TAG, "cancelInstantMessageNotification");
		
		cancelNotification(IM_NOTIFICATION_ID);
	}
	
	static public void cancelVoiceMessageNotification() {
		
		Log.d(TAG, "cancelVoiceMessageNotification");
		
		cancelNotification(VM_NOTIFICATION_ID);
	}
	
	static public void cancelMissedCallNotification() {
		
		Log.d(TAG, "cancelMissedCallNotification");
		
		cancelNotification(MISSED_CALL_NOTIFICATION_ID);
	}
	
	
	static public void cancelBroadcastNotification() {
		
		Log.d(TAG, "cancelBroadcastNotification");
		
		cancelNotification(BROADCAST_NOTIFICATION_ID);
	}
	
	
	static public void cancelConnectionNotification() {
		
		Log.d(TAG, "cancelConnectionNotification");
		
		cancelNotification(CONNECTION_NOTIFICATION_ID);
	}
	
	static public void cancelMessageNotification() {
		
		Log.d(TAG, "cancelMessageNotification");
		
		cancelNotification(M_NOTIFICATION_ID);
	}
	
	
	static public Boolean getbackgroundIncomingCall() {
		return backgroundIncomingCall;	
	}

    /**
     * Acquires the screen wake lock and, when the activity is hidden, sets shouldBeUnlocked and
     * brings the app forward: an existing activity configures auto unlock and is reordered to the
     * front, and without one MainActivity starts in a new task. The lock stays held until
     * releaseWakeupLock or endWakeUpScreen; any exception is logged.
     */
    static public void wakeUpScreen() {

        Log.d(TAG, "\n\n ==> wakeUpScreen.");

        try {
        	Log.d(TAG, "==>CRIPDSP-401 : wakeUpScreen" );
        	IPDSPManager.acquireWakeupLock();
        	if (MainActivity.mainApplicationContext != null && (MainActivity.activityVisible == false)) {
        		
	        	MainActivity.shouldBeUnlocked = true;
	        	
	        	if(MainActivity.mainActivity != null) {
	        		
	        		MainActivity.mainActivity.configureAutoUnlock(); 
			    	Intent intent = MainActivity.mainApplicationContext.getPackageManager().getLaunchIntentForPackage(MainActivity.mainApplicationContext.getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MainActivity.mainApplicationContext.startActivity(intent);
	        	}
	        	else {
	        		
	        		Context ctx = IPDSPService.getIPDSPService().getBaseContext();	
	        		Intent notif = new Intent(ctx, MainActivity.class);
	        		notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		MainActivity.mainApplicationContext.startActivity(notif); 	
	        	}
        	}
        }
        
        catch(Exception ex) {
        	
			Log.e(TAG, "WAKE UP SCREEN exception=" + ex.getMessage());
        }
    } 
    
    /**
     * Acquires wl only when it is not held already; wake locks are reference-counted by default,
     * so this check keeps one release enough.
     */
    public static void acquireWakeupLock() {

    	Log.d(TAG, "acquireWakeupLock");    	

    	if(MainActivity.mainApplicationContext != null) {
            
            if(IPDSPManager.getInstance().wl != null) {
                
    			if(IPDSPManager.getInstance().wl.isHeld() == false) {
    			    				    			    
    				Log.d(TAG, "==>CRIPDSP-401 : acquireWakeupLock because it is held." );
    				IPDSPManager.getInstance().wl.acquire();
    			}
    			
    			else {

    				Log.d(TAG, "==>CRIPDSP-401 : acquireWakeupLock wl is already held !!!!" );
    			}
            }
            
        	else {
        	    
    			Log.e(TAG, "WAKE UP SCREEN wl is null");
    		}
		}
    }
    public static void endWakeUpScreen () {

        Log.d(TAG, "==>CRIPDSP-401 : endWakeUpScreen" );
    	IPDSPManager.releaseWakeupLock();
    }
    

    /**
     * Releases only a held lock, since releasing an unheld reference-counted lock throws.
     */
    public static void releaseWakeupLock() {

    	Log.d(TAG, "releaseWakeupLock");
    	
    	if(IPDSPManager.getInstance().wl != null) {
            
			if(IPDSPManager.getInstance().wl.isHeld()) {
			    
				Log.d(TAG, "==>CRIPDSP-401 : releaseWakeupLock because it is held." );
				IPDSPManager.getInstance().wl.release();
			}
			
			else {
			    
                Log.d(TAG, "==>CRIPDSP-401 : releaseWakeupLock wl is not Held !!!!" );
			}
        }
    }
    
    /**
     * Same held check for the proximity lock, which stays null until init has created it.
     */
    public static void aquireProximityLock() {
        
       	if(IPDSPManager.getInstance().mProximityWakeLock != null) {
			if(!(IPDSPManager.getInstance().mProximityWakeLock.isHeld())) { 
                
                Log.d(TAG, "==>CRIPDSP-401 : aquireProximityLock because it is not held." );
				IPDSPManager.getInstance().mProximityWakeLock.acquire();
			}

			else {
			    
    			Log.d(TAG, "==>CRIPDSP-401 : aquireProximityLock mProximityWakeLock is already Held !!!!" );
			}
		}
    }
    
    /**
     * Releases the proximity lock only if it is held, and does nothing before init has created it.
     */
    public static void releaseProximityLock() {
        
       	if(IPDSPManager.getInstance().mProximityWakeLock != null) {
			if(IPDSPManager.getInstance().mProximityWakeLock.isHeld()) { 
				
                Log.d(TAG, "==>CRIPDSP-401 : releaseProximityLock because it is held." );
				IPDSPManager.getInstance().mProximityWakeLock.release();
			}

			else {
				
				Log.d(TAG, "==>CRIPDSP-401 : releaseProximityLock mProximityWakeLock is not Held !!!!" );
			}
		}
    }
    
    /**
     * Reads the platform mode, which can differ from currentAudioMode while a cellular call holds
     * MODE_IN_CALL.
     */
    public int getCurrentAudioMode() {
    	
    	return this.audioManager.getMode();	
    }

    /**
     * Records ringing as the wanted mode first. If a cellular call holds MODE_IN_CALL, the mode is
     * left alone and the ringtone player is silenced instead, so restoreIPDSPAudioActivtiy can
     * reapply ringing later. Otherwise MODE_RINGTONE is set and transient focus is requested on
     * the ring stream; a refusal is only logged.
     */
    public void setAudioModeRinging() {
    	
    	Log.d(TAG, "setAudioModeRinging");
    	currentAudioMode = AudioManager.MODE_RINGTONE;
    	
    	if(audioManager.getMode() == AudioManager.MODE_IN_CALL) {
 		   
 		   Log.i(TAG, "GSM call on going, do not chagne mode");
 		   
 		  IPDSPManager.getInstance().muteIPDSPAudioActivtiy();
 		  
 		  return;
    	}
    	
    	Log.d(TAG, "setAudioModeRinging: currentAudioMode = " + currentAudioMode);
    	audioManager.setMode(currentAudioMode);
    	Log.d(TAG, "setAudioModeRinging: set Mode " + currentAudioMode);

    	int res = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    	
    	if(res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
    		
    		Log.d(TAG, "AudioManager.AUDIOFOCUS_REQUEST_GRANTED for ringing");
    	}
    	
    	else {
    		
    		Log.d(TAG, "AudioManager.AUDIOFOCUS REQUEST DENIED for ringing");		
    	}
    }
    
    /**
     * Same pattern for a call: records MODE_IN_COMMUNICATION and skips the change while a cellular
     * call holds the mode; otherwise sets it and requests lasting focus on stream 0, the
     * voice-call stream. initRecorder calls it before creating the recorder.
     */
    public void setAudioModeActive() {
    	
    	Log.d(TAG, "setAudioModeActive");
    	
    	currentAudioMode = AudioManager.MODE_IN_COMMUNICATION;
    	
    	if(audioManager.getMode() == AudioManager.MODE_IN_CALL) {
 		   Log.i(TAG, "GSM call on going, do not chagne mode");
    	
    	return;
    	
    	}
    	Log.d(TAG, "setAudioModeActive: currentAudioMode = " + currentAudioMode);
    	audioManager.setMode(currentAudioMode);
    	Log.d(TAG, "setAudioModeActive: set Mode " + currentAudioMode);
		 
		// Request audio focus for playback
       int result = audioManager.requestAudioFocus(afChangeListener, 0, AudioManager.AUDIOFOCUS_GAIN);
       if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
    	   
    	   Log.d(TAG, "AudioManager.AUDIOFOCUS_REQUEST_GRANTED for voice");
       }
       
       else {
    	   
    	   Log.d(TAG, "AudioManager.AUDIOFOCUS REQUEST DENIED");		
       }
    }
    
    /**
     * Normal mode changes nothing; communication mode changes the voice-call stream, and any other
     * mode, such as ringing, the ring stream, with the platform volume UI shown.
     */
    public void adjustVolumeOfActiveStream (boolean increase) {
    	
    	Log.d(TAG, "adjustVolumeOfActiveStream with currentAudioMode id (3 for VOICE/1 for RING/0 for NORMAL): "
    	        + currentAudioMode);
    	
    	int audioStream = AudioManager.STREAM_RING;
    	
    	if (currentAudioMode == AudioManager.MODE_NORMAL) {
    	    
    	    return;
    	    
    	} else if (currentAudioMode == AudioManager.MODE_IN_COMMUNICATION) {
            
            audioStream = AudioManager.STREAM_VOICE_CALL;
        }
    	
    	Log.d(TAG, "audioStream is (0 for VOICE/2 for RING):" + audioStream);

    	if(increase) {
    	    
    	    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, audioStream,
                AudioManager.FLAG_SHOW_UI);

    	} else { // decrease
    	    
    	    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER, audioStream,
                AudioManager.FLAG_SHOW_UI);
    	}
    }
    
    /**
     * When focus comes back during a call with a Bluetooth headset attached, SCO is started again;
     * other focus changes are ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
    	
    	@Override
    	public void onAudioFocusChange(int focusChange) {
    		
    		if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
    		    
    			if(isBluetoothHeadsetConnected == true) {
    			   
    				if (inCommunication == true) {
    					
    					setBluetoothSCOOn(true);
    				}
    			}
    		}
    	}		
    };
    
	/**
	 * Records normal mode and, unless a cellular call holds the mode, restores it and gives up
	 * audio focus; any exception is logged.
	 */
	public void setAudioModeNormal() {
		
		try {
			
	    	Log.d(TAG, "setAudioModeNormal");
	    	currentAudioMode = AudioManager.MODE_NORMAL;
	    	
	    	if(audioManager.getMode() == AudioManager.MODE_IN_CALL) {
	    		   
	    		   Log.i(TAG, "GSM call on going, do not chagne mode");
	    		   
	    		   return;
	    	}
	    	
	    	Log.d(TAG, "setAudioModeNormal: currentAudioMode = " + currentAudioMode);
	    	audioManager.setMode(currentAudioMode);
			
	    	Log.d(TAG, "setAudioModeNormal: set Mode " + currentAudioMode);    	
	
	       // Abandon audio focus when playback complete
	       audioManager.abandonAudioFocus(afChangeListener);
	   }

	   catch(Exception e) {
		   
		   Log.e(TAG, "setAudioModeNormal: exception==> " + e.getMessage());
	   }
	}
    
	/**
	 * Accepts 0 to 4 only, that is multipliers 1 to 16; values outside the range are ignored.
	 */
	public void setMicrophoneVolume(int gain){
		if(gain >= MIN_GAIN_FOR_MIC && gain <= MAX_GAIN_FOR_GAIN){
			IPDSPManager.GAIN_FOR_MIC = gain;
			Log.d(TAG, "setMicrophoneVolume gain="+IPDSPManager.GAIN_FOR_MIC);
		}
		
	}
	
	/**
	 * One step doubles the capture gain, up to MAX_GAIN_FOR_GAIN.
	 */
	public void increaseMicrophoneVolume(){
		if(IPDSPManager.GAIN_FOR_MIC < MAX_GAIN_FOR_GAIN){
			IPDSPManager.GAIN_FOR_MIC++;
			Log.d(TAG, "increaseMicrophoneVolume gain="+IPDSPManager.GAIN_FOR_MIC);
		}
	}
	
	/**
	 * One step halves it, down to 0, which leaves samples unamplified.
	 */
	public void decreaseMicrophoneVolume(){
		if(IPDSPManager.GAIN_FOR_MIC > MIN_GAIN_FOR_MIC){
			IPDSPManager.GAIN_FOR_MIC--;
			Log.d(TAG, "decreaseMicrophoneVolume gain="+IPDSPManager.GAIN_FOR_MIC);
		}
		
	}

	/**
	 * A wired headset turns echo cancellation off and leaves the loudspeaker;
	 * enableLoudSpeaker(false) also forbids AEC once the platform reports the headset.
	 */
	public void connectWiredHeadset() {
		
		enableAEC(false);
		enableLoudSpeaker(false);	
	}

	/**
	 * Asks for AEC again; it only turns on if aecAllowed is true at that point, for example after
	 * enableLoudSpeaker allowed it.
	 */
	public void disconnectWiredHeadset() {
		
		enableAEC(true);		
	}
	
	/**
	 * Only records the attach; SCO is started by headsetWakeUp, enableLoudSpeaker, the focus
	 * listener or profile updates.
	 */
	public void connectBluetoothHeadset() {
		
		isBluetoothHeadsetConnected  = true;
	}
	
	public void disconnectBluetoothHeadset() {
		
		isBluetoothHeadsetConnected = false;
		isBluetoothHeadsetEnabled = false;		
	}
	
 	/**
 	 * Connecting and connected both count as SCO up; on disconnect the speakerphone comes on if
 	 * the loudspeaker was chosen while the headset was attached.
 	 */
 	public void updateScoAudioState(int state) {
 		
 		if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING || state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
 			isBluetoothSCOAlreadyConnected = true;
 			} 
 		else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
 			isBluetoothSCOAlreadyConnected = false;
 		if (setLoudspeakerOnWhenScoDisconnected) {
 			audioManager.setSpeakerphoneOn(true);
 		}
 		}
 	}
	
	public boolean isLoudSpeakerEnabled() {
		
	    Log.d(TAG, "isLoudSpeakerEnabled=" +audioManager.isSpeakerphoneOn());
		return audioManager.isSpeakerphoneOn();
	}
	
	/**
	 * Routes call audio to or from the headset and records the choice in
	 * isBluetoothHeadsetEnabled, which isAecNeeded reads.
	 */
	public void setBluetoothSCOOn(boolean on) { 
		 
		 
		if(on == true) {

			audioManager.setBluetoothScoOn(true);
			audioManager.startBluetoothSco();
			    		  
			isBluetoothHeadsetEnabled = true;
			
		}
		
		else {
			
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			isBluetoothHeadsetEnabled = false;
		}		
	}
		
		
	
	public boolean isBluetoothEnabled() {
		
		return isBluetoothHeadsetEnabled;
	}
	
	
	/**
	 * Stops SCO without touching isBluetoothHeadsetEnabled, unlike setBluetoothSCOOn(false); echo
	 * cancellation follows the speakerphone state.
	 */
	public void stopBluetoothSCO() {
		
					
	  		Log.d(TAG, "stopBluetoothSCO task");
	  		
	  			enableAEC(audioManager.isSpeakerphoneOn());
	  			audioManager.setBluetoothScoOn(false);
				audioManager.stopBluetoothSco();					
			}
	

	
	/**
	 * Creates the ReceiversManager for this instance and registers its receivers; stop unregisters
	 * them.
	 */
	public  void initBroadcastReceivers(Context context) {
		
		receiversManager = new ReceiversManager(this);
		receiversManager.initReceivers(context);
		registerBroadcastReceivers();
	}
	
	synchronized public void unregisterBroadcastReceivers() {
		
		if(receiversManager != null) {
			receiversManager.unregisterReceivers();
		}
	}
	
	synchronized public void registerBroadcastReceivers() {
		
		if(receiversManager != null) {
			receiversManager.registerReceivers();
		}
	}
	
	
	/**
	 * Points native tracing at the same folder as log4cxx.xml and applies the enabled flag and
	 * level from the configuration; it uses myPcmm, so startPcmm calls it right after pcmmNew.
	 */
	private void setTracesConfiguration() {
		
		File fExt = getMyExtenalStorageFile();
		
		String externalStorageState = Environment.getExternalStorageState();
		Log.d(TAG, "fExt=" +fExt.getAbsolutePath()+ ",ExternalStorageState=" +externalStorageState);    
		
		String destinationFolder = null;
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			
			destinationFolder = fExt.getAbsolutePath();
			if(destinationFolder.endsWith("/") == false) destinationFolder = destinationFolder + File.separator;
			
			if (Build.VERSION.SDK_INT < 30) {
				destinationFolder = destinationFolder + "IpDesktopSoftPhone";
			}

			new File(destinationFolder).mkdirs();
			
		} else {

			File internalFolder =  context.getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE);
			Log.d(TAG, "Internal directory=" +internalFolder.getAbsolutePath());  
			destinationFolder = internalFolder.getAbsolutePath();
		}

		if (destinationFolder.endsWith("/") == false) {
			
			destinationFolder = destinationFolder + File.separator;    
		}
		
        IPDSPNative.setPcmmTracePath(this.myPcmm,destinationFolder);	    	        
	    IPDSPNative.enablePcmmTracing (IPDSPConfiguration.pcmmTracesEnabled ());
	    IPDSPNative.setTraceLevel (IPDSPConfiguration.getTraceLevel ());
	}
	
	
	/**
	 * True only when the PBX_TYPE environment variable equals OXO_TYPE.
	 */
	public boolean isOXOContext() {
		
		return System.getenv("PBX_TYPE") != null && System.getenv("PBX_TYPE").equals( OXO_TYPE);
	} 
	
	
	public RefreshHandler getRefreshHandler() {
		
		return refreshHandler;
	}
	
	public ConnectionThread getConnectionThread() {
		
		return connectThread;
	}
	
	/**
	 * Holds the current call only while in communication, by key presses: with PBX_TYPE equal to
	 * OXE_TYPE the park-call code digits, otherwise the configured hold character, then the same
	 * final key in both cases. The call is then marked parked so retirieveHeldCall knows to act.
	 */
	public static void holdCurrentCall() {
		
		Log.d(TAG, "holdCurrentCall Start");
		
		String pbxType = System.getenv("PBX_TYPE");
	    
		if(IPDSPManager.getInstance().InCommunication()) {
			Log.d(TAG, "holdCurrentCall IPDSPManager InCommunication.");
	    
			if (OXE_TYPE.equals(pbxType)) {
				
				Log.d(TAG, "holdCurrentCall OXE type.");
			  
	    	  // hold in OXE : send the park call code, release
			  String parkcall = IPDSPConfiguration.getParkCallCode();
			  Log.d(TAG, "holdCurrentCall sending OXE parkcall number =" + parkcall);
			  for (int i = 0; i < parkcall.length(); i++) {
				  
	            MainActivity.OnKeyPressed(parkcall.charAt(i));
			} 
	    	  
			  Log.d(TAG, "holdCurrentCall sending OXE press Release ");
			  MainActivity.OnKeyPressed('\uE115');

			}
			else {
				
				Log.d(TAG, "holdCurrentCall OXO type, so sending CharToHoldOXOCall.");
				// hold in OXO : send the hold character, release
				
				MainActivity.OnKeyPressed(IPDSPManager.getInstance().getCharToHoldOXOCall());
				MainActivity.OnKeyPressed('\uE115'); 
			}
		  
		Log.d(TAG, "holdCurrentCall setIsCallParked to true.");
		IPDSPManager.getInstance().setIsCallParked(true);

		}
		
		Log.d(TAG, "holdCurrentCall End.");
	}
	
	
	/**
	 * Acts only on a parked call. In communication and without a forced hold, a single key press
	 * is sent; otherwise OXE gets the park-call code and the trunk-seize code before its key, and
	 * any other PBX type just the key. The parked mark is cleared in every branch.
	 */
	public static void retirieveHeldCall(){
		
		Log.d(TAG, "retirieveHeldCall Start");
		String pbxType = System.getenv("PBX_TYPE");
	    
		if(IPDSPManager.getInstance().IsCallParked()) {
			Log.d(TAG, "retirieveHeldCall IsCallParked true.");
			if (IPDSPManager.getInstance().InCommunication() == true && IPDSPManager.getInstance().isForceHoldCurrentCall() == false) {
			    MainActivity.OnKeyPressed('\uE115');
			}
			else if (OXE_TYPE.equals(pbxType)) {
				
				Log.d(TAG, "retirieveHeldCall OXE type.");
			  // UnHold in OXE : send the park call code then the trunk seize code, Release
			  String parkcall = IPDSPConfiguration.getParkCallCode();
			  Log.d(TAG, "retirieveHeldCall sending OXE parkcall number =" + parkcall);
			  for (int i = 0; i < parkcall.length(); i++) {
				  
	            MainActivity.OnKeyPressed(parkcall.charAt(i));
			  }
			  String profTrunkSeize = IPDSPConfiguration.getProfTrunkSeize();
			  Log.d(TAG, "retirieveHeldCall sending OXE profTrunkSeize =" + profTrunkSeize);
			  for (int k = 0; k < profTrunkSeize.length(); k++) {
				  
		    	MainActivity.OnKeyPressed(profTrunkSeize.charAt(k));
			  }
	    	  
			  Log.d(TAG, "retirieveHeldCall sending OXE press Release ");
			  MainActivity.OnKeyPressed('\uE100');
			} else {
			
	            Log.d(TAG, "retirieveHeldCall OXO type, so sending OXO press Release .");
	        
	            // UnHold in OXO : press Release
	            MainActivity.OnKeyPressed('\uE100');
	        }		  
		    
		  
		  Log.d(TAG, "retirieveHeldCall setIsCallParked to false.");
		  IPDSPManager.getInstance().setIsCallParked(false);
		}
		
		Log.d(TAG, "retirieveHeldCall End.");
	}
	
	
	
	/**
	 * Silences the ringtone player, if one is playing, without stopping it; it needs the
	 * RefreshHandler created by init.
	 */
	public static void muteIPDSPAudioActivtiy() {
		
		
		 MediaPlayer mp= IPDSPManager.getInstance().getRefreshHandler().getCurrentMediaPlayer();
		 
		if(mp != null) {
			
			float volume = 0;
	        mp.setVolume(volume, volume);
		}
	}
	
	public static void restoreIPDSPAudioActivtiy() {
		
		MediaPlayer mp= IPDSPManager.getInstance().getRefreshHandler().getCurrentMediaPlayer();
		if(mp != null) {
			
			// Player volume is the ring stream's share of its maximum: level 5 of 7 gives about
			// 0.71.
			float volume = (float) IPDSPManager.getInstance().audioManager.getStreamVolume(AudioManager.STREAM_RING)
					/ IPDSPManager.getInstance().audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	        
	        mp.setVolume(volume, volume);
		}
		
		// Reapplies the recorded mode; for ringing, a cellular call still holding the mode makes
		// setAudioModeRinging mute the player again.
		if(IPDSPManager.getInstance().currentAudioMode == AudioManager.MODE_RINGTONE) {
			
			IPDSPManager.getInstance().setAudioModeRinging();
		}
		
		else if(IPDSPManager.getInstance().currentAudioMode == AudioManager.MODE_IN_COMMUNICATION) {
			
			IPDSPManager.getInstance().setAudioModeActive();
		}
	}
	
	/**
	 * Interphony counts as on when not in communication and LED 2 reports mode 1.
	 */
	public boolean isInterphonyLedOn() {
		
		if (IPDSPManager.getInstance().InCommunication() == false && NOELeds.getLedMod(2) == 1) {
			return true;
        } else {
		    return false;
		}
	}
	
	public void sendInterphonyButtonCode() {
		
		MainActivity.OnKeyPressed('\uE104');
	}
	
	
	/**
	 * Schedules the launch intent 1.5 s ahead with AlarmManager, then exits through the activity
	 * or System.exit, so the alarm starts the app again. FLAG_CANCEL_CURRENT replaces any earlier
	 * restart with request code 123456. Any failure is logged and the app keeps running.
	 */
	public static void restartPhone(){
		
		Log.d(TAG, "restartPhone Start");
		
        try {
        	PackageManager pm = 
        			MainActivity.mainApplicationContext.getPackageManager();
            if (pm != null) {

            	Log.d(TAG, "restartPhone pm!=null.");
            	
            	Intent mStartActivity = 
                		pm.getLaunchIntentForPackage(MainActivity.mainApplicationContext.getPackageName());
                if (mStartActivity != null) {
                	
                	Log.d(TAG, "restartPhone mStartActivity!=null.");

                	mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	Context ctx = IPDSPService.getIPDSPService().getBaseContext();
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent;
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                		mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE);
                	} else {
                		mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                	}
                    AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500,mPendingIntent);
                    
                    if(MainActivity.mainActivity != null) {
                        
                        MainActivity.mainActivity.exitApplication();
                    }
                    
                    else {
                        
                        Log.d(TAG, "restartPhone call exit.");
                    	System.exit(0);
                    } 
                } else {
                    Log.e(TAG, "Was not able to restart application, mStartActivity null");
                }
            } else {
            	Log.e(TAG, "Was not able to restart application, PM null");
            }
        } catch (Exception ex) {
        	Log.e(TAG, "Was not able to restart application:" + ex.getMessage(), ex);
        }

	}
	
	
	public static void setInteractionWithIPDSPView(boolean val) {
		
		interactionEnabledWithIPDSPView = val;
	}
	
	/**
	 * Blocks or restores touch input on the main window through FLAG_NOT_TOUCHABLE; it does
	 * nothing when no activity exists.
	 */
	public static void setMainActivityIntercation(boolean val) {
		if (MainActivity.mainActivity != null) {
			if (val == false) {
				MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			} else {
				MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);				
			}
		}
	}
	
	public static boolean isInteractionEnabledWithIPDSPView() {
		
		return interactionEnabledWithIPDSPView;
	}
	
	
    /**
     * Called by init; getSCOStateString reads this map.
     */
    public void  initSCOstatesStringValues() {
    	
    	scoStatesMap = new  EnumMap<SCO_STATE, String> (SCO_STATE.class);
    	scoStatesMap.put(SCO_STATE.SCO_STATE_ERROR, " BlueTooth SCO ERROR !!!!  \t");
    	scoStatesMap.put(SCO_STATE.SCO_STATE_DISCONNECTED, " BlueTooth SCO DISCONNECTED \t");
    	scoStatesMap.put(SCO_STATE.SCO_STATE_CONNECTED, " BlueTooth SCO CONNECTED \t");
    	scoStatesMap.put(SCO_STATE.SCO_STATE_CONNECTING, " BlueTooth SCO CONNECTING \t");
    }
    
    /**
     * Maps a platform SCO state to its log label; unknown values give the ERROR label.
     */
    public String getSCOStateString(int sco_state) {
    	
    	SCO_STATE scoState = SCO_STATE.SCO_STATE_ERROR;
    	
    	switch (sco_state) {
        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
            scoState = SCO_STATE.SCO_STATE_DISCONNECTED;
            break;
        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
            scoState = SCO_STATE.SCO_STATE_CONNECTED;
            break;
        case AudioManager.SCO_AUDIO_STATE_CONNECTING:
            scoState = SCO_STATE.SCO_STATE_CONNECTING;
            break;
        default:
            break;
        }
    	
    	return scoStatesMap.get(scoState);
    }
    
    /**
     * Same mapping as getSCOStateString, returning the enum; unknown values give SCO_STATE_ERROR.
     */
    public SCO_STATE getSCOState(int sco_state) {
    	      
      SCO_STATE scoState = SCO_STATE.SCO_STATE_ERROR;
        
      switch (sco_state) {
          case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
              scoState = SCO_STATE.SCO_STATE_DISCONNECTED;
              break;
          case AudioManager.SCO_AUDIO_STATE_CONNECTED:
              scoState = SCO_STATE.SCO_STATE_CONNECTED;
              break;
          case AudioManager.SCO_AUDIO_STATE_CONNECTING:
              scoState = SCO_STATE.SCO_STATE_CONNECTING;
              break;
          default:
              break;
      }
      
      return scoState;
      
    }

    
	/**
	 * Starts SCO when the headset profile is connected or connecting and marks the headset
	 * attached; other states, or no adapter after stop, change nothing.
	 */
	public void headsetWakeUp() {

		int state = BluetoothAdapter.STATE_DISCONNECTED;
		if (bluetoothAdapter != null)
			state = bluetoothAdapter
					.getProfileConnectionState(BluetoothProfile.HEADSET);

		switch (state) {
		case BluetoothProfile.STATE_CONNECTING:
		case BluetoothProfile.STATE_CONNECTED:
			isBluetoothHeadsetConnected = true;
			setBluetoothSCOOn(true);
			break;

		case BluetoothProfile.STATE_DISCONNECTING:
			break;

		case BluetoothProfile.STATE_DISCONNECTED:
			break;

		default:
			break;
		}
	}

	/**
	 * Stops SCO when the headset profile is connected or connecting; isBluetoothHeadsetConnected
	 * keeps its value.
	 */
	public void headsetRelease() {

		int state = BluetoothAdapter.STATE_DISCONNECTED;
		if (bluetoothAdapter != null)
			state = bluetoothAdapter
					.getProfileConnectionState(BluetoothProfile.HEADSET);

		switch (state) {
		case BluetoothProfile.STATE_CONNECTING:
		case BluetoothProfile.STATE_CONNECTED:
			setBluetoothSCOOn(false);
			break;

		case BluetoothProfile.STATE_DISCONNECTING:
			break;

		case BluetoothProfile.STATE_DISCONNECTED:
			break;

		default:
			break;
		}
	}
	
	/**
	 * Records the new state for its profile and turns SCO on only when this update is a connect,
	 * A2DP is not mid-connect, the headset profile is connected, and a call is active. Example:
	 * headset CONNECTED arrives while A2DP is CONNECTING, so nothing happens; a later A2DP
	 * CONNECTED update passes every test and starts SCO.
	 */
	public void  updateBluetoothHeadsetProfile(int profileState, BluetoothDevice device, int profileProxyID){
		Log.d(TAG, "[SqualeAudioManager:updateBluetoothHeadsetProfile] " +
				"isBluetoothHeadsetConnected:"+isBluetoothHeadsetConnected +
				" isBluetoothSCOAlreadyConnected:" + isBluetoothSCOAlreadyConnected +
				" isBluetoothHeadsetEnabled:"+isBluetoothHeadsetEnabled);
		
		switch (profileProxyID) {
        case BluetoothProfile.HEADSET:
        	headsetProfileConnexionStatus = profileState;
        	break;
        case BluetoothProfile.A2DP:
        	a2dpProfileConnexionStatus = profileState;
        	break;
        }
		
		// Updates for other profiles still reach these tests, but only change state for HEADSET
		// and A2DP.
		if(profileState==BluetoothProfile.STATE_CONNECTED){
			if(a2dpProfileConnexionStatus != BluetoothProfile.STATE_CONNECTING){
				if(headsetProfileConnexionStatus==BluetoothProfile.STATE_CONNECTED){
					if (inCommunication == true) {
						
						setBluetoothSCOOn(true);
			
					}
				}
			}
		}

	}
	
	
	/**
	 * Log label for an A2DP playing state; other values give null.
	 */
	public String getA2dpAudioPlayingStateString(int state) {
        String audioState = null;
        switch (state) {
        case BluetoothA2dp.STATE_PLAYING:
            audioState = "[SqualeAudioManager:getA2dpAudioPlayingStateString] STATE_PLAYING";
            break;
        case BluetoothA2dp.STATE_NOT_PLAYING:
            audioState = "[SqualeAudioManager:getA2dpAudioPlayingStateString] STATE_NOT_PLAYING";
            break;
        }
        return audioState;
    }

	/**
	 * Log label for a headset audio state; other values give null.
	 */
	public String getAudioStateString(int state) {
        String audioState = null;
        switch (state) {
        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
            audioState = "[SqualeAudioManager:getAudioStateString] STATE_AUDIO_CONNECTED";
            break;
        case BluetoothHeadset.STATE_AUDIO_CONNECTING:
            audioState = "[SqualeAudioManager:getAudioStateString] STATE_AUDIO_CONNECTING";
            break;
        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
            audioState = "[SqualeAudioManager:getAudioStateString] STATE_AUDIO_DISCONNECTED";
            break;
        }
        return audioState;
    }

    /**
     * Utility method that return a string describing the current connexion state for the specified
     * profile.
     *
     * @param state connexion state
     * @see BluetoothProfile
     */
    public String getConnexionStateString(int state){
        // States other than the four listed give null.
        String str = null;
        switch(state){
            case BluetoothProfile.STATE_CONNECTED:
                str = "[SqualeAudioManager:getConnexionStateString] STATE_CONNECTED";
                break;
            case BluetoothProfile.STATE_CONNECTING:
                str = "[SqualeAudioManager:getConnexionStateString] STATE_CONNECTING";
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                str = "[SqualeAudioManager:getConnexionStateString] STATE_DISCONNECTING";
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                str = "[SqualeAudioManager:getConnexionStateString] STATE_DISCONNECTED";
                break;
              default:
                break;
        }
        return str;
    }    

}

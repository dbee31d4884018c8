/*
 * Runs a foreground Android service that keeps the app and its native audio stack alive. onCreate
 * records the instance in a static field, builds a low-priority notification and promotes the
 * service to the foreground, using the microphone type on Android 11 and later. It then registers
 * a receiver that turns START_CALL broadcasts into calls. onStartCommand acquires a partial wake
 * lock once, makes sure MainActivity exists and returns START_STICKY. onDestroy unregisters the
 * receiver, releases the lock and, unless MainActivity.stopByUser is set, restarts the service
 * through the singleton ForegroundServiceLauncher.
 */
package com.lorrero.proserv.ipdsp;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class IPDSPService extends Service {

    private  static final String TAG = IPDSPService.class.getSimpleName();

    /**
     * Set to the running instance in onCreate, and null before the first onCreate.
     */
    private static IPDSPService mainService = null;

    public static IPDSPService getIPDSPService() {
        return mainService;
    }

    public  static class ForegroundServiceLauncher {
        /**
         * volatile lets the double-checked locking in getInstance publish a fully built instance
         * to other threads.
         */
        private static volatile ForegroundServiceLauncher foregroundServiceLauncher;
        public static ForegroundServiceLauncher getInstance() {
            if (foregroundServiceLauncher == null) {
                synchronized (ForegroundServiceLauncher.class) {
                    if (foregroundServiceLauncher == null) {
                        foregroundServiceLauncher = new ForegroundServiceLauncher();
                    }
                }
            }
            return foregroundServiceLauncher;
        }

        private ForegroundServiceLauncher() {
            // Makes a second construction, for example through reflection, throw once the
            // singleton exists.
            if(foregroundServiceLauncher != null)
                throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

        /**
         * synchronized so two concurrent calls cannot both see "not running" and start the service
         * twice. On Android 8 and later, startForegroundService obliges the service to call
         * startForeground soon after, which onCreate does.
         */
        public  synchronized void startService(final Context context) {
            Log.i(TAG, "==> ==> startService.");
            if(!isServiceRunning(context)) {
                Log.i(TAG, "==> ==> startService : isServiceRunning=false");
                if(isOreoOrHigher()) {
                    context.startForegroundService(new Intent(context, IPDSPService.class));
                }
                else {
                    context.startService(new Intent(context, IPDSPService.class));
                }
            }
            else {
                Log.i(TAG, "==> ==> startService : isServiceRunning=true,it will not be started.");
            }
        }

        public  synchronized void stopService(final Context context) {
            Log.i(TAG, "==> ==> stopService.");
            context.stopService(new Intent(context, IPDSPService.class));
        }

        private  boolean isOreoOrHigher() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }

        @SuppressWarnings("deprecation")
        private  boolean isServiceRunning(final Context ctx) {

            for (ActivityManager.RunningServiceInfo service : ((ActivityManager)  ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE))
                if (IPDSPService.class.getName().equals(service.service.getClassName()))
                    return true;
            return false;
        }
    }
    private PowerManager.WakeLock wakeLock ;


    /**
     * startForeground requires a non-zero notification id; onCreate uses
     * APPLICATION_NOTIFICATION_ID.
     */
    int ONGOING_NOTIFICATION_ID = 1;
    int APPLICATION_NOTIFICATION_ID = 1;

   private BroadcastReceiver m_startCallRececeiver;


    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        mainService = this;
        super. onCreate();

        // The notification channel must exist before the Android 8+ builder refers to
        // CHANNEL_SERVICE_ID.
        IPDSPManager.getInstance();
        IPDSPManager.initNotifications();
        IPDSPManager.createForegroundServiceNotificationChannel();

        // Relies on mainService having been set above, so this is this service's own base context.
        final Context context = getIPDSPService().getBaseContext();

        Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_VIEW);

        PendingIntent pendingIntent = null;
        // Android 12 (S) and later require every PendingIntent to declare mutability, so
        // FLAG_IMMUTABLE is added there.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            pendingIntent= PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent= PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }




        // If the package lookup fails, verName stays empty, and the title becomes "IP Desktop
        // Softphone " followed by nothing.
        String verName = "";

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, IPDSPManager.CHANNEL_SERVICE_ID);

        } else {
            builder = new Notification.Builder(this);
        }

        // -1 sets every bit, the value of Notification.DEFAULT_ALL, so the default sound,
        // vibration and lights are all requested.
        builder.setDefaults(-1);
        builder.setContentTitle("IP Desktop Softphone " + verName)
        .setContentText(context.getText(R.string.Start_Notification)).
        setSmallIcon(R.drawable.ale_icon_76)
        .setContentIntent(pendingIntent)
        .setWhen(System.currentTimeMillis());
      builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ipsoftphon_notif));

        // Priority applies only below Android 8; from Android 8 on, the channel's importance
        // governs.
        builder.setPriority(Notification.PRIORITY_LOW );
        Notification notification = builder.build();


        Log.i(TAG, "==> run service in foreground.");
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                 startForegroundService(notificationIntent);
            }
            // Android 11 (R) and later take a foreground service type, and the microphone type
            // keeps audio capture allowed while in the background. Any exception is caught, so
            // onCreate still goes on to register the call receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(APPLICATION_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(APPLICATION_NOTIFICATION_ID, notification);
            }

        }
        catch ( Exception e){
            Log.i(TAG, "==> run service eception="+e.getMessage());
        }


        // Sent only below Android 12 (S), where apps may still broadcast
        // ACTION_CLOSE_SYSTEM_DIALOGS.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent it = new Intent(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
        }

        initializeCallReceiver();
        Log.d(TAG, "IPDSPService on create terminated");
    }

    private void initializeCallReceiver(){
         // The "number" extra takes precedence, and an empty string counts as absent. Example:
         // number "" and PHONE_NUMBER "123" logs a warning, leaves callSend false and then calls
         // 123.
         m_startCallRececeiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "com.lorrero.proserv.ipdsp.START_CALL");
                String number = intent.getStringExtra("number");
                String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                boolean callSend = false;

                try {
                // A failure to wake the screen is logged and does not stop the call.
                IPDSPManager.wakeUpScreen();
                }
                catch (Exception e){
                    Log.e(TAG, "exception to wake up screen."+e.getMessage());
                }

                if( (number != null) && (!number.isEmpty()) ){

                    Log.d(TAG, "Call send to : " + number);
                    callSend = true;
                    NumberingCall.startCallUsingNumbering(number);

                }
                else
                {
                    Log.w(TAG, "com.lorrero.proserv.ipdsp.START_CALL trying to call a null number");
                }
                // Fall back to the standard phone number extra
                if(!callSend) {
                    if( (phoneNumber != null) && (!phoneNumber.isEmpty()) ){

                        Log.d(TAG, "Call send to : " + phoneNumber);
                        NumberingCall.startCallUsingNumbering(phoneNumber);

                    }
                    else
                    {
                        Log.w(TAG, "com.lorrero.proserv.ipdsp.START_CALL trying to call a null number");
                    }
                }
            }
        };

        //register the broadcast: as for Android's own calls, only an app allowed to call may ask for one
        if(Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_startCallRececeiver,  new IntentFilter("com.lorrero.proserv.ipdsp.START_CALL"), android.Manifest.permission.CALL_PHONE, null, RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_startCallRececeiver,  new IntentFilter("com.lorrero.proserv.ipdsp.START_CALL"), android.Manifest.permission.CALL_PHONE, null);
        }

    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "==> onDestroy : The service is no longer used and is being destroyed.");
        super.onDestroy();

        // Unregistering a receiver that was never registered would throw, hence the null check.
        if(m_startCallRececeiver!= null) {
            unregisterReceiver(m_startCallRececeiver);
        }

        // Releases the lock acquired in onStartCommand.
        wakeLock.release();
        try{
            // Restarts the service unless the user stopped it; any exception from the restart is
            // logged rather than propagated.
            if(!MainActivity.stopByUser) {
                Log.i(TAG, "==> ==> onDestroy so call startService.");
                ForegroundServiceLauncher.getInstance().startService(this);
            }
        }
        catch (Exception e){
            Log.e(TAG, "onDestroy: exception==> "+e.getMessage());
        }


    }


    @Override

    public int onStartCommand(Intent intent, int flags, int startid) {

        Log.i(TAG, "Starting IPDSP service");
        // Let it continue running until it is stopped.

        if(wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Android:IPDSPService");
            wakeLock.acquire();
        }
        if(MainActivity.mainActivity != null) {
            Log.i(TAG, "==> mainActivity not null.");
            // A finishing activity is brought back through onRestart instead of being recreated.
            if(MainActivity.mainActivity.isFinishing()) {
                Log.i(TAG, "==> mainActivity is finishing ,so Restart it.");
                MainActivity.mainActivity.onRestart();
            }
            MainActivity.mainActivity.requestBatteryOptimisationForAndroid_M();

        }
        else {
            Log.i(TAG, "==> mainActivity is null, so recreate it again.");
            Intent mainActivityIntent = new Intent(this.getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
            // context such as this service.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(mainActivityIntent);
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "==> ==> onLowMemory.");
        // Only logs; nothing is freed here.
        super.onLowMemory();
    }


}

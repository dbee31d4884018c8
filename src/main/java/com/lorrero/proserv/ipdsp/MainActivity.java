package com.lorrero.proserv.ipdsp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a pager with the phone page (PhoneFragment) and the add-on module page
 * (AomFragment). It starts the service and the PBX link, and turns the keys into NOE events.
 */
public class MainActivity extends FragmentActivity {

	/** Application context; it outlives the activity. */
	public static Context mainApplicationContext;
	/** The live main screen, null once it is destroyed. */
	public static MainActivity mainActivity;
	public static boolean activityVisible = false;
	public static boolean isFocused = false;
	public static boolean shouldBeUnlocked = false;
	/** Set while the contacts list or the report is open in front of the main screen. */
	public static boolean childWindowsVisible = false;
	public static boolean stopByUser = false;
	public static final Object thisLock = new Object();

	/**
	 * The delay in milliseconds after a call before the screen goes back under the keyguard.
	 */
	private static final long SCREEN_LOCK_DELAY_MS = 5000;
	private static final String EXTRA_TFTP = "ipdsp.tftp";

	public PagerAdapter mPagerAdapter;
	public NOEView noeTabsSurface;
	private ViewPager mViewPager;
	private final Handler screenLockHandler = new Handler();
	/**
	 * Undoes configureAutoUnlock and ends the screen wake-up. It runs on the main thread, the
	 * thread whose looper the Handler took when the activity was built.
	 */
	private final Runnable screenLockRunnable = new Runnable() {
		public void run() {
			shouldBeUnlocked = false;
			setShowOverKeyguard(false);
			IPDSPManager.endWakeUpScreen();
		}
	};

	/** Pages: 0 the phone, 1 the add-on module; keeps the fragments it has created by position. */
	public class PagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds only the fragments now instantiated. getRegisteredFragment returns null for a page
		 * not yet created or already destroyed.
		 */
		private final SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 gives the add-on module page.
			return position == 0 ? new PhoneFragment() : new AomFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore, super returns the fragment the FragmentManager kept, not a new one
			// from getItem, so the registered fragment is taken from here.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}
	}

	/** Hosts the settings screen, so that closing it finishes this activity only. */
	public static class SettingsActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getFragmentManager().beginTransaction().replace(android.R.id.content, new IPDSPSettings()).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments read these while they inflate, inside super.onCreate on a restore.
		mainActivity = this;
		mainApplicationContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		// With false, defaults are written only once, so values the user has set are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		IPDSPService.ForegroundServiceLauncher.getInstance().startService(mainApplicationContext);

		IPDSPManager manager = IPDSPManager.getInstance();
		manager.setContext(this);
		// Read before init, so a fresh process runs init once and a recreated screen does not run
		// it again.
		boolean alreadyStarted = manager.getIsPcmmInitialized();
		if (!alreadyStarted) {
			manager.init();
		}
		// Done on every create, so a recreated screen replaces the destroyed one in the handler.
		manager.getRefreshHandler().setContext(this);

		setContentView(R.layout.activity_main);
		mViewPager = (ViewPager) findViewById(R.id.mainLayout);
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// A first start connects by itself; a later one may bring a new address.
		if (alreadyStarted) {
			connectToNewAddress(getIntent());
		}
		requestMissingPermissions();
	}

	/** The call's microphone, the GSM call state, the call notification and the Bluetooth headset. */
	private void requestMissingPermissions() {
		// Runtime permissions exist from Android 6 (M). Before that they are granted at install.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		List<String> missing = new ArrayList<String>();
		// Entries the running version does not know are null and skipped: notifications from API
		// 33, Bluetooth connect from API 31.
		for (String permission : new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.POST_NOTIFICATIONS : null,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : null }) {
			if (permission != null && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			// The request code is not checked. This activity has no onRequestPermissionsResult, so
			// a refusal changes nothing here.
			requestPermissions(missing.toArray(new String[0]), 0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent, not the one the activity
		// started with.
		setIntent(intent);
		connectToNewAddress(intent);
	}

	/** RegisterActivity's start: the settings hold the new address, so connect when not connected. */
	private void connectToNewAddress(Intent intent) {
		// Only an intent carrying the extra reconnects, and never while the link is already
		// connected.
		if (intent != null && intent.hasExtra(EXTRA_TFTP) && !IPDSPManager.getInstance().isStateConnected()) {
			IPDSPManager.getInstance().connectToPabx();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityVisible = true;
	}

	@Override
	protected void onPause() {
		activityVisible = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A pending re-lock must not run against the window of a destroyed activity.
		screenLockHandler.removeCallbacks(screenLockRunnable);
		// Cleared only when not already replaced by a newer instance.
		if (mainActivity == this) {
			mainActivity = null;
		}
		super.onDestroy();
	}

	/** BACK only puts the phone in the background; the PBX link stays up. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the activity is not finished as it would be by
			// default.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// childWindowsVisible is cleared for every result of the pick, a cancel included.
		if (requestCode == PhoneFragment.PICK_CONTACT) {
			childWindowsVisible = false;
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				// The scheme-specific part of the tel: Uri built by ContactsListActivity is the
				// number itself.
				NumberingCall.startCallUsingNumbering(data.getData().getSchemeSpecificPart());
			}
		}
	}

	/** A key goes to the NOE widget that takes it, or else to the PBX as a key press. */
	public static void OnKeyPressed(char key) {
		if (NOEView.screen == null || !NOEView.screen.propagateCodeEvt(key)) {
			IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_KEY_PRESS, (short) 0,
					(byte) 0, String.valueOf(key), 0, NOEView.context.getRoutingCode());
		}
		// The view is refreshed whether a widget took the key or it went to the PBX.
		RefreshHandler handler = IPDSPManager.getInstance().getRefreshHandler();
		if (handler != null) {
			handler.refreshNOEView();
		}
	}

	public static void OnKeyPressed(char key, boolean longPress) {
		if (!longPress) {
			OnKeyPressed(key);
			return;
		}
		// A long press always goes to the PBX. Unlike a short press, it does not refresh the view.
		IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, (byte) jDefinitions.OPCODE_EVT_KEY_LONGPRESS,
				(short) 0, (byte) 0, String.valueOf(key), 0, NOEView.context.getRoutingCode());
	}

	public static void OnLongKeyPressed(char key) {
		OnKeyPressed(key, true);
	}

	public static void hideSoftKeyboard(Context context, View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isAppOnForeground(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null process list counts as not in the foreground.
		if (activityManager.getRunningAppProcesses() == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public void viewSettingActivity() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * Exit from the settings menu, or before a restart: the service stays stopped, the PBX link is
	 * released and the process ends, so that a relaunch starts afresh.
	 */
	public void exitApplication() {
		// The order matters: the flag is set first, then the service, manager and PBX link are
		// stopped, and the process is killed last so these calls run.
		stopByUser = true;
		IPDSPService.ForegroundServiceLauncher.getInstance().stopService(mainApplicationContext);
		IPDSPManager.getInstance().stop();
		IPDSPManager.getInstance().disconnectFromPbx(false);
		finish();
		// The next launch starts in a new process with none of this class's static state left.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void requestBatteryOptimisationForAndroid_M() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
				Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}
		}
	}

	public void pushAlertDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** While a call rings, show over the keyguard and turn the screen on, if the settings allow. */
	public void configureAutoUnlock() {
		if (IPDSPConfiguration.getAutomaticUnlock()) {
			setShowOverKeyguard(true);
		}
	}

	private void setShowOverKeyguard(boolean show) {
		// From API 27 these activity calls take the place of the window flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(show);
			setTurnScreenOn(show);
		} else {
			int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
			if (show) {
				getWindow().addFlags(flags);
			} else {
				getWindow().clearFlags(flags);
			}
		}
	}

	/** After a call, the screen goes back under the keyguard once the delay has passed. */
	public void startScreenLockTimer() {
		// Removing first restarts the delay, so only one re-lock runs, 5 s after the last call.
		screenLockHandler.removeCallbacks(screenLockRunnable);
		screenLockHandler.postDelayed(screenLockRunnable, SCREEN_LOCK_DELAY_MS);
	}

	public void stopScreenLockTimer() {
		screenLockHandler.removeCallbacks(screenLockRunnable);
	}

	public void gobackToPhoneFragment() {
		// Page 0 is the phone page.
		mViewPager.setCurrentItem(0);
	}
}

/*
 * Keeps the static registry of add-on keyboard objects keyed by id and the views that draw them,
 * and pushes each keyboard's labels and icons into its view. displayAOMELKeybBoard finds the
 * keyboard and the fragment's view, creating the view when it is absent, and then hands both to
 * refreshView. refreshView sets the labels and shows single icons directly; when any row holds
 * several icons it starts a shared Timer, which cycles them through treatIconsTimerTick. The
 * Timer, its enabled flag and the per-row counters in cmpt_icon are shared by all keyboards, and
 * reset_aoms empties the fragment layout and both tables.
 */
package com.lorrero.proserv.ipdsp.AppObjects;

import android.graphics.Bitmap;
import android.util.Log;

import com.lorrero.proserv.ipdsp.AomFragment;
import com.lorrero.proserv.ipdsp.MainActivity;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAOMEL;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

public class AOMELKeyboard {

	private final static String TAG = "AOMELKeyboard";
	/**
	 * Keyboard objects keyed by keyboard id; refreshAomel and treatIconsTimerTick walk these keys,
	 * and getKeyboardId returns the first key the iterator yields.
	 */
	public static Hashtable<Integer, NOEObject> aom_keyboards = new Hashtable<Integer, NOEObject>();
	/**
	 * Views keyed by the same ids as aom_keyboards; the timer tick skips ids that have no view
	 * here.
	 */
	public static Hashtable<Integer, AOMELView> aom_keyboards_view = new Hashtable<Integer, AOMELView>();
	public static Timer timerIcon = new Timer();
	public static long period = 500;
	/**
	 * Set once the icon task is scheduled, so startTimerIcons schedules it at most once per Timer;
	 * stopTimerIcons clears it.
	 */
	public static boolean enabled = false;
	/**
	 * Per-row position in each row's icon list, advanced on each tick and zeroed when the timer
	 * stops.
	 */
	public static int[] cmpt_icon;
	
	public static void displayAOMELKeybBoard(final int keybId) {
		AomFragment aomFragment = null;
		AOMELView aomelView;
		if (MainActivity.mainActivity != null) {
			// The AOM fragment is the pager's registered fragment at position 1, and nothing is
			// drawn until it exists.
			aomFragment = ((AomFragment) MainActivity.mainActivity.mPagerAdapter.getRegisteredFragment(1));
		}
		if (aomFragment == null) {
			return;
		}
		final NOEAOMEL keyb = (NOEAOMEL) aom_keyboards.get(keybId);
		if (keyb == null) {
			return;
		}
		aomelView = aomFragment.aomelView;
		if (aomelView == null) {
			aomelView = aomFragment.createAomelKeyboard();
		}
		refreshView(aomelView, keyb);
	}

	public static void refreshView(AOMELView  aomelView, NOEAOMEL keyb) {
		boolean start_timer = false;
		if (aomelView == null) {
			return;
		}
		int bmpListSize = aomelView.bmp_list.size();
		Log.d(TAG, "keyb size=" + keyb.count() + " and bmp_list size=" + bmpListSize);
		for (byte i = 0; i < keyb.count(); i++) {
			// Every item gets its label, but icons are copied only for rows the view was built
			// with, so items beyond bmp_list get label handling only.
			aomelView.set_label_parameters(i, get_uni_string(((NOEAOMEL.AomelItem) keyb.items.get(i)).label()), keyb.all_labels_off());
			if (i < bmpListSize) {
				aomelView.bmp_list.set(i, ((NOEAOMEL.AomelItem) keyb.items.get(i)).icons_play);
				if (!keyb.all_icons_off()) {
					int cmpt = aomelView.bmp_list.get(i).size();
					// Zero icons hide the row's picture, one icon is shown once, and two or more
					// are left to the timer; for example, a row with 3 bitmaps sets start_timer.
					if (cmpt == 0) {
						aomelView.clear_picture(i);
					}
					else if (cmpt == 1) {
						aomelView.set_picture_show(i, (Bitmap) aomelView.bmp_list.get(i).get(0));
					}
					else {
						if (aomelView.bmp_list.get(i).size() > 1)
							start_timer = true;
					}
				} else {
					aomelView.clear_picture_all((byte) keyb.items.size());
				}
			}
		}
		// The timer runs only if at least one row needs cycling; otherwise it is stopped, which
		// also resets the counters.
		if (start_timer) {
			startTimerIcons();
		}
		else {
			stopTimerIcons();
		}
	}
	public static void startTimerIcons () {
        try {
			if (!enabled)
			{
				// The singleton task fires at once and then every period milliseconds; schedule
				// throws IllegalStateException if the task is already scheduled or the Timer is
				// cancelled, and enabled then stays false.
				timerIcon.schedule(TimerIconTask.getInstance(), 0, period);
				enabled = true;
			}
        }
        catch (IllegalStateException e) {
			e.printStackTrace();
        }

    }
	public static void stopTimerIcons() {
		// A cancelled Timer cannot be reused, so a new one is created
		timerIcon.cancel();
		timerIcon = null;
		timerIcon = new Timer();
		enabled = false;
		for (int i = 0; i < cmpt_icon.length; i ++) {
			cmpt_icon[i] = 0;
		}
	}
	public static void treatIconsTimerTick() {
		try {
			Set<Integer> keys = aom_keyboards.keySet();
			if (keys == null) {
				return;
			}
			Iterator<Integer> iterator = keys.iterator();
			if (iterator == null) {
				return;
			}
			while (iterator.hasNext() ) {
				Integer key = iterator.next();
				AOMELView  aomelView = aom_keyboards_view.get(key);
				if (aomelView == null) {
					continue;
				}
				int bmpListSize = aomelView.bmp_list.size();
				for (int i = 0; i < bmpListSize; i++) {
					int cmpt = aomelView.bmp_list.get(i).size();
					if ( cmpt > 1) {
						// Shows the bitmap at the row's counter and then advances the counter
						// modulo the icon count, so a row with 3 icons shows indices 0, 1, 2, 0
						// and so on.
						aomelView.set_picture_show((byte) i, (Bitmap) aomelView.bmp_list.get(i).get(cmpt_icon[i] % cmpt));
						cmpt_icon[i] = (cmpt_icon[i] + 1) % cmpt;
					}
				}
			}
		}
		catch (Exception e) {

		}
	}
	public static void clearAomelViews() {
		aom_keyboards_view.clear();
	}
	public static void clearAomel() {
		aom_keyboards.clear();
	}
	public static void reset_aoms() {
		AomFragment aomFragment = null;
		if (MainActivity.mainActivity != null) {
			aomFragment = ((AomFragment) MainActivity.mainActivity.mPagerAdapter.getRegisteredFragment(1));
			if (aomFragment != null) {
				aomFragment.empty_aomel_layout();
				// Clearing the fragment's view reference makes the next display create a fresh
				// view.
				aomFragment.aomelView =  null;
			}
		}
		clearAomel();
		clearAomelViews();
	}
	public static boolean isAomelPresent() {
		return !aom_keyboards.isEmpty();
	}
	public static int getKeyboardId() {
		Set<Integer> keys = aom_keyboards.keySet();
		if (keys == null) {
			return 0;
		}
		Iterator<Integer> iterator = keys.iterator();
		if (iterator == null) {
			return 0;
		}
		Integer key= 0;
		// Returns 0 when no keyboard is registered.
		if (iterator.hasNext() ) {
			key = iterator.next();
		}
		return key;
	}
	public static void refreshAomel() {
		if (MainActivity.mainActivity != null) {
			Set<Integer> keys = aom_keyboards.keySet();
			if (keys == null) {
				return;
			}
			Iterator<Integer> iterator = keys.iterator();
			if (iterator == null) {
				return;
			}
			while (iterator.hasNext() ) {
				Integer key = iterator.next();
				// Redraws each registered keyboard by the same path as a fresh display.
				AOMELKeyboard.displayAOMELKeybBoard(key);
			}
		}
	}
	public static String get_uni_string (String source)
	{
		// Null labels become empty strings, so setText always gets a value.
		if (source == null)
		{
			return "";
		}
		return source;
	}
}

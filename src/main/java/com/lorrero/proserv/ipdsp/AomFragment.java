/*
 * Hosts a fragment that inflates its layout and then, once the activity exists, runs its setup on
 * the UI thread. That setup measures the screen, writes the main-area size and a scale ratio into
 * the shared static SkinParams fields, and builds an AOMELView for the current keyboard id. The
 * sizing steps depend on each other in order: screen size and status bar height give the main
 * size, and the main size gives mainRatio. The new view is stored in
 * AOMELKeyboard.aom_keyboards_view under its object id, and onDestroy removes it again.
 */
package com.lorrero.proserv.ipdsp;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorrero.proserv.ipdsp.AppObjects.AOMELKeyboard;
import com.lorrero.proserv.ipdsp.AppObjects.AOMELView;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAOMEL;

public class AomFragment extends Fragment 
{	
	private final static String TAG ="AomFragment";
	/**
	 * Set in onCreateView; hideBottomBarFor8088 and empty_aomel_layout search it, so onCreateView
	 * must have run before either is called.
	 */
	public View view;
	
	public AOMELView aomelView;
	/**
	 * Read in createAomelKeyboard; onDestroy reuses it to find the entry to unregister, and zero
	 * or below means nothing was registered.
	 */
	private int keyboardId;
	
	
	@Override  
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aom_fragment_layout, container, false);
		Log.v(TAG, "Orientation " + this.getResources().getConfiguration().orientation);
		// Must come after inflation because it looks up the bottom bar inside view; the bar is
		// hidden only when Build.MODEL exactly equals one device model string.
		hideBottomBarFor8088();
        return view;
    }  
	
	private void hideBottomBarFor8088()
	{
		final String model = Build.MODEL;
		if(model.equals("8088 Smart Deskphone")) 
		{
			View bottomBar = view.findViewById(R.id.bottomButtons);
			bottomBar.setVisibility(View.GONE);
		}
	}
	
	@Override  
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override  
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Posting puts configureLayout on the view's UI-thread message queue instead of running it
		// now; any exception it throws is logged and dropped, so the fragment still starts.
		view.post(new Runnable() {
			public void run() {
				try
				{
					configureLayout();
				}
				catch(Exception e)
				{
					Log.i("Exception", " e = " + e);
				}
			}

		});
	}

	private void configureLayout() {
		getScreenSize();
		getStatusBarHeight();
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			PhoneFragment.defineHorizontalSkinType();
			configureHorizontalMainBackground();
			// For example, with wideSkin false, an 800-pixel screen and a 48-pixel status bar give
			// mainHeight 752 and mainWidth 752*1024/749 = 1028 by integer division, so mainRatio
			// is about 1.004.
			SkinParams.mainRatio = SkinParams.mainWidth / 1024f ;
		} else {
			configureVerticalMainBackground();
			SkinParams.mainRatio = SkinParams.mainWidth / 768f ;
		}
		createAomelKeyboard();
	}
	public AOMELView createAomelKeyboard() {
		keyboardId = AOMELKeyboard.getKeyboardId();
		if(keyboardId>0 ){			
			// If no keyboard object is stored under the id, the method returns null and aomelView
			// is left unchanged.
			NOEAOMEL newaomelObj = (NOEAOMEL) AOMELKeyboard.aom_keyboards.get(keyboardId);
			if(newaomelObj == null)
				return null;
			aomelView = new AOMELView(AomFragment.this, newaomelObj.get_objectid(), newaomelObj.count());
			
			AOMELKeyboard.aom_keyboards_view.put(newaomelObj.get_objectid(), aomelView);
			AOMELKeyboard.refreshAomel();
			return(aomelView);
		}
		return(null);
	}

	private void getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		MainActivity.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		SkinParams.screenWidth = metrics.widthPixels;
		SkinParams.screenHeight = metrics.heightPixels;

		Log.v(TAG, "widthPixels=" + SkinParams.screenWidth + " heightPixels=" + SkinParams.screenHeight );
	}

	private void getStatusBarHeight() {
		int resourceId;

		// Reset first so that a missing resource (identifier 0) leaves 0 rather than a stale
		// height.
		SkinParams.statusBarHeight = 0;
		resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			SkinParams.statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
		Log.v(TAG,"StatusBarHeight=" + SkinParams.statusBarHeight);
	}
	private void configureHorizontalMainBackground() {

		int ySize = SkinParams.wideSkin?(582+12):(737+12);
		SkinParams.mainHeight = SkinParams.screenHeight - SkinParams.statusBarHeight;
		SkinParams.mainWidth = SkinParams.mainHeight * 1024 / ySize ;
	}
	private void configureVerticalMainBackground() {

		int ySize = SkinParams.wideSkin?1312:1004;

		if(SkinParams.wideSkinWithVerticalMargin) {
			SkinParams.mainHeight = SkinParams.screenHeight - SkinParams.statusBarHeight;
			SkinParams.mainWidth = SkinParams.mainHeight * 768 / ySize ;
		} else {
			SkinParams.mainWidth = SkinParams.screenWidth;
			// For example, a screenWidth of 720 with ySize 1004 gives 722880/768 = 941 after
			// integer truncation.
			SkinParams.mainHeight = SkinParams.mainWidth * ySize / 768 ;
		}
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "AOM Activity destroyed");
		// The view entry is removed only while the keyboard object still exists, because that
		// object's id is the map key.
		if(keyboardId > 0 ){			
			NOEAOMEL newaomelObj = (NOEAOMEL) AOMELKeyboard.aom_keyboards.get(keyboardId);
			if(newaomelObj != null) {
				aomelView = null;
				AOMELKeyboard.aom_keyboards_view.remove(newaomelObj.get_objectid());
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Removes every child of the aomView frame inside aomLayout; this throws if view was never
	 * inflated.
	 */
	public void empty_aomel_layout()
	{
		((FrameLayout)((RelativeLayout) view.findViewById(R.id.aomLayout)).findViewById(R.id.aomView)).removeAllViews();
	}
}

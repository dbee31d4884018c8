/*
 * Application entry point that runs BmpLoader.init before the framework's own creation.
 */
package com.lorrero.proserv.ipdsp;

import android.app.Application;

public class MainIPDSP extends Application {

	@Override
	public void onCreate() {
		BmpLoader.init();
		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}

package com.lorrero.proserv.ipdsp.crashreporting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the report on uncaught exceptions while installed, and takes the screenshot that a
 * report sends along.
 */
public class ReportHandler {

	private static final String TAG = "ReportHandler";

	private static Thread.UncaughtExceptionHandler previousHandler = null;
	private static Thread.UncaughtExceptionHandler handler = null;

	/**
	 * From now on an uncaught exception opens the report with its stack trace, then ends the
	 * process; the report comes up in a new one.
	 */
	public static void install(Context context) {
		// A second install would save this handler as the previous one, so it does nothing
		// instead.
		if (handler != null) return;

		final Context appContext = context.getApplicationContext();
		// Kept only so that remove can restore it. A crash never passes the exception on to it.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		handler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
				// No screenshot is taken on this path, so the report opens with a null path.
				appContext.startActivity(ReportActivity.createIntent(appContext, ex, null));
				// The thread never returns from here, and the report activity starts in a new
				// process.
				Process.killProcess(Process.myPid());
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/** Puts back the handler that was there before install. */
	public static void remove() {
		if (handler == null) return;

		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		handler = null;
		previousHandler = null;
	}

	/** The main window as drawn now, or null when there is none to draw. */
	public static Bitmap getScreenshot() {
		if (MainActivity.mainActivity == null) return null;

		View view = MainActivity.mainActivity.getWindow().getDecorView();
		// A window not yet laid out has zero size, and createBitmap throws for a width or height
		// of 0.
		if (view.getWidth() == 0 || view.getHeight() == 0) return null;

		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes the bitmap as a PNG into the trace folder; returns its path, or null if it could not. */
	public static String saveScreenShot(Bitmap bitmap) {
		// The same folder as the PCMM traces (IPDSPManager.setTracesConfiguration)
		String folder;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			folder = IPDSPManager.getMyExtenalStorageFile().getAbsolutePath();
			// Below API 30 the screenshot goes into a subfolder of the storage directory. From API
			// 30 it goes directly in it.
			if (Build.VERSION.SDK_INT < 30) folder = folder + File.separator + "IpDesktopSoftPhone";
			new File(folder).mkdirs();
		} else {
			// Without mounted external storage, a private app directory is used.
			folder = MainActivity.mainApplicationContext.getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE).getAbsolutePath();
		}

		// The name is fixed, so each screenshot replaces the previous one.
		File file = new File(folder, "screenshot.png");
		try {
			FileOutputStream output = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality argument of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "saveScreenShot failed", e);
			return null;
		}
		return file.getAbsolutePath();
	}
}

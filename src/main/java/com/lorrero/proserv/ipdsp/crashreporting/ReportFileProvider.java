package com.lorrero.proserv.ipdsp.crashreporting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the email app that a report is sent with read the screenshot attached to it. The provider
 * is not exported: the app reads only the Uri that the send intent grants it.
 */
public class ReportFileProvider extends ContentProvider {

	public static final String AUTHORITY = "com.lorrero.proserv.ipdsp.crashreporting";

	/** The content Uri of a file, by its absolute path. */
	public static Uri getUri(String path) {
		// The absolute path becomes the Uri path, and openFile and query read it back with
		// getPath. For example, /a/screenshot.png keeps /a/screenshot.png as its path.
		return new Uri.Builder().scheme("content").authority(AUTHORITY).path(path).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The file is opened read-only, whatever mode is asked for.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri is reported as a PNG, the format saveScreenShot writes.
		return "image/png";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = new File(uri.getPath());
		// OpenableColumns.DISPLAY_NAME and SIZE are what a client reads to name and size an opened
		// file.
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Read-only provider: insert, delete and update change nothing.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

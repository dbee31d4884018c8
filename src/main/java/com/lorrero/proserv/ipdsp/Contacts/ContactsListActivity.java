/*
 * Fills a two-line list from a contacts query once READ_CONTACTS is held. Below Android M, or with
 * the permission already granted, it fills at once; otherwise it asks and fills only after a
 * grant. A static reference to the live instance is set in onCreate and cleared in onDestroy only
 * while it still points at that instance.
 */
package com.lorrero.proserv.ipdsp.Contacts;

import android.Manifest;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the device's contacts that have a phone number, one row per number. Picking a row
 * returns its number to the activity that started this one for a result, as a tel: Uri.
 */
public class ContactsListActivity extends ListActivity {

	/**
	 * SimpleCursorAdapter needs a column named _id, which Phone._ID supplies, even though only the
	 * name and number are shown.
	 */
	private static final String[] PROJECTION = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };

	private static ContactsListActivity contactActivity = null;

	/** The list on screen, or null. */
	public static ContactsListActivity getContactActivity() {
		return contactActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactActivity = this;

		// The request code 0 is not checked in onRequestPermissionsResult, so any answer reaches
		// that method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 0);
		} else {
			showContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as a refusal;
		// finishing leaves the caller with the default RESULT_CANCELED.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			showContacts();
		} else {
			finish();
		}
	}

	private void showContacts() {
		// A contact with two numbers gives two rows, both under the same name in display-name
		// order.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, Phone.DISPLAY_NAME + " ASC");
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter returns its cursor already moved to the clicked row, so the number is read
		// from that row.
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		String number = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
		// The number is encoded into the Uri; MainActivity reads it back decoded with
		// getSchemeSpecificPart.
		setResult(RESULT_OK, new Intent().setData(Uri.fromParts("tel", number, null)));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (contactActivity == this) contactActivity = null;
		// changeCursor(null) closes the current cursor, so the query is not left open after the
		// screen goes.
		if (getListAdapter() != null) ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		super.onDestroy();
	}
}

/*
 * Robolectric tests for the directory. A ContentProvider registered under
 * ContactsContract.AUTHORITY answers every query with the same two contacts, and the setup grants
 * READ_CONTACTS before the phone starts and connects. openDirectory clicks the directory button,
 * takes the intent that MainActivity started for a result, and builds ContactsListActivity from
 * that intent. Robolectric does not return an activity's result by itself, so the pick test hands
 * the list's result back to MainActivity and then checks the digits dialled. The ring test sends a
 * ringing message while the list is open and expects the list to finish as cancelled.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrero.proserv.ipdsp.Contacts.ContactsListActivity;
import com.lorrero.proserv.ipdsp.pcmmStructures.RingingStruct;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The directory: the list of the device's contacts, a pick that calls, a ring that closes it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The device's contacts provider, in its part here: two contacts with a number each. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[][] rows = { { 1L, "Alice Martin", "01 23 45 67 89" }, { 2L, "Bob Durand", "+33 6 12 34 56 78" } };
			for (Object[] row : rows) {
				MatrixCursor.RowBuilder builder = cursor.newRow();
				for (String column : projection) {
					builder.add(column.equals(Phone._ID) ? row[0] : column.equals(Phone.DISPLAY_NAME) ? row[1] : row[2]);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	private MainActivity main;
	private ActivityController<ContactsListActivity> list;

	@Before
	public void startConnected() {
		// The provider is registered before the phone starts so that the list's query resolves to
		// it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		main = PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
	}

	/** Presses the directory button and starts the list it asked for, as Android would. */
	private ContactsListActivity openDirectory() {
		main.findViewById(R.id.directoryButton).performClick();
		// If the click started nothing for a result, this is null and asked.intent throws.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertTrue(MainActivity.childWindowsVisible);
		// setup() takes the list through create, start and resume, so its rows load from the
		// provider.
		list = Robolectric.buildActivity(ContactsListActivity.class, asked.intent).setup();
		return list.get();
	}

	/** A finished activity is destroyed soon after on a device; the list must not outlive the test. */
	@After
	public void closeList() {
		// list stays null in tests that never open the directory.
		if (list != null) {
			list.destroy();
		}
	}

	@Test
	public void pickingTheSecondContactCallsItsNumber() {
		ContactsListActivity list = openDirectory();
		ListView rows = list.getListView();
		shadowOf(rows).populateItems();
		assertEquals(2, rows.getCount());
		assertEquals("Alice Martin", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Bob Durand", ((TextView) rows.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

		// Clearing the recorded native calls here makes keysSent report only the digits from this
		// pick.
		ShadowIPDSPNative.reset();
		// Position 1 is Bob's row.
		shadowOf(rows).performItemClick(1);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The condition is never true, so this only runs queued work for 100 ms.
		PhoneRun.runUntil(() -> false, 100);

		// The last part of the expected digits is Bob's number after its "+33" prefix, with the
		// spaces dropped.
		assertEquals("0" + "0" + "612345678", OutgoingCallTest.keysSent());
		assertFalse(MainActivity.childWindowsVisible);
	}

	@Test
	public void aRingClosesTheList() {
		// The incoming call popup preference is switched on before the ring is sent.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("PREF_INCOMING_CALL_POPUP", true).commit();
		ContactsListActivity list = openDirectory();

		IPDSPManager.getInstance().decodeMsg(40, new RingingStruct(true, 0, 3));
		// The wait ends as soon as the list is finishing, or after 2000 ms.
		PhoneRun.runUntil(list::isFinishing, 2000);

		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}
}

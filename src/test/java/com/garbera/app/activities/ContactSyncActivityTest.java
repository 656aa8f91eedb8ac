/*
 * Checks the contact sync screen, which counts the phone's contacts missing from the phonebook and
 * sends them to the ApiServer. PhoneContacts answers every contacts query with three fixed rows.
 * setUp fills the local Contact table first, then registers the provider, starts the activity and
 * waits for the count of 2. One test syncs and checks the server and the local table. The other
 * turns the network off and checks that nothing is sent and the button stays usable.
 */
package com.garbera.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.activeandroid.query.Select;
import com.garbera.app.TestSupport;
import com.garbera.app.b.AppUtils;
import com.garbera.app.models.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The phone's contacts not yet in the phonebook, counted and synced to the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncActivityTest {
	/** The phone's contacts: one of them is already in the phonebook. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query gets the same three rows, whatever the uri, selection or sort order.
			// Only the caller's projection decides the columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only two of these three rows count as new, since setUp expects a count of 2.
			String[][] rows = { { "Carla Cruz", "09181230001" }, { "Gil Tan", "09170000301" }, { "Hana Uy", "09170000302" } };
			for (String[] row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Phone.NUMBER gets the number and every other column gets the name. For
					// example, a projection of a display name and Phone.NUMBER yields the name and
					// then the number.
					values[i] = projection[i].equals(Phone.NUMBER) ? row[1] : row[0];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		/**
		 * The screen only queries, so the other provider methods return empty results.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private ApiServer server;
	private ContactSyncActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.logIn(server, "ana@example.com", "secret1");
		new AppUtils().onActivityResume(TestSupport.context());
		assertTrue(TestSupport.waitFor(() -> new Select().from(Contact.class).execute().size() == 3));
		// Registered after the local table is filled and before the activity starts, so the
		// activity's first count sees both.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		activity = Robolectric.setupActivity(ContactSyncActivity.class);
		// countText turns visible only once counting is done, so waiting on it keeps the text from
		// being read too early.
		assertTrue(TestSupport.waitFor(() -> activity.countText.getVisibility() == View.VISIBLE));
		assertEquals("2", activity.countText.getText().toString());
		assertEquals("new contacts found", activity.syncMsgText.getText().toString());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(server);
	}

	@Test
	public void syncsTheNewPhoneContacts() throws Exception {
		activity.syncButton.performClick();
		assertTrue(TestSupport.waitFor(() -> activity.syncMsgText.getText().toString().equals("Your contacts are synced.")));
		assertEquals("0", activity.countText.getText().toString());
		// Three seeded contacts plus the two new ones.
		assertEquals(5, server.contacts(1).size());
		for (String number : new String[] { "09170000301", "09170000302" }) {
			Contact stored = new Select().from(Contact.class).where("contact_mobile_no = ?", number).executeSingle();
			assertNotNull(number, stored);
			// Ids above 3 show that the local rows carry ids assigned by the server, not the
			// seeded ones.
			assertTrue(stored.contactId > 3);
		}
	}

	@Test
	public void offlineKeepsTheButtonForARetry() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, getActiveNetworkInfo returns null and the app treats the
		// device as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.syncButton.performClick();
		// Read with no wait, so the offline check must happen synchronously on click.
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.syncButton.isEnabled());
		assertEquals("Sync contacts", activity.syncButton.getText().toString());
		// Still the three seeded contacts: nothing was sent.
		assertEquals(3, server.contacts(1).size());
	}
}

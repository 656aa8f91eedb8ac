/*
 * Checks viewing, editing and deleting a contact in ContactActivity, and adding one in
 * ContactAddActivity, against the ApiServer and the local ActiveAndroid table. setUp stores a
 * login and calls AppUtils.onActivityResume directly. It then waits until the local Contact table
 * holds the three contacts of user 1. Each test opens a screen by contact_id, acts through its
 * public views and compares the server's list with the local row.
 */
package com.garbera.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.activeandroid.query.Select;
import com.garbera.app.R;
import com.garbera.app.TestSupport;
import com.garbera.app.b.AppUtils;
import com.garbera.app.models.Contact;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** A contact viewed, edited and deleted, and a new one added, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.logIn(server, "ana@example.com", "secret1");
		new AppUtils().onActivityResume(TestSupport.context());
		// Returns false after ten seconds if the table never reaches three rows, which fails
		// setUp.
		assertTrue(TestSupport.waitFor(() -> new Select().from(Contact.class).execute().size() == 3));
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(server);
	}

	private ContactActivity open(int contactId) {
		Intent intent = new Intent(TestSupport.context(), ContactActivity.class).putExtra("contact_id", contactId);
		// setup runs create, start and resume, so the form is filled before the test reads it.
		return Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
	}

	private static Contact stored(int contactId) {
		// executeSingle returns null when no row matches, and the delete test relies on that.
		return new Select().from(Contact.class).where("contact_id = ?", contactId).executeSingle();
	}

	private static Map<String, Object> onServer(ApiServer server, int contactId) {
		for (Map<String, Object> contact : server.contacts(1)) {
			// equals against a boxed int only matches if the server stores ids as Integer.
			if (contact.get("id").equals(contactId)) {
				return contact;
			}
		}
		// Null means the server no longer has that contact.
		return null;
	}

	private void save(ContactActivity activity) throws Exception {
		activity.updateButton.performClick();
		// Assumes the button is disabled until the reply is handled. If it is enabled at the first
		// check, the wait ends at once.
		assertTrue(TestSupport.waitFor(() -> activity.updateButton.isEnabled()));
	}

	@Test
	public void savesChanges() throws Exception {
		ContactActivity activity = open(2);
		assertEquals("Dan Reyes", activity.nameInput.getText().toString());
		activity.notesInput.setText("Moved to the market");
		save(activity);
		assertEquals("Contact updated.", ShadowToast.getTextOfLatestToast());
		assertEquals("Moved to the market", onServer(server, 2).get("notes"));
		// The local row must change as well as the server copy.
		assertEquals("Moved to the market", stored(2).notes);
	}

	@Test
	public void showsTheFieldErrorOfAnInvalidInputReply() throws Exception {
		ContactActivity activity = open(2);
		activity.nameInput.setText("");
		save(activity);
		assertEquals("The name field is required.", ShadowToast.getTextOfLatestToast());
		assertEquals("Dan Reyes", onServer(server, 2).get("name"));
		// A rejected save leaves both the server and the local row as they were.
		assertEquals("Dan Reyes", stored(2).name);
	}

	@Test
	public void deletesAfterConfirming() throws Exception {
		ContactActivity activity = open(3);
		// clickMenuItem runs the activity's options item handler as if the delete action were
		// tapped.
		shadowOf(activity).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The activity finishes only after the delete reply, so the wait covers the server round
		// trip.
		assertTrue(TestSupport.waitFor(activity::isFinishing));
		assertNull(onServer(server, 3));
		assertNull(stored(3));
	}

	@Test
	public void addsAContact() throws Exception {
		ContactAddActivity activity = Robolectric.setupActivity(ContactAddActivity.class);
		activity.nameInput.setText("Fay Lim");
		activity.mobileInput.setText("09181230009");
		activity.notesInput.setText("Neighbour");
		activity.addButton.performClick();
		assertTrue(TestSupport.waitFor(activity::isFinishing));
		// Index 3 is the fourth entry, so this relies on the server appending a new contact after
		// the three seeded ones.
		Map<String, Object> added = server.contacts(1).get(3);
		assertEquals("Fay Lim", added.get("name"));
		// The local row is looked up by the id the server assigned, and its dateUpdated must equal
		// the server's.
		Contact contact = stored((Integer) added.get("id"));
		assertEquals("09181230009", contact.mobileNo);
		assertEquals(added.get("date_updated"), contact.dateUpdated);
	}
}

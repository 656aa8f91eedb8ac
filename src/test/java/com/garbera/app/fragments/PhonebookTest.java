/*
 * Tests the phonebook page shown inside MainActivity against a local ApiServer. For a user with
 * contacts, it checks that the list is in name order, that the contacts are stored locally under
 * user 1, and that a tap opens ContactActivity with the contact's id. For a user with no contacts,
 * it checks the sync prompt, which must lead to ContactSyncActivity and must reappear on a
 * recreated activity. One test feeds PhonebookContactsCallback malformed replies and expects the
 * stored contacts to survive.
 */
package com.garbera.app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.garbera.app.MainActivity;
import com.garbera.app.R;
import com.garbera.app.TestSupport;
import com.garbera.app.activities.ContactActivity;
import com.garbera.app.activities.ContactSyncActivity;
import com.garbera.app.models.Contact;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The phonebook page in the main screen: the user's contacts, or the offer to sync. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookTest {
	/**
	 * Started for each test. Each test logs in on its own because the user differs between tests.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(server);
	}

	/**
	 * Builds a fresh MainActivity and switches it to a new PhonebookPageFragment.
	 */
	private MainActivity openPhonebook() throws Exception {
		return openPhonebook(Robolectric.buildActivity(MainActivity.class).setup().get(), new PhonebookPageFragment());
	}

	/**
	 * Waits until the fragment has a view, so callers can look up its widgets right away.
	 */
	private MainActivity openPhonebook(MainActivity activity, PhonebookPageFragment fragment) throws Exception {
		activity.switchContent(fragment, "Phonebook");
		assertTrue(TestSupport.waitFor(() -> fragment.getView() != null));
		return activity;
	}

	@Test
	public void listsTheContactsByNameAndOpensOne() throws Exception {
		TestSupport.logIn(server, "ana@example.com", "secret1");
		MainActivity activity = openPhonebook();
		// The real ListView sits inside the pull-to-refresh wrapper and may carry header and
		// footer rows.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pulltorefresh_listview)).getRefreshableView();
		List<Map<String, Object>> seeded = new ArrayList<Map<String, Object>>(server.contacts(1));
		// The expected order uses String.compareTo on names, which is case sensitive. The list
		// must match it row by row.
		seeded.sort((a, b) -> ((String) a.get("name")).compareTo((String) b.get("name")));
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3));

		// Data rows start after the headers, so sorted contact i sits at position first + i.
		int first = list.getHeaderViewsCount();
		for (int i = 0; i < seeded.size(); i++) {
			TextView name = (TextView) list.getAdapter().getView(first + i, null, list).findViewById(R.id.name);
			assertEquals(seeded.get(i).get("name"), name.getText().toString());
		}
		assertEquals(3, new Select().from(Contact.class).where("contact_user_id = ?", 1).execute().size());

		// Taps the second contact in name order. It expects ContactActivity with that contact's
		// server id in contact_id.
		int row = first + 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(seeded.get(1).get("id"), opened.getIntExtra("contact_id", 0));
	}

	@Test
	public void contactListReplyWithoutTheListKeepsTheStoredContacts() throws Exception {
		TestSupport.logIn(server, "ana@example.com", "secret1");
		PhonebookPageFragment fragment = new PhonebookPageFragment();
		openPhonebook(Robolectric.buildActivity(MainActivity.class).setup().get(), fragment);
		// Waits for the fragment's own contact list to hold all three before feeding it replies.
		assertTrue(TestSupport.waitFor(() -> fragment.contacts.size() == 3));
		// A body that is not JSON must produce the generic error toast.
		new PhonebookContactsCallback(fragment).onSuccess("<html><body>Bad gateway</body></html>");
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		// A JSON reply without a list must change nothing. After idling the main looper, the three
		// local rows remain and the list stays visible.
		new PhonebookContactsCallback(fragment).onSuccess("{\"status\":\"OK\"}");
		shadowOf(getMainLooper()).idle();
		assertEquals(3, new Select().from(Contact.class).where("contact_user_id = ?", 1).execute().size());
		assertEquals(View.VISIBLE, fragment.listView.getVisibility());
	}

	@Test
	public void offersTheSyncWhenTheUserHasNoContacts() throws Exception {
		TestSupport.logIn(server, "ben@example.com", "secret2");
		MainActivity activity = openPhonebook();
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your phonebook is empty. Sync your phone contacts now?",
				shadowOf(prompt).getMessage().toString());

		// Accepting the prompt must start ContactSyncActivity once queued main-looper work has
		// run.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactSyncActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void afterTurningTheScreenTheSyncOfferShowsOnTheNewScreen() throws Exception {
		TestSupport.logIn(server, "ben@example.com", "secret2");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		openPhonebook(controller.get(), new PhonebookPageFragment());
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		MainActivity turned = controller.recreate().get();
		// The recreated activity must show a new dialog, not the old one.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first));
		// A dialog's context is a wrapper around its activity, so getBaseContext unwraps it to
		// compare with the new activity.
		assertSame(turned, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}
}

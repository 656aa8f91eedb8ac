/*
 * Checks the main screen's sliding menu for a user whose session is stored before MainActivity
 * starts. Each test starts the ApiServer, stores a login, builds the activity through create,
 * start and resume, and runs the main looper until the menu fragment has a view. The tests then
 * tap entries through the list's own click handling and read what opened: fragments, dialogs and
 * started intents. tearDown stops the server and waits for pending replies, so that no reply
 * reaches the next test.
 */
package com.garbera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbera.app.activities.LoginActivity;
import com.garbera.app.b.NavigationItem;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;
import com.garbera.app.fragments.AboutPageFragment;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

/** The main screen's sliding menu, logged in as the seeded basic user. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private ApiServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.logIn(server, "ana@example.com", "secret1");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The menu fragment's view may not exist right after setup, and waitFor runs the main
		// looper until it does.
		TestSupport.waitFor(() -> menu() != null);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(server);
	}

	private View menu() {
		// Returns null until the fragment in menu_frame has created its view.
		return activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
	}

	/** Taps the menu entry with the given label through the list's own click listener. */
	static void tapEntry(View menu, String label) {
		ListView list = (ListView) menu.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Each list item is taken to be a NavigationItem. Labels must match exactly, and the
			// first match is clicked.
			if (((NavigationItem) list.getItemAtPosition(i)).label.equals(label)) {
				// performItemClick with a null view, and with position and id both i, calls the
				// list's item click listener as a real tap would.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	@Test
	public void entriesOpenWhatTheyNameAndLogoutReturnsToLogin() throws Exception {
		UserSession session = new UserSession(activity);
		// Counted before logout, so that the final check can show that logout keeps the message
		// count, which stays at 1.
		session.incrementMessageCount();
		assertEquals("Ana Basic", ((TextView) menu().findViewById(R.id.name)).getText().toString());

		tapEntry(menu(), "About");
		assertTrue(TestSupport.waitFor(() -> activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof AboutPageFragment));
		assertEquals("About", activity.getSupportActionBar().getTitle().toString());

		tapEntry(menu(), "Upgrade");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted by the button click, so the started intent exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.url_gopro),
				shadowOf(activity).getNextStartedActivity().getDataString());

		tapEntry(menu(), "Log out");
		// Read without waiting, so logout must start the login screen synchronously within the
		// tap.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(session.isLoggedIn());
		assertEquals(null, session.getUser());
		assertEquals(1, session.getMessageCount());
	}

	@Test
	public void aSecondLogoutOpensOneLoginScreen() throws Exception {
		tapEntry(menu(), "Log out");
		// The first activity is fully destroyed before the second login, as when a user leaves the
		// screen.
		controller.pause().stop().destroy();
		TestSupport.logIn(server, "ben@example.com", "secret2");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		assertTrue(TestSupport.waitFor(() -> menu() != null));
		// Called only to drain intents started so far, so the final count covers the second logout
		// alone.
		loginScreensStarted();

		tapEntry(menu(), "Log out");
		controller.pause().stop().destroy();
		// Exactly one: the destroyed first activity must not start a login screen of its own.
		assertEquals(1, loginScreensStarted());
	}

	/** Counts the login screens started since the last call. */
	private static int loginScreensStarted() {
		int logins = 0;
		// getNextStartedActivity removes each intent it returns, so the loop drains the queue and
		// returns 0 if nothing started.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			logins += next.getComponent().getClassName().equals(LoginActivity.class.getName()) ? 1 : 0;
		}
		return logins;
	}

	@Test
	public void messageSentLowersTheSmsLeftCount() {
		TextView smsLeft = (TextView) menu().findViewById(R.id.sms_left);
		// The limit comes from the server's data for the seeded user, 10 before any message is
		// sent.
		assertEquals("10 SMS left today", smsLeft.getText().toString());
		EventBus.getDefault().post(new TextValue(activity.getString(R.string.event_message_sent)));
		// Checked with no wait, so the menu must update within the post call itself on this
		// thread, going from 10 to 9.
		assertEquals("9 SMS left today", smsLeft.getText().toString());
	}
}

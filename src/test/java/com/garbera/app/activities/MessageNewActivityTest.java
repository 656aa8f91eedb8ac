/*
 * Exercises the new-message screen while logged in to a local ApiServer. It covers picking a
 * contact through the autocomplete number field, sending a message, ignoring an empty text, and
 * showing the server's first field error. The test instance subscribes to the default EventBus so
 * that onEvent records the text of every TextValue posted. Tests can then check which events a
 * send raised.
 */
package com.garbera.app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.activeandroid.query.Select;
import com.garbera.app.TestSupport;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.models.Contact;
import com.garbera.app.models.Conversation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageNewActivityTest {
	private ApiServer server;
	/**
	 * Texts of the TextValue events received during one test. JUnit builds a new instance per
	 * test, so the list starts empty each time.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.logIn(server, "ana@example.com", "secret1");
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() throws Exception {
		// The default bus is shared by the whole process. A registration left in place would keep
		// delivering later tests' events to this stale instance.
		EventBus.getDefault().unregister(this);
		TestSupport.stop(server);
	}

	/**
	 * greenrobot's de.greenrobot.event bus finds subscriber methods by the onEvent name and calls
	 * this one for each TextValue posted.
	 */
	public void onEvent(TextValue event) {
		events.add(event.text);
	}

	@Test
	public void sendsToAContactPickedByName() throws Exception {
		// Runs the app's resume-time work. The wait that follows expects the local Contact table
		// to fill with the user's three contacts.
		new AppUtils().onActivityResume(TestSupport.context());
		assertTrue(TestSupport.waitFor(() -> new Select().from(Contact.class).execute().size() == 3));
		// Uses the second contact the server holds for user 1 (index 1). Typing the first three
		// letters of its name must narrow the suggestions to exactly one.
		Map<String, Object> contact = server.contacts(1).get(1);
		String name = (String) contact.get("name");
		int before = server.messages(1).size();

		MessageNewActivity activity = Robolectric.setupActivity(MessageNewActivity.class);
		activity.toNoInput.setText(name.substring(0, 3));
		assertTrue(TestSupport.waitFor(() -> activity.toNoInput.getAdapter().getCount() == 1));
		// Opens the dropdown and runs queued main-looper work so it is showing. It then selects
		// row 0 and completes it; the field must end up holding the contact's mobile number, not
		// its name.
		activity.toNoInput.showDropDown();
		shadowOf(getMainLooper()).idle();
		activity.toNoInput.setListSelection(0);
		activity.toNoInput.performCompletion();
		assertEquals(contact.get("mobile_no"), activity.toNoInput.getText().toString());

		activity.textInput.setText("See you at six");
		activity.sendButton.performClick();
		// The wait ends when the send button is enabled again, which marks the end of the send.
		assertTrue(TestSupport.waitFor(() -> activity.sendButton.isEnabled()));

		// The server must hold exactly one more message for user 1. A local Conversation row with
		// this text must also exist as an outbox entry for the picked number.
		assertEquals(before + 1, server.messages(1).size());
		Conversation stored = new Select().from(Conversation.class)
				.where("conversation_text = ?", "See you at six").executeSingle();
		assertEquals(contact.get("mobile_no"), stored.mobileNo);
		assertEquals("outbox", stored.type);
		assertTrue(events.contains("message_sent"));
		assertEquals("Message sent.", ShadowToast.getTextOfLatestToast());
		// A successful send clears the text field.
		assertEquals("", activity.textInput.getText().toString());
	}

	@Test
	public void ignoresAnEmptyText() throws Exception {
		MessageNewActivity activity = Robolectric.setupActivity(MessageNewActivity.class);
		activity.toNoInput.setText("09171234567");
		// With the text empty, the click has no visible effect: the button stays enabled, and no
		// event and no toast appear.
		activity.sendButton.performClick();
		assertTrue(activity.sendButton.isEnabled());
		assertTrue(events.isEmpty());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void showsTheFirstFieldErrorOfAnInvalidInputReply() throws Exception {
		MessageNewActivity activity = Robolectric.setupActivity(MessageNewActivity.class);
		// A blank number reaches the server, whose required-field check turns "to_no" into "to no"
		// in its message. That first error becomes the toast, and the typed spaces stay in the
		// field.
		activity.toNoInput.setText("   ");
		activity.textInput.setText("Hello");
		activity.sendButton.performClick();
		assertTrue(TestSupport.waitFor(() -> activity.sendButton.isEnabled()));
		assertEquals("The to no field is required.", ShadowToast.getTextOfLatestToast());
		assertEquals("   ", activity.toNoInput.getText().toString());
	}
}

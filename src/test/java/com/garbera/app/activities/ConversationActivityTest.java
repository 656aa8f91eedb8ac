/*
 * Checks the message thread screen for a mobile number against the ApiServer's messages of user 1
 * and the local Conversation table. open starts the activity with the number in its intent and
 * waits until the thread has the expected row count. row builds a fresh row view from the adapter,
 * so it reflects current data. choose picks an entry in the dialog that opens when a bubble is
 * tapped. The tests cover sending, copying, resending and deleting, deletes whose replies overlap,
 * event bus release, sending while offline and the server's daily limit.
 */
package com.garbera.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.garbera.app.R;
import com.garbera.app.TestSupport;
import com.garbera.app.b.AppUtils;
import com.garbera.app.models.Conversation;

import de.greenrobot.event.EventBus;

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

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.logIn(server, "ana@example.com", "secret1");
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(server);
	}

	/**
	 * The extra key is the field_mobile_no string resource, not a literal. rows is the count the
	 * thread must reach before the activity is returned.
	 */
	private ConversationActivity open(String mobileNo, int rows) throws Exception {
		Context context = TestSupport.context();
		Intent intent = new Intent(context, ConversationActivity.class)
				.putExtra(context.getString(R.string.field_mobile_no), mobileNo);
		ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		assertTrue(TestSupport.waitFor(() -> activity.messages.size() == rows));
		return activity;
	}

	private View row(ConversationActivity activity, int position) {
		// A null convertView makes the adapter build a new view from its current data, independent
		// of what the list has on screen.
		return activity.adapter.getView(position, null, activity.listView.getRefreshableView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the row's bubble and picks the dialog item with the given label. */
	private void choose(ConversationActivity activity, int position, String label) {
		row(activity, position).findViewById(R.id.bubble).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Dialog items are compared with equals against the label, so this expects plain
			// strings, and the first match is clicked.
			if (items.getItem(i).equals(label)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	private Map<String, Object> onServer(String text) {
		for (Map<String, Object> m : server.messages(1)) {
			if (m.get("text").equals(text)) {
				return m;
			}
		}
		// Null means the server has no message with that text.
		return null;
	}

	@Test
	public void showsTheThreadOldestFirstAndSendsAReply() throws Exception {
		ConversationActivity activity = open("09181230001", 3);
		// Index 0 holds the oldest message of the thread.
		assertEquals("Hi Ana, are we still on for lunch?", activity.messages.get(0).text);
		assertEquals("Great, see you!", text(row(activity, 2), R.id.text));

		activity.messageInput.setText("Running late");
		activity.sendButton.performClick();
		assertTrue(TestSupport.waitFor(() -> activity.messages.size() == 4));

		assertEquals("Running late", text(row(activity, 3), R.id.text));
		Map<String, Object> sent = onServer("Running late");
		assertEquals("09181230001", sent.get("mobile_no"));
		Conversation stored = new Select().from(Conversation.class)
				.where("conversation_text = ?", "Running late").executeSingle();
		// The local row carries the server's message id and the outbox type.
		assertEquals(sent.get("id"), stored.conversationId);
		assertEquals("outbox", stored.type);
		// The input is cleared only after a successful send.
		assertEquals("", activity.messageInput.getText().toString());
	}

	@Test
	public void copiesResendsAndDeletesThroughTheDialog() throws Exception {
		ConversationActivity activity = open("09995550100", 2);
		assertEquals("fail", text(row(activity, 0), R.id.status));

		choose(activity, 0, "Copy message");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard's first item holds the message text.
		assertEquals("Your parcel is ready for pick-up.", clipboard.getPrimaryClip().getItemAt(0).getText());

		choose(activity, 0, "Resend message");
		// A resend marks the message pending, both locally and on the server.
		assertTrue(TestSupport.waitFor(() -> activity.messages.get(0).status.equals("pending")));
		assertEquals("pending", onServer("Your parcel is ready for pick-up.").get("status"));

		choose(activity, 1, "Delete message");
		assertTrue(TestSupport.waitFor(() -> activity.messages.size() == 1));
		assertNull(onServer("Thanks, I'll get it tomorrow."));
		// The delete removes the local row as well as the server copy.
		assertNull(new Select().from(Conversation.class).where("conversation_id = ?", 6).executeSingle());
	}

	@Test
	public void twoDeletesSentBeforeEitherReplyDropTheirOwnRows() throws Exception {
		ConversationActivity activity = open("09181230001", 3);
		String first = activity.messages.get(0).text;
		choose(activity, 0, "Delete message");
		// the first reply waits on the main looper while the second row is deleted
		for (int i = 0; i < 500 && onServer(first) != null; i++) {
			// Polls for up to five seconds (500 times 10 ms) without running the main looper, so
			// the first delete's reply stays queued.
			Thread.sleep(10);
		}
		// Extra time for the first reply to arrive before the second delete is sent.
		Thread.sleep(300);
		choose(activity, 1, "Delete message");
		assertTrue(TestSupport.waitFor(() -> activity.messages.size() == 1));
		// Only the third message remains, so each reply removed the row it was sent for, even
		// though the rows' positions had changed in between.
		assertEquals("Great, see you!", activity.messages.get(0).text);
	}

	@Test
	public void leavingTheThreadReleasesItAndItsListFromTheEventBus() throws Exception {
		Context context = TestSupport.context();
		// Built directly instead of through open, since no rows are awaited before the activity is
		// destroyed.
		ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class,
				new Intent(context, ConversationActivity.class).putExtra(context.getString(R.string.field_mobile_no), "09181230001")).setup();
		ConversationActivity activity = controller.get();
		controller.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(activity));
		// The adapter registers on its own, so it must be released separately from the activity.
		assertFalse(EventBus.getDefault().isRegistered(activity.adapter));
	}

	@Test
	public void storesAnOfflineReplyForSyncAndSendsItLater() throws Exception {
		ConversationActivity activity = open("09181230001", 3);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		activity.messageInput.setText("On my way");
		activity.sendButton.performClick();
		// Checked with no wait: an offline send adds the row at once with status sync, which the
		// row shows as sending.
		assertEquals(4, activity.messages.size());
		assertEquals("sync", activity.messages.get(3).status);
		assertEquals("sending", text(row(activity, 3), R.id.status));
		assertNull(onServer("On my way"));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Sync is run directly instead of waiting for the app to trigger it.
		new AppUtils().syncConversations(activity, null, 1);
		assertTrue(TestSupport.waitFor(() -> onServer("On my way") != null));
	}

	@Test
	public void showsTheDailyLimitReply() throws Exception {
		// User 1 has no messages left today before the thread opens.
		server.setSmsLeft(1, 0);
		ConversationActivity activity = open("09181230001", 3);
		int before = server.messages(1).size();

		activity.messageInput.setText("One more");
		activity.sendButton.performClick();
		assertTrue(TestSupport.waitFor(() -> "You have reached your daily limit of messages."
				.equals(ShadowToast.getTextOfLatestToast())));
		// The server holds no new message, the thread keeps its three rows, and the text stays in
		// the input for another try.
		assertEquals(before, server.messages(1).size());
		assertEquals(3, activity.messages.size());
		assertFalse(activity.messageInput.getText().toString().isEmpty());
	}
}

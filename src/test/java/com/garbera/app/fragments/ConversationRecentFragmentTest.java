/*
 * Tests the recent-conversations list on the main screen, logged in as user 1 against a local
 * ApiServer. setUp builds MainActivity, takes the ConversationRecentFragment from the content
 * frame and waits until its list holds three conversations. The tests then compare those rows with
 * the server's messages and drive paging through scroll-state events. They also recreate the
 * activity and feed malformed contact-list replies to the contact sync callback. Finally they sync
 * pending outbox rows, including one the server refuses for the daily limit.
 */
package com.garbera.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.garbera.app.MainActivity;
import com.garbera.app.R;
import com.garbera.app.TestSupport;
import com.garbera.app.activities.ConversationActivity;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.models.Contact;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Constructor;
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
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The main screen's recent conversations, logged in as the seeded user with messages. */
@RunWith(RobolectricTestRunner.class)
public class ConversationRecentFragmentTest {
	private ApiServer server;
	/**
	 * Kept so turningTheScreenKeepsTheList can recreate the same activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ConversationRecentFragment fragment;
	/**
	 * The ListView inside the pull-to-refresh wrapper. Its first position is a header row, so
	 * conversations start at position 1.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.logIn(server, "ana@example.com", "secret1");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		fragment = (ConversationRecentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		list = fragment.listView.getRefreshableView();
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && rows().size() == 3));
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(server);
	}

	/** The list's conversations, below its header row. */
	private List<Conversation> rows() {
		List<Conversation> rows = new ArrayList<Conversation>();
		for (int i = 0; i < list.getCount(); i++) {
			// Filtering by type skips the header row, wherever it sits.
			if (list.getItemAtPosition(i) instanceof Conversation) {
				rows.add((Conversation) list.getItemAtPosition(i));
			}
		}
		return rows;
	}

	@Test
	public void listsOneRowPerNumberNewestFirstAndTapOpensItsConversation() throws Exception {
		// Builds the expected rows from the server's messages. It sorts them newest first and
		// keeps only the first (newest) message for each mobile number, in that order.
		List<Map<String, Object>> newestFirst = server.messages(1);
		// Comparing the date strings gives time order for the yyyy-MM-dd HH:mm:ss form the server
		// writes.
		newestFirst.sort((a, b) -> ((String) b.get("date_added")).compareTo((String) a.get("date_added")));
		List<String> numbers = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		for (Map<String, Object> m : newestFirst) {
			if (!numbers.contains(m.get("mobile_no"))) {
				numbers.add((String) m.get("mobile_no"));
				texts.add((String) m.get("text"));
			}
		}
		List<String> shownNumbers = new ArrayList<String>();
		List<String> shownTexts = new ArrayList<String>();
		for (Conversation c : rows()) {
			shownNumbers.add(c.mobileNo);
			shownTexts.add(c.text);
		}
		assertEquals(numbers, shownNumbers);
		assertEquals(texts, shownTexts);
		// Contact names come from the local Contact table, so the sync must finish before a row
		// view is checked.
		assertTrue(TestSupport.waitFor(() -> new Select().from(Contact.class).execute().size() == 3));
		// Adapter position 2 is the second conversation, because position 0 is the header.
		View second = list.getAdapter().getView(2, null, list);
		assertEquals("Carla Cruz", ((TextView) second.findViewById(R.id.name)).getText().toString());
		assertEquals(texts.get(1), ((TextView) second.findViewById(R.id.text)).getText().toString());
		assertEquals(View.VISIBLE, fragment.adView.getVisibility());

		// Position 1 is the first conversation row, so the tap must open ConversationActivity for
		// the newest number.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(numbers.get(0), next.getStringExtra("mobile_no"));
	}

	@Test
	public void contactListReplyWithoutTheListKeepsTheStoredContacts() throws Exception {
		assertTrue(TestSupport.waitFor(() -> new Select().from(Contact.class).execute().size() == 3));
		// Reaches the contact sync callback by its class name through reflection, makes its int
		// constructor accessible and builds it for user 1.
		Constructor<?> callback = Class.forName("com.garbera.app.b.ContactSyncCallback").getDeclaredConstructor(int.class);
		callback.setAccessible(true);
		AsyncHttpResponseHandler handler = (AsyncHttpResponseHandler) callback.newInstance(1);
		// An HTML body and a JSON reply without a data list must both leave the three stored
		// contacts in place.
		handler.onSuccess("<html><body>Bad gateway</body></html>");
		handler.onSuccess("{\"status\":\"OK\"}");
		assertEquals(3, new Select().from(Contact.class).execute().size());
	}

	@Test
	public void turningTheScreenKeepsTheList() throws Exception {
		// recreate() destroys and rebuilds the activity as a configuration change does. The
		// fragment and list are therefore looked up again on the new instance.
		activity = controller.recreate().get();
		fragment = (ConversationRecentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		list = fragment.listView.getRefreshableView();
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && rows().size() == 3));
		assertEquals(View.VISIBLE, fragment.listView.getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOnceAtATime() throws Exception {
		assertEquals(1, fragment.page);
		assertEquals(1, fragment.maxPage);
		assertEquals(3, fragment.minCount);
		// A page limit of 1 makes each load-more request ask for one row per page.
		fragment.pageLimit = 1;
		int toasts = ShadowToast.shownToastCount();
		// Two idle events in a row must start only one load. Exactly one toast may appear, so the
		// second event is ignored while loadingMore is set.
		fragment.listView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		fragment.listView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.msg_load_more_conversations), ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.waitFor(() -> !fragment.loadingMore));
		assertEquals(1, fragment.page);
		// For limit 1 over three conversations, the server's last_page is max(1, (3 + 1 - 1) / 1)
		// = 3. The fragment stores that value as maxPage while page stays 1.
		assertEquals(3, fragment.maxPage);

		// all three rows are held: the next request asks for the last page
		fragment.listView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(TestSupport.waitFor(() -> !fragment.loadingMore && fragment.page == 3));
		// The list still holds three rows after the last page loads.
		assertEquals(3, rows().size());
	}

	@Test
	public void userWithNoMessagesSeesNoDataOnceAndTheFetchingStops() throws Exception {
		// Logs in as the second seeded user, who has no messages, and builds a new MainActivity.
		// Once TestSupport.settled() returns, only one no-data toast may have appeared and the
		// progress bar must be hidden.
		TestSupport.logIn(server, "ben@example.com", "secret2");
		int toasts = ShadowToast.shownToastCount();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConversationRecentFragment empty = (ConversationRecentFragment) second.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(TestSupport.settled());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(second.getString(R.string.msg_no_data_found), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, empty.progressBar.getVisibility());
	}

	@Test
	public void pendingMessageIsSentAndTheListReloadsOnTheSentEvent() throws Exception {
		// A local outbox row saved with conversation id 0 and status sync. After syncConversations
		// it must carry a server id above 0 and status sent.
		Conversation pending = new Conversation(0, 1, "09170009999", "Sent later", "2024-06-01 10:00:00", "sync", "outbox", "");
		pending.save();
		new AppUtils().syncConversations(activity, null, 1);
		assertTrue(TestSupport.waitFor(() -> ((Conversation) new Select().from(Conversation.class)
				.where("conversation_mobile_no = ?", "09170009999").executeSingle()).conversationId > 0));
		Conversation stored = new Select().from(Conversation.class).where("conversation_mobile_no = ?", "09170009999").executeSingle();
		assertEquals("sent", stored.status);
		// The server must hold a message with that id and text. This proves the row was really
		// sent and not only relabelled.
		boolean held = false;
		for (Map<String, Object> m : server.messages(1)) {
			held |= m.get("id").equals(stored.conversationId) && m.get("text").equals("Sent later");
		}
		assertTrue(held);

		// Posting the sent event must reload the list: four rows, with the new number on top.
		EventBus.getDefault().post(new TextValue(activity.getString(R.string.event_message_sent)));
		assertTrue(TestSupport.waitFor(() -> rows().size() == 4 && rows().get(0).mobileNo.equals("09170009999")));
	}

	@Test
	public void pendingMessageOverTheDailyLimitIsDropped() throws Exception {
		// With no SMS left for user 1, the server's send answers 429 DAILY_LIMIT_REACHED. The test
		// expects the pending local row to be removed.
		server.setSmsLeft(1, 0);
		Conversation pending = new Conversation(0, 1, "09170009999", "Too many", "2024-06-01 10:00:00", "sync", "outbox", "");
		pending.save();
		new AppUtils().syncConversations(activity, null, 1);
		assertTrue(TestSupport.waitFor(() -> new Select().from(Conversation.class)
				.where("conversation_mobile_no = ?", "09170009999").executeSingle() == null));
	}
}

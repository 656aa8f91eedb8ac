/*
 * Checks the push path for incoming messages. A broadcast shaped like the push service's payload
 * is sent to the app. It must post one notification when the message is addressed to the logged-in
 * user, and none for any other user. Tapping the notification is then followed through
 * LoginActivity and MainActivity to ConversationActivity for the sender's number.
 */
package com.garbera.app.broadcastreceiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garbera.app.MainActivity;
import com.garbera.app.TestSupport;
import com.garbera.app.activities.ConversationActivity;
import com.garbera.app.activities.LoginActivity;
import com.garbera.app.models.Contact;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private ApiServer server;
	private final Context context = TestSupport.context();
	/**
	 * Robolectric shadow of the system NotificationManager, used to count and read the
	 * notifications the app posts.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void logIn() throws Exception {
		server = TestSupport.startServer();
		TestSupport.logIn(server, "ana@example.com", "secret1");
		notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void stopServer() throws Exception {
		TestSupport.stop(server);
	}

	/** Sends what the push service sends for an incoming message: the app's push action. */
	private void push(int userId, String from) throws Exception {
		// The JSON payload travels in the com.parse.Data extra of a broadcast limited to this
		// package. Its user_id field decides whose message it is.
		String data = new JSONObject().put("action_type", "message_incoming").put("user_id", userId)
				.put("from", from).put("text", "Are we still on for lunch tomorrow?").toString();
		context.sendBroadcast(new Intent("com.garbera.app.UPDATE_STATUS").setPackage(context.getPackageName())
				.putExtra("com.parse.Data", data));
		// Runs queued main-looper work so the receiver has handled the broadcast before the caller
		// asserts.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void messageFromContactNotifiesAndLeadsToConversation() throws Exception {
		// Saves the first contact of user 1 locally so the notification title can show the
		// contact's name.
		Map<String, Object> c = server.contacts(1).get(0);
		new Contact((Integer) c.get("id"), 1, (String) c.get("name"), (String) c.get("mobile_no"), null, null,
				(String) c.get("contact_pic")).save();
		push(1, (String) c.get("mobile_no"));

		assertEquals(1, notifications.size());
		// The notification is looked up under the contact's id.
		Notification notification = notifications.getNotification((Integer) c.get("id"));
		assertEquals(c.get("name"), notification.extras.getString(Notification.EXTRA_TITLE));
		// The text is shortened to its first 22 characters followed by three dots.
		assertEquals("Are we still on for lu...", notification.extras.getString(Notification.EXTRA_TEXT));

		// Each screen is built from the intent the previous one started. The chain must end at
		// ConversationActivity carrying the sender's mobile number.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		assertTrue(TestSupport.waitFor(login::isFinishing));
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Intent conversation = shadowOf(mainActivity).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals(c.get("mobile_no"), conversation.getStringExtra("mobile_no"));
	}

	@Test
	public void messageForAnotherUserPostsNothing() throws Exception {
		// User 2 is not the logged-in user, so no notification may appear.
		push(2, "09181230001");

		assertEquals(0, notifications.size());
	}
}

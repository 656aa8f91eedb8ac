package com.garbera.app.activities;

import android.view.View;

import com.garbera.app.b.AppUtils;
import com.garbera.app.models.Conversation;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;

/**
 * Turns a non-empty reply into an outbox message for the conversation's number. Online it is
 * posted; offline it is stored with status "sync" and sent later by AppUtils.syncConversations.
 */
final class SendClickListener implements View.OnClickListener {

	final ConversationActivity activity;

	SendClickListener(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		String text = activity.messageInput.getText().toString();

		// An empty reply is ignored. No message is shown.
		if (text.isEmpty()) {
			return;
		}

		try {

			String dateAdded = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(new DateTime());
			Conversation message = new Conversation(0,
					activity.userInfo.getInt(activity.idField), activity.mobileNo, text,
					dateAdded, activity.syncLabel, activity.outboxLabel,
					activity.userInfo.getString(activity.profilePicField));

			if (AppUtils.isNetworkAvailable(activity.activity)) {
				ConversationActivity.sendMessage(activity, message);
			} else {
				// Stored locally and listed as "sending"; the list lands on the new row.
				message.save();
				activity.messageInput.setText("");
				activity.selectedIndex = activity.messages.size();
				ConversationActivity.showMessages(activity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}

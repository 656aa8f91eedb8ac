/*
 * Processes the server reply to a message sent from the new-message screen. On success the
 * returned fields build the stored Conversation, which is kept in the activity's message field,
 * then the sent event is posted and the inputs cleared; failures are sorted by whether a body
 * arrived and by its status. Both callbacks end in restoreButton, so the send button is usable
 * again whatever happened.
 */
package com.garbera.app.activities;

import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a new message: stores the sent message and tells the app about it, or shows
 * why it was not sent. Either way the send button is restored.
 */
final class SendResponseHandler extends AsyncHttpResponseHandler {

	final MessageNewActivity activity;

	SendResponseHandler(MessageNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String response) {

		try {

			JSONObject data = new JSONObject(response)
					.getJSONObject(this.activity.dataField);

			// The type is the outbox label rather than a server field, and a missing profile
			// picture becomes an empty string instead of an error.
			this.activity.message = new Conversation(
					data.getInt(this.activity.idField),
					data.getInt(this.activity.userIdField),
					data.getString(this.activity.getString(R.string.field_mobile_no)),
					data.getString(this.activity.textField),
					data.getString(this.activity.dateAddedField),
					data.getString(this.activity.statusField),
					this.activity.outboxLabel,
					this.activity.userInfo.optString(this.activity.profilePicField));
			this.activity.message.save();

			EventBus.getDefault().post(new TextValue(this.activity.eventMessageSent));
			AppUtils.showMessage(this.activity.activity, this.activity.sentMessage);
			// If any required field is missing, the JSON exception skips saving, the event and the
			// clearing, so the typed text stays for another try.
			MessageNewActivity.clearInputs(this.activity);

		} catch (JSONException e) {
			e.printStackTrace();
			AppUtils.showMessage(this.activity.activity, this.activity.somethingWrongMessage);
		}

		restoreButton();
	}

	/**
	 * A null content means the server could not be reached.
	 */
	@Override
	public final void onFailure(Throwable error, String content) {

		if (content == null) {
			AppUtils.showMessage(this.activity.activity, this.activity.noConnectionMessage);
		} else {
			try {
				JSONObject json = new JSONObject(content);
				if (json.getString(this.activity.statusField).equals(this.activity.invalidInputMessage)) {
					MessageNewActivity.showFirstError(this.activity, json);
				} else {
					// Any other status shows the server's msg text when present, else the generic
					// message.
					AppUtils.showMessage(this.activity.activity, json.optString(
							this.activity.getString(R.string.field_msg), this.activity.somethingWrongMessage));
				}
			} catch (JSONException e) {
				AppUtils.showMessage(this.activity.activity, this.activity.somethingWrongMessage);
			}
		}

		restoreButton();
	}

	private void restoreButton() {
		this.activity.sendButton.setText(this.activity.newButtonLabel);
		this.activity.sendButton.setEnabled(true);
	}
}

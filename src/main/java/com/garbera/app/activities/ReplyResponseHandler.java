package com.garbera.app.activities;

import android.widget.Toast;

import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the sent reply as the server returns it, clears the input, announces the sent message
 * and reloads the conversation so the list lands on the reply.
 */
final class ReplyResponseHandler extends AsyncHttpResponseHandler {

	final ConversationActivity activity;

	ReplyResponseHandler(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String response) {
		try {
			JSONObject data = new JSONObject(response).getJSONObject(activity.dataField);
			new Conversation(data.getInt(activity.idField), data.getInt(activity.userIdField),
					data.getString(activity.mobileNoField), data.getString(activity.textField),
					data.getString(activity.dateAddedField), data.getString(activity.statusField),
					data.getString(activity.typeField), data.getString(activity.picField)).save();
			activity.messageInput.setText("");
			Toast.makeText(activity.activity, activity.sentMessage, Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new TextValue(activity.messageSentEvent));
			ConversationActivity.refreshMessages(activity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null body means no connection. A DAILY_LIMIT_REACHED reply shows the server's message;
	 * any other error the generic one.
	 */
	@Override
	public final void onFailure(Throwable error, String response) {
		if (response == null) {
			AppUtils.showMessage(activity.activity, activity.noConnectionMessage);
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			if (json.getString(activity.statusField).equals(activity.dailyLimitMessage)) {
				AppUtils.showMessage(activity.activity, json.getString(activity.msgField));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppUtils.showMessage(activity.activity, activity.somethingWrongMessage);
	}
}

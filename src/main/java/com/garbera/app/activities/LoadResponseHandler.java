package com.garbera.app.activities;

import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First page of the conversation: stores the messages not held yet, then shows the stored ones.
 */
final class LoadResponseHandler extends AsyncHttpResponseHandler {

	final ConversationActivity activity;

	LoadResponseHandler(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String response) {
		storeMessages(activity, response);
		ConversationActivity.showMessages(activity);
	}

	/**
	 * A null body means no connection. The stored messages are shown either way.
	 */
	@Override
	public final void onFailure(Throwable error, String response) {
		showFailure(activity, response);
		ConversationActivity.showMessages(activity);
	}

	static void showFailure(ConversationActivity target, String response) {
		Toast.makeText(target.activity, response != null ? target.somethingWrongMessage
				: target.noConnectionMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads {data: {current_page, last_page, total, data: [...]}} and saves each message not yet
	 * stored for its conversation id and the signed-in user. Returns how many were saved.
	 */
	static int storeMessages(ConversationActivity target, String response) {
		int stored = 0;
		try {
			JSONArray rows = new JSONObject(response).getJSONObject(target.dataField)
					.getJSONArray(target.dataField);
			int userId = target.userInfo.getInt(target.idField);
			ActiveAndroid.beginTransaction();
			try {
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					Conversation held = new Select().from(Conversation.class)
							.where("conversation_id = ? AND conversation_user_id = ?",
									row.getInt(target.idField), userId).executeSingle();
					if (held == null) {
						new Conversation(row.getInt(target.idField),
								row.getInt(target.userIdField),
								row.getString(target.mobileNoField),
								row.getString(target.textField),
								row.getString(target.dateAddedField),
								row.getString(target.statusField),
								row.getString(target.typeField),
								row.getString(target.picField)).save();
						stored++;
					}
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stored;
	}
}

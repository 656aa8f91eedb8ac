/*
 * Completes a server-side message delete started by ActionItemClickListener. Only a JSON reply
 * whose status is OK removes the local record, drops the message from the adapter's list, redraws,
 * posts the message-delete event on EventBus and shows a toast.
 */
package com.garbera.app.adapters;

import android.widget.Toast;

import com.garbera.app.R;
import com.garbera.app.b.TextValue;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

final class DeleteCallback extends AsyncHttpResponseHandler {
	final MessageAdapter owner;
	private final Conversation message;

	DeleteCallback(MessageAdapter owner, Conversation message) {
		super();
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void onSuccess(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Any other status changes nothing and shows nothing; a reply that is not JSON or
			// lacks status is only logged.
			if (json.getString("status").equals("OK")) {
				message.delete();
				owner.messages.remove(message);
				owner.notifyDataSetChanged();
				String event_delete_message = owner.context.getResources().getString(R.string.event_message_delete);
				EventBus.getDefault().post(new TextValue(event_delete_message));
				Toast.makeText(owner.context, owner.context.getResources().getString(R.string.msg_sms_deleted), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(Throwable error, String response) {
		// A null response body is taken as no connection; any other failure shows the
		// delete-failed message.
		if (response != null) {
			Toast.makeText(owner.context, owner.context.getResources().getString(R.string.msg_delete_fail), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(owner.context, owner.context.getResources().getString(R.string.msg_no_connection), Toast.LENGTH_SHORT).show();
		}
	}
}

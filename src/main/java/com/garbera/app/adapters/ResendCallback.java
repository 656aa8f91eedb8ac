/*
 * Completes a resend PUT started by ActionItemClickListener. On a JSON reply with status OK, the
 * new status from data is written to the message and to the list entry at the row's position. The
 * adapter then redraws, so the status label and colour change.
 */
package com.garbera.app.adapters;

import android.widget.Toast;

import com.garbera.app.R;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

final class ResendCallback extends AsyncHttpResponseHandler {
	final MessageAdapter owner;
	private final Conversation message;
	private final int position;

	ResendCallback(MessageAdapter owner, Conversation message, int position) {
		super();
		this.owner = owner;
		this.message = message;
		this.position = position;
	}

	@Override
	public final void onSuccess(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getString("status").equals("OK")) {
				message.status = json.getJSONObject("data").getString("status");
				owner.messages.get(position).status = json.getJSONObject("data").getString("status");
				owner.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(Throwable error, String response) {
		// A null body means the request got no response and is shown as no connection; otherwise
		// the resend-failed message appears.
		if (response != null) {
			Toast.makeText(owner.context, owner.context.getResources().getString(R.string.msg_resend_fail), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(owner.context, owner.context.getResources().getString(R.string.msg_no_connection), Toast.LENGTH_SHORT).show();
		}
	}
}

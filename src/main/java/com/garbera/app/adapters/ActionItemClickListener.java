/*
 * Handles a choice in the message action dialog that MessageClickListener builds, by comparing the
 * chosen label with the copy, delete and resend resource strings. Copy puts the message text on
 * the clipboard. Delete removes a message still in sync status only locally; for any other status
 * it sends a DELETE request that DeleteCallback completes. Resend for an outbox message sends a
 * PUT that resets status to pending and tries to 0, and ResendCallback handles the answer. The
 * adapter's shared apiClient, helper and message list are reached through owner.owner.
 */
package com.garbera.app.adapters;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.garbera.app.R;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.RequestParams;

final class ActionItemClickListener implements DialogInterface.OnClickListener {
	final MessageClickListener owner;
	private final Conversation message;
	private final int position;
	private final ArrayAdapter adapter;

	ActionItemClickListener(MessageClickListener owner, ArrayAdapter adapter, Conversation message, int position) {
		this.owner = owner;
		this.adapter = adapter;
		this.message = message;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Items are matched by label text rather than by index, so resend works whichever rows the
		// dialog holds.
		String strName = (String)adapter.getItem(which);

		if (strName.equals(owner.owner.context.getResources().getString(R.string.menu_copy_message))) {
			Context context = owner.owner.context;
			String text = message.text;
			// the clipboard API moved to android.content in Honeycomb
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				((ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
			} else {
				((android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(ClipData.newPlainText("COPY_MESSAGE", text));
			}
			Toast.makeText(owner.owner.context, owner.owner.context.getResources().getString(R.string.msg_copy_success), Toast.LENGTH_SHORT).show();
		} else if (strName.equals(owner.owner.context.getResources().getString(R.string.menu_delete_message))) {
			// A sync message is removed by the list position captured when its row was drawn; the
			// server path removes by object in DeleteCallback instead.
			if (message.status.equals("sync")) {
				message.delete();
				owner.owner.messages.remove(position);
				owner.owner.notifyDataSetChanged();
			} else {
				// getApiClient receives the current client, and its result is stored back on the
				// adapter, so later requests go through the same field.
				owner.owner.apiClient = owner.owner.helper.getApiClient(owner.owner.context, owner.owner.apiClient);
				String path = owner.owner.helper.buildUrl(owner.owner.context, owner.owner.helper.decode(owner.owner.context, owner.owner.context.getResources().getString(R.string.aaaaaaa)) + "/" + message.conversationId);

				// Outbox messages use a different encoded endpoint than inbox ones; both append
				// the conversationId.
				if (message.type.equals("outbox")) {
					path = owner.owner.helper.buildUrl(owner.owner.context, owner.owner.helper.decode(owner.owner.context, owner.owner.context.getResources().getString(R.string.aaa)) + "/" + message.conversationId);
				}

				owner.owner.apiClient.delete(path, new DeleteCallback(owner.owner, message));
			}
		} else if (strName.equals(owner.owner.context.getResources().getString(R.string.menu_resend_message))) {
			Toast.makeText(owner.owner.context, owner.owner.context.getResources().getString(R.string.msg_resend_process), Toast.LENGTH_SHORT).show();
			// The toast appears for any message, but only outbox messages are sent to the server.
			if (message.type.equals("outbox")) {
				owner.owner.apiClient = owner.owner.helper.getApiClient(owner.owner.context, owner.owner.apiClient);
				String path = owner.owner.helper.buildUrl(owner.owner.context, owner.owner.helper.decode(owner.owner.context, owner.owner.context.getResources().getString(R.string.aaa)) + "/" + message.conversationId);

				RequestParams params = new RequestParams();
				params.put("status", "pending");
				params.put("tries", Integer.valueOf(0));

				owner.owner.apiClient.put(path, params, new ResendCallback(owner.owner, message, position));
			}
		}
	}
}

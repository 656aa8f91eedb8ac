/*
 * Opens the action dialog when a message bubble is tapped, using the adapter's shared builder.
 * Copy and delete are always offered, and resend only when the message status is fail. The choice
 * goes to ActionItemClickListener together with the list adapter, so the listener can read the
 * tapped label.
 */
package com.garbera.app.adapters;

import android.view.View;
import android.widget.ArrayAdapter;

import com.garbera.app.R;
import com.garbera.app.models.Conversation;

final class MessageClickListener implements View.OnClickListener {
	final MessageAdapter owner;
	private final Conversation message;
	private final int position;

	MessageClickListener(MessageAdapter owner, Conversation message, int position) {
		this.owner = owner;
		this.message = message;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		owner.dialogBuilder.setTitle(owner.context.getResources().getString(R.string.msg_what_action));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(owner.context, android.R.layout.simple_list_item_1);
		arrayAdapter.add(owner.context.getResources().getString(R.string.menu_copy_message));
		arrayAdapter.add(owner.context.getResources().getString(R.string.menu_delete_message));
		// Statuses such as sending or sync do not offer resend.
		if (message.status.equals("fail")) {
			arrayAdapter.add(owner.context.getResources().getString(R.string.menu_resend_message));
		}
		owner.dialogBuilder.setNegativeButton(owner.context.getResources().getString(R.string.msg_cancel), new CancelClickListener(this));

		owner.dialogBuilder.setAdapter(arrayAdapter, new ActionItemClickListener(this, arrayAdapter, message, position));
		owner.dialogBuilder.show();
	}
}

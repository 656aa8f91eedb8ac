/*
 * Send button handler for the compose screen. It reads both inputs and calls sendMessage only when
 * neither is empty. Whitespace is not trimmed, so a single space counts as text.
 */
package com.garbera.app.activities;

import android.view.View;

final class MessageSendClickListener implements View.OnClickListener {

	final MessageNewActivity activity;

	MessageSendClickListener(MessageNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		String toNo = this.activity.toNoInput.getText().toString();
		String text = this.activity.textInput.getText().toString();

		if (toNo.isEmpty() || text.isEmpty()) {
			return;
		}

		MessageNewActivity.sendMessage(this.activity, toNo, text);

	}
}

/*
 * Handles a tap on a contact row's message icon by starting ConversationActivity with the row's
 * mobile number under the mobile_no extra, using the adapter's context.
 */
package com.garbera.app.adapters;

import android.content.Intent;
import android.view.View;

import com.garbera.app.activities.ConversationActivity;

final class OpenConversationClickListener implements View.OnClickListener {
	final PhonebookAdapter owner;
	private final String mobileNo;

	OpenConversationClickListener(PhonebookAdapter owner, String mobileNo) {
		this.owner = owner;
		this.mobileNo = mobileNo;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(owner.context, ConversationActivity.class);
		i.putExtra("mobile_no", mobileNo);
		owner.context.startActivity(i);
	}
}

package com.garbera.app.activities;

import android.view.View;

import com.garbera.app.b.AppUtils;

final class ContactButtonListener implements View.OnClickListener {

	final ContactActivity activity;

	ContactButtonListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		// Calls setLoading with false, then starts the contact update on the owning activity.
		AppUtils.setLoading(this.activity.activity, false);
		
		this.activity.updateContact();
	}
}

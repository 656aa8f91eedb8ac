package com.garbera.app.activities;

import android.view.View;
import android.widget.AdapterView;

import com.garbera.app.models.Contact;

/**
 * Puts the mobile number of the contact picked from the To field's suggestions into that field.
 */
final class ContactSelectListener implements AdapterView.OnItemClickListener {

	final MessageNewActivity activity;

	ContactSelectListener(MessageNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The suggestions are filtered, so the picked name is matched back to its contact.
		String name = parent.getItemAtPosition(position).toString();

		for (Contact contact : this.activity.contacts) {
			if (contact.name.equals(name)) {
				this.activity.toNoInput.setText(contact.mobileNo);
				return;
			}
		}

	}
}

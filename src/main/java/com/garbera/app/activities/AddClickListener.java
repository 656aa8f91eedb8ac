package com.garbera.app.activities;

import android.view.View;

import com.garbera.app.models.Contact;

/**
 * Reads the three fields into a new contact and sends it; the button waits for the reply.
 */
final class AddClickListener implements View.OnClickListener {

    final ContactAddActivity activity;

    AddClickListener(ContactAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.addButton.setText(activity.saveChangesPressText);
        activity.addButton.setEnabled(false);

        Contact newContact = new Contact();
        newContact.name = activity.nameInput.getText().toString();
        newContact.mobileNo = activity.mobileInput.getText().toString();
        newContact.notes = activity.notesInput.getText().toString();

        activity.addContact(newContact);
    }
}

/*
 * Opens ContactActivity for the tapped phonebook row and passes the contact's id under the
 * fragment's contactIdField key.
 */
package com.garbera.app.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garbera.app.activities.ContactActivity;

final class PhonebookContactClickListener implements AdapterView.OnItemClickListener {

    final PhonebookPageFragment fragment;

    PhonebookContactClickListener(PhonebookPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent viewContactIntent = new Intent(fragment.activity, ContactActivity.class);
        // Positions run one ahead of the contacts list, so tapping position 1 reads
        // contacts.get(0).
        viewContactIntent.putExtra(fragment.contactIdField, fragment.contacts.get(position - 1).contactId);

        fragment.activity.startActivity(viewContactIntent);
    }
}

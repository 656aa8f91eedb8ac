package com.garbera.app.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.garbera.app.models.Contact;

import java.util.ArrayList;

/**
 * Reads the phone's contacts that have a number, keeps those the user does not have yet and
 * shows how many there are.
 */
final class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<Contact>> {

    final ContactSyncActivity activity;

    LoadContactsTask(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<Contact> doInBackground(Void... params) {
        ArrayList<Contact> phoneContacts = new ArrayList<Contact>();
        // Every phone row carries a number, so contacts without one never show up here.
        Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return phoneContacts;
        }
        try {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.name = cursor.getString(0);
                contact.mobileNo = cursor.getString(1);
                contact.notes = "";
                contact.dateUpdated = "";
                contact.contactPic = "";
                phoneContacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return phoneContacts;
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> phoneContacts) {
        activity.contacts = activity.filterNewContacts(phoneContacts);
        activity.syncedCount = activity.contacts.size();
        activity.setLoading(false);
        activity.updateCount(false);
    }
}

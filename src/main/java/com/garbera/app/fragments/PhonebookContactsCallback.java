/*
 * Rebuilds the phonebook from a contacts reply. The in-memory list is emptied, the user's stored
 * contacts are replaced by the ones in the reply, and the adapter is refreshed. If the reply as a
 * whole cannot be parsed, the handler switches to onFailure. Success and failure both end with
 * showContacts().
 */
package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garbera.app.R;
import com.garbera.app.models.Contact;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PhonebookContactsCallback extends AsyncHttpResponseHandler {

    final PhonebookPageFragment fragment;

    PhonebookContactsCallback(PhonebookPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        // The list is cleared first, so any failure below leaves it empty rather than stale.
        fragment.contacts.clear();

        JSONObject result = null;

        try {
            result = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
            // The adapter learns of the cleared list before the error shows. The non-null body
            // passed on selects the generic error message.
            fragment.adapter.notifyDataSetChanged();
            onFailure(e, responseBody);
            return;
        }

        JSONArray data = null;

        try {
            // Contacts sit at data.data, with the same field name used at both levels.
            data = result.getJSONObject(fragment.dataField).getJSONArray(fragment.dataField);
        } catch (JSONException e) {
            e.printStackTrace();
            fragment.adapter.notifyDataSetChanged();
            onFailure(e, responseBody);
            return;
        }

        ActiveAndroid.beginTransaction();
        try {
            // All stored contacts for this user are deleted before the reply's contacts are saved,
            // so the table ends up matching the reply. Both steps share one transaction.
            new Delete().from(Contact.class).where("contact_user_id = ?", fragment.userId).execute();

            for (int i = 0; i < data.length(); i++) {
                // A malformed entry is caught inside the loop, so only that contact is skipped and
                // the transaction still commits the rest.
                try {
                    JSONObject contactJson = data.getJSONObject(i);

                    Contact contact = new Contact(
                            contactJson.getInt(fragment.idField),
                            contactJson.getInt(fragment.userIdField),
                            contactJson.getString(fragment.nameField),
                            contactJson.getString(fragment.mobileNoField),
                            contactJson.getString(fragment.notesField),
                            contactJson.getString(fragment.dateUpdatedField),
                            contactJson.getString(fragment.contactPicField)
                    );

                    Contact currentContact = new Select()
                            .from(Contact.class)
                            .where("contact_id = ?", contact.contactId)
                            .executeSingle();

                    contact.save();

                    fragment.contacts.add(contact);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // An empty result shows the sync prompt. This includes a reply whose entries all failed to
        // parse.
        if (fragment.contacts.size() <= 0) {
            PhonebookPageFragment.showSyncPrompt(fragment);
        }

        fragment.listView.setAdapter(fragment.adapter);
        fragment.adapter.notifyDataSetChanged();

        fragment.showContacts();
    }

    @Override
    public void onFailure(Throwable error, String responseBody) {
        // Null body means no connection; a non-null body means the server replied with an error.
        // Both end with showContacts().
        if (responseBody != null) {
            Toast.makeText(fragment.activity, fragment.activity.getResources().getString(R.string.msg_generic_something_wrong), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(fragment.activity, fragment.activity.getResources().getString(R.string.msg_no_connection), Toast.LENGTH_LONG).show();
        }

        fragment.showContacts();
    }

}

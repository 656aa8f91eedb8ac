package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.network.http.callback.ResponseCallback;
import com.garbera.app.R;
import com.garbera.app.models.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PhonebookContactsCallback extends ResponseCallback {

    final PhonebookPageFragment fragment;

    PhonebookContactsCallback(PhonebookPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        // Emptied first so the list ends up holding only contacts from this response.
        fragment.contacts.clear();

        JSONObject result = null;

        try {
            result = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray data = null;

        try {
            data = result.getJSONObject(fragment.dataKey).getJSONArray(fragment.dataKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActiveAndroid.beginTransaction();
        try {
            // The user's stored contacts are replaced wholesale. The delete and the inserts share
            // one transaction, so an exception escaping the block also discards the delete.
            new Delete().from(Contact.class).where("contact_user_id = ?", fragment.userId).execute();

            for (int i = 0; i < data.length(); i++) {
                // A bad entry throws JSONException here and is skipped; the remaining contacts are
                // still saved and listed.
                try {
                    Contact contact = new Contact();

                    JSONObject contactJson = data.getJSONObject(i);

                    contact = new Contact(
                            contactJson.getInt(fragment.contactIdKey),
                            contactJson.getInt(fragment.userIdKey),
                            contactJson.getString(fragment.nameKey),
                            contactJson.getString(fragment.mobileNoKey),
                            contactJson.getString(fragment.notesKey),
                            contactJson.getString(fragment.dateUpdatedKey),
                            contactJson.getString(fragment.contactPicKey)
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

        // Empty state shows when nothing was added, including when every entry failed to parse.
        if (fragment.contacts.size() <= 0) {
            fragment.showEmptyState();
        }

        // The adapter is attached and notified even when the list is empty.
        fragment.pullToRefreshList.a(fragment.contactsAdapter);
        fragment.contactsAdapter.notifyDataSetChanged();

        fragment.hideLoading();
    }

    @Override
    public void onFailure(String responseBody) {
        // Null body means no connection; a non-null body means the server replied with an error.
        // Both end with hideLoading().
        if (responseBody != null) {
            Toast.makeText(fragment.context, fragment.context.getResources().getString(R.string.msg_generic_something_wrong), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(fragment.context, fragment.context.getResources().getString(R.string.msg_no_connection), Toast.LENGTH_LONG).show();
        }

        fragment.hideLoading();
    }

}

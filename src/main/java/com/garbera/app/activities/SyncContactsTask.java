/*
 * Uploads a list of new contacts for the signed-in user. The background step copies the list and
 * builds one parameter set per contact, and the UI-thread step posts them all with one client to
 * the contacts endpoint, pairing each post with its own contact by index. Every accepted reply
 * saves that contact and advances the screen's count; replies arrive independently and in any
 * order.
 */
package com.garbera.app.activities;

import android.app.Activity;
import android.os.AsyncTask;

import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;
import com.garbera.app.models.Contact;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends each new contact to the server for the current user; each one the server accepts is
 * stored with its id and counted down, until the done message shows.
 */
@SuppressWarnings("rawtypes")
final class SyncContactsTask extends AsyncTask<ArrayList, Void, ArrayList<RequestParams>> {

    final ContactSyncActivity activity;
    final Activity context;
    private ArrayList<Contact> newContacts;

    SyncContactsTask(ContactSyncActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList<RequestParams> doInBackground(ArrayList... lists) {
        // The copy keeps the posted contacts fixed even if the caller's list changes later; its
        // order matches the parameters built below.
        newContacts = new ArrayList<Contact>(lists[0]);
        // A session user without an id sends user id 0, since optInt falls back to zero.
        int userId = new UserSession(context).getUser().optInt(context.getString(R.string.field_id));

        ArrayList<RequestParams> requests = new ArrayList<RequestParams>();
        for (Contact contact : newContacts) {
            RequestParams params = new RequestParams();
            params.put(context.getString(R.string.field_user_id), Integer.valueOf(userId));
            params.put(context.getString(R.string.field_name), contact.name);
            params.put(context.getString(R.string.field_mobile_no), contact.mobileNo);
            params.put(context.getString(R.string.field_notes), contact.notes);
            requests.add(params);
        }
        return requests;
    }

    @Override
    protected void onPostExecute(ArrayList<RequestParams> requests) {
        // Runs on the UI thread after the background step, so newContacts set there is visible
        // here.
        AsyncHttpClient client = AppUtils.getApiClient(context, null);
        String url = AppUtils.buildUrl(context, AppUtils.decode(context, activity.contactsUrl));
        for (int i = 0; i < requests.size(); i++) {
            // Index i matches because both lists were filled in the same loop; three contacts give
            // three independent posts and three handlers.
            client.post(url, requests.get(i), new ContactPostHandler(newContacts.get(i)));
        }
    }

    /** Stores one accepted contact with the server's id, date and picture. */
    private final class ContactPostHandler extends AsyncHttpResponseHandler {
        private final Contact contact;

        ContactPostHandler(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject data = new JSONObject(content).getJSONObject(context.getString(R.string.field_data));
                // A reply without any of these keys throws before save, so that contact is neither
                // stored nor counted.
                contact.contactId = data.getInt(context.getString(R.string.field_id));
                contact.userId = data.getInt(context.getString(R.string.field_user_id));
                contact.dateUpdated = data.getString(context.getString(R.string.field_date_updated));
                contact.contactPic = data.getString(context.getString(R.string.field_contact_pic));
                contact.save();
                activity.updateCount(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A contact the server refuses stays counted; the button is given back for a retry.
            AppUtils.showMessage(context, context.getString(content == null
                    ? R.string.msg_no_connection : R.string.msg_generic_something_wrong));
            activity.syncButton.setText(activity.syncBtnText);
            activity.syncButton.setEnabled(true);
        }
    }
}

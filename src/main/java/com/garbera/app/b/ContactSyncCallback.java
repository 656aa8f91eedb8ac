/*
 * Replaces the locally stored contacts of one user with the list in a server reply. The old rows
 * for that user are deleted and each row in the reply is saved as a new Contact, all inside one
 * ActiveAndroid transaction. Unparseable replies return before the transaction, so they change
 * nothing.
 */
package com.garbera.app.b;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garbera.app.models.Contact;
import com.loopj.android.http.AsyncHttpResponseHandler;

final class ContactSyncCallback extends AsyncHttpResponseHandler {
    private final int userId;

    ContactSyncCallback(int userId) {
        this.userId = userId;
    }

    @Override
    public final void onSuccess(String response) {
        JSONObject responseObj = null;

        try {
            responseObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JSONArray rows = null;
        try {
            // The list sits two levels deep, under data and then data again. If either level is
            // missing, the method returns before anything is deleted.
            rows = responseObj.getJSONObject("data").getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Contact.class)
                    .where("contact_user_id = ?", userId)
                    .execute();
            // A row that fails to parse is skipped by the inner catch and the loop goes on. The
            // commit still happens, so that contact is absent locally until a later sync brings it
            // back.
            for (int i = 0; i < rows.length(); i++) {
                try {
                    JSONObject con = rows.getJSONObject(i);
                    Contact contact = new Contact(
                            con.getInt("id")
                            , con.getInt("user_id")
                            , con.getString("name")
                            , con.getString("mobile_no")
                            , con.getString("notes")
                            , con.getString("date_updated")
                            , con.getString("contact_pic")
                    );

                    Contact dbContact = new Select()
                            .from(Contact.class)
                            .where("contact_id = ?", contact.contactId)
                            .executeSingle();
                    if (dbContact != null) {
                        contact.save();
                    } else {
                        contact.save();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Success is marked only after the loop. An unchecked exception from the delete or
            // from a save therefore makes endTransaction roll everything back, including the
            // delete.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public final void onFailure(Throwable error, String s) {

    }
}

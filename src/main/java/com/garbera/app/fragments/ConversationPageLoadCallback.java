/*
 * Handles a conversation page reply with the same steps as the load-more callback: the paging
 * counters go into the fragment, and conversations not yet stored for the current user are saved
 * in one transaction. It then passes scroll position 0 to restoreScroll. Instead of
 * finishLoading(), it ends the list's refresh state with onRefreshComplete on success and failure.
 */
package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConversationPageLoadCallback extends AsyncHttpResponseHandler {

    final ConversationRecentFragment fragment;

    ConversationPageLoadCallback(ConversationRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        try {
            JSONObject result = new JSONObject(responseBody);

            if (result.getString(fragment.fieldStatus).equals(fragment.statusOk)) {
                JSONObject dataObject = result.getJSONObject(fragment.fieldData);

                // For example, a reply with current_page 1 and last_page 4 leaves page at 1 and
                // maxPage at 4.
                fragment.page = dataObject.getInt("current_page");
                fragment.maxPage = dataObject.getInt("last_page");
                fragment.minCount = dataObject.getInt("total");

                JSONArray conversationsJson = dataObject.getJSONArray(fragment.fieldData);

                int length = conversationsJson.length();

                // If a JSONException breaks the loop, the transaction ends without being marked
                // successful, and this batch's inserts roll back.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < length; i++) {
                        JSONObject conversationJson = conversationsJson.getJSONObject(i);

                        // The lookup is keyed on both the conversation id and the current user's
                        // id, so an already stored conversation is not inserted twice.
                        Conversation conversationInDb = new Select()
                                .from(Conversation.class)
                                .where("conversation_id = ? AND conversation_user_id = ?",
                                        conversationJson.getInt("id"), fragment.currentUser.getInt("id"))
                                .executeSingle();

                        if (conversationInDb == null) {
                            Conversation conversation = new Conversation(
                                    conversationJson.getInt(fragment.fieldId),
                                    conversationJson.getInt(fragment.fieldUserId),
                                    conversationJson.getString(fragment.fieldMobileNo),
                                    conversationJson.getString(fragment.fieldText),
                                    conversationJson.getString(fragment.fieldDateAdded),
                                    conversationJson.getString(fragment.fieldStatus),
                                    conversationJson.getString(fragment.fieldType),
                                    conversationJson.getString(fragment.fieldPic)
                            );
                            conversation.save();
                        }
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // Position 0 is used here, where the load-more callback passes the last visible
                // row.
                int lastScroll = 0;
                fragment.restoreScroll(lastScroll);
            } else {
                // A non-OK status shows the no-data message and changes no counters or rows.
                Toast.makeText(fragment.activity, fragment.msgNoData, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This also runs after a caught JSONException, so a malformed reply still ends the refresh
        // state.
        fragment.listView.onRefreshComplete();
    }

    @Override
    public void onFailure(Throwable error, String responseBody) {
        // A null body is treated as no connection, and any body as a server-side error.
        if (responseBody != null) {
            Toast.makeText(fragment.activity, fragment.msgSomethingWrong, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.activity, fragment.msgNoConnection, Toast.LENGTH_SHORT).show();
        }

        fragment.listView.onRefreshComplete();
    }

}

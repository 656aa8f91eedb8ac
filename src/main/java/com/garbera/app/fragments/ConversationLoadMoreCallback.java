/*
 * Handles the reply to a next-page request for recent conversations. It copies the paging counters
 * into the fragment, stores the conversations not yet saved for the current user, and hands the
 * last visible row to restoreScroll. finishLoading() runs after success, a non-OK status, a
 * JSONException and a failure alike, which clears the state that ConversationScrollListener checks
 * before it starts another load.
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

final class ConversationLoadMoreCallback extends AsyncHttpResponseHandler {

    final ConversationRecentFragment fragment;

    ConversationLoadMoreCallback(ConversationRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        try {
            JSONObject result = new JSONObject(responseBody);

            if (result.getString(fragment.fieldStatus).equals(fragment.statusOk)) {
                JSONObject dataObject = result.getJSONObject(fragment.fieldData);

                // These values overwrite the fragment's counters. For example, current_page 2,
                // last_page 5 and total 48 leave page 2, maxPage 5 and minCount 48.
                fragment.page = dataObject.getInt("current_page");
                fragment.maxPage = dataObject.getInt("last_page");
                fragment.minCount = dataObject.getInt("total");

                JSONArray conversationsJson = dataObject.getJSONArray(fragment.fieldData);

                int length = conversationsJson.length();

                // All inserts share one transaction. If a JSONException stops the loop,
                // endTransaction runs without setTransactionSuccessful, so the inserts from this
                // batch roll back.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < length; i++) {
                        JSONObject conversationJson = conversationsJson.getJSONObject(i);

                        // A conversation is skipped when a row with the same conversation id
                        // already exists for the current user, so loading a page again adds no
                        // duplicates.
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

                // The currently last visible row is passed on, whereas the page-load callback
                // passes 0.
                int lastScroll = fragment.listView.getRefreshableView().getLastVisiblePosition();
                fragment.restoreScroll(lastScroll);
            } else {
                // A non-OK status only shows the no-data message, and the counters and stored rows
                // stay as they were.
                Toast.makeText(fragment.activity, fragment.msgNoData, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fragment.finishLoading();
    }

    @Override
    public void onFailure(Throwable error, String responseBody) {
        // A null body means no server reply arrived and shows the no-connection message. A body of
        // any kind shows the generic error.
        if (responseBody != null) {
            Toast.makeText(fragment.activity, fragment.msgSomethingWrong, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.activity, fragment.msgNoConnection, Toast.LENGTH_SHORT).show();
        }

        fragment.finishLoading();
    }

}

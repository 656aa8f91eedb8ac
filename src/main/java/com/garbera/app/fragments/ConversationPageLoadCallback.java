package com.garbera.app.fragments;

import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.network.http.callback.ResponseCallback;
import com.garbera.app.models.Conversation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a full reload of recent conversations. It records the paging numbers, stores
 * conversations not yet in the local database, then scrolls back to the top.
 */
final class ConversationPageLoadCallback extends ResponseCallback {

    final ConversationRecentFragment fragment;

    ConversationPageLoadCallback(ConversationRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        try {
            JSONObject result = new JSONObject(responseBody);

            if (result.getString(fragment.statusKey).equals(fragment.okValue)) {
                JSONObject dataObject = result.getJSONObject(fragment.dataKey);

                fragment.currentPage = dataObject.getInt("current_page");
                fragment.lastPage = dataObject.getInt("last_page");
                fragment.totalCount = dataObject.getInt("total");

                // The array sits one level deeper under the same key, as in {dataKey:
                // {current_page, last_page, total, dataKey: [...]}}.
                JSONObject conversationsObject = result.getJSONObject(fragment.dataKey);

                JSONArray conversationsJson = conversationsObject.getJSONArray(fragment.dataKey);

                int length = conversationsJson.length();

                // All inserts share one transaction. A JSONException mid-loop skips
                // setTransactionSuccessful, so endTransaction discards every insert from this
                // page.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < length; i++) {
                        JSONObject conversationJson = conversationsJson.getJSONObject(i);

                        // A row already stored for this conversation id and the signed-in user is
                        // kept as is; only new conversations are inserted.
                        Conversation conversationInDb = new Select()
                                .from(Conversation.class)
                                .where("conversation_id = ? AND conversation_user_id = ?",
                                        conversationJson.getInt("id"), fragment.userJson.getInt("id"))
                                .executeSingle();

                        if (conversationInDb == null) {
                            Conversation conversation = new Conversation(
                                    conversationJson.getInt(fragment.idKey),
                                    conversationJson.getInt(fragment.userIdKey),
                                    conversationJson.getString(fragment.mobileNoKey),
                                    conversationJson.getString(fragment.textKey),
                                    conversationJson.getString(fragment.dateAddedKey),
                                    conversationJson.getString(fragment.statusKey),
                                    conversationJson.getString(fragment.typeKey),
                                    conversationJson.getString(fragment.picKey)
                            );
                            conversation.save();
                        }
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // A refresh always returns to position 0.
                int lastScroll = 0;
                fragment.restoreScroll(lastScroll);
            } else {
                Toast.makeText(fragment.context, fragment.unexpectedText, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after success, after a non-OK status and after a JSON error alike.
        fragment.pullToRefreshList.o();
    }

    @Override
    public void onFailure(String responseBody) {
        // A null body means no response arrived; a non-null one means the server answered with an
        // error.
        if (responseBody != null) {
            Toast.makeText(fragment.context, fragment.somethingWrongText, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.context, fragment.noConnectionText, Toast.LENGTH_SHORT).show();
        }

        fragment.pullToRefreshList.o();
    }

}

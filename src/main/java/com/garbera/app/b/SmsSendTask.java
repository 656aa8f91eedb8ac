/*
 * Posts every locally queued message, those with conversation_status "sync", to the SMS endpoint
 * in the background. Each post carries the session user's id, the recipient number and the text.
 * Each has its own SmsSendCallback, which updates or deletes that message when the reply arrives.
 * The method returns an empty string and onPostExecute does nothing.
 */
package com.garbera.app.b;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;
import com.garbera.app.R;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;

final class SmsSendTask extends AsyncTask {
    private AppUtils helper = new AppUtils();

    @Override
    protected final Object doInBackground(Object... param) {
        return sendPendingMessages((Context[]) param);
    }

    @Override
    protected final void onPostExecute(Object param) {

    }


    private String sendPendingMessages(Context... params) {
        String result = "";
        // The first argument must be a Context; an empty argument list throws here.
        Context context = params[0];
        List<Conversation> smsList = new Select()
                .from(Conversation.class)
                .where("conversation_status = ?", "sync")
                .execute();

        // Without a network connection nothing is posted, and the queued rows stay for a later
        // run.
        if (smsList != null && AppUtils.isNetworkAvailable(context)) {
            UserSession session = new UserSession(context);
            AsyncHttpClient apiClient = helper.getApiClient(context, null);

            // If the stored user has no id, userid stays 0 and messages are still posted with
            // user_id 0.
            int userid = 0;
            try {
                userid = session.getUser().getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String smsSendApi = context.getResources().getString(R.string.aaa);
            String asUrl = helper.buildUrl(context, helper.decode(context,
                    smsSendApi));

            for (Conversation sms : smsList) {
                RequestParams smsParams = new RequestParams();
                smsParams.put("user_id", Integer.valueOf(userid));
                smsParams.put("to_no", sms.mobileNo);
                smsParams.put("text", sms.text);
                apiClient.post(asUrl, smsParams, new SmsSendCallback(sms));
            }
        }

        return result;
    }
}

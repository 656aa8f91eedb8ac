/*
 * For a logged-in session it builds a GET URL from the decoded endpoint, the stored user's id and
 * the access token as a query parameter. It sends the request through the async client, and
 * UserRefreshCallback saves the reply into this task's session. doInBackground only starts the
 * request; the reply arrives later.
 */
package com.garbera.app.b;

import android.content.Context;
import android.os.AsyncTask;

import com.garbera.app.R;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All this does is fetch the user details
 * again and refresh them for the current session.
 */
final class UserRefreshTask extends AsyncTask {
    UserSession session;
    private String accessTokenKey;
    private AppUtils helper;
    private Context context;

    @Override
    protected final Object doInBackground(Object... param) {
        return fetchUser();
    }


    @Override
    protected final void onPostExecute(Object param) {

    }


    public UserRefreshTask(Context context) {
        this.context = context;
        this.session = new UserSession(this.context);
        this.accessTokenKey = context.getResources().getString(R.string.field_access_token);
        this.helper = new AppUtils();
    }

    private String fetchUser() {
        String result = null;
        // result stays null when no one is logged in or the stored user has no id. It becomes ""
        // once the request has been started.
        if (this.session.isLoggedIn()) {
            JSONObject user = this.session.getUser();

            try {
                int id = user.getInt("id");
                String ugApi = this.context.getResources().getString(R.string.aaaaaaaaa);
                // Example: for id 42 the string is the decoded endpoint, then "/42?", then the
                // access-token key, "=" and the stored token; buildUrl then processes the whole
                // string.
                String apiUrlStr = this.helper.decode(context, ugApi) + "/"
                        + id + "?"
                        + this.accessTokenKey + "="
                        + session.getAccessToken();

                String apiUrl = this.helper.buildUrl(this.context, apiUrlStr);
                AsyncHttpClient apiClient = this.helper.getApiClient(this.context, null);

                apiClient.get(apiUrl, new UserRefreshCallback(this));
                result = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}

/*
 * doInBackground runs postRegistration off the UI thread. It sends user_id and
 * parse_installation_id as a form, with the session's access token in a header, and returns the
 * reply's data object only when the status is OK. onPostExecute reads that object's id, user id
 * and installation id through resource-named fields and saves an Installation. The access token
 * comes from a UserSession built from the Context given to the constructor.
 */
package com.garbera.app.b;

import android.content.Context;
import android.os.AsyncTask;

import com.parse.ParseInstallation;
import com.garbera.app.R;
import com.garbera.app.models.Installation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the Parse Installation object
 * on the mobile app server so the parseInstallationId
 * is linked with the user id on the server, and
 * saves the returned record locally.
 */
final class InstallationRegistrationTask extends AsyncTask {
    private AppUtils helper = new AppUtils();
    private Context context;
    private UserSession session;
    private int userId;

    public InstallationRegistrationTask(Context context, int userId) {
        this.context = context;
        this.session = new UserSession(this.context);
        this.userId = userId;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return postRegistration();
    }

    @Override
    protected final void onPostExecute(Object jsonObject) {

        // doInBackground yields either a JSONObject or null. Null covers network errors, HTTP
        // errors, parse errors and non-OK statuses alike, so nothing is saved in any of them.
        JSONObject object = (JSONObject) jsonObject;

        if (object != null) {
            String idField = context.getResources().getString(R.string.field_id);
            String userIdField = context.getResources().getString(R.string.field_user_id);
            String parseInstallationIdField = context.getResources().getString(R.string.field_parse_installation_id);

            try {
                Installation installation = new Installation(object.getInt(idField),
                        object.getInt(userIdField),
                        object.getString(parseInstallationIdField));
                installation.save();
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private JSONObject postRegistration() {
        HttpClient httpClient = new DefaultHttpClient();
        // The endpoint and the header name pass through decode before use, while the JSON field
        // names are used as read from resources.
        String installationApi = context.getResources().getString(R.string.aaaaaaaaaa);
        String apiUrl = helper.buildUrl(context, helper.decode(context,
                installationApi));
        HttpPost postRequest = new HttpPost(apiUrl);
        HttpResponse result;

        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
            postParams.add(new BasicNameValuePair("user_id", Integer.toString(userId)));
            postParams.add(new BasicNameValuePair("parse_installation_id", ParseInstallation.getCurrentInstallation().getInstallationId()));
            postRequest.setEntity(new UrlEncodedFormEntity(postParams));
            postRequest.setHeader(helper.decode(context,
                    context.getResources().getString(R.string.header_garbera_access_token)), session.getAccessToken());
            result = httpClient.execute(postRequest);
            // BasicResponseHandler returns the body only for statuses below 300. A higher status
            // throws an exception that the IOException catch absorbs, so the method returns null.
            String response = new BasicResponseHandler().handleResponse(result);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString(context.getResources().getString(R.string.field_status)).equals(context.getResources().getString(R.string.status_ok))) {
                    return jsonObject.getJSONObject(context.getResources().getString(R.string.field_data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (final ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Shutting down in finally releases the client's connections on every path, including
            // the early return of the data object.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }
}

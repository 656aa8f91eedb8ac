/*
 * Parses the login reply. On an OK status it stores the user object and access token in
 * UserSession and opens the main screen. On failure it shows a message chosen from the reply's
 * status, its msg field, a generic text, or the no-connection text when no body came back. Both
 * paths end by restoring the button label and enabling it.
 */
package com.garbera.app.activities;

import org.json.JSONException;
import org.json.JSONObject;

import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;
import com.loopj.android.http.AsyncHttpResponseHandler;

final class LoginResponseHandler extends AsyncHttpResponseHandler {
    final LoginClickListener clickListener;
    private final UserSession session;

    LoginResponseHandler(LoginClickListener clickListener, UserSession session) {
        this.clickListener = clickListener;
        this.session = session;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);

            // The status is read with get(...).toString(), so a numeric or a string status
            // compares as text against statusOk. A missing status field throws to the outer catch
            // and the user stays on this screen.
            if (json.get(this.clickListener.activity.statusField).toString().equals(this.clickListener.activity.statusOk)) {
                try {
                    JSONObject user = json.getJSONObject(this.clickListener.activity.dataField);
                    this.session.saveUser(user);
                    String accessToken = json.getString(this.clickListener.activity.accessTokenField);
                    this.session.saveAccessToken(accessToken);
                    // goToMain runs only after both the user and the token are saved. If the token
                    // field is missing, the inner catch stops here with the user already saved.
                    this.clickListener.activity.goToMain();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.clickListener.activity.loginButton.setText(this.clickListener.activity.loginLabel);
        this.clickListener.activity.loginButton.setEnabled(true);
    }

    @Override
    public final void onFailure(Throwable error, String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                String statusString = json.get(this.clickListener.activity.statusField).toString();
                String errorMsg = json.getString(this.clickListener.activity.msgField);

                // The not-found status shows the fixed invalid-credentials text instead of the
                // server's msg. msg is still read first, so a reply without it falls to the
                // generic message even for not-found.
                if (statusString.equals(this.clickListener.activity.statusNotFound)) {
                    AppUtils.showMessage(clickListener.activity.activity, clickListener.activity.invalidCredentialsMessage);
                } else {
                    AppUtils.showMessage(clickListener.activity.activity, errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showMessage(clickListener.activity.activity, clickListener.activity.activity.getString(R.string.msg_generic_something_wrong));
            }
        } else {
            AppUtils.showMessage(clickListener.activity.activity, clickListener.activity.noConnectionMessage);
        }

        this.clickListener.activity.loginButton.setText(this.clickListener.activity.loginLabel);
        this.clickListener.activity.loginButton.setEnabled(true);
    }
}

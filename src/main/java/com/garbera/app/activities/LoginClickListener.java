/*
 * Starts a login when the button is tapped. It locks the button and posts the typed email and
 * password as form fields to the login endpoint. LoginResponseHandler gets the reply and unlocks
 * the button in either outcome.
 */
package com.garbera.app.activities;

import android.view.View;

import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;
import com.loopj.android.http.RequestParams;

final class LoginClickListener implements View.OnClickListener {
  final LoginActivity activity;

  LoginClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.loginButton.setText(activity.loginPressLabel);
    // Disabling the button stops a second tap from posting a duplicate request while this one is
    // pending.
    activity.loginButton.setEnabled(false);
    AppUtils.setLoading(activity.activity, false);

    UserSession session = new UserSession(activity.activity);
    activity.apiClient = AppUtils.getApiClient(activity.activity, activity.apiClient);

    String apiUrl = AppUtils.buildUrl(activity.activity, AppUtils.decode(activity.activity,
            activity.loginUrl));
    RequestParams params = new RequestParams();
    params.put(activity.emailField, activity.emailInput.getText().toString());
    params.put(activity.passwordField, activity.passwordInput.getText().toString());

    activity.apiClient.post(apiUrl, params, new LoginResponseHandler(this, session));
  }
}

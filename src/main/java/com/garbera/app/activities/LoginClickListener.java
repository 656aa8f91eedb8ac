package com.garbera.app.activities;

import android.view.View;

import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;

final class LoginClickListener implements View.OnClickListener {
  final LoginActivity activity;

  LoginClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.loginButton.setText(activity.loginPressLabel);
    activity.loginButton.setEnabled(false);
    AppUtils.showLoading(activity.activity, false);

    UserSession session = new UserSession(activity.activity);
    activity.apiClient = AppUtils.getApiClient(activity.activity, activity.apiClient);

    String apiUrl = AppUtils.getApiUrl(activity.activity, AppUtils.getResourceString(activity.activity,
            activity.loadingLabel));
    com.b.a.a.i params = new com.b.a.a.i();
    params.a(activity.emailField, activity.emailInput.getText().toString());
    params.a(activity.passwordField, activity.passwordInput.getText().toString());

    activity.apiClient.a(apiUrl, params, new LoginResponseHandler(this, session));
  }
}

/*
 * Login screen click handler that opens the activity's forgotPasswordUrl with a VIEW intent,
 * letting the app that handles that URI display it.
 */
package com.garbera.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ForgotPasswordClickListener implements View.OnClickListener {
  final LoginActivity activity;

  ForgotPasswordClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.forgotPasswordUrl)));
  }
}

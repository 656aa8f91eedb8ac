/*
 * Login screen click handler that parses registerUrl into a URI and starts a VIEW intent for it,
 * leaving the login screen underneath.
 */
package com.garbera.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
  final LoginActivity activity;

  RegisterClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.registerUrl)));
  }
}

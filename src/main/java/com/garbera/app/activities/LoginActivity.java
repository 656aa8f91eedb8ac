/*
 * Login screen that either passes a signed-in user on to the main screen or shows the email and
 * password form. For a stored session it sometimes checks that session with the server first,
 * hiding the form and showing a progress bar while SessionResponseHandler waits for the reply.
 * Otherwise it goes straight to goToMain. goToMain makes sure this device's push installation is
 * registered for the user, forwards any launch extras to MainActivity and finishes the login
 * screen.
 */
package com.garbera.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.parse.ParseInstallation;
import com.garbera.app.MainActivity;
import com.garbera.app.R;
import com.garbera.app.models.Installation;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONException;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class LoginActivity extends RoboSherlockActivity {

	@InjectView(R.id.email)
	EditText emailInput;
	@InjectView(R.id.password)
	EditText passwordInput;
	@InjectView(R.id.login_btn)
	Button loginButton;
	@InjectView(R.id.forgot_password)
	TextView forgotPasswordLink;
	@InjectView(R.id.register)
	TextView registerLink;
	@InjectView(R.id.form)
	LinearLayout formLayout;
	@InjectView(R.id.links)
	LinearLayout linksLayout;
	@InjectView(R.id.progress_bar)
	RelativeLayout progressBar;

	@InjectResource(R.string.url_forgot_password)
	String forgotPasswordUrl;
	@InjectResource(R.string.url_register)
	String registerUrl;
	@InjectResource(R.string.login_btn)
	String loginLabel;
	@InjectResource(R.string.msg_invalid_credentials)
	String invalidCredentialsMessage;
	@InjectResource(R.string.msg_no_connection)
	String noConnectionMessage;
	@InjectResource(R.string.login_btn_press)
	String loginPressLabel;
	@InjectResource(R.string.field_email)
	String emailField;
	@InjectResource(R.string.field_password)
	String passwordField;
	@InjectResource(R.string.field_id)
	String idField;
	@InjectResource(R.string.field_data)
	String dataField;
	@InjectResource(R.string.field_status)
	String statusField;
	@InjectResource(R.string.field_msg)
	String msgField;
	@InjectResource(R.string.status_ok)
	String statusOk;
	@InjectResource(R.string.status_not_found)
	String statusNotFound;
	@InjectResource(R.string.field_access_token)
	String accessTokenField;

	@InjectResource(R.string.aaaaa)
	String loginUrl;
	@InjectResource(R.string.aaaaaa)
	String sessionUrl;

	UserSession session;
	AsyncHttpClient apiClient;
	/**
	 * Set at construction, so it can already be used in onCreate before any other setup.
	 */
	Activity activity = this;
	AppUtils helper = new AppUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		session = new UserSession(activity);

		// When the user is not logged in, none of these branches run and the form is shown as laid
		// out.
		if (session.isLoggedIn()) {

			if (helper.isNetworkAvailable(activity)) {

				// Only sometimes contact the server before continuing.
				if (helper.randomInt(1, 3) == 1) {

					formLayout.setVisibility(View.GONE);
					linksLayout.setVisibility(View.GONE);

					progressBar.setVisibility(View.VISIBLE);

					// getApiClient receives the field's current value, which is still null on this
					// path, and its result is kept for reuse.
					apiClient = helper.getApiClient(activity, apiClient);

					String url = helper.buildUrl(activity, sessionUrl);
					apiClient.get(url, new SessionResponseHandler(this));

				} else {
					goToMain();
				}

			} else {
				// Without a network, the server check is skipped entirely and the stored session
				// is used as is.
				goToMain();
			}

		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		loginButton.setOnClickListener(new LoginClickListener(this));

		registerLink.setOnClickListener(new RegisterClickListener(this));

		forgotPasswordLink
				.setOnClickListener(new ForgotPasswordClickListener(this));

	}

	final void goToMain() {

		try {

			// The local Installation table records which pairs of user and Parse installation are
			// already registered. Only a missing row triggers registerInstallation.
			int userId = session.getUser().getInt(idField);
			String installationId = ParseInstallation.getCurrentInstallation()
					.getInstallationId();

			Installation installation = new Select()
					.from(Installation.class)
					.where("installation_user_id = ? AND installation_parse_installation_id = ?",
							userId, installationId).executeSingle();

			if (installation == null) {
				helper.registerInstallation(activity, userId);
			}

		} catch (JSONException e) {
			// A JSON failure skips the registration step, but the navigation below still happens.
			e.printStackTrace();
		}

		Bundle extras = getIntent().getExtras();
		Intent intent;

		// Any extras this screen was launched with are passed on to MainActivity.
		if (extras != null) {
			intent = new Intent(activity, MainActivity.class);
			intent.putExtras(extras);
		} else {
			intent = new Intent(activity, MainActivity.class);
		}

		activity.startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from the main screen
		// does not return here.
		activity.finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, keeping the two calls paired.
		FlurryAgent.onStartSession(activity, helper.decode(activity,
				activity.getResources().getString(R.string.flurry_application_key)));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(activity);
	}

}

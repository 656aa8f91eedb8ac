/*
 * Drives the login screen under Robolectric against a local ApiServer. A correct login must finish
 * the screen and start MainActivity, store the user and token in UserSession, and add an
 * Installation row for user 1. A wrong password, or no server at all, must instead show a toast
 * and leave the user logged out.
 */
package com.garbera.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.garbera.app.MainActivity;
import com.garbera.app.R;
import com.garbera.app.TestSupport;
import com.garbera.app.b.UserSession;
import com.garbera.app.models.Installation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Started inside each test. The no-server test never starts one, so the field stays null and
	 * stopServer skips it.
	 */
	private ApiServer server;

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			TestSupport.stop(server);
		}
	}

	/**
	 * Fills both fields of a newly set-up LoginActivity and taps the button, then returns at once.
	 * Callers check outcomes through TestSupport.waitFor instead of asserting right after the
	 * click.
	 */
	private LoginActivity logIn(String email, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.email)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		return activity;
	}

	@Test
	public void loginStoresSessionRegistersInstallationAndOpensMain() throws Exception {
		server = TestSupport.startServer();
		LoginActivity activity = logIn("ana@example.com", "secret1");

		assertTrue(TestSupport.waitFor(activity::isFinishing));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		UserSession session = new UserSession(activity);
		assertEquals("Ana Basic", session.getUser().getString("name"));
		// Maps the stored access token back to user 1 on the server. This proves the session holds
		// the token the server issued.
		assertEquals(1, server.userByToken(session.getAccessToken()).get("id"));
		// The button shows its plain label again once login is done.
		assertEquals("Log in", ((Button) activity.findViewById(R.id.login_btn)).getText().toString());
		// The installation is counted as registered when a local row for user 1 appears.
		assertTrue(TestSupport.waitFor(() -> new Select().from(Installation.class)
				.where("installation_user_id = ?", 1).executeSingle() != null));
	}

	@Test
	public void wrongPasswordShowsInvalidCredentials() throws Exception {
		server = TestSupport.startServer();
		LoginActivity activity = logIn("ana@example.com", "wrong");

		assertTrue(TestSupport.waitFor(() -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(new UserSession(activity).isLoggedIn());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void serverDownShowsNoConnection() throws Exception {
		// No server runs here, so the request cannot connect and the no-connection toast is
		// expected.
		logIn("ana@example.com", "secret1");

		assertTrue(TestSupport.waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast())));
	}
}

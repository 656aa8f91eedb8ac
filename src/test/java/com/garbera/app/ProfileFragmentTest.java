/*
 * Checks the profile page that opens when the avatar in the sliding menu is tapped. setUp stores a
 * login, starts MainActivity, taps the avatar and waits until a ProfileFragment with a view fills
 * content_frame. Each test edits the form through its EditText views and saves. It then compares
 * the toast, the ApiServer's user 1, a fresh login, the stored session and the menu header. The
 * views found in setUp are kept in fields, and a test that reopens the page reassigns profile.
 */
package com.garbera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garbera.app.b.UserSession;
import com.garbera.app.fragments.ProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The profile page opened from the menu's avatar, saved to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
	private ApiServer server;
	private MainActivity activity;
	/**
	 * The menu view stays the same for the whole test, so the header can be read after a save.
	 */
	private View menu;
	private View profile;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.logIn(server, "ana@example.com", "secret1");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu = activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		menu.findViewById(R.id.profile_pic).performClick();
		// Both checks are needed because the fragment can be attached before its view is created.
		assertTrue(TestSupport.waitFor(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			return f instanceof ProfileFragment && f.getView() != null;
		}));
		profile = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertEquals("Profile", activity.getSupportActionBar().getTitle().toString());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(server);
	}

	private EditText field(int id) {
		return (EditText) profile.findViewById(id);
	}

	/**
	 * Assumes the button stays disabled until the reply is handled. If it is enabled at the first
	 * check, waitFor returns at once.
	 */
	private void save() throws Exception {
		Button button = (Button) profile.findViewById(R.id.update_profile_btn);
		button.performClick();
		assertTrue(TestSupport.waitFor(button::isEnabled));
	}

	@Test
	public void changedNameAndPasswordReachServerSessionAndMenu() throws Exception {
		field(R.id.profile_name).setText("Ana Changed");
		field(R.id.profile_password).setText("newsecret1");
		save();
		assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
		// User 1 is the account logged in during setUp, so the server copy must carry the new
		// name.
		assertEquals("Ana Changed", server.user(1).get("name"));
		// A non-null token from the new password proves the password change reached the server.
		assertNotNull(server.login("ana@example.com", "newsecret1"));
		assertEquals("Ana Changed", new UserSession(activity).getUser().getString("name"));
		assertEquals("Ana Changed", ((TextView) menu.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void storedUserWithoutAPictureStillFillsTheForm() throws Exception {
		UserSession session = new UserSession(activity);
		// Android's JSONObject.put with a null value removes the key, so the stored user has no
		// picture entry at all.
		session.saveUser(session.getUser().put("profile_pic", null));
		// The old fragment is kept so the wait can tell when a new instance has replaced it.
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		menu.findViewById(R.id.profile_pic).performClick();
		assertTrue(TestSupport.waitFor(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Waits for a different fragment that has a view, since the content frame still holds
			// the old page at first.
			return f != shown && f.getView() != null;
		}));
		profile = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		assertEquals("Ana Basic", field(R.id.profile_name).getText().toString());
		assertEquals("09170000001", field(R.id.profile_mobile_no).getText().toString());
	}

	@Test
	public void placeholderPasswordIsNotSent() throws Exception {
		// The form shows a placeholder in place of the real password. Saving it unchanged must
		// keep the old password and must not make the placeholder a password.
		assertEquals("unchanged", field(R.id.profile_password).getText().toString());
		save();
		assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.login("ana@example.com", "secret1"));
		assertNull(server.login("ana@example.com", "unchanged"));
	}

	@Test
	public void invalidInputShowsTheFirstFieldError() throws Exception {
		// An empty name and a three-letter password are both invalid, yet only the name error is
		// expected in the toast.
		field(R.id.profile_name).setText("");
		field(R.id.profile_password).setText("abc");
		save();
		assertEquals("The name field is required.", ShadowToast.getTextOfLatestToast());
		// The server copy keeps the old name, so a rejected save changes nothing.
		assertEquals("Ana Basic", server.user(1).get("name"));
	}
}

package com.garbera.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.garbera.app.b.UserSession;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Shared test helpers: the stand-in API server at the app's base url, a stored session, and
 * waiting for async callbacks on the main looper.
 */
public final class TestSupport {
	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the stand-in server at the port of the url_api setting. The event bus is emptied
	 * first, as in a new process: screens of earlier tests never unregister from it.
	 */
	public static ApiServer startServer() throws Exception {
		Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
		defaultBus.setAccessible(true);
		defaultBus.set(null, null);
		return ApiServer.start(Uri.parse(context().getString(R.string.url_api)).getPort());
	}

	/**
	 * Stops the server, if one runs, and waits until every reply still on its way has been
	 * handled, so that none reaches the next test.
	 */
	public static void stop(ApiServer server) throws Exception {
		if (server != null) {
			server.stop();
		}
		settled();
	}

	/** Waits until no request is on its way; false if requests still go on after ten seconds. */
	@SuppressWarnings("unchecked")
	public static boolean settled() throws Exception {
		Field heldField = Class.forName("com.garbera.app.b.HeldHandlerClient").getDeclaredField("held");
		heldField.setAccessible(true);
		Set<Object> held = (Set<Object>) heldField.get(null);
		return waitFor(held::isEmpty);
	}

	/** Stores the user and a fresh access token as a login does. */
	public static JSONObject logIn(ApiServer server, String email, String password) throws Exception {
		String token = server.login(email, password);
		Map<String, Object> user = server.userByToken(token);
		JSONObject json = new JSONObject(user);
		UserSession session = new UserSession(context());
		session.saveUser(json);
		session.saveAccessToken(token);
		return json;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		shadowOf(getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}

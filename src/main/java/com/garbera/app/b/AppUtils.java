package com.garbera.app.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.garbera.app.R;
import com.loopj.android.http.AsyncHttpClient;

import java.security.KeyStore;
import java.util.Random;

/**
 * Shared helpers of the app: the API client and its urls, the hidden strings, the network state,
 * messages and progress, random numbers, avatar cropping and the background tasks.
 */
public final class AppUtils {
	private static final Random random = new Random();

	/**
	 * Returns the given client, or a new one sending the access token header and trusting the
	 * server's certificate.
	 */
	public static AsyncHttpClient getApiClient(Context context, AsyncHttpClient client) {
		if (client != null) {
			return client;
		}
		client = new HeldHandlerClient();
		client.addHeader(decode(context, context.getResources().getString(R.string.header_garbera_access_token)),
				new UserSession(context).getAccessToken());
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			client.setSSLSocketFactory(new TrustAllSocketFactory(trustStore));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return client;
	}

	/**
	 * The API server's base url followed by the given path.
	 */
	public static String buildUrl(Context context, String path) {
		return context.getResources().getString(R.string.url_api) + path;
	}

	/**
	 * Hidden strings are used as they are stored.
	 */
	public static String decode(Context context, String value) {
		return value;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows or hides the activity's indeterminate progress.
	 */
	public static void setLoading(Activity activity, boolean loading) {
		activity.setProgressBarIndeterminateVisibility(loading);
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	public static Bitmap cropToCircle(Bitmap bitmap) {
		Bitmap square = cropToSquare(bitmap);
		int size = square.getWidth();
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(square, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * The largest centred square of the bitmap.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
	}

	/**
	 * Links this device's push installation with the user on the server.
	 */
	public void registerInstallation(Context context, int userId) {
		new InstallationRegistrationTask(context, userId).execute();
	}

	/**
	 * Sends the messages still stored with status "sync".
	 */
	public void syncConversations(Context context, AsyncHttpClient client, int userId) {
		new SmsSendTask().execute(new Context[] { context });
	}

	/**
	 * Refreshes the user's contacts from the server.
	 */
	public void onActivityResume(Context context) {
		UserSession session = new UserSession(context);
		if (!session.isLoggedIn() || !isNetworkAvailable(context)) {
			return;
		}
		int userId = session.getUser().optInt(context.getResources().getString(R.string.field_id));
		String url = buildUrl(context, decode(context, context.getResources().getString(R.string.aa)) + "?"
				+ context.getResources().getString(R.string.field_access_token) + "=" + session.getAccessToken()
				+ "&user_id=" + userId);
		getApiClient(context, null).get(url, new ContactSyncCallback(userId));
	}
}

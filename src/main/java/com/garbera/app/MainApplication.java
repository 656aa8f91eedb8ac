/*
 * Process-wide setup that runs when the application starts: it initializes the ActiveAndroid
 * database, Crashlytics and Parse. Parse's two ids are read from string resources and passed
 * through AppUtils.decode first. Push notifications with no other handler open LoginActivity.
 * onTerminate releases the ActiveAndroid database.
 */
package com.garbera.app;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.parse.PushService;
import com.garbera.app.activities.LoginActivity;
import com.garbera.app.b.AppUtils;

public class MainApplication extends Application {
	private Context appContext;
	private AppUtils helper = new AppUtils();

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		ActiveAndroid.initialize(this);
		Crashlytics.start(this);
		Parse.initialize(this,
				helper.decode(appContext, getResources().getString(R.string.parse_app_id)),
				helper.decode(appContext, getResources().getString(R.string.parse_client_id)));
		PushService.setDefaultPushCallback(this, LoginActivity.class);
	}

	@Override
	public void onTerminate() {
		// When your application terminates, be sure to close the DB connections
		super.onTerminate();
		ActiveAndroid.dispose();
	}
}

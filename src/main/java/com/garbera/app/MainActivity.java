/*
 * Main screen after launch: it shows a content fragment beside the sliding menu, starting with the
 * recent-conversations list unless one is restored. It listens on the default EventBus for its
 * lifetime and returns to LoginActivity on the logout event. An intent whose redirect extra equals
 * the conversation title opens ConversationActivity for the given mobile number at once. Lifecycle
 * hooks drive AppUtils, Flurry sessions and occasional user refreshes.
 */
package com.garbera.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garbera.app.activities.ConversationActivity;
import com.garbera.app.activities.LoginActivity;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;
import com.garbera.app.fragments.ConversationRecentFragment;
import com.garbera.app.fragments.PageMenuFragment;

import de.greenrobot.event.EventBus;

import roboguice.inject.InjectResource;

public class MainActivity extends BaseActivity {
	private Fragment contentFragment;
	private Activity activity = MainActivity.this;
	@InjectResource(R.string.title_activity_conversation) String conversationTitle;
	@InjectResource(R.string.other_redirect_to) String redirectKey;
	@InjectResource(R.string.field_mobile_no) String mobileNoKey;
	@InjectResource(R.string.event_logout) String logoutEventKey;
	private AppUtils helper = new AppUtils();
	private UserSession session;
	
	public MainActivity() {
		super(R.string.menu_conversation_recent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment saved under the key fragmentContent is brought back before falling back to a
		// new recent list.
		if (savedInstanceState != null) {
			contentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "fragmentContent");
		}
		if (contentFragment == null) {
			contentFragment = new ConversationRecentFragment();
		}

		setContentView(R.layout.content_frame);
		Resources res = getResources();
		switchContent(contentFragment, res.getString(R.string.menu_conversation_recent));
        setBehindContentView(R.layout.menu_frame);
        // This replaces the menu fragment that the base class just installed or restored with a
        // fresh one. The touch mode below widens swiping from the margin set in the base class to
        // the whole screen.
        menuFragment = new PageMenuFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, menuFragment)
                .commit();
        SlidingMenu sm = getSlidingMenu();
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        
        // Paired with unregister in onDestroy; while registered, onEvent receives posted TextValue
        // events.
        EventBus.getDefault().register(this);
        session = new UserSession(activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	if (extras.containsKey(redirectKey)) {
        		String redirectTo = extras.getString(redirectKey);
        		if (redirectTo.equals(conversationTitle)) {
        			String mobile_no = extras.getString(mobileNoKey);
        			Intent i = new Intent(activity, ConversationActivity.class);
        			i.putExtra(mobileNoKey, mobile_no);
        			activity.startActivity(i);
        		}
        	}
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.onActivityResume(activity);
		// The session is refreshed only when randomInt returns 1, so not every resume triggers a
		// refresh.
		if (helper.randomInt(1, 3) == 1) {
			session.refreshUser(activity);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Start Flurry session
		FlurryAgent.onStartSession(activity, helper.decode(activity, getResources().getString(R.string.flurry_application_key)));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stop Flurry session
		FlurryAgent.onEndSession(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Besides swapping the content, this closes the sliding menu so the new content is visible.
	 */
	public final void switchContent(Fragment fragment, String title) {
		contentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		SlidingMenu sm = getSlidingMenu();
		sm.showContent();
		getSupportActionBar().setTitle(title);
	}

	public void onEvent(TextValue event) {
		// The event text is matched against the logout event string; finish removes this screen so
		// going back does not return to it.
		if (event.text.equals(logoutEventKey)) {
			Intent i = new Intent(activity, LoginActivity.class);
			startActivity(i);
			finish();
		}
	}
}

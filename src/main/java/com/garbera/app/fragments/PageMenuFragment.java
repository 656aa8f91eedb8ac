/*
 * Builds the sliding navigation menu: a header with the signed-in user's picture, name and
 * remaining SMS count read from UserSession, and a list of NavigationItem rows drawn by
 * MenuAdapter. onActivityCreated registers with EventBus, fills the header and builds the list,
 * whose clicks go to PageMenuItemClickListener. Profile-updated and message-sent TextValue events
 * refresh the header or lower the shown SMS count, and onDestroyView unregisters.
 */
package com.garbera.app.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.garbera.app.MainActivity;
import com.garbera.app.R;
import com.garbera.app.adapters.MenuAdapter;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.NavigationItem;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/*
 * The sliding menu 
 *
 */
public class PageMenuFragment extends RoboSherlockFragment {
	
	@InjectResource(R.string.menu_playstore_rate) String rateAppLabel;
	@InjectResource(R.string.menu_about) String aboutLabel;
	@InjectResource(R.string.msg_upgrade) String upgradeMessage;	
	@InjectResource(R.string.msg_upgrade_yes) String upgradeYesLabel;
	@InjectResource(R.string.msg_upgrade_no) String upgradeNoLabel;
	@InjectResource(R.string.url_gopro) String goProUrl;
	
	Activity activity;
	
	private UserSession session;
	private JSONObject profile;
	
	private AQuery viewFinder;
	@InjectView(R.id.profile_pic) ImageView profile_pic_view;
	@InjectView(R.id.name) TextView name_view;
	@InjectView(R.id.sms_left) TextView sms_left_view;
	@InjectView(R.id.list) ListView menu_list;
	
	@InjectResource(R.drawable.ic_action_garbera_phonebook) Drawable phonebookIcon;
	@InjectResource(R.drawable.ic_action_garbera_page) Drawable pageIcon;
	@InjectResource(R.drawable.ic_action_garbera_logout) Drawable logoutIcon;
	
	@InjectResource(R.drawable.ic_action_garbera_upgrade) Drawable upgradeIcon;
	
	@InjectResource(R.drawable.ic_action_garbera_conversation) Drawable conversationIcon;
	@InjectResource(R.drawable.ic_action_garbera_rate) Drawable rateIcon;
	
	@InjectResource(R.string.menu_phonebook) String phonebookLabel;
	
	@InjectResource(R.string.menu_terms) String termsLabel;
	@InjectResource(R.string.menu_privacy) String privacyLabel;
	@InjectResource(R.string.menu_logout) String logoutLabel;
	@InjectResource(R.string.menu_profile) String profileLabel;
	
	@InjectResource(R.string.menu_learn_more) String learnMoreLabel;
	@InjectResource(R.string.menu_navigation) String navigationLabel;
	@InjectResource(R.string.menu_upgrade) String upgradeLabel;
	
	@InjectResource(R.string.event_profile_updated) String profileUpdatedEvent;
	@InjectResource(R.string.event_logout) String logoutEvent;
	@InjectResource(R.string.event_message_sent) String messageSentEvent;
	
	@InjectResource(R.string.field_profile_pic) String profilePicKey;
	@InjectResource(R.string.field_name) String nameKey;
	@InjectResource(R.string.field_sms_left) String smsLeftKey;
	
	@InjectResource(R.string.menu_conversation_recent) String recentConversationLabel;
	
	@InjectResource(R.string.msg_sms_left) String smsLeftMessage;
	
	/**
	 * Local copy of the profile's SMS count: refreshProfile resets it from the session, and each
	 * message-sent event lowers it by one without asking the server.
	 */
	private int smsLeftCount = 0;
		
	AppUtils garberaUtils = new AppUtils();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.slidingmenu, null);
		// AQuery bound to the activity, so the id lookups in onActivityCreated search the whole
		// activity layout.
		viewFinder = new AQuery(getActivity());
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = getActivity();
		
		// register the event
		EventBus.getDefault().register(this);
		
		session = new UserSession(getActivity());
		profile = session.getUser();
		
		String profile_pic = "";
		JSONObject profile = session.getUser();

		try {
			// If the picture key is missing, the empty string stays and is passed to both image
			// loads below.
			profile_pic = profile.getString(profilePicKey);
		} catch (JSONException e) {
			e.printStackTrace();			
		}	
		
		profile_pic_view.setOnClickListener(new ProfileOpenListener(this));
		
		// The avatar and its background load the same URL with memory and file caching on, no
		// target width and no fallback image, each with its own loader.
		viewFinder.id(R.id.profile_pic).image(profile_pic, true, true, 0, 0, new PageMenuAvatarLoader(this));
		viewFinder.id(R.id.profile_pic_bg).image(profile_pic, true, true, 0, 0, new PageMenuCroppedAvatarLoader(this));
		
		refreshProfile();
		
		ArrayList<NavigationItem> menu_items = new ArrayList<NavigationItem>();		
		
		// Items built with a label and "divider" are section headers; the rest pair an icon with a
		// label, and this same list is handed to PageMenuItemClickListener.
		menu_items.add(new NavigationItem(navigationLabel,"divider"));
		menu_items.add(new NavigationItem(conversationIcon, recentConversationLabel));
		menu_items.add(new NavigationItem(phonebookIcon, phonebookLabel));
		
		String userType = session.getUserType();
		// The upgrade row appears only for a "basic" user type, in any letter case, or an empty
		// type; a "pro" user gets no row, so the items after it move up one place.
		if (userType.equalsIgnoreCase("basic") || userType.isEmpty()) {
			menu_items.add(new NavigationItem(upgradeIcon, upgradeLabel));	
		}
		
		menu_items.add(new NavigationItem(learnMoreLabel,"divider"));
		menu_items.add(new NavigationItem(rateIcon, rateAppLabel));
		menu_items.add(new NavigationItem(pageIcon, aboutLabel));
		menu_items.add(new NavigationItem(pageIcon, termsLabel));
		menu_items.add(new NavigationItem(pageIcon, privacyLabel));
		menu_items.add(new NavigationItem(logoutIcon, logoutLabel));		
		
		MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menu_items);
		
		menu_list.setAdapter(menuAdapter);
		
		menu_list.setOnItemClickListener(new PageMenuItemClickListener(this, menu_items));
		
	}
	
	/**
	 * Shows the given fragment in the main activity, if still attached.
	 */
	static void openFragment(PageMenuFragment fragment, Fragment content, String title) {
		// A click arriving after the fragment is detached finds no activity and is ignored instead
		// of failing on the cast and call.
		if (fragment.getActivity() != null) {
			((MainActivity) fragment.getActivity()).switchContent(content, title);
		}
	}
	
	/**
	 * The event handler for the Event bus
	 * **/
	public void onEvent(TextValue event) {
		if (event.text.equals(profileUpdatedEvent)) {
			profile = session.getUser();
			refreshProfile();				
    	} else if (event.text.equals(messageSentEvent)) {
    		// Only the displayed count changes; the stored profile is untouched, so the next
    		// refreshProfile restores the session value.
    		--smsLeftCount;
    		updateSmsLeft();
        }
    }
	 	
	private void updateSmsLeft() {
		// Fills the [SMSLEFT] placeholder: with a count of 7, text like "[SMSLEFT] SMS left"
		// becomes "7 SMS left".
		String message = smsLeftMessage.replace("[SMSLEFT]", Integer.toString(smsLeftCount));
		sms_left_view.setText(message);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call in onActivityCreated, so the bus stops delivering events
		// once the views are gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the user on every resume so profile edits made on other screens show when the
		// menu returns.
		profile = session.getUser();
		refreshProfile();		
	}

	/**
	 * The fields are read independently: a missing name leaves the name blank, and a missing SMS
	 * key keeps the previous count, which updateSmsLeft still writes out.
	 */
	private void refreshProfile() {
		String name = "";
		
		try {
			name = profile.getString(nameKey);
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		name_view.setText(name);
		
		try {
			smsLeftCount = profile.getInt(smsLeftKey);
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		updateSmsLeft();
	}
}

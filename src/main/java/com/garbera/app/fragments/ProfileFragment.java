/*
 * Shows the signed-in user's profile from UserSession in editable fields and sends changes to the
 * server. onActivityCreated fills the picture, name, mobile number and a placeholder password,
 * with email and short name shown read-only. ProfileSaveClickListener handles the save button, and
 * updateProfile posts the form to ProfileUpdateCallback. showErrors turns a server validation
 * response into a single message, and the fragment stays registered with EventBus while its view
 * exists.
 */
package com.garbera.app.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/*
 * Profile Page
 * 
 */
public class ProfileFragment extends RoboSherlockFragment {
	
	@InjectView(R.id.profile_name) EditText nameEdit;
	@InjectView(R.id.profile_mobile_no) EditText mobileNoEdit;
	@InjectView(R.id.profile_password) EditText passwordEdit;
	@InjectView(R.id.profile_email) EditText emailEdit;
	@InjectView(R.id.profile_shortname) EditText shortNameEdit;
	@InjectView(R.id.update_profile_btn) Button updateButton;
	
	@InjectResource(R.string.save_changes_btn) String saveChangesLabel;
	@InjectResource(R.string.save_changes_btn_press) String saveChangesPressLabel;
	@InjectResource(R.string.msg_no_connection) String noConnectionMessage;
	@InjectResource(R.string.msg_generic_something_wrong) String errorMessage;
	@InjectResource(R.string.msg_profile_updated) String profileUpdatedMessage;
	@InjectResource(R.string.other_unchanged) String unchangedPassword;
	@InjectResource(R.string.event_profile_updated) String profileUpdatedEvent;
	
	@InjectResource(R.string.aaaaaaaaa) String profileUrl;
	
    AsyncHttpClient httpClient;
    UserSession session;
    JSONObject profile;
    
    private AQuery viewFinder;
    
    AppUtils apiHelper = new AppUtils();
    
    public ProfileFragment() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_profile, container, false);    	
    	// AQuery bound to the inflated root, so the picture lookups search this fragment's layout
    	// only.
    	viewFinder = new AQuery(rootView);
    	return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Register the fragment for events
        EventBus.getDefault().register(this);        
        
        session = new UserSession(getActivity());
        profile = session.getUser();
        
        // A missing picture key loads an empty picture, as in the menu; any other missing key
        // leaves the fields after it unfilled.
        try {        	
        	// load profile picture
        	String profile_pic = profile.optString("profile_pic");
			// The avatar and its background load the same URL with memory and file caching, each
			// reporting to its own loader.
			viewFinder.id(R.id.profile_pic).image(profile_pic, true, true, 0, 0, new ProfileAvatarLoader(this));
			viewFinder.id(R.id.profile_pic_bg).image(profile_pic, true, true, 0, 0, new ProfileCroppedAvatarLoader(this));
        	
    		// load user information
    		nameEdit.setText(profile.getString("name"));
    		mobileNoEdit.setText(profile.getString("mobile_no"));
    		// The field gets a fixed placeholder instead of a real password; updateProfile
    		// compares against it to tell whether the user typed a new one.
    		passwordEdit.setText(unchangedPassword);
    		emailEdit.setText(profile.getString("email"));
    		emailEdit.setEnabled(false);
    		
    		shortNameEdit.setText(profile.getString("shortname"));
    		shortNameEdit.setEnabled(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Once update button is clicked
        updateButton.setOnClickListener(new ProfileSaveClickListener(this));
        
        apiHelper.setLoading(getActivity(), false);
    }
    
    /**
     * Sends the edited profile of the given user to the server.
     * The password is only sent when it was changed.
     */
    static void updateProfile(ProfileFragment fragment, int userId) {
    	// Static, so every field, the client and the helper are read from the passed fragment
    	// instance.
    	fragment.httpClient = fragment.apiHelper.getApiClient(fragment.getActivity(), fragment.httpClient);
    	
    	// build the url
    	FragmentActivity activity = fragment.getActivity();
    	String the_url = fragment.apiHelper.decode(fragment.getActivity(), fragment.profileUrl);
    	// For a decoded base B and userId 42, the request goes to buildUrl(B/42).
    	String url = fragment.apiHelper.buildUrl(activity, the_url + "/" + userId);
    	
    	RequestParams params = new RequestParams();
    	params.put("name", fragment.nameEdit.getText().toString());
    	params.put("mobile_no", fragment.mobileNoEdit.getText().toString());
    	String password = fragment.passwordEdit.getText().toString();
    	// If the placeholder is left as is, no password parameter is sent; email and short name
    	// are never sent at all.
    	if (!password.equals(fragment.unchangedPassword)) {
    		params.put("password", password);
    	}
    	
    	// Runs asynchronously; the result reaches ProfileUpdateCallback, not this method.
    	fragment.httpClient.post(url, params, new ProfileUpdateCallback(fragment));
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onActivityCreated; the empty onEvent handler below gives
        // the bus a subscriber method for this fragment.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * The event handler for the Event bus
     * **/
    public void onEvent(TextValue event) {
    	
    }
    
    /**
     * Called to ask the fragment to save its current dynamic state, so it can later be reconstructed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Shows the first error message found in the "data" object of the response.
     */
    static void showErrors(ProfileFragment fragment, JSONObject response) {
    	// Expects response.data to map each field name to an array of messages; any other shape
    	// ends in the catch and nothing is shown.
    	try {
    		JSONObject data = response.getJSONObject("data");
    		Map<String, JSONArray> errors = new HashMap<String, JSONArray>();
    		Iterator<String> keys = data.keys();
    		String firstKey = "";
    		// Every field is collected, but only the first key the iterator yields is used: data
    		// {"mobile_no":["is taken"]} shows "is taken", and an empty data object shows nothing.
    		while (keys.hasNext()) {
    			String key = keys.next();
    			if (firstKey.isEmpty()) {
    				firstKey = key;
    			}
    			errors.put(key, data.getJSONArray(key));
    		}
    		if (!errors.isEmpty()) {
    			// An empty array for that key makes getString(0) throw, so no message appears.
    			String message = errors.get(firstKey).getString(0);
    			fragment.apiHelper.showMessage(fragment.getActivity(), message);
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
}

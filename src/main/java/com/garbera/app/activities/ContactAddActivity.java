/*
 * Collects a new contact's name, mobile number and notes and posts them to the server. onCreate
 * loads the session user and hands this activity to the add button's click listener and to the ad
 * listener. addContact is the request path: it takes a Contact built by its caller and passes that
 * contact and this activity to the response handler. showErrors turns a validation response's data
 * object into a single message. Analytics sessions open in onStart and close in onStop.
 */
package com.garbera.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;
import com.garbera.app.models.Contact;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ContactAddActivity extends RoboSherlockActivity {
	@InjectView(R.id.contact_name)
	EditText nameInput;
	@InjectView(R.id.contact_mobile_no)
	EditText mobileInput;
	@InjectView(R.id.contact_notes)
	EditText notesInput;
	@InjectView(R.id.contact_add_btn)
	Button addButton;

    @InjectResource(R.string.contact_add_btn)
    String contactAddText;
    @InjectResource(R.string.save_changes_btn_press)
    String saveChangesPressText;

    @InjectResource(R.string.msg_generic_something_wrong)
    String somethingWrongText;
    @InjectResource(R.string.msg_no_connection)
    String noConnectionText;

    @InjectResource(R.string.aa)
    String contactsUrl;
	
    private UserSession sessionStore;
    /**
     * Session user read in onCreate. Its id is sent as the owner of each new contact.
     */
    JSONObject userData;
    Activity activity = this;
    AppUtils appUtils = new AppUtils();
    /**
     * Null until the first addContact call, which stores the client returned by getApiClient for
     * later calls.
     */
    AsyncHttpClient httpClient;
    private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_contact_add);
	    
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
	    
	    sessionStore = new UserSession(activity);
	    userData = sessionStore.getUser();

		// The listener receives this activity, which lets it reach the package-private addContact
		// and showErrors.
		addButton.setOnClickListener(new AddClickListener(ContactAddActivity.this));

        AdView adView = (AdView)activity.findViewById(R.id.adView);
        // The ad view starts hidden. An ad is requested only when a network is available.
        adView.setVisibility(View.GONE);

        // Fetch An Ad For This Activity
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // The test-device flag is compared ignoring case.
        if(activity.getResources().getString(R.string.admob_test_show).equalsIgnoreCase("yes")) {
            adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adBuilder.addTestDevice(activity.getResources().getString(R.string.admob_test_device_id));
        }
        if(appUtils.isNetworkAvailable(activity)) {
            adView.loadAd(adBuilder.build());
            adView.setAdListener(new AddAdViewListener(ContactAddActivity.this, adView));
        }
	}

    void addContact(Contact newContact) {
        httpClient = appUtils.getApiClient(activity, httpClient);
        // Posts to the decoded base with no id appended, unlike the edit screen, which adds "/"
        // and the contact id.
        String url = appUtils.buildUrl(activity, appUtils.decode(activity, contactsUrl));

        RequestParams params = new RequestParams();
        try {
            // The id is sent as stored in the session JSON. If it is missing, the exception is
            // logged and the POST goes out without user_id.
            params.put("user_id", userData.get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These keys are literals, while the edit screen reads its keys from resources. Renaming
        // one set does not rename the other.
        params.put("name", newContact.name);
        params.put("mobile_no", newContact.mobileNo);
        params.put("notes", newContact.notes);

        // newContact is handed to the handler, so the handler still has the submitted values when
        // the asynchronous response arrives.
        httpClient.post(url, params, new AddContactResponseHandler(ContactAddActivity.this, newContact));
    }

    // Shows the first error message found in the response's data object.
    void showErrors(JSONObject response) {
        try {
            // Each field name maps to an array of messages. Only the first message of the first
            // key the iterator returns is shown.
            JSONObject errors = response.getJSONObject("data");
            Map<String, JSONArray> errorMap = new HashMap<String, JSONArray>();
            Iterator<String> keys = errors.keys();
            String firstKey = "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (firstKey.isEmpty()) {
                    firstKey = key;
                }
                errorMap.put(key, errors.getJSONArray(key));
            }
            // An empty data object shows nothing. Any JSONException, including an empty first
            // array, is only logged.
            if (!errorMap.isEmpty()) {
                String message = errorMap.get(firstKey).getString(0);
                appUtils.showMessage(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.contact_add, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up behaves like back and does not open a fixed parent screen.
	            super.onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session with the decoded key. onStop closes it, one session per
        // visible period.
        FlurryAgent.onStartSession(activity, appUtils.decode(activity, activity.getResources().getString(R.string.flurry_application_key)));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with onStart.
        FlurryAgent.onEndSession(activity);
    }

}

/*
 * Shows one locally stored contact for editing and lets the user save changes, open a
 * conversation, dial the number or delete the contact. onCreate looks up the contact in the local
 * database by the id carried in the starting intent, fills the three text fields, and hands this
 * activity to the listener classes for the save button and the ad view. updateContact and
 * deleteContact send a PUT or a DELETE to the same per-contact URL through the shared httpClient
 * field. Their response handlers are also given this activity, and showErrors turns a validation
 * response into one message. Request and JSON field names come from string resources rather than
 * literals.
 */
package com.garbera.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.query.Select;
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

public class ContactActivity extends RoboSherlockActivity {
	@InjectView(R.id.contact_name)
	EditText nameInput;
	@InjectView(R.id.contact_mobile_no)
	EditText mobileInput;
	@InjectView(R.id.contact_notes)
	EditText notesInput;
	@InjectView(R.id.update_contact_btn)
	Button updateButton;

    @InjectResource(R.string.save_changes_btn)
    String saveChangesText;
    @InjectResource(R.string.save_changes_btn_press)
    String saveChangesPressText;

    @InjectResource(R.string.msg_generic_something_wrong)
    String somethingWrongText;
    @InjectResource(R.string.msg_no_connection)
    String noConnectionText;
    @InjectResource(R.string.title_activity_contact)
    String titleText;
    @InjectResource(R.string.msg_contact_updated)
    String contactUpdatedText;
    @InjectResource(R.string.yes_label)
    String yesLabel;
    @InjectResource(R.string.no_label)
    String noLabel;
    @InjectResource(R.string.msg_delete_contact_confirm)
    String deleteConfirmText;
    @InjectResource(R.string.msg_delete_process)
    String deleteProcessText;

    /**
     * The keys below decide both the parameter names sent to the server and the fields read from
     * the session user, so changing a resource changes the request.
     */
    @InjectResource(R.string.field_contact_id)
    String contactIdKey;
    @InjectResource(R.string.field_id)
    String idKey;
    @InjectResource(R.string.field_data)
    String dataKey;
    @InjectResource(R.string.field_user_id)
    String userIdKey;
    @InjectResource(R.string.field_name)
    String nameKey;
    @InjectResource(R.string.field_mobile_no)
    String mobileNoKey;
    @InjectResource(R.string.field_notes)
    String notesKey;
    @InjectResource(R.string.field_date_updated)
    String dateUpdatedKey;
    @InjectResource(R.string.field_contact_pic)
    String contactPicKey;

    @InjectResource(R.string.field_status)
    String statusKey;
    @InjectResource(R.string.status_ok)
    String statusOkText;
    @InjectResource(R.string.status_invalid_input)
    String statusInvalidInputText;

    @InjectResource(R.string.aa)
    String contactsUrl;
	
    private UserSession sessionStore;
    /**
     * Session user read once in onCreate; its idKey field is sent as the owner of every update.
     */
    JSONObject userData;
	Contact contact;
    private Intent intent;
    Activity activity = this;
    AppUtils appUtils = new AppUtils();
    private AQuery imageLoader;
    /**
     * Shared by updateContact and deleteContact. It is null until the first request, and each
     * request passes the current value to getApiClient and stores the result back.
     */
    AsyncHttpClient httpClient;
    private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_contact);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(titleText);
	    
	    sessionStore = new UserSession(activity);
	    userData = sessionStore.getUser();
	    
	    // Falls back to 0 when the intent carries no id, and the Select then looks for a row whose
	    // contact_id is 0.
	    int contactId = getIntent().getIntExtra(contactIdKey, 0);
		contact = new Select()
		.from(Contact.class)
		.where("contact_id = ?", contactId)
		.executeSingle();
		
	    imageLoader = new AQuery(activity);
		// Must run after imageLoader is created, because populateFields uses it to load the
		// pictures.
		populateFields(contact);


		
		// The listener is given this activity, so it can reach package-private methods such as
		// updateContact.
		updateButton.setOnClickListener(new ContactButtonListener(ContactActivity.this));

        AppUtils.setLoading(activity, true);
        // The ad view starts hidden, and an ad is requested only when a network is available, so
        // without a connection it stays gone.
        AdView adView = (AdView)activity.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        // Fetch An Ad For This Activity
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // The test-device setting is compared ignoring case, so "yes", "Yes" and "YES" all enable
        // the emulator and the configured device.
        if(activity.getResources().getString(R.string.admob_test_show).equalsIgnoreCase("yes")) {
            adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adBuilder.addTestDevice(activity.getResources().getString(R.string.admob_test_device_id));
        }
        if(appUtils.isNetworkAvailable(activity)) {
            adView.loadAd(adBuilder.build());
            adView.setAdListener(new AdViewListener(ContactActivity.this, adView));
        }
	}

    void updateContact() {
        // The button shows its pressed text and is disabled before the request is sent, so a
        // second tap cannot send a duplicate PUT. Nothing in this method turns it back on.
        updateButton.setText(saveChangesPressText);
        updateButton.setEnabled(false);

        httpClient = appUtils.getApiClient(activity, httpClient);
        // The decoded base gets "/" plus the contact id appended, so a contact with id 42 is saved
        // to the decoded base followed by "/42".
        String url = appUtils.buildUrl(activity, appUtils.decode(activity, contactsUrl) + "/" + contact.contactId);

        RequestParams params = new RequestParams();
        params.put(nameKey, nameInput.getText().toString());
        params.put(mobileNoKey, mobileInput.getText().toString());
        params.put(notesKey, notesInput.getText().toString());
        // If the session user has no id, the JSONException is only logged and the PUT still goes
        // out without the user id parameter.
        try {
            params.put(userIdKey, Integer.valueOf(userData.getInt(idKey)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is asynchronous, and the result reaches the handler built around this
        // activity rather than the code here.
        httpClient.put(url, params, new UpdateContactResponseHandler(ContactActivity.this));
    }

    // Shows the first error message found in the response's data object.
    void showErrors(JSONObject response) {
        try {
            // The data object is read as field name to array of messages. For example,
            // {"name":["required"],"mobile_no":["taken"]} shows "required".
            JSONObject errors = response.getJSONObject(dataKey);
            Map<String, JSONArray> errorMap = new HashMap<String, JSONArray>();
            Iterator<String> keys = errors.keys();
            // Keeps the first key the iterator returns; later keys only fill errorMap.
            String firstKey = "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (firstKey.isEmpty()) {
                    firstKey = key;
                }
                errorMap.put(key, errors.getJSONArray(key));
            }
            // An empty data object shows no message at all.
            if (!errorMap.isEmpty()) {
                String message = errorMap.get(firstKey).getString(0);
                appUtils.showMessage(activity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void populateFields(Contact contactData) {
        // The picture is fetched only when contactPic is non-empty. The same image goes into both
        // the foreground and background views, each with its own listener.
        if(!contactData.contactPic.isEmpty()) {
            String contactPic = contactData.contactPic;
            // Both memory and file caching are enabled, so reopening the same contact can reuse
            // the downloaded picture.
            imageLoader.id(R.id.contact_pic).image(contactPic, true, true, 0, 0, new ContactPicLoadListener(ContactActivity.this));
            imageLoader.id(R.id.contact_pic_bg).image(contactPic, true, true, 0, 0, new ContactPicBgLoadListener(ContactActivity.this));
        }
        
        nameInput.setText(contactData.name);
		mobileInput.setText(contactData.mobileNo);
		notesInput.setText(contactData.notes);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.contact, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up acts exactly like back and returns to whatever activity lies underneath.
	            super.onBackPressed();
	            return true;
	        case R.id.action_message:
	    		intent = new Intent(activity, ConversationActivity.class);
	    		// The number is passed under the same key that is used as the mobile-number
	    		// request field.
	    		intent.putExtra(mobileNoKey, contact.mobileNo);
	    		activity.startActivity(intent);
	    		return true;
	        case R.id.action_call:
	    		// ACTION_DIAL only opens the dialer with "tel:" plus the stored number filled in.
	    		// The user still has to place the call.
	    		intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.mobileNo));
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		activity.startActivity(intent);
	        	return true;
	        case R.id.action_delete:
	    		// Deletion starts only from this confirmation dialog. Both buttons get listeners
	    		// that hold this activity.
	    		new AlertDialog.Builder(activity)
	    			.setTitle(null)
	    			.setMessage(deleteConfirmText)
	    			.setPositiveButton(yesLabel, new DeleteConfirmListener(ContactActivity.this))
	    			.setNegativeButton(noLabel, new DeleteCancelListener(ContactActivity.this))
	    			.show();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

    void deleteContact() {
        // Unlike updateContact, no button is disabled here. The user only gets a short toast while
        // the request runs.
        Toast.makeText(activity, deleteProcessText, Toast.LENGTH_SHORT).show();

        httpClient = appUtils.getApiClient(activity, httpClient);
        // Uses the same URL as updateContact, the decoded base plus "/" plus the contact id.
        String url = appUtils.buildUrl(activity, appUtils.decode(activity, contactsUrl) + "/" + contact.contactId);

        httpClient.delete(url, new DeleteContactResponseHandler(ContactActivity.this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session is opened here and closed in onStop, so each visible period is one
        // session. The key is passed through decode rather than used as stored.
        FlurryAgent.onStartSession(activity, appUtils.decode(activity, activity.getResources().getString(R.string.flurry_application_key)));
    }
	
	@Override
	protected void onStop() {
	   super.onStop();
	   
	   // Closes the session opened in onStart, so the two calls stay paired for each visible
	   // period.
	   FlurryAgent.onEndSession(activity);
	}

}

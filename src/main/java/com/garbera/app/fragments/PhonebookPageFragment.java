/*
 * Shows the signed-in user's contacts from the local Contact table in a pull-to-refresh list with
 * a banner ad. onActivityCreated resolves the user id from the session and calls loadContacts,
 * which fills the shared contacts list from the database or, when there are none, requests them
 * through PhonebookContactsCallback. onResume then reloads the same list sorted by name. The list,
 * adapter and session are reused across retained-instance reattachment, and the options menu opens
 * the sync and add-contact screens.
 */
package com.garbera.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.query.Select;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbera.app.R;
import com.garbera.app.activities.ContactAddActivity;
import com.garbera.app.activities.ContactSyncActivity;
import com.garbera.app.adapters.PhonebookAdapter;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;
import com.garbera.app.models.Contact;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/*
 * Phonebook Page
 *
 */
public class PhonebookPageFragment extends RoboSherlockFragment {	
	@InjectView(R.id.pulltorefresh_listview) PullToRefreshListView listView;
    @InjectView(R.id.progress_bar) RelativeLayout progressBar;
    
    @InjectResource(R.string.msg_contact_sync_empty) String syncEmptyMessage;
    @InjectResource(R.string.yes_label) String yesLabel;
    @InjectResource(R.string.no_label) String noLabel;
    @InjectResource(R.string.field_contact_id) String contactIdField;
    
	@InjectResource(R.string.field_id) String idField;
	@InjectResource(R.string.field_data) String dataField;
	@InjectResource(R.string.field_user_id) String userIdField;
	@InjectResource(R.string.field_name) String nameField;
	@InjectResource(R.string.field_mobile_no) String mobileNoField;
	@InjectResource(R.string.field_notes) String notesField;
	@InjectResource(R.string.field_date_updated) String dateUpdatedField;
	@InjectResource(R.string.field_contact_pic) String contactPicField;
	@InjectResource(R.string.field_access_token) String accessTokenField;
	
	@InjectResource(R.string.aa) String contactsUrl;
	
    Activity activity;
    private AsyncHttpClient httpClient;
	
    ArrayAdapter<Contact> adapter;
    
    private UserSession session;
    
    /**
     * Backing list shared with the adapter: loadContacts appends to it and onResume clears and
     * refills it, so notifyDataSetChanged only reflects changes made to this one instance.
     */
    ArrayList<Contact> contacts;
    
    private Intent intent;
    
    AdView adView;
    
    /**
     * Stays 0 when no user is logged in or the id field is missing, and the queries then select
     * rows whose contact_user_id is 0.
     */
    int userId = 0;
    
    private AppUtils apiHelper = new AppUtils();
    
    public PhonebookPageFragment() {
        // A retained instance keeps its fields across configuration changes, which is why
        // onActivityCreated creates the session, list and adapter only while they are still null.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_page_phonebook, container, false);

		adView = (AdView) rootView.findViewById(R.id.adView);
		// Starts hidden; any later visibility change is left to the ad listener set in
		// onActivityCreated.
		adView.setVisibility(View.GONE);
		
		return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a retained instance is reattached, getActivity returns the new activity, so the
        // cached reference is replaced.
        if (activity != getActivity()) {
        	activity = getActivity();
        }
        
        // Set the listview and progress bar visibility
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        
        if (session == null) {
	        session = new UserSession(activity);
        }
        
        if (contacts == null) {
        	contacts = new ArrayList<Contact>();
        }
        
        if (adapter == null) {
        	adapter = new PhonebookAdapter(activity, contacts);
        }
        
        httpClient = apiHelper.getApiClient(activity, httpClient);
        
        if (session.isLoggedIn()){
        	JSONObject current_user = session.getUser();
        	try {
				userId = current_user.getInt(idField);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        // Puts the list in its refreshing state before loading; showContacts ends it with
        // onRefreshComplete.
        listView.setRefreshing();
        loadContacts();
        
        // Set a listener to be invoked when the list should be refreshed.
    	listView.setOnRefreshListener(new PhonebookRefreshListener(this));
    	
    	// Click event for single list row
    	listView.setOnItemClickListener(new PhonebookContactClickListener(this));
    	
    	// Create an ad request
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Test devices are added only when the admob_test_show resource reads yes in any letter
        // case; the device id comes from another resource.
        if (activity.getResources().getString(R.string.admob_test_show).equalsIgnoreCase("yes")) {
            // Indicate this is a test request
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adRequestBuilder.addTestDevice(activity.getResources().getString(R.string.admob_test_device_id));
        }
                
        // Without a network, no ad request is made and no ad listener is set.
        if (apiHelper.isNetworkAvailable(activity)) {
        	AdRequest adRequest = adRequestBuilder.build();
        	adView.loadAd(adRequest);
        	
	        // Set a listener to be invoked when the ad is loaded.
	        adView.setAdListener(new PhonebookAdLoadedListener(this));
        }
    }
    
    /**
     * Called to ask the fragment to save its current dynamic state, so it can later be reconstructed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Load contacts from database
     * */
    @SuppressWarnings("unchecked")
	private void loadContacts() {
    	// Loads this user's rows in database order; onResume runs the query again sorted by name.
    	List<Contact> phonebookData = new Select().from(Contact.class)
    			.where("contact_user_id = ?", userId)
    			.execute();
    			
    	// An empty result starts a server fetch at once rather than asking through showSyncPrompt,
    	// and the list stays hidden behind the progress bar until showContacts is called.
    	if (phonebookData != null && phonebookData.size() > 0  ) {
    		for (Contact contact : phonebookData) {
	        	contacts.add(contact);
	        }
    		
        	listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
    		showContacts();
    	} else {
    		syncContacts();
    	}
    }
    
    /**
     * Asks whether the contacts should be synced
     * */
    static void showSyncPrompt(PhonebookPageFragment fragment) {
    	// Uses the fragment's stored activity, so it needs onActivityCreated to have run; yes goes
    	// to PhonebookSyncDialogListener and no to PhonebookDismissListener.
    	AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
    	builder.setTitle(null);
    	builder.setMessage(fragment.syncEmptyMessage);
    	builder.setPositiveButton(fragment.yesLabel, new PhonebookSyncDialogListener(fragment));
    	builder.setNegativeButton(fragment.noLabel, new PhonebookDismissListener(fragment));
    	builder.show();
    }
    
	/**
	 * Syncing the contacts
	 * */
	final void syncContacts() {
    	// build the url
    	String the_url = apiHelper.decode(activity, contactsUrl);
    	// With a decoded base B, token T and userId 5, the string becomes
    	// B?<accessTokenField>=T&user_id=5 before buildUrl processes it.
    	StringBuilder stringBuilder = new StringBuilder(the_url + "?");
    	stringBuilder.append(accessTokenField + "=" + session.getAccessToken());
		stringBuilder.append("&user_id=" + userId);
		
		final String url = apiHelper.buildUrl(activity, stringBuilder.toString());
		
		httpClient.get(url, new PhonebookContactsCallback(this));
		
    }
	@Override
    public void onResume() {
        super.onResume();
    	List<Contact> phonebookData = new Select().from(Contact.class)
    			.where("contact_user_id = ?", userId)
    			.orderBy("contact_name asc")
    			.execute();
    	
        // Cleared before refilling, so the list mirrors the table in name order instead of growing
        // on each resume.
        contacts.clear();    	
        
        
        if (phonebookData != null && phonebookData.size() > 0  ) {
        	for (Contact contact : phonebookData) {
	        	contacts.add(contact);
	        }
        }

        // Called even when the query found nothing, so an emptied table shows an empty list.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.phonebook, menu);     
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the two handled items; any other id returns false so the menu item falls
        // through to other handlers.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_sync:
            	intent = new Intent(activity, ContactSyncActivity.class);
				activity.startActivity(intent);
            	
            	break;     
            case R.id.action_contact_add:
            	intent = new Intent(getActivity(), ContactAddActivity.class);
				getActivity().startActivity(intent);
            	
            	break;     
            default:
                result = false;
                break;
        }
        
        return result;
    }
    
    /**
     * Ends the pull-to-refresh state and replaces the progress bar with the list.
     */
    final void showContacts() {
    	listView.onRefreshComplete();
    	listView.setVisibility(View.VISIBLE);
    	progressBar.destroyDrawingCache();
        progressBar.setVisibility(View.GONE);
    }
    
}

/*
 * Finds contacts that the signed-in user has not yet stored locally and uploads them when asked.
 * onCreate shows the progress bar and starts LoadContactsTask with this activity.
 * filterNewContacts, setLoading and updateCount are package-visible, so helpers holding the
 * activity can drop known numbers, swap the spinner for the count and refresh the remaining total.
 * startSync hands the contacts list to SyncContactsTask when a network is available. Within this
 * class, only updateCount changes syncedCount, counting it down and never below zero.
 */
package com.garbera.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ContactSyncActivity extends RoboSherlockActivity {
	@InjectView(R.id.sync_btn)
	Button syncButton;
	
	@InjectView(R.id.contact_sync_msg)
	TextView syncMsgText;
	@InjectView(R.id.count)
	TextView countText;
	@InjectView(R.id.count_progressbar)
	ProgressBar progressBar;
	
	/**
	 * The list that startSync passes whole to SyncContactsTask.
	 */
	ArrayList<Contact> contacts;
	
    @InjectResource(R.string.contact_sync_btn)
    String syncBtnText;
    @InjectResource(R.string.contact_sync_btn_press)
    String syncBtnPressText;

    @InjectResource(R.string.msg_no_connection)
    String noConnectionText;
    @InjectResource(R.string.msg_contact_sync_found)
    String syncFoundText;
    @InjectResource(R.string.msg_contact_sync_done)
    String syncDoneText;

    @InjectResource(R.string.aa)
    String contactsUrl;
	
    private UserSession sessionStore;
    private JSONObject userData;
    /**
     * Reused for every lookup in filterNewContacts and holds the last query's result.
     */
    private Contact existingContact;
    private ActionBar actionBar;
    /**
     * Number of contacts still to sync, shown in countText by updateCount.
     */
    int syncedCount = 0;
    Activity activity = this;
    AppUtils appUtils = new AppUtils();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_contact_sync);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
	    
	    sessionStore = new UserSession(activity);
	    userData = sessionStore.getUser();
	    
	    // Shows the spinner before the loading task starts, so the count is hidden until loading
	    // finishes.
	    setLoading(true);
	    new LoadContactsTask(ContactSyncActivity.this).execute();
	    
	    syncButton.setOnClickListener(new SyncClickListener(ContactSyncActivity.this));

        AdView adView = (AdView)activity.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        // Fetch An Ad For This Activity
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if(activity.getResources().getString(R.string.admob_test_show).equalsIgnoreCase("yes")) {
            adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adBuilder.addTestDevice(activity.getResources().getString(R.string.admob_test_device_id));
        }
        if(appUtils.isNetworkAvailable(activity)) {
            adView.loadAd(adBuilder.build());
            adView.setAdListener(new SyncAdViewListener(ContactSyncActivity.this, adView));
        }
	}

    // Shows how many contacts are left to sync, optionally counting one down first.
    void updateCount(boolean decrement) {
        if (decrement) {
            // Counting down from 1 reaches 0, and a stray extra decrement that would give -1 is
            // clamped back to 0.
            syncedCount--;
            if (syncedCount < 0) {
                syncedCount = 0;
            }
        }
        countText.setText(Integer.toString(syncedCount));
        // While contacts remain, the found message and the button show. At zero the button's text
        // and enabled state are reset before it is hidden, so it is usable if shown again.
        if (syncedCount > 0) {
            syncMsgText.setText(syncFoundText);
            syncButton.setVisibility(View.VISIBLE);
        } else {
            syncMsgText.setText(syncDoneText);
            syncButton.setText(syncBtnText);
            syncButton.setEnabled(true);
            syncButton.setVisibility(View.GONE);
        }
    }

    void startSync() {
        if (appUtils.isNetworkAvailable(activity)) {
            // The list is wrapped in a one-element array because AsyncTask.execute takes varargs.
            new SyncContactsTask(ContactSyncActivity.this, activity).execute(new ArrayList[]{contacts});
        } else {
            Toast.makeText(activity, noConnectionText, Toast.LENGTH_SHORT).show();
            // Without a network, the button goes back to its normal text and is enabled again so
            // the user can retry.
            syncButton.setText(syncBtnText);
            syncButton.setEnabled(true);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.contact_sync, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            super.onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	
	/**
	 * Keeps only contacts with no local row for this user and mobile number. For example, three
	 * contacts with one number already stored give two.
	 */
	ArrayList<Contact> filterNewContacts(ArrayList<Contact> genContacts) {
		ArrayList<Contact> newContacts = new ArrayList<Contact>();
		int conCount = genContacts.size();
		
		for (int i = 0; i < conCount; i++) {
			try {
				// The user id is read again on every pass. If it is missing, the exception skips
				// that contact, so no contact is returned.
				int userId = userData.getInt("id");
				// Matches on user id and exact mobile number only, so a stored contact with a
				// different name still counts as existing.
				existingContact = new Select()
				.from(Contact.class)
				.where("contact_user_id = ? AND contact_mobile_no = ?", userId, genContacts.get(i).mobileNo)
				.executeSingle();
			
				// Two input contacts with the same new number are both kept, because only the
				// local database is checked.
				if (existingContact == null) {
					newContacts.add(genContacts.get(i));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return newContacts;
	}
	
	void setLoading(boolean flag) {
		// The spinner and the count are always shown the opposite way from each other.
		if (!flag) {		      	
	      	progressBar.setVisibility(View.GONE);
	      	countText.setVisibility(View.VISIBLE);	
		} else {
	      	progressBar.setVisibility(View.VISIBLE);
	      	countText.setVisibility(View.GONE);	
		} 
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session with the decoded key, and onStop closes it.
        FlurryAgent.onStartSession(activity, appUtils.decode(activity, activity.getResources().getString(R.string.flurry_application_key)));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Ends the session opened in onStart.
        FlurryAgent.onEndSession(activity);
    }
	
}

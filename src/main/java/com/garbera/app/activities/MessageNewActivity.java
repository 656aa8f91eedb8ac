/*
 * Compose screen for sending a text to a number that is typed in or picked from locally saved
 * contacts. onCreate loads the session user, applies the per-user length limit, fills the
 * autocomplete from the Contact table and prepares an ad banner. The send button's listener checks
 * the inputs and calls the static sendMessage. sendMessage locks the button and posts to the
 * server with SendResponseHandler. showFirstError and clearInputs are static helpers that act on a
 * given activity: the first shows a server validation error, the second empties both fields.
 */
package com.garbera.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.garbera.app.R;
import com.garbera.app.models.Contact;
import com.garbera.app.models.Conversation;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class MessageNewActivity extends RoboSherlockActivity {

	@InjectView(R.id.to_no)
	AutoCompleteTextView toNoInput;
	@InjectView(R.id.text)
	EditText textInput;
	@InjectView(R.id.message_new_btn)
	Button sendButton;

	@InjectResource(R.string.field_id)
	String idField;
	@InjectResource(R.string.field_user_id)
	String userIdField;
	@InjectResource(R.string.field_to_no)
	String toNoField;
	@InjectResource(R.string.field_text)
	String textField;
	@InjectResource(R.string.field_data)
	String dataField;
	@InjectResource(R.string.field_status)
	String statusField;
	@InjectResource(R.string.field_date_added)
	String dateAddedField;
	@InjectResource(R.string.event_message_sent)
	String eventMessageSent;
	@InjectResource(R.string.msg_no_connection)
	String noConnectionMessage;
	@InjectResource(R.string.message_new_btn)
	String newButtonLabel;
	@InjectResource(R.string.message_new_btn_process)
	String sendingLabel;
	@InjectResource(R.string.status_invalid_input)
	String invalidInputMessage;
	@InjectResource(R.string.msg_generic_something_wrong)
	String somethingWrongMessage;
	@InjectResource(R.string.other_outbox)
	String outboxLabel;
	@InjectResource(R.string.field_profile_pic)
	String profilePicField;
	@InjectResource(R.string.field_character_limit)
	String characterLimitField;

	@InjectResource(R.string.aaa)
	String sendUrl;
	@InjectResource(R.string.msg_sms_sent)
	String sentMessage;

	Conversation message;
	JSONObject userInfo;
	UserSession session;
	AsyncHttpClient apiClient;
	private ActionBar actionBar;
	/**
	 * Assigned at construction, so listeners and static helpers can reach the Activity context
	 * through it.
	 */
	Activity activity = this;
	AppUtils helper = new AppUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_new);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		session = new UserSession(activity);

		// The returned JSON supplies the user id used in requests and the character limit.
		userInfo = session.getUser();

		message = new Conversation();

		try {
			// If the limit key is missing, the exception is printed and the text field stays
			// unlimited.
			int characterLimit = userInfo.getInt(characterLimitField);
			textInput
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							characterLimit) });
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must run before the adapter is built, because contactNames is only assigned inside
		// loadContacts.
		loadContacts();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, contactNames);

		toNoInput.setAdapter(adapter);
		toNoInput
				.setOnItemClickListener(new ContactSelectListener(this));

		// Needs the public onEvent method below to exist. The registration is removed again in
		// onDestroy.
		EventBus.getDefault().register(activity);

		sendButton.setOnClickListener(new MessageSendClickListener(this));

		// The banner stays hidden until AdVisibilityListener sees an ad load. With no network,
		// nothing is requested and it stays hidden.
		AdView adView = (AdView) activity.findViewById(R.id.adView);
		adView.setVisibility(View.GONE);

		AdRequest.Builder adRequest = new AdRequest.Builder();

		if (activity.getResources().getString(R.string.admob_test_show)
				.equalsIgnoreCase("yes")) {
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adRequest.addTestDevice(activity.getResources().getString(
					R.string.admob_test_device_id));
		}

		if (helper.isNetworkAvailable(activity)) {
			adView.loadAd(adRequest.build());
			adView.setAdListener(new AdVisibilityListener(this, adView));
		}

	}

	/**
	 * Disables and relabels the send button before the request, so it cannot be pressed again
	 * while waiting. getApiClient is handed the existing client so that client can be reused. The
	 * parameters are the user id from the session JSON, the recipient as typed and the text. If
	 * reading the id throws, no request is sent.
	 */
	static void sendMessage(MessageNewActivity target, String toNo, String text) {

		AppUtils.setLoading(target.activity, false);

		target.sendButton.setEnabled(false);
		target.sendButton.setText(target.sendingLabel);

		target.apiClient = AppUtils.getApiClient(target.activity,
				target.apiClient);

		try {

			String url = AppUtils.buildUrl(target.activity,
					AppUtils.decode(target.activity, target.sendUrl));
			RequestParams params = new RequestParams();
			params.put(target.userIdField,
					Integer.valueOf(target.userInfo.getInt(target.idField)));
			params.put(target.toNoField, toNo);
			params.put(target.textField, text);

			target.apiClient.post(url, params, new SendResponseHandler(target));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	static void clearInputs(MessageNewActivity target) {
		target.toNoInput.setText("");
		target.textInput.setText("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.new_message, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed(); // This is called when the Home (Up) button
									// is pressed in the Action Bar.
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Empty subscriber method. EventBus will not register a class that has none.
	 */
	public void onEvent(TextValue message) {

	}

	// Shows the first message of the first field listed under "data".
	static void showFirstError(MessageNewActivity target, JSONObject response) {

		try {

			// Expects a "data" object that maps each field to an array of messages. Without it,
			// the exception is printed and nothing is shown.
			JSONObject data = response.getJSONObject("data");
			Map<String, JSONArray> errors = new HashMap<String, JSONArray>();
			Iterator<String> keys = data.keys();
			// The first key from the iterator is kept while every array is collected. Example:
			// data {"to_no":["Invalid number"]} shows "Invalid number", and an empty data object
			// shows nothing.
			String firstKey = "";

			while (keys.hasNext()) {
				String key = keys.next();
				if (firstKey.isEmpty()) {
					firstKey = key;
				}
				errors.put(key, data.getJSONArray(key));
			}

			if (!errors.isEmpty()) {
				String error = errors.get(firstKey).getString(0);
				AppUtils.showMessage(target.activity, error);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * List of contacts
	 */
	List<Contact> contacts;
	/**
	 * Parallel to contacts: index i holds the name of contacts.get(i).
	 */
	private String[] contactNames;

	private void loadContacts() {

		// Loads every saved contact, sorted by name, with no filter by user.
		contacts = new Select().from(Contact.class)
				.orderBy("contact_name asc").execute();

		int length = contacts.size();

		// An empty table yields a zero-length array, so the autocomplete simply offers nothing.
		if (length <= 0) {
			contactNames = new String[0];
			return;
		}

		contactNames = new String[length];

		int i = 0;

		for (Contact contact : contacts) {
			contactNames[i++] = contact.name;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(activity, helper.decode(activity,
				activity.getResources().getString(R.string.flurry_application_key)));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}

}

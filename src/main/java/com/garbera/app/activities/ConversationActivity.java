/*
 * Shows one conversation thread with a single phone number and lets the user reply to it. onCreate
 * wires the views, reads the signed-in user's JSON, looks up a saved contact for the number and
 * requests the first page. The response, refresh and send handlers are each given this activity,
 * so they can reach its fields and the static helpers showMessages, loadMoreMessages, sendMessage
 * and refreshMessages. Those helpers share the messages list, the adapter, the page counter and
 * selectedIndex. The rows shown and the scroll position come from these shared fields.
 */
package com.garbera.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbera.app.R;
import com.garbera.app.adapters.MessageAdapter;
import com.garbera.app.models.Contact;
import com.garbera.app.models.Conversation;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ConversationActivity extends RoboSherlockActivity {

	@InjectView(R.id.send_btn)
	ImageButton sendButton;
	@InjectView(R.id.text)
	EditText messageInput;
	@InjectView(R.id.progress_bar)
	RelativeLayout progressBar;
	@InjectView(R.id.pulltorefresh)
	PullToRefreshListView listView;

	@InjectResource(R.string.event_conversation_recent_update)
	String conversationRecentUpdateEvent;
	@InjectResource(R.string.msg_generic_something_wrong)
	String somethingWrongMessage;
	@InjectResource(R.string.msg_sms_sent)
	String sentMessage;
	@InjectResource(R.string.msg_no_connection)
	String noConnectionMessage;
	@InjectResource(R.string.msg_no_data_found)
	String noDataMessage;
	@InjectResource(R.string.event_message_sent)
	String messageSentEvent;
	@InjectResource(R.string.status_daily_limit_reached)
	String dailyLimitMessage;

	@InjectResource(R.string.field_id)
	String idField;
	@InjectResource(R.string.field_data)
	String dataField;
	@InjectResource(R.string.field_user_id)
	String userIdField;
	@InjectResource(R.string.field_mobile_no)
	String mobileNoField;
	@InjectResource(R.string.field_profile_pic)
	String profilePicField;
	@InjectResource(R.string.field_status)
	String statusField;
	@InjectResource(R.string.field_character_limit)
	String characterLimitField;
	@InjectResource(R.string.field_to_no)
	String toNoField;
	@InjectResource(R.string.field_text)
	String textField;
	@InjectResource(R.string.field_date_added)
	String dateAddedField;
	@InjectResource(R.string.field_msg)
	String msgField;
	@InjectResource(R.string.field_type)
	String typeField;
	@InjectResource(R.string.field_pic)
	String picField;

	@InjectResource(R.string.aaaa)
	String listUrl;
	@InjectResource(R.string.aaa)
	String sendUrl;

	@InjectResource(R.string.other_sync)
	String syncLabel;
	@InjectResource(R.string.other_outbox)
	String outboxLabel;
	@InjectResource(R.string.message_new_btn_process)
	String sendingLabel;

	/**
	 * Page size and current page go straight into the list URL. loadMessages resets page to 1, and
	 * loadMoreMessages adds one per call.
	 */
	int pageSize = 10;
	int page = 1;

	/**
	 * Backing list for the adapter. showMessages clears and refills it in place, so the adapter
	 * keeps holding the same list object.
	 */
	ArrayList<Conversation> messages;
	private Contact contact;

	JSONObject userInfo;
	UserSession session;
	MessageAdapter adapter;
	AsyncHttpClient apiClient;
	/**
	 * -1 means no position has been chosen yet, and showMessages then jumps to the last message.
	 * refreshMessages sets it to the old message count before reloading.
	 */
	int selectedIndex = -1;
	/**
	 * Number of the other party. It starts from the intent extra and is replaced by the stored
	 * contact's number when a contact is found.
	 */
	String mobileNo = "";
	Activity activity;
	AppUtils helper = new AppUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);

		// On a fresh instance all these fields are null, so each branch creates its object. The
		// checks only keep a value that already exists.
		if (activity == null) {
			activity = this;
		}
		if (apiClient == null) {
			apiClient = helper.getApiClient(getApplicationContext(), apiClient);
		}
		if (session == null) {
			session = new UserSession(activity);
		}
		if (userInfo == null) {
			userInfo = session.getUser();
		}
		if (messages == null) {
			messages = new ArrayList<Conversation>();
		}
		if (adapter == null) {
			adapter = new MessageAdapter(activity, messages);
		}

		// The user JSON gives the maximum message length. If that key is missing, the exception is
		// printed and the input stays unlimited.
		try {
			int characterLimit = userInfo.getInt(characterLimitField);
			messageInput
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							characterLimit) });
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The list stays hidden until showMessages either has rows to show or finds there are
		// none.
		listView.setVisibility(View.GONE);

		// Registering needs the public onEvent method further down. onDestroy removes this
		// registration.
		EventBus.getDefault().register(activity);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		mobileNo = intent.getStringExtra(mobileNoField);

		try {

			// Finds the saved contact owned by this user with exactly this number. executeSingle
			// yields null when no row matches, and the title logic below handles that case.
			contact = new Select()
					.from(Contact.class)
					.where("contact_user_id = ? AND contact_mobile_no = ?",
							userInfo.getInt("id"), mobileNo).executeSingle();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With no saved contact, the raw number becomes the title. Otherwise the contact name is
		// shown, and its stored number is used for every later request.
		if (contact == null) {
			actionBar.setTitle(mobileNo);
		} else {
			actionBar.setTitle(contact.name);
			mobileNo = contact.mobileNo;
		}

		loadMessages();

		sendButton.setOnClickListener(new SendClickListener(this));

		listView.setOnRefreshListener(new RefreshListener(this));

		helper.setLoading(activity, true);

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) activity.findViewById(R.id.adView);
		// The ad view starts hidden. An ad is requested only when isNetworkAvailable allows it.
		adView.setVisibility(View.GONE);

		AdRequest.Builder adRequest = new AdRequest.Builder();

		// When the admob_test_show string equals "yes" in any letter case, the emulator and the
		// configured device id are added as test devices.
		if (activity.getResources().getString(R.string.admob_test_show)
				.equalsIgnoreCase("yes")) {
			adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adRequest.addTestDevice(activity.getResources().getString(
					R.string.admob_test_device_id));
		}

		if (helper.isNetworkAvailable(activity)) {
			adView.loadAd(adRequest.build());
			adView.setAdListener(new AdLoadListener(this, adView));
		}

	}

	/**
	 * Posts a reply for this conversation with three parameters: the user id from the session
	 * JSON, the current mobileNo and the message text. The sending toast appears before the
	 * request, and the outcome is left to ReplyResponseHandler. If reading the user id throws, no
	 * request is sent.
	 */
	static void sendMessage(ConversationActivity target, Conversation message) {

		Toast.makeText(target.activity, target.sendingLabel, Toast.LENGTH_SHORT)
				.show();

		try {

			String url = AppUtils.buildUrl(target.activity,
					AppUtils.decode(target.activity, target.sendUrl));
			RequestParams params = new RequestParams();
			params.put(target.userIdField,
					Integer.valueOf(target.userInfo.getInt(target.idField)));
			params.put(target.toNoField, target.mobileNo);
			params.put(target.textField, message.text);

			target.apiClient.post(url, params, new ReplyResponseHandler(target));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Always requests page 1. For user id 42, number +1234 and the default size, the path ends in
	 * "/42?mobile_no=%2B1234&limit=10&page=1" before buildUrl processes it.
	 */
	final void loadMessages() {

		page = 1;

		try {

			String url = helper.decode(activity, listUrl) + "/"
					+ userInfo.getInt(idField) + "?mobile_no="
					+ Uri.encode(mobileNo) + "&limit=" + pageSize
					+ "&page=" + page;

			url = helper.buildUrl(activity, url);

			apiClient.get(url, new LoadResponseHandler(this));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the same URL as loadMessages, but advances page first. After two calls page is 3, and
	 * the query ends in "&limit=10&page=3".
	 */
	static void loadMoreMessages(ConversationActivity target) {

		target.page++;

		try {

			String url = AppUtils.decode(target.activity, target.listUrl)
					+ "/" + target.userInfo.getInt(target.idField)
					+ "?mobile_no=" + Uri.encode(target.mobileNo)
					+ "&limit=" + target.pageSize
					+ "&page=" + target.page;

			url = AppUtils.buildUrl(target.activity, url);

			target.apiClient.get(url, new LoadMoreResponseHandler(target));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Fills the list from the locally stored messages of this conversation.
	static void showMessages(ConversationActivity target) {

		try {

			// Reads from the local database rather than a server response: every message for this
			// user and number, oldest first.
			List<Conversation> list = new Select()
					.from(Conversation.class)
					.orderBy("conversation_timestamp asc")
					.where("conversation_user_id = ? AND conversation_mobile_no = ?",
							target.userInfo.getInt(target.idField),
							target.mobileNo).execute();

			// Clearing and notifying first means an empty result leaves an empty list on screen
			// instead of stale rows.
			target.messages.clear();
			target.adapter.notifyDataSetChanged();

			if (list != null && list.size() > 0) {

				for (Conversation item : list) {
					target.messages.add(item);
				}

				// onRefreshComplete ends any pull-to-refresh spinner that started the reload.
				target.listView.setAdapter(target.adapter);
				target.adapter.notifyDataSetChanged();
				target.listView.onRefreshComplete();
				target.listView.setVisibility(View.VISIBLE);

				target.progressBar.destroyDrawingCache();
				target.progressBar.setVisibility(View.GONE);

				// Example: a first load of 10 rows with no selection picks index 9, the newest
				// message at the bottom.
				if (target.selectedIndex == -1) {
					target.selectedIndex = list.size() - 1;
				}

				target.listView.getRefreshableView()
						.setSelection(target.selectedIndex);

			} else {

				Toast.makeText(target.activity, target.noDataMessage,
						Toast.LENGTH_SHORT).show();
				target.progressBar.setVisibility(View.GONE);
				target.listView.setVisibility(View.VISIBLE);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posted in every case, including after a JSON error or when no rows were found.
		EventBus.getDefault().post(
				new TextValue(target.conversationRecentUpdateEvent));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			result = true;
			break;
		case R.id.action_call:
			// Opens the dialer with the number filled in rather than placing the call directly, so
			// no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mobileNo));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.conversation, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session starts here and ends in onStop, once for each period the screen is
		// visible.
		FlurryAgent.onStartSession(activity, helper.decode(activity,
				activity.getResources().getString(R.string.flurry_application_key)));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
		EventBus.getDefault().unregister(adapter);
	}

	/**
	 * Empty handler that lets EventBus accept this activity as a subscriber. It also receives this
	 * screen's own recent-update posts and ignores them.
	 */
	public void onEvent(TextValue message) {

	}

	/**
	 * Records the current count as the selection before reloading. If 12 rows were shown, the list
	 * is positioned at index 12 once showMessages runs.
	 */
	static void refreshMessages(ConversationActivity target) {
		target.selectedIndex = target.messages.size();
		target.loadMessages();
	}

}

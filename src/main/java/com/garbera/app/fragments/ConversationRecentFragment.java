/*
 * Lists the signed-in user's recent conversations, one row per mobile number showing that number's
 * newest message, read from the local Conversation table. When the table yields nothing, it
 * requests a page of conversations from the server, and every callback and listener created here
 * receives this fragment itself. Pull-to-refresh, item click and scroll listeners, plus TextValue
 * posts on the EventBus, lead back into the same load methods. The bus registration made in
 * onActivityCreated is undone in onDestroyView, and the session user is loaded before any query or
 * request runs.
 */
package com.garbera.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.activeandroid.query.Select;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbera.app.R;
import com.garbera.app.activities.MessageNewActivity;
import com.garbera.app.adapters.RecentConversationAdapter;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ConversationRecentFragment extends RoboSherlockFragment {
  
    @InjectView(R.id.progress_bar) RelativeLayout progressBar;
    @InjectView(R.id.pulltorefresh_conversation_recent) PullToRefreshListView listView;
    @InjectResource(R.string.msg_generic_something_wrong) String msgSomethingWrong;
    @InjectResource(R.string.msg_no_connection) String msgNoConnection;
    @InjectResource(R.string.field_id) String fieldId;
    @InjectResource(R.string.field_data) String fieldData;
    @InjectResource(R.string.field_user_id) String fieldUserId;
    @InjectResource(R.string.field_mobile_no) String fieldMobileNo;
    @InjectResource(R.string.field_status) String fieldStatus;
    @InjectResource(R.string.field_pic) String fieldPic;
    @InjectResource(R.string.field_date_added) String fieldDateAdded;
    @InjectResource(R.string.field_text) String fieldText;
    @InjectResource(R.string.status_ok) String statusOk;
    @InjectResource(R.string.field_type) String fieldType; 
    @InjectResource(R.string.msg_load_more_conversations) String msgLoadMore;
    @InjectResource(R.string.msg_no_data_found) String msgNoData;
    @InjectResource(R.string.event_message_sent) String eventMessageSent;
    @InjectResource(R.string.event_conversation_recent_update) String eventConversationUpdate;
    @InjectResource(R.string.event_message_delete) String eventMessageDelete;
    @InjectResource(R.string.field_access_token) String fieldAccessToken;
    /**
     * The value is a settings key. The real API base comes from helper.decode.
     */
    @InjectResource(R.string.aaaaaaaa) String apiBaseUrl;
    /**
     * Shared by every request this fragment starts; it is null until helper.getApiClient first
     * returns a client.
     */
    AsyncHttpClient httpClient;

    /**
     * Set in onActivityCreated; showConversations builds no adapter while it is null.
     */
    Activity activity = null;
    UserSession session;
    /**
     * Stored user JSON whose id scopes every database query and request URL here.
     */
    JSONObject currentUser;
    
    private RecentConversationAdapter adapter;
    ArrayList<Conversation> conversations;
    private Intent intent;
    
    // pagination parameters
    int page = 1;
    /**
     * maxPage caps the page number in updatePageNumber; it starts at 1 and nothing in this class
     * raises it.
     */
    int maxPage = 1; 
    /**
     * minCount is the smallest list size for which the page is derived from the size; at 0 any
     * size qualifies.
     */
    int minCount = 0;
    /**
     * pageLimit is sent as the limit query parameter and is also the page size used to turn the
     * row count into a page number.
     */
    int pageLimit = 100;
    int loadMoreThreshold = 5;
    /**
     * Raised while a load-more request is pending and cleared by finishLoading.
     */
    boolean loadingMore = false;
    
    AdView adView;
    
    AppUtils helper = new AppUtils();
    
    public ConversationRecentFragment() {
        super();
        setRetainInstance(true);
        // set flag to enable fragment specific menu
        setHasOptionsMenu(true);
    } 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_recent, container, false);
        adView = (AdView) view.findViewById(R.id.adView);
        // Hidden from the start. Ads are requested only when helper.isNetworkAvailable allows it.
        adView.setVisibility(View.GONE);
        return view;
    }
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // register event bus
        EventBus.getDefault().register(this);
        
        // Kept in a field because the reload methods, the adapter and the menu handler use it
        // after this method returns.
        activity = getActivity();
        
        // get user session
        session = new UserSession(activity);
        currentUser = session.getUser();
        
        // show loading
        showLoading(true);

        // set listeners of the list
        listView.setOnRefreshListener(new ConversationRefreshListener(this));
        listView.setOnItemClickListener(new ConversationItemClickListener(this));
        listView.setOnScrollListener(new ConversationScrollListener(this));
        
        // show conversations
        showConversations(0);
        
        // trigger sync message details
        try {
            // A user JSON without an id only logs the exception; the ad setup below still runs.
            helper.syncConversations(activity, httpClient, currentUser.getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // load ads
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // When the admob_test_show resource reads "yes" in any letter case, the emulator and the
        // configured device are registered as test devices.
        if(activity.getResources().getString(R.string.admob_test_show).equalsIgnoreCase("yes")) {
            adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adRequest.addTestDevice(activity.getResources().getString(R.string.admob_test_device_id));
        }
        // Without a network neither the ad request nor its listener is set up.
        if(helper.isNetworkAvailable(activity)) {
            adView.loadAd(adRequest.build());
            adView.setAdListener(new ConversationRecentAdCallback(this));
        }
    }
    
    /**
     * Show conversations 
     * @param scrollToPos
     */
    void showConversations(int scrollToPos) { 
        // load conversations (from db)
        conversations = loadRecentConversations();
        
        // An empty local table, or a missing activity, leads to a server request instead; this
        // method does not hide the loading indicator on that path.
        if(conversations != null && conversations.size() > 0 && activity != null) {
            // set adapter
            adapter = new RecentConversationAdapter(activity, conversations);
            listView.setAdapter(adapter);
            showLoading(false);
        } else {
            reloadConversations();
        }
        
        // restore scroll to previous position
        if(scrollToPos > 0) {
            // getRefreshableView is the inner ListView; a position of 0 leaves the scroll where it
            // is.
            listView.getRefreshableView().setSelection(scrollToPos);
        }
        
        // reset pull to refresh listview
        listView.onRefreshComplete();
    }
  
    /**
     * Show the stored conversations after a fetch, without fetching again
     * @param scrollToPos
     */
    void restoreScroll(int scrollToPos) {
        // loadRecentConversations returns a list in every case, so an empty result ends in a toast
        // here instead of the server request that showConversations would make.
        conversations = loadRecentConversations();
        if(conversations.size() > 0) {
            adapter = new RecentConversationAdapter(activity, conversations);
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(activity, msgNoData, Toast.LENGTH_SHORT).show();
        }
        showLoading(false);
        
        // restore scroll to previous position
        if(scrollToPos > 0) {
            listView.getRefreshableView().setSelection(scrollToPos);
        }
    }
  
    /**
     * Reload conversations from server
     */
    final void reloadConversations() {
        // determine page
        updatePageNumber();
        // The URL is the decoded base, a slash and the user id, then the access token field set to
        // the session token, the limit and the page; e.g. with pageLimit 100 and page 1 it ends in
        // "&limit=100&page=1". A user JSON without the id field throws JSONException, so no
        // request is sent and only a stack trace is logged.
        try {
            // get conversations
            httpClient = helper.getApiClient(activity, httpClient); 
            String baseUrl = AppUtils.buildUrl(activity, 
                    helper.decode(activity, apiBaseUrl) + "/" + currentUser.getInt(fieldId));
            String queryParams = "?" + fieldAccessToken + "=" + session.getAccessToken() + 
                    "&limit=" + pageLimit + 
                    "&page=" + page;
            String requestUrl = baseUrl + queryParams;
            httpClient.get(requestUrl, new ConversationPageLoadCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Load more conversations from server
     */
    final void loadMoreConversations() {
        // determine page
        updatePageNumber();
        // Builds the same URL as reloadConversations; only the callback differs and this flag is
        // raised before the request goes out.
        loadingMore = true;
        try {
            // get conversations
            httpClient = helper.getApiClient(activity, httpClient); 
            String baseUrl = AppUtils.buildUrl(activity, 
                    helper.decode(activity, apiBaseUrl) + "/" + currentUser.getInt(fieldId));
            String queryParams = "?" + fieldAccessToken + "=" + session.getAccessToken() + 
                    "&limit=" + pageLimit + 
                    "&page=" + page;
            String requestUrl = baseUrl + queryParams;
            httpClient.get(requestUrl, new ConversationLoadMoreCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Update page number parameter
     */
    final void updatePageNumber() {
        // The page comes from the list size by integer division, then is clamped to maxPage; if
        // the list is null the previous page is kept. With maxPage at 1, any size gives page 1.
        if(conversations != null) {
            int currentCount = conversations.size();
            if(currentCount >= minCount) { 
                page = (int) Math.ceil(currentCount / pageLimit);
            }
        }
        // check that page is at the end
        if(page >= maxPage) {
            page = maxPage;
        } else if(page > 0) { 
            page = page + 1;
        } else {
            page = 1;
        }
    }
    
    /**
     * Load recent conversations per mobile no
     * @return
     */
    private ArrayList<Conversation> loadRecentConversations() {
        // Returns an empty list rather than null in every case.
        ArrayList<Conversation> concatenatedConversations = new ArrayList<Conversation>();

        // get mobile numbers of recent conversations
        ArrayList<String> mobileNoArray = new ArrayList<String>();
        try {
            List<Conversation> conversationsFromDb = new Select().from(Conversation.class)
                    .where("conversation_user_id = ?", currentUser.getInt("id")) 
                    .orderBy("conversation_timestamp desc")
                    .execute();
            // Rows arrive newest first, so numbers are collected in the order of each number's
            // latest message, and that becomes the list order; e.g. rows for A, B, A from newest
            // to oldest give [A, B].
            for(Conversation c : conversationsFromDb) {
                // add to mobileNoArray if it does not exist yet
                if(!mobileNoArray.contains(c.mobileNo)) {
                    mobileNoArray.add(c.mobileNo);
                }
            }
        } catch (JSONException e) {
            // If the user id cannot be read no numbers are collected, and the method returns an
            // empty list.
            e.printStackTrace();
        }
        
        // concatenate conversations per mobile no
        for (String mobileNo : mobileNoArray) {
            try {
                // Fetches the newest row for each number; a number whose lookup throws is skipped
                // and the rest are still listed.
                Conversation conversation = new Select().from(Conversation.class)
                        .where("conversation_user_id = ? AND conversation_mobile_no = ?", 
                                currentUser.getInt("id"), 
                                mobileNo) 
                        .orderBy("conversation_timestamp desc")
                        .executeSingle();
                if(conversation != null) {
                    concatenatedConversations.add(conversation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return concatenatedConversations;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Load-more request done: allow the next one and end the list's refresh
     */
    final void finishLoading() {
        loadingMore = false;
        listView.onRefreshComplete();
    }

    /**
     * Show/hide loading indicator and list
     * @param isLoading
     */
    private void showLoading(boolean isLoading) {
        if(isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onActivityCreated; without it the bus would keep this
        // fragment and keep delivering events after its view is gone.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Handle event bus posts
     * @param event
     */
    public void onEvent(TextValue event){
        // EventBus calls this for each TextValue posted while registered; all three known events
        // trigger a server reload, and any other text is ignored.
        if(event.text.equals(eventMessageSent)) { // message sent
            // reload conversations
            reloadConversations();
        } else if(event.text.equals(eventConversationUpdate)) {
            // reload conversations
            reloadConversations();
        } else if(event.text.equals(eventMessageDelete)) {
            // reload conversations
            reloadConversations();
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This callback runs only because the constructor calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.conversations_recent, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_message_new:
            intent = new Intent(activity, MessageNewActivity.class);
            activity.startActivity(intent);
            return true;
        default:
            break;
        }

        // Returning false for other items lets the activity or other fragments handle them.
        return false;
    }
}

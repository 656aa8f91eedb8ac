package com.garbera.app.activities;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Next (older) page of the conversation: stored like the first page; the list keeps the rows
 * seen before the pull in view and the refresh is completed.
 */
final class LoadMoreResponseHandler extends AsyncHttpResponseHandler {

	final ConversationActivity activity;

	LoadMoreResponseHandler(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String response) {
		// Older rows land above the ones shown, so the first row seen before sits at that index.
		activity.selectedIndex = LoadResponseHandler.storeMessages(activity, response);
		ConversationActivity.showMessages(activity);
	}

	@Override
	public final void onFailure(Throwable error, String response) {
		LoadResponseHandler.showFailure(activity, response);
		activity.listView.onRefreshComplete();
	}
}

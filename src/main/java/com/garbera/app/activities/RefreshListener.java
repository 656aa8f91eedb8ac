/*
 * Each pull gesture calls loadMoreMessages once; the refresh indicator stays active until other
 * code calls onRefreshComplete on the list.
 */
package com.garbera.app.activities;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the conversation down loads its next (older) page.
 */
final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	final ConversationActivity activity;

	RefreshListener(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		ConversationActivity.loadMoreMessages(activity);
	}
}

package com.garbera.app.fragments;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

final class ConversationScrollListener implements AbsListView.OnScrollListener {

    final ConversationRecentFragment fragment;

    ConversationScrollListener(ConversationRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListView actualListView = fragment.listView.getRefreshableView();

        int itemCount = actualListView.getCount();

        // Loads more only after scrolling stops near the end. With 20 rows and loadMoreThreshold 5,
        // a last visible position of 15 or more qualifies.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && actualListView.getLastVisiblePosition() >= itemCount - fragment.loadMoreThreshold) {
            // The loadingMore guard keeps repeated idle events from starting overlapping page loads.
            if (!fragment.loadingMore) {
                Toast.makeText(fragment.activity, fragment.msgLoadMore, Toast.LENGTH_SHORT).show();

                fragment.loadMoreConversations();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}

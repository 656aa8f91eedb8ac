package com.garbera.app.fragments;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Routes the conversation list's pull-to-refresh gesture to the fragment's reloadConversations();
 * keeps no state itself.
 */
final class ConversationRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    final ConversationRecentFragment fragment;

    ConversationRefreshListener(ConversationRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.reloadConversations();
    }
}

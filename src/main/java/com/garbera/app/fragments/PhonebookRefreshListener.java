package com.garbera.app.fragments;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Routes the phonebook's pull-to-refresh gesture to the fragment's syncContacts(); keeps no state
 * itself.
 */
final class PhonebookRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    final PhonebookPageFragment fragment;

    PhonebookRefreshListener(PhonebookPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.syncContacts();
    }
}

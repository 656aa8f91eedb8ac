/*
 * Opens ConversationActivity for the tapped row of the recent-conversations list and passes that
 * conversation's mobile number as the "mobile_no" extra.
 */
package com.garbera.app.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garbera.app.activities.ConversationActivity;

final class ConversationItemClickListener implements AdapterView.OnItemClickListener {

    final ConversationRecentFragment fragment;

    ConversationItemClickListener(ConversationRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent viewThreadIntent = new Intent(fragment.activity, ConversationActivity.class);
        // List positions run one ahead of the conversations index, so tapping position 3 reads
        // conversations.get(2).
        viewThreadIntent.putExtra("mobile_no", fragment.conversations.get(position - 1).mobileNo);
        fragment.activity.startActivity(viewThreadIntent);
    }
}

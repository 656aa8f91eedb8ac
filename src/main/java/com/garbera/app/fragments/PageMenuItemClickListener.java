/*
 * Handles taps on the side menu by comparing the tapped item's label with the fragment's label
 * strings. Content labels open a new page fragment through PageMenuFragment.openFragment. Logout
 * clears the session and broadcasts an event, and rate-app opens the store listing. Upgrade shows
 * a confirmation dialog whose buttons are RateAppDialogListener and CancelDialogListener.
 */
package com.garbera.app.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.garbera.app.b.NavigationItem;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

final class PageMenuItemClickListener implements AdapterView.OnItemClickListener {

    final PageMenuFragment fragment;
    /**
     * Indexed directly by the tapped position, with no header offset, unlike the conversation and
     * contact lists.
     */
    private final ArrayList<NavigationItem> items;

    PageMenuItemClickListener(PageMenuFragment fragment, ArrayList<NavigationItem> items) {
        this.fragment = fragment;

        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavigationItem navItem = items.get(position);

        // Labels are tested in order and the first equal one wins. A label that matches none of
        // them does nothing.
        if (navItem.label.equals(fragment.recentConversationLabel)) {
            ConversationRecentFragment conversationsFragment = new ConversationRecentFragment();

            // Each tap builds a new fragment instance rather than reusing an earlier one.
            PageMenuFragment.openFragment(fragment, conversationsFragment, fragment.recentConversationLabel);
        } else if (navItem.label.equals(fragment.phonebookLabel)) {
            PhonebookPageFragment phonebookFragment = new PhonebookPageFragment();

            PageMenuFragment.openFragment(fragment, phonebookFragment, fragment.phonebookLabel);
        } else if (navItem.label.equals(fragment.aboutLabel)) {
            AboutPageFragment aboutFragment = new AboutPageFragment();

            PageMenuFragment.openFragment(fragment, aboutFragment, fragment.aboutLabel);
        } else if (navItem.label.equals(fragment.termsLabel)) {
            TermsPageFragment termsFragment = new TermsPageFragment();

            PageMenuFragment.openFragment(fragment, termsFragment, fragment.termsLabel);
        } else if (navItem.label.equals(fragment.privacyLabel)) {
            PrivacyPageFragment privacyFragment = new PrivacyPageFragment();

            PageMenuFragment.openFragment(fragment, privacyFragment, fragment.privacyLabel);
        } else if (navItem.label.equals(fragment.logoutLabel)) {
            // The session is cleared before the event is posted, so it is already empty when
            // logoutEvent reaches subscribers.
            UserSession userSession = new UserSession(fragment.getActivity());

            userSession.clearSession();

            EventBus.getDefault().post(new TextValue(fragment.logoutEvent));
        } else if (navItem.label.equals(fragment.rateAppLabel)) {
            // The market: URI needs an installed store app. When no activity can handle it, the
            // ActivityNotFoundException branch opens the same listing as a web URL.
            Uri uri = Uri.parse("market://details?id=" + fragment.activity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            try {
                fragment.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + fragment.activity.getPackageName())));
            }
        } else if (navItem.label.equals(fragment.upgradeLabel)) {
            // setCancelable(true) lets the back key close the dialog as well as the negative
            // button.
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            builder.setTitle(fragment.upgradeLabel);
            builder.setMessage(fragment.upgradeMessage).setCancelable(true)
                    .setPositiveButton(fragment.upgradeYesLabel, new RateAppDialogListener(this))
                    .setNegativeButton(fragment.upgradeNoLabel, new CancelDialogListener(this));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}

/*
 * Click handler that opens a new ProfileFragment through PageMenuFragment.openFragment and passes
 * the menu fragment's profileLabel, in the same way as the menu items.
 */
package com.garbera.app.fragments;

import android.view.View;

final class ProfileOpenListener implements View.OnClickListener {

    final PageMenuFragment fragment;

    ProfileOpenListener(PageMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ProfileFragment profileFragment = new ProfileFragment();

        PageMenuFragment.openFragment(fragment, profileFragment, fragment.profileLabel);
    }
}

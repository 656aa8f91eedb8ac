/*
 * Save-button handler that switches the button to its pressed label, disables it and sends the
 * profile update for the stored profile id.
 */
package com.garbera.app.fragments;

import android.view.View;

import org.json.JSONException;

final class ProfileSaveClickListener implements View.OnClickListener {

    final ProfileFragment fragment;

    ProfileSaveClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.apiHelper.setLoading(fragment.getActivity(), false);

        fragment.updateButton.setText(fragment.saveChangesPressLabel);
        // The button stays disabled until ProfileUpdateCallback restores it, which blocks a second
        // submit. If the id cannot be read, no request is sent.
        fragment.updateButton.setEnabled(false);

        try {
            ProfileFragment.updateProfile(fragment, fragment.profile.getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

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
        fragment.appUtils.showProgress(fragment.getActivity(), false);

        // The button is disabled and shows saving text until ProfileUpdateCallback restores it,
        // which blocks repeat submits while the update runs.
        fragment.saveButton.setText(fragment.savingText);
        fragment.saveButton.setEnabled(false);

        try {
            fragment.updateProfile(fragment.currentUser.getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

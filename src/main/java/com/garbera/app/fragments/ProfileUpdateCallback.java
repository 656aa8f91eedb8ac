/*
 * Handles the reply to a profile save. On status OK it stores the returned user in the session,
 * posts profileUpdatedEvent on the default EventBus and confirms with a toast. Each outcome,
 * including malformed replies, re-enables the save button and restores the label that
 * ProfileSaveClickListener changed.
 */
package com.garbera.app.fragments;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garbera.app.b.TextValue;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileUpdateCallback extends AsyncHttpResponseHandler {

    final ProfileFragment fragment;

    ProfileUpdateCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseBody) {
        try {
            JSONObject result = new JSONObject(responseBody);

            // A success reply whose status is not OK changes nothing except the button.
            if (result.getString("status").equals("OK")) {
                JSONObject dataObject = result.getJSONObject("data");

                // The session already holds the new user data when the event is posted.
                fragment.session.saveUser(dataObject);

                EventBus.getDefault().post(new TextValue(fragment.profileUpdatedEvent));

                Toast.makeText(fragment.getActivity(), fragment.profileUpdatedMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fragment.updateButton.setText(fragment.saveChangesLabel);
        fragment.updateButton.setEnabled(true);
    }

    @Override
    public void onFailure(Throwable error, String responseBody) {
        // A null body means no reply arrived. INVALID_INPUT passes the whole reply to showErrors,
        // other statuses get the generic error, and an unparsable body only logs its stack trace.
        if (responseBody != null) {
            try {
                JSONObject result = new JSONObject(responseBody);

                if (result.getString("status").equals("INVALID_INPUT")) {
                    ProfileFragment.showErrors(fragment, result);
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.errorMessage, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(fragment.getActivity(), fragment.noConnectionMessage, Toast.LENGTH_LONG).show();
        }

        fragment.updateButton.setText(fragment.saveChangesLabel);
        fragment.updateButton.setEnabled(true);
    }

}

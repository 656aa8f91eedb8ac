/*
 * Each row gets a MessageClickListener on its bubble, which opens the copy, delete and resend
 * dialog, and a MessagePicCallback that crops the avatar. The user's profile is read from
 * UserSession once in the constructor, so outbox avatars use that snapshot. The adapter shares its
 * context, message list, helper, dialog builder and API client with the listener and callback
 * classes, which reach them as owner fields. It registers on EventBus at construction.
 */
package com.garbera.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.TextValue;
import com.garbera.app.b.UserSession;
import com.garbera.app.models.Conversation;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat bubbles for one conversation: outbox rows use the light layout and the user's own avatar,
 * others the dark layout and pic.
 */
public final class MessageAdapter extends ArrayAdapter<Conversation> {
	final Context context;
	/**
	 * The list passed to the superclass; deletes in ActionItemClickListener and DeleteCallback
	 * remove from it directly before notifyDataSetChanged.
	 */
	final ArrayList<Conversation> messages;
	private AQuery viewHolder;
	private RelativeLayout bubble;
	/**
	 * Every getView call overwrites this field, so it holds only the most recently drawn row.
	 */
	View currentView;
	private JSONObject profile;
	AppUtils helper;
	private UserSession userSession;
	/**
	 * One builder is reused for every bubble tap; MessageClickListener resets the title, items and
	 * cancel button before each show.
	 */
	AlertDialog.Builder dialogBuilder;
	AsyncHttpClient apiClient;

	public MessageAdapter(Context context, ArrayList<Conversation> messages) {
		super(context, R.layout.listview_conversation_item, messages);
		this.context = context;
		this.messages = messages;
		helper = new AppUtils();
		dialogBuilder = new AlertDialog.Builder(context);
		userSession = new UserSession(context);
		profile = userSession.getUser();
		EventBus.getDefault().register(this);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		final Conversation message = messages.get(position);

		if (message.type.equals("outbox")) {
			currentView = inflater.inflate(R.layout.listview_conversation_item, parent, false);
		} else {
			currentView = inflater.inflate(R.layout.listview_conversation_item_dark, parent, false);
		}

		viewHolder = new AQuery(currentView);
		bubble = (RelativeLayout)currentView.findViewById(R.id.bubble);
		bubble.setOnClickListener(new MessageClickListener(this, message, position));

		// If the profile lacks profile_pic, getString throws and url keeps message.pic.
		String url = message.pic;
		try {
			// inbox or outbox different avatar source
			if (message.type.equals("outbox")) {
				url = profile.getString("profile_pic");
			} else {
				url = message.pic;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewHolder.id(R.id.contactPic).image(url, true, true, 0, 0, new MessagePicCallback(this));
		((TextView)currentView.findViewById(R.id.text)).setText(message.text);
		((TextView)currentView.findViewById(R.id.date_added)).setText(message.getRelativeTime(context));

		TextView status =  ((TextView)currentView.findViewById(R.id.status));
		// Status text appears only for outbox messages not yet sent; inbox and sent rows keep the
		// layout's default. For example, sync is shown as sending in orange, and an unlisted
		// status such as pending ends up blank.
		if (message.type.equals("outbox") && !message.status.equals("sent")) {
			status.setText(message.status);
			if (message.status.equals("fail")) {
				// fail
				status.setTextColor(context.getResources().getColor(R.color.garbera_red));
			} else if (message.status.equals("sending")) {
				// sending
				status.setTextColor(context.getResources().getColor(R.color.garbera_orange));
			} else if (message.status.equals("sync")) {
				// sync
				status.setText("sending");
				status.setTextColor(context.getResources().getColor(R.color.garbera_orange));
			} else {
				status.setText("");
			}
		}

		return currentView;
	}

	/**
	 * Receives TextValue events posted while the adapter is registered and takes no action.
	 */
	public void onEvent(TextValue e) {
	}
}

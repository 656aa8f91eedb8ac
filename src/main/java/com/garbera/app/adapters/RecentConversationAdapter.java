/*
 * Draws one row per recent conversation: the conversation picture, a name and the latest message
 * text. The name comes from the local Contact table, looked up by the conversation's mobile number
 * and the logged-in user's id from the profile read once at construction. With no matching
 * contact, or no id in the profile, the bare number is shown.
 */
package com.garbera.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;
import com.garbera.app.models.Contact;
import com.garbera.app.models.Conversation;
import com.androidquery.AQuery;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecentConversationAdapter extends ArrayAdapter<Conversation> {
	private final Context context;
	private final ArrayList<Conversation> messages;
	private AQuery viewHolder;
	private String phoneNo;
	private Contact contact;
	private JSONObject profile;
	AppUtils helper;
	private UserSession userSession;

	public RecentConversationAdapter(Context context, ArrayList<Conversation> messages) {
		super(context, R.layout.listview_conversation_recent_item, messages);
		this.context = context;
		this.messages = messages;
		helper = new AppUtils();
		userSession = new UserSession(context);
		profile = userSession.getUser();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		Conversation message = messages.get(position);
		View currentView;

		currentView = inflater.inflate(R.layout.listview_conversation_recent_item, parent, false);

		viewHolder = new AQuery(currentView);

		String url = message.pic;
		viewHolder.id(R.id.pic).visible().image(url, true, true, 0, 0, new RecentPicCallback(this));
		phoneNo = message.mobileNo;

		// contact is a field shared across rows, so it is cleared first; otherwise a row with no
		// match would show the previous row's contact name.
		contact = null;
		try {
			// For example, with profile id 7 and number 0812, a contact row holding both values
			// supplies its name; getInt throws when the id is missing, which skips the lookup.
			Contact record = new Select().from(Contact.class).where("contact_user_id = ? AND contact_mobile_no = ?", profile.getInt("id"), phoneNo).executeSingle();

			if (record != null) {
				contact = record;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView tv = (TextView)currentView.findViewById(R.id.name);
		if (contact != null) {
			tv.setText(contact.name);
			phoneNo = contact.mobileNo;
		} else {
			tv.setText(phoneNo);
		}

		((TextView)currentView.findViewById(R.id.text)).setText(message.text);

		return currentView;
	}
}

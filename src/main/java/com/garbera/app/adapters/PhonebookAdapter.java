/*
 * Draws one phonebook row per Contact: a picture loaded through AQuery and cropped to a circle,
 * the name and notes, and a message icon whose listener opens the conversation for that contact's
 * mobile number. A new view is inflated on every call rather than reusing convertView.
 */
package com.garbera.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbera.app.R;
import com.garbera.app.b.AppUtils;
import com.garbera.app.models.Contact;
import com.androidquery.AQuery;

import java.util.ArrayList;

public final class PhonebookAdapter extends ArrayAdapter<Contact> {
	final Context context;
	private final ArrayList<Contact> contacts;
	private AQuery viewHolder;
	/**
	 * Read by PhonebookPicCallback to crop the loaded picture.
	 */
	AppUtils helper;

	public PhonebookAdapter(Context context, ArrayList<Contact> contacts) {
		super(context, R.layout.listview_phonebook_item, contacts);
		this.context = context;
		this.contacts = contacts;
		helper = new AppUtils();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		Contact contact = contacts.get(position);
		View currentView;

		currentView = inflater.inflate(R.layout.listview_phonebook_item, parent, false);

		// viewHolder is overwritten on each call and only used within it.
		viewHolder = new AQuery(currentView);
		viewHolder.id(R.id.contact_pic).visible().image(contact.contactPic, true, true, 0, 0, new PhonebookPicCallback(this));

		((TextView)currentView.findViewById(R.id.name)).setText(contacts.get(position).name);
		((TextView)currentView.findViewById(R.id.notes)).setText(contacts.get(position).notes);

		// Each listener gets its own copy of the number, so tapping any row's icon opens that
		// row's contact.
		final String mobileNo = contacts.get(position).mobileNo;
		ImageView iconMessage = (ImageView)currentView.findViewById(R.id.icon_message);
		iconMessage.setOnClickListener(new OpenConversationClickListener(this, mobileNo));

		return currentView;
	}
}

/*
 * Draws the sliding menu's NavigationItem rows, inflating a new view on every call instead of
 * reusing convertView. Divider items get the divider layout with only their label; every other
 * item shows its icon and its label.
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
import com.garbera.app.b.NavigationItem;

import java.util.ArrayList;

public final class MenuAdapter extends ArrayAdapter<NavigationItem> {
	private final Context context;
	/**
	 * This is the same list handed to the superclass, so getView reads the items that ArrayAdapter
	 * counts.
	 */
	private final ArrayList<NavigationItem> items;

	public MenuAdapter(Context context, ArrayList<NavigationItem> items) {
		super(context, R.layout.slidingmenu_item, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		View currentView = inflater.inflate(R.layout.slidingmenu_item, parent, false);
		NavigationItem item = items.get(position);

		// Divider rows get no icon; only menu_name is filled.
		if (item.type == "divider") {
			currentView = inflater.inflate(R.layout.slidingmenu_item_divider, parent, false);
			((TextView)currentView.findViewById(R.id.menu_name)).setText(item.label);
		} else {
			((ImageView) currentView.findViewById(R.id.menu_icon)).setImageDrawable(item.icon); 
			((TextView) currentView.findViewById(R.id.menu_name)).setText(item.label);
		}

		return currentView;
	}
}

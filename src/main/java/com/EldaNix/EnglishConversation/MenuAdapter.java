/*
 * Feeds Menu objects to a list view; each row shows the menu's name, its details and an icon
 * looked up by drawable name. The adapter keeps the list it was given, so list order is row order,
 * and each position doubles as the item id.
 */
package com.EldaNix.EnglishConversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Menu> mDataSource;

	public MenuAdapter(Context context, ArrayList<Menu> items) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataSource = items;
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call inflates a fresh row instead of reusing convertView. The icon id comes from
	 * getIdentifier with a qualified name, so a menuImage of "main" gives
	 * "com.EldaNix.EnglishConversation:drawable/main"; an unknown name yields 0.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get view for row item
		View rowView = mInflater.inflate(R.layout.row_menu, parent, false);

		// Get description element
		TextView bottomText = (TextView) rowView
				.findViewById(R.id.bottomtext);

		// Get thumbnail element
		ImageView iconImageView = (ImageView) rowView.findViewById(R.id.icon);

		Menu menu = (Menu) getItem(position);

		((TextView) rowView.findViewById(R.id.toptext)).setText(menu.menuName);
		bottomText.setText(menu.menuDetails);

		// Resolve the drawable by its name
		iconImageView.setImageResource(mContext.getResources().getIdentifier(
				"com.EldaNix.EnglishConversation:drawable/" + menu.menuImage, null, null));

		return rowView;
	}
}

/*
 * Maps a list of strings to rows inflated from normal_spinner_item_layout, one string per row.
 * Rows are reused through convertView, with the row's TextView kept in its tag.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.bribetor.icity.R;

/**
 * One text row per string of the list it wraps (menus of the merchant screens' popups).
 */
public class NormalSpinnerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The list is held, not copied. A caller that changes it must call notifyDataSetChanged, as
	 * SpinnerPopupWindow does.
	 */
	private List<String> list;

	public NormalSpinnerAdapter(Context context, List<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.normal_spinner_item_layout, parent, false);
			textView = (TextView) convertView.findViewById(R.id.spinner_item_tv);
			// Storing the TextView as the tag saves a findViewById each time this row is reused.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(list.get(position));
		return convertView;
	}
}

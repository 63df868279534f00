/*
 * List adapter that shows one name per row from a string array. When hasNext is true, every row
 * shows the select marker; otherwise the marker is hidden.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;

/**
 * 地区、车型等名称列表；hasNext为true时每行显示进入下一级的标识
 */
public class UserCityAdapter extends BaseAdapter {

	private String[] names;
	private Context context;
	private boolean hasNext;

	public UserCityAdapter(String[] names, Context context, boolean hasNext) {
		this.names = names;
		this.context = context;
		this.hasNext = hasNext;
	}

	@Override
	public int getCount() {
		// A null array shows an empty list.
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflate only when there is no recycled row; a recycled row is rebound below.
			convertView = View.inflate(context, R.layout.item_user_city, null);
		}
		TextView cityName = (TextView) convertView.findViewById(R.id.cityName);
		ImageView citySelect = (ImageView) convertView.findViewById(R.id.citySelect);
		cityName.setText(names[position]);
		// INVISIBLE rather than GONE keeps the marker's space, so names line up the same way in
		// either mode.
		citySelect.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}

/*
 * Shows one row per area map, with the area name in the text view and the select icon always
 * hidden. The list is held by reference and never copied.
 */
package com.bribetor.icity.ui.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * 地区列表: one row per area (AREA_NAME), in the order of the list it is given.
 */
public class WalletSecondSelectCityAdapter extends BaseAdapter {

	private List<Map<String, String>> citysList;
	private Context context;

	public WalletSecondSelectCityAdapter(List<Map<String, String>> citysList, Context context) {
		this.citysList = citysList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view shows empty instead of failing in getCount.
		return citysList == null ? 0 : citysList.size();
	}

	@Override
	public Object getItem(int position) {
		return citysList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Views are looked up once per new row and kept in a Holder on its tag; recycled rows
			// reuse them.
			convertView = View.inflate(context, R.layout.item_user_city, null);
			holder = new Holder();
			holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
			holder.citySelect = (ImageView) convertView.findViewById(R.id.citySelect);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, String> map = citysList.get(position);
		holder.cityName.setText(StringHelper.convertToString(map.get("AREA_NAME")));
		// Hidden on every bind, so a reused row never shows the icon.
		holder.citySelect.setVisibility(View.GONE);
		return convertView;
	}

	private class Holder {
		TextView cityName;
		ImageView citySelect;
	}
}

/*
 * Shows one row per city map. The current area is read from the hosting BaseActivity on every
 * bind, so the check mark follows it after a notify.
 */
package com.bribetor.icity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 可切换的城市列表(AREA_NAME)，当前所在地区(AREA_CODE与当前一致)一行带已选标识
 */
public class IndexCityAdapter extends BaseAdapter {

	private List<Map<String, String>> citys;
	private BaseActivity context;

	public IndexCityAdapter(List<Map<String, String>> citys, BaseActivity context) {
		this.citys = citys;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return citys == null ? 0 : citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_user_city, null);
		}
		TextView cityName = (TextView) convertView.findViewById(R.id.cityName);
		ImageView citySelect = (ImageView) convertView.findViewById(R.id.citySelect);
		Map<String, String> city = citys.get(position);
		cityName.setText(city.get("AREA_NAME"));
		String code = city.get("AREA_CODE");
		// A missing AREA_CODE, or a null current area, matches nothing. INVISIBLE rather than GONE
		// keeps the mark's space in every row.
		citySelect.setVisibility(code != null && code.equals(context.getAreaCode()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}

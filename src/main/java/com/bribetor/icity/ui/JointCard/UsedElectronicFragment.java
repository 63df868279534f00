/*
 * Reads the cached coupon JSON once, when the view is created, and never reloads it. A missing
 * cache entry, a null parse result or a missing list key leaves list empty, so the empty view
 * shows instead of the list. The adapter reads list directly, so rows follow whatever list holds.
 */
package com.bribetor.icity.ui.JointCard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联名卡兑券中心，已使用电子券列表页面。与可使用、已过期两页一样读取 CardStockActivity 缓存在
 * "preferential_electronic_data" 里的数据，取 data.consume_electronic_coupons_list。
 */
@SuppressLint("HandlerLeak")
public class UsedElectronicFragment extends Fragment {

	private View view;
	private ListView listView;
	private RelativeLayout emptyView;
	private LayoutInflater mInflater;
	/**
	 * Starts empty so the size check and the adapter work even when nothing is cached.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_used_electronic, container, false);
		mInflater = inflater;
		listView = (ListView) view.findViewById(R.id.active_list_view);
		emptyView = (RelativeLayout) view.findViewById(R.id.empty);
		getDataFromCache();
		return view;
	}

	@SuppressWarnings("unchecked")
	private void getDataFromCache() {
		// Returns null when nothing has been cached yet under "data".
		String data = getActivity().getSharedPreferences("preferential_electronic_data", Context.MODE_PRIVATE)
				.getString("data", null);
		if (data != null) {
			Map<String, Object> map = JSONUtil.readJsonMapObject(data);
			// The casts assume "data" is an object and the coupon entry is an array; any other
			// JSON type throws ClassCastException.
			Map<String, Object> result = map == null ? null : (Map<String, Object>) map.get("data");
			if (result != null && result.get("consume_electronic_coupons_list") != null) {
				list = (List<Map<String, Object>>) result.get("consume_electronic_coupons_list");
			}
		}
		if (list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// The adapter is set even when the list is empty, so the ListView always has one.
		listView.setAdapter(new ElectronicAdapter());
	}

	private class ElectronicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			// Recycled rows keep their TextViews in the tag, so findViewById runs only once per
			// row view.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_electronic_stale_layout, null);
				holder = new ViewHolder();
				holder.tvContentMessage = (TextView) convertView.findViewById(R.id.tv_content_message);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvDataTime = (TextView) convertView.findViewById(R.id.tv_data_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);
			holder.tvContentMessage.setText(StringHelper.convertToString(map.get("COUPON_NAME")));
			holder.tvContent.setText(StringHelper.convertToString(map.get("COUPON_INTRODUCTION")));
			// The third text shows the coupon's COUPON_USE_END_TIME.
			holder.tvDataTime.setText(StringHelper.convertToString(map.get("COUPON_USE_END_TIME")));
			return convertView;
		}

		private class ViewHolder {
			TextView tvContentMessage;
			TextView tvContent;
			TextView tvDataTime;
		}
	}
}

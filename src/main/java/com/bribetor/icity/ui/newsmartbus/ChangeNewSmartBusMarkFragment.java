/*
 * Shows the saved bus search history as a list and opens the matching screen when an entry is
 * tapped. onCreateView inflates the layout and calls initView, which wires the clear-history
 * footer and the row click handler. Each onResume reloads history from SharedPreferences into
 * searchHistoryList, which is the same list object the adapter holds, then binds or refreshes the
 * adapter. Each record's "type" value (line, station or position) chooses both how its row is
 * drawn and which screen a tap opens.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeNewSmartBusMarkFragment extends Fragment {

	/**
	 * Taken from the activity's system service in onCreateView and used for both the footer and
	 * every row view.
	 */
	private LayoutInflater mInflater;
	/**
	 * Type tags compared with the "type" value stored in each history record.
	 */
	private static final String SEARCH_HISTORY_LINE = "line";
	private static final String SEARCH_HISTORY_STATION = "station";
	private static final String SEARCH_HISTORY_POSITION = "position";
	private ListView bus_list_view;
	private SearchHistoryAdapter searchHistoryAdapter;
	private View view;
	// 收藏线路
	private List<Map<String, Object>> collectLines = new ArrayList<Map<String, Object>>();
	// 站点列表，通过站点获取经过线路
	private List<Map<String, Object>> stationsList = new ArrayList<Map<String, Object>>();
	// 近期查询
	private List<Map<String, String>> historyLines =  new ArrayList<Map<String, String>>();
	/**
	 * Shared by reference with SearchHistoryAdapter, so it is cleared and refilled in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<Map<String, Object>> searchHistoryList = new ArrayList<Map<String, Object>>();
	private LinearLayout collect_frame;
	private RelativeLayout history_title_frame, clear_frame;
	private View footerView;
	// 清空
	private TextView clearText;
	/**
	 * Host activity, cast in onCreateView; the cast throws ClassCastException if the host is not a
	 * BaseActivity.
	 */
	private BaseActivity context;
	// 近期记录区域与无查询记录提示
	private RelativeLayout nearLayout, blank;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_change_new_mark_fragment, null);
		 context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run after view and mInflater are assigned, because initView looks up children in
		// view and inflates the footer with mInflater.
		initView();
		return view;
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		bus_list_view = (ListView) view.findViewById(R.id.bus_list_view);
		blank = (RelativeLayout) view.findViewById(R.id.blank);
		nearLayout = (RelativeLayout) view.findViewById(R.id.near_layout);

		footerView = mInflater.inflate(R.layout.smart_bus2_clear_history_footer_layout, null);
		clear_frame = (RelativeLayout) footerView.findViewById(R.id.clear_frame);

		// The footer is added as not selectable, so taps on it never reach the item listener and
		// list positions 0..size-1 are exactly the records.
		bus_list_view.addFooterView(footerView, null, false);

		// 清空历史记录
		clear_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the list area and shows the empty hint, then deletes the stored records
				// and the in-memory copy before refreshing the adapter.
				nearLayout.setVisibility(View.GONE);
				blank.setVisibility(View.VISIBLE);
				removeSearchHistory();
				searchHistoryList.clear();
				searchHistoryAdapter.notifyDataSetChanged();
			}
		});
		// listview每一项监听
		bus_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int i, long l) {
				context.viewClick(context, "Event3_ZHGJ_Sr_Click");
				// With no header and an unselectable footer, the click position indexes straight
				// into searchHistoryList.
				Map<String, Object> map = searchHistoryList.get(i);
				// 获取加入历史记录时候的类型标识
				String type = map.get("type").toString();
				// Line records open line detail using the stored number, name and up/down flag.
				if (SEARCH_HISTORY_LINE.equals(type)) {
					String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
					String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
					String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
					
					context.viewClick(context, "Event_Bus_Line_History_Query");
					// A null station name makes openLineInfoActivity leave out the stationName
					// extra.
					openLineInfoActivity(lineNo, lineName, isUpDown,null);
				} else if (SEARCH_HISTORY_STATION.equals(type)) {
					context.viewClick(context, "Event_Bus_Station_History");
					Intent intent = new Intent();
					intent.setClass(context, New2SmartBusLineListActivity.class);
					// Station records pass only the station name and start the line list screen
					// for a result under REQUEST_STATION.
					intent.putExtra("station_name",	map.get("STATION_NAME").toString());
					startActivityForResult(intent,REQUEST_STATION);
				} else if (SEARCH_HISTORY_POSITION.equals(type)) {
					context.viewClick(context, "Event_Bus_Location_History");
					Intent intent = new Intent();
					intent.setClass(context,New2SmartBusTransferActivity.class);
					// Position records pass their stored key as node_name along with longitude and
					// latitude as strings.
					intent.putExtra("node_name", map.get("key").toString());
					intent.putExtra("lng", map.get("lng").toString());
					intent.putExtra("lat", map.get("lat").toString());
					startActivity(intent);
				}
			}
		});
	}
	/** 打开线路详情 */
	private  void openLineInfoActivity(String lineNo,String lineName, String isUpDown,String stationName) {
		Intent intent = new Intent();
		intent.putExtra("lineNo",lineNo);
		intent.putExtra("lineName",lineName);
		intent.putExtra("isUpDown",isUpDown);
		// TextUtils.isEmpty is true for both null and "", so the extra is added only for a real
		// name.
		if(!TextUtils.isEmpty(stationName))
			intent.putExtra("stationName",stationName);
		intent.setClass(context, New2SmartBusLineInfoActivity.class);
		startActivityForResult(intent,REQUEST_LINEINFO);
	}
	/**
	 * 隐藏或显示当前的fragment
	 */
	public void fragmentHiddenOrShow(boolean isHidden) {
	}
	
	
	/**
	 * 从SharedPreferences中查询到搜索历史记录
	 */
	private void getSearchHistory() {
		// Stored layout is a count under history_size plus entries history_1 through history_N,
		// each a JSON object.
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if (searchHistoryList != null) {
			searchHistoryList.clear();
		} else {
			searchHistoryList = new ArrayList<Map<String, Object>>();
		}
		// Reads from N down to 1, so the highest-numbered entry is listed first; with history_size
		// 3 the order is history_3, history_2, history_1, and with 0 the loop never runs.
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			// Absent keys come back null and are skipped, so gaps in numbering add no empty rows.
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				searchHistoryList.add(map);
			}
		}
		// Swaps between the history area and the empty hint depending on whether any record
		// loaded.
		if (searchHistoryList.size() > 0) {
			nearLayout.setVisibility(View.VISIBLE);
			blank.setVisibility(View.GONE);
		} else {
			nearLayout.setVisibility(View.GONE);
			blank.setVisibility(View.VISIBLE);
		}
	}

	/** 清除搜索历史记录 */
	private void removeSearchHistory() {
		// clear() removes every key including history_size, so the next load reads a size of 0;
		// commit() writes synchronously.
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_search_history", Context.MODE_PRIVATE);
		// 清空
		sp.edit().clear().commit();
	}


	@Override
	public void onResume() {
		// 当对用户可见
		super.onResume();
		// 获取最新的历史记录,构建搜索历史适配器
		getSearchHistory();
		// The first resume creates and binds the adapter; later resumes only notify it, since
		// getSearchHistory refilled the same list in place.
		if (searchHistoryAdapter == null) {
			searchHistoryAdapter = new SearchHistoryAdapter(searchHistoryList);
			bus_list_view.setAdapter(searchHistoryAdapter);
		} else {
			searchHistoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		// 当对用户不可见
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Row adapter over the list given at construction; the fragment mutates that list and then
	 * calls notifyDataSetChanged.
	 */
	class SearchHistoryAdapter extends BaseAdapter {
		List<Map<String, Object>> lines;

		public SearchHistoryAdapter(List<Map<String, Object>> lines) {
			this.lines = lines;
		}

		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an out-of-range position instead of throwing.
			return lines != null && lines.size() > 0 && lines.size() > position ? lines.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row through the LinesHolder stored in its tag, inflating a new row
			// only when convertView is null.
			Map<String, Object> map = lines.get(position);
			LinesHolder holder;
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.change_new_smart_history_item_layout, null);
				holder.Name = (TextView) convertView.findViewById(R.id.Name);
				holder.Info = (TextView) convertView.findViewById(R.id.Info);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			// Only line rows show the Info text, which is the first and last station put into a
			// string resource; station and position rows hide it because a recycled row may still
			// have it visible from a line row.
			String type = map.get("type").toString();
			if (SEARCH_HISTORY_LINE.equals(type)) {
				holder.Name.setText(StringHelper.convertToString(map.get("LINE_NAME")));
				holder.Info.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt2, StringHelper.convertToString(map.get("LINE_STATION_FIRST")), StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
				holder.img.setImageResource(R.drawable.new_smartbus_bus_dark_icon2);
				holder.Info.setVisibility(View.VISIBLE);
			} else if (SEARCH_HISTORY_STATION.equals(type)) {
				holder.Name.setText(StringHelper.convertToString(map.get("STATION_NAME")));
				holder.img.setImageResource(R.drawable.new_smartbus_station_dark_icon2);
				holder.Info.setVisibility(View.GONE);
			} else if (SEARCH_HISTORY_POSITION.equals(type)) {
				holder.Name.setText(StringHelper.convertToString(map.get("key")));
				holder.img.setImageResource(R.drawable.new_smartbus_position_dark_icon);
				holder.Info.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when the row is first inflated.
		 */
		private class LinesHolder {
			private TextView Name;
			private TextView Info;
			private ImageView img;
		}
	}

	// 允许最大时间间隔
	private static final int MAX_GET_BUS_INTERVAL_TIME = 9000;// 9s
	// 查询线路详情
	private static final int REQUEST_LINEINFO = 1;
	// 更多线路
	private static final int REQUEST_MORE_LINE = 2;
	// 站点搜索
	private static final int REQUEST_STATION = 3;
	// 更多站点
	private static final int REQUEST_MORE_STATION = 4;
	//返回线路详情
	private static final int RETURN_FROM_LINEINFO = 1001;
}

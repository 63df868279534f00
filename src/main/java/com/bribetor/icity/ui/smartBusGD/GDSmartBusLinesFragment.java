/*
 * Shows the user's stored bus-line history and up to six collected lines in one list, and lets a
 * history line be collected together with the stop nearest the current location. Both lists are
 * kept in SharedPreferences as numbered JSON slots with a size counter, and are reloaded into the
 * in-memory lists each time the fragment resumes; the adapters hold those same list objects.
 * Collecting runs in steps: a history row's collect button copies the row into clickLineMap and
 * starts an AMap line search, and the search callback rebuilds stationsList and signals mHandler.
 * mHandler then picks the nearest stop, stores the collected line and removes it from history.
 * Tapping either list opens the line detail screen, and removing a collection rewrites the whole
 * collection file.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusLineSearch.OnBusLineSearchListener;
import com.amap.api.services.busline.BusStationItem;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.BaseActivity.ConfirmInterface;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新版的智慧公交的线路查询的Fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class GDSmartBusLinesFragment extends Fragment {
	private View view;
	/**
	 * The hosting activity cast to BaseActivity; onCreateView throws ClassCastException if the
	 * fragment is hosted by any other activity type.
	 */
	private BaseActivity context;
	private LayoutInflater mInflater;
	/**
	 * Copy of the history row being collected, filled by the collect button and read later by the
	 * search callback chain; a second click before the search returns overwrites it.
	 */
	private Map<String, Object> clickLineMap = new HashMap<String, Object>();// 历史线路中点击收藏的线路
	 
	// 用于记录搜索线路的当前页面
	private int currentpage = 0;

	/**
	 * Kept so the search callback can compare the result's query with the latest one and drop
	 * stale responses.
	 */
	private BusLineQuery busLineQuery;// 公交线路查询
	private BusLineSearch busLineSearch;// 公交线路搜索
	private BusLineItem busLineItem = null;// 公交线路对象
	
	private View footerView;// 历史记录需要用的listView的尾
	private RelativeLayout blank;
	 

	// 搜索条
	private RelativeLayout search_layout;
	// 公交线路显示条
	private ListView bus_list_view;
	// 收藏布局条
	private View collectLayout;
	// 收藏线路展示
	private LinearLayout collect_frame;
	// 收藏线路列表
	private NoScrollListView collect_list_view;
	// 历史标题显示
	private RelativeLayout history_title_frame;
	// 清除记录按钮
	private TextView clearText;
	private RelativeLayout clear_frame;
	private historyAdapter hAdapter = null;
	private collectionAdapter cAdapter = null;
	/**
	 * Shared with hAdapter and refilled in place by getHistoryLines, so the adapter's reference to
	 * it stays valid.
	 */
	private List<Map<String, Object>> historyLines = new ArrayList<Map<String, Object>>(); // 历史记录线路信息
	/**
	 * Shared with cAdapter and refilled in place by getCollectionLines, in stored-slot order from
	 * highest to lowest.
	 */
	private List<Map<String, Object>> collectLines = new ArrayList<Map<String, Object>>();

	// 公交线路 对象
	private List<Map<String, Object>> stationsList = new ArrayList<Map<String, Object>>();// 所有站点
	/**
	 * Index into stationsList of the stop nearest the user, or -1 when none was found; set in
	 * doCollectAction and stored with the collection.
	 */
	private int waitPos = -1;// 所要等候的站下标

	private static final int MAX_GET_BUS_INTERVAL_TIME = 9000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_new2_smart_bus_collection_lines,
				null);
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both lists are reloaded from preferences on every resume, so they reflect what is stored
		// when the user comes back from the search or detail screens.
		initHistoryViewData();
		initCollectViewData();
		setViewControl();
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	
	}

	/**
	 * Visibility is derived from the current list sizes, so both lists must be loaded before this
	 * runs.
	 */
	private void setViewControl() {
		collectionViewControl();
		historyViewControl();
		// Blocks the calling thread, which here is the UI thread, for 200 ms before the empty view
		// is updated.
		delay(200);
		blackViewControl();

	
	}

	/**
	 * 设置blank的显示和隐藏
	 */
	private void blackViewControl() {
		// 历史记录和收藏线路控制blank的显示和隐藏
		if (historyLines.size() == 0 && collectLines.size() == 0) {
			// Visible only while both lists are empty; the second check hides it as soon as either
			// list has an entry, so the two branches never both apply.
			blank.setVisibility(View.VISIBLE);
		}
		if (collectLines.size() > 0 || historyLines.size() > 0) {
			blank.setVisibility(View.GONE);
		}
	}

	/**
	 * Sleeps on the current thread; an interrupt is printed and ends the wait early.
	 */
	private void delay(int ms) {
		try {
			Thread.currentThread();
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the views, attaches the collection block as the list header and the clear button as
	 * its footer, and wires all click handlers.
	 */
	private void initView() {
		search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);

		bus_list_view = (ListView) view.findViewById(R.id.bus_list_view);

		blank = (RelativeLayout) view.findViewById(R.id.blank);

		// 创建历史 收藏 listview
		collectLayout = mInflater.inflate(R.layout.new2_smart_bus_collect_layout,
				null);
		collect_frame = (LinearLayout) collectLayout
				.findViewById(R.id.collect_frame);
		collect_list_view = (NoScrollListView) collectLayout
				.findViewById(R.id.collect_list_view);

		history_title_frame = (RelativeLayout) collectLayout
				.findViewById(R.id.history_title_frame);

		// The collection block becomes position 0 of bus_list_view and is added as non-selectable,
		// so it gets no item clicks; history rows therefore start at position 1.
		bus_list_view.addHeaderView(collectLayout, null, false);

		footerView = mInflater.inflate(R.layout.smart_bus2_clear_history_footer_layout,
				null);
		clear_frame = (RelativeLayout) footerView.findViewById(R.id.clear_frame);

		// Also non-selectable, so a tap here reaches only clear_frame's own listener, not the
		// list's item click.
		bus_list_view.addFooterView(footerView, null, false);

		// 进入查询界面按钮
		search_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Bus_Search");
				Intent intent = new Intent();
				intent.setClass(context, GDSmartBusSearchingActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
		// 清除历史
		clear_frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored file is cleared before the in-memory list, so the next onResume does
				// not reload the removed entries.
				removeHistoryLines();
				historyLines.clear();
				hAdapter.notifyDataSetChanged();
				setViewControl();
			}
		});

		// 历史线路的item点击
		bus_list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				context.viewClick(context, "Event_Bus_Line_History_Query");
				// 获取到历史纪录的这条线路的信息
				Map<String, Object> map = historyLines.get(position - 1);
				String lineNo = StringHelper.convertToString(map
						.get("LINE_NO"));
				String lineName = StringHelper.convertToString(map
						.get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(map
						.get("LINE_IS_UPDOWN"));

				openLineInfoActivity(lineNo, lineName, isUpDown, null, null,
						null);
			}
		});
		// 收藏线路的item点击
		collect_list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				context.viewClick(context, "Event_Bus_Line_Collection_Query");
				// 获取到收藏的这条线路的信息
				if(collectLines.get(position)!=null){
					Map<String, Object> map = collectLines.get(position);
					String lineNo = StringHelper.convertToString(map
							.get("LINE_NO"));
					String lineName = StringHelper.convertToString(map
							.get("LINE_NAME"));
					String isUpDown = StringHelper.convertToString(map
							.get("LINE_IS_UPDOWN"));
					// waitStation is the stop map stored at collect time; its name and coordinates
					// are passed on as strings.
					String waitStation = StringHelper.convertToString(((Map<String, Object>)map
							.get("waitStation")).get("STATION_NAME"));
					
					String waitStationLat = StringHelper.convertToString(((Map<String, Object>)map
							.get("waitStation")).get("LAT"));
					String waitStationLng = StringHelper.convertToString(((Map<String, Object>)map
							.get("waitStation")).get("LNG"));
					openLineInfoActivity(lineNo, lineName, isUpDown, waitStation,waitStationLat,waitStationLng);
				}else{
					Toast.makeText(context, "该收藏已失效~~~~~~", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Null or empty stop values become empty strings, so the detail screen always gets all six
	 * extras; history taps pass nulls and open without a waiting stop.
	 */
	private void openLineInfoActivity(String lineNo, String lineName,
			String isUpDown, String stationName, String waitStationLat,
			String waitStationLng) {
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);

		if (!TextUtils.isEmpty(stationName)) {
			intent.putExtra("stationName", stationName);
		} else {
			intent.putExtra("stationName", "");
		}
		if (!TextUtils.isEmpty(waitStationLat)) {
			intent.putExtra("waitStationLat", waitStationLat);
		} else {
			intent.putExtra("waitStationLat", "");
		}
		if (!TextUtils.isEmpty(waitStationLng)) {
			intent.putExtra("waitStationLng", waitStationLng);
		} else {
			intent.putExtra("waitStationLng", "");
		}
		intent.setClass(context, GDSmartBusLineInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts an asynchronous AMap search for the line number within the activity's area, asking
	 * for the first page of 20 results. On success only the first returned line is used: its stops
	 * replace stationsList and message 1 is posted so collecting continues on mHandler. Any other
	 * return code, or an empty result, ends the flow with no message and no toast.
	 */
	public void searchLine(String search) {
		currentpage = 0;
		busLineQuery = new BusLineQuery(search,
				BusLineQuery.SearchType.BY_LINE_ID, context.getAreaName()); // 设置查询第一页，每页显示20条数据
		busLineQuery.setPageSize(20);
		busLineQuery.setPageNumber(currentpage); // 设置查询第一页
		busLineSearch = new BusLineSearch(context, busLineQuery);
		busLineSearch.setOnBusLineSearchListener(new OnBusLineSearchListener() {
			@Override
			public void onBusLineSearched(BusLineResult result, int rCode) {
				if (rCode == 1000) {
					if (result != null && result.getQuery() != null) {
						// Matching against the current busLineQuery drops a response from an
						// earlier search that finishes after a newer one has started.
						if (result.getQuery().equals(busLineQuery)
								&& result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_ID) {
							if (result.getPageCount() > 0
									&& result.getBusLines() != null
									&& result.getBusLines().size() > 0) {
								List<BusLineItem> lineItems = result
										.getBusLines();
								// Only the first matching line is taken; its direction comes from
								// the search result, not from clickLineMap.
								busLineItem = lineItems.get(0);
								List<BusStationItem> busStationItems = busLineItem
										.getBusStations();
								stationsList.clear();
								for (int i = 0; i < busStationItems.size(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									BusStationItem busStationItem = busStationItems
											.get(i);
									// Only the name, coordinates and label carry data; the
									// remaining keys are filled with empty strings.
									map.put("KEY", "");
									map.put("STATION_ID", "");
									map.put("STATION_NAME",
											busStationItem.getBusStationName());
									map.put("LNG", busStationItem
											.getLatLonPoint().getLongitude());
									map.put("LAT", busStationItem
											.getLatLonPoint().getLatitude());
									map.put("UPDATE_TIME", "");
									// LABEL_NO is 1-based, so the first stop gets 1;
									// getNearStation_2 subtracts one to turn it back into an
									// index.
									map.put("LABEL_NO", i + 1);
									map.put("DISTANCE", "");

									stationsList.add(map);
								}
								// Hands off to mHandler instead of calling doCollectAction here,
								// so the toasts and list updates run on the handler's thread.
								mHandler.sendEmptyMessage(1);
							}
						}
					}
				}
			}
		});
		busLineSearch.searchBusLineAsyn();// 异步搜索公交线路
	}

	/**
	 * Created when the fragment is constructed, so it is tied to that thread's looper; what == 1
	 * runs doCollectAction and other codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				doCollectAction();
				break;
			}
			default:

				break;
			}
		}
	};

	// 判断线路是否已收藏，已收藏时返回其在收藏列表中的下标
	public String isExistCollect(String lineNo, String isUpDown, String station) {
		String collectIndex = null;
		for (int i = 0; i < collectLines.size(); i++) {

			Map<String, Object> map = collectLines.get(i);
			if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())
					&& isUpDown.equals(collectLines.get(i).get("LINE_IS_UPDOWN")
							.toString())) {
				collectIndex = i + "";
				return collectIndex;
			}
		}
		return collectIndex;
	}

	/**
	 * Runs after a successful collect to take the collected line out of the stored history.
	 */
	private void saveHistory() {
		// The order matters: load the stored history, drop the collected line from that copy,
		// clear the stored file, then write the rest back in the same slot order.
		getSearchHistory();
		removeFromList();
		removeHistoryLines();
		saveHistoryLineInList();
	}

	/**
	 * Working copy used only while saveHistory rewrites the history file, kept apart from
	 * historyLines, which backs the adapter.
	 */
	private List<Map<String, Object>> searchHistoryList = new ArrayList<Map<String, Object>>();

	/**
	 * Refills historyLines from slot history_size down to slot 1 and skips missing slots, so the
	 * highest slot is shown first; with history_size 3 the slots are read in the order 3, 2, 1.
	 */
	private void getHistoryLines() {

		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO",
				Activity.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);

		if (historyLines != null) {
			historyLines.clear();
		} else {
			historyLines = new ArrayList<Map<String, Object>>();
		}
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				historyLines.add(map);
			}
		}
	}

	/**
	 * The adapter is built once around historyLines; later calls only notify it, which works
	 * because getHistoryLines refills that same list object.
	 */
	private void initHistoryViewData() {
		getHistoryLines();
		if (hAdapter == null) {
			hAdapter = new historyAdapter(historyLines, true);
			bus_list_view.setAdapter(hAdapter);
		} else {
			hAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Same pattern as the history list: the adapter is created once and then only notified after
	 * collectLines is refilled.
	 */
	private void initCollectViewData() {
		getCollectionLines();
		if (cAdapter == null) {
			cAdapter = new collectionAdapter(collectLines);
			collect_list_view.setAdapter(cAdapter);
		} else {
			cAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Loads collections highest slot first, like the history list; each entry gets an empty
	 * arriveTime, which saveCollectLineInfo strips again before writing.
	 */
	private void getCollectionLines() {
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO",
				Activity.MODE_PRIVATE);
		int collectSize = sp.getInt("collect_size", 0);

		if (collectLines != null) {
			collectLines.clear();
		} else {
			collectLines = new ArrayList<Map<String, Object>>();
		}
		for (int i = collectSize; i >= 1; i--) {
			String info = sp.getString("collect_" + i,
					null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				map.put("arriveTime", "");
				collectLines.add(map);
			}
		}
	}

	/**
	 * A position at or past the end of the list is ignored and nothing is written.
	 */
	private void deleteCollectLineInfo(int position) {
		if (position < collectLines.size()) {
			collectLines.remove(position);
			// The whole preferences file is cleared first, which also resets next_count and
			// collect_size. The rewrite below then places the remaining entries in slots n..1 in
			// current list order, which was read from the highest slot down.
			removeCollectionLines();
			saveCollectionsLines();
		}

	}

	private void removeCollectionLines() {
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO",
				Activity.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.clear().commit();
	}

	/**
	 * Walks the list backwards so that, once the file is cleared and next_count restarts at 1, the
	 * last entry lands in collect_1 and the first in collect_n. For [A, B, C]: C goes to slot 1, B
	 * to 2, A to 3, and reading 3..1 gives A, B, C again.
	 */
	private void saveCollectionsLines() {
		for (int i = collectLines.size() - 1; i >= 0; i--) {
			saveCollectLineInfo(collectLines.get(i));
		}
	}

	/**
	 * Writes one map into a six-slot ring: the slot is next_count, which then advances and wraps
	 * from 6 back to 1, while collect_size grows until it stops at 6. With next_count 6 the entry
	 * goes to collect_6 and next_count becomes 1, so the next write overwrites collect_1.
	 */
	private void saveCollectLineInfo(Map<String, Object> coLineMap) {
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO",
				Activity.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);
		// Removes the display-only arriveTime from the map itself, which is the same object held
		// in collectLines.
		coLineMap.remove("arriveTime");
		String info = JSONUtil.writeMapJSON(coLineMap);
		ed.putString("collect_" + count,
				info);
		count++;
		if (count <= 6) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 6) {
			size++;
			ed.putInt("collect_size", size);
		}
		ed.commit();
	}

	/**
	 * Clears every key in the history file, including history_size and next_count.
	 */
	private void removeHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO",
				Activity.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.clear().commit();
	}

	/**
	 * The history title and the clear footer are shown or hidden together.
	 */
	private void historyViewControl() {
		if (historyLines == null || historyLines.size() == 0) {
			history_title_frame.setVisibility(View.GONE);
			clear_frame.setVisibility(View.GONE);
		} else {
			history_title_frame.setVisibility(View.VISIBLE);
			clear_frame.setVisibility(View.VISIBLE);
		}
	}

	// 收藏列表界面展示控制
	private void collectionViewControl() {
		if (collectLines == null || collectLines.size() == 0) {
			collect_frame.setVisibility(View.GONE);
		} else {
			collect_frame.setVisibility(View.VISIBLE);
		}
	}

	public void fragmentHiddenOrShow(boolean flag) {

	}

	/**
	 * Binds history rows; the list it is given is historyLines itself, so refilling that list and
	 * calling notifyDataSetChanged updates the rows.
	 */
	class historyAdapter extends BaseAdapter {
		boolean isHistory = false;
		List<Map<String, Object>> lines;

		public historyAdapter(List<Map<String, Object>> lines, boolean isHistory) {
			this.lines = lines;
			this.isHistory = isHistory;
		}

		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position outside the list instead of throwing.
			return lines == null || lines.size() <= 0
					|| lines.size() <= position ? null : lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Unlike getItem, this indexes the list directly, so position must lie within it.
			final Map<String, Object> map = lines.get(position);
			LinesHolder holder = null;
			if (null == convertView) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(
						R.layout.new2_smart_bus_lines_history_item_layout, null);
				holder.lineName = (TextView) convertView
						.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView
						.findViewById(R.id.lineInfo);
				holder.line_collect_btn = (RelativeLayout) convertView
						.findViewById(R.id.line_collect_btn);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(map
					.get("LINE_NAME")));

			holder.lineInfo.setText(context.getResources().getString(
					R.string.smart_bus_new_line_info_txt, StringHelper
							.convertToString(map.get("LINE_STATION_FIRST")),
					StringHelper.convertToString(map.get("LINE_STATION_LAST"))));

			// A new listener is set on every bind, so a recycled row always acts on the map of the
			// row it currently shows.
			holder.line_collect_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String lineNo = StringHelper.convertToString(map
							.get("LINE_NO"));
					String isUpDown = StringHelper.convertToString(map
							.get("LINE_IS_UPDOWN"));
					// Checks only the in-memory collection list; a line already collected is
					// refused before any search starts.
					String type = isExistCollect(lineNo, isUpDown, "");
					if (type != null) {
						Toast.makeText(context, "该线路已收藏", Toast.LENGTH_SHORT).show();
					} else {
						if (clickLineMap == null) {
							clickLineMap = new HashMap<String, Object>();
						} else {
							clickLineMap.clear();
						}
						// Copies the row's entries instead of keeping the row map, so keys added
						// while collecting, such as waitPosition, waitStation and stationsList, do
						// not end up in the history row.
						clickLineMap.putAll(map);
						// The collect continues asynchronously: searchLine's callback posts to
						// mHandler, which runs doCollectAction.
						searchLine(lineNo);
					}
				}
			});
			return convertView;
		}

		private class LinesHolder {
			private TextView lineName;
			private TextView lineInfo;
			private RelativeLayout line_collect_btn;
		}

	}

	/**
	 * Binds collected lines, showing each line's stored waiting stop name and a remove button.
	 */
	class collectionAdapter extends BaseAdapter {
		List<Map<String, Object>> lines;

		public collectionAdapter(List<Map<String, Object>> lines) {
			this.lines = lines;
		}

		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			return lines == null || lines.size() <= 0
					|| lines.size() <= position ? null : lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = lines.get(position);
			LinesHolder holder = null;
			if (null == convertView) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(
						R.layout.new2_smart_bus_lines_collection_item_layout, null);
				holder.line_name = (TextView) convertView
						.findViewById(R.id.line_name);
				holder.line_info = (TextView) convertView
						.findViewById(R.id.line_info);
				holder.line_bus_info = (TextView) convertView
						.findViewById(R.id.line_bus_info);
				holder.line_uncollect_btn = (RelativeLayout) convertView
						.findViewById(R.id.line_uncollect_btn);

				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.line_name.setText(StringHelper.convertToString(map
					.get("LINE_NAME")));

			holder.line_info.setText(context.getResources().getString(
					R.string.smart_bus_new_line_info_txt, StringHelper
							.convertToString(map.get("LINE_STATION_FIRST")),
					StringHelper.convertToString(map.get("LINE_STATION_LAST"))));

			// doCollectAction never stores a line without a stop, so each stored collection
			// carries a waitStation map.
			String stationName = StringHelper.convertToString(((Map<String, Object>)map.get("waitStation")).get("STATION_NAME"));
			String waitStation = StringHelper.convertToString(map.get("arriveTime"));
			holder.line_bus_info.setText(stationName);
			holder.line_uncollect_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal waits for confirmation; on confirm the entry at this row's position
					// is deleted, the file is rewritten, the list is reloaded from it and the
					// visibility is refreshed.
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void confirm() {
							deleteCollectLineInfo(position);
							initCollectViewData();
							setViewControl();
						}

						@Override
						public void cancle() {

						}
					}, "是否取消本条收藏线路？");
				}
			});

			return convertView;
		}

		private class LinesHolder {
			private TextView line_name;
			private TextView line_info;
			private TextView line_bus_info;
			private RelativeLayout line_uncollect_btn;
		}

	}

	/**
	 * 从历史记录获取收藏线路的信息，并存入收藏线路
	 */
	private void doCollectAction() {
		// The nearest stop is computed before the full check, so waitPos is updated even when the
		// collect is then refused.
		int stationPos = getNearStation_2();
		waitPos = stationPos;
		String waitStation = stationPos >= 0 ? StringHelper
				.convertToString(stationsList.get(stationPos).get("STATION_NAME")) : "";

		// Six matches the slot ring in saveCollectLineInfo; at six entries nothing is written.
		if (6 <= collectLines.size() ) {
			Toast.makeText(context, "收藏已满,请删除后再添加~~~", Toast.LENGTH_SHORT).show();
			return;
		}
		// -1 means either no location fix or an empty stop list, so nothing is stored.
		if (stationPos == -1) {
			Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
			return;
		}
		collectLine();
		Toast.makeText(context, "收藏成功~~", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Name of the nearest stop found by the last getNearStation_2 call; waitMap holds that stop's
	 * map.
	 */
	private String waitStation = "";
	private Map<String, Object> waitMap = new HashMap<String, Object>();

	// 查找离当前定位最近的站点，返回其在站点列表中的下标，未找到时返回-1
	private int getNearStation_2() {
		// label holds the 1-based LABEL_NO of the best stop so far; a dis of -1 marks that no
		// distance has been taken yet.
		int label = -1;
		double dis = -1;
		List<Map<String, Object>> list = stationsList;
		waitStation = "";
		waitMap.clear();
		// A latitude or longitude of exactly zero in Cache counts as no location fix, and the
		// method returns -1.
		if (0 == Cache.LOCATION_LATITUDE || 0 == Cache.LOCATION_LONGITUDE) {
			Log.e("getNearStation", "-----定位信息出错");
		} else {
			if (list != null && list.size() > 0) {
				for (Map<String, Object> map : list) {
					double lat1 = StringHelper.convertToDouble(map
							.get("LAT"));
					double lng1 = StringHelper.convertToDouble(map.get("LNG"));// 获得站点的经纬度
					int ll = StringHelper.convertToInt(map.get("LABEL_NO"));// 获取站点在线路中的位置
					String nm = StringHelper.convertToString(map.get("STATION_NAME"));
					LatLng stationBDLL = new LatLng(lat1, lng1);
					double res = DistanceUtil.getDistance(
							stationBDLL.latitude, stationBDLL.longitude,
							Cache.LOCATION_LATITUDE,
							Cache.LOCATION_LONGITUDE);
					if (dis == -1) {
						dis = res;
						label = ll;
						waitStation = nm;
						waitMap = map;
					} else {
						// Strict less-than keeps the earlier stop when two stops are equally far
						// away.
						if (res < dis) {
							dis = res;
							label = ll;
							waitStation = nm;
							waitMap = map;
						}
					}
				}
			}
		}
		// Turns LABEL_NO back into a list index: if the third stop is nearest, LABEL_NO 3 gives 2,
		// while -1 passes through unchanged.
		return label > 0 ? label - 1 : label;
	}

	/**
	 * Stores clickLineMap as a new collection unless the same line and direction are already
	 * collected, then removes it from history and reloads both lists from the files.
	 */
	private void collectLine() {
		String lineNo = StringHelper.convertToString(clickLineMap.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(clickLineMap.get("LINE_IS_UPDOWN"));
		String collectIndex = isLineCollect(lineNo, isUpDown);
		if (collectIndex == null) {
			// The String overload serializes clickLineMap, with the waiting stop and the full stop
			// list, into the next ring slot.
			saveCollectLineInfo("1");
			saveHistory();
			initHistoryViewData();
			initCollectViewData();
			setViewControl();
		}

	}

	// 判断线路是否已收藏，已收藏时返回其在收藏列表中的下标
	public String isLineCollect(String lineNo, String isUpDown) {
		// Same match as isExistCollect: the index, as a string, of the first collected line with
		// equal LINE_NO and LINE_IS_UPDOWN, or null.
		String collectIndex = null;
		for (int i = 0; i < collectLines.size(); i++) {
			Map<String, Object> map = collectLines.get(i);
			if (lineNo.equals(collectLines.get(i).get("LINE_NO").toString())
					&& isUpDown.equals(collectLines.get(i).get("LINE_IS_UPDOWN")
							.toString())) {
				collectIndex = i + "";
				return collectIndex;
			}
		}
		return collectIndex;
	}

	/**
	 * Scans the stored slots from 1 to collect_size and rewrites a matching slot in place with
	 * clickLineMap, the current wait position, the stop and the stop list, leaving both counters
	 * unchanged.
	 */
	private void saveCollectedLineInfo() {
		String lineNo = StringHelper.convertToString(clickLineMap.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(clickLineMap.get("LINE_IS_UPDOWN"));
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO",
				Activity.MODE_PRIVATE);
		int collectSize = sp.getInt("collect_size", 0);
		for (int i = 1; i <= collectSize; i++) {
			String info = sp.getString("collect_" + i,null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				String lineNoTemp = map.get("LINE_NO").toString();
				String isUpDownTemp = StringHelper.convertToString(map
						.get("LINE_IS_UPDOWN"));
				if (lineNoTemp.equals(lineNo) && isUpDown == isUpDownTemp) {
					Editor ed = sp.edit();
					if (clickLineMap == null) {
						Toast.makeText(context, "线路信息无效,收藏失败~~~~", Toast.LENGTH_SHORT).show();
						return;
					} else {
						clickLineMap.put("waitPosition", waitPos);
						if (waitPos >= 0) {
							Map<String, Object> map1 = stationsList
									.get(waitPos);
							clickLineMap.put("waitStation", map1);
							clickLineMap.put("stationsList",
									stationsList);
						}
						String info1 = JSONUtil
								.writeMapJSON(clickLineMap);

						ed.putString(
								"collect_" + i,
								info1);
						ed.commit();
					}
				}
			}
		}
	}

	/**
	 * Writes clickLineMap with waitPosition, and, when waitPos is a valid index, with the chosen
	 * stop map and all of stationsList, so the stored JSON nests the whole stop list. Slot and
	 * counter handling match the map overload: next_count wraps after 6 and collect_size stops at
	 * 6.
	 */
	private void saveCollectLineInfo(String type) {
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_COLLECT_LINES_INFO",
				Activity.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);
		if (clickLineMap == null) {
			Toast.makeText(context, "线路信息无效,收藏失败~~~~", Toast.LENGTH_SHORT).show();
			return;
		} else {
			clickLineMap.put("waitPosition", waitPos);
			if (waitPos >= 0) {
				Map<String, Object> map = stationsList.get(waitPos);
				clickLineMap.put("waitStation", map);
				clickLineMap.put("stationsList", stationsList);
			}
			String info = JSONUtil.writeMapJSON(clickLineMap);
			ed.putString("collect_" + count,
					info);
			count++;
			if (count <= 6) {
				ed.putInt("next_count", count);
			} else {
				ed.putInt("next_count", 1);
			}
			if (size < 6) {
				size++;
				ed.putInt(
						"collect_size", size);
			}
			ed.commit();
		}
	}

	/**
	 * Removes only the first history entry matching clickLineMap's line number and direction; any
	 * later duplicates stay.
	 */
	private void removeFromList() {
		String lineNo = StringHelper.convertToString(clickLineMap.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(clickLineMap.get("LINE_IS_UPDOWN"));
		for (int i = 0; i < searchHistoryList.size(); i++) {
			Map<String, Object> map = searchHistoryList.get(i);
			String lineNoTemp = StringHelper.convertToString(map
					.get("LINE_NO"));
			String isUpDownTemp = StringHelper.convertToString(map
					.get("LINE_IS_UPDOWN"));
			if (lineNoTemp.equals(lineNo)
					&& isUpDownTemp.equals(isUpDown)) {
				searchHistoryList.remove(i);
				break;
			}
		}

	}

	/**
	 * Only the string "0" maps to false; null or any other text gives true.
	 */
	private boolean stringTobool(String str) {
		if ("0".equals(str)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * With no entries left nothing is written, and the history file stays empty after
	 * removeHistoryLines.
	 */
	private void saveHistoryLineInList() {
		if (searchHistoryList.size() > 0) {
			SharedPreferences sp = context.getSharedPreferences(
					"GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO",
					Activity.MODE_PRIVATE);
			Editor ed = sp.edit(); // 获得编辑器

			for (int i = 0; i < searchHistoryList.size(); i++) {
				String info = JSONUtil.writeMapJSON(searchHistoryList.get(i));

				// Slots are renumbered n..1 in searchHistoryList order, and history_size is set to
				// n.
				ed.putString("history_" + (searchHistoryList.size() - i), info);
			}
			ed.putInt("history_size",searchHistoryList.size());
			// next_count points just past the last slot, for example 4 after three entries, and
			// restarts at 1 when there are more than thirty.
			if (searchHistoryList.size() <= 30) {
				ed.putInt(
						"next_count",
						searchHistoryList.size() + 1);
			} else {
				ed.putInt("next_count",1);
			}

			ed.commit();

		}
	}

	/**
	 * Reads the stored history in the same highest-slot-first order as getHistoryLines, but into
	 * the separate working list, so historyLines is left untouched.
	 */
	private void getSearchHistory() {
		SharedPreferences sp = context.getSharedPreferences(
				"GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO",
				Activity.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);

		if (searchHistoryList != null) {
			searchHistoryList.clear();
		} else {
			searchHistoryList = new ArrayList<Map<String, Object>>();
		}
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);

				searchHistoryList.add(map);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Shows a screen with up to four saved bus lines as a list header and a list of past line lookups
 * below it, both read from SharedPreferences as JSON maps. onResume reloads both stores, fills the
 * four fixed saved-line rows and starts a GetBusInfoTask for each one. The Runnable task repeats
 * those fetches every 9 seconds on mHandler until it is removed on pause, on destroy or when the
 * host hides the fragment. Each fetch carries a "line1".."line4" label, which routes its result
 * back to the matching row to show where the first bus is and an arrival estimate. Removing a
 * saved line rewrites the whole store so the remaining entries renumber from collect_1, and the
 * visibility helpers switch the header, the titles, the clear link and the blank placeholder
 * depending on which list has entries.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *智能公交-收藏线路
 */
@SuppressLint("HandlerLeak")
public class NewSmartBusLinesFragment extends Fragment{
	//历史记录
	private List<Map<String, Object>> historyLines = new ArrayList<Map<String, Object>>();
	//收藏
	private List<Map<String, Object>> collectLines = new ArrayList<Map<String, Object>>();
	/**
	 * The host activity, cast in onCreateView. It supplies the preferences, the confirm dialog,
	 * the click tracking through viewClick and the user ids for the bus query.
	 */
	private BaseActivity context;
	private LayoutInflater mInflater;
	/**
	 * collectLayout is inflated on its own and attached as the list header, so the saved-line rows
	 * scroll together with the history rows.
	 */
	private View view, footerView, collectLayout;
	private RelativeLayout historyLayout, historyTitleLayout,historyTitleLayout1, coLineLayout1, coLineLayout2, coLineLayout3, coLineLayout4, blankLayout;
	private ListView historyListView;
	/**
	 * historyLinesAdapter is created lazily in onResume and wraps the historyLines list by
	 * reference.
	 */
	private LinesAdapter linesAdapter = null, historyLinesAdapter = null;
	private TextView coLineInfo1, coLineInfo2, coLineInfo3, coLineInfo4;
	private TextView coLineBusInfo1,coLineBusInfo2,coLineBusInfo3,coLineBusInfo4;
	private TextView coLineTimeInfo1,coLineTimeInfo2,coLineTimeInfo3,coLineTimeInfo4;
	private TextView clearText;
	private RelativeLayout coLineUncollectBtn1,coLineUncollectBtn2,coLineUncollectBtn3,coLineUncollectBtn4;
	
	/**
	 * Delay in milliseconds used both for the first scheduled round and for every repost.
	 */
	private static final int MAX_GET_BUS_INTERVAL_TIME = 9000;
	/**
	 * Each run starts one fetch per saved row, up to four, then reposts itself while at least one
	 * saved line exists, which forms a chain. Callers break the chain with removeCallbacks(task).
	 * An exception from newTask, such as a non-numeric waitPosition, is caught here and skips the
	 * repost, so the chain stops.
	 */
	Runnable task = new Runnable() {// 定时获取收藏线路车辆信息
		public void run() {
			try {
				if (collectLines.size() > 0) {
					newTask(collectLines.get(0), "line1");
				}

				if (1 < collectLines.size()) {
					newTask(collectLines.get(1), "line2");
				}

				if (2 < collectLines.size()) {
					newTask(collectLines.get(2), "line3");
				}

				if (3 < collectLines.size()) {
					newTask(collectLines.get(3), "line4");
				}
				if (collectLines.size() > 0) {
					mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	/**
	 * Created as a field, so it is bound to the thread that builds the fragment, normally the main
	 * thread. Here it serves only as a timer for task.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent. The header and footer are attached to the list inside this
		// view by initView.
		view = inflater.inflate(R.layout.fragment_new_smart_bus_collection_lines, null);
		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException here.
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView depends on both view and mInflater, so it must run after they are set.
		initView();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refills the same list instance from preferences, so an existing adapter only needs
		// notifyDataSetChanged to show the new entries.
		getHistoryLines();
		if (historyLinesAdapter == null) {
			// The adapter is set only after initView has added the header and footer, because
			// ListView on older platform versions rejects headers added after setAdapter.
			historyLinesAdapter = new LinesAdapter(historyLines, true);
			historyListView.setAdapter(historyLinesAdapter);
		} else {
			historyLinesAdapter.notifyDataSetChanged();
		}
		
		// 初始化收藏的信息
		initCollectViewData();
		// The two checks are complementary: the blank placeholder shows only when both lists are
		// empty, and the history layout shows otherwise.
		if (historyLines.size() == 0 && collectLines.size() == 0) {
			historyLayout.setVisibility(View.GONE);
			blankLayout.setVisibility(View.VISIBLE);
		}
		
		if(collectLines.size() > 0 || historyLines.size() > 0) {
			blankLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	

	/**
	 * 开始任务,定时获取收藏线路车辆列表
	 */
	private void startGetBusTask() {
		// Schedules only the first delayed round. initCollectViewData has already started an
		// immediate fetch, so the next refresh comes 9 seconds later.
		if (collectLines.size() > 0) {
			mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
		}
	}
	
	private void initView() {
		historyLayout = (RelativeLayout) view.findViewById(R.id.history_layout);
		historyListView = (ListView) view.findViewById(R.id.history_list);
		historyTitleLayout = (RelativeLayout) view.findViewById(R.id.history_title_layout);
		blankLayout = (RelativeLayout) view.findViewById(R.id.blank);
		// Inflated with no parent because ListView supplies the layout parameters when the view is
		// added as a header.
		collectLayout = mInflater.inflate(R.layout.new_smart_bus_collect_layout, null);
		
		// 收藏模块
		coLineLayout1 = (RelativeLayout) collectLayout.findViewById(R.id.line1_layout);
		coLineLayout2 = (RelativeLayout) collectLayout.findViewById(R.id.line2_layout);
		coLineLayout3 = (RelativeLayout) collectLayout.findViewById(R.id.line3_layout);
		coLineLayout4 = (RelativeLayout) collectLayout.findViewById(R.id.line4_layout);
		coLineInfo1 = (TextView) collectLayout.findViewById(R.id.line1_info);
		coLineInfo2 = (TextView) collectLayout.findViewById(R.id.line2_info);
		coLineInfo3 = (TextView) collectLayout.findViewById(R.id.line3_info);
		coLineInfo4 = (TextView) collectLayout.findViewById(R.id.line4_info);
		coLineBusInfo1 = (TextView) collectLayout.findViewById(R.id.line1_bus_info);
		coLineBusInfo2 = (TextView) collectLayout.findViewById(R.id.line2_bus_info);
		coLineBusInfo3 = (TextView) collectLayout.findViewById(R.id.line3_bus_info);
		coLineBusInfo4 = (TextView) collectLayout.findViewById(R.id.line4_bus_info);
		coLineTimeInfo1 = (TextView) collectLayout.findViewById(R.id.line1_time_info);
		coLineTimeInfo2 = (TextView) collectLayout.findViewById(R.id.line2_time_info);
		coLineTimeInfo3 = (TextView) collectLayout.findViewById(R.id.line3_time_info);
		coLineTimeInfo4 = (TextView) collectLayout.findViewById(R.id.line4_time_info);
		coLineUncollectBtn1 = (RelativeLayout) collectLayout.findViewById(R.id.line1_uncollect_btn);
		coLineUncollectBtn2 = (RelativeLayout) collectLayout.findViewById(R.id.line2_uncollect_btn);
		coLineUncollectBtn3 = (RelativeLayout) collectLayout.findViewById(R.id.line3_uncollect_btn);
		coLineUncollectBtn4 = (RelativeLayout) collectLayout.findViewById(R.id.line4_uncollect_btn);
		historyTitleLayout1 = (RelativeLayout) collectLayout.findViewById(R.id.history_title_layout1);
		// The header is added as not selectable, and it shifts every history row's list position
		// up by one.
		historyListView.addHeaderView(collectLayout,null,false);
		
		footerView = mInflater.inflate(R.layout.smart_bus_clear_history_footer_layout, null);
		clearText = (TextView) footerView.findViewById(R.id.clear_tv);
		historyListView.addFooterView(footerView,null,false);
		//清除记录
		clearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wipes the history store and reloads the now empty list into the adapter's list.
				// The visibility of the header, title and clear link is then fixed up.
				removeHistoryLines();
				getHistoryLines();
				historyLinesAdapter.notifyDataSetChanged();
				refreshCollectAndHistoryView(); // 刷新界面
			}
		});
		
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				context.viewClick(context, "Event_Bus_Line_History_Query");
				// position-1 skips the header row. For example, tapping the first history row
				// gives position 1, which maps to index 0.
				Map<String, Object> map = historyLines.get(position-1);
				String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
				String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				// History entries carry no waiting stop, so the three station extras are sent as
				// empty strings.
				openLineInfoActivity(lineNo, lineName, isUpDown, null, null, null);
			}
			
		});
		
	//取消收藏按钮
	coLineUncollectBtn1.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			//弹出确认提示框
			context.showConfirm(new BaseActivity.ConfirmInterface() {
				public void confirm() {
					// The row is hidden at once. deleteCollectLineInfo then rewrites the store,
					// and initCollectViewData rebuilds all four rows from it, so later entries
					// shift up. Removing row 2 of three moves the third line into row 2.
					coLineLayout1.setVisibility(View.GONE);
					deleteCollectLineInfo("line1");
					initCollectViewData();	
				}
				
				public void cancle() {
				}
			},"是否取消本条收藏线路？");
		}
	});
	//取消收藏按钮
	coLineUncollectBtn2.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			//弹出确认提示框
			context.showConfirm(new BaseActivity.ConfirmInterface() {
				public void confirm() {
					coLineLayout2.setVisibility(View.GONE);
					deleteCollectLineInfo("line2");
					initCollectViewData();	
				}
				
				public void cancle() {
				}
			},"是否取消本条收藏线路？");
		}
	});
	//取消收藏按钮
	coLineUncollectBtn3.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			//弹出确认提示框
			context.showConfirm(new BaseActivity.ConfirmInterface() {
				public void confirm() {
					coLineLayout3.setVisibility(View.GONE);
					deleteCollectLineInfo("line3");
					initCollectViewData();	
				}
				
				public void cancle() {
				}
			},"是否取消本条收藏线路？");
		}
	});
	//取消收藏按钮
	coLineUncollectBtn4.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			//弹出确认提示框
			context.showConfirm(new BaseActivity.ConfirmInterface() {
				public void confirm() {
					coLineLayout4.setVisibility(View.GONE);
					deleteCollectLineInfo("line4");
					initCollectViewData();	
				}
				
				public void cancle() {
				}
			},"是否取消本条收藏线路？");
		}
	});
	
	
	//收藏条目1
	coLineLayout1.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			context.viewClick(context, "Event_Bus_Line_Collection_Query");
			// This row is visible only when index 0 exists, because initCollectViewData hides rows
			// past the list size. The waitStation sub-map supplies the stop name and coordinates
			// passed to the detail screen.
			if (collectLines.get(0) != null) {
				String lineNo = StringHelper.convertToString(collectLines.get(0).get("LINE_NO"));
				String lineName = StringHelper.convertToString(collectLines.get(0).get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(collectLines.get(0).get("LINE_IS_UPDOWN"));
				String waitStation = StringHelper.convertToString(((Map<String, Object>)collectLines.get(0)
						.get("waitStation")).get("STATION_NAME"));
				String waitStationLat = StringHelper.convertToString(((Map<String, Object>)collectLines.get(0)
						.get("waitStation")).get("STATION_LAT"));
				String waitStationLng = StringHelper.convertToString(((Map<String, Object>)collectLines.get(0)
						.get("waitStation")).get("STATION_LNG"));
					
				openLineInfoActivity(lineNo, lineName, isUpDown, waitStation, waitStationLat, waitStationLng);
			}else {
				Toast.makeText(context, "该收藏已失效~~~~~~", Toast.LENGTH_SHORT).show();
			}
		}
	});
	
	//收藏条目2
	coLineLayout2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			context.viewClick(context, "Event_Bus_Line_Collection_Query");
			// Same steps as row 1, reading index 1; rows 3 and 4 below read indexes 2 and 3.
			if (collectLines.get(1) != null) {
				String lineNo = StringHelper.convertToString(collectLines.get(1).get("LINE_NO"));
				String lineName = StringHelper.convertToString(collectLines.get(1).get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(collectLines.get(1).get("LINE_IS_UPDOWN"));
				String waitStation = StringHelper.convertToString(((Map<String, Object>)collectLines.get(1)
						.get("waitStation")).get("STATION_NAME"));
				String waitStationLat = StringHelper.convertToString(((Map<String, Object>)collectLines.get(1)
						.get("waitStation")).get("STATION_LAT"));
				String waitStationLng = StringHelper.convertToString(((Map<String, Object>)collectLines.get(1)
						.get("waitStation")).get("STATION_LNG"));
					
				openLineInfoActivity(lineNo, lineName, isUpDown, waitStation, waitStationLat, waitStationLng);
			}else {
				Toast.makeText(context, "该收藏已失效~~~~~~", Toast.LENGTH_SHORT).show();
			}		}
	});
	//收藏条目3
	coLineLayout3.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			context.viewClick(context, "Event_Bus_Line_Collection_Query");
			if (collectLines.get(2) != null) {
				String lineNo = StringHelper.convertToString(collectLines.get(2).get("LINE_NO"));
				String lineName = StringHelper.convertToString(collectLines.get(2).get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(collectLines.get(2).get("LINE_IS_UPDOWN"));
				String waitStation = StringHelper.convertToString(((Map<String, Object>)collectLines.get(2)
						.get("waitStation")).get("STATION_NAME"));
				String waitStationLat = StringHelper.convertToString(((Map<String, Object>)collectLines.get(2)
						.get("waitStation")).get("STATION_LAT"));
				String waitStationLng = StringHelper.convertToString(((Map<String, Object>)collectLines.get(2)
						.get("waitStation")).get("STATION_LNG"));
					
				openLineInfoActivity(lineNo, lineName, isUpDown, waitStation, waitStationLat, waitStationLng);
			}else {
				Toast.makeText(context, "该收藏已失效~~~~~~", Toast.LENGTH_SHORT).show();
			}		}
	});
	//收藏条目4
	coLineLayout4.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			context.viewClick(context, "Event_Bus_Line_Collection_Query");
			if (collectLines.get(3) != null) {
				String lineNo = StringHelper.convertToString(collectLines.get(3).get("LINE_NO"));
				String lineName = StringHelper.convertToString(collectLines.get(3).get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(collectLines.get(3).get("LINE_IS_UPDOWN"));
				String waitStation = StringHelper.convertToString(((Map<String, Object>)collectLines.get(3)
						.get("waitStation")).get("STATION_NAME"));
				String waitStationLat = StringHelper.convertToString(((Map<String, Object>)collectLines.get(3)
						.get("waitStation")).get("STATION_LAT"));
				String waitStationLng = StringHelper.convertToString(((Map<String, Object>)collectLines.get(3)
						.get("waitStation")).get("STATION_LNG"));
					
				openLineInfoActivity(lineNo, lineName, isUpDown, waitStation, waitStationLat, waitStationLng);
			}else {
				Toast.makeText(context, "该收藏已失效~~~~~~", Toast.LENGTH_SHORT).show();
			}		}
	});
	
	}


	/**
	 * 删除收藏的公交线路信息
	 * 
	 * @param line
	 */
	private void deleteCollectLineInfo(String line) {
		// Each label maps to a fixed list index (line1 to 0 through line4 to 3), and a call
		// matches exactly one of them.
		if ("line1".equals(line)) {
			collectLines.remove(0);
		}

		if ("line2".equals(line)) {
			collectLines.remove(1);
		}

		if ("line3".equals(line)) {
			collectLines.remove(2);
		}
		if ("line4".equals(line)) {
			collectLines.remove(3);
		}
		// The whole store is cleared and the remaining lines are saved again in list order. For
		// example, with [a, b, c] and line2 removed, a becomes collect_1 and c becomes collect_2,
		// with collect_size 2 and next_count 3.
		removeCollectionLines();		
		saveCollectionsLines(); 
	}

	/**
	 * 初始化收藏的线路信息
	 */
	private void initCollectViewData() {
		// Cancels any pending round before rebuilding, so only one chain exists once
		// startGetBusTask posts again.
		mHandler.removeCallbacks(task);
		// Reloads from the store, which can hold up to six entries. Only the first four are shown
		// and polled.
		getCollectionLines();
		if (collectLines.size() > 0) {
			// Each existing row gets its title of line name and stop and starts an immediate fetch
			// of live bus data. Rows past the list size are hidden.
			coLineLayout1.setVisibility(View.VISIBLE);
			coLineInfo1.setText(setCollectLineInfo(collectLines.get(0)));
			// 获取车辆实时信息
			newTask(collectLines.get(0), "line1");
		}else {
			coLineLayout1.setVisibility(View.GONE);
		}
		
		if (1 < collectLines.size()) {
			coLineLayout2.setVisibility(View.VISIBLE);
			coLineInfo2.setText(setCollectLineInfo(collectLines.get(1)));
			// 获取车辆实时信息
			newTask(collectLines.get(1), "line2");
		}else {
			coLineLayout2.setVisibility(View.GONE);
		}
		
		if (2 < collectLines.size()) {
			coLineLayout3.setVisibility(View.VISIBLE);
			coLineInfo3.setText(setCollectLineInfo(collectLines.get(2)));
			// 获取车辆实时信息
			newTask(collectLines.get(2), "line3");
		}else {
			coLineLayout3.setVisibility(View.GONE);
		}
		
		if (3 < collectLines.size()) {
			coLineLayout4.setVisibility(View.VISIBLE);
			coLineInfo4.setText(setCollectLineInfo(collectLines.get(3)));
			// 获取车辆实时信息
			newTask(collectLines.get(3), "line4");
		}else {
			coLineLayout4.setVisibility(View.GONE);
		}
		
		
		showOrHiddenCollectView(true);
		startGetBusTask();
	}
	
	/**
	 * 显示或隐藏收藏
	 */
	private void showOrHiddenCollectView(boolean show) {
		// With saved lines present, the header is shown at zero padding. The history title inside
		// the header appears only if history exists, and the outer history title is hidden so that
		// only one title shows.
		if(show) {
			if(collectLines.size() > 0) {
				if(collectLayout.getVisibility() == View.GONE) {
					collectLayout.setVisibility(View.VISIBLE);
					collectLayout.setPadding(0, 0, 0, 0);
				}
				
				if(historyLines.size() > 0) {
					historyTitleLayout1.setVisibility(View.VISIBLE);
					clearText.setVisibility(View.VISIBLE);
				}else {
					historyTitleLayout1.setVisibility(View.GONE);
					clearText.setVisibility(View.GONE);
				}
				
				if(historyTitleLayout.getVisibility() != View.GONE) {
					historyTitleLayout.setVisibility(View.GONE);
				}
			}else {
				// When there are no saved lines, this falls through to the hide branch. That
				// branch does not recurse, so there is at most one extra call.
				showOrHiddenCollectView(false);
			}
		}else {
			// Hides the header and pulls it up with a negative top padding equal to its height.
			// With no saved lines, a fixed 161-pixel offset is used instead. getHeight is 0 if the
			// header has not yet been laid out.
			collectLayout.setVisibility(View.GONE);
			if(collectLines.size() > 0) {
				collectLayout.setPadding(0, -collectLayout.getHeight(), 0, 0);
			}else {
				collectLayout.setPadding(0, -161, 0, 0);
			}
			
			// The outer history title and clear link appear when history exists; otherwise the
			// blank placeholder is shown.
			if(historyLines != null && historyLines.size() > 0) {
				if(historyTitleLayout.getVisibility() != View.VISIBLE) {
					historyTitleLayout.setVisibility(View.VISIBLE);
					clearText.setVisibility(View.VISIBLE);
				}
			}else {
				blankLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 刷新收藏和历史记录界面
	 */
	private void refreshCollectAndHistoryView() {
		// Used after history is cleared. If saved lines remain, the header stays, and the clear
		// link and the inner history title are hidden because no history is left.
		if(collectLines.size() > 0) {
			if(collectLayout.getVisibility() == View.GONE) {
				collectLayout.setVisibility(View.VISIBLE);
				collectLayout.setPadding(0, 0, 0, 0);
			}
			if(clearText.getVisibility() == View.VISIBLE) {
				clearText.setVisibility(View.GONE);
			}
			if(historyTitleLayout1.getVisibility() == View.VISIBLE) {
				historyTitleLayout1.setVisibility(View.GONE);
			}
		}else {
			// With neither list holding entries, the history layout is hidden and the blank
			// placeholder shown.
			showOrHiddenHistoryView(false);
		}
	}
	
	/**
	 * 显示或隐藏历史记录界面
	 */
	private void showOrHiddenHistoryView(boolean show) {
		if(show) {
			if(historyLines != null && historyLines.size() > 0) {
				// With history present, the inner title is used when the header is visible and the
				// outer title otherwise, and the clear link is shown.
				if(historyLayout.getVisibility() != View.VISIBLE) {
					historyLayout.setVisibility(View.VISIBLE);
				}
				if(collectLayout.getVisibility() == View.VISIBLE) {
					historyTitleLayout.setVisibility(View.GONE);
					historyTitleLayout1.setVisibility(View.VISIBLE);
				}else {
					historyTitleLayout.setVisibility(View.VISIBLE);
				}
				if(clearText.getVisibility() != View.VISIBLE) {
					clearText.setVisibility(View.VISIBLE);
				}
			}else {
				// Without history this defers to refreshCollectAndHistoryView, which may call back
				// with false. That path ends without further recursion.
				refreshCollectAndHistoryView();
			}
		}else {
			if(historyLayout.getVisibility() == View.VISIBLE) {
				historyLayout.setVisibility(View.GONE);
				blankLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void newTask(Map<String, Object> map, String type) {
		// The stored waitPosition is sent one higher; for example, "4" is sent as "5".
		// Integer.valueOf throws NumberFormatException on a blank or non-numeric value.
		int waitPos = Integer.valueOf(StringHelper.convertToString(map.get("waitPosition")))+ 1;
		String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
		// The four strings go in the fixed order that doInBackground reads by index: line number,
		// direction, position, row label.
		new GetBusInfoTask().execute(new String[] {lineNo, isUpDown, String.valueOf(waitPos),type });
	}
	
	/**
	 * 获取车辆实时信息
	 * 
	 */
	class GetBusInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		
		/**
		 * Copied from params on the background thread and read in onPostExecute. type selects
		 * which saved row receives the result.
		 */
		private String lineNo;
		private String isUpDown;
		private String waitPos;
		private String type;
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetBusInfoTask1", "doInBackground...");
			IcityDataApi api = new IcityDataApi();
			lineNo = params[0];
			isUpDown = params[1];
			waitPos = params[2];
			type = params[3];
			List<Map<String, Object>> list = null;
			try {
				// Runs off the main thread. Any exception is printed and leaves list null, which
				// onPostExecute treats as a failed query.
				Map<String, Object> result = api.getBusListBeforeWait(context.getUserId_2(), 
						context.getUserAccount(), lineNo, isUpDown, waitPos);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				// Only a res_code of "0" is accepted. Any other code logs res_msg and returns
				// null.
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					list = (List<Map<String, Object>>)result.get("bus_info_list");
				} else {
					Log.e("GetLineInfoTask", StringHelper.convertToString(result.get("res_msg")));
					return null;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			
			// The value -1 marks "no bus". With an empty list, the time text becomes the
			// waiting-for-departure message and the bus text becomes an empty string.
			int pos = -1,station = -1;
			String busLng = "", busLat = "", busVelocity = "";
			if (result != null) {
				if (result.size() > 0){
					// Only the first bus in the returned list is used. Its "D" value becomes pos,
					// and a missing coordinate or speed field throws NullPointerException on
					// toString.
					Map<String, Object> map = result.get(0);
					pos = StringHelper.convertToInt(map.get("D"));
					station = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
					busLat = map.get("BUS_LAT").toString();
					busLng = map.get("BUS_LNG").toString();
					busVelocity = map.get("BUS_VELOCITY").toString();
				}
				
				String stationlng ,stationlat ;
				// type routes the result to its row, and the row is updated only while it is
				// visible, so results for a row hidden by an uncollect are dropped. The row's data
				// is read from collectLines at the time the result arrives.
				if(type.equals("line1")){
					if (coLineLayout1.getVisibility() == View.VISIBLE) {
						Map<String,Object> cstation = (Map<String, Object>) collectLines.get(0).get("waitStation");
						stationlng = cstation.get("STATION_LNG").toString();
						stationlat = cstation.get("STATION_LAT").toString();
						coLineTimeInfo1.setText(calculateBusArrivalTime(busLng,busLat,stationlng,stationlat,busVelocity,station,pos));
						coLineBusInfo1.setText(setCollectBusInfo(pos, station,collectLines.get(0)));
					}
				}else if(type.equals("line2")){
					if (coLineLayout2.getVisibility() == View.VISIBLE) {
						Map<String,Object> cstation = (Map<String, Object>) collectLines.get(1).get("waitStation");
						stationlng = cstation.get("STATION_LNG").toString();
						stationlat = cstation.get("STATION_LAT").toString();
						coLineTimeInfo2.setText(calculateBusArrivalTime(busLng,busLat,stationlng,stationlat,busVelocity,station,pos));
						coLineBusInfo2.setText(setCollectBusInfo(pos, station,collectLines.get(1)));
					}
				}else if(type.equals("line3")){
					if (coLineLayout3.getVisibility() == View.VISIBLE) {
						Map<String,Object> cstation = (Map<String, Object>) collectLines.get(2).get("waitStation");
						stationlng = cstation.get("STATION_LNG").toString();
						stationlat = cstation.get("STATION_LAT").toString();
						coLineTimeInfo3.setText(calculateBusArrivalTime(busLng,busLat,stationlng,stationlat,busVelocity,station,pos));
						coLineBusInfo3.setText(setCollectBusInfo(pos, station,collectLines.get(2)));
					}
				}else if(type.equals("line4")){
					if (coLineLayout4.getVisibility() == View.VISIBLE) {
						Map<String,Object> cstation = (Map<String, Object>) collectLines.get(3).get("waitStation");
						stationlng = cstation.get("STATION_LNG").toString();
						stationlat = cstation.get("STATION_LAT").toString();
						coLineTimeInfo4.setText(calculateBusArrivalTime(busLng,busLat,stationlng,stationlat,busVelocity,station,pos));
						coLineBusInfo4.setText(setCollectBusInfo(pos, station,collectLines.get(3)));
					}
				}
				
				
			} else {
				// Shown for every failed fetch, including the periodic ones.
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 设置车辆实时信息
	 * 
	 * @param pos
	 * @param station
	 * @param map
	 * @return
	 */
	private String setCollectBusInfo(int pos, int station, Map<String, Object> map) {
		String s;
		// pos 0 means the bus is at the waiting stop, and -1 gives an empty string. Any other
		// value names the station at index abs(station) in stationsList; for example, station -3
		// reads index 3.
		if (pos == 0) {
			String thisStation = ((Map<String, Object>) map.get("waitStation")).get("STATION_NAME").toString();
			s = "车已到" + shortStationName(thisStation) + ",";
		} else if(pos == -1){
			s = "";
		} else {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> stationList = (List<Map<String, Object>>) map.get("stationsList");
			String nextStationNanme = stationList.get(Math.abs(station)).get("STATION_NAME").toString();
			s = "车即将到" + shortStationName(nextStationNanme) + ",";
		}
		return s;
	}
	
	/**
	 * 站点名称精减
	 * 
	 * @param stationName
	 * @return
	 */
	private String shortStationName(String stationName) {
		String result = stationName;
		// Cuts at the full-width "（" only when it is not the first character, so "A（B）" becomes
		// "A" and a name starting with "（" stays unchanged.
		int i = result.indexOf("（");
		if (i > 0) {
			result = result.substring(0, i);
		}
		return result;
	}
	
	/**
	 * 设置收藏的路线信息
	 * 
	 * @param map
	 * @return
	 */
	private String setCollectLineInfo(Map<String, Object> map) {
		String info;
		// A null map yields placeholder text instead of a line title.
		if (map != null) {
			String stationName = ((Map<String, Object>) map.get("waitStation")).get("STATION_NAME").toString();
			int i = stationName.indexOf("（");
			if (i > 0) {
				stationName = stationName.substring(0, i);
			}
			// A stop name of seven or more characters keeps its first seven and gains "..."; for
			// example, nine characters become seven plus "...", and exactly seven also gets "...".
			if(stationName.length() >= 7) {
				stationName = stationName.substring(0,7) + "...";
			}
			info = StringHelper.convertToString(map.get("LINE_NAME")) + " (" + stationName + ")";
		} else {
			info = "喵星人不知道去哪里了";
		}
		return info;
	}
	
	/**
	 * 打开公交路线详情
	 */
	private void openLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName,
			String waitStationLat, String waitStationLng) {
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		// Null or empty values become "", so the detail screen always receives all three station
		// keys.
		if (!TextUtils.isEmpty(stationName)) {
			intent.putExtra("stationName", stationName);
		}else {
			intent.putExtra("stationName", "");
		}
		
		if (!TextUtils.isEmpty(waitStationLat)) {
			intent.putExtra("waitStationLat", waitStationLat);
		}else {
			intent.putExtra("waitStationLat", "");
		}
		
		if (!TextUtils.isEmpty(waitStationLng)) {
			intent.putExtra("waitStationLng", waitStationLng);
		}else {
			intent.putExtra("waitStationLng", "");
		}
		
		
		intent.setClass(context, NewSmartBusLineInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 获取收藏的线路
	 */
	private void getCollectionLines() {
		// Reads keys collect_1 through collect_size in order. A missing key is skipped, so the
		// list can be shorter than collect_size.
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		int collectSize = sp.getInt("collect_size", 0);
		// The list is cleared in place rather than replaced, so existing references to it stay
		// valid.
		if (collectLines != null) {
			collectLines.clear();
		}else {
			collectLines = new ArrayList<Map<String, Object>>();
		}
		for (int i = 1; i <= collectSize; i++) {
			String info = sp.getString("collect_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				collectLines.add(map);
			}

		}
	}
	
	/**
	 * 清空收藏的线路数据
	 */
	private void removeCollectionLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines",Context.MODE_PRIVATE);
		// Removes every key, including collect_size and next_count, which then default to 0 and 1
		// on the next save.
		sp.edit().clear().commit();
	}
	
	/**
	 * 更新收藏的线路
	 */
	private void saveCollectionsLines() {
		// With the store just cleared, each call appends at the next slot, so list order becomes
		// slot order starting at collect_1.
		for (int i = 0; i < collectLines.size(); i++) {
			saveCollectLineInfo(collectLines.get(i));
		}
	}
	
	/**
	 * 保存收藏的公交线路信息
	 * 
	 * @param coLineMap
	 */
	private void saveCollectLineInfo(Map<String, Object> coLineMap) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = sp.edit();
		// The slots form a ring of six: next_count wraps from 6 to 1, and collect_size stops at 6.
		// For example, with size 6 and next_count 6, this writes collect_6, sets next_count to 1
		// and leaves size at 6, so the next save overwrites collect_1.
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);
		String info = JSONUtil.writeMapJSON(coLineMap);
		ed.putString("collect_" + count, info);
		if (++count <= 6) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}

		if (size < 6) {
			ed.putInt("collect_size", size + 1);
		}
		// commit writes synchronously, so the following save in saveCollectionsLines reads the
		// updated counters.
		ed.commit();
	}
	
	/**
	 * 删除历史记录
	 */
	private void removeHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Context.MODE_PRIVATE);
		// Removes every history key, including history_size, so getHistoryLines then finds
		// nothing.
		sp.edit().clear().commit();
	}
	
	/**
	 * 获取历史记录
	 */
	private void getHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Context.MODE_PRIVATE);

		int historySize = sp.getInt("history_size", 0);
		if (historyLines != null) {
			historyLines.clear();
		}else {
			historyLines = new ArrayList<Map<String, Object>>();
		}

		// Reads the highest-numbered key first; with history_size 3, the order is history_3,
		// history_2, history_1, and missing keys are skipped.
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				historyLines.add(map);
			}
		}
	}
	/**
	 * fragment 可见或隐藏
	 * @param show
	 */
	public void fragmentHiddenOrShow(boolean show) {
		// For the host to call when the fragment is shown or hidden. Showing schedules only the
		// next delayed round and does not fetch at once.
		if(show) {
			startGetBusTask();
		}else {
			mHandler.removeCallbacks(task);
		}
	}
	
	/**
	 * 计算公交到站时间
	 * 
	 * @param busLng
	 * @param busLat
	 * @param stationLng
	 * @param stationLat
	 * @param busSpeed
	 * @param station
	 * @param pos
	 * @return
	 */
	private String  calculateBusArrivalTime(String busLng, String busLat, String stationLng, String stationLat, String busSpeed, int station, int pos) {
		
		double busLngd = StringHelper.convertToDouble(busLng);
		double busLatd = StringHelper.convertToDouble(busLat);
		double stationLngd = StringHelper.convertToDouble(stationLng);
		double stationLatd = StringHelper.convertToDouble(stationLat);
		float busSpeedd = StringHelper.convertToFloat(busSpeed);
		String s;
		// pos -1 means no bus was returned, so no coordinate conversion or distance is computed.
		if(pos == -1){
			s = "等待发车";
		} else {
			// Bus coordinates go through gps2Gaode and station coordinates through baidu2Gaode
			// before AMap's straight-line distance in meters is taken and truncated to an int.
			LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
			LatLng StationLatLng = DistanceUtil.baidu2Gaode(context, stationLatd, stationLngd);
			double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);
			// The speed is read as km/h, converted to m/s and passed through getBusRightSpeed
			// before the time string is built.
			float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
			s =  DistanceUtil.getBusArrivalTimeStringForCollect((int)distence, rightSpeed);
			
		}
		return s;
	}
	
	/**
	 * Shows history entries with the line name and a first-to-last-station line. It keeps the list
	 * by reference, so refilling that list and calling notifyDataSetChanged refreshes the rows.
	 */
	class LinesAdapter extends BaseAdapter {
		
		List<Map<String, Object>> lines;
		boolean isHistory = false;
		
		public LinesAdapter(List<Map<String, Object>> lines, boolean isHistory) {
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
			return (lines != null && lines.size() > 0 && lines.size() > position) ? lines.get(position) : null; 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their TextViews in a holder tag, so findViewById runs only when a
			// row is first inflated.
			Map<String, Object> map = lines.get(position);
			LinesHolder holder;
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new_smart_bus_lines_history_item_layout, null);
				holder.lineName = (TextView) convertView.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView.findViewById(R.id.lineInfo);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
			// The second line comes from a string resource formatted with the line's first and
			// last stations.
			holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt, 
					StringHelper.convertToString(map.get("LINE_STATION_FIRST")),
					StringHelper.convertToString(map.get("LINE_STATION_LAST")))
			);
			return convertView;
		}
		private class LinesHolder {
			private TextView lineName;
			private TextView lineInfo;
		}
	}
	
	 @Override
	public void onPause() {
		 super.onPause();
		 // Stops polling while paused. onResume restarts it through initCollectViewData.
		 mHandler.removeCallbacks(task);
	}
	 
	 @Override
		public void onDestroy() {
			// Removes any pending round before the fragment is torn down, so task cannot run
			// against destroyed views.
			mHandler.removeCallbacks(task);
			super.onDestroy();
		}
	 
}

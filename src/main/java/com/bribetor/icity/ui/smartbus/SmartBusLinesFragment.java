/*
 * Runs a bus-line search screen: typed text starts a GetLineListTask whose results fill
 * resultLines and reach the list through mHandler message 2, and picking a result stores it in a
 * 30-slot history in SharedPreferences before opening SmartBusLineInfoActivity. Up to four
 * favorite lines come from the host BaseActivity, are parsed into workMap, schoolMap, homeMap and
 * otherMap, and sit as a header above the history list. Each favorite is queried with
 * GetBusInfoTask, and the task runnable repeats that every 5000 ms while any favorite map is
 * non-null. onPause, onDestroy and fragmentHiddenOrShow(false) remove that repeating runnable.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 公交查询-查路线
 */
@SuppressLint("HandlerLeak")
public class SmartBusLinesFragment extends Fragment {

	private View view;
	private LayoutInflater mInflater;
	private BaseActivity context;
	/**
	 * Mutated in place by GetLineListTask.onPostExecute, because linesAdapter keeps a reference to
	 * this exact list instance.
	 */
	private List<Map<String, Object>> resultLines = new ArrayList<Map<String, Object>>();
	/**
	 * Refilled in place by getHistoryLines so that historyLinesAdapter, which holds this same
	 * list, only needs notifyDataSetChanged; assigning a new list would leave the adapter showing
	 * the old one.
	 */
	private List<Map<String, Object>> historyLines = new ArrayList<Map<String, Object>>();

	private EditText lineNameEdit;
	private ImageView editClear;
	private RelativeLayout historyLayout, resultLayout;
	private ListView historyListView, resultListView;
	private ProgressBar searchProgress;
	private RelativeLayout historyTitleLayout, historyTitleLayout1;
	private RelativeLayout workLineLayout, schoolLineLayout, homeLineLayout,
			otherLineLayout;
	private TextView workLineInfo, schoolLineInfo, homeLineInfo, otherLineInfo;
	private TextView workBusInfo, schoolBusInfo, homeBusInfo, otherBusInfo;
	private ImageButton workDel, schoolDel, homeDel, otherDel;

	private View collectLayout; // 收藏
	private View footerView;
	private TextView clearText;

	private LinesAdapter linesAdapter = null;
	private LinesAdapter historyLinesAdapter = null;

	/**
	 * Parsed favorite slots; null means the slot is empty, and the polling, the header visibility
	 * and the GetBusInfoTask result routing all test these four fields.
	 */
	private Map<String, Object> workMap = null;
	private Map<String, Object> schoolMap = null;
	private Map<String, Object> homeMap = null;
	private Map<String, Object> otherMap = null;

	/**
	 * Milliseconds between polling rounds, passed to postDelayed.
	 */
	private final static int MAX_GET_BUS_INTERVAL_TIME = 5000;

	/**
	 * One polling round: posts a per-line query for each non-null favorite, then reschedules
	 * itself, so the chain stops on its own once all four maps are null. removeCallbacks(task)
	 * cancels only the next round, not per-line runnables that postNewTask has already queued.
	 */
	Runnable task = new Runnable() {

		@Override
		public void run() {

			try {
				long delay = 0;
				if (workMap != null) {
					postNewTask(workMap, "work", delay);
					// The 500 ms offsets space out the up to four requests of one round without
					// blocking the thread that owns mHandler.
					delay += 500;
				}
				if(schoolMap != null){
					postNewTask(schoolMap, "school", delay);
					delay += 500;
				}
				if(homeMap != null){
					postNewTask(homeMap, "home", delay);
					delay += 500;
				}
				if(otherMap != null){
					postNewTask(otherMap, "other", delay);
				}
				// Rechecked after posting, so a round in which every favorite was deleted does not
				// schedule another one.
				if(workMap != null || schoolMap != null || homeMap != null || otherMap != null){
					mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	};

	/**
	 * Handler() binds to the looper of the thread that builds the fragment; GetLineListTask sends
	 * message 0 from its worker thread, so the view change runs here and not on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0: search started, the progress spinner takes the place of the clear icon.
			case 0:
				editClear.setVisibility(View.GONE);
				searchProgress.setVisibility(View.VISIBLE);
				break;
			// Message 1: text emptied, INVISIBLE keeps the clear icon's space in the layout while
			// hiding it.
			case 1:
				searchProgress.setVisibility(View.GONE);
				editClear.setVisibility(View.INVISIBLE);
				break;
			// Message 2: results ready; the adapter is created on the first result and afterwards
			// only notified, since resultLines is the same list.
			case 2:
				searchProgress.setVisibility(View.GONE);
				editClear.setVisibility(View.VISIBLE);
				if (linesAdapter == null) {
					linesAdapter = new LinesAdapter(resultLines, false);
					resultListView.setAdapter(linesAdapter);
				} else {
					linesAdapter.notifyDataSetChanged();
				}
				break;
			case 3:
				// Message 3: with no history but at least one favorite, only the title inside the
				// header is hidden so the favorites stay on screen; with neither, the whole
				// history area is hidden.
				if (historyLines == null || historyLines.size() == 0) {
					if (homeMap != null || workMap != null
							|| schoolMap != null || otherMap != null) {// 有收藏
						historyTitleLayout1.setVisibility(View.INVISIBLE);
					} else {
						historyLayout.setVisibility(View.GONE);
					}
				} else {
					if (historyLines != null && historyLines.size() > 0) {
						historyTitleLayout1.setVisibility(View.VISIBLE);
						historyLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters on the root of
		// fragment_smart_bus_lines are not applied.
		view = inflater.inflate(R.layout.fragment_smart_bus_lines, null);
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// History is reread on every resume so entries saved while away show up; the adapter is
		// bound once and later only notified.
		getHistoryLines();
		if (historyLinesAdapter == null) {
			historyLinesAdapter = new LinesAdapter(historyLines, true);
			historyListView.setAdapter(historyLinesAdapter);
		} else {
			historyLinesAdapter.notifyDataSetChanged();
		}
		// Typed text left in the box keeps the search mode by focusing the field; otherwise the
		// favorites are reloaded, which also fires an immediate query per favorite, and the
		// history is shown.
		if (!TextUtils.isEmpty(lineNameEdit.getText().toString())) {
			lineNameEdit.requestFocus();
		} else {
			initCollectViewData();
			showOrHiddenHistoryView(true);
		}
		// The first repeated round comes 5000 ms after resume, because initCollectViewData already
		// sent one query for each favorite.
		startGetBusTask();
	}

	/*
	 * 开启任务获取下一班车信息
	 */
	private void startGetBusTask(){
		// With no favorites nothing is scheduled, and polling only starts again on a later resume
		// or fragmentHiddenOrShow(true).
		if(workMap != null || schoolMap != null || homeMap != null || otherMap != null){
			mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
		}
	}
	
	/**
	 * Runs newTask after the given delay inside a try/catch, so a favorite whose fields fail to
	 * parse is logged instead of throwing on the handler's thread.
	 */
	private void postNewTask(final Map<String, Object> map, final String text, long delay) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					newTask(map, text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delay);
	}

	private void newTask(Map<String, Object> map, String text){
		// The stored waitPosition is sent one higher, for example "4" becomes "5"; a value that is
		// not an integer makes Integer.valueOf throw NumberFormatException.
		int waitPos = Integer.valueOf(StringHelper.convertToString(map.get("waitPosition"))).intValue() + 1;
		String lineNo = StringHelper.convertToString(map
				.get("LINE_NO"));
		String isUpDown = StringHelper
				.convertToString(map.get("LINE_IS_UPDOWN"));
		// The fourth argument carries the slot name through the task so onPostExecute can pick the
		// matching TextView.
		new GetBusInfoTask().execute(lineNo, isUpDown,
				String.valueOf(waitPos), text);
	}
	
	private void initView() {
		lineNameEdit = (EditText) view.findViewById(R.id.lines_name_edit);
		editClear = (ImageView) view.findViewById(R.id.edit_clear);
		searchProgress = (ProgressBar) view
				.findViewById(R.id.search_porgress);
		historyLayout = (RelativeLayout) view
				.findViewById(R.id.history_layout);
		resultLayout = (RelativeLayout) view
				.findViewById(R.id.result_layout);
		historyListView = (ListView) view.findViewById(R.id.history_list);
		resultListView = (ListView) view.findViewById(R.id.result_list);

		historyTitleLayout = (RelativeLayout) view
				.findViewById(R.id.history_title_layout);
		footerView = mInflater.inflate(
				R.layout.smart_bus_clear_history_footer_layout, null);
		clearText = (TextView) footerView.findViewById(R.id.clear_tv);
		// The footer is added as not selectable, so item clicks on the clear row are not delivered
		// to the history click listener.
		historyListView.addFooterView(footerView, null, false);

		// 收藏
		collectLayout = mInflater.inflate(
				R.layout.smart_bus_collect_layout, null);
		workLineLayout = (RelativeLayout) collectLayout
				.findViewById(R.id.work_line_layout);
		schoolLineLayout = (RelativeLayout) collectLayout
				.findViewById(R.id.school_line_layout);
		homeLineLayout = (RelativeLayout) collectLayout
				.findViewById(R.id.home_line_layout);
		otherLineLayout = (RelativeLayout) collectLayout
				.findViewById(R.id.other_line_layout);
		workLineInfo = (TextView) collectLayout
				.findViewById(R.id.work_line_info);
		workBusInfo = (TextView) collectLayout
				.findViewById(R.id.work_line_bus_info);
		schoolLineInfo = (TextView) collectLayout
				.findViewById(R.id.school_line_info);
		schoolBusInfo = (TextView) collectLayout
				.findViewById(R.id.school_line_bus_info);
		homeLineInfo = (TextView) collectLayout
				.findViewById(R.id.home_line_info);
		homeBusInfo = (TextView) collectLayout
				.findViewById(R.id.home_line_bus_info);
		otherLineInfo = (TextView) collectLayout
				.findViewById(R.id.other_line_info);
		otherBusInfo = (TextView) collectLayout
				.findViewById(R.id.other_line_bus_info);
		workDel = (ImageButton) collectLayout.findViewById(R.id.work_del_btn);
		schoolDel = (ImageButton) collectLayout
				.findViewById(R.id.school_del_btn);
		homeDel = (ImageButton) collectLayout.findViewById(R.id.home_del_btn);
		otherDel = (ImageButton) collectLayout
				.findViewById(R.id.other_del_btn);
		historyTitleLayout1 = (RelativeLayout) collectLayout
				.findViewById(R.id.history_title_layout1);
		// The favorites layout becomes header row 0 of the history list, which moves every history
		// item down one position. It is added here, before onResume sets the adapter, which older
		// Android versions require.
		historyListView.addHeaderView(collectLayout, null, false);

		// After the activity deletes the slot, initCollectViewData reloads all four, setting this
		// map to null so polling skips it and late GetBusInfoTask results for it are dropped.
		workDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.deleteCollectLineInfo("collect_line_work");
				initCollectViewData();
			}
		});
		schoolDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.deleteCollectLineInfo("collect_line_school");
				initCollectViewData();
			}
		});
		homeDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.deleteCollectLineInfo("collect_line_home");
				initCollectViewData();
			}
		});
		otherDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.deleteCollectLineInfo("collect_line_other");
				initCollectViewData();
			}
		});
		// The stored waitStationName goes to the detail screen as stationName; a null map shows a
		// toast instead.
		workLineLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Bus_Line_Collection_Query");
				if (workMap != null) {
					String lineNo = StringHelper.convertToString(workMap
							.get("LINE_NO"));
					String lineName = StringHelper.convertToString(workMap
							.get("LINE_NAME"));
					String isUpDown = StringHelper.convertToString(workMap
							.get("LINE_IS_UPDOWN"));
					String waitStation = StringHelper.convertToString(workMap
							.get("waitStationName"));
					openLineInfoActivity(lineNo, lineName, isUpDown,
							waitStation);
				} else {
					Toast.makeText(context, "该收藏已失效~~~~~~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		schoolLineLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Bus_Line_Collection_Query");

				if (schoolMap != null) {
					String lineNo = StringHelper.convertToString(schoolMap
							.get("LINE_NO"));
					String lineName = StringHelper.convertToString(schoolMap
							.get("LINE_NAME"));
					String isUpDown = StringHelper
							.convertToString(schoolMap
									.get("LINE_IS_UPDOWN"));
					String waitStation = StringHelper.convertToString(schoolMap
							.get("waitStationName"));
					openLineInfoActivity(lineNo, lineName, isUpDown,
							waitStation);
				} else {
					Toast.makeText(context, "该收藏已失效~~~~~~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		homeLineLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Bus_Line_Collection_Query");
				if (homeMap != null) {
					String lineNo = StringHelper.convertToString(homeMap
							.get("LINE_NO"));
					String lineName = StringHelper.convertToString(homeMap
							.get("LINE_NAME"));
					String isUpDown = StringHelper.convertToString(homeMap
							.get("LINE_IS_UPDOWN"));
					String waitStation = StringHelper.convertToString(homeMap
							.get("waitStationName"));
					openLineInfoActivity(lineNo, lineName, isUpDown,
							waitStation);
				} else {
					Toast.makeText(context, "该收藏已失效~~~~~~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		otherLineLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Bus_Line_Collection_Query");
				if (otherMap != null) {
					String lineNo = StringHelper.convertToString(otherMap
							.get("LINE_NO"));
					String lineName = StringHelper.convertToString(otherMap
							.get("LINE_NAME"));
					String isUpDown = StringHelper.convertToString(otherMap
							.get("LINE_IS_UPDOWN"));
					String waitStation = StringHelper
							.convertToString(otherMap.get("waitStationName"));
					openLineInfoActivity(lineNo, lineName, isUpDown,
							waitStation);
				} else {
					Toast.makeText(context, "该收藏已失效~~~~~~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Clears the whole history preferences file, counters included, then reloads the now empty
		// list and lets refreshCollectAndHistoryView decide what remains visible.
		clearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeHistoryLines();
				getHistoryLines();
				historyLinesAdapter.notifyDataSetChanged();
				refreshCollectAndHistoryView();
			}
		});

		// Focus hides the favorites and shows the history; losing focus reloads the favorites
		// first so their header comes back with fresh data.
		lineNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showOrHiddenCollectView(false);
					showOrHiddenHistoryView(true);
				} else {
					initCollectViewData();
					showOrHiddenHistoryView(true);
				}
			}
		});

		// Each non-blank change starts its own GetLineListTask with no cancellation, so results
		// are applied in the order the requests finish.
		lineNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().trim().length() != 0) {
					historyLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					new GetLineListTask().execute(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the text returns to the history view; the check covers both an empty
				// and a whitespace-only box.
				if (s == null || s.toString().trim().length() == 0) {
					mHandler.sendEmptyMessage(1);
					resultLayout.setVisibility(View.GONE);
					showOrHiddenCollectView(false);
					showOrHiddenHistoryView(true);
				}
			}
		});

		// Clearing the focus also triggers the focus listener, which reloads the favorites.
		editClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lineNameEdit.setText("");
				lineNameEdit.clearFocus();
			}
		});

		resultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = resultLines.get(position);
				String lineNo = StringHelper.convertToString(map
						.get("LINE_NO"));
				String lineName = StringHelper.convertToString(map
						.get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(map
						.get("LINE_IS_UPDOWN"));
				context.viewClick(context, "Event_Bus_Line_Query");
				// A line counts as already saved when both LINE_NO and LINE_IS_UPDOWN match, so
				// the two directions of one line are kept as separate entries.
				if (!isHistoryExist(lineNo, isUpDown)) {
					String info = JSONUtil.writeMapJSON(map);
					saveHistoryLines(info);
					getHistoryLines();
				}
				openLineInfoActivity(lineNo, lineName, isUpDown, null);
			}

		});

		historyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				context.viewClick(context, "Event_Bus_Line_History_Query");
				// position 0 is the collect header view
				Map<String, Object> map = historyLines.get(position - 1);
				String lineNo = StringHelper.convertToString(map
						.get("LINE_NO"));
				String lineName = StringHelper.convertToString(map
						.get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(map
						.get("LINE_IS_UPDOWN"));
				openLineInfoActivity(lineNo, lineName, isUpDown, null);

			}
		});

	}

	/*
	 * 刷新收藏和历史view
	 */
	private void refreshCollectAndHistoryView() {
		// With any favorite, the header is shown with its padding reset, the clear footer is
		// hidden and the header's history title is made INVISIBLE; with none, the whole history
		// area is hidden.
		if (otherMap != null || homeMap != null || schoolMap != null
				|| workMap != null) {
			if (collectLayout.getVisibility() == View.GONE) {
				collectLayout.setVisibility(View.VISIBLE);
				collectLayout.setPadding(0, 0, 0, 0);
			}
			if (clearText.getVisibility() == View.VISIBLE) {
				clearText.setVisibility(View.GONE);
			}
			if (historyTitleLayout1.getVisibility() == View.VISIBLE) {
				historyTitleLayout1.setVisibility(View.INVISIBLE);
			}
		}else{
			showOrHiddenHistoryView(false);
		}
		

	}

	/*
	 * 隐藏或显示收藏列表
	 */
	private void showOrHiddenCollectView(boolean flag) {
		// Showing without any favorite falls through to the hide branch, so the header never
		// appears empty.
		if (flag) {
			if (otherMap != null || homeMap != null || schoolMap != null
					|| workMap != null) {
				if (collectLayout.getVisibility() == View.GONE) {
					collectLayout.setVisibility(View.VISIBLE);
					collectLayout.setPadding(0, 0, 0, 0);
				}
			}else{
				showOrHiddenCollectView(false);
			}

		} else {
			// Hiding sets GONE and also pulls the header's content up with a negative top padding:
			// its last laid-out height when favorites exist, or a fixed 80 pixels otherwise.
			// getHeight() is 0 until the header has been laid out.
			if (collectLayout.getVisibility() == View.VISIBLE) {
				collectLayout.setVisibility(View.GONE);
				if (otherMap != null || homeMap != null || schoolMap != null
						|| workMap != null) {
					collectLayout.setPadding(0, -collectLayout.getHeight(), 0,
							0);
				} else {
					collectLayout.setPadding(0, -80, 0, 0);
				}

				// With the header hidden, the separate history title outside it takes over when
				// there is history.
				if (historyLines != null && historyLines.size() > 0
						&& historyTitleLayout.getVisibility() != View.VISIBLE) {
					historyTitleLayout.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	/**
	 * For true with history: results are hidden, history is shown, the title inside the header is
	 * used when the header is visible and the separate one otherwise, and the clear footer is
	 * shown. True with no history defers to refreshCollectAndHistoryView; false hides only the
	 * history area.
	 */
	private void showOrHiddenHistoryView(boolean flag) {
		if (flag) {
			if (historyLines != null && historyLines.size() > 0) {
				if (resultLayout.getVisibility() == View.VISIBLE) {
					resultLayout.setVisibility(View.GONE);
				}
				if (historyLayout.getVisibility() != View.VISIBLE) {
					historyLayout.setVisibility(View.VISIBLE);
				}
				if (collectLayout.getVisibility() == View.VISIBLE) {
					historyTitleLayout.setVisibility(View.GONE);
					historyTitleLayout1.setVisibility(View.VISIBLE);
				} else {
					historyTitleLayout.setVisibility(View.VISIBLE);
				}
				if (clearText.getVisibility() != View.VISIBLE) {
					clearText.setVisibility(View.VISIBLE);
				}
			}else{
				refreshCollectAndHistoryView();
			}

		} else {
			if (historyLayout.getVisibility() == View.VISIBLE) {
				historyLayout.setVisibility(View.GONE);
			}
		}

	}

	/*
	 * 收藏列表数据
	 */
	private void initCollectViewData() {
		// Each slot is read from the activity, where null means no favorite; a present slot is
		// parsed from JSON, its row is shown and labelled, and one next-bus query goes out right
		// away without waiting for the polling interval.
		String workInfo = context
				.getCollectLineInfo("collect_line_work");
		String schoolInfo = context
				.getCollectLineInfo("collect_line_school");
		String homeInfo = context.getCollectLineInfo("collect_line_home");
		String otherInfo = context
				.getCollectLineInfo("collect_line_other");
		if (workInfo != null) {
			workLineLayout.setVisibility(View.VISIBLE);
			workMap = JSONUtil.readJsonMapObject(workInfo);
			workLineInfo.setText(setCollectLineInfo(workMap));
			newTask(workMap, "work");
		} else {
			workMap = null;
			workLineLayout.setVisibility(View.GONE);
		}
		if (schoolInfo != null) {
			schoolLineLayout.setVisibility(View.VISIBLE);
			schoolMap = JSONUtil.readJsonMapObject(schoolInfo);
			schoolLineInfo.setText(setCollectLineInfo(schoolMap));
			newTask(schoolMap, "school");
		} else {
			schoolMap = null;
			schoolLineLayout.setVisibility(View.GONE);
		}
		if (homeInfo != null) {
			homeLineLayout.setVisibility(View.VISIBLE);
			homeMap = JSONUtil.readJsonMapObject(homeInfo);
			homeLineInfo.setText(setCollectLineInfo(homeMap));
			newTask(homeMap, "home");
		} else {
			homeMap = null;
			homeLineLayout.setVisibility(View.GONE);
		}
		if (otherInfo != null) {
			otherLineLayout.setVisibility(View.VISIBLE);
			otherMap = JSONUtil.readJsonMapObject(otherInfo);
			otherLineInfo.setText(setCollectLineInfo(otherMap));
			newTask(otherMap, "other");
		} else {
			otherMap = null;
			otherLineLayout.setVisibility(View.GONE);
		}
		// Runs after all four maps are set, because showOrHiddenCollectView decides from them
		// whether the header can be shown.
		showOrHiddenCollectView(true);
	}

	private void openLineInfoActivity(String lineNo, String lineName,
			String isUpDown, String stationName) {
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		// stationName is added only when non-empty, so search and history clicks, which pass null,
		// open the detail screen without a station.
		if (!TextUtils.isEmpty(stationName)) {
			intent.putExtra("stationName", stationName);
		}
		intent.setClass(context, SmartBusLineInfoActivity.class);
		startActivity(intent);
	}

	/*
	 * 保存历史记录
	 */
	private void saveHistoryLines(String info) {
		// History is a ring of 30 slots history_1 to history_30: next_count names the slot to
		// write and history_size counts filled slots up to 30. For example, with next_count 30 the
		// entry goes to history_30, next_count wraps to 1, and the next save overwrites history_1.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_history_lines", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		if (++count <= 30) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 30) {
			ed.putInt("history_size", ++size);
		}

		// commit() writes synchronously on the calling thread, so the following getHistoryLines
		// call sees the new entry.
		ed.commit();
	}

	/*
	 * 读取历史记录
	 */
	private void getHistoryLines() {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_history_lines", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if (historyLines != null) {
			historyLines.clear();
		} else {
			historyLines = new ArrayList<Map<String, Object>>();
		}
		// Slots are read in slot order from 1 to history_size, so after the ring wraps the list
		// order is slot order rather than the order entries were saved.
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				historyLines.add(map);
			}
		}
	}

	/**
	 * Parses every stored entry on each call; the loop runs at most 30 times because history_size
	 * stops at 30.
	 */
	private boolean isHistoryExist(String lineNo, String isUpDown) {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_history_lines", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				String no = StringHelper.convertToString(map.get("LINE_NO"));
				String upDown = StringHelper.convertToString(map
						.get("LINE_IS_UPDOWN"));
				if (lineNo.equals(no) && isUpDown.equals(upDown)) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 删除历史记录
	 */
	private void removeHistoryLines() {
		// Clears every key in this preferences file, so history_size and next_count also go back
		// to their defaults of 0 and 1.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_smart_bus_history_lines", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/*
	 * 收藏栏下一班车提示信息
	 */
	private String setCollectBusInfo(int pos, int station,
			Map<String, Object> map) {
		String s = "";
		// pos 0 shows arrival at the wait station, and -1, which onPostExecute also uses for an
		// empty result, shows the waiting text. For pos 1 with a negative station it shows the
		// arriving-soon text; otherwise a negative station lowers pos by one before formatting,
		// for example pos 3 with station -1 shows 2.
		if (pos == 0) {
			s = "已到达 "
					+ StringHelper.convertToString(map.get("waitStationName"));

		} else if (pos == -1) {
			s = "等待发车";

		} else if (pos == 1 && station < 0) {
			s = "即将到达"
					+ StringHelper.convertToString(map.get("waitStationName"))
					+ "站";

		} else {
			pos = station < 0 ? (pos - 1) : pos;
			s = context.getResources().getString(
					R.string.smart_bus_collect_bus_info_txt,
					String.valueOf(pos),
					StringHelper.convertToString(map.get("waitStationName")));
		}
		return s;

	}

	/*
	 * 收藏栏线路信息
	 */
	private String setCollectLineInfo(Map<String, Object> map) {
		// Line name followed by the first and last stations formatted with
		// smart_bus_line_info_txt, the same format LinesAdapter uses.
		String info = StringHelper.convertToString(map.get("LINE_NAME"))
				+ " "
				+ context.getResources().getString(
						R.string.smart_bus_line_info_txt,
						StringHelper.convertToString(map
								.get("LINE_STATION_FIRST")),
						StringHelper.convertToString(map
								.get("LINE_STATION_LAST")));
		return info;
	}

	/*
	 * 是否隐藏或显示定时器
	 */
	public void fragmentHiddenOrShow(boolean flag) {
		// true restarts polling through startGetBusTask, which first checks for favorites; false
		// removes only the pending repeating round.
		if (flag) { // 显示，开启定时器
			startGetBusTask();
		} else {
			mHandler.removeCallbacks(task);
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(task);
	}
	
	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(task);
		super.onDestroy();
	}

	/*
	 * 收藏栏中查询车辆信息task
	 */
	class GetBusInfoTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask makes values written in
		 * doInBackground visible in onPostExecute.
		 */
		private String lineNo;
		private String isUpDown;
		private String waitPos;
		private String type;

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetBusInfoTask1", "doInBackground...");
			List<Map<String, Object>> data = null;
			IcityDataApi api = new IcityDataApi();
			lineNo = params[0];
			isUpDown = params[1];
			waitPos = params[2];
			type = params[3];
			// Only res_code "0" yields data; any other code is logged with res_msg, and an
			// exception is printed, leaving the result null.
			try {
				Map<String, Object> result = api.getBusListBeforeWait(context
						.getUserId_2(), context.getUserAccount(), lineNo,
						isUpDown, waitPos);
				String resultCode = StringHelper.convertToString(result
						.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					data = (List<Map<String, Object>>) result
							.get("bus_info_list");
				} else {
					Log.e("GetLineInfoTask", StringHelper
							.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// Only the first entry in bus_info_list is used; an empty list keeps pos and station
			// at -1, which setCollectBusInfo shows as the waiting text.
			if (result != null) {
				int pos = -1;
				int station = -1;
				if (result.size() > 0) {
					Map<String, Object> map = result.get(0);
					pos = StringHelper.convertToInt(map.get("D"));
					station = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
				}
				// Each branch also requires the matching map to be non-null, so a result for a
				// favorite deleted while the request ran is dropped.
				if(type.equals("work") && workMap != null){
					workBusInfo.setText(setCollectBusInfo(pos, station, workMap));
				}else if(type.equals("school") && schoolMap != null){
					schoolBusInfo.setText(setCollectBusInfo(pos, station, schoolMap));
				}else if(type.equals("home") && homeMap != null){
					homeBusInfo.setText(setCollectBusInfo(pos, station, homeMap));
				}else if(type.equals("other") && otherMap != null){
					otherBusInfo.setText(setCollectBusInfo(pos, station, otherMap));
				}
			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/*
	 * 查询公交task
	 */
	class GetLineListTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetLinesListTask", "doInBackground...");
			// Sent from the worker thread so the handler switches the clear icon to the progress
			// spinner on its own thread.
			mHandler.sendEmptyMessage(0);
			List<Map<String, Object>> data = null;
			IcityDataApi api = new IcityDataApi();
			String lineName;
			if (params != null && params.length > 0) {
				lineName = params[0];
			} else {
				return data;
			}
			try {
				Map<String, Object> result = api.getLinesByName(context
						.getUserId_2(), context.getUserAccount(), lineName);
				String resultCode = StringHelper.convertToString(result
						.get("res_code"));
				// Success needs res_code "0"; bus_line_list is then cast without any check.
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					data = (List<Map<String, Object>>) result
							.get("bus_line_list");
				} else {
					Log.e("GetStaionsNameListTask", StringHelper
							.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// The list is cleared and refilled rather than replaced, keeping linesAdapter bound to
			// the same object.
			if (result != null) {
				if (resultLines == null) {
					resultLines = new ArrayList<Map<String, Object>>();
				} else {
					resultLines.clear();
				}
				resultLines.addAll(result);
			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~",
						Toast.LENGTH_SHORT).show();
			}
			// Sent on failure too, so the spinner is hidden and the previous results stay listed.
			mHandler.sendEmptyMessage(2);
		}
	}

	/*
	 * adapter
	 */
	class LinesAdapter extends BaseAdapter {

		/**
		 * The list passed in is kept by reference, so callers change its contents and then call
		 * notifyDataSetChanged.
		 */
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

			// Returns null for any position past the end instead of throwing.
			return lines != null && lines.size() > 0 && lines.size() > position ? lines
					.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = lines.get(position);
			LinesHolder holder;
			// Rows are inflated once and then reused, with their views cached in a LinesHolder
			// stored as the tag.
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(
						R.layout.smart_bus_lines_list_item_layout, null);
				holder.lineName = (TextView) convertView
						.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView
						.findViewById(R.id.lineInfo);
				holder.typeImg = (ImageView) convertView
						.findViewById(R.id.type_img);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(map
					.get("LINE_NAME")));
			holder.lineInfo.setText(context.getResources().getString(
					R.string.smart_bus_line_info_txt,
					StringHelper.convertToString(map.get("LINE_STATION_FIRST")),
					StringHelper.convertToString(map.get("LINE_STATION_LAST"))));

			// The type icon is shown only in the history list and hidden in search results, since
			// recycled rows keep their previous visibility.
			if (isHistory) {
				holder.typeImg.setVisibility(View.VISIBLE);
			} else {
				holder.typeImg.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class LinesHolder {
			private TextView lineName;
			private TextView lineInfo;
			private ImageView typeImg;
		}

	}

}

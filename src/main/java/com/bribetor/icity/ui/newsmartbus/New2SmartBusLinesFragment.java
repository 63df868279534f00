/*
 * Shows the bus home screen: a list of saved ("collected") lines in a header, the search history
 * as the main list rows, and a footer that clears history. Both lists are reloaded from
 * SharedPreferences on each resume. Tapping the collect button on a history row fetches that
 * line's stations with GetLineStationTask, picks the station nearest the cached location and
 * stores the line with that station. While collected lines exist, a Handler-driven runnable starts
 * one GetBusInfoTask per line every 9000 ms to refresh its arrival text. The cycle stops on pause,
 * destroy or hide.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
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

import org.apache.commons.lang.StringUtils;

@SuppressLint("HandlerLeak")
public class New2SmartBusLinesFragment extends Fragment {
	private View view;
	private ListView bus_list_view;
	private BaseActivity context;
	private LayoutInflater mInflater;
	private RelativeLayout search_layout;
	/**
	 * The line being collected. It is refilled from a history row on tap, then replaced by
	 * GetLineStationTask's own copy before doCollectAction reads it.
	 */
	private Map<String,Object> clickLineMap=new HashMap<String, Object>();
	/**
	 * Index into stationsList of the chosen wait station, set by doCollectAction from
	 * getNearStation_2; -1 means no station could be chosen.
	 */
	private int waitPos = -1;
	private RelativeLayout blank;
	/**
	 * Backs hAdapter. getHistoryLines clears and refills this same object rather than replacing
	 * it, so the adapter keeps seeing the current rows.
	 */
	private List<Map<String,Object>> historyLines=new ArrayList<Map<String,Object>>();
	private historyAdapter hAdapter=null;
	private RelativeLayout history_title_frame;
	private RelativeLayout clear_frame;
	private collectionAdapter cAdapter=null;
	/**
	 * Backs cAdapter and the polling task. Each row is a saved line map plus a runtime
	 * "arriveTime" entry, which is removed again before the row is saved.
	 */
	private List<Map<String, Object>> collectLines=new ArrayList<Map<String,Object>>();
	private LinearLayout collect_frame;
	private NoScrollListView collect_list_view;
	private View collectLayout;
	private View footerView;
	/**
	 * Stations of the line being collected, filled by GetLineStationTask. It is read by
	 * getNearStation_2 and indexed by waitPos when saving.
	 */
	private List<Map<String,Object>> stationsList=new ArrayList<Map<String,Object>>();
	/**
	 * Delay in milliseconds between two rounds of real-time bus requests.
	 */
	private static final int MAX_GET_BUS_INTERVAL_TIME = 9000;
	/**
	 * Upper bound on saved lines, and also the point where the "next_count" slot counter wraps
	 * back to 1.
	 */
	private int collect_max = 6;
	/**
	 * A message with what 1 runs doCollectAction. The same handler schedules the polling runnable.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				doCollectAction();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Starts a request for every collected line, then reposts itself, so it repeats until
	 * removeCallbacks(task) is called. An exception thrown while starting the tasks skips the
	 * repost, which ends the cycle.
	 */
	Runnable task = new Runnable() {
		public void run() {
			try {
				for(int i=0 ;i< collectLines.size();i++){
					newTask(collectLines.get(i),i);
				}
				mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Working copy of the saved search history, used only while saveHistory rewrites it.
	 */
	private List<Map<String, Object>> searchHistoryList=new ArrayList<Map<String,Object>>();
	
	/**
	 * Name of the nearest station found by the last getNearStation_2 call; reset to empty at the
	 * start of each call.
	 */
	private String waitStation="";
	private Map<String, Object> waitMap=new HashMap<String, Object>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView below uses mInflater, so mInflater must be set before it runs.
		view = inflater.inflate(R.layout.fragment_new2_smart_bus_collection_lines, null);
		context = (BaseActivity)getActivity();
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		initView();
		return view;
	}

	/**
	 * Reloads both lists from storage on every resume. The collect reload also restarts polling,
	 * which onPause stopped.
	 */
	public void onResume() {
		super.onResume();
		initHistoryViewData();
		initCollectViewData();
		setViewControl();
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	};
	
	
	/**
	 * 设置各显示部分的状态
	 */
	private void setViewControl(){
		// Section visibility is set first, then the blank view is decided from the same two list
		// sizes.
		collectionViewControl();
		historyViewControl();
		// Sleeps the calling thread for 200 ms before the blank check.
		delay(200);
		blackViewControl();
	}
	
	/**
	 * 显示首页为空时的界面
	 */
	private void blackViewControl(){
		// The blank view shows only when both lists are empty and hides as soon as either one has
		// a row.
		if(historyLines.size()==0&&collectLines.size()==0){
			blank.setVisibility(View.VISIBLE);
		}
		if(collectLines.size()>0||historyLines.size()>0){
			blank.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 睡眠
	 * @param delay
	 */
	private void delay(int delay) {
		try {
			Thread.currentThread().sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化所有View
	 */
	private void initView(){
		search_layout       = (RelativeLayout)view.findViewById(R.id.search_layout);
		bus_list_view       = (ListView)view.findViewById(R.id.bus_list_view);
		blank               = (RelativeLayout)view.findViewById(R.id.blank);
		//添加收藏列表headerView
		collectLayout      = mInflater.inflate(R.layout.new2_smart_bus_collect_layout, null);
		//添加listView的header view
		collect_frame       = (LinearLayout) collectLayout.findViewById(R.id.collect_frame);//收藏item部分
		collect_list_view   = (NoScrollListView) collectLayout.findViewById(R.id.collect_list_view);//收藏item ListView
		history_title_frame = (RelativeLayout) collectLayout.findViewById(R.id.history_title_frame);//搜索历史部分
		// The header is added before any adapter is set and is not selectable. It takes list
		// position 0, which is why history clicks subtract one.
		bus_list_view.addHeaderView(collectLayout,null,false);
		footerView = mInflater.inflate(R.layout.smart_bus2_clear_history_footer_layout, null);
		clear_frame = (RelativeLayout) footerView.findViewById(R.id.clear_frame);
		bus_list_view.addFooterView(footerView,null,false);
		
		// Opens the search screen with type 0.
		search_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Bus_Search");
				Intent intent = new Intent();
				intent.setClass(context, New2SmartBusSearchingActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
		
		/**
		 * 清空历史点击事件
		 */
		clear_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage is cleared before the in-memory list, so the next resume cannot reload
				// the removed rows.
				removeHistoryLines();
				historyLines.clear();
				hAdapter.notifyDataSetChanged();
				setViewControl();
			}
		});
		
		/**
		 * 查询记录的点击事件
		 */
		bus_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				context.viewClick(context, "Event_Bus_Line_History_Query");
				// Position 0 is the collect header, so list position 1 maps to historyLines[0].
				Map<String, Object> map=historyLines.get(position-1);
				String lineNo   = StringHelper.convertToString(map.get("LINE_NO"));
				String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
				String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				// History rows carry no wait station. openLineInfoActivity turns the three nulls
				// into empty-string extras.
				openLineInfoActivity(lineNo, lineName, isUpDown,null,null,null);
			}
		});
		
		/**
		 * 收藏查询记录的点击事件
		 */
		collect_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				context.viewClick(context, "Event_Bus_Line_Collection_Query");
				if(collectLines.get(position)!=null){
					Map<String, Object> map=collectLines.get(position);
					String lineNo    = StringHelper.convertToString(map.get("LINE_NO"));
					String lineName  = StringHelper.convertToString(map.get("LINE_NAME"));
					String isUpDown  = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
					// Collected rows must hold a "waitStation" map. collectLine only saves a row
					// when a station index was found.
					String waitStation = StringHelper.convertToString((((Map<String, Object>)(map.get("waitStation")))).get("STATION_NAME"));
					String waitStationLat = StringHelper.convertToString((((Map<String, Object>)(map.get("waitStation")))).get("STATION_LAT"));
					String waitStationLng = StringHelper.convertToString((((Map<String, Object>)(map.get("waitStation")))).get("STATION_LNG"));
					openLineInfoActivity(lineNo, lineName, isUpDown,waitStation,waitStationLat,waitStationLng);
				}else{
					Toast.makeText(context, "该收藏已失效~~~~~~", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Every extra is always present: a null or empty station name or coordinate is sent as "".
	 */
	private void openLineInfoActivity(String lineNo,String lineName,String isUpDown,String stationName,String waitStationLat,String waitStationLng){
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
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
		intent.setClass(context, New2SmartBusLineInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Returns the index, as a string, of the first collected row with the same line number and
	 * direction, or null if none matches. The station argument is not compared.
	 */
	public String isExistCollect(String lineNo,String isUpDown,String station){
		String collectIndex=null;
		for (int i = 0; i < collectLines.size(); i++) {
			Map<String, Object> map = collectLines.get(i);
			if(lineNo.equals(collectLines.get(i).get("LINE_NO").toString())
						&&isUpDown.equals(collectLines.get(i).get("LINE_IS_UPDOWN").toString())){
				collectIndex=""+i;
				return collectIndex;
			}
		}
		return collectIndex;
	}
	
	//历史记录adapter
	class historyAdapter extends BaseAdapter{
		List<Map<String, Object>> lines;
		boolean isHistory=false;
		
		public historyAdapter(List<Map<String, Object>> lines,boolean isHistory) {
			this.lines   = lines;
			this.isHistory = isHistory;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty instead of failing.
			return lines==null?0:lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position outside the list instead of throwing.
			return (lines==null||lines.size()<=0||lines.size()<=position)?null:lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // Final so the collect-button listener below refers to this row's map.
			 final Map<String, Object> map=lines.get(position);
			 LinesHolder holder;
			 // Rows are recycled. Views are found once and kept in the holder tag, and the text
			 // and listener are set again on every bind.
			 if(convertView==null){
				 holder = new LinesHolder();
				 convertView = mInflater.inflate(R.layout.new2_smart_bus_lines_history_item_layout, null);
				 holder.lineName=(TextView)convertView.findViewById(R.id.lineName);
		 		 holder.lineInfo=(TextView)convertView.findViewById(R.id.lineInfo);
		 		 holder.line_collect_btn=(RelativeLayout)convertView.findViewById(R.id.line_collect_btn);
				 convertView.setTag(holder);
			 }else{
				 holder = (LinesHolder) convertView.getTag();
			 }
	 		 holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
	 		 holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt, StringHelper.convertToString(map.get("LINE_STATION_FIRST")),StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
	 		 // A new listener is set on each bind because a recycled view can now show a different
	 		 // line.
	 		 holder.line_collect_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String lineNo   = StringHelper.convertToString(map.get("LINE_NO"));
					String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
					// Already-collected lines stop here with a toast, before any network request
					// is made.
					String type=isExistCollect(lineNo,isUpDown,"");
					if (type!=null) {
						Toast.makeText(context, "该线路已收藏", Toast.LENGTH_SHORT).show();
					}else {
						// The tapped row's entries are copied into clickLineMap, not shared, so
						// later changes to clickLineMap leave historyLines unchanged.
						if (clickLineMap==null) {
							clickLineMap=new HashMap<String, Object>();
						}else {
							clickLineMap.clear();
						}
						clickLineMap.putAll(map);
						// Collecting needs the line's station list. GetLineStationTask keeps its
						// own copy of this line and makes it clickLineMap when its result
						// arrives, then runs doCollectAction.
						new GetLineStationTask().execute(new String[]{lineNo,isUpDown});
					}
				}
			});
	 		 return convertView;
		}
		
		private class LinesHolder{
			private TextView lineName;
			private TextView lineInfo;
			private RelativeLayout line_collect_btn;
		}
	}
	
	//收藏记录adapter
	class collectionAdapter extends BaseAdapter{
		List<Map<String, Object>> lines;
		
		public collectionAdapter(List<Map<String, Object>> lines) {
			this.lines   = lines;
		}
		
		@Override
		public int getCount() {
			return lines==null?0:lines.size();
		}

		@Override
		public Object getItem(int position) {
			return (lines==null||lines.size()<=0||lines.size()<=position)?null:lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 // The map comes from collectLines itself, so arrival text written into it by
			 // GetBusInfoTask shows up on the next notifyDataSetChanged.
			 Map<String, Object> map=lines.get(position);
			 LinesHolder holder;
			 if(convertView==null){
				 holder = new LinesHolder();
				 convertView = mInflater.inflate(R.layout.new2_smart_bus_lines_collection_item_layout, null);
				 holder.line_name=(TextView)convertView.findViewById(R.id.line_name);
				 holder.line_info=(TextView)convertView.findViewById(R.id.line_info);
				 holder.line_bus_info=(TextView)convertView.findViewById(R.id.line_bus_info);
				 holder.line_uncollect_btn=(RelativeLayout)convertView.findViewById(R.id.line_uncollect_btn);
				 convertView.setTag(holder);
			 }else{
				 holder = (LinesHolder) convertView.getTag();
			 }
	 		 holder.line_name.setText(StringHelper.convertToString(map.get("LINE_NAME")));
	 		 holder.line_info.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt, StringHelper.convertToString(map.get("LINE_STATION_FIRST")),StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
	 		 // For example, a row shows the placeholder set by getCollectionLines until the first
	 		 // GetBusInfoTask result for it arrives.
	 		 String stationName=StringHelper.convertToString((((Map<String, Object>)(map.get("waitStation")))).get("STATION_NAME"));
	 		 String arriveTime=StringHelper.convertToString(map.get("arriveTime"));
	 		 holder.line_bus_info.setText(arriveTime+" · "+stationName);
	 		 holder.line_uncollect_btn.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// After confirmation, the row index captured at bind time is deleted. The list
					// is then reloaded from storage, which also restarts polling.
					context.showConfirm(new BaseActivity.ConfirmInterface() {
						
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
		private class LinesHolder{
			private TextView line_name;
			private TextView line_info;
			private TextView line_bus_info;
			private RelativeLayout line_uncollect_btn;
		}
	}
	
	//获取搜索线路历史
	@SuppressWarnings("unchecked")
	private void getHistoryLines(){
		// Entries are read from history_<size> down to history_1. For example, size 3 gives
		// history_3, history_2, history_1 in that order; missing keys are skipped.
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		// Cleared in place so hAdapter, which holds this list, stays bound to it.
		if(historyLines!=null){
			historyLines.clear();
		}else {
			historyLines=new ArrayList<Map<String,Object>>();
		}
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				historyLines.add(map);
			}
		}
	}
	
	private void initHistoryViewData(){
		getHistoryLines();
		// The adapter is created once, on the first resume. Later calls only notify it of the
		// refilled list.
		if(hAdapter==null){
			hAdapter = new historyAdapter(historyLines,true);
			bus_list_view.setAdapter(hAdapter);
		}else {
			hAdapter.notifyDataSetChanged();
		}
	}
	
	private void initCollectViewData(){
		// Removes any pending round first, so a reload does not leave two polling cycles running
		// at once.
		mHandler.removeCallbacks(task);
		getCollectionLines();
		if(cAdapter==null){
			cAdapter = new collectionAdapter(collectLines);
			collect_list_view.setAdapter(cAdapter);
		}else {
			cAdapter.notifyDataSetChanged();
		}
		startGetBusTask();
	}
	
	//获取收藏线路
	@SuppressWarnings("unchecked")
	private void getCollectionLines(){
		// Uses the same newest-slot-first order as history: collect_<collect_size> down to
		// collect_1.
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		int collectSize = sp.getInt("collect_size", 0);
		if(collectLines!=null){
			collectLines.clear();
		}else {
			collectLines=new ArrayList<Map<String,Object>>();
		}
		for (int i = collectSize; i >= 1; i--) {
			String info = sp.getString("collect_" + i, null);
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				// Placeholder arrival text until the first real-time result arrives for this row.
				map.put("arriveTime", "正在计算到达时间");
				collectLines.add(map);
			}
		}
	}
	
	//取消收藏线路
	private void deleteCollectLineInfo(int position){
		// An index outside the list is ignored. Otherwise the whole file is rewritten from the
		// remaining rows.
		if(position<collectLines.size()){
			collectLines.remove(position);
			removeCollectionLines();
			saveCollectionsLines();
		}
	}
	
	/**
	 * Clears the whole file, including "collect_size" and "next_count", so the rewrite starts
	 * again at slot 1.
	 */
	private void removeCollectionLines(){
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	//保存所有的收藏线路
	@SuppressWarnings("unused")
	private void saveCollectionsLines(){
		// Writes from the last row to the first. For [A,B,C], C goes to collect_1, B to collect_2
		// and A to collect_3, so reading 3 down to 1 gives A,B,C again.
		for (int i = collectLines.size() - 1; i >= 0; i--) {
			saveCollectLineInfo(collectLines.get(i));
		}
	}
	
	/**
	 * Writes into the slot named by "next_count" and then advances it. With collect_max 6, a write
	 * at slot 6 sets next_count back to 1. "collect_size" grows by one but never past 6.
	 */
	private void saveCollectLineInfo(Map<String, Object> coLineMap) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);
		// Removes the runtime arrival text from the row map itself, so it is not stored.
		coLineMap.remove("arriveTime");
		String info = JSONUtil.writeMapJSON(coLineMap);
		ed.putString("collect_" + count, info);
		count++;
		if ((count) <= collect_max)
			ed.putInt("next_count", count);
		else
			ed.putInt("next_count", 1);
		if (size < collect_max)
			ed.putInt("collect_size", (size + 1));
		ed.commit();
	}
	
	/**
	 * Clears every history key, including "history_size".
	 */
	private void removeHistoryLines(){
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	private void historyViewControl(){
		if(historyLines==null||historyLines.size()==0){
			history_title_frame.setVisibility(View.GONE);
			clear_frame.setVisibility(View.GONE);
		}else {
			history_title_frame.setVisibility(View.VISIBLE);
			clear_frame.setVisibility(View.VISIBLE);
		}
	}
	
	private void collectionViewControl(){
		if(collectLines==null||collectLines.size()==0){
			collect_frame.setVisibility(View.GONE);
		}else {
			collect_frame.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Schedules the first round at once, and only when at least one line is collected.
	 */
	private void startGetBusTask(){
		if(collectLines.size()>0){
			mHandler.postDelayed(task, 0);
		}
	}
	
	private void newTask(Map<String,Object> map,int postion){
		// The stored waitPosition is sent one higher. For example, waitPosition 4 is sent as "5".
		int waitPos = Integer.valueOf(StringHelper.convertToString(map.get("waitPosition")))+1;
		String lineNo   = StringHelper.convertToString(map.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
		GetBusInfoTask busTask = new GetBusInfoTask();
		// Passes the row object itself, not a copy, so the result is written back into the row
		// that collectLines holds.
		busTask.lineMap = map;
		busTask.execute(new String[]{lineNo,isUpDown,String.valueOf(waitPos),(""+postion)});
	}
	
	/**
	 * 异步获取公交实时情况
	 */
	class GetBusInfoTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo,isUpDown,waitPos;
		private int postion;
		private Map<String, Object> lineMap;
		
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.v("GetBusInfoTask1", "doInBackground...");
			IcityDataApi api = new IcityDataApi();
			lineNo   = params[0];
			isUpDown = params[1];
			waitPos = params[2];
			postion = StringHelper.convertToInt(params[3]);
			List<Map<String, Object>> list = null;
			try {
				Map<String, Object> result = api.getBusListBeforeWait(context.getUserId_2(), context.getUserAccount(), 
						lineNo, isUpDown,waitPos);
				
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					list = (List<Map<String, Object>>)result.get("bus_info_list");
				} else {
					String resultMsg = StringHelper.convertToString(result.get("res_msg"));
					Log.e("GetLineInfoTask",resultMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			String busLng="",busLat="",busVelocity="";
			// A null result leaves the row's current arrival text unchanged.
			if(result!=null){
				// Both stay -1 when the list is empty. calculateBusArrivalTime treats a position
				// of -1 as "waiting for departure".
				int d=-1,station=-1;
				if(result.size()>0){
					// Only the first bus in the returned list is used.
					Map<String, Object> map=result.get(0);
					d        =StringHelper.convertToInt(map.get("D"));
					station  =StringHelper.convertToInt(map.get("BUS_IS_STATION"));
					busLat   =map.get("BUS_LAT").toString();
					busLng   =map.get("BUS_LNG").toString();
					busVelocity=map.get("BUS_VELOCITY").toString();
				}
				// lineMap is the collectLines row captured when the task was started. A row replaced
				// by a reload since then is no longer shown.
				Map<String, Object> cstation=((Map<String, Object>)lineMap.get(("waitStation")));
				// Station coordinates come from the wait station saved with the line, not from the
				// server result.
				String stationlng=cstation.get("STATION_LNG").toString();
				String stationlat=cstation.get("STATION_LAT").toString();
				String arriveTime=calculateBusArrivalTime(busLng,busLat,stationlng,stationlat,busVelocity,station,d);
				lineMap.put("arriveTime", arriveTime);
				cAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * With pos -1, returns the waiting-for-departure text. Otherwise the bus position is converted
	 * from GPS and the station from Baidu coordinates to AMap coordinates. Their straight-line
	 * distance in metres is truncated to an int and formatted by DistanceUtil together with the
	 * converted and adjusted speed.
	 */
	private String calculateBusArrivalTime(String busLng,String busLat,String stationLng,String stationLat,String busSpeed,int station,int pos){
		double busLng_d     = StringHelper.convertToDouble(busLng);
		double busLat_d     = StringHelper.convertToDouble(busLat);
		double stationLng_d = StringHelper.convertToDouble(stationLng);
		double stationLat_d = StringHelper.convertToDouble(stationLat);
		float busSpeed_d    = StringHelper.convertToFloat(busSpeed);
		String Interval="";
		if(pos==-1){
			Interval="等待发车";
		}else {
			LatLng busLatLng    = DistanceUtil.gps2Gaode(context, busLat_d, busLng_d);
			LatLng StationLatLng= DistanceUtil.baidu2Gaode(context, stationLat_d, stationLng_d);
			double distence     = AMapUtils.calculateLineDistance(busLatLng,StationLatLng);
			busSpeed_d          = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeed_d));
			Interval            = DistanceUtil.newGetBusArrivalTimeStringForCollect((int)distence,busSpeed_d);
		}
		return Interval;
	}
	
	private void doCollectAction(){
		// The nearest station is computed before the capacity check, so waitPos is updated even
		// when the collect is refused.
		int pos=getNearStation_2();
		waitPos=pos;
		// Full when 6 or more lines are already collected. The new line is not saved and no slot
		// is overwritten.
		if(collect_max<=collectLines.size()){
			Toast.makeText(context, "收藏已满,请删除后再添加~~~", Toast.LENGTH_SHORT).show();
		}else {
			if(waitPos==-1){
				Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
			}else {
				collectLine();
				Toast.makeText(context, "收藏成功~~", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 收藏公交线路
	 */
	private void collectLine() {
		// Checks again for a duplicate, using the line number and direction of the line fetched by
		// GetLineStationTask.
		String lineNo = StringHelper.convertToString(clickLineMap.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(clickLineMap.get("LINE_IS_UPDOWN"));
		String collectIndex=isLineCollect(lineNo, isUpDown);
		if (collectIndex == null) {// 如果没有收藏此条线路
			// Stores clickLineMap into the next free slot. The string argument is not read.
			saveCollectLineInfo("1");
			// 保存搜索历史
			saveHistory();
			// 更换ui
			initHistoryViewData();
			// The history reload comes first because saveHistory has just rewritten that file.
			// initCollectViewData then rereads the new slot and restarts polling.
			initCollectViewData();
			setViewControl();
		}
	}
	
	/**
	 * 在历史记录里面保存此线路信息
	 */
	private void saveHistory() {
		// Reads the history, removes this line from it, clears storage and writes the rest back.
		// Once collected, a line no longer appears in search history.
		getSearchHistory();
		removeFromList();
		removeHistoryLines();
		saveHistoryLineInList();
	}

	//如果历史记录里面存在此线路记录，则将其移除
	private void removeFromList(){
		String lineNo   = StringHelper.convertToString(clickLineMap.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(clickLineMap.get("LINE_IS_UPDOWN"));
		for (int i = 0; i < searchHistoryList.size(); i++) {
			Map<String, Object> map=searchHistoryList.get(i);
			String lineNoTemp   = StringHelper.convertToString(map.get("LINE_NO"));
			String isUpDownTemp = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
			if (lineNoTemp.equals(lineNo) && isUpDownTemp.equals(isUpDown)) {
				searchHistoryList.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Same lookup as isExistCollect, without the unused station argument.
	 */
	public String isLineCollect(String lineNo,String isUpDown){
		String collectIndex=null;
		for (int i = 0; i < collectLines.size(); i++) {
			Map<String, Object> map = collectLines.get(i);
			if(lineNo.equals(collectLines.get(i).get("LINE_NO").toString())
					&&isUpDown.equals(collectLines.get(i).get("LINE_IS_UPDOWN").toString())){
				collectIndex=""+i;
				return collectIndex;
			}
		}
		return collectIndex;
	}
	
	/**
	 * Scans saved slots 1 to collect_size. For each slot with the same line, it rewrites that slot
	 * with clickLineMap plus the current wait position, station and station list.
	 */
	private void saveCollectedLineInfo() {
		String lineNo = StringHelper.convertToString(clickLineMap.get("LINE_NO"));
		String isUpDown = StringHelper.convertToString(clickLineMap.get("LINE_IS_UPDOWN"));
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		int collectSize = sp.getInt("collect_size", 0);
		for (int i = 1; i <= collectSize; i++) {
			String info = sp.getString("collect_" + i, null);
			if (info != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				String lineNoTemp = map.get("LINE_NO").toString();
				String isUpDownTemp = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
				if (lineNoTemp.equals(lineNo)&&(isUpDown==isUpDownTemp)) {
					SharedPreferences.Editor ed = sp.edit();
					if(clickLineMap==null){
						Toast.makeText(context, "线路信息无效,收藏失败~~~~", Toast.LENGTH_SHORT).show();
						return;
					}
					clickLineMap.put("waitPosition", waitPos);
					if(waitPos>=0){
						Map<String, Object> map_temp=stationsList.get(waitPos);
						clickLineMap.put("waitStation",  map_temp);
						clickLineMap.put("stationsList", stationsList);
					}
					String info1 = JSONUtil.writeMapJSON(clickLineMap);
					ed.putString("collect_" + i, info1);
					ed.commit();
				}
			}
		}
	}
	
	/**
	 * Adds waitPosition, and when waitPos is 0 or more also the wait station and full station
	 * list, to clickLineMap before saving it. The slot and counter rules match
	 * saveCollectLineInfo(Map).
	 */
	private void saveCollectLineInfo(
			 String type) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("collect_size", 0);
		int count = sp.getInt("next_count", 1);
		if(clickLineMap==null){
			Toast.makeText(context, "线路信息无效,收藏失败~~~~", Toast.LENGTH_SHORT).show();
		}else {
			clickLineMap.put("waitPosition", waitPos);
			if(waitPos>=0){
				// waitPos must be below stationsList.size(), or get throws.
				Map<String, Object> map_temp=stationsList.get(waitPos);
				clickLineMap.put("waitStation",  map_temp);
				clickLineMap.put("stationsList", stationsList);
			}
			String info = JSONUtil.writeMapJSON(clickLineMap);
			ed.putString("collect_" + count, info);
			count++;
			if ((count) <= collect_max)
				ed.putInt("next_count", count);
			else
				ed.putInt("next_count", 1);
			if (size < collect_max)
				ed.putInt("collect_size", (size + 1));
			ed.commit();
		}
	}

	/**
	 * Returns false only for exactly "0". Null and any other text give true.
	 */
	private boolean stringTobool(String s) {
		return !"0".equals(s);
	}

	/**
	 * Element i is written to history_(i+1). next_count becomes size+1 while size is 30 or less,
	 * otherwise 1; for example, 5 entries give next_count 6. An empty list writes nothing, so the
	 * storage just cleared stays empty.
	 */
	private void saveHistoryLineInList(){
		if (searchHistoryList.size() > 0) {
			SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			for (int i = 0; i < searchHistoryList.size(); i++) {
				String info = JSONUtil.writeMapJSON(searchHistoryList.get(i));
				ed.putString("history_" + (i + 1), info);
			}
			ed.putInt("history_size", searchHistoryList.size());
			if (searchHistoryList.size() <= 30) {
				ed.putInt("next_count", searchHistoryList.size() + 1);
			} else {
				ed.putInt("next_count", 1);
			}
			ed.commit();
		}
	}
	
	/**
	 * Same reading order as getHistoryLines, but into searchHistoryList so the displayed
	 * historyLines is not touched.
	 */
	private void getSearchHistory() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_history_lines", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if(searchHistoryList!=null){
			searchHistoryList.clear();
		}else {
			searchHistoryList=new ArrayList<Map<String,Object>>();
		}
		for (int i = historySize; i >= 1; i--) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				searchHistoryList.add(map);
			}
		}
	}
	
	class GetLineStationTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		private String lineNo_t, isUpDown_t;
		/**
		 * Copied when the task is constructed, right after clickLineMap is filled. A later tap
		 * that refills clickLineMap does not change this task's line.
		 */
		private Map<String, Object> lineMap=new HashMap<String, Object>(clickLineMap);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			lineNo_t = params[0];
			isUpDown_t = params[1];
			Log.v("GetLineInfoTask", "doInBackground...lineNo:" + lineNo_t + " isUpDown:" + isUpDown_t);
			List<Map<String, Object>> list = null;
			try {
				Map<String, Object> result = api.getBusLineInfo(context.getUserId_2(), context.getUserAccount(), lineNo_t,isUpDown_t);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				// Only res_code "0" counts as success. Any other code logs res_msg and returns
				// null.
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					list = (List<Map<String, Object>>) result.get("line_info_list");
				} else {
					String resultMsg = StringHelper.convertToString(result.get("res_msg"));
					Log.e("GetLineInfoTask", resultMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// A failed fetch ends here, with no toast and no collect attempt.
			if (result != null) {
				// 设置站点信息列表
				if(stationsList==null){
					stationsList=new ArrayList<Map<String,Object>>();
				}else {
					stationsList.clear();
				}
				// Replaces the shared station list that getNearStation_2 and saveCollectLineInfo
				// read next.
				stationsList.addAll(result);
				// The station list is now filled. doCollectAction runs here on the main thread,
				// with this task's own line.
				clickLineMap=lineMap;
				doCollectAction();
			}
		}
	}
	
	//获取距当前位置最近的站点序号，定位无效时返回-1
	private int getNearStation_2(){
		int dis2=-1;
		double dis1 = -1;
		List<Map<String, Object>> list = stationsList;
		waitStation="";
		waitMap.clear();
		if (Cache.LOCATION_LATITUDE != 0 && Cache.LOCATION_LONGITUDE != 0) {
			if (list != null && list.size() > 0) {
				for (Map<String, Object> map_temp : list) {
					double p2LatitudeD = StringHelper.convertToDouble(map_temp.get("STATION_LAT"));
					double p2LongitudeD = StringHelper.convertToDouble(map_temp.get("STATION_LNG"));
					int label=StringHelper.convertToInt(map_temp.get("LABEL_NO"));
					String nm=StringHelper.convertToString(map_temp.get("STATION_NAME"));
					LatLng baiduPoint = DistanceUtil.baidu2Gaode(context, p2LatitudeD, p2LongitudeD);
					double disTemp = DistanceUtil.getDistance(baiduPoint.latitude, baiduPoint.longitude, Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
					// -1 marks "no distance yet", so the first station always becomes the current
					// best.
					if (dis1 == -1 || disTemp < dis1) {
						dis1 = disTemp;
						dis2=label;
						waitStation = nm;
						waitMap = map_temp;
					}
				}
			}
		} else {
			Log.e("getNearStation", "-----定位信息出错");
		}
		// Turns the station's LABEL_NO into the value used as a stationsList index. For example,
		// label 5 gives 4; labels of 0 or less are returned unchanged.
		if(dis2>0){
			dis2=dis2-1;
		}
		return dis2;
	}
	
	/**
	 * true schedules a new round when lines exist. false only removes the pending runnable, and
	 * requests already started still finish.
	 */
	public void fragmentHiddenOrShow(boolean flag){
		if(flag){
			startGetBusTask();
		}else {
			//停止所有异步任务
			mHandler.removeCallbacks(task);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only the pending round is removed. Requests already running still deliver their results.
		mHandler.removeCallbacks(task);//停止所有异步任务
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(task);//停止所有异步任务
	}
	
}

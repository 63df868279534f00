/*
 * Shows bus stations in two swappable lists: nearby stations fetched once from the cached
 * location, and name matches fetched from the server as the user types. Background tasks make the
 * network calls and post what-codes to mHandler. mHandler, on the UI thread, switches the visible
 * list, progress bar, clear icon and loading dialog. A third task builds the shared Cache.stations
 * index, grouped by the first pinyin initial of each name, which feeds a popup of all stations.
 * Tapping a row in either list, or a message 6 carrying a name, opens SmartBusLineListActivity
 * with the name in the "station_name" extra.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartbus.custom.StationsPopuWin;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.PingYinUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@SuppressLint("HandlerLeak")
public class SmartBusStationsFragment extends Fragment implements OnClickListener{
	
	private View view;
	private BaseActivity context;
	
	/**
	 * Backs resultAdapter; GetStaionsNameListTask clears and refills this same object, so the
	 * adapter sees the new rows without being rebuilt.
	 */
	private List<Map<String, String>> resultStations = new ArrayList<Map<String, String>>();
	/**
	 * Backs nearAdapter; GetNearStationsTask clears and refills it in place.
	 */
	public List<Map<String, String>> nearStations = new ArrayList<Map<String, String>>();
	
	private LayoutInflater mInflater;

	private EditText nodeEdit;
	private ImageView editClear;
	private ProgressBar searchProgress;
	private ListView resultList;
	private TextView titleTv;
	
	private ListView nearList;
	private RelativeLayout nearLayout;
	private RelativeLayout resultLayout;
	
	private ImageView openStations;
	
	private StationsPopuWin stationsWin;
	
	/**
	 * Display size in pixels, read once in onCreateView and passed to each new stations popup.
	 */
	private int screenWidth,screenHeight;
	
	private StationListAdapter resultAdapter;
	private StationListAdapter nearAdapter;
	
	/**
	 * Set when the popup was asked for before Cache.stations held anything; message 5 then opens
	 * the popup and clears the flag.
	 */
	private boolean isShowPopu = false;
	
	/**
	 * Cleared only once a nearby request starts, so a show without a location fix lets a later
	 * show try again.
	 */
	private boolean isFirstShow = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_smart_bus_stations,null);
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Screen size is read from the activity's default display before initView, for sizing the
		// popup later.
		DisplayMetrics dm = new DisplayMetrics();   
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		initView();
		return view;
	}
	
	/**
	 * The nearby lookup runs only on the first show with a location fix. A latitude or longitude
	 * of exactly 0 counts as no location fix, and then no request is made.
	 */
	public void onFragmentShow(){
		if(isFirstShow){
			Log.e("----","---"+Cache.LOCATION_LATITUDE+":"+Cache.LOCATION_LONGITUDE);
			if(Cache.LOCATION_LATITUDE != 0 && Cache.LOCATION_LONGITUDE != 0){
				isFirstShow = false;
				// Coordinates go to the task as strings: params[0] is latitude, params[1] is
				// longitude.
				new GetNearStationsTask().execute(String.valueOf(Cache.LOCATION_LATITUDE), String .valueOf(Cache.LOCATION_LONGITUDE));
			}
		}
	}
	
	private void initView(){
		nodeEdit = (EditText) view.findViewById(R.id.station_name_edit);
		editClear = (ImageView) view.findViewById(R.id.edit_clear);
		searchProgress = (ProgressBar) view.findViewById(R.id.search_porgress);
		resultList = (ListView) view.findViewById(R.id.result_list);
		titleTv = (TextView) view.findViewById(R.id.stations_title_tv);
		
		nearList = (ListView) view.findViewById(R.id.near_list);
		nearLayout = (RelativeLayout) view.findViewById(R.id.near_layout);
		resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
		
		openStations = (ImageView) view.findViewById(R.id.open_stations);
		openStations.setOnClickListener(this);
		
		editClear.setOnClickListener(this);
		
		// Starts in the nearby view with the result list hidden; message 1 restores this same
		// state.
		titleTv.setText("附近站点");
		nearLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		
		// Type "0" makes rows show distance and the nearest marker; the result adapter below uses
		// "1" for names only.
		nearAdapter = new StationListAdapter(nearStations, "0");
		nearList.setAdapter(nearAdapter);
		nearList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				context.viewClick(context, "Event_Bus_Near_Station_Query");
				
				Intent intent = new Intent();
				intent.setClass(context, SmartBusLineListActivity.class);
				intent.putExtra("station_name", nearStations.get(position).get("STATION_NAME"));
				startActivity(intent);
			}
		});
		
		resultAdapter = new StationListAdapter(resultStations, "1");
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				context.viewClick(context, "Event_Bus_Station_Query");
				
				Intent intent = new Intent();
				intent.setClass(context, SmartBusLineListActivity.class);
				intent.putExtra("station_name", resultStations.get(position).get("STATION_NAME"));
				startActivity(intent);
			}
		});
		nodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An emptied box starts no search; afterTextChanged switches back to the nearby
				// view instead.
				if(s.length()==0){
					return;
				}
				// Every non-empty change starts its own request, so several can be in flight at
				// once; onPostExecute drops any whose query no longer matches the box.
				mHandler.sendEmptyMessage(0);
				new GetStaionsNameListTask().execute(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s==null || s.length()==0){
					mHandler.sendEmptyMessage(1);
				}
			}
		});
		nodeEdit.requestFocus();
	}
	
	 /**
	  * Created on the main thread, so tasks post here instead of touching views. Codes: 0
	  * searching, 1 back to nearby, 2 search results ready, 3 nearby results ready, 4 show loading
	  * dialog, 5 station index loaded, 6 open lines for the name in msg.obj.
	  */
	 Handler mHandler = new Handler() {
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				editClear.setVisibility(View.GONE);
				searchProgress.setVisibility(View.VISIBLE);
				break;
			case 1:
				titleTv.setText("附近站点");
				nearLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				searchProgress.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the clear icon's space in the layout.
				editClear.setVisibility(View.INVISIBLE);
				break;
			case 2:
				nearLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				titleTv.setText("选择站点");
				searchProgress.setVisibility(View.GONE);
				editClear.setVisibility(View.VISIBLE);
				// The adapter holds resultStations itself, so notifying is enough to redraw the
				// refilled list.
				resultAdapter.notifyDataSetChanged();
				break;
			case 3:
				context.dismissLoadingDialog();
				nearAdapter.notifyDataSetChanged();
				break;
			case 4:
				context.startLoadingDialog(context, null);
				break;
			case 5:
				context.dismissLoadingDialog();
				if (isShowPopu) {
					isShowPopu = false;
					openStationsWin();
				}
				break;
			case 6:
				// String.valueOf turns a null obj into the text "null" rather than throwing.
				String stationName = String.valueOf(msg.obj);
				if(stationsWin!=null&&stationsWin.isShowing()){
					stationsWin.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(context, SmartBusLineListActivity.class);
				intent.putExtra("station_name", stationName);
				startActivity(intent);
				break;
			}
		}};
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_clear:
			// setText runs the text watcher, whose afterTextChanged also sends message 1 for empty
			// text.
			nodeEdit.setText("");
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.open_stations:	
			// The button toggles: a showing popup is dismissed; otherwise the keyboard is hidden
			// and the popup is opened.
			if(stationsWin!=null&&stationsWin.isShowing()){
				stationsWin.dismiss();
			}else{
				showOrHideSoftInput(false);
				// With no cached index, the popup waits for GetStaionsNameTask; its message 5
				// opens it because isShowPopu is set.
				if (Cache.stations == null || Cache.stations.size() == 0) {
					isShowPopu = true;
					new GetStaionsNameTask().execute();
				}else{
					openStationsWin();
				}
			}
			break;
		}
	}
	
	/**
	 * Builds a new popup each time from Cache.stations and gives it mHandler, the handler that
	 * turns message 6 into opening the line list.
	 */
	private void openStationsWin(){
		stationsWin = new StationsPopuWin(context, openStations,
				screenWidth, screenHeight, Cache.stations,
				mHandler);
		stationsWin.setCancleClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stationsWin.dismiss();
			}
		});
		stationsWin.setOnBackKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK ) {
					stationsWin.dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * true asks to show the keyboard for nodeEdit's window and false hides it; any exception from
	 * the input manager is only printed.
	 */
	private void showOrHideSoftInput(boolean flag){
		 InputMethodManager imm = (InputMethodManager) context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		 try {
			if(flag){
				 imm.showSoftInputFromInputMethod(nodeEdit.getWindowToken(), 0);
			 }else{
				 imm.hideSoftInputFromWindow(nodeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	/**
	 * Loads all station names with an empty filter and files each one into Cache.stations by key.
	 */
	class GetStaionsNameTask extends AsyncTask<String, Void, List<Map<String, String>>>{

		@Override
		protected List<Map<String, String>> doInBackground(String... params){
			Log.e("GetLinesListTask", "doInBackground...");
			// Posted from the worker thread; the handler shows the dialog on the main thread.
			mHandler.sendEmptyMessage(4);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, String>> list = null;
			try {
				// A "res_code" of "0" counts as success. Any other code leaves the list null and
				// logs "res_msg". Exceptions are printed and also leave it null.
				Map<String, Object> result = api.getStationsList(context.getUserId_2(), context.getUserAccount(), "");
				String resCode = StringHelper.convertToString(result.get("res_code"));
				if(StringUtils.isNotBlank(resCode)
						&&"0".equals(resCode)){
					list = (List<Map<String,String>>)result.get("station_name_list");
				}else{
					Log.e("GetStaionsNameListTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			if(result!=null){
				for(Map<String,String> map : result){
					String stationName = map.get("STATION_NAME");
					if(!TextUtils.isEmpty(stationName)){
						// The key is the first pinyin initial. An upper-case A–Z letter gets its
						// own bucket; anything else goes under "#". For example, a name whose
						// spelling starts with 'B' is appended to the list under "B".
						char[] firstWord = PingYinUtil.converter2FirstSpell(stationName).toCharArray();
						if(firstWord!=null&&firstWord.length>0){
							if(firstWord[0]>='A'&&firstWord[0]<='Z'){
								List<String> stationNames = Cache.stations.get(String.valueOf(firstWord[0]));
								if(stationNames==null){
									stationNames = new ArrayList<String>();
								}
								stationNames.add(stationName);
								// The put stores the list back, which matters when a new list was
								// just created.
								Cache.stations.put(String.valueOf(firstWord[0]), stationNames);
							}else{
								List<String> stationNames = Cache.stations.get("#");
								if(stationNames==null){
									stationNames = new ArrayList<String>();
								}
								stationNames.add(stationName);
								Cache.stations.put("#", stationNames);
							}
						}else{
							List<String> stationNames = Cache.stations.get("#");
							if(stationNames==null){
								stationNames = new ArrayList<String>();
							}
							stationNames.add(stationName);
							Cache.stations.put("#", stationNames);
						}
					}
				}
			}else{
				Toast.makeText(context, "抱歉,未查出站点信息请检查网络连接~~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Sent on success and failure alike, so the loading dialog closes either way and a
			// pending popup is opened.
			mHandler.sendEmptyMessage(5);
		}
	}
	
	/**
	 * Fetches stations near the given coordinates; only onFragmentShow starts it.
	 */
	class GetNearStationsTask extends AsyncTask<String, Void, List<Map<String, String>>>{

		@Override
		protected List<Map<String, String>> doInBackground(String... params){
			Log.e("GetNearStationsTask", "doInBackground..."+params[0]);
			mHandler.sendEmptyMessage(4);
			IcityDataApi api = new IcityDataApi();
			String latitude = params[0];
			String longitude = params[1];
			List<Map<String, String>> list = null;
			try {
				Map<String, Object> result = api.getNearStations(context.getUserId_2(), context.getUserAccount(), latitude, longitude);
				String resCode = StringHelper.convertToString(result.get("res_code"));
				if(StringUtils.isNotBlank(resCode)
						&&"0".equals(resCode)){
					list = (List<Map<String,String>>)result.get("bus_near_stations");
				}else{
					Log.e("GetStaionsNameListTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			if(nearStations==null){
				nearStations = new ArrayList<Map<String,String>>();
			}else{
				nearStations.clear();
			}
			if(result!=null){
				System.out.println("onPostExecute:result:"+result);
				Map<String,String> map = new HashMap<String, String>();
				// The result's toString is passed to savaInitParams under the same key the server
				// used.
				map.put("bus_near_stations", result.toString());
				context.savaInitParams(map);
				nearStations.addAll(result);
			}else{
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Message 3 closes the dialog and redraws even when nothing was found, which leaves an
			// empty list.
			mHandler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Searches for station names matching the typed text; one task starts per non-empty text
	 * change.
	 */
	class GetStaionsNameListTask extends AsyncTask<String, Void, List<Map<String, String>>>{

		/**
		 * Text this task searched for; doInBackground writes it and onPostExecute compares it with
		 * the box.
		 */
		private String query;

		@Override
		protected List<Map<String, String>> doInBackground(String... params){
			Log.e("GetLinesListTask", "doInBackground..."+params[0]);
			IcityDataApi api = new IcityDataApi();
			String stationName = params[0];
			query = stationName;
			List<Map<String, String>> list = null;
			try {
				Map<String, Object> result = api.getStationsList(context.getUserId_2(), context.getUserAccount(), stationName);
				String resCode = StringHelper.convertToString(result.get("res_code"));
				if(StringUtils.isNotBlank(resCode)
						&&"0".equals(resCode)){
					list = (List<Map<String,String>>)result.get("station_name_list");
				}else{
					Log.e("GetStaionsNameListTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// Results for a query that no longer matches the box are dropped.
			if(query==null || !query.equals(nodeEdit.getText().toString())){
				return;
			}
			// Cleared in place because resultAdapter holds a reference to this list.
			if(resultStations==null){
				resultStations = new ArrayList<Map<String,String>>();
			}else{
				resultStations.clear();
			}
			if(result!=null){
				System.out.println("onPostExecute:result:"+result);
				Map<String,String> map = new HashMap<String, String>();
				map.put("station_name_list", result.toString());
				context.savaInitParams(map);
				resultStations.addAll(result);
			}else{
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Message 2 switches to the result view even when the search failed, showing an empty
			// list.
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Shares one row layout between both lists; type "1" hides distance and marker, and any other
	 * value shows them.
	 */
	class StationListAdapter extends BaseAdapter {

		private List<Map<String, String>> stationsList;

		private String type;

		public StationListAdapter(List<Map<String,String>> stationsList,
								  String type) {
			this.stationsList = stationsList;
			this.type = type;
		}
		
		@Override
		public int getCount() {
			return stationsList==null?0:stationsList.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns null for an index past the end instead of throwing.
			if (stationsList == null
					|| stationsList.size() == 0
					|| stationsList.size() <= index) {
				return null;
			}
			return stationsList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Reads the list directly, so position must be within range.
			Map<String, String>  map = stationsList.get(position);
			StationHolder holder;
			// Rows are recycled: a holder is made once per inflated row and fetched back from its
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_stations_name, null);
				holder = new StationHolder();
				holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.nearImg = (ImageView) convertView.findViewById(R.id.nearest_img);
				convertView.setTag(holder);
			} else {
				holder = (StationHolder) convertView.getTag();
			}
			holder.stationName.setText(map.get("STATION_NAME"));
			if("1".equals(type)){
				holder.distance.setVisibility(View.GONE);
				holder.nearImg.setVisibility(View.GONE);
			}else{
				holder.distance.setVisibility(View.VISIBLE);
				// DISTANCE is multiplied by 1000 and truncated to an int before the unit is
				// appended, so "0.3456" is shown as 345.
				int dis = (int)(StringHelper.convertToDouble(map.get("DISTANCE"))*1000);
				holder.distance.setText(String.valueOf(dis)+"米");
				// Only the first row shows the nearest marker; the other rows hide it so a
				// recycled view doesn't keep it.
				if(position==0){
					holder.nearImg.setVisibility(View.VISIBLE);
				}else{
					holder.nearImg.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		private class StationHolder {
			private TextView stationName;
			private TextView distance;
			private ImageView nearImg;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.stopLoadingDialog();
	}
}

/*
 * Finds and lists bus stations near the cached location, switching between the station list and a
 * no-GPS panel depending on whether location providers are enabled. The first time the fragment is
 * shown with a nonzero cached location, it runs an asynchronous AMap POI search within 5000 m of
 * that point. Each station found becomes a map with its name, distance, lines and coordinates,
 * added to nearStations. Message 3 is then posted to the handler, which binds a new adapter over
 * that list. Tapping a row sends the station's map as JSON to the line list activity. onCreateView
 * must run before onFragmentShow, because the views, context and inflater it relies on are set
 * there.
 */
package com.bribetor.icity.ui.smartBusGD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartBusGD.custom.StationsPopuWin;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class GDSmartBusStationsFragment extends Fragment{
	
	private TextView titleTv;
	private View view;
	private StationsPopuWin stationsWin;
	private ListView nearList;
	private StationListAdapter nearAdapter,resultAdapter;
	private RelativeLayout search_layout,nearLayout,noGPS,resultLayout;
	private BaseActivity context;
	private int screenWidth,screenHeight;
	private List<Map<String,String>> resultStations = new ArrayList<Map<String,String>>();
	/**
	 * One map per station with keys STATION_NAME, DISTANCE, LINES, LAT and LNG; list row positions
	 * index straight into this list.
	 */
	public List<Map<String,Object>> nearStations = new ArrayList<Map<String,Object>>();
	/**
	 * isFirstShow makes sure only one nearby search starts.
	 */
	private boolean isShowPopu=false,isFirstShow=true;
	private LayoutInflater mInflater;
	/**
	 * Runs on the thread that built the fragment, so the search callback updates views through
	 * message 3 rather than directly.
	 */
	Handler mHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {	            
	        	case 3:
	        		context.dismissLoadingDialog();
	        		// Wraps the shared nearStations list itself, so the rows show whatever the
	        		// search callback has added to it.
	        		nearAdapter = new StationListAdapter(nearStations);
	 				nearList.setAdapter(nearAdapter);
	 				nearAdapter.notifyDataSetChanged();
	        		break;
	            case 4://显示加载框
	            	if(context != null)
	            		context.startLoadingDialog(context, null);
	            	break;
	           default:
	                break;
	        }
	    }
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_new2_smart_bus_near_stations,null);
		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		context = (BaseActivity)getActivity();
		// The adapter's rows are inflated with this inflater, so it must be set before any list
		// data is bound.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getScreenWidthHeight();
		initView();
        return view;
    };
   
	private void initView() {
		search_layout = (RelativeLayout) view.findViewById(R.id.search_layout);
		nearLayout = (RelativeLayout) view.findViewById(R.id.near_layout);
		noGPS = (RelativeLayout) view.findViewById(R.id.noGPS);
		nearList = (ListView) view.findViewById(R.id.near_list);
		
		search_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event_Bus_Search");
				Intent intent = new Intent();
				intent.setClass(context, GDSmartBusSearchingActivity.class);
				// The searching activity receives type 1 as an extra.
				intent.putExtra("type",1);
				startActivity(intent);
			}
		});
		
		nearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter wraps nearStations, so the clicked position selects the same map,
				// which is serialized to a JSON string extra.
				String stationInfo = JSONUtil.writeMapJSON(nearStations.get(position)); 
				intent.putExtra("stationInfo",stationInfo);
 				intent.setClass(context, GDSmartBusStationLineListActivity.class);
 				startActivity(intent);				
			}
			
		});
		
	}

	@SuppressWarnings({ "deprecation", "unused" })
	private void getScreenWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	private void GPScontrol() {
		// Shows exactly one of the two panels: the no-GPS notice when no provider is enabled,
		// otherwise the nearby list.
		if(!gpsIsOPen(context)){
			noGPS.setVisibility(View.VISIBLE);
			nearLayout.setVisibility(View.GONE);
		}else{
			noGPS.setVisibility(View.GONE);
			nearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns true when either the network or the GPS provider is enabled, so network-only
	 * location counts as available.
	 */
	public static final boolean gpsIsOPen(Context context) {  
        LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
        boolean gpsViaNetwork =locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsViaGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);  
        if (gpsViaNetwork||gpsViaGps) {  
            return true;  
        } else {              
            return false;  
        }  
    } 

	public void fragmentHiddenOrShow(boolean isVisible)
	{
	}
	
	public void onFragmentShow() {
		// Only the first show with a location cached starts a search; later shows only refresh
		// the GPS views.
		if(isFirstShow){
			// Both coordinates must be nonzero; if either is still 0, isFirstShow stays true and
			// the next show tries again.
			if(Cache.LOCATION_LATITUDE!=0&&Cache.LOCATION_LONGITUDE!=0){
				isFirstShow = false;
				DistanceUtil.gaode2Baidu(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
				doSearchQuery();
			}
		}
		GPScontrol();
	}

	/**
	 * The stationName extra is added only when it is non-empty; the other three extras are always
	 * set.
	 */
	private void openLineInfoActivity(String lineNo,String lineName,String isUpDown,String stationName){
        Intent intent = new Intent();
        intent.putExtra("lineNo",lineNo);
        intent.putExtra("lineName",lineName);
        intent.putExtra("isUpDown",isUpDown);
        if(!TextUtils.isEmpty(stationName))
        	intent.putExtra("stationName",stationName);
        context.viewClick(context, "Event_Bus_Station_Line");
        intent.setClass(context, GDSmartBusLineInfoActivity.class);
        startActivity(intent);
	}
	
	class StationListAdapter extends BaseAdapter{

		List<Map<String, Object>> list ;
		
		public StationListAdapter(List<Map<String, Object>> lists){
			this.list = lists;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty rather than throwing.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null list or an out-of-range position instead of throwing.
			return list!=null && list.size()>0 && list.size()>position ? list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = list.get(position);
			LinesHolder holder;
			// Reuses recycled rows through the holder in their tag, so findViewById runs only when
			// a row is first inflated.
			if(convertView==null){
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new2_smart_bus_near_stations_item_layout, null);
				holder.station_info = (TextView) convertView.findViewById(R.id.station_info);
				holder.distance_info = (TextView) convertView.findViewById(R.id.distance_info);
				holder.lines_info= (TextView) convertView.findViewById(R.id.lines_info);
				convertView.setTag(holder);
			}else{
				holder = (LinesHolder) convertView.getTag();
			}
			holder.station_info.setText(StringHelper.convertToString(map.get("STATION_NAME")));
			// Distance is cut to whole meters, and spaces pad it to three characters: 7.6 gives "
			// 7m", 45 gives " 45m", 250 gives "250m".
			int distance = (int)StringHelper.convertToDouble(map.get("DISTANCE"));
			String dis = "";
			// pad short distances so the values line up
			if(distance<10){
				dis = "  "+distance+"m";
			}else if(distance<100){
				dis = " "+distance+"m";
			}else{
				dis = distance+"m";
			}
			holder.distance_info.setText(dis);
			
			String lines = StringHelper.convertToString(map.get("LINES"));
			String linesName = "";
			if(StringHelper.isNotBlank(lines)){
				// LINES is split on semicolons, so "A;B" gives the count 2 and the text
				// "共有2条途径线路：A、B".
				String[] liness = lines.split(";");
				linesName="共有"+liness.length+"条途径线路：";
				for(int k=0;k<liness.length;k++){
					linesName+=liness[k];
					if(k<liness.length-1){
						linesName+="、";
					}
				}
			}else{
				// Shown when LINES is null or blank.
				linesName = "本站点没有车经过~~";
			}
			holder.lines_info.setText(linesName);
			return convertView;
		}

		private class LinesHolder{
			private TextView station_info;
			private TextView distance_info;
			private TextView lines_info;
		}

	}
	
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private PoiResult poiResult; // poi返回的结果
	private String keyWord = "";// 要输入的poi搜索关键字
	/**
	 * Always reset to 0 before a search, so only the first page is asked for.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	private List<PoiItem> poiItems;
	/**
	 * Built from the cached location when the fragment is created, and rebuilt from the cache at
	 * each search.
	 */
	private LatLonPoint lp = new LatLonPoint(Cache.LOCATION_LATITUDE,Cache.LOCATION_LONGITUDE);
	
	/**
	 * 查询
	 */
	protected void doSearchQuery() {
		keyWord = "公交站";
		currentPage = 0;
		// Rebuilt from the current cache, so the search centers on the latest location, not the
		// one cached when the fragment was created.
		lp = new LatLonPoint(Cache.LOCATION_LATITUDE,Cache.LOCATION_LONGITUDE);
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query = new PoiSearch.Query("", "150702", "");
		// 设置每页最多返回多少条poiitem
		query.setPageSize(50);
		// 设置查第一页
		query.setPageNum(currentPage);
		if (lp != null) {
			poiSearch = new PoiSearch(context, query);
			// 设置搜索区域为以lp点为圆心，其周围5000米范围
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));
			poiSearch.searchPOIAsyn();// 异步搜索
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			    
			    @Override
			    public void onPoiItemSearched(PoiItem poiItem, int i) {
			    }
			     
				@Override
				public void onPoiSearched(PoiResult result, int rcode) {
					// 1000 is AMap's success code; any other code skips parsing but still reaches
					// message 3.
					if (rcode == 1000) {
						if (result != null && result.getQuery() != null) {// 搜索poi的结果
							// Accepts only a result whose query equals the one stored in the query
							// field.
							if (result.getQuery().equals(query)) {// 是否是同一条
								poiResult = result;
								poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
								List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有一些搜索城市建议，存储在此处
								if (poiItems != null && poiItems.size() > 0) {
									for(int i=0;i<poiItems.size();i++){
										PoiItem item = poiItems.get(i);
										Map<String,Object> map = new HashMap<String, Object>();
										String name = item.getTitle();
										// Removes everything from the first "(" onward, so
										// "Name(North)" becomes "Name"; titles without a bracket
										// stay as they are.
										int bracket = name.indexOf("(");
										if (bracket >= 0) {
											name = name.substring(0, bracket);
										}
										map.put("STATION_NAME", name);
										map.put("DISTANCE", item.getDistance());
										map.put("LINES", item.getSnippet());
										map.put("LAT", item.getLatLonPoint().getLatitude());
										map.put("LNG", item.getLatLonPoint().getLongitude());
										nearStations.add(map);
									}
								} else if (suggestionCities != null && suggestionCities.size() > 0) {}
							}
						} 
					}
					// Sent on every result, including failures and empty results, so the loading
					// dialog is always dismissed and the list rebound.
					mHandler.sendEmptyMessage(3);
				}
			});
		}
	}
	
}

/*
 * Shows public bike stations on an AMap map, searches places by keyword, and starts drive
 * navigation to a chosen search result. onCreate prepares the map, the search panel, voice output
 * and the navigation listener, then initData loads station records on a background thread and
 * initBikePoint draws one marker per station, its icon picked from the rentable and returnable
 * counts. Typing runs an asynchronous POI search that fills a list; picking an entry drops a
 * tagged marker and records it in a ten-slot history kept in SharedPreferences. Tapping that
 * marker's info window asks for location permission and calls calculateDriveRoute, and
 * MyAMapNaviListener opens the navigation screen when a route comes back. Location fixes are
 * one-shot and come through the LocationSource activate/deactivate pair, which onPause tears down.
 */
package com.bribetor.icity.ui.bike;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bribetor.icity.R;
import com.bribetor.icity.model.BikeLocation;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.TTSController;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 公共自行车站点查询
 *
 */
@SuppressLint("HandlerLeak")
public class BikePointActivity extends BaseActivity implements LocationSource, AMapLocationListener, View.OnClickListener {
	private RelativeLayout mapLayout,searchResultLayout,searchLayout;
	private AMap aMap;// 地图对象
	private MapView mapView;
	private ImageView hasTipImg,bigImg,smallImg,mypointImg,editClear;
	private TextView centerTitle,tipTv,bikeTip,searchButton,listTitle;
	private View clearText;
	private EditText topSearch;
	private ProgressBar searchProgress;
	private ListView resultList,historyList;
	/**
	 * Last station marker made by the drawable overload of addMarkersToMap; each call overwrites
	 * it, so it only ever holds the most recent station.
	 */
	private Marker marker;
	private MarkerOptions markerOption;
	private MarkInfoWindowAdapter markInfoWindowAdapter;

	/**
	 * Animated marker for the user's position, created in setUpMap and recreated by
	 * addMyLocationMark; onLocationChanged and startLocation move it.
	 */
	private Marker mymarker;

	private BaseActivity context;

	/**
	 * Starts from the cached coordinates in initLayout and is replaced by every accepted fix;
	 * calculateDriveRoute uses it as the route start.
	 */
	private LatLng myLatLng;
	/**
	 * Callback the map hands to activate; while it is null, onLocationChanged ignores incoming
	 * fixes.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	private PoiSearch poiSearch;
	public View view;
	private LayoutInflater mInflater;

	/**
	 * Backing list of resultAdapter, which keeps this same reference, so it is cleared and
	 * refilled in place. Each entry has the keys address, lat, lng and snippet.
	 */
	private List<Map<String,String>> results = new ArrayList<>();
	/**
	 * Backing list of historyAdapter, refilled in place by getSearchHistory.
	 */
	private List<Map<String,String>> historys = new ArrayList<>();
	private ResultListAdapter resultAdapter,historyAdapter;
	/**
	 * At most one search-result marker is on the map; searchAddressOnMap removes the old one
	 * before adding the next.
	 */
	private Marker resultMarker = null;
	private View footerView;

	private ProgressDialog progDialog = null;// 进度条,加载中

	/**
	 * Written on the background thread by initData and read on the UI thread by initBikePoint
	 * after the task completes.
	 */
	private List<BikeLocation> locationList = new ArrayList<>();

	private AMapNavi mAMapNavi;
	private AMapNaviListener mapNaviListener;
	/**
	 * Rebuilt for every route request so that each holds exactly one point.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();

	/**
	 * Set by the navigation listener's route callbacks.
	 */
	private boolean mIsCalculateRouteSuccess = false;

	/**
	 * Route destination; it stays null until a search result or history entry is picked, and
	 * calculateDriveRoute refuses to run while it is null. Later picks update it in place.
	 */
	private NaviLatLng toNavi = null;
	/**
	 * The order of setup matters: the window feature comes before any content is added,
	 * mapView.onCreate runs before initLayout calls getMap, and initData runs last so station
	 * markers go onto a map that is already set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android accepts requestFeature only before content is set, so it has to come ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_point1);
		CompleteQuit.getInstance().addActivity(this);// 添加到集合中
		context = this;

		mInflater = getLayoutInflater();

		mapView = (MapView) findViewById(R.id.map);
		// MapView needs this lifecycle call before getMap in initLayout returns a usable map; the
		// other lifecycle methods forward to it in the same way.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		initLayout();

		// 导航语音
		TTSController ttsManager = TTSController.getInstance(this);// 初始化语音模块
		ttsManager.init();
		// The voice controller is installed with setAMapNaviListener, and initMapNavi then adds
		// MyAMapNaviListener with addAMapNaviListener, so both receive navigation events.
		AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);

		mapNaviListener = new MyAMapNaviListener(); // 导航回调监听
		initMapNavi();

		initData();

	}


	/**
	 * Binds the views and wires the listeners; setUpMap runs only when aMap is still null.
	 */
	private void initLayout(){
		if(aMap == null){
			aMap = mapView.getMap();
			setUpMap();
		}
		hasTipImg = (ImageView) findViewById(R.id.tiphasImg);
		bigImg = (ImageView) findViewById(R.id.bigImg);
		bigImg.setOnClickListener(bigBtnClick);
		smallImg = (ImageView) findViewById(R.id.smallImg);
		smallImg.setOnClickListener(smallClick);
		mypointImg = (ImageView) findViewById(R.id.mypointImg);
		mypointImg.setOnClickListener(myLocationBtnClick);//定位按钮事件

		// Default route start until a location fix replaces it.
		myLatLng = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		centerTitle = (TextView) findViewById(R.id.centerTitle);

		tipTv = (TextView) findViewById(R.id.tipTv);// 还车提醒
		bikeTip = (TextView) findViewById(R.id.bike_tip);
		bikeTip.setOnClickListener(this);

		// 搜索页面组件
		searchResultLayout = (RelativeLayout) findViewById(R.id.search_result_layout);
		mapLayout = (RelativeLayout) findViewById(R.id.map_layout);

		topSearch = (EditText) findViewById(R.id.top_search);
		searchButton = (TextView) findViewById(R.id.searchButton);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		editClear = (ImageView) findViewById(R.id.edit_clear);
		searchProgress = (ProgressBar) findViewById(R.id.search_porgress);
		resultList = (ListView) findViewById(R.id.result_list);
		historyList = (ListView) findViewById(R.id.history_list);
		listTitle = (TextView) findViewById(R.id.popup_title);

		footerView = mInflater.inflate(R.layout.smart_bus_clear_history_footer_layout, null);
		clearText = footerView.findViewById(R.id.clear_tv);
		// The footer is added as non-selectable, so a tap on it does not reach the list's item
		// listener and only clear_tv's own click listener acts. Because it comes after the rows,
		// item positions still line up with historys.
		historyList.addFooterView(footerView, null, false);

		centerTitle.setText("公共自行车查询");
		topSearch.addTextChangedListener(textWatcher);
		searchButton.setOnClickListener(this);// 搜索
		clearText.setOnClickListener(this);// 清除历史记录
		// Sent as a message instead of being called directly, so the history list is filled after
		// initLayout has finished and both adapters are set up.
		mHandler.sendEmptyMessage(6);// 显示历史记录
		
		// 列表适配器
		if (resultAdapter == null) {
			resultAdapter = new ResultListAdapter(results, R.layout.parking_search_result_item_layout);
			resultList.setAdapter(resultAdapter);
		}

		// 清空搜索按钮
		editClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				topSearch.setText("");// 清空查询框
				// Clearing the list in place keeps the reference the adapter holds valid.
				if (results != null && resultAdapter != null) {
					results.clear();
					resultAdapter.notifyDataSetChanged();
				}
			}
		});

		// 搜索结果的item点击事件
		resultList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes results directly because resultAdapter shows that same
				// list.
				Map<String, String> map = results.get(position);
				searchAddressOnMap(map);
				// Duplicates are matched by address title only; a new pick is stored as the JSON
				// form of its map.
				if (!isHistoryExist(map.get("address"))) {// 是否保存过查询历史记录
					saveSearchHistory(JSONUtil.writeMapSJSON(map));
				}
			}
		});

		// 查询历史条目点击事件
		historyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picks from history are shown on the map but not saved again.
				Map<String, String> map = historys.get(position);
				searchAddressOnMap(map);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the guide link, the search toggle and the clear-history footer.
		switch (v.getId()) {
		case R.id.bike_tip:
			// The guide page opens in H5ViewActivity, which gets its URL and title through the
			// HTTPURL and appName extras; any exception from startActivity is caught and printed.
			Intent intent = new Intent(this, H5ViewActivity.class);
			String url = Configuration.getBikeGuidUrl();
			Bundle bundle = new Bundle();
			bundle.putString("HTTPURL", url);
			bundle.putString("appName", "公共自行车查询指南");
			intent.putExtras(bundle);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.searchButton:// 搜索按钮
			// searchLayout becomes visible only when the show animation ends and is hidden as soon
			// as hiding starts, so its visibility decides which way the toggle goes.
			if (searchLayout.getVisibility() == View.GONE) {
				showSearchResultView();
			} else {
				hideSearchResultView();
			}
			break;
		case R.id.clear_tv:// 清空查询历史记录
			// Clearing wipes the history slots and both counters, so the next save starts again at
			// slot 1; message 6 then reloads the empty list.
			removeSearchHistory();// 删除历史记录
			mHandler.sendEmptyMessage(6);// 界面显示状态处理
			break;

		default:
			break;
		}
	}

	// 导航初始化
	private void initMapNavi() {
		// Registers MyAMapNaviListener on the navigation singleton so that route results reach
		// onCalculateRouteSuccess and onCalculateRouteFailure.
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.addAMapNaviListener(mapNaviListener);
	}
	
	/**
	 * Needs both a start (myLatLng) and a destination (toNavi). The loading dialog shown here is
	 * dismissed by the navigation listener when the asynchronous result arrives.
	 */
	private void calculateDriveRoute() {
		if(myLatLng != null && toNavi != null){
			startLoadingDialog(context,null);
			NaviLatLng fromNavi = new NaviLatLng(myLatLng.latitude, myLatLng.longitude);
			
			if(mStartPoints.size() > 0){
				mStartPoints.clear();
			}
			
			if(mEndPoints.size() > 0){
				mEndPoints.clear();
			}
			
			mStartPoints.add(fromNavi);
			mEndPoints.add(toNavi);
			// Passes no waypoints and strategy 0. The return value only says whether the request
			// was accepted; the route itself arrives later through MyAMapNaviListener.
			boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, 0);
			if (!isSuccess) {
				Toast.makeText(context, "路线计算失败,检查参数情况~~", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(context, "无法获取当前位置信息~~", Toast.LENGTH_LONG).show();
		}
			
		
	}


	private OnMarkerClickListener markClick = new OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker markers) {
			if (aMap != null) {
				String title = markers.getTitle();
				if (StringUtils.isNotBlank(title)) {

				}
			}
			// Returning false leaves the map's default marker handling in place, so the info
			// window still opens on tap.
			return false;
		}
	};

	private OnInfoWindowClickListener infoWindow = new OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker markers) {
			String title = markers.getTitle();
			if (StringUtils.isNotBlank(title)) {
			}
		}
	};


	// 地图定位按钮
	private OnClickListener myLocationBtnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//定位回调
			PermissionSuccessListener permisListener=new PermissionSuccessListener() {
				@Override
				public void getPermissionSuccess() {
					startLocation();
				}
			};
			// startLocation runs only after getLocationPermission reports that permission was
			// granted.
			getLocationPermission(permisListener);
		}
	};

	// 地图放大按钮
	private OnClickListener bigBtnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			aMap.animateCamera(CameraUpdateFactory.zoomIn());
		}
	};

	private OnClickListener smallClick = new OnClickListener() {// 地图缩小按钮

		@Override
		public void onClick(View v) {
			aMap.animateCamera(CameraUpdateFactory.zoomOut());
		}
	};

	// 搜索存储的一个地址位坐标，显示在Map上
	private void searchAddressOnMap(Map<String, String> map) {
		// Closes the search panel, points the route destination at the picked place and marks it
		// on the map. lat and lng are parsed with Double.parseDouble, so a missing or non-numeric
		// value throws; for example "36.06" becomes 36.06.
		hideSearchResultView();
		double lat = Double.parseDouble(map.get("lat"));
		double lng = Double.parseDouble(map.get("lng"));
		
		if(toNavi == null){
			toNavi = new NaviLatLng(lat, lng);
		}else{
			toNavi.setLatitude(lat);
			toNavi.setLongitude(lng);
		}
		String title = map.get("address");
		LatLng ll = new LatLng(lat, lng);
		if (resultMarker != null) {
			resultMarker.remove();
			resultMarker = null;
		}
		// Moves the camera to the place at zoom level 16.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, 16, 0, 30)), null);
		resultMarker = addMarkersToMap(ll, getBikeMeView(), title);
		// The tag "1" tells MarkInfoWindowAdapter to show the navigation window for this marker
		// instead of the plain title window.
		resultMarker.setObject("1");
		String snippet = map.get("snippet");
		// When there is no snippet, the info window shows 未知位置 instead of a blank line.
		if(TextUtils.isEmpty(snippet)){
			snippet = "未知位置";
		}
		resultMarker.setSnippet(snippet);
	}

	/**
	 * Overload that builds the icon from an inflated view; unlike the drawable overload, it leaves
	 * the marker and markerOption fields untouched.
	 */
	private Marker addMarkersToMap(LatLng ll, View view, String titleName) {// 在地图上添加marker
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(ll);
		markerOption.title(titleName);
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromView(view));
		markerOption.setFlat(true);
		return aMap.addMarker(markerOption);
	}

	private View getBikeMeView() {
		// Inflates a new view on every call because the icon is rendered from it once.
		return mInflater.inflate(R.layout.parking_bike_me_marker_layout, null);
	}

	/**
	 * 搜索关键字
	 *
	 * @param key
	 */
	private void toPoiSearch(final String key) {
		// Searches within the cached city with an empty type filter and asks for only the first
		// page of up to 50 items. Every keystroke builds a new PoiSearch.
		String city = Cache.CITY_NAME;
		Query query = new Query(key, "",city);
		query.setPageSize(50);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		poiSearch = new PoiSearch(context, query);
		poiSearch.setOnPoiSearchListener(new OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rcode) {
				// The spinner stops on every callback, whatever the result code.
				mHandler.sendEmptyMessage(2);// 结束进度条
				// Only result code 1000 with a non-empty item list refills results. Any other code
				// just ends the spinner, and an empty list shows a toast while the previous
				// results stay.
				if (rcode == 1000) {
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
						if (poiItems != null && poiItems.size() > 0) {
							if (results == null) {
								results = new ArrayList<Map<String, String>>();
							} else {
								results.clear();
							}
							for (PoiItem poi : poiItems) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("address", poi.getTitle());
								map.put("lng", String.valueOf(poi.getLatLonPoint().getLongitude()));// 经度
								map.put("lat", String.valueOf(poi.getLatLonPoint().getLatitude()));// 纬度
								// The detail line joins the district name and the snippet, so "A"
								// and "B" become "AB".
								map.put("snippet", StringHelper.convertToString(poi.getAdName()) + StringHelper.convertToString(poi.getSnippet()));// 详细
								results.add(map);
							}
							// Message 7 switches the panel from the history list to the results
							// list.
							mHandler.sendEmptyMessage(7);// 显示查询结果列表
							resultAdapter.notifyDataSetChanged();
							mHandler.sendEmptyMessage(2);// 结束进度条
						} else {
							Toast.makeText(context, "未搜索到该地址信息，请重新输入！", Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem poiItem, int rCode) {
			}
		});
		poiSearch.searchPOIAsyn();
		// Posted after the asynchronous call starts; the callback later sends message 2 to end the
		// spinner.
		mHandler.sendEmptyMessage(0);// 开始进度条
	}

	/**
	 * Each non-blank change starts a new search. Each callback clears and refills results, so the
	 * list ends up showing whichever response arrived last.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String newText = s.toString().trim();
			try {
				if (newText.length() > 0) {
					toPoiSearch(newText);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the box hides the spinner and the clear icon and switches back to history.
			// hideSearchResultView relies on this when it empties the box.
			if (s == null || s.toString().trim().length() == 0) {
				mHandler.sendEmptyMessage(1);// 隐藏进度条,显示'x'
				mHandler.sendEmptyMessage(6);// 显示查询历史记录
			}
		}
	};

	/**
	 * Runs on the main thread and drives the search panel state: 0 shows the spinner in place of
	 * the clear icon, 1 hides both, 2 shows the clear icon, 3 and 4 open and close the loading
	 * dialog, 6 shows the reloaded history and 7 shows the results.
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
				searchProgress.setVisibility(View.GONE);
				// INVISIBLE keeps the clear icon's space, so the search box does not resize.
				editClear.setVisibility(View.INVISIBLE);
				break;
			case 2:
				searchProgress.setVisibility(View.GONE);
				editClear.setVisibility(View.VISIBLE);
				break;
			case 3:
				startLoadingDialog(context, null);
				break;
			case 4:
				dismissLoadingDialog();
				break;
			case 6:
				resultList.setVisibility(View.GONE);
				historyList.setVisibility(View.VISIBLE);
				listTitle.setText("搜索历史记录");
				listTitle.setTextColor(context.getResources().getColor(R.color.ic_parking_434343_color));// 设置字体颜色
				// Reloaded from preferences each time, so saves made since the last display
				// appear.
				getSearchHistory();// 获取查询历史记录
				if (historyAdapter == null) {
					historyAdapter = new ResultListAdapter(historys, R.layout.parking_search_history_item_layout);
					historyList.setAdapter(historyAdapter);
				} else {
					historyAdapter.notifyDataSetChanged();
				}
				break;
			case 7:
				historyList.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				listTitle.setText("搜索结果");
				listTitle.setTextColor(context.getResources().getColor(R.color.ic_parking_f54b27_color));// 设置字体颜色
				break;
			}
		}
	};

	// 搜索结果显示(带动画效果)
	private void showSearchResultView() {
		// The panel has to be visible before its slide-in can play; the title, search layout and
		// map switch over only when the animation ends.
		searchResultLayout.setVisibility(View.VISIBLE);
		topSearch.requestFocus();// topSearchView获取焦点
		Animation as = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_in);
		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				searchButton.setText("取消");
				centerTitle.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				mapLayout.setVisibility(View.GONE);
			}
		});
		searchResultLayout.startAnimation(as);
	}

	// 隐藏搜索结果
	private void hideSearchResultView() {
		// Undoes showSearchResultView. The map is shown when the slide-out starts so it is already
		// visible underneath. Emptying the box at the end fires the watcher, which brings history
		// back for the next opening.
		searchButton.setText("搜索");
		searchLayout.setVisibility(View.GONE);
		centerTitle.setVisibility(View.VISIBLE);
		Animation as = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_out);
		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mapLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				searchResultLayout.setVisibility(View.GONE);
				topSearch.setText("");// 清空搜索栏
				hideSoftInput(searchButton);
				// 清空
				if (results != null && resultAdapter != null) {
					if (results.size() > 0) {
						results.clear();
						resultAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		searchResultLayout.startAnimation(as);
	}

	/**
	 * Request code 0 with RESULT_OK marks the return-bike reminder as set; any other result,
	 * including one for a different request, resets the label and hides the indicator.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取是否添加了还车提醒
		if (requestCode == 0 && resultCode == RESULT_OK) {
			tipTv.setText("提醒");
			hasTipImg.setVisibility(View.VISIBLE);
		} else {
			tipTv.setText("还车提醒");
			hasTipImg.setVisibility(View.GONE);
		}
	}

	private void initData(){
		// Shows the loading dialog, fetches stations off the UI thread, then draws markers or
		// shows a toast when there are none.
		new AsyncTask<Void, Void, List<BikeLocation>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startLoadingDialog(context, null);
			}

			@Override
			protected List<BikeLocation> doInBackground(
					Void... params) {
				IcityDataApi api = new IcityDataApi();
				// Reset first, so a call that throws leaves an empty list instead of earlier data.
				locationList = new ArrayList<BikeLocation>();


				try {

					// Fetches with the user id, the account and the fixed argument "2"; exceptions
					// are printed and swallowed.
					locationList = api.getBikeLocation(getUserId_2(), getUserAccount(), "2");
				} catch (Exception e) {
					e.printStackTrace();

				}
				return locationList;
			}

			@Override
			protected void onPostExecute(
					List<BikeLocation> result) {
				dismissLoadingDialog();
				// initBikePoint reads the locationList field, which is the same list as result.
				if(result.size() > 0){
					initBikePoint();
				}else{
					Toast.makeText(getApplicationContext(), "努力不出来了！%>_<%", Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
	}

	private void initBikePoint() {
		// Subtracts 0.006 from each latitude and 0.0065 from each longitude before placing a
		// marker; for example "36.065", "103.835" becomes 36.059, 103.8285.
		for (BikeLocation bikeLocation : locationList) {
			String lat = bikeLocation.getLatitude();
			String lon = bikeLocation.getLongitude();

			LatLng ll = new LatLng((Double.parseDouble(lat) - 0.006), (Double.parseDouble(lon) - 0.0065));

			Bundle bundle = new Bundle();
			bundle.putString("pointName", bikeLocation.getAddress());
			bundle.putString("bikeNum", bikeLocation.getBikeNum());
			bundle.putString("bikePointNum", bikeLocation.getBikePointNum());

			// With both counts present, the icon is bike_none when both are 0, bike_man when bikes
			// are available but no docks are free, bike_kong when docks are free but no bikes are
			// available, and bike_keyon otherwise. For example, address X with 3 and 0 gives
			// bike_man and the title X, a newline, then 可租：3   可还：0. Non-numeric counts make
			// parseInt throw.
			if (StringUtils.isNotBlank(bikeLocation.getBikeNum()) && StringUtils.isNotBlank(bikeLocation.getBikePointNum())) {
				Integer bikeNum = Integer.parseInt(bikeLocation.getBikeNum());
				Integer bikePointNum = Integer.parseInt(bikeLocation.getBikePointNum());
				if (bikeNum == 0 && bikePointNum == 0) {
					addMarkersToMap(ll, R.drawable.bike_none, bikeLocation.getAddress() + "\n可租：" + bikeNum + "   可还：" + bikePointNum);
				} else if (bikeNum != 0 && bikePointNum == 0) {// 有车无柱
					addMarkersToMap(ll, R.drawable.bike_man, bikeLocation.getAddress() + "\n可租：" + bikeNum + "   可还：" + bikePointNum);
				} else if (bikeNum == 0 && bikePointNum != 0) {// 有柱无车
					addMarkersToMap(ll, R.drawable.bike_kong, bikeLocation.getAddress() + "\n可租：" + bikeNum + "   可还：" + bikePointNum);
				} else {
					addMarkersToMap(ll, R.drawable.bike_keyon, bikeLocation.getAddress() + "\n可租：" + bikeNum + "   可还：" + bikePointNum);
				}
			} else {
				// When either count is blank, the station gets bike_keyon and a title showing its
				// total bike-slot count.
				addMarkersToMap(ll, R.drawable.bike_keyon, bikeLocation.getAddress() + "\n车位数：" + bikeLocation.getAllBikeNum());
			}
		}
	}

	private void setUpMap() {

		// Six frames make the position marker animate.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));// 初始化图标列表
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));// 在地图上添加图层

		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细

		aMap.setMapType(1);// 地图类型
		aMap.setTrafficEnabled(false);// 不显示实时交通状况

		// Fixed starting view at zoom 16, shown until a location fix moves the camera.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.059167, 103.826615), 16));// zoom（0~18）

		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style

		// With this activity set as the source, enabling the location layer below makes the map
		// call activate, which requests a one-shot fix.
		aMap.setLocationSource(this);// 设置定位监听

		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮是否显示
		aMap.getUiSettings().setScrollGesturesEnabled(true);// 设置地图是否可以手势滑动
		aMap.getUiSettings().setZoomGesturesEnabled(true);// 设置地图是否可以手势缩放

		aMap.setMyLocationEnabled(true);// 显示定位层并且可以触发定位,默认是flase
		aMap.setMyLocationType(2);// 定位类型
		aMap.setOnMarkerClickListener(markClick);// marker点击事件
		aMap.setOnInfoWindowClickListener(infoWindow);// marker提示信息的点击事件

		markInfoWindowAdapter = new MarkInfoWindowAdapter();
		// Every marker's info window goes through MarkInfoWindowAdapter.
		aMap.setInfoWindowAdapter(markInfoWindowAdapter);// 自定义marker提示信息窗口

	}

	private Marker addMarkersToMap(LatLng ll, int drawable, String titleName) {// 在地图上添加marker
		// Stores the options and the resulting marker in fields; each station overwrites them.
		markerOption = new MarkerOptions();
		markerOption.position(ll);
		markerOption.title(titleName);
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromResource(drawable));
		markerOption.setFlat(true);
		marker = aMap.addMarker(markerOption);
		return marker;
	}

	/**
	 * Builds every info window itself. Markers tagged "1" get a navigation window and all others
	 * get a title-only window, so getInfoContents is never needed and returns null.
	 */
	private class MarkInfoWindowAdapter implements InfoWindowAdapter {

		public View getInfoContents(Marker marker) {
			return null;
		}

		public View getInfoWindow(Marker marker) {
			// String.valueOf turns a missing tag into "null", so untagged station markers take the
			// else branch.
			String flag = String.valueOf(marker.getObject());
			View infoWindow = null;
			if ("1".equals(flag)) {
				String title = marker.getTitle();
				String snippet = marker.getSnippet();
				infoWindow = getLayoutInflater().inflate(R.layout.map_navi_marker_layout, null);
				TextView titleTv = (TextView) infoWindow.findViewById(R.id.marker_title);
				TextView address = (TextView) infoWindow.findViewById(R.id.marker_address);
				RelativeLayout naviLayout = (RelativeLayout) infoWindow.findViewById(R.id.navi_layout);
				RelativeLayout addressLayout = (RelativeLayout) infoWindow.findViewById(R.id.address_layout);

				titleTv.setText(title);
				address.setText(snippet);

				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) naviLayout.getLayoutParams();
				// measure(0, 0) measures the views without size limits, so the widths are their
				// natural sizes in pixels.
				addressLayout.measure(0, 0);
				titleTv.measure(0, 0);
				int width1 = addressLayout.getMeasuredWidth();
				int width2 = titleTv.getMeasuredWidth();
				// The window is at least 250 px wide and otherwise as wide as the wider of the
				// address and the title. For example, 180 and 200 give 250, 300 and 200 give 300,
				// and 100 and 320 give 320.
				if (width1 < 250 && width2 < 250) {// 设置layout的宽度
					width1 = 250;
				}
				if (width1 > width2) {
					width2 = width1;
				}
				rl.width = width2;
				naviLayout.setLayoutParams(rl);
				naviLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Route calculation starts only after location permission is granted.
						PermissionSuccessListener permisListener=new PermissionSuccessListener() {
							@Override
							public void getPermissionSuccess() {
								calculateDriveRoute();
							}
						};
						getLocationPermission(permisListener);
					}
				});
			} else {
				infoWindow = getLayoutInflater().inflate(R.layout.traffic_custom_window, null);
				render(marker, infoWindow);
			}
			return infoWindow;
		}

		public void render(Marker marker, View view) {
			((ImageView) view.findViewById(R.id.badge)).setVisibility(View.GONE);
			// A null title is shown as empty text.
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				titleUi.setText(title);
			} else {
				titleUi.setText("");
			}
		}
	}

	/**
	 * Replaces the animated position marker with a new one and applies the same location style as
	 * setUpMap; startLocation positions it right afterwards.
	 */
	private void addMyLocationMark() {
		if (mymarker != null) {
			mymarker.remove();
		}
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));// 初始化图标列表
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));// 在地图上添加图层

		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
	}


	private void startLocation() {
		// Hands the map's stored listener back to activate. If it is null, a fix is still
		// requested but onLocationChanged drops it.
		activate(mListener);
		addMyLocationMark();
		// Shows the last known position right away; a new fix moves the marker when it arrives.
		mymarker.setPosition(myLatLng);
		float bearing = aMap.getCameraPosition().bearing;
		aMap.setMyLocationRotateAngle(bearing);
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng, 16, 0, 30)),
				null);
	}



	/**
	 * Serves both the results list and the history list with different row layouts, and each
	 * layout must contain a TextView with id address. It keeps the caller's list reference, so
	 * changes must be made in place and followed by notifyDataSetChanged.
	 */
	class ResultListAdapter extends BaseAdapter {

		private List<Map<String, String>> list;
		private int layoutId;

		/**
		 * Leaves list null, in which case getCount reports 0.
		 */
		public ResultListAdapter() {
		}

		public ResultListAdapter(List<Map<String, String>> list, int layoutId) {
			this.list = list;
			this.layoutId = layoutId;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list or an out-of-range position instead of throwing.
			return list == null || list.size() == 0 || position >= list.size() ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Unlike getItem, there is no bounds check here; positions come from getCount.
			Map<String, String> map = list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(layoutId, null);
				holder.addressTv = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.addressTv.setText(map.get("address"));
			return convertView;
		}

		class ViewHolder {
			public TextView addressTv;
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle call to the MapView.
		mapView.onResume();
	}


	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// The location client is stopped and destroyed on pause. The next activate builds a new
		// one, because mLocationClient is null, with the map's listener kept.
		OnLocationChangedListener listener = mListener;
		// deactivate clears mListener, so it is saved beforehand and put back afterwards;
		// startLocation later hands it to activate again.
		deactivate();
		mListener = listener;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView keep its own state alongside the activity's.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Besides the map, the navigation singleton and the voice controller are shut down here.
		mapView.onDestroy();
		// After onPause the client is usually already null, so this only runs when it is still
		// alive.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}

		AMapNavi.getInstance(this).destroy();// 关闭导航
		TTSController.getInstance(this).stopSpeaking();// 停止语音
		TTSController.getInstance(this).destroy();// //销毁语音

		stopLoadingDialog();

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				if(aLocation.getLatitude() == 0 && aLocation.getLongitude() == 0) {
					// 坐标无效时使用默认位置
					aLocation.setLatitude(36.058039);// 纬度
					aLocation.setLongitude(103.823557);// 经度
				}
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点定位信息
				myLatLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				mymarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);
				// zoomTo changes only the zoom level and keeps the current camera centre.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
			} else {
				aLocation.setLatitude(36.058039);// 纬度
				aLocation.setLongitude(103.823557);// 经度
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Creates the client only when none exists, but builds new options on every call.
		// High-accuracy one-shot mode means each activate gives a single fix, so the location
		// button calls it again for a new one.
		mListener = listener;
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(context);// 初始化定位
		}
		mLocationOption = new AMapLocationClientOption();// 初始化定位参数

		mLocationClient.setLocationListener(this);// 设置定位回调监听
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);// 设置为高精度定位模式
		mLocationOption.setInterval(10000);

		mLocationOption.setKillProcess(true);
		mLocationOption.setOnceLocation(true);// 设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();// 启动定位
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the client, then sets it to null so the next activate builds a new
		// one.
		mListener = null;// 销毁定位客户端,同时销毁本地定位服务。
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	/**
	 * 保存查询历史记录
	 */
	private void saveSearchHistory(String info) {
		// Keeps at most ten entries in slots history_1 to history_10: next_count names the slot to
		// write and wraps to 1 after 10, while history_size grows to 10 and then stays there. For
		// example, with next_count at 10, the save goes to history_10 and next_count becomes 1, so
		// the eleventh save overwrites history_1.
		SharedPreferences sp = context.getSharedPreferences("ic_bike_search_info", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);// 获取搜索条目数,默认为0
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		if (++count <= 10) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 10) {// 保存10条记录
			ed.putInt("history_size", ++size);
		}
		// commit writes synchronously, so history reads that follow see the new entry.
		ed.commit();
	}

	/**
	 * 查询历史记录
	 */
	private boolean isHistoryExist(String title) {
		// Scans slots 1 to history_size, parsing each JSON entry and comparing its address; title
		// must not be null because it is the receiver of equals.
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences("ic_bike_search_info", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);// 获取搜索条目数,默认为0
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				String address = StringHelper.convertToString(JSONUtil.readJsonMapObject(info).get("address"));
				if (title.equals(address)) {// 判断该地址之前是否保存过
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 获取查询历史记录
	 */
	private void getSearchHistory() {
		// Refills historys in slot order, not in the order the entries were saved; after the slots
		// wrap around, the newest entry can appear first.
		SharedPreferences sp = context.getSharedPreferences("ic_bike_search_info", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);// 获取搜索条目数,默认为0
		if (historys != null) {
			historys.clear();
		} else {
			historys = new ArrayList<Map<String, String>>();
		}
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, String> map = JSONUtil.readJsonMap(info);
				historys.add(map);
			}
		}
	}

	/**
	 * 清空查询历史记录
	 */
	private void removeSearchHistory() {
		// Clears the whole preferences file, counters included.
		SharedPreferences sp = context.getSharedPreferences("ic_bike_search_info", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param view
	 *            当前EditText
	 */
	private void hideSoftInput(View view) {
		// Hides the keyboard using the window token of the given view, here searchButton.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The back key is consumed only while the search panel is open; otherwise the base activity
	 * handles the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// While the search panel is open, back closes the panel instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchLayout.getVisibility() == View.VISIBLE) {
			hideSearchResultView();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Only the two route-calculation callbacks do anything; the other navigation events are
	 * ignored.
	 */
	class MyAMapNaviListener implements AMapNaviListener {

		@Override
		public void onInitNaviFailure() {

		}

		@Override
		public void onInitNaviSuccess() {

		}

		@Override
		public void onStartNavi(int arg0) {


		}

		@Override
		public void onTrafficStatusUpdate() {

		}

		@Override
		public void onLocationChange(AMapNaviLocation location) {

		}// 定位信息更新

		@Override
		public void onGetNavigationText(int arg0, String arg1) {

		}// 广播信息

		@Override
		public void onGetNavigationText(String s) {

		}

		@Override
		public void onEndEmulatorNavi() {

		}

		@Override
		public void onArriveDestination() {
			// 到达目的地

		}

		@Override
		public void onCalculateRouteFailure(int errorInfo) {// 路径计算失败时(返回错误信息码)
			// Closes the dialog from calculateDriveRoute and shows the error code in a toast.
			dismissLoadingDialog();
			mIsCalculateRouteSuccess = false;
			Toast.makeText(context, "路径规划出错~~" + errorInfo, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCalculateRouteSuccess(int[] ids) {// 路径计算成功
			// The dialog is closed first, so it is gone even when no path is returned.
			dismissLoadingDialog();
			AMapNaviPath naviPath = mAMapNavi.getNaviPath();// 获取路径结果(AMapNaviPath 代表一条驾车或步行的路径)
			if (naviPath == null) {
				return;
			}

			mIsCalculateRouteSuccess = true;
			// Opens the navigation screen with isemulator set to false;
			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward in the task
			// instead of stacking a new one.
			Intent emulatorIntent = new Intent(context, IcParkingSimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			emulatorIntent.putExtras(bundle);
			emulatorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(emulatorIntent);

		}

		@Override
		public void onArrivedWayPoint(int arg0) {

		}// 到达途径点

		@Override
		public void onGpsOpenStatus(boolean arg0) {

		}// GPS开关状态

		@Override
		public void onNaviInfoUpdate(NaviInfo info) {// 导航信息更新

		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo arg0) {

		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo paramAMapNaviTrafficFacilityInfo) {

		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo paramTrafficFacilityInfo) {

		}

		@Override
		public void showCross(AMapNaviCross arg0) {

		}

		@Override
		public void hideCross() {
		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

		}

		@Override
		public void hideLaneInfo() {

		}

		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {

		}

		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] arg0) {

		}

		@Override
		public void notifyParallelRoad(int parallelRoadType) {
			return;
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {


		}

		@Override
		public void updateAimlessModeStatistics(AimLessModeStat arg0) {

		}

		@Override
		public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {

		}

		@Override
		public void onPlayRing(int paramInt) {

		}

		@Override
		public void onReCalculateRouteForYaw() {

		}

		@Override
		public void onReCalculateRouteForTrafficJam() {

		}
	}

}

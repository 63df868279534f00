/*
 * Shows a traffic screen built on an AMap map: traffic camera markers, a horizontal strip of
 * camera thumbnails, a slide-in panel grouping the cameras by area, a POI address search with a
 * stored history, and drive-route planning to a searched address. getTrafficData fills vitalList
 * with the areas and horizontalList with every area's cameras. Those two lists drive both adapters
 * and the map markers. A tap on a thumbnail, a marker or a panel cell goes to contralVideoPlay,
 * which opens the video screen and passes along the ad map fetched by AdDataAsyncTask. Search text
 * runs toPoiSearch into results. Picking a result sets toNavi and drops a marker flagged "1",
 * whose info window calls calculateDriveRoute. A successful route then opens the navigation
 * screen, and search UI state changes go through mHandler message codes.
 */
package com.bribetor.icity.ui.traffic;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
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
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.TTSController;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.PingYinUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implements LocationSource, so the map asks this activity for positions through activate and
 * deactivate. As AMapLocationListener it receives those fixes in onLocationChanged. As
 * OnClickListener it handles the search, feedback and clear-history views.
 */
@SuppressLint("HandlerLeak")
public class IcTrafficInfoActivity extends BaseActivity implements LocationSource, AMapLocationListener,OnClickListener{
	private MapView mapView;
	private AMap aMap;
	private HorizontalListView listView ;
	private TrafficVideoAdapter adapter;
	private RelativeLayout videoInfoRl;
	private RelativeLayout topRl;
	private RelativeLayout botRl;
	private ExpandableListView videoInfoLv;
	private VideoInfoAdapter videoAdapter;
	private String authorization;
	/**
	 * Start point for route planning. initLayout seeds it from Cache, each successful fix replaces
	 * it, and a location error sets it to a fixed fallback coordinate.
	 */
	private LatLng latlng ;
	private LayoutInflater mInflater;
	private ImageView myLocation;
	private ImageView bigBtn;
	private ImageView smallBtn;
	private ImageView fangdaBtn;
	private ImageView trafficBtn;
	
	/**
	 * Listener handed in by the map in activate; passing fixes to it draws the map's own location
	 * dot.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Animated location marker; addMyLocationMark removes and re-adds it on every fix, so at most
	 * one exists.
	 */
	private Marker mymarker;
	private TextView centerTitle;
	
	private RelativeLayout searchResultLayout;
	private RelativeLayout mapLayout;
	private TextView searchButton;
	private TextView feedBackButton;
	private EditText topSearch;
	private RelativeLayout searchLayout;
	private Marker marker;
	private MarkerOptions markerOption;
	private ListView resultList;
	private ListView historyList;
	private ImageView editClear;
	/**
	 * Marker for the picked search result; its object is set to "1", which tells the info-window
	 * code to show the navigation layout instead of the camera title.
	 */
	private Marker resultMarker = null;
	private ProgressBar searchProgress;
	private View footerView = null;
	private View clearText = null;
	private TextView listTitle;
	private ProgressDialog progDialog = null;
	private ResultListAdapter resultAdapter;
	/**
	 * resultAdapter holds this exact list, so it is cleared and refilled in place; replacing the
	 * reference would leave the adapter showing the old list.
	 */
	private List<Map<String, String>> results = new ArrayList<Map<String, String>>();//搜索结果
	/**
	 * Bound to historyAdapter the same way; getSearchHistory clears and refills it from
	 * SharedPreferences each time the history view is shown.
	 */
	private List<Map<String, String>> historys = new ArrayList<Map<String, String>>();//搜索历史
	
	/**
	 * Cameras from every area in area order. It feeds the thumbnail strip and the map markers, and
	 * it is searched by videoPlaceName when a marker or info window is tapped. getTrafficData
	 * appends to it without clearing first.
	 */
	private List<Map<String,Object>> horizontalList=new ArrayList<Map<String,Object>>();
	/**
	 * One entry per area, each with "placeName" and a "clienCurrentRoadVideoVoList" of cameras;
	 * getTrafficData replaces the whole list from the response.
	 */
	private List<Map<String,Object>> vitalList=new ArrayList<Map<String,Object>>();
	
	private PoiSearch poiSearch;
	private BaseActivity context;
	private ResultListAdapter historyAdapter;
	/**
	 * Passed unchanged to the video screen as the "nowTime" extra.
	 */
	private String nowTime = "";
	private Animation hyperspaceJumpAnimation;// 动画
	/**
	 * True while the traffic layer is off; setUpMap turns traffic on, so it starts false and
	 * trafficClick flips it.
	 */
	private boolean isShow = false;
	/**
	 * True while the bottom thumbnail panel is hidden; fangdaClick flips it together with the
	 * button image.
	 */
	private boolean isShousuo = false;
	private MarkInfoWindowAdapter markInfoWindowAdapter;
	private AMapNavi mAMapNavi;
	/**
	 * Kept in a field so onDestroy can remove the same instance from the navigation singleton.
	 */
	private AMapNaviListener mapNaviListener = new MyAMapNaviListener();
	/**
	 * Each holds a single point, rebuilt before every route calculation.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private boolean mIsCalculateRouteSuccess = false;
	/**
	 * Route destination; null until a search result is picked, then searchAddressOnMap updates
	 * this same object in place.
	 */
	private NaviLatLng toNavi = null;
	
	/**
	 * Ad entry loaded by AdDataAsyncTask and serialized into every video intent; it stays an empty
	 * map until the task returns a non-empty result.
	 */
	private Map<String,Object> indexAdMap = new HashMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mapView.onCreate must run before initLayout, because initLayout calls mapView.getMap.
		// initLayout also sets latlng, which initMapNavi reads right after.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_info);
		context = this;
		mInflater = getLayoutInflater();
		authorization = getToken();
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initLayout();
		// The speech controller is registered as a navigation listener first; initMapNavi then
		// adds this screen's own listener next to it.
		TTSController ttsManager = TTSController.getInstance(this);
		ttsManager.init();
		AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
		initMapNavi();
	}
	
	
	/**
	 * 初始化地图导航
	 */
	private void initMapNavi() {
		// Registers the route callbacks. When onCreate calls this, no search result has been
		// picked yet, so toNavi is null and no route is requested.
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		mAMapNavi.addAMapNaviListener(mapNaviListener);
		// latlng must already be set by initLayout at this point; it is still the cached position,
		// not a live fix.
		NaviLatLng fromNavi = new NaviLatLng(latlng.latitude,latlng.longitude);
		if(mStartPoints.size() > 0){
			mStartPoints.clear();
		}
		if(mEndPoints.size() > 0){
			mEndPoints.clear();
		}
		mStartPoints.add(fromNavi);
		mEndPoints.add(toNavi);
		// The request is made only when a destination exists; a route result would arrive in
		// MyAMapNaviListener.
		if (toNavi != null) {
			mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null,0);
		}
	}
	
	/**
	 * 路径导航规划
	 **/
	private void calculateDriveRoute() {
		// Both ends are needed: latlng is the start and toNavi is the destination chosen from the
		// search.
		if (latlng == null || toNavi == null) {
			Toast.makeText(context, "无法获取当前位置信息~~", Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog stays up until a navigation callback dismisses it, or until the immediate
		// failure branch below does.
		showProgressDialog();
		
		NaviLatLng fromNavi = new NaviLatLng(latlng.latitude,latlng.longitude);
		if(mStartPoints.size() > 0){
			mStartPoints.clear();
		}
		if(mEndPoints.size() > 0){
			mEndPoints.clear();
		}
		mStartPoints.add(fromNavi);
		mEndPoints.add(toNavi);
		// A false return means the request did not start, so no callback will come and the dialog
		// is closed here; otherwise the outcome arrives asynchronously.
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, 0);
		if(!isSuccess){
			//路径规划失败
			dissmissProgressDialog();
			Toast.makeText(context, "路径规划失败，暂不能提供导航服务~~", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the route success and failure callbacks do anything; every other navigation event is
	 * left empty.
	 */
	class MyAMapNaviListener   implements AMapNaviListener {


		@Override
		public void onCalculateRouteFailure(int arg0) {
			// Closes the dialog opened by calculateDriveRoute and records the failure.
			dissmissProgressDialog();
			mIsCalculateRouteSuccess = false;
			
		}

		@Override
		public void onTrafficStatusUpdate() {
		}

		@Override
		public void onStartNavi(int arg0) {
		}

		@Override
		public void onReCalculateRouteForYaw() {
		}

		@Override
		public void onReCalculateRouteForTrafficJam() {
		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo arg0) {
		}

		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {
		}

		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] arg0) {
		}

		@Override
		public void onNaviInfoUpdate(NaviInfo arg0) {
		}

		@Override
		public void OnUpdateTrafficFacility(
				AMapNaviTrafficFacilityInfo arg0) {
		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {
		}

		@Override
		public void showCross(AMapNaviCross arg0) {
		}

		@Override
		public void hideCross() {
		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {
		}

		@Override
		public void hideLaneInfo() {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCalculateRouteSuccess(int[] arg0) {
			// Closes the dialog opened by calculateDriveRoute before leaving for the navigation
			// screen.
			dissmissProgressDialog();
			mIsCalculateRouteSuccess = true;
			// Opens the parking navigation screen with "isemulator" false. REORDER_TO_FRONT brings
			// an existing instance of that screen forward instead of stacking a new one.
			Intent emulatorIntent = new Intent(context, IcParkingSimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			emulatorIntent.putExtras(bundle);
			emulatorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(emulatorIntent);	
		}

		@Override
		public void notifyParallelRoad(int arg0) {
		}

		@Override
		public void OnUpdateTrafficFacility(
				AMapNaviTrafficFacilityInfo[] arg0) {
		}

		@Override
		public void updateAimlessModeStatistics(AimLessModeStat arg0) {
		}

		@Override
		public void updateAimlessModeCongestionInfo(
				AimLessModeCongestionInfo arg0) {
		}

		@Override
		public void onPlayRing(int arg0) {
		}

		@Override
		public void onLocationChange(AMapNaviLocation arg0) {
		}

		@Override
		public void onInitNaviSuccess() {
		}

		@Override
		public void onInitNaviFailure() {
		}

		@Override
		public void onGpsOpenStatus(boolean arg0) {
		}

		@Override
		public void onGetNavigationText(int arg0, String arg1) {
		}

		@Override
		@Deprecated
		public void onGetNavigationText(String arg0) {
		}

		@Override
		public void onEndEmulatorNavi() {
		}

		@Override
		public void onArrivedWayPoint(int arg0) {
		}

		@Override
		public void onArriveDestination() {
		}
	};
	
	/**
	 * 初始化布局
	 */
	private void initLayout() {
		// The map is fetched and configured once, with its location source, listeners and
		// info-window adapter set in setUpMap.
		if (aMap == null) {

			aMap = mapView.getMap();
			setUpMap();
		}
		activity = this;
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("智慧路况");
		topRl = (RelativeLayout) findViewById(R.id.topRl);
		topRl.setOnClickListener(topImgClick);
		listView = (HorizontalListView) findViewById(R.id.hlist);
		videoInfoRl = (RelativeLayout) findViewById(R.id.videoInfo);
		videoInfoLv = (ExpandableListView) findViewById(R.id.videoInfoList);
		// Returning true consumes group clicks so areas cannot collapse; getTrafficData expands
		// every group after binding.
		videoInfoLv.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				return true;
			}
		});
		
		
		botRl = (RelativeLayout) findViewById(R.id.botRl);
		
		// Seeds the start point from cached coordinates before any fix arrives, so initMapNavi has
		// a value to read.
		latlng = new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE);
		myLocation = (ImageView) findViewById(R.id.mypointImg);
		myLocation.setOnClickListener(myLocationBtnClick);
		
		bigBtn = (ImageView) findViewById(R.id.bigImg);
		bigBtn.setOnClickListener(bigBtnClick);
		
		smallBtn = (ImageView) findViewById(R.id.smallImg);
		smallBtn.setOnClickListener(smallClick);
		
		fangdaBtn = (ImageView) findViewById(R.id.fangdaImg);
		fangdaBtn.setOnClickListener(fangdaClick);
		
		trafficBtn = (ImageView) findViewById(R.id.trafficImg);
		trafficBtn.setOnClickListener(trafficClick);
		
		
		// 地址搜索
		searchResultLayout = (RelativeLayout) findViewById(R.id.search_result_layout);
		mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
		topSearch = (EditText) findViewById(R.id.top_search);
		searchButton = (TextView) findViewById(R.id.searchButton);
		feedBackButton = (TextView) findViewById(R.id.feedBackButton);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		editClear = (ImageView) findViewById(R.id.edit_clear);
		searchProgress = (ProgressBar) findViewById(R.id.search_porgress);
		resultList = (ListView) findViewById(R.id.result_list);
		historyList = (ListView) findViewById(R.id.history_list);
		listTitle = (TextView) findViewById(R.id.popup_title);
		feedBackButton.setVisibility(View.VISIBLE);
		// The footer holds the clear-history text; it is added with isSelectable false so tapping
		// it never reaches the item click listener below.
		footerView = mInflater.inflate(
				R.layout.smart_bus_clear_history_footer_layout, null);
		clearText = footerView.findViewById(R.id.clear_tv);
		historyList.addFooterView(footerView, null, false);

		searchButton.setOnClickListener(this);
		feedBackButton.setOnClickListener(this);
		clearText.setOnClickListener(this);
		topSearch.addTextChangedListener(textWatcher);

		// Message 6 shows the history list first, before anything has been typed.
		mHandler.sendEmptyMessage(6);
		if (resultAdapter == null) {
			resultAdapter = new ResultListAdapter(results,
					R.layout.parking_search_result_item_layout);
			resultList.setAdapter(resultAdapter);
		}
		
		editClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				topSearch.setText("");
				if (results != null && resultAdapter != null) {
					results.clear();
					resultAdapter.notifyDataSetChanged();
				}
			}
		});
		
		resultList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes results directly, because the result list has no header or
				// footer.
				Map<String, String> map = results.get(position);
				searchAddressOnMap(map);
				// History entries are de-duplicated by address only, so two places with the same
				// title share one history slot.
				if (!isHistoryExist(map.get("address"))) {
					saveSearchHistory(JSONUtil.writeMapSJSON(map));
				}
			}
		});
		historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = historys.get(position);
				searchAddressOnMap(map);
			}
		});
		
		// The ad lookup runs in the background; its result is used only when a video screen is
		// opened later.
		new AdDataAsyncTask().execute();
		
		getTrafficData();
		
		listView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Strip positions match horizontalList indices because TrafficVideoAdapter draws
				// straight from that list.
				Map<String, Object> map0 = horizontalList.get(position);
				// The ".big.jpg" suffix on videoPic picks the large image for the video screen,
				// while the strip loads ".small.jpg".
				contralVideoPlay(StringHelper.convertToString(map0.get("videoPic"))+".big.jpg", StringHelper.convertToString(map0.get("videoMap")), nowTime, StringHelper.convertToString(map0.get("videoPlaceName")), StringHelper.convertToString(map0.get("videoMtueUrl")));
			}
		});
		
		
		
	}
	
	/**
	 * Searches POIs by keyword inside Cache.CITY_NAME and asks for only the first page of up to 50
	 * items. Every text change starts a new search with a new PoiSearch object.
	 */
	private void  toPoiSearch(String key){
		PoiSearch.Query query = new PoiSearch.Query(key, "", Cache.CITY_NAME);
		query.setPageSize(50);
		query.setPageNum(0);
		poiSearch = new PoiSearch(context, query);
		poiSearch.setOnPoiSearchListener(new OnPoiSearchListener() {
			public void onPoiItemSearched(PoiItem poiItem, int rCode) {
			}

			public void onPoiSearched(PoiResult result, int rcode) {
				// Message 2 stops the spinner and shows the clear icon whatever the outcome, so no
				// code path leaves the spinner running.
				mHandler.sendEmptyMessage(2);// 结束进度条
				// 1000 is the search service's success code; any other code returns quietly with
				// the old results still on screen.
				if (rcode == 1000) {
					if (result != null && result.getQuery() != null) {
						List<PoiItem> poiItems = result.getPois();
						if (poiItems != null && poiItems.size() > 0) {
							if (results == null) {
								results = new ArrayList<Map<String, String>>();
							} else {
								results.clear();
							}
							for (PoiItem poi : poiItems) {
								Map<String, String> map = new HashMap<String, String>();
								// These keys are what searchAddressOnMap, the history store and
								// ResultListAdapter read: "address" for the title, "lat" and "lng"
								// as strings, and "snippet" as the area name plus the POI snippet.
								map.put("address", poi.getTitle());
								map.put("lng", String.valueOf(poi
										.getLatLonPoint().getLongitude()));
								map.put("lat", String.valueOf(poi
										.getLatLonPoint().getLatitude()));
								map.put("snippet", StringHelper.convertToString(poi
										.getAdName())
										+ StringHelper
												.convertToString(poi
														.getSnippet()));
								results.add(map);
							}
							// Message 7 switches from the history list to the result list, then
							// the adapter redraws from the refilled list.
							mHandler.sendEmptyMessage(7);
							resultAdapter.notifyDataSetChanged();
							mHandler.sendEmptyMessage(2);
						} else {
							Toast.makeText(context, "未搜索到该地址信息，请重新输入！",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		poiSearch.searchPOIAsyn();
		// Message 0 shows the spinner in place of the clear icon while the asynchronous search
		// runs.
		mHandler.sendEmptyMessage(0);
	}
	
	// 搜索框文本监听
		private TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every non-blank change searches again, so typing "abc" starts three searches.
				// Exceptions are printed and not rethrown, so a failed search leaves the text
				// field usable.
				final String newText = s.toString().trim();
				try {
					if (newText.length() > 0) {
						toPoiSearch(newText);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field hides both the spinner and the clear icon (message 1) and shows
				// the stored history again (message 6).
				if (s == null || s.toString().trim().length() == 0) {
					mHandler.sendEmptyMessage(1);
					mHandler.sendEmptyMessage(6);
				}
			}
		};

	/**
	 * Slides the area panel in; the down arrow on the first group header slides it back out.
	 */
	private OnClickListener topImgClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity, R.anim.traffic_info_in);
			videoInfoRl.startAnimation(hyperspaceJumpAnimation);
			videoInfoRl.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * marker点击监听事件
	 * */
	private AMap.OnMarkerClickListener markClick = new AMap.OnMarkerClickListener() {
		// Opens the video for every camera whose place name equals the marker title. Returning
		// false lets the map also run its default handling for the tapped marker.
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (aMap != null) {
				String title = marker.getTitle();
				if (StringUtils.isNotBlank(title)) {
					for (Map<String, Object> map : horizontalList) {
						if (title.equals(map.get("videoPlaceName"))) {
							contralVideoPlay(StringHelper.convertToString(map.get("videoPic"))+".big.jpg", StringHelper.convertToString(map.get("videoMap")), nowTime, StringHelper.convertToString(map.get("videoPlaceName")), StringHelper.convertToString(map.get("videoMtueUrl")));
						}
						
					}
					
				}
				
			}
			return false;
		}
	};
	/**
	 * marker信息窗监听事件
	 **/
	private AMap.OnInfoWindowClickListener infoWindow = new AMap.OnInfoWindowClickListener() {
		
		// A flag of "1" marks the search-result marker, whose window handles navigation itself.
		// Camera markers carry no object, and String.valueOf turns that into "null", so they pass
		// the check.
		@Override
		public void onInfoWindowClick(Marker marker) {
			String title = marker.getTitle();
			String flag = String.valueOf(marker.getObject());
			if(!"1".equals(flag)){
				if (StringUtils.isNotBlank(title)) {
					for (Map<String, Object> map : horizontalList) {
						if (title.equals(map.get("videoPlaceName"))) {
							contralVideoPlay(StringHelper.convertToString(map.get("videoPic"))+".big.jpg", StringHelper.convertToString(map.get("videoMap")), nowTime, StringHelper.convertToString(map.get("videoPlaceName")), StringHelper.convertToString(map.get("videoMtueUrl")));
						}
						
					}
				}
			}
			
		}
	};
	
	private OnClickListener myLocationBtnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Location starts only after permission is granted; startLocation reuses the listener
			// the map passed to activate.
			getLocationPermission(new PermissionSuccessListener() {
				
				@Override
				public void getPermissionSuccess() {
					startLocation();
				}
			});
			
		}
	};
	private OnClickListener bigBtnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Zooms one level in with an animation; smallClick below is the matching zoom out.
			aMap.animateCamera(CameraUpdateFactory.zoomIn());
		}
	};
	private OnClickListener smallClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			aMap.animateCamera(CameraUpdateFactory.zoomOut());
		}
	};
	private OnClickListener fangdaClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Shows or hides the bottom thumbnail panel and swaps the button image to match
			// isShousuo.
			if (isShousuo) {
				botRl.setVisibility(View.VISIBLE);
				isShousuo = false;
				fangdaBtn.setImageResource(R.drawable.traffic_fangda);
			} else {
				botRl.setVisibility(View.GONE);
				isShousuo = true;
				fangdaBtn.setImageResource(R.drawable.traffic_shousuo);
			}
		}
	};
	private OnClickListener trafficClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// isShow true means the layer is currently off, so this branch turns traffic back on.
			if (isShow) {
				aMap.setTrafficEnabled(true);
				trafficBtn.setImageResource(R.drawable.traffic_info_on);
				isShow = false;
			} else {
				aMap.setTrafficEnabled(false);
				trafficBtn.setImageResource(R.drawable.traffic_info_off);
				isShow = true;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Handles the three views registered in initLayout: clear history, the search toggle, and
		// feedback.
		switch (v.getId()) {
		case R.id.clear_tv:
			// Deleting the stored history and then sending message 6 reloads historys, which is
			// now empty.
			removeSearchHistory();
			mHandler.sendEmptyMessage(6);
			break;
		case R.id.searchButton:
			// The search button toggles: it opens the search view when hidden and closes it when
			// shown.
			if (searchLayout.getVisibility() == View.GONE) {
				showSearchResultView();
			} else {
				hideSearchResultView();
			}
			break;
		case R.id.feedBackButton:
        	//问题反馈
        	if(StringHelper.isBlank(getUserId_2())){
        		toLogin(this);
        		return;
        	}
            viewH5Url(context, Configuration.getFeedBackRoadUrl(), "智慧路况纠错");
			break;

		default:
			break;
		}
	}
	
	private void searchAddressOnMap(Map<String, String> map) {
		// Entries come from toPoiSearch or from stored history JSON, and both must carry "lat" and
		// "lng" as numeric strings for the parses below.
		hideSearchResultView();
		
		double lat = Double.parseDouble(map.get("lat"));
		double lng = Double.parseDouble(map.get("lng"));
		// The first pick creates the destination and later picks move the same object, so
		// calculateDriveRoute always reads the latest choice.
		if(toNavi == null){
			toNavi = new NaviLatLng(lat,lng);
		}else{
			toNavi.setLatitude(lat);
			toNavi.setLongitude(lng);
		}
		
		String title = map.get("address");
		LatLng ll = new LatLng(lat, lng);
		// Only one result marker exists at a time; the previous one is taken off the map first.
		if (resultMarker != null) {
			resultMarker.remove();
			resultMarker = null;
		}
		
		// Centres on the picked place at zoom 14 with a 30 degree tilt and north up.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, 14, 0, 30)), null);
		resultMarker = addMarkersToMap(ll,getBikeMeView(), title);
		resultMarker.setObject("1");
		String snippet = map.get("snippet");
		// An empty snippet shows a fixed placeholder text in the navigation info window.
		if(TextUtils.isEmpty(snippet)){
			snippet = "未知位置";
		}
		resultMarker.setSnippet(snippet);
	}
	
	/**
	 * Builds a flat, non-draggable marker whose icon is rendered from the given view; used only
	 * for the search-result pin.
	 */
	private Marker addMarkersToMap(LatLng ll, View view, String titleName) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(ll);
		markerOption.title(titleName);
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromView(view));
		markerOption.setFlat(true);
		return aMap.addMarker(markerOption);
	}
	
	private View getBikeMeView() {
		return mInflater.inflate(R.layout.parking_bike_me_marker_layout,null);
	}
	/**
	 * The search layout is made visible at once and animates in. Hiding the map and title and
	 * showing the list waits for the animation to end, so the map stays visible during the slide.
	 */
	private void showSearchResultView() {
		feedBackButton.setVisibility(View.GONE);
		searchResultLayout.setVisibility(View.VISIBLE);
		topSearch.requestFocus();
		Animation searchAnim = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_in);
		searchAnim.setAnimationListener(new AnimationListener() {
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
		searchResultLayout.startAnimation(searchAnim);
	}
	
	/**
	 * Title and feedback come back immediately and the map is shown when the out-animation starts.
	 * Clearing the text, hiding the keyboard and emptying results waits until it ends.
	 */
	private void hideSearchResultView() {
		feedBackButton.setVisibility(View.VISIBLE);
		searchButton.setText("搜索");
		searchLayout.setVisibility(View.GONE);
		centerTitle.setVisibility(View.VISIBLE);
		Animation searchAnim = AnimationUtils.loadAnimation(context, R.anim.parking_search_result_out);
		searchAnim.setAnimationListener(new AnimationListener() {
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
				topSearch.setText("");
				hideSoftInput(searchButton);
				if (results != null && resultAdapter != null && results.size() > 0 ) {
					results.clear();
					resultAdapter.notifyDataSetChanged();
				}
			}
		});
		searchResultLayout.startAnimation(searchAnim);
	}
	
	/** 控制视频播放 */
	private void contralVideoPlay(String videoImgUrl,String mapUrl,
			String nowTime,String videoName, String playUrl) {
		
		// Logs a play event keyed by the first-letter spelling of the camera name, then opens the
		// video screen with the image, map, time, name and stream URL as extras.
		String allSpell = PingYinUtil.converterToFirstSpell(videoName);
		context.viewClick(context, "Event3_ZHLK_"+allSpell+"_play");
		
		Intent it = new Intent();
		it.putExtra("LiveUrl", playUrl);// 直播视频播放地址
		it.putExtra("videoImgUrl", videoImgUrl);
		it.putExtra("mapUrl", mapUrl);
		it.putExtra("nowTime", nowTime);
		it.putExtra("videoName", videoName);
		
		// The ad entry travels as a JSON string, so the video screen gets whatever AdDataAsyncTask
		// had loaded when the tap happened.
		it.putExtra("indexAdMap", JSONUtil.writeMapJSON(indexAdMap));
		
		it.setClass(context, IcTrafficVideoActivity.class);
		context.startActivity(it);
	}
	
	/**获取路况信息**/
	private void getTrafficData(){
		
		// Requests the traffic cameras for the current area with the stored token; the data
		// arrives in onSuccess.
		IcityClient.getInstanceTemp().getTrafficData(authorization, getAreaCode(), new MapResponseCallBack() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
	
			@Override
			public void onSuccess(Map resMap) {
				// The response "data" is the area list. Each area's camera list is appended to
				// horizontalList, so the strip shows every area's cameras in order.
				if(resMap != null && resMap.size() > 0){
					Map<String, Object> tempMap = (Map<String, Object>)resMap;
					vitalList = (List<Map<String, Object>>) tempMap.get("data");
					for (Map<String, Object> map : vitalList) {
						List<Map<String, Object>> list1 = (List<Map<String, Object>>) map.get("clienCurrentRoadVideoVoList");
						horizontalList.addAll(list1);
					}
					
					// Adapters are rebuilt in both branches so the views are bound even when the
					// response is empty.
					adapter = new TrafficVideoAdapter();
					listView.setAdapter(adapter);
					
					videoAdapter = new VideoInfoAdapter();
					videoInfoLv.setAdapter(videoAdapter);
					// Every group is expanded because group clicks are consumed and the user
					// cannot expand them.
					for(int i = 0 ;i < videoAdapter.getGroupCount(); i++){
						videoInfoLv.expandGroup(i);
					}
					
					
				}else{
					adapter = new TrafficVideoAdapter();
					listView.setAdapter(adapter);
					
					videoAdapter = new VideoInfoAdapter();
					videoInfoLv.setAdapter(videoAdapter);
					for(int i = 0 ;i < videoAdapter.getGroupCount(); i++){
						videoInfoLv.expandGroup(i);
					}
					
				}
				// Markers are placed from horizontalList after it has been filled, one per camera.
				addMarkersToMap();
			}
	
			@Override
			public void onFail(String msg) {
				// Failure and error only run the base callback; the lists, views and markers stay
				// as they were.
				super.onFail(msg);
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
			}
		});
				
	}
	
	@SuppressWarnings("deprecation")
	private void setUpMap() {

	
		// Six frames cycled every 50 units form the animated location marker; addMyLocationMark
		// rebuilds the same animation on each fix.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));

		mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,
				0.5f).icons(giflist).period(50));
		
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		// Traffic starts on, which is why isShow starts false.
		aMap.setTrafficEnabled(true);
		// The cached position is used only when both coordinates are positive; otherwise the
		// camera opens on a fixed default point at zoom 15.
		if(Cache.LOCATION_LATITUDE > 0. && Cache.LOCATION_LONGITUDE > 0.){
			
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE), 15));
		}else{
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.059167, 103.826615), 15));
		}
		aMap.setMyLocationStyle(myLocationStyle);
		// With this activity as the location source, enabling my-location below makes the map call
		// activate.
		aMap.setLocationSource(this);
		
		// The map's own location and zoom buttons are off because the layout supplies its own
		// image buttons for both.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerClickListener(markClick);
		aMap.setOnInfoWindowClickListener(infoWindow);
		markInfoWindowAdapter = new MarkInfoWindowAdapter();
		aMap.setInfoWindowAdapter(markInfoWindowAdapter);
	
	}
	
	
	/**
	 * Parses each camera's videoLat and videoLng strings and shifts them by fixed offsets. For
	 * example, 36.0660 and 103.8400 place the marker at 36.0600 and 103.8335. The title is the
	 * place name that markClick and infoWindow later match against.
	 */
	private void addMarkersToMap() {
		
		for (Map<String, Object> map : horizontalList) {
			String videoLat = StringHelper.convertToString(map.get("videoLat"));
			String videolng = StringHelper.convertToString(map.get("videoLng"));
			double lat = Double.parseDouble(videoLat);
			double lng = Double.parseDouble(videolng);
			LatLng markerLat = new LatLng(lat - 0.006, lng - 0.0065);
			markerOption = new MarkerOptions();
			markerOption.position(markerLat);
			markerOption.title(StringHelper.convertToString(map.get("videoPlaceName")));
			markerOption.draggable(false);
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.traffic_video));
			markerOption.setFlat(true);
			// The marker field keeps only the last camera marker added.
			marker = aMap.addMarker(markerOption);
		}
		
	}
	
	/**
	 * Replaces the animated marker on each fix so only one exists. It is added without a position,
	 * and onLocationChanged sets that right after.
	 */
	private void addMyLocationMark() {
		if (mymarker != null) {
			mymarker.remove();
		}
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));

		mymarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,
				0.5f).icons(giflist).period(50));
		
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
	
	}

	/**
	 * Starts one fix with the listener the map last handed to activate; onPause keeps that
	 * listener when it stops location.
	 */
	private void startLocation() {
		activate(mListener);
	}
	
	
	//适配器

	private class TrafficVideoAdapter extends BaseAdapter {
	       
		/**
		 * Backs the horizontal thumbnail strip, one cell per horizontalList entry; item clicks are
		 * handled by the listener set in initLayout.
		 */
		@Override
		public int getCount() {

			return horizontalList.size();
		}
	
		@Override
		public Object getItem(int arg0) {

			return null;
		}
	
		@Override
		public long getItemId(int arg0) {

			return 0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup par) {
	            View view;
	            ViewHolder holder;
			// Inflates and caches the cell views only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				view = View.inflate(context, R.layout.ic_traffic_item1, null);
				holder = new ViewHolder();
				holder.img1 = (ImageView) view.findViewById(R.id.imgV1);
				holder.traffName1 = (TextView) view.findViewById(R.id.traff1);
				holder.trafficRl1 = (RelativeLayout) view.findViewById(R.id.trafficRl1);
				view.setTag(holder);
			}else{
	                view = convertView;
	                holder = (ViewHolder) view.getTag();
	            }
		
			 ViewGroup.LayoutParams para;
             para = holder.trafficRl1.getLayoutParams();
             // Each cell is a third of the screen width, so three thumbnails fit across.
             para.width = getScreenWidth(activity)/3;
             holder.trafficRl1.setLayoutParams(para);
			
			final Map<String, Object> map0 = horizontalList.get(position);
			
			
				// Loads the small thumbnail with a default banner as placeholder and on error,
				// cross-fading over 500 ms.
				Glide.with(context)
				.load(StringHelper.convertToString(map0.get("videoPic"))+".small.jpg")
				.placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
				.crossFade(500).into(holder.img1);
				holder.traffName1.setText(StringHelper.convertToString(map0.get("videoPlaceName")));
			
	
			
			return view;
		}
		private class ViewHolder {
	        private ImageView img1;
	        
	        private TextView traffName1;

	        private RelativeLayout trafficRl1;
	    }
	}
	
	private class VideoInfoAdapter extends BaseExpandableListAdapter{

		/**
		 * Backs the slide-in panel: each group is an area and each child row shows up to three of
		 * that area's cameras side by side.
		 */
		@Override
		public Object getChild(int arg0, int arg1) {

			return null;
		}

		@Override
		public long getChildId(int arg0, int arg1) {

			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

	            View view;
	            ChildHolder holder;
			if (convertView == null) {
				view = View.inflate(context, R.layout.ic_traffic_item, null);
				holder = new ChildHolder();
				holder.img1 = (ImageView) view.findViewById(R.id.imgV1);
				holder.img2 = (ImageView) view.findViewById(R.id.imgV2);
				holder.img3 = (ImageView) view.findViewById(R.id.imgV3);
				
				holder.traffName1 = (TextView) view.findViewById(R.id.traff1);
				holder.traffName2 = (TextView) view.findViewById(R.id.traff2);
				holder.traffName3 = (TextView) view.findViewById(R.id.traff3);
				
				
				holder.trafficRl1 = (RelativeLayout) view.findViewById(R.id.trafficRl1);
				holder.trafficRl2 = (RelativeLayout) view.findViewById(R.id.trafficRl2);
				holder.trafficRl3 = (RelativeLayout) view.findViewById(R.id.trafficRl3);
				view.setTag(holder);
			}else{
	                view = convertView;
	                holder = (ChildHolder) view.getTag();
	            }
			
			Map<String, Object> map = vitalList.get(groupPosition);
			List<Map<String, Object>> temp = (List<Map<String, Object>>) map.get("clienCurrentRoadVideoVoList");
			
			// Slot k of row r is filled when r*3+k is at most the camera count. With 7 cameras,
			// row 2 fills slot 1 (7 ≤ 7) and hides slots 2 and 3 (8 and 9 > 7). INVISIBLE keeps
			// the empty space so the cells stay aligned.
			if(childPosition * 3 + 1 <= temp.size()){
				holder.trafficRl1.setVisibility(View.VISIBLE);
				// Each visible cell gets a fresh click listener bound to its own camera, replacing
				// any listener left by a recycled row.
				final Map<String, Object> map0 = temp.get(childPosition * 3);
				Glide.with(context)
				.load(StringHelper.convertToString(map0.get("videoPic"))+".small.jpg")
				.placeholder(R.drawable.app_default_icon).error(R.drawable.app_default_icon)
				.crossFade(500).into(holder.img1);
				holder.traffName1.setText(StringHelper.convertToString(map0.get("videoPlaceName")));
				holder.trafficRl1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						contralVideoPlay(StringHelper.convertToString(map0.get("videoPic"))+".big.jpg", StringHelper.convertToString(map0.get("videoMap")), nowTime, StringHelper.convertToString(map0.get("videoPlaceName")), StringHelper.convertToString(map0.get("videoMtueUrl")));
					}
				});
			}else{
				holder.trafficRl1.setVisibility(View.INVISIBLE);
			}
			
			if(childPosition * 3 + 2 <= temp.size()){
				holder.trafficRl2.setVisibility(View.VISIBLE);
				final Map<String, Object> map0 = temp.get(childPosition * 3 + 1);
				Glide.with(context)
				.load(StringHelper.convertToString(map0.get("videoPic"))+".small.jpg")
				.placeholder(R.drawable.app_default_icon).error(R.drawable.app_default_icon)
				.crossFade(500).into(holder.img2);
				holder.traffName2.setText(StringHelper.convertToString(map0.get("videoPlaceName")));
				holder.trafficRl2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						contralVideoPlay(StringHelper.convertToString(map0.get("videoPic"))+".big.jpg", StringHelper.convertToString(map0.get("videoMap")), nowTime, StringHelper.convertToString(map0.get("videoPlaceName")), StringHelper.convertToString(map0.get("videoMtueUrl")));
					}
				});
			}else{
				holder.trafficRl2.setVisibility(View.INVISIBLE);
			}
			
			if(childPosition * 3 + 3 <= temp.size()){
				holder.trafficRl3.setVisibility(View.VISIBLE);
				final Map<String, Object> map0 = temp.get(childPosition * 3 + 2);
				Glide.with(context)
				.load(StringHelper.convertToString(map0.get("videoPic"))+".small.jpg")
				.placeholder(R.drawable.app_default_icon).error(R.drawable.app_default_icon)
				.crossFade(500).into(holder.img3);
				holder.traffName3.setText(StringHelper.convertToString(map0.get("videoPlaceName")));
				holder.trafficRl3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						contralVideoPlay(StringHelper.convertToString(map0.get("videoPic"))+".big.jpg", StringHelper.convertToString(map0.get("videoMap")), nowTime, StringHelper.convertToString(map0.get("videoPlaceName")), StringHelper.convertToString(map0.get("videoMtueUrl")));
					}
				});
			}else{
				holder.trafficRl3.setVisibility(View.INVISIBLE);
			}
			

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Map<String, Object> map = vitalList.get(groupPosition);
			List<Map<String, Object>> temp = (List<Map<String, Object>>) map.get("clienCurrentRoadVideoVoList");
			// Ceiling of count/3: 7 cameras give 3 rows, 6 give 2, and 0 gives 0.
			return temp.size() % 3 == 0 ? temp.size() / 3 : temp.size() / 3 + 1 ;
		}

		@Override
		public Object getGroup(int arg0) {

			return null;
		}

		@Override
		public int getGroupCount() {

			return vitalList.size();
		}

		@Override
		public long getGroupId(int arg0) {

			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view;
			GroupHolder holder;
			if (convertView == null) {
				view = View.inflate(context, R.layout.ic_traffic_item_group, null);
				holder = new GroupHolder();
				holder.downImg = (ImageView) view.findViewById(R.id.downImg);
				holder.areaName = (TextView) view.findViewById(R.id.areaName);
				holder.downRl = (RelativeLayout) view.findViewById(R.id.downRl);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (GroupHolder) view.getTag();
			}
			
			final Map<String, Object> map = vitalList.get(groupPosition);
			// Only the first header shows the down arrow that slides the panel out.
			if(groupPosition == 0){
				holder.downImg.setVisibility(View.VISIBLE);
				holder.downRl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity, R.anim.traffic_info_out);
					videoInfoRl.startAnimation(hyperspaceJumpAnimation);
					videoInfoRl.setVisibility(View.GONE);
				}
				});
			}else{
				holder.downImg.setVisibility(View.GONE);
				// Other headers get a no-op listener so a recycled first-header view does not keep
				// the close action.
				holder.downRl.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View arg0) {

					}
				});
			}

			
			holder.areaName.setText(StringHelper.convertToString(map.get("placeName")));
			return view;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return false;
		}
		
		private class ChildHolder {
	        private ImageView img1;
	        private ImageView img2;
	        private ImageView img3;
	        private TextView traffName1;
	        private TextView traffName2;
	        private TextView traffName3;
	        
	        private RelativeLayout trafficRl1;
	        private RelativeLayout trafficRl2;
	        private RelativeLayout trafficRl3;
	    }
		private class GroupHolder {
			private ImageView downImg;
	        private TextView areaName;
	        private RelativeLayout downRl;
	    }
	}

	
	/**
	 * Message codes for the search UI: 0 shows the spinner, 1 hides both spinner and clear icon, 2
	 * shows the clear icon, 3 and 4 show and dismiss the dialog, 6 shows history, and 7 shows
	 * results.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				editClear.setVisibility(View.GONE);
				searchProgress.setVisibility(View.VISIBLE);
				break;
			case 1:
				searchProgress.setVisibility(View.GONE);
				editClear.setVisibility(View.INVISIBLE);
				break;
			case 2:
				searchProgress.setVisibility(View.GONE);
				editClear.setVisibility(View.VISIBLE);
				break;
			case 3:
				showProgressDialog();
				break;
			case 4:
				dissmissProgressDialog();
				break;
			case 6:
				resultList.setVisibility(View.GONE);
				historyList.setVisibility(View.VISIBLE);
				listTitle.setText("搜索历史记录");
				listTitle.setTextColor(context.getResources().getColor(R.color.ic_parking_434343_color));
				// History is reloaded from SharedPreferences each time; the adapter is created
				// once, bound to historys, and only notified afterwards.
				getSearchHistory();
				if (historyAdapter == null) {
					historyAdapter = new ResultListAdapter(historys,R.layout.parking_search_history_item_layout);
					historyList.setAdapter(historyAdapter);
				} else {
					historyAdapter.notifyDataSetChanged();
				}
				break;
			case 7:
				historyList.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				listTitle.setText("搜索结果");
				listTitle.setTextColor(context.getResources().getColor(R.color.ic_parking_f54b27_color));
				break;

			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Used for both the result and history lists with different item layouts; each row shows only
	 * the entry's "address".
	 */
	class ResultListAdapter extends BaseAdapter {

		private List<Map<String, String>> list;
		private int layoutId;

		public ResultListAdapter() {
		}

		public ResultListAdapter(List<Map<String, String>> list, int layoutId) {
			this.list = list;
			this.layoutId = layoutId;
		}

		@Override
		public int getCount() {
			return ((list == null) ? 0 : list.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a missing list, an empty list or an out-of-range position instead
			// of throwing.
			return ((list == null || list.size() == 0 || position >= list.size()) ? null: list.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(layoutId, null);
				holder.addressTv = (TextView) convertView .findViewById(R.id.address);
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
	
	
	
	/**
	 * 保存搜索历史记录
	 * */
	private void saveSearchHistory(String info) {
		// Stores history as a ring of ten slots, history_1 to history_10. next_count is the slot
		// written next and wraps back to 1 after 10, while history_size grows to a cap of 10. When
		// next_count is 10, the entry goes to history_10 and next_count becomes 1, so the eleventh
		// save overwrites history_1.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_traffic_search_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		int size = sp.getInt("history_size", 0);
		int count = sp.getInt("next_count", 1);
		ed.putString("history_" + count, info);
		if (++count <= 10) {
			ed.putInt("next_count", count);
		} else {
			ed.putInt("next_count", 1);
		}
		if (size < 10) {
			ed.putInt("history_size", ++size);
		}
		ed.commit();
	}

	/**
	 * 该搜索地址是否已经在历史记录中
	 * */
	private boolean isHistoryExist(String title) {
		// Scans slots 1 to history_size and compares each stored address with the given title.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_traffic_search_info", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("history_" + i, null);
			if (info != null) {
				String address = StringHelper.convertToString(JSONUtil
						.readJsonMapObject(info).get("address"));
				if (title.equals(address)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Entries are listed in slot order, so once the ring has wrapped this is not newest-first.
	 */
	private void getSearchHistory() {
		SharedPreferences sp = context.getSharedPreferences(
				"ic_traffic_search_info", Context.MODE_PRIVATE);
		int historySize = sp.getInt("history_size", 0);
		if (historys != null) {
			historys.clear();
		} else {
			historys = new ArrayList<Map<String, String>>();
		}
		for (int i = 1; i <= historySize; i++) {
			final String info = sp.getString("history_" + i, null);
			if (info != null) {
				Map<String, String> map = JSONUtil.readJsonMap(info);
				historys.add(map);
			}
		}
	}

	/**
	 * 清空本地储存的历史记录
	 * */
	private void removeSearchHistory() {
		// Clearing removes the counters too, so the next save starts again at slot 1 with size 0.
		SharedPreferences sp = context.getSharedPreferences(
				"ic_traffic_search_info", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	/**
	 * One dialog is created and reused; it cannot be cancelled, so only a dismiss call closes it.
	 */
	private void showProgressDialog() {
		if (progDialog == null) {
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索,请稍后...");
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	
	@Override
	protected void onResume() {
		// MapView needs each lifecycle call forwarded to keep its rendering in step with the
		// activity.
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client whenever the screen leaves the foreground.
		// Location restarts only when activate runs again, for example through the my-location
		// button, with the map's listener kept.
		OnLocationChangedListener listener = mListener;
		deactivate();
		mListener = listener;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets the map view save its own state alongside the activity's.
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Releases the map, removes this screen's navigation listener, destroys any location
		// client, then tears down the shared navigation and speech singletons.
		super.onDestroy();
		mapView.onDestroy();
		AMapNavi.getInstance(this).removeAMapNaviListener(mapNaviListener);
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		AMapNavi.getInstance(this).destroy();
		TTSController.getInstance(this).stopSpeaking();
		TTSController.getInstance(this).destroy();
	}
	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Error code 0 is success. A success at exactly 0,0 is replaced with a fixed fallback
		// coordinate before use.
		if (aLocation != null) {

			if (aLocation != null
					&& aLocation.getErrorCode() == 0) {
				if (aLocation.getLatitude() == 0.
						&& aLocation.getLongitude() == 0.) {
					aLocation.setLatitude(36.058039);
					aLocation.setLongitude(103.823557);
				}
				// The map's listener is null after deactivate, so fixes arriving then update
				// latlng and the marker but not the blue dot.
				if (mListener != null) {
					mListener.onLocationChanged(aLocation);// 显示系统小蓝点
				}
				latlng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				addMyLocationMark();
				mymarker.setPosition(latlng);
				// The location dot is rotated to the current map bearing, then the camera centres
				// on the fix at zoom 15 with a 30 degree tilt.
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 15, 0, 30)), null);// 设置地图中心点
				
			} else {
				// On error the fallback coordinate still becomes latlng, so route planning has a
				// start point, but the camera and marker stay where they are.
				String errText = "AMapLocation Error:"
						+ aLocation.getErrorCode() +":"+ aLocation.getErrorInfo();
				System.err.print(errText);
				aLocation.setLatitude(36.058039);
				aLocation.setLongitude(103.823557);
				latlng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			}
		}
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		// Stores the map's listener and creates the client on first use. Each call sets up one
		// high-accuracy fix with the location cache off and starts it.
		mListener = listener;
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(context);
			mLocationClient.setLocationListener(this);
		}
		mLocationOption = new AMapLocationClientOption();
		mLocationClient.setLocationListener(this);
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setInterval(10000);

		mLocationOption.setKillProcess(true);
		mLocationOption.setOnceLocation(true);
		mLocationOption.setLocationCacheEnable(false);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clears the listener and destroys the client, then nulls the field so the next activate
		// builds a new one.
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}
	
	private class MarkInfoWindowAdapter implements InfoWindowAdapter{

		/**
		 * Returning null here leaves getInfoWindow to supply the whole window.
		 */
		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}

		@Override
		public View getInfoWindow(final Marker marker) {
			View view;
			
			// Search-result markers (flag "1") get the navigation window; camera markers get a
			// title-only window from render.
			String flag = String.valueOf(marker.getObject());
			if("1".equals(flag)){
				String title = marker.getTitle();
				String snippet = marker.getSnippet();
				view = getLayoutInflater().inflate(R.layout.map_navi_marker_layout, null);
				TextView titleTv = (TextView) view.findViewById(R.id.marker_title);
				TextView address = (TextView) view.findViewById(R.id.marker_address);
				RelativeLayout naviLayout = (RelativeLayout) view.findViewById(R.id.navi_layout);
				RelativeLayout addressLayout = (RelativeLayout) view.findViewById(R.id.address_layout);

				titleTv.setText(title);
				address.setText(snippet);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) naviLayout.getLayoutParams();
				// Both views are measured with unspecified size. When both are narrower than 250
				// px the width is raised to 250; otherwise the wider of the two wins. For example,
				// 180 and 200 give 250, while 300 and 200 give 300.
				addressLayout.measure(0, 0);
				titleTv.measure(0, 0);
				int width1 = addressLayout.getMeasuredWidth();
				int width2 = titleTv.getMeasuredWidth();
				if(width1 < 250 && width2 < 250){
					width1 = 250;
				}
				if(width1 > width2){
					width2 = width1;
				}
				layoutParams.width = width2;
				naviLayout.setLayoutParams(layoutParams);
				
				naviLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping the navigation area asks for location permission, then plans
							// a route from latlng to toNavi.
							getLocationPermission(new PermissionSuccessListener() {
								
								@Override
								public void getPermissionSuccess() {
									calculateDriveRoute();
									
								}
							});
							
						}
					});
				
			}else{
				view = getLayoutInflater().inflate(R.layout.traffic_custom_window, null);
				render(marker, view);
			}
			return view;
		}
		/**
		 * Shows the marker title, or an empty string when the marker has none.
		 */
		public void render(Marker marker, View view) {
			ImageView badge = ((ImageView) view.findViewById(R.id.badge));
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
	 * Returns the default display width in pixels; TrafficVideoAdapter divides it by three for
	 * each cell.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // create the window manager
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}
	
	public static int getScreenHeight(Context context){
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // create the window manager
		Display display = manager.getDefaultDisplay();
		return display.getHeight();
	}
	
	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active, using the window token of
		// the given view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open search view first; only otherwise does it go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchLayout.getVisibility() == View.VISIBLE) {
           hideSearchResultView();
           return true;
		} 
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches one ad entry on a background thread with the user id, account and a fixed id. A
	 * res_code of "0" is success, and the first item in "data" is taken. Any exception leaves the
	 * result null.
	 */
	private class AdDataAsyncTask extends AsyncTask<String,Void,Map<String,Object>>{


		@Override
		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			Map<String, Object>data = null;
			try {
				Map<String, Object> result = api.getBusAdInfo(getUserId_2(), getUserAccount(),"ff80808166f0ffb80166f63d3a9c001e");
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)){
					List<Map<String,Object>> list = (List<Map<String, Object>>) result.get("data");
					if(list != null && list.size() > 0){
						data = list.get(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// indexAdMap is replaced only by a non-empty result, so a failed fetch keeps the
			// current map.
			if(result != null && !result.isEmpty()){
				if(indexAdMap == null){
					indexAdMap = new HashMap<String, Object>();
				}
				indexAdMap = result;
			}
		}

	}
	
}

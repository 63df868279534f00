/*
 * Shows one parking lot on a map, plans a driving route to it and lets the user rate it. onCreate
 * reads the start coordinates and a JSON parking record from the launching Intent, fills the
 * detail views from that record, and asks the shared AMapNavi instance to plan a drive route.
 * MyAMapNaviListener draws the route and sets mIsCalculateRouteSuccess, which gates the hand-off
 * to IcParkingSimpleNaviActivity. The two rating controls set isEasyPark, and submitting runs
 * ParkingReportTask at most once per five minutes, using a timestamp kept in SharedPreferences.
 * MapView lifecycle calls are forwarded by hand, and onDestroy releases the navigation and speech
 * singletons.
 */
package com.bribetor.icity.ui.parking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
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
import com.amap.api.navi.view.RouteOverLay;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.TTSController;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@SuppressLint("SimpleDateFormat")
public class IcParkingNavigationActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to this in onCreate; the inner listener and task use it for toasts, resources and the
	 * user id and account lookups.
	 */
	private BaseActivity context;
	//高德导航
	private AMapNavi mAMapNavi;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Created by the field initialiser, so it exists before initMapNavi registers it and is the
	 * same instance onDestroy removes.
	 */
	private AMapNaviListener mapNaviListener = new MyAMapNaviListener();
	private RouteOverLay mRouteOverLay;
	/**
	 * Parking record parsed from the "parkinfo" extra. Its keys feed both the views and the route
	 * end point, and it is written back to JSON for the praise list screen.
	 */
	private Map<String,Object> currentPark;
	//标题
	private TextView centerTitle,parkingDistance;
	private ImageView parkEasy,parkNotEasy;
	private TextView parkEasyTv,parkNotEasyTv,parkLook,parkingAddress,parkingName,parkingPrise,parkingPrice,parkingNight;
	private Button naviButton,parkSubmit,parkErrorCorrection;
	private TextView searchBtn;
	private RatingBar parkingBar;
	/**
	 * Only onClick changes it, and only to 0 or 1, never back to -1; submitParkReport refuses to
	 * send while it is still -1.
	 */
	private int isEasyPark = -1; //1好停/不易被贴条,0不好停/常被贴条
	/**
	 * Each list holds exactly one point, added in onCreate, and both are passed to
	 * calculateDriveRoute.
	 */
	private ArrayList<NaviLatLng> mStartPoints =new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints =new ArrayList<NaviLatLng>();
	/**
	 * Stays false until onCalculateRouteSuccess has drawn a path; the failure callback resets it,
	 * and the navigation button checks it before leaving.
	 */
	private boolean mIsCalculateRouteSuccess = false;
	private String parkingId = "";
	/**
	 * Compared against "00A", which the code treats as free parking: prices show as free and the
	 * rating labels switch to ticketing wording.
	 */
	private String isFree = "";//是否收费
	/**
	 * Minimum gap between rating submissions in milliseconds: 5 × 60 × 1000 = 300000.
	 */
	private static final long INTERVAL_TIME = 5*60*1000;//5分钟
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call precedes
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_navigation);
		context = this;
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity lifecycle forwarded by hand, starting here with the saved
		// state; onResume, onPause, onSaveInstanceState and onDestroy continue it.
		mapView.onCreate(savedInstanceState);
		// Gives the shared Cache a fixed city name when none is cached yet.
		if(TextUtils.isEmpty(Cache.CITY_NAME)){
			Cache.CITY_NAME = "兰州市";
		}
		Intent i = getIntent();
		String fromLat = i.getStringExtra("fromLat");
		String fromLng = i.getStringExtra("fromLng");
		String parkingInfo = i.getStringExtra("parkinfo");
		// Any missing extra ends the activity at once; the return keeps the rest of onCreate from
		// running on a finishing activity.
		if(TextUtils.isEmpty(fromLat) || TextUtils.isEmpty(fromLng) || TextUtils.isEmpty(parkingInfo)){
			Toast.makeText(context, "起点或者终点无效！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The coordinates go through Double.parseDouble, which throws NumberFormatException on
		// non-numeric text, so the extras and PARKING_LAT/PARKING_LNG must hold plain numbers.
		currentPark = JSONUtil.readJsonMapObject(parkingInfo);
		parkingId = StringHelper.convertToString(currentPark.get("PARKING_KEY"));
		isFree = StringHelper.convertToString(currentPark.get("IS_FREE"));
		String toLat = StringHelper.convertToString(currentPark.get("PARKING_LAT"));
		String toLng = StringHelper.convertToString(currentPark.get("PARKING_LNG"));
		NaviLatLng fromNavi = new NaviLatLng(Double.parseDouble(fromLat), Double.parseDouble(fromLng));
		NaviLatLng toNavi = new NaviLatLng(Double.parseDouble(toLat), Double.parseDouble(toLng));
		mStartPoints.add(fromNavi);
		mEndPoints.add(toNavi);
		// The speech controller is initialised and registered on the navigation singleton before
		// initMapNavi registers this screen's own listener.
		TTSController mTtsManager = TTSController.getInstance(this);
		mTtsManager.init();
		AMapNavi.getInstance(this).setAMapNaviListener(mTtsManager);
		// Order matters: initView creates the route overlay through setUpMap, and the route
		// request sent next reports back to the listener that draws on that overlay.
		initMapNavi();
		initView();
		calculateDriveRoute();
	}
	/**
	 * Price text is first set from IS_FREE, then replaced with the pending text when
	 * STARTING_PRICE or ADD_PRICE is "-1", and that replacement runs even in the free branch.
	 */
	@SuppressLint("StringFormatMatches")
	private void initView(){
		// setUpMap runs only while aMap is still null, so the overlay is created once.
		if(aMap==null){
			aMap = mapView.getMap();
			setUpMap();
		}
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		searchBtn = (TextView) findViewById(R.id.shareButton);
		parkEasy = (ImageView) findViewById(R.id.park_easy);
		parkEasyTv = (TextView) findViewById(R.id.park_easy_tv);
		parkNotEasy = (ImageView) findViewById(R.id.park_not_easy);
		parkNotEasyTv = (TextView) findViewById(R.id.park_not_easy_tv);
		naviButton = (Button) findViewById(R.id.naviButton);
		parkSubmit = (Button) findViewById(R.id.parking_submit);
		parkLook = (TextView) findViewById(R.id.parkingLook);
		parkErrorCorrection = (Button) findViewById(R.id.parking_error_correction);
		parkingDistance = (TextView) findViewById(R.id.parking_distance);
		parkingName = (TextView) findViewById(R.id.parking_name);
		parkingPrise = (TextView) findViewById(R.id.parkingReception);
		parkingPrice = (TextView) findViewById(R.id.parking_price);
		parkingNight = (TextView) findViewById(R.id.parking_price_overnight);
		parkingAddress = (TextView) findViewById(R.id.parking_address);
		parkingBar = (RatingBar) findViewById(R.id.park_start);
		centerTitle.setText("停车场");
		searchBtn.setVisibility(View.GONE);
		if("00A".equals(isFree)){
			parkEasyTv.setText("不易被贴条");
			parkNotEasyTv.setText("常被贴条");
			// PRAISE is shown as a percentage by appending "%", so 85 is passed to the string
			// resource as "85%".
			parkingPrise.setText(getResources().getString(R.string.ic_parking_priase1_txt, StringHelper.convertToString(currentPark.get("PRAISE"))+"%"));
		}else{
			parkEasyTv.setText("好停,来就有空位");
			parkNotEasyTv.setText("不好停");
			parkingPrise.setText(getResources().getString(R.string.ic_parking_priase_txt, StringHelper.convertToString(currentPark.get("PRAISE"))+"%"));
		}
		parkingName.setText(StringHelper.convertToString(currentPark.get("PARKING_NAME")));
		parkingDistance.setText(getResources().getString(R.string.ic_parking_distance_txt, StringHelper.convertToDouble2(currentPark.get("DISTANCE"))));
		parkingAddress.setText(getResources().getString(R.string.ic_parking_address_txt, StringHelper.convertToString(currentPark.get("PARKING_ADDRESS"))));
		parkingBar.setRating(getStarRating(currentPark.get("PRAISE")));
		if("00A".equals(isFree)){//未收费
			parkingPrice.setText("价格 : 免费");
			parkingNight.setText("过夜 : 免费");
		}else{
			parkingPrice.setText(context.getString(R.string.ic_parking_price_txt, StringHelper.convertToString(currentPark.get("STARTING_PRICE")),StringHelper.convertToString(currentPark.get("ADD_PRICE"))));
			String night = StringHelper.convertToString(currentPark.get("NIGHT_PRICE"));
			// NIGHT_PRICE has three cases: empty shows unknown, "-1" shows pending, and any other
			// value gets the currency unit appended, e.g. "10" becomes "10元".
			if(!"".equals(night)){
				if("-1".equals(night)){//无过夜价格
					parkingNight.setText("过夜 : 待定");
				}else{
					parkingNight.setText(getResources().getString(R.string.ic_parking_night_price_txt, night+"元"));
				}
			}else{//未知
				parkingNight.setText(getResources().getString(R.string.ic_parking_night_price_txt,"未知"));
			}
		}
		String p1 = StringHelper.convertToString(currentPark.get("STARTING_PRICE"));
		String p2 = StringHelper.convertToString(currentPark.get("ADD_PRICE"));
		// Runs after both branches above, so a "-1" starting or added price overrides whatever
		// price text was already set.
		if("-1".equals(p1) || "-1".equals(p2)){//价格待定
			parkingPrice.setText("价格 : 待定");
		}
		// Each icon and its label are registered separately but share one case in onClick.
		parkEasy.setOnClickListener(this);
		parkNotEasy.setOnClickListener(this);
		naviButton.setOnClickListener(this);
		parkSubmit.setOnClickListener(this);
		parkLook.setOnClickListener(this);
		parkErrorCorrection.setOnClickListener(this);
		parkEasyTv.setOnClickListener(this);
		parkNotEasyTv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.naviButton:
				viewClick(context, "Event_51_Part_lead_Click");
				// The next screen opens with isemulator false and FLAG_ACTIVITY_SINGLE_TOP, so an
				// instance already on top of the stack is reused rather than stacked.
				if(mIsCalculateRouteSuccess){
					Intent intent=new Intent(context,IcParkingSimpleNaviActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isemulator", false);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}else{
					Toast.makeText(context, "路径规划失败，暂不能提供导航服务~~", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.parking_error_correction://纠错
				// Name and address are URI-encoded before being appended as query parameters to
				// the configured feedback URL.
				viewH5Url(this, Configuration.getFeedBackParkingUrl()+"?name="+Uri.encode(StringHelper.convertToString(currentPark.get("PARKING_NAME")))+"&address="+Uri.encode(StringHelper.convertToString(currentPark.get("PARKING_ADDRESS"))), "智慧停车场纠错");
				break;
			case R.id.parkingLook://查看更多评价
				gotoParkingPraise();
				break;
			case R.id.park_easy:
			case R.id.park_easy_tv:
				// Choosing the option already selected changes nothing; from none or the opposite
				// choice it sets 1, marks this icon checked and greys out the other.
				if(isEasyPark == -1 || isEasyPark == 0){
					isEasyPark = 1;
					parkNotEasy.setImageResource(R.drawable.ic_parking_sign_check);
					parkNotEasyTv.setTextColor(context.getResources().getColor(R.color.ic_parking_aaaaaa_color));
					parkEasy.setImageResource(R.drawable.ic_parking_sign_checked);
					parkEasyTv.setTextColor(context.getResources().getColor(R.color.ic_parking_f54a26_color));
				}
				break;
			case R.id.park_not_easy:
			case R.id.park_not_easy_tv:
				if(isEasyPark == -1 || isEasyPark == 1){
					isEasyPark = 0;
					parkEasy.setImageResource(R.drawable.ic_parking_sign_check);
					parkEasyTv.setTextColor(context.getResources().getColor(R.color.ic_parking_aaaaaa_color));
					parkNotEasy.setImageResource(R.drawable.ic_parking_sign_checked);
					parkNotEasyTv.setTextColor(context.getResources().getColor(R.color.ic_parking_f54a26_color));
				}
				break;
			case R.id.parking_submit:
				submitParkReport();
				break;
		}
	}
	/**
	 * 提交评价信息
	 */
	private void submitParkReport(){
		// With no choice made, the hint wording follows IS_FREE, matching the labels set in
		// initView.
		if(isEasyPark == -1){//提示选择一个
			if("00A".equals(isFree)){
				Toast.makeText(context, "请选择常被贴条或者不易被贴条~~", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "请选择好停或者不好停~~", Toast.LENGTH_LONG).show();
			}
		}else{
			try{
				//只能点击一次评价（五分钟后才能继续点击）
				String time = getSubmitTime();
				String currentTime = TimeHelper.getCurrentTime();
				if(time !=null && !"".equals(time)){//不为空
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date now = df.parse(currentTime);
					Date date=df.parse(time);
					// Example: last submit at 10:00:00 and now 10:04:59 gives 299000 ms, below
					// 300000, so it is rejected; at 10:05:00 the gap is exactly 300000 and passes.
					long l=now.getTime()-date.getTime();
					if(l>=INTERVAL_TIME){//超过等于五分钟时间，才能提交数据
						new ParkingReportTask().execute();
						// The time is saved as soon as the task starts, not when the server
						// answers, so a failed submission still blocks another for five minutes.
						saveSubmitTime(currentTime);
					}else{
						Toast.makeText(context, "您提交的太频繁了，请稍后再提交~~", Toast.LENGTH_LONG).show();
					}
				}else{//为空
					// No stored time means no earlier submission on this device, so the report is
					// sent at once.
					new ParkingReportTask().execute();
					saveSubmitTime(currentTime);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 保存提交时间
	 */
	private void saveSubmitTime(String time){
		// A private preferences file with a single key; commit writes synchronously on the calling
		// thread.
		SharedPreferences sp = context.getSharedPreferences("ic_parking_report_time", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("report_time", time);
		ed.commit();
	}
	/**
	 * 获取提交时间
	 */
	private String getSubmitTime(){
		// Returns null when nothing was ever saved; submitParkReport treats null and empty alike.
		String time = context.getSharedPreferences("ic_parking_report_time", Context.MODE_PRIVATE).getString("report_time", null);
		return time;
	}
	/**
	 * 跳转到评价列表页面
	 */
	private void gotoParkingPraise(){
		Intent intent = new Intent();
		// Passes the whole parking record as JSON under "parkingInfo", a different key from the
		// "parkinfo" this screen reads.
		String parkingInfo = JSONUtil.writeMapJSON(currentPark);
		intent.putExtra("parkingInfo", parkingInfo);
		intent.setClass(context,IcParkingAppraiseActivity.class);
		startActivity(intent);
	}
	private void initMapNavi(){
		// AMapNavi is a shared instance; onDestroy removes this listener and destroys it when this
		// screen closes.
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(mapNaviListener);
	}
	private void calculateDriveRoute(){
		// No waypoints and strategy 0 are passed. The planned route arrives through
		// MyAMapNaviListener; a false return here only shows a toast and leaves the success flag
		// false.
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints,mEndPoints,null, 0);
        if(!isSuccess){
           Toast.makeText(context, "路线计算失败,检查参数情况~~", Toast.LENGTH_LONG).show();
        } 
	}
	private void setUpMap() {
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		aMap.setTrafficEnabled(true);
		// The cached location is used only when both values are positive; otherwise the camera
		// falls back to fixed coordinates, both at zoom 13.
		if(Cache.LOCATION_LATITUDE >0 && Cache.LOCATION_LONGITUDE>0){
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Cache.LOCATION_LATITUDE, Cache.LOCATION_LONGITUDE),13));
		}else{
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.059167,103.826615),13));
		}
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		// The user's own location is drawn on the map while its button stays hidden.
		aMap.setMyLocationEnabled(true);
		// Created without a path; onCalculateRouteSuccess supplies one later. The start and end
		// markers use app drawables.
		mRouteOverLay = new RouteOverLay(aMap, null,context);
        mRouteOverLay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_parking_start_point));
        mRouteOverLay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_parking_end_point));
	}
	/**
	 * Only the two route-planning callbacks do any work; every other callback has an empty body.
	 */
	class MyAMapNaviListener implements AMapNaviListener{
		@Override
		public void onArriveDestination() {}

		@Override
		public void onArrivedWayPoint(int wayPointIndex) {}

		@Override
		public void onCalculateRouteFailure(int errorInfo) {
			// The raw error code is appended to the toast text.
			mIsCalculateRouteSuccess = false;
			Toast.makeText(context, "路径规划出错~~" + errorInfo, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCalculateRouteSuccess(int[] routeIds) {
			AMapNaviPath naviPath = mAMapNavi.getNaviPath();
			// A null path leaves the flag false, so the navigation button stays blocked.
			if(naviPath==null){return;}
			mRouteOverLay.setRouteInfo(naviPath);
			mRouteOverLay.addToMap();
			// Fits the camera to the whole route before the flag allows navigation.
			mRouteOverLay.zoomToSpan();
			mIsCalculateRouteSuccess = true;
		}

		@Override
		public void onEndEmulatorNavi() {}

		@Override
		public void onGetNavigationText(int type, String text) {}

		@Override
		public void onGetNavigationText(String text) {}

		@Override
		public void onGpsOpenStatus(boolean enabled) {}

		@Override
		public void onInitNaviFailure() {}

		@Override
		public void onInitNaviSuccess() {}

		@Override
		public void onLocationChange(AMapNaviLocation location) {}

		@Override
		public void onNaviInfoUpdate(NaviInfo naviInfo) {}

		@Override
		public void onReCalculateRouteForTrafficJam() {}

		@Override
		public void onReCalculateRouteForYaw() {}

		@Override
		public void onStartNavi(int naviType) {}

		@Override
		public void onTrafficStatusUpdate() {}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {}

		@Override
		public void hideCross() {}

		@Override
		public void hideLaneInfo() {}

		@Override
		public void notifyParallelRoad(int parallelRoadType) {}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {}

		@Override
		public void onPlayRing(int ringType) {}

		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreas) {}

		@Override
		public void showCross(AMapNaviCross cross) {}

		@Override
		public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {}

		@Override
		public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {}

		@Override
		public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {}

		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfos) {}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle step the MapView needs to resume drawing.
		mapView.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: tears down the map view, detaches this listener, destroys
		// the shared navigator, then stops and releases the speech controller.
		super.onDestroy();
		mapView.onDestroy();
		AMapNavi.getInstance(this).removeAMapNaviListener(mapNaviListener);
		AMapNavi.getInstance(this).destroy();
		TTSController.getInstance(IcParkingNavigationActivity.this).stopSpeaking();
		TTSController.getInstance(IcParkingNavigationActivity.this).destroy();
	}
	/**
	 * 根据评价获取到星星
	 */
	private int getStarRating(Object praise){
		// PRAISE maps in steps of 20: 0–19 gives 0, 20–39 gives 1, up to 80–99 giving 4, and only
		// exactly 100 gives 5; e.g. 75 gives 3. Negative values and values above 100 match no
		// branch and give 0.
		int num = StringHelper.convertToInt(praise);
		int stars = 0;
		if(num >= 0 && num< 20){
			stars = 0;
		}else if(num >= 20 && num< 40){
			stars = 1;
		}else if(num >= 40 && num< 60){
			stars = 2;
		}
		else if(num >= 60 && num< 80){
			stars = 3;
		}else if(num >= 80 && num< 100){
			stars = 4;
		}else if(num == 100){
			stars = 5;
		}
		return stars;
	}
	/**
	 * 显示对话框
	 */
	private void showProgressDialog(){
		// The dialog is built once and then reused; later calls only reshow it when hidden. It
		// cannot be cancelled, so it stays up until closeProgressDialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在提交评价信息，请稍侯...");
			progressDialog.show();
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	/**
	 * 关闭对话框
	 */
	private void closeProgressDialog(){
		// Does nothing when the dialog was never built or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 提交评价信息
	 */
	class ParkingReportTask extends AsyncTask<String, Void, List<Map<String, Object>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is up while the request
			// runs.
			showProgressDialog();
		}
		@Override
		protected List<Map<String, Object>> doInBackground(String... paramas) {
			List<Map<String, Object>> list = null;
			System.out.println("ParkingReportTask............");
			IcityDataApi dataApi = new IcityDataApi();
			// A rating of 1 maps to "00A" and anything else, which here can only be 0, maps to
			// "00B"; isEasyPark is read on the background thread when the task runs.
			String praiseType = "00A";//00A为好停，00B为不好停
			if(isEasyPark == 1){
				praiseType = "00A";
			}else{
				praiseType = "00B";
			}
			try{
				// The list is returned only when res_code is "0". Any other code logs res_msg and
				// returns null, as does an exception, and onPostExecute turns null into the
				// failure toast.
				Map<String, Object> result = dataApi.publishParkingPraise(context.getUserId_2(), context.getUserAccount(), parkingId, null, praiseType, null);
				String retCode = StringHelper.convertToString(result.get("res_code"));
				if(StringUtils.isNotBlank(retCode) && "0".equals(retCode)){
					list = (List<Map<String, Object>>) result.get("praise_list");
				}else{
					String msg = StringHelper.convertToString(result.get("res_msg"));
					Log.e("ParkingReportTask",msg);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			super.onPostExecute(list);
			// The dialog is closed on both outcomes before the result toast is shown.
			closeProgressDialog();
			if(list !=null){
				Toast.makeText(context, "评价成功，谢谢您的支持~~", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "评价出现错误，请稍后重试~~", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

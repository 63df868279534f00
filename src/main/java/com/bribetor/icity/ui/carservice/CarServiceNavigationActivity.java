/*
 * Shows a car-service outlet on a map and plans a driving route to it from the device's position,
 * then opens a navigation screen. onCreate reads the outlet's coordinates and details from the
 * Intent, starts a single high-accuracy location request, and sets up the navigation singleton and
 * the map. If a cached fix exists it plans the route at once; otherwise the location listener
 * supplies the start point and triggers planning. Route results arrive asynchronously in the
 * navigation listener, which draws the route and sets mIsCalculateRouteSuccess, and the navigation
 * button opens the navigation screen only once that flag is true. A nested task posts a praise
 * report and reports its outcome with toasts.
 */
package com.bribetor.icity.ui.carservice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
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
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/********
 * 车主地图一键导航服务
 */
@SuppressLint("SimpleDateFormat")
public class CarServiceNavigationActivity extends  BaseActivity implements View.OnClickListener{
    /**
     * 地图控件
     */
    private MapView mapView;

    /**
     * Holds this activity itself, typed as BaseActivity so the click handlers and the background
     * task can call its helpers such as viewH5Url, getUserId_2 and getUserAccount.
     */
    private BaseActivity context;

    /**
     * 标题
     */
    private TextView  centerTitle;
    //按钮分享
    private TextView shareButton;
    /**
     * 服务点标题
     */
    private TextView carservice_name;
    /**
     * 服务点地址
     */
    private TextView carservice_addition;
    /**
     * 服务点电话
     */
    private TextView carservice_tel;
    /**
     * 服务点经营范围
     */
    private TextView carservice_business;
    /**
     * 服务点经营范围详细
     */
    private TextView carservice_business_detail;

    private TextView tv_commodity_name;

    /**
     * 一键导航按钮
     */
    private Button naviButton;
    /**
     * 车辆年检内容区别按钮
     */
    private RelativeLayout rlCarCheck;
    /**
     * 服务点纬度坐标
     */
    private String toLat;
    /**
     * 服务点经度坐标
     */
    private String toLng;
    //起点纬度坐标
    private String fromLat;
    //起点经度坐标
    private String fromLng;

    /**
     * 商品名称
     */
    private String commodityName;
    /**
     * 商品ID
     */
    private String commodityId;
    /**
     * 详情URL
     */
    private String detailUrl;

    /**
     * Outlet details read from the Intent extras of the same names and shown unchanged in
     * initView; a missing extra leaves the field null.
     */
    private String CONTENT;
    private String TITLE;
    private String ADDR;
    private String TEL;

    /**
     * 地图对象
     */
    private AMap aMap;
    // 路径规划模块
    private AMapNavi mAMapNavi;
    // 处理导航事件
    private AMapNaviListener mapNaviListener = new MyAMapNaviListener();
    // 路径覆盖物，用于在地图上展示路线对象
    private RouteOverLay mRouteOverLay;
    //起点
    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    //目的地
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    //记录是否路径规划成功
    private boolean mIsCalculateRouteSuccess = false;
    //定位监听器
    private MyAMapLocationListener myAMapLocationListener;
    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carservice_navigation);
        // Set before iniLoc, because the location client is constructed with this context.
        context = this;
        toLat = getIntent().getStringExtra("LAT");
        toLng = getIntent().getStringExtra("LNG");
        Log.d("AtoLat",toLat+"");
        Log.d("AtoLat",toLng+"");
        TEL = getIntent().getStringExtra("TEL");
        ADDR = getIntent().getStringExtra("ADDR");
        CONTENT =getIntent().getStringExtra("CONTENT");
        TITLE = getIntent().getStringExtra("TITLE");

        // A non-empty commodityId makes initView show the vehicle-inspection row, labelled with
        // commodityName and opening detailUrl.
        commodityId = getIntent().getStringExtra("commodityId");
        commodityName = getIntent().getStringExtra("commodityName");
        detailUrl =  getIntent().getStringExtra("detailUrl");

        //初始化定位参数
        iniLoc();

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its host's lifecycle calls forwarded; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the same for the later stages.
        mapView.onCreate(savedInstanceState);// 此方法必须调用

        // Writes a default city name into the shared Cache when none is set; nothing in this class
        // reads it back.
        if(TextUtils.isEmpty(Cache.CITY_NAME)){
        	Cache.CITY_NAME = "兰州市";
        }
        
        //获取定位数据
        AMapLocation loc = mLocationClient.getLastKnownLocation();
        // The cached fix is used only when its error code is 0; otherwise fromLat and fromLng stay
        // null and the start point waits for the location listener.
        if(loc != null && loc.getErrorCode() == 0){
            fromLat = StringHelper.convertToString(loc.getLatitude());
            fromLng = StringHelper.convertToString(loc.getLongitude());
        }

        // An outlet without LAT or LNG gets no end point, so no route is planned and the navigation
        // button shows the failure toast. Coordinates that are given must be decimal strings.
        if(StringHelper.isNotBlank(toLat) && StringHelper.isNotBlank(toLng)){
            // NaviLatLng takes latitude first, then longitude.
            NaviLatLng toNavi = new NaviLatLng(Double.parseDouble(toLat),Double.parseDouble(toLng));
            mEndPoints.add(toNavi);
        }

        TTSController ttsManager = TTSController.getInstance(this);// 初始化语音模块
        ttsManager.init();
        // Registers the speech controller on the same navigation singleton that initMapNavi then
        // gives mapNaviListener; onDestroy removes only mapNaviListener before destroying the
        // singleton.
        AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);

        // Both run before calculateFromStart below: calculateDriveRoute needs mAMapNavi, and the
        // success callback draws on mRouteOverLay, which setUpMap creates.
        initMapNavi();
        initView();
        // Without a cached fix, the listener sets the start point when the requested fix arrives.
        if(!TextUtils.isEmpty(fromLat) && !TextUtils.isEmpty(fromLng)){
            // Planning here leaves mStartPoints non-empty, which makes the location listener skip
            // its own planning when the requested fix arrives.
            calculateFromStart();
        }
    }
    //设置起点并计算路线
    private void calculateFromStart() {
        // Only the start point is checked here; the activity closes when no usable start fix exists.
        if(TextUtils.isEmpty(fromLat) || TextUtils.isEmpty(fromLng) || TextUtils.isEmpty("aaa")){
            // The toast is shown on the activity that is about to finish, so the message outlives
            // the screen.
            Toast.makeText(context, "起点或者终点无效！", Toast.LENGTH_LONG).show();
            finish();
            // finish() does not end this method, so this return keeps the null start coordinates
            // from reaching parseDouble below.
            return;
        }
        // Example: fromLat "36.1" and fromLng "103.8" give NaviLatLng(36.1, 103.8); once this
        // point is added the location listener no longer plans a route.
        mStartPoints.add(new NaviLatLng(Double.parseDouble(fromLat),Double.parseDouble(fromLng)));
        calculateDriveRoute();
    }
    //初始化定位信息
    private void iniLoc() {
        // Guards against building a second client; the listener is attached before startLocation
        // so the requested fix is delivered to it.
        if(mLocationClient == null){
            myAMapLocationListener = new MyAMapLocationListener();
            mLocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(myAMapLocationListener);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(10000);
            //设置定位服务后台服务是否强行杀死
            mLocationOption.setKillProcess(true);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }
    /**
     * 初始化AMap对象
     */
    private void initView() {
        // The AMap object is fetched once, so setUpMap and its overlay setup run only on the first
        // call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        carservice_name = (TextView) findViewById(R.id.carservice_name);
        carservice_addition = (TextView) findViewById(R.id.carservice_addition);
        carservice_tel = (TextView) findViewById(R.id.carservice_tel);
        carservice_business = (TextView) findViewById(R.id.carservice_business);
        carservice_business_detail = (TextView) findViewById(R.id.carservice_business_detail);
        tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);


        rlCarCheck = (RelativeLayout) findViewById(R.id.rl_car_check);

        // The vehicle-inspection row is shown only when a commodity ID was passed in; otherwise it
        // is removed from the layout.
        if(StringHelper.isNotEmpty(commodityId)){
            rlCarCheck.setVisibility(View.VISIBLE);
            tv_commodity_name.setText(commodityName);
        }else{
            rlCarCheck.setVisibility(View.GONE);
        }

        rlCarCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-blank detailUrl opens in the app's H5 view with commodityName as its
                // title; a blank one only shows a network-error toast.
                if(StringHelper.isNotBlank(detailUrl)){
                    context.viewH5Url(context, detailUrl, commodityName);
                }else{
                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                }

            }
        });
        naviButton = (Button) findViewById(R.id.naviButton);

        centerTitle.setText("车辆服务");
        shareButton.setVisibility(View.GONE);

        // Null extras give empty text views, since TextView.setText treats null as empty.
        carservice_tel.setText(TEL);
        carservice_addition.setText(ADDR);
        carservice_business_detail.setText(CONTENT);
        carservice_name.setText(TITLE);

        naviButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only naviButton is registered with this listener, so other IDs fall through with no
        // action.
        switch (v.getId()){
            case R.id.naviButton://一键导航
                // The analytics event is recorded on every tap, whether or not a route exists.
                viewClick(context,"Event_51_Part_lead_Click");
                // The flag is set only after a path has been drawn, so taps made while planning is
                // still running, or after it failed, get the failure toast.
                if(mIsCalculateRouteSuccess){
                    Intent intent = new Intent(context, IcParkingSimpleNaviActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isemulator", false);
                    intent.putExtras(bundle);
                    // The intent carries only isemulator set to false; REORDER_TO_FRONT brings an
                    // existing instance of the navigation screen forward rather than stacking a
                    // new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }else{
                    Toast.makeText(context, "路径规划失败，暂不能提供导航服务~~", Toast.LENGTH_LONG).show();

                }

                break;

        }

    }


    /**
     * 初始化AMapNavi
     */
    private void initMapNavi() {
        // The same singleton instance is used by onCreate and onDestroy, so listeners registered
        // on it are shared across these calls.
        mAMapNavi = AMapNavi.getInstance(this);
        mAMapNavi.setAMapNaviListener(mapNaviListener);
    }

    /**
     * 计算路线
     */
    private void calculateDriveRoute() {
        // The boolean only says whether the request was accepted; the planned route, or the error,
        // arrives later in onCalculateRouteSuccess or onCalculateRouteFailure. No waypoints are
        // passed and the default driving strategy is used.
        boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, AMapNavi.DrivingDefault);

        if (!isSuccess) {
            Toast.makeText(context, "路线计算失败,检查参数情况~~", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 设置地图类型
        aMap.setTrafficEnabled(true);// 显示实时交通状况
        // Zoom level 13 is only the starting view; zoomToSpan replaces it once a route is drawn.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));// 设置地图显示比例
        // 隐藏定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 隐藏地图屏幕下方的缩放控件
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 设置支持手势功能【可用】
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        // 显示定位蓝点
        aMap.setMyLocationEnabled(true);

        // Created with no path; onCalculateRouteSuccess supplies the path and adds it to the map,
        // using the start and end icons set just below.
        mRouteOverLay = new RouteOverLay(aMap, null, context);
        // 添加起终点图标
        mRouteOverLay.setStartPointBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_parking_start_point));
        mRouteOverLay.setEndPointBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_parking_end_point));
    }

    // 处理导航事件
    class MyAMapNaviListener implements AMapNaviListener {
        /**
         * Only the two route-calculation callbacks below act; every other callback in this
         * listener is left empty.
         */
        @Override
        public void onInitNaviFailure() {
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

        }

        @Override
        public void onInitNaviSuccess() {

        }

        @Override
        public void onStartNavi(int type) {

        }

        @Override
        public void onTrafficStatusUpdate() {

        }

        @Override
        public void onLocationChange(AMapNaviLocation location) {

        }

        @Override
        public void onGetNavigationText(int type, String text) {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onEndEmulatorNavi() {

        }

        @Override
        public void onArriveDestination() {

        }

        /**
         * Clears the flag so a later navigation tap shows the failure toast; the SDK error code is
         * appended to the message.
         */
        public void onCalculateRouteFailure(int errorinfo) {
            mIsCalculateRouteSuccess = false;
            Toast.makeText(context, "路径规划出错~~" + errorinfo, Toast.LENGTH_LONG).show();
        }

        /**
         * The route IDs passed in are ignored; the path is read back from mAMapNavi, and a null
         * path returns early, leaving the flag unchanged.
         */
        public void onCalculateRouteSuccess(int[] routep) {
            AMapNaviPath naviPath = mAMapNavi.getNaviPath();
            if (naviPath == null) {
                return;
            }
            mRouteOverLay.setRouteInfo(naviPath);
            mRouteOverLay.addToMap();
            // Fits the camera to the whole route, and only then marks the route as ready for the
            // navigation button.
            mRouteOverLay.zoomToSpan();
            mIsCalculateRouteSuccess = true;
        }

        public void onReCalculateRouteForYaw() {

        }

        public void onReCalculateRouteForTrafficJam() {

        }

        public void onArrivedWayPoint(int wayID) {

        }

        public void onGpsOpenStatus(boolean enabled) {

        }

        public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {

        }

		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {
			
		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
			
		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
			
		}

		@Override
		public void hideLaneInfo() {
			
		}

		@Override
		public void showCross(AMapNaviCross naviCross) {
			
		}

		@Override
		public void hideCross() {
			
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

		}


        public void onPlayRing(int i) {
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

        }

        @Override
		public void notifyParallelRoad(int parallelRoadType) {
			
		}


        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each MapView lifecycle call is forwarded after the matching super call.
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
        super.onDestroy();
        // mLocationClient is always non-null here because iniLoc runs in onCreate; location is
        // stopped before the client is destroyed, and mapNaviListener is removed before the
        // navigation singleton is destroyed.
        mapView.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        AMapNavi.getInstance(this).removeAMapNaviListener(mapNaviListener);
        AMapNavi.getInstance(this).destroy();
        // Speech is stopped before the controller is destroyed, so no prompt keeps playing after
        // this screen closes.
        TTSController.getInstance(this).stopSpeaking();
        TTSController.getInstance(this).destroy();
    }



    private void showProgressDialog() {
        // progressDialog is created lazily and cannot be cancelled by the user; later calls only
        // show it again if it has been hidden.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在提交评价信息，请稍侯...");
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    private void closeProgressDialog() {
        // Safe to call when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 停车场上报
     */
    class ParkingReportTask extends AsyncTask<String, Void, List<Map<String,Object>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible during the
            // network call.
            showProgressDialog();
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            System.out.println("ParkingReportTask............");

            List<Map<String,Object>> parkingList = null;

            IcityDataApi dataApi = new IcityDataApi();
            String typeCode = "00A";
            try {
                // Posts with the current user's IDs, type code "00A" and nulls for the other
                // arguments; the call runs on the background thread.
                Map<String, Object> result = dataApi.publishParkingPraise(context.getUserId_2(),
                        context.getUserAccount(), null, null, typeCode, null);

                String resCode = StringHelper.convertToString(result.get("res_code"));
                // Only a res_code of "0" counts as success and yields praise_list; any other code
                // logs res_msg and returns null.
                if(StringUtils.isNotBlank(resCode) && "0".equals(resCode)){

                    parkingList = (List<Map<String, Object>>) result.get("praise_list");

                }else{
                    Log.e("ParkingReportTask", StringHelper.convertToString(result.get("res_msg")));

                }

            } catch (Exception e) {
                // Any exception, including a null result map, is printed and leaves parkingList
                // null, which onPostExecute reports as an error.
                e.printStackTrace();
            }

            return parkingList;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> list) {
            super.onPostExecute(list);

            closeProgressDialog();
            // Any non-null list, even an empty one, counts as success.
            if(list != null){
                Toast.makeText(context, "评价成功，谢谢您的支持~~", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "评价出现错误，请稍后重试~~", Toast.LENGTH_SHORT).show();

            }

        }
    }
    //定位地址监听器
    class MyAMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            Log.d("aLocation","aLocation");
            Log.d("aLocation",aLocation.getErrorCode()+"");
            Log.d("aLocation",aLocation.getErrorInfo()+"");
            if(aLocation != null){
                if(aLocation != null && aLocation.getErrorCode() == 0){
                    // Example: a fix with error code 0 but latitude and longitude both 0 is
                    // rewritten to 36.058039, 103.823557, and those values become the start point
                    // below.
                    if(aLocation.getLatitude() == 0 &&aLocation.getLongitude() == 0){
                        aLocation.setLatitude(36.058039);
                        aLocation.setLongitude(103.823557);
                    }
                    Log.d("aLocation",aLocation.getLatitude()+"");
                    Log.d("aLocation",aLocation.getLongitude()+"");
                }else{
                    // A failed fix also gets these fixed coordinates, but the start-point step
                    // below copies coordinates only when the error code is 0, so they are not
                    // used.
                    aLocation.setLatitude(36.058039);
                    aLocation.setLongitude(103.823557);
                }
            }
            // Without a cached start, a successful fix seeds the start point and plans the route.
            if(mStartPoints.isEmpty()){
                if(aLocation != null && aLocation.getErrorCode() == 0){
                    fromLat = StringHelper.convertToString(aLocation.getLatitude());
                    fromLng = StringHelper.convertToString(aLocation.getLongitude());
                }
                // Runs even after a failed fix; with no start coordinates calculateFromStart shows
                // its toast and finishes the activity.
                calculateFromStart();
            }
        }

    }
}

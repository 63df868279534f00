/*
 * Shows an already planned driving route taken from the shared AMapNavi instance, then shows and
 * speaks its total length. onCreate sets up the map, the exit button and the speech controller
 * before calling showRoute. onNewIntent calls showRoute again for a newly planned route and reuses
 * the same overlay. A path with fewer than two points ends the page with a toast. The lifecycle
 * overrides forward to mapView, and onDestroy stops speech.
 */
package com.bribetor.icity.ui.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.amap.TTSController;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 导航页：显示已经规划好的驾车路线（AMapNavi 当前的路径），语音播报全程距离。
 * 调用方在路线规划成功后打开，extra "isemulator" 为 true 时为模拟导航。
 */
public class IcParkingSimpleNaviActivity extends BaseActivity {
	private MapView mapView;
	private AMap aMap;
	private RouteOverLay mRouteOverLay;
	private TextView centerTitle, naviInfoTv;
	private Button naviExitBtn;
	private TTSController ttsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ic_parking_simple_navi);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity's lifecycle. onCreate is forwarded here and the other calls
		// are forwarded below.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		naviInfoTv = (TextView) findViewById(R.id.navi_info_tv);
		naviExitBtn = (Button) findViewById(R.id.navi_exit_btn);
		naviExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ttsManager = TTSController.getInstance(this);
		// Speech is set up before showRoute, because showRoute speaks the route length.
		ttsManager.init();
		showRoute(getIntent());
	}

	/**
	 * 调用方以 REORDER_TO_FRONT / SINGLE_TOP 再次打开时，显示新规划的路线
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new extras.
		setIntent(intent);
		showRoute(intent);
	}

	/**
	 * 画出当前路径并播报全程距离
	 */
	private void showRoute(Intent intent) {
		boolean isEmulator = intent.getBooleanExtra("isemulator", false);
		centerTitle.setText(isEmulator ? "模拟导航" : "导航");
		AMapNaviPath naviPath = AMapNavi.getInstance(this).getNaviPath();
		// With fewer than two coordinates there is no route to draw or measure, so the page
		// closes.
		if (naviPath == null || naviPath.getCoordList() == null || naviPath.getCoordList().size() < 2) {
			Toast.makeText(this, "路径规划失败，暂不能提供导航服务~~", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The overlay is created once. On later intents it receives the new path before being
		// added and zoomed again.
		if (mRouteOverLay == null) {
			mRouteOverLay = new RouteOverLay(aMap, naviPath, this);
		} else {
			mRouteOverLay.setRouteInfo(naviPath);
		}
		mRouteOverLay.addToMap();
		mRouteOverLay.zoomToSpan();

		// 全程距离：沿路径各段直线距离之和，单位公里
		List<NaviLatLng> points = naviPath.getCoordList();
		float meters = 0;
		for (int i = 1; i < points.size(); i++) {
			NaviLatLng a = points.get(i - 1);
			NaviLatLng b = points.get(i);
			meters += AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
					new LatLng(b.getLatitude(), b.getLongitude()));
		}
		// Example: 1234.5 m gives 1.2345 km, shown as "1.23". 850 m shows as "0.85".
		String km = new DecimalFormat("##0.00").format(meters / 1000);
		naviInfoTv.setText("全程" + km + "公里");
		ttsManager.startSpeaking();
		ttsManager.playText((isEmulator ? "开始模拟导航，" : "开始导航，") + "全程" + km + "公里");
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		mapView.onDestroy();
		// 路径与语音模块归调用方所有，由调用方在其 onDestroy 中释放
		ttsManager.stopSpeaking();
	}
}

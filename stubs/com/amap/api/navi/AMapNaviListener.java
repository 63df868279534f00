// Stand-in for AMap navigation's AMapNaviListener: the callbacks the callers implement; the stand-in navigation calls only the route planning ones.
package com.amap.api.navi;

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
import com.autonavi.tbt.TrafficFacilityInfo;

public interface AMapNaviListener {

	void onInitNaviFailure();

	void onInitNaviSuccess();

	void onStartNavi(int naviType);

	void onTrafficStatusUpdate();

	void onLocationChange(AMapNaviLocation location);

	void onGetNavigationText(int type, String text);

	void onGetNavigationText(String text);

	void onEndEmulatorNavi();

	void onArriveDestination();

	void onCalculateRouteSuccess(int[] routeIds);

	void onCalculateRouteFailure(int errorInfo);

	void onReCalculateRouteForYaw();

	void onReCalculateRouteForTrafficJam();

	void onArrivedWayPoint(int wayPointIndex);

	void onGpsOpenStatus(boolean enabled);

	void onNaviInfoUpdate(NaviInfo naviInfo);

	void onNaviInfoUpdated(AMapNaviInfo naviInfo);

	void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos);

	void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreas);

	void showCross(AMapNaviCross cross);

	void hideCross();

	void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo);

	void hideLaneInfo();

	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info);

	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos);

	void OnUpdateTrafficFacility(TrafficFacilityInfo info);

	void updateAimlessModeStatistics(AimLessModeStat stat);

	void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);

	void notifyParallelRoad(int parallelRoadType);

	void onPlayRing(int ringType);
}

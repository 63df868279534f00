// Stand-in for AMap navigation's AMapNaviTrafficFacilityInfo: the stand-in navigation only plans routes and never reports one, so it holds nothing.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}

// Stand-in for AMap navigation's TrafficFacilityInfo: the stand-in navigation only plans routes and never reports one, so it holds nothing.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}

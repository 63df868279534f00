// Stand-in for AMap's WalkRouteResult: the callers never ask for a walk route, so it holds nothing.
package com.amap.api.services.route;

public class WalkRouteResult {
}

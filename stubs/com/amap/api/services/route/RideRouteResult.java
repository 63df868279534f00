// Stand-in for AMap's RideRouteResult: the callers never ask for a ride route, so it holds nothing.
package com.amap.api.services.route;

public class RideRouteResult {
}

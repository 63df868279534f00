// Stand-in for AMap's DriveRouteResult: the callers never ask for a drive route, so it holds nothing.
package com.amap.api.services.route;

public class DriveRouteResult {
}

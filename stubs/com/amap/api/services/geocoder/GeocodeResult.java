// Stand-in for AMap's GeocodeResult: the callers search only the other way, so it holds nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

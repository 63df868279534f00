// Stand-in for AMap's AMapLocationClientOption: the settings the callers give the location client; the stand-in's one fix per start needs none of them.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Hight_Accuracy
	}

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocation(boolean onceLocation) {
	}

	public void setOnceLocationLatest(boolean onceLocationLatest) {
	}

	public void setMockEnable(boolean mockEnable) {
	}

	public void setInterval(long interval) {
	}

	public void setKillProcess(boolean killProcess) {
	}

	public void setLocationCacheEnable(boolean locationCacheEnable) {
	}
}

// Stand-in for AMap's offline map download (a server): the plain map needs no offline data, so a download of a city of the data file's list ends at once, on the main looper, with status 4 (done); the done cities are kept for the process.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;
import com.amap.api.services.core.LocalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineMapManager {

	static final int LOADING = 0, PAUSE = 3, SUCCESS = 4;

	private static final List<OfflineMapCity> downloaded = new ArrayList<OfflineMapCity>();

	private final OfflineMapDownloadListener listener;
	private OfflineMapCity loading;
	private final Runnable finish = new Runnable() {
		@Override
		public void run() {
			OfflineMapCity city = loading;
			loading = null;
			city.setState(SUCCESS);
			city.setCompleteCode(100);
			downloaded.add(city);
			listener.onDownload(SUCCESS, 100, city.getCity());
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		return new ArrayList<OfflineMapCity>(downloaded);
	}

	public ArrayList<OfflineMapCity> getDownloadingCityList() {
		ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		if (loading != null) {
			list.add(loading);
		}
		return list;
	}

	/** The province's cities from the data file, or null for a province it doesn't list. */
	@SuppressWarnings("unchecked")
	public OfflineMapProvince getItemByProvinceName(String name) {
		List<Object> names = (List<Object>) ((Map<String, Object>) LocalData.get().get("offline")).get(name);
		if (names == null) {
			return null;
		}
		ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
		for (Object n : names) {
			cities.add(new OfflineMapCity((String) n));
		}
		return new OfflineMapProvince(cities);
	}

	@SuppressWarnings("unchecked")
	public void downloadByCityName(String name) throws AMapException {
		boolean known = false;
		for (Object cities : ((Map<String, Object>) LocalData.get().get("offline")).values()) {
			known |= ((List<Object>) cities).contains(name);
		}
		if (!known) {
			throw new AMapException("无此城市");
		}
		// Only one city loads at a time here: a new download drops the current one with no
		// callback, where AMap's manager queues further cities.
		stop();
		loading = new OfflineMapCity(name);
		loading.setState(LOADING);
		LocalData.post(finish);
	}

	public void pause() {
		if (loading != null) {
			LocalData.cancel(finish);
			// The pause report's completeCode stays 0 here, since progress is set only on
			// finishing; AMap reports the share done so far.
			final OfflineMapCity city = loading;
			city.setState(PAUSE);
			LocalData.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownload(PAUSE, city.getcompleteCode(), city.getCity());
				}
			});
		}
	}

	public void stop() {
		LocalData.cancel(finish);
		loading = null;
	}

	public void remove(final String name) {
		for (OfflineMapCity c : new ArrayList<OfflineMapCity>(downloaded)) {
			if (c.getCity().equals(name)) {
				downloaded.remove(c);
			}
		}
		LocalData.post(new Runnable() {
			@Override
			public void run() {
				listener.onRemove(true, name, "");
			}
		});
	}

	public interface OfflineMapDownloadListener {

		void onDownload(int status, int completeCode, String downName);

		void onCheckUpdate(boolean hasNew, String name);

		void onRemove(boolean success, String name, String describe);
	}
}

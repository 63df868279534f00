// Stand-in for AMap's input tips (a server): answers on the main looper with the names of the data file's places that contain the typed text, in the given city. Its one caller takes code 0 as success.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LocalData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(final String keyword, final String city) throws AMapException {
		LocalData.post(new Runnable() {
			@Override
			public void run() {
				List<Tip> tips = new ArrayList<Tip>();
				if (keyword != null && keyword.length() > 0 && LocalData.cityMatches(city)) {
					for (PoiItem p : LocalData.pois()) {
						if (p.getTitle().contains(keyword)) {
							tips.add(new Tip(p.getTitle()));
						}
					}
				}
				listener.onGetInputtips(tips, 0);
			}
		});
	}

	public interface InputtipsListener {

		void onGetInputtips(List<Tip> tipList, int rCode);
	}
}

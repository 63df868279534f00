package com.bribetor.icity.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.bribetor.icity.AppRun;
import com.bribetor.icity.util.Cache;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a user does on the bus screens beyond AppRun's taps: open the bus home from the city tab,
 * tap a row of a list, type, come back from a screen with its result, look at popups, tap a map
 * marker.
 */
class BusRun {

	/** From the launcher to the bus home: the city tab, then its app "智能公交". */
	static Activity home() {
		Activity main = AppRun.startMain();
		AppRun.click(main, "服务");
		AppRun.click(main, "智能公交");
		Activity home = AppRun.follow(main);
		AppRun.run(1500);
		return home;
	}

	/** Taps the row of a list (an AdapterView) of the screen or a popup that shows the text. */
	static boolean tapItem(View root, String text) {
		View v = find(root, text, false);
		while (v != null && !(v.getParent() instanceof AdapterView)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			return false;
		}
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		AppRun.run(300);
		return true;
	}

	static boolean tapItem(Activity a, String text) {
		return tapItem(a.getWindow().getDecorView(), text);
	}

	/** The first shown text in a list that starts with text. */
	private static View find(View v, String text, boolean inList) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (inList && v instanceof TextView && ((TextView) v).getText().toString().trim().startsWith(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, inList || v instanceof AdapterView);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Shows a tab while no location fix is cached yet; then the fix comes in. */
	static void showBeforeTheFix(Activity home, String tab) {
		double lat = Cache.LOCATION_LATITUDE;
		double lng = Cache.LOCATION_LONGITUDE;
		Cache.LOCATION_LATITUDE = 0;
		Cache.LOCATION_LONGITUDE = 0;
		try {
			AppRun.click(home, tab);
			AppRun.run(1500);
		} finally {
			Cache.LOCATION_LATITUDE = lat;
			Cache.LOCATION_LONGITUDE = lng;
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		AppRun.run(1500);
	}

	/**
	 * Comes back from a screen that finished: the screen under it is paused while it was shown,
	 * gets its result and is resumed, as the system does.
	 */
	static void back(Activity parent, Activity child) {
		ShadowActivity finished = shadowOf(child);
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(parent);
		shadowOf(parent).receiveResult(child.getIntent(), finished.getResultCode(), finished.getResultIntent());
		in.callActivityOnResume(parent);
		AppRun.run(1500);
	}

	/** The windows shown over the screens (popups, dialogs), newest last. */
	@SuppressWarnings("unchecked")
	static List<View> windows() {
		try {
			Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			return (List<View>) g.getClass().getMethod("getWindowViews").invoke(g);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static View lastWindow() {
		List<View> w = windows();
		return w.get(w.size() - 1);
	}

	/** The texts shown in a window or a view, in layout order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Taps a marker of the map stand-in by its title: the stand-in keeps its markers and listener only. */
	@SuppressWarnings("unchecked")
	static boolean tapMarker(AMap map, String title) throws Exception {
		Field markers = AMap.class.getDeclaredField("markers");
		markers.setAccessible(true);
		Field listener = AMap.class.getDeclaredField("markerClickListener");
		listener.setAccessible(true);
		for (Marker m : new ArrayList<Marker>((List<Marker>) markers.get(map))) {
			if (title.equals(m.getTitle())) {
				((AMap.OnMarkerClickListener) listener.get(map)).onMarkerClick(m);
				AppRun.run(1500);
				return true;
			}
		}
		return false;
	}

	/** The request parameters the server got last on a path. */
	@SuppressWarnings("unchecked")
	static Map<String, String> lastParams(String path) {
		Map<String, Object> r = AppRun.server().lastRequest(path);
		return r == null ? null : (Map<String, String>) r.get("params");
	}

	/** How many requests the server got on a path with these parameters (name, value, name, value...). */
	@SuppressWarnings("unchecked")
	static int count(String path, String... params) {
		int n = 0;
		for (Map<String, Object> r : AppRun.server().getRequests()) {
			boolean match = path.equals(r.get("path"));
			for (int i = 0; match && i < params.length; i += 2) {
				match = params[i + 1].equals(((Map<String, String>) r.get("params")).get(params[i]));
			}
			n += match ? 1 : 0;
		}
		return n;
	}
}

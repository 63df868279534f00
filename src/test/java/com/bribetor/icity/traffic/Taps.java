package com.bribetor.icity.traffic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What these tests do as a user: open a city app, tap what holds a text, look at the map. */
public class Taps {

	/** The main screen of the last openCityApp. */
	static Activity main;

	/** From the launcher to the city tab's app list, then the app named name; returns the screen it opened. */
	static Activity openCityApp(String name) {
		return openCityApp(name, false);
	}

	static Activity openCityApp(String name, boolean signedIn) {
		main = AppRun.startMain();
		if (signedIn) {
			AppRun.signIn((BaseActivity) main);
		}
		AppRun.server().clearRequests();
		main.findViewById(R.id.togeButton).performClick();
		AppRun.run(1000);
		return openAgain(name);
	}

	/** Taps the app in the city tab's list again, as the user does coming back to it. */
	static Activity openAgain(String name) {
		assertTrue(name + " in the app list", tap(main, name));
		Activity screen = AppRun.follow(main);
		assertNotNull(name + " opened nothing", screen);
		return screen;
	}

	/** Taps the nearest view holding text that reacts to a tap (click listener or list row); false when none. */
	static boolean tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		while (v != null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				AppRun.run(300);
				return true;
			}
			View frame = v.findViewById(R.id.app_frame);
			if (!v.hasOnClickListeners() && frame != null && frame.hasOnClickListeners()) {
				// the app list's item: its tap area is app_frame
				v = frame;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				AppRun.run(300);
				return true;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return false;
	}

	/** The texts a user sees, without AppRun's mark of a selected view. */
	static List<String> shown(Activity a) {
		List<String> out = new ArrayList<String>();
		for (String t : AppRun.texts(a)) {
			out.add(t.startsWith("[selected] ") ? t.substring(11) : t);
		}
		return out;
	}

	/** The user has let the app use the location (the screens ask before locating or routing). */
	static void allowLocation() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Hands the result a picker screen set back to the screen that opened it for a result. */
	static void returnResult(Activity caller, Activity picker) {
		ShadowActivity shadow = Shadows.shadowOf(picker);
		assertTrue(picker.isFinishing());
		Shadows.shadowOf(caller).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		AppRun.run(300);
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the view with this id, as a user taps a button that shows no text. */
	static void tapId(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
		AppRun.run(300);
	}

	/** The first visible text view under v, not a text field, whose text (trimmed) starts with text; null when none. */
	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().trim().startsWith(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the marker with this title as the map does: its click listener first, and unless that
	 * takes the tap (true), the marker's info window opens.
	 */
	static void tapMarker(Activity a, int mapId, String title) {
		try {
			AMap map = ((MapView) a.findViewById(mapId)).getMap();
			Marker marker = null;
			for (Marker m : markers(map)) {
				if (title.equals(m.getTitle())) {
					marker = m;
				}
			}
			assertNotNull("no marker " + title, marker);
			Field f = AMap.class.getDeclaredField("markerClickListener");
			f.setAccessible(true);
			AMap.OnMarkerClickListener listener = (AMap.OnMarkerClickListener) f.get(map);
			if (listener == null || !listener.onMarkerClick(marker)) {
				marker.showInfoWindow();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		AppRun.run(300);
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(AMap map) throws Exception {
		Field f = AMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		return new ArrayList<Marker>((List<Marker>) f.get(map));
	}

	/** The titles of the markers on a screen's map (the map stand-in keeps them; a plain view draws none). */
	static List<String> markerTitles(Activity a, int mapId) {
		List<String> out = new ArrayList<String>();
		try {
			for (Marker m : markers(((MapView) a.findViewById(mapId)).getMap())) {
				if (m.getTitle() != null) {
					out.add(m.getTitle());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out;
	}
}

package com.bribetor.icity.carservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.carservice.carmanage.PickerView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the car-service tests do as a user: open a city app, tap what holds a text, pick in a picker. */
class CarTaps {

	/** From the launcher to the city tab's app list, then the app named name (signed in as AppRun's user); the screen it opened. */
	static Activity openCityApp(String name) {
		Activity main = AppRun.startMain();
		AppRun.signIn((BaseActivity) main);
		AppRun.server().clearRequests();
		main.findViewById(R.id.togeButton).performClick();
		AppRun.run(1000);
		assertTrue(name + " in the app list", tap(main, name));
		Activity screen = AppRun.follow(main);
		assertNotNull(name + " opened nothing", screen);
		return screen;
	}

	/** Taps the nearest view holding text that reacts to a tap (its own click listener, else its list's row click); false when none. */
	static boolean tap(Activity a, String text) {
		return tap(find(a.getWindow().getDecorView(), text));
	}

	static boolean tap(View v) {
		while (v != null) {
			View frame = v.findViewById(R.id.app_frame);
			if (!v.hasOnClickListeners() && frame != null && frame.hasOnClickListeners()) {
				// the city app list's item: its tap area is app_frame
				v = frame;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				AppRun.run(300);
				return true;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				AppRun.run(300);
				return true;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return false;
	}

	/** Taps the view with this id, as a user taps a button. */
	static void tapId(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
		AppRun.run(300);
	}

	/** The texts a user sees, without AppRun's mark of a selected view. */
	static List<String> shown(Activity a) {
		List<String> out = new ArrayList<String>();
		for (String t : AppRun.texts(a)) {
			out.add(t.startsWith("[selected] ") ? t.substring(11) : t);
		}
		return out;
	}

	/** Types into the field with this id. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** In the picker sheet shown last: turns each wheel (by id) to a value, then taps 确定. */
	static void pick(int[] wheels, String[] values) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertNotNull("no picker open", sheet);
		for (int i = 0; i < wheels.length; i++) {
			((PickerView) sheet.findViewById(wheels[i])).setSelected(values[i]);
		}
		sheet.findViewById(R.id.confirm).performClick();
		AppRun.run(300);
	}

	/** Hands the result a picker screen set back to the screen that opened it for a result. */
	static void returnResult(Activity caller, Activity picker) {
		ShadowActivity shadow = Shadows.shadowOf(picker);
		assertTrue(picker.isFinishing());
		Shadows.shadowOf(caller).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		AppRun.run(300);
	}

	/** The user waits a second, as the app ignores a second app opened within one (BaseActivity.openApp). */
	static void waitASecond() {
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The parameters of the last request to a path (null when none came). */
	static Map<?, ?> sent(String path) {
		Map<String, Object> r = AppRun.server().lastRequest(path);
		return r == null ? null : (Map<?, ?>) r.get("params");
	}

	static View find(View v, String text) {
		return com.bribetor.icity.traffic.Taps.find(v, text);
	}
}

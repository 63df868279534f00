package com.bribetor.icity.tv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.cyvotix.ui.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** How a user reaches the TV module from the city tab's app list and moves about in it. */
class Tv {

	static final String BOUND = AppRun.USER_ACCOUNT;
	/** a city user whose phone has no TV bound yet */
	static final String UNBOUND = "13900000002";

	/**
	 * Starts the program, signs in with the phone given (null: stays a guest), taps the city tab's
	 * 天翼视讯 and follows the module's start screen to its main screen.
	 */
	static MainActivity open(String phone) {
		AppRun.server().clearRequests();
		Activity main = AppRun.startMain();
		if (phone != null) {
			Map<String, Object> user = new HashMap<String, Object>();
			user.put("user_id", "u" + phone.substring(7));
			user.put("user_account", phone);
			user.put("user_mobile", phone);
			user.put("user_nick", "城市用户");
			((BaseActivity) main).setUserInfo(user);
		}
		Activity splash = fromAppList(main);
		Activity tv = null;
		for (int i = 0; i < 20 && tv == null; i++) {
			AppRun.run(200);
			tv = AppRun.follow(splash);
		}
		assertTrue(String.valueOf(tv), tv instanceof MainActivity);
		AppRun.run(1000);
		return (MainActivity) tv;
	}

	/** Taps the city tab's 天翼视讯 on the main screen; returns the module's start screen. */
	static Activity fromAppList(Activity main) {
		main.findViewById(R.id.togeButton).performClick();
		AppRun.run(1000);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the start-up opened (permission requests) is not the tab's
		}
		assertTrue("no 天翼视讯 on the city tab", tapApp(main, "天翼视讯"));
		return next(main);
	}

	private static boolean tapApp(Activity main, String name) {
		RecyclerView columns = (RecyclerView) main.findViewById(R.id.column_list_view);
		for (int i = 0; columns.getAdapter() != null && i < columns.getAdapter().getItemCount(); i++) {
			columns.scrollToPosition(i);
			AppRun.run(100);
			View v = AppRun.find(columns, name, true);
			if (v != null) {
				click(v);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the device's clock to hour:00 local time, by its time zone, so that the schedules'
	 * programmes on now and to come are the same on every run; undone by clockBack.
	 */
	static void clockAt(int hour) {
		int utc = (int) ((System.currentTimeMillis() / 60000) % 1440);
		int offset = ((hour * 60 - utc) % 1440 + 1440) % 1440;
		if (offset > 720) {
			offset -= 1440;
		}
		int abs = Math.abs(offset);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", abs / 60, abs % 60)));
	}

	private static final TimeZone ZONE = TimeZone.getDefault();

	static void clockBack() {
		TimeZone.setDefault(ZONE);
	}

	/** Waits out the module's guard against a second tap within a second (ButtonUtils). */
	static void nextTap() {
		try {
			Thread.sleep(1050);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Comes back to a screen, as when the one it opened closes: it pauses and resumes. */
	static void back(Activity a) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		AppRun.run(1000);
	}

	/** Hands a closed screen's result back to the screen that opened it for one. */
	static void result(Activity parent, Activity child) {
		ShadowActivity closed = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), closed.getResultCode(), closed.getResultIntent());
		AppRun.run(1000);
	}

	/** Shows one of the module's tabs, as a tap on its button does. */
	static void tab(MainActivity tv, int button) {
		tv.findViewById(button).performClick();
		AppRun.run(1000);
	}

	/** Taps the first shown words that equal text, or the row or button that holds them. */
	static void tap(Activity a, String text) {
		View v = AppRun.find(a.getWindow().getDecorView(), text, true);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + shown(a));
		}
		click(v);
	}

	/** The view with that id in the row (or card) that shows text. */
	static View in(Activity a, String text, int id) {
		View v = AppRun.find(a.getWindow().getDecorView(), text, true);
		assertNotNull("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + shown(a), v);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	/** Taps the control with that id in the row (or card) that shows text, such as a row's picture or button. */
	static void tapIn(Activity a, String text, int id) {
		View v = in(a, text, id);
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
		AppRun.run(500);
	}

	/** Taps a view by id, for a control with no words of its own. */
	static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.isShown());
		click(v);
	}

	private static void click(View v) {
		while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppRun.run(500);
	}

	/** What the screen shows, a control's selection aside. */
	static List<String> shown(Activity a) {
		List<String> texts = AppRun.texts(a);
		for (int i = 0; i < texts.size(); i++) {
			texts.set(i, texts.get(i).replace("[selected] ", ""));
		}
		return texts;
	}

	/** The screen a screen opened, started and shown. */
	static Activity next(Activity a) {
		Activity next = AppRun.follow(a);
		assertNotNull(a.getClass().getSimpleName() + " opened nothing", next);
		return next;
	}

	/** The parameters of the last request to the server's path, waiting a few seconds for it to come. */
	@SuppressWarnings("unchecked")
	static Map<String, String> sent(String path) {
		for (int i = 0; i < 30 && AppRun.server().lastRequest(path) == null; i++) {
			AppRun.run(100);
		}
		Map<String, Object> r = AppRun.server().lastRequest(path);
		assertNotNull("no request to " + path, r);
		return (Map<String, String>) r.get("params");
	}
}

package com.bribetor.icity.gov;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;

import java.util.Map;

/** Steps the government-service and hospital-booking tests share: the city tab's apps, what a screen shows and sends. */
class Gov {

	/** Starts the program, taps the 服务 tab and then the app of that name in its list; the screen the app opens. */
	static Activity openApp(String name) {
		AppRun.server().clearRequests();
		Activity main = AppRun.startMain();
		main.findViewById(R.id.togeButton).performClick();
		AppRun.run(1500);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the start-up opened (permission requests) is not the tab's
		}
		RecyclerView columns = (RecyclerView) main.findViewById(R.id.column_list_view);
		for (int i = 0; i < columns.getAdapter().getItemCount(); i++) {
			columns.scrollToPosition(i);
			AppRun.run(100);
			View v = find(columns, name);
			while (v != null && !v.hasOnClickListeners()) {
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			if (v != null) {
				v.performClick();
				AppRun.run(300);
				return AppRun.follow(main);
			}
		}
		throw new IllegalStateException("no app " + name);
	}

	/** The first visible text view under v that reads text. */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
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

	/** Whether the screen shows a text that contains each of these. */
	static boolean shows(Activity a, String... texts) {
		String all = AppRun.texts(a).toString();
		for (String t : texts) {
			if (!all.contains(t)) {
				return false;
			}
		}
		return true;
	}

	/** Taps the view that shows text (or the clickable view around it). */
	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in " + AppRun.texts(a), v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppRun.run(500);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> sent(String path) {
		Map<String, Object> r = AppRun.server().lastRequest(path);
		assertNotNull("no request to " + path, r);
		return (Map<String, String>) r.get("params");
	}
}

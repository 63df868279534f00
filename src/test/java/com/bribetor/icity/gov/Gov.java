package com.bribetor.icity.gov;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
			View v = AppRun.find(columns, name, true);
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
		View v = AppRun.find(a.getWindow().getDecorView(), text, true);
		assertNotNull("no " + text + " in " + AppRun.texts(a), v);
		AppRun.click(v);
		AppRun.run(200);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> sent(String path) {
		Map<String, Object> r = AppRun.server().lastRequest(path);
		assertNotNull("no request to " + path, r);
		return (Map<String, String>) r.get("params");
	}
}

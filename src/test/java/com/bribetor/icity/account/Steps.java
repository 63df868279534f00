package com.bribetor.icity.account;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.BaseActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** What a user does on the account screens: tap a row or button by its words, type into a field. */
class Steps {

	/** Taps the first shown text that starts with text, or the row or button that holds it. */
	static void tap(Activity a, String text) {
		View v = AppRun.find(a.getWindow().getDecorView(), text, false);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + AppRun.texts(a));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				AppRun.run(300);
				return;
			}
			v = (View) v.getParent();
		}
		if (!v.isClickable()) {
			throw new AssertionError("\"" + text + "\" can't be tapped now on " + a.getClass().getSimpleName());
		}
		v.performClick();
		AppRun.run(300);
	}

	/**
	 * Taps a row the mine tab keeps hidden in this version (its listener is still set) through that
	 * listener: the row whose title is text.
	 */
	static void tapHiddenRow(Activity a, String text) {
		View v = findAny(a.getWindow().getDecorView(), text);
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			throw new AssertionError("no row \"" + text + "\" on " + a.getClass().getSimpleName());
		}
		v.performClick();
		AppRun.run(300);
	}

	/** Taps a view by id, for a control with no words of its own. */
	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		AppRun.run(300);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The mine tab of the main screen, started from the launcher; signed in as AppRun's user when asked. */
	static Activity mineTab(boolean signedIn) {
		Activity main = AppRun.startMain();
		if (signedIn) {
			AppRun.signIn((BaseActivity) main);
		}
		tap(main, "我的");
		AppRun.run(500);
		return main;
	}

	/** The screen a screen opened, shown; fails when it opened none. */
	static Activity next(Activity from) {
		Activity next = AppRun.follow(from);
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " opened nothing");
		}
		return next;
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
		ShadowActivity closed = Shadows.shadowOf(child);
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), closed.getResultCode(), closed.getResultIntent());
		AppRun.run(300);
	}

	/** Whether the screen shows each of these texts (selected or not); fails with what it shows. */
	static void shows(Activity a, String... texts) {
		List<String> all = AppRun.texts(a);
		for (String t : texts) {
			if (!all.contains(t) && !all.contains("[selected] " + t)) {
				throw new AssertionError("\"" + t + "\" not on " + a.getClass().getSimpleName() + ": " + all);
			}
		}
	}

	private static View findAny(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findAny(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}

package com.bribetor.icity.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the circle screens: open the tab, tap by words, confirm, read what was sent. */
class Circle {

	/** The main screen on its circle tab, signed in (the login screen's broadcast reloads the feed). */
	static Activity tab() {
		return tab(false);
	}

	/** The same, for a user the server made an admin at login (as the login screens store it). */
	static Activity tab(boolean admin) {
		Activity main = AppRun.startMain();
		// the start-up settings (ic_welcome_info holds is_admin) are in before the user signs in
		AppRun.sent("/icce/ic_welcome_info");
		AppRun.run(1000);
		AppRun.signIn((BaseActivity) main);
		if (admin) {
			((BaseActivity) main).setIsAdmin("0");
		}
		main.sendBroadcast(new Intent("action_login_refreshed"));
		main.findViewById(R.id.circleButton).performClick();
		AppRun.run(1000);
		return main;
	}

	/** Taps the first shown view whose words start with text (or the nearest tappable view holding it). */
	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		}
		AppRun.click(v);
		AppRun.run(200);
	}

	/** Taps the view with this id inside the list row that shows text. */
	static void tapInRow(Activity a, String text, int id) {
		tapInRow(a.getWindow().getDecorView(), text, id);
	}

	static void tapInRow(View root, String text, int id) {
		View row = row(root, text);
		row.findViewById(id).performClick();
		AppRun.run(500);
	}

	static View row(Activity a, String text) {
		return row(a.getWindow().getDecorView(), text);
	}

	/** The list row (a RecyclerView child) that shows text, scrolling the lists until it comes up. */
	static View row(View root, String text) {
		for (RecyclerView rv : lists(root, new ArrayList<RecyclerView>())) {
			int n = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
			for (int i = -1; i < n; i++) {
				if (i >= 0) {
					rv.scrollToPosition(i);
					AppRun.run(100);
				}
				for (int c = 0; c < rv.getChildCount(); c++) {
					if (find(rv.getChildAt(c), text) != null) {
						return inner(rv.getChildAt(c), text);
					}
				}
			}
		}
		throw new AssertionError("no row \"" + text + "\" in " + texts(root));
	}

	/** The innermost list row inside row that shows text (a row may hold a list of its own). */
	private static View inner(View row, String text) {
		for (RecyclerView rv : lists(row, new ArrayList<RecyclerView>())) {
			for (int c = 0; c < rv.getChildCount(); c++) {
				if (find(rv.getChildAt(c), text) != null) {
					return inner(rv.getChildAt(c), text);
				}
			}
		}
		return row;
	}

	/** Scrolls the screen's lists to their ends, as a user does to see older rows. */
	static void scrollToEnd(Activity a) {
		for (RecyclerView rv : lists(a.getWindow().getDecorView(), new ArrayList<RecyclerView>())) {
			if (rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) {
				rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
			}
		}
		AppRun.run(1000);
	}

	private static List<RecyclerView> lists(View v, List<RecyclerView> out) {
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof RecyclerView) {
				out.add((RecyclerView) v);
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					lists(((ViewGroup) v).getChildAt(i), out);
				}
			}
		}
		return out;
	}

	/**
	 * Taps a row the app keeps hidden in this version through the listener it still sets (the mine
	 * tab's "我的圈子").
	 */
	static void tapHidden(Activity a, String text) {
		View v = findAny(a.getWindow().getDecorView(), text);
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			throw new AssertionError("no row \"" + text + "\"");
		}
		v.performClick();
		AppRun.run(500);
	}

	private static View findAny(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().startsWith(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findAny(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static View find(View v, String text) {
		return AppRun.find(v, text, false);
	}

	static boolean shows(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	static String texts(View root) {
		StringBuilder b = new StringBuilder();
		collect(root, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Types into a field. */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Answers the app's confirm dialog (BaseActivity.showConfirm) with its OK button. */
	static String confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			throw new AssertionError("no confirm dialog");
		}
		String question = ((TextView) d.findViewById(R.id.dialogContent)).getText().toString();
		d.findViewById(R.id.confirmBt).performClick();
		AppRun.run(1000);
		return question;
	}

	/** What the last popup window shows. */
	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p == null || !p.isShowing()) {
			throw new AssertionError("no popup shown");
		}
		return p.getContentView();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen a screen opened, shown; fails when it opened none. */
	static Activity next(Activity from) {
		Activity next = AppRun.follow(from);
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " opened nothing");
		}
		AppRun.run(500);
		return next;
	}

	/** Hands a closed screen's result back to the screen that opened it for one. */
	static void result(Activity parent, Activity child) {
		ShadowActivity closed = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), closed.getResultCode(), closed.getResultIntent());
		AppRun.run(500);
	}

	/** Runs the looper until cond holds or about ms pass. */
	static void waitFor(long ms, Cond cond) {
		for (long t = 0; t < ms && !cond.holds(); t += 100) {
			AppRun.run(100);
		}
	}

	interface Cond {
		boolean holds();
	}
}

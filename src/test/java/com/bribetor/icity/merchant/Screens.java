package com.bribetor.icity.merchant;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/** The steps the merchant tests share: the way to the merchants, taps on list rows, a signed-in user. */
class Screens {

	/** A user id of the server's length: the order screens build order numbers from its tail (substring(27)). */
	static final String USER_ID = "4028b88160ff5c1a0160ff7d8e2a0042";
	static final String USER_ACCOUNT = "13900000001";

	/** Launcher → main screen → 服务 tab → 周边商户 in the app list; returns the merchant list screen. */
	static Activity openMerchants(boolean signedIn) {
		AppRun.server().clearRequests();
		Activity main = AppRun.startMain();
		if (signedIn) {
			signIn(main);
		}
		main.findViewById(R.id.togeButton).performClick();
		AppRun.run(1000);
		RecyclerView columns = (RecyclerView) main.findViewById(R.id.column_list_view);
		for (int i = 0; i < columns.getAdapter().getItemCount() && !tap(main, "周边商户"); i++) {
			columns.scrollToPosition(i);
			AppRun.run(300);
		}
		return AppRun.follow(main);
	}

	/** The merchant list as the app list's type-5 entry opens it (category food), after a sign-in when asked. */
	static Activity merchantList(boolean signedIn) {
		AppRun.server().clearRequests();
		if (signedIn) {
			signIn();
		}
		return AppRun.launch(com.bribetor.icity.ui.merchant.MerchantIndexActivity.class,
				new android.content.Intent().putExtra("category_key", "food"));
	}

	/** The first merchant's page (金城牛肉面馆, m001) as the merchant list opens it. */
	static Activity openDetail(boolean signedIn) {
		AppRun.server().clearRequests();
		if (signedIn) {
			signIn();
		}
		Activity detail = AppRun.launch(com.bribetor.icity.ui.merchant.MerchantDetailActivity.class,
				new android.content.Intent().putExtra("merchantId", "m001").putExtra("appCategoryKey", "food"));
		AppRun.run(700);
		return detail;
	}

	/** Stores the signed-in user before any screen is open. */
	static void signIn() {
		signIn(org.robolectric.Robolectric.buildActivity(BaseActivity.class).create().get());
	}

	/** Stores a signed-in user the way the login screen does, with a server-length user id. */
	static void signIn(Activity a) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("user_id", USER_ID);
		user.put("user_account", USER_ACCOUNT);
		user.put("user_mobile", USER_ACCOUNT);
		user.put("user_nick", "测试用户");
		((BaseActivity) a).setUserInfo(user);
	}

	/** Taps as a user does: the list row or the nearest enclosing view that handles taps (an app's frame, a button). */
	static boolean tap(Activity a, String text) {
		return tap(a.getWindow().getDecorView(), text);
	}

	static boolean tap(View root, String text) {
		View v = find(root, text);
		while (v != null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				if (!v.hasOnClickListeners()) {
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
					AppRun.run(500);
					return true;
				}
			}
			View frame = v.findViewById(R.id.app_frame);
			if (!v.hasOnClickListeners() && frame != null && frame.hasOnClickListeners()) {
				v = frame;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				AppRun.run(500);
				return true;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return false;
	}

	/** The shown text view holding exactly this text, else the first one starting with it. */
	static View find(View v, String text) {
		View exact = AppRun.find(v, text, true);
		return exact != null ? exact : AppRun.find(v, text, false);
	}

	/** Touches a tag of a tag layout (which takes the touches of its tags) at the tag holding this text. */
	static void touchTag(View root, String text) {
		View tag = find(root, text);
		while (!(tag.getParent() instanceof com.bribetor.icity.widget.FlowTag.FlowTagLayout)) {
			tag = (View) tag.getParent();
		}
		ViewGroup layout = (ViewGroup) tag.getParent();
		float x = (tag.getLeft() + tag.getRight()) / 2f;
		float y = (tag.getTop() + tag.getBottom()) / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		AppRun.run(300);
	}

	/** The texts shown in a popup window's content. */
	static java.util.List<String> texts(View root) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, java.util.List<String> out) {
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

	/** The server's merchant sign: MD5 of "icity-merchant:time:account:user id", upper case. */
	static String merchantSign(String time, String account, String userId) throws Exception {
		byte[] d = java.security.MessageDigest.getInstance("MD5")
				.digest(("icity-merchant:" + time + ":" + account + ":" + userId).getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** True when the screen shows this text (a selected view's text too). */
	static boolean shows(Activity a, String text) {
		for (String t : AppRun.texts(a)) {
			if (t.equals(text) || t.equals("[selected] " + text)) {
				return true;
			}
		}
		return false;
	}

	/** The content of the popup window shown last. */
	static View popup() {
		View content = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		// lays the popup's content out on a phone-sized area, as its window would
		content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		return content;
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	static void deliver(Activity from, Activity finished) {
		org.robolectric.Shadows.shadowOf(from).receiveResult(finished.getIntent(),
				org.robolectric.Shadows.shadowOf(finished).getResultCode(),
				org.robolectric.Shadows.shadowOf(finished).getResultIntent());
		AppRun.run(500);
	}

	/** Taps the digits on the secure number pad of a password field (the field is tapped first if its pad is closed). */
	static void type(com.lorvatix.mobile.sipedit.SipEditText field, String digits) {
		com.lorvatix.mobile.keyboard.SipKeyboard keyboard = field.getSipKeyboard();
		if (keyboard == null || !keyboard.isShowing()) {
			field.performClick();
			AppRun.run(300);
			keyboard = field.getSipKeyboard();
		}
		if (keyboard == null || !keyboard.isShowing()) {
			throw new AssertionError("the secure keyboard is not open");
		}
		View pad = keyboard.numericKeyboard;
		int w = keyboard.numericKeyboard.getKeyboardWidth();
		int h = keyboard.numericKeyboard.getKeyboardHeight();
		for (char c : digits.toCharArray()) {
			int d = c - '0';
			int row = d == 0 ? 3 : (d - 1) / 3;
			int col = d == 0 ? 1 : (d - 1) % 3;
			float x = w * (2 * col + 1) / 6f;
			float y = h * (2 * row + 1) / 8f;
			long t = android.os.SystemClock.uptimeMillis();
			pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
			pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		}
		AppRun.run(300);
	}

	/** The last toast shown. */
	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> params(String path) {
		Map<String, Object> r = AppRun.server().lastRequest(path);
		for (int i = 0; r == null && i < 20; i++) {
			AppRun.run(100);
			r = AppRun.server().lastRequest(path);
		}
		return r == null ? null : (Map<String, String>) r.get("params");
	}
}

package com.bribetor.icity.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.lorvatix.mobile.keyboard.SipKeyboard;
import com.lorvatix.mobile.sipedit.SipEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** What a user does on the wallet screens: taps and typing on the secure keyboard. */
final class Wallet {

	private Wallet() {
	}

	/** Stores a signed-in user the way the login screen does (BaseActivity.setUserInfo). */
	static void signIn(String userId) {
		AppRun.server();
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("user_id", userId);
		user.put("user_account", "13900000001");
		user.put("user_mobile", "13900000001");
		user.put("user_nick", "测试用户");
		Robolectric.buildActivity(BaseActivity.class).create().get().setUserInfo(user);
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	static void deliver(Activity from, Activity finished) {
		Shadows.shadowOf(from).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
		AppRun.run(300);
	}

	/** The camera stand-in's picture (a small JPEG) and the camera and storage permissions granted. */
	static void camera() {
		try {
			File pic = File.createTempFile("card", ".jpg");
			pic.deleteOnExit();
			ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", pic);
			System.setProperty("camera.picture", pic.getPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Taps a photo slot, picks 拍照 in the chooser, takes the picture and hands it back. */
	static void takePhoto(Activity screen, int slot) {
		tapId(screen, slot);
		DialogFragment chooser = (DialogFragment) screen.getFragmentManager().findFragmentByTag("DialogFragment");
		tap(chooser.getDialog().findViewById(R.id.photo_take_tv));
		Activity camera = AppRun.follow(screen);
		tapText(camera, "拍照");
		deliver(screen, camera);
	}

	/** Taps the scan button and takes the card's picture on the card camera; the picture goes back. */
	static void scanCard(Activity screen, int scanButton) {
		tapId(screen, scanButton);
		Activity camera = AppRun.follow(screen);
		tapText(camera, "拍照");
		deliver(screen, camera);
	}

	/** Confirms the picker popup shown last, on its current entry. */
	static void popupOk() {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.btn_ok));
	}

	/** Types into a plain field. */
	static void enter(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The parameters of the last request to a path. */
	@SuppressWarnings("unchecked")
	static Map<String, String> sent(String path) {
		Map<String, Object> request = AppRun.server().lastRequest(path);
		if (request == null) {
			throw new AssertionError("nothing sent to " + path);
		}
		return (Map<String, String>) request.get("params");
	}

	/** The parameters of every request to a path, oldest first. */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> sentAll(String path) {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Map<String, Object> request : AppRun.server().getRequests()) {
			if (path.equals(request.get("path"))) {
				all.add((Map<String, String>) request.get("params"));
			}
		}
		return all;
	}

	/** Taps the view with this id. */
	static void tapId(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Taps the first shown text starting with text (or the clickable row holding it). */
	static void tapText(Activity a, String text) {
		View v = AppRun.find(a.getWindow().getDecorView(), text, false);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + AppRun.texts(a));
		}
		tap(v);
	}

	/** Taps a view: the nearest clickable one holding it, or the list row holding it. */
	static void tap(View v) {
		while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				AppRun.run(300);
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
		AppRun.run(300);
	}

	/** Taps the field, then the digits on the secure number pad that opens. */
	static void type(SipEditText field, String digits) {
		tap(field);
		SipKeyboard keyboard = field.getSipKeyboard();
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
			press(pad, w * (2 * col + 1) / 6f, h * (2 * row + 1) / 8f);
		}
		AppRun.run(100);
	}

	/** Taps the number pad's delete key. */
	static void backspace(SipEditText field) {
		SipKeyboard keyboard = field.getSipKeyboard();
		int w = keyboard.numericKeyboard.getKeyboardWidth();
		int h = keyboard.numericKeyboard.getKeyboardHeight();
		press(keyboard.numericKeyboard, w * 5 / 6f, h * 7 / 8f);
		AppRun.run(100);
	}

	private static void press(View pad, float x, float y) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}

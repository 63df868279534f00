/*
 * Drives the two ways a user becomes the TV module's user: a city user with no TV bound scans the
 * TV's QR code, and a guest logs in through the city app's login screens. frame paints a QR code
 * into a raw camera preview buffer, show brings up the scanner's preview surface and hands that
 * buffer to its camera, and pullDown plays the refresh gesture on the home tab. Each test opens
 * the module with Tv.open and checks the parameters of the requests the app sent, read with
 * Tv.sent, and what the screens show. Requests are cleared before a step so that Tv.sent waits for
 * that step's request instead of returning an earlier one.
 */
package com.bribetor.icity.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.LoginActivity;
import com.cyvotix.R;
import com.cyvotix.ui.MainActivity;
import com.cyvotix.ui.qrcode.MipcaActivityCapture;
import com.cyvotix.ui.user.LoginPromptActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Becoming the module's user: a guest logs in through the city app; a city user binds the TV by scanning its code. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

	/** A camera preview frame (its luminance plane, then the colour planes) showing the QR code of text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// For short text the matrix is 200 pixels a side, and the placement below centres whatever
		// size it has.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// A YUV 4:2:0 buffer holds width*height luminance bytes followed by half as many colour
		// bytes, so a 640x480 preview takes 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Everything starts at 255, so the decoder sees a white background around the code.
		Arrays.fill(frame, (byte) 255);
		// These offsets centre the code and assume the preview is at least as large as it; for
		// 640x480 and a 200-pixel code, left is 220 and top is 140.
		int left = (width - code.getWidth()) / 2;
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Dark modules become black luminance bytes, addressed row by row: with the
					// numbers above, module (x, y) lands at (140 + y) * 640 + 220 + x.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	/** The camera shows a TV's code to the scanner: its preview surface is up and it hands over a frame. */
	private static void show(MipcaActivityCapture scanner, String code) throws Exception {
		// Calling surfaceCreated on every registered callback is what a real surface would do, and
		// it is what makes the scanner start its camera.
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The loop runs over a copy, so a callback that adds or removes callbacks while it runs
		// does not disturb the iteration.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
		}
		// The scanner keeps its camera in a private field, read here by reflection; renaming that
		// field breaks this helper.
		java.lang.reflect.Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		// The frame is built at the size the camera reports for its preview, so the buffer the
		// scanner receives has the layout it expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		// The wait covers decoding the frame, the binding request and its reply.
		AppRun.run(1500);
	}

	@Test
	public void aCityUserWithoutATvScansTheTvsCodeFromHomeAndIsBound() throws Exception {
		MainActivity tv = Tv.open(Tv.UNBOUND);
		// The camera permission is granted up front, as for a user who has already allowed it.
		shadowOf(tv.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Tv.tap(tv, R.id.loginorbinding);
		MipcaActivityCapture scanner = (MipcaActivityCapture) Tv.next(tv);

		// a code that is no TV's: the scanner says so and keeps scanning
		show(scanner, "IPTV0939999");
		assertEquals("IPTV0939999", Tv.sent("/itv/userBinding").get("iptvAccount"));
		assertEquals("绑定失败,请扫描电视上的二维码!", ShadowToast.getTextOfLatestToast());
		assertFalse(scanner.isFinishing());

		// Clearing here means the assertions below read the second binding request and not the
		// refused one.
		AppRun.server().clearRequests();
		show(scanner, "IPTV0931002");
		Map<String, String> bind = Tv.sent("/itv/userBinding");
		assertEquals("IPTV0931002", bind.get("iptvAccount"));
		// itv10002 is the module's user id for the unbound phone, and userMdn carries that phone
		// itself.
		assertEquals("itv10002", bind.get("userId"));
		assertEquals(Tv.UNBOUND, bind.get("userMdn"));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(scanner.isFinishing());

		// Pausing and resuming the main screen, as when the scanner closes, is what makes it show
		// the user as bound and hide the scan button.
		Tv.back(tv);
		assertFalse(tv.findViewById(R.id.loginorbinding).isShown());
		Tv.tab(tv, R.id.btn_mine);
		assertTrue(Tv.shown(tv).contains("电视账号：IPTV0931002"));
	}

	/** Pulls the home tab down past its header and lets go, as a user refreshes it. */
	private static void pullDown(MainActivity tv) {
		View spring = tv.findViewById(R.id.pullrefreshlayout);
		long t = SystemClock.uptimeMillis();
		// The gesture goes down at y=50, moves in nine steps from 100 to 500 with rising event
		// times, and lifts at 500, a pull of 450 pixels.
		spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 500; y += 50) {
			spring.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
		// The long wait lets the refresh request finish and the home tab redraw.
		AppRun.run(2500);
	}

	@Test
	public void aGuestLogsInThroughTheCityAppAndHomeRefreshesForTheUser() {
		// With a null phone the module is entered as a guest, whose home lists hot films but has
		// no recommendations.
		MainActivity tv = Tv.open(null);
		List<String> home = Tv.shown(tv);
		assertTrue(home.toString(), home.contains("热门电影") && !home.contains("为你推荐"));
		Tv.tab(tv, R.id.btn_mine);
		assertTrue(Tv.shown(tv).contains("游客"));
		Tv.tap(tv, "未登录，点击登录");
		Activity prompt = Tv.next(tv);
		assertTrue(prompt instanceof LoginPromptActivity);
		Tv.tap(prompt, "确定");
		// peek reads the intent without consuming it, so Tv.next can still follow the login screen
		// that was started.
		Intent toLogin = shadowOf(prompt).peekNextStartedActivityForResult().intent;
		assertEquals("webapp", toLogin.getStringExtra("from"));
		Activity login = Tv.next(prompt);
		assertTrue(login instanceof LoginActivity);
		((TextView) login.findViewById(com.bribetor.icity.R.id.mobile_et)).setText(Tv.BOUND);
		Tv.tap(login, "下一步");
		AppRun.run(1000);
		((TextView) login.findViewById(com.bribetor.icity.R.id.password_et)).setText("abc123");
		Tv.tap(login, "登录");
		AppRun.run(1000);
		assertTrue(login.isFinishing());

		AppRun.server().clearRequests();
		// The login screen's result is handed back by hand, and that triggers the module's own
		// login for this city user.
		Tv.result(prompt, login);
		assertEquals(Tv.BOUND, Tv.sent("/itv/icity2ItvUserLogin").get("userPhone"));
		assertTrue(prompt.isFinishing());
		// Leaving the mine tab and coming back makes it draw again with the new TV account.
		Tv.tab(tv, R.id.btn_main);
		Tv.tab(tv, R.id.btn_mine);
		assertTrue(Tv.shown(tv).contains("电视账号：IPTV0931001"));

		// home, pulled down, shows what the server has for this user
		Tv.tab(tv, R.id.btn_main);
		pullDown(tv);
		// The refresh asks for the home page with the module id of the user who just logged in.
		assertEquals("itv10001", Tv.sent("/itv/getIndexInfo").get("userId"));
		home = Tv.shown(tv);
		assertTrue(home.toString(), home.contains("为你推荐"));
	}
}

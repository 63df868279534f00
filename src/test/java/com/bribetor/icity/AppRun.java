package com.bribetor.icity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.bribetor.basic.icityrequest.utils.Constants;
import com.bribetor.icity.service.OperationLogService;

import stubserver.StubServer;

/**
 * Runs the app the way its host does, under Robolectric: the server stand-in first, then activities
 * launched with their intents, the main looper and the app's background threads let run, and the
 * activities each screen starts followed.
 */
public class AppRun {

	/**
	 * The server stand-in, started once. When its port is taken (another run on this machine), it
	 * takes a free one; on any port but 18080 the app's server settings are pointed at it.
	 */
	public static StubServer server() {
		try {
			StubServer s = StubServer.start();
			if (s.getPort() != 18080 && !System.getProperty("server.url", "").contains(":" + s.getPort() + "/")) {
				movePort(":" + s.getPort() + "/");
			}
			return s;
		} catch (java.net.BindException taken) {
			try {
				System.setProperty("icity.stub.port", "0");
				StubServer s = StubServer.start();
				movePort(":" + s.getPort() + "/");
				return s;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void movePort(String port) throws Exception {
		java.util.Properties config = new java.util.Properties();
		config.load(AppRun.class.getResourceAsStream("/assets/config.properties"));
		for (String key : config.stringPropertyNames()) {
			System.setProperty(key, config.getProperty(key).replace(":18080/", port));
		}
		java.lang.reflect.Method init = com.bribetor.icity.util.Configuration.class.getDeclaredMethod("init");
		init.setAccessible(true);
		init.invoke(null);
		Constants.SERVER_URL = Constants.SERVER_URL.replace(":18080/", port);
		Constants.SMART_BUS_URL = Constants.SMART_BUS_URL.replace(":18080/", port);
		Constants.SERVER_WARNING_WEATHER_URL = Constants.SERVER_WARNING_WEATHER_URL.replace(":18080/", port);
		Constants.TEMP_URL = Constants.TEMP_URL.replace(":18080/", port);
	}

	/** The parameters of the last request to a server path, waiting a few seconds for it to come. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> sent(String path) {
		for (int i = 0; i < 50 && server().lastRequest(path) == null; i++) {
			run(100);
		}
		Map<String, Object> r = server().lastRequest(path);
		if (r == null) {
			throw new AssertionError("nothing sent to " + path);
		}
		return (Map<String, String>) r.get("params");
	}

	/** Lets the main looper and the background threads run for about ms milliseconds. */
	public static void run(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t += 50) {
			looper.idleFor(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		looper.idle();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		bindLogService();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		c.setup();
		run(300);
		return c.get();
	}

	private static android.app.Application boundApp;

	/** Binding the task log service hands over its binder, as on a device (Robolectric's own bind gives none). */
	private static void bindLogService() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		if (app != boundApp) {
			boundApp = app;
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OperationLogService.class),
					Robolectric.setupService(OperationLogService.class).onBind(null));
		}
	}

	/**
	 * Starts the app from its launcher and follows it to the main screen (a guide's skip tapped as
	 * a user does); returns the main screen.
	 */
	public static Activity startMain() {
		server();
		Activity screen = launch(com.bribetor.icity.ui.WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		for (int i = 0; i < 5 && !(screen instanceof com.bribetor.icity.ui.MainActivity); i++) {
			Activity next = null;
			for (int t = 0; t < 40 && next == null; t++) {
				run(250);
				next = follow(screen);
			}
			if (next == null && click(screen, "跳过")) {
				next = follow(screen);
			}
			if (next == null) {
				throw new IllegalStateException(screen.getClass().getName() + " opened nothing");
			}
			screen = next;
		}
		return screen;
	}

	/** Stores a signed-in user the way the login screen stores the server's reply (BaseActivity.setUserInfo). */
	public static void signIn(com.bribetor.icity.ui.BaseActivity a) {
		java.util.Map<String, Object> user = new java.util.HashMap<String, Object>();
		user.put("user_id", USER_ID);
		user.put("user_account", USER_ACCOUNT);
		user.put("user_mobile", USER_ACCOUNT);
		user.put("user_nick", "测试用户");
		a.setUserInfo(user);
	}

	public static final String USER_ID = "u1001";
	public static final String USER_ACCOUNT = "13900000001";

	/** The next activity that a screen started, created and shown; null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			ComponentName c = next.getComponent();
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
			return launch(cls, next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a user sees on the screen, in layout order; a checked or selected control is marked. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				boolean on = v.isSelected() || (v instanceof CompoundButton && ((CompoundButton) v).isChecked());
				out.add((on ? "[selected] " : "") + t.toString().trim().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Taps the first visible view whose text starts with text (or the clickable view around it); false when there is none. */
	public static boolean click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text, false);
		if (v == null) {
			return false;
		}
		click(v);
		return true;
	}

	/** Taps v, or the clickable view around it when v takes no clicks. */
	public static void click(View v) {
		// a tap on a view that takes no clicks lands on the clickable view around it
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		run(300);
	}

	/** The first visible text view under v whose text (trimmed) starts with text, or equals it when exact; null when none. */
	public static View find(View v, String text, boolean exact) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (exact ? t.equals(text) : t.startsWith(text)) {
				return v;
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text, exact);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public static void print(Activity a) {
		System.out.println("== " + a.getClass().getName());
		if (a instanceof android.support.v4.app.FragmentActivity) {
			for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
				if (f.isVisible() && f.getView() != null && f.getView().isShown()) {
					System.out.println("   [shown] " + f.getClass().getSimpleName());
				}
			}
		}
		for (String t : texts(a)) {
			System.out.println("   " + t);
		}
	}

	/** A 1x1 GIF and a small JPEG in the phone's camera folder, as the album picker hands their paths over. */
	public static File[] galleryPictures() throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File gif = new File(dir, "dance.gif");
		FileOutputStream out = new FileOutputStream(gif);
		out.write(new byte[] { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1,
				',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';' });
		out.close();
		File jpg = new File(dir, "flower.jpg");
		out = new FileOutputStream(jpg);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return new File[] { gif, jpg };
	}
}

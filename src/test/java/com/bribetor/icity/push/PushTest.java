/*
 * Feeds push payloads to the app as JPush broadcasts, or through the MiPush receiver, and follows
 * the screens they open under Robolectric. While the app runs, a tapped notification opens
 * PushMainActivity. That screen passes the payload as extra to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes, and openedWhileRunning then calls onNewIntent on the
 * running main screen as the system would. The payload's type code picks the outcome: a tab
 * switch, a screen to start, an entry in a saved message list, or only the unread dot. Saved
 * messages are kept per user under AppRun.USER_ID, in one preferences file for plain messages and
 * another for circle ones.
 */
package com.bribetor.icity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.receiver.MiPushMessageReceiver;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.MainActivity;
import com.bribetor.icity.ui.WelcomeActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.PushMainActivity;
import com.bribetor.icity.ui.govWork.WorkMainActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.ui.sys.MyWalletActivity;
import com.bribetor.icity.ui.sys.MyWalletCardActivity;
import com.bribetor.icity.ui.sys.OpenWalletActivity;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.widget.OpenWalletConfirmDialog;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Pushes as the push service hands them to the app (JPushReceiver), and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * A news push, type 44, with news id n01; it is expected back unchanged as the main screen's
	 * extra and must open the detail screen with that id.
	 */
	private static final String NEWS_PUSH = "{\"type\":\"44\",\"newsType\":\"00A\",\"id\":\"n01\",\"app_name\":\"城市新闻\"}";

	private static void broadcast(String action, String extra) {
		Application app = RuntimeEnvironment.getApplication();
		// The message body is empty; the payload rides in EXTRA_EXTRA.
		Intent push = new Intent(action).putExtra(JPushInterface.EXTRA_MESSAGE, "").putExtra(JPushInterface.EXTRA_EXTRA, extra);
		// setPackage limits delivery to this app's own receivers.
		push.setPackage(app.getPackageName());
		app.sendBroadcast(push);
		AppRun.run(300);
	}

	/** The tab the main screen shows. */
	private static String shownTab(Activity main) {
		// The four tab fragments by tag; the first one not hidden is the shown tab, and null comes
		// back when all are hidden.
		for (String tag : new String[] { "index", "server", "circle", "mine" }) {
			if (!((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).isHidden()) {
				return tag;
			}
		}
		return null;
	}

	/** A tapped notification while the app runs: the push screen hands the payload to the running main screen. */
	private static Activity tapWhileRunning(Activity main, String extra) {
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
		return openedWhileRunning(main, extra);
	}

	/** The push screen a tapped notification opened hands the payload to the running main screen. */
	private static Activity openedWhileRunning(Activity main, String extra) {
		// The tapped notification must have started the push screen, carrying the payload as
		// extra.
		Activity push = AppRun.follow(main);
		assertTrue(push instanceof PushMainActivity);
		assertEquals(extra, push.getIntent().getStringExtra("extra"));
		AppRun.run(300);
		// getNextStartedActivity takes the intent off the queue, so later follows see only what
		// comes after it.
		Intent toMain = shadowOf(push).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// With CLEAR_TOP the system reuses the running main screen instead of stacking a new one,
		// which the next call imitates.
		assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(push.isFinishing());
		// the system brings the running main screen forward with it
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
		// Gives the main screen time to act on the new intent before the caller checks it.
		AppRun.run(800);
		return main;
	}

	@Test
	public void aTappedNotificationWhileTheAppRunsSwitchesTheMainTab() {
		Activity main = AppRun.startMain();
		// The main screen opens on the index tab; type 46 then shows mine, and type 43 brings back
		// index.
		assertEquals("index", shownTab(main));
		tapWhileRunning(main, "{\"type\":\"46\"}");
		assertEquals("mine", shownTab(main));
		tapWhileRunning(main, "{\"type\":\"43\"}");
		assertEquals("index", shownTab(main));
	}

	@Test
	public void aTappedNotificationStartsAClosedAppAndOpensItsNews() {
		// Closes every screen the app tracks, so the push finds no running app and starts the
		// launcher itself.
		CompleteQuit.getInstance().exit();
		AppRun.server();
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, NEWS_PUSH);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
		Activity screen = AppRun.launch(WelcomeActivity.class, start);
		// the launcher, the guide of a new version (skipped), then the main screen with the payload
		for (int i = 0; i < 5 && !(screen instanceof MainActivity); i++) {
			Activity next = null;
			for (int t = 0; t < 40 && next == null; t++) {
				AppRun.run(250);
				next = AppRun.follow(screen);
			}
			if (next == null && AppRun.click(screen, "跳过")) {
				next = AppRun.follow(screen);
			}
			assertNotNull(screen.getClass().getName() + " opened nothing", next);
			screen = next;
		}
		// The payload reached the main screen unchanged, and the main screen then opens the news
		// itself.
		assertEquals(NEWS_PUSH, screen.getIntent().getStringExtra("extra"));
		Activity news = AppRun.follow(screen);
		assertTrue(news instanceof NewsCommonDetailActivity);
		assertEquals("n01", news.getIntent().getStringExtra("news_id"));
	}

	@Test
	public void eachPushTypeOpensItsScreen() {
		Activity main = AppRun.startMain();
		AppRun.run(1000);

		tapWhileRunning(main, "{\"type\":\"41\",\"id\":\"ad41\"}");
		// Type 41 looks the ad up by id: the regex pulls ad_key out of the request's params string
		// and it must be ad41. The reply's name and page address then reach H5ViewActivity.
		assertEquals("ad41", AppRun.server().lastRequest("/icce/ic_get_ad_info").get("params").toString().replaceAll(".*ad_key=(\\w+).*", "$1"));
		Activity ad = AppRun.follow(main);
		assertTrue(ad instanceof H5ViewActivity);
		assertEquals("春季义诊", ad.getIntent().getStringExtra("appName"));
		assertEquals("http://127.0.0.1:" + AppRun.server().getPort() + "/h5/ad41.html", ad.getIntent().getStringExtra("HTTPURL"));

		// an app of the city tab's list, by its code
		tapWhileRunning(main, "{\"type\":\"42\",\"app_code\":\"govwork\"}");
		// Type 42 opens the app named by app_code.
		assertTrue(AppRun.follow(main) instanceof WorkMainActivity);

		// the weather page, at the weather server's address
		tapWhileRunning(main, "{\"type\":\"60\"}");
		Activity weather = AppRun.follow(main);
		assertTrue(weather instanceof H5ViewActivity);
		assertEquals("http://127.0.0.1:" + AppRun.server().getPort() + "/common/weather/weatherIndex",
				weather.getIntent().getStringExtra("HTTPURL"));

		// the orange shop wants a signed-in user
		tapWhileRunning(main, "{\"type\":\"47\"}");
		// Without a signed-in user, type 47 leads to the sign-in screen.
		assertTrue(AppRun.follow(main) instanceof LoginActivity);
		// a signed-in user of an area without a shop is told so, on the screen
		AppRun.signIn((BaseActivity) main);
		// An empty orange_url in the saved init params stands for an area without a shop.
		Map<String, Object> noShop = new java.util.HashMap<String, Object>();
		noShop.put("orange_url", "");
		((BaseActivity) main).savaInitParams(noShop);
		tapWhileRunning(main, "{\"type\":\"47\"}");
		assertEquals("橙币商城地址为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customMessagesAreKeptNewestFirstForTheUserAndAnnounced() {
		Activity main = AppRun.startMain();
		AppRun.signIn((BaseActivity) main);
		// Two custom messages arrive oldest first: type 33, then type 40.
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"33\",\"title\":\"新应用上线\"}");
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"40\",\"title\":\"您的提问有了新回答\",\"key\":\"q01\"}");
		String kept = main.getSharedPreferences("ic_my_message_info", Context.MODE_PRIVATE).getString(AppRun.USER_ID, "");
		List<Map<String, String>> messages = JSONUtil.readJsonListMap(kept);
		// Kept newest first: the type 40 message is at index 0 with state 00A, and the type 33 one
		// is at 1.
		assertEquals(2, messages.size());
		assertEquals("您的提问有了新回答", messages.get(0).get("title"));
		assertEquals("00A", messages.get(0).get("state"));
		assertEquals("新应用上线", messages.get(1).get("title"));

		// a reply to the user's comment only lights the dot
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"38\"}");
		assertEquals(View.VISIBLE, main.findViewById(R.id.infoDot).getVisibility());
		// Type 38 adds nothing to the list, which still holds 2.
		assertEquals(2, JSONUtil.readJsonListMap(
				main.getSharedPreferences("ic_my_message_info", Context.MODE_PRIVATE).getString(AppRun.USER_ID, "")).size());

		// circle messages have their own list
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"531\",\"userNick\":\"吃货小王\"}");
		// Circle messages go to their own preferences file under the same user key.
		String circle = main.getSharedPreferences("ic_circle_message_info", Context.MODE_PRIVATE).getString(AppRun.USER_ID, "");
		assertEquals("吃货小王", JSONUtil.readJsonListMap(circle).get(0).get("userNick"));
	}

	/** On a Xiaomi phone its push receiver hands a tapped notification and a pass-through message on as JPush's. */
	@Test
	public void xiaomiPushOpensTheNewsAndKeepsTheMessageAsJPushDoes() {
		// Marks the phone as one where the MiPush path applies; it is cleared in finally so later
		// tests do not inherit it.
		System.setProperty("mipush.miui", "true");
		try {
			Activity main = AppRun.startMain();
			AppRun.signIn((BaseActivity) main);
			MiPushMessageReceiver receiver = new MiPushMessageReceiver();
			MiPushMessage clicked = new MiPushMessage();
			clicked.setContent(NEWS_PUSH);
			receiver.onNotificationMessageClicked(RuntimeEnvironment.getApplication(), clicked);
			// The click goes through the same push screen to the running main screen, which then
			// opens the news detail.
			openedWhileRunning(main, NEWS_PUSH);
			Activity news = AppRun.follow(main);
			assertTrue(news instanceof NewsCommonDetailActivity);
			assertEquals("n01", news.getIntent().getStringExtra("news_id"));

			MiPushMessage passThrough = new MiPushMessage();
			passThrough.setContent("{\"type\":\"33\",\"title\":\"新应用上线\"}");
			// A pass-through message is saved like a JPush custom message, at the head of the
			// user's list.
			receiver.onReceivePassThroughMessage(RuntimeEnvironment.getApplication(), passThrough);
			String kept = main.getSharedPreferences("ic_my_message_info", Context.MODE_PRIVATE).getString(AppRun.USER_ID, "");
			assertEquals("新应用上线", JSONUtil.readJsonListMap(kept).get(0).get("title"));
		} finally {
			System.clearProperty("mipush.miui");
		}
	}

	/** The old wallet a type-36 message opens (MyMessageAcitvity's row, plain intent): a withdrawal with no pay password opens the wallet first. */
	@Test
	@SuppressWarnings("unchecked")
	public void aWalletWithoutPayPasswordIsOpenedWithNameIdCardAndPassword() {
		Activity main = AppRun.startMain();
		AppRun.signIn((BaseActivity) main);
		Activity wallet = AppRun.launch(MyWalletActivity.class, new Intent());
		AppRun.run(800);
		wallet.findViewById(R.id.get_money_button).performClick();
		// With no pay password set, the withdrawal button shows the confirm dialog instead of the
		// withdrawal screen.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof OpenWalletConfirmDialog);
		confirm.findViewById(R.id.confirmBt).performClick();
		Activity open = AppRun.follow(wallet);
		assertTrue(open instanceof OpenWalletActivity);
		// the signed-in user's mobile is known: the real name comes first
		assertEquals(View.VISIBLE, open.findViewById(R.id.third_page).getVisibility());
		((EditText) open.findViewById(R.id.input_user_name)).setText("张三");
		((EditText) open.findViewById(R.id.input_user_id_card)).setText("620102199001011233");
		// Once the name and ID number are filled in, the page moves on to setting the password.
		open.findViewById(R.id.login_finish).performClick();
		assertEquals(View.VISIBLE, open.findViewById(R.id.four_page).getVisibility());
		// The password box's last child is the edit text that takes the digits.
		ViewGroup password = (ViewGroup) open.findViewById(R.id.alipay_psw_first);
		((EditText) password.getChildAt(password.getChildCount() - 1)).setText("112233");
		open.findViewById(R.id.alipay_psw_finish).performClick();
		AppRun.run(800);
		// The set-password post carries method 00A, the entered name and ID number, and the
		// password as its MD5 hash rather than as typed.
		Map<String, String> sent = (Map<String, String>) AppRun.server().lastRequest("/icce/icity_set_pay_pwd").get("params");
		assertEquals("00A", sent.get("method"));
		assertEquals("张三", sent.get("user_name"));
		assertEquals("620102199001011233", sent.get("user_id_card"));
		assertEquals(MD5Util.toMD5("112233"), sent.get("pay_pwd"));
		assertTrue(open.isFinishing());
		// with the pay password set, the same button opens the withdrawal
		wallet.findViewById(R.id.get_money_button).performClick();
		// Once the password is set, the same button goes straight to the withdrawal screen.
		assertTrue(AppRun.follow(wallet) instanceof MyWalletCardActivity);
	}
}

package com.bribetor.icity;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.icity.ui.MainActivity;
import com.bribetor.icity.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The README's start command: starts the server stand-in, then the app from its manifest under
 * Robolectric (the Application, then the launcher activity), lets its timers run, follows the
 * screens it opens (tapping a guide's skip as a user does) and prints what each shows; on the
 * main screen, each tab in turn; last, the requests the stand-in received. Not a test: run it with
 * -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		AppRun.server();
		Activity screen = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		for (int i = 0; screen != null && i < 4; i++) {
			AppRun.run(6000);
			AppRun.print(screen);
			if (screen instanceof MainActivity) {
				for (String tab : new String[] { "服务", "圈子", "我的" }) {
					AppRun.click(screen, tab);
					AppRun.run(3000);
					System.out.println("-- tab " + tab);
					AppRun.print(screen);
				}
				break;
			}
			Activity next = AppRun.follow(screen);
			// a guide waits for the user: tap its skip
			if (next == null && AppRun.click(screen, "跳过")) {
				next = AppRun.follow(screen);
			}
			screen = next;
		}
		System.out.println("== requests the server stand-in received");
		for (Map<String, Object> r : AppRun.server().getRequests()) {
			System.out.println("   " + r.get("method") + " " + r.get("path") + " " + r.get("params") + " " + r.get("headers"));
		}
	}
}

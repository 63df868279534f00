package com.bribetor.icity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheMainScreenWithItsTabs() {
		Activity main = AppRun.startMain();
		assertTrue(main instanceof MainActivity);
		// the start-up calls reached the server with the signing headers
		Map<String, Object> init = AppRun.server().lastRequest("/icce/ic_welcome_info");
		assertNotNull(init);
		assertNotNull(((Map<?, ?>) init.get("headers")).get("sign"));
	}
}

package com.bribetor.icity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bribetor.icity.ui.CircleFragment;
import com.bribetor.icity.ui.CityServerFragment;
import com.bribetor.icity.ui.IndexNewFragment;
import com.bribetor.icity.ui.Location;
import com.bribetor.icity.ui.MainActivity;
import com.bribetor.icity.ui.MineFragment;
import com.bribetor.icity.util.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheMainScreenAndEachTabShowsItsFragment() {
		Activity main = AppRun.startMain();
		assertTrue(main instanceof MainActivity);
		// Before any tap, the first tab's fragment is the visible one.
		assertEquals(IndexNewFragment.class, shown((MainActivity) main));
		// the start-up calls reached the server with the signing headers
		Map<String, Object> init = AppRun.server().lastRequest("/icce/ic_welcome_info");
		assertNotNull(init);
		assertNotNull(((Map<?, ?>) init.get("headers")).get("sign"));

		AppRun.click(main, "服务");
		assertEquals(CityServerFragment.class, shown((MainActivity) main));
		AppRun.click(main, "圈子");
		assertEquals(CircleFragment.class, shown((MainActivity) main));
		AppRun.click(main, "我的");
		assertEquals(MineFragment.class, shown((MainActivity) main));
		// Coming back to 资讯 after the other three tabs checks that switching also works back to
		// the starting fragment.
		AppRun.click(main, "资讯");
		assertEquals(IndexNewFragment.class, shown((MainActivity) main));
	}

	@Test
	public void theLocationFixReachesCacheAndAFailedFixKeepsThePreviousOne() {
		// The city this test expects the fix to report is set through this property; the finally
		// block clears it and the error code so no later test sees them.
		System.setProperty("icity.location.city", "天水市");
		try {
			Location.getInstance().mLocationClient.startLocation();
			AppRun.run(100);
			assertEquals("天水市", Cache.LOCATION_CITY_NAME);
			// The fix's city 天水市 yields code 938 and the name 天水 without its 市.
			assertEquals("938", Cache.CITY_CODE);
			assertEquals("天水", Cache.CITY_NAME);

			System.setProperty("icity.location.city", "白银市");
			// With error code 12 the second fix counts as failed, so Cache still holds 天水市 and 938
			// rather than 白银市.
			System.setProperty("icity.location.errorcode", "12");
			Location.getInstance().mLocationClient.startLocation();
			AppRun.run(100);
			assertEquals("天水市", Cache.LOCATION_CITY_NAME);
			assertEquals("938", Cache.CITY_CODE);
		} finally {
			System.clearProperty("icity.location.city");
			System.clearProperty("icity.location.errorcode");
		}
	}

	/**
	 * Returns the class of the single visible tab fragment and ignores any other fragments the
	 * manager holds; the assertion fails when zero or more than one tab fragment is visible.
	 */
	private static Class<?> shown(MainActivity main) {
		List<Class<?>> shown = new ArrayList<Class<?>>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible() && (f instanceof IndexNewFragment || f instanceof CityServerFragment
					|| f instanceof CircleFragment || f instanceof MineFragment)) {
				shown.add(f.getClass());
			}
		}
		assertEquals(1, shown.size());
		return shown.get(0);
	}
}

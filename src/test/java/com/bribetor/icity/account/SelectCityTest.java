package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.sys.SelectCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switching the city from the news tab: the choice is stored and every tab that listens reloads for it. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

	@Test
	public void aPickedCityIsStoredAndEveryTabReloadsForIt() {
		Activity main = AppRun.startMain();
		Steps.tap(main, "兰州");
		Activity pick = Steps.next(main);
		assertTrue(pick instanceof SelectCityActivity);
		AppRun.run(1000);
		Steps.shows(pick, "白银");
		AppRun.server().clearRequests();
		Steps.tap(pick, "白银");
		AppRun.run(1500);
		assertTrue(pick.isFinishing());
		assertEquals("943", ((BaseActivity) main).getAreaCode());
		assertEquals("白银", ((BaseActivity) main).getAreaName());
		// the city tab's app list and the circle feed ask again for the new city
		assertEquals("943", AppRun.sent("/icce5/icity_app_list").get("area_code"));
		assertEquals("943", AppRun.sent("/icce5/icity_get_all_article").get("area_code"));
		Steps.shows(main, "白银");
	}
}

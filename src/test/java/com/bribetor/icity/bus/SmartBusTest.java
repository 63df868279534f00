/*
 * Checks that the legacy bus home's 站点 tab lists nearby stops in two orders of events. The first
 * is after the activity is recreated, as on a screen turn. The second is after the tab was shown
 * before the first location fix and is then shown again. Each test calls AppRun.startMain before
 * building the activity.
 */
package com.bribetor.icity.bus;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.ui.smartbus.SmartBusMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The legacy bus home, opened when the server's app list names it (BaseActivity type 4). */
@RunWith(RobolectricTestRunner.class)
public class SmartBusTest {

	@Test
	public void afterTheScreenTurnsTheStopsTabListsTheNearbyStops() {
		AppRun.startMain();
		ActivityController<SmartBusMainActivity> home = Robolectric.buildActivity(SmartBusMainActivity.class, new Intent()).setup();
		AppRun.run(1000);
		// recreate() replaces the activity instance, so every later step reads home.get() rather
		// than an instance kept from before.
		home.recreate();
		AppRun.run(1000);
		Activity turned = home.get();
		AppRun.click(turned, "站点");
		AppRun.run(1500);
		assertTrue(AppRun.texts(turned).toString(), AppRun.texts(turned).contains("西关什字"));
	}

	@Test
	public void stopsTabShownBeforeTheFirstFixListsTheNearbyStopsWhenShownAgain() {
		AppRun.startMain();
		Activity home = Robolectric.buildActivity(SmartBusMainActivity.class, new Intent()).setup().get();
		AppRun.run(1000);
		BusRun.showBeforeTheFix(home, "站点");
		AppRun.click(home, "线路");
		AppRun.click(home, "站点");
		AppRun.run(1500);
		assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("西关什字"));
	}
}

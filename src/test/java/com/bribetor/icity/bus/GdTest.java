/*
 * Robolectric tests of the smart-bus pages that take their data from the map service, run with the
 * system property icity.location.city set to 白银市 for every test and cleared afterwards. All cases
 * but the line-map one start from home(): it accepts the city-switch prompt and opens 智能公交 from
 * the 服务 tab. The cases check four things: the map-service stops fragment is shown, line and stop
 * searches open the map-service line and stop screens, and transfer plans open their step and map
 * screens. They also check that stored line history and favourites keep their order, and that
 * repeated picks appear once in a history. The lines, tapInRow and count helpers read lists and
 * screen texts for those checks.
 */
package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.bribetor.icity.AppRun;
import com.amap.api.maps.MapView;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsmartbus.New2BusTransferMapInfoActivity;
import com.bribetor.icity.ui.smartBusGD.GDBusTransferInfoActivity;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusAMapActivity;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusLineInfoActivity;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusStationLineListActivity;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusStationsFragment;
import com.bribetor.icity.util.JSONUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In a city other than Lanzhou (白银, where the location puts the device) the bus
 * home shows the pages on the map service's data: lines, stops and transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class GdTest {

	@Before
	public void inBaiyin() {
		// The property is set before each test so the located city differs from the app's current
		// one, which is what makes the switch prompt in home() appear.
		System.setProperty("icity.location.city", "白银市");
	}

	@After
	public void back() {
		// System properties live for the whole JVM, so clearing the property keeps it from
		// reaching later test classes.
		System.clearProperty("icity.location.city");
	}

	/** The user takes the located city when asked, then opens the bus app there. */
	private static Activity home() {
		Activity main = AppRun.startMain();
		AppRun.run(2500);
		// The prompt is looked up in the latest window by its exact text, so any change to that
		// wording breaks this step.
		assertTrue(BusRun.texts(BusRun.lastWindow()).contains("您当前定位城市为白银,是否切换?"));
		BusRun.lastWindow().findViewById(R.id.confirmBt).performClick();
		AppRun.run(1500);
		// After confirming, the main activity must report area code "943"; the later screens are
		// only reached after the city switch has taken effect.
		assertEquals("943", ((BaseActivity) main).getAreaCode());
		AppRun.click(main, "服务");
		AppRun.click(main, "智能公交");
		Activity home = AppRun.follow(main);
		AppRun.run(1500);
		return home;
	}

	@Test
	public void linesAndStopsOfTheCityComeFromTheMapService() {
		Activity home = home();
		boolean gd = false;
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			// The flag is OR-ed over every fragment, so it is true if any fragment is a
			// GDSmartBusStationsFragment, whatever their order.
			gd |= f instanceof GDSmartBusStationsFragment;
		}
		assertTrue(gd);
		AppRun.click(home, "提醒");
		// For this city the remind tab is not opened; tapping 提醒 only gives this toast.
		assertEquals("该城市公交数据尚未接入，敬请期待！", ShadowToast.getTextOfLatestToast());

		AppRun.click(home, "搜索线路、站点、地点");
		Activity search = AppRun.follow(home);
		BusRun.type(search, R.id.search_edit, "1");
		List<String> shown = AppRun.texts(search);
		// The screen texts are passed as the failure message, so a failing run shows what was on
		// screen.
		assertTrue(shown.toString(), shown.contains("兰州站 — 兰州西站"));
		assertTrue(BusRun.tapItem(search, "1路"));
		Activity line = AppRun.follow(search);
		assertTrue(line instanceof GDSmartBusLineInfoActivity);
		AppRun.run(1500);
		shown = AppRun.texts(line);
		// On the line screen the ends are joined by two spaces, ">" and two spaces, not by the " —
		// " used in the search results.
		assertTrue(shown.toString(), shown.contains("兰州站  >  兰州西站") && shown.contains("西关什字"));

		// The search and line activities are still open, but the test drives the home activity
		// again to switch it to the stops tab.
		AppRun.click(home, "站点");
		assertTrue(BusRun.tapItem(home, "中山桥"));
		Activity stop = AppRun.follow(home);
		assertTrue(stop instanceof GDSmartBusStationLineListActivity);
		AppRun.run(1500);
		shown = AppRun.texts(stop);
		assertTrue(shown.toString(), shown.contains("中山桥站") && shown.contains("共2条线路"));
		assertTrue(BusRun.tapItem(stop, "2路"));
		assertTrue(AppRun.follow(stop) instanceof GDSmartBusLineInfoActivity);
	}

	@Test
	public void stopsTabShownBeforeTheFirstFixListsTheStopsOfTheCityWhenShownAgain() {
		Activity home = home();
		// The stops tab is shown before any location fix, then left for 公交 and shown again; 中山桥
		// must then be tappable.
		BusRun.showBeforeTheFix(home, "站点");
		AppRun.click(home, "公交");
		AppRun.click(home, "站点");
		AppRun.run(1500);
		assertTrue(AppRun.texts(home).toString(), BusRun.tapItem(home, "中山桥"));
	}

	@Test
	public void transferPlansOfTheCityShowTheirStepsAndMap() {
		Activity home = home();
		AppRun.click(home, "换乘");
		// Tapping 到 opens a place picker; choosing 兰州大学 and going back makes home list the plans.
		AppRun.click(home, "到");
		Activity place = AppRun.follow(home);
		BusRun.type(place, R.id.search_edit, "兰州大学");
		assertTrue(BusRun.tapItem(place, "兰州大学"));
		BusRun.back(home, place);
		List<String> shown = AppRun.texts(home);
		assertTrue(shown.toString(), shown.contains("共有5条换乘方案") && shown.contains("1路 > 3路"));

		AppRun.click(home, "1路 > 3路");
		Activity plan = AppRun.follow(home);
		assertTrue(plan instanceof GDBusTransferInfoActivity);
		AppRun.run(1000);
		shown = AppRun.texts(plan);
		assertTrue(shown.toString(), shown.contains("西关什字上车") && shown.contains("盘旋路下车"));
		AppRun.click(plan, "地图");
		assertTrue(AppRun.follow(plan) instanceof New2BusTransferMapInfoActivity);
	}

	/**
	 * Collecting a line from the history and removing a collected line leave the other lines in
	 * their order.
	 */
	@Test
	public void linesKeepTheirOrderWhenOneIsCollectedOrRemoved() {
		Activity home = home();
		// the lines the user searched in this city, oldest first, as the search screen stores them
		SharedPreferences.Editor ed = RuntimeEnvironment.getApplication()
				.getSharedPreferences("GD_SAVE_SMART_BUS_NEW_HISTORY_LINES_INFO", 0).edit();
		// Both 2路 entries share a name but differ in LINE_NO and have their ends swapped, so they
		// count as two lines in history.
		String[][] searched = {{"093100010001", "1路", "兰州站", "兰州西站"}, {"093100020001", "2路", "白塔山公园", "五泉山公园"},
				{"093100030001", "3路", "雁滩", "五泉山公园"}, {"093100020002", "2路", "五泉山公园", "白塔山公园"}};
		for (int i = 0; i < searched.length; i++) {
			Map<String, Object> line = new HashMap<String, Object>();
			line.put("LINE_NO", searched[i][0]);
			line.put("LINE_NAME", searched[i][1]);
			line.put("LINE_IS_UPDOWN", "0");
			line.put("LINE_STATION_FIRST", searched[i][2]);
			line.put("LINE_STATION_LAST", searched[i][3]);
			// Each line is stored as a JSON map under history_1 to history_4, in the order of the
			// array.
			ed.putString("history_" + (i + 1), JSONUtil.writeMapJSON(line));
		}
		// commit() writes synchronously, so the preferences are complete before the screen is
		// paused and resumed.
		ed.putInt("history_size", 4).putInt("next_count", 5).commit();
		// Pausing and resuming makes the home reload the history that was just written.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		AppRun.run(500);
		// The list shows the newest entry first: history_4 (2路 from 五泉山公园), then history_3,
		// history_2 and history_1.
		assertEquals(Arrays.asList("2路 五泉山公园", "3路 雁滩", "2路 白塔山公园", "1路 兰州站"), lines(home, R.id.bus_list_view));

		// The 3路 row is found by its "雁滩 — 五泉山公园" text; collecting it takes it out of the history
		// while the other three keep their order.
		tapInRow(home, R.id.bus_list_view, "雁滩 — 五泉山公园", R.id.line_collect_btn);
		assertEquals(Arrays.asList("2路 五泉山公园", "2路 白塔山公园", "1路 兰州站"), lines(home, R.id.bus_list_view));

		tapInRow(home, R.id.bus_list_view, "五泉山公园 — 白塔山公园", R.id.line_collect_btn);
		tapInRow(home, R.id.bus_list_view, "白塔山公园 — 五泉山公园", R.id.line_collect_btn);
		// Favourites show the most recently collected line first: 2路 from 白塔山公园 was collected last
		// and 3路 first.
		assertEquals(Arrays.asList("2路 白塔山公园", "2路 五泉山公园", "3路 雁滩"), lines(home, R.id.collect_list_view));
		tapInRow(home, R.id.collect_list_view, "五泉山公园 — 白塔山公园", R.id.line_uncollect_btn);
		// Removing a favourite asks for confirmation; the dialog's confirm button has to be
		// clicked.
		BusRun.lastWindow().findViewById(R.id.confirmBt).performClick();
		AppRun.run(500);
		assertEquals(Arrays.asList("2路 白塔山公园", "3路 雁滩"), lines(home, R.id.collect_list_view));
	}

	/** The lines a list of the lines page shows, top down: name and first stop. */
	@SuppressWarnings("unchecked")
	private static List<String> lines(Activity home, int list) {
		List<String> out = new ArrayList<String>();
		Adapter a = ((AdapterView<?>) home.findViewById(list)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Items that are not maps are skipped, so only line rows are counted.
			if (a.getItem(i) instanceof Map) {
				Map<String, Object> line = (Map<String, Object>) a.getItem(i);
				// A missing key is printed as "null", which makes the equality check fail visibly.
				out.add(line.get("LINE_NAME") + " " + line.get("LINE_STATION_FIRST"));
			}
		}
		return out;
	}

	/** Scrolls a list to the row that shows the text and taps a control of it. */
	private static void tapInRow(Activity a, int list, String text, int control) {
		AdapterView<?> rows = (AdapterView<?>) a.findViewById(list);
		// An AdapterView only has child views for the rows on screen, so each position is selected
		// in turn to scroll it into view before its children are searched.
		for (int p = 0; p < rows.getCount(); p++) {
			rows.setSelection(p);
			AppRun.run(100);
			for (int i = 0; i < rows.getChildCount(); i++) {
				View row = rows.getChildAt(i);
				// A row matches only if it has the control and shows the text, so rows of the
				// other list type are passed over.
				if (row.findViewById(control) != null && AppRun.find(row, text, true) != null) {
					AppRun.click(row.findViewById(control));
					AppRun.run(1500);
					return;
				}
			}
		}
		// The error is reached only after every position was scrolled to without a match.
		throw new AssertionError("no row shows " + text);
	}

	/** A stop or a place picked again from the results is kept once in the search's history. */
	@Test
	public void aStopOrPlacePickedTwiceIsRememberedOnce() {
		Activity home = home();
		AppRun.click(home, "搜索线路、站点、地点");
		Activity search = AppRun.follow(home);
		BusRun.type(search, R.id.search_edit, "中山桥");
		assertTrue(BusRun.tapItem(search, "中山桥"));
		assertTrue(BusRun.tapItem(search, "中山桥"));
		// The search screen is finished so the next click opens a fresh one, which reads the
		// stored history again.
		search.finish();
		AppRun.click(home, "搜索线路、站点、地点");
		search = AppRun.follow(home);
		// count() compares whole strings, so texts such as "中山桥站" don't add to the count.
		assertEquals(1, count(AppRun.texts(search), "中山桥"));

		AppRun.click(home, "换乘");
		// The same destination is picked twice in a row from the transfer tab.
		for (int i = 0; i < 2; i++) {
			AppRun.click(home, "到");
			Activity place = AppRun.follow(home);
			BusRun.type(place, R.id.search_edit, "兰州大学");
			assertTrue(BusRun.tapItem(place, "兰州大学"));
			BusRun.back(home, place);
		}
		AppRun.click(home, "到");
		assertEquals(1, count(AppRun.texts(AppRun.follow(home)), "兰州大学"));
	}

	private static int count(List<String> shown, String text) {
		int n = 0;
		for (String s : shown) {
			n += s.equals(text) ? 1 : 0;
		}
		return n;
	}

	/** The line's map shows where the user is, also after the user left the screen and came back. */
	@Test
	public void theLineMapShowsTheUserWhereTheyAre() {
		// The line map is launched directly with the line's number, name and direction, without
		// going through home().
		Intent intent = new Intent().putExtra("lineNo", "093100010001").putExtra("lineName", "1路").putExtra("isUpDown", "0");
		Activity map = AppRun.launch(GDSmartBusAMapActivity.class, intent);
		MapView view = (MapView) map.findViewById(R.id.mapView);
		// The first position on the map has to match this latitude to within 1e-6.
		assertEquals(36.059167, view.getMap().getMyLocation().getLatitude(), 1e-6);

		// The new latitude is set in a try block so the finally block always clears it, even when
		// an assertion fails.
		System.setProperty("icity.location.lat", "36.0700");
		try {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
			// After the screen is paused and resumed, tapping the my-position button has to move
			// the shown position to the new latitude 36.07.
			AppRun.click(map.findViewById(R.id.mypointImg));
			AppRun.run(500);
			assertEquals(36.07, view.getMap().getMyLocation().getLatitude(), 1e-6);
		} finally {
			System.clearProperty("icity.location.lat");
		}
	}
}

package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsmartbus.New2BusTransferInfoActivity;
import com.bribetor.icity.ui.newsmartbus.New2BusTransferMapInfoActivity;
import com.bribetor.icity.widget.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 6: transfer plans from here to a place, a plan's steps and its map. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	@Test
	public void plansFromHereToAPlaceShowTheirStepsAndMap() {
		Activity home = BusRun.home();
		AppRun.click(home, "换乘");
		AppRun.click(home, "到");
		Activity place = AppRun.follow(home);
		BusRun.type(place, R.id.search_edit, "兰州大学");
		assertTrue(BusRun.tapItem(place, "兰州大学"));
		BusRun.back(home, place);

		List<String> shown = AppRun.texts(home);
		assertTrue(shown.toString(), shown.contains("共有5条换乘方案") && shown.contains("1路 > 3路"));
		// the first bus of each plan is followed at its stop
		assertTrue(BusRun.count("/bus/getLatestBusInfoByStation", "line_no", "1", "station_name", "西关什字", "last_station", "兰州站") > 0);
		assertTrue(shown.toString(), shown.contains("1路·9分·西关什字"));

		AppRun.click(home, "1路 > 3路");
		Activity plan = AppRun.follow(home);
		assertTrue(plan instanceof New2BusTransferInfoActivity);
		AppRun.run(1000);
		shown = AppRun.texts(plan);
		assertTrue(shown.toString(), shown.contains("西关什字上车") && shown.contains("盘旋路下车"));

		AppRun.click(plan, "地图");
		Activity map = AppRun.follow(plan);
		assertTrue(map instanceof New2BusTransferMapInfoActivity);
		assertTrue(AppRun.texts(map).contains("1路 > 3路"));
	}

	/** The plan swiped to on the plan screen is the one its map shows (not the plan first opened). */
	@Test
	public void mapOfAPlanSwipedToShowsThatPlan() {
		Activity home = BusRun.home();
		AppRun.click(home, "换乘");
		AppRun.click(home, "到");
		Activity place = AppRun.follow(home);
		BusRun.type(place, R.id.search_edit, "兰州大学");
		assertTrue(BusRun.tapItem(place, "兰州大学"));
		BusRun.back(home, place);
		AppRun.click(home, "1路 > 3路");
		Activity plan = AppRun.follow(home);
		AppRun.run(1000);
		((ViewFlow) plan.findViewById(R.id.transfer_list)).setSelection(1);
		AppRun.run(1000);
		AppRun.click(plan, "地图");
		assertEquals(Arrays.asList("换乘地图", "1路", "15分钟 | 3.4公里 | 步行347米"), AppRun.texts(AppRun.follow(plan)).subList(1, 4));
	}
}

package com.bribetor.icity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsmartbus.New2BusTransferInfoActivity;
import com.bribetor.icity.ui.newsmartbus.New2BusTransferMapInfoActivity;
import com.bribetor.icity.widget.ViewFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** Transfer plans from here to a place, a plan's steps and its map. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	@After
	public void executor() {
		ShadowPausedAsyncTask.reset();
	}

	/** The bus home's transfer tab, with 兰州大学 picked as where to go; returns the home showing its plans. */
	private static Activity plansToTheUniversity() {
		Activity home = BusRun.home();
		AppRun.click(home, "换乘");
		AppRun.click(home, "到");
		Activity place = AppRun.follow(home);
		BusRun.type(place, R.id.search_edit, "兰州大学");
		assertTrue(BusRun.tapItem(place, "兰州大学"));
		BusRun.back(home, place);
		return home;
	}

	@Test
	public void plansFromHereToAPlaceShowTheirStepsAndMap() {
		Activity home = plansToTheUniversity();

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
		Activity home = plansToTheUniversity();
		AppRun.click(home, "1路 > 3路");
		Activity plan = AppRun.follow(home);
		AppRun.run(1000);
		((ViewFlow) plan.findViewById(R.id.transfer_list)).setSelection(1);
		AppRun.run(1000);
		AppRun.click(plan, "地图");
		assertEquals(Arrays.asList("换乘地图", "1路", "15分钟 | 3.4公里 | 步行347米"), AppRun.texts(AppRun.follow(plan)).subList(1, 4));
	}

	/** The next plan (one bus) is swiped to while the arrivals of the first plan's two buses are still out. */
	@Test
	public void planSwipedToWhileTheFirstPlansArrivalsAreOutShowsIt() {
		Activity home = plansToTheUniversity();
		final List<Runnable> polls = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				polls.add(r);
			}
		});
		AppRun.click(home, "1路 > 3路");
		Activity plan = AppRun.follow(home);
		((ViewFlow) plan.findViewById(R.id.transfer_list)).setSelection(1);
		AppRun.run(300);
		for (Runnable r : new ArrayList<Runnable>(polls)) {
			r.run();
		}
		AppRun.run(1000);
		List<String> shown = AppRun.texts(plan);
		assertEquals(Arrays.asList("从当前位置出发", "步行39米到达", "39m·0分钟", "1路", "西关什字上车", "9分后到达·2站", "途径2站·9分钟",
				"盘旋路下车", "步行307米到达", "307m·4分钟"), shown.subList(shown.indexOf("从当前位置出发"), shown.size()));
	}
}

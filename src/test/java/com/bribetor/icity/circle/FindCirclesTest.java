/*
 * Robolectric tests of finding circles and of the user's own circle list, each starting from
 * Circle.tab. The add button's popup leads to categories, the feed's "更多" to recommended circles,
 * and "搜索圈子" to search; each path ends on a circle page whose "key" extra is checked. The mine
 * tab's hidden "我的圈子" row opens the user's created and joined circles, where one circle is left
 * and the paging of created circles is checked for repeats.
 */
package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.circle.CircleContentListActivity;
import com.bribetor.icity.ui.circle.CircleFindActivity;
import com.bribetor.icity.ui.circle.CircleInfoActivity;
import com.bribetor.icity.ui.circle.CircleRecommendActivity;
import com.bribetor.icity.ui.circle.CircleSearchActivity;
import com.bribetor.icity.ui.circle.CircleSubListActivity;
import com.bribetor.icity.ui.circle.MyCircleActivity;
import com.bribetor.icity.ui.circle.MyCreatedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Finding circles from the circle tab (categories, recommended, search) and the user's own circles. */
@RunWith(RobolectricTestRunner.class)
public class FindCirclesTest {

	@Test
	public void circlesAreFoundByCategoryRecommendationAndSearch() {
		Activity main = Circle.tab();
		main.findViewById(R.id.add_btn).performClick();
		AppRun.run(500);
		Circle.tap(Circle.popup(), "找圈子");
		Activity find = Circle.next(main);
		assertTrue(find instanceof CircleFindActivity);
		assertTrue(Circle.shows(find, "美食"));
		assertTrue(Circle.shows(find, "兰州美食圈"));
		// more_btn in the "美食" category row opens its full list, which is requested with the
		// category's id.
		Circle.tapInRow(find, "美食", R.id.more_btn);
		Activity sub = Circle.next(find);
		assertTrue(sub instanceof CircleSubListActivity);
		assertEquals("k01", AppRun.sent("/icce5/icity_get_community_classid").get("class_id"));
		assertTrue(Circle.shows(sub, "兰州美食圈"));

		// The main screen is still tapped after the screens opened from it, so each path starts
		// from the feed again.
		Circle.tap(main, "更多");
		Activity recommended = Circle.next(main);
		assertTrue(recommended instanceof CircleRecommendActivity);
		// Tapping inside the row keeps the tap off other views that show the same name.
		Circle.tap(Circle.row(recommended, "黄河骑行队"), "黄河骑行队");
		Activity circle = Circle.next(recommended);
		assertTrue(circle instanceof CircleContentListActivity);
		assertEquals("c02", circle.getIntent().getStringExtra("key"));

		Circle.tap(main, "搜索圈子");
		Activity search = Circle.next(main);
		assertTrue(search instanceof CircleSearchActivity);
		EditText words = (EditText) search.findViewById(R.id.search_edit);
		words.setText("骑行");
		// Sends the keyboard's search action, as the search key does.
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.run(1000);
		assertEquals("骑行", AppRun.sent("/icce5/icity_search_community").get("keyWords"));
		assertTrue(Circle.shows(search, "黄河骑行队"));
		// Only circles that match the words are listed.
		assertFalse(Circle.shows(search, "兰州美食圈"));
		Circle.tap(search, "黄河骑行队");
		assertEquals("c02", Circle.next(search).getIntent().getStringExtra("key"));
	}

	@Test
	public void myCirclesListWhatIMadeAndJoinedAndILeaveOne() {
		Activity main = Circle.tab();
		Circle.tap(main, "我的");
		// The row is hidden, so tapHidden finds it by text and clicks its nearest listener.
		Circle.tapHidden(main, "我的圈子");
		Activity mine = Circle.next(main);
		assertTrue(mine instanceof MyCircleActivity);
		assertEquals("u1001", AppRun.sent("/icce5/my_create_community").get("userId"));
		Map<String, String> joined = AppRun.sent("/icce5/icity_get_user_main");
		// The joined list comes from the user-main path, with type "00B" and the user as beUserId.
		assertEquals("00B", joined.get("type"));
		assertEquals("u1001", joined.get("beUserId"));
		assertTrue(Circle.shows(mine, "黄河骑行队"));
		assertTrue(Circle.shows(mine, "西北摄影"));

		Circle.tap(mine, "西北摄影");
		Activity circle = Circle.next(mine);
		assertEquals("c03", circle.getIntent().getStringExtra("key"));
		circle.findViewById(R.id.more_btn).performClick();
		Activity info = Circle.next(circle);
		assertTrue(info instanceof CircleInfoActivity);
		Circle.tap(info, "退出圈子");
		Map<String, String> leave = AppRun.sent("/icce5/icity_addorout_community");
		assertEquals("c03", leave.get("communityId"));
		// Leaving uses the join path with type "00B" instead of "00A".
		assertEquals("00B", leave.get("type"));
		assertEquals("退出成功", Circle.toast());
	}

	@Test
	public void myTenCreatedCirclesShowOnceEachAfterScrollingToTheEnd() {
		Activity main = Circle.tab();
		Circle.tap(main, "我的");
		// Clearing here makes the count below start at the list's own first load.
		AppRun.server().clearRequests();
		Circle.tapHidden(main, "我的圈子");
		Activity mine = Circle.next(main);
		RecyclerView created = null;
		for (Fragment f : ((FragmentActivity) mine).getSupportFragmentManager().getFragments()) {
			if (f instanceof MyCreatedFragment) {
				created = (RecyclerView) f.getView().findViewById(R.id.join_rv);
			}
		}
		// a full page of ten: reaching its end loads more, and the server sends the same list again
		created.scrollToPosition(9);
		Circle.waitFor(3000, new Circle.Cond() {
			public boolean holds() {
				int sent = 0;
				for (Map<String, Object> r : AppRun.server().getRequests()) {
					sent += "/icce5/my_create_community".equals(r.get("path")) ? 1 : 0;
				}
				// Two requests: the first page, and the one loaded on reaching the end.
				return sent >= 2;
			}
		});
		// Gives the second reply time to be applied before counting.
		AppRun.run(500);
		// The repeated ten are not added again, so the list still has ten rows.
		assertEquals(10, created.getAdapter().getItemCount());
	}
}

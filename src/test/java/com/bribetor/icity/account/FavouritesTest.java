package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.ui.user.MyFavouriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** My favourites: collected news and shops, opening one, removing one. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Test
	public void listsOpensAndRemovesFavourites() {
		Activity main = Steps.mineTab(true);
		Steps.tap(main, "我的收藏");
		Activity favourites = Steps.next(main);
		assertTrue(favourites instanceof MyFavouriteActivity);
		AppRun.run(1000);
		Steps.shows(favourites, "兰州新区地铁开工", "马子禄牛肉面");
		assertEquals("u1001", AppRun.sent("/icce/icity_my_collection_list").get("user_id"));

		Steps.tap(favourites, "兰州新区地铁开工");
		Activity news = Steps.next(favourites);
		assertTrue(news instanceof NewsCommonDetailActivity);
		// The detail screen receives the item's news id as the news_id extra.
		assertEquals("n1001", news.getIntent().getStringExtra("news_id"));

		Steps.tap(favourites, "管理");
		Steps.tap(favourites, "删除");
		AppRun.run(1000);
		// The delete request carries the collection id c1, not the news id n1001.
		assertEquals("c1", AppRun.sent("/icce/icity_my_collection_delete").get("collect_id"));
		assertEquals("移除收藏成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(AppRun.texts(favourites).contains("兰州新区地铁开工"));
	}

	@Test
	public void tappingTheFooterOfAFullPageOpensNothing() {
		Activity main = Steps.mineTab(true);
		Steps.tap(main, "我的收藏");
		Activity favourites = Steps.next(main);
		AppRun.run(1000);
		// a full page of 11 news shows the loading footer after them
		ListView list = (ListView) favourites.findViewById(R.id.news_list_view);
		// The footer sits at the list's last position, one past the 11 news rows.
		int footer = list.getCount() - 1;
		assertEquals(1, list.getFooterViewsCount());
		// Scrolling to the footer makes it a laid-out child, so getChildAt below can find it at
		// its offset from the first visible position.
		list.setSelection(footer);
		AppRun.run(300);
		// Drains every activity started so far, so the final check sees only what the footer tap
		// starts.
		while (Shadows.shadowOf(favourites).getNextStartedActivity() != null) {
			// what the screen asked for as it opened (a permission), not what the tap opens
		}
		list.performItemClick(list.getChildAt(footer - list.getFirstVisiblePosition()), footer, list.getItemIdAtPosition(footer));
		AppRun.run(300);
		// Null means the footer tap started no screen, and the list screen stays open.
		assertEquals(null, Shadows.shadowOf(favourites).getNextStartedActivity());
		assertFalse(favourites.isFinishing());
	}
}

/*
 * Launches the photo-news screen with the extras a home-channel tap gives it and checks the loaded
 * pictures, captions and counter. It then swipes to the second picture and past the last one into
 * the related-news screen. Afterwards it signs in on the photo screen and collects the item.
 * swipeLeft fakes a finger drag as raw touch events, so the pager moves through its own gesture
 * handling.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsPhotosDetailActivity;
import com.bribetor.icity.ui.newsinfo.PhotoNewsRelationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Photo news: the pictures with their captions, the related news past the last one, and collecting. */
@RunWith(RobolectricTestRunner.class)
public class PhotoNewsTest {

	/** A finger drags the pager from right to left. */
	private static void swipeLeft(ViewPager pager) {
		// All events share the down time t. Each move is stamped 10 ms after the one before, and
		// the up arrives at t+100.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// Starting at 90% of the width and moving 10% in each of 8 steps ends the drag at 10%. For
		// a width of 1000 that is x 900 → 100, a drag of 800.
		float x = pager.getWidth() * 0.9f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			x -= pager.getWidth() * 0.1f;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The up lands where the last move ended, so the pager sees a release with no jump.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.run(1000);
	}

	@Test
	public void picturesCaptionsRelatedNewsAndCollect() {
		AppRun.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPhotosDetailActivity.class);
		intent.putExtra("newsId", "n1004");
		intent.putExtra("from", "ColumnFragment");
		intent.putExtra("channelKey", "ch01");
		Activity photos = AppRun.launch(NewsPhotosDetailActivity.class, intent);
		AppRun.run(1500);
		assertEquals("n1004", NewsRun.sent("/icce/ic_news_comment_detail").get("news_id"));
		assertTrue(NewsRun.shows(photos, "新站台图集"));
		assertTrue(NewsRun.shows(photos, "新站台候车亭"));
		// The counter reads picture number over total, here the first of two.
		assertTrue(NewsRun.shows(photos, "1/2"));

		ViewPager pager = (ViewPager) photos.findViewById(R.id.photos_view_page);
		swipeLeft(pager);
		assertTrue(NewsRun.shows(photos, "2/2"));
		assertTrue(NewsRun.shows(photos, "新站台电子站牌"));
		// pulling past the last picture shows the related news
		swipeLeft(pager);
		// The second swipe starts from the last picture, so the test expects a new screen rather
		// than another page.
		Activity related = AppRun.follow(photos);
		assertTrue(related instanceof PhotoNewsRelationActivity);
		assertTrue(NewsRun.shows(related, "你支持地铁二号线延长吗"));

		// Signs in on the photo screen, which the test keeps using after the related screen has
		// opened.
		AppRun.signIn((BaseActivity) photos);
		photos.findViewById(R.id.news_collect_btn).performClick();
		AppRun.run(800);
		Map<String, String> collect = NewsRun.sent("/icce/icity_my_collection_save");
		assertEquals("n1004", collect.get("business_id"));
		assertEquals("00A", collect.get("collect_type"));
	}
}

/*
 * From the home screen, finds the popup ad dialog by its fragment tag and taps its image. It
 * follows the opened ad page and checks that the page asked for the ad's details and shows them
 * with a comment. Then a signed-in user opens the comment box, types, sends, and sees a reply in
 * the list.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ad.AdDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The start-up popup ad opens the ad page, which shows the ad and its comments and takes a new one. */
@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {

	@Test
	public void popupAdOpensTheAdPageWithItsComments() {
		Activity main = NewsRun.home();
		DialogFragment popup = (DialogFragment) main.getFragmentManager().findFragmentByTag("IndexAdDialogFragment");
		// Fails with the same message whether the fragment is absent or its dialog is not showing.
		assertTrue("no popup ad", popup != null && popup.getDialog().isShowing());
		popup.getDialog().findViewById(R.id.ad_img).performClick();
		AppRun.run(300);
		Activity ad = AppRun.follow(main);
		assertTrue(ad instanceof AdDetailActivity);
		AppRun.run(1500);
		assertEquals("ad9001", NewsRun.sent("/icce/icity_get_ad_details_detail").get("ad_key"));
		assertTrue(NewsRun.shows(ad, "36阅读"));
		// The comment rows sit below the ad. Scrolling to row 3 lays them out so their text can be
		// found.
		NewsRun.scroll(ad, R.id.recycler_view, 3);
		assertTrue(NewsRun.shows(ad, "一定去看看"));

		// a signed-in user comments on the ad
		AppRun.signIn((BaseActivity) ad);
		// This tap opens the comment box, so it must come before the text is set.
		NewsRun.tap(ad, "发评论");
		((EditText) ad.findViewById(R.id.commentContent)).setText("百合花开得正好");
		NewsRun.tap(ad, "发送");
		AppRun.run(1000);
		Map<String, String> sent = NewsRun.sent("/icce/ic_save_news_comment");
		assertEquals("ad9001", sent.get("news_id"));
		assertEquals("百合花开得正好", sent.get("content"));
		// The ad page sends 00B as the news_type of a comment posted on it.
		assertEquals("00B", sent.get("news_type"));
		NewsRun.scroll(ad, R.id.recycler_view, 3);
		assertTrue(NewsRun.shows(ad, "说得好"));
	}
}

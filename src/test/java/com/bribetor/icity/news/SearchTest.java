/*
 * Drives news search, always opened from the home screen by tapping the search text. The first
 * test taps a hot word and checks the keyword request, the author and news results, and the
 * screens each result opens. It then checks an empty search and the history that returns. The
 * second test follows a channel tag from a result's detail page back to home. The third taps the
 * results caption in the list's header row and expects nothing to open.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.IndexSearchActivity;
import com.bribetor.icity.ui.author.AuthorDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** News search from the home tab: hot words, results with authors, history, and the author page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void hotWordFindsNewsAndAuthors() {
		Activity main = NewsRun.home();
		Activity search = NewsRun.open(main, "搜索");
		assertTrue(search instanceof IndexSearchActivity);
		// Called only for its check: NewsRun.sent throws if the hot-word list was never requested.
		NewsRun.sent("/icce5/icity_keywords_list");
		NewsRun.tap(search, "公交");
		AppRun.run(1000);
		assertEquals("公交", NewsRun.sent("/icce5/icity_keywords_news_list").get("wordsKey"));
		assertTrue(NewsRun.shows(search, "兰州公交"));
		assertTrue(NewsRun.shows(search, "兰州新区公交线路调整"));

		NewsRun.tap(search, "兰州新区公交线路调整");
		// Reads the very next started Intent without skipping component-less ones, so the detail
		// Intent must come first.
		Intent news = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsCommonDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("n1001", news.getStringExtra("news_id"));

		// The search screen stays in use after this, because the author page is only opened on top
		// of it.
		Activity author = NewsRun.open(search, "兰州公交");
		assertTrue(author instanceof AuthorDetailActivity);
		assertEquals("au01", NewsRun.sent("/icce5/icity_author_info").get("authorId"));
		assertTrue(NewsRun.shows(author, "兰州公交集团官方发布"));
		assertTrue(NewsRun.shows(author, "兰州新区公交线路调整"));

		// an empty search says so; clearing the box brings back the history
		((EditText) search.findViewById(R.id.search_edit)).setText("地铁");
		((EditText) search.findViewById(R.id.search_edit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppRun.run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("搜索'地铁'结果为空"));
		((EditText) search.findViewById(R.id.search_edit)).setText("");
		AppRun.run(300);
		assertTrue(NewsRun.shows(search, "搜索历史"));
		assertTrue(NewsRun.shows(search, "地铁"));
	}

	@Test
	public void aNewsChannelTagLeadsHomeToThatChannel() {
		Activity main = NewsRun.home();
		Activity search = NewsRun.open(main, "搜索");
		NewsRun.tap(search, "公交");
		AppRun.run(1000);
		Activity news = NewsRun.open(search, "兰州新区公交线路调整");
		NewsRun.tap(news, "本地");
		// The tag closes both the detail page and the search screen on the way back home.
		assertTrue(news.isFinishing());
		assertTrue(search.isFinishing());
		// The tag's channel is the pager's second page, index 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void aTapOnTheResultsCaptionOpensNothing() {
		Activity main = NewsRun.home();
		Activity search = NewsRun.open(main, "搜索");
		NewsRun.tap(search, "公交");
		AppRun.run(1000);
		// the caption sits in the list's header row
		NewsRun.tap(search, "相关新闻");
		// NewsRun.tap treats the header row as a list row and clicks it at its position. A null
		// result means no screen was started.
		assertNull(NewsRun.started(search));
		assertTrue(NewsRun.shows(search, "兰州新区公交线路调整"));
	}
}

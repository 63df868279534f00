/*
 * Opens article n1001 from channel ch01 before each test, signed in, and drives its comment
 * screens under Robolectric. comments() reaches the list by tapping the article's comment count
 * and checks that the list asked the server for that news. The tests then cover publishing a main
 * comment, praise, reply, delete and an admin's shield on the list's rows, using row() to stay
 * inside one row. Private helpers and NewsRun apply the gallery, failed-upload, gone-news and
 * markup checks to each comment screen, keyed by news_id or by newsId as that screen reads it.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsPhoteCommenActivity;
import com.bribetor.icity.ui.newsinfo.IndexNewsVideoActivity;
import com.bribetor.icity.ui.newsinfo.NewsMainCommentPublishActivity;
import com.bribetor.icity.ui.newsinfo.NewsTopicActivity;
import com.bribetor.icity.ui.newsinfo.PhoteNewsCommenActivity;
import com.bribetor.icity.ui.picselected.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** An article's comments: the list, a new main comment, a reply, praise and deleting one's own comment. */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentsTest {

	/**
	 * The article opened before each test; comments() opens its comment list from it.
	 */
	private Activity article;

	@Before
	public void openArticle() {
		// the article as openNewsDescNew opens it from the first home channel
		AppRun.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCommonDetailActivity.class);
		intent.putExtra("news_id", "n1001");
		intent.putExtra("from", "ColumnFragment");
		intent.putExtra("channelKey", "ch01");
		article = AppRun.launch(NewsCommonDetailActivity.class, intent);
		AppRun.run(1500);
		// Signs in after the launch, so every later comment request carries AppRun.USER_ID.
		AppRun.signIn((BaseActivity) article);
	}

	private Activity comments() {
		// The article's count label reads 1跟帖 for this news; tapping it opens the comment list.
		Activity list = NewsRun.open(article, "1跟帖");
		assertTrue(list instanceof NewsPhoteCommenActivity);
		assertEquals("n1001", NewsRun.sent("/icce/ic_news_comment_detail").get("news_id"));
		return list;
	}

	/**
	 * Climbs from the text view to the ListView's direct child, so taps and finds that follow stay
	 * inside that row; it fails with a NullPointerException if no ListView encloses the text.
	 */
	private static View row(Activity a, String text) {
		View v = NewsRun.find(a.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void aNewMainCommentTopsTheList() {
		Activity list = comments();
		// Scrolls to position 1 so the first comment row is bound before its text is checked.
		NewsRun.scroll(list, R.id.listView, 1);
		assertTrue(NewsRun.shows(list, "方便多了"));

		Activity publish = NewsRun.open(list, "写跟帖");
		assertTrue(publish instanceof NewsMainCommentPublishActivity);
		((EditText) publish.findViewById(R.id.comment_content_et)).setText("线路调整后换乘方便了");
		NewsRun.tap(publish, "发布");
		AppRun.run(1000);
		Map<String, String> sent = NewsRun.sent("/icce/ic_save_news_comment");
		assertEquals("n1001", sent.get("news_id"));
		assertEquals("线路调整后换乘方便了", sent.get("content"));
		// A main comment is sent with comm_tp 00C; the reply later in this class uses 00B.
		assertEquals("00C", sent.get("comm_tp"));
		assertEquals(AppRun.USER_ID, sent.get("user_id"));
		// The publish screen finishes itself after sending. The list then reloads from the server
		// on getting its result back, so the new row shown is the server's 说得好, not the typed
		// text, and the count goes from 1 to 2.
		assertTrue(publish.isFinishing());

		NewsRun.returnResult(list, publish);
		NewsRun.scroll(list, R.id.listView, 1);
		assertTrue(NewsRun.shows(list, "说得好"));
		assertEquals("2", ((android.widget.TextView) list.findViewById(R.id.comment_count_tv)).getText().toString());
	}

	@Test
	public void praiseReplyAndDelete() {
		Activity list = comments();
		NewsRun.scroll(list, R.id.listView, 1);
		// praise
		NewsRun.tap(row(list, "方便多了"), "2赞");
		AppRun.run(800);
		assertEquals("nc0001", NewsRun.sent("/icce/ic_praise_news_comment").get("Comment_id"));
		assertTrue(NewsRun.shows(list, "3赞"));
		// reply to it
		NewsRun.tap(row(list, "方便多了"), "回复");
		((EditText) list.findViewById(R.id.commentContent)).setText("同意楼上的看法");
		// The reply must carry the replied comment's id and its author's id, taken from the row
		// tapped for 回复.
		NewsRun.tap(list, "发送");
		AppRun.run(1000);
		Map<String, String> reply = NewsRun.sent("/icce/ic_save_news_comment");
		assertEquals("nc0001", reply.get("reComment_id"));
		assertEquals("u2001", reply.get("re_user_id"));
		assertEquals("00B", reply.get("comm_tp"));
		// the signed-in user's own comment (the server's reply) can be deleted
		NewsRun.scroll(list, R.id.listView, 1);
		// Deleting opens a confirm dialog; only its confirmBt sends the delete of nc1001, after
		// which the row is gone.
		NewsRun.tap(row(list, "说得好"), "删除");
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirmBt).performClick();
		AppRun.run(1000);
		assertEquals("nc1001", NewsRun.sent("/icce/icity_delete_comment").get("comment_id"));
		assertFalse(NewsRun.shows(list, "说得好"));
	}

	@Test
	public void anAdminShieldsAComment() {
		// is_admin as the start-up reply stores it; "0" marks an admin
		article.getSharedPreferences("icity_save_setting_info", android.content.Context.MODE_PRIVATE).edit()
				.putString("is_admin", "0").commit();
		// The comment list is opened only after is_admin is stored, so its rows already offer 屏蔽.
		Activity list = comments();
		NewsRun.scroll(list, R.id.listView, 1);
		NewsRun.tap(row(list, "方便多了"), "屏蔽");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBt).performClick();
		AppRun.run(1000);
		assertEquals("nc0001", NewsRun.sent("/icce/icity_shield_comment").get("comment_id"));
		// After shielding, the same row must offer 取消屏蔽.
		assertTrue(NewsRun.find(row(list, "方便多了"), "取消屏蔽") != null);
	}

	/** A comment list whose comment and reply (its tag split by a tab) hold an img tag typed as text, beside a face code. */
	private static void markupShowsAsText(Class<? extends Activity> screen) {
		// Loads news n1009, whose comments hold the typed markup, and scrolls its first row into
		// view before the shared check.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("news_id", "n1009");
		Activity list = AppRun.launch(screen, intent);
		AppRun.run(1500);
		NewsRun.scroll(list, R.id.listView, 1);
		NewsRun.showsTypedMarkupAsText(list);
	}

	@Test
	public void galleryPicturesPostedWithACommentStayInTheGallery() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPhoteCommenActivity.class);
		// The two photo comment screens read news_id while the topic and video screens read
		// newsId, so each intent carries the key its screen expects.
		NewsRun.postsGalleryPictures(NewsPhoteCommenActivity.class, intent.putExtra("news_id", "n1001"));
		intent = new Intent(RuntimeEnvironment.getApplication(), PhoteNewsCommenActivity.class);
		NewsRun.postsGalleryPictures(PhoteNewsCommenActivity.class, intent.putExtra("news_id", "n1004"));
		intent = new Intent(RuntimeEnvironment.getApplication(), NewsTopicActivity.class);
		NewsRun.postsGalleryPictures(NewsTopicActivity.class, intent.putExtra("newsId", "topic01"));
		intent = new Intent(RuntimeEnvironment.getApplication(), IndexNewsVideoActivity.class);
		NewsRun.postsGalleryPictures(IndexNewsVideoActivity.class, intent.putExtra("newsId", "n1003"));
	}

	@Test
	public void aCommentWhosePictureUploadFailsIsNotPosted() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPhoteCommenActivity.class);
		// The same failed-upload check runs on each of the four comment screens, each with its own
		// news key.
		NewsRun.keepsACommentWhoseUploadFails(NewsPhoteCommenActivity.class, intent.putExtra("news_id", "n1001"));
		intent = new Intent(RuntimeEnvironment.getApplication(), PhoteNewsCommenActivity.class);
		NewsRun.keepsACommentWhoseUploadFails(PhoteNewsCommenActivity.class, intent.putExtra("news_id", "n1004"));
		intent = new Intent(RuntimeEnvironment.getApplication(), NewsTopicActivity.class);
		NewsRun.keepsACommentWhoseUploadFails(NewsTopicActivity.class, intent.putExtra("newsId", "topic01"));
		intent = new Intent(RuntimeEnvironment.getApplication(), IndexNewsVideoActivity.class);
		NewsRun.keepsACommentWhoseUploadFails(IndexNewsVideoActivity.class, intent.putExtra("newsId", "n1003"));
	}

	/**
	 * A comment list for a news that the server no longer has opens empty, its first load holding no detail,
	 * and its loading dialog goes.
	 */
	private static void opensForAGoneNews(Class<? extends Activity> screen, String extra) {
		// An adapter still null after the load means no rows were ever set, and the latest dialog
		// not showing means the loading dialog was dismissed even without a detail.
		Activity list = AppRun.launch(screen, new Intent().putExtra(extra, "n1010"));
		AppRun.run(1500);
		assertEquals("n1010", NewsRun.sent("/icce/ic_news_comment_detail").get("news_id"));
		assertNull(((ListView) list.findViewById(R.id.listView)).getAdapter());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Pictures picked for a comment and left unsent when the screen closes are not carried into the next one. */
	@Test
	public void picturesLeftUnsentAreNotCarriedToTheNextCommentScreen() throws Exception {
		// Each screen is opened with all gallery pictures picked, then closed without sending.
		// Bimp.drr is a static list kept across screens, so it must be empty afterwards or the
		// next screen would start with those pictures.
		for (Class<? extends Activity> screen : new Class[] { NewsPhoteCommenActivity.class, PhoteNewsCommenActivity.class }) {
			NewsRun.withGalleryPictures(screen, new Intent().putExtra("news_id", "n1001"), AppRun.galleryPictures())
					.pause().stop().destroy();
			assertTrue(Bimp.drr.isEmpty());
		}
	}

	@Test
	public void theCommentListOfAGoneNewsOpensEmpty() {
		// Each screen is given n1010 under the extra key it reads.
		opensForAGoneNews(NewsPhoteCommenActivity.class, "news_id");
		opensForAGoneNews(PhoteNewsCommenActivity.class, "news_id");
		opensForAGoneNews(NewsTopicActivity.class, "newsId");
		opensForAGoneNews(IndexNewsVideoActivity.class, "newsId");
	}

	@Test
	public void markupTypedIntoACommentShowsAsText() {
		// Only the two photo comment screens are checked here; the ad pages get the same check in
		// AdPageTest.
		markupShowsAsText(NewsPhoteCommenActivity.class);
		markupShowsAsText(PhoteNewsCommenActivity.class);
	}
}

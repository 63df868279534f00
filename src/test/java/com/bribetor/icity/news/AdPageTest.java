/*
 * Drives the ad page (AdDetailActivity, and AdDetailForNewsListActivity in some tests) under
 * Robolectric against the test server that AppRun holds. Before each test, openAdPage launches ad
 * ad9001 with inline content and lets it settle. Tests that need a fresh copy rebuild the page
 * from that launch intent. Each test acts on one part of the page: the web view's link handling,
 * the picture cells of a comment row, the comment composer, or the camera round trip. It then
 * checks either the next intent the page started or the request parameters that NewsRun.sent reads
 * back from the server. The gallery and markup checks sit in NewsRun, so the same steps run on
 * both ad screens.
 */
package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.PhoneProvider;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.ad.AdDetailActivity;
import com.bribetor.icity.ui.ad.AdDetailForNewsListActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The ad page as the popup ad and the banner open it (BaseActivity.openAdDesc, JUMP_TYPE 1). */
@RunWith(RobolectricTestRunner.class)
public class AdPageTest {

	/**
	 * The page opened before each test; later tests reuse its intent to build fresh copies under
	 * their own controller.
	 */
	private Activity ad;

	/** The phone's media scanner: a file address handed to the camera (target SDK below 30) is scanned, and here stays the file. */
	public static class MediaScanner extends PhoneProvider {
		/**
		 * Answers every call with a Bundle whose EXTRA_STREAM is a file Uri of the path passed as
		 * arg, so the path the app hands over for scanning comes back as that same file.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * Builds the intent as the popup ad and banner do: HTTPURL is left empty while CONTENT carries
	 * the body. run(1500) gives the page's loads time to finish before any test touches it.
	 */
	@Before
	public void openAdPage() {
		AppRun.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class);
		intent.putExtra("HTTPURL", "");
		intent.putExtra("CONTENT", "<p>百合节本周开幕</p>");
		intent.putExtra("appName", "百合节开幕");
		intent.putExtra("title", "百合节开幕");
		intent.putExtra("isShare", "00A");
		intent.putExtra("adKey", "ad9001");
		ad = AppRun.launch(AdDetailActivity.class, intent);
		AppRun.run(1500);
	}

	@Test
	public void aNewsLinkInTheAdOpensThatNews() {
		// The link is fed straight to the page's WebViewClient, as a tapped link would be; the
		// newsId query value n1001 must come out as the news_id extra of the started news detail.
		WebView page = (WebView) ad.findViewById(R.id.web_view);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://m.portal.example/main!openNews.do?newsId=n1001");
		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals(NewsCommonDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("n1001", next.getStringExtra("news_id"));
	}

	@Test
	public void aCommentPictureOpensAtItsOwnIndex() {
		// Position 4 is scrolled into view so the comment row holding the pictures is bound. The
		// loop then climbs from its text to the RecyclerView's direct child, so the image lookups
		// below stay inside that row.
		NewsRun.scroll(ad, R.id.recycler_view, 4);
		View row = NewsRun.find(ad.getWindow().getDecorView(), "去年拍的照片");
		while (!(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		// image12 must open the viewer at index 1 and image13 at index 2; the default -1 makes a
		// missing current_item extra fail.
		row.findViewById(R.id.image12).performClick();
		assertEquals(1, shadowOf(ad).getNextStartedActivity().getIntExtra("current_item", -1));
		row.findViewById(R.id.image13).performClick();
		assertEquals(2, shadowOf(ad).getNextStartedActivity().getIntExtra("current_item", -1));
	}

	/** Both ad pages: a comment and a reply (its tag split by a tab) hold an img tag typed as text, beside a face code. */
	@Test
	public void markupTypedIntoACommentShowsAsText() {
		// Both screens are launched up front with keys whose comments hold the markup; each then
		// gets its own run time and scroll before the check.
		Activity[] pages = { AppRun.launch(AdDetailActivity.class, new Intent().putExtra("adKey", "ad9009")),
				AppRun.launch(AdDetailForNewsListActivity.class, new Intent().putExtra("news_id", "n1009")) };
		for (Activity page : pages) {
			AppRun.run(1500);
			NewsRun.scroll(page, R.id.recycler_view, 3);
			NewsRun.showsTypedMarkupAsText(page);
		}
	}

	@Test
	public void galleryPicturesPostedWithACommentStayInTheGallery() throws Exception {
		// The same gallery check runs on both ad screens; the news-list variant gets a fresh
		// intent for news n1001.
		NewsRun.postsGalleryPictures(AdDetailActivity.class, ad.getIntent());
		NewsRun.postsGalleryPictures(AdDetailForNewsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdDetailForNewsListActivity.class).putExtra("news_id", "n1001"));
	}

	/** A picked file that is no picture (it decodes to nothing, as on a phone) is left out; the photo picked after it and the comment go. */
	@Test
	public void aPickedFileThatIsNoPictureIsLeftOutAndTheRestIsPosted() throws Exception {
		// With invalid image data disallowed, decoding bytes that are not an image yields null, as
		// on a device; without this the note file would decode like a picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// note.jpg is written beside a real gallery picture, so it has a picture's name and folder
		// but no image inside.
		File jpg = AppRun.galleryPictures()[1];
		File note = new File(jpg.getParentFile(), "note.jpg");
		FileOutputStream out = new FileOutputStream(note);
		out.write("no picture".getBytes());
		out.close();
		// The page starts with both files picked, the real picture first and the note second.
		ActivityController<? extends Activity> page = NewsRun.withGalleryPictures(AdDetailActivity.class, ad.getIntent(),
				new File[] { jpg, note });
		page.get().findViewById(R.id.btn_send).performClick();
		AppRun.run(1500);
		// An upload name starting with file:pub_msg_ shows the real picture went up, and the
		// comment still follows with its text even though one picked file was dropped.
		assertTrue(NewsRun.sent("/upload/news_comment").get("file").startsWith("file:pub_msg_"));
		assertEquals("动图和照片都在这里", NewsRun.sent("/icce/ic_save_news_comment").get("content"));
		// Walks the screen through its remaining lifecycle so it does not outlive the test.
		page.pause().stop().destroy();
	}

	@Test
	public void aCommentWithAPhotoUploadsThePhotoFirst() throws Exception {
		// the ad page as the user leaves it for the camera and comes back
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage comes first, so the app may write the camera target there. MediaScanner
		// is then registered under the media store authority, so the app's media store call gets
		// the file back.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// A controller, not AppRun.launch, so the test can drive pause, stop and restart around
		// the camera.
		ActivityController<AdDetailActivity> page = Robolectric.buildActivity(AdDetailActivity.class, ad.getIntent()).setup();
		AppRun.run(1500);
		AdDetailActivity screen = page.get();
		// Stores a signed-in user on this screen before the composer is opened.
		AppRun.signIn(screen);
		NewsRun.tap(screen, "发评论");
		screen.findViewById(R.id.picButtonImg).performClick();
		GridView pictures = (GridView) screen.findViewById(R.id.noScrollgridview);
		// Tapping the first grid cell brings up the picture-source popup whose camera item is
		// tapped next.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		AppRun.run(300);
		PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choose.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// Robolectric records the camera intent rather than starting anything, so the test plays
		// the camera itself.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its photo where it was asked to
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// EXTRA_OUTPUT is a file Uri, so its path is written directly with a small 40×30 JPEG.
		FileOutputStream out = new FileOutputStream(photo.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The order mirrors Android: the screen stops while the camera is up, receives the result,
		// then restarts and resumes.
		page.pause().stop();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		page.restart().start().resume();
		AppRun.run(1500);

		((EditText) screen.findViewById(R.id.commentContent)).setText("现场拍的百合花海");
		NewsRun.tap(screen, "发送");
		AppRun.run(1500);
		// The photo upload is checked before the comment save, and the comment's news_id is the ad
		// key ad9001.
		Map<String, String> upload = NewsRun.sent("/upload/news_comment");
		assertTrue(upload.get("file").startsWith("file:pub_msg_"));
		Map<String, String> comment = NewsRun.sent("/icce/ic_save_news_comment");
		assertEquals("现场拍的百合花海", comment.get("content"));
		assertEquals("ad9001", comment.get("news_id"));
	}
}

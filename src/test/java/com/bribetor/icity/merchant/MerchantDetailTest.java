package com.bribetor.icity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.parking.IcParkingSimpleNaviActivity;
import com.bribetor.icity.ui.merchant.MerchantAddressNavigationActivity;
import com.bribetor.icity.ui.merchant.MerchantCouponsVerificationActivity;
import com.bribetor.icity.ui.merchant.MerchantDetailActivity;
import com.bribetor.icity.ui.merchant.MerchantMainCommentPublishActivity;
import com.bribetor.icity.ui.picselected.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The merchant page (MerchantDetailActivity) with its offers, comments, call, collect and comment. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailTest {

	@Test
	public void theMerchantPageShowsTheMerchantItsOffersAndCommentsAndCallsIt() {
		Activity list = Screens.merchantList(false);
		assertTrue(Screens.tap(list, "金城牛肉面馆"));
		Activity detail = AppRun.follow(list);
		AppRun.run(700);
		assertTrue(detail instanceof MerchantDetailActivity);
		assertEquals("m001", Screens.params("/icce/icity_get_merchant_details_new").get("merchant_key"));
		for (String t : new String[] { "金城牛肉面馆", "城关区张掖路88号", "金城美食卡", "双人套餐券", "满100减20元", "免费WiFi" }) {
			assertTrue(t, Screens.shows(detail, t));
		}
		Map<String, String> asked = Screens.params("/icce/icity_get_merchant_comments");
		assertEquals("m001", asked.get("merchant_key"));
		assertEquals("", asked.get("end_time"));

		// the phone button offers the merchant's numbers; one tap dials it
		detail.findViewById(R.id.tel_btn).performClick();
		AppRun.run(300);
		View numbers = Screens.popup();
		assertTrue(Screens.texts(numbers).contains("13900000099"));
		assertTrue(Screens.tap(numbers, "0931-8800001"));
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0931-8800001", dial.getDataString());

		// the address leads to the navigation to the merchant
		shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		assertTrue(Screens.tap(detail, "城关区张掖路88号"));
		Activity route = AppRun.follow(detail);
		assertTrue(route instanceof MerchantAddressNavigationActivity);
		assertEquals("36.061", route.getIntent().getStringExtra("merchantLAT"));
		assertEquals("103.834", route.getIntent().getStringExtra("merchantLNG"));
		AppRun.run(500);
		route.findViewById(R.id.naviButton).performClick();
		assertTrue(AppRun.follow(route) instanceof IcParkingSimpleNaviActivity);

		// share: the copy tile puts the merchant's link on the clipboard
		assertTrue(Screens.tap(detail, "分享"));
		View share = Screens.popup();
		View copy = (View) Screens.find(share, "复制").getParent();
		copy.findViewById(R.id.share_item_image).performClick();
		AppRun.run(300);
		assertEquals("复制成功", Screens.toast());
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://share.example/icityCont/merchant/?merchantKey=m001", clipboard.getText().toString());

		// below the header: the comments
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		comments.setSelection(comments.getHeaderViewsCount());
		AppRun.run(300);
		assertTrue(Screens.shows(detail, "汤清面劲，值得再来"));
	}

	@Test
	public void aSignedInUserCollectsTheMerchantAndPublishesAComment() {
		Activity detail = Screens.openDetail(true);
		assertTrue(Screens.tap(detail, "收藏"));
		AppRun.run(500);
		Map<String, String> collect = Screens.params("/icce/icity_my_collection_save");
		assertEquals("m001", collect.get("business_id"));
		assertEquals("00B", collect.get("collect_type"));
		assertEquals(Screens.USER_ID, collect.get("user_id"));
		assertEquals("操作成功", Screens.toast());

		// praising another's comment
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		comments.setSelection(comments.getHeaderViewsCount());
		AppRun.run(300);
		assertTrue(Screens.shows(detail, "1赞 ·0评论"));
		detail.findViewById(R.id.main_comment_operate_btn).performClick();
		Screens.popup().findViewById(R.id.praise_btn).performClick();
		AppRun.run(500);
		assertEquals("mc01", Screens.params("/icce/icity_save_merchant_comment_praise").get("comment_id"));
		assertEquals("点赞成功！", Screens.toast());
		assertTrue(Screens.shows(detail, "2赞 ·0评论"));

		assertTrue(Screens.tap(detail, "写评论"));
		Activity publish = AppRun.follow(detail);
		assertTrue(publish instanceof MerchantMainCommentPublishActivity);
		((EditText) publish.findViewById(R.id.comment_content_et)).setText("面很筋道，汤也鲜美");
		publish.findViewById(R.id.shareButton).performClick();
		AppRun.run(800);
		Map<String, String> sent = Screens.params("/icce/icity_save_merchant_comment");
		assertEquals("m001", sent.get("merchant_key"));
		assertEquals("面很筋道，汤也鲜美", sent.get("content"));
		assertTrue(publish.isFinishing());
		// the new comment goes to the top of the page's comments
		Screens.deliver(detail, publish);
		ListView list = (ListView) detail.findViewById(R.id.listView);
		list.setSelection(list.getHeaderViewsCount());
		AppRun.run(300);
		assertTrue(Screens.shows(detail, "环境不错，服务很好"));
	}

	/** The page's own comment box: a reply to a comment is sent as 00B and shows under that comment. */
	@Test
	public void aReplyToACommentIsSentFromThePageAndShownUnderIt() {
		Activity detail = Screens.openDetail(true);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		comments.setSelection(comments.getHeaderViewsCount());
		AppRun.run(300);
		detail.findViewById(R.id.main_comment_operate_btn).performClick();
		Screens.popup().findViewById(R.id.reply_btn).performClick();
		AppRun.run(300);
		EditText box = (EditText) detail.findViewById(R.id.commentContent);
		assertTrue(box.isShown());
		box.setText("同感，下次一起去");
		detail.findViewById(R.id.btn_send).performClick();
		AppRun.run(800);
		Map<String, String> sent = Screens.params("/icce/icity_save_merchant_comment");
		assertEquals("00B", sent.get("comment_type"));
		assertEquals("mc01", sent.get("re_comment_id"));
		assertEquals("u2002", sent.get("re_user_id"));
		assertEquals("同感，下次一起去", sent.get("content"));
		assertEquals("回复成功", Screens.toast());
		assertTrue(Screens.shows(detail, "1赞 ·1评论"));
	}

	/** A comment and a reply (its tag split by a tab) hold an img tag typed as text. */
	@Test
	public void markupTypedIntoACommentShowsAsText() {
		AppRun.server().clearRequests();
		Activity detail = AppRun.launch(MerchantDetailActivity.class, new Intent().putExtra("merchantId", "m009"));
		AppRun.run(1000);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		comments.setSelection(comments.getHeaderViewsCount());
		AppRun.run(300);
		// the typed tag stays text and spaces show as no-break spaces
		TextView content = (TextView) Screens.find(detail.getWindow().getDecorView(), "<img");
		assertEquals("<img\tsrc=\"abc\">\u00a0好吃", content.getText().toString());
		assertTrue(Screens.shows(detail, "市民乙 回复 市民甲: <img\tsrc=\"abc\">"));
	}

	/** The merchant page with the pictures picked for its comment box (the album picker puts them into Bimp.drr). */
	private static ActivityController<MerchantDetailActivity> withPicked(Intent intent, File... picked) {
		ActivityController<MerchantDetailActivity> page = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup();
		AppRun.run(700);
		page.pause().stop();
		for (File f : picked) {
			Bimp.drr.add(f.getPath());
		}
		page.restart().start().resume();
		AppRun.run(1000);
		return page;
	}

	/**
	 * A GIF and a photo picked from the gallery for the page's comment box (the album picker puts their paths
	 * into Bimp.drr; the page takes them when it comes back): posted or left unsent, the gallery keeps both under
	 * their own names and no compressed copy is left in the cache.
	 */
	@Test
	public void galleryPicturesAttachedToACommentStayInTheGallery() throws Exception {
		Intent intent = Screens.openDetail(true).getIntent();
		File[] picked = AppRun.galleryPictures();
		File gif = picked[0], jpg = picked[1];
		for (boolean post : new boolean[] { false, true }) {
			ActivityController<MerchantDetailActivity> page = withPicked(intent, jpg, gif);
			if (post) {
				((EditText) page.get().findViewById(R.id.commentContent)).setText("面条和汤都拍下来了");
				page.get().findViewById(R.id.btn_send).performClick();
				AppRun.run(1500);
				// the last file part is the GIF's
				assertTrue(Screens.params("/upload/merchant_comment").get("file").startsWith("file:pub_msg_gif_"));
			}
			page.pause().stop().destroy();
			assertTrue(gif.isFile());
			assertTrue(jpg.isFile());
			for (String name : page.get().getExternalCacheDir().list()) {
				assertFalse(name, name.startsWith("pub_msg_"));
			}
		}
	}

	/** The GIF picked for the comment is gone when it is sent: the user is told, and the comment is not posted. */
	@Test
	public void aCommentWhosePictureUploadFailsIsNotPosted() throws Exception {
		File[] picked = AppRun.galleryPictures();
		ActivityController<MerchantDetailActivity> page = withPicked(Screens.openDetail(true).getIntent(), picked[0]);
		assertTrue(picked[0].delete());
		AppRun.server().clearRequests();
		((EditText) page.get().findViewById(R.id.commentContent)).setText("面条和汤都拍下来了");
		page.get().findViewById(R.id.btn_send).performClick();
		AppRun.run(1500);
		assertEquals("图片上传失败,请重试", ShadowToast.getTextOfLatestToast());
		assertNull(AppRun.server().lastRequest("/icce/icity_save_merchant_comment"));
		page.pause().stop().destroy();
	}

	/** A picked file that is no picture (it decodes to nothing, as on a phone) is left out; the photo picked after it and the comment go. */
	@Test
	public void aPickedFileThatIsNoPictureIsLeftOutAndTheRestIsPosted() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File jpg = AppRun.galleryPictures()[1];
		File note = new File(jpg.getParentFile(), "note.jpg");
		Files.write(note.toPath(), "no picture".getBytes());
		ActivityController<MerchantDetailActivity> page = withPicked(Screens.openDetail(true).getIntent(), note, jpg);
		AppRun.server().clearRequests();
		((EditText) page.get().findViewById(R.id.commentContent)).setText("面条和汤都拍下来了");
		page.get().findViewById(R.id.btn_send).performClick();
		AppRun.run(1500);
		assertTrue(Screens.params("/upload/merchant_comment").get("file").startsWith("file:pub_msg_"));
		assertEquals("面条和汤都拍下来了", Screens.params("/icce/icity_save_merchant_comment").get("content"));
		page.pause().stop().destroy();
	}

	@Test
	public void aMerchantWithoutDiscountsShowsItsPage() {
		AppRun.server().clearRequests();
		Activity detail = AppRun.launch(MerchantDetailActivity.class, new Intent().putExtra("merchantId", "m010"));
		AppRun.run(1000);
		assertTrue(Screens.shows(detail, "安宁区银滩路6号"));
	}

	/** Two scrolls to the bottom while the next page of comments is on its way ask for it once. */
	@Test
	public void theNextPageOfCommentsIsAskedForOnceWhileItLoads() {
		Activity detail = AppRun.launch(MerchantDetailActivity.class, new Intent().putExtra("merchantId", "m010"));
		AppRun.run(1000);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		comments.setSelection(comments.getCount() - 1);
		AppRun.run(300);
		AppRun.server().clearRequests();
		AbsListView.OnScrollListener scroll = shadowOf(comments).getOnScrollListener();
		scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.run(500);
		int asked = 0;
		for (Map<String, Object> r : AppRun.server().getRequests()) {
			asked += "/icce/icity_get_merchant_comments".equals(r.get("path")) ? 1 : 0;
		}
		assertEquals(1, asked);
		assertEquals("2018-05-11 12:00:00", Screens.params("/icce/icity_get_merchant_comments").get("end_time"));
	}

	/** The page reloads when a coupon's verification screen closes; scrolling to the bottom then still asks for the next page of comments. */
	@Test
	public void theNextPageOfCommentsIsAskedForAfterACouponScreenCloses() {
		Activity detail = AppRun.launch(MerchantDetailActivity.class, new Intent().putExtra("merchantId", "m010"));
		AppRun.run(1000);
		AppRun.server().clearRequests();
		Intent coupon = new Intent(detail, MerchantCouponsVerificationActivity.class);
		detail.startActivityForResult(coupon, 60001);
		shadowOf(detail).receiveResult(coupon, MerchantCouponsVerificationActivity.VERIFICATION_RESULT, new Intent());
		AppRun.run(500);
		assertEquals("m010", Screens.params("/icce/icity_get_merchant_details_new").get("merchant_key"));
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		comments.setSelection(comments.getCount() - 1);
		AppRun.run(300);
		shadowOf(comments).getOnScrollListener().onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.run(500);
		assertEquals("2018-05-11 12:00:00", Screens.params("/icce/icity_get_merchant_comments").get("end_time"));
	}

	/** With no cached location, the route starts where the location request's fix comes in. */
	@Test
	public void theRouteWithoutACachedLocationStartsAtTheFreshFix() {
		AppRun.server();
		Intent intent = new Intent().putExtra("merchantLAT", "36.061").putExtra("merchantLNG", "103.834");
		ActivityController<MerchantAddressNavigationActivity> route;
		System.setProperty("icity.location.errorcode", "12");
		try {
			route = Robolectric.buildActivity(MerchantAddressNavigationActivity.class, intent).create();
		} finally {
			System.clearProperty("icity.location.errorcode");
		}
		route.start().resume().visible();
		AppRun.run(500);
		assertFalse(route.get().isFinishing());
		route.get().findViewById(R.id.naviButton).performClick();
		assertTrue(AppRun.follow(route.get()) instanceof IcParkingSimpleNaviActivity);
	}

	@Test
	public void aMerchantTheServerDoesNotKnowLeavesThePageEmptyWithoutLoadingComments() {
		AppRun.server().clearRequests();
		Intent intent = new Intent().putExtra("merchantId", "m404");
		Activity detail = AppRun.launch(MerchantDetailActivity.class, intent);
		AppRun.run(1000);
		assertEquals("m404", Screens.params("/icce/icity_get_merchant_details_new").get("merchant_key"));
		assertFalse(Screens.shows(detail, "金城牛肉面馆"));
		assertNull(Screens.params("/icce/icity_get_merchant_comments"));
	}
}

package com.bribetor.icity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.indexNews.IndexNewsAdapter;
import com.bribetor.icity.ui.picselected.Bimp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the news tests share: the home tab reached from the launcher, taps the way a finger lands
 * (on the row or button around a text), and the news list scrolled to a row.
 */
class NewsRun {

	/** The main screen from the launcher, with the home feed's first channel loaded. */
	static Activity home() {
		Activity main = AppRun.startMain();
		for (int i = 0; i < 20 && find(main.getWindow().getDecorView(), "兰州新区公交线路调整") == null; i++) {
			AppRun.run(250);
		}
		return main;
	}

	/** Taps the clickable view around the first visible text that starts with text. */
	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on the screen");
		}
		// the first view up the tree that takes a tap: a clickable view, or a row of a list
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView)
				&& v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (!v.hasOnClickListeners() && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		AppRun.run(600);
	}

	/** Taps a text and returns the screen it opened. */
	static Activity open(Activity a, String text) {
		tap(a, text);
		AppRun.run(600);
		Activity next = AppRun.follow(a);
		if (next == null) {
			throw new AssertionError("\"" + text + "\" opened nothing");
		}
		AppRun.run(1500);
		return next;
	}

	static View find(View v, String text) {
		return AppRun.find(v, text, false);
	}

	static boolean shows(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	/**
	 * A comment list whose comment holds an img tag typed as text beside the face code [#1], and whose
	 * reply holds one split by a tab: spaces show as no-break spaces, the typed tags stay text and only
	 * [#1] becomes a picture.
	 */
	static void showsTypedMarkupAsText(Activity list) {
		TextView content = (TextView) find(list.getWindow().getDecorView(), "<img");
		assertEquals("<img\u00a0src=\"abc\">\u00a0好看\ufffc", content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		assertTrue(shows(list, "市民乙 回复 市民甲: <img\tsrc=\"abc\">"));
	}

	/**
	 * A signed-in user picks a GIF and a photo from the gallery for a screen's comment box (the album
	 * picker puts their paths into Bimp.drr; the screen takes them when it comes back) and posts: the
	 * GIF goes up under the upload's name, the gallery keeps both under their own names, and no
	 * compressed copy is left in the cache.
	 */
	static void postsGalleryPictures(Class<? extends Activity> screen, Intent intent) throws Exception {
		File[] picked = AppRun.galleryPictures();
		ActivityController<? extends Activity> page = withGalleryPictures(screen, intent, picked);
		page.get().findViewById(R.id.btn_send).performClick();
		AppRun.run(1500);
		// the last file part is the GIF's
		assertTrue(sent("/upload/news_comment").get("file").startsWith("file:pub_msg_gif_"));
		assertTrue(picked[0].isFile());
		assertTrue(picked[1].isFile());
		for (String name : RuntimeEnvironment.getApplication().getExternalCacheDir().list()) {
			assertFalse(name, name.startsWith("pub_msg_"));
		}
		page.pause().stop().destroy();
	}

	/** The screen with the picked pictures taken into its comment box and the text typed. */
	static ActivityController<? extends Activity> withGalleryPictures(Class<? extends Activity> screen,
			Intent intent, File[] picked) {
		AppRun.server().clearRequests();
		ActivityController<? extends Activity> page = Robolectric.buildActivity(screen, intent).setup();
		AppRun.run(1500);
		AppRun.signIn((BaseActivity) page.get());
		page.pause().stop();
		Bimp.drr.add(picked[1].getPath());
		Bimp.drr.add(picked[0].getPath());
		page.restart().start().resume();
		AppRun.run(1000);
		((EditText) page.get().findViewById(R.id.commentContent)).setText("动图和照片都在这里");
		return page;
	}

	/**
	 * The GIF picked for a screen's comment is gone from the gallery when the comment is sent: the
	 * upload fails, the user is told so, and the comment is not posted but stays in the box.
	 */
	static void keepsACommentWhoseUploadFails(Class<? extends Activity> screen, Intent intent) throws Exception {
		File[] picked = AppRun.galleryPictures();
		ActivityController<? extends Activity> page = withGalleryPictures(screen, intent, picked);
		assertTrue(picked[0].delete());
		page.get().findViewById(R.id.btn_send).performClick();
		AppRun.run(1500);
		assertEquals("图片上传失败,请重试", ShadowToast.getTextOfLatestToast());
		assertNull(AppRun.server().lastRequest("/icce/ic_save_news_comment"));
		assertEquals("动图和照片都在这里", ((EditText) page.get().findViewById(R.id.commentContent)).getText().toString());
		page.pause().stop().destroy();
	}

	/** Scrolls the shown channel's news list so that its row at position is laid out. */
	static void scrollTo(Activity main, int position) {
		for (RecyclerView r : recyclers(main.getWindow().getDecorView())) {
			int[] at = new int[2];
			r.getLocationOnScreen(at);
			// the channel page the pager shows is the one at the screen's left edge
			if (r.getAdapter() instanceof IndexNewsAdapter && r.isShown() && at[0] == 0) {
				r.scrollToPosition(position);
			}
		}
		AppRun.run(300);
	}

	/** Scrolls a screen's list (a RecyclerView or a ListView) so that its row at position is laid out. */
	static void scroll(Activity a, int listId, int position) {
		View list = a.findViewById(listId);
		if (list instanceof RecyclerView) {
			((RecyclerView) list).scrollToPosition(position);
		} else {
			((android.widget.AbsListView) list).setSelection(position);
		}
		AppRun.run(300);
	}

	private static List<RecyclerView> recyclers(View v) {
		List<RecyclerView> out = new ArrayList<RecyclerView>();
		if (v instanceof RecyclerView) {
			out.add((RecyclerView) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(recyclers(g.getChildAt(i)));
			}
		}
		return out;
	}

	/** The next screen a screen started (the platform's permission requests left aside). */
	static Intent started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		while (next != null && next.getComponent() == null) {
			next = shadowOf(a).getNextStartedActivity();
		}
		return next;
	}

	/** The parameters of the last request to a path. */
	@SuppressWarnings("unchecked")
	static Map<String, String> sent(String path) {
		Map<String, Object> r = AppRun.server().lastRequest(path);
		if (r == null) {
			throw new AssertionError("nothing sent to " + path);
		}
		return (Map<String, String>) r.get("params");
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void returnResult(Activity from, Activity finished) {
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppRun.run(600);
	}
}

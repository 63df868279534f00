/*
 * Covers publishing from the main screen's "+" dialog, once with a camera photo and once with a
 * recorded video. Each test sets the camera.picture or camera.video system property to a file it
 * wrote before the camera screen opens. forgetTheCamera clears both properties after every test,
 * so a path cannot carry into the next one. publishEntry, write and file are shared with the album
 * and upload-failure tests. Because publishing is asynchronous, both tests poll up to ten seconds
 * for the release request before checking its fields.
 */
package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.circle.CircleContentListActivity;
import com.bribetor.icity.ui.circle.PositionActivity;
import com.bribetor.icity.ui.circle.WriteSomeThingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import me.iwf.photopicker.CameraViewActivity;
import me.iwf.photopicker.PhotoEditActivity;
import stubserver.OssObjectStore;

/** Publishing from the main screen's "+": a photo taken with the camera, then a recorded video. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@After
	public void forgetTheCamera() {
		System.clearProperty("camera.picture");
		System.clearProperty("camera.video");
	}

	/** "+" → the publish dialog's entry with these words; the permissions it asks for are granted. */
	static void publishEntry(Activity main, String words) {
		// All four permissions are granted before "+" is tapped, so the chosen entry goes straight
		// to its screen.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		main.findViewById(R.id.addButton).performClick();
		AppRun.run(1000);
		// The dialog is found by its fragment tag and tapped inside its own window's decor view,
		// because its views are not in the main activity's hierarchy.
		DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("DialogFragment");
		Circle.tap(dialog.getDialog().getWindow().getDecorView(), words);
	}

	/** Writes the words and picks a place as a user does; returns the composer. */
	static void write(Activity write, String words) {
		Circle.type(write, R.id.something_edit, words);
		write.findViewById(R.id.local_frame).performClick();
		AppRun.run(300);
		Activity place = Circle.next(write);
		assertTrue(place instanceof PositionActivity);
		EditText search = (EditText) place.findViewById(R.id.search_edit);
		search.setText("夜市");
		// The search is triggered through the editor action, as the keyboard's search key would
		// trigger it. The second of looper time lets the place results load before the row is
		// tapped.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.run(1000);
		Circle.tapInRow(place, "正宁路夜市", R.id.frame);
		// The place screen's result goes back to the composer, which only then shows the chosen
		// place name.
		Circle.result(write, place);
		assertTrue(Circle.shows(write, "正宁路夜市"));
	}

	/**
	 * Writes the bytes to a file of this name in the activity's cache dir and returns that file.
	 * An existing file of the same name is overwritten.
	 */
	static File file(Activity a, String name, byte[] bytes) throws Exception {
		File f = new File(a.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedAndPostedInTheChosenCircle() throws Exception {
		Activity main = Circle.tab();
		File picture = new File(main.getCacheDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// A real 40x30 JPEG is written, so the camera and editor screens have a picture that
		// decodes.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		System.setProperty("camera.picture", picture.getPath());

		publishEntry(main, "拍摄");
		Activity camera = Circle.next(main);
		assertTrue(camera instanceof CameraViewActivity);
		Circle.tap(camera, "拍照");
		// Each screen's result goes to the main activity, which starts the next screen: the editor
		// after the camera, and the composer after the editor.
		Circle.result(main, camera);
		Activity editor = Circle.next(main);
		assertTrue(editor instanceof PhotoEditActivity);
		editor.findViewById(R.id.picker_done_tv).performClick();
		Circle.result(main, editor);

		Activity write = Circle.next(main);
		assertTrue(write instanceof WriteSomeThingActivity);
		assertEquals("photo", write.getIntent().getStringExtra("selected_type"));
		assertEquals("u1001", AppRun.sent("/icce5/icity_release_community").get("userId"));
		assertTrue(Circle.shows(write, "兰州美食圈"));
		// Tapping 黄河骑行队 chooses that circle, and the release request below must carry it as c02.
		Circle.tap(Circle.row(write, "黄河骑行队"), "黄河骑行队");
		write(write, "夜市的烤串");
		Circle.tap(write, "发布");
		// The release request names the uploaded image in imgList, so it is sent only after the
		// photo upload. The wait therefore covers both steps.
		Circle.waitFor(10000, new Circle.Cond() {
			public boolean holds() {
				return AppRun.server().lastRequest("/icce5/icity_release_article") != null;
			}
		});

		Map<String, String> post = AppRun.sent("/icce5/icity_release_article");
		assertEquals("00A", post.get("articleType"));
		assertEquals("夜市的烤串", post.get("textContent"));
		assertEquals("c02", post.get("communityId"));
		assertEquals("正宁路夜市", post.get("address"));
		String name = post.get("imgList");
		assertTrue(name, name.matches("android-\\d+\\.jpg"));
		// the photo went to the bucket stand-in under the circle folder
		assertTrue(new File(OssObjectStore.dir(), "icity5/icity-circle/" + name).isFile());

		Activity circle = Circle.next(write);
		assertTrue(circle instanceof CircleContentListActivity);
		assertEquals("c02", circle.getIntent().getStringExtra("key"));
		assertEquals("发布成功", Circle.toast());
	}

	@Test
	public void aRecordedVideoIsUploadedAndPosted() throws Exception {
		Activity main = Circle.tab();
		// The file only needs an .mp4 name. The upload-auth request is later checked for a file
		// name with that ending.
		System.setProperty("camera.video", file(main, "ride.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }).getPath());

		publishEntry(main, "拍摄");
		Activity camera = Circle.next(main);
		// A long click on the shutter records a video, and the composer is then opened with
		// selected_type video.
		Circle.find(camera.getWindow().getDecorView(), "拍照").performLongClick();
		AppRun.run(500);
		Circle.result(main, camera);
		Activity write = Circle.next(main);
		assertEquals("video", write.getIntent().getStringExtra("selected_type"));
		write(write, "沿河骑行");
		Circle.tap(write, "发布");
		Circle.waitFor(10000, new Circle.Cond() {
			public boolean holds() {
				return AppRun.server().lastRequest("/icce5/icity_release_article") != null;
			}
		});
		assertTrue(AppRun.sent("/icce5/ali_video_upload_auth").get("fileName").endsWith(".mp4"));
		Map<String, String> post = AppRun.sent("/icce5/icity_release_article");
		assertEquals("00B", post.get("articleType"));
		// No circle is chosen in this test, and the release carries communityId c01.
		assertEquals("v900", post.get("moveUrl"));
		assertEquals("c01", post.get("communityId"));
		// a video post goes on to its circle a moment later
		AppRun.run(3500);
		Activity circle = Circle.next(write);
		assertEquals("c01", circle.getIntent().getStringExtra("key"));
	}
}

/*
 * Exercises the photo screens by tapping through them under Robolectric and passing results by
 * hand. AppRun.follow opens the screen a caller started, and deliver feeds a finished screen's
 * result code and intent back to its caller. Phone first fills the media store with small JPEGs by
 * album, since the pickers list what it returns. Bimp.drr is static and shared between the album
 * screens and the test, so that test clears it before and after.
 */
package com.bribetor.icity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.app.PicUploadActivity;
import com.bribetor.icity.ui.picselected.AlbumHelper;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.ui.picselected.ImageGridActivity;
import com.bribetor.icity.ui.picselected.PicListActivity;

import me.iwf.photopicker.CameraViewActivity;
import me.iwf.photopicker.PhotoEditActivity;
import me.iwf.photopicker.PhotoEditor;
import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.PhotoPreviewActivity;
import me.iwf.photopicker.PhotoSystemDialogActivity;
import me.iwf.photopicker.entity.PhotoSelectedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The photo pickers, the camera and the editor, started by their builders, and what they hand back to their callers. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/** The upload page a web page opens for photos (H5ViewActivity.icityTakePhoto). */
	private static Activity uploadPage(String max) {
		// The local server must be up before launch; serverUrl points the upload at it on its own
		// port, and params comes back in the page's result.
		AppRun.server();
		return AppRun.launch(PicUploadActivity.class, new Intent().putExtra("maxSize", max)
				.putExtra("serverUrl", "http://127.0.0.1:" + AppRun.server().getPort() + "/upload/photo").putExtra("params", "p1"));
	}

	private static void tapCell(Activity a, int id, int position) {
		// performItemClick needs the child view; the position also serves as the row id. Cell 0 is
		// the add cell on the upload page and the camera cell in the picker.
		GridView grid = (GridView) a.findViewById(id);
		grid.performItemClick(grid.getChildAt(position), position, position);
		AppRun.run(300);
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	private static void deliver(Activity to, Activity finished) {
		// Only a finished screen has a result; this catches a delivery made before the tap that
		// ends the screen.
		assertTrue(finished.isFinishing());
		// receiveResult finds the caller's request for this intent and calls the caller's
		// onActivityResult with the code and data.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppRun.run(300);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void thePickerHandsTheChosenPhotosToThePage() {
		List<String> photos;
		try {
			// Three pictures in the Camera album; the checked exception is rethrown unchecked
			// because this test declares none.
			photos = Phone.pictures("Camera", "p1.jpg", "p2.jpg", "p3.jpg");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Activity page = uploadPage("2");
		tapCell(page, R.id.pic_grid, 0);
		// Peeking leaves the intent in place, so AppRun.follow can still open the picker.
		ShadowActivity.IntentForResult asked = shadowOf(page).peekNextStartedActivityForResult();
		assertEquals(PhotoPicker.REQUEST_CODE, asked.requestCode);
		// The page's maxSize of 2 becomes the picker's maximum count.
		assertEquals(2, asked.intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 0));
		Activity picker = AppRun.follow(page);
		assertTrue(picker instanceof PhotoPickerActivity);
		assertEquals("完成(0/2)", text(picker, R.id.picker_done_tv));
		GridView grid = (GridView) picker.findViewById(R.id.picker_photos_gv);
		assertEquals(4, grid.getAdapter().getCount()); // the camera cell and the three photos

		// a photo opens in the preview; its check mark chooses it
		tapCell(picker, R.id.picker_photos_gv, 1);
		// Cell 1 is the first photo after the camera cell; the preview shows that photo alone,
		// hence 1/1.
		Activity preview = AppRun.follow(picker);
		assertTrue(preview instanceof PhotoPreviewActivity);
		assertEquals("1/1", text(preview, R.id.center_title_tv));
		// Checks photos 1 to 3 on the picker grid; the third goes past the limit of 2, so a toast
		// refuses it and the count stays at 2/2.
		for (int i = 1; i <= 3; i++) {
			grid.getChildAt(i).findViewById(R.id.picker_item_check_tv).performClick();
			AppRun.run(100);
		}
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(2/2)", text(picker, R.id.picker_done_tv));
		picker.findViewById(R.id.picker_done_tv).performClick();
		// The result names its kind as photo for the page to read.
		assertEquals("photo", shadowOf(picker).getResultIntent().getStringExtra(PhotoPicker.KEY_SELECTED_TYPE));
		deliver(page, picker);

		// the page shows the two (and no more add cell), and uploads them with its parameters
		assertEquals(2, ((GridView) page.findViewById(R.id.pic_grid)).getAdapter().getCount());
		// The share button uploads each chosen photo to the server; the 1500 wait lets the uploads
		// finish.
		page.findViewById(R.id.shareButton).performClick();
		AppRun.run(1500);
		Map<String, Object> upload = AppRun.server().lastRequest("/upload/photo");
		// lastRequest holds the final upload, the second chosen photo; with photos p1, p2, p3,
		// photos.get(1) ends in p2.jpg, so the expected value is file:p2.jpg.
		assertEquals("file:" + photos.get(1).substring(photos.get(1).lastIndexOf('/') + 1),
				((Map<?, ?>) upload.get("params")).get("file"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// After uploading, the page finishes and hands back the params it was started with.
		assertEquals("p1", shadowOf(page).getResultIntent().getStringExtra("params"));
	}

	@Test
	public void theCameraCellAddsTheShotToThePage() throws Exception {
		// The camera screen's shot comes from the camera.picture property, here a 40 by 30 JPEG.
		System.setProperty("camera.picture", Phone.picture("shot.jpg", 40, 30).getPath());
		Phone.pictures("Camera", "p1.jpg");
		Activity page = uploadPage("6");
		tapCell(page, R.id.pic_grid, 0);
		Activity picker = AppRun.follow(page);
		tapCell(picker, R.id.picker_photos_gv, 0);
		ShadowActivity.IntentForResult asked = shadowOf(picker).peekNextStartedActivityForResult();
		// The camera cell asks with request code 111, and with EXTRA_CAN_RECORD false it asks for
		// stills only.
		assertEquals(111, asked.requestCode);
		assertFalse(asked.intent.getBooleanExtra(CameraViewActivity.EXTRA_CAN_RECORD, true));
		Activity camera = AppRun.follow(picker);
		assertTrue(camera instanceof CameraViewActivity);
		// AppRun.click taps the control by its shown text.
		AppRun.click(camera, "拍照");
		deliver(picker, camera);
		// The picker hands the shot straight back as its own result, one path in
		// KEY_SELECTED_PHOTOS, with no done tap.
		ArrayList<String> back = shadowOf(picker).getResultIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
		assertEquals(1, back.size());
		// The shot is kept under a PhotoPicker path and the file is not empty.
		assertTrue(back.get(0).contains("PhotoPicker"));
		assertTrue(new java.io.File(back.get(0)).length() > 0);
		deliver(page, picker);
		// One photo plus the add cell, since the limit of 6 is not reached: 2 cells, unlike the
		// full 2 of 2 above.
		assertEquals(2, ((GridView) page.findViewById(R.id.pic_grid)).getAdapter().getCount());
	}

	@Test
	public void theAlbumListPicksPicturesUpToTheCommentsLimit() throws Exception {
		// a fresh process reads the phone's albums anew
		ReflectionHelpers.setStaticField(AlbumHelper.class, "instance", null);
		// Camera gets a1 to a3 and the second album gets one picture; a3 is then preselected in
		// Bimp.drr as if the comment screen already held it.
		List<String> camera = Phone.pictures("Camera", "a1.jpg", "a2.jpg", "a3.jpg");
		Phone.pictures("微信", "w1.jpg");
		AppRun.server();
		// Bimp.drr outlives each screen and each test, so it is emptied here and again at the end.
		Bimp.drr.clear();
		Bimp.drr.add(camera.get(2));
		// as a comment screen opens it: three picture slots
		Activity albums = AppRun.launch(PicListActivity.class, new Intent().putExtra("max_size", 3));
		// Each album name is followed by its count; the failure message lists every text found.
		assertTrue(AppRun.texts(albums).toString(), AppRun.texts(albums).containsAll(java.util.Arrays.asList("相册", "Camera", "3", "微信", "1")));
		tapCell(albums, R.id.gridview, 0);
		Activity grid = AppRun.follow(albums);
		assertTrue(grid instanceof ImageGridActivity);
		// Already 1 of 3 because a3 was preselected.
		assertEquals("完成(1/3)", text(grid, R.id.shareButton));
		// Three taps against two free slots: the final list keeps the preselected picture first
		// and appends the two accepted ones, and the third tap brings the limit toast.
		for (int i = 0; i < 3; i++) {
			tapCell(grid, R.id.gridview, i);
		}
		assertEquals("最多选择3张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(3/3)", text(grid, R.id.shareButton));
		grid.findViewById(R.id.shareButton).performClick();
		assertEquals(java.util.Arrays.asList(camera.get(2), camera.get(0), camera.get(1)), Bimp.drr);
		assertTrue(grid.isFinishing());
		// Done closes both the grid and the album list, leaving the choice in Bimp.drr.
		assertTrue(albums.isFinishing());
		Bimp.drr.clear();
	}

	@Test
	public void theEditorTurnsAndDropsPhotos() throws Exception {
		// Two 40 by 30 pictures handed to the editor as PhotoSelectedResult entries, starting at
		// item 0.
		String first = Phone.picture("e1.jpg", 40, 30).getPath();
		ArrayList<PhotoSelectedResult> shots = new ArrayList<PhotoSelectedResult>();
		shots.add(new PhotoSelectedResult(first));
		shots.add(new PhotoSelectedResult(Phone.picture("e2.jpg", 40, 30).getPath()));
		// as its callers build it
		Activity editor = AppRun.launch(PhotoEditActivity.class, new Intent()
				.putExtra(PhotoEditor.EXTRA_PHOTOS, shots).putExtra(PhotoEditor.EXTRA_CURRENT_ITEM, 0));
		assertEquals("1/2", text(editor, R.id.picker_title_tv));
		// Rotates the current, first photo, then pages to the second.
		editor.findViewById(R.id.picker_rotate_tv).performClick();
		((android.support.v4.view.ViewPager) editor.findViewById(R.id.picker_edit_vp)).setCurrentItem(1);
		AppRun.run(300);
		assertEquals("2/2", text(editor, R.id.picker_title_tv));
		// Deleting the current, second photo leaves one, so the title reads 1/1.
		editor.findViewById(R.id.picker_delete_tv).performClick();
		assertEquals("1/1", text(editor, R.id.picker_title_tv));
		editor.findViewById(R.id.picker_done_tv).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<PhotoSelectedResult> back = (ArrayList<PhotoSelectedResult>) shadowOf(editor).getResultIntent()
				.getSerializableExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
		assertEquals(1, back.size());
		// the first photo is now a turned copy
		String turned = back.get(0).getFilterPath();
		// The kept photo now points at a new file, not at e1.jpg.
		assertNotEquals(first, turned);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decoding bounds only reads the size: 40 by 30 turned a quarter is 30 wide and 40 high.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(turned, size);
		assertEquals(30, size.outWidth);
		assertEquals(40, size.outHeight);
	}

	@Test
	public void theSourceDialogHandsBackTheTakenPhoto() throws Exception {
		System.setProperty("camera.picture", Phone.picture("shot.jpg", 40, 30).getPath());
		Activity dialog = AppRun.launch(PhotoSystemDialogActivity.class, new Intent());
		// The take-photo button opens the camera screen.
		dialog.findViewById(R.id.take_photo_btn).performClick();
		Activity camera = AppRun.follow(dialog);
		assertTrue(camera instanceof CameraViewActivity);
		AppRun.click(camera, "拍照");
		deliver(dialog, camera);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The dialog hands back the same path the camera reported, and that file has content.
		String shot = shadowOf(dialog).getResultIntent().getStringExtra(CameraViewActivity.EXTRA_OUTPUT_PIC);
		assertEquals(shadowOf(camera).getResultIntent().getStringExtra(CameraViewActivity.EXTRA_OUTPUT_PIC), shot);
		assertTrue(new java.io.File(shot).length() > 0);
		// The photo button is visible once the shot has come back.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.photo_btn).getVisibility());
	}
}

/*
 * Covers the album entry of the publish dialog. A Media provider registered for the media-store
 * authority lists one photo, the picker shows it, and the pick reaches the composer through the
 * main screen's activity result. composerWith writes the given bytes to a cache file, points
 * Media.photo at it and returns the composer. One test checks what the composer receives. The
 * other publishes a file that cannot be decoded and checks that the uploaded bytes are unchanged.
 */
package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.PhoneProvider;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.circle.WriteSomeThingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.entity.PhotoSelectedResult;
import stubserver.OssObjectStore;

/** "+" → 相册: the picker's photos reach the composer through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishFromAlbumTest {

	/** The phone's media store, holding one photo. */
	public static class Media extends PhoneProvider {
		/**
		 * Path of the one photo the provider lists. It is static because Robolectric creates the
		 * provider instance itself, so composerWith sets it before registering the class.
		 */
		static String photo;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection, and the row's three values fill its first
			// three columns in order. A projection must therefore have exactly three columns, or
			// MatrixCursor.addRow throws. An images query gets the one photo; any other URI gets
			// an empty cursor.
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				c.addRow(new Object[] { photo, 1520000000L, "image/jpeg" });
			}
			return c;
		}
	}

	/** "+" → 相册 with the album holding one photo of these bytes, that photo picked; returns the composer. */
	private static Activity composerWith(byte[] photo) throws Exception {
		Activity main = Circle.tab();
		Media.photo = PublishTest.file(main, "album.jpg", photo).getPath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		PublishTest.publishEntry(main, "相册");
		Activity picker = Circle.next(main);
		assertTrue(picker instanceof PhotoPickerActivity);
		GridView grid = (GridView) picker.findViewById(R.id.picker_photos_gv);
		View cell = grid.getChildAt(0);
		cell.findViewById(R.id.picker_item_check_tv).performClick();
		AppRun.run(300);
		// The done button's label counts the picked photos against the picker's limit, 完成(1/9), so
		// it is tapped by that exact text.
		Circle.tap(picker, "完成(1/9)");
		Circle.result(main, picker);
		return Circle.next(main);
	}

	@Test
	public void pickedPhotosAreHandedToTheComposer() throws Exception {
		Activity write = composerWith(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		assertTrue(write instanceof WriteSomeThingActivity);
		assertEquals("photo", write.getIntent().getStringExtra("selected_type"));
		@SuppressWarnings("unchecked")
		ArrayList<PhotoSelectedResult> photos = (ArrayList<PhotoSelectedResult>) write.getIntent().getSerializableExtra("SELECTED_PHOTOS");
		assertEquals(new File(Media.photo).getPath(), photos.get(0).getFilterPath());
		// the photo and the add cell
		assertEquals(2, ((RecyclerView) write.findViewById(R.id.medias_grid_rv)).getAdapter().getItemCount());
	}

	@Test
	public void aPhotoThatCannotBeDecodedIsUploadedAsItIs() throws Exception {
		// as on a phone, a file that is no picture decodes to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Activity write = composerWith("no picture".getBytes());
		PublishTest.write(write, "夜市的烤串");
		// Requests are cleared so that the release request waited for below is the one this tap
		// sends.
		AppRun.server().clearRequests();
		Circle.tap(write, "发布");
		Circle.waitFor(10000, new Circle.Cond() {
			public boolean holds() {
				return AppRun.server().lastRequest("/icce5/icity_release_article") != null;
			}
		});
		String name = AppRun.sent("/icce5/icity_release_article").get("imgList");
		File uploaded = new File(OssObjectStore.dir(), "icity5/icity-circle/" + name);
		// The object uploaded under the circle folder holds exactly the text bytes written. This
		// shows the file went up without being decoded or re-encoded.
		assertEquals("no picture", new String(Files.readAllBytes(uploaded.toPath())));
	}
}

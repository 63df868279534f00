/*
 * Covers creating a circle. form() goes from the circle tab's "+" popup through the logo, name,
 * description and category, and the test then submits the form and follows the screens it leads
 * to. The logo comes from two results handed to the form activity by hand: a gallery pick and a
 * system crop. No other app answers those intents under Robolectric. The submit is asynchronous,
 * so the test polls up to ten seconds for the create request before checking its fields and the
 * uploaded logo file.
 */
package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.circle.ChoiceCircleClassificationActivity;
import com.bribetor.icity.ui.circle.NewCircleActivity;
import com.bribetor.icity.ui.circle.NewCircleSuccessActivity;
import com.bribetor.icity.ui.circle.WriteSomeThingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.OssObjectStore;

/** Creating a circle from the circle tab's "+": logo from the gallery, name, description, category. */
@RunWith(RobolectricTestRunner.class)
public class NewCircleTest {

	/** The new-circle form from the circle tab's "+", filled in with a logo from the gallery. */
	static Activity form() throws Exception {
		Activity main = Circle.tab();
		// Both storage permissions are granted before the "+" is tapped, so the logo steps below
		// are not held up by a permission request.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		main.findViewById(R.id.add_btn).performClick();
		AppRun.run(500);
		Circle.tap(Circle.popup(), "建圈子");
		Activity form = Circle.next(main);
		assertTrue(form instanceof NewCircleActivity);
		assertTrue(Circle.shows(form, "建圈子"));

		// the logo: the gallery's pick, then the system crop's 144px result
		form.findViewById(R.id.circle_head_img).performClick();
		AppRun.run(300);
		Circle.popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		AppRun.run(300);
		// The form answers the photo item by starting a pick of the external images URI. Its
		// result is delivered by hand as a 200x200 JPEG written to the cache dir.
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		File picked = new File(form.getCacheDir(), "logo.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		AppRun.run(300);
		// Receiving the pick makes the form start the system crop. The crop's result carries a
		// 144x144 bitmap in the data extra rather than a file.
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)));
		AppRun.run(300);

		Circle.type(form, R.id.circle_name_edit, "兰州读书会");
		Circle.type(form, R.id.circle_desc_edit, "每月一起读一本书并交流心得");
		Circle.tap(form, "圈子分类");
		Activity classes = Circle.next(form);
		assertTrue(classes instanceof ChoiceCircleClassificationActivity);
		Circle.tap(classes, "运动");
		// Circle.result hands the category screen's result back to the form, and only then does
		// the form show the chosen category.
		Circle.result(form, classes);
		assertTrue(Circle.shows(form, "运动"));
		return form;
	}

	@Test
	public void aNewCircleGetsItsLogoUploadedAndIsCreated() throws Exception {
		Activity form = form();
		Circle.tap(form, "完成");
		Circle.waitFor(10000, new Circle.Cond() {
			public boolean holds() {
				return AppRun.server().lastRequest("/icce5/icity_create_community") != null;
			}
		});
		Map<String, String> sent = AppRun.sent("/icce5/icity_create_community");
		assertEquals("兰州读书会", sent.get("name"));
		assertEquals("每月一起读一本书并交流心得", sent.get("desc"));
		assertEquals("k02", sent.get("class_id"));
		assertEquals("00A", sent.get("type"));
		String logo = sent.get("logo_img");
		// The logo is uploaded under a generated name: android-, then digits, then .png. A file of
		// that name must then exist in the OssObjectStore folder for circle heads.
		assertTrue(logo, logo.matches("android-\\d+\\.png"));
		assertTrue(new File(OssObjectStore.dir(), "icity5/icity-circle-head/" + logo).isFile());

		Activity done = Circle.next(form);
		assertTrue(done instanceof NewCircleSuccessActivity);
		assertTrue(Circle.shows(done, "创建成功"));
		Circle.tap(done, "去发布动态");
		Activity write = Circle.next(done);
		assertTrue(write instanceof WriteSomeThingActivity);
		// The composer reached from the success screen sends the release_community request with
		// communityId c09.
		assertEquals("c09", AppRun.sent("/icce5/icity_release_community").get("communityId"));
	}
}

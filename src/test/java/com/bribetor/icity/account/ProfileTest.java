/*
 * Drives the personal-centre screens through a signed-in mine tab and checks both what the server
 * recorded and what the main activity kept. Each test walks settings to the profile through
 * profile(), acts on a screen with Steps, then runs the scheduler with AppRun.run so the requests
 * answer before anything is read. The avatar and real-name tests write real JPEG files and hand
 * them back through receiveResult, as the picker and cropper would. The last test launches the
 * success screen on its own with the extras it reads.
 */
package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.sys.MineConfrimNameActivity;
import com.bribetor.icity.ui.sys.UserInfoActivity;
import com.bribetor.icity.ui.sys.UserInfoSetActivity;
import com.bribetor.icity.ui.sys.UserNameDefineSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** The profile (settings → personal centre): nickname, sex, mobile, and the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Two taps by label reach the profile, and Steps.next fails if either opened nothing. The run
	 * of 1000 ms lets the profile's load answer before callers read its texts.
	 */
	private static Activity profile(Activity main) {
		Steps.tap(main, "设置");
		Activity settings = Steps.next(main);
		Steps.tap(settings, "个人中心");
		Activity profile = Steps.next(settings);
		assertTrue(profile instanceof UserInfoActivity);
		AppRun.run(1000);
		return profile;
	}

	@Test
	public void editsTheNicknameSexAndMobile() {
		Activity main = Steps.mineTab(true);
		Activity profile = profile(main);
		// The mobile, nickname and task hint come from the signed-in user's profile response, so
		// this checks the load before any edit.
		Steps.shows(profile, "13900000001", "测试用户", "添加收货地址+50橙币");

		Steps.tap(profile, "昵称");
		Activity nick = Steps.next(profile);
		assertTrue(nick instanceof UserInfoSetActivity);
		Steps.type(nick, R.id.user_name, "兰州老王");
		Steps.tap(nick, "保存");
		AppRun.run(1000);
		// AppRun.sent gives the parameters of the request on that path. Saving must send user_nick
		// and close the edit screen.
		assertEquals("兰州老王", AppRun.sent("/icce/ic_update_user_info").get("user_nick"));
		assertTrue(nick.isFinishing());
		// A finished edit screen doesn't resume the profile by itself here. Steps.back pauses and
		// resumes it so its resume work runs before the new nickname is checked.
		Steps.back(profile);
		Steps.shows(profile, "兰州老王");

		Steps.tap(profile, "性别");
		Activity sex = Steps.next(profile);
		// Requests are cleared once the sex screen is open, so the update read below is the one
		// the tap on 女 sent, not the earlier nickname save.
		AppRun.server().clearRequests();
		Steps.tap(sex, "女");
		AppRun.run(1000);
		assertEquals("女", AppRun.sent("/icce/ic_update_user_info").get("sex"));
		// The chosen sex is also kept on the main activity and read back through BaseActivity.
		assertEquals("女", ((BaseActivity) main).getUserSex());

		Steps.tap(profile, "手机号");
		Activity mobile = Steps.next(profile);
		Steps.type(mobile, R.id.user_mobile, "13900000009");
		// The first 下一步 only asks for a code, with ver_type 00D. The code is typed into
		// vercode_tip after that.
		Steps.tap(mobile, "下一步");
		AppRun.run(1000);
		assertEquals("00D", AppRun.sent("/icce/get_verif_code").get("ver_type"));
		Steps.type(mobile, R.id.vercode_tip, "1234");
		// Clearing here keeps the code request apart from the save that follows.
		AppRun.server().clearRequests();
		Steps.tap(mobile, "保存");
		AppRun.run(1000);
		// The save carries the new mobile and the typed code together, and the main activity then
		// holds the new mobile.
		Map<String, String> saved = AppRun.sent("/icce/ic_update_user_info");
		assertEquals("13900000009", saved.get("user_mobile"));
		assertEquals("1234", saved.get("ver_code"));
		assertEquals("13900000009", ((BaseActivity) main).getUserMobile());
	}

	/** A square photo written where the caller (or the cropper's output) expects it. */
	private static void writePhoto(File to, int size) throws Exception {
		// The parent folder is created first because a cropper output path may name a folder that
		// isn't there yet. A size×size ARGB bitmap compressed as JPEG at quality 90 gives a file
		// the app can decode.
		to.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(to);
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void theAvatarIsPickedCroppedUploadedAndStored() throws Exception {
		// Mounted external storage and both storage permissions are set up before the profile
		// opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = Steps.mineTab(true);
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity profile = profile(main);
		Steps.tap(profile, R.id.change_head_layout);
		// The head row opens a popup window, not an activity, so its picture button is reached
		// through the latest popup's content view.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.picButton).performClick();
		AppRun.run(300);
		// The picker must be an ACTION_PICK for result. A 200px photo in the cache dir is returned
		// as its data uri.
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(profile.getCacheDir(), "head.jpg");
		writePhoto(picked, 200);
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		AppRun.run(300);
		// The picked photo leads to a crop request. The test writes a 150px square to its
		// EXTRA_OUTPUT uri and answers with an empty intent, so the app must read the image from
		// that output rather than from the result data.
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the system cropper writes its 150px square to the output it was given
		writePhoto(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 150);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppRun.run(1500);
		// the server answers in its response headers: resultcode 0 and the stored image's address
		assertEquals("POST", AppRun.server().lastRequest("/upload/photo").get("method"));
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("http://127.0.0.1:" + AppRun.server().getPort() + "/img/head/u1001.png", ((BaseActivity) main).getHeadImg());
	}

	/** A photo of the card, as the album hands it back. */
	private static void pickCardPhoto(Activity check, String side) throws Exception {
		// Tapping a side label opens a DialogFragment found by the tag "DialogFragment", and its
		// album entry starts a picker for result.
		Steps.tap(check, side);
		DialogFragment chooser = (DialogFragment) check.getFragmentManager().findFragmentByTag("DialogFragment");
		View album = chooser.getView().findViewById(R.id.photo_album_tv);
		album.performClick();
		AppRun.run(300);
		Intent picker = shadowOf(check).getNextStartedActivityForResult().intent;
		File photo = new File(check.getCacheDir(), side.hashCode() + ".jpg");
		Bitmap card = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(photo);
		card.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// The picker's answer is selected_type "photo" plus a SELECTED_PHOTOS list holding one
		// path.
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(photo.getPath());
		shadowOf(check).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("selected_type", "photo").putStringArrayListExtra("SELECTED_PHOTOS", photos));
		AppRun.run(300);
	}

	/**
	 * Both sides are picked before the first 下一步, which reads the card.
	 */
	@Test
	public void theRealNameCheckReadsTheCardAndVerifiesIt() throws Exception {
		Activity main = Steps.mineTab(true);
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity profile = profile(main);
		Steps.tap(profile, "实名认证");
		Activity check = Steps.next(profile);
		assertTrue(check instanceof MineConfrimNameActivity);
		pickCardPhoto(check, "身份证正面");
		pickCardPhoto(check, "身份证反面");
		Steps.tap(check, "下一步");
		AppRun.run(1500);
		// the card's number and name come back from the OCR service
		Steps.shows(check, "620102199001011233", "张三");
		Steps.tap(check, "下一步");
		AppRun.run(1500);
		// The second 下一步 first sends the read number to the identify search, then saves the images
		// with the user id, the name and a non-empty front image. It toasts success and opens the
		// success screen with the name in userName.
		assertEquals("620102199001011233", AppRun.sent("/icce5/icity_identify_search").get("id_number"));
		Map<String, String> saved = AppRun.sent("/icce5/icity_idcard_img_save");
		assertEquals("u1001", saved.get("USER_ID"));
		assertEquals("张三", saved.get("USER_NAME"));
		assertTrue(saved.get("USER_CARD_UP").length() > 0);
		assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
		Activity done = Steps.next(check);
		assertTrue(done instanceof UserNameDefineSuccessActivity);
		assertEquals("张三", done.getIntent().getStringExtra("userName"));
	}

	@Test
	public void theCheckedCardShowsStarsForItsHiddenMiddle() {
		AppRun.server();
		Intent checked = new Intent().putExtra("userName", "张三").putExtra("userCard", "620102199001011233");
		// The screen is launched straight with the two extras it reads, without the check flow.
		Activity done = AppRun.launch(UserNameDefineSuccessActivity.class, checked);
		// The name keeps its first character and stars the rest. The 18-digit number keeps its
		// first 5 and last 2 digits with 11 stars between: 5 + 11 + 2 = 18.
		Steps.shows(done, "张*", "62010***********33");
	}
}

package com.bribetor.icity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;

import com.bribetor.icity.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A video upload that fails closes the "uploading" dialog and says so, and nothing is posted. */
@RunWith(RobolectricTestRunner.class)
public class UploadFailureTest {

	@After
	public void forgetTheCamera() {
		System.clearProperty("camera.video");
	}

	/** The composer holding a video recorded with the camera from "+". */
	private static Activity composerWithVideo(byte[] video) throws Exception {
		Activity main = Circle.tab();
		System.setProperty("camera.video", PublishTest.file(main, "clip.mp4", video).getPath());
		PublishTest.publishEntry(main, "拍摄");
		Activity camera = Circle.next(main);
		Circle.find(camera.getWindow().getDecorView(), "拍照").performLongClick();
		AppRun.run(500);
		Circle.result(main, camera);
		Activity write = Circle.next(main);
		PublishTest.write(write, "沿河骑行");
		return write;
	}

	private static void publishFails(Activity write) {
		AppRun.server().clearRequests();
		Circle.tap(write, "发布");
		Circle.waitFor(5000, new Circle.Cond() {
			public boolean holds() {
				return "上传失败，请稍后重试".equals(Circle.toast());
			}
		});
		assertEquals("上传失败，请稍后重试", Circle.toast());
		Dialog uploading = ShadowDialog.getLatestDialog();
		assertFalse(uploading.isShowing());
		assertNull(AppRun.server().lastRequest("/icce5/icity_release_article"));
	}

	@Test
	public void theServerRefusingAnUploadAuthClosesTheDialog() throws Exception {
		// the server gives no upload auth for an empty video
		publishFails(composerWithVideo(new byte[0]));
		assertEquals("0", AppRun.sent("/icce5/ali_video_upload_auth").get("size"));
	}

	@Test
	public void anUploadTheVideoCloudRefusesClosesTheDialog() throws Exception {
		// the server's reply carries no upload auth for this video: the video cloud refuses it
		// from its upload thread
		publishFails(composerWithVideo(new byte[] { 0, 0, 0, 8 }));
		assertEquals("4", AppRun.sent("/icce5/ali_video_upload_auth").get("size"));
	}
}

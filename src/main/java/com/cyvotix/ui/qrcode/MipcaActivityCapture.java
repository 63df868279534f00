/*
 * Scans QR codes from camera preview frames and binds the decoded text as the user's TV account.
 * The camera opens once the surface exists, either from onResume when the surface survived or from
 * surfaceCreated, and closes in onPause. Frames are requested one at a time with
 * setOneShotPreviewCallback. Each frame starts AsyDecode, whose result reaches decodeSucceed or
 * decodeFail on the main thread. decodeFail asks for the next frame. binding stops further
 * scanning while AsyBinding runs. Success saves the type and account and closes the screen, and
 * failure resets binding and resumes scanning.
 */
package com.cyvotix.ui.qrcode;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.UserClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.zxing.decoding.DecodeImageCallback;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码绑定: the camera's preview; each frame is decoded as a QR code (off the main thread) until
 * one reads. The code the TV shows is its TV account, which is bound to the user; the user then
 * counts as bound (type "3") and the scanner closes. A failed binding scans again.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		DecodeImageCallback {

	private SurfaceView previewView;
	private TextView scanHint;
	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; lets onResume open the camera directly
	 * when the surface outlived a pause and surfaceCreated will not fire again.
	 */
	private boolean hasSurface;
	/**
	 * True from the first decoded code until its binding fails; blocks further binding requests
	 * and frame requests.
	 */
	private boolean binding;
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_mipca_capture);
		((TextView) findViewById(R.id.title_text)).setText("扫一扫");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		scanHint = (TextView) findViewById(R.id.scan_hint);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = previewView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			// With no surface yet, the camera waits for surfaceCreated.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The camera is closed before the activity pauses, so no frame callback arrives while it
		// is in the background.
		closeCamera();
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated can call this, so a second open is skipped.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates only the displayed preview for portrait; the frame bytes passed to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Asks for a single frame; further frames are requested from decodeFail.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a partly opened camera and leaves camera null, so a later onResume can try
			// again.
			closeCamera();
			Toast.makeText(this, "无法打开相机,请检查相机权限!", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no frame is delivered to a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not closed here; onPause does that.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The current preview size tells the decoder how to read the frame's bytes.
		Camera.Size size = cam.getParameters().getPreviewSize();
		new AsyDecode(data, size.width, size.height).execute();
	}

	/**
	 * 扫描结果: the TV account to bind.
	 */
	@Override
	public void decodeSucceed(Result result) {
		// Frames decoded while a binding runs are ignored, so one code starts one request.
		if (!binding) {
			binding = true;
			scanHint.setText("正在绑定...");
			new AsyBinding().execute(result.getText());
		}
	}

	/**
	 * No code in this frame: the next one is decoded.
	 */
	@Override
	public void decodeFail(int type, String reason) {
		// After onPause camera is null and no frame is requested; openCamera requests one again on
		// resume.
		if (camera != null && !binding) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes one preview frame (its luminance plane) as a QR code.
	 */
	private class AsyDecode extends AsyncTask<Void, Integer, Result> {

		private byte[] data;
		private int width;
		private int height;
		private String reason;

		AsyDecode(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(Void... params) {
			try {
				// The whole frame is the crop area, with no mirroring; the source reads only the
				// first width × height bytes, the luminance plane at the start of the default NV21
				// preview format.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (Exception e) {
				// A frame without a code ends here too (zxing throws NotFoundException); the text
				// is passed on as decodeFail's reason.
				reason = String.valueOf(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			// A result arriving after the screen closed is dropped.
			if (isFinishing()) {
				return;
			}
			if (result != null) {
				decodeSucceed(result);
			} else {
				decodeFail(0, reason);
			}
		}
	}

	/**
	 * 绑定电视账号
	 */
	private class AsyBinding extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				UserClient userClient = new UserClient();
				// params[0] is the decoded QR text, sent as the TV account to bind.
				resInfo = userClient.userBinding(Cache.USER_ID, Cache.USER_MDN, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000") && "0000".equals(resInfo.get("resCode"))) {
					// Type and account come from the server's reply and are saved under the keys
					// USER_TYPE and user_account.
					Cache.USER_TYPE = "" + resInfo.get("userType");
					Cache.USER_ACCOUNT = "" + resInfo.get("iptvAccount");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("USER_TYPE", Cache.USER_TYPE);
					params.put("user_account", Cache.USER_ACCOUNT);
					savaInitParams(params);
					Toast.makeText(MipcaActivityCapture.this, "绑定成功", Toast.LENGTH_SHORT).show();
					finish();
					// Skips the reset below, which is only for failures.
					return;
				}
				Toast.makeText(MipcaActivityCapture.this, "绑定失败,请扫描电视上的二维码!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 重新扫描
			binding = false;
			scanHint.setText("将电视上的二维码放入框内，即可自动扫描");
			// Reached on a bad code, a thrown request or an exception; binding is already false,
			// so decodeFail asks the camera for the next frame.
			decodeFail(0, "binding failed");
		}
	}
}

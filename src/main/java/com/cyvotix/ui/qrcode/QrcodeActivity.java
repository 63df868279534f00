/*
 * Shows how to bind the TV and lets the user start a QR scan. A scan tap checks the camera
 * permission first: if it is granted, the capture screen opens at once; otherwise the app asks for
 * it and opens the screen only from the grant callback. onResume closes this screen whenever the
 * cached user type is "3", so coming back here from the capture screen after a successful binding
 * closes it as well.
 */
package com.cyvotix.ui.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.cyvotix.R;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;

/**
 * 绑定电视: how to bind the TV, and "scan" to scan the QR code the TV shows (after the camera
 * permission). The screen closes itself once the user is bound.
 */
public class QrcodeActivity extends BaseActivity {

	/**
	 * Request code that onRequestPermissionsResult matches to pick out the camera request; results
	 * for any other code go to the superclass.
	 */
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 0x01;//相机权限

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_activity_qrcode);
		((TextView) findViewById(R.id.title_text)).setText("绑定电视");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(QrcodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(QrcodeActivity.this, new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSION_CAMERA_CODE);
				} else {
					scan();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 扫码绑定成功
		if ("3".equals(Cache.USER_TYPE)) {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
			// An empty result array, as when the request is cancelled, or a denial leaves the
			// screen as it is and no scan starts.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				scan();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Only starts the capture screen and reads no result from it; a binding made there reaches
	 * this screen through Cache.USER_TYPE in onResume.
	 */
	private void scan() {
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		startActivity(intent);
	}
}

// Plain stand-in for the camera library's JCameraLisenter.
package com.cjt2325.cameralibrary.lisenter;

import android.graphics.Bitmap;

public interface JCameraLisenter {

	void captureSuccess(Bitmap bitmap);

	void recordSuccess(String url);

	void quit();
}

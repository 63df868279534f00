// Plain stand-in for the camera library's OcrCameraView (a device): JCameraView for photos only.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.util.AttributeSet;

public class OcrCameraView extends JCameraView {

	public OcrCameraView(Context context) {
		this(context, null);
	}

	public OcrCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCanRecord(false);
	}
}

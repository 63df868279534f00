// Plain stand-in for the camera library's JCameraView (a device). There is no camera: the view
// holds a capture button and a back button. A tap on capture hands the listener the picture in
// the file named by the setting "camera.picture" (a system property); a long press, when
// recording is on, copies the video named by "camera.video" into the save folder and reports its
// path. With no such setting nothing is captured. Back calls quit().
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.lisenter.JCameraLisenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JCameraView extends FrameLayout {

	private boolean canRecord = true;
	private String saveVideoPath;
	private JCameraLisenter lisenter;

	public JCameraView(Context context) {
		this(context, null);
	}

	public JCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Button capture = new Button(context);
		capture.setText("拍照");
		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capture();
			}
		});
		capture.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return record();
			}
		});
		addView(capture, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		Button back = new Button(context);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lisenter != null) {
					lisenter.quit();
				}
			}
		});
		addView(back, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.START));
	}

	public void setCanRecord(boolean canRecord) {
		this.canRecord = canRecord;
	}

	public void setSaveVideoPath(String saveVideoPath) {
		this.saveVideoPath = saveVideoPath;
	}

	public void setJCameraLisenter(JCameraLisenter lisenter) {
		this.lisenter = lisenter;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestory() {
		lisenter = null;
	}

	private void capture() {
		String picture = System.getProperty("camera.picture");
		if (lisenter == null || picture == null) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(picture);
		if (bitmap != null) {
			lisenter.captureSuccess(bitmap);
		}
	}

	private boolean record() {
		String video = System.getProperty("camera.video");
		if (!canRecord || lisenter == null || video == null || saveVideoPath == null) {
			return false;
		}
		File source = new File(video);
		File target = new File(saveVideoPath, source.getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		} finally {
			close(in);
			close(out);
		}
		lisenter.recordSuccess(target.getAbsolutePath());
		return true;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}

/*
 * Supplies a Glide bitmap transformation for ID photos: a portrait image is turned 90 degrees to
 * landscape, while landscape and square images pass through as they are.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 证件照片显示用：竖拍的图片转90度成横向，与证件框一致
 */
public class RotateTransformation extends BitmapTransformation {

	public RotateTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		if (toTransform.getHeight() <= toTransform.getWidth()) {
			// Returning the same bitmap signals that no new bitmap was made. Example: an 800×600
			// image is returned untouched.
			return toTransform;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Example: a 600×800 source becomes an 800×600 bitmap rotated clockwise; filtering is on
		// to smooth the rotated pixels.
		return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
	}

	@Override
	public String getId() {
		// Glide uses this id in its cache key, so it must stay stable and distinct from other
		// transformations' ids.
		return "com.bribetor.icity.widget.RotateTransformation";
	}
}

// Small working replacement for glide-transformations' ColorFilterTransformation (2.x constructor on Glide 3).
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Lays the colour (with its alpha) over the bitmap's opaque pixels.
 */
public class ColorFilterTransformation extends BitmapTransformation {

	private final int color;

	public ColorFilterTransformation(Context context, int color) {
		super(context);
		this.color = color;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		Bitmap result = TransformUtil.obtain(pool, source.getWidth(), source.getHeight());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}

	@Override
	public String getId() {
		return "ColorFilterTransformation(color=" + color + ")";
	}
}

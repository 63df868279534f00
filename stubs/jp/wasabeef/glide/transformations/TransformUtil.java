// Part of the small working replacement for glide-transformations: a blank bitmap from Glide's pool.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

class TransformUtil {

	private TransformUtil() {
	}

	/** A cleared ARGB_8888 bitmap of the given size, reused from the pool when it has one. */
	static Bitmap obtain(BitmapPool pool, int width, int height) {
		Bitmap bitmap = pool == null ? null : pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} else {
			bitmap.eraseColor(Color.TRANSPARENT);
		}
		return bitmap;
	}
}

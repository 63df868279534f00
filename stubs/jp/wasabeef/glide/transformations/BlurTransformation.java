// Small working replacement for glide-transformations' BlurTransformation (2.x constructor on Glide 3).
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the bitmap with three passes of a box blur of the given radius in each direction, which
 * comes close to a gaussian blur.
 */
public class BlurTransformation extends BitmapTransformation {

	private static final int PASSES = 3;
	private final int radius;

	public BlurTransformation(Context context, int radius) {
		super(context);
		this.radius = radius;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap result = TransformUtil.obtain(pool, width, height);
		new Canvas(result).drawBitmap(source, 0, 0, null);
		if (radius < 1) {
			return result;
		}
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < PASSES; i++) {
			boxBlur(pixels, buffer, width, height, radius, true);
			boxBlur(buffer, pixels, height, width, radius, false);
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Averages each pixel with the r pixels on either side along its line (edges repeat). With
	 * rows=true the lines are the image's rows; otherwise its columns, and the caller passes the
	 * height as lineLength and the width as lineCount.
	 */
	private static void boxBlur(int[] in, int[] out, int lineLength, int lineCount, int r, boolean rows) {
		int window = r * 2 + 1;
		for (int line = 0; line < lineCount; line++) {
			int a = 0, red = 0, green = 0, blue = 0;
			for (int k = -r; k <= r; k++) {
				int p = in[index(line, clamp(k, lineLength), lineLength, lineCount, rows)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			for (int i = 0; i < lineLength; i++) {
				out[index(line, i, lineLength, lineCount, rows)] = ((a / window) << 24) | ((red / window) << 16)
						| ((green / window) << 8) | (blue / window);
				int leave = in[index(line, clamp(i - r, lineLength), lineLength, lineCount, rows)];
				int enter = in[index(line, clamp(i + r + 1, lineLength), lineLength, lineCount, rows)];
				a += (enter >>> 24) - (leave >>> 24);
				red += ((enter >> 16) & 0xff) - ((leave >> 16) & 0xff);
				green += ((enter >> 8) & 0xff) - ((leave >> 8) & 0xff);
				blue += (enter & 0xff) - (leave & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}

	/** Array index of position i on a line: rows, line is y and i is x; columns, line is x and i is y. */
	private static int index(int line, int i, int lineLength, int lineCount, boolean rows) {
		return rows ? line * lineLength + i : i * lineCount + line;
	}

	@Override
	public String getId() {
		return "BlurTransformation(radius=" + radius + ")";
	}
}

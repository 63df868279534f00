// Small working replacement for glide-transformations' RoundedCornersTransformation (2.x constructor on Glide 3).
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Draws the bitmap inside a rounded rectangle inset by margin on every side. A radius of 0 keeps
 * square corners.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

	/** Which corners are rounded. */
	public enum CornerType {
		ALL
	}

	private final int radius;
	private final int margin;
	private final CornerType cornerType;

	public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
		super(context);
		this.radius = radius;
		this.margin = margin;
		this.cornerType = cornerType;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap result = TransformUtil.obtain(pool, width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		RectF rect = new RectF(margin, margin, width - margin, height - margin);
		new Canvas(result).drawRoundRect(rect, radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType.name() + ")";
	}
}

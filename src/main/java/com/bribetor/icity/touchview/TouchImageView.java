/*
 * The drawn image is controlled entirely by matrix, with saveScale giving the zoom relative to the
 * fitted size. fitImage resets to the fitted, centred view whenever the drawable or the view size
 * changes. Pinch, double tap and drag change matrix and then pass through fixTranslation, which
 * clamps the offset and refreshes the edge flags.
 */
package com.bribetor.icity.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的图片。图片先按比例完整显示并居中；
 * 放大后onLeftSide/onRightSide表示是否已拖到左/右边缘，供GalleryViewPager判断能否翻页；单击触发OnClickListener
 */
public class TouchImageView extends ImageView {

	/**
	 * Limit relative to the fitted size, not to the drawable's intrinsic pixels.
	 */
	private static final float MAX_SCALE = 3f;

	/**
	 * Both flags are true whenever the image is no wider than the view.
	 */
	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	private Matrix matrix = new Matrix();
	/**
	 * Ranges from 1 (fitted) to MAX_SCALE.
	 */
	private float saveScale = 1f;
	/**
	 * Width and height of the fitted image; multiplied by saveScale they give the displayed size.
	 */
	private float fitWidth;
	private float fitHeight;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float lastX;
	private float lastY;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, the factor 1/saveScale returns to the fitted size: at 2.5 the
				// factor is 0.4. Otherwise the image doubles around the tap point.
				zoom(saveScale > 1f ? 1f / saveScale : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	/**
	 * 没有放大时由ViewPager翻页
	 */
	public boolean pagerCanScroll() {
		return saveScale <= 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Any new drawable discards the current zoom.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	// 按比例完整显示并居中
	private void fitImage() {
		Drawable d = getDrawable();
		// Before layout the view size is 0 and nothing happens; onSizeChanged calls this again
		// once the size is known.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0
				|| getHeight() == 0) {
			return;
		}
		// Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, a fitted
		// size of 1080x540 and a vertical offset of (1920-540)/2 = 690.
		float scale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
		fitWidth = d.getIntrinsicWidth() * scale;
		fitHeight = d.getIntrinsicHeight() * scale;
		saveScale = 1f;
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - fitWidth) / 2, (getHeight() - fitHeight) / 2);
		setImageMatrix(matrix);
		updateSides();
	}

	private void zoom(float factor, float focusX, float focusY) {
		// The factor is recomputed so the matrix moves only by the allowed amount: at 2.5, a pinch
		// of 1.6 would give 4, which is clamped to 3, so the factor becomes 1.2.
		float newScale = Math.max(1f, Math.min(MAX_SCALE, saveScale * factor));
		factor = newScale / saveScale;
		saveScale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	private void drag(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		fixTranslation();
	}

	// 图片比视图小时居中，比视图大时不留空边
	private void fixTranslation() {
		float[] v = new float[9];
		matrix.getValues(v);
		float transX = v[Matrix.MTRANS_X];
		float transY = v[Matrix.MTRANS_Y];
		float w = fitWidth * saveScale;
		float h = fitHeight * saveScale;
		// A smaller image is centred; a larger one has its offset clamped to [width-w, 0].
		// Example: width 1080, w 2160 and transX 100 give fixX -100.
		float fixX = w <= getWidth() ? (getWidth() - w) / 2 - transX
				: Math.min(0, Math.max(getWidth() - w, transX)) - transX;
		float fixY = h <= getHeight() ? (getHeight() - h) / 2 - transY
				: Math.min(0, Math.max(getHeight() - h, transY)) - transY;
		matrix.postTranslate(fixX, fixY);
		setImageMatrix(matrix);
		updateSides();
	}

	private void updateSides() {
		float[] v = new float[9];
		matrix.getValues(v);
		float transX = v[Matrix.MTRANS_X];
		float w = fitWidth * saveScale;
		// The 1px slack absorbs float rounding, so an image sitting exactly at an edge still
		// counts as at that edge.
		if (w <= getWidth() + 1) {
			onLeftSide = true;
			onRightSide = true;
		} else {
			onLeftSide = transX >= -1;
			onRightSide = transX <= getWidth() - w + 1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags move the image only when it is zoomed and no pinch is running; otherwise the
			// touch is left to the pager's checks.
			if (!scaleDetector.isInProgress() && saveScale > 1f) {
				drag(event.getX() - lastX, event.getY() - lastY);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		// Without this, the next MOVE would measure from the lifted finger's position and the
		// image would jump.
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指接着拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		}
		// Always consumes the touch, so both detectors see every gesture from its first event.
		return true;
	}
}

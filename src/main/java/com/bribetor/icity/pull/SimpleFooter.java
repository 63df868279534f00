package com.bribetor.icity.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * 加载更多的底部样式：加载中转圈，失败时显示提示，点击重试
 */
public class SimpleFooter extends View {

	private boolean loading;
	private String msg = "点击加载更多";
	private int circleColor = 0xff999999;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float density;

	public SimpleFooter(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
		paint.setStrokeWidth(2 * density);
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	/**
	 * @param msg 不加载时显示的文字
	 */
	void setLoading(boolean loading, String msg) {
		this.loading = loading;
		if (msg != null) {
			this.msg = msg;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (48 * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = loading ? "正在加载..." : msg;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff666666);
		float textWidth = paint.measureText(text);
		float cy = getHeight() / 2f;
		float cx = getWidth() / 2f;
		canvas.drawText(text, cx - textWidth / 2, cy - (paint.ascent() + paint.descent()) / 2, paint);
		if (loading) {
			float r = 9 * density;
			float ccx = cx - textWidth / 2 - 12 * density - r;
			oval.set(ccx - r, cy - r, ccx + r, cy + r);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(circleColor);
			float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
			canvas.drawArc(oval, start, 270, false, paint);
			postInvalidateDelayed(30);
		}
	}
}

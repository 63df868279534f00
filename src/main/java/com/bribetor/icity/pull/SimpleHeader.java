package com.bribetor.icity.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * 下拉刷新的头部样式：一个圆圈和一行提示文字，由ZrcAbsListView画在列表顶部
 */
public class SimpleHeader extends View {

	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;
	static final int STATE_DONE = 3;

	private int state = STATE_PULL;
	private String doneMsg = "";
	private float pullRate;
	private int textColor = 0xff666666;
	private int circleColor = 0xff999999;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float density;

	public SimpleHeader(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
		paint.setStrokeWidth(2 * density);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	/**
	 * 头部高度，下拉超过它松手即刷新
	 */
	int getHeaderHeight() {
		return (int) (56 * density);
	}

	/**
	 * @param rate 已拉下的高度与头部高度之比
	 */
	void setState(int state, float rate, String msg) {
		this.state = state;
		this.pullRate = rate;
		if (msg != null) {
			doneMsg = msg;
		}
	}

	boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	String getText() {
		switch (state) {
		case STATE_RELEASE:
			return "松开立即刷新";
		case STATE_REFRESHING:
			return "正在刷新...";
		case STATE_DONE:
			return doneMsg;
		default:
			return "下拉刷新";
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getHeaderHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		float textWidth = paint.measureText(text);
		float cy = getHeight() / 2f;
		float cx = getWidth() / 2f;
		canvas.drawText(text, cx - textWidth / 2, cy - (paint.ascent() + paint.descent()) / 2, paint);
		if (state == STATE_DONE) {
			return;
		}
		float r = 9 * density;
		float ccx = cx - textWidth / 2 - 12 * density - r;
		oval.set(ccx - r, cy - r, ccx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(circleColor);
		if (state == STATE_REFRESHING) {
			float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
			canvas.drawArc(oval, start, 270, false, paint);
		} else {
			canvas.drawArc(oval, -90, 360 * Math.min(pullRate, 1f), false, paint);
		}
	}
}

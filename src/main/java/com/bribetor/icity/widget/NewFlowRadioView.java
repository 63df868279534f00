/*
 * Draws a white circle for use as an indicator dot: an outline when unselected and filled when
 * selected. The view measures itself as a square of width pixels and draws the circle centred in
 * it, shrunk by the stroke width. setSelected() and cancleSelected() switch the paint style and
 * redraw.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NewFlowRadioView extends View {

	private int alpha = 255;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int radius = 0;

	private int width = 0;

	private int strokeWidth = 0;

	private boolean selected = false;
	
	/**
	 * width is in pixels. For example, width 20 and borderWidth 2 give a circle centred at (10,10)
	 * with radius 8, whose 2px stroke spans 7 to 9 and stays inside the 20px square.
	 */
	public NewFlowRadioView(Context context,int width,int borderWidth) {
		super(context);
		this.width = width;
		this.radius = width/2;
		this.strokeWidth = borderWidth;
		paint.setARGB(alpha, 255, 255, 255);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
	}

	public NewFlowRadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 从layout_width属性值中解析宽度
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String attr_name = attrs.getAttributeName(i);
			if ("layout_width".equals(attr_name)) {
				// Reads layout_width as a dimension converted to pixels. wrap_content and
				// match_parent leave width 0.
				// strokeWidth stays 0 here.
				TypedArray a = context.obtainStyledAttributes(attrs,
						new int[] { android.R.attr.layout_width });
				this.width = Math.max(a.getLayoutDimension(0, 0), 0);
				a.recycle();
				this.radius = width/2;
			}
		}
		paint.setARGB(alpha, 255, 255, 255);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Leaves width at 0, so a view built this way measures 0 by 0.
	 */
	public NewFlowRadioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(radius, radius, radius-strokeWidth, paint);
	}

	/**
	 * Takes no argument, so it does not override View.setSelected(boolean). isSelected below
	 * returns this class's flag rather than View's own selected state.
	 */
	public void setSelected(){
		selected = true;
		alpha = 255;
		paint.setARGB(alpha, 255, 255, 255);
		paint.setStyle(Paint.Style.FILL);
		invalidate();
	}
	
	public void cancleSelected(){
		selected = false;
		alpha = 255;
		paint.setARGB(alpha, 255, 255, 255);
		paint.setStyle(Paint.Style.STROKE);
		invalidate();
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs, so parent constraints and layout_height have no effect on
		// the size.
		setMeasuredDimension(this.width, this.width);
	}
}

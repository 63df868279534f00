/*
 * Draws one filled circle whose diameter is width, as a selectable dot. setSelected paints it with
 * (255, 48, 0) and cancleSelected returns it to white; both trigger a redraw.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FlowRadioView extends View {
	private int alpha = 0xff;
	private int radius = 0;
	private int width = 0;
	private boolean selected = false;
	private Paint paint;

	/**
	 * width is the diameter in pixels; with integer division, width 15 gives radius 7, so the
	 * circle covers pixels 0 to 14.
	 */
	public FlowRadioView(Context context, int width) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.width = width;
		radius = width / 2;
		paint.setARGB(alpha, 255, 255, 255);
	}

	public FlowRadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	     for (int i = 0; i < attrs.getAttributeCount(); i++) {
	         String attributeName = attrs.getAttributeName(i);
	         if("layout_width".equals(attributeName)){
	        	 // Reads layout_width as a dimension converted to pixels, e.g. "12dp" or a
	        	 // @dimen value. wrap_content and match_parent leave width 0.
	        	 TypedArray a = context.obtainStyledAttributes(attrs,
	        			 new int[] { android.R.attr.layout_width });
	        	 width = Math.max(a.getLayoutDimension(0, 0), 0);
	        	 a.recycle();
	        	 radius = width / 2;
	         }
	     }
		paint.setARGB(alpha, 255, 255, 255);
	}

	/**
	 * No width is read here, so the view measures 0 by 0.
	 */
	public FlowRadioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paint keeps its default FILL style, since nothing in this class changes it; the centre
		// (radius, radius) places the circle in the top-left square.
		canvas.drawCircle(radius, radius, radius, paint);
	}

	public void setSelected() {
		selected = true;
		alpha = 0xff;
		paint.setARGB(alpha, 255, 48, 0);
		invalidate();
	}

	public void cancleSelected() {
		selected = false;
		alpha = 0xff;
		paint.setARGB(alpha, 255, 255, 255);
		invalidate();
	}

	/**
	 * Reports only the flag set by setSelected() and cancleSelected(), not the one that
	 * View.setSelected(boolean) sets.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always a width-by-width square.
		setMeasuredDimension(width, width);
	}

}

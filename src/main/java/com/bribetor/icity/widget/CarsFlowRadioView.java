/*
 * Draws one filled circle whose diameter is width, as a selectable dot. setSelected and
 * cancleSelected change the paint color and redraw it, and the view always measures as a
 * width-by-width square whatever the parent allows.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CarsFlowRadioView extends View {
	private int alpha = 0xff;
	private int radius = 0;
	private int width = 0;
	private boolean selected = false;
	private Paint paint;

	/**
	 * width is the diameter in pixels and the dot starts gray; with integer division, width 15
	 * gives radius 7, so the circle covers pixels 0 to 14.
	 */
	public CarsFlowRadioView(Context context, int width) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.width = width;
		radius = width / 2;
		paint.setARGB(alpha, 200, 200, 200);
		paint.setStyle(Paint.Style.FILL);
	}

	public CarsFlowRadioView(Context context, AttributeSet attrs) {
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
		// A dot inflated from XML starts white, not in the gray that cancleSelected sets.
		paint.setARGB(alpha, 255, 255, 255);
	}

	/**
	 * No width is read here, so the view measures 0 by 0.
	 */
	public CarsFlowRadioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre is (radius, radius), which places the circle in the view's top-left square.
		canvas.drawCircle(radius, radius, radius, paint);
	}

	public void setSelected() {
		selected = true;
		alpha = 0xff;
		paint.setARGB(alpha, 80, 80, 68);
		paint.setStyle(Paint.Style.FILL);
		invalidate();
	}

	public void cancleSelected() {
		selected = false;
		alpha = 0xff;
		paint.setARGB(alpha, 200, 200, 200);
		paint.setStyle(Paint.Style.FILL);
		invalidate();
	}

	/**
	 * Reports only the flag set by setSelected() and cancleSelected(); View.setSelected(boolean)
	 * does not change it.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so a width of 0 yields an empty view.
		setMeasuredDimension(width, width);
	}

}

package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled circle in a width-by-width square. It is grey when unselected and dark when
 * selected.
 */
public class CarsFlowRadioView extends View {
	private int alpha = 0xff;
	private int radius = 0;
	private int width = 0;
	private boolean selected = false;
	private Paint paint;

	public CarsFlowRadioView(Context context, int width) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.width = width;
		// The circle is centred at (radius, radius), so width 20 draws radius 10 at (10,10).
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
	        	 // Reads the first four characters of layout_width as a number, e.g. "12.0dip"
	        	 // gives 12 dp, converted to pixels. The value needs at least four characters.
	        	 String widthValue = attrs.getAttributeValue(i);
	        	 String widthStr = widthValue.substring(0,4);
	        	 float widthNum = Float.parseFloat(widthStr);
	        	 if (widthValue.endsWith("dip") || widthValue.endsWith("dp")) {
	        		 widthNum *= context.getResources().getDisplayMetrics().density;
	        	 }
	        	 width = (int) widthNum;
	        	 radius = width / 2;
	         }
	     }
		// XML-inflated dots start white, while the width constructor starts them grey.
		paint.setARGB(alpha, 255, 255, 255);
	}

	/**
	 * Leaves width 0, so the view measures 0 by 0.
	 */
	public CarsFlowRadioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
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

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs; the view is always width by width.
		setMeasuredDimension(width, width);
	}

}

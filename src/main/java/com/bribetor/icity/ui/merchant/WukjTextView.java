package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bribetor.icity.R;

/**
 * A TextView that draws a horizontal line across its full width, just below the vertical middle,
 * before drawing the text. Line color and thickness come from XML attributes, but only when the
 * view is built through the two-argument constructor.
 */
public class WukjTextView extends TextView {

	private int LineColor;
	private int LineHeight;
	private Paint paint;

	/**
	 * Leaves LineColor and LineHeight at 0, so the paint has color 0 (fully transparent) and the
	 * line does not show.
	 */
	public WukjTextView(Context context) {
		super(context);
		init();
	}

	private void init() {

		paint = new Paint();
		paint.setColor(LineColor);
		paint.setStrokeWidth(LineHeight);
		paint.setStyle(Paint.Style.FILL);
	}

	public WukjTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.WukjTextView);
		// Reads attributes by index 0 and 1 of the styleable. Without them, color defaults to 0
		// and thickness to 5.
		LineColor = ta.getColor(0, 0);
		LineHeight = ta.getInteger(1, 5);

		ta.recycle();
		init();
	}

	public WukjTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The line sits 3 px below center; for a view 40 px tall it is drawn at y = 23. Drawing
		// before super.onDraw puts the text on top of it.
		canvas.drawLine(0, getMeasuredHeight() / 2 + 3, this.getMeasuredWidth(),
				getMeasuredHeight() / 2 + 3, paint);

		canvas.save();
		super.onDraw(canvas);
		canvas.restore();
	}
}

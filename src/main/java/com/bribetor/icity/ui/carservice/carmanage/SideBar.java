/*
 * Draws the letters A to Z stacked in equal bands down the view and turns touches into list jumps.
 * onTouchEvent maps the touch height to a band index and stores it in choose, which onDraw reads
 * to paint that letter orange and bold. moveListTo runs only when the band changes. Call
 * setListView first; until then touches only change the highlight and backdrop.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter index beside the brand list: touching a letter moves the list to the first row of
 * that section (the adapter's SectionIndexer, where a section is the letter's char code).
 */
public class SideBar extends View {

	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView listView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the highlighted band, or -1 when no finger is down. Comparing against it keeps
	 * repeated move events in the same band from jumping the list again.
	 */
	private int choose = -1;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels, so the letter size follows the user's font-size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Before layout the height is 0 and there are no bands to draw into.
		if (height == 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(255, 102, 0) : Color.rgb(102, 102, 102));
			paint.setFakeBoldText(i == choose);
			// Centres each letter in its band. Ascent is negative, so subtracting the mean of
			// ascent and descent moves the baseline down by half the glyph height. On a 520 px
			// view each band is 20 px, and letter 0 is centred at 10.
			float y = singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(String.valueOf(LETTERS[i]), width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finds the band under the finger: y 250 on a 520 px view gives 250 / 520 * 26 = 12.5,
		// truncated to 12 ('M'). Touches well past the top or bottom give an index outside 0..25,
		// which the range check below ignores.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(Color.argb(48, 0, 0, 0));
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				moveListTo(LETTERS[index]);
				invalidate();
			}
			break;
		}
		// Returning true for every action, including ACTION_DOWN, keeps the following move and up
		// events coming to this view.
		return true;
	}

	private void moveListTo(char letter) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			// The letter goes in as its char code, so the adapter must number its sections by
			// char, for example 'B' as 66. A result of -1 means there is no row for that letter,
			// and the list stays where it is.
			int position = ((SectionIndexer) adapter).getPositionForSection(letter);
			if (position != -1) {
				listView.setSelection(position);
			}
		}
	}
}

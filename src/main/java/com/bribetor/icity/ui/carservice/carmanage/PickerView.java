package com.bribetor.icity.ui.carservice.carmanage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a vertical wheel of strings; the middle one is the current choice. Dragging moves
 * the wheel; on release it settles on a row and reports it through onSelectListener.
 */
public class PickerView extends View {

	/** row spacing as a multiple of the small text size */
	private static final float SPACING = 2.8f;

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mMaxTextSize;
	private float mMinTextSize;
	private float mLastDownY;
	/** how far the wheel is dragged off the current row */
	private float mMoveLen = 0;
	private ValueAnimator mSettle;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().scaledDensity;
		mMaxTextSize = 22 * density;
		mMinTextSize = 14 * density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.rgb(51, 51, 51));
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/** Sets the rows; the current row stays where it was, within the new rows. */
	public void setData(List<String> datas) {
		mDataList = new ArrayList<String>(datas);
		if (mCurrentSelected >= mDataList.size()) {
			mCurrentSelected = Math.max(0, mDataList.size() - 1);
		}
		invalidate();
	}

	/** Removes the rows; the current index is kept for the next setData. */
	public void deleteData() {
		mDataList.clear();
		invalidate();
	}

	/** Makes the row with this text the current one (no report); unknown text changes nothing. */
	public void setSelected(String text) {
		int index = mDataList.indexOf(text);
		if (index >= 0) {
			mCurrentSelected = index;
			mMoveLen = 0;
			invalidate();
		}
	}

	public String getCurrentData() {
		if (mDataList.isEmpty()) {
			return "";
		}
		return mDataList.get(mCurrentSelected);
	}

	private float spacing() {
		return SPACING * mMinTextSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (mMaxTextSize * 4), widthMeasureSpec);
		int height = resolveSize((int) (spacing() * 5), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty()) {
			return;
		}
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		float spacing = spacing();
		int rows = (int) (centerY / spacing) + 2;
		for (int i = -rows; i <= rows; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = centerY + i * spacing + mMoveLen;
			// size and alpha fall off with the distance from the middle
			float d = Math.abs(y - centerY) / (getHeight() / 2f);
			float scale = Math.max(0f, 1 - d * d);
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mDataList.get(index), x, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mSettle != null) {
				mSettle.cancel();
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			float spacing = spacing();
			while (mMoveLen > spacing / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= spacing;
			}
			while (mMoveLen < -spacing / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += spacing;
			}
			// no further than the first and last rows
			if (mCurrentSelected == 0 && mMoveLen > 0
					|| mCurrentSelected >= mDataList.size() - 1 && mMoveLen < 0) {
				mMoveLen = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			break;
		default:
			break;
		}
		return true;
	}

	private void settle() {
		mSettle = ValueAnimator.ofFloat(mMoveLen, 0);
		mSettle.setDuration(150);
		mSettle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mSettle.start();
		if (mSelectListener != null && !mDataList.isEmpty()) {
			mSelectListener.onSelect(getCurrentData());
		}
	}
}

/*
 * Provides a tab strip for a ViewPager. setViewPager builds one text tab per adapter page and
 * subscribes to page changes. onPageScrolled records the position and fraction, scrolls the strip
 * to keep the tab centred and redraws the indicator. onPageSelected recolours the selected tab.
 * onDraw paints a bottom line, dividers between tabs and an indicator that slides from the current
 * tab to the next as the fraction grows. Style setters update the fields and redraw, and
 * setIndicatorMode re-applies tab layout parameters to existing tabs.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的顶部标签条：标题取自PagerAdapter.getPageTitle，点标签翻页，
 * 当前页的标签文字变色并在下方画指示线
 */
public class TabPagerIndicator extends HorizontalScrollView {

	/**
	 * 标签排布方式。MODE_WEIGHT_EXPAND_SAME：各标签等宽铺满整行
	 */
	public enum IndicatorMode {
		MODE_WEIGHT_EXPAND_SAME
	}

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * currentPosition and currentOffset follow the drag and drive the indicator; selectedPosition
	 * follows settled selection and drives text colour.
	 */
	private int currentPosition;
	private float currentOffset;
	private int selectedPosition;

	private IndicatorMode indicatorMode;
	private boolean indicatorWrapText;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectTextColor = 0xFF000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private Typeface typeface;
	private int typefaceStyle = Typeface.NORMAL;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TabPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport lets the tab row stretch to the full width, which equal-width weighted
		// tabs rely on.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; this enables it so the lines and indicator are
		// painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes in pixels from density: 3dp indicator, 12dp divider inset, 16dp side padding per
		// tab, and an underline of half a dp but at least 1 pixel.
		indicatorHeight = (int) (3 * density);
		underlineHeight = Math.max(1, (int) (density / 2));
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (16 * density);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public void setViewPager(ViewPager pager) {
		// The old pager's listener is removed so a replaced pager no longer drives this strip.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		// The pager's adapter must already be set, since tabs are built from it right away; with
		// no adapter no tabs are made.
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * 按PagerAdapter重建标签
	 */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a tab only moves the pager; the strip updates through the page
					// listener that follows.
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, tabLayoutParams());
		}
		// State restarts from the pager's current page so the colours and indicator match it right
		// after a rebuild.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentOffset = 0;
		updateTabStyles();
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		if (indicatorMode == IndicatorMode.MODE_WEIGHT_EXPAND_SAME) {
			// Zero width with weight 1 makes every tab the same width across the row.
			return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		}
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// A null typeface with a style falls back to the default font in that style.
			tab.setTypeface(typeface, typefaceStyle);
			tab.setTextColor(i == selectedPosition ? selectTextColor : textColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, float offset) {
		View child = tabsContainer.getChildAt(position);
		if (child == null) {
			return;
		}
		// Centres the tab in the strip while following the drag. Example: left 400, width 200,
		// offset 0.5 and strip width 720 give 400 + 100 − 260 = 240; the scroll view clamps values
		// outside its range.
		int target = child.getLeft() + (int) (offset * child.getWidth()) - (getWidth() - child.getWidth()) / 2;
		scrollTo(target, 0);
	}

	/**
	 * 标签条滚到第position个标签并标为选中
	 */
	public void scrollToPosition(final int position) {
		currentPosition = position;
		currentOffset = 0;
		selectedPosition = position;
		updateTabStyles();
		// Posted because tab positions and widths are zero until layout, and scrolling needs them.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(position, 0);
			}
		});
	}

	public void setIndicatorMode(IndicatorMode indicatorMode) {
		setIndicatorMode(indicatorMode, false);
	}

	/**
	 * @param indicatorWrapText 指示线只有标题文字那么宽
	 */
	public void setIndicatorMode(IndicatorMode indicatorMode, boolean indicatorWrapText) {
		this.indicatorMode = indicatorMode;
		this.indicatorWrapText = indicatorWrapText;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			// Already built tabs are given new parameters so a mode change takes effect without
			// rebuilding.
			tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
		}
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setTabSelectTextColor(int selectTextColor) {
		this.selectTextColor = selectTextColor;
		updateTabStyles();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
		invalidate();
	}

	public void setTypeface(Typeface typeface, int style) {
		this.typeface = typeface;
		this.typefaceStyle = style;
		updateTabStyles();
	}

	private float[] indicatorBounds(View tab) {
		float left = tab.getLeft();
		float right = tab.getRight();
		if (indicatorWrapText && tab instanceof TextView) {
			TextView tv = (TextView) tab;
			// When wrapping text, the bar keeps the tab's centre and spans the measured title
			// width.
			float textWidth = tv.getPaint().measureText(String.valueOf(tv.getText()));
			float center = (left + right) / 2;
			left = center - textWidth / 2;
			right = center + textWidth / 2;
		}
		return new float[] { left, right };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		// 底线
		paint.setColor(underlineColor);
		// The underline spans the tab container's full width, which may be wider than the visible
		// strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		// 标签间的竖线
		paint.setColor(dividerColor);
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			// One-pixel dividers sit at each tab's right edge, inset by dividerPadding from the
			// top and bottom; the last tab gets none.
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
		}
		// 当前页指示线，翻页时向下一页平移
		View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
		float[] b = indicatorBounds(current);
		if (currentOffset > 0 && currentPosition < count - 1) {
			float[] n = indicatorBounds(tabsContainer.getChildAt(currentPosition + 1));
			// The bar is interpolated toward the next tab. Example: tab 0..200, next 200..400,
			// offset 0.25 gives 50..250.
			b[0] = b[0] + (n[0] - b[0]) * currentOffset;
			b[1] = b[1] + (n[1] - b[1]) * currentOffset;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(b[0], height - indicatorHeight, b[1], height, paint);
	}
}

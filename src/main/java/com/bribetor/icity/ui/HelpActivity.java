/*
 * Three guide pages are built in code from PAGE_TEXTS and PAGE_COLORS, read at the same index. The
 * skip link and the enter button share one listener that leads to enterMain. showPage updates the
 * counter and the enter button, and onCreate calls it once itself for the first page.
 */
package com.bribetor.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;

/**
 * 新版本引导页：左右滑动查看功能介绍，最后一页点“立即体验”（或随时点“跳过”）进入首页。
 * BaseActivity.toMain 在安装的版本号变化时打开本页；带来的 "extra"（推送内容）转交给 MainActivity。
 */
public class HelpActivity extends BaseActivity {

	/**
	 * PAGE_COLORS must have at least as many entries as this array, because the adapter reads both
	 * at the same position.
	 */
	private static final int[] PAGE_TEXTS = { R.string.screens_app_help_1, R.string.screens_app_help_2,
			R.string.screens_app_help_3 };
	private static final int[] PAGE_COLORS = { R.color.screens_app_help_bg_1, R.color.screens_app_help_bg_2,
			R.color.screens_app_help_bg_3 };

	private ViewPager viewPager;
	private TextView enterBtn;
	private TextView pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		viewPager = (ViewPager) findViewById(R.id.help_view_pager);
		enterBtn = (TextView) findViewById(R.id.help_enter_btn);
		pageNum = (TextView) findViewById(R.id.help_page_num);
		View.OnClickListener toMain = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterMain();
			}
		};
		enterBtn.setOnClickListener(toMain);
		findViewById(R.id.help_skip_tv).setOnClickListener(toMain);
		viewPager.setAdapter(new HelpPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// onPageSelected does not fire for the page shown first, so the counter and button are set
		// here.
		showPage(0);
	}

	private void showPage(int position) {
		// Example: position 0 of 3 shows "1/3".
		pageNum.setText((position + 1) + "/" + PAGE_TEXTS.length);
		// 只有最后一页显示进入按钮
		enterBtn.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
	}

	private void enterMain() {
		Intent it = new Intent(this, MainActivity.class);
		// The extra is passed on even when it is null.
		it.putExtra("extra", getIntent().getStringExtra("extra"));
		startActivity(it);
		// Finishing removes the guide from the back stack; the transition is set after
		// startActivity and finish so it applies to this switch.
		finish();
		overridePendingTransition(R.anim.main_in, R.anim.welcome_out);
	}

	private class HelpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_TEXTS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is also its own key object, as instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(HelpActivity.this);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(24);
			page.setTextColor(getResources().getColor(R.color.white));
			page.setBackgroundColor(getResources().getColor(PAGE_COLORS[position]));
			page.setText(PAGE_TEXTS[position]);
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages leave the container when the pager drops them and are rebuilt on return.
			container.removeView((View) object);
		}
	}
}

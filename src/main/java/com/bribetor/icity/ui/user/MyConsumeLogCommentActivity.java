/*
 * Hosts two MyConsumeLogCommentFragment pages in a ViewPager, with two header tabs kept in step
 * with it. Tab taps and swipes both go through selectTab, which colours the active tab and shows
 * only its underline. A broadcast receiver, registered in onCreate after the tab views exist and
 * unregistered in onDestroy, rewrites the first tab's label from the count each broadcast carries.
 */
package com.bribetor.icity.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消费评价：两页 MyConsumeLogCommentFragment，第一页待评价的消费记录（"UNCOMMENT"，点击去评价商户），
 * 第二页已评价的（"COMMENTED"，点击看商户）。待评价页每次刷新广播的数量显示在标签上。
 */
public class MyConsumeLogCommentActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView unCommentTv, commentedTv;
	private TextView leftTv, rightTv;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, so the tab falls back to the plain label without a
			// number; any positive count goes into the label.
			int count = intent.getIntExtra("unCommentCount", 0);
			if (count > 0) {
				unCommentTv.setText(getString(R.string.screens_app_uncomment_count_tab, count));
			} else {
				unCommentTv.setText(R.string.screens_app_uncomment_tab);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_my_comment);

		((TextView) findViewById(R.id.centerTitle)).setText("消费评价");
		findViewById(R.id.shareButton).setVisibility(View.GONE);
		findViewById(R.id.top_line).setVisibility(View.VISIBLE);
		findViewById(R.id.toBack).setOnClickListener(this);
		leftTv = (TextView) findViewById(R.id.left_tv);
		rightTv = (TextView) findViewById(R.id.right_tv);
		unCommentTv = (TextView) findViewById(R.id.myPutTv);
		commentedTv = (TextView) findViewById(R.id.myPartTv);
		unCommentTv.setText(R.string.screens_app_uncomment_tab);
		commentedTv.setText(R.string.screens_app_commented_tab);
		unCommentTv.setOnClickListener(this);
		commentedTv.setOnClickListener(this);

		fragmentList.add(MyConsumeLogCommentFragment.getInstance("UNCOMMENT"));
		fragmentList.add(MyConsumeLogCommentFragment.getInstance("COMMENTED"));
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		// Keeps both pages attached while the other is shown, so switching tabs does not recreate
		// either.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The pager starts on page 0, so the tabs are painted for it by hand; onPageSelected fires
		// only on later changes.
		selectTab(0);

		registerReceiver(receiver, new IntentFilter("action_refresh_un_commented_consume_log_count"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBack:
			finish();
			break;
		case R.id.myPutTv:
			mViewPager.setCurrentItem(0);
			// selectTab is called directly as well, since setCurrentItem on the page already shown
			// fires no page change.
			selectTab(0);
			break;
		case R.id.myPartTv:
			mViewPager.setCurrentItem(1);
			selectTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Position 0 is the pending tab and 1 the rated tab. Any other value leaves both tabs in the
	 * normal colour with both lines hidden.
	 */
	private void selectTab(int position) {
		int selected = getResources().getColor(R.color.nav_selected_color);
		int normal = getResources().getColor(R.color.new_info_color);
		unCommentTv.setTextColor(position == 0 ? selected : normal);
		commentedTv.setTextColor(position == 1 ? selected : normal);
		leftTv.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		rightTv.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	private class PagerAdapter extends TopPagerFragmentAdapter {

		PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
		stopLoadingDialog();
	}
}

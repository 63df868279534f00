/*
 * Shows two comment lists as swipeable pages under a pair of tab labels, with a back control that
 * finishes the screen. initView builds both fragments into fragmentList before passing that list
 * to the pager adapter, which serves pages directly from it. Tapping a tab and swiping to a page
 * set the same tab colours and indicator visibility. A tap moves the pager itself, and a swipe
 * updates the tabs through changeLiten.
 */
package com.bribetor.icity.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyNewsCommentIndex extends BaseActivity implements View.OnClickListener {

	private TextView shareButton;
	private TextView centerTitle;
	private RelativeLayout toBack;

	private FragmentManager fragmentManager;
	private ViewPager mViewPager;
	private TextView myPutTv, myAddTv;
	private TextView leftTv, rightTv;
	private CommentsMyListFragment leftFragment;
	private MyCommentsListFragment rightFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		setContentView(R.layout.activity_news_my_comment);

		initView();
	}

	private View topLine;

	private void initView() {

		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		leftTv = (TextView) findViewById(R.id.left_tv);
		rightTv = (TextView) findViewById(R.id.right_tv);
		topLine = findViewById(R.id.top_line);
		topLine.setVisibility(View.VISIBLE);
		centerTitle.setText("我的跟帖");
		toBack = (RelativeLayout) findViewById(R.id.toBack);
		toBack.setOnClickListener(this);

		shareButton.setVisibility(View.GONE);

		myPutTv = (TextView) findViewById(R.id.myPutTv);
		myPutTv.setOnClickListener(this);
		myAddTv = (TextView) findViewById(R.id.myPartTv);
		myAddTv.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// Keeps the tab colours and indicators in step when the user swipes instead of tapping.
		mViewPager.setOnPageChangeListener(changeLiten);
		mViewPager.setOffscreenPageLimit(1);
		// Must run before the adapter is created, because the adapter reads fragmentList by index.
		// Index 0 is the left fragment and index 1 the right one, matching the tab order.
		initFragment();
		mViewPager.setAdapter(new MyPagerFragmentAdapter(fragmentManager,
				fragmentList));
		mViewPager.setCurrentItem(0);
		// This later call replaces the limit of 1 set above. With only two pages, either value
		// keeps the other page alive.
		mViewPager.setOffscreenPageLimit(2);
		// Shows the indicator under the left tab to match page 0.
		leftTv.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBack:
			finish();
			break;
		// Selects tab 0: highlights its text, shows its indicator and moves the pager.
		// setCurrentItem also reports a change of page to changeLiten, which applies the same
		// styling.
		case R.id.myPutTv:
			myPutTv.setTextColor(getResources().getColor(
					R.color.nav_selected_color));
			myAddTv.setTextColor(getResources().getColor(
					R.color.new_info_color));

			leftTv.setVisibility(View.VISIBLE);
			rightTv.setVisibility(View.INVISIBLE);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.myPartTv:
			myPutTv.setTextColor(getResources().getColor(
					R.color.new_info_color));
			myAddTv.setTextColor(getResources().getColor(
					R.color.nav_selected_color));
			leftTv.setVisibility(View.INVISIBLE);
			rightTv.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(1);
			break;
		}

	}

	/**
	 * Page order is insertion order: index 0 is CommentsMyListFragment and index 1 is
	 * MyCommentsListFragment. The list is created with the activity, so it already exists when
	 * onCreate runs.
	 */
	ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	private void initFragment() {
		leftFragment = new CommentsMyListFragment();
		fragmentList.add(leftFragment);
		rightFragment = new MyCommentsListFragment();
		fragmentList.add(rightFragment);
	}

	public class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {

		private List<Fragment> fragmentList;

		public MyPagerFragmentAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns null for an empty list. Otherwise arg0 indexes the list directly, so it must
			// stay below getCount.
			return null == fragmentList || fragmentList.size() == 0 ? null
					: fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			// The page count follows the list size, which is two after initFragment.
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	private ViewPager.OnPageChangeListener changeLiten = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Handles only positions 0 and 1, the two pages fragmentList holds; they mirror the
			// tab-tap styling.
			switch (arg0) {
			case 0:
				myPutTv.setTextColor(getResources().getColor(
						R.color.nav_selected_color));
				myAddTv.setTextColor(getResources().getColor(
						R.color.new_info_color));

				leftTv.setVisibility(View.VISIBLE);
				rightTv.setVisibility(View.INVISIBLE);
				break;
			case 1:
				myPutTv.setTextColor(getResources().getColor(
						R.color.new_info_color));
				myAddTv.setTextColor(getResources().getColor(
						R.color.nav_selected_color));
				leftTv.setVisibility(View.INVISIBLE);
				rightTv.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingDialog();
	}

}

/*
 * Shows two pages of electronic cards in a swipeable pager under a header whose first and third
 * tabs act as page switches, keeping the highlighted tab in step with the current page.
 * onCreateView inflates the layout and calls initView, which binds the two tabs, has initFragment
 * create the child fragment manager and the page list, then attaches the adapter. A tab tap goes
 * through onClick, which restyles the header with setSelectStyle and moves the pager. A swipe
 * reaches changeListener's onPageSelected, which applies the same styling by position.
 */
package com.bribetor.icity.ui.JointCard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsmartbus.custom.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class electronicFragment extends Fragment implements View.OnClickListener {
	/**
	 * Page 0 of the pager, created and added first in initFragment.
	 */
	private NoUseElectronicFragment noUsePreferentialFragment;//可使用
	private UsedElectronicFragment UsedPreferentialFragment;//已使用
	/**
	 * Page 1 of the pager, shown by the third tab.
	 */
	private StaleElectronicFragment datedPreferentialFragment;//已过期

	private View view;
	/**
	 * Host activity, cast in onCreateView, so attaching this fragment to any other activity type
	 * throws ClassCastException.
	 */
	private BaseActivity context;
	private LayoutInflater mInflater;
	private TextView tv_text_1, tv_text_2, tv_text_3, tv_line_1, tv_line_2, tv_line_3;
	private RelativeLayout ll_btn_1, ll_btn_2, ll_btn_3;
	private FragmentManager fragmentManager;
	private MyPagerFragmentAdapter myPagerFragmentAdapter;
	private NoScrollViewPager viewPager;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private ArrayList<String> titleList = new ArrayList<String>();
	/**
	 * Pages in display order, filled by initFragment; an index in this list is the pager position
	 * the tab handlers use.
	 */
	private ArrayList<Fragment> list_framgent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_electronic_card, null);
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView();
		
		return view;
	}


	/***
	 * 初始化控件
	 */
	private void initView() {
		tv_text_1 = (TextView) view.findViewById(R.id.tv_text_1);
		tv_text_3 = (TextView) view.findViewById(R.id.tv_text_3);

		tv_line_1 = (TextView) view.findViewById(R.id.tv_line_1);
		tv_line_3 = (TextView) view.findViewById(R.id.tv_line_3);

		ll_btn_1 = (RelativeLayout) view.findViewById(R.id.ll_btn_1);
		ll_btn_3 = (RelativeLayout) view.findViewById(R.id.ll_btn_3);

		ll_btn_1.setOnClickListener(this);
		ll_btn_3.setOnClickListener(this);

		viewPager = (NoScrollViewPager) view.findViewById(R.id.card_viewpager);
		viewPager.setOnPageChangeListener(changeListener);
		// Must run before the adapter is built, because it assigns fragmentManager and
		// list_framgent, which would otherwise be passed in as null.
		initFragment();
		myPagerFragmentAdapter = new MyPagerFragmentAdapter(fragmentManager, list_framgent, titleList);
		viewPager.setAdapter(myPagerFragmentAdapter);
		viewPager.setCurrentItem(0);  //设置初始显示的界面
		viewPager.setScanScroll(true);  //设置拖动切换
		// There are only two pages, so a limit of 2 keeps both fragments alive and switching tabs
		// does not recreate them.
		viewPager.setOffscreenPageLimit(2); //设置viewPager的缓存页面，屏幕左右两边预加载2个视图
	}

	private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {
		private List<Fragment> fragmentList;

		public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns null for an empty list; on a non-empty list, an index past its end throws
			// IndexOutOfBoundsException.
			return fragmentList != null && fragmentList.size() != 0 ? fragmentList.get(arg0) : null;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, so the pager shows nothing instead of failing.
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Runs on swipes and on setCurrentItem calls that change the page. Position 0
			// highlights the first tab and its underline, and position 1 highlights the third; any
			// other position leaves the header unchanged.
			switch (position) {
			case 0:
				tv_text_1.setTextColor(getResources().getColor(R.color.color_215_0_0));
				tv_text_3.setTextColor(getResources().getColor(R.color.color_45_45_45));
				tv_line_1.setVisibility(View.VISIBLE);
				tv_line_3.setVisibility(View.INVISIBLE);
				break;
			case 1:
				tv_text_1.setTextColor(getResources().getColor(R.color.color_45_45_45));
				tv_text_3.setTextColor(getResources().getColor(R.color.color_215_0_0));
				tv_line_1.setVisibility(View.INVISIBLE);
				tv_line_3.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Styles the header first, then moves the pager; if the page actually changes,
		// onPageSelected applies the same styling again.
		case R.id.ll_btn_1:
			setSelectStyle(true, false);
			viewPager.setCurrentItem(0);
			break;
		case R.id.ll_btn_3:
			setSelectStyle(false, true);
			viewPager.setCurrentItem(1);
			break;
		}
		
	}

	/**
	 * If both flags are true, the second block runs last and the third tab wins; if both are
	 * false, nothing changes.
	 */
	private void setSelectStyle(Boolean showFirst,Boolean showThird) {
		if (showFirst) {
			tv_text_1.setTextColor(getResources().getColor(R.color.color_215_0_0));
			tv_text_3.setTextColor(getResources().getColor(R.color.color_45_45_45));
			tv_line_1.setVisibility(View.VISIBLE);
			tv_line_3.setVisibility(View.INVISIBLE);
		}
		if (showThird) {
			tv_text_1.setTextColor(getResources().getColor(R.color.color_45_45_45));
			tv_text_3.setTextColor(getResources().getColor(R.color.color_215_0_0));
			tv_line_1.setVisibility(View.INVISIBLE);
			tv_line_3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void initFragment() {
		// Using the child manager ties the page fragments to this fragment's lifecycle rather than
		// the activity's.
		fragmentManager = this.getChildFragmentManager();
		noUsePreferentialFragment = new NoUseElectronicFragment();
		datedPreferentialFragment = new StaleElectronicFragment();

		// Insertion order fixes the page positions: NoUseElectronicFragment at 0 and
		// StaleElectronicFragment at 1, matching onClick and onPageSelected.
		list_framgent = new ArrayList<Fragment>();
		list_framgent.add(noUsePreferentialFragment);
		list_framgent.add(datedPreferentialFragment);

	}
}

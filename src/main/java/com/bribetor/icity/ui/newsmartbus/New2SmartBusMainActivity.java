/*
 * Hosts the smart-bus tabs in a ViewPager with a bottom bar of four frames. onCreate sets
 * isLanZhou from the area code. initView then fills fragmentList and titleList with either four
 * local fragments (lines, stations, transfer, remind) or three GD fragments, and hands the list to
 * MyPagerFragmentAdapter. Swiping calls onPageSelected and tapping a frame calls onClick. Both
 * route through setSelectStyle to highlight one tab and set the top title, and paging also
 * notifies the selected fragment. Outside area code "931" the remind frame has no page and only
 * shows a toast.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusLinesFragment;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusStationsFragment;
import com.bribetor.icity.ui.smartBusGD.GDSmartBusTransferFragment;

import java.util.ArrayList;
import java.util.List;

public class New2SmartBusMainActivity extends BaseActivity implements View.OnClickListener{

	private BaseActivity context;
	private FragmentManager fragmentManager;
	/**
	 * Set only by initFragment and used by onPageSelected when isLanZhou is true.
	 */
	private ChangeNewMainSmartBusLinesFragment linesFragment;
	private New2SmartBusStationsFragment stationsFragment;
	private New2SmartBusTransferFragment transferFragment;
	private New2SmartBusRemindFragment remindFragment;
	/**
	 * Set only by initGDFragment and used by onPageSelected when isLanZhou is false.
	 */
	private GDSmartBusLinesFragment linesGDFragment;
	private GDSmartBusStationsFragment stationsGDFragment;
	private GDSmartBusTransferFragment transferGDFragment;
	private int screenWidth;
	private int screenHeight;

	ViewPager mViewPager;



	/**
	 * Holds the pages in tab order; each index equals the ViewPager position that onClick and
	 * onPageSelected use.
	 */
	ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	ArrayList<String> titleList = new ArrayList<String>();
	RelativeLayout bus_frame;
	RelativeLayout station_frame;
	RelativeLayout transfer_frame;
	RelativeLayout remind_frame;
	ImageView bus_icon;
	ImageView station_icon;
	ImageView transfer_icon;
	ImageView remind_icon;
	TextView bus_tv;
	TextView station_tv;
	TextView transfer_tv;
	TextView remind_tv;
	TextView shareBtn;
	TextView topTitle;
	/**
	 * Starts true and is cleared in onCreate before initView reads it to choose the fragment set.
	 * It also decides the page handling in onPageSelected, onClick and setSelectStyle.
	 */
	Boolean isLanZhou = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_main);
		context = this;
		// Any area code other than "931" switches to the three GD pages. getAreaCode() must not
		// return null here, since equals is called on it.
		if (!getAreaCode().equals("931")){
			isLanZhou = false;
		}
		initView();
	}

	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		shareBtn.setVisibility(View.GONE);
		bus_frame = (RelativeLayout) findViewById(R.id.bus_frame);
		station_frame = (RelativeLayout) findViewById(R.id.station_frame);
		transfer_frame = (RelativeLayout) findViewById(R.id.transfer_frame);
		remind_frame = (RelativeLayout) findViewById(R.id.remind_frame);
		bus_frame.setOnClickListener(this);
		station_frame.setOnClickListener(this);
		transfer_frame.setOnClickListener(this);
		remind_frame.setOnClickListener(this);

		bus_icon = (ImageView) findViewById(R.id.bus_icon);
		station_icon = (ImageView) findViewById(R.id.station_icon);
		transfer_icon = (ImageView) findViewById(R.id.transfer_icon);
		remind_icon = (ImageView) findViewById(R.id.remind_icon);

		bus_tv = (TextView) findViewById(R.id.bus_tv);
		station_tv = (TextView) findViewById(R.id.station_tv);
		transfer_tv = (TextView) findViewById(R.id.transfer_tv);
		remind_tv = (TextView) findViewById(R.id.remind_tv);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(changeListener);
		// Either branch also sets fragmentManager, which the adapter below needs, so this step
		// must come first.
		if (isLanZhou){
			initFragment();
		}else{
			initGDFragment();
		}

		mViewPager.setAdapter(new MyPagerFragmentAdapter(
				fragmentManager,fragmentList,titleList));
		mViewPager.setCurrentItem(0);
		// The pager keeps up to four pages on each side of the current one, and there are at most
		// four pages, so every page stays within the limit.
		mViewPager.setOffscreenPageLimit(4);
		topTitle.setText("智慧公交");
	};

	private void initGDFragment() {
		fragmentManager = getSupportFragmentManager();
		// A non-null fragment from findRestoredFragment is reused, otherwise a new one is made.
		// Either way, the field and the pager page refer to the same instance.
		linesGDFragment = findRestoredFragment(GDSmartBusLinesFragment.class);
		if (linesGDFragment == null) linesGDFragment = new GDSmartBusLinesFragment();
		String fragmentTitle;
		fragmentTitle = context.getResources().getString(
				R.string.smart_bus_lines_txt);
		fragmentList.add(linesGDFragment);
		titleList.add(fragmentTitle);
		stationsGDFragment = findRestoredFragment(GDSmartBusStationsFragment.class);
		if (stationsGDFragment == null) stationsGDFragment = new GDSmartBusStationsFragment();
		fragmentTitle = context.getResources().getString(
				R.string.smart_bus_stations_txt);
		fragmentList.add(stationsGDFragment);
		titleList.add(fragmentTitle);
		transferGDFragment = findRestoredFragment(GDSmartBusTransferFragment.class);
		if (transferGDFragment == null) transferGDFragment = new GDSmartBusTransferFragment();
		fragmentTitle = context.getResources().getString(
				R.string.smart_bus_out_transfer_txt);
		fragmentList.add(transferGDFragment);
		titleList.add(fragmentTitle);
	}

	private void initFragment() {
		fragmentManager = getSupportFragmentManager();
		// Same restore-or-create step as initGDFragment, for the four local fragments; the add
		// order fixes their positions 0 to 3.
		linesFragment = findRestoredFragment(ChangeNewMainSmartBusLinesFragment.class);
		if (linesFragment == null) linesFragment = new ChangeNewMainSmartBusLinesFragment();
		String fragmentTitle;
		fragmentTitle = context.getResources().getString(
				R.string.smart_bus_lines_txt);
		fragmentList.add(linesFragment);
		titleList.add(fragmentTitle);
		stationsFragment = findRestoredFragment(New2SmartBusStationsFragment.class);
		if (stationsFragment == null) stationsFragment = new New2SmartBusStationsFragment();
		fragmentTitle = context.getResources().getString(
				R.string.smart_bus_stations_txt);
		fragmentList.add(stationsFragment);
		titleList.add(fragmentTitle);
		transferFragment = findRestoredFragment(New2SmartBusTransferFragment.class);
		if (transferFragment == null) transferFragment = new New2SmartBusTransferFragment();
		fragmentTitle = context.getResources().getString(
				R.string.smart_bus_out_transfer_txt);
		fragmentList.add(transferFragment);
		titleList.add(fragmentTitle);
		remindFragment = findRestoredFragment(New2SmartBusRemindFragment.class);
		if (remindFragment == null) remindFragment = new New2SmartBusRemindFragment();
		fragmentTitle = context.getResources().getString(
				R.string.smart_bus_out_remind_txt);
		fragmentList.add(remindFragment);
		titleList.add(fragmentTitle);
	}

	/**
	 * Serves pages from the activity's list; only the fragment list is stored here.
	 */
	private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {
		private List<Fragment> fragmentList;

		public MyPagerFragmentAdapter(FragmentManager fm,
									  List<Fragment> fragmentList, List<String> titleList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		public Fragment getItem(int arg0) {
			// A null or empty list returns null for any position.
			if (fragmentList == null || fragmentList.size() == 0){

				return null;
			}
			return  fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
	}

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Position 0 passes true to fragmentHiddenOrShow and the other positions pass false.
			// The stations page is also told through onFragmentShow before that call.
			if (isLanZhou) {
				switch (arg0) {
					case 0:
						setSelectStyle(true, false, false, false);
						linesFragment.fragmentHiddenOrShow(true);
						break;
					case 1:
						setSelectStyle(false, true, false, false);
						stationsFragment.onFragmentShow();
						stationsFragment.fragmentHiddenOrShow(false);
						break;
					case 2:
						setSelectStyle(false, false, true, false);
						transferFragment.fragmentHiddenOrShow(false);
						break;
					case 3:
						setSelectStyle(false, false, false, true);
						remindFragment.fragmentHiddenOrShow(false);
						break;
					default:
						break;
				}
			} else {
				// Only three pages exist on this branch, so position 3 never arrives here.
				switch (arg0){
					case 0:
						setSelectStyle(true, false, false, false);
						linesGDFragment.fragmentHiddenOrShow(true);
						break;
					case 1:
						setSelectStyle(false, true, false, false);
						stationsGDFragment.onFragmentShow();
						stationsGDFragment.fragmentHiddenOrShow(false);
						break;
					case 2:
						setSelectStyle(false, false, true, false);
						transferGDFragment.fragmentHiddenOrShow(false);
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};



	@Override
	public void onClick(View v) {
		// Each frame highlights its tab and moves the pager. setCurrentItem then fires
		// onPageSelected when the page actually changes, which reapplies the style and notifies
		// the fragment.
		switch (v.getId()) {
		case R.id.bus_frame:
			setSelectStyle(true, false, false, false);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.station_frame:
			setSelectStyle(false, true, false, false);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.transfer_frame:
			setSelectStyle(false, false, true, false);
			mViewPager.setCurrentItem(2);
			break;
		case R.id.remind_frame:
			// With no fourth page, the frame neither moves the pager nor changes the highlight.
			if (isLanZhou) {
				setSelectStyle(false, false, false, true);
				mViewPager.setCurrentItem(3);
			}else{
				Toast.makeText(context, "该城市公交数据尚未接入，敬请期待！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Each flag chooses, for its tab, either the orange icon with the highlight color or the dark
	 * icon with the gray color. The title follows the last true flag, and every caller passes
	 * exactly one. The remind tab is restyled only when isLanZhou; otherwise b4 is ignored.
	 */
	private void setSelectStyle(Boolean b1, Boolean b2, Boolean b3, Boolean b4) {
		if (b1) {
			topTitle.setText("智慧公交");
			bus_icon.setImageResource(R.drawable.new_smartbus_bus_orange_icon);
			bus_tv.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
		}else{
			bus_icon.setImageResource(R.drawable.new_smartbus_bus_dark_icon);
			bus_tv.setTextColor(context.getResources().getColor(R.color.color_136_136_136));
		}
		if (b2) {
			topTitle.setText("附近站点");
			station_icon.setImageResource(R.drawable.new_smartbus_station_orange_icon);
			station_tv.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
		}else{
			station_icon.setImageResource(R.drawable.new_smartbus_station_dark_icon);
			station_tv.setTextColor(context.getResources().getColor(R.color.color_136_136_136));
		}
		if (b3) {
			topTitle.setText("换乘");
			transfer_icon.setImageResource(R.drawable.new_smartbus_transfer_orange_icon);
			transfer_tv.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
		}else{
			transfer_icon.setImageResource(R.drawable.new_smartbus_transfer_dark_icon);
			transfer_tv.setTextColor(context.getResources().getColor(R.color.color_136_136_136));
		}
		if (isLanZhou){
			if (b4) {
				topTitle.setText("出门提醒");
				remind_icon.setImageResource(R.drawable.new_smartbus_remind_orange_icon);
				remind_tv.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
			}else{
				remind_icon.setImageResource(R.drawable.new_smartbus_remind_dark_icon);
				remind_tv.setTextColor(context.getResources().getColor(R.color.color_136_136_136));
			}
		}

	}



}

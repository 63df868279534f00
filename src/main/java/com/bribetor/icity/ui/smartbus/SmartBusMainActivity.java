/*
 * Hosts the smart bus screen as three ViewPager pages: lines, stations and transfer. onCreate
 * stores the device IMEI and IMSI in Cache and then builds the views. Tapping a tab label and
 * swiping a page both recolour the three labels and tell the fragments which page is now visible.
 * Only linesFragment is told whether it is shown or hidden, and only stationsFragment gets
 * onFragmentShow when it becomes visible.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SmartBusMainActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private FragmentManager fragmentManager;
	private SmartBusLinesFragment linesFragment;
	private SmartBusStationsFragment stationsFragment;
	private SmartBusTransferFragment transferFragment;
	private TextView linesTv;
	private TextView stationsTv;
	private TextView transferTv;
	private TextView shareBtn;
	private ViewPager mViewPager;
	private TextView topTitle;
	ArrayList<Fragment> fragmentList=new ArrayList<Fragment>();
	ArrayList<String> titleList = new ArrayList<String>();
	public final int MSG_SHOW_TITLE=0;
	public final int MSG_HIDDEN_TITLE=1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_bus_main);
		
		// These are stored in the shared Cache before any fragment is created.
		Cache.IMEI=getIMEI();
		Cache.IMSI=getIMSI();
		
		initView();
	}
	
	
	private void initView(){
		// context must be set before initFragment, which reads string resources through it.
		context=this;
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		linesTv = (TextView) findViewById(R.id.linesTv);
		stationsTv = (TextView) findViewById(R.id.stationsTv);
		transferTv = (TextView) findViewById(R.id.transferTv);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		topTitle.setText("智慧公交");
		shareBtn.setVisibility(View.INVISIBLE);
		linesTv.setOnClickListener(this);
		stationsTv.setOnClickListener(this);
		transferTv.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(changeListener);
		// The fragment list must be filled before the adapter is built, because the adapter keeps
		// that list and reads pages from it.
		initFragment();
		mViewPager.setAdapter(new MyPagerFragmentAdapter(fragmentManager, fragmentList,titleList));
		mViewPager.setCurrentItem(0);
		// A limit of 3 keeps neighbouring pages in memory, so with only three pages none of them
		// is destroyed while the user swipes between tabs.
		mViewPager.setOffscreenPageLimit(3);
		
	}
	
	private void initFragment(){
		fragmentManager=getSupportFragmentManager();
		// A fragment restored by the fragment manager is reused when one exists; a new instance is
		// made only when none is found, which avoids a second copy after recreation.
		linesFragment=findRestoredFragment(SmartBusLinesFragment.class);
		if(linesFragment==null) linesFragment=new SmartBusLinesFragment();
		String linesTitle=context.getResources().getString(R.string.smart_bus_lines_txt);
		// Pages are added in the order lines, stations, transfer, and that order sets the indices
		// 0 to 2 used in onClick and onPageSelected.
		fragmentList.add(linesFragment);
		titleList.add(linesTitle);
		
		stationsFragment=findRestoredFragment(SmartBusStationsFragment.class);
		if(stationsFragment==null) stationsFragment=new SmartBusStationsFragment();
		String stationsTitle=context.getResources().getString(R.string.smart_bus_stations_txt);
		fragmentList.add(stationsFragment);
		titleList.add(stationsTitle);
		
		transferFragment=findRestoredFragment(SmartBusTransferFragment.class);
		if(transferFragment==null) transferFragment=new SmartBusTransferFragment();
		String transferTitle=context.getResources().getString(R.string.smart_bus_transfer_txt);
		fragmentList.add(transferFragment);
		titleList.add(transferTitle);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linesTv:
			// The selected tab label gets the dark colour 0xff2d2d2d and the other two get the
			// grey 0xffa9a9a9.
			linesTv.setTextColor(0xff2d2d2d);
			stationsTv.setTextColor(0xffa9a9a9);
			transferTv.setTextColor(0xffa9a9a9);
			// If the page actually changes, ViewPager also calls onPageSelected, so the fragment
			// callbacks for that page can run twice.
			mViewPager.setCurrentItem(0);
			linesFragment.fragmentHiddenOrShow(true);
			break;
		case R.id.stationsTv:
			linesTv.setTextColor(0xffa9a9a9);
			stationsTv.setTextColor(0xff2d2d2d);
			transferTv.setTextColor(0xffa9a9a9);
			mViewPager.setCurrentItem(1);
			stationsFragment.onFragmentShow();
			linesFragment.fragmentHiddenOrShow(false);
			break;
		case R.id.transferTv:
			linesTv.setTextColor(0xffa9a9a9);
			stationsTv.setTextColor(0xffa9a9a9);
			transferTv.setTextColor(0xff2d2d2d);
			mViewPager.setCurrentItem(2);
			linesFragment.fragmentHiddenOrShow(false);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private ViewPager.OnPageChangeListener changeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// The page index matches the order in which initFragment filled fragmentList.
			switch (arg0) {
			case 0:
				linesTv.setTextColor(0xff2d2d2d);
				stationsTv.setTextColor(0xffa9a9a9);
				transferTv.setTextColor(0xffa9a9a9);
				linesFragment.fragmentHiddenOrShow(true);
				break;
			case 1:
				linesTv.setTextColor(0xffa9a9a9);
				stationsTv.setTextColor(0xff2d2d2d);
				transferTv.setTextColor(0xffa9a9a9);
				stationsFragment.onFragmentShow();
				linesFragment.fragmentHiddenOrShow(false);
				break;
			case 2:
				linesTv.setTextColor(0xffa9a9a9);
				stationsTv.setTextColor(0xffa9a9a9);
				transferTv.setTextColor(0xff2d2d2d);
				linesFragment.fragmentHiddenOrShow(false);
				break;

			default:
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
	
	private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {
		private List<Fragment> fragmentList;
		public MyPagerFragmentAdapter(FragmentManager fm,
				List<Fragment> fragmentList, List<String> titleList) {
			super(fm);
			this.fragmentList = fragmentList;
		}
		
		@Override
		public Fragment getItem(int arg0) {
			// Returns null when the list is empty, and otherwise relies on ViewPager asking only
			// for indices below getCount.
			return  fragmentList!=null&&fragmentList.size()!=0?fragmentList.get(arg0):null;
		}
		@Override
		public int getCount() {
			return fragmentList==null?0:fragmentList.size();
		}
	}
	

	
}

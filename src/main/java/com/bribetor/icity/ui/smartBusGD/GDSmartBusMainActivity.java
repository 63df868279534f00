/*
 * Hosts the smart-bus screen: a ViewPager with three fragments for lines, stations and transfer,
 * below a row of four tab frames. initView wires the tab clicks, fills fragmentList and titleList
 * through initFragment and only then sets the pager adapter, so the adapter never sees an empty
 * list. Tab clicks and page changes both call setSelectStyle to recolour the icons and set the
 * title, and page changes also notify the selected fragment. The fourth tab has no page and only
 * shows a toast.
 */
package com.bribetor.icity.ui.smartBusGD;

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

import java.util.ArrayList;
import java.util.List;

public class GDSmartBusMainActivity extends BaseActivity implements View.OnClickListener{
	
	private BaseActivity context;
	
	ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	ArrayList<String> titleList = new ArrayList<String>();
	
	
	/**
	 * Each page index matches the order fragments are added in initFragment: 0 lines, 1 stations,
	 * 2 transfer.
	 */
	private ViewPager.OnPageChangeListener changeListener = new  ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			
			switch(arg0){
			case 0:
				setSelectStyle(true,false,false,false);
				// The lines page passes true to fragmentHiddenOrShow, while the stations and
				// transfer pages pass false.
				linesFragment.fragmentHiddenOrShow(true);
				break;
			case 1:
				setSelectStyle(false,true,false,false);
				// The stations fragment gets onFragmentShow before fragmentHiddenOrShow.
				stationsFragment.onFragmentShow();
				stationsFragment.fragmentHiddenOrShow(false);
				break;
			case 2:
				setSelectStyle(false,false,true,false);
				transferFragment.fragmentHiddenOrShow(false);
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
	
	private int screenWidth,screenHeight;
	private FragmentManager fragmentManager;
	private GDSmartBusLinesFragment linesFragment;
	private GDSmartBusStationsFragment stationsFragment;
	private GDSmartBusTransferFragment  transferFragment;
	
	TextView topTitle,shareBtn;
	ViewPager mViewPager;
	ImageView bus_icon,station_icon,transfer_icon,remind_icon;
	RelativeLayout bus_frame,station_frame,transfer_frame,remind_frame;
	TextView bus_tv,station_tv,transfer_tv,remind_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_main);
		context = this;		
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
		initFragment();
		// The adapter shares fragmentList, so it must be filled by initFragment before this call.
		mViewPager.setAdapter(new MyPagerFragmentAdapter(
				fragmentManager, fragmentList, titleList));
		mViewPager.setCurrentItem(0);
		// A limit of 4 is above the three pages, so every fragment stays alive while swiping.
		mViewPager.setOffscreenPageLimit(4);
		// This title holds until a tab or page selection makes setSelectStyle replace it.
		topTitle.setText("GD智慧公交");
		
	}
	private void initFragment() {
		fragmentManager = getSupportFragmentManager();
		
		// 周边线路
		linesFragment = findRestoredFragment(GDSmartBusLinesFragment.class);
		// A fragment found by findRestoredFragment is reused; otherwise a new one is created.
		if (linesFragment == null) linesFragment = new GDSmartBusLinesFragment();
		String nearBySubway = context.getResources().getString(R.string.smart_bus_lines_txt);
		// Fragments and titles are added in the same order, so index i of each list describes page
		// i.
		fragmentList.add(linesFragment);
		titleList.add(nearBySubway);
		
		// 附近站点
		stationsFragment = findRestoredFragment(GDSmartBusStationsFragment.class);
		if (stationsFragment == null) stationsFragment = new GDSmartBusStationsFragment();
		String nearSubway = context.getResources().getString(R.string.smart_bus_stations_txt);
		fragmentList.add(stationsFragment);
		titleList.add(nearSubway);
		
		// 换乘
		transferFragment = findRestoredFragment(GDSmartBusTransferFragment.class);
		if (transferFragment == null) transferFragment = new GDSmartBusTransferFragment();
		String outlines = context.getResources().getString(R.string.smart_bus_out_transfer_txt);
		fragmentList.add(transferFragment);
		titleList.add(outlines);
	}
	
	@Override
	public void onClick(View v) {
		// Each tab click sets the style and moves the pager; the pager then fires onPageSelected
		// when the page changes.
		switch (v.getId()) {
		case R.id.bus_frame:// 周边线路
			setSelectStyle(true,false,false,false);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.station_frame:// 附近站点
			setSelectStyle(false,true,false,false);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.transfer_frame:// 换乘
			setSelectStyle(false,false,true,false);
			mViewPager.setCurrentItem(2);
			break;
		case R.id.remind_frame:// 语音报站
			// The voice-announcement tab opens no page and changes no style.
			Toast.makeText(context, "该城市公交数据尚未接入，敬请期待！", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	/**
	 * Each true flag sets the title and the orange icon and text colour for its tab, each false
	 * flag sets the dark ones; if several flags were true, the last one checked would set the
	 * title.
	 */
	private void setSelectStyle(Boolean b1,Boolean b2,Boolean b3,Boolean b4) {
		
		if(b1){
			topTitle.setText("智慧公交");
			bus_icon.setImageResource(R.drawable.new_smartbus_bus_orange_icon);
			bus_tv.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
		}else{
			bus_icon.setImageResource(R.drawable.new_smartbus_bus_dark_icon);
			bus_tv.setTextColor(context.getResources().getColor(R.color.color_136_136_136));
		}
		if(b2){
			topTitle.setText("附近站点");
			station_icon.setImageResource(R.drawable.new_smartbus_station_orange_icon);
			station_tv.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
		}else{
			station_icon.setImageResource(R.drawable.new_smartbus_station_dark_icon);
			station_tv.setTextColor(context.getResources().getColor(R.color.color_136_136_136));
		}
		if(b3){
			topTitle.setText("换乘");
			transfer_icon.setImageResource(R.drawable.new_smartbus_transfer_orange_icon);
			transfer_tv.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
		}else{
			transfer_icon.setImageResource(R.drawable.new_smartbus_transfer_dark_icon);
			transfer_tv.setTextColor(context.getResources().getColor(R.color.color_136_136_136));
		}
	}
	
	private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {
		
		private List<Fragment> fragmentList;
		
		public MyPagerFragmentAdapter(FragmentManager fm,
				List<Fragment> fragmentList, List<String> titleList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns null for an empty list; otherwise position indexes fragmentList directly.
			return fragmentList == null || fragmentList.size() == 0 ? null:fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			// The page count follows the fragment list, three after initFragment.
			return fragmentList == null ? 0 :fragmentList.size();
		}

	}
	
	
}

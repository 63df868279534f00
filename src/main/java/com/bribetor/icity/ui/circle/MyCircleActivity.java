/*
 * Shows the user's circles in two swipeable tabs. initTab fills channelList through initData,
 * builds MyCirclePagerAdapter from it, then binds and styles the TabPagerIndicator. The adapter
 * takes titles from CHANNEL_NAME and the page count from the list size, while getItem chooses each
 * fragment by position alone.
 */
package com.bribetor.icity.ui.circle;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.TabPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCircleActivity extends BaseActivity {

    private BaseActivity context;

    private ViewPager viewPager;
    private TabPagerIndicator tabPagerIndicator;

    /**
     * Tab descriptors; their order is the tab order, and each position needs a matching case in
     * getItem.
     */
    private List<Map<String,Object>> channelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        context = this;

        initView();
    }

    private void initView(){
        tabPagerIndicator = (TabPagerIndicator) findViewById(R.id.tabPagerIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        initTab();
    }

    /**
     * Called once from initTab before the adapter is built; a second call would add both tabs
     * again.
     */
    private void initData(){

        Map<String,Object> map1 = new HashMap<>();
        map1.put("CHANNEL_NAME","我创建的");

        Map<String,Object> map2 = new HashMap<>();
        map2.put("CHANNEL_NAME","我加入的");


        channelList.add(map1);
        channelList.add(map2);
    }

    private void initTab(){
        initData();
        viewPager.setAdapter(new MyCirclePagerAdapter(getSupportFragmentManager(),channelList));
        tabPagerIndicator.setViewPager(viewPager);
        setPageSlidingTab();
        // 设置ViewPager最大缓存的页面个数
        viewPager.setOffscreenPageLimit(channelList.size());
    }

    private void setPageSlidingTab(){
        tabPagerIndicator.setDividerColor(Color.WHITE);
        // Colors are packed ARGB ints: 0xff050505 is opaque near-black and 0xff999999 opaque grey,
        // while 0xffffff has a zero alpha byte.
        tabPagerIndicator.setUnderlineColor(0xffffff);
        tabPagerIndicator.setIndicatorColor(0xff050505);
        tabPagerIndicator.setTextColor(0xff999999);
        tabPagerIndicator.setTabSelectTextColor(0xff050505);
        // dip2px converts 3 dp into pixels for this screen's density.
        tabPagerIndicator.setIndicatorHeight(DisplayUtil.dip2px(context,3.0F));
        tabPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WEIGHT_EXPAND_SAME, true);
    }


    public class MyCirclePagerAdapter extends FragmentPagerAdapter{
        public FragmentManager fm;

        /**
         * Filled from a copy of the given list, so later changes to channelList do not alter the
         * count or titles.
         */
        private List<Map<String,Object>> columns = new ArrayList<>();        //业务栏目

        public MyCirclePagerAdapter(FragmentManager fm,List<Map<String,Object>> tabs) {
            super(fm);
            this.columns.addAll(tabs);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Position 0 gives MyCreatedFragment and 1 gives MyJoinFragment; any other position
            // returns null, so the tab list must hold at most two entries.
            switch (position) {
                case 0:
                    MyCreatedFragment myCreatedFragment = new MyCreatedFragment();
                    fragment = myCreatedFragment.newInstance("","");
                    break;
                case 1:
                    MyJoinFragment myJoinFragment = new MyJoinFragment();
                    fragment = myJoinFragment.newInstance("","");
                    break;
            }

            return fragment;

        }

        @Override
        public int getCount() {
            return columns.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The title is that tab's CHANNEL_NAME, e.g. position 1 gives "我加入的".
            return StringHelper.convertToString(columns.get(position).get("CHANNEL_NAME"));
        }
    }



}

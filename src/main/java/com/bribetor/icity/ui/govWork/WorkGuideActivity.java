/*
 * Hosts a three-tab pager for one service item. onCreate reads the JSON string "mapStr" from the
 * launching intent and takes BUSINESS_KEY from it. It then builds a fixed list of three channel
 * maps whose CHANNEL_NAME values become the tab titles. WorkGuidePagerAdapter creates one fragment
 * per position (info, flow and Q&A), each receiving the same full mapStr. The TabPagerIndicator is
 * linked to the ViewPager and styled, and all pages are kept alive off screen.
 */
package com.bribetor.icity.ui.govWork;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.TabPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkGuideActivity extends BaseActivity {
    private TextView centerTitleTv;
    private RelativeLayout indextop;
    private BaseActivity context;
    private TabPagerIndicator tabPagerIndicator;
    private ViewPager viewPager;

    private Map<String, Object> businessIntro=new HashMap<String, Object>();

    /**
     * Raw JSON from the intent; it is passed unchanged to every tab fragment, and each fragment
     * parses it itself.
     */
    private String mapStr = "";//办事信息数据字符串
    private String business_key = "";
    /**
     * Tab descriptors. The number of entries is the page count, and their order must match the
     * positions handled in getItem.
     */
    private List<Map<String,Object>> channelList = new ArrayList<>();//header

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_guide);
        context = this;
        // getInput must run first, because the adapter's getItem reads mapStr when it creates each
        // tab.
        getInput();
        initView();
    }

    /**
     * 获取前序界面传入的参数
     */
    private void getInput(){
        Intent intent = getIntent();
        this.mapStr = intent.getStringExtra("mapStr");
        Map<String, Object> map = JSONUtil.readJsonMap(mapStr);
        this.business_key = StringHelper.convertToString(map.get("BUSINESS_KEY"));
    }

    private void initData(){
        // The titles 介绍, 流程 and 问答 are in the same order as positions 0, 1 and 2 in getItem.
        Map<String,Object> channel1 = new HashMap<>();
        channel1.put("CHANNEL_NAME","介绍");
        Map<String,Object> channel2 = new HashMap<>();
        channel2.put("CHANNEL_NAME","流程");
        Map<String,Object> channel3 = new HashMap<>();
        channel3.put("CHANNEL_NAME","问答");
        this.channelList.add(channel1);
        this.channelList.add(channel2);
        this.channelList.add(channel3);
    }

    /**
     * 初始化界面元素
     */
    private void initView(){
        this.tabPagerIndicator = (TabPagerIndicator) findViewById(R.id.tabPagerIndicator);  // 频道栏
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);  // 频道viewpager

        this.indextop = (RelativeLayout)findViewById(R.id.indextop);
        centerTitleTv = (TextView)findViewById(R.id.centerTitle_tv);
        centerTitleTv.getPaint().setFakeBoldText(true);

        this.initTab();
    }

    // 初始化频道和页
    private void initTab(){
        // initData appends to channelList rather than replacing it, so running initTab a second
        // time would duplicate the tabs.
        this.initData();
        WorkGuidePagerAdapter pagerAdapter = new WorkGuidePagerAdapter(getSupportFragmentManager(),this.channelList);
        this.viewPager.setAdapter(pagerAdapter);
        // Links the indicator to the pager so that swipes and tab taps move together.
        this.tabPagerIndicator.setViewPager(this.viewPager);  // 联动

        this.setPageSlidingTab(); // 频道栏 style

        // The limit equals the tab count (3), so each page stays created once loaded and is not
        // rebuilt when the user swipes away and back.
        this.viewPager.setOffscreenPageLimit(this.channelList.size());
    }

    //绑定头部滑动栏
    private void setPageSlidingTab(){
        this.tabPagerIndicator.setDividerColor(Color.WHITE); // 设置tab与tab 间的分割线颜色
        // Colors are ARGB ints. An alpha of 0x00 makes the underline fully transparent, while 0xFF
        // makes the other colors opaque.
        this.tabPagerIndicator.setUnderlineColor(0x00FFFFFF); // 设置tab下方内横线颜色
        this.tabPagerIndicator.setIndicatorColor(0xFFF85F48);  // 设置indicator
        this.tabPagerIndicator.setTextColor(0xFF999999); // 设置tab字体颜色
        this.tabPagerIndicator.setTabSelectTextColor(0xFF050505); // 设置选中的字体颜色
        this.tabPagerIndicator.setTypeface(null, Typeface.BOLD);
        // The 3dp indicator height is converted to pixels for the current screen density.
        this.tabPagerIndicator.setIndicatorHeight(DisplayUtil.dip2px(context, 3f));
        this.tabPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WEIGHT_EXPAND_SAME,true);
    }

    // 频道viewPager 的适配器 adapter
    public class WorkGuidePagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fm;
        /**
         * The adapter copies the entries into its own list, so later additions to channelList do
         * not change getCount.
         */
        private List<Map<String,Object>> columns = new ArrayList<>();

        public WorkGuidePagerAdapter(FragmentManager fm, List<Map<String,Object>> tabs) {
            super(fm);
            this.columns.addAll(tabs);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 to 2 produce a fragment, and the three-entry tab list keeps
            // getCount at 3.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new WorkInfoFragment();
                    // Each tab gets the full mapStr and an empty second argument.
                    // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
                    // position.
                    fragment = WorkInfoFragment.newInstance(mapStr,"");
                    break;
                case 1:
                    fragment = new WorkFlowFragment();
                    fragment = WorkFlowFragment.newInstance(mapStr,"");
                    break;
                case 2:
                    fragment = new WorkAskFragment();
                    fragment = WorkAskFragment.newInstance(mapStr,"");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return this.columns.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the adapter's copied entry for that position.
            Map<String,Object> data = this.columns.get(position);
            return StringHelper.convertToString(data.get("CHANNEL_NAME"));
        }
    }
}

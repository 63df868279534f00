/*
 * Hosts a three-page smart-bus screen: a ViewPager holding lines, stations and reminder fragments,
 * under a row of three tab labels that each have an underline view. onCreate stores the device
 * identifiers in Cache, then initView finds the views, builds the fragment and title lists through
 * initFragment, and attaches the pager adapter. Tab taps (onClick) and page swipes
 * (changeListener) both leave one underline visible. They also tell the lines and stations
 * fragments when they are shown or hidden. Tapping the search area opens a separate search
 * activity.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;

import java.util.ArrayList;
import java.util.List;

public class NewSmartBusMainActivity extends BaseActivity implements View.OnClickListener {
    private BaseActivity context;
    private TextView topTitle;
    private TextView shareBtn;
    private RelativeLayout searchLayout;
    private TextView linesTv;
    private TextView stationsTv;
    private TextView remindTv;
    private TextView linesUL;
    private TextView stationsUL;
    private TextView remindUL;
    private ViewPager mViewPager;
    private FragmentManager fragmentManager;
    private NewSmartBusLinesFragment linesFragment;
    private NewSmartBusStationsFragment stationsFragment;
    private NewSmartBusRemindFragment remindFragment;
    /**
     * Filled once by initFragment in page order, and the pager adapter keeps a reference to this
     * same list, so page index 0, 1 and 2 map to lines, stations and remind.
     */
    ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    ArrayList<String> titleList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_smart_bus_main);
        // The identifiers go into the static Cache before any view or fragment is built; each
        // getter falls back to an empty string when the telephony manager reports null.
        Cache.IMEI = this.getIMEI();
        Cache.IMSI = this.getIMSI();
        initView();
    }

    private void initView() {
        // context must be assigned before initFragment runs, because initFragment reads string
        // resources through it and would hit a null reference otherwise.
        context = this;
        topTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        linesTv = (TextView) findViewById(R.id.linesTv);
        stationsTv = (TextView) findViewById(R.id.stationsTv);
        remindTv = (TextView) findViewById(R.id.remindTv);
        linesUL = (TextView) findViewById(R.id.lines_underline);
        stationsUL = (TextView) findViewById(R.id.stations_underline);
        remindUL = (TextView) findViewById(R.id.remind_underline);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        topTitle.setText("智慧公交");
        shareBtn.setVisibility(View.INVISIBLE);
        linesTv.setOnClickListener(this);
        stationsTv.setOnClickListener(this);
        remindTv.setOnClickListener(this);
        // changeListener is a field initializer, so it already exists when onCreate reaches this
        // line.
        mViewPager.setOnPageChangeListener(changeListener);

        // The lists must be filled before the adapter is built, since getCount reads their size.
        initFragment();
        mViewPager.setAdapter(new MyPagerFragmentAdapter(fragmentManager, fragmentList, titleList));
        mViewPager.setCurrentItem(0);
        // With three pages, a limit of 3 is at least count minus one (2), so every fragment is
        // kept alive and switching tabs does not destroy and rebuild their views.
        mViewPager.setOffscreenPageLimit(3);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.viewClick(context, "Event_Bus_Map_Click");
                Intent intent = new Intent(context, NewSmartBusSearchingActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();

        // Uses a fragment of this class returned by findRestoredFragment and constructs a new one
        // only when that returns null; the same pattern repeats for the other two pages.
        linesFragment = findRestoredFragment(NewSmartBusLinesFragment.class);
        if (linesFragment == null) linesFragment = new NewSmartBusLinesFragment();
        String lines = context.getResources().getString(R.string.smart_bus_lines_txt);
        fragmentList.add(linesFragment);
        titleList.add(lines);

        stationsFragment = findRestoredFragment(NewSmartBusStationsFragment.class);
        if (stationsFragment == null) stationsFragment = new NewSmartBusStationsFragment();
        String stations = context.getResources().getString(R.string.smart_bus_stations_txt);
        fragmentList.add(stationsFragment);
        titleList.add(stations);

        remindFragment = findRestoredFragment(NewSmartBusRemindFragment.class);
        if (remindFragment == null) remindFragment = new NewSmartBusRemindFragment();
        String remind = context.getResources().getString(R.string.smart_bus_out_remind_txt);
        fragmentList.add(remindFragment);
        titleList.add(remind);
    }

    private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {
        private List<Fragment> fragmentList;

        public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a null or empty list rather than throwing; otherwise it indexes
            // directly, so position must be below getCount().
            return (fragmentList == null || fragmentList.size() == 0) ? null : fragmentList.get(position);
        }

        @Override
        public int getCount() {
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
        public void onPageSelected(int arg0) {
            // Page index maps to tab as 0 lines, 1 stations, 2 remind. The lines fragment gets
            // true only on page 0, and the stations fragment gets onFragmentShow each time page 1
            // is selected.
            switch (arg0) {
                case 0:
                    linesUL.setVisibility(View.VISIBLE);
                    stationsUL.setVisibility(View.INVISIBLE);
                    remindUL.setVisibility(View.INVISIBLE);
                    linesFragment.fragmentHiddenOrShow(true);
                    break;
                case 1:
                    linesUL.setVisibility(View.INVISIBLE);
                    stationsUL.setVisibility(View.VISIBLE);
                    remindUL.setVisibility(View.INVISIBLE);
                    stationsFragment.onFragmentShow();
                    linesFragment.fragmentHiddenOrShow(false);
                    break;
                case 2:
                    linesUL.setVisibility(View.INVISIBLE);
                    stationsUL.setVisibility(View.INVISIBLE);
                    remindUL.setVisibility(View.VISIBLE);
                    linesFragment.fragmentHiddenOrShow(false);
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        // A tap updates the underlines at once and then moves the pager; when the page actually
        // changes, ViewPager also fires onPageSelected, which applies the same underline state.
        switch (v.getId()) {
            case R.id.linesTv:
                linesUL.setVisibility(View.VISIBLE);
                stationsUL.setVisibility(View.INVISIBLE);
                remindUL.setVisibility(View.INVISIBLE);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.stationsTv:
                linesUL.setVisibility(View.INVISIBLE);
                stationsUL.setVisibility(View.VISIBLE);
                remindUL.setVisibility(View.INVISIBLE);
                mViewPager.setCurrentItem(1);
                stationsFragment.onFragmentShow();
                break;
            case R.id.remindTv:
                linesUL.setVisibility(View.INVISIBLE);
                stationsUL.setVisibility(View.INVISIBLE);
                remindUL.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public String getIMSI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Reading the subscriber id requires the phone-state permission; a null result becomes an
        // empty string so Cache never receives null from here.
        return tm.getSubscriberId() != null ? tm.getSubscriberId().toString() : "";
    }

    @Override
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return tm.getDeviceId() != null ? tm.getDeviceId().toString() : "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Hosts the user's favourites as two swipeable pages, NewFavouriteFragment first and
 * ShopFavouriteFragment second, with two tab labels above them. Tapping a tab and swiping to a
 * page run the same update: highlight the chosen label, show its marker, and set the header button
 * text from that fragment's isEdit. The header button toggles edit mode on whichever fragment is
 * current, switching its text between "管理" and "完成". initFragment must run before the adapter is
 * set, because the adapter and the listeners read fragmentList, leftFragment and rightFragment.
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

/**
 * 类描述：我的收藏
 */
public class MyFavouriteActivity extends BaseActivity implements View.OnClickListener{
    private BaseActivity context;
    /**
     * Page order matters: index 0 is leftFragment and index 1 is rightFragment, matching the tab
     * ids and the cases in onPageSelected.
     */
    ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private TextView centerTitle;
    private RelativeLayout toBack;
    private TextView shareButton;
    private FragmentManager fragmentManager;
    /**
     * myPutTv and myAddTv are the tab labels (ids myPutTv and myPartTv). leftTv and rightTv are
     * markers, and only the one for the selected tab is visible.
     */
    private TextView myPutTv, myAddTv,leftTv,rightTv;
    private ViewPager mViewPager;
    private ShopFavouriteFragment rightFragment;
    private NewFavouriteFragment leftFragment;
    private View topLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_my_favourite_layout);
        context = this;
        initView();
    }

    private void initView() {
        shareButton = (TextView) this.findViewById(R.id.shareButton);
        centerTitle = (TextView) this.findViewById(R.id.centerTitle);
        leftTv = (TextView) this.findViewById(R.id.left_tv);
        rightTv = (TextView) this.findViewById(R.id.right_tv);
        topLine = this.findViewById(R.id.top_line);
        topLine.setVisibility(View.VISIBLE);
        centerTitle.setText("我的收藏");
        toBack = (RelativeLayout) this.findViewById(R.id.toBack);
        toBack.setOnClickListener(this);
        shareButton.setText("管理");
        myPutTv = (TextView) findViewById(R.id.myPutTv);
        myPutTv.setOnClickListener(this);
        myAddTv = (TextView) findViewById(R.id.myPartTv);
        myAddTv.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(changeLiten);
        mViewPager.setOffscreenPageLimit(1);
        initFragment();
        mViewPager.setAdapter(new MyPagerFragmentAdapter(fragmentManager, fragmentList));
        mViewPager.setCurrentItem(0);
        // With only two pages, a limit of 1 or 2 keeps both fragments alive. That way each
        // fragment's isEdit survives swiping.
        mViewPager.setOffscreenPageLimit(2);

        // Sets the initial marker state for page 0 directly.
        leftTv.setVisibility(View.VISIBLE);
        rightTv.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit state lives in each fragment's isEdit, so the button toggles only the
                // current page and the other page keeps its own mode.
                if(mViewPager.getCurrentItem() == 0){
                    if (!leftFragment.isEdit){
                        shareButton.setText("完成");
                        leftFragment.startEdit();
                    } else {
                        shareButton.setText("管理");
                        leftFragment.endEdit(true);
                    }
                } else {
                    if (!rightFragment.isEdit){
                        shareButton.setText("完成");
                        rightFragment.startEdit();
                    } else {
                        shareButton.setText("管理");
                        rightFragment.endEdit(true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toBack:
                this.finish();
                break;
            case R.id.myPutTv:
                myPutTv.setTextColor(getResources().getColor(R.color.nav_selected_color));
                myAddTv.setTextColor(getResources().getColor(R.color.new_info_color));
                leftTv.setVisibility(View.VISIBLE);
                rightTv.setVisibility(View.INVISIBLE);
                // When the page actually changes, setCurrentItem also fires onPageSelected, which
                // repeats these same updates.
                mViewPager.setCurrentItem(0);
                // The button text follows the target fragment's edit mode, since each page keeps
                // its own.
                if (leftFragment.isEdit){
                    shareButton.setText("完成");
                } else {
                    shareButton.setText("管理");
                }
                break;
            case R.id.myPartTv:
                myPutTv.setTextColor(getResources().getColor(R.color.new_info_color));
                myAddTv.setTextColor(getResources().getColor(R.color.nav_selected_color));
                leftTv.setVisibility(View.INVISIBLE);
                rightTv.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(1);
                if (rightFragment.isEdit){
                    shareButton.setText("完成");
                } else {
                    shareButton.setText("管理");
                }
                break;
        }
    }
    /** 构造Fragment列表 **/
    private void initFragment() {
        leftFragment = new NewFavouriteFragment();
        fragmentList.add(leftFragment);
        rightFragment = new ShopFavouriteFragment();
        fragmentList.add(rightFragment);
    }
    //ViewPager 适配器
    private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {
        private List<Fragment> fragmentList;

        public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }
        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty list. fragmentList is filled only by initFragment, which
            // adds the two fragments.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }
    /**
     * Keeps the tabs in sync on swipes, mirroring the myPutTv and myPartTv cases in onClick. The
     * default case ignores any position beyond the two pages.
     */
    private ViewPager.OnPageChangeListener changeLiten = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    myPutTv.setTextColor(getResources().getColor(R.color.nav_selected_color));
                    myAddTv.setTextColor(getResources().getColor(R.color.new_info_color));
                    leftTv.setVisibility(View.VISIBLE);
                    rightTv.setVisibility(View.INVISIBLE);
                    if (leftFragment.isEdit){
                        shareButton.setText("完成");
                    } else {
                        shareButton.setText("管理");
                    }
                    break;
                case 1:
                    myPutTv.setTextColor(getResources().getColor(R.color.new_info_color));
                    myAddTv.setTextColor(getResources().getColor(R.color.nav_selected_color));
                    leftTv.setVisibility(View.INVISIBLE);
                    rightTv.setVisibility(View.VISIBLE);
                    if (rightFragment.isEdit){
                        shareButton.setText("完成");
                    } else {
                        shareButton.setText("管理");
                    }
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.stopLoadingDialog();
    }
}

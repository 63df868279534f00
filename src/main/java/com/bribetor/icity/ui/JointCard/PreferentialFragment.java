/*
 * Shows three coupon lists as pages of a pager that sits under three tab buttons, and keeps the
 * tab styling in step with the page on screen. onCreateView inflates the layout and calls
 * initView. initView finds the tab views and makes this fragment their click handler, then builds
 * the child pages through initFragment and gives them to a private adapter. A tab tap restyles the
 * tabs through setSelectStyle and moves the pager. A page change reaches changeListener, which
 * applies the same styling for the new position. A highlighted tab uses color_215_0_0 with its
 * underline view visible, and the others use color_45_45_45 with hidden underlines.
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

/**
 *优惠
 */

@SuppressLint("HandlerLeak")
public class PreferentialFragment extends android.support.v4.app.Fragment implements View.OnClickListener{

    private View view ;
    /**
     * Tab n shows a title in tv_text_n and an underline in tv_line_n, and the tappable area around
     * both is ll_btn_n.
     */
    private TextView tv_text_1,tv_text_2,tv_text_3;
    private TextView tv_line_1,tv_line_2,tv_line_3;
    private RelativeLayout ll_btn_1,ll_btn_2,ll_btn_3;
    
	private BaseActivity context;
	private LayoutInflater mInflater;
	private OnRefreshFragment onRefreshFragment;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private NoScrollViewPager viewPager;
	private MyPagerFragmentAdapter myPagerFragmentAdapter;
    private ArrayList<String> titleList = new ArrayList<String>();
    /**
     * Page order is fixed here by initFragment: index 0 is NoUsePreferentialFragment, 1 is
     * UsedPreferentialFragment, 2 is StalePreferentialFragment. It matches tabs 1 to 3 and the
     * switch cases below.
     */
    private ArrayList<Fragment> list_framgent;
	private NoUsePreferentialFragment noUsePreferentialFragment;
	private UsedPreferentialFragment UsedPreferentialFragment;
	private StalePreferentialFragment datedPreferentialFragment;
	/**
	 * Assigned in initFragment, so it is null until initFragment has run.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Restyles the tabs whenever the pager settles on a new page, whether by a swipe or by
	 * setCurrentItem.
	 */
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageSelected(int position) {
			// Position 0, 1 or 2 highlights tab 1, 2 or 3. Any other position leaves the styling
			// as it was.
			switch (position) {
			case 0:
				tv_text_1.setTextColor(getResources().getColor(R.color.color_215_0_0));
				tv_text_2.setTextColor(getResources().getColor(R.color.color_45_45_45));
				tv_text_3.setTextColor(getResources().getColor(R.color.color_45_45_45));
				tv_line_1.setVisibility(View.VISIBLE);
				tv_line_2.setVisibility(View.INVISIBLE);
				tv_line_3.setVisibility(View.INVISIBLE);
				break;
			case 1:
				tv_text_1.setTextColor(getResources().getColor(R.color.color_45_45_45));
				tv_text_2.setTextColor(getResources().getColor(R.color.color_215_0_0));
				tv_text_3.setTextColor(getResources().getColor(R.color.color_45_45_45));
				tv_line_1.setVisibility(View.INVISIBLE);
				tv_line_2.setVisibility(View.VISIBLE);
				tv_line_3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				tv_text_1.setTextColor(getResources().getColor(R.color.color_45_45_45));
				tv_text_2.setTextColor(getResources().getColor(R.color.color_45_45_45));
				tv_text_3.setTextColor(getResources().getColor(R.color.color_215_0_0));
				tv_line_1.setVisibility(View.INVISIBLE);
				tv_line_2.setVisibility(View.INVISIBLE);
				tv_line_3.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		// Scroll progress and drag state are ignored; only the selected position changes the tabs.
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// container.
		view = inflater.inflate(R.layout.fragment_preferential_card, null);
		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException here.
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        return view;
    }

    private void initView(){
    	tv_text_1 = (TextView) view.findViewById(R.id.tv_text_1);
    	tv_text_2 = (TextView) view.findViewById(R.id.tv_text_2);
    	tv_text_3 = (TextView) view.findViewById(R.id.tv_text_3);
		tv_line_1 = (TextView) view.findViewById(R.id.tv_line_1);
		tv_line_2 = (TextView) view.findViewById(R.id.tv_line_2);
		tv_line_3 = (TextView) view.findViewById(R.id.tv_line_3);

    	ll_btn_1 = (RelativeLayout) view.findViewById(R.id.ll_btn_1);
    	ll_btn_2 = (RelativeLayout) view.findViewById(R.id.ll_btn_2);
    	ll_btn_3 = (RelativeLayout) view.findViewById(R.id.ll_btn_3);

    	ll_btn_1.setOnClickListener(this);
    	ll_btn_2.setOnClickListener(this);
    	ll_btn_3.setOnClickListener(this);
		viewPager = (NoScrollViewPager) view.findViewById(R.id.card_viewpager);

		// The listener is attached before the adapter, so selection changes made while setting up
		// the pager can reach it.
		viewPager.setOnPageChangeListener(changeListener);
		// Must run before the adapter is built, because it fills fragmentManager and
		// list_framgent. Without it the adapter would get null for both.
		initFragment();
		myPagerFragmentAdapter = new MyPagerFragmentAdapter(fragmentManager,list_framgent,titleList);
		viewPager.setAdapter(myPagerFragmentAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setScanScroll(true);
		// With only three pages, a limit of 3 keeps every page alive, so switching tabs does not
		// recreate a list.
		viewPager.setOffscreenPageLimit(3);
	}


    @Override
    public void onClick(View v) {
    	// Each tab styles itself directly and then moves the pager to the matching index, e.g.
    	// ll_btn_3 gives setSelectStyle(false,false,true) and page 2.
    	switch (v.getId()) {
		case R.id.ll_btn_1:
			setSelectStyle(true,false,false);
			viewPager.setCurrentItem(0);
			break;
		case R.id.ll_btn_2:
			setSelectStyle(false,true,false);
			viewPager.setCurrentItem(1);
			break;
		case R.id.ll_btn_3:
			setSelectStyle(false,false,true);
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
    }
    
    /**
     * Callers pass exactly one true flag. If several were true the later block would win, e.g.
     * (true,true,false) ends styled as tab 2. A null argument throws NullPointerException on
     * unboxing.
     */
    private void setSelectStyle(Boolean b1,Boolean b2,Boolean b3){
    	if(b1){
			tv_text_1.setTextColor(getResources().getColor(R.color.color_215_0_0));
			tv_text_2.setTextColor(getResources().getColor(R.color.color_45_45_45));
			tv_text_3.setTextColor(getResources().getColor(R.color.color_45_45_45));
			tv_line_1.setVisibility(View.VISIBLE);
			tv_line_2.setVisibility(View.INVISIBLE);
			tv_line_3.setVisibility(View.INVISIBLE);
    	}
    	if(b2){
			tv_text_1.setTextColor(getResources().getColor(R.color.color_45_45_45));
			tv_text_2.setTextColor(getResources().getColor(R.color.color_215_0_0));
			tv_text_3.setTextColor(getResources().getColor(R.color.color_45_45_45));
			tv_line_1.setVisibility(View.INVISIBLE);
			tv_line_2.setVisibility(View.VISIBLE);
			tv_line_3.setVisibility(View.INVISIBLE);
    	}
    	if(b3){
			tv_text_1.setTextColor(getResources().getColor(R.color.color_45_45_45));
			tv_text_2.setTextColor(getResources().getColor(R.color.color_45_45_45));
			tv_text_3.setTextColor(getResources().getColor(R.color.color_215_0_0));
			tv_line_1.setVisibility(View.INVISIBLE);
			tv_line_2.setVisibility(View.INVISIBLE);
			tv_line_3.setVisibility(View.VISIBLE);
    	}
    }



	private void initFragment(){
		// The child manager makes the pages children of this fragment, so they are created and
		// destroyed along with it.
		fragmentManager = getChildFragmentManager();
		noUsePreferentialFragment = new NoUsePreferentialFragment();
		UsedPreferentialFragment = new UsedPreferentialFragment();
		datedPreferentialFragment = new StalePreferentialFragment();
		list_framgent = new ArrayList<>();
		list_framgent.add(noUsePreferentialFragment);
		list_framgent.add(UsedPreferentialFragment);
		list_framgent.add(datedPreferentialFragment);
	}


    /**
     * Serves the pages straight from the list it was given, by index.
     */
    private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {

        private List<Fragment> fragmentList;

        public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // An empty or null list yields null. Otherwise get(position) is used, which throws for
            // an index outside the list.
            return (fragmentList == null || fragmentList.size() == 0)? null :fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager shows nothing rather than failing.
            return (fragmentList == null)? 0 :fragmentList.size();
        }

    }
    


	/**
	 * These lifecycle overrides only call the superclass and add no work of their own.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Callback a parent can register through setOnRefreshFragment.
	 */
	public interface OnRefreshFragment{
		public void  onRefreshFragment();
	}


	/**
	 * Replaces any earlier callback; passing null clears it.
	 */
	public void setOnRefreshFragment(OnRefreshFragment onRefreshFragment) {
		this.onRefreshFragment = onRefreshFragment;
	}
}

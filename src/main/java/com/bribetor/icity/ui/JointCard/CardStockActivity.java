/*
 * Shows the current user's cards and coupons in a four-tab pager. On creation it wires up the tab
 * views, empties a private SharedPreferences cache, then requests the user's preferential and
 * electronic list from the wallet client. On success the response map is written to that cache as
 * JSON before the four fragments are built. On failure or error the fragments are built anyway and
 * the cache stays empty. Tab clicks and page swipes both keep exactly one highlighted title and
 * underline in step with the pager position, and the destroyed flag stops late callbacks from
 * building pages after the screen is gone.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联名卡库存
 */
public class CardStockActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tab titles: the selected tab's title uses index_news_title_color and the other three use
	 * color_165_165_165.
	 */
	private TextView tv_text_1,tv_text_2,tv_text_3,tv_text_4;
	/**
	 * Underlines below each title; only the selected one is VISIBLE, and the rest are INVISIBLE
	 * rather than GONE so they keep their space and the tab row does not shift.
	 */
	private TextView tv_line_1,tv_line_2,tv_line_3,tv_line_4;
	/**
	 * Clickable tab containers; onClick maps buttons 1 to 4 onto pager positions 0 to 3.
	 */
	private  RelativeLayout ll_btn_1,ll_btn_2,ll_btn_3,ll_btn_4;
	private ViewPager viewPager;
	/**
	 * Page order is preferential, card, coupon, electronic, so each page index is the tab number
	 * minus one.
	 */
	private ArrayList<Fragment> list_framgent;
	private FragmentManager fragmentManager;
	private PreferentialFragment preferentialFragment;//优惠券fragment
	private CardFragment cardFragment;//会员卡fragment
	private CouponFragment couponFragment;//礼券
	private electronicFragment electronicFragment;//电子券
	
	private OnRefreshFragmentData onRefreshFragmentData;
	
	/**
	 * Set first in onDestroy and checked by onSuccess and initFragment, so a reply that arrives
	 * after the screen closes writes no cache and creates no fragments.
	 */
	private boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_stock);
		fragmentManager = this.getSupportFragmentManager();
		initView();
		// Clearing before the request means a failed request leaves an empty cache instead of data
		// from an earlier visit.
		deletePreferentialAndElectronicData();
		// Fragments are only created inside the callbacks, so the pager has no adapter until the
		// request finishes.
		getPreferentialAndElectronicList();
	}
	
	/**请求优惠券等数据*/
	private void getPreferentialAndElectronicList(){
		String userAccount = getUserAccount();
		String tran_timestamp = TimeHelper.getCurrentTime();
		String client_type="2";

		String user_id = getUserId_2();
		
		WalletClient.getInstance().getPreferentialAndElectronicList(userAccount, 
				client_type, 
				user_id,
				tran_timestamp,
				new MapResponseCallBack() {
					@Override
					public void onStart() {
						super.onStart();
						startLoadingDialog(CardStockActivity.this,
								"", true);
					}
					@Override
					public void onSuccess(Map resMap) {
						// Returns before dismissing the dialog or saving, because the activity is
						// already being torn down.
						if (destroyed) {
							return;
						}
						dismissLoadingDialog();
						// Saving comes before initFragment so the cached JSON is already stored
						// when the new fragments are created.
						savePreferentialAndElectronicData(resMap);
						initFragment();
					}
					@Override
					public void onFail(String msg) {
						// On failure the tabs are still built, with the cache left empty from the
						// earlier clear.
						super.onFail(msg);
						dismissLoadingDialog();
						initFragment();
					}
					@Override
					public void onError(Throwable t) {
						super.onError(t);
						dismissLoadingDialog();
						initFragment();
					}
				});
	}

	/**保存数据*/
	private void savePreferentialAndElectronicData(Map resMap){
		// MODE_PRIVATE: the file is only readable by this app.
		SharedPreferences sp = getSharedPreferences("preferential_electronic_data", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// The whole response map is stored as one JSON string under the key "data".
		String info = JSONUtil.writeMapJSON(resMap);
		ed.putString("data", info);
		// commit() writes synchronously, so the data is stored before the caller moves on to
		// initFragment.
		ed.commit();
	}
	
	/**删除数据*/
	private void deletePreferentialAndElectronicData(){
		SharedPreferences sp = getSharedPreferences("preferential_electronic_data", MODE_PRIVATE);
		// clear() removes every key in this preferences file, not just "data".
		sp.edit().clear().commit();
	}
	
	private void initView() {
		tv_text_1 = (TextView)findViewById(R.id.tv_text_1);
		tv_text_2 = (TextView)findViewById(R.id.tv_text_2);
		tv_text_3 = (TextView)findViewById(R.id.tv_text_3);
		tv_text_4 = (TextView)findViewById(R.id.tv_text_4);
		tv_line_1 = (TextView)findViewById(R.id.tv_line_1);
		tv_line_2 = (TextView)findViewById(R.id.tv_line_2);
		tv_line_3 = (TextView)findViewById(R.id.tv_line_3);
		tv_line_4 = (TextView)findViewById(R.id.tv_line_4);
		ll_btn_1 = (RelativeLayout)findViewById(R.id.ll_btn_1);
		ll_btn_2 = (RelativeLayout)findViewById(R.id.ll_btn_2);
		ll_btn_3 = (RelativeLayout)findViewById(R.id.ll_btn_3);
		ll_btn_4 = (RelativeLayout)findViewById(R.id.ll_btn_4);
		ll_btn_1.setOnClickListener(this);
		ll_btn_2.setOnClickListener(this);
		ll_btn_3.setOnClickListener(this);
		ll_btn_4.setOnClickListener(this);
		
		// The pager stays without an adapter here; initFragment attaches one once the request
		// ends.
		viewPager = (ViewPager)findViewById(R.id.card_viewpager);
		
	}
	
	private void initFragment() {
		// Guards the fail and error paths too, since those callbacks do not check destroyed
		// themselves.
		if (destroyed) {
			return;
		}
		// New fragment instances are made on each call; one request leads to exactly one call.
		preferentialFragment = new PreferentialFragment();
		cardFragment = new CardFragment();
		couponFragment = new CouponFragment();
		electronicFragment = new electronicFragment();
		list_framgent = new ArrayList<Fragment>();
		list_framgent.add(preferentialFragment);
		list_framgent.add(cardFragment);
		list_framgent.add(couponFragment);
		list_framgent.add(electronicFragment);
		
		viewPager.setAdapter(new MyPagerFragmentAdapter(fragmentManager,list_framgent));
		// setOnPageChangeListener replaces any earlier listener, so only changeLiten tracks the
		// pages.
		viewPager.setOnPageChangeListener(changeLiten);
		viewPager.setCurrentItem(0);
		// With four pages, a limit of 3 keeps every page within range of any other, so none is
		// destroyed while swiping.
		viewPager.setOffscreenPageLimit(3);
	}
	
	/**
	 * Updates the tab styling after a swipe; tab clicks set the same styles directly in onClick.
	 */
	private ViewPager.OnPageChangeListener changeLiten = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Any position outside 0 to 3 falls to default and leaves the current styling
			// unchanged.
			switch (position) {
			case 0:
				tv_text_1.setTextColor(getResources().getColor(R.color.index_news_title_color));
				tv_text_2.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_3.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_4.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_line_1.setVisibility(View.VISIBLE);
				tv_line_2.setVisibility(View.INVISIBLE);
				tv_line_3.setVisibility(View.INVISIBLE);
				tv_line_4.setVisibility(View.INVISIBLE);
				break;
			case 1:
				tv_text_1.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_2.setTextColor(getResources().getColor(R.color.index_news_title_color));
				tv_text_3.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_4.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_line_1.setVisibility(View.INVISIBLE);
				tv_line_2.setVisibility(View.VISIBLE);
				tv_line_3.setVisibility(View.INVISIBLE);
				tv_line_4.setVisibility(View.INVISIBLE);
				break;
			case 2:
				tv_text_1.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_2.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_3.setTextColor(getResources().getColor(R.color.index_news_title_color));
				tv_text_4.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_line_1.setVisibility(View.INVISIBLE);
				tv_line_2.setVisibility(View.INVISIBLE);
				tv_line_3.setVisibility(View.VISIBLE);
				tv_line_4.setVisibility(View.INVISIBLE);
				break;
			case 3:
				tv_text_1.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_2.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_3.setTextColor(getResources().getColor(R.color.color_165_165_165));
				tv_text_4.setTextColor(getResources().getColor(R.color.index_news_title_color));
				tv_line_1.setVisibility(View.INVISIBLE);
				tv_line_2.setVisibility(View.INVISIBLE);
				tv_line_3.setVisibility(View.INVISIBLE);
				tv_line_4.setVisibility(View.VISIBLE);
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen when a view with id toBack sends its click here.
		case R.id.toBack:
			this.finish();
			break;
		// Styles the tab first, then moves the pager; if the page actually changes, onPageSelected
		// applies the same styling again.
		case R.id.ll_btn_1:
			tv_text_1.setTextColor(getResources().getColor(R.color.index_news_title_color));
			tv_text_2.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_3.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_4.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_line_1.setVisibility(View.VISIBLE);
			tv_line_2.setVisibility(View.INVISIBLE);
			tv_line_3.setVisibility(View.INVISIBLE);
			tv_line_4.setVisibility(View.INVISIBLE);
			viewPager.setCurrentItem(0);
			break;
		case R.id.ll_btn_2:
			tv_text_1.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_2.setTextColor(getResources().getColor(R.color.index_news_title_color));
			tv_text_3.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_4.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_line_1.setVisibility(View.INVISIBLE);
			tv_line_2.setVisibility(View.VISIBLE);
			tv_line_3.setVisibility(View.INVISIBLE);
			tv_line_4.setVisibility(View.INVISIBLE);
			viewPager.setCurrentItem(1);
			
			break;
		case R.id.ll_btn_3:
			tv_text_1.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_2.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_3.setTextColor(getResources().getColor(R.color.index_news_title_color));
			tv_text_4.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_line_1.setVisibility(View.INVISIBLE);
			tv_line_2.setVisibility(View.INVISIBLE);
			tv_line_3.setVisibility(View.VISIBLE);
			tv_line_4.setVisibility(View.INVISIBLE);
			viewPager.setCurrentItem(2);

			break;
		case R.id.ll_btn_4:
			tv_text_1.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_2.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_3.setTextColor(getResources().getColor(R.color.color_165_165_165));
			tv_text_4.setTextColor(getResources().getColor(R.color.index_news_title_color));
			tv_line_1.setVisibility(View.INVISIBLE);
			tv_line_2.setVisibility(View.INVISIBLE);
			tv_line_3.setVisibility(View.INVISIBLE);
			tv_line_4.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(3);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves pages from a fixed list that the activity supplies.
	 */
	public class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {
		private List<Fragment> fragmentList;

		public MyPagerFragmentAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for an empty or null list. A position past the end is not guarded and
			// List.get will throw.
			if (fragmentList == null || fragmentList.size() == 0) {
				return null;
			}
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, so the pager shows nothing.
			return fragmentList == null ? 0 : fragmentList.size();
		}

	}
	
	/**
	 * Stores the listener in onRefreshFragmentData, replacing any earlier one.
	 */
	public void setOnRefreshFragmentData(OnRefreshFragmentData onRefreshFragmentData){
		this.onRefreshFragmentData = onRefreshFragmentData;
	}
	
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that any callback running after this point sees the
		// activity as gone.
		destroyed = true;
		super.onDestroy();
		dismissLoadingDialog();
		// Clears the cached response when the screen closes; onCreate clears it again on the next
		// visit.
		deletePreferentialAndElectronicData();
	}
	
	public interface OnRefreshFragmentData{
		void onRefreshFragmentData();
	}
}

/*
 * Shows another user's profile page: a collapsing header with avatar, blurred background, nickname
 * and counts, two tabs backed by UserSendFragment and UserJoinFragment, and a follow button. The
 * profile user id comes from the "key" extra. onResume calls loadData, whose success callback
 * hands the response to initHeadData, which merges its "data" map into userInfoMap and fills the
 * header. The follow button goes through addOrOutFocus, and a successful request reloads the
 * header the same way. userInfoMap is serialized to JSON for the more-info screen, so it carries
 * whatever the latest responses supplied.
 */
package com.bribetor.icity.ui.circle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PersonalHomepageActivity extends BaseActivity {

	public static final String REFRESH = "refresh";
	public static final String LOADMORE = "load_more";
	/**
	 * 取消关注
	 */
	private static final String ACTION_LEAVE = "00B";
	/**
	 * 关注
	 */
	private static final String ACTION_JOIN = "00A";


	private AppBarLayout mAppBarLayout;
	private Toolbar mToolbar;
	private NestedScrollView mNestedScrollView;
	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private String[] mTitles = {"发布的", "加入的"};

	private TextView center_title;
	private ImageView more_btn;
	private ImageView background_img,head_img;
	private TextView name_tv,desc_tv;
	private TextView join_btn;

	private BaseActivity context;

	/**
	 * Each successful profile response is merged in with putAll, so keys missing from a later
	 * response keep their earlier values; before the first load completes it is empty.
	 */
	private Map<String,Object> userInfoMap = new HashMap<String, Object>();
	private RelativeLayout top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_homepage);
		getSwipeBackLayout().setEnableGesture(false);
		context = this;
		getInputData();
		initView();
	}
	private String userID = "";

	private void getInputData() {
		userID = getIntent().getStringExtra("key");

		// finish() only schedules closing, so onCreate still goes on to initView afterwards.
		if(userID == null || userID.isEmpty()){
			finish();
		}
	}

	private void initView() {
		initTopView();
		initHeadView();
		initBodyView();
	}

	private void initHeadView() {
		background_img = (ImageView) findViewById(R.id.background_img);
		head_img = (ImageView) findViewById(R.id.head_img);
		name_tv = (TextView) findViewById(R.id.name_tv);
		desc_tv = (TextView) findViewById(R.id.desc_tv);
	}

	private void initBodyView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		mNestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
		mNestedScrollView.setFillViewport(true);
		// The TabLayout follows the pager's adapter, so the tabs are built from getPageTitle once
		// the adapter is set on the next lines.
		mTabLayout.setupWithViewPager(mViewPager);
		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);

		// The margin change is posted to the tab layout's queue so it runs after onCreate returns,
		// when the tab views built from the adapter exist.
		mTabLayout.post(new Runnable(){
			@Override
			public void run() {
				setIndicator(mTabLayout, 50, 50);
			}
		});
	}

	private void initTopView() {

		mAppBarLayout = findViewById(R.id.app_bar);
		mToolbar = findViewById(R.id.toolbar);
		top = mToolbar.findViewById(R.id.top);
		center_title = (TextView) findViewById(R.id.center_title);
		more_btn = (ImageView) findViewById(R.id.more_btn);
		join_btn = (TextView) findViewById(R.id.join_btn);
		center_title.setTextColor(context.getResources().getColor(R.color.white));
		setSupportActionBar(mToolbar);
		//AppBar的监听
		mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
			{
				int scrollRangle = appBarLayout.getTotalScrollRange();
				// At offset 0 the app bar is fully expanded and the toolbar title is invisible; it
				// becomes fully opaque when the offset reaches minus the total scroll range.
				if (verticalOffset == 0)
				{
					center_title.setAlpha(0);
				} else
				{
					// The ratio of offset to range fades the title in. At offset -60 of a 100
					// range, alpha is 0.6. At -50 it is 0.5.
					float alpha = Math.abs(verticalOffset * 1.0f / scrollRangle); //0.0-1.0
					center_title.setAlpha(alpha);
				}
			}
		});
		more_btn.setVisibility(View.VISIBLE);
		// Stays hidden until initHeadData decides from the loaded profile whether to show it.
		join_btn.setVisibility(View.GONE);
		more_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,UserMoreInfoActivity.class);
				intent.putExtra("key",userID);
				intent.putExtra("userInfoMap", JSONUtil.writeMapJSON(userInfoMap));
				startActivity(intent);
			}
		});
		join_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a blank current user id the tap opens login instead of sending a follow
				// request.
				if(StringHelper.isBlank(PersonalHomepageActivity.this.getUserId_2())){
					PersonalHomepageActivity.this.toLogin(PersonalHomepageActivity.this.context);
				}else {
					addForcus();
				}
			}
		});
	}
	
	/**
	 * 获取关注用户基本信息
	 */
	private void loadData(final String loadType) {
		String endTime = "";
		// Asks for the profile of userID on behalf of the current user, with an empty end time and
		// the configured page size; only onSuccess and onFail act on the result.
		IcityClient.getInstance().getUserMain(context.getUserId_2(), context.getUserAccount(),
				context.getAreaCode(), userID, "00C",
				endTime, "", Configuration.getPageSize()+"", new MapResponseCallBack() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(Map responseMap) {
					}

					@Override
					public void onError(Throwable throwable) {
					}

					@Override
					public void onSuccess(Map resMap) {
						initHeadData(resMap);
					}

					@Override
					public void onFail(String msg) {
						Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 加载用户头部信息Head
	 * @param resMap
	 */
	private void initHeadData(Map<String, Object> resMap) {
		// Only the "data" entry is used; if it is missing or empty the header is left as it was.
		Map<String,Object> map = (Map<String, Object>) resMap.get("data");
		if(!(map == null || map.isEmpty())){
			userInfoMap.putAll(map);
			String unserNick = StringHelper.convertToString(userInfoMap.get("userNick"));
			if(StringHelper.isNotBlank(unserNick)){
				// Non-blank nicknames pass through StringHelper.hideMobileNumber before being
				// shown in both the toolbar title and name_tv.
				unserNick = StringHelper.hideMobileNumber(unserNick);
			}
			center_title.setText(unserNick);
			String isFans = StringHelper.convertToString(userInfoMap.get("isFans"));
			// && binds before ||, so the button hides when (isFans is not ACTION_LEAVE and the
			// viewer id is non-empty) or the profile is the viewer's own. Example: a logged-in
			// viewer on another user with isFans "00B" gets false || false, so "关注" shows; the
			// same viewer with isFans "00A" gets true and the button hides. A viewer with an empty
			// id sees it unless userID is also empty.
			if(!ACTION_LEAVE.equals(isFans) && !getUserId_2().equals("") || userID.equals(getUserId_2())){
				join_btn.setVisibility(View.GONE);
			}else{
				join_btn.setVisibility(View.VISIBLE);
				join_btn.setTextColor(context.getResources().getColor(R.color.white));
				join_btn.setText("关注");
			}

			String headerImg = StringHelper.convertToString(userInfoMap.get("headerImg"));

			// An empty avatar URL uses bundled drawables for both the round avatar and the blurred
			// background; otherwise the same URL feeds both images, each with its own error
			// drawable.
			if("".equals(headerImg)){
				Glide.with(context).load(R.drawable.default_photo)
						.bitmapTransform(new CropCircleTransformation(context))
						.into(head_img);
				Glide.with(this).load(R.drawable.circle_person_bg)
						.bitmapTransform(new BlurTransformation(this, 21), new ColorFilterTransformation(this, 0x99000000))
						.into(background_img);
			}else {
				Glide.with(context).load(headerImg)
						.bitmapTransform(new CropCircleTransformation(context))
						.error(R.drawable.default_photo)
						.crossFade(500)
						.into(head_img);
				Glide.with(this).load(headerImg)
						.error(R.drawable.circle_person_bg)
						.bitmapTransform(new BlurTransformation(this, 21), new ColorFilterTransformation(this, 0x99000000))
						.into(background_img);
			}
			name_tv.setText(unserNick);
			String articleCount = StringHelper.convertToString(userInfoMap.get("articleCount"));
			String fansCount = StringHelper.convertToString(userInfoMap.get("fansCount"));
			// Example: articleCount 12 and fansCount 3 render as "12篇发布·3粉丝".
			desc_tv.setText(articleCount + "篇发布·" + fansCount + "粉丝");
		}
	}


	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 yield fragments, matching the two titles that getCount
			// reports; any other position returns null.
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = UserSendFragment.newInstance(userID, "");
					break;
				case 1:
					fragment = UserJoinFragment.newInstance(userID, "");
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}
	}

	//通过反射调整 TabLayout 各 Tab 的左右边距
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads TabLayout's private field slidingTabIndicator by reflection to reach the
        // LinearLayout holding the tab views, so this needs a TabLayout class that declares a
        // field by that name.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dips are converted with the system display metrics and the cast drops fractions; at
        // density 2.0, 50 dip becomes 100 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 makes all tabs share the strip equally, and each share then
            // loses its side margins; padding is cleared first so only the margins space the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
	/**
	 * 取消关注方法
	 */
	private void outForcus() {
		addOrOutFocus(ACTION_LEAVE);
	}

	/**
	 * 添加关注方法
	 */
	private void addForcus() {
		addOrOutFocus(ACTION_JOIN);
	}
	/**
	 * 关注或取消关注传输接口
	 */
	private void addOrOutFocus(final String action) {
		// Starts as ACTION_JOIN, so any action other than the two codes is sent as a follow.
		String userState = ACTION_JOIN;
		if(ACTION_JOIN.equals(action)){
			userState = ACTION_JOIN;
		}else if(ACTION_LEAVE.equals(action)){
			userState = ACTION_LEAVE;
		}
		IcityClient.getInstance().circleUserAddoroutFocus(getUserId_2(),
				getUserAccount(), getAreaCode(), userID,
				userState,
				new MapResponseCallBack() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(Map responseMap) {
					}

					@Override
					public void onError(Throwable throwable) {
					}

					@Override
					public void onSuccess(Map resMap) {
						// The toast follows the requested action, and either way the reload lets
						// initHeadData decide join_btn and the counts again from the new response.
						if(ACTION_JOIN.equals(action)){
							Toast.makeText(context, "关注成功 ╮(๑•́ ₃•̀๑)╭", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
						}
						loadData(REFRESH);
					}

					@Override
					public void onFail(String msg) {
						// Shows the server's message, then closes the profile page.
						Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate fetches the profile again each time the page comes
		// back to the foreground, for example after the more-info screen closes.
		loadData(REFRESH);
	}
}

/*
 * Binds one list row that shows a five-column app grid, a car carousel with indicator dots, the
 * user's card balance or a no-card image, and an ad shown in a WebView. The car list, card map, ad
 * map and car-manage URL are fixed in the constructor, while each setData call supplies only the
 * app list and the column title. The views are looked up once when the holder is built, so setData
 * can rebind them many times. Each bind rebuilds the dots and the page listener, which maps
 * carousel positions back to dot indexes.
 */
package com.bribetor.icity.ui.cityService;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantCardDetailActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.CarsFlowRadioView;
import com.bribetor.icity.widget.banner.InfinitePagerAdapter;
import com.bribetor.icity.widget.banner.InfiniteViewPager;
import com.bribetor.icity.widget.banner.ScreenParamUtil;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 便民服务界面holder-车生活
 */
public class CityServiceCarViewHolder extends BaseViewHolder<Map<String, Object>> {

	private BaseActivity mContext;
	/**
	 * Set only in the constructor; setData re-reads none of these, so later binds show the same
	 * cars, card and ad.
	 */
	private List<Map<String, Object>> cars;
	private Map<String, Object> cardMap;
	private Map<String, Object> adMap;

	/** 应用 */
	private RecyclerView appRv;
	private TextView group_title;

	/**
	 * Index of the currently selected dot; it is reset to 0 whenever the dots are rebuilt,
	 * matching the dot selected there.
	 */
	private int lastRadio;

	private AppAdapter mAdapter;

	/** 临时数据 */
	List<Map<String, Object>> appList;

	/** 我的卡券 */
	private TextView my_card_tv;
	
	/** 无卡券 */
	private ImageView no_card_iv;
	
	/** 车行Viewpage */
	private InfiniteViewPager car_viewpager;
	private CarsPageAdapter carsPageAdapter;

	/** 车行Viewpage指示radio */
	private LinearLayout flowRadio;
	/**
	 * Holds the dots in the same order as flowRadio's children, so a page index modulo the car
	 * count picks its dot.
	 */
	private List<CarsFlowRadioView> radios = new ArrayList<CarsFlowRadioView>();
	
	private String carManageUrl;
	
	/** 广告区域 */
	private RelativeLayout adRl;
	private WebView adWebView;//广告展示的WEBVIEW
	private TextView adClickTv;//点击查看跳转事件

	public CityServiceCarViewHolder(ViewGroup parent, BaseActivity mContext,
			List<Map<String, Object>> cars,
			Map<String, Object> cardMap, Map<String, Object> adMap, String carManageUrl) {
		super(parent, R.layout.city_service_item_cars_layout);
		this.mContext = mContext;
		this.cars = cars;
		this.cardMap = cardMap;
		this.adMap = adMap;
		this.carManageUrl = carManageUrl;
		// Runs after super, which inflates the layout that the $ lookups in initView search.
		initView();
	}

	@Override
	public void setData(Map<String, Object> data) {
		appList = (List<Map<String, Object>>) data.get("appList");
		// 显示应用
		GridLayoutManager mgrTheme = new GridLayoutManager(mContext, 5);
		appRv.setLayoutManager(mgrTheme);
		// The grid adapter is created on the first bind only; later binds swap its list and
		// refresh it instead of replacing it.
		if (mAdapter == null) {
			mAdapter = new AppAdapter(mContext, appList);
			appRv.setAdapter(mAdapter);
		} else {
			mAdapter.setAppList(appList);
			mAdapter.notifyDataSetChanged();
		}

		group_title.setText(StringHelper.convertToString(data
				.get("column_name")));

		// A null or empty car list hides both the carousel and its dots.
		if (cars != null && cars.size() > 0) {
			car_viewpager.setVisibility(View.VISIBLE);
			flowRadio.setVisibility(View.VISIBLE);
			// 显示轮播图
			if (carsPageAdapter == null) {
				carsPageAdapter = new CarsPageAdapter(mContext, cars, carManageUrl);
				car_viewpager.setAdapter(new InfinitePagerAdapter(
						carsPageAdapter));
			} else {
				carsPageAdapter.setCars(cars);
				carsPageAdapter.notifyDataSetChanged();
			}
			// Dots are rebuilt before the listener is set, so the listener's radios lookups see
			// the current car count.
			initFlowRadio();
			initCarsPage();
		} else {
			car_viewpager.setVisibility(View.GONE);
			flowRadio.setVisibility(View.GONE);
		}
		if (cardMap != null && !cardMap.isEmpty()) {
			String userKey = StringHelper.convertToString(cardMap.get("CARDS_USER_KEY"));
			// Final because the click listener below captures it and passes the raw balance on,
			// while the formatted value is used only for the label.
			final String cardBalance = StringHelper.convertToString(cardMap.get("CARD_BALANCE"));
			String balance = StringHelper.getYStr(cardBalance);
			my_card_tv.setVisibility(View.VISIBLE);
			no_card_iv.setVisibility(View.GONE);
			my_card_tv.setText(mContext.getResources().getString(R.string.city_server_my_card_txt, balance));
			my_card_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Both branches open the same card detail with this fixed card id; only the
					// balance passed differs.
					intent.putExtra("cardId", "ff808081573dc07c01573dedac7d0361");
					intent.putExtra("cardBalance", cardBalance);
					intent.setClass(mContext, MerchantCardDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
		}else{
			my_card_tv.setVisibility(View.GONE);
			no_card_iv.setVisibility(View.VISIBLE);
			//显示未开卡图片
			Glide.with(mContext)
	        .load("http://img.example//upload/cards/city_server_no_card20171027.png")
			.placeholder(R.drawable.no_card_img)
			.error(R.drawable.no_card_img)
			.crossFade(500)
			.into(no_card_iv);
			no_card_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("cardId", "ff808081573dc07c01573dedac7d0361");
					// With no card there is no balance to pass, so the detail screen receives "0".
					intent.putExtra("cardBalance", "0");
					intent.setClass(mContext, MerchantCardDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
		}
		if (adMap != null && !adMap.isEmpty()) {
			//宽度计算
			int screenWidth = ScreenParamUtil.GetScreenWidthPx(mContext);
			ViewGroup.LayoutParams rlp = adRl.getLayoutParams();
			rlp.width = screenWidth;
			rlp.height = (screenWidth - DisplayUtil.dip2px(mContext, 36)) * 49 /339;
			adRl.setLayoutParams(rlp);
			// Whether the ad stays visible is decided inside initAdWebView, from SHOW_CONTENT.
			initAdWebView(adWebView, adMap);
		}else{
			adRl.setVisibility(View.GONE);
		}
		// Set on every bind, so the click handler checks adMap itself and does nothing when there
		// is no ad.
		adClickTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null == adMap || adMap.isEmpty()) {
					return;
				}
				mContext.openAdDesc(adMap);
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initAdWebView(final WebView webView, final Map<String, Object> adMap) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setSavePassword(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(false);
		webView.setBackgroundColor(mContext.getResources().getColor(R.color.white));

		// 告诉webview用本地view打开url
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});
		String showContent = StringHelper.convertToString(adMap.get("SHOW_CONTENT"));
		String showType = StringHelper.convertToString(adMap.get("SHOW_TYPE"));
		if (StringUtils.isNotBlank(showContent)) {
			// SHOW_TYPE "2" means SHOW_CONTENT is an HTML fragment wrapped in a body with 25px
			// line height; any other value treats it as a URL.
			if ("2".equals(showType)) {// html
				String content = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + showContent
						+ "</body></html>";
				adWebView.loadDataWithBaseURL(null,content, "text/html", "UTF-8", null);
			} else {// url
				adWebView.loadUrl(showContent);
			}
			adRl.setVisibility(View.VISIBLE);
		}else{
			adRl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 车行翻页监听
	 */
	private void initCarsPage() {
		// 轮播事件监听
		car_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions can exceed the car count, so they are reduced modulo it; e.g. 3 cars
				// and position 7 select dot 1.
				radios.get(lastRadio).cancleSelected();
				radios.get(position % cars.size()).setSelected();
				lastRadio = position % cars.size();
			}

			@Override
			public void onPageScrolled(int positon, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * 初始化指示跳
	 */
	private void initFlowRadio() {
		// 指示条
		lastRadio = 0;
		// Clearing first keeps repeated binds from stacking duplicate dots.
		radios.clear();
		flowRadio.removeAllViews();
		// Each dot's box is 8dp wide with a 6dp indicator drawn inside, and the 4dp margins on
		// both sides leave an 8dp gap between dots.
		int radioWidth = dip2px(getContext(), 8);
		int newradioWidth = dip2px(getContext(), 6);

		LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(
				radioWidth, radioWidth);

		radioParams.leftMargin = radioWidth / 2;
		radioParams.rightMargin = radioWidth / 2;
		for (int i = 0; i < cars.size(); i++) {
			CarsFlowRadioView radio = new CarsFlowRadioView(getContext(),
					newradioWidth);
			flowRadio.addView(radio, radioParams);
			radios.add(radio);
			if (i == 0) {
				radio.setSelected();
			}
		}
	}

	private void initView() {
		/** 应用 */
		appRv = $(R.id.appRv);
		group_title = $(R.id.group_title);
		

		/** 我的卡券 */
		my_card_tv = $(R.id.my_card_tv);
		no_card_iv = $(R.id.no_card_iv);

		/** 车行viewPage */
		car_viewpager = $(R.id.car_viewpager);

		/** 车行圆点 */
		flowRadio = $(R.id.flowRadio);
		
		/** 广告 */
		adRl = $(R.id.city_server_ad_rl);
		adWebView = $(R.id.city_server_ad_wv);
		adClickTv = $(R.id.al_click_tv);
	}
	
	/**
	 * Converts dp to pixels with rounding; e.g. 8dp at density 1.5 gives (int)(12 + 0.5) = 12px.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

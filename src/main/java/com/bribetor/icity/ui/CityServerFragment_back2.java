/*
 * Shows a city-services screen made of three parts: a weather strip, an auto-scrolling header
 * carousel of gas price, air quality and traffic-restriction rows, and an always-expanded list of
 * service columns, each drawn as one grid of app icons. onCreateView sets up the views and starts
 * GetCityService, which fetches the service data off the main thread, saves it on the hosting
 * BaseActivity and calls getData. getData reads that saved map back, rebuilds headerList and
 * columnList in place, and binds them to HeaderListAdapter and ColumnListAdapter, which read those
 * shared lists on every call. Two events lead back to getData: a broadcast for a refreshed area
 * code, through a fresh fetch, and the fragment being shown again, straight from the cached map.
 */
package com.bribetor.icity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.ui.app.newWeatherDetailActivity;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * 
 * 新的城市服务 
 */
public class CityServerFragment_back2 extends Fragment implements
		View.OnClickListener {
	private TextView topTitle, cityName;
	private LinearLayout cityLayout;
	/**
	 * Hosting activity, cast once in onCreateView; it supplies the area name and code, the user
	 * identity, the cached service map and app launching.
	 */
	private BaseActivity context;
	private View view;
	private ViewFlow headViewFlow;
	private View headerView;
	private ExpandableListView columnListView;
	/**
	 * Both adapters are created on the first getData that has data; later loads reuse them.
	 */
	private ColumnListAdapter columnListAdapter;
	private HeaderListAdapter headerListAdapter;
	private int screenWidth, screenHeight;
	private TextView weather_tv;
	private ImageView weather_img;
	private RelativeLayout weather_rl;
	@SuppressWarnings("unused")
	private LayoutInflater mInflater = null;
	/**
	 * Groups of the expandable list: each map has a column_name and an appList of app maps, and
	 * the list is rebuilt on every getData.
	 */
	private List<Map<String, Object>> columnList = new ArrayList<Map<String, Object>>();
	/**
	 * Carousel rows, each a map of img (a drawable id), name and value, rebuilt on every getData.
	 */
	private List<Map<String, Object>> headerList = new ArrayList<Map<String, Object>>();
	@SuppressWarnings("unused")
	private Map<String, Object> newsAd = null;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_icity_server_layout, null);
		context = (BaseActivity) this.getActivity();
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// fragment lifetime rather than only while it is visible.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_area_code_refreshed");
		context.registerReceiver(receiver, filter);
		// Must be set before initView, since initHeadView and all three adapters inflate through
		// mInflater.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView(view);
		// Started after initView because its onPostExecute calls getData, which writes into the
		// views found there.
		new GetCityService().execute();
		return view;
	}

	private void initView(View view) {
		// Builds headerView first so it can be attached to columnListView below.
		initHeadView();
		topTitle = (TextView) view.findViewById(R.id.city_top_title);
		cityName = (TextView) view.findViewById(R.id.city_name);
		cityLayout = (LinearLayout) view.findViewById(R.id.city_local_layout);
		weather_img = (ImageView) view.findViewById(R.id.weather_img);
		weather_tv = (TextView) view.findViewById(R.id.weather_tv);
		weather_rl = (RelativeLayout) view.findViewById(R.id.weather_rl);
		columnListView = (ExpandableListView) view
				.findViewById(R.id.column_list_view);
		topTitle.setText("城市服务");
		// Shows the current area name at once; getData and updateAreaName set it again after later
		// changes.
		cityName.setText(context.getAreaName());
		cityLayout.setOnClickListener(this);
		// The header is attached here, before getData sets any adapter, which older list view
		// versions require.
		columnListView.addHeaderView(headerView);
		// The weather strip can only be tapped while getData keeps it visible, which happens only
		// when weather data exists.
		weather_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, newWeatherDetailActivity.class);
				context.startActivity(intent);

			}
		});
	}

	private void initHeadView() {
		// Inflated with mInflater, so onCreateView has to set that field before it calls initView.
		headerView = mInflater.inflate(R.layout.new_city_server_header, null);
		headViewFlow = (ViewFlow) headerView.findViewById(R.id.headList);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initAdWebView(final WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setSavePassword(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(false);
		// Returning true after loadUrl keeps every followed link inside this same WebView instead
		// of handing it elsewhere.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_area_code_refreshed")) {
				// The new fetch reads the new area code from context, and its result reaches the
				// screen through onPostExecute and getData.
				new CityServerFragment_back2.GetCityService().execute();
				// The name changes immediately, before the fetch finishes, because it comes
				// straight from context.
				updateAreaName(); // 更新城市名
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On being shown again, the screen is redrawn from the cached service map without a new
		// request.
		if (!hidden) {
			getData();
		}
	}
	
	public void updateAreaName(){
		cityName.setText(context.getAreaName());
	}

	/**
	 * Rebuilds the whole screen from the service map cached on the activity by GetCityService; if
	 * nothing is cached or the map is empty, every view keeps its current state.
	 */
	private void getData() {
		cityName.setText(context.getAreaName());
		Map<String, Object> map = context.getInitCityServiceParams();
		if (map != null && map.size() != 0) {
			Map<String, Object> weather = (Map<String, Object>) map
					.get("weather");

			if (weather != null && weather.size() > 0) {
				weather_rl.setVisibility(View.VISIBLE);
				weather_tv.setText(StringHelper.convertToString(weather
						.get("current_weather")));
				String day_img = StringHelper.convertToString(weather
						.get("day_img"));
				@SuppressWarnings("unused")
				String night_img = StringHelper.convertToString(weather
						.get("night_img"));
				// Placeholder and error both fall back to the bundled weather icon, so a missing
				// or broken day_img URL still shows an icon.
				Glide.with(context)
						.load(day_img)
						.placeholder(R.drawable.weather_64_64_icon)
						.error(R.drawable.weather_64_64_icon).crossFade(500)
						.into(weather_img);

			} else {
				weather_rl.setVisibility(View.GONE);
			}
			if (headerList == null) {
				headerList = new ArrayList<Map<String, Object>>();
			}
			// Cleared in place because HeaderListAdapter reads this same list; a row is added
			// below only for data that is present, so the carousel has zero to three rows.
			headerList.clear();
			List<Map<String, Object>> gasPrice = (List<Map<String, Object>>) map
					.get("gasPrice");
			Map<String, Object> tempMap = new HashMap<String, Object>();
			if (gasPrice != null && gasPrice.size() > 0) {
				String gas = "";
				// Joins each MODLE and PRICE pair with commas; two entries A/7.1 and B/7.6 give
				// the value "A 7.1元,B 7.6元".
				for (int i = 0; i < gasPrice.size(); i++) {
					if (i > 0) {
						gas += ",";
					}
					gas += StringHelper.convertToString(gasPrice.get(i).get(
							"MODLE"))
							+ " "
							+ StringHelper.convertToString(gasPrice.get(i).get(
									"PRICE")) + "元";
				}
				tempMap.put("img", R.drawable.gas_station_68_68_icon);
				tempMap.put("name", "今日油价");
				tempMap.put("value", gas);
				headerList.add(tempMap);
			}

			Map<String, Object> aqiInfo = (Map<String, Object>) map
					.get("aqiInfo");
			// A fresh map for each row, so the row already added to headerList is not overwritten.
			tempMap = new HashMap<String, Object>();
			if (aqiInfo != null && aqiInfo.size() > 0) {
				// For example PM25 35 and QUALITY Good give "PM2.5:35,Good".
				String air = "PM2.5:"
						+ StringHelper.convertToString(aqiInfo.get("PM25"))
						+ ","
						+ StringHelper.convertToString(aqiInfo.get("QUALITY"));
				tempMap.put("img", R.drawable.air_quality_68_68_icon);
				tempMap.put("name", "空气质量");
				tempMap.put("value", air);
				headerList.add(tempMap);
			}

			// A plain cast, not a conversion: limit must be a String or absent.
			String limit = (String) map.get("limit");
			tempMap = new HashMap<String, Object>();
			if (limit != null && limit.length() > 0) {
				tempMap.put("img", R.drawable.traffic_restriction_68_68_icon);
				tempMap.put("name", "今日限行");
				tempMap.put("value", limit);
				headerList.add(tempMap);
			}

			if (headerListAdapter == null) {
				headerListAdapter = new HeaderListAdapter();
				headViewFlow.setAdapter(headerListAdapter);
			}
			// The carousel advances every 6000 ms.
			headViewFlow.setTimeSpan(6000);
			// Starts far from position 0 inside the Integer.MAX_VALUE range so the carousel can
			// scroll both ways; size*1000 is a multiple of size, so getPosition maps it to row 0
			// (with 3 rows, 3000 % 3 = 0).
			headViewFlow.setSelection(headerList.size() * 1000);
			headViewFlow.startAutoFlowTimer();

			if (columnList == null) {
				columnList = new ArrayList<Map<String, Object>>();
			} else {
				// Cleared in place because ColumnListAdapter and ChildGridAdapter read this same
				// list.
				columnList.clear();
			}
			List<Map<String, Object>> hotAppList = (List<Map<String, Object>>) map
					.get("hotAppList");
			Map<String, Object> appListMap = new HashMap<String, Object>();
			if (hotAppList != null && hotAppList.size() > 0) {
				// An odd-sized list gets one empty map appended, so 5 apps become 6 cells;
				// ChildGridAdapter hides empty cells and clicks ignore them. The append changes
				// the list held in the map, and once that list is even it is not padded again.
				if (hotAppList.size() % 2 == 1) {
					hotAppList.add(new HashMap<String, Object>());
				}
				// The common-services group uses the same appList and column_name keys that server
				// groups carry, so the adapters treat every group alike.
				appListMap.put("appList", hotAppList);
				appListMap.put("column_image", "");
				appListMap.put("column_name", "常用服务");
				columnList.add(appListMap);
			}

			List<Map<String, Object>> appList = (List<Map<String, Object>>) map
					.get("appList");

			// Each server group's appList is padded to an even size the same way as hotAppList.
			if (appList != null && appList.size() > 0) {
				for (int i = 0; i < appList.size(); i++) {
					List<Map<String, Object>> tempAppList = (List<Map<String, Object>>) appList
							.get(i).get("appList");
					if (tempAppList != null && tempAppList.size() > 0
							&& tempAppList.size() % 2 == 1) {
						((List) appList.get(i).get("appList"))
								.add(new HashMap<String, Object>());
					}
				}
			}
			if (appList != null) {
				// Server groups follow the common-services group, so that group, when present, is
				// always group 0.
				columnList.addAll(appList);
			}
			if (columnListAdapter == null) {
				columnListAdapter = new ColumnListAdapter();
				columnListView.setAdapter(columnListAdapter);
				// Consuming every group click stops groups from collapsing; together with
				// expandGroup below, every column stays open.
				columnListView
						.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								return true;
							}
						});
			} else {
				// Later loads only notify the adapter, since it reads columnList directly.
				columnListAdapter.notifyDataSetChanged();
			}
			// Groups are expanded after every load because groups added by a new load start
			// collapsed.
			for (int i = 0; i < columnListAdapter.getGroupCount(); i++) {
				columnListView.expandGroup(i);// default Expand
			}
		}
	}

	/**
	 * 装载ExpandableListView的Group
	 * 
	 */
	class ColumnListAdapter extends BaseExpandableListAdapter {

		/**
		 * Holders are cached in each row's tag, so recycled rows skip findViewById.
		 */
		private class GroupHolder {
			private TextView columnName;
			private ImageView columnIcon;
		};

		private class ChildHolder {
			private MyGridView childGrid;
		};

		/**
		 * Each group has a single child (see getChildrenCount), so only childPosition 0 is asked
		 * for; this returns that app map, not the grid.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((List<Map<String, Object>>) columnList.get(groupPosition)
					.get("appList")).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// The one child of a group is a grid of all that group's apps, so childPosition plays
			// no part here.
			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = mInflater.inflate(
						R.layout.city_server_child_layout, null);
				childHolder.childGrid = (MyGridView) convertView
						.findViewById(R.id.stations_child);
				// A transparent selector hides the grid's default touch highlight.
				childHolder.childGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			// A new ChildGridAdapter is set on every bind, because a recycled grid may have shown
			// another group.
			childHolder.childGrid.setAdapter(new ChildGridAdapter(groupPosition));
			childHolder.childGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// Looks the app up again by groupPosition in the current columnList,
							// so a click uses the latest load.
							Map<String, Object> appMap = ((List<Map<String, Object>>) columnList
									.get(groupPosition).get("appList"))
									.get(position);
							// Padding cells are empty maps, so tapping them does nothing.
							if (appMap != null && appMap.size() > 0) {

								String areas = StringHelper
										.convertToString(appMap.get("areaCode"));
								// An app opens only if its areaCode string contains the current
								// area code, e.g. areas "A1,B2" with current code "B2"; otherwise
								// AppUnOpenActivity is shown with the app name, its open areas and
								// its code.
								if (areas != null
										&& areas.contains(context.getAreaCode())) {
									// Copies every launch-related field from the app map into
									// IcityAppInfo and leaves it to the activity's openApp to
									// start the app.
									IcityAppInfo app = new IcityAppInfo();
									app.setAppId(StringHelper
											.convertToString(appMap.get("id")));
									app.setAppCode(StringHelper
											.convertToString(appMap.get("code")));
									app.setAppName(StringHelper
											.convertToString(appMap.get("name")));
									app.setAppImage(StringHelper
											.convertToString(appMap.get("img")));
									app.setAppType(StringHelper
											.convertToString(appMap
													.get("app_type")));
									app.setFlag(StringHelper
											.convertToString(appMap
													.get("is_selected")));
									app.setMethod(StringHelper
											.convertToString(appMap
													.get("apk_method")));
									app.setOpenURL(StringHelper
											.convertToString(appMap
													.get("open_url")));
									app.setPackageName(StringHelper
											.convertToString(appMap
													.get("apk_package")));
									app.setSeq(StringHelper
											.convertToString(appMap.get("seq")));
									app.setIsShare(StringHelper
											.convertToString(appMap
													.get("is_share")));
									app.setShareContent(StringHelper
											.convertToString(appMap
													.get("share_content")));
									app.setIsScreen(StringHelper
											.convertToString(appMap
													.get("is_screen")));
									app.setShareImgPath(StringHelper.convertToString(appMap.get("share_imgpath")));
									app.setUseable(StringHelper.convertToString(appMap.get("useable")));
									app.setIsOrange(StringHelper.convertToString(appMap.get("is_orange")));
									app.setNeedOrangeCount(StringHelper.convertToString(appMap.get("need_orange")));
									app.setIsShowAD(StringHelper.convertToString(appMap.get("is_show_ad")));
									// 添加商家分类
									app.setMerchantCategoryKey(StringHelper.convertToString(appMap.get("merchants_category_key")));
									context.openApp(app);
								} else {
									String appCode = StringHelper
											.convertToString(appMap.get("code"));
									Intent intent = new Intent();
									intent.setClass(context,
											AppUnOpenActivity.class);
									intent.putExtra("app_name", StringHelper
											.convertToString(appMap
													.get("name")));
									intent.putExtra("open_area", areas);
									intent.putExtra("appCode", appCode);
									startActivity(intent);
								}

							}
						}
					});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always one child per group: the grid that holds the whole appList.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// An out-of-range position gives null instead of throwing.
			if (columnList != null && columnList.size() > groupPosition) {
				return columnList.get(groupPosition);
			} else {
				return null;
			}
		}

		@Override
		public int getGroupCount() {
			return columnList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			Map<String, Object> groupMap = columnList.get(groupPosition);
			if (null == convertView) {
				groupHolder = new GroupHolder();
				convertView = mInflater
						.inflate(
								R.layout.city_server_group_item_layout_new2,
								null);
				groupHolder.columnName = (TextView) convertView
						.findViewById(R.id.column_name);
				groupHolder.columnIcon = (ImageView) convertView
						.findViewById(R.id.column_icon);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// Only column_name is written to the group row.
			groupHolder.columnName.setText(StringHelper
					.convertToString(groupMap.get("column_name")));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Grid adapter for one group; it keeps only the group index and reads that group's appList
	 * from columnList on every call.
	 */
	class ChildGridAdapter extends BaseAdapter {
		private int groupPosition;

		public ChildGridAdapter(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		public int getCount() {
			// A group without an appList shows an empty grid.
			return columnList.get(groupPosition).get("appList") == null ? 0
					: ((List<Map<String, Object>>) columnList.get(groupPosition)
							.get("appList")).size();
		}

		public Object getItem(int position) {
			return ((List<Map<String, Object>>) columnList.get(groupPosition)
					.get("appList")).get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> appMap = ((List<Map<String, Object>>) columnList
					.get(groupPosition).get("appList")).get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater
						.inflate(
								R.layout.city_server_app_item_layout_new2,
								null);
				viewHolder.appIcon = (ImageView) convertView
						.findViewById(R.id.appIcon);
				viewHolder.appName = (TextView) convertView
						.findViewById(R.id.appName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (appMap != null && appMap.size() > 0) {
				// Visibility is reset because a recycled cell may have been hidden as a padding
				// cell.
				viewHolder.appIcon.setVisibility(View.VISIBLE);
				viewHolder.appName.setVisibility(View.VISIBLE);
				String areas = StringHelper
						.convertToString(appMap.get("areaCode"));
				// Apps open in the current area load img, others load unuse_img, and the default
				// app icon is the placeholder and error image for both.
				if (areas != null && areas.contains(context.getAreaCode())) {
					
					Glide.with(context)
							.load(StringHelper.convertToString(appMap
									.get("img")))
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon).crossFade(500)
							.into(viewHolder.appIcon);
				} else {
					Glide.with(context)
							.load(StringHelper.convertToString(appMap
									.get("unuse_img")))
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon).crossFade(500)
							.into(viewHolder.appIcon);
				}
				viewHolder.appName.setText(StringHelper.convertToString(appMap
						.get("name")));
			} else {
				viewHolder.appIcon.setVisibility(View.GONE);
				viewHolder.appName.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView appIcon;
			private TextView appName;
		}
	}

	/**
	 * Endless carousel adapter: it reports Integer.MAX_VALUE items whenever headerList has rows
	 * and folds each position back into the list with getPosition.
	 */
	class HeaderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return headerList == null || headerList.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		public int getPosition(int position) {
			// Wraps any position into 0..size-1, negatives included: with 3 rows, -1 gives -1 % 3
			// + 3 = 2, then 2 % 3 = 2, and 3001 gives 1. headerList must not be empty.
			return (position < 0 ? position % headerList.size()
					+ headerList.size() : position) % headerList.size();
		}

		@Override
		public Object getItem(int position) {
			if (headerList == null || headerList.size() == 0) {
				return null;
			}
			position = getPosition(position);
			return headerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getPosition(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			position = getPosition(position);
			Map<String, Object> map = headerList.get(position);
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.city_service_header_item_layout, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(StringHelper.convertToString(map.get("name")));
			holder.value
					.setText(StringHelper.convertToString(map.get("value")));
			// img holds the drawable resource id that getData stored as an Integer, read back
			// through its string form.
			holder.img.setImageResource(Integer.parseInt(map.get("img")
					.toString()));
			return convertView;
		}

		private class Holder {
			private ImageView img;
			private TextView name;
			private TextView value;

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.city_local_layout:
			// Switching city needs the network: with it, the city picker opens with a custom
			// transition and the tap is logged; without it, the activity's setNetConnection is
			// called.
			if (context.getNetWorkState()) {
				Intent intent = new Intent();
				intent.setClass(context, SelectCityActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.city_in,
						R.anim.main_out);
				context.viewClick(context, "Event_5_Location_Switch");
			} else {
				context.setNetConnection(context);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreateView.
		context.unregisterReceiver(receiver);
	}

	/**
	 * Fetches service data for the current user and area on a background thread and hands a
	 * successful result to the main thread.
	 */
	class GetCityService extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi dataApi = new IcityDataApi();
			try {
				// User id, account and area code are read from context when the fetch runs, so a
				// broadcast-triggered run uses the new area.
				Map<String, Object> map = dataApi.getCitiyServiceInfo(
						context.getUserId_2(), context.getUserAccount(),
						TimeHelper.getCurrentTime(), context.getAreaCode());

				String resultCode = StringHelper.convertToString(map
						.get("res_code"));
				// Only res_code "0" counts as success; any other code, a blank one or any
				// exception gives null.
				if (StringUtils.isNotBlank(resultCode)
						&& "0".equals(resultCode)) {
					return map;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			// A null or empty result leaves the cached map and the screen unchanged; on success
			// the map is saved before getData, because getData reads it back from context.
			if (map != null && !map.isEmpty()) {
				context.savaInitCityServiceParams(map);
				getData();
			}
		}
	}
}

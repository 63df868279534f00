/*
 * Runs the home screen: a city label, a search bar and a tabbed pager with one page per news
 * channel. onCreateView inflates the layout, wires the clicks, schedules a one-second check of the
 * located city against the saved area, registers a receiver for area-refresh and channel-jump
 * broadcasts, and starts three background tasks for client init, city services and the channel
 * list. The channel task fills channelList and fragmentList, which the pager adapter and the jump
 * handler both read. An area-refresh broadcast clears the pages and runs the channel task again.
 * The receiver registered here is unregistered in onDestroy.
 */
package com.bribetor.icity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.util.AppFileDownUtils;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.TabPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IndexFragment extends Fragment {

	/**
	 * Author maps from the channel task; the whole list is serialized to JSON and handed to every
	 * channel page.
	 */
	private List<Map<String, Object>> authorList = new ArrayList<Map<String, Object>>();
	/**
	 * Channel maps in tab order: entry i matches page i and tab i, and its CHANNEL_KEY is what a
	 * jump broadcast is matched against.
	 */
	private List<Map<String, Object>> channelList = new ArrayList<Map<String, Object>>();
	/**
	 * Host activity, cast in onCreateView; every listener and task reads user, area and settings
	 * through it, so it must be set before any of them runs.
	 */
	private BaseActivity context;
	private View view;
	private ViewPager viewPager;
	private TabPagerIndicator tabPagerIndicator;
	private TextView cityName;
	private LinearLayout cityLayout;
	private RelativeLayout index_search_rl;
	public MainActivity mainActivity;
	private RelativeLayout topLayout;

	private MainPagerAdapter mainPagerAdapter;
	public static final String ACTION_AREA_CODE_CHANGED = "action_area_code_changed";
	/**
	 * Pages built one per channel; cleared on refresh before rebuilding, since the channel task
	 * only appends to it.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	public static final String ACTION_LOGIN_REFRESHED = "action_login_refreshed";
	/**
	 * Sent after the user agrees to switch to the located city; this fragment's own receiver
	 * reacts by relabelling and reloading channels.
	 */
	public static final String ACTION_AREA_CODE_REFRESHED = "action_area_code_refreshed";
	
	/**
	 * Broadcast action whose "jumpTo" extra carries a channel key to select.
	 */
	public static final String JUMP_TO_LABER = "jumpToLaber";
	private static final String REFRESH = "1";
	private static final String LOAD = "2";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// context is assigned before initView because initView reads the area name from it.
		view = inflater.inflate(R.layout.fragment_index_layout, null);
		context = (BaseActivity) getActivity();
		initView();

		// 延迟1秒后检查定位城市与当前区域是否一致
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// The check only runs once a location city is cached; a null or empty name skips
				// it entirely.
				if(Cache.CITY_NAME != null && !"".equals(Cache.CITY_NAME)) {
					String areaName = context.getAreaName();

					// A mismatch prompts the user, unless the saved area equals the switch name
					// recorded for a manual choice, in which case nothing is asked.
					if (!areaName.equals(Cache.CITY_NAME)) {

						String switcherName = context.getAreaSwitch()
								.get("switcherName");

						// 不是用户手动切换的
						if (!areaName.equals(switcherName)) {
							// 弹出对话框，切换区域代码
							context.showConfirm(
									new BaseActivity.ConfirmInterface() {

										@Override
										public void confirm() {

											// 保存区域编码
											Map<String, String> areaCode = new HashMap<String, String>();
											// Confirming makes the located city the saved area,
											// using the cached code and name together.
											areaCode.put("area_code",
													Cache.CITY_CODE);
											areaCode.put("area_name",
													Cache.CITY_NAME);

											context.savaInitParams(areaCode);

											// 切换标识重新设置
											Map<String, String> switcher = new HashMap<String, String>();
											// Clearing both switch markers means the next check no
											// longer treats the area as a manual choice.
											switcher.put("switch_name", "");
											switcher.put("switch_flag", "");

											context.savaInitParams(switcher);

											// 发送广播，刷新里面元素的内容
											Intent intent = new Intent(
													ACTION_AREA_CODE_REFRESHED);
											// Delivered to the receiver below, which updates the
											// label and rebuilds the channel pages for the new
											// area.
											context.sendBroadcast(intent);
										}

										@Override
										public void cancle() {
											// 设置默认切换城市传递参数
											context.setAreaSwitch();
										}
									}, "您当前定位城市为" + Cache.CITY_NAME + ",是否切换?");
						}
					} else {
						// 重置切换标识
						Map<String, String> switcher = new HashMap<String, String>();
						// When the located city already matches, the manual-switch markers are
						// cleared so they cannot suppress a later prompt.
						switcher.put("switch_name", "");
						switcher.put("switch_flag", "");

						context.savaInitParams(switcher);
					}
				}
			}
		}, 1000);

		// 广播注册，切换城市使用
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_AREA_CODE_REFRESHED);
		filter.addAction(JUMP_TO_LABER);
		// Registered against the activity; the matching unregister is in onDestroy.
		context.registerReceiver(receiver, filter);

		// On Android 3.0 and later the default AsyncTask executor runs these one at a time in this
		// order.
		new InitsysAsy().execute();
		new GetCityService().execute();
		new GetIndexNewsChannelInfoTask().execute();
		return view;
	}

	/**
	 * Runs on the main thread; the delayed city check and update dialog are posted here, and it is
	 * also passed to the download helper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Each message 10 schedules another 6000 ms later, so once started it keeps repeating.
			case 10: {
				// 6秒后再次发送
				handler.sendEmptyMessageDelayed(10, 6000);
				break;
			}
		
			default:
				break;
			}

		}
	};
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void initView() {

		cityName = (TextView) view.findViewById(R.id.city_name);
		cityLayout = (LinearLayout) view.findViewById(R.id.city_local_layout);
		topLayout = (RelativeLayout) view.findViewById(R.id.indextop);
		index_search_rl = (RelativeLayout) view
				.findViewById(R.id.index_search_rl);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		tabPagerIndicator = (TabPagerIndicator) view
				.findViewById(R.id.tabPagerIndicator);

		// Opens the search screen on tap.
		index_search_rl.setClickable(true);
		index_search_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, IndexSearchActivity.class);
				startActivity(intent);
			}
		});

		cityName.setText(context.getAreaName());

		cityLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The city picker only opens with network; otherwise the activity's network prompt
				// is shown instead.
				if (context.getNetWorkState()) {
					Intent intent = new Intent();
					intent.setClass(context, SelectCityActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.city_in,
							R.anim.main_out);

					// Records the tap under this event name.
					context.viewClick(context, "Event_5_Location_Switch");
				} else {
					context.setNetConnection(context);
				}
			}
		});

		setPageSlidingTab();

	}

	/**
	 * Styles the tab strip; colours are ARGB ints, so 0xFF050505 is an opaque near-black.
	 */
	private void setPageSlidingTab() {

		tabPagerIndicator.setDividerColor(0xFFFFFFFF);
		tabPagerIndicator.setUnderlineColor(0xFFFFFF);
		tabPagerIndicator.setIndicatorColor(0xFF050505);
		tabPagerIndicator.setTextColor(0xFF999999);
		tabPagerIndicator.setTabSelectTextColor(0xFF050505);
		// The 3 dp indicator height is converted to pixels for the screen density.
		tabPagerIndicator.setIndicatorHeight(DisplayUtil.dip2px(context, 3.0f));

		tabPagerIndicator
				.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WEIGHT_EXPAND_SAME);

	}



	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Area refresh: the label is updated first, then pages are discarded and reloaded.
			if (action.equals(ACTION_AREA_CODE_REFRESHED)) {

				// 刷新区域名称
				updateAreaName();
				RefreshData();

			} else if(action.equals(JUMP_TO_LABER)) {

				String msg = intent.getStringExtra("jumpTo");
				// Every channel is scanned; a matching key moves both tab strip and pager. With no
				// match nothing changes; with duplicate keys the last match wins.
				for (int i = 0; i < channelList.size(); i++) {

					String idStr = StringHelper
							.convertToString(channelList.get(i).get(
									"CHANNEL_KEY"));
					if (idStr.equals(msg)) {
						tabPagerIndicator.scrollToPosition(i);
						viewPager.setCurrentItem(i);
					}
				}
			}
		}
	};

	/**
	 * Removes the current pages, empties fragmentList, and asks the adapter to drop its pages
	 * (getItemPosition returns POSITION_NONE), before the channel task installs a fresh adapter.
	 */
	private void RefreshData() {

		viewPager.removeAllViewsInLayout();
		fragmentList.clear();
		if (mainPagerAdapter != null) {
			mainPagerAdapter.notifyDataSetChanged();
		}
		new GetIndexNewsChannelInfoTask().execute();
	}

	public void updateAreaName() {

		cityName.setText(context.getAreaName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		context.unregisterReceiver(receiver);
	}


	/**
	 * 系统初始化接口
	 * 
	 */
	protected class InitsysAsy extends AsyncTask<String, Integer, String> {

		/** 系统初始化调用结果信息 */
		private Map<String, Object> initResInfo;
		/**
		 * Filled from client_info only on a "0" result; otherwise they stay null and no update
		 * dialog appears.
		 */
		private String isForceUpdate;
		private String isUpdate;

		/**
		 * 主方法体
		 * 
		 * @param params
		 *            无用参数
		 * @return 系统初始化调用结果代码
		 */
		@Override
		protected String doInBackground(String... params) {
			// "1" is the failure default; any exception also yields "1".
			String resCode = "1";
			try {
				// Sends identity, device, OS version, model, client version, area and market codes
				// to the init endpoint.
				initResInfo = (new IcityDataApi()).clientInit(
						context.getUserId_2(), context.getUserAccount(), "1",
						context.getUserAccount(), context.getIMSI(),
						context.getIMEI(), Build.VERSION.RELEASE,
						Build.MODEL, context.getClientVersion(),
						context.getAreaCode(), context.getLinkVar(),
						context.getMarketCode());
				resCode = StringHelper.convertToString(initResInfo
						.get("res_code"));
				StringHelper.convertToString(initResInfo
						.get("res_msg"));
			} catch (Exception e) {
				e.printStackTrace();
				resCode = "1";
			}
			return resCode;
		}

		/**
		 * 系统初始化后处理
		 * 
		 * @param result
		 *            系统初始化结果代码
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// On failure the weather saved by an earlier successful init, stored under
				// "weatherjson", is loaded into the cache instead.
				if (!result.equals("0")) {
					Map<String, Object> weatherMap = JSONUtil
							.readJsonMapObject((String) context.getInitParams().get(
									"weatherjson"));
					Cache.WeatherInfoCache = weatherMap;
				} else {
					// Everything below requires a non-empty response with a client_info map;
					// without it nothing is saved.
					if (initResInfo != null && !initResInfo.isEmpty()) {
						Map<String, Object> clientInfo = (Map<String, Object>) initResInfo
								.get("client_info");
						if (clientInfo != null) {
							String sysVersion = StringHelper
									.convertToString(clientInfo.get("client_version"));
							isForceUpdate = StringHelper
									.convertToString(clientInfo.get("is_force_update"));
							isUpdate = StringHelper
									.convertToString(clientInfo.get("is_update"));
							Map<String, Object> userInfo = (Map<String, Object>) initResInfo
									.get("user_info");

							Map<String, Object> weatherInfo = (Map<String, Object>) initResInfo
									.get("weather");

							Map<String, Object> loadImgMap = (Map<String, Object>) initResInfo
									.get("loading_ad");

							Map<String, Object> myInfo = (Map<String, Object>) initResInfo
									.get("my_info");
							String isSignin = StringHelper
									.convertToString(initResInfo
											.get("is_signin"));

							String my_order_url = StringHelper
									.convertToString(initResInfo
											.get("my_order_url"));
							String orange_url = StringHelper
									.convertToString(initResInfo
											.get("orange_url"));
							String feed_back_url = StringHelper
									.convertToString(initResInfo
											.get("feed_back_url"));
							String isAdmin = StringHelper
									.convertToString(initResInfo
											.get("is_admin"));
							// Page URLs are handed to the activity whether or not they are blank.
							context.setOrderUrl(my_order_url);
							context.setOrangeUrl(orange_url);
							context.setFeedBackUrl(feed_back_url);

							// Sign-in and admin flags are only saved when non-blank, so a missing
							// value keeps the previous one.
							if (StringHelper.isNotBlank(isSignin)) {
								Map map = new HashMap();
								map.put("is_signin", isSignin);
								context.savaInitParams(map);
							}

							if (StringHelper.isNotBlank(isAdmin)) {

								Map adminMap = new HashMap();
								adminMap.put("is_admin", isAdmin);
								context.savaInitParams(adminMap);
							}

							// The loading-ad map is stored as JSON text under loading_imgjson.
							if (loadImgMap != null) {
								String mapJson = JSONUtil
										.writeMapJSON(loadImgMap);
								Map imgMap = new HashMap();
								imgMap.put("loading_imgjson", mapJson);
								context.savaInitParams(imgMap);
							}

							Cache.CLIENT_VER = sysVersion;

							// 保存用户信息
							if (userInfo != null) {
								context.savaInitParams(userInfo);
								// Cache.USER_ID is refreshed only when user_info is present.
								Cache.USER_ID = StringHelper.toString(userInfo
										.get("user_id"));
							}
							if (myInfo != null) {
								context.savaInitParams(myInfo);
							}
							// Weather goes both to the in-memory cache and to "weatherjson", the
							// key read back on failure.
							if (weatherInfo != null) {
								Cache.WeatherInfoCache = weatherInfo;
								Map<String, String> weatherMap = new HashMap<String, String>();
								weatherMap.put("weatherjson",
										JSONUtil.writeMapJSON(weatherInfo));
								context.savaInitParams(weatherMap);
							}
							if (clientInfo != null) {
								context.savaInitParams(clientInfo);
							}

							// 缓存管理员
							Map<String, String> recharge = new HashMap<String, String>();
							recharge.put(
									"is_admin",
									StringHelper.toString(initResInfo
											.get("is_admin")));
							context.savaInitParams(recharge);

						}
					}
				}

			} catch (Exception e) {
				// Errors are swallowed so the finally block still runs.
				e.printStackTrace();
			} finally {
				//更新未读评论数
				context.sendUnReadCommentBroadCast(context);

				// Posted with zero delay so the dialog opens after onPostExecute returns; it reads
				// isForceUpdate and isUpdate, set above.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// 强制更新，取消则关闭页面
						if ("1".equals(isForceUpdate) && "1".equals(isUpdate)) {

							// Both flags "1" means a forced update: declining finishes the
							// activity.
							context.createUpdateDialog(new BaseActivity.UpdateButtonOptions() {

								@Override
								public void update() {
									context.forceUpdate();
								}

								@Override
								public void cancle() {
									context.finish();
								}
							});
						} else if ("1".equals(isUpdate)) {

							// isUpdate "1" alone offers an optional update; declining does
							// nothing.
							context.createUpdateDialog(new BaseActivity.UpdateButtonOptions() {

								@Override
								public void update() {

									// 后台自动更新
									Map resultMap = context.getInitParams();
									// The download URL is taken from the saved init params, which
									// include the client_info map saved above.
									String client_url = resultMap
											.get("client_url") + "";
									new AppFileDownUtils(context, handler, client_url,"爱城市.apk").start();
								}

								@Override
								public void cancle() {
								}
							});
						}
					}
				}, 0L);
			}
		}
	}

	/**
	 * 特色服务接口: getCitiyServiceInfo
	 * 
	 * @return apps
	 */
	class GetCityService extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi dataApi = new IcityDataApi();
			Map<String, Object> citiyServiceInfo = null;
			try {
				citiyServiceInfo = dataApi.getCitiyServiceInfo(
						context.getUserId_2(), context.getUserAccount(),
						TimeHelper.getCurrentTime(), context.getAreaCode());
				String resultCode = StringHelper
						.convertToString(citiyServiceInfo.get("res_code"));
				// Only res_code "0" counts as success; any other code or an exception returns null
				// and nothing is saved.
				if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
					return citiyServiceInfo;
				}
				citiyServiceInfo = null;
			} catch (Exception e) {
				e.printStackTrace();
				citiyServiceInfo = null;
			}
			return citiyServiceInfo;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null && !result.isEmpty()) {
				// Saves the whole response, then also the appList as JSON under "app_more".
				context.savaInitCityServiceParams(result);
				List<Map<String, Object>> appList = (List<Map<String, Object>>) result
						.get("appList");
				String app_more = JSONUtil
						.writeListMapJSONObject(appList);
				Map app_index_patch = new HashMap();
				app_index_patch.put("app_more", app_more);
				context.savaInitParams(app_index_patch);
			}
		}

	}
	
	/**
	 * 首页新闻频道列表接口: getIndexNewsChannelList
	 * 
	 * @return authorList、channelList
	 */
	class GetIndexNewsChannelInfoTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The loading dialog opened here is dismissed in onPostExecute on every path,
			// including failure.
			context.startLoadingDialog(context, "正在加载频道列表，请稍候");
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			IcityDataApi dataApi = new IcityDataApi();
			Map<String, Object> indexNewsChannelList = null;
			try {
				indexNewsChannelList = dataApi.getIndexNewsChannelList(context
						.getUserId_2(), context.getUserAccount(),
						TimeHelper.getCurrentTime(), context.getAreaCode());
				String resultCode = StringHelper
						.convertToString(indexNewsChannelList
								.get("res_code"));
				// A blank or non-"0" code logs res_msg and returns null, so onPostExecute skips
				// the rebuild.
				if (!StringUtils.isNotBlank(resultCode) || !"0".equals(resultCode)) {
					Log.e("GetIndexNewsChannelInfoTask", StringHelper
							.convertToString(indexNewsChannelList
									.get("res_msg")));
					indexNewsChannelList = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				indexNewsChannelList = null;
			}
			return indexNewsChannelList;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null && !result.isEmpty()) {
				// 作者信息列表
				if (authorList == null) {
					authorList = new ArrayList<Map<String, Object>>();
				} else {
					authorList.clear();
				}
				authorList.addAll((List<Map<String, Object>>) result
						.get("authorList"));

				// 频道信息列表
				if (channelList == null) {
					channelList = new ArrayList<Map<String, Object>>();
				} else {
					channelList.clear();
				}
				channelList.addAll((List<Map<String, Object>>) result
						.get("channelList"));

				// An empty channel list builds no pages and shows a toast instead.
				if(channelList.size() != 0) {
					// 初始化Fragment之前，加入当前频道信息
					for (int i = 0; i < channelList.size(); i++) {

						// Each page receives its channel as JSON, its index as a string and the
						// full author list; the third channel, for example, gets index "2".
						String channelStr = JSONUtil
								.writeMapJSON(channelList.get(i));

						String authorStr = JSONUtil
								.writeListMapJSONObject(authorList);

						ColumnFragment fragment = new ColumnFragment();
						fragment = ColumnFragment.newInstance(channelStr,
								i + "", authorStr);
						// Gives each page a back-reference to this fragment.
						fragment.indexFragment = IndexFragment.this;

						fragmentList.add(fragment);
					}

					// The adapter copies both lists, so later changes to them do not reach it
					// until a new adapter is made.
					mainPagerAdapter = new MainPagerAdapter(getFragmentManager(),
							channelList, fragmentList);
					viewPager.setAdapter(mainPagerAdapter);
					// Keeping as many offscreen pages as there are channels keeps every page
					// alive; with 5 channels none are destroyed while swiping.
					viewPager.setOffscreenPageLimit(channelList.size());
					tabPagerIndicator.setViewPager(viewPager);
					// After a rebuild the tab strip returns to the first channel.
					tabPagerIndicator.scrollToPosition(0);
				}else {
					Toast.makeText(context,"数据异常，请重新打开客户端",Toast.LENGTH_SHORT).show();
				}
			}
			context.dismissLoadingDialog();
		}
	}

	/**
	 * Titles come from the channel maps and pages from the fragment list; both are built together
	 * in the channel task, so index i of each refers to the same channel.
	 */
	public class MainPagerAdapter extends FragmentStatePagerAdapter {
		private List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
		private List<Fragment> fragments = new ArrayList<Fragment>();
		public FragmentManager fm;
		
		public MainPagerAdapter(FragmentManager fm,
				List<Map<String, Object>> tabs, List<Fragment> fragments) {
			super(fm);
			this.columns.addAll(tabs);
			this.fragments.addAll(fragments);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The page count follows the channel list, which matches the fragment list built from
			// it.
			return columns.size();
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged discard and recreate every page
		 * instead of keeping existing ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			//刷新指定的Fragment
			return POSITION_NONE;
		}
		
		/**
		 * Each tab title is the channel's CHANNEL_NAME.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return StringHelper.convertToString(columns.get(position).get(
					"CHANNEL_NAME"));
		}
	}

}

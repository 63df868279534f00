/*
 * Runs the app's home screen: a pull-to-refresh news list with a header holding a rotating banner
 * and an app grid, plus weather, an unread-message badge and a prompt to switch to the located
 * city. On creation it first renders any index JSON cached in the init params, then starts two
 * background tasks: InitsysAsy loads client settings, weather and update flags, and InitsysAsyT
 * loads the index page (refresh) or the next page of news (load more). Results pass through
 * refreshData or loadData into the shared lists newsList, indexBanner and userAppList. The list
 * adapter, banner and grid read those lists directly, so they are cleared and refilled in place
 * rather than replaced. The threadFlag field keeps the refresh and load-more listeners from
 * starting a second index request while one is pending.
 */
package com.bribetor.icity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.IndexAdapter;
import com.bribetor.icity.model.BannerInfo;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.model.IndexNews;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.SimpleFooter;
import com.bribetor.icity.pull.SimpleHeader;
import com.bribetor.icity.pull.ZrcAbsListView;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.ad.AdDetailActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.WeatherDetailActivity;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.ui.user.MyMessageAcitvity;
import com.bribetor.icity.util.AppFileDownUtils;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.banner.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class IndexFragment_back extends Fragment {
    /**
     * Pull-to-refresh list that shows the news items; the header view built in initHeaderView sits
     * at position 0, so news item i appears at list position i + 1.
     */
    private ZrcListView zrcListView;
    private IndexAdapter adapter;
    /**
     * Host activity, cast once in onCreateView; almost every persistence, network-state and
     * navigation call in this class goes through it.
     */
    private BaseActivity context;
    private TextView msgNum;
    /**
     * Home-screen app entries from the "app_index_list" response key. It is cleared and refilled
     * in place because AppListAdapter reads this same list object on every call.
     */
    private List<Map<String, Object>> userAppList = new ArrayList<>();
    private TextView tempNum;
    private TextView weatherInfo;
    private TextView centerTitle;
    private RelativeLayout msgLayout;
    private RelativeLayout msg_num_layout;

    private MyGridView appListGridView;
    private AppListAdapter appListAdapter;

    /**
     * True when no index request started by a listener is in flight. The refresh and load-more
     * listeners clear it before starting InitsysAsyT, and onPostExecute sets it back whether the
     * request succeeded or not.
     */
    private boolean threadFlag = true;
    /**
     * Makes onResume trigger a pull-to-refresh only on the first resume of this fragment instance.
     */
    private boolean first = true;
    private ImageView topTag;
    private RelativeLayout topLayout;
    private RelativeLayout reloadLayout;
    private TextView reloadText;
    private ImageView reloadImage;

    /**
     * Task argument for InitsysAsyT meaning "replace the whole page"; it sends an empty end time.
     */
    private static final String REFRESH = "1";
    /**
     * Task argument for InitsysAsyT meaning "append the next page"; it sends the time of the last
     * news item.
     */
    private static final String LOAD = "2";

    public final static String ACTION_AREA_CODE_CHANGED = "action_area_code_changed";//区县变化
    public final static String ACTION_AREA_CODE_REFRESHED = "action_area_code_refreshed";//区县刷新
    private LinearLayout weatherLayout;

    private View view;
    private View headView;
    /**
     * The filter registers both area actions, but only the refreshed action reloads the list here.
     * The receiver is registered in onCreateView and unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_AREA_CODE_REFRESHED.equals(action)) {
                zrcListView.refresh();
            }
        }
    };

    private BannerView bannerView;
    /**
     * Message 10 advances the banner one slide and schedules itself again 6000 ms later, so a
     * single queued message keeps the auto-rotation going. Callers remove any pending 10 before
     * sending a new one, so that two chains never run at once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    bannerView.setCurrentItem();
                    handler.sendEmptyMessageDelayed(10, 6000);
                    break;
            }
        }
    };
    //定义全局变量，用来存放将在列表中要显示的数据
    private List<BannerInfo> indexBanner = new ArrayList<>();
    /**
     * News items shown by IndexAdapter, which is given this same list object. refreshData clears
     * and refills it, and loadData appends to it.
     */
    private List<IndexNews> newsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field because initView looks up every widget from it.
        view = inflater.inflate(R.layout.fragment_index_layout_back, null);
        context = (BaseActivity) getActivity();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AREA_CODE_CHANGED);
        intentFilter.addAction(ACTION_AREA_CODE_REFRESHED);
        // Registration happens here and is undone in onDestroy; the two must stay paired, or the
        // activity leaks the receiver.
        context.registerReceiver(receiver, intentFilter);
        initView();
        //延迟检测定位城市是否与当前区域不同
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Cache.CITY_NAME != null && !"".equals(Cache.CITY_NAME)) {
                    String areaName = context.getAreaName();
                    if (!areaName.equals(Cache.CITY_NAME)) {
                        Map map = context.getAreaSwitch();
                        final String naemK = (String) map.get("switcherName");
                        if (!areaName.equals(naemK)) {
                            context.showConfirm(new BaseActivity.ConfirmInterface() {
                                @Override
                                public void confirm() {
                                    Map<String, String> under = new HashMap<>();
                                    under.put("area_code", Cache.CITY_CODE);
                                    under.put("area_name", Cache.CITY_NAME);
                                    context.savaInitParams(under);
                                    Map<String, String> ma = new HashMap<>();
                                    ma.put("switch_name", "");
                                    ma.put("switch_flag", "");
                                    context.savaInitParams(ma);
                                    if (!IndexFragment_back.this.isHidden() && zrcListView != null) {
                                        zrcListView.refresh();
                                    }
                                }

                                @Override
                                public void cancle() {
                                    context.setAreaSwitch();
                                }

                            }, "您当前定位城市为" + Cache.CITY_NAME + ',' + "是否切换?");
                        }
                    } else {
                        // When the located city already matches the area, any stored switch record
                        // is cleared so later checks start fresh.
                        Map<String, String> ma = new HashMap<>();
                        ma.put("switch_name", "");
                        ma.put("switch_flag", "");
                        context.savaInitParams(ma);
                    }
                }
            }
        }, 1000);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume pulls fresh data through the list's refresh path; later resumes keep
        // what is shown.
        if (first && zrcListView != null) {
            zrcListView.refresh();
            first = false;
        }
    }

    private String userId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after a different user logs in or out, the list scrolls
        // to the top and reloads so that user-specific data matches. userId is set at the end of
        // initView, and it is updated here after each reload.
        if (!hidden) {
            if (userId != null && !userId.equals(context.getUserId_2())) {
                zrcListView.setSelection(0);
                zrcListView.refresh();
                userId = context.getUserId_2();
            }
        }
    }


    private void initView() {
        weatherInfo = (TextView) view.findViewById(R.id.weather_info);
        tempNum = (TextView) view.findViewById(R.id.temp_num);
        centerTitle = (TextView) view.findViewById(R.id.center_title);
        msgLayout = (RelativeLayout) view.findViewById(R.id.msg_layout);
        msgNum = (TextView) view.findViewById(R.id.msg_num);
        msg_num_layout = (RelativeLayout) view.findViewById(R.id.msg_num_layout);
        zrcListView = (ZrcListView) view.findViewById(R.id.zListView);
        topTag = (ImageView) view.findViewById(R.id.top_tag);
        topLayout = (RelativeLayout) view.findViewById(R.id.indextop);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.reload_layout);
        reloadText = (TextView) view.findViewById(R.id.reload_text);
        reloadImage = (ImageView) view.findViewById(R.id.reload);
        weatherLayout = (LinearLayout) view.findViewById(R.id.weather_layout);


        // The last successful index response, saved as "indexJson" by refreshData, is rendered at
        // once so the screen is filled before the network answers. Both the literal string "null"
        // and an empty string count as no cache.
        String json = (String) context.getInitParams().get("indexJson");
        if (json != null && !"null".equals(json) && !"".equals(json)) {
            Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
            refreshData(resultMap);
        } else {
            // With no cached page, a full-screen reload overlay is shown instead. Its icon turns
            // counter-clockwise (360° to 0°) around its centre, one turn per 500 ms, forever and
            // at constant speed. Tapping the overlay starts a refresh, and a successful
            // InitsysAsyT hides it.
            reloadLayout.setVisibility(View.VISIBLE);
            RotateAnimation ra = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setRepeatCount(-1);
            ra.setDuration(500);
            LinearInterpolator lin = new LinearInterpolator();
            ra.setInterpolator(lin);
            reloadImage.startAnimation(ra);
            reloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zrcListView.refresh();
                }
            });
        }

        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message inbox needs a logged-in user; a blank user id sends the user to
                // login instead.
                if (StringHelper.isBlank(context.getUserId_2())) {
                    context.toLogin(context);
                } else {
                    Intent intent = new Intent(context, MyMessageAcitvity.class);
                    startActivity(intent);
                    context.viewClick(context, "Event_26_Msg_Check");
                }
            }
        });
        // 设置下拉刷新头部
        SimpleHeader header = new SimpleHeader(context);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        zrcListView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        zrcListView.setFootable(footer);
        // Load-more is switched on from the start. refresh re-enables it, because a failed first
        // refresh or an empty page calls stopLoadMore.
        zrcListView.startLoadMore();
        // 设置下拉刷新的监听
        zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // With a network connection and no request pending, this clears threadFlag and
                // starts a REFRESH task. If a request is already pending, nothing new starts here.
                // Without a network connection, the user is prompted and the header is marked
                // failed one second later.
                if (context.getNetWorkState()) {
                    if (threadFlag) {
                        threadFlag = false;
                        zrcListView.startLoadMore();
                        new InitsysAsyT().execute(REFRESH);
                    }
                } else {
                    context.setNetConnection(context);
                    //在界面上显示加载失败（影响用户体验）
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            zrcListView.setRefreshFail("刷新失败");
                        }
                    }, 1000);
                }
            }
        });
        // 设置加载更多的监听
        zrcListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.e("LoadMore", "onStart");
                if (context.getNetWorkState()) {
                    // When a request is already running, the footer is reset at once so it does
                    // not stay in its loading state.
                    if (threadFlag) {
                        threadFlag = false;
                        new InitsysAsyT().execute(LOAD);
                    } else {
                        zrcListView.setLoadMoreSuccess();
                    }
                } else {
                    context.setNetConnection(context);
                    //在界面上显示加载失败（影响用户体验）
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            zrcListView.setRefreshFail("加载失败");
                        }
                    }, 1000);
                }
            }
        });

        zrcListView.setOnScrollListener(new ZrcListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row is the seventh (index
                // 6) or later.
                if (firstVisibleItem >= 6) {
                    topTag.setVisibility(View.VISIBLE);
                } else {
                    topTag.setVisibility(View.GONE);
                }
                // The title bar fades in over the top of the list. For example, a scroll of 250 px
                // gives alpha 0.5 and alphaI (int)(255 × 0.5) = 127, and any scroll of 500 px or
                // more is clamped to fully opaque 0xff. It is only recomputed while row 0 is the
                // first visible row.
                if (firstVisibleItem == 0) {
                    float alpha = 0.002f * getScrollY();
                    int alphaI = (int) (0xff * alpha);
                    if (alphaI <= 0) {
                        alphaI = 0;
                    }
                    if (alphaI >= 0xff) {
                        alphaI = 0xff;
                    }
                    topLayout.setBackgroundColor(Color.argb(alphaI, 250, 117, 50));
                }
            }

            // This estimates the scrolled distance as rows above times row height plus the hidden
            // part of the first visible row. Because it is only called when row 0 is first, it
            // reduces to -top; a top of -120 gives 120.
            public int getScrollY() {
                int height = 0;
                View c = zrcListView.getChildAt(0);
                if (c != null) {
                    int firstVisiblePosition = zrcListView.getFirstVisiblePosition();
                    int top = c.getTop();
                    height = -top + firstVisiblePosition * c.getHeight();
                }
                return height;
            }
        });

        zrcListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // Position 0 is the header view; it opens nothing.
                if (position < 1) {
                    return;
                }
                // The header occupies position 0, so position 3 opens newsList.get(2). Opening
                // details requires a network connection.
                if (context.getNetWorkState()) {
                    // 打开详情
                    IndexNews news = newsList.get(position - 1);
                    context.openNewsDesc(context, news);
                } else {
                    context.setNetConnection(context);
                }
            }
        });

        weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkHelper.isConnected(context)) {
                    Intent intent = new Intent(context, WeatherDetailActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.weather_in, R.anim.main_out);
                } else {
                    context.setNetConnection(context);
                }
            }
        });
        topTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After 200 ms the list jumps to the top, the adapter is notified and the button
                // is hidden.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zrcListView.setSelection(0);
                        adapter.notifyDataSetChanged();
                        topTag.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });

        // The adapter is created once and wraps newsList. If refreshData ran above from the cached
        // JSON, the header was already added before this setAdapter call.
        if (adapter == null) {
            adapter = new IndexAdapter(context, newsList);
            zrcListView.setAdapter(adapter);
        }
        // The unread count is read from MainActivity, so this fragment must be hosted by
        // MainActivity, not just any BaseActivity.
        int count = ((MainActivity) getActivity()).msgCount;
        setMsgNum(count);
        // Both tasks start straight away: one for client settings and weather, one for the index
        // page. This REFRESH task is started without checking or clearing threadFlag.
        new IndexFragment_back.InitsysAsy().execute();
        new IndexFragment_back.InitsysAsyT().execute(REFRESH);
        userId = context.getUserId_2();
    }


    /**
     * The badge caps at "99+" for 100 or more and is hidden, though still laid out, for 0. For
     * example, 7 shows "7" and 150 shows "99+".
     */
    public void setMsgNum(int num) {
        if (num >= 100) {
            msg_num_layout.setVisibility(View.VISIBLE);
            msgNum.setText("99+");
        } else if (num == 0) {
            msg_num_layout.setVisibility(View.INVISIBLE);
        } else {
            msg_num_layout.setVisibility(View.VISIBLE);
            msgNum.setText(num + "");
        }
    }

    /**
     * 初始化头部
     */
    private void initHeaderView() {
        // The header is inflated, wired and added to the list only once. Later calls just refresh
        // the grid and restart the banner with the current indexBanner contents.
        if (headView == null) {
            headView = View.inflate(context, R.layout.view_index_head, null);
            bannerView = (BannerView) headView.findViewById(R.id.viewBanner);
            // App列表
            appListGridView = (MyGridView) headView.findViewById(R.id.appContainer);
            // 注册按压效果的背景色
            appListGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            appListAdapter = new AppListAdapter();
            appListGridView.setAdapter(appListAdapter);
            // Each grid cell's map is copied field by field into an IcityAppInfo, and the activity
            // decides how to open that app. Grid positions run 0 to 9 because AppListAdapter caps
            // the count at 10.
            appListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> appMap = userAppList.get(position);
                    IcityAppInfo app = new IcityAppInfo();
                    app.setAppId(StringHelper.convertToString(appMap.get("id")));
                    app.setAppCode(StringHelper.convertToString(appMap.get("code")));
                    app.setAppName(StringHelper.convertToString(appMap.get("name")));
                    app.setAppImage(StringHelper.convertToString(appMap.get("img")));
                    app.setAppType(StringHelper.convertToString(appMap.get("app_type")));
                    app.setFlag(StringHelper.convertToString(appMap.get("is_selected")));
                    app.setMethod(StringHelper.convertToString(appMap.get("apk_method")));
                    app.setOpenURL(StringHelper.convertToString(appMap.get("open_url")));
                    app.setPackageName(StringHelper.convertToString(appMap.get("apk_package")));
                    app.setSeq(StringHelper.convertToString(appMap.get("seq")));
                    app.setIsShare(StringHelper.convertToString(appMap.get("is_share")));
                    app.setShareContent(StringHelper.convertToString(appMap.get("share_content")));
                    app.setIsScreen(StringHelper.convertToString(appMap.get("is_screen")));
                    app.setShareImgPath(StringHelper.convertToString(appMap.get("share_imgpath")));
                    app.setUseable(StringHelper.convertToString(appMap.get("useable")));
                    app.setIsOrange(StringHelper.convertToString(appMap.get("is_orange")));
                    app.setNeedOrangeCount(StringHelper.convertToString(appMap.get("need_orange")));
                    app.setIsShowAD(StringHelper.convertToString(appMap.get("is_show_ad")));
                    app.setMerchantCategoryKey(StringHelper.convertToString(appMap.get("merchants_category_key")));
                    context.openApp(app);
                }
            });
            // Any pending rotation message is dropped before the banner is rebuilt. The start
            // slide is random among the loaded banners (0 to 3 when there are four) and falls back
            // to 0 when there are none.
            handler.removeMessages(10);
            bannerView.setBannerInfo(indexBanner, bannerItemClickListener);
            if (indexBanner != null && indexBanner.size() > 0)
                bannerView.setCurrentItem(new Random().nextInt(indexBanner.size()));
            else
                bannerView.setCurrentItem(0);
            handler.sendEmptyMessageDelayed(10, 6000);
            // Adding the header here shifts every news row down by one position, which is why the
            // item click handler subtracts 1.
            zrcListView.addHeaderView(headView);
        } else {
            if (appListAdapter != null) {
                appListAdapter.notifyDataSetChanged();
            }
            if (bannerView != null) {
                handler.removeMessages(10);
                bannerView.setBannerInfo(indexBanner, bannerItemClickListener);
                if (indexBanner != null && indexBanner.size() > 0)
                    bannerView.setCurrentItem(new Random().nextInt(indexBanner.size()));
                else
                    bannerView.setCurrentItem(0);
                handler.sendEmptyMessageDelayed(10, 6000);
            }
        }
    }


    /**
     * Clicks are logged with the banner position (for example, slide 2 logs
     * "Event2_AD_Banner2_Click"). Only banner types "1" and "2" open a page; other types are
     * logged and nothing else happens.
     */
    private BannerView.OnItemClickListener bannerItemClickListener = new BannerView.OnItemClickListener() {
        @Override
        public void itemClick(BannerInfo bannerInfo, int position) {
            context.viewClick(context, "Event2_AD_Banner" + position + "_Click");
            if (NetworkHelper.isConnected(context)) {
                String bannerUrl = bannerInfo.getBannerURL();
                String content = bannerInfo.getBannerContent();
                String bannerName = bannerInfo.getBannerName();
                String bannerType = bannerInfo.getBannerType();
                bannerInfo.getBannerImage();
                String shareTitle = bannerInfo.getShareTitle();
                String shareContent = bannerInfo.getShareContent();
                if ("1".equals(bannerType) || "2".equals(bannerType)) {
                    Bundle bundle = new Bundle();
                    // refreshData builds banner fields with "" + value, so a missing key arrives
                    // as the text "null". Each field is therefore normalized: blank or "null" in
                    // any letter case becomes "".
                    if (StringUtils.isNotBlank(bannerUrl) && !bannerUrl.toLowerCase().equals("null")) {
                        bundle.putString("HTTPURL", bannerUrl);
                    } else {
                        bundle.putString("HTTPURL", "");
                    }

                    if (StringUtils.isNotBlank(content) && !content.toLowerCase().equals("null")) {
                        bundle.putString("CONTENT", content);
                    } else {
                        bundle.putString("CONTENT", "");
                    }


                    if (StringUtils.isNotBlank(bannerName) && !bannerName.toLowerCase().equals("null")) {
                        bundle.putString("appName", bannerName);
                    } else {
                        bundle.putString("appName", "");
                    }

                    String imgUrl = Configuration.getShareImg();
                    if (StringUtils.isNotBlank(imgUrl) && !imgUrl.toLowerCase().equals("null")) {
                        bundle.putString("imgUrl", imgUrl);
                    } else {
                        bundle.putString("imgUrl", "");
                    }
                    // Empty share text falls back to the banner name, and empty share content to
                    // the app's name string.
                    if (StringUtils.isNotBlank(shareTitle) && !shareTitle.toLowerCase().equals("null")) {
                        bundle.putString("shareTitle", shareTitle);
                    } else {
                        bundle.putString("shareTitle", bannerName);
                    }
                    if (StringUtils.isNotBlank(shareContent) && !shareContent.toLowerCase().equals("null")) {
                        bundle.putString("shareContent", shareContent);
                    } else {
                        bundle.putString("shareContent", getResources().getString(R.string.app_name));
                    }
                    bundle.putString("isShare", bannerInfo.getIsShare());
                    bundle.putString("shareUrl",Configuration.getBannerShareUrl() + "?jump_type=00A&buss_id=" + bannerInfo.getBannerKey());
                    // A missing URL, or a blank URL with content present, opens the in-app ad
                    // detail page keyed by bannerKey; any other URL opens the web view. For
                    // example, url "null" opens the ad detail page even when content is empty, but
                    // a blank url with blank content opens the web view with HTTPURL "".
                    if ((bannerUrl == null) || bannerUrl.equals("null") || (StringUtils.isBlank(bannerUrl) && StringUtils.isNotBlank(content))) {
                        Intent intent = new Intent(getActivity(), AdDetailActivity.class);
                        bundle.putString("adKey", bannerInfo.getBannerKey());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), H5ViewActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    context.viewClick(context, "Event_1_First_Banner_Check");
                    String adInfoKey = bannerInfo.getBannerKey();
                    // The ad view is reported only when the banner has a non-blank key.
                    if (StringHelper.isNotBlank(adInfoKey))
                        context.adViewLog(adInfoKey);
                }
            } else {
                context.setNetConnection(context);
            }

        }

    };


    /**
     * Adapter for the header's app grid, backed directly by userAppList.
     */
    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // At most ten apps are shown, so a list of 14 shows its first 10 and a list of 3 shows
            // all 3.
            int count = userAppList == null ? 0
                    : userAppList.size() <= 10 ? userAppList.size() : 10;
            return count;
        }

        @Override
        public Object getItem(int position) {
            return userAppList == null ? null : userAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = userAppList.get(position);
            if (map != null) {
                ViewHolder viewHolder;
                // Recycled cells reuse the ViewHolder stored in their tag instead of looking up
                // the views again.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.view_app_new, null);
                    viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
                    viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // 加载App图片
                Glide.with(context)
                        .load(StringHelper.convertToString(map.get("img")))
                        .placeholder(R.drawable.app_default_icon)
                        .error(R.drawable.app_default_icon)
                        .crossFade(500)
                        .into(viewHolder.appIcon);
                viewHolder.appName.setText(StringHelper.convertToString(map.get("name")));
                return convertView;
            }
            return null;
        }

        private class ViewHolder {
            private ImageView appIcon;
            private TextView appName;
        }
    }

    /**
     * Reports the device and user to the server's client-init call, then stores what comes back:
     * user and account info, the startup-ad image, weather, links and update flags.
     */
    protected class InitsysAsy extends AsyncTask<String, Integer, String> {
        private Map<String, Object> initResInfo;
        private String isForceUpdate;
        private String isUpdate;


        @Override
        protected String doInBackground(String... params) {
            // The result code comes from the response's "res_code"; any exception becomes "1", and
            // onPostExecute treats anything but "0" as failure.
            String resCode = "0";
            try {
                initResInfo = new IcityDataApi().clientInit(context.getUserId_2(), context.getUserAccount(),
                        "1", context.getUserAccount(),
                        context.getIMSI(), context.getIMEI(), android.os.Build.VERSION.RELEASE, android.os.Build.MODEL,
                        context.getClientVersion(), context.getAreaCode(), context.getLinkVar(), context.getMarketCode());
                resCode = StringHelper.convertToString(initResInfo.get("res_code"));
                String res = StringHelper.convertToString(initResInfo.get("res_msg"));
                Log.e("InitsysAsy", "res:" + res);
            } catch (Exception e) {
                e.printStackTrace();
                resCode = "1";
            }
            return resCode;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // On success, each section of the response is saved into the init params or into
                // Cache. If "client_info" is absent, the return skips everything, including the
                // weather text, but the finally block still runs.
                if (result.equals("0")) {
                    if (initResInfo != null && !initResInfo.isEmpty()) {
                        Map<String, Object> clientInfo = (Map<String, Object>) initResInfo.get("client_info");
                        if (clientInfo == null) {
                            return;
                        }
                        String sysVersion = StringHelper
                                .convertToString(clientInfo.get("client_version"));
                        isForceUpdate = StringHelper.convertToString(clientInfo.get("is_force_update"));
                        isUpdate = StringHelper.convertToString(clientInfo.get("is_update"));
                        // 天气
                        Map<String, Object> userInfo = (Map<String, Object>) initResInfo.get("user_info");
                        Map<String, Object> weatherInfo = (Map<String, Object>) initResInfo.get("weather");
                        Map<String, Object> loadImgMap = (Map<String, Object>) initResInfo.get("loading_ad");
                        // 用户信息
                        Map<String, Object> myInfo = (Map<String, Object>) initResInfo.get("my_info");
                        String isSignin = StringHelper.convertToString(initResInfo.get("is_signin"));//签到
                        String my_order_url = StringHelper.convertToString(initResInfo.get("my_order_url"));//我的订单
                        String orange_url = StringHelper.convertToString(initResInfo.get("orange_url"));//积分页
                        String feed_back_url = StringHelper.convertToString(initResInfo.get("feed_back_url"));//用户反馈
                        String isAdmin = StringHelper.convertToString(initResInfo.get("is_admin"));//查询是否为管理员
                        context.setOrderUrl(my_order_url);
                        context.setOrangeUrl(orange_url);
                        context.setFeedBackUrl(feed_back_url);
                        if (StringHelper.isNotBlank(isSignin)) {
                            Map<String, String> ma = new HashMap<>();
                            ma.put("is_signin", isSignin);
                            context.savaInitParams(ma);
                        }
                        if (StringHelper.isNotBlank(isAdmin)) {
                            Map<String, String> ma = new HashMap<>();
                            ma.put("is_admin", isAdmin);
                            context.savaInitParams(ma);
                        }
                        if (loadImgMap != null) {//缓存启动页广告图
                            String mapJson = JSONUtil.writeMapJSON(loadImgMap);
                            Map<String, String> ma = new HashMap<>();
                            ma.put("loading_imgjson", mapJson);
                            context.savaInitParams(ma);
                        }
                        // The server's client version goes into a static cache field that other
                        // code can read.
                        Cache.CLIENT_VER = sysVersion;
                        if (userInfo != null) {
                            context.savaInitParams(userInfo);
                            Cache.USER_ID = StringHelper.toString(userInfo.get("user_id"));
                        }
                        if (myInfo != null) {
                            context.savaInitParams(myInfo);
                        }
                        // 天气缓存
                        if (weatherInfo != null) {
                            Cache.WeatherInfoCache = weatherInfo;
                            Map<String, String> ma = new HashMap<>();
                            ma.put("weatherjson", JSONUtil.writeMapJSON(weatherInfo));
                            context.savaInitParams(ma);
                        }
                        if (clientInfo != null)
                            context.savaInitParams(clientInfo);
                        Map<String, String> map = new HashMap<>();
                        map.put("is_admin", StringHelper.toString(initResInfo.get("is_admin")));
                        context.savaInitParams(map);
                    }
                } else {
                    // On failure, the weather saved from an earlier success ("weatherjson") is
                    // loaded so the weather text below can still be filled.
                    Cache.WeatherInfoCache = JSONUtil.readJsonMapObject((String) context.getInitParams().get("weatherjson"));
                }
                //城市天气
                weatherInfo.setText(StringHelper.convertToString(Cache.WeatherInfoCache.get("weather_desc")));
                //温度
                tempNum.setText(context.getResources().getString(R.string.temp_num_txt,
                        StringHelper.convertToString(Cache.WeatherInfoCache.get("max_low")),
                        StringHelper.convertToString(Cache.WeatherInfoCache.get("max_high"))));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This block runs on success, failure or early return. It posts the update check
                // so it runs after the current message, and with both flags unset no dialog
                // appears.
                context.sendUnReadCommentBroadCast(context);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Both flags "1" means a forced update: declining closes the activity.
                        // Only "is_update" set to "1" means an optional update: accepting
                        // downloads "client_url" into a fixed file name, and declining does
                        // nothing.
                        if ("1".equals(isForceUpdate) && "1".equals(isUpdate)) {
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
                            context.createUpdateDialog(new BaseActivity.UpdateButtonOptions() {

                                @Override
                                public void update() {
                                    Map resultMap = context.getInitParams();
                                    String download_url = resultMap.get("client_url") + "";
                                    AppFileDownUtils fileDown = new AppFileDownUtils(context, handler,
                                            download_url, "爱城市" + ".apk");
                                    fileDown.start();
                                }

                                @Override
                                public void cancle() {

                                }
                            });
                        }
                    }
                }, 0);
            }
        }
    }

    /**
     * Fetches the index page: a REFRESH sends an empty end time and gets the newest page, while a
     * LOAD sends the time of the last news item to get the page after it.
     */
    private class InitsysAsyT extends AsyncTask<String, Integer, String> {
        private String source;
        private Map<String, Object> initResInfo;


        @Override
        protected String doInBackground(String... params) {
            String resCode = "0";
            try {
                source = params[0];
                String endTime = "";//目前列表时间
                if (REFRESH.equals(source)) {
                    endTime = "";
                } else {
                    // If a LOAD starts with an empty list, the current time is used as the end
                    // time, so paging starts from now.
                    int size = newsList.size();
                    if (size > 0)
                        endTime = newsList.get(size - 1).getTime();
                    else
                        endTime = TimeHelper.getCurrentTime();
                }

                // The activity is asked to update location before the request reads the area code.
                context.locationSet();
                initResInfo = new IcityDataApi().indexInit(context.getUserId_2(), context.getUserAccount(),
                        context.getAreaCode(), context.getClientVersion(), "2", context.getLinkVar(), "0",
                        endTime, Configuration.getPageSize() + "");
                resCode = StringHelper.convertToString(initResInfo.get("res_code"));

                String res = StringHelper.convertToString(initResInfo.get("res_msg"));
                Log.e("InitsysAsyT", "res:" + res);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    resCode = "1";
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return resCode;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                // Success requires code "0" and a non-empty response. A REFRESH replaces all
                // content and a LOAD appends news; either way the reload overlay is hidden.
                if (result.equals("0") && initResInfo != null && !initResInfo.isEmpty()&&!"null".equals(initResInfo)) {
                    if (REFRESH.equals(source)) {
                        refreshData(initResInfo);
                        reloadLayout.setVisibility(View.GONE);
                    } else {
                        loadData(initResInfo);
                        reloadLayout.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the overlay text changes to a tap-to-reload prompt. A failed
                    // REFRESH with nothing loaded stops load-more so the footer does not keep
                    // trying on an empty list, and a failed LOAD reports failure and then resets
                    // the footer.
                    reloadText.setText("点击重新加载");
                    if (zrcListView != null) {
                        if (REFRESH.equals(source)) {
                            zrcListView.setRefreshFail("刷新失败");
                            if (newsList.size() == 0) {
                                zrcListView.stopLoadMore();
                            }
                        } else {
                            zrcListView.setRefreshFail("加载失败");
                            zrcListView.setLoadMoreSuccess();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the catch, so even an exception in the UI update releases the guard
            // for the next refresh or load.
            threadFlag = true;
        }
    }

    /**
     * This is called from initView with the cached JSON and from InitsysAsyT after a successful
     * refresh, and the response is expected to have the same shape in both cases. An empty or null
     * map leaves the screen as it is.
     */
    private void refreshData(Map<String, Object> initResInfo) {
        if (initResInfo != null && !initResInfo.isEmpty()) {
            // The lists are cleared, not reassigned, so IndexAdapter, AppListAdapter and the
            // banner keep pointing at the same objects.
            if (indexBanner == null) {
                indexBanner = new ArrayList<>();
            } else {
                indexBanner.clear();
            }
            if (newsList == null) {
                newsList = new ArrayList<>();
            } else {
                newsList.clear();
            }
            if (userAppList == null) {
                userAppList = new ArrayList<>();
            } else {
                userAppList.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The full response is saved as "indexJson", which is what initView renders before the
            // network answers on the next creation.
            String json = JSONUtil.writeMapJSON(initResInfo);
            Map<String, String> ma = new HashMap<>();
            ma.put("indexJson", json);
            context.savaInitParams(ma);

            @SuppressWarnings("unchecked")
            List<Map<String, Object>> userLinkInfo = (List<Map<String, Object>>) initResInfo.get("app_index_list");
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> moreLinkInfo = (List<Map<String, Object>>) initResInfo.get("app_more");
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> bannerInfo = (List<Map<String, Object>>) initResInfo.get("barnner_list");

            List<Map<String, Object>> newsInfo = (List<Map<String, Object>>) initResInfo.get("news_list");
            Map<String, Object> appAd = (Map<String, Object>) initResInfo.get("app_ad");
            if (userLinkInfo != null && !userLinkInfo.isEmpty()) {
                userAppList.addAll(userLinkInfo);
                String app_more = JSONUtil.writeListMapJSONObject(userLinkInfo);
                Map<String, String> mapss = new HashMap<>();
                mapss.put("app_index", app_more);
                context.savaInitParams(mapss);
            }
            // "app_ad" is always written: the ad JSON when present, otherwise "" so a stale ad is
            // not kept.
            if (appAd != null && !appAd.isEmpty()) {
                String appad = JSONUtil.writeMapJSON(appAd);
                Map<String, String> mapss = new HashMap<>();
                mapss.put("app_ad", appad);
                context.savaInitParams(mapss);
            } else {
                Map<String, String> mapss = new HashMap<>();
                mapss.put("app_ad", "");
                context.savaInitParams(mapss);
            }
            if (moreLinkInfo != null) {
                String app_more = JSONUtil.writeListMapJSONObject(moreLinkInfo);
                Map<String, String> mapss = new HashMap<>();
                mapss.put("app_more", app_more);
                context.savaInitParams(mapss);
            }
            if (bannerInfo != null) {
                BannerInfo i;
                // Each raw map is copied into a BannerInfo; absent keys become the text "null"
                // here, which the banner click handler then normalizes.
                for (Map<String, Object> f : bannerInfo) {
                    i = new BannerInfo();
                    i.setBannerContent("" + f.get("bannerContent"));
                    i.setBannerImage("" + f.get("bannerImg"));
                    i.setBannerName("" + f.get("bannerName"));
                    i.setBannerType("" + f.get("bannerType"));
                    i.setBannerURL("" + f.get("bannerUrl"));
                    i.setBussID("" + f.get("bussinessID"));
                    i.setShareTitle("" + f.get("shareTitle"));
                    i.setShareContent("" + f.get("shareWords"));
                    i.setBannerKey("" + f.get("bannerKey"));
                    i.setSharePic("" + f.get("sharePic"));
                    i.setIsShare("" + f.get("isShare"));
                    indexBanner.add(i);
                }
            }


            IndexNews n;
            if (newsInfo != null && newsInfo.size() > 0) {
                for (Map<String, Object> news : newsInfo) {
                    n = context.mapObject2IndexNews(news);
                    newsList.add(n);
                }
            }


            // The home-app list is mirrored into Cache and replaced by an empty list when absent.
            // The "more" list in Cache is only replaced when present.
            if (userLinkInfo != null)
                Cache.UserLinkInfoCache = userLinkInfo;
            else
                Cache.UserLinkInfoCache = new ArrayList<>();
            if (moreLinkInfo != null)
                Cache.MoreLinkInfoCache = moreLinkInfo;

            // Header failures are caught so the list is still notified and the refresh header is
            // still marked successful.
            try {
                initHeaderView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (zrcListView != null) {
                zrcListView.setRefreshSuccess("刷新成功");
            }

        }
    }


    /**
     * Appends the next page of news without touching the banner or app grid. An empty page ends
     * paging by stopping load-more after the footer is reset.
     */
    private void loadData(Map<String, Object> initResInfo) {
        List<Map<String, Object>> newsInfo = (List<Map<String, Object>>) initResInfo.get("news_list");
        IndexNews n;
        for (Map<String, Object> news : newsInfo) {
            n = context.mapObject2IndexNews(news);
            newsList.add(n);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (zrcListView != null) {
            zrcListView.setLoadMoreSuccess();
        }
        if (newsInfo.size() <= 0) {
            zrcListView.stopLoadMore();
        }
    }


    @Override
    public void onDestroy() {
        // This undoes the registration in onCreateView and drops any pending banner-rotation
        // message so the handler stops re-posting it.
        context.unregisterReceiver(receiver);
        handler.removeMessages(10);
        super.onDestroy();
    }

}

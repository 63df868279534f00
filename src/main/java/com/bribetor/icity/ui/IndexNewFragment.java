/*
 * Builds a news-style home screen with a city header, sign-in and message shortcuts, a two-page
 * app panel with dot indicators, a rotating banner, and a horizontal channel strip kept in step
 * with a pager of per-channel ColumnNewFragment pages under pull-to-refresh. onCreateView finds
 * the views, starts two background tasks (client init and city service info), then calls
 * getIndexData, whose success callback refills the shared lists and rebuilds the banner and
 * channel adapters. channelList, fragmentList and the channel strip share positions, so index i
 * means the same channel in all three. Handler message 10 drives the banner rotation. A broadcast
 * receiver registered on the host activity handles area refresh, channel jump and share-success
 * actions.
 */
package com.bribetor.icity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.TopPagerFragmentAdapter;
import com.bribetor.icity.model.BannerInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.ad.AdDetailActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.indexNews.ChannelsListActivity;
import com.bribetor.icity.ui.indexNews.ColumnNewFragment;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.ui.user.MyMessageAcitvity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.AppFileDownUtils;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.AutomaticViewViewPager;
import com.bribetor.icity.widget.banner.BannerView;
import com.bribetor.icity.widget.banner.ScreenParamUtil;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * Implements OnDataRefreshListener so each channel page can report that its refresh finished; only
 * a report from the selected channel stops the pull-to-refresh header.
 */
public class IndexNewFragment extends Fragment implements ColumnNewFragment.OnDataRefreshListener {

    private View view;
    /**
     * Set by casting getActivity() in onCreateView, so the host must be a BaseActivity; nearly
     * every helper call in this class goes through it.
     */
    private BaseActivity context;
    public MainActivity mainActivity;
    private TextView cityName;
    private LinearLayout cityLayout;
    private ImageView channelsIv;
    private RelativeLayout topLayout;
    private LinearLayout ll_enable_disable,ll_top_sign_in;
    private AutomaticViewViewPager mBannerViewPager;
    private LinearLayout ll_animation_searching;
    private NewsBannerLeftFragment bannerLeftFragment;
    private NewsBannerRightFragment bannerRightFragment;
    private MyPagerFragmentAdapter bannerPagerAdapter;
    private BannerView bannerView;
    private ViewPager viewPager;
    private MainPagerAdapter mainPagerAdapter;
    private MyGridView appListGridView;
    public static final String ACTION_AREA_CODE_CHANGED = "action_area_code_changed";   //切换地市
    /**
     * Sent by the city-switch confirm in onCreateView and handled by this fragment's own receiver,
     * which relabels the city and reloads all data.
     */
    public static final String ACTION_AREA_CODE_REFRESHED = "action_area_code_refreshed";   //刷新后再重新请求数据
    public static final String ACTION_NEW_SHARE_SUCESS = "action_new_share_sucess";   //分享成功
    /**
     * Three-second countdown, created only on the first open of a new day, that slides the app
     * panel back to page 0.
     */
    private TimeCount timeCount;
    /**
     * Index (0 or 1) of the indicator dot that is lit; the panel page listener turns this dot off
     * before lighting the new one.
     */
    private int mNum=0;
    /**
     * Holds the two app panel pages, left at index 0 and right at index 1, rebuilt by
     * initBannerFragment.
     */
    private List<Fragment> bannerFragmentList = new ArrayList<>();
    private List<Map<String,Object>> authorList = new ArrayList<>();
    /**
     * Filled from "commodityList" in the index response and serialized into every
     * ColumnNewFragment when channels are built.
     */
    private List<Map<String,Object>> commodityList = new ArrayList<>();
    /**
     * Channel maps carrying CHANNEL_KEY and CHANNEL_NAME; position i here is page i of viewPager,
     * fragment i of fragmentList and item i of the channel strip.
     */
    private List<Map<String,Object>> channelList = new ArrayList<>();
    /**
     * Hot apps shown by the two panel pages; seeded from saved city service params, then replaced
     * by a non-empty hotAppList from the index response.
     */
    private List<Map<String,Object>> userAppList = new ArrayList<>();
    /**
     * Banners shown by bannerView; handler message 10 keeps rescheduling only while this list is
     * non-empty.
     */
    private List<BannerInfo> indexBanner = new ArrayList<>();
    private List<Map<String, Object>> tempAppList = new ArrayList<>();
    private Boolean isHeight = true;
    /**
     * Date tag saved on the previous open, read in getData before today's date overwrites the
     * stored tag; the fragment later compares against today to pick page 0 or 1.
     */
    private String oldTime;
    /**
     * Set when the stored date differs from today; the first time the app bar fully collapses, a
     * reading-reward toast is shown and the flag is cleared so it appears only once.
     */
    private boolean newsTag = false;

    /**
     * Handles banner taps. Offline taps only show the network prompt. Type "4" jumps to an app by
     * its key. Types "1" and "2" open a web or ad-detail screen with share data. Any other type
     * does nothing.
     */
    private BannerView.OnItemClickListener bannerItemClickListener = new BannerView.OnItemClickListener() {
        @Override
        public void itemClick(BannerInfo bannerInfo,int position) {
            //请求广告位点击量
            context.viewClick(context,"Event2_AD_Banner"+position+"_Click");
            position=position+1;
            if(NetworkHelper.isConnected(context)) {
                String jump_type = StringHelper.convertToString(bannerInfo.getBannerType());
                if("4".equals(jump_type)){
                    String app_key = StringHelper.convertToString(bannerInfo.getAppKey());
                   context.dealAppJump(app_key);
                }else {
                    String url = bannerInfo.getBannerURL();
                    String content = bannerInfo.getBannerContent();
                    String bannerName = bannerInfo.getBannerName();
                    String bannerType =  bannerInfo.getBannerType();
                    String sharePic = bannerInfo.getBannerImage();
                    String shareTitle = bannerInfo.getShareTitle();
                    String shareContent = bannerInfo.getShareContent();

                    if ("1".equals(bannerType) || "2".equals(bannerType)) {  //1:地址2：内容
                        Bundle bundle = new Bundle();
                        // Each field counts as missing when blank or the literal text "null" in
                        // any case, because getIndexData builds banners with ""+value, which turns
                        // a null map value into "null".
                        if (StringUtils.isNotBlank(url) && !url.toLowerCase().equals("null")) {
                            bundle.putString("HTTPURL", url);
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

                        // The share image comes from Configuration for all banners, not from the
                        // banner itself.
                        String imgUrl = Configuration.getShareImg();
                        if (StringUtils.isNotBlank(imgUrl) && !imgUrl.toLowerCase().equals("null")) {
                            bundle.putString("imgUrl", imgUrl);
                        } else {
                            bundle.putString("imgUrl", "");
                        }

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
                        bundle.putString("isShare", bannerInfo.getIsShare());  //是否共享
                        // Share link is the banner share base plus a fixed jump_type of 00A and
                        // this banner's key as buss_id.
                        bundle.putString("shareUrl", Configuration.getBannerShareUrl() + "?jump_type=00A" + "&buss_id=" + bannerInfo.getBannerKey());
                        // Opens the web screen when url is non-null, not "null", and either
                        // non-blank or content is blank. Example: url "" with content "" opens
                        // H5ViewActivity with an empty HTTPURL. url "null" or "", with non-blank
                        // content, opens AdDetailActivity with adKey added.
                        if (url != null && !url.equals("null") && (!StringUtils.isBlank(url) || !StringUtils.isNotBlank(content))) {
                            //内部跳转
                            Intent intent = new Intent(getActivity(), H5ViewActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), AdDetailActivity.class);
                            bundle.putString("adKey", bannerInfo.getBannerKey());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // The ad view is logged after the screen is launched, and only when the
                        // banner key is non-blank.
                        String adInfoKey = bannerInfo.getBannerKey();
                        if (StringHelper.isNotBlank(adInfoKey)) {
                            context.adViewLog(adInfoKey);
                        }
                    }
                }
            } else {
                context.setNetConnection(context);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Inflated with no parent, so the root has no layout params; the next lines give it
        // MATCH_PARENT in both directions.
        view = inflater.inflate(R.layout.fragment_index_new_layout, null);
        context = (BaseActivity) getActivity();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(lp);
        // Client init runs in the background; its result arrives on the main thread later, after
        // the views below are set up.
        new InitsysAsy().execute();
        // Order matters. initView finds the views the later steps use. initAppView creates the
        // panel fragments that getIndexData's callback notifies. initChannelRecycler creates the
        // adapter that callback highlights. getIndexData must run last.
        initView();
        initSpringView();
        initBannerView();
        initAppView();
        initChannelRecycler();
        getIndexData();

        // One second after creation, compares the located city in Cache.CITY_NAME with the saved
        // area name. Nothing happens when no city is located. A match clears the saved switch
        // values. A mismatch prompts the user unless the saved area name equals the stored
        // switcherName.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Cache.CITY_NAME==null||"".equals(Cache.CITY_NAME)){

                } else {
                    String areaName = context.getAreaName();
                    if (!areaName.equals(Cache.CITY_NAME)) {
                        String switcherName = context.getAreaSwitch().get("switcherName");
                        if (!areaName.equals(switcherName)) {
                            context.showConfirm(new BaseActivity.ConfirmInterface() {
                                @Override
                                public void confirm() {
                                    //切换地市的流程
                                    Map<String, String> area = new HashMap<>();
                                    // Confirming saves the located city as the current area,
                                    // blanks the switch values, then broadcasts
                                    // ACTION_AREA_CODE_REFRESHED so the receiver below relabels
                                    // and reloads.
                                    area.put("area_code", Cache.CITY_CODE);
                                    area.put("area_name", Cache.CITY_NAME);
                                    context.savaInitParams(area);

                                    Map<String, String> switcherMap = new HashMap<>();
                                    switcherMap.put("switch_name","");
                                    switcherMap.put("switch_flag","");
                                    context.savaInitParams(switcherMap);

                                    //发送广播，刷新数据
                                    Intent intent = new Intent(ACTION_AREA_CODE_REFRESHED);
                                    context.sendBroadcast(intent);

                                }

                                @Override
                                public void cancle() {
                                    // Declining hands off to setAreaSwitch on the host, and no
                                    // reload happens.
                                    context.setAreaSwitch();
                                }
                            }, "您当前定位城市为" + Cache.CITY_NAME + ",是否切换?");
                        }
                    } else {
                        Map<String, String> switcherMap = new HashMap<>();
                        switcherMap.put("switch_name","");
                        switcherMap.put("switch_flag","");
                        context.savaInitParams(switcherMap);
                    }
                }
            }
        }, 1000);

        // Registered on the activity rather than the fragment, and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_AREA_CODE_REFRESHED);
        filter.addAction(JUMP_TO_LABER);
        filter.addAction(ACTION_NEW_SHARE_SUCESS);
        context.registerReceiver(receiver, filter);
        // Fetches city service info; on success it saves the info and the app list JSON, but does
        // not touch this screen's views.
        new GetCityService().execute();
        return view;
    }
    /**
     *
     *初始化基础View
     */
    private void initView() {
        ll_enable_disable = (LinearLayout) view.findViewById(R.id.ll_enable_disable);
        ll_top_sign_in = (LinearLayout) view.findViewById(R.id.ll_top_sign_in);
        ll_animation_searching = (LinearLayout) view.findViewById(R.id.ll_animation_searching);
        mBannerViewPager = (AutomaticViewViewPager) view.findViewById(R.id.banner_view_pager);
        cityName = (TextView) view.findViewById(R.id.city_name);
        cityLayout = (LinearLayout) view.findViewById(R.id.change_city_ll);
        topLayout = (RelativeLayout) view.findViewById(R.id.indextop);
        index_search_rl = (RelativeLayout) view.findViewById(R.id.index_search_rl);
        main_top_news = (RelativeLayout) view.findViewById(R.id.main_top_news);
        searchIcon = (ImageView) view.findViewById(R.id.search_img);
        channelsIv = (ImageView) view.findViewById(R.id.channels_iv);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Keeps the channel strip highlight and scroll position matched to the selected page, then
        // logs the channel's key and name; channelList.get(position) is valid because the pager's
        // count is the channel count.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                channelListAdapter.setChannelSelected(position);
                viewPager.setCurrentItem(position,true);
                channelRv.smoothScrollToPosition(position);
                //统计频道点击
                Map<String,Object> channel = channelList.get(position);
                Map<String,String> param = new HashMap<>();
                param.put("channelId",StringHelper.convertToString(channel.get("CHANNEL_KEY")));
                param.put("channelName",StringHelper.convertToString(channel.get("CHANNEL_NAME")));
                context.viewClick(context,"Event_Channel_Click",param);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The floating search bar appears only when the app bar is fully collapsed (see
        // controlSearch); a tap logs the event and opens search.
        ll_animation_searching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //统计搜索点击
                context.viewClick(context,"Event5_Home_Search_Click");
                //搜索
                Intent intent = new Intent();
                intent.setClass(context, IndexSearchActivity.class);
                context.startActivity(intent);
            }
        });
        // The sign-in button is forced to 36dp high with a 17.6dp right margin and wrap-content
        // width; controlSignIn slides it out by that width plus 18dp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_top_sign_in.getLayoutParams();
        layoutParams.rightMargin = ScreenParamUtil.dip2px(context, 17.6f);
        layoutParams.height = ScreenParamUtil.dip2px(context, 36f);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        ll_top_sign_in.setLayoutParams(layoutParams);
        // Offline shows the network prompt; with no user id, it opens login; otherwise it logs the
        // tap and opens the orange shop.
        ll_top_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    if(StringHelper.isBlank(context.getUserId_2())){
                        context.toLogin(context);
                    } else {
                        context.viewClick(context,"Event5_Home_Sign_Click");
                        context.toOrangeShop(context);
                    }
                }
            }
        });

        // Opens MyMessageAcitvity for a logged-in user and logs the tap; with no user id, it opens
        // login instead.
        index_search_rl.setClickable(true);
        index_search_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringHelper.isBlank(context.getUserId_2())){
                    context.toLogin(context);
                } else {
                    Intent intent = new Intent(context,MyMessageAcitvity.class);
                    startActivity(intent);
                    context.viewClick(context,"Event5_Home_Message_Click");
                }
            }
        });

        // Opens the same search screen as the floating bar, but without logging an event.
        main_top_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //搜索
                Intent intent = new Intent();
                intent.setClass(context, IndexSearchActivity.class);
                context.startActivity(intent);
            }
        });

        // Label comes from the saved area name; updateAreaName sets it again after a city change.
        cityName.setText(context.getAreaName());
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker opens only when the network state check passes, with custom
                // enter and exit animations.
                if (context.getNetWorkState()) {
                    Intent intent = new Intent();
                    intent.setClass(context, SelectCityActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
                    context.viewClick(context,"Event_5_Location_Switch");//点击切换定位城市
                } else {
                    context.setNetConnection(context);
                }
            }
        });
        channelsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the channel list as JSON under "channles"; request code 6666 is matched
                // in onActivityResult, which reads the chosen "pos".
                if(channelList!=null&&channelList.size()>0){
                    String channelsStr = JSONUtil.writeListMapJSONObject(channelList);
                    Intent intent = new Intent();
                    intent.setClass(context, ChannelsListActivity.class);
                    intent.putExtra("channles",channelsStr);
                    startActivityForResult(intent,6666);
                } else {
                    Toast.makeText(context,"栏目分类不存在",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initSpringView() {
        mainAppBar = (AppBarLayout) view.findViewById(R.id.appbar);
        refreshSv = (SpringView) view.findViewById(R.id.refresh_sv);
        // Gives only at the top and leaves onLoadmore empty, so only the pull-down refresh does
        // any work.
        refreshSv.setType(SpringView.Type.FOLLOW);
        refreshSv.setGive(SpringView.Give.TOP);
        //创建一个DefaultHeader
        refreshSv.setHeader(new DefaultHeader(getActivity(), R.drawable.refresh_arrow_down));

        refreshSv.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes just the selected channel page; nothing is refreshed there while
                // selectedPos is still -1 or no pages exist.
                if(channelListAdapter!=null&&fragmentList!=null&&fragmentList.size()>0){
                    int selectPos = channelListAdapter.getSelectedPos();
                    if(selectPos>=0){
                        Fragment f = fragmentList.get(selectPos);
                        if(f instanceof ColumnNewFragment){
                            ((ColumnNewFragment) f).refreshData();
                        }
                    }
                 }
                // Resetting Cache.type to 0 makes getIndexData move the app panel back to page 0
                // before reloading.
                Cache.type = 0;
                getIndexData();
            }
            @Override
            public void onLoadmore() {
            }
        });

        // A verticalOffset of 0 means the app bar is fully expanded, and only then is
        // pull-to-refresh enabled, so the pull does not fight the bar's scroll.
        mainAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                refreshSv.setEnable(verticalOffset == 0 ? true : false);
                // Sign-in stays visible until the scroll passes twice the banner height. Example:
                // a 150px banner hides it past 300px.
                if (Math.abs(verticalOffset) > bannerView.getHeight()*2) {
                    controlSignIn(false);
                } else {
                    controlSignIn(true);
                }

                // At full collapse, the offset magnitude equals the total scroll range. Then
                // sign-in hides, the floating search slides in, and the pending newsTag toast
                // fires once.
                if(appBarLayout.getTotalScrollRange() == Math.abs(verticalOffset)){
                    controlSignIn(false);
                    controlSearch(true);
                    if(newsTag){
                        context.defineToast("阅读5篇即可领取橙币", "00A");
                        newsTag = false;
                    }
                }else {
                    controlSearch(false);
                }
            }
        });
    }


    /**
     * Showing makes the bar visible, then slides it to translationY 0 over 500ms. Hiding slides it
     * up by its own height and sets GONE only when that animation ends, so it stops taking space
     * without cutting the animation short.
     */
    private void controlSearch(boolean b) {
        if (b) {
            ll_animation_searching.setVisibility(View.VISIBLE);
            ll_animation_searching.animate().translationY(0).setDuration(500).setInterpolator(new AccelerateInterpolator(2)).start();
        } else {
            ll_animation_searching.animate().translationY(-ll_animation_searching.getHeight()).setDuration(500)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ll_animation_searching.setVisibility(View.GONE);
                        }
                    })
                    .setInterpolator(new AccelerateInterpolator(2)).start();
        }
    }


    /**
     * Expanding the app bar triggers the offset listener, which re-enables refresh and hides the
     * floating search.
     */
    public void autoExpand(){
        mainAppBar.setExpanded(true,true);
    }

    /**
     * When the host reports the user as signed in, the button is hidden whatever is passed.
     * Otherwise it slides to translationX 0, or off to the right by its width plus 18dp, clearing
     * its 17.6dp margin.
     */
    public void controlSignIn(Boolean signIn){
        if (context.isMineSignin()){
            ll_top_sign_in.setVisibility(View.GONE);
        } else {
            if(signIn){
                ll_top_sign_in.setVisibility(View.VISIBLE);
                ll_top_sign_in.animate().translationX(0).setInterpolator(new AccelerateInterpolator(2)).start();
            }else {
                ll_top_sign_in.animate().translationX(ll_top_sign_in.getWidth() + ScreenParamUtil.dip2px(context, 18)).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        }
    }

    /**
     * 初始化Appview
     */
    private void initAppView() {
        // Seeds the panels from saved city service params so they have apps before the network
        // reply; a null map or missing hotAppList leaves the list empty.
        Map map = context.getInitCityServiceParams();
        if (userAppList == null) {
            userAppList = new ArrayList<>();
        } else {
            userAppList.clear();
        }

        if (map != null) {
            List<Map<String, Object>> hotAppList = (List<Map<String, Object>>) map.get("hotAppList");
            if (hotAppList != null && hotAppList.size() > 0) {
                userAppList.addAll(hotAppList);
            }
        }
        getData();

    }

    private void getData(){
        // Adds two 8dp indicator dots, one per panel page, both disabled; the 10 left margin is in
        // raw pixels.
        for (int i = 0;i<2;i++){
            View view = new View(context);
            view.setBackgroundResource(R.drawable.enable_disable_selector);
            view.setEnabled(false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AndroidHelper.dp2px(context, 8), AndroidHelper.dp2px(context, 8));
            layoutParams.leftMargin = 10;
            ll_enable_disable.addView(view,layoutParams);
        }
        // Today's date means the screen was already opened today: light dot 0 and stay on page 0.
        // Otherwise light dot 1, set newsTag, and start the 3-second countdown back to page 0.
        // Example: stored tag from yesterday, first open today, shows page 1 for three seconds.
        oldTime = context.getTimeTag();
        if(oldTime.equals(TimeHelper.getCurrentDateFor())){
            ll_enable_disable.getChildAt(0).setEnabled(true);
            mNum=0;
        }else{
            ll_enable_disable.getChildAt(1).setEnabled(true);
            mNum=1;
            //开启倒数
            newsTag = true;
            // 3000ms with a 1000ms tick; onTick is empty, so only onFinish has an effect.
            int j= 3000;
            timeCount = new TimeCount(j,1000);
            timeCount.start();


        }
        // Saving today's date here makes later opens on the same day take the first branch;
        // oldTime keeps the previous value for initBannerFragment.
        context.setTimeTag(TimeHelper.getCurrentDateFor());
        initBannerFragment();
    }

    /**
     * 初始化BannerFragment
     */
    private void initBannerFragment(){
        // Both pages get the same app JSON plus their page index and the pager they belong to.
        bannerFragmentList.clear();
        String str = JSONUtil.writeListMapJSONObject(userAppList);
        bannerLeftFragment = NewsBannerLeftFragment.newInstance(str,mBannerViewPager,0);
        bannerFragmentList.add(bannerLeftFragment);
        bannerRightFragment = NewsBannerRightFragment.newInstance(str,mBannerViewPager,1);
        bannerFragmentList.add(bannerRightFragment);
        // Uses the activity's fragment manager, falling back to getFragmentManager when it is
        // null.
        FragmentManager fm = context.getSupportFragmentManager();
        if (fm == null) {
            fm = getFragmentManager();
        }
        bannerPagerAdapter = new MyPagerFragmentAdapter(fm,bannerFragmentList);
        if(mBannerViewPager!=null) {
            mBannerViewPager.setAdapter(bannerPagerAdapter);
            // A limit of 2 keeps both panel pages alive while swiping.
            mBannerViewPager.setOffscreenPageLimit(2);
        }

        // Uses the same comparison as getData, which still works because oldTime holds the date
        // read before the stored tag was overwritten.
        if(oldTime.equals(TimeHelper.getCurrentDateFor())){
            mBannerViewPager.setCurrentItem(0,true);
        } else {
            mBannerViewPager.setCurrentItem(1,true);
        }

        // On a page change, the pager's height is reset for the new page and the dots swap.
        // Example: mNum 1, swipe to 0: dot 1 turns off, dot 0 on, mNum becomes 0.
        mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mBannerViewPager.resetHeight(position);
                ll_enable_disable.getChildAt(mNum).setEnabled(false);
                ll_enable_disable.getChildAt(position).setEnabled(true);
                mNum = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /*
    * 初始化轮播图
     */
    private void initBannerView(){
        // The view is looked up once and reused when getIndexData calls this again with fresh
        // banners.
        if(bannerView == null){
            bannerView = (BannerView) view.findViewById(R.id.viewBanner);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        layoutParams.leftMargin = ScreenParamUtil.dip2px(context, 18f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bannerView.setLayoutParams(layoutParams);
        // Drops any pending rotation message before rescheduling, so repeated calls do not stack
        // timers; handler is null after onDestroy, hence the checks.
        if(handler!=null){
            handler.removeMessages(10);
        }
        bannerView.setBannerInfo(indexBanner,bannerItemClickListener);
        if(indexBanner!=null&&indexBanner.size()>0){
            bannerView.setVisibility(View.VISIBLE);
            // With two or more banners, it starts at a random index and rotates every 6000ms. A
            // single banner shows without rotation. An empty list hides the view and resets it to
            // item 0.
            if(indexBanner.size()>1){
                bannerView.setCurrentItem(new Random().nextInt(indexBanner.size()));
                if(handler!=null) {
                    handler.sendEmptyMessageDelayed(10, 6000);
                }
            }
        } else {
            bannerView.setVisibility(View.GONE);
            bannerView.setCurrentItem(0);
        }
    }

    /**
     * Receives the adapter position of the tapped channel in the strip.
     */
    public interface OnChannelClickListener{
        public void onChannelClick(int pos);
    }

    /**
     * Horizontal strip of channel names. A tap moves the pager and highlights the item; the
     * pager's page listener then highlights and scrolls again.
     */
    private void initChannelRecycler(){
        channelRv = (RecyclerView) view.findViewById(R.id.channel_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelRv.setLayoutManager(linearLayoutManager);
        channelListAdapter = new ChannelListAdapter();
        channelRv.setAdapter(channelListAdapter);
        channelListAdapter.setOnChannelClickListener(new OnChannelClickListener() {
            @Override
            public void onChannelClick(int pos) {
                if(viewPager!=null) {
                    viewPager.setCurrentItem(pos,true);
                    channelListAdapter.setChannelSelected(pos);
                }
            }
        });
    }

    /**
     * Both branches of onFinish go to page 0; they differ only in whether the move is animated.
     * getData starts this timer only when oldTime differs from today, so that path animates.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture,long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onFinish() {
            if(oldTime.equals(TimeHelper.getCurrentDateFor())){
                mBannerViewPager.setCurrentItem(0,false);
            }else{
                mBannerViewPager.setCurrentItem(0,true);
            }
            // Cancels the timer once it has finished.
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Pages report their own index, so a late refresh from a page that is not selected leaves the
     * header spinning.
     */
    @Override
    public void onRefreshComplate(int fragmentPosition,String channelKey) {
        if(fragmentPosition == channelListAdapter.getSelectedPos()){
            refreshSv.onFinishFreshAndLoad();
        }
    }

    private ChannelListAdapter channelListAdapter;
    private RecyclerView channelRv;
    /**
     * Shares channelList with the enclosing fragment; selectedPos starts at -1 (nothing
     * highlighted) and is set to 0 each time channels are loaded.
     */
    class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder>{

        /**
         * Read when the adapter is built in initChannelRecycler, after onCreateView has set
         * context.
         */
        private LayoutInflater inflater = context.getLayoutInflater();
        private int selectedPos = -1;
        private OnChannelClickListener onChannelClickListener;

        public void setOnChannelClickListener(OnChannelClickListener onChannelClickListener) {
            this.onChannelClickListener = onChannelClickListener;
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.channle_recycler_item_layout,parent,false);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, final int position) {
            String channelName = StringHelper.convertToString(channelList.get(position).get("CHANNEL_NAME"));
            // The selected item is drawn black and others grey; each bind sets both color and
            // click target, so recycled holders never keep a stale state.
            if(selectedPos==position){
                holder.channelTitleTv.setTextColor(getResources().getColor(R.color.black));
            }else {
                holder.channelTitleTv.setTextColor(getResources().getColor(R.color.color_165_165_165));
            }
            holder.channelTitleTv.setText(channelName);
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onChannelClickListener!=null){
                        // The click passes the position captured at bind time; setChannelSelected
                        // rebinds all items, so the captured positions stay current.
                        onChannelClickListener.onChannelClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return channelList==null?0:channelList.size();
        }

        /**
         * Notifies the whole data set so both the old and new selected items are recolored.
         */
        public void setChannelSelected(int pos){
            selectedPos = pos;
            notifyDataSetChanged();
        }

        public int getSelectedPos() {
            return selectedPos;
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder {
            View parentView;
            TextView channelTitleTv;
            public ChannelViewHolder(View itemView) {
               super(itemView);
                parentView = itemView;
                channelTitleTv = (TextView) itemView.findViewById(R.id.channel_title_tv);
            }
        }
    }

    /**
     * Keeps a reference to the list passed in rather than a copy, so it reads bannerFragmentList
     * directly; getItem returns null for a null or empty list.
     */
    private class MyPagerFragmentAdapter extends TopPagerFragmentAdapter {
        private List<Fragment> fragmentList;
        public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(arg0);
        }


        @Override
        public int getCount() {
            return fragmentList==null?0:fragmentList.size();
        }

    }

    /**
     * Copies tabs and fragments into its own lists when built, so clearing fragmentList or
     * channelList later does not change this adapter until a new one is made.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {
        public FragmentManager fm;
        private List<Map<String, Object>> columns = new ArrayList<>();
        private List<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm, List<Map<String, Object>> tabs, List<Fragment> fragments) {
            super(fm);
            columns.addAll(tabs);
            this.fragments.addAll(fragments);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for positions past the fragment list, because the count follows
            // columns, not fragments.
            return position >= fragments.size() ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows the channel maps, not the fragments.
            return columns.size();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop every page, which RefreshData relies on
         * after clearing fragmentList.
         */
        @Override
        public int getItemPosition(Object object) {
            //每次刷新都重建页面
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return StringHelper.convertToString(columns.get(position).get("CHANNEL_NAME"));
        }
    }

    /**
     * Shows at most 10 apps. Example: 14 hot apps give 10 cells; null gives 0.
     */
    private class AppListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userAppList == null ? 0 : userAppList.size() > 10 ? 10 : userAppList.size();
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
            View view = null;
            if (map != null) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.view_app_new, null);
                    viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
                    viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Loads the app's "img" URL with a default icon on error and a 500ms crossfade;
                // the holder kept in the view tag avoids repeated findViewById on recycled cells.
                Glide.with(context).load(StringHelper.convertToString(map.get("img")))
                        .error(R.drawable.app_default_icon).crossFade(500)
                        .into(viewHolder.appIcon);
                viewHolder.appName.setText(StringHelper.convertToString(map.get("name")));
                view = convertView;
            }
            return view;
        }

        private class ViewHolder {
            private ImageView appIcon;
            private TextView appName;
        }
    }

    /**
     * Fetches city service info for the current user, account, time and area code; the result is
     * passed on only when res_code is "0".
     */
    class GetCityService extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> citiyServiceInfo = null;
            try {
                citiyServiceInfo = api.getCitiyServiceInfo(context.getUserId_2(),context.getUserAccount(), TimeHelper.getCurrentTime(),context.getAreaCode());
                // A non-"0" code and any exception, including a null reply, both end as null.
                String resultCode = StringHelper.convertToString(citiyServiceInfo.get("res_code"));
                if(StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    return citiyServiceInfo;
                } else {
                    citiyServiceInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                citiyServiceInfo = null;
            }
            return citiyServiceInfo;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // On the main thread, saves the whole reply, then saves the "appList" entry as JSON
            // under "app_more".
            if (result != null && !result.isEmpty()) {
                //获取服务栏目信息成功
                context.savaInitCityServiceParams(result);
                List<Map<String, Object>> appList = (List<Map<String, Object>>) result.get("appList");
                String app_more = JSONUtil.writeListMapJSONObject(appList);
                Map<String, String> mapss = new HashMap<>();
                mapss.put("app_more", app_more);
                context.savaInitParams(mapss);
            }
        }
    }

    private RelativeLayout index_search_rl,main_top_news;
    private ImageView searchIcon;
    public static final String JUMP_TO_LABER = "jumpToLaber";

    /**
     * Runs on the main thread for the three actions registered in onCreateView; actions are
     * matched by string equality.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_AREA_CODE_REFRESHED)) {
                updateAreaName();
                RefreshData();//刷新数据
            } else if (action.equals(JUMP_TO_LABER)) {
                // Moves the pager to the channel whose CHANNEL_KEY equals the "jumpTo" extra; the
                // loop does not stop at a match, so with duplicate keys the last one wins, and no
                // match means no move.
                String msg = intent.getStringExtra("jumpTo");
                //拿到ID 对应的Key
                for (int i = 0; i < channelList.size(); i++) {
                    String idStr = StringHelper.convertToString(channelList.get(i).get("CHANNEL_KEY"));
                    if (idStr.equals(msg)) {
                        viewPager.setCurrentItem(i);
                    }
                }

            } else if (action.equals(ACTION_NEW_SHARE_SUCESS)) {
                //分享成功
                String orangeMsg = intent.getStringExtra("orangeMsg");
                String clickType = intent.getStringExtra("clickType");

                context.defineToast(orangeMsg, clickType);

            }
        }
    };
    /**
     * ColumnNewFragment pages in channelList order; emptying it signals getIndexData's callback to
     * rebuild the channels.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Message 10 moves the banner on and reschedules itself every 6000ms while indexBanner is
     * non-empty; an empty list ends the chain. The update download helper is given this handler
     * too.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10:
                    int bannerSize = indexBanner == null ? 0 :indexBanner.size();
                    if(indexBanner!=null&&bannerSize>0) {
                        bannerView.setCurrentItem();
                        handler.sendEmptyMessageDelayed(10, 6000);

                    }
                    break;
            }
        }
    };
    private AppBarLayout mainAppBar;
    private SpringView refreshSv;
    /**
     * Sends client init with user, device and version details. Based on the reply, it saves URLs,
     * flags, user, weather and client info, then offers an update once the main thread gets to it.
     */
    protected class InitsysAsy extends AsyncTask<String, Integer, String> {
        private Map<String, Object> initResInfo;
        private String isUpdate;//是否需要更新
        private String isForceUpdate;//是否强制更新

        @Override
        protected String doInBackground(String... params) {
            try {
                initResInfo = new IcityDataApi().clientInit(context.getUserId_2(), context.getUserAccount(), "1",
                        context.getUserAccount(), context.getIMSI(), context.getIMEI(), Build.VERSION.RELEASE, Build.MODEL,
                        context.getClientVersion(), context.getAreaCode() ,context.getLinkVar(),context.getMarketCode());
                // Returns the reply's res_code, or "1" when the request throws.
                return StringHelper.convertToString(initResInfo.get("res_code"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            try {
                // Any result other than "0" restores the weather cache from the saved
                // "weatherjson" and returns; the finally block still runs. The update flags stay
                // null, so no dialog is shown.
                if(!result.equals("0")){

                    Cache.WeatherInfoCache = JSONUtil.readJsonMapObject((String)context.getInitParams().get("weatherjson"));
                    return;
                }
                if (initResInfo != null && !initResInfo.isEmpty()) {
                    Map<String, Object> clientInfo = (Map<String, Object>) initResInfo.get("client_info");
                    if (clientInfo != null) {
                        String sysVersion = StringHelper.convertToString(clientInfo.get("client_version"));
                        isForceUpdate = StringHelper.convertToString(clientInfo.get("is_force_update"));
                        isUpdate = StringHelper.convertToString(clientInfo.get("is_update"));
                        Map<String, Object> userInfo = (Map<String, Object>) initResInfo.get("user_info");
                        Map<String, Object> weatherInfo = (Map<String, Object>) initResInfo.get("weather");
                        Map<String, Object> loadImgMap = (Map<String, Object>) initResInfo.get("loading_ad");
                        Map<String, Object> myInfo = (Map<String, Object>) initResInfo.get("my_info");

                        String isSignin = StringHelper.convertToString(initResInfo.get("is_signin"));
                        String my_order_url = StringHelper.convertToString(initResInfo.get("my_order_url"));
                        String orange_url = StringHelper.convertToString(initResInfo.get("orange_url"));
                        String feed_back_url = StringHelper.convertToString(initResInfo.get("feed_back_url"));
                        String isAdmin =  StringHelper.convertToString(initResInfo.get("is_admin"));

                        context.setOrderUrl(my_order_url);
                        context.setOrangeUrl(orange_url);
                        context.setFeedBackUrl(feed_back_url);

                        // Each optional value is saved only when present or non-blank, so earlier
                        // saved values are kept otherwise.
                        if (StringHelper.isNotBlank(isSignin)) {
                            Map map = new HashMap();
                            map.put("is_signin", isSignin);
                            context.savaInitParams(map);
                        }
                        if(StringHelper.isNotBlank(isAdmin)){
                            Map map = new HashMap();
                            map.put("is_admin", isAdmin);
                            context.savaInitParams(map);
                        }
                        if (loadImgMap != null) {
                            String mapJson = JSONUtil.writeMapJSON(loadImgMap);
                            Map map = new HashMap();
                            map.put("loading_imgjson", mapJson);
                            context.savaInitParams(map);
                        }

                        // Client version goes into the shared Cache as well as the saved params
                        // below.
                        Cache.CLIENT_VER = sysVersion;

                        //保存用户变量
                        if (userInfo != null) {
                            context.savaInitParams(userInfo);
                            Cache.USER_ID = StringHelper.toString(userInfo.get("user_id"));
                        }

                        if (myInfo != null) {
                            //保存我的界面信息
                            context.savaInitParams(myInfo);
                        }

                        if (weatherInfo != null) {
                            //保存天气变量
                            Cache.WeatherInfoCache = weatherInfo;
                            Map<String, String> weatherMap = new HashMap<>();
                            weatherMap.put("weatherjson", JSONUtil.writeMapJSON(weatherInfo));
                            context.savaInitParams(weatherMap);
                        }

                        if (clientInfo != null) {
                            //保存客户端变量
                            context.savaInitParams(clientInfo);
                        }
                        // is_admin is saved again here as a string, whether or not it was blank
                        // above.
                        Map<String, String> recharge = new HashMap<>();
                        recharge.put("is_admin",StringHelper.toString(initResInfo.get("is_admin")));
                        context.savaInitParams(recharge);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether init succeeded, failed or threw. It sends the unread-comment
                // broadcast, then posts the update check; handler is null after onDestroy, so a
                // task that finishes late skips the dialog.
                context.sendUnReadCommentBroadCast(context);
                if(handler!=null){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Both flags "1" means a forced update: the update button calls
                            // forceUpdate and cancel finishes the activity. is_update "1" alone
                            // offers an optional download, and cancel does nothing.
                            if("1".equals(isForceUpdate)&&"1".equals(isUpdate)){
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
                            } else if("1".equals(isUpdate)){
                                context.createUpdateDialog(new BaseActivity.UpdateButtonOptions() {
                                    @Override
                                    public void update() {
                                        Map resultMap = context.getInitParams();
                                        // Built with ""+value, so a missing client_down_url
                                        // becomes the text "null".
                                        String download_url = ""+resultMap.get("client_down_url");
                                        new AppFileDownUtils(context, handler,download_url,"爱城市.apk").start();
                                    }
                                    @Override
                                    public void cancle() {

                                    }
                                });

                            }
                        }
                    },0);
                }

            }

        }
    }

    private AppListAdapter appListAdapter;

    /**
     * Removes the pager's views and clears fragmentList, then notifies the adapter (POSITION_NONE
     * drops every page). This empty list makes getIndexData's callback rebuild the channels
     * instead of keeping the old pages.
     */
    private void RefreshData(){
        if(viewPager!=null){
            viewPager.removeAllViewsInLayout();
        }
        if(fragmentList!=null){
            fragmentList.clear();
        }
        if (mainPagerAdapter!=null){
            mainPagerAdapter.notifyDataSetChanged();
        }
        Cache.type = 0;
        getIndexData();
    }
    public void updateAreaName() {
        cityName.setText(context.getAreaName());
    }

    /**
     * Loads channels, banners, hot apps and commodities for the current user and area. On success
     * it rebuilds the banner and panels every time, but rebuilds the channel pages only when
     * fragmentList is empty.
     */
    private void getIndexData(){
        if(Cache.type==0){
            mBannerViewPager.setCurrentItem(0,true);
        }
        Cache.state = 12;
        IcityClient.getInstance().getIndexNewsChannelList(context.getUserId_2(), context.getUserAccount(), context.getAreaCode(),new MapResponseCallBack() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // The loading dialog is touched only while the activity is alive; the toast still
                // shows.
                if(context!=null&& !context.isDestroyed()) {
                    context.dismissLoadingDialog();
                }
                Toast.makeText(context,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                if(context!=null&& !context.isDestroyed()) {
                    context.startLoadingDialog(context, "正在加载频道列表，请稍候");
                }
            }

            @Override
            public void onFail(String msg) {
                if(context!=null&& !context.isDestroyed()) {
                    context.dismissLoadingDialog();
                }
                Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Map result) {
                if(context!=null&& !context.isDestroyed()) {
                    context.dismissLoadingDialog();
                }
                 if(result == null||result.isEmpty()) {
                    return;
                 }

                if(indexBanner==null) {
                    indexBanner = new ArrayList<>();
                } else {
                    indexBanner.clear();
                }
                List<Map<String,Object>> bannerInfo = (List<Map<String,Object>>)result.get("bannerList");
                Log.e("bannerList",""+bannerInfo);
                if(bannerInfo!=null){
                    // Every field is built with ""+value, so null map values become "null"; the
                    // banner click listener treats that text as missing.
                    for (Map<String,Object> f:bannerInfo) {
                        BannerInfo i = new BannerInfo();
                         i.setBannerContent(""+f.get("bannerContent"));
                        i.setBannerImage(""+f.get("bannerImg"));
                        i.setBannerName(""+f.get("bannerName"));
                        i.setBannerType(""+f.get("bannerType"));
                        i.setBannerURL(""+f.get("bannerUrl"));
                        i.setBussID(""+f.get("bussinessID"));
                        i.setShareTitle(""+f.get("shareTitle"));
                        i.setShareContent(""+f.get("shareWords"));
                        i.setBannerKey(""+f.get("bannerKey"));
                        i.setSharePic(""+f.get("sharePic"));
                        i.setIsShare(""+f.get("isShare"));
                        i.setAppKey(""+f.get("appKeyArd"));
                        indexBanner.add(i);
                    }
                }
                // Rebinds the banner and restarts rotation for the new list.
                initBannerView();

                List<Map<String,Object>> hotAppList = (List<Map<String,Object>>)result.get("hotAppList");
                // A missing or empty hotAppList keeps the current apps; the right panel is told to
                // refresh either way.
                if(hotAppList!=null&&hotAppList.size()>0){
                    if(userAppList==null) {
                        userAppList = new ArrayList<>();
                    } else {
                        userAppList.clear();
                    }
                    userAppList.addAll(hotAppList);
                    bannerLeftFragment.notifyDataSetChanged(hotAppList);
                }
                bannerRightFragment.notifyDataSetChanged();

                if(commodityList == null) {
                    commodityList = new ArrayList<>();
                } else {
                    commodityList.clear();
                }
                List<Map<String,Object>> tempCommodityList = (List<Map<String,Object>>) result.get("commodityList");
                // A missing commodity list leaves commodityList empty rather than null.
                if(tempCommodityList==null||tempCommodityList.size()<=0){
                    tempCommodityList=new ArrayList<>();
                }

                commodityList.addAll(tempCommodityList);

                // A pager with no adapter means channels never finished building, so stale
                // fragments are dropped to force a rebuild.
                if (viewPager != null && viewPager.getAdapter() == null && fragmentList != null) {
                    fragmentList.clear();
                }

                // Channels are rebuilt only on the first load, after RefreshData or after the
                // check above; a pull-to-refresh keeps the existing pages.
                if ((viewPager != null && fragmentList == null )|| fragmentList.size() <= 0) {
                    if(fragmentList==null) {
                        fragmentList = new ArrayList<>();
                    }
                    if(channelList == null) {
                        channelList = new ArrayList<>();
                    } else {
                        channelList.clear();
                    }
                    channelList.addAll((List<Map<String, Object>>) result.get("channelList"));
                    // Highlights the first channel right after the new list is loaded.
                    channelListAdapter.setChannelSelected(0);

                    if(channelList.size()!=0) {
                        for (int i = 0; i < channelList.size(); i++) {
                            String str = JSONUtil.writeMapJSON(channelList.get(i));
                            String str2 = JSONUtil.writeListMapJSONObject(commodityList);
                            // Each page gets its channel as JSON, its index as a string, which it
                            // echoes back in onRefreshComplate, and the commodity list as JSON.
                            ColumnNewFragment columnFragment = ColumnNewFragment.newInstance(str, i + "", str2);
                            columnFragment.setOnDataRefreshListener(IndexNewFragment.this);
                            columnFragment.indexFragment = IndexNewFragment.this;
                            fragmentList.add(columnFragment);
                        }
                        FragmentManager fm = context.getSupportFragmentManager();
                        if (fm == null) {
                            fm = getFragmentManager();
                        }
                        mainPagerAdapter = new MainPagerAdapter(fm, channelList, fragmentList);
                        if(viewPager!=null){
                            viewPager.setAdapter(mainPagerAdapter);
                            // Keeping as many offscreen pages as there are channels keeps every
                            // page alive. Example: 5 channels give 5 fragments and a limit of 5.
                            viewPager.setOffscreenPageLimit(channelList.size());
                        }

                    } else {
                        // An empty channel list leaves the pager without a new adapter and shows
                        // an error toast.
                        Toast.makeText(context,"数据异常，请重新打开客户端",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner rotation and nulls handler, which initBannerView and InitsysAsy check
        // before use, then unregisters the receiver registered in onCreateView.
        handler.removeMessages(10);
        handler = null;
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 6666 is the channel list screen started from channelsIv; a missing "pos" defaults to -1
        // and is ignored, as is any result before pages exist.
        if(requestCode==6666&&resultCode==Activity.RESULT_OK&&data!=null){
            int pos = data.getIntExtra("pos",-1);
            if(pos>=0&&viewPager!=null&&fragmentList!=null&&fragmentList.size()>0){
                viewPager.setCurrentItem(pos,true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only stops the rotation here; the handler is kept so a recreated view can schedule it
        // again.
        handler.removeMessages(10);
    }
}

/*
 * Shows one news channel as a pull-to-refresh list, whose channel key, tab position and author
 * list come from JSON strings in the fragment arguments. GetIndexNewsListTask fetches a page on a
 * background thread, and onPostExecute passes the result to refreshData, which replaces the list,
 * or to loadData, which appends to it. The first successful refresh inflates a header holding a
 * rotating banner and, in the first tab only, a grid of city apps filled from a cache or from
 * GetCityService. Tabs other than the first load only when they become visible; the shared handler
 * drives banner rotation and delayed UI updates.
 */
package com.bribetor.icity.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.IndexNewsAdapter;
import com.bribetor.icity.model.BannerInfo;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.SimpleFooter;
import com.bribetor.icity.pull.SimpleHeader;
import com.bribetor.icity.pull.ZrcAbsListView;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.ad.AdDetailActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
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

public class ColumnFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Raw argument strings: mParam1 is a JSON object, mParam2 the tab position as text, mParam3 a
     * JSON list of author maps; initData parses them.
     */
    private String mParam1;
    private String mParam2;
    private String mParam3;
    /**
     * Tab index; 0 enables the immediate first load, the app grid, and the extra row offset in
     * item clicks.
     */
    private int fragmentPosition;
    /**
     * Assigned from outside this fragment; item clicks reach the main activity through it.
     */
    public IndexFragment indexFragment;
    private OnFragmentInteractionListener mListener;
    private View view;
    private BaseActivity context;

    private String channelKey;
    private String channelName;

    private List<IndexNewsNew> newsList = new ArrayList<>();
    /**
     * Incremented on each completed refresh; load-more tasks compare it with the value captured at
     * their start so stale pages are dropped.
     */
    private int refreshCount = 0;
    private ZrcListView zrcListView;
    private IndexNewsAdapter adapter;

    private List<Map<String, Object>> barnner_list = new ArrayList<>();

    /**
     * Set only after a successful fetch, so setUserVisibleHint keeps retrying a tab whose loads
     * have all failed.
     */
    private Boolean isLoad = false;
    private Boolean isViewInit = false;

    private static final String LOAD = "2";//加载更多
    private static final String REFRESH = "1";//刷新
    /**
     * Gates pull-to-refresh so a new refresh task starts only after the previous task's
     * onPostExecute sets this back to true.
     */
    private boolean threadFlag = true; //是否标志执行线程任务标识

    private ImageView topTag;

    private View headView;
    private BannerView bannerView;
    private List<BannerInfo> indexBanner = new ArrayList<>();
    private MyGridView appListGridView;
    private AppListAdapter appListAdapter;
    private List<Map<String, Object>> userAppList = new ArrayList<>();
    private RelativeLayout redian_rl;

    private RelativeLayout reloadLayout;
    private TextView reloadText;
    private ImageView reloadImage;
    private List<Map<String, Object>> authorList = new ArrayList<Map<String, Object>>();

    public ColumnFragment() {
    }


    /**
     * The three strings are stored as arguments rather than fields so they survive the fragment
     * being recreated by the system.
     */
    public static ColumnFragment newInstance(String param1, String param2, String param3) {
        ColumnFragment fragment = new ColumnFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_column, container, false);
        // The host must be a BaseActivity; network state, dialogs, caching and app launching all
        // go through this reference.
        context = (BaseActivity) this.getActivity();
        initData();
        // initData must run first because initView reads fragmentPosition and authorList when it
        // builds the adapter.
        initView();
        isViewInit = true;

        //第一个Fragment自动加载数据
        if (fragmentPosition == 0) {
            new GetIndexNewsListTask().execute(REFRESH);
        }

        return view;
    }


    private void initData() {

        // Expects mParam1 to hold CHANNEL_KEY and CHANNEL_NAME; channelKey is sent with every news
        // request.
        Map<String, Object> map = JSONUtil.readJsonMapObject(mParam1);
        channelKey = StringHelper.convertToString(map.get("CHANNEL_KEY"));
        channelName = StringHelper.convertToString(map.get("CHANNEL_NAME"));
        fragmentPosition = StringHelper.convertToInt(mParam2);
        // authorList is cleared and refilled in place rather than replaced, so any adapter already
        // holding this list keeps seeing the current contents.
        List<Map<String, Object>> list = JSONUtil.readJsonListMapObject(mParam3);
        authorList.clear();
        authorList.addAll(list);
    }

    private void initView() {
        zrcListView = (ZrcListView) view.findViewById(R.id.zListView);
        topTag = (ImageView) view.findViewById(R.id.top_tag);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.reload_layout);
        reloadText = (TextView) view.findViewById(R.id.reload_text);
        reloadImage = (ImageView) view.findViewById(R.id.reload);
        // 头部刷新样式
        SimpleHeader header = new SimpleHeader(context);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        zrcListView.setHeadable(header);
        // 底部加载样式
        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        zrcListView.setFootable(footer);

        // Called at setup and again at each pull-refresh; stopLoadMore is called elsewhere when a
        // page comes back empty or a refresh fails with no items.
        zrcListView.startLoadMore();

        // 下拉刷新事件回调
        zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Without a network the refresh indicator is failed after a one-second delay
                // through the shared handler instead of at once.
                if (context.getNetWorkState()) {
                    if (threadFlag) {
                        threadFlag = false;
                        // threadFlag is cleared before the task starts, so further pulls are
                        // ignored until onPostExecute resets it.
                        zrcListView.startLoadMore();
                        //重新获取显示数据
                        new GetIndexNewsListTask().execute(REFRESH);
                    }
                } else {
                    context.setNetConnection(context);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            zrcListView.setRefreshFail("刷新失败");
                        }
                    }, 1000);
                }
            }
        });

        // 加载更多事件回调
        zrcListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                if (context.getNetWorkState()) {
                    // Load-more has no threadFlag gate; a page that finishes after a newer refresh
                    // is discarded through the refreshGen check.
                    new GetIndexNewsListTask().execute(LOAD);
                } else {
                    context.setNetConnection(context);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both calls are made so the footer leaves its loading state as well
                            // as showing the failure text.
                            zrcListView.setRefreshFail("加载失败");
                            zrcListView.setLoadMoreSuccess();
                        }
                    }, 1000);
                }
            }
        });

        zrcListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // Position 0 is the header view; it opens nothing.
                if (position < 1) {
                    return;
                }
                int positionTemp = position;
                // In the first tab, list positions above 4 are moved down one extra step, so
                // positions 4 and 5 both map to newsList index 3; position 6 gives positionTemp 5
                // and newsList.get(4). In other tabs position 6 maps to newsList.get(5).
                if (fragmentPosition == 0) {
                    if (positionTemp > 4) {
                        positionTemp = positionTemp - 1;
                    }
                }
                IndexNewsNew newsNew = newsList.get(positionTemp - 1);
                // JUMP_FROM and channelKey tell the main activity which screen and channel the
                // opened item came from.
                indexFragment.mainActivity.donghua(view, newsNew, JUMP_FROM, channelKey);
            }
        });

        zrcListView.setOnScrollListener(new ZrcListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                //定义一个判断条件，当滚动到第六条时显示“置顶”按钮
                if (firstVisibleItem >= 6) {
                    topTag.setVisibility(View.VISIBLE);
                } else {
                    topTag.setVisibility(View.GONE);
                }
            }
        });

        topTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 200 ms delay puts the jump to the top, the redraw and hiding the button on a
                // later pass of the main loop.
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

        //同步数据
        if (adapter == null) {
            adapter = new IndexNewsAdapter(context, newsList, fragmentPosition, authorList);
            zrcListView.setAdapter(adapter);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * 资讯信息异步交互
     */
    class GetIndexNewsListTask extends AsyncTask<String, Void, String> {
        private String source;//刷新还是加载更多
        private Map<String, Object> resultInfo;
        private String loadTime;
        private int refreshGen;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captures the refresh generation on the UI thread before the request, so
            // onPostExecute can tell whether a refresh finished while this load was in flight.
            refreshGen = refreshCount;
            int newsListSize = newsList.size();
            if (newsListSize > 0) {
                // Uses the time of the last loaded item as the paging cursor; with an empty list
                // it falls back to the current time.
                loadTime = newsList.get(newsListSize - 1).getTime();
            } else {
                loadTime = TimeHelper.getCurrentTime();
            }
            context.startLoadingDialog(context, null);
        }

        @Override
        protected String doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            try {
                source = params[0];
                String time = "";
                // A refresh sends an empty time, so the request is not tied to the last item
                // shown.
                if (REFRESH.equals(source)) {//表示刷新
                    time = "";
                } else {
                    time = loadTime;
                }
                // The page size comes from Configuration; loadData treats an empty page as the end
                // of the list.
                resultInfo = api.getIndexNewsList(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), channelKey, context.getAreaCode(), time, "" + Configuration.getPageSize());

                String resCode = StringHelper.convertToString(resultInfo.get("res_code"));
                String resMsg = StringHelper.convertToString(resultInfo.get("res_msg"));
                // Returns the server's res_code, and onPostExecute treats only "0" as success; any
                // exception gives null and takes the failure branch.
                return resCode;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if ("0".equals(result) && resultInfo != null && !resultInfo.isEmpty() && !"null".equals(resultInfo)) {
                    isLoad = true;
                    // A refresh is applied whatever the generation, because it replaces the list
                    // anyway.
                    if (REFRESH.equals(source)) {
                        refreshData(resultInfo);
                        reloadLayout.setVisibility(View.GONE);
                    } else {
                        // Example: a load starts when refreshCount is 3 and a refresh completes
                        // first, raising it to 4; the loaded page is dropped and only the footer
                        // is reset.
                        if (refreshGen == refreshCount) {
                            loadData(resultInfo);
                        } else if (zrcListView != null) {
                            zrcListView.setLoadMoreSuccess();
                        }
                        reloadLayout.setVisibility(View.GONE);
                    }
                } else {
                    reloadText.setText("点击重新加载");
                    if (zrcListView != null) {
                        if (REFRESH.equals(source)) {
                            zrcListView.setRefreshFail("~~~刷新失败~~~~");
                            // After a failed refresh with nothing shown, load-more is stopped so
                            // it cannot page from a missing cursor.
                            if (newsList.size() == 0) {
                                zrcListView.stopLoadMore();
                            }
                        } else {
                            zrcListView.setRefreshFail("~~~~加载失败~~~~");
                            zrcListView.setLoadMoreSuccess();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both branches and after any caught exception, so a failed task still
            // allows the next pull-refresh and always closes the loading dialog.
            threadFlag = true;
            context.dismissLoadingDialog();
        }
    }

    private void refreshData(Map<String, Object> indexNewsList) {

        // An empty result leaves the current list, banners and the counter untouched.
        if (indexNewsList == null || indexNewsList.isEmpty()) {
            return;
        }

        if (indexBanner == null) {
            indexBanner = new ArrayList<>();
        } else {
            indexBanner.clear();
        }

        if (newsList == null) {
            newsList = new ArrayList<>();
        } else {
            // Lists are cleared in place because the adapter and the banner view hold these same
            // instances.
            newsList.clear();
        }
        // The generation rises before the new items arrive, which makes any load-more started
        // earlier discard its page.
        refreshCount++;
        if (adapter != null) {
            // Notifying right after clearing keeps the list view from drawing rows that no longer
            // exist while the new data is parsed.
            adapter.notifyDataSetChanged();
        }
        //首页JSON存入缓存
        String json = JSONUtil.writeMapJSON(indexNewsList);
        Map<String, String> map = new HashMap<>();
        map.put("indexJson", json);
        // The whole response is saved under "indexJson"; every channel writes the same key, so the
        // most recent successful refresh is the one kept.
        context.savaInitParams(map);

        List<Map<String, Object>> barnnerList = (List<Map<String, Object>>) indexNewsList.get("barnner_list");
        List<Map<String, Object>> newsInfoList = (List<Map<String, Object>>) indexNewsList.get("news_list");

        if (barnnerList != null) {
            for (Map<String, Object> bannerM : barnnerList) {
                BannerInfo info = new BannerInfo();
                // Fields are built with "" + value, so a missing key becomes the text "null"; the
                // banner click handler checks for that text.
                info.setBannerContent("" + bannerM.get("bannerContent"));
                info.setBannerImage("" + bannerM.get("bannerImg"));
                info.setBannerName("" + bannerM.get("bannerName"));
                info.setBannerType("" + bannerM.get("bannerType"));
                info.setBannerURL("" + bannerM.get("bannerUrl"));
                info.setBussID("" + bannerM.get("bussinessID"));
                info.setShareTitle("" + bannerM.get("shareTitle"));
                info.setShareContent("" + bannerM.get("shareWords"));
                info.setBannerKey("" + bannerM.get("bannerKey"));
                info.setSharePic("" + bannerM.get("sharePic"));
                info.setIsShare("" + bannerM.get("isShare"));
                indexBanner.add(info);
            }
        }

        if (newsInfoList != null && newsInfoList.size() > 0) {
            for (Map<String, Object> map1 : newsInfoList) {
                IndexNewsNew indexNews = context.mapObject2IndexNewsNew(map1);
                newsList.add(indexNews);
            }
        }
        try {
            // A failure while building the header is caught so the list still updates and the
            // refresh indicator still finishes.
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

    private void initHeaderView() {

        // The header is inflated and added to the list only once, on the first successful refresh;
        // later refreshes only rebuild the banner from the new indexBanner contents.
        if (null == headView) {
            headView = View.inflate(context, R.layout.view_index_fragment_head, null);
            bannerView = (BannerView) headView.findViewById(R.id.viewBanner);
            appListGridView = (MyGridView) headView.findViewById(R.id.appContainer);
            redian_rl = (RelativeLayout) headView.findViewById(R.id.redian_rl);
            if (fragmentPosition == 0) {
                redian_rl.setVisibility(View.VISIBLE);
                appListGridView.setVisibility(View.VISIBLE);
                appListGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // Fills userAppList from the cached city services first, then fetches from the
                // server only if the cache gave nothing.
                getData();

                if (userAppList == null || userAppList.size() == 0)
                    new GetCityService().execute();

                appListAdapter = new AppListAdapter();
                appListGridView.setAdapter(appListAdapter);
                appListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads from userAppList by grid position; the grid shows at most the
                        // first ten entries, so position is always within the list.
                        Map<String, Object> map = userAppList.get(position);
                        IcityAppInfo appInfo = new IcityAppInfo();
                        appInfo.setAppId(StringHelper.convertToString(map.get("id")));
                        appInfo.setAppCode(StringHelper.convertToString(map.get("code")));
                        appInfo.setAppName(StringHelper.convertToString(map.get("name")));
                        appInfo.setAppImage(StringHelper.convertToString(map.get("img")));
                        appInfo.setAppType(StringHelper.convertToString(map.get("app_type")));
                        appInfo.setFlag(StringHelper.convertToString(map.get("is_selected")));
                        appInfo.setMethod(StringHelper.convertToString(map.get("apk_method")));
                        appInfo.setOpenURL(StringHelper.convertToString(map.get("open_url")));
                        appInfo.setPackageName(StringHelper.convertToString(map.get("apk_package")));
                        appInfo.setSeq(StringHelper.convertToString(map.get("seq")));
                        appInfo.setIsShare(StringHelper.convertToString(map.get("is_share")));
                        appInfo.setShareContent(StringHelper.convertToString(map.get("share_content")));
                        appInfo.setIsScreen(StringHelper.convertToString(map.get("is_screen")));
                        appInfo.setShareImgPath(StringHelper.convertToString(map.get("share_imgpath")));
                        appInfo.setUseable(StringHelper.convertToString(map.get("useable")));
                        appInfo.setIsOrange(StringHelper.convertToString(map.get("is_orange")));
                        appInfo.setNeedOrangeCount(StringHelper.convertToString(map.get("need_orange")));
                        appInfo.setIsShowAD(StringHelper.convertToString(map.get("is_show_ad")));
                        appInfo.setMerchantCategoryKey(StringHelper.convertToString(map.get("merchants_category_key")));
                        context.openApp(appInfo);
                    }
                });
            } else {
                redian_rl.setVisibility(View.GONE);
                appListGridView.setVisibility(View.GONE);
            }
            // The banner is set up before addHeaderView so the header has its final visibility
            // when it first appears in the list.
            initBanner();
            zrcListView.addHeaderView(headView);
        } else {
            if (null != bannerView) {
                initBanner();

            }
        }
    }

    /**
     * Logs the click with the banner index, then opens a page only for banner types "1" and "2"
     * and only with a network connection; other types do nothing after the log.
     */
    private BannerView.OnItemClickListener bannerItemClickListener = new BannerView.OnItemClickListener() {
        @Override
        public void itemClick(BannerInfo bannerInfo, int index) {
            context.viewClick(context, "Event2_AD_Banner" + index + "_Click");
            Log.e("ceshi", "Event2_AD_Banner" + index + "_Click");
            if (NetworkHelper.isConnected(context)) {
                String httpUrl = bannerInfo.getBannerURL();
                String cmccUrl = bannerInfo.getBannerContent();
                String appName = bannerInfo.getBannerName();
                String bannerType = bannerInfo.getBannerType();
                String imgUrl = bannerInfo.getBannerImage();
                String shareTitle = bannerInfo.getShareTitle();
                String shareContent = bannerInfo.getShareContent();

                if ("1".equals(bannerType) || "2".equals(bannerType)) {
                    Bundle bundle = new Bundle();
                    // Each value is kept only when it is non-blank and not the text "null", which
                    // is what refreshData stores for a missing field; otherwise an empty string or
                    // a fallback is used.
                    if (StringUtils.isNotBlank(httpUrl) && !httpUrl.toLowerCase().equals("null")) {
                        bundle.putString("HTTPURL", httpUrl);
                    } else {
                        bundle.putString("HTTPURL", "");
                    }

                    if (StringUtils.isNotBlank(cmccUrl) && !cmccUrl.toLowerCase().equals("null")) {
                        bundle.putString("CONTENT", cmccUrl);
                    } else {
                        bundle.putString("CONTENT", "");
                    }

                    if (StringUtils.isNotBlank(appName) && !appName.toLowerCase().equals("null")) {
                        bundle.putString("appName", appName);
                    } else {
                        bundle.putString("appName", "");
                    }

                    // The banner's own image is replaced by the configured share image before it
                    // is checked.
                    imgUrl = Configuration.getShareImg();
                    if (StringUtils.isNotBlank(imgUrl) && !imgUrl.toLowerCase().equals("null")) {
                        bundle.putString("imgUrl", imgUrl);
                    } else {
                        bundle.putString("imgUrl", "");
                    }

                    if (StringUtils.isNotBlank(shareTitle) && !shareTitle.toLowerCase().equals("null")) {
                        bundle.putString("shareTitle", shareTitle);
                    } else {
                        // With no share title the banner name is used, which may itself be an
                        // empty string.
                        bundle.putString("shareTitle", appName);
                    }

                    if (StringUtils.isNotBlank(shareContent) && !shareContent.toLowerCase().equals("null")) {
                        bundle.putString("shareContent", shareContent);
                    } else {
                        bundle.putString("shareContent", getResources().getString(R.string.app_name));
                    }
                    bundle.putString("isShare",bannerInfo.getIsShare());
                    // The share link adds the banner key as buss_id to the configured banner share
                    // base URL.
                    String shareUrl = Configuration.getBannerShareUrl() + "?jump_type=" + "00A&buss_id=" + bannerInfo.getBannerKey();
                    bundle.putString("shareUrl", shareUrl);

                    // Opens the ad detail page when the URL is the text "null", or blank while
                    // content is present; any other URL, including blank with no content, opens
                    // the web view.
                    if ((httpUrl == null || httpUrl.equals("null")) || (StringUtils.isBlank(httpUrl) && StringUtils.isNotBlank(cmccUrl))) {//跳转广告页面
                        Intent intent = new Intent(getActivity(), AdDetailActivity.class);
                        bundle.putString("adKey", bannerInfo.getBannerKey());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), H5ViewActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    // The view is logged only after an activity has been started and only when the
                    // banner has a non-blank key.
                    String adInfoKey = bannerInfo.getBannerKey();
                    if (StringHelper.isNotBlank(adInfoKey)) {
                        context.adViewLog(adInfoKey);
                    }
                }
            } else {
                context.setNetConnection(context);
            }
        }
    };

    private void initBanner() {
        // Clears any pending rotation message before scheduling a new one, so repeated refreshes
        // never run two rotation timers at once.
        handler.removeMessages(10);
        bannerView.setBannerInfo(indexBanner, bannerItemClickListener);
        if (indexBanner != null && indexBanner.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            int bannerSize = indexBanner.size();
            // Starts on a random banner; for three banners the start index is 0, 1 or 2.
            bannerView.setCurrentItem(new Random().nextInt(bannerSize));//随机显示广告
            handler.sendEmptyMessageDelayed(10, 6000);
        } else {
            bannerView.setVisibility(View.GONE);
            // With no banners the view is hidden and no rotation message is scheduled.
            bannerView.setCurrentItem(0);
        }
    }

    /**
     * Message 10 moves the banner to its next page every six seconds; the loop reschedules itself
     * only while banners exist and is stopped by initBanner or onDestroy removing the message. The
     * handler also runs the delayed failure and scroll-to-top tasks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (indexBanner != null && indexBanner.size() > 0) {
                        bannerView.setCurrentItem();
                        handler.sendEmptyMessageDelayed(10, 6000);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void loadData(Map<String, Object> indexNewsListJSON) {
        // Appends to the existing newsList, so the adapter shows the new page below the rows
        // already loaded.
        List<Map<String, Object>> newsInfoList = (List<Map<String, Object>>) indexNewsListJSON.get("news_list");
        for (Map<String, Object> map1 : newsInfoList) {
            IndexNewsNew indexNews = context.mapObject2IndexNewsNew(map1);
            newsList.add(indexNews);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (zrcListView != null) {
            zrcListView.setLoadMoreSuccess();
        }
        // An empty page marks the end of the channel and stops further load-more requests.
        if (newsInfoList.size() <= 0) {
            zrcListView.stopLoadMore();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads a tab the first time it becomes visible once its view exists; isViewInit blocks
        // calls made before onCreateView.
        if (isVisibleToUser && isViewInit && !isLoad) {
            new GetIndexNewsListTask().execute(REFRESH);
        }
    }

    /**
     * 应用集成
     */
    private void getData() {
        //获取应用集市缓存并解析JSON
        Map map = context.getInitCityServiceParams();
        if (map != null && map.size() != 0) {
            if (userAppList == null) {
                userAppList = new ArrayList<>();
            } else {
                userAppList.clear();
            }
            // Only the "hotAppList" entry of the cached services is shown in the grid.
            List<Map<String, Object>> hotAppList = (List<Map<String, Object>>) map.get("hotAppList");
            if (hotAppList != null && hotAppList.size() > 0) {
                userAppList.addAll(hotAppList);
            }
        }
    }

    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows at most ten apps; for example, 14 cached apps give 10 cells and 6 give 6.
            return userAppList == null ? 0 : (userAppList.size() <= 10 ? userAppList.size() : 10);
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
            View view = null;
            Map<String, Object> map = userAppList.get(position);
            if (map != null) {
                ViewHolder holder = null;
                // Reuses a recycled cell and its ViewHolder when one is given, so findViewById
                // runs only when a cell is first inflated.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.view_app_new, null);
                    holder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
                    holder.appName = (TextView) convertView.findViewById(R.id.appName);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Glide loads the icon from the "img" URL, showing the default icon if the load
                // fails.
                Glide.with(context).load(StringHelper.convertToString(map.get("img"))).error(R.drawable.app_default_icon).crossFade(500).into(holder.appIcon);
                holder.appName.setText(StringHelper.convertToString(map.get("name")));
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
     * Fetches the city service list in the background and returns it only when res_code is "0";
     * otherwise it returns null and the grid stays as it is.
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
                citiyServiceInfo = api.getCitiyServiceInfo(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), context.getAreaCode());
                String resCode = StringHelper.convertToString(citiyServiceInfo.get("res_code"));

                if (StringUtils.isNotBlank(resCode) && "0".equals(resCode)) {
                    return citiyServiceInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                // The response is cached first so that getData, which reads only from the cache,
                // picks up the new list.
                context.savaInitCityServiceParams(result);
                getData();
                if (appListAdapter != null)
                    appListAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if a task is still showing it and stops the banner rotation
        // loop, which would otherwise keep posting messages after the fragment is destroyed.
        context.stopLoadingDialog();
        handler.removeMessages(10);
    }

    /**
     * Passed with each opened news item to identify this fragment as the source.
     */
    public static final String JUMP_FROM = "ColumnFragment";
}

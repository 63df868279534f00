/*
 * Shows one news channel as a scrolling list with a load-more footer inside a tabbed index page,
 * fetching pages from IcityDataApi through GetIndexNewsListTask. The fragment arguments carry the
 * channel JSON, the tab position and a JSON list of recommendation entries. onCreateView parses
 * them, builds the list and, for the first tab or a tab that loaded before, starts a refresh at
 * once. A refresh replaces the list and, on the first tab, inserts an empty item at index 4 that
 * the adapter draws as a recommendation row. A load-more asks for items older than the last shown
 * time and appends them, and newsList and the adapter always receive the same items in the same
 * order.
 */
package com.bribetor.icity.ui.indexNews;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.IndexNewFragment;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.banner.ScreenParamUtil;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColumnNewFragment extends Fragment {

    /**
     * Passed to mainActivity.donghua as the source tag whenever an item of this list is opened.
     */
    public static final String JUMP_FROM = "ColumnFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Task parameter values: REFRESH asks for the newest page with an empty end time, LOAD asks
     * for the page older than the last shown item.
     */
    private static final String REFRESH ="1";//刷新
    private static final String LOAD ="2";//加载更多

    private EasyRecyclerView zrcListView;
    private ImageView topTag;
    private RelativeLayout reloadLayout;
    private TextView reloadText;
    private ImageView reloadImage;
    private LinearLayoutManager linearLayoutManager;

    private String mParam1;
    private String mParam2;
    private String mParam3;

    private IndexNewsAdapter adapter;

    public IndexNewFragment indexFragment;

    private String channelName;
    private String channelKey;

    private BaseActivity context;

    private List<IndexNewsNew> newsList = new ArrayList<IndexNewsNew>();
    /**
     * Recommendation entries parsed from param3 in initData; only the first tab hands this list to
     * its adapter.
     */
    private List<Map<String, Object>> commodityList;

    /**
     * True from onPreExecute until onPostExecute; the visibility callbacks will not start a
     * refresh while it is set.
     */
    private Boolean isLoading = false;
    /**
     * Incremented by each successful refresh. A task copies it in onPreExecute, so a load-more
     * that returns after a newer refresh sees a different value and is dropped.
     */
    private int refreshCount = 0;

    private int fragmentPosition;

    /**
     * Set once the view is built. setUserVisibleHint clears it after every call, while
     * onHiddenChanged leaves it as it is.
     */
    private Boolean isViewInit = false;

    /**
     * Set after the first successful response. It stops the visibility callbacks from fetching
     * again and makes a recreated view refresh straight away.
     */
    private boolean isLoaded = false;

    private View view;

    OnDataRefreshListener onDataRefreshListener;

    public void setOnDataRefreshListener(OnDataRefreshListener onDataRefreshListener) {
        this.onDataRefreshListener = onDataRefreshListener;
    }

    /**
     * param1 is channel JSON with CHANNEL_KEY and CHANNEL_NAME, param2 the tab position as a
     * string, and param3 a JSON array of recommendation maps. They are read back in onCreate and
     * parsed in initData.
     */
    public static ColumnNewFragment newInstance(String param1, String param2, String param3) {
        ColumnNewFragment fragment = new ColumnNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public ColumnNewFragment() {
        commodityList = new ArrayList<>();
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
        view = inflater.inflate(R.layout.fragment_new_column, container, false);
        context = (BaseActivity) getActivity();
        // initData must run first: initView picks the adapter by fragmentPosition and hands it
        // commodityList, both set there.
        initData();
        initView();
        isViewInit = true;
        // The first tab, and any tab whose view is recreated after it loaded, fetches as soon as
        // its view exists. Other tabs wait for setUserVisibleHint or onHiddenChanged.
        if(fragmentPosition == 0 || isLoaded) {
            new GetIndexNewsListTask().execute(REFRESH);
        }
        return view;
    }

    private void initData() {
        Map<String, Object> map = JSONUtil.readJsonMapObject(mParam1);
        channelKey = StringHelper.convertToString(map.get("CHANNEL_KEY"));
        channelName = StringHelper.convertToString(map.get("CHANNEL_NAME"));
        fragmentPosition = StringHelper.convertToInt(mParam2);
        List<Map<String, Object>> list = JSONUtil.readJsonListMapObject(mParam3);
        commodityList.clear();
        commodityList.addAll(list);
        // When any entries were parsed, one empty map is appended after them, so the adapter gets
        // one more entry than param3's array held; an empty array stays empty.
        if(commodityList.size() > 0) {
            Map<String, Object> maps = new ArrayMap<String, Object>();
            commodityList.add(maps);
        }
    }

    private void initView() {
        zrcListView = (EasyRecyclerView) view.findViewById(R.id.zListView);
        topTag = (ImageView) view.findViewById(R.id.top_tag);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.reload_layout);
        reloadText = (TextView) view.findViewById(R.id.reload_text);
        reloadImage = (ImageView) view.findViewById(R.id.reload);

        linearLayoutManager = new LinearLayoutManager(context);
        zrcListView.setLayoutManager(linearLayoutManager);
        zrcListView.setRefreshing(false,false);

        // Only the first tab gets the recommending adapter, which draws position 4 as the
        // recommendation row built from commodityList.
        if(fragmentPosition == 0) {
            adapter = new IndexNewsAdapter(context, true, commodityList);
        }else{
            adapter = new IndexNewsAdapter(context);
        }
        zrcListView.setProgressView(R.layout.view_progress);
        zrcListView.setAdapterWithProgress(adapter);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.e("setOnItemClickListener","position:"+position);
                // Click positions index newsList directly because refreshData and loadData add the
                // same items to both; indexFragment must be set by the owner before any item is
                // clicked.
                if (fragmentPosition == 0) {
                    // position 4 holds the recommendation row, not a news item
                    if(position != 4) {
                        IndexNewsNew news = newsList.get(position);
                        indexFragment.mainActivity.donghua(view,news,JUMP_FROM, channelKey);
                    }
                } else {
                    IndexNewsNew news = newsList.get(position);
                    indexFragment.mainActivity.donghua(view,news,JUMP_FROM, channelKey);
                }
            }
        });
        //监听滚动状态加载图片
        zrcListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image requests are held for any state other than idle and resumed once scrolling
                // settles, so only the final position starts loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 图片开始加载
                    Glide.with(context).resumeRequests();

                    // Show the back-to-top tag once the list is scrolled past the sixth item
                    if (linearLayoutManager.findFirstVisibleItemPosition() >= 6) {
                        topTag.setVisibility(View.VISIBLE);
                        topTag.animate().translationY(0)
                                .setInterpolator(new AccelerateInterpolator(2))
                                .start();
                    } else {
                        // Slides the tag down by its own height plus 24dp; it stays VISIBLE and is
                        // only moved. Example: height 120px and density 2 give translationY
                        // 120+48=168.
                        topTag.animate().translationY(topTag.getHeight() + ScreenParamUtil.dip2px(context, 24))
                                .setInterpolator(new AccelerateInterpolator(2))
                                .start();
                    }
                } else {
                    // 图片开始暂停加载
                    Glide.with(context).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Each time the footer is reached a LOAD task is started, whose end time comes from the
        // last shown item.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                new GetIndexNewsListTask().execute(LOAD);
            }
        });
        adapter.setNoMore(R.layout.view_nomore, new RecyclerArrayAdapter.OnNoMoreListener() {
            @Override
            public void onNoMoreShow() {
            }

            @Override
            public void onNoMoreClick() {
                // Resumes the load-more footer that onPostExecute paused after a failed page.
                adapter.resumeMore();
            }
        });
        adapter.setError(R.layout.view_error,  new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
            }

            @Override
            public void onErrorClick() {
                // Same as the no-more footer: resuming lets the footer request the page again.
                adapter.resumeMore();
            }
        });

        topTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zrcListView.getRecyclerView().scrollToPosition(0);
                if (indexFragment != null) {
                    indexFragment.autoExpand();
                }
            }
        });

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload prompt always refreshes from the top, even when the failed request
                // was a load-more.
                new GetIndexNewsListTask().execute(REFRESH);
            }
        });
    }

    /**
     * One request per instance: onPreExecute fixes the end time and refresh generation on the UI
     * thread, doInBackground calls getIndexNewsList and keeps the whole response in resultInfo,
     * and onPostExecute applies it on the UI thread.
     */
    class GetIndexNewsListTask extends AsyncTask<String, Void, String> {

        private String source;
        private Map<String, Object> resultInfo;
        private String loadTime;
        private int refreshGen;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            refreshGen = refreshCount;
            int size = newsList.size();//加载更多时endTime：当前界面显示的动态列表的最早发布时间
            // The recommendation placeholder has no time; when it ends the list, the news before it counts.
            if(size > 0 && newsList.get(size-1).getTime() == null) {
                size--;
            }
            // Example: items timed t1..t10 give loadTime t10. On the first tab with exactly four
            // news items the placeholder sits last at index 4, so size drops from 5 to 4 and t4 is
            // used. An empty list uses the current time, which a REFRESH does not send anyway.
            if(size > 0) {
                loadTime = newsList.get(size-1).getTime();
            }else {
                loadTime = TimeHelper.getCurrentTime();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            try {
                source = params[0];
                String endTime = "";
                if(REFRESH.equals(source)) {
                    //刷新
                    endTime = "";
                }else {
                    endTime = loadTime;
                }
                // The current time is sent with every call; endTime is empty for a refresh and the
                // last item's time for a load, and the page size comes from Configuration.
                resultInfo = api.getIndexNewsList(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(),
                        channelKey, context.getAreaCode(), endTime, Configuration.getPageSize()+"");
                // Only res_code is returned; the full response stays in resultInfo. An exception
                // returns null, and a null result ends in the catch branch of onPostExecute, which
                // shows the reload prompt.
                return StringHelper.convertToString(resultInfo.get("res_code"));

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isLoading = false;
            // The listener hears about every finished task, successful or not, before the response
            // is checked.
            if (onDataRefreshListener != null) {
                onDataRefreshListener.onRefreshComplate(fragmentPosition, channelKey);
            }
            try {
                // Success needs res_code "0" and a non-empty response map.
                if (result.equals("0") && (resultInfo!=null) && (!resultInfo.isEmpty()) && (!"null".equals(resultInfo))){
                    isLoaded = true;
                    if(REFRESH.equals(source)) {
                        refreshData(resultInfo);
                        reloadLayout.setVisibility(View.GONE);
                    }else{
                        // A page asked for before a refresh ended would follow the new list.
                        if (refreshGen == refreshCount) {
                            loadData(resultInfo);
                        }
                        reloadLayout.setVisibility(View.GONE);
                    }
                }else {
                    if(LOAD.equals(source)) {
                        // A failed page pauses the footer so its error view can offer a retry
                        // through onErrorClick.
                        adapter.pauseMore();
                    }
                    reloadLayout.setVisibility(View.VISIBLE);
                    reloadText.setText("点击重新加载");
                }
            }catch (Exception e) {
                e.printStackTrace();
                if(LOAD.equals(source)) {
                    adapter.pauseMore();
                }
                reloadLayout.setVisibility(View.VISIBLE);
                reloadText.setText("点击重新加载");
            }
        }

    }

    public void refreshData() {
        new GetIndexNewsListTask().execute(REFRESH);
    }

    /**
     * Replaces newsList and the adapter contents with news_list from the response; a missing or
     * empty news_list leaves both empty.
     */
    private void refreshData(Map<String, Object> initResInfo) {
        if((initResInfo != null) && (!initResInfo.isEmpty())) {
            if(newsList == null ) {
                newsList = new ArrayList<IndexNewsNew>();
            }else {
                newsList.clear();
            }
            // Any load-more that started before this point will be dropped when it returns,
            // because its stored generation no longer matches.
            refreshCount++;

            List<Map<String, Object>> newsInfo = (List<Map<String, Object>>) initResInfo.get("news_list");
            if(newsInfo != null && newsInfo.size() > 0) {
                for(Map<String, Object> news: newsInfo) {
                    IndexNewsNew n = context.mapObject2IndexNewsNew(news);
                    newsList.add(n);
                }
            }

            // Example: ten news items become eleven, with old indices 4..9 moved to 5..10 and an
            // empty IndexNewsNew at index 4, which IndexNewsAdapter draws by position alone. With
            // fewer than four items, no placeholder is added.
            if(fragmentPosition == 0) {
                if(newsList != null && newsList.size() >= 4) {
                    IndexNewsNew indexNewsNew = new IndexNewsNew();
                    newsList.add(4,indexNewsNew);
                }
            }

            adapter.clear();
            adapter.addAll(newsList);
        }
    }

    /**
     * Appends one page to newsList and to the adapter in the same order, which keeps click
     * positions aligned. A missing news_list throws here, and the catch branch of onPostExecute
     * handles it.
     */
    private void loadData(Map<String, Object> initResInfo) {
        List<Map<String, Object>> newsInfo = (List<Map<String, Object>>)initResInfo.get("news_list");
        List<IndexNewsNew> list = new ArrayList<IndexNewsNew>();
        for(Map<String, Object> news: newsInfo) {
            IndexNewsNew n = context.mapObject2IndexNewsNew(news);
            list.add(n);
        }
        newsList.addAll(list);
        adapter.addAll(list);
    }

    /**
     * Starts the first refresh when the tab becomes visible, but only if the view exists, no task
     * is running and nothing has loaded yet. isViewInit is cleared after every call, so only the
     * first hint after onCreateView can start it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e( "ColumnNewFragment","isVisibleToUser:"+isVisibleToUser);
        if (isVisibleToUser) {
            if(isViewInit) {
                if(!isLoading) {
                    if(!isLoaded) {
                        new GetIndexNewsListTask().execute(REFRESH);
                    }
                }
            }
        }
        isViewInit = false;
    }

    /**
     * Applies the same checks when the fragment is shown with show/hide; unlike setUserVisibleHint
     * it does not clear isViewInit.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e( "ColumnNewFragment","hidden:"+hidden);
        if (!hidden) {
            if(isViewInit) {
                if(!isLoading) {
                    if(!isLoaded) {
                        new GetIndexNewsListTask().execute(REFRESH);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open on the hosting BaseActivity.
        context.stopLoadingDialog();
    }

    /**
     * Implemented by the owner to learn that the tab at position, for channelKey, finished a
     * request.
     */
    public interface OnDataRefreshListener {
        void onRefreshComplate(int position, String channelKey);
    }

}

/*
 * Builds the home screen. On view creation it inflates the layout and wires the header scan
 * button, search bar, banner carousel, function grid, hot-recommend grid, product list and
 * last-played strip from static Cache fields. It then starts AsyncTasks that call the client
 * classes on a worker thread, store each response in a shared Map field, and bind adapters in
 * onPostExecute on the main thread. delayHandler holds one-off delayed jobs: hiding the strip,
 * pull refresh, a five-minute reload and the banner autoplay start. handler runs only the
 * repeating playTask page turner, and onDestroyView clears both handlers.
 */
package com.cyvotix.ui.index;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.BannerAdapter;
import com.cyvotix.adapter.IndexFunctionAdapter;
import com.cyvotix.adapter.IndexInfoListAdapter;
import com.cyvotix.adapter.IndexRecommentThreeAdapter;
import com.cyvotix.client.AdvertClient;
import com.cyvotix.client.FunctionClient;
import com.cyvotix.client.IndexClient;
import com.cyvotix.client.OrderClient;
import com.cyvotix.client.UserClient;
import com.cyvotix.playvideo.VodPlayerActivity;
import com.cyvotix.ui.BaseFragment;
import com.cyvotix.ui.qrcode.MipcaActivityCapture;
import com.cyvotix.ui.prompt.BindingPromptActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.JSONUtil;
import com.cyvotix.utils.SearchUtils;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.bribetor.icity.util.DisplayUtil;
import com.cyvotix.view.recyclerview.CenterScrollListener;
import com.cyvotix.view.recyclerview.RecyclerViewPager;
import com.cyvotix.view.recyclerview.ScaleLayoutManager;
import com.cyvotix.view.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页上
 */
public class IndexFragment extends BaseFragment {

    //顶部登录  绑定图片按钮
    private ImageView loginOrBinding;

    /**
     * Layout manager for the banner pager, built with a 0 px reserve converted through
     * DisplayUtil.dip2px.
     */
    private ScaleLayoutManager scaleLayoutManager;

    //banner
    private BannerAdapter bannerAdapter;
    /**
     * playTask advances this pager by incrementing its public mSmoothScrollTargetPosition field
     * directly.
     */
    private RecyclerViewPager bannerRecycler;

    //顶部功能键
    private RecyclerView functionRecycler;
    private IndexFunctionAdapter indexFunctionAdapter;

    //热推电影
    private RecyclerView recommendRecycler;
    private RelativeLayout layout_hot_push;//是否显示该布局的区域
    private IndexRecommentThreeAdapter indexRecommentThreeAdapter;
    /**
     * Replaced by the list from each successful recommend response rather than appended to, so the
     * grid shows only the latest result.
     */
    private List<Map<String, Object>> indexRecommentList = new ArrayList<>();

    //产品列表
    private RecyclerView productRecycler;
    /**
     * Like the recommend list, this is swapped for the response's "recommendList" on every
     * successful load.
     */
    private List<Map<String, Object>> indexInfoList = new ArrayList<>();
    private IndexInfoListAdapter indexInfoListAdapter;


    //点击搜索进入搜索页面
    private LinearLayout search;
    private TextView searchWord;
    //是否正在播放中的banner
    public boolean isPlaying;
    /**
     * Carries only the banner autoplay loop; banner touches and short banners remove work from it,
     * and onDestroyView removes playTask.
     */
    private Handler handler = new Handler();
    //延时刷新与隐藏任务
    private Handler delayHandler = new Handler();
    /**
     * Gap in milliseconds between consecutive banner page turns once autoplay is running; the
     * first turn uses a separate 5000 ms delay.
     */
    private int millisecond = 3000;

    private Dialog bottomDialog;
    private GestureDetector mGestureDetector;

    //最后浏览的影片按钮与事件
    private RelativeLayout last_movie_layout;
    private TextView lastMovieName;
    private LinearLayout lastClose;
    private ImageView lastImg;

    /*
     * 下拉刷新的组件*/
    private AppBarLayout app_bar;
    private SpringView springView;
    private static final int SUCCESS_RESULT = 1;
    private static final int FAIL_RESULT = 2;
    private static final int CUSTOM_RESULT = 3;
    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult to open the scanner.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 0x01;//相机权限
    public String accessToken;
    private Map<String, Object> logresInfo = new HashMap<>();
    private Map<String, Object> resInfo = new HashMap<>();
    /**
     * The response maps are written in doInBackground on a worker thread and read in onPostExecute
     * on the main thread; two overlapping tasks of the same kind write to the same field.
     */
    private Map<String, Object> resInfoOrder;
    private Map<String, Object> resInfoBanner;
    private Map<String, Object> resIndexInfo;
    private Map<String, Object> resIndexRecomment;
    private UserClient userClient;
    private Map<String, Object> resScreenInfo;
    private List<Map<String, Object>> BannerList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base fragment's view is reused when it returns one; only a null result causes
        // fragment_index to be inflated here.
        contentView = super.onCreateView(inflater, container,
                savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(
                    R.layout.fragment_index, container, false);
        }
        // 加载数据
        loadCache();
        // loadCache runs first, then initView, which reads Cache fields such as INDEX_SEARCH_LIST,
        // INDEX_FUNCTION_LIST and LASTPLAYLOG and needs contentView already set.
        initView();
        return contentView;
    }

    /*
     * 加载界面元素*/
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        //顶部页面的组件
        loginOrBinding = (ImageView) findViewById(R.id.loginorbinding);
        // Cache.USER_TYPE "1" hides the button and gives it an empty listener, "2" shows the scan
        // icon that goes through the camera permission check, and any other value hides it;
        // onResume repeats the same branches so the button follows changes made on other screens.
        if ("1".equals(Cache.USER_TYPE)) {//未登录
            loginOrBinding.setVisibility(View.GONE);
            loginOrBinding.setImageResource(R.drawable.index_login);
            loginOrBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if ("2".equals(Cache.USER_TYPE)) {//已登录未绑定
            loginOrBinding.setVisibility(View.VISIBLE);
            loginOrBinding.setImageResource(R.drawable.index_saoma);
            loginOrBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions();
                }
            });
        } else {
            loginOrBinding.setVisibility(View.GONE);
        }


        //热推电影的布局设置
        layout_hot_push = (RelativeLayout) findViewById(R.id.layout_hot_push);
        //热门搜索
        search = (LinearLayout) findViewById(R.id.search);
        searchWord = (TextView) findViewById(R.id.search_word_tetx);
        // Reads the first entry of INDEX_SEARCH_LIST, so that list must hold at least one element
        // here; appending "" turns the value into text, and a missing key becomes the text "null".
        searchWord.setHint(Cache.INDEX_SEARCH_LIST.get(0).get("keyWord") + "");

        //banner部分
        bannerRecycler = (RecyclerViewPager) findViewById(R.id.banner_recycler);
        //页面滚动可不可以预留的透明区
        scaleLayoutManager = new ScaleLayoutManager(DisplayUtil.dip2px(getActivity(), 0));
        // CenterScrollListener is attached before the layout manager is set; nested scrolling is
        // then turned off so the outer scrolling container handles vertical drags.
        bannerRecycler.addOnScrollListener(new CenterScrollListener());
        bannerRecycler.setLayoutManager(scaleLayoutManager);
        bannerRecycler.setNestedScrollingEnabled(false);//设置在不滑动的时候可以滑动item，获取touch事件
        //功能键
        functionRecycler = (RecyclerView) findViewById(R.id.function_recycler);
        functionRecycler.setNestedScrollingEnabled(false);//设置在不滑动的时候可以滑动item，获取touch事件

        // The function grid gets an adapter only when the cached list is non-empty; otherwise the
        // recycler stays without one.
        if (Cache.INDEX_FUNCTION_LIST != null && Cache.INDEX_FUNCTION_LIST.size() > 0) {
            indexFunctionAdapter = new IndexFunctionAdapter(getActivity(), Cache.INDEX_FUNCTION_LIST);
            GridLayoutManager gridLayoutManager;
            // With a horizontal grid the span count is the number of rows, so 12 entries give two
            // rows of six scrolling sideways, while 9 entries give a single row of nine.
            if (Cache.INDEX_FUNCTION_LIST.size() >= 10) {
                gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            }
            gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            functionRecycler.setLayoutManager(gridLayoutManager);
            functionRecycler.setAdapter(indexFunctionAdapter);
        }


        //热推电影
        recommendRecycler = (RecyclerView) findViewById(R.id.recommend_recycler);
        // Recommendations appear three per row, with SpaceItemDecoration(8, 4) adding the spacing
        // between cells.
        recommendRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recommendRecycler.addItemDecoration(new SpaceItemDecoration(8, 4));
        recommendRecycler.setNestedScrollingEnabled(false);//设置在不滑动的时候可以滑动item，获取touch事件


        /*
         *产品信息
         */
        productRecycler = (RecyclerView) findViewById(R.id.product_recycler);
        // Products are listed vertically; the adapter is attached later by AsyGetIndexInfo once
        // data arrives.
        productRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        productRecycler.setNestedScrollingEnabled(false);//设置在不滑动的时候可以滑动item，获取touch事件
        //banner广告请求接口
        new AsyGetAdvertList().execute("");

        //热推电影请求接口
        new AsyGetIndexRecomment().execute("");
        //产品信息接口
        new AsyGetIndexInfo().execute("");
        //订单列表
        if (Cache.USER_TYPE.equals("3") && Cache.USER_ACCOUNT != null && !Cache.USER_ACCOUNT.isEmpty()) {
            // Order and screen-state requests run only for USER_TYPE "3" with a non-empty account,
            // and neither is repeated by pull refresh or the five-minute reload.
            new AsyGetOrderList().execute("");
            new AsyGetScreenOrderInfo().execute("");
        }
        //搜索栏点击事件
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches with the same first cached keyword that is shown as the hint, so the
                // hint and the search term always match.
                SearchUtils.search(getActivity(), Cache.INDEX_SEARCH_LIST.get(0).get("keyWord") + "");
            }
        });
        //最后播放的影片
        last_movie_layout = (RelativeLayout) findViewById(R.id.last_movie_layout);
        lastMovieName = (TextView) findViewById(R.id.last_movie_name);
        lastClose = (LinearLayout) findViewById(R.id.last_close);
        lastImg = (ImageView) findViewById(R.id.last_image);
        // The last-played strip appears only when LASTPLAYLOG has entries, showing its "movieName"
        // value.
        if (Cache.LASTPLAYLOG != null && Cache.LASTPLAYLOG.size() > 0) {
            last_movie_layout.setVisibility(View.VISIBLE);
            lastMovieName.setText(Cache.LASTPLAYLOG.get("movieName") + "");
        } else {
            last_movie_layout.setVisibility(View.GONE);
        }
        //关闭组件
        lastClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                last_movie_layout.setVisibility(View.GONE);
            }
        });
        //最后浏览的影片
        lastMovieName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // movieId is read from Cache when the click happens, not when the view is built,
                // so it follows any later change to LASTPLAYLOG.
                String index_search_click_url = Cache.LASTPLAYLOG.get("movieId") + "";
                //播放
                play(index_search_click_url);
            }
        });
        // The thumbnail starts playback the same way the title does.
        lastImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String index_search_click_url = Cache.LASTPLAYLOG.get("movieId") + "";
                //播放
                play(index_search_click_url);
            }
        });
        /*
         *定时释放最后浏览条目
         */
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the strip 8000 ms after initView whatever the user does; if the view is
                // destroyed first, onDestroyView removes this job from delayHandler.
                last_movie_layout.setVisibility(View.GONE);

            }
        }, 8000);

        //启动刷新
        app_bar = contentView.findViewById(R.id.appbar);
        springView = contentView.findViewById(R.id.pullrefreshlayout);
        // FOLLOW makes the refresh header move with the dragged content.
        springView.setType(SpringView.Type.FOLLOW);
        /*
         * 启动监听刷新*/
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh waits 1000 ms on delayHandler, then starts the banner, recommend and
                // product tasks, but not the order or screen-state tasks.
                delayHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        new AsyGetAdvertList().execute("");

                        new AsyGetIndexRecomment().execute("");
                        new AsyGetIndexInfo().execute("");

                        // The refresh indicator is closed right after the tasks are started,
                        // without waiting for their results.
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);

            }

            @Override
            public void onLoadmore() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
            }
        });
        /*
         * 监听*/
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Pull refresh is allowed only while the app bar is fully expanded at offset 0;
                // any collapse offset disables it until the bar returns to 0.
                if (i == 0) {
                    springView.setEnable(true);
                } else {
                    springView.setEnable(false);
                }
            }
        });
        /*
         * 刷新样式*/
        springView.setHeader(new DefaultHeader(getActivity()));
        //约五分钟后再次刷新
        delayHandler.postDelayed(new Runnable() {
            // 300000 ms is five minutes; this reload is posted once per initView and does not
            // reschedule itself, so it runs a single time.
            @Override
            public void run() {
                //广告图片
                new AsyGetAdvertList().execute("");
                //热推电影
                new AsyGetIndexRecomment().execute("");

                //产品信息
                new AsyGetIndexInfo().execute("");

            }
        }, 300000);

    }


    /***
     * 动态请求相机动态权限
     */
    public void requestPermissions() {
        // Without the camera permission, a request is sent and the scanner is opened later from
        // onRequestPermissionsResult; with the permission already granted, the scanner opens at
        // once.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //没有权限，申请权限
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
        } else {
            //有权限，打开扫码页面
            Intent intent = new Intent();
            intent.setClass(getActivity(), MipcaActivityCapture.class);
            // FLAG_ACTIVITY_CLEAR_TOP means that if the scanner activity is already in the task,
            // the activities above it are finished instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /***
     * 请求摄像头授权回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the superclass; a denied or empty camera result
        // does nothing, so the user must tap the button again.
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //如果权限被打开，直接开启相机扫描
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the player with the movie id passed as a String extra named "movieId".
     */
    public void play(String movieId) {
        Intent intent = new Intent();
        intent.putExtra("movieId", movieId);
        intent.setClass(getActivity(), VodPlayerActivity.class);
        startActivity(intent);
    }

    //显示扫码dailog
    public void show_binding_dialog() {
        // Opens BindingPromptActivity with the String extra "type" set to "0".
        Intent intent = new Intent();
        intent.putExtra("type", "0");
        intent.setClass(getActivity(), BindingPromptActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Repeats the initView check on every resume, so a login or binding done elsewhere updates
        // the header button; this branch calls equals on Cache.USER_TYPE itself.
        if (Cache.USER_TYPE.equals("1")) {//未登录
            loginOrBinding.setVisibility(View.GONE);
            loginOrBinding.setImageResource(R.drawable.index_login);
            loginOrBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (Cache.USER_TYPE.equals("2")) {//已登录未绑定
            loginOrBinding.setVisibility(View.VISIBLE);
            loginOrBinding.setImageResource(R.drawable.index_saoma);
            loginOrBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions();
                }
            });
        } else {
            loginOrBinding.setVisibility(View.GONE);
        }
        // The superclass onResume runs only after the button has been updated.
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clearing delayHandler drops every pending one-off job: the strip hide, a pending
        // refresh, the five-minute reload and any pending autoplay start. Resetting isPlaying lets
        // the next view's banner load start autoplay again.
        delayHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(playTask);
        isPlaying = false;
        super.onDestroyView();
    }


    /*
     * 获取屏幕状态
     */

    private class AsyGetScreenOrderInfo extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Every task follows the same pattern: doInBackground returns "0000" when the
                // client call completes and "0001" on any exception, while the server's own
                // resCode is checked later in onPostExecute.
                FunctionClient functionClient = new FunctionClient();
                resScreenInfo = functionClient.getScreenState(Cache.USER_ID, Cache.USER_ACCOUNT, Cache.USER_MDN);
            } catch (Exception e) {
                e.printStackTrace();
                return "0001";
            }
            return "0000";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("0000")) {
                    // The server must report resCode "0000" before screenState is cast to String
                    // and stored in Cache.JILTSCREEN; a transport failure and a bad resCode both
                    // show the same toast.
                    if (resScreenInfo.get("resCode") != null && resScreenInfo.get("resCode").equals("0000")) {
                        Cache.JILTSCREEN = (String) resScreenInfo.get("screenState");
                    } else {

                        Toast.makeText(getActivity(),"服务器请求异常,请稍候重试!",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(),"服务器请求异常,请稍候重试!",Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any exception raised while handling the result, including from the cast or the
                // toast, is printed and ignored.
                e.printStackTrace();
            }
        }
    }

    /*
     * 获取用户订单聚合
     */

    private class AsyGetOrderList extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                //获取用户订单
                OrderClient orderClient = new OrderClient();
                // The order client takes both the user id and the account, which were checked
                // above to be non-empty before this task starts.
                resInfoOrder = orderClient.getOredrInfo(Cache.USER_ID, Cache.USER_ACCOUNT);
            } catch (Exception e) {
                e.printStackTrace();
                return "0001";
            }
            return "0000";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("0000")) {
                try {
                    // On resCode "0000" both order lists are stored in Cache and also serialized
                    // to JSON under matching keys, then passed together to savaInitParams in one
                    // call; any other resCode is dropped silently.
                    if (resInfoOrder.get("resCode") != null && resInfoOrder.get("resCode").equals("0000")) {
                        Map<String, Object> userBasicInfo = new HashMap<>();
                        //产品订单
                        Cache.INDEX_PRODUCTORDER_LIST = (List) resInfoOrder.get("productOrderList");
                        userBasicInfo.put("INDEX_PRODUCTORDER_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_PRODUCTORDER_LIST));
                        //点播订单
                        Cache.INDEX_MOVIEORDER_LIST = (List) resInfoOrder.get("moveOrderList");
                        userBasicInfo.put("INDEX_MOVIEORDER_LIST", JSONUtil.writeListMapJSONObject(Cache.INDEX_MOVIEORDER_LIST));
                        //保存
                        savaInitParams(userBasicInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //产品列表
    private class AsyGetIndexInfo extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                IndexClient indexClient = new IndexClient();
                resIndexInfo = indexClient.getIndexInfo(Cache.USER_ID);
            } catch (Exception e) {
                e.printStackTrace();
                return "0001";
            }
            return "0000";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("0000")) {
                try {
                    // A later response gets an adapter over its own list.
                    if (resIndexInfo.get("resCode") != null && resIndexInfo.get("resCode").equals("0000")) {
                        // Reads the "recommendList" key of the product response; both branches
                        // below build a new adapter over this list.
                        indexInfoList = (List<Map<String, Object>>) resIndexInfo.get("recommendList");
                        if (indexInfoListAdapter == null) {
                            indexInfoListAdapter = new IndexInfoListAdapter(getActivity(), indexInfoList);
                            productRecycler.setAdapter(indexInfoListAdapter);
                        } else {
                            productRecycler.setAdapter(indexInfoListAdapter = new IndexInfoListAdapter(getActivity(), indexInfoList));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 获取热门推荐信息
     */

    private class AsyGetIndexRecomment extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                IndexClient indexClient = new IndexClient();
                resIndexRecomment = indexClient.getIndexRecomment(Cache.USER_ID);
            } catch (Exception e) {
                e.printStackTrace();
                return "0001";
            }
            return "0000";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("0000")) {
                try {
                    if (resIndexRecomment.get("resCode") != null && resIndexRecomment.get("resCode").equals("0000")) {
                        // The recommend response uses the key "recommentList", which differs from
                        // the product response's key.
                        indexRecommentList = (List<Map<String, Object>>) resIndexRecomment.get("recommentList");
                        // An empty or missing list hides the hot-push area. A later non-empty
                        // list shows it again.
                        if (indexRecommentList == null || indexRecommentList.size() <= 0) {
                            layout_hot_push.setVisibility(View.GONE);
                        } else {
                            layout_hot_push.setVisibility(View.VISIBLE);
                        }
                        if (indexRecommentThreeAdapter == null) {
                            indexRecommentThreeAdapter = new IndexRecommentThreeAdapter(getActivity(), indexRecommentList);
                            recommendRecycler.setAdapter(indexRecommentThreeAdapter);
                        } else {
                            // Even when an adapter exists, a new one replaces it, so the grid
                            // never shows the earlier list.
                            recommendRecycler.setAdapter(indexRecommentThreeAdapter = new IndexRecommentThreeAdapter(getActivity(), indexRecommentList));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     *banner广告图
     */
    private class AsyGetAdvertList extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                AdvertClient advertClient = new AdvertClient();
                resInfoBanner = advertClient.getAdvertList(Cache.USER_ID, "01");
            } catch (Exception e) {
                e.printStackTrace();
                return "0001";
            }
            return "0000";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("0000")) {
                try {
                    if (resInfoBanner.get("resCode") != null && resInfoBanner.get("resCode").equals("0000")) {

                        // The banner list comes from the "adventList" key of the advert response.
                        BannerList = (List<Map<String, Object>>) resInfoBanner.get("adventList");
                        // A new adapter and touch listener are created on every successful load.
                        // An empty list hides the banner, and a later non-empty load shows it again.
                        if (BannerList != null && BannerList.size() > 0) {
                            bannerRecycler.setVisibility(View.VISIBLE);
                            bannerAdapter = new BannerAdapter(getActivity(), BannerList);
                            bannerRecycler.setAdapter(bannerAdapter);
                            bannerAdapter.setOnItemTouchListener(new BannerAdapter.OnItemTouchListener() {
                                @Override
                                public void onItemTouch(View view, int position) {
                                    // Touching a banner removes the pending page turn, but
                                    // isPlaying stays true, so a later banner load does not
                                    // restart autoplay unless its list has two or fewer items or
                                    // onDestroyView has reset the flag.
                                    handler.removeCallbacks(playTask);
                                }
                            });
                            // With more than two items the pager jumps to index 2 without
                            // animation; with five items it starts on the third, and with two or
                            // fewer it stays at 0.
                            if (bannerAdapter.getItemCount() > 2) {
                                bannerRecycler.scrollToPosition(2);
                            }
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs 3000 ms after the adapter is set. If autoplay is
                                    // not running and there are more than two items, the first
                                    // page turn comes 5000 ms later. If autoplay is already
                                    // running it keeps going, and it is stopped only when the
                                    // new banner has two items or fewer.
                                    if (!isPlaying && bannerAdapter != null && bannerAdapter.getItemCount() > 2) {
                                        handler.postDelayed(playTask, 5000);
                                        isPlaying = true;
                                    } else if (isPlaying && (bannerAdapter == null || bannerAdapter.getItemCount() <= 2)) {
                                        // This clears everything queued on handler, including
                                        // playTask, which stops the page-turn loop.
                                        handler.removeCallbacksAndMessages(null);
                                        isPlaying = false;
                                    }
                                }
                            }, 3000);
                        } else {
                            bannerRecycler.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }


    }

    //自动播放
    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Pre-incrementing the pager's target position makes each tick move one page forward;
            // a target of 2 becomes 3, then 4 three seconds later. This code never compares the
            // position with the item count.
            bannerRecycler.smoothScrollToPosition(++bannerRecycler.mSmoothScrollTargetPosition);
            // Re-posting itself keeps the loop going every millisecond value (3000 ms) until
            // playTask is removed from handler by a banner touch, a short banner list or
            // onDestroyView.
            handler.postDelayed(this, millisecond);
        }
    };


}

/*
 * Shows recommended circles in a pull-to-refresh list that also loads further pages as the user
 * scrolls near its end. On start a posted task shows the refresh spinner and requests page 1, and
 * a swipe does the same. The request callback sends REFRESH responses to refreshData, which
 * replaces searchResultList and switches between the result area and the empty-state frame, and
 * LOAD responses to loadMoreData, which appends. pageNum, loading and loadFlag are shared between
 * the scroll listener and the callbacks to pick the next page, avoid overlapping scroll-triggered
 * loads and stop after a short page. Tapping a circle opens its content list with the circle's key
 * and name.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CircleRecommendActivity extends BaseActivity {

    private BaseActivity context;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView center_title;
    private TextView topLine;
    /**
     * Stays hidden until a refresh returns at least one row.
     */
    private RelativeLayout resultRl;//搜索结果View
    private RecyclerView searchResultRv; //搜索列表
    /**
     * Shown by refreshData when a refresh returns no rows, and hidden again when one returns some.
     */
    private RelativeLayout blackFrame; //黑色框（没数据时显示）
    private ImageView blackImg; //黑色图（没数据时显示）

    /**
     * Next page to request: loadData sets it to 1 for REFRESH, and onSuccess then moves it past
     * the page just received.
     */
    private int pageNum=1;
    private Boolean loading = false;  //正在加载标志，防止多次重复加载
    private boolean loadFlag = true;  //true表示要继续加载，false表示已经加载全部数据，不要再加载了(可能因为后台异常也会加载失败)
    /**
     * With 30 rows loaded, the next page is requested once the last visible index reaches 25,
     * since 30 < 25 + 6.
     */
    public static final int VISIBLE_THRESHOLD = 6; //还剩下6项就要加载下一页的数据了
    // 请求类型
    private static final String REFRESH = "1";
    private static final String LOAD = "2";
    /**
     * Held by reference by the adapter; refreshData clears and refills it, loadMoreData appends to
     * it.
     */
    private List<Map<String, Object>> searchResultList=new ArrayList<>();
    private ResultRecyclerAdapter resultRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_recommend);
        context=this;
        initView();
    }

    private void initView(){
        initTopView();
        initRecyclerView();
        initBlackView();
    }

    private void initTopView(){

        center_title = (TextView) findViewById(R.id.center_title);
        topLine = (TextView) findViewById(R.id.top_line);
        center_title.setText("推荐圈子");
    }

    private void initBlackView(){
        blackFrame = (RelativeLayout) findViewById(R.id.black_frame);
        blackImg = (ImageView) findViewById(R.id.black_img);
    }

    private void initRecyclerView(){
        resultRl = (RelativeLayout) findViewById(R.id.result_rl);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        searchResultRv = (RecyclerView) findViewById(R.id.search_result_rv);

        // Hidden until the first refresh shows whether there are any rows.
        resultRl.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        searchResultRv.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的

        //设置刷新时动画的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        // A swipe restarts from page 1 and replaces the list through refreshData.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("getAllRecommendCircle", "onRefresh");
                loadData(REFRESH);
            }
        });
        // Posted so it runs after the layout is attached, when setRefreshing(true) can show the
        // spinner; this is the only place the first page is requested.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                Log.e("getAllRecommendCircle", "run");
                mSwipeRefreshLayout.setRefreshing(true);
                loadData(REFRESH);
            }
        });

        //为RecyclerView添加自定义的滚动监听器
        searchResultRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();//总共有多少条
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();//最后显示的条目的下标
                // loading is set before the request so further scroll events do not start another
                // page; only LOAD callbacks clear it, and loadFlag false after a short page ends
                // paging.
                if (loadFlag && !loading && (totalItemCount < lastVisibleItem + VISIBLE_THRESHOLD)) {//最后显示的条目的下标+6>总数据的个数，开始加载下一页数据
                    loading = true;
                    loadData(LOAD);
                    Log.e("getAllRecommendCircle", "LOAD MORE");
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(final String loadType) {
        Log.e("getAllRecommendCircle", "loadType="+loadType);
        // Only pageNum is reset for REFRESH; loading and loadFlag keep their values until a
        // callback changes them.
        if (loadType.equals(REFRESH)) {
            pageNum = 1;
        }
        // Sends user id, account and area code from BaseActivity, then page number and page size
        // as strings.
        IcityClient.getInstance().getAllRecommendCircle(getUserId_2(),
                getUserAccount(), getAreaCode(), "" + pageNum,
                "" + Configuration.getPageSize(),
                new MapResponseCallBack(){

                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Only a LOAD clears loading, since only the scroll listener sets it. The
                        // spinner stops in either case, and pageNum is unchanged so a retry asks
                        // for the same page.
                        if (loadType.equals(LOAD)) {
                            loading = false;
                        }
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(String msg) {

                        // Stops the spinner and, for LOAD, clears loading like onError; unlike
                        // onError it also shows a toast.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (loadType.equals(LOAD)) {
                            loading = false;
                        }
                        Toast.makeText(activity, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        // Set before the branch. A REFRESH that requested page 1 leaves
                        // pageNum at 2, so the next LOAD asks for page 2.
                        pageNum = loadType.equals(REFRESH) ? 2 : pageNum + 1;
                        // Stops the spinner for both request types, since a LOAD response also
                        // arrives here.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // REFRESH replaces the list; LOAD appends and then clears loading so
                        // scrolling can trigger the next page.
                        if(loadType.equals(REFRESH)){//刷新
                            refreshData(resMap);
                        } else {//加载更多
                            loadMoreData(resMap);
                            loading = false;
                        }
                        List<Map<String, Object>> list= (List<Map<String, Object>>) resMap.get("data");
                        // With a page size of 10, a 10-row page keeps loadFlag true, while a 4-row
                        // page or a null list sets it false and stops further loads.
                        if(list!=null&&list.size()>=Configuration.getPageSize()){
                            loadFlag = true;
                        }else{
                            loadFlag = false;
                        }
                        Log.e("getAllRecommendCircle", resMap.toString());
                    }
                });
    }

    /**
     * 获取更多
     * @param result
     */
    private void loadMoreData(Map<String, Object> result){
        // A null list adds nothing, but the adapter is still created or notified.
        List<Map<String, Object>> list= (List<Map<String, Object>>) result.get("data");
        if (list != null) {
            searchResultList.addAll(list);
        }
        if (resultRecyclerAdapter == null) {
            resultRecyclerAdapter = new ResultRecyclerAdapter(context, searchResultList);
            searchResultRv.setAdapter(resultRecyclerAdapter);
        } else {
            resultRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void refreshData(Map<String, Object> result){

        List<Map<String, Object>> list= (List<Map<String, Object>>) result.get("data");
        // A null or empty first page hides the result area, shows the empty-state frame and a
        // toast; otherwise the two views swap back.
        if(list == null || list.size()==0){
            resultRl.setVisibility(View.GONE);
            blackFrame.setVisibility(View.VISIBLE);
            Toast.makeText(context, "搜索结果为空~~~~", Toast.LENGTH_SHORT).show();
        }else{
            blackFrame.setVisibility(View.GONE);
            resultRl.setVisibility(View.VISIBLE);
        }
        // Cleared before adding so a refresh replaces old rows, and an empty result leaves the
        // list empty rather than keeping earlier rows.
        searchResultList.clear();
        if (list != null) {
            searchResultList.addAll(list);
        }
        // The first response to reach here creates and attaches the adapter, even if it holds no
        // rows; later ones only notify it.
        if (resultRecyclerAdapter == null) {
            resultRecyclerAdapter = new ResultRecyclerAdapter(context, searchResultList);
            searchResultRv.setAdapter(resultRecyclerAdapter);
        } else {
            resultRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each circle summary map to a row, reading the activity's list by reference so appends
     * and clears show after a notify call.
     */
    public class ResultRecyclerAdapter extends RecyclerView.Adapter<ResultRecyclerAdapter.MyViewHolder> {

        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;

        public ResultRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
            this.mContext = context;
            this.mDatas = datas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * 将数据与界面进行绑定的操作
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Final so the click listener keeps the map of the row it was bound for.
            final Map<String, Object> map = mDatas.get(position);

            holder.circleName.setText(StringHelper.convertToString(map.get("COMMUNITY_NAME")));
            holder.circleDesc.setText(StringHelper.convertToString(map.get("COMMUNITY_DESC")));

            // An empty COMMUNITY_IMG loads default_image; otherwise the URL loads. Both get
            // rounded corners with a 4 dip radius passed through DisplayUtil.dip2px, zero margin
            // and all four corners.
            String circleImg=StringHelper.convertToString(map.get("COMMUNITY_IMG"));
            if("".equals(circleImg)){
                Glide.with(mContext).load(R.drawable.default_image)
                        .bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4), 0,
                                RoundedCornersTransformation.CornerType.ALL))
                        .into(holder.circleImg);
            }else {
                Glide.with(mContext).load(circleImg)
                        .bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4), 0,
                                RoundedCornersTransformation.CornerType.ALL))
                        .into(holder.circleImg);
            }

            // Opens CircleContentListActivity with COMMUNITY_INFO_KEY under "key" and
            // COMMUNITY_NAME under "name".
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CircleContentListActivity.class);
                    intent.putExtra("key",StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
                    intent.putExtra("name",StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                    startActivity(intent);
                }
            });
        }

        /**
         * 创建ViewHolder
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
            // the layout params.
            View view = inflater.inflate(R.layout.item_circle_summary_layout, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        /**
         * Looks up the row's image, name, description and frame once per inflated row so binding
         * does not search again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout frame;
            ImageView circleImg;
            TextView circleName;
            TextView circleDesc;

            public MyViewHolder(View view) {
                super(view);

                frame = (RelativeLayout) view.findViewById(R.id.frame);
                circleImg = (ImageView) view.findViewById(R.id.circle_img);
                circleName = (TextView) view.findViewById(R.id.circle_name);
                circleDesc = (TextView) view.findViewById(R.id.circle_desc);
            }
        }

    }
}

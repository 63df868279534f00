/*
 * Shows a paged, pull-to-refresh list of circle categories, where each row holds a nested list of
 * the circles in that category, fetched through IcityClient.getAllCommunityClass. A refresh is
 * posted once the layout is ready, swipe-to-refresh can start another, and scrolling near the end
 * starts a load-more. All three go through loadData, whose callbacks share the page number, an
 * in-flight flag, a request sequence and a has-more flag. Successful responses either replace or
 * extend circleList, which is the one list the outer adapter holds, and each outer row builds its
 * own inner adapter from that row's communityList.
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

public class CircleFindActivity extends BaseActivity {
    private BaseActivity context;

    private TextView center_title,topLine;
    private RelativeLayout searchBtn,blackFrame,circleRl;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView circleListRv;
    private ImageView searcchImg,blackImg;

    /**
     * Next page to request, counted from 1. A refresh resets it to 1, and only a successful,
     * non-stale response advances it, so a failed load-more asks for the same page again.
     */
    private int pageNum = 1;
    /**
     * Set just before a load-more or refresh request and cleared when the latest request
     * responds. This stops repeated scroll callbacks from sending duplicate requests for the same page.
     */
    private Boolean loading = false;
    /**
     * Bumped by each refresh, so responses to requests sent before it are ignored.
     */
    private int requestSeq = 0;
    /**
     * Whether more pages are expected. It starts true and is reset after each success from whether
     * the returned page was full.
     */
    private boolean loadFlag = true;
    private static final String REFRESH = "1";
    private static final String LOAD = "2";
    /**
     * Number of rows from the end of the list at which the last visible row starts a load-more.
     */
    public static final int VISIBLE_THRESHOLD = 6;

    /**
     * Shared by reference with CircleRecyclerAdapter, so it is cleared and refilled in place
     * rather than reassigned, and notifyDataSetChanged is enough to show the change.
     */
    private List<Map<String, Object>> circleList = new ArrayList<Map<String, Object>>();
    /**
     * Created by the first successful response of either kind and reused after that.
     */
    private CircleRecyclerAdapter circleRecyclerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_find);
        context = this;

        initView();
    }

    private void initView(){
        initTopView();
        initSearchView();
        initRecyclerView();
        initBlackView();
    }

    private void initBlackView(){
        blackFrame = (RelativeLayout) findViewById(R.id.black_frame);
        blackImg = (ImageView) findViewById(R.id.black_img);
    }

    private void initTopView() {
        center_title = (TextView) findViewById(R.id.center_title);
        topLine = (TextView) findViewById(R.id.top_line);

        topLine.setVisibility(View.GONE);
        center_title.setText("找圈子");
    }

    private void initSearchView() {
        searchBtn = (RelativeLayout) findViewById(R.id.search_btn);
        searcchImg = (ImageView) findViewById(R.id.searcch_img);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CircleSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initRecyclerView() {
        //上面的内容
        circleRl = (RelativeLayout) findViewById(R.id.circle_rl);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
        circleListRv = (RecyclerView) findViewById(R.id.circle_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        circleListRv.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("getAllRecommendCircle","onRefresh");
                loadData(REFRESH);
            }
        });

        // Posting defers the first refresh until the layout is attached, so the spinner can be
        // shown while it loads.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                Log.e("getAllRecommendCircle","run");
                mSwipeRefreshLayout.setRefreshing(true);
                loadData(REFRESH);
            }
        });

        circleListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    //判断是否滚动到底部和是否有更多数据
                    if (loadFlag && !loading && totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD)) {
                        loading = true;
                        loadData(LOAD);
                        Log.e("getAllRecommendCircle","LOAD MORE");
                    }
            }
        });
    }

    //加载数据
    private void loadData(final String loadType){
        Log.e("getAllRecommendCircle","loadType="+loadType);
        // Only a refresh resets the page and bumps requestSeq. A load-more keeps the current
        // sequence, so its response is dropped if a refresh starts while it is in flight.
        if(loadType.equals(REFRESH)) {
            pageNum = 1;
            loading = true;
            requestSeq++;
        }
        // Captured per request. Each callback compares it with the live requestSeq and returns
        // early if a newer refresh was issued, leaving loading and the spinner to that refresh's
        // own response.
        final int seq = requestSeq;
        IcityClient.getInstance().getAllCommunityClass(getUserId_2(),pageNum+"",Configuration.getPageSize()+"", new MapResponseCallBack() {
            @Override
            public void onError(Throwable error) {
                if(seq != requestSeq) return;
                loading = false;
                if(mSwipeRefreshLayout != null ){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            // Unlike onError, a failure reported by the server also shows a toast. Neither failure
            // path changes pageNum or loadFlag.
            @Override
            public void onFail(String message) {
                if(seq != requestSeq) return;
                loading = false;
                if(mSwipeRefreshLayout != null ){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                Toast.makeText(activity, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
            }

            // Responses from before the latest refresh are dropped. Otherwise pageNum is advanced
            // first, so after page 1 loads the next load-more requests page 2.
            @Override
            public void onSuccess(Map result) {
                if(seq != requestSeq) return;
                //记录加载页码
                pageNum++;

                if(mSwipeRefreshLayout != null ){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                loading = false;
                // A refresh replaces the list, while a load-more appends to it.
                if(loadType.equals(REFRESH)){
                    refreshData(result);
                }else {
                    loadMoreData(result);
                }

                // loadFlag follows the size of the returned page. With a page size of 10, a page
                // of 10 keeps load-more enabled, while a page of 7 or a missing data list turns it
                // off until a later success turns it back on.
                List<Map<String, Object>>  marketList = (List<Map<String, Object>>) result.get("data");
                if(marketList != null && marketList.size() >= Configuration.getPageSize()){
                    loadFlag = true;
                }else{
                    loadFlag = false;
                }

                Log.e("getAllRecommendCircle",result.toString());
            }

            @Override
            public void onResponse(Map responseMap) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    //加载更多的数据
    private void loadMoreData(Map<String, Object> result){
        // Appends the page to the shared list without touching the empty-state frame, so an empty
        // load-more page leaves the list as it is.
        List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("data");
        //这个是分页列表，所以只要在这上面加载更多数据即可
        if(list != null){
            circleList.addAll(list);
        }

        if(circleRecyclerAdapter == null){
            circleRecyclerAdapter = new CircleRecyclerAdapter(context,circleList);
            circleListRv.setAdapter(circleRecyclerAdapter);
        }else{
            circleRecyclerAdapter.notifyDataSetChanged();
        }
    }

    //刷新页面信息
    private void refreshData(Map<String, Object> result){
        //01.解析数据
        List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("data");
        // Empty or missing data on refresh hides the list, shows the blank frame and a toast. The
        // list is still cleared below, so old rows do not remain behind the blank frame.
        if(list != null && list.size() != 0){
            blackFrame.setVisibility(View.GONE);
            circleListRv.setVisibility(View.VISIBLE);
        }else{
            circleListRv.setVisibility(View.GONE);
            blackFrame.setVisibility(View.VISIBLE);
            Toast.makeText(context, "结果为空~~~~", Toast.LENGTH_SHORT).show();
        }
        circleList.clear();
        if(list != null){
            circleList.addAll(list);
        }

        //02.绑定到控件上
        if(circleRecyclerAdapter == null){
            circleRecyclerAdapter = new CircleRecyclerAdapter(context,circleList);
            circleListRv.setAdapter(circleRecyclerAdapter);
        }else{
            circleRecyclerAdapter.notifyDataSetChanged();
        }
    }

    //一级列表
    public class CircleRecyclerAdapter extends RecyclerView.Adapter<CircleRecyclerAdapter.MyViewHolder> {

        /**
         * One row per category map. mDatas is the activity's circleList itself, not a copy made
         * here.
         */
        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;

        public CircleRecyclerAdapter(Context context ,List<Map<String, Object>> list){
            this.mContext = context;
            this.mDatas = list;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Binds a category row: its NAME in bold, a nested vertical list built from its
         * communityList, and a more button that opens CircleSubListActivity with the category's
         * CATEGORY_KEY.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final Map<String, Object> map =mDatas.get(position);

            String className = StringHelper.convertToString(map.get("NAME"));
            holder.classNameTv.setText(className);

            final List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("communityList");

            holder.classNameTv.getPaint().setFakeBoldText(true);

            // A new layout manager and inner adapter are made on every bind, so a recycled row
            // never keeps the previous category's circles.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            holder.subCircleRv.setLayoutManager(layoutManager);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            // Visibility is set in both branches because holders are recycled: a row hidden for an
            // empty category must be shown again when it is reused for one with circles.
            if(list != null && list.size() > 0){
                holder.subCircleRv.setVisibility(View.VISIBLE);

                SubRecyclerAdapter subRecyclerAdapter = new SubRecyclerAdapter(context,list);
                holder.subCircleRv.setAdapter(subRecyclerAdapter);
            }else{
                holder.subCircleRv.setVisibility(View.GONE);
            }

            // The listener captures this bind's map and is replaced on each bind, so the key sent
            // always matches the row on screen.
            holder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context,CircleSubListActivity.class);
                    intent.putExtra("key",StringHelper.convertToString(map.get("CATEGORY_KEY")));
                    startActivity(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = inflater.inflate(R.layout.item_circle_find_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView classNameTv;
            RecyclerView subCircleRv;
            RelativeLayout moreFrame;
            TextView moreBtn;
            public MyViewHolder(View view){
                super(view);
                classNameTv = (TextView) view.findViewById(R.id.class_name_tv);
                subCircleRv = (RecyclerView) view.findViewById(R.id.sub_circle_rv);

                moreFrame = (RelativeLayout) view.findViewById(R.id.more_frame);
                moreBtn = (TextView) view.findViewById(R.id.more_btn);
            }
        }
    }



    //二级列表
    public class SubRecyclerAdapter extends RecyclerView.Adapter<SubRecyclerAdapter.MyViewHolder> {

        /**
         * Inner adapter over one category's communityList, with one row per circle.
         */
        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;

        public SubRecyclerAdapter(Context context ,List<Map<String, Object>> list){
            this.mContext = context;
            this.mDatas = list;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Map<String, Object> map =mDatas.get(position);

            holder.circleName.setText(StringHelper.convertToString(map.get("COMMUNITY_NAME")));
            holder.circleDesc.setText(StringHelper.convertToString(map.get("COMMUNITY_DESC")));
            // USER_COUNT is shown with a 人 suffix, so a count of 12 appears as 12人.
            holder.count_tv.setText(StringHelper.convertToString(map.get("USER_COUNT"))+"人");

            // The divider is made INVISIBLE, not GONE, on the last row, so it keeps its space but
            // draws nothing. Other rows set it visible again because holders are recycled.
            if(position == mDatas.size() - 1 ){
                holder.line.setVisibility(View.INVISIBLE);
            }else{
                holder.line.setVisibility(View.VISIBLE);
            }

            String circleImg = StringHelper.convertToString(map.get("COMMUNITY_IMG"));
            // An empty image value falls back to the bundled default drawable. Both branches apply
            // the same 4dp rounded corners and 500 ms cross-fade.
            if("".equals(circleImg)){
                //使用默认图片
                Glide.with(mContext).load(R.drawable.default_image).bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4),0, RoundedCornersTransformation.CornerType.ALL))
                        .crossFade(500).into(holder.circleImg);
            }else{

                Glide.with(mContext).load(circleImg).bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4),0, RoundedCornersTransformation.CornerType.ALL))
                        .crossFade(500).into(holder.circleImg);
            }

            //进入圈子详情
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the circle's content list with its COMMUNITY_INFO_KEY as key and its
                    // COMMUNITY_NAME as name.
                    Intent intent = new Intent();
                    intent.setClass(context ,CircleContentListActivity.class);
                    intent.putExtra("key",StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
                    intent.putExtra("name",StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                    startActivity(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = inflater.inflate(R.layout.item_circle_find_sub_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout frame;
            ImageView circleImg;
            TextView circleName,circleDesc,count_tv,line;

            public MyViewHolder(View view){
                super(view);

                frame= (RelativeLayout) view.findViewById(R.id.frame);
                circleImg = (ImageView) view.findViewById(R.id.circle_img);
                circleName = (TextView) view.findViewById(R.id.circle_name);
                circleDesc = (TextView) view.findViewById(R.id.circle_desc);
                count_tv = (TextView) view.findViewById(R.id.count_tv);
                line = (TextView) view.findViewById(R.id.line);
            }
        }
    }
}

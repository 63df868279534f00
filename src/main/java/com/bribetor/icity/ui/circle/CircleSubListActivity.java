/*
 * Shows the circles of one class, passed in as the "key" extra, as a paged list with
 * pull-to-refresh and load-on-scroll. Both paths call loadData, which requests page pageNum from
 * IcityClient.getCommunityByClassId. A refresh resets paging and bumps requestSeq, so callbacks
 * from earlier requests are ignored. On success, page 1 replaces circleList and later pages are
 * appended, the page number advances, and loadFlag records whether a full page suggests more rows
 * remain. The loading flag stops the scroll listener from starting a second request while one is
 * pending; a search button opens CircleSearchActivity, and tapping a row opens that circle's
 * content list.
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
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子 子列表页面
 */
public class CircleSubListActivity extends BaseActivity {

    private BaseActivity context;
    private RecyclerView circleListRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout circleRl;

    private RelativeLayout searchBtn;
    private ImageView searcchImg;
    private TextView center_title;

    /**
     * Next page to request, starting at 1. It advances only after a successful response, so after
     * a failure the same page is requested again on the next load.
     */
    private int pageNum = 1;
    /**
     * True while a request is pending. The scroll listener checks it so that repeated scroll
     * events do not start overlapping loads.
     */
    private Boolean loading = false;
    /**
     * Load-more starts once the last visible row is within this many rows of the end of the list.
     */
    public static final int VISIBLE_THRESHOLD = 6;
    /**
     * Set to false once a page comes back shorter than the page size, which stops further
     * load-more attempts until a refresh.
     */
    private boolean loadFlag = true;
    private static final String REFRESH = "1";
    private static final String LOAD = "2";

    private SubRecyclerAdapter subRecyclerAdapter;
    private RelativeLayout blackFrame;
    private ImageView blackImg;
    /**
     * Backing list shared by reference with the adapter, so appending and notifying is enough to
     * update the screen.
     */
    private List<Map<String, Object>> circleList = new ArrayList<>();

    /**
     * Class id from the "key" extra, sent with every page request.
     */
    private String classId = "";
    /**
     * Generation counter. Each refresh increments it, and each request's callbacks compare the
     * value they captured against it, so a response that a newer refresh has superseded is
     * dropped.
     */
    private int requestSeq = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_sub_list);
        context = this;
        getInputData();
        initView();
    }

    private void getInputData() {
        Intent intent = getIntent();
        classId = intent.getStringExtra("key");
    }

    private void initView() {
        initTopView();
        initSearchView();
        initRecyclerView();
        initBlackView();
    }

    private void initBlackView() {
        blackFrame = (RelativeLayout) findViewById(R.id.black_frame);
        blackImg = (ImageView) findViewById(R.id.black_img);
    }

    private void initTopView() {
        center_title = (TextView) findViewById(R.id.center_title);
        center_title.setText("推荐圈子");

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

        circleRl = (RelativeLayout) findViewById(R.id.circle_rl);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        circleListRv = (RecyclerView) findViewById(R.id.circle_list_rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        circleListRv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("getAllRecommendCircle", "onRefresh");
                loadData(REFRESH);
            }
        });

        // Posted to the view's queue so that the spinner and the first page load start once the
        // view is attached, after onCreate returns.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                Log.e("getAllRecommendCircle", "run");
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
                // Example: with 20 items and row 15 the last one visible, 20 < 15 + 6 holds, so
                // the next page is requested; with row 14 visible, 20 < 20 fails. The flag is set
                // before loadData so that further scroll events during the call are ignored.
                if (loadFlag && !loading && totalItemCount < lastVisibleItem + VISIBLE_THRESHOLD) {
                    loading = true;
                    loadData(LOAD);
                    Log.e("getAllRecommendCircle", "LOAD MORE");
                }
            }
        });
    }

    private void loadData(final String loadType) {

        Log.e("getAllRecommendCircle", "loadType=" + loadType);
        // A refresh restarts at page 1 and clears both flags, so it can run even while a load-more
        // is pending. That load-more's answer is then rejected by the sequence check.
        if (loadType.equals(REFRESH)) {
            pageNum = 1;
            loadFlag = true;
            loading = false;
            requestSeq++;
        }
        // Captured for each request so its callbacks can tell whether a refresh was started after
        // it was sent.
        final int seq = requestSeq;

        IcityClient.getInstance().getCommunityByClassId(
                getUserId_2(),
                getUserAccount(),
                getAreaCode(),
                classId,
                pageNum + "",
                Configuration.getPageSize() + "",
                new MapResponseCallBack() {

                    @Override
                    public void onStart() {
                        loading = true;
                    }

                    @Override
                    public void onFail(String msg) {
                        // Answers to superseded requests return here without touching the spinner,
                        // the flags or the list.
                        if (seq != requestSeq) {
                            return;
                        }
                        loading = false;
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {

                        if (seq != requestSeq) {
                            return;
                        }
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        List<Map<String, Object>> list = (List<Map<String, Object>>) resMap.get("data");
                        Log.e("getCommunityByClassId", String.valueOf(list));
                        if (list != null && list.size() > 0) {
                            // Page 1 replaces the old rows, so a refresh does not append
                            // duplicates; any later page is appended.
                            if (pageNum == 1) {
                                circleList.clear();
                            }
                            circleList.addAll(list);

                            if (subRecyclerAdapter == null) {
                                subRecyclerAdapter = new SubRecyclerAdapter(context, circleList);
                                circleListRv.setAdapter(subRecyclerAdapter);
                            } else {
                                subRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                        // A full page implies more rows may exist. With a page size of 10, for
                        // instance, a page of 10 rows keeps load-more on, while 7 rows or a null
                        // list turn it off.
                        if (list != null && list.size() >= Configuration.getPageSize()) {
                            loadFlag = true;
                        } else {
                            loadFlag = false;
                        }

                        loading = false;
                        // Incremented after every accepted successful answer, including an empty
                        // one.
                        pageNum++;

                    }
                }
        );

    }


    /**
     * Adapter over circleList that shows each circle's name, description, member count and image.
     * It reads the shared list directly on every bind.
     */
    public class SubRecyclerAdapter extends RecyclerView.Adapter<SubRecyclerAdapter.MyViewHolder> {

        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;

        public SubRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
            this.mContext = context;
            this.mDatas = datas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            final Map<String, Object> map = mDatas.get(position);
            holder.circleName.setText(StringHelper.convertToString(map.get("COMMUNITY_NAME")) );
            holder.circleDesc.setText(StringHelper.convertToString(map.get("COMMUNITY_DESC")) );
            // The USER_COUNT value is shown as text with 人 appended.
            holder.count_tv.setText(StringHelper.convertToString(map.get("USER_COUNT"))+"人");

            String circleImg = StringHelper.convertToString(map.get("COMMUNITY_IMG"));
            // Rows without an image address show the default drawable. Other rows load the
            // address, with no placeholder or error image set.
            if("".equals(circleImg)) {
                Glide.with(mContext)
                        .load(R.drawable.default_image)
                        .crossFade(500)
                        .into(holder.circleImg);
            } else {
                Glide.with(mContext)
                        .load(circleImg)
                        .crossFade(500)
                        .into(holder.circleImg);
            }
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the circle's content list, passing COMMUNITY_INFO_KEY as "key" and the
                    // circle name as "name".
                    Intent intent = new Intent();
                    intent.setClass(context, CircleContentListActivity.class);
                    intent.putExtra("key", StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
                    intent.putExtra("name",StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                    startActivity(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_circle_find_sub_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout frame;
            ImageView circleImg;
            TextView circleName;
            TextView circleDesc;
            TextView count_tv;

            public MyViewHolder(View view) {
                super(view);
                frame = (RelativeLayout) view.findViewById(R.id.frame);
                circleImg = (ImageView) view.findViewById(R.id.circle_img);
                circleName = (TextView) view.findViewById(R.id.circle_name);
                circleDesc = (TextView) view.findViewById(R.id.circle_desc);
                count_tv = (TextView) view.findViewById(R.id.count_tv);
            }
        }
    }
}

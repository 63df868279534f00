/*
 * Shows a paged list of wallet transactions for the date range passed in the launching Intent
 * under "startDate" and "endDate", with a filter panel that slides down over the list. onCreate
 * reads the range, builds the title bar, list and filter views, then calls getData(REFRESH). After
 * that, the adapter's load-more callback calls getData(LOADMORE). Both paths share totalCount,
 * which counts the rows loaded so far and sets the start index of the next request. isFilterShow
 * and lastClickItem hold whether the filter panel is open and which filter choice is highlighted.
 */
package com.bribetor.icity.ui.wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.wallet.adapter.DetailsAdapter;
import com.bribetor.icity.util.AndroidHelper;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class WalletDetailsActivity extends BaseActivity {
    /* 每次查询条数 */
    public static final String QUERY_NUMBER = "20";
    /* 刷新操作 */
    public static final String REFRESH = "refresh";
    /* 加载更多操作 */
    public static final String LOADMORE = "load_more";

    private BaseActivity context;
    private TextView centerTitle;
    private TextView rightBtn;
    private TextView line;
    private EasyRecyclerView detailsRv;
    private LinearLayout filterLl;
    private TextView filterBgTv;
    private TextView allTv;
    private TextView inTv;
    private TextView outTv;
    private TextView earningTv;
    private TextView consumeTv;
    private DetailsAdapter adapter;

    private TextView lastClickItem = null;// 记录上一次点击的筛选条件
    private boolean isFilterShow = false;// 筛选区域是否显示

    // 日期参数
    private String beginDate;
    private String endDate;

    /**
     * Kept as a decimal string and parsed on each use; getData resets it to "0" on refresh.
     */
    private String totalCount = "0";//已加载数据条数

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details);
        context = this;
        // Either extra is null if the launcher did not set it; both values go into the request as
        // they are.
        beginDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");

        // Order matters: initCircleListView must run before getData, whose callbacks use detailsRv
        // and adapter, and the top and filter views must exist before a click reaches openFilter
        // or closeFilter.
        initTopView();
        initCircleListView();
        initFilterView();
        getData(REFRESH);
    }

    /**
     * 顶部设置
     */
    private void initTopView() {
        centerTitle = (TextView) findViewById(R.id.center_title);
        line = (TextView) findViewById(R.id.top_line);
        rightBtn = (TextView) findViewById(R.id.right_btn);
        centerTitle.setText("钱包交易明细");
        line.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        rightBtn.setText("筛选");
        // Toggles on isFilterShow, which openFilter sets to true and closeFilter sets to false.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (isFilterShow) {//取消筛选
                    closeFilter();
                } else {
                    openFilter();
                }
            }
        });
    }

    private void initFilterView() {
        filterLl = (LinearLayout) findViewById(R.id.filter_ll);
        allTv = (TextView) findViewById(R.id.all_tv);
        inTv = (TextView) findViewById(R.id.in_tv);
        outTv = (TextView) findViewById(R.id.out_tv);
        earningTv = (TextView) findViewById(R.id.earning_tv);
        consumeTv = (TextView) findViewById(R.id.consume_tv);
        filterBgTv = (TextView) findViewById(R.id.filter_bg_tv);

        allTv.setOnClickListener(filterItemClick);
        inTv.setOnClickListener(filterItemClick);
        outTv.setOnClickListener(filterItemClick);
        earningTv.setOnClickListener(filterItemClick);
        consumeTv.setOnClickListener(filterItemClick);

        filterBgTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                closeFilter();
            }
        });
    }

    /**
     * One listener shared by all five filter options: it restores the previous choice to the
     * unchecked style, records the clicked view in lastClickItem, gives that view the checked
     * style and closes the panel.
     */
    View.OnClickListener filterItemClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Null only before the first choice, so the first click has no earlier item to
            // restore.
            if (lastClickItem != null) {
                lastClickItem.setBackgroundResource(R.drawable.wallet_un_checked_bg);
                lastClickItem.setTextColor(context.getResources().getColor(R.color.color_255_92_92));
            }
            if (v.getId() == R.id.all_tv) {
                lastClickItem = allTv;
            } else if (v.getId() == R.id.in_tv) {
                lastClickItem = inTv;
            } else if (v.getId() == R.id.out_tv) {
                lastClickItem = outTv;
            } else if (v.getId() == R.id.earning_tv) {
                lastClickItem = earningTv;
            } else if (v.getId() == R.id.consume_tv) {
                lastClickItem = consumeTv;
            }
            ((TextView) v).setBackgroundResource(R.drawable.wallet_checked_bg);
            ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
            closeFilter();
        }
    };

    /**
     * 打开筛选区域
     */
    private void openFilter() {
        // Set before the 800 ms animation starts, so a second tap during the slide already takes
        // the close branch.
        isFilterShow = true;
        rightBtn.setText("取消");
        // Slides the panel from its resting position down by 108 dp, which AndroidHelper.dp2px
        // converts to pixels for the current screen.
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(filterLl, "translationY", 0f, AndroidHelper.dp2px(context, 108f))
                        .setDuration(800);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // The background view appears only once the slide has finished; tapping it calls
                // closeFilter.
                filterBgTv.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * 关闭筛选区域
     */
    private void closeFilter() {
        isFilterShow = false;
        rightBtn.setText("筛选");
        // Hidden at once, before the slide back starts, whereas openFilter shows it only after its
        // own animation ends.
        filterBgTv.setVisibility(View.GONE);
        // Always animates from the fixed 108 dp offset to 0, whatever the panel's current
        // position, so closing during an opening slide makes the panel jump to 108 dp first.
        ObjectAnimator.ofFloat(filterLl, "translationY", AndroidHelper.dp2px(context, 108f), 0f)
                .setDuration(800)
                .start();
    }


    /**
     * 初始化交易明细列表
     */
    private void initCircleListView() {
        detailsRv = (EasyRecyclerView) findViewById(R.id.details_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        detailsRv.setLayoutManager(linearLayoutManager);
        // Turns off the pull-to-refresh indicator; rows come only from getData.
        detailsRv.setRefreshing(false, false);
        adapter = new DetailsAdapter(context);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override public void onItemClick(int position) {

            }
        });
        // When the list reaches this footer, the adapter shows view_more and calls
        // getData(LOADMORE).
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                getData(LOADMORE);
            }
        });
        // Shown after stopMore, which onSuccess calls when a load-more returns no rows.
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override public void onErrorShow() {
            }

            @Override public void onErrorClick() {
                // Tapping the error footer left by pauseMore resumes loading, which fires
                // onLoadMore and so getData(LOADMORE) again.
                adapter.resumeMore();
            }
        });
        detailsRv.setEmptyView(R.layout.wallet_details_empty_layout);
        detailsRv.setProgressView(R.layout.view_progress);
        // The progress view stays until the adapter receives rows or getData calls showEmpty or
        // showError.
        detailsRv.setAdapterWithProgress(adapter);
    }

    /**
     * 获取数据
     */
    private void getData(final String type) {
        // A refresh restarts paging, so the request asks for rows starting at index 1.
        if (REFRESH.equals(type)) {
            totalCount = "0";
        }

        // The start index sent is one-based: with totalCount at "20" after one full page, the next
        // load-more sends "21".
        int beginNum = Integer.parseInt(totalCount);
        IcityClient.getInstance()
                .walletTradeDetailsInfo(getUserId_2(), QUERY_NUMBER, String.valueOf(beginNum + 1),
                        endDate, beginDate, new MapResponseCallBack() {
                    @Override public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        // A failed refresh replaces the whole list with the error view. A failed
                        // load-more only shows the error footer and keeps the rows already shown.
                        if (REFRESH.equals(type)) {
                            detailsRv.showError();
                        } else {
                            adapter.pauseMore();
                        }
                    }

                    @Override public void onFail(String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        if (REFRESH.equals(type)) {
                            detailsRv.showError();
                        } else {
                            adapter.pauseMore();
                        }
                    }

                    // Expects resMap to hold a "data" map with a "list" entry; a response without
                    // "data" would throw a NullPointerException on the next line.
                    @Override public void onSuccess(Map resMap) {
                        Map data = (Map) resMap.get("data");
                        List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("list");
                        if (list != null && list.size() > 0) {
                            // Grows by the rows actually returned, e.g. 20 + 7 = 27, so the next
                            // start index is 28.
                            totalCount = String.valueOf(Integer.parseInt(totalCount) + list.size());
                            if (type.equals(REFRESH)) {
                                // The list is cleared only after a non-empty refresh arrives, so
                                // the old rows stay visible until new ones replace them.
                                adapter.clear();
                            }
                            adapter.addAll(list);
                        } else {
                            // An empty page means no data for the range on refresh, or the end of
                            // the data on load-more.
                            if (type.equals(REFRESH)) {
                                detailsRv.showEmpty();
                            } else {
                                adapter.stopMore();
                            }
                        }
                    }
                });
    }
}

/*
 * Shows the posts of one circle, identified by the "key" extra, in a paged, pull-to-refresh list,
 * along with a join button and a floating write button. onCreate reads the intent, builds the
 * views and popups, then loads the circle info. Building the list starts the first page load
 * through loadData. loadData and its callbacks share pageNum with the adapter: a refresh restarts
 * at page 1 and replaces the list, while a load-more sends the last item's CREATE_TIME and
 * appends. Per-item menus let the author delete a post or others report it, and a successful
 * return from the write screen refreshes the list.
 */
package com.bribetor.icity.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.adapter.CircleContentListAdapter;
import com.bribetor.icity.ui.circle.pop.OperateAuthorPopuWin;
import com.bribetor.icity.ui.circle.pop.OperateOtherPopuWin;
import com.bribetor.icity.ui.circle.pop.SharePopuWin;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.HidingScrollListener;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.xiao.nicevideoplayer.AliVideoPlayerManager;

import java.util.List;
import java.util.Map;

public class CircleContentListActivity extends BaseActivity {

    private static final String TAG = "CircleContentListActivity";
    private BaseActivity context;
    private ImageView writeBtn;
    private EasyRecyclerView contentRv;
    private LinearLayoutManager linearLayoutManager;
    private CircleContentListAdapter adapter;
    /**
     * Next page to request. A refresh resets it to 1 and each successful load increments it, so
     * after the first refresh it holds 2.
     */
    private int pageNum = 1;
    private TextView center_title;
    private ImageView more_btn;
    private TextView join_btn;

    /**
     * Internal action codes for joinOrLeaveCircle, which maps join to request type "00A" and leave
     * to "00B".
     */
    private static final String ACTION_JOIN = "1";
    private static final String ACTION_LEAVE = "2";

    private OperateAuthorPopuWin operateAuthorPopuWin = null;
    private OperateOtherPopuWin operateOtherPopuWin = null;
    private SharePopuWin sharePopuWin = null;

    /**
     * True until the first onResume, which lets onResume skip the info reload that onCreate has
     * already started.
     */
    private boolean isFirst = true;
    /**
     * Circle key from the intent. It is sent with every list, info and join request and passed on
     * to the info and write screens.
     */
    String infoKey = "";
    String infoName = "";
    private int screenHeight;

    /**
     * Load types for loadData: REFRESH restarts from page 1 and replaces the list, LOADMORE
     * appends to it.
     */
    public static final String REFRESH = "refresh";
    public static final String LOADMORE = "load_more";

    /**
     * Last scroll state reported by the RecyclerView listener.
     */
    int currentState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_content_list);
        context = this;
        screenHeight = AndroidHelper.getScreenHeight(this);
        // Reads the intent first so infoKey and infoName are set before initView uses them.
        getInputData();
        initView();
        // The popups are built after initView because they are anchored to center_title, which
        // stays null until initTopView looks it up.
        operateAuthorPopuWin = new OperateAuthorPopuWin(context, center_title);
        operateOtherPopuWin = new OperateOtherPopuWin(context, center_title);
        sharePopuWin = new SharePopuWin(context, center_title);
        // Loads the circle info that decides whether the join button stays visible.
        loadInfoData();
    }

    /**
     * 获取输入参数
     */
    private void getInputData() {
        infoKey = getIntent().getStringExtra("key");
        infoName = getIntent().getStringExtra("name");
        String orangeMsg = getIntent().getStringExtra("orangeMsg");
        String clickType = getIntent().getStringExtra("clickType");
        // A missing or empty key closes the screen, since every request here needs it. finish()
        // does not return from this method, so the remaining steps of onCreate still run.
        if (infoKey == null || "".equals(infoKey)) {
            finish();
        }
        // A message passed in by the launching screen is shown once through defineToast, together
        // with its click type.
        if (StringHelper.isNotEmpty(orangeMsg)){
            defineToast(orangeMsg,clickType);
        }

    }

    private void initView() {
        initTopView();
        initRecycleView();
        initWriteBtn();
    }

    private void initTopView() {
        center_title = (TextView) findViewById(R.id.center_title);
        more_btn = (ImageView) findViewById(R.id.more_btn);
        join_btn = (TextView) findViewById(R.id.join_btn);
        // Both buttons start visible; loadInfoData later hides join_btn unless the server reports
        // isAdd "00B".
        more_btn.setVisibility(View.VISIBLE);
        join_btn.setVisibility(View.VISIBLE);
        center_title.setText(infoName);
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, CircleInfoActivity.class);
                intent.putExtra("key", infoKey);
                startActivity(intent);
            }
        });
        join_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joining needs a logged-in user, so a blank user id sends the user to login
                // instead of calling the server.
                if (StringHelper.isBlank(context.getUserId_2())) {
                    context.toLogin(context);
                } else {
                    joinCircle();
                }
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initRecycleView() {
        contentRv = (EasyRecyclerView) findViewById(R.id.content_rv);
        EasyRecyclerView.DEBUG = true;
        linearLayoutManager = new LinearLayoutManager(context);
        contentRv.setLayoutManager(linearLayoutManager);
        contentRv.setProgressView(R.layout.view_progress);
        adapter = new CircleContentListAdapter(context);
        adapter.setViewClickListener(new CircleContentListAdapter.ViewClickListener() {
            @Override
            public void onPopClick(final int position) {
                // Reads the tapped post once; this final map is what the delete and report
                // callbacks below use.
                final Map<String, Object> map = adapter.getItem(position);
                String userId = StringHelper.convertToString(map.get("USER_ID"));
                // Compares the post's USER_ID with the current user: the author gets the delete
                // menu and anyone else gets the report menu. A new listener is set on each open,
                // so the shared popup always acts on the post just tapped.
                if (userId.equals(getUserId_2())) {
                    operateAuthorPopuWin.setListener(new OperateAuthorPopuWin.PopClickListener() {
                        @Override
                        public void delClick() {
                            operateAuthorPopuWin.dismiss();
                            context.showConfirm(new BaseActivity.ConfirmInterface() {
                                @Override
                                public void cancle() {

                                }

                                @Override
                                public void confirm() {
                                    // Sends status "00C" for the post's ARTICLE_KEY; the list
                                    // changes only after the server confirms.
                                    IcityClient.getInstance().updataCircleArticleStatus(context.getUserId_2(), context.getUserAccount(), StringHelper.convertToString(map.get("ARTICLE_KEY")),
                                            "", "00C", "", new MapResponseCallBack() {
                                                @Override
                                                public void onFail(String msg) {
                                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onSuccess(Map data) {
                                                    // This removes the item captured when the menu was
                                                    // opened, wherever it sits in the list now.
                                                    adapter.remove(map);
                                                    String msg = StringHelper.convertToString(data.get("res_msg"));
                                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }, "确定要 删除 该条内容吗");
                        }

                        @Override
                        public void cancleClick() {
                            operateAuthorPopuWin.dismiss();
                        }
                    });
                    operateAuthorPopuWin.showLocation();
                } else {
                    operateOtherPopuWin.setListener(new OperateOtherPopuWin.PopClickListener() {
                        @Override
                        public void reportClick() {
                            operateOtherPopuWin.dismiss();
                            context.showConfirm(new BaseActivity.ConfirmInterface() {
                                @Override
                                public void cancle() {

                                }

                                @Override
                                public void confirm() {
                                    // Login is checked when the user confirms, so a logged-out
                                    // user is sent to login rather than to the report page.
                                    if (StringHelper.isBlank(context.getUserId_2())) {
                                        context.toLogin(context);
                                    } else {
                                        String url = Configuration.getFeedBackCircleContentUrl();
                                        // Appends the post's ARTICLE_KEY as the only query
                                        // parameter; for example, key abc yields the base URL
                                        // followed by "?key=abc".
                                        url += "?key=" + StringHelper.convertToString(map.get("ARTICLE_KEY"));
                                        viewH5Url(context, url, "圈子内容举报");
                                    }
                                }
                            }, "确定要 举报 该条内容吗");
                        }

                        @Override
                        public void cancleClick() {
                            operateOtherPopuWin.dismiss();
                        }
                    });
                    operateOtherPopuWin.showLocation();
                }
            }

            @Override
            public void onShareClick(int position) {
                Map<String, Object> map = adapter.getItem(position);
                // The detail map is set before the popup is shown, so it shares this post.
                sharePopuWin.setDetailMap(map);
                sharePopuWin.showLocation();
                sharePopuWin.setCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sharePopuWin.dismiss();
                    }
                });
            }
        });
        // Shows the progress layout until the adapter first receives data.
        contentRv.setAdapterWithProgress(adapter);
        // The more footer triggers a LOADMORE request when the user reaches the end of the list.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(LOADMORE);
            }
        });
        contentRv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(REFRESH);
            }
        });
        adapter.setNoMore(R.layout.view_nomore, new RecyclerArrayAdapter.OnNoMoreListener() {
            @Override
            public void onNoMoreShow() {

            }

            @Override
            public void onNoMoreClick() {
                // Tapping the no-more footer resumes loading, so the user can check again for
                // older posts.
                adapter.resumeMore();
            }
        });
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                // Tapping the error footer, which appears after pauseMore in loadData's failure
                // callbacks, retries the load-more.
                adapter.resumeMore();
            }
        });

        contentRv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                currentState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Passes each vertical delta to hidingScrollListener, which decides when to hide
                // or show the write button.
                hidingScrollListener.onScrolled(dy);
            }

        });
        // First page load. It runs before initWriteBtn, so writeBtn is assigned only after this
        // call returns, which is still before any scroll.
        loadData(REFRESH);
    }

    /**
     * Slides the write button away on scroll and back when shown; writeBtn must already be
     * assigned before the first scroll event arrives.
     */
    final HidingScrollListener hidingScrollListener = new HidingScrollListener() {
        @Override
        public void onHide() {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) writeBtn.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            // Moves the button down by its height plus its bottom margin so it leaves the screen
            // fully. For example, a 56 px button with a 16 px margin moves 72 px.
            writeBtn.animate()
                    .translationY(writeBtn.getHeight() + fabBottomMargin)
                    .setInterpolator(new AccelerateInterpolator(2))
                    .start();
        }

        @Override
        public void onShow() {
            // Setting the translation back to 0 returns the button to its layout position.
            writeBtn.animate()
                    .translationY(0)
                    .setInterpolator(new AccelerateInterpolator(2))
                    .start();
        }
    };

    private void initWriteBtn() {
        writeBtn = (ImageView) findViewById(R.id.write_btn);
        writeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, WriteSomeThingActivity.class);
                // Passes the circle key so the new post goes to this circle. Request code 6666 is
                // the one onActivityResult checks.
                intent.putExtra("circle_id", infoKey);
                intent.putExtra("isReturn", true);
                startActivityForResult(intent, 6666);
            }
        });
    }

    /**
     * 加载数据
     *
     * @param loadType 刷新或加载更多
     */
    private void loadData(final String loadType) {
        String endTime = "";
        // A refresh restarts from page 1 and sends an empty end time.
        if (loadType.equals(REFRESH)) {
            pageNum = 1;
        } else {
            //加载更多，需要传查询的结束时间
            int count = adapter.getCount();
            // With an empty list, endTime stays empty and only pageNum is sent.
            if (count > 0) {
                endTime = StringHelper.convertToString(adapter.getItem(count - 1).get("CREATE_TIME"));
            }
        }
        // Sends the page number and size as strings. For example, after one successful refresh
        // pageNum is 2, so the next load-more asks for page "2" with the CREATE_TIME of the last
        // loaded post.
        IcityClient.getInstance().getCircleContentIndex(context.getUserId_2(), context.getUserAccount(), context.getAreaCode(),
                infoKey, endTime, "" + pageNum, "" + Configuration.getPageSize(), new MapResponseCallBack() {
                    @Override
                    public void onError(Throwable err_msg) {
                        Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        // Both failure paths stop the refresh spinner and pause load-more, which
                        // shows the error footer. pageNum is left unchanged, so a retry requests
                        // the same page.
                        contentRv.setRefreshing(false);
                        adapter.pauseMore();
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        contentRv.setRefreshing(false);
                        adapter.pauseMore();
                    }

                    @Override
                    public void onSuccess(Map data) {
                        List<Map<String, Object>> articleList = (List<Map<String, Object>>) data.get("data");
                        if (articleList != null) {
                            Log.e(TAG, "getCircleContentIndex:" + articleList.size());
                        }
                        // Only a refresh clears the adapter, and only after new data has arrived,
                        // so a failed refresh keeps the old list on screen.
                        if (loadType.equals(REFRESH)) {
                            adapter.clear();
                        }
                        adapter.addAll(articleList);
                        // Incremented after both refresh and load-more, so the next request asks
                        // for the following page.
                        pageNum++;
                    }
                });
    }

    /**
     * Fetches the circle info for infoKey. Both the error and failure callbacks close the screen.
     */
    private void loadInfoData() {
        IcityClient.getInstance().getCircleInfo(getUserId_2(), getUserAccount(), getAreaCode(),
                infoKey, new MapResponseCallBack() {
                    @Override
                    public void onError(Throwable err_msg) {
                        Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onSuccess(Map data) {
                        Map<String, Object> infoMap = (Map<String, Object>) data.get("data");
                        String isAdd = StringHelper.convertToString(infoMap.get("isAdd"));
                        // The join button stays visible only when isAdd equals "00B"; any other
                        // value, including empty, hides it.
                        if ("00B".equals(isAdd)) {
                            join_btn.setVisibility(View.VISIBLE);
                        } else {
                            join_btn.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * 加入圈子
     */
    private void joinCircle() {
        // Records the join event before sending the request.
        viewClick(this, "Event_Circle_Join");
        joinOrLeaveCircle(ACTION_JOIN);
    }

    /**
     * 加入或者退出圈子
     *
     * @param action 动作
     */
    private void joinOrLeaveCircle(final String action) {
        // Defaults to the join type, so an unknown action is sent as a join.
        String type = "00A";
        if (ACTION_JOIN.equals(action)) {
            type = "00A";
        } else if (ACTION_LEAVE.equals(action)) {
            type = "00B";
        }
        IcityClient.getInstance().joinOrLeaveCircle(getUserId_2(), getUserAccount(), getAreaCode(),
                infoKey, type, new MapResponseCallBack() {
                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        loadInfoData();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(String msg) {
                        // A failed join or leave shows the message and reloads the join state;
                        // onError does the same for network errors.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        loadInfoData();
                    }

                    @Override
                    public void onSuccess(Map data) {
                        // After joining, reloading the info hides the join button once the
                        // server's isAdd value changes.
                        if (ACTION_JOIN.equals(action)) {
                            Toast.makeText(context, "加入圈子成功", Toast.LENGTH_SHORT).show();
                            loadInfoData();
                        } else {
                            Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the write screen scrolls to the top and reloads the first
        // page, so the new post is visible.
        if(requestCode == 6666 && resultCode == RESULT_OK){
            contentRv.getRecyclerView().smoothScrollToPosition(0);
            loadData(REFRESH);
            // The write screen may return a message to show, which is handled the same way as in
            // getInputData.
            if (data != null){
                String orangeMsg = data.getStringExtra("orangeMsg");
                String clickType = data.getStringExtra("clickType");
                if (StringHelper.isNotEmpty(orangeMsg)){
                    defineToast(orangeMsg,clickType);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks skip the reload before the view and key are set. The first onResume
        // after onCreate only clears isFirst, because onCreate already loaded the info. Later
        // resumes, such as coming back from CircleInfoActivity, reload it to pick up join changes.
        if (join_btn != null && infoKey != null) {
            if (!isFirst) {
                loadInfoData();
            }
            isFirst = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the video player handle back first, for example to leave full screen. The activity
        // closes only when the player does not consume the press.
        if (AliVideoPlayerManager.instance().onBackPressd()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

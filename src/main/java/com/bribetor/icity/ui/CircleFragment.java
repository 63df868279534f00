/*
 * Shows the circle home tab: a pull-to-refresh list of circle articles, a list header with a
 * search entry, a "more recommended" entry and a horizontal strip of recommended circles, a banner
 * counting unread circle messages, and a "+" popup for creating or finding circles. loadData is
 * the only method that calls the server. A refresh resets paging; a load more advances the page
 * and passes the last article's CREATE_TIME. Each successful response overwrites the paging state
 * and the circle-creation limits. The header strip and the article list are refilled together on
 * refresh, while the message count is read from locally stored JSON on view creation, on resume
 * and in updataMessage. Login or area-code broadcasts trigger a refresh through a receiver
 * registered in onCreateView and unregistered in onDestroy.
 */
package com.bribetor.icity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.circle.CircleContentListActivity;
import com.bribetor.icity.ui.circle.CircleFindActivity;
import com.bribetor.icity.ui.circle.CircleRecommendActivity;
import com.bribetor.icity.ui.circle.CircleSearchActivity;
import com.bribetor.icity.ui.circle.MessageCenterActivity;
import com.bribetor.icity.ui.circle.NewCircleActivity;
import com.bribetor.icity.ui.circle.adapter.CircleIndexAdapter;
import com.bribetor.icity.ui.circle.pop.AddPopuWin;
import com.bribetor.icity.ui.circle.pop.SharePopuWin;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.HidingScrollListener;
import com.jude.easyrecyclerview.SpringRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CircleFragment extends Fragment
{
    public static final String TAG = "CircleFragment";
    private BaseActivity context;
    private LayoutInflater mInflater = null;
    private View view;
    /**
     * Page requested next: reset to 1 on refresh, incremented before a load more, stepped back on
     * failure, and overwritten by the server's pageNum on success.
     */
    private int pageNum = 1;
    /**
     * Sent with every request. A refresh resets it to "00A" and each success replaces it with the
     * response's weightType, so a load more carries whatever value the server returned last.
     */
    private String weightType = "00A";
    private TextView top_line,center_title;
    private RelativeLayout searchBtn,moreRecommendBtn,topFrame,msg_rl,msg_btn;
    private ImageView add_btn,return_btn;
    private TextView moreRecommendTitle,msg_value;
    private RecyclerView recommendCircleRv;
    private SpringRecyclerView circleIndexRv;
    private LinearLayoutManager circleIndexLinearLayoutManager;
    private CircleIndexAdapter adapter;//圈子列表adapter
    private CircleListAdapter circleListAdapter;//顶部圈子列表adapter
    /**
     * Only the value "00A" lets the add popup open the new-circle screen. Because it starts at
     * "00B", a logged-in user who taps create before the first successful load gets the limit
     * toast.
     */
    private String isCommunityMax="00B";//是否可以创建圈子
    /**
     * Shown in the limit toast; stays 3 until a response overwrites it.
     */
    private int maxCommunityCount=3;
    /**
     * msgCount is the number of entries parsed from the stored message JSON; zero hides the banner
     * and turns off its slide animations.
     */
    private int screenHeight,msgCount=0;
    private SharePopuWin sharePopuWin = null;
    /**
     * Set on the first successful response and never reset, so onHiddenChanged retries the initial
     * load only while nothing has loaded yet.
     */
    private boolean isLoad = false;
    /**
     * REFRESH and LOADMORE are the loadType values passed to loadData and compared again inside
     * its callbacks.
     */
    public static final String REFRESH = "refresh";//刷新
    public static final String LOADMORE = "load_more";//加载更多
    /**
     * Sent to the search screen as the "from" extra.
     */
    public static final String JUMP_FROM="CircleFragment";//动态传递
    private AddPopuWin addPopuWin = null;//新建弹出面板

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_circle_layout,null);
        // The hosting activity must be a BaseActivity, otherwise this cast throws
        // ClassCastException.
        context=(BaseActivity)CircleFragment.this.getActivity();
        mInflater= (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login_refreshed");
        filter.addAction("action_area_code_refreshed");
        // Listens for login and area-code changes; the matching unregisterReceiver call is in
        // onDestroy.
        context.registerReceiver(receiver,filter);
        screenHeight= AndroidHelper.getScreenHeight(CircleFragment.this.getActivity());
        // initView must run before loadData and setMessageData, because their code uses adapter,
        // circleIndexRv and msg_rl. sharePopuWin is created after them, which works because
        // onShareClick reads it only when a share is tapped.
        initView();
        //首次加载数据
        loadData(REFRESH);
        setMessageData();
        sharePopuWin = new SharePopuWin(context,center_title);
        return view;
    }

    //message消息
    private void setMessageData(){
        loadMessageData();
        setMessageViewData();
    }

    private void setMessageViewData(){
        // A count of zero hides the banner entirely instead of showing a zero.
        if(msgCount!=0){
            msg_rl.setVisibility(View.VISIBLE);
            // The count is prefixed to a fixed suffix; for example, 3 stored messages produce
            // "3条新消息".
            msg_value.setText(msgCount+"条新消息");
        }else {
            msg_rl.setVisibility(View.GONE);
        }
    }

    private void initView() {
        initTopView();
        initCircleListView();
        initMsgView();
    }

    private void initMsgView() {
        msg_rl = (RelativeLayout) view.findViewById(R.id.msg_rl);
        msg_btn = (RelativeLayout) view.findViewById(R.id.msg_btn);
        msg_value = (TextView) view.findViewById(R.id.msg_value);
        msg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MessageCenterActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initTopView(){
        top_line= (TextView) view.findViewById(R.id.top_line);
        center_title= (TextView) view.findViewById(R.id.center_title);
        return_btn= (ImageView) view.findViewById(R.id.return_btn);
        add_btn= (ImageView) view.findViewById(R.id.add_btn);
        topFrame= (RelativeLayout) view.findViewById(R.id.top);
        // The tab has no back navigation, so the back button and top line are hidden and only the
        // "+" button shows.
        top_line.setVisibility(View.GONE);
        return_btn.setVisibility(View.GONE);
        add_btn.setVisibility(View.VISIBLE);
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first tap and reused afterwards, so its showing state can be
                // checked on later taps.
                if (addPopuWin == null) {
                    addPopuWin = new AddPopuWin(context, add_btn);
                }
                // Each tap toggles the popup: it opens with the rotate animation when closed and
                // is dismissed when open.
                if (!addPopuWin.isShowing()) {
                    openConditionWindow(addPopuWin, add_btn, topFrame);
                } else {
                    addPopuWin.dismiss();
                }

                // The listener is set again on every tap. Because it reads isCommunityMax and
                // maxCommunityCount when clicked, it always sees the values from the latest
                // response.
                addPopuWin.setListener(new AddPopuWin.PopClickListener() {
                    @Override
                    public void addClick() {
                        // A blank user id sends the user to login instead of checking the creation
                        // limit.
                        if (StringHelper.isBlank(context.getUserId_2())) {
                            context.toLogin(context);
                        } else {
                            if("00A".equals(isCommunityMax)) {
                                Intent intent = new Intent();
                                intent.setClass(context, NewCircleActivity.class);
                                startActivity(intent);
                                addPopuWin.dismiss();
                            }else {
                                Toast.makeText(context, "您最多只能创建"+maxCommunityCount+"个圈子 =^_^=", Toast.LENGTH_SHORT).show();
                                addPopuWin.dismiss();
                            }
                        }
                    }

                    @Override
                    public void allClick() {
                        Intent intent = new Intent();
                        intent.setClass(context, CircleFindActivity.class);
                        startActivity(intent);
                        addPopuWin.dismiss();
                        context.viewClick(context,"Event_Circle_Find_Circle");
                    }
                });
            }
        });

    }

    private void initCircleListView() {
        circleIndexRv= (SpringRecyclerView) view.findViewById(R.id.circle_index_rv);
        circleIndexLinearLayoutManager = new LinearLayoutManager(context);
        circleIndexRv.setLayoutManager(circleIndexLinearLayoutManager);
        circleIndexRv.setRefreshHeader(new DefaultHeader(getActivity(), R.drawable.refresh_arrow_down));
        adapter = new CircleIndexAdapter(context);
        adapter.setViewClickListener(new CircleIndexAdapter.ViewClickListener() {
            @Override
            public void onShareClick(int position) {
                // Positions from the adapter include header rows, so the header count is
                // subtracted; with one header, position 3 maps to data item 2.
                Map<String,Object> map = adapter.getItem(position-adapter.getHeaderCount());
                sharePopuWin.setDetailMap(map);
                sharePopuWin.showLocation();
                // The cancel button only dismisses the share popup.
                sharePopuWin.setCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePopuWin.dismiss();
                    }
                });
            }
        });
        // This header view is built by the adapter, not here. searchBtn, moreRecommendBtn,
        // recommendCircleRv and circleListAdapter are assigned only once it is created, which is
        // why loadData checks circleListAdapter for null.
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                View convertView = View.inflate(context, R.layout.fragment_circle_rv_header, null);
                searchBtn = (RelativeLayout) convertView.findViewById(R.id.search_btn);
                moreRecommendBtn = (RelativeLayout) convertView.findViewById(R.id.more_recommend_btn);
                moreRecommendTitle = (TextView) convertView.findViewById(R.id.more_recommend_title);
                recommendCircleRv = (RecyclerView) convertView.findViewById(R.id.recommend_circle_rv);
                // Bold is set through the Paint because the title has no bold style of its own.
                moreRecommendTitle.getPaint().setFakeBoldText(true);//加粗
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                // The recommended circles scroll sideways inside the vertical article list.
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recommendCircleRv.setLayoutManager(linearLayoutManager);
                circleListAdapter = new CircleListAdapter();
                recommendCircleRv.setAdapter(circleListAdapter);
                searchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, CircleSearchActivity.class);
                        intent.putExtra("from", JUMP_FROM);
                        startActivity(intent);
                    }
                });
                moreRecommendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, CircleRecommendActivity.class);
                        startActivity(intent);
                        context.viewClick(context, "Event_Circle_MoreCircle_Click");
                    }
                });
                return convertView;
            }

            @Override
            public void onBindView(View headerView) {
            }
        });

        // Reaching the load-more footer requests the next page through loadData(LOADMORE).
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(LOADMORE);
            }
        });

        adapter.setNoMore(R.layout.view_nomore);

        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
            }

            // Tapping the error footer calls resumeMore, so loading more can be tried again after
            // a failed request.
            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });

        circleIndexRv.setProgressView(R.layout.view_progress);
        // The progress layout shows until the adapter receives data.
        circleIndexRv.setAdapterWithProgress(adapter);
        // Pull-down refresh reloads from page 1. The spring view's own load-more is left empty,
        // because paging goes through the adapter footer.
        circleIndexRv.setRefreshListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadData(REFRESH);
            }

            @Override
            public void onLoadmore() {
            }
        });

        // Slides the message banner down by its own height when the list reports hide, and back to
        // zero offset on show. Both do nothing when there are no messages, since the banner is
        // then gone.
        final HidingScrollListener hidingScrollListener = new HidingScrollListener() {
            @Override
            public void onHide() {
                if(msgCount>0){
                    msg_rl.animate().translationY(msg_rl.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            }

            @Override
            public void onShow() {
                if(msgCount>0){
                    msg_rl.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2)).start();
                }
            }
        };

        circleIndexRv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                currentState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the vertical delta is forwarded; the hiding listener decides from dy when
                // to call onHide or onShow.
                hidingScrollListener.onScrolled(dy);
            }
        });
    }

    //刷新，加载更多
    private synchronized void loadData(final String loadType){
        // Stays empty for a refresh, so the first page is requested without a time cursor.
        String endTime="";
        if(loadType.equals(REFRESH)){
            pageNum=1;
            weightType="00A";
        }else {
            // A load more uses the last loaded article's CREATE_TIME as a cursor together with the
            // next page number; for example, pageNum 2 becomes 3.
            pageNum=pageNum+1;
            int count=adapter.getCount();
            Map<String,Object> map=adapter.getItem(count-1);
            endTime=StringHelper.convertToString(map.get("CREATE_TIME"));
        }

        // Numbers and coordinates are sent as strings, and the cached location is read at call
        // time.
        IcityClient.getInstance().getCircleIndex(context.getUserId_2(), context.getUserAccount(), context.getAreaCode(), endTime, pageNum + "", Configuration.getPageSize() + "", Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", weightType, new MapResponseCallBack() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Toast.makeText(context,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                // A failed refresh replaces the whole list with the error view. A failed load more
                // shows the error footer and steps pageNum back, so the articles already loaded stay
                // and a retry asks for the same page.
                if (REFRESH.equals(loadType)) {
                    circleIndexRv.showError();
                } else {
                    pageNum=pageNum-1;
                    adapter.pauseMore();
                }
            }

            @Override
            public void onFail(String msg) {
                // A failure reported by the server shows its message. On load more it calls
                // stopMore rather than pauseMore, so the list ends instead of offering the error
                // footer for a retry.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if (REFRESH.equals(loadType)) {
                    circleIndexRv.showError();
                } else {
                    pageNum=pageNum-1;
                    adapter.stopMore();
                }
            }

            @Override
            public void onSuccess(Map resMap) {
                isLoad = true;
                // The response's "data" map carries both lists plus pageNum, weightType,
                // isCommunityMax and maxCommunityCount.
                Map<String,Object> map=(Map<String,Object>)resMap.get("data");
                final List<Map<String,Object>> articleList = (List<Map<String,Object>>)map.get("articleList");
                final List<Map<String,Object>> recommendCommList = (List<Map<String,Object>>)map.get("recommendCommList");

                // The server's page number replaces the local counter; if it returns 1 after a
                // refresh, the next load more asks for page 2.
                pageNum=StringHelper.convertToInt(map.get("pageNum"));
                weightType=StringHelper.convertToString(map.get("weightType"));
                isCommunityMax = StringHelper.convertToString(map.get("isCommunityMax"));
                maxCommunityCount = StringHelper.convertToInt(map.get("maxCommunityCount"));

                // A refresh empties the article list and replaces the recommended circles. On a
                // load more the recommendCommList is ignored and only articles are appended.
                if(loadType.equals(REFRESH)){
                    adapter.clear();
                    circleList.clear();
                    circleList.addAll(recommendCommList);

                    // Null until the adapter has created the header view.
                    if(circleListAdapter!=null){
                        circleListAdapter.notifyDataSetChanged();
                    }
                }

                adapter.addAll(articleList);
            }
        });
    }

    // “+”动画
    private void openConditionWindow(final AddPopuWin conditionWin, final ImageView iv, View belowView) {

        // The "+" icon rotates and switches to the close icon as the popup opens. The dismiss
        // listener plays the reverse rotation and restores the plus icon, so the icon follows the
        // popup however it closes.
        Animation operatinAnimation1 = AnimationUtils.loadAnimation(context, R.anim.rotate_1801);
        operatinAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv.setBackgroundResource(R.drawable.icon_close);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iv.startAnimation(operatinAnimation1);

        if (conditionWin != null) {
            conditionWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Animation operatinAnimation2 = AnimationUtils.loadAnimation(context, R.anim.rotate_1802);
                    operatinAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            iv.setBackgroundResource(R.drawable.icon_plus);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    iv.startAnimation(operatinAnimation2);
                }
            });
        }

        // Shown below the top bar only when not already visible, so a second showAsDropDown is
        // never issued on an open popup.
        if (conditionWin != null && !conditionWin.isShowing()) {
            conditionWin.showAsDropDown(belowView);
        }
    }

    /**
     * Binds the recommended-circle strip. It reads the fragment's circleList directly, so
     * refilling that list and calling notifyDataSetChanged is enough to redraw it.
     */
    private class CircleListAdapter extends RecyclerView.Adapter<CircleListAdapter.ItemViewHolder>{

        private List<Map<String, Object>> items;

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_circle_layout,parent,false);
            ItemViewHolder vh = new ItemViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if(holder instanceof ItemViewHolder) {
                final ItemViewHolder itemViewHolder = holder;
                // Positions index circleList one to one, since this strip has no header rows.
                final Map<String,Object> map = circleList.get(position);
                String circleImgStr = StringHelper.convertToString(map.get("COMMUNITY_IMG"));
                // Loads the circle image with 4dp rounded corners, converted to pixels for the
                // screen, and a 500 ms crossfade.
                Glide.with(context).load(circleImgStr).bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4f), 0, RoundedCornersTransformation.CornerType.ALL)).crossFade(500).into(itemViewHolder.head_img);
                itemViewHolder.name_tv.setText(StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                // Opens the circle's content list, passing its key and name as extras.
                itemViewHolder.frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, CircleContentListActivity.class);
                        intent.putExtra("key", StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
                        intent.putExtra("name", StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                        startActivity(intent);
                        context.viewClick(context,"Event_Circle_Find_Circle");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return circleList!=null?circleList.size():0;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder
        {
            private RelativeLayout frame;
            private ImageView head_img;
            private TextView name_tv;

            public ItemViewHolder(View itemView) {
                super(itemView);
                initView(itemView);
            }

            private void initView(View view){
                head_img=(ImageView)view.findViewById(R.id.head_img);
                name_tv=(TextView)view.findViewById(R.id.name_tv);
                frame=(RelativeLayout)view.findViewById(R.id.frame);
            }

        }
    }

    /**
     * One list instance is cleared and refilled on refresh, never replaced, so CircleListAdapter
     * keeps reading the current data.
     */
    private List<Map<String, Object>> circleList = new ArrayList<>();

    /**
     * Counts the stored circle messages for the current user. A blank string or an empty or
     * unparsable list leaves msgCount at 0.
     */
    private void loadMessageData() {
        List<Map<String, String>> list = new ArrayList<>();

        //消息
        String msgs = context.getMyCircleMessageInfo(context.getUserId_2());
        if (StringHelper.isNotBlank(msgs)) {
            List<Map<String, String>> msgList = JSONUtil.readJsonListMap(msgs);
            if (msgList != null && msgList.size() > 0) {
                list.addAll(msgList);
            }
        }

        msgCount=list.size();
    }

    //刷新message
    public void updataMessage() {
        // Re-reads the count and slides the banner back into place, in case scrolling had moved it
        // off screen.
        setMessageData();
        if(msgCount>0){
            msg_rl.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2)).start();
        }
    }

    //广播接收
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A change of area or of login both reload the list from page 1.
            if(action.equals("action_area_code_refreshed")){
                loadData(REFRESH);
            }else if(action.equals("action_login_refreshed")){
                loadData(REFRESH);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Coming back into view retries the first load only while no request has succeeded.
            if (!isLoad) {
                loadData(REFRESH);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新消息显示
        setMessageData();
    }

    int currentState = 0;
}

/*
 * Shows a paged, scrolling list of users for the user key passed in the Intent: the "type" extra
 * "2" loads that user's focus list and "1" loads their fans list. onCreate reads the extras, sets
 * the title and RecyclerView, then requests page 1; a scroll listener requests later pages as the
 * end of the list comes into view. Both request paths share pageNum, loading and loadFlag: a
 * refresh resets them, each success replaces or appends rows in memberList and advances pageNum,
 * and a short page stops further loading. Tapping a row opens that user's
 * PersonalHomepageActivity.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 此类描述的是：粉丝/关注列表
 */
public class FansListActivity extends BaseActivity {
    /**
     * The next page is requested once the last visible position comes within 5 rows of the end,
     * e.g. with 20 rows it fires at index 15 (20 < 15 + 6) but not at 14.
     */
    public static final int VISIBLE_THRESHOLD = 6;//预加载的行数
    private BaseActivity context;
    private TextView center_title;
    private RecyclerView memberRv;
    /**
     * True while a page request is in flight, so repeated scroll events cannot start duplicate
     * requests.
     */
    private Boolean loading = false;
    /**
     * Cleared when a page comes back shorter than the page size, and set again only by a refresh,
     * so scrolling stops asking for more.
     */
    private boolean loadFlag = true;
    /**
     * 1-based page to request next; it advances only on success, so a failed page is asked for
     * again on the next scroll.
     */
    private int pageNum = 1;
    private MyRecyclerAdapter myRecyclerAdapter;
    public static final String REFRESH = "refresh";
    public static final String LOADMORE = "load_more";
    /**
     * The adapter keeps this same list instance, so updates must change it in place rather than
     * assign a new list.
     */
    private List<Map<String, Object>> memberList = new ArrayList<>();
    String type = "";
    String userKey = "";
    String num = "";
    /**
     * Values of the "type" extra: FANS_ME selects loadFansData and MY_FANS selects loadFocusData.
     */
    public final static String FANS_ME = "1";
    public final static String MY_FANS = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        context = this;
        // getInputData must run first because initData and loadData branch on type, and initView
        // must precede initData, which writes into center_title.
        getInputData();
        initView();
        initData();
        loadData(REFRESH);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (MY_FANS.equals(type)) {
            // Comparing the shown user with the logged-in id chooses the title prefix, and num is
            // the count supplied by the caller.
            if (userKey.equals(context.getUserId_2())) {
                center_title.setText("wo的关注(" + num + ")");
            } else {
                center_title.setText("ta的关注(" + num + ")");
            }
        } else if (FANS_ME.equals(type)) {
            if (userKey.equals(context.getUserId_2())) {
                center_title.setText("wo的粉丝(" + num + ")");
            } else {
                center_title.setText("ta的粉丝(" + num + ")");
            }
        }
    }

    /**
     * 接收前一个页面的传值
     */
    private void getInputData() {
        type = getIntent().getStringExtra("type");
        userKey = getIntent().getStringExtra("key");
        num = getIntent().getStringExtra("num");
        // A missing or empty count shows as 0, and a missing type falls back to the focus list.
        if (num == null || num.isEmpty()) {
            num = "0";
        }
        if (type == null || "".equals(type)) {
            type = MY_FANS;
        }
    }

    /**
     * 初始化控件
     **/
    private void initView() {
        initTopView();
        initRecyclerView();
    }

    /**
     * 加载页头
     */
    private void initTopView() {
        center_title = (TextView) findViewById(R.id.center_title);
        // This text stays only if type is a non-empty value other than "1" or "2", since initData
        // overwrites it in the other cases.
        center_title.setText("成员");
    }

    /**
     * 加载RecyclerView
     */
    private void initRecyclerView() {
        memberRv = (RecyclerView) findViewById(R.id.member_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        memberRv.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        memberRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (loadFlag && !loading && totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD)) {
                    // Set before the request so scroll events during the call are ignored; onStart
                    // sets it again.
                    loading = true;
                    loadData(LOADMORE);
                    Log.e("getAllRecommendCircle", "LOAD MORE");
                }
            }
        });
    }

    /**
     * 按类型加载数据
     */
    private void loadData(final String loadType) {
        if (MY_FANS.equals(type)) {
            loadFocusData(loadType);
        } else if (FANS_ME.equals(type)) {
            loadFansData(loadType);
        }
    }

    /**
     * 加载关注的数据
     */
    private void loadFocusData(final String loadType) {
        // A refresh restarts paging from page 1 and re-enables loading more.
        if (loadType.equals(REFRESH)) {
            pageNum = 1;
            loadFlag = true;
            loading = false;
        }
        // userKey picks whose list is fetched, while the other leading arguments come from the
        // logged-in session; page number and size go as strings.
        IcityClient.getInstance().circleGetUserFocus(context.getUserId_2(),context.getUserAccount(), context.getAreaCode(), userKey, pageNum + "", Configuration.getPageSize() + "", new MapResponseCallBack() {
            @Override
            public void onResponse(Map responseMap) {

            }

            @Override
            public void onError(Throwable throwable) {
                // Clearing the flag without changing pageNum lets the next scroll retry the same
                // page.
                loading = false;
                Toast.makeText(context,"数据获取失败，请联系管理员!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                loading = true;
            }

            @Override
            public void onFail(String msg) {
                loading = false;
                Toast.makeText(context,"数据获取失败，请联系管理员!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                // The "data" entry may be absent, and both refreshData and loadMoreData accept a
                // null list.
                List<Map<String, Object>> list = (List<Map<String, Object>>) resMap.get("data");
                if (loadType.equals(REFRESH)) {
                    refreshData(list);
                } else {
                    loadMoreData(list);
                }
                // A full page means more may follow: with a page size of 10, 10 rows keeps loading
                // on and 7 rows stops it.
                if (list != null && list.size() >= Configuration.getPageSize()) {
                    loadFlag = true;
                } else {
                    loadFlag = false;
                }
                loading = false;
                // This also runs after a refresh, so the first scroll load after page 1 asks for
                // page 2.
                pageNum++;
            }
        });
    }

    /**
     * 加载粉丝的数据
     */
    private void loadFansData(final String loadType) {
        // Same paging protocol as loadFocusData, calling the fans request instead.
        if (loadType.equals(REFRESH)) {
            pageNum = 1;
            loadFlag = true;
            loading = false;
        }
        IcityClient.getInstance().circleGetUserFans(context.getUserId_2(), context.getUserAccount(), context.getAreaCode(), userKey, pageNum + "", Configuration.getPageSize() + "",
                new MapResponseCallBack() {
                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        loading = false;
                        Toast.makeText(context,"数据获取失败，请联系管理员!",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        loading = true;
                    }

                    @Override
                    public void onFail(String msg) {
                        loading = false;
                        Toast.makeText(context,"数据获取失败，请联系管理员!",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        // Same result handling as the focus list: replace or append, then decide
                        // from the row count whether more pages exist.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) resMap.get("data");
                        if (loadType.equals(REFRESH)) {
                            refreshData(list);
                        } else {
                            loadMoreData(list);
                        }
                        if (list != null && list.size() >= Configuration.getPageSize()) {
                            loadFlag = true;
                        } else {
                            loadFlag = false;
                        }
                        loading = false;
                        pageNum++;
                    }
                });
    }

    //滚动加载更多
    private void loadMoreData(List<Map<String, Object>> list) {
        // Appends one page; the first call that reaches here creates and attaches the adapter, and
        // later calls only notify it.
        if (memberList == null) {
            memberList = new ArrayList<>();
        }
        if (list != null) {
            memberList.addAll(list);
        }
        if (myRecyclerAdapter == null) {
            myRecyclerAdapter = new MyRecyclerAdapter(context, memberList);
            memberRv.setAdapter(myRecyclerAdapter);
        } else {
            myRecyclerAdapter.notifyDataSetChanged();
        }
    }

    //刷新数据
    private void refreshData(List<Map<String, Object>> list) {
        if (memberList == null) {
            memberList = new ArrayList<>();
        }
        // The list is cleared in place so the adapter, which holds this same instance, sees the
        // new rows.
        memberList.clear();
        if (list != null) {
            memberList.addAll(list);
        }
        if (myRecyclerAdapter == null) {
            myRecyclerAdapter = new MyRecyclerAdapter(context, memberList);
            memberRv.setAdapter(myRecyclerAdapter);
        } else {
            myRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each user map from the shared memberList to an item_member_layout row and reads the
     * keys HEAD_IMG, USER_NICK and USER_ID.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
        private List<Map<String, Object>> mDatas;
        private Context mContext;
        private LayoutInflater inflater;

        public MyRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
            this.mContext = context;
            this.mDatas = datas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            // Reads the activity's list directly, so the count follows every change that
            // refreshData and loadMoreData make.
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Map<String, Object> map = mDatas.get(position);
            String circleImg = StringHelper.convertToString(map.get("HEAD_IMG"));
            // An empty HEAD_IMG loads the bundled default photo, and both branches crop the image
            // to a circle and fall back to the default on error.
            if ("".equals(circleImg)) {
                Glide.with(mContext)
                        .load(R.drawable.default_photo)
                        .error(R.drawable.default_photo)
                        .placeholder(R.drawable.default_photo)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .crossFade(500)
                        .into(holder.img);
            } else {
                Glide.with(mContext)
                        .load(circleImg)
                        .error(R.drawable.default_photo)
                        .placeholder(R.drawable.default_photo)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .crossFade(500)
                        .into(holder.img);
            }
            holder.nameTv.setText(StringHelper.convertToString(map.get("USER_NICK")));
            // The listener captures this row's map, so a tap opens the homepage of the user bound
            // at that moment.
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, PersonalHomepageActivity.class);
                    // The id is sent under "key", the same extra name that getInputData reads
                    // here.
                    intent.putExtra("key", StringHelper.convertToString(map.get("USER_ID")));
                    startActivity(intent);
                }
            });
            // The master label is hidden on every row of this list.
            holder.masterTv.setVisibility(View.GONE);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView adds the row itself.
            View view = inflater.inflate(R.layout.item_member_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        /**
         * Looks up the row's views once per inflated row so onBindViewHolder can reuse them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout frame;
            ImageView img;
            TextView nameTv;
            TextView masterTv;

            public MyViewHolder(View view) {
                super(view);
                frame = (RelativeLayout) view.findViewById(R.id.frame);
                img = (ImageView) view.findViewById(R.id.img);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                masterTv = (TextView) view.findViewById(R.id.master_tv);
            }
        }

    }
}

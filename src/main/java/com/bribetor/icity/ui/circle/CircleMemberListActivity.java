/*
 * Shows the members of one circle in a vertical list that pulls further pages from the server as
 * the user scrolls near its end. onCreate reads the circle key and member count from the launching
 * Intent, sets the title, wires the list, then requests page 1. Each successful response is
 * appended to memberList, which the adapter reads by reference, so after the first non-empty page
 * creates and attaches the adapter, a notifyDataSetChanged call is all later pages need. The
 * loading and loadFlag fields are shared by the scroll listener and the request callback: loading
 * blocks a second request while one is open, and loadFlag stops paging once a short page arrives.
 * Tapping a row opens that member's personal homepage.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CircleMemberListActivity extends BaseActivity {

    private BaseActivity context;
    private RecyclerView memberRv;
    /**
     * Backing list handed to MyRecyclerAdapter by reference; rows are only ever appended here, and
     * every change must be followed by a notify call on the adapter for the list to redraw.
     */
    private List<Map<String, Object>> memberList = new ArrayList<>();

    private TextView center_title;

    private MyRecyclerAdapter myRecyclerAdapter;
    private Boolean loading = false;  //正在加载标志，防止多次重复加载
    private boolean loadFlag = true;  //true表示要继续加载，false表示已经加载全部数据，不要再加载了(可能因为后台异常也会加载失败)
    /**
     * With 20 rows loaded, the next page is requested once the last visible index reaches 15,
     * since 20 < 15 + 6, but not at 14, since 20 < 14 + 6 is false.
     */
    public static final int VISIBLE_THRESHOLD = 6; //还剩下6项就要加载下一页的数据了
    // 请求类型
    private static final String REFRESH = "1";
    private static final String LOAD = "2";
    /**
     * Page sent with the next request; starts at 1 and grows by one after every successful
     * response, even one that returns no rows.
     */
    private int pageNum=1;
    /**
     * Filled from the "key" extra in getInputData and sent with every member request to pick the
     * circle.
     */
    private String communityId="";
    /**
     * Filled from the "user_count" extra; if the caller did not set it, string concatenation puts
     * "null" into the title.
     */
    private String user_count="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_member_list);
        // Kept as a field so the adapter and the click listeners inside it can start activities
        // from this screen.
        context =this;

        // Must run before initView, which puts user_count in the title, and before loadData, which
        // sends communityId.
        getInputData();
        initView();
        loadData(REFRESH);

    }

    private void getInputData() {
        communityId=getIntent().getStringExtra("key");
        user_count=getIntent().getStringExtra("user_count");
    }

    private void initView() {
        initTopView();
        initRecyclerView();
    }

    private void initTopView(){
        center_title = (TextView) findViewById(R.id.center_title);
        center_title.setText("成员("+user_count+")");
    }

    private void initRecyclerView(){
        memberRv = (RecyclerView) findViewById(R.id.member_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        memberRv.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的


        //为RecyclerView添加自定义的滚动监听器
        memberRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();//总共有多少条
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();//最后显示的条目的下标
                // loadFlag false means the last page was short, so no more requests; loading is
                // set before loadData so further scroll events during the request do not start
                // another one.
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
        // REFRESH restarts at page 1 and clears both guard flags; LOAD keeps the current pageNum.
        // Neither path clears memberList, so rows from this call are added after any already
        // shown.
        if (loadType.equals(REFRESH)) {
            pageNum = 1;
            loadFlag = true;
            loading = false;
        }
        // Sends user id, account and area code from BaseActivity, then the circle key, page number
        // and page size, the last two as strings.
        IcityClient.getInstance().getCommunityUser(getUserId_2(),
                getUserAccount(), getAreaCode(), communityId, "" + pageNum,
                "" + Configuration.getPageSize(),
                new MapResponseCallBack(){

                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Clearing loading lets a later scroll retry; pageNum only advances in
                        // onSuccess, so the retry asks for the same page.
                        loading = false;
                        Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        // Marks a request as open so the scroll listener starts no other one until
                        // a success or failure callback clears it.
                        loading = true;
                    }

                    @Override
                    public void onFail(String msg) {
                        // Same reset as onError, so a failed page can be requested again by
                        // scrolling.
                        loading = false;
                        Toast.makeText(activity, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        // "data" is cast to a list of maps without a check; a value of another
                        // type would throw ClassCastException here.
                        List<Map<String,Object>> list= (List<Map<String,Object>>) resMap.get("data");
                        Log.e("getCommunityByClassId", String.valueOf(list));
                        // A null or empty page adds nothing and leaves the adapter alone; the
                        // first non-empty page creates and attaches the adapter, later ones only
                        // notify it.
                        if(list!=null&&list.size()>0) {
                            memberList.addAll(list);
                            if (myRecyclerAdapter == null) {
                                myRecyclerAdapter = new MyRecyclerAdapter(context,memberList);
                                memberRv.setAdapter(myRecyclerAdapter);
                            } else {
                                myRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                        // A full page means more may follow. With a page size of 10, a 10-row page
                        // keeps loadFlag true, while 7 rows or a null list set it false and end
                        // paging.
                        if(list!=null&&list.size()>=Configuration.getPageSize()){
                            loadFlag = true;
                        }else{
                            loadFlag = false;
                        }
                        loading = false;
                        pageNum++;
                    }
                });
    }

    /**
     * 填充测试数据
     */
    private void fillTestData() {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("HEAD_IMG", "http://n.sinaimg.cn/fashion/24_img/upload/c65b39b1/20170522/cxSI-fyfkzhs8624323.jpg");
        map1.put("USER_NICK", "圈友1");
        map1.put("MASTER", "1");

        Map<String, Object> map2 = new HashMap<>();
        map2.put("HEAD_IMG", "http://n.sinaimg.cn/fashion/24_img/upload/c65b39b1/20170522/OvvH-fyfkzhs8624470.jpg");
        map2.put("USER_NICK", "圈友2");
        map2.put("MASTER", "0");

        Map<String, Object> map3 = new HashMap<>();
        map3.put("HEAD_IMG", "http://n.sinaimg.cn/fashion/24_ori/upload/c65b39b1/20170519/qhPq-fyfkzhs6712967.jpg");
        map3.put("USER_NICK", "圈友3");
        map3.put("MASTER", "0");

        Map<String, Object> map4 = new HashMap<>();
        map4.put("HEAD_IMG", "http://n.sinaimg.cn/fashion/24_ori/upload/c65b39b1/20170523/Tej4-fyfkzhs9642767.jpg");
        map4.put("USER_NICK", "圈友4");
        map4.put("MASTER", "0");

        Map<String, Object> map5 = new HashMap<>();
        map5.put("HEAD_IMG", "http://n.sinaimg.cn/eladies/3_img/upload/4e8441c4/20170523/tfsI-fyfkzhs9566511.jpg");
        map5.put("USER_NICK", "圈友5");
        map5.put("MASTER", "0");

        Map<String, Object> map6 = new HashMap<>();
        map6.put("HEAD_IMG", "http://n.sinaimg.cn/eladies/3_img/upload/4e8441c4/20170523/vQxH-fyfkzhs9566540.jpg");
        map6.put("USER_NICK", "圈友6");
        map6.put("MASTER", "0");

        Map<String, Object> map7 = new HashMap<>();
        map7.put("HEAD_IMG", "http://n.sinaimg.cn/eladies/3_img/upload/4e8441c4/20170523/IhYy-fyfkzhs9566566.jpg");
        map7.put("USER_NICK", "圈友7");
        map7.put("MASTER", "0");

        Map<String, Object> map8 = new HashMap<>();
        map8.put("HEAD_IMG", "http://n.sinaimg.cn/eladies/3_img/upload/4e8441c4/20170517/C3kf-fyfeutq1997057.jpg");
        map8.put("USER_NICK", "圈友8");
        map8.put("MASTER", "0");

        memberList.add(map1);
        memberList.add(map2);
        memberList.add(map3);
        memberList.add(map4);
        memberList.add(map5);
        memberList.add(map6);
        memberList.add(map7);
        memberList.add(map8);

        memberList.add(map2);
        memberList.add(map3);
        memberList.add(map4);
        memberList.add(map5);
        memberList.add(map6);
        memberList.add(map7);
        memberList.add(map8);

        memberList.add(map2);
        memberList.add(map3);
        memberList.add(map4);
        memberList.add(map5);
        memberList.add(map6);
        memberList.add(map7);
        memberList.add(map8);

    }

    /**
     * Binds each member map to one row, reading the same list object the activity appends to, so
     * getItemCount tracks it without copying.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {

        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;

        public MyRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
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
            // Final so the click listener built below keeps the map of the row it was bound for.
            final Map<String, Object> map = mDatas.get(position);
            String userImg=StringHelper.convertToString(map.get("HEAD_IMG"));
            // An empty HEAD_IMG loads the default photo directly; otherwise the URL loads with the
            // default photo as placeholder and on error. Both crop to a circle and fade in over
            // 500 ms.
            if("".equals(userImg)){
                Glide.with(mContext).load(R.drawable.default_photo)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .crossFade(500)
                        .into(holder.img);
            }else {
                Glide.with(mContext).load(userImg)
                        .placeholder(R.drawable.default_photo)
                        .error(R.drawable.default_photo)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .crossFade(500)
                        .into(holder.img);
            }

            String userName=StringHelper.convertToString(map.get("USER_NICK"));
            // Blank nicknames are shown as they are; others pass through
            // StringHelper.hideMobileNumber first.
            if(StringHelper.isNotBlank(userName)){
                userName=StringHelper.hideMobileNumber(userName);
            }
            holder.nameTv.setText(userName);
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, PersonalHomepageActivity.class);
                    // USER_ID goes to PersonalHomepageActivity under the "key" extra.
                    intent.putExtra("key",StringHelper.convertToString(map.get("USER_ID")));
                    startActivity(intent);
                }
            });
            // The owner badge shows only when IS_OWNER equals "00A". Both branches set visibility
            // because holders are reused, so a recycled row would otherwise keep the badge of an
            // earlier row.
            String master = StringHelper.convertToString(map.get("IS_OWNER"));
            if ("00A".equals(master)) {
                holder.masterTv.setVisibility(View.VISIBLE);
            }else{
                holder.masterTv.setVisibility(View.GONE);
            }
        }

        /**
         * 创建ViewHolder
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
            // the layout params.
            View view = inflater.inflate(R.layout.item_member_layout, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        /**
         * Looks up the row's child views once per inflated row so binding does not search the view
         * tree again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout frame;
            ImageView img;
            TextView nameTv;
            TextView masterTv;//圈主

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

/*
 * Lists the circles the current user has joined, requesting them one page at a time through
 * IcityClient.getUserMain. onCreateView sets up the list and its scroll listener and starts a
 * refresh. Each successful reply carries its rows under data.communityList: a refresh replaces
 * joinList, and a load-more appends to it. The inner adapter reads joinList by reference, so a
 * notifyDataSetChanged after each change updates the rows on screen. The loading and loadFlag
 * fields decide when scrolling may request the next page; pageNum is the page asked for.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link MyJoinFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyJoinFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Load-more fires when totalItemCount < lastVisible + 6. For example, with 30 rows it first
     * fires when position 25 is the last visible one.
     */
    public static final int VISIBLE_THRESHOLD = 6;
    public static final String REFRESH = "refresh";
    public static final String LOADMORE = "load_more";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private View view;
    private BaseActivity context;
    private RecyclerView joinRv;

    private ResultRecyclerAdapter resultRecyclerAdapter;
    private RelativeLayout blackFrame;
    private ImageView blackImg;

    /**
     * This list is shared with the adapter, which keeps the same object; it must be changed in
     * place, never reassigned.
     */
    private List<Map<String,Object>> joinList = new ArrayList<>();

    /**
     * True from the start of a request until one of its end callbacks runs. The scroll listener
     * starts no new page while it is set.
     */
    private Boolean loading = false;
    /**
     * Cleared when a reply returns fewer rows than the page size, which stops further pages until
     * a refresh.
     */
    private boolean loadFlag = true;
    /**
     * Sent with each request; refresh sets it to 1 and each success raises it. After a refresh
     * reply it is 2, so the first load-more asks for page 2.
     */
    private int pageNum = 1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyJoinFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MyJoinFragment newInstance(String param1, String param2) {
        // The two strings are stored in the arguments Bundle and read back in onCreate.
        MyJoinFragment fragment = new MyJoinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MyJoinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_join, container, false);
        // The host must be a BaseActivity, which provides the user id, account and area code sent
        // with the request.
        context = (BaseActivity)getActivity();
        initView();
        // Runs after initView because the reply callbacks show or hide joinRv and blackFrame.
        loadData(REFRESH);
        return view;
    }

    private void initView(){
        initBodyView();
        initBlackView();
    }

    private void initBodyView(){
        joinRv = (RecyclerView)view.findViewById(R.id.join_rv);
        joinRv.setLayoutManager(new LinearLayoutManager(context));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        joinRv.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // When the view is rebuilt, the adapter and its rows kept in the field are attached to the
        // new RecyclerView.
        if (resultRecyclerAdapter != null) {
            joinRv.setAdapter(resultRecyclerAdapter);
        }
        joinRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (loadFlag && (!loading)
                        && (totalItemCount < lastVisibleItem + VISIBLE_THRESHOLD)) {
                    // Set before the call so the next onScrolled events do not start duplicate
                    // page requests.
                    loading = true;
                    loadData(LOADMORE);
                    Log.e("getAllRecommendCircle", "LOAD MORE");
                }
            }
        });
    }

    private void initBlackView(){
        blackFrame = (RelativeLayout)view.findViewById(R.id.black_frame);
        blackImg = (ImageView)view.findViewById(R.id.black_img);
    }

    private void loadData(final String loadType){
        String endTime = "";
        // A refresh restarts at page 1 and clears both flags, so it runs even while a load-more is
        // pending.
        if (loadType.equals(REFRESH)){
            pageNum = 1;
            loadFlag = true;
            loading = false;
        }
        // The page number and page size go as strings; the user id is passed twice and "00B" is
        // sent as given.
        IcityClient.getInstance().getUserMain(context.getUserId_2(), context.getUserAccount(), context.getAreaCode(),
                context.getUserId_2(), "00B", endTime, "" + pageNum, "" + Configuration.getPageSize(), new MapResponseCallBack() {
            @Override
            public void onResponse(Map responseMap) {

            }

            @Override
            public void onError(Throwable throwable) {
                loading = false;
                Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                loading = true;
            }

            @Override
            public void onFail(String msg) {
                loading = false;
                Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                // Unlike the created-circles reply, data is itself a map, and the rows sit under
                // its communityList key; that inner map is what refreshData and loadMoreData
                // receive.
                Map<String,Object> map = (Map<String, Object>) resMap.get("data");
                List<Map<String, Object>> communityList = (List<Map<String, Object>>) map.get("communityList");
                if (loadType.equals(REFRESH)){
                    refreshData(map);
                }else {
                    loadMoreData(map);
                }
                // A full page, for example 10 rows with a page size of 10, keeps loadFlag true; a
                // shorter or missing list clears it.
                if (communityList != null && communityList.size() >= Configuration.getPageSize()){
                    loadFlag = true;
                }else {
                    loadFlag = false;
                }
                loading = false;
                // Raised only on success, so after an error or fail the next load-more asks for
                // the same page again.
                pageNum++;
            }
        });
    }

    /**
     * Appends to the rows already shown: two full pages of 10 give 20 rows. Unlike refreshData it
     * does not touch the empty-state views.
     */
    private void loadMoreData(Map<String, Object> result){
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("communityList");
        if (list != null) {
            joinList.addAll(list);
        }
        if (resultRecyclerAdapter == null){
            resultRecyclerAdapter = new ResultRecyclerAdapter(context, joinList);
            joinRv.setAdapter(resultRecyclerAdapter);
        }else {
            resultRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void refreshData(Map<String, Object> result){
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("communityList");
        // A null or empty first page shows the blackFrame placeholder instead of the list.
        if (list == null || list.size() == 0){
            joinRv.setVisibility(View.GONE);
            blackFrame.setVisibility(View.VISIBLE);
        }else {
            blackFrame.setVisibility(View.GONE);
            joinRv.setVisibility(View.VISIBLE);
        }
        // Cleared first so that a refresh drops rows appended by earlier load-mores.
        joinList.clear();
        if (list != null) {
            joinList.addAll(list);
        }
        if (resultRecyclerAdapter == null){
            resultRecyclerAdapter = new ResultRecyclerAdapter(context, joinList);
            joinRv.setAdapter(resultRecyclerAdapter);
        }else {
            resultRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the fragment's joinList; every row shows the member count, with no review-state
     * branch.
     */
    public class ResultRecyclerAdapter extends RecyclerView.Adapter<ResultRecyclerAdapter.MyViewHolder>{

        private Context mContext;
        private List<Map<String,Object>> mDatas;
        private LayoutInflater inflater;

        public ResultRecyclerAdapter(Context context, List<Map<String, Object>> datas){
            mContext = context;
            mDatas = datas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Final so the click listener sees the map bound to this row.
            final Map<String,Object> map = mDatas.get(position);
            holder.circleName.setText(StringHelper.convertToString(map.get("COMMUNITY_NAME")));
            holder.circleDesc.setText(StringHelper.convertToString(map.get("COMMUNITY_DESC")));
            String circleImg = StringHelper.convertToString(map.get("COMMUNITY_IMG"));
            // An empty image value shows default_image at once. A URL loads with default_image as
            // the placeholder and as the error image.
            if ("".equals(circleImg)){
                Glide.with(mContext).load(R.drawable.default_image).into(holder.circleImg);
            }else {
                Glide.with(mContext).load(circleImg).placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image).into(holder.circleImg);
            }
            // Opens CircleContentListActivity with the circle's key and name as extras. It is
            // reset on every bind, so recycled rows open the right circle.
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CircleContentListActivity.class);
                    intent.putExtra("key", StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
                    intent.putExtra("name", StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                    startActivity(intent);
                }
            });
            // Set on every bind, so a recycled row never keeps the previous row's count.
            holder.circle_member_count_tv.setText(StringHelper.convertToString(map.get("USER_COUNT")) + "人");
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches rows itself.
            View view = inflater.inflate(R.layout.item_circle_my_join_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            RelativeLayout frame;
            ImageView circleImg;
            TextView circleName, circleDesc, circle_member_count_tv;

            public MyViewHolder(View view) {
                super(view);
                frame = (RelativeLayout)view.findViewById(R.id.frame);
                circleImg = (ImageView)view.findViewById(R.id.circle_img);
                circleName = (TextView)view.findViewById(R.id.circle_name);
                circleDesc = (TextView)view.findViewById(R.id.circle_desc);
                circle_member_count_tv = (TextView)view.findViewById(R.id.circle_member_count_tv);
            }
        }
    }
}

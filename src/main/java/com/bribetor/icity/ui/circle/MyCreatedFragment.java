/*
 * Lists the circles the current user created, fetched in one call to
 * IcityClient.getMineCreateCommunity with the user id. onCreateView inflates the layout, sets up
 * the RecyclerView and its scroll listener, then requests a refresh. The reply callback hands the
 * map to refreshData or loadMoreData. Both refill joinList, the list the inner adapter reads by
 * reference. The loading and loadFlag fields gate the scroll listener: it starts no load while one
 * is pending, and stops once a reply holds fewer rows than Configuration.getPageSize().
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
 * Use the {@link MyCreatedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyCreatedFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Load-more fires when totalItemCount < lastVisible + 6. With 20 rows, position 14 gives 20 <
     * 20, which is false. Position 15 gives 20 < 21, which is true, so it fires with at most four
     * rows left below the last visible one.
     */
    public static final int VISIBLE_THRESHOLD = 6;
    /**
     * loadData compares its argument against these two tags: REFRESH resets the paging state and
     * goes to refreshData, and any other value goes to loadMoreData.
     */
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
     * The adapter holds this same list object, so it is changed in place and then
     * notifyDataSetChanged is called; assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<Map<String,Object>> joinList = new ArrayList<>();

    /**
     * Set to true by the scroll listener and by onStart, and back to false by every end callback
     * and by a refresh, so the listener does not start a second request while one is pending.
     */
    private Boolean loading = false;
    /**
     * Stays true while the last reply filled a whole page; once cleared, scrolling no longer
     * triggers loads until the next refresh sets it again.
     */
    private boolean loadFlag = true;
    /**
     * Set to 1 on refresh and raised by one after each successful reply.
     */
    private int pageNum = 1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyCreatedFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MyCreatedFragment newInstance(String param1, String param2) {
        // The strings travel in the arguments Bundle so that onCreate can read them back,
        // including when the system recreates the fragment.
        MyCreatedFragment fragment = new MyCreatedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MyCreatedFragment() {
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
        view = inflater.inflate(R.layout.fragment_my_created, container, false);
        // The host activity must be a BaseActivity: it supplies getUserId_2 for the request and is
        // the context for toasts, layout managers and the adapter.
        context = (BaseActivity)getActivity();
        // initView has to run before loadData, because the reply callbacks use joinRv and
        // blackFrame.
        initView();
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
        // This manager replaces the one set just above; the scroll listener casts
        // getLayoutManager() back to LinearLayoutManager, so it must stay one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        joinRv.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter field outlives the view, so a rebuilt view gets the existing adapter and
        // rows straight away instead of waiting for the reply.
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
                    // Set before calling loadData so that the further onScrolled events of the
                    // same fling, all of which pass the threshold test, do not queue extra
                    // requests.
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
        // A refresh clears loading and sets loadFlag again, so it runs even while a load-more is
        // pending or after paging stopped.
        if (loadType.equals(REFRESH)){
            pageNum = 1;
            loadFlag = true;
            loading = false;
        }
        IcityClient.getInstance().getMineCreateCommunity(context.getUserId_2(), new MapResponseCallBack() {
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
                // Also set here because a refresh clears loading before the request starts.
                loading = true;
            }

            @Override
            public void onFail(String msg) {
                loading = false;
                Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Map resMap) {
                // This list is read only to decide loadFlag; the rows themselves are taken from
                // "data" again inside refreshData or loadMoreData.
                List<Map<String, Object>> communityList = (List<Map<String, Object>>) resMap.get("data");
                if (loadType.equals(REFRESH)){
                    refreshData(resMap);
                }else {
                    loadMoreData(resMap);
                }
                // With a page size of 10, a reply of 10 rows keeps loadFlag true, while 7 rows or
                // a missing list clears it and scrolling stops loading.
                if (communityList != null && communityList.size() >= Configuration.getPageSize()){
                    loadFlag = true;
                }else {
                    loadFlag = false;
                }
                loading = false;
                pageNum++;
            }
        });
    }

    private void loadMoreData(Map<String, Object> result){
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("data");
        // The request carries no page (only the user id), so a load-more reply is the same list
        // again; it replaces the rows instead of being appended after them.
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

    private void refreshData(Map<String, Object> result){
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("data");
        // A missing or empty list hides the RecyclerView and shows blackFrame in its place; a
        // non-empty one swaps them back, so a later refresh can undo either state.
        if (list == null || list.size() == 0){
            joinRv.setVisibility(View.GONE);
            blackFrame.setVisibility(View.VISIBLE);
        }else {
            blackFrame.setVisibility(View.GONE);
            joinRv.setVisibility(View.VISIBLE);
        }
        // The list is cleared before it is filled so that a refresh replaces the rows instead of
        // adding to them.
        joinList.clear();
        if (list != null) {
            joinList.addAll(list);
        }
        // The adapter is only built when the first reply arrives, bound to joinList; later replies
        // just notify it.
        if (resultRecyclerAdapter == null){
            resultRecyclerAdapter = new ResultRecyclerAdapter(context, joinList);
            joinRv.setAdapter(resultRecyclerAdapter);
        }else {
            resultRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each map in mDatas to a row; because mDatas is the fragment's joinList, getItemCount
     * follows every change the fragment makes.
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
            // Kept final so the click listener below uses the map of the row as it was bound.
            final Map<String,Object> map = mDatas.get(position);
            holder.circleName.setText(StringHelper.convertToString(map.get("COMMUNITY_NAME")));
            holder.circleDesc.setText(StringHelper.convertToString(map.get("COMMUNITY_DESC")));
            String circleImg = StringHelper.convertToString(map.get("COMMUNITY_IMG"));
            // An empty image value loads the bundled default_image. Otherwise the URL is loaded
            // with default_image shown while it loads and if it fails. Both paths fade in over 500
            // ms.
            if ("".equals(circleImg)){
                Glide.with(mContext).load(R.drawable.default_image).crossFade(500).into(holder.circleImg);
            }else {
                Glide.with(mContext).load(circleImg).placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image).crossFade(500).into(holder.circleImg);
            }
            // The listener is set again on every bind, so a recycled row opens the circle it
            // currently shows. It passes COMMUNITY_INFO_KEY as "key" and COMMUNITY_NAME as "name".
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
            String state = StringHelper.convertToString(map.get("REVIEW_STATE"));
            // Both branches set both visibilities because rows are recycled; setting only one
            // would let a row keep the label or the count from the row it showed before.
            if ("00A".equals(state)){
                holder.circle_member_count_tv.setVisibility(View.GONE);
                holder.review_states_tv.setVisibility(View.VISIBLE);
            }else {
                holder.circle_member_count_tv.setVisibility(View.VISIBLE);
                holder.review_states_tv.setVisibility(View.GONE);
                // The USER_COUNT value is shown with the character 人 appended.
                holder.circle_member_count_tv.setText(StringHelper.convertToString(map.get("USER_COUNT")) + "人");
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent supplies layout params, but attachToRoot is false because RecyclerView
            // adds the row view itself.
            View view = inflater.inflate(R.layout.item_circle_my_create_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        /**
         * Looks up the row's subviews once when the row is inflated, so that binding only sets
         * their contents.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{

            RelativeLayout frame;
            ImageView circleImg;
            TextView circleName, circleDesc, circle_member_count_tv, review_states_tv;

            public MyViewHolder(View view) {
                super(view);
                frame = (RelativeLayout)view.findViewById(R.id.frame);
                circleImg = (ImageView)view.findViewById(R.id.circle_img);
                circleName = (TextView)view.findViewById(R.id.circle_name);
                circleDesc = (TextView)view.findViewById(R.id.circle_desc);
                circle_member_count_tv = (TextView)view.findViewById(R.id.circle_member_count_tv);
                review_states_tv = (TextView)view.findViewById(R.id.review_states_tv);
            }
        }
    }
}

/*
 * Shows a paged vertical list of circles for one user, whose key arrives as the first fragment
 * argument. onCreateView inflates the layout, reads the key, wires up the list and its empty-state
 * frame, then fetches page 1 through IcityClient.getUserMain. A scroll listener requests the next
 * page as the end of the list comes near. The shared flags loading and loadFlag prevent
 * overlapping requests and stop paging once a short page arrives. Each result is merged into
 * joinList, which the inner ResultRecyclerAdapter reads directly, so changing that list in place
 * and then notifying the adapter is how the screen updates.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.bribetor.icity.ui.circle.adapter.CircleIndexAdapter;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserJoinFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View view;
    private BaseActivity context;
    private RecyclerView joinRv;
    private RelativeLayout blackFrame;
    private ImageView blackImg;
    /**
     * Lookahead for paging: a load starts once the last visible position is within this many rows
     * of the end of the list.
     */
    public static final int VISIBLE_THRESHOLD = 6;
    private CircleIndexAdapter adapter;
    private ResultRecyclerAdapter resultRecyclerAdapter;
    public static final String REFRESH = "refresh";
    public static final String LOADMORE = "load_more";
    /**
     * Backing rows for the adapter. The adapter holds this same list object, so it must be changed
     * in place and never reassigned.
     */
    private List<Map<String, Object>> joinList = new ArrayList<>();
    /**
     * True while a request is in flight, which keeps the scroll listener from firing a second load
     * for the same page.
     */
    private Boolean loading = false;
    /**
     * Set to false when a page came back shorter than the page size, which blocks further
     * load-more requests until a refresh sets it again.
     */
    private boolean loadFlag = true;
    /**
     * Page to request next. It starts at 1, is reset to 1 by a refresh and is advanced only after
     * a successful response.
     */
    private int pageNum = 1;

    /**
     * User key sent with every request; getInputData copies it from the first argument.
     */
    String key = "";

    private OnFragmentInteractionListener mListener;

    public UserJoinFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserJoinFragment.
     */
    public static UserJoinFragment newInstance(String param1, String param2) {
        UserJoinFragment fragment = new UserJoinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        view = inflater.inflate(R.layout.fragment_circle_user_join, container, false);
        // The host must be a BaseActivity, because loadData takes the user id, account and area
        // code from it.
        context = (BaseActivity) getActivity();
        // Order matters: the key must be set before loadData runs, and initView must find the list
        // and empty frame before any response arrives to toggle them.
        getInputData();
        initView();
        // The first load is always a refresh, so it resets the paging state before asking for page
        // 1.
        loadData(REFRESH);
        return view;
    }

    private void getInputData() {
        key = mParam1;
        Log.e("key",key);
    }

    /**
     * Forwards the uri only while a listener is set; onDetach clears the listener so no callback
     * reaches a detached host.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initView () {
        initBodyView();
        initBlackView();
    }

    private void initBodyView () {
        joinRv = (RecyclerView) view.findViewById(R.id.join_rv);
        joinRv.setLayoutManager(new LinearLayoutManager(context));
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        joinRv.setLayoutManager(layoutManager2);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        // When the view is rebuilt while the fragment instance survives, the adapter built from
        // earlier results already exists and is re-attached here, so the list does not show blank.
        if (resultRecyclerAdapter != null) {
            joinRv.setAdapter(resultRecyclerAdapter);
        }
        joinRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example with 20 rows: when the last visible position is 14, 20 < 14 + 6 is false
                // and nothing happens; at position 15, 20 < 21 holds and page pageNum is
                // requested. If loadFlag is false, this check is skipped entirely.
                if (loadFlag) {
                    if (!loading && totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD)) {
                        // End has been reached
                        loading = true;
                        loadData(LOADMORE);
                        Log.e("getAllRecommendCircle", "LOAD MORE");
                    }
                }

            }
        });
    }

    private void initBlackView () {
        blackFrame = (RelativeLayout) view.findViewById(R.id.black_frame);
        blackImg = (ImageView) view.findViewById(R.id.black_img);
    }

    /**
     * Fetches one page for key and passes it to refreshData or loadMoreData depending on loadType;
     * updateTime is always sent empty.
     */
    private void loadData(final String loadType) {
        String updateTime = "";
        // A refresh restarts paging from page 1 and re-enables load-more, whatever earlier pages
        // reported.
        if (loadType.equals(REFRESH)) {
            pageNum = 1;
            loadFlag = true;
            loading = false;
        }
        IcityClient.getInstance().getUserMain(context.getUserId_2(), context.getUserAccount(),
                context.getAreaCode(), key, "00B",
                updateTime, pageNum+"", Configuration.getPageSize() + "", new MapResponseCallBack() {
                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Clearing loading on error or failure lets the next scroll retry the same
                        // page, since pageNum is not advanced on these paths.
                        loading = false;
                        Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        loading = true;
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                        loading = false;
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        // The circles are expected under data.communityList in the response.
                        Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                        List<Map<String, Object>> communityList = (List<Map<String, Object>>) map.get("communityList");
                        if (loadType.equals(REFRESH)) {
                            refreshData(map);
                        } else {
                            loadMoreData(map);
                        }
                        // A page shorter than the page size, or no list at all, ends paging. With
                        // a page size of 10, a reply of 7 rows sets loadFlag to false, while
                        // exactly 10 rows keeps it true, so the next request may return zero rows.
                        if (communityList == null || communityList.size() < Configuration.getPageSize()) {
                            loadFlag = false;
                        } else {
                            loadFlag = true;
                        }
                        loading = false;
                        // Also advanced after a refresh, so a refresh that loaded page 1 leaves
                        // pageNum at 2 for the next load-more.
                        pageNum++;
                    }
                });
    }

    /**
     * Appends one page to joinList; a missing list adds nothing but still notifies the adapter. If
     * no adapter exists yet, one is created on this first result.
     */
    private void loadMoreData (Map<String , Object> result) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("communityList");

        if (list != null) {
            joinList.addAll(list);
        }

        if (resultRecyclerAdapter == null) {
            resultRecyclerAdapter = new ResultRecyclerAdapter(context, joinList);
            joinRv.setAdapter(resultRecyclerAdapter);
        } else {
            resultRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces joinList with page 1 and shows the empty frame instead of the list when that page
     * is null or empty.
     */
    private void refreshData (Map<String , Object> result) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("communityList");

        if (list == null || list.size() == 0) {
            joinRv.setVisibility(View.GONE);
            blackFrame.setVisibility(View.VISIBLE);
        } else {
            blackFrame.setVisibility(View.GONE);
            joinRv.setVisibility(View.VISIBLE);
        }

        // Cleared in place rather than replaced, because the adapter reads this same list object.
        joinList.clear();
        if (list != null) {
            joinList.addAll(list);
        }

        if (resultRecyclerAdapter == null) {
            resultRecyclerAdapter = new ResultRecyclerAdapter(context, joinList);
            joinRv.setAdapter(resultRecyclerAdapter);
        } else {
            resultRecyclerAdapter.notifyDataSetChanged();
        }
    }

    List<Map<String, Object>> testList = new ArrayList<>();
    private void setCircleList() {
        Map<String,Object> map1 = new HashMap<String,Object>();
        map1.put("COMMUNITY_NAME", "推荐圈子1");
        map1.put("COMMUNITY_IMG", "http://pic29.nipic.com/20130518/7487939_225750409186_2.jpg");
        map1.put("COMMUNITY_DESC","\u5708\u5b50\u63cf\u8ff0\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u554a\u54c8");
        Map<String,Object> map2 = new HashMap<String,Object>();
        map2.put("COMMUNITY_NAME", "推荐圈子2");
        map2.put("COMMUNITY_IMG", "http://img.meimi.cc/meinv/20170509/q2p2b5fjlww258.jpg");
        map2.put("COMMUNITY_DESC","圈子描述123456789");
        Map<String,Object> map3 = new HashMap<String,Object>();
        map3.put("COMMUNITY_NAME", "推荐圈子3");
        map3.put("COMMUNITY_IMG", "http://h.hiphotos.baidu.com/zhidao/pic/item/060828381f30e9240ff2cd434c086e061d95f76a.jpg");
        map3.put("COMMUNITY_DESC","圈子描述代缴费拉第三款冷风机阿斯兰的家乐福静安寺来得快冷风机啊试了雕刻机费拉就是两地分居拉升的六块腹肌爱神的箭发拉进来");
        Map<String,Object> map4 = new HashMap<String,Object>();
        map4.put("COMMUNITY_NAME", "推荐圈子4");
        map4.put("COMMUNITY_IMG", "http://d.hiphotos.baidu.com/zhidao/pic/item/72f082025aafa40fe871b36bad64034f79f019d4.jpg");
        map4.put("COMMUNITY_DESC","圈子描述098765432");
        testList.add(map1);
        testList.add(map2);
        testList.add(map3);
        testList.add(map4);
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A non-static inner adapter, so row clicks can use the fragment's context and startActivity.
     * It keeps a reference to the list it is given instead of copying it.
     */
    public class ResultRecyclerAdapter extends RecyclerView.Adapter<ResultRecyclerAdapter.MyViewHolder> {
        private Context mContext;
        private List<Map<String,Object>> mDatas;
        private LayoutInflater inflater;

        public ResultRecyclerAdapter(Context context, List<Map<String,Object>> datas)
        {
            mContext = context;
            mDatas = datas;
            inflater=LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount()
        {
            // Reads the live size of the shared list, so appended or cleared rows show after
            // notifyDataSetChanged.
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Map<String,Object> map = mDatas.get(position);
            holder.circleName.setText(StringHelper.convertToString(map.get("COMMUNITY_NAME")));
            holder.circleDesc.setText(StringHelper.convertToString(map.get("COMMUNITY_DESC")));
            String circleImg = StringHelper.convertToString(map.get("COMMUNITY_IMG"));
            // An empty image value loads the bundled default image directly. Otherwise the URL is
            // loaded with that same image as placeholder and error image, both paths using a 500
            // ms cross-fade.
            if ("".equals(circleImg)) {
                Glide.with(mContext).load(R.drawable.default_image)
                        .crossFade(500).into(holder.circleImg);
            } else {
                Glide.with(mContext).load(circleImg).placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .crossFade(500).into(holder.circleImg);
            }
            // The row map is captured on each bind, so a recycled holder gets a new listener that
            // opens the circle it now shows.
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CircleContentListActivity.class);
                    // COMMUNITY_INFO_KEY is passed as the "key" extra and COMMUNITY_NAME as the
                    // "name" extra.
                    intent.putExtra("key", StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
                    intent.putExtra("name", StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                    startActivity(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = inflater.inflate(R.layout.item_circle_summary_layout,parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        /**
         * Looks up the row's views once, when the holder is created, so that binding only sets
         * their values.
         */
        class MyViewHolder extends RecyclerView.ViewHolder
        {
            RelativeLayout frame;
            ImageView circleImg;
            TextView circleName;
            TextView circleDesc;

            public MyViewHolder(View view)
            {
                super(view);
                frame = (RelativeLayout) view.findViewById(R.id.frame);
                circleImg = (ImageView) view.findViewById(R.id.circle_img);
                circleName = (TextView) view.findViewById(R.id.circle_name);
                circleDesc = (TextView) view.findViewById(R.id.circle_desc);
            }
        }
    }
}

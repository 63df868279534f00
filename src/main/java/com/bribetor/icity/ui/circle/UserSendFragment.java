/*
 * Shows one user's posts as a paged list with pull-to-refresh and load-more. onCreate copies the
 * factory arguments. onCreateView builds the list and the share popup, then requests the first
 * page. Later requests come from the refresh or load-more listeners, and every request goes
 * through loadData. loadData shares pageNum with its callback: a refresh resets it to 1, each
 * successful response raises it, and load-more also sends the CREATE_TIME of the last shown item.
 * Responses are appended to a CircleIndexAdapter, whose share taps open a SharePopuWin for the
 * tapped item's map.
 */
package com.bribetor.icity.ui.circle;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.adapter.CircleIndexAdapter;
import com.bribetor.icity.ui.circle.pop.SharePopuWin;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSendFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These load-type markers are passed to loadData. Only an exact REFRESH value resets paging;
     * any other string is treated as a load-more.
     */
    public static final String REFRESH = "refresh";
    public static final String LOADMORE = "load_more";

    private BaseActivity context;
    private View view;
    private EasyRecyclerView sendRv;

    private CircleIndexAdapter adapter;

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;
    private LinearLayoutManager linearLayoutManager;

    private Boolean loading = false;
    private boolean loadFlag = true;
    /**
     * Page number sent with the next request. A refresh sets it to 1 and each successful response
     * raises it by one.
     */
    private int pageNum = 1;

    private int screenHeight;
    private SharePopuWin sharePopuWin = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UserSendFragment.
     */
    public static UserSendFragment newInstance(String param1, String param2) {
        // The arguments go through a Bundle so the values survive the framework recreating the
        // fragment; onCreate reads them back into mParam1 and mParam2.
        UserSendFragment fragment = new UserSendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public UserSendFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_circle_user_send, container, false);
        // The host activity must be a BaseActivity, or this cast fails. loadData reads the user
        // id, account and area code from it.
        context = (BaseActivity) getActivity();

        /**
         * 获取屏幕高度
         */
        screenHeight = AndroidHelper.getScreenHeight(context);
        // This runs after onCreate has set mParam1, so key holds the first factory argument.
        // initView must finish before loadData(REFRESH) below, because the request callbacks use
        // sendRv and adapter.
        getInputData();
        initView();
        sharePopuWin = new SharePopuWin(context, view);

        loadData(REFRESH);

        return view;
    }

    private void getInputData() {
        // key is passed to getUserMain on every request.
        key = mParam1;
        Log.e("key", key);
    }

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

    /**
     * 初始化view
     */
    private void initView() {
        sendRv = (EasyRecyclerView) view.findViewById(R.id.send_rv);
        sendRv.DEBUG = true;
        /**
         * 设置布局管理器
         */
        linearLayoutManager = new LinearLayoutManager(context);
        sendRv.setLayoutManager(linearLayoutManager);
        /**
         * 设置适配器
         */
        adapter = new CircleIndexAdapter(context);

        sendRv.setAdapterWithProgress(adapter);
        //数据加载更多
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                Log.e("loadData", "adapter.setMore");
                loadData(LOADMORE);
            }
        });
        //数据刷新
        sendRv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("loadData", "circleIndexRv.setRefreshListener");
                loadData(REFRESH);
            }
        });
        adapter.setNoMore(R.layout.view_nomore);
        // After a failed request, pauseMore shows this error footer. Tapping it calls resumeMore
        // so the load-more listener can fire again.
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });

        //设置点击事件
        adapter.setViewClickListener(new CircleIndexAdapter.ViewClickListener() {
            @Override
            public void onShareClick(int position) {
                // The popup gets the tapped item's own map. Its cancel button is rebound on every
                // share tap and only dismisses the popup.
                Map<String, Object> map = adapter.getItem(position);
                sharePopuWin.setDetailMap(map);
                sharePopuWin.showLocation();
                sharePopuWin.setCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePopuWin.dismiss();
                    }
                });
            }
        });

        sendRv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                currentState = newState;
            }
        });
    }

    String key = "";

    /**
     * Builds and sends one page request. A REFRESH leaves endTime empty and restarts at page 1,
     * while a load-more keeps the current pageNum. Example: after a refresh succeeds pageNum is 2,
     * so the first load-more asks for page 2 with the last item's CREATE_TIME, and its success
     * moves pageNum to 3.
     */
    private void loadData(final String loadType) {
        String endTime = "";
        if (loadType.equals(REFRESH)) {
            pageNum = 1;
            loadFlag = true;
            loading = false;
        } else {
            // The last item's CREATE_TIME is the cursor; with no items the end time stays empty.
            int count = adapter.getCount();
            if (count > 0) {
                endTime = StringHelper.convertToString(adapter.getItem(count - 1).get("CREATE_TIME"));
            }
        }

        // The page size comes from Configuration, and both numbers are sent as strings. The fixed
        // value before endTime is sent unchanged on every request.
        IcityClient.getInstance().getUserMain(context.getUserId_2(),
                context.getUserAccount(),
                context.getAreaCode(),
                key,
                "00A",
                endTime,
                pageNum + "",
                Configuration.getPageSize() + "",
                new MapResponseCallBack() {
                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Both failure paths undo the same UI state: the loading flag, the refresh
                        // spinner and the load-more footer, which switches to the error view.
                        // Items already shown are kept.
                        loading = false;
                        sendRv.setRefreshing(false);
                        adapter.pauseMore();
                        Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        loading = true;
                    }

                    @Override
                    public void onFail(String msg) {
                        loading = false;
                        sendRv.setRefreshing(false);
                        adapter.pauseMore();
                        Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        // The response must hold a data map with an articleList. A missing data
                        // entry throws NullPointerException, while a missing articleList only
                        // skips adding items.
                        List<Map<String, Object>> articleList = (List<Map<String, Object>>) ((Map<String, Object>) resMap.get("data")).get("articleList");
                        // Items are cleared only once a refresh succeeds, so a failed refresh
                        // keeps the old list visible.
                        if (loadType.equals(REFRESH)) {
                            adapter.clear();
                        }
                        if (articleList != null) {
                            adapter.addAll(articleList);
                        }
                        loading = false;
                        // This runs even when articleList is absent or empty, so the next
                        // load-more asks for the following page.
                        pageNum++;
                    }
                });

    }

    int currentState = 0;
    List<Map<String, Object>> testList = new ArrayList<>();

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

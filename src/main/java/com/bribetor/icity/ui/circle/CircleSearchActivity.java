/*
 * Lets the user search circles by keyword and shows the matches in a list. Pressing the keyboard's
 * search action trims the input and sends it to IcityClient.searchCommunity. The success callback
 * hands the response map to refreshData, which refills searchResultList in place and shows either
 * the list or an empty-result frame. Because the adapter holds that same list object, a refresh
 * only needs notifyDataSetChanged. Clearing the input empties and hides the list, and tapping a
 * row either returns the circle to the calling screen or opens its content list, depending on the
 * "from" extra.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子搜索页面
 */
public class CircleSearchActivity extends BaseActivity {

    /**
     * Same object as this, typed as BaseActivity so the inner callbacks and the adapter can reach
     * BaseActivity helpers such as viewClick.
     */
    private BaseActivity context;

    private RelativeLayout searchRl;
    private ImageView searchImg;
    private EditText searchEdit;
    private TextView cancleBtn;

    private RecyclerView searchResultRv;
    private RelativeLayout resultRl;
    private ResultRecyclerAdapter resultRecyclerAdapter;
    public static final int VISIBLE_THRESHOLD = 6;
    private Boolean loading = false;
    private boolean loadFlag = true;
    private static final String REFRESH = "1";
    private static final String LOAD = "2";

    /**
     * Frame shown in place of the result list when a search comes back with no rows.
     */
    private RelativeLayout blackFrame;
    private ImageView blackImg;

    /**
     * Backing list for the result adapter. It is cleared and refilled in place and never replaced,
     * because the adapter keeps this exact reference.
     */
    private List<Map<String, Object>> searchResultList = new ArrayList<>();

    private int pageNum = 1;
    /**
     * Tag naming the caller, read from the "from" extra. It is null when the extra is absent, and
     * the row click then treats it like any unknown caller.
     */
    private String from = "";

    /**
     * Last keyword submitted, already trimmed; it stays empty until the first search action.
     */
    private String searchKeyWords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_search);
        context = this;
        getInputData();
        initView();
    }

    private void getInputData() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
    }

    private void initView() {
        initSearchView();
        initRecyclerView();
        initBlackView();
    }

    private void initBlackView() {
        blackFrame = (RelativeLayout) findViewById(R.id.black_frame);
        blackImg = (ImageView) findViewById(R.id.black_img);
    }

    private void initRecyclerView() {

        resultRl = (RelativeLayout) findViewById(R.id.result_rl);
        searchResultRv = (RecyclerView) findViewById(R.id.search_result_rv);
        // Kept hidden until refreshData receives at least one row.
        resultRl.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        searchResultRv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchResultRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (loadFlag && !loading && totalItemCount < lastVisibleItem + VISIBLE_THRESHOLD) {
                    loading = true;
                }
            }
        });
    }

    private void initSearchView() {
        searchRl = (RelativeLayout) findViewById(R.id.search_rl);
        searchImg = (ImageView) findViewById(R.id.search_img);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        cancleBtn = (TextView) findViewById(R.id.cancle_btn);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //事件判断
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { //EditorInfo.IME_ACTION_SEARCH 判断搜索动作
                    // The trimmed text is stored so that doSearch and the field work with the same
                    // keyword. Input made only of spaces becomes empty and is rejected by
                    // doSearch.
                    String searchKey = searchEdit.getText().toString().trim();
                    searchKeyWords = searchKey;
                    doSearch();
                }
                // Returning false leaves the action unconsumed, so the framework's default
                // handling of the editor action still runs.
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty or all-whitespace field resets the screen. Editing the field to
                // other text keeps the old results until the next search.
                if (s.toString().trim().length() == 0) {
                    searchResultList.clear();
                    // The adapter is created only on the first non-empty result, so it may still
                    // be null here.
                    if (resultRecyclerAdapter != null) {
                        resultRecyclerAdapter.notifyDataSetChanged();
                    }
                    resultRl.setVisibility(View.GONE);
                }
            }
        });
        showSoftInputFromWindow(this, searchEdit);//显示软件盘
    }

    /**
     * 搜索
     */
    private void doSearch() {

        // Guards against an empty keyword: a toast asks for input and no request is sent.
        if (searchKeyWords != null && searchKeyWords.length() > 0) {
            // Writes the trimmed keyword back into the field. This fires afterTextChanged, but the
            // text is non-empty, so the results are not cleared.
            searchEdit.setText(searchKeyWords);
            doSearch(searchKeyWords);
            InputMethodManager imm = (InputMethodManager) CircleSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); //强制隐藏键盘
        } else {
            Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        }


    }

    private void doSearch(String keyWords) {
        // The request is asynchronous, and only onSuccess and onFail react here. Rows reach the
        // screen later, through refreshData, once the call succeeds.
        IcityClient.getInstance().searchCommunity(getUserId_2(), keyWords,
                new MapResponseCallBack() {
                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(String msg) {
                        // A failed search only shows the returned message and leaves the current
                        // results as they are.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        refreshData(resMap);
                    }


                });
        // Reports the search event by name through BaseActivity.viewClick right after the request
        // is issued, without waiting for its outcome.
        context.viewClick(this,"Event_Circle_Search_Circle");
    }

    /**
     * 组装数据到列表
     */
    private void refreshData(Map<String, Object> result) {
        // The rows sit under the "data" key. A missing key yields null, which the check below
        // handles like an empty list.
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("data");

        // The list is cleared before the empty check, so an empty answer also drops the previous
        // search's rows from the backing list.
        searchResultList.clear();
        if (list == null || list.size() == 0) {
            resultRl.setVisibility(View.GONE);
            blackFrame.setVisibility(View.VISIBLE);
            Toast.makeText(context, "搜索结果为空~~~~", Toast.LENGTH_SHORT).show();
            return;
        }
        blackFrame.setVisibility(View.GONE);
        resultRl.setVisibility(View.VISIBLE);
        searchResultList.addAll(list);

        // The first non-empty result creates the adapter and attaches it. Later results reuse it
        // and only notify it, since it reads searchResultList directly.
        if (resultRecyclerAdapter == null) {
            resultRecyclerAdapter = new ResultRecyclerAdapter(context, searchResultList);
            searchResultRv.setAdapter(resultRecyclerAdapter);
        } else {
            resultRecyclerAdapter.notifyDataSetChanged();
        }
    }


    private void setCircleList() {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("COMMUNITY_NAME", "圈子1");
        map1.put("COMMUNITY_IMG", "http://pic.pp3.cn/uploads/201502/2015021111.jpg");
        map1.put("COMMUNITY_DESC", "圈子描述哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈啊哈");

        Map<String, Object> map2 = new HashMap<>();
        map2.put("COMMUNITY_NAME", "圈子2");
        map2.put("COMMUNITY_IMG", "http://img.meimi.cc/meinv/20170509/q2p2b5fjlww258.jpg");
        map2.put("COMMUNITY_DESC", "圈子描述123456789");

        Map<String, Object> map3 = new HashMap<>();
        map3.put("COMMUNITY_NAME", "圈子3");
        map3.put("COMMUNITY_IMG", "http://pic.pp3.cn/uploads/201502/2015021111.jpg");
        map3.put("COMMUNITY_DESC", "圈子描述代缴费拉第三款冷风机阿斯兰的家乐福静安寺来得快冷风机啊试了雕刻机费拉就是两地分居拉升的六块腹肌爱神的箭发拉进来");

        Map<String, Object> map4 = new HashMap<>();
        map4.put("COMMUNITY_NAME", "圈子4");
        map4.put("COMMUNITY_IMG", "http://img.meimi.cc/meinv/20170509/q2p2b5fjlww258.jpg");
        map4.put("COMMUNITY_DESC", "圈子描述098765432");



        testList.add(map1);
        testList.add(map2);
        testList.add(map3);
        testList.add(map4);


    }

    List<Map<String, Object>> testList = new ArrayList<>();


    /**
     * Adapter over the result rows, each a map read through its COMMUNITY_NAME, COMMUNITY_DESC,
     * COMMUNITY_IMG and COMMUNITY_INFO_KEY entries. It keeps the list it was given and reads it on
     * every bind.
     */
    public class ResultRecyclerAdapter extends RecyclerView.Adapter<ResultRecyclerAdapter.MyViewHolder> {

        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;

        public ResultRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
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
            holder.circleName.setText(StringHelper.convertToString(map.get("COMMUNITY_NAME")));
            holder.circleDesc.setText(StringHelper.convertToString(map.get("COMMUNITY_DESC")));
            String circleImg = StringHelper.convertToString(map.get("COMMUNITY_IMG"));
            // Rows without an image address get the default drawable directly. Other rows load the
            // address, with the default drawable shown while loading and on error.
            if ("".equals(circleImg)) {
                Glide.with(mContext)
                        .load(R.drawable.default_image)
                        .crossFade(500)
                        .into(holder.circleImg);
            } else {
                Glide.with(mContext)
                        .load(circleImg)
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .crossFade(500)
                        .into(holder.circleImg);
            }
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the screen was opened to pick a circle, the whole row map goes back as
                    // JSON under "info" with result code 1, and this screen closes.
                    if ("WriteSomeThingActivity".equals(from)) {
                        Intent intent = new Intent();
                        intent.putExtra("info", JSONUtil.writeMapJSON(map));
                        CircleSearchActivity.this.setResult(1, intent);
                        CircleSearchActivity.this.finish();
                    } else if ("CircleFragment".equals(from)) {
                        Intent intent = new Intent();
                        intent.setClass(context, CircleContentListActivity.class);
                        intent.putExtra("key", StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
                        intent.putExtra("name",StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, CircleContentListActivity.class);
                        intent.putExtra("key", StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
                        intent.putExtra("name",StringHelper.convertToString(map.get("COMMUNITY_NAME")));
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            View view = inflater.inflate(R.layout.item_circle_summary_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        /**
         * Caches the four views of one row so that binding does not repeat findViewById calls.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout frame;
            ImageView circleImg;
            TextView circleName;
            TextView circleDesc;

            public MyViewHolder(View view) {
                super(view);
                frame = (RelativeLayout) view.findViewById(R.id.frame);
                circleImg = (ImageView) view.findViewById(R.id.circle_img);
                circleName = (TextView) view.findViewById(R.id.circle_name);
                circleDesc = (TextView) view.findViewById(R.id.circle_desc);
            }
        }
    }


}

/*
 * Shows the signed-in user's own questions, each with its latest answer, in a pull-to-refresh list
 * that fetches more pages as the user scrolls near the bottom. Every fetch runs
 * GetMyQuestionListService off the main thread: a REFRESH replaces questionList, and a LOAD
 * appends the page that follows the last row's CREATE_TIME. The loading and loadFlag fields gate
 * the scroll listener, so a LOAD cannot start while another request is running or after a short
 * page has come back. Question and answer text is HTML-escaped, then expression codes are replaced
 * by img tags that imageGetterResource turns into drawables of size expression_wh. Tapping a row
 * opens WorkQuestionDetailActivity with that question's key.
 */
package com.bribetor.icity.ui.govWork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.TimerConversStrHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WorkMineQuestionActivity extends BaseActivity {

    /**
     * Set to this in onCreate; the image getter, the adapter and the task use it for resources,
     * inflation and the user id and account.
     */
    private BaseActivity context;

    private RelativeLayout topRl;

    private TextView centerTitleTv;

    private RecyclerView askRecycleview;

    private MyRecyclerAdapter myRecyclerAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Empty-state view that replaces the list when a refresh returns no questions.
     */
    private RelativeLayout black_frame;

    /**
     * True while a LOAD request is in flight; the scroll listener sets it and onPostExecute clears
     * it.
     */
    private Boolean loading = false;
    //加载
    private static final String LOAD = "2";
    //刷新
    private static final String REFRESH = "1";
    //距离底部还有几项触发加载事件
    public static final int VISIBLE_THRESHOLD = 3;

    /**
     * Whether another page may exist. Each request clears it in onPreExecute, and it becomes true
     * again only when a page comes back full.
     */
    private boolean loadFlag = true;
    /**
     * @Fields questionList : 我的提问列表
     */
    private List<Map<String, Object>> questionList = new ArrayList<Map<String, Object>>();

    //表情
    public static List<Expression> expressionList = new ArrayList<Expression>();
    /**
     * Static, so these lists are shared by every instance; initData fills them and onDestroy
     * empties them. msgConvert searches expressionList, which holds both the old and new
     * expression sets.
     */
    public static List<Expression> expressionNewList = new ArrayList<Expression>();
    /**
     * Side length in pixels for inline expression drawables; stays -1 until initData reads the
     * dimension, so rows must not bind before onCreate.
     */
    private int expression_wh = -1;

    /**
     * The source is the src that msgConvert writes, a decimal drawable id; any other src makes
     * parseInt throw NumberFormatException. Bounds are set to a square expression_wh pixels wide
     * so the image sits inline with the text.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;

            int rId = Integer.parseInt(source);
            drawable = context.getResources().getDrawable(rId);
            drawable.setBounds(0, 0, expression_wh, expression_wh);

            return drawable;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_mine_question);
        context = this;
        // initData runs first so expression_wh and expressionList are ready before any row binds.
        initData();
        initView();
    }


    private void initView() {
        initTop();
        initRecycleView();
        initBlackView();
    }

    private void initRecycleView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);

        askRecycleview = (RecyclerView) findViewById(R.id.ask_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        askRecycleview.setLayoutManager(layoutManager);
        //线性布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull reloads from the newest question; onPostExecute stops the spinner.
                new GetMyQuestionListService().execute(REFRESH);
            }
        });
        // Posted so the spinner appears and the first page is requested once the view has been
        // laid out, after onCreate returns.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                new GetMyQuestionListService().execute(REFRESH);
            }
        });


        // 设置滚动事件监听(实现列表动态加载更多)
        askRecycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Example: with 20 rows and the last visible at position 17, 20 < 17 + 3 is false;
                // at position 18, 20 < 21 holds and a LOAD starts.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // 接近底部时开始加载更多数据
                if (loadFlag && !loading && totalItemCount < lastVisibleItem + VISIBLE_THRESHOLD) {
                    new GetMyQuestionListService().execute(LOAD);
                    // Stays true until the LOAD request finishes in onPostExecute, which
                    // blocks further load requests meanwhile.
                    loading = true;
                }
            }
        });

    }


    private void initBlackView() {
        black_frame = (RelativeLayout) findViewById(R.id.black_frame);
    }

    /**
     * @return void 返回类型
     * @Title: initTop
     * @Description: 初始化标题
     */
    private void initTop() {
        topRl = (RelativeLayout) findViewById(R.id.top_rl);
        centerTitleTv = (TextView) findViewById(R.id.centerTitle_tv);
        centerTitleTv.getPaint().setFakeBoldText(true);
    }

    private void initData() {
        // getDimension returns pixels as a float; the cast truncates it.
        expression_wh = (int) context.getResources().getDimension(R.dimen.chat_expression_wh_27);

        // The Cache lists are built at most once per process and then reused by later instances.
        if (Cache.FACE_LIST == null) {
            Cache.FACE_LIST = InitExpression.initExpression();
        }
        if (Cache.FACE_NEW_LIST == null) {
            Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
        }
        // Appends to the static list, which onDestroy of the previous instance has emptied.
        expressionList.addAll(Cache.FACE_LIST);
        expressionList.addAll(Cache.FACE_NEW_LIST);

        expressionNewList.addAll(Cache.FACE_NEW_LIST);

        if (expressionList == null || expressionList.size() == 0) {
            expressionList.addAll(InitExpression.initExpression());
            expressionList.addAll(InitNewExpression.initNewExpression());
        }

    }

    /**
     * @return void 返回类型
     * @Title: loadData
     * @Description: 加载数据
     */
    private void loadData(Map<String, Object> result) {
        // Appends the next page. The result must carry a "questions" list, because addAll throws
        // NullPointerException on null. The first result creates the adapter; later results only
        // notify it.
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("questions");
        questionList.addAll(list);
        //设置适配器
        if (myRecyclerAdapter == null) {
            myRecyclerAdapter = new MyRecyclerAdapter(context, questionList);
            askRecycleview.setAdapter(myRecyclerAdapter);
        } else {
            myRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @return void 返回类型
     * @Title: refreshData
     * @Description: 刷新数据
     */
    private void refreshData(Map<String, Object> result) {
        // Replaces the contents in place, so the adapter, which holds this same list object, sees
        // the new rows after notifyDataSetChanged.
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("questions");
        questionList.clear();
        questionList.addAll(list);
        //设置适配器
        if (myRecyclerAdapter == null) {
            myRecyclerAdapter = new MyRecyclerAdapter(context, questionList);
            askRecycleview.setAdapter(myRecyclerAdapter);
        } else {
            myRecyclerAdapter.notifyDataSetChanged();
        }

        // An empty first page hides the list and shows black_frame; any rows restore the list.
        if (questionList.size() == 0) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            black_frame.setVisibility(View.VISIBLE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            black_frame.setVisibility(View.GONE);
        }

    }

    /**
     * @return String 返回类型
     * @Title: msgConvert
     * @Description: 转换表情符号
     */
    private String msgConvert(String content) {
        // Runs on text that replaceSpaceToCode has already escaped. The inserted img tag contains
        // a space, so swapping the two calls would turn that space into &nbsp; and break the tag.
        // The src is the expression's drawable id, which imageGetterResource reads back as a
        // resource id.
        for (int i = 0; i < expressionList.size(); i++) {
            // Each expression code is replaced at every place it occurs, in list order. For
            // example, a code found in the text becomes <img src="id" /> with that expression's
            // drawable id.
            content = content.replace(expressionList.get(i).code,
                    "<img src=\"" + expressionList.get(i).drableId + "\" />");
        }
        return content;
    }

    /**
     * @return String 返回类型
     * @Title: replaceSpaceToCode
     * @Description: 空格、换行符转换
     */
    private String replaceSpaceToCode(String str) {
        // Null or blank input gives "". Example: "a b\nc" becomes "a&nbsp;b<br/>c"; htmlEncode
        // runs first, so a "<" typed by the user becomes &lt; and is shown as text, not read as a
        // tag.
        String rt = "";
        if (StringUtils.isNotBlank(str)) {
            rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
        }
        return rt;
    }

    /**
     * 请求我的提问列表
     */
    class GetMyQuestionListService extends AsyncTask<String, Void, Map<String, Object>> {

        /**
         * REFRESH or LOAD, taken from the first execute argument. If no argument is given it stays
         * null, and onPostExecute then treats the result as a load.
         */
        private String type;

        /**
         * CREATE_TIME of the last row, read before the request so that a LOAD asks for rows after
         * it; stays "" when the list is empty.
         */
        private String lastCreateTime = "";

        @Override
        protected void onPreExecute() {
            // Read on the main thread, which is the only thread that changes questionList.
            if (questionList.size() > 0) {
                lastCreateTime = StringHelper.convertToString(questionList.get(questionList.size() - 1).get("CREATE_TIME"));
            }
            // Cleared so the scroll listener cannot start another load while this request is
            // running.
            loadFlag = false;
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> questionMap = null;
            try {
                /**参数说明：getWorkMyQuestionList()
                 * 参数：1.userId:用户标识
                 *      2.userAccount:用户账号
                 *      3.当前时间
                 *      4.endTime:已加载最后一条的创建时间
                 *      5.每页条数
                 */
                if (params != null && params.length > 0) {
                    type = params[0];
                }
                // A REFRESH sends an empty endTime, so paging starts again from the newest
                // question.
                String endTime = "";
                if (LOAD.equals(type)) {
                    endTime = lastCreateTime;
                }
                Map<String, Object> questionListMap = api.getWorkMyQuestionList(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(),
                        endTime, Configuration.getPageSize() + "");
                String resultCode = StringHelper.convertToString(questionListMap.get("res_code"));
                // Only res_code "0" counts as success. Any other code logs res_msg and returns
                // null, and a thrown exception also returns null.
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    questionMap = questionListMap;
                } else {
                    Log.e("GetMyQuestionListService", StringHelper.convertToString(questionListMap.get("res_msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return questionMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // The spinner stops whether or not the request succeeded.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // A LOAD clears loading even when it fails, so later scrolls are not blocked by a
            // stuck flag.
            if (!REFRESH.equals(type)) {
                loading = false;
            }
            // A null or empty result leaves the list and loadFlag as they were.
            if (result != null && !result.isEmpty()) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (REFRESH.equals(type)) {
                    refreshData(result);
                } else {
                    loadData(result);
                    loading = false;
                }
                List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("questions");
                // Example: with page size 10, a page of 7 rows sets loadFlag false and no more
                // loads run; a page of 10 sets it true.
                if (list == null || list.size() < Configuration.getPageSize()) {
                    loadFlag = false;
                } else {
                    loadFlag = true;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptied so the next instance's initData does not append a second copy of every
        // expression.
        expressionList.clear();
        expressionNewList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after the detail screen, so answer
        // counts and latest answers are reloaded.
        new GetMyQuestionListService().execute(REFRESH);
    }

    /**
     * RecyclerView的 适配器
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {


        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;

        /**
         * Keeps the reference to the activity's questionList, so changes made by loadData and
         * refreshData show up after a notify.
         */
        public MyRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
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
            final Map<String, Object> map = mDatas.get(position);

            //问题内容，转换空格、换行和表情
            String contentAsk = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("CONTENT"))));
            // fromHtml turns each img tag into an image span through imageGetterResource and
            // renders the escaped spaces and line breaks.
            Spanned result = Html.fromHtml(contentAsk, imageGetterResource, null);
            holder.askTitleTv.setText(result);
            holder.askTitleTv.getPaint().setFakeBoldText(true);
            // Falls back to "0" below when the row has no answer map, whatever ANSWER_COUNT says.
            String count = StringHelper.convertToString(map.get("ANSWER_COUNT"));
            Map<String, Object> answerMap = (Map<String, Object>) map.get("answer");
            if (answerMap != null && answerMap.size() > 0) {
                holder.answerTv.setVisibility(View.VISIBLE);
                holder.answerTimeTv.setVisibility(View.VISIBLE);
                //回复内容
                String contentAnswer = msgConvert(replaceSpaceToCode(StringHelper.convertToString(answerMap.get("CONTENT"))));
                Spanned resultAnswer = Html.fromHtml(contentAnswer, imageGetterResource, null);
                holder.answerTv.setText(resultAnswer);
                //回复时间
                String time = StringHelper.convertToString(answerMap.get("CREATE_TIME"));
                holder.answerTimeTv.setText("最后回答:" + TimerConversStrHelper.getTimeStr(time));
            } else {
                holder.answerTv.setVisibility(View.GONE);
                holder.answerTimeTv.setVisibility(View.GONE);
                count = "0";
            }
            holder.answerCountTv.setText(count + "个回答");
            //点击跳转到问题详情
            holder.askFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, WorkQuestionDetailActivity.class);
                    intent.putExtra("key", StringHelper.convertToString(map.get("QUESTION_KEY")));
                    startActivity(intent);
                }
            });

        }

        // ViewHolder内部类，负责View的复用
        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout askFrame;

            TextView askTitleTv;
            TextView answerCountTv;
            TextView answerTv;
            TextView answerTimeTv;


            public MyViewHolder(final View view) {
                super(view);
                askFrame = (LinearLayout) view.findViewById(R.id.ask_frame);
                askTitleTv = (TextView) view.findViewById(R.id.ask_title_tv);
                answerTv = (TextView) view.findViewById(R.id.answer_tv);
                answerCountTv = (TextView) view.findViewById(R.id.answer_count_tv);
                answerTimeTv = (TextView) view.findViewById(R.id.answer_time_tv);
            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false; the RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.work_fragment_ask_item_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;

        }
    }

}

/*
 * Shows one question with its answers, loaded page by page from IcityDataApi, and lets a logged-in
 * user post a new answer that may contain expression images. onCreate reads the question key,
 * fills the shared expression lists and builds the title, the swipe-refresh answer list and the
 * input bar, and a posted Runnable starts the first refresh. GetQuestionInfoService fetches either
 * the first page (REFRESH) or the page after the oldest loaded answer (LOAD), and the loading and
 * loadFlag fields gate the scroll listener so only one page request runs at a time. Answers live
 * in answerList, which the adapter shares by reference, and AsySavePublishMessage prepends each
 * posted answer to it. Expression codes in answer text become img tags that imageGetterResource
 * turns back into drawables.
 */
package com.bribetor.icity.ui.govWork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class WorkQuestionDetailActivity extends BaseActivity {

    private ViewPager vpId;
    /**
     * Holds the FACE_LIST entries followed by the FACE_NEW_LIST entries, and msgConvert walks it
     * in that order. Both lists are static, so every instance shares them; getInputData appends to
     * them on each create and onDestroy clears them.
     */
    public static List<Expression> expressionList = new ArrayList<Expression>();
    /**
     * Only the newer expression set, which initGridViewData splits into the picker's pages.
     */
    public static List<Expression> expressionNewList = new ArrayList<Expression>();
    private ArrayList<GridView> grids;
    private ButtonClickListener buttonClickListener;
    private TextView centerTitleTv, btnSend;
    private RecyclerView answerRecycleView;
    private MyRecyclerAdapter myRecyclerAdapter;
    /**
     * 表情选择按钮
     */
    private ImageView faceButtonImg, deleteFaceButton;
    /**
     * 发言内容
     */
    private EditText commentContent;
    /**
     * 评论分享栏
     */
    private RelativeLayout commentContainer, comment;
    /**
     * 表情选择栏
     */
    private RelativeLayout faceContainer, noVisitRl;
    /**
     * Length of the comment text after the latest edit, written in onTextChanged and read in
     * afterTextChanged of the same edit.
     */
    private int textSize = 0;
    private List<Map<String, Object>> answerList = new ArrayList<Map<String, Object>>();
    private Map<String, Object> questionMap = new HashMap<String, Object>();
    /**
     * "0" means the keyboard mode with the picker hidden, "1" means the picker is shown;
     * ButtonClickListener toggles it and showCommentInput resets it to "0".
     */
    private String faceFlag = "0";
    private MyPagerAdapter myPagerAdapter;
    /**
     * Comes from the "key" intent extra and is sent with every fetch and every new answer.
     */
    String questionKey = "";
    /**
     * Taken from BUSS_KEY of the question map on each successful refresh; it stays empty until
     * then, and new answers are posted with whatever value it holds.
     */
    String bussnessKey = "";
    /**
     * Pixel size of the chat_expression_wh_27 dimension, set in getInputData, used as both width
     * and height of each image drawn inside answer text.
     */
    private int expression_wh = -1;
    private String serverResponse = "";
    /**
     * Filled only by initData, separately from answerList, which is what the adapter shows.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BaseActivity context;


    //表情数据列表
    private List<List<Expression>> lists;
    /**
     * The picker shows 8 columns by 3 rows, so each page holds pageExpressionCount = 24
     * expressions.
     */
    int columns = 8;
    int rows = 3;
    int pageExpressionCount = columns * rows;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_question_detail);
        context = this;

        // Must run before initView so questionKey and expression_wh are set before the first fetch
        // and first bind use them.
        getInputData();

        initView();

    }

    /**
     * Reads the question key and fills the expression lists. finish() only asks the system to
     * close the activity, so the rest of this method and of onCreate still run after it.
     */
    private void getInputData() {
        //关键数据的传入
        questionKey = getIntent().getStringExtra("key");
        if (questionKey == null || questionKey.length() == 0) {
            finish();
        }

        expression_wh = (int) context.getResources().getDimension(R.dimen.chat_expression_wh_27);
        // The Cache lists are built once and then reused, so later screens skip the init calls.
        if (Cache.FACE_LIST == null) {
            Cache.FACE_LIST = InitExpression.initExpression();
        }
        if (Cache.FACE_NEW_LIST == null) {
            Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
        }
        // Old codes first, then new ones; msgConvert replaces codes in exactly this order.
        expressionList.addAll(Cache.FACE_LIST);
        expressionList.addAll(Cache.FACE_NEW_LIST);
        expressionNewList.addAll(Cache.FACE_NEW_LIST);
        if (expressionList == null || expressionList.size() == 0) {
            expressionList.addAll(InitExpression.initExpression());
            expressionList.addAll(InitNewExpression.initNewExpression());
        }
    }


    /**
     * Title first, then the answer list, which starts the first load, then the input bar.
     */
    private void initView() {
        initTopView();
        initBodyView();
        initBottomView();
    }

    private void initTopView() {
        centerTitleTv = (TextView) findViewById(R.id.centerTitle_tv);
        centerTitleTv.setText("问答详情");
        centerTitleTv.getPaint().setFakeBoldText(true);
    }

    private void initBodyView() {

        /**
         * swiperefreshlayout
         */
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        /**
         * recycleView布局和适配器
         */
        answerRecycleView = (RecyclerView) findViewById(R.id.answer_recycleView);
        // Vertical linear layout: the header row at position 0, then one row per answer.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        answerRecycleView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        // A pull-down always fetches the first page with REFRESH, which replaces answerList and
        // updates the question header.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("GetQuestionInfoService", "onRefresh");
                new GetQuestionInfoService().execute(REFRESH);
            }
        });

        /**
         * recycleview首次加载
         */
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                Log.e("GetQuestionInfoService", "run");
                mSwipeRefreshLayout.setRefreshing(true);
                new GetQuestionInfoService().execute(REFRESH);
            }
        });

        /**
         * 数据滑动到底部触发加载更多
         */
        answerRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当前RecyclerView显示出来的最后一个的item的position
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Counts adapter rows, so the header row is included.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Worked case: with 21 rows (header plus 20 answers) the test 21 < last + 3 first
                // holds when the last visible position reaches 19. loadFlag is false while any
                // request runs and after a short page, so neither duplicates nor empty pages are
                // requested.
                if (loadFlag && !loading && totalItemCount < (lastVisibleItem + VISIBLE_THRESHOLD)) {
                    new GetQuestionInfoService().execute(LOAD);
                    // execute returns at once after running onPreExecute on this thread, so
                    // setting loading here stops the following scroll callbacks from starting a
                    // second LOAD before this one ends.
                    loading = true;
                    Log.e("GetQuestionInfoService", "LOAD MORE");
                }
            }
        });
    }

    /**
     * Wires the bottom input bar: text box, send button, face toggle, expression pager and delete
     * key.
     */
    private void initBottomView() {
        noVisitRl = (RelativeLayout) findViewById(R.id.noVisitRl);
        commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
        comment = (RelativeLayout) findViewById(R.id.comment);
        btnSend = (TextView) findViewById(R.id.btn_send);
        faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);
        commentContent = (EditText) findViewById(R.id.commentContent);
        faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);
        vpId = (ViewPager) findViewById(R.id.vp_id);

        // Android calls before, on and after in that order for each edit, so the button ends up
        // clickable exactly when the text is not empty.
        commentContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textSize = s.length();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                btnSend.setClickable(true);
            }

            public void afterTextChanged(Editable s) {
                if (textSize == 0) {
                    btnSend.setClickable(false);
                }
            }
        });

        vpId = (ViewPager) findViewById(R.id.vp_id);
        // The pager gets its adapter later, in onResume.
        vpId.setOnPageChangeListener(new MyOnPageChangeListener());

        buttonClickListener = new ButtonClickListener();
        faceButtonImg.setOnClickListener(buttonClickListener);

        deleteFaceButton = (ImageView) findViewById(R.id.deleteFaceButton);
        // Backspace for the text box: it deletes the whole expression code right before the
        // cursor, or else one character; with the cursor at 0 it does nothing.
        deleteFaceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = commentContent.getSelectionStart();
                Editable edit = commentContent.getEditableText();
                String content_all = edit.toString();
                String content_forward = content_all.substring(0, index);
                Log.e("_____________", "content_all = " + content_all + "|content_forward = " + content_forward + "|");
                // Matches [#10] through [#999]: a digit 1 to 9 followed by one or two more digits,
                // so a code is 5 or 6 characters long.
                final String reg = "\\[#[1-9][0-9][0-9]?\\]";
                Log.e("_____________", reg);
                if (index > 0) {
                    boolean delExpression = false;
                    Pattern p = Pattern.compile(reg);
                    Matcher matcher = p.matcher(content_forward);
                    // The search starts 6 characters before the cursor, or 5 when exactly 5
                    // characters precede it, so only a code lying in the last 6 characters can
                    // match.
                    if (content_forward.length() >= 5) {
                        if (content_forward.length() == 5
                                ? matcher.find(content_forward.length() - 5)
                                : matcher.find(content_forward.length() - 6)) {
                            String flag = matcher.group();
                            // Accepts the match only if it ends right at the cursor. Example: for
                            // "[#12]x" the match "[#12]" is found, but the last 5 characters are
                            // "#12]x", so only the x is deleted; for "hi[#12]" the last 5
                            // characters equal the match and all 5 are removed.
                            if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
                                delExpression = true;
                                edit.delete(index - flag.length(), index);
                            }
                        }
                    }
                    if (!delExpression) {
                        edit.delete(index - 1, index);
                    }
                }
            }
        });

        // Stays unclickable until the text watcher sees a non-empty edit.
        btnSend.setClickable(false);
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user id the login screen opens and the typed text is left in place.
                String userId = context.getUserId_2();
                if (userId == null || "".equals(userId)) {
                    toLogin(context);
                    return;
                }
                // The length rule applies to the trimmed text: "  hello " trims to 5 characters
                // and is refused, while a code such as [#12] counts as its 5 characters, so [#12]
                // plus one letter passes.
                String c = commentContent.getText().toString().trim();
                if (c != null && StringUtils.isBlank(c)) {
                    Toast.makeText(getApplicationContext(), "不能发布空评论~~", Toast.LENGTH_SHORT).show();
                } else if (c != null && c.length() < MIN_COMMENT_SIZE) {
                    Toast.makeText(getApplicationContext(), "评论最少六个字~~", Toast.LENGTH_SHORT).show();
                } else {
                    // The box is emptied as soon as the task starts, before the server replies.
                    savePublishMessage(c);
                    commentContent.setText("");
                }
            }
        });

        // Any touch on the text box hides the expression picker; returning false lets the EditText
        // still handle the touch for focus, cursor and keyboard.
        commentContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showCommentInput("");
                return false;
            }
        });
    }

    /**
     * userNick is not read; the method only hides the picker and marks the keyboard mode.
     */
    private void showCommentInput(String userNick) {
        try {
            faceContainer.setVisibility(View.GONE);
            faceFlag = "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one answer: onPreExecute shows a blocking dialog, doInBackground returns the server's
     * res_code as text, and onPostExecute shows the server message and, on code "0", puts the new
     * answer at the top of the list.
     */
    public class AsySavePublishMessage extends AsyncTask<String, Void, String> {
        private String c;
        private Map<String, Object> map = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingDialog(context, "正在发布,请稍候...");
        }

        @Override
        protected String doInBackground(String... params) {

            IcityDataApi api = new IcityDataApi();
            c = params[0];
            Log.e("AsySavePublishMessage", c);
            try {
                // Sends user id, account, current time, bussnessKey, the trimmed text and
                // questionKey; bussnessKey is only filled once a refresh has succeeded.
                map = api.putWorkAddAnswer(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime(), bussnessKey, c, questionKey);
                return StringHelper.toString(map.get("res_code"));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes code "1" and leaves map null, so onPostExecute shows the
                // fixed failure text.
                return "1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            String msg = "发布失败!";
            // The server's res_msg replaces the default text whenever a non-empty reply came back,
            // for success and failure alike.
            if (map != null && !map.isEmpty()) {
                msg = StringHelper.convertToString(map.get("res_msg"));
            }
            if ("0".equals(result)) {
                // Only texts of at least 5 characters trigger sendTaskComplate, run off the main
                // thread through threadPool; errors there are only printed.
                if (c.length() >= 5)
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendTaskComplate(1, "620020");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                // The server's "answer" map gets the current user's nick, because the adapter
                // reads USER_NICK for the author line. Inserting at index 0 of answerList puts it
                // at adapter position 1, right under the header.
                Map<String, Object> map2 = (Map<String, Object>) map.get("answer");
                map2.put("USER_NICK", getUserNick());
                answerList.add(0, map2);
                myRecyclerAdapter.notifyDataSetChanged();
                // Waits 300 ms before scrolling to the top, giving the list time to lay out the
                // new row.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerRecycleView.smoothScrollToPosition(0);
                    }
                }, 300);
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        }
    }

    /**
     * Checked against the trimmed text length in the send button handler.
     */
    public static final int MIN_COMMENT_SIZE = 6;

    /**
     * Passed to GetQuestionInfoService.execute and kept as its type; REFRESH replaces the list,
     * LOAD appends to it.
     */
    private static final String REFRESH = "1";
    private static final String LOAD = "2";
    /**
     * Used in the scroll listener test totalItemCount < lastVisibleItem + VISIBLE_THRESHOLD.
     */
    public static final int VISIBLE_THRESHOLD = 3;//还有3条就加载
    /**
     * True from the start of a scroll-triggered LOAD until its onPostExecute; REFRESH tasks never
     * change it.
     */
    private Boolean loading = false;//加载开关
    /**
     * True only after a reply whose answers filled a whole page, meaning more answers may exist.
     */
    private boolean loadFlag = true;//是否还有加载的开关
    private void savePublishMessage(String contString) {
        new AsySavePublishMessage().execute(contString);
    }


    /**
     * Builds seven fixed rows keyed A, from and time into list; these keys differ from CONTENT,
     * USER_NICK and CREATE_TIME, which the adapter reads.
     */
    private void initData() {
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("A", "续保居民持《城镇居民基本医疗保险证》到原参保社区办理续保手续，最多两行，多余显示…");
        map1.put("from", "3");
        map1.put("time", "3天前");

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("A", "111111111111111111111111111111111111111111111");
        map2.put("from", "地狱");
        map2.put("time", "");

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("A", "3333333333333333333333333333333333333333333333");
        map3.put("from", "彪子");
        map3.put("time", "");

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("A", "444444444444444444444444444444444444444444444444444444444444444444444444444444444444444444");
        map4.put("from", "山炮");
        map4.put("time", "");

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("A", "5555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555");
        map5.put("from", "官方");
        map5.put("time", "");

        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("A", "666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666");
        map6.put("from", "二货");
        map6.put("time", "");

        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("A", "7777777777777777777777777777777777777777777777777777777777777777777777777777777777777777777777777777");
        map7.put("from", "傻子");
        map7.put("time", "");


        list.add(map1);
        list.add(map2);
        list.add(map3);
        list.add(map4);
        list.add(map5);
        list.add(map6);
        list.add(map7);
    }

    /**
     * Toggles between keyboard and expression picker, swapping the toggle icon to show the other
     * mode.
     */
    private class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (faceFlag.equals("0")) {
                imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
                faceButtonImg.setImageResource(R.drawable.news_keyboard_icon);
                // The picker appears 200 ms after the keyboard is asked to hide, so the two are
                // not shown together.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceContainer.setVisibility(View.VISIBLE);
                    }
                }, 200);
                faceFlag = "1";
            } else {
                // The text box gets focus first because showSoftInput opens the keyboard only for
                // a focused view.
                commentContent.requestFocus();
                imm.showSoftInput(commentContent, 0);
                faceButtonImg.setImageResource(R.drawable.news_face_icon);
                faceContainer.setVisibility(View.GONE);
                faceFlag = "0";
            }
        }
    }


    /**
     * Fetches one page of the question and its answers and hands the data map to refreshData or
     * loadData on the main thread.
     */
    class GetQuestionInfoService extends AsyncTask<String, Void, Map<String, Object>> {
        private String type;
        private String lastCreateTime = "";

        @Override
        protected void onPreExecute() {
            Log.e("GetQuestionInfoService", "onPreExecute");
            // Read on the main thread, which is the only thread that changes answerList.
            if (answerList.size() > 0) {
                lastCreateTime = StringHelper.convertToString(answerList.get(answerList.size() - 1).get("CREATE_TIME"));
            }
            // Blocks scroll-triggered loading while this request is in flight. Only a reply with a
            // non-empty data map sets it again, so after a failed or empty reply paging stays off
            // until the next refresh.
            loadFlag = false;
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            try {
                if (params != null && params.length > 0) {
                    // Stored on the task so onPostExecute knows whether this was a REFRESH or a
                    // LOAD.
                    this.type = params[0];
                }
                String endTime = "";
                // REFRESH sends an empty endTime; LOAD sends the CREATE_TIME of the last loaded
                // answer, read in onPreExecute. The page size comes from Configuration.
                if (LOAD.equals(type)) {
                    endTime = lastCreateTime;
                    Log.e("GetQuestionInfoService", "endTime" + endTime);
                }
                Map<String, Object> map = api.getWorkQuestionInfo(context.getUserId_2(), context.getUserAccount(),
                        TimeHelper.getCurrentTime(), endTime, Configuration.getPageSize() + "", questionKey);
                String resultCode = StringHelper.convertToString(map.get("res_code"));
                // Only res_code "0" returns the map; any other code logs res_msg and returns null,
                // and so does an exception, so onPostExecute sees null for every failure.
                if (StringUtils.isNotBlank(resultCode) && "0".equals(resultCode)) {
                    return map;
                }
                Log.e("GetQuestionInfoService", StringHelper.convertToString(map.get("res_msg")));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // A null result or a reply without "data" leaves the list untouched.
            Map<String, Object> mapTemp = result == null ? null : (Map<String, Object>) result.get("data");
            if (mSwipeRefreshLayout != null) {
                // The spinner is stopped for every reply, successful or not.
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (LOAD.equals(type)) {
                // Clearing loading only for LOAD matches the scroll listener, the only place that
                // sets it.
                loading = false;
            }
            if (mapTemp != null && !mapTemp.isEmpty()) {
                if (REFRESH.equals(type)) {
                    refreshData(mapTemp);
                } else {
                    loadData(mapTemp);
                }
                List<Map<String, Object>> list = (List<Map<String, Object>>) mapTemp.get("answers");
                // Example with a page size of 10: 10 answers keep paging on, 7 answers switch it
                // off because no later page can exist.
                if (list != null && list.size() >= Configuration.getPageSize()) {
                    loadFlag = true;
                } else {
                    loadFlag = false;
                }
                Log.e("GetQuestionInfoService", result.toString());
            }
        }
    }


    /**
     * Appends a LOAD page to answerList; the first call creates the adapter if no refresh has done
     * so yet.
     */
    private void loadData(Map<String, Object> result) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("answers");

        answerList.addAll(list);
        if (myRecyclerAdapter == null) {
            // The adapter keeps references to answerList and questionMap, so later changes to
            // either only need notifyDataSetChanged.
            myRecyclerAdapter = new MyRecyclerAdapter(context, answerList, true, false, questionMap, null);
            answerRecycleView.setAdapter(myRecyclerAdapter);
        } else {
            myRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces answerList with the first page and merges the question into questionMap, which the
     * adapter shows as its header; bussnessKey is taken from the same question map.
     */
    private void refreshData(Map<String, Object> result) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("answers");
        Map<String, Object> map = (Map<String, Object>) result.get("question");

        bussnessKey = StringHelper.convertToString(map.get("BUSS_KEY"));
        answerList.clear();
        answerList.addAll(list);
        questionMap.putAll(map);
        if (myRecyclerAdapter == null) {
            myRecyclerAdapter = new MyRecyclerAdapter(context, answerList, true, false, questionMap, null);
            answerRecycleView.setAdapter(myRecyclerAdapter);
        } else {
            myRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lays out an optional header row from mHeader, one row per entry of mDatas and an optional
     * footer row. This screen always builds it with a header and no footer, so answer i sits at
     * position i + 1.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private Boolean haveHeader = false, haveFooter = false;
        private Map<String, Object> mHeader, mFooter;
        private LayoutInflater inflater;


        public static final int TYPE_HEADER = 0;  //说明是带有Header的
        public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
        public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的


        public Boolean getHaveHeader() {
            return haveHeader;
        }

        public void setHaveHeader(Boolean haveHeader) {
            this.haveHeader = haveHeader;
        }

        public Boolean getHaveFooter() {
            return haveFooter;
        }

        public void setHaveFooter(Boolean haveFooter) {
            this.haveFooter = haveFooter;
        }

        @Override
        public int getItemViewType(int position) {
            // With neither header nor footer every row is TYPE_NORMAL.
            if (!haveHeader && !haveFooter) {
                return TYPE_NORMAL;
            }
            if (haveHeader && position == 0) {
                //第一个item应该加载Header
                return TYPE_HEADER;
            }
            // The footer, when present, is the last row; with a header, 10 answers and a footer it
            // sits at position 11.
            if (haveFooter && position == getItemCount() - 1) {
                //最后一个,应该加载Footer
                return TYPE_FOOTER;
            }
            return TYPE_NORMAL;
        }


        public MyRecyclerAdapter(Context context, List<Map<String, Object>> list, Boolean haveHeader, Boolean haveFooter,
                                 Map<String, Object> mHeader, Map<String, Object> mFooter) {
            this.mContext = context;
            this.mDatas = list;
            this.haveHeader = haveHeader;
            this.haveFooter = haveFooter;
            this.mHeader = mHeader;
            this.mFooter = mFooter;
            inflater = LayoutInflater.from(mContext);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            // The view type picks the layout: question head, empty footer, or answer item.
            if (haveHeader && viewType == TYPE_HEADER) {
                View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_question_detail_head, parent, false);
                holder = new HeaderHolder(headView);
            } else if (haveFooter && viewType == TYPE_FOOTER) {
                View footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_question_detail_foot, parent, false);
                holder = new FooterHolder(footView);
            } else {

                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_answer_item_layout, parent, false);
                holder = new ItemHolder(itemView);
            }


            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Log.e("GetQuestionInfoService", "position = " + position);
            if (getItemViewType(position) == TYPE_NORMAL) {
                if (holder instanceof ItemHolder) {
                    Log.e("GetQuestionInfoService", "TYPE_NORMAL position=" + position);
                    // Subtracts one to skip the header row: position 1 shows mDatas.get(0).
                    Map<String, Object> map = mDatas.get(position - 1);
                    // Spaces and newlines must be escaped before the expression codes become img
                    // tags. The tag itself contains a space, and escaping it afterwards would turn
                    // it into "<img&nbsp;src" and break the image.
                    String contentAnswer = msgConvert(replaceSpaceToCode(StringHelper.convertToString(map.get("CONTENT"))));
                    Spanned resultAnswer = Html.fromHtml(contentAnswer,
                            imageGetterResource, null);
                    ((ItemHolder) holder).answerTv.setText(resultAnswer);
                    String from;
                    // IS_OFFICAL "1" shows the fixed official label in place of the nick; other
                    // nicks pass through hideMobileNumber when not blank.
                    String isOffice = StringHelper.convertToString(map.get("IS_OFFICAL"));// 官方回复标识

                    if ("1".equals(isOffice)) {
                        // 官方回复
                        from = "官方";
                    } else {
                        from = StringHelper.convertToString(map.get("USER_NICK"));
                        if (StringHelper.isNotBlank(from)) {
                            from = StringHelper.hideMobileNumber(from);
                        }
                    }
                    ((ItemHolder) holder).answerFromTv.setText("来自: " + from);
                    ((ItemHolder) holder).answerTimeTv.setText(TimerConversStrHelper.getTimeStr(StringHelper.convertToString(map.get("CREATE_TIME"))));

                }
            } else if (getItemViewType(position) == TYPE_HEADER) {

                // The header shows the question's CONTENT in bold.
                if (holder instanceof HeaderHolder) {
                    ((HeaderHolder) holder).question_title_tv.getPaint().setFakeBoldText(true);
                    ((HeaderHolder) holder).question_title_tv.setText(StringHelper.convertToString(mHeader.get("CONTENT")));
                }

            }
        }

        @Override
        public int getItemCount() {
            // Example: header, no footer and 10 answers give 11 rows.
            return (haveHeader ? 1 : 0) + (haveFooter ? 1 : 0) + mDatas.size();

            // 正常是返回 mDatas.size() ,
            //如果有头部，则应该 mDatas.size()+1
            //如果有尾巴,则应该 mDatas.size()+1
            //如果有头有尾巴，则应该 mDatas.size()+2
        }


        class HeaderHolder extends RecyclerView.ViewHolder {
            TextView question_title_tv;

            public HeaderHolder(View headerView) {
                super(headerView);
                question_title_tv = (TextView) itemView.findViewById(R.id.question_title_tv);
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            TextView answerTv;
            TextView answerFromTv;
            TextView answerTimeTv;

            public ItemHolder(View itemView) {
                super(itemView);
                answerTv = (TextView) itemView.findViewById(R.id.answer_tv);
                answerFromTv = (TextView) itemView.findViewById(R.id.answer_frome_tv);
                answerTimeTv = (TextView) itemView.findViewById(R.id.answer_time_tv);
            }
        }

        /**
         * The footer layout has no fields to bind.
         */
        class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);

            }
        }
    }


    /**
     * Builds the expression picker only once, guarded by myPagerAdapter, so returning to the
     * screen reuses the same pages.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onResume() {
        super.onResume();
        if (myPagerAdapter == null) {
            lists = initGridViewData();
            grids = new ArrayList<GridView>();
            final int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
            final int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
            final int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
            // One GridView per page from initGridViewData, each 8 columns wide with padding and
            // spacing from dimension resources.
            for (int i = 0; i < lists.size(); i++) {
                List<Expression> l = lists.get(i);
                if (l != null) {
                    final GridView gv = new GridView(context);
                    gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    gv.setNumColumns(columns);
                    gv.setGravity(Gravity.CENTER);
                    gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
                    gv.setHorizontalSpacing(gv_spacing);
                    gv.setVerticalSpacing(gv_spacing);

                    ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(getApplicationContext(), l);
                    gv.setAdapter(expressionImageAdapter);
                    gv.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            // Clicking an expression inserts it at the cursor; an entry with a
                            // negative drawable id works as the picker's delete key.
                            Expression e = (Expression) (gv.getItemAtPosition(arg2));
                            Log.v("_____________", "点击表情_" + e.code);
                            int index = commentContent.getSelectionStart();
                            Editable edit = commentContent.getEditableText();
                            String content_all = edit.toString();
                            String content_forward = content_all.substring(0, index);
                            Log.v("_____________", "content_all = " + content_all + "|content_forward = " + content_forward + "|");
                            // The delete key here matches [#1] through [#99]: 4 or 5 characters,
                            // one or two digits with a leading 1 to 9.
                            final String reg = "\\[#[1-9][0-9]?\\]";
                            if (e.getDrableId() < 0) {
                                if (index > 0) {
                                    boolean delExpression = false;
                                    Pattern p = Pattern.compile(reg);
                                    Matcher matcher = p.matcher(content_forward);
                                    // Same scheme as the bottom delete button but one character
                                    // shorter. Example: "ab[#7]" has length 6, the search starts
                                    // at 1, finds [#7] ending at the cursor and removes those 4
                                    // characters.
                                    if (content_forward.length() >= 4) {
                                        if (content_forward.length() == 4
                                                ? matcher.find(content_forward.length() - 4)
                                                : matcher.find(content_forward.length() - 5)) {
                                            String flag = matcher.group();
                                            if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
                                                delExpression = true;
                                                edit.delete(index - flag.length(), index);
                                            }
                                        }
                                    }
                                    if (!delExpression) {
                                        edit.delete(index - 1, index);
                                    }
                                }
                            } else {
                                // The drawable is decoded, scaled to 50 by 50 pixels and set as an
                                // ImageSpan over the code text, so the box shows the image while
                                // its text, which is what gets sent, keeps the code.
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                        e.drableId);
                                bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                                SpannableString spannableString = new SpannableString(e.code);
                                spannableString.setSpan(imageSpan, 0, e.code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // A cursor of -1 or at the end appends; otherwise the code is
                                // inserted at the cursor.
                                if (index < 0 || index >= edit.length()) {
                                    edit.append(spannableString);
                                } else {
                                    edit.insert(index, spannableString);
                                }
                            }
                        }

                    });

                    grids.add(gv);
                }
            }
            myPagerAdapter = new MyPagerAdapter(grids);
            vpId.setAdapter(myPagerAdapter);
        }
    }

    /**
     * Splits expressionNewList into pages of 24 in order. Example: 50 expressions give pages of
     * 24, 24 and 2; a new page starts at index 0, 24 and 48, and the last one is added at index
     * 49. An empty list gives no pages.
     */
    private List<List<Expression>> initGridViewData() {
        List<List<Expression>> lists = new ArrayList<List<Expression>>();
        List<Expression> list = null;
        for (int i = 0; i < expressionNewList.size(); i++) {
            if (i % pageExpressionCount == 0) {
                if (list != null) {
                    lists.add(list);
                }
                list = new ArrayList<Expression>();
            }
            list.add(expressionNewList.get(i));
            // The last page is added here because no later index starts a new page to flush it.
            if (i >= expressionNewList.size() - 1) {
                lists.add(list);
            }
        }
        return lists;
    }

    /**
     * Replaces every occurrence of each code, in expressionList order, with an img tag whose src
     * is the expression's drawable id as decimal text, which imageGetterResource parses back.
     */
    private String msgConvert(String content) {
        for (int i = 0; i < expressionList.size(); i++) {
            content = content.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
        }
        return content;
    }

    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // source is the resource id written by msgConvert; a src that is no number draws
            // nothing. Each image is drawn as an expression_wh square.
            int rId;
            try {
                rId = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(rId);
            // A Drawable's bounds start empty, so without setBounds the image would take no space.
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };

    /*
         * 处理空格和回车换行符
         */
    private String replaceSpaceToCode(String str) {
        // htmlEncode runs first so characters such as < and & in the answer show literally instead
        // of as markup; "a<b  c" becomes "a&lt;b&nbsp;&nbsp;c".
        String rt = "";
        if (StringUtils.isNotBlank(str)) {
            // Blank or null input yields "". Spaces become &nbsp; so runs of spaces survive HTML,
            // and newlines become <br/>.
            rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
        }
        return rt;
    }


    @Override
    protected void onDestroy() {
        // Clearing the static lists keeps the next instance from appending onto this one's
        // entries, since getInputData adds to them on every create.
        super.onDestroy();
        Cache.context = null;
        expressionList.clear();
        expressionNewList.clear();
    }

}

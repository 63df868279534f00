/*
 * Shows one article's comment thread: a paged, pull-to-refresh list of main comments with nested
 * replies and a compose panel with an emoji pager. loadData fetches pages through IcityClient and
 * replaces the article info behind the heart and share popup. Each compose or reply entry calls
 * setCommentData then showCommentInput; send passes that target to savePublishMessage, which
 * inserts or replaces a row. Long-pressing a reply opens one of four menus chosen by ownership,
 * admin rights and status. The static emoji list is shared by all instances and cleared when the
 * last one is destroyed.
 */
package com.bribetor.icity.ui.circle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.adapter.CommentAdapter;
import com.bribetor.icity.ui.circle.pop.SharePopuWin;
import com.bribetor.icity.ui.circle.widget.anim.AnimHelper;
import com.bribetor.icity.ui.circle.widget.anim.LikeAlphaAnimator;
import com.bribetor.icity.ui.circle.widget.anim.LikeAlphaCloseAnimator;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NewsSubComment2PopuWindow;
import com.bribetor.icity.widget.NewsSubComment3PopuWindow;
import com.bribetor.icity.widget.NewsSubComment4PopuWindow;
import com.bribetor.icity.widget.NewsSubCommentPopuWindow;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CommentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CommentFragment extends Fragment {
    /**
     * Argument keys used by newInstance and read back in onCreate; param1 carries the article JSON
     * string that getInputData parses, and param2 is kept in mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final static String TAG = "CommentFragment";

    /**
     * Load modes passed to loadData: REFRESH clears the adapter before adding the fetched page,
     * while any other value pages on from the last loaded row.
     */
    public static final String REFRESH = "refresh";
    public static final String LOADMORE = "load_more";
    public static final int MIN_COMMENT_SIZE=6;
    private String mParam1;
    private String mParam2;

    /**
     * Host activity cast to BaseActivity in onCreateView; login checks, user ids, admin rights,
     * confirm dialogs and toasts all go through it, so the fragment must sit in a BaseActivity or
     * the cast throws ClassCastException.
     */
    private BaseActivity context;
    private View view;
    private LinearLayout likeLl;
    private EasyRecyclerView commentRv;
    private RelativeLayout bottomFrame;
    private RelativeLayout shareFrame;
    private ImageView shareBtn;
    private RelativeLayout heartFrame;
    private ImageView heartBtn;
    private RelativeLayout commnetInputFrame;
    private ImageView commentInputBtn;
    private TextView commentDescTv;

    private RelativeLayout commentContainer;
    private ButtonClickListener buttonClickListener;
    private TextView btn_send;
    private ImageView faceButtonImg;
    private EditText commentContent;
    /**
     * Static, so every instance shares it; filled once in getInputData, paged by initGridViewData,
     * handed to CommentAdapter, and cleared by onDestroy when liveInstanceCount falls to zero.
     */
    public static List<Expression> expressionList = new ArrayList<>();
    /**
     * Counts instances between onCreate and onDestroy; it guards the clearing of expressionList.
     */
    private static int liveInstanceCount = 0;
    private RelativeLayout faceContainer;
    private ViewPager vpId;
    private ImageView deleteFaceButton;

    private List<List<Expression>> lists;
    private ArrayList<GridView> grids;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Panel mode: "0" while the keyboard is the input, "1" while the emoji grid is shown;
     * ButtonClickListener toggles it, and showCommentInput and the text box touch handler set it
     * back to "0".
     */
    private String faceFlag = "0";
    /**
     * Checked by every compose and reply entry point; when false those paths show a toast instead
     * of opening the input.
     */
    private Boolean isCommentEnable = true;
    private SharePopuWin win;
    private RelativeLayout visitRl;
    /**
     * Reply target for the next send, written by setCommentData and read by savePublishMessage;
     * empty ids with commentType "00A" mean a top-level comment, and filled ids with "00B" mean a
     * reply.
     */
    private String recommentId = "";
    private String reUserId = "";
    private String reUserNick = "";
    private String commentType = "";
    /**
     * Data index (adapter position minus one) of the main comment being replied to;
     * savePublishMessage replaces that row when a "00B" send succeeds. subCommentPosition is
     * recorded next to it.
     */
    private int mainCommentPosition = 0;
    private int subCommentPosition = 0;
    String dataString = "";
    String articleId = "";
    String communityId = "";
    String authorId = "";
    /**
     * Article info: first parsed from param1, then replaced by the articleInfo of each load that
     * returns a non-empty one. Its isPraise value drives the heart, and the whole map goes to the
     * share popup.
     */
    private Map<String, Object> dataMap = new HashMap<>();
    private String editText = "";
    /**
     * Text length recorded by onTextChanged so that afterTextChanged can disable the send button
     * when the box becomes empty.
     */
    private int textSize = 0;
    List<Map<String, Object>> testList = new ArrayList<>();

    /**
     * Action menus for long-pressed replies, built once per view: subComm4Pop and subComm3Pop for
     * admins by status, subCommPop for the reply's own author, subComm2Pop for everyone else.
     */
    private NewsSubCommentPopuWindow subCommPop;
    private NewsSubComment2PopuWindow subComm2Pop;
    private NewsSubComment3PopuWindow subComm3Pop;
    private NewsSubComment4PopuWindow subComm4Pop;

    /**
     * Notified at the end of initView; it must be set before onCreateView runs or that notice is
     * missed.
     */
    private FragmentLoadStatusListener fragmentLoadStatusListener;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommentFragment.
     */
    public static CommentFragment newInstance(String param1, String param2) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CommentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy; the count spans all live instances because the
        // field is static.
        liveInstanceCount++;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.e(TAG,"mParam1:"+mParam1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_comment, container, false);
        context=(BaseActivity)getActivity();

        // getInputData must run before initView: initRecyclerView builds the adapter from
        // expressionList and its first loadData sends articleId, both set here.
        getInputData();
        initView();

        // Created once per view and reused by every long-press; each press sets fresh listeners on
        // the chosen one.
        subCommPop = new NewsSubCommentPopuWindow(context, null);
        subComm2Pop = new NewsSubComment2PopuWindow(context, null);
        subComm3Pop = new NewsSubComment3PopuWindow(context, null);
        subComm4Pop = new NewsSubComment4PopuWindow(context, null);

        return view;
    }

    /**
     * Parses param1 as a JSON object into dataMap and takes the article and community keys from
     * it; a null or empty param1 leaves both keys empty. Then Cache.FACE_NEW_LIST is built on
     * first use and copied into the static expressionList only while that list is empty, so later
     * instances reuse the same entries.
     */
    private void getInputData() {
        dataString = mParam1;
        Log.e(TAG,"dataString:"+dataString);
        if (dataString != null && !dataString.isEmpty()) {
            dataMap = JSONUtil.readJsonMapObject(dataString);
            articleId = StringHelper.convertToString(dataMap.get("ARTICLE_KEY"));
            communityId = StringHelper.convertToString(dataMap.get("COMMUNITY_ID"));

        }

        if (Cache.FACE_NEW_LIST == null) {
            Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
        }
        if (expressionList.isEmpty()) {
            expressionList.addAll(Cache.FACE_NEW_LIST);
        }
        if (expressionList == null || expressionList.size() == 0) {
            expressionList.addAll(InitNewExpression.initNewExpression());
        }
    }

    /**
     * Binds the list, bottom bar, cover, compose panel and like overlay in that order;
     * initRecyclerView also fires the first REFRESH load, whose callback writes to heartBtn and
     * commentDescTv, which are bound by initBottomView.
     */
    private void initView(){
        initRecyclerView();
        initBottomView();
        initCover();
        initCommentContainer();
        initLikeAnimView();

        //加载成功
        if (fragmentLoadStatusListener != null) {
            fragmentLoadStatusListener.onLoadFinish();
        }
    }

    private void initLikeAnimView() {
        likeLl = (LinearLayout) view.findViewById(R.id.like_ll);
    }

    /**
     * The noVisitRl cover is made visible by showCommentInput and lies over the page while
     * composing; a tap on it closes the panel and brings back the bottom bar.
     */
    private void initCover() {
        visitRl = (RelativeLayout) view.findViewById(R.id.noVisitRl);
        visitRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先保存输入框中已有的内容
                editText = commentContent.getText().toString();
                hideCommentInput();
                if (StringUtils.isNotBlank(editText)) {
                }
                commentContainer.setVisibility(View.GONE);
                bottomFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initBottomView(){
        bottomFrame = (RelativeLayout) view.findViewById(R.id.bottom_frame);
        shareFrame = (RelativeLayout) view.findViewById(R.id.share_frame);
        shareBtn = (ImageView) view.findViewById(R.id.share_btn);
        heartFrame = (RelativeLayout) view.findViewById(R.id.heart_frame);
        heartBtn = (ImageView) view.findViewById(R.id.heart_btn);
        commnetInputFrame = (RelativeLayout) view.findViewById(R.id.commnet_input_frame);
        commentInputBtn = (ImageView) view.findViewById(R.id.comment_input_btn);
        commentDescTv = (TextView) view.findViewById(R.id.comment_desc_tv);

        // Each tap opens a new share popup through popMoreWindows.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMoreWindows();
            }
        });
        heartFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a logged-in user; a blank id sends the user to login instead.
                if (StringHelper.isBlank(context.getUserId_2())) {
                    context.toLogin(context);
                } else {

                    // Flips the like state: a current "00A" sends "00B", and any other value,
                    // blank included, sends "00A". The value is final so the callback can store
                    // it.
                    String isPraise = StringHelper.convertToString(dataMap.get("isPraise"));
                    final String type;
                    if ("00A".equals(isPraise)) {
                        type = "00B";
                    } else {
                        type = "00A";
                    }

                    // Blocks repeat taps while the request runs; onError, onFail and onSuccess
                    // each make the frame clickable again.
                    heartFrame.setClickable(false);
                    IcityClient.getInstance().aooArticlePraise(context.getUserId_2(), StringHelper.convertToString(dataMap.get("ARTICLE_KEY")), "" + Cache.LOCATION_LONGITUDE, "" + Cache.LOCATION_LATITUDE, type, new MapResponseCallBack() {
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            heartFrame.setClickable(true);
                            Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFail(String msg) {
                            heartFrame.setClickable(true);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Map resMap) {
                            heartFrame.setClickable(true);
                            String msg = StringHelper.convertToString(resMap.get("res_msg"));
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            Map map = (Map) resMap.get("data");

                            // Local state changes only after the server accepts, so a failed
                            // request leaves the heart as it was.
                            dataMap.put("isPraise", type);
                            setHeart();
                            // The overlay plays only when the new state is "00A": a 500 ms
                            // fade-in, then on its end a 500 ms close animation after an 800 ms
                            // delay, about 1.8 s in total.
                            if ("00A".equals(type)) {
                                AnimHelper.with(new LikeAlphaAnimator()).duration(500)
                                        .withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                likeLl.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                AnimHelper.with(new LikeAlphaCloseAnimator()).duration(500).delay(800).playOn(likeLl);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        }).playOn(likeLl);
                            }
                        }
                    });
                }
            }
        });
        commnetInputFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The compose button starts a top-level comment: empty target ids, type "00A" and
                // an empty hint.
                if (isCommentEnable) {
                    setCommentData("", "", "", "00A");
                    showCommentInput("");
                } else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Initial bar text; loadData replaces it once a page with at least one comment arrives.
        commentDescTv.setText("抢沙发");
    }

    /**
     * Binds the compose panel, starts it hidden, and wires the delete key, the touch handler, the
     * text watcher, the emoji toggle and the send button.
     */
    private void initCommentContainer(){
        commentContainer = (RelativeLayout) view.findViewById(R.id.commentContainer);
        btn_send = (TextView) view.findViewById(R.id.btn_send);
        faceButtonImg = (ImageView) view.findViewById(R.id.faceButtonImg);
        commentContent = (EditText) view.findViewById(R.id.commentContent);
        faceContainer = (RelativeLayout) view.findViewById(R.id.faceContainer);
        vpId = (ViewPager) view.findViewById(R.id.vp_id);
        commentContainer.setVisibility(View.GONE);
        deleteFaceButton = (ImageView) view.findViewById(R.id.deleteFaceButton);

        // Deletes backwards from the cursor: a whole tag if one ends exactly at the cursor, else
        // one character. Example: text "ab[#12]" with the cursor at 7 gives content_forward of
        // length 7, so the search starts at 7 - 6 = 1, finds "[#12]", sees it is the last five
        // characters and deletes 2..7. With text "abc" the length is under 5, so only "c" goes.
        deleteFaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = commentContent.getSelectionStart();
                Editable edit = commentContent.getEditableText();

                //先获取输入框中的内容
                String content_all = edit.toString();
                //获取光标左边的字符串
                String content_forward = content_all.substring(0, index);
                Log.e("_____________", "content_all = " + content_all + "|content_forward = " + content_forward + "|");

                //正则表达式
                String reg = "\\[#[1-9][0-9][0-9]?\\]";
                Log.e("_____________", reg);
                // At index 0 there is nothing to the left of the cursor, so nothing is deleted.
                if (index > 0) {
                    boolean delExpression = false;
                    Pattern p = Pattern.compile(reg);
                    Matcher matcher = p.matcher(content_forward);
                    //光标到表情的文字拿全的话，总共就6个字符所以先来获得这6个字符。
                    //注意字符串的length()方法注意下标j是从0开始的,所以start应该是从content_forward.length()-6,开始截取
                    if (content_forward.length() >= 5) {
                        boolean already = false;
                        // The search starts at length - 6 so a six-character tag can still be
                        // found; for a length of exactly 5 that would be -1, which find rejects,
                        // so it starts at 0 instead.
                        if (content_forward.length() == 5) {
                            already = matcher.find(content_forward.length() - 5);
                        } else {
                            already = matcher.find(content_forward.length() - 6);
                        }
                        if (already) {
                            String flag = matcher.group();
                            // find may return a tag that ends before the cursor; this suffix check
                            // accepts only one ending at the cursor, and otherwise the
                            // single-character delete below runs.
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

        // While the emoji panel is open, touching the text box switches back to the keyboard and
        // resets faceFlag. Returning false lets the EditText still handle the touch, such as
        // placing the cursor.
        commentContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!faceFlag.equals("0")) {

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                        commentContent.requestFocus();
                        imm.showSoftInput(commentContent, 0);

                        faceButtonImg.setImageResource(R.drawable.news_face_icon2);

                        faceContainer.setVisibility(View.GONE);

                        faceFlag = "0";
                    }
                }
                return false;
            }
        });

        // Android calls beforeTextChanged, onTextChanged and then afterTextChanged for each edit,
        // so send is enabled first and disabled again if the new length is zero.
        commentContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                textSize = s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                btn_send.setClickable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                //判断评论内容是否为空，如果为空：确定按钮不可点击
                if (textSize == 0) {
                    btn_send.setClickable(false);
                }
            }
        });

        //发布按钮
        btn_send = (TextView) view.findViewById(R.id.btn_send);
        // Send starts disabled because the box starts empty; the watcher enables it once the text
        // changes.
        btn_send.setClickable(false);

        vpId.setOnPageChangeListener(new MyOnPageChangeListener());

        //设置表情按钮的事件侦听
        buttonClickListener = new ButtonClickListener();
        faceButtonImg.setOnClickListener(buttonClickListener);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs a logged-in user; the text is trimmed, and blank text shows a
                // toast instead of sending a request.
                String userId = context.getUserId_2();
                if (userId == null || "".equals(userId)) {
                    context.toLogin(context);
                } else {
                    String c = commentContent.getText().toString().trim();
                    if(c!=null && StringUtils.isBlank(c)){
                        Toast.makeText(context.getApplicationContext(),"不能发布空评论~~",Toast.LENGTH_SHORT).show();
                    } else{
                        savePublishMessage(c);
                    }
                }
            }
        });
    }

    /**
     * Opens the compose panel with the cover behind it, hides the bottom bar and closes the emoji
     * grid. A non-blank nick sets a hint of "回复:" plus the nick passed through hideMobileNumber; a
     * blank nick clears the hint. Any exception is printed and swallowed.
     */
    private void showCommentInput(String userNick) {
        try {
            visitRl.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.GONE);
            //显示评论框，并设置输入框的提示文字
            commentContainer.setVisibility(View.VISIBLE);
            commentContent.requestFocus();
            if (StringHelper.isNotBlank(userNick)) {
                String s = StringHelper.hideMobileNumber(userNick);
                commentContent.setHint("回复:" + s);
            } else if (userNick != null) {
                commentContent.setHint("");
            }

            //将输入法显示出来
            InputMethodManager inputManager = (InputMethodManager) commentContent.getContext().getSystemService(context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow returns false when no keyboard was hidden, and only then is
            // the keyboard toggled on; if one was open, this call closes it and no toggle follows.
            if (!inputManager.hideSoftInputFromWindow(commentContent.getWindowToken(), 0)) {
                commentContent.requestFocus();
                inputManager.toggleSoftInput(2, 0);
            }
            faceContainer.setVisibility(View.GONE);
            faceFlag = "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFragmentLoadStatusListener(FragmentLoadStatusListener fragmentLoadStatusListener) {
        this.fragmentLoadStatusListener = fragmentLoadStatusListener;
    }

    /**
     * Builds the comment adapter with the shared emoji list, wires reply clicks, long-press menus,
     * paging, refresh and retry footers, then starts the first REFRESH load.
     */
    private void initRecyclerView() {
        commentRv = (EasyRecyclerView) view.findViewById(R.id.comment_rv);
        // DEBUG is a static flag of the library class, so it applies to every EasyRecyclerView,
        // not only this one.
        EasyRecyclerView.DEBUG = true;
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        commentRv.setLayoutManager(mLayoutManager);
        adapter = new CommentAdapter(context, expressionList, "");

        adapter.setCommentViewClickListener(new CommentAdapter.CommentViewClickListener() {
            @Override
            public void onCommentTvClick(int position) {
                // Clicking a main comment makes it the target: its COMMENT_KEY, USER_ID and
                // USER_NICK become the reply target with type "00B". The callback position is one
                // above the data index, so position - 1 is used for both getItem and
                // mainCommentPosition.
                if (isCommentEnable) {
                    mainCommentPosition = position - 1;
                    subCommentPosition = 0;
                    Map<String, Object> map = adapter.getItem(position - 1);
                    Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                    List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                    String commentId = StringHelper.convertToString(mainComment.get("COMMENT_KEY"));
                    String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
                    String userNick = StringHelper.convertToString(mainComment.get("USER_NICK"));
                    setCommentData(commentId, userId, userNick, "00B");
                    showCommentInput(userNick);
                } else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSubCommentTvClick(int mainPosition, int subPosition) {
                if (isCommentEnable) {
                    mainCommentPosition = mainPosition - 1;
                    subCommentPosition = subPosition;
                    Map<String, Object> map = adapter.getItem(mainPosition - 1);
                    Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                    List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                    Map<String, Object> submap = subCommentList.get(subPosition);
                    String commentId = StringHelper.convertToString(submap.get("PID"));
                    String userId = StringHelper.convertToString(submap.get("USER_ID"));
                    String userNick = StringHelper.convertToString(submap.get("USER_NICK"));
                    setCommentData(commentId, userId, userNick, "00B");
                    showCommentInput(userNick);
                } else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }

            //子回复--长按监听
            @Override
            public void onSubCommentTvLongClick(View view, final int mainPosition, final int subPosition) {
                // Row data is captured in finals here, so the menu actions below work on this
                // row's map and reply list even when they run later.
                final Map<String, Object> map = adapter.getItem(mainPosition - 1);
                Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                final List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                Log.e("onItemLongClick", "========" + subPosition);
                final Map<String, Object> comment1 = subCommentList.get(subPosition);
                final String userId = StringHelper.convertToString(comment1.get("USER_ID"));
                final String subCommState = StringHelper.convertToString(comment1.get("STATUS"));
                final String commentId = StringHelper.convertToString(comment1.get("COMMENT_KEY"));

                // Owner-or-admin test: both sides need non-blank ids, and the owner test compares
                // the reply's USER_ID with the current user. Admins get a menu chosen by STATUS,
                // other owners get subCommPop, and everyone else gets subComm2Pop.
                if ((!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && userId.equals(context.getUserId_2()))
                        || (!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && context.isAdmin())) {
                    if (!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && context.isAdmin()) {
                        // Admin with STATUS "00A": subComm4Pop, whose shield action sends "00B". A
                        // STATUS other than "00A" or "00B" shows no menu.
                        if ("00A".equals(subCommState)) {
                            // The menu is anchored to the long-pressed view; its listeners are set
                            // after showPopu and capture this row's positions.
                            subComm4Pop.setParentView(view);
                            subComm4Pop.showPopu();

                            subComm4Pop.setOnCopyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();
                                    String contentTemp2 = StringHelper.convertToString(comment1.get("CONTENT"));
                                    // Uses android.text.ClipboardManager; setText puts the reply's
                                    // raw CONTENT string on the clipboard.
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                                    cmb.setText(contentTemp2);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                                }
                            });

                            subComm4Pop.setOnReplyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();
                                    // Same reply path as onSubCommentTvClick, reading the row
                                    // again by position when the action is tapped.
                                    if (isCommentEnable) {
                                        mainCommentPosition = mainPosition - 1;
                                        subCommentPosition = subPosition;
                                        Map<String, Object> map = adapter.getItem(mainPosition - 1);
                                        Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                                        List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                                        Map<String, Object> submap = subCommentList.get(subPosition);
                                        String commentId = StringHelper.convertToString(submap.get("PID"));
                                        String userId = StringHelper.convertToString(submap.get("USER_ID"));
                                        String userNick = StringHelper.convertToString(submap.get("USER_NICK"));
                                        setCommentData(commentId, userId, userNick, "00B");
                                        showCommentInput(userNick);
                                    } else {
                                        Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            subComm4Pop.setOnShieldClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();
                                    // The status request is sent only after the user confirms;
                                    // cancel does nothing.
                                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {

                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),
                                                    context.getUserAccount(), articleId, commentId, "00B", new MapResponseCallBack() {

                                                        @Override
                                                        public void onFail(String msg) {
                                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            // Changes STATUS in place in the shared reply map so
                                                            // the row redraws in its new state, and a later
                                                            // long-press offers the other admin menu.
                                                            Map<String, Object> comment = subCommentList.get(subPosition);
                                                            comment.put("STATUS", "00B");
                                                            // update() takes the row's data index, looked up by
                                                            // its map on reply. notifyItemChanged() takes the adapter
                                                            // position, which includes the header.
                                                            int dataPosition = adapter.getPosition(map);
                                                            if (dataPosition >= 0) {
                                                                adapter.update(map, dataPosition);
                                                                adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                            }
                                                        }
                                                    });
                                        }
                                    }, "确定要 屏蔽 该条评论吗");
                                }
                            });
                            subComm4Pop.setOnDelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();
                                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {

                                            // Delete sends status "00C"; on success the reply is
                                            // removed from the row's list by its captured index
                                            // and the row redraws.
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),
                                                    context.getUserAccount(), articleId, commentId, "00C", new MapResponseCallBack() {

                                                        @Override
                                                        public void onFail(String msg) {
                                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            subCommentList.remove(subPosition);
                                                            int dataPosition = adapter.getPosition(map);
                                                            if (dataPosition >= 0) {
                                                                adapter.update(map, dataPosition);
                                                                adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                            }
                                                        }
                                                    });
                                        }
                                    }, "确定要删除该条评论吗?");
                                }
                            });
                        } else if ("00B".equals(subCommState)) {
                            // Admin with STATUS "00B": subComm3Pop, with the same actions except
                            // that shield sends "00A", turning the earlier "00B" back.
                            subComm3Pop.setParentView(view);
                            subComm3Pop.showPopu();

                            subComm3Pop.setOnCopyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    String contentTemp2 = StringHelper.convertToString(comment1.get("CONTENT"));
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                                    cmb.setText(contentTemp2);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                                }
                            });

                            subComm3Pop.setOnReplyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    if (isCommentEnable) {
                                        mainCommentPosition = mainPosition - 1;
                                        subCommentPosition = subPosition;
                                        Map<String, Object> map = adapter.getItem(mainPosition - 1);
                                        Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                                        List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                                        Map<String, Object> submap = subCommentList.get(subPosition);
                                        String commentId = StringHelper.convertToString(submap.get("PID"));
                                        String userId = StringHelper.convertToString(submap.get("USER_ID"));
                                        String userNick = StringHelper.convertToString(submap.get("USER_NICK"));
                                        setCommentData(commentId, userId, userNick, "00B");
                                        showCommentInput(userNick);
                                    } else {
                                        Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            subComm3Pop.setOnShieldClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {

                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),
                                                    context.getUserAccount(), articleId, commentId, "00A", new MapResponseCallBack() {

                                                        @Override
                                                        public void onFail(String msg) {
                                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            Map<String, Object> comment = subCommentList.get(subPosition);
                                                            comment.put("STATUS", "00A");
                                                            int dataPosition = adapter.getPosition(map);
                                                            if (dataPosition >= 0) {
                                                                adapter.update(map, dataPosition);
                                                                adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                            }
                                                        }
                                                    });
                                        }
                                    }, "确定要 取消屏蔽 该条评论吗");
                                }
                            });
                            subComm3Pop.setOnDelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {

                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),
                                                    context.getUserAccount(), articleId, commentId, "00C", new MapResponseCallBack() {

                                                        @Override
                                                        public void onFail(String msg) {
                                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            subCommentList.remove(subPosition);
                                                            int dataPosition = adapter.getPosition(map);
                                                            if (dataPosition >= 0) {
                                                                adapter.update(map, dataPosition);
                                                                adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                            }
                                                        }
                                                    });
                                        }
                                    }, "确定要删除该条评论吗?");
                                }
                            });
                        }
                    } else {
                        // An owner who is not an admin gets copy, reply and delete, with no shield
                        // action.
                        subCommPop.setParentView(view);
                        subCommPop.showPopu();

                        subCommPop.setOnCopyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subCommPop.dismiss();
                                String contentTemp2 = StringHelper.convertToString(comment1.get("CONTENT"));
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                                cmb.setText(contentTemp2);
                                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                            }
                        });

                        subCommPop.setOnReplyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subCommPop.dismiss();
                                if (isCommentEnable) {
                                    mainCommentPosition = mainPosition - 1;
                                    subCommentPosition = subPosition;
                                    Map<String, Object> map = adapter.getItem(mainPosition - 1);
                                    Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                                    List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                                    Map<String, Object> submap = subCommentList.get(subPosition);
                                    String commentId = StringHelper.convertToString(submap.get("PID"));
                                    String userId = StringHelper.convertToString(submap.get("USER_ID"));
                                    String userNick = StringHelper.convertToString(submap.get("USER_NICK"));
                                    setCommentData(commentId, userId, userNick, "00B");
                                    showCommentInput(userNick);
                                } else {
                                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        subCommPop.setOnDelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subCommPop.dismiss();
                                context.showConfirm(new BaseActivity.ConfirmInterface() {
                                    @Override
                                    public void cancle() {

                                    }

                                    @Override
                                    public void confirm() {

                                        IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),
                                                context.getUserAccount(), articleId, commentId, "00C", new MapResponseCallBack() {

                                                    @Override
                                                    public void onFail(String msg) {
                                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onSuccess(Map resMap) {
                                                        subCommentList.remove(subPosition);
                                                        int dataPosition = adapter.getPosition(map);
                                                        if (dataPosition >= 0) {
                                                            adapter.update(map, dataPosition);
                                                            adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                        }
                                                    }
                                                });
                                    }
                                }, "确定要删除该条评论吗?");

                            }
                        });
                    }
                } else {
                    // Neither owner nor admin, or not logged in: only copy and reply.
                    subComm2Pop.setParentView(view);
                    subComm2Pop.showPopu();

                    subComm2Pop.setOnCopyClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            subComm2Pop.dismiss();
                            String contentTemp2 = StringHelper.convertToString(comment1.get("CONTENT"));
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                            cmb.setText(contentTemp2);
                            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                        }
                    });

                    subComm2Pop.setOnReplyClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            subComm2Pop.dismiss();
                            if (isCommentEnable) {
                                mainCommentPosition = mainPosition - 1;
                                subCommentPosition = subPosition;
                                Map<String, Object> map = adapter.getItem(mainPosition - 1);
                                Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                                List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                                Map<String, Object> submap = subCommentList.get(subPosition);
                                String commentId = StringHelper.convertToString(submap.get("PID"));
                                String userId = StringHelper.convertToString(submap.get("USER_ID"));
                                String userNick = StringHelper.convertToString(submap.get("USER_NICK"));
                                setCommentData(commentId, userId, userNick, "00B");
                                showCommentInput(userNick);
                            } else {
                                Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        // setAdapterWithProgress shows the library's progress view until the adapter gets data.
        commentRv.setAdapterWithProgress(adapter);
        // Reaching the footer asks loadData for the next page after the last loaded row.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(LOADMORE);
            }
        });

        commentRv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(REFRESH);
            }
        });

        commentRv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Tapping the no-more footer calls resumeMore to try loading further.
        adapter.setNoMore(R.layout.view_nomore, new RecyclerArrayAdapter.OnNoMoreListener() {
            @Override
            public void onNoMoreShow() {

            }

            @Override
            public void onNoMoreClick() {
                adapter.resumeMore();
            }
        });

        // pauseMore in loadData's failure paths stops load-more; tapping this error footer calls
        // resumeMore to retry it.
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });

        loadData(REFRESH);
    }

    /**
     * Adds a header row only once the list view exists, so it must be called after onCreateView;
     * earlier calls are ignored. Headers shift adapter positions, which the getHeaderCount offsets
     * in the menu actions account for.
     */
    public void setHeader(RecyclerArrayAdapter.ItemView view) {
        if (commentRv != null && view != null)
            adapter.addHeader(view);
    }

    CommentAdapter adapter;

    /**
     * Fetches one page of Configuration.getPageSize() comments for articleId. endTime stays empty
     * for a refresh; for a load-more it is the CREATE_TIME of the last loaded row's main comment,
     * so paging is keyed on that row.
     */
    private void loadData(final String loadType) {
        String endTime = "";
        // Any load type other than REFRESH is handled as load-more; with no rows yet it fetches
        // the newest page.
        if (!REFRESH.equals(loadType) && adapter.getCount() > 0) {
            int count = adapter.getCount();
            endTime = StringHelper.convertToString(((Map) adapter.getItem(count - 1).get("mainComment")).get("CREATE_TIME"));
        }
        IcityClient.getInstance().getCircleArticleComment(context.getUserId_2(), context.getUserAccount(), articleId, endTime, "" + Configuration.getPageSize(), new MapResponseCallBack() {
            @Override
            public void onFail(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                adapter.pauseMore();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                adapter.pauseMore();
            }

            @Override
            public void onSuccess(Map resMap) {
                Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("commentList");
                Map<String, Object> articleInfoMap = (Map<String, Object>) map.get("articleInfo");

                // A non-empty articleInfo replaces dataMap and the ids taken from it, redraws the
                // heart and gives the adapter the author id; an empty one keeps the current
                // values.
                if (articleInfoMap.size() > 0) {
                    dataMap = articleInfoMap;
                    articleId = StringHelper.convertToString(dataMap.get("ARTICLE_KEY"));
                    communityId = StringHelper.convertToString(dataMap.get("COMMUNITY_ID"));
                    authorId = StringHelper.convertToString(dataMap.get("USER_ID"));
                    setHeart();
                    adapter.setAuthorId(authorId);
                }
                // Clearing happens in the callback, not before the request, so the old rows stay
                // visible until the new page arrives.
                if (REFRESH.equals(loadType)) {
                    adapter.clear();
                }
                adapter.addAll(list);

                if(list!=null && list.size()>0){
                    commentDescTv.setText("发评论");
                }
            }
        });
    }

    /**
     * Shows the filled heart when isPraise is "00A" and the plain heart for any other value,
     * missing included.
     */
    private void setHeart() {
        String isPraise = StringHelper.convertToString(dataMap.get("isPraise"));
        if ("00A".equals(isPraise)) {
            heartBtn.setImageResource(R.drawable.menu_heart_hover);
        } else {
            heartBtn.setImageResource(R.drawable.menu_heart2);
        }
    }

    /**
     * Hides the cover, clears the hint and closes the keyboard, but leaves the panel and its text
     * as they are; callers hide the panel and show the bottom bar themselves.
     */
    private void hideCommentInput() {
        try {
            visitRl.setVisibility(View.GONE);
            commentContent.setHint("");
            InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0); //强制隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before showCommentInput on every entry path, since the send button reads these fields
     * whenever it is tapped.
     */
    private void setCommentData(String recommentId, String reUserId, String reUserNick, String commentType) {
        this.recommentId = recommentId;
        this.reUserId = reUserId;
        this.reUserNick = reUserNick;
        this.commentType = commentType;

    }

    /**
     * Sends the comment with the reply target, location and ids. On success a "00A" comment goes
     * to the top and the list scrolls there, while a reply replaces the row at mainCommentPosition
     * with the returned data; either way the panel closes and the text is cleared.
     */
    private void savePublishMessage(String contString) {
        IcityClient.getInstance().releaseCircleArticleComment(context.getUserId_2(), context.getUserAccount(), contString, recommentId, "" + Cache.LOCATION_LONGITUDE, "" + Cache.LOCATION_LATITUDE, communityId, articleId, reUserId, reUserNick, commentType, new MapResponseCallBack() {

            @Override
            public void onStart() {
                super.onStart();
                // Disabled while the request runs to stop duplicate sends; fail, error and success
                // each enable it again.
                btn_send.setClickable(false);
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                btn_send.setClickable(true);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                btn_send.setClickable(true);
            }

            @Override
            public void onSuccess(Map resMap) {
                if ("00A".equals(commentType)) {
                    //将最新的数据置于list的最上方
                    Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                    int count = adapter.getCount();
                    // add is used on an empty list and insert at 0 otherwise; both put the new
                    // comment first.
                    if (count == 0) {
                        adapter.add(map);
                    } else {
                        adapter.insert(map, 0);
                    }
                    commentRv.scrollToPosition(0);
                } else {
                    Map<String, Object> map = (Map<String, Object>) resMap.get("data");

                    adapter.update(map, mainCommentPosition);
                    // update takes the data index and notifyItemChanged the adapter position,
                    // hence the + 1, matching the position - 1 used when the target was picked.
                    // Example: tapping adapter position 3 stores 2 and refreshes position 3.
                    adapter.notifyItemChanged(mainCommentPosition + 1);
                }
                btn_send.setClickable(true);
                hideCommentInput();
                commentContent.setText("");
                commentContainer.setVisibility(View.GONE);
                bottomFrame.setVisibility(View.VISIBLE);

                Toast.makeText(context, "评论发布成功！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the fragment. The null check builds the expression
        // pages and the pager adapter only once per fragment view.
        if (this.myPagerAdapter == null) {
            this.lists = initGridViewData();
            this.grids = new ArrayList<>();

            // Grid padding and spacing come from dimension resources, cast down to whole pixels.
            int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
            int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
            int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);

            for (int i = 0; i < lists.size(); i++) {
                final List<Expression> l = lists.get(i);
                if (l != null) {
                    final GridView gv = new GridView(context);

                    gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Eight columns per page; with pages of 24 from initGridViewData that fills
                    // three rows.
                    gv.setNumColumns(columns);
                    gv.setGravity(Gravity.CENTER);
                    gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
                    gv.setHorizontalSpacing(gv_spacing);
                    gv.setVerticalSpacing(gv_spacing);

                    ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(context
                            .getApplicationContext(), l);

                    gv.setAdapter(expressionImageAdapter);

                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Inserts the tapped emoji as its code text covered by a 50 by 50
                            // pixel ImageSpan, so the box shows the picture while the text still
                            // holds the code, which is what send reads.
                            Expression e = (Expression) gv.getItemAtPosition(position);
                            int index = commentContent.getSelectionStart();

                            Editable edit = commentContent.getEditableText();

                            //获取光标左边的内容
                            edit.toString().substring(0, index);
                            String reg = "\\[#[1-9][0-9][0-9]?\\]";
                            Log.e("_____________", reg);
                            // Entries with a negative drawable id are skipped and insert nothing.
                            if (e.getDrableId() >= 0) {
                                Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), e
                                        .drableId), 50, 50, true);
                                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                                SpannableString spannableString = new SpannableString(e.code);
                                spannableString.setSpan(imageSpan, 0, e.code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // A cursor of -1 or at the end appends; otherwise the span goes in
                                // at the cursor.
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
            // One grid per page in page order, so each pager page index equals its page index from
            // initGridViewData.
            this.myPagerAdapter = new MyPagerAdapter(grids);
            vpId.setAdapter(this.myPagerAdapter);
        }

    }

    /**
     * Layout of an emoji page; pageExpressionCount is set on its own, so changing columns or rows
     * does not change how many emojis a page gets.
     */
    int columns = 8;
    int rows = 3;
    int pageExpressionCount = 24;

    /**
     * Switches between keyboard and emoji panel, keyed by faceFlag, and swaps the button icon to
     * the picture of the other mode.
     */
    private class ButtonClickListener implements View.OnClickListener {

        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
            if (faceFlag.equals("0")) {

                //隐藏软键盘
                imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);

                //更换表情图片
                faceButtonImg.setImageResource(R.drawable.news_keyboard_icon2);
                //稍微延迟一下再显示表情的父容器
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        faceContainer.setVisibility(View.VISIBLE);
                    }
                }, 200);

                faceFlag = "1";
            } else {

                commentContent.requestFocus();
                imm.showSoftInput(commentContent, 0);
                //更换表情图片
                faceButtonImg.setImageResource(R.drawable.news_face_icon2);

                faceContainer.setVisibility(View.GONE);

                faceFlag = "0";
            }
        }
    }

    /**
     * Splits expressionList into pages of pageExpressionCount. A new page starts at each multiple
     * of 24 and the previous one is kept; the last item closes the final page. Example: 50 entries
     * give pages of 24, 24 and 2. An empty list gives no pages and so an empty pager.
     */
    private List<List<Expression>> initGridViewData() {

        List<List<Expression>> lists = new ArrayList<List<Expression>>();
        List<Expression> list = null;
        for (int i = 0; i < expressionList.size(); i++) {
            //每满pageExpressionCount个表情另起一页
            if (i % pageExpressionCount == 0) {
                if (list != null) {
                    lists.add(list);
                }
                list = new ArrayList<Expression>();
            }
            list.add(expressionList.get(i));
            //是最后一个就直接添加
            if (i >= expressionList.size() - 1) {
                lists.add(list);
            }
        }

        return lists;
    }

    /**
     * Creates a new SharePopuWin anchored to the share button with the current dataMap on every
     * tap; its cancel listener dismisses the instance held in win.
     */
    private void popMoreWindows() {
        win = new SharePopuWin(context, shareBtn);
        win.setDetailMap(dataMap);
        win.showLocation();
        win.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
            }
        });
    }


    /**
     * Callback for the host to learn that the view and its first load request have been set up.
     */
    public interface FragmentLoadStatusListener {

        void onLoadFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next onResume rebuild the grids for the new ViewPager
        // after the view is recreated.
        this.myPagerAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the list is static, it is cleared only when the last instance is destroyed. The
        // next onCreateView fills it again from the cache.
        if (--liveInstanceCount == 0) {
            expressionList.clear();
        }
    }
}

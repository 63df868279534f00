/*
 * Shows one video post: a player across the top, a comment list whose header carries the author,
 * post text and time, a bottom bar for like, share and comment, and a comment box with an emoji
 * pager. onCreate parses the post JSON from the intent, builds every view, then calls
 * loadData(REFRESH); that response replaces dataMap in place, rebinds the header, sets up the
 * player once and sets the heart icon. A reply is staged by setCommentData (target comment id,
 * user, nick, type) before showCommentInput opens the box, and savePublishMessage sends whatever
 * was staged last. Long-pressing a sub-comment opens one of four reusable popups, picked by
 * ownership, admin flag and comment status, whose actions change the status on the server and then
 * patch the row in place. The static expressionList is shared by all live instances and counted
 * through liveInstances.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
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

import com.bumptech.glide.Glide;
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
import com.bribetor.icity.ui.circle.util.CircleReg;
import com.bribetor.icity.ui.circle.widget.anim.AnimHelper;
import com.bribetor.icity.ui.circle.widget.anim.LikeAlphaAnimator;
import com.bribetor.icity.ui.circle.widget.anim.LikeAlphaCloseAnimator;
import com.bribetor.icity.ui.circle.widget.link_builder.Link;
import com.bribetor.icity.ui.circle.widget.link_builder.LinkBuilder;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.HStatusBarUtil;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.NewsMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsSubComment2PopuWindow;
import com.bribetor.icity.widget.NewsSubComment3PopuWindow;
import com.bribetor.icity.widget.NewsSubComment4PopuWindow;
import com.bribetor.icity.widget.NewsSubCommentPopuWindow;
import com.bribetor.icity.widget.StickerSpan;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nineoldandroids.animation.Animator;
import com.xiao.nicevideoplayer.AliVideoPlayer;
import com.xiao.nicevideoplayer.AliVideoPlayerManager;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

/**
 * Relies on methods inherited from BaseActivity, such as getUserId_2, getUserAccount, isAdmin,
 * toLogin, showConfirm, viewH5Url and defineToast; the empty user id checks before liking or
 * sending decide whether toLogin is shown instead.
 */
public class ContentInfoVideoActivity extends BaseActivity {

    /**
     * The activity itself, typed as BaseActivity so the inherited helpers can be called on it; set
     * in onCreate before getInputData runs, because that method may already toast with it.
     */
    private BaseActivity context;
    /**
     * 列表加载类型，刷新
     */
    public final static  String REFRESH = "refresh";

    /**
     * 列表加载类型，加载更多
     */
    public final static  String LOADMORE = "load_more";
    public static final int MIN_COMMENT_SIZE = 6;
    private CommentFragment commentFragment;

    private static final String TAG = "ContentInfoVideoActivity";
    private ImageView userHeadImg;
    private TextView userNickTv;
    private TextView contentTv;
    private TextView publishTimeTv;
    private RelativeLayout userInfoRl;

    private ImageView heartBtn;
    private RelativeLayout heartFrame;
    private RelativeLayout shareFrame;
    private RelativeLayout commnetInputFrame;
    private ImageView commentInputBtn;
    private TextView commentDescTv;
    private TextView btn_send;
    /**
     * The post's fields under server keys such as ARTICLE_KEY, USER_ID, MOVE_URL and isPraise.
     * First parsed from the intent JSON, then cleared and refilled in place by every refresh, and
     * patched locally by the like button, so click handlers that read it always see the latest
     * values.
     */
    private Map<String,Object> dataMap;
    private AliVideoPlayer videoPlayer;
    /**
     * Raw JSON from the "data" intent extra; null or empty makes getInputData toast and finish.
     */
    private String dataString = "";
    private String articleId;
    private String communityId;
    private NiceVideoPlayerController videoPlayerControl;
    private RelativeLayout bottomFrame;
    private ImageView shareBtn;
    private RelativeLayout commentContainer;
    private SharePopuWin win;

    /**
     * Pixel size taken from a dimension resource and used as both width and height of each
     * drawable returned by imageGetterResource; stays -1 until onCreate reads it.
     */
    private int expression_wh = -1;
    private Boolean isCommentEnable = true;
    private String recommentId = "";// 被评论的评论id
    private String reUserId = ""; // 被评论人id
    private String reUserNick = ""; // 被评论人name
    private String commentType = ""; // 评论类型  00A 评论帖子，00B 回复评论
    String authorId = "";// 帖子作者id

    // 表情地区
    private String faceFlag = "0";
    /**
     * The reply text box; its text, cursor and spans are edited directly by the emoji grid and the
     * delete button.
     */
    private EditText commentContent;
    /**
     * New text length recorded in onTextChanged and read in afterTextChanged, which disables the
     * send button when it is zero.
     */
    private int textSize = 0;
    private ImageView faceButtonImg;
    private RelativeLayout faceContainer;
    private ViewPager vpId;
    /**
     * One GridView per emoji page, built once in onResume and handed to myPagerAdapter.
     */
    private ArrayList<GridView> grids;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Emoji pages from initGridViewData, each at most pageExpressionCount long.
     */
    private List<List<Expression>> lists;
    /**
     * Passed to CommentAdapter in initRecyclerView and split into pages by initGridViewData, so
     * both see the same entries; getInputData fills it and onDestroy of the last instance empties
     * it.
     */
    public static List<Expression> expressionList = new ArrayList<>();
    /**
     * Raised in onCreate and lowered in onDestroy; the shared expressionList is cleared only when
     * this returns to zero, so an open instance keeps its emoji list while another closes.
     */
    private static int liveInstances = 0;
    
    /**
     * Holds the box text at the moment the cover is tapped; the box itself is not cleared then, so
     * the draft is still there when the box reopens.
     */
    private String editText = "";
    private ButtonClickListener buttonClickListener;

    private ImageView deleteFaceButton;
    /**
     * Read by savePublishMessage for a reply: the returned row replaces the entry at this data
     * index and notifyItemChanged is sent for this index plus one.
     */
    private int mainCommentPosition = 0;// 文章列表位置（第一条内容固定为帖子主体信息，故向下偏移一）
    private int subCommentPosition = 0;// 评论列表位置
    /**
     * Screen width in pixels, used to size the video player.
     */
    private int screenWidth;
    private EasyRecyclerView commentRv;
    CommentAdapter adapter;
    private RelativeLayout visitRl;
    /**
     * The list header; its onCreateView and onBindView point the header fields at the view the
     * list shows and fill it.
     */
    private RecyclerArrayAdapter.ItemView headerView;
    private int screenHeight;

    /**
     * All four popups are created once in onCreate with no parent and re-anchored with
     * setParentView on each long press, so their listeners are set again every time.
     */
    private NewsSubCommentPopuWindow    subCommPop;// 子评论弹出框
    private NewsSubComment2PopuWindow    subComm2Pop;// 子评论弹出框
    private NewsSubComment3PopuWindow    subComm3Pop;// 子评论弹出框
    private NewsSubComment4PopuWindow    subComm4Pop;// 子评论弹出框
    private LinearLayout likeLl;
    /**
     * Playback start position from the "seekToPosition" extra; the -1 default and 0 are never
     * passed to the player.
     */
    private long seekToPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_info_video);
        context = this;
        // Paired with the decrement in onDestroy; together they decide when the shared
        // expressionList is cleared.
        liveInstances++;

        HStatusBarUtil.setColor(this, getResources().getColor(R.color.black));
        screenWidth = AndroidHelper.getScreenWidth(context);

        // Read before initView because imageGetterResource uses it when bindHeaderView renders
        // link icons.
        expression_wh = (int) getApplicationContext().getResources()
                .getDimension(R.dimen.chat_expression_wh);
        // Must run before initView: initTopView reads seekToPosition and the first
        // loadData(REFRESH) sends articleId parsed here.
        getInputData();
        initView();

        // Built after initView, so they exist before any list row can be long-pressed.
        subCommPop = new NewsSubCommentPopuWindow(context,null);
        subComm2Pop = new NewsSubComment2PopuWindow(context,null);
        subComm3Pop = new NewsSubComment3PopuWindow(context,null);
        subComm4Pop = new NewsSubComment4PopuWindow(context,null);
    }

    /**
     * Reads the post JSON and seek position from the intent and prepares the shared emoji list.
     * With no "data" extra it toasts and calls finish, leaving dataMap, articleId and communityId
     * null.
     */
    private void getInputData() {
        dataString = getIntent().getStringExtra("data");
        seekToPosition = getIntent().getLongExtra("seekToPosition",-1);
        if (dataString != null && ! dataString.isEmpty()){
            // articleId and communityId from the intent are only what the first request uses; the
            // refresh response overwrites them from its articleInfo.
            dataMap = JSONUtil.readJsonMapObject(dataString);
            articleId = StringHelper.convertToString(dataMap.get("ARTICLE_KEY"));
            communityId = StringHelper.convertToString(dataMap.get("COMMUNITY_ID"));
        }else{
            Toast.makeText(context,"数据错误",Toast.LENGTH_SHORT).show();
            finish();
        }
        // Cache.FACE_NEW_LIST is built once and reused by later instances.
        if(Cache.FACE_NEW_LIST == null){
            Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
        }
        // expressionList is static and shared across instances. It is filled only when empty, and
        // the last instance's onDestroy clears it.
        if (expressionList.isEmpty()) {
            expressionList.addAll(Cache.FACE_NEW_LIST);
        }
        // If the cached list added nothing, a freshly built expression list is used instead.
        if (expressionList == null || expressionList.size() == 0){
            expressionList.addAll(InitNewExpression.initNewExpression());
        }
    }

    /**
     * Finds the player, passes a positive seek position and sizes it to the screen width with a
     * fixed aspect ratio.
     */
    private void initTopView() {
        videoPlayer = (AliVideoPlayer) findViewById(R.id.video_player);
        if (seekToPosition > 0){
            videoPlayer.setSeekToPosition(seekToPosition);
        }
        ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
        params.width = screenWidth;
        // Integer math with the multiply first to keep precision: a width of 1080 gives 1080 * 166
        // = 179280, divided by 325 is 551 pixels high.
        params.height = screenWidth*166/325;
        videoPlayer.setLayoutParams(params);
    }

    /**
     * 加载视频播放数据
     */
    private void initVedioData() {

        String vid = StringHelper.convertToString(dataMap.get("MOVE_URL"));
        videoPlayerControl = new NiceVideoPlayerController(context);
        videoPlayerControl.setTitle("");
        videoPlayer.setUp(vid);
        videoPlayer.setController(videoPlayerControl);

        // The response is used only for the cover: videoMeta.coverUrl goes to the controller. A
        // failure or error leaves the controller without a cover image.
        IcityClient.getInstance().getAliVideoPlayAuth(vid, new MapResponseCallBack() {

            /**
             * 请求失败
             *
             * @param msg 失败信息
             */
            @Override
            public void onFail(String msg) {


            }

            /**
             * 请求成功
             *
             * @param resMap 请求结果
             */
            @Override
            public void onSuccess(Map resMap) {
                Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                if (map != null && !map.isEmpty()) {
                    Map<String, Object> videoMeta = (Map<String, Object>) map.get("videoMeta");
                    if (videoMeta != null && !videoMeta.isEmpty()) {
                        String coverUrl = StringHelper.convertToString(videoMeta.get("coverUrl"));
                        float duration = StringHelper.convertToFloat(videoMeta.get("duration"));
                        // onDestroy sets the controller to null, so a response that comes back
                        // after the activity closed sets nothing.
                        if (videoPlayerControl != null) {
                            videoPlayerControl.setImage(coverUrl);
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });

        // Playback starts right after setUp, without waiting for the auth response above.
        videoPlayer.start();
    }

    /**
     * Builds the screen in order: player, list and header, bottom bar, cover, comment box, like
     * overlay, then the first data request. loadData comes last because its callback touches views
     * set up by the calls before it.
     */
    private void initView() {
        initTopView();
        // Gives the header fields a view before the list creates its own header; onCreateView
        // later points them at the view the list actually shows.
        View convertView = View.inflate(context, R.layout.item_content_info_video_header, null);
        userInfoRl = (RelativeLayout) convertView.findViewById(R.id.user_info_rl);
        userHeadImg  = (ImageView) convertView.findViewById(R.id.user_head_img);
        userNickTv  = (TextView) convertView.findViewById(R.id.user_nick_tv);
        contentTv  = (TextView) convertView.findViewById(R.id.content_tv);
        publishTimeTv  = (TextView) convertView.findViewById(R.id.publish_time_tv);
        // onCreateView inflates a fresh header each time it is called and reassigns the header
        // fields to it, so bindHeaderView always writes into the most recently created header.
        headerView = new RecyclerArrayAdapter.ItemView() {

            @Override
            public View onCreateView(ViewGroup parent) {
                View convertView = View.inflate(context, R.layout.item_content_info_video_header, null);
                userInfoRl = (RelativeLayout) convertView.findViewById(R.id.user_info_rl);
                userHeadImg  = (ImageView) convertView.findViewById(R.id.user_head_img);
                userNickTv  = (TextView) convertView.findViewById(R.id.user_nick_tv);
                contentTv  = (TextView) convertView.findViewById(R.id.content_tv);
                publishTimeTv  = (TextView) convertView.findViewById(R.id.publish_time_tv);
                userInfoRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, PersonalHomepageActivity.class);
                        // The author id is read from dataMap at click time, so it follows the
                        // latest refresh.
                        intent.putExtra("key",StringHelper.convertToString(dataMap.get("USER_ID")));
                        context.startActivity(intent);
                    }
                });
                return convertView;
            }

            @Override
            public void onBindView(View headerView) {
                // A header built after the post's data arrived still shows it.
                bindHeaderView();
            }
        };
        // initRecyclerView must come before setHeader, which adds the header to the adapter it
        // creates.
        initRecyclerView();
        setHeader(headerView);
        initBottomView();
        initCover();
        initCommentContainer();
        initLikeAnimView();
        loadData(REFRESH);
    }

    /**
     * likeLl is the overlay shown by the like animation in the heart handler.
     */
    private void initLikeAnimView(){
        likeLl = (LinearLayout) findViewById(R.id.like_ll);
    }

    /**
     * visitRl is the cover laid over the screen while the comment box is open; showCommentInput
     * makes it visible.
     */
    private void initCover() {
        visitRl =  (RelativeLayout) findViewById(R.id.noVisitRl);

        visitRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the cover keeps the typed text, hides the keyboard and cover, closes the
                // box and brings back the bottom bar.
                editText = commentContent.getText().toString();
                hideCommentInput();
                if(StringUtils.isNotBlank(editText)){

                }
                commentContainer.setVisibility(View.GONE);
                bottomFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化底部bottom相关视图
     */
    private void initBottomView() {
        bottomFrame = (RelativeLayout) findViewById(R.id.bottom_frame);
        shareFrame = (RelativeLayout) findViewById(R.id.share_frame);
        shareBtn = (ImageView) findViewById(R.id.share_btn);
        heartFrame = (RelativeLayout) findViewById(R.id.heart_frame);
        heartBtn = (ImageView) findViewById(R.id.heart_btn);
        commnetInputFrame = (RelativeLayout) findViewById(R.id.commnet_input_frame);
        commentInputBtn = (ImageView) findViewById(R.id.comment_input_btn);
        commentDescTv = (TextView) findViewById(R.id.comment_desc_tv);


        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popMoreWindows();
            }
        });
        // Requires a logged-in user, then toggles the like: isPraise "00A" sends type "00B", any
        // other value sends "00A". For example isPraise "00A" sends "00B", and on success the
        // heart turns to menu_heart2 with no animation.
        heartFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String type;
                if (StringHelper.isBlank(context.getUserId_2())){
                    context.toLogin(context);
                    return;
                }
                String isPraise = StringHelper.convertToString(dataMap.get("isPraise"));
                if ("00A".equals(isPraise)){
                    //取消点赞
                    type = "00B";
                }else {
                    //点赞
                    type = "00A";
                }
                // type is assigned in two branches and so is not effectively final; the anonymous
                // callback needs this final copy.
                final String finalType = type;
                // The article key is read from dataMap again and the cached location is sent as
                // strings.
                IcityClient.getInstance().aooArticlePraise(context.getUserId_2(), StringHelper.convertToString(dataMap.get("ARTICLE_KEY")),
                        Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"", type,new MapResponseCallBack(){

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                heartFrame.setClickable(true);
                                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }

                            /**
                             * 请求失败
                             *
                             * @param msg 失败信息
                             */
                            @Override
                            public void onFail(String msg) {
                                heartFrame.setClickable(true);
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }

                            /**
                             * 请求成功
                             *
                             * @param resMap 请求结果
                             */
                            @Override
                            public void onSuccess(Map resMap) {
                                heartFrame.setClickable(true);
                                String msg = StringHelper.convertToString(resMap.get("res_msg"));
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                final Map map = (Map<String, Object>) resMap.get("data");

                                // isPraise changes only after the server confirms, so a failed
                                // request leaves both dataMap and the heart as they were.
                                dataMap.put("isPraise", finalType);
                                setHeart();
                                if ("00A".equals(finalType)){
                                    // Only a new like animates: a 500 ms open animation that shows
                                    // likeLl, then on its end a 500 ms close animation after an
                                    // 800 ms delay.
                                    AnimHelper.with(new LikeAlphaAnimator()).duration(500).withListener(new Animator.AnimatorListener() {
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
        });
        // The bottom comment frame always targets the post itself: the reply state is reset to
        // empty ids with type "00A", and the empty nick clears the box hint.
        commnetInputFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCommentEnable) {
                    setCommentData("", "", "", "00A");
                    showCommentInput("");
                } else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        commentDescTv.setText("抢沙发");
    }

    /**
     * 弹出更多操作的window
     */
    private void popMoreWindows() {
        win = new SharePopuWin(context, shareBtn);
        win.setDetailMap(dataMap);
        win.showLocation();
        win.setCancleListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                win.dismiss();
            }
        });
    }

    /**
     * Finds the comment box views, starts with the box hidden and the send button disabled, and
     * wires emoji deletion, the keyboard-versus-panel toggle and sending.
     */
    private void initCommentContainer() {
        commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);

        btn_send = (TextView) findViewById(R.id.btn_send);

        faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);

        commentContent = (EditText) findViewById(R.id.commentContent);

        faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);

        vpId = (ViewPager) findViewById(R.id.vp_id);
        commentContainer.setVisibility(View.GONE);

        deleteFaceButton = (ImageView) findViewById(R.id.deleteFaceButton);

        // Deletes before the cursor: a whole emoji code if one ends exactly at the cursor,
        // otherwise one character. The pattern matches codes of five or six characters such as
        // "[#12]" or "[#123]".
        deleteFaceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int index = commentContent.getSelectionStart();
                Editable edit = commentContent.getEditableText();
                String content_all = edit.toString();
                String content_forward = content_all.substring(0,index);
                Log.e("_____________","content_all = " +content_all+ "|content_forward = " +content_forward+"|");

                String reg = "\\[#[1-9][0-9][0-9]?\\]";
                Log.e("_____________",reg);
                // A cursor at 0 has nothing before it, so nothing is deleted.
                if (index > 0) {
                    boolean delExpression = false;
                    Pattern p = Pattern.compile(reg);
                    Matcher matcher = p.matcher(content_forward);

                    // Fewer than five characters cannot hold a code, so this falls through to a
                    // single-character delete.
                    if(content_forward.length()>=5){
                        boolean found = false;
                        // The search starts five or six characters back from the cursor; with
                        // exactly five characters the start is 0, since length - 6 would be -1 and
                        // Matcher.find throws for a negative start.
                        if(content_forward.length() == 5){
                            found = matcher.find(content_forward.length() -5);
                        }
                        else {
                            found = matcher.find(content_forward.length() - 6);
                        }
                        // The match must also end at the cursor. For "hi[#12]" with the cursor at
                        // 7 the search starts at 1, finds "[#12]", whose text equals the last five
                        // characters, and deletes characters 2 to 7; for "[#12]x" the last five
                        // are "#12]x", so only "x" goes.
                        if (found) {
                            String flag = matcher.group();
                            if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
                                //需要删除图片
                                delExpression = true;
                                edit.delete(index - flag.length(), index);
                            }
                        }
                    }
                    if(delExpression == false) {
                        edit.delete(index - 1, index);
                    }
                }
            }
        });

        // On finger up while the emoji panel is open, switches back to the keyboard and hides the
        // panel. Returning false lets the EditText still handle the touch, for example placing the
        // cursor.
        commentContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!faceFlag.equals("0")) {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        commentContent.requestFocus();
                        // 调出键盘
                        imm.showSoftInput(commentContent, 0);
                        faceButtonImg
                                .setImageResource(R.drawable.news_face_icon2);
                        faceContainer.setVisibility(View.GONE);
                        faceFlag = "0";
                    }
                }
                return false;
            }
        });

        // beforeTextChanged enables send on every edit and afterTextChanged disables it again when
        // the new length is zero, so deleting the last character leaves send disabled.
        commentContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                textSize = s.length();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                btn_send.setClickable(true);
            }

            public void afterTextChanged(Editable s) {
                // 当评论框数量为零时，发布按钮不可点击状态
                if (textSize == 0) {
                    btn_send.setClickable(false);
                }
            }
        });
        // Same view as before; it starts disabled until text is typed.
        btn_send = (TextView) findViewById(R.id.btn_send);
        btn_send.setClickable(false);

        vpId.setOnPageChangeListener(new MyOnPageChangeListener());
        buttonClickListener = new ButtonClickListener();
        faceButtonImg.setOnClickListener(buttonClickListener);

        // Sending needs a logged-in user; the trimmed text is sent, and text that is blank after
        // trimming only shows a toast.
        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (userId != null && !"".equals(userId)){
                    String c = commentContent.getText().toString().trim();
                    if (c != null && StringUtils.isBlank(c)) {
                        Toast.makeText(context.getApplicationContext(),
                                "不能发布空评论~~", Toast.LENGTH_SHORT).show();

                    } else {
                        savePublishMessage(c);
                    }
                }else{
                    context.toLogin(context);
                }
            }
        });
    }

    /**
     * Creates the comment adapter over the shared emoji list and wires reply clicks, sub-comment
     * long presses, load-more, pull-to-refresh and the footer retry actions.
     * EasyRecyclerView.DEBUG is a static flag, so setting it affects every list in the process.
     */
    private void initRecyclerView() {
        commentRv = (EasyRecyclerView) findViewById(R.id.comment_rv);
        EasyRecyclerView.DEBUG = true;
        commentRv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommentAdapter(context, expressionList, "");


        // Adapter positions here include the header, so each handler subtracts one to index the
        // data list. Each row is a map with "mainComment" and "subCommentList".
        adapter.setCommentViewClickListener(new CommentAdapter.CommentViewClickListener() {

            @Override
            public void onCommentTvClick(int position) {
                if (isCommentEnable){
                    mainCommentPosition = position -1;// 文章列表位置（第一条内容固定为帖子主体信息，故向下偏移一）
                    subCommentPosition = 0;
                    Map<String, Object> map = adapter.getItem(position-1);
                    Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                    List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                    //回复一级评论
                    String commentId = StringHelper.convertToString(mainComment.get("COMMENT_KEY"));
                    String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
                    String userNick = StringHelper.convertToString(mainComment.get("USER_NICK"));

                    setCommentData(commentId,userId, userNick, "00B");
                    showCommentInput(userNick);
                }else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSubCommentTvClick(int mainPosition, int subPosition) {
                if (isCommentEnable){
                    mainCommentPosition = mainPosition -1;// 文章列表位置（第一条内容固定为帖子主体信息，故向下偏移一）
                    subCommentPosition = subPosition;
                    Map<String, Object> map = adapter.getItem(mainPosition-1);
                    Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                    List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                    //回复二级评论
                    Map<String, Object> submap = subCommentList.get(subPosition);

                    // A reply to a sub-comment targets its PID rather than its own key; the
                    // sub-comment's user and nick are the ones replied to. For a sub-comment whose
                    // PID is p1, recommentId becomes p1.
                    String commentId = StringHelper.convertToString(submap.get("PID"));
                    String userId = StringHelper.convertToString(submap.get("USER_ID"));
                    String userNick = StringHelper.convertToString(submap.get("USER_NICK"));

                    setCommentData(commentId,userId, userNick, "00B");
                    showCommentInput(userNick);
                }else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * 二级评论长按事件
             * @param mainPosition 一级评论列表位置
             * @param subPosition 二级评论列表位置
             */
            @Override
            public void onSubCommentTvLongClick(View view, int mainPosition, int subPosition) {
                // Picks the popup from who is asking: owners and admins get management actions,
                // everyone else only copy and reply.
                Map<String, Object> map = adapter.getItem(mainPosition-1);
                Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                Log.e("onItemLongClick","========"+subPosition);

                Map<String, Object> comment = subCommentList.get(subPosition);
                final String commentUserId = StringHelper.convertToString(comment.get("USER_ID"));
                String subCommState = StringHelper.convertToString(comment.get("STATUS"));
                final String commentId = StringHelper.convertToString(comment.get("COMMENT_KEY"));

                // && binds tighter than ||, so this reads as: both ids non-blank and the viewer
                // wrote the comment, or both ids non-blank and the viewer is an admin.
                if (!StringHelper.isBlank(commentUserId) && !StringHelper.isBlank(context.getUserId_2()) && commentUserId.equals(context.getUserId_2()) ||
                        !StringHelper.isBlank(commentUserId) && !StringHelper.isBlank(context.getUserId_2()) && context.isAdmin()){

                    // Admins get shield or un-shield actions by status; an owner who is not an
                    // admin goes to subCommPop, which offers copy, reply and delete.
                    if (!StringHelper.isBlank(commentUserId) && !StringHelper.isBlank(context.getUserId_2()) &&context.isAdmin()){
                        // Status "00A" uses subComm4Pop with a shield action, "00B" uses
                        // subComm3Pop with the reverse action; any other status shows no popup.
                        if ("00A".equals(subCommState)){

                            subComm4Pop.setParentView(view);
                            subComm4Pop.showPopu();
                            subComm4Pop.setOnCopyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();
                                    // Copies the raw CONTENT field through the legacy
                                    // android.text.ClipboardManager.
                                    String contentTemp2 = StringHelper.convertToString(comment.get("CONTENT"));
                                    ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(contentTemp2);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                            subComm4Pop.setOnReplyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();
                                    //回复二级评论
                                    if (isCommentEnable){
                                        // Repeats the steps of onSubCommentTvClick so replying
                                        // from the popup stages the same target.
                                        mainCommentPosition = mainPosition -1;// 文章列表位置（第一条内容固定为帖子主体信息，故向下偏移一）
                                        subCommentPosition = subPosition;
                                        Map<String, Object> map = adapter.getItem(mainPosition-1);
                                        Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                                        List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                                        //回复二级评论
                                        Map<String, Object> submap = subCommentList.get(subPosition);

                                        String commentId = StringHelper.convertToString(submap.get("PID"));
                                        String userId = StringHelper.convertToString(submap.get("USER_ID"));
                                        String userNick = StringHelper.convertToString(submap.get("USER_NICK"));

                                        setCommentData(commentId,userId, userNick, "00B");
                                        showCommentInput(userNick);
                                    }else {
                                        Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            subComm4Pop.setOnShieldClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();


                                    context.showConfirm(new ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {
                                            // Shielding sends status "00B" for the sub-comment's
                                            // own COMMENT_KEY, not its PID as replies do.
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),context.getUserAccount(),
                                                    articleId,commentId,"00B",new MapResponseCallBack() {
                                                        /**
                                                         * 请求失败
                                                         *
                                                         * @param msg 失败信息
                                                         */
                                                        @Override
                                                        public void onFail(String msg) {
                                                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                        }

                                                        /**
                                                         * 请求成功
                                                         *
                                                         * @param resMap 请求结果
                                                         */
                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            ((Map)((List)map.get("subCommentList")).get(subPosition)).put("STATUS","00B");
                                                            // The local entry is updated in place. The data
                                                            // index is looked up by the row's map on reply; the change
                                                            // notice adds the header, which takes adapter
                                                            // position 0.
                                                            int dataPosition = adapter.getPosition(map);
                                                            // If the row map is no longer in the list, for
                                                            // example after a refresh cleared it, getPosition
                                                            // returns -1 and nothing is redrawn.
                                                            if (dataPosition >= 0) {
                                                                adapter.update(map, dataPosition);
                                                                // The header count turns a data index into an
                                                                // adapter position: with one header, data index 2 is
                                                                // redrawn at position 3.
                                                                adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                            }

                                                        }
                                                    });
                                        }
                                    },"确定要 屏蔽 该条评论吗");
                                }
                            });
                            subComm4Pop.setOnDelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();
                                    context.showConfirm(new ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {
                                            // Deleting sends status "00C"; on success the
                                            // sub-comment is removed from the local list.
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),
                                                    context.getUserAccount(),articleId,commentId, "00C", new MapResponseCallBack() {
                                                        /**
                                                         * 请求失败
                                                         *
                                                         * @param msg 失败信息
                                                         */
                                                        @Override
                                                        public void onFail(String msg) {
                                                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                        }

                                                        /**
                                                         * 请求成功
                                                         *
                                                         * @param resMap 请求结果
                                                         */
                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            ((List)map.get("subCommentList")).remove(subPosition);
                                                            // subPosition is an int, so List.remove above
                                                            // removes by index, not by object, before the row is
                                                            // redrawn.
                                                            int dataPosition = adapter.getPosition(map);
                                                            if (dataPosition >= 0) {
                                                                adapter.update(map, dataPosition);
                                                                adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                            }

                                                        }
                                                    });
                                        }
                                    },"确定要删除该条评论吗?");
                                }
                            });
                        }else if ("00B".equals(subCommState)){
                            subComm3Pop.setParentView(view);
                            subComm3Pop.showPopu();
                            subComm3Pop.setOnCopyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    String contentTemp2 = StringHelper.convertToString(comment.get("CONTENT"));
                                    ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(contentTemp2);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                            subComm3Pop.setOnReplyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    //回复二级评论
                                    if (isCommentEnable){
                                        mainCommentPosition = mainPosition -1;// 文章列表位置（第一条内容固定为帖子主体信息，故向下偏移一）
                                        subCommentPosition = subPosition;
                                        Map<String, Object> map = adapter.getItem(mainPosition-1);
                                        Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                                        List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                                        //回复二级评论
                                        Map<String, Object> submap = subCommentList.get(subPosition);

                                        String commentId = StringHelper.convertToString(submap.get("PID"));
                                        String userId = StringHelper.convertToString(submap.get("USER_ID"));
                                        String userNick = StringHelper.convertToString(submap.get("USER_NICK"));

                                        setCommentData(commentId,userId, userNick, "00B");
                                        showCommentInput(userNick);
                                    }else {
                                        Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            subComm3Pop.setOnShieldClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();

                                    context.showConfirm(new ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {
                                            // The reverse action sends status "00A" and on success
                                            // writes "00A" back into the local entry.
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),context.getUserAccount(),
                                                    articleId,commentId, "00A", new MapResponseCallBack() {
                                                        /**
                                                         * 请求失败
                                                         *
                                                         * @param msg 失败信息
                                                         */
                                                        @Override
                                                        public void onFail(String msg) {
                                                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                        }

                                                        /**
                                                         * 请求成功
                                                         *
                                                         * @param resMap 请求结果
                                                         */
                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            ((Map)((List)map.get("subCommentList")).get(subPosition)).put("STATUS","00A");
                                                            int dataPosition = adapter.getPosition(map);
                                                            if (dataPosition >= 0) {
                                                                adapter.update(map, dataPosition);
                                                                adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                            }
                                                        }
                                                    });
                                        }
                                    },"确定要 取消屏蔽 该条评论吗");
                                }
                            });
                            subComm3Pop.setOnDelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    context.showConfirm(new ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),
                                                    context.getUserAccount(),articleId,commentId, "00C", new MapResponseCallBack() {
                                                        /**
                                                         * 请求失败
                                                         *
                                                         * @param msg 失败信息
                                                         */
                                                        @Override
                                                        public void onFail(String msg) {
                                                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                        }

                                                        /**
                                                         * 请求成功
                                                         *
                                                         * @param resMap 请求结果
                                                         */
                                                        @Override
                                                        public void onSuccess(Map resMap) {
                                                            ((List)map.get("subCommentList")).remove(subPosition);
                                                            int dataPosition = adapter.getPosition(map);
                                                            if (dataPosition >= 0) {
                                                                adapter.update(map, dataPosition);
                                                                adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                            }

                                                        }
                                                    });
                                        }
                                    },"确定要删除该条评论吗?");
                                }
                            });
                        }
                    }else{
                        // Owner without admin rights: copy, reply and delete, with no shield
                        // action.
                        subCommPop.setParentView(view);
                        subCommPop.showPopu();
                        subCommPop.setOnCopyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subCommPop.dismiss();
                                String contentTemp2 = StringHelper.convertToString(comment.get("CONTENT"));
                                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(contentTemp2);
                                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        subCommPop.setOnReplyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subCommPop.dismiss();
                                //回复二级评论
                                if (isCommentEnable){
                                    mainCommentPosition = mainPosition -1;// 文章列表位置（第一条内容固定为帖子主体信息，故向下偏移一）
                                    subCommentPosition = subPosition;
                                    Map<String, Object> map = adapter.getItem(mainPosition-1);
                                    Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                                    List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                                    //回复二级评论
                                    Map<String, Object> submap = subCommentList.get(subPosition);

                                    String commentId = StringHelper.convertToString(submap.get("PID"));
                                    String userId = StringHelper.convertToString(submap.get("USER_ID"));
                                    String userNick = StringHelper.convertToString(submap.get("USER_NICK"));

                                    setCommentData(commentId,userId, userNick, "00B");
                                    showCommentInput(userNick);
                                }else {
                                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        subCommPop.setOnDelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subCommPop.dismiss();
                                context.showConfirm(new ConfirmInterface() {
                                    @Override
                                    public void cancle() {

                                    }

                                    @Override
                                    public void confirm() {
                                        IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(),
                                                context.getUserAccount(),articleId,commentId, "00C", new MapResponseCallBack() {
                                                    /**
                                                     * 请求失败
                                                     *
                                                     * @param msg 失败信息
                                                     */
                                                    @Override
                                                    public void onFail(String msg) {
                                                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                                    }

                                                    /**
                                                     * 请求成功
                                                     *
                                                     * @param resMap 请求结果
                                                     */
                                                    @Override
                                                    public void onSuccess(Map resMap) {
                                                        ((List)map.get("subCommentList")).remove(subPosition);
                                                        int dataPosition = adapter.getPosition(map);
                                                        if (dataPosition >= 0) {
                                                            adapter.update(map, dataPosition);
                                                            adapter.notifyItemChanged(adapter.getHeaderCount() + dataPosition);
                                                        }
                                                    }
                                                });
                                    }
                                },"确定要删除该条评论吗?");

                            }
                        });
                    }
                }else {


                        // Neither owner nor admin: only copy and reply.
                        subComm2Pop.setParentView(view);
                        subComm2Pop.showPopu();
                        subComm2Pop.setOnCopyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subComm2Pop.dismiss();
                                String contentTemp2 = StringHelper.convertToString(comment.get("CONTENT"));
                                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(contentTemp2);
                                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        subComm2Pop.setOnReplyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subComm2Pop.dismiss();
                                //回复二级评论
                                if (isCommentEnable){
                                    mainCommentPosition = mainPosition -1;// 文章列表位置（第一条内容固定为帖子主体信息，故向下偏移一）
                                    subCommentPosition = subPosition;
                                    Map<String, Object> map = adapter.getItem(mainPosition-1);
                                    Map<String, Object> mainComment = (Map<String, Object>) map.get("mainComment");
                                    List<Map<String, Object>> subCommentList = (List<Map<String, Object>>) map.get("subCommentList");
                                    //回复二级评论
                                    Map<String, Object> submap = subCommentList.get(subPosition);

                                    String commentId = StringHelper.convertToString(submap.get("PID"));
                                    String userId = StringHelper.convertToString(submap.get("USER_ID"));
                                    String userNick = StringHelper.convertToString(submap.get("USER_NICK"));

                                    setCommentData(commentId,userId, userNick, "00B");
                                    showCommentInput(userNick);
                                }else {
                                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                }

            }


        });

        // set list and pullrefresh view
        commentRv.setAdapterWithProgress(adapter);


        // loadData(LOADMORE) reads the last item to build its cursor, so with no items the footer
        // asks for a refresh instead.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //上拉加载
                if(adapter.getCount() > 0 ){
                    loadData(LOADMORE);
                }else{
                    loadData(REFRESH);
                }
            }
        });
        // Pull-to-refresh always reloads the first page and rebuilds the header.
        commentRv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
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

        // Tapping the no-more or error footer calls resumeMore so loading can be tried again.
        adapter.setNoMore(R.layout.view_nomore, new RecyclerArrayAdapter.OnNoMoreListener() {
            @Override
            public void onNoMoreShow() {
            }

            @Override
            public void onNoMoreClick() {
                adapter.resumeMore();
            }
        });

        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });

    }

    /**
     * Adds a header view to the comment list.
     */
    public void setHeader(RecyclerArrayAdapter.ItemView view) {
        // Adding a header needs the list to exist; a null view is ignored.
        if (commentRv != null && view != null)
            adapter.addHeader(view);
    }




    /**
     * Fills the header from dataMap: masked nick, round avatar, post text with each URL turned
     * into a tappable label, and the relative publish time. Called from loadData after a refresh
     * and from the header's onBindView.
     */
    private void bindHeaderView() {
        String userNick = StringHelper.convertToString(dataMap.get("USER_NICK"));
        if (StringHelper.isNotBlank(userNick)) {
            userNick = StringHelper.hideMobileNumber(userNick);
        }
        userNickTv.setText(userNick);
        String userHead = StringHelper.convertToString(dataMap.get("HEAD_IMG"));
        Glide.with(context).load(userHead)
                .bitmapTransform(new CropCircleTransformation(context))
                .error(R.drawable.default_photo)
                .placeholder(R.drawable.default_photo)
                .into(userHeadImg);
        String contentStr = StringHelper.convertToString(dataMap.get("TEXT_CONTENT"));
        // The matcher scans the original post text and the result is built in sb, so each URL
        // found is swapped in place.
        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();
        List<Link> links = new ArrayList<>();
        int linkNum = 0;
        while (matcher.find()) {
            final String url = matcher.group();
            // The first label has no number and later ones are numbered from 1, so with three URLs
            // the labels are "查看链接 ", "查看链接1 " and "查看链接2 ", each text distinct.
            String linkName = "查看链接 ";
            if (linkNum>0) {
                linkName = "查看链接"+linkNum+" ";
            }
            // This URL becomes the "[#999]" marker followed by its label.
            // msgConvert later turns the marker into an image.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            Link link = new Link(linkName);
            link.setTextColor(getResources().getColor(R.color.color_255_92_92));
            link.setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    // Each listener captures its own URL, so every label opens the address it
                    // replaced.
                    viewH5Url(context, url, "");
                }
            });
            links.add(link);
            linkNum++;
        }
        matcher.appendTail(sb);
        contentStr = sb.toString();

        // The HTML path is taken only when at least one URL was found; plain text goes straight to
        // the view.
        if (links.size()>0) {
            Spanned spanned = Html.fromHtml(msgConvert(contentStr).replace("\n", "<br>"),imageGetterResource,null);
            // The spans are modified only when fromHtml returned a SpannableStringBuilder. Each
            // ImageSpan is replaced by a baseline-aligned StickerSpan over the same range with the
            // same drawable.
            if (spanned instanceof SpannableStringBuilder){
                ImageSpan[] imageSpans = spanned.getSpans(0,spanned.length(), ImageSpan.class);
                for (int i = 0; i < imageSpans.length ; i++) {
                    ImageSpan imageSpan = imageSpans[i];
                    int start = spanned.getSpanStart(imageSpan);
                    int end = spanned.getSpanEnd(imageSpan);
                    Drawable d = imageSpan.getDrawable();
                    //替换ImageSpan 使表情大小与textSize对齐
                    StickerSpan newImageSpan = new StickerSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                    ((SpannableStringBuilder) spanned).setSpan(newImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
                }
            }
            contentTv.setText(spanned);
            // Applied after setText so the labels are already in the view's text.
            LinkBuilder.on(contentTv).addLinks(links).build();
        } else{
            contentTv.setText(contentStr);
        }



        // Copying gives the text after URL replacement, so the clipboard holds the labels and
        // markers rather than the URLs.
        final String finalContentStr = contentStr;
        contentTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A new popup is made on each long press; returning false leaves the long press
                // unconsumed.
                final NewsMainCommentPopuWindow mainCommPopw =new NewsMainCommentPopuWindow(context,contentTv);
                mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainCommPopw.dismiss();
                        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(finalContentStr);
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        });


        // CREATE_TIME is passed to TimerConversStrHelper.getTimeStr, whose string is shown as the
        // publish time.
        String passTimeStr = TimerConversStrHelper.getTimeStr(StringHelper.convertToString(dataMap.get("CREATE_TIME")));
        publishTimeTv.setText(passTimeStr);
    }

    @Override
    public void onBackPressed() {
        // The player manager gets the back press first; the activity closes only when it reports
        // it did not handle it.
        if (!AliVideoPlayerManager.instance().onBackPressd()) {
            super.onBackPressed();
        }
    }

    @Override
    public void toBack(View view) {
        // From Lollipop on, finishAfterTransition lets any activity transition run in reverse;
        // older versions just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused; nothing resumes it in onResume.
        if (videoPlayer != null && videoPlayer.isPlaying()){
            videoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and controller and nulls both, which the cover callback and
        // loadData's player check rely on. The last instance to close clears the shared emoji
        // list.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        AliVideoPlayerManager.instance().releaseNiceVideoPlayer();
        if (videoPlayerControl != null){
            videoPlayerControl.destory();
        }
        videoPlayerControl = null;
        videoPlayer = null;
        liveInstances--;
        if (liveInstances == 0) {
            expressionList.clear();
        }

    }


    private void loadData() {
        String endTime = "";
        IcityClient.getInstance().getCircleArticleComment(context.getUserId_2(),context.getUserAccount(),articleId,
                endTime,Configuration.getPageSize()+"",new MapResponseCallBack() {

                    /**
                     * 请求失败
                     *
                     * @param msg 失败信息
                     */
                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        if (commentFragment != null && commentFragment.adapter != null) {
                            commentFragment.adapter.stopMore();
                        }
                    }


                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        if (commentFragment != null && commentFragment.adapter != null) {
                            commentFragment.adapter.stopMore();
                        }
                    }

                    /**
                     * 请求成功
                     *
                     * @param resMap 请求结果
                     */
                    @Override
                    public void onSuccess(Map resMap) {
                        Map<String, Object> articleInfoMap = (Map<String, Object>) ((Map)resMap.get("data")).get("articleInfo");
                        dataMap.clear();
                        dataMap.putAll(articleInfoMap);
                        if (dataMap.size()>0){
                            initVedioData();
                            bindHeaderView();
                        }else{
                            Toast.makeText(context, "数据读取失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Escapes HTML characters first so post text is shown as text rather than parsed as markup,
     * then turns each "[#999]" marker into an img tag whose src is the link icon's resource id,
     * which imageGetterResource parses back.
     */
    private String msgConvert(String content) {
        return TextUtils.htmlEncode(content).replace("[#999]","<img src=\"" + R.drawable.circle_link_icon + "\" />");
    }

    /**
     * Fetches one page of comments. A refresh sends an empty end time; load-more pages by the
     * CREATE_TIME of the last main comment shown. Failures toast and pause the load-more footer.
     */
    private void loadData(final String loadType) {
        String endTime = "";
        if (!REFRESH.equals(loadType)) {
            // Needs at least one item; onLoadMore only asks for LOADMORE when the count is
            // positive.
            int count = adapter.getCount();
            endTime = StringHelper.convertToString(((Map) adapter.getItem(count-1).get("mainComment")).get("CREATE_TIME"));
        }
        IcityClient.getInstance().getCircleArticleComment(context.getUserId_2(),context.getUserAccount(),articleId,
                endTime,Configuration.getPageSize()+"",new MapResponseCallBack() {

                    /**
                     * 请求失败
                     *
                     * @param msg 失败信息
                     */
                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        adapter.pauseMore();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        adapter.pauseMore();
                    }

                    /**
                     * 请求成功
                     *
                     * @param resMap 请求结果
                     */
                    @Override
                    public void onSuccess(Map resMap) {
                        // A response arriving after the activity is destroyed is dropped.
                        if (context != null && !context.isDestroyed()){
                            Map<String,Object> map =  (Map<String, Object>) resMap.get("data");
                            List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("commentList");
                            Map<String, Object> articleInfoMap = (Map<String, Object>) map.get("articleInfo");
                            // A refresh clears the list and rebuilds the header from the returned
                            // articleInfo. articleId, communityId and authorId are taken from it
                            // for later requests. The player is set up once; a later refresh
                            // leaves the playing video as it is.
                            if (REFRESH.equals(loadType)){
                                adapter.clear();
                                dataMap.clear();
                                dataMap.putAll(articleInfoMap);
                                if (dataMap.size()>0){
                                    articleId = StringHelper.convertToString(dataMap.get("ARTICLE_KEY"));
                                    communityId = StringHelper.convertToString(dataMap.get("COMMUNITY_ID"));
                                    authorId = StringHelper.convertToString(dataMap.get("USER_ID"));
                                    if (videoPlayerControl == null) {
                                        initVedioData();
                                    }
                                    bindHeaderView();
                                    setHeart();
                                    adapter.setAuthorId(authorId);
                                }else{
                                    Toast.makeText(context, "数据读取失败，请稍后再试",Toast.LENGTH_SHORT).show();
                                }
                            }
                            // A page shorter than the page size is taken as the last: with a page
                            // size of 10 and 7 comments returned, the 7 are added and then an
                            // empty add follows, which tells the load-more footer there is no
                            // more.
                            if (list == null || list.size() == 0){
                                adapter.addAll((Collection) null);
                            }else {
                                adapter.addAll(list);
                                if (list.size() < Configuration.getPageSize()){
                                    adapter.addAll((Collection) null);
                                }
                            }
                            // The prompt changes once any comments arrive and is not changed back.
                            if (list != null && list.size()>0){
                                commentDescTv.setText("发评论");
                            }
                        }
                    }
                });


    }


    /**
     * The heart icon follows dataMap: "00A" shows the liked icon, anything else, including a
     * missing value, the plain one.
     */
    private void setHeart() {
        String isPraise = StringHelper.convertToString(dataMap.get("isPraise"));
        if ("00A".equals(isPraise)){
            heartBtn.setImageResource(R.drawable.menu_heart_hover);
        }else{
            heartBtn.setImageResource(R.drawable.menu_heart2);
        }
    }

    /**
     * Stages the reply target read by savePublishMessage; every path that opens the comment box
     * calls this first.
     */
    private void setCommentData(String recommentId,String reUserId,  String reUserNick,String commentType ) {
        this.recommentId = recommentId;
        this.reUserId = reUserId;
        this.reUserNick = reUserNick;
        this.commentType = commentType;
    }
    /**
     * Shows the cover and comment box and hides the bottom bar. The hint becomes "回复:" with the
     * masked nick when one is given, is cleared for an empty nick and kept for null. If
     * hideSoftInputFromWindow reports that no keyboard was up, the keyboard is forced open; if one
     * was up, that call hides it. The emoji panel is closed either way.
     */
    private void showCommentInput(String userNick) {
        try {
            visitRl.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.GONE);
            commentContainer.setVisibility(View.VISIBLE);
            commentContent.requestFocus();
            if (StringHelper.isNotBlank(userNick)) {
                String s = StringHelper.hideMobileNumber(userNick);
                commentContent.setHint("回复:"+s);
            } else if (userNick != null){
                commentContent.setHint("");
            }
            InputMethodManager inputManager = (InputMethodManager) commentContent
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (!inputManager.hideSoftInputFromWindow(
                    commentContent.getWindowToken(), 0)) {
                commentContent.requestFocus();
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            faceContainer.setVisibility(View.GONE);
            faceFlag = "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the cover, clears the hint and closes the keyboard; callers hide the box and show
     * the bottom bar themselves.
     */
    private void hideCommentInput() {
        try {
            visitRl.setVisibility(View.GONE);
            commentContent.setHint("");
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0); // 隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the reply using the state staged by setCommentData. The send button is disabled in
     * onStart and enabled again on failure, error and success.
     */
    private void savePublishMessage(String contString) {
        IcityClient.getInstance().releaseCircleArticleComment(context.getUserId_2(), context.getUserAccount(), contString,
                recommentId, Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"", communityId, articleId, reUserId, reUserNick, commentType,
                new MapResponseCallBack() {


                    /**
                     * 请求开始
                     */
                    @Override
                    public void onStart() {
                        super.onStart();
                        btn_send.setClickable(false);
                    }

                    /**
                     * 请求失败
                     *
                     * @param msg 失败信息
                     */
                    @Override
                    public void onFail(String msg) {
                        btn_send.setClickable(true);
                        Toast.makeText(context,"数据获取失败，请联系管理员!",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        btn_send.setClickable(true);
                    }

                    /**
                     * 请求成功
                     *
                     * @param resMap 请求结果
                     */
                    @Override
                    public void onSuccess(Map resMap) {
                        if (context != null){
                            // A new top-level comment goes to data index 0 (add when the list is
                            // empty) and the list scrolls to position 1, the first row after the
                            // header.
                            if ("00A".equals(commentType)) {
                                Map<String,Object> map = (Map<String, Object>) resMap.get("data");
                                int count = adapter.getCount();
                                if (count == 0){
                                    adapter.add(map);
                                }else{
                                    adapter.insert(map, 0);
                                }
                                commentRv.scrollToPosition(1);
                            } else {
                                // A reply replaces the whole row at mainCommentPosition with the
                                // returned map: replying under the row at adapter position 3 sets
                                // mainCommentPosition 2, so update uses 2 and notifyItemChanged 3.
                                Map<String,Object> map = (Map<String, Object>) resMap.get("data");
                                adapter.update(map,mainCommentPosition);
                                adapter.notifyItemChanged(mainCommentPosition+1);
                            }
                            // The send button is disabled in onStart and enabled again when the
                            // request ends.
                            btn_send.setClickable(true);
                            hideCommentInput();
                            commentContent.setText("");
                            commentContainer.setVisibility(View.GONE);
                            bottomFrame.setVisibility(View.VISIBLE);
                            // When the server returns an orangeMsg it is shown through defineToast
                            // with its clickType instead of the plain success toast.
                            final String orangeMsg = StringHelper.convertToString(resMap.get("orangeMsg"));
                            String clickType = StringHelper.convertToString(resMap.get("clickType"));
                            if (StringHelper.isNotEmpty(orangeMsg)){
                                defineToast(orangeMsg,clickType);
                            }else {
                                Toast.makeText(context, "评论发布成功！",Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                });
    }

    /**
     * Toggles between keyboard and emoji panel; faceFlag "0" means keyboard mode and "1" panel
     * mode.
     */
    private class ButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            InputMethodManager imm =  (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (faceFlag.equals("0")) {
                imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
                faceButtonImg.setImageResource(R.drawable.news_keyboard_icon2);
                // The panel is shown 200 ms after asking the keyboard to hide, while the flag
                // flips at once.
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {

                    public void run() {
                        faceContainer.setVisibility(View.VISIBLE);
                    }
                }, 200L);
                faceFlag = "1";

            } else {

                commentContent.requestFocus();
                imm.showSoftInput(commentContent, 0);
                faceButtonImg.setImageResource(R.drawable.news_face_icon2);
                faceContainer.setVisibility(View.GONE);

                faceFlag = "0";
            }

        }


    }

    /**
     * Builds the emoji pager only on the first resume; later resumes keep the existing pager.
     */
    public void onResume() {
        super.onResume();
        if (myPagerAdapter == null){
            lists = initGridViewData();

            grids = new ArrayList<>();
            int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
            int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
            int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
            for (int i = 0; i < lists.size(); i++) {
                final List<Expression> pageExpressions = lists.get(i);
                if (pageExpressions != null) {
                    final GridView gv = new GridView(context);
                    gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Each page grid has columns = 8 columns, and each page holds up to 8 * 3 = 24
                    // emoji.
                    gv.setNumColumns(columns);
                    gv.setGravity(Gravity.CENTER);
                    gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
                    gv.setHorizontalSpacing(gv_spacing);
                    gv.setVerticalSpacing(gv_spacing);
                    ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(
                            context.getApplicationContext(), pageExpressions);
                    gv.setAdapter(expressionImageAdapter);
                    // 设置表情选中监听
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //表情的事件处理
                            Expression e = (Expression) gv.getItemAtPosition(position);
                            int index = commentContent.getSelectionStart();
                            Editable edit = commentContent.getEditableText();
                            String content_all = edit.toString();
                            String content_forward = content_all.substring(0,index);

                            String reg = "\\[#[1-9][0-9][0-9]?\\]";
                            Log.e("_____________",reg);

                            // Only emoji with a non-negative drawable id are inserted.
                            if (e.getDrableId() >= 0) {
                                //根据Id获取到原图片
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), e.drableId);
                                // The emoji bitmap is scaled to a fixed 50 x 50 pixels and the
                                // ImageSpan covers the emoji's code text, so the box text still
                                // holds the code that the delete button looks for.
                                bitmap = Bitmap.createScaledBitmap(bitmap,50,50,true);
                                //将图片和Span相关起来
                                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                                SpannableString spannableString = new SpannableString(e.code);
                                //将图片或Span与字符串相关起来
                                spannableString.setSpan(imageSpan, 0, e.code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                //在光标所在处插入表情
                                if (index >= 0 && index < edit.length()) {
                                    edit.insert(index,spannableString);
                                }else{
                                    edit.append(spannableString);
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

    boolean type = false;

    int columns = 8;

    int rows = 3;

    /**
     * Field initializers run in order, so columns and rows are already 8 and 3 here and this is
     * 24.
     */
    int pageExpressionCount = columns * rows ;


    /**
     * Splits expressionList into pages of pageExpressionCount. With 50 entries: a page starts at
     * index 0, 24 and 48, and the last index adds the final page, giving pages of 24, 24 and 2. An
     * empty list gives no pages.
     */
    private List<List<Expression>> initGridViewData() {
        List<List<Expression>> lists = new ArrayList<>();
        List<Expression> list = null;
        for (int i = 0; i < expressionList.size(); i++) {
            if (i % pageExpressionCount == 0) {
                if (list != null) {
                    lists.add(list);
                }
                list = new ArrayList<>();
            }
            list.add(expressionList.get(i));
            if (i >= expressionList.size() - 1) {
                lists.add(list);
            }
        }
        return lists;
    }

    /**
     * Html.fromHtml calls this for each img tag; the only tags in the input are those msgConvert
     * writes, since the rest of the text was escaped. The source is a resource id parsed back to
     * int and the drawable is bounded to an expression_wh square.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {

            int rId = Integer.parseInt(source); //source为表情图片的资源id
            Drawable drawable = getApplicationContext().getResources().getDrawable(rId);

            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };
}

/*
 * Shows one circle post with its comment thread and lets the user like, share and comment on it.
 * onCreate reads the post's JSON from the intent, measures the screen and builds the views. It
 * then starts a refresh; the response replaces dataMap with the post info, fills the header
 * through setHeadInfo and setHeart, and loads the first page of main comments into the adapter.
 * Later pages use the CREATE_TIME of the last loaded main comment as a cursor. A reply is a
 * two-step exchange: setCommentData stores the target ids in fields, showCommentInput opens the
 * input, and savePublishMessage sends those fields with the text. The static expressionList is
 * shared with every live instance and with the emoji pager built in onResume.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.JSONUtil;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.iwf.photopicker.PhotoPreview;

import org.apache.commons.lang.StringUtils;

/**
 * 帖子内容
 */
public class ContentInfoActivity extends BaseActivity {

    /**
     * Mode for loadData that asks for the next page. In this mode loadData reads the CREATE_TIME
     * of the last loaded main comment and sends it as the cursor, so it needs at least one item in
     * the adapter. onLoadMore falls back to REFRESH when the adapter is empty.
     */
    public static final String LOADMORE = "load_more";

    /**
     * Mode for loadData that asks for the first page with an empty cursor. It is the only mode
     * that clears the adapter and replaces dataMap with the articleInfo the server returns, and so
     * the only one that repaints the header and the like icon.
     */
    public static final String REFRESH = "refresh";

    // 每条一级评论显示的 最小数量
    public static final int MIN_COMMENT_SIZE = 6;

    /**
     * Header row of the comment list. initView builds it before initRecyclerView runs, and
     * setHeader adds it there. From then on the list has one extra row at adapter position 0. This
     * is why comment click positions are reduced by 1 before they are used as data indexes.
     */
    private RecyclerArrayAdapter.ItemView headerView;

    private TextView center_title;
    /**
     * List of main comments with pull-to-refresh and a load-more footer. The adapter below is
     * attached with a progress view.
     */
    private EasyRecyclerView commentRv;// 评论列表

    // 头部布局
    private View convertView;
    /**
     * Each header field is assigned twice. initView first fills it from a detached inflation, and
     * the header's onCreateView fills it again from the row the list shows. setHeadInfo writes to
     * whichever set was assigned last.
     */
    private ImageView userHeadImg;// 用户头像
    private TextView userNickTv;// 昵称
    private TextView user_send_time_tv;// 发表时间
    private TextView user_send_addr_tv;// 发表地址
    private TextView contentTv;// 用户评论内容
    private RelativeLayout commentTitleFrame;
    private RelativeLayout user_info_frame;//用户信息（头像等）布局
    private RelativeLayout pic1_frame;//第1张图
    private TextView tag_tv;//图片上面的标签
    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;
    private ImageView pic4;
    private ImageView pic5;
    private ImageView pic6;
    private ImageView pic7;
    private ImageView pic8;
    private ImageView pic9;
    private LinearLayout pic_ll;
    private LinearLayout pic_frame_1;
    private LinearLayout pic_frame_2;
    private LinearLayout pic_frame_3;

    /**
     * Each item is a map with a "mainComment" map and a "subCommentList" list of maps. Indexes
     * into this adapter's data leave out the header row, while notifyItemChanged positions include
     * it.
     */
    CommentAdapter adapter;

    /*############################ 点赞 UI 相关 ####################*/
    private LinearLayout likeLl;
    // 输入框外的遮罩层
    private RelativeLayout visitRl;
    /*################ 底部评论 ###############*/
    private ImageView commentInputBtn;
    // 抢沙发 或者 发评论
    private TextView commentDescTv;
    /**
     * Bottom bar with share, like and comment. It is swapped with commentContainer:
     * showCommentInput hides it, and it comes back when the mask is tapped or a comment is sent.
     */
    private RelativeLayout bottomFrame;
    private RelativeLayout shareFrame;
    private ImageView shareBtn;
    private RelativeLayout heartFrame;
    private ImageView heartBtn;
    private RelativeLayout commnetInputFrame;
    /*############ 表情包 s ##############*/
    public static List<Expression> expressionList = new ArrayList<Expression>();
    /**
     * Number of instances of this activity that are alive. onCreate adds one, and onDestroy takes
     * one away and clears the shared expression list when the count returns to 0. With two such
     * screens stacked the count is 2, so closing the top one leaves the list filled for the one
     * below.
     */
    private static int liveInstances = 0;
    private RelativeLayout commentContainer;
    private ImageView faceButtonImg,deleteFaceButton;
    /**
     * Comment text field. The emoji pager inserts codes here as image spans, and the delete button
     * removes either a whole code or one character at the cursor.
     */
    private EditText commentContent;
    /**
     * Send button. The text watcher on commentContent makes it clickable only while the field is
     * non-empty, and savePublishMessage turns it off while a request is in flight.
     */
    private TextView btn_send;
    /**
     * One shared listener toggles between the soft keyboard and the emoji panel. faceFlag records
     * which of the two is showing.
     */
    private ButtonClickListener buttonClickListener;
    private RelativeLayout faceContainer;
    private ViewPager vpId;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Pager pages and their expression lists are built once, in the first onResume, from
     * expressionList split into pages of pageExpressionCount.
     */
    private ArrayList<GridView> grids;
    private List<List<Expression>> lists;
    private CommentFragment commentFragment;
    /*############ 表情包 e ##############*/
    private View view;
    private SharePopuWin win;
    /**
     * Pixel edge length used by imageGetterResource to size emoji drawables. onCreate reads it
     * from a dimension before initView starts the first request, so the value is set before
     * setHeadInfo can build any text with images.
     */
    private int expression_wh = -1;
    /*############ 子评论 s ################*/
    private Boolean isCommentEnable = true;// 是否可以评论
    // 子评论 参数
    private String recommentId = "";
    /**
     * Reply target fields. setCommentData writes them together just before the input opens, and
     * savePublishMessage sends them unchanged. A comment on the post itself uses empty ids with
     * commentType 00A, and a reply uses a comment id, user id and nick with 00B.
     */
    private String reUserId = "";
    private String reUserNick = "";
    /**
     * savePublishMessage branches on this field. For 00A it inserts the returned row at the top of
     * the list. For any other value it replaces the row at mainCommentPosition with the returned
     * map.
     */
    private String commentType = "";
    /**
     * Starts as ARTICLE_KEY from the intent JSON and is overwritten on every refresh with
     * ARTICLE_KEY from the response. The comment list, the status changes and new comments all
     * send it.
     */
    private String articleId;
    private String communityId;
    private String communityName;
    /**
     * USER_ID of the post's author, taken on refresh and handed to the adapter with setAuthorId.
     */
    String authorId = "";
    /**
     * "0" while the keyboard mode is active and "1" while the emoji panel is showing.
     * ButtonClickListener flips it. The input's touch listener and showCommentInput set it back to
     * "0".
     */
    private String faceFlag = "0";
    private String dataString;
    /**
     * Post fields keyed by server names such as ARTICLE_KEY, USER_NICK, IMG_LIST and isPraise.
     * getInputData fills it from the intent JSON. Each refresh then clears and refills the same
     * map in place, so SharePopuWin, which receives this map, sees later contents as well.
     */
    private Map<String, Object> dataMap = new HashMap<String, Object>();
    // 子评论
    private NewsSubCommentPopuWindow subCommPop;
    /**
     * The four comment menus are created once in onCreate with no parent. On each long-press, the
     * chosen menu gets its anchor through setParentView, is shown, and then has its click
     * listeners replaced with ones bound to the comment that was pressed.
     */
    private NewsSubComment2PopuWindow subComm2Pop;
    private NewsSubComment3PopuWindow subComm3Pop;
    private NewsSubComment4PopuWindow subComm4Pop;
    /**
     * Text read from the input when the mask is tapped. The input itself is not cleared there.
     */
    private String editText = "";
    /**
     * Length of the input after the latest edit. onTextChanged writes it and afterTextChanged
     * reads it to decide whether the send button stays clickable.
     */
    private int textSize = 0;
    // 收集主评论的位置
    private int mainCommentPosition = 0;
    /**
     * mainCommentPosition is the data index of the main comment being replied to, which is the
     * click position minus the header row. savePublishMessage adds 1 back when it notifies.
     * subCommentPosition records which sub-comment was tapped, and is 0 for a reply to the main
     * comment.
     */
    private int subCommentPosition = 0;
    /*############ 子评论 e ################*/
    private int screenHeight, screenWidth;
    /**
     * Used by Html.fromHtml in setHeadInfo. msgConvert writes a drawable resource id as decimal
     * text into each img src. This getter parses the id back and returns that drawable bounded to
     * an expression_wh square. Any src that is not an integer makes parseInt throw, so only markup
     * built by msgConvert should reach it.
     */
    final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int rId = Integer.parseInt(source);
            Drawable drawable = getApplicationContext().getResources().getDrawable(rId);
            drawable.setBounds(0, 0, expression_wh, expression_wh);
            return drawable;
        }
    };


    /**
     * This activity, typed as BaseActivity so the code can reach its login, admin, confirm-dialog
     * and account helpers.
     */
    private BaseActivity context;
    boolean type = false;
    /**
     * Emoji pager layout: 8 columns × 3 rows gives 24 emoji per page, and initGridViewData splits
     * expressionList by that count.
     */
    int  columns = 8, rows = 3;
    int pageExpressionCount = columns * rows;


    /**
     * The order of steps matters. getInputData must run before initView because initTopView reads
     * communityName and the first request needs articleId. getScreen and expression_wh must be set
     * before initView starts that request, because setHeadInfo uses screenWidth and the emoji size
     * when the response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_info);
        context = this;
        liveInstances++;

        getInputData();
        getScreen();
        expression_wh = (int) getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
        initView();
        viewClick(context, "Event_Circle_Content_Check");//统计查看次数
        // The menus exist before any comment can be long-pressed. Their parents are set per press,
        // which is why null is passed here.
        subCommPop = new NewsSubCommentPopuWindow(context, null);//本人评论（复制 回复 删除）
        subComm2Pop = new NewsSubComment2PopuWindow(context, null);//他人评论（复制 回复）
        subComm3Pop = new NewsSubComment3PopuWindow(context, null);//管理员 已屏蔽评论（复制 回复 取消屏蔽 删除）
        subComm4Pop = new NewsSubComment4PopuWindow(context, null);//管理员 正常评论（复制 回复 屏蔽 删除）
    }

    /**
     * Reads the "data" string extra as JSON into dataMap and takes the post id, community id and
     * community name from it. When the extra is missing, finish() only schedules closing; onCreate
     * still goes on with initView and loadData, with the ids left null.
     */
    private void getInputData() {
        // 传递数据 articleId dataMap.get("ARTICLE_KEY")
        dataString = getIntent().getStringExtra("data");
        if (dataString != null && !dataString.isEmpty()) {
            dataMap = JSONUtil.readJsonMapObject(dataString);
            articleId = StringHelper.convertToString(dataMap.get("ARTICLE_KEY"));
            communityId = StringHelper.convertToString(dataMap.get("COMMUNITY_ID"));
            communityName = StringHelper.convertToString(dataMap.get("COMMUNITY_NAME"));
        } else {
            finish();
        }
        // 获取表情包s
        if(Cache.FACE_NEW_LIST==null){ //如果缓存的表情为空，则初始化一下
            Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
        }
        // This fills the static list shared by all instances when it is empty; the last
        // instance's onDestroy clears it. If nothing was added, a newly built set is loaded instead.
        if (expressionList.isEmpty()) {
            expressionList.addAll(Cache.FACE_NEW_LIST);
        }
        if (expressionList == null || expressionList.size() == 0) {
            expressionList.addAll(InitNewExpression.initNewExpression());
        }
    }

    //初始化视图
    private void initView() {
        // 初始化顶部问题
        initTopView();

        // A detached copy of the header layout. Filling the header fields from it means
        // setHeadInfo has views to write to even if the first response arrives before the list
        // calls onCreateView.
        convertView = View.inflate(context, R.layout.item_content_info_header, null);
        // 获取评论内容头像 start
        userHeadImg = (ImageView) convertView.findViewById(R.id.user_head_img);// 用户头像
        userNickTv = (TextView) convertView.findViewById(R.id.user_nick_tv);// 昵称
        user_send_time_tv = (TextView) convertView.findViewById(R.id.user_send_time_tv);// 发表时间
        user_send_addr_tv = (TextView) convertView.findViewById(R.id.user_send_addr_tv);// 发表地址
        contentTv = (TextView) convertView.findViewById(R.id.content_tv);// 用户评论内容
        commentTitleFrame = (RelativeLayout) convertView.findViewById(R.id.comment_title_frame);
        user_info_frame = (RelativeLayout) convertView.findViewById(R.id.user_info_frame);
        pic1_frame = (RelativeLayout) convertView.findViewById(R.id.pic1_frame);
        tag_tv = (TextView) convertView.findViewById(R.id.tag_tv);
        pic1 = (ImageView) convertView.findViewById(R.id.pic1);
        pic2 = (ImageView) convertView.findViewById(R.id.pic2);
        pic3 = (ImageView) convertView.findViewById(R.id.pic3);
        pic4 = (ImageView) convertView.findViewById(R.id.pic4);
        pic5 = (ImageView) convertView.findViewById(R.id.pic5);
        pic6 = (ImageView) convertView.findViewById(R.id.pic6);
        pic7 = (ImageView) convertView.findViewById(R.id.pic7);
        pic8 = (ImageView) convertView.findViewById(R.id.pic8);
        pic9 = (ImageView) convertView.findViewById(R.id.pic9);
        pic_ll = (LinearLayout) convertView.findViewById(R.id.pic_ll);
        pic_frame_1 = (LinearLayout) convertView.findViewById(R.id.pic_frame_1);
        pic_frame_2 = (LinearLayout) convertView.findViewById(R.id.pic_frame_2);
        pic_frame_3 = (LinearLayout) convertView.findViewById(R.id.pic_frame_3);
        // 获取评论内容头像 end

        headerView = new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                // Each call inflates a fresh header and points every header field at it. Any later
                // setHeadInfo call therefore writes to the row that is actually on screen.
                View convertView = View.inflate(context, R.layout.item_content_info_header, null);
                // 获取评论内容头像 start
                userHeadImg = (ImageView) convertView.findViewById(R.id.user_head_img);// 用户头像
                userNickTv = (TextView) convertView.findViewById(R.id.user_nick_tv);// 昵称
                user_send_time_tv = (TextView) convertView.findViewById(R.id.user_send_time_tv);// 发表时间
                user_send_addr_tv = (TextView) convertView.findViewById(R.id.user_send_addr_tv);// 发表地址
                contentTv = (TextView) convertView.findViewById(R.id.content_tv);// 用户评论内容
                commentTitleFrame = (RelativeLayout) convertView.findViewById(R.id.comment_title_frame);
                user_info_frame = (RelativeLayout) convertView.findViewById(R.id.user_info_frame);
                pic1_frame = (RelativeLayout) convertView.findViewById(R.id.pic1_frame);
                tag_tv = (TextView) convertView.findViewById(R.id.tag_tv);
                pic1 = (ImageView) convertView.findViewById(R.id.pic1);
                pic2 = (ImageView) convertView.findViewById(R.id.pic2);
                pic3 = (ImageView) convertView.findViewById(R.id.pic3);
                pic4 = (ImageView) convertView.findViewById(R.id.pic4);
                pic5 = (ImageView) convertView.findViewById(R.id.pic5);
                pic6 = (ImageView) convertView.findViewById(R.id.pic6);
                pic7 = (ImageView) convertView.findViewById(R.id.pic7);
                pic8 = (ImageView) convertView.findViewById(R.id.pic8);
                pic9 = (ImageView) convertView.findViewById(R.id.pic9);
                pic_ll = (LinearLayout) convertView.findViewById(R.id.pic_ll);
                pic_frame_1 = (LinearLayout) convertView.findViewById(R.id.pic_frame_1);
                pic_frame_2 = (LinearLayout) convertView.findViewById(R.id.pic_frame_2);
                pic_frame_3 = (LinearLayout) convertView.findViewById(R.id.pic_frame_3);
                // 获取评论内容头像 end
                return convertView;
            }

            @Override
            public void onBindView(View headerView) {
                // A header built after the post's data arrived still shows it.
                setHeadInfo();
            }
        };

        // Must come after headerView is created, since initRecyclerView passes it to setHeader
        // straight after building the adapter.
        initRecyclerView();

        // 底部弹出框
        initBottomView();

        // 初始化遮罩
        initCover();
        // 初始化评论框
        initCommentContainer();
        // 初始化点赞动画
        initLikeAnimView();

        // Runs last because the response handler uses the adapter, commentDescTv and heartBtn,
        // which the init steps above have just set up.
        loadData(REFRESH);
    }

    private void initLikeAnimView() {
        likeLl = (LinearLayout) findViewById(R.id.like_ll);
    }

    /**
     * The mask behind the open input. Tapping it closes the input and brings the bottom bar back.
     */
    private void initCover() {
        visitRl = (RelativeLayout) findViewById(R.id.noVisitRl);
        //输入框外围的遮罩层
        visitRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取输入框里面的文字
                editText = commentContent.getText().toString();
                //隐藏软键盘
                hideCommentInput();
                if (StringUtils.isNotBlank(editText)) {
                }
                // Only the views are switched here. commentContent keeps its text, so the next
                // showCommentInput opens with the same draft.
                commentContainer.setVisibility(View.GONE);
                bottomFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wires the share, like and comment buttons of the bottom bar, and sets the comment label that
     * loadData later changes.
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
            public void onClick(View v) {
                popMoreWindows();
            }
        });
        //点赞按钮，实现点赞或者取消点赞
        heartFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Guests (blank user id) are sent to login, and no like request is made.
                if (StringHelper.isBlank(context.getUserId_2())) {
                    //游客去登录页面
                    context.toLogin(context);
                } else {

                    String isPraise = StringHelper.convertToString(dataMap.get("isPraise"));
                    final String type;
                    // The request type is the opposite of the current state. If isPraise is 00A
                    // the request sends 00B; any other value, including a missing key read as an
                    // empty string, sends 00A.
                    if ("00A".equals(isPraise)) {//已经点赞，则取消点赞
                        type = "00B";
                    } else {//未点赞，则加点赞
                        type = "00A";
                    }

                    // Sends the user id, the post's ARTICLE_KEY, the cached longitude and latitude
                    // as strings, and the chosen type.
                    IcityClient.getInstance().aooArticlePraise(context.getUserId_2(), StringHelper.convertToString(dataMap.get("ARTICLE_KEY")), Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", type, new MapResponseCallBack() {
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
                            // On success the new state is taken from the type that was sent, not
                            // from the response data. The server's res_msg is shown as a toast.
                            heartFrame.setClickable(true);
                            String msg = StringHelper.convertToString(resMap.get("res_msg"));
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            Map map = (Map) resMap.get("data");
                            //更改点赞类型type
                            dataMap.put("isPraise",type);
                            setHeart();
                            //点赞的时候出现动画效果
                            if ("00A".equals(type)) {
                                AnimHelper.with(new LikeAlphaAnimator()).duration(500).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        likeLl.setVisibility(View.VISIBLE);
                                    }
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // When the show animation ends, the close animator runs on
                                        // the same view after an 800 ms delay and takes 500 ms.
                                        AnimHelper.with(new LikeAlphaCloseAnimator()).duration(500).delay(800).playOn(likeLl);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                }).playOn(likeLl);

                            }
                        }
                    });
                }
            }
        });
        // 评论
        commnetInputFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each reply entry point checks this flag, both here and in the comment-row and
                // menu reply handlers.
                if (isCommentEnable) {
                    // Empty target ids together with 00A mark a comment on the post itself.
                    // Passing "" as the nick makes showCommentInput clear the hint.
                    setCommentData("", "", "", "00A");// 帖子评论
                    showCommentInput("");
                } else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Label shown until loadData receives a non-empty page, when it becomes 发评论.
        commentDescTv.setText("抢沙发");
    }
    /**
     * Builds a new share popup on each tap and hands it the live dataMap. Its cancel button only
     * dismisses the popup.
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
     * Finds the input panel views and wires the emoji delete key, the keyboard/panel switching,
     * the send-button state and the send action. The panel starts hidden.
     */
    private void initCommentContainer() {
        // 获取评论内容输入框按钮 start
        commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
        btn_send = (TextView) findViewById(R.id.btn_send);
        faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);
        commentContent = (EditText) findViewById(R.id.commentContent);
        faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);
        vpId = (ViewPager) findViewById(R.id.vp_id);
        commentContainer.setVisibility(View.GONE);
        deleteFaceButton = (ImageView)findViewById(R.id.deleteFaceButton);
        deleteFaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes backwards from the cursor and treats an emoji code before it as one
                // unit. content_forward is the text before the cursor. For "ab[#12]" with the
                // cursor at the end (length 7), the search starts at 7−6=1, finds "[#12]", sees
                // that it ends the text, and deletes 5 chars. For "[#12]x", the match does not end
                // the text, so only "x" is deleted.
                int index = commentContent.getSelectionStart();
                Editable edit = commentContent.getEditableText();
                String content_forward = edit.toString().substring(0, index);
                // 表情包的完整性   [#329]
                String reg = "\\[#[1-9][0-9][0-9]?\\]";
                // Shortest code the pattern accepts, such as "[#12]". The longest, such as
                // "[#329]", is 6 chars, which is why the search below starts up to 6 chars back.
                int length = 5; // 表情代码的最短长度
                if (index > 0) {
                    boolean delExpression = false;
                    Pattern p = Pattern.compile(reg);
                    Matcher matcher = p.matcher(content_forward);
                    // If the text before the cursor is exactly 5 chars, the search starts at 0.
                    // Otherwise it starts 6 chars from the end. For "[#329]" (length 6) that is
                    // index 0, so a 6-char code right before the cursor is still found.
                    if (content_forward.length() >= length) {
                        boolean found = false;
                        if (content_forward.length() == length) {
                            found = matcher.find(content_forward.length() - length);
                        } else {
                            found = matcher.find(content_forward.length() - (length + 1));
                        }
                        if (found) {
                            String flag = matcher.group();
                            // The match must end exactly at the cursor. A code found earlier in
                            // the window with other text after it does not count.
                            if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
                                delExpression = true;
                                edit.delete(index - flag.length(), index);
                            }
                        }
                    }
                    // No code ends at the cursor, so only one character is removed. The index > 0
                    // check above keeps this from running at the start of the field.
                    if (!delExpression)
                        edit.delete(index - 1, index);
                }
            }
        });

        // 表情面板显示时点击输入框，切换回软键盘
        commentContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tapping the field while the emoji panel is open brings the keyboard back,
                    // resets the icon and hides the panel.
                    if (!faceFlag.equals("0")) {//表情面板显示中
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        commentContent.requestFocus();
                        imm.showSoftInput(commentContent, 0);
                        faceButtonImg.setImageResource(R.drawable.news_face_icon2);
                        faceContainer.setVisibility(View.GONE);
                        faceFlag = "0";
                    }
                }
                // Returning false lets the EditText still handle the touch itself, so the cursor
                // moves to where the user tapped.
                return false;
            }
        });
        // Together these three callbacks keep btn_send clickable only while the field has text.
        // beforeTextChanged turns it on for every edit, and afterTextChanged turns it off again
        // when onTextChanged reported length 0. Deleting the last character, or setText(""),
        // leaves it off.
        commentContent.addTextChangedListener(new TextWatcher() {
            //实时监听内容时
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                textSize = s.length();
            }

            //先前内容大小
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                btn_send.setClickable(true);
            }

            //后期内容大小
            public void afterTextChanged(Editable s) {
                if (textSize == 0) {
                    btn_send.setClickable(false);
                }
            }
        });

        // Same view as found above. Starting it unclickable stops an empty field from being sent
        // before the first edit.
        btn_send = (TextView) findViewById(R.id.btn_send);
        btn_send.setClickable(false);
        // 给ViewPager添加页面监听器
        vpId.setOnPageChangeListener(new MyOnPageChangeListener());

        // One listener instance handles the emoji button, switching between keyboard and panel
        // through faceFlag.
        buttonClickListener = new ButtonClickListener();
        faceButtonImg.setOnClickListener(buttonClickListener);

        // 评论发布按钮
        // 保存聊天信息 start
        btn_send.setOnClickListener(new View.OnClickListener() {

            // Sends only for a logged-in user with non-blank trimmed text. The trimmed text is
            // what savePublishMessage posts, together with the reply target last set by
            // setCommentData.
            public void onClick(View v) {
                //第一步：判断是否登陆
                String userId = context.getUserId_2();
                if (userId == null || "".equals(userId)) {
                    //游客去登录页面
                    context.toLogin(context);
                } else {
                    //代表用户已经登录
                    //第二步：获取内容
                    String c = commentContent.getText().toString().trim();
                    if (c != null && StringUtils.isBlank(c)) {
                        Toast.makeText(context.getApplicationContext(), "不能发布空评论~~", Toast.LENGTH_SHORT).show();
                    } else {
                        savePublishMessage(c);
                    }
                }
            }
        });
        // 保存聊天信息 end
    }

    /**
     * Builds the comment list: adapter, header, row click handlers, load-more, pull-to-refresh,
     * and the no-more and error footers. headerView must already exist when this runs.
     */
    private void initRecyclerView() {

        commentRv = (EasyRecyclerView) findViewById(R.id.comment_rv);
        // A static flag of the list library, so setting it affects every EasyRecyclerView in the
        // process.
        EasyRecyclerView.DEBUG = true;

        commentRv.setLayoutManager(new LinearLayoutManager(context));

        // The adapter is given the shared static expressionList, and the same list also feeds the
        // emoji pager.
        adapter = new CommentAdapter(context, expressionList, "");

        // Added right after the adapter is built and before it is attached, so the header takes
        // adapter position 0.
        setHeader(headerView);

        adapter.setCommentViewClickListener(new CommentAdapter.CommentViewClickListener() {
            @Override
            public void onCommentTvClick(final int position) {
                if (isCommentEnable) {
                    // mainComment('comment_tv_id')
                    mainCommentPosition = position - 1;
                    subCommentPosition = 0;
                    Map<String, Object> map = adapter.getItem(position - 1);
                    Map<String, Object> mainComment = (Map) map.get("mainComment");
                    List<Map<String, Object>> subCommentList = (List) map.get("subCommentList");
                    String commentId = StringHelper.convertToString(mainComment.get("COMMENT_KEY"));
                    String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
                    String userNick = StringHelper.convertToString(mainComment.get("USER_NICK"));

                    // A reply to a main comment targets that comment's own COMMENT_KEY, with its
                    // author as the reply user.
                    setCommentData(commentId, userId, userNick, "00B");
                    showCommentInput(userNick);
                } else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSubCommentTvClick(int position, int position2) {
                if (isCommentEnable) {
                    // 楼中楼('sub_comment_view_id + _id_comment_tv')
                    mainCommentPosition = position - 1;
                    subCommentPosition = position2;
                    Map<String, Object> map = adapter.getItem(position - 1);
                    Map<String, Object> mainComment = (Map) map.get("mainComment");
                    List<Map<String, Object>> subCommentList = (List) map.get("subCommentList");
                    Map<String, Object> submap = subCommentList.get(position2);

                    // A reply to a sub-comment targets that sub-comment's PID, not its
                    // COMMENT_KEY, while the reply user and nick are those of the sub-comment's
                    // author.
                    String commentId = StringHelper.convertToString(submap.get("PID"));
                    String userId = StringHelper.convertToString(submap.get("USER_ID"));
                    String userNick = StringHelper.convertToString(submap.get("USER_NICK"));
                    setCommentData(commentId, userId, userNick, "00B");
                    showCommentInput(userNick);
                } else {
                    Toast.makeText(context, "不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSubCommentTvLongClick(final View view, final int position, final int position2) {
                // Picks the menu for the long-pressed sub-comment from the viewer's role and the
                // comment's STATUS. The map, list and index are captured here. Later menu actions
                // change this same list in place and then find the row again with
                // getPosition(map).
                final Map<String, Object> map = adapter.getItem(position - 1);
                Map<String, Object> mainComment = (Map) map.get("mainComment");
                final List<Map<String, Object>> subCommentList = (List) map.get("subCommentList");
                final Map<String, Object> comment1 = subCommentList.get(position2);

                String userId = StringHelper.convertToString(comment1.get("USER_ID"));
                final String subCommState = StringHelper.convertToString(comment1.get("STATUS"));
                final String commentId = StringHelper.convertToString(comment1.get("COMMENT_KEY"));
                // Three cases. For an admin (logged in, and the comment has a USER_ID), STATUS 00A
                // opens the menu with shield, STATUS 00B opens the menu with unshield, and any
                // other status opens no menu. Otherwise the comment's own author gets copy, reply
                // and delete. Everyone else gets copy and reply. An admin pressing their own
                // comment gets the admin menu.
                if ((!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && userId.equals(context.getUserId_2())) || (!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && context.isAdmin())) {
                    // 评论作者 或 管理员
                    if ((!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && context.isAdmin())) {
                        // 管理员 展示 (复制 回复 屏蔽 删除)
                        if ("00A".equals(subCommState)) {
                            // 显示（屏蔽）反之 （取消屏蔽）
                            subComm4Pop.setParentView(view);
                            // Shown first; the listeners set just below are the ones that will run
                            // when an item is tapped.
                            subComm4Pop.showPopu();
                            // 复制
                            subComm4Pop.setOnCopyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Copies the comment's CONTENT field as stored, so emoji
                                    // appear as their text codes.
                                    subComm4Pop.dismiss();
                                    String contentTemp2 = StringHelper.convertToString(comment1.get("CONTENT"));
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(contentTemp2);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();

                                }
                            });
                            // 回复
                            subComm4Pop.setOnReplyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm4Pop.dismiss();
                                    if (isCommentEnable) {
                                        // 楼中楼('sub_comment_view_id +
                                        // _id_comment_tv')
                                        mainCommentPosition = position - 1;
                                        // The reply handler reads the row again from the adapter
                                        // by the captured positions, then sets the same reply
                                        // target as a direct tap on the sub-comment.
                                        subCommentPosition = position2;
                                        Map<String, Object> map = adapter.getItem(position - 1);
                                        Map<String, Object> mainComment = (Map) map.get("mainComment");
                                        List<Map<String, Object>> subCommentList = (List) map.get("subCommentList");
                                        Map<String, Object> submap = subCommentList.get(position2);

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
                            // 屏蔽
                            subComm4Pop.setOnShieldClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The menu closes first. The status request is sent only if
                                    // the confirm dialog is accepted, and cancel does nothing.
                                    subComm4Pop.dismiss();
                                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {
                                            // Sends status 00B for this comment id. 00B is the
                                            // value whose menu offers unshield.
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(), context.getUserAccount(), articleId, commentId, "00B", new MapResponseCallBack() {
                                                @Override
                                                public void onFail(String msg) {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onSuccess(Map resMap) {
                                                    // On success the local map is changed in place to
                                                    // match the server, and the whole main-comment row
                                                    // is rebound. adapter.update takes the row's data
                                                    // index, looked up by its map on reply. notifyItemChanged
                                                    // takes the adapter position, which counts the header.
                                                    subCommentList.get(position2).put("STATUS", "00B");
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
                            // 删除
                            subComm4Pop.setOnDelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    subComm4Pop.dismiss();
                                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {
                                            // Sends status 00C. On success the sub-comment is
                                            // removed from the local list rather than having its
                                            // STATUS changed.
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(), context.getUserAccount(), articleId, commentId, "00C", new MapResponseCallBack() {
                                                @Override
                                                public void onFail(String msg) {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onSuccess(Map resMap) {
                                                    // Removal uses the index captured at long-press. The
                                                    // row is then found again by its map, because the
                                                    // main comment's data index may have moved since
                                                    // then, for example when a new main comment was
                                                    // inserted at the top.
                                                    subCommentList.remove(position2);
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
                            //显示（取消屏蔽）
                            subComm3Pop.setParentView(view);
                            // Menu for a comment that already has status 00B. Its shield item
                            // sends 00A to reverse it.
                            subComm3Pop.showPopu();
                            // 复制
                            subComm3Pop.setOnCopyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    String contentTemp2 = StringHelper.convertToString(comment1.get("CONTENT"));
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(contentTemp2);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();

                                }
                            });
                            // 回复
                            subComm3Pop.setOnReplyClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    subComm3Pop.dismiss();
                                    if (isCommentEnable) {
                                        // 楼中楼('sub_comment_view_id +
                                        // _id_comment_tv')
                                        mainCommentPosition = position - 1;
                                        subCommentPosition = position2;
                                        Map<String, Object> map = adapter.getItem(position - 1);
                                        Map<String, Object> mainComment = (Map) map.get("mainComment");
                                        List<Map<String, Object>> subCommentList = (List) map.get("subCommentList");
                                        Map<String, Object> submap = subCommentList.get(position2);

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
                            // 取消屏蔽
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
                                            // Sends 00A and, on success, writes 00A into the local
                                            // STATUS, so the next long-press offers shield again.
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(), context.getUserAccount(), articleId, commentId, "00A", new MapResponseCallBack() {
                                                @Override
                                                public void onFail(String msg) {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onSuccess(Map resMap) {
                                                    subCommentList.get(position2).put("STATUS", "00A");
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
                            // 删除
                            subComm3Pop.setOnDelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    subComm3Pop.dismiss();
                                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                                        @Override
                                        public void cancle() {

                                        }

                                        @Override
                                        public void confirm() {
                                            IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(), context.getUserAccount(), articleId, commentId, "00C", new MapResponseCallBack() {
                                                @Override
                                                public void onFail(String msg) {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onSuccess(Map resMap) {
                                                    subCommentList.remove(position2);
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
                        // 评论作者 显示（复制 回复 删除）
                        subCommPop.setParentView(view);
                        // Author's own comment, for a viewer who is not an admin: copy, reply and
                        // delete, with no status toggle.
                        subCommPop.showPopu();
                        // 复制
                        subCommPop.setOnCopyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subCommPop.dismiss();
                                String contentTemp2 = StringHelper.convertToString(comment1.get("CONTENT"));
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(contentTemp2);
                                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();

                            }
                        });
                        // 回复
                        subCommPop.setOnReplyClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subCommPop.dismiss();
                                if (isCommentEnable) {
                                    // 楼中楼('sub_comment_view_id +
                                    // _id_comment_tv')
                                    mainCommentPosition = position - 1;
                                    subCommentPosition = position2;
                                    Map<String, Object> map = adapter.getItem(position - 1);
                                    Map<String, Object> mainComment = (Map) map.get("mainComment");
                                    List<Map<String, Object>> subCommentList = (List) map.get("subCommentList");
                                    Map<String, Object> submap = subCommentList.get(position2);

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
                        // 删除
                        subCommPop.setOnDelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                subCommPop.dismiss();
                                context.showConfirm(new BaseActivity.ConfirmInterface() {
                                    @Override
                                    public void cancle() {

                                    }

                                    @Override
                                    public void confirm() {
                                        IcityClient.getInstance().updataCircleArticleCommentStatus(context.getUserId_2(), context.getUserAccount(), articleId, commentId, "00C", new MapResponseCallBack() {
                                            @Override
                                            public void onFail(String msg) {
                                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onSuccess(Map resMap) {
                                                subCommentList.remove(position2);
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
                    // 显示（复制|回复）
                    subComm2Pop.setParentView(view);
                    // Any other viewer, including a guest, gets copy and reply only. Reply still
                    // goes through the isCommentEnable check.
                    subComm2Pop.showPopu();
                    // 复制
                    subComm2Pop.setOnCopyClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            subComm2Pop.dismiss();
                            String contentTemp2 = StringHelper.convertToString(comment1.get("CONTENT"));
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(contentTemp2);
                            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();

                        }
                    });
                    // 回复
                    subComm2Pop.setOnReplyClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            subComm2Pop.dismiss();
                            if (isCommentEnable) {
                                // 楼中楼('sub_comment_view_id + _id_comment_tv')
                                mainCommentPosition = position - 1;
                                subCommentPosition = position2;
                                Map<String, Object> map = adapter.getItem(position - 1);
                                Map<String, Object> mainComment = (Map) map.get("mainComment");
                                List<Map<String, Object>> subCommentList = (List) map.get("subCommentList");
                                Map<String, Object> submap = subCommentList.get(position2);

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

        // Attaches the adapter and shows the list's progress view until the first data arrives.
        commentRv.setAdapterWithProgress(adapter);

        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more needs the last item's CREATE_TIME as a cursor. With no items, it does
                // a refresh instead, because that path has no cursor to read.
                if (adapter.getCount() > 0) {
                    loadData(LOADMORE);
                } else {
                    loadData(REFRESH);
                }
            }
        });

        //--------------------------------------------
        //---- 下拉刷新&加载更多事件控制 ------
        //--------------------------------------------

        commentRv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page and also reloads the post info in the
                // header.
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

        adapter.setNoMore(R.layout.view_nomore, new RecyclerArrayAdapter.OnNoMoreListener() {
            @Override
            public void onNoMoreShow() {
            }

            @Override
            public void onNoMoreClick() {
                // Tapping the no-more footer starts loading again. This calls onLoadMore, which
                // asks for the page after the last item.
                adapter.resumeMore();
            }
        });

        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {

            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                // Tapping the error footer shown after pauseMore retries the same load-more.
                adapter.resumeMore();
            }
        });
    }

    /**
     * Adds the header only when the list view and the header both exist. The adapter must already
     * be built, which initRecyclerView ensures.
     */
    public void setHeader(RecyclerArrayAdapter.ItemView view) {
        if (commentRv != null && view != null) {
            adapter.addHeader(view);
        }
    }

    // 初始化顶部问题
    private void initTopView() {
        // The title is the community name from the intent, or 评论 when that is blank.
        center_title = (TextView) findViewById(R.id.center_title);
        if (StringHelper.isNotBlank(communityName)) {
            center_title.setText(communityName);
        } else {
            center_title.setText("评论");
        }
    }


    // 设置帖子头部信息
    private void setHeadInfo() {
        // 头像
        String circleImg = StringHelper.convertToString(dataMap.get("HEAD_IMG"));
        // Writes the post from dataMap into the header fields. It runs from the header's
        // onBindView and after each refresh. It resets every image view's visibility before
        // choosing a layout, so calling it again repaints the header cleanly. It needs
        // screenWidth, screenHeight and expression_wh to be set already.
        if (userHeadImg != null) {
            //图片不存在
            if ("".equals(circleImg)) {
                // Glide is not started for a destroyed activity, because a late response or rebind
                // could otherwise start a request on it. An empty HEAD_IMG shows the default
                // photo.
                if(context != null && !context.isDestroyed()){
                    Glide.with(context).load(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(userHeadImg);
                }
            }//图片存在
            else {
                if(context != null && !context.isDestroyed()){
                    Glide.with(context).load(circleImg).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(userHeadImg);
                }
            }
        }
        // 名称
        String circleNameStr = StringHelper.convertToString(dataMap.get("USER_NICK"));
        if(StringHelper.isNotBlank(circleNameStr)){
            // The nick is passed through hideMobileNumber before it is shown.
            circleNameStr = StringHelper.hideMobileNumber(circleNameStr);
        }
        userNickTv.setText(circleNameStr);
        // 发表时间
        String passTimeStr = TimerConversStrHelper.getTimeStr(StringHelper.convertToString(dataMap.get("CREATE_TIME")));
        user_send_time_tv.setText(passTimeStr);
        // 发表地址
        String addr = StringHelper.convertToString(dataMap.get("ADDRESS"));
        user_send_addr_tv.setText(addr);
        // 用户发帖内容
        String contentStr = StringHelper.convertToString(dataMap.get("TEXT_CONTENT"));

        Matcher matcher = CircleReg.WEB_URL_PATTERN.matcher(contentStr);
        StringBuffer sb = new StringBuffer();
        List<Link> links = new ArrayList<>();
        int linkNum = 0;
        // The matcher runs over the text as it was before any replacement, and the result is
        // built in sb.
        while (matcher.find()) {
            String url = matcher.group();
            String linkName = "查看链接 ";
            // Labels must differ so LinkBuilder can tell the links apart. The first has no number,
            // and later ones get 1, 2, …, so the third URL is labelled 查看链接2.
            if(linkNum>0){
                linkName = "查看链接" + linkNum + " ";
            }

            // quoteReplacement stops appendReplacement from treating $ or \ in the replacement as
            // group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[#999]" + linkName));
            Link github = new Link(linkName);
            github.setTextColor(getResources().getColor(R.color.color_255_92_92));
            github.setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    // url is a new local on each loop turn, so every link opens its own address.
                    viewH5Url(context,url,"");
                }
            });
            links.add(github);
            linkNum += 1;
        }
        // Copies the text after the last URL. Without this step, everything after the final match
        // would be lost.
        matcher.appendTail(sb);
        contentStr = sb.toString();

        // When the text has links, it is rendered as HTML so each placeholder becomes the link
        // icon. Without links, the plain text is shown instead.
        if (links.size() > 0) {
            // Line breaks become <br> after msgConvert has encoded the text, because fromHtml
            // would otherwise collapse them.
            Spanned spanned = Html.fromHtml(msgConvert(contentStr).replace("\n", "<br>"),
                    imageGetterResource, null);//核心步骤，将图片和文字转换成span
            if (spanned instanceof SpannableStringBuilder) {
                ImageSpan[] imageSpans = spanned.getSpans(0,
                        spanned.length(), ImageSpan.class);
                // Each ImageSpan from fromHtml is replaced with a StickerSpan over the same range
                // and the same drawable. The cast is only attempted when fromHtml returned a
                // SpannableStringBuilder.
                for (ImageSpan imageSpan : imageSpans) {// 将图片形式的表情替换成指定的表情
                    int start = spanned.getSpanStart(imageSpan);
                    int end = spanned.getSpanEnd(imageSpan);
                    Drawable d = imageSpan.getDrawable();
                    StickerSpan newImageSpan = new StickerSpan(d, 1);
                    ((SpannableStringBuilder) spanned).setSpan(
                            newImageSpan, start, end,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((SpannableStringBuilder) spanned).removeSpan(imageSpan);//将旧的删除

                }
            }
            // LinkBuilder runs after setText so it can find each link label in the spanned text
            // that is now shown.
            contentTv.setText(spanned);
            LinkBuilder.on(contentTv)
                    .addLinks(links)
                    .build();
        }else{
            // Without links the text is shown as is, so any [#…] codes in the post stay as plain
            // text.
            contentTv.setText(contentStr);
        }

        // Long-press copies this text after link replacement, so each URL comes out as its
        // placeholder and label rather than the address.
        final String finalContentStr = contentStr;
        contentTv.setOnLongClickListener(new View.OnLongClickListener() {//长按复制
            @Override
            public boolean onLongClick(View v) {
                final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(context, ContentInfoActivity.this.contentTv);
                mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainCommPopw.dismiss();
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(finalContentStr);
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returning false leaves the long-press unconsumed by this listener.
                return false;
            }
        });
        // 图片
        List<String> picList = (List<String>) dataMap.get("IMG_LIST");
        // Copy of the original image URLs, without resize parameters, for the full-screen preview.
        // Thumbnails use picListNew instead.
        final ArrayList<String> imgList = new ArrayList<String>();
        if (picList != null) {
            for (String string : picList) {
                imgList.add(string);
            }
        }
        // Edge length of one grid cell: the screen width minus 48 dp, split into three. On a 1080
        // px screen where dip2px returns 144, each cell is (1080−144)/3 = 312 px square.
        int  xxWidth = (screenWidth - DisplayUtil.dip2px(context,48))/3;
        if (picList == null || picList.size() <= 0) {
            pic_ll.setVisibility(View.GONE);
        }else {
            // A single image is not sized here. Its size depends on the loaded bitmap and is set
            // in the Glide callback below.
            if(picList == null || picList.size() == 1){

            }else{
                // For 2 to 9 images the first row's three cells, and pic1's frame, are made square
                // at the cell size.
                if(picList.size() <= 9){
                    ViewGroup.LayoutParams params0 = pic1_frame.getLayoutParams();
                    params0.width = xxWidth;
                    params0.height = xxWidth;
                    pic1_frame.setLayoutParams(params0);

                    ViewGroup.LayoutParams params1 = pic1.getLayoutParams();
                    params1.width = xxWidth;
                    params1.height = xxWidth;
                    pic1.setLayoutParams(params1);

                    ViewGroup.LayoutParams params2 = pic2.getLayoutParams();
                    params2.width = xxWidth;
                    params2.height = xxWidth;
                    pic2.setLayoutParams(params2);

                    ViewGroup.LayoutParams params3 = pic3.getLayoutParams();
                    params3.width = xxWidth;
                    params3.height = xxWidth;
                    pic3.setLayoutParams(params3);
                }


                // Rows two and three are sized only when enough images exist to reach them: more
                // than 3 for row two, more than 6 for row three.
                if(picList.size() > 3 && picList.size() <= 9){
                    ViewGroup.LayoutParams params4 = pic4.getLayoutParams();
                    params4.width = xxWidth;
                    params4.height = xxWidth;
                    pic4.setLayoutParams(params4);

                    ViewGroup.LayoutParams params5 = pic5.getLayoutParams();
                    params5.width = xxWidth;
                    params5.height = xxWidth;
                    pic5.setLayoutParams(params5);

                    ViewGroup.LayoutParams params6 = pic6.getLayoutParams();
                    params6.width = xxWidth;
                    params6.height = xxWidth;
                    pic6.setLayoutParams(params6);
                }

                if(picList.size() > 6 && picList.size() <= 9){
                    ViewGroup.LayoutParams params7 = pic7.getLayoutParams();
                    params7.width = xxWidth;
                    params7.height = xxWidth;
                    pic7.setLayoutParams(params7);

                    ViewGroup.LayoutParams params8 = pic8.getLayoutParams();
                    params8.width = xxWidth;
                    params8.height = xxWidth;
                    pic8.setLayoutParams(params8);

                    ViewGroup.LayoutParams params9 = pic9.getLayoutParams();
                    params9.width = xxWidth;
                    params9.height = xxWidth;
                    pic9.setLayoutParams(params9);
                }
            }

        }
        // OSS 图片缩放参数
        String tailStr = "?x-oss-process=image/resize,m_fill,h_"+xxWidth+",w_" + xxWidth;
        // Thumbnail URLs: each image URL with an OSS resize query for the cell size appended, for
        // example h_312,w_312 on the screen above.
        List<String> picListNew = new ArrayList<>();
        if (picList != null) {
            for (int i = 0; i < picList.size(); i++) {
                picListNew.add(picList.get(i)+tailStr);
            }
        }

        // 隐藏
        pic_frame_1.setVisibility(View.VISIBLE);
        // Everything is reset first, with only row one visible and every image hidden. Each branch
        // below then shows just what it needs. More than nine images matches no branch, so all
        // nine views stay hidden.
        pic_frame_2.setVisibility(View.GONE);
        pic_frame_3.setVisibility(View.GONE);
        pic1.setVisibility(View.GONE);
        pic2.setVisibility(View.GONE);
        pic3.setVisibility(View.GONE);
        pic4.setVisibility(View.GONE);
        pic5.setVisibility(View.GONE);
        pic6.setVisibility(View.GONE);
        pic7.setVisibility(View.GONE);
        pic8.setVisibility(View.GONE);
        pic9.setVisibility(View.GONE);
        // One image is loaded as a bitmap at its original size, so its real width and height
        // decide the frame before it is shown.
        if (picList != null && picList.size() == 1) {
            pic1.setVisibility(View.VISIBLE);

            String  imgtemp = picList.get(0);
            // The part after the last dot. Only "gif" is treated differently, by loading the image
            // again as an animation.
            String fileType = imgtemp.substring(imgtemp.lastIndexOf(".") + 1);

            //通过规则拼接图片名称
            int xxWidth2 = screenWidth*224/375;
            // Target size for a single image: 224/375 of the screen width. On a 1080 px screen
            // that is 1080×224/375 = 645 px with integer division.
            String tailStr2 = "?x-oss-process=image/resize,m_fill,h_"+xxWidth2+",w_" + xxWidth2;
            // SIZE_ORIGINAL asks Glide not to downscale, so the callback receives the bitmap's own
            // dimensions.
            Glide.with(context)
                    .load(StringHelper.convertToString(picList.get(0))+tailStr2)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                            int height = bitmap.getHeight();
                            int width = bitmap.getWidth();
                            int pic_height;
                            int pic_width;

                            // A long image is one taller than the screen and at least 3 times as
                            // tall as it is wide, using integer division. For a 600×2400 bitmap on
                            // a 1920 px-high screen, 2400/600 = 4, so the frame becomes 645 high
                            // and 600 wide, center-cropped, with the tag shown.
                            if( height > screenHeight && height / width >= 3){//长图
                                pic_height = screenWidth * 224/375;
                                pic_width = width;
                                pic1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                tag_tv.setVisibility(View.VISIBLE);
                            }else{
                                pic1.setScaleType(ImageView.ScaleType.FIT_XY);
                                tag_tv.setVisibility(View.GONE);
                                // A portrait 600×800 bitmap gets height 645 and width 645×600/800
                                // = 483. A landscape 800×600 bitmap gets width 645 and height 483.
                                // A square bitmap goes to the landscape branch and becomes
                                // 645×645.
                                if(height > width){//竖图
                                    pic_height = screenWidth * 224/375;
                                    pic_width = pic_height * width / height;
                                }else {//横图
                                    pic_width = screenWidth * 224/375;
                                    pic_height = pic_width * height/width;
                                }
                            }
                            ViewGroup.LayoutParams params0 = pic1_frame.getLayoutParams();
                            params0.width = pic_width;
                            params0.height = pic_height;
                            pic1_frame.setLayoutParams(params0);

                            ViewGroup.LayoutParams params1 = pic1.getLayoutParams();
                            params1.width = pic_width;
                            params1.height = pic_height;
                            pic1.setLayoutParams(params1);

                            // For a GIF the same URL is loaded again into pic1 as an animated
                            // image, replacing the still bitmap.
                            if ("gif".equals(fileType)){
                                Glide.with(context).load(StringHelper.convertToString(picList.get(0))+tailStr2).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pic1);
                            }else{
                                pic1.setImageBitmap(bitmap);
                            }

                        }
                    });

        } else if (picList != null && picList.size() == 2) {
            // Two or three images fill the first row from the left, and any unused cell stays
            // hidden.
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.GONE);
            Glide.with(context).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(context).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
        } else if (picList != null && picList.size() == 3) {
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            Glide.with(context).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(context).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(context).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
        } else if (picList != null && picList.size() == 4) {
            // Four images are shown 2×2. pic1 and pic2 take items 0 and 1, and pic4 and pic5 take
            // items 2 and 3, while pic3 and pic6 stay hidden. The click handlers for pic4 and pic5
            // follow this mapping.
            pic_frame_2.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.GONE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.GONE);
            Glide.with(context).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(context).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(context).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(context).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
        } else if (picList != null && picList.size() == 5) {
            // Five images fill row one and the first two cells of row two, and pic6 stays hidden.
            pic_frame_2.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.GONE);
            Glide.with(context).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(context).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(context).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(context).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(context).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
        } else if (picList != null && picList.size() == 6) {
            pic_frame_2.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            Glide.with(context).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(context).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(context).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(context).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(context).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
            Glide.with(context).load(picListNew.get(5)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic6);
        } else if (picList != null && picList.size() == 7) {
            // Seven to nine images use the third row as well, filling the cells in order with the
            // rest hidden.
            pic_frame_2.setVisibility(View.VISIBLE);
            pic_frame_3.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.GONE);
            pic9.setVisibility(View.GONE);
            Glide.with(context).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(context).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(context).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(context).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(context).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
            Glide.with(context).load(picListNew.get(5)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic6);
            Glide.with(context).load(picListNew.get(6)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic7);
        } else if (picList != null && picList.size() == 8) {
            pic_frame_2.setVisibility(View.VISIBLE);
            pic_frame_3.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.VISIBLE);
            pic9.setVisibility(View.GONE);
            Glide.with(context).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(context).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(context).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(context).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(context).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
            Glide.with(context).load(picListNew.get(5)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic6);
            Glide.with(context).load(picListNew.get(6)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic7);
            Glide.with(context).load(picListNew.get(7)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic8);
        } else if (picList != null && picList.size() == 9) {
            pic_frame_2.setVisibility(View.VISIBLE);
            pic_frame_3.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.VISIBLE);
            pic2.setVisibility(View.VISIBLE);
            pic3.setVisibility(View.VISIBLE);
            pic4.setVisibility(View.VISIBLE);
            pic5.setVisibility(View.VISIBLE);
            pic6.setVisibility(View.VISIBLE);
            pic7.setVisibility(View.VISIBLE);
            pic8.setVisibility(View.VISIBLE);
            pic9.setVisibility(View.VISIBLE);
            Glide.with(context).load(picListNew.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic1);
            Glide.with(context).load(picListNew.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic2);
            Glide.with(context).load(picListNew.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic3);
            Glide.with(context).load(picListNew.get(3)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic4);
            Glide.with(context).load(picListNew.get(4)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic5);
            Glide.with(context).load(picListNew.get(5)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic6);
            Glide.with(context).load(picListNew.get(6)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic7);
            Glide.with(context).load(picListNew.get(7)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic8);
            Glide.with(context).load(picListNew.get(8)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).centerCrop().crossFade(500).into(pic9);
        }
        // Opens the author's profile screen, passing the post's USER_ID as "key".
        user_info_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至个人主页
                Intent intent  = new Intent();
                intent.setClass(context,PersonalHomepageActivity.class);
                intent.putExtra("key",StringHelper.convertToString(dataMap.get("USER_ID")));
                context.startActivity(intent);
            }
        });

        // Each thumbnail opens the preview at its own index in imgList, so pic1 opens item 0, pic2
        // item 1, and so on.
        pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(0)
                        .setCancelable(true)
                        .startForAnamition(context, pic1);
            }
        });

        pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(1)
                        .setCancelable(true)
                        .startForAnamition(context, pic2);
            }
        });

        pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(2)
                        .setCancelable(true)
                        .startForAnamition(context, pic3);
            }
        });

        pic4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the 4-image layout, pic4 shows item 2, so the preview opens there. In every
                // other layout it shows item 3.
                if (picList.size() == 4) {
                    PhotoPreview.builder()
                            .setPhotoPaths(imgList)
                            .setCanDownload(true)
                            .setCurrentItem(2)
                            .setCancelable(true)
                            .startForAnamition(context, pic4);
                } else {
                    PhotoPreview.builder()
                            .setPhotoPaths(imgList)
                            .setCanDownload(true)
                            .setCurrentItem(3)
                            .setCancelable(true)
                            .startForAnamition(context, pic4);
                }
            }
        });

        pic5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same mapping for pic5: item 3 in the 2×2 layout, item 4 otherwise.
                if (picList.size() == 4) {
                    PhotoPreview.builder()
                            .setPhotoPaths(imgList)
                            .setCanDownload(true)
                            .setCurrentItem(3)
                            .setCancelable(true)
                            .startForAnamition(context, pic5);

                } else {
                    PhotoPreview.builder()
                            .setPhotoPaths(imgList)
                            .setCanDownload(true)
                            .setCurrentItem(4)
                            .setCancelable(true)
                            .startForAnamition(context, pic5);
                }
            }
        });

        pic6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(5)
                        .setCancelable(true)
                        .startForAnamition(context, pic6);
            }
        });

        pic7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(6)
                        .setCancelable(true)
                        .startForAnamition(context, pic7);
            }
        });

        pic8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(7)
                        .setCancelable(true)
                        .startForAnamition(context, pic8);
            }
        });

        pic9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreview.builder()
                        .setPhotoPaths(imgList)
                        .setCanDownload(true)
                        .setCurrentItem(8)
                        .setCancelable(true)
                        .startForAnamition(context, pic9);
            }
        });
    }

    // 获取屏幕高度
    private void getScreen() {

        // Stores the display's pixel size. setHeadInfo uses the width for cell and single-image
        // sizes, and the height to detect long images.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Requests the comment endpoint with an empty cursor and a count of "0", and uses only
     * articleInfo from the response, to refill dataMap and repaint the header. It skips the update
     * once the activity is finishing. Failures are reported with a toast, and stopMore is called
     * on commentFragment's adapter when both exist.
     */
    private void loadData() {

        String endTime = "";
        IcityClient.getInstance().getCircleArticleComment(context.getUserId_2(), context.getUserAccount(), articleId, endTime, "0", new MapResponseCallBack() {

            @Override
            public void onFail(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if(commentFragment!=null){
                    if(commentFragment.adapter!=null){
                        commentFragment.adapter.stopMore();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                if(commentFragment!=null){
                    if(commentFragment.adapter!=null){
                        commentFragment.adapter.stopMore();
                    }
                }
            }

            @Override
            public void onSuccess(Map resMap) {
                if(context != null){
                    Map<String, Object> articleInfoMap = (Map<String, Object>) ((Map) resMap.get("data")).get("articleInfo");
                    if(!context.isFinishing()){
                        dataMap.clear();
                        dataMap.putAll(articleInfoMap);
                        if (dataMap.size() > 0) {
                            setHeadInfo();
                        } else {
                            Toast.makeText(context, "数据读取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads one page of main comments. REFRESH asks for the first page and replaces the header
     * data. Any other mode asks for the page after the last loaded item. The page size comes from
     * Configuration, so the same number decides whether paging continues.
     */
    private void loadData(final String loadType) {
        String endTime = "";
        if (!REFRESH.equals(loadType)) {//上拉加载更多
            int count = adapter.getCount();
            // Cursor for the next page: the CREATE_TIME of the last item's main comment. This
            // needs count ≥ 1, which onLoadMore ensures by refreshing instead when the list is
            // empty.
            endTime = StringHelper.convertToString(((Map) adapter.getItem(count - 1).get("mainComment")).get("CREATE_TIME"));//之前的时间点
        }
        IcityClient.getInstance().getCircleArticleComment(context.getUserId_2(), context.getUserAccount(), articleId, endTime, Configuration.getPageSize() + "", new MapResponseCallBack() {

            @Override
            public void onFail(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                // Pausing load-more makes the list show its error footer, and a tap on it calls
                // resumeMore to try again.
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

                // Responses that arrive after the activity is destroyed are dropped, before any
                // view or adapter is touched.
                if(context != null && !context.isDestroyed()){

                    Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("commentList");
                    Map<String, Object> articleInfoMap = (Map<String, Object>) map.get("articleInfo");


                    // Only a refresh clears the old rows and copies the new post info into
                    // dataMap. The ids are taken from the response, so they can differ from the
                    // ones in the intent.
                    if (REFRESH.equals(loadType)) {//刷新，则清空原来数据
                        adapter.clear();
                        dataMap.clear();
                        dataMap.putAll(articleInfoMap);
                        if (dataMap.size() > 0) {
                            // If articleInfo is empty, the toast below is shown and the ids,
                            // header and like icon keep their earlier values.
                            articleId = StringHelper.convertToString(dataMap.get("ARTICLE_KEY"));
                            communityId = StringHelper.convertToString(dataMap.get("COMMUNITY_ID"));
                            authorId = StringHelper.convertToString(dataMap.get("USER_ID"));
                            setHeadInfo();
                            setHeart();
                            adapter.setAuthorId(authorId);
                        } else {
                            Toast.makeText(context, "数据读取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // 获取成功
                    if (list.size() == 0 || list == null) {
                        // Adding a null collection counts as adding zero items, which tells the
                        // list that no more pages exist, and the no-more footer is shown.
                        adapter.addAll((Collection) null);
                    } else {
                        adapter.addAll(list);
                        // A page shorter than the page size is treated as the last one. With a
                        // page size of 10, receiving 7 rows adds them and then ends paging.
                        // Exactly 10 leaves load-more active.
                        if (list.size() < Configuration.getPageSize()) {
                            adapter.addAll((Collection) null);
                        }
                    }
                    // 已有评论
                    if (list != null && list.size() > 0) {
                        // Once any comments have loaded, the comment button label changes from 抢沙发
                        // to 发评论.
                        commentDescTv.setText("发评论");
                    }
                }
            }
        });
    }

    // 点赞样式的修改
    private void setHeart() {
        // The icon follows isPraise in dataMap: 00A shows the liked heart, and any other value
        // shows the plain one.
        String isPraise = StringHelper.convertToString(dataMap.get("isPraise"));
        if ("00A".equals(isPraise)) {
            heartBtn.setImageResource(R.drawable.menu_heart_hover);
        } else {
            heartBtn.setImageResource(R.drawable.menu_heart2);
        }
    }

    /**
     * 正文显示表情
     */
    private String msgConvert(String content) {
        // The text is HTML-encoded before the placeholder is swapped in, so any markup in the post
        // shows as text while the link icon tag is kept. Each "[#999]" becomes an img whose src is
        // a drawable resource id, which imageGetterResource turns back into the icon. The swap
        // only works if encoding leaves "[#999]" unchanged.
        return TextUtils.htmlEncode(content).replace("[#999]", "<img src=\"" + R.drawable.circle_link_icon + "\" />");
    }

    /**
     * 得到主评论id 相关回复 转发信息
     *
     * @param recommentId
     * @param reUserId
     * @param reUserNick
     * @param commentType 转发的类型 '00A'为主评论  '00B' 子评论
     */
    private void setCommentData(String recommentId, String reUserId, String reUserNick, String commentType) {
        // Only stores the four values. savePublishMessage reads them later, so each entry point
        // calls this before showCommentInput.
        this.recommentId = recommentId;
        this.reUserId = reUserId;
        this.reUserNick = reUserNick;
        this.commentType = commentType;
    }


    /**
     * 显示评论输入界面
     */
    private void showCommentInput(String userNick) {
        // Opens the input in place of the bottom bar, with the mask behind it. The hint is set
        // from the target's nick, and the panel returns to keyboard mode. Any exception is caught
        // and printed, so a failure leaves the views however far the steps got.
        try {
            visitRl.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.GONE);
            commentContainer.setVisibility(View.VISIBLE);
            commentContent.requestFocus();
            // A non-blank nick gives the hint 回复: followed by the nick after hideMobileNumber. A
            // blank but non-null nick clears the hint, and null leaves the current hint as it is.
            if (StringHelper.isNotBlank(userNick)) {
                String s = StringHelper.hideMobileNumber(userNick);
                commentContent.setHint("回复:" + s);
            } else {
                if(userNick!=null){
                    commentContent.setHint("");
                }
            }
            InputMethodManager inputManager = (InputMethodManager) commentContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only when the hide call returns false is the keyboard toggled on with SHOW_FORCED.
            boolean visible = inputManager.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
            if (!visible) {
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
     * 隐藏评论输入界面
     */
    private void hideCommentInput() {
        // Hides the mask and the keyboard and clears the hint. The caller decides whether to hide
        // the panel and show the bottom bar again.
        try {
            visitRl.setVisibility(View.GONE);
            commentContent.setHint("");
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存留言
     */
    private void savePublishMessage(String contString) {
        // Posts the comment with the reply target from setCommentData, the cached location and the
        // current post and community ids. On success it updates the list locally instead of
        // reloading: a 00A comment is inserted at the top, and a reply replaces its main comment's
        // row with the returned map.
        IcityClient.getInstance().releaseCircleArticleComment(context.getUserId_2(), context.getUserAccount(), contString, recommentId, Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", communityId, articleId, reUserId, reUserNick, commentType, new MapResponseCallBack() {
            @Override
            public void onStart() {
                super.onStart();
                // Sending is blocked while the request is in flight and enabled again when it ends.
                btn_send.setClickable(false);
            }

            @Override
            public void onFail(String msg) {
                // Failure enables sending again and keeps the text, so the user can retry. The
                // error path also enables sending but shows no toast of its own here.
                btn_send.setClickable(true);
                Toast.makeText(context, "数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                btn_send.setClickable(true);
            }

            @Override
            public void onSuccess(Map resMap) {
                if(context!=null){
                    // A new main comment goes to data index 0. add is used on an empty list and
                    // insert otherwise. The scroll to position 1 then shows it just below the
                    // header.
                    if ("00A".equals(commentType)) {
                        //  发布成功为了快速的 显示更新 comment data
                        Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                        // Count of data rows only, without the header.
                        int count = adapter.getCount();
                        if (count == 0) {
                            adapter.add(map);
                        } else {
                            adapter.insert(map, 0);
                        }
                        // 滚动到对应位置
                        commentRv.scrollToPosition(1);
                    } else {
                        Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                        // The returned map replaces the main comment at mainCommentPosition, which
                        // must still be the row replied to. The notify position adds 1 for the
                        // header.
                        adapter.update(map, mainCommentPosition);
                        // headerView 占据了第一行，所以位置加1
                        adapter.notifyItemChanged(mainCommentPosition+1);
                    }
                    // Sending is enabled before the text is cleared. setText("") then runs the
                    // watcher with length 0, which turns the button off again until the user
                    // types.
                    btn_send.setClickable(true);
                    hideCommentInput();
                    commentContent.setText("");
                    commentContainer.setVisibility(View.GONE);
                    bottomFrame.setVisibility(View.VISIBLE);
                    // When the response carries orangeMsg, it is shown through defineToast
                    // together with clickType, in place of the plain success toast.
                    String orangeMsg = StringHelper.convertToString(resMap.get("orangeMsg"));
                    String clickType = StringHelper.convertToString(resMap.get("clickType"));
                    if (StringHelper.isNotEmpty(orangeMsg)) {
                        defineToast(orangeMsg, clickType);
                    } else {
                        Toast.makeText(context, "评论发布成功！", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /*############ 表情包 s #############*/
    private class ButtonClickListener implements View.OnClickListener {

        /**
         * Toggles between keyboard and emoji panel based on faceFlag, and switches the button icon
         * to match.
         */
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (faceFlag.equals("0")) {
                imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);// 隐藏输入法
                faceButtonImg.setImageResource(R.drawable.news_keyboard_icon2);
                Handler handler = new Handler();
                // The panel appears 200 ms after the keyboard hide request, not at the same
                // moment. faceFlag changes right away.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceContainer.setVisibility(View.VISIBLE);
                    }
                }, 200);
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
     * onResume runs on every return to this screen, and the null check makes the emoji pager be
     * built only once per instance. It reads expressionList, which getInputData has already filled
     * in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 准备表情
        if (myPagerAdapter == null) {
            //准备gridview数据源
            lists = initGridViewData();
            //设置适配器
            grids = new ArrayList<GridView>();
            int gv_padding_lr = (int) (getResources().getDimension(R.dimen.chat_gv_padding_lr));
            int gv_padding_bt = (int) (getResources().getDimension(R.dimen.chat_gv_padding_bt));
            int gv_spacing = (int) (getResources().getDimension(R.dimen.chat_gv_spacing));
            // One GridView per page of up to 24 emoji in 8 columns. A null page is skipped.
            for (int i = 0; i < lists.size(); i++) {
                List<Expression> l = lists.get(i);
                if (l != null) {
                    GridView gv = new GridView(context);
                    gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    gv.setNumColumns(columns);
                    gv.setGravity(Gravity.CENTER);
                    gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
                    gv.setHorizontalSpacing(gv_spacing);
                    gv.setVerticalSpacing(gv_spacing);
                    //表情的适配器
                    ExpressionImageAdapter expressionImageAdapter =
                            new ExpressionImageAdapter(context.getApplicationContext(), l);
                    gv.setAdapter(expressionImageAdapter);
                    //设置表情的点击事件监听
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            // Inserts the tapped emoji's code at the cursor as text covered by an
                            // image span. The field shows the image while its text, which is what
                            // gets sent, is the code.
                            Expression e = (Expression) gv.getItemAtPosition(arg2);
                            int index = commentContent.getSelectionStart();
                            Editable edit = commentContent.getEditableText();// 获取EditText的文字
                            String content_forward = edit.toString().substring(0, index);
                            // Only an expression with a non-negative drawable id is inserted. Its
                            // bitmap is decoded and scaled to 50×50 px for the span.
                            if (e.getDrableId() >= 0) {
                                Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                                        context.getResources(),
                                        e.drableId), 50, 50, true);
                                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                                SpannableString spannableString = new SpannableString(e.code);
                                spannableString.setSpan(imageSpan, 0, e.code.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // A cursor at or past the end, or a negative one, appends.
                                // Otherwise the code is inserted at the cursor.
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


    // 按每页表情数拆分表情列表
    private List<List<Expression>> initGridViewData() {
        // Splits expressionList into pages of pageExpressionCount (24). With 50 items: i=0 starts
        // page 1, i=24 stores it and starts page 2, i=48 stores that and starts page 3, and i=49
        // is the last item, so page 3 with 2 items is stored. The result is pages of 24, 24 and 2.
        // An empty list gives no pages.
        List<List<Expression>> lists = new ArrayList<List<Expression>>();
        List<Expression> list = null;
        for (int i = 0; i < expressionList.size(); i++) {
            if (i % pageExpressionCount == 0) {
                if (list != null)
                    lists.add(list);
                list = new ArrayList<Expression>();
            }
            list.add(expressionList.get(i));
            // The last item closes the current page whatever its size, so exactly 24 items give
            // one full page and no empty one.
            if (i >= expressionList.size() - 1)
                lists.add(list);
        }
        return lists;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // expressionList is static and shared by all live screens, so it is emptied only when the
        // last one goes away.
        liveInstances--;
        if (liveInstances == 0) {
            expressionList.clear();
        }
    }
}

/*
 * Shows one video news item as a list: a header with the player fragment, cover image, optional
 * ad, vote, related news and share grid, followed by main comments with their praises and replies.
 * NewsDetailAsync fetches the detail and the first comment page with LOAD, then builds the header
 * and CommentAdapter. Scrolling to the footer while idle fetches further pages keyed by the last
 * comment's CREATE_TIME, and loadFlag keeps these requests from overlapping. Replies typed in the
 * inline box go through savePublishMessage, which uploads attached pictures with HttpMultipartPost
 * before AsySavePublishMessage sends the text; full comments come back from a separate publish
 * screen through onActivityResult. Picked and captured pictures are queued in the static Bimp.drr
 * and Bimp.max pair and compressed by GridAdapter.loading into compressArrayList, while
 * orientation changes switch the header between portrait and full screen playback in
 * fullScreenVideo.
 */
package com.bribetor.icity.ui.newsinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.adapter.RelationNewsAdapter;
import com.bribetor.icity.adapter.VoteOptionAdapter;
import com.bribetor.icity.adapter.VoteResultAdapter;
import com.bribetor.icity.http.CustomMultipartEntity;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.model.IndexNews;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.ui.app.VideoPlayerFragment;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.ui.picselected.PicListActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.NewsMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsSubComment2PopuWindow;
import com.bribetor.icity.widget.NewsSubComment3PopuWindow;
import com.bribetor.icity.widget.NewsSubComment4PopuWindow;
import com.bribetor.icity.widget.NewsSubCommentPopuWindow;
import com.bribetor.icity.widget.NoFocusableTextView;
import com.bribetor.icity.widget.NoScrollListView;
import com.bribetor.icity.widget.banner.ScreenParamUtil;

import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.bither.util.NativeUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Fields below are shared between the listeners, AsyncTasks and inner adapters.
 * GridAdapter.loading also reaches some of them (bitMap, screenWidth, screenHeight) from a
 * background thread through newCompressImage.
 */
public class IndexNewsVideoActivity extends BaseActivity {
	/**
	 * Request code for the picture preview opened by startPhotoView. onActivityResult accepts the
	 * preview's result only when the result code is this same value, and then replaces
	 * compressArrayList with the list returned under RESULT_PICS_ARRAY.
	 */
	public static final int RESULT_PICS_VIEW_CODE = 203;
	/**
	 * Extra key under which a string list of picture paths comes back in both picture results
	 * handled by onActivityResult.
	 */
	public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";
	private RelativeLayout visitRl;
	/**
	 * onActivityResult compresses returned pictures only when both the request code and the result
	 * code equal this value; GIF paths in that result are added without compression.
	 */
	public static final int RESULT_PICS_OK_CODE = 202;
	private static final String REGEX 	= "^1[3|4|5|7|8][0-9]\\d{8}$";
	private EditText commentContent;
	/**
	 * Minimum trimmed length checked by the send button: "hello" (5 characters) is refused with a
	 * toast, while "hello!" (6) is sent.
	 */
	public static final int MIN_COMMENT_SIZE = 6;
	/**
	 * reorganizePraiseNick lists at most this many nicknames and appends "..." when the praise
	 * list is longer; for example, 12 praises give 10 names and the ellipsis.
	 */
	public static final int MAX_PRAISE_NICK_NUM = 10;

	
	/**
	 * The expression pager lays out 8 columns by 3 rows, which is 24 cells per page. One cell per
	 * page is kept for the backspace item, so pageExpressionCount is 23.
	 */
	int columns = 8;
	int rows = 3;
	int pageExpressionCount = columns * rows - 1;
	/**
	 * Static, and reassigned from Cache.FACE_LIST by initView and by both msgConvert methods. It
	 * falls back to InitExpression when the cache is null or empty.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	/**
	 * Expression pages built by initGridViewData in onResume; each page ends with a backspace
	 * item.
	 */
	private List<List<Expression>> lists;
	private GridView noScrollgridview;
	private ImageView faceButtonImg,picButtonImg;
	private RelativeLayout faceContainer,picListLayout;
	private ViewPager vpId;
	private GridAdapter gridAdapter;
	private MyPagerAdapter myPagerAdapter;

	private ButtonClickListener buttonClickListener;
	/**
	 * One GridView per expression page, handed to MyPagerAdapter.
	 */
	private ArrayList<GridView> grids;
	/**
	 * "0" while the keyboard is the active input and "1" while the expression panel is shown.
	 * ButtonClickListener flips it and showCommentInput resets it to "0".
	 */
	private String faceFlag = "0";
	
	private TextView btn_send;
	/**
	 * Assigned to this in initView. The popups built in onCreate and the listeners that use this
	 * field therefore rely on initView having run first.
	 */
	private BaseActivity context;
	private RelativeLayout commentContainer, reloadLayout;

	private RelativeLayout noData;
	/**
	 * List footer inflated once. NewsDetailAsync removes it before handling each result and adds
	 * it back only when a full page arrived.
	 */
	private View footView;
	private ImageView reloadImage, commentClickTv;
	private TextView commentCountTv;
	private ImageView newsCollectBtn, newsShareBtn;
	private RelativeLayout commentCountRl, commentClickFrame, newsCollectiFrame, newsShareFrame, newsCommentFrame;
	private LinearLayout commentNewsLayout, videoInfoLayout;
	private ImageView videoPic;
	FrameLayout frameLayout;
	/**
	 * Created in initHeadView after the first successful load and null before that; the scroll
	 * listener checks for null before using it.
	 */
	private VideoPlayerFragment videoPlayerFragment;

	/**
	 * Created anew on every tap of the more button. mHandler receives its font size messages, and
	 * onDestroy dismisses it if it is still showing.
	 */
	NewsMorePopuWin win;
    private View commentLine;
    /**
     * Page size from Configuration. It is sent as the request size and is also the threshold that
     * decides whether more pages exist.
     */
    private int pageSize;
	
	/**
	 * screenWidth and screenHeight are read in onCreate and again by newCompressImage. height is
	 * the portrait video area height, 60% of the width: a 1080 px wide screen gives 648.
	 */
	private int screenWidth, screenHeight, height;
	private ImageView moreButton;
	private String newsId;
	private String newsTitle;
	/**
	 * shareNews replaces it with 【title】 and uses it only when the title is not blank.
	 */
	private String eventShareCon = "【";
	private String imgUrl = "";

	private String appName;
	/**
	 * Detail map of the news, taken from the first successful LOAD response. The header, sharing
	 * and the comment and ad switches read keys from it such as SHORT_URL, NEWS_TITLE and
	 * IS_USER_COMMENT. It stays null until that response arrives.
	 */
	private Map<String, Object> newsDetail;
	/**
	 * Comment count kept as a string. Blank server values and the text "null" are treated as "0"
	 * before it is incremented.
	 */
	private String count;
	private ListView listView;
	
	/**
	 * Path of the file the camera was asked to write; onActivityResult adds it to Bimp.drr when
	 * the capture succeeds.
	 */
	private String path = "";

	ArrayList<String> tmpArrayList = new ArrayList<String>();
	/**
	 * Paths of pictures ready to upload: compressed JPEG copies in the external cache directory,
	 * or the original path for GIFs. GridAdapter displays this list, HttpMultipartPost uploads it,
	 * and deleteFile removes the compressed copies after an upload or in onDestroy.
	 */
	ArrayList<String> compressArrayList = new ArrayList<String>();

	/**
	 * True when compressArrayList holds pictures; savePublishMessage then uploads them before
	 * publishing.
	 */
	boolean type = false;
	/**
	 * Body returned by the picture upload, which AsySavePublishMessage passes to newsComment.
	 * savePublishMessage clears it first, so a text-only comment sends an empty string.
	 */
	private String serverResponse = "";
	/**
	 * Video address and formatted creation time, taken from newsDetail on LOAD and handed to the
	 * player fragment and the header.
	 */
	private String palyUrl = "" ,playTime = "";
	
	private String[] ShareIconName = {"朋友圈", "微信好友", "新浪微博" };
	
	private String editText = "";
	private int mLayout = VideoView.VIDEO_LAYOUT_ZOOM;
	private VideoView mVideoView;
	/**
	 * Height of the player fragment's view, read once on the first configuration change and kept
	 * afterwards.
	 */
	private int videoDefaultHeight;
		
	private String shareUrl = "";
	/**
	 * showNewsShare appends the decoded title to this text and sets it to "" after showing the
	 * share dialog.
	 */
	private String shareCon = "【";
	private String shareImg = "";
	/**
	 * Soft reference to the last bitmap decoded by newCompressImage, which recycles the previous
	 * bitmap before decoding the next one.
	 */
	private SoftReference<Bitmap> bitMap = null;
	
	
	/**
	 * Each entry is one main comment: a map with MainComm (the comment's fields), SubComm (the
	 * list of replies) and PraiseList (the users who praised it). New comments are inserted at
	 * index 0; further pages are appended at the end.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	private CommentAdapter adapter;
	/**
	 * Gates paging from the scroll listener. NewsDetailAsync sets it to false while a request
	 * runs, true after a full page or a failed request, and false after a short page.
	 */
	private boolean loadFlag = true;
	/**
	 * Cleared when IS_USER_COMMENT is "00B"; reply buttons then only show a toast, and the comment
	 * entry is hidden.
	 */
	private Boolean isCommentEnable = true;

	/**
	 * Parallel to ShareIconName. The index is also the grid position that initShareAdapter maps to
	 * a platform: 0 WechatMoments, 1 Wechat, 2 SinaWeibo.
	 */
	private int[] ShareIcon = { R.drawable.news_share_friends_circle, R.drawable.news_share_wechat, 
		R.drawable.news_share_sina_weibo };
	
	private ArrayList<Map<String, Object>> shareDataList;
	private LinearLayout shareInPageLayout;
	
	private LinearLayout relationNewsLayout;
	private NoScrollListView relationNewsListView;
	private List<Map<String, Object>> relationNewsList = new ArrayList<Map<String, Object>>();

	private LinearLayout voteLayout;
	private LinearLayout voteLayout2;
	private NoScrollListView voteListView;
	private NoScrollListView voteResultListView;
	private TextView voteTitle, voteNumber;
	private TextView voteBtn, voteTitle2, voteNumber2, voteState2;
	/**
	 * These fields are filled in initVote from the parts of voteMap: newsVoteInfo, newsVoteList,
	 * userVoteInfo and voteState.
	 */
	private Map<String, Object> voteInfo;
	private List<Map<String, Object>> voteList;
	private Map<String, Object> userVoteInfo;
	private VoteOptionAdapter voteOpAdapter;
	private VoteResultAdapter voteReAdapter;
	private Map<String, Object> voteMap = new HashMap<String, Object>();
	/**
	 * Item id and vote id of the option the user tapped, with its list position. The vote button
	 * refuses to submit while the item id is empty.
	 */
	private String selectedVoteItemId = "";
	private String selectedVoteId = "";
	private int selectedVoteItemposition = 0;
	private String voteStateString = "";
	private Map<String, Object> voteStateMap;
	
	/**
	 * Ad returned as News_ad on LOAD; stays empty unless the server sent a non-empty map.
	 */
	private Map<String, Object> newsAd = new HashMap<String, Object>();
	private RelativeLayout adLayout;
	private WebView adWebView;
	private Boolean isAdEnable = true;
	
	/**
	 * Four long-press menus for replies, built once in onCreate and re-anchored on each long
	 * press. Which one shows depends on admin rights, ownership and the reply's STATE.
	 */
	private NewsSubCommentPopuWindow subCommPop ;
	private NewsSubComment2PopuWindow subComm2Pop ;
	private NewsSubComment3PopuWindow subComm3Pop ;
	private NewsSubComment4PopuWindow subComm4Pop ;

	/**
	 * Reply target set by setCommentData and sent by AsySavePublishMessage. commentType "00B"
	 * marks a reply, which updates an existing row; "00A" and "00C" make AsySavePublishMessage
	 * prepend a new main comment.
	 */
	private String recommentId = "";
	private String reUserId = "";
	private String reUserNick = "";
	private String commentType = "";
	/**
	 * Index in commentList of the main comment being replied to. A successful "00B" reply replaces
	 * that entry with the comment the server returns.
	 */
	private int mainCommPosition;
	/**
	 * "1" when the news is in the user's collection. It is set from the LOAD response and flipped
	 * on each successful collect call.
	 */
	private String isColl="0";

	// Receives font size changes from the "more" popup
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only message what 0 is handled, with arg1 holding the size the popup chose;
				// other messages are ignored. mHandler also runs the delayed list scroll after a
				// new comment.
				int fontSize = msg.arg1;
				changeFontSize(fontSize);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_video_comment);
		CompleteQuit.getInstance().addActivity(this);
		activity = this;
		
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
		DisplayMetrics dm = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		height = (int) (screenWidth * 0.6);

		newsId = this.getIntent().getStringExtra("newsId");
		newsTitle = this.getIntent().getStringExtra("newsTitle");
		
		appName = this.getIntent().getStringExtra("appName");
		
		// Without an appName extra, the title bar falls back to a fixed video news label.
		if(StringUtils.isBlank(appName)){
			appName = "视频新闻";
		}
		// initView must run before the reply popups are built below, because it assigns the
		// context field that their constructors receive.
		initView();
		
		// Cache.context points at this activity until onDestroy clears it.
		Cache.context = this;
		
		// LOAD makes NewsDetailAsync fetch the news detail along with the first page, then build
		// the list header.
		new NewsDetailAsync().execute(LOAD);
		
		subCommPop = new NewsSubCommentPopuWindow(context,null);
		subComm2Pop = new NewsSubComment2PopuWindow(context,null);
		subComm3Pop = new NewsSubComment3PopuWindow(context,null);
		subComm4Pop = new NewsSubComment4PopuWindow(context,null);
	}
	
	private void initView() {
		commentLine = findViewById(R.id.commentLine);
		initTopBar(appName);
		visitRl = (RelativeLayout) findViewById(R.id.noVisitRl);

		// The parsed expression list is cached process-wide in Cache.FACE_LIST. The local copy
		// falls back to a fresh parse if the cache is still empty.
		if (Cache.FACE_LIST == null) {
			Cache.FACE_LIST = InitExpression.initExpression();
		}

		expressionList = Cache.FACE_LIST;
		if(null == expressionList || expressionList.size() == 0){
			expressionList = InitExpression.initExpression();
		}
		
		reloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
		reloadImage = (ImageView) findViewById(R.id.reload);
		
		listView = (ListView) findViewById(R.id.listView);
		include = findViewById(R.id.include);
		
		faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);
		faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);
		picButtonImg = (ImageView) findViewById(R.id.picButtonImg);
		picListLayout = (RelativeLayout) findViewById(R.id.pic_list_layout);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		
		commentList = new ArrayList<Map<String, Object>>();
		pageSize = Configuration.getPageSize();
		
		
		commentClickTv = (ImageView) findViewById(R.id.comment_click_tv);
		commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
		commentContent = (EditText) findViewById(R.id.commentContent);
		btn_send       = (TextView) findViewById(R.id.btn_send);
		vpId           = (ViewPager) findViewById(R.id.vp_id);
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());
		buttonClickListener = new ButtonClickListener();
		faceButtonImg.setOnClickListener(buttonClickListener);
		context = this;
		footView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		commentContainer =(RelativeLayout) findViewById(R.id.commentContainer);
		noData = (RelativeLayout) findViewById(R.id.no_data);
		newsCollectBtn = (ImageView) findViewById(R.id.news_collect_btn);
		newsShareBtn = (ImageView) findViewById(R.id.news_share_btn);
		newsCommentLayout = (RelativeLayout) findViewById(R.id.news_comment_layout);
		
		commentCountTv = (TextView) findViewById(R.id.comment_count_tv);
		commentCountRl = (RelativeLayout) findViewById(R.id.comment_count_rl);
		moreButton = (ImageView) findViewById(R.id.more_button);
		commentClickFrame = (RelativeLayout) findViewById(R.id.comment_click_frame);
		
		newsCommentFrame = (RelativeLayout) findViewById(R.id.news_comment_frame);
		newsCollectiFrame = (RelativeLayout) findViewById(R.id.news_collect_frame);
		newsShareFrame = (RelativeLayout) findViewById(R.id.news_share_frame);
		
		
		
		// Collecting and uncollecting go through the same call; collectNews asks for login first.
		newsCollectiFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 collectNews();
			}
		});
		// Position 0 is the header view added in initHeadView, so selection 1 jumps to the first
		// comment. Nothing happens before the adapter exists or when comments are disabled.
		newsCommentFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter != null && isCommentEnable){
					listView.setSelection(1);
				}
			}
		});
		
		// Full comments are written in a separate screen with commentType "00C". onActivityResult
		// handles its result only for request code 20003 together with result code 20004.
		commentClickFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsMainCommentPublishActivity.class);
				intent.putExtra("newsId", newsId);
				intent.putExtra("commentType", "00C");
				startActivityForResult(intent, 20003);
			}
		});

		picButtonImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (picListLayout.getVisibility() == View.VISIBLE){
					
					picListLayout.setVisibility(View.GONE);
					
				}else{
					picListLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Transparent selector, so tapping a picture cell shows no highlight.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(this);
		gridAdapter.update();
		noScrollgridview.setAdapter(gridAdapter);
		// GridAdapter places the add cell right after the pictures. A click at position
		// compressArrayList.size() opens the camera or album chooser, and lower positions open the
		// preview. With two pictures, positions 0 and 1 preview and position 2 adds.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				hideInput();

				if (arg2 == compressArrayList.size()) {
					new PopupWindows(context, noScrollgridview);
				} else {
					startPhotoView(arg2);
				}
			}
		});
		
		// Tapping the overlay behind the input closes it; the typed text is copied to editText
		// first.
		visitRl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				editText = commentContent.getText().toString();
				hideCommentInput();
				commentContainer.setVisibility(View.GONE);
				
				if(StringUtils.isNotBlank(editText)){
					
				}
				
				commentLine.setVisibility(View.VISIBLE);
			}
			
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state 0 is SCROLL_STATE_IDLE. getCount includes the header and the
				// footer, so the last position is reached once the footer is visible.
				if (scrollState == 0) {
					int lastVisiblePosition = view.getLastVisiblePosition();
					int count = view.getCount() - 1;

					// No LOAD argument is passed, so NewsDetailAsync pages from the creation time
					// of the last loaded comment. loadFlag stays false while that request runs,
					// which stops repeated idle events from starting a second request.
					if (lastVisiblePosition >= count && loadFlag) {
						new NewsDetailAsync().execute();
					}
				}
			}
			@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				// Any scroll hides the player controls so they do not float over the list.
				if(null != videoPlayerFragment && null != videoPlayerFragment.curMediaController) {
					videoPlayerFragment.curMediaController.hide();
				}
			}
		});

		// Touching the list closes the expression panel and the keyboard, and returning false lets
		// the list scroll normally. getCurrentFocus may return null, which the catch absorbs.
		// fullScreenVideo later replaces this listener.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceContainer.setVisibility(View.GONE);
				try {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		
		// Checks run in order: login, then non-blank text, then at least MIN_COMMENT_SIZE
		// characters after trimming. Only when all pass is the comment published.
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = getUserId_2();
				if (userId != null && !"".equals(userId)) {
					String c = (commentContent.getText().toString()).trim();
					if (c != null && StringUtils.isBlank(c)) {
						Toast.makeText(getApplicationContext(), "不能发布空评论", Toast.LENGTH_SHORT).show();
					}
					else if (c != null && c.length() < MIN_COMMENT_SIZE) {
						Toast.makeText(getApplicationContext(), "评论最少六个字~~", Toast.LENGTH_SHORT).show();
					}
					else {
						savePublishMessage(c);
					}
				} else {
					toLogin(context);
				}

			}
		});
		
		
		newsShareFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareNews();
			}
		});
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup receives mHandler, so its font size choice comes back as message 0.
				// Its font size row is hidden on this screen.
				win = new NewsMorePopuWin(context, moreButton, mHandler, getFontSize());
				win.setFontSizeLayoutVisibility(false);
				// Back pressed while the popup has focus dismisses it and consumes the key; other
				// keys pass through.
				win.setOnBackKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean rtFlag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							win.dismiss();
							rtFlag = true;	
						}
						return rtFlag;
					}
				});
				
				win.setCancleListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						win.dismiss();
					}
				});
			}
		});		
	}
	
	/**
	 * Hides the keyboard when the input method reports itself active. Flag 2 is
	 * InputMethodManager.HIDE_NOT_ALWAYS.
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		if(imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);  
		}
	}
	
	/**
	 * Opens the viewer on the pending pictures at index i; the index is sent as a string, and
	 * "send" marks the source. The viewer's result, with code RESULT_PICS_VIEW_CODE, replaces
	 * compressArrayList.
	 */
	private void startPhotoView(int i) {
		Intent intent = new Intent(context, ImageViewClickActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("resultList", compressArrayList);
		bundle.putString("currentPosition", i+"");
		bundle.putString("from", "send");
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_PICS_VIEW_CODE);
	}

	/**
	 * True only when external storage is mounted with read and write access.
	 */
	public static boolean hasSDcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Asks the camera to write a JPEG named after the current time in milliseconds into a
	 * MyPicture folder. The folder is on external storage when it is mounted and under the system
	 * root otherwise. The path is kept in a field because the capture result carries no path when
	 * EXTRA_OUTPUT is given.
	 */
	public  void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		
		StringBuffer sDir = new StringBuffer();
		if (hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		} else {
			String    sdDir = Environment.getRootDirectory().getPath();
			sDir.append(sdDir + "/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(fileDir,String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		// onActivityResult matches TAKE_PICTURE (0) and queues the path while fewer than 9
		// pictures are queued; onRestart then compresses it.
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	
	/**
	 * Chooses how to publish. With attached pictures, HttpMultipartPost uploads them and then
	 * starts AsySavePublishMessage itself; without pictures, the comment is sent directly.
	 */
	private void savePublishMessage(String contString) {
		StringBuffer serverPath = new StringBuffer().append(Configuration.getNewPhotoUrl());
		
		
		// Cleared so that a text-only comment does not carry the previous upload's response.
		serverResponse = "";
		if(compressArrayList.size()>0){
			type=true;
		}else{
			type=false;
		}
		if(type){
			HttpMultipartPost post = new HttpMultipartPost(activity,serverPath.toString());
			post.execute(contString);
		}else{
			new AsySavePublishMessage().execute(contString);
		}
	}
	
	
	/**
	 * Uploads all compressed pictures as one multipart request. Unless the upload failed, it then
	 * starts AsySavePublishMessage with the comment text, whatever the upload returned.
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		private Context context;
		/**
		 * Byte length of the whole multipart body, known only after every part is added; the
		 * progress callback divides by it.
		 */
		private long totalSize;

		private String servicePath;
		private String contString;
		public HttpMultipartPost(Context context, String serverPath) {
			this.context = context;
			this.servicePath = serverPath;
		}
		@Override
		protected void onPreExecute() {
			
			handler.sendEmptyMessage(1);
			
			// A loading dialog appears for the upload. onPostExecute dismisses it only on failure;
			// otherwise the chained AsySavePublishMessage dismisses a dialog when publishing ends.
			startLoadingDialog(context, "正在上传图片,请稍候...");
			
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(servicePath);
			// Only the first argument is used: the comment text, kept for the publish step that
			// follows.
			contString=params[0];
			

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Percentage of bytes written so far; 50,000 bytes of 200,000
								// gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				// One timestamp serves the whole request, so file names differ only by their
				// index, as in pub_msg_<time>-0.jpg and pub_msg_<time>-1.jpg.
				String times = TimeHelper.getCurrentCompactTimeToMillisecond();
				String fileName = "";
				
				// Each compressed picture is renamed in its own directory to pub_msg_<time>-<i>.jpg;
				// a GIF (the user's own file) stays as it is and is sent as pub_msg_gif_<time>-<i>.gif.
				// Each is sent as a "file" part followed by a "data" part carrying the new name, so
				// parts always come in that pair order.
				for (int i = 0; i < compressArrayList.size(); i++) {
					if (compressArrayList.get(i).contains(".gif") || compressArrayList.get(i).contains(".GIF")) {
						fileName = "pub_msg_gif_" + times + "-" + i + ".gif";
		                multipartContent.addPart("file", new FileBody(new File(compressArrayList.get(i)), fileName, "application/octet-stream", null));
		                multipartContent.addPart("data", new StringBody(fileName,Charset.forName("UTF-8")));
					}else{
						fileName = "pub_msg_" + times + "-" + i + ".jpg";
						// For example, /cache/abc.jpg becomes /cache/pub_msg_<time>-0.jpg. A
						// successful rename updates the list entry, so deleteFile later finds the
						// file.
						String newFilePath = compressArrayList.get(i).substring(0, compressArrayList.get(i).lastIndexOf("/")+1) + fileName;
						
						File olderFile = new File(compressArrayList.get(i));  
						if(olderFile.renameTo(new File(newFilePath))){
							compressArrayList.set(i, newFilePath);
						}
		                multipartContent.addPart("file", new FileBody(new File(newFilePath)));
		                multipartContent.addPart("data", new StringBody(fileName,Charset.forName("UTF-8")));
					}
				}
				// Read only after all parts are added, because the length covers every part.
				totalSize = multipartContent.getContentLength();
				System.out.println("totalSize:========="+totalSize);
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				// The response body is stored in the shared field that AsySavePublishMessage sends
				// next.
				serverResponse = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
				// null tells onPostExecute that the upload failed. The finally block shuts the
				// connection manager down on both paths.
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
							
		}

		@Override
		protected void onPostExecute(String result) {
				System.out.println("result: " + result);
			// On failure the comment is not published, and the pictures stay attached for another
			// try.
			if (result == null) {
				dismissLoadingDialog();
				Toast.makeText(context, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// A non-blank response clears the selection: compressed copies are deleted, the static
			// Bimp queue and index are reset, and the grid is refreshed.
			if(StringUtils.isNotBlank(result)){
				deleteFile(compressArrayList);
				compressArrayList.clear();
				Bimp.max = 0;
				if(Bimp.drr.size() > 0){
					Bimp.drr.clear();
				}
				gridAdapter.update();
			}
			// The comment text is published even when the response body was blank.
			new AsySavePublishMessage().execute(contString);
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}

	}
	
	
	/**
	 * Deletes each listed path that is an existing file. An exception on one file shows a toast,
	 * and the loop continues with the next.
	 */
	private void deleteFile(ArrayList<String> fileList) {
			for (String string : fileList) {
				File file =new File(string) ;
				try {
				    // An attached GIF is the user's own file, not a compressed copy, so it stays.
				    if (file.isFile() && file.exists() && !string.contains(".gif") && !string.contains(".GIF")) {
				        file.delete();
				    }
				} catch (Exception e) {
					Toast.makeText(this, "发生异常，删除文件失败！", Toast.LENGTH_LONG).show();
				}
			}
	}
	
	
	/**
	 * Returns a rotated copy and recycles the input, so the caller must switch to the returned
	 * bitmap. Rotating a 400x300 bitmap by 90 degrees gives 300x400.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		System.out.println("angle2=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		return resizedBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, including mirrored
	 * orientations, gives 0, as does a file that cannot be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	// Scales, rotates and recompresses an image into the external cache directory
	private  String newCompressImage(String uri,String newFileName) {
		
		DisplayMetrics dm = new DisplayMetrics(); 
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Refreshes the shared screen size fields from the current display; fullScreenVideo and
		// GridAdapter also read these fields.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		
		tmpArrayList = new ArrayList<String>();
		int raye = 0;
		
		raye = readPictureDegree(uri);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the size into outWidth and outHeight, without allocating
		// pixels.
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		BitmapFactory.decodeFile(uri, opts);
		// Integer division: a 4000x3000 photo on a 1080x1920 screen gives heightRatio 1 and
		// widthRatio 3, so inSampleSize becomes 3.
		int heightRatio = opts.outHeight / screenHeight;
		int widthRatio = opts.outWidth / screenWidth;

		// Only pictures wider than the screen are sampled down; narrower ones decode at full size.
		if(opts.outWidth>screenWidth){
			if (heightRatio <= 0 && widthRatio <= 0) {
				opts.inSampleSize = 1;
			} else {
				opts.inSampleSize = (heightRatio > widthRatio) ? heightRatio: widthRatio;
			}
			opts.inSampleSize = opts.inSampleSize;
			
		}else{
			opts.inSampleSize = 1;
		}

		// The second pass decodes the pixels with the chosen sample size.
		opts.inJustDecodeBounds = false;
		
		

		// The previous bitmap is recycled before the next decode to free its memory.
		if (bitMap != null && bitMap.get() != null) {
			bitMap.get().recycle();
		}
		InputStream is = null;
		File file = new File(uri);
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// A source file that cannot be opened yields null; callers test the result with
			// isNotBlank before adding the path.
			return null;
		}

		try {
			bitMap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is,
					null, opts));
		} catch (OutOfMemoryError e) {
			bitMap = null;
			System.gc();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The EXIF rotation is applied to the pixels, since a JPEG written by Bitmap.compress
		// carries no orientation tag.
		if (raye != 0 && bitMap != null && bitMap.get() != null) {
			bitMap = new SoftReference<Bitmap>(rotaingImageView(raye,  bitMap.get()));
		}
		
		File jpegTrueFile;
		FileOutputStream fileOutputStream;
		// Output goes to the app's external cache directory under the name the caller chose; an
		// existing file of that name is overwritten.
		File dirFile = getExternalCacheDir();
	
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		
		jpegTrueFile = new File(dirFile,newFileName);
		String absSolutePath = jpegTrueFile.getAbsolutePath();
		
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  
	    if (bitMap == null || bitMap.get() == null) {
	    	return null;
	    }
	    // Encodes at full quality into memory only to measure the size. Above 1024 KB (for example
	    // 1536 KB), the native compressor writes quality 50 to the target path; otherwise
	    // Bitmap.compress writes quality 50 and the bitmap is recycled.
	    bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {
        	NativeUtil.compressBitmap(bitMap.get(), 50, absSolutePath, false);
        } else {
        	try { 
        		
        		fileOutputStream = new FileOutputStream(jpegTrueFile);
    			if (bitMap != null && bitMap.get() != null) {
    				bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50,fileOutputStream);
    				bitMap.get().recycle();
    			}
    			
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        // The target path is returned. null is returned when the source file cannot be
        // opened or decoded.
        return absSolutePath;
	}
	
	/**
	 * Shares through BaseActivity.shares with the configured share image and the news SHORT_URL.
	 * Without a title, the fixed video label becomes the title and appName the text; otherwise the
	 * title and 【title】 are used. newsDetail must already be loaded.
	 */
	private void shareNews() {
		Log.e("shareNews","-----"+newsTitle);
		
		if(StringUtils.isNotBlank(newsTitle))
			eventShareCon = "【" + newsTitle + "】";
		
		imgUrl = Configuration.getShareImg();
		String shareUrl = StringHelper.convertToString(newsDetail.get("SHORT_URL"));
        if(StringUtils.isBlank(newsTitle)){
    		shares(context, imgUrl, "0", "视频新闻", shareUrl , appName, R.layout.news_video_comment);
        }else{
    		shares(context, imgUrl, "0", newsTitle, shareUrl , eventShareCon, R.layout.news_video_comment);
        }
	}
	/**
	 * Collecting and uncollecting use the same saveCollection call, and the local state flips only
	 * when res_code is "0". The analytics event is sent only when the news becomes collected.
	 */
	private void collectNews() {
		Log.e("newsCollectBtn", context.getUserId_2());
		if (StringHelper.isBlank(context.getUserId_2())) {
			toLogin(context);
		} else {

			new AsyncTask<Void, Void, String>() {
				private Map<String, Object> map1 = null;

				protected String doInBackground(Void... params) {
					IcityDataApi api = new IcityDataApi();
					try {
						map1 = api.saveCollection(context.getUserId_2(),
								context.getUserAccount(), newsId, "00A");

						
						return StringHelper.toString(map1.get("res_code"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any exception returns "1", possibly with map1 still null; onPostExecute then
					// shows a fixed error message.
					return "1";
				};

				protected void onPostExecute(String result) {

					if ("0".equals(result)) {
						Toast.makeText(context,
								StringHelper.convertToString(map1.get("res_msg")),
								Toast.LENGTH_SHORT).show();
						if("1".equals(isColl)){
							isColl = "0";
							newsCollectBtn.setImageResource(R.drawable.news_collect_icon);
						}else{
							context.viewClick(context, "Event4_News_Collection");
							isColl = "1";
							newsCollectBtn.setImageResource(R.drawable.news_collected_icon);
						}
					} else {
						if (map1 != null) {
							Toast.makeText(context,
									StringHelper.convertToString(map1.get("res_msg")),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "收藏出错，请联系管理员", Toast.LENGTH_SHORT).show();
						}
					}
				};

			}.execute();
		}
	}
	
	
	/**
	 * Fixed size 3 handed to the more popup; this screen keeps no font size of its own.
	 */
	public int getFontSize() {
		return 3;
	}
	
	/**
	 * Only echoes the chosen size back to the popup; this screen's text is not resized.
	 */
	private void changeFontSize(int newFontSize) {
		if (win != null) {
			win.setFontSize(newFontSize);
		}
	}
	
	/**
	 * Stores the reply target that AsySavePublishMessage sends with the next comment; callers set
	 * it before calling showCommentInput.
	 */
	private void setCommentData(String recommentId, String reUserId, String reUserNick, String commentType) {
		this.recommentId = recommentId;
		this.reUserId = reUserId;
		this.reUserNick = reUserNick;
		this.commentType = commentType;
	}

	// Switches the header between landscape full screen playback and the portrait layout
	private void fullScreenVideo(boolean full) {
		Log.e("fullScreenVideo", "--"+full);
		if (full) {
			listView.setClickable(false);
			footView.setVisibility(View.GONE);
			commentLine.setVisibility(View.GONE);
			// Only the sections that initAd, initVote, initRelationNews and initShareAdapter
			// marked as shown are hidden, so the portrait branch can restore exactly those.
			if (adIsShow) {
				adLayout.setVisibility(View.GONE);
			}
			if (relationIsShow) {
				relationNewsLayout.setVisibility(View.GONE);
			}
			if (voteIsShow) {
				voteLayout.setVisibility(View.GONE);
			}
			if (voteReIsShow) {
				voteLayout2.setVisibility(View.GONE);
			}
			if (shareIsShow) {
				shareInPageLayout.setVisibility(View.GONE);
			}

			videoInfoLayout.setVisibility(View.GONE);
			
			// Replaces the listener set in initView. In full screen, ACTION_MOVE is consumed so
			// the list cannot scroll away from the player.
			listView.setOnTouchListener(new View.OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					}
					return false;
				}
			});
			include.setVisibility(View.GONE);
			news_title.setVisibility(View.GONE);
			videoTime.setVisibility(View.GONE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Width and height are swapped because the size fields hold metrics read before the
			// rotation. With 1080x1920 portrait metrics, the player frame becomes 1920x1080.
			params.width = screenHeight;
			params.height = screenWidth ;
			
			frameLayout.setLayoutParams(params);
			videoPlayerFragment.resizeFullScreenLayout();
			
			// While the cover image is still showing, it is resized with the player so it fills
			// the same area.
			if(videoPicLayout.getVisibility()==View.VISIBLE) {
				videoPicLayout.setLayoutParams(params);
				ViewGroup.LayoutParams vglp = videoPic.getLayoutParams();
				vglp.width = params.width;
				vglp.height = params.height;
				videoPic.setLayoutParams(vglp);
			}
			// The black cover layer is shown in full screen; onConfigurationChanged makes it
			// swallow touches.
			header.findViewById(R.id.VideoBlackBg_ScreenChange).setVisibility(View.VISIBLE);
			
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			listView.setClickable(true);
			
			videoInfoLayout.setVisibility(View.VISIBLE);
			if (adIsShow) {
				adLayout.setVisibility(View.VISIBLE);
			}
			if (relationIsShow) {
				relationNewsLayout.setVisibility(View.VISIBLE);
			}
			if (voteIsShow) {
				voteLayout.setVisibility(View.VISIBLE);
			}
			if (voteReIsShow) {
				voteLayout2.setVisibility(View.VISIBLE);
			}
			if (shareIsShow) {
				shareInPageLayout.setVisibility(View.VISIBLE);
			}
			
			footView.setVisibility(View.VISIBLE);
			commentLine.setVisibility(View.VISIBLE);
			// In portrait, the list gets a pass-through listener that consumes no events.
			listView.setOnTouchListener(new View.OnTouchListener() {
		
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			
			include.setVisibility(View.VISIBLE);
			news_title.setVisibility(View.VISIBLE);
			videoTime.setVisibility(View.VISIBLE);
			header.findViewById(R.id.VideoBlackBg_ScreenChange).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			params.width = screenWidth;
			// Back to the portrait size: the full width by the 60% height computed in onCreate.
			params.height = height;
			frameLayout.setLayoutParams(params);
			videoPlayerFragment.resizeProtraitScreenLayout();
			
			if(videoPicLayout.getVisibility()==View.VISIBLE) {
				videoPicLayout.setLayoutParams(params);
				ViewGroup.LayoutParams vglp = videoPic.getLayoutParams();
				vglp.width = params.width;
				vglp.height = params.height;
				videoPic.setLayoutParams(vglp);
			}
		}
		
		// After 100 ms, the list scrolls to the top so the header with the player is in view after
		// the layout change.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setFocusable(true);
				listView.setSelection(0);
			}
		}, 100);
	}
	/**
	 * The badge shows for any count other than "0". Counts of three or more characters show "99+":
	 * "128" becomes "99+", while "42" stays "42". count must not be null here.
	 */
	private void setCommentCount() {
		if (count != null && !"0".equals(count)) {
			commentCountRl.setVisibility(View.VISIBLE);
		} else {
			commentCountRl.setVisibility(View.GONE);
		}
		if (count.length() >= 3) {
			commentCountTv.setText("99+");
		} else {
			commentCountTv.setText(count);
		}
	}
	private TextView viewCount ;
	/**
	 * viewCount exists only after initHeadView, so this may run only after the header is built.
	 */
	private void setTitleCommnetCount() {
		viewCount.setText(count+"评论");
	}
	private void setNoCommentCount() {
		commentCountTv.setText("0");
		viewCount.setText("0评论");
	}

	TextView news_title,videoTime;
	View header,include;
	RelativeLayout videoPicLayout;

	/**
	 * Builds the list header from newsDetail and the other LOAD results. NewsDetailAsync calls it
	 * once, after newsDetail, palyUrl, playTime, count, newsAd, voteMap and relationNewsList are
	 * set.
	 */
	public void initHeadView() {

		header = View.inflate(this, R.layout.news_video_head,null);

		videoInfoLayout = (LinearLayout) header.findViewById(R.id.video_info_layout);
		frameLayout = (FrameLayout) header.findViewById(R.id.FrameLayout);
		shareGridView = (GridView) header.findViewById(R.id.news_share_gridview);
		
		// The player frame is sized to the full width by 60% of that width and kept above the info
		// section.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
		lp.addRule(RelativeLayout.ABOVE, R.id.video_info_layout);
		lp.width = screenWidth;
		lp.height = height;
		frameLayout.setLayoutParams(lp);
		
		
		videoPicLayout = (RelativeLayout) header.findViewById(R.id.video_pic_layout);
		videoPic = (ImageView) header.findViewById(R.id.video_pic_iv);
		
		videoPicLayout.setVisibility(View.VISIBLE);
		
		
		// TOPIC_PIC is the cover shown over the player until tapped. Without one, only the image
		// inside is hidden, and the cover layout stays until it is tapped.
		String pic = StringHelper.convertToString(newsDetail.get("TOPIC_PIC"));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = screenWidth;
		params.height = height;
		videoPicLayout.setLayoutParams(params);
		if (StringHelper.isNotBlank(pic)) {
			ViewGroup.LayoutParams vglp = videoPic.getLayoutParams();
			vglp.width = params.width;
			vglp.height = params.height;
			videoPic.setLayoutParams(vglp);
			
			videoPic.setVisibility(View.VISIBLE);
			Glide.with(context).load(pic).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).crossFade(500).into(videoPic);
		} else {
			videoPic.setVisibility(View.GONE);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The player fragment receives the video address, the title, a visible seek bar and auto
		// start, and is added into the header's FrameLayout.
		videoPlayerFragment = new VideoPlayerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("LiveURL", palyUrl);
		bundle.putString("VideoTitle", newsTitle);
		bundle.putBoolean("ShowSeekBar", true);
		videoPlayerFragment.setArguments(bundle);
		videoPlayerFragment.setAutoStart(true);
		fragmentTransaction.add(R.id.FrameLayout,videoPlayerFragment);
		fragmentTransaction.commit();
		// Tapping the cover hides it and calls setVideoParams(null) on the player.
		videoPicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoPicLayout.setVisibility(View.GONE);
				videoPlayerFragment.setVideoParams(null);
			}
		});
		
		news_title = (TextView) header.findViewById(R.id.tv_title);
		videoTime = (TextView) header.findViewById(R.id.tv_time);
		TextView sourceTv = (TextView) header.findViewById(R.id.tv_resource);
		
		viewCount = (TextView) header.findViewById(R.id.tv_viewCount);
		
		String source = StringHelper.convertToString(newsDetail.get("NEWS_SOURCE"));
		// A missing source may arrive as the text "null"; both that and a blank value show as
		// empty.
		if(StringUtils.isBlank(source) || "null".equals(source)){
			source = "";
		}
		sourceTv.setText(source);
		news_title.setText(newsTitle);
		videoTime.setText(playTime);
		setCommentCount();
		setTitleCommnetCount();
		
		TextView content = (TextView) header.findViewById(R.id.video_content_tv);
		String communtDescrition = StringHelper.convertToString(newsDetail.get("VIDEO_DESCRIPTION"));
		
		if(StringUtils.isBlank(communtDescrition)){
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
			content.setText(communtDescrition);
		}

		// These four methods read the header view and the LOAD results. initShareAdapter uses the
		// header field directly, so header must already be assigned, as it is above.
		initAd(header);
		initVote(header);
		initRelationNews(header);
		initCommentControl(header);

		initShareAdapter();
		// The header is added here, before NewsDetailAsync first sets the adapter, which ListView
		// on older platform versions requires.
		listView.addHeaderView(header);
		
		videoPlayerFragment.resizeProtraitScreenLayout();

	}
	
	private RelativeLayout newsCommentLayout;
	/**
	 * IS_USER_COMMENT "00B" disables comments and hides both the entry frame and the comment
	 * section. "00A" enables them, and other values leave isCommentEnable as it was.
	 */
	private void initCommentControl(View headView) {
		
		commentNewsLayout = (LinearLayout) headView.findViewById(R.id.comment_news_layout);
		if("00A".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))){
			isCommentEnable = true;
			
		}else if("00B".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))){
			isCommentEnable = false;
			commentClickFrame.setVisibility(View.GONE);
			commentNewsLayout.setVisibility(View.GONE);
		}
		
		setCommentCount();
	}

	/**
	 * The ad is shown only when the server sent one, IS_USER_AD is not "00B", and SHOW_CONTENT is
	 * not blank. adIsShow becomes true as soon as an ad map exists and ads are enabled.
	 */
	private void initAd(View headView) {
		adIsShow = false;
		adLayout = (RelativeLayout) headView.findViewById(R.id.ad_layout);
		adWebView = (WebView) headView.findViewById(R.id.ad_web_view);
		
		TextView adClickTv = (TextView) headView.findViewById(R.id.ad_click_tv);
		ViewGroup.LayoutParams rlp = adLayout.getLayoutParams();
		// Ad box width is the screen width minus 30 dp, and its height is 36% of that width: 1080
		// px at density 3 gives 990 by 356.
		rlp.width = screenWidth - DisplayUtil.dip2px(context,30f);
		rlp.height = (int) (rlp.width*0.36f);
		adLayout.setLayoutParams(rlp);
		
		if("00A".equals(StringHelper.toString(newsDetail.get("IS_USER_AD")))){
			isAdEnable = true;
			
		}else if("00B".equals(StringHelper.toString(newsDetail.get("IS_USER_AD")))){
			isAdEnable = false;
		}
		
		if(newsAd != null && !newsAd.isEmpty() && isAdEnable){
			adIsShow = true;
			String showContent = StringHelper.convertToString(newsAd.get("SHOW_CONTENT"));
			String showType = StringHelper.convertToString(newsAd.get("SHOW_TYPE"));
					
					if(StringUtils.isNotBlank(showContent)){
							adLayout.setVisibility(View.VISIBLE);
							initAdWebView(adWebView);
							// SHOW_TYPE "2" means SHOW_CONTENT is an HTML fragment, which is
							// wrapped in a page with 25px line height. Any other type loads
							// SHOW_CONTENT as a URL.
							if("2".equals(showType)){
								String body = "";
								if(StringUtils.isNotBlank(showContent))
									body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">"	+ showContent + "</body></html>";
								else
									body = "<html><body style=\"LINE-HEIGHT:25px\"><p>页面信息为空，请联系管理员!</P> </body></html>";
								
								adWebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
							}else{
								adWebView.loadUrl(showContent);
							}
							
					}else{
						adLayout.setVisibility(View.GONE);
					}
		}else{
			adLayout.setVisibility(View.GONE);
		}
		// The click records an analytics event and passes the ad map to BaseActivity.openAdDesc.
		adClickTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.viewClick(context, "Event2_AD_News_page_Click");
				context.openAdDesc(newsAd);
			}
		});
	}

	/**
	 * Shows either the option list or the result list: results when the user already voted or the
	 * vote state is "00C", options otherwise. Both lists are filled, so a successful vote only has
	 * to swap their visibility.
	 */
	private void initVote(View headView) {
		voteIsShow = false;
		voteReIsShow = false;
		voteLayout = (LinearLayout) headView.findViewById(R.id.vote_layout);
		voteListView = (NoScrollListView) headView.findViewById(R.id.vote_list);
		voteTitle = (TextView) headView.findViewById(R.id.vote_title);
		voteNumber = (TextView) headView.findViewById(R.id.vote_count);
		voteBtn = (TextView) headView.findViewById(R.id.vote_btn);
		voteLayout2 = (LinearLayout) headView.findViewById(R.id.vote_layout2);
		voteTitle2 = (TextView) headView.findViewById(R.id.vote_title2);
		voteNumber2 = (TextView) headView.findViewById(R.id.vote_count2);
		voteResultListView = (NoScrollListView) headView.findViewById(R.id.vote_list2);
		voteState2 = (TextView) headView.findViewById(R.id.vote_state2);

		if (voteMap != null && !voteMap.isEmpty()) {
			voteInfo = (Map<String, Object>) voteMap.get("newsVoteInfo");
			voteList = (List<Map<String, Object>>) voteMap.get("newsVoteList");
			userVoteInfo = (Map<String, Object>) voteMap.get("userVoteInfo");
			voteStateMap = (Map<String, Object>) voteMap.get("voteState");
			

			if (voteInfo != null && !voteInfo.isEmpty()) {
				// voteState must be present whenever newsVoteInfo is, because VOTE_STATE is read
				// from it without a null check.
				voteStateString = voteStateMap.get("VOTE_STATE").toString();

				if ((userVoteInfo != null && !userVoteInfo.isEmpty())
						|| voteStateString.equals("00C")) {
					voteReIsShow = true;
					voteLayout2.setVisibility(View.VISIBLE);
				} else {
					voteIsShow = true;
					voteLayout.setVisibility(View.VISIBLE);
				}
				
				String voteTitleStr = StringHelper.convertToString(voteInfo.get("INV_VOTE_TITLE"));
				// Count at build time, captured by the vote button. After a successful vote the
				// shown count becomes voteCount + 1, so 12 becomes 13.
				final int voteCount = StringHelper.convertToInt(voteInfo.get("INV_VOTE_COUNT"));
				
				voteTitle.setText(voteTitleStr);
				voteNumber.setText(voteCount + "人参与");
				
				voteOpAdapter = new VoteOptionAdapter(context, selectedVoteItemId, voteList, voteInfo);
				voteListView.setAdapter(voteOpAdapter);
				// Tapping an option only records the selection and redraws the list; nothing is
				// sent until the vote button is pressed.
				voteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,View view, int i, long l) {
						Map<String, Object> voteItemInfo = voteList.get(i);

						selectedVoteItemId = StringHelper.convertToString(voteItemInfo.get("INV_ITEM_ID"));
						selectedVoteId = StringHelper.convertToString(voteInfo.get("INV_VOTE_ID"));
						selectedVoteItemposition = i;

						voteOpAdapter.setSelectedVoteItemId(selectedVoteItemId);
						voteOpAdapter.notifyDataSetChanged();
					}
				});

				voteTitle2.setText(voteTitleStr);
				voteNumber2.setText(voteCount + "人参与");

				// "00A" means not started, "00B" running and "00C" expired; other states leave the
				// label unchanged.
				if (voteStateString.equals("00B")) {
					voteState2.setText("投票中");
				} else if (voteStateString.equals("00C")) {
					voteState2.setText("已过期");
				} else if (voteStateString.equals("00A")) {
					voteState2.setText("未开始");
				}

				voteReAdapter = new VoteResultAdapter(context, userVoteInfo,
						voteList, voteInfo);
				voteResultListView.setAdapter(voteReAdapter);

				// Requires a selected option and then a logged-in user before calling
				// icSaveNewsVote with the cached location.
				voteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (selectedVoteItemId.isEmpty()) {
							Toast.makeText(context, "请选择投票项", Toast.LENGTH_SHORT).show();
						} else {
							if (StringHelper.isBlank(context.getUserId_2())) {
								toLogin(context);
							} else {
								new AsyncTask<Void, Void, String>() {
									private Map<String, Object> map1 = null;
									
							        protected String doInBackground(Void... params) {
										IcityDataApi api = new IcityDataApi();
										try {
											map1 = api.icSaveNewsVote(newsId,
													context.getUserId_2(), 
													Cache.LOCATION_LONGITUDE+"",
													Cache.LOCATION_LATITUDE+"",
													selectedVoteId, 
													selectedVoteItemId);
											
											return StringHelper.toString(map1.get("res_code"));
										} catch (Exception e) {
											e.printStackTrace();
										}
										return "1";
									};
									
									protected void onPostExecute(String result) {
										
										if ("0".equals(result)) {
											context.viewClick(context, "Event4_News_Vote");
											// On success the local data is updated in place: the
											// total count, the user's vote and the chosen item's
											// ITEM_COUNT. The result adapter then shows the new
											// tally without a reload.
											voteInfo.put("INV_VOTE_COUNT", voteCount + 1);
											voteNumber.setText((voteCount + 1) + "人参与");
											voteNumber2.setText((voteCount + 1) + "人参与");

											userVoteInfo = new HashMap<String, Object>();
											userVoteInfo.put("VOTE_ID", selectedVoteId);
											userVoteInfo.put("VOTE_ITEM_ID",selectedVoteItemId);

											Map<String, Object> voteItemInfoTemp = voteList.get(selectedVoteItemposition);

											voteItemInfoTemp.put("ITEM_COUNT", StringHelper.convertToInt(voteItemInfoTemp.get("ITEM_COUNT")) + 1);
											voteList.set(selectedVoteItemposition, voteItemInfoTemp);

											if(voteReAdapter != null){
												voteReAdapter.setVoteUserInfo(userVoteInfo);
												voteReAdapter.notifyDataSetChanged();
											}
											voteIsShow = false;
											voteReIsShow = true;

											voteLayout.setVisibility(View.GONE);
											voteLayout2.setVisibility(View.VISIBLE);
											
										} else {
											if (map1 != null) {
												Toast.makeText(context,
														StringHelper.convertToString(map1.get("res_msg")),
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(context, "投票出错，请联系管理员", Toast.LENGTH_SHORT).show();
											}
										}
									};
									
								}.execute();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Related news maps are converted to IndexNews once, and a click opens the item at that
	 * position through BaseActivity.openNews. With no related news, the section is hidden and
	 * relationIsShow stays false.
	 */
	private void initRelationNews(View headView) {
		
		relationIsShow = false;
		
		relationNewsLayout = (LinearLayout) headView.findViewById(R.id.relation_news_layout);
		relationNewsListView = (NoScrollListView) headView.findViewById(R.id.relation_news_list);

		if (relationNewsList != null && relationNewsList.size() > 0) {
			relationIsShow = true;
			
			final ArrayList<IndexNews> newsList = new ArrayList<IndexNews>();
			for(Map<String, Object> news : relationNewsList){
				
				IndexNews n = context.mapObject2IndexNews(news);
				newsList.add(n);
			}
			
			RelationNewsAdapter newsAdapter = new RelationNewsAdapter(
					context, newsList);
			relationNewsListView.setAdapter(newsAdapter);
			relationNewsListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
								IndexNews news = newsList.get(position);
								context.openNews(context, news);
						}
					});
		} else {
			relationNewsLayout.setVisibility(View.GONE);
		}
	}

	private boolean shareIsShow = false;
	GridView shareGridView;
	private ShareGridAdapter shareGridAdapter;
	/**
	 * Builds the three share cells from the parallel icon and name arrays. Positions 0, 1 and 2
	 * map to WechatMoments, Wechat and SinaWeibo, and each opens the share dialog for that
	 * platform.
	 */
	private void initShareAdapter() {
		shareIsShow = true;
		shareInPageLayout = (LinearLayout) header.findViewById(R.id.share_news_layout);
		shareGridView = (GridView) header.findViewById(R.id.news_share_gridview);
		
		shareDataList = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < ShareIcon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", ShareIcon[i]);
			map.put("text", ShareIconName[i]);
			shareDataList.add(map);
		}

		shareGridAdapter = new ShareGridAdapter(context, shareDataList);
		shareGridView.setAdapter(shareGridAdapter);
		shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String platformName = "";
				switch (position) {
				case 0:
					platformName = WechatMoments.NAME;
					showNewsShare(platformName);
					break;
				case 1:
					platformName = Wechat.NAME;
					showNewsShare(platformName);
					break;
				case 2:
					platformName = SinaWeibo.NAME;
					showNewsShare(platformName);
					break;
				}

			}
		});
	}

	/**
	 * Fills a one-key share dialog from newsDetail: the URL-decoded NEWS_TITLE as the title (the
	 * app name when blank), SHORT_URL as the link, the configured share image, and the cached
	 * location. setPlatform skips the platform chooser.
	 */
	private void showNewsShare(String platformName) {
		ShareSDK.initSDK(this);

		shareImg = Configuration.getShareImg();
		shareUrl = StringHelper.convertToString(newsDetail.get("SHORT_URL"));
		
		if (shareUrl == null && StringHelper.isBlank(shareUrl)){
			shareUrl = "";
		}
		
		// shareCon gets the decoded title appended here and is cleared after the dialog is shown.
		shareCon = shareCon+ EncodeUtils.urlDecode((String) newsDetail.get("NEWS_TITLE"));

		OnekeyShare oks = new OnekeyShare();

		oks.setAddress("");
		if (StringUtils.isNotBlank(newsDetail.get("NEWS_TITLE").toString())) {
			oks.setTitle(EncodeUtils.urlDecode((String) newsDetail.get("NEWS_TITLE")));
		} else {
			oks.setTitle(getResources().getString(R.string.app_name));
		}
		oks.setTitleUrl(shareUrl);
		oks.setText(shareCon);
		oks.setImageUrl(shareImg);
		oks.setUrl(shareUrl);
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);
		
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);

		oks.setSilent(false);
		oks.setCallback(pfaListener);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		if (platformName != null) {
			oks.setPlatform(platformName);
		}
		ShareContentCustomizeCallback customizeCallback = new ShareContentCustomizeDemo();
		oks.setShareContentCustomizeCallback(customizeCallback);
		oks.show(this);
		
		shareCon = "";
		context.viewClick(context, "Event4_News_Share");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initAdWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setSavePassword(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(false);
	}
	
	
	/**
	 * onShare is empty, so content goes out exactly as it was set on OnekeyShare.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback{
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}
	}

	/**
	 * Each cell is a third of the screen width minus 40 dp: 1080 px at density 3 gives (1080 −
	 * 120) / 3 = 320 px.
	 */
	class ShareGridAdapter extends BaseAdapter {

		LinearLayout.LayoutParams params;
		private BaseActivity mContext;
		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();

		public ShareGridAdapter(BaseActivity context,
				ArrayList<Map<String, Object>> drawableList) {
			mDrawableList = drawableList;
			mContext = context;
			mInflater = LayoutInflater.from(context);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
		}

		@Override
		public int getCount() {
			return mDrawableList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDrawableList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Map<String, Object> map = mDrawableList.get(position);

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_share_item_layout,null);
				viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.share_item_image);
				convertView.setTag(viewHolder);
				int width = (ScreenParamUtil.GetScreenWidthPx(mContext) - DisplayUtil.dip2px(mContext,40)) / 3;
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(lp);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The "image" value is a drawable resource id stored as an Integer and parsed back
			// from its text form.
			viewHolder.appIcon.setImageResource(Integer.parseInt(map.get("image").toString()));

			return convertView;

		}

		private class ViewHolder {
			private ImageView appIcon;
		}
	}
	
	/**
	 * Returns the draft as HTML: a colored label followed by the draft text in light gray.
	 */
	private Spanned initCaogao(String draft) {
		String str = "<font color='#F05014'>[草稿]</font><font color='#cacaca'>"
				+ draft + "</font>";
		return Html.fromHtml(str);
	}
	
	/**
	 * Handles rotation without recreating the activity: landscape switches to full screen
	 * playback, and portrait switches back. Exceptions are caught, as when a rotation comes before
	 * the header and player exist.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {

		if (mVideoView != null)
			mVideoView.setVideoLayout(mLayout,0);
		
		super.onConfigurationChanged(newConfig);
		
		try {
			// The player's height is captured on the first change and never overwritten.
			if(videoDefaultHeight == 0) {
				videoDefaultHeight = videoPlayerFragment.getView().getHeight();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		if (this.header != null) {
			RelativeLayout blackLayout=(RelativeLayout)this.header.findViewById(R.id.VideoBlackBg_ScreenChange);
			// The black layer consumes every touch, so nothing under it reacts while it covers the
			// screen.
			blackLayout.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		try {
			if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				fullScreenVideo(true);
			} else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
				fullScreenVideo(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Opens the inline reply box, with the picture button shown only for commentType "00C". A
	 * nickname sets the hint to a reply label with the masked nick, a blank non-null nick clears
	 * the hint, and null keeps the current hint. The expression panel is closed and faceFlag
	 * reset.
	 */
	private void showCommentInput(String userNick) {
		try {
			visitRl.setVisibility(View.VISIBLE);
			commentLine.setVisibility(View.GONE);
			commentContainer.setVisibility(View.VISIBLE);
			if ("00C".equals(commentType)) {
				picButtonImg.setVisibility(View.VISIBLE);
			} else {
				picButtonImg.setVisibility(View.GONE);
			}
			commentContent.requestFocus();

			if (StringHelper.isNotBlank(userNick)) {
				String s = StringHelper.hideMobileNumber(userNick);
				commentContent.setHint("回复:" + s);
			} else if(userNick != null){
				commentContent.setHint("");
			}
			InputMethodManager inputManager = (InputMethodManager) commentContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentContent, 0);

			faceContainer.setVisibility(View.GONE);
			faceFlag = "0";
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the overlay and the keyboard and clears the hint; the typed text stays. Flag 2 is
	 * HIDE_NOT_ALWAYS.
	 */
	private void hideCommentInput() {
		try {
			visitRl.setVisibility(View.GONE);
			commentContent.setHint("");
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// Splits the expressions into pages, each ending with a backspace item
	private List<List<Expression>> initGridViewData() {

		// With 50 expressions at 23 per page, indices 0, 23 and 46 start pages, so the pages hold
		// 23, 23 and 4 expressions, each followed by backspace. An empty expression list gives no
		// pages.
		List<List<Expression>> lists = new ArrayList<List<Expression>>();
		List<Expression> list = null;
		for (int i = 0; i < expressionList.size(); i++) {
			
			// A new page starts at each multiple of pageExpressionCount, and the page before it is
			// closed with the backspace item.
			if (i % pageExpressionCount == 0) {
				if (list != null) {
					list.add(new Expression(-1, "backSpace"));
					lists.add(list);
				}
				list = new ArrayList<Expression>();
			}

			list.add(expressionList.get(i));
			// The last expression closes the final page, which may be short.
			if (i >= expressionList.size() - 1) {
				list.add(new Expression(-1, "backSpace"));
				lists.add(list);
			}

		}
		return lists;
	}


	/**
	 * Switches between the keyboard and the expression panel; faceFlag tracks which one is active,
	 * and the button icon shows the other choice.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (faceFlag.equals("0")) {
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				faceButtonImg.setImageResource(R.drawable.keyboard);

				// The panel appears after 200 ms, which gives the keyboard time to close first.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						faceContainer.setVisibility(View.VISIBLE);
					}
				}, 200);
				faceFlag = "1";

			} else {
				commentContent.requestFocus();
				imm.showSoftInput(commentContent, 0);
				faceButtonImg.setImageResource(R.drawable.smile);
				faceContainer.setVisibility(View.GONE);
				faceFlag = "0";
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The expression pager is built once; myPagerAdapter stays non-null afterwards, so later
		// resumes skip this block.
		if (null == myPagerAdapter) {
			lists = initGridViewData();
			grids = new ArrayList<GridView>();
			int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
			int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
			int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
			for (int i = 0; i < lists.size(); i++) {
				final List<Expression> l = lists.get(i);
				if (null != l) {
					final GridView gv = new GridView(activity);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					gv.setLayoutParams(lp);
					gv.setNumColumns(columns);
					gv.setGravity(Gravity.CENTER);
					gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
					gv.setHorizontalSpacing(gv_spacing);
					gv.setVerticalSpacing(gv_spacing);
					
					final ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(activity, l);
					gv.setAdapter(expressionImageAdapter);
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Each page's adapter yields Expression items; a negative drawable id
							// marks the backspace item added by initGridViewData.
							Expression e = (Expression) gv.getItemAtPosition(arg2);
							Log.v("_____________", "点击表情_"+e.code);
							// Edits happen at the cursor, and content_forward is the text before
							// it.
							int index = commentContent.getSelectionStart();
							Editable edit = commentContent.getEditableText();
							String content_all = edit.toString();
							String content_forward = content_all.substring(0, index);
							Log.v("_____________", "content_all = " + content_all +"|"
									+ "content_forward = " + content_forward +"|");
							// Expression codes are "[#" followed by a digit from 1 to 9, an
							// optional second digit and "]", so they are 4 or 5 characters long,
							// as in [#7] or [#12].
							String reg = "\\[#[1-9][0-9]?\\]";
							
							if (e.getDrableId() < 0) {
								// Backspace: remove a whole expression code if one ends at the cursor
								if (index > 0) {
									boolean delExpression = false;
									Pattern p = Pattern.compile(reg);
									Matcher matcher = p.matcher(content_forward);
									// The search starts 4 characters back when exactly 4
									// characters precede the cursor, and 5 back otherwise. For
									// "hi[#12]", the search from index 2 finds [#12], which ends
									// at the cursor, so all 5 characters are deleted.
									if (content_forward.length() >= 4) {
										if (content_forward.length() == 4) {
											if (matcher.find(content_forward.length() - 4)) {
												String flag = matcher.group();
												if (content_forward.substring(
														content_forward.length()
																- flag.length(),
														content_forward.length())
														.equals(flag)) {
													delExpression = true;
													edit.delete(index- flag.length(),index);
												}
											}
										} else {
											if (matcher.find(content_forward.length() - 5)) {
												String flag = matcher.group();
												if (content_forward.substring(
														content_forward.length()
																- flag.length(),
														content_forward.length())
														.equals(flag)) {
													delExpression = true;
													edit.delete(index- flag.length(),index);
												}
											}
										}
									}
									// When no expression code sits right before the cursor, only
									// one character is deleted.
									if (!delExpression)
										edit.delete(index - 1, index);
								}
								
							} else {												

								// Inserting an expression puts its code text in the field with a
								// 50x50 image span over it, so the text that is sent is still the
								// code.
								Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), e.drableId);
								bitmap = Bitmap.createScaledBitmap(bitmap, 50,50, true);
								ImageSpan imageSpan = new ImageSpan(context,bitmap);
								SpannableString spannableString = new SpannableString(e.code);
								spannableString.setSpan(imageSpan, 0,e.code.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								Log.v("_____________", "spannableString="+spannableString.toString() + "__index="+index);
								// A cursor at or past the end appends the code; otherwise the code
								// is inserted at the cursor.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Four results are handled here: picked pictures, the edited preview list, a camera
		// capture, and a comment from the publish screen.
		if (requestCode == RESULT_PICS_OK_CODE && resultCode == RESULT_PICS_OK_CODE ) {
			
			tmpArrayList = new ArrayList<String>();
			tmpArrayList = data.getStringArrayListExtra(RESULT_PICS_ARRAY);
			String times = "";
			String fileName = "";
        	String fileNames = "";
        	String tempStr = "";
        	
        	if(tmpArrayList!=null&&tmpArrayList.size()>0){
        		for (int i = 0; i < tmpArrayList.size(); i++) {
        			// GIFs are kept as they are. Other pictures are compressed into the cache as
        			// pub_msg_<time>-<i>.jpg, and that file is passed through newCompressImage
        			// once more under the same name before its path is added.
        			if(tmpArrayList.get(i).contains(".gif") || tmpArrayList.get(i).contains(".GIF")){
        				compressArrayList.add(tmpArrayList.get(i));
        			}else{
        				times = TimeHelper.getCurrentCompactTimeToMillisecond();
                    	fileName = "pub_msg_" + times + "-";
                    	fileNames = fileName + i + ".jpg";
        				tempStr =  newCompressImage(tmpArrayList.get(i), fileNames);
        				if(StringUtils.isNotBlank(tempStr)){
        					compressArrayList.add(newCompressImage(tempStr, fileNames));
        				}
        			}
				}
        	}
        	
		}

		if (requestCode == RESULT_PICS_VIEW_CODE && resultCode == RESULT_PICS_VIEW_CODE ) {
			// The preview returns the remaining pictures, which replace the current list.
			compressArrayList = data.getStringArrayListExtra(RESULT_PICS_ARRAY);
			
		}
		
		// A successful capture is queued in Bimp.drr while fewer than 9 pictures are queued.
		// Compression happens on the next gridAdapter.update, which onRestart calls.
		if (requestCode == TAKE_PICTURE && Bimp.drr.size() < 9&& resultCode == RESULT_OK) {
			Bimp.drr.add(path);
		}
		
		if(requestCode==20003&&resultCode==20004){
			Bundle extras = new Bundle();
			extras = data.getExtras();
			// The publish screen returns a ResultMap whose Comment entry has the same shape as an
			// item of commentList.
			Map<String, Object> comment = (Map<String, Object>) ((Map<?, ?>)extras.getSerializable("ResultMap")).get("Comment");
			
			commentList.add(0,comment);
			
			if(adapter != null){
				adapter.notifyDataSetChanged();
				// After 300 ms the list moves to position 1, where the new comment sits just below
				// the header.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(1);
					}
				}, 300);
			}else{
				// If no page was ever loaded, the adapter is created here, holding only the new
				// comment.
				adapter = new CommentAdapter();
				listView.setAdapter(adapter);
			}
			
			if(StringHelper.isBlank(count) || "null".equals(count)){
				count = "0";
			}
			
			// For example, "5" becomes "6"; the count badge and the header label are refreshed
			// from it.
			count = String.valueOf(Integer.parseInt(count)+1);
			setCommentCount();
			setTitleCommnetCount();
		}
	}
	

	@Override
	public void onBackPressed() {
		// The first back press closes the expression panel; only a second one leaves the screen.
		if (faceContainer.getVisibility() == View.VISIBLE) {
			faceContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onRestart() {
		// Compresses any pictures added to Bimp.drr while another screen was in front, such as the
		// camera or the album list.
		gridAdapter.update();
		super.onRestart();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.main_in, R.anim.weather_out);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared state this screen owns: Cache.context, the static Bimp queue and
		// index, and any compressed copies still attached, so the next screen starts with no
		// pending pictures.
		super.onDestroy();
		Cache.context = null;
		if(win!=null&&win.isShowing()){
			win.dismiss();
		}
		Bimp.max = 0;
		if(Bimp.drr.size() > 0){
			Bimp.drr.clear();
		}
		if(compressArrayList!=null&& compressArrayList.size()>0){
			deleteFile(compressArrayList);
		}
		compressArrayList = new ArrayList<String>();
		
		stopLoadingDialog();
	}
	


	/**
	 * Full-screen chooser shown from the bottom with camera, album and cancel buttons; each button
	 * also dismisses it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows,null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable lets outside touches dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The album list is started without a request code, so this screen reads no
					// result from it; onRestart refreshes the grid from Bimp.drr. max_size 3
					// matches the grid's three slots.
					Intent intent = new Intent(IndexNewsVideoActivity.this,PicListActivity.class);
					intent.putExtra("max_size", 3);
					startActivity(intent);
					
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	/**
	 * Request code for the camera capture.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Grid of pending pictures with a trailing add cell. It also owns the background compression
	 * that turns Bimp.drr paths into entries of compressArrayList.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;
		private int selectedPosition = -1;
		
		
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}
		public void setShape(boolean shape) {
			this.shape = shape;
		}
		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// An add cell follows the pictures while fewer than 3 are attached: 2 pictures give 3
			// cells, and 3 pictures give 3 cells with no add cell.
			int count = compressArrayList.size();
			if (count < 3) {
				count = count + 1;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Square cells, each a third of the screen width minus 19 dp.
			int width = (screenWidth - DisplayUtil.dip2px(activity, 19))/3; 
			
			ViewGroup.LayoutParams para1 = holder.image.getLayoutParams();
			para1.height = width;
			para1.width = width;
			holder.image.setLayoutParams(para1);
			// The cell just after the last picture is the add cell.
			if (position == compressArrayList.size()) {
				Glide.with(context).load(R.drawable.news_add_pic_icon).into(holder.image);
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				Glide.with(context).load(compressArrayList.get(position)).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).crossFade(500).into(holder.image);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
		
		/**
		 * Created on the main thread together with the adapter, so message 1 refreshes the grid on
		 * the UI thread even when it is sent from the compression thread.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					gridAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
		/**
		 * Posts the add to the main thread, so compressArrayList changes only there, where the
		 * adapter also reads it.
		 */
		private void addOnUiThread(final String item) {
			handler.post(new Runnable() {
				public void run() {
					compressArrayList.add(item);
				}
			});
		}
		// Compresses the pictures picked so far on a background thread
		public void loading() {
			// Bimp.max is the index of the next path in Bimp.drr to process: with 3 queued paths
			// and max at 1, paths 1 and 2 are handled and max ends at 3. Synchronizing on the
			// adapter keeps two update calls from processing the same index.
			new Thread(new Runnable() {
				public void run() {
					synchronized (GridAdapter.this) {
					String fileName = "";
					String fileNames = "";
					String tempStr = "";
					while (Bimp.max < Bimp.drr.size()) {
						if (Bimp.max < Bimp.drr.size()) {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							
							if(path.contains(".gif") || path.contains(".GIF")){
								addOnUiThread(path);
							}else{
	                        	String times = TimeHelper.getCurrentCompactTimeToMillisecond();
	                        	fileName = "pub_msg_" + times + "-";
	                        	fileNames = fileName + Bimp.max + ".jpg";
	                        	// Compressed into the cache and then passed through once more
	                        	// under the same name. A null result skips the picture but still
	                        	// advances Bimp.max.
	                        	tempStr =  newCompressImage(path, fileNames);
	        					if(StringUtils.isNotBlank(tempStr)){
	        						addOnUiThread(newCompressImage(tempStr, fileNames));
	                        	}
							}
							
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
					// A final refresh is sent even when nothing was queued.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					}
				}
			}).start();
		}

	}
	
	/**
	 * Publishes the comment text along with the reply fields, the upload response and the cached
	 * location, then updates the list according to commentType.
	 */
	public class AsySavePublishMessage extends AsyncTask<String, Void, String>{
		private Map<String, Object> map = null;
		private String c;
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在发布,请稍候...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			
			c=params[0];
			Log.e("AsySavePublishMessage", c);
			try {
				map = api.newsComment(getUserId_2(),
						c,
						newsId,
						getUserNick(),
						serverResponse,
						reUserId,
						commentType,
						reUserNick,
						Cache.LOCATION_LONGITUDE+"",
						Cache.LOCATION_LATITUDE+"",
						recommentId);
				
				return StringHelper.toString(map.get("res_code"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Exceptions return "1"; onPostExecute then shows the server message if map was
			// filled, or a fixed failure text otherwise.
			return "1";
		}
		
		@Override
		protected void onPostExecute(String result) {
			String msg = "发布失败!";
			if (map != null && !map.isEmpty()) {
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			
			if ("0".equals(result)) {
				// Comments of at least 5 characters also report a task completion on the shared
				// thread pool.
				if(c.length()>=5){
				threadPool.execute(new Runnable() {
					public void run() {
						try {
							sendTaskComplate(1, "620020");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});				
				}
				
				context.viewClick(context, "Event4_News_Commend");
				
				Map<String, Object> comment = (Map<String, Object>) ((Map<?, ?>) map.get("Comment"));
				
				// New main comments go to the top of the list and raise the count. A "00B" reply
				// replaces the main comment at mainCommPosition with the returned Comment and
				// leaves the count unchanged.
				if("00C".equals(commentType) || "00A".equals(commentType)){
					commentList.add(0, comment);
					
					if(adapter != null){
						adapter.notifyDataSetChanged();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(1);
							}
						}, 300);
					}else{
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
					}
					
					if(StringHelper.isBlank(count) || "null".equals(count)){
						count = "0";
					}
					
					count = String.valueOf(Integer.parseInt(count)+1);
					setCommentCount();
					setTitleCommnetCount();
				}else if("00B".equals(commentType)){
					Log.e("mainCommPosition:", ""+mainCommPosition);
					if(mainCommPosition != -1){
						commentList.set(mainCommPosition, comment);
						
						if(adapter != null){
							adapter.notifyDataSetChanged();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The +1 skips the header row.
									listView.setSelection(mainCommPosition+1);
								}
							}, 300);
						}else{
							adapter = new CommentAdapter();
							listView.setAdapter(adapter);
						}
					}
				}
				// On success the input is reset and closed; on failure the text stays for another
				// try.
				btn_send.setClickable(true);
				hideCommentInput();
				commentContent.setText("");
				commentContainer.setVisibility(View.GONE);
				commentLine.setVisibility(View.VISIBLE);
			}
			// On both outcomes the toast shows the server message, or the default failure text
			// when no map came back.
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
		}

		
	}
	

	/**
	 * Record which optional header sections were shown, so fullScreenVideo can hide and restore
	 * exactly those.
	 */
	private boolean voteIsShow = false;
	private boolean voteReIsShow = false;
	private boolean relationIsShow = false;
	private boolean adIsShow = false;
	
	/**
	 * Loads either the news detail with the first comment page (argument LOAD) or the next comment
	 * page (no argument).
	 */
	private class NewsDetailAsync extends AsyncTask<String, Void, Map<String, Object>> {
		private String type = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks the scroll listener from starting another request while this one runs.
			loadFlag = false;
			
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			
			if(params!=null&&params.length>0){
				type = params[0];
			}
			
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> newsCommentDetail = null;
			try {
				String endTime = "";
				// The paging key is the CREATE_TIME of the last loaded main comment. A LOAD, or an
				// empty list, sends an empty end time to get the first page.
				if(!LOAD.equals(type)&&commentList.size()>0){
					 endTime = StringHelper.convertToString(((Map<String, Object>) commentList.get(commentList.size()-1).get("MainComm")).get("CREATE_TIME"));
				}
				
				
				newsCommentDetail = api.getNewsCommentDetail(pageSize+"",
						newsId,
						endTime,
						getUserId_2(),
						Cache.LOCATION_LONGITUDE+"",
						Cache.LOCATION_LATITUDE+"");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception leaves this null, which onPostExecute handles as a failed load.
			return newsCommentDetail;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			if (result != null) {
				// The footer is removed before each result is handled and added back below only
				// for a full page; the removal happens only once an adapter exists.
				if(adapter != null && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footView);
				}
				
				if(LOAD.equals(type)){
					newsDetail = (Map<String, Object>) result.get("newsDetail");
					// A news the server no longer has comes without its detail, which the header,
					// the player and sharing read: nothing is built.
					if (newsDetail == null) {
						dismissLoadingDialog();
						return;
					}
					setShareId(newsId);
					isColl = StringHelper.convertToString(result.get("isColl"));
					if ("1".equals(isColl)) {
						newsCollectBtn.setImageResource(R.drawable.news_collected_icon);
					} else {
						newsCollectBtn.setImageResource(R.drawable.news_collect_icon);
					}
					
					Map<String, Object> adMap = (Map<String, Object>) result.get("News_ad");
					if(adMap != null && !adMap.isEmpty()){
						newsAd = adMap;
					}
					
					List<Map<String, Object>> reNews = (List<Map<String, Object>>) result.get("RelationNews");
					if(reNews != null && reNews.size()>0){
						// Related news are appended, and only the LOAD response adds them.
						relationNewsList.addAll(reNews);
					}
					
					Map<String, Object> vote = (Map<String, Object>) result.get("newsVote");
					if(vote !=null && !vote.isEmpty()){
						voteMap = vote;
					}
					
					// A blank video address is replaced by a fixed fallback address before the
					// player is created.
					palyUrl = StringHelper.convertToString(newsDetail.get("NEWS_VEDIO_URL"));
					if (StringHelper.isBlank(palyUrl)) {
						palyUrl = "http://www.baidu.com";
					}
					playTime = TimerConversStrHelper.getTimeStr(StringHelper.toString(newsDetail.get("CREATE_TIME")));
					count = StringHelper.convertToString(newsDetail.get("COMMENT_COUNT"));
					if(StringHelper.isBlank(count)){
						count = "0";
					}
				}
				
				List<Map<String, Object>> temp = (List<Map<String, Object>>) result.get("Comment");
				// A page as long as pageSize means more may follow. With pageSize 10, 10 comments
				// add the footer and re-enable paging, while 7 end paging.
				if (temp != null && temp.size() >= pageSize) {
					listView.addFooterView(footView);
					loadFlag = true;
				}else{
					loadFlag = false;
				}
				
				if(temp != null)
					commentList.addAll(temp);
				
				// The header is built after the comments are added and before the adapter is first
				// set.
				if(LOAD.equals(type)){
					initHeadView();
				}
				
				if(adapter == null){
					adapter = new CommentAdapter();
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
			}else{
				// A failed request re-enables paging, so the next idle scroll retries. A failed
				// LOAD also hides the list and shows a spinning reload view whose tap repeats the
				// LOAD.
				loadFlag = true;
				if(LOAD.equals(type)){
					
					reloadLayout.setVisibility(View.VISIBLE);
					// Turns from 360 to 0 degrees about the view's center every 500 ms, repeating
					// without end.
					RotateAnimation ra = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setRepeatCount(-1);
					ra.setDuration(500);
					LinearInterpolator lin = new LinearInterpolator();
					ra.setInterpolator(lin);
					reloadImage.startAnimation(ra);
					
					reloadLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							reloadLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							new NewsDetailAsync().execute(LOAD);
						}
					});
					
					listView.setVisibility(View.GONE);
					commentContainer.setVisibility(View.GONE);
				}
			}
			
			dismissLoadingDialog();
		}
	}
	
	/**
	 * Argument that marks the initial request in NewsDetailAsync.
	 */
	private static final String LOAD = "LOAD";
	
	
	/**
	 * Shows main comments with their praise names, replies and up to three images; with no
	 * comments it shows a single empty placeholder row.
	 */
	private class CommentAdapter extends BaseAdapter {

		
		int expression_wh = -1;
		public CommentAdapter(){
			// Square size in pixels of inline expression images, taken from chat_expression_wh.
			expression_wh = (int) (getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh));
			
		}
		
		@Override
		public int getCount() {
			// Returns 1 for an empty list, so the placeholder row can be shown.
			return commentList != null && commentList.size() != 0 ? commentList.size() : 1;
		}
		
		private class ViewHolder {
			TextView time, content,likeCount ,delTv ,lineMain,line,replyText ,shieldTv;
			ImageView headView;
			ImageView image11,image12,image13;
			NoScrollListView subCommentList;
			LinearLayout imageLL;
			private FrameLayout commentLikeRl,replyMainCommnetBtn;
			TextView  nickName;
			private RelativeLayout praiseNickFrame,subCommnetFrame;
			TextView praiseNickText;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Spaces and newlines become &nbsp; and <br/> so that Html.fromHtml keeps them. This must
		 * run before msgConvert, because the <img src="..." /> tags it adds contain spaces that
		 * would otherwise be turned into &nbsp;.
		 */
		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}
		
		/**
		 * True when the given user id appears as USER_ID in the praise list; a null list gives
		 * false.
		 */
		private boolean isUserPraisedThisComment(String UserID,List<Map<String, Object>> praiseList){
			if(praiseList!=null){
			for(int i=0;i<praiseList.size();i++){	
				String tempid=StringHelper.convertToString(praiseList.get(i).get("USER_ID"));
				if(UserID.equals(tempid)){
					return true;
				}
			}
			}
			return false;
		}
		
		/**
		 * True when commId is recorded in userLikeList, which holds the comments praised during
		 * this session.
		 */
		private boolean isUserPraisedThisComment(String commId){
			if (userLikeList.size() != 0) {
				for (int i = 0; i < userLikeList.size(); i++) {
					if (commId.equals(userLikeList.get(i).get("COM_ID").toString())) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Joins up to MAX_PRAISE_NICK_NUM masked nicknames with "、". Blank nicknames become "oo",
		 * and an empty or null list gives "".
		 */
		private String reorganizePraiseNick(List<Map<String, Object>> praiseList){
			
			String result="";
			if(praiseList!=null && praiseList.size()>0){
				String tempNick = StringHelper.convertToString(praiseList.get(0).get("USER_NICK"));
				if(StringHelper.isNotBlank(tempNick)){
					tempNick = StringHelper.hideMobileNumber(tempNick);
				}else{
					tempNick = "oo";
				}
				
				result = tempNick;
				for(int i=1;i<praiseList.size() && i< MAX_PRAISE_NICK_NUM;i++){
					
					tempNick = StringHelper.convertToString(praiseList.get(i).get("USER_NICK"));
					
					if(StringHelper.isNotBlank(tempNick)){
						tempNick = StringHelper.hideMobileNumber(tempNick);
					}else{
						tempNick = "oo";
					}
					result = result+"、";
					result = result+tempNick;
				}
				if(praiseList.size()>MAX_PRAISE_NICK_NUM){
					result = result+"...";
				}
			}
			return result;
		}
		
		/**
		 * Replaces every expression code with an img tag whose src is the drawable resource id,
		 * which imageGetterResource turns back into a drawable. htmlEncode leaves the bracket and
		 * # characters of the codes unchanged, so the codes survive replaceSpaceToCode.
		 */
		private String msgConvert(String content) {
			expressionList = Cache.FACE_LIST;
			
			if(null == expressionList || expressionList.size() == 0){
				expressionList = InitExpression.initExpression();
			}
			for (int i = 0; i < expressionList.size(); i++) {
				content = content.replace(expressionList.get(i).code, "<img src=\""+ expressionList.get(i).drableId + "\" />");
			}
			return content;
		}
		
		final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// source is the resource id written into the tag by msgConvert.
				int rId = Integer.parseInt(source);
				Drawable drawable = getApplicationContext().getResources().getDrawable(rId);
				drawable.setBounds(0, 0,expression_wh, expression_wh);
				return drawable;
			}
		};
		

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView,	final ViewGroup parent) {
			final ViewHolder holder;
			View view;
			
			if (commentList != null && commentList.size() != 0) {
				// A recycled view without a tag is the empty placeholder, so it is discarded and a
				// comment row is inflated instead.
				if (convertView != null && convertView.getTag() == null) {
					convertView = null;
				}
				final Map<String, Object> commentMap = commentList.get(position) ;
				
				final Map<String,Object> mainComment=(Map<String,Object>)commentMap.get("MainComm");
				
				final List<Map<String,Object>> subComments=(List<Map<String,Object>>)commentMap.get("SubComm");
				
				final List<Map<String, Object>> praiseList=(List<Map<String, Object>>)commentMap.get("PraiseList");
				
				if (convertView == null) {
					view = View.inflate(context, R.layout.item_news_comment_layout, null);
					holder = new ViewHolder();
					holder.headView = (ImageView) view.findViewById(R.id.user_head_img);
					holder.nickName = (TextView) view.findViewById(R.id.user_nick_tv);
					holder.time = (TextView) view.findViewById(R.id.comment_time_tv);
					holder.delTv = (TextView) view.findViewById(R.id.comment_del_tv);
					holder.content = (TextView) view.findViewById(R.id.comment_content_tv);
					holder.likeCount = (TextView) view.findViewById(R.id.comment_like_count_tv);
					holder.subCommentList = (NoScrollListView) view.findViewById(R.id.sub_comment_list);
					holder.imageLL = (LinearLayout) view.findViewById(R.id.image_line1);
					holder.image11 = (ImageView) view.findViewById(R.id.image11);
					holder.image12 = (ImageView) view.findViewById(R.id.image12);
					holder.image13 = (ImageView) view.findViewById(R.id.image13);
					holder.line = (TextView) view.findViewById(R.id.line);
					holder.lineMain= (TextView) view.findViewById(R.id.main_comment_line);
					holder.commentLikeRl = (FrameLayout) view.findViewById(R.id.comment_like_layout);
					holder.replyMainCommnetBtn = (FrameLayout) view.findViewById(R.id.comment_reply_maincommmnt_btn);
					holder.subCommnetFrame = (RelativeLayout) view.findViewById(R.id.sub_comment_frame);
					holder.praiseNickFrame = (RelativeLayout) view.findViewById(R.id.praise_nick_frame);
					holder.praiseNickText = (TextView) view.findViewById(R.id.praise_nick_text);
					holder.replyText=(TextView) view.findViewById(R.id.comment_reply_maincommmnt_text);
					holder.shieldTv = (TextView) view.findViewById(R.id.comment_shield_tv);
					
					
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				
				holder.headView.setBackgroundResource(R.drawable.head_default);
				holder.headView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
				final String commState = StringHelper.convertToString(mainComment.get("STATE"));

				// Admins see a shield label on comments that have a user id: "00A" offers
				// shielding, and "00B" offers unshielding.
				if(StringHelper.isNotBlank(userId)&&StringHelper.isNotBlank(getUserId_2())&&isAdmin()){
					holder.shieldTv.setVisibility(View.VISIBLE);
					if("00A".equals(commState)){
						holder.shieldTv.setText("屏蔽");
					}else if("00B".equals(commState)){
						holder.shieldTv.setText("取消屏蔽");
					}
				}else{
					holder.shieldTv.setVisibility(View.GONE);
				}
				holder.shieldTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.showConfirm(new BaseActivity.ConfirmInterface() {
							@Override
							public void confirm() {
								new AsyncTask<Void, Void, String>() {
									private Map<String, Object> map = null;
									String stateTemp="";

									@Override
									protected void onPreExecute() {
										super.onPreExecute();

										stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
										if("00A".equals(stateTemp)){
											context.startLoadingDialog(context, "正在屏蔽,请稍候...");
										}else if("00B".equals(stateTemp)){
											context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
										}
									}

									@Override
									protected String doInBackground(Void... params) {
										IcityDataApi api = new IcityDataApi();
										try {
											map = api.shieldComment(getUserId_2(),StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")));
											return StringHelper.toString(map.get("res_code"));
										} catch (Exception e) {
											e.printStackTrace();
										}
										return "1";
									}

									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {
											Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();

											// On success the local STATE is toggled between "00A"
											// and "00B" and the row is redrawn.
											stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
											if("00A".equals(stateTemp)){
												((Map<String, Object>)commentList.get(position).get("MainComm")).put("STATE", "00B");
											}else if("00B".equals(stateTemp)){
												((Map<String, Object>)commentList.get(position).get("MainComm")).put("STATE", "00A");
											}
											adapter.notifyDataSetChanged();

										} else if (map != null) {
											Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "屏蔽出错，请联系管理员", Toast.LENGTH_SHORT).show();
										}
										dismissLoadingDialog();
									}
								}.execute();
							}
							@Override
							public void cancle() {
							
							}
						}, "00A".equals(commState) ? "确定要 屏蔽 该条评论吗":"确定要 取消屏蔽 该条评论吗");
					}
				});
				
				// Delete is offered to the comment's author and to admins.
				if((StringHelper.isNotBlank(userId) && StringHelper.isNotBlank(getUserId_2()) && userId.equals(getUserId_2()))||isAdmin()){
					holder.delTv.setVisibility(View.VISIBLE);
				}else{
					holder.delTv.setVisibility(View.GONE);
				}
				
				holder.delTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.showConfirm(new BaseActivity.ConfirmInterface() {
							
							@Override
							public void confirm() {
								new AsyncTask<Void, Void, String>() {
									private Map<String, Object> map = null;

									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										context.startLoadingDialog(context, "正在删除,请稍候...");
									}

									@Override
									protected String doInBackground(Void... params) {
										IcityDataApi api = new IcityDataApi();
										try {
											map = api.deleteComment(getUserId_2(),StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")));
											return StringHelper.toString(map.get("res_code"));
										} catch (Exception e) {
											e.printStackTrace();
										}
										return "1";
									}

									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {
											Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
											// The row is removed locally and the count lowered by
											// one, for example from "6" to "5".
											commentList.remove(position);
											adapter.notifyDataSetChanged();
											count=String.valueOf(Integer.parseInt(count)-1);
											setCommentCount();
											setTitleCommnetCount();
										} else if (map != null) {
											Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "删除出错，请联系管理员", Toast.LENGTH_SHORT).show();
										}
										dismissLoadingDialog();
									}
								}.execute();
							}
							
							@Override
							public void cancle() {
								
							}
						},"确定要删除该条评论吗?");
					}
				});
				// The divider is hidden under the last row.
				if(position==commentList.size()-1){
					holder.line.setVisibility(View.INVISIBLE);
				}else{
					holder.line.setVisibility(View.VISIBLE);
				}
				
				String userNick = StringHelper.convertToString(mainComment.get("USER_NAKE"));
				if(StringHelper.isNotBlank(userNick)){
					userNick = StringHelper.hideMobileNumber(userNick);
				}
				holder.nickName.setText(userNick);

				// One fixed USER_ID gets a different nickname color.
				if("40280893491cea9701492b89aef50028".equals(userId)){
					holder.nickName.setTextColor(getResources().getColor(R.color.nav_selected_color_new));
				}else{
					holder.nickName.setTextColor(getResources().getColor(R.color.app_title_color));
				}
				
				String time = StringHelper.convertToString(mainComment.get("CREATE_TIME"));
				holder.time.setText(TimerConversStrHelper.getTimeStr(time));
				
				// The text is escaped and spaced first, then expression codes become img tags, and
				// Html.fromHtml renders both with imageGetterResource.
				String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(mainComment.get("CONTENT"))));
				Spanned result = Html.fromHtml(content, imageGetterResource, null);
				holder.content.setText(result);
				holder.content.setOnLongClickListener(new View.OnLongClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public boolean onLongClick(View view) {
						// The text is read from commentList when the long press happens, not when
						// the row was bound.
						final String contentTemp = StringHelper.convertToString(((Map<String, Object>) commentList.get(position).get("MainComm")).get("CONTENT"));
						final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(context,view);
						
						mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mainCommPopw.dismiss();
								ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								cmb.setText(contentTemp);
							}
						});
						// Returns false, so this listener does not consume the long press.
						return false;
					}
				});

			
				// Praise label: counts below 10 are padded with spaces, 10 to 99 show as "42 赞",
				// and counts above 99 show as "99+赞".
				int praiseNumTemp=Integer.valueOf(StringHelper.convertToString(mainComment.get("PRAISE_NUM")));
				String praiseNumStr="";
				if(praiseNumTemp>99){
					praiseNumStr="99+"+"赞";
				}else if(praiseNumTemp<10){
					praiseNumStr=" "+praiseNumTemp+"赞"+" ";
				}else{
					praiseNumStr=praiseNumTemp+" 赞";
				}
				holder.likeCount.setText(praiseNumStr);
				
				// Highlighting is decided only when this session has recorded praises and the user
				// is logged in.
				if (userLikeList.size() != 0&&!StringHelper.isBlank(getUserId_2())) {
					if (isUserPraisedThisComment(StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")))) {
						holder.likeCount.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
						holder.likeCount.setTextColor(Color.rgb(255, 102, 0));
					} else {
						holder.likeCount.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
						holder.likeCount.setTextColor(Color.rgb(187, 187, 187));
					}
				}
				
				if(!isCommentEnable){
					holder.replyText.setTextColor(Color.rgb(187, 187, 187));
					holder.replyText.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
				}
				
				// Replying to a main comment stores its id, its author and type "00B", and
				// remembers its position for the list update.
				holder.replyMainCommnetBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						if (isCommentEnable) {
							setCommentData(StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")),
									StringHelper.convertToString(mainComment.get("USER_ID")),
									StringHelper.convertToString(mainComment.get("USER_NAKE")),
									"00B");
							mainCommPosition = position;
							showCommentInput(StringHelper.convertToString(mainComment.get("USER_NAKE")));
						} else {
							Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				// Praising needs a login and a network connection; on success the count, the
				// highlight and the name list update in place.
				holder.commentLikeRl.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						if (StringHelper.isBlank(getUserId_2())) {
							toLogin(context);
						} else {
							if (!context.getNetWorkState()) {
								context.setNetConnection(context);
							} else {
								new AsyncTask<Void, Void, String>() {
									private Map<String, Object> map = null;

									@Override
									protected String doInBackground(Void... params) {
										IcityDataApi api = new IcityDataApi();
										try {
											map = api.praiseMessage(getUserId_2(),
													StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")),
													StringHelper.convertToString(mainComment.get("COMMENT_TYPE")));
											return StringHelper.toString(map.get("res_code"));
										} catch (Exception e) {
											e.printStackTrace();
										}
										return "1";
									}

									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {
											// The incremented count is also written back to the
											// stored map so later redraws keep it: 9 praises
											// become 10, labeled "10 赞".
											int count=StringHelper.convertToInt(mainComment.get("PRAISE_NUM"));
											count++;
											String praiseNumStr1="";
											if(count>99){
												praiseNumStr1="99+"+"赞";
											}else if(count<10){
												praiseNumStr1=" "+count+"赞"+" ";
											}else{
												praiseNumStr1=count+" 赞";
											}
											holder.likeCount.setText(praiseNumStr1);
											((Map<String, Object>) commentList.get(position).get("MainComm")).put("PRAISE_NUM", count);
											
											holder.likeCount.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
											holder.likeCount.setTextColor(Color.rgb(255, 102, 0));
											// Recording the id makes isUserPraisedThisComment
											// highlight this row on later redraws.
											Map<String, String> temp2=new HashMap<String, String>();
											temp2.put("COM_ID", mainComment.get("INU_COMMENT_ID").toString());
											userLikeList.add(temp2);
											
											if (holder.lineMain.getVisibility()==View.GONE) {
												holder.lineMain.setVisibility(View.VISIBLE);
											}
											Map<String, Object> temp=new HashMap<String, Object>();
											temp.put("USER_ID", getUserId_2());
											temp.put("USER_NICK", getUserNick());
											// If no praise names were showing, the frame opens
											// with only the current user's masked nick. Otherwise
											// the user is added to praiseList and the names are
											// joined again.
											if(holder.praiseNickFrame.getVisibility()==View.GONE){
												holder.praiseNickFrame.setVisibility(View.VISIBLE);
												String tempNick = context.getUserNick();
												if(StringHelper.isNotBlank(tempNick)){
													tempNick = StringHelper.hideMobileNumber(tempNick);
												}else{
													tempNick = "oo";
												}
												holder.praiseNickText.setText(tempNick);
											}else{
											praiseList.add(temp);
												holder.praiseNickText.setText(reorganizePraiseNick(praiseList));
											}
										} else if (map != null) {
											Toast.makeText(context,
													StringHelper.convertToString(map.get("res_msg")),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context, "点赞出错，请联系管理员", Toast.LENGTH_SHORT).show();
										}
									}
								}.execute();
							}
						}
					}
				});
				String imageUrl = StringHelper.convertToString(mainComment.get("HEAD_IMG"));
				if (StringUtils.isNotBlank(imageUrl)) {
					Glide.with(context)
							.load(imageUrl)
							.placeholder(R.drawable.default_photo)
							.error(R.drawable.default_photo)
							.bitmapTransform(new CropCircleTransformation(context))
							.crossFade(500)
							.into(holder.headView);
				} else {
					Glide.with(context)
							.load(R.drawable.default_photo)
							.bitmapTransform(new CropCircleTransformation(context))
							.crossFade(500)
							.into(holder.headView);
				}
				
				// TOPIC_IMAGE is a comma-separated list of URLs. Thumbnails load the URLs as
				// given, while the viewer gets copies with "list" replaced by "small".
				String imgs = StringHelper.convertToString(mainComment.get("TOPIC_IMAGE"));
				String[] imgArray = null;
				if(StringHelper.isBlank(imgs)){
					imgArray = new String[0];
				}else{
					imgArray = imgs.split(",");
				}
				final int length = imgArray.length;
				final ArrayList<String> imgList = new ArrayList<String>();
				for (String string : imgArray) {
					
					string = string.replaceAll("list", "small");
					imgList.add(string);
				}
				
				// One to three images fill that many slots and leave the rest invisible, which
				// keeps the row layout stable.
				if (length <= 0) {
					holder.imageLL.setVisibility(View.GONE);
				} else if (length <=3) {
					holder.imageLL.setVisibility(View.VISIBLE);
					if (length == 1) {
						holder.image11.setVisibility(View.VISIBLE);
						holder.image12.setVisibility(View.INVISIBLE);
						holder.image13.setVisibility(View.INVISIBLE);
						Glide.with(context)
								.load(imgArray[0])
								.placeholder(R.drawable.default_img2)
								.error(R.drawable.default_img2)
								.crossFade(500)
								.into(holder.image11);
					} else if (length == 2) {
						holder.image11.setVisibility(View.VISIBLE);
						holder.image12.setVisibility(View.VISIBLE);
						holder.image13.setVisibility(View.INVISIBLE);
						Glide.with(context)
								.load(imgArray[0])
								.placeholder(R.drawable.default_img2)
								.error(R.drawable.default_img2)
								.crossFade(500)
								.into(holder.image11);
						Glide.with(context)
								.load(imgArray[1])
								.placeholder(R.drawable.default_img2)
								.error(R.drawable.default_img2)
								.crossFade(500)
								.into(holder.image12);
					} else if (length == 3) {
						holder.image11.setVisibility(View.VISIBLE);
						holder.image12.setVisibility(View.VISIBLE);
						holder.image13.setVisibility(View.VISIBLE);
						Glide.with(context)
								.load(imgArray[0])
								.placeholder(R.drawable.default_img2)
								.error(R.drawable.default_img2)
								.crossFade(500)
								.into(holder.image11);
						Glide.with(context)
								.load(imgArray[1])
								.placeholder(R.drawable.default_img2)
								.error(R.drawable.default_img2)
								.crossFade(500)
								.into(holder.image12);
						Glide.with(context)
								.load(imgArray[2])
								.placeholder(R.drawable.default_img2)
								.error(R.drawable.default_img2)
								.crossFade(500)
								.into(holder.image13);
					}
				}
				
				// Each thumbnail opens the viewer at its own index over the whole image list.
				holder.image11.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(context,ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "0");
						bundle.putString("from", "topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});
				
				holder.image12.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(context,ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "1");
						bundle.putString("from", "topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});
				
				holder.image13.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(context,ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "2");
						bundle.putString("from", "topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});
				
				// The divider above the extra section shows when there are praise names or
				// replies.
				if (praiseList!=null&&praiseList.size()>0) {
					holder.praiseNickFrame.setVisibility(View.VISIBLE);
					
					holder.lineMain.setVisibility(View.VISIBLE);
					holder.praiseNickText.setText(reorganizePraiseNick(praiseList));
				} else{
					holder.praiseNickFrame.setVisibility(View.GONE);
					if (subComments!=null&&subComments.size()>0) {
						holder.lineMain.setVisibility(View.VISIBLE);
					}else{
						holder.lineMain.setVisibility(View.GONE);
					}
					
				}
				if (subComments!=null&&subComments.size()>0) {
					holder.subCommnetFrame.setVisibility(View.VISIBLE);
					// Replies are shown in a nested list whose adapter keeps this row's position
					// for reply targets.
					final NewsSubCommentAdapter subAdapter=new NewsSubCommentAdapter(subComments,imageGetterResource,position);
					holder.subCommentList.setAdapter(subAdapter);
					holder.subCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position1, long id) {
							// Tapping a reply answers its author with type "00B"; RE_COMMENT_ID is
							// sent as the id being answered, and this row's position is
							// remembered.
							if (isCommentEnable) {
								Map<String, Object> comment = subComments.get(position1);
								setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")),
										StringHelper.convertToString(comment.get("USER_ID")),
										StringHelper.convertToString(comment.get("USER_NAKE")),
										"00B");
								showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
								mainCommPosition = position;
							}
						}
					});
					
					
					// Long press offers copy, and delete or shield depending on ownership and admin rights
					holder.subCommentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
							Log.e("onItemLongClick", "========"+position);
							final Map<String, Object> comment = subComments.get(position);
							
							String userId = StringHelper.convertToString(comment.get("USER_ID"));
							final String subCommState = StringHelper.convertToString(comment.get("STATE"));

							// Admins get copy, shield and delete, in subComm4Pop for "00A" and
							// subComm3Pop for "00B". An author who is not an admin gets copy and
							// delete, and everyone else gets copy only. An admin long-pressing a
							// reply with any other state sees no menu.
							if((!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2()) && userId.equals(getUserId_2())) || (!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2()) && isAdmin())){
								if((!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2()) && isAdmin())){
									if("00A".equals(subCommState)){
											subComm4Pop.setParentView(view);
											subComm4Pop.showPopu();
											subComm4Pop.setOnCopyClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													subComm4Pop.dismiss();
													final String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
													ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
													cmb.setText(contentTemp);
													Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
												}
											});

											subComm4Pop.setOnShieldClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													subComm4Pop.dismiss();

													context.showConfirm(new BaseActivity.ConfirmInterface() {
														@Override
														public void confirm() {
															new AsyncTask<Void, Void, String>() {
																private Map<String, Object> map = null;
																String stateTemp="";

																@Override
																protected void onPreExecute() {
																	super.onPreExecute();

																	stateTemp = StringHelper.convertToString(comment.get("STATE"));
																	if("00A".equals(stateTemp)){
																		context.startLoadingDialog(context, "正在屏蔽,请稍候...");
																	}else if("00B".equals(stateTemp)){
																		context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
																	}
																}

																@Override
																protected String doInBackground(Void... params) {
																	IcityDataApi api = new IcityDataApi();
																	try {
																		map = api.shieldComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																		return StringHelper.toString(map.get("res_code"));
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	return "1";
																}

																@Override
																protected void onPostExecute(String result) {
																	if ("0".equals(result)) {
																		Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();

																		stateTemp = StringHelper.convertToString(comment.get("STATE"));
																		if("00A".equals(stateTemp)){
																			// The reply's STATE is toggled locally, and the main
																			// adapter is redrawn.
																			subComments.get(position).put("STATE", "00B");
																		}else if("00B".equals(stateTemp)){
																			subComments.get(position).put("STATE", "00A");
																		}
																		adapter.notifyDataSetChanged();
																	} else if (map != null) {
																		Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																	}
																	dismissLoadingDialog();
																}
															}.execute();
														}
														@Override
														public void cancle() {

														}
													}, "00A".equals(subCommState) ? "确定要 屏蔽 该条评论吗":"确定要 取消屏蔽 该条评论吗");
												}
											});

											subComm4Pop.setOnDelClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													subComm4Pop.dismiss();
													context.showConfirm(new BaseActivity.ConfirmInterface() {
														@Override
														public void confirm() {
															new AsyncTask<Void, Void, String>() {
																private Map<String, Object> map = null;

																@Override
																protected void onPreExecute() {
																	super.onPreExecute();
																	context.startLoadingDialog(context, "正在删除,请稍候...");
																}

																@Override
																protected String doInBackground(Void... params) {
																	IcityDataApi api = new IcityDataApi();
																	try {
																		map = api.deleteComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																		return StringHelper.toString(map.get("res_code"));
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	return "1";
																}

																@Override
																protected void onPostExecute(String result) {
																	if ("0".equals(result)) {
																		Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																		// The reply is removed from the list held in
																		// commentList. When none remain, the reply frame
																		// hides, and the divider hides too unless praise
																		// names are showing.
																		subComments.remove(position);
																		subAdapter.notifyDataSetChanged();
																		if (subComments.size()<=0) {
																			if (holder.praiseNickFrame.getVisibility()==View.GONE) {
																				holder.lineMain.setVisibility(View.GONE);
																			}
																			holder.subCommnetFrame.setVisibility(View.GONE);
																		}
																	} else if (map != null) {
																		Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																	}
																	dismissLoadingDialog();
																}
															}.execute();
														}

														@Override
														public void cancle() {

														}
													},"确定要删除该条评论吗?");
												}
											});
									}else if("00B".equals(subCommState)){
										subComm3Pop.setParentView(view);
										subComm3Pop.showPopu();
										subComm3Pop.setOnCopyClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												subComm3Pop.dismiss();
												final String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
												ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												cmb.setText(contentTemp);
												Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
											}
										});

										subComm3Pop.setOnShieldClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												subComm3Pop.dismiss();

												context.showConfirm(new BaseActivity.ConfirmInterface() {
													@Override
													public void confirm() {
														new AsyncTask<Void, Void, String>() {
															private Map<String, Object> map = null;
															String stateTemp="";

															@Override
															protected void onPreExecute() {
																super.onPreExecute();

																stateTemp = StringHelper.convertToString(comment.get("STATE"));
																if("00A".equals(stateTemp)){
																	context.startLoadingDialog(context, "正在屏蔽,请稍候...");
																}else if("00B".equals(stateTemp)){
																	context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
																}
															}

															@Override
															protected String doInBackground(Void... params) {
																IcityDataApi api = new IcityDataApi();
																try {
																	map = api.shieldComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																	return StringHelper.toString(map.get("res_code"));
																} catch (Exception e) {
																	e.printStackTrace();
																}
																return "1";
															}

															@Override
															protected void onPostExecute(String result) {
																if ("0".equals(result)) {
																	Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();

																	stateTemp = StringHelper.convertToString(comment.get("STATE"));
																	if("00A".equals(stateTemp)){
																		subComments.get(position).put("STATE", "00B");
																	}else if("00B".equals(stateTemp)){
																		subComments.get(position).put("STATE", "00A");
																	}
																	adapter.notifyDataSetChanged();
																} else if (map != null) {
																	Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																}
																dismissLoadingDialog();
															}
														}.execute();
													}
													@Override
													public void cancle() {

													}
												}, "00A".equals(subCommState) ? "确定要 屏蔽 该条评论吗":"确定要 取消屏蔽 该条评论吗");
											}
										});

										subComm3Pop.setOnDelClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												subComm3Pop.dismiss();
												context.showConfirm(new BaseActivity.ConfirmInterface() {
													@Override
													public void confirm() {
														new AsyncTask<Void, Void, String>() {
															private Map<String, Object> map = null;

															@Override
															protected void onPreExecute() {
																super.onPreExecute();
																context.startLoadingDialog(context, "正在删除,请稍候...");
															}

															@Override
															protected String doInBackground(Void... params) {
																IcityDataApi api = new IcityDataApi();
																try {
																	map = api.deleteComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																	return StringHelper.toString(map.get("res_code"));
																} catch (Exception e) {
																	e.printStackTrace();
																}
																return "1";
															}

															@Override
															protected void onPostExecute(String result) {
																if ("0".equals(result)) {
																	Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																	subComments.remove(position);
																	subAdapter.notifyDataSetChanged();
																	if (subComments.size()<=0) {
																		if (holder.praiseNickFrame.getVisibility()==View.GONE) {
																			holder.lineMain.setVisibility(View.GONE);
																		}
																		holder.subCommnetFrame.setVisibility(View.GONE);
																	}
																} else if (map != null) {
																	Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																}
																dismissLoadingDialog();
															}
														}.execute();
													}

													@Override
													public void cancle() {

													}
												},"确定要删除该条评论吗?");
											}
										});
									}

								}else{
									subCommPop.setParentView(view);
									subCommPop.showPopu();
									subCommPop.setOnCopyClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subCommPop.dismiss();
											final String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
											ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											cmb.setText(contentTemp);
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
										}
									});
									subCommPop.setOnDelClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											subCommPop.dismiss();
											context.showConfirm(new BaseActivity.ConfirmInterface() {

												@Override
												public void confirm() {

													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															context.startLoadingDialog(context, "正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi api = new IcityDataApi();
															try {

																map = api.deleteComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));

																return StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {

																e.printStackTrace();
															}
															return "1";
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																if (subComments.size()<=0) {
																	if (holder.praiseNickFrame.getVisibility()==View.GONE) {
																		holder.lineMain.setVisibility(View.GONE);
																	}
																	holder.subCommnetFrame.setVisibility(View.GONE);
																}
															} else if (map != null) {
																Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();
												}

												@Override
												public void cancle() {

												}
											},"确定要删除该条评论吗?");
										}
									});
								}
								
							}else{
								subComm2Pop.setParentView(view);
								subComm2Pop.showPopu();
								subComm2Pop.setOnCopyClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										subComm2Pop.dismiss();
										final String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
										ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
										cmb.setText(contentTemp);
										Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
									}
								});
								
							}
							
							// Returns true, consuming the long press.
							return true;
						}
					});
					
				}else{
					if(holder.lineMain.getVisibility()==View.GONE){
						holder.lineMain.setVisibility(View.GONE);
					}
					
					holder.subCommnetFrame.setVisibility(View.GONE);
				}

			} else {
				// The placeholder has a null tag, so getView never reuses it as a comment row.
				view = View.inflate(context, R.layout.empty_comment_view_layout,null);
				view.setTag(null);	
			
			}
			return view;
		}
		
	}
	
	/**
	 * COM_ID maps of the comments praised during this session; only successful praise clicks fill
	 * it.
	 */
	private List<Map<String, String>>userLikeList=new ArrayList<Map<String,String>>();
	
	
	/**
	 * Renders each reply as "nick 回复 reNick: content", with both nicknames clickable.
	 */
	public class NewsSubCommentAdapter extends BaseAdapter {
		private List<Map<String, Object>> subComments;
		private int mainPosition=0;
		private Html.ImageGetter imageGetterResource;
		public NewsSubCommentAdapter(List<Map<String, Object>> subComments, Html.ImageGetter imageGetterResource, int mainPosition) {
			this.subComments = subComments;
			this.imageGetterResource = imageGetterResource;
			this.mainPosition=mainPosition;
		}
		
		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}
		
		private String msgConvert(String content) {
			expressionList = Cache.FACE_LIST;
			
			if(null == expressionList || expressionList.size() == 0){
				expressionList = InitExpression.initExpression();
			}
			for (int i = 0; i < expressionList.size(); i++) {
				content = content.replace(expressionList.get(i).code, "<img src=\""+ expressionList.get(i).drableId + "\" />");
			}
			return content;
		}
		
		@Override
		public int getCount() {
			// A null list shows no rows.
			return subComments == null ? 0 : subComments.size();
		}

		@Override
		public Object getItem(int position) {
			return subComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Map<String, Object> comment = subComments.get(position);
			
			ViewHolder viewHolder = null;

			if (convertView == null) {

				viewHolder = new ViewHolder();

				convertView = View.inflate(IndexNewsVideoActivity.this.context,
						R.layout.item_news_sub_comment_layout, null);

				viewHolder.commentUserNickTv = (TextView) convertView
						.findViewById(R.id.comment_user_nick_tv);
				viewHolder.commentReplyTv = (TextView) convertView
						.findViewById(R.id.comment_reply_tv);
				viewHolder.reCommentUserNickTv = (TextView) convertView
						.findViewById(R.id.recomment_user_nick_tv);
				viewHolder.recommentContentTv = (NoFocusableTextView) convertView
						.findViewById(R.id.recomment_content_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			String userNick = StringHelper.convertToString(comment.get("USER_NAKE"));
			String reUserNick = StringHelper.convertToString(comment.get("RE_USER_NAKE"));
			String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(comment.get("CONTENT"))));
			String commState = StringHelper.convertToString(comment.get("STATE"));

			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			if (StringHelper.isNotBlank(reUserNick)) {
				reUserNick = StringHelper.hideMobileNumber(reUserNick);
			}
			
			// Blank nicknames and blank contents get placeholder texts.
			if(StringHelper.isBlank(userNick))
				userNick = "喵星人";
			
			if(StringHelper.isBlank(content))
				content = "回复内容被喵星人吃了";
			
			// The separator " 回复 " is 4 characters long, so the replied-to nick starts at
			// userNick.length() + 4; for a 3-character nick, it spans from 7 to 7 plus its own
			// length.
			SpannableString ss = new SpannableString(userNick + " 回复 " + reUserNick + ": ");
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), 0, userNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), userNick.length() + 4, userNick.length() + reUserNick.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// The first span replies to the reply's author, and the second to the user that reply
			// answered.
			ss.setSpan(new TextSpanClick(true,comment), 0, userNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(false,comment), userNick.length() + 4, userNick.length() + reUserNick.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			Spanned result = Html.fromHtml(content, imageGetterResource, null);

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);
			ssb.append(result);
			
			viewHolder.recommentContentTv.setText(ssb);
			// A link movement method makes the clickable spans respond to taps.
			viewHolder.recommentContentTv.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod.getInstance());
			
			// Shielded ("00B") replies are shown in a different color to admins; everyone else
			// sees the normal color.
			if("00B".equals(commState) && isAdmin()){
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_277_3_31));
			}else{
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_102_102_102));
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView commentUserNickTv;
			public TextView commentReplyTv;
			public TextView reCommentUserNickTv;
			public NoFocusableTextView recommentContentTv;
		}

		// Clickable nickname inside a reply; status true is the replier, false the replied-to user
		private final class TextSpanClick extends ClickableSpan {
			private boolean status;
			private Map<String, Object> comment;
			public TextSpanClick(boolean status,Map<String, Object> comment) {
				this.status = status;
				this.comment = comment;
			}

			/**
			 * No underline. Nicknames are colored as in the main list, with the fixed USER_ID
			 * getting the highlight color.
			 */
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				String userId = StringHelper.convertToString(comment.get("USER_ID"));
				String reUserId = StringHelper.convertToString(comment.get("RE_USER_ID"));
				if (status) {
					if("40280893491cea9701492b89aef50028".equals(userId)){
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					}else{
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				} else {
					if("40280893491cea9701492b89aef50028".equals(reUserId)){
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					}else{
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				}

			}
			@Override
			public void onClick(View v) {
				// Both spans reply with type "00B" and the reply's RE_COMMENT_ID; they differ only
				// in whose user id and nickname become the target.
				if (status) {
					setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")),
							StringHelper.convertToString(comment.get("USER_ID")),
							StringHelper.convertToString(comment.get("USER_NAKE")),
							"00B");
					showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
					mainCommPosition = mainPosition;
				} else {
					setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")),
							StringHelper.convertToString(comment.get("RE_USER_ID")),
							StringHelper.convertToString(comment.get("RE_USER_NAKE")),
							"00B");
					showCommentInput(StringHelper.convertToString(comment.get("RE_USER_NAKE")));
					mainCommPosition = mainPosition;
				}
			}
		}
	}
}

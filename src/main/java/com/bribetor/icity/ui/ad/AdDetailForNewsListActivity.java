/*
 * Shows one news or ad item, chosen by the "news_id" intent extra, and its comment thread in a
 * single RecyclerView, and lets the user post, reply to, like, copy, delete and shield comments. A
 * DataAsyncTask run with "LOAD" fetches the detail map and the first page of comments, and later
 * runs without an argument fetch the comments after the last one loaded; fillRecyclerView then
 * feeds the header, HTML content (shown in a WebView), share row and comments to
 * NewsInfoCommnetAdapter. Posting runs through savePublishMessage: attached images in
 * compressArrayList go up first in a multipart request, and the server's reply is passed to
 * AsySavePublishMessage with the reply target that setCommentData stored. The shared state is
 * commentList, count and newsDetail; the adapter and the async callbacks change them in place and
 * then notify the adapter. The code assumes comment rows begin at adapter position 3, so it maps a
 * list index to a row by adding 3.
 */
package com.bribetor.icity.ui.ad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bribetor.icity.adapter.AdHeaderSpanSizeLookup;
import com.bribetor.icity.adapter.AdRecyclerViewAdapter;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.HeaderRecyclerViewAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.http.CustomMultipartEntity;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.ui.app.VideoPlayActivity;
import com.bribetor.icity.ui.goods.GoodsDetailActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsTopMorePopuWin;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.ui.picselected.PicListActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.OpenFiles;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.util.Utility;
import com.bribetor.icity.widget.NewsMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsSubComment2PopuWindow;
import com.bribetor.icity.widget.NewsSubComment3PopuWindow;
import com.bribetor.icity.widget.NewsSubComment4PopuWindow;
import com.bribetor.icity.widget.NewsSubCommentPopuWindow;
import com.bribetor.icity.widget.NoFocusableTextView;
import com.bribetor.icity.widget.NoScrollListView;
import com.bribetor.icity.widget.banner.ScreenParamUtil;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The lifecycle runs in this order: onCreate reads the intent and builds the views, then starts
 * the first load. onResume builds the emoji pager once, and onRestart picks up photos queued in
 * Bimp.drr. onDestroy deletes the compressed temp images, resets the shared Bimp state, and
 * broadcasts orangeMsg when the server sent one.
 */
public class AdDetailForNewsListActivity extends BaseActivity {

	/**
	 * Request code for the camera intent started by photo(). onActivityResult adds the captured
	 * file's path to Bimp.drr only while that list holds fewer than 9 entries.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * reorganizePraiseNick joins at most this many liker nicknames and appends "..." when the list
	 * is longer.
	 */
	public static final int MAX_PRAISE_NICK_NUM = 10;
	/**
	 * The send button checks the trimmed EditText text against this limit. An emoji stays in the
	 * text as its code, so "[#12]" counts as 5 characters toward the limit.
	 */
	public static final int MIN_COMMENT_SIZE = 6;// 最小评论字数要求

	/**
	 * Extra key under which the picker and the preview screen return the list of image paths.
	 */
	public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";
	/**
	 * onActivityResult handles this case only when both the request code and the result code equal
	 * 202.
	 */
	public static final int RESULT_PICS_OK_CODE = 202;
	/**
	 * startPhotoView(int) starts the preview with this code. When a matching result comes back,
	 * its list replaces compressArrayList wholesale, which is how images removed in the preview
	 * disappear here.
	 */
	public static final int RESULT_PICS_VIEW_CODE = 203;
	private RecyclerView recyclerView;
	private NewsInfoCommnetAdapter rAdapter;

	/**
	 * The four sub-comment popups are built once here and reused by every long press. subCommPop
	 * serves the user's own reply (copy and delete), subComm2Pop offers copy only, subComm3Pop
	 * serves admins on a shielded reply, and subComm4Pop serves admins on a normal reply.
	 */
	private NewsSubCommentPopuWindow subCommPop;
	private NewsSubComment2PopuWindow subComm2Pop;
	private NewsSubComment3PopuWindow subComm3Pop;
	private NewsSubComment4PopuWindow subComm4Pop;

	private ButtonClickListener buttonClickListener;
	private RelativeLayout news_share_frame;
	private RelativeLayout news_comment_frame;
	private RelativeLayout news_commnet_input_frame;
	private RelativeLayout bottom_frame;
	private TextView comment_desc_tv;

	/**
	 * Set from the "newsDetail" entry of the LOAD response. The share methods, fillRecyclerView,
	 * sofaShowControl and ShareViewHolder.render all read it directly, so they expect a successful
	 * LOAD to have run first.
	 */
	private Map<String, Object> newsDetail;
	private NewsTopMorePopuWin win;
	private TextView newsTitle;// 标题
	private TextView newsTime;// 时间
	private TextView sourceTv;// 来源
	private RelativeLayout commentContainer;// 评论容器
	private TextView btn_send;// 评论发表按钮
	private EditText commentContent;// 评论内容
	private RelativeLayout faceContainer;// 表情容器
	private RelativeLayout visitRl;// 评论输入时的遮罩层
	private ImageView deleteFaceButton; // 删除表情按钮
	private ImageView picButtonImg;
	private ImageView faceButtonImg;
	private RelativeLayout picListLayout;
	private RelativeLayout noData;
	private BaseActivity context;
	private TextView tv_Count;
	/**
	 * Recomputed from IS_USER_COMMENT ("00A" turns it on) in fillRecyclerView and
	 * ShareViewHolder.render. It gates opening the comment input and replying to comments.
	 */
	private Boolean isCommentEnable = true;
	private TextView centerTitle;
    private String digest;
	private RelativeLayout reloadLayout;
	private ImageView reloadImage;
	private ImageView moreButton;
	/**
	 * initView fills this with a page URL built from newsId. detailShare and showNewsShare
	 * overwrite it with the detail's SHORT_URL before sharing.
	 */
	private String shareUrl = "";
	private String shareImg = "";
	/**
	 * The share methods append the decoded title with += and reset the field to "" after oks.show,
	 * so each share starts from an empty text.
	 */
	private String shareCon = "";
	private String newsId;
	private WebView webView;
	private ImageView chou_img;
	private WebSettings webSettings;

	/**
	 * "0" means the keyboard side is active and "1" means the emoji panel is showing.
	 * ButtonClickListener flips it, and showCommentInput resets it to "0".
	 */
	private String faceFlag = "0";
	private ViewPager vpId;
	private MyPagerAdapter myPagerAdapter;
	private GridView noScrollgridview;
	private GridAdapter gridAdapter;
	/**
	 * Holds the bitmap that newCompressImage decoded last. It is recycled before the next decode,
	 * so only one decoded image is kept at a time.
	 */
	private SoftReference<Bitmap> bitMap = null;
	ArrayList<String> tmpArrayList = new ArrayList<String>();
	/**
	 * Paths of the images attached to the next comment: compressed JPEG copies in the external
	 * cache dir, or the original paths for GIFs. Its size sets the thumbnail grid's cell count and
	 * decides whether an upload runs before the post. A successful upload and onDestroy delete the
	 * non-GIF files it lists.
	 */
	ArrayList<String> compressArrayList = new ArrayList<String>();
	private int screenWidth;
	private int screenHeight;
	private LinearLayout commentNewsLayout;
	private LinearLayout shareInPageLayout;

	private GridView shareGridView;
	private ShareGridAdapter shareGridAdapter;
	private ArrayList<Map<String, Object>> shareDataList;
	/**
	 * Parallel to ShareIconName: index i pairs an icon with a label, and ShareViewHolder maps grid
	 * positions 0 to 3 to share actions in this same order.
	 */
	private int[] ShareIcon = {
			R.drawable.news_share_friends_circle3, R.drawable.news_share_wechat3,
			R.drawable.news_share_sina_weibo3,
			R.drawable.news_share_more3, };
	private String[] ShareIconName =
			{"朋友圈","微信好友","新浪微博","更多"};

	/**
	 * Adapter position of the main comment a reply belongs to, set when a reply is started. After
	 * the reply posts, commentList[mainCommPosition - 3] is replaced with the returned comment.
	 */
	private int mainCommPosition;
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/**
	 * Comment total kept as a string. It is changed through Integer.parseInt, and blank or "null"
	 * is turned into "0" first.
	 */
	private String count;
	private int countNum;
	/**
	 * orangeMsg and clickType both come from the LOAD response. When orangeMsg is non-empty,
	 * onDestroy broadcasts both values.
	 */
	private String orangeMsg;
	private int orangeNum;
	/**
	 * DataAsyncTask.onPreExecute clears this flag, so scrolling cannot start a second fetch while
	 * one is running. It becomes true again after a full page or after a failed request.
	 */
	private boolean loadFlag = true; //是否可以继续加载下一页评论
	private boolean firstLoadFlag = true; //是否初次加载数据
	private String clickType;
	private String editText = "";
	/**
	 * One emoji page is an 8-column by 3-row grid, which is why pageExpressionCount is 24 (8 × 3).
	 */
	int columns = 8;
	int rows = 3;
	int pageExpressionCount = 24;
	/**
	 * Length of the text after the last edit. afterTextChanged reads it to turn the send button
	 * off when the field becomes empty.
	 */
	int textSize = 0;
	/**
	 * The reply target, written by setCommentData and sent with every post. A comment started from
	 * the bottom bar uses type "00C" with blank ids; a reply uses "00B" with the target comment's
	 * ids.
	 */
	private String recommentId = "";
	private String reUserId = "";
	private String reUserNick = "";
	private String commentType = "";
	private String isColl = "0";
	/**
	 * Entries with one key, COM_ID. An entry is added after each successful like, so rebinding a
	 * row keeps its like marked.
	 */
	private List<Map<String, String>> userLikeList = new ArrayList<Map<String, String>>();
	/**
	 * Static lists shared by every instance. getInputData clears and refills them: expressionList
	 * holds both emoji sets and drives code-to-image conversion, while expressionNewList holds
	 * only the new set and feeds the picker pages.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	public static List<Expression> expressionNewList = new ArrayList<Expression>();
	private Integer pageSize;
	private List<List<Expression>> lists;
	private ArrayList<GridView> grids;
	/**
	 * photo() stores the camera target file here before launching the camera, and onActivityResult
	 * reads it back when the photo is returned.
	 */
	private String path = "";
	/**
	 * Message 0 carries the font size chosen in the top popup (in arg1), which changes the WebView
	 * text size. The handler also runs the delayed scroll-to-comment Runnables.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// 弹窗中选择的字体大小
					int fontSize = msg.arg1;
					changeFontSize(fontSize);
					break;
			}

		}
	};
	/**
	 * True when compressArrayList holds images, so savePublishMessage uploads them before posting
	 * the comment.
	 */
	boolean type = false;

	/**
	 * Body returned by the image upload, passed to adComment with the comment. It is reset to ""
	 * when a comment carries no images, so an older upload result is not sent again.
	 */
	private String serverResponse = "";

	/**
	 * getInputData must run before initView, because initView builds shareUrl from newsId. The
	 * first load is started only once all views and listeners exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ad_newslist_detail_layout);
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		this.getInputData();
		this.initView();
		// Cache.context points at this activity until onDestroy sets it back to null.
		Cache.context = this;
		// 获取新闻详情
		new DataAsyncTask().execute("LOAD");

		subCommPop = new NewsSubCommentPopuWindow(context,null);
		subComm2Pop = new NewsSubComment2PopuWindow(context,null);
		subComm3Pop = new NewsSubComment3PopuWindow(context,null);
		subComm4Pop = new NewsSubComment4PopuWindow(context,null);
	}

	/**
	 * Reads the news id from the intent and fills the emoji lists. Each emoji set is built once
	 * and kept in Cache, so later screens copy it from there instead of building it again.
	 */
	private void getInputData() {
		Intent intent = getIntent();
		newsId = intent.getStringExtra("news_id");

		//初始化表情数据
		if (Cache.FACE_LIST == null) {
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		if(Cache.FACE_NEW_LIST == null){
			Cache.FACE_NEW_LIST=InitNewExpression.initNewExpression();
		}
		// The lists are static, so they are cleared first; without this, every new instance would
		// append another copy of the emoji sets.
		expressionList.clear();
		expressionNewList.clear();
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		expressionNewList.addAll(Cache.FACE_NEW_LIST);
		// If both cached sets come back empty, the sets are built again directly so emoji codes
		// can still be converted.
		if (expressionList == null || expressionList.size() == 0) {
			expressionList.addAll(InitExpression.initExpression());
			expressionList.addAll(InitNewExpression.initNewExpression());
		}
	}

	private void initView() {
		bottom_frame = (RelativeLayout) findViewById(R.id.bottom_frame);
		reloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
		reloadImage = (ImageView) findViewById(R.id.reload);
		picButtonImg = (ImageView) this.findViewById(R.id.picButtonImg);
		faceButtonImg = (ImageView) this.findViewById(R.id.faceButtonImg);
		faceContainer = (RelativeLayout) this.findViewById(R.id.faceContainer);
		visitRl = (RelativeLayout) findViewById(R.id.noVisitRl);

		picListLayout = (RelativeLayout) this.findViewById(R.id.pic_list_layout);
		noScrollgridview = (GridView) this.findViewById(R.id.noScrollgridview);

		commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
		commentContent = (EditText) findViewById(R.id.commentContent);

		// Touching the field opens the comment panel. Passing null leaves any reply hint in place,
		// and returning false lets the EditText still place the cursor.
		commentContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCommentInput(null);
				return false;
			}
		});
		//输入框内容变化监听
		commentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textSize = s.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// The watcher keeps the send button in step with the text. When the last character
				// is deleted, beforeTextChanged turns the button on, onTextChanged records length
				// 0, and afterTextChanged turns it off again.
				btn_send.setClickable(true);
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (textSize == 0){
					// 内容为空时发送按钮不可点击
					btn_send.setClickable(false);
				}
			}
		});
		// A tap on the mask closes the keyboard and panel and brings back the bottom bar. The
		// typed text stays in the EditText for the next time the panel opens.
		visitRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = commentContent.getText().toString();

				hideCommentInput();
				if (StringUtils.isNotBlank(editText)) {

				}
				commentContainer.setVisibility(View.GONE);
				bottom_frame.setVisibility(View.VISIBLE);

			}
		});

		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_send.setClickable(false);
		commentList = new ArrayList<Map<String, Object>>();
		// Page size for comment requests. DataAsyncTask treats a page with at least this many
		// comments as a sign that more remain.
		pageSize = Configuration.getPageSize();

		centerTitle = (TextView) findViewById(R.id.centerTitle);
		chou_img = (ImageView) findViewById(R.id.chou_img);
		chou_img.setVisibility(View.GONE);
		moreButton = (ImageView) findViewById(R.id.more_button);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popMoreWindows();
			}
		});
		// Default share link built from newsId. The share methods replace it with SHORT_URL from
		// the detail.
		shareUrl="http://m.news-portal.example/main!openNews.do?newsId="+newsId+"&modelId=93102";

		vpId = (ViewPager) findViewById(R.id.vp_id);
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());

		buttonClickListener = new ButtonClickListener();
		deleteFaceButton = (ImageView) this.findViewById(R.id.deleteFaceButton);
		// Backspace that removes a whole emoji code when the cursor sits just after one, and
		// otherwise removes a single character. Nothing happens when the cursor is at position 0.
		deleteFaceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = commentContent.getSelectionStart();
				Editable edit = commentContent.getEditableText();
				String content_all = edit.toString();
				String content_forward = content_all.substring(0,index);
				Log.e("_____________",  "content_all = " + content_all + "|content_forward = " + content_forward + "|");

				// Matches codes of two or three digits with no leading zero, so "[#12]" is 5
				// characters and "[#123]" is 6. That is why the search below starts 5 or 6
				// characters before the cursor.
				String reg = "\\[#[1-9][0-9][0-9]?\\]";
				Log.e("_____________",  reg);

				if(index > 0){
					boolean delExpression = false;
					Pattern p = Pattern.compile(reg);
					Matcher matcher = p.matcher(content_forward);
					String flag;
					// When the text before the cursor is exactly 5 characters, the search starts
					// at 0. Otherwise it starts 6 characters back: for "abc[#12]" (length 8) it
					// starts at index 2, finds "[#12]" at index 3, and since that match ends at
					// the cursor all 5 characters are deleted.
					if(content_forward.length() >= 5){
						if(content_forward.length() == 5){
							if(matcher.find(content_forward.length() - 5)){
								flag = matcher.group();
								if(content_forward.substring(content_forward.length() - flag.length(),content_forward.length()).equals(flag)){
									delExpression = true;
									edit.delete(index - flag.length(),index);
								}
							}
						}else{
							if(matcher.find(content_forward.length() - 6)){
								flag = matcher.group();
								if(content_forward.substring(content_forward.length() - flag.length(),content_forward.length()).equals(flag)){
									delExpression = true;
									edit.delete(index - flag.length(),index);
								}
							}
						}

					}
					// If no code ends exactly at the cursor, one character is removed, as a plain
					// backspace would.
					if(!delExpression){
						edit.delete(index - 1,index);
					}


				}


			}
		});


		// Shows or hides the attached-images grid each time the picture button is tapped.
		picButtonImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (picListLayout.getVisibility() == View.VISIBLE) {
					picListLayout.setVisibility(View.GONE);
				} else {
					picListLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(this);
		gridAdapter.update();
		noScrollgridview.setAdapter(gridAdapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				hideInput();
				// The cell at index compressArrayList.size() is the "add" cell, so it opens the
				// camera or album popup. Any lower index is an image and opens the preview at that
				// position.
				if (arg2 == compressArrayList.size()) {
						new PopupWindows(context, noScrollgridview);
				} else {
					startPhotoView(arg2);
				}
			}
		});

		faceButtonImg.setOnClickListener(buttonClickListener);

		initializeRecyclerView();

		// When the list is idle at its last row and no fetch is running, the next comment page is
		// loaded. The task gets no "LOAD" argument, so it pages from the CREATE_TIME of the last
		// comment loaded.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView rv, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				//页面滚到底部，并且可以继续加载时加载下一页
				if (isVisBottom(rv) && loadFlag) {
					new DataAsyncTask().execute();
				}
			}
		});

		// Any touch on the list closes the emoji panel and the keyboard. Returning false leaves
		// scrolling and clicks to the RecyclerView.
		recyclerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceContainer.setVisibility(View.GONE);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				}catch (Exception x){
					x.printStackTrace();
				}
				return false;
			}
		});

		// Checks run in order: a logged-in user, then non-blank text, then the minimum length.
		// Only when all pass is the comment sent through savePublishMessage.
		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String userId = getUserId_2();
				if (userId == null
						|| "".equals(userId)) {
					toLogin(context);
					return;
				}

				String c = commentContent.getText().toString().trim();
				if (c != null && StringUtils.isBlank(c)) {
					Toast.makeText(getApplicationContext(), "不能发布空评论~~", Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: "hello" (5 characters) is refused with a toast, while "hello!" (6
				// characters) goes on to be sent.
				if (c != null && c.length() < MIN_COMMENT_SIZE) {
					Toast.makeText(getApplicationContext(), "评论最少六个字~~",
							Toast.LENGTH_SHORT).show();
					return;
				}
				savePublishMessage(c);
			}
		});

		initBottomView();
	}

	/**
	 * Wires the bottom bar: share opens the more popup, the comment icon jumps to the comments,
	 * and the input frame starts a new comment. The label starts as "抢沙发" until setCommentCount
	 * runs.
	 */
	private void initBottomView() {
		bottom_frame = (RelativeLayout) findViewById(R.id.bottom_frame);

		news_share_frame = (RelativeLayout) findViewById(R.id.news_share_frame);
		news_comment_frame = (RelativeLayout) findViewById(R.id.news_comment_frame);
		news_commnet_input_frame = (RelativeLayout) findViewById(R.id.news_commnet_input_frame);
		comment_desc_tv = (TextView) findViewById(R.id.comment_desc_tv);

		news_share_frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popMoreWindows();

			}
		});

		news_comment_frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 3 is the first comment row. The 300 ms delay lets any pending layout
				// settle before the scroll starts.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						recyclerView.smoothScrollToPosition(3);
					}
				}, 300);


			}
		});

		news_commnet_input_frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCommentEnable) {
					// Resets the reply target so the post becomes a new comment of type "00C".
					// Passing "" to showCommentInput clears any old reply hint.
					setCommentData("", "", "", "00C");
					showCommentInput("");
				} else {
					Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
				}

			}
		});
		comment_desc_tv.setText("抢沙发");
	}


	/**
	 * Returns true only when rows are on screen, the last visible row is the last item, and
	 * scrolling has stopped. For example, with 23 items and row 22 visible while idle, it returns
	 * true. GridLayoutManager extends LinearLayoutManager, so the cast works with the manager set
	 * here.
	 */
	public static boolean isVisBottom(RecyclerView recyclerView) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		//屏幕中最后一个可见子项的position
		int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
		//当前屏幕所看到的子项个数
		int visibleItemCount = layoutManager.getChildCount();
		//当前RecyclerView的所有子项个数
		int totalItemCount = layoutManager.getItemCount();
		//RecyclerView的滑动状态
		int state = recyclerView.getScrollState();
		if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == recyclerView.SCROLL_STATE_IDLE) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Closes the keyboard for whatever view holds focus, used before the image actions open.
	 */
	private void hideInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 开启预览照片
	private void startPhotoView(int i) {
		// Sends the whole attachment list and the tapped index (as a string) to the preview
		// screen. The list that comes back under result code 203 replaces compressArrayList.
		Intent intent = new Intent(context, ImageViewClickActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("resultList", compressArrayList);
		bundle.putString("currentPosition", i + "");
		bundle.putString("from", "send");
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_PICS_VIEW_CODE);
	}

	/**
	 * The photo goes to MyPicture on external storage when it is mounted, otherwise under the
	 * system root path. The file is named by the current milliseconds.
	 */
	@SuppressWarnings("deprecation")
	public void photo()
	{
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();
		if (hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory()
					+ "/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath + "/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(fileDir, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
		// thumbnail. The path was saved just above so onActivityResult can queue it.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	public static boolean hasSDcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}


	/**
	 * 新闻详情分享
	 */
	public void detailShare() {
		// Shares through the one-key share dialog with the detail's title, SHORT_URL, a configured
		// image and the cached location. newsDetail must already be loaded because NEWS_TITLE is
		// read from it.
		ShareSDK.initSDK(this);
		shareImg = Configuration.getShareImg();
		shareUrl = StringHelper.convertToString(newsDetail.get("SHORT_URL"));
		if (shareUrl == null && StringHelper.isBlank(shareUrl)) {
			shareUrl = "";
		}
		shareCon += EncodeUtils.urlDecode((String) newsDetail.get("NEWS_TITLE"));
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setAddress("");
		// 标题
		if (StringUtils.isNotBlank(newsDetail.get("NEWS_TITLE").toString())) {
			oks.setTitle(EncodeUtils.urlDecode((String) newsDetail.get("NEWS_TITLE")));
		} else {
			oks.setTitle(getResources().getString(R.string.app_name));
		}
		oks.setTitleUrl(shareUrl);
		// 分享文本
		oks.setText(shareCon);
		oks.setImageUrl(shareImg);
		oks.setUrl(shareUrl);
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);

		// 地址信息
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
		// 是否直接分享
		oks.setSilent(false);
		// 分享结果回调
		oks.setCallback(pfaListener);
		// 执行分享
		oks.show(this);
		// Resets the share text so the next share does not append the title a second time. The
		// share event is then recorded through viewClick.
		shareCon = "";
		context.viewClick(context, "Event4_News_Share");

	}

	/**
	 * Maps the WebView text size to a number from 2 to 5 (SMALLER to LARGEST). It returns 3 before
	 * the WebView settings exist and 0 for any other size.
	 */
	private int getFontSize() {
		int selected = 0;
		if (webSettings == null) {
			selected = 3;
		} else {
			if (webSettings.getTextSize() == WebSettings.TextSize.SMALLER) {
				selected = 2;
			} else if (webSettings.getTextSize() == WebSettings.TextSize.NORMAL) {
				selected = 3;
			} else if (webSettings.getTextSize() == WebSettings.TextSize.LARGER) {
				selected = 4;
			} else if (webSettings.getTextSize() == WebSettings.TextSize.LARGEST) {
				selected = 5;
			}
		}
		return selected;
	}

	// 新闻详情内容字体切换，动态修改字体大小
	private void changeFontSize(int newFontSize) {
		// Does nothing when the size is unchanged. Otherwise it applies the size, stores it with
		// putNewsFontSize so initWebView uses it next time, and updates the open popup. For
		// example, going from 3 to 5 sets LARGEST and stores 5.
		int selected = getFontSize();
		if (selected != newFontSize) {
			switch (newFontSize) {
				case 2:
					webSettings.setTextSize(WebSettings.TextSize.SMALLER);
					break;
				case 3:
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					break;
				case 4:
					webSettings.setTextSize(WebSettings.TextSize.LARGER);
					break;
				case 5:
					webSettings.setTextSize(WebSettings.TextSize.LARGEST);
					break;
			}
			context.putNewsFontSize(newFontSize);
			if (win != null) {
				win.setFontSize(newFontSize);
			}
		}
	}

	// 往自定义容器中动态填充内容
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void initWebView(String content) {
		// Wraps AD_CONTENT in a page that declares the hyqihei font from assets and forces bold
		// for strong and b tags. Blank content gives an empty styled body.
		// ContentViewHolder.render calls this on every bind, so each bind reloads the page.
		String html = "";
		if(StringUtils.isNotBlank(content)){
			html = "<html><style>@font-face{font-family:hyqihei;src:url('file:///android_asset/fonts/hyqihei50s.ttf');}  strong,b{font-weight:bold !important;}</style><body>"+content+"</body></html>";
		}else {
			html = "<html><body style=\"font-size:1rem !important;font-family:hyqihei !important; line-height:1.75rem !important\"></body></html>";
		}

		try {
			// Setting up these options one by one; the zoom setting is then turned off again a few
			// lines below.
			webSettings = webView.getSettings();
			webSettings.setSupportZoom(true);
			webSettings.setAllowFileAccess(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setSavePassword(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不缓存
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

			webView.getSettings().setSupportZoom(false);
			webView.setBackgroundColor(0xffffffff);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.clearView();

			// Applies the stored font size; values outside 2 to 5 leave the WebView's default
			// size.
			int x = context.getNewsFontSize();
			switch (x) {
				case 2:
					webSettings.setTextSize(WebSettings.TextSize.SMALLER);
					break;
				case 3:
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					break;
				case 4:
					webSettings.setTextSize(WebSettings.TextSize.LARGER);
					break;
				case 5:
					webSettings.setTextSize(WebSettings.TextSize.LARGEST);
					break;
			}

			// Exposes this activity's @JavascriptInterface methods to the page under the name
			// "icity".
			webView.addJavascriptInterface(this, "icity");

			// The HTML is loaded with no base URL, so links and images in the content need
			// absolute addresses.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String loginurl) {
					if (loginurl.contains("http://m.news-portal.example/main!openNews.do?newsId=")) {

						// The id is whatever follows the last '=', so "...openNews.do?newsId=123"
						// opens this same activity for news 123.
						int x = loginurl.lastIndexOf("=");

						String newsId = loginurl.substring(x + 1);
						Intent intent = new Intent();
						intent.putExtra("news_id", newsId);
						intent.setClass(context, AdDetailForNewsListActivity.class);
						startActivity(intent);
					}
					// 视频播放
					else if (loginurl.toLowerCase().endsWith(".m3u8")
							|| loginurl.toLowerCase().endsWith(".mp4")
							|| loginurl.toLowerCase().endsWith(".mkv")
							|| loginurl.toLowerCase().endsWith(".avi")
							|| loginurl.toLowerCase().endsWith(".3gp")
							|| loginurl.toLowerCase().endsWith(".mov")
							|| loginurl.toLowerCase().endsWith(".flv")
							|| loginurl.toLowerCase().endsWith(".rmvb")
							|| loginurl.toLowerCase().endsWith(".wmv")
							|| loginurl.toLowerCase().endsWith(".ts")
							|| loginurl.toLowerCase().endsWith(".mkv")
							|| loginurl.toLowerCase().endsWith(".m4v")) {
						// Links ending in a known video extension open the video player.
						// "controView=visible" in the link asks that player to show its controls.
						Intent it = new Intent();
						it.putExtra("LiveUrl", loginurl);
						if (loginurl.contains("controView=visible")) {
							it.putExtra("controView", "VISIBLE");
						}
						it.setClass(getApplicationContext(), VideoPlayActivity.class);
						startActivity(it);
					} else {
						// All other links go to viewH5Url; returning true keeps this WebView from
						// navigating away.
						viewH5Url(context, loginurl, "甘肃爱城市");
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
                    // After each load, the script from assets/jsInterface.js is run in the page
                    // and then bindingImgClick() is called.
                    String jsStr = OpenFiles.getFromAssets(context,"jsInterface.js");
                    view.loadUrl("javascript:" + jsStr);
                    webView.loadUrl(String.format("javascript:bindingImgClick();"));
					super.onPageFinished(view, url);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
			}

			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the estimated size; for example, an estimate of 1 MB gets a 2 MB
				// quota.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// The prompt is handed to askGeolocation with the page origin before the default
				// handling runs.
				askGeolocation(origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					final JsPromptResult result) {
				// Shows the page's prompt text in a dialog that cannot be cancelled, so the
				// script's call ends only when the user taps a button. The default value is not
				// offered for editing, and confirm() is called without a value.
				new AlertDialog.Builder(context)
						.setTitle("来自网页的消息")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(context)
						.setTitle("来自网页的消息")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).create().show();
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts become a long toast and are cancelled at once, so the page's script
				// continues without waiting.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				result.cancel();
				return true;
			}
		});

		webView.addJavascriptInterface(this, "icity");

		// Downloads use the same video-extension test as link clicks. Any other download is handed
		// to the system with ACTION_VIEW.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// 视频播放
				if (url.toLowerCase().endsWith(".m3u8")
						|| url.toLowerCase().endsWith(".mp4")
						|| url.toLowerCase().endsWith(".mkv")
						|| url.toLowerCase().endsWith(".avi")
						|| url.toLowerCase().endsWith(".3gp")
						|| url.toLowerCase().endsWith(".mov")
						|| url.toLowerCase().endsWith(".flv")
						|| url.toLowerCase().endsWith(".rmvb")
						|| url.toLowerCase().endsWith(".wmv")
						|| url.toLowerCase().endsWith(".ts")
						|| url.toLowerCase().endsWith(".mkv")
						|| url.toLowerCase().endsWith(".m4v")) {
					Intent it = new Intent();
					it.putExtra("LiveUrl", url);
					if (url.contains("controView=visible")) {
						it.putExtra("controView", "VISIBLE");
					}
					it.setClass(getApplicationContext(), VideoPlayActivity.class);
					startActivity(it);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Called from the page as icity.startPhotoView(url). It opens the large-image viewer at index
	 * "0" for that URL.
	 */
	@JavascriptInterface
	public void startPhotoView(String url){
		Log.e("startPhotoView", "url:" + url);
		showLargeImageView(context, webView, url, "0", "");
	}

	/**
	 * Called from the page as icity.icityShowGoodsDetail(key). A blank key shows a toast instead
	 * of opening the goods page.
	 */
	@JavascriptInterface
	public void icityShowGoodsDetail(String goodsKey) {
		if(StringHelper.isNotBlank(goodsKey)){
			Intent intent = new Intent();
			intent.setClass(context, GoodsDetailActivity.class);
			intent.putExtra("COMMODITY_INFO_KEY", goodsKey);
			context.startActivity(intent);
		}else {
			Toast.makeText(context,"商品ID不可为空",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 根据评论数目设置底部评论提示
	 */
	private void setCommentCount() {
		// Shows "抢沙发" when there are no comments (count null or "0") and "发评论" in every other
		// case.
		if (count == null || "0".equals(count)) {
			comment_desc_tv.setText("抢沙发");
		} else {
			if (count.length() >= 3) {
			}
			comment_desc_tv.setText("发评论");
		}
	}

	//初始化recyclerview的adapter
	private void initializeRecyclerView() {
		rAdapter = new NewsInfoCommnetAdapter();
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		// A single-span grid; AdHeaderSpanSizeLookup gets both the adapter and the manager to
		// decide each row's span.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		AdHeaderSpanSizeLookup adheaderSpanSizeLookup = new AdHeaderSpanSizeLookup(rAdapter, layoutManager);
		layoutManager.setSpanSizeLookup(adheaderSpanSizeLookup);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(rAdapter);
	}

	/**
	 * Runs only after a successful LOAD. Header, content and share all receive the same newsDetail
	 * map, and the adapter then gets the comment list, footer and placeholder row before one full
	 * refresh.
	 */
	private void fillRecyclerView(){
		AdDetailForNewsListActivity.Footer footer = getFooter();
		AdDetailForNewsListActivity.Sofa sofa = getSofa();
		rAdapter.setHeader(newsDetail);
		rAdapter.setContent(newsDetail);
		rAdapter.setShare(newsDetail);

		String isShare = StringHelper.toString(newsDetail.get("IS_SHARE"));
		Log.e("ad","-----------------" + isShare);
		if (!"".equals(isShare)) {
			if (!"00A".equals(isShare)) {
			}
		}

		// When the item does not allow comments, the bottom bar is hidden, any comments already
		// fetched are dropped, and the count is set to "0".
		if ("00A".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))) {
			isCommentEnable = true;
		} else {
			isCommentEnable = false;
			bottom_frame.setVisibility(View.GONE);
			commentList.clear();
			count = "0";
		}
		setCommentCount();

		if (!"".equals(isShare)) {
			if (!"00A".equals(isShare)) {
				if (!isCommentEnable) {
					bottom_frame.setVisibility(View.GONE);
				}
			}
		}
		// The adapter is given commentList itself, so later changes to the list appear after a
		// notify call.
		rAdapter.setItems(commentList);
		rAdapter.setFooter(footer);
		rAdapter.setSofa(sofa);
		sofaShowControl();
		rAdapter.notifyDataSetChanged();
	}

	/**
	 * The empty-comments placeholder row shows only when there are no comments and IS_USER_COMMENT
	 * is not "00B".
	 */
	private void sofaShowControl() {
		if (rAdapter != null) {
			if (commentList != null && commentList.size() != 0) {
				rAdapter.hideSofa();
			}else {
				if ("00B".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))) {
					rAdapter.hideSofa();
				}else {
					rAdapter.showSofa();
				}
			}

		}
	}

	/**
	 * getFooter and getSofa return new message holders for fillRecyclerView to hand to the
	 * adapter.
	 */
	public Footer getFooter() {
		String loadMoreMessage = "正在加载更多结果...";
		return new Footer(loadMoreMessage);
	}

	public Sofa getSofa() {
		String sofaMessage = "有空沙发";
		return new Sofa(sofaMessage);
	}
	// 弹出popupWindow
	private void popMoreWindows() {
		// A new popup is built on every call, with the current font size and mHandler, so a size
		// chosen there comes back as message 0. The back key and the cancel button both dismiss
		// it.
		win = new NewsTopMorePopuWin(context, moreButton,
				mHandler, getFontSize(),isColl,false,newsDetail, true, true);
		win.setOnBackKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					win.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		win.setCancleListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}


	// 空格和换行转为html
	private String replaceSpaceToCode(String s) {
		String rt = "";
		if (StringUtils.isNotBlank(s)) {
			String t = " ";
			String tt = "\n";
			// The text is HTML-escaped before spaces and line breaks are rewritten, so a character
			// like "<" is shown as text rather than read as a tag. For example, "a b\n<c>" becomes
			// "a&nbsp;b<br/>&lt;c&gt;".
			rt = TextUtils.htmlEncode(s).replace(t, "&nbsp;");
			rt = rt.replace(tt, "<br/>");
		}
		return rt;
	}

	// 当前用户是否赞过该评论
	private boolean isUserPraisedThisComment(String commId) {
		// A linear scan of userLikeList for a COM_ID equal to commId; an empty list answers false
		// at once.
		if (userLikeList.size() == 0) {
			return false;
		}
		for (int i = 0; i < userLikeList.size(); i++) {
			if (commId.equals(userLikeList.get(i).get("COM_ID").toString())) {
				return true;
			}
		}
		return false;
	}

	//将评论内容中的表情代码转化为表情图片
	private String msgConvert(String content) {
		// Replaces every emoji code with an img tag whose src is the drawable resource id; the
		// ImageGetter later parses that src back into an id. This must run after
		// replaceSpaceToCode, or the tags it inserts would be escaped.
		for (int i = 0; i < expressionList.size(); i++) {
			content = content.replace(expressionList.get(i).code,
					"<img src=\"" + expressionList.get(i).drableId + "\" />");
		}
		return content;
	}


	/**
	 * Builds the same share content as detailShare but opens in dialog mode. A non-null platform
	 * goes straight to that target, while null leaves the choice to the user.
	 */
	private void showNewsShare(String platform){
		ShareSDK.initSDK(this);
		shareImg = Configuration.getShareImg();
		shareUrl = StringHelper.convertToString(newsDetail.get("SHORT_URL"));
		if (shareUrl == null && StringHelper.isBlank(shareUrl)) {
			shareUrl = "";
		}
		shareCon += EncodeUtils.urlDecode((String) newsDetail.get("NEWS_TITLE"));

		OnekeyShare oks = new OnekeyShare();

		oks.setAddress("");
		// 标题
		if (StringUtils.isNotBlank(newsDetail.get("NEWS_TITLE").toString())) {
			oks.setTitle(EncodeUtils.urlDecode((String) newsDetail.get("NEWS_TITLE")));
		} else {
			oks.setTitle(getResources().getString(R.string.app_name));
		}
		oks.setTitleUrl(shareUrl);
		// 分享文本
		oks.setText(shareCon);
		oks.setImageUrl(shareImg);
		oks.setUrl(shareUrl);
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);

		// 地址信息
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
		// 是否直接分享
		oks.setSilent(false);
		oks.setCallback(pfaListener);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		if(platform != null){
			oks.setPlatform(platform);
		}
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 执行分享
		oks.show(this);

		shareCon = "";
		context.viewClick(context, "Event4_News_Share");
	}

	/**
	 * 自定义分享内容回调
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
		/**
		 * Leaves every platform's share parameters as OnekeyShare built them.
		 */
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}
	}

	// 弹出评论编辑框
	private void showCommentInput(String userNick) {
		// The mask opens, the bottom bar hides, the picture button hides, and the keyboard is
		// forced open. A non-blank nickname becomes the hint "回复:" plus the name with any phone
		// number masked; "" clears the hint; null keeps the current one.
		try{
			visitRl.setVisibility(View.VISIBLE);
			bottom_frame.setVisibility(View.GONE);
			commentContainer.setVisibility(View.VISIBLE);
			picButtonImg.setVisibility(View.GONE);
			commentContent.requestFocus();
			if (StringHelper.isNotBlank(userNick)) {
				String s = StringHelper.hideMobileNumber(userNick);
				commentContent.setHint("回复:"+s);
			}else{
				if(userNick != null) {
					commentContent.setHint("");
				}
			}
			InputMethodManager imm = (InputMethodManager) commentContent.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			faceContainer.setVisibility(View.GONE);
			faceFlag = "0";
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only closes the mask, hint and keyboard; callers hide commentContainer themselves when they
	 * need to.
	 */
	private void hideCommentInput() {
		try{
			visitRl.setVisibility(View.GONE);
			commentContent.setHint("");
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before the input opens, because AsySavePublishMessage reads these four fields
	 * when the comment is sent.
	 */
	private void setCommentData(String recommentId, String reUserId, String reUserNick,
			String commentType) {
		this.recommentId = recommentId;
		this.reUserId = reUserId;
		this.reUserNick = reUserNick;
		this.commentType = commentType;
	}

	/**
	 * Splits expressionNewList into pages of 24. For 50 emojis this gives pages of 24, 24 and 2: a
	 * new page starts at i = 0, 24 and 48, and the last item closes the final page. An empty list
	 * gives no pages.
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
			if (i >= expressionNewList.size() - 1) {
				lists.add(list);
			}
		}
		return lists;
	}

	/**
	 * Each listed file is deleted if it is a regular file and its path is not a GIF. A failure
	 * shows a toast and the loop goes on to the next path.
	 */
	private void deleteFile(ArrayList<String> tmpArrayList) {
		for (String tmpS : tmpArrayList) {
			File file = new File(tmpS);
			try {
				// An attached GIF is the user's own file, not a compressed copy, so it stays.
				if (file.isFile() && file.exists() && !tmpS.contains(".gif") && !tmpS.contains(".GIF")) {
					file.delete();
				}
			} catch (Exception e) {
				Toast.makeText(this, "发生异常，删除文件失败！", Toast.LENGTH_LONG).show();
			}
		}
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		//旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The input bitmap is recycled here, so callers must use only the returned bitmap.
		bitmap.recycle();
		return resizedBitmap;
	}

	// 图片的角度
	public static int readPictureDegree(String path) {
		// Reads the EXIF orientation and returns 90, 180 or 270. It returns 0 when the tag is
		// normal, unknown, or the file cannot be read.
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

	/**
	 * Decodes the image at uri, downsampled to roughly screen size and rotated upright, then
	 * writes it as a JPEG named newFileName in the external cache dir. It returns that path, or
	 * null when the file is missing or decoding fails. Callers run it twice, the second time on
	 * its own output with the same name.
	 */
	private String newCompressImage(String uri, String newFileName) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		tmpArrayList = new ArrayList<String>();
		String tmpPath = "";
		int raye;
		raye = readPictureDegree(uri);
		BitmapFactory.Options ops = new BitmapFactory.Options();
		int inSampleSize;
		// 先只读取图片尺寸
		ops.inJustDecodeBounds = true;
		ops.inPreferredConfig = Bitmap.Config.RGB_565;
		ops.inPurgeable = true;
		ops.inInputShareable = true;
		BitmapFactory.decodeFile(uri, ops);
		// The sample size is the larger of the integer height and width ratios to the screen, and
		// it is used only when the image is wider than the screen. For example, a 4000×3000 image
		// on a 1080×1920 screen gives 3000/1920 = 1 and 4000/1080 = 3, so inSampleSize is 3.
		int inSampleSizeHeight = ops.outHeight / screenHeight;
		int inSampleSizeWidth = ops.outWidth / screenWidth;
		// 如果图片的实际宽度大于手机屏幕就需要进行压缩，否则不需要
		if (ops.outWidth > screenWidth) {
			if (inSampleSizeHeight <= 0 && inSampleSizeWidth <= 0) {
				inSampleSize = 1;
			} else {
				if (inSampleSizeHeight > inSampleSizeWidth) {
					inSampleSize = inSampleSizeHeight;
				} else {
					inSampleSize = inSampleSizeWidth;
				}
			}
			ops.inSampleSize = inSampleSize;
		} else {
			ops.inSampleSize = 1;// 默认为1
		}
		ops.inJustDecodeBounds = false;
		// The previously decoded bitmap is recycled before decoding again, so two full images are
		// not held at once.
		if(bitMap != null && bitMap.get() != null){
			bitMap.get().recycle();
		}

		File f = new File(uri);
        InputStream is;
		try {
			is = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			return null;
		}
		try {
			// An OutOfMemoryError clears the reference and asks for garbage collection. The null
			// check below then returns null instead of crashing.
			bitMap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, ops));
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
		// Turns the image upright using the EXIF angle; rotaingImageView recycles the unrotated
		// copy.
		if(raye != 0 && bitMap != null && bitMap.get() != null){
			bitMap = new SoftReference<Bitmap>(rotaingImageView(raye, bitMap.get()));
		}
		if (bitMap == null || bitMap.get() == null || bitMap.get().isRecycled()) {
			return null;
		}
		File dir = getExternalCacheDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File jpegTrueFile = new File(dir, newFileName);
		String pathName = jpegTrueFile.getAbsolutePath();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A trial encode at quality 100 measures the size. Above 1024 KB the native compressor
		// writes the file at quality 50; for example, a 1.5 MB trial takes the native path.
		// Otherwise Bitmap.compress writes it at quality 50.
		bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 图片大于1M时使用native压缩
			NativeUtil.compressBitmap(bitMap.get(), 50, pathName, false);
		} else {
			try {
				FileOutputStream fos = new FileOutputStream(jpegTrueFile);
				if(bitMap != null && bitMap.get() != null){
					bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50, fos);
					bitMap.get().recycle();
				}
				fos.flush();
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		tmpPath = pathName;
		return tmpPath;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The emoji pager is built only once, because myPagerAdapter stays set after the first
		// onResume.
		if (myPagerAdapter == null) {
			lists = initGridViewData();
			grids = new ArrayList<GridView>();
			int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
			int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
			int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
			for (int i = 0; i < lists.size(); i++) {
				List<Expression> l = lists.get(i);
				if (l != null) {
					final GridView gv = new GridView(context);
					gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					gv.setNumColumns(columns);
					gv.setGravity(Gravity.CENTER);
					gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
					gv.setHorizontalSpacing(gv_spacing);
					gv.setVerticalSpacing(gv_spacing);
					ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(
							getApplicationContext(), l);
					gv.setAdapter(expressionImageAdapter);
					gv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
												long arg3) {
							Expression e = (Expression) gv.getItemAtPosition(arg2);
							Log.v("_____________",  "点击表情_" + e.code);

							int index = commentContent.getSelectionStart();
							Editable edit = commentContent.getEditableText();
							String content_all = edit.toString();
							String content_forward = content_all.substring(0,index);
							Log.v("_____________",  "content_all = " + content_all + "|content_forward = " + content_forward + "|");

							// A tapped emoji is inserted as its code text covered by a 50×50
							// ImageSpan, so the field shows the image while the text keeps the
							// code that is sent.
							if (e.getDrableId() >= 0) {
								Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), e.drableId), 50, 50, true);
								ImageSpan imageSpan = new ImageSpan(context, bitmap);
								SpannableString spannableString = new SpannableString(e.code);
								spannableString.setSpan(imageSpan, 0, e.code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// Inserts at the cursor when the cursor is inside the text. When
								// the cursor is at the end (index equal to the length), the emoji
								// is appended instead.
								if(index >= 0 && index < edit.length()){
									edit.insert(index, spannableString);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked images that are not GIFs become compressed copies named "pub_msg_<time>-<i>.jpg".
		// GIFs are added by their original path.
		if (requestCode == RESULT_PICS_OK_CODE
				&& resultCode == RESULT_PICS_OK_CODE) {
			tmpArrayList = new ArrayList<String>();
			tmpArrayList = data.getStringArrayListExtra(RESULT_PICS_ARRAY);
			if (tmpArrayList != null && tmpArrayList.size() > 0) {
				for (int i = 0; i < tmpArrayList.size(); i++) {
					if (!tmpArrayList.get(i).contains(".gif") && !tmpArrayList.get(i).contains(".GIF")) {
						String times = TimeHelper.getCurrentCompactTimeToMillisecond();
						String fileName = "pub_msg_" + times + "-";
						String fileNames = fileName + i + ".jpg";
						String tempStr = newCompressImage(tmpArrayList.get(i), fileNames);
						if (StringUtils.isNotBlank(tempStr)) {
							compressArrayList.add(newCompressImage(tempStr, fileNames));
						}
					} else {
						compressArrayList.add(tmpArrayList.get(i));
					}
				}
			}
		}
		// The preview may have removed images, so its returned list replaces the current one.
		if (requestCode == RESULT_PICS_VIEW_CODE
				&& resultCode == RESULT_PICS_VIEW_CODE) {
			compressArrayList = data.getStringArrayListExtra(RESULT_PICS_ARRAY);
		}
		//拍照
		if (requestCode == TAKE_PICTURE && Bimp.drr.size() < 9
				&& resultCode == RESULT_OK) {
			// The captured photo is only queued here; gridAdapter.update in onRestart compresses
			// it and adds it to the grid.
			Bimp.drr.add(path);
		}
		// A comment posted on another screen comes back in the "ResultMap" extra. It is put at the
		// top, the count goes up, the header row is refreshed and row 3 is inserted.
		if (requestCode == 20001 && resultCode == 20004) {
			Bundle result = new Bundle();
			result = data.getExtras();
			Map<String, Object> resultMap = (Map<String, Object>) result
					.getSerializable("ResultMap");
			Map<String, Object> tempMap = (Map<String, Object>) resultMap
					.get("Comment");
			commentList.add(0, tempMap);
			if (StringHelper.isBlank(count) || "null".equals(count)) {
				count = "0";
			}
			count = String.valueOf(Integer.parseInt(count)+1);
			sofaShowControl();
			if (rAdapter != null) {
				newsDetail.put("COMMENT_COUNT", count);
				rAdapter.notifyItemChanged(0);
				rAdapter.notifyItemInserted(3);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						recyclerView.smoothScrollToPosition(3);
					}
				}, 300);
			} else {
				initializeRecyclerView();
			}
			setCommentCount();
		}

	}

	/**
	 * Back first closes an open emoji panel and leaves the screen only on the next press.
	 */
	@Override
	public void onBackPressed() {
		if (faceContainer.getVisibility() == View.VISIBLE) {
			faceContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * When the user returns from the camera or the album, the loader processes any paths added to
	 * Bimp.drr while away.
	 */
	@Override
	protected void onRestart() {
		gridAdapter.update();
		super.onRestart();
	}

	/**
	 * Replaces the default close transition with this screen's own animations.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.main_in, R.anim.weather_out);
	}

	/**
	 * Bimp is shared static state, so its counter and queue are reset here. Compressed copies are
	 * deleted; GIF originals are skipped by deleteFile.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Cache.context = null;
		if (win != null && win.isShowing()) {
			win.dismiss();
		}
		Bimp.max = 0;
		if(Bimp.drr.size() > 0){
			Bimp.drr.clear();
		}
		if (compressArrayList != null && compressArrayList.size() > 0) {
			deleteFile(compressArrayList);
		}
		compressArrayList = new ArrayList<String>();

		stopLoadingDialog();
		// When the server sent a message with the item, it is broadcast together with clickType as
		// this screen closes.
		if (StringHelper.isNotEmpty(orangeMsg)) {
			Intent intent = new Intent("action_new_share_sucess");
			intent.putExtra("orangeMsg", orangeMsg);
			intent.putExtra("clickType", clickType);
			context.sendBroadcast(intent);

		}

	}

	/**
	 * 先判断是否需要图片上传
	 */
	private void savePublishMessage(String contString) {
		// With attachments the upload runs first and starts the comment post itself when it
		// finishes. Without attachments serverResponse is cleared and the post starts directly.
		StringBuffer mUrl = new StringBuffer();
		mUrl.append(Configuration.getNewPhotoUrl());
		String urlStr = mUrl.toString();
		if (compressArrayList.size() > 0) {
			type = true;
		} else {
			type = false;
			serverResponse = "";
		}
		if (type) {
			HttpMultipartPost post = new HttpMultipartPost(activity, urlStr);
			post.execute(contString);
		} else {
			new AsySavePublishMessage().execute(contString);
		}
	}

	/**
	 * 文件上传及表单
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		/**
		 * Uploads every entry of compressArrayList in one multipart request, showing a loading
		 * dialog while it runs. On success it clears the attachments and starts
		 * AsySavePublishMessage with the same text; on an exception it shows a toast and posts
		 * nothing.
		 */
		private Context context;
		private String servicePath;
		/**
		 * Set from the entity length once all parts are added; the progress listener divides the
		 * bytes sent by it.
		 */
		private long totalSize;
		private String contString;
		/**
		 * Set when the request throws, so onPostExecute stops before posting the comment.
		 */
		private boolean uploadFailed = false;

		public HttpMultipartPost(Context context, String serverPath) {
			this.context = context;
			this.servicePath = serverPath; // 图片上传地址
		}

		@Override
		protected void onPreExecute() {
			// Message 1 is sent to handler before the loading dialog is shown.
			handler.sendEmptyMessage(1);
			AdDetailForNewsListActivity.this.startLoadingDialog(context, "正在上传图片,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			// 上下文
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(servicePath);
			contString = params[0];
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Progress is the percent of bytes sent; for example, 512 of 2048
								// bytes reports 25. onProgressUpdate does nothing with it.
								publishProgress((int) ((num / (float) totalSize) * 100));// 上报上传进度
							}
						});

				// One timestamp is shared by all files, so names differ only by index, for example
				// "pub_msg_<time>-0.jpg" and "pub_msg_<time>-1.jpg".
				String times = TimeHelper.getCurrentCompactTimeToMillisecond();
				for (int i = 0; i < compressArrayList.size(); i++) {
					// 重命名需要上传的文件
					if (!compressArrayList.get(i).contains(".gif") && !compressArrayList.get(i).contains(".GIF")) {
						String fileName = "pub_msg_" + times + "-" + i + ".jpg";
						// The file keeps its folder and takes the new name. The list is updated
						// only when the rename succeeds.
						String newFilePath = compressArrayList.get(i)
								.substring(
										0,
										compressArrayList.get(i).lastIndexOf(
												"/") + 1) + fileName;
						File olderFile = new File(compressArrayList.get(i));
						if (olderFile.renameTo(new File(newFilePath))) {
							compressArrayList.set(i, newFilePath);
						}
						// 添加需要上传的数据
						multipartContent.addPart("file", new FileBody(new File(
                                newFilePath)));
						// Each file part is followed by a "data" part with its name, so the parts
						// alternate file, data, file, data.
						multipartContent.addPart("data", new StringBody(
								fileName, Charset.forName(HTTP.UTF_8)));
					} else {
						String fileName = "pub_msg_gif_" + times + "-" + i
								+ ".gif";
						// a GIF is the user's own file: sent under the new name, left as it is
						// 添加需要上传的数据
						multipartContent.addPart("file", new FileBody(new File(
								compressArrayList.get(i)), fileName, "application/octet-stream", null));
						multipartContent.addPart("data", new StringBody(
								fileName, Charset.forName(HTTP.UTF_8)));
					}
				}
				// Measured after every part has been added, so the length covers all files.
				totalSize = multipartContent.getContentLength();// 获取文件数据长度
				System.out.println("totalSize:=========" + totalSize);
				// 向服务器提交数据
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost,
						httpContext);
				// Any non-blank body counts as success. The body is kept in serverResponse for the
				// comment post, and the uploaded files, the queue and the grid are reset.
				serverResponse = EntityUtils.toString(response.getEntity());
				if (StringUtils.isNotBlank(serverResponse)) {
					deleteFile(compressArrayList);
					compressArrayList.clear();
					Bimp.max = 0;
					if(Bimp.drr.size() > 0){
						Bimp.drr.clear();
					}

					gridAdapter.update();
				}
			} catch (Exception e) {
				e.printStackTrace();
				uploadFailed = true;
			}
			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result: " + result);
			if (uploadFailed) {
				AdDetailForNewsListActivity.this.dismissLoadingDialog();
				Toast.makeText(context, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Posting starts only after the upload has finished, so serverResponse already holds
			// the body when the comment is sent.
			new AsySavePublishMessage().execute(contString);//开启发送评论任务
		}

		@Override
		protected void onCancelled() {

			System.out.println("cancle");
		}

	}

	/**
	 * 发布评论
	 */
	public class AsySavePublishMessage extends
			AsyncTask<String, Void, String> {
		/**
		 * Sends the comment with the reply target from setCommentData, the upload result and the
		 * location. It returns res_code, or "1" when the call throws, and the parsed map is kept
		 * for the message and the new comment.
		 */
		private Map<String, Object> map = null;
		private String c;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AdDetailForNewsListActivity.this.startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			String rt = "1";
			IcityDataApi icylshApi = new IcityDataApi();
			c = params[0];
			Log.e("AsySavePublishMessage", c);
			try {
				map = icylshApi.adComment(getUserId_2(), c, newsId,
						getUserNick(), serverResponse, reUserId, commentType, reUserNick,
						Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "",
						recommentId, "00B");

				rt = StringHelper.toString(map.get("res_code"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return rt;
		}

		@Override
		protected void onPostExecute(String result) {
			// The toast shows the server's res_msg when a response arrived, and "发布失败!" when none
			// did.
			String msg = "发布失败!";
			if (map != null && !map.isEmpty()) {
				msg = StringHelper.convertToString(map.get("res_msg"));
			}

			// Only res_code "0" changes the list and clears the input; on any other result the
			// text stays for another try.
			if ("0".equals(result)) {
				//评论字数大于等于5时上报任务完成
				if (c.length() >= 5) {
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

				Map<String, Object> tempMap = (Map<String, Object>) map.get("Comment");
				// A new comment ("00A" or "00C") goes to index 0, which is adapter row 3. The
				// count is then increased and the header row refreshed.
				if ("00A".equals(commentType) || "00C".equals(commentType)) {
					commentList.add(0, tempMap);
					if (rAdapter != null) {
						rAdapter.notifyItemInserted(3);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								recyclerView.smoothScrollToPosition(3);
							}
						}, 300);
					}else {
						initializeRecyclerView();
					}
					sofaShowControl();
					if (StringHelper.isBlank(count) || "null".equals(count)) {
							count = "0";
					}
					// For example, a count of "7" becomes "8".
					count = String.valueOf(Integer.parseInt(count)+1);
					setCommentCount();
					newsDetail.put("COMMENT_COUNT", count);
					rAdapter.notifyItemChanged(0);
				} else if ("00B".equals(commentType)) {
					Log.e("mainCommPosition:",(mainCommPosition-3)+"");
					if (mainCommPosition != -1) {
						// A reply replaces the parent comment's entry with the returned Comment
						// map. For example, mainCommPosition 5 gives list index 2.
						commentList.set(mainCommPosition-3, tempMap);
						if (rAdapter != null) {
							rAdapter.notifyItemChanged(mainCommPosition);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									recyclerView.smoothScrollToPosition(mainCommPosition);
								}
							}, 300);
						}else {
							initializeRecyclerView();
						}

					}
				}
				// After a successful post the send button is turned back on, the text is cleared
				// and the bottom bar returns.
				btn_send.setClickable(true);
				hideCommentInput();
				commentContent.setText("");
				commentContainer.setVisibility(View.GONE);
				bottom_frame.setVisibility(View.VISIBLE);
			}

			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

			dismissLoadingDialog();

		}

	}

	/**
	 * 加载新闻详情及评论
	 */
	private class DataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		/**
		 * "LOAD" fetches the detail and the first comment page; any other run fetches the comments
		 * older than the last one loaded. A failed request returns null, which shows the reload
		 * screen.
		 */
		private String type = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadFlag = false;
			startLoadingDialog(context,null);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			if (params != null && params.length > 0) {
				this.type = params[0];
			}
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> result = null;
			try {
				String endTime = "";
				// The cursor for the next page is the CREATE_TIME of the last main comment in
				// commentList; with no comments yet it stays "".
				if (!"LOAD".equals(type)) {
					if (commentList.size() > 0) {
						Map<String, Object> map = commentList.get(commentList.size()-1);
						Map<String, Object> tempMap = (Map<String, Object>) map.get("MainComm");
						endTime = StringHelper.convertToString(tempMap.get("CREATE_TIME"));
					}
				}

				result = api.getNewsCommentDetail(
						String.valueOf(pageSize), newsId, endTime,
						getUserId_2(), Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The loading footer is hidden when each fetch ends, and also after the first load,
			// whether or not it was shown.
			if (rAdapter != null && (rAdapter.hasFooter() || firstLoadFlag)) {
				rAdapter.hideFooter();
			}
			if (firstLoadFlag) {
				firstLoadFlag = false;
			}
			if (result != null) {
				if ("LOAD".equals(type)) {
					newsDetail = (Map<String, Object>) result.get("newsDetail");
					clickType = StringHelper.convertToString(result.get("clickType"));
					orangeMsg = StringHelper.convertToString(result.get("orangeMsg"));
					// The share id is set before the detail is checked, so it is set even when the
					// detail turns out empty.
					setShareId(newsId);
					if (newsDetail != null) {
						String title = StringHelper.convertToString(newsDetail.get("NEWS_TITLE"));
						if (StringHelper.isNotBlank(title)) {
							centerTitle.setText(title);
						}
						count = StringHelper.convertToString(newsDetail.get("COMMENT_COUNT"));
						if (StringHelper.isBlank(count)) {
							count = "0";
						}
					}
				}
				// When LOAD returns no detail, the task stops here and the list stays empty.
				if ((newsDetail == null || newsDetail.isEmpty()) && "LOAD".equals(type)) {
					dismissLoadingDialog();
					return;
				}
				List<Map<String, Object>> temp = (List<Map<String, Object>>) result.get("Comment");

				// A full page means more may follow, so the footer shows and paging stays on; a
				// shorter page ends paging. For example, with a page size of 10, 10 comments keep
				// paging on and 7 turn it off.
				if (temp != null && temp.size() >= pageSize) {
					rAdapter.showFooter();
					loadFlag = true;
				} else {
					loadFlag = false;
				}
				if (temp != null) {
					commentList.addAll(temp);
				}
				// LOAD fills the whole adapter. Later pages only append to commentList and
				// refresh.
				if ("LOAD".equals(type)) {
					fillRecyclerView();
				}
				if(rAdapter == null){
					initializeRecyclerView();
				}else {
					rAdapter.notifyDataSetChanged();
				}


			} else {
				// On failure, a reload icon spins at 500 ms per turn until tapped; the tap hides
				// it and starts LOAD again. Paging is left on so a scroll can also retry.
				loadFlag = true;
				reloadLayout.setVisibility(View.VISIBLE);
				RotateAnimation ra = new RotateAnimation(360,0,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				ra.setRepeatCount(Animation.INFINITE);
				ra.setDuration(500);
				LinearInterpolator lin = new LinearInterpolator();
				ra.setInterpolator(lin);
				reloadImage.startAnimation(ra);
				reloadLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reloadLayout.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						new DataAsyncTask().execute("LOAD");
					}
				});
				recyclerView.setVisibility(View.GONE);
				commentContainer.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
		}
	}

	private class ButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			// Going to emoji mode hides the keyboard and shows the keyboard icon; the panel
			// appears 200 ms later. Going back focuses the field, opens the keyboard and hides the
			// panel.
			if (faceFlag.equals("0")) {
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0); // 隐藏键盘
				faceButtonImg.setImageResource(R.drawable.news_keyboard_icon);//键盘图标

				new Handler().postDelayed(new Runnable() {	// 等键盘隐藏后再显示表情
					@Override
					public void run() {
						faceContainer.setVisibility(View.VISIBLE);
					}
				}, 200);
				faceFlag = "1";
			} else {
				commentContent.requestFocus();
				imm.showSoftInput(commentContent, 0);
				faceButtonImg.setImageResource(R.drawable.news_face_icon);

				faceContainer.setVisibility(View.GONE);
				faceFlag = "0";
			}

		}
	}

	/**
	 * Footer and Sofa each carry a single fixed message for their row.
	 */
	public class Footer {
		private final String loadMoreMessage;

		public Footer(String loadMoreMessage) {
			this.loadMoreMessage = loadMoreMessage;
		}

		public String getLoadMoreMessage() {
			return loadMoreMessage;
		}
	}

	public class Sofa{
		private final String sofaMessage;

		public Sofa(String sofaMessage) {
			this.sofaMessage = sofaMessage;
		}

		public String getSofaMessage() {
			return sofaMessage;
		}
	}

	/**
	 * Fills a main comment's reply list. mainPosition is the adapter row of that main comment,
	 * copied into mainCommPosition when a nickname in a reply is tapped.
	 */
	public class NewsSubCommentAdapter extends BaseAdapter {
		private int mainPosition = 0;
		private List<Map<String, Object>> subComments;
		private Html.ImageGetter imageGetterResource;

		public NewsSubCommentAdapter(List<Map<String, Object>> subComments, Html.ImageGetter imageGetterResource,
				int mainPosition) {
			this.subComments = subComments;
			this.imageGetterResource = imageGetterResource;
			this.mainPosition = mainPosition;
		}

		// 空格和换行转为html
		private String replaceSpaceToCode(String s) {
			String rt = "";
			if (StringUtils.isNotBlank(s)) {
				rt = TextUtils.htmlEncode(s).replace(" ", "&nbsp;");
				rt = rt.replace("\n", "<br/>");
			}
			return rt;
		}

		//将评论内容中的表情代码转化为表情图片
		private String msgConvert(String content) {
			for (int i = 0; i < expressionList.size(); i++) {
				content = content.replace(expressionList.get(i).code,
						"<img src=\"" + expressionList.get(i).drableId + "\" />");
			}
			return content;
		}

		@Override
		public int getCount() {
			// A null reply list shows as empty.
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
			// Each reply is drawn as "nick 回复 reNick: " followed by its HTML content. Blank
			// nicknames fall back to "喵星人", and blank content to a placeholder sentence.
			Map<String, Object> comment = subComments.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.ad_item_sub_comment_layout, null);
				viewHolder.commentUserNickTv = (TextView) convertView.findViewById(R.id.comment_user_nick_tv);
				viewHolder.commentReplyTv = (TextView) convertView.findViewById(R.id.comment_reply_tv);
				viewHolder.reCommentUserNickTv = (TextView) convertView.findViewById(R.id.recomment_user_nick_tv);
				viewHolder.recommentContentTv = (NoFocusableTextView) convertView.findViewById(R.id.recomment_content_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String userNick = StringHelper.convertToString(comment.get("USER_NAKE"));
			String reUserNick = StringHelper.convertToString(comment.get("RE_USER_NAKE"));
			// Content is escaped and its emoji codes turned into img tags in the same order as for
			// main comments.
			String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(comment.get("CONTENT"))));
			String commState = StringHelper.convertToString(comment.get("STATE"));
			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			if (StringHelper.isNotBlank(reUserNick)) {
				reUserNick = StringHelper.hideMobileNumber(reUserNick);
			}
			if (StringHelper.isBlank(userNick)) {
				userNick = "喵星人";
			}
			if (StringHelper.isBlank(content)) {
				content = "回复内容被喵星人吃了";
			}
			// " 回复 " 占4个字符
			SpannableString ss = new SpannableString(userNick + " 回复 " + reUserNick + ": ");
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)),
					0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// For example, with userNick "Tom" and reNick "Ann", the first colored, clickable span
			// covers 0 to 3 and the second covers 7 to 10.
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)),
					userNick.length() + 4, userNick.length() + reUserNick.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(true, comment), 0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(false, comment), userNick.length() + 4,
					userNick.length() + reUserNick.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			Spanned result = Html.fromHtml(content, imageGetterResource, null);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);
			ssb.append(result);
			viewHolder.recommentContentTv.setText(ssb);
			// Needed so the ClickableSpans in the text respond to taps.
			viewHolder.recommentContentTv.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod.getInstance());
			// Only admins see shielded ("00B") replies in a different color.
			if ("00B".equals(commState) && isAdmin()) {
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_277_3_31));
			} else {
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_102_102_102));
			}
			return convertView;
		}

		// 点击评论人或被回复人昵称
		private final class TextSpanClick extends ClickableSpan {
			/**
			 * true marks the span over the reply's author and false the span over the person
			 * replied to, which picks the ids used in the draw color and on click.
			 */
			private boolean status;
			private Map<String, Object> comment;

			public TextSpanClick(boolean status, Map<String, Object> comment) {
				this.status = status;
				this.comment = comment;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// No underline is drawn. A user ID equal to the hard-coded ID gets
				// nav_selected_color_new, and any other ID gets color_80_140_230.
				ds.setUnderlineText(false);
				String userId = StringHelper.convertToString(comment.get("USER_ID"));
				String reUserId = StringHelper.convertToString(comment.get("RE_USER_ID"));
				if (status) {
					if ("40280893491cea9701492b89aef50028".equals(userId)) {
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					} else {
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				} else if ("40280893491cea9701492b89aef50028".equals(reUserId)) {
					ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
				} else {
					ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
				}
			}

			@Override
			public void onClick(View v) {
				// Either span replies under RE_COMMENT_ID, addressed to the author or to the
				// replied-to user. The parent row's position is saved so the posted reply can
				// replace it.
				if (status) {
					setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")),
							StringHelper.convertToString(comment.get("USER_ID")),
							StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
					mainCommPosition = NewsSubCommentAdapter.this.mainPosition;
				} else {
					setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")),
							StringHelper.convertToString(comment.get("RE_USER_ID")),
							StringHelper.convertToString(comment.get("RE_USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment.get("RE_USER_NAKE")));
					mainCommPosition = NewsSubCommentAdapter.this.mainPosition;
				}
			}
		}

		private class ViewHolder {
			public TextView commentReplyTv;
			public TextView commentUserNickTv;
			public TextView reCommentUserNickTv;
			public NoFocusableTextView recommentContentTv;
		}
	}


	private class subCommnetAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder,Map,Map,Map,Map> {
		private final String LOG_TAG = AdDetailForNewsListActivity.NewsInfoCommnetAdapter.class.getSimpleName();

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View ItemView = getLayoutInflater(parent).inflate(R.layout.ad_item_sub_comment_layout, parent, false);
			return new SubCommentViewHolder(ItemView);

		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) getItem(position);
			AdDetailForNewsListActivity.ItemViewHolder itemViewHolder = (AdDetailForNewsListActivity.ItemViewHolder) holder;
			itemViewHolder.render(map);
		}

		private LayoutInflater getLayoutInflater(ViewGroup parent) {
			return LayoutInflater.from(parent.getContext());
		}

		@Override
		protected void onItemViewRecycled(RecyclerView.ViewHolder holder) {
			Log.v(LOG_TAG, "onItemViewRecycled(RecyclerView.ViewHolder holder)");
		}
	}

	public class SubCommentViewHolder extends RecyclerView.ViewHolder {
		public TextView commentUserNickTv;
		public TextView commentReplyTv;
		public TextView reCommentUserNickTv;
		public NoFocusableTextView recommentContentTv;

		public SubCommentViewHolder(View itemView) {
			super(itemView);
		}

		public void render(Map map) {
		}
	}


	/**
	 * Binds six row kinds: header, content, share, comment items, footer and placeholder. Each has
	 * its own layout and view holder, and the first three holders also write into activity fields.
	 */
	private class NewsInfoCommnetAdapter extends AdRecyclerViewAdapter<RecyclerView.ViewHolder,Map,Map,Map,Map<String, Object>,AdDetailForNewsListActivity.Footer,AdDetailForNewsListActivity.Sofa> {

		private final String LOG_TAG = AdDetailForNewsListActivity.NewsInfoCommnetAdapter.class.getSimpleName();

		@Override
		protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
			View taskView = getLayoutInflater(parent).inflate(R.layout.ad_detail_title_layout, parent, false);

			return new AdDetailForNewsListActivity.HeaderViewHolder(taskView);
		}


		@Override
		protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
			View taskView = getLayoutInflater(parent).inflate(R.layout.ad_detail_content_layout, parent, false);

			return new AdDetailForNewsListActivity.ContentViewHolder(taskView);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateShareViewHolder(ViewGroup parent, int viewType) {
			View taskView = getLayoutInflater(parent).inflate(R.layout.ad_detail_share_layout, parent, false);
			return new AdDetailForNewsListActivity.ShareViewHolder(taskView);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View ItemView = getLayoutInflater(parent).inflate(R.layout.ad_item_comment_layout, parent, false);
			return new AdDetailForNewsListActivity.ItemViewHolder(ItemView);

		}

		@Override
		protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
			View footerView = getLayoutInflater(parent).inflate(R.layout.list_footer, parent, false);
			return new AdDetailForNewsListActivity.FooterViewHolder(footerView);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateSofaViewHolder(ViewGroup parent, int viewType) {
			View sofaView = getLayoutInflater(parent).inflate(R.layout.sofa_layout, parent, false);
			return new AdDetailForNewsListActivity.SofaViewHolder(sofaView);
		}

		/**
		 * Header, content and share rows all render from the same newsDetail map given in
		 * fillRecyclerView.
		 */
		@Override
		protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			Map<String, Object> header = (Map<String, Object>)getHeader();
			AdDetailForNewsListActivity.HeaderViewHolder headerViewHolder = (AdDetailForNewsListActivity.HeaderViewHolder) holder;
			headerViewHolder.render(header);
		}

		@Override
		protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
			Map<String, Object> map = (Map<String, Object>)getContent();
			AdDetailForNewsListActivity.ContentViewHolder contentViewHolder = (AdDetailForNewsListActivity.ContentViewHolder) holder;
			contentViewHolder.render(map);
		}

		@Override
		protected void onBindShareViewHolder(RecyclerView.ViewHolder holder, int position) {
			Map<String, Object> map = (Map<String, Object>)getShare();
			AdDetailForNewsListActivity.ShareViewHolder shareViewHolder = (AdDetailForNewsListActivity.ShareViewHolder) holder;
			shareViewHolder.render(map);
		}


		/**
		 * Item rows receive one comment entry with the keys MainComm, SubComm and PraiseList.
		 */
		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			Map<String, Object> map = getItem(position);
			AdDetailForNewsListActivity.ItemViewHolder itemViewHolder = (AdDetailForNewsListActivity.ItemViewHolder) holder;
			itemViewHolder.render(map);
		}

		@Override
		protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
			Footer footer = getFooter();
			FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
			footerViewHolder.render(footer);

		}

		@Override
		protected void onBindSofaViewHolder(RecyclerView.ViewHolder holder, int position) {
			Sofa sofa = getSofa();
			SofaViewHolder sofaViewHolder = (SofaViewHolder) holder;
			sofaViewHolder.render(sofa);
		}

		private LayoutInflater getLayoutInflater(ViewGroup parent) {
			return LayoutInflater.from(parent.getContext());
		}

		/**
		 * The recycle callbacks only log.
		 */
		@Override
		protected void onHeaderViewRecycled(RecyclerView.ViewHolder holder) {
			Log.v(LOG_TAG, "onHeaderViewRecycled(RecyclerView.ViewHolder holder)");
		}

		@Override
		protected void onItemViewRecycled(RecyclerView.ViewHolder holder) {
			Log.v(LOG_TAG, "onItemViewRecycled(RecyclerView.ViewHolder holder)");
		}

		@Override
		protected void onFooterViewRecycled(RecyclerView.ViewHolder holder) {
			Log.v(LOG_TAG, "onFooterViewRecycled(RecyclerView.ViewHolder holder)");
		}

		@Override
		protected void onSofaViewRecycled(RecyclerView.ViewHolder holder) {
			Log.v(LOG_TAG, "onSofaViewRecycled(RecyclerView.ViewHolder holder)");
		}
	}

	/**
	 * The constructor stores its views in activity fields, so the most recently created header
	 * holder is the one those fields point at.
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder{

		public HeaderViewHolder(View headView) {
			super(headView);
			tv_Count = (TextView) headView.findViewById(R.id.tv_Count);
			newsTitle = (TextView) headView.findViewById(R.id.tv_title);
			newsTime = (TextView) headView.findViewById(R.id.tv_time);
			sourceTv = (TextView) headView.findViewById(R.id.tv_resource);
		}

		public void render(Map<String, Object> newsDetailMap){
			newsTitle.setText(StringHelper.toString(newsDetailMap.get("NEWS_TITLE")));
			newsTime.setText(TimerConversStrHelper.getTimeStr(StringHelper.toString(newsDetailMap
					.get("CREATE_TIME"))));
			sourceTv.setText(StringHelper.convertToString(newsDetailMap.get("NEWS_SOURCE")));
			// When Utility returns a blank visit count, the reading counter is hidden.
			String visitCount = Utility.getNewsVisitCount(StringHelper.convertToString(newsDetailMap
					.get("VISIT_COUNT")));
			if (StringHelper.isBlank(visitCount)) {
				tv_Count.setVisibility(View.GONE);
			}else {
				tv_Count.setText(visitCount + "阅读");
				tv_Count.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * The constructor sets the activity's webView, so initWebView can run only after this holder
	 * has been created.
	 */
	public class ContentViewHolder extends RecyclerView.ViewHolder{

		public ContentViewHolder(View contentView) {
			super(contentView);
			webView = (WebView) contentView.findViewById(R.id.web_view);
		}

		/**
		 * Every bind rebuilds the page from AD_CONTENT.
		 */
		public void render(Map<String, Object> newsDetailMap){
			initWebView(StringHelper.convertToString(newsDetailMap.get("AD_CONTENT")));
		}
	}

	public class ShareViewHolder extends RecyclerView.ViewHolder{

		public ShareViewHolder(View shareView) {
			super(shareView);
			shareInPageLayout = (LinearLayout) shareView.findViewById(R.id.share_news_layout);
			shareGridView = (GridView) shareView.findViewById(R.id.news_share_gridview);
			commentNewsLayout = (LinearLayout) shareView.findViewById(R.id.comment_news_layout);

			// 分享按钮数据
			shareDataList = new ArrayList<Map<String,Object>>();
			// Builds one entry per icon with keys "image" and "text" for ShareGridAdapter.
			for (int i = 0; i < ShareIcon.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("image", ShareIcon[i]);
				map.put("text", ShareIconName[i]);
				shareDataList.add(map);
			}
			shareGridAdapter = new ShareGridAdapter(context, shareDataList);
			shareGridView.setAdapter(shareGridAdapter);

			shareGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
										int i, long l) {
					// Positions 0 to 2 share straight to a fixed platform, and position 3 opens
					// the popup with more options.
					switch (i) {
						case 0:
							showNewsShare(WechatMoments.NAME);
							break;
						case 1:
							showNewsShare(Wechat.NAME);
							break;
						case 2:
							showNewsShare(SinaWeibo.NAME);
							break;
						case 3:
							popMoreWindows();
							break;
					}
				}
			});
		}

		public void render(Map<String, Object> newsDetailMap){
			// Reads the activity's newsDetail rather than the argument. The share row hides when
			// IS_SHARE is non-empty and not "00A"; the comment link hides when comments are off.
			String isShare = StringHelper.toString(newsDetail.get("IS_SHARE"));
			Log.e("ad","-----------------" + isShare);

			if (!"".equals(isShare)) {
				if (!"00A".equals(isShare)) {
					shareInPageLayout.setVisibility(View.GONE);
				}
			}
			if ("00A".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))) {
				isCommentEnable = true;
			} else {
				isCommentEnable = false;
				commentNewsLayout.setVisibility(View.GONE);
			}
			setCommentCount();

		}

		}

	public class SofaViewHolder extends RecyclerView.ViewHolder {
		private final TextView sofaMessage;

		public SofaViewHolder(View itemView) {
			super(itemView);
			sofaMessage =(TextView)itemView.
					findViewById(R.id.sofa_tv);

		}

		public void render(AdDetailForNewsListActivity.Sofa sofa) {
			sofaMessage.setText(sofa.getSofaMessage());
		}
	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {

		private final TextView loadMoreMessage;

		public FooterViewHolder(View itemView) {
			super(itemView);
			loadMoreMessage =(TextView)itemView.
					findViewById(R.id.foottext);

		}

		public void render(AdDetailForNewsListActivity.Footer footer) {
			loadMoreMessage.setText(footer.getLoadMoreMessage());
		}
	}



	/**
	 * Binds one main comment: avatar, nickname, time, content, up to three images, like state,
	 * delete and shield buttons, and its nested replies. Every async action maps the row back to
	 * commentList with getLayoutPosition() - 3.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		private ImageView headView;
		private TextView nickName;
		private TextView time;
		private TextView delTv;
		private TextView content;
		private TextView likeCount;
		private NoScrollListView subCommentList;
		private LinearLayout imageLL;
		private ImageView image11;
		private ImageView image12;
		private ImageView image13;
		private TextView line;
		private TextView lineMain;
		private RelativeLayout commentLikeRl;
		private ImageView comment_like_img;
		private RelativeLayout subCommnetFrame;
		private TextView praiseNickText;
		private TextView replyText;
		private TextView shieldTv;
		private ImageView high_quality_common_img;

		public ItemViewHolder(View itemView) {
			super(itemView);
			headView = (ImageView) itemView.findViewById(R.id.user_head_img);
			nickName = (TextView) itemView.findViewById(R.id.user_nick_tv);
			time = (TextView) itemView.findViewById(R.id.comment_time_tv);
			delTv = (TextView) itemView.findViewById(R.id.comment_del_tv);
			content = (TextView) itemView.findViewById(R.id.comment_content_tv);
			likeCount = (TextView) itemView.findViewById(R.id.comment_like_count_tv);
			subCommentList = (NoScrollListView) itemView.findViewById(R.id.sub_comment_list);
			imageLL = (LinearLayout)itemView.findViewById(R.id.image_line1);
			image11 = (ImageView)itemView.findViewById(R.id.image11);
			image12 = (ImageView)itemView.findViewById(R.id.image12);
			image13 = (ImageView)itemView.findViewById(R.id.image13);
			line = (TextView) itemView.findViewById(R.id.line);
			lineMain = (TextView) itemView.findViewById(R.id.main_comment_line);
			commentLikeRl = (RelativeLayout) itemView.findViewById(R.id.comment_like_layout);
			comment_like_img = (ImageView) itemView.findViewById(R.id.comment_like_img);
			subCommnetFrame = (RelativeLayout) itemView.findViewById(R.id.sub_comment_frame);
			praiseNickText = (TextView) itemView.findViewById(R.id.praise_nick_text);
			replyText = (TextView) itemView.findViewById(R.id.comment_reply_maincommmnt_text);
			shieldTv = (TextView) itemView.findViewById(R.id.comment_shield_tv);
			high_quality_common_img = (ImageView) itemView.findViewById(R.id.high_quality_common_img);
		}

		/**
		 * Emoji size in pixels for this row. render sets it from chat_expression_wh before
		 * Html.fromHtml, and the ImageGetter reads it when it builds each drawable.
		 */
		private int expression_wh = -1;
		final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
			// 填充表情
			@Override
			public Drawable getDrawable(String source) {
				// The src is the resource id that msgConvert wrote, turned back into a number to
				// load the drawable.
				int rId = Integer.parseInt(source);
				Drawable drawable = getApplicationContext().getResources().getDrawable(rId);
				drawable.setBounds(0, 0, expression_wh, expression_wh);
				return drawable;
			}
		};

		public void render(Map<String, Object> map) {
			final Map<String, Object> mainComment = (Map<String, Object>) map.get("MainComm");
			final List<Map<String, Object>> subComments = (List<Map<String, Object>>) map
					.get("SubComm");
			List praiseList = (List) map.get("PraiseList");
			expression_wh = (int) getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);

			// IS_GOOD_COMMENT "1" shows the quality badge.
			String isGoodComm = StringHelper.convertToString(mainComment.get("IS_GOOD_COMMENT"));
			if ("1".equals(isGoodComm)) {
				high_quality_common_img.setVisibility(View.VISIBLE);
			} else {
				high_quality_common_img.setVisibility(View.GONE);
			}
			headView.setBackgroundResource(R.drawable.head_default);
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			//屏蔽按钮
			String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
			final String commState = StringHelper.convertToString(mainComment.get("STATE"));
			// The shield button appears only for a logged-in admin on a comment with an author.
			// Its text is "屏蔽" for STATE "00A" and "取消屏蔽" for "00B".
			if (StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2())) {
				//管理员才显示“屏蔽”按钮。
				if (isAdmin()) {
					shieldTv.setVisibility(View.VISIBLE);
					if ("00A".equals(commState)) {
						shieldTv.setText("屏蔽");
					} else if ("00B".equals(commState)) {
						shieldTv.setText("取消屏蔽");
					}
				} else {
					shieldTv.setVisibility(View.GONE);
				}
			} else {
				shieldTv.setVisibility(View.GONE);
			}
			shieldTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirmation text is chosen from the state at bind time. The task below
					// reads STATE again when it starts.
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void cancle() {

						}

						@Override
						public void confirm() {
							AsyncTask<Void,Void,String> asyncTask =      new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;
								String stateTemp = "";

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// The dialog text follows the state at the moment the task
									// starts.
									stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
									if ("00A".equals(stateTemp)) {
										context.startLoadingDialog(context, "正在屏蔽,请稍候...");

									} else if ("00B".equals(stateTemp)) {
										context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
									}
								}

								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi icylshApi = new IcityDataApi();
									String rt = "1";
									try {
										map = icylshApi.shieldComment(getUserId_2(), StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")));
										rt = StringHelper.toString(map.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									return rt;
								}

								@Override
								protected void onPostExecute(String result) {
									// The server toggles the state, and the local copy is flipped
									// to match ("00A" to "00B" and back); rebinding the row then
									// updates the button text.
									if ("0".equals(result)) {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
										if ("00A".equals(stateTemp)) {
											((Map<String, Object>) commentList.get(getLayoutPosition() - 3).get("MainComm")).put("STATE", "00B");
										} else if ("00B".equals(stateTemp)) {
											((Map<String, Object>) commentList.get(getLayoutPosition() - 3).get("MainComm")).put("STATE", "00A");
										}
										rAdapter.notifyItemChanged(getLayoutPosition());
									} else {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
									}
									dismissLoadingDialog();
								}
							};
							asyncTask.execute();
						}
					},"00A".equals(commState) ? "确定要 屏蔽 该条评论吗" : "确定要 取消屏蔽 该条评论吗");
				}
			});
			//删除按钮
			if ((StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2())
					&& userId.equals(getUserId_2())) || isAdmin()) {
				// Delete is offered to the comment's author and to admins.
				delTv.setVisibility(View.VISIBLE);
			} else {
				delTv.setVisibility(View.GONE);
			}
			delTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void cancle() {

						}

						@Override
						public void confirm() {
							AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									context.startLoadingDialog(context, "正在删除,请稍候...");
								}

								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi icylshApi = new IcityDataApi();
									String rt = "1";
									try {
										map = icylshApi.deleteComment(getUserId_2(), StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")));
										rt = StringHelper.toString(map.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									return rt;
								}

								@Override
								protected void onPostExecute(String result) {
									if ("0".equals(result)) {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										// The entry is removed by its current row. The placeholder
										// row is rechecked, the count goes down and the header row
										// is refreshed; for example, a count of "3" becomes "2".
										commentList.remove(getLayoutPosition() - 3);
										sofaShowControl();
										rAdapter.notifyItemRemoved(getLayoutPosition());
										count = String.valueOf(Integer.parseInt(count)-1);
										setCommentCount();
										newsDetail.put("COMMENT_COUNT", count);
										rAdapter.notifyItemChanged(0);
									} else {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
									}
									dismissLoadingDialog();

								}
							};
							asyncTask.execute();
						}
					}, "确定要删除该条评论吗?");
				}
			});

			// The last comment (row 3 + size - 1) hides its separator line; for example, with 4
			// comments, row 6 hides it.
			if(getLayoutPosition() - 3 == commentList.size() - 1){
				line.setVisibility(View.INVISIBLE);
			}else {
				line.setVisibility(View.VISIBLE);
			}

			String userNick = StringHelper.convertToString(mainComment.get("USER_NAKE"));
			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			nickName.setText(userNick);
			// The author whose user ID equals the hard-coded ID gets the nav_selected_color_new
			// nickname color.
			if ("40280893491cea9701492b89aef50028".equals(userId)) {
				nickName.setTextColor(getResources().getColor(R.color.nav_selected_color_new));
			}else {
				nickName.setTextColor(getResources().getColor(R.color.app_title_color));
			}
			final String timeTemp = StringHelper.convertToString(mainComment.get("CREATE_TIME"));
			time.setText(TimerConversStrHelper.getTimeStr(timeTemp));
			// The outer helpers are used, so main comments are escaped and converted the same way
			// replies are.
			String contentInfo = AdDetailForNewsListActivity.this.msgConvert(AdDetailForNewsListActivity.this.replaceSpaceToCode(StringHelper
					.convertToString(mainComment.get("CONTENT"))));
			Spanned result = Html.fromHtml(contentInfo, imageGetterResource, null);
			content.setText(result);

			// 长按复制评论
			content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The text is read from commentList at the row's current position when the
					// long press happens, not from the map captured at bind time.
					final String contentTemp = StringHelper.convertToString(((Map<String, Object>) commentList.get(getLayoutPosition() - 3).get("MainComm")).get("CONTENT"));
					final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(context,view);
					mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							mainCommPopw.dismiss();
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(contentTemp);
						}
					});
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

			// Tapping the content starts a reply under INU_COMMENT_ID, addressed to the comment's
			// author, and saves this row for the update after posting.
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isCommentEnable) {
						setCommentData(StringHelper.convertToString(mainComment
										.get("INU_COMMENT_ID")),
								StringHelper.convertToString(mainComment.get("USER_ID")),
								StringHelper.convertToString(mainComment.get("USER_NAKE")), "00B");
						mainCommPosition = getLayoutPosition();
						showCommentInput(StringHelper.convertToString(mainComment.get("USER_NAKE")));
					}else {
						Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~",Toast.LENGTH_SHORT).show();
					}
				}
			});


			int praiseNumTemp = Integer.valueOf(StringHelper.convertToString(mainComment.get(
					"PRAISE_NUM")));
			String praiseNumStr = "";
			// Counts above 99 show as "99+"; for example, 150 shows "99+" and 42 shows "42".
			if (praiseNumTemp > 99) {
				praiseNumStr = "99+";
			} else if (praiseNumTemp < 10) {
				praiseNumStr = praiseNumTemp + "";
			} else {
				praiseNumStr = praiseNumTemp + "";
			}
			likeCount.setText(praiseNumStr);
			// Like colors are set here only when userLikeList has entries and a user is logged in.
			if (userLikeList.size() != 0) {
				if (!StringHelper.isBlank(getUserId_2())) {
					if (isUserPraisedThisComment(StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")))) {
						likeCount.setTextColor(Color.rgb(248, 95, 72));
						comment_like_img.setImageResource(R.drawable.praise_orange_48_48_icon);
					} else {
						likeCount.setTextColor(Color.rgb(0x99, 0x99, 0x99));
						comment_like_img.setImageResource(R.drawable.praise_gray_48_48_icon);
					}
				}
			}

			if (!isCommentEnable) {
				replyText.setTextColor(Color.rgb(187, 187, 187));
				replyText.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
			}

			// Requires login and a network connection. A successful like adds one to PRAISE_NUM in
			// the row's map, turns the row orange and records the id in userLikeList.
			commentLikeRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringHelper.isBlank(getUserId_2())) {
						toLogin(context);
						return;
					}

					if (!context.getNetWorkState()) {
						context.setNetConnection(context);
					} else {
						//点赞
						new AsyncTask<Void,Void,String>(){
							private Map<String, Object> map = null;
							@Override
							protected String doInBackground(Void... params) {
								IcityDataApi icylshApi = new IcityDataApi();
								String rt = "1";
								try {
									map = icylshApi.praiseMessage(getUserId_2(),
											StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")),
											StringHelper.convertToString(mainComment.get("COMMENT_TYPE")));
									rt = StringHelper.toString(map.get("res_code"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								return rt;
							}
							@Override
							protected void onPostExecute(String result) {
								if ("0".equals(result)) {
									// For example, 99 likes become 100, which shows as "99+".
									int count = StringHelper.convertToInt(mainComment.get("PRAISE_NUM")) + 1;
									String praiseNumStr1 = "";
									if (count > 99) {
										praiseNumStr1 = "99+";
									} else if (count < 10) {
										praiseNumStr1 = count + "";
									} else {
										praiseNumStr1 = count + "";
									}
									AdDetailForNewsListActivity.ItemViewHolder.this.likeCount.setText(praiseNumStr1);
									int position = getLayoutPosition() - 3;
									((Map<String, Object>) commentList.get(position).get("MainComm")).put("PRAISE_NUM", count);

									AdDetailForNewsListActivity.ItemViewHolder.this.likeCount.setTextColor(Color.rgb(248, 95, 72));
									AdDetailForNewsListActivity.ItemViewHolder.this.comment_like_img.setImageResource(R.drawable.praise_orange_48_48_icon);


									Map<String, String> temp = new HashMap<String, String>();
									temp.put("COM_ID", mainComment.get("INU_COMMENT_ID").toString());
									userLikeList.add(temp);
								} else {
									Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
								}
							}
						}.execute();
					}
				}
			});

			// Avatars are cropped to a circle, and the default photo is used when HEAD_IMG is
			// blank or fails to load.
			String imageUrl = StringHelper.convertToString(mainComment.get("HEAD_IMG"));
			if (StringUtils.isNotBlank(imageUrl)) {
				Glide.with(context)
						.load(imageUrl)
						.placeholder(R.drawable.default_photo)
						.error(R.drawable.default_photo)
						.bitmapTransform(new CropCircleTransformation(context))
						.crossFade(500)
						.into(headView);
			} else {
				Glide.with(context)
						.load(R.drawable.default_photo)
						.bitmapTransform(new CropCircleTransformation(context))
						.crossFade(500)
						.into(headView);
			}


			// 评论图片处理
			final String imgs = StringHelper.convertToString(mainComment.get("TOPIC_IMAGE"));

			// TOPIC_IMAGE is a comma-separated list. Thumbnails load the raw URLs, while the
			// viewer gets copies with "list" replaced by "small"; for example, ".../list/1.jpg"
			// opens as ".../small/1.jpg". More than three entries fall into neither visibility
			// branch below.
			String[] imgArray;
			if (StringHelper.isBlank(imgs)) {
				imgArray = new String[]{};
			}else {
				imgArray = imgs.split(",");
			}

			int length = imgArray.length;
			final ArrayList<String> imgList = new ArrayList<String>();
			for (String img:imgArray){
				img = img.replaceAll("list", "small");
				imgList.add(img);
			}
			if(length <= 0){
				imageLL.setVisibility(View.GONE);
			} else if (length <= 3) {
				// Unused slots are INVISIBLE rather than GONE, so the slots in use keep their
				// width and place.
				imageLL.setVisibility(View.VISIBLE);

				// 加载评论图片
				if(length == 1){
					image11.setVisibility(View.VISIBLE);
					image12.setVisibility(View.INVISIBLE);
					image13.setVisibility(View.INVISIBLE);

					Glide.with(context)
							.load(imgArray[0])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500)
							.into(image11);
				}

				if(length == 2){
					image11.setVisibility(View.VISIBLE);
					image12.setVisibility(View.VISIBLE);
					image13.setVisibility(View.INVISIBLE);
					Glide.with(context)
							.load(imgArray[0])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500)
							.into(image11);
					Glide.with(context)
							.load(imgArray[1])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500)
							.into(image12);
				}

				if(length == 3){
					image11.setVisibility(View.VISIBLE);
					image12.setVisibility(View.VISIBLE);
					image13.setVisibility(View.VISIBLE);

					Glide.with(context)
							.load(imgArray[0])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500)
							.into(image11);
					Glide.with(context)
							.load(imgArray[1])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500)
							.into(image12);
					Glide.with(context)
							.load(imgArray[2])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500)
							.into(image13);
				}
			}

			/*点击图片，大图显示来切换*/
			image11.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Each thumbnail opens the viewer at its own index, given as the string "0",
					// "1" or "2".
					showLargeImageView(context, image11, imgList, "0",
							"topic");
				}
			});
			image12.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showLargeImageView(context, image12, imgList, "1",
							"topic");
				}
			});
			image13.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showLargeImageView(context, image13, imgList, "2",
							"topic");
				}
			});

			if (subComments != null && subComments.size() > 0) {
				subCommnetFrame.setVisibility(View.VISIBLE);
				// The reply adapter gets this row's position, so nickname taps inside it can
				// record the parent row.
				final NewsSubCommentAdapter subAdapter = new NewsSubCommentAdapter(
						subComments, imageGetterResource,getLayoutPosition());
				subCommentList.setAdapter(subAdapter);
				// Tapping a reply answers its author under RE_COMMENT_ID, provided commenting is
				// enabled.
				subCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						if (isCommentEnable) {
							Map<String, Object> comment = subComments
									.get(position);
							setCommentData(StringHelper.convertToString(comment
											.get("RE_COMMENT_ID")),
									StringHelper
											.convertToString(comment.get("USER_ID")),
									StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
							showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
							mainCommPosition = getLayoutPosition();
						}
					}
				});
				// The menu depends on the replier. An admin gets subComm4Pop for a normal reply
				// ("00A") or subComm3Pop for a shielded one ("00B"); the reply's author who is not
				// an admin gets subCommPop (copy and delete); anyone else gets subComm2Pop (copy
				// only). Listeners are set anew on each long press because the popups are shared.
				subCommentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
												   long id) {
						Log.e("onItemLongClick", "========" + position);
						final Map<String, Object> comment = subComments.get(position);
						String userId = StringHelper.convertToString(comment.get("USER_ID"));
						String subCommState = StringHelper.convertToString(comment.get("STATE"));
						//评论是自己的或者是管理员才显示删除按钮。
						if ((!StringHelper.isBlank(userId)
								&& !StringHelper.isBlank(getUserId_2())
								&& userId.equals(getUserId_2()))
								|| (!StringHelper.isBlank(userId)
								&& !StringHelper.isBlank(getUserId_2())
								&& isAdmin())) {
							if (!StringHelper.isBlank(userId)
									&& !StringHelper.isBlank(getUserId_2())
									&& isAdmin()) {
								if ("00A".equals(subCommState)) { //正常显示评论
									subComm4Pop.setParentView(view);
									subComm4Pop.showPopu();
									subComm4Pop.setOnCopyClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm4Pop.dismiss();
											String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
											ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											cmb.setText(contentTemp);
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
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
													AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;
														String stateTemp = "";

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															stateTemp = StringHelper.convertToString(comment.get("STATE"));
															if ("00A".equals(stateTemp)) {
																context.startLoadingDialog(context, "正在屏蔽,请稍候...");
															} else if ("00B".equals(stateTemp)) {
																context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
															}
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi icylshApi = new IcityDataApi();
															String rt = "1";
															try {
																map = icylshApi.shieldComment(getUserId_2(), StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																rt = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
															}
															return rt;
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																stateTemp = StringHelper.convertToString(comment.get("STATE"));
																if ("00A".equals(stateTemp)) {
																	// The state is flipped on the reply's own map in
																	// subComments, and the parent row is rebound to show
																	// the change.
																	subComments.get(position).put("STATE", "00B");
																} else if ("00B".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00A");
																}
																rAdapter.notifyItemChanged(getLayoutPosition());
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													};
													asyncTask.execute();
												}
											}, "确定要 屏蔽 该条评论吗");
										}
									});
									subComm4Pop.setOnDelClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											subComm4Pop.dismiss();
											context.showConfirm(new ConfirmInterface() {
												@Override
												public void cancle() {

												}

												@Override
												public void confirm() {
													AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															context.startLoadingDialog(context, "正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi icylshApi = new IcityDataApi();
															String rt = "1";
															try {
																map = icylshApi.deleteComment(getUserId_2(), StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																rt = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
															}
															return rt;
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																// The reply is removed from the list held inside the
																// main comment's map, so later binds no longer show
																// it; the reply frame hides once the list is empty.
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																if(subComments.size() <= 0 ){
																	subCommnetFrame.setVisibility(View.GONE);
																}
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();

														}
													};
													asyncTask.execute();
												}
											}, "确定要删除该条评论吗?");
										}
									});
								} else if ("00B".equals(subCommState)) { //已屏蔽评论

									subComm3Pop.setParentView(view);
									subComm3Pop.showPopu();
									subComm3Pop.setOnCopyClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm3Pop.dismiss();
											String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
											ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											cmb.setText(contentTemp);
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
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
													AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;
														String stateTemp = "";

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															stateTemp = StringHelper.convertToString(comment.get("STATE"));
															if ("00A".equals(stateTemp)) {
																context.startLoadingDialog(context, "正在屏蔽,请稍候...");
															} else if ("00B".equals(stateTemp)) {
																context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
															}
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi icylshApi = new IcityDataApi();
															String rt = "1";
															try {
																map = icylshApi.shieldComment(getUserId_2(), StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																rt = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
															}
															return rt;
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																stateTemp = StringHelper.convertToString(comment.get("STATE"));
																if ("00A".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00B");
																} else if ("00B".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00A");
																}
																rAdapter.notifyItemChanged(getLayoutPosition());
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													};
													asyncTask.execute();
												}
											}, "确定要 取消屏蔽 该条评论吗");
										}
									});
									subComm3Pop.setOnDelClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											subComm3Pop.dismiss();
											context.showConfirm(new ConfirmInterface() {
												@Override
												public void cancle() {

												}

												@Override
												public void confirm() {
													AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															context.startLoadingDialog(context, "正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi icylshApi = new IcityDataApi();
															String rt = "1";
															try {
																map = icylshApi.deleteComment(getUserId_2(), StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																rt = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
															}
															return rt;
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																if(subComments.size() <= 0 ){
																	subCommnetFrame.setVisibility(View.GONE);
																}
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();

														}
													};
													asyncTask.execute();
												}
											}, "确定要删除该条评论吗?");
										}
									});
								}
							} else {
								subCommPop.setParentView(view);
								subCommPop.showPopu();
								subCommPop.setOnCopyClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										subCommPop.dismiss();
										String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
										ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
										cmb.setText(contentTemp);
										Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
									}
								});
								subCommPop.setOnDelClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										subCommPop.dismiss();
										context.showConfirm(new ConfirmInterface() {
											@Override
											public void cancle() {

											}

											@Override
											public void confirm() {
												AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
													private Map<String, Object> map = null;

													@Override
													protected void onPreExecute() {
														super.onPreExecute();
														context.startLoadingDialog(context, "正在删除,请稍候...");
													}

													@Override
													protected String doInBackground(Void... params) {
														IcityDataApi icylshApi = new IcityDataApi();
														String rt = "1";
														try {
															map = icylshApi.deleteComment(getUserId_2(), StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
															rt = StringHelper.toString(map.get("res_code"));
														} catch (Exception e) {
															e.printStackTrace();
														}
														return rt;
													}

													@Override
													protected void onPostExecute(String result) {
														if ("0".equals(result)) {
															Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															subComments.remove(position);
															subAdapter.notifyDataSetChanged();
															if(subComments.size() <= 0 ){
																subCommnetFrame.setVisibility(View.GONE);
															}
														} else {
															Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
														}
														dismissLoadingDialog();

													}
												};
												asyncTask.execute();
											}
										}, "确定要删除该条评论吗?");
									}
								});
							}
						} else {
							subComm2Pop.setParentView(view);
							subComm2Pop.showPopu();
							subComm2Pop.setOnCopyClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									subComm2Pop.dismiss();
									String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
									ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									cmb.setText(contentTemp);
									Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
								}
							});
						}
						// Returning true consumes the long press, so the item click that starts a
						// reply does not also run.
						return true;
					}
				});
			} else {
				if(lineMain.getVisibility() == View.GONE){
					lineMain.setVisibility(View.GONE);
				}
				// With no replies, the reply frame is hidden.
				subCommnetFrame.setVisibility(View.GONE);
			}
		}

		// 拼接点赞人昵称
		private String reorganizePraiseNick(List<Map<String, Object>> praiseList) {
			// Joins up to 10 masked nicknames with "、", using "oo" for a blank one, and adds "..."
			// when there are more. For example, 12 likers give the first 10 names followed by
			// "...".
			String result = "";
			if(praiseList != null && praiseList.size() > 0){
				String tempNick = StringHelper.convertToString(praiseList.get(0).get("USER_NICK"));
				if(StringHelper.isNotBlank(tempNick)){
					tempNick = StringHelper.hideMobileNumber(tempNick);
				}else {
					tempNick = "oo";
				}
				result = tempNick;
				for (int i = 1; i < praiseList.size() ; i++) {
					if (i >= MAX_PRAISE_NICK_NUM) {
						break;
					}
					tempNick = StringHelper.convertToString(praiseList.get(i).get("USER_NICK"));
					if (StringHelper.isNotBlank(tempNick)) {
						tempNick = StringHelper.hideMobileNumber(tempNick);
					} else {
						tempNick = "oo";
					}
					result = result + "、" + tempNick;
				}
				if (praiseList.size() > MAX_PRAISE_NICK_NUM) {
					result = result + "...";
				}
			}
			return result;
		}

	}

	/**
	 * Shows the attached-image thumbnails plus an "add" cell, and loads queued photos from
	 * Bimp.drr on a background thread. Message 2 adds a compressed path to compressArrayList on
	 * the main thread, and message 1 refreshes the grid.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private boolean shape;
		private int selectedPosition = -1;// 选中的位置

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						gridAdapter.notifyDataSetChanged();
						break;
					case 2:
						compressArrayList.add((String) msg.obj);
						gridAdapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * Up to 3 images, with one extra "add" cell while there are fewer: 0 images give 1 cell, 2
		 * give 3, and 3 give 3.
		 */
		public int getCount() {
			int count = compressArrayList.size();
			if (count < 3) {  // 最多3张图片，未满时多显示一个添加按钮
				count++;
			}
			return count;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Three square cells share the screen width minus 19 dp; for example, on a 1080 px
			// screen at density 3 (19 dp = 57 px) each cell is 341 px.
			int width = (screenWidth - DisplayUtil.dip2px(activity, 19)) / 3;
			ViewGroup.LayoutParams para1 = holder.image
					.getLayoutParams();
			para1.height = width;
			para1.width = width;
			holder.image.setLayoutParams(para1);
			if (position == compressArrayList.size()) {
				Glide.with(context)
					.load(R.drawable.news_add_pic_icon)
					.crossFade(500)
					.into(holder.image);
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				Glide.with(context)
					.load(compressArrayList.get(position))
					.placeholder(R.drawable.default_photo)
					.error(R.drawable.default_photo)
					.crossFade(500)
					.into(holder.image);
			}
			return convertView;
		}
		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Walks Bimp.drr from index Bimp.max, passing GIF paths through and compressing all
		 * others, and posts each result as message 2. Bimp.max then advances so each path is
		 * handled only once. Holding the Bimp.class lock keeps two loaders from taking the same
		 * entry.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					synchronized (Bimp.class) {
					while (true) {
						// When every queued path has been handled (for example, max 2 with 2
						// entries), a last refresh is sent and the thread ends.
						if (Bimp.max >= Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							if (Bimp.max < Bimp.drr.size()) {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								if (path.contains(".gif") || path.contains(".GIF")) {
									handler.obtainMessage(2, path).sendToTarget();
								} else {
									String times = TimeHelper.getCurrentCompactTimeToMillisecond();
									String fileName = "pub_msg_" + times + "-";
									String fileNames = fileName + Bimp.max + ".jpg";
									// The photo is compressed twice, as in onActivityResult.
									// Nothing is added when the first pass returns null.
									String tempStr = newCompressImage(path, fileNames);
									if (StringUtils.isNotBlank(tempStr)) {
										handler.obtainMessage(2, newCompressImage(tempStr, fileNames)).sendToTarget();
									}
								}
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}
					}
					}
				}
			}).start();
		}
	}

	/**
	 * Fills the share row. Each cell is (screen width - 100 dp) / 3 wide and shows the icon id
	 * that was boxed into the map.
	 */
	class ShareGridAdapter extends BaseAdapter {
		private BaseActivity mContext;
		private LayoutInflater mInflater;
		LinearLayout.LayoutParams params;
		private ArrayList<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();

		public ShareGridAdapter(BaseActivity context, ArrayList<Map<String, Object>> drawableList) {
			mDrawableList = drawableList;
			mContext = context;
			mInflater = LayoutInflater.from(context);
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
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
			ViewHolder viewHolder;
			Map<String, Object> map = mDrawableList.get(position);
			int width;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news2_share_item_layout, null);
				viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.share_item_image);
				convertView.setTag(viewHolder);
				width = (ScreenParamUtil.GetScreenWidthPx(mContext) - DisplayUtil.dip2px(mContext, 100)) / 3;
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(lp);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.appIcon.setImageResource(Integer.parseInt((map.get("image").toString())));
			return convertView;
		}

		private class ViewHolder {
			private ImageView appIcon;
		}
	}

	/**
	 * A full-screen bottom sheet with camera, album and cancel buttons, shown as soon as it is
	 * built. The album screen is started with a limit of 3 images.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// An empty background lets touches outside the content close the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// The camera path goes through photo(), so the result comes back to onActivityResult
			// with TAKE_PICTURE.
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AdDetailForNewsListActivity.this,
							PicListActivity.class);
						intent.putExtra("max_size",3);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
}

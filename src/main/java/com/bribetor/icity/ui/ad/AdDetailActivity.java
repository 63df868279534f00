/*
 * Shows one ad's detail page in a RecyclerView and lets the user read, share and comment on it.
 * The list has three fixed rows at adapter positions 0 to 2 (header, WebView content, share bar),
 * then the comment rows, plus a sofa placeholder and a loading footer. onCreate reads the intent
 * extras and builds the views, then DataAsyncTask("LOAD") fetches the ad and the first page of
 * comments. Each later page is requested with the CREATE_TIME of the last loaded comment. A
 * comment with pictures goes through HttpMultipartPost, which uploads the files and stores the
 * reply in serverResponse; AsySavePublishMessage then posts the text with it. Attached pictures
 * come through the static Bimp.drr/Bimp.max queue or the picker result and are compressed into the
 * external cache directory, and those copies are deleted after upload or in onDestroy.
 */
package com.bribetor.icity.ui.ad;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import cn.sharesdk.framework.Platform.ShareParams;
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
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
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
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 广告详情
 */
public class AdDetailActivity extends BaseActivity {

	/**
	 * Bottom bar holding the share, comment-count and comment-input frames. It is hidden while the
	 * comment editor is open, and it stays hidden when the ad does not allow comments.
	 */
	private RelativeLayout bottom_frame;

	// 页面传入的参数
	private String adKey, ad_title, ad_shareTitle, ad_shareContent, ad_isShare,
			ad_set_url, ad_content, ad_imgUrl, ad_appName, ad_url;

	private RelativeLayout visitRl;
	private TextView newsTitle, newsTime, centerTitle, comment_desc_tv;
	private WebView webView;
	private WebSettings webSettings;
	private TextView sourceTv, tv_Count, viewCount;
	/**
	 * Paging guard. DataAsyncTask.onPreExecute clears it, so scrolling cannot start a second
	 * request while one is running. It is set true again only when a page came back full or the
	 * request failed.
	 */
	private boolean loadFlag = true;
	/**
	 * Latest popup from popMoreWindows. changeFontSize pushes font changes into it, and onDestroy
	 * dismisses it if it is still showing.
	 */
	private NewsTopMorePopuWin win;
	private BaseActivity context;
	public Bundle bundle;

	// 分享模块
	private ArrayList<Map<String, Object>> shareDataList;
	private ShareGridAdapter shareGridAdapter;
	private GridView shareGridView;
	private LinearLayout shareInPageLayout, commentNewsLayout;
	private TextView comment_count;

	/**
	 * Set in fillRecyclerView from IS_USER_COMMENT equal to "00A". It gates replying, the sofa
	 * row, the bottom bar and the comment link in the share row.
	 */
	private Boolean isCommentEnable = false;
	private String shareUrl = "";
	private String shareImg = "";
	private String shareCon = "";
	private ImageView picButtonImg, faceButtonImg;
	/**
	 * "0" means the keyboard is the active input and the expression panel is closed; "1" means the
	 * panel is open. ButtonClickListener toggles it, and showCommentInput resets it to "0" so the
	 * face button and the panel stay in step.
	 */
	private String faceFlag = "0";
	/**
	 * Bitmap last decoded by newCompressImage. The next call recycles it before decoding, so only
	 * one full-size decoded image is held at a time.
	 */
	private SoftReference<Bitmap> bitMap = null;
	/**
	 * Paths of the pictures attached to the comment being written: compressed JPEG copies in the
	 * cache directory, or original GIF paths. GridAdapter shows them plus an add tile,
	 * HttpMultipartPost uploads them, and deleteFile removes the non-GIF copies.
	 */
	ArrayList<String> compressArrayList = new ArrayList<String>();
	private ImageView deleteFaceButton;
	private RelativeLayout faceContainer;
	private RelativeLayout picListLayout;
	private ViewPager vpId;
	private GridView noScrollgridview;
	private RecyclerView recyclerView;

	private AdInfoCommnetAdapter rAdapter;
	private Map<String, Object> adDetail; // 广告信息
	private RelativeLayout news_share_frame, news_comment_frame,
			news_commnet_input_frame;
	private EditText commentContent;
	private TextView btn_send;
	private RelativeLayout commentContainer;
	private String count;
	private String digest;
	private int screenWidth, screenHeight;
	private NewsSubCommentPopuWindow subCommPop;
	private NewsSubComment2PopuWindow subComm2Pop;
	private NewsSubComment3PopuWindow subComm3Pop;
	private ImageView chou_img;
	private RelativeLayout reloadLayout;
	private ImageView reloadImage;
	private RelativeLayout noData;

	/**
	 * ShareIcon and ShareIconName are parallel arrays, and their order is what ShareViewHolder's
	 * click switch relies on: index 0 moments, 1 WeChat friend, 2 Sina Weibo, 3 the more-popup.
	 * Reordering one array means changing the other array and that switch too.
	 */
	private int[] ShareIcon = new int[] {
			R.drawable.news_share_friends_circle3,
			R.drawable.news_share_wechat3, R.drawable.news_share_sina_weibo3,
			R.drawable.news_share_more3 };
	private String[] ShareIconName = new String[] { "朋友圈", "微信好友", "新浪微博",
			"更多" };
	/**
	 * Each entry is a map with MainComm, SubComm and PraiseList. An entry at index i is shown at
	 * adapter position i + 3, which is why the code keeps converting between layout positions and
	 * indexes with ±3.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/**
	 * Page size sent to the server. A page that returns at least this many comments is taken to
	 * mean more may follow.
	 */
	private Integer pageSize;
	private ImageView moreButton;
	/**
	 * Makes the first successful response hide the footer even though the adapter has not yet
	 * reported one.
	 */
	private boolean firstLoadFlag = true;
	// 字体大小调整
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int fontSize = msg.arg1;
				changeFontSize(fontSize);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 8 columns by 3 rows gives the 24 expressions per ViewPager page kept in pageExpressionCount.
	 * onResume builds each page as an 8-column GridView.
	 */
	int columns = 8;
	int rows = 3;
	private NewsSubComment4PopuWindow subComm4Pop;
	int pageExpressionCount = 24;
	/**
	 * RESULT_PICS_OK_CODE is checked as both the request code and the result code of the
	 * picture-picker return. RESULT_PICS_VIEW_CODE plays the same role for the viewer started by
	 * startPhotoView(int).
	 */
	public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";
	public static final int RESULT_PICS_OK_CODE = 202;
	public static final int RESULT_PICS_VIEW_CODE = 203;
	private MyPagerAdapter myPagerAdapter;
	private List<List<Expression>> lists;
	private ArrayList<GridView> grids;
	/**
	 * Static so NewsSubCommentAdapter can read it as AdDetailActivity.expressionList. It holds the
	 * old and new expression sets and is the lookup table msgConvert uses to turn codes into image
	 * tags. expressionNewList holds only the new set, which is the one paged into the picker
	 * panel.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	public static List<Expression> expressionNewList = new ArrayList<Expression>();
	private GridAdapter gridAdapter;
	private String editText = "";

	/**
	 * 输入框当前文字长度
	 */
	int textSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_detail_layout);

		context = this;
		// Screen size is cached here for GridAdapter's tile width and for newCompressImage's
		// sample-size choice.
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metric);
		screenHeight = metric.heightPixels;
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）

		bundle = getIntent().getExtras();
		// getInputData must run before initView, because initView reads ad_isShare to decide
		// whether the top more-button is visible.
		getInputData();
		initView();
		// Registers this activity in Cache.context; onDestroy sets it back to null.
		Cache.context = this;
		// "LOAD" tells DataAsyncTask to store the ad detail from the response and build the
		// adapter. Any other type is treated as a request for the next comment page.
		new DataAsyncTask().execute("LOAD");
		// The four sub-comment popups are created once with no parent view. Each long-press sets
		// the anchor with setParentView before showing one.
		subCommPop = new NewsSubCommentPopuWindow(this, null);
		subComm2Pop = new NewsSubComment2PopuWindow(this, null);
		subComm3Pop = new NewsSubComment3PopuWindow(this, null);
		subComm4Pop = new NewsSubComment4PopuWindow(this, null);

	}

	/**
	 * 处理页面之间跳转传进来的参数
	 */
	private void getInputData() {
		// Every extra is cast to String, so the intent must carry extras whose values are strings
		// or absent. bundle.get on a null bundle would throw here.
		adKey = (String) bundle.get("adKey");
		ad_url = (String) bundle.get("HTTPURL");
		ad_content = (String) bundle.get("CONTENT");
		ad_appName = (String) bundle.get("appName");
		ad_title = (String) bundle.get("title");
		ad_shareTitle = (String) bundle.get("shareTitle");
		ad_shareContent = (String) bundle.get("shareContent");
		ad_isShare = (String) bundle.get("isShare");
		ad_imgUrl = (String) bundle.get("imgUrl");
		ad_set_url = (String) bundle.get("shareUrl");
		// The expression tables are built once into Cache and reused by later activities.
		if (Cache.FACE_LIST == null) {
			Cache.FACE_LIST = InitExpression.initExpression();

		}
		if (Cache.FACE_NEW_LIST == null) {
			Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
		}
		// The static lists are cleared before being refilled, so opening the screen again does not
		// append a second copy of every expression. The old set goes first, and msgConvert
		// replaces codes in that order.
		expressionList.clear();
		expressionNewList.clear();
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		expressionNewList.addAll(Cache.FACE_NEW_LIST);
		// Fallback when the cached tables came back empty: rebuild both sets directly.
		if (expressionList == null || expressionList.size() == 0) {
			expressionList.addAll(InitExpression.initExpression());
			expressionList.addAll(InitNewExpression.initNewExpression());
		}

	}

	private void initView() {
		bottom_frame = (RelativeLayout) findViewById(R.id.bottom_frame);
		reloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
		reloadImage = (ImageView) findViewById(R.id.reload);
		picButtonImg = (ImageView) findViewById(R.id.picButtonImg);
		faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);
		faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);
		visitRl = (RelativeLayout) findViewById(R.id.noVisitRl);
		picListLayout = (RelativeLayout) findViewById(R.id.pic_list_layout);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
		commentContent = (EditText) findViewById(R.id.commentContent);
		// Any touch on the input opens the editor with a null nick, which keeps the current reply
		// hint. Returning false lets the EditText still handle the touch for focus and cursor
		// placement.
		commentContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				showCommentInput(null);
				return false;
			}
		});
		// beforeTextChanged enables send on every edit and afterTextChanged disables it when the
		// new length is 0. Deleting the last character, for example, enables it, sets textSize to
		// 0 and then disables it again.
		commentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				textSize = s.length();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				btn_send.setClickable(true);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (textSize == 0) {
					btn_send.setClickable(false);
				}
			}
		});
		// The overlay shown behind the editor. Tapping it keeps the typed text in commentContent,
		// hides the keyboard and collapses the editor back to the bottom bar.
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
		pageSize = Configuration.getPageSize();
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		chou_img = (ImageView) findViewById(R.id.chou_img);
		chou_img.setVisibility(View.GONE);
		moreButton = (ImageView) findViewById(R.id.more_button);
		if ("00A".equals(ad_isShare)) {
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
		}
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popMoreWindows();
			}
		});
		vpId = (ViewPager) findViewById(R.id.vp_id);
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());

		deleteFaceButton = (ImageView) findViewById(R.id.deleteFaceButton);
		// Deletes either one whole expression code or one character before the cursor.
		deleteFaceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 点击删除表情，将光标移到上一个字符
				 */
				int index = commentContent.getSelectionStart(); // 获取光标的位置（以String的形式看进去的）
				Editable edit = commentContent.getEditableText();
				String content_all = edit.toString();
				String content_forward = content_all.substring(0, index); // 输入框
																			// index
																			// 的前半部分
				Log.e("_____________", "content_all = " + content_all
						+ "|content_forward = " + content_forward + "|");
				// Expression codes look like "[#NN]" or "[#NNN]" with a number from 10 to 999,
				// which makes them 5 or 6 characters long.
				String reg = "\\[#[1-9][0-9][0-9]?\\]";
				Log.e("_____________", "" + reg);
				// A cursor at 0 has nothing before it, so nothing is deleted.
				if (index > 0) {
					boolean delExpression = false;
					Pattern p = Pattern.compile(reg);
					Matcher matcher = p.matcher(content_forward);
					// The search starts 5 or 6 characters before the cursor, and a match counts
					// only if it ends exactly at the cursor. For "ab[#12]" with the cursor at 7,
					// the search starts at 1, finds "[#12]" at 2 to 7 and deletes those 5
					// characters, leaving "ab".
					if (content_forward.length() >= 5) {
						boolean find = false;
						if (content_forward.length() == 5) {
							find = matcher
									.find(content_forward.length() - 5);
						} else {
							find = matcher
									.find(content_forward.length() - 6);
						}
						if (find) {
							String flag = matcher.group();
							if (content_forward.substring(
									content_forward.length() - flag.length(),
									content_forward.length()).equals(flag)) {
								delExpression = true;
								edit.delete(index - flag.length(), index);
							}
						}
					}
					// No code ends at the cursor, so a single character is removed instead.
					if (!delExpression) {
						edit.delete(index - 1, index);
					}
				}
			}
		});

		buttonClickListener = new ButtonClickListener();
		// Toggles the picture strip under the input.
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
		// A transparent selector stops the grid from drawing its default press highlight over the
		// thumbnails.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(this);
		// Starts the background pass that compresses any paths waiting in Bimp.drr.
		gridAdapter.update();
		noScrollgridview.setAdapter(gridAdapter);
		// The cell at index compressArrayList.size() is the trailing add tile and opens the
		// camera/album popup; every other cell opens the viewer. With 2 pictures, for example,
		// cells 0 and 1 are pictures and cell 2 is the add tile.
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						hideInput();
						if (arg2 == compressArrayList.size()) {
							new PopupWindows(context, noScrollgridview);
						} else {
							startPhotoView(arg2);
						}
					}
				});

		faceButtonImg.setOnClickListener(buttonClickListener);
		// When scrolling stops with the last row visible and no request running, the next page is
		// fetched. The empty type makes DataAsyncTask send the last comment's CREATE_TIME as
		// endTime.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView rv, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (isVisBottom(rv) && loadFlag) {
					new DataAsyncTask().execute("");
				}
			}

		});
		// Touching the list closes the expression panel and the keyboard. Returning false lets the
		// RecyclerView still scroll.
		recyclerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏表情选择框
				faceContainer.setVisibility(View.GONE);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentContent.getWindowToken(),
							0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		// Posting needs a non-empty user id; otherwise the user is sent to login. The trimmed text
		// must also be non-blank and at least 6 characters, so "好的" (2 characters) only gets a
		// toast.
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = getUserId_2();
				if (userId == null || "".equals(userId)) {
					toLogin(context);
				} else {
					String c = commentContent.getText().toString().trim();
					if (c != null && StringUtils.isBlank(c)) {
						Toast.makeText(getApplicationContext(), "不能发布空评论~~",
								Toast.LENGTH_SHORT).show();
					} else if (c != null && c.length() < 6) {
						Toast.makeText(getApplicationContext(), "评论最少六个字~~",
								Toast.LENGTH_SHORT).show();
					} else {
						savePublishMessage(c);
					}
				}
			}
		});
		// 初始化底部菜单
		initBottomView();
	}

	/**
	 * 初始化底部菜单
	 */
	private void initBottomView() {

		// Looks up the bottom bar's frames; they act on the ad as a whole rather than on a single
		// comment.
		bottom_frame = (RelativeLayout) findViewById(R.id.bottom_frame);
		news_share_frame = (RelativeLayout) findViewById(R.id.news_share_frame);
		news_comment_frame = (RelativeLayout) findViewById(R.id.news_comment_frame);
		news_commnet_input_frame = (RelativeLayout) findViewById(R.id.news_commnet_input_frame);
		comment_desc_tv = (TextView) findViewById(R.id.comment_desc_tv);
		// 分享
		news_share_frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popMoreWindows();
			}
		});
		// 评论
		news_comment_frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After 300 ms, scrolls to adapter position 3, which is the first comment row.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						recyclerView.smoothScrollToPosition(3);
					}
				}, 300);
			}
		});
		// 发布评论
		news_commnet_input_frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bottom input always starts a top-level comment. It clears the reply fields,
				// sets type "00C" and passes "" to showCommentInput, which clears the hint.
				if (isCommentEnable) {
					setCommentData("", "", "", "00C");
					showCommentInput("");
				} else {
					Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Initial label; setCommentCount replaces it once the comment count is known.
		comment_desc_tv.setText("抢沙发");
	}

	/**
	 * 主页面上标签（RecyclerView）滑动到底部时加载更多数据
	 */
	public static boolean isVisBottom(RecyclerView recyclerView) {
		// The cast works because initializeRecyclerView installs a GridLayoutManager, which
		// extends LinearLayoutManager.
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
				.getLayoutManager();
		// 屏幕中最后一个可见子项的position
		int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
		// 当前屏幕所看到的子项个数
		int visibleItemCount = layoutManager.getChildCount();
		// 当前RecyclerView的所有子项个数
		int totalItemCount = layoutManager.getItemCount();
		// RecyclerView的滑动状态
		int state = recyclerView.getScrollState();
		// True only when some row is attached, the last visible row is the last adapter item and
		// scrolling has settled. With 10 items and row 9 visible while idle, for example, the next
		// page is loaded.
		return visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount
				- 1 && state == recyclerView.SCROLL_STATE_IDLE;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideInput() {
		// Hides the keyboard for the focused view before the picture grid opens a popup or the
		// viewer.
		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 查看大图片
	 */
	private void startPhotoView(int i) {
		// Hands the whole attachment list and the tapped index (as a string) to the viewer. It
		// returns the possibly edited list with RESULT_PICS_VIEW_CODE, and onActivityResult then
		// replaces compressArrayList with it.
		Intent intent = new Intent(context, ImageViewClickActivity.class);
		Bundle b = new Bundle();
		b.putStringArrayList("resultList", compressArrayList);
		b.putString("currentPosition", i + "");
		b.putString("from", "send");
		intent.putExtras(b);
		startActivityForResult(intent, RESULT_PICS_VIEW_CODE);
	}

	private static final int TAKE_PICTURE = 0;
	private String path = "";

	/**
	 * 拍照
	 */
	public void photo() {
		// The camera writes into MyPicture under external storage, or under the system root
		// directory when no card is mounted. The file name is the current time in milliseconds
		// plus ".jpg".
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
		// The path is kept in a field because the camera result carries no path.
		// onActivityResult(TAKE_PICTURE) queues this path into Bimp.drr.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	public static boolean hasSDcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 获取字体大小
	 */
	private int getFontSize() {
		// Maps the WebView text size to a level: SMALLER 2, NORMAL 3, LARGER 4, LARGEST 5. It
		// returns 3 before the WebView is set up, and 0 for any other size.
		int sizeFlag = 3;
		if (webSettings == null) {
			sizeFlag = 3;
		} else {
			sizeFlag = 0;
			if (webSettings.getTextSize() == TextSize.SMALLER) {
				sizeFlag = 2;
			} else if (webSettings.getTextSize() == TextSize.NORMAL) {
				sizeFlag = 3;
			} else if (webSettings.getTextSize() == TextSize.LARGER) {
				sizeFlag = 4;
			} else if (webSettings.getTextSize() == TextSize.LARGEST) {
				sizeFlag = 5;
			}
		}
		return sizeFlag;
	}

	/**
	 * 字体变换
	 */
	private void changeFontSize(int newFontSize) {
		// Acts only when the level actually changes. With NORMAL active (3) and a request for 5,
		// for example, it switches to LARGEST, persists 5 with putNewsFontSize and updates the
		// popup's indicator.
		int fontSize = getFontSize();
		if (fontSize != newFontSize) {
			switch (newFontSize) {
			case 2:
				webSettings.setTextSize(TextSize.SMALLER);
				break;
			case 3:
				webSettings.setTextSize(TextSize.NORMAL);
				break;
			case 4:
				webSettings.setTextSize(TextSize.LARGER);
				break;
			case 5:
				webSettings.setTextSize(TextSize.LARGEST);
				break;
			default:
				break;
			}
			context.putNewsFontSize(newFontSize);
			if (win != null) {
				win.setFontSize(newFontSize);
			}
		}
	}

	/**
	 * 初始化webview
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView(String content) {
		// Wraps the ad's HTML in a page whose style declares the bundled hyqihei font and keeps
		// bold text bold. Blank content gives an empty body carrying that font style.
		String s = "";
		if (StringUtils.isNotBlank(content)) {
			s = "<html>" + "<style>@font-face{font-family:hyqihei;src:url('file:///android_asset/fonts/hyqihei50s.ttf');}  strong,b{font-weight:bold !important;}</style>"
					+ "<body>" + content + "</body></html>";
		} else {
			s = "<html><body style=\"font-size:1rem !important;font-family:hyqihei !important; line-height:1.75rem !important\"></body></html>";
		}
		try {
			// Settings are written in sequence, so a later call wins; support for zoom ends up off
			// even though it is switched on first.
			webSettings = webView.getSettings();
			// 设置支持缩放
			webSettings.setSupportZoom(true);
			webSettings.setAllowFileAccess(false);
			// 设置出现缩放工具
			webSettings.setBuiltInZoomControls(true);
			// 支持js
			webSettings.setJavaScriptEnabled(true);
			// 支持自动打开一个新窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// 设置WebView是否自动加载图片资源
			webSettings.setLoadsImagesAutomatically(true);
			// 设置是否允许WebView使用SharedPreferences保存密码
			webSettings.setSavePassword(true);
			//设置webview缓存 
			webSettings.setAppCacheEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			// 不支持缩放
			webSettings.setSupportZoom(false);
			// 设置背景色
			webView.setBackgroundColor(Color.WHITE);
			// 设置滚动条样式
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// 清空当前显示内容
			webView.clearView();
			// Applies the persisted font level using the same 2 to 5 mapping as changeFontSize.
			// Any other stored value leaves the WebView at its default size.
			int fontSize = context.getNewsFontSize();
			switch (fontSize) {
			case 2:
				webSettings.setTextSize(TextSize.SMALLER);
				break;
			case 3:
				webSettings.setTextSize(TextSize.NORMAL);
				break;
			case 4:
				webSettings.setTextSize(TextSize.LARGER);
				break;
			case 5:
				webSettings.setTextSize(TextSize.LARGEST);
				break;
			default:
				break;
			}
			// js交互
			webView.addJavascriptInterface(this, "icity");
			// The HTML is loaded from a string with a null base URL, so relative links in the ad
			// content have no base to resolve against.
			webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);

			// 拦截页面内链接跳转
			webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view,
						String loginurl) {
					// Portal news links open NewsCommonDetailActivity, using the text after the
					// last "=" as news_id; a URL ending "newsId=123", for example, passes "123".
					if (loginurl.contains("http://m.portal.example/main!openNews.do?newsId=")) {
						String newsId = loginurl.substring(loginurl.lastIndexOf("=")+1);
						Intent intent = new Intent();
						intent.putExtra("news_id", newsId);
						intent.setClass(context, NewsCommonDetailActivity.class);
						startActivity(intent);
					}else if (loginurl.toLowerCase().contains(".m3u8")
							|| loginurl.toLowerCase().contains(".mp4")
							|| loginurl.toLowerCase().contains(".mkv")
							|| loginurl.toLowerCase().contains(".avi")
							|| loginurl.toLowerCase().contains(".3gp")
							|| loginurl.toLowerCase().contains(".mov")
							|| loginurl.toLowerCase().contains(".flv")
							|| loginurl.toLowerCase().contains(".rmvb")
							|| loginurl.toLowerCase().contains(".wmv")
							|| loginurl.toLowerCase().contains(".ts")
							|| loginurl.toLowerCase().contains(".mkv")
							|| loginurl.toLowerCase().contains(".m4v")) {
						Intent it = new Intent();
						it.putExtra("LiveUrl", loginurl);
						// The player shows its controls only when the URL itself contains
						// controView=visible.
						if (loginurl.contains("controView=visible")) {
							it.putExtra("controView", "VISIBLE");
						}
						it.setClass(getApplicationContext(),
								VideoPlayActivity.class);
						startActivity(it);
					} else {
						// Every other link opens in the app's H5 page viewer.
						viewH5Url(context, loginurl, "甘肃爱城市");
					}
					return true;
				}

				// After each page load, injects the jsInterface.js asset and then calls
				// bindingImgClick(). The script has to be evaluated first, or that function does
				// not exist when it is called.
				@Override
				public void onPageFinished(WebView view, String url) {
					String jsStr = OpenFiles.getFromAssets(context,
							"jsInterface.js");
					view.loadUrl("javascript:" + jsStr);
					webView.loadUrl(String.format("javascript:bindingImgClick();"));
					super.onPageFinished(view, url);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from page JavaScript with the tapped image URL, on the WebView's script thread rather
	 * than the UI thread. It opens the large-image view at index "0".
	 */
	@JavascriptInterface
	public void startPhotoView(String url) {
		Log.e("startPhotoView", "url:" + url);
		showLargeImageView(context, webView, url, "0", "");
	}

	/**
	 * Opens the goods detail for a key passed from page script; a blank key shows a toast instead.
	 */
	@JavascriptInterface
	public void icityShowGoodsDetail(String goodsKey) {
		if (StringHelper.isNotBlank(goodsKey)) {
			Intent intent = new Intent();
			intent.setClass(context, GoodsDetailActivity.class);
			intent.putExtra("COMMODITY_INFO_KEY", goodsKey);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "商品ID不可为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 评论条数 显示
	 */
	private void setCommentCount() {
		// The bottom label reads "发评论" whenever count is known and not "0", and "抢沙发" otherwise.
		if (count != null && !"0".equals(count)) {
			comment_desc_tv.setText("发评论");
		} else {
			comment_desc_tv.setText("抢沙发");
		}
	}

	private void initializeRecyclerView() {
		// Must run before fillRecyclerView, which pushes the ad map and comments into this
		// adapter.
		rAdapter = new AdInfoCommnetAdapter();
		recyclerView.setHasFixedSize(true);
		// A single-column grid whose AdHeaderSpanSizeLookup gets both the adapter and the layout
		// manager to size each row type.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		AdHeaderSpanSizeLookup adheaderSpanSizeLookup = new AdHeaderSpanSizeLookup(
				rAdapter, layoutManager);
		layoutManager.setSpanSizeLookup(adheaderSpanSizeLookup);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(rAdapter);

	}

	private void fillRecyclerView() {
		// With comments allowed, count becomes the number of comments loaded so far rather than
		// COMMENT_COUNT. If COMMENT_COUNT is 57 and the first page holds 20, for example, count
		// becomes "20".
		if ("00A".equals(StringHelper.toString(adDetail.get("IS_USER_COMMENT")))) {
			isCommentEnable = true;
			count = commentList.size() + "";
		} else {
			isCommentEnable = false;
			count = "0";
		}
		Footer footer = getFooter();
		Sofa sofa = getSofa();
		// The header, content and share rows are all bound from the same adDetail map.
		rAdapter.setHeader(adDetail);
		rAdapter.setContent(adDetail);
		rAdapter.setShare(adDetail);
		String isShare = StringHelper.toString(adDetail.get("IS_SHARE"));
		if ("00A".equals(isShare)) {
		}
		// When comments are not allowed the adapter gets an empty list, so loaded comments are
		// kept in commentList but not shown.
		if ("00A".equals(StringHelper.toString(adDetail.get("IS_USER_COMMENT")))) {
			rAdapter.setItems(commentList);
		} else {
			rAdapter.setItems(new ArrayList<Map<String, Object>>());
		}
		// The bottom bar is shown only when comments are allowed; otherwise count is forced to "0"
		// for the labels.
		if (!isCommentEnable) {
			bottom_frame.setVisibility(View.GONE);
			count = "0";
		} else {
			bottom_frame.setVisibility(View.VISIBLE);
		}
		setCommentCount();
		if ("00B".equals(isShare) && !isCommentEnable) {
			bottom_frame.setVisibility(View.GONE);
		}
		rAdapter.setFooter(footer);
		rAdapter.setSofa(sofa);
		// 沙发控制
		sofaShowControl();
		rAdapter.notifyDataSetChanged();

	}

	/**
	 * The sofa row appears only when comments are allowed and none are loaded; every other case
	 * hides it.
	 */
	private void sofaShowControl() {
		// 沙发控制
		if (rAdapter != null) {
			if (!isCommentEnable) {
				rAdapter.hideSofa();
			} else {
				if (commentList != null && commentList.size() != 0) {
					rAdapter.hideSofa();
				} else {
					rAdapter.showSofa();
				}
			}
		}
	}

	/**
	 * A new footer object is built on each call; it carries only the loading text.
	 */
	public Footer getFooter() {
		String loadMoreMessage;
		loadMoreMessage = "正在加载更多结果...";
		return new Footer(loadMoreMessage);
	}

	public Sofa getSofa() {
		String sofaMessage;
		sofaMessage = "有空沙发";
		return new Sofa(sofaMessage);
	}

	/**
	 * 初始更多header
	 */
	private void popMoreWindows() {
		// The popup's share data comes from the intent extras: short URL, share title and list
		// image.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("SHORT_URL", ad_set_url);
		map.put("NEWS_TITLE", ad_shareTitle);
		map.put("LIST_IMG", ad_imgUrl);
		// Each call builds a new popup and replaces win. It receives mHandler to report font
		// changes, the current font level and the collection flag.
		win = new NewsTopMorePopuWin(context, moreButton, mHandler,
				getFontSize(), isColl, false, map,true,true);
		// Back and cancel dismiss this latest popup instance.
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

	/**
	 * 判断当前用户是否点赞过该评论
	 * 
	 * @param commId
	 * @return
	 */
	private boolean isUserPraisedThisComment(String commId) {
		// Linear scan over the COM_ID values recorded in userLikeList. ItemViewHolder adds an
		// entry after each successful like.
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
	 * Replaces every expression code with an img tag whose src is the drawable resource id as
	 * text, which imageGetterResource parses back. It must run after replaceSpaceToCode, because
	 * HTML-encoding afterwards would escape these tags.
	 */
	private String msgConvert(String content) {
		for (int i = 0; i < expressionList.size(); i++) {
			content = content.replace(expressionList.get(i).code, "<img src=\""
					+ expressionList.get(i).drableId + "\" />");
		}
		return content;
	}

	/**
	 * HTML-encodes the text so '<' and '&' in a comment display literally, keeps runs of spaces
	 * with &nbsp; and turns newlines into <br/>. "a  b\nc", for example, becomes
	 * "a&nbsp;&nbsp;b<br/>c". Blank input gives "".
	 */
	private String replaceSpaceToCode(String str) {
		String rt = "";
		if (StringUtils.isNotBlank(str)) {
			rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return rt;
	}

	/**
	 * 显示新闻分享
	 */
	private void showNewsShare(String platform) {
		// A blank share image, or the literal text "null"/"NULL", falls back to the configured
		// share image. The field itself is overwritten, so later popups use the fallback too.
		ShareSDK.initSDK(this);
		// 分享
		if (StringHelper.isBlank(ad_imgUrl)
				|| "null".equals(ad_imgUrl) || "NULL".equals(ad_imgUrl)) {
			ad_imgUrl = Configuration.getShareImg();
		} 
		// The share link is the shareUrl extra, and a null link becomes "".
		shareUrl = ad_set_url;
		if (shareUrl == null && StringHelper.isBlank(shareUrl)) {
			shareUrl = "";
		}
		// When no share title was passed, the share text starts with the app name; otherwise it
		// starts with the share content. The link is then appended.
		if (StringUtils.isBlank(ad_shareTitle)) {
			shareCon = ad_appName;
		} else {
			shareCon = ad_shareContent;
		}
		final OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		// The title is the URL-decoded AD_NAME, or the app name when that is blank. This relies on
		// adDetail already being loaded, which is true for the share row because it only exists
		// after LOAD succeeds.
		if (StringUtils.isNotBlank(adDetail.get("AD_NAME").toString())) {
			oks.setTitle(EncodeUtils.urlDecode((String) adDetail.get("AD_NAME")));
		} else {
			oks.setTitle(getResources().getString(R.string.app_name));
		}
		oks.setTitleUrl(shareUrl);
		oks.setText(shareCon + shareUrl);
		oks.setImageUrl(ad_imgUrl);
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
		// A null platform shows the full share dialog; a platform name goes straight to that
		// platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
		// shareCon is cleared after the dialog is shown, and the share is recorded as an analytics
		// event.
		shareCon = "";
		context.viewClick(context, "Event4_News_Share");
	}

	/**
	 * 初始化活动内容WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initAdWebView(WebView webView2) {
		// Configures the given WebView with file access and geolocation off, zoom support without
		// built-in controls, and image loading on.
		WebSettings webSettings = webView2.getSettings();
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setSavePassword(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(false);

	}

	/**
	 * 草稿定制
	 * 
	 * @param test
	 * @return
	 */
	private Spanned initCaogao(String draft) {
		// Builds a draft preview: an orange "[草稿]" label followed by the draft in grey. The draft
		// is placed into the HTML as is.
		String str = "<font color='#F05014'>[草稿]</font><font color='#cacaca'>"
				+ draft + "</font>";
		return Html.fromHtml(str);
	}

	/**
	 * 评论控制
	 * 
	 * @param userNick
	 *            回复对象昵称
	 */
	private void showCommentInput(String userNick) {
		// Opens the comment editor: overlay on, bottom bar off, picture button hidden, input
		// focused and keyboard forced open.
		try {
			visitRl.setVisibility(View.VISIBLE);
			bottom_frame.setVisibility(View.GONE);
			commentContainer.setVisibility(View.VISIBLE);
			picButtonImg.setVisibility(View.GONE);
			commentContent.requestFocus();
			// A non-blank nick sets the hint "回复:" plus the nick passed through hideMobileNumber.
			// "" clears the hint, and null leaves the current hint, which is what the input's
			// touch listener relies on.
			if (StringHelper.isNotBlank(userNick)) {
				String s = StringHelper.hideMobileNumber(userNick);
				commentContent.setHint("回复:" + s);
			} else {
				if (userNick != null) {
					commentContent.setHint("");

				}
			}
			((InputMethodManager) commentContent.getContext().getSystemService(
					INPUT_METHOD_SERVICE))
					.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			// The expression panel is closed and faceFlag reset so the face button starts from the
			// keyboard state.
			faceContainer.setVisibility(View.GONE);
			faceFlag = "0";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏输入框
	 */
	private void hideCommentInput() {
		// Only hides the overlay and keyboard and clears the hint. Callers collapse
		// commentContainer and bring back the bottom bar themselves.
		try {
			visitRl.setVisibility(View.GONE);
			commentContent.setHint("");
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设定评论信息
	 * 
	 * @param recommentId
	 *            回复ID
	 * @param reUserId
	 *            回复人ID
	 * @param reUserNick
	 *            回复人昵称
	 * @param commentType
	 *            评论类型
	 */
	private void setCommentData(String recommentId, String reUserId,
			String reUserNick, String commentType) {
		// Records the reply target that AsySavePublishMessage sends. Type "00C" is a top-level
		// comment from the bottom bar and "00B" is a reply. Empty strings mean there is no target.
		this.recommentId = recommentId;
		this.reUserId = reUserId;
		this.reUserNick = reUserNick;
		this.commentType = commentType;
	}

	// 初始化表情
	private List<List<Expression>> initGridViewData() {
		// Splits expressionNewList into pages of pageExpressionCount. With 50 expressions, for
		// example, a page is closed at i = 24 and i = 48, and the last index closes a final page
		// of 2, giving pages of 24, 24 and 2. An empty list gives no pages.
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

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private boolean shape;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		public void update() {
			loading();
		}

		/**
		 * Shows one extra cell for the add tile while fewer than 3 pictures are attached. With 2
		 * pictures there are 3 cells; with 3 there are 3 cells and no add tile.
		 */
		public int getCount() {
			int count = compressArrayList.size();
			if (count < 3) {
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
			ViewHolder holder;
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
			// Square tiles sized as a third of the screen width minus 19 dp. On a 1080 px screen
			// at density 3, for example, (1080 − 57) / 3 gives 341 px.
			int width = (screenWidth - DisplayUtil.dip2px(activity, 19)) / 3;
			LayoutParams para1 = holder.image.getLayoutParams();
			para1.height = width;
			para1.width = width;
			holder.image.setLayoutParams(para1);
			// The cell just past the last picture is the add tile.
			if (position == compressArrayList.size()) {
				Glide.with(context).load(R.drawable.news_add_pic_icon).into(
						holder.image);
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				Glide.with(context)
						.load(compressArrayList.get(position))
						.placeholder(R.drawable.default_photo)
						.error(R.drawable.default_photo).crossFade(500).into(holder.image);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Built on the main thread, so the loader thread's results reach compressArrayList on that
		 * thread. Message 2 appends a finished path and refreshes the grid; message 1 only
		 * refreshes it.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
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

		/**
		 * Compresses the queued paths in Bimp.drr from index Bimp.max onward. It holds the lock on
		 * Bimp.class so two overlapping update() calls cannot process the same entry twice.
		 */
		public void loading() {
			new Thread(new Runnable() {

				public void run() {
					synchronized (Bimp.class) {
					while (Bimp.max < Bimp.drr.size()) {
						if (Bimp.max < Bimp.drr.size()) {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							// GIFs are attached as is, so their animation is kept.
							if (path.contains(".gif") || path.contains(".GIF")) {
								handler.obtainMessage(2, path).sendToTarget();
							} else {
								String times = TimeHelper
										.getCurrentCompactTimeToMillisecond();
								// Output name is "pub_msg_<time>-<index>.jpg". The path goes
								// through newCompressImage twice, and the second pass reads the
								// first pass's output and writes back to the same name.
								String fileName = "pub_msg_" + times + "-";
								String fileNames = fileName + Bimp.max + ".jpg";
								String tempStr = newCompressImage(path,
										fileNames);
								if (StringUtils.isNotBlank(tempStr)) {
									handler.obtainMessage(2, newCompressImage(
											tempStr, fileNames)).sendToTarget();
								}
							}
							// Advancing Bimp.max marks this entry as done. Other screens share
							// this counter, and onDestroy resets it to 0.
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);

						}
					}
					}

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					
				}
			}).start();
		}

	}

	public class SubCommentViewHolder extends RecyclerView.ViewHolder {
		public TextView commentUserNickTv, commentReplyTv, reCommentUserNickTv;
		public NoFocusableTextView recommentContentTv;

		public SubCommentViewHolder(View itemView) {
			super(itemView);

		}

		public void render(Map map) {

		}

	}

	/**
	 * Loads the ad and its comments. Type "LOAD" is the first load; any other type appends the
	 * next page.
	 */
	private class DataAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		private String type = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closed here so the scroll listener cannot queue a duplicate page while this request
			// runs.
			loadFlag = false;
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			if (params != null && params.length > 0) {
				type = params[0];
			}
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> adCommentDetail = null;
			try {
				String endTime = "";
				// A page request sends the CREATE_TIME of the last loaded comment's MainComm as
				// endTime. On LOAD, endTime stays empty.
				if (!"LOAD".equals(type) && commentList.size() > 0) {
					endTime = StringHelper.convertToString(((Map) commentList
							.get(commentList.size() - 1).get("MainComm"))
							.get("CREATE_TIME"));
				}
				adCommentDetail = api.getAdCommentDetail("" + pageSize, adKey,
						endTime, getUserId_2(), Cache.LOCATION_LONGITUDE + "",
						Cache.LOCATION_LATITUDE + "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Null (after an exception) sends onPostExecute into the reload branch.
			return adCommentDetail;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {

			if (result != null) {
				// Only LOAD replaces adDetail. COMMENT_COUNT becomes count, and a missing or blank
				// value becomes "0".
				if ("LOAD".equals(type)) {
					adDetail = (Map<String, Object>) result.get("data");
					setShareId(adKey);
					count = adDetail == null ? "0" : StringHelper.convertToString(adDetail
							.get("COMMENT_COUNT"));
					if (StringHelper.isBlank(count)) {
						count = "0";
					}
				}
				// A LOAD without ad data stops here: the dialog closes and no list is built.
				if (adDetail == null || adDetail.isEmpty()) {
					if ("LOAD".equals(type)) {
						dismissLoadingDialog();
						return;
					}
				}

				// Every successful response's data.Comment is appended to the end of commentList.
				List<Map<String, Object>> temp = (List<Map<String, Object>>) ((Map<String, Object>) result
						.get("data")).get("Comment");
				if (temp != null) {
					commentList.addAll(temp);
				}
				// The first successful response creates and fills the adapter; later pages only
				// notify it.
				if (rAdapter == null) {
					initializeRecyclerView();
					if ("LOAD".equals(type)) {
						fillRecyclerView();
					}
				} else {
					rAdapter.notifyDataSetChanged();
				}
				// The footer is hidden first. It is shown again and paging re-armed only when the
				// page was full. With pageSize 20, for example, 20 results keep paging on, while 7
				// end it.
				if (rAdapter != null
						&& (rAdapter.hasFooter() || firstLoadFlag)) {
					rAdapter.hideFooter();
				}
				if (firstLoadFlag) {
					firstLoadFlag = false;
				}
                if (temp != null &&  (temp.size() >= pageSize)) {
                    rAdapter.showFooter();
                    loadFlag = true;
                } else {
                    loadFlag = false;
                }
			} else {
				// Failure branch: paging is re-armed, the list and editor are hidden, and a
				// spinning reload icon is shown. Tapping it retries with LOAD.
				loadFlag = true;
				reloadLayout.setVisibility(View.VISIBLE);
				// Type 1 is Animation.RELATIVE_TO_SELF, so the icon spins about its own centre
				// from 360 to 0 degrees. The repeat count MATCH_PARENT is -1, which Animation
				// treats as infinite, and each turn takes 500 ms.
				RotateAnimation ra = new RotateAnimation(360, 0, 1, 0.5f, 1,
						0.5f);
				ra.setRepeatCount(LinearLayout.LayoutParams.MATCH_PARENT);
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

	/**
	 * Grid of share platform icons built from the ShareIcon/ShareIconName maps.
	 */
	class ShareGridAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();
		private LayoutInflater mInflater;
		LinearLayout.LayoutParams params;
		private BaseActivity mContext;

		public ShareGridAdapter(BaseActivity context,
				ArrayList<Map<String, Object>> drawableList) {
			this.mDrawableList = drawableList;
			mContext = context;
			this.mInflater = LayoutInflater.from(context);
			params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

		}

		@Override
		public int getCount() {
			return this.mDrawableList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mDrawableList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = this.mDrawableList.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.news2_share_item_layout, null);
				viewHolder.appIcon = (ImageView) convertView
						.findViewById(R.id.share_item_image);
				convertView.setTag(viewHolder);
				// Each cell is a third of the screen width minus 100 dp. On a 1080 px screen at
				// density 3, for example, (1080 − 300) / 3 gives 260 px.
				int width = (ScreenParamUtil.GetScreenWidthPx(mContext) - DisplayUtil.dip2px(mContext, 100)) / 3;
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(lp);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// "image" holds a drawable resource id, read back through toString and parseInt.
			viewHolder.appIcon.setImageResource(Integer.parseInt(map
					.get("image").toString()));
			return convertView;
		}

		private class ViewHolder {
			private ImageView appIcon;

		}

	}

	public class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, ShareParams paramsToShare) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open expression panel, and only then leaves the screen.
		if (faceContainer.getVisibility() == View.VISIBLE) {
			faceContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker result: GIF paths are attached directly, while other files are compressed twice
		// into "pub_msg_<time>-<i>.jpg" in the cache directory. A file that fails to decode is
		// dropped.
		if (requestCode == RESULT_PICS_OK_CODE
				&& resultCode == RESULT_PICS_OK_CODE) {
			tmpArrayList = new ArrayList<String>();
			tmpArrayList = data
					.getStringArrayListExtra(RESULT_PICS_ARRAY);
			if (tmpArrayList == null || tmpArrayList.size() <= 0) {
				return;
			}
			for (int i = 0; i < tmpArrayList.size(); i++) {
				if (tmpArrayList.get(i).contains(".gif")
						|| tmpArrayList.get(i).contains(".GIF")) {
					compressArrayList.add(tmpArrayList.get(i));
				} else {
					String times = TimeHelper.getCurrentCompactTimeToMillisecond();
					String fileName = "pub_msg_" + times + "-";
					String fileNames = fileName + i + ".jpg";
					String tempStr = newCompressImage(tmpArrayList.get(i), fileNames);
					if (StringUtils.isNotBlank(tempStr)) {
						compressArrayList.add(newCompressImage(tempStr,fileNames));
					}
				}
			}
		}
		// The viewer returns the edited attachment list, which replaces the current one.
		if (requestCode == RESULT_PICS_VIEW_CODE
				&& resultCode == RESULT_PICS_VIEW_CODE) {
			compressArrayList = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
		}
		// A successful camera shot is queued in Bimp.drr, up to 9 entries, for GridAdapter.loading
		// to compress.
		if (requestCode == TAKE_PICTURE && Bimp.drr.size() < 9
				&& resultCode == RESULT_OK) {
			Bimp.drr.add(path);
		}
		// Code 20004 on request 20001 carries a comment posted elsewhere in ResultMap. It is put
		// at the top of the list (adapter position 3), and count goes up by one, "12" becoming
		// "13"; a blank or "null" count is treated as 0, giving "1".
		if (requestCode == 20001) {
			if (resultCode == 20004) {
				Bundle b = new Bundle();
				Map map = (Map) data.getExtras().getSerializable("ResultMap");// 封装json格式
				Map<String, Object> comment = (Map<String, Object>) map
						.get("Comment");
				commentList.add(0, comment);
				if (StringHelper.isBlank(count) || "null".equals(count)) {
					count = "0";
				}
				count = String.valueOf(Integer.parseInt(count) + 1);
				// 沙发控制
				sofaShowControl();
				if (rAdapter != null) {
					// The header row at position 0 is refreshed after COMMENT_COUNT is updated in
					// adDetail.
					adDetail.put("COMMENT_COUNT", count);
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The expression pager is built once. myPagerAdapter stays set afterwards, so later
		// onResume calls skip this.
		if (myPagerAdapter == null) {
			lists = initGridViewData();
			grids = new ArrayList<GridView>();
			int gv_padding_lr = (int) getResources().getDimension(
					R.dimen.chat_gv_padding_lr);
			int gv_padding_bt = (int) getResources().getDimension(
					R.dimen.chat_gv_padding_bt);
			int gv_spacing = (int) getResources().getDimension(
					R.dimen.chat_gv_spacing);
			for (int i = 0; i < lists.size(); i++) {
				List<Expression> l = lists.get(i);
				if (l != null) {
					final GridView gv = new GridView(context);
					gv.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					gv.setNumColumns(columns);
					gv.setGravity(Gravity.CENTER);
					gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr,
							0);
					gv.setHorizontalSpacing(gv_spacing);
					gv.setVerticalSpacing(gv_spacing);
					ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(
							getApplicationContext(), l);
					gv.setAdapter(expressionImageAdapter);

					gv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Expression e = (Expression) gv
									.getItemAtPosition(arg2);
							Log.v("_____________", "点击表情_" + e.code);
							int index = commentContent.getSelectionStart(); // 获取光标的位置（以String的形式看进去的）
							Editable edit = commentContent.getEditableText();
							String content_all = edit.toString();
							String content_forward = content_all.substring(0,
									index);
							Log.v("_____________", "content_all = "
									+ content_all + "|content_forward = "
									+ content_forward + "|");
							if (e.getDrableId() >= 0) {
								Bitmap bitmap = Bitmap.createScaledBitmap(
										BitmapFactory.decodeResource(context
												.getResources(), e.drableId),
										50, 50, true);
								ImageSpan imageSpan = new ImageSpan(context,
										bitmap);
								SpannableString spannableString = new SpannableString(
										e.code);
								spannableString.setSpan(imageSpan, 0,
										e.code.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// A cursor before the start or at the end appends the code;
								// otherwise it is inserted at the cursor.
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
	protected void onRestart() {
		// Coming back from the camera or album restarts the Bimp queue pass so new pictures get
		// compressed.
		gridAdapter.update();
		super.onRestart();
	}

	/**
	 * Rotates with a Matrix into a new bitmap and recycles the source, so the caller must use only
	 * the returned bitmap.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		return resizedBitmap;
	}

	/**
	 * Reads the EXIF orientation as 90, 180 or 270 degrees. Any other tag, or an unreadable file,
	 * gives 0.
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

	ArrayList<String> tmpArrayList = new ArrayList<String>();

	/**
	 * Decodes, rotates and re-encodes one picture into the external cache directory under
	 * newFileName and returns its absolute path. It returns null when the file is missing, the
	 * decode runs out of memory or nothing decodes.
	 */
	private String newCompressImage(String uri, String newFileName) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; // 屏幕宽度（像素）
		screenHeight = dm.heightPixels; // 屏幕高度（像素）
		tmpArrayList = new ArrayList<String>();
		int raye = readPictureDegree(uri); // 判断图片需要旋转的度数
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first decode reads only the dimensions to choose inSampleSize; no pixels are loaded.
		op.inJustDecodeBounds = true;
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inPurgeable = true;
		op.inInputShareable = true;
		BitmapFactory.decodeFile(uri, op); // 用这种方法判断是否需要压缩
		int temp = 0;
		// Sampling applies only to images wider than the screen, and uses the larger of the
		// integer height and width ratios, with a minimum of 1. A 4000×3000 photo on a 1080×1920
		// screen gives ratios 1 and 3, so it decodes at 1/3, about 1333×1000.
		int temp_h = op.outHeight / screenHeight;
		int temp_w = op.outWidth / screenWidth;
		if (op.outWidth > screenWidth) {
			if (temp_h > 0 || temp_w > 0) {
				temp = temp_h > temp_w ? temp_h : temp_w;
			} else {
				temp = 1;
			}
			op.inSampleSize = temp;
			op.inSampleSize = op.inSampleSize;
		} else {
			op.inSampleSize = 1;
		}
		op.inJustDecodeBounds = false;
		// Frees the previous call's bitmap before decoding the next.
		if (bitMap != null) {
			if (bitMap.get() != null) {
				bitMap.get().recycle();
			}
		}
		File file = new File(uri);
		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			return null;
		}
		try {
			bitMap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is,
					null, op));
		} catch (java.lang.OutOfMemoryError e) {
			System.gc();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitMap == null || bitMap.get() == null) {
			return null;
		}
		// Rotating by the EXIF angle makes the saved JPEG upright.
		if (raye != 0) {
			if (bitMap != null) {
				if (bitMap.get() != null) {
					bitMap = new SoftReference<Bitmap>(rotaingImageView(raye,
							bitMap.get()));
				}
			}
		}
		File dirFile = getExternalCacheDir();
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File jpegTrueFile = new File(dirFile, newFileName);
		String absSolutePath = jpegTrueFile.getAbsolutePath();
		FileOutputStream fOut = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Measures a quality-100 JPEG in memory. Over 1024 KB (1.5 MB, for example), NativeUtil
		// writes the file at quality 50; otherwise Bitmap.compress writes quality 50 and the
		// bitmap is recycled.
		bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, os);
		long length2 = os.toByteArray().length;
		long size = length2 / 1024;
		if (size > 1024) {
			NativeUtil.compressBitmap(bitMap.get(), 50, absSolutePath, false);
		} else {
			try {
				fOut = new FileOutputStream(jpegTrueFile);
				if (bitMap != null && bitMap.get() != null) {
					bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50, fOut);
					bitMap.get().recycle();

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The path is returned whether or not the file write above succeeded.
		return absSolutePath;
	}

	/**
	 * 提交评论和回复
	 */
	public class AsySavePublishMessage extends AsyncTask<String, Void, String> {
		/**
		 * Filled from the server reply in doInBackground and read in onPostExecute on the main
		 * thread.
		 */
		private Map<String, Object> map = null;
		private String c;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			String s = "";
			IcityDataApi api = new IcityDataApi();
			c = params[0];
			Log.e("AsySavePublishMessage", c);
			try {
				// Sends the text with the reply target fields and serverResponse, the upload
				// reply, which is "" when there are no pictures. The last argument is always
				// "00B".
				map = api.adComment(getUserId_2(), c, adKey, getUserNick(),
						serverResponse, reUserId, commentType, reUserNick,
						Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE
								+ "", recommentId, "00B");
				// res_code "0" means success; any exception is reported as "1".
				s = StringHelper.toString(map.get("res_code"));
			} catch (Exception e) {
				e.printStackTrace();
				s = "1";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			String msg = "发布失败!";
			if (map != null && !map.isEmpty()) {
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			if ("0".equals(result)) {
				// Also reports task "620020" as complete, on the shared thread pool, for texts of
				// 5 or more characters.
				if (c.length() >= 5) {
					threadPool.execute(new Runnable() {
						@Override
						public void run() {
							try {
								sendTaskComplate(1, "620020");// 向服务器发送任务完成
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				context.viewClick(context, "Event4_News_Commend");
				Map<String, Object> comment = (Map<String, Object>) map
						.get("Comment");
				// A top-level comment ("00A" or "00C") goes to the top of the list at adapter
				// position 3, count goes up by one and the header row is refreshed.
				if ("00A".equals(commentType)
						|| "00C".equals(commentType)) {
					commentList.add(0, comment);
					if (rAdapter != null) {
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
					sofaShowControl();
					if (StringHelper.isBlank(count) || "null".equals(count)) {
						count = "0";
					}
					count = String.valueOf(Integer.parseInt(count) + 1);
					setCommentCount();
					adDetail.put("COMMENT_COUNT", count);
					rAdapter.notifyItemChanged(0);
				} else if ("00B".equals(commentType)) {
					Log.e("mainCommPosition:", mainCommPosition-3+"");
					if (mainCommPosition!= -1) {
						commentList.set(mainCommPosition - 3, comment);
						if (rAdapter != null) {
							rAdapter.notifyItemChanged(mainCommPosition);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									recyclerView.smoothScrollToPosition(mainCommPosition);
								}
							}, 300);

						} else {
							initializeRecyclerView();
						}
					}
				}
				// On success the editor is emptied and collapsed. The toast shows res_msg, or
				// "发布失败!" when no reply map arrived.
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

	public class FooterViewHolder extends RecyclerView.ViewHolder {
		private final TextView loadMoreMessage;

		public FooterViewHolder(View itemView) {
			super(itemView);
			loadMoreMessage = (TextView) itemView.findViewById(R.id.foottext);
		}

		public void render(Footer footer) {
			loadMoreMessage.setText(footer.getLoadMoreMessage());
		}
	}

	public class SofaViewHolder extends RecyclerView.ViewHolder {
		private final TextView sofaMessage;

		public SofaViewHolder(View itemView) {
			super(itemView);
			sofaMessage = (TextView) itemView.findViewById(R.id.sofa_tv);
		}

		public void render(Sofa sofa) {
			sofaMessage.setText(sofa.getSofaMessage());
		}
	}

	public class Footer {
		private final String loadMoreMessage;

		public Footer(String loadMoreMessage) {
			this.loadMoreMessage = loadMoreMessage;
		}

		public String getLoadMoreMessage() {
			return loadMoreMessage;
		}
	}

	public class Sofa {
		private final String sofaMessage;

		public Sofa(String sofaMessage) {
			this.sofaMessage = sofaMessage;
		}

		public String getSofaMessage() {
			return sofaMessage;
		}
	}

	/**
	 * Also stores its views in the activity's fields, so they always refer to the most recently
	 * created header.
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View headView) {
			super(headView);
			tv_Count = (TextView) headView.findViewById(R.id.tv_Count);
			newsTitle = (TextView) headView.findViewById(R.id.tv_title);
			newsTime = (TextView) headView.findViewById(R.id.tv_time);
			sourceTv = (TextView) headView.findViewById(R.id.tv_resource);
			sourceTv.setVisibility(View.GONE);
		}

		/**
		 * AD_NAME fills both the row title and the toolbar title. A blank visit count hides the
		 * count label.
		 */
		public void render(Map<String, Object> adDetailMap) {
			newsTitle.setText(StringHelper.convertToString(adDetailMap
					.get("AD_NAME")));
			centerTitle.setText(StringHelper.convertToString(adDetailMap
					.get("AD_NAME")));
			newsTime.setText(TimerConversStrHelper
					.getTimeStr((StringHelper.convertToString(adDetailMap
							.get("CREATE_TIME")))));
			String visitCount = Utility
					.getNewsVisitCount((StringHelper.convertToString(adDetailMap
							.get("VISIT_COUNT"))));
			if (StringHelper.isBlank(visitCount)) {
				tv_Count.setVisibility(View.GONE);
			} else {
				tv_Count.setText(visitCount + "阅读");
				tv_Count.setVisibility(View.VISIBLE);
			}
		}
	}

	public class ContentViewHolder extends RecyclerView.ViewHolder {
		public ContentViewHolder(View contentView) {
			super(contentView);
			// Points the activity's webView field at this row's WebView; render rebuilds the page
			// from DETAIL_CONTENT on each bind.
			webView = (WebView) contentView.findViewById(R.id.web_view);
		}

		public void render(Map<String, Object> adDetailMap) {
			initWebView(StringHelper.convertToString(adDetailMap
					.get("DETAIL_CONTENT")));
		}
	}

	/**
	 * Builds the four share cells and sends taps to showNewsShare or to the more-popup.
	 */
	public class ShareViewHolder extends RecyclerView.ViewHolder {
		public ShareViewHolder(View shareView) {
			super(shareView);
			shareInPageLayout = (LinearLayout) shareView
					.findViewById(R.id.share_news_layout);
			shareGridView = (GridView) shareView
					.findViewById(R.id.news_share_gridview);
			commentNewsLayout = (LinearLayout) shareView
					.findViewById(R.id.comment_news_layout);
			comment_count = (TextView) shareView
					.findViewById(R.id.comment_count);
			// A fresh list and adapter are built for each holder created.
			shareDataList = new ArrayList<>();
			for (int i = 0; i < ShareIcon.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("image", ShareIcon[i]);
				map.put("text", ShareIconName[i]);
				shareDataList.add(map);
			}
			shareGridAdapter = new ShareGridAdapter(context, shareDataList);
			shareGridView.setAdapter(shareGridAdapter);

			shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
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
		public void render(Map<String, Object> adDetailMap) {
			// The share row is hidden unless IS_SHARE is "00A", and the comment link is hidden
			// when commenting is off.
			String isShare = StringHelper.toString(adDetailMap.get("IS_SHARE"));
			if (!"00A".equals(isShare)) {
				shareInPageLayout.setVisibility(View.GONE);
			}

			if (!isCommentEnable) {
				commentNewsLayout.setVisibility(View.GONE);
			}
			if (count != null && count != "0") {
				// Three or more digits show "99+评论", so "120" shows 99+ while "45" shows "45评论".
				if (count.length() >= 3) {
					comment_count.setText("99+评论");
				} else {
					comment_count.setText(count + "评论");
				}
			} else {
				comment_count.setText("0评论");
			}
		}
	}
	/**
	 * Deletes every listed path that is a regular non-GIF file. A failure shows one toast for that
	 * file, and the loop continues with the rest.
	 */
	private void deleteFile(ArrayList<String> imageDetailLists) {
		for (String string : imageDetailLists) {
			File file = new File(string);
			try {
				// An attached GIF is the user's own file, not a compressed copy, so it stays.
				if (file.isFile() && !string.contains(".gif") && !string.contains(".GIF")) {
					if (file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "发生异常，删除文件失败！", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Exit uses the main_in / weather_out transition.
		overridePendingTransition(R.anim.main_in, R.anim.weather_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared Bimp queue and deletes this screen's compressed copies, so the next
		// screen starts with no pending pictures.
		Cache.context = null;
		//收藏菜单未消失
		if(win !=null && win.isShowing()){
			win.dismiss();
		}
		Bimp.max = 0;
		if (Bimp.drr.size() > 0) {
			Bimp.drr.clear();
		}
		if (compressArrayList != null && compressArrayList.size() > 0) {
			deleteFile(compressArrayList);
		}
		compressArrayList = new ArrayList<String>();
		stopLoadingDialog();

	}

	/**
	 * With attachments, the pictures are uploaded first, and HttpMultipartPost's onPostExecute
	 * then posts the text. Without them, serverResponse is cleared and the text is posted
	 * directly.
	 */
	private void savePublishMessage(String contString) {
		String urlStr = new StringBuffer().append(Configuration.getNewPhotoUrl())
				.toString();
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

	private String serverResponse = "";
	boolean type = false;

	/**
	 * Uploads the attached pictures as one multipart POST. On success it stores the reply in
	 * serverResponse and chains AsySavePublishMessage.
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

		private Context context;
		private String servicePath;
		private long totalSize;
		private String contString;

		public HttpMultipartPost(Context context, String serverPath) {
			this.context = context;
			this.servicePath = serverPath;
		}

		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(1);
			startLoadingDialog(context, "正在上传图片,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			// All files in one upload share a single timestamp. Two JPEGs at time T, for example,
			// become pub_msg_T-0.jpg and pub_msg_T-1.jpg.
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(servicePath);
			contString = params[0];
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Converts bytes sent into a percentage of totalSize, which is set
								// once all parts have been added.
								publishProgress((int) ((num / (float) totalSize) * 100));// 回调上传进度
							}
						});
				String times = TimeHelper.getCurrentCompactTimeToMillisecond();
				for (int i = 0; i < compressArrayList.size(); i++) {
					if (!compressArrayList.get(i).contains(".gif")
							&& !compressArrayList.get(i).contains(".GIF")) {
						// Each JPEG is renamed in place, and the list entry is updated only when
						// the rename succeeds. Every "file" part is followed by a "data" part
						// holding its name.
						String fileName = "pub_msg_" + times + "-" + i + ".jpg";
						String newFilePath = compressArrayList.get(i)
								.substring(0,
										compressArrayList.get(i).lastIndexOf("/") + 1)
								+ fileName;
						File olderFile = new File(compressArrayList.get(i));
						if (olderFile.renameTo(new File(newFilePath))) {
							compressArrayList.set(i, newFilePath);
						}
						multipartContent
								.addPart("file", new FileBody(new File(newFilePath)));
						multipartContent
								.addPart("data", new StringBody(fileName, Charset.forName("UTF-8")));
					} else {
						// A GIF is sent as "pub_msg_gif_<time>-<i>.gif", with no copy or rename on
						// disk.
						String fileName = "pub_msg_gif_" + times + "-" + i + ".gif";
						// a GIF is the user's own file: sent under the new name, left as it is
						multipartContent
								.addPart("file", new FileBody(new File(compressArrayList.get(i)),
										fileName, "application/octet-stream", null));
						multipartContent
								.addPart("data", new StringBody(fileName, Charset.forName("UTF-8")));
					}
				}
				totalSize = multipartContent.getContentLength();
				System.out.println("totalSize:=========" + totalSize);
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				// A non-blank reply means the upload succeeded. The local copies are then deleted,
				// the attachment list and Bimp queue are cleared and the grid reloads.
				serverResponse = EntityUtils.toString(response.getEntity());
				if (StringUtils.isNotBlank(serverResponse)) {
					deleteFile(compressArrayList);
					compressArrayList.clear();
					Bimp.max = 0;
					if (Bimp.drr.size() > 0) {
						Bimp.drr.clear();
					}
					gridAdapter.update();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception returns null. onPostExecute then shows an upload-failed toast and
				// posts no comment.
				return null;
			}
			return serverResponse;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result: " + result);
			if (result == null) {
				dismissLoadingDialog();
				Toast.makeText(context, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			new AsySavePublishMessage().execute(contString);
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}

	}

	/**
	 * Full-screen bottom popup offering camera, album or cancel.
	 */
	public class PopupWindows extends PopupWindow {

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
			// A background drawable together with focusable and outside-touchable lets an outside
			// tap or back dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AdDetailActivity.this, PicListActivity.class);
					// The album picker is limited to 3 pictures, the same number of slots
					// GridAdapter shows.
					intent.putExtra("max_size", 3);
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

	private ButtonClickListener buttonClickListener;

	/**
	 * Switches between the keyboard and the expression panel according to faceFlag.
	 */
	private class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);

			if (faceFlag.equals("0")) {
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				faceButtonImg.setImageResource(R.drawable.news_keyboard_icon);
				// The panel appears 200 ms after the keyboard is asked to hide, so it opens after
				// the keyboard has gone.
				new android.os.Handler().postDelayed(new Runnable() {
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
 * List of replies under one main comment, each drawn as "nick 回复 reNick: content" with clickable
 * nicks.
 */
public class NewsSubCommentAdapter extends BaseAdapter {
	final Html.ImageGetter imageGetterResource;
	private List<Map<String, Object>> subComments;
	/**
	 * Adapter position of the parent comment row. It is copied into mainCommPosition when a nick
	 * is tapped, so the posted reply updates that row.
	 */
	private int mainPosition = 0;

	public NewsSubCommentAdapter(List<Map<String, Object>> subComments,
			Html.ImageGetter imageGetterResource, int mainPosition) {
		super();
		this.subComments = subComments;
		this.imageGetterResource = imageGetterResource;
		this.mainPosition = mainPosition;
	}

	private String replaceSpaceToCode(String str) {
		String rt = "";
		if (StringUtils.isNotBlank(str)) {
			rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return rt;
	}

	/**
	 * Same code-to-img conversion as the activity's msgConvert, reading the static expression
	 * table.
	 */
	private String msgConvert(String content) {

		for (int i = 0; i < AdDetailActivity.expressionList.size(); i++) {
			content = content.replace(AdDetailActivity.expressionList.get(i).code,
					"<img src=\"" + AdDetailActivity.expressionList.get(i).drableId + "\" />");
		}
		return content;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> comment = this.subComments.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.ad_item_sub_comment_layout, null);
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
		// Nicks pass through hideMobileNumber. A blank author becomes "喵星人" and blank content
		// becomes a placeholder sentence.
		String userNick = StringHelper.convertToString(comment.get("USER_NAKE"));
		String reUserNick = StringHelper.convertToString(comment
				.get("RE_USER_NAKE"));
		String content = this.msgConvert(replaceSpaceToCode(StringHelper
				.convertToString(comment.get("CONTENT"))));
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
		// " 回复 " is 4 characters, so the replied-to nick starts at userNick.length() + 4. For the
		// author "Tom", for example, it covers 7 up to 7 plus its own length.
		SpannableString ss = new SpannableString(userNick + " 回复 " + reUserNick
				+ ": ");
		ss.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.color_80_140_230)), 0, userNick.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.color_80_140_230)), userNick.length() + 4, userNick
						.length() + reUserNick.length() + 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new TextSpanClick(true, comment), 0, userNick.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new TextSpanClick(false, comment),
				userNick.length() + 4,
				userNick.length() + reUserNick.length() + 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The reply text is HTML whose img tags are resolved by the parent row's ImageGetter.
		Spanned result = Html.fromHtml(content, imageGetterResource, null);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(ss);
		ssb.append(result);
		viewHolder.recommentContentTv.setText(ssb);
		// A link movement method is what lets the TextSpanClick spans react to taps.
		viewHolder.recommentContentTv
		.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod
				.getInstance());
		// Shielded replies (STATE "00B") get a distinct colour only when an admin is viewing.
		if ("00B".equals(commState) && isAdmin()) {
			viewHolder.recommentContentTv.setTextColor(context.getResources().getColor(
									R.color.color_277_3_31));
		} else {
			viewHolder.recommentContentTv.setTextColor(context.getResources().getColor(
									R.color.color_102_102_102));
		}
		return convertView;
	}

	private final class TextSpanClick extends ClickableSpan {

		/**
		 * True marks the author's nick span, false the replied-to nick span.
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
			// No underline. A nick whose user id equals the fixed id string is drawn in
			// nav_selected_color_new; all other nicks are blue.
			ds.setUnderlineText(false);
			String userId = StringHelper.convertToString(this.comment.get("USER_ID"));
			String reUserId = StringHelper.convertToString(this.comment.get("RE_USER_ID"));
			if (this.status) {
				if("40280893491cea9701492b89aef50028".equals(userId)){
					ds.setColor(context.getResources().getColor(
							R.color.nav_selected_color_new));
				}else{
					ds.setColor(context.getResources().getColor(
							R.color.color_80_140_230));
				}
			} else {
				if("40280893491cea9701492b89aef50028".equals(reUserId)){
					ds.setColor(context.getResources().getColor(
							R.color.nav_selected_color_new));
				}else{
					ds.setColor(context.getResources().getColor(
							R.color.color_80_140_230));
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Tapping a nick starts a "00B" reply to that person under the same parent, and
			// records the parent row for the update after posting.
			if (this.status) {
				AdDetailActivity.this.setCommentData(
						StringHelper
								.convertToString(this.comment.get("RE_COMMENT_ID")), StringHelper
								.convertToString(this.comment.get("USER_ID")), StringHelper
								.convertToString(this.comment.get("USER_NAKE")), "00B");
				AdDetailActivity.this.showCommentInput(StringHelper
						.convertToString(this.comment.get("USER_NAKE")));
				mainCommPosition = mainPosition;
			} else {
				AdDetailActivity.this.setCommentData(
						StringHelper
								.convertToString(this.comment.get("RE_COMMENT_ID")), StringHelper
								.convertToString(this.comment.get("RE_USER_ID")), StringHelper
								.convertToString(this.comment.get("RE_USER_NAKE")), "00B");
				AdDetailActivity.this.showCommentInput(StringHelper
						.convertToString(this.comment.get("RE_USER_NAKE")));
				mainCommPosition = mainPosition;
			}

		}

	}

	private class ViewHolder {
		public TextView commentUserNickTv, commentReplyTv, reCommentUserNickTv;
		public NoFocusableTextView recommentContentTv;
	}
}

	/**
	 * Row for one main comment with its images, likes and replies. Adapter position minus 3 gives
	 * its commentList index.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {

		private ImageView headView;
		private TextView nickName;
		private TextView time;
		private TextView delTv;
		private TextView shieldTv;
		private TextView content;
		private TextView likeCount;
		private NoScrollListView subCommentList;
		private LinearLayout imageLL;
		private ImageView image11;
		private ImageView image12;
		private ImageView image13;
		private TextView line;// 评论段落的分隔线
		private TextView lineMain;// 评论区域下部的分隔线
		private RelativeLayout commentLikeRl;
		private ImageView comment_like_img;
		private RelativeLayout subCommnetFrame;
		private TextView praiseNickText;
		private TextView replyText;
		private ImageView high_quality_common_img;

		public ItemViewHolder(View itemView) {
			super(itemView);
			headView = (ImageView) itemView.findViewById(R.id.user_head_img);
			nickName = (TextView) itemView.findViewById(R.id.user_nick_tv);
			time = (TextView) itemView.findViewById(R.id.comment_time_tv);
			delTv = (TextView) itemView.findViewById(R.id.comment_del_tv);
			content = (TextView) itemView.findViewById(R.id.comment_content_tv);
			likeCount = (TextView) itemView
					.findViewById(R.id.comment_like_count_tv);
			subCommentList = (NoScrollListView) itemView
					.findViewById(R.id.sub_comment_list);
			imageLL = (LinearLayout) itemView.findViewById(R.id.image_line1);
			image11 = (ImageView) itemView.findViewById(R.id.image11);
			image12 = (ImageView) itemView.findViewById(R.id.image12);
			image13 = (ImageView) itemView.findViewById(R.id.image13);
			line = (TextView) itemView.findViewById(R.id.line);
			lineMain = (TextView) itemView.findViewById(R.id.main_comment_line);
			commentLikeRl = (RelativeLayout) itemView
					.findViewById(R.id.comment_like_layout);
			comment_like_img = (ImageView) itemView
					.findViewById(R.id.comment_like_img);
			subCommnetFrame = (RelativeLayout) itemView
					.findViewById(R.id.sub_comment_frame);
			praiseNickText = (TextView) itemView
					.findViewById(R.id.praise_nick_text);
			replyText = (TextView) itemView
					.findViewById(R.id.comment_reply_maincommmnt_text);
			shieldTv = (TextView) itemView.findViewById(R.id.comment_shield_tv);
			high_quality_common_img = (ImageView) itemView.findViewById(R.id.high_quality_common_img);

		}

		/**
		 * Pixel size for inline expression drawables. render sets it before Html.fromHtml calls
		 * the getter; it is -1 until the first render.
		 */
		private int expression_wh = -1;
		/**
		 * The img src is a drawable resource id written as text by msgConvert.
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

		public void render(final Map<String, Object> map) {
			final Map<String, Object> mainComment = (Map<String, Object>) map
					.get("MainComm");
			final List<Map<String, Object>> subComments = (List<Map<String, Object>>) map
					.get("SubComm");
			List<Map<String, Object>> list = (List<Map<String, Object>>) map
					.get("PraiseList");
			expression_wh = (int) getApplicationContext().getResources().getDimension(
					R.dimen.chat_expression_wh);
			// IS_GOOD_COMMENT "1" shows the quality badge.
			String isGoodComm = StringHelper.convertToString(mainComment.get("IS_GOOD_COMMENT"));
			if("1".equals(isGoodComm)){
				high_quality_common_img.setVisibility(View.VISIBLE);
			}else{
				high_quality_common_img.setVisibility(View.GONE);
			}
			headView.setBackgroundResource(R.drawable.head_default);
			headView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			String userId = StringHelper.convertToString(mainComment
					.get("USER_ID"));
			String commState = StringHelper.convertToString(mainComment
					.get("STATE"));
			//管理员 才显示  屏蔽
			if (StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2()) && isAdmin()) {
				shieldTv.setVisibility(View.VISIBLE);
				if ("00A".equals(commState)) {
					shieldTv.setText("屏蔽");
				} else if ("00B".equals(commState)) {
					shieldTv.setText("取消屏蔽");
				}
			} else {
				shieldTv.setVisibility(View.GONE);
			}
			shieldTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void confirm() {
							// The same shieldComment call is used in both directions. On success
							// the STATE stored in commentList is flipped locally and the row
							// redrawn.
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;
								String stateTemp = "";

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									stateTemp = StringHelper
											.convertToString(mainComment
													.get("STATE"));
									if ("00A".equals(stateTemp)) {
										context.startLoadingDialog(context,
												"正在屏蔽,请稍候...");
									} else if ("00B".equals(stateTemp)) {
										context.startLoadingDialog(context,
												"正在取消屏蔽,请稍候...");
									}
								}

								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi api = new IcityDataApi();
									String s = "";
									try {
										map = api.shieldComment(
												getUserId_2(),
												StringHelper.convertToString(mainComment
														.get("INU_COMMENT_ID")));
										s = StringHelper.toString(map
												.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
										s = "1";
									}
									return s;
								}

								@Override
								protected void onPostExecute(String result) {
									if ("0".equals(result)) {
										Toast.makeText(
												context,
												StringHelper
														.convertToString(map
																.get("res_msg")),
												Toast.LENGTH_SHORT)
												.show();
										stateTemp = StringHelper
												.convertToString(mainComment
														.get("STATE"));
										if ("00A".equals(stateTemp)) {
											((Map) commentList.get(getLayoutPosition()-3).get("MainComm")).put("STATE",  "00B");
										} else if ("00B".equals(stateTemp)) {
											((Map) commentList.get(getLayoutPosition()-3).get("MainComm")).put("STATE",  "00A");
										} 
										rAdapter.notifyItemChanged(getLayoutPosition());
									} else {
										Toast.makeText(
												context,
												StringHelper
														.convertToString(map
																.get("res_msg")),
												Toast.LENGTH_SHORT)
												.show();
									}
									dismissLoadingDialog();
								}
							}.execute();
						}

						@Override
						public void cancle() {

						}
					}, "00A".equals(commState) ? "确定要 屏蔽 该条评论吗"
							: "确定要 取消屏蔽 该条评论吗");
				}
			});
			//删除只有留言作者或管理员才能删除
			if ((StringHelper.isNotBlank(userId) && StringHelper
					.isNotBlank(getUserId_2()) && userId.equals(getUserId_2()))
					|| isAdmin()) {
				delTv.setVisibility(View.VISIBLE);
			} else {
				delTv.setVisibility(View.GONE);
			}
			delTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void confirm() {
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									context.startLoadingDialog(context,
											"正在删除,请稍候...");
								}
								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi api = new IcityDataApi();
									String s = "";
									try {
										map = api.deleteComment(
												getUserId_2(),
												StringHelper
														.convertToString(mainComment
																.get("INU_COMMENT_ID")));
										s = StringHelper.toString(map
												.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
										s = "1";
									}
									return s;
								}

								@Override
								protected void onPostExecute(String result) {
									if ("0".equals(result)) {
										Toast.makeText(
												context,
												StringHelper
														.convertToString(map
																.get("res_msg")),
												Toast.LENGTH_SHORT)
												.show();
										// On success the entry is removed at layout position − 3
										// (row 4, for example, is index 1) before
										// notifyItemRemoved. count then drops by one and the
										// header row is refreshed.
										commentList.remove(getLayoutPosition()-3);
										sofaShowControl();
										rAdapter.notifyItemRemoved(getLayoutPosition());
										count = String.valueOf(Integer
												.parseInt(count) - 1);
										setCommentCount();
										adDetail.put("COMMENT_COUNT", count);
										rAdapter.notifyItemChanged(0);
									} else {
										Toast.makeText(
												context,
												StringHelper
														.convertToString(map
																.get("res_msg")),
												Toast.LENGTH_SHORT)
												.show();
									}

									dismissLoadingDialog();
								}
							}.execute();
						}

						@Override
						public void cancle() {

						}

					}, "确定要删除该条评论吗?");
				}
			});
			// The separator is hidden under the last comment, whose index is commentList.size() −
			// 1.
			if (getLayoutPosition() - 3 == commentList.size() - 1) {
				line.setVisibility(View.INVISIBLE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			String userNick = StringHelper.convertToString(mainComment.get("USER_NAKE"));
			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			nickName.setText(userNick);
			// The author nick uses the highlight colour when the user id equals the fixed id
			// string.
			if("40280893491cea9701492b89aef50028".equals(userId)){
				nickName.setTextColor(getResources().getColor(
						R.color.nav_selected_color_new));
			}else{
				nickName.setTextColor(getResources().getColor(
						R.color.app_title_color));
			}
			
			String timeTemp = StringHelper.convertToString(mainComment
					.get("CREATE_TIME"));
			time.setText(TimerConversStrHelper.getTimeStr((timeTemp)));

			String contentInfo = msgConvert(replaceSpaceToCode(StringHelper
					.convertToString(mainComment.get("CONTENT"))));
			Spanned result = Html.fromHtml(contentInfo, imageGetterResource,
					null);
			content.setText(result);
			// 评论文字长按操作
			content.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					final String contentTemp = StringHelper.convertToString((
							(Map<String, Object>) commentList.get(getLayoutPosition()-3).get("MainComm")).get("CONTENT"));
					final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(context,view);
					mainCommPopw.setOnCopyClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							mainCommPopw.dismiss();
							android.text.ClipboardManager cmb = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(contentTemp);
						}

					});
					return false;
				}
			});
			// 评论文字点击操作
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCommentEnable) {
						setCommentData(
								StringHelper
										.convertToString(mainComment
												.get("INU_COMMENT_ID")),
								StringHelper.convertToString(mainComment
										.get("USER_ID")),
								StringHelper.convertToString(mainComment
										.get("USER_NAKE")), "00B");
						mainCommPosition = getLayoutPosition();
						showCommentInput(StringHelper.convertToString(mainComment
								.get("USER_NAKE")));
					}else{
						Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~",
										Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Like labels: over 99 gives "99+赞", under 10 is padded as " 7赞 ", and anything else
			// shows as "42 赞".
			int praiseNumTemp = Integer.valueOf(StringHelper
					.convertToString(mainComment.get("PRAISE_NUM")));
			String praiseNumStr = "";
			if (praiseNumTemp > 99) {
				praiseNumStr = "99+赞";
			} else if (praiseNumTemp < 10) {
				praiseNumStr = " " + praiseNumTemp + "赞 ";
			} else {
				praiseNumStr = praiseNumTemp + " 赞";
			}
			likeCount.setText(praiseNumStr);
			// Like colours are set only when the user is logged in and has liked something in this
			// screen.
			if (userLikeList.size() != 0
					&& ! StringHelper.isBlank(getUserId_2())) {
				if (isUserPraisedThisComment(StringHelper
						.convertToString(mainComment.get("INU_COMMENT_ID")))) {
					likeCount.setTextColor(Color.rgb(248, 95, 72));
					comment_like_img.setImageResource(R.drawable.praise_orange_48_48_icon);
				} else {
					likeCount.setTextColor(Color.rgb(153, 153, 153));
					comment_like_img.setImageResource(R.drawable.praise_gray_48_48_icon);
				}
			}
			if (!isCommentEnable) {
				replyText.setTextColor(Color.rgb(187, 187, 187));
				replyText.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
			}
			// A like needs login and a network connection. On success the local PRAISE_NUM is
			// raised by one (99 becomes 100, shown as "99+") and the comment id is recorded in
			// userLikeList.
			commentLikeRl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringHelper.isBlank(getUserId_2())) {
						toLogin(context);
					} else if (!context.getNetWorkState()) {
						context.setNetConnection(context);
					} else {
						new AsyncTask<Void, Void, String>() {
							private Map<String, Object> map = null;
							@Override
							protected String doInBackground(Void... arg0) {
								IcityDataApi api = new IcityDataApi();
								String s = "";
								try {
									map = api.praiseMessage(
											getUserId_2(),
											StringHelper
													.convertToString(mainComment
															.get("INU_COMMENT_ID")),
											StringHelper
													.convertToString(mainComment
															.get("COMMENT_TYPE")));
									s = StringHelper.toString(map
											.get("res_code"));
								} catch (Exception e) {
									e.printStackTrace();
									s = "1";
								}
								return s;
							}

							@Override
							protected void onPostExecute(String result) {
								if ("0".equals(result)) {
									int count = StringHelper
											.convertToInt(mainComment.get("PRAISE_NUM"));
									String praiseNumStr = "";
									if (++count > 99) {
										praiseNumStr = "99+";
									} else if (count < 10) {
										praiseNumStr =  count+"";
									} else {
										praiseNumStr = count+"";
									}
									likeCount.setText(praiseNumStr);
									int position  = getLayoutPosition()-3;
									((Map<String, Object>) commentList.get(position).get("MainComm")).put("PRAISE_NUM", count);
									likeCount.setTextColor(Color.rgb(248, 95, 72));
									comment_like_img.setImageResource(R.drawable.praise_orange_48_48_icon);
									Map<String, String> temp = new HashMap<String, String>();
									temp.put("COM_ID", mainComment .get("INU_COMMENT_ID").toString());
									userLikeList.add(temp);
								} else {
									Toast.makeText(
											context,
											StringHelper
													.convertToString(map
															.get("res_msg")),
											Toast.LENGTH_SHORT)
											.show();
								}

							}
						}.execute();
					}

				}
			});
			String imageUrl = StringHelper.convertToString(mainComment.get("HEAD_IMG"));
			if (StringUtils.isNotBlank(imageUrl)) {
				// The head image is cropped to a circle; a missing URL shows the circular default
				// picture.
				Glide.with(context).load(imageUrl).placeholder(R.drawable.default_photo)
				.error(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context))
				.crossFade(500).into(headView);
			} else {
				Glide.with(context).load(R.drawable.default_photo)
				.bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(headView);
			}
			// TOPIC_IMAGE is a comma-separated URL list. Thumbnails load the URLs as given, while
			// the viewer list replaces "list" with "small", turning ".../list/1.jpg" into
			// ".../small/1.jpg".
			String imgs = StringHelper.convertToString(mainComment .get("TOPIC_IMAGE"));
			String[] imgArray = null;
			if (StringHelper.isBlank(imgs)) {
				imgArray = new String[] {};
			} else {
				imgArray = imgs.split(",");
			}
			int length = imgArray.length;
			final ArrayList<String> imgList = new ArrayList<String>();
			for (String string : imgArray) {
				string = string.replaceAll("list", "small");
				imgList.add(string);
			}
			// Up to 3 thumbnails are shown. Unused slots are INVISIBLE rather than GONE, so the
			// row keeps its layout.
			if (length <= 0) {
				imageLL.setVisibility(View.GONE);
			} else if (length > 0 && length <= 3) {
				imageLL.setVisibility(View.VISIBLE);
				if (length == 1) {
					image11.setVisibility(View.VISIBLE);
					image12.setVisibility(View.INVISIBLE);
					image13.setVisibility(View.INVISIBLE);
					Glide.with(context).load(imgArray[0])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500).into(image11);
				} else if (length == 2) {
					image11.setVisibility(View.VISIBLE);
					image12.setVisibility(View.VISIBLE);
					image13.setVisibility(View.INVISIBLE);
					Glide.with(context).load(imgArray[0])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500).into(image11);
					Glide.with(context).load(imgArray[1])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500).into(image12);
				} else if (length == 3) {
					image11.setVisibility(View.VISIBLE);
					image12.setVisibility(View.VISIBLE);
					image13.setVisibility(View.VISIBLE);
					Glide.with(context).load(imgArray[0])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500).into(image11);
					Glide.with(context).load(imgArray[1])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500).into(image12);
					Glide.with(context).load(imgArray[2])
							.placeholder(R.drawable.app_default_icon)
							.error(R.drawable.app_default_icon)
							.crossFade(500).into(image13);
				}

			}
			// Each thumbnail opens the viewer at its own index in imgList.
			image11.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showLargeImageView(context, image11, imgList, "0",
							"topic");
				}

			});
			image12.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showLargeImageView(context, image12, imgList, "1",
							"topic");
				}

			});
			image13.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					showLargeImageView(context, image13, imgList, "2",
							"topic");
				}

			});
			// 子评论
			if (subComments != null && subComments.size() > 0) {
				subCommnetFrame.setVisibility(View.VISIBLE);
				// Replies get their own adapter that knows this row's position.
				final NewsSubCommentAdapter subAdapter = new NewsSubCommentAdapter(
						subComments, imageGetterResource, getLayoutPosition());
				subCommentList.setAdapter(subAdapter);
				subCommentList
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Tapping a reply, when comments are allowed, starts a "00B" reply
								// to its author.
								if (isCommentEnable) {
									Map<String, Object> comment = subComments
											.get(position);
									setCommentData(
											StringHelper
													.convertToString(comment
															.get("RE_COMMENT_ID")),
											StringHelper.convertToString(comment
													.get("USER_ID")),
											StringHelper.convertToString(comment
													.get("USER_NAKE")), "00B");
									showCommentInput(StringHelper
											.convertToString(comment.get("USER_NAKE")));
									mainCommPosition = getLayoutPosition();
								}
							}
						});

				// Chooses the popup for the long-pressed reply. An admin gets copy/shield/delete
				// (subComm4Pop) for state "00A" or copy/unshield/delete (subComm3Pop) for "00B".
				// The author gets copy/delete, and anyone else gets copy only. Returning true
				// consumes the press.
				subCommentList
						.setOnItemLongClickListener(new OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
									View view, final int position, long id) {
								Log.e("onItemLongClick", "========" + position);
								final Map<String, Object> comment = subComments.get(position);
								final String userId = StringHelper
										.convertToString(comment.get("USER_ID"));
								final String subCommState = StringHelper
										.convertToString(comment.get("STATE"));
								if ((!StringHelper.isBlank(userId)
										&& !StringHelper.isBlank(getUserId_2()) && userId
											.equals(getUserId_2()))
										|| ((!StringHelper.isBlank(userId)
												&& !StringHelper
														.isBlank(getUserId_2()) && isAdmin()))) {
									if ((!StringHelper.isBlank(userId)
											&& !StringHelper
													.isBlank(getUserId_2()) && isAdmin())) {
										if ("00A".equals(subCommState)) {
											subComm4Pop.setParentView(view);
											subComm4Pop.showPopu();
											subComm4Pop.setOnCopyClickListener(new OnClickListener() {
												@Override
												public void onClick(View view) {
													subComm4Pop.dismiss();
													String contentTemp = StringHelper
															.convertToString(comment
																	.get("CONTENT"));
													android.text.ClipboardManager cmb = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
													cmb.setText(contentTemp);
													Toast.makeText(context, "复制成功",
															Toast.LENGTH_SHORT).show();
												}
											});
											subComm4Pop.setOnShieldClickListener(new OnClickListener() {
												@Override
												public void onClick(View view) {
													subComm4Pop.dismiss();
													context.showConfirm(
																	new ConfirmInterface() {
																		@Override
																		public void confirm() {
																			new AsyncTask<Void, Void, String>() {
																				private Map<String, Object> map = null;
																				String stateTemp = "";
																				@Override
																				protected void onPreExecute() {
																					super.onPreExecute();
																					stateTemp = StringHelper .convertToString(comment .get("STATE"));
																					if ("00A".equals(stateTemp)) {
																						context.startLoadingDialog(context,"正在屏蔽,请稍候...");
																					} else if ("00B".equals(stateTemp)) {
																						context.startLoadingDialog(context,"正在取消屏蔽,请稍候...");
																					}
																				}
																				@Override
																				protected String doInBackground(Void... params) {
																					IcityDataApi api = new IcityDataApi();
																					String s = "";
																					try {
																						map = api.shieldComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																						s = StringHelper.toString(map.get("res_code"));
																					} catch (Exception e) {
																						e.printStackTrace();
																						s = "1";
																					}
																					return s;
																				}

																				@Override
																				protected void onPostExecute(String result) {
																					if ("0".equals(result)) {
																						Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																						stateTemp = StringHelper .convertToString(comment .get("STATE"));
																						if ("00A".equals(stateTemp)) {
																							// Flips the reply's STATE in subComments and redraws
																							// the whole parent row.
																							subComments.get(position).put("STATE", "00B");
																						} else if ("00B".equals(stateTemp)) {
																							subComments.get(position).put("STATE", "00A");
																						}
																						rAdapter.notifyItemChanged(getLayoutPosition());
																					} else {
																						Toast.makeText(
																								context,
																								StringHelper
																										.convertToString(map
																												.get("res_msg")),
																								Toast.LENGTH_SHORT)
																								.show();
																					}
																					dismissLoadingDialog();
																				}
																			}.execute();
																		}
																		@Override
																		public void cancle() {
																		}
																	}, "确定要 屏蔽 该条评论吗");
												}
											});
											subComm4Pop.setOnDelClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														subComm4Pop.dismiss();
														context.showConfirm(new ConfirmInterface() {

																	@Override
																	public void confirm() {
																		new AsyncTask<Void, Void, String>() {
																					private Map<String, Object> map = null;
																					@Override
																					protected void onPreExecute() {
																						super.onPreExecute();
																						context.startLoadingDialog(context,"正在删除,请稍候...");
																					}
                                                                                    @Override
																					protected String doInBackground(Void... params) {
																						IcityDataApi api = new IcityDataApi();
																						String s = "";
																						try {
																							map = api.deleteComment(getUserId_2(), StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																							s = StringHelper.toString(map .get("res_code"));
																						} catch (Exception e) {
																							e.printStackTrace();
																							s = "1";
																						}
																						return s;
																					}

																					@Override
																					protected void onPostExecute(String result) {
																						if ("0".equals(result)) {
																							Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")),Toast.LENGTH_SHORT).show();
																							// subComments is the list object stored in this
																							// entry's SubComm, so removing from it also updates
																							// commentList. The reply frame is hidden once no
																							// replies remain.
																							subComments.remove(position);
																							subAdapter.notifyDataSetChanged();
																							if (subComments.size() <= 0) {
																								subCommnetFrame.setVisibility(View.GONE);
																							}
																						} else {
																							Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")),Toast.LENGTH_SHORT).show();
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
										} else if ("00B".equals(subCommState)) {
											subComm3Pop.setParentView(view);
											subComm3Pop.showPopu();
											subComm3Pop.setOnCopyClickListener(new OnClickListener() {
												@Override
												public void onClick(View view) {
													subComm3Pop.dismiss();
													String contentTemp = StringHelper
															.convertToString(comment
																	.get("CONTENT"));
													android.text.ClipboardManager cmb = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
													cmb.setText(contentTemp);
													Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
												}
											});
											subComm3Pop.setOnShieldClickListener(new OnClickListener() {
												@Override
												public void onClick(View view) {
													subComm3Pop.dismiss();
													context.showConfirm(new ConfirmInterface() {
																@Override
																public void confirm() {
																	new AsyncTask<Void, Void, String>() {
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
																					IcityDataApi api = new IcityDataApi();
																					String s = "";
																					try {
																						map = api.shieldComment(
																								getUserId_2(),StringHelper .convertToString(comment.get("INU_COMMENT_ID")));
																						s = StringHelper.toString(map.get("res_code"));
																					} catch (Exception e) {
																						e.printStackTrace();
																						s = "1";
																					}
																					return s;
																				}

																				@Override
																				protected void onPostExecute(String result) {
																					if ("0".equals(result)) {
																						Toast.makeText(
																								context,StringHelper.convertToString(map.get("res_msg")),Toast.LENGTH_SHORT).show();
																						stateTemp = StringHelper.convertToString(comment.get("STATE"));
																						if ("00A".equals(stateTemp)) {
																							subComments.get(position).put("STATE", "00B");
																						} else if ("00B".equals(stateTemp)) {
																							subComments.get(position).put("STATE", "00A");
																						}
																						 rAdapter.notifyItemChanged(getLayoutPosition());
																					} else {
																						Toast.makeText(
																								context,
																								StringHelper
																										.convertToString(map
																												.get("res_msg")),
																								Toast.LENGTH_SHORT)
																								.show();
																					}
																					dismissLoadingDialog();
																				}
																			}.execute();
																}
																@Override
																public void cancle() {
																}
															}, "确定要 取消屏蔽 该条评论吗");
												}
											});
											subComm3Pop.setOnDelClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													subComm3Pop.dismiss();
													context.showConfirm(new ConfirmInterface() {

																@Override
																public void confirm() {
																	new AsyncTask<Void, Void, String>() {
																				private Map<String, Object> map = null;
																				@Override
																				protected void onPreExecute() {
																					super.onPreExecute();
																					context.startLoadingDialog(context,"正在删除,请稍候...");
																				}

																				@Override
																				protected String doInBackground( Void... params) {
																					IcityDataApi api = new IcityDataApi();
																					String s = "";
																					try {
																						map = api.deleteComment(
																								getUserId_2(),
																								StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																						s = StringHelper.toString(map.get("res_code"));
																					} catch (Exception e) {
																						e.printStackTrace();
																						s = "1";
																					}
																					return s;
																				}

																				@Override
																				protected void onPostExecute( String result) {
																					if ("0".equals(result)) {
																						Toast.makeText(
																								context,
																								StringHelper.convertToString(map.get("res_msg")),
																								Toast.LENGTH_SHORT).show();
																						subComments.remove(position);
																						subAdapter.notifyDataSetChanged();
																						if (subComments.size() <= 0) {
																							subCommnetFrame.setVisibility(View.GONE);
																						}
																					} else {
																						Toast.makeText(
																								context,
																								StringHelper.convertToString(map.get("res_msg")),
																								Toast.LENGTH_SHORT)
																								.show();
																					}

																					dismissLoadingDialog();
																				}
																			}.execute();
																}

																@Override
																public void cancle() {
																}

															}, "确定要删除该条评论吗?");
												}
											});
										}
									} else {
										subCommPop.setParentView(view);
										subCommPop.showPopu();
										subCommPop.setOnCopyClickListener(new OnClickListener() {
											@Override
											public void onClick(View view) {
												subCommPop.dismiss();
												String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
												android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(contentTemp);
												Toast.makeText(context, "复制成功",Toast.LENGTH_SHORT).show();
											}
										});
										subCommPop.setOnDelClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												subCommPop.dismiss();
												context.showConfirm(new ConfirmInterface() {
															@Override
															public void confirm() {
																new AsyncTask<Void, Void, String>() {
																			private Map<String, Object> map = null;
																			@Override
																			protected void onPreExecute() {
																				super.onPreExecute();
																				context.startLoadingDialog(context,"正在删除,请稍候...");
																			}
																			@Override
																			protected String doInBackground(Void... params) {
																				IcityDataApi api = new IcityDataApi();
																				String s = "";
																				try {
																					map = api .deleteComment(
																									getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																					s = StringHelper.toString(map.get("res_code"));
																				} catch (Exception e) {
																					e.printStackTrace();
																					s = "1";
																				}
																				return s;
																			}

																			@Override
																			protected void onPostExecute(String result) {
																				if ("0".equals(result)) {
																					Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")),Toast.LENGTH_SHORT).show();
																					subComments.remove(position);
																					subAdapter.notifyDataSetChanged();
																					if (subComments.size() <= 0) {
																						subCommnetFrame.setVisibility(View.GONE);
																					}
																				} else {
																					Toast.makeText(
																							context,
																							StringHelper
																									.convertToString(map
																											.get("res_msg")),
																							Toast.LENGTH_SHORT)
																							.show();
																				}
																				dismissLoadingDialog();
																			}
																		}.execute();
															}
															@Override
															public void cancle() {
															}

														}, "确定要删除该条评论吗?");
											}
										});
									}

								} else {
									subComm2Pop.setParentView(view);
									subComm2Pop.showPopu();
									subComm2Pop.setOnCopyClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm2Pop.dismiss();
											String contentTemp = StringHelper .convertToString(comment .get("CONTENT"));
											android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(contentTemp);
											Toast.makeText(context, "复制成功",Toast.LENGTH_SHORT).show();
										}
									});
								}

								return true;
							}
						});
			} else {
				if (lineMain.getVisibility() == View.GONE) {
					lineMain.setVisibility(View.GONE);
				}
				subCommnetFrame.setVisibility(View.GONE);
			}
		}

		// 点赞人昵称拼接
		private String reorganizePraiseNick(List<Map<String, Object>> praiseList) {
			String result = "";
			if (praiseList != null && praiseList.size() > 0) {
				String tempNick = (StringHelper.convertToString(praiseList .get(0).get("USER_NICK")));
				if (StringHelper.isNotBlank(tempNick)) {
					tempNick = StringHelper.hideMobileNumber(tempNick);
				} else {
					tempNick = "oo";
				}
				result = tempNick;
				for (int i = 1; i < praiseList.size(); i++) {
					// 最多显示10个人名
					if (i >= MAX_PRAISE_NICK_NUM) {
						break;
					}
					tempNick = StringHelper.convertToString(praiseList.get(i).get( "USER_NICK"));
					if (StringHelper.isNotBlank(tempNick)) {
						tempNick = StringHelper.hideMobileNumber(tempNick);
					} else {
						tempNick = "oo";
					}
					result += "、";
					result += tempNick;
				}
				if (praiseList.size() > MAX_PRAISE_NICK_NUM) {
					result += "...";
				}
			}

			return result;
		}
	}


	public static final int MAX_PRAISE_NICK_NUM = 10;
	public static final int MIN_COMMENT_SIZE = 6;

	/**
	 * Adapter position of the comment row being replied to; minus 3 gives its commentList index.
	 */
	private int mainCommPosition;
	private String recommentId = "";
	private String reUserId = "";
	private String reUserNick = "";
	private String commentType = "";

	/**
	 * Collection state passed to NewsTopMorePopuWin.
	 */
	private String isColl = "0";

	/**
	 * COM_ID entries for comments liked in this screen; used to colour their like labels orange.
	 */
	private List<Map<String, String>> userLikeList = new ArrayList<>();

	/**
	 * 评论列表适配器
	 */
	private class AdInfoCommnetAdapter extends
			AdRecyclerViewAdapter<RecyclerView.ViewHolder, Map, Map, Map, Map<String, Object>, Footer, Sofa> {

		/**
		 * Row types: header, content and share are bound from the adDetail map, items from
		 * commentList, then the footer and sofa. Creating a header, content or share holder also
		 * updates the activity's view fields.
		 */
		private final String LOG_TAG = AdInfoCommnetAdapter.class
				.getSimpleName();

		@Override
		protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent,
				int viewType) {
			View headerView = getLayoutInflater(parent).inflate(
					R.layout.ad_detail_title_layout, parent, false);
			return new HeaderViewHolder(headerView);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent,
				int viewType) {
			View contentView = getLayoutInflater(parent).inflate(
					R.layout.ad_detail_content_layout, parent, false);
			return new ContentViewHolder(contentView);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateShareViewHolder(ViewGroup parent,
				int viewType) {
			View shareView = getLayoutInflater(parent).inflate(
					R.layout.ad_detail_share_layout, parent, false);
			return new ShareViewHolder(shareView);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
				int viewType) {
			View ItemView = getLayoutInflater(parent).inflate(
					R.layout.ad_item_comment_layout, parent, false);
			return new ItemViewHolder(ItemView);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent,
				int viewType) {
			View footerView = getLayoutInflater(parent).inflate(
					R.layout.list_footer, parent, false);
			return new FooterViewHolder(footerView);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateSofaViewHolder(ViewGroup parent,
				int viewType) {
			View sofaView = getLayoutInflater(parent).inflate(
					R.layout.sofa_layout, parent, false);
			return new SofaViewHolder(sofaView);
		}

		@Override
		protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			Map<String, Object> header = (Map<String, Object>) getHeader();
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			headerViewHolder.render(header);
		}

		@Override
		protected void onBindContentViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			Map<String, Object> map = (Map<String, Object>) getContent();
			ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
			contentViewHolder.render(map);
		}

		@Override
		protected void onBindShareViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			Map<String, Object> map = (Map<String, Object>) getShare();
			ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
			shareViewHolder.render(map);
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			Map<String, Object> map = getItem(position);
			ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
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

		@Override
		protected void onHeaderViewRecycled(RecyclerView.ViewHolder holder) {
			Log.v(LOG_TAG, "onHeaderViewRecycled(RecyclerView.ViewHolder holder)");
		}

		@Override
		protected void onContentViewRecycled(RecyclerView.ViewHolder holder) {
			Log.v(LOG_TAG, "onContentViewRecycled(RecyclerView.ViewHolder holder)");
		}

		@Override
		protected void onShareViewRecycled(RecyclerView.ViewHolder holder) {
			Log.v(LOG_TAG, "onShareViewRecycled(RecyclerView.ViewHolder holder)");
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
	 * Header-capable adapter whose item rows are inflated from ad_item_sub_comment_layout.
	 */
	private class subCommnetAdapter extends
			HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Map, Map,Map, Map> {

		private final String LOG_TAG = subCommnetAdapter.class
				.getSimpleName();

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
				int viewType) {
			View ItemView = getLayoutInflater(parent).inflate(
					R.layout.ad_item_sub_comment_layout, parent, false);
			return new SubCommentViewHolder(ItemView);
		}
		

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) getItem(position);
			ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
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
	
	
}

/*
 * Shows the comment thread of a photo news item, lets the user collect and share the item, and
 * posts new comments and replies with emoji and pictures. onCreate builds the views and starts
 * DataAsyncTask, which fetches the news detail and pages of comments into commentList for
 * CommentAdapter; each comment row nests a NewsSubCommentAdapter for its replies. Tapping a reply
 * target calls setCommentData, which fills recommentId, reUserId, reUserNick and commentType, the
 * fields AsySavePublishMessage later sends. Picked pictures flow from the static Bimp.drr through
 * GridAdapter.loading and newCompressImage into compressArrayList. When that list is not empty,
 * HttpMultipartPost uploads them first and leaves the server reply in serverResponse before the
 * comment itself is published.
 */
package com.bribetor.icity.ui.newsinfo;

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
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.http.CustomMultipartEntity;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.ui.picselected.PicListActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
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
 * 新闻评论
 */
public class PhoteNewsCommenActivity extends BaseActivity {

	/**
	 * Holds this activity typed as BaseActivity, so inner classes and anonymous listeners can
	 * reach its login, loading dialog, analytics event and confirm helpers through one reference.
	 */
	private BaseActivity context;
	private ImageView newsCollectBtn, newsShareBtn;
	private RelativeLayout newsShareFrame, reloadLayout, visitRl,
			commentClickFrame, newsCollectiFrame, newsCommentFrame,
			newsCommentLayout, noData, picListLayout, commentCountRl;
	private ImageView reloadImage, faceButtonImg, commentClickTv, picButtonImg;
	private TextView btn_send, commentCountTv;
	private ListView listView;

	private CommentAdapter adapter;
	/**
	 * Display size in pixels, read in onCreate and read again by newCompressImage; GridAdapter
	 * divides screenWidth into three picture cells, and newCompressImage compares photo sizes
	 * against both values.
	 */
	private int screenHeight;
	private int screenWidth;

	private GridView noScrollgridview;
	private GridAdapter gridAdapter;

	/**
	 * Request code for the camera intent sent by photo(); onActivityResult matches it to add the
	 * shot's path to Bimp.drr.
	 */
	private static final int TAKE_PICTURE = 0;

	/**
	 * One map per top-level comment, in the shape the server returns: MainComm holds the comment's
	 * own fields, SubComm its replies and PraiseList the users who liked it. New comments are
	 * inserted at index 0, later pages are appended, and the paging cursor comes from the last
	 * entry.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/**
	 * count holds the comment total as a string. It is loaded from COMMENT_COUNT, raised by one
	 * after each new top-level comment, lowered by one after a deletion, and then shown by
	 * setCommentCount.
	 */
	private String newsId, newsTitle, shareUrl, count;
	private Map<String, Object> newsDetail;
	/**
	 * Page size sent with each comment request; a response with at least this many comments is
	 * taken to mean another page may follow.
	 */
	private Integer pageSize;
	/**
	 * Footer row inflated once; DataAsyncTask adds it when a full page arrives and removes it at
	 * the start of handling the next result.
	 */
	private View footView;
	private TextView centerTitle;
	private ImageView moreButton;
	/**
	 * Created anew on each tap of moreButton; mHandler forwards font-size changes to it, and
	 * onDestroy dismisses it if it is still showing.
	 */
	private NewsMorePopuWin win;
	// 表情相关变量
	private static final String REGEX = "^1[3|4|5|7|8][0-9]\\d{8}$"; // 手机号码校验正则式

	private ViewPager vpId;
	/**
	 * The emoji panel lays out 8 columns by 3 rows, 24 cells per page: 23 expressions plus the one
	 * backspace cell that initGridViewData appends to each page.
	 */
	int columns = 8, rows = 3, pageExpressionCount = 23;
	/**
	 * Guards paging. DataAsyncTask clears it when it starts and sets it again only when a full
	 * page arrived or the request failed, so the scroll listener cannot start a second load while
	 * one is running.
	 */
	private boolean loadFlag = true;
	/**
	 * Snapshot of the typed text, taken when the overlay above the input is tapped to close it.
	 */
	private String editText = "";
	private ButtonClickListener buttonClickListener;
	private RelativeLayout faceContainer, commentContainer;
	private EditText commentContent;
	private MyPagerAdapter myPagerAdapter;
	public static List<Expression> expressionList = new ArrayList<Expression>(); // 表情列表
	private List<List<Expression>> lists; // 表情数据
	/**
	 * Length of the input after the latest change; onTextChanged writes it and afterTextChanged
	 * reads it to decide whether the send button stays clickable.
	 */
	int textSize = 0;
	private ArrayList<GridView> grids;
	private View commentLine;
	/**
	 * "0" while the keyboard is the active input and "1" while the emoji panel is;
	 * ButtonClickListener toggles it, and showCommentInput resets it to "0".
	 */
	private String faceFlag = "0";
	/**
	 * Target of the next comment, always set together by setCommentData. AsySavePublishMessage
	 * sends all four fields and uses commentType to merge the server's reply into commentList:
	 * "00A" or "00C" prepend a new entry, "00B" replaces the entry at mainCommPosition.
	 */
	private String recommentId = "";
	private String reUserId = "";
	private String reUserNick = "";
	private String commentType = "";
	/**
	 * "1" when the server reports this item collected. The collect button flips it after each
	 * successful call, and DataAsyncTask overwrites it with every result.
	 */
	private String isColl = "0";
	/**
	 * The four reply popups are built once in onCreate and reused; each long press only re-anchors
	 * one of them to the pressed row with setParentView before showing it.
	 */
	private NewsSubCommentPopuWindow subCommPop;
	private NewsSubComment2PopuWindow subComm2Pop;
	private NewsSubComment3PopuWindow subComm3Pop;
	private NewsSubComment4PopuWindow subComm4Pop;
	/**
	 * Last bitmap decoded by newCompressImage, recycled at the start of the next call. Because it
	 * is a SoftReference, each use checks get() for null.
	 */
	private SoftReference<Bitmap> bitMap = null;
	/**
	 * Every reply tap writes it. For a "00B" reply, AsySavePublishMessage replaces the entry at
	 * this index with the server's copy and scrolls to the index plus one.
	 */
	private int mainCommPosition; // 当前评论，在评论列表中的位置

	// 选择的图片list
	ArrayList<String> tmpArrayList = new ArrayList<String>();

	// 压缩后的图片list
	ArrayList<String> compressArrayList = new ArrayList<String>();
	/**
	 * Each entry maps COM_ID to a comment id. Only likes made in this screen are added, and
	 * isUserPraisedThisComment looks ids up here to colour the like counter.
	 */
	private List<Map<String, String>> userLikeList = new ArrayList<Map<String, String>>(); // 当前用户已点赞的评论列表

	/**
	 * Extra key under which the picture picker and viewer results carry a list of file paths.
	 */
	public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";

	/**
	 * Both result codes work in pairs: onActivityResult acts only when requestCode and resultCode
	 * both equal the same constant.
	 */
	public static final int RESULT_PICS_OK_CODE = 202;

	public static final int RESULT_PICS_VIEW_CODE = 203;

	/**
	 * The count is taken on the trimmed text, and an emoji counts as its whole code. "[#12]" alone
	 * is five characters and fails, while "[#12][#3]" is nine and passes.
	 */
	public static final int MIN_COMMENT_SIZE = 6; // 最小评论字数

	/**
	 * reorganizePraiseNick joins at most this many nicks and appends "..." when more users liked
	 * the comment.
	 */
	public static final int MAX_PRAISE_NICK_NUM = 10; // 显示点赞用户数量

	/**
	 * File path handed to the camera by photo(); onActivityResult adds it to Bimp.drr when the
	 * camera returns RESULT_OK.
	 */
	private String path = "";

	/**
	 * Opens the picture viewer on the compressed list at index i. It is started for
	 * RESULT_PICS_VIEW_CODE, so the list it returns under RESULT_PICS_ARRAY replaces
	 * compressArrayList.
	 */
	private void startPhotoView(int i) {
		Intent intent = new Intent(context, ImageViewClickActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("resultList", compressArrayList);
		bundle.putString("currentPosition", i + "");
		bundle.putString("from", "send");
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_PICS_VIEW_CODE);
	}

	/**
	 * The views must exist before DataAsyncTask runs, because its onPostExecute writes to them.
	 * The "LOAD" argument makes the first request fetch the news detail with no paging cursor, and
	 * news_id is the only extra read, sent with every comment request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_news_comments); // 图集新闻评论界面
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		newsId = getIntent().getStringExtra("news_id");
		initView();
		// Cache.context is a static pointer to the current screen; onDestroy sets it back to null.
		Cache.context = PhoteNewsCommenActivity.this;
		new DataAsyncTask().execute("LOAD");
		// Built with a null parent view; the long-press handler supplies the pressed row before
		// each show.
		subCommPop = new NewsSubCommentPopuWindow(context, null);
		subComm2Pop = new NewsSubComment2PopuWindow(context, null);
		subComm3Pop = new NewsSubComment3PopuWindow(context, null);
		subComm4Pop = new NewsSubComment4PopuWindow(context, null);
	}

	/**
	 * Looks up every view and wires its listeners: collect, share, the bottom comment bar, the
	 * emoji and picture toggles, the picture grid, infinite scrolling of the list and sending.
	 */
	@SuppressLint("SdCardPath")
	private void initView() {
		commentLine = findViewById(R.id.commentLine);
		reloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
		reloadImage = (ImageView) findViewById(R.id.reload);
		faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);
		faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);
		picButtonImg = (ImageView) findViewById(R.id.picButtonImg);
		visitRl = (RelativeLayout) findViewById(R.id.noVisitRl);
		commentClickTv = (ImageView) findViewById(R.id.comment_click_tv);
		commentCountTv = (TextView) findViewById(R.id.comment_count_tv);
		commentCountRl = (RelativeLayout) findViewById(R.id.comment_count_rl);
		newsCollectBtn = (ImageView) findViewById(R.id.news_collect_btn);
		newsShareBtn = (ImageView) findViewById(R.id.news_share_btn);
		newsCommentLayout = (RelativeLayout) findViewById(R.id.news_comment_layout);
		noData = (RelativeLayout) findViewById(R.id.no_data);
		picListLayout = (RelativeLayout) findViewById(R.id.pic_list_layout);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		commentClickFrame = (RelativeLayout) findViewById(R.id.comment_click_frame);
		newsCommentFrame = (RelativeLayout) findViewById(R.id.news_comment_frame);
		newsCollectiFrame = (RelativeLayout) findViewById(R.id.news_collect_frame);
		newsShareFrame = (RelativeLayout) findViewById(R.id.news_share_frame);
		newsCollectiFrame
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Collecting needs a signed-in user; without one the user is sent to login
						// and no request is made.
						if (StringHelper.isBlank(context.getUserId_2())) {
							toLogin(context);
						} else {
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;

								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi api = new IcityDataApi();
									// "1" stands for failure and is returned when the call throws;
									// onPostExecute treats only "0" as success.
									String s = "1";
									try {
										// The same request goes out whether the item is collected
										// or not, with "00A" passed unchanged to saveCollection.
										map = api.saveCollection(
												context.getUserId_2(),
												context.getUserAccount(),
												newsId, "00A");
										s = StringHelper.toString(map
												.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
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
												Toast.LENGTH_SHORT).show();
										// On success the icon and isColl follow the local state:
										// "1" flips to "0" and anything else flips to "1". Only
										// the flip to collected records the analytics event.
										if ("1".equals(isColl)) {
											isColl = "0";
											newsCollectBtn
													.setImageResource(R.drawable.news_collect_icon);
										} else {
											context.viewClick(context,
													"Event4_News_Collection");
											isColl = "1";
											newsCollectBtn
													.setImageResource(R.drawable.news_collected_icon);
										}
									} else {
										// map stays null when the call threw, so the fixed message
										// is shown in place of res_msg.
										if (map != null) {
											Toast.makeText(
													context,
													StringHelper
															.convertToString(map
																	.get("res_msg")),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context,
													"收藏出错，请联系管理员",
													Toast.LENGTH_SHORT).show();
										}
									}
								}

							}.execute();
						}
					}
				});

		newsCommentFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					// Jumps to list position 1, but only once the adapter exists, since before the
					// first load the list has no rows.
					listView.setSelection(1);
				}
			}
		});

		commentClickFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New top-level comments are written on a separate screen with type "00C".
				// onActivityResult handles request and result code 20004 by inserting the returned
				// comment at the top and raising the count.
				Intent intent = new Intent(context,
						NewsMainCommentPublishActivity.class);
				intent.putExtra("newsId", newsId);
				intent.putExtra("commentType", "00C");
				startActivityForResult(intent, 20004);
			}
		});

		// Cache.FACE_LIST is filled once and shared; if it is still empty, a local list is built
		// for this screen.
		if (Cache.FACE_LIST == null) {
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		expressionList = Cache.FACE_LIST;
		if (expressionList == null || expressionList.size() == 0) {
			expressionList = InitExpression.initExpression();
		}
		commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
		commentContent = (EditText) findViewById(R.id.commentContent);
		// Any touch on the input opens the input area, and passing null keeps the current hint.
		// Returning false lets the EditText still handle the touch itself, for example to place
		// the cursor.
		commentContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCommentInput(null);
				return false;
			}
		});
		// Keeps btn_send clickable only while there is text: every change first enables it, and
		// afterTextChanged disables it again when the new length is zero. Typing "a" and then
		// deleting it leaves the button disabled.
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
		// Tapping the dim area above the input closes it: the text is kept in editText, the
		// keyboard is hidden and the bottom comment line comes back.
		visitRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = commentContent.getText().toString();
				hideCommentInput();
				if (StringUtils.isNotBlank(editText)) {
				}
				commentContainer.setVisibility(View.GONE);
				commentLine.setVisibility(View.VISIBLE);
			}
		});
		btn_send = (TextView) findViewById(R.id.btn_send);
		// Disabled until the first character is typed; from then on the TextWatcher above decides.
		btn_send.setClickable(false);
		commentList = new ArrayList<Map<String, Object>>();
		pageSize = Configuration.getPageSize();
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("图集新闻评论");
		moreButton = (ImageView) findViewById(R.id.more_button);
		moreButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new NewsMorePopuWin. It receives mHandler, through which font
				// size changes come back, and the current font size.
				win = new NewsMorePopuWin(context, moreButton, mHandler,
						getFontSize());
				// The back key and the cancel action both simply dismiss the popup.
				win.setOnBackKeyListener(new View.OnKeyListener() {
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
				win.setCancleListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						win.dismiss();
					}
				});
			}
		});
		newsShareFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share failures are only printed, and the screen stays as it was.
				try {
					detailShare();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The pager stays empty here; onResume fills it once the emoji pages are built.
		vpId = (ViewPager) findViewById(R.id.vp_id);
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());
		buttonClickListener = new ButtonClickListener();
		faceButtonImg.setOnClickListener(buttonClickListener);
		picButtonImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the picture grid row between shown and hidden.
				if (picListLayout.getVisibility() == View.VISIBLE) {
					picListLayout.setVisibility(View.GONE);
				} else {
					picListLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// A transparent selector removes the grid's pressed highlight.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(this);
		// update() starts the background loader, which compresses any pictures already waiting in
		// Bimp.drr before the grid is first drawn.
		gridAdapter.update();
		noScrollgridview.setAdapter(gridAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				hideInput();
				// The cell at index compressArrayList.size() is the add cell that GridAdapter
				// appends while fewer than three pictures are chosen; any lower index is a chosen
				// picture. With two pictures, index 2 opens the chooser and index 0 or 1 opens the
				// viewer.
				if (position == compressArrayList.size()) // 点击添加图片
				{
					// 进入图片添加选择界面
					new PopupWindows(context, noScrollgridview);

				} else // 点击查看已经选择的图片
				{
					startPhotoView(position);
				}
			}
		});
		// Inflated with a null parent because it is only ever attached through addFooterView.
		footView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(noData);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only once scrolling stops with the last row in view. execute()
				// with no argument leaves the task type empty, so the task fetches the page that
				// follows the last loaded comment.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int itemsLastIndex = view.getLastVisiblePosition();
					int lastIndex = view.getCount() - 1;
					if (itemsLastIndex >= lastIndex && loadFlag) {
						new DataAsyncTask().execute();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Touching the list closes the emoji panel and the keyboard. The catch covers the case
		// where no view has focus, and returning false lets the list scroll normally.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceContainer.setVisibility(View.GONE);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		// Sending needs a signed-in user and at least MIN_COMMENT_SIZE characters after trimming.
		// The text then goes to savePublishMessage, which picks the upload path or the plain path.
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String userId_2 = context.getUserId_2();
				// An empty or null user id counts as signed out.
				if (userId_2 == null || "".equals(userId_2)) {
					toLogin(context);
				} else {
					String c = commentContent.getText().toString().trim();
					if (StringUtils.isBlank(c)) {
						Toast.makeText(getApplicationContext(), "不能发布空评论",
								Toast.LENGTH_SHORT).show();
					} else if (c != null && c.length() < MIN_COMMENT_SIZE) {
						Toast.makeText(getApplicationContext(), "评论最少六个字~~",
								Toast.LENGTH_SHORT).show();
					} else {
						savePublishMessage(c);
					}
				}
			}
		});
	}

	/**
	 * 消失键盘
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden from whichever view currently has focus, not only from the
		// comment box.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Emoji button: switches between the keyboard and the emoji panel, swapping its own icon to
	 * show which of the two the next tap brings up.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (faceFlag.equals("0")) {
				// The keyboard hide request goes out first, and the panel appears 200 ms later on
				// the main thread.
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				faceButtonImg.setImageResource(R.drawable.news_keyboard_icon);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						faceContainer.setVisibility(View.VISIBLE);
					}
				}, 200);
				faceFlag = "1";
			} else {
				// Going back to the keyboard: focus returns to the input before showSoftInput,
				// which needs a focused target.
				commentContent.requestFocus();
				imm.showSoftInput(commentContent, 0);
				faceButtonImg.setImageResource(R.drawable.news_face_icon);
				faceContainer.setVisibility(View.GONE);
				faceFlag = "0";
			}
		}
	}

	/**
	 * Starts the camera with an output file named after the current time in milliseconds. The file
	 * goes under MyPicture on external storage when it is mounted, and under the system root
	 * directory otherwise.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();
		if (hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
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
		// The path is kept in a field because onActivityResult needs it once the camera returns.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED; read-only or removed storage
	 * counts as absent.
	 */
	public static boolean hasSDcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Body of the last picture upload. AsySavePublishMessage sends it with the comment, and
	 * savePublishMessage clears it first, so a comment without pictures sends an empty value.
	 */
	private String serverResponse = "";
	/**
	 * Main-thread handler: what 0 carries a font size in arg1 for changeFontSize, and it also runs
	 * the delayed scrolls after a new comment.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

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
	 * True when the comment being sent has pictures; savePublishMessage sets it on each send.
	 */
	boolean type = false;

	/**
	 * Chooses the publishing path. With pictures, HttpMultipartPost uploads them to the URL from
	 * Configuration.getNewPhotoUrl and then publishes; without pictures, AsySavePublishMessage
	 * publishes the text directly.
	 */
	private void savePublishMessage(String c) {

		String urlStr = new StringBuffer().append(Configuration.getNewPhotoUrl())
				.toString();

		serverResponse = "";
		if (compressArrayList.size() > 0) {
			type = true;
		} else {
			type = false;
		}

		if (type) {
			HttpMultipartPost post = new HttpMultipartPost(activity, urlStr);
			post.execute(c);
		} else {
			new AsySavePublishMessage().execute(c);
		}
	}

	/**
	 * Only existing regular files are deleted; an attached GIF is the user's own file, not a
	 * compressed copy, and stays. A failure shows a toast and the loop moves on to the next path.
	 */
	private void deleteFile(ArrayList<String> tmp) {
		for (String string : tmp) {
			File f = new File(string);
			try {
				if (f.isFile() && !string.contains(".gif") && !string.contains(".GIF")) {
					if (f.exists()) {
						f.delete();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "发生异常，删除文件失败！", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Returns a new bitmap rotated by angle degrees, with filtering, and recycles the input, so
	 * callers must replace their reference with the result. A 90 or 270 degree turn swaps width
	 * and height.
	 */
	@SuppressWarnings("unused")
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		// 创建新的图片
		System.out.println("angle2=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		return resizedBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. A missing tag, any other
	 * orientation value or an unreadable file gives 0, so the image is used as stored.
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

	/**
	 * Decodes imgPath downsampled to about screen size, applies its EXIF rotation, and writes a
	 * JPEG named fileAdress into the external cache directory. Returns that absolute path, or null
	 * when the source file does not exist or cannot be decoded.
	 */
	private String newCompressImage(String imgPath, String fileAdress) {

		/* 得到屏幕的宽高 */
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

		// The screen size is read again on each call, so a change in orientation between calls is
		// picked up.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		tmpArrayList = new ArrayList<String>();

		int raye = readPictureDegree(imgPath);

		/* options为BitmapFactory的一个参数，如果设置成true，不会返回bitmap文件而是获取文件的大小信息如宽高等 */
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 设置内存使用效率更高，因为默认是ARGB_8888。R、G、
		// B、A分别用1，2，4，8bit。RGB565为每个像素16bit或两个字节，其中R和B各占5bit，G占6bit
		options.inPurgeable = true; // 设置使用内存放入到操作系统本身的内存内，这样可以使用底层代码干净的删除
		options.inInputShareable = true;
		BitmapFactory.decodeFile(imgPath, options);

		/* 首先获取照片的宽高，如果宽高比屏幕大，需要使用option对照片进行压缩，如果宽高比屏幕小则直接取原始宽高 */
		int ratioHeight = options.outHeight / screenHeight;
		// Integer division, so a ratio is 0 while that side fits on screen. The sample size is the
		// larger ratio, applied only when the photo is wider than the screen. A 3000 x 4000 photo
		// on a 1080 x 1920 screen gives 4000/1920 = 2 and 3000/1080 = 2 and decodes at 1500 x
		// 2000; a 1000 x 5000 photo is not wider and stays at sample size 1.
		int ratioWidth = options.outWidth / screenWidth;

		if (options.outWidth > screenWidth) {

			/* 比例宽高中比较大的才有效 */
			if (ratioHeight > 0 || ratioWidth > 0) {
				options.inSampleSize = (ratioHeight <= ratioWidth) ? ratioWidth
						: ratioHeight;
			} else {
				options.inSampleSize = 1;
			}
			options.inSampleSize = options.inSampleSize;
		} else {
			options.inSampleSize = 1;
		}
		// The second pass decodes the pixels with the chosen sample size.
		options.inJustDecodeBounds = false;

		// Frees the previous call's bitmap before decoding a new one.
		if (bitMap != null && bitMap.get() != null) {
			bitMap.get().recycle();
		}

		File file = new File(imgPath);
		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
		// Running out of memory leaves bitMap null, which makes the method return null further
		// down.
		try {
			bitMap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null,
					options));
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

		// The rotation is applied to the pixels, so the saved JPEG appears upright on its own.
		if (raye != 0 && bitMap != null && bitMap.get() != null) {
			bitMap = new SoftReference<Bitmap>(rotaingImageView(raye, bitMap.get()));
		}

		// The output goes to the app's external cache directory under the name fileAdress.
		File cacheDir = getExternalCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		File filePic = new File(cacheDir, fileAdress);
		String fileSave = filePic.getAbsolutePath();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitMap == null || bitMap.get() == null) {
			return null;
		}
		// A quality-100 JPEG in memory is used to measure the image. Above 1024 KB it goes to
		// NativeUtil.compressBitmap at quality 50; otherwise Bitmap.compress writes it at quality
		// 50. A 1500 x 2000 image that encodes to 1.8 MB takes the native path.
		bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int imageSize = baos.toByteArray().length / 1024;

		if (imageSize > 1024) {
			NativeUtil.compressBitmap(bitMap.get(), 50, fileSave, false);
		} else {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filePic);
				if (bitMap != null && bitMap.get() != null) {
					bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50, fos);
					// This branch recycles the bitmap right after writing it.
					bitMap.get().recycle();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return fileSave;
	}

	/**
	 * Opens the ShareSDK one-key share sheet for this item. The text is the title and short URL
	 * wrapped in 【】, so title "Park" and URL "u" give "【Parku】". The image is the fixed share
	 * image from Configuration and the location comes from Cache. Title and URL both come from the
	 * "LOAD" response and are null until it arrives.
	 */
	public void detailShare() {
		ShareSDK.initSDK(this);
		String shareCon = "【";
		shareCon = shareCon + newsTitle + shareUrl + "】";
		String url = Configuration.getShareImg();
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setAddress("");
		oks.setTitle(getResources().getString(R.string.app_name));
		oks.setTitleUrl(shareUrl);
		oks.setText(shareCon);
		oks.setImageUrl(url);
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
		oks.show(this);
		context.viewClick(context, "Event4_News_Share");
	}

	/**
	 * Grid of the pictures attached to the comment being written. It is backed by
	 * compressArrayList, plus an add cell while there are fewer than three pictures, and loading()
	 * feeds it from the static Bimp lists.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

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
		 * Two pictures give three cells, the last being the add cell; three pictures give three
		 * cells and no add cell.
		 */
		public int getCount() {
			/* 最多选择三张图片 */
			if (compressArrayList.size() < 3) {
				return (compressArrayList.size() + 1);
			} else {
				return compressArrayList.size();
			}
		}

		/**
		 * Items are not looked up through the adapter; getView and the grid's click listener index
		 * compressArrayList directly.
		 */
		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * ListView Item设置
		 */
		public View getView(final int position, View convertView,
				android.view.ViewGroup parent) {
			View rootView;
			ViewHolder holder;
			if (convertView == null) {
				rootView = inflater.inflate(R.layout.item_published_grida, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) rootView
						.findViewById(R.id.item_grida_image);

				rootView.setTag(holder);

			} else {
				rootView = convertView;
				holder = (ViewHolder) rootView.getTag();
			}

			// Each cell is a square a third of the screen width after 19 dp are subtracted. On a
			// 1080 px screen at density 3, about 57 px are taken off, giving cells of about 341
			// px.
			int width = (screenWidth - DisplayUtil.dip2px(activity, 19)) / 3;
			android.view.ViewGroup.LayoutParams para = holder.image
					.getLayoutParams();
			para.height = width;
			para.width = width;

			holder.image.setLayoutParams(para);

			// The index equal to the list size is the add cell, loaded from a drawable resource.
			if (position == compressArrayList.size()) {
				Glide
				.with(context)
				.load(R.drawable.news_add_pic_icon)
						.into(holder.image);

				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}

			} else {
				// Chosen pictures load from their local file paths; a missing file shows the
				// default photo.
				Glide
				.with(context)
				.load(compressArrayList.get(position))
				.placeholder(R.drawable.default_photo)
				.error(R.drawable.default_photo)
						.into(holder.image);
			}

			return rootView;
		}

		/**
		 * Created on the thread that builds the adapter, the main thread in initView, so
		 * notifyDataSetChanged runs there even though loading() posts from a worker thread.
		 */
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
		 * Compresses every path in Bimp.drr from index Bimp.max onward on a new thread, appending
		 * the results to compressArrayList and advancing Bimp.max, so paths already handled are
		 * skipped on the next call. A message after each picture and one at the end refresh the
		 * grid. Holding the Bimp class lock keeps two loaders from working on the same index.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					synchronized (Bimp.class) {
					while (true) {
						/* Bimp.drr 存储选中图片的地址，全部处理完后停止该线程 */
						if (Bimp.max >= Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else if (Bimp.max < Bimp.drr.size()) {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							/* 判断如果是gif图，就不在压缩图片，直接添加 */
							if (path.contains(".gif") || path.contains(".GIF")) {
								compressArrayList.add(path);
							} else {
								// The output name is pub_msg_ plus a compact timestamp and the
								// index in Bimp.drr, for example pub_msg_<time>-2.jpg for the
								// third picked path.
								String times = TimeHelper
										.getCurrentCompactTimeToMillisecond();
								String fileNames = "pub_msg_" + times + "-";
								fileNames += Bimp.max + ".jpg";

								// A null result, from a missing or undecodable file, drops the
								// picture but still advances Bimp.max. On success the compressed
								// file passes through newCompressImage once more under the same
								// name, and the path from that second pass is added.
								String tempStr = newCompressImage(path, fileNames);
								if (StringUtils.isNotBlank(tempStr)) {
									compressArrayList.add(newCompressImage(tempStr,
											fileNames));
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
			}).start();
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * Uploads every selected image as a "file" part, each paired with a "data" part holding its
	 * new name. Then, unless the upload failed with an exception, it starts AsySavePublishMessage
	 * with the comment text.
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		private Context context;
		private String servicePath;
		/**
		 * Total multipart size. It is set before the request is sent, and transferred() divides by
		 * it to get a percentage.
		 */
		private long totalSize;
		/**
		 * The comment text, kept from doInBackground so that onPostExecute can hand it to
		 * AsySavePublishMessage.
		 */
		private String contString;

		public HttpMultipartPost(Context context, String serverPath) {
			this.context = context;
			this.servicePath = serverPath;
		}

		@Override
		protected void onPreExecute() {
			// After a failed upload, onPostExecute dismisses this dialog; otherwise the dialog
			// stays up until AsySavePublishMessage finishes.
			handler.sendEmptyMessage(1);
			startLoadingDialog(context, "正在上传图片,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(servicePath);
			contString = params[0];
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// Progress as a percent: 512 KB sent of 2048 KB in total gives 25.
								publishProgress((int) (((float) num / (float) totalSize) * 100));
							}
						});

				// One timestamp serves every part of this request, so the names differ only by
				// index: pub_msg_<time>-0.jpg, pub_msg_<time>-1.jpg and so on.
				String times = TimeHelper.getCurrentCompactTimeToMillisecond();
				for (int i = 0; i < compressArrayList.size(); i++) {
					/* 判断是否是gif图，gif图按gif文件名发送 */
					if (compressArrayList.get(i).contains(".gif")
							|| compressArrayList.get(i).contains(".GIF")) {
						String fileName = "pub_msg_gif_" + times + "-" + i + ".gif";

						// A GIF is the user's own file, not a compressed copy: it is sent under the
						// new name and left as it is.
						FileBody imageBody = new FileBody(new File(compressArrayList.get(i)),
								fileName, "application/octet-stream", null);
						// Each file part is followed by a data part carrying its name, giving the
						// order file, data, file, data.
						multipartContent.addPart("file", imageBody);
						StringBody imageName = new StringBody(fileName,
								Charset.forName("UTF-8"));
						multipartContent.addPart("data", imageName);

					} else {

						String fileName = "pub_msg_" + times + "-" + i + ".jpg";

						/* 截取文件所在目录 */
						String filePath = compressArrayList.get(i).substring(0,
								compressArrayList.get(i).lastIndexOf("/") + 1);

						/* 新文件路径 */
						String newFilePath = filePath + fileName;

						/* 原文件 */
						File srcFileFrom = new File(
								compressArrayList.get(i));
						/* 旧文件直接重命名为新文件路径 */
						if (srcFileFrom.renameTo(new File(newFilePath))) {
							compressArrayList.set(i, newFilePath);
						}

						FileBody imageBody = new FileBody(new File(newFilePath));

						multipartContent.addPart("file", imageBody);

						StringBody imageName = new StringBody(fileName,
								Charset.forName("UTF-8"));

						multipartContent.addPart("data", imageName);
					}
				}

				// Computed after all parts are added and before execute, because the progress
				// callback reads it while the request is sending.
				totalSize = multipartContent.getContentLength();
				System.out.println("totalSize:=========" + totalSize);
				// Send it
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient
						.execute(httpPost, httpContext);
				// The response body is kept in serverResponse, the field AsySavePublishMessage
				// reads, and it is also returned.
				serverResponse = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
				// null marks a failed upload for onPostExecute; the connection manager is shut
				// down in either case.
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return serverResponse;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println("result: " + result);
			// A failed upload stops here: the comment is not published and the pictures stay in
			// the grid.
			if (result == null) {
				dismissLoadingDialog();
				Toast.makeText(context, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// A non-blank reply deletes the local copies and resets the picker state, leaving an
			// empty grid with only the add cell.
			if (StringUtils.isNotBlank(result)) {
				deleteFile(compressArrayList);
				compressArrayList.clear();
				// Bimp.max goes back to 0 and Bimp.drr is cleared, so the loader run started by
				// update() finds nothing to process.
				Bimp.max = 0;
				if (Bimp.drr.size() > 0) {
					Bimp.drr.clear();
				}
				gridAdapter.update();
			}
			// Publishing follows an upload that did not fail. contString carries the comment
			// text from doInBackground.
			new AsySavePublishMessage().execute(contString);
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}
	}

	/**
	 * Publishes a comment with the reply target fields, the upload reply and the cached location,
	 * then merges the comment the server returns into the list according to commentType.
	 */
	public class AsySavePublishMessage extends AsyncTask<String, Void, String> {
		private Map<String, Object> map = null;
		private String c;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			String s = "1";
			// c is the trimmed input text, and onPostExecute reads its length.
			c = params[0];
			Log.e("AsySavePublishMessage", c);
			try {
				// serverResponse is empty for text-only comments and holds the upload reply
				// otherwise. recommentId, reUserId, reUserNick and commentType are whatever
				// setCommentData last stored.
				map = api.newsComment(getUserId_2(), c, newsId, getUserNick(),
						serverResponse, reUserId, commentType, reUserNick,
						Cache.LOCATION_LONGITUDE + "",
						Cache.LOCATION_LATITUDE + "", recommentId);

				s = StringHelper.toString(map.get("res_code"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			// When the server sent a res_msg, it is shown after success and failure alike; only a
			// missing reply falls back to the fixed failure text.
			String msg = "发布失败!";
			if (map != null && !map.isEmpty()) {
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			if ("0".equals(result)) {
				// A text of five or more characters also reports a task to the server on
				// threadPool, off the main thread; failures there are only printed.
				if (c.length() >= 5) {
					threadPool.execute(new Runnable() {
						@Override
						public void run() {
							try {
								// 发布不少于5个字的评论时，上报任务完成
								sendTaskComplate(1, "620020");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				context.viewClick(context, "Event4_News_Commend");
				// The server returns the stored comment under "Comment", in the same shape as a
				// commentList entry.
				Map<String, Object> tem = (Map<String, Object>) map
						.get("Comment");
				// "00A" and "00C" are new top-level comments, which are prepended and counted. Any
				// other type, including the initial empty commentType, leaves the list and the
				// count as they are.
				if ("00A".equals(commentType) || "00C".equals(commentType)) {

					commentList.add(0, tem);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						// The scroll is posted 300 ms after the data change, so it runs after the
						// list has handled notifyDataSetChanged.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(1);
							}
						}, 300);
					} else {
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
					}
					// A blank or "null" count is treated as 0 before one is added, so a first
					// comment shows 1.
					if (StringHelper.isBlank(count) || "null".equals(count)) {
						count = "0";
					}
					count = String.valueOf(Integer.parseInt(count) + 1);
					setCommentCount();

				} else if ("00B".equals(commentType)) {
					// "00B" is a reply: the server's entry replaces the whole item at
					// mainCommPosition, bringing its updated reply list, and the top-level count
					// is not changed.
					Log.e("mainCommPosition:", mainCommPosition + "");

					if (mainCommPosition != -1) {
						commentList.set(mainCommPosition, tem);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(mainCommPosition + 1);
								}
							}, 300);
						} else {
							adapter = new CommentAdapter();
							listView.setAdapter(adapter);
						}
					}
				}

				// This clean-up runs only on success: the input is reset and collapsed. On failure
				// the text stays in the box.
				btn_send.setClickable(true);
				hideCommentInput();
				commentContent.setText("");
				commentContainer.setVisibility(View.GONE);
				commentLine.setVisibility(View.VISIBLE);
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
		}
	}

	/**
	 * Fetches the news detail and one page of comments. With "LOAD" it sends an empty endTime and
	 * also reads the title, short URL and count. With any other type it sends the CREATE_TIME of
	 * the last loaded comment as endTime, asking for the comments after that point.
	 */
	private class DataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
		private String type = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the request so the scroll listener cannot start another one.
			loadFlag = false;
			startLoadingDialog(context, null);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			if (params != null && params.length > 0) {
				type = params[0];
			}
			IcityDataApi api = new IcityDataApi();
			Map<String, Object> map = null;
			try {
				String endTime = "";
				if (!"LOAD".equals(type)) {
					// With an empty list the cursor stays empty, and the request behaves like a
					// first page.
					if (commentList.size() > 0) {
						endTime = StringHelper.convertToString(((Map<String, Object>) commentList
								.get(commentList.size() - 1).get("MainComm"))
								.get("CREATE_TIME"));
					}
				}
				map = api.getNewsCommentDetail("" + pageSize, newsId, endTime,
						getUserId_2(), Cache.LOCATION_LONGITUDE + "",
						Cache.LOCATION_LATITUDE + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The footer added for the previous full page is removed first; it is added back below
			// only if this page is full too.
			if (adapter != null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footView);
			}
			if (result != null) {
				// The collect state is refreshed from every response, paging responses included.
				isColl = StringHelper.convertToString(result.get("isColl"));
				if ("1".equals(isColl)) {
					newsCollectBtn
							.setImageResource(R.drawable.news_collected_icon);
				} else {
					newsCollectBtn.setImageResource(R.drawable.news_collect_icon);
				}
				if ("LOAD".equals(type)) {
					newsDetail = (Map<String, Object>) result.get("newsDetail");
					if (newsDetail != null) {
						newsTitle = StringHelper.convertToString(newsDetail
								.get("NEWS_TITLE"));
						shareUrl = StringHelper.convertToString(newsDetail
								.get("SHORT_URL"));
						count = StringHelper.convertToString(newsDetail
								.get("COMMENT_COUNT"));
						// A blank count becomes "0", which makes setCommentCount hide the badge.
						if (StringHelper.isBlank(count)) {
							count = "0";
						}
						setCommentCount(); // 设置评论数
					}
				}
				// A first load without news detail ends here without adding comments. loadFlag
				// stays false, so scrolling starts no further loads.
				if ((newsDetail == null || newsDetail.isEmpty())
						&& "LOAD".equals(type)) {
					dismissLoadingDialog();
					return;
				}
				List<Map<String, Object>> temp = (List<Map<String, Object>>) result
						.get("Comment");
				// A full page, for example 20 rows when pageSize is 20, shows the footer and
				// allows the next load; a shorter page ends paging.
				if (temp != null && temp.size() >= pageSize) {
					listView.addFooterView(footView);
					loadFlag = true;
				} else {
					loadFlag = false;
				}
				if (temp != null) {
					commentList.addAll(temp);
				}
				if (adapter == null) {
					adapter = new CommentAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				// A null result means the request threw. The list is hidden in favour of a reload
				// view whose icon spins once every 500 ms without end. Tapping it retries with the
				// same type, so a failed page retries as a page and a failed first load retries as
				// "LOAD".
				loadFlag = true;
				reloadLayout.setVisibility(View.VISIBLE);
				RotateAnimation ra = new RotateAnimation(360, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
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
						new DataAsyncTask().execute(DataAsyncTask.this.type);
					}
				});
				listView.setVisibility(View.GONE);
				commentContainer.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
		}
	}

	/**
	 * 评论列表
	 */
	@SuppressLint("InflateParams")
	private class CommentAdapter extends BaseAdapter {

		/**
		 * Size in pixels of emoji drawables inside comment text; imageGetterResource sets each
		 * drawable's bounds to this square.
		 */
		int expression_wh = -1;

		public CommentAdapter() {
			expression_wh = (int) getApplicationContext().getResources()
					.getDimension(R.dimen.chat_expression_wh);
		}

		/**
		 * Spaces become &nbsp; and newlines become <br/> because Html.fromHtml would otherwise
		 * collapse them. Blank or null input gives "".
		 */
		private String replaceSpaceToCode(String msg) {
			// htmlEncode runs first so that characters the user typed, such as < or &, show as
			// text and are not read as markup. For example, "a<b c" becomes "a&lt;b&nbsp;c".
			String rt = "";
			if (StringUtils.isNotBlank(msg)) {
				rt = TextUtils.htmlEncode(msg).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}

		/**
		 * Looks for UserID among the USER_ID values of a praise list.
		 */
		private boolean isUserPraisedThisComment(String UserID,
				List<Map<String, Object>> list) {
			if (list != null) {
				for (int i = 0; i <= list.size(); i++) {
					String tempid = StringHelper.convertToString(list.get(i).get(
							"USER_ID"));
					if (UserID.equals(tempid)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Checks only the ids liked in this screen; a comment liked on an earlier visit is not in
		 * userLikeList and so is not found here.
		 */
		private boolean isUserPraisedThisComment(String comId) {
			if (userLikeList.size() != 0) {
				for (int i = 0; i < userLikeList.size(); i++) {
					if (comId.equals(userLikeList.get(i).get("COM_ID")
							.toString())) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Joins liker nicks with "、", passing each non-blank nick through hideMobileNumber and
		 * writing "oo" for blank ones. Twelve likers give the first ten nicks followed by "...";
		 * one liker gives just that nick.
		 */
		private String reorganizePraiseNick(List<Map<String, Object>> list) {
			String result = "";
			if (list != null && list.size() > 0) {
				String tempNick = StringHelper.convertToString(list.get(0).get(
						"USER_NICK"));
				if (StringHelper.isNotBlank(tempNick)) {
					tempNick = StringHelper.hideMobileNumber(tempNick);
				} else {
					tempNick = "oo";
				}
				result = tempNick;

				for (int i = 1; i < list.size() && i < MAX_PRAISE_NICK_NUM; i++) {
					tempNick = StringHelper.convertToString(list.get(i).get(
							"USER_NICK"));
					if (StringHelper.isNotBlank(tempNick)) {
						tempNick = StringHelper.hideMobileNumber(tempNick);
					} else {
						tempNick = "oo";
					}
					result += "、";
					result += tempNick;
				}
				if (list.size() > MAX_PRAISE_NICK_NUM) {
					result += "...";
				}
			}
			return result;
		}

		/**
		 * Turns each emoji code into an <img> tag whose src is the code's drawable id, for
		 * imageGetterResource to resolve. "hi[#1]" becomes "hi" followed by an img tag carrying
		 * the resource id of "[#1]".
		 */
		private String msgConvert(String msg) {
			expressionList = Cache.FACE_LIST;
			if (expressionList == null || expressionList.size() == 0) {
				expressionList = InitExpression.initExpression();
			}
			for (int i = 0; i < expressionList.size(); i++) {
				msg = msg.replace(expressionList.get(i).code,
						"<img src=\"" + expressionList.get(i).drableId
								+ "\" />");
			}
			return msg;
		}

		/**
		 * The only <img> tags that reach Html.fromHtml here are the ones msgConvert writes, since
		 * user-typed markup was escaped first, so src parses as a resource id.
		 */
		final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getApplicationContext().getResources()
						.getDrawable(rId);
				drawable.setBounds(0, 0, expression_wh, expression_wh);
				return drawable;
			}
		};

		/**
		 * Returns 1 for an empty list so that a single empty-state row is drawn; getView checks
		 * the list, not the position, to detect that case.
		 */
		@Override
		public int getCount() {
			return (commentList == null || commentList.size() == 0) ? 1
					: commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			View contactView;
			if (commentList == null || commentList.size() == 0) {
				contactView = View.inflate(context,
						R.layout.empty_comment_view_layout, null);
				// The empty-state view gets a null tag, and the check below discards any recycled
				// view with a null tag, so that view is never reused as a comment row.
				contactView.setTag(null);
				return contactView;
			} else {
				contactView = convertView;
				if (contactView != null && contactView.getTag() == null) {
					contactView = null;
				}
			}
			ViewHolder holder;
			final Map<String, Object> commentMap = commentList.get(position);
			// Each row reads MainComm for the comment itself, SubComm for its replies and
			// PraiseList for its likers; either list may be null.
			final Map<String, Object> mainComment = (Map<String, Object>) commentMap
					.get("MainComm");
			final List<Map<String, Object>> subComments = (List<Map<String, Object>>) commentMap
					.get("SubComm");

			final List<Map<String, Object>> praiseList = (List<Map<String, Object>>) commentMap
					.get("PraiseList");
			if (contactView == null) {
				contactView = View.inflate(context,
						R.layout.item_news_comment_layout, null);

				holder = new ViewHolder();
				holder.headView = (ImageView) contactView
						.findViewById(R.id.user_head_img);
				holder.nickName = (TextView) contactView
						.findViewById(R.id.user_nick_tv);
				holder.time = (TextView) contactView
						.findViewById(R.id.comment_time_tv);
				holder.delTv = (TextView) contactView
						.findViewById(R.id.comment_del_tv);
				holder.content = (TextView) contactView
						.findViewById(R.id.comment_content_tv);
				holder.likeCount = (TextView) contactView
						.findViewById(R.id.comment_like_count_tv);

				holder.subCommentList = (NoScrollListView) contactView
						.findViewById(R.id.sub_comment_list);

				holder.imageLL = (LinearLayout) contactView
						.findViewById(R.id.image_line1);
				holder.image11 = (ImageView) contactView
						.findViewById(R.id.image11);
				holder.image12 = (ImageView) contactView
						.findViewById(R.id.image12);
				holder.image13 = (ImageView) contactView
						.findViewById(R.id.image13);
				holder.line = (TextView) contactView.findViewById(R.id.line);
				holder.lineMain = (TextView) contactView
						.findViewById(R.id.main_comment_line);
				holder.commentLikeRl = (FrameLayout) contactView
						.findViewById(R.id.comment_like_layout);
				holder.replyMainCommnetBtn = (FrameLayout) contactView
						.findViewById(R.id.comment_reply_maincommmnt_btn);
				holder.subCommnetFrame = (RelativeLayout) contactView
						.findViewById(R.id.sub_comment_frame);
				holder.praiseNickFrame = (RelativeLayout) contactView
						.findViewById(R.id.praise_nick_frame);
				holder.praiseNickText = (TextView) contactView
						.findViewById(R.id.praise_nick_text);
				holder.replyText = (TextView) contactView
						.findViewById(R.id.comment_reply_maincommmnt_text);
				holder.shieldTv = (TextView) contactView
						.findViewById(R.id.comment_shield_tv);
				contactView.setTag(holder);
			} else {
				holder = (ViewHolder) contactView.getTag();
			}
			holder.headView.setBackgroundResource(R.drawable.head_default);
			holder.headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			final String userId = StringHelper.convertToString(mainComment
					.get("USER_ID"));
			final String commState = StringHelper.convertToString(mainComment
					.get("STATE"));
			// Shield controls need isAdmin, a signed-in user and a non-blank author id.
			if (StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2()) && isAdmin()) {// 展示可屏蔽评论
				holder.shieldTv.setVisibility(View.VISIBLE);
				if ("00A".equals(commState)) { // 内容为正常状态，可进行屏蔽
					holder.shieldTv.setText("屏蔽");
				} else if ("00B".equals(commState)) { // 内容为屏蔽状态，可取消屏蔽
					holder.shieldTv.setText("取消屏蔽");
				}
			} else {
				// 不展示屏蔽评论
				holder.shieldTv.setVisibility(View.GONE);
			}
			holder.shieldTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm text is chosen from STATE when the row is drawn, while the task
					// reads STATE again when it runs. On success it swaps "00A" and "00B" in
					// commentList and redraws.
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void cancle() {
						}

						@Override
						public void confirm() {
							// 屏蔽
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
									String s = "1";
									try {
										// One call, shieldComment, serves both shielding and
										// unshielding.
										map = api
												.shieldComment(
														getUserId_2(),
														StringHelper
																.convertToString(mainComment
																		.get("INU_COMMENT_ID")));
										s = StringHelper.toString(map
												.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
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
												Toast.LENGTH_SHORT).show();

										stateTemp = StringHelper
												.convertToString(mainComment
														.get("STATE"));
										if ("00A".equals(stateTemp)) {
											((Map<String, Object>) commentList
													.get(position)
													.get("MainComm"))
													.put("STATE", "00B");
										} else if ("00B".equals(stateTemp)) {
											((Map<String, Object>) commentList
													.get(position)
													.get("MainComm"))
													.put("STATE", "00A");
										}
										adapter.notifyDataSetChanged();

									} else if (map != null) {
										Toast.makeText(
												context,
												StringHelper
														.convertToString(map
																.get("res_msg")),
												Toast.LENGTH_SHORT).show();
									}
									dismissLoadingDialog();
								}

							}.execute();

						}
					}, ("00A".equals(commState) ? "确定要 屏蔽 该条评论吗"
							: "确定要 取消屏蔽 该条评论吗"));
				}
			});
			// 本人或管理员可删除评论
			if (StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2())
					&& userId.equals(getUserId_2()) || isAdmin()) {
				// By Java precedence the condition reads (the author is the signed-in user) ||
				// isAdmin(), so admins see the delete action on every comment.
				holder.delTv.setVisibility(View.VISIBLE);
			} else {
				holder.delTv.setVisibility(View.GONE);
			}
			holder.delTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void cancle() {
						}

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
									String s = "1";
									try {
										map = api
												.deleteComment(
														getUserId_2(),
														StringHelper
																.convertToString(mainComment
																		.get("INU_COMMENT_ID")));
										s = StringHelper.toString(map
												.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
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
												Toast.LENGTH_SHORT).show();
										// On success the row at position is removed and the count
										// drops by one; position is the index this row was drawn
										// with.
										commentList.remove(position);
										adapter.notifyDataSetChanged();
										count = String.valueOf(Integer
												.parseInt(count) - 1);
										setCommentCount(); // 更新评论数
									} else if (map != null) {
										Toast.makeText(
												context,
												StringHelper
														.convertToString(map
																.get("res_msg")),
												Toast.LENGTH_SHORT).show();
									}
									dismissLoadingDialog();
								}

							}.execute();

						}
					}, "确定要删除该条评论吗?");
				}
			});
			// The divider under the last row is hidden.
			if (position == commentList.size() - 1) {
				holder.line.setVisibility(View.INVISIBLE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			String userNickName = StringHelper.convertToString(mainComment
					.get("USER_NAKE"));
			if (StringHelper.isNotBlank(userNickName)) {
				userNickName = StringHelper.hideMobileNumber(userNickName);
			}
			holder.nickName.setText(userNickName);
			// One fixed user id gets a highlight colour for its nick; every other user gets the
			// title colour.
			if ("40280893491cea9701492b89aef50028".equals(userId)) { // 后台管理用户
				holder.nickName.setTextColor(getResources().getColor(
						R.color.nav_selected_color_new));
			} else {
				holder.nickName.setTextColor(getResources().getColor(
						R.color.app_title_color));
			}
			String time = StringHelper.convertToString(mainComment
					.get("CREATE_TIME"));
			holder.time.setText(TimerConversStrHelper.getTimeStr(time));

			// The order matters. Spaces are escaped first, and only then are emoji codes turned
			// into <img src="..." /> tags. If it ran the other way, the space inside each inserted
			// tag would become &nbsp; and the tag would no longer parse as an image.
			String tempText = msgConvert(replaceSpaceToCode(StringHelper
					.convertToString(mainComment.get("CONTENT"))));
			Spanned tempSpan = Html.fromHtml(tempText, imageGetterResource,
					null);

			holder.content.setText(tempSpan);
			// The copy popup reads CONTENT from commentList when pressed, which is the raw text
			// with emoji codes rather than the rendered HTML. Returning false leaves the long
			// press unconsumed.
			holder.content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final String content = StringHelper
							.convertToString(((Map<String, Object>) commentList
									.get(position)
									.get("MainComm"))
									.get("CONTENT"));
					final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(
							context, v);

					mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mainCommPopw.dismiss();

							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cmb.setText(content);
						}
					});
					return false;
				}
			});

			// Like counter text: 7 gives " 7赞 " with a space on each side, 42 gives "42 赞", and
			// anything over 99, such as 150, gives "99+赞".
			int praiseNumTemp = Integer.valueOf(StringHelper
					.convertToString(mainComment.get("PRAISE_NUM")));
			String praiseNumStr;
			if (praiseNumTemp > 99) {
				praiseNumStr = "99+赞";
			} else {
				if (praiseNumTemp < 10) {
					praiseNumStr = " " + praiseNumTemp + "赞 ";
				} else {
					praiseNumStr = praiseNumTemp + " 赞";
				}
			}
			holder.likeCount.setText(praiseNumStr);

			/* 是否已点赞 */
			if (userLikeList.size() != 0
					&& !StringHelper.isBlank(getUserId_2())) {
				if (isUserPraisedThisComment(StringHelper.convertToString(mainComment
						.get("INU_COMMENT_ID")))) {
					holder.likeCount
							.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
					holder.likeCount.setTextColor(Color.rgb(255, 102, 0));
				} else {
					holder.likeCount
							.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
					holder.likeCount
							.setTextColor(Color.rgb(187, 187, 187));
				}
			}

			// Replying to a top-level comment targets its INU_COMMENT_ID with type "00B" and
			// records this row, so the server's returned entry replaces the row.
			holder.replyMainCommnetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCommentData(
							StringHelper.convertToString(mainComment
									.get("INU_COMMENT_ID")),
							StringHelper.convertToString(mainComment
									.get("USER_ID")),
							StringHelper.convertToString(mainComment
									.get("USER_NAKE")),
							"00B");
					mainCommPosition = position;
					showCommentInput(StringHelper.convertToString(mainComment
							.get("USER_NAKE")));
				}
			});

			// Final copy of the holder, for use in the like task's callback.
			final ViewHolder holder1 = holder;
			holder.commentLikeRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 用户先登录
					if (StringHelper.isBlank(getUserId_2())) {
						toLogin(context);
					} else {
						// 判断网络连接
						if (!context.getNetWorkState()) {
							context.setNetConnection(context);
						} else {
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;

								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi api = new IcityDataApi();
									String s = "1";
									try {
										map = api
												.praiseMessage(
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
									}
									return s;
								}

								@Override
								protected void onPostExecute(String result) {
									// On success the counter, commentList and userLikeList are
									// updated in place instead of reloading the list.
									if ("0".equals(result)) {
										// 点赞数增加
										int count = StringHelper
												.convertToInt(mainComment
														.get("PRAISE_NUM"));
										++count;
										String praiseNumStr;
										if (count > 99) {
											praiseNumStr = "99+赞";
										} else {
											if (count < 10) {
												praiseNumStr = " " + count
														+ "赞 ";
											} else {
												praiseNumStr = count + " 赞";
											}
										}

										holder1.likeCount.setText(praiseNumStr);

										((Map<String, Object>) commentList
												.get(position)
												.get("MainComm"))
												.put("PRAISE_NUM", count);

										holder1.likeCount
												.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
										holder1.likeCount.setTextColor(Color
												.rgb(255, 102, 0));
										// 记录在当前列表中
										Map<String, String> temp2 = new HashMap<String, String>();
										// Recording the id makes later draws of this row show the
										// liked colours.
										temp2.put("COM_ID", mainComment.get(
												"INU_COMMENT_ID")
												.toString());
										userLikeList.add(temp2);
										if (holder1.lineMain.getVisibility() == View.GONE) {
											holder1.lineMain
													.setVisibility(View.VISIBLE);
										}
										Map<String, Object> temp = new HashMap<String, Object>();
										temp.put("USER_ID",
												getUserId_2());
										temp.put("USER_NICK",
												getUserNick());
										// If no likers were shown, only the current user's nick
										// appears and praiseList is not changed. Otherwise the
										// user is appended to praiseList and the names are
										// rebuilt.
										if (holder1.praiseNickFrame
												.getVisibility() == View.GONE) {
											holder1.praiseNickFrame
													.setVisibility(View.VISIBLE);

											String tempNick = context
													.getUserNick();
											if (StringHelper
													.isNotBlank(tempNick)) {
												tempNick = StringHelper
														.hideMobileNumber(tempNick);
											} else {
												tempNick = "oo";
											}
											holder1.praiseNickText
													.setText(tempNick);
										} else {
											praiseList.add(temp);
											holder1.praiseNickText
													.setText(reorganizePraiseNick(praiseList));
										}
									} else if (map != null) {
										Toast.makeText(
												context,
												StringHelper
														.convertToString(map
																.get("res_msg")),
												Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						}
					}
				}
			});

			String imageUrl = StringHelper.convertToString(mainComment
					.get("HEAD_IMG"));
			// Avatars are cropped to a circle and cross-fade in over 500 ms; without a URL the
			// default photo is used.
			if (StringUtils.isNotBlank(imageUrl)) {
				Glide
				.with(context)
				.load(imageUrl)
				.placeholder(R.drawable.default_photo)
				.error(R.drawable.default_photo)
				.bitmapTransform(new CropCircleTransformation(context))
				.crossFade(500)
						.into(holder.headView);
			} else {
				Glide
				.with(context)
				.load(R.drawable.default_photo)
				.bitmapTransform(new CropCircleTransformation(context))
				.crossFade(500)
						.into(holder.headView);
			}
			// TOPIC_IMAGE is a comma-separated list of URLs. Thumbnails load the URLs as given,
			// while the viewer list replaces "list" with "small" in each.
			// "a/list/1.jpg,a/list/2.jpg" shows two thumbnails and opens the viewer on
			// "a/small/1.jpg" and "a/small/2.jpg".
			String imgs = StringHelper.convertToString(mainComment
					.get("TOPIC_IMAGE"));
			String[] imgArray;
			if (StringHelper.isBlank(imgs)) {
				imgArray = new String[0];
			} else {
				imgArray = imgs.split(",");
			}
			int length = imgArray.length;
			final ArrayList<String> imgList = new ArrayList<String>();
			for (String string : imgArray) {
				string = string.replaceAll("list", "small"); // 把列表图地址换成小图地址，供点击查看
				imgList.add(string);
			}

			// Unused slots are set INVISIBLE, not GONE, so they still take up their space in the
			// row.
			if (length <= 0) {
				holder.imageLL.setVisibility(View.GONE);
			} else if (length <= 3) {
				holder.imageLL.setVisibility(View.VISIBLE);
				if (length == 1) {
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.INVISIBLE);
					holder.image13.setVisibility(View.INVISIBLE);
					Glide
					.with(context)
					.load(imgArray[0])
					.placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2)
					.crossFade(500)
							.into(holder.image11);
				} else if (length == 2) {
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.VISIBLE);
					holder.image13.setVisibility(View.INVISIBLE);
					Glide
					.with(context)
					.load(imgArray[0])
					.placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2)
					.crossFade(500)
							.into(holder.image11);
					Glide
					.with(context)
					.load(imgArray[1])
					.placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2)
					.crossFade(500)
							.into(holder.image12);
				} else if (length == 3) {
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.VISIBLE);
					holder.image13.setVisibility(View.VISIBLE);
					Glide
					.with(context)
					.load(imgArray[0])
					.placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2)
					.crossFade(500)
							.into(holder.image11);
					Glide
					.with(context)
					.load(imgArray[1])
					.placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2)
					.crossFade(500)
							.into(holder.image12);
					Glide
					.with(context)
					.load(imgArray[2])
					.placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2)
					.crossFade(500)
							.into(holder.image13);
				}
			}
			// Each thumbnail opens the viewer on the whole list at its own index, with the source
			// marked as topic.
			holder.image11.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ImageViewClickActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("resultList", imgList);
					bundle.putString("currentPosition", 0 + ""); // 点击第一个，从0开始
					bundle.putString("from", "topic"); // 从话题进入
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
			});
			holder.image12.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ImageViewClickActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("resultList", imgList);
					bundle.putString("currentPosition", 1 + ""); // 点击第二个，从1开始
					bundle.putString("from", "topic"); // 从话题进入
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
			});
			holder.image13.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ImageViewClickActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("resultList", imgList);
					bundle.putString("currentPosition", 2 + ""); // 点击第三个，从2开始
					bundle.putString("from", "topic"); // 从话题进入
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
			});

			// The divider under the main comment shows when there are likers or replies, and is
			// hidden when there are neither.
			if (praiseList != null && praiseList.size() > 0) {
				holder.praiseNickFrame.setVisibility(View.VISIBLE);
				holder.lineMain.setVisibility(View.VISIBLE);
				holder.praiseNickText
						.setText(reorganizePraiseNick(praiseList));
			} else {
				holder.praiseNickFrame.setVisibility(View.GONE);
				if (subComments != null && subComments.size() > 0) {
					holder.lineMain.setVisibility(View.VISIBLE);
				} else {
					holder.lineMain.setVisibility(View.GONE);
				}
			}

			if (subComments != null && subComments.size() > 0) {
				holder.subCommnetFrame.setVisibility(View.VISIBLE);
				// A new sub adapter is made on each draw. It wraps the same SubComm list that
				// commentList holds, so changes to that list show after the next
				// notifyDataSetChanged.
				final NewsSubCommentAdapter subAdapter = new NewsSubCommentAdapter(
						subComments, imageGetterResource, position);
				holder.subCommentList.setAdapter(subAdapter);

				holder.subCommentList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							// Tapping a reply answers in the same thread: the target id is that
							// reply's RE_COMMENT_ID, the addressee is its author, and the type is
							// "00B".
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position1, long id) {
								// 默认为回复二级评论
								Map<String, Object> comment = subComments
										.get(position1);
								setCommentData(
										StringHelper.convertToString(comment
												.get("RE_COMMENT_ID")),
										StringHelper.convertToString(comment
												.get("USER_ID")),
										StringHelper.convertToString(comment
												.get("USER_NAKE")),
										"00B"); // 回复二级评论
								showCommentInput(StringHelper.convertToString(comment
										.get("USER_NAKE")));
								mainCommPosition = position;
							}
						});

				holder.subCommentList
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							// Inside this listener, position is the reply's index in subComments,
							// not the index of the row.
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, final View view,
									final int position, long id) {
								Log.e("onItemLongClick", "========" + position);
								final Map<String, Object> comment = subComments
										.get(position);
								final String userId = StringHelper
										.convertToString(comment
												.get("USER_ID"));
								final String subCommState = StringHelper
										.convertToString(comment
												.get("STATE"));

								// Chooses the popup. Admins get subComm4Pop (copy, shield, delete)
								// for "00A" replies and subComm3Pop (copy, unshield, delete) for
								// "00B" replies. The reply's own author gets subCommPop (copy,
								// delete), and everyone else gets subComm2Pop (copy only). An
								// admin's own reply takes the admin branch.
								if ((!StringHelper.isBlank(userId)
										&& !StringHelper
												.isBlank(getUserId_2()) && userId
										.equals(getUserId_2()))
										|| (!StringHelper.isBlank(userId)
										&& !StringHelper
										.isBlank(getUserId_2()) && isAdmin())) {
									// 弹出复制、删除，当是管理员的时候，还要有屏蔽、取消屏蔽
									if (!StringHelper.isBlank(userId)
											&& !StringHelper
													.isBlank(getUserId_2())
											&& isAdmin()) {
										if ("00A".equals(subCommState)) { // 普通
											// 可显示复制、删除、屏蔽
											subComm4Pop.setParentView(view);
											subComm4Pop.showPopu();
											subComm4Pop
													.setOnCopyClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															subComm4Pop.dismiss();
															String contentTemp = StringHelper
																	.convertToString(comment
																			.get("CONTENT"));
															ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
															cmb.setText(contentTemp);
															Toast.makeText(
																	context,
																	"复制成功",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
											subComm4Pop
													.setOnShieldClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// 屏蔽
															subComm4Pop
																	.dismiss();
															// The confirm text is chosen from the reply's state
															// at the moment of the press.
															context.showConfirm(
																	new ConfirmInterface() {
																		@Override
																		public void cancle() {
																		}

																		@Override
																		public void confirm() {
																			// 屏蔽
																			new AsyncTask<Void, Void, String>() {
																				private Map<String, Object> map = null;
																				String stateTemp = "";

																				@Override
																				protected void onPreExecute() {
																					super.onPreExecute();
																					stateTemp = StringHelper
																							.convertToString(comment
																									.get("STATE"));
																					if ("00A"
																							.equals(stateTemp)) {
																						context.startLoadingDialog(
																								context,
																								"正在屏蔽,请稍候...");
																					} else if ("00B"
																							.equals(stateTemp)) {
																						context.startLoadingDialog(
																								context,
																								"正在取消屏蔽,请稍候...");
																					}
																				}

																				@Override
																				protected String doInBackground(
																						Void... params) {
																					IcityDataApi api = new IcityDataApi();
																					String s = "1";
																					try {
																						map = api
																								.shieldComment(
																										getUserId_2(),
																										StringHelper
																												.convertToString(comment
																														.get("INU_COMMENT_ID")));
																						s = StringHelper
																								.toString(map
																										.get("res_code"));
																					} catch (Exception e) {
																						e.printStackTrace();
																					}
																					return s;
																				}

																				@Override
																				protected void onPostExecute(
																						String result) {
																					if ("0".equals(result)) {

																						Toast.makeText(
																								context,
																								StringHelper
																										.convertToString(map
																												.get("res_msg")),
																								Toast.LENGTH_SHORT)
																								.show();

																						// The state swap is written into subComments, the
																						// list that commentList holds. The outer adapter's
																						// redraw then builds a new sub adapter that shows
																						// it.
																						stateTemp = StringHelper
																								.convertToString(comment
																										.get("STATE"));
																						if ("00A"
																								.equals(stateTemp)) {
																							subComments
																									.get(position)
																									.put("STATE",
																											"00B");
																						} else if ("00B"
																								.equals(stateTemp)) {
																							subComments
																									.get(position)
																									.put("STATE",
																											"00A");
																						}
																						adapter.notifyDataSetChanged();
																					} else if (map != null) {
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
																			}
																					.execute();

																		}
																	},
																	("00A"
																			.equals(subCommState) ? "确定要 屏蔽 该条评论吗"
																			: "确定要 取消屏蔽 该条评论吗"));
														}
													});
											subComm4Pop
													.setOnDelClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															subComm4Pop
																	.dismiss();
															context.showConfirm(
																	new ConfirmInterface() {
																		@Override
																		public void cancle() {
																		}

																		@Override
																		public void confirm() {
																			new AsyncTask<Void, Void, String>() {
																				private Map<String, Object> map = null;

																				@Override
																				protected void onPreExecute() {
																					super.onPreExecute();
																					context.startLoadingDialog(
																							context,
																							"正在删除,请稍候...");
																				}

																				@Override
																				protected String doInBackground(
																						Void... params) {
																					IcityDataApi api = new IcityDataApi();
																					String s = "1";
																					try {
																						map = api
																								.deleteComment(
																										getUserId_2(),
																										StringHelper
																												.convertToString(comment
																														.get("INU_COMMENT_ID")));
																						s = StringHelper
																								.toString(map
																										.get("res_code"));
																					} catch (Exception e) {
																						e.printStackTrace();
																					}
																					return s;
																				}

																				@Override
																				protected void onPostExecute(
																						String result) {
																					if ("0".equals(result)) {
																						Toast.makeText(
																								context,
																								StringHelper
																										.convertToString(map
																												.get("res_msg")),
																								Toast.LENGTH_SHORT)
																								.show();
																						// After a delete, an empty reply list hides the
																						// reply frame, and also the divider when no likers
																						// are shown; the outer adapter is not notified.
																						subComments
																								.remove(position);
																						subAdapter.notifyDataSetChanged();

																						if (subComments
																								.size() <= 0) {
																							if (holder1.praiseNickFrame
																									.getVisibility() == View.GONE) {
																								holder1.lineMain
																										.setVisibility(View.GONE);
																							}
																							holder1.subCommnetFrame
																									.setVisibility(View.GONE);
																						}

																					} else if (map != null) {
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

																			}
																					.execute();

																		}
																	},
																	"确定要删除该条评论吗?");
														}
													});
										} else if ("00B".equals(subCommState)) { // 被屏蔽
											// A shielded reply offers the same three actions. Its
											// shield task reads STATE "00B" and, on success,
											// writes "00A".
											subComm3Pop.setParentView(view);
											subComm3Pop.showPopu();
											subComm3Pop
													.setOnCopyClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															subComm3Pop
																	.dismiss();
															String contentTemp = StringHelper
																	.convertToString(comment
																			.get("CONTENT"));
															ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
															cmb.setText(contentTemp);
															Toast.makeText(
																	context,
																	"复制成功",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
											subComm3Pop
													.setOnShieldClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															subComm3Pop
																	.dismiss();
															context.showConfirm(
																	new ConfirmInterface() {
																		@Override
																		public void cancle() {
																		}

																		@Override
																		public void confirm() {
																			// 取消屏蔽
																			new AsyncTask<Void, Void, String>() {
																				private Map<String, Object> map = null;
																				String stateTemp = "";

																				@Override
																				protected void onPreExecute() {
																					super.onPreExecute();
																					stateTemp = StringHelper
																							.convertToString(comment
																									.get("STATE"));
																					if ("00A"
																							.equals(stateTemp)) {
																						context.startLoadingDialog(
																								context,
																								"正在屏蔽,请稍候...");
																					} else if ("00B"
																							.equals(stateTemp)) {
																						context.startLoadingDialog(
																								context,
																								"正在取消屏蔽,请稍候...");
																					}
																				}

																				@Override
																				protected String doInBackground(
																						Void... params) {
																					IcityDataApi api = new IcityDataApi();
																					String s = "1";
																					try {
																						map = api
																								.shieldComment(
																										getUserId_2(),
																										StringHelper
																												.convertToString(comment
																														.get("INU_COMMENT_ID")));
																						s = StringHelper
																								.toString(map
																										.get("res_code"));
																					} catch (Exception e) {
																						e.printStackTrace();
																					}
																					return s;
																				}

																				@Override
																				protected void onPostExecute(
																						String result) {
																					if ("0".equals(result)) {

																						Toast.makeText(
																								context,
																								StringHelper
																										.convertToString(map
																												.get("res_msg")),
																								Toast.LENGTH_SHORT)
																								.show();

																						stateTemp = StringHelper
																								.convertToString(comment
																										.get("STATE"));
																						if ("00A"
																								.equals(stateTemp)) {
																							subComments
																									.get(position)
																									.put("STATE",
																											"00B");
																						} else if ("00B"
																								.equals(stateTemp)) {
																							subComments
																									.get(position)
																									.put("STATE",
																											"00A");
																						}
																						adapter.notifyDataSetChanged();
																					} else if (map != null) {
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
																			}
																					.execute();

																		}
																	},
																	("00A"
																			.equals(subCommState) ? "确定要 屏蔽 该条评论吗"
																			: "确定要 取消屏蔽 该条评论吗"));
														}
													});
											subComm3Pop
													.setOnDelClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															subComm3Pop
																	.dismiss();
															context.showConfirm(
																	new ConfirmInterface() {
																		@Override
																		public void cancle() {
																		}

																		@Override
																		public void confirm() {
																			new AsyncTask<Void, Void, String>() {
																				private Map<String, Object> map = null;

																				@Override
																				protected void onPreExecute() {
																					super.onPreExecute();
																					context.startLoadingDialog(
																							context,
																							"正在删除,请稍候...");
																				}

																				@Override
																				protected String doInBackground(
																						Void... params) {
																					IcityDataApi api = new IcityDataApi();
																					String s = "1";
																					try {
																						map = api
																								.deleteComment(
																										getUserId_2(),
																										StringHelper
																												.convertToString(comment
																														.get("INU_COMMENT_ID")));
																						s = StringHelper
																								.toString(map
																										.get("res_code"));
																					} catch (Exception e) {
																						e.printStackTrace();
																					}
																					return s;
																				}

																				@Override
																				protected void onPostExecute(
																						String result) {
																					if ("0".equals(result)) {
																						Toast.makeText(
																								context,
																								StringHelper
																										.convertToString(map
																												.get("res_msg")),
																								Toast.LENGTH_SHORT)
																								.show();
																						subComments
																								.remove(position);
																						subAdapter.notifyDataSetChanged();

																						if (subComments
																								.size() <= 0) {
																							if (holder1.praiseNickFrame
																									.getVisibility() == View.GONE) {
																								holder1.lineMain
																										.setVisibility(View.GONE);
																							}
																							holder1.subCommnetFrame
																									.setVisibility(View.GONE);
																						}
																					} else if (map != null) {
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

																			}
																					.execute();

																		}
																	},
																	"确定要删除该条评论吗?");
														}
													});
										}
									} else {
										// 本人的评论，可复制、删除
										subCommPop.setParentView(view);
										// The user's own reply can be copied and deleted.
										subCommPop.showPopu();
										subCommPop
												.setOnCopyClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														subCommPop.dismiss();
														String contentTemp = StringHelper
																.convertToString(comment
																		.get("CONTENT"));
														ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
														cmb.setText(contentTemp);
														Toast.makeText(context,
																"复制成功",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
										subCommPop
												.setOnDelClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														subCommPop.dismiss();
														context.showConfirm(
																new ConfirmInterface() {
																	@Override
																	public void cancle() {
																	}

																	@Override
																	public void confirm() {
																		new AsyncTask<Void, Void, String>() {
																			private Map<String, Object> map = null;

																			@Override
																			protected void onPreExecute() {
																				super.onPreExecute();
																				context.startLoadingDialog(
																						context,
																						"正在删除,请稍候...");
																			}

																			@Override
																			protected String doInBackground(
																					Void... params) {
																				IcityDataApi api = new IcityDataApi();
																				String s = "1";
																				try {
																					map = api
																							.deleteComment(
																									getUserId_2(),
																									StringHelper
																											.convertToString(comment
																													.get("INU_COMMENT_ID")));
																					s = StringHelper
																							.toString(map
																									.get("res_code"));
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																				return s;
																			}

																			@Override
																			protected void onPostExecute(
																					String result) {
																				if ("0".equals(result)) {
																					Toast.makeText(
																							context,
																							StringHelper
																									.convertToString(map
																											.get("res_msg")),
																							Toast.LENGTH_SHORT)
																							.show();
																					subComments
																							.remove(position);
																					subAdapter.notifyDataSetChanged();

																					if (subComments
																							.size() <= 0) {
																						if (holder1.praiseNickFrame
																								.getVisibility() == View.GONE) {
																							holder1.lineMain
																									.setVisibility(View.GONE);
																						}
																						holder1.subCommnetFrame
																								.setVisibility(View.GONE);
																					}
																				} else if (map != null) {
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

																		}
																				.execute();

																	}
																},
																"确定要删除该条评论吗?");
													}
												});
									}

								} else {
									// 其他用户，可仅仅复制
									subComm2Pop.setParentView(view);
									// Any other user's reply can only be copied.
									subComm2Pop.showPopu();
									subComm2Pop
											.setOnCopyClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													subComm2Pop.dismiss();
													String contentTemp = StringHelper
															.convertToString(comment
																	.get("CONTENT"));
													ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
													cmb.setText(contentTemp);
													Toast.makeText(context,
															"复制成功",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}
								// Returning true consumes the long press, so the item-click reply
								// does not fire as well.
								return true;
							}
						});

			} else {
				if (holder.lineMain.getVisibility() == View.GONE) {
					holder.lineMain.setVisibility(View.GONE);
				}
				// Without replies the reply frame is hidden.
				holder.subCommnetFrame.setVisibility(View.GONE);
			}
			return contactView;
		}

		private class ViewHolder { // A View Holder to speed up the UI
			ImageView  headView, image11, image12, image13;
			TextView  nickName, time, delTv, content, likeCount, line;
			LinearLayout imageLL;
			TextView shieldTv, lineMain, replyText;
			NoScrollListView subCommentList;
			private RelativeLayout subCommnetFrame, praiseNickFrame;
			private TextView praiseNickText;
			private FrameLayout commentLikeRl, replyMainCommnetBtn;
		}
	}

	/**
	 * 二级评论列表
	 * 
	 */
	public class NewsSubCommentAdapter extends BaseAdapter {

		/**
		 * subComments is the same list object stored under SubComm in commentList. mainPosition is
		 * that comment's row, written to mainCommPosition when a name is tapped.
		 */
		private List<Map<String, Object>> subComments;
		private Html.ImageGetter imageGetterResource;
		private int mainPosition = 0;

		public NewsSubCommentAdapter(List<Map<String, Object>> subComments,
				Html.ImageGetter imageGetterResource, int mainPosition) {
			this.subComments = subComments;
			this.imageGetterResource = imageGetterResource;
			this.mainPosition = mainPosition;
		}

		/**
		 * This escaping matches the outer adapter's replaceSpaceToCode, and it too must run before
		 * msgConvert.
		 */
		private String replaceSpaceToCode(String msg) {
			String rt = "";
			if (StringUtils.isNotBlank(msg)) {
				rt = TextUtils.htmlEncode(msg).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}

		private String msgConvert(String msg) {
			expressionList = Cache.FACE_LIST;
			if (expressionList == null || expressionList.size() == 0) {
				expressionList = InitExpression.initExpression();
			}
			for (int i = 0; i < expressionList.size(); i++) {
				msg = msg.replace(expressionList.get(i).code,
						"<img src=\"" + expressionList.get(i).drableId
								+ "\" />");
			}
			return msg;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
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

		private class ViewHolder {
			public TextView commentUserNickTv, commentReplyTv,
					reCommentUserNickTv;
			public NoFocusableTextView recommentContentTv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			Map<String, Object> comment = subComments.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(context, R.layout.item_news_sub_comment_layout, null);
				holder.commentUserNickTv = (TextView) convertView
						.findViewById(R.id.comment_user_nick_tv);
				holder.commentReplyTv = (TextView) convertView
						.findViewById(R.id.comment_reply_tv);
				holder.reCommentUserNickTv = (TextView) convertView
						.findViewById(R.id.recomment_user_nick_tv);
				holder.recommentContentTv = (NoFocusableTextView) convertView
						.findViewById(R.id.recomment_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String userNickName = StringHelper.convertToString(comment
					.get("USER_NAKE"));
			String reUserNickName = StringHelper.convertToString(comment
					.get("RE_USER_NAKE"));
			String tempText = msgConvert(replaceSpaceToCode(StringHelper
					.convertToString(comment.get("CONTENT"))));
			String commState = StringHelper.convertToString(comment
					.get("STATE"));
			if (StringHelper.isNotBlank(userNickName)) {
				userNickName = StringHelper.hideMobileNumber(userNickName);
			}
			if (StringHelper.isNotBlank(reUserNickName)) {
				reUserNickName = StringHelper
						.hideMobileNumber(reUserNickName);
			}
			// A blank author nick and blank content get fixed placeholder texts, while a blank
			// addressee stays empty.
			if(StringHelper.isBlank(userNickName)){
				userNickName = "喵星人";
			}
			if(StringHelper.isBlank(tempText)){
				tempText = "回复内容被喵星人吃了";
			}

			// The prefix is "<nick> 回复 <reNick>: ". " 回复 " is four characters, so the addressee
			// span starts at the nick length plus 4. "Ann" and "Bob" give "Ann 回复 Bob: ", with Ann
			// at 0 to 3 and Bob at 7 to 10.
			SpannableString styledText_0 = new SpannableString(userNickName
					+ " 回复 " + reUserNickName + ": ");
			styledText_0
					.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.color_80_140_230)), 0,
							userNickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText_0.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.color_80_140_230)), userNickName.length()
							+ 4, userNickName.length() + reUserNickName.length()
							+ 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Each name also gets a TextSpanClick, with true marking the author and false the
			// addressee.
			styledText_0.setSpan(new TextSpanClick(true, comment), 0,
					userNickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText_0.setSpan(new TextSpanClick(false, comment),
					userNickName.length() + 4, userNickName.length()
							+ reUserNickName.length() + 4,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			Spanned tempSpan = Html.fromHtml(tempText, imageGetterResource,
					null);

			// The prefix and the rendered content are joined in one builder, so a single TextView
			// shows both.
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(styledText_0);
			builder.append(tempSpan);
			holder.recommentContentTv.setText(builder);

			// 设置TextView可响应ClickableSpan
			holder.recommentContentTv
					.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod
							.getInstance());

			// Shielded replies get a distinct colour only for admins; everyone else sees the
			// normal colour.
			if ("00B".equals(commState) && isAdmin()) { // 被屏蔽且为管理员用户，可显示屏蔽内容
				holder.recommentContentTv.setTextColor(getResources()
						.getColor(R.color.color_277_3_31));
			} else {
				holder.recommentContentTv.setTextColor(getResources()
						.getColor(R.color.color_102_102_102));
			}

			return convertView;
		}

		/**
		 * Clickable name in a reply line. It is drawn without an underline, in the name colour or
		 * in the highlight colour for one fixed user id, and a tap prepares a reply to that
		 * person.
		 */
		private final class TextSpanClick extends ClickableSpan {
			private Map<String, Object> comment;
			private boolean status; // true 代表用户，false 代表被回复用户

			public TextSpanClick(boolean status, Map<String, Object> comment) {
				super();
				this.status = status;
				this.comment = comment;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				String userId = StringHelper.convertToString(comment
						.get("USER_ID"));
				String reUserId = StringHelper.convertToString(comment
						.get("RE_USER_ID"));
				if (status) { // "用户"字体颜色
					if ("40280893491cea9701492b89aef50028".equals(userId)) { // 后台管理用户，使用突出颜色
						ds.setColor(context.getResources().getColor(
								R.color.nav_selected_color_new));
					} else {
						ds.setColor(context.getResources().getColor(
								R.color.color_80_140_230));
					}
				} else {
					if ("40280893491cea9701492b89aef50028".equals(reUserId)) { // 后台管理用户，使用突出颜色
						ds.setColor(context.getResources().getColor(
								R.color.nav_selected_color_new));
					} else {
						ds.setColor(context.getResources().getColor(
								R.color.color_80_140_230));
					}
				}
			}

			@Override
			public void onClick(View widget) {
				// Both names reply under the same RE_COMMENT_ID; only the addressee's id and nick
				// differ.
				if (status) { // “用户”添加事件，回复用户评论
					setCommentData(StringHelper.convertToString(comment
							.get("RE_COMMENT_ID")),
							StringHelper.convertToString(comment
									.get("USER_ID")),
							StringHelper.convertToString(comment
									.get("USER_NAKE")),
							"00B"); // 回复二级评论
					showCommentInput(StringHelper
							.convertToString(comment
									.get("USER_NAKE")));
					mainCommPosition = mainPosition;
				} else { // “被用户”添加事件，回复被用户评论
					setCommentData(StringHelper.convertToString(comment
							.get("RE_COMMENT_ID")),
							StringHelper.convertToString(comment
									.get("RE_USER_ID")),
							StringHelper.convertToString(comment
									.get("RE_USER_NAKE")),
							"00B"); // 回复二级评论
					showCommentInput(StringHelper.convertToString(comment
							.get("RE_USER_NAKE")));
					mainCommPosition = mainPosition;
				}
			}
		}
	}

	/**
	 * While the emoji panel is open, back only closes it; otherwise back leaves the screen.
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
	 * Full-screen bottom sheet offering camera, album or cancel. It shows itself from the
	 * constructor, so creating it is enough.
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

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set so that, together with focusable and outside-touchable,
			// a tap outside dismisses the popup.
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
			bt1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The album is opened with startActivity, not for a result, with max_size 3.
					// When this screen restarts, onRestart calls gridAdapter.update to process
					// Bimp.drr.
					Intent intent = new Intent(PhoteNewsCommenActivity.this, PicListActivity.class);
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
	 * Always 3; changeFontSize compares each new size against it.
	 */
	private int getFontSize() {
		return 3;
	}

	/**
	 * Passes a new size to the open popup only when it differs from getFontSize, so a tag of 3
	 * does nothing.
	 */
	private void changeFontSize(int tag) {

		int currentSize = getFontSize();
		/* 变更字体大小 */
		if (currentSize == tag) {
			// 若当前字体与所变更字体一致，则不做显示。

		} else {
			if (win != null) {
				win.setFontSize(tag);
			}
		}

	}

	/**
	 * Builds HTML for a draft, a coloured "[草稿]" label followed by the draft text in grey, and
	 * parses it with Html.fromHtml.
	 */
	private Spanned initCaogao(String draft) {
		String retValue = "";
		String cel = "<font color='#F05014'>" + "[草稿]" + "</font>";
		retValue += cel;

		String contentColor = "<font color='#cacaca'>";
		retValue += contentColor;

		retValue += draft;

		retValue += "</font>";

		return Html.fromHtml(retValue);
	}

	/**
	 * Opens the input area and keyboard. userNick decides the hint: a non-blank nick gives "回复:"
	 * plus the nick after hideMobileNumber, an empty string clears the hint, and null keeps the
	 * current one. The picture button shows only when commentType is "00C".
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
				String retUserNick = StringHelper.hideMobileNumber(userNick);
				commentContent.setHint("回复:" + retUserNick);
			} else if (userNick != null) {
				commentContent.setHint("");
			}
			InputMethodManager inputManager = (InputMethodManager) commentContent
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentContent, 0);
			// Opening the keyboard closes the emoji panel and resets faceFlag, so the next tap on
			// the emoji button shows the panel.
			faceContainer.setVisibility(View.GONE);
			faceFlag = "0";
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hides the overlay and the keyboard and clears the hint; errors, such as having no focused
	 * view, are printed and ignored.
	 */
	private void hideCommentInput() {
		try {
			visitRl.setVisibility(View.GONE);
			commentContent.setHint("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the badge only for a non-null count other than "0". Counts of three or more digits
	 * show as "99+", so "57" shows 57 and "100" shows 99+.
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

	/**
	 * Stores the target of the next comment; the values stay after sending until the next call
	 * replaces them.
	 */
	private void setCommentData(String reCommentId, String reUserId,
			String reUserNick, String commType) {
		this.recommentId = reCommentId;
		this.reUserId = reUserId;
		this.reUserNick = reUserNick;
		this.commentType = commType;
	}

	/**
	 * Splits expressionList into pages of pageExpressionCount, each closed by a backspace cell
	 * with id -1. Fifty expressions give pages of 23, 23 and 4 expressions, each plus the
	 * backspace cell; an empty list gives no pages.
	 */
	private List<List<Expression>> initGridViewData() {
		List<List<Expression>> lists = new ArrayList<List<Expression>>();
		List<Expression> list = null;
		for (int i = 0; i < expressionList.size(); i++) {
			if (i % pageExpressionCount == 0) {
				if (list != null) {
					list.add(new Expression(-1, "backSpace"));
					lists.add(list);
				}
				list = new ArrayList<Expression>();
			}
			list.add(expressionList.get(i));
			if (i >= expressionList.size() - 1) {
				list.add(new Expression(-1, "backSpace"));
				lists.add(list);
			}
		}
		return lists;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The emoji pager is built once, on the first resume, and reused after that.
		if (myPagerAdapter == null) {
			lists = initGridViewData();
			grids = new ArrayList<GridView>();
			int gv_padding_lr = (int) getResources().getDimension(
					R.dimen.chat_gv_padding_lr);
			int gv_padding_bt = (int) getResources().getDimension(
					R.dimen.chat_gv_padding_bt);
			int gv_spacing = (int) getResources().getDimension(
					R.dimen.chat_gv_spacing);

			// Each page is a GridView, columns cells wide and padded from dimension resources,
			// with its own adapter.
			for (int i = 0; i < lists.size(); i++) {
				List<Expression> list = lists.get(i);
				if (list == null) {
					continue;
				}
				final GridView gv = new GridView(context);
				gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				gv.setNumColumns(columns);
				gv.setGravity(Gravity.CENTER);
				gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
				gv.setHorizontalSpacing(gv_spacing);
				gv.setVerticalSpacing(gv_spacing);
				ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(
						context, list);
				gv.setAdapter(expressionImageAdapter);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Cells hold Expression items, and a negative drawable id marks the
						// backspace cell.
						Expression e = (Expression) gv
								.getItemAtPosition(position);
						Log.v("_____________", "点击表情_" + e.code);

						// 光标所在位置
						int index = commentContent.getSelectionStart();
						Editable edit = commentContent.getEditableText();
						String content_all = edit.toString();

						// 光标之前的内容
						String content_forward = content_all.substring(0, index);
						Log.v("_____________", "content_all = " + content_all
								+ "|content_forward = " + content_forward + "|");

						String reg="\\[#[1-9][0-9]?\\]";   //  如果表情的正则不一样的话，只要修改这个地方就行了

						// Backspace deletes a whole emoji code when one ends at the cursor, and
						// one character otherwise. The search starts 5 characters before the
						// cursor, or 4 when only 4 characters precede it. "hi[#12]" with the
						// cursor at 7 finds "[#12]" ending there and deletes 5 characters; "[#1]x"
						// finds "[#1]" away from the end and deletes only "x".
						if (e.getDrableId() < 0) {
							if (index > 0) {

								boolean delExpression = false;
								Pattern p = Pattern.compile(reg);
								Matcher m = p.matcher(content_forward);

								if (content_forward.length() >= 4) {  // 4是表情最短的长度    如“[#1]”
									boolean find;
									if (content_forward.length() == 4) { //如果只有四个元素，则不需要-1，否则会出现问题
										find = m.find(content_forward.length() - 4);
									} else {
										find = m.find(content_forward.length() - 5); //  5是表情的最大长度，如[#24]
									}
									if (find) {
										String word = m.group();
										// find can match a code that does not end at the cursor,
										// so the match is deleted only when the text before the
										// cursor ends with it.
										if (content_forward.substring(content_forward.length() - word.length(), content_forward.length()).equals(word)) {
											delExpression = true;
											edit.delete(index - word.length(), index);  //  删除最后一个表情
										}
									}
								}
								if (!delExpression) {
									edit.delete(index - 1, index);  //  如果删除的不是表情，则删除最后一个文字
								}
							}
						} else {
							// 将表情资源生成图片
							Bitmap bitmap = BitmapFactory.decodeResource(
									context.getResources(), e.getDrableId());
							// Inserts the code text with an ImageSpan over it: the field shows a
							// 50 x 50 icon, while its text, and so the sent comment, keeps the
							// code, for example "[#3]".
							bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);

							ImageSpan imageSpan = new ImageSpan(context, bitmap);  //  把图片填进去

							SpannableString spannableString = new SpannableString(
									e.code);

							spannableString.setSpan(imageSpan, 0,
									e.code.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //  把文字填进去
							Log.v("_____________", "spannableString="
									+ spannableString.toString() + "__index=" + index);

							// A cursor at the end equals edit.length(), so that case takes the
							// append branch.
							if (index >= 0 && index < edit.length()) {
								edit.insert(index, spannableString);// 将表情插入到光标所在位置
							} else {
								edit.append(spannableString);   //  光标在末尾时直接追加
							}

						}
					}
				});
				grids.add(gv);
			}

			myPagerAdapter = new MyPagerAdapter(grids);
			vpId.setAdapter(myPagerAdapter);
		}
	}

	/**
	 * Handles four independent request codes. Each branch checks the request code and the result
	 * code together, except TAKE_PICTURE, which checks for RESULT_OK.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		// 选择的照片
		if (requestCode == RESULT_PICS_OK_CODE
				&& resultCode == RESULT_PICS_OK_CODE) {
			tmpArrayList = new ArrayList<String>();
			// Picker result: each non-GIF is compressed to pub_msg_<time>-<i>.jpg and added, GIFs
			// are added as they are, and pictures that fail to compress are dropped.
			tmpArrayList = data.getStringArrayListExtra(RESULT_PICS_ARRAY);

			if (tmpArrayList != null && tmpArrayList.size() > 0) {

				/* 循环tmpList，进行kb的压缩 */
				for (int i = 0; i < tmpArrayList.size(); i++) {

					// 判断如果是gif图，就不在压缩图片，直接添加
					if (tmpArrayList.get(i).contains(".gif")
							|| tmpArrayList.get(i).contains(".GIF")) {
						compressArrayList.add(tmpArrayList.get(i));
					} else {

						String times = TimeHelper
								.getCurrentCompactTimeToMillisecond();

						String fileNames = "pub_msg_" + times + "-";

						fileNames += i + ".jpg";

						String tempStr = newCompressImage(
								tmpArrayList.get(i), fileNames);
						if (StringUtils.isNotBlank(tempStr)) {
							compressArrayList.add(newCompressImage(tempStr,
									fileNames));
						}
					}
				}
			}
		}

		// 图片详情处
		if (requestCode == RESULT_PICS_VIEW_CODE
				&& resultCode == RESULT_PICS_VIEW_CODE) {

			// Viewer result: the returned list replaces compressArrayList entirely.
			compressArrayList = data.getStringArrayListExtra(RESULT_PICS_ARRAY);
		}

		// 拍照
		if (requestCode == TAKE_PICTURE && Bimp.drr.size() < 9
				&& resultCode == RESULT_OK) {
			// The camera shot joins Bimp.drr only while it holds fewer than 9 paths; the grid
			// picks it up when onRestart runs update.
			Bimp.drr.add(path);
		}

		// 发表主评论后返回
		if (requestCode == 20004
				&& resultCode == 20004) {
			// A main comment published on the other screen comes back as ResultMap.Comment and is
			// prepended and counted in the same way as a "00C" comment from AsySavePublishMessage.
			Map<String, Object> tem = null;
			Bundle b = new Bundle();
			b = data.getExtras();
			Map<String, Object> resultmap = (Map<String, Object>) b
					.getSerializable("ResultMap");
			tem = (Map<String, Object>) resultmap.get("Comment");
			commentList.add(0, tem);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(1);
					}
				}, 300);
			} else {
				adapter = new CommentAdapter();
				listView.setAdapter(adapter);
			}
			if (StringHelper.isBlank(count) || "null".equals(count)) {
				count = "0";
			}
			count = String.valueOf(Integer.parseInt(count) + 1);
			setCommentCount();
		}
	}

	/**
	 * Each return to this screen reruns the loader, which processes only the paths in Bimp.drr
	 * beyond Bimp.max.
	 */
	@Override
	protected void onRestart() {
		// 从相册返回时，更新图片列表
		gridAdapter.update();
		super.onRestart();
	}

	/**
	 * Every finish plays the main_in and weather_out transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.main_in , R.anim.weather_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Cache.context = null;
		// Bimp.max and Bimp.drr outlive this screen: reset them, so the next comment screen does
		// not pick up pictures left unsent here, and delete their compressed copies.
		Bimp.max = 0;
		if (Bimp.drr.size() > 0) {
			Bimp.drr.clear();
		}
		if (compressArrayList != null && compressArrayList.size() > 0) {
			deleteFile(compressArrayList);
		}
		// The more popup and the loading dialog are closed so that no window outlives the
		// activity.
		if (win != null && win.isShowing()) {
			win.dismiss();
		}
		stopLoadingDialog();
	}

}

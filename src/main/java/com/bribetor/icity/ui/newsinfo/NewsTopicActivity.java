/*
 * Shows one news item with its comments. DataAsyncTask fetches data through IcityDataApi. Its
 * first run, typed "LOAD", must fill newsDetail, voteMap and count before initHeadView builds the
 * list header, and later runs page on from the last comment's CREATE_TIME. CommentAdapter draws
 * each main comment with its likes, pictures and replies, and the replies go through
 * NewsSubCommentAdapter. A reply target set by setCommentData flows through showCommentInput and
 * btn_send into savePublishMessage, which uploads compressed pictures with HttpMultipartPost
 * before AsySavePublishMessage posts the text. Likes, deletes, shields, votes and collects call
 * the server and then patch local maps instead of reloading.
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
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.bribetor.icity.adapter.VoteOptionAdapter;
import com.bribetor.icity.adapter.VoteResultAdapter;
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
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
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

public class NewsTopicActivity extends BaseActivity {
	/**
	 * Shortest trimmed comment that btn_send accepts. "hello" has 5 characters and is refused with
	 * a toast, while "hello!" has 6 and passes.
	 */
	public static final int MIN_COMMENT_SIZE = 6;
	// 点赞昵称最多显示个数
	public static final int MAX_PRAISE_NICK_NUM = 10;
	/**
	 * This activity itself, kept as a BaseActivity so the anonymous listeners and tasks can call
	 * its helpers such as getUserId_2, viewClick and startLoadingDialog.
	 */
	private BaseActivity context;

	private TextView shareButton;
	private TextView voteBtn, centerTitle, btn_send;
	private ViewPager vpId;
	private ImageView picButtonImg, faceButtonImg, deleteFaceButton;
	private RelativeLayout reloadLayout, noData, faceContainer, picListLayout,
			commentClickFrame;
	private ImageView reloadImage;
	private View footView;
	private View commentLine;
	private ListView listView;
	private EditText commentContent;
	private TextView commentCountTv;
	private RelativeLayout commentCountRl, commentContainer, visitRl;
	private ImageView commentClickTv, newsCollectBtn, newsShareBtn;
	private GridView noScrollgridview;
	private RelativeLayout newsCommentFrame,newsCollectiFrame,newsShareFrame;

	/**
	 * Rows of the comment list, one map per main comment holding "MainComm", "SubComm" and
	 * "PraiseList". Pages are appended at the end, new main comments are inserted at index 0, and
	 * a posted reply replaces the row at mainCommPosition.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> relationNewsList = new ArrayList<Map<String, Object>>();
	private CommentAdapter cAdapter;
	private String newsId, newsTitle;
	/**
	 * Detail map of the news item, set only by a "LOAD" result. The header builders and
	 * detailShare read it, so they must run after that load has returned.
	 */
	private Map<String, Object> newsDetail;
	/**
	 * Vote block from the "newsVote" key of the load result. It stays an empty map when the item
	 * has no vote, and then initVote leaves both vote layouts as the layout file sets them.
	 */
	private Map<String, Object> voteMap = new HashMap<String, Object>();
	/**
	 * Page size from Configuration. It is also the threshold that decides whether another page may
	 * exist: a page with at least this many comments adds the footer and re-enables loading.
	 */
	private Integer pageSize;
	private Map<String, Object> voteInfo, userVoteInfo, voteStateMap;
	private List<Map<String, Object>> voteList;
	private VoteOptionAdapter voteOpAdapter;
	private VoteResultAdapter voteReAdapter;
	/**
	 * Option picked in the vote list. An empty item id makes the vote button ask for a choice
	 * instead of calling the server.
	 */
	private String selectedVoteItemId = "", selectedVoteId = "";
	private int selectedVoteItemposition = 0;
	/**
	 * Value of VOTE_STATE. The result panel labels "00A", "00B" and "00C" as 未开始, 投票中 and 已过期.
	 */
	private String voteStateString = "";
	/**
	 * "1" when the item is collected. It drives the collect icon and flips after each successful
	 * collect call.
	 */
	private String isColl = "0";
	/**
	 * Comment total as text. It is seeded from COMMENT_COUNT on load, raised by one after each new
	 * main comment, lowered by one after a main comment is deleted, and rendered by
	 * setCommentCount.
	 */
	private String count;
	private int countNum;
	private LinearLayout commentNewsLayout, relationNewsLayout;
	private NoScrollListView relationNewsListView,voteResultListView,voteListView;
	private RelativeLayout newsCommentLayout, adLayout;
	private WebView adWebView;
	private Map<String, Object> newsAd = new HashMap<String, Object>();

	private GridAdapter adapter;
	/**
	 * Face panel grid of 8 columns by 3 rows, which matches the 24 faces per page that
	 * initGridViewData uses.
	 */
	int columns = 8;
	int rows = 3;
	int pageExpressionCount = 24; // 每页显示表情数量
	/**
	 * Static face lists shared by every instance. expressionList holds old and new faces and is
	 * used to render codes in comments, while expressionNewList holds only the new faces offered
	 * in the picker.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	public static List<Expression> expressionNewList = new ArrayList<Expression>();
	// Number of instances of this screen that have been created and not yet destroyed.
	private static int liveInstances = 0;
	
	/**
	 * Screen size in pixels, read in onCreate and read again by newCompressImage. It sets the
	 * header image size, the picture tile size and the sample size for decoding photos.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * True when the scroll listener may start the next page. It is false while a DataAsyncTask
	 * runs and after a page shorter than pageSize.
	 */
	private boolean loadFlag = true;
	private String shareCon = "【";
	/**
	 * "0" while the keyboard is the input mode and "1" while the face panel shows.
	 * ButtonClickListener switches between the two, and showCommentInput resets the value to "0".
	 */
	private String faceFlag = "0";
	/**
	 * Click type from the load result. onDestroy sends it with orangeMsg in its broadcast.
	 */
	private String clickType;

	private List<List<Expression>> lists;

	private String editText = "";

	public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";// 多选照片成功之后返回的list
	public static final int RESULT_PICS_VIEW_CODE = 203;// 跳转imageView进行回调的requestCode
	public static final int RESULT_PICS_OK_CODE = 202;// 多选照片成功之后返回的resultCode
	private TextView voteTitle, voteNumber, voteTitle2, voteNumber2, voteState2;
	private LinearLayout voteLayout, voteLayout2;
	/**
	 * Bitmap of the last compressed photo, held through a soft reference. newCompressImage
	 * recycles the previous bitmap before it decodes the next one.
	 */
	private SoftReference<Bitmap> bitMap = null;
	/**
	 * Paths returned by the picture picker. newCompressImage replaces this field with a new empty
	 * list each time it runs.
	 */
	ArrayList<String> tmpArrayList = new ArrayList<String>();
	/**
	 * Paths of the pictures to upload with the next comment, in upload order, and the data
	 * GridAdapter shows. Non-GIF entries are compressed copies in the external cache; they are
	 * deleted after an upload or on destroy.
	 */
	ArrayList<String> compressArrayList = new ArrayList<String>();
	private MyPagerAdapter myPagerAdapter;
	private ArrayList<GridView> grids;
	/**
	 * Reply target for the next post. setCommentData writes these values and AsySavePublishMessage
	 * reads them. commentType "00B" marks a reply to an existing comment, and "00A" or "00C" mark
	 * a new main comment.
	 */
	private String recommentId = "", reUserId = "", reUserNick = "",
			commentType = "";
	private NewsSubCommentPopuWindow subCommPop;
	private NewsSubComment2PopuWindow subComm2Pop;
	private NewsSubComment3PopuWindow subComm3Pop;
	private NewsSubComment4PopuWindow subComm4Pop;
	/**
	 * Message from the load result. When it is not empty, onDestroy broadcasts it.
	 */
	private String orangeMsg;//橙子信息
	private int orangeNum;//获得橙子数目

	/**
	 * Set from IS_USER_COMMENT in initCommentControl. When it is false, reply buttons only show a
	 * toast, and the comment frame and the header comment section are hidden.
	 */
	private Boolean isCommentEnable = true; // 是否允许评论
	/**
	 * Comment ids the user liked while this screen was open, each stored as a map with the key
	 * "COM_ID". The like-button colors are chosen from this list.
	 */
	private List<Map<String, String>> userLikeList = new ArrayList<Map<String, String>>();
	/**
	 * Set by savePublishMessage from whether compressArrayList has entries.
	 */
	boolean type = false;// 是否有图片
	/**
	 * Row in commentList to replace when a reply ("00B") is posted. Every reply entry point sets
	 * it before or right after it calls showCommentInput.
	 */
	private int mainCommPosition;

	private static final int TAKE_PICTURE = 0;
	private static final long TARGET_HEAP_MINSIZE = 16 * 1024 * 1024;

	/** heap utilization */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/**
	 * File path the camera is asked to write to. photo sets it, and it is added to Bimp.drr when
	 * the capture returns RESULT_OK.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_topic_layout);
		setContentView(R.layout.activity_news_topic_layout);
		context = this;
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// getInputData runs first because initView puts newsTitle in the title bar.
		getInputData();
		initView();
		Cache.context = this;
		// 异步获取新闻详情
		new DataAsyncTask().execute("LOAD");
		// The four reply popups are created once. Each long press on a reply reuses one of them
		// and moves it with setParentView before showing it.
		subCommPop = new NewsSubCommentPopuWindow(context, null);
		subComm2Pop = new NewsSubComment2PopuWindow(context, null);
		subComm3Pop = new NewsSubComment3PopuWindow(context, null);
		subComm4Pop = new NewsSubComment4PopuWindow(context, null);
	}

	/**
	 * Reads newsId and newsTitle from the launching intent and fills the static face lists,
	 * building the Cache face lists the first time they are needed.
	 */
	private void getInputData() {
		newsId = getIntent().getStringExtra("newsId");
		newsTitle = getIntent().getStringExtra("newsTitle");
		if (Cache.FACE_LIST == null) {
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		if (Cache.FACE_NEW_LIST == null) {
			Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
		}
		// Refills static lists shared across instances; onDestroy clears them once no instance
		// remains. FACE_LIST and FACE_NEW_LIST are built once and kept in Cache.
		liveInstances++;
		expressionList.clear();
		expressionNewList.clear();
		// Clearing the lists before adding keeps a second open instance from doubling their
		// entries.
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		expressionNewList.addAll(Cache.FACE_NEW_LIST);

		// Fallback for empty cached lists. Only expressionList is rebuilt here, so the picker's
		// expressionNewList stays empty in that case.
		if (expressionList == null || expressionList.size() == 0) {
			expressionList.addAll(InitExpression.initExpression());
			expressionList.addAll(InitNewExpression.initNewExpression());
		}
	}

	/**
	 * Looks up the fixed views and wires their listeners. It runs before the first DataAsyncTask
	 * returns, so listeners that need loaded data read it only when they are triggered.
	 */
	private void initView() {
		commentLine = findViewById(R.id.commentLine);

		reloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
		reloadImage = (ImageView) findViewById(R.id.reload);
		picButtonImg = (ImageView) findViewById(R.id.picButtonImg);
		faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);
		faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);
		visitRl = (RelativeLayout) findViewById(R.id.noVisitRl);
		commentClickTv = (ImageView) findViewById(R.id.comment_click_tv);
		commentCountTv = (TextView) findViewById(R.id.comment_count_tv);
		commentCountRl = (RelativeLayout) findViewById(R.id.comment_count_rl);
		picListLayout = (RelativeLayout) findViewById(R.id.pic_list_layout);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		newsCollectBtn = (ImageView) findViewById(R.id.news_collect_btn);
		newsShareBtn = (ImageView) findViewById(R.id.news_share_btn);
		newsCommentLayout = (RelativeLayout) findViewById(R.id.news_comment_layout);
		commentClickFrame = (RelativeLayout) findViewById(R.id.comment_click_frame);
		
		newsCommentFrame = (RelativeLayout) findViewById(R.id.news_comment_frame);
		newsCollectiFrame = (RelativeLayout) findViewById(R.id.news_collect_frame);
		newsShareFrame = (RelativeLayout) findViewById(R.id.news_share_frame);
		
		// 新闻收藏
		newsCollectiFrame.setOnClickListener(new OnClickListener() {
			// Collecting needs a login. The same saveCollection call with "00A" both collects and
			// un-collects, and only a "0" res_code flips isColl and the icon.
			public void onClick(View v) {
				if (StringHelper.isBlank(context.getUserId_2())) {
					// 登录
					toLogin(context);
					return;
				}
				new AsyncTask<Void, Void, String>() {
					private Map<String, Object> map1 = null;

					@Override
					protected String doInBackground(Void... params) {
						IcityDataApi api = new IcityDataApi();
						String s;
						try {
							map1 = api.saveCollection(
									context.getUserId_2(),
									context.getUserAccount(), newsId, "00A");
							// Any exception, including a null map, turns into code "1", so
							// onPostExecute reports a failure.
							s = StringHelper.toString(map1.get("res_code"));

						} catch (Exception e) {
							e.printStackTrace();
							s = "1";
						}

						return s;
					}

					@Override
					protected void onPostExecute(String result) {
						if ("0".equals(result)) {
							// 保存成功
							Toast.makeText(
									context,
									StringHelper.convertToString(map1
											.get("res_msg")),
									Toast.LENGTH_SHORT).show();
							
							if ("1".equals(isColl)) {
								isColl = "0";
								newsCollectBtn
										.setImageResource(R.drawable.news_collect_icon);
							} else {
								// viewClick logs an event only when the item becomes collected,
								// not when it is un-collected.
								context.viewClick(context, "Event4_News_Collection");
								isColl = "1";
								newsCollectBtn
										.setImageResource(R.drawable.news_collected_icon);
							}
						} else {
							// map1 is null only when the request threw. In that case a fixed error
							// toast replaces the server message.
							if (map1 != null) {
								// 保存失败
								Toast.makeText(
										context,
										StringHelper.convertToString(map1
												.get("res_msg")),
										Toast.LENGTH_SHORT).show();
							} else {
								// 请求异常
								Toast.makeText(context,
										"收藏出错，请联系管理员", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}.execute();
			}
		});
		
		newsCommentFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The header is row 0, so selection 1 is the first comment. Nothing happens before
				// the first load has built cAdapter, or when comments are off.
				if (cAdapter != null) {
					if(isCommentEnable){
						listView.setSelection(1);
					}
				}

			}
		});
		
		commentClickFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// New main comments are written in NewsMainCommentPublishActivity as type "00C".
				// onActivityResult handles request 20002 when it comes back with result 20004.
				Intent intent = new Intent(context,
						NewsMainCommentPublishActivity.class);
				intent.putExtra("newsId", newsId);
				intent.putExtra("commentType", "00C");
				startActivityForResult(intent, 20002);
			}
		});

		commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
		commentContainer.setVisibility(View.GONE);
		commentContent = (EditText) findViewById(R.id.commentContent);
		// Touching the box opens the input with a null nick, which keeps the current hint.
		// Returning false lets the EditText still handle the touch itself.
		commentContent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCommentInput(null);
				return false;
			}
		});
		// Tapping the area outside the input closes the input and keeps the typed text in
		// editText.
		visitRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				editText = commentContent.getText().toString();
				hideCommentInput();
				commentContainer.setVisibility(View.GONE);
				if(StringUtils.isNotBlank(editText)){
				}
				commentLine.setVisibility(View.VISIBLE);
			}
		});
		btn_send = (TextView) findViewById(R.id.btn_send);

		commentList = new ArrayList<Map<String, Object>>();
		// Read once here. DataAsyncTask uses it both as the request's page size and as the
		// full-page test.
		pageSize = Configuration.getPageSize();
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		// A blank title from the intent falls back to the fixed text 话题新闻.
		if(StringHelper.isNotBlank(newsTitle)){
			centerTitle.setText(newsTitle);
		}else{
			centerTitle.setText("话题新闻");
		}
		
		shareButton = (TextView) findViewById(R.id.shareButton);
		// The header share button and the bar's share icon stay hidden, so only newsShareFrame
		// triggers detailShare. Any exception there is printed rather than thrown.
		shareButton.setVisibility(View.GONE);
		newsShareBtn.setVisibility(View.INVISIBLE);
		newsShareFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					detailShare();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		vpId = (ViewPager) findViewById(R.id.vp_id);
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());

		// faceButtonImg switches between keyboard and face panel through ButtonClickListener.
		// picButtonImg only shows or hides the picture row.
		buttonClickListener = new ButtonClickListener();
		faceButtonImg.setOnClickListener(buttonClickListener);
		picButtonImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(picListLayout.getVisibility() == View.VISIBLE){
					picListLayout.setVisibility(View.GONE);
				}else{
					picListLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});

		deleteFaceButton = (ImageView) findViewById(R.id.deleteFaceButton);
		// Backspace key of the face panel. It deletes at the cursor, treating a face code that
		// ends exactly at the cursor as one unit.
		deleteFaceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int index = commentContent.getSelectionStart();
				Editable edit = commentContent.getEditableText();
				String content_all = edit.toString();
				String content_forward = content_all.substring(0, index);

				Log.e("_____________", "content_all = " + content_all
						+ "|content_forward = " + content_forward + "|");
				// Matches codes of 5 or 6 characters: "[#", then a digit from 1 to 9, then one or
				// two more digits, then "]".
				String reg = "\\[#[1-9][0-9][0-9]?\\]";
				Log.e("_____________", reg);

				// 光标前是表情代码则整体删除，否则删除一个字符
				if (index > 0) {
					boolean delExpression = false;
					Pattern p = Pattern.compile(reg);
					Matcher m = p.matcher(content_forward);
					// The search starts 5 or 6 characters before the cursor, so only a code near
					// the end can match, and the match counts only if it ends at the cursor. For
					// "ab[#12]" with the cursor at 7, find starts at 1 and matches "[#12]". The
					// last five characters equal that match, so all five are deleted.
					if (content_forward.length() >= 5) {
						boolean find;
						if (content_forward.length() == 5) {
							find = m.find(content_forward.length() - 5);
						} else {
							find = m.find(content_forward.length() - 6);
						}

						if (find) {
							String forword = m.group();
							String forword_current = content_forward
									.substring(content_forward.length()
											- forword.length(),
											content_forward.length());

							if (forword_current.equals(forword)) {
								delExpression = true;
								edit.delete(index - forword.length(), index);
							}
						}
					}
					// No code ends at the cursor, so a single character before it is removed.
					if (!delExpression) {
						edit.delete(index - 1, index);
					}
				}
			}
		});

		// The picture row: GridAdapter shows the entries of compressArrayList plus an add tile.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						hideInput();
						// The tile at position compressArrayList.size() is the add tile and opens
						// the camera or album chooser. Any other tile opens the picture viewer at
						// its index.
						if (position == compressArrayList.size()) {
							new PopupWindows(context, noScrollgridview);
						} else {
							startPhotoView(position);
						}
					}
				});
		// Footer shown under the list while another page may exist. DataAsyncTask adds and removes
		// it.
		footView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		listView = (ListView) findViewById(R.id.listView);
		
		noData = (RelativeLayout) findViewById(R.id.no_data);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page starts when scrolling stops (state 0) with the last row visible
				// and no load running. The task gets no type, so it pages on from the last
				// comment.
				if (scrollState == 0 && view.getLastVisiblePosition() >= view
						.getCount() - 1 && loadFlag) {
					new DataAsyncTask().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Any touch on the list closes the face panel and the keyboard. getCurrentFocus may return
		// null, so errors are caught, and returning false leaves scrolling working.
		listView.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceContainer.setVisibility(View.GONE);
				try {
					InputMethodManager imm = (InputMethodManager) NewsTopicActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String userId = getUserId_2();
				if(userId == null || "".equals(userId)){
					toLogin(context);
					return;
				}
				// The text is trimmed first, so leading and trailing spaces do not count toward
				// MIN_COMMENT_SIZE.
				String c = commentContent.getText().toString().trim();
				if(c != null && StringUtils.isBlank(c)){
					Toast.makeText(getApplicationContext(), "不能发布空评论", Toast.LENGTH_SHORT).show();
				}else if(c != null && c.length() < MIN_COMMENT_SIZE){
					Toast.makeText(getApplicationContext(), "评论最少六个字~~", Toast.LENGTH_SHORT).show();
				}else{
					// savePublishMessage picks the upload path when pictures are attached.
					savePublishMessage(c);
				}
			}
		});
		
		
	}

	/**
	 * Builds the share text as 【title】 followed by the item's share address. It then fills
	 * OnekeyShare with title, text, image, site and location, shows it, and clears shareCon. The
	 * title is URL-decoded from NEWS_TITLE, and a blank title falls back to the app name.
	 * newsDetail must already be loaded.
	 */
	public void detailShare() {
		ShareSDK.initSDK(this);
		String url = Configuration.getShareImg();
		shareCon = "【" + EncodeUtils.urlDecode(
				(String) newsDetail.get("NEWS_TITLE")) + "】";
		// The share address embeds newsId and serves as the title link, the url and the site url.
		SET_URL = "http://m.icity.example/main!openNews.do?newsId=" + newsId
				+ "&modelId=93102";
		
		shareCon = shareCon + SET_URL;

		OnekeyShare oks = new OnekeyShare();

		oks.setAddress(""); // 分享地址
		if (StringUtils.isNotBlank(newsDetail.get("NEWS_TITLE").toString())) {
			oks.setTitle(EncodeUtils.urlDecode((String) newsDetail
					.get("NEWS_TITLE")));
		} else {
			oks.setTitle(getResources().getString(R.string.app_name));
		}
		oks.setTitleUrl(SET_URL);
		oks.setText(shareCon);
		oks.setImageUrl(url);
		oks.setUrl(SET_URL);

		oks.setFilePath(TEST_IMAGE);
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(SET_URL);
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);
		// The location comes from Cache and is narrowed to float for the share SDK.
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
		oks.setSilent(false);

		oks.setCallback(pfaListener);

		oks.show(activity);
		shareCon = "";
		
		context.viewClick(context, "Event4_News_Share");
	}

	/**
	 * 设置评论数据，包括被回复评论ID，被回复人ID，被回复人昵称，以及评论类型
	 */
	private void setCommentData(String recommentId, String reUserId,
			String reUserNick, String commentType) {
		// Every caller in this file passes "00B" for replies. showCommentInput then hides the
		// picture button, since only "00C" allows pictures.
		this.recommentId = recommentId;
		this.reUserId = reUserId;
		this.reUserNick = reUserNick;
		this.commentType = commentType;
	}

	/**
	 * 设置评论总数
	 */
	private void setCommentCount() {
		 
		// A null count or "0" hides the badge. Three or more digits show as 99+, so "100" becomes
		// 99+ while "42" stays 42.
		if(count != null && !"0".equals(count)){
			commentCountRl.setVisibility(View.VISIBLE);
			
		}else{
			commentCountRl.setVisibility(View.GONE);
		}
		if(count.length() >= 3){
			// 更新评论数目显示
			commentCountTv.setText("99+");
		}else{
			commentCountTv.setText(count);
		}
		
	}
	
	/**
	 * Sets the badge text to 0 without changing the badge's visibility.
	 */
	private void setNoCommentCount(){
		commentCountTv.setText("0");
	}

	/**
	 * 设置头部视图
	 */
	private void initHeadView() {

		// The body, vote and comment-control sections all read newsDetail or voteMap, so this runs
		// only after a "LOAD" result.
		View header = View.inflate(this,
				R.layout.news_topic_header_layout, null);

		initNewsBody(header);

		initVote(header);

		initCommentControl(header);

		// Adding the header shifts every comment row down by one, which is why list selections use
		// position + 1.
		listView.addHeaderView(header);
	}

	/**
	 * 初始化主控部件
	 * @param header
	 */
	private void initCommentControl(View header) {
		commentNewsLayout = (LinearLayout) header.findViewById(R.id.comment_news_layout);
		
		// Only the values "00A" and "00B" change anything. Any other value leaves isCommentEnable
		// at its default of true.
		if ("00A".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))) {
			isCommentEnable = true;
		}else if("00B".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))){
			isCommentEnable = false;
			commentClickFrame.setVisibility(View.GONE);
			commentNewsLayout.setVisibility(View.GONE);
		}
		
		// 初始化评论数目
		setCommentCount();

	}

	/**
	 * 初始化新闻内容
	 * @param header
	 */
	private void initNewsBody(View header) {
		
		TextView newsTitle = (TextView) header.findViewById(R.id.tv_title);
		ImageView newsImg = (ImageView) header.findViewById(R.id.sub_news_img);
		
		String image = StringHelper.toString(newsDetail.get("TOPIC_PIC"));

		ViewGroup.LayoutParams params = newsImg.getLayoutParams();
		// The image spans the screen width at a height ratio of 0.43. On a screen 1080 pixels wide
		// that is 1080 × 0.43 = 464.4, cast to 464.
		params.width = screenWidth;
		params.height = (int) (screenWidth * .43f);
		newsImg.setLayoutParams(params);
		// A blank TOPIC_PIC hides the image rather than showing the placeholder.
		if (StringHelper.isNotBlank(image)) {
			Glide.with(context).load(image)
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.crossFade(500).into(newsImg);
		} else {
			newsImg.setVisibility(View.GONE);
		}
		
		newsTitle.setText(StringHelper.toString(newsDetail.get("TOPIC_DESCRIPTION")));

	}

	/**
	 * 初始化投票
	 * @param header
	 */
	private void initVote(View header) {
		voteLayout = (LinearLayout) header.findViewById(R.id.vote_layout);
		voteListView = (NoScrollListView) header.findViewById(R.id.vote_list);
		voteTitle = (TextView) header.findViewById(R.id.vote_title);
		voteNumber = (TextView) header.findViewById(R.id.vote_count);
		voteBtn = (TextView) header.findViewById(R.id.vote_btn);
		voteLayout2 = (LinearLayout) header.findViewById(R.id.vote_layout2);
		voteTitle2 = (TextView) header.findViewById(R.id.vote_title2);
		voteNumber2 = (TextView) header.findViewById(R.id.vote_count2);
		voteResultListView = (NoScrollListView) header.findViewById(R.id.vote_list2);
		voteState2 = (TextView) header.findViewById(R.id.vote_state2);
		// Without a vote map, both vote layouts keep the visibility set in the layout file.
		if (voteMap != null && !voteMap.isEmpty()) {
			voteInfo = (Map<String, Object>) voteMap.get("newsVoteInfo");
			voteList = (List<Map<String, Object>>) voteMap.get("newsVoteList");
			userVoteInfo = (Map<String, Object>) voteMap.get("userVoteInfo");
			voteStateMap = (Map<String, Object>) voteMap.get("voteState");
			// A vote map without newsVoteInfo shows no vote either. When newsVoteInfo is present,
			// voteStateMap must hold VOTE_STATE.
			if (voteInfo != null && !voteInfo.isEmpty()) {
				voteStateString = voteStateMap.get("VOTE_STATE").toString();
				// 已投票或投票已过期时显示结果
				if ((userVoteInfo != null && !userVoteInfo.isEmpty())
						|| voteStateString.equals("00C")) {
					voteLayout2.setVisibility(View.VISIBLE);
				} else {
					voteLayout.setVisibility(View.VISIBLE);
				}
				String voteTitleStr = StringHelper.convertToString(voteInfo.get("INV_VOTE_TITLE"));
				// Declared final so the vote callback can use it. After a successful vote the
				// callback shows this value plus one, so 41 participants becomes 42人参与.
				final int voteCountStr = StringHelper.convertToInt(voteInfo.get("INV_VOTE_COUNT"));
				voteTitle.setText(voteTitleStr);
				voteNumber.setText(voteCountStr + "人参与");
				voteOpAdapter = new VoteOptionAdapter(context, selectedVoteItemId, voteList, voteInfo);
				voteListView.setAdapter(voteOpAdapter);
				// Picking an option only records its item id, the vote id and its row, then
				// redraws the adapter with the new selection. Nothing is sent until voteBtn is
				// pressed.
				voteListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String, Object> voteItemInfo = voteList.get(position);
						selectedVoteItemId = StringHelper.convertToString(voteItemInfo.get("INV_ITEM_ID"));
						selectedVoteId = StringHelper.convertToString(voteInfo.get("INV_VOTE_ID"));
						selectedVoteItemposition = position;
						voteOpAdapter.setSelectedVoteItemId(selectedVoteItemId);
						voteOpAdapter.notifyDataSetChanged();
					}
				});
				voteTitle2.setText(voteTitleStr);
				voteNumber2.setText(voteCountStr + "人参与");
				if (voteStateString.equals("00B")) {
					voteState2.setText("投票中");
				} else if (voteStateString.equals("00C")) {
					voteState2.setText("已过期");
				} else if (voteStateString.equals("00A")) {
					voteState2.setText("未开始");
				}
				voteReAdapter = new VoteResultAdapter(context, userVoteInfo, voteList, voteInfo);
				voteResultListView.setAdapter(voteReAdapter);
				voteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: first a selected option, then a login, then the
						// request with the user's location.
						if (selectedVoteItemId.isEmpty()) {
							Toast.makeText(context, "请选择投票项", Toast.LENGTH_SHORT).show();
						} else if (StringHelper.isBlank(context.getUserId_2())) {
							toLogin(context);
						} else {
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map1 = null;

								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi api = new IcityDataApi();
									String s;
									try {
										map1 = api.icSaveNewsVote(newsId,
												context.getUserId_2(),
												Cache.LOCATION_LONGITUDE + "",
												Cache.LOCATION_LATITUDE + "",
												selectedVoteId, selectedVoteItemId);
										s = StringHelper.toString(map1.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
										s = "1";
									}
									return s;
								}

								@Override
								protected void onPostExecute(String result) {
									// Success updates local data instead of reloading.
									// INV_VOTE_COUNT and the chosen item's ITEM_COUNT rise by one,
									// userVoteInfo is rebuilt from the vote and item ids, and the
									// view switches to the result panel.
									if ("0".equals(result)) {
										context.viewClick(context, "Event4_News_Vote");
										voteInfo.put("INV_VOTE_COUNT", voteCountStr + 1);
										voteNumber.setText(voteCountStr + 1 + "人参与");
										voteNumber2.setText(voteCountStr + 1 + "人参与");
										userVoteInfo = new HashMap<String, Object>();
										userVoteInfo.put("VOTE_ID", selectedVoteId);
										userVoteInfo.put("VOTE_ITEM_ID", selectedVoteItemId);
										Map<String, Object> voteItemInfoTemp = voteList.get(selectedVoteItemposition);
										voteItemInfoTemp.put("ITEM_COUNT",
												StringHelper.convertToInt(voteItemInfoTemp.get("ITEM_COUNT")) + 1);
										voteList.set(selectedVoteItemposition, voteItemInfoTemp);
										if (voteReAdapter != null) {
											voteReAdapter.setVoteUserInfo(userVoteInfo);
											voteReAdapter.notifyDataSetChanged();
										}
										voteLayout.setVisibility(View.GONE);
										voteLayout2.setVisibility(View.VISIBLE);
									} else if (map1 != null) {
										Toast.makeText(context,
												StringHelper.convertToString(map1.get("res_msg")),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, "投票出错，请联系管理员",
												Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						}
					}
				});
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initAdWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片 
        
        // 支持缩放 
        webSettings.setSupportZoom(true); 
        
        //是否保存表单数据   
        webSettings.setSavePassword(true);  
        
        webSettings.setAppCacheEnabled(true);  //开启应用缓存功能
        webSettings.setDatabaseEnabled(true); //开启数据库缓存功能 
        webSettings.setGeolocationEnabled(false);
	}

	/**
	 * Returns a draft label: [草稿] in orange, followed by the draft text in grey, parsed from HTML.
	 */
	private Spanned initCaogao(String draft) {
		String str = "<font color='#F05014'>[草稿]</font><font color='#cacaca'>"
				+ draft + "</font>";
		return Html.fromHtml(str);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open face panel; only a second press leaves the screen.
		if (faceContainer.getVisibility() == View.VISIBLE) {
			faceContainer.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onRestart() {
		// Returning to this screen runs GridAdapter.update again, which pulls any new Bimp.drr
		// entries into compressArrayList.
		adapter.update();
		super.onRestart();
	}

	@Override
	public void finish() {
		super.finish();
		// A custom exit animation replaces the default transition.
		overridePendingTransition(R.anim.main_in, R.anim.weather_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cache.context has pointed at this screen since onCreate and is cleared here.
		Cache.context = null;
		// Bimp.max and Bimp.drr are static and shared with the picker, so they are reset to leave
		// no picks behind for the next screen.
		Bimp.max = 0;
		if (Bimp.drr.size() > 0) {
			Bimp.drr.clear();
		}
		// Compressed copies are removed from the cache, and a new empty list then replaces the
		// field.
		if (compressArrayList != null && compressArrayList.size() > 0) {
			deleteFile(compressArrayList);
		}
		compressArrayList = new ArrayList<String>();
		// These static lists are shared by all instances, so they are cleared only when the last
		// instance closes.
		liveInstances--;
		if (liveInstances == 0) {
			expressionList.clear();
			expressionNewList.clear();
		}
		stopLoadingDialog();
		// When the load returned an orange message, it is broadcast with clickType under the
		// action action_new_share_sucess.
		if(StringHelper.isNotEmpty(orangeMsg)){
			Intent intent = new Intent("action_new_share_sucess");
			intent.putExtra("orangeMsg", orangeMsg);
			intent.putExtra("clickType", clickType);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Picks the posting path. With pictures, HttpMultipartPost uploads them and then posts the
	 * text. Without pictures, AsySavePublishMessage posts the text at once.
	 */
	private void savePublishMessage(String contString) {
		String urlStr = new StringBuffer().append(
				Configuration.getNewPhotoUrl()).toString();
		// Cleared so that a text-only post does not carry the response of an earlier upload,
		// because AsySavePublishMessage passes serverResponse on to newsComment.
		serverResponse = "";
		if (compressArrayList.size() > 0) {
			type = true;
		} else {
			type = false;
		}
		if (type) {
			HttpMultipartPost post = new HttpMultipartPost(activity,
					urlStr);
			post.execute(contString);
		} else {
			AsySavePublishMessage asaySavePublishMessage = new AsySavePublishMessage();
			asaySavePublishMessage.execute(contString);
		}
	}
	
	/**
	 * Body returned by the last picture upload. It is passed unchanged as the picture field of the
	 * comment request.
	 */
	private String serverResponse = "";
	/**
	 * Uploads the pictures in compressArrayList as one multipart request, then, unless it failed,
	 * hands the text to AsySavePublishMessage.
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		private Context context;
		private String servicePath;
		/**
		 * Full length of the multipart body. It is set before the request is sent, so
		 * transferred() can turn byte counts into a percentage.
		 */
		private long totalSize;
		private String contString;
		public HttpMultipartPost(Context context, String serverPath) {
			this.context = context;
			this.servicePath = serverPath;
		}

		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(1);
			// The loading dialog stays up until onPostExecute dismisses it after a failure, or
			// until the text post that follows dismisses it.
			startLoadingDialog(context, "正在上传图片,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(servicePath);
			contString = params[0];
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Progress as a whole percent: 250000 of 1000000 bytes sent gives
								// 25. onProgressUpdate does nothing with it.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				// One timestamp names all the files of this upload, and their list index tells
				// them apart.
				String times = TimeHelper
						.getCurrentCompactTimeToMillisecond();
				String fileName;
				// Each compressed file is renamed in place to pub_msg_<time>-<i>.jpg; a GIF (the
				// user's own file) stays as it is and is sent as pub_msg_gif_<time>-<i>.gif. It is
				// sent as a "file" part followed by a "data" part with the new name, in list order.
				for (int i = 0; i < compressArrayList.size(); i++) {
					if (!compressArrayList.get(i).contains(".gif")
							&& !compressArrayList.get(i).contains(".GIF")) {
						fileName = "pub_msg_" + times + "-" + i + ".jpg";
						String newFilePath = compressArrayList
								.get(i)
								.substring(
										0,
										compressArrayList.get(i)
												.lastIndexOf("/") + 1)
								+ fileName;
						File olderFile = new File(compressArrayList
								.get(i));
						if (olderFile.renameTo(new File(newFilePath))) {
							compressArrayList.set(i, newFilePath);
						}
						multipartContent.addPart("file",
								new FileBody(new File(newFilePath)));
						multipartContent
								.addPart(
										"data",
										new StringBody(
												fileName,
												Charset.forName("UTF-8")));
					} else {
						fileName = "pub_msg_gif_" + times + "-" + i + ".gif";
						multipartContent.addPart("file",
								new FileBody(new File(compressArrayList.get(i)),
										fileName, "application/octet-stream", null));
						multipartContent
								.addPart(
										"data",
										new StringBody(
												fileName,
												Charset.forName("UTF-8")));
					}

				}

				// Read after every part has been added, so the length covers all files and all
				// name parts.
				totalSize = multipartContent.getContentLength();
				System.out.println("totalSize:=========" + totalSize);
				httpPost.setEntity(multipartContent);
				// 执行post请求
				HttpResponse response = httpClient.execute(httpPost,
						localContext);

				// 获取响应消息
				serverResponse = EntityUtils.toString(response
						.getEntity());
			} catch (Exception e) {
				// Any failure returns null, which onPostExecute reports as a failed upload without
				// posting the text.
				e.printStackTrace();
				return null;
			} finally {
				// The connection manager is shut down on success and on failure alike.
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
			// Null means the request threw: a toast asks for a retry, the text is not posted, and
			// the pictures stay attached.
			if (result == null) {
				dismissLoadingDialog();
				Toast.makeText(context, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// A non-blank response deletes the local copies, resets the list and the Bimp picks,
			// and refreshes the grid. A blank response skips that cleanup but still goes on to
			// post the text.
			if (StringUtils.isNotBlank(result)) {
				deleteFile(compressArrayList);
				compressArrayList.clear();
				Bimp.max = 0;
				if (Bimp.drr.size() > 0) {
					Bimp.drr.clear();
				}
				adapter.update();
			}
			// The text is posted after a finished upload whatever the upload's result.
			AsySavePublishMessage asaySavePublishMessage = new AsySavePublishMessage();
			asaySavePublishMessage.execute(contString);

		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}
	}
	
	/**
	 * Posts the comment text with the reply target from setCommentData, the upload response and
	 * the location, then inserts or replaces the matching row locally.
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
			c = params[0];
			Log.e("AsySavePublishMessage", c);
			String s;
			try {
				// reUserId, commentType, reUserNick and recommentId are whatever setCommentData
				// last stored. The empty defaults are sent when no reply target was ever chosen.
				map = api.newsComment(getUserId_2(),
						c,
						newsId,getUserNick(),
						serverResponse,
						reUserId,commentType,
						reUserNick, Cache.LOCATION_LONGITUDE
								+ "", Cache.LOCATION_LATITUDE + "",
								recommentId
								);
				s = StringHelper.toString(map.get("res_code"));

			} catch (Exception e) {
				e.printStackTrace();
				s = "1";
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// The toast at the end always shows: the server's res_msg when a non-empty map came
			// back, otherwise 发布失败!.
			String msg = "发布失败!";
			if(map!=null&&!map.isEmpty()){
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			if ("0".equals(result)) {
				// Comments of 5 or more characters also report task 620020 on the thread pool, off
				// the UI thread. Any exception there is only printed.
				if(c.length()>=5){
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
				}
				context.viewClick(context, "Event4_News_Commend");
				Map<String, Object> comment = (Map<String, Object>) map.get("Comment");
				// "00A" and "00C" add a new main row at index 0 and raise count. 300 ms later, row
				// 1, the first under the header, is selected.
				if("00A".equals(commentType)||"00C".equals(commentType)){
					commentList.add(0, comment);
					if (cAdapter != null) {
						cAdapter.notifyDataSetChanged();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(1);
							}
						}, 300);
					} else {
						// When no adapter exists yet, setting a new one shows the inserted row.
						cAdapter = new CommentAdapter();
						listView.setAdapter(cAdapter);
					}
					// A blank or "null" count is treated as 0 before one is added.
					if(StringHelper.isBlank(count)||"null".equals(count)){
						count = "0";
					}
					// 评论总计count+1
					count = String.valueOf(Integer.parseInt(count)+1);
					setCommentCount();
				}else if("00B".equals(commentType)){
					// "00B" is a reply. The returned Comment map replaces the row at
					// mainCommPosition, and -1 skips the update.
					Log.e("mainCommPosition:", "" + mainCommPosition);
					if(mainCommPosition != -1){
						commentList.set(mainCommPosition, comment);
						if (cAdapter != null) {
							cAdapter.notifyDataSetChanged();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The +1 skips the header row.
									listView.setSelection(mainCommPosition + 1);
								}
							}, 300);
						} else {
							cAdapter = new CommentAdapter();
							listView.setAdapter(cAdapter);
						}
					}
					
				}
				// Success also closes the input, clears the text and brings back the comment bar.
				// After a failure the text stays for another try.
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
	 * 删除文件
	 * @param fileList
	 */
	private void deleteFile(ArrayList<String> fileList) {
		File file;
		for (String string : fileList) {
			file = new File(string);
			try {
				// Only existing regular files are deleted; directories are skipped. An attached
				// GIF is the user's own file, not a compressed copy, so it stays.
				if (file.isFile() && file.exists() && !string.contains(".gif") && !string.contains(".GIF")) {
					file.delete();
				}
			} catch (Exception e) {
				Toast.makeText(this, "发生异常，删除文件失败！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Keeps the leading slash: "/sdcard/a/b.jpg" gives "/b.jpg". A path without a slash is
	 * returned whole.
	 */
	public String getFileName(String filePath) {
		String fileName;
		if (filePath.contains("/")) {
			fileName = filePath.substring(filePath.lastIndexOf("/"));
		} else {
			fileName = filePath;
		}
		return fileName;
	}

	/**
	 * Opens the input bar. A non-blank nick is masked and shown in the hint as 回复:nick, an empty
	 * nick clears the hint, and null leaves the hint as it is.
	 */
	private void showCommentInput(String userNick) {
		try{
			visitRl.setVisibility(View.VISIBLE);
			commentLine.setVisibility(View.GONE);
			commentContainer.setVisibility(View.VISIBLE);
			// Pictures may be attached only for type "00C"; replies hide the picture button.
			if("00C".equals(commentType)){
				picButtonImg.setVisibility(View.VISIBLE);
			}else{
				picButtonImg.setVisibility(View.GONE);
			}
			
			commentContent.requestFocus();
			if (StringHelper.isNotBlank(userNick)) {
				String s = StringHelper.hideMobileNumber(userNick);
				
				commentContent.setHint("回复:" + s);
			} else if (userNick != null) {
				commentContent.setHint("");
			}
			((InputMethodManager) commentContent.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(
							InputMethodManager.SHOW_FORCED, 0);
			// Opening the keyboard closes the face panel and resets faceFlag, so the face button
			// starts again from keyboard mode.
			faceContainer.setVisibility(View.GONE);
			faceFlag = "0";
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Closes the overlay, clears the hint, and hides the picture row and the keyboard. A null
	 * focus throws inside the try and is only printed.
	 */
	private void hideCommentInput() {
		try{
			visitRl.setVisibility(View.GONE);
			commentContent.setHint("");
			picListLayout.setVisibility(View.GONE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Hides the keyboard only when the input method reports an active view.
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}


	/**
	 * 实例化表情面板
	 * 
	 * @return
	 */
	private List<List<Expression>> initGridViewData() {
		// Splits expressionNewList into pages of pageExpressionCount faces; with 50 faces the
		// pages hold 24, 24 and 2. A page is stored when the next one starts, and the last page
		// after the final face. An empty list gives no pages.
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

	@Override
	protected void onResume() {
		super.onResume();

		// The face pager is built once, on the first resume, and later resumes keep it.
		if (myPagerAdapter == null) {
			// 实例化表情数据
			lists = initGridViewData();
			grids = new ArrayList<GridView>();
			int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
			int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
			int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
			
			for (int i = 0; i < lists.size(); i++) {
				List<Expression> l = lists.get(i);
				if (l != null) {
					// Each page is a GridView with columns faces per row and its own adapter over
					// that page's faces.
					final GridView gv = new GridView(getApplicationContext());
					gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					gv.setNumColumns(columns);
					gv.setGravity(Gravity.CENTER);
					gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
					
					gv.setHorizontalSpacing(gv_spacing);
					gv.setVerticalSpacing(gv_spacing);
					
					ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(
							getApplicationContext(), l);
					gv.setAdapter(expressionImageAdapter);
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Expression e = (Expression) gv
									.getItemAtPosition(position);
							Log.v("_____________", "点击表情_" + e.code);
							int index = commentContent.getSelectionStart();
							Editable edit = commentContent.getEditableText();

							String content_all = edit.toString();
							String content_forward = content_all.substring(0,
									index);
							Log.v("_____________", "content_all = "
									+ content_all + "|content_forward = "
									+ content_forward + "|");
							// Faces with a negative drawable id are ignored.
							if (e.getDrableId() >= 0) {
								// The face drawable is scaled to 100×100 and set as an ImageSpan
								// over the code text. The field shows the picture, while its text,
								// which is what gets sent, is still the code.
								Bitmap bitmap = Bitmap.createScaledBitmap(
										BitmapFactory
												.decodeResource(
														context.getResources(),
														e.drableId), 100, 100,
										true);
								ImageSpan imageSpan = new ImageSpan(context,
										bitmap);
								SpannableString spannableString = new SpannableString(
										e.code);
								spannableString.setSpan(imageSpan, 0,
										e.code.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								// A cursor at the end, or below 0, appends the code; any other
								// cursor position inserts it there.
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
		// Album picks: GIF paths are added unchanged. Other paths are compressed to
		// pub_msg_<time>-<i>.jpg in the external cache, and the returned file is run through
		// newCompressImage once more under the same name before its path is added.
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
					continue;
				}
				String times = TimeHelper
						.getCurrentCompactTimeToMillisecond();
				String fileName = "pub_msg_" + times + "-";
				String fileNames = fileName + i + ".jpg";
				String tempStr = newCompressImage(
						tmpArrayList.get(i), fileNames);
				if (StringUtils.isNotBlank(tempStr)) {
					compressArrayList.add(newCompressImage(
							tempStr, fileNames));
				}
			}
		}
		// The picture viewer returns a list that replaces compressArrayList as a whole.
		if (requestCode == RESULT_PICS_VIEW_CODE
				&& resultCode == RESULT_PICS_VIEW_CODE) {
			compressArrayList = data
					.getStringArrayListExtra(RESULT_PICS_ARRAY);
		}
		
		// Camera result: the file written to path joins Bimp.drr when fewer than 9 picks are
		// stored, and GridAdapter.loading compresses it later.
		if (requestCode == TAKE_PICTURE) {
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
		}
		
		
		// A new main comment from NewsMainCommentPublishActivity. The Comment map inside ResultMap
		// goes to the top of the list and count rises by one, as in AsySavePublishMessage.
		if(requestCode == 20002 && resultCode == 20004){
			Bundle bundle = new Bundle();
			bundle = data.getExtras();
			Map<String, Object> comment =(Map<String, Object>) ((Map<String, Object>) bundle.getSerializable("ResultMap")).get("Comment");
			commentList.add(0, comment);
			if (cAdapter != null) {
				cAdapter.notifyDataSetChanged();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(1);
					}
				}, 300);
			} else {
				cAdapter = new CommentAdapter();
				listView.setAdapter(cAdapter);
			}
			if(StringHelper.isBlank(count)||"null".equals(count)){
				count = "0";
			}
			// 评论总计count+1
			count = String.valueOf(Integer.parseInt(count)+1);
			setCommentCount();
		}
		
	}

	/**
	 * 图片压缩
	 */
	private String newCompressImage(String uri, String newFileName) {
		// Decodes the photo at uri at a reduced size, turns it upright using its EXIF angle, and
		// writes it as a JPEG named newFileName in the external cache. It returns that path, or
		// null when the file is missing or cannot be decoded.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		tmpArrayList = new ArrayList<String>();
		int raye = 0;
		// 取得图片旋转角度
		raye = readPictureDegree(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置为true,只解析图片尺寸,不加载图片
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		BitmapFactory.decodeFile(uri, options);
		// Integer ratios of photo size to screen size. A 3000×4000 photo on a 1080×1920 screen
		// gives 4000/1920 = 2 and 3000/1080 = 2, so the sample size is 2. Photos no wider than the
		// screen decode at full size.
		int ratio = options.outHeight / screenHeight;
		int ratio2 = options.outWidth / screenWidth;
		if (options.outWidth > screenWidth) {
			if (ratio <= 0 && ratio2 <= 0) {
				options.inSampleSize = 1;
			} else {
				options.inSampleSize = ratio > ratio2 ? ratio : ratio2;
			}
			options.inSampleSize = options.inSampleSize;
		} else {
			options.inSampleSize = 1;
		}
		// The second pass decodes the pixels with the chosen sample size.
		options.inJustDecodeBounds = false;
		// The bitmap from the previous call is recycled before a new one is decoded.
		if (bitMap != null && bitMap.get() != null) {
			bitMap.get().recycle();
		}

		File f = new File(uri);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(f);
		} catch (FileNotFoundException e) {

			return null;
		}

		try {
			bitMap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(inputStream, null, options));
			
		} catch (OutOfMemoryError e) {
			// Running out of memory leaves bitMap null, and the method then returns null.
			bitMap = null;
			System.gc();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Rotation replaces the bitmap; rotaingImageView recycles the original.
		if (raye != 0 && bitMap != null && bitMap.get() != null) {
			bitMap = new SoftReference<Bitmap>(rotaingImageView(raye, bitMap.get()));
		}
		// Output goes to the app's external cache directory, which is created if it is absent.
		File fileDir = this.getExternalCacheDir();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		File jpegTrueFile = new File(fileDir, newFileName);
		String url = jpegTrueFile.getAbsolutePath();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitMap == null || bitMap.get() == null) {
			return null;
		}
		// A quality-100 JPEG in memory measures the size. Above 1024 KB (1.5 MB gives 1536 >
		// 1024), NativeUtil writes the file at quality 50. Otherwise the bitmap writes itself at
		// quality 50 and is then recycled.
		bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] baosArray = baos.toByteArray();
		if(baosArray.length / 1024 > 1024){
			NativeUtil.compressBitmap(bitMap.get(), 50, url, false);
		}else{
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(jpegTrueFile);
				if (bitMap != null && bitMap.get() != null) {
					bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50, fos);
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
		return url;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public int readPictureDegree(String path) {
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
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Returns a new bitmap rotated by angle degrees with filtering. It recycles the input, so
		// callers must stop using the bitmap they passed in.
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		System.out.println("angle2=" + angle);
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		return returnBm;
	}

	/**
	 * Opens the viewer at position over compressArrayList with from set to "send". The viewer's
	 * result code RESULT_PICS_VIEW_CODE brings back the list.
	 */
	private void startPhotoView(final int position) {

		Intent intent = new Intent(context,
				ImageViewClickActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("resultList", compressArrayList);
		bundle.putString("currentPosition", "" + position);
		bundle.putString("from", "send");

		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_PICS_VIEW_CODE);

	}

	/**
	 * Adapter for the picture row over compressArrayList, with an add tile after the pictures
	 * while fewer than 3 are attached. update does its work on a worker thread through loading.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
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

		/**
		 * Entry point for refreshing after picks may have changed; loading does the work.
		 */
		public void update() {
			loading();
		}

		/**
		 * Pictures plus one add tile while there are fewer than 3: 2 pictures give 3 tiles, and 3
		 * pictures give 3 tiles with no add tile.
		 */
		public int getCount() {
			int count = compressArrayList.size();
			if (count < 3) {
				count += 1;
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
			// Square tiles, three per row, after 19 dp of gaps. At 1080 px wide and density 3 this
			// is (1080 − 57) / 3 = 341 px.
			int width = (screenWidth - DisplayUtil.dip2px(activity, 19)) / 3;
			ViewGroup.LayoutParams para1;
			para1 = holder.image.getLayoutParams();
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
		 * Message 1 redraws the grid on the UI thread after loading adds a picture or finishes.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * On a new thread, walks Bimp.drr from index Bimp.max to the end while holding the Bimp
		 * class lock, so two runs cannot take the same entry. GIFs are added as they are; other
		 * pictures are compressed under pub_msg_<time>-<max>.jpg. Bimp.max advances by one per
		 * entry, so only picks added since the last run are handled, and a refresh message follows
		 * each one and the end.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					synchronized (Bimp.class) {
					while (true) {
						if (Bimp.max >= Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							if (Bimp.max < Bimp.drr.size()) {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								if (path.contains(".gif")
										|| path.contains(".GIF")) {
									compressArrayList.add(path);
								} else {
									String times = TimeHelper
											.getCurrentCompactTimeToMillisecond();
									String fileName = "pub_msg_" + times + "-";
									String fileNames = fileName + Bimp.max
											+ ".jpg";
									String tempStr = newCompressImage(
											path, fileNames);
									// Compression returns null for a missing or undecodable file,
									// and then nothing is added. A successful result is compressed
									// once more under the same name.
									if (StringUtils.isNotBlank(tempStr)) {
										compressArrayList
												.add(newCompressImage(
														tempStr, fileNames));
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
	 * Full-screen chooser shown at the bottom of parent as soon as it is built. Camera runs photo,
	 * album opens PicListActivity with at most 3 picks, and cancel closes the chooser.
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

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable is set because PopupWindow needs one for outside touches to
			// dismiss it.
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
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PicListActivity.class);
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
	
    /**
     * Starts the camera and asks it to write a new <millis>.jpg into MyPicture. The folder is
     * under external storage when that is mounted, otherwise under the system root path. The path
     * is kept in path for onActivityResult.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        
        StringBuffer sDir = new StringBuffer();
        if(hasSDcard()){
            sDir.append(Environment.getExternalStorageDirectory()+"/MyPicture/");
        }else{
            String dataPath = Environment.getRootDirectory().getPath();
            sDir.append(dataPath+"/MyPicture/");
        }
        
        File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(fileDir, String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }
    
    /**
     * True only when the external storage state is MEDIA_MOUNTED; a read-only mount counts as
     * absent.
     */
    public boolean hasSDcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置ListItem
	 */
	private class CommentAdapter extends BaseAdapter {
		
		/**
		 * Face size in pixels from chat_expression_wh, set in the constructor and used by
		 * imageGetterResource.
		 */
		int expression_wh = -1;

		public CommentAdapter() {
			expression_wh = (int) getApplicationContext().getResources()
					.getDimension(R.dimen.chat_expression_wh);

		}

		/**
		 * Resolves the <img> tags that msgConvert writes. src holds a drawable resource id as
		 * text; it is parsed, and the drawable is sized to an expression_wh square.
		 */
		final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getApplicationContext().getResources()
						.getDrawable(rId);
				drawable.setBounds(0, 0, expression_wh, expression_wh);
				return drawable;
			}
		};

		/**
		 * Spaces become &nbsp; and newlines become <br/> because Html.fromHtml collapses plain
		 * whitespace and ignores line breaks. Blank input gives "".
		 */
		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				rt = str.replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}
		/**
		 * 判断客户端用户是否对该评论点过赞
		 * 
		 * @param UserID
		 * @param praiseList
		 * @return
		 */
		private boolean isUserPraisedThisComment(String UserID,
				List<Map<String, Object>> praiseList) {
			// Scans praiseList for a USER_ID equal to UserID; a null list gives false.
			boolean result = false;
			if (praiseList != null) {
				for (int i = 0; i < praiseList.size(); i++) {
					String tempid = StringHelper.convertToString(praiseList
							.get(i).get("USER_ID"));
					if (UserID.equals(tempid)) {
						result = true;
						break;
					}
				}
			}
			return result;
		}

		/**
		 * overload 根据用户点赞记录userLikeList来判断当前评论是否被用户点赞过
		 * 
		 * @param commId
		 * @return
		 */
		private boolean isUserPraisedThisComment(String commId) {
			// Looks for commId among the COM_ID values in userLikeList, which holds only the likes
			// made on this screen.
			boolean result = false;
			String tempCommId = new String();
			if (userLikeList.size() != 0) {
				for (int i = 0; i < userLikeList.size(); i++) {
					tempCommId = userLikeList.get(i).get("COM_ID").toString();
					if (commId.equals(tempCommId)) {
						result = true;
						break;
					}
				}
			}
			return result;
		}
		
		/**
		 * 整理点赞昵称字符串
		 */
		private String reorganizePraiseNick(List<Map<String, Object>> praiseList){
			// Joins up to MAX_PRAISE_NICK_NUM nicks with 、, masking each with hideMobileNumber and
			// writing oo for a blank one. More than 10 likers adds "...", so 12 likers show the
			// first 10 nicks followed by "...". An empty or null list gives "".
			String result = "";
			if (praiseList != null && praiseList.size() > 0) {
				String tempNick = StringHelper.convertToString(praiseList.get(0).get("USER_NICK"));
				if (StringHelper.isNotBlank(tempNick)) {
					tempNick = StringHelper.hideMobileNumber(tempNick);
				} else {
					tempNick = "oo";
				}
				result = tempNick;
				
				for (int i = 1; i < praiseList.size() && i < MAX_PRAISE_NICK_NUM; i++) {
					tempNick = StringHelper.convertToString(praiseList.get(i).get("USER_NICK"));
					if (StringHelper.isNotBlank(tempNick)) {
						tempNick = StringHelper.hideMobileNumber(tempNick);
					} else {
						tempNick = "oo";
					}
					result += "、";
					result += tempNick;
				}
				
				if (praiseList.size() > 10) {
					result += "...";
				}
			}
			return result;
			
		}
		
		private String msgConvert(String content) {
			// Turns every face code, old or new, into an <img> tag whose src is the face's
			// drawable id, for imageGetterResource to resolve.
			String temp1 = content;
			for (int i = 0; i < expressionList.size(); i++) {
				temp1 = temp1.replace(expressionList.get(i).code, "<img src=\""
						+ expressionList.get(i).drableId + "\" />");
			}
			return temp1;
		}


		@Override
		public int getCount() {

			// An empty list still reports one row, which is the empty-comment view.
			return (commentList != null && commentList.size() != 0) ? commentList
					.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The empty view carries no tag, so the check below discards it instead of casting a
			// missing tag to ViewHolder once real rows arrive.
			if (commentList == null || commentList.size() == 0) {
				convertView = View.inflate(context,
						R.layout.empty_comment_view_layout, null);
				convertView.setTag(null);
				return convertView;
			}

			if (convertView != null && convertView.getTag() == null) {
				convertView = null;
			}

			// Each row map carries MainComm, SubComm (the replies) and PraiseList (the likers);
			// SubComm and PraiseList may be null.
			final Map<String, Object> commentMap = commentList.get(position);

			final Map<String, Object> mainComment = (Map<String, Object>) commentMap
					.get("MainComm");
			final List<Map<String, Object>> subComments = (List<Map<String, Object>>) commentMap
					.get("SubComm");
			final List<Map<String, Object>> praiseList = (List<Map<String, Object>>) commentMap
					.get("PraiseList");

			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_news_comment_layout, null);
				holder = new ViewHolder();
				holder.headView = (ImageView) convertView
						.findViewById(R.id.user_head_img);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.user_nick_tv);
				holder.time = (TextView) convertView
						.findViewById(R.id.comment_time_tv);
				holder.delTv = (TextView) convertView
						.findViewById(R.id.comment_del_tv);
				holder.content = (TextView) convertView
						.findViewById(R.id.comment_content_tv);
				holder.likeCount = (TextView) convertView
						.findViewById(R.id.comment_like_count_tv);
				holder.subCommentList= (NoScrollListView) convertView.findViewById(R.id.sub_comment_list);
				holder.imageLL = (LinearLayout)convertView.findViewById(R.id.image_line1);
				holder.image11 = (ImageView)convertView.findViewById(R.id.image11);
				holder.image12 = (ImageView)convertView.findViewById(R.id.image12);
				holder.image13 = (ImageView)convertView.findViewById(R.id.image13);
				holder.line = (TextView)convertView.findViewById(R.id.line);
				holder.lineMain = (TextView)convertView.findViewById(R.id.main_comment_line);
				holder.commentLikeRl = (FrameLayout)convertView.findViewById(R.id.comment_like_layout);
				holder.replyMainCommnetBtn = (FrameLayout)convertView.findViewById(R.id.comment_reply_maincommmnt_btn);
				holder.subCommnetFrame = (RelativeLayout)convertView.findViewById(R.id.sub_comment_frame);
				holder.praiseNickFrame = (RelativeLayout)convertView.findViewById(R.id.praise_nick_frame);
				holder.praiseNickText = (TextView)convertView.findViewById(R.id.praise_nick_text);
				holder.replyText = (TextView)convertView.findViewById(R.id.comment_reply_maincommmnt_text);
				holder.shieldTv  = (TextView)convertView.findViewById(R.id.comment_shield_tv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.headView.setBackgroundResource(R.drawable.head_default);
			holder.headView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			final String userId = StringHelper.convertToString(mainComment
					.get("USER_ID"));
			final String commState = StringHelper.convertToString(mainComment
					.get("STATE"));
			
			// The shield toggle shows only for admins, and only on comments that have an author
			// id: 屏蔽 for state "00A" and 取消屏蔽 for "00B".
			if (StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(context.getUserId_2())
					&& isAdmin()) {
				holder.shieldTv.setVisibility(View.VISIBLE);
				if ("00A".equals(commState)) {
					holder.shieldTv.setText("屏蔽");
				} else if ("00B".equals(commState)) {
					holder.shieldTv.setText("取消屏蔽");
				}
			} else {
				holder.shieldTv.setVisibility(View.GONE);
			}
			
			// After confirmation, shieldComment is called. On code "0", the STATE of the row's
			// main comment flips between "00A" and "00B" and the list redraws, with the row looked
			// up again by position at that moment.
			holder.shieldTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void confirm() {
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;
								String stateTemp = ""; 
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// The dialog text follows the state read when the task starts.
									stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
									if("00A".equals(stateTemp)){
										context.startLoadingDialog(context,
												"正在屏蔽,请稍候...");
									}else if("00B".equals(stateTemp)){
										context.startLoadingDialog(context,
												"正在取消屏蔽,请稍候...");
									}
								}

								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi api = new IcityDataApi();
									String s;
									try {
										map = api.shieldComment(
												getUserId_2(), StringHelper
														.convertToString(mainComment
																.get("INU_COMMENT_ID")));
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
												context,
												StringHelper
														.convertToString(map
																.get("res_msg")),
												Toast.LENGTH_SHORT).show();
										stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
										if("00A".equals(stateTemp)){
											((Map<String, Object>)commentList.get(position).get("MainComm")).put("STATE", "00B");
										}else if("00B".equals(stateTemp)){
											((Map<String, Object>)commentList.get(position).get("MainComm")).put("STATE", "00A");
										}
										
										cAdapter
										.notifyDataSetChanged();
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

						@Override
						public void cancle() {
						}

					}, "00A".equals(commState) ? "确定要 屏蔽 该条评论吗"
							: "确定要 取消屏蔽 该条评论吗");
				}
			});
			
			
			/**
			 * 删除逻辑
			 */
			if (StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(context.getUserId_2())
					&& userId.equals(context.getUserId_2())
					|| isAdmin()) {
				// Because && binds before ||, the delete link shows for the comment's author or
				// for any admin, even when the comment has no author id.
				holder.delTv.setVisibility(View.VISIBLE);
			} else {
				holder.delTv.setVisibility(View.GONE);
			}
			// Deleting removes the row at position and lowers count by one on success. A failure
			// that returns a map shows the server's message.
			holder.delTv.setOnClickListener(new OnClickListener() {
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
									String s;
									try {
										map = api.deleteComment(
												getUserId_2(), StringHelper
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
												Toast.LENGTH_SHORT).show();
										commentList.remove(position);
										cAdapter
										.notifyDataSetChanged();
										// 评论总计-1
										count = String.valueOf(Integer.parseInt(count)-1);
										setCommentCount();
										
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

						@Override
						public void cancle() {
						}

					}, "确定要删除该条评论吗?");
				}
			});
			
			// The divider under the last row is hidden but keeps its space.
			if(position == commentList.size() - 1){
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			
			

			// The nick comes from the USER_NAKE key and is masked by hideMobileNumber when it is
			// not blank.
			String userNick = StringHelper.convertToString(mainComment
					.get("USER_NAKE"));
			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			holder.nickName.setText(userNick);
			// One fixed user id gets the nav_selected_color_new nick color; every other id gets
			// app_title_color.
			if ("40280893491cea9701492b89aef50028".equals(userId)) {
				holder.nickName.setTextColor(getResources().getColor(R.color.nav_selected_color_new));
			}else{
				holder.nickName.setTextColor(getResources().getColor(R.color.app_title_color));
			}

			String time = StringHelper.convertToString(mainComment
					.get("CREATE_TIME"));
			holder.time.setText(TimerConversStrHelper.getTimeStr(time));

			// Whitespace is escaped before expression codes become <img> tags. In the reverse
			// order, the space inside "<img src" would turn into &nbsp; and break the tag.
			String content = msgConvert(
					replaceSpaceToCode(TextUtils.htmlEncode(StringHelper.convertToString(mainComment
							.get("CONTENT")))));
			// htmlEncode escapes the comment's own markup characters, so only the img tags that
			// msgConvert added are parsed as tags by fromHtml.
			Spanned result = Html.fromHtml(content, imageGetterResource, null);
			holder.content.setText(result);
			
			/**
			 * 主评论长按提示复制
			 */
			holder.content.setOnLongClickListener(new OnLongClickListener() {
				// A long press offers copying. The copied text is read from commentList at press
				// time, and returning false lets other long-press handling continue.
				@Override
				public boolean onLongClick(View view) {
					final String contentTemp = StringHelper.convertToString(((Map<String, Object>) commentList.get(position).get("MainComm")).get("CONTENT"));
					final NewsMainCommentPopuWindow mainCommPopw =new NewsMainCommentPopuWindow(context, view);
					mainCommPopw.setOnCopyClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// 复制
							mainCommPopw.dismiss();
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
							cmb.setText(contentTemp); 
						}
					});
					return false;
				}
			});
			
			// Like counts are formatted as " 7赞 " below 10, "42 赞" from 10 to 99, and "99+赞" above
			// 99.
			int praiseNumTemp = Integer.valueOf(StringHelper.convertToString(mainComment.get("PRAISE_NUM")));
			String praiseNumStr = "";
			if(praiseNumTemp > 99){
				praiseNumStr = "99+赞";
			}else{
				if(praiseNumTemp < 10){
					praiseNumStr = " "+praiseNumTemp +"赞 ";
				}else{
					praiseNumStr = praiseNumTemp +" 赞";
				}
				
			}
			holder.likeCount.setText(praiseNumStr);

			// 赞文本显示(是否被赞过)
			if (userLikeList.size() != 0 && !StringHelper.isBlank(context.getUserId_2())) {
				// Like colors are set only after this screen has recorded a like and while a user
				// is logged in. Orange means this comment is in userLikeList; grey means it is
				// not.
				String commentId = StringHelper.convertToString(mainComment
						.get("INU_COMMENT_ID"));
				if (isUserPraisedThisComment(commentId)) {
					holder.likeCount
							.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
					holder.likeCount.setTextColor(Color.rgb(255, 102, 0));
				} else {
					holder.likeCount
							.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
					holder.likeCount.setTextColor(Color.rgb(187, 187, 187));
				}
				
			}
			// 是否允许评论显示
			if(!isCommentEnable){
				// With comments turned off, the reply text turns grey.
				holder.replyText.setTextColor(Color.rgb(187, 187, 187));
				holder.replyText
				.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
			}
			
			// Replying to a main comment targets that comment itself with type "00B" and remembers
			// its row for the update that comes back.
			holder.replyMainCommnetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isCommentEnable){
						setCommentData(StringHelper.convertToString(mainComment
								.get("INU_COMMENT_ID")), StringHelper
								.convertToString(mainComment.get("USER_ID")),
								StringHelper.convertToString(mainComment.get("USER_NAKE")), "00B");
						mainCommPosition = position;
						showCommentInput(StringHelper.convertToString(mainComment
								.get("USER_NAKE")));
					}else{
						Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			// Liking needs a login and a network. On success the count rises locally, the comment
			// id joins userLikeList, and the user is added to the liker line.
			holder.commentLikeRl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringHelper.isBlank(context.getUserId_2())){
						toLogin(context);
						return;
					}
					if (!context.getNetWorkState()) {
						context.setNetConnection(context);
						return;
					}else{
							// 点赞逻辑
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;
								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi api = new IcityDataApi();
									String s;
									try {
										map = api.praiseMessage(
												context.getUserId_2(),
												StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")),
												StringHelper.convertToString(mainComment.get("COMMENT_TYPE")));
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
										int count = StringHelper.convertToInt(mainComment
												.get("PRAISE_NUM"))+1;
										String praiseNumStr ="";
										if(count > 99){
											praiseNumStr = "99+赞";
										}else{
											if(count < 10){
												praiseNumStr = " " + count+"赞 ";
											}else{
												praiseNumStr = count+" 赞";
											}
											
										}
										
										holder.likeCount.setText(praiseNumStr);
										((Map<String, Object>)commentList.get(position).get("MainComm")).put("PRAISE_NUM", count);
										
										holder.likeCount
												.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
										holder.likeCount.setTextColor(Color.rgb(255, 102, 0));
										
										// 更新userLikeList
										Map<String, String> temp2 = new HashMap<String, String>();
										temp2.put("COM_ID", mainComment.get(
												"INU_COMMENT_ID").toString());
										userLikeList.add(temp2);
										
										if(holder.lineMain.getVisibility() == View.GONE)
											holder.lineMain.setVisibility(View.VISIBLE);
										
										Map<String, Object> temp = new HashMap<String, Object>();
										temp.put("USER_ID", getUserId_2());
										temp.put("USER_NICK", getUserNick());
										// If the liker line was hidden, it is shown with only the
										// user's nick. Otherwise the user is appended to
										// praiseList and the line is rebuilt.
										if(holder.praiseNickFrame.getVisibility() == View.GONE){
											holder.praiseNickFrame.setVisibility(View.VISIBLE);
											String tempNick = context.getUserNick();
											if (StringHelper.isNotBlank(tempNick)) {
												tempNick = StringHelper.hideMobileNumber(tempNick);
											} else {
												tempNick = "oo";
											}
											holder.praiseNickText.setText(tempNick);
										}else{
											praiseList.add(temp);
											holder.praiseNickText.setText(reorganizePraiseNick(praiseList));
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
			});

			String imageUrl = StringHelper.convertToString(mainComment
					.get("HEAD_IMG"));
			if (StringUtils.isNotBlank(imageUrl)) {
				Glide.with(context)
						.load(imageUrl)
						.placeholder(R.drawable.default_photo)
						.error(R.drawable.default_photo)
						.bitmapTransform(new CropCircleTransformation(context))
						.crossFade(500).into(holder.headView);
			} else {
				Glide.with(context)
						.load(R.drawable.default_photo)
						.bitmapTransform(new CropCircleTransformation(context))
						.crossFade(500).into(holder.headView);
			}
			
			// TOPIC_IMAGE is a comma-separated list of image URLs. The viewer list replaces every
			// "list" with "small" in each URL, while the row loads the URLs as given. One to three
			// images fill that many slots and leave the rest invisible.
			String imgs = StringHelper.convertToString(mainComment.get("TOPIC_IMAGE"));
			String[] imgArray =new String[0];
			if(StringHelper.isBlank(imgs)){
				imgArray = new String[0];
			}else{
				imgArray = imgs.split(",");
			}
			
			int length = imgArray.length;
			final ArrayList<String> temp=new ArrayList<String>();
			for (String st : imgArray) {
				st = st.replaceAll("list", "small");
				temp.add(st);
			}
			if(length <= 0){
				holder.imageLL.setVisibility(View.GONE);
			}else if(length <=3){
				holder.imageLL.setVisibility(View.VISIBLE);
				if(length==1){
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.INVISIBLE);
					holder.image13.setVisibility(View.INVISIBLE);
					Glide.with(context)
					.load(imgArray[0])
					.placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2)
					.crossFade(500)
					.into(holder.image11);
				}else if(length ==2){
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
				}else if(length ==3){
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
			// Each slot opens the large viewer at its own index, 0 to 2; all three use image11 as
			// the anchor view.
			holder.image11.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context,holder.image11, temp, "0", "topic");
				}
			});
			holder.image12.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context,holder.image11, temp, "1", "topic");
					
				}
			});
			holder.image13.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context,holder.image11, temp, "2", "topic");
					
				}
			});
			
			
			// The divider above likes and replies shows when either one exists.
			if(praiseList != null && praiseList.size() > 0){
				holder.praiseNickFrame.setVisibility(View.VISIBLE);
				holder.lineMain.setVisibility(View.VISIBLE);
				holder.praiseNickText.setText(reorganizePraiseNick(praiseList));
			}else{
				holder.praiseNickFrame.setVisibility(View.GONE);
				if(subComments != null && subComments.size() > 0){
					holder.lineMain.setVisibility(View.VISIBLE);
				}else{
					holder.lineMain.setVisibility(View.GONE);
				}
			}
			
			// Each row builds its own reply adapter.
			if(subComments != null && subComments.size() > 0){
				holder.subCommnetFrame.setVisibility(View.VISIBLE);
				/**
				 * 附属评论
				 */
				
				final NewsSubCommentAdapter subAdapter = new NewsSubCommentAdapter(subComments, imageGetterResource, position);
				// A copy of the row index, needed because the long-press handler's own position
				// parameter hides the outer one.
				final int mainCommentPosition = position;
				holder.subCommentList.setAdapter(subAdapter);
				// Tapping a reply targets that reply's RE_COMMENT_ID and author. mainCommPosition
				// gets the outer row, since the item index here is position1.
				holder.subCommentList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position1, long id) {
						// 点击附属评论
						if(isCommentEnable){
							final Map<String, Object> comment = subComments.get(position1);
							setCommentData(StringHelper.convertToString(comment
									.get("RE_COMMENT_ID")), StringHelper
									.convertToString(comment.get("USER_ID")),
									StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
							showCommentInput(StringHelper.convertToString(comment
									.get("USER_NAKE")));
							mainCommPosition = position;
						}
						
					}
				});
				
				
				// A long press picks a menu by role. An admin gets subComm4Pop on reply state
				// "00A" and subComm3Pop on "00B". A non-admin author gets subCommPop with delete,
				// and anyone else gets subComm2Pop with copy and reply only. An admin on any other
				// state gets no menu. Returning true keeps the tap handler from firing as well.
				holder.subCommentList.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						Log.e("onItemLongClick", "========" + position);
						final Map<String, Object> comment = subComments.get(position);
						final String userId = StringHelper.convertToString(comment.get("USER_ID"));
						final String subCommState = StringHelper.convertToString(comment.get("STATE"));
						if((!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && userId.equals(context.getUserId_2())) 
								|| (!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && isAdmin())){
							if(!StringHelper.isBlank(userId) && !StringHelper.isBlank(context.getUserId_2()) && isAdmin()){
								if ("00A".equals(subCommState)) {
									/**
									 * popu4 用户是管理员, state = 00A
									 */
									subComm4Pop.setParentView(view);
									subComm4Pop.showPopu();
									subComm4Pop.setOnCopyClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm4Pop.dismiss();
											
											String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
											ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
											cmb.setText(contentTemp); 
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
										}
									});
									subComm4Pop.setOnReplyClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm4Pop.dismiss();
											if(isCommentEnable){
												final Map<String, Object> comment = subComments.get(position);
												setCommentData(StringHelper.convertToString(comment
														.get("RE_COMMENT_ID")), StringHelper
														.convertToString(comment.get("USER_ID")),
														StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
												showCommentInput(StringHelper.convertToString(comment
														.get("USER_NAKE")));
												mainCommPosition = mainCommentPosition;
											}
										}
									});
									// Shielding a reply flips its STATE between "00A" and "00B" in
									// subComments and redraws the main list.
									subComm4Pop.setOnShieldClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm4Pop.dismiss();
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
															if("00A".equals(stateTemp)){
																context.startLoadingDialog(context,
																		"正在屏蔽,请稍候...");
															}else if("00B".equals(stateTemp)){
																context.startLoadingDialog(context,
																		"正在取消屏蔽,请稍候...");
															}
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi api = new IcityDataApi();
															String s;
															try {
																map = api.shieldComment(
																		getUserId_2(), StringHelper
																				.convertToString(comment
																						.get("INU_COMMENT_ID")));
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
																		context,
																		StringHelper
																				.convertToString(map
																						.get("res_msg")),
																		Toast.LENGTH_SHORT).show();
																stateTemp = StringHelper.convertToString(comment.get("STATE"));
																if("00A".equals(stateTemp)){
																	subComments.get(position).put("STATE", "00B");
																}else if("00B".equals(stateTemp)){
																	subComments.get(position).put("STATE", "00A");
																}
																
																cAdapter
																.notifyDataSetChanged();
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

												@Override
												public void cancle() {
												}

											}, "00A".equals(subCommState) ? "确定要 屏蔽 该条评论吗"
													: "确定要 取消屏蔽 该条评论吗");
										}
									});
									
									// 删除逻辑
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
															context.startLoadingDialog(context,
																	"正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi api = new IcityDataApi();
															String s;
															try {
																map = api.deleteComment(
																		getUserId_2(), StringHelper
																				.convertToString(comment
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
																		Toast.LENGTH_SHORT).show();
																// Removing the last reply hides the reply frame, and
																// also hides the divider when no likers are shown.
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																if(subComments.size() <= 0){
																	if(holder.praiseNickFrame.getVisibility() == View.GONE)
																		holder.lineMain.setVisibility(View.GONE);
																	holder.subCommnetFrame.setVisibility(View.GONE);
																}
																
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

												@Override
												public void cancle() {
												}

											}, "确定要删除该条评论吗?");
										}
									});
									
									
								} else if ("00B".equals(subCommState)) {
									/**
									 * popu3 用户是管理员, state = 00B
									 */
									subComm3Pop.setParentView(view);
									subComm3Pop.showPopu();
									subComm3Pop.setOnCopyClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm3Pop.dismiss();
											String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
											ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
											cmb.setText(contentTemp); 
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
										}
									});
									subComm3Pop.setOnReplyClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm3Pop.dismiss();
											if(isCommentEnable){
												final Map<String, Object> comment = subComments.get(position);
												setCommentData(StringHelper.convertToString(comment
														.get("RE_COMMENT_ID")), StringHelper
														.convertToString(comment.get("USER_ID")),
														StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
												showCommentInput(StringHelper.convertToString(comment
														.get("USER_NAKE")));
												mainCommPosition = mainCommentPosition;
											}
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
															if("00A".equals(stateTemp)){
																context.startLoadingDialog(context,
																		"正在屏蔽,请稍候...");
															}else if("00B".equals(stateTemp)){
																context.startLoadingDialog(context,
																		"正在取消屏蔽,请稍候...");
															}
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi api = new IcityDataApi();
															String s;
															try {
																map = api.shieldComment(
																		getUserId_2(), StringHelper
																				.convertToString(comment
																						.get("INU_COMMENT_ID")));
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
																		context,
																		StringHelper
																				.convertToString(map
																						.get("res_msg")),
																		Toast.LENGTH_SHORT).show();
																stateTemp = StringHelper.convertToString(comment.get("STATE"));
																if("00A".equals(stateTemp)){
																	subComments.get(position).put("STATE", "00B");
																}else if("00B".equals(stateTemp)){
																	subComments.get(position).put("STATE", "00A");
																}
																
																cAdapter
																.notifyDataSetChanged();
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

												@Override
												public void cancle() {
												}

											}, "00A".equals(subCommState) ? "确定要 屏蔽 该条评论吗"
													: "确定要 取消屏蔽 该条评论吗");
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
															context.startLoadingDialog(context,
																	"正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... params) {
															IcityDataApi api = new IcityDataApi();
															String s;
															try {
																map = api.deleteComment(
																		getUserId_2(), StringHelper
																				.convertToString(comment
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
																		Toast.LENGTH_SHORT).show();
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																if(subComments.size() <= 0){
																	if(holder.praiseNickFrame.getVisibility() == View.GONE)
																		holder.lineMain.setVisibility(View.GONE);
																	holder.subCommnetFrame.setVisibility(View.GONE);
																}
																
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

												@Override
												public void cancle() {
												}

											}, "确定要删除该条评论吗?");
										}
									});
								}
								
							}else{
								// The author's menu: copy, reply and delete, without shield.
								subCommPop.setParentView(view);
								subCommPop.showPopu();
								subCommPop.setOnCopyClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										subCommPop.dismiss();
										String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
										cmb.setText(contentTemp); 
										Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
									}
								});
								subCommPop.setOnReplyClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										subCommPop.dismiss();
										if(isCommentEnable){
											final Map<String, Object> comment = subComments.get(position);
											setCommentData(StringHelper.convertToString(comment
													.get("RE_COMMENT_ID")), StringHelper
													.convertToString(comment.get("USER_ID")),
													StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
											showCommentInput(StringHelper.convertToString(comment
													.get("USER_NAKE")));
											mainCommPosition = mainCommentPosition;
										}
									}
								});
								// 删除逻辑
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
														context.startLoadingDialog(context,
																"正在删除,请稍候...");
													}

													@Override
													protected String doInBackground(Void... params) {
														IcityDataApi api = new IcityDataApi();
														String s;
														try {
															map = api.deleteComment(
																	getUserId_2(), StringHelper
																			.convertToString(comment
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
																	Toast.LENGTH_SHORT).show();
															subComments.remove(position);
															subAdapter.notifyDataSetChanged();
															if(subComments.size() <= 0){
																// 检查praiseNickFrame
																if(holder.praiseNickFrame.getVisibility() == View.GONE)
																	holder.lineMain.setVisibility(View.GONE);
																holder.subCommnetFrame.setVisibility(View.GONE);
															}
															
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

											@Override
											public void cancle() {
											}

										}, "确定要删除该条评论吗?");
									}
								});
								
							}
							
						}else{
							// popu2 不是管理员, 不是发表人
							subComm2Pop.setParentView(view);
							subComm2Pop.showPopu();
							subComm2Pop.setOnCopyClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									subComm2Pop.dismiss();
									String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
									ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
									cmb.setText(contentTemp); 
									Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
								}
							});
							subComm2Pop.setOnReplyClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									subComm2Pop.dismiss();
									if(isCommentEnable){
										final Map<String, Object> comment = subComments.get(position);
										setCommentData(StringHelper.convertToString(comment
												.get("RE_COMMENT_ID")), StringHelper
												.convertToString(comment.get("USER_ID")),
												StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
										showCommentInput(StringHelper.convertToString(comment
												.get("USER_NAKE")));
										mainCommPosition = mainCommentPosition;
									}
								}
							});
						}
						return true;
					}
				});
			}else{
				// With no replies the reply frame hides, and the divider keeps whatever the like
				// check above set.
				if(holder.lineMain.getVisibility() == View.GONE)
					holder.lineMain.setVisibility(View.GONE);
				holder.subCommnetFrame.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		private class ViewHolder {
			TextView nickName;
			TextView time;
			TextView content;
			TextView likeCount, delTv;
			ImageView headView;
			TextView line,lineMain;
			
			ImageView image11,image12,image13;
			LinearLayout imageLL;
			private FrameLayout commentLikeRl,replyMainCommnetBtn;
			
			private RelativeLayout subCommnetFrame,praiseNickFrame;
			private NoScrollListView subCommentList;
			private TextView praiseNickText,replyText,shieldTv;
		}
	}

	/**
	 * Loads comments. Type "LOAD" fetches the first page together with the news detail, and any
	 * other type pages on after the last loaded comment.
	 */
	private class DataAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		private String type = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stops the scroll listener from starting a second load while this one runs.
			loadFlag = false;
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			if (params != null && params.length > 0) {
				type = params[0];
			}
			Map<String, Object> commentList;
			IcityDataApi api = new IcityDataApi();
			try {

				String endTime = "";
				// For paging, endTime is the CREATE_TIME of the last main comment. The first load,
				// or an empty list, sends "".
				if (!"LOAD".equals(type)) {
					if (NewsTopicActivity.this.commentList.size() > 0) {
						endTime = StringHelper
								.convertToString(((Map<String, Object>) NewsTopicActivity.this.commentList
										.get(NewsTopicActivity.this.commentList.size() - 1)
										.get("MainComm")).get("CREATE_TIME"));
					}
				}
				// Every request carries the location from Cache.
				commentList = api.getNewsCommentDetail(pageSize + "",
						newsId, endTime, getUserId_2(), Cache.LOCATION_LONGITUDE
								+ "", Cache.LOCATION_LATITUDE + "");

			} catch (Exception e) {
				e.printStackTrace();
				commentList = null;
			}
			return commentList;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			loadFlag = true;
			// The footer is removed before each result is handled and added back only when the new
			// page is full.
			if (cAdapter != null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footView);
			}
			if (result != null) {
				// A "LOAD" result fills the screen-wide state: detail, share id, collect flag and
				// icon, ad, related news, vote and comment count.
				if ("LOAD".equals(type)) {
					newsDetail = (Map<String, Object>) result.get("newsDetail");
					clickType = StringHelper.convertToString(result.get("clickType"));
					orangeMsg = StringHelper.convertToString(result.get("orangeMsg"));
					setShareId(newsId);
					isColl = StringHelper.convertToString(result.get("isColl"));
					if ("1".equals(isColl)) {
						newsCollectBtn
								.setImageResource(R.drawable.news_collected_icon);
					} else {
						newsCollectBtn
								.setImageResource(R.drawable.news_collect_icon);
					}
					// The ad and vote maps replace the defaults only when they are not empty, so
					// an item without them keeps empty maps.
					Map<String,Object> adMap = (Map<String, Object>) result.get("News_ad");
					if(adMap != null && !adMap.isEmpty()){
						newsAd = adMap;
					}
					List<Map<String, Object>> reNews = (List<Map<String, Object>>) result
							.get("RelationNews");
					if (reNews != null && reNews.size() > 0) {
						relationNewsList.addAll(reNews);
					}
					Map<String,Object> vote = (Map<String, Object>) result.get("newsVote");
					if(vote != null && !vote.isEmpty()){
						voteMap = vote;
					}
					// COMMENT_COUNT seeds count; a blank or missing value becomes "0".
					count = newsDetail == null ? "" : StringHelper.convertToString(newsDetail.get("COMMENT_COUNT"));
					if(StringHelper.isBlank(count)){
						count = "0";
					}
				}
				// A "LOAD" without a detail map stops here with the dialog closed, which leaves
				// the list without a header or an adapter.
				if (newsDetail == null || newsDetail.isEmpty()) {
					if ("LOAD".equals(type)) {
						dismissLoadingDialog();
						return;
					}
					
				}
				List<Map<String, Object>> temp = (List<Map<String, Object>>) result
						.get("Comment");
				// A page of at least pageSize comments may have more behind it. With pageSize 10,
				// a page of 10 adds the footer and allows another load, while a page of 7 ends
				// paging.
				if (temp != null && temp.size() >=pageSize ) {
					listView.addFooterView(footView);
					loadFlag = true;
				} else {
					loadFlag = false;
				}
				// New comments are appended after those already loaded.
				if(temp != null){
					commentList.addAll(temp);
				}
				
				// The header is added once, on "LOAD", before the first setAdapter call below.
				if ("LOAD".equals(type)) {
					initHeadView();
				}
				if (cAdapter == null) {
					cAdapter = new CommentAdapter();
					listView.setAdapter(cAdapter);
				} else {
					cAdapter.notifyDataSetChanged();
				}
			} else {
				// A failure shows the reload panel with an icon that spins without end (repeat
				// count -1, 500 ms per turn) and hides the list and the input bar.
				loadFlag = true;
				reloadLayout.setVisibility(View.VISIBLE);
				RotateAnimation ra = new RotateAnimation(360, 0,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				ra.setRepeatCount(-1);
				ra.setDuration(500);
				LinearInterpolator lin = new LinearInterpolator();
				ra.setInterpolator(lin);
				reloadImage.startAnimation(ra);

				reloadLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reloadLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// A retry repeats the request that failed.
						new DataAsyncTask().execute(DataAsyncTask.this.type);
					}
				});
				listView.setVisibility(View.GONE);
				commentContainer.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
		}
	}
	
	private ButtonClickListener buttonClickListener;
	/**
	 * Switches the input between keyboard and face panel. The panel appears 200 ms after the
	 * keyboard is asked to hide, instead of at once.
	 */
	private class ButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			if (faceFlag.equals("0")) {
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				faceButtonImg.setImageResource(R.drawable.news_keyboard_icon2);
				new Handler().postDelayed(new Runnable() {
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
	 * Reply rows under one main comment. Each row shows "nick 回复 repliedNick: " with both names
	 * colored and tappable, followed by the reply text with faces as images. mainPosition is the
	 * owning row, and it is written to mainCommPosition when a name is tapped.
	 */
	public class NewsSubCommentAdapter extends BaseAdapter {
		private List<Map<String, Object>> subComments;
		private Html.ImageGetter imageGetterResource;
		private int mainPosition = 0;
		
		public NewsSubCommentAdapter(List<Map<String, Object>> subComments,
				Html.ImageGetter imageGetterResource,int mainPosition) {
			super();
			this.subComments = subComments;
			this.imageGetterResource = imageGetterResource;
			this.mainPosition = mainPosition;
		}
		
		private String replaceSpaceToCode(String str){  
	         String rt = "";  
	        if(StringUtils.isNotBlank(str)){  
	         	rt = str.replace(" ", "&nbsp;");  
	        	rt = rt.replace("\n", "<br/>");  
	        }  
	         return rt;  
	    }  
		
		private String msgConvert(String content){
			String  temp1 = content;
			for (int i = 0; i < expressionList.size(); i++) {
				temp1 = temp1.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId+"\" />");
			}
			return temp1;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, Object> comment = subComments.get(position);
			
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_news_sub_comment_layout, null);
				viewHolder.commentUserNickTv = (TextView) convertView.findViewById(R.id.comment_user_nick_tv);
				viewHolder.commentReplyTv = (TextView) convertView.findViewById(R.id.comment_reply_tv);
				viewHolder.reCommentUserNickTv = (TextView) convertView.findViewById(R.id.recomment_user_nick_tv);
				viewHolder.recommentContentTv = (NoFocusableTextView) convertView.findViewById(R.id.recomment_content_tv);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String userNick = StringHelper.convertToString(comment.get("USER_NAKE"));
			String reUserNick = StringHelper.convertToString(comment.get("RE_USER_NAKE"));
			String content = msgConvert(replaceSpaceToCode(TextUtils.htmlEncode(StringHelper.convertToString(comment
					.get("CONTENT")))));
			String commState = StringHelper.convertToString(comment.get("STATE"));
			
			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			if (StringHelper.isNotBlank(reUserNick)) {
				reUserNick = StringHelper.hideMobileNumber(reUserNick);
			}
			
			/**
			 * 昵称为空则 “喵星人”
			 */
			if (StringHelper.isBlank(userNick)) {
				userNick = "喵星人";
			}
			
			/**
			 * 附属评论为空则 “回复内容被喵星人吃了”
			 */
			if(StringHelper.isBlank(content)){		
				content =  "回复内容被喵星人吃了";
			}
			
			// The fixed part " 回复 " is 4 characters long, which sets where the second span starts.
			// For the nicks "abc" and "xy" the text is "abc 回复 xy: ", so the first span covers 0–3
			// and the second 7–9.
			SpannableString ss = new SpannableString(userNick + " 回复 " +  reUserNick + ": ");
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), 0, userNick.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), userNick.length() + 4, userNick.length() +  reUserNick.length() + 4,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			/**
			 * 处理点击的逻辑
			 */
			ss.setSpan(new TextSpanClick(true, comment),0, userNick.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// TextSpanClick with true targets the reply's author, and with false the person
			// replied to. Both spans start a reply of type "00B".
			ss.setSpan(new TextSpanClick(false, comment),userNick.length()+4, userNick.length()+ reUserNick.length()+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			Spanned result = Html.fromHtml(content,imageGetterResource,null);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);
			ssb.append(result);
			viewHolder.recommentContentTv.setText(ssb);
			viewHolder.recommentContentTv.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod.getInstance());
			// Admins see shielded ("00B") replies in a separate color; everyone else sees every
			// reply in grey.
			if("00B".equals(commState) && isAdmin()){
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_277_3_31));
			}else{
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_102_102_102));
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			public TextView commentUserNickTv, commentReplyTv, reCommentUserNickTv;
			public NoFocusableTextView recommentContentTv;
		}
		
		/**
		 * Clickable name span. updateDrawState removes the underline and colors one fixed user id
		 * with nav_selected_color_new and every other id with color_80_140_230.
		 */
		private final class TextSpanClick extends ClickableSpan{
			private boolean status;
			private Map<String,Object> comment;
			
			public TextSpanClick(boolean status,Map<String,Object> comment){
				this.status = status;
				this.comment = comment;
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				String userId = StringHelper.convertToString(comment.get("USER_ID"));
				String reUserId = StringHelper.convertToString(comment.get("RE_USER_ID"));
				if(status){
					if ("40280893491cea9701492b89aef50028".equals(userId)) {
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					}else {
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				}else{
					if ("40280893491cea9701492b89aef50028".equals(reUserId)) {
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					}else{
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				}
			}
			@Override
			public void onClick(View v) {
				// Tapping the author's name replies to the author, and tapping the other name
				// replies to RE_USER_ID. Both use the reply's RE_COMMENT_ID as the target comment.
				if(status){
					setCommentData(StringHelper
							.convertToString(comment
									.get("RE_COMMENT_ID")), StringHelper
									.convertToString(comment
											.get("USER_ID")),
											StringHelper
											.convertToString(comment
											.get("USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment
							.get("USER_NAKE")));
					mainCommPosition = mainPosition;
				}else{
					setCommentData(StringHelper
							.convertToString(comment
									.get("RE_COMMENT_ID")), StringHelper
									.convertToString(comment
									.get("RE_USER_ID")),
											StringHelper
											.convertToString(comment
											.get("RE_USER_NAKE")), "00B");
				    showCommentInput(StringHelper.convertToString(comment
							.get("RE_USER_NAKE")));
				    mainCommPosition = mainPosition;
				}
				
			}	
			}
	}
	
}

/*
 * Shows one of the user's own comments, with its praise nicknames, replies and images, and lets
 * the user reply to it, praise it, copy it or delete it on the same screen. onCreate reads the
 * comment id from the intent, fills the static expression lists, wires the views and starts
 * DataAsyncTask, whose result fills commentList and newsDetail before CommentAdapter is set on the
 * list. Reply targets live in the shared fields recommentId, reUserId, reUserNick, commentType and
 * mainCommPosition. Row tap handlers set them through setCommentData, and AsySavePublishMessage
 * reads them when Send is pressed. The expression picker pages are built once in onResume from
 * expressionNewList, and ButtonClickListener switches between that panel and the soft keyboard.
 * Each network call goes through IcityDataApi inside an AsyncTask whose onPostExecute updates
 * commentList or the bound row and then refreshes the adapter.
 */
package com.bribetor.icity.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.NewsMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsSubComment2PopuWindow;
import com.bribetor.icity.widget.NewsSubCommentPopuWindow;
import com.bribetor.icity.widget.NoFocusableTextView;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

/**
 * Calls inherited helpers such as startLoadingDialog, toLogin, getUserId_2, isAdmin and
 * showConfirm throughout, and the inner adapters reach the activity's fields directly.
 */
public class MyCommentDetailActivity extends BaseActivity {

	/**
	 * Passed to openNewsDescNew as the source tag when a row's news detail button is tapped.
	 */
	public static final String JUMP_FROM = "MyCommentDetailActivity";

	/**
	 * Static, so one pair of lists is shared by every instance, and getInputData clears and
	 * refills both on each create. expressionList holds the older set followed by the newer set
	 * and drives the code-to-image conversion in msgConvert. expressionNewList below holds only
	 * the newer set and feeds the picker panel.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	public static List<Expression> expressionNewList = new ArrayList<Expression>();

	/**
	 * Set to this in onCreate, so the inner classes can pass it wherever a BaseActivity or Context
	 * is needed.
	 */
	private BaseActivity context;
	private TextView centerTitle, btn_send;
	private ImageView moreButton;

	/**
	 * Each entry holds a single "COM_ID" key. In this class entries are only added after a
	 * successful praise, so the liked styling in getView covers comments praised during this
	 * visit.
	 */
	private List<Map<String, String>> userLikeList = new ArrayList<Map<String, String>>();
	/**
	 * Each entry is one row: a map with "MainComm", "SubComm" and "PraiseList". DataAsyncTask
	 * appends to it, AsySavePublishMessage inserts or replaces entries, and the row delete handler
	 * removes them.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/**
	 * Set from newsDetail in initHeadView only when at least one comment loaded, and sent with
	 * every new comment.
	 */
	private String newsId;
	/**
	 * Total comment count as text. A blank value or the literal "null" is treated as 0 before
	 * incrementing.
	 */
	private String count;

	/**
	 * Taken from the "newsDetail" key of the load result and read for NEWS_ID, NEWS_TYPE and
	 * IS_USER_COMMENT.
	 */
	private Map<String, Object> newsDetail;

	/**
	 * Stays null until the first successful load or post, and each of those paths checks for null
	 * before it notifies.
	 */
	private CommentAdapter adapter;

	// 二级回复
	private String recommentId = "";
	/**
	 * These three, together with recommentId above and commentType below, are always written
	 * together by setCommentData. They keep their last values after a post, so the next send
	 * reuses the same target unless a reply tap changes it.
	 */
	private String reUserId = "";
	private String reUserNick = "";

	/**
	 * "00A" or "00C" makes a successful post insert the returned row at the top, and "00B"
	 * replaces the row at mainCommPosition. While it is still empty, a successful post changes
	 * neither the list nor count.
	 */
	private String commentType = "";
	private ImageView faceButtonImg,deleteFaceButton;
	private EditText commentContent;
	private RelativeLayout commentContainer, myCommentBlackLayout, reloadLayout,visitRl,faceContainer;
	private ImageView reloadImage;
	private ListView listView;
	private ButtonClickListener buttonClickListener;
	/**
	 * In this class only "0" (keyboard mode) and "1" (face panel shown by ButtonClickListener) are
	 * ever assigned.
	 */
	private String faceFlag = "0";// 表情按钮标志(0是初始，1是弹出键盘，2为弹出表情框)
	/**
	 * Read from the "comment_id" intent extra and sent to getMyCommentDetail.
	 */
	private String commId = "";

	private NewsSubCommentPopuWindow subCommPop;
	private NewsSubComment2PopuWindow subComm2Pop;
	/**
	 * Index in commentList of the row being replied to. The reply-button, sub-comment tap and
	 * nickname-span handlers each set it.
	 */
	private int mainCommPosition;
	/**
	 * Snapshot of the input text, taken when the overlay outside the input box is tapped.
	 */
	private String editText = "";

	/**
	 * Length after the latest edit, recorded in onTextChanged so that afterTextChanged can disable
	 * Send once the box is empty.
	 */
	int textSize = 0;

	/**
	 * 是否允许评论
	 */
	private Boolean isCommentEnable = true;

	boolean type = false;

    /**
     * 最小评论字数
     */
    public static final int MIN_COMMENT_SIZE = 6;
	/**
	 * 每条点赞人名显示最大数
	 *
	 */
	public static final int MAX_PRAISE_NICK_NUM = 10;

	/**
	 * Order matters: getInputData fills the expression lists before onResume builds the picker
	 * from them, and initView finds every view that DataAsyncTask's onPostExecute later touches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment_detail_layout);
		context = this;
		// 通过intent初始化信息
		getInputData();
		// 初始化界面控件
		initView();

		// 初始化下拉菜单
		subCommPop = new NewsSubCommentPopuWindow(context, null);
		// Both popups are created once with no parent view. The long-press handler calls
		// setParentView before each showPopu.
		subComm2Pop = new NewsSubComment2PopuWindow(context, null);

		// 默认加载数据
		new DataAsyncTask().execute("LOAD");
	}

	/**
	 * 获取上个Activity传过来的参数
	 */
	@SuppressWarnings("unchecked")
	private void getInputData() {
		// May be null when the extra is missing, and it is passed to the load call unchanged.
		commId = super.getIntent().getStringExtra("comment_id");
		// The Cache lists are built only while they are still null, and later screens reuse them.
		if (Cache.FACE_LIST == null) {
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		if (Cache.FACE_NEW_LIST == null) {
			Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
		}

		// 静态列表在每次创建界面时重新填充，避免重复累加
		expressionList.clear();
		expressionNewList.clear();
		// Older codes come first, then newer ones. msgConvert replaces codes in this order.
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		expressionNewList.addAll(Cache.FACE_NEW_LIST);
		// If both caches were empty lists, the codes are filled straight from fresh init calls
		// without touching Cache.
		if (expressionList == null || expressionList.size() == 0) {
			expressionList.addAll(InitExpression.initExpression());
			expressionList.addAll(InitNewExpression.initNewExpression());
		}
	}


	/**
	 * 初始化界面控件
	 */
	private void initView() {

		//标题
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("我的跟帖详情");
		moreButton = (ImageView) findViewById(R.id.more_button);
		moreButton.setVisibility(View.GONE);

		//评论总区域
		myCommentBlackLayout = (RelativeLayout) findViewById(R.id.my_comment_black_layout);
		// The empty-state layout stays hidden until initHeadView finds no comments.
		myCommentBlackLayout.setVisibility(View.GONE);
		// 评论列表
		listView = (ListView) findViewById(R.id.listView);
		// 加载失败时显示
		reloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
		reloadImage = (ImageView) findViewById(R.id.reload);
		visitRl = (RelativeLayout) findViewById(R.id.noVisitRl);
		faceContainer = (RelativeLayout) findViewById(R.id.faceContainer);

		// 表情部分的Tab键
		buttonClickListener = new ButtonClickListener();

		faceButtonImg = (ImageView) findViewById(R.id.faceButtonImg);
		faceButtonImg.setOnClickListener(buttonClickListener);
		commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
		commentContent = (EditText) findViewById(R.id.commentContent);
		// showCommentInput(null) leaves the current hint alone, shows the input, hides the face
		// panel and resets faceFlag. Returning false lets the EditText still handle the touch, for
		// example to place the cursor.
		commentContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCommentInput(null);
				return false;
			}
		});
		// The pager's adapter is only attached in onResume, once the grids exist.
		vpId = (ViewPager) findViewById(R.id.vp_id);
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());
		deleteFaceButton = (ImageView) findViewById(R.id.deleteFaceButton);
		// Backspace key of the face panel. It removes a whole expression code ending at the cursor
		// when one is there, otherwise a single character.
		deleteFaceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = commentContent.getSelectionStart();
				Editable edit = commentContent.getEditableText();
				String content_all = edit.toString();
				String content_forward = content_all.substring(0, index);
				Log.e("_____________", "content_all = " + content_all + "|content_forward = " + content_forward + "|");
				// Matches "[#" plus a two- or three-digit number without a leading zero plus "]",
				// so a code is 5 or 6 characters long, for example "[#12]" or "[#123]".
				String reg = "\\[#[1-9][0-9][0-9]?\\]";
				Log.e("_____________", reg);
				// A cursor at position 0 deletes nothing.
				if (index > 0) {
					boolean is_del_expression = false;
					Pattern p = Pattern.compile(reg);
					Matcher matcher = p.matcher(content_forward);
					// The search starts at index 0 when exactly 5 characters precede the cursor,
					// otherwise 6 back, so a 5- or 6-character code ending at the cursor can be
					// found. The match is then checked to end exactly at the cursor. For "ok[#12]"
					// (length 7) the search starts at 1, finds "[#12]" at 2, the suffix matches
					// and 5 characters go. For "[#12]x" the match "[#12]" is not the suffix, so
					// only "x" is deleted.
					if (content_forward.length() >= 5) {
						if (content_forward.length() == 5) {
							if (matcher.find(content_forward.length() - 5)) {
								String flag = matcher.group();
								if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
									is_del_expression = true;
									edit.delete(index - flag.length(), index);
								}
							}
						} else {
							if (matcher.find(content_forward.length() - 6)) {
								String flag = matcher.group();
								if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
									is_del_expression = true;
									edit.delete(index - flag.length(), index);
								}
							}
						}

					}
					// Fallback when no code ends at the cursor: one character is removed.
					if (!is_del_expression) {
						edit.delete(index - 1, index);
					}
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Touching the list closes an open face panel and the keyboard, and returning false keeps
		// normal scrolling. A failure such as getCurrentFocus returning null is caught and
		// printed.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(faceContainer.getVisibility()==View.VISIBLE){
					faceContainer.setVisibility(View.GONE);
					try {
				        //强制隐藏键盘
				        InputMethodManager imm = (InputMethodManager) MyCommentDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(MyCommentDetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);} catch (Exception e) {
					e.printStackTrace();}
				}
				return false;
			}
		});
		// For each edit, Android calls beforeTextChanged, then onTextChanged, then
		// afterTextChanged. Send is therefore made clickable first and switched off again only if
		// the resulting length is 0.
		commentContent.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textSize = s.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				btn_send.setClickable(true);
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (textSize == 0) {
					btn_send.setClickable(false);
				}
			}
		});
		// Tapping the overlay saves the text, hides the keyboard and overlay, and closes the input
		// bar. The typed text stays in the EditText for later.
		visitRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText = commentContent.getText().toString();
				hideCommentInput();
				if (StringUtils.isNotBlank(editText)) {
				}
				commentContainer.setVisibility(View.GONE);
			}
		});
		btn_send = (TextView) findViewById(R.id.btn_send);
		// Send starts disabled and the TextWatcher enables it once the box has text.
		btn_send.setClickable(false);
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A login is required first, otherwise toLogin is called. The trimmed text is
				// rejected when blank, then when shorter than MIN_COMMENT_SIZE; "  hello " trims
				// to 5 characters and gets the "at least six" toast.
				String userId = getUserId_2();
				if (userId != null && !"".equals(userId)) {
					String c = commentContent.getText().toString().trim();
					if (c != null && StringUtils.isBlank(c)) {
						Toast.makeText(getApplicationContext(), "不能发布空评论~~", Toast.LENGTH_SHORT).show();
					} else if (c != null && c.length() < MIN_COMMENT_SIZE) {
						Toast.makeText(getApplicationContext(), "评论最少六个字~~", Toast.LENGTH_SHORT).show();
					} else {
						//发表评论，调用接口
						savePublishMessage(c);
					}
				} else {
					toLogin(context);
				}
			}
		});
	}

	/**
	 * 异步操作，评论信息
	 */
	public class AsySavePublishMessage extends AsyncTask<String, Void, String> {
		/**
		 * c keeps the posted text so onPostExecute can check its length. map keeps the raw
		 * response for "res_msg" and "Comment" and stays null if the call throws.
		 */
		private String c;
		private Map<String, Object> map = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown before the request and dismissed at the end of onPostExecute whatever the
			// result.
			startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			c = params[0];

			Log.e("AsySavePublishMessage", c);
			try {
				// Sends the current reply target fields with the text. The location doubles become
				// strings by concatenation with "".
				map = api.newsComment(getUserId_2(),c, newsId,
						getUserNick(), serverResponse, reUserId,
						commentType, reUserNick, Cache.LOCATION_LONGITUDE
								+ "", Cache.LOCATION_LATITUDE + "",
						recommentId);
				// The response code becomes text. Any exception returns "1", so onPostExecute
				// takes the failure path and map may still be null there.
				return StringHelper.toString(map.get("res_code"));
			} catch (Exception e) {
				e.printStackTrace();
				return "1";
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			// The fallback message is used when map is null or empty. Otherwise the server's
			// res_msg is shown, on success and on failure.
			String msg = "发布失败!";
			if (map != null && !map.isEmpty()) {
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			if ("0".equals(result)) {
				// 上报评论任务完成
				if(c.length()>=5) {
					threadPool.execute(new Runnable() {
						@Override
						public void run() {

							try {
								sendTaskComplate(1,"620020");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				context.viewClick(context, "Event4_News_Commend");

				// The returned map goes into commentList as a row, so getView later reads
				// "MainComm", "SubComm" and "PraiseList" from it.
				Map<String, Object> comment = (Map<String, Object>) map.get("Comment");
				if ("00A".equals(commentType)
						|| "00C".equals(commentType)) {
					// 新评论插入列表顶部
					commentList.add(0, comment);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						// 延迟定位到新评论
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(1);
							}
						}, 300);
					} else {
						// The first post on a screen with no adapter yet creates and attaches one.
						adapter = new CommentAdapter();
						listView.setAdapter(adapter);
					}
					// 总评论数+1
					if (StringHelper.isBlank(count) || "null".equals(count)) {
						count = "0";
					}
					count = String.valueOf(Integer.parseInt(count)+1);
				}else if("00B".equals(commentType)){
					Log.e("mainCommPosition:", mainCommPosition+"");
					// The row the reply was written under is swapped for the server's version,
					// which carries the updated replies.
					if (mainCommPosition != -1) {
						// 替换被回复的主跟帖
						commentList.set(mainCommPosition, comment);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							// 延迟定位到该主跟帖
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(mainCommPosition);
								}
							}, 300);
						} else {
							adapter = new CommentAdapter();
							listView.setAdapter(adapter);
						}
					}
				}
				// Clearing the text runs the TextWatcher: before sets Send clickable, on records
				// length 0, and after disables it again. So Send ends up off, despite the line
				// just above.
				btn_send.setClickable(true);
                hideCommentInput();
				commentContent.setText("");
                commentContainer.setVisibility(View.GONE);
			}
			// The toast appears on both success and failure.
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
		}
	}

	// --------------------------------------------数据方法------------------------------------------
	private String serverResponse = "";
	/**
	 * 保存评论
	 *
	 * @param contString
	 */
	private void savePublishMessage(String contString) {
		// Posting runs in the background, and the result handling is in
		// AsySavePublishMessage.onPostExecute.
		new AsySavePublishMessage().execute(contString);
	}

	/**
	 * 无评论时显示空布局，否则显示评论列表
	 */
	private void initHeadView() {
		// With no comments, only the empty-state layout is shown. Otherwise newsDetail must be
		// non-null, since it is read for the comment switch and NEWS_ID.
		if (commentList.size() <= 0){
			myCommentBlackLayout.setVisibility(View.VISIBLE);
		} else {
			initCommentControl();
			listView.setVisibility(View.VISIBLE);
			newsId = StringHelper.convertToString(newsDetail.get("NEWS_ID"));
		}

	}

	/**
	 * 设置评论控制标识
	 */
	private void initCommentControl() {
		// "00A" enables replies and "00B" disables them. Any other value leaves the current flag,
		// which starts as true.
		if ("00A".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))) {
			isCommentEnable = true;
		} else if ("00B".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))) {
			isCommentEnable = false;
		}
	}

	/**
	 * 设置评论参数
	 *
	 * @param recommentId
	 * @param reUserId
	 * @param reUserNick
	 * @param commentType
	 */
	private void setCommentData(String recommentId, String reUserId, String reUserNick, String commentType) {
		// Sets all four reply target fields at once. Every caller in this class passes "00B" as
		// the type.
		this.recommentId = recommentId;
		this.reUserId = reUserId;
		this.reUserNick = reUserNick;
		this.commentType = commentType;
	}

	/**
	 * 隐藏评论框
	 */
	private void hideCommentInput() {
		// Hides the overlay, clears any "回复:" hint and closes the keyboard. Failures, such as no
		// focused view, are caught and printed.
		try {
			visitRl.setVisibility(View.GONE);
			commentContent.setHint("");

	        //强制隐藏键盘
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示评论框
	 */
	private void showCommentInput(String userNick) {
		// A non-blank nick is passed through hideMobileNumber and shown as the hint "回复:nick". An
		// empty string clears the hint, and null keeps it. The face panel is always closed and
		// faceFlag reset to "0".
		try {
			visitRl.setVisibility(View.VISIBLE);
			commentContainer.setVisibility(View.VISIBLE);
			commentContent.requestFocus();
			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
				commentContent.setHint("回复:" + userNick);
			} else if (userNick != null) {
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
	 * 表情面板数据
	 */
	private ViewPager vpId;
	/**
	 * Built together in onResume: lists holds one sublist per page, grids holds one GridView per
	 * page, and myPagerAdapter being non-null marks the panel as built.
	 */
	private List<List<Expression>> lists;
	private ArrayList<GridView> grids;
	private MyPagerAdapter myPagerAdapter;
	int columns = 8;// 表情列数
	int rows = 3;// 表情的行数
	/**
	 * Each grid shows 8 columns, and expressions are split into pages of 23.
	 */
	int pageExpressionCount = 23;// 每页表情数
	/**
	 * Splits expressionNewList into pages of pageExpressionCount. With 50 entries, a page closes
	 * at i = 23 and i = 46, and the last index 49 closes the final page, giving 23, 23 and 4. An
	 * empty list gives no pages, and a single entry gives one page.
	 */
	private List<List<Expression>> initGridViewData() {
		List<List<Expression>> lists = new ArrayList<List<Expression>>();
		List<Expression> list = null;
		for (int i = 0; i < expressionNewList.size(); i++) {
			if (i % (pageExpressionCount) == 0) {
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
			// The grids are built only on the first resume, so returning to the screen keeps the
			// existing pager.
			if (myPagerAdapter == null) {
				lists = initGridViewData();
				grids = new ArrayList<GridView>();
				// Padding and spacing come from dimension resources and are converted to int
				// pixels.
				int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
				int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
				int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
				for (int i = 0; i < lists.size(); i++) {
					List<Expression> l = lists.get(i);
					if (l != null) {
						// Each page gets its own GridView and ExpressionImageAdapter over that
						// page's sublist.
						GridView gv = new GridView(context);
						gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						gv.setNumColumns(columns);
						gv.setGravity(Gravity.CENTER);
						gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
						gv.setHorizontalSpacing(gv_spacing);
						gv.setVerticalSpacing(gv_spacing);
						ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(getApplicationContext(), l);
						gv.setAdapter(expressionImageAdapter);
						gv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								// The tapped expression is inserted at the cursor as its code
								// text, with an ImageSpan over it, so the text still carries the
								// code while the box shows the picture.
								Expression e = (Expression) gv.getItemAtPosition(arg2);
								Log.v("_____________", "点击表情_" + e.code);
								int index = commentContent.getSelectionStart();
								Editable edit = commentContent.getEditableText();
								String content_all = edit.toString();
								String content_forward = content_all.substring(0, index);
								Log.v("_____________", "content_all = " + content_all + "|content_forward = " + content_forward + "|");
								// Only entries with a drawable id of 0 or more are inserted. The
								// resource is decoded and scaled to a 50×50 pixel bitmap for the
								// span.
								if (e.getDrableId() >= 0) {
									Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
											e.drableId), 50, 50, true);
									ImageSpan imageSpan = new ImageSpan(context, bitmap);
									SpannableString spannableString = new SpannableString(e.code);
									spannableString.setSpan(imageSpan, 0, e.code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									// A cursor at the end of the text (or -1) appends, otherwise
									// the code is inserted in place.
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
	 * Back first closes an open face panel. Only a second press leaves the screen.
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
	 * 异步任务，加载数据
	 *
	 */
	private class DataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
		private String type = "";// 加载类型

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A loading dialog with no message covers the first load and each retry.
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			if (params != null && params.length > 0) {
				type = params[0];
			}
			IcityDataApi api = new IcityDataApi();
			try {
				// Returns null on any exception, which onPostExecute shows as the reload state.
				return api.getMyCommentDetail(commId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// On success, the "Comment" list and "newsDetail" map are taken from the result. On
			// null, the list is hidden and a spinning reload image is shown instead.
			if (result != null) {
				List<Map<String, Object>> temp = (List<Map<String, Object>>) result.get("Comment");
				newsDetail = (Map<String, Object>) result.get("newsDetail");

				if (temp != null) {
					// New rows are appended to commentList, not swapped for it. A null "Comment"
					// list adds nothing and leads to the empty state.
					commentList.addAll(temp);
				}
				initHeadView();

				if (adapter == null) {
					adapter = new CommentAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				// The reload icon spins 360 to 0 degrees around its centre every 500 ms, at a
				// linear rate, without end.
				reloadLayout.setVisibility(View.VISIBLE);
				RotateAnimation ra = new RotateAnimation(360, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setRepeatCount(Animation.INFINITE);// 设置重复次数
				ra.setDuration(500); // 时长
				LinearInterpolator lin = new LinearInterpolator();
				ra.setInterpolator(lin);// 不停顿
				reloadImage.startAnimation(ra);
				// Tapping the reload layout hides it, shows the list again and starts a fresh
				// DataAsyncTask.
				reloadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reloadLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						new DataAsyncTask().execute("LOAD");
					}
				});
				listView.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
		}
	}

	/**
	 * listview的适配器
	 *
	 */
	private class CommentAdapter extends BaseAdapter {

		// ----------------
		// 流程：
		// 将内容里的" "以及"\n"分别替换成"&nbsp;"、"<br/>"，然后使用Html.fromHtml解析转换后的内容
		// 对于表情，将表情编码替换为<img>标签，通过ImageGetter按表情的drawable资源id加载图片
		// ----------------

		int expression_wh = -1;

		/**
		 * 显示表情图片
		 * */
		final ImageGetter imageGetterResource = new ImageGetter() {
			// The source is the resource id that msgConvert wrote into each img tag. The drawable
			// is sized to an expression_wh square so it fits inline with the text.
			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				// 根据id从资源文件中获取图片对象
				Drawable drawable = getApplicationContext().getResources().getDrawable(rId);
				drawable.setBounds(0, 0, expression_wh, expression_wh);
				return drawable;
			}
		};

		public CommentAdapter() {
			super();
			// The icon size is read once from a dimension resource for every inline expression in
			// this adapter.
			expression_wh = (int) getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
		}

		// 用于替换特殊符号
		private String replaceSpaceToCode(String str) {
			// Blank input gives "". Otherwise TextUtils.htmlEncode escapes characters such as <
			// and &, and then spaces and newlines are turned into HTML so that Html.fromHtml keeps
			// them. "a  b\nc" becomes "a&nbsp;&nbsp;b<br/>c".
			String rt = "";
			if(StringUtils.isNotBlank(str)){
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}

		private boolean isUserPraisedThisComment(String UserID , List<Map<String, Object>> praiseList) {
			if (praiseList != null) {
				for (int i = 0; i <= praiseList.size(); i++) {
					String tempid = StringHelper.convertToString(praiseList.get(i).get("USER_ID"));
					if (UserID.equals(tempid)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * True when the given comment id is among the COM_ID values recorded after praises on this
		 * screen.
		 */
		private boolean isUserPraisedThisComment(String commId) {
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

		/**
		 * Joins up to MAX_PRAISE_NICK_NUM nicknames with "、", masks each with hideMobileNumber,
		 * shows blank ones as "oo", and adds "..." when the list is longer. With 12 entries, the
		 * first 10 names are joined and "..." follows. A null or empty list gives "".
		 */
		private String reorganizePraiseNick(List<Map<String, Object>> praiseList) {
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
				if (praiseList.size() > MAX_PRAISE_NICK_NUM){
					result += "...";
				}
			}
			return result;
		}




		/**
		 * Each expression code in the text is replaced with an img tag whose src is its drawable
		 * id, for the ImageGetter to resolve.
		 */
		private String msgConvert(String content) {
			for (int i = 0; i < expressionList.size(); i++) {
				content = content.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
			}
			return content;
		}

		@Override
		public int getCount() {
			// An empty list still reports one item, so getView can show the placeholder row.
			return (commentList == null || commentList.size() == 0) ? 1 : commentList.size();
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
		 * Builds a full comment row: header, content, praise count and names, reply list, images
		 * and their handlers. The click handlers capture position and the row's maps as they were
		 * at bind time.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			View view;
			if (commentList == null || commentList.size() == 0) {
				view = View.inflate(context, R.layout.empty_my_comment_view_layout, null);
				view.setTag(null);
			} else {
				// The placeholder row has a null tag. Such a view is dropped here so it is never
				// reused as a comment row.
				if (convertView != null && convertView.getTag() == null) {
					convertView = null;
				}
				// 获取评论主体消息
				final Map<String, Object> commentMap = commentList.get(position);
				Map<String, Object> mainComment = (Map<String, Object>) commentMap.get("MainComm");
				final List<Map<String, Object>> subComments = (List<Map<String, Object>>) commentMap.get("SubComm");
				final List<Map<String, Object>> praiseList = (List<Map<String, Object>>) commentMap.get("PraiseList");
				final ViewHolder holder;
				// A new row view is inflated once, its child views are cached in a ViewHolder, and
				// the holder is kept in the tag for reuse.
				if (convertView == null) {
					view = View.inflate(context, R.layout.item_my_comment_detail_layout,
							null);
					holder = new ViewHolder();
					// 评论人头像
					holder.headView = (ImageView) view.findViewById(R.id.user_head_img);
					// 评论人昵称
					holder.nickName = (TextView) view.findViewById(R.id.user_nick_tv);
					// 评论时间
					holder.time = (TextView) view.findViewById(R.id.comment_time_tv);
					// /删除评论
					holder.delTv = (TextView) view.findViewById(R.id.comment_del_tv);
					// 评论内容
					holder.content = (TextView) view.findViewById(R.id.comment_content_tv);
					// 点赞数
					holder.likeCount = (TextView) view.findViewById(R.id.comment_like_count_tv);
					//附属评论 ListView
					holder.subCommentList = (NoScrollListView) view.findViewById(R.id.sub_comment_list);
					// 图片
					holder.imageLL = (LinearLayout) view.findViewById(R.id.image_line1);
					holder.image11 = (ImageView) view.findViewById(R.id.image11);
					holder.image12 = (ImageView) view.findViewById(R.id.image12);
					holder.image13 = (ImageView) view.findViewById(R.id.image13);
					//分割线
					holder.line = (TextView) view.findViewById(R.id.line);
					holder.lineMain = (TextView) view.findViewById(R.id.main_comment_line);
					//点赞按钮的点击响应
					holder.commentLikeRl = (FrameLayout) view.findViewById(R.id.comment_like_layout);
					//评论按钮
					holder.replyMainCommnetBtn = (FrameLayout) view.findViewById(R.id.comment_reply_maincommmnt_btn);
					holder.subCommnetFrame = (RelativeLayout) view.findViewById(R.id.sub_comment_frame);
					holder.praiseNickFrame = (RelativeLayout) view.findViewById(R.id.praise_nick_frame);
					holder.praiseNickText = (TextView) view.findViewById(R.id.praise_nick_text);
					holder.replyText = (TextView) view.findViewById(R.id.comment_reply_maincommmnt_text);
					holder.NewsDetailButtonLayout = (RelativeLayout) view.findViewById(R.id.my_comment_news_detail_button_layout);

					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}

				// 评论人头像
				holder.headView.setBackgroundResource(R.drawable.head_default);
				holder.headView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
				//评论和用户为当前用户或为管理员时 出现删除按钮
				if ((StringHelper.isNotBlank(userId) && StringHelper.isNotBlank(getUserId_2()) && userId.equals(getUserId_2())) || isAdmin()) {
					holder.delTv.setVisibility(View.VISIBLE);
				} else {
					holder.delTv.setVisibility(View.GONE);
				}
				//删除按钮，点击删除评论
				holder.delTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.showConfirm(new ConfirmInterface() {
							@Override
							public void confirm() {
								new AsyncTask<Void, Void, String>(){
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
											map = api.deleteComment(getUserId_2(),
													StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")));
											return StringHelper.toString(map.get("res_code"));
										} catch (Exception e) {
											e.printStackTrace();
											return "1";
										}
									}
									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {
											Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
											commentList.remove(position);
											adapter.notifyDataSetChanged();
										} else if (map != null) {
											Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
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

				// The last row hides its bottom divider but keeps its space, since the line is
				// INVISIBLE rather than GONE.
				if (position == commentList.size() - 1) {
					holder.line.setVisibility(View.INVISIBLE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
				// 评论人昵称
				String userNick = StringHelper.convertToString(mainComment.get("USER_NAKE"));
				if (StringHelper.isNotBlank(userNick)) {
					userNick = StringHelper.hideMobileNumber(userNick);
				}
				holder.nickName.setText(userNick);
				// When the commenter's id equals this fixed id, the nickname is drawn in
				// nav_selected_color_new instead of app_title_color. TextSpanClick applies the
				// same check to reply nicknames.
				if("40280893491cea9701492b89aef50028".equals(userId)){
					holder.nickName.setTextColor(getResources().getColor(R.color.nav_selected_color_new));
				}else{
					holder.nickName.setTextColor(getResources().getColor(R.color.app_title_color));
				}
				// 评论时间
				String time = StringHelper.convertToString(mainComment.get("CREATE_TIME"));
				// The raw CREATE_TIME text is turned into display form by TimerConversStrHelper.
				holder.time.setText(TimerConversStrHelper.getTimeStr(time));
				// 评论内容
				// ----------------------------------------------------------
				// 对评论内容进行html转义
				String content = StringHelper.convertToString(mainComment.get("CONTENT"));
				// Escaping runs before the expression codes are swapped for img tags, so only
				// those tags reach Html.fromHtml as markup.
				content = msgConvert(replaceSpaceToCode(content));
				Spanned result = Html.fromHtml(content, imageGetterResource, null);
				// ----------------------------------------------------------
				holder.content.setText(result);

				// 已删除评论提示
				String state = StringHelper.convertToString(mainComment.get("STATE"));
				// Any STATE other than "00A" colours the content red_text.
				if (!"00A".equals(state)) {
					holder.content.setTextColor(getResources().getColor(R.color.red_text));
				} else {
					holder.content.setTextColor(getResources().getColor(R.color.blackCC));
				}
				// 评论
				holder.content.setText(result);
				// Copying puts the raw CONTENT text, with expression codes and no HTML, on the
				// clipboard. It is read from commentList at the captured position when pressed.
				// Returning false leaves the long press unconsumed.
				holder.content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						final String contentTemp = StringHelper.convertToString(((Map<String, Object>) commentList.get(position).get("MainComm"))
								.get("CONTENT"));
						final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(context, arg0);
						mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mainCommPopw.dismiss();
								ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(contentTemp);
							}
						});
						return false;
					}
				});
				// 点赞
				int praiseNumTemp = Integer.valueOf(StringHelper.convertToString(mainComment.get("PRAISE_NUM")));
				if (praiseNumTemp > 99) {
					holder.likeCount.setText("99+赞");
				} else if (praiseNumTemp < 10) {
					holder.likeCount.setText(" " + praiseNumTemp + "赞 ");
				} else {
					holder.likeCount.setText(praiseNumTemp + " 赞");
				}

				// 执行是否已经点赞功能
				if (userLikeList.size() != 0 && !StringHelper.isBlank(getUserId_2())) {
					if (isUserPraisedThisComment(StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")))) {
						holder.likeCount.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
						holder.likeCount.setTextColor(Color.rgb(255, 102, 0));
					} else {
						// 设置前景色
						holder.likeCount.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
						holder.likeCount.setTextColor(Color.rgb(187, 187, 187));
					}
				}

				// Replies disabled for this news item grey out the reply label. The reply handler
				// below then shows a toast instead of opening the input.
				if (!isCommentEnable) {
					holder.replyText.setTextColor(Color.rgb(187, 187, 187));
					holder.replyText.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
				}
				// 跟帖回复
				holder.replyMainCommnetBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isCommentEnable) {
							// 刷新数据内容
							setCommentData(StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")),
									StringHelper.convertToString(mainComment.get("USER_ID")),
									StringHelper.convertToString(mainComment.get("USER_NAKE")), "00B");
							mainCommPosition = position;// 保存主跟帖的位置用于获取子评论列表
							showCommentInput(StringHelper.convertToString(mainComment.get("USER_NAKE")));
						} else {
							Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// 点赞的实现逻辑
				// --------------------------------------------------------------------------------------------
				final ViewHolder holder1 = holder;
				// Praising needs a logged-in user and a network connection. Otherwise it goes to
				// login or to network settings and sends nothing.
				holder.commentLikeRl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断登陆以及网络信息
						if (StringHelper.isBlank(MyCommentDetailActivity.this.getUserId_2())) {
							MyCommentDetailActivity.this.toLogin(context);
						} else if (!context.getNetWorkState()) {
							MyCommentDetailActivity.this.context.setNetConnection(MyCommentDetailActivity.this.context);
							return;
						}else {
							// ----------
							// 种种条件已满足
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;
								@Override
								protected String doInBackground(Void... params) {
									IcityDataApi api = new IcityDataApi();
									try {
										// The praise request sends the comment id and its
										// COMMENT_TYPE, and any exception becomes code "1".
										map = api.praiseMessage(getUserId_2(),
												StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")),
												StringHelper.convertToString(mainComment.get("COMMENT_TYPE")));
										return StringHelper.toString(map.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
										return "1";
									}
								}

								@Override
								protected void onPostExecute(String result) {
									if ("0".equals(result)) {
										// On success the count goes up by one and is displayed
										// with the same rules as on bind. 99 becomes 100 and shows
										// "99+赞". The new number is written back into the row map
										// so a rebind shows it.
										int count = StringHelper.convertToInt(mainComment.get("PRAISE_NUM"));
										String praiseNumStr;
										// 赞数+1，超过99显示为99+赞
										if (++count > 99) {
											praiseNumStr = "99+赞";
										} else if (count < 10) {
											praiseNumStr = " " + count + "赞 ";
										} else {
											praiseNumStr = count + " 赞";
										}
										holder1.likeCount.setText(praiseNumStr);
										((Map<String, Object>) commentList.get(position).get("MainComm")).put("PRAISE_NUM", count);
										holder1.likeCount.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
										holder1.likeCount.setTextColor(Color.rgb(255, 102, 0));

										// 将COM_ID添加到userLikeList中
										Map<String, String> temp2 = new HashMap<String, String>();
										temp2.put("COM_ID", mainComment.get("INU_COMMENT_ID").toString());
										userLikeList.add(temp2);

										// 对点赞人昵称进行组织
										// 判断显示控件的相关逻辑
										if (holder1.lineMain.getVisibility() == View.GONE) {
											holder1.lineMain.setVisibility(View.VISIBLE);
										}
										//对昵称List加入该昵称
										Map<String, Object> temp = new HashMap<String, Object>();
										temp.put("USER_ID", getUserId_2());
										temp.put("USER_NICK", getUserNick());
										// If the names line was hidden, it is shown with only the
										// current user's masked nick, without adding to
										// praiseList. Otherwise the user is appended to praiseList
										// and the whole line is rebuilt.
										if (holder1.praiseNickFrame.getVisibility() == View.GONE) {
											holder1.praiseNickFrame.setVisibility(View.VISIBLE);
											String tempNick = context.getUserNick();
											if (StringHelper.isNotBlank(tempNick)) {
												tempNick = StringHelper.hideMobileNumber(tempNick);
											} else {
												tempNick = "oo";
											}
											holder1.praiseNickText.setText(tempNick);
										} else {
											praiseList.add(temp);
											holder1.praiseNickText.setText(reorganizePraiseNick(praiseList));
										}
									} else if (map != null) {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						}
					}
				});
				// --------------------------------------------------------------------------------------------
				// 评论人头像
				String imageUrl = StringHelper.convertToString(mainComment.get("HEAD_IMG"));
				// A non-blank HEAD_IMG is loaded as a circle crop with default_photo as
				// placeholder and error image. A blank value loads default_photo, also cropped.
				if (StringUtils.isNotBlank(imageUrl)){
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
				// TOPIC_IMAGE is a comma-separated list of URLs, and blank means none. The viewer
				// gets copies with "list" replaced by "small", while the thumbnails load the URLs
				// unchanged.
				String imgs = StringHelper.convertToString(mainComment.get("TOPIC_IMAGE"));
				String[] imgArray = StringHelper.isBlank(imgs)? new String[0] : imgs.split(",");
				int length = imgArray.length;
				final ArrayList<String> imgList = new ArrayList<String>();
				for (String string : imgArray) {
					string = string.replaceAll("list", "small");
					imgList.add(string);
				}
				// With one to three URLs, that many thumbnails are shown in order and the rest
				// become INVISIBLE. With no URLs, the whole row of images is hidden.
				if (length <= 0) {
					holder.imageLL.setVisibility(View.GONE);
				} else if (length <= 3) {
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
				// Each thumbnail opens ImageViewClickActivity with the full list and its own
				// index, "0", "1" or "2", as text, plus a fade transition.
				holder.image11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "0");
						bundle.putString("from", "topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});
				holder.image12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "1");
						bundle.putString("from", "topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});
				holder.image13.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "2");
						bundle.putString("from", "topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});
				// -------------------------------------------------------------------
				// 点赞功能 --------------------------------------------------------------------
				/** 显示昵称 */
				if (praiseList != null && praiseList.size() > 0) {
					holder.praiseNickFrame.setVisibility(View.VISIBLE);
					holder.lineMain.setVisibility(View.VISIBLE);
					holder.praiseNickText.setText(reorganizePraiseNick(praiseList));
				} else {
					holder.praiseNickFrame.setVisibility(View.GONE);
					if (subComments != null && subComments.size() > 0){
						holder.lineMain.setVisibility(View.VISIBLE);
					} else {
						holder.lineMain.setVisibility(View.GONE);
					}
				}

				// 回复功能
				// -------------------------------------------------------------------------------
				if (subComments != null && subComments.size() > 0) {
					holder.subCommnetFrame.setVisibility(View.VISIBLE);
					final NewsSubCommentAdapter subAdapter = new NewsSubCommentAdapter(subComments, imageGetterResource, position);
					holder.subCommentList.setAdapter(subAdapter);
					// Tapping a reply, when allowed, targets that reply's RE_COMMENT_ID and author
					// with type "00B" and stores this row's position.
					holder.subCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
							if (isCommentEnable) {
								Map<String, Object> comment = subComments.get(position1);
								setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")),
										StringHelper.convertToString(comment.get("USER_ID")),
										StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
								showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
								mainCommPosition = position;// 保存主跟帖的位置用于获取子评论列表
							}
						}
					});
					// The long-pressed reply decides the popup: copy and delete for its author or
					// an admin (both ids non-blank), copy only for everyone else.
					holder.subCommentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							Log.e("onItemLongClick", "========" + position);
							final Map<String, Object> comment = subComments.get(position);
							final String userId = StringHelper.convertToString(comment.get("USER_ID"));
							if ((!StringHelper.isBlank(userId) && !StringHelper.isBlank(MyCommentDetailActivity.this.getUserId_2()) && userId.equals(MyCommentDetailActivity.this.getUserId_2()))
									|| (!StringHelper.isBlank(userId) && !StringHelper.isBlank(MyCommentDetailActivity.this.getUserId_2()) && MyCommentDetailActivity.this.isAdmin())) {
								subCommPop.setParentView(view);
								subCommPop.showPopu();
								subCommPop.setOnCopyClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										subCommPop.dismiss();
										String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
										//获取剪贴板管理器：
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(contentTemp);
										Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
									}
								});
								// After confirmation, the reply is deleted by INU_COMMENT_ID. On
								// success it is removed from the shared SubComm list and the sub
								// adapter refreshed.
								subCommPop.setOnDelClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										subCommPop.dismiss();

										context.showConfirm(new ConfirmInterface() {
											@Override
											public void confirm() {
												new AsyncTask<Void, Void, String>(){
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
															map = api.deleteComment(getUserId_2(),
																	StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
															return StringHelper.toString(map.get("res_code"));
														} catch (Exception e) {
															e.printStackTrace();
															return "1";
														}
													}
													@Override
													protected void onPostExecute(String result) {
														if ("0".equals(result)) {
															Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															// Once the last reply is gone, the reply frame is
															// hidden, and so is the divider if no praise names
															// are shown.
															subComments.remove(position);
															subAdapter.notifyDataSetChanged();
															if (subComments.size() <= 0){
																if (holder1.praiseNickFrame.getVisibility() == View.GONE) {
																	holder1.lineMain.setVisibility(View.GONE);
																}
																holder1.subCommnetFrame.setVisibility(View.GONE);
															}

														} else if (map != null) {
															Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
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
							} else {
								//弹出二级跟帖的复制功能
								subComm2Pop.setParentView(view);
								subComm2Pop.showPopu();
								subComm2Pop.setOnCopyClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										subComm2Pop.dismiss();
										String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
										//获取剪贴板管理器：
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(contentTemp);
										Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
									}
								});
							}
							// Returning true consumes the long press, so the item click that
							// starts a reply does not also fire.
							return true;
						}
					});
				} else {
					if (holder.lineMain.getVisibility() == View.GONE) {
						holder.lineMain.setVisibility(View.GONE);
					}
					holder.subCommnetFrame.setVisibility(View.GONE);
				}

				// Opens the news item from newsDetail's NEWS_ID and NEWS_TYPE, tagged with
				// JUMP_FROM.
				holder.NewsDetailButtonLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						String newsId = StringHelper.convertToString(newsDetail.get("NEWS_ID"));
						String newsType = StringHelper.convertToString(newsDetail.get("NEWS_TYPE"));
						IndexNewsNew news = new IndexNewsNew();
						news.setNewsType(newsType);
						news.setId(newsId);
						context.openNewsDescNew(context, news, JUMP_FROM, "");
					}
				});
			}
			return view;
		}

		// 评论排版的ViewHolder
		private class ViewHolder {
			LinearLayout imageLL;
			TextView line, lineMain, content, praiseNickText, likeCount, replyText;
			TextView nickName, time, delTv;
			ImageView image11, image12, image13;
			ImageView headView;// 头像的图片
			private FrameLayout commentLikeRl, replyMainCommnetBtn;
			NoScrollListView subCommentList;
			private RelativeLayout subCommnetFrame, praiseNickFrame, NewsDetailButtonLayout;
		}
	}

	// 二级列表
	public class NewsSubCommentAdapter extends BaseAdapter {
		/**
		 * Index of the owning row in commentList. TextSpanClick copies it into mainCommPosition so
		 * a reply replaces the right row.
		 */
		private int mainPosition = 0;
		private List<Map<String, Object>> subComments;
		private ImageGetter imageGetterResource;

		/**
		 * Keeps the caller's list reference. Removing an entry from the outer delete handler
		 * changes the same list this adapter reads, before notifyDataSetChanged.
		 */
		public NewsSubCommentAdapter(List<Map<String, Object>> subComments,
									 ImageGetter imageGetterResource, int mainPosition) {
			super();
			this.subComments = subComments;
			this.imageGetterResource = imageGetterResource;
			this.mainPosition = mainPosition;
		}

		private String replaceSpaceToCode(String str) {
			String rt = "";
			if(StringUtils.isNotBlank(str)){
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}

		private String msgConvert(String content) {
			for (int i = 0; i < expressionList.size(); i++) {
				content = content.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each reply is shown as one styled line in recommentContentTv: coloured, clickable
			// nicknames followed by the HTML-rendered content.
			final Map<String, Object> comment = subComments.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_news_sub_comment_layout, null);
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
			String content = StringHelper.convertToString(comment.get("CONTENT"));
			content = msgConvert(replaceSpaceToCode(content));
			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			if (StringHelper.isNotBlank(reUserNick)) {
				reUserNick = StringHelper.hideMobileNumber(reUserNick);
			}
			// A blank author becomes "喵星人" and blank content becomes "回复内容被喵星人吃了". A blank
			// replied-to nick stays empty.
			if (StringHelper.isBlank(userNick)) {
				userNick = "喵星人";
			}
			if (StringHelper.isBlank(content)) {
				content = "回复内容被喵星人吃了";
			}
			// The separator " 回复 " is 4 characters, so the second nick starts at userNick.length()
			// + 4. For "Tom 回复 Ann: ", "Tom" covers 0–3 and "Ann" covers 7–10. Each nick range
			// gets both a colour span and a TextSpanClick.
			SpannableString ss = new SpannableString(userNick + " 回复 " + reUserNick + ": ");
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)),
					0, userNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)),
					userNick.length() + 4, userNick.length() + reUserNick.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(true, comment), 0, userNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(false, comment), userNick.length() + 4, userNick.length() + reUserNick.length() + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//---------------------------------------------------------
			// 对评论内容进行html转义
			Spanned result = Html.fromHtml(content, imageGetterResource, null);
			//----------------------------------------------------------
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);
			ssb.append(result);
			viewHolder.recommentContentTv.setText(ssb);
			// 使昵称上的点击生效
			viewHolder.recommentContentTv.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod.getInstance());
			return convertView;
		}

		// 超链接文本点击类
		private final class TextSpanClick extends ClickableSpan {
			/**
			 * true marks the author's span and false the replied-to user's span. comment is that
			 * reply's map.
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
				if (status) {
					setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")),
							StringHelper.convertToString(comment.get("USER_ID")),
							StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
					mainCommPosition = mainPosition;// 保存主跟帖的位置用于获取子评论列表
				} else {
					setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")),
							StringHelper.convertToString(comment.get("RE_USER_ID")),
							StringHelper.convertToString(comment.get("RE_USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment.get("RE_USER_NAKE")));
					mainCommPosition = mainPosition;// 保存主跟帖的位置用于获取子评论列表
				}
			}
		}

		// 跟帖排版的holder
		private class ViewHolder {
			public TextView commentUserNickTv;// 主评论用户名
			public TextView commentReplyTv;// 回复
			public TextView reCommentUserNickTv;// 被评论用户昵称
			public NoFocusableTextView recommentContentTv;// 回帖内容
		}
	}

	//表情部分的Tab键
	private class ButtonClickListener implements View.OnClickListener {
		/**
		 * Toggles between keyboard and face panel on each tap of the face button, and swaps the
		 * button icon to match.
		 */
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// From keyboard mode, the keyboard is hidden and the panel appears 200 ms after that
			// request rather than at once. faceFlag becomes "1".
			if (faceFlag.equals("0")) {
				//隐藏键盘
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
				//显示键盘
				commentContent.requestFocus();
				imm.showSoftInput(commentContent, 0);
				faceButtonImg.setImageResource(R.drawable.news_face_icon);
				faceContainer.setVisibility(View.GONE);
				faceFlag = "0";
			}
		}
	}


}

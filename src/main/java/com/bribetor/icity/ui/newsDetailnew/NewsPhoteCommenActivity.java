/*
 * Shows the comment thread of one photo news item, named by the news_id extra, and lets the user
 * collect, share, praise, reply to, shield, delete and post comments. DataAsyncTask fetches the
 * news detail and pages of comments into commentList, which CommentAdapter renders, with one
 * NewsSubCommentAdapter per row for its replies. A reply records its target through setCommentData
 * into commentType, recommentId, reUserId and reUserNick, and AsySavePublishMessage later sends
 * these fields. Attached pictures come from Bimp.drr or picker results, pass through
 * newCompressImage into compressArrayList, and GridAdapter shows them. When pictures are attached,
 * HttpMultipartPost uploads them first, and its response body, kept in serverResponse, is sent
 * with the comment.
 */
package com.bribetor.icity.ui.newsDetailnew;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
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
import com.bribetor.icity.http.CustomMultipartEntity;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.ui.newsinfo.NewsMainCommentPublishActivity;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.ui.picselected.PicListActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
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
* 图集新闻评论
*/
public class NewsPhoteCommenActivity extends BaseActivity{
	/**
	 * 最多显示赞的人的个数
	 */
	public static final int MAX_PRAISE_NICK_NUM = 10;
	
	/**
	 * Request code for the camera intent started by photo(). onActivityResult accepts the shot
	 * only when this code comes back with RESULT_OK.
	 */
	private static final int TAKE_PICTURE = 0x000000; 

	/**
	 * Extra key under which a picker or the preview screen returns its list of picture paths.
	 */
	public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";
	/**
	 * onActivityResult takes an added picture list only when both the request code and the result
	 * code equal this value.
	 */
	public static final int     RESULT_PICS_OK_CODE = 202;
	/**
	 * Request code used by startPhotoView. A matching result replaces compressArrayList with the
	 * list the preview screen hands back.
	 */
	public static final int     RESULT_PICS_VIEW_CODE = 203;
	
	/** 正则：手机号 */
    private static final String REGEX = "^1[3|4|5|7|8][0-9]\\d{8}$";
    
	/**
	 * 最小评论长度
	 */
	public static final int MIN_COMMENT_SIZE = 6;

	/**
	 * The same object as this activity, typed as BaseActivity so the inner classes can reach its
	 * helpers: user id, login redirect, event logging, loading dialogs and confirm dialogs.
	 */
	private BaseActivity context;
	/**
	 * 评论内容列表
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/**
	 * Comment total kept as a decimal string. Posting and deleting parse it, add or subtract one
	 * and store it back, and setCommentCount turns it into the badge text.
	 */
	private String count;// 评论数
	private ImageView moreButton;// 右上角更多
	private RelativeLayout commentClickFrame; // 评论框
	private RelativeLayout commentCountRl;
	private RelativeLayout newsCommentFrame;// 下方评论按钮
	private RelativeLayout newsCollectiFrame;
	private RelativeLayout newsShareFrame;
	private TextView commentCountTv;
	private ImageView commentClickTv;
	private ImageView newsCollectBtn, newsShareBtn;
	private RelativeLayout commentContainer;
	private ImageView faceButtonImg,picButtonImg;
	private RelativeLayout faceContainer;
	/**
	 * Static, so every instance of this screen shares it. msgConvert scans all its codes to swap
	 * them for img tags, which is why it holds both the old and the new faces.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	/**
	 * Holds only the new faces. initGridViewData cuts it into the picker pages.
	 */
	public static List<Expression> expressionNewList = new ArrayList<Expression>();
	private ImageView deleteFaceButton;
	private RelativeLayout picListLayout;
	/**
	 * 文章id
	 */
	private String newsId;// 文章id
	/**
	 * Divider shown in place of the comment input while the input panel is hidden, and hidden
	 * again while the panel is open.
	 */
	private View commentLine;// 评论无数据时分割线
	private TextView btn_send; // 发送按钮
	private GridView noScrollgridview;
	private GridAdapter gridAdapter;
	/**
	 * Picker grid shape: 8 columns by 3 rows gives the 24 faces per page held in
	 * pageExpressionCount.
	 */
	int columns = 8 ; 
	int rows = 3 ;
	private RelativeLayout newsCommentLayout;
	/**
	 * Page size that initGridViewData uses to split expressionNewList. It matches columns times
	 * rows, 8 × 3 = 24.
	 */
	int pageExpressionCount = 24 ;//表情传view的每个页面最多容量
	/**
	 * "Load more" footer. It is attached only while the last page returned a full pageSize of
	 * comments.
	 */
	private View footView;
	private ListView listView;
	/**
	 * Faces split into pages. onResume fills it once, when the pager adapter does not exist yet.
	 */
	private List<List<Expression>> lists ;
	/**
	 * One GridView per face page, handed to MyPagerAdapter.
	 */
	private ArrayList<GridView> grids ; 
	
	private ViewPager vpId ; 
	private MyPagerAdapter myPagerAdapter ; 
	
	/**
	 * Set as the list's empty view. It shows only until CommentAdapter is attached, because that
	 * adapter's getCount never returns less than 1.
	 */
	private RelativeLayout noData; // 无数据时
	private CommentAdapter adapter;
	/**
	 * 分页时每次给后台的数据条数
	 */
	private Integer pageSize;
	/**
	 * Gate for paging. onPreExecute clears it so a second scroll to the bottom does not start an
	 * overlapping request. It is set again when a full page arrives or when a request fails.
	 */
	private boolean loadFlag = true;
	/**
	 * Text that was in the input when the overlay was tapped to close the panel.
	 */
	private String editText = "";
	private EditText commentContent;
	
	private RelativeLayout reloadLayout;
	private ImageView reloadImage;
	// 右侧按钮 更多功能
	private NewsTopMorePopuWin win;
	private String newsTitle;// 新闻标题
	private String shareUrl;
	/**
	 * Length of the input after the latest edit. afterTextChanged reads it to disable the send
	 * button once the field is empty.
	 */
	int textSize = 0;
	/**
	 * Screen size in pixels. GridAdapter sizes its cells from screenWidth, and newCompressImage
	 * refreshes both before sampling.
	 */
	private int screenHeight;
	private int screenWidth;
	/**
	 * 头部导航标题
	 */
	private TextView centerTitle;
	
	private Map<String, Object> newsDetail;
	/**
	 * "0" means the keyboard is the active input and "1" means the face panel is.
	 * ButtonClickListener flips it, and showCommentInput resets it to "0".
	 */
	private String faceFlag = "0";

	private ButtonClickListener buttonClickListener; 
	private NewsSubCommentPopuWindow subCommPop;
	private NewsSubComment2PopuWindow subComm2Pop;
	private NewsSubComment3PopuWindow subComm3Pop;
	private NewsSubComment4PopuWindow subComm4Pop;
	/**
	 * For a top-level reply this is the main comment's id. For a tap on a sub-comment it is that
	 * sub-comment's RE_COMMENT_ID. AsySavePublishMessage sends it as the last argument of
	 * newsComment.
	 */
	private String recommentId="";//日常状态下是评论Id;二级评论时都是一级评论id
	
	
	/**
	 * User being replied to. It is sent with the comment and stays empty until setCommentData
	 * runs.
	 */
	private String reUserId="";
	
	/**
	 * Nick of the user being replied to, sent with the comment.
	 */
	private String reUserNick="";
	/**
	 * Overlay shown while the input panel is open. Tapping it closes the panel.
	 */
	private RelativeLayout visitRl;
	
	private String commentType="";//00A日常状态下;00B回复二级消息状态;00C拍照发图片评论时
	/**
	 * "1" when the news item is in the user's collection. Each LOAD or page result refreshes it,
	 * and a successful collect click flips it.
	 */
	private String isColl = "0";
	
	/**
	 * The last bitmap decoded by newCompressImage. The next call recycles it before decoding
	 * again, so only one decoded picture is kept at a time.
	 */
	private SoftReference<Bitmap> bitMap = null;
	/**
	 * Temporary holder for picker results in onActivityResult. newCompressImage resets it to a new
	 * empty list.
	 */
	ArrayList<String> tmpArrayList = new ArrayList<String>();
	/**
	 * Paths of the pictures that will be uploaded. A GIF is the user's own file; any other picture
	 * is a JPEG copy in the external cache dir. GridAdapter shows at most three entries, and its
	 * add cell is the index equal to the list's size.
	 */
	ArrayList<String> compressArrayList = new ArrayList<String>();
	/**
	 * COM_ID entries for comments the user praised in this screen. It is filled only by the praise
	 * handler, and getView reads it to draw the praised style.
	 */
	private List<Map<String, String>> userLikeList= new ArrayList<Map<String,String>>();
	/**
	 * Index in commentList of the main comment being replied to. A successful 00B post replaces
	 * the row at this index with the comment the server returns.
	 */
	private int mainCommPosition;
	/**
	 * File path given to the camera as its output. It is added to Bimp.drr when the camera returns
	 * RESULT_OK.
	 */
	private String path = "";
	/**
	 * Set by savePublishMessage to choose between the multipart upload followed by the post, and
	 * the plain post.
	 */
	boolean type=false;
	/**
	 * Body returned by the picture upload, sent as one argument of newsComment. savePublishMessage
	 * resets it to "", so a text-only comment sends an empty value.
	 */
	private String serverResponse="";
	
	/**
	 * Order matters here. Screen metrics are read first, because GridAdapter cells, created in
	 * initView, are sized from screenWidth. getInputData fills the face lists that onResume later
	 * pages. The LOAD task then fetches the news detail together with the first page of comments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_news_comments);
		context=this;
		// Width and height in pixels of the default display, used to size the picture cells.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		getInputData();
		// 初始化view
		initView();
    	// Published through Cache while this screen lives. onDestroy sets it back to null. The
    	// LOAD task is started right after.
    	Cache.context = this;
		// 异步获取页面内容
		new DataAsyncTask().execute("LOAD");
		// The four sub-comment popups are built once here and re-anchored on each long press
		// through setParentView. This way each press does not build a new window.
		subCommPop = new NewsSubCommentPopuWindow(context, null);
		subComm2Pop = new NewsSubComment2PopuWindow(context, null);
		subComm3Pop = new NewsSubComment3PopuWindow(context, null);
		subComm4Pop = new NewsSubComment4PopuWindow(context, null);
		
	}

	/**
	 * 获取列表页传递过来的数据
	 */
	private void getInputData() {
		// May be null if the caller sent no news_id. It is passed to every comment, collection and
		// upload call.
		Intent intent = getIntent();
		newsId = intent.getStringExtra("news_id");
		/**
		 * 初始化表情
		 */
		if(Cache.FACE_LIST==null){
			// The face tables are built once per process and kept in Cache. Later screens reuse
			// them instead of rebuilding them.
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		if(Cache.FACE_NEW_LIST==null){
			Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
		}
		// These lists are static and shared by all instances, so they are refilled here rather
		// than appended to. expressionList holds the old faces followed by the new ones;
		// expressionNewList holds only the new ones, which the picker pages use.
		expressionList.clear();
		expressionNewList.clear();
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		expressionNewList.addAll(Cache.FACE_NEW_LIST);
		// Fallback for when both caches came back empty. The faces are built directly, and they go
		// into expressionList only.
		if (expressionList == null || expressionList.size() == 0) {
	        expressionList.addAll(InitExpression.initExpression());
	        expressionList.addAll(InitNewExpression.initNewExpression());
		}
	}

	/**
	 * 初始化view
	 */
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
		
		picListLayout =(RelativeLayout) findViewById(R.id.pic_list_layout);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		
		commentClickFrame = (RelativeLayout) findViewById(R.id.comment_click_frame);
		newsCommentFrame = (RelativeLayout) findViewById(R.id.news_comment_frame);
		newsCollectiFrame = (RelativeLayout) findViewById(R.id.news_collect_frame);
		newsShareFrame = (RelativeLayout) findViewById(R.id.news_share_frame);
		// Collect and uncollect use the same saveCollection call. A logged-out user goes to login
		// instead. On res_code "0" the local isColl and the icon flip. Only the collect direction
		// is logged through viewClick.
		newsCollectiFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringHelper.isBlank(context.getUserId_2())){
					toLogin(context);
				}else{
					// map1 stays null when the request throws. Then onPostExecute gets "1" and
					// shows the generic failure toast instead of the server message.
					new AsyncTask<Void, Void, String>() {
						private Map<String, Object> map1 = null;
						@Override
						protected String doInBackground(Void... params) {
							IcityDataApi api = new IcityDataApi();
							try {
								map1 = api.saveCollection(context.getUserId_2(),context.getUserAccount(),newsId, "00A");
								return StringHelper.toString(map1.get("res_code"));// 0成功
							} catch (Exception e) {
								e.printStackTrace();
							}
							return "1";
						}
						@Override
						protected void onPostExecute(String result) {
							// "0" is success. Any other code with a response shows the server's
							// res_msg unchanged.
							if ("0".equals(result)) {
								Toast.makeText(context, StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
								if("1".equals(isColl)){
									isColl = "0";
									newsCollectBtn.setImageResource(R.drawable.news_collect_icon);
								}else{
									context.viewClick(context, "Event4_News_Collection");
									isColl = "1";
									newsCollectBtn.setImageResource(R.drawable.news_collected_icon);
								}
							}else if (map1!=null) {
								Toast.makeText(context, StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(context, "收藏出错，请联系管理员", Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
			}
		});
		// Jumps the list so that position 1 is shown. Before the first page has created the
		// adapter, this does nothing.
		newsCommentFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					listView.setSelection(1);
				}
			}
		});
		// Opens the separate publish screen with commentType 00C and request code 20004.
		// onActivityResult puts the comment it returns at the top of the list.
		commentClickFrame.setOnClickListener(new OnClickListener() {// 评论包含回复
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,NewsMainCommentPublishActivity.class);
				intent.putExtra("newsId", newsId);
				intent.putExtra("commentType", "00C");
				startActivityForResult(intent, 20004);
				
			}
		});
		//评论布局
		commentContainer = (RelativeLayout) findViewById(R.id.commentContainer);
		commentContent = (EditText) findViewById(R.id.commentContent);
		// Any touch on the input reopens the panel. The null nick leaves the current hint as it
		// is. Returning false lets the EditText still handle the touch and place the cursor.
		commentContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCommentInput(null);
				return false;
			}
		});
		// beforeTextChanged enables send on every edit, and afterTextChanged disables it again
		// when the new length is zero. For example, deleting the last character leaves textSize 0,
		// so the button becomes unclickable.
		commentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				textSize = s.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				btn_send.setClickable(true);
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (textSize == 0)
					btn_send.setClickable(false);
			}
		});
		// Closes the panel when the user taps outside the input. The text typed so far stays in
		// the field and is also copied into editText.
		visitRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText = commentContent.getText().toString();
				hideCommentInput();
				if (StringUtils.isNotBlank(editText)){
				}
				commentContainer.setVisibility(View.GONE);
				commentLine.setVisibility(View.VISIBLE);
			}
		});
		//发送按钮
		btn_send = (TextView) findViewById(R.id.btn_send);
		// Send starts disabled. The TextWatcher enables it once there is text.
		btn_send.setClickable(false);
		// Reset so every page and every posted comment is added to a list owned by this instance.
		commentList = new ArrayList<Map<String, Object>>();

		// Page size sent to the server. DataAsyncTask also compares each returned page against it
		// to decide whether more pages exist.
		pageSize = Configuration.getPageSize();
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("图集新闻评论");
		//弹出更多选框按钮
		moreButton = (ImageView) findViewById(R.id.more_button);
		// The top-right button is hidden. The bottom share frame opens the same popup.
		moreButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popMoreWindows();
			}
		});
		// newsDetail stays null until the LOAD result arrives. popMoreWindows copies it with
		// putAll, which throws on null, and this catch absorbs that early tap.
		newsShareFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					popMoreWindows();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//表情布局
		vpId = (ViewPager) findViewById(R.id.vp_id);  
		// Listens for page changes of the face picker pager.
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());  
	
		buttonClickListener = new ButtonClickListener();
		faceButtonImg.setOnClickListener(buttonClickListener);
		deleteFaceButton = (ImageView) findViewById(R.id.deleteFaceButton);
		// Backspace for the face panel. It removes a whole face code when one ends exactly at the
		// cursor, and otherwise removes one character.
		deleteFaceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = commentContent.getSelectionStart();
				Editable edit = commentContent.getEditableText();//获取EditText的文字
				String content_all = edit.toString();
				String content_forward = content_all.substring(0,index);
				Log.e("_____________", "content_all = " +content_all+"|"
						+ "content_forward = "+content_forward+"|");
				// Matches "[#" followed by two or three digits with a non-zero first digit, then
				// "]". Every face code is therefore 5 or 6 characters long, for example "[#12]" or
				// "[#123]".
				String reg = "\\[#[1-9][0-9][0-9]?\\]";
				Log.e("_____________",reg);
				if(index > 0){
					boolean delExpression = false;
					Pattern p=Pattern.compile(reg);
					Matcher m= p.matcher(content_forward);
					
					// 光标前是表情码时整体删除
					if(content_forward.length()>=5 ){
						boolean find ;
						// The search starts 5 or 6 characters before the cursor, enough to cover
						// the longest code. Example: "ab[#12]" has length 7, so find(1) matches
						// "[#12]" at 2..7. That match ends at the cursor, so all 5 characters are
						// deleted.
						if(content_forward.length() == 5){
							find = m.find(content_forward.length()-5);
						}else{
							find = m.find(content_forward.length()-6);
						}
						
						if(find){
							String flag = m.group();
							// A match counts only if it ends exactly at the cursor. For "[#12]x",
							// find(0) matches "[#12]", but the last 5 characters are "#12]x". That
							// is not equal, so only "x" is removed.
							if( content_forward.substring(content_forward.length()-flag.length(),content_forward.length()).equals(flag)){
								delExpression = true;
								edit.delete(index-flag.length(),index);
							}
						}
					}
					// Plain one-character delete. It is reached when the cursor does not sit right
					// after a face code.
					if(!delExpression)
						edit.delete(index-1,index);
				}
			}
		});
		
		//添加图片按钮
		picButtonImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (picListLayout.getVisibility()==View.VISIBLE) {
					picListLayout.setVisibility(View.GONE);
				} else {
					picListLayout.setVisibility(View.VISIBLE);
				}
			}
		});
        
		// A transparent selector, so a tapped cell shows no highlight.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(this);
		// Starts the background pass over Bimp.drr, so any pictures already waiting are compressed
		// before the grid is first shown.
		gridAdapter.update();
		noScrollgridview.setAdapter(gridAdapter);
		// The hidden keyboard gives the popup room to show. The cell whose index equals the
		// picture count is the add cell, and it opens the camera/album popup. Any other cell opens
		// the preview at that index.
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				hideInput();
				if (arg2 == compressArrayList.size()) {
					new PopupWindows(context, noScrollgridview);
				} else {
					startPhotoView(arg2);
				}
			}
		});
		
		// listView footer 加载更多
		footView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		
		// listview和评论
		listView = (ListView) findViewById(R.id.listView);
		// Empty view for the list. See noData for why it shows only before the adapter exists.
		listView.setEmptyView(noData); // 无数据显示布局
		// listview的滚动事件
		// 主要实现ListView中滚动到底部的处理
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当结束滚动
				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					// Fetches the next page once scrolling stops with the last item in view. The
					// task runs without "LOAD", so doInBackground uses the last comment's
					// CREATE_TIME as the page boundary.
					int position = view.getLastVisiblePosition();
					if (position >= view.getCount() - 1 && loadFlag) {
						new DataAsyncTask().execute();
					}
				}
			}

			// scrollState 表示滚动的状态
			// SCROLL_STATE_TOUCH_SCROLL 触摸
			// SCROLL_STATE_FLING 甩动
			// SCROLL_STATE_IDLE 无状态(停止)
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Touching the list closes both the face panel and the keyboard. Returning false keeps
		// normal scrolling.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceContainer.setVisibility(View.GONE);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentContent.getWindowToken(),0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		// 评论按钮事件
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting requires a logged-in user. The trimmed text must not be blank and must
				// have at least 6 characters. For example, "  hello  " trims to "hello", which is
				// 5 characters and is rejected.
				String userId = getUserId_2();
				if (null != userId && !"".equals(userId)) {
					String c = commentContent.getText().toString().trim();
					if (StringUtils.isBlank(c)) {
						Toast.makeText(getApplicationContext(), "不能发布空评论",Toast.LENGTH_SHORT).show();
					}else if (c != null && c.length() < 6) {
						Toast.makeText(getApplicationContext(), "评论最少六个字~~", Toast.LENGTH_SHORT).show();
					}  else{
						savePublishMessage(c);
					}
				} else {
					// 没登录-去登录界面
					toLogin(context);
				}

			}
		});

	}
	
	
	/**
	 * Builds the share/more popup, anchored at the share frame. It passes mHandler so the popup
	 * can send font-size messages back. The popup gets a copy of newsDetail rather than the map
	 * itself.
	 */
	private void popMoreWindows() {
		Map<String, Object> map=new HashMap<String, Object>();
		map.putAll(newsDetail);
		win = new NewsTopMorePopuWin(context, newsShareFrame, mHandler, 0, "", false, map, false, false);
		// The back key closes the popup and is consumed. Any other key is passed on.
		win.setOnBackKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					NewsPhoteCommenActivity.this.win.dismiss();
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
	
	private void hideInput() {
		// Hides the keyboard for whichever view has focus, and only when the input method is
		// active.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 查看大图所用Activity传值
	private void startPhotoView(int i) {
		// Opens the preview for the picture at index i, over the whole compressArrayList. The
		// preview can return an edited list under RESULT_PICS_VIEW_CODE.
		Intent intent = new Intent();
		intent.setClass(context, ImageViewClickActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("resultList", compressArrayList);
		bundle.putString("currentPosition", ""+i);
		bundle.putString("from","send");
		intent.putExtras(bundle);
		startActivityForResult(intent,RESULT_PICS_VIEW_CODE);
	}
	
//	拍照
	public void photo() {
		//利用系统自带的相机应用:拍照
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The picture goes to MyPicture on external storage when it is mounted, and under the
		// system root directory otherwise. The directory is created on first use.
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();
		if (hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		}else {
			String dataPath = Environment.getRootDirectory().getPath() ;
			sDir.append(dataPath+"/MyPicture/");
		}

		File fileDir = new File(sDir.toString());

		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// Named by the current time in milliseconds. path keeps it so onActivityResult can add it
		// to Bimp.drr after the camera returns.
		File file = new File(fileDir, String.valueOf(System.currentTimeMillis())+ ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 将拍照结果保存至file的Uri中
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}	
	
	// 判断是否有存储卡
	public static boolean hasSDcard() {
		// True only when external storage state is MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}	
	
	/**
	 * Sends the comment. With pictures attached, it first uploads them and posts the text from the
	 * upload's onPostExecute. Without pictures, it posts straight away.
	 */
	private void savePublishMessage(String contString){
		
		StringBuffer url = new StringBuffer();
		url.append(Configuration.getNewPhotoUrl());
		
		// Cleared on every send, so a text-only comment does not reuse an earlier upload's
		// response.
		serverResponse = "";
		if(compressArrayList.size()>0){
			type = true;
		}else{
			type = false;
		}
		if (type) {
			HttpMultipartPost post=new HttpMultipartPost(activity, url.toString());
			post.execute(contString);
		}else {
			new AsySavePublishMessage().execute(contString);
		}
	}
	
	/**
	 * 删除已压缩图片
	 * @param fileList
	 */
	private void deleteFile(ArrayList<String> fileList) {
		// Deletes the listed files that exist, keeping GIFs. An exception on one file shows a
		// toast and the loop moves on to the next.
		for(String string:fileList){
			File file = new File(string);
			try {  
				// An attached GIF is the user's own file, not a compressed copy, so it stays.
				if (file.isFile() && file.exists() && !string.contains(".gif") && !string.contains(".GIF")) {  
					file.delete();  
				}  
			} catch (Exception e) {  
				Toast.makeText(this,"发生异常，删除文件失败！",Toast.LENGTH_LONG).show(); 
			}
		}
	}	
	
	/**
	 * 旋转Bitmap
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// 图片翻转角度
		matrix.setRotate(angle);
		// Debug output of the angle.
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		return resizedBitmap;
	}
	
	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Converts the EXIF orientation tag to 0, 90, 180 or 270. A missing tag, any other
		// orientation value or an unreadable file gives 0.
		int degree  = 0;
		try {
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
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
	 * Writes the result as newFileName in the external cache dir and returns its absolute path, or
	 * null when the source file cannot be opened or decoded. It also refreshes screenWidth and
	 * screenHeight, which the sampling below depends on.
	 */
	private String newCompressImage(String uri,String newFileName){
		// Takes the current screen size, so sampling follows the display, including rotation.
		DisplayMetrics dm = new DisplayMetrics();
		
		((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm); 

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		tmpArrayList = new ArrayList<String>();
		// Orientation is read from the source file before decoding, because the decoded bitmap has
		// no EXIF data.
		int rotation = readPictureDegree(uri);
	
		  //取得选中图片信息
		  BitmapFactory.Options options = new BitmapFactory.Options();
	
		  //直接对象设置opts.inJustDecodeBounds=true
		  //这样BitmapFactory.decodeFile()方法返回null，但是却给opts的其余属性赋值了，如outHeight即为图片原始高度
		  options.inJustDecodeBounds = true;
		  // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight. The
		  // RGB_565 config halves memory per pixel for the real decode.
		  options.inPreferredConfig = Bitmap.Config.RGB_565;
		  options.inPurgeable = true;
		  options.inInputShareable = true;
		  BitmapFactory.decodeFile(uri, options);
	
		  //缩小倍数
		  int scale = 0;
		  // Integer ratios of image to screen. Example: a 4000×3000 image on a 1080×1920 screen
		  // gives sy = 1 and sx = 3. The width is larger than the screen, so inSampleSize becomes
		  // 3. An image no wider than the screen decodes at full size, however tall it is.
		  int sy = options.outHeight / screenHeight;
		  int sx = options.outWidth / screenWidth;
		  if(options.outWidth > screenWidth){
		  if(sy<=0&&sx<=0)scale = 1;else scale = (sx > sy ? sx : sy);
		  options.inSampleSize  = scale;
		  options.inSampleSize  = options.inSampleSize ;
		  }else{
			  options.inSampleSize =  1;
		  }
		  options.inJustDecodeBounds = false;
		  // Frees the previous call's bitmap before decoding a new one.
		  if (bitMap!=null&&bitMap.get() != null)
		  bitMap.get().recycle();

		  File file = new File(uri);

		  // A missing file makes the method return null. Callers then drop the entry.
		  InputStream is = null;
		  try {
		   is = new FileInputStream(file);
		  } catch (FileNotFoundException e) {
			  return null;
		  }
		  try {
		   // On OutOfMemoryError bitMap becomes null, so the check below returns null instead of
		   // writing a file.
		   bitMap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, options));
		  } catch (OutOfMemoryError error) {
		   bitMap = null;
		   System.gc();
		  } finally {
			  try {
				  is.close();
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		  }

		  // Turns the pixels upright according to the EXIF angle.
		  if (rotation != 0) {
			  if (bitMap!=null && bitMap.get()!=null) {
				  bitMap = new SoftReference<Bitmap>(rotaingImageView(rotation, bitMap.get()));
			}
		  }
		
		// The compressed copy goes to the app's external cache dir. The directory is created if
		// absent.
		File dirFile = getExternalCacheDir();
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File jpegTrueFile = new File(dirFile,newFileName);
		
		String absSolutePath = jpegTrueFile.getAbsolutePath();
		
	    // The bitmap is encoded at full quality in memory only to measure it. Above 1024 KB the
	    // native encoder writes quality 50; otherwise Java's JPEG encoder writes quality 50. For
	    // example, 1,200,000 bytes gives 1171 KB and takes the native path.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    if (bitMap == null || bitMap.get() == null) {
	    	return null;
	    }
	    bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if(baos.toByteArray().length /1024>1024) {//图片大于1M时用native压缩
        	NativeUtil.compressBitmap(bitMap.get(),50,absSolutePath, false);
        }else {
        	FileOutputStream fileOutputStream;
	        try {
	        	fileOutputStream = new FileOutputStream(jpegTrueFile);
	        	if(bitMap!=null&&bitMap.get()!=null){
					bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
					bitMap.get().recycle();
				}
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return absSolutePath;
	}
	
	/**
	 * 分享
	 */
	@SuppressWarnings("deprecation")
	public void detailShare() {
		// Share text is the title followed by the short URL inside 【】. For example, title "A" and
		// URL "u" give "【Au】". The image is the fixed share image from Configuration, and the
		// coordinates come from Cache.
		ShareSDK.initSDK(this);
		String shareCon = "【";
		shareCon = shareCon + newsTitle + shareUrl + "】";
		String url = Configuration.getShareImg();
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setAddress("");
		// title标题，微信、QQ和QQ空间等使用
		oks.setTitle(getResources().getString(R.string.app_name));
		// titleUrl是标题的网络链接，QQ和QQ空间等使用
		oks.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareCon);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(url);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(getResources().getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);

		// 当前地点的纬度、经度
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
		oks.setSilent(false);

		// 监听分享的回调处理，比如统计分享成功的次数
		oks.setCallback(pfaListener);
		oks.show(this);
		// The share event is logged after the share sheet is shown.
		context.viewClick(context,"Event4_News_Share");
	}
	
	
	/**
	 * Fixed at 3. changeFontSize compares new sizes against it.
	 */
	private int getFontSize(){
		return 3;
	}

	/**
	 * Forwards a size from mHandler to the open popup, but only when it differs from 3 and the
	 * popup has been built.
	 */
	private void changeFontSize(int newFontSize){
		int fontSize = getFontSize() ;
		if(fontSize != newFontSize && win != null){
			win.setFontSize(newFontSize) ; 
		}
	}
	
	
	
	/**
	 * Wraps a draft in HTML: an orange "[草稿]" label followed by the draft text in grey.
	 */
	private Spanned initCaogao(String draft) {
		String str = "<font color='#F05014'>[草稿]</font><font color='#cacaca'>"
				+ draft + "</font>";
		return Html.fromHtml(str);
	}
	/**
	 * Opens the input panel. The picture button shows only when commentType is 00C. A non-blank
	 * nick becomes the hint "回复:" plus the nick, after hideMobileNumber has processed it. An empty
	 * string clears the hint, and null leaves it as it is.
	 */
	private void showCommentInput(String userNick){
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
				commentContent.setHint("回复:"+s);
			}else if(userNick!=null){
				commentContent.setHint("");
			}
			// The keyboard is raised, and the face panel is hidden with faceFlag back at "0". The
			// next face-button tap then hides the keyboard instead of showing it.
			InputMethodManager inputManager = (InputMethodManager) commentContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputManager.showSoftInput(commentContent, 0);
			faceContainer.setVisibility(View.GONE);
			faceFlag="0";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Closes the overlay, clears the hint and hides the keyboard. Exceptions, such as having no
	 * focused view, are caught and logged.
	 */
	private void hideCommentInput(){
		try {
			visitRl.setVisibility(View.GONE);
			commentContent.setHint("");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers set count before calling. "0" hides the badge row. A count of three or more
	 * characters shows "99+", so "7" shows 7 and "120" shows 99+.
	 */
	private void setCommentCount(){
		/**
		 * 设置评论条数
		 */
		if (count != null && !"0".equals(count)) {
			commentCountRl.setVisibility(View.VISIBLE);
			
		}else{
			commentCountRl.setVisibility(View.GONE);
		}
		if(count.length()>=3){
			commentCountTv.setText("99+");
		}else{
			commentCountTv.setText(count);
		} 
	}
	/**
	 * Stores the reply target that AsySavePublishMessage sends. Callers run it before
	 * showCommentInput, which reads commentType to decide whether to show the picture button.
	 */
	private void setCommentData(String recommentId,String reUserId,String reUserNick,String commentType){
		this.recommentId=recommentId;
		this.reUserId=reUserId;
		this.reUserNick=reUserNick;
		this.commentType=commentType;
	}

	
	/**
	 * Splits the new faces into pages of pageExpressionCount. For example, 50 faces give pages of
	 * 24, 24 and 2: a new page starts at i = 0, 24 and 48, and the last index closes the final
	 * page. An empty list gives no pages.
	 */
	private List<List<Expression>> initGridViewData(){
		List<List<Expression>> lists = new ArrayList<List<Expression>>();  
		List<Expression> list = null ; 
		for(int i = 0;i<expressionNewList.size();i++){
			if(i%pageExpressionCount==0){
				if(list!=null)
					lists.add(list);
				 list = new ArrayList<Expression>();
			}
			list.add(expressionNewList.get(i));
			if(i>=expressionNewList.size()-1)
				lists.add(list);
		}	
		
		return  lists ; 
				
	}
	
	/**
	 * Runs gridAdapter.update on every resume, so pictures that reached Bimp.drr while another
	 * screen was on top get compressed and shown. The face pages are built only once, when
	 * myPagerAdapter is still null.
	 */
	@Override
	protected void onResume() {
		gridAdapter.update();
		super.onResume();
		//表情适配器
			if (myPagerAdapter == null) {
				lists = initGridViewData();
				grids = new ArrayList<GridView>();

				// Padding and spacing for the face grids come from dimension resources and are
				// converted to whole pixels.
				int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
				int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
				int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
				for(int i = 0;i < lists.size();i++){
					final List<Expression> l = lists.get(i);
					if (l != null) {
						
						// One 8-column grid per page. Each grid's click listener reads the face
						// from the grid it belongs to.
						final GridView gv = new GridView(context);
						gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT));
						gv.setNumColumns(columns);
						gv.setGravity(Gravity.CENTER);
						gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
						gv.setHorizontalSpacing(gv_spacing);
						gv.setVerticalSpacing(gv_spacing);
						ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(context, l);
						gv.setAdapter(expressionImageAdapter);
						
						gv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								// The face code is inserted as text, covered by an ImageSpan with
								// a 50×50 bitmap. The field shows the image while its text still
								// holds the code, and msgConvert maps that code back to an image
								// on display.
								Expression e = (Expression) gv.getItemAtPosition(arg2);
								Log.v("_____________", "点击表情_"+e.code);
								
								int index = commentContent.getSelectionStart();
								Editable edit = commentContent.getEditableText();//获取EditText的文字
								String content_all = edit.toString();
								String content_forward = content_all.substring(0,index);
								Log.v("_____________", "content_all = " +content_all+"|"
										+ "content_forward = "+content_forward+"|");
								// Faces with a negative drawable id are ignored.
								if(e.getDrableId()>= 0 ){ 
									Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),e.drableId), 50, 50, true); 
									ImageSpan imageSpan = new ImageSpan(context, bitmap);  
									SpannableString spannableString = new SpannableString(e.code);  
									spannableString.setSpan(imageSpan, 0, e.code.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
									Log.v("_____________", "spannableString="+spannableString.toString()+"__index="+index); 
									// Inserts at the cursor. At the end of the text, or with no
									// selection, it appends instead.
									if(index>=0&&index<edit.length()){
										edit.insert(index, spannableString);
									}else
										edit.append(spannableString);
								}
								
								
							}
						});
						grids.add(gv);
					}
				}

				// The pager shows the grids in page order.
				myPagerAdapter = new MyPagerAdapter(grids);
				vpId.setAdapter(myPagerAdapter);
			}
	}

	
	
	/**
	 * Switches between keyboard and face panel. The panel appears 200 ms after the keyboard is
	 * hidden, giving the keyboard time to close first.
	 */
	private class ButtonClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (faceFlag.equals("0")) {
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				faceButtonImg.setImageResource(R.drawable.news_keyboard_icon);
				new android.os.Handler().postDelayed(new Runnable() {
					public void run() {
						faceContainer.setVisibility(View.VISIBLE);
					}
				}, 200L);
				faceFlag="1";
			} else {
				commentContent.requestFocus();
				imm.showSoftInput(commentContent, 0);
				faceButtonImg.setImageResource(R.drawable.news_face_icon);
				faceContainer.setVisibility(View.GONE);
				faceFlag="0";
			}
		}
	}
	
	/**
	 * 字号变化handler
	 */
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
	 * 异步加载数据-只处理评论信息，新闻在onCreate方法中====
	 */
	private class DataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * Kept on the task so the reload button can repeat the same kind of request.
		 */
		private String type = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks scroll-triggered paging while this request runs, and starts the loading
			// dialog.
			loadFlag = false;
			startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = null;
			if (params != null && params.length > 0) {
				type = params[0];
			}
			// 请求数据
			IcityDataApi api = new IcityDataApi();
			try {
				String endTime = "";
				// The boundary applies only to follow-up pages with comments already loaded. It
				// comes from the MainComm map of the last row.
				if (!"LOAD".equals(type) && commentList.size() > 0) {
					endTime = StringHelper.convertToString(((Map<String, Object>) commentList.get(commentList.size() - 1).get("MainComm")).get("CREATE_TIME"));
				}
				// 获取评论
				map = api.getNewsCommentDetail("" + pageSize, newsId, endTime,getUserId_2(),Cache.LOCATION_LONGITUDE+"",Cache.LOCATION_LATITUDE+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The footer is removed first. It is added back below only when this page was full.
			if (adapter != null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footView);
			}
			if (result != null) {
				// The collection state is refreshed from every result, not only from LOAD.
				isColl = StringHelper.convertToString(result.get("isColl"));//0未收藏 1 已收藏
				if("1".equals(isColl)){
					newsCollectBtn.setImageResource(R.drawable.news_collected_icon);
				}else{
					newsCollectBtn.setImageResource(R.drawable.news_collect_icon);
				}
				
				/* 如果是第一次进入页面，加载新闻对象。如果是追加数据，不重新加载新闻 */
				if ("LOAD".equals(type)) {
					// newsDetail, title, share URL and count are read only on LOAD. Follow-up
					// pages leave them as they are.
					newsDetail = (Map<String, Object>) result.get("newsDetail");
					/******************* 初始化界面数据 ************************** */
					if (newsDetail != null) {
						newsTitle = StringHelper.convertToString(newsDetail.get("NEWS_TITLE"));
						shareUrl = StringHelper.convertToString(newsDetail.get("SHORT_URL"));
						count = StringHelper.convertToString(newsDetail.get("COMMENT_COUNT"));// 评论数
						// A blank count becomes "0", so setCommentCount can read it and later
						// additions can parse it.
						if (StringHelper.isBlank(count)) {
							count = "0";
						}
						setCommentCount();
					}
					
				}
				/***************** 处理文章对象(如果是追加数据，不再处理文章对象) ***************** */
				if ((newsDetail == null || newsDetail.isEmpty()) && "LOAD".equals(type)) {
					dismissLoadingDialog();
					return;
				}
				
				/***************** 处理评论对象 ************** */
				List<Map<String, Object>> temp = (List<Map<String, Object>>) result.get("Comment");
				// A full page means more may follow. With pageSize 10, a page of 10 adds the
				// footer and reopens paging, and a page of 7 ends it. A null list also ends
				// paging.
				if (temp != null && temp.size() >= pageSize) {
					listView.addFooterView(footView);
					loadFlag = true;// 标记可以继续分页
				} else {
					loadFlag = false;
				}
				if (temp != null) {
					// New pages are appended after the comments already loaded.
					commentList.addAll(temp);
				}
				// 加载列表适配器
				if (adapter == null) {
					adapter = new CommentAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {// 结果为空
				// A failed request leaves paging enabled and shows the reload view. Tapping it
				// hides the view and repeats the request that failed.
				loadFlag = true;// 可以继续分页  ，点击图标即可刷新页面
				// The reload view shows with its icon spinning endlessly, one turn every 500 ms,
				// until it is tapped.
				reloadLayout.setVisibility(View.VISIBLE);
				RotateAnimation ra = new RotateAnimation(360, 0,Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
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
						new DataAsyncTask().execute(DataAsyncTask.this.type);
					}
				});
				// While the reload view shows, the list and the input panel are hidden.
				listView.setVisibility(View.GONE);
				commentContainer.setVisibility(View.GONE);
			}
			// The loading dialog is closed in every case except the early return above, which
			// closes it itself.
			dismissLoadingDialog();
		}
	}

	/**
	 * 评论适配器----
	 */
	private class CommentAdapter extends BaseAdapter {
		/**
		 * The src of each img tag is a drawable resource id written as a decimal string by
		 * msgConvert. It is parsed back and sized to a chat_expression_wh square. expression_wh is
		 * set in the constructor, before any getDrawable call can read it.
		 */
		final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getApplicationContext().getResources().getDrawable(rId);
				drawable.setBounds(0, 0,expression_wh, expression_wh);
				return drawable;
			}
		};
		int expression_wh = -1 ;
		
		public CommentAdapter() {
			expression_wh =(int) getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
		}
		/**
		 * Spaces become &nbsp; and newlines <br/> so Html.fromHtml keeps them; blank input gives
		 * "".
		 */
		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}
		/**
		 * Checks whether UserID appears as USER_ID in the given praise list. A null list gives
		 * false.
		 */
		private boolean isUserPraisedThisComment(String UserID,List<Map<String, Object>> praiseList){
			if(praiseList!=null){
				for(int i=0;i<praiseList.size();i++){
					String tempid = StringHelper.convertToString(praiseList.get(i).get("USER_ID"));
					if(UserID.equals(tempid)){
						return true;
					}
				}
			}
			return false;
		}
		/**
		 * Checks userLikeList, the praises made in this screen, for a matching COM_ID. An empty
		 * list gives false.
		 */
		private boolean isUserPraisedThisComment(String commId){
			if(userLikeList.size()!=0){
				for(int i=0;i<userLikeList.size();i++){
					if(commId.equals(userLikeList.get(i).get("COM_ID").toString())){
						return true;
					}
				}
			}
			return false;
		}
		/**
		 * Joins up to MAX_PRAISE_NICK_NUM nicks with "、", each passed through hideMobileNumber. A
		 * blank nick becomes "oo". With more than 10 praisers, "..." is appended; for example, 12
		 * praisers give 10 names followed by "...".
		 */
		private String reorganizePraiseNick(List<Map<String, Object>> praiseList){
			String result = "";
			String tempNick = "";
			if(praiseList != null && praiseList.size()>0){
				tempNick = StringHelper.convertToString(praiseList.get(0).get("USER_NICK"));
				if (StringHelper.isNotBlank(tempNick)) {
					tempNick = StringHelper.hideMobileNumber(tempNick);
				} else {
					tempNick = "oo";
				}
				result = tempNick;
				for(int i=1;i<praiseList.size();i++){
					if(i<MAX_PRAISE_NICK_NUM){
						tempNick = StringHelper.convertToString(praiseList.get(i).get("USER_NICK"));
						if (StringHelper.isNotBlank(tempNick)) {
							tempNick = StringHelper.hideMobileNumber(tempNick);
						} else {
							tempNick = "oo";
						}
						
						result = result+"、";
						result = result+tempNick;
					}
				}
				if(praiseList.size()>MAX_PRAISE_NICK_NUM){
					result = result+"...";
				}
			}
			return result;
		}
		
		/**
		 * Replaces every face code with an img tag whose src is the drawable id. It runs on text
		 * that is already escaped: htmlEncode leaves "[", "#" and digits alone, so the codes
		 * survive escaping.
		 */
		private String msgConvert(String content){
			for(int i=0;i<expressionList.size();i++){
				content = content.replace(expressionList.get(i).code , "<img src=\""+expressionList.get(i).drableId+"\" />");
			}
			return content;
		}
		@Override
		public int getCount() {
			// An empty list still reports one row, which getView fills with the empty-comment
			// layout.
			return commentList == null || commentList.size() == 0 ? 1 : commentList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Items are read straight from commentList by position, so getItem and getItemId are
			// not used.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			View view = null;
			// 数据为空 显示背景图片
			if (commentList == null || commentList.size() == 0) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.empty_comment_view_layout,	null);
				view.setTag(null);
			} else {
				if (convertView != null && convertView.getTag() == null) {
					convertView = null;
				}
				// Each row map holds MainComm (a map), SubComm (a list of reply maps) and
				// PraiseList (a list of praiser maps).
				final Map<String, Object> commentMap = commentList.get(position);
				final Map<String, Object> mainComment = (Map<String, Object>) commentMap.get("MainComm");
				final List<Map<String, Object>> subComments = (List<Map<String, Object>>) commentMap.get("SubComm");
				final List<Map<String, Object>> praiseList = (List<Map<String, Object>>) commentMap.get("PraiseList");// 赞
				ViewHolder holder = null;
				if (convertView == null) {
					//另一种布局模板item_news_comment_layout
					view = View.inflate(context, R.layout.item_news_comment_layout, null);
					holder = new ViewHolder();
					holder.headView = (ImageView) view.findViewById(R.id.user_head_img);
					holder.nickName = (TextView) view.findViewById(R.id.user_nick_tv);
					holder.time = (TextView) view.findViewById(R.id.comment_time_tv);
					holder.delTv = (TextView) view.findViewById(R.id.comment_del_tv);
					holder.content = (TextView) view.findViewById(R.id.comment_content_tv);
					holder.likeCount = (TextView) view.findViewById(R.id.comment_like_count_tv);
					
					holder.subCommentList = (NoScrollListView) view.findViewById(R.id.sub_comment_list);
					//图片
					holder.imageLL = (LinearLayout) view.findViewById(R.id.image_line1);
					holder.image11 = (ImageView) view.findViewById(R.id.image11);
					holder.image12 = (ImageView) view.findViewById(R.id.image12);
					holder.image13 = (ImageView) view.findViewById(R.id.image13);
					holder.line = (TextView) view.findViewById(R.id.line);
					holder.lineMain = (TextView) view.findViewById(R.id.main_comment_line);
					holder.commentLikeRl = (FrameLayout) view.findViewById(R.id.comment_like_layout);
					holder.replyMainCommnetBtn=(FrameLayout) view.findViewById(R.id.comment_reply_maincommmnt_btn);
					holder.subCommnetFrame = (RelativeLayout) view.findViewById(R.id.sub_comment_frame);
					holder.praiseNickFrame = (RelativeLayout) view.findViewById(R.id.praise_nick_frame);
					holder.praiseNickText = (TextView) view.findViewById(R.id.praise_nick_text);
					holder.replyText = (TextView) view.findViewById(R.id.comment_reply_maincommmnt_text);
					holder.shieldTv = (TextView) view.findViewById(R.id.comment_shield_tv);
										
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				// Default head image until Glide loads the real one below. The click listener does
				// nothing.
				holder.headView.setBackgroundResource(R.drawable.head_default);
				holder.headView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				
				/** Comment Manager
				 * 管理员都有 屏蔽、删除评论的权限
				 */
				String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
				String commState = StringHelper.convertToString(mainComment.get("STATE"));//--00A正常--00B屏蔽
				// The shield button shows only for an admin with both ids present. Its label
				// follows STATE: 00A offers shielding, 00B offers unshielding.
				if((!StringHelper.isBlank(userId))&&(!StringHelper.isBlank(getUserId_2()))&&isAdmin()){
					holder.shieldTv.setVisibility(View.VISIBLE);
					if("00A".equals(commState)){
						holder.shieldTv.setText("屏蔽");
					}else if("00B".equals(commState)){
						holder.shieldTv.setText("取消屏蔽");
					}
				}else{
					holder.shieldTv.setVisibility(View.GONE);
				}
				// After confirmation, shieldComment is called for this main comment. On success
				// the local STATE flips between 00A and 00B at the position captured when this row
				// was bound, and the list is redrawn.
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
										// The state is read before the request to pick the dialog
										// text, and read again after success to decide which way
										// to flip it.
										stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
										if("00A".equals(stateTemp)){
											context.startLoadingDialog(context,"正在屏蔽,请稍候...");
										}else if("00B".equals(stateTemp)){
											context.startLoadingDialog(context,"正在取消屏蔽,请稍候...");
										}
									}

									@Override
									protected String doInBackground(Void... params) {
										IcityDataApi api = new IcityDataApi();
										try {
											map = api.shieldComment(getUserId_2(),StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")));
											return StringHelper.toString(map.get("res_code"));// 0成功
										} catch (Exception e) {
											e.printStackTrace();
										}
										return "1";
									}

									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {
											Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
											stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
											if("00A".equals(stateTemp)){
												((Map<String, Object>)commentList.get(position).get("MainComm")).put("STATE", "00B");
											}else if("00B".equals(stateTemp)){
												((Map<String, Object>)commentList.get(position).get("MainComm")).put("STATE", "00A");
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
						}, "00A".equals(commState)?"确定要 屏蔽 该条评论吗":"确定要 取消屏蔽 该条评论吗");
					}
				});
				
				// The delete button shows for the comment's author, or for any admin. The && chain
				// binds tighter than ||, so isAdmin alone is enough.
				if((!StringHelper.isBlank(userId))&&(!StringHelper.isBlank(getUserId_2()))&&userId.equals(getUserId_2())||isAdmin()){
					holder.delTv.setVisibility(View.VISIBLE);
				}else{
					holder.delTv.setVisibility(View.GONE);
				}
				// After confirmation, the comment is deleted on the server. On success its row is
				// removed from commentList and the count badge goes down by one, for example "5"
				// becomes "4".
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
										try {
											map = api.deleteComment(getUserId_2(),StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")));
											return StringHelper.toString(map.get("res_code"));// 0成功
										} catch (Exception e) {
											e.printStackTrace();
										}
										return "1";
									}

									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {
											Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
											commentList.remove(position);
											adapter.notifyDataSetChanged();
											count = String.valueOf(Integer.parseInt(count)-1);
											setCommentCount();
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
						}, "确定要删除该条评论吗?");
					}
				});
				
				//是否是最后一条评论，若是，则最下面分割线不显示
				if (position == commentList.size() - 1) {
					// The last comment has no divider below it.
					holder.line.setVisibility(View.INVISIBLE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
				
				//用户昵称
				String userNick =StringHelper.convertToString(mainComment.get("USER_NAKE"));
				if (StringHelper.isNotBlank(userNick)) {
					userNick = StringHelper.hideMobileNumber(userNick);
				}
				holder.nickName.setText(userNick);
				
				// Nicks from this one fixed user id get nav_selected_color_new, and every other
				// nick gets the title color.
				if("40280893491cea9701492b89aef50028".equals(userId)){
					holder.nickName.setTextColor(getResources().getColor(R.color.nav_selected_color_new));
				}else{
					holder.nickName.setTextColor(getResources().getColor(R.color.app_title_color));
				}
				//时间
				String time = StringHelper.convertToString(mainComment.get("CREATE_TIME"));
				// CREATE_TIME is turned into display text by TimerConversStrHelper.
				holder.time.setText(TimerConversStrHelper.getTimeStr(time));
				
				//回复的内容
				String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(mainComment.get("CONTENT"))));
				// content was built by escaping spaces first and then swapping expression codes
				// for img tags. In the other order, the space inside each inserted tag would
				// become &nbsp; and the tag would no longer parse.
				Spanned result = Html.fromHtml(content, imageGetterResource, null);  
				holder.content.setText(result);
				// A long press opens a copy popup that copies the raw CONTENT, face codes
				// included. Returning false leaves the long press unconsumed.
				holder.content.setOnLongClickListener(new OnLongClickListener(){
					@Override
					public boolean onLongClick(View view) {
						final String contentTemp = StringHelper.convertToString(((Map<String, Object>) commentList.get(position).get("MainComm")).get("CONTENT"));
						final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(context,view);
						mainCommPopw.setOnCopyClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								mainCommPopw.dismiss();
								ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
								cmb.setText(contentTemp); 
							}
						});
						return false;
					}
				});
				
				//赞的次数
				String praiseNumStr ="";
				// Praise label by size: above 99 gives "99+赞", below 10 adds spaces on both sides,
				// otherwise a space before 赞. For example, 7 gives " 7赞 " and 42 gives "42 赞".
				int praiseNumTemp = Integer.valueOf(StringHelper.convertToString(mainComment.get("PRAISE_NUM")));
				if(praiseNumTemp>99){
					praiseNumStr = "99+赞";
				}else if(praiseNumTemp<10){
					praiseNumStr = " "+praiseNumTemp+"赞 ";
				}else{
					praiseNumStr = praiseNumTemp+" 赞";
				}
				holder.likeCount.setText(praiseNumStr);
				// The praised or unpraised style is applied only when the user is logged in and
				// has praised something in this screen.
				if((userLikeList.size()!=0)&&!StringHelper.isBlank(getUserId_2())){
					if(isUserPraisedThisComment(StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")))){
						holder.likeCount.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
						holder.likeCount.setTextColor(Color.rgb(255, 102, 0));
					}else{
						holder.likeCount.setBackgroundResource(R.drawable.news_comment_text_dark_bg);
						holder.likeCount.setTextColor(Color.rgb(187, 187, 187));
					}
				}
				// Starts a 00B reply to the main comment, with the main comment's id as
				// recommentId. mainCommPosition records the row the server's reply result will
				// replace.
				holder.replyMainCommnetBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCommentData(StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")), StringHelper.convertToString(mainComment.get("USER_ID")),
								StringHelper.convertToString(mainComment.get("USER_NAKE")),"00B");
						mainCommPosition = position;
						showCommentInput(StringHelper.convertToString(mainComment.get("USER_NAKE")));
				
					}
				});
				// A final copy of the holder, so the praise and delete callbacks can update this
				// row's views.
				final ViewHolder holderCopy = holder;
				holder.commentLikeRl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(StringHelper.isBlank(getUserId_2())){
							toLogin(context);
						}else{
							// Offline, this asks the user to connect instead of sending the
							// praise.
							if (!context.getNetWorkState()) {
								context.setNetConnection(context);
							} else {
								new AsyncTask<Void, Void, String>() {
									private Map<String, Object> map = null;
									@Override
									protected String doInBackground(Void... params) {
										IcityDataApi api = new IcityDataApi();
										try {
											// The praise is sent with the comment's COMMENT_TYPE.
											map = api.praiseMessage(getUserId_2(),StringHelper.convertToString(mainComment.get("INU_COMMENT_ID")),StringHelper.convertToString(mainComment.get("COMMENT_TYPE")));
											return StringHelper.toString(map.get("res_code"));// 0成功
										} catch (Exception e) {
											e.printStackTrace();
										}
										return "1";
									}

									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {
											// The count shown is the stored PRAISE_NUM plus one,
											// using the same three label formats as above. It is
											// written back as an Integer, which later binds read
											// through convertToString.
											int count = StringHelper.convertToInt(mainComment.get("PRAISE_NUM"));
											String praiseNumStr ="";
											if(++count>99){
												praiseNumStr = "99+赞";
											}else if(count<10){
												praiseNumStr = " "+count+"赞 ";
											}else{
												praiseNumStr = count+" 赞";
											}
											holderCopy.likeCount.setText(praiseNumStr);
											
											((Map<String, Object>)commentList.get(position).get("MainComm")).put("PRAISE_NUM", count);
											holderCopy.likeCount.setBackgroundResource(R.drawable.news_comment_text_orange_bg);
											holderCopy.likeCount.setTextColor(Color.rgb(255, 102, 0));
											//赞过了，加入到userLike列表中
											Map<String, String> temp2 = new HashMap<String, String>();
											temp2.put("COM_ID", mainComment.get("INU_COMMENT_ID").toString());
											userLikeList.add(temp2);
											if(holderCopy.lineMain.getVisibility()==View.GONE){
												holderCopy.lineMain.setVisibility(View.VISIBLE);
											}
											Map<String, Object> temp = new HashMap<String, Object>();
											temp.put("USER_ID", getUserId_2());
											temp.put("USER_NICK", getUserNick());
											// If the praiser line was hidden, it now shows just
											// this user's nick. Otherwise the user is added to
											// praiseList and the whole line is rebuilt.
											if(holderCopy.praiseNickFrame.getVisibility()==View.GONE){
												holderCopy.praiseNickFrame.setVisibility(View.VISIBLE);
												String tempNick = context.getUserNick();
												if (StringHelper.isNotBlank(tempNick)) {
													tempNick = StringHelper.hideMobileNumber(tempNick);
												} else {
													tempNick = "oo";
												}
												holderCopy.praiseNickText.setText(tempNick);
											}else{
												praiseList.add(temp);
												holderCopy.praiseNickText.setText(reorganizePraiseNick(praiseList));
											}
										} else if (map != null) {
											Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										}
									}
								}.execute();
							}
						}
					}
				});
				// The avatar is cropped to a circle. A blank URL loads default_photo with the same
				// crop.
				String imageUrl = StringHelper.convertToString(mainComment.get("HEAD_IMG"));
				if (StringUtils.isNotBlank(imageUrl)) {
					Glide.with(context)
					.load(imageUrl)
					.placeholder(R.drawable.default_photo).error(R.drawable.default_photo)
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
				
				//图片
				String imgs = StringHelper.convertToString(mainComment.get("TOPIC_IMAGE"));
				// TOPIC_IMAGE is a comma-separated URL list. Thumbnails load the URLs as given,
				// while the viewer gets each URL with "list" replaced by "small", so
				// "a/list/1.jpg" becomes "a/small/1.jpg".
				final String[] imgArray;
				int length = 0;
				if(StringHelper.isBlank(imgs)){
					imgArray = new String[0];
				}else{
					imgArray = imgs.split(",");
				}
				length = imgArray.length;
				final ArrayList<String> imgList = new ArrayList<String>();
				for(String string:imgArray){
					string = string.replaceAll("list", "small");
					imgList.add(string);
				}
				// No pictures hides the strip. One to three pictures fill that many slots and
				// leave the rest INVISIBLE, so the slots keep their width.
				if(length<=0){
					holder.imageLL.setVisibility(View.GONE);
				}else if(length<=3){
					holder.imageLL.setVisibility(View.VISIBLE);
					if(length==1){
						holder.image11.setVisibility(View.VISIBLE);
						holder.image12.setVisibility(View.INVISIBLE);
						holder.image13.setVisibility(View.INVISIBLE);
						Glide.with(context).load(imgArray[0])
						.placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500)
						.into(holder.image11);
					}else if(length==2){
						holder.image11.setVisibility(View.VISIBLE);
						holder.image12.setVisibility(View.VISIBLE);
						holder.image13.setVisibility(View.INVISIBLE);
						Glide.with(context).load(imgArray[0])
						.placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500)
						.into(holder.image11);
						Glide.with(context).load(imgArray[1])
						.placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500)
						.into(holder.image12);
					}else if(length==3){
						holder.image11.setVisibility(View.VISIBLE);
						holder.image12.setVisibility(View.VISIBLE);
						holder.image13.setVisibility(View.VISIBLE);
						Glide.with(context).load(imgArray[0])
						.placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500)
						.into(holder.image11);
						Glide.with(context).load(imgArray[1])
						.placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500)
						.into(holder.image12);
						Glide.with(context).load(imgArray[2])
						.placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500)
						.into(holder.image13);
					}
				}
				// Each thumbnail opens the viewer on the full list at its own index, with a fade
				// transition.
				holder.image11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "0");
						bundle.putString("from","topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
					}
				});
				holder.image12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "1");
						bundle.putString("from","topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
					}
				});
				holder.image13.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, ImageViewClickActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("resultList", imgList);
						bundle.putString("currentPosition", "2");
						bundle.putString("from","topic");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
					}
				});
				// The line above the praisers or replies shows whenever the comment has praises or
				// replies, and is hidden when it has neither.
				if(praiseList != null && praiseList.size()>0){
					holder.praiseNickFrame.setVisibility(View.VISIBLE);
					holder.lineMain.setVisibility(View.VISIBLE);
					holder.praiseNickText.setText(reorganizePraiseNick(praiseList));
				}else{
					holder.praiseNickFrame.setVisibility(View.GONE);
					if(subComments != null && subComments.size()>0){
						holder.lineMain.setVisibility(View.VISIBLE);
					}else{
						holder.lineMain.setVisibility(View.GONE);
					}
				}
				
				
				// 子评论
				if (subComments != null && subComments.size() > 0) {
					// A new sub-adapter is made on each bind. It shares this row's reply list and
					// the main row index.
					holder.subCommnetFrame.setVisibility(View.VISIBLE);
					final NewsSubCommentAdapter subAdapter = new NewsSubCommentAdapter(subComments,imageGetterResource,position);
					holder.subCommentList.setAdapter(subAdapter);
					holder.subCommentList.setOnItemClickListener(new OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position2, long id) {
							// Tapping a reply starts a 00B reply to that reply's author, keyed by
							// its RE_COMMENT_ID. The main row index is recorded for the later
							// replacement.
							Map<String, Object> comment = subComments.get(position2);
							setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")), StringHelper.convertToString(comment.get("USER_ID")),
										StringHelper.convertToString(comment.get("USER_NAKE")),"00B");
							showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
							mainCommPosition = position;
						}
					});
					// The long-press menu depends on role. An admin gets copy/shield/delete for a
					// normal reply (00A) or copy/unshield/delete for a shielded one (00B). The
					// author, if not an admin, gets copy/delete. Anyone else gets copy only. The
					// position here is the reply's index, which shadows the row index.
					holder.subCommentList.setOnItemLongClickListener(new OnItemLongClickListener(){

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								final View view, final int position, long id) {
							Log.e("onItemLongClick", "========"+position);
							final Map<String, Object> comment = subComments.get(position);
							String userId = StringHelper.convertToString(comment.get("USER_ID"));
							String subCommState = StringHelper.convertToString(comment.get("STATE"));//--00A正常--00B屏蔽
							if( (!StringHelper.isBlank(userId))&& (!StringHelper.isBlank(getUserId_2())) && userId.equals(getUserId_2()) || ( (!StringHelper.isBlank(userId))&& (!StringHelper.isBlank(getUserId_2())) && isAdmin() ) ){
								if( (!StringHelper.isBlank(userId))&& (!StringHelper.isBlank(getUserId_2())) && isAdmin() ){
									if("00A".equals(subCommState)){
										subComm4Pop.setParentView(view);
										subComm4Pop.showPopu();
										subComm4Pop.setOnCopyClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												subComm4Pop.dismiss();
												final String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
												ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
												cmb.setText(contentTemp);
												Toast.makeText(context,"复制成功", Toast.LENGTH_SHORT).show();
											}
										});
										subComm4Pop.setOnShieldClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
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
																	context.startLoadingDialog(context,"正在屏蔽,请稍候...");
																}else if("00B".equals(stateTemp)){
																	context.startLoadingDialog(context,"正在取消屏蔽,请稍候...");
																}
															}

															@Override
															protected String doInBackground(Void... params) {
																IcityDataApi api = new IcityDataApi();
																try {
																	map = api.shieldComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																	return StringHelper.toString(map.get("res_code"));// 0成功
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
																		// Flips the reply's STATE, then redraws the main
																		// list, which rebuilds the reply adapters.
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
																try {
																	map = api.deleteComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																	return StringHelper.toString(map.get("res_code"));// 0成功
																} catch (Exception e) {
																	e.printStackTrace();
																}
																return "1";
															}
					
															@Override
															protected void onPostExecute(String result) {
																if ("0".equals(result)) {
																	Toast.makeText(context,StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																	// On success the reply is removed from the shared
																	// list. When none remain, the reply frame hides, and
																	// so does the line if the praiser frame is hidden.
																	subComments.remove(position);
																	subAdapter.notifyDataSetChanged();
																	if(subComments.size()<=0){
																		if(holderCopy.praiseNickFrame.getVisibility()==View.GONE){
																			holderCopy.lineMain.setVisibility(View.GONE);
																		}
																		holderCopy.subCommnetFrame.setVisibility(View.GONE);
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
												}, "确定要删除该条评论吗?");
												
											}
										});
									}else if("00B".equals(subCommState)){
										subComm3Pop.setParentView(view);
										subComm3Pop.showPopu();
										subComm3Pop.setOnCopyClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												subComm3Pop.dismiss();
												final String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
												ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
												cmb.setText(contentTemp);
												Toast.makeText(context,"复制成功", Toast.LENGTH_SHORT).show();
											}
										});
										subComm3Pop.setOnShieldClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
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
																	context.startLoadingDialog(context,"正在屏蔽,请稍候...");
																}else if("00B".equals(stateTemp)){
																	context.startLoadingDialog(context,"正在取消屏蔽,请稍候...");
																}
															}

															@Override
															protected String doInBackground(Void... params) {
																IcityDataApi api = new IcityDataApi();
																try {
																	map = api.shieldComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																	return StringHelper.toString(map.get("res_code"));// 0成功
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
															protected String doInBackground(Void... params) {
																IcityDataApi api = new IcityDataApi();
																try {
																	map = api.deleteComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																	return StringHelper.toString(map.get("res_code"));// 0成功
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
																	if(subComments.size()<=0){
																		if(holderCopy.praiseNickFrame.getVisibility()==View.GONE){
																			holderCopy.lineMain.setVisibility(View.GONE);
																		}
																		holderCopy.subCommnetFrame.setVisibility(View.GONE);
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
												}, "确定要删除该条评论吗?");
												
											}
										});
									}
									
								}else{
									// The author's own reply, for a non-admin: copy or delete.
									subCommPop.setParentView(view);
									subCommPop.showPopu();
									subCommPop.setOnCopyClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											subCommPop.dismiss();
											final String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
											ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
											cmb.setText(contentTemp);
											Toast.makeText(context,"复制成功", Toast.LENGTH_SHORT).show();
										}
									});
									subCommPop.setOnDelClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											subCommPop.dismiss();
												// Same delete flow as the admin menu: confirm,
												// delete on the server, remove the reply and tidy
												// the frame.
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
																try {
																	map = api.deleteComment(getUserId_2(),StringHelper.convertToString(comment.get("INU_COMMENT_ID")));
																	return StringHelper.toString(map.get("res_code"));// 0成功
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
																	if(subComments.size()<=0){
																		if(holderCopy.praiseNickFrame.getVisibility()==View.GONE){
																			holderCopy.lineMain.setVisibility(View.GONE);
																		}
																		holderCopy.subCommnetFrame.setVisibility(View.GONE);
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
												}, "确定要删除该条评论吗?");
										}
									});
								}
							}else{
								// Someone else's reply: copy only.
								subComm2Pop.setParentView(view);
								subComm2Pop.showPopu();
								subComm2Pop.setOnCopyClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										subComm2Pop.dismiss();
										final String contentTemp = StringHelper.convertToString(comment.get("CONTENT"));
										ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
										cmb.setText(contentTemp);
										Toast.makeText(context,"复制成功", Toast.LENGTH_SHORT).show();
									}
								});
							}
							// Consuming the long press stops the item click from also starting a
							// reply.
							return true;
						}
					});
				} else {
					// 没有子评论，隐藏子评论区
					if(holder.lineMain.getVisibility()==View.GONE){
						holder.lineMain.setVisibility(View.GONE);
					}
					// A comment without replies hides the reply frame.
					holder.subCommnetFrame.setVisibility(View.GONE);
				}
			}

			return view;

		}
		/**
		 * View cache for one comment row, stored in the row's tag.
		 */
		private class ViewHolder {
			ImageView headView;
			TextView nickName;
			TextView time;
			TextView delTv;
			TextView content;
			TextView replyText;
			TextView likeCount;
			NoScrollListView subCommentList;
			ImageView image11;
			ImageView image12;
			ImageView image13;
			LinearLayout imageLL;
			TextView line;
			TextView lineMain;
			TextView shieldTv; 
			private RelativeLayout subCommnetFrame;
			private RelativeLayout praiseNickFrame;
			private TextView praiseNickText;
			private FrameLayout commentLikeRl;
			private FrameLayout replyMainCommnetBtn;
			
		}
	}
	
	/**
	 * 用于显示子评论适配器
	 */
	public class NewsSubCommentAdapter extends BaseAdapter {
		/**
		 * The same list object held in the row's SubComm entry, so removals made here show in
		 * commentList too.
		 */
		private List<Map<String, Object>> subComments;
		private Html.ImageGetter imageGetterResource;
		/**
		 * Index of the main comment row. A reply started from a name click records it in
		 * mainCommPosition.
		 */
		private int mainPosition = 0;
		public NewsSubCommentAdapter(List<Map<String, Object>> subComments,Html.ImageGetter imageGetterResource,int mainPosition) {
			this.subComments = subComments;
			this.imageGetterResource = imageGetterResource;
			this.mainPosition = mainPosition;
		}

		/**
		 * 将评论内容中的空格与换行进行转换成html格式
		 * 
		 * @param str
		 * @return
		 */
		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}
		
		private String msgConvert(String content){
			for(int i=0;i<expressionList.size();i++){
				content = content.replace(expressionList.get(i).code , "<img src=\""+expressionList.get(i).drableId+"\" />");
			}
			return content;
		}

		@Override
		public int getCount() {
			// Null means no replies.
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
			// Each reply shows as one text: the replier's nick, " 回复 ", the replied-to nick, ": ",
			// then the content with its faces drawn as images.
			View view = null;
			final Map<String, Object> comment = subComments.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(context,R.layout.item_news_sub_comment_layout, null);
				viewHolder.commentUserNickTv = (TextView) view.findViewById(R.id.comment_user_nick_tv);
				viewHolder.commentReplyTv = (TextView) view.findViewById(R.id.comment_reply_tv);
				viewHolder.reCommentUserNickTv = (TextView) view.findViewById(R.id.recomment_user_nick_tv);
				viewHolder.recommentContentTv = (NoFocusableTextView) view.findViewById(R.id.recomment_content_tv);
				view.setTag(viewHolder);
				
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			String userNick = StringHelper.convertToString(comment.get("USER_NAKE"));
			String reUserNick = StringHelper.convertToString(comment.get("RE_USER_NAKE"));
			String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(comment.get("CONTENT"))));
			String commState = StringHelper.convertToString(comment.get("STATE"));
			
			if(StringHelper.isNotBlank(userNick)){
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			if(StringHelper.isNotBlank(reUserNick)){
				reUserNick = StringHelper.hideMobileNumber(reUserNick);
			}
			// A blank nick or content gets placeholder text, so the line is never empty.
			if (StringHelper.isBlank(userNick)) {
				userNick = "喵星人";
			}
			if (StringHelper.isBlank(content)) {
				content = "回复内容被喵星人吃了";
			}

			// " 回复 " is 4 characters, so the second name starts at nick length plus 4. For
			// example, "ab" replying to "cd" gives "ab 回复 cd: ", with name spans 0..2 and 6..8.
			SpannableString ss = new SpannableString(userNick+" 回复 " + reUserNick+": ");
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), 0, userNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), userNick.length()+4, userNick.length()+reUserNick.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Both names become clickable. true marks the replier and false the replied-to user.
			ss.setSpan(new TextSpanClick(true,comment), 0, userNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(false,comment), userNick.length()+4, userNick.length()+reUserNick.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			
			Spanned result = Html.fromHtml(content, imageGetterResource, null);  

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);
			ssb.append(result);
			viewHolder.recommentContentTv.setText(ssb);
			// A movement method is what makes ClickableSpan respond to taps in this TextView.
			viewHolder.recommentContentTv.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod.getInstance());
			// Shielded replies get a separate color, but only for admins.
			if("00B".equals(commState)&&isAdmin()){
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_277_3_31));
			}else{
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_102_102_102));
			}
			return view;
		}

		/**
		 * Colors a name without an underline and starts a reply when the name is tapped. status
		 * chooses which user, replier or replied-to, becomes the reply target.
		 */
		private final class TextSpanClick extends ClickableSpan {
			private boolean status;
			private Map<String, Object> comment;
			public TextSpanClick(boolean status,Map<String, Object> comment) {
				this.status = status;
				this.comment = comment;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false); // 去除超链接的下划线
				String userId = StringHelper.convertToString(comment.get("USER_ID"));
				String reUserId = StringHelper.convertToString(comment.get("RE_USER_ID"));
				if(status){
					// The fixed user id matching the main list gets nav_selected_color_new here
					// too.
					if("40280893491cea9701492b89aef50028".equals(userId)){
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					}else{
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230)); // 为了与整体字体颜色做出区分，这里设置颜色为蓝色
					}
				}else{
					if("40280893491cea9701492b89aef50028".equals(reUserId)){
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					}else{
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230)); // 为了与整体字体颜色做出区分，这里设置颜色为蓝色
					}
				}
			}

			@Override
			public void onClick(View v) {
				// Either way recommentId is the reply's RE_COMMENT_ID. Only the target user and
				// nick differ.
				if(status){//点击的是第一个
					setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")), StringHelper.convertToString(comment.get("USER_ID")),
							StringHelper.convertToString(comment.get("USER_NAKE")),"00B");
					showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
					mainCommPosition = mainPosition;
				}else{
					setCommentData(StringHelper.convertToString(comment.get("RE_COMMENT_ID")), StringHelper.convertToString(comment.get("RE_USER_ID")),
							StringHelper.convertToString(comment.get("RE_USER_NAKE")),"00B");
					showCommentInput(StringHelper.convertToString(comment.get("RE_USER_NAKE")));
					mainCommPosition = mainPosition;
				}
			}
			
		}
		private class ViewHolder {
			public TextView commentUserNickTv;
			public TextView commentReplyTv;
			public TextView reCommentUserNickTv;
			public NoFocusableTextView recommentContentTv;

		}
	}
	/**
	 * Full-screen bottom popup with camera, album and cancel. The album is started without asking
	 * for a result; on return, onResume runs gridAdapter.update, which picks up any new paths
	 * found in Bimp.drr.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set together with outside-touchable, so a touch outside the
			// popup dismisses it.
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
					Intent intent = new Intent(NewsPhoteCommenActivity.this,PicListActivity.class);
					// The album screen gets max_size 3, the same limit the picture grid shows.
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
     * Picture cells plus an add cell. getCount is the picture count plus one while under 3, so 2
     * pictures give 3 cells and 3 pictures give 3 cells with no add cell.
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
	
	
	/**
	 * The inflater comes from the given context and inflates every cell.
	 */
	public GridAdapter(Context context) {  
		inflater = LayoutInflater.from(context);  
	}  
	
	/**
	 * Refreshing means running loading(), which processes new Bimp.drr paths in the background.
	 */
	public void update() {  
		loading();  
	}  

	public int getCount() {  
		int count = 0;  
		count = compressArrayList.size();  
		if (count < 3) {  
			count ++;  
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

	/** 
	* Item设置 
	*/  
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
		  
		// Cells are square, one third of the screen width after 19 dp is taken off. For example,
		// 1080 px at density 3 gives (1080 − 57) / 3 = 341 px.
		int width = (screenWidth-DisplayUtil.dip2px(activity, 19))/3;
		ViewGroup.LayoutParams para1 = holder.image.getLayoutParams();
		para1.height=width;
		para1.width=width;
		holder.image.setLayoutParams(para1);
		
		// The cell at index compressArrayList.size() is the add cell. The others show the picture
		// paths.
		if (position ==compressArrayList.size()) {  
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
			.placeholder(R.drawable.default_photo).error(R.drawable.default_photo).crossFade(500)
			.into(holder.image);
		}  
		  
	    return convertView;  
	}  

	 public class ViewHolder {  
		 public ImageView image;  
	}  
	 
	 /** 
	 * 加载图片 
	 */  
	public void loading() {  
		new Thread(new Runnable() {  
		    public void run() {  
		        synchronized (Bimp.class) {
		        while (Bimp.max < Bimp.drr.size()) {  
		        	if (Bimp.max < Bimp.drr.size()) {  
		        		String path = Bimp.drr.get(Bimp.max);  
		                System.out.println(path);  
		            	if (path.contains(".gif")||path.contains(".GIF")) {
		            		compressArrayList.add(path);
		            	}else {
		            		String times = TimeHelper.getCurrentCompactTimeToMillisecond();
		            		// The copy is named pub_msg_<time>-<index>.jpg. Only a non-blank
		            		// result is kept.
		            		String fileName = "pub_msg_"+times+"-";
		            	    String fileNames = fileName+Bimp.max+".jpg";
		            		String tempStr = newCompressImage(path,fileNames);
		            		if(StringUtils.isNotBlank(tempStr)){
		            			compressArrayList.add(newCompressImage(tempStr,fileNames));
		            		}
		            	}
		                // Advancing Bimp.max marks the path as done. Each item triggers a grid
		                // refresh on the main thread.
		                Bimp.max += 1;  
		                Message message = new Message();  
		                message.what = 1;  
		                handler.sendMessage(message);  
		            }  
		        }  
		        }
		        // A final refresh is sent even when there was nothing new, so the grid always
		        // matches the list.
		        Message message = new Message();  
		        message.what = 1;  
		        handler.sendMessage(message);  
		    }  
		}).start();  
	}  

	 /**
	  * Created with the adapter on the main thread, so message 1 refreshes the grid from the
	  * loading thread safely.
	  */
	 Handler  handler = new Handler() {  
		    public void handleMessage(Message msg) {  
		        switch (msg.what) {  
		        case 1:  
		        	gridAdapter.notifyDataSetChanged();  
		            break;  
		        }  
		        super.handleMessage(msg);  
		    }  
	};  
	}

		/**
		 * Uploads every attached picture in one multipart POST: a "file" part followed by a "data"
		 * part naming it. The response body goes into serverResponse, and onPostExecute then posts
		 * the comment text.
		 */
		public class HttpMultipartPost extends AsyncTask<String, Integer, String>{
		    private Context context;
		    private String servicePath;
		    private long totalSize;
		    private String contString;
			public HttpMultipartPost(Context context, String serverPath){
				this.context = context;
				this.servicePath = serverPath;
			}
		    @Override
		    protected void onPreExecute(){
		    	// Refreshes the grid before the upload dialog appears.
		    	NewsPhoteCommenActivity.this.handler.sendEmptyMessage(1);  
		    	startLoadingDialog(context, "正在上传图片,请稍候...");
		    }

		    @SuppressWarnings("deprecation")
			@Override
		    protected String doInBackground(String... params){
		    	HttpClient httpClient = new DefaultHttpClient();
		        HttpContext httpContext = new BasicHttpContext();
		        HttpPost httpPost = new HttpPost(servicePath);
		        contString = params[0];
		        try{
		            CustomMultipartEntity multipartContent = new CustomMultipartEntity(
		                new CustomMultipartEntity.ProgressListener(){
		                    @Override
		                    public void transferred(long num){
		                        // Progress is bytes sent over the total, as a percent: 512 of 2048
		                        // gives 25. totalSize is set before execute, when the entity
		                        // length is known.
		                        publishProgress((int) ((num / (float) totalSize) * 100));
		                    }
		                });
					String times = TimeHelper.getCurrentCompactTimeToMillisecond();
		            //服务器定义字段名：file
		            //多个文件上传时，循环调用该语句添加字段即可
		            for (int i = 0; i < compressArrayList.size(); i++) {
		            	if (compressArrayList.get(i).contains(".gif") || compressArrayList.get(i).contains(".GIF")){
		            		String  fileName ="pub_msg_gif_"+times+"-"+i+".gif";
		                	// Each compressed file is renamed in its own directory to
		                	// pub_msg_<time>-<index>.jpg; a GIF (the user's own file) stays as it is
		                	// and is sent as pub_msg_gif_<time>-<index>.gif. That name is sent in the
		                	// "data" part that follows its "file" part.
		            		multipartContent.addPart("file", new FileBody(new File(compressArrayList.get(i)), fileName, "application/octet-stream", null));
		            		multipartContent.addPart("data", new StringBody(fileName, Charset.forName("UTF-8")));
		            	}else {
			                String  fileName ="pub_msg_"+times+"-"+i+".jpg";
			                // The new name goes in the same directory as the file. Only when the
			                // rename succeeds is the list entry updated to the new path.
			                String newFilePath = compressArrayList.get(i).substring(0,compressArrayList.get(i).lastIndexOf("/")+1) + fileName;
			                File olderFile =new File(compressArrayList.get(i));
			                if(olderFile.renameTo(new File(newFilePath))){
			                	compressArrayList.set(i, newFilePath);
			                }
		                	multipartContent.addPart("file", new FileBody(new File(newFilePath)));
		                	multipartContent.addPart("data", new StringBody(fileName, Charset.forName("UTF-8")));
		            	}
					}
		            totalSize = multipartContent.getContentLength();
		            System.out.println("totalSize:========="+totalSize);
		            httpPost.setEntity(multipartContent);
		            HttpResponse response = httpClient.execute(httpPost, httpContext);
		            serverResponse = EntityUtils.toString(response.getEntity());
		        }catch (Exception e){
		            e.printStackTrace();
		            return null;
		        }finally{
		            // The connection manager is shut down whether the request succeeded or threw.
		            httpClient.getConnectionManager().shutdown();
		        }
		        return serverResponse;
		    }
		    @Override
		    protected void onProgressUpdate(Integer... progress){
		    }
		    @Override
		    protected void onPostExecute(String result){
		        System.out.println("result: " + result);
		        // A failed upload shows a toast and keeps the pictures. No comment is posted.
		        if(result == null){
		        	dismissLoadingDialog();
		        	Toast.makeText(context, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
		        	return;
		        }
		        // A non-blank response deletes the copies and clears compressArrayList, Bimp.drr
		        // and Bimp.max, so the grid empties for the next comment.
		        if(StringUtils.isNotBlank(result)){
		        	deleteFile(compressArrayList);
		        	compressArrayList.clear();
		        	Bimp.max=0;
		        	if (Bimp.drr.size()>0) {
		        		Bimp.drr.clear();
		        	}
		        	gridAdapter.update(); 
		        }
		        // The comment is posted whatever a finished upload returned; AsySavePublishMessage
		        // sends serverResponse as it stands at this point.
		        new AsySavePublishMessage().execute(contString);
		    }
		    @Override
		    protected void onCancelled(){
		        System.out.println("cancle");
		    }
	}
	
	/**
	 * Posts the comment text with the reply fields and serverResponse. A res_code of "0" is
	 * success.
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
			try {
				map = api.newsComment(getUserId_2(),c,newsId,getUserNick(),serverResponse,reUserId,commentType,reUserNick,Cache.LOCATION_LONGITUDE+"",Cache.LOCATION_LATITUDE+"",recommentId);
				return StringHelper.toString(map.get("res_code"));// 0成功
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			// Failure text by default, replaced by res_msg when the response has content. The
			// toast shows on success and failure alike.
			String msg = "发布失败!";
			if (map != null && !map.isEmpty()) {
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			if ("0".equals(result)) {
				// Text of at least 5 characters also reports task 620020 on threadPool, away from
				// the main thread.
				if (c.length() >= 5) {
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

				// The saved comment as the server returns it.
				Map<String, Object> comment = (Map<String, Object>) map.get("Comment");
				// A new top-level comment, type 00A or 00C, goes in at index 0. The scroll runs
				// after 300 ms so the list has laid out the new row, and the count grows by one,
				// with "null" treated as "0".
				if("00A".equals(commentType)||"00C".equals(commentType)){
					commentList.add(0, comment);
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
					if(StringHelper.isBlank(count)||"null".equals(count)){
						count = "0";
					}
					count = String.valueOf(Integer.parseInt(count)+1);
					setCommentCount();
				}else if("00B".equals(commentType)){
					Log.e("mainCommPosition:",""+mainCommPosition);
					if(mainCommPosition!=-1){
						commentList.set(mainCommPosition, comment);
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
				
				// After success the send button is re-enabled, the field emptied and the panel
				// closed.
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
	@Override
	public void onBackPressed() {
		// Back first closes an open face panel. Only a second back leaves the screen.
		if(faceContainer.getVisibility()==View.VISIBLE){
			faceContainer.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == RESULT_PICS_OK_CODE && resultCode == RESULT_PICS_OK_CODE){
			// GIFs from the picker are kept as they are. Other pictures are compressed into
			// pub_msg_<time>-<index>.jpg copies, and a null result drops the picture.
			tmpArrayList = new ArrayList<String>();
			tmpArrayList = data.getStringArrayListExtra(RESULT_PICS_ARRAY);
			if(tmpArrayList!=null&&tmpArrayList.size()>0){
	            for( int i = 0;i< tmpArrayList.size();i++){
			    if (tmpArrayList.get(i).contains(".gif")||tmpArrayList.get(i).contains(".GIF"))  {
					compressArrayList.add(tmpArrayList.get(i));
				}else {
					String times = TimeHelper.getCurrentCompactTimeToMillisecond();
					String fileName = "pub_msg_"+times+"-";
					String fileNames = fileName+i+".jpg";
					String tempStr = newCompressImage(tmpArrayList.get(i),fileNames);
					if(StringUtils.isNotBlank(tempStr))	{
						compressArrayList.add(newCompressImage(tempStr,fileNames));
					}
				}
			    }
			}
		}
		if (requestCode == RESULT_PICS_VIEW_CODE && resultCode == RESULT_PICS_VIEW_CODE) {
			// The preview may have removed pictures, so its returned list replaces the current
			// one.
			compressArrayList = data.getStringArrayListExtra(RESULT_PICS_ARRAY);
		}
		// The camera shot is queued in Bimp.drr while fewer than 9 are queued. onActivityResult
		// runs before onResume, whose gridAdapter.update then compresses it.
		if (requestCode == TAKE_PICTURE && Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
			Bimp.drr.add(path);
        }
		/**
		 * 新增评论后，将新增的数据增加在界面中
		 */
		if(requestCode==20004 && resultCode==20004){
			Bundle bundle = new Bundle();
			// The publish screen returns a Serializable map under ResultMap, with the new comment
			// under Comment.
			Map<String,Object> bundleMap = (Map<String, Object>) data.getExtras().getSerializable("ResultMap");
			Map<String, Object> comment = (Map<String, Object>) bundleMap.get("Comment");
			commentList.add(0, comment);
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
			if(StringHelper.isBlank(count)||"null".equals(count)){
				count = "0";
			}
			// Same counting as for a post from this screen: blank or "null" counts as "0", then
			// one is added.
			count = String.valueOf(Integer.parseInt(count)+1);
			setCommentCount();
		}
	}
	
	@Override
	protected void onRestart() {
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
		/* 退出的时候要把这个置空。不然下次加载时，由于缓存会导致列表顺序紊乱等问题 */
		Cache.context = null;
		// Bimp.max and Bimp.drr outlive this screen: reset them, so the next comment screen does
		// not pick up pictures left unsent here, and delete their compressed copies.
		Bimp.max = 0;
		if (Bimp.drr.size() > 0) {
			Bimp.drr.clear();
		}
		if (compressArrayList != null && compressArrayList.size() > 0) {
			// Any compressed copies still on disk are deleted; GIFs are kept.
			deleteFile(compressArrayList);
		}
		// Dismissed here because a popup left showing when its activity is destroyed leaks its
		// window.
		if (win != null && win.isShowing()) {
			win.dismiss();
		}
		// Stops any loading dialog that is still showing.
		stopLoadingDialog();
	}

}

/*
 * Shows one merchant's detail page. DataAsyncTask fetches the merchant map. Once merchantInfoMap
 * is set, mHandler builds a list header (picture, name and rating, joint cards, coupons,
 * discounts, services) and starts DataCommnetAsyncTask, which pages comments into commentList for
 * CommentAdapter. Later reloads carry type codes that the handler maps to partial refreshes;
 * onActivityResult picks them from request and result codes. Picked pictures move from the static
 * Bimp list through GridAdapter.loading and newCompressImage into compressArrayList. Sending
 * uploads them with HttpMultipartPost before AsySavePublishMessage posts the text. loadFlag, the
 * list footer and the reply fields are shared between these tasks, so their order matters.
 */
package com.bribetor.icity.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ExpressionImageAdapter;
import com.bribetor.icity.adapter.MyPagerAdapter;
import com.bribetor.icity.http.CustomMultipartEntity;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.ImageViewClickActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.ui.picselected.PicListActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.ClickFilter;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.FlowLayout;
import com.bribetor.icity.widget.MerchantMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsSubComment2PopuWindow;
import com.bribetor.icity.widget.NewsSubComment3PopuWindow;
import com.bribetor.icity.widget.NewsSubComment4PopuWindow;
import com.bribetor.icity.widget.NewsSubCommentPopuWindow;
import com.bribetor.icity.widget.NoFocusableTextView;
import com.bribetor.icity.widget.NoScrollListView;
import com.bribetor.icity.widget.TextViewExpandableAnimation;
import com.bribetor.icity.widget.banner.ScreenParamUtil;
import com.bribetor.icity.widget.drawableratingbar.DrawableRatingBar;
import com.bumptech.glide.Glide;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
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
 * 商户详情页
 * 商家详细信息
 * 商户详情
 *
 * Merchant detail screen: builds the header section with the top picture,
 * merchant basic info, joint cards and coupons, and handles sharing and
 * photo capture.
 */
public class MerchantDetailActivity extends BaseActivity {
	
	/**
	 * Read from the launching intent in onCreate and appended as the category query parameter of
	 * the correction page opened from the top popup; it is null when the intent carries no such
	 * extra.
	 */
	String appCategoryKey;
	
	//返回按钮
	private ImageView returnButton;
	
	//标题
	private TextView centerTitle;
	
	//分享按钮
	private ImageView newsShareBtn;
	//商品ID
	private String merchantId;
	//商品名称
	private String merchantName;
	/**
	 * Starts hidden in initView and becomes visible only when the scroll listener finds the title
	 * bar fully opaque (alpha 255); any lower alpha hides it again.
	 */
	private TextView top_bottom_line;
	
	//评论
	private RelativeLayout commentClickFrame;
	
	//分享
	private RelativeLayout newsShareFrame;
	//收藏
	private RelativeLayout newsCollectiFrame;
	/**
	 * Icon swapped between the collect and collected drawables, both by initOthers from the server
	 * flag and by the collect click after a successful request, so it always mirrors isColl.
	 */
	private ImageView newsCollectBtn;
	private ListView listView;
	/**
	 * Holds this activity typed as BaseActivity, so anonymous listeners and inner adapters can
	 * call its helpers such as viewClick, startLoadingDialog and showConfirm without qualifying
	 * the outer class.
	 */
	private  BaseActivity context;
	/**
	 * Comment count kept as text. When a main comment comes back from the publish screen, a blank
	 * or literal "null" value is first taken as "0" and then incremented, so "null" becomes "1".
	 */
	private String count;
	/**
	 * Inflated once and added to the list only when a comment page comes back full. DataAsyncTask
	 * reads whether it is attached as the sign that more pages exist, before removing it.
	 */
	private View footView;

	private ImageView picButtonImg; //评论贴图按钮
	private ImageView faceButtonImg;
	private RelativeLayout faceContainer;
	/**
	 * Made clickable on every edit by beforeTextChanged and unclickable again by afterTextChanged
	 * when the resulting length is zero, so a send is only possible with some text typed.
	 */
	private TextView btn_send ;
	
	/**
	 * Overlay around the comment input. showCommentInput makes it visible, and a tap on it stores
	 * the typed text in editText and closes the input.
	 */
	private RelativeLayout visitRl;//评论输入
	private ImageView commentClickTv;

	
	private RelativeLayout picListLayout;
	private RelativeLayout prePayBtn;
	
	/**
	 * Shows compressArrayList as square thumbnails plus an add cell; its item click either opens
	 * the picture source popup or previews a picked picture.
	 */
	private GridView noScrollgridview;
	private GridAdapter gridAdapter;
	
	private ButtonClickListener buttonClickListener;
	private ImageView deleteFaceButton;
	private ViewPager vpId;
	
	
	//动态添加评论控件
	private RelativeLayout commentContainer;
	private ImageView moreButton;
	private View commentLine;
	private EditText commentContent; //评论输入
	private RelativeLayout topLayout;
	private RelativeLayout reloadLayout;//重新加载
	private ImageView reloadImage;
	
	//分享到贴吧参数
	private String shareUrl = "";
	//选择的图片地址集合
	ArrayList<String> compressArrayList = new ArrayList<String>();
	/**
	 * Each entry is a map with "mainComment", "subCommentList" and "praiseList" keys, as
	 * CommentAdapter.getView reads them. Index 0 is drawn right below the list header.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/**
	 * Gate for loading the next comment page when scrolling stops at the bottom. Both load tasks
	 * clear it while running; it is set true again only after a full page or a failed request.
	 */
	private boolean loadFlag = true; // 防止重复加载数据
	/**
	 * Text of the comment input saved when the input overlay is tapped away.
	 */
	private String editText = "";

	/**
	 * Length of the input after the latest change; afterTextChanged reads it to decide whether the
	 * send button stays clickable.
	 */
	int textSize = 0;//记录评论内容输入长度
	
	/**
	 * The "data" map of the detail response. It stays null until the first successful load, and
	 * mHandler drops every message while it is null, so no header code runs without it.
	 */
	private Map<String,Object> merchantInfoMap;// 商铺基本信息
	/**是否被收藏，0否，1是*/
	private String isColl = "0";

	
	/**
	 * Inflated anew on each tap of the more button, together with topPopWin and its two buttons,
	 * so none of these views outlive a single popup.
	 */
	private View topPopView= null;

	private PopupWindow topPopWin = null ;
	private TextView topPopCorrectionBtn = null;
	private TextView topPopShareBtn = null;
	
	/**
	 * Bound in initView but not changed anywhere else in this class.
	 */
	private RelativeLayout noData;
	
	/**
	 * Comment page size from Configuration. A page with fewer entries than this ends paging in
	 * DataCommnetAsyncTask.
	 */
	private Integer pageSize;//每页加载数据数

	/**
	 * The order here matters. context and Cache.context are set first for the listeners. The login
	 * flag is taken before any login can change it. The shared static expression list is filled
	 * only if empty, since it outlives this activity. Views are bound before the comment popups
	 * are built and before the first detail load with type "1".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_detail_layout);
		context = this;
		Cache.context = this;
		merchantId = getIntent().getStringExtra("merchantId");
		appCategoryKey = getIntent().getStringExtra("appCategoryKey");
		// 已登录进入时不再由登录结果刷新
		isUserLogin = StringHelper.isNotBlank(getUserId_2());
		// Screen size in pixels is stored for sizing the top picture, the picture grid cells and
		// the card backgrounds; newCompressImage reads it again.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if (expressionNewList.isEmpty()) {
			expressionNewList.addAll(InitNewExpression.initNewExpression());
		}
		initView();
		mainCommPop = new MerchantMainCommentPopuWindow(this, null);
		subCommPop = new NewsSubCommentPopuWindow(this, null);
		subComm2Pop = new NewsSubComment2PopuWindow(this, null);
		subComm3Pop = new NewsSubComment3PopuWindow(this, null);
		subComm4Pop = new NewsSubComment4PopuWindow(this, null);
		// Type "1" marks the first load: on success the handler builds the header and loads the
		// first comment page.
		new DataAsyncTask().execute("1");
	}

	/**
	 * 商户详情加载后：1 首次加载，建头部并加载评论；3 会员卡变化；4 优惠券变化；5 登录后刷新
	 */
	private Handler mHandler = new Handler() {
		// Every message is ignored until merchantInfoMap is set. This covers any message posted to
		// mHandler before the detail load succeeds, including those from MerchantCallPopuWin,
		// which receives this handler.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (merchantInfoMap == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// The header must exist before the comment task sets the list adapter, because
				// ListView.addHeaderView throws after setAdapter on platform versions before 4.4.
				// The comment load therefore starts only after initHeadView.
				initHeadView();
				new DataCommnetAsyncTask().execute("LOAD");
				break;
			// Reload after a card screen: only the joint card section is rebuilt from the new map.
			case 3:
				initCardInfoData();
				break;
			// Reload after a coupon screen: only the coupon section is rebuilt.
			case 4:
				initCouponInfoData();
				break;
			// Reload after login: the collect icon, cards and coupons depend on the user, so they
			// are refreshed without building the header again.
			case 5:
				initOthers();
				initCardInfoData();
				initCouponInfoData();
				break;
			}
		}
	};

	/**
	 * Binds every view of the main layout and wires its listeners. It runs once from onCreate,
	 * before any data exists, so listeners that read merchantInfoMap only work after the detail
	 * load.
	 */
	private void initView(){
		topLayout = (RelativeLayout) findViewById(R.id.top);
		commentLine=findViewById(R.id.commentLine);
		top_bottom_line=(TextView) findViewById(R.id.top_bottom_line);
		reloadLayout=(RelativeLayout) findViewById(R.id.reload_layout);
		reloadImage=(ImageView) findViewById(R.id.reload);
		picButtonImg=(ImageView) findViewById(R.id.picButtonImg);
		faceButtonImg=(ImageView) findViewById(R.id.faceButtonImg);
		faceContainer=(RelativeLayout) findViewById(R.id.faceContainer);
		visitRl =(RelativeLayout) findViewById(R.id.noVisitRl);
		commentClickTv=(ImageView ) findViewById(R.id.comment_click_tv);
		newsCollectBtn=(ImageView) findViewById(R.id.merchant_collect_btn);
		newsShareBtn=(ImageView) findViewById(R.id.merchant_share_btn);
		picListLayout=(RelativeLayout) findViewById(R.id.pic_list_layout);
		noScrollgridview=(GridView) findViewById(R.id.noScrollgridview);
		commentClickFrame=(RelativeLayout)findViewById(R.id.comment_click_frame);
		prePayBtn=(RelativeLayout) findViewById(R.id.pre_pay_btn);
		newsCollectiFrame = (RelativeLayout) findViewById(R.id.merchant_collect_frame);
		newsShareFrame = (RelativeLayout) findViewById(R.id.merchant_share_frame);
		// Collecting needs a signed-in user; otherwise the login screen opens with request 10002.
		// The same saveCollection call with "00B" is sent whether the merchant is collected or
		// not, and only a "0" result flips isColl and the icon.
		newsCollectiFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringHelper.isBlank(context.getUserId_2())) {
					toLoginWithBack(context);
				} else {
					// 收藏商户
					
					new AsyncTask<Void, Void, String>() {
						private Map<String, Object> map1=null;
						@Override
						protected String doInBackground(Void... params) {
							IcityDataApi newsDataApi = new IcityDataApi();
							// Starts as failure, so an exception in the call reaches onPostExecute
							// as "1".
							String resCode="1";
							try {
								map1 = newsDataApi.saveCollection(context.getUserId_2(), context.getUserAccount(), merchantId, "00B");
								resCode=StringHelper.toString(map1.get("res_code"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							return resCode;
						}

						@Override
						protected void onPostExecute (String result) {
							// On success the server message is shown and the local state toggles:
							// a collected merchant becomes uncollected, otherwise the collect
							// event is recorded and it becomes collected.
							if ("0".equals(result)) {
								Toast.makeText(context, StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
								if("1".equals(isColl)){
									isColl="0";
									newsCollectBtn.setImageResource(R.drawable.merchant_collect_icon);
								}else{
									context.viewClick(context,"Event4_News_Collection");
									isColl="1";
									newsCollectBtn.setImageResource(R.drawable.merchant_collected_icon);
								}
							}
							else{
								// map1 stays null when the request threw before assigning it, so
								// the fixed fallback message is shown instead of reading res_msg.
								if(map1!=null)
									Toast.makeText(context, StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
								else 
									Toast.makeText(context,"收藏出错，请联系管理员",Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
					
			}
		});
		
		
		//点击评论
		commentClickFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the publish screen for a main comment with type "00A" and a default star
				// value "3". Result code 20004 from request 20001 carries the new comment back to
				// onActivityResult.
				Intent intent=new Intent(context,MerchantMainCommentPublishActivity.class);
			    intent.putExtra("merchantId", merchantId);
			    intent.putExtra("merchantName", merchantName);
			    intent.putExtra("commentType","00A");
			    intent.putExtra("star", "3");
			    //发布评论页面跳转
			    startActivityForResult(intent, 20001);
			}
		});
		commentContainer=(RelativeLayout) findViewById(R.id.commentContainer);
		commentContent=(EditText) findViewById(R.id.commentContent);
		// The three callbacks run in order before, on and after each edit. Example: deleting the
		// last character makes send clickable in beforeTextChanged, records length 0 in
		// onTextChanged, then disables send in afterTextChanged.
		commentContent.addTextChangedListener(new TextWatcher() {
			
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
				if(textSize==0){
					btn_send.setClickable(false);
				}
			}
		});

		// Keeps the unsent text in editText so it is not lost, closes the keyboard and input, and
		// shows the thin comment line again in place of the input container.
		visitRl.setOnClickListener(new View.OnClickListener() {
			/***
			 * 保存编辑内容，关闭键盘，显示底部评论框
			 */
			@Override
			public void onClick(View arg0) {

				
					editText = StringHelper.convertToString(commentContent.getText());
				hideCommentInput();	
				if (StringUtils.isNotBlank(editText)) {
				
				}
				
				commentContainer.setVisibility(View.GONE);
				commentLine.setVisibility(View.VISIBLE);
				
			}
		});
		
		btn_send=(TextView) findViewById(R.id.btn_send);
		btn_send.setClickable(false);
		commentList = new ArrayList<Map<String, Object>>();
		// Read here once; the comment task compares each page size against it.
		pageSize = Configuration.getPageSize();

		//标题添加
		centerTitle=(TextView) findViewById(R.id.centerTitle);
		centerTitle.setText("");
		top_bottom_line.setVisibility(View.GONE);
		//返回按钮
		returnButton=(ImageView) findViewById(R.id.backButton);
		//点击更多
		moreButton=(ImageView) findViewById(R.id.more_button);
		moreButton.setVisibility(View.VISIBLE);
		// The popup offers error correction and sharing. It is focusable and dismisses on outside
		// touch, and it is rebuilt on each tap so no stale listeners survive.
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LayoutInflater menuInflater = LayoutInflater.from(MerchantDetailActivity.this);
				topPopView = menuInflater.inflate(R.layout.merchant_detail_top_pop_window_layout, null);
				topPopWin = new PopupWindow(topPopView, DisplayUtil.dip2px(context, 130.0F),DisplayUtil.dip2px(context, 100.0F));
				topPopCorrectionBtn = (TextView) topPopView.findViewById(R.id.error_correction_btn);
				topPopShareBtn = (TextView) topPopView.findViewById(R.id.merchant_top_share_btn);
				//点击外部可关闭弹出框
				topPopWin.setFocusable(true);
				topPopWin.setOutsideTouchable(true);
				// A background drawable is set because PopupWindow only honours outside touches
				// and back presses when it has one on older platform versions.
				topPopWin.setBackgroundDrawable(new BitmapDrawable());
				
				/***
				 * 弹出框分享点击
				 */
				topPopShareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The popup is closed before sharing so the share window does not open on
						// top of it; a failure while sharing is only logged.
						if (topPopWin != null) 
							topPopWin.dismiss();
						
						try{
							context.viewClick(context, "Event_Merchat_Share");
							popMoreWindows();
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}
				});
				
				topPopCorrectionBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 判断网络
						if (!NetworkHelper.isConnected(context)) {
							// Without a network, setNetConnection is shown instead; without a
							// login, the login screen opens; only then is the correction page
							// opened with the merchant name, address and category in its query.
							context.setNetConnection(context);
						} else {
							// 判断登录
							if (StringHelper.isBlank(context.getUserId_2())) {
								toLoginWithBack(context);
							} else {
								viewH5Url(context, Configuration
										.getFeedBackMerchantUrl()
										+ "?merchantsName="
										+ StringHelper
												.convertToString(merchantInfoMap.get("MERCHANT_NAME"))
										+ "&merchantsAddress="
										+ StringHelper
												.convertToString(merchantInfoMap.get("ADDRESS"))
												+"&category="+appCategoryKey, "商户纠错");
							}
						}
						// Runs after whichever branch was taken, so the event is recorded and the
						// popup closes even when the user was sent to login or network settings.
						context.viewClick(context, "Event_Bus_Collection");
						topPopWin.dismiss();
					}
				});
				// Anchored to the top right of the window. The y offset is half the popup height,
				// since the 0 dp term adds nothing. Example: 100 dp at density 2 gives a 200 px
				// popup and a 100 px offset.
				topPopWin.showAtLocation(moreButton, Gravity.TOP | Gravity.RIGHT, 0,
						topPopWin.getHeight() / 2
								- DisplayUtil.dip2px(context, 0.0F));
				
			}
		});
		
		
		//商品分享地址
		 shareUrl = "http://merchant.example/icityCont/merchant/?merchantKey="+merchantId;
		
		
		//分享按钮可点击
		newsShareFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sharing runs only when ClickFilter.filter() returns false. Any exception from
				// the share window is caught so the tap cannot crash the screen.
				if (!ClickFilter.filter()) {
					try{
						context.viewClick(context, "Event_Merchat_Share");
						popMoreWindows();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				
				
			}
		});
		
		vpId = (ViewPager)findViewById(R.id.vp_id);
		// The emoji grids are only attached as the pager adapter in onResume, once the static
		// expression list has been split into pages.
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());
		buttonClickListener = new ButtonClickListener();
        
        
		deleteFaceButton=(ImageView) findViewById(R.id.deleteFaceButton);
		// Acts as a backspace aware of emoji codes. If the text before the cursor ends with a code
		// of two or three digits such as "[#12]" or "[#101]", the whole code is removed; otherwise
		// one character is removed.
		deleteFaceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = commentContent.getSelectionStart();

				Editable edit = commentContent.getEditableText();// 获取EditText的文字
				String content_all = edit.toString();
				String content_forward = content_all.substring(0, index);
		
				Log.e("_____________", "content_all = " + content_all + "|content_forward = "+content_forward+"|");
				// 表情文本的格式，如[#101]
				String reg = "\\[#[1-9][0-9][0-9]?\\]";
				Log.e("_____________", reg);
		
				// With the cursor at 0 there is nothing before it, so nothing is deleted.
				if (index > 0) {
					boolean delExpression = false;
		
					Pattern p = Pattern.compile(reg);
					Matcher m = p.matcher(content_forward);
		
					// A code here is 5 or 6 characters long, so shorter text can only lose a
					// single character.
					if (content_forward.length() >= 5) {
		
						// With exactly 5 characters the search starts at 0, so only a whole
						// five-character code can match. The substring check confirms the match
						// ends at the cursor.
						if (content_forward.length() == 5) {
							if (m.find(content_forward.length() - 5)) {
								String faceStr = m.group();
								if (content_forward.substring((content_forward.length() - faceStr.length()), content_forward.length()).equals(faceStr)) {
									delExpression = true;
									edit.delete(index - faceStr.length(),index);
								}
							}
						} else {
							// Searching from 6 characters back finds a six-character code or a
							// five-character one right after a normal character. Example:
							// "ab[#12]" with the cursor at 7 searches from 1, matches "[#12]" at
							// 2..7 and deletes those five characters.
							if (m.find(content_forward.length() - 6)) {
								String faceStr = m.group();
								if (content_forward.substring((content_forward.length() - faceStr.length()), content_forward.length()).equals(faceStr)) {
									delExpression = true;
									edit.delete(index - faceStr.length(),index);
								}
							}
						}
					}
					// Falls back to removing one character when no code ends exactly at the
					// cursor.
					if (!delExpression) {
						edit.delete(index - 1, index);
					}
				}
			}
		});
		
		// Toggles the thumbnail grid under the input. The grid itself keeps its contents while
		// hidden.
		picButtonImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(picListLayout.getVisibility()== View.VISIBLE){
					picListLayout.setVisibility(View.GONE);
				}else{
					picListLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new GridAdapter(this);
		// update starts a worker that moves pending Bimp.drr paths into compressArrayList and then
		// refreshes this grid through its handler.
		gridAdapter.update();
		noScrollgridview.setAdapter(gridAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The keyboard is closed first. The cell at index compressArrayList.size() is the
				// add cell and opens the camera/album popup; any lower index opens the preview at
				// that position.
				hideInput();
				// 最后一格是添加图片按钮
				if (arg2 == compressArrayList.size()) {
					// 添加图片按钮点击事件
					new PopupWindows(context, noScrollgridview);
				} else {
					startPhotoView(arg2);
				}
			}
		});
		
		faceButtonImg.setOnClickListener(buttonClickListener);
		
		footView =View.inflate(context, R.layout.list_footer, null);
		listView = (ListView)findViewById(R.id.listView);
		noData=(RelativeLayout) findViewById(R.id.no_data);

		// Paging happens only when scrolling stops with the last row visible and loadFlag set.
		// Both tasks clear loadFlag while running, so repeated idle events during a request start
		// nothing.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() >= view.getCount() - 1 && loadFlag) {  //当滑动到底部点时，加载下一页
						// No argument means a next page: the task uses the last loaded comment's
						// CREATE_TIME as its cursor instead of clearing the list.
						new DataCommnetAsyncTask().execute();
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            // The title bar fades from transparent to white over the first 500 px of scroll
	            // while row 0 is at the top. Alpha is 0.002 × scrollY; 250 px gives 0.5, or 127 of
	            // 255. Dark icons and the divider appear only at full opacity.
	            if (firstVisibleItem == 0) {
	                float alpha = 0.002f * getScrollY();
	                int alpha1 = (int) (255 * alpha);
	                int r=255,g=255,b=255;
	                //颜色透明度更改
	                if(alpha1<=0){alpha1=0;}
	                if(alpha1>=255){alpha1=255;}
	                //改变颜色
	                topLayout.setBackgroundColor(Color.argb(alpha1, r, g, b));
	                if(alpha1==255){
	                    moreButton.setImageResource(R.drawable.more_dark);
	                    returnButton.setImageResource(R.drawable.return_dark);
	                    top_bottom_line.setVisibility(View.VISIBLE);
	                    centerTitle.setTextColor(getResources().getColor(R.color.color_5_5_5));
	                }else{
	                    moreButton.setImageResource(R.drawable.more_white);
	                    returnButton.setImageResource(R.drawable.return_white);
	                    top_bottom_line.setVisibility(View.GONE);
	                    centerTitle.setTextColor(getResources().getColor(R.color.white));
	                }
	            }
			}
			
			/**
			 * 计算列表的纵向滚动距离
			 * */
			public int getScrollY() {
				// Scroll distance is estimated from the first visible child: -top plus
				// firstVisiblePosition times that child's height. Example: row 0 with top -120
				// gives 120. It is only called while row 0 is first, where the estimate is exact.
				View c = listView.getChildAt(0);
		        if (c == null) {
		            return 0;
		        }
		        int firstVisiblePosition = listView.getFirstVisiblePosition();
		        int top = c.getTop();
		        return -top + firstVisiblePosition * c.getHeight();
		    
			}
		});

		
		// Any touch on the list hides the emoji panel and the keyboard. Returning false lets the
		// list still handle the touch and scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏表情框
				faceContainer.setVisibility(View.GONE);
				try{
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) MerchantDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentContent .getWindowToken(),0);
				 
				}catch(Exception e){
					e.printStackTrace();
				}
				
				return false;
			}
		});
		
		// Only signed-in users can send; others go to login with request 10002. Trimmed text must
		// be non-blank and at least six characters: "hello" (5) is refused and "hello!" (6) is
		// sent.
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String userId = getUserId_2();
				if(userId != null && !"".equals(userId)){
					String c = commentContent.getText().toString().trim();
					if(c != null && StringUtils.isBlank(c)){
						Toast.makeText(getApplicationContext(), "不能发布空评论~~", Toast.LENGTH_SHORT).show();
					}
					else if(c != null && c.length() < 6 ){
						Toast.makeText(getApplicationContext(), "评论最少六个字~~", Toast.LENGTH_SHORT).show();
					}
					else {
						savePublishMessage(c); 
					}	
				}else {
					toLoginWithBack(context);
				}
			}
		});
	}
	
	
	/**
	 * Hides the keyboard from the currently focused view, but only while the input method reports
	 * itself active; it runs before any picture cell action.
	 */
	private void hideInput(){
		 //隐藏软键盘   
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
		}
		Log.e("--------noScrollgridview---------", "关闭");
	}
    private TextView merchantNameTextView;
    private ImageView merchantImageView;
    private DrawableRatingBar merchantStarView;
    private TextView recommend_tv;
    private TextView grade_value_tv;
    private TextView merchant_card_info_tv;
    private FlowLayout tabXfl;
    private RelativeLayout merchantAddressFrame;
    private RelativeLayout merchant_card_frame;

    private TextView merchantAddressTextView;
    private ImageView merchantTelBtn;
    /**
     * Created on the first non-empty card load and afterwards only handed the rebuilt cardList and
     * notified.
     */
    private MerchantCardAdapter merchantCardAdapter;
    /**
     * Rebuilt by initCardInfoData from the bought and not-bought card lists, bought cards first,
     * each tagged with a "type" key the card adapter reads.
     */
    private List<Map<String, Object>> cardList;
    private LinearLayout jointCardFrame;
    private NoScrollListView cardListView;
    private MerchantCouponAdapter merchantCouponAdapter;

    private LinearLayout couponsFrame;
    /**
     * The full coupon list, taken directly from merchantInfoMap; couponsTwoList holds at most its
     * first two entries for the collapsed view.
     */
    private List<Map<String, Object>> couponsList;
	private List<Map<String, Object>> couponsTwoList;
	/**
	 * "00A" means collapsed (two coupons shown) and "00B" expanded (all shown). It survives coupon
	 * reloads, so a refresh keeps the user's choice.
	 */
	private String couponsHoldType="00A";
	private NoScrollListView couponListView;
	private RelativeLayout coupons_more_rl;
	private TextView coupons_more_tv;

	/**
	 * Phone popup built on each tap of the phone button; onDestroy dismisses it if it is still
	 * showing.
	 */
	private MerchantCallPopuWin win;
    /**
     * Phone numbers from the detail map's "telList", handed to the phone popup.
     */
    private List<String> telList;
    private TextView merchant_pic_number;
    private String shareImg = "";
    private String shareCon = "";
	/****************照片预览图片********************/
    private String path = "";// 拍照路径

    /**
     * Set in onCreate and again on each newCompressImage call; the picture grid and card
     * backgrounds size themselves from it.
     */
    private int screenWidth;// 屏幕的宽高用于控制九宫格图片的大小。

    /**
     * Opens the picture preview with the full compressArrayList, the tapped index as text and
     * "send" as the source. The preview's 203 result replaces compressArrayList, which is how
     * pictures removed there leave this list.
     */
    private void startPhotoView(int selected) {
        Intent intent = new Intent(context, ImageViewClickActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("resultList", compressArrayList);// 保存数据到bundle对象中
        bundle.putString("currentPosition", selected + "");
        bundle.putString("from", "send");
        intent.putExtras(bundle);
        startActivityForResult(intent, 203);
    }
    /**
     * 拍照函数
     */
    public void photo() {
        // The camera writes the full-size picture into a new millisecond-named .jpg under a
        // MyPicture directory. That directory is on external storage when it is mounted, otherwise
        // under the system root directory. path remembers the file for request code 0.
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
        File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 0);
    }

    // 判断是否有SD卡
    public static boolean hasSDcard() {
        // True only when external storage is in the MEDIA_MOUNTED state; read-only or absent
        // storage counts as false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds a one-key share from the loaded merchant: the title is the URL-decoded name or the
     * app name when blank, the text is the name in 【】 brackets, and the image and location come
     * from Configuration and Cache. shareCon is cleared after show, so each call builds it afresh.
     */
    public void detailShare() {
        ShareSDK.initSDK(this);
        shareImg = Configuration.getShareImg();
        shareUrl = "http://share.example/merchant/?merchantKey=" + merchantId;
        shareCon = "【" +EncodeUtils.urlDecode((String)  merchantInfoMap.get("MERCHANT_NAME")) +"】";
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setAddress(shareUrl);
        if(StringUtils.isNotBlank(StringHelper.convertToString(merchantInfoMap.get("MERCHANT_NAME")))){
            oks.setTitle(EncodeUtils.urlDecode(StringHelper.convertToString(merchantInfoMap.get("MERCHANT_NAME"))));
        }else{
            oks.setTitle(getResources().getString(R.string.app_name));
        }
        oks.setTitleUrl(shareUrl); // 标题的超链接
        oks.setText(shareCon);    //描述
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
        oks.show(this);
        shareCon = "";
    }

    /**
     * Opens the merchant share popup anchored to the share frame, handing it the detail map so it
     * can build its own content; its cancel button only dismisses it.
     */
    private void popMoreWindows() {
        final MerchantSharePopuWin winp = new MerchantSharePopuWin(context, newsShareFrame);
        winp.setDetailMap(merchantInfoMap);
        winp.showLocation();

        winp.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                winp.dismiss();
            }
        });
    }

    /**
     * Builds the list header in one pass. Each view step binds views the following data step
     * fills, so their order matters. The header is added last, before any list adapter exists, and
     * this method runs only from handler message 1.
     */
    private void initHeadView() {
        View header = View.inflate(this, R.layout.merchant_detail_header, null);
        initTopPicView(header);
        initTopPicData();
        initMerchantInfoView(header);
        initMerchantInfoData();
        initCardInfoView(header);
        initCardInfoData();
        initCouponInfoView(header);
        initCouponInfoData();
        initPreferentialPayInfoView(header);
        initPreferentialPayInfoData();
        initMerchantServiceInfo(header);
        initCommentControl(header);
        initOthers();
        listView.addHeaderView(header);
    }

    /**
     * The server sends the collection flag as the text "true"; anything else, including a missing
     * key, counts as not collected.
     */
    private void initOthers() {
        String isCollection = StringHelper.convertToString(merchantInfoMap.get("is_collection"));
        if ("true".equals(isCollection)) { // 已收藏
            isColl ="1";
            newsCollectBtn.setImageResource(R.drawable.merchant_collected_icon);
        }else {  // 未收藏
            isColl ="0";
            newsCollectBtn.setImageResource(R.drawable.merchant_collect_icon);
        }
    }

    /**
     * The top picture fills the screen width at a 75:44 ratio. Example: 1080 px wide gives 1080 ×
     * 44 / 75 = 633 px high after integer division.
     */
    private void initTopPicView(View header) {
        merchantImageView = (ImageView) header.findViewById(R.id.merchant_pic);
        merchant_pic_number = (TextView) header.findViewById(R.id.merchant_pic_number);

        ViewGroup.LayoutParams params1 = merchantImageView.getLayoutParams();
        params1.width = screenWidth ;
        params1.height = params1.width * 44 / 75;
        merchantImageView.setLayoutParams(params1);
    }

    private ArrayList<String> topImageUrlList;
    private ArrayList<String> topImageDescList;
    /**
     * Falls back to the default banner when MERCHANT_PIC is blank. The gallery lists are cleared
     * rather than replaced, so the click listener set below keeps seeing the current URLs and
     * descriptions.
     */
    private void initTopPicData() {
        String imageUrl = StringHelper.convertToString(merchantInfoMap.get("MERCHANT_PIC"));
        if(StringUtils.isNotBlank(imageUrl)){
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.merchant_banner_default_img)
                    .error(R.drawable.merchant_banner_default_img)
                    .crossFade(500).into(merchantImageView);

        }else{
            Glide.with(context)
                    .load(R.drawable.merchant_banner_default_img)
                    .crossFade(500)
                    .into(merchantImageView);
        }
        // The label shows the gallery size, for example "3张" for three pictures, and is hidden
        // when "picList" is missing or empty.
        List<Map<String, Object>> topImageList = (List<Map<String, Object>>) merchantInfoMap.get("picList");
        if (topImageList != null && topImageList.size() > 0) {
            merchant_pic_number.setText(topImageList.size()+"张");
        } else {
            merchant_pic_number.setVisibility(View.GONE);
        }
        if (topImageUrlList == null) {
            topImageUrlList = new ArrayList<String>();
        } else {
            topImageUrlList.clear();
        }
        if (topImageDescList == null) {
            topImageDescList = new ArrayList<String>();
        } else {
            topImageDescList.clear();
        }

        if (topImageList != null && topImageList.size() > 0) {
            for (int i = 0; i < topImageList.size(); i++) {
                Map<String, Object> map = topImageList.get(i);
                topImageUrlList.add(StringHelper.convertToString(map
                        .get("PIC_URL")));
                topImageDescList.add(StringHelper.convertToString(map
                        .get("PIC_DESC")));
            }
        }

        merchantImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.showPhotosView(context, merchantImageView, topImageUrlList,
                        topImageDescList);
            }

        });
    }

    /**
     * Binds the basic info views. The phone button builds a new MerchantCallPopuWin with telList
     * each time. The address opens navigation with LAT and LNG only after location permission is
     * granted.
     */
    private void initMerchantInfoView(View header) {
        merchantNameTextView = (TextView) header.findViewById(R.id.merchant_name);
        merchantAddressTextView = (TextView) header.findViewById(R.id.address_info);
        grade_value_tv = (TextView) header.findViewById(R.id.grade_value_tv);
        recommend_tv = (TextView) header.findViewById(R.id.recommend_tv);
        merchant_card_info_tv = (TextView) header.findViewById(R.id.merchant_card_info_tv);
        merchantStarView = (DrawableRatingBar) header.findViewById(R.id.merchant_star);
        tabXfl = (FlowLayout)header.findViewById(R.id.merchant_tab_xfl);
        merchantAddressFrame = (RelativeLayout) header.findViewById(R.id.merchant_address_frame);
        merchant_card_frame =(RelativeLayout) header.findViewById(R.id.merchant_card_frame);

        merchantTelBtn = (ImageView) header.findViewById(R.id.tel_btn);

        merchantTelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.viewClick(context,"Event_Merchat_Call");
                win = new MerchantCallPopuWin(context, moreButton, mHandler,telList);
                win.setCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        win.dismiss();
                    }
                });
            }
        });
        merchantAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.viewClick(context,"Event_Merchat_Address");
                getLocationPermission(new PermissionSuccessListener() {
                    @Override
                    public void getPermissionSuccess() {
                        Intent intent = new Intent();
                        intent.putExtra("merchantLAT", StringHelper.convertToString(merchantInfoMap.get("LAT")));
                        intent.putExtra("merchantLNG", StringHelper.convertToString(merchantInfoMap.get("LNG")));
                        intent.setClass(context, MerchantAddressNavigationActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void initMerchantInfoData() {
        // Integer.parseInt needs AVG_NUM as an integer string such as "4". The same raw text is
        // shown next to the stars, and setManually(false) keeps the user from changing the rating.
        merchantStarView.setRating(Integer.parseInt(StringHelper.convertToString(merchantInfoMap.get("AVG_NUM"))));
        grade_value_tv.setText(StringHelper.convertToString(merchantInfoMap.get("AVG_NUM")));
        merchantStarView.setManually(false);
        String cornerMark = StringHelper.convertToString(merchantInfoMap.get("CORNER_MARK"));
        if(!"".equals(cornerMark)){
            recommend_tv.setText(cornerMark);
            recommend_tv.setVisibility(View.VISIBLE);
        }else{
            recommend_tv.setVisibility(View.GONE);
        }



        String NameString = StringHelper.convertToString(merchantInfoMap.get("MERCHANT_NAME"));
        centerTitle.setText(NameString);
        merchantName = NameString;
        merchantNameTextView.setText(NameString);
        String addressString = StringHelper.convertToString(merchantInfoMap.get("ADDRESS"));
        merchantAddressTextView.setText(addressString);

        List<Map<String, Object>> listBought = (List<Map<String, Object>>) merchantInfoMap.get("bought_cards");// 已购联盟卡
        List<Map<String, Object>> listNotbuy = (List<Map<String, Object>>) merchantInfoMap.get("notbuy_cards");// 未购联盟卡
        // The card badge uses the first bought card's name, then the first not-bought card's name.
        // With neither, the frame is hidden and the default text behind it is never shown.
        if(listBought != null && listBought.size() > 0){
            merchant_card_frame.setVisibility(View.VISIBLE);
            merchant_card_info_tv.setText(StringHelper.convertToString(listBought.get(0).get("CARD_NAME"))+"联盟商家");
        }else if(listNotbuy != null && listNotbuy.size() > 0){
            merchant_card_frame.setVisibility(View.VISIBLE);
            merchant_card_info_tv.setText(StringHelper.convertToString(listNotbuy.get(0).get("CARD_NAME"))+"联盟商家");
        }else{
            merchant_card_frame.setVisibility(View.GONE);
            merchant_card_info_tv.setText("喵星人的联盟商家");
        }
        List<Map<String, Object>> categoryList = (List<Map<String, Object>>) merchantInfoMap.get("categoryList");
        // Each category becomes a small grey tag in the flow layout. Tags are added without
        // clearing, which holds because this runs once per header build.
        if(categoryList.size()>0){
            for(int i=0;i< categoryList.size();i++){
                Map<String, Object> map= categoryList.get(i);
                TextView v = new TextView(context);
                v.setText(StringHelper.convertToString(map.get("CATEGORY_NAME")));
                v.setTextAppearance(context, R.style.news_marker_style);
                v.setTextSize(11);
                v.setTextColor(getResources().getColor(R.color.color_136_136_136));
                v.setPadding(5,0,5,1);
                tabXfl.addView(v);
            }
        }else{
            tabXfl.setVisibility(View.GONE);
        }

        telList = (List<String>) merchantInfoMap.get("telList");
    }

    private void initCardInfoView(View header) {
        jointCardFrame = (LinearLayout) header.findViewById(R.id.joint_card);
        cardListView = (NoScrollListView) header.findViewById(R.id.card_list);
    }

    /**
     * Rebuilds the card list from the current merchantInfoMap on every call. The "type" tag is
     * written into the maps taken from the detail response, and MerchantCardAdapter reads it to
     * choose the owned or not-owned layout.
     */
    private void initCardInfoData() {
        if (cardList == null) {
            cardList = new ArrayList<>();
        } else {
            cardList.clear();
        }
        List<Map<String, Object>> listBought = (List<Map<String, Object>>) merchantInfoMap.get("bought_cards");// 已购联盟卡
        List<Map<String, Object>> listNotbuy = (List<Map<String, Object>>) merchantInfoMap.get("notbuy_cards");// 未购联盟卡
        // Bought cards go first and are tagged "00A"; not-bought cards follow, tagged "00B".
        // Example: one bought and two unbought cards give a three-item list with the bought card
        // on top.
        if (listBought != null && listBought.size() > 0) {
            for(int i=0;i<listBought.size();i++){
                listBought.get(i).put("type","00A");
            }
            cardList.addAll(listBought);
        }
        if (listNotbuy != null && listNotbuy.size() > 0) {
            for(int i=0;i<listNotbuy.size();i++){
                listNotbuy.get(i).put("type","00B");
            }
            cardList.addAll(listNotbuy);
        }
        // With no cards the whole section is hidden. Otherwise the adapter is created once and
        // later only pointed at the rebuilt list.
        if (cardList.size() == 0) {
            jointCardFrame.setVisibility(View.GONE);
        } else {
            if (merchantCardAdapter == null) {
                merchantCardAdapter = new MerchantCardAdapter(context, cardList);
                cardListView.setAdapter(merchantCardAdapter);
            } else {
                merchantCardAdapter.setSourceList(cardList);
                merchantCardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds the coupon section. A row click reads couponsList by the row index; this stays correct
     * while collapsed because couponsTwoList is the first two entries of couponsList, so the
     * indexes line up.
     */
    private void initCouponInfoView(View header) {
        couponsFrame = (LinearLayout) header.findViewById(R.id.coupon_layout);
        couponListView = (NoScrollListView) header.findViewById(R.id.coupon_list);
        coupons_more_rl = (RelativeLayout)header.findViewById(R.id.coupons_more_rl);
        coupons_more_tv = (TextView)header.findViewById(R.id.coupons_more_tv);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                context.viewClick(context,"Event_Merchat_Coupon");
                // Opens the coupon purchase screen with request 30002. A 30003 result reloads the
                // detail with type "3", which rebuilds only this section.
                Map<String, Object> map = couponsList.get(i);
                Intent intent = new Intent();

                intent.putExtra("from", "mechantDetail");
                intent.putExtra("couponId", StringHelper.convertToString(map.get("COUPONS_KEY")));
                intent.putExtra("merchantName", StringHelper.convertToString(merchantInfoMap.get("MERCHANT_NAME")));

                intent.setClass(context, MerchantBuyCouponsActivity.class);

                startActivityForResult(intent, 30002);
            }
        });
        coupons_more_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the adapter between the full list and the two-item prefix and flips the
                // label and state together.
                if("00A".equals(couponsHoldType)){
                    merchantCouponAdapter.setSourceList(couponsList);
                    coupons_more_tv.setText("收起");
                    couponsHoldType="00B";
                }else if("00B".equals(couponsHoldType)){
                    merchantCouponAdapter.setSourceList(couponsTwoList);
                    coupons_more_tv.setText("点击查看更多");
                    couponsHoldType="00A";
                }
                merchantCouponAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds both coupon lists from merchantInfoMap and keeps the collapsed or expanded choice.
     * Example: five coupons give couponsTwoList with entries 0 and 1 and a visible more row; two
     * coupons hide the more row.
     */
    private void initCouponInfoData() {
        if (couponsList == null) {
            couponsList = new ArrayList<>();
        } else {
            couponsList.clear();
        }
		if (couponsTwoList == null) {
			couponsTwoList = new ArrayList<>();
		} else {
			couponsTwoList.clear();
		}
		couponsList = (List<Map<String, Object>>) merchantInfoMap.get("coupons");
		// The cap of two must match the size check below, which only shows the more row above two
		// coupons.
		int size = 2;
		// collapsed view shows at most the first two coupons
		for(int i=0;i<size;i++){
			if(couponsList != null && i<couponsList.size()){
				couponsTwoList.add(couponsList.get(i));
			}
		}

        // A missing "coupons" key leaves couponsList null, and the section is hidden just as for
        // an empty list.
        if (couponsList == null || couponsList.size() == 0) {
            couponsFrame.setVisibility(View.GONE);
            coupons_more_rl.setVisibility(View.GONE);
        } else {
            couponsFrame.setVisibility(View.VISIBLE);
            if(couponsList.size()<=2){
                coupons_more_rl.setVisibility(View.GONE);
            }else{
                coupons_more_rl.setVisibility(View.VISIBLE);
            }
            // The first adapter always starts collapsed. Later refreshes reapply whichever list
            // couponsHoldType selects so the label matches it.
            if (merchantCouponAdapter == null) {
                merchantCouponAdapter = new MerchantCouponAdapter(context, couponsTwoList);
                couponListView.setAdapter(merchantCouponAdapter);
                coupons_more_tv.setText("点击查看更多");
            } else {
				if("00A".equals(couponsHoldType)){
					merchantCouponAdapter.setSourceList(couponsTwoList);
					coupons_more_tv.setText("点击查看更多");
				}else if("00B".equals(couponsHoldType)){
					merchantCouponAdapter.setSourceList(couponsList);
					coupons_more_tv.setText("收起");
				}

                merchantCouponAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Discount rules copied from the detail map's "discounts" list; rebuilt on each call of
     * initPreferentialPayInfoData.
     */
    private List<Map<String, Object>> preferentialPayList; //商家优惠信息

    /* 特惠信息开始 */
    private LinearLayout preferentialPayFrame;  //商家优惠子布局
    private TextView preferential_pay_info_tv; //商家优惠信息
    private RelativeLayout preferential_pay_info_rl; //商家优惠信息布局
    /* 特惠信息结束 */

    /* 优惠买单开始 */
    /* 优惠买单结束 */


    /*服务说明开始*/
    private NoScrollListView service_list;//服务说明列表
    private MerchantServiceAdapter merchantServiceAdapter;//服务adapter
    private LinearLayout service_info_layout;//服务说明布局
    /*服务说明结束*/

    private String faceFlag = "0";//0软键盘 1表情
    /**
     * One GridView per emoji page, built once in onResume and handed to the pager adapter.
     */
    private ArrayList<GridView> grids;//gridview数组
    /**
     * Static, so it is shared by every instance of this screen and filled only when empty in
     * onCreate.
     */
    public static List<Expression> expressionNewList = new ArrayList(); //表情列表
    private MyPagerAdapter myPagerAdapter;
    private List<List<Expression>> lists;
    private int screenHeight;//屏幕高
    /**
     * Soft reference to the last decoded picture in newCompressImage. Its bitmap is recycled
     * before the next decode to limit memory use.
     */
    private SoftReference<Bitmap> bitMap = null; //缓存Bitmap
    ArrayList<String> tmpArrayList = new ArrayList<String>();
    /**
     * Each emoji page shows 24 codes in 8 columns, which gives three rows per page.
     */
    int columns = 8;  //gridview列数
    int pageExpressionCount = 24;  //每页的表情个数

    /**
     * Reply fields set by setCommentData before the input opens and sent with the comment by
     * AsySavePublishMessage.
     */
    private String recommentId = ""; //评论关联id
    private String reUserId = ""; //说明回复评论时，被回复评论的userId
    private String reUserNick = ""; //说明回复评论时，被回复评论的用户名（手机号）
    /**
     * The shown reply paths set "00B". showCommentInput shows the picture button only for "00C",
     * and a "00B" result replaces the main comment at mainCommPosition.
     */
    private String commentType = ""; //说明回复评论时，评论类型

 
    /**
     * 添加用户优惠信息布局
     *
     * @param listView
     */
    private void initPreferentialPayInfoView(View listView) {
        // Both the discount row in the header and the bottom pay button open the pay screen. Each
        // sends the whole detail map as JSON and uses request 40001.
        preferentialPayFrame = (LinearLayout) listView.findViewById(R.id.preferential_pay_layout);
        preferential_pay_info_rl = (RelativeLayout) listView.findViewById(R.id.preferential_pay_info_rl);
        preferential_pay_info_tv = (TextView) listView.findViewById(R.id.preferential_pay_info_tv);

        preferential_pay_info_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.viewClick(context, "Event_Merchat_Pay");
                String merchantJson = JSONUtil.writeMapJSON(merchantInfoMap);
                Intent toPayIntent = new Intent();
                toPayIntent.putExtra("merchantInfoJson", merchantJson);
                toPayIntent.setClass(context, MerchantPreferentialPayActivity.class);
                MerchantDetailActivity.this.startActivityForResult(toPayIntent,40001);
            }
        });

        prePayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.viewClick(context, "Event_Merchat_Pay");
                String merchantJson = JSONUtil.writeMapJSON(merchantInfoMap);
                Intent toPayIntent = new Intent();
                toPayIntent.putExtra("merchantInfoJson", merchantJson);
                toPayIntent.setClass(context, MerchantPreferentialPayActivity.class);
                MerchantDetailActivity.this.startActivityForResult(toPayIntent, 40001);
            }
        });
    }

    /**
     * 加载特惠信息布局内容
     */
    private void initPreferentialPayInfoData() {
        //从商家详情中解析用户优惠信息数据
        if (preferentialPayList == null) {
            // The list is reused and cleared so repeated calls do not add the same rules twice.
            preferentialPayList = new ArrayList<Map<String, Object>>();
        } else {
            preferentialPayList.clear();
        }
        if (merchantInfoMap.get("discounts") != null)
            preferentialPayList.addAll((List<Map<String, Object>>) merchantInfoMap.get("discounts"));

        if (preferentialPayList == null || preferentialPayList.size() == 0) {
            preferentialPayFrame.setVisibility(View.GONE);
            prePayBtn.setVisibility(View.GONE);
        } else {
            //优惠信息
            preferentialPayFrame.setVisibility(View.VISIBLE);
            prePayBtn.setVisibility(View.VISIBLE);

            // Amounts arrive in cents and are divided by 100. Dividing by 100 always ends, so
            // BigDecimal.divide cannot throw here. Example: "5000" becomes 50 and "2550" becomes
            // 25.5, which are printed without padding.
            SpannableString rSS;
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            for (int i = 0; i < preferentialPayList.size(); i++) {
                //红色部分属性开始位置与针对属性开始位置
                Map<String, Object> merchantMap = preferentialPayList.get(i);

                BigDecimal fstBigD = new BigDecimal(StringHelper.convertToString(merchantMap.get("PRICE")));
                BigDecimal sndBigD = new BigDecimal(StringHelper.convertToString(merchantMap.get("DECREASE_PRICE")));
                fstBigD = fstBigD.divide(new BigDecimal(100));
                sndBigD = sndBigD.divide(new BigDecimal(100));

                String first = fstBigD + "";
                String second = sndBigD + "";


                // The first rule reads "满A减B元": A starts at index 1 and B two characters after A.
                // Example: 50 and 5 give "满50减5元", with red on 1..3 and 4..5.
                if(i==0){
                    //首个
                    rSS = new SpannableString("满" + first + "减" + second + "元");

                    //红色部分(xx元)
                    rSS.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_255_102_0)),
                            1,
                            1 + first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    rSS.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_255_102_0)),
                            2 + first.length(),
                            2 + first.length() + second.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Later rules start with ", ", so each offset shifts by one. Example: 100 and
                    // 10 give ", 100减10元", with red on 2..5 and 6..8. All rules end up joined in
                    // one text.
                    rSS = new SpannableString(", " + first + "减" + second + "元");
                    //红色部分(xx元)
                    rSS.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_255_102_0)),
                            2,
                            2 + first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    rSS.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.color_255_102_0)),
                            3 + first.length(),
                            3 + first.length() + second.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //设置每个部分的样式
                // 然后用sb的append方法拼接起来，就可以设置成一种文字显示多种样式的格式了
                ssb.append(rSS);

            }
            //将样式赋予textview进行展示
            preferential_pay_info_tv.setText(ssb);
        }
    }

    /**
     * 服务说明布局
     *
     * @param listView
     */
    private void initMerchantServiceInfo(View listView) {
        // The service list comes as plain strings under "SERVICE_INFO"; without any, the section
        // is hidden.
        service_info_layout = (LinearLayout) listView.findViewById(R.id.service_info_layout);
        service_list = (NoScrollListView) listView.findViewById(R.id.service_list);
        List<String> serviceListTemp = (List<String>) merchantInfoMap.get("SERVICE_INFO");

        if (serviceListTemp == null || serviceListTemp.size() == 0) {
            service_info_layout.setVisibility(View.GONE);
        } else {
            service_info_layout.setVisibility(View.VISIBLE);
            merchantServiceAdapter = new MerchantServiceAdapter(context, serviceListTemp);
            service_list.setAdapter(merchantServiceAdapter);
        }
    }

   
    private void initCommentControl(View listHeader) {
        
    }

    /**
     * Opens login with request 10002 from this activity whatever context is passed; the "from"
     * extra tells the login screen where it came from.
     */
    public void toLoginWithBack(Context context){
        Log.e("toLogin","------");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "mechantDetail");
        MerchantDetailActivity.this.startActivityForResult(intent, 10002);
    }

    /**
     * Configures a WebView for ad pages: file access, image loading, zoom support without built-in
     * controls, app cache and DOM database on, geolocation off.
     */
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
     * Returns a Spanned whose orange "[草稿]" label is followed by the draft in light grey, built
     * through Html.fromHtml.
     */
    private Spanned initCaogao(String draft) {
        String html = "<font color='#F05014'>[草稿]</font><font color='#cacaca'>" + draft + "</font>";
        return Html.fromHtml(html);
    }


    /**
     * Opens the reply input. The picture button is shown only for comment type "00C". The hint
     * names the masked user being replied to and is cleared for an empty nickname. A null nickname
     * leaves the previous hint as it was.
     */
    private void showCommentInput(String userNick) {

        try {
            visitRl.setVisibility(View.VISIBLE);
            commentLine.setVisibility(View.GONE);
            commentContainer.setVisibility(View.VISIBLE);
            if ("00C".equals(commentType)){
                picButtonImg.setVisibility(View.VISIBLE);
            } else {
                picButtonImg.setVisibility(View.GONE);
            }
            commentContent.requestFocus();
            if (StringHelper.isNotBlank(userNick)) {//如果nickName不为空，则回复评论
                String s = StringHelper.hideMobileNumber(userNick);//隐藏被回复人手机号
                commentContent.setHint("回复:" + s);
            } else if (userNick != null){
               commentContent.setHint("");
            }
            InputMethodManager inputManager =
                    (InputMethodManager) commentContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED makes the keyboard appear even when the field got focus
            // programmatically. The emoji panel is closed and faceFlag reset so the toggle button
            // starts in keyboard mode.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            Log.e("--------noScrollgridview---------","打开");
            faceContainer.setVisibility(View.GONE);
            faceFlag="0";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay and keyboard and clears the hint. The typed text stays in the field for
     * the next time the input opens.
     */
    private void hideCommentInput() {
        try {
            visitRl.setVisibility(View.GONE);
            commentContent.setHint("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0); //隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the reply target in fields that AsySavePublishMessage reads later, so this must run
     * before the input is shown for each reply.
     */
    private void setCommentData(String recommentId, String reUserId, String reUserNick, String commentType) {
        this.recommentId = recommentId;
        this.reUserId = reUserId;
        this.reUserNick = reUserNick;
        this.commentType = commentType;
    }

    /**
     * 将表情分组
     *
     * @return
     */
    private List<List<Expression>> initGridViewData() {
        // Splits the expression list into pages of pageExpressionCount. Example: 50 codes give
        // pages of 24, 24 and 2; the last page is added when i reaches the final index. An empty
        // list gives no pages.
        List<List<Expression>> lists = new ArrayList<List<Expression>>();
        List<Expression> list = null;//每一页显示的数据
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
     * 删除文件
     *
     * @param delFile
     */
    private void deleteFile(ArrayList<String> delFile) {
        // Deletes each listed path that is an existing file, except GIF paths; a failure shows a
        // toast and moves on to the next path.
        for (String s : delFile) {
            File file = new File(s);
            try {
                // An attached GIF is the user's own file, not a compressed copy, so it stays.
                if (file.isFile() && file.exists() && !s.contains(".gif") && !s.contains(".GIF")) {
                    file.delete();
                }
            } catch (Exception e) {
                Toast.makeText(this, "发生异常，删除文件失败！", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * 旋转图片
     *
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // Rotates by the given angle with filtering. The input bitmap is recycled, so callers must
        // use only the returned bitmap afterwards.
        matrix.setRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */

    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, such as normal
        // or mirrored orientations, and any read error give 0.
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
     * 对图片进行压缩
     *
     * @param uri:图片路径
     * @param newFileName
     * @return 压缩后图片的路径
     */
    private String newCompressImage(String uri, String newFileName) {
        //获取系统的屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        // Decodes a picture with a reduced size, undoes its EXIF rotation and writes it as a JPEG
        // named newFileName in the external cache directory. It returns that path, or null when
        // the file is missing or cannot be decoded.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        tmpArrayList = new ArrayList<String>();
        int raye = readPictureDegree(uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        BitmapFactory.decodeFile(uri, opts);
        // Scales are integer ratios against the screen. Example: a 4000×3000 picture on a
        // 1080×1920 screen gives widthScale 3 and heightScale 1, so inSampleSize is 3.
        // BitmapFactory rounds that down to a power of two, 2.
        int heightScale = opts.outHeight / screenHeight;
        int widthScale = opts.outWidth / screenWidth;

        // Only pictures wider than the screen are sampled down; narrower ones keep sample size 1
        // even if taller than the screen.
        if (opts.outWidth > screenWidth) {
            if (heightScale <= 0 && widthScale <= 0) {
                opts.inSampleSize = 1;
            } else {
                opts.inSampleSize = heightScale <= widthScale ? widthScale
                        : heightScale;
            }
            opts.inSampleSize = opts.inSampleSize <= 0 ? 1 : opts.inSampleSize;
        } else {
            opts.inSampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        if (bitMap != null && bitMap.get() != null)
            bitMap.get().recycle();
        File image = new File(uri);
        String outFilePath = null;
        InputStream is = null;
        try {
            is = new FileInputStream(image);
        } catch (FileNotFoundException e) {
            return outFilePath;
        }
        try {
            bitMap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is,
                    null, opts));

        } catch (OutOfMemoryError e) {
            // On running out of memory a collection is requested and the picture is treated as
            // undecodable.
            System.gc();
            // bitMap would still hold the bitmap recycled above.
            bitMap = null;
        }
        // A file that cannot be decoded, or runs out of memory, returns null like a missing one,
        // so the caller leaves the picture out.
        if (bitMap == null || bitMap.get() == null) {
            return null;
        }
        // Rotation happens before encoding, so the written JPEG is upright and no longer depends
        // on the EXIF tag.
        if (raye != 0 && bitMap != null && bitMap.get() != null) {
            bitMap = new SoftReference<Bitmap>(rotaingImageView(raye, bitMap.get()));
        }
        File dirFile = getExternalCacheDir();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File jpegTrueFile = new File(dirFile, newFileName);
        outFilePath = jpegTrueFile.getAbsolutePath();

        // 超过1M的图片交给native压缩
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       // Encodes at quality 100 into memory only to measure the size. Above 1024 KB the native
       // compressor writes the file at quality 50; otherwise Bitmap.compress writes it at quality
       // 50 and the bitmap is recycled.
       bitMap.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if (baos.toByteArray().length/1024 > 1024) {
            NativeUtil.compressBitmap(bitMap.get(), 50, outFilePath, false);
        } else {
            FileOutputStream fos  = null;
            try {
                fos = new FileOutputStream(jpegTrueFile);
                if (bitMap != null && bitMap.get() != null) {
                    bitMap.get().compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    if (bitMap != null && bitMap.get() != null){
                        bitMap.get().recycle();
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return outFilePath;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(myPagerAdapter == null){
            // Built once per activity instance, because myPagerAdapter stays set after the first
            // onResume. Later resumes keep the same emoji pages.
            lists = initGridViewData();
            grids = new ArrayList<GridView>();

            int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
            int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
            int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);

            for (int i = 0; i < lists.size(); i++) {
                List<Expression> l = lists.get(i);
                if (l != null) {
                    final GridView gv = new GridView(context);
                    gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    gv.setNumColumns(columns);
                    gv.setGravity(Gravity.CENTER);
                    gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
                    gv.setHorizontalSpacing(gv_spacing);
                    gv.setVerticalSpacing(gv_spacing);
                    ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(getApplicationContext(), l);
                    gv.setAdapter(expressionImageAdapter);
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            Expression e = (Expression) gv.getItemAtPosition(arg2);
                            Log.v("_____________", "点击表情_" + e.code);
                            int index = commentContent.getSelectionStart();
                            Editable edit = commentContent.getEditableText();
                            String content_all = edit.toString();
                            String content_forward = content_all.substring(0, index);
                            Log.v("_____________", "content_all = " + content_all +
                                    "|content_forward = " + content_forward + "|");

                            String reg = "\\[#[1-9][0-9]?\\]";
                            // A negative drawable id marks the delete key of the emoji pages. It
                            // removes a trailing one- or two-digit code such as "[#7]" or "[#12]"
                            // before the cursor, otherwise one character.
                            if (e.getDrableId() < 0) {
                                if (index > 0) {
                                    boolean delExpression = false;
                                    Pattern p = Pattern.compile(reg);

                                    Matcher matcher = p.matcher(content_forward);

                                    if (content_forward.length() >= 4) {
                                        // Four characters can only be a one-digit code. Longer
                                        // text is searched from five characters back. Example:
                                        // "hi[#7]" with the cursor at 6 searches from 1, matches
                                        // "[#7]" at 2..6 and deletes four characters.
                                        if (content_forward.length() == 4) {//特殊处理1位表情
                                            if (matcher.find(content_forward.length() - 4)) {
                                                String flag = matcher.group();
                                                if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
                                                    delExpression = true;
                                                    edit.delete(index - flag.length(), index);
                                                }
                                            }
                                        } else {//处理2位表情
                                            if (matcher.find(content_forward.length() - 5)) {
                                                String flag = matcher.group();
                                                if (content_forward.substring(content_forward.length() - flag.length(), content_forward.length()).equals(flag)) {
                                                    delExpression = true;
                                                    edit.delete(index - flag.length(), index);
                                                }
                                            }
                                        }
                                    }
                                    if (!delExpression) {
                                        edit.delete(index - 1, index);
                                    }
                                }
                            } else {
                                // Other keys insert the code text covered by a 50×50 px image
                                // span, so the field shows the picture while the text stays the
                                // code that msgConvert later turns back into an image.
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), e.drableId);
                                bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
                                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                                SpannableString spannableString = new SpannableString(e.code);
                                spannableString.setSpan(imageSpan, 0, e.code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // A cursor at or past the end, or a negative one, appends;
                                // otherwise the code is inserted at the cursor.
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
	 * The comment popups are built once in onCreate and reused for every row; each long press or
	 * tap replaces their listeners, and onDestroy dismisses any still showing.
	 */
	private NewsSubCommentPopuWindow subCommPop;//二级评论弹出窗(复制，删除)
	private NewsSubComment2PopuWindow subComm2Pop;//二级评论弹出窗(复制)
	private NewsSubComment3PopuWindow subComm3Pop;//二级评论弹出窗(管理员，已屏蔽的评论)
	private NewsSubComment4PopuWindow subComm4Pop;//二级评论弹出窗(管理员，未屏蔽的评论)
	private MerchantMainCommentPopuWindow mainCommPop;//一级评论弹出窗(回复，点赞)
	private CommentAdapter adapter;

	/**
	 * Index in commentList of the main comment a reply belongs to; a "00B" publish result replaces
	 * that entry, and -1 skips the replacement.
	 */
	private int mainCommPosition;
	
	/**
	 * Login state as last seen; isRefreshByLogin compares it with the current user id to detect a
	 * login made in a child screen.
	 */
	private Boolean isUserLogin = false;
	boolean type = false;

	/**
	 * Routes child results by request code. Picture codes 202, 203 and 0 update the picked
	 * pictures. Other codes reload the detail with the type that fits the changed section, or let
	 * isRefreshByLogin reload everything after a new login.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//接收 图片文件地址 合集
		if(requestCode == 202 && resultCode == 202){
			tmpArrayList = new ArrayList<String>();  
			tmpArrayList = data.getStringArrayListExtra("RESULT_PICS_ARRAY");  
			
			if(tmpArrayList != null && tmpArrayList.size()>0){
				// GIF paths are kept as they are; any other picture is compressed twice under the
				// same name, the second pass reading the first output. A null first result leaves
				// that picture out.
				for(int i=0;i<tmpArrayList.size();i++){
					if(tmpArrayList.get(i).contains(".gif") || tmpArrayList.get(i).contains(".GIF")){
						compressArrayList.add(tmpArrayList.get(i));
					}else{
						// Names follow "pub_msg_<time>-<index>.jpg", and the time is taken per
						// picture, so two pictures in one result do not share a name.
						String times = TimeHelper.getCurrentCompactTimeToMillisecond();
						String fileName = "pub_msg_"+times+"-";
						String fileNames  = fileName +i+".jpg";
							String str1 = newCompressImage(tmpArrayList.get(i),fileNames);
						if(StringUtils.isNotBlank(str1)){
							String str2 = newCompressImage(str1,fileNames);
							compressArrayList.add(str2);
						}
					}
				}
			}
		}
		
		if(requestCode == 203 && resultCode == 203){
			// The preview returns the list after removals, which replaces compressArrayList as a
			// whole.
			compressArrayList = data.getStringArrayListExtra("RESULT_PICS_ARRAY");  
		}
		if (requestCode == 0 ) { 
			// Bimp.drr holds at most 9 pictures.
			if ((Bimp.drr.size() < 9) && (resultCode == RESULT_OK)) {  //Activity.RESULT_OK 即resultCode == -1
				// The camera file joins the pending Bimp list, which the next gridAdapter.update
				// compresses into compressArrayList.
				Bimp.drr.add(path);
			} 
		}else if(requestCode == 20001){
			// isRefreshByLogin is evaluated first on purpose: after a login made in the publish
			// screen it reloads everything and the local insert is skipped. Otherwise the new
			// comment goes to the top.
			if(!isRefreshByLogin() && resultCode == 20004){
				Bundle resultBundle = new Bundle();
				Map<String, Object> resultMap = (Map<String, Object>) data.getExtras().getSerializable("ResultMap");
				Map<String, Object> resultCommentMap = (Map<String, Object>)resultMap.get("data");
				commentList.add(0, resultCommentMap);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// Row 0 is the header, so selection 1 is the new first comment. The 300 ms
					// delay lets the list lay out the changed data first.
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

				if (StringHelper.isBlank(count) || "null".equals(count)) {// null
					count = "0";
				}
				count = String.valueOf(Integer.parseInt(count) + 1);
				//用户评论统计保存
				context.viewClick(context, "Event_Merchat_Comment");
			}
		} else if(requestCode == 20002){
			 // A recharge changes the card balances, so type "2" reloads the detail and rebuilds
			 // the card section.
			 if(resultCode == 20003){
				new DataAsyncTask().execute("2");
			}
		}else if (requestCode == 21002) {
			// Results from the card detail screen also reload cards, unless a new login already
			// reloaded everything.
			if(!isRefreshByLogin() && resultCode == 21003){
				new DataAsyncTask().execute("2");
			}
		} else if(requestCode == 30002){
			// A purchase in the coupon screen reloads with type "3", which rebuilds only the
			// coupon section.
			if(!isRefreshByLogin() && resultCode == 30003){
				new DataAsyncTask().execute("3");
			}
		}else if (requestCode == 40001) {
			// The pay screen's result is not used; the call is made for its side effect, a full
			// reload when the user logged in there.
			if(isRefreshByLogin()){
				
			}
		}else if (requestCode == 50001) {
			if(resultCode == 50003){
				new DataAsyncTask().execute("2");
			}
		}else if (requestCode == 60001) {
			// Coupon verification changes the coupon states, so type "3" reloads the coupon
			// section.
			if(resultCode == 60003){
				Log.e("===============:  ","VERIFICATION back");
				new DataAsyncTask().execute("3");
			}
		}else if (requestCode == 10002) {
			// A finished login reloads the detail and comments through isRefreshByLogin when a
			// user id now exists.
			if(resultCode == 10002){
				if(isRefreshByLogin()){
				}
			}
		}
		
	}
	
	/**
	 * Detects the first appearance of a user id while the flag says logged out. It sets the flag,
	 * then reloads the detail with type "4" and the comments with "LOAD", and returns true. Later
	 * calls return false, so the reload happens once per login.
	 */
	private Boolean isRefreshByLogin(){
		if(!isUserLogin && !StringHelper.isBlank(getUserId_2()) ){
			this.isUserLogin = true;
			new DataAsyncTask().execute("4");
			new DataCommnetAsyncTask().execute("LOAD");
			return true;//如果登陆,则重新刷新界面
		}else{
			return false;//未登录不刷新界面
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key first closes an open emoji panel and only leaves the screen when the panel
		// is already hidden.
		if(faceContainer.getVisibility() == View.VISIBLE){
			faceContainer.setVisibility(View.GONE);
		}else{
			 super.onBackPressed();
		}
	}
	
	protected void onRestart() {
		// Picks up pictures added to Bimp.drr while another screen was in front, such as the
		// camera file.
		gridAdapter.update();
		super.onRestart();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The custom exit animation is applied on every finish, including the one triggered by the
		// back key.
		overridePendingTransition(R.anim.main_in, R.anim.weather_out);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cache.context is cleared because onCreate set it to this activity. Popups still showing
		// are dismissed so their windows do not outlive the activity.
		Cache.context = null;
		if(win != null && win.isShowing()){
			win.dismiss();
		}
		if(subCommPop != null && subCommPop.isShowing()){
			subCommPop.dismiss();
		}
		if(subComm2Pop != null && subComm2Pop.isShowing()){
			subComm2Pop.dismiss();
		}
		if(subComm3Pop != null && subComm3Pop.isShowing()){
			subComm3Pop.dismiss();
		}
		if(subComm4Pop != null && subComm4Pop.isShowing()){
			subComm4Pop.dismiss();
		}
		if(mainCommPop != null && mainCommPop.isShowing()){
			mainCommPop.dismiss();
		}
		// The Bimp state is static, so it is reset here and the next screen that uses it starts
		// with no pending pictures.
		Bimp.max = 0;
		
		if (Bimp.drr.size() > 0) {
			Bimp.drr.clear();
		}
		// Compressed copies are removed from the cache directory; deleteFile keeps GIF paths,
		// which are the user's own files.
		if(null != compressArrayList && compressArrayList.size() > 0 ){
			deleteFile(compressArrayList);
		}
		compressArrayList = new ArrayList<String>();
		stopLoadingDialog();
	}
	
	
	/**
	 * Last upload response body; HttpMultipartPost treats any non-blank body as success.
	 */
	private String serverResponse ="";

	/**
	 * 保存发布消息
	 */
	private void savePublishMessage(String contString) {
		
		// The upload address comes from Configuration. With pictures, the upload runs first and
		// posts the text when it finishes; without pictures, the text is posted at once.
		String urlStr = new StringBuffer().append(Configuration.getmerchantPhotoUrl()).toString();
		
		if(compressArrayList.size() > 0){
			type = true;
		}
		// Once type is true, the upload path is taken.
		if(type){
			// 执行http请求
			HttpMultipartPost post = new HttpMultipartPost(activity, urlStr);
			post.execute(contString);
		}else{
			new AsySavePublishMessage().execute(contString);
		}
	}
		
	/**
	 * 发布图片异步
	 * 
	 */
	public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		/**
		 * Uploads every path in compressArrayList in one multipart request. On a non-blank
		 * response it clears the picked pictures and then chains AsySavePublishMessage with the
		 * text given to execute.
		 */
		private Context context;
		private String servicePath;
		private String contString;
		private long totalSize;

		public HttpMultipartPost(Context context, String serviceUrl) {
			this.context = context;
			this.servicePath = serviceUrl;
		}

		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(1);
			startLoadingDialog(context, "正在上传图片,请稍候...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			// A new client and context are built per upload, and contString keeps the text for
			// onPostExecute.
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(servicePath);
			contString = params[0];			

			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							// Progress is the share of totalSize sent, as a percentage. Example:
							// 500 of 2000 bytes gives 25.
							@Override
							public void transferred(long num) {
								// 更新进度条
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				String times = TimeHelper.getCurrentCompactTimeToMillisecond();
				// Each compressed picture is renamed in its own directory to
				// pub_msg_<time>-<index>.jpg; a GIF (the user's own file) stays as it is and is sent
				// as pub_msg_gif_<time>-<index>.gif. Each is sent as a "file" part followed by a
				// "data" part that carries that name, so the two parts stay paired in order.
				for(int i =0;i<compressArrayList.size();i++){
					String fileName,newFilePath;
					if(compressArrayList.get(i).contains(".gif") || compressArrayList.get(i).contains(".GIF")){
						fileName = "pub_msg_gif_"+times+"-"+i+".gif";
						multipartContent.addPart("file", new FileBody(new File(compressArrayList.get(i)), fileName, "application/octet-stream", null));
						multipartContent.addPart("data", new StringBody(fileName, Charset.forName("UTF-8")));
					}else{
						fileName = "pub_msg_"+times+"-"+i+".jpg";
						String fileDir =compressArrayList.get(i).substring(0,compressArrayList.get(i).lastIndexOf("/")+1);
						newFilePath = fileDir + fileName;
						File olderFile =new File(compressArrayList.get(i));
						File newerFile =new File(newFilePath);   
						if(olderFile.renameTo(newerFile)){
							compressArrayList.set(i, newFilePath);
						}
						multipartContent.addPart("file", new FileBody(new File(newFilePath)));
						multipartContent.addPart("data", new StringBody(fileName, Charset.forName("UTF-8")));
					}
				}
				
				// The length is only known after all parts are added; the listener divides by this
				// value while the request is being written.
				totalSize = multipartContent.getContentLength();
				System.out.println("totalSize:=========" + totalSize);
				
				httpPost.setEntity(multipartContent);
				// Runs synchronously on the worker thread, and the whole response body is read
				// into serverResponse.
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());
				// A non-blank response clears the local pictures: the files are deleted, the list
				// is emptied and the Bimp state reset. gridAdapter.update starts the grid worker,
				// which posts the grid refresh to the main thread.
				if(StringUtils.isNotBlank(serverResponse)){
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
				// Any failure, including while renaming or reading files, returns null, which
				// onPostExecute reports as a failed upload without posting the text.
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
			// On failure the loading dialog is closed here, because no text task follows to close
			// it.
			if (result == null) {
				dismissLoadingDialog();
				Toast.makeText(context, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// The text comment is posted after an upload that did not fail.
			new AsySavePublishMessage().execute(contString);
		}

		@Override
		protected void onCancelled() {
			System.out.println("cancle");
		}

	}
	
	/**
	 * 发布信息
	 * 
	 */
	public class AsySavePublishMessage extends AsyncTask<String, Void, String> {


		/**
		 * Posts the text comment with the reply fields set by setCommentData, and on success
		 * updates the list for replies and resets the input.
		 */
		private String content;
		private Map<String, Object> map = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			IcityDataApi api = new IcityDataApi();
			content = params[0];
            Log.e("AsySavePublishMessage",content);
			String s = "";
			try {
				// Sends the user, time, text, merchant, reply target, type and the cached location
				// as text. An exception makes the result "1", a failure.
				map = api.saveMerchantComment(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime(), content, merchantId, merchantName, getUserNick(),
						"", reUserId, commentType, reUserNick, Cache.LOCATION_LONGITUDE+"", Cache.LOCATION_LATITUDE+"", recommentId,"","");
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
			// Without a response map the default failure text is shown; otherwise the server's
			// res_msg is shown, for success and failure alike.
			if (map == null || map.isEmpty()) {
			} else {
				msg = StringHelper.convertToString(map.get("res_msg"));
			}
			if ("0".equals(result)) {// 发布成功
				String commentStr = content;
                // Texts of five or more characters also complete a task on the shared thread pool;
                // since send requires six trimmed characters, comments sent from this input always
                // qualify.
                if(commentStr.length() >= 5){//评论字数大于等于5字的统计事件
                    threadPool.execute(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                sendTaskComplate(1,"620020");//评论任务自动完成
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
				//提交评论数量统计
				context.viewClick(context, "Event4_News_Commend");
				
				Map<String, Object> comment = (Map<String, Object>) map.get("data");
				// A reply returns the updated main comment entry, which replaces the one at
				// mainCommPosition. The list then scrolls to it, one row past the header.
				if ("00B".equals(commentType)) {
					Log.e("mainCommPosition:", mainCommPosition + "");
					if (mainCommPosition != -1) {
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
				// The input is reset only on success, so failed text stays in the field for
				// another try.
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
	 * 表情/键盘切换按钮点击监听器
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// faceFlag "0" means keyboard mode. The keyboard is hidden and the emoji panel shown
			// after 200 ms, giving the keyboard time to close first. Mode "1" restores the
			// keyboard and hides the panel.
			if (faceFlag.equals("0")) {
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				faceButtonImg.setImageResource(R.drawable.news_keyboard_icon);
				new Handler().postDelayed(new Runnable() {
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
	 * Static list of codes that msgConvert in both comment adapters turns into img tags.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	
	/**
	 * Likes of the current user, matched by COM_ID in isUserPraisedThisComment(String).
	 */
	private List<Map<String, String>> userLikeList = new ArrayList<Map<String,String>>();

	/**
	 * Grid of the picked pictures. Its background worker fills compressArrayList from the static
	 * Bimp list, and its handler refreshes the grid on the main thread.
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

		@Override
		public int getCount() {
			// Adds the add cell while fewer than three pictures are picked. Example: two pictures
			// give three cells, three pictures give exactly three.
			int count = compressArrayList.size();
			if (count < 3) {
				count += 1;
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
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cells are square and share the screen width less 19 dp between three columns.
			// Example: 1080 px at density 3 gives (1080 − 57) / 3 = 341 px.
			int width = (screenWidth - DisplayUtil.dip2px(activity, 19f)) / 3;
			ViewGroup.LayoutParams para1 = holder.image.getLayoutParams();
			para1.height = width;
			para1.width = width;
			holder.image.setLayoutParams(para1);
			// The cell at index compressArrayList.size() is the add cell and shows the add icon;
			// other cells load their picture with a default image as placeholder.
			if (position == compressArrayList.size()) {
				Glide.with(context).load(R.drawable.news_add_pic_icon).crossFade(500).into(holder.image);
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else
				{
				Glide.with(context).load(compressArrayList.get(position)).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).crossFade(500).into(holder.image);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		Handler handler = new Handler() {
			// Created on the main thread with the adapter, so message 1 from the worker refreshes
			// the grid on that thread.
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
		 * Bimp.max is the index of the next entry of Bimp.drr to process; the worker takes one
		 * image per pass, advances max and posts message 1, and stops once max reaches the list
		 * size. One worker at a time holds Bimp.class, as on the news and ad pages.
		 */
		public void loading() {
			// Each call starts a new thread. Each non-GIF path is compressed twice under
			// "pub_msg_<time>-<max>.jpg"; a picture that cannot be decoded is left out but still
			// counted. Message 1 refreshes the grid after each picture and once more at the end.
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
								if (!path.contains(".gif") && !path.contains(".GIF")) {
									String times = TimeHelper.getCurrentCompactTimeToMillisecond();
									String fileName = "pub_msg_" + times + "-";
									String fileNames = fileName + Bimp.max + ".jpg";
									String tempStr = newCompressImage(path, fileNames);
									if (StringUtils.isNotBlank(tempStr)) {
										compressArrayList.add(newCompressImage(tempStr, fileNames));
									}
								} else {
									compressArrayList.add(path);
								}

								// max advances even when compression failed, so a bad path is not
								// retried forever.
								Bimp.max++;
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
	 * Draws the replies under one main comment as "nick 回复 target: content", with tappable names.
	 * It keeps the main comment's position so a reply from here updates the right entry.
	 */
	public class MerchantSubCommentAdapter extends BaseAdapter {

		private List<Map<String, Object>> subComments;
		private Html.ImageGetter imageGetterResource;
		private int mainPosition = 0;

		public MerchantSubCommentAdapter(List<Map<String, Object>> subComments, Html.ImageGetter imageGetterResource, int mainPosition) {
			this.subComments = subComments;
			this.imageGetterResource = imageGetterResource;
			this.mainPosition = mainPosition;
		}

		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				// HTML-escapes the text, then turns spaces into &nbsp; and newlines into <br/> so
				// Html.fromHtml keeps them. Blank text becomes "".
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}

		/**
		 * 信息显示转换
		 *
		 * @param content 原消息
		 * @return 转换后的消息
		 */
		private String msgConvert(String content) {

			for (int i = 0; i < expressionList.size(); i++) {
				// Replaces each known emoji code with an img tag whose source is the drawable id;
				// the image getter turns that id back into a drawable.
				content = content.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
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
		public View getView(int position, View convertView, ViewGroup parent) {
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
			//获取昵称
			String userNick = StringHelper.convertToString(comment.get("USER_NAKE"));
			String reUserNick = StringHelper.convertToString(comment.get("RE_USER_NAKE"));
			// Spaces and newlines are escaped before emoji codes become img tags, so the spaces
			// inside the inserted tags are not turned into &nbsp; and the tags stay readable by
			// Html.fromHtml.
			String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(comment.get("COMMENT_CONTENT"))));
			String commState = StringHelper.convertToString(comment.get("STATE"));

			//处理昵称显示
			if (StringHelper.isNotBlank(userNick)) {
				// Nicknames are masked before any offset is computed, so the span ranges below
				// match the shown text.
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			if (StringHelper.isNotBlank(reUserNick)) {
				reUserNick = StringHelper.hideMobileNumber(reUserNick);
			}

			// Blank nicknames and contents get fixed placeholder texts so the row never shows
			// empty.
			if (StringHelper.isBlank(userNick)) {
				userNick = "喵星人";
			}
			if (StringHelper.isBlank(content)) {
				content = "回复内容被喵星人吃了";
			}

			SpannableString ss = new SpannableString(userNick + " 回复 " + reUserNick + ": ");
			//为部分文字设置颜色
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), 0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// " 回复 " is four characters, so the target starts at userNick.length() + 4. Example:
			// "Tom 回复 Amy: " colors 0..3 and 7..10; the same ranges carry the click spans.
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), userNick.length() + 4, userNick.length() + reUserNick.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//为部分文字设置点击事件
			ss.setSpan(new TextSpanClick(true, comment), 0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(false, comment), userNick.length() + 4, userNick.length() + reUserNick.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//为评论赋值
			Spanned result = Html.fromHtml(content, imageGetterResource, null);
			// The prefix and the HTML content are joined into one text, so the whole row is one
			// view.
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);
			ssb.append(result);
			viewHolder.recommentContentTv.setText(ssb);
			// This movement method makes the name spans clickable inside the list row.
			viewHolder.recommentContentTv.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod.getInstance());

			//设置内容文字的颜色
			if ("00C".equals(commState) && isAdmin()) {
				// Blocked replies ("00C") get a distinct color, shown only to admins.
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_277_3_31));
			} else {
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_102_102_102));
			}
			return convertView;
		}

		/**
		 * Clickable name in a reply row; status true is the replier and false the replied-to user.
		 * A tap prepares a "00B" reply to that user under the same main comment.
		 */
		private final class TextSpanClick extends ClickableSpan {
			private boolean status;
			private Map<String, Object> comment;

			public TextSpanClick(boolean status, Map<String, Object> comment) {
				this.status = status;
				this.comment = comment;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// The underline is dropped, and a name whose user id equals a fixed id string gets
				// the selected navigation color instead of the usual blue.
				ds.setUnderlineText(false);
				String userId = StringHelper.convertToString(comment.get("USER_ID"));
				String reUserId = StringHelper.convertToString(comment.get("RE_USER_ID"));
				if (status) {
					if ("40280893491cea9701492b89aef50028".equals(userId)) {
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					} else {
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				} else {
					if ("40280893491cea9701492b89aef50028".equals(reUserId)) {
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					} else {
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				}
			}

			@Override
			public void onClick(View v) {
				// Both branches pass RECOMMENT_ID, so a reply to either name attaches to the same
				// thread; only the target user and hint change.
				if (status) {
					setCommentData(StringHelper.convertToString(comment.get("RECOMMENT_ID")), StringHelper.convertToString(comment.get("USER_ID")), StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
					mainCommPosition = mainPosition;
				} else {
					setCommentData(StringHelper.convertToString(comment.get("RECOMMENT_ID")), StringHelper.convertToString(comment.get("RE_USER_ID")), StringHelper.convertToString(comment.get("RE_USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment.get("RE_USER_NAKE")));
					mainCommPosition = mainPosition;
				}
			}
		}

		private class ViewHolder {
			//评论用户昵称
			public TextView commentUserNickTv;
			//评论回复提示语
			public TextView commentReplyTv;
			//评论回复用户昵称
			public TextView reCommentUserNickTv;
			//评论内容
			public NoFocusableTextView recommentContentTv;
		}
	}
	
	/**
	 * Adapter for the paged comments. With no comments it reports one row, which shows the empty
	 * placeholder. Each row carries its own buttons for block, delete, like, reply, copy and
	 * picture preview.
	 */
	private class CommentAdapter extends BaseAdapter{
		private class ViewHolder{
			ImageView headView;//用户头像
			TextView nickName;//用户昵称
			TextView time;//评论时间
			TextView delTv;//删除评论
			TextViewExpandableAnimation content;//评论内容
			private ImageView goodCommImageView;//好评
			NoScrollListView subCommentList;//二级评论列表
			private ImageView main_comment_operate_btn;//一级评论操作按钮(回复，点赞)
			private TextView rating_value;//评价等级(数字)
			private DrawableRatingBar gradeRatingBar;//评价等级(星星)
			LinearLayout imageLL;//包含所有图片的布局
			ImageView image11;//图片容器
			ImageView image12;
			ImageView image13;
			TextView line;//底部分隔线
			TextView shieldTv;
			TextView lineMain;//主评论底部分隔线
			TextView praise_commnet_num;//点赞人数 和二级评论数量(1赞 · 3评论)
			private RelativeLayout subCommnetFrame;//二级评论最外层，控制其显示隐藏
			private RelativeLayout praiseNickFrame;//点赞最外层，控制其显示隐藏
			private int subcommentNum;
			private RelativeLayout commentHead;
		}

        public CommentAdapter () {
			// Emoji size in pixels from resources; the image getter uses it for both bounds.
			this.expression_wh = (int) getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
		}

		/**
		 * 原字符串内换行和空格转HTML格式（换行空格不显示的问题）
		 *
		 * @param str 原字符串
		 * @return 转换后的字符串
		 */
		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}

		/**
		 * True when any entry's USER_ID equals the given id; a null list gives false.
		 */
		private boolean isUserPraisedThisComment(String UserID, List<Map<String, Object>> praiseList) {
			if (praiseList != null) {
				for (int i = 0; i < praiseList.size(); i++) {
					String tempid = StringHelper.convertToString(praiseList.get(i).get("USER_ID"));
					if (UserID.equals(tempid)) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * True when a like with this comment id exists in userLikeList; an empty list gives false.
		 */
		private boolean isUserPraisedThisComment (String commId) {
			if (userLikeList.size()== 0) {
				return false;
			} else {
				for (int i = 0; i< userLikeList.size(); i++) {
					if (commId.equals(StringHelper.convertToString(userLikeList.get(i).get("COM_ID")))) {
						return true;
					}
				}
			}
			
			return false;
		}

		/**
		 * 拼装点赞人昵称
		 *
		 * @param praiseList 点赞人列表
		 * @return 拼装后的昵称
		 */
		private String reorganizePraiseNick(List<Map<String, Object>> praiseList) {
			// Joins at most ten masked nicknames with "、". A blank nickname becomes "oo", and
			// "..." follows when there are more than ten. Example: twelve likes give ten names
			// then "...".
			String result = "";
			if (praiseList != null && praiseList.size() > 0) {
				String tempNick = StringHelper.convertToString(praiseList.get(0).get("USER_NICK"));
				if (StringHelper.isNotBlank(tempNick)) {
					tempNick = StringHelper.hideMobileNumber(tempNick);
				} else {
					tempNick = "oo";
				}
				result = tempNick;
				for (int i = 1; i < praiseList.size(); i++) {
					if (i < 10) {
						tempNick = StringHelper.convertToString(praiseList.get(i).get("USER_NICK"));
						if (StringHelper.isNotBlank(tempNick)) {
							tempNick = StringHelper.hideMobileNumber(tempNick);
						} else {
							tempNick = "oo";
						}
						result += "、";
						result += tempNick;
					} else {
						continue;
					}
				}
				if (praiseList.size() > 10) {
					result += "...";
				}
			}
			return result;
		}

		int expression_wh = -1;
		/**
		 * 信息显示转换
		 *
		 * @param content 原消息
		 * @return 转换后的消息
		 */
		private String msgConvert(String content) {

			for (int i = 0; i < expressionList.size(); i++) {
				content = content.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
			}
			return content;
		}

		/**
		 * 显示表情
		 */
		final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// 根据id从资源文件中获取图片对象  
				int rId;
				try {
					// The source is the drawable id written by msgConvert. A non-numeric source or
					// an unknown id returns null, and Html.fromHtml then draws its placeholder.
					rId = Integer.parseInt(source);
				} catch (NumberFormatException e) {
					return null;
				}
				Drawable drawable;
				try {
					drawable = getApplicationContext().getResources().getDrawable(rId);        //通过图片id，使用getResource.getDrawable方法获得图片对象
				} catch (Resources.NotFoundException e) {
					return null;
				}
				if (drawable == null) {
					return null;
				}
				drawable.setBounds(0, 0, expression_wh, expression_wh);            //设置表情图片的显示大小
				return drawable;
			}
		};

		@Override
		public int getCount() {
			// An empty list still reports one row so the placeholder view can be drawn.
			if (commentList.size() == 0)
				return 1;

			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The placeholder view gets a null tag, and the check below discards a recycled view
			// with a null tag, so it is never reused as a comment row.
			if(commentList == null || commentList.size() == 0){
				convertView = View.inflate(context, R.layout.merchant_empty_comment_view_layout, null);
				convertView.setTag(null);
				return convertView;
			}
			if(convertView != null && convertView.getTag() == null){
				convertView = null;
			}
			final Map<String, Object> commentMap = commentList.get(position);
			final Map<String, Object> mainComment = (Map<String, Object>) commentMap.get("mainComment");
			final List<Map<String,Object>> subComments = (List<Map<String, Object>>) commentMap.get("subCommentList");
			// Read but not used further in this method.
			List commentImags = (List<Map<String,Object>>) commentMap.get("praiseList");
			final ViewHolder holder;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.merchant_comment_item_layout, null);
				holder = new ViewHolder();
				holder.headView = (ImageView)convertView.findViewById(R.id.user_head_img);
				holder.nickName = (TextView)convertView.findViewById(R.id.user_nick_tv);
				holder.time = (TextView)convertView.findViewById(R.id.comment_time_tv);
				holder.delTv = (TextView)convertView.findViewById(R.id.comment_del_tv);
				holder.content = (TextViewExpandableAnimation)convertView.findViewById(R.id.comment_content_tv);
				holder.praise_commnet_num = (TextView)convertView.findViewById(R.id.praise_commnet_num);
				holder.subCommentList = (NoScrollListView)convertView.findViewById(R.id.sub_comment_list);
				holder.imageLL = (LinearLayout) convertView.findViewById(R.id.image_line1);
				holder.image11 = (ImageView) convertView.findViewById(R.id.image11);
				holder.image12 = (ImageView) convertView.findViewById(R.id.image12);
				holder.image13 = (ImageView) convertView.findViewById(R.id.image13);
				holder.line = (TextView) convertView.findViewById(R.id.line);
				holder.lineMain = (TextView) convertView.findViewById(R.id.main_comment_line);
				holder.subCommnetFrame = (RelativeLayout) convertView.findViewById(R.id.sub_comment_frame);
				holder.praiseNickFrame = (RelativeLayout) convertView.findViewById(R.id.praise_nick_frame);
				holder.shieldTv = (TextView)convertView.findViewById(R.id.comment_shield_tv);
				holder.rating_value = (TextView) convertView.findViewById(R.id.rating_value);
				holder.goodCommImageView = (ImageView) convertView.findViewById(R.id.merchant_good_comment_img);
				holder.main_comment_operate_btn = (ImageView) convertView.findViewById(R.id.main_comment_operate_btn);//一级评论操作(回复、点赞)
				holder.gradeRatingBar = (DrawableRatingBar) convertView.findViewById(R.id.rating_bar);//评价等级(星星)
				holder.commentHead = (RelativeLayout) convertView.findViewById(R.id.comment_head);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.headView.setBackgroundResource(R.drawable.head_default);
			holder.headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
			String commState = StringHelper.convertToString(mainComment.get("STATE"));// 00A:在用(显示)	00B:废除	00C:屏蔽(不显示)
			// Admins see a block button on comments with an author while logged in. "00A" offers
			// blocking and "00C" offers unblocking.
			if (StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2())
					&& isAdmin()){
				holder.shieldTv.setVisibility(View.VISIBLE);
				if ("00A".equals(commState)) {
					holder.shieldTv.setText("屏蔽");
				} else if ("00C".equals(commState)) {
					holder.shieldTv.setText("取消屏蔽");
				}
			}else{
				holder.shieldTv.setVisibility(View.GONE);
			}
			// After confirmation the state flips ("00A" to "00C" or back). On success the local
			// entry is updated to the new state and the list redrawn.
			holder.shieldTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void cancle() {

						}

						@Override
						public void confirm() {
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;
								String stateTemp = "";
								String targetState = "";
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// The target is computed from the state at the moment of the
									// request, not from the label shown.
									stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
									if ("00A".equals(stateTemp)) {
										targetState = "00C";
										context.startLoadingDialog(context, "正在屏蔽,请稍候...");
									} else if ("00C".equals(stateTemp)) {
										targetState = "00A";
										context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
									}

								}
								@Override
								protected String doInBackground(Void... voids) {
									IcityDataApi api = new IcityDataApi();
									String res_code;
									try {
										map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
												getUserNick(), StringHelper.convertToString(mainComment.get("COMMENT_ID")),
												TimeHelper.getCurrentTime(), targetState);
										res_code = StringHelper.toString(map.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
										res_code = "1";
									}
									return res_code;
								}
								@Override
								protected void onPostExecute(String result) {
									if ("0".equals(result)) {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
										if ("00A".equals(stateTemp)) {
											((Map<String, Object>) commentList.get(position).get("mainComment")).put("STATE","00C");
										}else if ("00C".equals(stateTemp)) {
											((Map<String, Object>) commentList.get(position).get("mainComment")).put("STATE","00A");
										}
										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
									}
									dismissLoadingDialog();
								}
							}.execute();

						}
					}, ("00A".equals(commState))?"确定要 屏蔽 该条评论吗":"确定要 取消屏蔽 该条评论吗");
				}
			});
			//评论者本人或管理员显示删除按钮(可以删除),否则不显示(不可删除)
			if ((StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2())
					&& userId.equals(getUserId_2())) || isAdmin()) {
				// The author or any admin sees the delete button; everyone else gets it hidden.
				holder.delTv.setVisibility(View.VISIBLE);
			} else {
				holder.delTv.setVisibility(View.GONE);
			}
			holder.delTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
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
									context.startLoadingDialog(context, "正在删除,请稍候...");
								}

								@Override
								protected String doInBackground(Void... voids) {
									IcityDataApi api = new IcityDataApi();
									String res_code;
									try {
										map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
												getUserNick(), StringHelper.convertToString(mainComment.get("COMMENT_ID")),
												TimeHelper.getCurrentTime(), "00B");
										// Deleting sets the state "00B"; on success the entry at
										// this position leaves commentList.
										res_code = StringHelper.toString(map.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
										res_code = "1";
									}
									return res_code;
								}

								@Override
								protected void onPostExecute(String result) {

									if ("0".equals(result)) {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										commentList.remove(position);
										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
									}
									dismissLoadingDialog();
								}
							}.execute();
						}
					}, "确定要删除该条评论吗?");
				}
			});
			// The last row hides its bottom divider.
			if(position == commentList.size()-1){
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			// 评论用户的昵称(隐藏手机号)
			String userNick = StringHelper.convertToString(mainComment.get("USER_NAKE"));
			if(StringHelper.isNotBlank(userNick)){
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			holder.nickName.setText(userNick);//设置用户昵称
			// A comment by the user with this fixed id string gets the selected navigation color
			// for the nickname.
			if("40280893491cea9701492b89aef50028".equals(userId)){
				holder.nickName.setTextColor(getResources().getColor(R.color.nav_selected_color_new));
			}else {
				holder.nickName.setTextColor(getResources().getColor(R.color.app_title_color));
			}
			String imageUrl = StringHelper.convertToString(mainComment.get("HEAD_IMG"));
			if (StringUtils.isNotBlank(imageUrl)) {
				Glide.with(context).load(imageUrl).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(holder.headView);
			} else {
				Glide.with(context).load(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(holder.headView);
			}

			String isGoodComm = StringHelper.convertToString(mainComment.get("IS_GOOD_COMMENT"));
			if("1".equals(isGoodComm)){
				holder.goodCommImageView.setVisibility(View.VISIBLE);
			}else {
				holder.goodCommImageView.setVisibility(View.GONE);
			}
			// The grade is shown as whole stars and as text with ".0" appended; for example, 4
			// gives "4.0".
			int commnetGrade = StringHelper.convertToInt(mainComment.get("COMMENT_GRADE"));
			holder.gradeRatingBar.setRating(commnetGrade);
			holder.gradeRatingBar.setManually(false);
			holder.rating_value.setText(commnetGrade + ".0");
			String time = StringHelper.convertToString(mainComment.get("CREATE_TIME"));
			// The raw creation time is turned into display text by TimerConversStrHelper.
			time = TimerConversStrHelper.getTimeStr(time);
			holder.time.setText(time);//设置评论发表时间
			String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(mainComment.get("COMMENT_CONTENT"))));
			Spanned result = Html.fromHtml(content, imageGetterResource, null);
			holder.content.setText(result);//设置评论内容
			if ("00C".equals(commState) && isAdmin()) {
				holder.content.setContentColor(getResources().getColor(R.color.color_277_3_31));
			}else{
				holder.content.setContentColor(getResources().getColor(R.color.color_102_102_102));
			}
			int praiseNumTemp = StringHelper.convertToInt(mainComment.get("PRAISE_NUM"));
			String praiseNumStr;
			// Likes above 99 show "99+赞". One-digit counts get a space on each side, for example "
			// 5赞 ", and larger ones a space before 赞, for example "42 赞". The label is followed by
			// "·" and the reply count.
			if(praiseNumTemp > 99){
				praiseNumStr = "99+赞";
			}else if( praiseNumTemp < 10 ){//一位数时前后补空格
				praiseNumStr = " "+praiseNumTemp+"赞 ";
			}else {
				praiseNumStr = praiseNumTemp+" 赞";
			}
			holder.subcommentNum = 0;
			if(subComments != null){
				holder.subcommentNum = subComments.size();
			}
			//将[点赞人数赞]字符串+"·"+[评论数量评论]组装成一个串
			holder.praise_commnet_num.setText(praiseNumStr+"·"+holder.subcommentNum+"评论");
			final ViewHolder boundHolder = holder;
			holder.main_comment_operate_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The one shared popup is anchored to the tapped button, and its like and
					// reply listeners are replaced for this comment each time.
					mainCommPop.setParentView(view);
					mainCommPop.showPopu();
					//点赞监听
					mainCommPop.setOnPraiseClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mainCommPop.dismiss();
							// Liking needs a login and a network connection. On success the label
							// shows the stored count plus one, and on failure the server message.
							if(StringHelper.isBlank(getUserId_2())){//未登录-去登录
								toLoginWithBack(context);
							}else if (!context.getNetWorkState()) {//无网络连接
								context.setNetConnection(context);
							}else{
								new AsyncTask<Void, Void, String>() {
									private Map<String, Object> map = null;

									@Override
									protected String doInBackground(Void... params) {
										IcityDataApi api = new IcityDataApi();
										String res_code;
										try {
											map = api.saveMerchantCommnetPraise(getUserId_2(), getUserAccount(), StringHelper.convertToString(mainComment.get("COMMENT_ID")),TimeHelper.getCurrentTime() );
											res_code = StringHelper.toString(map.get("res_code"));
										} catch (Exception e) {
											e.printStackTrace();
											res_code = "1";
										}
										return res_code;
									}

									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {//点赞成功
											int count = StringHelper.convertToInt(mainComment.get("PRAISE_NUM"));
											count += 1;
											String praiseNumStr1;
											if(count > 99){
												praiseNumStr1  = "99+赞";
											}else if( count < 10 ){//一位数时前后补空格
												praiseNumStr1 = " "+count+"赞 ";
											}else {
												praiseNumStr1 = count+" 赞";
											}
											boundHolder.praise_commnet_num.setText(praiseNumStr1+"·"+boundHolder.subcommentNum+"评论");
											Toast.makeText(context, "点赞成功！", Toast.LENGTH_SHORT).show();
										} else {//点赞失败
											Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										}
									}
								}.execute();
							}

						}
					});
					//回复点击监听
					mainCommPop.setOnReplyClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mainCommPop.dismiss();
							// Replying to a main comment prepares a "00B" reply with the comment
							// id as target and opens the input with the author's masked name as
							// hint.
							if (isCommentEnable) {
								setCommentData(StringHelper.convertToString(mainComment.get("COMMENT_ID")), StringHelper.convertToString(mainComment.get("USER_ID")), StringHelper.convertToString(mainComment.get("USER_NAKE")), "00B");
								mainCommPosition = position;
								showCommentInput(StringHelper.convertToString(mainComment.get("USER_NAKE")));
							} else {
								Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});

			//一级评论长按弹窗监听
			holder.content.setCOnClickListener(new TextViewExpandableAnimation.COnClickListener() {

				@Override
				public boolean onLongClick(View view) {
					// The text is read from commentList at long-press time, and the copy popup
					// puts the raw stored content, with emoji codes as text, on the clipboard.
					final String contentTemp = StringHelper.convertToString(((Map<String, Object>) commentList.get(position).get("mainComment")).get("COMMENT_CONTENT"));
					final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(context, view);
					//复制监听
					mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mainCommPopw.dismiss();
							ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(contentTemp);
						}
					});
					return true;
				}

				@Override
				public void onClick() {
				}

			});
			

			//评论图片
			String imgs = StringHelper.convertToString(mainComment.get("COMMENT_PIC"));
			// COMMENT_PIC is a comma-separated list of URLs. Thumbnails load the URLs as given,
			// while the large view gets copies with "list" replaced by "small".
			String[] imgArray;
			if(StringHelper.isBlank(imgs)){
				imgArray = new String[0];	
			}else{
				imgArray = imgs.split(",");
			}
			
			int length=imgArray.length;
			final ArrayList<String> imgList = new ArrayList<>();
			for(String imgPath:imgArray){
				imgPath = imgPath.replaceAll("list", "small");
				imgList.add(imgPath);
			}
			// Up to three thumbnails are shown and unused slots are made invisible so the others
			// keep their places.
			if(length<=0){//没有图片
				holder.imageLL.setVisibility(View.GONE);
			}else if(length<=3){//有1、2、3张图片
				holder.imageLL.setVisibility(View.VISIBLE);
				if(length==1){//一张
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.INVISIBLE);
					holder.image13.setVisibility(View.INVISIBLE);
					Glide.with(context).load(imgArray[0]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image11);
				}else if(length==2){//两张
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.VISIBLE);
					holder.image13.setVisibility(View.INVISIBLE);
					Glide.with(context).load(imgArray[0]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image11);
					Glide.with(context).load(imgArray[1]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image12);
				}else if(length==3){//三张
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.VISIBLE);
					holder.image13.setVisibility(View.VISIBLE);
					Glide.with(context).load(imgArray[0]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image11);
					Glide.with(context).load(imgArray[1]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image12);
					Glide.with(context).load(imgArray[2]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image13);
				}
			}
			// Each thumbnail opens the large view at its own index, passed as the text "0", "1" or
			// "2".
			holder.image11.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context, boundHolder.image11, imgList,"0","topic");
				}
			});
			holder.image12.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context, boundHolder.image12, imgList,"1","topic");
				}
			});
			holder.image13.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context, boundHolder.image13, imgList,"2","topic");
				}
			});

			//二级评论列表
			if (subComments != null && subComments.size() > 0) {
				holder.subCommnetFrame.setVisibility(View.VISIBLE);
				// A new adapter per draw carries this row's position, so replies from its name
				// spans update the right main comment.
				final MerchantSubCommentAdapter subAdapter = new MerchantSubCommentAdapter(subComments, imageGetterResource, position);
				holder.subCommentList.setAdapter(subAdapter);

				//二级评论单击监听(回复)
				holder.subCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int subPosition, long l) {
						// Tapping a reply prepares a "00B" reply to that reply's author within the
						// same thread.
						if (isCommentEnable) {
							Map<String, Object> comment = subComments.get(subPosition);
							setCommentData(StringHelper.convertToString(comment.get("RECOMMENT_ID")), StringHelper.convertToString(comment.get("USER_ID")), StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
							showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
							mainCommPosition = position;
						}
					}
				});


				//二级评论长按弹窗
				holder.subCommentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long l) {
						// Inside this method position is the reply's index in subComments, not the
						// main comment's row.
						Log.e("onItemLongClick","========"+position);
						final Map<String, Object> longPressComment = subComments.get(position);
						String userId = StringHelper.convertToString(longPressComment.get("USER_ID"));
						String subCommState = StringHelper.convertToString(longPressComment.get("STATE"));// 00A:在用(显示)	00B:废除	00C:屏蔽(不显示)
						// 评论人本人和管理员都显示删除
						if((!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2()) && userId.equals(getUserId_2()) )
								|| (!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2())  &&isAdmin())){
							// Authors and admins get a menu with delete. Admins also get block or
							// unblock by the reply state, "00A" or "00C"; authors who are not
							// admins get copy and delete. Everyone else gets copy only.
							if(!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2())  && isAdmin()){//如果是管理员则长按二级评论显示[屏蔽(或取消屏蔽)]与[删除]
								if ("00A".equals(subCommState)) {//复制，屏蔽，删除
									subComm4Pop.setParentView(view);
									subComm4Pop.showPopu();
									//复制监听
									subComm4Pop.setOnCopyClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm4Pop.dismiss();
											String contentTemp = StringHelper.convertToString(longPressComment.get("COMMENT_CONTENT"));
											ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(contentTemp);
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
										}
									});
									//屏蔽监听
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
													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;
														String stateTemp = "";
														String targetState = "";

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															// The target state again comes from the reply's
															// state when the request starts.
															stateTemp = StringHelper.convertToString(longPressComment.get("STATE"));
															if ("00A".equals(stateTemp)) {
																targetState = "00C";
																context.startLoadingDialog(context, "正在屏蔽,请稍候...");
															} else if ("00C".equals(stateTemp)) {
																targetState = "00A";
																context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
															}

														}

														@Override
														protected String doInBackground(Void... voids) {
															IcityDataApi api = new IcityDataApi();
															String res_code;
															try {
																map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																		getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																		TimeHelper.getCurrentTime(), targetState);
																res_code = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
																res_code = "1";
															}
															return res_code;
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																stateTemp = StringHelper.convertToString(longPressComment.get("STATE"));
																// The reply's state is flipped locally and the outer
																// adapter redraws the row, which rebuilds the reply
																// list.
																if ("00A".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00C");
																} else if ("00C".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00A");
																}
																adapter.notifyDataSetChanged();
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();

												}
											}, "确定要 屏蔽 该条评论吗");


										}
									});
									//删除监听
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

													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															context.startLoadingDialog(context, "正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... voids) {
															IcityDataApi api = new IcityDataApi();
															String res_code;
															try {
																map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																		getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																		TimeHelper.getCurrentTime(), "00B");
																res_code = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
																res_code = "1";
															}
															return res_code;
														}

														@Override
														protected void onPostExecute(String result) {

															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																// A deleted reply leaves the list. When none remain,
																// the reply frame is hidden, and the main divider
																// too if the like frame is already gone.
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																if (subComments.size() <= 0) {
																	if(boundHolder.praiseNickFrame.getVisibility() == View.GONE){
																		boundHolder.lineMain.setVisibility(View.GONE);
																	}
																	boundHolder.subCommnetFrame.setVisibility(View.GONE);
																}
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();

												}
											}, "确定要删除该条评论吗?");
										}
									});
								} else if ("00C".equals(subCommState)) {//复制，取消屏蔽，删除
									// Blocked replies get the menu with unblock; its flow matches
									// the block flow above.
									subComm3Pop.setParentView(view);
									subComm3Pop.showPopu();
									//复制监听
									subComm3Pop.setOnCopyClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm3Pop.dismiss();
											String contentTemp = StringHelper.convertToString(longPressComment.get("COMMENT_CONTENT"));
											ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(contentTemp);
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
										}
									});
									//取消屏蔽监听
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
													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;
														String stateTemp = "";
														String targetState = "";

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															stateTemp = StringHelper.convertToString(longPressComment.get("STATE"));
															if ("00A".equals(stateTemp)) {
																targetState = "00C";
																context.startLoadingDialog(context, "正在屏蔽,请稍候...");
															} else if ("00C".equals(stateTemp)) {
																targetState = "00A";
																context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
															}

														}

														@Override
														protected String doInBackground(Void... voids) {
															IcityDataApi api = new IcityDataApi();
															String res_code;
															try {
																map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																		getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																		TimeHelper.getCurrentTime(), targetState);
																res_code = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
																res_code = "1";
															}
															return res_code;
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																stateTemp = StringHelper.convertToString(longPressComment.get("STATE"));
																if ("00A".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00C");
																} else if ("00C".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00A");
																}
																adapter.notifyDataSetChanged();
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();

												}
											}, "确定要 取消屏蔽 该条评论吗");


										}
									});
									//删除事件监听
									subComm3Pop.setOnDelClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm3Pop.dismiss();
											context.showConfirm(new ConfirmInterface() {
												@Override
												public void cancle() {
													// 取消不执行删除操作
												}

												@Override
												public void confirm() {

													//评论删除
													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															context.startLoadingDialog(context, "正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... voids) {
															IcityDataApi api = new IcityDataApi();
															String res_code;
															try {
																map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																		getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																		TimeHelper.getCurrentTime(), "00B");
																res_code = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
																res_code = "1";
															}
															return res_code;
														}

														@Override
														protected void onPostExecute(String result) {

															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																if (subComments.size() <= 0) {
																	if(boundHolder.praiseNickFrame.getVisibility() == View.GONE){
																		boundHolder.lineMain.setVisibility(View.GONE);
																	}
																	boundHolder.subCommnetFrame.setVisibility(View.GONE);
																}
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();
												}
											}, "确定要删除该条评论吗?");
										}
									});

								}



							}else{//长按的是自己的评论(复制，删除)
								// The author's own reply, without admin rights, offers copy and
								// delete.
								subCommPop.setParentView(view);
								subCommPop.showPopu();
								//复制监听
								subCommPop.setOnCopyClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										subCommPop.dismiss();
										String contentTemp = StringHelper.convertToString(longPressComment.get("COMMENT_CONTENT"));
										ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(contentTemp);
										Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
									}
								});
								//删除事件监听
								subCommPop.setOnDelClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										subCommPop.dismiss();
										context.showConfirm(new ConfirmInterface() {
											@Override
											public void cancle() {
												// 取消不执行删除操作
											}

											@Override
											public void confirm() {

												//评论删除
												new AsyncTask<Void, Void, String>() {
													private Map<String, Object> map = null;

													@Override
													protected void onPreExecute() {
														super.onPreExecute();
														context.startLoadingDialog(context, "正在删除,请稍候...");
													}

													@Override
													protected String doInBackground(Void... voids) {
														IcityDataApi api = new IcityDataApi();
														String res_code;
														try {
															map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																	getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																	TimeHelper.getCurrentTime(), "00B");
															res_code = StringHelper.toString(map.get("res_code"));
														} catch (Exception e) {
															e.printStackTrace();
															res_code = "1";
														}
														return res_code;
													}

													@Override
													protected void onPostExecute(String result) {

														if ("0".equals(result)) {
															Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															subComments.remove(position);
															subAdapter.notifyDataSetChanged();
															if (subComments.size() <= 0) {
																if(boundHolder.praiseNickFrame.getVisibility() == View.GONE){
																	boundHolder.lineMain.setVisibility(View.GONE);
																}
																boundHolder.subCommnetFrame.setVisibility(View.GONE);
															}
														} else {
															Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
														}
														dismissLoadingDialog();
													}
												}.execute();


											}
										}, "确定要删除该条评论吗?");
									}
								});

							}
						}else {
							// Others can only copy.
							subComm2Pop.setParentView(view);
							subComm2Pop.showPopu();
							//复制监听
							subComm2Pop.setOnCopyClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									subComm2Pop.dismiss();
									String contentTemp = StringHelper.convertToString(longPressComment.get("COMMENT_CONTENT"));
									ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(contentTemp);
									Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
								}
							});
						}

						// Returning true consumes the long press, so no tap follows it.
						return true;
					}
				});

			}else{
				if(holder.lineMain.getVisibility() == View.GONE){
					holder.lineMain.setVisibility(View.GONE);
				}
				holder.subCommnetFrame.setVisibility(View.GONE);
			}



			return convertView;
		}
	}
	/**
	 * Checked before each reply; no code in this class sets it to false.
	 */
	private Boolean isCommentEnable = true;

	/** 
	 * 加载商铺详情
	 */
	private class DataAsyncTask extends AsyncTask<String, Void, Map<String,Object>>{

		/**
		 * Detail load type: "1" first load, "2" cards, "3" coupons, "4" after login. onPostExecute
		 * maps them to handler messages 1, 3, 4 and 5.
		 */
		private String type = "";		// 类型
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loadFlag stays false while the request runs. It is set true again on failure, by the
			// comment task when a full page arrives, or after a reload of type "2" or "3" as the
			// comment list left it.
			loadFlag = false;
			// A null message shows the loading dialog without text; onPostExecute closes it on
			// both success and failure.
			startLoadingDialog(context, null);
		}
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			if(params != null && params.length>0)
				type = params[0];
			Map<String, Object> dataMap = null;
			IcityDataApi api = new IcityDataApi();
			try {
				dataMap = api.getMerchantDetailNew(getUserId_2(),getUserAccount(), merchantId,TimeHelper.getCurrentTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dataMap;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The comment task leaves the footer on only after a full page, when it sets loadFlag.
			boolean morePages = listView.getFooterViewsCount()>0;
			// The footer is only removed once an adapter exists, after its presence has been read
			// into morePages.
			if(adapter != null && listView.getFooterViewsCount()>0)
			listView.removeFooterView(footView);
			
			if(result != null){
				merchantInfoMap = (Map<String, Object>)result.get("data");
				// A reload after the card or coupon screens lets the next comment page load as
				// before. Type "1" starts a comment task and "4" comes with one, which sets
				// loadFlag itself.
				if("2".equals(type) || "3".equals(type))
					loadFlag = morePages;
				// Each type becomes its handler message. An unknown type stores the new map but
				// triggers no redraw.
				if("1".equals(type)){
					mHandler.sendEmptyMessage(1);
				}else if("2".equals(type)){
					mHandler.sendEmptyMessage(3);
				}else if("3".equals(type)){
					mHandler.sendEmptyMessage(4);
				}else if("4".equals(type)){
					mHandler.sendEmptyMessage(5);
				}
			}else{		// 网络加载失败
				loadFlag = true;
					reloadLayout.setVisibility(View.VISIBLE);
					
					// On failure the list and input are hidden and a reload icon spins without
					// end, one counter-clockwise turn per 500 ms. Tapping retries with the same
					// type.
					RotateAnimation ra = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
				    ra.setRepeatCount(Animation.INFINITE);// 设置重复次数
				    ra.setDuration(500);
				    LinearInterpolator lin = new LinearInterpolator();
		    		ra.setInterpolator(lin);
					reloadImage.startAnimation(ra);// 开始播放动画
					
					reloadLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							reloadLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							new DataAsyncTask().execute(type);
						}
					});
					
					listView.setVisibility(View.GONE);
					commentContainer.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
		};
	}
	
	/** 
	 * 加载商铺评论
	 */
	private class DataCommnetAsyncTask extends AsyncTask<String, Void, Map<String,Object>>{

		/**
		 * Loads one comment page. "LOAD" restarts from the newest comments and replaces
		 * commentList; no argument continues after the oldest loaded comment.
		 */
		private String type = "";		// 类型
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 请求期间不再加载下一页，onPostExecute按结果重设
			loadFlag = false;
		}
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> dataMap = null;
			IcityDataApi api = new IcityDataApi();
			
			try {
				if(params != null && params.length>0)
					type = params[0];
				
				String time = "";
				// The cursor is the CREATE_TIME of the last entry's main comment; a first page or
				// an empty list sends an empty cursor.
				if(!"LOAD".equals(type)){
					if(commentList.size()>0){
						time = StringHelper.convertToString(((Map<String, Object>)commentList.get(commentList.size()-1).get("mainComment")).get("CREATE_TIME"));
					}
				}
				dataMap = api.getMerchantCommnet(getUserId_2(),getUserAccount(), merchantId,TimeHelper.getCurrentTime(),time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dataMap;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if(adapter != null && listView.getFooterViewsCount()>0)
			listView.removeFooterView(footView);
			
			if(result != null){
				List<Map<String, Object>> m = (List<Map<String, Object>>)result.get("data");
				if("LOAD".equals(type)){
					commentList.clear();
				}
				if(m != null)
					commentList.addAll(m);
				// A short page ends paging. Example: with pageSize 10, a page of 7 leaves loadFlag
				// false and no footer, while a page of 10 adds the footer and allows the next
				// load.
				if(m == null || m.size()<pageSize){
					loadFlag = false;
				}else{
					listView.addFooterView(footView);
					loadFlag = true;
				}
				// The adapter is created and attached after the first page, which comes after the
				// header was added by initHeadView.
				if(adapter == null){
					adapter = new CommentAdapter();
					listView.setAdapter(adapter);
				}else
					adapter.notifyDataSetChanged();
			}else{		// 网络加载失败
				loadFlag = true;
					reloadLayout.setVisibility(View.VISIBLE);
					
					RotateAnimation ra = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
				    ra.setRepeatCount(Animation.INFINITE);// 设置重复次数
				    ra.setDuration(500);
				    LinearInterpolator lin = new LinearInterpolator();
		    		ra.setInterpolator(lin);
					reloadImage.startAnimation(ra);// 开始播放动画
					
					reloadLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							reloadLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							new DataCommnetAsyncTask().execute("LOAD");
						}
					});
					
					listView.setVisibility(View.GONE);
					commentContainer.setVisibility(View.GONE);
			}
			dismissLoadingDialog();
		};
	}
	
	//分享相关
	class ShareGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/** 每个格子布局参数 */
		LinearLayout.LayoutParams params;

		/** 绑定数据源 */
		private ArrayList<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();
		/** 上下文环境 */
		private BaseActivity mContext;

		/**
		 * Grid of share targets. The "image" value of each entry is a drawable id given as text,
		 * and each cell is a third of the screen width minus 100 dp. Example: 1080 px at density 3
		 * gives 260 px.
		 */
		public ShareGridAdapter(BaseActivity context,
				ArrayList<Map<String, Object>> drawableList) {
			mDrawableList = drawableList;
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// 生成每个格子的布局参数对象
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;// 使图标居中显示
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
				convertView = mInflater.inflate(R.layout.news_share_item_layout, null);
				
				viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.share_item_image);
				
				convertView.setTag(viewHolder);
				
				//屏幕减去长度
				int width = (ScreenParamUtil.GetScreenWidthPx(mContext)-DisplayUtil.dip2px(mContext, 100))/3;
				AbsListView.LayoutParams lp=new AbsListView.LayoutParams(width,-1);
				convertView.setLayoutParams(lp);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.appIcon.setImageResource(Integer
					.parseInt(StringHelper.convertToString(map.get("image"))));
			return convertView;
		}

		private class ViewHolder {
			private ImageView appIcon;
		}
	}

	//品牌服务列表适配器
	class MerchantServiceAdapter extends BaseAdapter {
		/**
		 * Shows each service description as one plain text row; getItem returns null for an
		 * out-of-range position instead of throwing.
		 */
		private LayoutInflater mInflater;
		/** 绑定数据源 */
		private List<String> mDrawableList = new ArrayList<String>();


		private MerchantServiceAdapter(BaseActivity context,
										List<String> drawableList) {
			mInflater = LayoutInflater.from(context);
			mDrawableList = drawableList;
		}

		@Override
		public int getCount() {
			return mDrawableList == null ? 0 : mDrawableList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public Object getItem(int position) {
			return mDrawableList == null ? null : mDrawableList.size() == 0 ? null : (mDrawableList.size() > position ? mDrawableList.get(position) : null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceHolder holder = null;
			String info = mDrawableList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_info_service_item_layout,null);
				holder = new ServiceHolder();
				holder.info = (TextView) convertView.findViewById(R.id.service_info);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}

			holder.info.setText(info);
			return convertView;
		}

		private class ServiceHolder {
			private TextView info;
		}
	}
	//优惠买单集合适配器
	class MerchantPreferentialPayAdapter extends BaseAdapter {
		/**
		 * Draws each discount as "每满X减Y元" with two decimals. Example: PRICE 10000 and
		 * DECREASE_PRICE 1500 give "每满100.00减15.00元", with red on 2..8 and 9..14.
		 */
		private LayoutInflater mInflater;
		/** 绑定数据源 */
		private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();

		private MerchantPreferentialPayAdapter(BaseActivity context,
									   List<Map<String, Object>> drawableList) {
			mInflater = LayoutInflater.from(context);
			mDrawableList = drawableList;
		}
		public void setSourceList(List<Map<String, Object>> drawableList){
			mDrawableList = drawableList;
		}

		@Override
		public int getCount() {
			return mDrawableList == null ? 0 : mDrawableList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public Object getItem(int position) {
			return mDrawableList == null ? null : mDrawableList.size() == 0 ? null : (mDrawableList.size() > position ? mDrawableList.get(position) : null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceHolder holder = null;
			Map<String, Object> map = mDrawableList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_info_preferential_pay_item_layout,null);
				holder = new ServiceHolder();
				holder.info = (TextView) convertView.findViewById(R.id.preferential_pay_info);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}
			BigDecimal  price1 = new BigDecimal(StringHelper.convertToString(map.get("PRICE")));
			BigDecimal  price2 = new BigDecimal(StringHelper.convertToString(map.get("DECREASE_PRICE")));
			//除到元
			price1 = price1.divide(new BigDecimal(100));
			price2 = price2.divide(new BigDecimal(100));
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String p1 = decimalFormat.format(price1);
			String p2 = decimalFormat.format(price2);
			SpannableString ss =new SpannableString("每满"+p1+"减"+p2+"元");
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_255_102_0)), 2, p1.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_255_102_0)), p1.length()+3, p1.length()+p2.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);

			holder.info.setText(ssb);
			return convertView;
		}

		private class ServiceHolder {
			private TextView info;
		}
	}
	//卡券列表适配器
	class MerchantCouponAdapter extends BaseAdapter {
		/**
		 * Coupon rows with picture, name and prices. A "type" of "00A" shows the bought marker and
		 * the use button; any other value shows the remaining count from "SURP".
		 */
		private LayoutInflater mInflater;
		/** 绑定数据源 */
		private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();

		private MerchantCouponAdapter(BaseActivity context,
											   List<Map<String, Object>> drawableList) {
			mInflater = LayoutInflater.from(context);
			mDrawableList = drawableList;
		}
		public void setSourceList(List<Map<String, Object>> drawableList){
			mDrawableList = drawableList;
		}

		@Override
		public int getCount() {
			return mDrawableList == null ? 0 : mDrawableList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public Object getItem(int position) {
			return mDrawableList == null ? null : mDrawableList.size() == 0 ? null : (mDrawableList.size() > position ? mDrawableList.get(position) : null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceHolder holder = null;
			final Map<String, Object> map = mDrawableList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.merchant_info_coupon_item_layout,null);
				holder = new ServiceHolder();
				holder.name = (TextView) convertView.findViewById(R.id.coupon_item_name);
				holder.img = (ImageView) convertView.findViewById(R.id.coupon_item_img);
				holder.price_now = (TextView) convertView.findViewById(R.id.coupon_item_price_now);
				holder.price_old = (TextView) convertView.findViewById(R.id.coupon_item_price_old);
				holder.num = (TextView) convertView.findViewById(R.id.coupon_item_remaining_number);
				holder.already_buy_layout = (RelativeLayout)convertView.findViewById(R.id.already_buy_layout);
				holder.coupons_use_btn= (RelativeLayout)convertView.findViewById(R.id.coupons_use_btn);
				holder.last_number_frame = (RelativeLayout)convertView.findViewById(R.id.last_number_frame);

				convertView.setTag(holder);


			} else {
				holder = (ServiceHolder) convertView.getTag();
			}

			String imageUrl=StringHelper.convertToString(map.get("CUOPONS_IMG"));
			if(StringUtils.isNotBlank(imageUrl)){
				Glide
						.with(context)
						.load(imageUrl)
						.placeholder(R.drawable.merchant_coupons_default_img)
						.error(R.drawable.merchant_coupons_default_img)
						.crossFade(500)
						.into(holder.img);
			}else{
				Glide
						.with(context)
						.load(R.drawable.merchant_coupons_default_img)
						.crossFade(500)
						.into(holder.img);
			}
			holder.name.setText(StringHelper.convertToString(map.get("COUPONS_NAME")));
			holder.type = StringHelper.convertToString(map.get("type"));
			if("00A".equals(holder.type)){
				holder.already_buy_layout.setVisibility(View.VISIBLE);
				holder.coupons_use_btn.setVisibility(View.VISIBLE);
				holder.last_number_frame.setVisibility(View.GONE);
			}else{
				holder.already_buy_layout.setVisibility(View.GONE);
				holder.coupons_use_btn.setVisibility(View.GONE);
				holder.last_number_frame.setVisibility(View.VISIBLE);
				holder.num.setText("剩余"+ StringHelper.convertToString(map.get("SURP")));
			}
			//卡券价格
			BigDecimal  price1 = new BigDecimal(StringHelper.convertToString(map.get("COUPONS_PRICE")));
			//原价
			BigDecimal  price2 = new BigDecimal(StringHelper.convertToString(map.get("COUPONS_COST_PRICE")));
			//除到元
			price1 = price1.divide(new BigDecimal(100));
			price2 = price2.divide(new BigDecimal(100));
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String p1 = decimalFormat.format(price1);
			String p2 = decimalFormat.format(price2);


			holder.price_now.setText("¥"+p1);
			holder.price_old.setText(""+p2);
			holder.price_old.getPaint().setFlags(holder.price_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


			//卡券使用
			holder.coupons_use_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra("couponsCode",StringHelper.convertToString(map.get("COUPONS_CODE")));
					intent.putExtra("couponsCodeKey",StringHelper.convertToString(map.get("COUPONS_CODE_KEY")));
					intent.setClass(context, MerchantCouponsVerificationActivity.class);
					startActivityForResult(intent, 60001);
				}
			});

			return convertView;
		}

		private class ServiceHolder {
			private ImageView img;//图片
			private TextView name;//券名
			private TextView price_now;//当前价格
			private TextView price_old;//原价
			private TextView num;//剩余份数
			private RelativeLayout already_buy_layout;//已经购买layout
			private RelativeLayout coupons_use_btn;//卡券核销按钮
			private RelativeLayout last_number_frame;//剩余份数
			private String type;//类型，00A 显示已购买与核销按钮
		}
	}

    /**
     * Card rows drawn from cardList. The "type" set by initCardInfoData picks the owned layout
     * ("00A") or the offer layout, and each row lists its sub-services in a nested list.
     */
    class MerchantCardAdapter extends BaseAdapter {

        private LayoutInflater mInflater;// 视图容器 用于填充布局文件
        private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();


        private MerchantCardAdapter(BaseActivity context,
                                    List<Map<String, Object>> drawableList) {
            mInflater = LayoutInflater.from(context);
            mDrawableList = drawableList;
        }

        private void setSourceList(List<Map<String, Object>> drawableList) {
            mDrawableList = drawableList;
        }

        public int getCount() {
            return mDrawableList == null ? 0 : mDrawableList.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            if (mDrawableList == null || mDrawableList.size() == 0
                    || mDrawableList.size() <= position) {
                return null;
            }
            return mDrawableList.get(position);
        }

        @SuppressWarnings("unchecked")
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ServiceHolder holder = null;
            final Map<String, Object> map = mDrawableList.get(position);
            if (convertView == null) {
                // 获取布局对象
                convertView = mInflater.inflate(
                        R.layout.merchant_info_cards_item_layout, null);
                // 创建holder
                holder = new ServiceHolder();
                holder.card_bg = (ImageView) convertView.findViewById(R.id.card_bg);
                holder.card_img = (ImageView) convertView.findViewById(R.id.card_img);
                holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
                holder.card_info = (TextView) convertView.findViewById(R.id.card_info);
                holder.sole_info = (TextView) convertView.findViewById(R.id.sole_info);
                holder.not_have_info_tv = (TextView) convertView.findViewById(R.id.not_have_info_tv);
                holder.see_card_detail_btn = (TextView) convertView.findViewById(R.id.see_card_detail_btn);
                holder.more_btn = (ImageView) convertView.findViewById(R.id.more_btn);
                holder.balance_value = (TextView) convertView.findViewById(R.id.balance_value);
                holder.balance_layout = (RelativeLayout) convertView.findViewById(R.id.balance_layout);
                holder.card_not_have_layout = (RelativeLayout) convertView.findViewById(R.id.card_not_have_layout);
                holder.card_have_layout = (LinearLayout) convertView.findViewById(R.id.card_have_layout);
                holder.recharge_rl = (RelativeLayout) convertView.findViewById(R.id.recharge_rl);
                holder.used_record_rl = (RelativeLayout) convertView.findViewById(R.id.used_record_rl);
                holder.consumption_verification_rl = (RelativeLayout) convertView.findViewById(R.id.consumption_verification_rl);
                holder.card_info_frame = (RelativeLayout) convertView.findViewById(R.id.card_info_frame);
                holder.infoListView = (NoScrollListView) convertView.findViewById(R.id.card_info_list);
                // 设置tag
                convertView.setTag(holder);
            } else {
                holder = (ServiceHolder) convertView.getTag();
            }

            // 是否开通
            String isHave = StringHelper.convertToString(map.get("type"));
            final String cardState = StringHelper.convertToString(map.get("CARD_STATUS"));

            //设置背景
            if ("00A".equals(isHave)) {
                // Background width is the screen less 30 dp. Owned cards use a 690:210 ratio and
                // others 690:186. Example: 990 px wide gives 301 px or 266 px high.
                ViewGroup.LayoutParams layoutParams = holder.card_bg.getLayoutParams();
                layoutParams.width = screenWidth - DisplayUtil.dip2px(context, 30.0F);
                layoutParams.height = layoutParams.width * 210 / 690;
                holder.card_bg.setLayoutParams(layoutParams);
                Glide.with(context).load(Integer.valueOf(R.drawable.merchant_card_background)).crossFade(500).into(holder.card_bg);
            } else {
                ViewGroup.LayoutParams layoutParams = holder.card_bg.getLayoutParams();
                layoutParams.width = screenWidth - DisplayUtil.dip2px(context, 30.0F);
                layoutParams.height = layoutParams.width * 186 / 690;
                holder.card_bg.setLayoutParams(layoutParams);
                Glide.with(context).load(Integer.valueOf(R.drawable.merchant_card_background2)).crossFade(500).into(holder.card_bg);
            }

            final String imageUrl = StringHelper.convertToString(map.get("CARD_HEAD_IMG"));
            if (StringUtils.isNotBlank(imageUrl)) {
                Glide.with(context).load(imageUrl)
                        .placeholder(R.drawable.circle_default)
                        .error(R.drawable.circle_default)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .crossFade(500).into(holder.card_img);
            } else {
                Glide.with(context).load(Integer.valueOf(R.drawable.merchant_card_default_img))
                        .bitmapTransform(new CropCircleTransformation(context))
                        .crossFade(500).into(holder.card_img);
            }
            holder.card_name.setText(StringHelper.convertToString(map.get("CARD_NAME")));

            // A new sub-service adapter per draw shows the card's "subService" list.
            MerchantCardInfoAdapter merchantCardInfoAdapter = new MerchantCardInfoAdapter(
                    context, (List<Map<String, Object>>) map.get("subService"));
            holder.infoListView.setAdapter(merchantCardInfoAdapter);

            holder.card_info_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.viewClick(context, "Event_Merchat_Card");
                    Intent intent = new Intent();
                    intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_KEY")));
                    intent.putExtra("cardServiceId", StringHelper.convertToString(map.get("CARDS_SERVICE_KEY")));
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.setClass(context, MerchantCardDetailActivity.class);
                    startActivityForResult(intent, 21002);
                }
            });

            if ("00A".equals(isHave)) {
                holder.more_btn.setVisibility(View.GONE);
                holder.card_not_have_layout.setVisibility(View.GONE);
                holder.sole_info.setVisibility(View.GONE);
                holder.see_card_detail_btn.setVisibility(View.VISIBLE);
                holder.balance_layout.setVisibility(View.VISIBLE);
                holder.card_have_layout.setVisibility(View.VISIBLE);
                // The balance arrives in cents and is shown with two decimals; for example "12345"
                // becomes "￥123.45".
                String cardBalance = StringHelper.convertToString(map.get("CARD_BALANCE"));
                BigDecimal price = new BigDecimal(cardBalance);
                price = price.divide(new BigDecimal(100));
                DecimalFormat df = new DecimalFormat("0.00");
                String string_price = df.format(price);
                holder.balance_value.setText("￥" + string_price);
                holder.card_info.setText("有效期至：" + StringHelper.convertToString(map.get("OUT_DATE")));
            } else {
                holder.more_btn.setVisibility(View.VISIBLE);
                holder.card_not_have_layout.setVisibility(View.VISIBLE);
                holder.balance_layout.setVisibility(View.GONE);
                holder.card_have_layout.setVisibility(View.GONE);
                holder.see_card_detail_btn.setVisibility(View.GONE);
                holder.sole_info.setVisibility(View.VISIBLE);
                holder.card_info.setText(StringHelper.convertToString(map.get("CARD_DESC")));
                holder.sole_info.setText("已售" + StringHelper.convertToString(map.get("SELL_COUNT")) + "份");
                holder.not_have_info_tv.setText("您还未开通" + StringHelper.convertToString(map.get("CARD_NAME")) + "，开通后享受以下特权");
            }

            // Recharge is offered only while CARD_STATUS is "00A".
            if (!"00A".equals(cardState)) {
                holder.recharge_rl.setVisibility(View.GONE);
            } else {
                holder.recharge_rl.setVisibility(View.VISIBLE);
            }

            holder.infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    context.viewClick(context, "Event_Merchat_Card_Service");
                    Intent intent = new Intent();
                    intent.putExtra("serviceContent", StringHelper.convertToString(map.get("SERVICE_CONTENT")));
                    intent.putExtra("title", "服务详情");
                    intent.setClass(context, MerchantCardServiceWebViewActivity.class);
                    startActivity(intent);
                }
            });

            // Recharge needs a login. A 20003 result from request 20002 reloads the card section.
            holder.recharge_rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (StringHelper.isBlank(getUserId_2())) {
                        toLoginWithBack(context);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_KEY")));
                        intent.setClass(context, MerchantCardRechargeActivity.class);
                        startActivityForResult(intent, 20002);
                    }
                }
            });

            holder.used_record_rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.putExtra("cards_user_key", StringHelper.convertToString(map.get("CARDS_USER_KEY")));
                    intent.setClass(context, MerchantCardUseRecordActivity.class);
                    startActivity(intent);
                }
            });

            // Verification results with code 50003 from request 50001 also reload the card
            // section.
            holder.consumption_verification_rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_KEY")));
                    intent.putExtra("cards_user_key", StringHelper.convertToString(map.get("CARDS_USER_KEY")));
                    intent.setClass(context, MerchantCardVerificationActivity.class);
                    startActivityForResult(intent, 50001);
                }
            });

            holder.see_card_detail_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.viewClick(context, "Event_Merchat_Card");
                    Intent intent = new Intent();
                    intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_KEY")));
                    intent.putExtra("cardServiceId", StringHelper.convertToString(map.get("CARDS_SERVICE_KEY")));
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.setClass(context, MerchantCardDetailActivity.class);
                    startActivityForResult(intent, 21002);
                }
            });
            return convertView;
        }

        private class ServiceHolder {
            private ImageView card_bg;
            private ImageView card_img;
            private TextView card_name;
            private TextView card_info;
            private TextView sole_info;
            private TextView not_have_info_tv;
            private TextView see_card_detail_btn;
            private ImageView more_btn;
            private TextView balance_value;
            private RelativeLayout balance_layout;
            private RelativeLayout card_not_have_layout;
            private LinearLayout card_have_layout;
            private RelativeLayout recharge_rl;
            private RelativeLayout used_record_rl;
            private RelativeLayout consumption_verification_rl;
            private RelativeLayout card_info_frame;
            private NoScrollListView infoListView;
        }
    }

    /**
     * Sub-service rows of one card with name, current price and struck-through old price, both
     * converted from cents to two decimals.
     */
    class MerchantCardInfoAdapter extends BaseAdapter {

        private LayoutInflater mInflater;// 视图容器 用于填充布局文件
        private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();


        private MerchantCardInfoAdapter(BaseActivity context,
                                        List<Map<String, Object>> drawableList) {
            mInflater = LayoutInflater.from(context);
            mDrawableList = drawableList;
        }

        public int getCount() {
            return mDrawableList == null ? 0 : mDrawableList.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            if (mDrawableList == null || mDrawableList.size() == 0
                    || mDrawableList.size() <= position) {
                return null;
            }
            return mDrawableList.get(position);
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ServiceHolder holder = null;
            final Map<String, Object> map = mDrawableList.get(position);
            if (convertView == null) {
                // 获取布局对象
                convertView = mInflater.inflate(
                        R.layout.merchant_info_card_detail_item_layout, null);
                // 创建holder
                holder = new ServiceHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price_now = (TextView) convertView.findViewById(R.id.now_price);
                holder.price_old = (TextView) convertView.findViewById(R.id.old_price);
                // 设置tag
                convertView.setTag(holder);
            } else {
                holder = (ServiceHolder) convertView.getTag();
            }

            holder.name.setText(StringHelper.convertToString(map.get("SUB_SERVICE_NAME")));
            BigDecimal b = new BigDecimal(StringHelper.convertToString(map.get("SUB_SERVICE_PRICE")));
            BigDecimal b1 = new BigDecimal(StringHelper.convertToString(map.get("SUB_SERVICE_OLD_PRICE")));
            b = b.divide(new BigDecimal(100));
            b1 = b1.divide(new BigDecimal(100));
            DecimalFormat df = new DecimalFormat("0.00");
            String string_price = df.format(b);
            String string_price1 = df.format(b1);
            holder.price_now.setText("\u00a5" + string_price);
            holder.price_old.setText("" + string_price1);
            //设置中间横线
            holder.price_old.getPaint().setFlags(holder.price_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            return convertView;
        }

        private class ServiceHolder {
            private TextView name;
            private TextView price_now;
            private TextView price_old;
        }
    }

    /**
     * Full-screen bottom sheet that fades in with three buttons: camera, album and cancel. It
     * shows itself as soon as it is constructed.
     */
    public class PopupWindows extends PopupWindow {

        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, final View parent) {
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
                    // The camera writes to the file named in photo(), whose result arrives as
                    // request code 0.
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The album picker is limited to three pictures and started without a request
                    // code.
                    Intent intent = new Intent(MerchantDetailActivity.this, PicListActivity.class);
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
	
}

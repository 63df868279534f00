package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.receiver.MyOnPageChangeListener;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.ClickFilter;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 商户详情页
 */
public class MerchantDetailActivity extends BaseActivity {
	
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
	private TextView top_bottom_line;
	
	//评论
	private RelativeLayout commentClickFrame;
	
	//分享
	private RelativeLayout newsShareFrame;
	//收藏
	private RelativeLayout newsCollectiFrame;
	private ImageView newsCollectBtn;
	private ListView listView;
	private  BaseActivity context;
	private String count;
	private View footView;

	private ImageView picButtonImg;
	private ImageView faceButtonImg;
	private RelativeLayout faceContainer;
	private TextView btn_send ;
	
	private RelativeLayout visitRl;
	private ImageView commentClickTv;

	
	private RelativeLayout picListLayout;
	private RelativeLayout prePayBtn;
	
	private GridView noScrollgridview;
	private GridAdapter gridAdapter;
	
	private ButtonClickListener buttonClickListener;
	private ImageView deleteFaceButton;
	private ViewPager vpId;
	
	
	//动态添加评论控件
	private RelativeLayout commentContainer;
	private ImageView moreButton;
	private View commentLine;
	private EditText commentContent;
	private RelativeLayout topLayout;
	private RelativeLayout reloadLayout;//重新加载
	private ImageView reloadImage;
	
	//分享到贴吧参数
	private String shareUrl = "";
	//选择的图片地址集合
	ArrayList<String> compressArrayList = new ArrayList<String>();
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	private boolean loadFlag = true;
	private String editText = "";

	int textSize = 0;//记录评论内容输入长度
	
	private Map<String,Object> merchantInfoMap;
	/**是否被收藏，0否，1是*/
	private String isColl = "0";

	
	private View topPopView= null;

	private PopupWindow topPopWin = null ;
	private TextView topPopCorrectionBtn = null;
	private TextView topPopShareBtn = null;
	
	private RelativeLayout noData;
	
	private Integer pageSize;
	private void initView(){
		topLayout = (RelativeLayout) findViewById(R.id.top);
		commentLine=(View) findViewById(R.id.commentLine);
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
							// Defaults to "1" so that an exception is treated as a failure. In
							// that case map1 may stay null, which the failure branch checks before
							// reading it.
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
							// The same saveCollection call is made whether collecting or
							// uncollecting. The icon and isColl are flipped from their previous
							// local value, so they stay correct only while isColl matches the
							// server state.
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
				Intent intent=new Intent(context,MerchantMainCommentPublishActivity.class);
			    intent.putExtra("merchantId", merchantId);
			    intent.putExtra("merchantName", merchantName);
			    // Fixed values for the publish screen. 20001 identifies this request when that
			    // screen returns its result.
			    intent.putExtra("commentType","00A");
			    intent.putExtra("star", "3");
			    //发布评论页面跳转
			    startActivityForResult(intent, 20001);
			}
		});
		commentContainer=(RelativeLayout) findViewById(R.id.commentContainer);
		commentContent=(EditText) findViewById(R.id.commentContent);
		commentContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textSize = s.length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The send button is enabled on every edit and disabled again in afterTextChanged
				// if the text is empty. textSize is updated in onTextChanged, which runs between
				// these two callbacks.
				btn_send.setClickable(true);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(textSize==0){
					btn_send.setClickable(false);
				}
			}
		});

		visitRl.setOnClickListener(new View.OnClickListener() {
			/***
			 * 保存编辑内容，关闭键盘，显示底部评论框
			 */
			@Override
			public void onClick(View arg0) {

				
					// The draft is read into editText before the input is hidden and the comment
					// box is removed.
					editText = StringHelper.convertToString(commentContent.getText());
				hideCommentInput();	
				if (StringUtils.isNotBlank(editText)) {
				
				}
				
				commentContainer.setVisibility(View.GONE);
				commentLine.setVisibility(View.VISIBLE);
				
			}
		});
		
		btn_send=(TextView) findViewById(R.id.btn_send);
		// The send button stays disabled until some text has been typed.
		btn_send.setClickable(false);
		commentList = new ArrayList<Map<String, Object>>();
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
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LayoutInflater menuInflater = LayoutInflater.from(MerchantDetailActivity.this);
				topPopView = menuInflater.inflate(R.layout.merchant_detail_top_pop_window_layout, null);
				// A new 130 x 100 dp popup and new listeners are built on every tap of the more
				// button.
				topPopWin = new PopupWindow(topPopView, DisplayUtil.dip2px(context, 130.0F),DisplayUtil.dip2px(context, 100.0F));
				topPopCorrectionBtn = (TextView) topPopView.findViewById(R.id.error_correction_btn);
				topPopShareBtn = (TextView) topPopView.findViewById(R.id.merchant_top_share_btn);
				//点击外部可关闭弹出框
				topPopWin.setFocusable(true);
				topPopWin.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the popup can dismiss it.
				topPopWin.setBackgroundDrawable(new BitmapDrawable());
				
				/***
				 * 弹出框分享点击
				 */
				topPopShareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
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
							context.setNetConnection(context);
						} else {
							// 判断登录
							if (StringHelper.isBlank(context.getUserId_2())) {
								toLoginWithBack(context);
							} else {
								// merchantInfoMap must already be loaded here. The merchant name
								// and address are appended to the URL as they are, without
								// encoding.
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
						// The analytics event and the dismiss run in every branch, including the
						// offline and not-logged-in cases.
						context.viewClick(context, "Event_Bus_Collection");
						topPopWin.dismiss();
					}
				});
				// Anchored to the top right, offset vertically by half the popup height.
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
		vpId.setOnPageChangeListener(new MyOnPageChangeListener());
		buttonClickListener = new ButtonClickListener();
        
        
		deleteFaceButton=(ImageView) findViewById(R.id.deleteFaceButton);
		deleteFaceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes an emoticon token such as [#101] as a single unit when it ends exactly
				// at the cursor; otherwise deletes one character. Only the text before the cursor
				// is examined.
				int index = commentContent.getSelectionStart();

				Editable edit = commentContent.getEditableText();// 获取EditText的文字
				String content_all = edit.toString();
				String content_forward = content_all.substring(0, index);
		
				Log.e("_____________", "content_all = " + content_all + "|content_forward = "+content_forward+"|");
				// 表情文本的格式，如[#101]
				String reg = "\\[#[1-9][0-9][0-9]?\\]";
				Log.e("_____________", reg);
		
				// At cursor position 0 there is nothing before the cursor, so nothing is deleted.
				if (index > 0) {
					boolean delExpression = false;
		
					Pattern p = Pattern.compile(reg);
					Matcher m = p.matcher(content_forward);
		
					// Tokens are 5 or 6 characters long ([#12] or [#123]), so a shorter prefix
					// cannot end in one.
					if (content_forward.length() >= 5) {
		
						// With exactly 5 characters the search has to start at 0, because length -
						// 6 would be -1 and Matcher.find(int) throws on a negative start.
						if (content_forward.length() == 5) {
							if (m.find(content_forward.length() - 5)) {
								String faceStr = m.group();
								if (content_forward.substring((content_forward.length() - faceStr.length()), content_forward.length()).equals(faceStr)) {
									delExpression = true;
									edit.delete(index - faceStr.length(),index);
								}
							}
						} else {
							// Starting 6 characters back covers both token lengths. For "ab[#12]"
							// (length 7) the search starts at 1 and finds "[#12]" at 2. The suffix
							// check below rejects a match that does not end at the cursor, as in
							// "x[#12]y", so that case deletes only one character.
							if (m.find(content_forward.length() - 6)) {
								String faceStr = m.group();
								if (content_forward.substring((content_forward.length() - faceStr.length()), content_forward.length()).equals(faceStr)) {
									delExpression = true;
									edit.delete(index - faceStr.length(),index);
								}
							}
						}
					}
					// Reached when no token was removed, including prefixes of 5 or more
					// characters that do not end in a token.
					if (!delExpression) {
						edit.delete(index - 1, index);
					}
				}
			}
		});
		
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
		gridAdapter.update();
		noScrollgridview.setAdapter(gridAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The grid shows one cell per selected image plus a trailing add-picture cell at
				// index compressArrayList.size().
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
						new DataCommnetAsyncTask().execute();
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            // The colour is only recomputed while the first row is visible. Once it scrolls
	            // off, the header keeps its last colour.
	            if (firstVisibleItem == 0) {
	                // The header fades in over the first 500 px of scroll. A scrollY of 250 gives
	                // alpha 0.5, which becomes 127. At 500 px or more it clamps to 255, and only
	                // at 255 are the dark icons, divider line and dark title colour swapped in.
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
				// This is an estimate that assumes every row above has the height of the first
				// visible child. It returns 0 before any row is laid out.
				View c = listView.getChildAt(0);
		        if (c == null) {
		            return 0;
		        }
		        int firstVisiblePosition = listView.getFirstVisiblePosition();
		        int top = c.getTop();
		        return -top + firstVisiblePosition * c.getHeight();
		    
			}
		});

		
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
				
				// Returning false leaves the touch unconsumed, so the list still scrolls after the
				// keyboard and face panel are hidden.
				return false;
			}
		});
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String userId = getUserId_2();
				if(userId != null && !"".equals(userId)){
					// The trimmed text must be non-blank and at least 6 characters long; shorter
					// text only shows a toast. Users who are not logged in are sent to login
					// first.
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
	
	
	private void hideInput(){
		 //隐藏软键盘   
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
		}
		Log.e("--------noScrollgridview---------", "关闭");
	}
	
}

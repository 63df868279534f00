/*
 * Builds a full-screen popup, anchored at the bottom of the activity's view, for one news item. It
 * offers sharing to social platforms, toggling the item's collected state on the server, picking
 * one of four font sizes and adjusting screen brightness. The constructor copies the options and
 * news map, then onCreate inflates the layout and runs the init methods, which look up their views
 * in that layout. Font-size picks and collection changes are not applied here: they are posted to
 * the caller's Handler, with what 0 carrying the size in arg1 and what 1 carrying the new
 * collected flag. Share targets come from three parallel arrays shown by the inner adapter in a
 * four-column grid, and each tap ends by dismissing the popup.
 */
package com.bribetor.icity.ui.newsDetailnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 新闻详情中对字体大小进行设置的弹出窗口
 */
@SuppressLint("ViewConstructor")
public class NewsTopMorePopuWin extends PopupWindow{
	
	/** 上下文 */
	private BaseActivity context;     
	/**
	 * Anchor view passed to showAtLocation when the popup is shown.
	 */
	private View view; 			//当前活动对应的view 
	/**
	 * Receives what=0 with a size code of 2 to 5 in arg1, and what=1 with arg1 1 (now collected)
	 * or 0 (now uncollected).
	 */
	private Handler mHandler;
	private LayoutInflater inflater = null;
	private View layout = null;
	private RelativeLayout fontSizeLayout,screenLightLayout;
	private TextView smallTv;
	private TextView midTv;
	private TextView bigTv;
	private TextView biggestTv;
	private SeekBar lightSeek;
	/**
	 * Size code: 2, 3, 4 and 5 highlight the small, mid, big and biggest buttons; any other value
	 * highlights none.
	 */
	private int fontSize = 3; //初始当前字体大小为中
	private TextView noVisitRl;
	private TextView cancleButton;
	private Boolean isCollEnable = true;
	private Boolean isFontsizeEnable = true;
	private Boolean isBrightnessEnable = true;
	/**
	 * Only "1" counts as collected; any other value, including empty, shows the uncollected state.
	 */
	private String isColl = "";
	/**
	 * Read from ICITY_NEWS_INFO_ID and sent unchanged to saveCollection; stays empty when no
	 * detail map was given.
	 */
	private String newsId = "";
	/**
	 * Filled with putAll in the constructor, so entries the caller adds to or removes from its own
	 * map later are not seen here.
	 */
	private Map<String, Object> newsDetail = new HashMap<String, Object>();
	/**
	 * ShareIcon, ShareIconName and sharePlatformName are parallel arrays read by the same index in
	 * initShare, so they must keep the same length and order.
	 */
	private int[] ShareIcon = { R.drawable.circle_share_pengyouquan, R.drawable.circle_share_weixin,R.drawable.circle_share_weibo,
			R.drawable.circle_share_qq,R.drawable.circle_share_yixin, R.drawable.circle_share_qqkongjian,
			R.drawable.circle_share_copy,R.drawable.circle_share_msg};
	private String[] ShareIconName = { "朋友圈", "微信好友", "新浪微博","QQ", "易信","QQ空间","复制","信息"};
	private ArrayList<Map<String,Object>> shareDataList;
	private ShareAdapter mAdapter;
	/**
	 * "copy" is a marker handled in the adapter's click listener; it is never passed to ShareSDK.
	 */
	private String[] sharePlatformName = {WechatMoments.NAME, Wechat.NAME, SinaWeibo.NAME,QQ.NAME,Yixin.NAME,QZone.NAME,"copy",ShortMessage.NAME};
	private String shareUrl = "";
	private String shareImg = "";
	private String shareCon = "";
	private int screenWidth;
	private int screenHeight;
	
	RecyclerView share_rv;
	private ImageView collect_img;
	private TextView collect_tv;
	private RelativeLayout collect_rl;
	
	
	/**
	 * Given to OnekeyShare for per-platform changes; its onShare leaves the parameters untouched,
	 * so each platform gets what showNewsShare set.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}

	}
	
	/**
	 * A null or empty newsDetail leaves the copied map empty and newsId "". Because onCreate runs
	 * at the end, the popup is already visible when the caller's setters such as setCancleListener
	 * run.
	 */
	public NewsTopMorePopuWin(BaseActivity context, View view, Handler mHandler,int fontSize, String isColl,Boolean isCollEnable,Map<String, Object> newsDetail,Boolean isFontsizeEnable,Boolean isBrightnessEnable) {  
		this.context = context; 
		this.view = view;
		this.mHandler = mHandler;
		this.fontSize = fontSize;
		this.isColl = isColl;
		this.isCollEnable = isCollEnable;
		this.isFontsizeEnable = isFontsizeEnable;
		this.isBrightnessEnable = isBrightnessEnable;
		if(newsDetail != null && newsDetail.size() > 0){
			this.newsDetail.putAll(newsDetail);
			this.newsId = StringHelper.convertToString(newsDetail.get("ICITY_NEWS_INFO_ID"));
		}
		onCreate();
	} 
	
	public void onCreate() {
		// Focus lets the popup take key events, which setOnBackKeyListener depends on.
		this.setFocusable(true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = inflater.inflate(R.layout.news2_more_popu_win, null);
		this.setContentView(layout);
		layout.setFocusableInTouchMode(true);
		// Screen size is read first because ShareAdapter sizes its cells from screenWidth.
		getScreen();
		initShare();
		initCollection();
		initFontSize();
		initNoVisitRl();
		// No listener is attached here; callers supply one through setCancleListener.
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		// Must follow initFontSize, because initScreenLight calls setFontSize, which styles the
		// four size TextViews.
		initScreenLight();
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.update();
		this.setOutsideTouchable(false);
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	} 
	
	/**
	 * The area outside the panel only dismisses the popup.
	 */
	private void initNoVisitRl(){
		noVisitRl = (TextView)layout.findViewById(R.id.noVisitRl);
		noVisitRl.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private void initScreenLight(){
		screenLightLayout = (RelativeLayout)layout.findViewById(R.id.screen_light_layout);
		lightSeek = (SeekBar)layout.findViewById(R.id.light_seek);
		
		// Highlights the size passed to the constructor.
		setFontSize(fontSize);
		// Range 0 to 255 matches the system brightness setting; the start position is the system
		// value, or 255 when the setting is missing.
		lightSeek.setMax(255);
		int normal = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,255);
		lightSeek.setProgress(normal);
		lightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// Applied only when the drag ends, so the setting is written once per gesture rather
			// than on every progress change.
			public void onStopTrackingTouch(SeekBar seekBar) {
				int tmpInt = seekBar.getProgress();
				// From API 23, writing system settings needs the user's grant. Without it, the
				// system's write-settings screen for this package opens and the chosen value is
				// not applied, so the user must drag again after granting.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					if (!Settings.System.canWrite(context)) {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + context.getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else{
						Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, tmpInt);

				        // Reads the stored value back; the -1 default gives a negative ratio that
				        // the range check below skips, leaving the window brightness unchanged.
				        tmpInt = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, -1);

				        WindowManager.LayoutParams wl = context.getWindow().getAttributes();

				        // Example: progress 128 gives 128/255 ≈ 0.502 for the window. Progress 0
				        // gives 0, which fails the > 0 test, so the window keeps its old
				        // brightness while the system setting becomes 0.
				        float tmpFloat = (float) tmpInt / 255;
				        if (tmpFloat > 0 && tmpFloat <= 1) {
				        	wl.screenBrightness = tmpFloat;
				        }	

				        context.getWindow().setAttributes(wl);
					}
				}else{
					//第一步变更系统亮度值  
                    Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, tmpInt);

                    // Below API 23 no grant is checked; the steps match the branch above: store,
                    // read back, then apply the ratio to this activity's window.
                    tmpInt = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, -1);

                    //第二步实时改变activity亮度   
                    WindowManager.LayoutParams wl = context.getWindow().getAttributes();

                    float tmpFloat = (float) tmpInt / 255;

                    if (tmpFloat > 0 && tmpFloat <= 1) {
                    	wl.screenBrightness = tmpFloat;
                    }	

                    context.getWindow().setAttributes(wl);  
				}
			}

			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         	}  
		});
		
		// Visibility set at creation; setScreenLightLayoutVisibility can change it later.
		if(isBrightnessEnable){
			screenLightLayout.setVisibility(View.VISIBLE);
		}else{
			screenLightLayout.setVisibility(View.GONE);
		}
	}
	
	private void initFontSize(){
		fontSizeLayout = (RelativeLayout)layout.findViewById(R.id.font_size_layout);
		smallTv = (TextView)layout.findViewById(R.id.small_tv);
		midTv = (TextView)layout.findViewById(R.id.mid_tv);
		bigTv = (TextView)layout.findViewById(R.id.big_tv);
		biggestTv = (TextView)layout.findViewById(R.id.biggest_tv);
		
		// Each button only posts its code (2 to 5). The highlight does not move until the caller
		// calls setFontSize.
		smallTv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 2;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		midTv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 3;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		bigTv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 4;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		biggestTv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 5;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		if(isFontsizeEnable){
			fontSizeLayout.setVisibility(View.VISIBLE);
		}else{
			fontSizeLayout.setVisibility(View.GONE);
		}
	}
	
	private void initShare(){
		shareDataList = new ArrayList<Map<String,Object>>();
		// The keys "image", "text" and "name" are the ones ShareAdapter.onBindViewHolder reads
		// back.
		for (int i = 0; i < ShareIcon.length; i++) {
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("image", ShareIcon[i]);
			map.put("text", ShareIconName[i]);
			map.put("name", sharePlatformName[i]);
			shareDataList.add(map);
		}
		share_rv = (RecyclerView)layout.findViewById(R.id.share_rv);
		// Four columns, so the eight entries form two rows.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
		share_rv.setLayoutManager(layoutManager);
		// The adapter holds no data of its own; it reads the outer shareDataList.
		mAdapter = new ShareAdapter();
		share_rv.setAdapter(mAdapter);
	}
	
	private void initCollection(){
		collect_rl = (RelativeLayout)layout.findViewById(R.id.collect_rl);
		collect_img = (ImageView)layout.findViewById(R.id.collect_img);
		collect_tv = (TextView)layout.findViewById(R.id.collect_tv);
		if(isCollEnable){
			collect_rl.setVisibility(View.VISIBLE);
		}else{
			collect_rl.setVisibility(View.GONE);
		}
		
		// The initial icon and label follow isColl as passed in.
		if("1".equals(isColl)){
			setCollect();
		}else{
			setUncollect();
		}
		
		collect_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断登录
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					// The request runs off the main thread; onPostExecute updates the views on the
					// UI thread.
					new AsyncTask<Void, Void, String>() {
						private Map<String, Object> map1 = null;

						@Override
						protected String doInBackground(Void... params) {
							// Starts as "1", so a thrown exception takes the error branch. If
							// saveCollection returns null, map1.get throws a NullPointerException,
							// which the catch absorbs, leaving map1 null.
							String resMsg = "1";
							IcityDataApi api = new IcityDataApi();
							try {
								map1 = api.saveCollection(context.getUserId_2(),
										context.getUserAccount(), newsId,
										"00A");
								resMsg = StringHelper.toString(map1
										.get("res_code"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							return resMsg;
						}
						

						@Override
						protected void onPostExecute(String result) {
							// res_code "0" is success. The same saveCollection call serves both
							// adding and removing, and the local state flips based on isColl
							// before the call.
							if ("0".equals(result)) {
								Toast.makeText(context,
										StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
								// Example: isColl "1" becomes "0", the uncollected look is shown,
								// and arg1 0 is posted.
								if("1".equals(isColl)){
									isColl = "0";
									setUncollect();
									Message msg = new Message();
									msg.arg1 = 0;
									msg.what = 1;
									mHandler.sendMessage(msg);
								}else{
									// The analytics event fires only when an item becomes
									// collected.
									context.viewClick(context, "Event4_News_Collection"); 
									isColl = "1";
									setCollect();
									Message msg = new Message();
									msg.arg1 = 1;
									msg.what = 1;
									mHandler.sendMessage(msg);
								}
							}else{
								// map1 is null when the call threw or returned nothing, so a
								// generic error toast is shown instead of the server message.
								if (map1 != null) {
									Toast.makeText(context,
											StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "收藏出错，请联系管理员", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}.execute();
				}
				
			}
		});  	
	}
	
	/**
	 * Both states keep a white background and differ only in icon and label.
	 */
	private void setUncollect(){
		collect_rl.setBackgroundColor(context.getResources().getColor(R.color.white));
		collect_img.setImageResource(R.drawable.icon_guan);
		collect_tv.setText("收藏");
	}
	private void setCollect(){
		collect_rl.setBackgroundColor(context.getResources().getColor(R.color.white));
		collect_img.setImageResource(R.drawable.icon_kai);
		collect_tv.setText("取消收藏");
	}
	
	/**
	 * 重置字体大小数字的背景与文字颜色并在后续重新设置
	 */
	private void initTv() {
		smallTv.setBackgroundColor(context.getResources().getColor(
				R.color.transparent));
		smallTv.setTextColor(context.getResources().getColor(
				R.color.color_255_92_92));
		midTv.setBackgroundColor(context.getResources().getColor(
				R.color.transparent));
		midTv.setTextColor(context.getResources().getColor(
				R.color.color_255_92_92));
		bigTv.setBackgroundColor(context.getResources().getColor(
				R.color.transparent));
		bigTv.setTextColor(context.getResources().getColor(
				R.color.color_255_92_92));
		biggestTv.setBackgroundColor(context.getResources().getColor(
				R.color.transparent));
		biggestTv.setTextColor(context.getResources().getColor(
				R.color.color_255_92_92));
	}
	
	/**
	 * 设置当前需要显示的字体大小
	 * 
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		// The value is stored even when it is outside 2 to 5; in that case no branch runs and the
		// current highlight stays. Example: 3 gives the mid button a filled accent background and
		// white text. The end buttons use shape drawables instead of a flat color.
		this.fontSize = fontSize;
		if (fontSize == 2) {
			initTv();
			smallTv.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.news_font_left_shape));
			smallTv.setTextColor(context.getResources().getColor(R.color.white));
		} else if (fontSize == 3) {
			initTv();
			midTv.setBackgroundColor(context.getResources().getColor(
					R.color.color_255_92_92));
			midTv.setTextColor(context.getResources().getColor(R.color.white));
		} else if (fontSize == 4) {
			initTv();
			bigTv.setBackgroundColor(context.getResources().getColor(
					R.color.color_255_92_92));
			bigTv.setTextColor(context.getResources().getColor(R.color.white));
		} else if (fontSize == 5) {
			initTv();
			biggestTv.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.news_font_right_shape));
			biggestTv.setTextColor(context.getResources().getColor(
					R.color.white));
		}
	}
	
	/**
	 * Works because the layout is focusable in touch mode, so the listener receives back-key
	 * events.
	 */
	public void setOnBackKeyListener(View.OnKeyListener listener) {
		layout.setOnKeyListener(listener);
	}
	
	/**
	 * 自定义的取消按钮的监听事件
	 * 
	 * @param listener
	 */
	public void setCancleListener(View.OnClickListener listener) {
		// Valid only after construction, since onCreate looks up cancleButton.
		cancleButton.setOnClickListener(listener);
	}
	
	/**
	 * Overrides the visibility chosen from isFontsizeEnable in the constructor.
	 */
	public void setFontSizeLayoutVisibility(boolean isShow) {
		if (isShow) {
			fontSizeLayout.setVisibility(View.VISIBLE);
		} else {
			fontSizeLayout.setVisibility(View.GONE);
		}
	}
	
	public void setScreenLightLayoutVisibility(boolean isShow) {
		if (isShow) {
			screenLightLayout.setVisibility(View.VISIBLE);
		} else {
			screenLightLayout.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showNewsShare(String platform) {
		// The SDK is initialised before each share is built.
		ShareSDK.initSDK(context);
		// LIST_IMG may hold comma-separated URLs, and blank pieces are skipped. Example:
		// ",a.jpg,b.jpg" gives the list [a.jpg, b.jpg], and a.jpg becomes the share image.
		String imgListStr = StringHelper.convertToString(newsDetail.get("LIST_IMG"));
		List<String> imgList = new ArrayList<String>();
		imgList.clear();
		if(imgListStr != null && !imgListStr.isEmpty()){
			if (imgListStr.contains(",")) {
				String[] tempArray = imgListStr.split(",");
				for (String string : tempArray) {
					if (StringUtils.isNotBlank(string)) {
						imgList.add(string);
					}
				}
			} else {
				imgList.add(imgListStr);
			}
		}
		// A null or empty LIST_IMG falls back to Configuration.getShareImg().
		if(imgListStr != null && !imgListStr.isEmpty()){
			shareImg = imgList.get(0);
		}else{
			shareImg = Configuration.getShareImg();
		}
		this.shareUrl = StringHelper.convertToString(newsDetail.get("SHORT_URL"));
		if(this.shareUrl == null && StringHelper.isBlank(this.shareUrl)){
			this.shareUrl = "";
		}
		
		// 新闻标题
		String title = StringHelper.convertToString(newsDetail.get("NEWS_TITLE"));
		
		// The title is URL-decoded and wrapped in 【】; the share text is this plus a space and the
		// short URL.
		shareCon = "【" +
				EncodeUtils.urlDecode(title)
				+ "】";
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");//分享地址
		// A blank title falls back to the app name as the share title.
		if (StringUtils.isNotBlank(title)) {
			oks.setTitle(EncodeUtils.urlDecode(title));
		} else {
			oks.setTitle(context.getResources().getString(R.string.app_name));
		}
		oks.setTitleUrl(this.shareUrl);// 标题的超链接
		oks.setText(shareCon + " " + this.shareUrl);//分享文本
		oks.setImageUrl(shareImg);
		oks.setUrl(this.shareUrl);// 微信分享的链接
		oks.setComment(context.getResources().getString(R.string.share));//我对此分享内容的评论	
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(this.shareUrl);
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);
		// Coordinates come from Cache and are narrowed to float.
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
		oks.setSilent(false);
		oks.setCallback(context.pfaListener);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// A null platform leaves the platform unset; otherwise the share goes to the name taken
		// from sharePlatformName.
		if(platform != null){
			oks.setPlatform(platform);
		}
		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(context); 
		// Cleared after show, so the next share rebuilds it from the current news title.
		shareCon = "";
		//统计新闻和 分享
		context.viewClick(context, "Event4_News_Share");
	}
	
	private void getScreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Pixel size of the default display, taken from the hosting activity.
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}
	
	private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder>{

		private List<Map<String, Object>> items;

		public ShareAdapter() {
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.news2_share_pop_item_layout, parent, false);
			return new ItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			if(holder instanceof ItemViewHolder){
				ItemViewHolder itemViewHolder = holder;
				final Map<String, Object> map = shareDataList.get(position);
				ViewGroup.LayoutParams params1 = itemViewHolder.appFrame.getLayoutParams();
				// Four cells share the width left after 36dp. Example: a 1080px screen where 36dp
				// is 108px gives (1080 - 108) / 4 = 243px per cell.
				params1.width = (screenWidth - DisplayUtil.dip2px(context, 36)) / 4;
				params1.height = DisplayUtil.dip2px(context, 85);
				itemViewHolder.appFrame.setLayoutParams(params1);
				itemViewHolder.appName.setText(StringHelper.convertToString(map.get("text")));
				// The map holds the drawable id as an Integer; it goes through a string and back
				// to int to become a resource id.
				itemViewHolder.appIcon.setImageResource(Integer.parseInt(StringHelper.convertToString(map.get("image"))));
				itemViewHolder.appIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The "copy" entry puts SHORT_URL on the clipboard; every other entry
						// opens the share dialog for its platform. Both paths then dismiss the
						// popup.
						if(StringHelper.convertToString(map.get("name")).equals("copy")){
							String shortUrl = StringHelper.convertToString(newsDetail.get("SHORT_URL"));
							ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(shortUrl);
							Toast.makeText(context, "链接复制成功", Toast.LENGTH_SHORT).show();
						}else{
							showNewsShare(StringHelper.convertToString(map.get("name")));
						}
						dismiss();
					}
				});
			}
			
		}

		@Override
		public int getItemCount() {
			// Counts the outer shareDataList, which holds eight entries once initShare has run.
			return shareDataList != null ? shareDataList.size() : 0;
		}

		/**
		 * Caches the icon, label and frame views of one grid cell so onBindViewHolder can set them
		 * without looking them up again.
		 */
		class ItemViewHolder extends RecyclerView.ViewHolder{
			private ImageView appIcon; 
		    private TextView appName;
		    private RelativeLayout appFrame;

			public ItemViewHolder(View itemView) {
				super(itemView);
				initView(itemView);
			}

			private void initView(View view) {
				appIcon = (ImageView) view.findViewById(R.id.share_item_image);
				appName = (TextView) view.findViewById(R.id.share_item_title);
				appFrame = (RelativeLayout) view.findViewById(R.id.share_frame);
			}

		}
	}
}

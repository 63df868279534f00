/*
 * Full-screen popup with a 4-column grid of eight share targets, built from three index-aligned
 * arrays of icon, label and platform name. Tapping a target either copies the circle's share link
 * to the clipboard or opens a ShareSDK OnekeyShare dialog for that platform, then dismisses the
 * popup. The title, description, image and community key are read from detailMap at tap time, so
 * setDetailMap must be called before the popup is used. The cancel button gets no handler here, so
 * setCancleListener supplies one.
 */
package com.bribetor.icity.ui.circle.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

@SuppressLint("ViewConstructor")
public class ShareCirclePopuWin extends PopupWindow {
	private BaseActivity context;
	private LayoutInflater inflater = null;
	private View view = null;
	private View layout = null;
	private TextView noVisitRl;
	private TextView cancleButton;
	/**
	 * Filled by getScreen; screenWidth sizes each grid cell.
	 */
	private int screenHeight;
	private int screenWidth;
	private ShareAdapter mAdapter;
	RecyclerView share_rv;
	private ArrayList<Map<String, Object>> shareDataList;
	private Handler mHandler;
	/**
	 * Community details keyed by upper-case field names; replaced by setDetailMap and read only
	 * when a target is tapped.
	 */
	private Map<String,Object> detailMap = new HashMap<String, Object>();
	/**
	 * ShareIcon, ShareIconName and sharePlatformName are matched by index, and ShareIcon's length
	 * drives the loop in initShare, so all three must keep the same order and length.
	 */
	private int ShareIcon[] = new int[] { R.drawable.circle_share_pengyouquan,
			R.drawable.circle_share_weixin,
			R.drawable.circle_share_weibo,
			R.drawable.circle_share_qq,
			R.drawable.circle_share_yixin,
			R.drawable.circle_share_qqkongjian,
			R.drawable.circle_share_copy,
			R.drawable.circle_share_msg};
	private String ShareIconName[] = new String[] { "朋友圈","微信好友", "新浪微博", "QQ", "易信", "QQ空间","复制", "信息"};
	/**
	 * "copy" is not a ShareSDK platform; the adapter catches it and handles it locally.
	 */
	private String sharePlatformName[] = new String[] {
			WechatMoments.NAME, 
			Wechat.NAME,
			SinaWeibo.NAME,
			QQ.NAME,
			Yixin.NAME,
			QZone.NAME,
			"copy",
			ShortMessage.NAME
	};

	private String shareUrl = "";
	private String shareImg = "";
	private String shareCon = "";
	
	public ShareCirclePopuWin(BaseActivity context2, View v) {
		super();
		this.context = context2;
		this.view = v;
		this.mHandler =this. mHandler;
		this.onCreate();
	}
	
	public void setDetailMap(Map<String, Object> detailMap) {
		this.detailMap = detailMap;
	}
	
	public void onCreate() {

		this.setFocusable(true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.circle_share_popu_win, null);
		this.setContentView(layout);
		layout.setFocusableInTouchMode(true);
		// Fills the screen size used later when grid cells are bound.
		getScreen();
		initShare();
		initNoVisitRl();

		// Looked up so setCancleListener can attach a handler; it has none of its own.
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.update();
		this.setOutsideTouchable(false);
	}

	public void showLocation() {
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void initNoVisitRl() {
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		noVisitRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initShare() {
		// Each entry maps "image" to a drawable id, "text" to the label and "name" to the platform
		// name.
		shareDataList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ShareIcon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", ShareIcon[i]);
			map.put("text", ShareIconName[i]);
			map.put("name", sharePlatformName[i]);
			shareDataList.add(map);
		}
		
		share_rv = (RecyclerView) layout.findViewById(R.id.share_rv);
		// Four columns, so the eight targets form two rows.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
		share_rv.setLayoutManager(layoutManager);
		mAdapter=new ShareAdapter();
		share_rv.setAdapter(mAdapter);
	}
	
	
	
	/**
	* 从键盘关闭弹出框
	* @param listener 
	*/
	public void setOnBackKeyListener(OnKeyListener listener) {
		// Installed on the content view, which was made focusable in touch mode so it can receive
		// the back key.
		this.layout.setOnKeyListener(listener);
	}

	/**
	* 取消按钮监听
	* @param listener 
	*/
	public void setCancleListener(OnClickListener listener) {
		cancleButton.setOnClickListener(listener);
	}

	@SuppressWarnings("deprecation")
	private void showNewsShare(String platform) {
		
		// The SDK is initialized on every share, right before the dialog is built.
		ShareSDK.initSDK(context);
		shareImg =  StringHelper.convertToString(detailMap.get("COMMUNITY_IMG"));
		// Falls back to the configured default share image when the community's image converts to
		// an empty string.
		if("".equals(shareImg)){
			shareImg =  Configuration.getShareImg();
		}

		String key = StringHelper.convertToString(detailMap.get("COMMUNITY_INFO_KEY"));

		// The link is the configured base URL plus the community key as a query, for example base
		// + "?communityId=42" for key 42.
		shareUrl = Configuration.getCircleInfoShareUrl()+"?communityId="+key;
		
		if(shareUrl==null&&StringHelper.isBlank(shareUrl)){
			shareUrl = "";
		}
		String title =  "爱城市圈子:" + StringHelper.convertToString(detailMap.get("COMMUNITY_NAME"));
		String desc =  StringHelper.convertToString(detailMap.get("COMMUNITY_DESC"));
		// The description is URL-decoded and wrapped in 【】 brackets; the same text is then used as
		// the share text, the venue description and, with the URL appended, the message body.
		shareCon =  "【" + EncodeUtils.urlDecode(desc) + "】";

		final OnekeyShare oks = new OnekeyShare();
		
		oks.setAddress("");   //分享地址
		if (StringUtils.isNotBlank(title)) {
			oks.setTitle(EncodeUtils.urlDecode(title));
		} else {
			oks.setTitle(context.getResources().getString(R.string.app_name));
		}
		
		// 标题链接
		oks.setTitleUrl(shareUrl);

		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareCon+" "+shareUrl);

		//分享网络图片
		oks.setImageUrl(shareImg);

		//分享片连接地址
		oks.setUrl(shareUrl);
		
		oks.setComment(context.getResources().getString(R.string.share));
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);
		
		// latitude是纬度信息
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		// longitude是经度信息
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
		// 是否直接分享
		oks.setSilent(false);
		// Share results go to the activity's pfaListener.
		oks.setCallback(context.pfaListener);
		oks.setDialogMode();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// The adapter always passes the tapped entry's platform name, so the dialog targets that
		// platform.
		if(platform!=null){
			oks.setPlatform(platform);
		}

		//启动分享
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(context);
		// Cleared once the dialog is shown; the text was already handed to oks.
		shareCon = "";
		// Reports the "Event_Circle_Share" event through the activity's viewClick.
		context.viewClick(context, "Event_Circle_Share");
	}
	
	/**
	* 分享内容自定义回调，不修改分享参数
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}
	}


	private void getScreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}
	
	private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder>{
		private List<Map<String, Object>> items;
		
		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			View view = LayoutInflater.from(context).inflate(R.layout.circle_share_item_layout,parent,false);
			return new ItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder hoder, int position) {
			
			if(hoder instanceof ItemViewHolder){
				final ItemViewHolder itemViewHolder=hoder;
				final Map<String, Object> map = shareDataList.get(position);
				ViewGroup.LayoutParams params1 = itemViewHolder.appFrame.getLayoutParams();
				// Example: width 1080 px and dip2px(36) = 108 at density 3 give cells (1080 - 108)
				// / 4 = 243 px wide and 85 dp high.
				params1.width=(screenWidth -  DisplayUtil.dip2px(context, 36))/4;
				params1.height=DisplayUtil.dip2px(context, 85);
				itemViewHolder.appFrame.setLayoutParams(params1);
				
				itemViewHolder.appName.setText(StringHelper.convertToString(map.get("text")));
				// The drawable id is stored as an Integer, so it is converted to a string and
				// parsed back into an int.
				itemViewHolder.appIcon.setImageResource(Integer.parseInt(StringHelper.convertToString(map.get("image"))));
				itemViewHolder.appIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Copy builds the same link as showNewsShare and puts only that URL on the
						// clipboard, using the older android.text ClipboardManager.
						if(StringHelper.convertToString(map.get("name")).equals("copy")){
							String key = StringHelper.convertToString(detailMap.get("COMMUNITY_INFO_KEY"));
							String contentTemp2 = Configuration.getCircleInfoShareUrl()+"?communityId="+key;
							
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
							cmb.setText(contentTemp2); 
							Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
						}else{
							showNewsShare(StringHelper.convertToString(map.get("name")));
						}
						// Dismisses after either branch; for a share, the OnekeyShare dialog has
						// already been shown by then.
						dismiss();
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 if shareDataList has not been built.
			return shareDataList!=null?shareDataList.size():0;
		}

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

/*
 * A full-screen popup that shows a four-column grid of share targets for one merchant. A tap on a
 * target either copies the merchant link to the clipboard or builds a OnekeyShare request for that
 * platform. Both paths close the popup. The constructor inflates the layout, reads the screen
 * size, builds the grid data from three parallel arrays and wires the dismiss area. Call
 * setDetailMap with a map holding MERCHANT_KEY and MERCHANT_NAME before any tap, because both
 * actions read it. The back-key and cancel listeners can be attached only after construction,
 * since they use views found during onCreate.
 */
package com.bribetor.icity.ui.merchant;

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

/**
 * 弹出分享菜单
 */
@SuppressLint("ViewConstructor")
public class MerchantSharePopuWin extends PopupWindow {

	private LayoutInflater inflater = null;
	private View view = null;
	private BaseActivity context;
	private View layout = null;
	private TextView cancleButton;
	private Handler mHandler;
	/**
	 * Starts empty and is replaced wholesale by setDetailMap; both the share and copy actions read
	 * MERCHANT_KEY from whatever map is current at tap time.
	 */
	private Map<String ,Object> detailMap = new HashMap<String, Object>();
	
	/**
	 * The three arrays below are parallel: index i of each describes one grid cell, so they must
	 * keep the same order and length. initShare loops over ShareIcon.length and would throw if
	 * another array were shorter.
	 */
	private int[] ShareIcon = { R.drawable.circle_share_pengyouquan, R.drawable.circle_share_weixin, R.drawable.circle_share_weibo,
			R.drawable.circle_share_qq, R.drawable.circle_share_yixin, R.drawable.circle_share_qqkongjian, R.drawable.circle_share_copy,R.drawable.circle_share_msg };
	private String[] ShareIconName = { "朋友圈", "微信好友", "新浪微博", "QQ", "易信", "QQ空间", "复制", "信息" };
	/**
	 * "copy" is not a share platform but a marker that the click handler matches to take the
	 * clipboard path instead of calling showNewsShare.
	 */
	private String[] sharePlatformName = {WechatMoments.NAME,Wechat.NAME,SinaWeibo.NAME,QQ.NAME,Yixin.NAME,QZone.NAME,"copy",ShortMessage.NAME};


	private ArrayList<Map<String, Object>> shareDataList;
	/**
	 * Filled by getScreen in pixels; only screenWidth is used, to size each grid cell.
	 */
	private int screenWidth, screenHeight;
	RecyclerView share_rv;
	private ShareAdapter mAdapter;
	private TextView noVisitRl;


	public void setDetailMap(Map<String, Object> detailMap) {
		this.detailMap = detailMap;
	}

	public MerchantSharePopuWin(BaseActivity context, View view) {
		this.context = context;
		this.view = view;
		this.mHandler=mHandler;
		onCreate();
	}

	/**
	 * Inflation must come first, because every later step, and setCancleListener and
	 * setOnBackKeyListener, look up views inside layout.
	 */
	public void onCreate() {
		setFocusable(true);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.circle_share_popu_win, null);
		setContentView(layout);
		// Lets the root view take focus in touch mode, so a key listener set through
		// setOnBackKeyListener can receive the back key.
		layout.setFocusableInTouchMode(true);
		getScreen();
		initShare();
		initNoVisitRl();
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		update();
		setOutsideTouchable(false);
	}

	public void showLocation() {
		// The window is MATCH_PARENT in both directions, so anchoring it to the bottom of the
		// given view's window makes it cover the screen.
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void initNoVisitRl() {
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		// Tapping this area closes the popup without sharing anything.
		noVisitRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void initShare() {
		// Each map carries the keys image, text and name that ShareAdapter reads. With 8 entries
		// and a span of 4, the grid shows two rows.
		shareDataList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ShareIcon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", ShareIcon[i]);
			map.put("text", ShareIconName[i]);
			map.put("name", sharePlatformName[i]);
			shareDataList.add(map);
		}
		share_rv = (RecyclerView) layout.findViewById(R.id.share_rv);
		GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
		share_rv.setLayoutManager(layoutManager);
		mAdapter = new ShareAdapter();
		share_rv.setAdapter(mAdapter);
	}

	public void setOnBackKeyListener(View.OnKeyListener listener) {
		layout.setOnKeyListener(listener);
	}

	public void setCancleListener(View.OnClickListener listener) {
		cancleButton.setOnClickListener(listener);
	}

    private String shareUrl = "";
	private String shareImg = "";
	private String shareCon = "";

	private void showNewsShare(String platform) {
		ShareSDK.initSDK(context);
		shareImg = Configuration.getShareImg();
		String key = StringHelper.convertToString(detailMap.get("MERCHANT_KEY"));
		shareUrl = "http://share.example/icityCont/merchant/?merchantKey=" + key;
        
		if (shareUrl == null && StringHelper.isBlank(shareUrl)) {
			shareUrl = "";
		}
        
		String circleNameStr =  StringHelper.convertToString(detailMap.get("MERCHANT_NAME"));
		if(StringHelper.isNotBlank(circleNameStr)){
			circleNameStr = StringHelper.hideMobileNumber(circleNameStr);
		}
		String title = circleNameStr;
		shareCon = "【" + EncodeUtils.urlDecode(circleNameStr) + "】";
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		
		if (StringUtils.isNotBlank(title)){
			oks.setTitle(EncodeUtils.urlDecode(title));
		} else {
			oks.setTitle(context.getResources().getString(R.string.app_name));
		}
		
		oks.setTitleUrl(shareUrl);
		
		oks.setText(shareCon + " " +shareUrl);
		oks.setImageUrl(shareImg);
		oks.setUrl(shareUrl);
		
		oks.setComment(context.getResources().getString(R.string.share));
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);
		
		// 分享地理位置
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
		// 是否直接分享
		oks.setSilent(false);
		// 分享回调
		oks.setCallback(context.pfaListener);
		// 对话框模式
		oks.setDialogMode();
		// 授权时不使用SSO
		oks.disableSSOWhenAuthorize();
		// 分享平台
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 自定义各平台的分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 显示分享界面
		oks.show(context);
		// The built text has already been passed to oks, so clearing the field only resets it for
		// the next share.
		shareCon = "";
		context.viewClick(context, "Event4_News_Share");

	}

	/**
	 * onShare leaves the parameters untouched, so every platform receives the same fields set in
	 * showNewsShare.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}
	}

	private void getScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}


	/**
	 * Reads the outer shareDataList and screenWidth rather than holding its own data.
	 */
	private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder> {
		private List<Map<String, Object>> items;

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.circle_share_item_layout, parent, false);
			return new ItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ItemViewHolder holder, int position) {
			if (holder instanceof ItemViewHolder) {
				ItemViewHolder itemHolder = holder;
				final Map<String, Object> map = shareDataList.get(position);
				ViewGroup.LayoutParams params = itemHolder.appFrame.getLayoutParams();
				// Four cells share the screen width minus 36dp. If dip2px turns 36dp into 108 px
				// on a 1080-pixel-wide screen, each cell is (1080 - 108) / 4 = 243 px wide.
				params.width = (screenWidth - DisplayUtil.dip2px(context, 36.0f)) / 4;
				params.height =DisplayUtil.dip2px(context, 85.0f);
				itemHolder.appFrame.setLayoutParams(params);
				itemHolder.appName.setText(StringHelper.convertToString(map.get("text")));
				// The image entry is stored as an Integer resource id, turned into a string and
				// parsed back to int.
				itemHolder.appIcon.setImageResource(Integer.parseInt(StringHelper.convertToString(map.get("image"))));

				// Only the icon is clickable, not the whole cell.
				itemHolder.appIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(StringHelper.convertToString(map.get("name")).equals("copy")){
							String key = StringHelper.convertToString(detailMap.get("MERCHANT_KEY"));
							// The same link format that showNewsShare builds, so copy and share
							// hand out the same URL.
							String contentTemp2 = "http://share.example/icityCont/merchant/?merchantKey=" + key;
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(contentTemp2);
							Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
						}else {
							showNewsShare(StringHelper.convertToString(map.get("name")));
						}
						//点击后消失
						dismiss();

					}
				});

			}
		}

		@Override
		public int getItemCount() {
			// Guards against a null list, which would give an empty grid.
			return shareDataList != null ? shareDataList.size() : 0;
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {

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

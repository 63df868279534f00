/*
 * Shows a full-screen share popup with a 4-column grid of share targets and sends the current
 * article to the tapped target. Construction inflates the layout, reads the screen size, builds
 * the grid data and wires the blank-area dismiss. The caller must pass article data through
 * setDetailMap before a tile is tapped, since the copy branch and showNewsShare read it at click
 * time. The "copy" tile puts the article link on the clipboard, and every other tile builds a
 * OnekeyShare request for its platform. The popup dismisses itself after any tile tap.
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
import android.view.WindowManager;
import android.widget.ImageView;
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
 * 社区，分享弹窗
 */
@SuppressLint("ViewConstructor")
public class SharePopuWin extends PopupWindow {

	private TextView cancleButton; // 取消按钮
	private TextView noVisitRl; // 空白区域
	private BaseActivity context;
	private LayoutInflater inflater = null;
	private int screenWidth; // 屏幕宽度分辨率
	private int screenHeight; // 屏幕高度分辨率
	private View view = null;
	private View layout = null;
	private Handler mHandler;
	/**
	 * Only the keys ARTICLE_KEY, HEAD_IMG, USER_NICK and TEXT_CONTENT are read from this map, all
	 * when a tile is tapped.
	 */
	private Map<String, Object> detailMap = new HashMap<String, Object>();

	private ArrayList<Map<String, Object>> shareDataList;
	RecyclerView share_rv;
	private ShareAdapter mAdapter;

	/**
	 * ShareIcon, ShareIconName and sharePlatformName are parallel arrays read by the same index,
	 * so entry i of each describes one tile; initShare loops over ShareIcon.length, so the other
	 * two must be at least that long.
	 */
	private int[] ShareIcon = {
			R.drawable.circle_share_pengyouquan,
			R.drawable.circle_share_weixin,
			R.drawable.circle_share_weibo,
			R.drawable.circle_share_qq,
			R.drawable.circle_share_yixin,
			R.drawable.circle_share_qqkongjian,
			R.drawable.circle_share_copy,
			R.drawable.circle_share_msg };

	private String[] ShareIconName = { "朋友圈", "微信好友", "新浪微博", "QQ", "易信", "QQ空间", "复制", "信息" };

	private String[] sharePlatformName = {
			WechatMoments.NAME,
			Wechat.NAME,
			SinaWeibo.NAME,
			QQ.NAME,
			Yixin.NAME,
			QZone.NAME, "copy",
			ShortMessage.NAME };

	/**
	 * These three are rebuilt on every showNewsShare call.
	 */
	private String shareUrl = "";
	private String shareImg = "";
	private String shareCon = "";

	public void setDetailMap(Map<String, Object> detailMap) {
		this.detailMap = detailMap;
	}

	/**
	 * view is only the anchor passed to showAtLocation in showLocation. onCreate runs here, so the
	 * cancel and back-key setters can be called right after construction.
	 */
	public SharePopuWin(BaseActivity context, View view) {
		this.context = context;
		this.view = view;
		this.mHandler = mHandler;
		onCreate();
	}

	/*
	 * 对popwindow的配置初始化
	 */
	public void onCreate() {
		this.setFocusable(true);// 这个貌似focusable属性必须要设置。设置false点击设备的返回键时不会触发dismiss事件。
		// 在后台运行时，点击回退按钮会执行dismiss事件.
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must be inflated before getScreen, initShare, initNoVisitRl and the cancel
		// lookup, since all of them use it or its children.
		this.layout = inflater.inflate(R.layout.circle_share_popu_win, null);
		this.setContentView(layout);

		// 使View获得焦点
		layout.setFocusableInTouchMode(true);
		getScreen();
		initShare();
		initNoVisitRl();
		// No listener is attached here, so the cancel button does nothing until setCancleListener
		// is called.
		this.cancleButton = (TextView) layout.findViewById(R.id.cancleButton);

		// The popup fills the screen so the blank noVisitRl area covers everything outside the
		// panel. With outside touches off, it closes through that area, a tile tap, or whatever
		// the cancel and back-key listeners do.
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		this.update();
		this.setOutsideTouchable(false);
	}

	/*
	 * 设置显示在屏幕的底部
	 */
	public void showLocation() {
		// Gravity.BOTTOM with zero offsets places the content at the bottom edge of the window
		// holding view.
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设置空白区域的监听器
	 */
	private void initNoVisitRl() {
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		noVisitRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Builds one map per tile with keys image, text and name, then binds the grid.
	 */
	private void initShare() {
		shareDataList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ShareIcon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", ShareIcon[i]);
			map.put("text", ShareIconName[i]);
			map.put("name", sharePlatformName[i]);
			shareDataList.add(map);
		}

		share_rv = (RecyclerView) layout.findViewById(R.id.share_rv);
		// Four columns over the eight entries gives two rows.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
		share_rv.setLayoutManager(layoutManager);
		mAdapter = new ShareAdapter();
		share_rv.setAdapter(mAdapter);
	}

	private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder> {

		private List<Map<String, Object>> items;

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(context).inflate(R.layout.circle_share_item_layout, parent, false);
			ItemViewHolder holder = new ItemViewHolder(view);
			return holder;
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

		@Override
		public void onBindViewHolder(final ItemViewHolder holder, int position) {
			if (holder instanceof ItemViewHolder) {
				final ItemViewHolder itemViewHolder = holder;
				// Reads the outer shareDataList by position, the same list getItemCount measures.
				final Map<String, Object> map = shareDataList.get(position);
				ViewGroup.LayoutParams layoutParams = itemViewHolder.appFrame.getLayoutParams();
				// Each cell gets a quarter of the screen width after a 36dp margin. For example,
				// with screenWidth 1080 and 36dp equal to 108px, the width is (1080 - 108) / 4 =
				// 243.
				layoutParams.width = (screenWidth - DisplayUtil.dip2px(context, 36.0F)) / 4;
				layoutParams.height = DisplayUtil.dip2px(context, 85.0F);
				itemViewHolder.appFrame.setLayoutParams(layoutParams);
				itemViewHolder.appName.setText(StringHelper.convertToString(map.get("text")));
				// The drawable id is stored as an Integer and turned back into an int via its
				// string form.
				itemViewHolder.appIcon.setImageResource(Integer.parseInt(StringHelper.convertToString(map.get("image"))));
				itemViewHolder.appIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The "copy" name marks the one tile handled locally. It puts the article
						// share URL on the clipboard instead of calling the share SDK.
						if (StringHelper.convertToString(map.get("name")).equals("copy")) {
							context.viewClick(context, "Event_Circle_Share_Copy");
							String key = StringHelper.convertToString(detailMap.get("ARTICLE_KEY"));
							String contentTemp = Configuration.getCircleShareUrl() + "?articleId=" + key;
							@SuppressWarnings("deprecation")
							ClipboardManager cmb = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(contentTemp);
							Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
						} else {
							showNewsShare(StringHelper.convertToString(map.get("name")));
						}

						// Runs after both branches, so the popup closes whether it copied or
						// opened the share editor.
						dismiss();
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return shareDataList != null ? shareDataList.size() : 0;
		}
	}

	/**
	 * 设置返回键的监听器
	 * 
	 * @param onKeyListener
	 */
	public void setOnBackKeyListener(OnKeyListener onKeyListener) {
		// The listener sits on the layout root, which is focusable in touch mode inside a
		// focusable popup, so it can receive the back key.
		this.layout.setOnKeyListener(onKeyListener);
	}

	/**
	 * 设置取消按钮的监听器
	 * 
	 * @param onClickListener
	 */
	public void setCancleListener(OnClickListener onClickListener) {

		this.cancleButton.setOnClickListener(onClickListener);
	}

	/**
	 * Passed to OnekeyShare in showNewsShare. Its onShare body is empty, so every platform gets
	 * the parameters set on the builder unchanged.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, ShareParams paramsToShare) {
		}
	}

	/**
	 * Gathers image, URL, title and text from detailMap, fills a OnekeyShare in dialog mode with
	 * SSO off, and targets the given platform before showing it.
	 */
	private void showNewsShare(String platform) { // 点击分享
		ShareSDK.initSDK(context);

		// 分享图片
		shareImg = Configuration.getShareImg();
		String headImg = StringHelper.convertToString(detailMap.get("HEAD_IMG"));
		// The configured default image is kept when HEAD_IMG is empty or equals the fixed
		// upload-path value. Otherwise the article's head image is shared.
		if (StringHelper.isNotEmpty(headImg) && !"http://share.example/icop/upload/publishMessage".equals(headImg)) {
			shareImg = headImg;
		}
		// 分享URL
		String key = StringHelper.convertToString(detailMap.get("ARTICLE_KEY"));
		// The link has the form circle share URL + "?articleId=" + ARTICLE_KEY, the same form the
		// copy tile builds.
		shareUrl = Configuration.getCircleShareUrl() + "?articleId=" + key;
		if (shareUrl == null && StringHelper.isBlank(shareUrl)) {
			shareUrl = "";
		}
		// 隐藏昵称中的手机号
		String circleNameStr = StringHelper.convertToString(detailMap.get("USER_NICK"));
		if (StringHelper.isNotBlank(circleNameStr)) {
			// The nickname is only put into non-moments titles, so a phone number used as a
			// nickname is masked there.
			circleNameStr = StringHelper.hideMobileNumber(circleNameStr);
		}
		String title = "";
		// Moments titles carry the post text, and all other platforms get a title naming the
		// poster.
		if (platform.equals(WechatMoments.NAME)) { // 朋友圈
			title = "来自爱城市的圈子:" + StringHelper.convertToString(detailMap.get("TEXT_CONTENT"));
		} else {
			title = "来自'" + circleNameStr + "'的爱城市圈子";
		}
		// The post text is URL-decoded and wrapped in 【】, then reused as the share text (followed
		// by the URL) and as the venue description.
		shareCon = "【" + EncodeUtils.urlDecode(StringHelper.convertToString(detailMap.get("TEXT_CONTENT"))) + "】";
		OnekeyShare oks = new OnekeyShare();

		// 分享标题
		oks.setAddress("");
		if (StringUtils.isNotBlank(title)) {
			oks.setTitle(EncodeUtils.urlDecode(title));
		} else {
			oks.setTitle(context.getResources().getString(R.string.app_name));
		}
		// 分享URL
		oks.setTitleUrl(shareUrl);
		// 分享文本
		oks.setText(shareCon + " " + shareUrl);
		// 图片imageUrl
		oks.setImageUrl(shareImg);
		oks.setUrl(shareUrl);
	 	oks.setComment(context.getResources().getString(R.string.share));
		oks.setSite(context.getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.setVenueName("爱城市");
		oks.setVenueDescription(shareCon);
		// The location comes from the cached coordinates, narrowed from the Cache fields to float.
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);

		// 是否直接分享
		oks.setSilent(false);
		// Share results are reported to the activity's pfaListener.
		oks.setCallback(context.pfaListener);
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// Setting a platform makes OnekeyShare open that platform's editor directly instead of its
		// own platform list.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(context);
		// Cleared after show so the field does not hold old text between shares.
		shareCon = "";
		context.viewClick(context, "Event_Circle_Share_Content");

	}

	/**
	 * Fills screenWidth and screenHeight from the activity's default display. Only the width is
	 * used, for sizing grid cells in onBindViewHolder.
	 */
	private void getScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}
}

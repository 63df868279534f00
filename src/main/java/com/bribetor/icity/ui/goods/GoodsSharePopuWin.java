/*
 * Shows a full-screen popup with a four-column grid of share targets for one goods item. Tapping a
 * cell either copies the item's link to the clipboard or opens a ShareSDK OnekeyShare dialog for
 * that platform; both paths then dismiss the popup. The constructor takes a copy of the commodity
 * map and extracts its key. onCreate then measures the screen before building the grid, because
 * cell widths are computed from screenWidth. initShare zips three parallel arrays by index into
 * shareDataList, which the adapter reads for every cell.
 */
package com.bribetor.icity.ui.goods;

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

@SuppressLint("ViewConstructor")
public class GoodsSharePopuWin extends PopupWindow {
	private BaseActivity context;
	private LayoutInflater inflater = null;
	private View view = null;
	private View layout = null;
	private Handler mHandler;
	private int fontSize = 3;// 默认3号字体
	private String newsId = "";
	private Map<String, Object> commodityInfoMap = new HashMap<String, Object>();
	private String goodsKey = "";
	/**
	 * ShareIcon, ShareIconName and sharePlatformName are parallel: index i of each describes the
	 * same cell. initShare loops to ShareIcon.length, so the other two must be at least that long
	 * and in the same order.
	 */
	private int[] ShareIcon = new int[] { R.drawable.circle_share_pengyouquan,
			R.drawable.circle_share_weixin, R.drawable.circle_share_weibo,
			R.drawable.circle_share_qq, R.drawable.circle_share_yixin,
			R.drawable.circle_share_qqkongjian, R.drawable.circle_share_copy,
			R.drawable.circle_share_msg };
	private String[] ShareIconName = new String[] { "朋友圈", "微信好友", "新浪微博",
			"QQ", "易信", "QQ空间", "复制",
			"信息"};

	/**
	 * "copy" is a local marker rather than a ShareSDK platform name; the click handler checks for
	 * it to take the clipboard path.
	 */
	private String[] sharePlatformName = new String[] {
			WechatMoments.NAME,
			Wechat.NAME,
			SinaWeibo.NAME,
			QQ.NAME,
			Yixin.NAME,
			QZone.NAME,
			"copy",
			ShortMessage.NAME };

	private String shareUrl = "";
	private String shareImg = "";
	private String shareCon = "";
	private int screenHeight;
	private int screenWidth;
	RecyclerView share_rv;
	private ShareAdapter mAdapter;
	private TextView cancleButton;
	private TextView noVisitRl;

	/**
	 * Filled by initShare and read directly by ShareAdapter, which ignores its own items field.
	 */
	private ArrayList<Map<String, Object>> shareDataList;
	private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder> {
		private List<Map<String, Object>> items;

        public ShareAdapter(){
		}

		@Override
		public ShareAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.news2_share_pop_item_layout, parent, false);
			return new ShareAdapter.ItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ShareAdapter.ItemViewHolder holder, int position) {
			if (holder instanceof ShareAdapter.ItemViewHolder) {
				final ShareAdapter.ItemViewHolder itemViewHolder = holder;
				final Map<String, Object> map = shareDataList.get(position);
				ViewGroup.LayoutParams params1 = itemViewHolder.appFrame.getLayoutParams();
				// Four cells share the screen width less 36dp. For example, if 36dp converts to
				// 108px on a 1080px-wide screen, each cell is (1080 - 108) / 4 = 243px wide.
				params1.width = (screenWidth - DisplayUtil.dip2px(context, 36)) / 4;
				params1.height = DisplayUtil.dip2px(context, 85);
				itemViewHolder.appFrame.setLayoutParams(params1);
				itemViewHolder.appName.setText(StringHelper.convertToString(map.get("text")));
				// The icon is stored in the map as an Integer resource id, turned into a string
				// and parsed back to an int here.
				itemViewHolder.appIcon.setImageResource(Integer.parseInt(StringHelper.convertToString(map.get("image"))));
				itemViewHolder.appIcon.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (StringHelper.convertToString(map.get("name")).equals("copy")) {
							// The link is the configured goods share URL with goodsKey appended,
							// the same link showNewsShare builds.
							String shortUrl = Configuration.getGoodsShareUrl() + goodsKey;
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(shortUrl);
							Toast.makeText(GoodsSharePopuWin.this.context, "链接复制成功", Toast.LENGTH_SHORT).show();
						} else {
							showNewsShare(StringHelper.convertToString(map.get("name")));
						}
						dismiss();
					}
				});

			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 while shareDataList is still null, before initShare has run.
			return shareDataList != null ? shareDataList.size() : 0;
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {
			private RelativeLayout appFrame;
			private ImageView appIcon;
			private TextView appName;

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

	public GoodsSharePopuWin(BaseActivity context, View view,Handler mHandler,Map<String, Object> commodityInfoMap) {
		this.context = context;
		this.view = view;
		this.mHandler = mHandler;
		this.fontSize = fontSize;
		// This shallow copy keeps later changes the caller makes to its own map out of the share
		// content.
		this.commodityInfoMap.putAll(commodityInfoMap);
		if (commodityInfoMap != null && commodityInfoMap.size() >0) {
			// goodsKey stays "" when the map is empty, so the link is just the base share URL.
			this.goodsKey = StringHelper.convertToString(commodityInfoMap.get("COMMODITY_INFO_KEY"));
		}
		onCreate();
	}

	public void onCreate() {
		setFocusable(true);
		this.inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		layout = inflater.inflate(R.layout.goods_share_popu_win, null);
		setContentView(layout);
		layout.setFocusableInTouchMode(true);
		// Must run before initShare, because the adapter sizes cells from screenWidth when
		// binding.
		getScreen();
		initShare();
		initNoVisitRl();
		// Until setCancleListener is called, this button has no click handler.
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		update();
		setOutsideTouchable(false);


		// 显示PopupWindow
		showAtLocation(this.view, Gravity.BOTTOM, 0, 0);
	}

	private void initNoVisitRl() {
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		noVisitRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initShare() {
		shareDataList = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < ShareIcon.length; i++) {
			Map<String, Object> mapTemp = new HashMap<String, Object>();
			mapTemp.put("image", ShareIcon[i]);
			mapTemp.put("text", ShareIconName[i]);
			mapTemp.put("name", sharePlatformName[i]);
			shareDataList.add(mapTemp);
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

	public class ShareContentCustomizeDemo implements
	ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}

	}
	/**
	 * Builds the OnekeyShare content from commodityInfoMap. The image is the first entry of
	 * COMMODITY_IMGS, which is cast to a list of strings, or the configured default image when
	 * that list is null or empty.
	 */
	private void showNewsShare(String paltform) {
		ShareSDK.initSDK(context);
		List<String> imgList = (List<String>) commodityInfoMap.get("COMMODITY_IMGS");
		
		if (imgList!=null && imgList.size()>0) {
			shareImg =imgList.get(0);
		} else {
			shareImg = Configuration.getShareImg();
		}
		
		shareUrl = Configuration.getGoodsShareUrl()+goodsKey;
		
		if (shareUrl == null && StringHelper.isBlank(shareUrl)) {
			shareUrl = "";
		}
		String title = StringHelper.convertToString(commodityInfoMap.get("COMMODITY_NAME"));
		// The share text becomes the URL-decoded name inside 【】, then a space and the link.
		shareCon = "【" + EncodeUtils.urlDecode(title)+"】";
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");

		// The blank check runs on the raw name and falls back to the app name; the title itself is
		// set from the decoded name.
		if (StringUtils.isNotBlank(title)) {
			oks.setTitle(EncodeUtils.urlDecode(title));
		}else {
			oks.setTitle(context.getResources().getString(R.string.app_name));
		}
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(shareCon + " " + shareUrl);

		// imageNetUrl是图片在线地址
		oks.setImageUrl(shareImg);

		// url是分享链接
		oks.setUrl(shareUrl);

		// comment是对这条分享的评论
		oks.setComment(context.getResources().getString(R.string.share));

		// site是分享此内容的网站名称
		oks.setSite(context.getResources().getString(R.string.app_name));

		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareUrl);

		// venueName是分享社区名称
		oks.setVenueName("爱城市");

		// venueDescription分享社区描述
		oks.setVenueDescription(shareCon);

		// latitude是地理纬度信息
		oks.setLatitude((float) Cache.LOCATION_LATITUDE);

		// longitude是地理经度信息
		oks.setLongitude((float) Cache.LOCATION_LONGITUDE);

		// 不禁止通知栏提醒
		oks.setSilent(false);

		// 监听回调
		oks.setCallback(context.pfaListener);

		oks.setDialogMode();

		oks.disableSSOWhenAuthorize();

		// 设置分享到指定平台
		if (paltform != null) {
			oks.setPlatform(paltform);
		}

		// 通过OneKeyShareCallback来修改不同平台分享的内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		// 显示快捷分享列表
		oks.show(context);

		// 清空分享内容
		shareCon = "";
		// Reports the share action to the activity's viewClick under this event name, after the
		// dialog is shown.
		context.viewClick(context, "Event4_News_Share");
	}
	/** 获取屏幕的高宽 */
	@SuppressWarnings("deprecation")
	private void getScreen() {
		// Fills screenWidth and screenHeight in pixels from the activity's default display.
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

}

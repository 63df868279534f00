/*
 * A full-screen share sheet that lists eight targets in a four-column grid. Each target either
 * copies the link or opens a ShareSDK OnekeyShare editor for the chosen platform. The constructor
 * stores the content and the anchor view. onCreate then inflates the layout, reads the screen
 * size, builds the item list and adapter, and wires up the dismiss area. Each item tap goes
 * through the clipboard or showNewsShare and then dismisses the popup. showLocation displays the
 * popup at the bottom of the anchor's window, and the caller supplies the cancel and back-key
 * listeners.
 */
package com.bribetor.icity.widget;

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
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@SuppressLint("ViewConstructor")
public class NewDefineSharePopuWin extends PopupWindow {

    private LayoutInflater inflater = null;
    private View view = null;
    private View layout = null;
    /**
     * ShareIcon, ShareIconName and sharePlatformName are parallel arrays: index i in each
     * describes one grid item. Entries must be added or reordered in all three together.
     */
    private int[] ShareIcon = {R.drawable.circle_share_pengyouquan,
            R.drawable.circle_share_weixin, R.drawable.circle_share_weibo,
            R.drawable.circle_share_qq, R.drawable.circle_share_yixin,
            R.drawable.circle_share_qqkongjian, R.drawable.circle_share_copy, R.drawable.circle_share_msg};

    private String[] ShareIconName = {"朋友圈", "微信好友", "新浪微博", "QQ", "易信", "QQ空间", "复制", "信息"};
    private TextView cancleButton;
    /**
     * "copy" is not a ShareSDK platform name. The click handler checks for it to copy the link
     * instead of sharing.
     */
    private String[] sharePlatformName = {WechatMoments.NAME, Wechat.NAME, SinaWeibo.NAME, QQ.NAME, Yixin.NAME, QZone.NAME, "copy", ShortMessage.NAME};
    private String shareUrl = "", shareImg = "", shareCon = "";
    private int screenHeight;
    private int screenWidth;
    private Handler mHandler;
    private TextView noVisitRl;
    private BaseActivity context;

    private ArrayList<Map<String, Object>> shareDataList;

    private String imageUrl;
    private String title;
    private String url;
    private String content;
    private ShareAdapter mAdapter;
    RecyclerView share_rv;

    /**
     * view serves only as the anchor for showAtLocation; the popup's content comes from the
     * inflated layout.
     */
    public NewDefineSharePopuWin(BaseActivity context, String imageUrl, String title, String url,
                                 String content, View view) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.title = title;
        this.url = url;
        this.content = content;
        this.view = view;

        onCreate();
    }

    public void onCreate() {
        // 设置可获得焦点
        this.setFocusable(true);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 关联弹出窗口视图布局
        layout = inflater.inflate(R.layout.circle_share_popu_win, null);
        // 设置弹出窗口的View
        this.setContentView(layout);
        // 设置触屏
        layout.setFocusableInTouchMode(true);
        // Must run before the adapter binds items, because item width is computed from
        // screenWidth.
        getScreen();
        initShare();
        initNoVisitRl();
        cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.update();
        // Outside touches do not dismiss the popup, and it fills the screen. Closing relies on
        // noVisitRl, an item tap or the caller's cancel listener.
        this.setOutsideTouchable(false);
    }

    public void showLocation() {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void initNoVisitRl() {
        noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
        noVisitRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewDefineSharePopuWin.this.dismiss();
            }
        });
    }

    /**
     * Builds one map per grid position with the keys image, text and name. The loop runs over
     * ShareIcon.length, so the other two arrays must be at least that long.
     */
    private void initShare() {
        shareDataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = null;
        for (int i = 0; i < ShareIcon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", ShareIcon[i]);
            map.put("text", ShareIconName[i]);
            map.put("name", sharePlatformName[i]);
            shareDataList.add(map);
        }

        share_rv = (RecyclerView) layout.findViewById(R.id.share_rv);
        // Four columns for eight items gives two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        share_rv.setLayoutManager(layoutManager);

        mAdapter = new ShareAdapter();
        share_rv.setAdapter(mAdapter);
    }

    /**
     * onCreate made the layout focusable in touch mode, which lets this listener receive key
     * events such as back.
     */
    public void setOnBackKeyListener(View.OnKeyListener keyListener) {
        layout.setOnKeyListener(keyListener);
    }

    public void setCancleListener(View.OnClickListener listener) {
        cancleButton.setOnClickListener(listener);
    }

    /**
     * 分享
     */
    private void showNewsShare(String name) {
        ShareSDK.initSDK(context);
        // The default image comes from Configuration. It is replaced by imageUrl unless imageUrl
        // is empty or equals the fixed upload address checked below.
        shareImg = Configuration.getShareImg();
        String imageUrlTemp = StringHelper.convertToString(imageUrl);// 判断是否有分享的图片
        if (StringHelper.isNotEmpty(imageUrlTemp) && !"http://server.example/icop/upload/publishMessage".equals(imageUrlTemp))
            shareImg = imageUrlTemp;

        shareUrl = url;

        if (shareUrl == null && StringHelper.isBlank(shareUrl)) {
            shareUrl = "";
        }

        shareCon = content;

        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");

        // title标题
        if (StringUtils.isNotBlank(title)) {
            oks.setTitle(title);
        } else {
            oks.setTitle(context.getResources().getString(R.string.app_name));
        }

        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(shareCon + " " + shareUrl);
        // 分享图片的网络地址
        oks.setImageUrl(shareImg);

        oks.setUrl(shareUrl);
        // comment是我对这条分享的评论
        oks.setComment(context.getResources().getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(context.getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);

        oks.setVenueName("爱城市");
        oks.setVenueDescription(shareCon);
        oks.setLatitude((float) Cache.LOCATION_LATITUDE);
        oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
        // 是否直接分享，false为显示编辑页面
        oks.setSilent(false);
        // Share results are reported to the activity's pfaListener.
        oks.setCallback(context.pfaListener);

        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在分享后自动关闭sso授权
        oks.disableSSOWhenAuthorize();

        // Setting a platform name sends the share to that platform directly instead of showing
        // ShareSDK's platform list.
        if (name != null) {
            oks.setPlatform(name);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

        oks.show(context);
        shareCon = "";
        // Reports the share to the activity's viewClick under a fixed event key.
        context.viewClick(context, "Event_Circle_Share_Content");
    }

    /**
     * ShareSDK calls onShare for each platform before sharing. It is empty here, so every platform
     * gets the same parameters.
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

    /**
     * Binds the enclosing popup's shareDataList, one cell per map.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder> {
        private List<Map<String, Object>> items;

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.circle_share_item_layout, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = holder;
                final Map<String, Object> map = shareDataList.get(position);

                // Item width is a quarter of the screen width minus 36dp. For example, 1080px at
                // density 3 gives (1080 - 108) / 4 = 243px; the height is a fixed 85dp.
                ViewGroup.LayoutParams layoutParams = itemViewHolder.appFrame.getLayoutParams();
                //控制item的宽度
                layoutParams.width = (screenWidth - DisplayUtil.dip2px(context, 36)) / 4;
                //控制item的高度
                layoutParams.height = DisplayUtil.dip2px(context, 85);

                itemViewHolder.appFrame.setLayoutParams(layoutParams);

                itemViewHolder.appName.setText(StringHelper.convertToString(map.get("text")));
                // The icon's resource id is stored as an Integer and converted back to int through
                // its string form.
                itemViewHolder.appIcon.setImageResource(Integer.parseInt(StringHelper.convertToString(map
                        .get("image"))));

                itemViewHolder.appIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The copy item puts the raw url field, not shareUrl, on the clipboard and
                        // shows a toast. Every other item opens the share editor for the stored
                        // platform name.
                        if (StringHelper.convertToString(map.get("name")).equals("copy")) {
                            context.viewClick(context, "Event_Circle_Share_Copy");
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(url);
                            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                        } else {
                            showNewsShare(StringHelper.convertToString(map.get("name")));
                        }
                        // Runs after either branch, so the grid is closed once the editor or the
                        // toast appears.
                        NewDefineSharePopuWin.this.dismiss();
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return shareDataList != null ? shareDataList.size() : 0;
        }

        //网格布局的分享项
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

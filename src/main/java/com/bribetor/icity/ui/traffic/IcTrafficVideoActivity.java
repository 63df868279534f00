/*
 * Shows a live traffic camera stream with its snapshot image, area map and an optional banner ad,
 * switching between a framed portrait layout and a full-screen landscape layout. onCreate reads
 * the stream address, image URLs, camera name and an ad map from the launching Intent, then
 * initLayout binds the views and hands those values to contralVideoPlay, which fills in the static
 * content and arms the play button. Playback starts only when the play overlay is tapped, after
 * which Vitamio buffering and info callbacks drive the loading overlay. The full-screen button
 * only requests an orientation; onConfigurationChanged reacts to the new orientation and calls
 * fullScreenVideo, which uses isFull so each transition is applied once.
 */
package com.bribetor.icity.ui.traffic;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class IcTrafficVideoActivity extends BaseActivity {
    private BaseActivity activity;
    private int mPositionWhenPaused = -1;
    private VideoView myVideo;
    private View include;// 去除顶部栏
    /**
     * Layout mode passed to setVideoLayout on every configuration change, before fullScreenVideo
     * applies its own mode through resizeFullScreenLayout or resizeProtraitScreenLayout.
     */
    private int mLayout = 3;
    private TextView centerTitle, areaTitleTv, shareButton;
    private ImageView closeImg, videoImg, playImg, fullScreen, mapImg, adImageView;
    private MediaController mediaController;// 构造控制面板对象
    private ProgressBar pb;
    private TextView loadRateView;
    private RelativeLayout loadingViewLayout;
    private String path = "";// 直播地址
    private String videoImgUrl = "";// 监控图
    private String mapUrl = "";// 区域地图
    private String nowTime = "";
    private String videoName = "";
    private TextView nowTimeTv;
    private RelativeLayout rlNewAd, topRl, videoViewRl, bottomRl, videoRl, videoPlayImgRl;
    private TextView tvCloseAd;
    private LinearLayout videoLl;
    private FrameLayout flAd;
    /**
     * True while the landscape full-screen layout is applied; the full-screen button reads it to
     * request the opposite orientation, and fullScreenVideo reads it to skip transitions already
     * made.
     */
    private boolean isFull = false;
    /**
     * Set in onCreate to true only when the indexAdMap extra parses into a non-empty map;
     * initLayout uses it to show or hide the banner overlay.
     */
    private Boolean isAd = false;// 在该页面是否需要启动广告页面
    private int videoDefaultHeight;

    /**
     * Holds the parsed ad data: BANNER_IMG supplies the banner image and the whole map is passed
     * to openAdDesc when the banner is tapped.
     */
    private Map<String, Object> indexAdMap = new HashMap<String, Object>();// 广告对象

@Override
protected void onCreate(Bundle savedInstanceState) {
    // The no-title feature must be requested before setContentView adds content, otherwise Android
    // throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_traffic_video);
    activity = this;
        // The five extras are read unconditionally; path is the stream address that the play
        // button later hands to the VideoView.
        path = getIntent().getStringExtra("LiveUrl").toString();
        videoImgUrl = getIntent().getStringExtra("videoImgUrl").toString();
        mapUrl = getIntent().getStringExtra("mapUrl").toString();
        nowTime = getIntent().getStringExtra("nowTime").toString();
        videoName = getIntent().getStringExtra("videoName").toString();
        // 是否需要显示广告页面
        String temp = getIntent().getStringExtra("indexAdMap");
        if (StringHelper.isNotEmpty(temp)) {
            indexAdMap = JSONUtil.readJsonMapObject(temp);
            // If parsing yields null, indexAdMap stays null, but isAd is false, so the banner code
            // in initLayout never reads the map.
            if (indexAdMap != null && indexAdMap.size() > 0) {
                isAd = true;
            } else {
                isAd = false;
            }
        } else {
            indexAdMap = new HashMap<String, Object>();
            isAd = false;
        }
    initLayout();
}

private void initLayout() {
        Vitamio.isInitialized(getApplicationContext());
    include = findViewById(R.id.indextop);
    centerTitle = (TextView) findViewById(R.id.centerTitle);
    centerTitle.setText("智慧路况");

    shareButton = (TextView) findViewById(R.id.shareButton);
    shareButton.setVisibility(View.GONE);

        myVideo = (VideoView) findViewById(R.id.myVideoPlay);
        myVideo.setKeepScreenOn(true);
        // Initial portrait mode with a 1.33 aspect, the same call resizeProtraitScreenLayout makes
        // when leaving landscape.
        myVideo.setVideoLayout(1, 1.33f);
        // Listeners are attached before any path is set, so buffering events from the first start
        // already reach the loading overlay.
        myVideo.setOnBufferingUpdateListener(onBufferListen);
        myVideo.setOnInfoListener(onInfoListen);
        myVideo.setVideoQuality(16);
        mediaController = new MediaController(activity);

        topRl = (RelativeLayout) findViewById(R.id.topTitleRl);
        videoViewRl = (RelativeLayout) findViewById(R.id.videoViewRl);
        bottomRl = (RelativeLayout) findViewById(R.id.bottomRl);
        videoRl = (RelativeLayout) findViewById(R.id.videoRl);
        videoPlayImgRl = (RelativeLayout) findViewById(R.id.videoPlayImgRl);
        videoLl = (LinearLayout) findViewById(R.id.videoLl);
        // Portrait margins of 10dp on each side, 114dp on top and 70dp on the bottom leave room
        // for the title and bottom bars; fullScreenVideo(false) restores these same values, so
        // both places must change together.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(DisplayUtil.dip2px(activity, 10), DisplayUtil.dip2px(activity, 114),
                DisplayUtil.dip2px(activity, 10), DisplayUtil.dip2px(activity, 70));
        videoLl.setLayoutParams(lp);
        nowTimeTv = (TextView) findViewById(R.id.nowTimeTv);
        areaTitleTv = (TextView) findViewById(R.id.areaTitleTv);
        closeImg = (ImageView) findViewById(R.id.closeImg);
        fullScreen = (ImageView) findViewById(R.id.fullScreen);
        fullScreen.setOnClickListener(fullScreenClisck);
        videoImg = (ImageView) findViewById(R.id.videoImg);
        playImg = (ImageView) findViewById(R.id.videoPlayImg);
        mapImg = (ImageView) findViewById(R.id.mapImg);
        pb = (ProgressBar) findViewById(R.id.probar);
        loadRateView = (TextView) findViewById(R.id.load_rate);
        // 新的广告页面
        rlNewAd = (RelativeLayout) findViewById(R.id.rl_new_ad);
        tvCloseAd = (TextView) findViewById(R.id.tv_close_ad);
        adImageView = (ImageView) findViewById(R.id.ad_img);
        flAd = (FrameLayout) findViewById(R.id.fl_ad);
        // Banner inset in portrait is 40dp horizontally and 26dp vertically; landscape uses 70dp
        // and 20dp, and fullScreenVideo(false) repeats the portrait values.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fl.setMargins(DisplayUtil.dip2px(activity, 40), DisplayUtil.dip2px(activity, 26),
                DisplayUtil.dip2px(activity, 40), DisplayUtil.dip2px(activity, 26));
        rlNewAd.setLayoutParams(fl);
        // 点击广告页面跳转
        rlNewAd.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The banner is hidden before openAdDesc opens the ad detail, so it is already
                // gone when the user comes back.
                rlNewAd.setVisibility(View.GONE);
                openAdDesc(indexAdMap);
            }
        });
        // 点击关闭广告页面
        tvCloseAd.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                rlNewAd.setVisibility(View.GONE);
            }
        });

        loadingViewLayout = (RelativeLayout) findViewById(R.id.LoadingViewLayout);

        // 点击退出
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before finish stops the stream while the activity is torn down.
                myVideo.pause();
                finish();
            }
        });

        // 停止事件的传递
        videoRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // 控制视频播放
        contralVideoPlay(videoImgUrl, mapUrl, nowTime, videoName, path);
        // 是否显示新的广告页面
        if (isAd) {
            rlNewAd.setVisibility(View.VISIBLE);
            // Relative banner paths get the fixed server prefix; any value already starting with
            // "http", including https, is used as is. For example "ad/1.png" becomes the prefix
            // followed by "ad/1.png".
            String imgUrl = StringHelper.convertToString(indexAdMap.get("BANNER_IMG"));
            if (!imgUrl.startsWith("http")){
                imgUrl = "http://server.example/icityht/" + imgUrl;
            }
            Glide.with(activity)
                    .load(imgUrl)
                    .placeholder(R.drawable.banner_default)
                    .error(R.drawable.banner_default)
                    .crossFade(500)
                    .into(adImageView);
        } else {
            rlNewAd.setVisibility(View.GONE);
        }
    }

    // 加载视频
    private void contralVideoPlay(String videoImgUrl, String mapUrl, String nowTime, String videoName, final String playUrl) {
        // The time label comes from the device clock through getNowTime at the moment the page is
        // built.
        nowTimeTv.setText(getNowTime());
        areaTitleTv.setText(videoName);
        Glide.with(activity)
                .load(videoImgUrl)
                .placeholder(R.drawable.banner_default)
                .error(R.drawable.banner_default)
                .crossFade(500)
                .into(videoImg);
        Glide.with(activity)
                .load(mapUrl)
                .placeholder(R.drawable.banner_default)
                .error(R.drawable.banner_default)
                .crossFade(500)
                .into(mapImg);
        // 开始播放视频
        playImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stream path is set only on tap, so nothing is opened or buffered until the
                // user asks; the black background and the hidden overlay then reveal the
                // VideoView.
                myVideo.setVideoPath(playUrl);
                videoViewRl.setBackgroundColor(Color.BLACK);
                myVideo.start();
                videoPlayImgRl.setVisibility(View.GONE);
            }
        });
    }

    // 切换至全屏播放的回调函数
    public void resizeFullScreenLayout() {
        if (myVideo != null) {
            // Called from fullScreenVideo(true); uses mode 2 with the same 1.33 aspect as
            // portrait.
            myVideo.setVideoLayout(2, 1.33f);
        }
    }

    // 切换到竖屏播放的回调函数
    public void resizeProtraitScreenLayout() {
        if (myVideo != null) {
            myVideo.setVideoLayout(1, 1.33f);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (myVideo != null) {
            myVideo.setVideoLayout(mLayout, 0);
        }
        // The video height is captured only on the first configuration change, while the field is
        // still zero.
        if (videoDefaultHeight == 0 && myVideo != null) {
            videoDefaultHeight = myVideo.getHeight();
        }
        try {
            // The orientation is read from the current resources, which already hold the new
            // configuration; orientations other than landscape or portrait leave the layout
            // unchanged.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fullScreenVideo(true);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreenVideo(false);
            }
        } catch (Exception ex) {             ex.printStackTrace();
        }
    }

    private MediaPlayer.OnBufferingUpdateListener onBufferListen = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Shows the buffer progress, for example percent 45 displays "缓冲45%".
            loadRateView.setText("缓冲" + percent + "%  ");
        }
    };

    private MediaPlayer.OnInfoListener onInfoListen = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                // When buffering starts while the player still reports playing, the overlay stays
                // hidden; otherwise the spinner, rate text and loading layout are shown together.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (myVideo.isPlaying()) {
                        pb.setVisibility(View.GONE);
                        loadRateView.setVisibility(View.GONE);
                        loadingViewLayout.setVisibility(View.GONE);
                    } else {
                        pb.setVisibility(View.VISIBLE);
                        loadRateView.setVisibility(View.VISIBLE);
                        loadingViewLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Playback is restarted when buffering ends, and the three loading views are
                    // hidden together.
                    myVideo.start();
                    pb.setVisibility(View.GONE);
                    loadRateView.setVisibility(View.GONE);
                    loadingViewLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Returning true marks every info event as handled.
            return true;
        }
    };

    // 点击全屏或反全屏
    View.OnClickListener fullScreenClisck = new OnClickListener() {
        @Override public void onClick(View v) {
            // Only the requested orientation changes here; the layout swap follows in
            // onConfigurationChanged once the system rotates. Because a fixed orientation is
            // requested, the sensor no longer rotates the screen afterwards.
            if (isFull) {
                // 切换至竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // 切换至横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };

    /**
     * Applies a transition only when it differs from isFull: a call with full=true while already
     * full, or false while already portrait, changes nothing, so repeated configuration changes
     * are harmless.
     */
    private void fullScreenVideo(boolean full) {
        Log.e("fullScreenVideo", "full:" + full + "--isFull:" + isFull);
        if (full && !isFull) {
            isFull = true;
            // 切换至横屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Zero margins let the video fill the whole screen in landscape.
            lp.setMargins(0, 0, 0, 0);
            videoLl.setLayoutParams(lp);
            // 设置广告页面的Margins
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            fl.setMargins(DisplayUtil.dip2px(activity, 70), DisplayUtil.dip2px(activity, 20),
                    DisplayUtil.dip2px(activity, 70), DisplayUtil.dip2px(activity, 20));
            rlNewAd.setLayoutParams(fl);

            // The title include, top bar and bottom bar are hidden so only the video and its
            // controls remain; the portrait branch makes all three visible again.
            include.setVisibility(View.GONE);
            topRl.setVisibility(View.GONE);
            bottomRl.setVisibility(View.GONE);
            // The button icon swaps so it shows the action that a tap will take next.
            fullScreen.setImageResource(R.drawable.control_icon_screen_p);
            resizeFullScreenLayout();
        } else if (!full && isFull) {
            isFull = false;
            // 切换至竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(DisplayUtil.dip2px(activity, 10),
                    DisplayUtil.dip2px(activity, 114),
                    DisplayUtil.dip2px(activity, 10),
                    DisplayUtil.dip2px(activity, 70));
            videoLl.setLayoutParams(lp);
            // 设置广告页面的Margins
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            fl.setMargins(DisplayUtil.dip2px(activity, 40), DisplayUtil.dip2px(activity, 26),
                    DisplayUtil.dip2px(activity, 40), DisplayUtil.dip2px(activity, 26));
            rlNewAd.setLayoutParams(fl);

            include.setVisibility(View.VISIBLE);
            topRl.setVisibility(View.VISIBLE);
            bottomRl.setVisibility(View.VISIBLE);
            fullScreen.setImageResource(R.drawable.control_icon_full_screen_p);
            resizeProtraitScreenLayout();
        }
    }

    /**
     * 获取当前时间
     */
    private String getNowTime() {
        Time t = new Time();
        t.setToNow();
        int hour = t.hour;
        int min = t.minute;
        // Only the minute is zero-padded: 9:05 gives "今天9:05" and 14:30 gives "今天14:30", using the
        // device's current time zone.
        String nowTime = "今天" + hour + ":" + (min < 10 ? "0" : "") + min;
        return nowTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static Cache.context field after the superclass teardown, so it holds no
        // value once this screen is gone.
        Cache.context = null;
    }

}

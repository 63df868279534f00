/*
 * Plays a bus-stop live video stream with the Vitamio VideoView and shows the stop's name, a
 * preview image, a map image and the current time. onCreate reads five string extras and hands
 * them to initLayout, which binds the views and listeners and then calls contralVideoPlay to fill
 * the static content. Playback starts only when the play image is tapped. Tapping the full-screen
 * icon requests an orientation change, and onConfigurationChanged then calls fullScreenVideo,
 * which uses the shared isFull flag to switch between the framed portrait layout and the
 * borderless landscape layout.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.Log;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

/**
 * 类描述: 公交站台播放
 */
public class BusNewShowVideoActivity extends BaseActivity {
    private int mPositionWhenPaused = -1;

    private View include;
    /**
     * Passed as the first argument to setVideoLayout on every configuration change, before
     * fullScreenVideo applies its own layout.
     */
    private int mLayout = 3;
    private BaseActivity activity;
    private String path = "";//直播地址
    private String videoImgUrl = "";//视频图片地址
    private String mapUrl = "";//站台地图地址
    private String nowTime = "";//当前时间
    private String videoName = "";//站台名称
    private VideoView myVideo;
    private TextView shareButton, centerTitle;
    private MediaController mediaController;
    private TextView loadRateView;
    private ProgressBar pb;
    private RelativeLayout loadingViewLayout;
    private RelativeLayout topRl, bottomRl, videoRl, videoPlayImgRl, videoViewRl;
    private LinearLayout videoLl;
    /**
     * True while the landscape, full-screen layout is applied. The full-screen click handler reads
     * it to choose the orientation to request, and fullScreenVideo flips it.
     */
    private boolean isFull = false;

    private TextView nowTimeTv, areaTitleTv;
    private ImageView closeImg, fullScreen, videoImg, playImg, mapImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView inside super.onCreate's flow; requesting a window feature
        // after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_video);
        activity = this;
        // Each of the five extras must be present. getStringExtra returns null for a missing key,
        // and toString on it throws, so the activity fails to start.
        path = getIntent().getStringExtra("LiveUrl").toString();
        videoImgUrl = getIntent().getStringExtra("videoImgUrl").toString();
        mapUrl = getIntent().getStringExtra("mapUrl").toString();
        nowTime = getIntent().getStringExtra("nowTime").toString();
        videoName = getIntent().getStringExtra("videoName").toString();
        initLayout();
    }

    /**
     * 播放器初始化
     *  
     */
    private void initLayout() {
        // Runs before any VideoView setup so the player library is checked before the first player
        // call.
        Vitamio.isInitialized(getApplicationContext());
        include = this.findViewById(R.id.indextop);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        centerTitle.setText("智慧路况");
        shareButton = (TextView) findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
        myVideo = (VideoView) findViewById(R.id.myVideoPlay);
        myVideo.setKeepScreenOn(true);
        myVideo.setVideoLayout(1, 1.33F);
        myVideo.setOnBufferingUpdateListener(onBufferListen);
        myVideo.setOnInfoListener(onInfoListen);
        myVideo.setVideoQuality(16);
        // The controller is created here but never attached to myVideo in this class.
        mediaController = new MediaController(activity);

        topRl = (RelativeLayout) findViewById(R.id.topTitleRl);
        videoViewRl = (RelativeLayout) findViewById(R.id.videoViewRl);
        bottomRl = (RelativeLayout) findViewById(R.id.bottomRl);
        videoRl = (RelativeLayout) findViewById(R.id.videoRl);
        videoPlayImgRl = (RelativeLayout) findViewById(R.id.videoPlayImgRl);
        videoLl = (LinearLayout) findViewById(R.id.videoLl);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Frames the video area with 10 dp side margins and 70 dp top and bottom margins.
        // fullScreenVideo(false) restores these same values.
        lp.setMargins(DisplayUtil.dip2px(activity, 10), DisplayUtil.dip2px(activity, 70), DisplayUtil.dip2px(activity, 10), DisplayUtil.dip2px(activity, 70));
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
        loadingViewLayout = (RelativeLayout) findViewById(R.id.LoadingViewLayout);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myVideo.pause();
                BusNewShowVideoActivity.this.finish();
            }
        });

        // Consumes taps so they don't reach the views below
        videoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Gets the fields read from the intent, so the views it fills must already be bound above.
        contralVideoPlay(videoImgUrl, mapUrl, nowTime, videoName, path);

    }

    private OnBufferingUpdateListener onBufferListen = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

            // Shows the buffered percentage. For example, 42 becomes "缓冲42%  ". The view is
            // visible only while the loading overlay is shown.
            loadRateView.setText("缓冲" + percent + "%  ");
        }
    };
    private OnInfoListener onInfoListen = new OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            switch (what) {

                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Shows the loading overlay only when buffering starts while playback is
                    // stopped; if the player is still playing, the overlay is hidden.
                    if (!myVideo.isPlaying()) {
                        pb.setVisibility(View.VISIBLE);
                        loadRateView.setVisibility(View.VISIBLE);
                        loadingViewLayout.setVisibility(View.VISIBLE);
                    } else {
                        pb.setVisibility(View.GONE);
                        loadRateView.setVisibility(View.GONE);
                        loadingViewLayout.setVisibility(View.GONE);
                    }
                    break;

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                    // Resumes playback after buffering, so the player restarts on its own without
                    // a tap.
                    myVideo.start();
                    pb.setVisibility(View.GONE);
                    loadRateView.setVisibility(View.GONE);
                    loadingViewLayout.setVisibility(View.GONE);

                    break;
            }

            // Returning true marks every info event as handled, including ones not matched by the
            // switch.
            return true;
        }
    };


    /**
     * 控制器
     *
     * @param videoImgUrl
     * @param mapUrl
     * @param nowTime
     * @param videoName
     * @param playUrl
     */

    private void contralVideoPlay(String videoImgUrl, String mapUrl, String nowTime, String videoName, final String playUrl) {
        // Shows the device clock when the screen opens. The nowTime argument is not used for this
        // text.
        nowTimeTv.setText(getNowTime());
        areaTitleTv.setText(videoName);
        // Both images show banner_default while loading and on failure, then cross-fade over 500
        // ms.
        Glide.with(activity).load(videoImgUrl).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).crossFade(500).into(videoImg);
        Glide.with(activity).load(mapUrl).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).crossFade(500).into(mapImg);

        playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stream path is set only on the first tap. Hiding videoPlayImgRl afterwards
                // removes the play button, so the stream is not set again.
                myVideo.setVideoPath(playUrl);
                // Paints the video container opaque black so the area behind the video is hidden
                // once playback starts.
                videoViewRl.setBackgroundColor(0xff000000);
                myVideo.start();
                videoPlayImgRl.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Only requests an orientation. The layout itself changes later, in onConfigurationChanged,
     * once the new orientation is reported.
     */
    View.OnClickListener fullScreenClisck = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFull) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };

    /**
     * 全屏时的图像style
     */
    public void resizeFullScreenLayout() {
        if (myVideo != null) {
            // Passes a layout mode of 2 in landscape and 1 in portrait, both with the same 1.33
            // aspect argument.
            myVideo.setVideoLayout(2, 1.33F);
        }
    }

    /**
     * 非全屏幕时候的图像style
     */
    public void resizeProtraitScreenLayout() {
        if (myVideo != null) {
            myVideo.setVideoLayout(1, 1.33F);
        }
    }

    // Variable to store the current player height.
    private int videoDefaultHeight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (myVideo != null) {
            // Applies mLayout with a zero aspect first; fullScreenVideo then sets mode 1 or 2 with
            // 1.33 once the orientation is known.
            myVideo.setVideoLayout(mLayout, 0);
        }
        // Records the player height only the first time this runs, while the field is still zero.
        if (videoDefaultHeight == 0 && myVideo != null) {
            videoDefaultHeight = myVideo.getHeight();
        }
        try {
            // Reads the orientation from the current resources rather than newConfig; orientations
            // other than landscape or portrait leave the layout as it is.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fullScreenVideo(true);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreenVideo(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void fullScreenVideo(boolean full) {
        Log.e("fullScreenVideo", "full:" + full + "--isFull:" + isFull);
        // Acts only when the requested state differs from isFull, so repeated calls with the same
        // value do nothing.
        if (full && !isFull) {
            isFull = true;

            // Hides the status bar and removes all margins around videoLl, and hides the title
            // include and the top and bottom panels, so the video fills the screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            videoLl.setLayoutParams(lp);
            include.setVisibility(View.GONE);
            topRl.setVisibility(View.GONE);
            bottomRl.setVisibility(View.GONE);
            fullScreen.setImageResource(R.drawable.control_icon_screen_p);
            resizeFullScreenLayout();

        } else if (!full && isFull) {
            isFull = false;


            // Reverses each full-screen step: restores the status bar and the 10/70 dp margins,
            // and shows the hidden panels again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(DisplayUtil.dip2px(activity, 10), DisplayUtil.dip2px(activity, 70), DisplayUtil.dip2px(activity, 10), DisplayUtil.dip2px(activity, 70));
            videoLl.setLayoutParams(lp);
            include.setVisibility(View.VISIBLE);
            topRl.setVisibility(View.VISIBLE);
            bottomRl.setVisibility(View.VISIBLE);
            fullScreen.setImageResource(R.drawable.control_icon_full_screen_p);
            resizeProtraitScreenLayout();

        }

    }


    private String getNowTime() {
        // Time.setToNow fills the fields in the device's current time zone, and hour uses the
        // 24-hour range 0 to 23.
        Time t = new Time();
        t.setToNow();
        int hour = t.hour;
        int min = t.minute;
        // Hours are not zero-padded, minutes are. For example, 9:05 is shown as "今天9:05".
        String nowTime = "今天" + hour + ":" + (min < 10 ? "0" + min : String.valueOf(min));
        return nowTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}

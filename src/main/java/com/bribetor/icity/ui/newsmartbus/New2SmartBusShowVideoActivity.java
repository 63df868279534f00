/*
 * Plays a video stream in landscape with a Vitamio VideoView, using the name and address passed in
 * the intent and a fixed stream address when none is given. onCreate reads the extras, then
 * initLayout finds the views, attaches listeners and starts playback through contralVideoPlay and
 * startPlayVideo. The buffering and info listeners drive the loading overlay and its percentage
 * text. Orientation changes reach onConfigurationChanged, which calls fullScreenVideo. The isFull
 * flag records which layout is applied, so only a real switch between full screen and normal
 * changes the views.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

public class New2SmartBusShowVideoActivity extends BaseActivity{
	private BaseActivity activity;
	private MediaController mediaController;
	private VideoView myVideo;
	private LinearLayout videoLl;
	private RelativeLayout topRl,videoViewRl,bottomRl,videoRl,videoPlayImgRl;
	private ProgressBar pb;
	private TextView nowTimeTv, areaTitleTv,centerTitle,loadRateView,shareButton;
	private ImageView closeImg,fullScreen,videoImg,playImg,mapImg;
	private View include;
	private RelativeLayout loadingViewLayout;//加载提示框
	private int videoDefaultHeight;
	private int mPositionWhenPaused = -1;
	private int mLayout = 3;
	
	private String path = "", videoImgUrl = "", mapUrl = "", nowTime = "",videoName="";
	
	private boolean isFull = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, which is why it comes
		// before super.onCreate and the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_show_video);
		activity = this;
		// Landscape is requested immediately, so playback starts in the landscape orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏显示
		videoName=getIntent().getStringExtra("videoName");
		path = getIntent().getStringExtra("videoAddress");
		// A null or empty address falls back to the fixed stream address below.
		if(!StringHelper.isNotEmpty(path)){
			path = "http://203.0.113.10:1900/live/00000000000000000000000000000000/live.m3u8";
		}
		initLayout();
	}
	/**
	 * 初始化布局
	 */
	private void initLayout() {
		Vitamio.isInitialized(getApplicationContext());
		include = findViewById(R.id.indextop);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		centerTitle.setText(videoName);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.GONE);
		
		myVideo = (VideoView) findViewById(R.id.myVideoPlay);
		myVideo.setKeepScreenOn(true);
		// Mode 1 with aspect ratio 1.33, close to 4:3, is the normal layout;
		// resizeFullScreenLayout switches to mode 2 with the same ratio.
		myVideo.setVideoLayout(1, (float) 1.33);//设置视频大小，(float) 1.33 按比例。
		myVideo.setOnBufferingUpdateListener(onBufferListen);
		myVideo.setOnInfoListener(onInfoListen);
		myVideo.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);// 设置质量
		/**
		 * 视频的控制条
		 */
		mediaController = new MediaController(activity);
		
		topRl=(RelativeLayout)findViewById(R.id.topTitleRl);
		bottomRl=(RelativeLayout)findViewById(R.id.bottomRl);
		videoViewRl=(RelativeLayout)findViewById(R.id.videoViewRl);
		videoRl=(RelativeLayout)findViewById(R.id.videoRl);
		videoPlayImgRl=(RelativeLayout)findViewById(R.id.videoPlayImgRl);
		videoLl=(LinearLayout)findViewById(R.id.videoLl);
		// The video container starts out filling its parent with zero margins; fullScreenVideo
		// reapplies the same parameters in both branches.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);
		videoLl.setLayoutParams(lp);
		nowTimeTv=(TextView)findViewById(R.id.nowTimeTv);
		areaTitleTv=(TextView)findViewById(R.id.areaTitleTv);
		closeImg=(ImageView)findViewById(R.id.closeImg);
		fullScreen = (ImageView) findViewById(R.id.fullScreen);
		fullScreen.setVisibility(View.GONE);
		// The click handler only requests an orientation; the layout itself changes later in
		// onConfigurationChanged.
		fullScreen.setOnClickListener(fullScreenClisck);
		videoImg=(ImageView)findViewById(R.id.videoImg);
		playImg=(ImageView)findViewById(R.id.videoPlayImg);
		mapImg=(ImageView)findViewById(R.id.mapImg);
		pb = (ProgressBar) findViewById(R.id.probar);
		loadRateView = (TextView) findViewById(R.id.load_rate);
        loadingViewLayout = (RelativeLayout) findViewById(R.id.LoadingViewLayout);
		/**
		 * 关闭按钮
		 */
		closeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Playback is paused before the activity finishes.
				myVideo.pause();
				New2SmartBusShowVideoActivity.this.finish();
			}
		});
		/**
		 * 视频区域点击，不做处理
		 */
		videoRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
    	// The current field values are passed, so the preview image URL, map URL and time are
    	// still empty strings at this point.
    	contralVideoPlay(videoImgUrl, mapUrl, nowTime, videoName, path);
    	
	}
	
	/**
	 * 进行视频的播放控制
	 */
	private void contralVideoPlay(String videoImgUrl,String mapUrl,String nowTime,String videoName,String playUrl){
		// The time label shows the clock when playback starts and is not updated afterwards.
		nowTimeTv.setText(getNowTime());
		areaTitleTv.setText(videoName);
		Glide.with(activity).load(videoImgUrl).placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
        .crossFade(500).into(videoImg);
		startPlayVideo(playUrl);
	}
	/**
	 * 进行视频的播放
	 * @param playUrl
	 */
	private void startPlayVideo(String playUrl){
		myVideo.setVideoPath(playUrl);
		videoViewRl.setBackgroundColor(Color.BLACK);
		myVideo.start();
		// The play overlay is hidden once start has been called, whether or not the stream has
		// loaded yet.
		videoPlayImgRl.setVisibility(View.GONE);
	}
	/**
	 * 缓冲监听
	 */
	private MediaPlayer.OnBufferingUpdateListener onBufferListen = new  MediaPlayer.OnBufferingUpdateListener() {
	
			@Override
			public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
				// The progress is shown as a percentage, for example 45 gives "缓冲45%  ".
				loadRateView.setText("缓冲" + bufferingProgress	+ "%  ");
			}
		};
	/**
     * 视频的加载动画增加监听器
     */
    private MediaPlayer.OnInfoListener onInfoListen = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
               	 	// When buffering starts during active playback, the overlay is hidden rather
               	 	// than shown.
               	 	if (!myVideo.isPlaying()) {//判断视频是否播放，如果没播放就显示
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
                	// Playback is restarted when buffering ends, and the whole loading overlay is
                	// hidden.
                	myVideo.start();
               	 	pb.setVisibility(View.GONE);
               	 	loadRateView.setVisibility(View.GONE);
               	 	loadingViewLayout.setVisibility(View.GONE);
                   break;
                default:
                   break;
            }
            // Returning true reports every info event as handled, including the ones ignored by
            // default.
            return true;
        }
    };
	public void resizeFullScreenLayout(){
		if (myVideo != null) {
			myVideo.setVideoLayout(2, (float) 1.33);
		}
	}
	public void resizeProtraitScreenLayout(){
		if (myVideo != null) {
			myVideo.setVideoLayout(1, (float) 1.33);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (myVideo != null) {
			// Layout mode mLayout with ratio 0 is applied first, but fullScreenVideo then sets
			// mode 2 or 1, so the later call decides the final layout.
			myVideo.setVideoLayout(mLayout, 0);
		}
		// Zero means no height has been recorded yet, so only the first measured height is kept.
		if (videoDefaultHeight == 0 && myVideo != null) {
			videoDefaultHeight = myVideo.getHeight();
		}
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				fullScreenVideo(true);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				fullScreenVideo(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void fullScreenVideo(boolean full){
		Log.e("fullScreenVideo", "full:"+full+"--isFull:"+isFull);
		// The isFull guard makes repeated calls for the same state do nothing. For example, a
		// second landscape change while already full screen changes nothing.
		if(full && !isFull){//全屏播放
			isFull = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, 0);
			videoLl.setLayoutParams(lp);
			// Hiding the title include and the top and bottom bars leaves the video area as the
			// only visible content.
			include.setVisibility(View.GONE);
			topRl.setVisibility(View.GONE);
			bottomRl.setVisibility(View.GONE);
			fullScreen.setImageResource(R.drawable.control_icon_screen_p);
			resizeFullScreenLayout();
		}else if(!full && isFull){//默认
			isFull = false;
			// Clearing the fullscreen window flag undoes the addFlags call made in the full-screen
			// branch.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, 0);
			videoLl.setLayoutParams(lp);
			include.setVisibility(View.VISIBLE);
			topRl.setVisibility(View.VISIBLE);
			bottomRl.setVisibility(View.VISIBLE);
			fullScreen.setImageResource(R.drawable.control_icon_full_screen_p);
			resizeProtraitScreenLayout();
		}
	}
	
	View.OnClickListener fullScreenClisck = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The requested orientation is chosen from the isFull flag, not from the current
			// screen orientation.
			if (isFull) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏模式
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏模式
			}
		}
	};
	
	/**
	 * 获取当前时间
	 * @return
	 */
	private String getNowTime(){
		String nowTime;
		Time t=new Time();
		t.setToNow();
		int hour=t.hour;
		int min=t.minute;
		// Hours are not zero-padded, minutes are, so 9:05 yields "今天9:05".
		nowTime="今天"+hour+":"+(min < 10 ? "0" + min : String.valueOf(min));
		return nowTime;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static Cache.context reference when this activity is destroyed.
		Cache.context = null;
	}

}

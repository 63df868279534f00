/*
 * Plays a video full screen with Vitamio. The source is the intent's data URI when present,
 * otherwise the LiveUrl extra. An optional Direction extra rotates a compass icon, and playback
 * loops on completion. A loading overlay follows the buffering info events. Vertical swipes that
 * start near the right edge change the system volume through LocUtil, and a double tap steps
 * through the video layout modes. Pressing back finishes the activity; onKeyDown also sends a
 * playback log with LogId on a background thread.
 */
package com.bribetor.icity.ui.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.LocUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.banner.ScreenParamUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import org.apache.commons.lang.StringUtils;

public class VideoPlayActivity extends BaseActivity {

	private String path = "";
	private String direction = "";
	private String logId = "";//直播记录数id
	/**
	 * When blank, loadView attaches a MediaController; any other value leaves the video without
	 * one.
	 */
	private String controView = "";
	private RelativeLayout loadingViewLayout;
	// 调节音量的界面
	private RelativeLayout volumeViewLayout;
	private TextView volume_rate;
	private ImageView mImageView;

	// 手势工具类
	private GestureDetector mGestureDetector;
	// 当前缩放模式
	private int mLayout = VideoView.VIDEO_LAYOUT_ZOOM;

	// 当前音量大小
	private int mMaxVolume;
	/**
	 * -1 means no volume gesture is in progress, so the next changeVolume reads the current volume
	 * as its base.
	 */
	private int mVolume = -1;
	private Context context;

	private VideoView mVideoView;

	@Override
	public void onCreate(Bundle icicle) {
		// The window feature has to be requested before any content is set, which is why this
		// comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		// 获取传递过来到地址参数
		path = getIntent().getStringExtra("LiveUrl").toString();
		// 播放角度
		direction = getIntent().getStringExtra("Direction");
		// 播放日志id
		logId = getIntent().getStringExtra("LogId");
		// 控制面板显示标志，为空时显示播放控制器
		controView = getIntent().getStringExtra("controView");
		setContentView(R.layout.video_view);

		// context
		context = this;
		// 获取最大音量
		mMaxVolume = LocUtil.getMaxVolume(context);

		// 初始化界面布局
		initView();

		// 加载播放器界面
		loadView();
	}

	/**
	 * 加载播放界面
	 */
	private void loadView() {
		try {
			// A failure here is only printed, and the player setup below still proceeds.
			Vitamio.isInitialized(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setPlaybackSpeed(1.0f);
                }
			});
			// 没有角度的话，隐藏角度图标
			if (direction != null && !"".equals(direction)) {
				// 图标按角度旋转
				RotateAnimation animation = new RotateAnimation(0,
						Integer.parseInt(direction),
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillAfter(true);
				mImageView.startAnimation(animation);
			} else {
				mImageView.setVisibility(View.GONE);
			}
			// 设置错误播放监听事件
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					return false;
				}
			});
			// 设置播放结束的监听事件
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Rewinds to the start and plays again, so the video loops.
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				}
			});

			// 设置监听信息
			mVideoView.setOnInfoListener(onInfoListen);
			if (!StringUtils.isNotBlank(controView)) {
				mVideoView.setMediaController(new MediaController(this));
			}
			mVideoView.requestFocus();
			Uri video = getIntent().getData();

			// A data URI on the intent takes precedence over the LiveUrl path.
			if (video != null) {
				mVideoView.setVideoURI(video);
			} else {
				mVideoView.setVideoPath(path);
			}
			// onTouchEvent passes every touch to this detector.
			mGestureDetector = new GestureDetector(this, new MyGestureListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面布局
	 */
	private void initView() {
		// 视频播放控件
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		// 播放角度控件
		mImageView = (ImageView) findViewById(R.id.compass);
		// 获取刷新的布局
		loadingViewLayout = (RelativeLayout) this.findViewById(R.id.LoadingViewLayout);
		volumeViewLayout = (RelativeLayout) this.findViewById(R.id.volumeViewLayout);
		volume_rate = (TextView) this.findViewById(R.id.volume_rate);
		// 初始化设置当前音量
		volume_rate.setText(StringHelper.convertToString(LocUtil.getCurVolume(context)));
		volumeViewLayout.setVisibility(View.GONE);
		// 监听播放界面的按键事件
		mVideoView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pauses playback first if it is running, then finishes on back.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mVideoView.isPlaying())
						mVideoView.pause();
					finish();
				}
				// Keys are passed on so the activity can handle them.
				return false;
			}
		});
	}

	private MediaPlayer.OnInfoListener onInfoListen = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Buffering start shows the overlay only when the video is not playing. Buffering end
			// restarts playback and hides the overlay. Every code is reported as handled.
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if (!mVideoView.isPlaying()) {
					loadingViewLayout.setVisibility(View.VISIBLE);
				} else {
					loadingViewLayout.setVisibility(View.GONE);
				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				mVideoView.start();
				loadingViewLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 滚动事件，改变音量大小
		if (mGestureDetector.onTouchEvent(event))
			return true;

		// 监听手势
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				endGesture();
				break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 手势结束
	 */
	private void endGesture() {
		// Resetting to -1 makes the next swipe start from the volume at that moment, rather than
		// from this gesture's base.
		mVolume = -1;
		// 隐藏
		if (volumeViewLayout.getVisibility() == View.VISIBLE) {
			volumeViewLayout.setVisibility(View.GONE);
		}
	}

	/** 滑动改变声音大小 */
	public void changeVolume(final float percent) {
		// 改变音量
		if (mVolume == -1) {
			mVolume = LocUtil.getCurVolume(this);
			if (mVolume < 0) {
				mVolume = 0;
			}
		}
		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}
		// 设置音量
		LocUtil.setCurVolume(this, index);
	}

	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Advances mLayout by one each time, wrapping from VIDEO_LAYOUT_ZOOM back to
			// VIDEO_LAYOUT_ORIGIN.
			if (mLayout == VideoView.VIDEO_LAYOUT_ZOOM) {
				mLayout = VideoView.VIDEO_LAYOUT_ORIGIN;
			} else {
				mLayout++;
			}
			if (mVideoView != null) {
				mVideoView.setVideoLayout(mLayout, 0);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float mOldX = e1.getX(), mOldY = e1.getY();
			float y = e2.getY();
			e2.getX();
			// Only swipes that start in the rightmost fifth count; on a 1080 px wide screen, x
			// must exceed 864. Swiping upward gives a positive percent and raises the volume.
			if (mOldX > ScreenParamUtil.GetScreenWidthPx(context) * 4.0 / 5.0) {
				// 右边滑动屏幕时，改变声音大小
				changeVolume((mOldY - y) / ScreenParamUtil.GetScreenHeightPx(context));
				volumeViewLayout.setVisibility(View.VISIBLE);
				volume_rate.setText(StringHelper.convertToString(LocUtil.getCurVolume(context)));
			}

			return true;
		}
	}

	/**
	 * 物理按键对应的事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not auto-repeats. It posts log type "2" for logId
		// on a new thread and finishes without waiting for that call.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// 安卓自带的返回键
			new Thread(){
				private IcityDataApi api;
				@Override
				public void run() {
					try {
						api = new IcityDataApi();
						api.vedioLog("", "", "2",logId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 返回键关闭界面
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the CompleteQuit registry when it is destroyed.
		CompleteQuit.getInstance().remove(this);
	}
	

}

/*
 * Wraps a Vitamio VideoView in a support Fragment. onCreateView inflates the layout, and
 * onActivityCreated runs init to look up the views. The host must then call setVideoParams, which
 * reads the LiveURL, VideoTitle and ShowSeekBar arguments and sets the video URI, the media
 * controller and the listeners. onInfo and onBufferingUpdate drive a loading overlay showing
 * download rate and buffer percent, and pause or start playback by speed and percent thresholds.
 * The remaining public methods pass straight through to mVideoView.
 */
package com.bribetor.icity.ui.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.Log;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 基于Vitamio视频播放器的封装
 */
public class VideoPlayerFragment extends Fragment implements MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {
    private String path = "";
    private String hdPath = ""; // 高清播放地址
    private String udPath = ""; // 标清播放地址
    private String VideoTitle = "";

    // state
    private boolean showSeekBar = true;
    /**
     * When false, the first BUFFERING_END only sets it to true without starting playback;
     * setAutoStart can set it beforehand.
     */
    private boolean isAutoStart = false;

    // view
    public VideoView mVideoView;
    public MediaController curMediaController;
    private LinearLayout loadingViewLayout;
    private TextView downloadRateView, loadRateView;
    private ProgressBar pb;

    // layout
    private RelativeLayout curVideoPlayerView;

    private Activity activity;
    private ViewStartPlayListener startPlayListener;
    /**
     * The latest rate in kb/s from MEDIA_INFO_DOWNLOAD_RATE_CHANGED, compared against 20 in
     * onBufferingUpdate.
     */
    private int downloadSpeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that setVideoParams can build its MediaController.
        activity = getActivity();
        curVideoPlayerView = (RelativeLayout) inflater.inflate(
                R.layout.videoplayer_fragment, container, false);

        return curVideoPlayerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.w("onConfigurationChanged", "VideoPlayerFragment");
        super.onConfigurationChanged(newConfig);
    }

    private void init() {
        // Looks up the views in curVideoPlayerView, so it relies on onCreateView having run first.
        Vitamio.isInitialized(getActivity().getApplicationContext());

        // 获取播放控件
        mVideoView = (VideoView) curVideoPlayerView.findViewById(R.id.buffer);
        pb = (ProgressBar) curVideoPlayerView.findViewById(R.id.probar);
        downloadRateView = (TextView) curVideoPlayerView
                .findViewById(R.id.download_rate);
        loadRateView = (TextView) curVideoPlayerView.findViewById(R.id.load_rate);

        // 获取刷新的布局
        loadingViewLayout = (LinearLayout) this.curVideoPlayerView
                .findViewById(R.id.LoadingViewLayout);

    }

    /**
     * Uses mVideoView, so it must be called after onActivityCreated. With no arguments the path
     * and title are empty and the seek bar is off.
     */
    public void setVideoParams(ViewStartPlayListener startPlayListener) {
        this.startPlayListener = startPlayListener;
        if (getArguments() != null) {
            path = getArguments().getString("LiveURL");
            VideoTitle = getArguments().getString("VideoTitle");
            showSeekBar = getArguments().getBoolean("ShowSeekBar", true);

        } else {
            path = "";
            VideoTitle = "";
            showSeekBar = false;
        }
        Log.e("setVideoParams", path);
        mVideoView.setVideoURI(Uri.parse(path));
        curMediaController = new MediaController(activity);

        mVideoView.setMediaController(curMediaController);

        mVideoView.requestFocus();
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setKeepScreenOn(true);
        // Scales the video at an aspect ratio of 1.33, roughly 4:3.
        mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 1.33f);
        // 设置播放结束的监听
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                System.out.println("-------------------------");
            }
        });
        // 设置播放速度
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setPlaybackSpeed(1.0f);
            }
        });

        // 视频播放控制处理
        if (!showSeekBar) {
            // Hides the controller when ShowSeekBar is false.
            curMediaController.hide();
        }
        setVideoLayoutBtn();

    }



    /**
     * 根据视频播放情况设置监听，跟新状态
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.e("onInfo", "------" + what+"--" + mVideoView.isPlaying());
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Pauses and shows the rate, percent and overlay views only when playback was
                // running.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);
                    loadingViewLayout.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra holds the rate, which is both displayed and stored for the buffering
                // thresholds.
                downloadRateView.setText(" ( " + extra + "kb/s" + " ) ");
                downloadSpeed = extra;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // The listener is notified at every buffering end, not just the first.
                if(startPlayListener != null){
                    startPlayListener.onStartPlay();
                }
                if (isAutoStart) {
                    mVideoView.start();
                    pb.setVisibility(View.GONE);
                    downloadRateView.setVisibility(View.GONE);
                    loadRateView.setVisibility(View.GONE);
                    loadingViewLayout.setVisibility(View.GONE);
                } else {
                    isAutoStart = true;
                }
                break;
        }
        // After every info event the overlay follows the playing state, which can undo the
        // visibility set in the switch above.
        if (mVideoView.isPlaying()) {
            loadingViewLayout.setVisibility(View.GONE);
        } else if (!mVideoView.isPlaying()) {
            loadingViewLayout.setVisibility(View.VISIBLE);
        } else {
            loadingViewLayout.setVisibility(View.VISIBLE);
        }
        return true;

    }

    /**
     * 缓冲观察
     *
     * @param mp
     * @param percent      缓冲进度
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Works only while playing. With more than 20 kb/s and more than 10% buffered it starts;
        // with less than 20 kb/s and less than 10% it pauses; otherwise more than 50% starts. For
        // example, 30 kb/s at 5% matches no branch, and 10 kb/s at 60% starts.
        if (mVideoView.isPlaying()) {
            loadRateView.setText("缓冲" + percent + "%" + "  ");
            if (downloadSpeed > 20 && percent > 10) {
                mVideoView.start();
                loadingViewLayout.setVisibility(View.GONE);
                mVideoView.requestFocus();
            }else if (downloadSpeed < 20 && percent < 10) {
                mVideoView.pause();
                loadingViewLayout.setVisibility(View.VISIBLE);
            }else if(percent > 50){
                mVideoView.start();
                loadingViewLayout.setVisibility(View.GONE);
                mVideoView.requestFocus();
            }
        }
    }

    public boolean videoIsPlaying() {
        return mVideoView.isPlaying();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void start() {
        mVideoView.start();
    }

    public void stop() {
        mVideoView.stopPlayback();
    }

    /**
     * Setting true before the first buffering end makes that first end start playback.
     */
    public void setAutoStart(boolean isAutoStart) {
        this.isAutoStart = isAutoStart;
    }

    // 改变视频显示区域
    public void resizeFullScreenLayout() {
        if (mVideoView != null) {
            // Full screen stretches the video to fill the view, while resizeProtraitScreenLayout
            // returns to the same scale mode used by setVideoParams.
            mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 1.33f);
        }
    }

    // 改变视频显示区域
    public void resizeProtraitScreenLayout() {
        if (mVideoView != null) {
            mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 1.33f);
        }
    }

    private void setVideoLayoutBtn() {
    }

    /**
     * Called from onInfo on each MEDIA_INFO_BUFFERING_END, before the auto-start check.
     */
    public interface ViewStartPlayListener {
        void onStartPlay();
    }
}

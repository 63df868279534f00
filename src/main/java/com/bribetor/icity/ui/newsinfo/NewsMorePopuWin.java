/*
 * Shows a full-screen popup over the activity with four font-size options and a screen-brightness
 * slider. The constructor stores its inputs and calls onCreate, which inflates the layout, wires
 * every listener and shows the window straight away. Font choices are not applied here: each tap
 * sends the caller's Handler a message with what 0 and arg1 from 2 to 5, and the highlight only
 * moves when the caller calls setFontSize. The brightness slider writes the system setting and the
 * activity window's brightness when the finger is lifted.
 */
package com.bribetor.icity.ui.newsinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;

@SuppressLint("ViewConstructor")
public class NewsMorePopuWin extends PopupWindow {

	private LayoutInflater inflater = null;
	
	private BaseActivity context;
	private View view = null;
	private TextView noVisitRl;
	private Handler mHandler;
	private View layout = null;
	private RelativeLayout fontSizeLayout, screenLightLayout;
	private SeekBar lightSeek;
	private TextView cancleButton, smallTv, midTv, bigTv, biggestTv;
	/**
	 * Highlighted size code, 2 to 5; the constructor always overwrites this default of 3.
	 */
	private int fontSize = 3;
	
	/**
	 * Constructing the popup also displays it, so the visibility and listener setters act on a
	 * window that is already showing.
	 */
	public NewsMorePopuWin(BaseActivity context, View view, Handler mHandler, int fontSize){
		this.context = context;
		this.view = view;
		this.mHandler = mHandler;
		this.fontSize = fontSize;
		onCreate();
	}
	
	public void onCreate() {
		setFocusable(true);
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.news_more_popu_win, null);
		setContentView(layout);
		// Together with setFocusable(true), this lets the root view receive the key events routed
		// by setOnBackKeyListener.
		layout.setFocusableInTouchMode(true);
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
		fontSizeLayout = (RelativeLayout) layout.findViewById(R.id.font_size_layout);
		screenLightLayout = (RelativeLayout) layout.findViewById(R.id.screen_light_layout);
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		smallTv = (TextView) layout.findViewById(R.id.small_tv);
		midTv = (TextView) layout.findViewById(R.id.mid_tv);
		bigTv = (TextView) layout.findViewById(R.id.big_tv);
		biggestTv = (TextView) layout.findViewById(R.id.biggest_tv);
		lightSeek = (SeekBar) layout.findViewById(R.id.light_seek);
		// Highlights the option for the passed code; a value outside 2 to 5 changes no option's
		// look.
		setFontSize(fontSize);

		// 最大255
		lightSeek.setMax(255);
		// Starts the slider at the current system brightness, or at 255 if the setting cannot be
		// read.
		int normal = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		Log.e("NewsMorePopuWin", "normal:"+normal);
		lightSeek.setProgress(normal);

		noVisitRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		lightSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				int brightness = seekBar.getProgress();
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, brightness);
				// Reads the value back rather than trusting the progress; if the read fails, -1
				// gives a negative ratio and the window brightness is left unchanged.
				int storedBrightness = Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, -1);
				WindowManager.LayoutParams wl = context.getWindow()
						.getAttributes();
				// Scales 0 to 255 down to the window's 0 to 1 range, e.g. 128 / 255 ≈ 0.50; a
				// progress of 0 fails the > 0 test, so the window keeps its previous brightness.
				float windowBrightness = (float) storedBrightness / 255;
				if (windowBrightness > 0 && windowBrightness <= 1) {
					wl.screenBrightness = windowBrightness;
				}
				
				// Attributes are reapplied even when the brightness was not changed.
				context.getWindow().setAttributes(wl);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		
		// 字体最小
		smallTv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// arg1 2 stands for the smallest size; the larger options send 3, 4 and 5, which
				// match the codes that setFontSize accepts.
				Message msg = new Message();
				msg.arg1 = 2;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		// 字体正常
		midTv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 3;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		// 字体大
		bigTv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 4;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		// 字体 最大
		biggestTv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = 5;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 刷新状态
		this.update();
		// 设置弹出窗体外部不可点击
		this.setOutsideTouchable(false);
		
		// The anchor view only supplies the window token, because the popup fills its parent and
		// sits at the bottom with no offset.
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Puts all four options back to the unselected look, a transparent background with
	 * nav_selected_color text, before one is highlighted.
	 */
	private void initTv() {
		smallTv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		smallTv.setTextColor(context.getResources().getColor(R.color.nav_selected_color));
		midTv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		midTv.setTextColor(context.getResources().getColor(R.color.nav_selected_color));
		bigTv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		bigTv.setTextColor(context.getResources().getColor(R.color.nav_selected_color));
		biggestTv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		biggestTv.setTextColor(context.getResources().getColor(R.color.nav_selected_color));
	}
	
	/**
	 * The outer options take left and right shape drawables, while the two middle ones take a flat
	 * fill of the selected colour.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		if (fontSize == 2) {
			initTv();
			smallTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.news_font_left_shape));
			smallTv.setTextColor(context.getResources().getColor(R.color.white));
		} else if (fontSize == 3) {
			initTv();
			midTv.setBackgroundColor(context.getResources().getColor(R.color.nav_selected_color));
			midTv.setTextColor(context.getResources().getColor(R.color.white));
		} else if (fontSize == 4) {
			initTv();
			bigTv.setBackgroundColor(context.getResources().getColor(R.color.nav_selected_color));
			bigTv.setTextColor(context.getResources().getColor(R.color.white));
		} else if (fontSize == 5) {
			initTv();
			biggestTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.news_font_right_shape));
			biggestTv.setTextColor(context.getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Lets the caller handle keys such as Back while the popup has focus.
	 */
	public void setOnBackKeyListener(OnKeyListener listener) {
		layout.setOnKeyListener(listener);
	}
	
	/**
	 * The cancel button has no listener of its own, so it does nothing until this is called; only
	 * noVisitRl dismisses the popup by itself.
	 */
	public void setCancleListener(OnClickListener listener) {
		cancleButton.setOnClickListener(listener);
	}

	/**
	 * 设置字体大小的布局是否显示
	 * 
	 * @param isShow 是否显示
	 */
	public void setFontSizeLayoutVisibility(boolean isShow) {
		// GONE also removes the section's space from the layout, unlike INVISIBLE.
		if (isShow) {
			fontSizeLayout.setVisibility(View.VISIBLE);
		} else {
			fontSizeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置屏幕亮度的布局是否显示
	 * 
	 * @param isShow 是否显示
	 */
	public void setScreenLightLayoutVisibility(boolean isShow) {
		// Hides or shows the brightness section the same way; the slider keeps working when it is
		// shown again.
		if (isShow) {
			screenLightLayout.setVisibility(View.VISIBLE);
		} else {
			screenLightLayout.setVisibility(View.GONE);
		}
	}
}

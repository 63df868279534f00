// Plain stand-in for the video player's NiceVideoPlayerController: a plain view showing the title
// and the cover image (loaded with Glide) over the player.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class NiceVideoPlayerController extends FrameLayout {

	private final ImageView cover;
	private final TextView title;

	public NiceVideoPlayerController(Context context) {
		super(context);
		cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(cover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		title = new TextView(context);
		addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setImage(String url) {
		Glide.with(getContext()).load(url).into(cover);
	}

	public void destory() {
		cover.setImageDrawable(null);
	}
}

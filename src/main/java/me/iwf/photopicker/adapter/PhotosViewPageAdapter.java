package me.iwf.photopicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bribetor.icity.touchview.TouchImageView;
import com.bribetor.icity.widget.GalleryViewPager;

import java.util.List;

/**
 * 图片预览: one page per picture path or URL, the whole picture fitted in the page and zoomable. With
 * cancelable a tap on a picture closes the screen. In a GalleryViewPager the shown page tells the pager
 * when it may turn.
 */
public class PhotosViewPageAdapter extends PagerAdapter {

	private RequestManager mGlide;
	private List<String> paths;
	private int screenHeight;
	private boolean cancelable;

	public PhotosViewPageAdapter(RequestManager glide, List<String> paths, int screenHeight, boolean cancelable) {
		this.mGlide = glide;
		this.paths = paths;
		this.screenHeight = screenHeight;
		this.cancelable = cancelable;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Context context = container.getContext();
		ImageView imageView = new TouchImageView(context);
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (screenHeight > 0) {
			// decoded no bigger than the screen
			mGlide.load(paths.get(position)).fitCenter().override(screenHeight, screenHeight).into(imageView);
		} else {
			mGlide.load(paths.get(position)).fitCenter().into(imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		Glide.clear(view);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (container instanceof GalleryViewPager) {
			((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// the list may be refilled: pages are made again
		return POSITION_NONE;
	}
}

/*
 * Pages through a list of image URLs, one zoomable image view per page, with the listener attached
 * to each image. Glide loads each image into a fresh view built when the pager asks for that page,
 * and the view is removed again when the page is destroyed. Each time the pager settles on a page,
 * setPrimaryItem hands that page's image to a hosting GalleryViewPager through its mCurrentView
 * field.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bribetor.icity.R;
import com.bribetor.icity.touchview.TouchImageView;
import com.bribetor.icity.widget.GalleryViewPager;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图集翻页：每页一张可缩放的网络图片，单击图片调用listener；
 * 当前页的图片交给GalleryViewPager判断能否翻页
 */
public class UrlPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> urls;
	private View.OnClickListener listener;

	/**
	 * @param type 图集来源，目前都是"news"
	 */
	public UrlPagerAdapter(Context context, List<String> urls, String type, View.OnClickListener listener) {
		this.context = context;
		this.urls = urls;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages rather than a NullPointerException.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the view itself, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is built for every page instantiation; views are not recycled between
		// positions.
		TouchImageView imageView = new TouchImageView(context);
		imageView.setOnClickListener(listener);
		// The same drawable is shown while loading and when the load fails.
		Glide.with(context).load(urls.get(position)).placeholder(R.drawable.default_img2)
				.error(R.drawable.default_img2).into(imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Only a GalleryViewPager host gets the current image; the cast assumes the object came
		// from instantiateItem, which returns a TouchImageView.
		if (container instanceof GalleryViewPager) {
			((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
		}
	}
}

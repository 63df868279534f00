/*
 * List adapter for video rows held as string maps. getView stores each row's map as the view's
 * tag, then the shared static bindVideo fills the title, thumbnail and duration. The title is
 * URL-decoded, the image falls back from IMG to THUMB, and the duration is shown as minutes and
 * seconds only when it is all digits.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.EncodeUtils;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * 推荐视频列表：标题(TITLE)、缩略图(IMG或THUMB)、时长(DURATION毫秒)。
 * 每行的tag是该行的数据，点击时调用方从tag取出
 */
public class VideoInfoListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> videoList;

	public VideoInfoListAdapter(Context context, List<Map<String, String>> videoList) {
		this.context = context;
		this.videoList = videoList;
	}

	@Override
	public int getCount() {
		return videoList == null ? 0 : videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_video_list_item, parent, false);
		}
		Map<String, String> video = videoList.get(position);
		// The tag is reset on every bind, so a recycled row carries its current item and not the
		// one it last showed.
		convertView.setTag(video);
		bindVideo(context, convertView, video);
		return convertView;
	}

	/**
	 * 把一条视频的标题、缩略图、时长填入news_video_list_item
	 */
	static void bindVideo(Context context, View view, Map<String, String> video) {
		// Package-level static, so other code in this package can fill a view built from the same
		// layout without this adapter.
		TextView title = (TextView) view.findViewById(R.id.news_video_list_title);
		ImageView image = (ImageView) view.findViewById(R.id.news_video_list_image);
		TextView duration = (TextView) view.findViewById(R.id.news_video_duration);
		String t = video.get("TITLE");
		// A missing title shows as empty text; a present one is URL-decoded before display.
		title.setText(t == null ? "" : EncodeUtils.urlDecode(t));
		String img = video.get("IMG");
		// A null or empty IMG falls back to THUMB.
		if (img == null || img.length() == 0) {
			img = video.get("THUMB");
		}
		Glide.with(context).load(img).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).into(image);
		String d = video.get("DURATION");
		// Only a plain digit string counts; a sign, decimal point or blank hides the field.
		// Example: "125000" ms gives 125 s, shown as "02:05"; 3600000 gives "60:00", because
		// minutes are not carried into hours.
		if (d != null && d.matches("\\d+")) {
			long seconds = Long.parseLong(d) / 1000;
			duration.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			duration.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the field from layout when there is no usable duration.
			duration.setVisibility(View.GONE);
		}
	}
}

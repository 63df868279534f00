/*
 * Binds each related news item into a row with title, time and thumbnail; child views are looked
 * up again every time a reused row is bound.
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
import com.bribetor.icity.model.IndexNews;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 相关新闻列表：标题、时间和第一张图
 */
public class RelationNewsAdapter extends BaseAdapter {

	private Context context;
	private List<IndexNews> newsList;

	public RelationNewsAdapter(Context context, List<IndexNews> newsList) {
		this.context = context;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the layout's size attributes
			// still apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_mix_horizontal, parent, false);
		}
		IndexNews news = newsList.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
		title.setText(news.getTitle());
		time.setText(news.getTime());
		List<String> imgs = news.getImgList();
		// An item without images hides the thumbnail, and the else branch shows it again because a
		// reused row may have hidden it.
		if (imgs.isEmpty()) {
			thumb.setVisibility(View.GONE);
		} else {
			thumb.setVisibility(View.VISIBLE);
			// Only the first image is shown, with the same default picture while it loads and when
			// it fails.
			Glide.with(context).load(imgs.get(0)).placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2).into(thumb);
		}
		return convertView;
	}
}

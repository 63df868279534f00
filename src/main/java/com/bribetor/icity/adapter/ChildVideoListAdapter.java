/*
 * Lists the videos of one column, drawing each row with VideoInfoListAdapter.bindVideo. A click
 * opens NewsVideoDetailActivity with the clicked video and the whole list as JSON, plus the app
 * code and name from the constructor.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.app.NewsVideoDetailActivity;
import com.bribetor.icity.util.JSONUtil;

import java.util.List;
import java.util.Map;

/**
 * 儿童视频某一栏目下的视频列表；点击进入视频详情(DATA为该条，LIST为全部)
 */
public class ChildVideoListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> videoList;
	private String appCode;
	private String appName;

	public ChildVideoListAdapter(Context context, List<Map<String, String>> videoList, String appCode,
			String appName) {
		this.context = context;
		this.videoList = videoList;
		this.appCode = appCode;
		this.appName = appName;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
		final Map<String, String> video = videoList.get(position);
		VideoInfoListAdapter.bindVideo(context, convertView, video);
		// Set on every bind so a reused row opens the video it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsVideoDetailActivity.class);
				intent.putExtra("DATA", JSONUtil.writeMapSJSON(video));
				// The list is written out at click time, so the detail page sees its contents as
				// they are then, including items added after the adapter was built.
				intent.putExtra("LIST", JSONUtil.writeListMapJSON(videoList));
				intent.putExtra("APPCODE", appCode);
				intent.putExtra("APPNAME", appName);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

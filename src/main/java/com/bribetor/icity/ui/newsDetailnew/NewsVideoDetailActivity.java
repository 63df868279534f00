package com.bribetor.icity.ui.newsDetailnew;

import android.os.Bundle;

import com.bribetor.icity.ui.newsinfo.IndexNewsVideoActivity;

/**
 * 视频新闻详情（BaseActivity.openNewsDescNew 的 "00C"）：extras "news_id"、"newsTitle"、"appName"、
 * "from"、"channelKey"。播放、评论、投票、相关新闻与 IndexNewsVideoActivity 相同，
 * 它以 "newsId" 读新闻编号，这里把 "news_id" 交给它。
 */
public class NewsVideoDetailActivity extends IndexNewsVideoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("newsId") == null) {
			getIntent().putExtra("newsId", getIntent().getStringExtra("news_id"));
		}
		super.onCreate(savedInstanceState);
	}
}

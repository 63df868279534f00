package com.bribetor.icity.ui.newsinfo;

import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;

/**
 * 普通新闻详情的旧入口（BaseActivity.openNewsDesc 的 "00A"、网页里的新闻链接），extra "news_id"。
 * 与 newsDetailnew.NewsCommonDetailActivity 是同一个页面。
 */
public class NewsCommentDetailActivity extends NewsCommonDetailActivity {
}

package com.bribetor.icity.model;

/**
 * 新版新闻列表中的一条新闻：在 IndexNews 之外还有跳转地址、来源和作者
 */
public class IndexNewsNew extends IndexNews {

	private String jumpUrl;
	private String newsSource;
	private String authorShow;
	private String newsAuthor;

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public String getNewsSource() {
		return newsSource;
	}

	public void setNewsSource(String newsSource) {
		this.newsSource = newsSource;
	}

	public String getAuthorShow() {
		return authorShow;
	}

	public void setAuthorShow(String authorShow) {
		this.authorShow = authorShow;
	}

	public void setNewsAuthor(String newsAuthor) {
		this.newsAuthor = newsAuthor;
	}
}

package com.bribetor.icity.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表中的一条新闻（或一条广告）；专题列表中也用作分组标题行
 */
public class IndexNews {

	/** 分组标题行的 viewType，列表中固定在顶部 */
	public static final int SECTION = 0;

	private String imgs;
	private String title;
	private String subTitle;
	private String id;
	private String collectId;
	private String time;
	private String listType;
	private String newsType;
	private String commentNum;
	private String viewCount;
	private String recommend;
	private String marker;
	private String adType;
	private String adUrl;
	private String adContent;
	private String shareUrl;
	private String isShare;
	private String groupTitle;
	private int viewType;

	/**
	 * LIST_IMG 是以逗号分隔的图片地址，空项略去；没有图片时返回空列表
	 */
	public List<String> getImgList() {
		List<String> imgList = new ArrayList<String>();
		if (imgs != null) {
			for (String img : imgs.split(",")) {
				if (img.trim().length() > 0) {
					imgList.add(img.trim());
				}
			}
		}
		return imgList;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getMarker() {
		return marker;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getAdContent() {
		return adContent;
	}

	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}

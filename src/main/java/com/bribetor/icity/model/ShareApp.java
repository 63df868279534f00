package com.bribetor.icity.model;

/**
 * 可分享的应用，按类型分组保存在应用数据页面中
 */
public class ShareApp {
}

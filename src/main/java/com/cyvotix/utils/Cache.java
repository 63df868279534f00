/*
 * Holds the module's in-memory state as public static fields that any class reads and writes
 * directly, with no locking or copying. Most fields start null until something loads them, so
 * readers check for null. USER_ID, USER_TYPE and MOVIEBOOKMARKID start as "", and CHECKBOX_VISIBLE
 * starts as false.
 */
package com.cyvotix.utils;

import java.util.List;
import java.util.Map;

/**
 * The TV module's in-memory state: the user, the lists of the home screen and the user's orders
 * and subscriptions (BaseActivity.loadCache fills it from the saved settings).
 */
public class Cache {

	// 用户信息
	public static String USER_ID = "";
	/**
	 * Left null until filled. Unlike USER_ID, this field has no "" default.
	 */
	public static String USER_ACCOUNT;
	public static String USER_MDN;
	public static String USER_NICK_NAME;
	public static String USER_SEX;
	public static String USER_BIRTHDAY;
	public static String USER_TYPE = "";
	public static String HEAD_IMAGE;
	public static String USER_INTEGTAL;
	public static String USER_GROUP_ID;
	public static String AREA_CODE;
	public static String AREA_NAME;
	public static String SCANPAGE;
	public static String LOGCOMMIT;
	public static String AGREEMENTURL;
	public static String GOODGS_WATCHCODE;
	public static String SUBSCRIBESTATE;
	public static String ISSCREEN;
	public static String AUDIT_STATE;
	public static String HELPER_URL;
	/** 分屏 (split screen) subscription: null, "" or "0" is not subscribed. */
	public static String JILTSCREEN;

	// 首页数据
	public static List<Map<String, Object>> INDEX_PROGRAM_LIST;
	public static List<Map<String, Object>> INDEX_MOVIE_LIST;
	public static List<Map<String, Object>> INDEX_ADVENT_LIST;
	/**
	 * CheckMoneyAndOrder.checkMoney finds the entry whose "productCode" matches and parses its
	 * "money". A null list or no matching entry gives a price of 0.
	 */
	public static List<Map<String, Object>> INDEX_PRODUCT_LIST;
	public static List<Map<String, Object>> INDEX_LIVE_PRODUCT_LIST;
	public static List<Map<String, Object>> INDEX_SEARCH_LIST;
	/**
	 * Holds plain strings, not maps like the other home screen lists.
	 */
	public static List<String> INDEX_SEARCH_RECORD_LIST;
	public static List<Map<String, Object>> INDEX_FUNCTION_LIST;
	public static List<Map<String, Object>> INDEX_EXCHANGE_MOVIE_LIST;
	public static List<Map<String, Object>> SEARCH_FILTER_LIST;

	// 订单
	public static List<Map<String, Object>> INDEX_PRODUCTORDER_LIST;
	public static List<Map<String, Object>> INDEX_MOVIEORDER_LIST;
	public static List<Map<String, Object>> FREELOCK_LIST;
	public static List<Map<String, Object>> FREEORDERLOCK_LIST;

	public static List<Map<String, Object>> LIVE_SUBSCRIBE_LIST;
	/**
	 * Holds one entry, not a list.
	 */
	public static Map<String, Object> LASTPLAYLOG;

	// 书签
	public static boolean CHECKBOX_VISIBLE = false;
	/**
	 * Starts as "" rather than null, so it can be compared without a null check.
	 */
	public static String MOVIEBOOKMARKID = "";
}

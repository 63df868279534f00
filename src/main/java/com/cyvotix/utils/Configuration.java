package com.cyvotix.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The TV module's settings, from /assets/config.properties on the class path; system properties
 * override them.
 */
public class Configuration {

	private static Properties defaultProperty;

	static {
		defaultProperty = new Properties();
		InputStream is = Configuration.class.getResourceAsStream("/assets/config.properties");
		try {
			defaultProperty.load(is);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		defaultProperty.putAll(System.getProperties());
	}

	/** 单页列表数据量: list.pagesize, 15 when unset. */
	public static int getPageSize() {
		int size = 15;
		try {
			size = Integer.parseInt((String) defaultProperty.get("list.pagesize"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
}

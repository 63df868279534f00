/*
 * Author data taken from an uppercase-keyed map, made Serializable so it can travel in an Intent.
 */
package com.bribetor.icity.model;

import com.bribetor.icity.util.StringHelper;

import java.io.Serializable;
import java.util.Map;

/**
 * 作者信息，由接口返回的作者行（大写键）构造，经 Intent 传给作者详情页
 */
public class AuthorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String authorId;
	private String name;
	private String headerImage;
	private String intro;

	public AuthorInfo(Map<String, Object> map) {
		// A null map leaves every field null.
		if (map != null) {
			authorId = StringHelper.convertToString(map.get("AUTHOR_ID"));
			name = StringHelper.convertToString(map.get("AUTHOR_NAME"));
			headerImage = StringHelper.convertToString(map.get("HEAD_IMG"));
			intro = StringHelper.convertToString(map.get("AUTHOR_INTRO"));
		}
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getName() {
		return name;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public String getIntro() {
		return intro;
	}
}

package com.cybenex.earn.entity;

/**
 * One message to the user.
 */
public class XiaoXiEntity {
	private String id; // id
	private String title; // 标题
	private String content; // 内容
	private String Adddate; // 时间

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAdddate() {
		return Adddate;
	}

}

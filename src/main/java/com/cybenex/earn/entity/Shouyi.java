/*
 * Holds one earnings record from a ShouYiUtilEntity reply; every field, the amount included, is
 * kept as text.
 */
package com.cybenex.earn.entity;

/**
 * One earnings record.
 */
public class Shouyi {
	private String id; // id
	private String money; // 金额
	private String content; // 说明
	private String Adddate; // 时间

	public String getId() {
		return id;
	}

	public String getMoney() {
		return money;
	}

	public String getContent() {
		return content;
	}

	public String getAdddate() {
		return Adddate;
	}

}

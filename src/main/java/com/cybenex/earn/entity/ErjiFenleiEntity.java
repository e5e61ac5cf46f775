package com.cybenex.earn.entity;

/**
 * A second-level product class with its picture.
 */
public class ErjiFenleiEntity {
	private String id; // id
	private String Class_Name; // 分类名称
	private String Img; // 图片

	public String getId() {
		return id;
	}

	public String getClass_Name() {
		return Class_Name;
	}

	public String getImg() {
		return Img;
	}

}

package com.cybenex.earn.entity;

/**
 * One banner picture. Img is a bare file name that the caller prefixes with the banner or
 * merchant image folder.
 */
public class Banner {
	private String id; // id
	private String Img; // 图片

	public Banner() {
	}

	public Banner(String img) {
		Img = img;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return Img;
	}

}

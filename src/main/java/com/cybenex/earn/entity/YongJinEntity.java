package com.cybenex.earn.entity;

/**
 * A commission rate.
 */
public class YongJinEntity {
	private String id; // id
	private String bili; // 比例

	public String getId() {
		return id;
	}

	public String getBili() {
		return bili;
	}

}

package com.cybenex.earn.entity;

/**
 * One region row (province, city or district).
 */
public class ClassificationEntity {
	private String id; // id
	private String areaname; // 地区名称

	public String getId() {
		return id;
	}

	public String getAreaname() {
		return areaname;
	}

}

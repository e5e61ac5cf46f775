package com.cybenex.earn.entity;

/**
 * A merchant class.
 */
public class LeiBieEntity {
	private String id; // id
	private String Class_Name; // 类别名称

	public String getId() {
		return id;
	}

	public String getClass_Name() {
		return Class_Name;
	}

}

package com.cybenex.earn.entity;

/**
 * One entry of the filter lists: a region (id, areaname) or a class (id, Class_Name, Name).
 */
public class PublicjiekouModel {
	private String id; // id
	private String areaname; // 地区名称
	private String Class_Name; // 分类名称
	private String Name; // 名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getClass_Name() {
		return Class_Name;
	}

	public void setClass_Name(String class_Name) {
		Class_Name = class_Name;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

}

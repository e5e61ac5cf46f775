package com.cybenex.earn.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-level product class. erji starts as an empty list, since the rows come without it.
 */
public class YijiFenleiEntity {
	private String id; // id
	private String Class_Name; // 分类名称
	private List<ErjiFenleiEntity> erji = new ArrayList<>(); // 二级分类

	public String getId() {
		return id;
	}

	public String getClass_Name() {
		return Class_Name;
	}

	public List<ErjiFenleiEntity> getErji() {
		return erji;
	}

	public void setErji(List<ErjiFenleiEntity> erji) {
		this.erji = erji;
	}

}

/*
 * Builds a default filter entry with id "0" and fixed labels for category, sort and area.
 */
package com.cybenex.earn.util;

import com.cybenex.earn.entity.PublicjiekouModel;

import java.util.ArrayList;

public class Publicjiekou {
	static PublicjiekouModel onemodel;
	static ArrayList<PublicjiekouModel> model;

	public static PublicjiekouModel addTop() {
		// Each call replaces the shared static field with a new object.
		onemodel = new PublicjiekouModel();
		onemodel.setId("0");
		onemodel.setClass_Name("分类导航");
		onemodel.setName("智能排序");
		onemodel.setAreaname("全城");

		return onemodel;
	}
}

/*
 * Passes ClassificationEntity items to TextRowAdapter and supplies each item's area name as its
 * row text.
 */
package com.cybenex.earn.adapter;

import android.content.Context;

import com.cybenex.earn.entity.ClassificationEntity;

import java.util.List;

/**
 * 省、市、区 rows (province, city and district pickers).
 */
public class ClassificationAdapter extends TextRowAdapter<ClassificationEntity> {

	public ClassificationAdapter(Context context, List<ClassificationEntity> list) {
		super(context, list);
	}

	@Override
	protected String getText(ClassificationEntity item) {
		return item.getAreaname();
	}
}

/*
 * Supplies TextRowAdapter with each LeiBieEntity's Class_Name as the row text, while inflation and
 * view recycling stay in the base class.
 */
package com.cybenex.earn.adapter;

import android.content.Context;

import com.cybenex.earn.entity.LeiBieEntity;

import java.util.List;

/**
 * 商家类别 rows (the merchant-class picker).
 */
public class LeibieAdapter extends TextRowAdapter<LeiBieEntity> {

	public LeibieAdapter(Context context, List<LeiBieEntity> list) {
		super(context, list);
	}

	@Override
	protected String getText(LeiBieEntity item) {
		return item.getClass_Name();
	}
}

/*
 * Supplies TextRowAdapter with each YongJinEntity's getBili value as the row text, while inflation
 * and recycling stay in the base class.
 */
package com.cybenex.earn.adapter;

import android.content.Context;

import com.cybenex.earn.entity.YongJinEntity;

import java.util.List;

/**
 * 佣金比例 rows (the commission-rate picker).
 */
public class YongJinAdapter extends TextRowAdapter<YongJinEntity> {

	public YongJinAdapter(Context context, List<YongJinEntity> list) {
		super(context, list);
	}

	@Override
	protected String getText(YongJinEntity item) {
		return item.getBili();
	}
}

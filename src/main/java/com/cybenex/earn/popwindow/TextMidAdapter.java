package com.cybenex.earn.popwindow;

import android.content.Context;

import com.cybenex.earn.entity.PublicjiekouModel;

import java.util.List;

/**
 * Rows of the class filter: as TextLeftAdapter, but each row shows its class name.
 */
public class TextMidAdapter extends TextLeftAdapter {

	public TextMidAdapter(Context context, List<PublicjiekouModel> list,
			int selectedBgRes, int normalSelectorRes) {
		super(context, list, selectedBgRes, normalSelectorRes);
	}

	@Override
	protected String getShowText(PublicjiekouModel model) {
		return model.getClass_Name();
	}
}

package com.cybenex.earn.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The view of one Tag in a SingleTagView.
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

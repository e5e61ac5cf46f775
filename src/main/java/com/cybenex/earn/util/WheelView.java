package com.cybenex.earn.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker named by OnWheelChangedListener and OnWheelScrollListener.
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

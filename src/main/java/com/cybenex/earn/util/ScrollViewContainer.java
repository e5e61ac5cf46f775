package com.cybenex.earn.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 商品详情的滚动容器：the whole detail (pictures, info, comments) scrolls as one page.
 */
public class ScrollViewContainer extends ScrollView {

	public ScrollViewContainer(Context context) {
		super(context);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

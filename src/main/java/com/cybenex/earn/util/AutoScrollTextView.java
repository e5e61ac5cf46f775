package com.cybenex.earn.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 跑马灯: a one-line text that scrolls sideways when it is wider than the screen.
 */
public class AutoScrollTextView extends TextView {

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the text to scroll; null shows nothing. The window manager gives the screen width the
	 * text is measured against.
	 */
	public void initScrollTextView(WindowManager windowManager, String text) {
		setText(text == null ? "" : text);
		setSingleLine(true);
		setHorizontallyScrolling(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		int width = windowManager.getDefaultDisplay().getWidth();
		if (getMaxWidth() > width) {
			setMaxWidth(width);
		}
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		setSelected(true);
	}
}

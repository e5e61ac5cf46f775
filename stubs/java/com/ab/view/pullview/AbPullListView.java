/* Stand-in for the AndBase library's AbPullListView (com.ab), which can't be had here; see the class comment. */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

/**
 * Stand-in for AndBase's (com.ab) pull-to-refresh ListView. It has exactly one header row and one
 * footer row, both built in code and not selectable, so data rows start at position 1. Pulling
 * down at the top (or tapping the header) calls onRefresh; scrolling to the end (or tapping the
 * footer) calls onLoadMore, once until stopLoadMore().
 */
public class AbPullListView extends ListView {

	private static final int PULL_DISTANCE = 60;

	private volatile AbOnListViewListener listener;
	private TextView headerText;
	private TextView footerText;
	private boolean refreshing;
	private boolean loading;
	private float downY = -1;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public AbPullListView(Context context) {
		super(context);
		init(context);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 20, 0, 20);
		headerText.setText("正在刷新...");
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		addHeaderView(header, null, false);

		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, 20, 0, 20);
		footerText.setText("加载更多");
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerText, null, false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (state == SCROLL_STATE_IDLE && atEnd()) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (scrollState != SCROLL_STATE_IDLE && first + visible >= total) {
					startLoadMore();
				}
			}
		});
	}

	private boolean atEnd() {
		return getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// The pull is only judged when the finger lifts, against a fixed 60 pixels, and the
			// header shows nothing while dragging. AndBase's own list, which follows the XListView
			// pattern, stretches its header with the finger as it moves and refreshes when
			// released past the header's height.
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && atTop()) {
				startRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void startRefresh() {
		AbOnListViewListener l = listener;
		if (refreshing || l == null) {
			return;
		}
		refreshing = true;
		headerText.setVisibility(View.VISIBLE);
		l.onRefresh();
	}

	private void startLoadMore() {
		AbOnListViewListener l = listener;
		if (loading || l == null) {
			return;
		}
		loading = true;
		footerText.setText("正在加载...");
		l.onLoadMore();
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("加载更多");
	}
}

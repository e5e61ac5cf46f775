/* Stand-in for the AndBase library's AbPullGridView (com.ab), which can't be had here; see the class comment. */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

/**
 * Stand-in for AndBase's (com.ab) pull-to-refresh grid: a ViewGroup holding a GridView (no header
 * cell, so grid positions are data indexes) between a refresh line and a load-more line built in
 * code. Pulling down at the top calls onRefresh; scrolling to the end
 * (or tapping 加载更多) calls onLoadMore, once until stopLoadMore().
 */
public class AbPullGridView extends LinearLayout {

	private static final int PULL_DISTANCE = 60;

	private volatile AbOnListViewListener listener;
	private GridView gridView;
	private TextView headerText;
	private TextView footerText;
	private boolean refreshing;
	private boolean loading;
	private float downY = -1;

	public AbPullGridView(Context context) {
		super(context);
		init(context);
	}

	public AbPullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 20, 0, 20);
		headerText.setText("正在刷新...");
		headerText.setVisibility(View.GONE);
		addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		gridView = new GridView(context);
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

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
		addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int state = SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				state = scrollState;
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
						&& view.getLastVisiblePosition() >= view.getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (state != SCROLL_STATE_IDLE && total > 0 && first + visible >= total) {
					startLoadMore();
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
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
		return super.dispatchTouchEvent(ev);
	}

	private boolean atTop() {
		return gridView.getFirstVisiblePosition() == 0
				&& (gridView.getChildCount() == 0 || gridView.getChildAt(0).getTop() >= gridView.getPaddingTop());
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

	public GridView getGridView() {
		return gridView;
	}

	public void setAdapter(ListAdapter adapter) {
		gridView.setAdapter(adapter);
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

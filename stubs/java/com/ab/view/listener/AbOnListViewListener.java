/* Stand-in for the AndBase library's AbOnListViewListener (com.ab), which can't be had here; see the class comment. */
package com.ab.view.listener;

/**
 * Stand-in for AndBase's (com.ab) pull-list listener: pull down to refresh, reach the end to
 * load more.
 */
public interface AbOnListViewListener {

	void onRefresh();

	void onLoadMore();
}

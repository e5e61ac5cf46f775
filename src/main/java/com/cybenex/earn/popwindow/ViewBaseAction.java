package com.cybenex.earn.popwindow;

/**
 * Show and hide hooks for the filter panels; all three implementations leave them empty.
 */
public interface ViewBaseAction {

	void showMenu();


	void hideMenu();
}

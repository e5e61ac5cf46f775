package com.cybenex.earn.application;

import com.cybenex.earn.ShopTest;

/**
 * Robolectric uses this in place of ToolApplication (Test + the application's name): it starts the shop
 * stand-in and points Consts.url at it before the app's own start.
 */
public class TestToolApplication extends ToolApplication {

	@Override
	public void onCreate() {
		ShopTest.start();
		super.onCreate();
	}
}

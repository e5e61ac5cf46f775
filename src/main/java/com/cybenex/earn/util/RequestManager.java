package com.cybenex.earn.util;

import org.xutils.x;

import android.app.Application;
import android.content.Context;

/**
 * Makes sure the request library is set up; ToolApplication already does this at start.
 */
public class RequestManager {

	public static void init(Context context) {
		try {
			x.app();
		} catch (RuntimeException notInitialized) {
			if (context != null && context.getApplicationContext() instanceof Application) {
				x.Ext.init((Application) context.getApplicationContext());
			}
		}
	}
}

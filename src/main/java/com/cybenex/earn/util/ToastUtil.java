/*
 * Shows a short toast from any thread, using the given context or, when it is null, the
 * application context stored by setAppContext. On the main thread the toast is shown at once; from
 * other threads it is posted to a Handler on the main looper, made on first use. The resource-id
 * overload resolves the string and hands it to the text overload, so both take the same path.
 */
package com.cybenex.earn.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: the toast is posted to the main looper. A null context falls back to
 * the application context that ToolApplication sets.
 */
public class ToastUtil {

	private static Context appContext;
	private static Handler handler;

	public static void setAppContext(Context context) {
		if (context != null) {
			// Stores the application context rather than the caller's context, so the kept
			// reference is not tied to one screen. Falls back to the given context itself when
			// getApplicationContext() returns null.
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public static void show(Context context, String msg) {
		final Context ctx = context != null ? context : appContext;
		if (ctx == null) {
			return;
		}
		final String text = msg == null ? "" : msg;
		// A caller already on the main thread gets the toast synchronously, with no extra post.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			return;
		}
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void show(Context context, int resId) {
		Context ctx = context != null ? context : appContext;
		if (ctx == null) {
			return;
		}
		show(ctx, ctx.getString(resId));
	}

	/**
	 * Synchronized so two worker threads calling show at the same time cannot each create a
	 * Handler.
	 */
	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}

package com.cybenex.earn;

import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;

import shopstub.ShopServer;
import shopstub.Store;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.WebUtitle;

/**
 * Test support: starts the shop stand-in once (per class loader) on a free port of 127.0.0.1 and points
 * Consts.url at it before Consts loads (TestToolApplication calls start() first thing), waits for replies
 * while idling the main looper, and logs in seeded users.
 */
public class ShopTest {

	private static ShopServer server;

	public static synchronized void start() {
		if (server == null) {
			try {
				server = new ShopServer(new File("stubs")).start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("shop.url", ShopServer.base);
		}
	}

	/** The stand-in's data, to arrange a case or check what the server now holds. */
	public static Store store() {
		start();
		return server.store;
	}

	/** Idles the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				ShadowLooper.idleMainLooper();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper for a while, for replies that should change nothing. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Has the stand-in answer a path (e.g. "APP/login.aspx") this way instead; returns its own way, to put back. */
	public static ShopServer.Api answer(String path, ShopServer.Api api) {
		start();
		return server.on(path, api);
	}

	/**
	 * Holds the stand-in's answer on a path until the returned Runnable runs (it answers one request at a time,
	 * so the requests after it wait too).
	 */
	public static Runnable hold(final String path) {
		final CountDownLatch go = new CountDownLatch(1);
		final ShopServer.Api[] own = new ShopServer.Api[1];
		own[0] = answer(path, req -> {
			go.await();
			return own[0].handle(req);
		});
		return () -> {
			answer(path, own[0]);
			go.countDown();
		};
	}

	/**
	 * Leaves a screen and comes back to it (its onStart reloads), then lays its list out in a bit less room at
	 * once, as a frame would when the keyboard opens: the stand-in holds the reload meanwhile, so the list
	 * still has its old rows in view.
	 */
	public static void comeBack(ActivityController<?> screen, View list) {
		synchronized (store()) {
			screen.pause().stop().restart().resume();
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		}
	}

	/** Posts a form to a path of the stand-in (e.g. "APP/login.aspx") and returns the reply. */
	public static JSONObject post(String path, String... keysAndValues) throws Exception {
		java.util.List<org.apache.http.NameValuePair> form = new java.util.ArrayList<org.apache.http.NameValuePair>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			form.add(new org.apache.http.message.BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		return new JSONObject(WebUtitle.doPost(form, Consts.url + path));
	}

	/** Logs a seeded user in through the login address (password 123456) and sets it as the app's user. */
	public static User login(String phone) throws Exception {
		JSONObject reply = post("APP/login.aspx", "userName", phone, "password", "123456");
		User user = GsonUtils.JsonToBean(reply.optString("info"), User.class);
		ToolApplication.setUser(user);
		return user;
	}

	/** The current row of a user in the stand-in. */
	public static Map<String, Object> userRow(String userid) {
		Map<String, Object> row = store().user(userid);
		return row == null ? new HashMap<String, Object>() : row;
	}
}

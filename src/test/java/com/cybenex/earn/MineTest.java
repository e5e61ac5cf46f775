/*
 * Exercises the Mine tab and the screens it opens, in Robolectric, against shop data reached
 * through ShopTest. Each test usually registers a fresh user, seeds merchants, products, messages
 * or invitations, builds an activity, waits for its header or list to fill, then checks shown
 * text, row counts, paging through the list footer, and the Intent each tap starts. Direct writes
 * to the shared Store happen under its lock, and the ids and product rows kept in owners and
 * products let dropAddedRows remove merchants and products after every test. Tests that replace an
 * endpoint's answer with ShopTest.answer put the previous answer back in a finally block.
 */
package com.cybenex.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.User;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import shopstub.ShopServer;
import shopstub.Store;

/** The Mine tab and the screens it opens, against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Counter shared by every test here, padded to at least four digits in each generated phone,
	 * so two numbers differ even when their random part repeats.
	 */
	private static int seq;

	/** Users this test registered, and product rows it added: their merchants and products go afterwards. */
	private final List<Object> owners = new ArrayList<Object>();
	/**
	 * Product maps added to the products table by myFollowsPageEditDeleteAndOpen, kept so
	 * dropAddedRows can take them out again.
	 */
	private final List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();

	/**
	 * Runs after each test under the store lock: drops every merchant whose owner is a user
	 * registered here and every product map listed above. Messages and invitations added with
	 * addRow are not removed.
	 */
	@After
	public void dropAddedRows() {
		Store store = ShopTest.store();
		synchronized (store) {
			store.table("merchants").removeIf(m -> owners.contains(m.get("owner")));
			store.table("products").removeAll(products);
		}
	}

	// ---- helpers ----

	/** Registers a new phone through the server (SMS code, register), logs it in and returns it. */
	private User freshUser() throws Exception {
		// Builds "136", four random digits, then seq padded to four digits; for a random part of
		// 1234 and seq 7 this gives "13612340007".
		String phone = String.format("136%04d%04d", (int) (Math.random() * 10000), ++seq);
		// The code arrives inside the reply's message text, so every non-digit is stripped and
		// only its digits are sent back to register.
		String code = ShopTest.post("APP/User/TelCode.aspx", "tel", phone).getString("message").replaceAll("\\D", "");
		JSONObject reg = ShopTest.post("APP/User/registered.aspx", "TelCode", code, "Users_pwd", "123456", "Users_name",
				phone);
		// The whole reply is the assertion message, so a refused registration shows what the
		// server answered.
		assertEquals(reg.toString(), "success", reg.getString("result"));
		User u = ShopTest.login(phone);
		// Recorded so dropAddedRows can delete merchants this user owns.
		owners.add(u.getUsers_id());
		return u;
	}

	/**
	 * Posts a full merchant form for u. state becomes Merchants_State: the area-manager list fills
	 * from "2" merchants and the offline list from "1" ones in
	 * areaManagersAndOfflineMerchantsPage. account must be new, because a repeated one is refused
	 * with a message. The shop name is "店" plus account, which later asserts look for, and Yongjin
	 * "10%" is the rate behind the +10.00 earning on a 100 payment.
	 */
	private static JSONObject addMerchant(User u, String state, String account) throws Exception {
		return ShopTest.post("APP/MasterImage/MerchantsAdd.aspx", "Merchants_State", state, "userName",
				u.getUsers_name(), "Province", "320000", "City", "320300", "Area", "320311", "Merchants_business",
				"09:00-22:00", "Merchants_turnover", "1000", "Merchants_money", "50", "Merchants_UserName", account,
				"Merchants_Name", "店" + account, "Merchants_Tel", "0516-1", "Merchants_pwd", "123456",
				"Merchants_address", "湖东路1号", "longitude", "0", "latitude", "0", "Class_id", "1", "Yongjin", "10%");
	}

	/**
	 * Takes the next id and adds the row in one locked step so no other store user can claim the
	 * same id in between; the caller's map itself gets the id and goes into the table.
	 */
	private static void addRow(String table, Map<String, Object> row) {
		Store store = ShopTest.store();
		synchronized (store) {
			row.put("id", store.nextId(table, "id"));
			store.table(table).add(row);
		}
	}

	/**
	 * Reads arguments as key, value pairs in order; a trailing key without a value is dropped
	 * because the loop needs i + 1 to exist, so ("a", "1", "b") gives {a=1}.
	 */
	private static Map<String, Object> row(String... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** Data rows of a pull list (it has one header and one footer). */
	private static int rows(ListView list) {
		// A null adapter counts as 0; otherwise header and footer are subtracted, so an adapter
		// count of 12 means 10 data rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static void waitRows(final ListView list, final int n) {
		ShopTest.waitFor(n + " rows", () -> rows(list) == n);
	}

	/** Taps the footer ("加载更多"), as reaching the end does. */
	private static void loadMore(ListView list) {
		// The footer is the adapter's last position; building its view and clicking it asks for
		// the next page.
		ListAdapter a = list.getAdapter();
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	private static Intent next(Activity a) {
		// Robolectric hands out each started Intent once, so every call consumes one and a later
		// click is checked against its own Intent.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Clicks v and checks that the next started Intent targets screen, comparing class names; it
	 * fails if the click started nothing.
	 */
	private static void assertOpens(Activity a, View v, Class<?> screen) {
		v.performClick();
		Intent i = next(a);
		assertNotNull("nothing opened for " + v, i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
	}

	/**
	 * Sends a down and an up at (1, 1) with one timestamp; the form's picker fields are started
	 * this way rather than with performClick.
	 */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs a picker the way the form starts it, taps its row with the given text and hands its result back. */
	private static void pick(Activity form, Class<? extends Activity> screen, final int listId, String rowText) {
		// The form must just have started the picker for a result; that request is taken here and
		// checked against screen.
		ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		assertNotNull(req);
		assertEquals(screen.getName(), req.intent.getComponent().getClassName());
		// Built from the request's own Intent so extras such as a parent id reach the picker.
		Activity picker = Robolectric.buildActivity(screen, req.intent).setup().get();
		final ListView list = (ListView) picker.findViewById(listId);
		ShopTest.waitFor("the picker's rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Scans every row, so with duplicate texts the last match wins; pos stays -1 when nothing
		// matches and the assert below fails.
		int pos = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (rowText.equals(((TextView) row.findViewById(R.id.textView_fenlei_item)).getText().toString())) {
				pos = i;
			}
		}
		assertTrue(rowText + " not listed", pos >= 0);
		// A tap on the row should set the picker's result and finish it, which the next line
		// requires.
		list.performItemClick(null, pos, pos);
		assertTrue(picker.isFinishing());
		// Passes the picker's result code and Intent to the form as though the picker had returned
		// to it.
		shadowOf(form).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** MainActivity with the Mine tab chosen. */
	private static class MineFragmentHost {
		/**
		 * The activity is built and set up before the constructor body runs, so the fragment
		 * lookups below act on a live MainActivity.
		 */
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View view;

		MineFragmentHost() {
			// The tab tagged "tab5" must have a view before its tab button is clicked; after the
			// click and a settle of 100 the view is read once and kept.
			ShopTest.waitFor("the tabs", () -> {
				Fragment f = activity.getFragmentManager().findFragmentByTag("tab5");
				return f != null && f.getView() != null;
			});
			activity.findViewById(R.id.tab5).performClick();
			ShopTest.settle(100);
			view = activity.getFragmentManager().findFragmentByTag("tab5").getView();
		}

		/**
		 * Looks ids up only inside the Mine fragment's view.
		 */
		View v(int id) {
			return view.findViewById(id);
		}

		String t(int id) {
			return ((TextView) v(id)).getText().toString();
		}
	}

	// ---- 1. Mine tab ----

	@Test
	public void mineTabShowsTheUserAndOpensEachScreen() throws Exception {
		// Users_State "1" is set on the stored user before the tab loads; the next test leaves it
		// unset and expects the ambassador row to be GONE.
		User u = freshUser();
		ShopTest.userRow(u.getUsers_id()).put("Users_State", "1");
		final MineFragmentHost m = new MineFragmentHost();
		ShopTest.waitFor("the profile", () -> u.getUsers_name().equals(m.t(R.id.name)));
		// The store's current values are compared with the shown text as they are, so the stored
		// numbers must be strings in the format the tab shows.
		Map<String, Object> now = ShopTest.userRow(u.getUsers_id());
		assertEquals(now.get("Users_balance"), m.t(R.id.jifenoff));
		assertEquals(now.get("Users_points"), m.t(R.id.jifenon));
		assertEquals(now.get("Users_sharebi"), m.t(R.id.sharemoney));
		assertEquals(now.get("Users_diamond"), m.t(R.id.zuanshi));
		assertEquals(View.VISIBLE, m.v(R.id.touxiang).getVisibility());
		assertEquals(View.INVISIBLE, m.v(R.id.people).getVisibility());
		assertEquals(View.VISIBLE, m.v(R.id.xxingxiangdashi).getVisibility());
		// Logging in through freshUser also sets the application's login user, which the tab read.
		assertEquals(u.getUsers_id(), ToolApplication.getLoginUser().getUsers_id());

		// Each pair is a clickable view id and the screen that a logged-in user's click must open.
		Object[][] rows = { { R.id.chongzhi, ChongZhiActivity.class }, { R.id.xiaoxi, XiaoXiActivity.class },
				{ R.id.myorder, MyOrderActivity.class }, { R.id.myinvitation, MyInvitationActivity.class },
				{ R.id.myfouse, MyFouseActivity.class }, { R.id.pingjiamanage, PingLunManageActivity.class },
				{ R.id.shopredbag, ShopRedBagActivity.class }, { R.id.addressmanage, AddressManagerActivity.class },
				{ R.id.xxingxiangdashi, XingxiangDashiActivity.class }, { R.id.imagell, GerenZiliaoActivity.class } };
		for (Object[] r : rows) {
			assertOpens(m.activity, m.v((Integer) r[0]), (Class<?>) r[1]);
		}
	}

	@Test
	public void mineTabHidesTheAmbassadorRowForOthersAndSendsGuestsToLogin() throws Exception {
		final User u = freshUser();
		final MineFragmentHost m = new MineFragmentHost();
		ShopTest.waitFor("the profile", () -> u.getUsers_name().equals(m.t(R.id.name)));
		assertEquals(View.GONE, m.v(R.id.xxingxiangdashi).getVisibility());

		// With no user the same tab is a guest view: avatar placeholder visible, name hidden, and
		// every entry, paytype included, leads to LoginActivity.
		ToolApplication.setUser(null);
		MineFragmentHost guest = new MineFragmentHost();
		assertEquals(View.VISIBLE, guest.v(R.id.people).getVisibility());
		assertEquals(View.INVISIBLE, guest.v(R.id.name).getVisibility());
		assertEquals(View.GONE, guest.v(R.id.xxingxiangdashi).getVisibility());
		int[] ids = { R.id.chongzhi, R.id.xiaoxi, R.id.myorder, R.id.myinvitation, R.id.myfouse, R.id.pingjiamanage,
				R.id.shopredbag, R.id.addressmanage, R.id.paytype, R.id.imagell };
		for (int id : ids) {
			assertOpens(guest.activity, guest.v(id), LoginActivity.class);
		}
	}

	// ---- 2. My follows ----

	@Test
	public void myFollowsPageEditDeleteAndOpen() throws Exception {
		User u = freshUser();
		String me = u.getUsers_id();
		Store store = ShopTest.store();
		// Eleven merchants and eleven products, so a first page of 10 leaves exactly one row for
		// the footer to load.
		for (int i = 0; i < 11; i++) {
			String account = "f" + me + "_" + i;
			assertEquals("success", addMerchant(u, "1", account).getString("result"));
			String mid = String.valueOf(store.find("merchants", "Merchants_UserName", account).get("Merchants_id"));
			assertEquals("success", ShopTest.post("APP/Merchants/AddFocus.aspx", "Merchants_id", mid, "userid", me,
					"state", "1").getString("result"));
			String pid;
			synchronized (store) {
				// A copy of product 1 with a new id and name, so the original row stays unchanged;
				// the copy is listed in products for cleanup.
				Map<String, Object> p = new LinkedHashMap<String, Object>(store.find("products", "Product_id", "1"));
				pid = store.nextId("products", "Product_id");
				p.put("Product_id", pid);
				p.put("Product_Name", "关注商品" + i);
				store.table("products").add(p);
				products.add(p);
			}
			assertEquals("success", ShopTest.post("APP/Product/AddProductFocus.aspx", "Product_id", pid, "userid", me,
					"state", "1").getString("result"));
		}
		MyFouseActivity a = Robolectric.buildActivity(MyFouseActivity.class).setup().get();
		AbPullListView merchants = (AbPullListView) a.findViewById(R.id.car_list);
		AbPullListView goods = (AbPullListView) a.findViewById(R.id.list);
		waitRows(merchants, 10);
		loadMore(merchants);
		waitRows(merchants, 11);

		// Switching to the goods tab shows the second list, which pages the same way as the
		// merchants list.
		a.findViewById(R.id.shangpin).performClick();
		assertEquals(View.VISIBLE, goods.getVisibility());
		waitRows(goods, 10);
		loadMore(goods);
		waitRows(goods, 11);

		// 编辑 on the goods tab: its rows (already on screen) show their delete buttons.
		a.findViewById(R.id.bianji).performClick();
		ShopTest.settle(100);
		assertEquals("完成", text(a, R.id.bianji));
		// The group view is hidden while editing, and the button's text switches to 完成.
		assertEquals(View.GONE, a.findViewById(R.id.group).getVisibility());
		List<View> buttons = new ArrayList<View>();
		// Only children already laid out are checked; header and footer children have no shanchu
		// view and are skipped.
		for (int i = 0; i < goods.getChildCount(); i++) {
			View b = goods.getChildAt(i).findViewById(R.id.shanchu);
			if (b != null) {
				assertEquals(View.VISIBLE, b.getVisibility());
				buttons.add(b);
			}
		}
		assertTrue(buttons.size() > 0);
		// Position 1 is the first data row because 0 is the header; a freshly built merchant row
		// shows its delete button too, so edit mode covers both lists.
		View mrow = merchants.getAdapter().getView(1, null, merchants);
		assertEquals(View.VISIBLE, mrow.findViewById(R.id.shanchu).getVisibility());

		// Deleting one of eleven follows leaves 10 on the first page, and an empty server page 2
		// confirms the delete reached the server.
		buttons.get(0).performClick();
		waitRows(goods, 10);
		JSONObject left = ShopTest.post("APP/Product/ProductFocus.aspx", "userId", me, "Page", "2");
		assertEquals(0, left.getJSONArray("info").length());

		// A second tap on 编辑 comes before the row tap, which then opens the goods detail with a
		// goodsId extra.
		a.findViewById(R.id.bianji).performClick();
		goods.performItemClick(null, 1, 1);
		Intent detail = next(a);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertNotNull(detail.getStringExtra("goodsId"));

		// Back on the merchants tab the list shows 10 rows again, and a row opens the merchant
		// detail with an id extra.
		a.findViewById(R.id.shangjia).performClick();
		waitRows(merchants, 10);
		merchants.performItemClick(null, 1, 1);
		detail = next(a);
		assertEquals(MerchantDetailctivity.class.getName(), detail.getComponent().getClassName());
		assertNotNull(detail.getStringExtra("id"));
	}

	// ---- 3. Invitations and the QR code ----

	@Test
	public void invitationsShowTheHeaderPageShareAndTheQrCode() throws Exception {
		User u = freshUser();
		// Each invitee is a registered user; invitation rows get minutes 10:00 to 10:10 so their
		// order is fixed.
		for (int i = 0; i < 11; i++) {
			User invitee = freshUser();
			addRow("invitations", row("Users_id", u.getUsers_id(), "Invite_id", invitee.getUsers_id(), "Adddate",
					"2024-03-01 10:" + String.format("%02d", i)));
		}
		// freshUser last logged in the eleventh invitee, so the inviter has to be made the current
		// user again.
		ToolApplication.setUser(u);
		final MyInvitationActivity a = Robolectric.buildActivity(MyInvitationActivity.class).setup().get();
		final AbPullListView list = (AbPullListView) a.findViewById(R.id.list);
		// The header count covers all 11 invitations while the list shows only its first 10.
		ShopTest.waitFor("the header", () -> "11".equals(text(a, R.id.zhijie)));
		assertEquals("分享币：0.00", text(a, R.id.fenxiangbi));
		assertEquals(u.getInviteCode(), text(a, R.id.yaoqingma));
		waitRows(list, 10);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tupian).getVisibility());
		loadMore(list);
		waitRows(list, 11);

		// The share text and the QR code must both carry this link, built from the inviter's id.
		String link = "http://www.share-demo.example/zhuce.aspx?userid=" + u.getUsers_id();
		a.findViewById(R.id.fenxiang).performClick();
		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));

		a.findViewById(R.id.erweima).performClick();
		Intent qr = next(a);
		assertEquals(MyErWeiMaActivity.class.getName(), qr.getComponent().getClassName());
		Activity code = Robolectric.buildActivity(MyErWeiMaActivity.class, qr).setup().get();
		assertEquals("邀请码：" + u.getInviteCode(), text(code, R.id.name));
		// Reads the shown bitmap's ARGB pixels, binarizes them and decodes them with ZXing; the
		// decoded text must equal the link exactly.
		Bitmap bm = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.erweima)).getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)));
		assertEquals(link, new QRCodeReader().decode(bin).getText());
	}

	@Test
	public void noInvitationsShowsThePlaceholderInsteadOfTheList() throws Exception {
		// A user with no invitations gets the placeholder image instead of the list and a count of
		// "0", while the invite code still shows.
		final User u = freshUser();
		final MyInvitationActivity a = Robolectric.buildActivity(MyInvitationActivity.class).setup().get();
		ShopTest.waitFor("the placeholder and the header", () -> a.findViewById(R.id.tupian).getVisibility() == View.VISIBLE
				&& u.getInviteCode().equals(text(a, R.id.yaoqingma)));
		assertEquals(View.GONE, a.findViewById(R.id.list).getVisibility());
		assertEquals("0", text(a, R.id.zhijie));
	}

	// ---- 4. Messages ----

	@Test
	public void messagesPageNewestFirst() throws Exception {
		User u = freshUser();
		// a screen closed while it loads takes its loading dialog along: the next one shows its own
		synchronized (ShopTest.store()) {
			// Both builds run while this test holds the store lock; the second screen must raise
			// the shown-dialog count by exactly one.
			Robolectric.buildActivity(XiaoXiActivity.class).setup().pause().stop().destroy();
			int shown = ShadowDialog.getShownDialogs().size();
			Robolectric.buildActivity(XiaoXiActivity.class).setup();
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		}
		// Twelve messages with rising times; newest first means 通知11 is the first row.
		for (int i = 0; i < 12; i++) {
			addRow("messages", row("Users_id", u.getUsers_id(), "title", "通知" + i, "content", "内容" + i, "Adddate",
					"2099-01-01 10:" + String.format("%02d", i)));
		}
		ActivityController<XiaoXiActivity> c = Robolectric.buildActivity(XiaoXiActivity.class).setup();
		XiaoXiActivity a = c.get();
		assertEquals("我的消息", text(a, R.id.title));
		AbPullListView list = (AbPullListView) a.findViewById(R.id.list);
		waitRows(list, 10);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("通知11", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("内容11", ((TextView) first.findViewById(R.id.neirong)).getText().toString());
		loadMore(list);
		// Twelve added plus registration's one make 13: 10 on the first page and 3 after the
		// footer.
		waitRows(list, 13); // and the welcome message of registration
		// Coming back to the screen reloads it from the first page, so the count returns to 10.
		ShopTest.comeBack(c, list);
		waitRows(list, 10);
	}

	@Test
	public void messagesOfAnUnknownUserAreRefused() throws Exception {
		// Asked for a user id that was never registered, the message list answers fail with a
		// message instead of an empty list.
		JSONObject reply = ShopTest.post("APP/User/MessageList.aspx", "userid", "999999", "Page", "1");
		assertEquals("fail", reply.getString("result"));
		assertEquals("用户不存在", reply.getString("message"));
	}

	// ---- 5. Ambassador hub and earnings ----

	@Test
	public void ambassadorHubShowsTheCodeAndListsEarnings() throws Exception {
		User u = freshUser();
		String account = "e" + u.getUsers_id();
		assertEquals("success", addMerchant(u, "1", account).getString("result"));
		String mid = String.valueOf(ShopTest.store().find("merchants", "Merchants_UserName", account).get("Merchants_id"));
		// Someone pays 100.00 at the merchant from their balance; the ambassador earns 10%.
		User payer = freshUser();
		// The payer's balance must cover the 100 order for BalancePay to succeed.
		ShopTest.userRow(payer.getUsers_id()).put("Users_balance", "500.00");
		JSONObject order = ShopTest.post("APP/Order/MerchantsOrder.aspx", "userid", payer.getUsers_id(),
				"Merchants_id", mid, "money", "100");
		// The order id comes from the first entry of the reply's info array.
		String oid = order.getJSONArray("info").getJSONObject(0).getString("id");
		JSONObject paid = ShopTest.post("APP/Order/Balance/BalancePay.aspx", "userid", payer.getUsers_id(), "orderid", oid);
		assertEquals(paid.toString(), "success", paid.getString("result"));

		// The payer logged in last, so the merchant's owner is made current before opening the
		// hub.
		ToolApplication.setUser(u);
		final XingxiangDashiActivity a = Robolectric.buildActivity(XingxiangDashiActivity.class).setup().get();
		ShopTest.waitFor("the invite code", () -> u.getInviteCode().equals(text(a, R.id.yqmtext)));
		assertOpens(a, a.findViewById(R.id.yqm), MyErWeiMaActivity.class);
		assertOpens(a, a.findViewById(R.id.quyu), QuyuActivity.class);
		assertOpens(a, a.findViewById(R.id.xianxia), XianxiaActivity.class);
		a.findViewById(R.id.shouyi).performClick();
		Intent i = next(a);
		assertEquals(ShouYiListActivity.class.getName(), i.getComponent().getClassName());
		ShouYiListActivity earnings = Robolectric.buildActivity(ShouYiListActivity.class, i).setup().get();
		AbPullListView list = (AbPullListView) earnings.findViewById(R.id.list);
		// One paid order gives exactly one earning: 10% of 100 shows as "+10.00", and its text
		// names the merchant.
		waitRows(list, 1);
		View r = list.getAdapter().getView(1, null, list);
		assertEquals("+10.00", ((TextView) r.findViewById(R.id.money)).getText().toString());
		assertTrue(((TextView) r.findViewById(R.id.content)).getText().toString().contains("店" + account));
	}

	// ---- 6. Area managers and offline merchants ----

	@Test
	public void areaManagersAndOfflineMerchantsPage() throws Exception {
		User u = freshUser();
		for (int i = 0; i < 11; i++) {
			// Eleven merchants of each state, so each list has one row beyond its first page.
			assertEquals("success", addMerchant(u, "2", "q" + u.getUsers_id() + "_" + i).getString("result"));
			assertEquals("success", addMerchant(u, "1", "x" + u.getUsers_id() + "_" + i).getString("result"));
		}
		ActivityController<QuyuActivity> qc = Robolectric.buildActivity(QuyuActivity.class).setup();
		QuyuActivity q = qc.get();
		AbPullListView ql = (AbPullListView) q.findViewById(R.id.car_list);
		waitRows(ql, 10);
		loadMore(ql);
		waitRows(ql, 11);
		// Coming back reloads from the first page, so the area list drops back to 10 rows.
		ShopTest.comeBack(qc, ql);
		waitRows(ql, 10);
		assertOpens(q, q.findViewById(R.id.xinzeng), AddQuyuActivity.class);

		ActivityController<XianxiaActivity> xc = Robolectric.buildActivity(XianxiaActivity.class).setup();
		XianxiaActivity x = xc.get();
		assertEquals("线下商户", text(x, R.id.title));
		AbPullListView xl = (AbPullListView) x.findViewById(R.id.car_list);
		waitRows(xl, 10);
		// Newest first: the last merchant added, suffix _10, heads the offline list.
		View first = xl.getAdapter().getView(1, null, xl);
		assertEquals("店x" + u.getUsers_id() + "_10", ((TextView) first.findViewById(R.id.shopname)).getText().toString());
		loadMore(xl);
		waitRows(xl, 11);
		ShopTest.comeBack(xc, xl);
		waitRows(xl, 10);
	}

	@Test
	public void addOfflineMerchantThroughThePickersThenListAndDetail() throws Exception {
		User u = freshUser();
		AddXianxiaActivity form = Robolectric.buildActivity(AddXianxiaActivity.class).setup().get();
		// Submitting an empty form only shows a toast and does not close it.
		form.findViewById(R.id.wancheng).performClick();
		assertEquals("输入项不能为空!", ShadowToast.getTextOfLatestToast());

		// Commission and category come from one-level pickers; the picked text is written into the
		// touched field.
		touch(form.findViewById(R.id.yongjin));
		pick(form, YongjinActivity.class, R.id.fenleionelist, "10%");
		assertEquals("10%", text(form, R.id.yongjin));
		touch(form.findViewById(R.id.leibie));
		pick(form, LeiBieActivity.class, R.id.fenleionelist, "酒店");
		assertEquals("酒店", text(form, R.id.leibie));

		touch(form.findViewById(R.id.sheng));
		// The region field opens ShengShiActivity, which starts its own pickers for province, city
		// and area.
		ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		ShengShiActivity region = Robolectric.buildActivity(ShengShiActivity.class, req.intent).setup().get();
		// A city before any province is refused with a prompt dialog.
		region.findViewById(R.id.secondary_classification).performClick();
		assertEquals("请先选择省", promptText());
		region.findViewById(R.id.primary_classification).performClick();
		pick(region, PrimaryClassificationActivity.class, R.id.fenleionelist, "江苏省");
		region.findViewById(R.id.secondary_classification).performClick();
		pick(region, SecondaryClassificationActivity.class, R.id.fenleitwolist, "徐州市");
		// another province drops the city, so the area waits for a new one
		region.findViewById(R.id.primary_classification).performClick();
		ShadowActivity.IntentForResult other = shadowOf(region).getNextStartedActivityForResult();
		// Hands back a different province directly with result code 41, without building a picker,
		// as the region screen's handler expects.
		shadowOf(region).receiveResult(other.intent, 41, new Intent().putExtra("yiji", "浙江省").putExtra("yijiid", "330000"));
		// The city resets to its prompt, and the area is refused with a prompt and starts no
		// picker.
		assertEquals("请选择市", text(region, R.id.leveltwo));
		region.findViewById(R.id.three_classification).performClick();
		assertEquals("请先选择市", promptText());
		assertNull(shadowOf(region).getNextStartedActivityForResult());
		// Province, city and area are picked again in order; the region screen then finishes and
		// the form shows the three names joined.
		region.findViewById(R.id.primary_classification).performClick();
		pick(region, PrimaryClassificationActivity.class, R.id.fenleionelist, "江苏省");
		region.findViewById(R.id.secondary_classification).performClick();
		pick(region, SecondaryClassificationActivity.class, R.id.fenleitwolist, "徐州市");
		region.findViewById(R.id.three_classification).performClick();
		pick(region, ThreeClassificationActivity.class, R.id.fenleitwolist, "泉山区");
		assertTrue(region.isFinishing());
		shadowOf(form).receiveResult(req.intent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
		assertEquals("江苏省徐州市泉山区", text(form, R.id.sheng));

		String account = "a" + u.getUsers_id();
		// Ids are kept as strings so each pair fits one String[][], and parsed back when the field
		// text is set.
		String[][] typed = { { "" + R.id.name, account }, { "" + R.id.pass, "654321" },
				{ "" + R.id.shangjianame, "新开小馆" }, { "" + R.id.yingyeshijian, "10:00-21:00" },
				{ "" + R.id.rimoney, "3000" }, { "" + R.id.tel2, "0516-88888888" }, { "" + R.id.money, "45" },
				{ "" + R.id.detail_address, "淮海路8号" }, { "" + R.id.hdshuoming, "开业八折" } };
		for (String[] t : typed) {
			((EditText) form.findViewById(Integer.parseInt(t[0]))).setText(t[1]);
		}
		// A complete form is posted and closes; the stored row holds the picked category and area
		// as codes and state "1", the offline state.
		form.findViewById(R.id.wancheng).performClick();
		ShopTest.waitFor("the form to close", () -> form.isFinishing());
		Map<String, Object> saved = ShopTest.store().find("merchants", "Merchants_UserName", account);
		assertEquals("2", saved.get("Class_id"));
		assertEquals("320311", saved.get("Area"));
		assertEquals("1", saved.get("Merchants_State"));

		XianxiaActivity x = Robolectric.buildActivity(XianxiaActivity.class).setup().get();
		AbPullListView xl = (AbPullListView) x.findViewById(R.id.car_list);
		waitRows(xl, 1);
		assertEquals("新开小馆", ((TextView) xl.getAdapter().getView(1, null, xl).findViewById(R.id.shopname)).getText()
				.toString());
		xl.performItemClick(null, 1, 1);
		Intent i = next(x);
		assertEquals(QuyuDetailActivity.class.getName(), i.getComponent().getClassName());
		final QuyuDetailActivity d = Robolectric.buildActivity(QuyuDetailActivity.class, i).setup().get();
		// Reopening the merchant from the offline list must show every typed and picked value.
		ShopTest.waitFor("the detail", () -> account.equals(text(d, R.id.name)));
		assertEquals("新开小馆", text(d, R.id.shangjianame));
		assertEquals("10%", text(d, R.id.yongjin));
		assertEquals("酒店", text(d, R.id.leibie));
		assertEquals("江苏省徐州市泉山区", text(d, R.id.sheng));
		assertEquals("淮海路8号", text(d, R.id.detail_address));
		assertEquals("开业八折", text(d, R.id.cont_name));

		// The same account again: the server refuses it.
		assertEquals("商户账号已存在", addMerchant(u, "1", account).getString("message"));
	}

	@Test
	public void pickersKeepTheirRowsWhenAReloadFails() {
		// Each entry: picker class, start Intent with any parent id, list id, endpoint path piece,
		// and the result extra its row tap returns.
		Object[][] pickers = {
				{ PrimaryClassificationActivity.class, new Intent(), R.id.fenleionelist, "Merchants/Province", "yiji" },
				{ SecondaryClassificationActivity.class, new Intent().putExtra("yijiid", "320000"), R.id.fenleitwolist,
						"Merchants/City", "erji" },
				{ ThreeClassificationActivity.class, new Intent().putExtra("erjiid", "320300"), R.id.fenleitwolist,
						"Merchants/Area", "sanji" },
				{ LeiBieActivity.class, new Intent(), R.id.fenleionelist, "Merchants/MerchantsClass", "leibie" },
				{ YongjinActivity.class, new Intent(), R.id.fenleionelist, "MasterImage/bili", "yiji" } };
		for (Object[] p : pickers) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) p[0], (Intent) p[1]).setup();
			final ListView list = (ListView) c.get().findViewById((Integer) p[2]);
			ShopTest.waitFor("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			// The first row's text is read before the reload fails, to compare with what the tap
			// returns afterwards.
			String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_fenlei_item))
					.getText().toString();
			String path = "APP/" + p[3] + ".aspx";
			// answer returns the endpoint's previous handler, put back in finally so later pickers
			// and tests get normal replies.
			ShopServer.Api own = ShopTest.answer(path, req -> ShopServer.fail("系统繁忙"));
			try {
				// Stopping and restarting the picker makes it ask again; the failure must show the
				// server's message as a toast.
				c.pause().stop().restart().resume();
				ShopTest.waitFor("the refusal", () -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				ShopTest.answer(path, own);
			}
			// After the failed reload the old rows must still be listed, so tapping row 0 returns
			// the text read before.
			list.performItemClick(null, 0, 0);
			assertEquals(first, shadowOf(c.get()).getResultIntent().getStringExtra((String) p[4]));
		}
	}

	@Test
	public void listsTakeASuccessWithoutAnInfoList() throws Exception {
		freshUser();
		final Map<String, Object> bare = row("result", "success", "message", "获取成功");
		// Synchronized because the replacement answers add to it while the test polls its size.
		final Set<String> asked = Collections.synchronizedSet(new HashSet<String>());
		final String[] paths = { "User/MessageList", "Comments/ProductCommentsList", "Merchants/Focus",
				"Product/ProductFocus", "Order/MyOrder", "ProOrder/MyProOrder", "Merchants/MyRedPackage",
				"Comments/MerchantsComments", "Comments/ProductComments", "MasterImage/xianxiaList" };
		Map<String, ShopServer.Api> own = new HashMap<String, ShopServer.Api>();
		try {
			for (final String p : paths) {
				// Each endpoint answers success with no info list and records that it was asked.
				own.put(p, ShopTest.answer("APP/" + p + ".aspx", req -> {
					asked.add(p);
					return bare;
				}));
			}
			Class<?>[] screens = { XiaoXiActivity.class, GoodsPinglunAllActivity.class, MyFouseActivity.class,
					MyOrderActivity.class, ShopRedBagActivity.class, PingLunManageActivity.class, QuyuActivity.class };
			for (Class<?> screen : screens) {
				@SuppressWarnings("unchecked")
				Activity a = Robolectric.buildActivity((Class<Activity>) screen, new Intent().putExtra("Product_id", "1"))
						.setup().get();
				View goods = a.findViewById(R.id.shangpin);
				// Screens with a goods tab are switched to it so their goods list is requested
				// too.
				if (goods != null) {
					goods.performClick();
				}
			}
			// The ten paths must all be requested by the seven screens; the test passes when none
			// of them fails on the bare replies.
			ShopTest.waitFor("every list's request", () -> asked.size() == paths.length);
			ShopTest.settle(500);
		} finally {
			for (Map.Entry<String, ShopServer.Api> e : own.entrySet()) {
				ShopTest.answer("APP/" + e.getKey() + ".aspx", e.getValue());
			}
		}
	}

	/** The text of the latest shown dialog_prompt. */
	private static String promptText() {
		// Searches from the newest shown dialog back and returns the first showing one that has a
		// titlename view, or null when none has.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			View t = d.isShowing() ? d.findViewById(R.id.titlename) : null;
			if (t != null) {
				return ((TextView) t).getText().toString();
			}
		}
		return null;
	}
}

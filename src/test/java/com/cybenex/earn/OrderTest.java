/*
 * Exercises the shop app's address, order, payment and comment screens end to end under
 * Robolectric, with each screen talking to the in-memory Store that ShopTest exposes. Every test
 * first makes its own user through freshUser, so balances and orders never leak between tests, and
 * where merchant data changes it works on a copied merchant from ownMerchant. The helpers read
 * pull lists through their adapters, in which position 0 is the refresh row and the last position
 * is the load-more row. Asynchronous replies are awaited with ShopTest.waitFor polling, and the
 * effects are then checked both on screen and directly in the Store rows.
 */
package com.cybenex.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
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
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybenex.earn.entity.User;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.wxapi.WXPayEntryActivity;

import shopstub.Store;

/** Addresses, orders, comments and payments, against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Counter that makes the last four digits of each generated phone distinct within one run;
	 * past 9999 the format widens to more digits.
	 */
	private static int seq;

	// ---- helpers ----

	/** Registers a new phone (SMS code, register), logs it in and gives it the balances given. */
	private static User freshUser(String balance, String points, String sharebi, String diamond) throws Exception {
		// "137" plus four random digits plus the four-digit counter gives an 11-digit number,
		// unique per call in a run and unlikely to repeat across runs that share a store.
		String phone = String.format("137%04d%04d", (int) (Math.random() * 10000), ++seq);
		// The SMS code is taken from the reply's message text by dropping every non-digit
		// character, so the message must hold no other digits.
		String code = ShopTest.post("APP/User/TelCode.aspx", "tel", phone).getString("message").replaceAll("\\D", "");
		JSONObject reg = ShopTest.post("APP/User/registered.aspx", "TelCode", code, "Users_pwd", "123456",
				"Users_name", phone);
		// The whole reply is the assertion message, so a failed registration shows what the server
		// said.
		assertEquals(reg.toString(), "success", reg.getString("result"));
		User u = ShopTest.login(phone);
		set(u, "Users_balance", balance, "Users_points", points, "Users_sharebi", sharebi, "Users_diamond", diamond);
		return u;
	}

	/**
	 * Takes alternating key, value arguments; a trailing key with no value is skipped by the loop
	 * bound i + 1 < length.
	 */
	private static void set(User u, String... keysAndValues) {
		Store store = ShopTest.store();
		// Holding the store's lock makes the batch of puts one step with respect to other code
		// that locks the same store.
		synchronized (store) {
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				store.user(u.getUsers_id()).put(keysAndValues[i], keysAndValues[i + 1]);
			}
		}
	}

	private static String held(User u, String key) {
		// String.valueOf turns a missing key into the text "null", so a failed assertion shows
		// that the column is absent.
		return String.valueOf(ShopTest.userRow(u.getUsers_id()).get(key));
	}

	/** An unpaid product order made through BuyNow: 坚果礼盒 × 1, ¥59.00 + ¥10.00 postage, 50 points. */
	private static JSONObject buyNow(User u) throws Exception {
		// With postage the order totals 69.00, which is the amount every later balance, diamond
		// and share-coin check subtracts.
		JSONObject r = ShopTest.post("APP/ProOrder/BuyShopping.aspx", "userid", u.getUsers_id(), "Name", "张三", "Tel",
				"13900000000", "Address", "江苏省徐州市泉山区湖东路1号", "Content", "", "Product_id", "2", "number", "1",
				"money", "59.00", "Jifen", "50", "Merchants_id", "1", "ProductType", "1kg装");
		assertEquals(r.toString(), "success", r.getString("result"));
		// The created order (its id, money and odserNumber) is the first element of the reply's
		// info array.
		return r.getJSONArray("info").getJSONObject(0);
	}

	/** A merchant of this test's own (a copy of merchant 1), so its rating and turnover are ours to change. */
	private static String ownMerchant(String name) {
		Store store = ShopTest.store();
		synchronized (store) {
			// The seeded merchant row is copied into a new map, so changing name, id and state
			// here never alters merchant 1 itself.
			Map<String, Object> m = new LinkedHashMap<String, Object>(store.find("merchants", "Merchants_id", "1"));
			// The id is taken and the row added under one lock, so two callers cannot receive the
			// same next id.
			String id = store.nextId("merchants", "Merchants_id");
			m.put("Merchants_id", id);
			m.put("Merchants_Name", name);
			m.put("Merchants_UserName", "order" + id);
			// not a public or recommended shop, so the merchant lists of other tests stay as seeded
			m.put("Merchants_State", "0");
			m.put("recommended", "0");
			store.table("merchants").add(m);
			return id;
		}
	}

	private static JSONObject merchantOrder(User u, String merchant, String money) throws Exception {
		// Creates an unpaid merchant order of the given amount; amount and merchant go straight
		// into the request.
		JSONObject r = ShopTest.post("APP/Order/MerchantsOrder.aspx", "userid", u.getUsers_id(), "Merchants_id",
				merchant, "money", money);
		assertEquals(r.toString(), "success", r.getString("result"));
		return r.getJSONArray("info").getJSONObject(0);
	}

	private static Map<String, Object> order(String table, String id) {
		return ShopTest.store().find(table, "id", id);
	}

	/** SelectPayGoodActivity opened as OrderDetailActivity opens it. */
	private static Activity payScreen(JSONObject o) throws Exception {
		// Passes the same three extras the order detail screen passes, so the pay screen loads the
		// order as it would in the app.
		Intent i = new Intent().putExtra("money", o.getString("money")).putExtra("orderid", o.getString("id"))
				.putExtra("number", o.getString("odserNumber"));
		return Robolectric.buildActivity(SelectPayGoodActivity.class, i).setup().get();
	}

	private static int rows(ListView list) {
		// Subtracts the refresh header and the load-more footer; an adapter-less list counts as
		// zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static void waitRows(ListView list, int n) {
		// Polls until the list shows exactly n data rows, so it also catches a list that
		// overshoots.
		ShopTest.waitFor(n + " rows", () -> rows(list) == n);
	}

	private static void loadMore(ListView list) {
		ListAdapter a = list.getAdapter();
		// The last adapter position is the load-more row; clicking its view asks for the next
		// page.
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	private static void refresh(ListView list) {
		// Position 0 is the refresh row; clicking it reloads the list from page 1.
		list.getAdapter().getView(0, null, list).performClick();
	}

	/** The view of data row i (0-based) of a pull list. */
	private static View row(ListView list, int i) {
		// Data rows sit one position after the refresh header, so data row 0 is adapter position
		// 1.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		// Pops the next started intent from the shadow, so each call consumes one start and a
		// second call sees the start after it.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent opened(Activity a, Class<?> screen) {
		Intent i = next(a);
		assertNotNull("nothing opened", i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void waitToast(String text) {
		// Compares only the latest toast, so an older toast with the same text still satisfies the
		// wait unless ShadowToast is reset.
		ShopTest.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- 1. Addresses ----

	@Test
	public void addressesPageAddEditSetDefaultAndDelete() throws Exception {
		User u = freshUser("0.00", "0", "0.00", "0");
		String me = u.getUsers_id();
		// Eleven addresses make one full page of ten plus one row for load more to fetch; the
		// eleventh reuses the first phone number since i % 10 wraps.
		for (int i = 0; i < 11; i++) {
			assertEquals("success", ShopTest.post("APP/User/AddAddress.aspx", "userid", me, "Name", "收货人" + i, "Tel",
					"1390000000" + (i % 10), "Address", "江苏省徐州市鼓楼区", "Detail", "中山路" + i + "号", "State", "0")
					.getString("result"));
		}
		ActivityController<AddressManagerActivity> c = Robolectric.buildActivity(AddressManagerActivity.class).setup();
		AddressManagerActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.list);
		waitRows(list, 10);
		loadMore(list);
		waitRows(list, 11);

		// add one, made the default, with the region from the picker
		a.findViewById(R.id.xinzeng).performClick();
		// The intent the list started is used to build the form, so the form gets whatever extras
		// the list put in it.
		Activity add = Robolectric.buildActivity(Public_Address_Activity.class, opened(a, Public_Address_Activity.class))
				.setup().get();
		((EditText) add.findViewById(R.id.name)).setText("李四");
		((EditText) add.findViewById(R.id.phone)).setText("13911112222");
		((EditText) add.findViewById(R.id.detail)).setText("湖东路8号");
		add.findViewById(R.id.shengshi).performClick();
		// The region picker is started for a result, and the result is fed back by hand because
		// the picker screen is never run.
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(ShengShiActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(add).receiveResult(pick.intent, 43, new Intent().putExtra("shengname", "江苏省")
				.putExtra("shiname", "徐州市").putExtra("quname", "泉山区"));
		assertEquals("江苏省徐州市泉山区", text(add, R.id.shengshi));
		((CheckBox) add.findViewById(R.id.shechengmoren)).setChecked(true);
		add.findViewById(R.id.baocun).performClick();
		ShopTest.waitFor("the form to close", add::isFinishing);
		Map<String, Object> added = ShopTest.store().find("addresses", "Tel", "13911112222");
		assertEquals("李四", added.get("Name"));
		assertEquals("湖东路8号", added.get("Detail"));
		// State "1" marks the default address, set from the checked box.
		assertEquals("1", added.get("State"));

		// back on the list, which reloads page 1 (a frame before the reply lays out its rows at once): the new
		// one first, marked default
		ShopTest.comeBack(c, list);
		ListView list2 = list;
		// The reload lays out rows before the reply arrives, so the wait also checks that the
		// first row is the new address and not a stale one.
		ShopTest.waitFor("the reload", () -> rows(list2) == 10 && "李四".equals(text(row(list2, 0), R.id.name)));
		assertTrue(((RadioButton) row(list2, 0).findViewById(R.id.xuanzemorendizhi)).isChecked());

		// edit it
		row(list2, 0).findViewById(R.id.binaji).performClick();
		Intent edit = opened(a, Public_Address_Activity.class);
		assertEquals("xiugai", edit.getStringExtra("kinds"));
		Activity form = Robolectric.buildActivity(Public_Address_Activity.class, edit).setup().get();
		assertEquals("13911112222", text(form, R.id.phone));
		((EditText) form.findViewById(R.id.name)).setText("李四四");
		form.findViewById(R.id.baocun).performClick();
		ShopTest.waitFor("the edit to close", form::isFinishing);
		// The same row map found earlier is read again, so these checks pass only if the edit
		// updated that stored row rather than adding another.
		assertEquals("李四四", added.get("Name"));
		assertEquals("1", added.get("State"));

		// another becomes the default: the list marks only that one
		View second = row(list2, 1);
		second.findViewById(R.id.xuanzemorendizhi).performClick();
		ShopTest.waitFor("the new default", () -> ((RadioButton) row(list2, 1).findViewById(R.id.xuanzemorendizhi))
				.isChecked());
		// Exactly one radio button is checked after the switch: row 1's; every other row,
		// including the earlier default at row 0, must be clear.
		for (int i = 0; i < rows(list2); i++) {
			assertEquals("row " + i, i == 1, ((RadioButton) row(list2, i).findViewById(R.id.xuanzemorendizhi))
					.isChecked());
		}
		// Choosing a new default cleared the old default's State in the Store.
		assertEquals("0", added.get("State"));

		// delete one after the confirm dialog
		String gone = text(row(list2, 2), R.id.name);
		row(list2, 2).findViewById(R.id.shanchu).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.queding).performClick();
		// Page 1 held ten rows, so one deletion leaves nine.
		waitRows(list2, 9);
		// Eleven seeded plus one added from the form is twelve; after the deletion eleven remain
		// for this user.
		assertEquals(11, ShopTest.store().where("addresses", "Users_id", me).size());
		for (Map<String, Object> r : ShopTest.store().where("addresses", "Users_id", me)) {
			assertFalse(gone.equals(r.get("Name")));
		}
	}

	@Test
	public void addressFormRefusesEmptyFields() throws Exception {
		User u = freshUser("0.00", "0", "0.00", "0");
		Intent i = new Intent().putExtra("kinds", "xinzeng");
		// Only the name is filled, so the form must refuse to save with a toast and stay open.
		Activity add = Robolectric.buildActivity(Public_Address_Activity.class, i).setup().get();
		((EditText) add.findViewById(R.id.name)).setText("王五");
		add.findViewById(R.id.baocun).performClick();
		waitToast("输入项不能为空!");
		assertFalse(add.isFinishing());
		assertTrue(ShopTest.store().where("addresses", "Users_id", u.getUsers_id()).isEmpty());
	}

	// ---- 2. Balance, diamond and share-coin payments ----

	@Test
	public void payProductOrderFromBalanceShowsPaidInMyOrders() throws Exception {
		User u = freshUser("200.00", "1000", "0.00", "0");
		JSONObject o = buyNow(u);
		Activity pay = payScreen(o);
		// 59.00 plus 10.00 postage shows as ￥69.00 with the 50 points beside it.
		ShopTest.waitFor("the order's amount", () -> text(pay, R.id.shanpinprice).equals("￥69.00+50积分"));
		pay.findViewById(R.id.zhifu).performClick();
		ShopTest.waitFor("the payment", pay::isFinishing);
		// 200.00 − 69.00 = 131.00 and 1000 − 50 = 950 points.
		assertEquals("131.00", held(u, "Users_balance"));
		assertEquals("950", held(u, "Users_points"));
		assertEquals("1", order("orders", o.getString("id")).get("State"));
		// payState records which way the order was paid; 3 is the value the balance payment
		// writes.
		assertEquals("3", order("orders", o.getString("id")).get("payState"));

		// After paying, the screen opens the order list with type "order", which shows the product
		// tab.
		Intent mine = opened(pay, MyOrderActivity.class);
		assertEquals("order", mine.getStringExtra("type"));
		Activity orders = Robolectric.buildActivity(MyOrderActivity.class, mine).setup().get();
		ListView goods = (ListView) orders.findViewById(R.id.list);
		assertEquals(View.VISIBLE, goods.getVisibility());
		waitRows(goods, 1);
		assertEquals("已支付", text(row(goods, 0), R.id.state));
		assertEquals("订单编号：" + o.getString("odserNumber"), text(row(goods, 0), R.id.ordernum));
	}

	@Test
	public void payWithDiamondsAndShareCoins() throws Exception {
		User u = freshUser("0.00", "1000", "100.00", "70");
		JSONObject first = buyNow(u);
		Activity pay = payScreen(first);
		// Selects diamonds; 70 diamonds − 69 for the order leaves 1, and the order's payState
		// becomes 5.
		pay.findViewById(R.id.huodaoly).performClick();
		pay.findViewById(R.id.zhifu).performClick();
		ShopTest.waitFor("the diamond payment", pay::isFinishing);
		assertEquals("1", held(u, "Users_diamond"));
		assertEquals("5", order("orders", first.getString("id")).get("payState"));

		JSONObject second = buyNow(u);
		Activity pay2 = payScreen(second);
		// Share coins 100.00 − 69.00 = 31.00 with payState 4; points fall by 50 per order, 1000 −
		// 100 = 900.
		pay2.findViewById(R.id.fenxiangly).performClick();
		pay2.findViewById(R.id.zhifu).performClick();
		ShopTest.waitFor("the share-coin payment", pay2::isFinishing);
		assertEquals("31.00", held(u, "Users_sharebi"));
		assertEquals("4", order("orders", second.getString("id")).get("payState"));
		assertEquals("900", held(u, "Users_points"));
	}

	@Test
	public void tooLittleBalanceDiamondsOrShareCoinsChangesNothing() throws Exception {
		// Each funding source is below 69.00 (10.00 balance, 3 diamonds, 5.00 share coins), so
		// every way of paying must be refused.
		User u = freshUser("10.00", "1000", "5.00", "3");
		JSONObject o = buyNow(u);
		Activity pay = payScreen(o);
		Object[][] ways = { { R.id.yuely, "余额不足" }, { R.id.huodaoly, "钻石不足" }, { R.id.fenxiangly, "分享币不足" } };
		// Tries the three ways in turn on one screen; each toast text differs, so each wait
		// matches only its own refusal.
		for (Object[] w : ways) {
			pay.findViewById((Integer) w[0]).performClick();
			pay.findViewById(R.id.zhifu).performClick();
			waitToast((String) w[1]);
		}
		// The screen stays open, the order stays unpaid and neither money nor points move, as no
		// refusal charges anything.
		assertFalse(pay.isFinishing());
		assertEquals("0", order("orders", o.getString("id")).get("State"));
		assertEquals("10.00", held(u, "Users_balance"));
		assertEquals("3", held(u, "Users_diamond"));
		assertEquals("5.00", held(u, "Users_sharebi"));
		assertEquals("1000", held(u, "Users_points"));
	}

	// ---- 3. WeChat Pay ----

	@Test
	public void weChatPayAnswersNotPaid() throws Exception {
		User u = freshUser("500.00", "1000", "0.00", "0");
		JSONObject o = buyNow(u);
		Activity pay = payScreen(o);
		pay.findViewById(R.id.weixinly).performClick();
		pay.findViewById(R.id.zhifu).performClick();
		// The pay screen answers asynchronously, so the wait peeks without consuming the started
		// intent that opened() checks next.
		ShopTest.waitFor("WeChat's answer", () -> shadowOf(pay).peekNextStartedActivity() != null);
		// The pay screen records in a shared static that the WeChat flow came from an order, which
		// the answer screen can read.
		assertEquals("order", Consts.WeIXinCome);
		Intent answer = opened(pay, WXPayEntryActivity.class);
		Activity wx = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		// WeChat reports the payment as not made, so the answer screen shows failure.
		assertEquals("支付失败", text(wx, R.id.title));
		wx.findViewById(R.id.queding).performClick();
		assertTrue(wx.isFinishing());
		// Closing the failure dialog opens no further screen, and the order and balance are
		// untouched.
		assertNull(next(wx));
		assertEquals("0", order("orders", o.getString("id")).get("State"));
		assertEquals("500.00", held(u, "Users_balance"));
	}

	// ---- 4. Pay a merchant ----

	@Test
	public void payMerchantFromBalanceThenSeeTheOrder() throws Exception {
		User u = freshUser("300.00", "0", "0.00", "0");
		String shop = ownMerchant("买单测试店");
		// The pay-a-merchant screen takes the amount as text and the merchant id from the intent.
		Intent i = new Intent().putExtra("money", "88.50").putExtra("id", shop);
		Activity pay = Robolectric.buildActivity(SelectPayActivity.class, i).setup().get();
		pay.findViewById(R.id.zhifu).performClick();
		ShopTest.waitFor("the payment", pay::isFinishing);
		// 300.00 − 88.50 = 211.50.
		assertEquals("211.50", held(u, "Users_balance"));

		Intent mine = opened(pay, MyOrderActivity.class);
		Activity orders = Robolectric.buildActivity(MyOrderActivity.class, mine).setup().get();
		// Merchant orders live in car_list, separate from the product orders list.
		ListView list = (ListView) orders.findViewById(R.id.car_list);
		waitRows(list, 1);
		assertEquals("买单测试店", text(row(list, 0), R.id.shopname));
		assertEquals("已支付", text(row(list, 0), R.id.state));
		// Position 1 is the first data row, after the refresh header.
		list.performItemClick(null, 1, 1);
		Intent detail = opened(orders, MerchantOrderDetailctivity.class);
		assertEquals(shop, detail.getStringExtra("merchant_id"));
		Activity d = Robolectric.buildActivity(MerchantOrderDetailctivity.class, detail).setup().get();
		ShopTest.waitFor("the detail", () -> "买单测试店".equals(text(d, R.id.text2)));
		// The detail intent carries the merchant order's id, used here to fetch its Store row.
		Map<String, Object> row = order("merchantorders", detail.getStringExtra("id"));
		assertEquals(u.getUsers_id(), row.get("Users_id"));
		assertEquals("订单编号：" + row.get("odserNumber"), text(d, R.id.text3));
		assertEquals("订单状态：已支付", text(d, R.id.orderstate));
		assertEquals("支付方式：余额支付", text(d, R.id.paystate));
		assertEquals("消费金额：￥88.50", text(d, R.id.text25));
		// Paying also adds the amount to the merchant's turnover; this merchant is new, so its
		// turnover is exactly 88.50.
		assertEquals("88.50", ShopTest.store().find("merchants", "Merchants_id", shop).get("Merchants_turnover"));
	}

	@Test
	public void merchantPaymentRefusesABadAmountOrTooFewShareCoins() throws Exception {
		User u = freshUser("0.00", "0", "1.00", "0");
		String shop = ownMerchant("拒付测试店");
		Activity bad = Robolectric.buildActivity(SelectPayActivity.class,
				new Intent().putExtra("money", "12a").putExtra("id", shop)).setup().get();
		bad.findViewById(R.id.zhifu).performClick();
		waitToast("请输入正确的金额");
		assertTrue(ShopTest.store().where("merchantorders", "Users_id", u.getUsers_id()).isEmpty());

		Activity pay = Robolectric.buildActivity(SelectPayActivity.class,
				new Intent().putExtra("money", "20").putExtra("id", shop)).setup().get();
		// 20 share coins are needed but the user holds only 1.00.
		pay.findViewById(R.id.fenxiangly).performClick();
		pay.findViewById(R.id.zhifu).performClick();
		waitToast("分享币不足");
		// Clears the toast history so the next wait needs a fresh toast rather than matching the
		// first one.
		ShadowToast.reset();
		pay.findViewById(R.id.zhifu).performClick();
		waitToast("分享币不足");
		// Two refused attempts leave exactly one unpaid merchant order, so the second attempt does
		// not add another row.
		assertEquals(1, ShopTest.store().where("merchantorders", "Users_id", u.getUsers_id()).size());
		assertEquals("0", ShopTest.store().where("merchantorders", "Users_id", u.getUsers_id()).get(0).get("State"));
		assertEquals("1.00", held(u, "Users_sharebi"));
	}

	// ---- 5. Top up ----

	@Test
	public void topUpAnswersNotPaidAndTheBalanceStays() throws Exception {
		User u = freshUser("12.00", "0", "0.00", "0");
		// The top-up screen is opened with no intent extras.
		Activity top = Robolectric.buildActivity(ChongZhiActivity.class).setup().get();
		top.findViewById(R.id.zhifu).performClick();
		// An empty amount is refused with a toast before any payment starts.
		waitToast("请输入充值金额");

		((EditText) top.findViewById(R.id.inputmoney)).setText("50");
		top.findViewById(R.id.zhifu).performClick();
		ShopTest.waitFor("WeChat's answer", () -> shadowOf(top).peekNextStartedActivity() != null);
		// The shared static now says the WeChat flow came from a top-up rather than an order.
		assertEquals("chongzhi", Consts.WeIXinCome);
		Activity wx = Robolectric.buildActivity(WXPayEntryActivity.class, opened(top, WXPayEntryActivity.class))
				.setup().get();
		assertEquals("支付失败", text(wx, R.id.title));

		// The Alipay route also reports failure, by toast rather than a separate screen.
		top.findViewById(R.id.zhifubaoly).performClick();
		top.findViewById(R.id.zhifu).performClick();
		waitToast("支付失败");
		assertFalse(top.isFinishing());
		assertEquals("12.00", held(u, "Users_balance"));
		// Every recharge row made by the attempts stays in state "0"; none counted as paid.
		for (Map<String, Object> r : ShopTest.store().where("recharges", "Users_id", u.getUsers_id())) {
			assertEquals("0", r.get("State"));
		}
	}

	// ---- 6. My orders ----

	@Test
	public void myOrdersPageAndTheDetailLeadsToPayOrComment() throws Exception {
		// Points are set high enough for eleven orders of 50 points each.
		User u = freshUser("500.00", "10000", "0.00", "0");
		JSONObject paid = buyNow(u);
		String shop = ownMerchant("订单测试店");
		// Makes eleven product orders (the paid one plus ten) and eleven merchant orders (amounts
		// 10 to 19, then 30), so each list needs a second page.
		for (int i = 0; i < 10; i++) {
			buyNow(u);
			merchantOrder(u, shop, "1" + i);
		}
		merchantOrder(u, shop, "30");
		// The first product order is paid directly through the server endpoint, without the pay
		// screen.
		assertEquals("success", ShopTest.post("APP/ProOrder/Balance/BalancePay.aspx", "userid", u.getUsers_id(),
				"orderid", paid.getString("id")).getString("result"));

		Activity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView merchants = (ListView) a.findViewById(R.id.car_list);
		ListView goods = (ListView) a.findViewById(R.id.list);
		waitRows(merchants, 10);
		loadMore(merchants);
		waitRows(merchants, 11);
		// The product tab list becomes visible when shangpin is clicked, and only then is it
		// checked for rows.
		a.findViewById(R.id.shangpin).performClick();
		assertEquals(View.VISIBLE, goods.getVisibility());
		waitRows(goods, 10);
		loadMore(goods);
		waitRows(goods, 11);

		// the newest (unpaid) order: lines, address, state, 去支付
		goods.performItemClick(null, 1, 1);
		Activity d = Robolectric.buildActivity(OrderDetailActivity.class, opened(a, OrderDetailActivity.class))
				.setup().get();
		ShopTest.waitFor("the detail", () -> "去支付".equals(text(d, R.id.queren)));
		assertEquals("张三", text(d, R.id.receiver_name));
		assertEquals("江苏省徐州市泉山区湖东路1号", text(d, R.id.receiver_address));
		assertEquals("支付方式：未支付", text(d, R.id.paytype));
		assertEquals("￥69.00+50积分", text(d, R.id.hejimoney));
		ListView lines = (ListView) d.findViewById(R.id.list);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("坚果礼盒", text(lines.getAdapter().getView(0, null, lines), R.id.shopname));
		d.findViewById(R.id.queren).performClick();
		Intent pay = opened(d, SelectPayGoodActivity.class);
		// The detail passes the 69.00 total to the pay screen, the same money that buyNow's reply
		// holds.
		assertEquals("69.00", pay.getStringExtra("money"));

		// the paid one, last: 去评论
		goods.performItemClick(null, 11, 11);
		Intent paidDetail = opened(a, OrderDetailActivity.class);
		assertEquals(paid.getString("id"), paidDetail.getStringExtra("goodsId"));
		Activity d2 = Robolectric.buildActivity(OrderDetailActivity.class, paidDetail).setup().get();
		ShopTest.waitFor("the paid detail", () -> "去评论".equals(text(d2, R.id.queren)));
		assertEquals("支付方式：余额支付", text(d2, R.id.paytype));
		d2.findViewById(R.id.queren).performClick();
		Intent comment = opened(d2, GoToPingLunActivity.class);
		// The comment screen is told it comes from an order and gets the product id and the order
		// id.
		assertEquals("order", comment.getStringExtra("comef"));
		assertEquals("2", comment.getStringExtra("Product_id"));
		assertEquals(paid.getString("id"), comment.getStringExtra("shopping"));
	}

	// ---- 7. Comments ----

	@Test
	public void commentOnAMerchantPurchaseAndAProductLine() throws Exception {
		User u = freshUser("500.00", "1000", "0.00", "0");
		String shop = ownMerchant("评价测试店");
		// Pays a 66 merchant order and one product order by balance, so each comments tab has one
		// paid row.
		JSONObject m = merchantOrder(u, shop, "66");
		assertEquals("success", ShopTest.post("APP/Order/Balance/BalancePay.aspx", "userid", u.getUsers_id(),
				"orderid", m.getString("id")).getString("result"));
		JSONObject p = buyNow(u);
		assertEquals("success", ShopTest.post("APP/ProOrder/Balance/BalancePay.aspx", "userid", u.getUsers_id(),
				"orderid", p.getString("id")).getString("result"));

		Activity a = Robolectric.buildActivity(PingLunManageActivity.class).setup().get();
		ListView merchants = (ListView) a.findViewById(R.id.car_list);
		waitRows(merchants, 1);
		View r = row(merchants, 0);
		assertEquals("评价测试店", text(r, R.id.shopname));
		// A row not yet commented shows its comment button.
		assertEquals(View.VISIBLE, r.findViewById(R.id.gotopinglun).getVisibility());
		r.findViewById(R.id.gotopinglun).performClick();
		Intent go = opened(a, GoToPingLunActivity.class);
		assertEquals("merchant", go.getStringExtra("comef"));
		Activity write = Robolectric.buildActivity(GoToPingLunActivity.class, go).setup().get();
		((RatingBar) write.findViewById(R.id.pingfenrating)).setRating(4.0f);
		((EditText) write.findViewById(R.id.content)).setText("服务周到");
		write.findViewById(R.id.xinzeng).performClick();
		ShopTest.waitFor("the comment to be posted", write::isFinishing);

		refresh(merchants);
		// After the refresh the row shows the comment text, and the comment button is hidden.
		ShopTest.waitFor("the commented row", () -> rows(merchants) == 1
				&& "服务周到".equals(text(row(merchants, 0), R.id.content)));
		assertEquals(View.GONE, row(merchants, 0).findViewById(R.id.gotopinglun).getVisibility());
		assertEquals(4.0f, ((RatingBar) row(merchants, 0).findViewById(R.id.pingfenrating)).getRating(), 0.01);
		// The merchant's rating column holds the one comment's rating, 4.0, since this merchant
		// has no other comments.
		assertEquals("4.0", ShopTest.store().find("merchants", "Merchants_id", shop).get("xing"));

		// the product tab lists the paid line; its comment goes to the product
		a.findViewById(R.id.shangpin).performClick();
		ListView goods = (ListView) a.findViewById(R.id.list);
		waitRows(goods, 1);
		assertEquals("坚果礼盒", text(row(goods, 0), R.id.shopname));
		row(goods, 0).findViewById(R.id.gotopinglun).performClick();
		Activity write2 = Robolectric.buildActivity(GoToPingLunActivity.class, opened(a, GoToPingLunActivity.class))
				.setup().get();
		((RatingBar) write2.findViewById(R.id.pingfenrating)).setRating(5.0f);
		((EditText) write2.findViewById(R.id.content)).setText("很好吃");
		write2.findViewById(R.id.xinzeng).performClick();
		ShopTest.waitFor("the product comment", write2::isFinishing);
		// Commenting on a product line moves its order to State "2".
		assertEquals("2", order("orders", p.getString("id")).get("State"));
		// The product's public comment list shows the new comment first on page 1.
		JSONObject all = ShopTest.post("APP/Comments/ProductCommentsList.aspx", "Product_id", "2", "Page", "1");
		assertEquals("很好吃", all.getJSONArray("info").getJSONObject(0).getString("Content"));
	}

	@Test
	public void anEmptyCommentIsRefusedAndTheScreenStays() throws Exception {
		User u = freshUser("500.00", "0", "0.00", "0");
		String shop = ownMerchant("空评测试店");
		JSONObject m = merchantOrder(u, shop, "18");
		ShopTest.post("APP/Order/Balance/BalancePay.aspx", "userid", u.getUsers_id(), "orderid", m.getString("id"));
		// Extras are built by hand as the comments list would pass them, with no text or rating
		// filled in afterwards.
		Intent go = new Intent().putExtra("comef", "merchant").putExtra("merchantid", shop).putExtra("shopping",
				m.getString("id")).putExtra("name", "云龙湖茶餐厅").putExtra("money", "18.00").putExtra("image", "m1.jpg");
		Activity write = Robolectric.buildActivity(GoToPingLunActivity.class, go).setup().get();
		write.findViewById(R.id.xinzeng).performClick();
		waitToast("请输入评论内容");
		assertFalse(write.isFinishing());
		// No comment row exists for this order, so the refusal sent nothing.
		assertTrue(ShopTest.store().where("comments", "shoppingID", m.getString("id")).isEmpty());
	}
}

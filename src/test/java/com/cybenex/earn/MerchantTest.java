/*
 * Drives the merchant screens with Robolectric against the shared store and endpoints reached
 * through ShopTest's static helpers. Each test builds real activities, clicks their views, waits
 * for the asynchronous replies, then checks what the screen shows, which activity it started and
 * which store rows changed. Tests that add store rows do so under the store's lock and remove them
 * in a finally block, so other tests reading the same tables see the seeded data only. The
 * controller field is set by main(), so returnFrom and the lifecycle calls on it work only after
 * main() has run in that test.
 */
package com.cybenex.earn;

import static com.cybenex.earn.ShopTest.login;
import static com.cybenex.earn.ShopTest.post;
import static com.cybenex.earn.ShopTest.settle;
import static com.cybenex.earn.ShopTest.store;
import static com.cybenex.earn.ShopTest.userRow;
import static com.cybenex.earn.ShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import shopstub.Store;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.popwindow.ExpandTabView;

/** Merchants: the Home, Near and Pay tabs, city choice, merchant detail, sign-in and red packets. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

	/**
	 * Source of the random part of each new phone number in freshUser, so repeated registrations
	 * get distinct numbers.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Set by main() and reused by returnFrom and the tests that restart or re-deliver intents to
	 * the same MainActivity.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * The logged-in user is static on ToolApplication, so it is cleared before every test; each
	 * test starts logged out unless it calls freshUser or setUser.
	 */
	@Before
	public void loggedOut() {
		ToolApplication.setUser(null);
	}

	// ---- jobs ----

	@Test
	public void homeShowsBannerCountTilesAndRecommendedMerchants() {
		// Declared outside the try so the checks after the finally block can still use them.
		MainActivity main;
		View home;
		// a goods tile tapped before the tiles' reply opens nothing
		Runnable tiles = ShopTest.hold("APP/Product/ProductClassHome.aspx");
		// The finally block runs the Runnable from hold, so whatever hold set up on the tiles
		// endpoint is undone even if building the activity or the click throws.
		try {
			main = main();
			home = tab(main, 1);
			home.findViewById(R.id.layout1).performClick();
		} finally {
			tiles.run();
		}
		// The tile was tapped while its data had not arrived, so no activity may have been
		// started.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Read after the endpoint is released; the expected banner text embeds this row count,
		// e.g. 5 rows in users yield the number 5 in the text.
		final int users = store().table("users").size();
		waitFor("the member count", () -> text(home, R.id.txt).equals("会员总人数：" + users + "，每日九点商家发放红包"));
		waitFor("the banner", () -> ((android.view.ViewGroup) home.findViewById(R.id.ad_ll)).getChildCount() > 0);
		waitFor("the tiles", () -> text(home, R.id.text1).length() > 0 && text(home, R.id.text5).length() > 0);
		ListView list = (ListView) home.findViewById(R.id.tuijianlist);
		// Waits for exactly two rows rather than any adapter, so a partly loaded or different list
		// fails the test.
		waitFor("the recommended merchants", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("云龙湖茶餐厅", name(list.getAdapter(), 0));
		clickRow(list, 0);
		// The first recommended row must open the detail for merchant id "1".
		Intent detail = next(main, MerchantDetailctivity.class);
		assertEquals("1", detail.getStringExtra("id"));
		home.findViewById(R.id.fujin).performClick();
		// The tab shortcut restarts MainActivity; handing that intent to controller.newIntent
		// delivers it to the same instance, which must then check the matching tab button.
		controller.newIntent(next(main, MainActivity.class));
		assertEquals(R.id.tab2, ((RadioGroup) main.findViewById(R.id.group)).getCheckedRadioButtonId());
		home.findViewById(R.id.jifen).performClick();
		controller.newIntent(next(main, MainActivity.class));
		assertEquals(R.id.tab4, ((RadioGroup) main.findViewById(R.id.group)).getCheckedRadioButtonId());
	}

	@Test
	public void signInOpensLoginWhenLoggedOutAndRaisesPointsOnceADay() throws Exception {
		MainActivity main = main();
		View home = tab(main, 1);
		// Logged out, the sign-in button must go to the login screen instead of posting.
		home.findViewById(R.id.qiandao).performClick();
		next(main, LoginActivity.class);
		User user = freshUser();
		// String.valueOf reads the points whatever type the row holds, so the later string
		// comparisons work.
		long points = Long.parseLong(String.valueOf(userRow(user.getUsers_id()).get("Users_points")));
		home.findViewById(R.id.qiandao).performClick();
		assertEquals("签到成功，积分+10", dialogTitle());
		assertEquals(String.valueOf(points + 10), userRow(user.getUsers_id()).get("Users_points"));
		// Clears the first dialog so dialogTitle waits for the second one rather than reading the
		// old title.
		ShadowAlertDialog.reset();
		home.findViewById(R.id.qiandao).performClick();
		assertEquals("今日已签到", dialogTitle());
		// A second sign-in on the same day shows a different title and leaves the points unchanged
		// at points + 10.
		assertEquals(String.valueOf(points + 10), userRow(user.getUsers_id()).get("Users_points"));
	}

	@Test
	public void chosenCityShowsAndTheNextRequestsUseIt() {
		MainActivity main = main();
		View home = tab(main, 1);
		ListView list = (ListView) home.findViewById(R.id.tuijianlist);
		// Waiting for the first city's list first means the later count of 1 cannot be matched by
		// this earlier reply.
		waitFor("Xuzhou's merchants", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		home.findViewById(R.id.city).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), pick.intent.getComponent().getClassName());
		// A one-character filter must narrow the city list to exactly one row, which chooseCity
		// asserts.
		Intent chosen = chooseCity(pick.intent, "南", "南京市");
		assertEquals("320100", chosen.getStringExtra("cityid"));
		// The result arrives after a restart, as on a device, so the screen must keep the new city
		// across its own onStart.
		returnFrom(pick, chosen);
		assertEquals("南京市", text(home, R.id.cityname));
		waitFor("Nanjing's merchants", () -> list.getAdapter().getCount() == 1
				&& "玄武湖咖啡".equals(name(list.getAdapter(), 0)));

		View near = showTab(main, 2);
		ListView merchants = (ListView) near.findViewById(R.id.car_list);
		waitFor("Xuzhou's shops", () -> data(merchants).getCount() == 3);
		near.findViewById(R.id.city).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult();
		// An empty filter leaves the full list, and chooseCity scans every row for the city name.
		returnFrom(pick, chooseCity(pick.intent, "", "南京市"));
		assertEquals("南京市", text(near, R.id.cityname));
		waitFor("Nanjing's shops", () -> names(merchants).toString().equals("[玄武湖咖啡]"));
		ExpandTabView tabs = (ExpandTabView) near.findViewById(R.id.expandtab_view);
		waitFor("Nanjing's districts", () -> rows(tabs, 0).equals("[全城, 玄武区, 秦淮区]"));
		pick(tabs, 0, "秦淮区");
		// The district list is expected to be empty after picking that district, showing the
		// filter reaches the request.
		waitFor("the district's merchants", () -> names(merchants).isEmpty());
	}

	@Test
	public void nearPagesWithLoadMore() {
		// The twelve copies plus the three seeded shops of that city give 15 rows: page 1 shows 10
		// and page 2 brings the total to 15.
		List<Map<String, Object>> extra = addMerchants(12);
		try {
			MainActivity main = main();
			View near = showTab(main, 2);
			ListView list = (ListView) near.findViewById(R.id.car_list);
			waitFor("page 1", () -> data(list).getCount() == 10);
			ExpandTabView tabs = (ExpandTabView) near.findViewById(R.id.expandtab_view);
			pick(tabs, 1, "酒店");
			waitFor("one class", () -> names(list).toString().equals("[彭城快捷酒店]"));
			// Back from a merchant: onStart resets the filters, and the rows follow.
			controller.pause().stop().restart().resume();
			// The class tab's title must be back to its default text after the reset.
			assertEquals("分类导航", tabs.getTitle(1));
			waitFor("page 1 again", () -> data(list).getCount() == 10);
			footer(list).performClick();
			waitFor("page 2", () -> data(list).getCount() == 15);
			// A set of the 15 names still has 15 entries, so page 2 did not repeat rows from page
			// 1.
			assertEquals(15, new java.util.HashSet<String>(names(list)).size());
		} finally {
			// Removed in finally so the extra shops never leak into other tests' counts.
			remove("merchants", extra);
		}
	}

	@Test
	public void nearFiltersAndSearchReloadPageOne() {
		MainActivity main = main();
		View near = showTab(main, 2);
		ListView list = (ListView) near.findViewById(R.id.car_list);
		waitFor("the city's merchants", () -> data(list).getCount() == 3);
		ExpandTabView tabs = (ExpandTabView) near.findViewById(R.id.expandtab_view);
		// The first district row is the whole-city entry, followed by the city's districts.
		waitFor("the districts", () -> rows(tabs, 0).equals("[全城, 鼓楼区, 云龙区, 泉山区]"));
		pick(tabs, 0, "云龙区");
		waitFor("one district", () -> names(list).toString().equals("[云龙湖茶餐厅（淮海店）]"));
		assertEquals("云龙区", tabs.getTitle(0));
		// Picking the whole-city row clears the district filter and brings back all three rows.
		pick(tabs, 0, "全城");
		waitFor("all districts", () -> data(list).getCount() == 3);
		pick(tabs, 1, "酒店");
		waitFor("one class", () -> names(list).toString().equals("[彭城快捷酒店]"));
		pick(tabs, 1, "分类导航");
		waitFor("all classes", () -> data(list).getCount() == 3);
		pick(tabs, 2, "好评优先");
		// The rating sort must return all three rows in this order.
		waitFor("best rated first", () -> names(list).toString().equals("[云龙湖茶餐厅, 云龙湖茶餐厅（淮海店）, 彭城快捷酒店]"));
		EditText sousuo = (EditText) near.findViewById(R.id.sousuo);
		sousuo.setText("淮海");
		shadowOf(main).setCurrentFocus(sousuo);
		// The search runs from the keyboard's search action, not from a button.
		sousuo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the name search", () -> names(list).toString().equals("[云龙湖茶餐厅（淮海店）]"));
	}

	@Test
	public void merchantDetailShowsFollowsCallsNavigatesAndLists() throws Exception {
		User user = freshUser();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailctivity.class);
		open.putExtra("id", "1");
		// The score shown comes from this extra, which the next checks expect on screen unchanged.
		open.putExtra("fenshu", "4.5");
		final MerchantDetailctivity detail = Robolectric.buildActivity(MerchantDetailctivity.class, open).setup().get();
		waitFor("the detail", () -> text(detail, R.id.zhuce).equals("云龙湖茶餐厅"));
		assertEquals("4.5", text(detail, R.id.fenshu));
		assertEquals("泉山区湖东路18号", text(detail, R.id.address));
		assertEquals("0516-80000001", text(detail, R.id.dianhua));
		assertEquals("09:00-22:00", text(detail, R.id.yingyetime));
		assertEquals("会员到店9折", text(detail, R.id.textView));
		assertEquals("人均消费   30.00", text(detail, R.id.renjun));
		assertTrue(((android.view.ViewGroup) detail.findViewById(R.id.ad_ll)).getChildCount() > 0);
		View shoucang = detail.findViewById(R.id.shoucang);
		// The follow button's drawable resource tells followed from not followed.
		assertEquals(R.drawable.fouse_off, shadowOf(shoucang.getBackground()).getCreatedFromResId());
		shoucang.performClick();
		waitFor("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.fouse_on, shadowOf(shoucang.getBackground()).getCreatedFromResId());
		// Following adds exactly one merchantfocus row for the user; unfollowing below removes it
		// again.
		assertEquals(1, store().where("merchantfocus", "Users_id", user.getUsers_id()).size());
		shoucang.performClick();
		waitFor("the unfollow", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.fouse_off, shadowOf(shoucang.getBackground()).getCreatedFromResId());
		assertEquals(0, store().where("merchantfocus", "Users_id", user.getUsers_id()).size());

		detail.findViewById(R.id.tel).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("0516-80000001", ((TextView) call.findViewById(R.id.title)).getText().toString());
		// Confirming the dialog must start a call intent with a tel: URI built from the shown
		// number.
		call.findViewById(R.id.queding).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:0516-80000001", dial.getDataString());

		detail.findViewById(R.id.daohang).performClick();
		// The map screen is built from the very intent the detail started, so it sees the same
		// extras.
		MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, next(detail,
				MapLocationActivity.class)).setup().get();
		assertTrue(text(map, R.id.map).contains("泉山区湖东路18号"));
		assertTrue(text(map, R.id.map).contains("117.1560"));
		map.findViewById(R.id.map).performClick();
		// The geo: URI must begin with latitude then longitude.
		assertTrue(shadowOf(map).getNextStartedActivity().getDataString().startsWith("geo:34.2350,117.1560"));

		detail.findViewById(R.id.mendian).performClick();
		AllMerchantListActivity branches = Robolectric.buildActivity(AllMerchantListActivity.class, next(detail,
				AllMerchantListActivity.class)).setup().get();
		ListView stores = (ListView) branches.findViewById(R.id.list);
		waitFor("the branches", () -> names(stores).toString().equals("[云龙湖茶餐厅, 云龙湖茶餐厅（淮海店）]"));

		// Page 1 of the comments is read straight from the endpoint so the list below can be
		// compared with it.
		final int comments = post("APP/Comments/CommentsList.aspx", "Merchants_id", "1", "Page", "1")
				.getJSONArray("info").length();
		detail.findViewById(R.id.pingjiare).performClick();
		ActivityController<AllMerchantPingLunActivity> allc = Robolectric.buildActivity(
				AllMerchantPingLunActivity.class, next(detail, AllMerchantPingLunActivity.class)).setup();
		AllMerchantPingLunActivity all = allc.get();
		ListView rows = (ListView) all.findViewById(R.id.list);
		waitFor("the comments", () -> data(rows).getCount() == comments);
		// After coming back the list must reload to the same count, not double it or empty it.
		ShopTest.comeBack(allc, rows);
		waitFor("the comments again", () -> data(rows).getCount() == comments);
		// The title with the count is checked only when the merchant has comments.
		if (comments > 0) {
			assertEquals("商品评价（" + comments + "）", text(all, R.id.title));
		}

		detail.findViewById(R.id.fenxiang).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

		// The amount dialog passes the typed amount and the merchant id on to the payment screen.
		detail.findViewById(R.id.enter_money).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.edit)).setText("88");
		input.findViewById(R.id.queding).performClick();
		Intent pay = next(detail, SelectPayActivity.class);
		assertEquals("88", pay.getStringExtra("money"));
		assertEquals("1", pay.getStringExtra("id"));
	}

	@Test
	public void payTabPicksAMerchantAndOpensThePayment() throws Exception {
		List<Map<String, Object>> extra = addMerchants(12);
		try {
			MainActivity main = main();
			View pay = showTab(main, 3);
			((EditText) pay.findViewById(R.id.jine)).setText("66");
			pay.findViewById(R.id.wancheng).performClick();
			// Logged out, finishing the payment first opens the login screen.
			next(main, LoginActivity.class);
			freshUser();
			pay.findViewById(R.id.shangjia).performClick();
			IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
			// The merchant picker is started for a result with request code 42.
			assertEquals(42, pick.requestCode);
			ChoiceCityActivity choice = Robolectric.buildActivity(ChoiceCityActivity.class, pick.intent).setup().get();
			ListView list = (ListView) choice.findViewById(R.id.car_list);
			waitFor("page 1", () -> data(list).getCount() == 10);
			footer(list).performClick();
			waitFor("page 2", () -> data(list).getCount() == 15);
			// ListView positions count one header row before the data, so data index i is clicked
			// at position i + 1.
			clickRow(list, names(list).indexOf("彭城快捷酒店") + 1);
			assertTrue(choice.isFinishing());
			// The result is handed back by hand, since Robolectric does not return it across
			// separately built activities.
			shadowOf(main).receiveResult(pick.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
			assertEquals("彭城快捷酒店", text(pay, R.id.shangjia));
			pay.findViewById(R.id.wancheng).performClick();
			Intent selectPay = next(main, SelectPayActivity.class);
			assertEquals("66", selectPay.getStringExtra("money"));
			// The chosen shop's merchant id must reach the payment intent together with the typed
			// amount.
			assertEquals("2", selectPay.getStringExtra("id"));
		} finally {
			remove("merchants", extra);
		}
	}

	@Test
	public void redPacketsPageClaimListAndShowTheDetail() throws Exception {
		User user = freshUser();
		List<Map<String, Object>> offers = new ArrayList<Map<String, Object>>();
		Store s = store();
		// Locking the store keeps nextId and the inserts together, so no other locked access takes
		// the same id.
		synchronized (s) {
			for (int i = 0; i < 10; i++) {
				Map<String, Object> offer = new LinkedHashMap<String, Object>();
				offer.put("id", s.nextId("redpackets", "id"));
				offer.put("Merchants_id", "3");
				offer.put("money", "1.00");
				offer.put("number", "5");
				s.table("redpackets").add(offer);
				offers.add(offer);
			}
		}
		try {
			ActivityController<ShopRedBagHomeActivity> homec = Robolectric.buildActivity(ShopRedBagHomeActivity.class)
					.setup();
			ShopRedBagHomeActivity home = homec.get();
			ListView list = (ListView) home.findViewById(R.id.list);
			waitFor("page 1", () -> data(list).getCount() == 10);
			footer(list).performClick();
			// The ten added offers and the store's own make 12 rows, so page 2 adds two.
			waitFor("page 2", () -> data(list).getCount() == 12);
			ShopTest.comeBack(homec, list);
			waitFor("page 1 again", () -> data(list).getCount() == 10);
			assertEquals("云龙湖茶餐厅", name(data(list), 0));
			data(list).getView(0, null, list).findViewById(R.id.dianji).performClick();
			assertEquals("领取成功，获得5.00元红包", dialogTitle());
			// A claim writes exactly one redpacketrecords row for the user; its id and code are
			// checked later on the detail screen.
			List<Map<String, Object>> mine = store().where("redpacketrecords", "Users_id", user.getUsers_id());
			assertEquals(1, mine.size());
			data(list).getView(0, null, list).findViewById(R.id.dianji).performClick();
			// A second claim the same day is refused with a toast and no new record.
			waitFor("the refusal", () -> "今日已领取".equals(ShadowToast.getTextOfLatestToast()));

			ActivityController<ShopRedBagActivity> myc = Robolectric.buildActivity(ShopRedBagActivity.class).setup();
			ShopRedBagActivity my = myc.get();
			ListView myList = (ListView) my.findViewById(R.id.list);
			waitFor("my red packets", () -> names(myList).toString().equals("[云龙湖茶餐厅]"));
			ShopTest.comeBack(myc, myList);
			waitFor("my red packets again", () -> names(myList).toString().equals("[云龙湖茶餐厅]"));
			// Position 1 is the first data row, after the list's header.
			clickRow(myList, 1);
			Intent open = next(my, RedBagDetailActivity.class);
			// The detail is opened with the record's id, not the offer's.
			assertEquals(mine.get(0).get("RedPackageRecord_id"), open.getStringExtra("id"));
			RedBagDetailActivity bag = Robolectric.buildActivity(RedBagDetailActivity.class, open).setup().get();
			waitFor("the detail", () -> text(bag, R.id.shopname).equals("云龙湖茶餐厅"));
			assertEquals("￥5.00", text(bag, R.id.money));
			assertEquals("券码：" + mine.get(0).get("code"), text(bag, R.id.nu));
			assertEquals("未使用", text(bag, R.id.state));
		} finally {
			remove("redpackets", offers);
		}
	}

	// ---- rules and error paths ----

	@Test
	public void payTabAsksForTheAmountThenTheMerchant() throws Exception {
		MainActivity main = main();
		View pay = showTab(main, 3);
		freshUser();
		pay.findViewById(R.id.wancheng).performClick();
		// Without an amount the button only toasts; the merchant is asked for next.
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		((EditText) pay.findViewById(R.id.jine)).setText("10");
		pay.findViewById(R.id.wancheng).performClick();
		assertEquals("请选择商家", ShadowToast.getTextOfLatestToast());
		// Neither failed attempt may start any activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void merchantPaymentNeedsAnAmountAndALogin() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailctivity.class);
		open.putExtra("id", "2");
		final MerchantDetailctivity detail = Robolectric.buildActivity(MerchantDetailctivity.class, open).setup().get();
		waitFor("the detail", () -> text(detail, R.id.zhuce).equals("彭城快捷酒店"));
		// A merchant without an offer shows the fallback text in the offer field.
		assertEquals("暂无优惠活动", text(detail, R.id.textView));
		detail.findViewById(R.id.enter_money).performClick();
		next(detail, LoginActivity.class);
		detail.findViewById(R.id.shoucang).performClick();
		next(detail, LoginActivity.class);
		// An empty User is enough for the login check, so the amount check below is reached.
		ToolApplication.setUser(new User());
		detail.findViewById(R.id.enter_money).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.edit)).setText("  ");
		input.findViewById(R.id.queding).performClick();
		assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void unknownMerchantAndOthersRedPacketAreRefused() throws Exception {
		User other = freshUser();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailctivity.class);
		open.putExtra("id", "999");
		MerchantDetailctivity detail = Robolectric.buildActivity(MerchantDetailctivity.class, open).setup().get();
		waitFor("the refusal", () -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
		// without the merchant's detail its own actions do nothing
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		for (int id : new int[] { R.id.pingjiare, R.id.tel, R.id.daohang, R.id.mendian, R.id.enter_money, R.id.shoucang }) {
			detail.findViewById(id).performClick();
		}
		// Gives any posted work time to run before checking that nothing was started.
		settle(200);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
		// The record is created for one user through the endpoint directly, then a different user
		// is logged in.
		post("APP/Merchants/AddRedPackageRecord.aspx", "Merchants_id", "2", "userid", other.getUsers_id(), "money", "8.00");
		String record = String.valueOf(store().where("redpacketrecords", "Users_id", other.getUsers_id()).get(0)
				.get("RedPackageRecord_id"));
		freshUser();
		Intent bag = new Intent(RuntimeEnvironment.getApplication(), RedBagDetailActivity.class);
		bag.putExtra("id", record);
		Robolectric.buildActivity(RedBagDetailActivity.class, bag).setup();
		// The detail refuses a record that belongs to another user.
		waitFor("the refusal", () -> "红包不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void usedUpOfferCannotBeClaimed() throws Exception {
		Map<String, Object> offer = new LinkedHashMap<String, Object>();
		Store s = store();
		synchronized (s) {
			offer.put("id", s.nextId("redpackets", "id"));
			offer.put("Merchants_id", "4");
			offer.put("money", "2.00");
			// An offer with one packet, so a single claim uses it up.
			offer.put("number", "1");
			s.table("redpackets").add(offer);
		}
		try {
			freshUser();
			ShopRedBagHomeActivity home = Robolectric.buildActivity(ShopRedBagHomeActivity.class).setup().get();
			ListView list = (ListView) home.findViewById(R.id.list);
			waitFor("the offers", () -> names(list).contains("玄武湖咖啡"));
			// The row is found by name because the list also holds the store's other offers.
			int row = names(list).indexOf("玄武湖咖啡");
			User first = ToolApplication.getLoginUser();
			// The first user's claim goes straight to the endpoint and takes the only packet.
			post("APP/Merchants/AddRedPackageRecord.aspx", "Merchants_id", "4", "userid", first.getUsers_id(), "money", "2.00");
			freshUser();
			data(list).getView(row, null, list).findViewById(R.id.dianji).performClick();
			// The next user's tap on the same row is refused as used up.
			waitFor("the refusal", () -> "红包已领完".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			remove("redpackets", java.util.Collections.singletonList(offer));
		}
	}

	@Test
	public void mapWithoutAPositionSaysSo() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MapLocationActivity.class);
		// A longitude of 0.0 makes the map screen show its no-position text.
		open.putExtra("jingdu", "0.0");
		open.putExtra("name", "玄武湖咖啡");
		MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class, open).setup().get();
		assertTrue(text(map, R.id.map).contains("暂无位置信息"));
		assertEquals("玄武湖咖啡", text(map, R.id.title));
	}

	// ---- helpers ----

	private MainActivity main() {
		// Builds a new MainActivity and keeps its controller in the field for later lifecycle
		// calls.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		// Tab fragments are tagged "tab" + number; tab 3 having a view is the signal that the tabs
		// are ready.
		waitFor("the tabs", () -> fragment(main, 3) != null && fragment(main, 3).getView() != null);
		return main;
	}

	private static Fragment fragment(MainActivity main, int tab) {
		return main.getFragmentManager().findFragmentByTag("tab" + tab);
	}

	private static View tab(MainActivity main, int tab) {
		return fragment(main, tab).getView();
	}

	private static View showTab(MainActivity main, int tab) {
		((RadioGroup) main.findViewById(R.id.group)).check(new int[] { 0, R.id.tab1, R.id.tab2, R.id.tab3 }[tab]);
		// Gives the fragment switch time to finish before its view is read.
		settle(50);
		return tab(main, tab);
	}

	/** Registers a new phone through the stand-in and logs it in. */
	private static User freshUser() throws Exception {
		// "15" plus nine zero-padded digits gives an 11-digit number, e.g. 42 becomes 15000000042.
		String phone = "15" + String.format("%09d", RANDOM.nextInt(1000000000));
		// The code is taken from the message by deleting every non-digit.
		String code = post("APP/User/TelCode.aspx", "tel", phone).getString("message").replaceAll("\\D", "");
		post("APP/User/registered.aspx", "TelCode", code, "Users_pwd", "123456", "Users_name", phone);
		return login(phone);
	}

	/** Adds public shops to 徐州市 for the paging cases; remove them afterwards. */
	private static List<Map<String, Object>> addMerchants(int n) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Store s = store();
		synchronized (s) {
			for (int i = 0; i < n; i++) {
				// Each shop copies merchant 2's row into a new map, then overrides the id, name
				// and the fields below.
				Map<String, Object> row = new LinkedHashMap<String, Object>(s.find("merchants", "Merchants_id", "2"));
				row.put("Merchants_id", s.nextId("merchants", "Merchants_id"));
				row.put("Merchants_Name", "测试商家" + i);
				row.put("recommended", "0");
				row.put("owner", "");
				row.put("Class_id", "3");
				row.put("xing", "3.0");
				s.table("merchants").add(row);
				rows.add(row);
			}
		}
		return rows;
	}

	private static void remove(String table, List<Map<String, Object>> rows) {
		Store s = store();
		synchronized (s) {
			// List.removeAll matches rows with Map.equals; each added row has its own id, so only
			// those rows go.
			s.table(table).removeAll(rows);
		}
	}

	/** Comes back from a picker as Android does: the screen starts again before the result arrives. */
	private void returnFrom(IntentForResult pick, Intent result) {
		// The screen restarts before the result arrives, then resumes, as when a picker returns.
		controller.pause().stop().restart();
		shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, result);
		controller.resume();
	}

	/** Picks a city in CityActivity (after typing the filter) and returns its result. */
	private static Intent chooseCity(Intent intent, String filter, String city) {
		CityActivity activity = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);
		waitFor("the cities", () -> list.getAdapter().getCount() >= 2);
		((EditText) activity.findViewById(R.id.filter_edit)).setText(filter);
		// Keeps the last row whose title matches; it stays -1 when none matches.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (city.equals(((TextView) v.findViewById(R.id.title)).getText().toString())) {
				row = i;
			}
		}
		// A non-empty filter must leave exactly one city.
		if (!filter.isEmpty()) {
			assertEquals(1, list.getAdapter().getCount());
		}
		clickRow(list, row);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultIntent();
	}

	/** Opens a filter tab and taps the row with that text. */
	private static void pick(ExpandTabView tabs, int tab, String text) {
		ListView list = panel(tabs, tab);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row).getText().toString())) {
				// Both the row's click and the list's item click are fired, so either kind of
				// listener on the panel runs.
				row.performClick();
				list.performItemClick(row, i, i);
				settle(50);
				return;
			}
		}
		// Lists the tab's rows so a missing entry shows what was there.
		fail("no " + text + " in " + rows(tabs, tab));
	}

	private static String rows(ExpandTabView tabs, int tab) {
		ListView list = panel(tabs, tab);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		// Closes the panel again so the next pick or rows call starts from a closed tab.
		tabs.onPressBack();
		return out.toString();
	}

	private static ListView panel(ExpandTabView tabs, int tab) {
		// Closes any open panel first, then opening the tab's child view shows its popup, read
		// back as the latest popup window.
		tabs.onPressBack();
		tabs.getChildAt(tab).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.listView);
	}

	private static ListAdapter data(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwraps the header and footer wrapper so counts and items cover data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View footer(ListView list) {
		// The last position of the wrapped adapter is the load-more footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String name(ListAdapter adapter, int i) {
		return ((MerchantsEntity) adapter.getItem(i)).getMerchants_Name();
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < data(list).getCount(); i++) {
			out.add(name(data(list), i));
		}
		return out;
	}

	private static void clickRow(ListView list, int position) {
		// Uses the wrapped adapter, so positions include any header row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Intent next(Activity from, Class<?> to) {
		// Takes the next started activity, so each call consumes one start and checks its target
		// class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + to.getSimpleName(), intent);
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String dialogTitle() {
		// Waits until a dialog with a title view exists, since the dialog opens after an
		// asynchronous reply.
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title) != null);
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString();
	}

	private static String text(View root, int id) {
		// Finds the view under a fragment's root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Finds the view in an activity's content.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

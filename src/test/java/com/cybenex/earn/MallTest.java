/*
 * Robolectric tests of the shopping flow: the Mall tab, categories, product list and search,
 * product detail with its spec popup, cart and order confirmation, run against the in-memory Store
 * reached through ShopTest. Before each test the detail and cart statics are cleared and extra
 * products are seeded once. Tests make users over HTTP, open activities with the Intents the app
 * builds, click views and wait for replies with ShopTest.waitFor. Holding the Store's lock, or
 * ShopTest.hold on one path, keeps a reply from arriving so a test can act in that gap. Assertions
 * check both what the screens show and the rows the Store holds afterwards.
 */
package com.cybenex.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullGridView;
import com.cybenex.earn.entity.CarGoodsEntity;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.util.SingleTagView;

import de.greenrobot.event.EventBus;
import shopstub.Store;

/** The Mall tab, categories, product list and search, product detail, cart and order confirmation. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	/**
	 * Counter for the last four digits of freshUser's phones; it carries on across tests in one
	 * run, so users made in the same run differ.
	 */
	private static int seq;

	@Before
	public void reset() {
		// These statics carry over from one test to the next; detail() waits for goodFenLeiData to
		// hold its product, and a leftover value from an earlier detail screen could end that wait
		// too soon.
		GoodsDetailActivity.goodFenLeiData = null;
		// Set back to 0 so an earlier cart's state does not reach this test's cart.
		ShoppingCarActivity.isQuanxuan = 0;
		// Seeds at most once: every later call returns at the first check.
		extraProducts();
	}

	// ---- helpers ----

	/**
	 * Adds (once) class 901 with 11 products (two pages) and class 902 with a two-spec product (9101, stock 3,
	 * 白色 only 2) and a sold-out one (9102), below a parent no screen lists, so the seeded classes stay as they are.
	 */
	private static void extraProducts() {
		Store store = ShopTest.store();
		// The check and the inserts run under the Store's lock, so no reply served meanwhile reads
		// a half-added class.
		synchronized (store) {
			// Product 9001 is the first product added below, so finding it means the seed has
			// already run.
			if (store.find("products", "Product_id", "9001") != null) {
				return;
			}
			store.table("productclass").add(row("id", "901", "parentid", "900", "Class_Name", "测试", "Img", ""));
			store.table("productclass").add(row("id", "902", "parentid", "900", "Class_Name", "测试2", "Img", ""));
			// Eleven products: page one shows ten and leaves one for page two, which
			// productListPagesAClassAndSaysWhenNoMore relies on.
			for (int i = 1; i <= 11; i++) {
				store.table("products").add(product(String.valueOf(9000 + i), String.format("测试商品%02d", i), "901", "9"));
			}
			// The shirt's single default spec is replaced by two, 红色 with 3 and 白色 with 2, so its
			// popup offers two choices and 白色 caps the quantity at 2.
			Map<String, Object> shirt = product("9101", "双色T恤", "902", "3");
			List<Object> specs = new ArrayList<Object>();
			specs.add(row("id", "9101", "Name", "红色", "Inventory", "3"));
			specs.add(row("id", "9102", "Name", "白色", "Inventory", "2"));
			shirt.put("ProductType", specs);
			store.table("products").add(shirt);
			store.table("products").add(product("9102", "售罄商品", "902", "0"));
		}
	}

	private static Map<String, Object> product(String id, String name, String classId, String stock) {
		// Each seeded product costs 10.00 plus 5 points with 2.00 courier; two shirts therefore
		// come to 20.0 and 10.0 points with 4.0 postage, as the order test checks.
		Map<String, Object> p = row("Product_id", id, "Product_Name", name, "ClassId", classId, "Merchants_id", "1",
				"Money", "10.00", "Jinfen", "5", "Courier", "2.00", "Inventory", stock, "yunshu", "快递配送", "Address",
				"", "Content", "", "Img1", "", "Img2", "", "Img3", "", "Img4", "", "Img5", "", "Click", "0",
				"recommended", "0");
		List<Object> specs = new ArrayList<Object>();
		// One default spec under the product's own id, carrying the whole stock.
		specs.add(row("id", id, "Name", "默认", "Inventory", stock));
		p.put("ProductType", specs);
		return p;
	}

	private static Map<String, Object> row(String... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Walks the arguments as key/value pairs; an odd trailing key is dropped, because the loop
		// needs i + 1 in range. The LinkedHashMap keeps the keys in the order given.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Registers and logs in a new phone with these points and, if asked, a default address. */
	private static User freshUser(String points, boolean address) throws Exception {
		// "135", four random digits, then the counter: random 42 with seq 7 gives "13500420007",
		// eleven digits while seq stays below 10000.
		String phone = String.format("135%04d%04d", (int) (Math.random() * 10000), ++seq);
		// Keeps only the digits of the TelCode message and uses them as the code.
		String code = ShopTest.post("APP/User/TelCode.aspx", "tel", phone).getString("message").replaceAll("\\D", "");
		ShopTest.post("APP/User/registered.aspx", "TelCode", code, "Users_pwd", "123456", "Users_name", phone);
		User u = ShopTest.login(phone);
		// The points are written straight into the user's row under the Store's lock; no request
		// sets them.
		synchronized (ShopTest.store()) {
			ShopTest.userRow(u.getUsers_id()).put("Users_points", points);
		}
		if (address) {
			ShopTest.post("APP/User/AddAddress.aspx", "userid", u.getUsers_id(), "Name", "张三", "Tel", phone, "Address",
					"江苏省徐州市泉山区", "Detail", "湖东路1号", "State", "1");
		}
		// Logs in a second time so the returned User is read after the points and address were
		// set.
		return ShopTest.login(phone);
	}

	private static List<Map<String, Object>> rowsOf(String table, String key, String value) {
		synchronized (ShopTest.store()) {
			// Copied into a new list while the lock is held, so the caller can walk it afterwards
			// while the server goes on writing.
			return new ArrayList<Map<String, Object>>(ShopTest.store().where(table, key, value));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void waitToast(final String text) {
		ShopTest.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next screen the activity opens and checks its class. */
	private static Intent opened(final Activity a, Class<?> screen) {
		final Intent[] got = new Intent[1];
		ShopTest.waitFor(screen.getSimpleName(), () -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	/** Data rows of a pull list (one header, one footer). */
	private static int rows(ListView list) {
		// Pull lists add one header and one footer to the data, hence count minus 2; no adapter
		// yet counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static View row(ListView list, int i) {
		// Position i + 1 skips the header; the view is built fresh with no convertView.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Types in a search box and presses the keyboard's search key (Robolectric does not track focus itself). */
	private static void search(Activity a, int box, String text) {
		EditText e = (EditText) a.findViewById(box);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
		// Fires the search action as the keyboard key does, for the box's editor-action listener
		// to handle.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** GoodsDetailActivity of a product, once both the detail and the spec list are in. */
	private static GoodsDetailActivity detail(final String id) {
		final GoodsDetailActivity d = Robolectric
				.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsId", id)).setup().get();
		// Waits for both the name and a goodFenLeiData for this very id, since the spec list comes
		// in its own reply after the detail.
		ShopTest.waitFor("the detail", () -> text(d, R.id.shangpinname).length() > 0
				&& GoodsDetailActivity.goodFenLeiData != null && id.equals(GoodsDetailActivity.goodFenLeiData.getProduct_id()));
		return d;
	}

	/** The open spec popup's view. */
	private static View popup() {
		// The latest popup of the whole application, so this is read right after the click that
		// opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void chooseSpec(View pop, int i) {
		ListView specs = (ListView) pop.findViewById(R.id.listView1);
		// Group 0 is read, since each seeded product has a single group; its SingleTagView has one
		// child per spec, so i = 1 picks the second spec.
		View group = specs.getAdapter().getView(0, null, specs);
		((SingleTagView) group.findViewById(R.id.secondName)).getChildAt(i).performClick();
	}

	private static ShoppingCarActivity cart(final int lines) {
		final ShoppingCarActivity c = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		final ListView list = (ListView) c.findViewById(R.id.car_list);
		// Waits until the list holds exactly this many data rows.
		ShopTest.waitFor(lines + " cart lines", () -> rows(list) == lines);
		return c;
	}

	private static void addToCart(User u, String pid, String n) throws Exception {
		JSONObject r = ShopTest.post("APP/ProOrder/AddShoppingCart.aspx", "userid", u.getUsers_id(), "Product_id", pid,
				"number", n, "ProductType", "");
		// The reply JSON is the assertion message, shown if the result is not "success".
		assertEquals(r.toString(), "success", r.getString("result"));
	}

	private static String cartNumber(User u, String pid) {
		for (Map<String, Object> c : rowsOf("carts", "Users_id", u.getUsers_id())) {
			if (pid.equals(c.get("Product_id"))) {
				// String.valueOf takes the number whatever type the row holds; null means the user
				// has no line for that product.
				return String.valueOf(c.get("number"));
			}
		}
		return null;
	}

	// ---- 1. the Mall tab ----

	@Test
	public void mallTabShowsBannersTilesAndGoodsAndOpensThem() {
		final MainActivity main;
		final View v;
		// a tile tapped before the tiles' reply opens nothing
		Runnable tiles = ShopTest.hold("APP/Product/ProductClassHome.aspx");
		try {
			main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("come", "GoodsDetail")).setup()
					.get();
			ShopTest.waitFor("the Mall tab", () -> {
				// "tab4" is the Mall tab's fragment tag; its view exists only once the fragment
				// has been created.
				Fragment f = main.getFragmentManager().findFragmentByTag("tab4");
				return f != null && f.getView() != null;
			});
			v = main.getFragmentManager().findFragmentByTag("tab4").getView();
			// Tile clicked while the tiles reply is still held.
			v.findViewById(R.id.layout1).performClick();
		} finally {
			tiles.run();
		}
		// Nothing was started, since the tile had no target before the reply.
		assertNull(shadowOf(main).getNextStartedActivity());
		final LinearLayout ad = (LinearLayout) v.findViewById(R.id.ad_ll);
		final GridView grid = (GridView) v.findViewById(R.id.grid);
		// One ad strip added, a tile titled and the goods grid given an adapter: all three
		// requests have been answered.
		ShopTest.waitFor("banners, tiles and goods", () -> ad.getChildCount() == 1 && "服饰鞋包".equals(text(v, R.id.text5))
				&& grid.getAdapter() != null);
		assertEquals(2, ((ViewPager) ad.findViewById(R.id.vpAdvertise)).getAdapter().getCount());
		assertEquals("数码家电", text(v, R.id.text1));
		assertEquals("品质生活", text(v, R.id.text11));
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("蓝牙耳机", text(cell, R.id.name));
		assertEquals("￥99.00", text(cell, R.id.newprice));
		assertEquals("+100积分", text(cell, R.id.oldprice));

		v.findViewById(R.id.layout4).performClick();
		// The fourth tile opens the list of class 3.
		assertEquals("3", opened(main, GoodListActivity.class).getStringExtra("id"));
		// Position 1 is the second goods cell, product 2.
		grid.performItemClick(cell, 1, 0);
		assertEquals("2", opened(main, GoodsDetailActivity.class).getStringExtra("goodsId"));
		v.findViewById(R.id.fenlei).performClick();
		opened(main, FenleiActivity.class);
	}

	// ---- 2. categories ----

	@Test
	public void categoriesShowClassesSubclassesAndSearch() {
		final FenleiActivity f = Robolectric.buildActivity(FenleiActivity.class).setup().get();
		final ListView one = (ListView) f.findViewById(R.id.listone);
		final GridView two = (GridView) f.findViewById(R.id.listtwo);
		ShopTest.waitFor("the classes of 数码家电", () -> one.getAdapter() != null && two.getAdapter() != null
				&& two.getAdapter().getCount() == 2);
		// Four top-level classes; the first is chosen at start, and the wait above saw its two
		// subclasses.
		assertEquals(4, one.getAdapter().getCount());
		assertEquals("手机配件", text(two.getAdapter().getView(0, null, two), R.id.sanjiname));

		// Choosing the class at position 1 reloads the subclass grid with that class's children.
		one.performItemClick(one.getAdapter().getView(1, null, one), 1, 0);
		ShopTest.waitFor("the classes of 食品饮料",
				() -> "休闲零食".equals(text(two.getAdapter().getView(0, null, two), R.id.sanjiname)));
		two.getAdapter().getView(1, null, two).performClick();
		// The second subclass cell opens the list for class 202.
		assertEquals("202", opened(f, GoodListActivity.class).getStringExtra("id"));

		// A keyword search opens the product list with the keyword in "guanjianzi" and no class
		// id.
		search(f, R.id.sousuo, "龙井");
		assertEquals("龙井", opened(f, GoodListActivity.class).getStringExtra("guanjianzi"));
	}

	// ---- 3. product list ----

	@Test
	public void productListPagesAClassAndSaysWhenNoMore() {
		final GoodListActivity g = Robolectric
				.buildActivity(GoodListActivity.class, new Intent().putExtra("id", "901")).setup().get();
		AbPullGridView pull = (AbPullGridView) g.findViewById(R.id.gview);
		final GridView grid = pull.getGridView();
		// Page one stops at 10 of class 901's 11 products.
		ShopTest.waitFor("page 1", () -> grid.getAdapter().getCount() == 10);
		// The pull grid's child at index 2 is clicked as its load-more control.
		View more = ((ViewGroup) pull).getChildAt(2);
		more.performClick();
		ShopTest.waitFor("page 2", () -> grid.getAdapter().getCount() == 11);
		assertEquals("测试商品11", text(grid.getAdapter().getView(10, null, grid), R.id.name));
		ShadowToast.reset();
		// A third load finds nothing left.
		more.performClick();
		// the toast comes from the worker's get(); the list is settled once update() has stopped the load
		ShopTest.waitFor("the toast 暂无数据！ and the load's end", () -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast())
				&& "加载更多".equals(((TextView) more).getText().toString()));
		// The empty page added nothing: the grid still holds 11.
		assertEquals(11, grid.getAdapter().getCount());

		// Position 10 is the eleventh product, id 9011.
		grid.performItemClick(null, 10, 0);
		assertEquals("9011", opened(g, GoodsDetailActivity.class).getStringExtra("goodsId"));
	}

	@Test
	public void keywordSearchShowsOnlyMatchingProducts() {
		final GoodListActivity g = Robolectric
				.buildActivity(GoodListActivity.class, new Intent().putExtra("guanjianzi", "龙井")).setup().get();
		final GridView grid = ((AbPullGridView) g.findViewById(R.id.gview)).getGridView();
		ShopTest.waitFor("the 龙井 result", () -> grid.getAdapter().getCount() == 1);
		assertEquals("西湖龙井", text(grid.getAdapter().getView(0, null, grid), R.id.name));

		// a frame before the new result lays the grid out (the stand-in holds the reply meanwhile)
		synchronized (ShopTest.store()) {
			search(g, R.id.sousuo, "坚果");
			grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom() - 1);
		}
		// Once the lock is released the grid must switch to exactly the one new result.
		ShopTest.waitFor("the 坚果 result",
				() -> grid.getAdapter().getCount() == 1 && "坚果礼盒".equals(text(grid.getAdapter().getView(0, null, grid), R.id.name)));
	}

	// ---- 4. product detail ----

	@Test
	public void detailShowsTheProductFollowsCommentsAndShares() throws Exception {
		// A logged-in user with no points and no address is enough for the detail checks.
		final User u = freshUser("0", false);
		final GoodsDetailActivity d = detail("1");
		assertEquals("蓝牙耳机", text(d, R.id.shangpinname));
		assertEquals("￥99.00", text(d, R.id.price));
		assertEquals("+100积分", text(d, R.id.jifen));
		assertTrue(text(d, R.id.dizhiadd).matches("地址：.+"));
		assertTrue(text(d, R.id.shangpinpingjiaall).matches("商品评价（[1-9]\\d*）"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.image2).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.image3).getVisibility());
		final View follow = d.findViewById(R.id.shoucang);
		// The follow button's background resource tells followed from not followed.
		assertEquals(R.drawable.fouse_off, shadowOf(follow.getBackground()).getCreatedFromResId());

		follow.performClick();
		ShopTest.waitFor("followed", () -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.fouse_on);
		// The server's follow list for this user now has product 1 first.
		JSONObject mine = ShopTest.post("APP/Product/ProductFocus.aspx", "userId", u.getUsers_id(), "Page", "1");
		assertEquals("1", mine.getJSONArray("info").getJSONObject(0).getString("Product_id"));
		follow.performClick();
		ShopTest.waitFor("unfollowed", () -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.fouse_off);
		// Unfollowing removes the user's productfocus row.
		assertTrue(rowsOf("productfocus", "Users_id", u.getUsers_id()).isEmpty());

		d.findViewById(R.id.morepinglun).performClick();
		Intent more = opened(d, GoodsPinglunAllActivity.class);
		assertEquals("1", more.getStringExtra("Product_id"));
		ActivityController<GoodsPinglunAllActivity> allc = Robolectric.buildActivity(GoodsPinglunAllActivity.class, more)
				.setup();
		final GoodsPinglunAllActivity all = allc.get();
		final ListView list = (ListView) all.findViewById(R.id.list);
		ShopTest.waitFor("the comments", () -> rows(list) > 0);
		ShopTest.comeBack(allc, list);
		// After ShopTest.comeBack the comments must load again.
		ShopTest.waitFor("the comments again", () -> rows(list) > 0);
		// The count in the title matches the rows the list shows.
		assertEquals("商品评价（" + rows(list) + "）", text(all, R.id.title));
		// Commenters' phones are shown ending in eight asterisks.
		assertTrue(text(row(list, 0), R.id.phone).endsWith("********"));

		d.findViewById(R.id.fenxiang).performClick();
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text carries the zhuce.aspx link with this user's id as userid.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("zhuce.aspx?userid=" + u.getUsers_id()));
	}

	@Test
	public void detailOfAGuestAsksToLogInOnceAndUnknownProductSaysSo() {
		// With no user set, opening the detail goes straight to the login screen.
		com.cybenex.earn.application.ToolApplication.setUser(null);
		ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goodsId", "1")).setup();
		final GoodsDetailActivity d = c.get();
		opened(d, LoginActivity.class);
		// backed out of the login screen: the detail shows, and its spec popup asks to log in
		c.pause().stop().restart().resume();
		ShopTest.waitFor("the detail", () -> "蓝牙耳机".equals(text(d, R.id.shangpinname)));
		assertNull(shadowOf(d).getNextStartedActivity());
		// The cart button still sends a guest to the login screen.
		d.findViewById(R.id.addcar).performClick();
		opened(d, LoginActivity.class);
		// An id the Store lacks gives the not-found toast.
		Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsId", "8888")).setup();
		waitToast("商品不存在");
	}

	// ---- 5. spec popup, add to cart ----

	@Test
	public void chosenSpecAndQuantityGoIntoTheCart() throws Exception {
		final User u = freshUser("0", false);
		// tapped before the spec list is in (the stand-in holds it meanwhile): no popup yet
		synchronized (ShopTest.store()) {
			Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsId", "9101")).setup().get()
					.findViewById(R.id.addcar).performClick();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		}
		final GoodsDetailActivity d = detail("9101");
		d.findViewById(R.id.addcar).performClick();
		View pop = popup();
		// Opened from addcar, the popup hides its buy button.
		assertEquals(View.GONE, pop.findViewById(R.id.buy).getVisibility());
		assertEquals("one group for both specs", 1, ((ListView) pop.findViewById(R.id.listView1)).getAdapter().getCount());
		// Index 1 is the second spec, 白色.
		chooseSpec(pop, 1);
		assertEquals("已选择 “白色”", text(pop, R.id.chima));
		assertEquals("已选择 “白色”", text(d, R.id.shangpintext));
		// 白色 has 2 of the product's 3
		ShadowToast.reset();
		// The second click would go past 白色's stock of 2: the refusal toast shows and the count
		// stays at 2.
		pop.findViewById(R.id.jia).performClick();
		pop.findViewById(R.id.jia).performClick();
		assertEquals("数量超出范围~", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(pop, R.id.number));

		pop.findViewById(R.id.addcarp).performClick();
		waitToast("加入购物车成功");
		List<Map<String, Object>> lines = rowsOf("carts", "Users_id", u.getUsers_id());
		assertEquals(1, lines.size());
		// The cart line records the chosen spec's name and the quantity.
		assertEquals("白色", lines.get(0).get("ProductType"));
		assertEquals("2", lines.get(0).get("number"));
	}

	@Test
	public void soldOutQuantityZeroIsRefused() throws Exception {
		User u = freshUser("0", false);
		GoodsDetailActivity d = detail("9102");
		d.findViewById(R.id.addcar).performClick();
		View pop = popup();
		// A plus on a sold-out product leaves the count at 0, and adding that is refused.
		pop.findViewById(R.id.jia).performClick();
		assertEquals("0", text(pop, R.id.number));
		ShadowToast.reset();
		pop.findViewById(R.id.addcarp).performClick();
		assertEquals("商品数量不能为0", ShadowToast.getTextOfLatestToast());
		assertTrue(rowsOf("carts", "Users_id", u.getUsers_id()).isEmpty());
	}

	// ---- 6. cart ----

	@Test
	public void cartLinesChangeAndGoOnServer() throws Exception {
		final User u = freshUser("0", false);
		// Cart lines made over HTTP: two of product 1 and one of product 2.
		addToCart(u, "1", "2");
		addToCart(u, "2", "1");
		ActivityController<ShoppingCarActivity> cc = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
		ShoppingCarActivity c = cc.get();
		final ListView list = (ListView) c.findViewById(R.id.car_list);
		ShopTest.waitFor("2 cart lines", () -> rows(list) == 2);
		// Row 0 holds product 2 and row 1 product 1.
		View ear = row(list, 1);
		View nuts = row(list, 0);
		assertEquals("坚果礼盒", text(nuts, R.id.dianpumingcheng));
		assertEquals("￥59.00", text(nuts, R.id.xianzaiprice));
		ear.findViewById(R.id.dianpucheck).performClick();
		// Two of product 1 at 99.00 and 100 points each: 2 × 99 = 198.0 and 2 × 100 = 200.0.
		assertEquals("￥198.0+200.0积分", text(c, R.id.textView_total_money));

		ear.findViewById(R.id.jia).performClick();
		// Plus updates both the server's line and the shown count; the total becomes 3 × 99 =
		// 297.0.
		ShopTest.waitFor("3 earphones", () -> "3".equals(cartNumber(u, "1")) && "3".equals(text(ear, R.id.shuliang)));
		assertEquals("￥297.0+300.0积分", text(c, R.id.textView_total_money));
		assertEquals("合计：（共3件）", text(c, R.id.textView_heji));
		ear.findViewById(R.id.jian).performClick();
		ShopTest.waitFor("2 earphones, the line kept",
				() -> "2".equals(cartNumber(u, "1")) && "2".equals(text(ear, R.id.shuliang)));
		assertEquals("￥198.0+200.0积分", text(c, R.id.textView_total_money));
		ShadowToast.reset();
		// Product 2's line is at 1, so minus refuses instead of going lower.
		nuts.findViewById(R.id.jian).performClick();
		assertEquals("数量不能再减少了", ShadowToast.getTextOfLatestToast());

		// Edit mode shows each line's delete button.
		c.findViewById(R.id.bianji).performClick();
		assertEquals("完成", text(c, R.id.bianji));
		View delete = row(list, 0).findViewById(R.id.shanchu12);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShopTest.waitFor("the nuts line deleted", () -> rows(list) == 1 && cartNumber(u, "2") == null);
		assertEquals("2", cartNumber(u, "1"));

		// closed in edit mode: it leaves the event bus, and the next cart starts in buy mode
		cc.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(c));
		// The next cart must open in buy mode, so ticking a line and pressing the bottom button
		// opens the order screen.
		ShoppingCarActivity next = cart(1);
		row((ListView) next.findViewById(R.id.car_list), 0).findViewById(R.id.dianpucheck).performClick();
		next.findViewById(R.id.button_lijigou_mai).performClick();
		opened(next, CoformOrderActivity.class);
	}

	@Test
	public void selectedLinesGoToOrderOrAreDeleted() throws Exception {
		final User u = freshUser("0", false);
		addToCart(u, "3", "1");
		addToCart(u, "4", "2");
		ShoppingCarActivity c = cart(2);
		ListView list = (ListView) c.findViewById(R.id.car_list);
		ShadowToast.reset();
		c.findViewById(R.id.button_lijigou_mai).performClick();
		assertEquals("请先选择需要购买的商品", ShadowToast.getTextOfLatestToast());
		row(list, 1).findViewById(R.id.dianpucheck).performClick();
		row(list, 0).findViewById(R.id.dianpucheck).performClick();
		// Product 4 ×2 at 29.9 and product 3 ×1 at 39.0: 59.8 + 39.0 = 98.8; points 2 × 10 + 20 =
		// 40.0, three items.
		assertEquals("￥98.8+40.0积分", text(c, R.id.textView_total_money));
		assertEquals("合计：（共3件）", text(c, R.id.textView_heji));
		// With every line ticked, the select-all control clears them all.
		c.findViewById(R.id.imageView_xuanze_shoping).performClick();
		assertEquals("￥0.0+0.0积分", text(c, R.id.textView_total_money));
		assertEquals("合计：（共0件）", text(c, R.id.textView_heji));
		row(list, 0).findViewById(R.id.dianpucheck).performClick();
		// Only product 4's two remain: 59.8 and 20.0 points.
		assertEquals("￥59.8+20.0积分", text(c, R.id.textView_total_money));
		c.findViewById(R.id.button_lijigou_mai).performClick();
		Intent order = opened(c, CoformOrderActivity.class);
		assertEquals("car", order.getStringExtra("comefrom"));
		// Only the ticked line travels in the goodDate extra.
		List<?> chosen = (List<?>) order.getSerializableExtra("goodDate");
		assertEquals(1, chosen.size());
		assertEquals("4", ((CarGoodsEntity) chosen.get(0)).getProduct_id());

		c.findViewById(R.id.bianji).performClick();
		// In edit mode the same bottom button deletes the ticked lines instead of ordering.
		c.findViewById(R.id.button_lijigou_mai).performClick();
		waitToast("删除成功");
		assertNull(cartNumber(u, "4"));
		assertEquals("1", cartNumber(u, "3"));
		assertEquals(1, rows(list));
		assertEquals("西湖龙井", text(row(list, 0), R.id.dianpumingcheng));
		// Leaving edit mode, nothing is ticked and the total is zero.
		c.findViewById(R.id.bianji).performClick();
		assertEquals("￥0.0+0.0积分", text(c, R.id.textView_total_money));
	}

	@Test
	public void cartPlusStopsAtTheStock() throws Exception {
		User u = freshUser("0", false);
		// The line starts at 9101's full stock of 3, so plus is refused and the stored number
		// stays 3.
		addToCart(u, "9101", "3");
		ShoppingCarActivity c = cart(1);
		row((ListView) c.findViewById(R.id.car_list), 0).findViewById(R.id.jia).performClick();
		waitToast("库存不足");
		assertEquals("3", cartNumber(u, "9101"));
	}

	// ---- 7. confirm order ----

	@Test
	public void buyNowShowsAddressAndTotalsAndCreatesAnUnpaidOrder() throws Exception {
		// 1000 points and a default address, so this order can be submitted.
		final User u = freshUser("1000", true);
		GoodsDetailActivity d = detail("9101");
		d.findViewById(R.id.buynow).performClick();
		View pop = popup();
		// 白色, then one plus: two shirts bought at once.
		chooseSpec(pop, 1);
		pop.findViewById(R.id.jia).performClick();
		pop.findViewById(R.id.buy).performClick();
		Intent intent = opened(d, CoformOrderActivity.class);
		assertEquals("now", intent.getStringExtra("comefrom"));

		final CoformOrderActivity o = Robolectric.buildActivity(CoformOrderActivity.class, intent).setup().get();
		ShopTest.waitFor("the address and points", () -> text(o, R.id.receiver_name).length() > 0
				&& text(o, R.id.score_two).length() > 0);
		assertEquals("张三", text(o, R.id.receiver_name));
		assertTrue(text(o, R.id.receiver_address).startsWith("江苏省徐州市泉山区"));
		// 2 × 10.00 and 2 × 5 points, with postage 2 × 2.00 = 4.0 shown apart.
		assertEquals("￥20.0+10.0积分", text(o, R.id.hejimoney));
		assertEquals("合计（共2件商品）", text(o, R.id.hejinumber));
		assertEquals("邮费：4.0", text(o, R.id.peisong));
		assertEquals("扣除积分：10.0", text(o, R.id.score_two));
		assertTrue(o.findViewById(R.id.queren).isEnabled());

		o.findViewById(R.id.queren).performClick();
		Intent pay = opened(o, SelectPayGoodActivity.class);
		// The pay screen gets the goods money 20.0, while the order row stores 24.00 with the
		// postage added.
		assertEquals("20.0", pay.getStringExtra("money"));
		Map<String, Object> made = rowsOf("orders", "id", pay.getStringExtra("orderid")).get(0);
		assertEquals(u.getUsers_id(), made.get("Users_id"));
		assertEquals(pay.getStringExtra("number"), made.get("odserNumber"));
		assertEquals("0", made.get("State"));
		assertEquals("24.00", made.get("money"));
		// The chosen spec reaches the order's ProductType list.
		assertEquals("白色", ((Map<?, ?>) ((List<?>) made.get("ProductType")).get(0)).get("ProductType"));
	}

	@Test
	public void cartOrderTakesTheLinesOutOfTheCart() throws Exception {
		final User u = freshUser("1000", true);
		addToCart(u, "3", "2");
		ShoppingCarActivity c = cart(1);
		row((ListView) c.findViewById(R.id.car_list), 0).findViewById(R.id.dianpucheck).performClick();
		c.findViewById(R.id.button_lijigou_mai).performClick();
		final CoformOrderActivity o = Robolectric.buildActivity(CoformOrderActivity.class,
				opened(c, CoformOrderActivity.class)).setup().get();
		ShopTest.waitFor("the address and points", () -> text(o, R.id.receiver_name).length() > 0
				&& text(o, R.id.score_two).length() > 0);
		o.findViewById(R.id.queren).performClick();
		Intent pay = opened(o, SelectPayGoodActivity.class);
		Map<String, Object> made = rowsOf("orders", "id", pay.getStringExtra("orderid")).get(0);
		// 78.00 is the goods alone, 2 × 39.00, and 40 is 2 × 20 points.
		assertEquals("78.00", made.get("money"));
		assertEquals("40", made.get("Jifen"));
		// The ordered line is gone from the cart.
		assertNull(cartNumber(u, "3"));
	}

	/** The buy-now intent GoodsDetailActivity builds for one 坚果礼盒. */
	private static Intent buyOneNuts() {
		ArrayList<CarGoodsEntity> goods = new ArrayList<CarGoodsEntity>();
		CarGoodsEntity line = new CarGoodsEntity();
		line.setProduct_id("2");
		line.setProduct_Name("坚果礼盒");
		line.setNumber("1");
		line.setMoney("59.00");
		line.setJifen("50");
		line.setMerchants_id("1");
		line.setCourierMoney("10.0");
		line.setProductType("");
		line.setId("");
		line.setAdddate("");
		goods.add(line);
		// The cast picks putExtra's Serializable overload for the list.
		return new Intent().putExtra("goodDate", (Serializable) goods).putExtra("comefrom", "now");
	}

	private static CoformOrderActivity confirm(Intent intent) {
		final CoformOrderActivity o = Robolectric.buildActivity(CoformOrderActivity.class, intent).setup().get();
		// The add-address box shows when the user has no address, so this waits for both the
		// points and the address replies.
		ShopTest.waitFor("the points and the address box", () -> text(o, R.id.score_two).length() > 0
				&& o.findViewById(R.id.addaddress_Layout).getVisibility() == View.VISIBLE);
		return o;
	}

	@Test
	public void tooFewPointsDisableSubmit() throws Exception {
		freshUser("10", false);
		CoformOrderActivity o = confirm(buyOneNuts());
		// 10 points against the 50 the one product line needs is too few, so submit is disabled.
		assertEquals("可用积分10", text(o, R.id.score));
		assertEquals("积分不足无法完成订单", text(o, R.id.score_two));
		assertFalse(o.findViewById(R.id.queren).isEnabled());
	}

	@Test
	public void orderWithoutAddressIsRefused() throws Exception {
		User u = freshUser("1000", false);
		CoformOrderActivity o = confirm(buyOneNuts());
		// Enough points enable submit; the missing address is only caught on the click.
		assertTrue(o.findViewById(R.id.queren).isEnabled());
		o.findViewById(R.id.queren).performClick();
		waitToast("请选择收货地址");
		assertNull(shadowOf(o).getNextStartedActivity());
		// No order row was made for this user.
		assertTrue(rowsOf("orders", "Users_id", u.getUsers_id()).isEmpty());
	}
}

/*
 * Part of the shop server stand-in (see ShopServer): the Mall (banners, the home class tiles,
 * recommended products, product classes, the product list and search, the detail, the specs,
 * product follows), the cart and the two addresses that create product orders, BuyNow and AddOrder.
 * Tables:
 *   banners      {id, Img}
 *   productclass {id, parentid ("0" = top level, in tile order), Class_Name, Content, Img}
 *   products     {Product_id, Product_Name, ClassId, Merchants_id, Money, Jinfen, Courier (postage per
 *                 unit), Inventory, yunshu, Address, Content, Img1..Img5, Click, recommended ("1"),
 *                 ProductType: [{id, Name, Inventory}]}
 *   productfocus {Focus_id, Users_id, Product_id, Adddate}
 *   carts        {id, Users_id, Product_id, Merchants_id, Product_Name, Img1, ProductType, number, money,
 *                 Jifen, CourierMoney, CourierNumber, State, Adddate}
 *   orders       the OrderEntity shape plus Users_id; created here unpaid (State "0", payState "0"),
 *                listed and paid by OrderApi. Stock and points are taken on payment, not here.
 * Product comments (GoodDetail's pinglun) are read from the comments table (rows with a Product_id).
 */
package shopstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProductApi {

	/** The keys of a cart line in replies (CarGoodsEntity). */
	static final String[] CART_KEYS = { "id", "Product_id", "Merchants_id", "Product_Name", "Img1", "ProductType",
			"number", "money", "Jifen", "CourierMoney", "CourierNumber", "State", "Adddate" };

	/** The keys of a product comment in replies (PinglunManageEntity). */
	static final String[] COMMENT_KEYS = { "Comments_id", "Product_id", "Users_Tel", "Comments_Content",
			"Comments_xing", "Comments_adddate", "Content", "xing", "adddate" };

	static void install(final ShopServer s) {
		final Store store = s.store;

		// 45. The banners.
		s.on("APP/Home/banner.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : store.table("banners")) {
					rows.add(Store.pick(row, "id", "Img"));
				}
				return ShopServer.ok("获取成功", rows);
			}
		});

		// 46. The home tiles: the top-level product classes, in order.
		s.on("APP/Product/ProductClassHome.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : store.where("productclass", "parentid", "0")) {
					rows.add(Store.pick(row, "id", "Class_Name", "Content", "Img"));
				}
				return ShopServer.ok("获取成功", rows);
			}
		});

		// 47. Up to 10 recommended products.
		s.on("APP/Product/Recommended.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : byId(store.where("products", "recommended", "1"))) {
					if (rows.size() < ShopServer.PAGE_SIZE) {
						rows.add(productRow(row));
					}
				}
				return ShopServer.ok("获取成功", rows);
			}
		});

		// 48. Without parentid the top-level classes (erji always []), with it that class's children.
		s.on("APP/Product/ProductClass.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				String parent = r.get("parentid");
				if (parent.isEmpty()) {
					for (Map<String, Object> row : store.where("productclass", "parentid", "0")) {
						Map<String, Object> out = Store.pick(row, "id", "Class_Name");
						out.put("erji", new ArrayList<Object>());
						rows.add(out);
					}
				} else {
					for (Map<String, Object> row : store.where("productclass", "parentid", parent)) {
						rows.add(Store.pick(row, "id", "Class_Name", "Img"));
					}
				}
				return ShopServer.ok("获取成功", rows);
			}
		});

		// 49. Products whose name holds Name, in ClassId or below it ("0" = all), by id, paged.
		s.on("APP/Product/ProductList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String name = r.get("Name");
				String classId = r.get("ClassId");
				List<String> classes = classAndBelow(store, classId);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : byId(store.table("products"))) {
					boolean inClass = classId.isEmpty() || "0".equals(classId)
							|| classes.contains(text(row.get("ClassId")));
					if (inClass && text(row.get("Product_Name")).contains(name)) {
						rows.add(productRow(row));
					}
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 50. The detail: one more view, the follow state for userid, all its comments.
		s.on("APP/Product/ProductEdit.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> p = store.find("products", "Product_id", r.get("Product_id"));
				if (p == null) {
					return ShopServer.fail("商品不存在");
				}
				p.put("Click", String.valueOf(toInt(p.get("Click")) + 1));
				Map<String, Object> out = Store.pick(p, "Product_id", "Product_Name", "Img1", "Img2", "Img3", "Img4",
						"Img5", "Money", "Jinfen", "Courier", "yunshu", "Click", "Inventory", "Content");
				out.put("Address", sellerAddress(store, p));
				List<Map<String, Object>> specs = specs(p);
				out.put("ProductType", specs.size() == 1 ? text(specs.get(0).get("Name")) : "");
				out.put("guanzhu", focus(store, r.get("userid"), r.get("Product_id")) == null ? "未关注" : "已关注");
				out.put("pinglun", comments(store, r.get("Product_id")));
				return ShopServer.ok("获取成功", one(out));
			}
		});

		// 51. The price, postage per unit, stock, seller and specs for the popup.
		s.on("APP/Product/ProductType.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> p = store.find("products", "Product_id", r.get("Product_id"));
				if (p == null) {
					return ShopServer.fail("商品不存在");
				}
				Map<String, Object> out = Store.pick(p, "Product_id", "Product_Name", "Img1", "Money", "Jinfen",
						"yunshu", "Click", "Merchants_id", "Courier", "Inventory");
				out.put("Address", sellerAddress(store, p));
				List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> spec : specs(p)) {
					types.add(Store.pick(spec, "id", "Name", "Inventory"));
				}
				out.put("ProductType", types);
				return ShopServer.ok("获取成功", one(out));
			}
		});

		// 52. Follow ("1") or unfollow ("2") a product.
		s.on("APP/Product/AddProductFocus.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userid");
				String pid = r.get("Product_id");
				if (store.user(userid) == null) {
					return ShopServer.fail("用户不存在");
				}
				if (store.find("products", "Product_id", pid) == null) {
					return ShopServer.fail("商品不存在");
				}
				Map<String, Object> old = focus(store, userid, pid);
				if ("1".equals(r.get("state"))) {
					if (old == null) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("Focus_id", store.nextId("productfocus", "Focus_id"));
						row.put("Users_id", userid);
						row.put("Product_id", pid);
						row.put("Adddate", Store.now());
						store.table("productfocus").add(row);
					}
					return ShopServer.ok("关注成功", null);
				}
				if ("2".equals(r.get("state"))) {
					store.table("productfocus").remove(old);
					return ShopServer.ok("已取消关注", null);
				}
				return ShopServer.fail("参数错误");
			}
		});

		// 53. The user's followed products, newest first, paged; Img repeats Img1.
		s.on("APP/Product/ProductFocus.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userId");
				if (store.user(userid) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> follows = byKey(store.where("productfocus", "Users_id", userid), "Focus_id");
				Collections.reverse(follows);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : follows) {
					Map<String, Object> p = store.find("products", "Product_id", text(f.get("Product_id")));
					if (p != null) {
						Map<String, Object> out = productRow(p);
						out.put("Focus_id", text(f.get("Focus_id")));
						out.put("Img", text(p.get("Img1")));
						rows.add(out);
					}
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 54. Delete a product follow.
		s.on("APP/Product/DelProductFocus.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> f = store.find("productfocus", "Focus_id", r.get("Focus_id"));
				if (f == null) {
					return ShopServer.fail("关注记录不存在");
				}
				store.table("productfocus").remove(f);
				return ShopServer.ok("删除成功", null);
			}
		});

		// 55. Add to the cart, at the product's prices, merged into the line of the same product and spec.
		s.on("APP/ProOrder/AddShoppingCart.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userid");
				if (store.user(userid) == null) {
					return ShopServer.fail("用户不存在");
				}
				Map<String, Object> p = store.find("products", "Product_id", r.get("Product_id"));
				if (p == null) {
					return ShopServer.fail("商品不存在");
				}
				String spec = r.get("ProductType");
				if (!spec.isEmpty() && findSpec(p, spec) == null) {
					return ShopServer.fail("商品规格不存在");
				}
				int number = toInt(r.get("number"));
				if (number < 1) {
					return ShopServer.fail("商品数量不能为0");
				}
				Map<String, Object> line = null;
				for (Map<String, Object> row : store.where("carts", "Users_id", userid)) {
					if (text(row.get("Product_id")).equals(text(p.get("Product_id")))
							&& text(row.get("ProductType")).equals(spec)) {
						line = row;
					}
				}
				int total = number + (line == null ? 0 : toInt(line.get("number")));
				if (total > stock(p, spec)) {
					return ShopServer.fail("库存不足");
				}
				if (line == null) {
					line = new LinkedHashMap<String, Object>();
					line.put("id", store.nextId("carts", "id"));
					line.put("Users_id", userid);
					line.put("Product_id", text(p.get("Product_id")));
					line.put("Merchants_id", text(p.get("Merchants_id")));
					line.put("Product_Name", text(p.get("Product_Name")));
					line.put("Img1", text(p.get("Img1")));
					line.put("ProductType", spec);
					line.put("money", text(p.get("Money")));
					line.put("Jifen", text(p.get("Jinfen")));
					line.put("CourierNumber", "");
					line.put("State", "0");
					line.put("Adddate", Store.now());
					store.table("carts").add(line);
				}
				setNumber(line, p, total);
				return ShopServer.ok("加入购物车成功", null);
			}
		});

		// 56. The user's cart, newest first, paged (page and userId spelled so).
		s.on("APP/ProOrder/ShoppingCart.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userId");
				if (store.user(userid) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> lines = byKey(store.where("carts", "Users_id", userid), "id");
				Collections.reverse(lines);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> line : lines) {
					rows.add(Store.pick(line, CART_KEYS));
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 57. Delete cart lines ("3,7"); with Product_id (the old "−" button) take one off instead.
		s.on("APP/ProOrder/DelShoppingCart.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (!r.get("Product_id").isEmpty()) {
					return decrement(store, r);
				}
				List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
				for (String id : r.get("Cartid").split(",")) {
					Map<String, Object> line = store.find("carts", "id", id.trim());
					if (line == null) {
						return ShopServer.fail("购物车记录不存在");
					}
					lines.add(line);
				}
				store.table("carts").removeAll(lines);
				return ShopServer.ok("删除成功", null);
			}
		});

		// 58. One more of a cart line, within the stock.
		s.on("APP/ProOrder/jiaNumber.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> line = cartLine(store, r);
				if (line == null) {
					return ShopServer.fail("购物车记录不存在");
				}
				Map<String, Object> p = store.find("products", "Product_id", text(line.get("Product_id")));
				int number = toInt(line.get("number")) + 1;
				if (p == null || number > stock(p, text(line.get("ProductType")))) {
					return ShopServer.fail("库存不足");
				}
				setNumber(line, p, number);
				return ShopServer.ok("数量+1", null);
			}
		});

		// 59. One less of a cart line, never below 1.
		s.on("APP/ProOrder/jianNumber.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				return decrement(store, r);
			}
		});

		// 65. Buy one product now: an unpaid order with one line.
		s.on("APP/ProOrder/BuyShopping.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> user = store.user(r.get("userid"));
				if (user == null) {
					return ShopServer.fail("用户不存在");
				}
				if (r.get("Name").isEmpty() || r.get("Tel").isEmpty() || r.get("Address").isEmpty()) {
					return ShopServer.fail("请选择收货地址");
				}
				Map<String, Object> p = store.find("products", "Product_id", r.get("Product_id"));
				if (p == null) {
					return ShopServer.fail("商品不存在");
				}
				String spec = r.get("ProductType");
				if (!spec.isEmpty() && findSpec(p, spec) == null) {
					return ShopServer.fail("商品规格不存在");
				}
				int number = toInt(r.get("number"));
				if (number < 1) {
					return ShopServer.fail("商品数量不能为0");
				}
				if (number > stock(p, spec)) {
					return ShopServer.fail("库存不足");
				}
				List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
				Map<String, Object> line = new LinkedHashMap<String, Object>();
				line.put("id", "1");
				line.put("Product_id", text(p.get("Product_id")));
				line.put("Merchants_id", text(p.get("Merchants_id")));
				line.put("Product_Name", text(p.get("Product_Name")));
				line.put("Img1", text(p.get("Img1")));
				line.put("ProductType", spec);
				line.put("money", text(p.get("Money")));
				line.put("Jifen", text(p.get("Jinfen")));
				line.put("CourierNumber", "");
				line.put("State", "0");
				line.put("Adddate", Store.now());
				setNumber(line, p, number);
				lines.add(line);
				return order(store, r, user, lines);
			}
		});

		// 66. Order the user's listed cart lines: one unpaid order; the lines leave the cart.
		s.on("APP/ProOrder/AddShopping.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userid");
				Map<String, Object> user = store.user(userid);
				if (user == null) {
					return ShopServer.fail("用户不存在");
				}
				if (r.get("Name").isEmpty() || r.get("Tel").isEmpty() || r.get("Address").isEmpty()) {
					return ShopServer.fail("请选择收货地址");
				}
				if (r.get("Cartid").isEmpty()) {
					return ShopServer.fail("请选择商品");
				}
				List<Map<String, Object>> carts = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
				for (String id : r.get("Cartid").split(",")) {
					Map<String, Object> cart = store.find("carts", "id", id.trim());
					if (cart == null || !userid.equals(text(cart.get("Users_id"))) || carts.contains(cart)) {
						return ShopServer.fail("购物车记录不存在");
					}
					Map<String, Object> p = store.find("products", "Product_id", text(cart.get("Product_id")));
					if (p == null) {
						return ShopServer.fail("商品不存在");
					}
					if (toInt(cart.get("number")) > stock(p, text(cart.get("ProductType")))) {
						return ShopServer.fail("库存不足");
					}
					carts.add(cart);
					Map<String, Object> line = Store.pick(cart, CART_KEYS);
					line.put("id", String.valueOf(lines.size() + 1));
					setNumber(line, p, toInt(cart.get("number")));
					lines.add(line);
				}
				Object reply = order(store, r, user, lines);
				if ("success".equals(((Map<?, ?>) reply).get("result"))) {
					store.table("carts").removeAll(carts);
				}
				return reply;
			}
		});
	}

	// ---- helpers ----

	/** Creates the unpaid order of these lines (money = goods + postage), unless the points fall short. */
	private static Object order(Store store, ShopServer.Req r, Map<String, Object> user,
			List<Map<String, Object>> lines) {
		double goods = 0;
		double courier = 0;
		long points = 0;
		for (Map<String, Object> line : lines) {
			int n = toInt(line.get("number"));
			goods += toDouble(line.get("money")) * n;
			courier += toDouble(line.get("CourierMoney"));
			points += Math.round(toDouble(line.get("Jifen")) * n);
		}
		if (toDouble(user.get("Users_points")) < points) {
			return ShopServer.fail("积分不足");
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", store.nextId("orders", "id"));
		o.put("odserNumber", Store.orderNumber('P'));
		o.put("Users_id", text(user.get("Users_id")));
		o.put("Adddate", Store.now());
		o.put("Name", r.get("Name"));
		o.put("Tel", r.get("Tel"));
		o.put("Address", r.get("Address"));
		o.put("Content", r.get("Content"));
		o.put("Courier", Store.money(courier));
		o.put("payState", "0");
		o.put("State", "0");
		o.put("money", Store.money(goods + courier));
		o.put("Jifen", String.valueOf(points));
		o.put("ProductType", lines);
		store.table("orders").add(o);
		return ShopServer.ok("下单成功", one(o));
	}

	private static Object decrement(Store store, ShopServer.Req r) {
		Map<String, Object> line = cartLine(store, r);
		if (line == null) {
			return ShopServer.fail("购物车记录不存在");
		}
		int number = toInt(line.get("number"));
		if (number <= 1) {
			return ShopServer.fail("数量不能再减少了");
		}
		setNumber(line, store.find("products", "Product_id", text(line.get("Product_id"))), number - 1);
		return ShopServer.ok("数量-1", null);
	}

	/** The cart line of Cartid, if Product_id (when sent) is its product. */
	private static Map<String, Object> cartLine(Store store, ShopServer.Req r) {
		Map<String, Object> line = store.find("carts", "id", r.get("Cartid"));
		if (line == null || (!r.get("Product_id").isEmpty()
				&& !r.get("Product_id").equals(text(line.get("Product_id"))))) {
			return null;
		}
		return line;
	}

	/** Sets a line's number and its postage (the product's postage per unit times the number). */
	private static void setNumber(Map<String, Object> line, Map<String, Object> p, int number) {
		line.put("number", String.valueOf(number));
		double unit = p == null ? 0 : toDouble(p.get("Courier"));
		line.put("CourierMoney", Store.money(unit * number));
	}

	/** A product row as lists show it (GoodsEntity). */
	private static Map<String, Object> productRow(Map<String, Object> p) {
		return Store.pick(p, "Product_id", "Product_Name", "Img1", "Money", "Jinfen");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> specs(Map<String, Object> p) {
		Object specs = p.get("ProductType");
		return specs instanceof List ? (List<Map<String, Object>>) specs : new ArrayList<Map<String, Object>>();
	}

	private static Map<String, Object> findSpec(Map<String, Object> p, String name) {
		for (Map<String, Object> spec : specs(p)) {
			if (name.equals(text(spec.get("Name")))) {
				return spec;
			}
		}
		return null;
	}

	/** The stock of a spec, or of the product when no spec is named. */
	private static int stock(Map<String, Object> p, String spec) {
		Map<String, Object> s = spec.isEmpty() ? null : findSpec(p, spec);
		return toInt(s != null ? s.get("Inventory") : p.get("Inventory"));
	}

	private static String sellerAddress(Store store, Map<String, Object> p) {
		Map<String, Object> m = store.find("merchants", "Merchants_id", text(p.get("Merchants_id")));
		String address = m == null ? "" : text(m.get("Merchants_address"));
		return address.isEmpty() ? text(p.get("Address")) : address;
	}

	private static Map<String, Object> focus(Store store, String userid, String pid) {
		if (userid.isEmpty()) {
			return null;
		}
		for (Map<String, Object> f : store.where("productfocus", "Users_id", userid)) {
			if (pid.equals(text(f.get("Product_id")))) {
				return f;
			}
		}
		return null;
	}

	/** A product's comments, newest first, with both the Comments_* and the short keys. */
	private static List<Map<String, Object>> comments(Store store, String pid) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : store.where("comments", "Product_id", pid)) {
			Map<String, Object> out = Store.pick(c, COMMENT_KEYS);
			fill(out, "Content", "Comments_Content");
			fill(out, "xing", "Comments_xing");
			fill(out, "adddate", "Comments_adddate");
			if ("".equals(out.get("xing"))) {
				out.put("xing", "0");
				out.put("Comments_xing", "0");
			}
			rows.add(0, out);
		}
		return rows;
	}

	/** Makes the two keys hold the same value, whichever of them the row had. */
	private static void fill(Map<String, Object> row, String a, String b) {
		String v = text(row.get(a)).isEmpty() ? text(row.get(b)) : text(row.get(a));
		row.put(a, v);
		row.put(b, v);
	}

	/** The class and every class below it. */
	private static List<String> classAndBelow(Store store, String classId) {
		List<String> out = new ArrayList<String>();
		out.add(classId);
		for (int i = 0; i < out.size(); i++) {
			for (Map<String, Object> c : store.where("productclass", "parentid", out.get(i))) {
				String id = text(c.get("id"));
				if (!out.contains(id)) {
					out.add(id);
				}
			}
		}
		return out;
	}

	private static List<Map<String, Object>> byId(List<Map<String, Object>> rows) {
		return byKey(rows, "Product_id");
	}

	/** The rows sorted by a numeric key, ascending (a new list). */
	private static List<Map<String, Object>> byKey(List<Map<String, Object>> rows, final String key) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Integer.compare(toInt(a.get(key)), toInt(b.get(key)));
			}
		});
		return out;
	}

	private static List<Object> one(Object row) {
		List<Object> info = new ArrayList<Object>();
		info.add(row);
		return info;
	}

	static String text(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return String.valueOf(v);
	}

	static int toInt(Object v) {
		try {
			return (int) Double.parseDouble(text(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double toDouble(Object v) {
		try {
			return Double.parseDouble(text(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

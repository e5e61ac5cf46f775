/*
 * Part of the shop server stand-in (see ShopServer): comments, addresses, the order list and
 * detail, merchant orders, the shop's own balance, share-coin and diamond payments (which work for
 * real) and WeChat Pay and Alipay (these only prepare an order to pay; no provider is reachable, so
 * nothing is ever paid through them).
 * Tables: addresses {id, Users_id, Name, Tel, Address, Detail, State}; orders (product orders, the
 * OrderEntity shape plus Users_id, made by BuyNow/AddOrder); merchantorders {id, odserNumber,
 * Users_id, Merchants_id, Shopping_money, money, RedPackageRecord_id, State, payState, Adddate};
 * comments {Comments_id, Users_id, shoppingID, Merchants_id, Product_id, Users_Tel,
 * Comments_Content, Comments_xing, Comments_adddate, Content, xing, adddate} (a merchant comment
 * has Product_id "", a product comment Merchants_id ""); recharges {id, odserNumber, Users_id,
 * money, State, payState, Adddate}. Payments also add to messages and earnings (see MineApi).
 */
package shopstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Keeps every order, payment, comment and address only as rows in the Store tables in memory. The
 * balance, share-coin and diamond payments change those rows at once. The WeChat and Alipay
 * handlers hand out fields that no real provider has signed.
 */
class OrderApi {

	/** The keys of a comment row in replies (PinglunManageEntity). */
	static final String[] COMMENT_KEYS = { "Comments_id", "Users_Tel", "Comments_Content", "Comments_xing",
			"Comments_adddate", "Product_id", "Content", "xing", "adddate" };

	private static final Random RANDOM = new Random();

	static void install(final ShopServer s) {
		final Store store = s.store;

		// ---- 6. Comments ----

		// 39. A merchant's comments, newest first.
		s.on("APP/Comments/CommentsList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : newestFirst(store.where("comments", "Merchants_id", r.get("Merchants_id")),
						"Comments_adddate", "Comments_id")) {
					if (text(c.get("Product_id")).isEmpty()) {
						rows.add(Store.pick(c, COMMENT_KEYS));
					}
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 40. The user's paid merchant orders with their comment state.
		s.on("APP/Comments/MerchantsComments.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> user = store.user(r.get("userid"));
				if (user == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> o : newestFirst(store.where("merchantorders", "Users_id", r.get("userid")),
						"Adddate", "id")) {
					if (!"1".equals(o.get("State"))) {
						continue;
					}
					Map<String, Object> m = merchant(store, o.get("Merchants_id"));
					Map<String, Object> c = merchantComment(store, o);
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("shoppingID", text(o.get("id")));
					row.put("Merchants_id", text(o.get("Merchants_id")));
					row.put("Merchants_Name", text(m.get("Merchants_Name")));
					row.put("Merchants_img", text(m.get("Merchants_img")));
					row.put("Shopping_money", text(o.get("Shopping_money")));
					row.put("pinglun", c == null ? "未评论" : "已评论");
					row.put("Comments_xing", c == null ? "0" : text(c.get("Comments_xing")));
					row.put("Comments_Content", c == null ? "" : text(c.get("Comments_Content")));
					row.put("Comments_adddate", c == null ? "" : text(c.get("Comments_adddate")));
					row.put("Users_Tel", c == null ? text(user.get("Users_name")) : text(c.get("Users_Tel")));
					rows.add(row);
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 41. Comment on a paid merchant order; the merchant's xing becomes the average.
		s.on("APP/Comments/AddMerchantsComments.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> o = store.find("merchantorders", "id", r.get("shoppingID"));
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				if (o == null || !r.get("userid").equals(o.get("Users_id")) || !"1".equals(o.get("State"))) {
					return ShopServer.fail("订单不存在");
				}
				if (merchantComment(store, o) != null) {
					return ShopServer.fail("已评论");
				}
				if (r.get("Comments_Content").isEmpty()) {
					return ShopServer.fail("请输入评论内容");
				}
				String xing = rating(r.get("Comments_xing"));
				Map<String, Object> c = comment(store, r, o.get("id"), text(o.get("Merchants_id")), "",
						r.get("Comments_Content"), xing);
				store.table("comments").add(c);
				// the merchant's rating: the average of its comments
				double sum = 0;
				int n = 0;
				for (Map<String, Object> each : store.where("comments", "Merchants_id", text(o.get("Merchants_id")))) {
					if (text(each.get("Product_id")).isEmpty()) {
						sum += number(each.get("Comments_xing"));
						n++;
					}
				}
				Map<String, Object> m = store.find("merchants", "Merchants_id", text(o.get("Merchants_id")));
				if (m != null && n > 0) {
					m.put("xing", new BigDecimal(sum / n).setScale(1, RoundingMode.HALF_UP).toPlainString());
				}
				return ShopServer.ok("评论成功", null);
			}
		});

		// 42. A product's comments, newest first.
		s.on("APP/Comments/ProductCommentsList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if (!r.get("Product_id").isEmpty()) {
					for (Map<String, Object> c : newestFirst(store.where("comments", "Product_id", r.get("Product_id")),
							"Comments_adddate", "Comments_id")) {
						rows.add(Store.pick(c, COMMENT_KEYS));
					}
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 43. One row per product line of the user's paid product orders.
		s.on("APP/Comments/ProductComments.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> user = store.user(r.get("userId"));
				if (user == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> o : newestFirst(store.where("orders", "Users_id", r.get("userId")), "Adddate",
						"id")) {
					if (!"1".equals(o.get("State")) && !"2".equals(o.get("State"))) {
						continue;
					}
					for (Map<String, Object> line : lines(o)) {
						Map<String, Object> c = productComment(store, o.get("id"), line.get("Product_id"));
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("shoppingID", text(o.get("id")));
						row.put("Product_id", text(line.get("Product_id")));
						row.put("Product_Name", text(line.get("Product_Name")));
						row.put("Img1", text(line.get("Img1")));
						row.put("money", text(line.get("money")));
						row.put("pinglun", c == null ? "未评论" : "已评论");
						row.put("xing", c == null ? "0" : text(c.get("xing")));
						row.put("Content", c == null ? "" : text(c.get("Content")));
						row.put("adddate", c == null ? "" : text(c.get("adddate")));
						row.put("Users_Tel", c == null ? text(user.get("Users_name")) : text(c.get("Users_Tel")));
						rows.add(row);
					}
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 44. Comment on one line (order, product) of a paid product order.
		s.on("APP/Comments/AddProductComments.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				Map<String, Object> o = store.find("orders", "id", r.get("shoppingID"));
				if (o == null || !r.get("userid").equals(o.get("Users_id"))
						|| !("1".equals(o.get("State")) || "2".equals(o.get("State")))) {
					return ShopServer.fail("订单不存在");
				}
				Map<String, Object> line = null;
				for (Map<String, Object> each : lines(o)) {
					if (r.get("Product_id").equals(text(each.get("Product_id")))) {
						line = each;
					}
				}
				if (line == null) {
					return ShopServer.fail("订单不存在");
				}
				if (productComment(store, o.get("id"), r.get("Product_id")) != null) {
					return ShopServer.fail("已评论");
				}
				if (r.get("Content").isEmpty()) {
					return ShopServer.fail("请输入评论内容");
				}
				store.table("comments").add(comment(store, r, o.get("id"), "", r.get("Product_id"), r.get("Content"),
						rating(r.get("xing"))));
				o.put("State", "2");
				return ShopServer.ok("评论成功", null);
			}
		});

		// ---- 9. Addresses ----

		// 60. The user's addresses, the default first, then the newest.
		s.on("APP/User/AddressList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : addresses(store, r.get("userid"))) {
					rows.add(address(a));
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 61. The default address (else the newest) with the full address in Address.
		s.on("APP/User/AddressState.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> all = addresses(store, r.get("userid"));
				List<Object> info = new ArrayList<Object>();
				if (!all.isEmpty()) {
					Map<String, Object> a = address(all.get(0));
					a.put("Address", text(a.get("Address")) + text(a.get("Detail")));
					info.add(a);
				}
				return ShopServer.ok("获取成功", info);
			}
		});

		// 62. Add an address; the first one, or one sent with State "1", becomes the default.
		s.on("APP/User/AddAddress.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userid");
				if (store.user(userid) == null) {
					return ShopServer.fail("用户不存在");
				}
				if (r.get("Name").isEmpty() || r.get("Tel").isEmpty() || r.get("Address").isEmpty()) {
					return ShopServer.fail("输入项不能为空");
				}
				boolean first = store.where("addresses", "Users_id", userid).isEmpty();
				Map<String, Object> a = new LinkedHashMap<String, Object>();
				a.put("id", store.nextId("addresses", "id"));
				a.put("Users_id", userid);
				a.put("Name", r.get("Name"));
				a.put("Tel", r.get("Tel"));
				a.put("Address", r.get("Address"));
				a.put("Detail", r.get("Detail"));
				a.put("State", "0");
				if (first || "1".equals(r.get("State"))) {
					makeDefault(store, a, userid);
				}
				store.table("addresses").add(a);
				List<Object> info = new ArrayList<Object>();
				info.add(Store.pick(a, "id"));
				return ShopServer.ok("添加成功", info);
			}
		});

		// 63. Edit an address; State "1" makes it the only default.
		s.on("APP/User/AddressEdit.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userid");
				Map<String, Object> a = store.find("addresses", "id", r.get("Addressid"));
				if (a == null || !userid.equals(a.get("Users_id"))) {
					return ShopServer.fail("地址不存在");
				}
				if (r.get("Name").isEmpty() || r.get("Tel").isEmpty() || r.get("Address").isEmpty()) {
					return ShopServer.fail("输入项不能为空");
				}
				a.put("Name", r.get("Name"));
				a.put("Tel", r.get("Tel"));
				a.put("Address", r.get("Address"));
				a.put("Detail", r.get("Detail"));
				if ("1".equals(r.get("State"))) {
					makeDefault(store, a, userid);
				} else {
					a.put("State", "0");
				}
				return ShopServer.ok("修改成功", null);
			}
		});

		// 64. Delete an address; if it was the default, the newest remaining one takes over.
		s.on("APP/User/DelAddress.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> a = store.find("addresses", "id", r.get("Addressid"));
				if (a == null) {
					return ShopServer.fail("地址不存在");
				}
				store.table("addresses").remove(a);
				String userid = text(a.get("Users_id"));
				if ("1".equals(a.get("State"))) {
					List<Map<String, Object>> rest = newestFirst(store.where("addresses", "Users_id", userid), "", "id");
					if (!rest.isEmpty()) {
						makeDefault(store, rest.get(0), userid);
					}
				}
				return ShopServer.ok("删除成功", null);
			}
		});

		// ---- 10. Product orders (BuyNow and AddOrder are in ProductApi) ----

		// 67. The user's product orders with their lines, newest first.
		s.on("APP/ProOrder/MyProOrder.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userId")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> rows = newestFirst(store.where("orders", "Users_id", r.get("userId")), "Adddate",
						"id");
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 68. One product order.
		s.on("APP/ProOrder/MyProOrderDetails.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> o = store.find("orders", "id", r.get("id"));
				if (o == null) {
					return ShopServer.fail("订单不存在");
				}
				return ShopServer.ok("获取成功", one(o));
			}
		});

		// ---- 11. Merchant (in-store) orders ----

		// 69. Create an unpaid merchant order for the amount entered (less a linked red packet).
		s.on("APP/Order/MerchantsOrder.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userid");
				if (store.user(userid) == null) {
					return ShopServer.fail("用户不存在");
				}
				String amount = r.get("money");
				if (!amount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount).signum() <= 0) {
					return ShopServer.fail("请输入正确的金额");
				}
				Map<String, Object> m = store.find("merchants", "Merchants_id", r.get("Merchants_id"));
				if (m == null) {
					return ShopServer.fail("商家不存在");
				}
				BigDecimal due = new BigDecimal(amount);
				String packet = "";
				Map<String, Object> rp = redPacket(store, r.get("RedPackageRecord_id"));
				if (rp != null && userid.equals(text(rp.get("Users_id")))
						&& r.get("Merchants_id").equals(text(rp.get("Merchants_id"))) && "0".equals(text(rp.get("State")))) {
					packet = r.get("RedPackageRecord_id");
					due = due.subtract(money(rp.get("money"))).max(BigDecimal.ZERO);
				}
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", store.nextId("merchantorders", "id"));
				o.put("odserNumber", orderNumber(store, 'M'));
				o.put("Users_id", userid);
				o.put("Merchants_id", r.get("Merchants_id"));
				o.put("Shopping_money", money(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
				o.put("money", due.setScale(2, RoundingMode.HALF_UP).toPlainString());
				o.put("RedPackageRecord_id", packet);
				o.put("State", "0");
				o.put("payState", "0");
				o.put("Adddate", Store.now());
				store.table("merchantorders").add(o);
				return ShopServer.ok("下单成功", one(merchantOrder(store, o)));
			}
		});

		// 70. The user's merchant orders, newest first.
		s.on("APP/Order/MyOrder.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userId")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> o : newestFirst(store.where("merchantorders", "Users_id", r.get("userId")),
						"Adddate", "id")) {
					rows.add(merchantOrder(store, o));
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 71. One of the user's merchant orders, with the merchant's address, phone and position.
		s.on("APP/Order/MyOrderDetails.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> o = store.find("merchantorders", "id", r.get("id"));
				if (o == null || !r.get("userid").equals(o.get("Users_id"))) {
					return ShopServer.fail("订单不存在");
				}
				Map<String, Object> row = merchantOrder(store, o);
				Map<String, Object> m = merchant(store, o.get("Merchants_id"));
				for (String key : new String[] { "Merchants_address", "Merchants_Tel", "longitude", "latitude" }) {
					row.put(key, text(m.get(key)));
				}
				return ShopServer.ok("获取成功", one(row));
			}
		});

		// ---- 12. The shop's own payments ----

		s.on("APP/ProOrder/Balance/BalancePay.aspx", new Pay(store, false, "Users_balance", "3", "余额不足"));
		s.on("APP/ProOrder/Sharebi/SharebiPay.aspx", new Pay(store, false, "Users_sharebi", "4", "分享币不足"));
		s.on("APP/ProOrder/Diamond/DiamondPay.aspx", new Pay(store, false, "Users_diamond", "5", "钻石不足"));
		s.on("APP/Order/Balance/BalancePay.aspx", new Pay(store, true, "Users_balance", "3", "余额不足"));
		s.on("APP/Order/Sharebi/SharebiPay.aspx", new Pay(store, true, "Users_sharebi", "4", "分享币不足"));

		// ---- 13. Payment providers: they only prepare a payment; nothing is ever paid here ----

		// 77. WeChat signing for a product order.
		s.on("APP/ProOrder/Wxpay/Signature.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				return sign(store, r, "orders");
			}
		});

		// 78. WeChat signing for a merchant order.
		s.on("APP/Order/Wxpay/Signature.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				return sign(store, r, "merchantorders");
			}
		});

		// 79 and 81. A recharge record (WeChat or Alipay); it stays unpaid.
		ShopServer.Api recharge = new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String userid = r.get("userid");
				if (store.user(userid) == null) {
					return ShopServer.fail("用户不存在");
				}
				String amount = r.get("money");
				if (!amount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount).signum() <= 0) {
					return ShopServer.fail("请输入正确的金额");
				}
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", store.nextId("recharges", "id"));
				o.put("odserNumber", orderNumber(store, 'R'));
				o.put("Users_id", userid);
				o.put("money", money(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
				o.put("State", "0");
				o.put("payState", "0");
				o.put("Adddate", Store.now());
				store.table("recharges").add(o);
				return ShopServer.ok("获取成功", one(o));
			}
		};
		s.on("APP/Balance/WeiXinBalance.aspx", recharge);
		s.on("APP/Balance/AliBalance.aspx", recharge);

		// 80. WeChat signing for a recharge.
		s.on("APP/Balance/WxBalance/Signature.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				return sign(store, r, "recharges");
			}
		});

		// 82. Alipay signing for any unpaid order; the number's letter tells its kind.
		s.on("APP/Pay/Alipay/Signature.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String number = r.get("odserNumber");
				String table = number.startsWith("M") ? "merchantorders"
						: number.startsWith("P") ? "orders" : number.startsWith("R") ? "recharges" : null;
				Map<String, Object> o = table == null ? null : store.find(table, "odserNumber", number);
				if (o == null || !r.get("userid").equals(text(o.get("Users_id")))) {
					return ShopServer.fail("订单不存在");
				}
				if (!"0".equals(text(o.get("State")))) {
					return ShopServer.fail("订单已支付");
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				// Real Alipay app payments need a registered partner id and an RSA signature over
				// the parameters, made with the merchant's private key. Here the partner is the
				// fixed text "standin" and the sign is 16 random hex digits, so an Alipay client
				// would reject this orderInfo.
				info.put("orderInfo", "partner=\"standin\"&out_trade_no=\"" + number + "\"&total_fee=\""
						+ text(o.get("money")) + "\"&sign=\"" + hex(16) + "\"&sign_type=\"RSA\"");
				info.put("odserNumber", number);
				info.put("money", text(o.get("money")));
				return ShopServer.ok("获取成功", one(info));
			}
		});

		// 83. The Alipay payment notification: no payment ever arrives here.
		s.on("APP/Pay/AlipayAll.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				// Real Alipay sends its payment notice to the merchant's server, which checks it
				// and marks the order paid. This handler ignores the request and always fails, so
				// no order or recharge paid through a provider ever reaches State "1".
				return ShopServer.fail("未支付");
			}
		});
	}

	/** Entries 72-76: pays an unpaid order of the user from one of the user's balances. */
	private static class Pay implements ShopServer.Api {
		private final Store store;
		private final boolean merchantOrder;
		private final String purse;
		private final String payState;
		private final String tooLittle;

		Pay(Store store, boolean merchantOrder, String purse, String payState, String tooLittle) {
			this.store = store;
			this.merchantOrder = merchantOrder;
			this.purse = purse;
			this.payState = payState;
			this.tooLittle = tooLittle;
		}

		public Object handle(ShopServer.Req r) {
			String table = merchantOrder ? "merchantorders" : "orders";
			Map<String, Object> user = store.user(r.get("userid"));
			if (user == null) {
				return ShopServer.fail("用户不存在");
			}
			Map<String, Object> o = r.get("orderid").isEmpty() ? store.find(table, "odserNumber", r.get("odserNumber"))
					: store.find(table, "id", r.get("orderid"));
			if (o == null || !r.get("userid").equals(text(o.get("Users_id")))) {
				return ShopServer.fail("订单不存在");
			}
			if (!"0".equals(text(o.get("State")))) {
				return ShopServer.fail("订单已支付");
			}
			BigDecimal due = money(o.get("money"));
			boolean diamonds = "Users_diamond".equals(purse);
			// diamonds: 1 = ¥1.00, whole diamonds only
			BigDecimal cost = diamonds ? due.setScale(0, RoundingMode.CEILING) : due;
			BigDecimal have = money(user.get(purse));
			if (have.compareTo(cost) < 0) {
				return ShopServer.fail(tooLittle);
			}
			int points = 0;
			if (!merchantOrder) {
				points = (int) number(o.get("Jifen"));
				if (number(user.get("Users_points")) < points) {
					return ShopServer.fail("积分不足");
				}
			}
			// all checks passed: pay
			BigDecimal left = have.subtract(cost);
			user.put(purse, diamonds ? left.setScale(0, RoundingMode.DOWN).toPlainString() : left.setScale(2, RoundingMode.HALF_UP)
					.toPlainString());
			o.put("State", "1");
			o.put("payState", payState);
			if (merchantOrder) {
				paidMerchantOrder(o, due);
			} else {
				user.put("Users_points", String.valueOf((int) number(user.get("Users_points")) - points));
				for (Map<String, Object> line : lines(o)) {
					takeStock(line);
				}
			}
			message(store, text(user.get("Users_id")), "支付成功", "订单" + text(o.get("odserNumber")) + "已支付￥"
					+ due.setScale(2, RoundingMode.HALF_UP).toPlainString());
			return ShopServer.ok("支付成功", one(merchantOrder ? merchantOrder(store, o) : o));
		}

		/** Uses up the linked red packet, adds the turnover and pays the owner's commission. */
		private void paidMerchantOrder(Map<String, Object> o, BigDecimal due) {
			Map<String, Object> rp = redPacket(store, text(o.get("RedPackageRecord_id")));
			if (rp != null) {
				rp.put("State", "1");
			}
			Map<String, Object> m = store.find("merchants", "Merchants_id", text(o.get("Merchants_id")));
			if (m == null) {
				return;
			}
			m.put("Merchants_turnover", money(m.get("Merchants_turnover")).add(due).setScale(2, RoundingMode.HALF_UP)
					.toPlainString());
			Map<String, Object> owner = store.user(text(m.get(MineApi.OWNER)));
			String rate = text(m.get("Yongjin")).replace("%", "").trim();
			if (owner == null || rate.isEmpty()) {
				return;
			}
			BigDecimal earned = due.multiply(money(rate)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
			if (earned.signum() <= 0) {
				return;
			}
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("id", store.nextId("earnings", "id"));
			e.put("Users_id", text(owner.get("Users_id")));
			e.put("money", earned.toPlainString());
			e.put("content", text(m.get("Merchants_Name")) + " 消费佣金");
			e.put("Adddate", Store.now());
			store.table("earnings").add(e);
			owner.put("Users_balance", money(owner.get("Users_balance")).add(earned).setScale(2, RoundingMode.HALF_UP)
					.toPlainString());
		}

		/** Takes a line's quantity off the product's stock and off its spec's stock. */
		private void takeStock(Map<String, Object> line) {
			Map<String, Object> p = store.find("products", "Product_id", text(line.get("Product_id")));
			if (p == null) {
				return;
			}
			int n = (int) number(line.get("number"));
			p.put("Inventory", String.valueOf(Math.max(0, (int) number(p.get("Inventory")) - n)));
			Object specs = p.get("ProductType");
			if (specs instanceof List) {
				for (Object spec : (List<?>) specs) {
					if (spec instanceof Map && text(line.get("ProductType")).equals(text(((Map<?, ?>) spec).get("Name")))) {
						@SuppressWarnings("unchecked")
						Map<String, Object> sp = (Map<String, Object>) spec;
						sp.put("Inventory", String.valueOf(Math.max(0, (int) number(sp.get("Inventory")) - n)));
					}
				}
			}
		}
	}

	/** Entries 77, 78 and 80: the WeChat signing reply for an unpaid order of the user. */
	private static Object sign(Store store, ShopServer.Req r, String table) {
		Map<String, Object> o = store.find(table, "id", r.get("orderid"));
		if (o == null || !r.get("userid").equals(text(o.get("Users_id")))) {
			return ShopServer.fail("订单不存在");
		}
		if (!"0".equals(text(o.get("State")))) {
			return ShopServer.fail("订单已支付");
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		// Real WeChat Pay app payments need the app's registered appid, a partnerid and prepayid
		// issued by WeChat, and a sign computed over these fields with the merchant key. Here
		// appid is empty, partnerid is fixed, prepayid is made from the order number and sign is
		// random hex, so the WeChat SDK cannot complete a payment with them.
		info.put("appid", "");
		info.put("partnerid", "standin");
		info.put("prepayid", "standin-" + text(o.get("odserNumber")));
		info.put("package", "Sign=WXPay");
		info.put("noncestr", hex(16));
		info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		info.put("sign", hex(32));
		info.put("odserNumber", text(o.get("odserNumber")));
		return ShopServer.ok("获取成功", one(info));
	}

	// ---- helpers ----

	/** A merchant order as replied: the row plus the merchant's name, image and rating. */
	private static Map<String, Object> merchantOrder(Store store, Map<String, Object> o) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(o);
		Map<String, Object> m = merchant(store, o.get("Merchants_id"));
		row.put("Merchants_Name", text(m.get("Merchants_Name")));
		row.put("Merchants_img", text(m.get("Merchants_img")));
		row.put("xing", m.get("xing") == null ? "0" : text(m.get("xing")));
		return row;
	}

	/** The merchant row, or an empty map. */
	private static Map<String, Object> merchant(Store store, Object id) {
		Map<String, Object> m = store.find("merchants", "Merchants_id", text(id));
		return m == null ? new LinkedHashMap<String, Object>() : m;
	}

	/** A claimed red packet (the merchants helper's table), or null. */
	private static Map<String, Object> redPacket(Store store, String id) {
		return id.isEmpty() ? null : store.find("redpacketrecords", "RedPackageRecord_id", id);
	}

	private static Map<String, Object> merchantComment(Store store, Map<String, Object> o) {
		for (Map<String, Object> c : store.where("comments", "shoppingID", text(o.get("id")))) {
			if (text(c.get("Product_id")).isEmpty() && !text(c.get("Merchants_id")).isEmpty()) {
				return c;
			}
		}
		return null;
	}

	private static Map<String, Object> productComment(Store store, Object orderId, Object productId) {
		for (Map<String, Object> c : store.where("comments", "shoppingID", text(orderId))) {
			if (text(productId).equals(text(c.get("Product_id")))) {
				return c;
			}
		}
		return null;
	}

	/** A new comment row; merchant comments have Product_id "", product ones Merchants_id "". */
	private static Map<String, Object> comment(Store store, ShopServer.Req r, Object orderId, String merchantId,
			String productId, String content, String xing) {
		Map<String, Object> user = store.user(r.get("userid"));
		String tel = r.get("Users_Tel");
		if (tel.length() < 3) {
			tel = text(user.get("Users_name"));
		}
		String now = Store.now();
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("Comments_id", store.nextId("comments", "Comments_id"));
		c.put("Users_id", r.get("userid"));
		c.put("shoppingID", text(orderId));
		c.put("Merchants_id", merchantId);
		c.put("Product_id", productId);
		c.put("Users_Tel", tel);
		c.put("Comments_Content", content);
		c.put("Comments_xing", xing);
		c.put("Comments_adddate", now);
		c.put("Content", content);
		c.put("xing", xing);
		c.put("adddate", now);
		return c;
	}

	/** A rating as "4.5": within 0-5, "0" when not a number. */
	private static String rating(String value) {
		double v;
		try {
			v = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			v = 0;
		}
		v = Math.max(0, Math.min(5, v));
		return new BigDecimal(v).setScale(1, RoundingMode.HALF_UP).toPlainString();
	}

	/** The user's addresses: the default first, then the newest. */
	private static List<Map<String, Object>> addresses(Store store, String userid) {
		List<Map<String, Object>> out = newestFirst(store.where("addresses", "Users_id", userid), "", "id");
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : out) {
			if ("1".equals(a.get("State"))) {
				sorted.add(a);
			}
		}
		for (Map<String, Object> a : out) {
			if (!"1".equals(a.get("State"))) {
				sorted.add(a);
			}
		}
		return sorted;
	}

	private static Map<String, Object> address(Map<String, Object> a) {
		return Store.pick(a, "id", "Name", "Tel", "Address", "Detail", "State");
	}

	private static void makeDefault(Store store, Map<String, Object> a, String userid) {
		for (Map<String, Object> other : store.where("addresses", "Users_id", userid)) {
			other.put("State", "0");
		}
		a.put("State", "1");
	}

	/** Appends a message to the user's list (MineApi serves it). */
	private static void message(Store store, String userid, String title, String content) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", store.nextId("messages", "id"));
		m.put("Users_id", userid);
		m.put("title", title);
		m.put("content", content);
		m.put("Adddate", Store.now());
		store.table("messages").add(m);
	}

	/** An order number not yet used by any kind of order. */
	private static String orderNumber(Store store, char letter) {
		while (true) {
			String n = Store.orderNumber(letter);
			if (store.find("orders", "odserNumber", n) == null && store.find("merchantorders", "odserNumber", n) == null
					&& store.find("recharges", "odserNumber", n) == null) {
				return n;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> lines(Map<String, Object> order) {
		Object lines = order.get("ProductType");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (lines instanceof List) {
			for (Object line : (List<Object>) lines) {
				if (line instanceof Map) {
					out.add((Map<String, Object>) line);
				}
			}
		}
		return out;
	}

	/** Rows sorted newest first: by the date key (if given), then by the numeric id, descending. */
	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, final String dateKey,
			final String idKey) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int byDate = dateKey.isEmpty() ? 0 : text(b.get(dateKey)).compareTo(text(a.get(dateKey)));
				return byDate != 0 ? byDate : Double.compare(number(b.get(idKey)), number(a.get(idKey)));
			}
		});
		return out;
	}

	private static List<Object> one(Object row) {
		List<Object> info = new ArrayList<Object>();
		info.add(row);
		return info;
	}

	private static String hex(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(Integer.toHexString(RANDOM.nextInt(16)));
		}
		return sb.toString();
	}

	private static BigDecimal money(Object value) {
		try {
			return new BigDecimal(text(value).trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static double number(Object value) {
		try {
			return Double.parseDouble(text(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}

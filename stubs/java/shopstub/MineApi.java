/*
 * Part of the shop server stand-in (see ShopServer): the Mine tab's addresses. Messages (table
 * messages: {id, Users_id, title, content, Adddate}, which registration, payments and red-packet
 * claims append to), invitations (table invitations: {id, Users_id = the inviter, Invite_id =
 * the invitee, Adddate}), the commission rates (table yongjin: {id, bili}), the ambassador's
 * area managers and offline merchants (rows of the merchants table, owned by the user who added
 * them) and the commissions earned on them (table earnings: {id, Users_id, money, content,
 * Adddate}).
 */
package shopstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MineApi {

	/** The merchants-table key holding the Users_id of the user who added the merchant. */
	static final String OWNER = "owner";

	/** What a merchant added through MerchantsAdd.aspx must carry (the app's required fields). */
	private static final String[] REQUIRED = { "Merchants_UserName", "Merchants_pwd", "Yongjin", "Merchants_Name",
			"Class_id", "Merchants_business", "Merchants_turnover", "Merchants_Tel", "Province", "City", "Area",
			"Merchants_address", "Merchants_money" };

	/** Posted as they are into the new merchant row. */
	private static final String[] COPIED = { "Merchants_State", "Province", "City", "Area", "Merchants_ksDate",
			"Merchants_endDate", "Merchants_youhui", "Merchants_Content", "Merchants_business", "Merchants_turnover",
			"Merchants_money", "Merchants_UserName", "Merchants_Name", "Merchants_Tel", "Merchants_pwd",
			"Merchants_address", "longitude", "latitude", "Class_id", "Yongjin" };

	static void install(final ShopServer s) {
		final Store store = s.store;

		// 18. My messages, newest first, paged.
		s.on("APP/User/MessageList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : newestFirst(store.where("messages", "Users_id", r.get("userid")), "id")) {
					rows.add(Store.pick(row, "id", "title", "content", "Adddate"));
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 84. The invitation header: share coins, the number invited and the invite code.
		s.on("APP/Merchants/Invite.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> user = store.user(r.get("userid"));
				if (user == null) {
					return ShopServer.fail("用户不存在");
				}
				Map<String, Object> head = new LinkedHashMap<String, Object>();
				head.put("Users_sharebi", text(user.get("Users_sharebi")));
				head.put("renshu", String.valueOf(store.where("invitations", "Users_id", r.get("userid")).size()));
				head.put("InviteCode", text(user.get("InviteCode")));
				List<Object> info = new ArrayList<Object>();
				info.add(head);
				return ShopServer.ok("获取成功", info);
			}
		});

		// 85. The people the user invited, newest first, paged; the name is the invitee's now.
		s.on("APP/Merchants/InviteList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : newestFirst(store.where("invitations", "Users_id", r.get("userid")), "id")) {
					Map<String, Object> out = Store.pick(row, "id", "Users_id", "Invite_id", "Adddate");
					Map<String, Object> invitee = store.user(text(row.get("Invite_id")));
					out.put("Users_name", invitee == null ? "" : text(invitee.get("Users_name")));
					rows.add(out);
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 86. The commission rates an ambassador can give a merchant.
		s.on("APP/MasterImage/bili.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : store.table("yongjin")) {
					rows.add(Store.pick(row, "id", "bili"));
				}
				return ShopServer.ok("获取成功", rows);
			}
		});

		// 87. An ambassador adds an offline merchant ("1", a public shop) or an area manager ("2").
		s.on("APP/MasterImage/MerchantsAdd.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> adder = store.find("users", "Users_name", r.get("userName"));
				if (adder == null) {
					return ShopServer.fail("用户不存在");
				}
				String state = r.get("Merchants_State");
				if (!"1".equals(state) && !"2".equals(state)) {
					return ShopServer.fail("参数错误");
				}
				for (String key : REQUIRED) {
					if (r.get(key).isEmpty()) {
						return ShopServer.fail("输入项不能为空!");
					}
				}
				if (store.find("merchants", "Merchants_UserName", r.get("Merchants_UserName")) != null) {
					return ShopServer.fail("商户账号已存在");
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("Merchants_id", store.nextId("merchants", "Merchants_id"));
				for (String key : COPIED) {
					row.put(key, r.get(key));
				}
				row.put("Merchants_img", "");
				row.put("Img1", "");
				row.put("Img2", "");
				row.put("Img3", "");
				row.put("xing", "0");
				row.put("Merchants_Click", "0");
				row.put(OWNER, text(adder.get("Users_id")));
				row.put("Adddate", Store.now());
				store.table("merchants").add(row);
				return ShopServer.ok("添加成功", null);
			}
		});

		// 88. The merchants of one state the user added, newest first, paged.
		s.on("APP/MasterImage/xianxiaList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : store.where("merchants", OWNER, r.get("userid"))) {
					if (r.get("Merchants_State").equals(row.get("Merchants_State"))) {
						mine.add(row);
					}
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : newestFirst(mine, "Merchants_id")) {
					rows.add(merchant(row));
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 89. One added merchant as entered, with the names of its class and regions.
		s.on("APP/MasterImage/MerchantsDetails.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> row = store.find("merchants", "Merchants_id", r.get("Merchants_id"));
				if (row == null) {
					return ShopServer.fail("商家不存在");
				}
				Map<String, Object> out = merchant(row);
				out.put("Class_id", name(store.find("merchantclass", "id", text(row.get("Class_id"))), "Class_Name"));
				for (String key : new String[] { "Province", "City", "Area" }) {
					out.put(key, name(store.find("regions", "id", text(row.get(key))), "areaname"));
				}
				List<Object> info = new ArrayList<Object>();
				info.add(out);
				return ShopServer.ok("获取成功", info);
			}
		});

		// 90. The commissions the user earned, newest first, paged.
		s.on("APP/MasterImage/EarningsList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : newestFirst(store.where("earnings", "Users_id", r.get("userid")), "id")) {
					rows.add(Store.pick(row, "id", "money", "content", "Adddate"));
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});
	}

	/** A merchant row as replied: every scalar as text, never the password. */
	private static Map<String, Object> merchant(Map<String, Object> row) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (!"Merchants_pwd".equals(e.getKey()) && !(e.getValue() instanceof List)) {
				out.put(e.getKey(), text(e.getValue()));
			}
		}
		for (String key : new String[] { "Merchants_UserName", "Yongjin", "Adddate", "xing" }) {
			if (!out.containsKey(key)) {
				out.put(key, "");
			}
		}
		return out;
	}

	/** Newest first: by Adddate, then by the numeric id, both descending. */
	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, final String idKey) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int byDate = text(b.get("Adddate")).compareTo(text(a.get("Adddate")));
				return byDate != 0 ? byDate : Double.compare(number(b.get(idKey)), number(a.get(idKey)));
			}
		});
		return out;
	}

	private static double number(Object value) {
		try {
			return Double.parseDouble(text(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String name(Map<String, Object> row, String key) {
		return row == null ? "" : text(row.get(key));
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}

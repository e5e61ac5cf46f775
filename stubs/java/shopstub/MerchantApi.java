/*
 * Part of the shop server stand-in (see ShopServer): the Home tab's sign-in and member count, the
 * regions, the merchants (list with its filters, recommended, detail, branches, follows) and the
 * red packets. Tables:
 *   regions          {id, areaname, parentid ("0" for a province), letter (pinyin initial)}
 *   merchants        {Merchants_id, Merchants_Name, Merchants_UserName, Merchants_pwd, Merchants_img,
 *                     Img1..Img3, xing, Merchants_money, Merchants_address, Merchants_Tel, Merchants_Content,
 *                     Merchants_youhui, Merchants_business, Merchants_ksDate, Merchants_endDate,
 *                     Merchants_Click, Merchants_turnover, Merchants_State ("1" a public shop), Class_id,
 *                     Province, City, Area (region ids), longitude, latitude, parentid (the head store of a
 *                     branch, else ""), recommended ("1"), owner (MineApi.OWNER: the Users_id who added
 *                     it), Yongjin, Adddate}; keys a row lacks read as "".
 *   merchantfocus    {Focus_id, Users_id, Merchants_id, Adddate}
 *   redpackets       {id, Merchants_id, money, number (how many are left)}   (the merchants' offers)
 *   redpacketrecords {RedPackageRecord_id, Users_id, Merchants_id, money, code, State ("0" unused,
 *                     "1" used), Adddate}                                    (the claimed packets)
 *   signins          {Users_id, date (yyyy-MM-dd)}
 * A claim also appends to messages {id, Users_id, title, content, Adddate} (see MineApi).
 */
package shopstub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Registers the merchant-side handlers on the ShopServer. Each handler reads request fields with
 * Req.get, looks up or changes rows of the shared Store tables in place, and replies through
 * ShopServer.ok or fail. The private helpers build on one another: position and km turn longitude
 * and latitude text into a great-circle distance, or MAX_VALUE when either point is unknown. sort
 * orders lists by a SortingID, with Merchants_id breaking ties, and row shapes a merchant for a
 * reply with its distance to one decimal or "--". cityByName and bare let "徐州" and "徐州市" match.
 * number reads missing or non-numeric values as 0.
 */
class MerchantApi {

	private static final Random RANDOM = new Random();

	static void install(final ShopServer s) {
		final Store store = s.store;

		// 17. The daily sign-in: +10 points once per calendar day.
		s.on("APP/User/SignIn.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> user = store.user(r.get("userid"));
				if (user == null) {
					return ShopServer.fail("用户不存在");
				}
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				for (Map<String, Object> row : store.where("signins", "Users_id", r.get("userid"))) {
					if (today.equals(row.get("date"))) {
						return ShopServer.fail("今日已签到");
					}
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("Users_id", r.get("userid"));
				row.put("date", today);
				store.table("signins").add(row);
				user.put("Users_points", String.valueOf((long) number(user.get("Users_points")) + 10));
				return ShopServer.ok("签到成功，积分+10", null);
			}
		});

		// 19. The number of registered users, in message.
		s.on("APP/Home/zongrenshu.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				return ShopServer.ok(String.valueOf(store.table("users").size()), null);
			}
		});

		// 20. Every province.
		s.on("APP/Merchants/Province.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				return ShopServer.ok("获取成功", regions(store.where("regions", "parentid", "0"), false));
			}
		});

		// 21 and 22. With parentid, that province's cities; without it, every city with its letter,
		// by letter.
		s.on("APP/Merchants/City.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (r.params.containsKey("parentid")) {
					String parent = r.get("parentid");
					if (!isProvince(store, parent)) {
						return ShopServer.ok("获取成功", new ArrayList<Object>());
					}
					return ShopServer.ok("获取成功", regions(store.where("regions", "parentid", parent), false));
				}
				List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> province : store.where("regions", "parentid", "0")) {
					cities.addAll(store.where("regions", "parentid", text(province.get("id"))));
				}
				Collections.sort(cities, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						int byLetter = text(a.get("letter")).compareTo(text(b.get("letter")));
						return byLetter != 0 ? byLetter : text(a.get("id")).compareTo(text(b.get("id")));
					}
				});
				return ShopServer.ok("获取成功", regions(cities, true));
			}
		});

		// 23 and 24. The districts of a city, by parentid (wins) or by CityName.
		s.on("APP/Merchants/Area.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String parent;
				if (r.params.containsKey("parentid")) {
					parent = r.get("parentid");
					if (!isCity(store, parent)) {
						return ShopServer.ok("获取成功", new ArrayList<Object>());
					}
				} else {
					Map<String, Object> city = cityByName(store, r.get("CityName"));
					if (city == null) {
						return ShopServer.ok("获取成功", new ArrayList<Object>());
					}
					parent = text(city.get("id"));
				}
				return ShopServer.ok("获取成功", regions(store.where("regions", "parentid", parent), false));
			}
		});

		// 28. The city's public shops, filtered by district, class and name, sorted, paged.
		s.on("APP/Merchants/MerchantsList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				double[] here = position(r.get("longitude"), r.get("latitude"));
				String area = r.get("AreaID");
				String classId = r.get("ClassId");
				String name = r.get("Name");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : publicShops(store, r.get("CityName"))) {
					if (!area.isEmpty() && !"0".equals(area) && !area.equals(text(m.get("Area")))) {
						continue;
					}
					if (!classId.isEmpty() && !"0".equals(classId) && !classId.equals(text(m.get("Class_id")))) {
						continue;
					}
					if (!text(m.get("Merchants_Name")).contains(name)) {
						continue;
					}
					rows.add(m);
				}
				sort(rows, r.get("SortingID"), here);
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : ShopServer.page(rows, r.page())) {
					out.add(row(m, here));
				}
				return ShopServer.ok("获取成功", out);
			}
		});

		// 29. Up to 10 recommended shops of the city, nearest first when the position is known.
		s.on("APP/Home/RecommendedMerchants.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				double[] here = position(r.get("longitude"), r.get("latitude"));
				String city = r.get("CityName").isEmpty() ? "徐州市" : r.get("CityName");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : publicShops(store, city)) {
					if ("1".equals(text(m.get("recommended")))) {
						rows.add(m);
					}
				}
				sort(rows, here == null ? "2" : "1", here);
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : rows.subList(0, Math.min(10, rows.size()))) {
					out.add(row(m, here));
				}
				return ShopServer.ok("获取成功", out);
			}
		});

		// 30. One merchant in full; each call counts a view. guanzhu follows the user's follows.
		s.on("APP/Merchants/MerchantsEdit.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> m = store.find("merchants", "Merchants_id", r.get("Merchants_id"));
				if (m == null) {
					return ShopServer.fail("商家不存在");
				}
				m.put("Merchants_Click", String.valueOf((long) number(m.get("Merchants_Click")) + 1));
				Map<String, Object> out = row(m, null);
				for (String key : new String[] { "Img1", "Img2", "Img3", "Merchants_youhui", "Merchants_business",
						"Merchants_Content", "Merchants_ksDate", "Merchants_endDate", "Merchants_Click" }) {
					out.put(key, text(m.get(key)));
				}
				out.put("guanzhu", focus(store, r.get("userid"), r.get("Merchants_id")) == null ? "未关注" : "已关注");
				return ShopServer.ok("获取成功", one(out));
			}
		});

		// 31. The merchant's group (the head store and its branches), nearest first, paged.
		s.on("APP/Merchants/MerchantsFenDianList.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> m = store.find("merchants", "Merchants_id", r.get("Merchants_id"));
				if (m == null) {
					return ShopServer.fail("商家不存在");
				}
				String head = text(m.get("parentid")).isEmpty() ? text(m.get("Merchants_id")) : text(m.get("parentid"));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : store.table("merchants")) {
					if (head.equals(text(b.get("Merchants_id"))) || head.equals(text(b.get("parentid")))) {
						rows.add(b);
					}
				}
				double[] here = position(r.get("longitude"), r.get("latitude"));
				sort(rows, "1", here);
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : ShopServer.page(rows, r.page())) {
					out.add(row(b, here));
				}
				return ShopServer.ok("获取成功", out);
			}
		});

		// 32. The merchants the user follows, newest follow first, paged.
		s.on("APP/Merchants/Focus.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userId")) == null) {
					return ShopServer.fail("用户不存在");
				}
				double[] here = position(r.get("longitude"), r.get("latitude"));
				List<Map<String, Object>> follows = new ArrayList<Map<String, Object>>(store.where("merchantfocus",
						"Users_id", r.get("userId")));
				Collections.sort(follows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Double.compare(number(b.get("Focus_id")), number(a.get("Focus_id")));
					}
				});
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : ShopServer.page(follows, r.page())) {
					Map<String, Object> m = store.find("merchants", "Merchants_id", text(f.get("Merchants_id")));
					if (m != null) {
						Map<String, Object> o = row(m, here);
						o.put("Focus_id", text(f.get("Focus_id")));
						out.add(o);
					}
				}
				return ShopServer.ok("获取成功", out);
			}
		});

		// 33. Follow (state 1) or unfollow (state 2) a merchant.
		s.on("APP/Merchants/AddFocus.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				if (store.find("merchants", "Merchants_id", r.get("Merchants_id")) == null) {
					return ShopServer.fail("商家不存在");
				}
				Map<String, Object> f = focus(store, r.get("userid"), r.get("Merchants_id"));
				if ("1".equals(r.get("state"))) {
					if (f == null) {
						f = new LinkedHashMap<String, Object>();
						f.put("Focus_id", store.nextId("merchantfocus", "Focus_id"));
						f.put("Users_id", r.get("userid"));
						f.put("Merchants_id", r.get("Merchants_id"));
						f.put("Adddate", Store.now());
						store.table("merchantfocus").add(f);
					}
					return ShopServer.ok("关注成功", null);
				}
				if ("2".equals(r.get("state"))) {
					if (f != null) {
						store.table("merchantfocus").remove(f);
					}
					return ShopServer.ok("已取消关注", null);
				}
				return ShopServer.fail("参数错误");
			}
		});

		// 34. Delete a merchant follow by its id.
		s.on("APP/Merchants/DelFocus.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> f = store.find("merchantfocus", "Focus_id", r.get("Focus_id"));
				if (f == null) {
					return ShopServer.fail("记录不存在");
				}
				store.table("merchantfocus").remove(f);
				return ShopServer.ok("删除成功", null);
			}
		});

		// 35. The red-packet offers that have some left, paged.
		s.on("APP/Merchants/RedPackage.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> offer : store.table("redpackets")) {
					Map<String, Object> m = store.find("merchants", "Merchants_id", text(offer.get("Merchants_id")));
					if (m != null && number(offer.get("number")) > 0) {
						Map<String, Object> o = row(m, null);
						o.put("id", text(offer.get("id")));
						o.put("money", text(offer.get("money")));
						rows.add(o);
					}
				}
				return ShopServer.ok("获取成功", ShopServer.page(rows, r.page()));
			}
		});

		// 36. Claim a red packet of a merchant: once a day per merchant, while the offer lasts.
		s.on("APP/Merchants/AddRedPackageRecord.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				Map<String, Object> m = store.find("merchants", "Merchants_id", r.get("Merchants_id"));
				Map<String, Object> offer = null;
				for (Map<String, Object> o : store.where("redpackets", "Merchants_id", r.get("Merchants_id"))) {
					if (number(o.get("number")) > 0 && (offer == null || r.get("money").equals(text(o.get("money"))))) {
						offer = o;
					}
				}
				if (m == null || offer == null) {
					return ShopServer.fail("红包已领完");
				}
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				for (Map<String, Object> rec : store.where("redpacketrecords", "Users_id", r.get("userid"))) {
					if (r.get("Merchants_id").equals(text(rec.get("Merchants_id")))
							&& text(rec.get("Adddate")).startsWith(today)) {
						return ShopServer.fail("今日已领取");
					}
				}
				String money = text(offer.get("money"));
				Map<String, Object> rec = new LinkedHashMap<String, Object>();
				rec.put("RedPackageRecord_id", store.nextId("redpacketrecords", "RedPackageRecord_id"));
				rec.put("Users_id", r.get("userid"));
				rec.put("Merchants_id", r.get("Merchants_id"));
				rec.put("money", money);
				rec.put("code", String.format(Locale.US, "%08d", RANDOM.nextInt(100000000)));
				rec.put("State", "0");
				rec.put("Adddate", Store.now());
				store.table("redpacketrecords").add(rec);
				offer.put("number", String.valueOf((long) number(offer.get("number")) - 1));
				Map<String, Object> msg = new LinkedHashMap<String, Object>();
				msg.put("id", store.nextId("messages", "id"));
				msg.put("Users_id", r.get("userid"));
				msg.put("title", "领取红包");
				msg.put("content", "您领取了" + text(m.get("Merchants_Name")) + "的" + money + "元红包，到店买单时可抵扣。");
				msg.put("Adddate", Store.now());
				store.table("messages").add(msg);
				return ShopServer.ok("领取成功，获得" + money + "元红包", null);
			}
		});

		// 37. The user's red packets, unused first, then newest first, paged.
		s.on("APP/Merchants/MyRedPackage.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				if (store.user(r.get("userid")) == null) {
					return ShopServer.fail("用户不存在");
				}
				List<Map<String, Object>> recs = new ArrayList<Map<String, Object>>(store.where("redpacketrecords",
						"Users_id", r.get("userid")));
				Collections.sort(recs, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						int byState = text(a.get("State")).compareTo(text(b.get("State")));
						return byState != 0 ? byState
								: Double.compare(number(b.get("RedPackageRecord_id")), number(a.get("RedPackageRecord_id")));
					}
				});
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> rec : ShopServer.page(recs, r.page())) {
					out.add(record(store, rec));
				}
				return ShopServer.ok("获取成功", out);
			}
		});

		// 38. One of the user's red packets in full.
		s.on("APP/Merchants/MyRedPackageEdit.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> rec = store.find("redpacketrecords", "RedPackageRecord_id", r.get("id"));
				if (rec == null || !r.get("userid").equals(text(rec.get("Users_id")))) {
					return ShopServer.fail("红包不存在");
				}
				Map<String, Object> out = record(store, rec);
				out.put("content", "到店消费时抵扣" + text(rec.get("money")) + "元");
				return ShopServer.ok("获取成功", one(out));
			}
		});
	}

	// ---- merchants ----

	/** The public shops (Merchants_State "1") of a city, by its name with or without 市. */
	private static List<Map<String, Object>> publicShops(Store store, String cityName) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Map<String, Object> city = cityByName(store, cityName);
		for (Map<String, Object> m : store.table("merchants")) {
			if (!"1".equals(text(m.get("Merchants_State")))) {
				continue;
			}
			String c = text(m.get("City"));
			if ((city != null && c.equals(text(city.get("id")))) || (!c.isEmpty() && bare(c).equals(bare(cityName)))) {
				out.add(m);
			}
		}
		return out;
	}

	/**
	 * Sorts merchants: 1 nearest (unknown distances last), 2 best rated, 3 most viewed, 4 by money;
	 * anything else recommended first, then best rated, then nearest. Ties keep the id order.
	 */
	private static void sort(List<Map<String, Object>> rows, final String sorting, final double[] here) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c;
				if ("1".equals(sorting)) {
					c = Double.compare(km(a, here), km(b, here));
				} else if ("2".equals(sorting)) {
					c = Double.compare(number(b.get("xing")), number(a.get("xing")));
				} else if ("3".equals(sorting)) {
					c = Double.compare(number(b.get("Merchants_Click")), number(a.get("Merchants_Click")));
				} else if ("4".equals(sorting)) {
					c = Double.compare(number(b.get("Merchants_money")), number(a.get("Merchants_money")));
				} else {
					c = text(b.get("recommended")).compareTo(text(a.get("recommended")));
					if (c == 0) {
						c = Double.compare(number(b.get("xing")), number(a.get("xing")));
					}
					if (c == 0) {
						c = Double.compare(km(a, here), km(b, here));
					}
				}
				return c != 0 ? c : Double.compare(number(a.get("Merchants_id")), number(b.get("Merchants_id")));
			}
		});
	}

	/** A merchant row as the lists reply it. */
	private static Map<String, Object> row(Map<String, Object> m, double[] here) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "Merchants_id", "Merchants_Name", "Merchants_img", "xing", "Merchants_address",
				"Merchants_Tel", "Merchants_money", "Class_id", "longitude", "latitude" }) {
			out.put(key, text(m.get(key)));
		}
		if (text(m.get("xing")).isEmpty()) {
			out.put("xing", "0");
		}
		double km = km(m, here);
		out.put("distance", km == Double.MAX_VALUE ? "--" : String.format(Locale.US, "%.1f", km));
		return out;
	}

	/** A red-packet record as replied: its merchant's row plus the record's fields. */
	private static Map<String, Object> record(Store store, Map<String, Object> rec) {
		Map<String, Object> m = store.find("merchants", "Merchants_id", text(rec.get("Merchants_id")));
		Map<String, Object> out = row(m == null ? new LinkedHashMap<String, Object>() : m, null);
		for (String key : new String[] { "RedPackageRecord_id", "money", "State", "code", "Adddate" }) {
			out.put(key, text(rec.get(key)));
		}
		return out;
	}

	private static Map<String, Object> focus(Store store, String userid, String merchantId) {
		for (Map<String, Object> f : store.where("merchantfocus", "Users_id", userid)) {
			if (merchantId.equals(text(f.get("Merchants_id")))) {
				return f;
			}
		}
		return null;
	}

	// ---- regions ----

	private static List<Map<String, Object>> regions(List<Map<String, Object>> rows, boolean letter) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> o = letter ? Store.pick(row, "id", "areaname", "parentid", "letter")
					: Store.pick(row, "id", "areaname", "parentid");
			out.add(o);
		}
		return out;
	}

	/** A city: a region whose parent is a province. */
	private static boolean isCity(Store store, String id) {
		Map<String, Object> row = store.find("regions", "id", id);
		return row != null && "0".equals(text(parentOf(store, row)));
	}

	private static boolean isProvince(Store store, String id) {
		Map<String, Object> row = store.find("regions", "id", id);
		return row != null && "0".equals(text(row.get("parentid")));
	}

	private static Object parentOf(Store store, Map<String, Object> row) {
		Map<String, Object> parent = store.find("regions", "id", text(row.get("parentid")));
		return parent == null ? null : parent.get("parentid");
	}

	private static Map<String, Object> cityByName(Store store, String name) {
		String wanted = bare(name);
		if (wanted.isEmpty()) {
			return null;
		}
		for (Map<String, Object> row : store.table("regions")) {
			if (wanted.equals(bare(text(row.get("areaname")))) && isCity(store, text(row.get("id")))) {
				return row;
			}
		}
		return null;
	}

	/** A city name without its trailing 市. */
	private static String bare(String name) {
		String n = name == null ? "" : name.trim();
		return n.endsWith("市") ? n.substring(0, n.length() - 1) : n;
	}

	// ---- positions ----

	/** {longitude, latitude}, or null when unknown ("", "0", "0.0", "null"). */
	private static double[] position(String longitude, String latitude) {
		try {
			double lon = Double.parseDouble(longitude);
			double lat = Double.parseDouble(latitude);
			return lon == 0 && lat == 0 ? null : new double[] { lon, lat };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The great-circle distance in km from here to the merchant, or MAX_VALUE when unknown. */
	private static double km(Map<String, Object> m, double[] here) {
		double[] there = position(text(m.get("longitude")), text(m.get("latitude")));
		if (here == null || there == null) {
			return Double.MAX_VALUE;
		}
		double lat1 = Math.toRadians(here[1]), lat2 = Math.toRadians(there[1]);
		double dLat = lat2 - lat1, dLon = Math.toRadians(there[0] - here[0]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2)
				* Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- values ----

	private static List<Object> one(Object row) {
		List<Object> info = new ArrayList<Object>();
		info.add(row);
		return info;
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

/*
 * Part of the shop server stand-in (see ShopServer): the account addresses (SMS code, register,
 * login, change and reset password, profile, avatar upload, user details). There is no SMS service: TelCode prints the code on the console and puts it in the message;
 * the codes are kept in the table "telcodes" ({tel, code, expires} with expires in epoch milliseconds).
 * Registration also appends a welcome row to the messages table (see MineApi).
 */
package shopstub;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountApi {

	/** The keys of a user object in replies; never Users_pwd. */
	public static final String[] USER_KEYS = { "Users_id", "Users_name", "Users_tel", "Users_nicename", "Users_sex",
			"Users_truename", "Users_email", "Users_img", "Users_balance", "Users_points", "Users_sharebi",
			"Users_diamond", "Users_State", "Agent_id", "InviteCode" };

	static final long CODE_MINUTES = 10;

	private static final Random RANDOM = new Random();

	/**
	 * A user row as the app reads it: the User keys only, every one present, and Users_img (stored as a
	 * bare file name) as a full URL below ShopServer.base, or "".
	 */
	public static Map<String, Object> userJson(Map<String, Object> row) {
		Map<String, Object> user = Store.pick(row, USER_KEYS);
		String img = String.valueOf(user.get("Users_img"));
		if (!img.isEmpty() && !img.startsWith("http")) {
			user.put("Users_img", ShopServer.base + "Upload/Users/" + img);
		}
		return user;
	}

	static void install(final ShopServer s) {
		final Store store = s.store;

		s.on("APP/User/TelCode.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String tel = r.get("tel");
				if (!tel.matches("^1\\d{10}$")) {
					return ShopServer.fail("请输入正确的手机号码！");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				List<Map<String, Object>> codes = store.table("telcodes");
				codes.remove(store.find("telcodes", "tel", tel));
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("tel", tel);
				row.put("code", code);
				row.put("expires", String.valueOf(System.currentTimeMillis() + CODE_MINUTES * 60000));
				codes.add(row);
				System.out.println("[shop] SMS code for " + tel + ": " + code);
				return ShopServer.ok("验证码已发送（" + code + "）", null);
			}
		});

		s.on("APP/User/registered.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String tel = r.get("Users_name");
				if (store.find("users", "Users_name", tel) != null || store.find("users", "Users_tel", tel) != null) {
					return ShopServer.fail("该手机号已注册");
				}
				if (!takeCode(store, tel, r.get("TelCode"))) {
					return ShopServer.fail("验证码错误");
				}
				String id = store.nextId("users", "Users_id");
				Map<String, Object> user = new LinkedHashMap<String, Object>();
				for (String k : USER_KEYS) {
					user.put(k, "");
				}
				user.put("Users_id", id);
				user.put("Users_name", tel);
				user.put("Users_tel", tel);
				user.put("Users_pwd", r.get("Users_pwd"));
				user.put("Users_nicename", tel);
				user.put("Users_balance", "0.00");
				user.put("Users_points", "0");
				user.put("Users_sharebi", "0.00");
				user.put("Users_diamond", "0");
				user.put("Users_State", "0");
				user.put("InviteCode", String.format("A%05d", Integer.parseInt(id)));
				store.table("users").add(user);
				Map<String, Object> welcome = new LinkedHashMap<String, Object>();
				welcome.put("id", store.nextId("messages", "id"));
				welcome.put("Users_id", id);
				welcome.put("title", "欢迎注册");
				welcome.put("content", "欢迎注册成为会员，邀请好友注册可获得分享币。");
				welcome.put("Adddate", Store.now());
				store.table("messages").add(welcome);
				return ShopServer.ok("注册成功", null);
			}
		});

		s.on("APP/login.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String name = r.get("userName");
				for (Map<String, Object> row : store.table("users")) {
					if ((name.equals(row.get("Users_name")) || name.equals(row.get("Users_tel")))
							&& r.get("password").equals(row.get("Users_pwd"))) {
						return ShopServer.ok("登录成功", userJson(row));
					}
				}
				return ShopServer.fail("用户名或密码错误");
			}
		});

		s.on("APP/User/UsersPassWord.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> row = store.user(r.get("userid"));
				if (row == null) {
					return ShopServer.fail("用户不存在");
				}
				if (!r.get("oldpassword").equals(row.get("Users_pwd"))) {
					return ShopServer.fail("原密码错误");
				}
				row.put("Users_pwd", r.get("password"));
				return ShopServer.ok("修改成功", null);
			}
		});

		s.on("APP/User/ForgotPassword.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				String tel = r.get("tel");
				Map<String, Object> row = store.find("users", "Users_tel", tel);
				if (row == null) {
					return ShopServer.fail("该手机号未注册");
				}
				if (!takeCode(store, tel, r.get("TelCode"))) {
					return ShopServer.fail("验证码错误");
				}
				row.put("Users_pwd", r.get("Users_pwd"));
				return ShopServer.ok("密码重置成功", null);
			}
		});

		s.on("APP/User/Info.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> row = store.user(r.get("userid"));
				if (row == null) {
					return ShopServer.fail("用户不存在");
				}
				if (!r.get("Users_img").isEmpty()) {
					row.put("Users_img", r.get("Users_img"));
				}
				if (!r.get("Users_nicename").isEmpty()) {
					// the app URL-decodes nicknames, so no "%" may come back
					row.put("Users_nicename", r.get("Users_nicename").replace("%", "％"));
				}
				if (!r.get("Users_sex").isEmpty()) {
					row.put("Users_sex", r.get("Users_sex"));
				}
				return ShopServer.ok("修改成功", null);
			}
		});

		s.on("APP/User/UpImg.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) throws Exception {
				String id = r.get("userid");
				if (store.user(id) == null) {
					return ShopServer.fail("用户不存在");
				}
				byte[] file = r.firstFile();
				if (file == null || file.length == 0) {
					return ShopServer.fail("请选择图片");
				}
				File dir = new File(s.root, "Upload/Users");
				dir.mkdirs();
				String name = "u" + id + "_" + System.currentTimeMillis() + ".jpg";
				Files.write(new File(dir, name).toPath(), file);
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("image", name);
				return ShopServer.ok("上传成功", info);
			}
		});

		s.on("APP/User/UserDetails.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				Map<String, Object> row = store.user(r.get("userid"));
				if (row == null) {
					return ShopServer.fail("用户不存在");
				}
				return ShopServer.ok("获取成功", userJson(row));
			}
		});
	}

	/** Whether the code is the live one sent to the phone; a matching code is used up. */
	static boolean takeCode(Store store, String tel, String code) {
		Map<String, Object> row = store.find("telcodes", "tel", tel);
		if (row == null || code.isEmpty() || !code.equals(row.get("code"))) {
			return false;
		}
		store.table("telcodes").remove(row);
		return Long.parseLong(String.valueOf(row.get("expires"))) >= System.currentTimeMillis();
	}
}

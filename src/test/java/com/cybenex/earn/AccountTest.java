/*
 * Robolectric tests of the account screens, driven against the server reached through
 * ShopTest.post and ShopTest.store: registration with an SMS code, the agreement page, login,
 * password recovery and change, and profile editing through to logout. Before each test the
 * logged-in user is cleared. Tests that need an account make a phone number not yet in the users
 * table, fill EditTexts, click views and then wait with waitFor for the asynchronous reply. They
 * check both the toast the screen shows and what the server then holds. The six-digit codes are
 * read back out of the TelCode reply or out of the toast that shows it.
 */
package com.cybenex.earn;

import static com.cybenex.earn.ShopTest.post;
import static com.cybenex.earn.ShopTest.store;
import static com.cybenex.earn.ShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.PreferencesService;

/** Account: register, agreement, log in, recover and change password, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * One generator shared by every freshPhone call for its random eight digits.
	 */
	private static final Random RANDOM = new Random();

	@Before
	public void loggedOut() {
		// Clears ToolApplication's user so that a login made in an earlier test does not carry
		// into this one.
		ToolApplication.setUser(null);
	}

	@Test
	public void registerWithTheSmsCodeTheServerMade() throws Exception {
		// Opened from the login screen, so the registration screen gets exactly the Intent the app
		// builds.
		ZhuceActivity zhuce = fromLogin(R.id.zhuce, ZhuceActivity.class);
		String phone = freshPhone();
		type(zhuce, R.id.phone, phone);
		final TextView yzm = (TextView) zhuce.findViewById(R.id.yzm);
		yzm.performClick();
		// The code request runs asynchronously; the button's text turning into a seconds countdown
		// marks its reply, and the button stays unclickable while it counts.
		waitFor("the countdown", () -> yzm.getText().toString().matches("\\d+秒后获取"));
		assertFalse(yzm.isClickable());
		// the request left no thread behind
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			// Searches the stack of every live thread for ZhuceActivity.getYzm; a match would mean
			// a worker is still inside the request after its reply.
			assertFalse(Arrays.toString(stack).contains("ZhuceActivity.getYzm"));
		}
		// The latest toast shows the TelCode reply, and code() pulls its six digits out.
		String code = code(ShadowToast.getTextOfLatestToast());
		type(zhuce, R.id.yanzhengma, code);
		type(zhuce, R.id.pass, "abc123");
		((CheckBox) zhuce.findViewById(R.id.check)).setChecked(true);
		zhuce.findViewById(R.id.wancheng).performClick();
		// Success finishes the screen; the login posted straight to the server afterwards proves
		// the account exists with the typed password.
		waitFor("the screen to close", zhuce::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("success", post("APP/login.aspx", "userName", phone, "password", "abc123").getString("result"));
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		// Each toastOnClick below resets the toasts, clicks and waits for exactly that text, so
		// the checks follow the order the screen validates in: phone format, empty fields,
		// password length, agreement box, code, then a phone that is already registered.
		type(zhuce, R.id.phone, "12345");
		toastOnClick(zhuce, R.id.yzm, "请输入正确的手机号码！");
		String phone = freshPhone();
		type(zhuce, R.id.phone, phone);
		toastOnClick(zhuce, R.id.wancheng, "输入项不能为空！");
		String code = code(post("APP/User/TelCode.aspx", "tel", phone).getString("message"));
		// Picks a code sure to differ from the real one: "000000", unless that is the real code,
		// in which case "111111".
		type(zhuce, R.id.yanzhengma, code.equals("000000") ? "111111" : "000000");
		// Five characters, one short of the six the length toast asks for.
		type(zhuce, R.id.pass, "abc12");
		toastOnClick(zhuce, R.id.wancheng, "请输入长度为6至20位的密码！");
		type(zhuce, R.id.pass, "abc123");
		toastOnClick(zhuce, R.id.wancheng, "请勾选并同意软件许可及服务协议！");
		((CheckBox) zhuce.findViewById(R.id.check)).setChecked(true);
		toastOnClick(zhuce, R.id.wancheng, "验证码错误");
		assertFalse(zhuce.isFinishing());
		// The refused code left no users row for this phone.
		assertNull(store().find("users", "Users_tel", phone));
		// A phone the assertion expects the server to report as registered already.
		type(zhuce, R.id.phone, "13800000002");
		toastOnClick(zhuce, R.id.wancheng, "该手机号已注册");
	}

	@Test
	public void agreementOpensInTheWebView() throws Exception {
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		zhuce.findViewById(R.id.xieyi).performClick();
		// MyWebView is built from the exact Intent the click started, so its title and url come
		// from the extras ZhuceActivity put in.
		MyWebView web = Robolectric.buildActivity(MyWebView.class, shadowOf(zhuce).getNextStartedActivity()).setup().get();
		assertEquals("软件许可及服务协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.myweb)).getLastLoadedUrl();
		assertEquals(Consts.url + "APP/agreement.html", url);
		// Fetches the loaded URL over HTTP and checks for a 200 with the agreement title in the
		// body, so the address the WebView got points at a page the server serves.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		InputStream in = page.getInputStream();
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("软件许可及服务协议"));
		in.close();
	}

	@Test
	public void webViewWithAnEmptyUrlStillOpens() {
		// An empty url extra: the activity must still start, and the null last-loaded URL shows it
		// loaded nothing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("title", "协议").putExtra("url", "");
		MyWebView web = Robolectric.buildActivity(MyWebView.class, intent).setup().get();
		assertNull(shadowOf((WebView) web.findViewById(R.id.myweb)).getLastLoadedUrl());
	}

	@Test
	public void logIn() throws Exception {
		// newUser registers over HTTP with password 123456 before the login screen opens.
		String phone = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty the first toast appears; a wrong password then gets the separate
		// wrong-credentials toast.
		toastOnClick(login, R.id.login, "请输入正确的用户名和密码！");
		type(login, R.id.phone, phone);
		type(login, R.id.pass, "wrong1");
		toastOnClick(login, R.id.login, "用户名或密码错误");
		// A refused login leaves no user set.
		assertNull(ToolApplication.getLoginUser());
		type(login, R.id.pass, "123456");
		login.findViewById(R.id.login).performClick();
		waitFor("the login", login::isFinishing);
		assertEquals(phone, ToolApplication.getLoginUser().getUsers_name());
		// A successful login also saves the phone in PreferencesService.
		assertEquals(phone, new PreferencesService(login).getname());
	}

	@Test
	public void recoverThePassword() throws Exception {
		String phone = newUser();
		LosePassActivity lose = fromLogin(R.id.lose, LosePassActivity.class);
		type(lose, R.id.phone, phone);
		final TextView yzm = (TextView) lose.findViewById(R.id.yzm);
		yzm.performClick();
		waitFor("the countdown", () -> yzm.getText().toString().matches("\\d+秒后获取"));
		// As in registration, the recovery code is read out of the toast that the code reply
		// shows.
		type(lose, R.id.yanzhengma, code(ShadowToast.getTextOfLatestToast()));
		type(lose, R.id.pass, "654321");
		lose.findViewById(R.id.wancheng).performClick();
		waitFor("the screen to close", lose::isFinishing);

		// A new login screen proves the change: the old password 123456 is refused and the new one
		// logs in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone, phone);
		type(login, R.id.pass, "123456");
		toastOnClick(login, R.id.login, "用户名或密码错误");
		type(login, R.id.pass, "654321");
		login.findViewById(R.id.login).performClick();
		waitFor("the login", login::isFinishing);
		assertEquals(phone, ToolApplication.getLoginUser().getUsers_tel());
	}

	@Test
	public void changeThePassword() throws Exception {
		String phone = newUser();
		// ShopTest.login sets the logged-in user that the profile screen reads.
		ShopTest.login(phone);
		GerenZiliaoActivity geren = Robolectric.buildActivity(GerenZiliaoActivity.class).setup().get();
		geren.findViewById(R.id.changepss).performClick();
		XiugaiMimaActivity mima = Robolectric.buildActivity(XiugaiMimaActivity.class, shadowOf(geren).getNextStartedActivity()).setup().get();
		type(mima, R.id.yuanmima, "123456");
		// A five-character new password typed twice fails the length check before the match check
		// is reached.
		type(mima, R.id.xinmima, "12345");
		type(mima, R.id.xinmimatwo, "12345");
		toastOnClick(mima, R.id.queren, "请输入长度为6到20位的密码！");
		type(mima, R.id.xinmima, "654321");
		// Long enough, but the two new passwords differ in their last digit.
		type(mima, R.id.xinmimatwo, "654322");
		toastOnClick(mima, R.id.queren, "两次新密码输入不一致！");
		type(mima, R.id.xinmimatwo, "654321");
		// Matching valid new passwords, so only the old password is wrong now.
		type(mima, R.id.yuanmima, "111111");
		toastOnClick(mima, R.id.queren, "原密码错误");
		type(mima, R.id.yuanmima, "123456");
		mima.findViewById(R.id.queren).performClick();
		waitFor("the screen to close", mima::isFinishing);
		// The server itself now refuses the old password and takes the new one.
		assertEquals("fail", post("APP/login.aspx", "userName", phone, "password", "123456").getString("result"));
		assertEquals("success", post("APP/login.aspx", "userName", phone, "password", "654321").getString("result"));
	}

	@Test
	public void editTheProfileAndLogOut() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String phone = newUser();
		// Later waits poll this row's fields to see the changes the screens send to the server.
		final Map<String, Object> row = store().find("users", "Users_tel", phone);
		ShopTest.login(phone);
		final GerenZiliaoActivity geren = Robolectric.buildActivity(GerenZiliaoActivity.class).setup().get();

		geren.findViewById(R.id.changename).performClick();
		// The name screen is started for a result; its result code and Intent are handed back to
		// the profile by hand through receiveResult.
		IntentForResult nameRequest = shadowOf(geren).getNextStartedActivityForResult();
		ChangNameActivity changName = Robolectric.buildActivity(ChangNameActivity.class, nameRequest.intent).setup().get();
		type(changName, R.id.nicheng, "阿福");
		changName.findViewById(R.id.baocun).performClick();
		shadowOf(geren).receiveResult(nameRequest.intent, shadowOf(changName).getResultCode(), shadowOf(changName).getResultIntent());
		// Waits for both the stored nickname and the profile's text, since the save goes to the
		// server and the screen updates after it.
		waitFor("the nickname", () -> "阿福".equals(row.get("Users_nicename"))
				&& "阿福".equals(((TextView) geren.findViewById(R.id.name)).getText().toString()));
		assertEquals("阿福", ((TextView) geren.findViewById(R.id.name)).getText().toString());

		geren.findViewById(R.id.changesex).performClick();
		AlertDialog sexDialog = ShadowAlertDialog.getLatestAlertDialog();
		sexDialog.findViewById(R.id.nv).performClick();
		sexDialog.findViewById(R.id.queding).performClick();
		waitFor("the sex", () -> "女".equals(row.get("Users_sex"))
				&& "女".equals(((TextView) geren.findViewById(R.id.sex)).getText().toString()));
		assertEquals("女", ((TextView) geren.findViewById(R.id.sex)).getText().toString());
		// The nickname set earlier is still in the row after the sex update, so one field's change
		// did not reset the other.
		assertEquals("阿福", row.get("Users_nicename"));

		geren.findViewById(R.id.huiyuantouxiang).performClick();
		// Confirming the avatar dialog starts a gallery pick; the pick's result starts a crop, and
		// the crop's bitmap result leads to the upload.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queding).performClick();
		IntentForResult pick = shadowOf(geren).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The gallery's answer: a picked image URI, after which the screen asks for a crop.
		shadowOf(geren).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult crop = shadowOf(geren).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(geren).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		// Any non-empty Users_img in the row means the upload stored a file name.
		waitFor("the avatar", () -> !"".equals(row.get("Users_img")));
		// The app keeps the full address, Consts.img_url followed by the stored name; the 200
		// below shows the file is served.
		String shown = Consts.img_url + row.get("Users_img");
		waitFor("the avatar in the app", () -> shown.equals(ToolApplication.getLoginUser().getUsers_img()));
		assertEquals(200, ((HttpURLConnection) new URL(shown).openConnection()).getResponseCode());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// a crop result naming a picture the gallery can't find: nothing to upload
		shadowOf(geren).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		// Only checks that the screen stays open; no upload or toast is waited for.
		assertFalse(geren.isFinishing());

		// Logout goes through a confirm dialog; it clears the user and the saved name and closes
		// the profile.
		geren.findViewById(R.id.tuichu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.queding).performClick();
		assertNull(ToolApplication.getLoginUser());
		assertEquals("", new PreferencesService(geren).getname());
		assertTrue(geren.isFinishing());
	}

	// ---- helpers ----

	/** Opens the screen that a click on the login screen's view starts, with the Intent it builds. */
	private static <T extends Activity> T fromLogin(int view, Class<T> screen) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(view).performClick();
		// getNextStartedActivity takes the Intent off Robolectric's queue, so this call sees the
		// start made by the click.
		return Robolectric.buildActivity(screen, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/**
	 * Sets the text directly, with no focus or key events; TextWatchers on the field still fire.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toastOnClick(Activity a, int id, final String toast) {
		// Resetting first stops a toast left from an earlier step from satisfying the wait; only a
		// toast shown after this click can.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The 6-digit code in the text message TelCode answers. */
	private static String code(CharSequence message) {
		// Takes the first run of six digits anywhere in the text, e.g. "code 483920, valid 5
		// minutes" gives "483920"; the test fails if there is none.
		Matcher m = Pattern.compile("\\d{6}").matcher(message);
		assertTrue("no code in " + message, m.find());
		return m.group();
	}

	private static String freshPhone() {
		String phone;
		do {
			// "139" plus eight zero-padded digits, so nextInt giving 4521 makes "13900004521"; the
			// result is eleven digits for every value nextInt can return here.
			phone = "139" + String.format("%08d", RANDOM.nextInt(100000000));
		} while (store().find("users", "Users_tel", phone) != null);
		return phone;
	}

	/** Registers a fresh phone on the server with the password 123456. */
	private static String newUser() throws Exception {
		String phone = freshPhone();
		// Asks TelCode for a code and registers over HTTP directly, with no screen involved.
		String code = code(post("APP/User/TelCode.aspx", "tel", phone).getString("message"));
		assertEquals("success", post("APP/User/registered.aspx", "Users_name", phone, "TelCode", code, "Users_pwd", "123456")
				.getString("result"));
		return phone;
	}
}

/*
 * Screen that signs a user up with a phone number, a password and a code sent to that number.
 * Tapping yzm checks the number with isMobileNO, then getYzm posts it to Consts.YZM_url; on a
 * "success" reply the TimeCount timer locks the yzm button for 60 seconds. Tapping wancheng checks
 * the fields, the password length and the agreement box in that order, then posts them to
 * Consts.Zhuce_url and closes the screen on success. Both requests show the shared al dialog first
 * and hide it in each callback.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class ZhuceActivity extends Activity implements View.OnClickListener {

	private EditText phone, pass, yanzhengma;
	private ImageView back;
	private TextView yzm, wancheng, xieyi;
	/**
	 * Empty until yzm is tapped; getYzm sends this value, not the live field.
	 */
	private String phonestr = "";
	private CheckBox check;
	private AlertDialogUtil al;
	/**
	 * Created once in onCreate and started only after a successful code request.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);
		al = new AlertDialogUtil(this);
		// 60000 ms in total, ticking every 1000 ms; integer division in onTick turns e.g. 59500 ms
		// left into 59.
		time = new TimeCount(60000, 1000);
		// Must follow setContentView, because init looks the views up in the inflated layout.
		init();
	}


	private void init() {
		phone = (EditText) findViewById(R.id.phone);
		pass = (EditText) findViewById(R.id.pass);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		back = (ImageView) findViewById(R.id.back);
		yzm = (TextView) findViewById(R.id.yzm);
		wancheng = (TextView) findViewById(R.id.wancheng);
		xieyi = (TextView) findViewById(R.id.xieyi);
		check = (CheckBox) findViewById(R.id.check);
		// check gets no listener; it is only read when wancheng is tapped.
		wancheng.setOnClickListener(this);
		back.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		yzm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.wancheng:
			String phonestr1 = phone.getText().toString().trim();
			String passstr = pass.getText().toString().trim();
			// Inside this case, this local yzm hides the yzm TextView field.
			String yzm = yanzhengma.getText().toString().trim();

			// Values are trimmed first, so input made only of spaces counts as empty.
			if ("".equals(phonestr1) ||"".equals(yzm)||"".equals(passstr)) {
				ToastUtil.show(this, "输入项不能为空！");
				return;
			}
		 	// Trimmed length must be 6 to 20: "12345" is rejected, "123456" passes.
		 	if (passstr.length()<6||passstr.length()>20) {
		 		ToastUtil.show(this, "请输入长度为6至20位的密码！");
				return;
			}
		 	
		 	if (!check.isChecked()) {
		 		ToastUtil.show(this, "请勾选并同意软件许可及服务协议！");
				return;
			}
		 	Map<String, String> map = new HashMap<String, String>();
			
			// Reads the field again; it holds the same trimmed text as the local yzm.
			map.put("TelCode", yanzhengma.getText().toString().trim());
			map.put("Users_pwd", passstr);
			map.put("Users_name", phonestr1);
			String url = Consts.Zhuce_url;
			al.show();
			XUtil.Post(url, map, new MyCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					al.hide();
					try {
						JSONObject json = new JSONObject(result);
						String jieguo = json.optString("result");
						String message = json.optString("message");
						// optString returns "" for a missing key, so a reply without "result"
						// takes the else branch and shows message, which may also be "".
						if ("success".equals(jieguo)) {
							ToastUtil.show(ZhuceActivity.this, message);
							finish();
						}else {
							ToastUtil.show(ZhuceActivity.this, message);
						}
						
						
					} catch (JSONException e) {
						// The dialog is already hidden, so a reply that cannot be parsed only logs
						// and leaves the screen usable.
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
					al.hide();
					ToastUtil.show(ZhuceActivity.this, R.string.http);
				}
			});
			
			
			break;
		case R.id.yzm:
			// Kept in a field because getYzm reads phonestr.
			phonestr = phone.getText().toString().trim();
			// e.g. "13800138000" passes; "1380013800" (10 digits) shows the toast below.
			if (isMobileNO(phonestr)) {
				// On the UI thread: the request is asynchronous and answers there.
				getYzm();

			} else {
				ToastUtil.show(this, "请输入正确的手机号码！");
			}
			break;
		case R.id.xieyi:
			Intent intent=new Intent(this, MyWebView.class);
			intent.putExtra("title", "软件许可及服务协议");
			intent.putExtra("url", Consts.RuanjianXieyi);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 判断手机格式是否正确

	public static boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits with a leading 1, so "+8613800138000" fails.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	private void getYzm() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tel", phonestr);
		String url = Consts.YZM_url;
		al.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				al.hide();
				try {
					JSONObject json = new JSONObject(result);
					String jieguo=json.optString("result");
					String message=json.optString("message");
					if ("success".equals(jieguo)) {
						// Runs only on success, so after a failed request yzm stays clickable for
						// a retry.
						time.start();
						ToastUtil.show(ZhuceActivity.this, message);
					}else {
						ToastUtil.show(ZhuceActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				al.hide();
				ToastUtil.show(ZhuceActivity.this, R.string.http);
			}
		});
	}
	
	/**
	 * Inner, not static, so it can reach the activity's yzm field.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Makes the button clickable again and restores its label once the 60 seconds run out.
			yzm.setClickable(true);
			yzm.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick, so the button stays locked for the whole countdown.
			yzm.setClickable(false);
			yzm.setText(millisUntilFinished / 1000 + "秒后获取");
		}
	}
	
}

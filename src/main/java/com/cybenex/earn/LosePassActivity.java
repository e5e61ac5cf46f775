/*
 * Resets a password by phone number. One button asks YZM_url to send a code, and the other posts
 * the phone, the code and the new password to Zhaohui_url. TimeCount locks the code button for 60
 * seconds, but only after the server reports that the code was sent. A successful reset closes the
 * screen.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class LosePassActivity extends Activity implements View.OnClickListener {

	private EditText phone, pass, yanzhengma;
	private ImageView back;
	private TextView yzm, wancheng;
	private AlertDialogUtil al;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_losepass);
		al = new AlertDialogUtil(this);
		// 60000 ms in all with a tick every 1000 ms; the same timer is restarted for each code
		// request.
		time = new TimeCount(60000, 1000);
		init();
	}

	private void init() {
		phone = (EditText) findViewById(R.id.phone);
		pass = (EditText) findViewById(R.id.pass);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		back = (ImageView) findViewById(R.id.back);
		yzm = (TextView) findViewById(R.id.yzm);
		wancheng = (TextView) findViewById(R.id.wancheng);
		back.setOnClickListener(this);
		yzm.setOnClickListener(this);
		wancheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.yzm:
			String phonestr = phone.getText().toString().trim();
			// Uses the same mobile check as registration, and no request is sent unless it passes.
			if (ZhuceActivity.isMobileNO(phonestr)) {
				getYzm(phonestr);
			} else {
				ToastUtil.show(this, "请输入正确的手机号码！");
			}
			break;
		case R.id.wancheng:
			String phonestr1 = phone.getText().toString().trim();
			String passstr = pass.getText().toString().trim();
			String yzmstr = yanzhengma.getText().toString().trim();
			// All three fields are required; the phone format is checked only for the code button.
			if ("".equals(phonestr1) || "".equals(yzmstr) || "".equals(passstr)) {
				ToastUtil.show(this, "输入项不能为空！");
				return;
			}
			// Length after trim must be 6 to 20 inclusive: 5 characters are refused and 20 are
			// accepted.
			if (passstr.length() < 6 || passstr.length() > 20) {
				ToastUtil.show(this, "请输入长度为6至20位的密码！");
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			// The server expects the field names "tel", "TelCode" and "Users_pwd".
			map.put("tel", phonestr1);
			map.put("TelCode", yzmstr);
			map.put("Users_pwd", passstr);
			al.show();
			XUtil.Post(Consts.Zhaohui_url, map, new MyCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					al.hide();
					try {
						JSONObject json = new JSONObject(result);
						String message = json.optString("message");
						// The server's message is shown whether or not the reset worked; only
						// "success" closes the screen.
						ToastUtil.show(LosePassActivity.this, message);
						if ("success".equals(json.optString("result"))) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
					al.hide();
					ToastUtil.show(LosePassActivity.this, R.string.http);
				}
			});
			break;
		default:
			break;
		}
	}

	private void getYzm(String phonestr) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tel", phonestr);
		al.show();
		XUtil.Post(Consts.YZM_url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				al.hide();
				try {
					JSONObject json = new JSONObject(result);
					// The countdown starts only on success, so a failed send leaves the button
					// free to try again at once.
					if ("success".equals(json.optString("result"))) {
						// 成功后开始60秒倒计时
						time.start();
					}
					ToastUtil.show(LosePassActivity.this, json.optString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				al.hide();
				ToastUtil.show(LosePassActivity.this, R.string.http);
			}
		});
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When time runs out the button is clickable again with its original label.
			yzm.setClickable(true);
			yzm.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows the whole seconds left; 59999 ms shows
			// "59".
			yzm.setClickable(false);
			yzm.setText(millisUntilFinished / 1000 + "秒后获取");
		}
	}
}

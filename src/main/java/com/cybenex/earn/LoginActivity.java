/*
 * Logs the user in with the text of the phone and pass fields, sent as userName and password. The
 * login tap trims both fields, rejects either being empty, and posts them. On a success response
 * the "info" object becomes the session User in ToolApplication, the credentials are saved through
 * PreferencesService, and the screen closes. The other taps go back, open ZhuceActivity or open
 * LosePassActivity.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.PreferencesService;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 个人登录界面
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener
{
	private EditText phone, pass;// 输入框

	private ImageView back;// 返回
	private TextView login, lose, zhuce;// 登陆

	private AlertDialogUtil alertDialogUtil;// 弹出提示框
	private PreferencesService preferencesService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		preferencesService = new PreferencesService(LoginActivity.this);
		alertDialogUtil = new AlertDialogUtil(LoginActivity.this);

		init();
	}

	private void init()
	{
		phone = (EditText) findViewById(R.id.phone);
		pass = (EditText) findViewById(R.id.pass);
		back = (ImageView) findViewById(R.id.back);
		lose = (TextView) findViewById(R.id.lose);
		zhuce = (TextView) findViewById(R.id.zhuce);
		
		lose.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//设置下划线
		
		login = (TextView) findViewById(R.id.login);
		// Draws the button background at 60 of 255 opacity.
		login.getBackground().setAlpha(60);

		zhuce.setOnClickListener(this);
		back.setOnClickListener(this);
		lose.setOnClickListener(this);
		login.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		Intent intentz = null;
		switch (v.getId())
		{
		case R.id.back:
			finish();// 返回
			break;
		case R.id.zhuce:
			intentz = new Intent(LoginActivity.this, ZhuceActivity.class);
			startActivity(intentz);
			break;
		case R.id.login:
			// Declared final so the callback below can save them once the response arrives.
			final String phonestr = phone.getText().toString().trim();
			final String passstr = pass.getText().toString().trim();

			// Checked after trimming, so a field holding only spaces counts as empty.
			if ("".equals(phonestr) || "".equals(passstr))
			{
				ToastUtil.show(LoginActivity.this, "请输入正确的用户名和密码！");
			}
			else
			{

				Map<String, String> map = new HashMap<String, String>();
				map.put("password", passstr);
				map.put("userName", phonestr);

				String url = Consts.Login_url;

				alertDialogUtil.show();
				XUtil.Post(url, map, new MyCallBack<String>()
				{
					@Override
					public void onSuccess(String result)
					{
						super.onSuccess(result);
						alertDialogUtil.hide();
						try
						{
							JSONObject json = new JSONObject(result);
							// optString returns "" for a missing key, so a body without "result"
							// falls to the failure branch.
							String success = json.optString("result");
							String message = json.optString("message");

							if ("success".equals(success))
							{
								String information = json.optString("info");
								User user = GsonUtils.JsonToBean(information,
										User.class);
								ToolApplication.setUser(user);
								// Saves the same trimmed values that were sent.
								preferencesService.savename(phonestr, passstr);

								finish();

							}
							else
							{
								// Shows the server's message and keeps the screen open for another
								// try.
								ToastUtil.show(LoginActivity.this, message);
							}
						}
						catch (JSONException e)
						{
							// The dialog was already hidden above, so a body that is not valid
							// JSON leaves the screen idle with no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback)
					{
						super.onError(ex, isOnCallback);
						alertDialogUtil.hide();
						ToastUtil.show(LoginActivity.this, R.string.http);
					}
				});

			}
			break;
		case R.id.lose:
			Intent intentl = new Intent(LoginActivity.this,
					LosePassActivity.class);
			startActivity(intentl);
			break;
		}
	}
}

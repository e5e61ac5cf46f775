/*
 * Password-change screen that checks its three fields locally, then posts the user id with the old
 * and new passwords. On success it saves the new password through PreferencesService and closes.
 * The dialog is shown before the request and hidden in both callbacks.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.PreferencesService;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiugaiMimaActivity extends Activity implements View.OnClickListener{

	private ImageView back;
	private TextView queren;
	private EditText yuanmima,xinmima,xinmimatwo;
	private AlertDialogUtil alertDialogUtil;
	private PreferencesService preferencesService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xigaimima);
		alertDialogUtil = new AlertDialogUtil(this);
		preferencesService = new PreferencesService(this);
		init();
	}
	
	private void init(){
		back = (ImageView) findViewById(R.id.back);
		queren = (TextView) findViewById(R.id.queren);
		yuanmima = (EditText) findViewById(R.id.yuanmima);
		xinmima = (EditText) findViewById(R.id.xinmima);
		xinmimatwo = (EditText) findViewById(R.id.xinmimatwo);
		back.setOnClickListener(this);
		queren.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.queren:
			// All three values are trimmed, so surrounding spaces are neither checked nor sent;
			// oldpass and newpass are final because the callback reads newpass.
			final String oldpass = yuanmima.getText().toString().trim(); 
			final String newpass = xinmima.getText().toString().trim(); 
			String newpasstwo = xinmimatwo.getText().toString().trim(); 
			
			// Length is checked first, so a 5-character new password gets the length message even
			// when other fields are empty; lengths 6 and 20 are both accepted.
			if (newpass.length() >= 6 && newpass.length() <= 20) {
				// Past the length check newpass is non-empty, so this branch catches an empty old
				// password or an empty confirmation.
				if ("".equals(oldpass) || "".equals(newpass) || "".equals(newpasstwo)){
					ToastUtil.show(this, "输入项不能为空！");
				}else {
					if (newpass.equals(newpasstwo)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userid", ToolApplication.getLoginUser().getUsers_id());
						map.put("oldpassword", oldpass);
						map.put("password", newpass);
						
						String url = Consts.Changepass_url;
						alertDialogUtil.show();
						XUtil.Post(url, map, new MyCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								alertDialogUtil.hide();
								try {
									JSONObject json = new JSONObject(result);
									String success = json.optString("result");
									String message = json.optString("message");
									if ("success".equals(success)) {
										ToastUtil.show(XiugaiMimaActivity.this, message);
										// Rewrites the saved entry with the currently stored name
										// and the new password.
										String phone = preferencesService.getname();
										preferencesService.savename(phone, newpass);
										finish();
									} else {
										// A rejected change keeps the screen open and shows the
										// server's message.
										ToastUtil.show(XiugaiMimaActivity.this, message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								super.onError(ex, isOnCallback);
								alertDialogUtil.hide();
								ToastUtil.show(XiugaiMimaActivity.this, R.string.http);
							}
						});
	                } else {
	                	ToastUtil.show(this, "两次新密码输入不一致！");
	                }
				}
			}else {
				ToastUtil.show(this, "请输入长度为6到20位的密码！");
			}
			break;
		default:
			break;
		}
	}

}

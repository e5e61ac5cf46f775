/*
 * Adds or edits a delivery address from one form: a name, phone, region and detail, plus a default
 * flag. The mode comes from the "kinds" extra. Edit mode fills the form from intent extras. The
 * region is picked on ShengShiActivity, which is launched for a result, and the names it returns
 * are joined into one label. Saving checks that no field is blank, then posts the form to the add
 * or change endpoint. The screen closes only when the server reports success.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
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
 * 新增/修改收货地址
 * "kinds" = "xinzeng" adds an address; "xiugai" edits the one given by Name, Tel, Address, Detail,
 * State and Addressid.
 */
public class Public_Address_Activity extends Activity {
	private ImageView back;
	private TextView title;
	private EditText name;
	private EditText phone;
	private TextView shengshi;// 所在地区
	private EditText detail;// 详细地址
	private CheckBox shechengmoren;// 设成默认
	private TextView baocun;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Null when the extra is absent. Only "xiugai" selects edit mode; any other value, null
	 * included, means add.
	 */
	private String kinds = "";
	/**
	 * Stays "" in add mode. In edit mode it is sent as the "Addressid" parameter so the server
	 * knows which address to change.
	 */
	private String Addressid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_address);
		alertDialogUtil = new AlertDialogUtil(Public_Address_Activity.this);
		kinds = getIntent().getStringExtra("kinds");
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		shengshi = (TextView) findViewById(R.id.shengshi);
		detail = (EditText) findViewById(R.id.detail);
		shechengmoren = (CheckBox) findViewById(R.id.shechengmoren);
		baocun = (TextView) findViewById(R.id.baocun);
		if ("xiugai".equals(kinds)) {
			title.setText("修改收货地址");
			name.setText(getIntent().getStringExtra("Name"));
			phone.setText(getIntent().getStringExtra("Tel"));
			shengshi.setText(getIntent().getStringExtra("Address"));
			detail.setText(getIntent().getStringExtra("Detail"));
			// Only a State of "1" checks the box. Any other value, null included, leaves it
			// unchecked.
			shechengmoren.setChecked("1".equals(getIntent().getStringExtra("State")));
			Addressid = getIntent().getStringExtra("Addressid");
		} else {
			title.setText("新增收货地址");
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 选择省市区
		shengshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Public_Address_Activity.this,
						ShengShiActivity.class);
				// Request code 4 must match the check in onActivityResult, or the chosen region is
				// never shown.
				startActivityForResult(intent, 4);
			}
		});
		baocun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each text field is trimmed first, so a field of only spaces counts as empty. The
				// default checkbox is never part of this check.
				if ("".equals(name.getText().toString().trim())
						|| "".equals(phone.getText().toString().trim())
						|| "".equals(shengshi.getText().toString().trim())
						|| "".equals(detail.getText().toString().trim())) {
					ToastUtil.show(Public_Address_Activity.this, "输入项不能为空!");
				} else {
					save();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent, as when the picker closes without a result, leaves the region label
		// as it was. Missing names become "": for example, sheng "广东省", shi "广州市" and qu null give
		// "广东省广州市".
		if (requestCode == 4 && data != null) {
			String sheng = data.getStringExtra("shengname");
			String shi = data.getStringExtra("shiname");
			String qu = data.getStringExtra("quname");
			shengshi.setText((sheng == null ? "" : sheng) + (shi == null ? "" : shi)
					+ (qu == null ? "" : qu));
		}
	}

	/** 保存：新增走 AddAddress_Url，修改走 ChangeAddress */
	private void save() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("Name", name.getText().toString().trim());
		map.put("Tel", phone.getText().toString().trim());
		map.put("Address", shengshi.getText().toString().trim());
		map.put("Detail", detail.getText().toString().trim());
		// The checkbox maps to "1" or "0", the same encoding that initView reads back from the
		// State extra.
		map.put("State", shechengmoren.isChecked() ? "1" : "0");
		String url;
		if ("xiugai".equals(kinds)) {
			map.put("Addressid", Addressid);
			url = Consts.ChangeAddress;
		} else {
			url = Consts.AddAddress_Url;
		}
		// The dialog is shown before the request and hidden in both onSuccess and onError, so no
		// path leaves it showing.
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when a key is missing. It is caught below, so
					// nothing is toasted and the form stays open.
					String result1 = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					ToastUtil.show(Public_Address_Activity.this, message);
					// The server message is toasted on every parsed reply. Only "success" closes
					// the screen, so a rejected save leaves the form ready for another try.
					if ("success".equals(result1)) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(Public_Address_Activity.this, R.string.http);
			}
		});
	}
}

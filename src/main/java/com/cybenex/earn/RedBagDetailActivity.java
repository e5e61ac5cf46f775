/*
 * Shows one red packet's details, looked up by the "id" extra. On create it posts that id and the
 * user id to HongBao_url. The first record in the reply fills the labels for merchant, amount,
 * code, use state, content, address, phone and claim time. A loading dialog covers the request and
 * is hidden on both success and error.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 红包详情: one claimed red packet (extra "id" = RedPackageRecord_id): merchant, amount, code and
 * state.
 */
public class RedBagDetailActivity extends Activity {

	private ImageView back;
	private TextView shopname, money, nu, state, textdetail, address, dianhua, time;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Sent unchanged as the "id" parameter. It is null when the extra is absent.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbagdetail);
		alertDialogUtil = new AlertDialogUtil(this);
		id = getIntent().getStringExtra("id");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shopname = (TextView) findViewById(R.id.shopname);
		money = (TextView) findViewById(R.id.money);
		nu = (TextView) findViewById(R.id.nu);
		state = (TextView) findViewById(R.id.state);
		textdetail = (TextView) findViewById(R.id.textdetail);
		address = (TextView) findViewById(R.id.address);
		dianhua = (TextView) findViewById(R.id.dianhua);
		time = (TextView) findViewById(R.id.time);
		gate();
	}

	private void gate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// Logged-out users still send the "userid" key, with an empty value.
		if (ToolApplication.checkUserLogin()) {
			map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		} else {
			map.put("userid", "");
		}
		alertDialogUtil.show();
		XUtil.Post(Consts.HongBao_url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				MerchantsUtilEntity merchantsUtilEntity = GsonUtils.json2Bean(result, MerchantsUtilEntity.class);
				// Both a "success" result and at least one info entry are needed. Only the first
				// entry is ever shown.
				if ("success".equals(merchantsUtilEntity.getResult())
						&& merchantsUtilEntity.getInfo().size() > 0) {
					MerchantsEntity m = merchantsUtilEntity.getInfo().get(0);
					shopname.setText(m.getMerchants_Name());
					// The amount is shown as the server sends it, after a currency sign: a Money
					// of "5" shows "￥5".
					money.setText("￥" + m.getMoney());
					nu.setText("券码：" + m.getCode());
					// State "0" 未使用, "1" 已使用
					state.setText("1".equals(m.getState()) ? "已使用" : "未使用");
					textdetail.setText(m.getContent());
					address.setText(m.getMerchants_address());
					dianhua.setText(m.getMerchants_Tel());
					time.setText("领取时间：" + m.getAdddate());
				} else {
					// This also runs when the result is "success" but info is empty; the server
					// message is toasted then.
					ToastUtil.show(RedBagDetailActivity.this, merchantsUtilEntity.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(RedBagDetailActivity.this, R.string.http);
			}
		});
	}
}

/*
 * Loads one merchant order by id for the logged-in user and fills the detail views from the first
 * entry of the reply. The loaded order stays in the field order, which the navigation and shop
 * taps read. Before the load finishes, navigation does nothing and the shop tap uses the
 * merchant_id extra instead. The state and payment codes are turned into fixed labels.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 商家订单详情
 * Extras "id" (the merchant order) and "merchant_id"; the order comes from MerchantOrderDetail.
 */
public class MerchantOrderDetailctivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private ImageView image7;// 商家图片
	private TextView text2;// 商家名称
	private TextView address;
	private TextView dianhua;
	private TextView text3;// 订单编号
	private TextView addordertime;
	private TextView text25;// 消费金额
	private TextView text26;// 实付金额
	private TextView orderstate;
	private TextView paystate;
	private RelativeLayout daohang, mendian;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Both ids come from the extras in onCreate; getStringExtra gives null when one is missing.
	 */
	private String id = "";
	private String merchant_id = "";
	/**
	 * Null until a load succeeds; onClick checks it before use.
	 */
	private MerchantsEntity order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_order_detail);
		alertDialogUtil = new AlertDialogUtil(MerchantOrderDetailctivity.this);
		id = getIntent().getStringExtra("id");
		merchant_id = getIntent().getStringExtra("merchant_id");
		back = (ImageView) findViewById(R.id.back);
		image7 = (ImageView) findViewById(R.id.image7);
		text2 = (TextView) findViewById(R.id.text2);
		address = (TextView) findViewById(R.id.address);
		dianhua = (TextView) findViewById(R.id.dianhua);
		text3 = (TextView) findViewById(R.id.text3);
		addordertime = (TextView) findViewById(R.id.addordertime);
		text25 = (TextView) findViewById(R.id.text25);
		text26 = (TextView) findViewById(R.id.text26);
		orderstate = (TextView) findViewById(R.id.orderstate);
		paystate = (TextView) findViewById(R.id.paystate);
		daohang = (RelativeLayout) findViewById(R.id.daohang);
		mendian = (RelativeLayout) findViewById(R.id.mendian);
		back.setOnClickListener(this);
		daohang.setOnClickListener(this);
		mendian.setOnClickListener(this);
		gate();
	}

	private void gate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// The order id is sent together with the logged-in user's id.
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		alertDialogUtil.show();
		XUtil.Post(Consts.MerchantOrderDetail, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				// Gson maps the whole reply onto MerchantsUtilEntity.
				MerchantsUtilEntity entity = GsonUtils.JsonToBean(result, MerchantsUtilEntity.class);
				if ("success".equals(entity.getResult())) {
					// Only the first info entry is used.
					order = entity.getInfo().get(0);
					// Without an image name the local moren4 picture is shown; otherwise the name
					// is appended to MerchantImage_url.
					if (order.getMerchants_img() == null || "".equals(order.getMerchants_img())) {
						image7.setImageDrawable(ContextCompat.getDrawable(
								MerchantOrderDetailctivity.this, R.drawable.moren4));
					} else {
						XUtilsImageUtils.display(image7, Consts.MerchantImage_url + order.getMerchants_img());
					}
					text2.setText(order.getMerchants_Name());
					address.setText(order.getMerchants_address());
					dianhua.setText(order.getMerchants_Tel());
					text3.setText("订单编号：" + order.getOdserNumber());
					addordertime.setText("下单时间：" + order.getAdddate());
					text25.setText("消费金额：￥" + order.getShopping_money());
					text26.setText("实付金额：￥" + order.getMoney());
					// Only state "1" counts as paid; any other value, null included, shows unpaid.
					if ("1".equals(order.getState())) {
						orderstate.setText("订单状态：已支付");
					} else {
						orderstate.setText("订单状态：未支付");
					}
					// PayState "1" is Alipay, "2" WeChat, "3" balance and "4" share coins;
					// anything else shows unpaid.
					if ("1".equals(order.getPayState())) {
						paystate.setText("支付方式：支付宝");
					} else if ("2".equals(order.getPayState())) {
						paystate.setText("支付方式：微信");
					} else if ("3".equals(order.getPayState())) {
						paystate.setText("支付方式：余额支付");
					} else if ("4".equals(order.getPayState())) {
						paystate.setText("支付方式：分享币支付");
					} else {
						paystate.setText("支付方式：未支付");
					}
				} else {
					ToastUtil.show(MerchantOrderDetailctivity.this, entity.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(MerchantOrderDetailctivity.this, R.string.http);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.daohang:// 导航
			// Ignored until the order has loaded, since the position comes from it.
			if (order != null) {
				Intent intent = new Intent(MerchantOrderDetailctivity.this, MapLocationActivity.class);
				// MapLocationActivity treats a missing, "null" or zero position as unknown and
				// then shows no map action.
				intent.putExtra("jingdu", order.getLongitude());
				intent.putExtra("weidu", order.getLatitude());
				intent.putExtra("name", order.getMerchants_Name());
				intent.putExtra("address", order.getMerchants_address());
				startActivity(intent);
			}
			break;
		case R.id.mendian:// 商家详情（订单模式）
			Intent intent = new Intent(MerchantOrderDetailctivity.this, MerchantDetailctivity.class);
			// Without a loaded order the merchant_id extra is used and "fenshu" is sent empty.
			intent.putExtra("id", order != null ? order.getMerchants_id() : merchant_id);
			intent.putExtra("fenshu", order != null ? order.getXing() : "");
			intent.putExtra("dingdan", "dingdan");
			startActivity(intent);
			break;
		}
	}
}

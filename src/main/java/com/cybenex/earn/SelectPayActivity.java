/*
 * Pays a merchant bill in two steps. Confirming first posts the user, merchant and amount to
 * ZhiFu_url to create an order, then pays that order by the selected method. The balance and
 * share-coin methods go through PayUtil.payShop; WeChat and Alipay go through their own PayUtil
 * calls. The Alipay result comes back to mHandler. orderid is shared state: once an order is
 * created, later taps skip creation and only pay. The balance and share-coin figures load in
 * parallel when the screen opens.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家买单：选择支付方式
 * Extras "money" (the amount as typed) and "id" (Merchants_id). 确认支付 first creates the merchant
 * order (ZhiFu_url), then pays it from the balance, in share coins, by WeChat Pay or by Alipay.
 */
public class SelectPayActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView shanpinprice;// 金额
	private RelativeLayout yuely, fenxiangly, weixinly, zhifubaoly;
	private ImageView yue, fenxiangbi, weixin, zhifubao;// 选中标记
	private TextView yuee, fenx;// 余额、分享币
	private TextView zhifu;// 确认支付
	private AlertDialogUtil alertDialogUtil;
	/**
	 * The amount as typed on the previous screen. It is shown before the order exists and is sent
	 * as the "money" parameter.
	 */
	private String money = "";
	private String merchantid = "";
	/** 选中的支付方式: yue, fenxiang, weixin, zhifubao */
	private String paytype = "yue";
	/** The merchant order once created, so a second try pays the same order. */
	private String orderid = "";
	/**
	 * Set with orderid when the order is created. It is passed to Alipay and to payShop.
	 */
	private String odserNumber = "";
	/**
	 * Created once in onCreate with Consts.APP_ID, then handed to PayUtil.weixinPay.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectpay);
		alertDialogUtil = new AlertDialogUtil(SelectPayActivity.this);
		money = getIntent().getStringExtra("money");
		merchantid = getIntent().getStringExtra("id");
		api = WXAPIFactory.createWXAPI(this, Consts.APP_ID);
		initView();
		getYue();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		shanpinprice = (TextView) findViewById(R.id.shanpinprice);
		shanpinprice.setText("￥" + money);
		yuely = (RelativeLayout) findViewById(R.id.yuely);
		fenxiangly = (RelativeLayout) findViewById(R.id.fenxiangly);
		weixinly = (RelativeLayout) findViewById(R.id.weixinly);
		zhifubaoly = (RelativeLayout) findViewById(R.id.zhifubaoly);
		yue = (ImageView) findViewById(R.id.yue);
		fenxiangbi = (ImageView) findViewById(R.id.fenxiangbi);
		weixin = (ImageView) findViewById(R.id.weixin);
		zhifubao = (ImageView) findViewById(R.id.zhifubao);
		yuee = (TextView) findViewById(R.id.yuee);
		fenx = (TextView) findViewById(R.id.fenx);
		zhifu = (TextView) findViewById(R.id.zhifu);
		yuely.setOnClickListener(this);
		fenxiangly.setOnClickListener(this);
		weixinly.setOnClickListener(this);
		zhifubaoly.setOnClickListener(this);
		zhifu.setOnClickListener(this);
		// Marks the default "yue" option before any tap.
		showType();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.yuely:
			paytype = "yue";
			showType();
			break;
		case R.id.fenxiangly:
			paytype = "fenxiang";
			showType();
			break;
		case R.id.weixinly:
			paytype = "weixin";
			showType();
			break;
		case R.id.zhifubaoly:
			paytype = "zhifubao";
			showType();
			break;
		case R.id.zhifu:
			// Tapping before an order exists creates one, and its callback calls pay. Later taps
			// reuse orderid, so retrying after a failed payment does not create a second order.
			if ("".equals(orderid)) {
				addOrder();
			} else {
				pay();
			}
			break;
		}
	}

	private void showType() {
		// Each icon compares paytype to its own value, so exactly one of the four is marked while
		// paytype holds one of them.
		yue.setImageResource("yue".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
		fenxiangbi.setImageResource("fenxiang".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
		weixin.setImageResource("weixin".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
		zhifubao.setImageResource("zhifubao".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
	}

	/** 余额和分享币 */
	private void getYue() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		XUtil.Post(Consts.GrenRen_url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString returns "" for a missing key, so any reply other than "success"
					// leaves the labels unchanged. onError below only calls super.
					if ("success".equals(jsonObject.optString("result"))) {
						User user = GsonUtils.JsonToBean(jsonObject.optString("info"), User.class);
						yuee.setText("可用余额：￥" + user.getUsers_balance());
						fenx.setText("可用分享币：" + user.getUsers_sharebi());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}
		});
	}

	/** 生成商家订单 */
	private void addOrder() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("Merchants_id", merchantid);
		map.put("money", money);
		alertDialogUtil.show();
		XUtil.Post(Consts.ZhiFu_url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				MerchantsUtilEntity entity = GsonUtils.JsonToBean(result, MerchantsUtilEntity.class);
				if ("success".equals(entity.getResult())) {
					// Only the first info entry is read. The price label then shows the server's
					// amount instead of the typed one.
					orderid = entity.getInfo().get(0).getId();
					odserNumber = entity.getInfo().get(0).getOdserNumber();
					shanpinprice.setText("￥" + entity.getInfo().get(0).getMoney());
					// Payment starts at once, with whichever paytype is selected when the reply
					// arrives.
					pay();
				} else {
					ToastUtil.show(SelectPayActivity.this, entity.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(SelectPayActivity.this, R.string.http);
			}
		});
	}

	private void pay() {
		// Any paytype other than the first three falls through to Alipay.
		if ("yue".equals(paytype)) {
			payShop(Consts.ShanJiaYve_url);
		} else if ("fenxiang".equals(paytype)) {
			payShop(Consts.SFenXiang_url);
		} else if ("weixin".equals(paytype)) {
			// WXPayEntryActivity reads WeIXinCome after the payment
			PayUtil.weixinPay(SelectPayActivity.this, alertDialogUtil, api, Consts.Weixin_url, orderid,
					"merchant");
		} else {
			PayUtil.zhifubaoPay(SelectPayActivity.this, alertDialogUtil, odserNumber, mHandler);
		}
	}

	/** 余额、分享币支付 */
	private void payShop(String url) {
		// "merchant" is the same tag this screen passes to weixinPay and toOrders; the product
		// screen passes "order".
		PayUtil.payShop(SelectPayActivity.this, alertDialogUtil, url, orderid, odserNumber, "merchant");
	}

	/**
	 * Receives the Alipay result message from PayUtil.zhifubaoPay. msg.obj + "" turns a null obj
	 * into "null", which counts as a failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 支付宝返回 resultStatus={9000} 为支付成功
			String payResult = msg.obj + "";
			// Success requires the text "resultStatus={9000}". Any other status toasts a failure,
			// and the user stays here to try again.
			if (payResult.contains("resultStatus={9000}")) {
				ToastUtil.show(SelectPayActivity.this, "支付成功");
				PayUtil.toOrders(SelectPayActivity.this, "merchant");
			} else {
				ToastUtil.show(SelectPayActivity.this, "支付失败");
			}
		}
	};
}

/*
 * Pays an existing product order. It gets the id, number and amount from the intent, so unlike the
 * merchant screen it never creates an order. On open it loads the user's balance, share coins and
 * diamonds from GrenRen_url. At the same time it loads the order from Order_detail, whose reply
 * replaces the price label with the amount plus points. Confirming sends the order to the balance,
 * share-coin or diamond endpoint through PayUtil.payShop, or to WeChat or Alipay. Alipay reports
 * back through mHandler.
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
import com.cybenex.earn.entity.OrderEntity;
import com.cybenex.earn.entity.OrderUtilEntity;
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
 * 商品订单：选择支付方式
 * Extras "orderid", "money" and "number" (odserNumber) of an unpaid product order. 确认支付 pays it
 * from the balance, in diamonds, in share coins, by WeChat Pay or by Alipay.
 */
public class SelectPayGoodActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView shanpinprice;// 金额
	private TextView di;// 订单编号
	private RelativeLayout yuely, fenxiangly, huodaoly, weixinly, zhifubaoly;
	private ImageView yue, fenxiangbi, huodao, weixin, zhifubao;// 选中标记
	private TextView yuee, fenx, yz;// 余额、分享币、钻石
	private TextView zhifu;// 确认支付
	private AlertDialogUtil alertDialogUtil;
	private String money = "";
	/** 选中的支付方式: yue, fenxiang, zuanshi, weixin, zhifubao */
	private String paytype = "yue";
	/**
	 * Filled from the "orderid" extra in onCreate and never changed. It keys the detail request
	 * and every payment call.
	 */
	private String orderid = "";
	/**
	 * Filled from the "number" extra. It is shown as the order number and passed to Alipay and
	 * payShop.
	 */
	private String odserNumber = "";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectpaytwo);
		alertDialogUtil = new AlertDialogUtil(SelectPayGoodActivity.this);
		money = getIntent().getStringExtra("money");
		orderid = getIntent().getStringExtra("orderid");
		odserNumber = getIntent().getStringExtra("number");
		api = WXAPIFactory.createWXAPI(this, Consts.APP_ID);
		initView();
		getYue();
		// getYue and getOrder run in parallel and update different labels. Until getOrder
		// succeeds, the price shows the "money" extra.
		getOrder();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		shanpinprice = (TextView) findViewById(R.id.shanpinprice);
		shanpinprice.setText("￥" + money);
		di = (TextView) findViewById(R.id.di);
		di.setText("订单编号：" + odserNumber);
		yuely = (RelativeLayout) findViewById(R.id.yuely);
		fenxiangly = (RelativeLayout) findViewById(R.id.fenxiangly);
		huodaoly = (RelativeLayout) findViewById(R.id.huodaoly);
		weixinly = (RelativeLayout) findViewById(R.id.weixinly);
		zhifubaoly = (RelativeLayout) findViewById(R.id.zhifubaoly);
		yue = (ImageView) findViewById(R.id.yue);
		fenxiangbi = (ImageView) findViewById(R.id.fenxiangbi);
		huodao = (ImageView) findViewById(R.id.huodao);
		weixin = (ImageView) findViewById(R.id.weixin);
		zhifubao = (ImageView) findViewById(R.id.zhifubao);
		yuee = (TextView) findViewById(R.id.yuee);
		fenx = (TextView) findViewById(R.id.fenx);
		yz = (TextView) findViewById(R.id.yz);
		zhifu = (TextView) findViewById(R.id.zhifu);
		yuely.setOnClickListener(this);
		fenxiangly.setOnClickListener(this);
		// The huodao row selects paytype "zuanshi" and pays in diamonds.
		huodaoly.setOnClickListener(this);
		weixinly.setOnClickListener(this);
		zhifubaoly.setOnClickListener(this);
		zhifu.setOnClickListener(this);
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
		case R.id.huodaoly:
			paytype = "zuanshi";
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
			// There is no order-creation step here, so every tap calls pay directly.
			pay();
			break;
		}
	}

	private void showType() {
		yue.setImageResource("yue".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
		fenxiangbi.setImageResource("fenxiang".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
		huodao.setImageResource("zuanshi".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
		weixin.setImageResource("weixin".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
		zhifubao.setImageResource("zhifubao".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
	}

	/** 余额、分享币和钻石 */
	private void getYue() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		XUtil.Post(Consts.GrenRen_url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("success".equals(jsonObject.optString("result"))) {
						User user = GsonUtils.JsonToBean(jsonObject.optString("info"), User.class);
						yuee.setText("可用余额：￥" + user.getUsers_balance());
						fenx.setText("可用分享币：" + user.getUsers_sharebi());
						// Only this screen shows diamonds; the merchant screen has no diamond
						// option.
						yz.setText("可用钻石：" + user.getUsers_diamond());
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

	/** 订单金额（含运费）和积分 */
	private void getOrder() {
		Map<String, String> map = new HashMap<String, String>();
		// The order is looked up by "id" alone; no user id is sent.
		map.put("id", orderid);
		XUtil.Post(Consts.Order_detail, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				OrderUtilEntity entity = GsonUtils.JsonToBean(result, OrderUtilEntity.class);
				if ("success".equals(entity.getResult())) {
					OrderEntity order = entity.getInfo().get(0);
					// For example, money "99" and jifen "10" give "￥99+10积分". A non-success reply
					// leaves the price label unchanged.
					shanpinprice.setText("￥" + order.getMoney() + "+" + order.getJifen() + "积分");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}
		});
	}

	private void pay() {
		// The three in-app currencies differ only in the endpoint passed to payShop.
		if ("yue".equals(paytype)) {
			payShop(Consts.GoodYve_url);
		} else if ("fenxiang".equals(paytype)) {
			payShop(Consts.FenXiang_url);
		} else if ("zuanshi".equals(paytype)) {
			payShop(Consts.ZhuanShi_url);
		} else if ("weixin".equals(paytype)) {
			// WXPayEntryActivity reads WeIXinCome after the payment
			PayUtil.weixinPay(SelectPayGoodActivity.this, alertDialogUtil, api, Consts.GoodWeixin_url, orderid,
					"order");
		} else {
			// Reached only for "zhifubao", since the four other values are matched above.
			PayUtil.zhifubaoPay(SelectPayGoodActivity.this, alertDialogUtil, odserNumber, mHandler);
		}
	}

	/** 余额、分享币、钻石支付 */
	private void payShop(String url) {
		// "order" is the tag this screen also passes to weixinPay and toOrders.
		PayUtil.payShop(SelectPayGoodActivity.this, alertDialogUtil, url, orderid, odserNumber, "order");
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 支付宝返回 resultStatus={9000} 为支付成功
			String payResult = msg.obj + "";
			// Only "resultStatus={9000}" counts as paid and opens the orders screen with the
			// "order" tag; anything else toasts a failure.
			if (payResult.contains("resultStatus={9000}")) {
				ToastUtil.show(SelectPayGoodActivity.this, "支付成功");
				PayUtil.toOrders(SelectPayGoodActivity.this, "order");
			} else {
				ToastUtil.show(SelectPayGoodActivity.this, "支付失败");
			}
		}
	};
}

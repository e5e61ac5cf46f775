package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment steps that SelectPayActivity, SelectPayGoodActivity and ChongZhiActivity share: the
 * shop's own payments (balance, share coins, diamonds), WeChat Pay and Alipay.
 */
class PayUtil {

	/**
	 * 余额、分享币、钻石支付: posts the order to url, shows the server's message and on success opens
	 * My orders on the tab type ("merchant" or "order").
	 */
	static void payShop(final Activity activity, final AlertDialogUtil alertDialogUtil, String url,
			String orderid, String odserNumber, final String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("orderid", orderid);
		map.put("odserNumber", odserNumber);
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String result1 = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					ToastUtil.show(activity, message);
					if ("success".equals(result1)) {
						toOrders(activity, type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(activity, R.string.http);
			}
		});
	}

	/** 支付成功：打开我的订单 on the tab type and close the pay screen. */
	static void toOrders(Activity activity, String type) {
		Intent intent = new Intent(activity, MyOrderActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 微信支付: asks url for the prepay data of orderid, then hands it to WeChat. come goes into
	 * Consts.WeIXinCome, which WXPayEntryActivity reads after the payment.
	 */
	static void weixinPay(final Activity activity, final AlertDialogUtil alertDialogUtil, final IWXAPI api,
			String url, String orderid, final String come) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("orderid", orderid);
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("success".equals(jsonObject.getString("result"))) {
						JSONObject info = jsonObject.getJSONArray("info").getJSONObject(0);
						PayReq req = new PayReq();
						req.appId = info.optString("appid");
						req.partnerId = info.optString("partnerid");
						req.prepayId = info.optString("prepayid");
						req.packageValue = info.optString("package");
						req.nonceStr = info.optString("noncestr");
						req.timeStamp = info.optString("timestamp");
						req.sign = info.optString("sign");
						Consts.WeIXinCome = come;
						api.sendReq(req);
					} else {
						ToastUtil.show(activity, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(activity, R.string.http);
			}
		});
	}

	/**
	 * 支付宝支付: asks Zhifubao_url for the order string of odserNumber, then runs PayTask and sends
	 * its result string to handler as msg.obj (resultStatus={9000} 为支付成功).
	 */
	static void zhifubaoPay(final Activity activity, final AlertDialogUtil alertDialogUtil,
			String odserNumber, final Handler handler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("odserNumber", odserNumber);
		alertDialogUtil.show();
		XUtil.Post(Consts.Zhifubao_url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("success".equals(jsonObject.getString("result"))) {
						final String orderInfo = jsonObject.getJSONArray("info").getJSONObject(0)
								.optString("orderInfo");
						// PayTask.pay blocks, so it runs off the UI thread
						new Thread() {
							public void run() {
								PayTask payTask = new PayTask(activity);
								String payResult = payTask.pay(orderInfo, true);
								Message msg = new Message();
								msg.obj = payResult;
								handler.sendMessage(msg);
							}
						}.start();
					} else {
						ToastUtil.show(activity, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(activity, R.string.http);
			}
		});
	}
}

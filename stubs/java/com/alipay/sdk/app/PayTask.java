/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (hands a signed order string to Alipay
 * and blocks until Alipay answers; call it off the main thread). Alipay is a billing service that
 * can't be had here, so every payment answers not paid: resultStatus 4000 (payment failed), in
 * the SDK's "resultStatus={..};memo={..};result={..}" form.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		Log.i("Alipay-standin", "pay " + orderInfo + " from " + activity.getClass().getSimpleName()
				+ ": no Alipay here, answering not paid");
		String memo = orderInfo == null || orderInfo.length() == 0 ? "订单信息为空" : "未支付";
		return "resultStatus={4000};memo={" + memo + "};result={}";
	}
}

/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the app's handle on the
 * WeChat app). WeChat Pay is a billing service that can't be had here, so this stand-in never
 * pays: sendReq answers a PayReq the way WeChat answers a payment that did not go through, by
 * starting the app's <package>.wxapi.WXPayEntryActivity with a pay response (type 5) whose errCode
 * is -1; handleIntent turns that intent back into the response and hands it to onResp at once.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Sends a request to WeChat; false if it can't be sent (only pay requests are served). */
	boolean sendReq(BaseReq req);

	/**
	 * Reads a WeChat answer out of the intent WeChat started the entry activity with and calls the
	 * handler's onResp before returning; false if the intent holds no answer.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler: what the app's
 * wxapi entry activity implements to receive WeChat's requests and responses.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}

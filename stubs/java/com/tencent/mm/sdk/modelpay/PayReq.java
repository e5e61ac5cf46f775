/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq: the signed order an app sends
 * to WeChat Pay (fields as the shop server's signing reply names them). See IWXAPI for what the
 * stand-in does with it.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}

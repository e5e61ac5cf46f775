/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (the answer WeChat hands
 * back to the app's entry activity). errCode 0 is success, -1 failure, -2 cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	/** The response's kind; 5 is a pay response. */
	public abstract int getType();
}

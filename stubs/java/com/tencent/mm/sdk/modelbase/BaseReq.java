/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the base of every request
 * an app hands to WeChat). WeChat Pay is a billing service that can't be had here; see IWXAPI.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** The request's kind; 5 is a pay request (the same number as its response). */
	public abstract int getType();
}

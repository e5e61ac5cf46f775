/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The IWXAPI it makes is
 * the never-paying stand-in described in IWXAPI: no WeChat app or payment service is reachable.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	static final String KEY_TYPE = "_wxapi_command_type";
	static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
	static final String KEY_PREPAYID = "_wxapi_payresp_prepayid";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context.getApplicationContext(), appId);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;
		private final String appId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq pay = (PayReq) req;
			Log.i("WXAPI-standin", "pay request " + pay.prepayId + " for app '" + appId
					+ "': no WeChat Pay here, answering not paid");
			// WeChat answers by starting the app's entry activity; a payment that did not go
			// through comes back as errCode -1.
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(KEY_TYPE, pay.getType());
			intent.putExtra(KEY_ERRCODE, ERR_COMM);
			intent.putExtra(KEY_ERRSTR, "未支付");
			intent.putExtra(KEY_PREPAYID, pay.prepayId);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(KEY_TYPE, 0) != 5) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(KEY_ERRCODE, ERR_COMM);
			resp.errStr = intent.getStringExtra(KEY_ERRSTR);
			resp.prepayId = intent.getStringExtra(KEY_PREPAYID);
			handler.onResp(resp);
			return true;
		}
	}

	private static final int ERR_COMM = -1;
}

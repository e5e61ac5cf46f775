/*
 * Takes a top-up amount and a payment method, creates a top-up record on the server, then hands
 * that record to WeChat Pay or Alipay through PayUtil. The field paytype links the two method
 * rows, showType and the pay button, and starts as "weixin". addOrder decides the next step by the
 * url it was given. With WeixinOrder it calls PayUtil.weixinPay with the record's id; otherwise it
 * calls PayUtil.zhifubaoPay with the record's order number, and the Alipay result comes back to
 * mHandler.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.WeiXinEntity;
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
 * 充值
 * An amount, then WeChat Pay (WeixinOrder, WeixinChongZhi_url) or Alipay (Zhifu_url,
 * Zhifubao_url); the balance changes only when the provider reports the payment.
 */
public class ChongZhiActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private EditText inputmoney;
	private RelativeLayout zhifubaoly, weixinly;
	private ImageView zhifubao, weixin;// 选中标记
	private TextView zhifu;// 立即充值
	private AlertDialogUtil alertDialogUtil;
	/** 选中的支付方式: weixin, zhifubao */
	private String paytype = "weixin";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		alertDialogUtil = new AlertDialogUtil(ChongZhiActivity.this);
		// One WeChat API object per screen; weixinPay sends its PayReq through it.
		api = WXAPIFactory.createWXAPI(this, Consts.APP_ID);
		back = (ImageView) findViewById(R.id.back);
		inputmoney = (EditText) findViewById(R.id.inputmoney);
		zhifubaoly = (RelativeLayout) findViewById(R.id.zhifubaoly);
		weixinly = (RelativeLayout) findViewById(R.id.weixinly);
		zhifubao = (ImageView) findViewById(R.id.zhifubao);
		weixin = (ImageView) findViewById(R.id.weixin);
		zhifu = (TextView) findViewById(R.id.zhifu);
		back.setOnClickListener(this);
		zhifubaoly.setOnClickListener(this);
		weixinly.setOnClickListener(this);
		zhifu.setOnClickListener(this);
		// Runs once at start so the check marks match the default "weixin" before any tap.
		showType();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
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
			// Only a blank amount is stopped here; the trimmed text goes to the server unchanged
			// as "money", and a refusal shows up as the server's message.
			if ("".equals(inputmoney.getText().toString().trim())) {
				ToastUtil.show(ChongZhiActivity.this, "请输入充值金额");
			} else if ("weixin".equals(paytype)) {
				// This url also chooses the provider later, because addOrder's callback compares
				// it with Consts.WeixinOrder.
				addOrder(Consts.WeixinOrder);
			} else {
				addOrder(Consts.Zhifu_url);
			}
			break;
		}
	}

	private void showType() {
		// Each mark shows xuanzhong only when paytype names its own method, so exactly one is
		// selected.
		weixin.setImageResource("weixin".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
		zhifubao.setImageResource("zhifubao".equals(paytype) ? R.drawable.xuanzhong : R.drawable.weixuanzhong);
	}

	/** 生成充值记录，再交给微信或支付宝 */
	private void addOrder(final String url) {
		// The body holds the logged-in user's id and the trimmed amount.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("money", inputmoney.getText().toString().trim());
		// The dialog is hidden again in both onSuccess and onError.
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On "success" the first element of "info" becomes the record. A missing key
					// throws JSONException, which is only printed and leaves the screen as it was.
					if ("success".equals(jsonObject.getString("result"))) {
						WeiXinEntity order = GsonUtils.JsonToBean(jsonObject.getJSONArray("info")
								.getJSONObject(0).toString(), WeiXinEntity.class);
						if (url.equals(Consts.WeixinOrder)) {
							// A top-up must not leave "order" set: WXPayEntryActivity would open My orders
							PayUtil.weixinPay(ChongZhiActivity.this, alertDialogUtil, api,
									Consts.WeixinChongZhi_url, order.getId(), "chongzhi");
						} else {
							// Alipay needs the record's order number; PayTask's result string
							// reaches mHandler.
							PayUtil.zhifubaoPay(ChongZhiActivity.this, alertDialogUtil, order.getOdserNumber(),
									mHandler);
						}
					} else {
						// A refused record shows the server's own message.
						ToastUtil.show(ChongZhiActivity.this, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(ChongZhiActivity.this, R.string.http);
			}
		});
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can show toasts and call finish.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 支付宝返回 resultStatus={9000} 为支付成功
			String payResult = msg.obj + "";
			// Only a result holding the 9000 marker closes the screen. Any other result keeps it
			// open so the user can pay again.
			if (payResult.contains("resultStatus={9000}")) {
				ToastUtil.show(ChongZhiActivity.this, "充值成功");
				finish();
			} else {
				ToastUtil.show(ChongZhiActivity.this, "支付失败");
			}
		}
	};
}

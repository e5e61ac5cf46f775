/*
 * Shows one merchant record fetched by id. onCreate reads the "id" extra, binds the text views in
 * init(), then geta() posts that id to Consts.Detail_quu behind a progress dialog. The reply is
 * parsed into a MerchantsUtilEntity. On a "success" result the first entry of its info list fills
 * the views; otherwise the server message or the shared http string is toasted.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

public class QuyuDetailActivity extends Activity {
	private TextView name, yongjin, shangjianame, leibie, tel2, money,
			detail_address, sheng, cont_name, cont_shuoming, yingyeshijian,
			rimoney, kaishi, jieshu;
	private MerchantsUtilEntity merchantsUtilEntity;
	private AlertDialogUtil alertDialogUtil;
	private MerchantsEntity merchantsEntity;
	/**
	 * Starts as "" and is replaced in onCreate by the "id" extra, which is null when the caller
	 * passed none; geta() sends it as Merchants_id.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		alertDialogUtil = new AlertDialogUtil(this);
		id = getIntent().getStringExtra("id");
		// init() must run before geta(), because the reply callback writes straight into the view
		// fields.
		init();
		geta();
	}

	private void init() {
		name = (TextView) findViewById(R.id.name);
		yongjin = (TextView) findViewById(R.id.yongjin);
		shangjianame = (TextView) findViewById(R.id.shangjianame);
		leibie = (TextView) findViewById(R.id.leibie);
		tel2 = (TextView) findViewById(R.id.tel2);
		money = (TextView) findViewById(R.id.money);
		detail_address = (TextView) findViewById(R.id.detail_address);
		sheng = (TextView) findViewById(R.id.sheng);
		cont_name = (TextView) findViewById(R.id.cont_name);
		cont_shuoming = (TextView) findViewById(R.id.cont_shuoming);
		yingyeshijian = (TextView) findViewById(R.id.yingyeshijian);
		rimoney = (TextView) findViewById(R.id.rimoney);
		kaishi = (TextView) findViewById(R.id.kaishi);
		jieshu = (TextView) findViewById(R.id.jieshu);
	}

	public void geta() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Merchants_id", id);
		String url = Consts.Detail_quu;
		// Both callbacks hide this dialog again. onSuccess hides it before parsing and onError
		// hides it before its toast.
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				System.err.println(result + "==============");
				merchantsUtilEntity = GsonUtils.json2Bean(result,
						MerchantsUtilEntity.class);
				// Comparing from the literal side means a missing result value (null) goes to the
				// else branch instead of throwing.
				if ("success".equals(merchantsUtilEntity.getResult())) {
					// Only the first record of the info list is shown; any further records are
					// ignored.
					merchantsEntity = merchantsUtilEntity.getInfo().get(0);
					name.setText(merchantsEntity.getMerchants_UserName());
					yongjin.setText(merchantsEntity.getYongjin());
					shangjianame.setText(merchantsEntity.getMerchants_Name());
					leibie.setText(merchantsEntity.getClass_id());
					tel2.setText(merchantsEntity.getMerchants_Tel());
					money.setText(merchantsEntity.getMerchants_money());
					detail_address.setText(merchantsEntity
							.getMerchants_address());
					// The three parts are joined with no separator, so province "A", city "B" and
					// area "C" show as "ABC".
					sheng.setText(merchantsEntity.getProvince()
							+ merchantsEntity.getCity()
							+ merchantsEntity.getArea());
					cont_name.setText(merchantsEntity.getMerchants_youhui());
					cont_shuoming.setText(merchantsEntity
							.getMerchants_Content());
					yingyeshijian.setText(merchantsEntity
							.getMerchants_business());
					rimoney.setText(merchantsEntity.getMerchants_turnover());
					kaishi.setText(merchantsEntity.getMerchants_ksDate());
					jieshu.setText(merchantsEntity.getMerchants_endDate());
				} else {
					ToastUtil.show(QuyuDetailActivity.this,
							merchantsUtilEntity.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				// A network failure shows the shared R.string.http text and nothing taken from the
				// exception.
				ToastUtil.show(QuyuDetailActivity.this, R.string.http);
			}

		});
	}
}

/*
 * Screen with four rows that open other activities, plus a back button. When the screen is
 * created, it also posts the logged-in user id to the invite endpoint and shows the returned
 * invite code in yqmtext.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 形象大使
 *
 */
public class XingxiangDashiActivity extends Activity implements View.OnClickListener{

	private RelativeLayout yqm ,quyu,xianxia,shouyi;
	private AlertDialogUtil alertDialogUtil;
	private ImageView back;
	private TextView yqmtext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xingxiangdashi);
		alertDialogUtil = new AlertDialogUtil(this);
		init();
		gate();
	}
	
	/**
	 * The dialog shown here is hidden in both callbacks, so it closes whether the request succeeds
	 * or fails.
	 */
	private void gate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		String url = Consts.MyInvat;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject json = new JSONObject(result);
					String success = json.optString("result");
					String message = json.optString("message");
					if ("success".equals(success)) {
						// info arrives as a JSON array in string form, and only its first object
						// is read; an empty array makes get(0) throw JSONException, which is
						// caught and leaves the code text unchanged.
						JSONArray array = new JSONArray(json.optString("info"));
						JSONObject js = (JSONObject) array.get(0);
						// optString returns an empty string for a missing key, so a missing or
						// blank InviteCode shows the fallback text instead.
						yqmtext.setText(js.optString("InviteCode")!=null && !"".equals(js.optString("InviteCode")) ? js.optString("InviteCode") : "无");
					} else {
						ToastUtil.show(XingxiangDashiActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(XingxiangDashiActivity.this, R.string.http);
			}
		});
	}

	private void init(){
		 back = (ImageView) findViewById(R.id.back);
		 yqm = (RelativeLayout) findViewById(R.id.yqm);
		 quyu = (RelativeLayout) findViewById(R.id.quyu);
		 xianxia = (RelativeLayout) findViewById(R.id.xianxia);
		 shouyi = (RelativeLayout) findViewById(R.id.shouyi);
		 yqmtext = (TextView) findViewById(R.id.yqmtext);
		
		
		back.setOnClickListener(this);
		yqm.setOnClickListener(this);
		quyu.setOnClickListener(this);
		xianxia.setOnClickListener(this);
		shouyi.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each row id maps to one target activity, which opens on top of this screen; back is the
		// only case that closes this screen.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.yqm:
			Intent intent1 = new Intent(this, MyErWeiMaActivity.class);
			startActivity(intent1);
			break;
		case R.id.xianxia:
			Intent intent2 = new Intent(this, XianxiaActivity.class);
			startActivity(intent2);
			break;
		case R.id.quyu:
			Intent intent = new Intent(this, QuyuActivity.class);
			startActivity(intent);
			break;
		case R.id.shouyi:
			Intent intent3 = new Intent(this, ShouYiListActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

}

/*
 * Lists options fetched from the server and lets the user pick one, returning the choice to the
 * activity that started this screen. onStart attaches the item-click handler and requests the list
 * with an empty parameter map. A successful reply installs a new YongJinAdapter on the ListView.
 * Tapping a row sends back its bili and id under result code 45 and closes the screen.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybenex.earn.adapter.YongJinAdapter;
import com.cybenex.earn.entity.YongJinEntity;
import com.cybenex.earn.entity.YongJinUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

public class YongjinActivity extends Activity implements View.OnClickListener{

	private ImageView back_image;
	private ListView fenleionelist;
	private AlertDialogUtil alertDialogUtil = null;
	private YongJinUtilEntity yongJinUtilEntity;
	private YongJinAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yongjin);
		alertDialogUtil = new AlertDialogUtil(this);
		init();
	}
	
	
	private void init(){
		back_image = (ImageView) findViewById(R.id.back);
		fenleionelist = (ListView) findViewById(R.id.fenleionelist);
		
		back_image.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// Runs on every return to the screen, so the list is requested again and each successful
		// reply replaces the previous adapter.
		super.onStart();
		selectview();
		addData();
	}

	private void selectview(){
		fenleionelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The shown list: a failed reload leaves its adapter in place.
				YongJinEntity fen = (YongJinEntity) adapter.getItem(position);
				
				Intent mIntent = new Intent();
				// The pick is returned in the extras yiji (the row's bili) and yijiid (its id)
				// with result code 45; leaving through back sets no result.
				mIntent.putExtra("yiji", fen.getBili());
				mIntent.putExtra("yijiid", fen.getId());
				setResult(45, mIntent);
				finish();
			}
		});
	}
	
	
	private void addData(){
		Map<String, String> map = new HashMap<String, String>();
		String url = Consts.YongJIn_url;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				// The parsed wrapper's result field decides between showing info in the list and
				// showing message in a toast.
				yongJinUtilEntity = GsonUtils.json2Bean(result, YongJinUtilEntity.class);
				if ("success".equals(yongJinUtilEntity.getResult())) {
					adapter = new YongJinAdapter(YongjinActivity.this, yongJinUtilEntity.getInfo());
					fenleionelist.setAdapter(adapter);
				} else {
					ToastUtil.show(YongjinActivity.this, yongJinUtilEntity.getMessage());
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(YongjinActivity.this, R.string.http);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}

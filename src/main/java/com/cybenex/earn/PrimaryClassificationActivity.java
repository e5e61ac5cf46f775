/*
 * Fetches a list of first-level entries from the server, shows them, and returns the one the user
 * taps to the calling activity. onStart attaches the item click handler and posts the request
 * again each time the activity becomes visible. Each successful reply builds a new adapter. A tap
 * puts the entry's name and id in the result Intent, sets result code 41 and closes the screen.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybenex.earn.adapter.ClassificationAdapter;
import com.cybenex.earn.entity.ClassificationEntity;
import com.cybenex.earn.entity.ClassificationUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 一级分类
 */
public class PrimaryClassificationActivity extends Activity implements
		View.OnClickListener {
	private ImageView back_image;
	private AlertDialogUtil alertDialogUtil = null;
	private ListView fenleionelist;
	private ClassificationAdapter adapter;
	/**
	 * Last parsed reply; its info list backs the adapter built in onSuccess.
	 */
	private ClassificationUtilEntity classificationUtilEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_primary_classification);
		alertDialogUtil = new AlertDialogUtil(
				PrimaryClassificationActivity.this);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		back_image = (ImageView) findViewById(R.id.back);
		fenleionelist = (ListView) findViewById(R.id.fenleionelist);
		back_image.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both run in onStart, so the list is requested again every time the screen returns to the
		// foreground.
		selectview();
		addData();
	}

	/**
	 * listview点击事件
	 */
	private void selectview() {
		fenleionelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the shown list with no offset. The adapter is only set after a
				// successful parse, and a failed reload leaves it in place.
				ClassificationEntity fen = (ClassificationEntity) adapter.getItem(position);
				Intent mIntent = new Intent();
				mIntent.putExtra("yiji", fen.getAreaname());
				// The caller reads the extras "yiji" (name) and "yijiid" (id) after checking for
				// result code 41.
				mIntent.putExtra("yijiid", fen.getId());
				// 设置结果，并进行传送
				setResult(41, mIntent);
				finish();
			}

		});

	}

	/**
	 * 一级分类的数据请求
	 */
	private void addData() {
		// The map stays empty, so the POST carries no fields.
		Map<String, String> params = new HashMap<String, String>();
		String url = Consts.Sheng_url;
		alertDialogUtil.show();
		 XUtil.Post(url, params, new MyCallBack<String>() {
			 
			 @Override
			 public void onSuccess(String result) {
			 super.onSuccess(result);
			 alertDialogUtil.hide();	 	
				 // Parsing runs after the dialog is hidden, so a parse failure never leaves the
				 // dialog showing.
				 classificationUtilEntity=GsonUtils.json2Bean(result, ClassificationUtilEntity.class);
				 if("success".equals(classificationUtilEntity.getResult())){				 
					 adapter=new ClassificationAdapter(PrimaryClassificationActivity.this, classificationUtilEntity.getInfo());	
					 fenleionelist.setAdapter(adapter);
				 }else{
					 ToastUtil.show(PrimaryClassificationActivity.this, classificationUtilEntity.getMessage());
				 }
			 }
			 @Override
			 public void onError(Throwable ex, boolean isOnCallback) {
			 super.onError(ex, isOnCallback);
			 alertDialogUtil.hide();	
			 // A network error only shows a toast; the adapter from an earlier load, if any, stays
			 // in place.
			 ToastUtil.show(PrimaryClassificationActivity.this, R.string.http);
			 }
		 });
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			this.finish();
			break;
		}
	}
}

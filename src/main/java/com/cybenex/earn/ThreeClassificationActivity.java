/*
 * Lists the third-level categories under the second-level id passed in as "erjiid" and returns the
 * tapped one to the calling activity. On each start, selectview sets the click handler and addData
 * posts that id as parentid. On a success result, addData builds a new ClassificationAdapter from
 * the returned list. A tap finishes with result code 43 and the item's name and id in the "sanji"
 * and "sanjiid" extras.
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
 * 第三分类
 * 
 */
public class ThreeClassificationActivity extends Activity {

	private ImageView back_image;
	private ListView fenleitwolist;
	private ClassificationAdapter adapter;
	private AlertDialogUtil alertDialogUtil = null;
	private ClassificationUtilEntity classificationUtilEntity;
	/**
	 * Set once in onCreate from the intent and reused by every reload.
	 */
	private String erjiid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_classification);
		alertDialogUtil = new AlertDialogUtil(ThreeClassificationActivity.this);
		erjiid = getIntent().getStringExtra("erjiid");
		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both run on every start, so the list is fetched again whenever the activity comes back
		// to the foreground.
		selectview();
		addData();
	}

	public void init() {
		back_image = (ImageView) findViewById(R.id.back);
		fenleitwolist = (ListView) findViewById(R.id.fenleitwolist);
		back_image.setVisibility(View.VISIBLE);
		back_image.setOnClickListener(back);
	}

	private void selectview() {
		fenleitwolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the shown list, the one the current adapter was built from; a
				// failed reload leaves that adapter in place.
				ClassificationEntity fen = (ClassificationEntity) adapter.getItem(position);
				Intent mIntent = new Intent();
				mIntent.putExtra("sanji", fen.getAreaname());
				mIntent.putExtra("sanjiid", fen.getId());
				// 设置结果，并进行传送
				ThreeClassificationActivity.this.setResult(43, mIntent);
				ThreeClassificationActivity.this.finish();
			}
		});
	}

	public View.OnClickListener back = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			ThreeClassificationActivity.this.finish();
		}
	};

	/**
	 * 按二级分类id加载三级分类列表
	 */
	private void addData() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("parentid", erjiid);
		String url = Consts.Qu_url;
		alertDialogUtil.show();
		XUtil.Post(url, maps, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.err.println(result + "==============" + erjiid);
				// The dialog is hidden before parsing, so it closes whether or not the result is
				// success.
				alertDialogUtil.hide();
				classificationUtilEntity = GsonUtils.json2Bean(result, ClassificationUtilEntity.class);
				if ("success".equals(classificationUtilEntity.getResult())) {
					// A new adapter is built on each successful load, and onItemClick reads from
					// it.
					adapter = new ClassificationAdapter(ThreeClassificationActivity.this, classificationUtilEntity.getInfo());
					fenleitwolist.setAdapter(adapter);
				} else {
					ToastUtil.show(ThreeClassificationActivity.this, classificationUtilEntity.getMessage());
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				// On a network error any earlier adapter stays in place and a generic string
				// resource is shown.
				ToastUtil.show(ThreeClassificationActivity.this, R.string.http);
			}

		});
	}

}

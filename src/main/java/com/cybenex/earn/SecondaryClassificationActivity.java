/*
 * Lists the child areas of one parent id and hands the picked one back. onCreate stores the
 * "yijiid" extra and binds the views. Each onStart re-attaches the tap listener and reloads the
 * list by posting that id as parentid to Consts.Shi_url. A successful reply replaces the adapter.
 * A tap returns the entry's name and id as "erji" and "erjiid" with result code 42, while the back
 * button finishes without result data.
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
 * 二级分类
 */
public class SecondaryClassificationActivity extends Activity {
	private ImageView back_image;
	private ClassificationAdapter adapter;
	private ClassificationUtilEntity classificationUtilEntity;
	private ListView fenleitwolist;
	private AlertDialogUtil alertDialogUtil = null;
	/**
	 * Parent id taken from the caller's "yijiid" extra; it is null if the caller left it out.
	 */
	private String yijiid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secondary_classification);
		alertDialogUtil = new AlertDialogUtil(this);
		yijiid = getIntent().getStringExtra("yijiid");
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen fetches the list again and swaps in a
		// fresh adapter.
		selectview();
		addData();
	}

	/**
	 * 初始化控件
	 */
	public void init() {

		back_image = (ImageView) findViewById(R.id.back);
		fenleitwolist = (ListView) findViewById(R.id.fenleitwolist);
		back_image.setVisibility(View.VISIBLE);
		back_image.setOnClickListener(back);
	}

	/**
	 * Returns the chosen city to the caller.
	 */
	private void selectview() {
		// The position indexes the shown list, the one the current adapter was built from; a
		// failed reload leaves that adapter in place.
		fenleitwolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassificationEntity fen = (ClassificationEntity) adapter.getItem(position);
				Intent mIntent = new Intent();
				mIntent.putExtra("erji", fen.getAreaname());
				mIntent.putExtra("erjiid", fen.getId());
				// 42 is passed as the result code. ShengShiActivity routes on its own request code
				// 42 and reads the "erji" and "erjiid" extras set above.
				setResult(42, mIntent);
				finish();
			}
		});
	}

	/**
	 * Loads the cities of the chosen province.
	 */
	private void addData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parentid", yijiid);
		String url = Consts.Shi_url;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				classificationUtilEntity = GsonUtils.json2Bean(result,
						ClassificationUtilEntity.class);
				if ("success".equals(classificationUtilEntity.getResult())) {
					// Each successful load builds a new adapter over that reply's info list, so
					// the taps above index the latest data.
					adapter = new ClassificationAdapter(
							SecondaryClassificationActivity.this,
							classificationUtilEntity.getInfo());
					fenleitwolist.setAdapter(adapter);
				} else {
					ToastUtil.show(SecondaryClassificationActivity.this,
							classificationUtilEntity.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(SecondaryClassificationActivity.this,
						R.string.http);
			}

		});
	}

	/**
	 * Finishing here without setResult gives the caller null data, which ShengShiActivity turns
	 * back into its placeholder text.
	 */
	public View.OnClickListener back = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SecondaryClassificationActivity.this.finish();
		}
	};
}

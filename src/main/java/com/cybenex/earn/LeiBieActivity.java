/*
 * Lets the user pick a goods category and returns it to the caller. Each onStart installs the item
 * click handler and posts an empty request for the category list, and a success response replaces
 * the list's adapter. Tapping a row sets result code 48 with the category name as "leibie" and its
 * id as "leibieid", then closes the screen.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybenex.earn.adapter.LeibieAdapter;
import com.cybenex.earn.entity.LeiBieEntity;
import com.cybenex.earn.entity.LeiBieUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 类别
 *
 */
public class LeiBieActivity extends Activity implements View.OnClickListener
{

	private AlertDialogUtil alertDialogUtil = null;// 弹出提示框

	private ImageView back_image;
	private ListView fenleionelist;// 类别列表
	private LeibieAdapter adapter;
	private LeiBieUtilEntity classificationUtilEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leibie);
		alertDialogUtil = new AlertDialogUtil(LeiBieActivity.this);

		init();

	}

	private void init()
	{
		back_image = (ImageView) findViewById(R.id.back);
		fenleionelist = (ListView) findViewById(R.id.fenleionelist);
		back_image.setOnClickListener(this);

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// 选择
		selectview();

		addData();

	}

	/*
	 * 选择
	 */
	private void selectview()
	{
		fenleionelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				// The shown list: a failed reload leaves its adapter in place.
				LeiBieEntity fen = (LeiBieEntity) adapter.getItem(position);

				Intent mIntent = new Intent();
				mIntent.putExtra("leibie", fen.getClass_Name());
				mIntent.putExtra("leibieid", fen.getId());

				// 设置结果，并进行传送
				setResult(48, mIntent);
				finish();
			}
		});
	}

	/**
	 * 类别 网络请求类别
	 **/
	private void addData()
	{
		// No parameters are sent; the request carries the empty map.
		Map<String, String> map = new HashMap<String, String>();

		String url = Consts.LeiBie_url;

		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>()
		{
			@Override
			public void onSuccess(String result)
			{
				super.onSuccess(result);
				alertDialogUtil.hide();
				classificationUtilEntity = GsonUtils.json2Bean(result,
						LeiBieUtilEntity.class);
				// On a non-success result, any adapter from an earlier load stays in place and the
				// server's message is shown.
				if ("success".equals(classificationUtilEntity.getResult()))
				{
					adapter = new LeibieAdapter(LeiBieActivity.this,
							classificationUtilEntity.getInfo());
					fenleionelist.setAdapter(adapter);
				}
				else
				{
					ToastUtil.show(LeiBieActivity.this,
							classificationUtilEntity.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				// The dialog is hidden on both the success and the error path, before any toast is
				// shown.
				ToastUtil.show(LeiBieActivity.this, R.string.http);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}

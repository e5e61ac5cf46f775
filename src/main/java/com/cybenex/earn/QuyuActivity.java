/*
 * Lists offline-area merchants for the logged-in user in a paged pull list. Tapping a row opens
 * QuyuDetailActivity with that merchant's id, and the add label opens AddQuyuActivity. onStart
 * clears the rows and reloads, so coming back from either screen shows fresh data. Loading uses
 * two queued tasks: refresh fetches page 1 and replaces the rows, and load more fetches the next
 * page and appends it, each through the velist buffer that geat fills.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.QuyuAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.WebUtitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 线下区域
 */
public class QuyuActivity extends Activity {
	private ImageView back;
	private AlertDialogUtil alertDialogUtil;
	private MerchantsUtilEntity merchantsUtilEntity;
	private QuyuAdapter adapter;// 适配器
	/**
	 * Page counter: 1 after refresh, raised for load more and lowered again if that request
	 * throws.
	 */
	private int pagenumlook = 1;
	private AbTaskItem item1;
	private AbPullListView car_list;
	/**
	 * One fetched page; geat sets it only on a "success" reply, and update() drains it into
	 * allvelist.
	 */
	private List<MerchantsEntity> velist = null;
	/**
	 * The list the adapter holds, changed in place so the adapter keeps seeing it.
	 */
	private List<MerchantsEntity> allvelist = null;
	private TextView xinzeng;
	private AbTaskQueue mAbTaskQueue = null;// 任务队列

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quyu);
		alertDialogUtil = new AlertDialogUtil(QuyuActivity.this);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears and notifies before reloading so old rows are not shown while the request runs.
		allvelist.clear();
		adapter.notifyDataSetChanged();
		inshuju();
	}

	public void initView() {
		// The dialog is shown only here, so a reload started by a later onStart runs without it.
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<MerchantsEntity>();
		car_list = (AbPullListView) findViewById(R.id.car_list);
		adapter = new QuyuAdapter(QuyuActivity.this, allvelist);
		car_list.setAdapter(adapter);
		car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(QuyuActivity.this,
						QuyuDetailActivity.class);
				intent.putExtra("id",
						allvelist.get(position - 1).getMerchants_id());
				startActivity(intent);

			}
		});// item点击事件
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xinzeng = (TextView) findViewById(R.id.xinzeng);
		xinzeng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuyuActivity.this,
						AddQuyuActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * 数据
	 */
	private void inshuju() {
		// Each onStart builds new tasks and registers the pull listener again, replacing the
		// previous one.
		new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {

					@Override
					public void update() {
						// Refresh replaces the rows; an empty or failed page leaves the list
						// empty, and the adapter is still notified.
						allvelist.clear();
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						} else {
							adapter.notifyDataSetChanged();
							if (velist != null) {
								velist.clear();
							}
						}
						alertDialogUtil.hide();
						car_list.stopRefresh();
					}

					@Override
					public void get() {
						try {
							pagenumlook = 1;
							// A fresh empty buffer makes a "-5" reply or a non-success result,
							// where geat assigns nothing, show as an empty page.
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
						}
					}
				};
				AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {
					@Override
					public void update() {
						// Appends only when the page had rows; the footer is stopped either way.
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						}
						alertDialogUtil.hide();
						car_list.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							Thread.sleep(1000);
							// If the counter is 3, this requests page 4, and an exception puts it
							// back to 3 so the next pull retries page 4.
							pagenumlook++;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							pagenumlook--;
						}

					}
				};
				// Pull-down runs the refresh task and pull-up runs the load-more task.
				car_list.setAbOnListViewListener(new AbOnListViewListener() {

					@Override
					public void onRefresh() {
						mAbTaskQueue.execute(item1);

					}

					@Override
					public void onLoadMore() {
						mAbTaskQueue.execute(item2);

					}
				});
				// First load of page 1.
				mAbTaskQueue.execute(item1);

			}
		}.start();

	}

	/**
	 * 数据请求
	 */
	private void geat(int page) {
		BasicNameValuePair value = new BasicNameValuePair("userid",
				ToolApplication.getLoginUser().getUsers_id());// 用户ID
		BasicNameValuePair valuepage = new BasicNameValuePair("Page", page
				+ "");// 分页
		// Every page request sends Merchants_State as "2" along with userid and Page.
		BasicNameValuePair Merchants_State = new BasicNameValuePair(
				"Merchants_State", "2");// 类型
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(value);
		params.add(valuepage);
		params.add(Merchants_State);
		String result = WebUtitle.doPost(params, Consts.XianxiaQuyu_url);
		// doPost's "-5" reply shows a toast and skips parsing; update() then sees no new rows and
		// hides the dialog.
		if (result.equals("-5")) {
			ToastUtil.show(QuyuActivity.this, "链接失败");
		} else {
			merchantsUtilEntity = GsonUtils.JsonToBean(result,
					MerchantsUtilEntity.class);// 解析json数据
			if ("success".equals(merchantsUtilEntity.getResult())) {
				velist = merchantsUtilEntity.getInfo();
			} else {
				ToastUtil.show(QuyuActivity.this,
						merchantsUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}
}

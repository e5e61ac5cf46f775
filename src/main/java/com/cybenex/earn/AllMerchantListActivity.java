/*
 * Lists the branch shops of one merchant, whose id arrives as the "id" intent extra, in a
 * pull-to-refresh list paged by the server. The device's longitude and latitude are sent with
 * every page request. onCreate builds the views and then calls inval once, which sets up a refresh
 * task and a load-more task. geat puts the parsed page into the shared velist buffer, and each
 * task's update copies it into allvelist, which the adapter displays. Tapping a shop opens its
 * detail screen with the shop's id and its rating.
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
import com.cybenex.earn.adapter.ShopListAdapter;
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
 * 商家分店列表
 * 
 */
public class AllMerchantListActivity extends Activity {
	private ImageView back;
	private AbPullListView list;
	private ShopListAdapter adapter;
	private AlertDialogUtil alertDialogUtil;
	private TextView title;
	private MerchantsUtilEntity merchantsUtilEntity;
	private List<MerchantsEntity> velist = null;
	private List<MerchantsEntity> allvelist = null;
	/**
	 * Page number sent as "page". The refresh task sets it to 1, load-more raises it by one, and a
	 * failed load-more lowers it again.
	 */
	int pagenumlook = 1;
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	/**
	 * Id of the merchant whose branches are listed; every request sends it as "Merchants_id".
	 */
	private String id = "";
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allmerchantlist);
		alertDialogUtil = new AlertDialogUtil(AllMerchantListActivity.this);

		// Read only once, in onCreate, so a new intent delivered to this same instance would not
		// change which merchant is queried.
		id = getIntent().getStringExtra("id");

		initView();
		inval();
	}

	private void geat(int m) {
		BasicNameValuePair ph = new BasicNameValuePair("page", m + "");
		BasicNameValuePair pa = new BasicNameValuePair("Merchants_id", id);
		// Coordinates come from ToolApplication each time a page is requested, so each page uses
		// the current stored values.
		BasicNameValuePair pc = new BasicNameValuePair("longitude",
				ToolApplication.getJingdu() + "");
		BasicNameValuePair pd = new BasicNameValuePair("latitude",
				ToolApplication.getWeidu() + "");
		List<NameValuePair> pl = new ArrayList<NameValuePair>();
		pl.add(ph);
		pl.add(pa);
		pl.add(pc);
		pl.add(pd);
		String result = WebUtitle.doPost(pl, Consts.Fendian_url);
		if (result.equals("-5")) {
			ToastUtil.show(AllMerchantListActivity.this, "连接失败");
		} else {
			// The finally block hides the loading dialog even when parsing throws; the exception
			// still propagates to the task's get, which clears velist.
			try {
				merchantsUtilEntity = GsonUtils.JsonToBean(result,
						MerchantsUtilEntity.class);
				if ("success".equals(merchantsUtilEntity.getResult())) {

						velist = merchantsUtilEntity.getInfo();

				} else {
					ToastUtil.show(AllMerchantListActivity.this, "暂无数据！");
				}
			} finally {
				alertDialogUtil.hide();
			}

		}
	}

	public void initView() {
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<MerchantsEntity>();
		list = (AbPullListView) findViewById(R.id.list);
		adapter = new ShopListAdapter(AllMerchantListActivity.this, allvelist);
		list.setAdapter(adapter);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is one ahead of the allvelist index. The shop's merchant id and
				// its getXing value are passed on as "id" and "fenshu".
				MerchantsEntity q = allvelist.get(position - 1);
				String ids = q.getMerchants_id();
				String fenshu = q.getXing();
				Intent intent = new Intent(AllMerchantListActivity.this,
						MerchantDetailctivity.class);

				intent.putExtra("id", ids);
				intent.putExtra("fenshu", fenshu);
				startActivity(intent);
			}
		});
	}

	private void inval() {
		Thread myThread = new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						// Refresh always empties the shown rows first, so a reply with no rows
						// leaves an empty list instead of old data.
						allvelist.clear();
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							// 更新列表
							adapter.notifyDataSetChanged();
							// Clearing the buffer after the copy stops a later update from
							// appending the same page again.
							velist.clear();
						} else {
							adapter.notifyDataSetChanged();
							if (velist != null) {
								velist.clear();
							}
						}
						
						alertDialogUtil.hide();
						list.stopRefresh();
						
					}

					@Override
					public void get() {
						try {
							pagenumlook = 1;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);// 从服务器获取
						} catch (Exception e) {
							velist.clear();
						}
					}
				};
				AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {

					@Override
					public void update() {
						// An empty or missing next page appends nothing and shows a toast instead.
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							// 更新列表
							adapter.notifyDataSetChanged();
							velist.clear();
						} else {
							ToastUtil.show(AllMerchantListActivity.this, "暂无数据！");
						}
						alertDialogUtil.hide();
						list.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							// Waits one second before advancing the page. The catch undoes the
							// increment, so a failed fetch can be retried at the same page.
							Thread.sleep(1000);
							pagenumlook++;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							pagenumlook--;
						}
					}
				};
				list.setAbOnListViewListener(new AbOnListViewListener() {
					@Override
					public void onRefresh() {
						mAbTaskQueue.execute(item1);
					}

					@Override
					public void onLoadMore() {
						mAbTaskQueue.execute(item2);
					}
				});
				// Runs the first page load right after the pull listeners are attached.
				mAbTaskQueue.execute(item1);
			}
		};
		myThread.start();
	}
}

/*
 * Shows the signed-in user's addresses in a pull-to-refresh list that loads one server page at a
 * time. Each time the activity starts, the list is emptied and inshuju builds two queued tasks.
 * The refresh task fetches page 1 and replaces the list; the load-more task fetches the next page
 * and appends it. Both tasks pass data through the shared velist buffer: geat fills it from the
 * server, then update copies it into allvelist, which backs the adapter. Tapping a row opens the
 * detail screen for that address id, and the xinzeng button opens the address form.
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
import com.cybenex.earn.adapter.AddressMnagerAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.AddressUtilEntity;
import com.cybenex.earn.entity.Addresses;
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
 * 地址管理
 *
 */
public class AddressManagerActivity extends Activity {

	private TextView xinzeng;
	private ImageView back;
	/**
	 * Parsed response from the most recent geat call; it is overwritten on each fetch.
	 */
	private AddressUtilEntity addressUtilEntity;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Page number sent to the server. The refresh task resets it to 1, and each load-more raises
	 * it by one.
	 */
	private int pagenumlook = 1;
	/**
	 * Buffer for a single fetched page. geat fills it, and the update callbacks empty it once its
	 * rows have been copied into allvelist.
	 */
	private List<Addresses> velist = null;
	/**
	 * The adapter holds this same list, so changes must be followed by notifyDataSetChanged before
	 * they appear on screen.
	 */
	private List<Addresses> allvelist = null;
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	private AbPullListView car_list;
	private AddressMnagerAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		alertDialogUtil = new AlertDialogUtil(AddressManagerActivity.this);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just the first, so coming back to this screen always reloads
		// from page 1 rather than showing stale rows.
		allvelist.clear();
		adapter.notifyDataSetChanged();
		inshuju();
	}

	public void initView() {
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<Addresses>();
		car_list = (AbPullListView) findViewById(R.id.list);
		adapter = new AddressMnagerAdapter(AddressManagerActivity.this, allvelist);
		car_list.setAdapter(adapter);
		car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AddressManagerActivity.this,
						MerchantOrderDetailctivity.class);
				// The row position is one ahead of the allvelist index, so position 1 maps to
				// index 0.
				Addresses q = allvelist.get(position - 1);
				intent.putExtra("id", q.getId());
				startActivity(intent);
			}
		});

		/**
		 * 新增按钮
		 */
		xinzeng = (TextView) findViewById(R.id.xinzeng);
		xinzeng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressManagerActivity.this,
						Public_Address_Activity.class);
				Bundle bundle = new Bundle();
				// Tells the form opened next that it is creating a new address rather than editing
				// one.
				bundle.putString("kinds", "xinzeng");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		/**
		 * 返回按钮
		 */
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressManagerActivity.this.finish();
			}
		});

	}

	private void inshuju() {
		Thread myThread = new Thread() {
			public void run() {
				// Refresh task: it fetches page 1 and replaces the whole list, so a pull-down
				// never duplicates rows.
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						allvelist.clear();
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							// 更新列表
							adapter.notifyDataSetChanged();
							// Emptying the buffer after the copy keeps a later update from adding
							// the same rows a second time.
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
							// A fresh empty list goes in before the fetch, so if geat does not
							// replace it, update sees no rows rather than the previous page.
							velist = new ArrayList<Addresses>();
							geat(pagenumlook);// 从服务器获取
						} catch (Exception e) {
							velist.clear();
						}
					}
				};
				// Load-more task: it appends the next page to the rows already shown and never
				// clears them.
				final AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {

					@Override
					public void update() {
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							// 更新列表
							adapter.notifyDataSetChanged();
							velist.clear();
						}
						alertDialogUtil.hide();
						car_list.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							// Waits one second, then advances the page. If the fetch throws, the
							// catch steps the page back, so the next load-more retries the same
							// page.
							Thread.sleep(1000);
							pagenumlook++;
							velist = new ArrayList<Addresses>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							pagenumlook--;
						}
					}
				};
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
				// Starts the first page load once the listeners are attached.
				mAbTaskQueue.execute(item1);
			}
		};
		myThread.start();
	};

	private void geat(int m) {
		BasicNameValuePair ph = new BasicNameValuePair("userid", ToolApplication.getLoginUser().getUsers_id());
		BasicNameValuePair pa = new BasicNameValuePair("Page", m + "");
		List<NameValuePair> pList = new ArrayList<NameValuePair>();
		pList.add(ph);
		pList.add(pa);
		String result = WebUtitle.doPost(pList, Consts.AddressList_Url);
		System.err.println(result + "==========");
		// The code treats the reply "-5" from doPost as a connection failure and skips parsing.
		if (result.equals("-5")) {
			ToastUtil.show(AddressManagerActivity.this, "链接失败");
		} else {
			addressUtilEntity = GsonUtils.JsonToBean(result, AddressUtilEntity.class);
			if ("success".equals(addressUtilEntity.getResult())) {
				// velist is replaced only when result equals "success"; any other result leaves it
				// as the empty list set in get.
				velist = addressUtilEntity.getInfo();
			} else {
				ToastUtil.show(AddressManagerActivity.this, addressUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}

	}

}

/*
 * Shows the logged-in user's orders in two tabbed pull-to-refresh lists, one for merchant orders
 * and one for goods orders. The "type" extra picks the starting tab, and changeFragment sets the
 * radio buttons and list visibility before building that tab's refresh and load-more task items.
 * Each tab keeps a staging list filled by one page request (geat or geatshangpin) and a displayed
 * list bound to its adapter. Refresh replaces the displayed list with page 1, and load-more
 * appends the next page. Tapping a row opens the matching detail screen with ids read from the
 * displayed list.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.MerchantOrderAdapter;
import com.cybenex.earn.adapter.OrderAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.entity.OrderEntity;
import com.cybenex.earn.entity.OrderUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.WebUtitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyOrderActivity extends Activity {

	private ImageView back;
	/**
	 * Page counter for the merchant list: reset to 1 on refresh and raised by one on each
	 * load-more.
	 */
	private int pagenumlook = 1;
	/**
	 * Page counter for the goods list, kept the same way as pagenumlook.
	 */
	private int pagenum = 1;
	/**
	 * Staging list written by geat and drained into allvelist by the task updates; it stays null
	 * until the first request.
	 */
	private List<MerchantsEntity> velist = null;
	/**
	 * This is the very list handed to MerchantOrderAdapter, so it is only cleared and refilled in
	 * place; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<MerchantsEntity> allvelist = null;// 保存所有的数据
	private List<OrderEntity> goodvelist = null;
	private List<OrderEntity> goodallvelist = null;// 保存商品所有的数据

	private AbPullListView car_list;
	private AbPullListView list;
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * Shared by both tabs: whichever of inshuju or shangpin ran last has stored its refresh item
	 * here.
	 */
	private AbTaskItem item1;
	private String from = "";
	// 定义适配器
	private MerchantOrderAdapter adapter;
	private OrderAdapter goodadapter;
	private RadioGroup group;
	private AlertDialogUtil alertDialogUtil;
	private RadioButton shangjia, shangpin;
	private MerchantsUtilEntity dingDanUtilEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		// Created before init because init shows the dialog straight away.
		alertDialogUtil = new AlertDialogUtil(MyOrderActivity.this);
		init();
		// "merchant" opens the merchant tab and "order" opens the goods tab; any other value, or a
		// missing extra, falls back to the merchant tab.
		from = getIntent().getStringExtra("type");
		if ("merchant".equals(from)) {
			changeFragment(R.id.shangjia);
		} else if ("order".equals(from)) {
			changeFragment(R.id.shangpin);
		} else {
			setDefauleFragment();
		}

	}

	// 商家
	private void inshuju() {
		// Builds the refresh and load-more items for the merchant list, registers them as its pull
		// listeners and queues one refresh for the initial load.
		new Thread() {
			public void run() {

				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {

					@Override
					public void update() {
						// Refresh replaces rather than appends, so an empty or failed page 1
						// leaves the list blank.
						allvelist.clear();
						// 刷新界面
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							// Emptying the staging list after the copy keeps a later update from
							// adding the same page twice.
							velist.clear();
						} else {
							adapter.notifyDataSetChanged();
							if (velist != null) {
								velist.clear();
							}
						}

						alertDialogUtil.hide();
						// 停止刷新
						car_list.stopRefresh();

					}

					@Override
					public void get() {
						// 获取数据
						try {

							// Refresh always restarts from page 1, so the following load-more asks
							// for page 2.
							pagenumlook = 1;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);

						} catch (Exception e) {

							velist.clear();
						}
					}
				};

				final AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {

					@Override
					public void update() {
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
							// Example: with pages 1 and 2 shown, this asks for page 3; if that
							// throws, the catch sets the counter back to 2 so the next load-more
							// retries page 3.
							pagenumlook++;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							pagenumlook--;
						}
					}
				};
				// 设置监听器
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

				mAbTaskQueue.execute(item1);

			};

		}.start();

	}

	/**
	 * Posts userId and Page to the merchant order endpoint and stores the page in velist only when
	 * the result is "success". Otherwise velist keeps the empty list the caller created, and a
	 * reply of "-5" is shown as a connection failure.
	 */
	private void geat(int i) {
		BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair(
				"userId", ToolApplication.getLoginUser().getUsers_id());
		BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("Page",
				i + "");
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(basicNameValuePair1);
		parms.add(basicNameValuePair2);
		String result = WebUtitle.doPost(parms, Consts.MyMerchantOrder);
		if (result.equals("-5")) {
			ToastUtil.show(this, "链接失败");
		} else {
			dingDanUtilEntity = GsonUtils.JsonToBean(
					result, MerchantsUtilEntity.class);
			if ("success".equals(dingDanUtilEntity.getResult())) {
				velist = dingDanUtilEntity.getInfo();
			} else {
				ToastUtil.show(this, dingDanUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}

	// 默认界面
	private void setDefauleFragment() {
		changeFragment(R.id.shangjia);
	}

	private void init() {
		alertDialogUtil.show();
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		group = (RadioGroup) findViewById(R.id.group);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 切换Fragment
				changeFragment(checkedId);

			}
		});

		shangjia = (RadioButton) findViewById(R.id.shangjia);
		shangpin = (RadioButton) findViewById(R.id.shangpin);

		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<MerchantsEntity>();
		goodallvelist = new ArrayList<OrderEntity>();
		car_list = (AbPullListView) findViewById(R.id.car_list);
		list = (AbPullListView) findViewById(R.id.list);
		// Both adapters hold the list objects created just above, and every later change goes
		// through clear and addAll on these same objects.
		adapter = new MerchantOrderAdapter(this, allvelist);
		car_list.setAdapter(adapter);
		goodadapter = new OrderAdapter(this, goodallvelist);
		list.setAdapter(goodadapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent in = new Intent(MyOrderActivity.this,
						OrderDetailActivity.class);
				// Row positions run one ahead of list indexes here, so position 1 reads entry 0.
				// The order's id is sent under the key "goodsId", which OrderDetailActivity uses
				// as its order id.
				in.putExtra("goodsId", goodallvelist.get(position - 1).getId());
				startActivity(in);

			}
		});

		car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent in = new Intent(MyOrderActivity.this,
						MerchantOrderDetailctivity.class);
				// Uses the same one-position offset as the goods list and passes both the order id
				// and the merchant id.
				in.putExtra("id", allvelist.get(position - 1).getId());
				in.putExtra("merchant_id", allvelist.get(position - 1)
						.getMerchants_id());
				startActivity(in);

			}
		});

	}

	/**
	 * Clears the chosen tab's displayed list before reloading, so switching tabs always starts
	 * again at page 1; ids other than the two radio buttons do nothing.
	 */
	private void changeFragment(int checkedId) {
		switch (checkedId) {
		case R.id.shangjia:
			shangjia.setChecked(true);
			shangpin.setChecked(false);
			allvelist.clear();
			car_list.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			inshuju();

			break;
		case R.id.shangpin:
			shangjia.setChecked(false);
			shangpin.setChecked(true);
			goodallvelist.clear();
			car_list.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			shangpin();
			break;
		}
	}

	/**
	 * Works like inshuju for goods orders, using goodvelist, goodallvelist, pagenum and the list
	 * view; it overwrites the shared item1.
	 */
	private void shangpin() {
		new Thread() {
			public void run() {

				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {

					@Override
					public void update() {
						goodallvelist.clear();
						// 刷新界面
						if (goodvelist != null && goodvelist.size() > 0) {
							goodallvelist.addAll(goodvelist);
							goodadapter.notifyDataSetChanged();
							goodvelist.clear();
						} else {
							goodadapter.notifyDataSetChanged();
							if (goodvelist != null) {
								goodvelist.clear();
							}
						}
						alertDialogUtil.hide();
						// 停止刷新
						list.stopRefresh();

					}

					@Override
					public void get() {
						// 获取数据
						try {

							pagenum = 1;
							goodvelist = new ArrayList<OrderEntity>();
							geatshangpin(pagenum);

						} catch (Exception e) {
							goodvelist.clear();
						}
					}
				};

				final AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {

					@Override
					public void update() {
						if (goodvelist != null && goodvelist.size() > 0) {
							goodallvelist.addAll(goodvelist);
							goodadapter.notifyDataSetChanged();
							goodvelist.clear();
						}

						alertDialogUtil.hide();
						list.stopLoadMore();

					}

					@Override
					public void get() {

						try {
							Thread.sleep(1000);
							// Follows the same retry rule as the merchant list: a page that throws
							// sets pagenum back by one.
							pagenum++;
							goodvelist = new ArrayList<OrderEntity>();
							geatshangpin(pagenum);
						} catch (Exception e) {
							goodvelist.clear();
							pagenum--;
						}
					}
				};
				// 设置监听器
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

				mAbTaskQueue.execute(item1);

			};

		}.start();

	}

	/**
	 * Sends the same request as geat to the goods order endpoint and fills goodvelist. The raw
	 * reply is also printed to standard error.
	 */
	private void geatshangpin(int i) {
		BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair(
				"userId", ToolApplication.getLoginUser().getUsers_id());
		BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("Page",
				i + "");
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(basicNameValuePair1);
		parms.add(basicNameValuePair2);
		String result = WebUtitle.doPost(parms, Consts.OrderList_url);
		System.err.println(result + "000000000");
		if (result.equals("-5")) {
			ToastUtil.show(this, "链接失败");
		} else {
			OrderUtilEntity orderUtilEntity = GsonUtils
					.JsonToBean(result, OrderUtilEntity.class);
			if ("success".equals(orderUtilEntity.getResult())) {
				goodvelist = orderUtilEntity.getInfo();
			} else {
				ToastUtil.show(this, orderUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}

	}
}

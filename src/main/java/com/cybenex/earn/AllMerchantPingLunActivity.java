/*
 * Lists every comment for the merchant passed as the "Merchants_id" extra, one server page at a
 * time, in a pull-to-refresh list. Each onStart empties the list and calls inshuju, which creates
 * a refresh task for page 1 and a load-more task for the following pages. geat parses each reply
 * into the shared velist buffer, and the update callbacks move its rows into allvelist, which the
 * adapter shows. The title is then set to the number of comments loaded so far.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.AllMerchantPingLunAdapter;
import com.cybenex.earn.entity.PingLunManageUtilEntity;
import com.cybenex.earn.entity.PinglunManageEntity;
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
 * 商家所有评论
 * 
 */
public class AllMerchantPingLunActivity extends Activity {
	private ImageView back;
	private AlertDialogUtil alertDialogUtil;
	private TextView title;
	/**
	 * Page number sent as "Page": reset to 1 on refresh, raised on load-more, and lowered again if
	 * that load fails.
	 */
	private int pagenumlook = 1;
	private List<PinglunManageEntity> velist = null;
	private List<PinglunManageEntity> allvelist = null;
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	private AbPullListView car_list;
	private AllMerchantPingLunAdapter adapter;
	private PingLunManageUtilEntity pingLunUtilEntity;
	private String Merchants_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allmerchantpinglun);
		alertDialogUtil = new AlertDialogUtil(AllMerchantPingLunActivity.this);
		// Merchant whose comments are requested; it is sent unchanged with every page request.
		Merchants_id = getIntent().getStringExtra("Merchants_id");
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Empties the list on every start, so returning to this screen reloads from the first
		// page.
		allvelist.clear();
		adapter.notifyDataSetChanged();
		inshuju();
	}

	public void initView() {
		alertDialogUtil.show();
		title = (TextView) findViewById(R.id.title);
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<PinglunManageEntity>();
		car_list = (AbPullListView) findViewById(R.id.list);
		adapter = new AllMerchantPingLunAdapter(AllMerchantPingLunActivity.this,
				allvelist);
		car_list.setAdapter(adapter);
		/**
		 * 返回按钮
		 */
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllMerchantPingLunActivity.this.finish();
			}
		});

	}

	private void inshuju() {
		Thread myThread = new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						allvelist.clear();
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							// 更新列表
							adapter.notifyDataSetChanged();
							// The count is the number of rows loaded so far, not a server total.
							// For example, a first page of 10 shows 10.
							title.setText("商品评价（" + allvelist.size() + "）");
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
							// Refresh restarts at page 1 and starts velist as an empty list, so a
							// failed fetch yields no rows rather than an old page.
							pagenumlook = 1;
							velist = new ArrayList<PinglunManageEntity>();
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
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							// 更新列表
							adapter.notifyDataSetChanged();
							// The count grows as pages are appended: 10 rows plus a second page of
							// 10 shows 20.
							title.setText("商品评价（" + allvelist.size() + "）");
							velist.clear();
						}
						alertDialogUtil.hide();
						car_list.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							Thread.sleep(1000);
							pagenumlook++;
							velist = new ArrayList<PinglunManageEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							// Undoes the page increment when the fetch throws, so the next
							// load-more asks for the same page.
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
				mAbTaskQueue.execute(item1);
			}
		};
		myThread.start();
	}

	private void geat(int m) {
		BasicNameValuePair ph = new BasicNameValuePair("Merchants_id", Merchants_id);

		BasicNameValuePair pa = new BasicNameValuePair("Page", m + "");
		List<NameValuePair> pList = new ArrayList<NameValuePair>();
		pList.add(ph);
		pList.add(pa);
		String result = WebUtitle.doPost(pList, Consts.Allpinglun);

		// The code treats the reply "-5" as a connection failure; any other reply is parsed as
		// JSON.
		if (result.equals("-5")) {
			ToastUtil.show(AllMerchantPingLunActivity.this, "链接失败");
		} else {
			pingLunUtilEntity = GsonUtils.JsonToBean(result,
					PingLunManageUtilEntity.class);
			if ("success".equals(pingLunUtilEntity.getResult())) {
				// velist is replaced only on a "success" result; otherwise the server's message is
				// shown and the empty buffer stays.
				velist = pingLunUtilEntity.getInfo();
			} else {
				ToastUtil.show(AllMerchantPingLunActivity.this,
						pingLunUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}

	}

}

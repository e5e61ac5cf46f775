/*
 * Shows merchants as a paged pull-to-refresh list, opens a tapped one in QuyuDetailActivity and
 * reaches AddXianxiaActivity through the xinzeng button. initView builds the adapter over
 * allvelist once. Each onStart empties that list and calls inshuju, which puts two task items on
 * the shared AbTaskQueue, item1 reloading page 1 and item2 appending the next page, and runs
 * item1. Each task's get() calls geat, which posts userid, Page and Merchants_State and leaves the
 * parsed page in velist. update() then copies velist into allvelist, notifies the adapter, hides
 * the dialog and ends the pull.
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
 * 线下
 *
 */
public class XianxiaActivity extends Activity {

	private ImageView back;
	private MerchantsUtilEntity merchantsUtilEntity;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Last page requested; refresh sets it to 1 and load-more advances it by one.
	 */
	private int pagenumlook = 1;
	private AbPullListView car_list;
	// 装获取过来的商户集合
	private List<MerchantsEntity> velist = null;
	// 全部商户的集合
	private List<MerchantsEntity> allvelist = null;
	// 商户的适配器adapter
	private QuyuAdapter adapter;
	// 线程方法
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	private TextView xinzeng;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quyu);
		alertDialogUtil = new AlertDialogUtil(XianxiaActivity.this);

		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing here means that coming back from the add or detail screen shows an empty list
		// until the page-1 reload fills it.
		allvelist.clear();
		adapter.notifyDataSetChanged();
		// Each start builds new task items and a new list listener, replacing those from the
		// previous start.
		inshuju();
	}

	public void initView() {
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<MerchantsEntity>();
		car_list = (AbPullListView) findViewById(R.id.car_list);
		adapter = new QuyuAdapter(XianxiaActivity.this, allvelist);
		car_list.setAdapter(adapter);
		car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(XianxiaActivity.this, QuyuDetailActivity.class);
				// The click position is one ahead of the data: position 1 reads allvelist.get(0).
				intent.putExtra("id", allvelist.get(position - 1).getMerchants_id());
				startActivity(intent);

			}
		});
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		xinzeng = (TextView) findViewById(R.id.xinzeng);
		xinzeng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XianxiaActivity.this, AddXianxiaActivity.class);
				startActivity(intent);
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("线下商户");
	}

	/**
	 * 里面有两个线程 第一个是刷新 第二个是加载更多
	 */
	private void inshuju() {
		new Thread() {
			public void run() {
				// 刷新
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {

					@Override
					public void update() {
						// Refresh replaces rather than appends, so an empty or failed page 1
						// leaves the list empty.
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
						// 更新完后调用该方法结束刷新
						car_list.stopRefresh();
					}

					@Override
					public void get() {
						try {
							// Resetting to 1 makes the next load-more after a refresh ask for page
							// 2.
							pagenumlook = 1;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
						}
					}
				};
				// 加载更多
				final AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {

					@Override
					public void update() {
						if (velist != null && velist.size() > 0) {
							// Earlier pages are kept and the new page is added below them.
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						}
						alertDialogUtil.hide();
						// 更新完后调用该方法结束刷新
						car_list.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							Thread.sleep(1000);
							// If the fetch throws, the counter is stepped back: a failed page 2
							// leaves pagenumlook at 1, so the next load-more asks for page 2
							// again.
							pagenumlook += 1;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							pagenumlook -= 1;
						}
					}
				};
				car_list.setAbOnListViewListener(new AbOnListViewListener() {
					@Override
					public void onRefresh() {// 刷新
						mAbTaskQueue.execute(item1);
					}

					@Override
					public void onLoadMore() {// 加载更多

						mAbTaskQueue.execute(item2);
					}

				});
				// Runs the first load at once; later loads come only from the pull gestures.
				mAbTaskQueue.execute(item1);
			}
		}.start();
	}

	private void geat(int m) {
		BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userid",
				ToolApplication.getLoginUser().getUsers_id());
		BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("Page", m + "");
		// Sent with the same fixed value on every page request.
		BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("Merchants_State", "1");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(basicNameValuePair);
		list.add(basicNameValuePair1);
		list.add(basicNameValuePair2);
		String result = WebUtitle.doPost(list, Consts.XianxiaQuyu_url);
		// The string "-5" from WebUtitle.doPost is handled as a failed request; velist stays the
		// empty list set in get(), so update() adds nothing.
		if (result.equals("-5")) {
			ToastUtil.show(XianxiaActivity.this, "链接失败");
		} else {
			merchantsUtilEntity = GsonUtils.JsonToBean(result, MerchantsUtilEntity.class);
			if ("success".equals(merchantsUtilEntity.getResult())) {
				// On success velist is replaced by the server's list for update() to copy;
				// otherwise it stays empty and the server's message is shown.
				velist = merchantsUtilEntity.getInfo();

			} else {
				ToastUtil.show(XianxiaActivity.this, merchantsUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}
}

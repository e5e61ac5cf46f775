/*
 * Shows a pull-to-refresh list of merchant red-bag entries fetched page by page from the server,
 * and opens MerchantOrderDetailctivity with the tapped entry's id. Each start clears the rows and
 * runs inshuju. That method builds two task items on a new thread: item1 reloads page 1 and item2
 * fetches the next page. Both call geat in get, which fills the shared velist. Their update step
 * then copies velist into allvelist, the list given to the adapter, and empties velist again.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.ShopRedBagHomeAdapter;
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

/***
 * 商家红包首页
 */
public class ShopRedBagHomeActivity extends Activity {
	private ImageView back;// 返回
	private AlertDialogUtil alertDialogUtil;
	private AbTaskItem item1;
	/**
	 * Page last requested: reset to 1 by a refresh, raised by one for each load-more, and lowered
	 * again when that fetch throws.
	 */
	private int pagenumlook = 1;
	private MerchantsUtilEntity  merchantsUtilEntity;
	private ShopRedBagHomeAdapter adapter;
	private AbPullListView car_list;//列表
	private List<MerchantsEntity> velist = null;
	/**
	 * Cleared and filled in place rather than reassigned, since it is the list handed to the
	 * adapter.
	 */
	private List<MerchantsEntity> allvelist = null;// 总数据源
	// 长任务处理队列
	private AbTaskQueue mAbTaskQueue = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopredbag_home);
		alertDialogUtil = new AlertDialogUtil(this);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate runs before the first onStart, so allvelist and adapter exist here; every
		// return to the screen empties the rows and reloads page 1.
		allvelist.clear();
		adapter.notifyDataSetChanged();
		inshuju();
	}

	public void initView() {
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<MerchantsEntity>();
		car_list = (AbPullListView) findViewById(R.id.list);
		adapter = new ShopRedBagHomeAdapter(this,allvelist);
		car_list.setAdapter(adapter);
		car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(ShopRedBagHomeActivity.this, MerchantOrderDetailctivity.class);
				// The subtraction skips one row ahead of the data, so clicked position 1 maps to
				// allvelist index 0.
				intent.putExtra("id", allvelist.get(position - 1).getId());
				startActivity(intent);
			}
		});
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				finish();
			}
		});
	}

	/**
	 * 首页加载数据
	 */
	private void inshuju() {
		new Thread() {
			@Override
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						// A refresh replaces the rows, unlike item2, which appends.
						allvelist.clear();
						// 更新数据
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
						// Hides the dialog that initView showed when the screen was built.
						alertDialogUtil.hide();
						car_list.stopRefresh();
					}

					@Override
					public void get() {
						try {
							pagenumlook = 1;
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
						// 更新数据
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
							// Load-more waits one second before requesting the next page.
							Thread.sleep(1000);
							pagenumlook++;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							// Rolls the counter back so a failed page is requested again next
							// time, e.g. page 3 fails and the counter returns to 2.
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
		}.start();
	}

	private void geat(int page) {
		BasicNameValuePair Page = new BasicNameValuePair("Page",page+ "");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(Page);
		String result = WebUtitle.doPost(nameValuePairs,Consts.MerchantRedBag);
		System.err.println(result + "===========");
		// A result of "-5" is handled as a failed link: velist keeps the empty list set in get, so
		// update shows nothing new.
		if (result.equals("-5")) {
			ToastUtil.show(ShopRedBagHomeActivity.this, "链接失败");
		} else {
			merchantsUtilEntity = GsonUtils.JsonToBean(result,MerchantsUtilEntity.class);
			// 获得字符串为真
			if ("success".equals(merchantsUtilEntity.getResult())) {
				// Only a "success" result replaces velist; otherwise the server message is shown
				// and velist stays empty.
				velist = merchantsUtilEntity.getInfo();
			} else {
				ToastUtil.show(ShopRedBagHomeActivity.this, merchantsUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}
}

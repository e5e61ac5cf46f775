/*
 * Shows a paged, pull-to-refresh list of the user's records and opens a detail screen for a tapped
 * one. Two AbTaskItems share the work: the refresh item reloads page 1 and replaces the list, and
 * the load-more item asks for the next page and appends it. In both, get() calls geat(), which
 * posts the logged-in user's id and the page number to Consts.MyRedBag and leaves the parsed
 * entries in velist. update() then copies velist into allvelist and clears velist. Each onStart
 * empties the list and queues a fresh refresh.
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
import com.cybenex.earn.adapter.ShopRedBagAdapter;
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

public class ShopRedBagActivity extends Activity{

	private AbPullListView car_list;
	private AbTaskQueue mAbTaskQueue;
	/**
	 * velist holds the latest page between get() and update(). allvelist is the adapter's backing
	 * list; it is changed in place and never reassigned after initView, so notifyDataSetChanged
	 * sees each change.
	 */
	private List<MerchantsEntity> velist = null, allvelist = null;
	private AbTaskItem item1;
	private ImageView back;
	private MerchantsUtilEntity merchantsUtilEntity;
	private ShopRedBagAdapter adapter;
	/**
	 * Last page requested. A refresh resets it to 1 and load-more raises it by one, stepping back
	 * on an exception so the same page is asked for next time.
	 */
	private int pagenumlook = 1;
	private AlertDialogUtil alertDialogUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopredbag);
		alertDialogUtil = new AlertDialogUtil(this);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// allvelist already exists here because initView() ran in onCreate. It is emptied before
		// the reload so old rows disappear at once.
		allvelist.clear();
		adapter.notifyDataSetChanged();
		inshuju();
	}
	
	public void initView(){
		// The dialog shown here is hidden by the next update() or by geat() once a reply parses.
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<MerchantsEntity>();
		car_list = (AbPullListView) findViewById(R.id.list);
		adapter = new ShopRedBagAdapter(ShopRedBagActivity.this, allvelist);
		car_list.setAdapter(adapter);
		car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShopRedBagActivity.this,RedBagDetailActivity.class);
				// The tapped position is one ahead of the list index: position 1 opens
				// allvelist.get(0).
				intent.putExtra("id", allvelist.get(position - 1).getRedPackageRecord_id());
				startActivity(intent);
			}
		});
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void inshuju() {
		new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						// A refresh replaces the rows, so the list is cleared even when the new
						// page is empty.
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
				// 上拉
				AbTaskItem item2 = new AbTaskItem();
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

					public void get() {
						try {
							Thread.sleep(1000);
							pagenumlook = pagenumlook + 1;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);

						} catch (Exception e) {
							velist.clear();
							// Undoes the increment above, so a failed load-more does not skip a
							// page.
							pagenumlook = pagenumlook - 1;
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
				// The first refresh is queued directly; later ones come from the pull gestures
				// through the listener set just above.
				mAbTaskQueue.execute(item1);
			};

		}.start();
	}
	
	private void geat(int m) {

		NameValuePair p1 = new BasicNameValuePair("userid",
				ToolApplication.getLoginUser().getUsers_id());
		// The page number is sent as text; for example, page 3 is sent as "3".
		NameValuePair p2 = new BasicNameValuePair("Page", m + "");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(p1);
		params.add(p2);
		String result = WebUtitle
				.doPost(params, Consts.MyRedBag); 
		// A reply of "-5" shows a toast and skips parsing, so velist keeps the empty list its
		// caller set and update() has no rows to add.
		if(result.equals("-5")){
			ToastUtil.show(ShopRedBagActivity.this, "链接失败");
		}else{
			merchantsUtilEntity = GsonUtils.JsonToBean(result, MerchantsUtilEntity.class);
			if ("success".equals(merchantsUtilEntity.getResult())) {
				// On success velist becomes the entity's own info list, which update() clears
				// after copying it.
				velist = merchantsUtilEntity.getInfo();
			}else{
				ToastUtil.show(ShopRedBagActivity.this, merchantsUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}

}

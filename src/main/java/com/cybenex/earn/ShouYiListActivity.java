/*
 * Shows the logged-in user's earnings as a paged pull-to-refresh list. initView shows a loading
 * dialog and binds the adapter to allvelist. inshuju then puts two task items on the shared
 * AbTaskQueue: item1 reloads page 1 and item2 appends the next page. Each task's get() calls geat,
 * which posts userid and Page and leaves the parsed page in velist. Its update() copies velist
 * into allvelist, notifies the adapter, hides the dialog and ends the pull gesture, so velist is
 * only a hand-off and is emptied after every copy.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.ShouyiAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.ShouYiUtilEntity;
import com.cybenex.earn.entity.Shouyi;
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
 * 获得的收益
 *
 */
public class ShouYiListActivity extends Activity {
	private ImageView back;
	private ShouYiUtilEntity shouYiUtilEntity;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Last page requested; refresh sets it back to 1 and load-more advances it by one.
	 */
	private int pagenumlook = 1;
	private AbPullListView car_list;
	// 装获取过来的订单的集合
	private List<Shouyi> velist = null;
	// 所有订单集合
	private List<Shouyi> allvelist = null;
	// 订单的适配器adapter
	private ShouyiAdapter adapter;
	// 线程方法
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouyilist);
		alertDialogUtil = new AlertDialogUtil(ShouYiListActivity.this);

		initView();
		inshuju();
	}

	public void initView() {
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<Shouyi>();
		car_list = (AbPullListView) findViewById(R.id.list);
		adapter = new ShouyiAdapter(ShouYiListActivity.this, allvelist);
		car_list.setAdapter(adapter);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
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
							velist = new ArrayList<Shouyi>();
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
							// If the fetch throws, the counter is stepped back: a failed request
							// for page 3 leaves pagenumlook at 2, so the next load-more asks for
							// page 3 again.
							pagenumlook += 1;
							velist = new ArrayList<Shouyi>();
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

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(basicNameValuePair);
		list.add(basicNameValuePair1);
		String result = WebUtitle.doPost(list, Consts.Shouyi);
		System.err.println(result + "==========");
		// The string "-5" from WebUtitle.doPost is handled as a failed request; velist then stays
		// the empty list set in get(), so update() adds nothing.
		if (result.equals("-5")) {
			ToastUtil.show(ShouYiListActivity.this, "链接失败");
		} else {
			shouYiUtilEntity = GsonUtils.JsonToBean(result, ShouYiUtilEntity.class);
			if ("success".equals(shouYiUtilEntity.getResult())) {
				// On success velist is replaced by the server's list for update() to copy;
				// otherwise it stays empty and the server's message is shown.
				velist = shouYiUtilEntity.getInfo();
			} else {
				ToastUtil.show(ShouYiListActivity.this, shouYiUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}
}

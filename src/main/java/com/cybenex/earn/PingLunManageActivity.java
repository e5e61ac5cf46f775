/*
 * Shows the logged-in user's reviews in two paged pull lists, one for the merchant and one for
 * goods, with a radio group choosing which list is visible. Choosing a tab clears that tab's shown
 * rows and queues two tasks. The refresh task fetches page 1 and replaces the rows, and the
 * load-more task fetches the next page and appends it. Each task's get() runs a blocking POST that
 * fills a one-page buffer (velist or goodvelist), and its update() copies that buffer into the
 * adapter's list and then empties it. Both tabs share item1, the task queue and the loading
 * dialog.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.PinglinManageAdapter;
import com.cybenex.earn.adapter.PinglinManageGoodAdapter;
import com.cybenex.earn.application.ToolApplication;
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
 * 评论管理
 */
public class PingLunManageActivity extends Activity {
	private ImageView back;
	private AlertDialogUtil alertDialogUtil;
	private PingLunManageUtilEntity pingLunUtilEntity;
	private PinglinManageAdapter adapter;
	/**
	 * Merchant-tab page counter: set to 1 on refresh, raised before each load-more request and
	 * lowered again if that request throws.
	 */
	private int pagenumlook = 1;
	/**
	 * Holds the refresh task of whichever tab was opened last, because inshuju and shangpin both
	 * overwrite it.
	 */
	private AbTaskItem item1;
	private AbPullListView car_list;
	/**
	 * One fetched page of merchant reviews; geat swaps in the parsed list on success, and update()
	 * drains it into allvelist.
	 */
	private List<PinglunManageEntity> velist = null;
	/**
	 * The list the merchant adapter holds, so it is changed in place and never reassigned; refresh
	 * replaces its contents and load more appends to it.
	 */
	private List<PinglunManageEntity> allvelist = null;
	private RadioGroup group;
	private RadioButton shangjia, shangpin;// 单选按钮商家，商品
	private AbPullListView list;
	private PinglinManageGoodAdapter goodadapter;// 商品的评论
	/**
	 * Goods-tab counterpart of velist, filled by geatshangpin.
	 */
	private List<PinglunManageEntity> goodvelist = null;
	private List<PinglunManageEntity> goodallvelist = null;
	/**
	 * Goods-tab page counter, kept apart from pagenumlook so each tab pages on its own.
	 */
	private int pagenum = 1;
	private AbTaskQueue mAbTaskQueue = null;// 任务队列

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinglunmanage);
		alertDialogUtil = new AlertDialogUtil(PingLunManageActivity.this);
		initView();
		// Runs after initView because changeFragment uses the radio buttons, both pull lists and
		// both backing lists that initView creates.
		setDefauleFragment();
	}

	/**
	 * 初始化数据
	 */
	private void setDefauleFragment() {
		changeFragment(R.id.shangjia);// 默认显示商家的评论

	}

	private void changeFragment(int checkedId) {
		switch (checkedId) {
		case R.id.shangjia:
			shangjia.setChecked(true);
			shangpin.setChecked(false);
			// Empties the shown rows before the new fetch; the adapter is notified later, in the
			// refresh task's update().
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

	public void initView() {
		// Dialog is shown once here; geat and each update() hide it.
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<PinglunManageEntity>();
		car_list = (AbPullListView) findViewById(R.id.car_list);
		adapter = new PinglinManageAdapter(PingLunManageActivity.this,
				allvelist);
		car_list.setAdapter(adapter);
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeFragment(checkedId);

			}
		});
		shangjia = (RadioButton) findViewById(R.id.shangjia);
		shangpin = (RadioButton) findViewById(R.id.shangpin);
		goodallvelist = new ArrayList<PinglunManageEntity>();
		list = (AbPullListView) findViewById(R.id.list);
		goodadapter = new PinglinManageGoodAdapter(PingLunManageActivity.this,
				goodallvelist);
		list.setAdapter(goodadapter);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * 数据
	 */
	private void inshuju() {
		// Only builds the tasks and wires the pull listener; the request itself runs when the
		// queue executes item1.
		new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {

					@Override
					public void update() {
						// Refresh replaces rather than appends. If allvelist held pages 1 to 3,
						// only the new page 1 remains afterwards. An empty result leaves the list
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
							// A fresh empty buffer means a "-5" reply or a non-success result,
							// where geat assigns nothing, shows as an empty page.
							velist = new ArrayList<PinglunManageEntity>();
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
						// Appends only when the page had rows, so an empty last page keeps the
						// current rows but still stops the load-more footer.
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
							// The page is advanced before the request. If the counter was 2, this
							// asks for page 3, and a thrown exception sets it back to 2 so the
							// next pull retries page 3.
							pagenumlook++;
							velist = new ArrayList<PinglunManageEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							pagenumlook--;
						}

					}
				};
				// Pull-down runs the refresh task and pull-up runs the load-more task; registering
				// again on a later tab switch replaces this listener.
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

	/**
	 * 数据请求
	 */
	private void geat(int page) {
		// Posts userid and Page to the merchant review endpoint, and sets velist only when the
		// parsed result is "success".
		BasicNameValuePair value = new BasicNameValuePair("userid",
				ToolApplication.getLoginUser().getUsers_id());// 用户ID
		BasicNameValuePair valuepage = new BasicNameValuePair("Page", page
				+ "");// 分页
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(value);
		params.add(valuepage);
		String result = WebUtitle.doPost(params, Consts.PinglunList);
		// doPost's "-5" reply is handled as a connection failure: it shows a toast, skips parsing
		// and leaves the dialog for update() to hide.
		if (result.equals("-5")) {
			ToastUtil.show(PingLunManageActivity.this, "链接失败");
		} else {
			pingLunUtilEntity = GsonUtils.JsonToBean(result,
					PingLunManageUtilEntity.class);// json解析
			if ("success".equals(pingLunUtilEntity.getResult())) {
				velist = pingLunUtilEntity.getInfo();
			} else {
				ToastUtil.show(PingLunManageActivity.this,
						pingLunUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}

	/**
	 * 商品数据
	 */
	private void shangpin() {
		// Same flow as inshuju, but it uses the goods list view, goodvelist, goodallvelist and
		// pagenum.
		new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {

					@Override
					public void update() {
						goodallvelist.clear();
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
						list.stopRefresh();
					}

					@Override
					public void get() {
						try {
							pagenum = 1;
							goodvelist = new ArrayList<PinglunManageEntity>();
							geatshangpin(pagenum);
						} catch (Exception e) {
							goodvelist.clear();
						}
					}
				};
				AbTaskItem item2 = new AbTaskItem();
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
							pagenum++;
							goodvelist = new ArrayList<PinglunManageEntity>();
							geatshangpin(pagenum);
						} catch (Exception e) {
							goodvelist.clear();
							pagenum--;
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
				mAbTaskQueue.execute(item1);

			}
		}.start();

	}

	/**
	 * 数据
	 */
	private void geatshangpin(int page) {
		// The goods request sends the user id under "userId", while geat sends "userid".
		BasicNameValuePair value = new BasicNameValuePair("userId",
				ToolApplication.getLoginUser().getUsers_id());
		BasicNameValuePair valuePage = new BasicNameValuePair("Page", page + "");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(value);
		params.add(valuePage);
		String result = WebUtitle.doPost(params, Consts.GoodPinglun_url);
		if (result.equals("-5")) {
			ToastUtil.show(PingLunManageActivity.this, "链接失败");
		} else {
			PingLunManageUtilEntity pingLunManageUtilEntity = GsonUtils
					.JsonToBean(result, PingLunManageUtilEntity.class);
			if ("success".equals(pingLunManageUtilEntity.getResult())) {
				goodvelist = pingLunManageUtilEntity.getInfo();
			} else {
				ToastUtil.show(PingLunManageActivity.this,
						pingLunManageUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}
}

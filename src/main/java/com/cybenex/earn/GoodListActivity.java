/*
 * Shows a two-column, pull-to-refresh grid of goods filtered by a search keyword and a category
 * id, both taken from the launching intent. inval builds two queued task items. The first requests
 * page 1 and replaces the shown list; the second waits a second, requests the next page and
 * appends it. Both call geat, which posts the page, the trimmed search text and the category id,
 * and leaves the parsed page in velist. Each item's update step then moves velist into allvelist
 * and notifies the adapter. initView must run before inval, since it creates allvelist, the
 * adapter and the pull view the tasks use.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullGridView;
import com.cybenex.earn.adapter.MainAdapter;
import com.cybenex.earn.entity.GoodsEntity;
import com.cybenex.earn.entity.GoodsUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.WebUtitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodListActivity extends Activity
{
	private AlertDialogUtil	alertDialogUtil;// 弹出提示框

	private ImageView back;

	private GridView grid_view;
	private EditText sousuo;
	private MainAdapter adapter;

	private GoodsUtilEntity goodsutil;
	/**
	 * Page returned by the latest request. It is set to a new empty list before each fetch, so a
	 * failed request leaves it empty rather than holding the previous page.
	 */
	private List<GoodsEntity> velist = null;// 刷选出来的列表
	/**
	 * Everything shown in the grid. It is the list handed to MainAdapter, and item clicks index
	 * into it by position.
	 */
	private List<GoodsEntity> allvelist = null;

	private AbPullGridView list;

	private AbTaskItem item1;// 线程标示
	/**
	 * Last page requested. Refresh sets it to 1, and load-more adds 1 before requesting and takes
	 * it back on an exception, so a load of page 3 that throws leaves it at 2.
	 */
	int pagenumlook = 1;// 列表页码
	private AbTaskQueue mAbTaskQueue = null;

	private String guanjianzi;
	/**
	 * Category id sent as ClassId; it stays "0" when the intent carries no "id" extra.
	 */
	private String classid = "0";// 类别ID

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gooslist);
		alertDialogUtil = new AlertDialogUtil(GoodListActivity.this);

		if (getIntent().getStringExtra("guanjianzi") == null)
		{
			guanjianzi = "";
		}
		else
		{
			guanjianzi = getIntent().getStringExtra("guanjianzi");
		}

		if (getIntent().getStringExtra("id") == null)
		{
			classid = "0";
		}
		else
		{
			classid = getIntent().getStringExtra("id");
		}

		initView();
		// allvelist only exists after initView, so this clear must come after it.
		allvelist.clear();
		inval(classid);
	}

	// 获得数据
	private void geat(int m, String classid)
	{
		String result = "";

		BasicNameValuePair page = new BasicNameValuePair("Page", m + "");
		// The keyword is read from the search box on every request, so a load-more after editing
		// the box pages through the new keyword's results.
		BasicNameValuePair Name = new BasicNameValuePair("Name", sousuo
				.getText().toString().trim());
		BasicNameValuePair ClassId = new BasicNameValuePair("ClassId", classid);

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(page);
		params.add(Name);
		params.add(ClassId);

		result = WebUtitle.doPost(params, Consts.GoodsList);

		// This code treats "-5" as a failed connection; any other body is parsed as JSON.
		if (result.equals("-5"))
		{
			ToastUtil.show(GoodListActivity.this, "链接失败");
		}
		else
		{
			goodsutil = GsonUtils
					.JsonToBean(result, GoodsUtilEntity.class);

			// On a non-success result velist keeps the empty list the caller set, so the update
			// step adds nothing.
			if ("success".equals(goodsutil.getResult()))
			{
				velist = goodsutil.getInfo();
			}
			else
			{
				ToastUtil.show(GoodListActivity.this, "暂无数据！");
			}

		}
	}

	/**
	 * 初始化
	 */
	public void initView()
	{
		sousuo = (EditText) findViewById(R.id.sousuo);
		sousuo.setHint("请输入搜索内容");
		sousuo.setText(guanjianzi);

		sousuo
				.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{

						// Only the keyboard's search action triggers a reload; other editor
						// actions return false and get the default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH)
						{
							InputMethodManager imm = (InputMethodManager) sousuo
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Reloads page 1 with the current category, and the keyword comes from
							// the box's current text.
							inval(classid);
							allvelist.clear();
							adapter.notifyDataSetChanged();
							return true;
						}
						return false;
					}
				});

		// The loading dialog stays up until a task's update step hides it.
		alertDialogUtil.show();

		// 获取AsyncTaskQueue实例
		mAbTaskQueue = AbTaskQueue.getInstance();

		allvelist = new ArrayList<GoodsEntity>();

		list = (AbPullGridView) findViewById(R.id.gview);
		grid_view = list.getGridView();
		// Two columns with 20 pixels of spacing both ways.
		grid_view.setNumColumns(2);
		grid_view.setVerticalSpacing(20);
		grid_view.setHorizontalSpacing(20);
		grid_view.setVerticalScrollBarEnabled(false);
		adapter = new MainAdapter(GoodListActivity.this,
				allvelist);
		list.setAdapter(adapter);

		grid_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						Intent intent = new Intent(GoodListActivity.this,
								GoodsDetailActivity.class);
						intent.putExtra("goodsId", allvelist.get(position)
								.getProduct_id());
						startActivity(intent);

					}
				});

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/*
	 * 刷选全部
	 */

	private void inval(final String classid)
	{
		// The task items and the pull listener are built on a new thread, and the page-1 item is
		// queued at the end to do the first load. Each call replaces item1, and the refresh
		// listener reads that field when pulled, so pull-to-refresh reruns the newest page-1 item.
		new Thread()
		{
			public void run()
			{
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener()
				{
					public void get()
					{
						try
						{
							pagenumlook = 1;
							velist = new ArrayList<GoodsEntity>();
							geat(pagenumlook, classid);

						}
						catch (Exception e)
						{
							velist.clear();
						}

					}

					public void update()
					{
						// A refresh replaces the grid contents, so allvelist is cleared even when
						// the new page is empty.
						allvelist.clear();
						if (velist != null && velist.size() > 0)
						{
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							// velist is emptied after its elements are copied into allvelist, so
							// the next fetch starts clean.
							velist.clear();
						}
						else
						{
							adapter.notifyDataSetChanged();
							if (velist != null)
							{
								velist.clear();
							}
						}
						alertDialogUtil.hide();
						list.stopRefresh();

					}
				};

				AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener()
				{
					public void get()
					{
						try
						{
							// One-second pause before the next page is requested.
							Thread.sleep(1000);
							pagenumlook = pagenumlook + 1;
							velist = new ArrayList<GoodsEntity>();
							geat(pagenumlook, classid);
						}
						catch (Exception e)
						{
							velist.clear();
							pagenumlook = pagenumlook - 1;
						}

					}

					public void update()
					{

						if (velist != null && velist.size() > 0)
						{
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						}
						else
						{
							// An empty next page leaves the grid as it is and only tells the user
							// there is no data.
							ToastUtil.show(GoodListActivity.this, "暂无数据！");
						}
						alertDialogUtil.hide();
						list.stopLoadMore();

					}
				};

				// 设置监听器
				list.setAbOnListViewListener(new AbOnListViewListener()
				{

					public void onRefresh()
					{
						mAbTaskQueue.execute(item1);
					}

					public void onLoadMore()
					{
						mAbTaskQueue.execute(item2);
					}
				});
				mAbTaskQueue.execute(item1);
			}
		}.start();
	}

}

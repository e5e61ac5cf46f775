/*
 * Lists the reviews of one product, named by the "Product_id" intent extra, in a pull-to-refresh
 * list whose title shows how many reviews are loaded. Each onStart clears the list and calls
 * inshuju. inshuju queues a page-1 task that replaces the list and registers a load-more task that
 * appends the next page. Both tasks fetch through geat, which posts the product id and page number
 * and leaves the parsed page in velist for the task's update step.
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
import com.cybenex.earn.adapter.GoodsPingLunAdapter;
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
 * 
 * 全部评论界面
 * 
 */
public class GoodsPinglunAllActivity extends Activity
{
	// 评论
	private GoodsPingLunAdapter adapter;
	private PingLunManageUtilEntity pingLunUtilEntity;
	private AbPullListView car_list;

	private ImageView back;// 返回
	private TextView title;

	/**
	 * Refresh sets it to 1; load-more adds 1 first and subtracts it again if the fetch throws.
	 */
	private int pagenumlook = 1;// 列表页码
	private List<PinglunManageEntity> velist = null;// 刷选出来的列表
	/**
	 * Reviews shown in the list, and the source of the count in the title.
	 */
	private List<PinglunManageEntity> allvelist = null;
	private AbTaskItem item1;// 线程标示
	private AbTaskQueue mAbTaskQueue = null;// 加载信息

	private AlertDialogUtil alertDialogUtil;// 弹出提示框

	private String Product_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allmerchantpinglun);
		alertDialogUtil = new AlertDialogUtil(GoodsPinglunAllActivity.this);

		Product_id = getIntent().getStringExtra("Product_id");

		initView();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// initView in onCreate creates allvelist and the adapter before the first onStart. Because
		// this runs on every start, returning to this screen empties the list and reloads from
		// page 1.
		allvelist.clear();
		adapter.notifyDataSetChanged();
		inshuju();
	}

	// 初始化
	public void initView()
	{
		// Hidden again by a task's update step, or by geat once a response is parsed.
		alertDialogUtil.show();
		title = (TextView) findViewById(R.id.title);

		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<PinglunManageEntity>();
		car_list = (AbPullListView) findViewById(R.id.list);
		adapter = new GoodsPingLunAdapter(GoodsPinglunAllActivity.this,
				allvelist);
		car_list.setAdapter(adapter);

		// 返回
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				finish();
			}
		});

	}

	/**
	 * 加载评论数据。
	 */
	private void inshuju()
	{
		new Thread()
		{
			public void run()
			{
				// The field is replaced on each call, and the refresh listener reads item1 when
				// pulled, so a refresh runs the newest page-1 item.
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener()
				{

					public void get()
					{
						try
						{
							pagenumlook = 1;
							velist = new ArrayList<PinglunManageEntity>();
							geat(pagenumlook);

						}
						catch (Exception e)
						{
							velist.clear();
						}

					}

					public void update()
					{
						allvelist.clear();
						if (velist != null && velist.size() > 0)
						{

							allvelist.addAll(velist);

							adapter.notifyDataSetChanged();

							// Counts all loaded reviews, not just this page: 10 after page 1, then
							// 20 after a second page of 10.
							title.setText("商品评价（" + allvelist.size() + "）");

							velist.clear();
						}
						else
						{
							// With an empty first page the list is cleared, but the title keeps
							// its previous text.
							adapter.notifyDataSetChanged();
							if (velist != null)
							{
								velist.clear();
							}
						}

						alertDialogUtil.hide();
						car_list.stopRefresh();

					}
				};

				AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener()
				{

					public void get()
					{
						try
						{
							Thread.sleep(1000);
							pagenumlook = pagenumlook + 1;
							velist = new ArrayList<PinglunManageEntity>();
							geat(pagenumlook);
						}
						catch (Exception e)
						{
							velist.clear();
							pagenumlook = pagenumlook - 1;
						}

					}

					public void update()
					{

						// An empty next page shows no message, and the list and title stay as they
						// were.
						if (velist != null && velist.size() > 0)
						{

							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							title.setText("商品评价（" + allvelist.size() + "）");
							velist.clear();
						}

						alertDialogUtil.hide();
						car_list.stopLoadMore();

					}
				};

				// 设置监听器
				car_list.setAbOnListViewListener(new AbOnListViewListener()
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

	/*
	 *
	 * 商品的所有评论列表
	 */
	private void geat(int m)
	{
		String result = "";
		BasicNameValuePair Product_ids = new BasicNameValuePair("Product_id",
				Product_id);
		BasicNameValuePair Page = new BasicNameValuePair("Page", m + "");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(Product_ids);
		params.add(Page);

		result = WebUtitle.doPost(params, Consts.AllGoodpinglun);

		// "-5" is treated as a failed connection, which leaves velist empty.
		if (result.equals("-5"))
		{
			ToastUtil.show(GoodsPinglunAllActivity.this, "链接失败");
		}
		else
		{
			pingLunUtilEntity = GsonUtils.JsonToBean(result,
					PingLunManageUtilEntity.class);
			if ("success".equals(pingLunUtilEntity.getResult()))
			{
				velist = pingLunUtilEntity.getInfo();
			}
			else
			{
				// Shows the server's own message for a non-success result.
				ToastUtil.show(GoodsPinglunAllActivity.this,
						pingLunUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}

}

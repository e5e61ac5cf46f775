/*
 * Shows a pull-to-refresh list of merchants for the current city and returns the one the user taps
 * to the caller. onCreate reads the city and coordinates from ToolApplication, then inshuju
 * registers two queued tasks: a refresh that reloads page 1 and a load-more that fetches the next
 * page. Each task's get calls geat, which posts the query and leaves the parsed page in velist.
 * The task's update then moves velist into allvelist, the list the adapter shows. Tapping a row
 * sets result code 42 with the merchant name and id and finishes.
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
import com.cybenex.earn.adapter.ShangJiaAdapter;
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

//选择城市
public class ChoiceCityActivity extends Activity {

	private ImageView back;
	private AbPullListView car_list;
	/**
	 * Page last requested: refresh resets it to 1, load-more raises it, and it is lowered again if
	 * that fetch throws.
	 */
	private int pagenumlook = 1;
	/**
	 * Backing list of the adapter; only the tasks' update methods change its contents.
	 */
	private List<MerchantsEntity> allvelist;
	/**
	 * Page just fetched by geat, handed from a task's get to its update and cleared once copied.
	 */
	private List<MerchantsEntity> velist;
	private ShangJiaAdapter adapter;
	//获得当前城市名称
	private String citynamelocation="";
	private AlertDialogUtil alertDialogUtil;
	private AbTaskQueue mAbTaskQueue = null;
	
	private String jingdu="";
	private String weidu="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choicecity);
		alertDialogUtil = new AlertDialogUtil(this);
		citynamelocation = ToolApplication.getCitynamelocation();
		jingdu = ToolApplication.getJingdu()+"";
		weidu = ToolApplication.getWeidu()+"";
		// Falls back to a fixed city name when the application has none, so CityName is never
		// empty in the request.
		if (citynamelocation == null || "".equals(citynamelocation)) {
			citynamelocation = "徐州市";
		}
		
		// Sends "0" for both coordinates when either raw value equals "0.0" or the empty string,
		// instead of the strings built above.
		if ("0.0".equals(ToolApplication.getJingdu())||"0.0".equals(ToolApplication.getWeidu())||"".equals(ToolApplication.getJingdu())||"".equals(ToolApplication.getWeidu())) {
			jingdu = "0";
			weidu = "0";
		}
		
		init();
		inshuju();
		
	}
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		allvelist = new ArrayList<MerchantsEntity>();
		car_list = (AbPullListView) findViewById(R.id.car_list);
		adapter = new ShangJiaAdapter(ChoiceCityActivity.this, allvelist);
		car_list.setAdapter(adapter);
		//点击商家，返回所选商家
		car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				// The list's row positions are one ahead of allvelist, so tapping position 1
				// selects allvelist index 0.
				MerchantsEntity fen = allvelist.get(arg2-1);
				Intent mIntent = new Intent();
				mIntent.putExtra("shangjianame",fen.getMerchants_Name());
				mIntent.putExtra("shangjiaid",fen.getMerchants_id());
				// 设置结果，并进行传送
				ChoiceCityActivity.this.setResult(42, mIntent);
				ChoiceCityActivity.this.finish();
			}
			
		});
	}
	/**
	 * Posts one page of the merchant query to MentList_url with fixed filters (AreaID 0, ClassId
	 * 0, SortingID 5, empty Name). On success it stores the parsed info in velist; otherwise
	 * velist keeps the empty list the caller just set. A "-5" reply is treated as a failed
	 * connection and only shows a toast.
	 */
	private void geat(final int page) {
		System.err.println(jingdu+"========"+weidu);
		BasicNameValuePair basicNameValuePair = new BasicNameValuePair("page",page+"");
		BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("CityName",citynamelocation+"");
		BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("longitude",jingdu+"");
		BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("latitude",weidu+"");
		BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("AreaID","0");
		BasicNameValuePair basicNameValuePair6 = new BasicNameValuePair("ClassId","0");
		BasicNameValuePair basicNameValuePair7 = new BasicNameValuePair("SortingID","5");
		BasicNameValuePair basicNameValuePair8 = new BasicNameValuePair("Name","");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(basicNameValuePair);
		list.add(basicNameValuePair2);
		list.add(basicNameValuePair3);
		list.add(basicNameValuePair4);
		list.add(basicNameValuePair5);
		list.add(basicNameValuePair6);
		list.add(basicNameValuePair7);
		list.add(basicNameValuePair8);
		String result = WebUtitle.doPost(list, Consts.MentList_url);
		if (result.equals("-5")) {
			ToastUtil.show(ChoiceCityActivity.this, "链接失败");
		} else {
			MerchantsUtilEntity merchantsUtilEntity = GsonUtils.json2Bean(result, MerchantsUtilEntity.class);
			if ("success".equals(merchantsUtilEntity.getResult())) {
				velist = merchantsUtilEntity.getInfo();
			} else {
				ToastUtil.show(ChoiceCityActivity.this,merchantsUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}
	
	private AbTaskItem item1;
	/**
	 * Builds both task items on a new thread and wires them to the list's refresh and load-more
	 * gestures. It then runs the refresh task once for the first load.
	 */
	private void inshuju() {
		new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {

					@Override
					public void update() {
						// 将数据增加到List当中
						allvelist.clear();
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						}else{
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
						// 正在获取数据
						try {
							// Refresh always restarts from page 1, so the next load-more asks for
							// page 2.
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
						// 将数据增加到List当中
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
						// 正在获取数据
						try {
							// Waits one second before fetching; after pages 1 and 2 have loaded,
							// this call requests page 3.
							Thread.sleep(1000);
							pagenumlook += 1;
							velist= new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							// Rolls the page back so the next load-more retries the same page.
							pagenumlook -=1;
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
	
	
	
	
}

/*
 * Shows the logged-in user's messages in a pull-to-refresh list and loads them from the server one
 * page at a time. onStart empties the shown list and starts a thread that builds two task items: a
 * refresh task that reloads page 1 and a load-more task that fetches the next page. Both tasks run
 * through the shared AbTaskQueue. Each task's get() calls geat, which posts the user id and page
 * number and leaves the parsed page in velist. Each task's update() then copies velist into
 * allvelist, the list bound to the adapter, while pagenumlook is the page counter the two tasks
 * share.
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
import com.cybenex.earn.adapter.XiaoXiAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.XiaoXiEntity;
import com.cybenex.earn.entity.XiaoXiUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.WebUtitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XiaoXiActivity extends Activity{

	private TextView title;
	private ImageView back;
	
	/**
	 * Last page requested: refresh resets it to 1 and load-more moves it forward.
	 */
	private int pagenumlook = 1;
	private AbPullListView car_list;
	
	/**
	 * Holds only the most recent page fetched by geat; update() empties it after copying, so the
	 * same page is not appended twice.
	 */
	private List<XiaoXiEntity> velist = null;
	/**
	 * List passed to the adapter in initView; the code only clears and refills this same instance
	 * and never reassigns it.
	 */
	private List<XiaoXiEntity> allvelist = null;
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	
	private XiaoXiAdapter adapter;
	
	private AlertDialogUtil alertDialogUtil = null;
	private XiaoXiUtilEntity xiaoXiUtilEntity;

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
		// Runs on every return to the screen, so the list is emptied and reloaded from page 1 each
		// time; initView must already have created allvelist and adapter.
		allvelist.clear();
		adapter.notifyDataSetChanged();
		inshuju();
	}

	
	public void initView(){
		// The loading dialog is shown only here, from onCreate; geat and the task updates hide it
		// when a load finishes.
		alertDialogUtil.show();
		title = (TextView)findViewById(R.id.title);
		title.setText("我的消息");
		
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		allvelist = new ArrayList<XiaoXiEntity>();
		
		   car_list = (AbPullListView)findViewById(R.id.list);
	        
			adapter = new XiaoXiAdapter(this,allvelist);
			
			car_list.setAdapter(adapter);
	     
	     back = (ImageView)findViewById(R.id.back);
	     
	     back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	private void inshuju(){
		new Thread(){
	    	public void run() {
	    		
	    		// Refresh task: reloads page 1 and replaces the whole list.
	    		item1 = new AbTaskItem();
				
	            item1.listener = new AbTaskListener() {
					
					@Override
					public void update() {
						// Cleared before velist is checked, so a refresh that returns nothing, or
						// fails, leaves an empty list instead of the old entries.
						allvelist.clear();
						if (velist!=null && velist.size()>0) {
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						}else {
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
							velist = new ArrayList<XiaoXiEntity>();
							// On a "-5" reply or a non-success result geat leaves velist as this
							// empty list, so update() shows nothing.
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
						}
					}
				};
				
				// Load-more task: fetches the next page and appends it after the rows already
				// shown.
				final AbTaskItem item2 = new AbTaskItem();
				
				item2.listener = new AbTaskListener() {
		            @Override
		            public void update() {
		            	if (velist!=null && velist.size()>0) {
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
		            	    pagenumlook++;
		            	    velist = new ArrayList<XiaoXiEntity>();
		            	    geat(pagenumlook);
					} catch (Exception e) {
						velist.clear();
						// Rolls the counter back so the next load-more asks for the same page
						// again; for example, from 3 the request for page 4 fails and pagenumlook
						// returns to 3.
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
		        // Initial load of page 1 each time onStart runs; later refreshes and load-mores
		        // come from the list's pull gestures.
		        mAbTaskQueue.execute(item1);
	    	}
	    }.start();
	}
	
	
	/**
	 * Posts userid and Page to the message-list endpoint and stores the parsed page in velist only
	 * when the result field is "success"; otherwise velist keeps what the caller set, an empty
	 * list in both tasks.
	 */
	private void geat(int page){
		BasicNameValuePair userid = new BasicNameValuePair("userid", ToolApplication.getLoginUser().getUsers_id());
		BasicNameValuePair Page = new BasicNameValuePair("Page", page + "");
		
		List<NameValuePair> geatdata = new ArrayList<NameValuePair>();
		geatdata.add(userid);
		geatdata.add(Page);

		final String result = WebUtitle.doPost(geatdata, Consts.XiaoxiList);
		
		// This code treats the reply "-5" as a failed connection and returns before parsing.
		if (result.equals("-5")) {
			ToastUtil.show(this, "链接失败");
			return;
		}
		xiaoXiUtilEntity = GsonUtils.JsonToBean(result, XiaoXiUtilEntity.class);
		
		if ("success".equals(xiaoXiUtilEntity.getResult())) {
			velist=xiaoXiUtilEntity.getInfo();
		} else {
			ToastUtil.show(XiaoXiActivity.this, xiaoXiUtilEntity.getMessage());
		}
		alertDialogUtil.hide();
	}
	
	
}

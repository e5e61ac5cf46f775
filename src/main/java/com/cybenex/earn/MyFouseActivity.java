/*
 * Shows the user's followed merchants and followed goods as two pull-to-refresh lists, switched by
 * a radio group, with an edit checkbox that flips a static mode string and redraws both lists.
 * Selecting a tab clears that tab's backing list and starts a thread that builds a refresh task
 * and a load-more task and registers them with the list's pull listener. It then runs the refresh
 * task once. Each task's get() posts to the server through geat or geatshangpin, which leave the
 * fetched page in velist or goodvelist. The task's update() then copies that page into allvelist
 * or goodallvelist, the lists the adapters display.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.FouseMerchantAdapter;
import com.cybenex.earn.adapter.GoodFouseAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.GoodsEntity;
import com.cybenex.earn.entity.GoodsUtilEntity;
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
 * 我的关注
 */
public class MyFouseActivity extends Activity {
	
	private  AlertDialogUtil alertDialogUtil;
	private ImageView back;
	private RadioGroup group;
	private RadioButton shangjia,shangpin;
	private AbPullListView car_list,list;
	/**
	 * Merchant page counter: refresh resets it to 1, load-more increments it before fetching, and
	 * a failed load-more steps it back.
	 */
	private int pagenumlook=1;
	/**
	 * Goods page counter, kept exactly like pagenumlook but for the goods tab.
	 */
	private int pagenum=1;
    /**
     * One fetched merchant page, handed from geat to the task's update(); it is null when the
     * server reports success without info, which is why update() checks for null.
     */
    private List<MerchantsEntity> velist=null;
    /**
     * Merchants shown by adapter, and read by the item click handler; it is created once in init
     * and only cleared or appended to afterwards, so the adapter keeps the same list.
     */
    private List<MerchantsEntity> allvelist=null;
    private List<GoodsEntity> goodvelist=null;
    private List<GoodsEntity> goodallvelist=null;
    private FouseMerchantAdapter adapter;
    private GoodFouseAdapter goodadapter;
    private MerchantsUtilEntity merchantsUtilEntity;
    private GoodsUtilEntity goodsUtilEntity;
    private AbTaskQueue mAbTaskQueue = null;
    private AbTaskItem item1; 
    private CheckBox bianji;
    /**
     * Static marker set to 1 the first time editing is switched on; unchecking only sets the
     * button text back when it is 1.
     */
    private static int flag=0;
    /**
     * Static edit mode, "1" while the edit checkbox is checked and "0" otherwise, readable from
     * outside through getBianjistr.
     */
    private static String bianjistr="0";
    public static String getBianjistr() {
		return bianjistr;
	}
	public static void setBianjistr(String bianjistr) {
		MyFouseActivity.bianjistr = bianjistr;
	}
	private String from="";
	/**
	 * Sent as the longitude and latitude form fields of the merchant request.
	 */
	private String jingdu="",weidu="";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static mode outlives earlier instances, so each new screen starts out of edit mode.
		bianjistr="0";
		setContentView(R.layout.activity_myfouse);
		alertDialogUtil=new AlertDialogUtil(this);
		jingdu=ToolApplication.getJingdu()+"";
        weidu=ToolApplication.getWeidu()+"";
        
        // An unset position ("0.0" or empty) is sent as "0" for both coordinates.
        if("0.0".equals(ToolApplication.getJingdu())||"0.0".equals(ToolApplication.getWeidu())||"".equals(ToolApplication.getJingdu())||"".equals(ToolApplication.getWeidu())){
        	jingdu="0";
        	weidu="0";
        }
		init();
		setDefauleFragment();
	}
	private void inshuju(){
		new Thread() { 
            public void run() {
	             // 创建一个任务  
	        	 item1=new AbTaskItem();  
	        	 item1.listener = new AbTaskListener() { 
	                 @Override  
	                 public void update() { 
	                	  // Clearing first makes a refresh replace rather than append, and the
	                	  // else branch still notifies, so an empty or failed page empties the
	                	  // list on screen.
	                	  allvelist.clear();
	                	 if(velist!=null&&velist.size()>0){
	                		 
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
	                	 try { 
	                		 // Refresh resets paging, so a later load-more asks for page 2.
	                		 pagenumlook=1;
	                		 velist=new ArrayList<>(); 
		        			 geat(pagenumlook);
	                	 } catch (Exception e) { 
	                	     velist.clear();
	                	 } 
	                 }  
	               };  
	                 
	  
	               // Load-more task: fetches the next page and appends it without clearing.
	               AbTaskItem item2=new AbTaskItem();
	               item2.listener = new AbTaskListener() { 
	                 @Override  
	                 public void update() { 
	                	 
	                	 if(velist!=null&&velist.size()>0){
	                		 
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
	                		 // Waits a second before requesting the next page.
	                		 Thread.sleep(1000); 
	                		 pagenumlook++;
	                		 velist=new ArrayList<>(); 
		        			 geat(pagenumlook);
	                	 } catch (Exception e) { 
	                		 velist.clear();
	                		 // Undoes the increment so the next load-more asks for the same page
	                		 // again; for example 2 becomes 3, the fetch throws, and it returns to
	                		 // 2.
	                		 pagenumlook--;
	                	 } 
	                 }  
	               }; 
	                 
	               // Pulling down runs the task held in the item1 field at that moment, and
	               // pulling up runs this call's item2.
	               car_list.setAbOnListViewListener(new AbOnListViewListener(){ 
	                 @Override  
	                 public void onRefresh() { 
	                	 mAbTaskQueue.execute(item1);
	                 } 
	                 @Override 
	                 public void onLoadMore() {  
	                	 mAbTaskQueue.execute(item2);

	                 } 
	             }); 
	                 
	             //第一次加载
	             mAbTaskQueue.execute(item1);  

            } 
         }.start(); 
	}
    
    /**
     * Posts userId, the page number m and the two coordinates to the merchant follow endpoint. On
     * a "success" result velist takes the returned info; otherwise the server's message is shown
     * as a toast and velist keeps its prior value.
     */
    private void geat(int m){
        BasicNameValuePair namev=new BasicNameValuePair("userId",ToolApplication.getLoginUser().getUsers_id());
        BasicNameValuePair namevp=new BasicNameValuePair("Page",m+"");
        BasicNameValuePair longtude=new BasicNameValuePair("longitude",jingdu);
        BasicNameValuePair latitude=new BasicNameValuePair("latitude",weidu);
        List<NameValuePair> lp=new ArrayList<>();
        lp.add(namev);
        lp.add(namevp);
        lp.add(longtude);
        lp.add(latitude);
    	String ss=WebUtitle.doPost(lp, Consts.Fouse_url);
    	
    	// doPost's "-5" is handled as a connection failure; any other text is parsed as JSON.
    	if(ss.equals("-5")){
			
			ToastUtil.show(this, "链接失败");
		}else{
			merchantsUtilEntity=GsonUtils.JsonToBean(ss, MerchantsUtilEntity.class);
			if("success".equals(merchantsUtilEntity.getResult())){
				
				velist=merchantsUtilEntity.getInfo();
			}else{
				
				ToastUtil.show(MyFouseActivity.this,merchantsUtilEntity.getMessage());
 	        } 
			alertDialogUtil.hide();
		}
    	
    }
    /**
     * Opens on the merchant tab by calling changeFragment directly with its id.
     */
    private void setDefauleFragment(){
		
		changeFragment(R.id.shangjia);
	}
    
    private void init(){
		// The loading dialog shown here is hidden by the fetch methods and the task updates once
		// data arrives.
		alertDialogUtil.show();
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
				MyFouseActivity.this.finish();
			}
		});
		group=(RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeFragment(checkedId);
			}
		});
		shangjia=(RadioButton) findViewById(R.id.shangjia);
		shangpin=(RadioButton) findViewById(R.id.shangpin);
		
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		// Both display lists are created before the adapters, so the adapters and click handlers
		// share these exact objects.
		allvelist=new ArrayList<>();
    	goodallvelist=new ArrayList<>();
    	car_list=(AbPullListView) findViewById(R.id.car_list);
    	list=(AbPullListView) findViewById(R.id.list);
    	adapter=new FouseMerchantAdapter(MyFouseActivity.this, allvelist);
    	car_list.setAdapter(adapter);
    	
    	goodadapter=new GoodFouseAdapter(MyFouseActivity.this, goodallvelist);
    	list.setAdapter(goodadapter);
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,int p,long id) {
    			Intent intent=new Intent(MyFouseActivity.this,GoodsDetailActivity.class);
    			// The position is reduced by one before indexing, so position 1 opens element 0 of
    			// goodallvelist.
    			intent.putExtra("goodsId", goodallvelist.get(p-1).getProduct_id());
    			startActivity(intent);
    		}
    	});
    	car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,int p,long id) {
    			Intent intent=new Intent(MyFouseActivity.this,MerchantDetailctivity.class);
    			// Same one-step shift as the goods list: position p reads allvelist element p-1.
    			intent.putExtra("id", allvelist.get(p-1).getMerchants_id());
    			intent.putExtra("fenshu", allvelist.get(p-1).getXing());
    			startActivity(intent);
    		}
    	});
    	bianji=(CheckBox) findViewById(R.id.bianji);
    	// Switching edit mode on hides the tab group and off shows it again; both paths notify
    	// both adapters so rows redraw for the new mode.
    	bianji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean b) {
				if(b){
					bianji.setText("完成");
					setBianjistr("1");
					group.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					goodadapter.notifyDataSetChanged();
					flag=1;
				}else{
					if(1==flag){
						bianji.setText("编辑");
					}
					setBianjistr("0");
					group.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					goodadapter.notifyDataSetChanged();
				}
			}
		});
	}
    /**
     * Only the two tab ids are handled; any other id does nothing. Each switch clears the chosen
     * tab's display list, swaps which list view is visible, and reloads that tab from page 1.
     */
    private void changeFragment(int checkedId) {
        switch (checkedId) {
        case R.id.shangjia:
        	shangjia.setChecked(true);
        	shangpin.setChecked(false);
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
    /**
     * Goods counterpart of inshuju: same refresh/load-more pair and first load, but over
     * goodvelist, goodallvelist, pagenum and the goods list view. It also overwrites the shared
     * item1 field.
     */
    private void shangpin(){
    	new Thread() { 
            public void run() {
	             // 创建一个任务  
            	item1 = new AbTaskItem();
	        	 	 item1.listener = new AbTaskListener() { 
	                 @Override  
	                 public void update() { 
	                	  // As with merchants, clearing before adding makes refresh a full
	                	  // replacement.
	                	  goodallvelist.clear();
	                	  
	                	 
	                	 if(goodvelist!=null&&goodvelist.size()>0){
	                		 
	                		 goodallvelist.addAll(goodvelist);
	                		 goodadapter.notifyDataSetChanged(); 
	                		 goodvelist.clear();
	                	 }else{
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
	                		 pagenum=1;
	                		 goodvelist=new ArrayList<>(); 
		        			 geatshangpin(pagenum);
	                	 } catch (Exception e) { 
	                	     goodvelist.clear();
	                	 } 
	                 }  
	               };  
	                 
	  
	               AbTaskItem item2=new AbTaskItem();
	               item2.listener = new AbTaskListener() { 
	                 @Override  
	                 public void update() { 
	                	 
	                	 // Load-more appends only when the page has items; an empty page leaves
	                	 // the list unchanged and just stops the load-more indicator.
	                	 if(goodvelist!=null&&goodvelist.size()>0){
	                		 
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
	                		 goodvelist=new ArrayList<>(); 
	                		 geatshangpin(pagenum);
	                	 } catch (Exception e) { 
	                		 goodvelist.clear();
	                		 // Restores the page number after a failed fetch, so the same page is
	                		 // retried.
	                		 pagenum--;
	                	 } 
	                 }  
	               }; 
	                 
	               // Rebinds the goods list's pull gestures each time this tab is selected.
	               list.setAbOnListViewListener(new AbOnListViewListener(){ 
	                 @Override  
	                 public void onRefresh() { 
	                	 mAbTaskQueue.execute(item1);
	                 } 
	                 @Override 
	                 public void onLoadMore() {  
	                	 mAbTaskQueue.execute(item2);

	                 } 
	             }); 
	                 
	             //第一次加载
	             mAbTaskQueue.execute(item1);  

            } 
         }.start(); 
    }
    /**
     * Like geat but for followed goods: only userId and the page are sent, with no coordinates.
     * The parsed info goes into goodvelist on "success"; otherwise the server's message is shown.
     */
    private void geatshangpin(int m){
    	BasicNameValuePair namev=new BasicNameValuePair("userId",ToolApplication.getLoginUser().getUsers_id());
        BasicNameValuePair namevp=new BasicNameValuePair("Page",m+"");
        List<NameValuePair> lp=new ArrayList<>();
        lp.add(namev);
        lp.add(namevp);
    	String ss=WebUtitle.doPost(lp, Consts.GoodsFouseList);
    	
    	if(ss.equals("-5")){
			
			ToastUtil.show(this, "链接失败");
		}else{
			
			goodsUtilEntity=GsonUtils.JsonToBean(ss, GoodsUtilEntity.class);
			if("success".equals(goodsUtilEntity.getResult())){
				
				goodvelist=goodsUtilEntity.getInfo();
			}else{
				
				ToastUtil.show(MyFouseActivity.this, goodsUtilEntity.getMessage());
 	        } 
			alertDialogUtil.hide();
		}
    }
}

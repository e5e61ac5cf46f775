/*
 * Shows the logged-in user's shopping cart as a paged pull-to-refresh list, with a tick per row, a
 * select-all box and a bottom line totalling the ticked rows. The 管理 box switches a static flag
 * between buy mode and edit mode. In edit mode the bottom button posts the ticked ids to be
 * deleted; in buy mode it sends the ticked rows to CoformOrderActivity. Pages load as in the other
 * list: item1 reloads page 1, item2 appends the next, and both go through geat and the shared
 * velist. Any change to the rows makes the adapter observer recount the total. EventBus events "4"
 * and "5" keep the select-all box in step with the rows.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.CarAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.CarGoodsEntity;
import com.cybenex.earn.entity.CarGoodsUtilEntity;
import com.cybenex.earn.entity.MainSendEvent;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.WebUtitle;

import de.greenrobot.event.EventBus;

import httputils.MyCallBack;
import httputils.XUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 购物车
 */
public class ShoppingCarActivity extends Activity implements  View.OnClickListener {
	private ImageView back;// 返回
	private CarGoodsUtilEntity goodsutil;
	private AlertDialogUtil alertDialogUtil;
	private AbTaskItem item1;
	private String shuzeflag = "";
	/**
	 * Page last requested: set to 1 by a refresh, raised by one for each load-more, and lowered
	 * again when that fetch throws.
	 */
	int pagenumlook = 1;
	private CarAdapter adapter;
	private AbPullListView car_list;//购物车列表
	private CheckBox bianji;//编辑框
	private CheckBox imageView_xuanze_shoping;//全选
	private RelativeLayout re, sa;//状态
	private TextView button_lijigou_mai;//马上购买
	private TextView textView_total_money;//总价
	private TextView textView_heji;//合计
	/**
	 * Edit-mode flag: "1" while editing, when the buy button deletes the selected items; "0" in
	 * buy mode. It is static and read through getBianjistr(); each new cart starts in buy mode,
	 * as its 管理 box does.
	 */
	private static String bianjistr = "0";
	private List<CarGoodsEntity> velist = null;
	/**
	 * Cleared, filled and trimmed in place rather than reassigned, since it is the list handed to
	 * CarAdapter and read by total().
	 */
	private List<CarGoodsEntity> allvelist = null;// 总数据源
	// 长任务处理队列
	private AbTaskQueue mAbTaskQueue = null;

	public static String getBianjistr() {
		return bianjistr;
	}
	public static void setBianjistr(String bianjistr) {
		ShoppingCarActivity.bianjistr = bianjistr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcar);
		alertDialogUtil = new AlertDialogUtil(this);
		// Registered before the list is built, so "4" and "5" selection events reach
		// onEventMainThread; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		setBianjistr("0");
		initView();
		inval();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	private void initView() {
		alertDialogUtil.show();
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<CarGoodsEntity>();
		car_list = (AbPullListView) findViewById(R.id.car_list);
		adapter = new CarAdapter(this,allvelist);
		car_list.setAdapter(adapter);
		// The bottom line follows every change of the rows: ticks, quantities, loads and deletes.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				total();
			}
		});
		sa = (RelativeLayout) findViewById(R.id.sa);
		button_lijigou_mai = (TextView) findViewById(R.id.button_lijigou_mai);
		bianji = (CheckBox) findViewById(R.id.bianji);
		// Checking the box enters edit mode and hides the total; unchecking returns to buy mode
		// and shows it again. Each branch notifies the adapter so the rows redraw for the new
		// mode.
		bianji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					bianji.setText("完成");
					setBianjistr("1");
					textView_total_money.setVisibility(View.GONE);
					textView_heji.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					// flag is static and only ever set to 1, so the label goes back to 管理 only
					// once the box has been checked at least once.
					flag = 1;
				} else {
					if (1 == flag) {
						bianji.setText("管理");
					}
					setBianjistr("0");
					textView_total_money.setVisibility(View.VISIBLE);
					textView_heji.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		});
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				finish();
			}
		});
		imageView_xuanze_shoping=(CheckBox)findViewById(R.id.imageView_xuanze_shoping);
		// isQuanxuan 1 means the box was checked, so unchecking it clears every item. 2 means
		// event "5" or a loaded page unchecked it, so the items keep their own state.
		imageView_xuanze_shoping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isQuanxuan =1;
					// Each notify inside the loop fires the observer, so total() runs once per row
					// as well.
					for (int i = 0; i < allvelist.size(); i++) {
						allvelist.get(i).setIscheck(true);
						adapter.notifyDataSetChanged();
					}
				} else {
					if (isQuanxuan==1){
						for (int i = 0; i < allvelist.size(); i++) {
							allvelist.get(i).setIscheck(false);
							adapter.notifyDataSetChanged();
						}
					}else if(isQuanxuan==2){
						imageView_xuanze_shoping.setChecked(false);
					}
				}
			}
		});
		textView_heji=(TextView)findViewById(R.id.textView_heji);
		textView_total_money=(TextView)findViewById(R.id.textView_total_money);
		button_lijigou_mai.setOnClickListener(this);
	}
	/**
	 * 0 until the box is first checked or an event or a page load sets it; while it is 0,
	 * unchecking the box leaves the rows' ticks alone.
	 */
	public static int isQuanxuan = 0;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_lijigou_mai://立即购买
				// Ticked ids are joined with a trailing comma, e.g. ids 7 and 9 give "7,9,", which
				// is trimmed to "7,9" before the delete request.
				String cartids = "";
				final List<CarGoodsEntity> listdate=new ArrayList<CarGoodsEntity>();
				for (int i = 0; i < allvelist.size(); i++) {
					if (allvelist.get(i).isIscheck()) {
						cartids += allvelist.get(i).getId() + ",";
						listdate.add(allvelist.get(i));
					}
				}
				// Edit mode: the same button deletes the ticked rows instead of buying them.
				if (ShoppingCarActivity.getBianjistr().equals("1")){
					System.err.println(cartids+"=========");
					if ("".equals(cartids)) {
						ToastUtil.show(this, "请先选择需要删除的商品");
					} else {
						cartids = cartids.substring(0, cartids.length() - 1);
						Map<String, String> parames = new HashMap<String, String>();
						parames.put("Cartid", cartids);
						String url = Consts.DeleteShopCar;
						alertDialogUtil.show();
						XUtil.Post(url, parames, new MyCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								alertDialogUtil.hide();
								try {
									JSONObject json = new JSONObject(result);
									String success = json.optString("result");
									String message = json.optString("message");
									if ("success".equals(success)) {
										ToastUtil.show(ShoppingCarActivity.this,message);
										// Removes the rows collected in listdate when the button
										// was pressed; the notify then makes the observer recount
										// the total.
										allvelist.removeAll(listdate);
										adapter.notifyDataSetChanged();
									} else {
										ToastUtil.show(ShoppingCarActivity.this,message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								super.onError(ex, isOnCallback);
								alertDialogUtil.hide();
								ToastUtil.show(ShoppingCarActivity.this, R.string.http);
							}
						});
					}
				}else {
					// Buy mode needs at least one ticked row.
					if ( listdate.size()<1) {
						ToastUtil.show(this, "请先选择需要购买的商品");
					} else {
						Intent intenta = new Intent(this,CoformOrderActivity.class);
						// The ticked rows travel as one Serializable extra under "goodDate", with
						// "comefrom" set to "car".
						intenta.putExtra("goodDate", (Serializable) listdate);
						intenta.putExtra("comefrom", "car");
						startActivity(intenta);
					}
				}
				break;
			default:
				break;

		}
	}
	/**
	 * Static, so its value survives from one cart screen to the next.
	 */
	private static int flag = 0;// 标识编辑按钮的标识
	/**
	 * Same pattern as the other paged list: the listeners and tasks are built on a new thread,
	 * then item1 loads page 1 at once; later pulls rerun item1 or item2.
	 */
	private void inval() {
		new Thread() {
			@Override
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						allvelist.clear();
						// 更新数据
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							// 全部选中时勾选全选框
							int checkedCount = 0;
							for (int i = 0; i < allvelist.size(); i++) {
								if (allvelist.get(i).isIscheck()) {
									checkedCount += 1;
								}
							}
							if (checkedCount >= allvelist.size()) {
								// Checking runs the box's listener, which ticks every row (already
								// ticked here) and sets isQuanxuan to 1.
								imageView_xuanze_shoping.setChecked(true);
							}else{
								// Unchecked as event "5" does, so the rows keep their own ticks.
								ShoppingCarActivity.isQuanxuan=2;
								imageView_xuanze_shoping.setChecked(false);
							}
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
							velist = new ArrayList<CarGoodsEntity>();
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
							// 全部选中时勾选全选框
							int checkedCount = 0;
							for (int i = 0; i < allvelist.size(); i++) {
								if (allvelist.get(i).isIscheck()) {
									checkedCount += 1;
								}
							}
							if (checkedCount >= allvelist.size()) {
								imageView_xuanze_shoping.setChecked(true);
							}else{
								// Unchecked as event "5" does, so the rows keep their own ticks.
								ShoppingCarActivity.isQuanxuan=2;
								imageView_xuanze_shoping.setChecked(false);
							}
							adapter.notifyDataSetChanged();
							velist.clear();
						} else {
							// Unlike a refresh, an empty next page shows a toast and leaves the
							// rows as they were.
							ToastUtil.show(ShoppingCarActivity.this, "暂无数据！");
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
							velist = new ArrayList<CarGoodsEntity>();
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
		BasicNameValuePair Page = new BasicNameValuePair("page", page + "");
		// The cart request is made for the user held by ToolApplication.getLoginUser().
		BasicNameValuePair userId = new BasicNameValuePair("userId",ToolApplication.getLoginUser().getUsers_id());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(Page);
		nameValuePairs.add(userId);
		String result = WebUtitle.doPost(nameValuePairs,Consts.MyCar);
		System.err.println(result + "===========");
		// A result of "-5" is handled as a failed link: velist keeps the empty list set in get, so
		// update finds no rows.
		if (result.equals("-5")) {
			ToastUtil.show(ShoppingCarActivity.this, "链接失败");
		} else {
			goodsutil = GsonUtils.JsonToBean(result,CarGoodsUtilEntity.class);
			// 获得字符串为真
			if ("success".equals(goodsutil.getResult())) {
				velist = goodsutil.getInfo();
			} else {
				// Any result other than "success" leaves velist as the empty list from get, so a
				// refresh ends with an empty cart.
				ToastUtil.show(ShoppingCarActivity.this, "暂无数据！");
			}
		}
	}
	/**
	 * 统计总的金额和积分: each ticked row counts its price and points times its quantity.
	 */
	private void total() {
		double totolmoney = 0;
		double totalintgeo = 0;
		// Counts items, not rows: two ticked rows with quantities 2 and 3 give 共5件.
		int count = 0;
		for (int i = 0; i < allvelist.size(); i++) {
			if (allvelist.get(i).isIscheck()) {
				// Money, jinfen and number are strings. A value that is not numeric makes
				// parsing throw NumberFormatException.
				int number = Integer.parseInt(allvelist.get(i).getNumber());
				totolmoney += Double.parseDouble(allvelist.get(i).getMoney()) * number;
				double jinfen = Double.parseDouble(allvelist.get(i).getJinfen());
				totalintgeo += jinfen * number;
				count += number;
			}
		}
		// For example, items 10.0/5 × 1 and 2.5/0 × 1 show "￥12.5+5.0积分", because doubles print
		// with a decimal point.
		textView_total_money.setText("￥" + totolmoney + "+" + totalintgeo + "积分");
		textView_heji.setText("合计：（共" + count + "件）");
	}

	/**
	 * Keeps the select-all box in step with the rows' ticks; the rows' change has already
	 * recounted the total.
	 */
	public void onEventMainThread(MainSendEvent event) {
		if (event != null) {
			if ("4".equals(event.getStringMsgData())) {
				// If the box was unchecked, checking it runs its listener, which marks every item
				// checked and sets isQuanxuan to 1.
				imageView_xuanze_shoping.setChecked(true);
			}else 	if ("5".equals(event.getStringMsgData())) {
				// Setting 2 first makes the box's listener skip clearing every row when the
				// uncheck fires, so only the select-all box changes.
				ShoppingCarActivity.isQuanxuan=2;
				imageView_xuanze_shoping.setChecked(false);
			}
		}
	}
}

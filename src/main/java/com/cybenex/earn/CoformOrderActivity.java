/*
 * Confirms an order. It lists the items passed in as "goodDate", totals money, points, item count
 * and postage, shows the default delivery address and the user's points, then submits the order.
 * onCreate reads the items and the "comefrom" marker, and initEvent computes the totals once.
 * onStart then reloads the default address (getlistdata) and the user profile (geat) each time the
 * screen becomes visible, so changes made in the address screens show on return. geat compares the
 * user's points with jifenall to enable or disable the confirm button, and Submit posts the order
 * and opens the payment screen on success.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.earn.adapter.OrderCoformAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.AddressUtilEntity;
import com.cybenex.earn.entity.Addresses;
import com.cybenex.earn.entity.CarGoodsEntity;
import com.cybenex.earn.entity.OrderEntity;
import com.cybenex.earn.entity.OrderUtilEntity;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.MyListView;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//订单页面
public class CoformOrderActivity extends Activity implements View.OnClickListener {

	private RelativeLayout head;
	private ImageView back;
	private TextView title;
	private TextView flagqa;
	private TextView receiverName;
	private TextView receiverPhone;
	private TextView receiverAddress;
	private MyListView list;
	private EditText liuyan;
	private RelativeLayout jifenlay;
	private TextView hejinumber;
	private TextView hejimoney;
	private RelativeLayout relative;
	private TextView totalprice;
	private TextView queren;
	private ListView listView1;
	private OrderCoformAdapter adapter;
	private TextView score;
	private TextView peisong;
	private TextView score_two;
	private TextView textView2;
	private RelativeLayout addressLayout;
	private RelativeLayout addaddress_Layout;
	private AddressUtilEntity addressUtilEntity;
	private TextView close;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Items to order, replaced in onCreate by the serialized "goodDate" extra.
	 */
	List<CarGoodsEntity> qurenData = new ArrayList<CarGoodsEntity>();
	/**
	 * Points needed for the whole order, set in initEvent and checked against the user's balance
	 * in geat.
	 */
	double jifenall=0;
	/**
	 * Comma-separated cart ids of all items, sent by Submit for cart orders.
	 */
	private String Cartid="";
	/**
	 * Money total without postage, set in initEvent and passed to the payment screen.
	 */
	double price = 0.0;// 总计
	/**
	 * "now" marks a buy-now order; any other value, including null, is submitted as a cart order.
	 */
	String comefrom="";  //记录从哪儿过来的
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_querendingdan);
		alertDialogUtil = new AlertDialogUtil(this);
		qurenData = (List<CarGoodsEntity>) getIntent().getSerializableExtra(
				"goodDate");
		comefrom = getIntent().getStringExtra("comefrom");
		System.err.println(qurenData.size());
		initView();
		initEvent();
	}

	/**
	 * Runs on first display and again after returning from the address screens, so the shown
	 * address and points stay current.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getlistdata();
		geat();
	}

	

	private void initEvent() {

		// 设置点击事件
		back.setOnClickListener(this);
		queren.setOnClickListener(this);
		model = new ArrayList<Addresses>();
		addressLayout.setOnClickListener(this);
		addaddress_Layout.setOnClickListener(this);

		// 设置购物列表
		adapter = new OrderCoformAdapter(this, qurenData);
		list.setAdapter(adapter);
		// 给合计赋值
		price = 0.0;
		jifenall = 0.0;
		int num = 0;
		double youfei = 0.0;
		// Money and points are multiplied by each line's quantity, while postage is added once per
		// line. For example, lines (10.5, 3 points, 2 pcs, postage 5) and (5, 0 points, 1 pc,
		// postage 8) give price 26.0, jifenall 6.0, num 3 and postage 13.0.
		for (int i = 0; i < qurenData.size(); i++) {
			price = price
					+ Double.valueOf(qurenData.get(i).getMoney())
					* Integer.valueOf(qurenData.get(i).getNumber());
			jifenall = jifenall + Double.valueOf(qurenData.get(i).getJinfen())* Integer.valueOf(qurenData.get(i).getNumber());
			num = num + Integer.valueOf(qurenData.get(i).getNumber());
			youfei = youfei+Double.valueOf(qurenData.get(i).getCourierMoney());
			Cartid = Cartid+qurenData.get(i).getId()+",";
		}
		// Drops the trailing comma, so ids 3 and 7 become "3,7". At least one item is needed,
		// because on an empty string this substring throws.
		Cartid = Cartid.substring(0, Cartid.length()-1);
		
		
		// Shows money and points together, such as "￥26.0+6.0积分"; postage is not included in this
		// total.
		hejimoney.setText("￥" + price+"+"+jifenall+"积分");
		
		totalprice.setText("￥" + price+"+"+jifenall+"积分");
		hejinumber.setText("合计（共" + num + "件商品）");
		peisong.setText("邮费：" + youfei);
	}

	private void initView() {
		score =(TextView) findViewById(R.id.score);
		peisong =(TextView) findViewById(R.id.peisong);
		score_two =(TextView) findViewById(R.id.score_two);
		head = (RelativeLayout) findViewById(R.id.head);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		flagqa = (TextView) findViewById(R.id.flagqa);
		receiverName = (TextView) findViewById(R.id.receiver_name);
		receiverPhone = (TextView) findViewById(R.id.receiver_phone);
		receiverAddress = (TextView) findViewById(R.id.receiver_address);
		list = (MyListView) findViewById(R.id.list);
		liuyan = (EditText) findViewById(R.id.liuyan);
		jifenlay = (RelativeLayout) findViewById(R.id.jifenlay);
		hejinumber = (TextView) findViewById(R.id.hejinumber);
		hejimoney = (TextView) findViewById(R.id.hejimoney);
		relative = (RelativeLayout) findViewById(R.id.relative);

		totalprice = (TextView) findViewById(R.id.totalprice);
		queren = (TextView) findViewById(R.id.queren);
		addressLayout = (RelativeLayout) findViewById(R.id.address_Layout);
		addaddress_Layout = (RelativeLayout) findViewById(R.id.addaddress_Layout);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.queren:
			Submit();
			break;
		case R.id.address_Layout:
			// Opens the address list; whatever default is set there is re-read by getlistdata in
			// onStart on return.
			Intent intent1 = new Intent(CoformOrderActivity.this,
					AddressManagerActivity.class);
			startActivity(intent1);
			break;
		case R.id.addaddress_Layout:
			Intent intent = new Intent(CoformOrderActivity.this,
					Public_Address_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("kinds", "xinzeng");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Receiver fields are read from the text views that getlistdata fills, so they hold whatever
	 * those views show at the time of the tap.
	 */
	private void Submit() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("Name", receiverName.getText().toString().trim());
		map.put("Tel", receiverPhone.getText().toString().trim());
		map.put("Address", receiverAddress.getText().toString().trim());
		map.put("Content", liuyan.getText().toString().trim());
		String url="";
		// A buy-now order carries only the first item's product fields, while a cart order sends
		// only Cartid besides the receiver data.
		if ("now".equals(comefrom)) {  //从立即购买来的
			map.put("Product_id", qurenData.get(0).getProduct_id());
			map.put("number", qurenData.get(0).getNumber());
			map.put("money", qurenData.get(0).getMoney());
			map.put("Jifen", qurenData.get(0).getJifen());
			map.put("Merchants_id", qurenData.get(0).getMerchants_id());
			map.put("ProductType", qurenData.get(0).getProductType());
			url = Consts.BuyNow;
		}else{
			map.put("Cartid", Cartid);
			url = Consts.AddOrder;
		}
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				 OrderUtilEntity orderUtilEntity = GsonUtils.JsonToBean(result, OrderUtilEntity.class);
				 String success = orderUtilEntity.getResult();
				 String message = orderUtilEntity.getMessage();
				 // On success, the first returned order's id and order number go to the payment
				 // screen together with the locally computed price.
				 if ("success".equals(success)) {
					 String orderid = orderUtilEntity.getInfo().get(0).getId();
					 Intent intent = new Intent(CoformOrderActivity.this,SelectPayGoodActivity.class);
					 intent.putExtra("orderid", orderid);
					 intent.putExtra("money", price+"");
					 intent.putExtra("number", orderUtilEntity.getInfo().get(0).getOdserNumber());
					 startActivity(intent);
					}else{
					 ToastUtil.show(CoformOrderActivity.this, message);
				 }
				 alertDialogUtil.hide();
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(CoformOrderActivity.this, R.string.http);
			}
			
			
		});
	}
	private ArrayList<Addresses> model;
	/**
	 * Asks for the user's default address. If the reply holds at least one entry, the first is
	 * shown and the add-address prompt is hidden; with none, the prompt is shown instead.
	 */
	public void getlistdata() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		String url = Consts.Moren;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				addressUtilEntity = GsonUtils.JsonToBean(result,AddressUtilEntity.class);
				String success = addressUtilEntity.getResult();
				if ("success".equals(success)) {
					if (addressUtilEntity.getInfo() != null
							&& addressUtilEntity.getInfo().size() >= 1) {
						Addresses adv = addressUtilEntity.getInfo().get(0);
						addaddress_Layout.setVisibility(View.GONE);
						addressLayout.setVisibility(View.VISIBLE);
						receiverName.setText(adv.getName());
						receiverPhone.setText(adv.getTel());
						receiverAddress.setText(adv.getAddress());
					} else {
						addaddress_Layout.setVisibility(View.VISIBLE);
						addressLayout.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.show(CoformOrderActivity.this,addressUtilEntity.getMessage());
				}
				alertDialogUtil.hide();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(CoformOrderActivity.this, R.string.http);
			}
		});
	}
	/************************** 获取用户信息 start ****************************/
	private void geat() {
		// Reloads the user's profile, stores it through ToolApplication.setUser and shows the
		// points balance.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		String url = Consts.GrenRen_url;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				System.err.println(result+"========");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String success = jsonObject.optString("result");
					String message = jsonObject.optString("message");
					if ("success".equals(success)) {
						String info = jsonObject.optString("info");
						User user = GsonUtils.JsonToBean(info, User.class);
						ToolApplication.setUser(user);
						score.setText("".equals(user.getUsers_points())||user.getUsers_points()==null?"可用积分0":"可用积分"+user.getUsers_points());
						// 没有积分时按0计算
						double points = "".equals(user.getUsers_points())||user.getUsers_points()==null ? 0.0 : Double.valueOf(user.getUsers_points());
						// Only a strictly smaller balance blocks the order: a balance of 5 against
						// jifenall 6.0 disables confirm, while 6 enables it.
						if (points < jifenall) { // 如果可用积分小于总积分所需积分，则不能购买
							score_two.setText("积分不足无法完成订单");
							queren.setEnabled(false);
						}else{ //如果可用积分大于总积分所需积分，则可以购买
							score_two.setText("扣除积分："+jifenall);
							queren.setEnabled(true);
						}
					}else{
						ToastUtil.show(CoformOrderActivity.this, message);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(CoformOrderActivity.this, R.string.http);
			}
		});
	}
}

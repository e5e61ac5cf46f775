/*
 * Fetches one order by id and fills a detail screen with the receiver, order number and time,
 * courier fee, note, payment method, product lines and totals. onCreate reads the id from the
 * "goodsId" extra and initView binds the views. onStart runs geat, so the request repeats each
 * time the screen becomes visible again, for example after returning from the pay or comment
 * screen. The action button's label and target depend on the order state the server returns.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.earn.adapter.OrderCoformAdapter;
import com.cybenex.earn.entity.AddressUtilEntity;
import com.cybenex.earn.entity.Addresses;
import com.cybenex.earn.entity.CarGoodsEntity;
import com.cybenex.earn.entity.OrderEntity;
import com.cybenex.earn.entity.OrderUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends Activity {

	private OrderCoformAdapter adapter;
	private ImageView back;
	private AlertDialogUtil alertDialogUtil;
	private RelativeLayout addaddress_Layout;
	private RelativeLayout relative;

	private TextView liuyan;
	private TextView paytype;
	private TextView score;
	private TextView peisong;
	private TextView score_two;
	private TextView ordernum;
	private TextView time;
	private TextView flagqa;
	private TextView close;
	private TextView queren;
	private String Cartid = "";
	private TextView receiverName;
	private TextView receiverPhone;
	private TextView receiverAddress;
	private TextView totalprice;
	private TextView hejinumber;// 合计积分
	private TextView hejimoney;// 合计钱
	double jifenall = 0;
	OrderEntity orderEntity;
	OrderUtilEntity orderUtilEntity;
	private ArrayList<Addresses> model;
	private RelativeLayout head;
	private ListView list;
	private ListView listView1;
	List<CarGoodsEntity> qurenData = new ArrayList<CarGoodsEntity>();
	private TextView textView2;
	private TextView title;
	private RelativeLayout addressLayout;
	private AddressUtilEntity addressUtilEntity;
	private RelativeLayout jifenlay;
	private double allprice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordertail);
		alertDialogUtil = new AlertDialogUtil(OrderDetailActivity.this);
		// The extra carries an order id despite its key; geat sends it as "id".
		orderId = getIntent().getStringExtra("goodsId");
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start rather than once in onCreate, so state changes made on the pay or
		// comment screens show on return.
		geat();
	}

	double price = 0;

	private void initView() {
		liuyan = (TextView) findViewById(R.id.liuyan);
		paytype = (TextView) findViewById(R.id.paytype);
		score = (TextView) findViewById(R.id.score);
		peisong = (TextView) findViewById(R.id.peisong);
		score_two = (TextView) findViewById(R.id.score_two);
		head = (RelativeLayout) findViewById(R.id.head);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		flagqa = (TextView) findViewById(R.id.flagqa);
		receiverName = (TextView) findViewById(R.id.receiver_name);
		receiverPhone = (TextView) findViewById(R.id.receiver_phone);
		receiverAddress = (TextView) findViewById(R.id.receiver_address);

		list = (ListView) findViewById(R.id.list);

		jifenlay = (RelativeLayout) findViewById(R.id.jifenlay);
		hejinumber = (TextView) findViewById(R.id.hejinumber);
		hejimoney = (TextView) findViewById(R.id.hejimoney);
		relative = (RelativeLayout) findViewById(R.id.relative);
		totalprice = (TextView) findViewById(R.id.totalprice);
		queren = (TextView) findViewById(R.id.queren);
		addressLayout = (RelativeLayout) findViewById(R.id.address_Layout);
		addaddress_Layout = (RelativeLayout) findViewById(R.id.addaddress_Layout);

		ordernum = (TextView) findViewById(R.id.ordernum);
		time = (TextView) findViewById(R.id.time);

	}

	String orderId = "";
	String comefrom = "";

	/**
	 * Posts the id to the order detail endpoint with the wait dialog shown. Both callbacks hide
	 * the dialog, and onError shows the generic network message string.
	 */
	private void geat() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("id", orderId);
		String url = Consts.Order_detail;
		alertDialogUtil.show();
		XUtil.Post(url, parms, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				orderUtilEntity = GsonUtils.JsonToBean(
						result, OrderUtilEntity.class);
				if ("success".equals(orderUtilEntity.getResult())) {
					// Only the first entry of info is shown, so the response is taken to hold just
					// the requested order.
					orderEntity = orderUtilEntity.getInfo().get(0);

					ordernum.setText("订单编号:" + orderEntity.getOdserNumber());
					time.setText("订单时间：" + orderEntity.getAdddate());
					receiverName.setText(orderEntity.getName());
					receiverPhone.setText(orderEntity.getTel());
					receiverAddress.setText(orderEntity.getAddress());
					// An empty courier value is shown as a fee of 0.
					peisong.setText("快递费"
							+ (orderEntity.getCourier().equals("") ? "0"
									: orderEntity.getCourier()));

					liuyan.setText(orderEntity.getContent());
					// PayState "0" is labelled unpaid, "1" Alipay and "2" WeChat; any other value,
					// null included, is labelled balance payment.
					if ("0".equals(orderEntity.getPayState())) {
						paytype.setText("支付方式：未支付");
					} else if ("2".equals(orderEntity.getPayState())) {
						paytype.setText("支付方式：微信");
					} else if ("1".equals(orderEntity.getPayState())) {
						paytype.setText("支付方式：支付宝");
					} else {
						paytype.setText("支付方式：余额支付");
					}

					// State drives the button. "0" opens payment with the amount, order id and
					// order number, and "1" opens commenting. "2" and "3" show a final label and
					// disable the button. Any other state keeps the layout's default text with no
					// listener.
					if ("0".equals(orderEntity.getState())) {
						queren.setText("去支付");
						queren.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										OrderDetailActivity.this,
										SelectPayGoodActivity.class);
								intent.putExtra("money",
										orderEntity.getMoney());
								intent.putExtra("orderid", orderEntity.getId());
								intent.putExtra("number",
										orderEntity.getOdserNumber());
								startActivity(intent);
							}
						});
					} else if ("1".equals(orderEntity.getState())) {
						queren.setText("去评论");
						queren.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										OrderDetailActivity.this,
										GoToPingLunActivity.class);
								// The comment screen gets only the first product line's id, name,
								// price and image, plus the order id under "shopping". Other
								// product lines in the order are not passed.
								intent.putExtra("comef", "order");
								intent.putExtra("Product_id",
										orderEntity.getProductType().get(0)
												.getProduct_id());
								intent.putExtra("name",
										orderEntity.getProductType().get(0)
												.getProduct_Name());
								intent.putExtra("money",
										orderEntity.getProductType().get(0)
												.getMoney());
								intent.putExtra("image",
										orderEntity.getProductType().get(0)
												.getImg1());
								intent.putExtra("shopping", orderEntity.getId());
								startActivity(intent);
							}
						});
					} else if ("2".equals(orderEntity.getState())) {
						queren.setText("已评论");
						queren.setEnabled(false);
					} else if ("3".equals(orderEntity.getState())) {

						queren.setText("已取消");
						queren.setEnabled(false);
					}
					// The adapter lists every product line of the order.
					adapter = new OrderCoformAdapter(OrderDetailActivity.this,
							orderEntity.getProductType());
					list.setAdapter(adapter);

					// The total shows cash and points together: money 20 and jifen 100 give
					// "￥20+100积分".
					hejimoney.setText("￥" + orderEntity.getMoney() + "+"
							+ orderEntity.getJifen() + "积分");
				} else {
					ToastUtil.show(OrderDetailActivity.this,
							orderUtilEntity.getMessage());
				}

				alertDialogUtil.hide();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(OrderDetailActivity.this, R.string.http);
			}

		});
	}
}

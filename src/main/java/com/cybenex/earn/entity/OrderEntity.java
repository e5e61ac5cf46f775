package com.cybenex.earn.entity;

import java.util.List;

/**
 * A product order. ProductType holds the order's goods lines; money is the amount to pay and
 * Courier the postage.
 */
public class OrderEntity {
	private String id; // id
	private String odserNumber; // 订单号
	private String Adddate; // 下单时间
	private String Name; // 收货人
	private String Tel; // 电话
	private String Address; // 地址
	private String Courier; // 快递费
	private String Content; // 备注
	private String payState; // 支付方式
	private String State; // 状态
	private String money; // 金额
	private String Jifen; // 积分
	private List<CarGoodsEntity> ProductType; // 商品

	public String getId() {
		return id;
	}

	public String getOdserNumber() {
		return odserNumber;
	}

	public String getAdddate() {
		return Adddate;
	}

	public String getName() {
		return Name;
	}

	public String getTel() {
		return Tel;
	}

	public String getAddress() {
		return Address;
	}

	public String getCourier() {
		return Courier;
	}

	public String getContent() {
		return Content;
	}

	public String getPayState() {
		return payState;
	}

	public String getState() {
		return State;
	}

	public String getMoney() {
		return money;
	}

	public String getJifen() {
		return Jifen;
	}

	public List<CarGoodsEntity> getProductType() {
		return ProductType;
	}

}

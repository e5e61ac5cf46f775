/*
 * Serializable record of one product entry, with its merchant, type, courier number and fee,
 * quantity, unit price, points and state. All of these are kept as strings, and a boolean
 * selection flag is kept alongside them.
 */
package com.cybenex.earn.entity;

import java.io.Serializable;

/**
 * Serializable, so instances can be put in a Bundle or Intent; that works because every field is a
 * String or a boolean.
 */
public class CarGoodsEntity implements Serializable{
	private String id; // id
	private String Product_id; // 商品id
	private String Merchants_id; // 商家id
	private String ProductType; // 类型
	private String CourierNumber; // 快递员 编号
	private String CourierMoney; // 快递费
	/**
	 * Quantity and unit price are strings, not numbers. For example, "2" and "9.5" must be parsed
	 * before any total can be computed.
	 */
	private String number; // 数量
	private String money; // 单价
	private String Adddate; // 添加时间
	private String Img1; // 图片
	private String Product_Name; // 商品名称
	private String State; // 状态
	/**
	 * Jifen backs two accessor pairs, getJifen/setJifen and getJinfen/setJinfen. A write through
	 * either pair is seen by both.
	 */
	private String Jifen; // 积分
	/**
	 * The only non-string field. It defaults to false until setIscheck is called.
	 */
	private boolean ischeck;
	public String getCourierNumber() {
		return CourierNumber;
	}
	public void setCourierNumber(String courierNumber) {
		CourierNumber = courierNumber;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getJifen() {
		return Jifen;
	}
	public void setJifen(String jifen) {
		Jifen = jifen;
	}
	public String getCourierMoney() {
		return CourierMoney;
	}
	public void setCourierMoney(String courierMoney) {
		CourierMoney = courierMoney;
	}
	public String getImg1() {
		return Img1;
	}
	public void setImg1(String img1) {
		Img1 = img1;
	}
	public String getProduct_Name() {
		return Product_Name;
	}
	public void setProduct_Name(String product_Name) {
		Product_Name = product_Name;
	}
	/**
	 * Reads the same Jifen field as getJifen.
	 */
	public String getJinfen() {
		return Jifen;
	}
	public void setJinfen(String jifen) {
		Jifen = jifen;
	}
	public String getProduct_id() {
		return Product_id;
	}
	public void setProduct_id(String product_id) {
		Product_id = product_id;
	}
	public String getMerchants_id() {
		return Merchants_id;
	}
	public void setMerchants_id(String merchants_id) {
		Merchants_id = merchants_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProductType() {
		return ProductType;
	}
	public void setProductType(String productType) {
		ProductType = productType;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getAdddate() {
		return Adddate;
	}
	public void setAdddate(String adddate) {
		Adddate = adddate;
	}
	public boolean isIscheck() {
		return ischeck;
	}
	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

}

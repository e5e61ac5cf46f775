/*
 * Record of one product as a set of strings (name, image, price, points, courier fee, stock,
 * merchant address, click count), with a list of ProductTypeEntity entries attached.
 */
package com.cybenex.earn.entity;

import java.util.ArrayList;
import java.util.List;

public class GoodFenLeiEntity {
	private String Product_id; // 商品id
	private String Product_Name; // 商品名称
	private String Img1; // 图片
	/**
	 * Price, stock and click count are strings, so callers must parse them before comparing or
	 * doing arithmetic.
	 */
	private String Money; // 价格
	private String Jinfen; // 积分
	private String Courier; // 快递费用
	private String Inventory; // 库存
	private String Address; // 商家地址
	private String Merchants_id; // 商家id
	private String yunshu;
	private String Click;  //点击数量

	/**
	 * Starts as an empty ArrayList, so getProductType returns a non-null list unless
	 * setProductType was given null.
	 */
	private List<ProductTypeEntity> ProductType = new ArrayList<>();
	
	public String getProduct_id() {
		return Product_id;
	}

	public void setProduct_id(String product_id) {
		Product_id = product_id;
	}

	public String getProduct_Name() {
		return Product_Name;
	}

	public void setProduct_Name(String product_Name) {
		Product_Name = product_Name;
	}

	public String getImg1() {
		return Img1;
	}

	public void setImg1(String img1) {
		Img1 = img1;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

	public String getJinfen() {
		return Jinfen;
	}

	public void setJinfen(String jinfen) {
		Jinfen = jinfen;
	}

	public String getCourier() {
		return Courier;
	}

	public void setCourier(String courier) {
		Courier = courier;
	}

	public String getInventory() {
		return Inventory;
	}

	public void setInventory(String inventory) {
		Inventory = inventory;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getMerchants_id() {
		return Merchants_id;
	}

	public void setMerchants_id(String merchants_id) {
		Merchants_id = merchants_id;
	}

	public String getYunshu() {
		return yunshu;
	}
	
	public void setYunshu(String yunshu) {
		this.yunshu = yunshu;
	}

	public String getClick() {
		return Click;
	}

	public void setClick(String click) {
		Click = click;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this entity.
	 */
	public List<ProductTypeEntity> getProductType() {
		return ProductType;
	}

	/**
	 * Replaces the list reference; later changes to the passed list show through this entity.
	 */
	public void setProductType(List<ProductTypeEntity> productType) {
		ProductType = productType;
	}

}

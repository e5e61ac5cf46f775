package com.cybenex.earn.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the home and mall tiles, the goods lists, the product detail and the followed
 * goods list see it. Money and Jinfen are kept as strings.
 */
public class GoodsEntity {
	private String id; // id
	private String Class_Name; // 分类名称
	private String Content; // 内容
	private String Img; // 图片
	private String Focus_id; // 关注id
	private String Product_id; // 商品id
	private String Product_Name; // 商品名称
	private String Img1; // 图片1
	private String Img2; // 图片2
	private String Img3; // 图片3
	private String Img4; // 图片4
	private String Img5; // 图片5
	private String Money; // 价格
	private String Jinfen; // 积分
	private String Courier; // 快递费用
	private String yunshu; // 运输
	private String Address; // 商家地址
	private String Click; // 点击数量
	private String Inventory; // 库存
	private String guanzhu; // 未关注/已关注
	private String ProductType; // 类型
	private List<PinglunManageEntity> pinglun = new ArrayList<>(); // 评论

	public String getId() {
		return id;
	}

	public String getClass_Name() {
		return Class_Name;
	}

	public String getContent() {
		return Content;
	}

	public String getImg() {
		return Img;
	}

	public String getFocus_id() {
		return Focus_id;
	}

	public String getProduct_id() {
		return Product_id;
	}

	public String getProduct_Name() {
		return Product_Name;
	}

	public String getImg1() {
		return Img1;
	}

	public String getImg2() {
		return Img2;
	}

	public String getImg3() {
		return Img3;
	}

	public String getImg4() {
		return Img4;
	}

	public String getImg5() {
		return Img5;
	}

	public String getMoney() {
		return Money;
	}

	public String getJinfen() {
		return Jinfen;
	}

	public String getCourier() {
		return Courier;
	}

	public String getYunshu() {
		return yunshu;
	}

	public String getAddress() {
		return Address;
	}

	public String getClick() {
		return Click;
	}

	public String getInventory() {
		return Inventory;
	}

	public String getGuanzhu() {
		return guanzhu;
	}

	public void setGuanzhu(String guanzhu) {
		this.guanzhu = guanzhu;
	}

	public String getProductType() {
		return ProductType;
	}

	public List<PinglunManageEntity> getPinglun() {
		return pinglun;
	}

}

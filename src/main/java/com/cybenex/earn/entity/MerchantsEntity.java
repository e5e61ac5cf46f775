/*
 * A single string-valued record shared by merchant-related screens. It covers merchant profile and
 * rating, location with coordinates and distance, follow data, cart totals, order payment state
 * and red-packet fields. Each field has a plain getter and setter with no checks, so any field
 * that was never set stays null. Yongjin is the one exception: it starts as an empty string.
 */
package com.cybenex.earn.entity;

/**
 * No field is validated or converted. Numeric-looking values stay as text, and readers parse them.
 * For example, the red-packet adapters pass xing to Float.parseFloat, so a null or non-numeric
 * xing fails there rather than here.
 */
public class MerchantsEntity {
	private String id;
	private String code;
	private String content;
	/**
	 * Separate from Merchants_money. The red-packet adapters display and post this money field,
	 * not Merchants_money.
	 */
	private String money;
	private String RedPackageRecord_id;
	/**
	 * Separate from id. The home red-packet adapter sends this value as "Merchants_id" when
	 * claiming a red packet.
	 */
	private String Merchants_id; // 商家id
	private String Merchants_Name; // 商家名称
	private String Merchants_UserName; // 商家用户名
	private String Merchants_pwd; // 商家密码
	private String Merchants_img; // 商家头像
	private String Province; // 省
	private String City; // 市
	private String Area; // 区
	private String xing; // 星级评分
	private String Merchants_money; // 最大红包
	/**
	 * The only field with a default. getYongjin returns "" rather than null when it was never set.
	 */
	private String Yongjin=""; // 佣金
	private String Merchants_turnover; //每日营业额
	private String Merchants_Click; // 浏览量
	private String Merchants_ksDate; // 开始时间
	private String Merchants_endDate; // 结束时间
	private String Merchants_youhui; // 会员优惠
	private String Merchants_Content; // 商家简介
	private String Merchants_business; // 营业时间
	private String Merchants_Tel; // 店铺电话
	private String Merchants_address; // 店铺地址
	/**
	 * Separate from the State field further down; each has its own accessors, and setting one
	 * leaves the other unchanged.
	 */
	private String Merchants_State; // 状态
	// 我的关注商家
	private String Focus_id; // 关注id
	/**
	 * Follow data sits beside Focus_id and is filled only when a record represents a followed
	 * merchant.
	 */
	private String guanzhu; // 关注

	// 我的购物车
	private String Shopping_money; // 总价格
	/**
	 * Users_id belongs to the cart fields and is separate from any merchant identifier.
	 */
	private String Users_id; // 用户id
	private String odserNumber;
	
	private String State; // 状态
	private String Adddate; // 添加时间
	
	
	//我的订单
	private String payState; // 支付状态
	/**
	 * Class_id is a plain string, like every other field; nothing here maps it to a type.
	 */
	private String Class_id; //商品类型
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRedPackageRecord_id() {
		return RedPackageRecord_id;
	}

	public void setRedPackageRecord_id(String redPackageRecord_id) {
		RedPackageRecord_id = redPackageRecord_id;
	}

	public String getMerchants_turnover() {
		return Merchants_turnover;
	}
	
	public void setMerchants_turnover(String merchants_turnover) {
		Merchants_turnover = merchants_turnover;
	}

	public String getYongjin() {
		return Yongjin;
	}

	public void setYongjin(String yongjin) {
		Yongjin = yongjin;
	}

	public String getMerchants_UserName() {
		return Merchants_UserName;
	}

	public void setMerchants_UserName(String merchants_UserName) {
		Merchants_UserName = merchants_UserName;
	}

	public String getMerchants_pwd() {
		return Merchants_pwd;
	}

	public void setMerchants_pwd(String merchants_pwd) {
		Merchants_pwd = merchants_pwd;
	}

	public String getClass_id() {
		return Class_id;
	}

	public void setClass_id(String class_id) {
		Class_id = class_id;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getMerchants_State() {
		return Merchants_State;
	}

	public void setMerchants_State(String merchants_State) {
		Merchants_State = merchants_State;
	}
	
	/**
	 * Declared between the methods; the position makes no difference in Java, and all three images
	 * default to null like the other fields.
	 */
	private String Img1; //图片1
	private String Img2; //图片2
	private String Img3; //图片3

	public String getImg1() {
		return Img1;
	}

	public void setImg1(String img1) {
		Img1 = img1;
	}

	public String getImg2() {
		return Img2;
	}

	public void setImg2(String img2) {
		Img2 = img2;
	}

	public String getImg3() {
		return Img3;
	}

	public void setImg3(String img3) {
		Img3 = img3;
	}

	public String getGuanzhu() {
		return guanzhu;
	}

	public void setGuanzhu(String guanzhu) {
		this.guanzhu = guanzhu;
	}

	public String getFocus_id() {
		return Focus_id;
	}

	public void setFocus_id(String focus_id) {
		Focus_id = focus_id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOdserNumber() {
		return odserNumber;
	}

	public void setOdserNumber(String odserNumber) {
		this.odserNumber = odserNumber;
	}

	public String getUsers_id() {
		return Users_id;
	}

	public void setUsers_id(String users_id) {
		Users_id = users_id;
	}

	public String getShopping_money() {
		return Shopping_money;
	}

	public void setShopping_money(String shopping_money) {
		Shopping_money = shopping_money;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getAdddate() {
		return Adddate;
	}

	public void setAdddate(String adddate) {
		Adddate = adddate;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	/**
	 * Coordinates and distance are stored as given text. No distance is calculated or formatted in
	 * this class.
	 */
	private String longitude; // 经度
	private String latitude; // 纬度
	private String distance; // 距离

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * The red-packet adapters treat a null and an empty Merchants_img the same way: both fall back
	 * to the default drawable.
	 */
	public String getMerchants_img() {
		return Merchants_img;
	}

	public void setMerchants_img(String merchants_img) {
		Merchants_img = merchants_img;
	}

	public String getMerchants_id() {
		return Merchants_id;
	}

	public void setMerchants_id(String merchants_id) {
		Merchants_id = merchants_id;
	}

	public String getMerchants_Name() {
		return Merchants_Name;
	}

	public void setMerchants_Name(String merchants_Name) {
		Merchants_Name = merchants_Name;
	}

	/**
	 * Returns the raw star text. The adapters use it both as the RatingBar value after parsing and
	 * as the label shown beside the bar.
	 */
	public String getXing() {
		return xing;
	}

	public void setXing(String xing) {
		this.xing = xing;
	}

	public String getMerchants_money() {
		return Merchants_money;
	}

	public void setMerchants_money(String merchants_money) {
		Merchants_money = merchants_money;
	}

	public String getMerchants_Click() {
		return Merchants_Click;
	}

	public void setMerchants_Click(String merchants_Click) {
		Merchants_Click = merchants_Click;
	}

	public String getMerchants_ksDate() {
		return Merchants_ksDate;
	}

	public void setMerchants_ksDate(String merchants_ksDate) {
		Merchants_ksDate = merchants_ksDate;
	}

	public String getMerchants_endDate() {
		return Merchants_endDate;
	}

	public void setMerchants_endDate(String merchants_endDate) {
		Merchants_endDate = merchants_endDate;
	}

	public String getMerchants_youhui() {
		return Merchants_youhui;
	}

	public void setMerchants_youhui(String merchants_youhui) {
		Merchants_youhui = merchants_youhui;
	}

	public String getMerchants_Content() {
		return Merchants_Content;
	}

	public void setMerchants_Content(String merchants_Content) {
		Merchants_Content = merchants_Content;
	}

	public String getMerchants_business() {
		return Merchants_business;
	}

	public void setMerchants_business(String merchants_business) {
		Merchants_business = merchants_business;
	}

	public String getMerchants_Tel() {
		return Merchants_Tel;
	}

	public void setMerchants_Tel(String merchants_Tel) {
		Merchants_Tel = merchants_Tel;
	}

	public String getMerchants_address() {
		return Merchants_address;
	}

	public void setMerchants_address(String merchants_address) {
		Merchants_address = merchants_address;
	}

}

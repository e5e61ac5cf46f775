package com.cybenex.earn.entity;

/**
 * A delivery address. State is "1" for the default address and "0" otherwise; it is parsed as a number.
 */
public class Addresses {
	private String id; // id
	private String Name; // 收货人
	private String Tel; // 电话
	private String Address; // 地区
	private String Detail; // 详细地址
	private String State; // 是否默认 1默认 0否

	public String getId() {
		return id;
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

	public String getDetail() {
		return Detail;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

}

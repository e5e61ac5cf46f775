package com.cybenex.earn.entity;

import java.util.List;

/**
 * The server's reply envelope for a list of MerchantsEntity rows: result is "success" or "fail", message is
 * the text to show, info holds the rows.
 */
public class MerchantsUtilEntity {
	private String result;
	private String message;
	private List<MerchantsEntity> info;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<MerchantsEntity> getInfo() {
		return info;
	}

}

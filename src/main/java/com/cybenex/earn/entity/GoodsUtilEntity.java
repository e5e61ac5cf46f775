package com.cybenex.earn.entity;

import java.util.List;

/**
 * The server's reply envelope for a list of GoodsEntity rows: result is "success" or "fail", message is
 * the text to show, info holds the rows.
 */
public class GoodsUtilEntity {
	private String result;
	private String message;
	private List<GoodsEntity> info;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<GoodsEntity> getInfo() {
		return info;
	}

}

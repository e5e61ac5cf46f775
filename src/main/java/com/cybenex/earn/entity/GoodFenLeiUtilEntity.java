package com.cybenex.earn.entity;

import java.util.List;

/**
 * The server's reply envelope for a list of GoodFenLeiEntity rows: result is "success" or "fail", message is
 * the text to show, info holds the rows.
 */
public class GoodFenLeiUtilEntity {
	private String result;
	private String message;
	private List<GoodFenLeiEntity> info;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<GoodFenLeiEntity> getInfo() {
		return info;
	}

}

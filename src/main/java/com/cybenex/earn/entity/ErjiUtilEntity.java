package com.cybenex.earn.entity;

import java.util.List;

/**
 * The server's reply envelope for a list of ErjiFenleiEntity rows: result is "success" or "fail", message is
 * the text to show, info holds the rows.
 */
public class ErjiUtilEntity {
	private String result;
	private String message;
	private List<ErjiFenleiEntity> info;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<ErjiFenleiEntity> getInfo() {
		return info;
	}

}

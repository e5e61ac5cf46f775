package com.cybenex.earn.entity;

import java.util.List;

/**
 * The server's reply envelope for a list of PinglunManageEntity rows: result is "success" or "fail", message is
 * the text to show, info holds the rows.
 */
public class PingLunManageUtilEntity {
	private String result;
	private String message;
	private List<PinglunManageEntity> info;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<PinglunManageEntity> getInfo() {
		return info;
	}

}

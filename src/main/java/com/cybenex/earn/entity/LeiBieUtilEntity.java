package com.cybenex.earn.entity;

import java.util.List;

/**
 * The server's reply envelope for a list of LeiBieEntity rows: result is "success" or "fail", message is
 * the text to show, info holds the rows.
 */
public class LeiBieUtilEntity {
	private String result;
	private String message;
	private List<LeiBieEntity> info;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<LeiBieEntity> getInfo() {
		return info;
	}

}

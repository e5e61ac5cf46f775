package com.cybenex.earn.entity;

import java.util.List;

/**
 * The server's reply envelope for a list of InvitationEntity rows: result is "success" or "fail", message is
 * the text to show, info holds the rows.
 */
public class InvitationUtilEntity {
	private String result;
	private String message;
	private List<InvitationEntity> info;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<InvitationEntity> getInfo() {
		return info;
	}

}

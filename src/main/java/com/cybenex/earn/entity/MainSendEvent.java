package com.cybenex.earn.entity;

/**
 * An event posted on the event bus from the cart rows to the cart screen.
 */
public class MainSendEvent {
	private String msg;

	public MainSendEvent(String msg) {
		this.msg = msg;
	}

	public String getStringMsgData() {
		return msg;
	}

}

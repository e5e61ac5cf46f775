package com.cybenex.earn.util;

/**
 * One choice in a SingleTagView: its id and title, the object it stands for, the row it belongs
 * to, whether it is chosen (CK) and its background.
 */
public class Tag {

	private int id;
	private String title;
	private Object object;
	private int parentPosition;
	private boolean CK;
	private int backgroundResId;

	public Tag() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	public boolean isCK() {
		return CK;
	}

	public void setCK(boolean CK) {
		this.CK = CK;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}
}

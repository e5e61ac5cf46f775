/*
 * String record of one invitation, linking the inviting user's id to the invited user's id and
 * name, with the time of the invite.
 */
package com.cybenex.earn.entity;

public class InvitationEntity {
	private String id; // id
	private String Users_id; // 用户id
	private String Invite_id; // 受邀请用户id
	private String Users_name; // 受邀请用户名称
	/**
	 * Kept as the text received; no date parsing happens here.
	 */
	private String Adddate; // 邀请时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsers_id() {
		return Users_id;
	}

	public void setUsers_id(String users_id) {
		Users_id = users_id;
	}

	public String getInvite_id() {
		return Invite_id;
	}

	public void setInvite_id(String invite_id) {
		Invite_id = invite_id;
	}

	public String getUsers_name() {
		return Users_name;
	}

	public void setUsers_name(String users_name) {
		Users_name = users_name;
	}

	public String getAdddate() {
		return Adddate;
	}

	public void setAdddate(String adddate) {
		Adddate = adddate;
	}

}

/*
 * Carries a user's account and profile values as a mutable JavaBean whose fifteen String fields
 * each have a plain getter and setter. Values pass through unchanged: no validation, trimming or
 * type conversion happens here, and unset fields read as null.
 */
package com.cybenex.earn.entity;

public class User {

    /**
     * Users_balance, like Users_points, Users_sharebi and Users_diamond below, is text, so callers
     * must parse it before any arithmetic, and its setter accepts a string such as "abc" without
     * complaint.
     */
    private String Users_balance;
    private String Users_State;
    /**
     * Agent_id and Users_id are unrelated fields; no setter copies one into the other or checks
     * one against the other.
     */
    private String Agent_id;
    private String Users_id;
    private String Users_name;
    private String Users_nicename;
    private String Users_sex;
    private String Users_truename;
    private String Users_img;
    /**
     * Users_tel yields bean property users_tel, which differs in case from users_Tel in
     * PinglunManageEntity, so tooling that matches properties by name treats the two as distinct.
     */
    private String Users_tel;
    private String Users_email;
    private String Users_points;
    private String Users_sharebi;
    private String Users_diamond;
    private String InviteCode;

    public String getUsers_balance() {
        return Users_balance;
    }

    public void setUsers_balance(String users_balance) {
        Users_balance = users_balance;
    }

    public String getUsers_State() {
        return Users_State;
    }

    public void setUsers_State(String users_State) {
        Users_State = users_State;
    }

    public String getAgent_id() {
        return Agent_id;
    }

    public void setAgent_id(String agent_id) {
        Agent_id = agent_id;
    }

    public String getUsers_id() {
        return Users_id;
    }

    public void setUsers_id(String users_id) {
        Users_id = users_id;
    }

    public String getUsers_name() {
        return Users_name;
    }

    public void setUsers_name(String users_name) {
        Users_name = users_name;
    }

    public String getUsers_nicename() {
        return Users_nicename;
    }

    public void setUsers_nicename(String users_nicename) {
        Users_nicename = users_nicename;
    }

    public String getUsers_sex() {
        return Users_sex;
    }

    public void setUsers_sex(String users_sex) {
        Users_sex = users_sex;
    }

    public String getUsers_truename() {
        return Users_truename;
    }

    public void setUsers_truename(String users_truename) {
        Users_truename = users_truename;
    }

    public String getUsers_img() {
        return Users_img;
    }

    public void setUsers_img(String users_img) {
        Users_img = users_img;
    }

    public String getUsers_tel() {
        return Users_tel;
    }

    public void setUsers_tel(String users_tel) {
        Users_tel = users_tel;
    }

    public String getUsers_email() {
        return Users_email;
    }

    public void setUsers_email(String users_email) {
        Users_email = users_email;
    }

    public String getUsers_points() {
        return Users_points;
    }

    public void setUsers_points(String users_points) {
        Users_points = users_points;
    }

    public String getUsers_sharebi() {
        return Users_sharebi;
    }

    public void setUsers_sharebi(String users_sharebi) {
        Users_sharebi = users_sharebi;
    }

    public String getUsers_diamond() {
        return Users_diamond;
    }

    public void setUsers_diamond(String users_diamond) {
        Users_diamond = users_diamond;
    }

    /**
     * InviteCode's accessors give the plain property inviteCode, while the other accessors keep
     * their underscores; for example, getUsers_State gives users_State.
     */
    public String getInviteCode() {
        return InviteCode;
    }

    public void setInviteCode(String inviteCode) {
        InviteCode = inviteCode;
    }

}

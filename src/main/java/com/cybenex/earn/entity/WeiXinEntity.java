/*
 * Holds seven String values as a mutable JavaBean, read and written through plain getters and
 * setters with no checks; fields never set read as null.
 */
package com.cybenex.earn.entity;

public class WeiXinEntity {

    private String id;
    private String odserNumber;
    private String Users_id;
    /**
     * money is text, so "0.01" and "1e2" are stored exactly as given.
     */
    private String money;
    /**
     * State and payState are independent fields; setting one neither changes nor validates the
     * other, and both accept any string.
     */
    private String State;
    private String payState;
    private String Adddate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOdserNumber() {
        return odserNumber;
    }

    public void setOdserNumber(String odserNumber) {
        this.odserNumber = odserNumber;
    }

    public String getUsers_id() {
        return Users_id;
    }

    public void setUsers_id(String users_id) {
        Users_id = users_id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getAdddate() {
        return Adddate;
    }

    public void setAdddate(String adddate) {
        Adddate = adddate;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

}

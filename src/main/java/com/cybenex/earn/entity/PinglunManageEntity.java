/*
 * Holds one record of text values as a mutable JavaBean: twenty String fields, each read and
 * written through its own getter and setter with no validation, conversion or side effects. A
 * caller may fill it in any order and reads back exactly what it stored, and any field never set
 * reads as null. No field depends on another, so the class keeps no rule across fields.
 */
package com.cybenex.earn.entity;

public class PinglunManageEntity {
	
    private String Product_Name;
    private String Img1;
    /**
     * money and Shopping_money are separate String fields that nothing here parses, so "12.50"
     * stays text and a non-numeric value is accepted just as readily.
     */
    private String money;
    private String Jifen;
    /**
     * id, Product_id, shoppingID, Merchants_id and Comments_id are independent; setting one never
     * fills or checks another.
     */
    private String id;
    private String Product_id;
    /**
     * Content, xing and adddate each have a prefixed counterpart below (Comments_Content,
     * Comments_xing, Comments_adddate); each pair is two separate fields, so writing one leaves
     * the other unchanged.
     */
    private String Content;
    private String xing;
    private String adddate;
    private String shoppingID;
    private String Merchants_id;
    private String Merchants_Name;
    private String Merchants_img;
    private String Shopping_money;
    private String Comments_Content;
    private String Comments_adddate;
    /**
     * Users_Tel keeps its capital T, so bean introspection names this property users_Tel, which
     * differs from users_tel in User.
     */
    private String Users_Tel;
    private String Comments_xing;
    private String Comments_id;
    private String pinglun;

	public String getProduct_Name() {
		return Product_Name;
	}

	/**
	 * The parameter differs from the field only in case, so no this. prefix is needed; renamed to
	 * exactly Product_Name, it would be assigned to itself and the field would stay null.
	 */
	public void setProduct_Name(String product_Name) {
		Product_Name = product_Name;
	}

    public String getImg1() {
        return Img1;
    }

    public void setImg1(String img1) {
        Img1 = img1;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Here the parameter has the field's exact name, so this.money is what reaches the field.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    public String getJifen() {
        return Jifen;
    }

    public void setJifen(String jifen) {
        Jifen = jifen;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_id() {
        return Product_id;
    }

    public void setProduct_id(String product_id) {
        Product_id = product_id;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getXing() {
        return xing;
    }

    public void setXing(String xing) {
        this.xing = xing;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public String getComments_id() {
        return Comments_id;
    }

    public void setComments_id(String comments_id) {
        Comments_id = comments_id;
    }

    public String getComments_adddate() {
        return Comments_adddate;
    }

    public void setComments_adddate(String comments_adddate) {
        Comments_adddate = comments_adddate;
    }

    public String getShoppingID() {
        return shoppingID;
    }

    public void setShoppingID(String shoppingID) {
        this.shoppingID = shoppingID;
    }

    public String getMerchants_id() {
        return Merchants_id;
    }

    public void setMerchants_id(String merchants_id) {
        Merchants_id = merchants_id;
    }

    public String getMerchants_Name() {
        return Merchants_Name;
    }

    public void setMerchants_Name(String merchants_Name) {
        Merchants_Name = merchants_Name;
    }

    public String getMerchants_img() {
        return Merchants_img;
    }

    public void setMerchants_img(String merchants_img) {
        Merchants_img = merchants_img;
    }

    public String getShopping_money() {
        return Shopping_money;
    }

    public void setShopping_money(String shopping_money) {
        Shopping_money = shopping_money;
    }

    public String getComments_Content() {
        return Comments_Content;
    }

    public void setComments_Content(String comments_Content) {
        Comments_Content = comments_Content;
    }

    public String getUsers_Tel() {
        return Users_Tel;
    }

    public void setUsers_Tel(String users_Tel) {
        Users_Tel = users_Tel;
    }

    public String getComments_xing() {
        return Comments_xing;
    }

    public void setComments_xing(String comments_xing) {
        Comments_xing = comments_xing;
    }

    public String getPinglun() {
        return pinglun;
    }

    public void setPinglun(String pinglun) {
        this.pinglun = pinglun;
    }
}

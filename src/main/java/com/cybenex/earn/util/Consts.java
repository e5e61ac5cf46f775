/*
 * Holds the server base address and the endpoint and upload-folder addresses the app uses, each
 * built by appending a relative path to that base. The base comes from the shop.url system
 * property, falling back to a built-in default. Every derived string is computed once, when the
 * class is first initialized, so the property must be set before any code touches Consts. The
 * fields are public, static and not final: reassigning url later leaves the derived addresses on
 * the old base, and overwriting one endpoint does not affect the others.
 */
package com.cybenex.earn.util;

public class Consts {
	
	public static String APP_ID = "";
	/**
	 * This must end with a slash, because the paths below are appended with no separator. A base
	 * of "host/" plus "APP/login.aspx" gives "host/APP/login.aspx", while "host" would give
	 * "hostAPP/login.aspx".
	 */
	public static String url = System.getProperty("shop.url", "https://www.shop-service.example/");

	//联盟商家图片网址
	public static String MerchantImage_url = url + "Upload/Merchants/";
	/**
	 * Like the other upload folders, this ends in a slash, so an appended file name lands inside
	 * the folder instead of being joined to the folder name.
	 */
	public static String ShouYeBanner_url = url + "Upload/Banner/";
	//用户图像
	public static String img_url = url + "Upload/Users/";
	//商品图片
	public static String goods_url = url +"Upload/Product/";
	
	//获取验证码的地址
	public static String YZM_url = url + "APP/User/TelCode.aspx";
	//注册的地址
	public static String Zhuce_url = url + "APP/User/registered.aspx";
	//登录
	public static String Login_url = url + "APP/login.aspx";
	//修改密码
	public static String Changepass_url = url + "APP/User/UsersPassWord.aspx";
	//找回密码
	public static String Zhaohui_url = url + "APP/User/ForgotPassword.aspx";
	//修改用户信息
	public static String Xiugai_url = url + "APP/User/Info.aspx";
	//更换用户头像
	public static String ChangePhoto_URL = url + "APP/User/UpImg.aspx";
	//用户个人信息
	public static String GrenRen_url = url + "APP/User/UserDetails.aspx";
	//定位地址
	public static String CityList_url = url + "APP/Merchants/City.aspx";
	
	/**
	 * Endpoints share the base and differ in the folder after APP (User, Merchants, Order,
	 * ProOrder, Product, Comments, Home, Balance, MasterImage, Pay). Here that folder is
	 * Merchants, and the page is MerchantsList.aspx.
	 */
	public static String MentList_url= url + "APP/Merchants/MerchantsList.aspx";
	
	public static String Zhineng_url = url + "APP/Merchants/Sorting.aspx";
	
	//分类
	public static String FenLei_url = url + "APP/Merchants/MerchantsClass.aspx";
	
	public static String MerchantDetail_url = url + "APP/Merchants/MerchantsEdit.aspx";
	
	public static String ZhiFu_url = url + "APP/Order/MerchantsOrder.aspx";
	
	public static String Fendian_url = url + "APP/Merchants/MerchantsFenDianList.aspx";
	
	/**
	 * This has the same path as Qu_url. Likewise CityList_url equals Shi_url and FenLei_url equals
	 * LeiBie_url, so the names in each pair reach the same server page.
	 */
	public static String Allcity_url = url + "APP/Merchants/Area.aspx";
	
	public static String MyMerchantOrder = url + "APP/Order/MyOrder.aspx";
	
	
	//地址获取
	public static String AddressList_Url = url + "APP/User/AddressList.aspx";
	//商家订单详情
	public static String MerchantOrderDetail = url + "APP/Order/MyOrderDetails.aspx";
	
	public static String ShouYeBanner = url + "APP/Home/banner.aspx";
	
	public static String ShouyeTuijian_url = url + "APP/Home/RecommendedMerchants.aspx";
	//删除地址
	public static String deleteaddress = url + "APP/User/DelAddress.aspx";
	
	public static String ChangeAddress = url + "APP/User/AddressEdit.aspx";
	
	public static String AddAddress_Url = url + "APP/User/AddAddress.aspx";
	
	public static String PublicPInglun = url + "APP/Comments/AddMerchantsComments.aspx";
	
	public static String MyRedBag = url + "APP/Merchants/MyRedPackage.aspx";
	
	public static String MerchantRedBag = url + "APP/Merchants/RedPackage.aspx";
	//领取清单
	public static String GetRedBag = url + "APP/Merchants/AddRedPackageRecord.aspx";
	//商户收藏
	public static String Fouse_url = url + "APP/Merchants/Focus.aspx";
	//删除收藏
	public static String ShanchuFouse = url + "APP/Merchants/DelFocus.aspx";
	//添加收藏
	public static String AddFouse = url + "APP/Merchants/AddFocus.aspx";
	
	public static String MyInvat = url + "APP/Merchants/Invite.aspx";
	
	public static String MyInvatList = url + "APP/Merchants/InviteList.aspx";
	
	public static String PinglunList = url + "APP/Comments/MerchantsComments.aspx";
	
	public static String Allpinglun = url + "APP/Comments/CommentsList.aspx";
	//商品推荐
	public static String TuijiangGood = url + "APP/Product/Recommended.aspx";
	
	public static String GoodDetail = url + "APP/Product/ProductEdit.aspx";
	
	public static String GoodsList = url + "APP/Product/ProductList.aspx";

	public static String AllGoodpinglun = url + "APP/Comments/ProductCommentsList.aspx";
	//商品首页分类界面
	public static String GoodFenlei = url + "APP/Product/ProductType.aspx";
	//添加到购物车
	public static String AddShoppingCar = url + "APP/ProOrder/AddShoppingCart.aspx";
	//我的购物车
	public static String MyCar = url + "APP/ProOrder/ShoppingCart.aspx";
	//删除购物车
	public static String DeleteShopCar = url + "APP/ProOrder/DelShoppingCart.aspx";
	
	public static String AddNumber = url + "APP/ProOrder/jiaNumber.aspx";
	
	public static String DeleteNumber = url + "APP/ProOrder/jianNumber.aspx";
	
	public static String AddFouseGoods = url + "APP/Product/AddProductFocus.aspx";
	
	public static String QianDao = url + "APP/User/SignIn.aspx";
	
	public static String ShangpinPicture = url + "APP/Product/ProductClassHome.aspx";
	//商品二级分类
	public static String YijiFenLei = url + "APP/Product/ProductClass.aspx";
	
	public static String Shouyi = url + "APP/MasterImage/EarningsList.aspx";
	
	public static String GoodsFouseList = url + "APP/Product/ProductFocus.aspx";
	
	public static String ShanchuGoodFouse = url + "APP/Product/DelProductFocus.aspx";
	
	public static String Moren = url + "APP/User/AddressState.aspx";
	
	public static String AddOrder = url + "APP/ProOrder/AddShopping.aspx";
	//立刻购买
	public static String BuyNow = url + "APP/ProOrder/BuyShopping.aspx";
	//商品微信网址
	public static String GoodWeixin_url = url + "APP/ProOrder/Wxpay/Signature.aspx";
	
	/**
	 * This is paired with GoodWeixin_url: both use the same Wxpay/Signature.aspx page name, but
	 * this one sits under APP/Order and that one under APP/ProOrder.
	 */
	public static String Weixin_url = url + "APP/Order/Wxpay/Signature.aspx";
	
	public static String GoodYve_url = url + "APP/ProOrder/Balance/BalancePay.aspx";
	
	/**
	 * ShanJiaYve_url mirrors GoodYve_url in the same way. The page is the same BalancePay.aspx,
	 * but the APP/Order and APP/ProOrder folders make them two distinct addresses.
	 */
	public static String ShanJiaYve_url = url + "APP/Order/Balance/BalancePay.aspx";
	
	public static String OrderList_url = url + "APP/ProOrder/MyProOrder.aspx";
	
	public static String GoodPinglun_url = url + "APP/Comments/ProductComments.aspx";
	
	public static String GotoPinglunGoods_url = url + "APP/Comments/AddProductComments.aspx";
	
	public static String XianxiaQuyu_url = url + "APP/MasterImage/xianxiaList.aspx";
	
	public static String Sheng_url = url + "APP/Merchants/Province.aspx";
	
	public static String Shi_url = url + "APP/Merchants/City.aspx";
	
	public static String Qu_url = url + "APP/Merchants/Area.aspx";
	
	public static String Add_Qu_url = url + "APP/MasterImage/MerchantsAdd.aspx";
	
	public static String YongJIn_url = url + "APP/MasterImage/bili.aspx"; 
	//商家首页分类
	public static String LeiBie_url = url + "APP/Merchants/MerchantsClass.aspx";
	
	public static String Detail_quu = url + "APP/MasterImage/MerchantsDetails.aspx";
	
	public static String Order_detail = url + "APP/ProOrder/MyProOrderDetails.aspx";
	
	public static String XiaoxiList = url + "APP/User/MessageList.aspx";
	
	public static String WeixinOrder = url + "APP/Balance/WeiXinBalance.aspx";
	
	public static String WeixinChongZhi_url = url + "APP/Balance/WxBalance/Signature.aspx";
	
	public static String HongBao_url = url + "APP/Merchants/MyRedPackageEdit.aspx";
	
	//钻石支付
	public static String ZhuanShi_url = url + "APP/ProOrder/Diamond/DiamondPay.aspx";
	
	//分享币支付
	public static String FenXiang_url = url + "APP/ProOrder/Sharebi/SharebiPay.aspx";
	
	/**
	 * This is paired with FenXiang_url: the same SharebiPay.aspx page, but under APP/Order instead
	 * of APP/ProOrder, so swapping the two sends the request to a different address.
	 */
	public static String SFenXiang_url = url + "APP/Order/Sharebi/SharebiPay.aspx";
	
	//微信回传
	public static String WeIXinCome = "";
	
	//支付宝网址地址
	public static String Zhifubao_url = url + "APP/Pay/Alipay/Signature.aspx";
	
	public static String Zhifu_url = url + "APP/Balance/AliBalance.aspx";
	
	//软件使用协议
	public static String RuanjianXieyi = url + "APP/agreement.html";
	
	//用户总人数
	public static String PeopleNumber = url + "APP/Home/zongrenshu.aspx";
	/**
	 * It is appended like the rest, so it also follows the base chosen at class initialization. It
	 * sits in APP/Pay beside the Zhifubao_url signing page.
	 */
	public static String Zhifubaohuidiao = url + "APP/Pay/AlipayAll.aspx";
}

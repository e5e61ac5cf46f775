/*
 * Shows one merchant's detail page. onCreate reads the intent extras, init binds the views and
 * picks which bottom bar shows, and gate posts the merchant id, the user id (empty when logged
 * out) and a rating value to the detail URL. Its response fills the banner carousel, marquee and
 * text views, and stores the merchant that the click handler, dialogs and follow toggle then read.
 * GuanZhu sends a follow or unfollow request and, on success, flips the stored follow label and
 * icon locally without reloading. showShare opens a one-key share sheet whose links carry the
 * logged-in user's id.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.Banner;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.util.Advertisements;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.AutoScrollTextView;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDetailctivity extends Activity implements
		OnClickListener {

	/**
	 * Kept from onCreate so gate can pass it to Advertisements when building the banner pages.
	 */
	private LayoutInflater inflater;
	private LinearLayout ad_ll;
	private ImageView back, shoucang, fenxiang;
	private TextView zhuce, time, shuoming, address, dianhua, yingyetime,
			fenshu, liulan, renjun;
	private AutoScrollTextView textView;// 跑马灯
	private RatingBar pingfenrating;// 星级评分
	private LinearLayout enter_money, queren;
	private RelativeLayout tel, daohang, mendian, pingjiare;
	/**
	 * id and xing go out with the detail request, and flag picks the bottom bar. They start empty,
	 * but getStringExtra replaces them with null when an extra is absent.
	 */
	private String id = "", xing = "", flag = "";
	/**
	 * Loading dialog shown before each network request and hidden in both the success and the
	 * error callback.
	 */
	private AlertDialogUtil alertDialogUtil;
	/**
	 * Its guanzhu value also serves as the follow state: GuanZhu reads it to choose the request
	 * and flips it after a successful reply.
	 */
	private MerchantsEntity merchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchantdetail);
		alertDialogUtil = new AlertDialogUtil(MerchantDetailctivity.this);
		inflater = getLayoutInflater();
		// flag must be read before init(), because init uses it to choose which of the two bottom
		// bars is visible.
		flag = getIntent().getStringExtra("dingdan");
		init();
		id = getIntent().getStringExtra("id");
		xing = getIntent().getStringExtra("fenshu");
		// Called last, so every view bound in init exists by the time the callback fills it.
		gate();
	}

	/**
	 * Loads the merchant detail and fills every view from it; merchant stays unset until this
	 * request succeeds.
	 */
	private void gate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Merchants_id", id);
		// A logged-out visitor is still sent, with userid as an empty string rather than the key
		// left out.
		if (!ToolApplication.checkUserLogin()) {
			map.put("userid", "");
		} else {
			map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		}
		map.put("xing", xing);
		String url = Consts.MerchantDetail_url;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				MerchantsUtilEntity merchantsUtilEntity = GsonUtils.json2Bean(
						result, MerchantsUtilEntity.class);
				// Any result other than the exact string success counts as failure and shows the
				// server's message as a toast.
				if ("success".equals(merchantsUtilEntity.getResult())) {
					// 成功
					merchant = merchantsUtilEntity.getInfo().get(0);
					// The carousel always gets four entries, in this order: the main image, then
					// img1, img2 and img3.
					List<Banner> banners = new ArrayList<Banner>();
					banners.add(new Banner(merchant.getMerchants_img()));
					banners.add(new Banner(merchant.getImg1()));
					banners.add(new Banner(merchant.getImg2()));
					banners.add(new Banner(merchant.getImg3()));
					// The carousel view is added to ad_ll rather than replacing its content; gate
					// runs once, from onCreate.
					ad_ll.addView(new Advertisements(MerchantDetailctivity.this,
							true, inflater, 2000, "shangjia")
							.initView(banners));

					// An empty offer string shows a fixed placeholder in the marquee. A null one
					// fails this check and goes to the else branch.
					if ("".equals(merchant.getMerchants_youhui())) {
						textView.initScrollTextView(getWindowManager(),
								"暂无优惠活动");// 初始化跑马灯
						textView.startScroll();// 开始滚动
					} else {
						textView.initScrollTextView(getWindowManager(),
								merchant.getMerchants_youhui());// 初始化跑马灯
						textView.startScroll();// 开始滚动
					}
					zhuce.setText(merchant.getMerchants_Name());// 商户名称
					// The star bar and the score text come from the same xing string, which
					// parseFloat needs to read as a decimal number.
					pingfenrating.setRating(Float.parseFloat(merchant.getXing()));
					fenshu.setText(merchant.getXing());
					address.setText(merchant.getMerchants_address());
					dianhua.setText(merchant.getMerchants_Tel());
					yingyetime.setText(merchant.getMerchants_business());
					shuoming.setText(merchant.getMerchants_Content());
					// Shows the start and end dates joined by a fixed separator.
					time.setText(merchant.getMerchants_ksDate() + "   至   "
							+ merchant.getMerchants_endDate());
					liulan.setText("浏览：" + merchant.getMerchants_Click() + "次");
					renjun.setText("人均消费   " + merchant.getMerchants_money());
					// Only the exact not-followed label shows the off icon; any other value, null
					// included, shows the on icon.
					if ("未关注".equals(merchant.getGuanzhu())) {
						shoucang.setBackgroundResource(R.drawable.fouse_off);
					} else {
						shoucang.setBackgroundResource(R.drawable.fouse_on);
					}
				} else {
					// 失败
					ToastUtil.show(MerchantDetailctivity.this,
							merchantsUtilEntity.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(MerchantDetailctivity.this, R.string.http);
			}

		});
	}

	private void init() {
		zhuce = (TextView) findViewById(R.id.zhuce);
		back = (ImageView) findViewById(R.id.back);
		shoucang = (ImageView) findViewById(R.id.shoucang);
		fenxiang = (ImageView) findViewById(R.id.fenxiang);
		ad_ll = (LinearLayout) findViewById(R.id.ad_ll);
		int width = getResources().getDisplayMetrics().widthPixels;
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) ad_ll
				.getLayoutParams();
		// Multiplying before dividing keeps the 508:1080 banner ratio, whereas 508/1080 alone is 0
		// in integer math. For example, width 720 gives 720*508/1080 = 338 after truncation.
		para.height = width * 508 / 1080;
		para.width = width;
		ad_ll.setLayoutParams(para);

		address = (TextView) findViewById(R.id.address);
		dianhua = (TextView) findViewById(R.id.dianhua);
		yingyetime = (TextView) findViewById(R.id.yingyetime);
		shuoming = (TextView) findViewById(R.id.shuoming);
		time = (TextView) findViewById(R.id.time);
		liulan = (TextView) findViewById(R.id.liulan);
		renjun = (TextView) findViewById(R.id.renjun);
		fenshu = (TextView) findViewById(R.id.fenshu);
		textView = (AutoScrollTextView) findViewById(R.id.textView);
		pingfenrating = (RatingBar) findViewById(R.id.pingfenrating);
		queren = (LinearLayout) findViewById(R.id.queren);
		enter_money = (LinearLayout) findViewById(R.id.enter_money);
		// Only the value dingdan shows the confirm bar. Any other flag, including null, shows the
		// pay bar.
		if ("dingdan".equals(flag)) {
			enter_money.setVisibility(View.GONE);
			queren.setVisibility(View.VISIBLE);
		} else {
			enter_money.setVisibility(View.VISIBLE);
			queren.setVisibility(View.GONE);
		}

		pingjiare = (RelativeLayout) findViewById(R.id.pingjiare);
		tel = (RelativeLayout) findViewById(R.id.tel);
		daohang = (RelativeLayout) findViewById(R.id.daohang);
		mendian = (RelativeLayout) findViewById(R.id.mendian);
		// All nine clickable views share the one onClick below, which tells them apart by id.
		back.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		fenxiang.setOnClickListener(this);
		enter_money.setOnClickListener(this);
		pingjiare.setOnClickListener(this);
		tel.setOnClickListener(this);
		daohang.setOnClickListener(this);
		mendian.setOnClickListener(this);
		queren.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Reviews, call, navigation, branches and a logged-in user's pay and follow read merchant,
		// which is set only after the detail request succeeds; until then they do nothing.
		if (merchant == null && (v.getId() == R.id.pingjiare || v.getId() == R.id.tel
				|| v.getId() == R.id.daohang || v.getId() == R.id.mendian
				|| (v.getId() == R.id.enter_money || v.getId() == R.id.shoucang) && ToolApplication.checkUserLogin())) {
			return;
		}
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// A logged-out tap gets past the guard above even before loading, and GuanZhu then opens
		// the login screen.
		case R.id.shoucang:
			GuanZhu();
			break;
		case R.id.fenxiang:
			showShare();
			break;
		case R.id.pingjiare: {
			Intent intent = new Intent(MerchantDetailctivity.this,
					AllMerchantPingLunActivity.class);
			intent.putExtra("Merchants_id", merchant.getMerchants_id());
			startActivity(intent);
			break;
		}

		// Shows a one-button notice with fixed text. Its button only dismisses the dialog and
		// sends no request.
		case R.id.queren: {
			final AlertDialog dlg2 = new AlertDialog.Builder(
					MerchantDetailctivity.this).create();
			View view2 = LayoutInflater.from(MerchantDetailctivity.this)
					.inflate(R.layout.dialog_one, null);
			dlg2.setView(getLayoutInflater().inflate(R.layout.dialog_one, null));
			dlg2.show();
			// The window content is swapped for view2 after show(), so the button looked up below
			// is the one actually on screen.
			dlg2.getWindow().setContentView(view2);
			TextView title1 = (TextView) view2.findViewById(R.id.title);
			title1.setText("订单已移交后台处理");
			TextView queding = (TextView) view2.findViewById(R.id.queding);
			queding.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg2.dismiss();
				}
			});

			break;
		}

		case R.id.tel:// 拨打电话
			final AlertDialog dlg1 = new AlertDialog.Builder(
					MerchantDetailctivity.this).create();
			View view1 = LayoutInflater.from(MerchantDetailctivity.this)
					.inflate(R.layout.dialog_shanchu, null);
			dlg1.setView(getLayoutInflater().inflate(R.layout.dialog_shanchu,
					null));
			dlg1.show();
			dlg1.getWindow().setContentView(view1);
			TextView title = (TextView) view1.findViewById(R.id.title);
			// The dialog title shows the number that the confirm button will call.
			title.setText(merchant.getMerchants_Tel());
			TextView queding1 = (TextView) view1.findViewById(R.id.queding);
			TextView quxiao1 = (TextView) view1.findViewById(R.id.quxiao);

			quxiao1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg1.dismiss();
				}
			});
			queding1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg1.dismiss();
					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android requires the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + merchant.getMerchants_Tel()));
					startActivity(intent);
				}
			});

			break;
		case R.id.daohang:// 导航
			Intent intent2 = new Intent(MerchantDetailctivity.this,
					MapLocationActivity.class);
			// Longitude travels under jingdu and latitude under weidu, along with the name and
			// address for the map screen.
			intent2.putExtra("jingdu", merchant.getLongitude());
			intent2.putExtra("weidu", merchant.getLatitude());
			intent2.putExtra("name", merchant.getMerchants_Name());
			intent2.putExtra("address", merchant.getMerchants_address());
			startActivity(intent2);
			break;
		case R.id.mendian:
			Intent intent3 = new Intent(MerchantDetailctivity.this,
					AllMerchantListActivity.class);
			// Opens the branch list for this merchant, keyed by its id under the extra name id.
			intent3.putExtra("id", merchant.getMerchants_id());
			startActivity(intent3);
			break;
		case R.id.enter_money:
			// A logged-out tap goes to the login screen instead of opening the amount dialog.
			if (ToolApplication.checkUserLogin()) {
				final AlertDialog dlg = new AlertDialog.Builder(
						MerchantDetailctivity.this).create();
				View view = LayoutInflater.from(MerchantDetailctivity.this)
						.inflate(R.layout.dialog_input, null);
				dlg.setView(getLayoutInflater().inflate(R.layout.dialog_input,
						null));
				dlg.show();
				// As with the other dialogs, the listeners are attached to the view set as window
				// content after show().
				dlg.getWindow().setContentView(view);
				TextView queding = (TextView) view.findViewById(R.id.queding);
				TextView quxiao = (TextView) view.findViewById(R.id.quxiao);
				final EditText edit = (EditText) view.findViewById(R.id.edit);

				quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
				queding.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The dialog closes before the input is checked, so an empty amount also
						// closes it and shows a toast.
						dlg.dismiss();
						// Empty or whitespace-only input is rejected. Otherwise the trimmed text,
						// with no further checking, is passed as money along with the merchant id.
						if (edit.getText().toString().trim() != null
								&& !"".equals(edit.getText().toString().trim())) {
							Intent intent = new Intent(
									MerchantDetailctivity.this,
									SelectPayActivity.class);
							intent.putExtra("money", edit.getText()
									.toString().trim());
							intent.putExtra("id", merchant.getMerchants_id());
							startActivity(intent);
						}else{
							ToastUtil.show(MerchantDetailctivity.this, "请输入消费金额");
						}
					}
				});
			} else {
				Intent intent = new Intent(MerchantDetailctivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			break;
		default:
			break;
		}

	}

	private void GuanZhu() {// 商家关注
		// The loading dialog is shown before the login check, so the logged-out branch below has
		// to hide it again.
		alertDialogUtil.show();
		Map<String, String> map = new HashMap<String, String>();
		if (ToolApplication.checkUserLogin()) {
			map.put("Merchants_id", merchant.getMerchants_id());
			map.put("userid", ToolApplication.getLoginUser().getUsers_id());
			// The not-followed label sends state 1 and the followed label sends state 2. Any other
			// value sends no state key at all.
			if ("未关注".equals(merchant.getGuanzhu())) {
				map.put("state", "1");
			} else if ("已关注".equals(merchant.getGuanzhu())) {
				map.put("state", "2");
			}

			String url = Consts.AddFouse;

			XUtil.Post(url, map, new MyCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					alertDialogUtil.hide();
					JSONObject json;
					try {
						json = new JSONObject(result);
						String success = json.optString("result");
						String message = json.optString("message");
						// On success the stored label is flipped using the same test gate uses:
						// not-followed becomes followed, and anything else becomes not-followed,
						// with the icon updated to match.
						if ("success".equals(success)) {
							ToastUtil.show(MerchantDetailctivity.this, message);
							if ("未关注".equals(merchant.getGuanzhu())) {
								merchant.setGuanzhu("已关注");
								shoucang.setBackgroundResource(R.drawable.fouse_on);
							} else {
								merchant.setGuanzhu("未关注");
								shoucang.setBackgroundResource(R.drawable.fouse_off);
							}
						} else {
							ToastUtil.show(MerchantDetailctivity.this, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
					alertDialogUtil.hide();
					ToastUtil.show(MerchantDetailctivity.this, R.string.http);
				}

			});
		} else {
			alertDialogUtil.hide();
			Intent in = new Intent(MerchantDetailctivity.this,
					LoginActivity.class);
			startActivity(in);
		}
	}

	private void showShare() {
		// The SDK is initialised before the share sheet is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("示例应用");
		// The title link, the share link and the site link are the same registration page, each
		// with the current user's id appended.
		oks.setTitleUrl("http://www.share-host.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());
		// 分享文本
		oks.setText("请下载并注册");
		// 分享图片链接
		oks.setImageUrl("http://www.share-host.example/logo.png");
		// 分享链接
		oks.setUrl("http://www.share-host.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());
		// 对这条分享的评论
		oks.setComment("请下载并注册");
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl("http://www.share-host.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());

		// 启动分享GUI
		oks.show(this);
	}
}

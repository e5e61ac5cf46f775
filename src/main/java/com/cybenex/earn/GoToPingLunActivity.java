/*
 * Posts a star rating and a text comment about either a merchant or a product, chosen by the
 * "comef" extra. "merchant" selects the merchant id, the PublicPInglun endpoint and the Comments_
 * field names; any other value, including a missing extra, selects the product id,
 * GotoPinglunGoods_url and the plain Content/xing names. onCreate reads every extra before
 * initView, because initView uses come and image to pick the avatar's base URL. A successful reply
 * closes the screen, and failures show a toast.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.CircularImage;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class GoToPingLunActivity extends Activity{
	private ImageView back;
	private CircularImage touxiang;
	private TextView name;
	private TextView money;
	private TextView xinzeng;
	private RatingBar pingfenrating;
	private EditText content;
	private AlertDialogUtil alertDialogUtil;
	private TextView fenshu;
	/**
	 * Only one of merchantid and Product_id is filled, depending on come.
	 */
	private String merchantid = "";
	private String Product_id = "";
	private String namestr = "";
	private String moneystr = "";
	private String image = "";
	/**
	 * Value of "comef"; compared as "merchant".equals(come), so null selects the product branch.
	 */
	private String come = "";
	private String shopping = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goto_pinglun);
		alertDialogUtil = new AlertDialogUtil(GoToPingLunActivity.this);
		come = getIntent().getStringExtra("comef");
		if("merchant".equals(come)){
			merchantid = getIntent().getStringExtra("merchantid");
		} else {
			Product_id = getIntent().getStringExtra("Product_id");
		}
		namestr = getIntent().getStringExtra("name");
		moneystr = getIntent().getStringExtra("money");
		image = getIntent().getStringExtra("image");
		// Sent as shoppingID in both branches.
		shopping = getIntent().getStringExtra("shopping");
		initView();
	}

	private void submit() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		String url;
		map.put("shoppingID", shopping);
		map.put("Users_Tel", ToolApplication.getLoginUser().getUsers_name());
		if("merchant".equals(come)){
			map.put("Comments_Content", content.getText().toString().trim());
			// The float rating is turned into text, so four stars is sent as "4.0" and three and a
			// half as "3.5".
			map.put("Comments_xing", pingfenrating.getRating()+"");
			map.put("Merchants_id", merchantid);
			url = Consts.PublicPInglun;
		} else {
			map.put("Content", content.getText().toString().trim());
			map.put("xing", pingfenrating.getRating()+"");
			map.put("Product_id", Product_id);
			url = Consts.GotoPinglunGoods_url;
		}
		// Up until the reply, so a second tap can't post the comment again.
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws if either key is missing; the catch then only logs, and the
					// screen stays open with the dialog already hidden.
					String results = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(results)) {
						ToastUtil.show(GoToPingLunActivity.this, message);
						// The screen closes only on success, so after a failure the text and
						// rating stay in place for another try.
						finish();
					} else {
						ToastUtil.show(GoToPingLunActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(GoToPingLunActivity.this, R.string.http);
			}
		});
	}

	private void initView() {
		back=(ImageView)findViewById(R.id.back);
		touxiang=(CircularImage)findViewById(R.id.touxiang);
		if("merchant".equals(come)){
			// The image name from the intent is relative, so the base URL is chosen by the same
			// come check used in submit.
			XUtilsImageUtils.display(touxiang, Consts.MerchantImage_url+image);
		} else {
			XUtilsImageUtils.display(touxiang, Consts.goods_url+image);
		}
		name=(TextView)findViewById(R.id.name);
		name.setText(namestr);
		money=(TextView)findViewById(R.id.money);
		money.setText(moneystr);
		fenshu=(TextView)findViewById(R.id.fenshu);  //分数
		xinzeng=(TextView)findViewById(R.id.xinzeng);//提交评论
		pingfenrating=(RatingBar)findViewById(R.id.pingfenrating);
		content=(EditText)findViewById(R.id.content);
		pingfenrating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Mirrors the current rating as text, for example "2.5", next to the bar.
				fenshu.setText(rating+"");
			}
		});
		xinzeng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		back.setOnClickListener(new View.OnClickListener()  {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}

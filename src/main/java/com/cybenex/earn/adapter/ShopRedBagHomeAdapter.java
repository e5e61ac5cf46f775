/*
 * Renders the same merchant rows as the plain red-packet adapter, and also shows an extra label
 * and makes an area of each row clickable. A click posts the merchant id, the logged-in user's id
 * and the row's money to Consts.GetRedBag through XUtil.Post. The shared progress dialog in
 * alertDialogUtil stays up until the callback hides it. A "success" result opens a custom dialog
 * with the server's message and two buttons; any other result shows that message as a toast, and a
 * request error shows a fixed string resource.
 */
package com.cybenex.earn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.earn.R;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.CircularImage;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopRedBagHomeAdapter extends BaseAdapter {
	private Context context;
	private List<MerchantsEntity> list;
	private int count = 0;
	/**
	 * One progress dialog per adapter, built in the constructor from the same context and reused
	 * by every row's request.
	 */
	private AlertDialogUtil alertDialogUtil;
	public ShopRedBagHomeAdapter(Context context, List<MerchantsEntity> list) {
		this.context = context;
		this.list = list;
		alertDialogUtil = new AlertDialogUtil(context);
	}

	@Override
	public int getCount() {
		if (list == null) {
			count = 0;
		} else {
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_redbag, null);
			holder = new Holder();
			holder.shopimage = (CircularImage) convertView.findViewById(R.id.shopimage);
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.pingfenrating = (RatingBar) convertView.findViewById(R.id.pingfenrating);
			holder.pingfen = (TextView) convertView.findViewById(R.id.pingfen);
			holder.hongbao = (TextView) convertView.findViewById(R.id.hongbao);
			holder.sss = (TextView) convertView.findViewById(R.id.sss);
			// Set only at inflation; no bind path hides it again, so recycled rows keep it
			// visible.
			holder.sss.setVisibility(View.VISIBLE);
			holder.dianji = (RelativeLayout) convertView.findViewById(R.id.dianji);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (list.get(position).getMerchants_img() != null
				&& !"".equals(list.get(position).getMerchants_img())) {
			XUtilsImageUtils.display(holder.shopimage,
					Consts.MerchantImage_url + list.get(position).getMerchants_img());
		} else {
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		}
		holder.shopname.setText(list.get(position).getMerchants_Name());
		holder.pingfenrating.setRating(Float.parseFloat(list.get(position).getXing()));
		holder.pingfen.setText(list.get(position).getXing());
		holder.hongbao.setText(list.get(position).getMoney());
		// Each bind replaces the previous listener, so a recycled row posts for the position it
		// now shows.
		holder.dianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<>();
				map.put("Merchants_id", list.get(position).getMerchants_id());
				map.put("userid", ToolApplication.getLoginUser().getUsers_id());
				map.put("money", list.get(position).getMoney());
				final String url = Consts.GetRedBag;
				// Shown before the post and hidden in both onSuccess and onError, so it closes on
				// either outcome.
				alertDialogUtil.show();
				XUtil.Post(url, map, new MyCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						alertDialogUtil.hide();
						try {
							// Expects JSON with string keys "result" and "message"; if either is
							// missing, the JSONException is only printed and the user sees no
							// dialog and no toast.
							JSONObject jsonObject = new JSONObject(result);
							String result1 = jsonObject.getString("result");
							String message = jsonObject.getString("message");
							if ("success".equals(result1)) {
								final AlertDialog dlg = new AlertDialog.Builder(context).create();
								// The buttons are looked up in this inflated view. setContentView
								// after show() swaps it into the window, so the lookups must use
								// this same instance. The cast below requires context to be an
								// Activity.
								View view = LayoutInflater.from(context).inflate(R.layout.dialog_shanchu2, null);
								dlg.setView((((Activity)context).getLayoutInflater().inflate(R.layout.dialog_shanchu2, null)));
								//显示对话框
								dlg.show();
								//最关键的一句，让对话框等于我们自定义的对话框的样式
								dlg.getWindow().setContentView(view);
								TextView queding = (TextView)view. findViewById(R.id.queding);
								// Both buttons are relabelled, but each one only dismisses the
								// dialog.
								queding.setText("继续领取");
								queding.setTextColor(context.getResources().getColor(R.color.orange));
								TextView quxiao = (TextView)view. findViewById(R.id.quxiao);
								quxiao.setText("立即使用");
								TextView titlename = (TextView)view. findViewById(R.id.title);
								titlename.setText(message);
								quxiao.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										//关闭对话框
										dlg.dismiss();
									}
								});
								queding.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										//关闭对话框
										dlg.dismiss();
									}
								});
							}else {
								// Any result other than "success" shows the server's message as a
								// long toast.
								Toast.makeText(context, message, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						alertDialogUtil.hide();
						// On a request failure, shows the R.string.http message.
						ToastUtil.show(context, R.string.http);
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * Adds the clickable area and the extra label to the fields used by the plain adapter.
	 */
	static class Holder {
		CircularImage shopimage; // 商家图片
		TextView shopname; // 商家名称
		RatingBar pingfenrating; // 评分条
		TextView pingfen; // 评分
		TextView hongbao; // 红包金额
		RelativeLayout dianji;
		TextView sss;
	}
}

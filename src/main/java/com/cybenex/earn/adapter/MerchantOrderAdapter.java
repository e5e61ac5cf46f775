/*
 * Renders MerchantsEntity order rows into item_order_merchants views. getView reuses a tagged
 * Holder, loads the merchant image through XUtilsImageUtils or falls back to a default drawable,
 * and maps the state string to a paid or unpaid label.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

/**
 * 我的订单：商家订单 (item_order_merchants rows: image, merchant, order number, date, amount, state).
 */
public class MerchantOrderAdapter extends BaseAdapter {
	private Context context;
	private List<MerchantsEntity> list;

	public MerchantOrderAdapter(Context context, List<MerchantsEntity> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// A null list means zero rows, so the list shows nothing until one is supplied.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_merchants, null);
			holder = new Holder();
			holder.shopimage = (ImageView) convertView.findViewById(R.id.shopimage);
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.ordernum = (TextView) convertView.findViewById(R.id.ordernum);
			holder.riqi = (TextView) convertView.findViewById(R.id.riqi);
			holder.yuan = (TextView) convertView.findViewById(R.id.yuan);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MerchantsEntity entity = list.get(position);
		// Null and empty names both fall back to moren4; otherwise the bare file name is appended
		// to Consts.MerchantImage_url, e.g. "a.jpg" becomes MerchantImage_url + "a.jpg". Both
		// branches set the image, so a recycled view never keeps the previous row's picture.
		if (entity.getMerchants_img() == null || "".equals(entity.getMerchants_img())) {
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		} else {
			XUtilsImageUtils.display(holder.shopimage, Consts.MerchantImage_url + entity.getMerchants_img());
		}
		holder.shopname.setText(entity.getMerchants_Name());
		holder.ordernum.setText("订单编号：" + entity.getOdserNumber());
		holder.riqi.setText(entity.getAdddate());
		holder.yuan.setText("￥" + entity.getShopping_money());
		// Only the exact string "1" reads as 已支付; any other value, null included, shows 未支付, since
		// "1".equals(null) is false.
		if ("1".equals(entity.getState())) {
			holder.state.setText("已支付");
		} else {
			holder.state.setText("未支付");
		}
		return convertView;
	}

	static class Holder {
		ImageView shopimage;
		TextView shopname, ordernum, riqi, yuan, state;
	}
}

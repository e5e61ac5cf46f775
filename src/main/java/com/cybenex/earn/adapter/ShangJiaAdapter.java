/*
 * Binds MerchantsEntity rows into item_shangjia views for the merchant picker. getView reuses a
 * tagged Holder and falls back to the moren4 drawable when no image name is set. It shows the
 * rating both as stars and as text.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

/**
 * 选择商家: merchant rows of the pay tab's picker, with image, name, rating, address, price and
 * distance.
 */
public class ShangJiaAdapter extends BaseAdapter {
	private Context context;
	private List<MerchantsEntity> list;

	public ShangJiaAdapter(Context context, List<MerchantsEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the picker shows no rows until data is set.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shangjia, null);
			holder = new Holder();
			holder.shopimage = (ImageView) convertView.findViewById(R.id.shopimage);
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.pingfenrating = (RatingBar) convertView.findViewById(R.id.pingfenrating);
			holder.pingfen = (TextView) convertView.findViewById(R.id.pingfen);
			holder.jieshao = (TextView) convertView.findViewById(R.id.jieshao);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.juli = (TextView) convertView.findViewById(R.id.juli);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MerchantsEntity m = list.get(position);
		// A null or empty image name shows moren4; otherwise the name is appended to
		// Consts.MerchantImage_url before XUtilsImageUtils loads it. Setting the image in both
		// branches clears a recycled row's old picture.
		if (m.getMerchants_img() == null || "".equals(m.getMerchants_img())) {
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		} else {
			XUtilsImageUtils.display(holder.shopimage, Consts.MerchantImage_url + m.getMerchants_img());
		}
		holder.shopname.setText(m.getMerchants_Name());
		// getXing must be a numeric string for Float.parseFloat. For example, "4.5" fills four and
		// a half stars and the same text appears beside them, while a non-numeric value throws
		// NumberFormatException.
		holder.pingfenrating.setRating(Float.parseFloat(m.getXing()));
		holder.pingfen.setText(m.getXing());
		holder.jieshao.setText(m.getMerchants_address());
		holder.price.setText(m.getMerchants_money());
		// The distance is shown as sent with "km" appended, e.g. "1.2" becomes "1.2km"; no
		// rounding or unit conversion happens here.
		holder.juli.setText(m.getDistance() + "km");
		return convertView;
	}

	static class Holder {
		ImageView shopimage;
		TextView price, pingfen, shopname, jieshao, juli;
		RatingBar pingfenrating;
	}
}

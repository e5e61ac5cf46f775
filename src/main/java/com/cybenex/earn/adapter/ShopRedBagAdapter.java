/*
 * Supplies one list row per merchant entry, showing its image, name, star rating and a money
 * amount, with no click handling. getView inflates the row layout only when no recycled view is
 * passed in, caches the child views in a Holder stored as the view's tag, and then fills them from
 * the entity at that position. getCount reports zero when the list is null.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.util.CircularImage;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

public class ShopRedBagAdapter extends BaseAdapter {
	private Context context;
	private List<MerchantsEntity> list;
	/**
	 * Only holds the last value getCount returned; nothing else in this class reads it.
	 */
	private int count = 0;

	public ShopRedBagAdapter(Context context, List<MerchantsEntity> list) {
		this.context = context;
		this.list = list;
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
		// Every row reports the same id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a fresh view needs inflating and lookups; a recycled view already carries its
		// Holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_redbag, null);
			holder = new Holder();
			holder.shopimage = (CircularImage) convertView.findViewById(R.id.shopimage);
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.pingfenrating = (RatingBar) convertView.findViewById(R.id.pingfenrating);
			holder.pingfen = (TextView) convertView.findViewById(R.id.pingfen);
			holder.hongbao = (TextView) convertView.findViewById(R.id.hongbao);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A null or empty image name shows the bundled default drawable; otherwise the name is
		// appended to Consts.MerchantImage_url to form the image address.
		if (list.get(position).getMerchants_img() != null
				&& !"".equals(list.get(position).getMerchants_img())) {
			XUtilsImageUtils.display(holder.shopimage,
					Consts.MerchantImage_url + list.get(position).getMerchants_img());
		} else {
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		}
		holder.shopname.setText(list.get(position).getMerchants_Name());
		// xing is parsed to a float for the bar (for example "4.5" gives four and a half stars)
		// and also shown as raw text; a null or non-numeric value throws here.
		holder.pingfenrating.setRating(Float.parseFloat(list.get(position).getXing()));
		holder.pingfen.setText(list.get(position).getXing());
		holder.hongbao.setText(list.get(position).getMoney());
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated view, not on every bind.
	 */
	static class Holder {
		CircularImage shopimage; // 商家图片
		TextView shopname; // 商家名称
		RatingBar pingfenrating; // 评分条
		TextView pingfen; // 评分
		TextView hongbao; // 红包金额
	}
}

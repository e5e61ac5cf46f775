/*
 * Binds merchant entities to recommendation rows showing the merchant image, name, star rating
 * with its numeric text, address, money value and distance. A missing merchant image falls back to
 * the bundled placeholder.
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

public class ShopListAdapter extends BaseAdapter {
	private Context context;
	private List<MerchantsEntity> list;
	private int count = 0;

	public ShopListAdapter(Context context, List<MerchantsEntity> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// A null list counts as empty, so no rows are requested before data arrives.
		if (list == null) {
			count = 0;

		} else {
			count = list.size();
		}
		return count;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_merchants, null);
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
		// A null or empty merchant image shows the placeholder; any other value is appended to the
		// merchant image base URL.
		if (list.get(position).getMerchants_img() == null || "".equals(list.get(position).getMerchants_img())) {
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		} else {
			XUtilsImageUtils.display(holder.shopimage, Consts.MerchantImage_url + list.get(position).getMerchants_img());
		}
		holder.shopname.setText(list.get(position).getMerchants_Name());
		// The same xing string drives both the rating bar and the score text, so it must parse as
		// a float, or parseFloat throws NumberFormatException.
		holder.pingfenrating.setRating(Float.parseFloat(list.get(position).getXing()));
		holder.pingfen.setText(list.get(position).getXing());
		holder.jieshao.setText(list.get(position).getMerchants_address());
		holder.price.setText(list.get(position).getMerchants_money());
		// Distance is shown as it arrives followed by "km", with no rounding or unit conversion.
		holder.juli.setText(list.get(position).getDistance() + "km");
		return convertView;
	}

	static class Holder {
		ImageView shopimage;
		TextView price, pingfen, shopname, jieshao, juli;
		RatingBar pingfenrating;
	}

}

/*
 * Binds goods review entries to the same row layout that the merchant review list uses, showing
 * the product image, name, star rating, a masked phone number, review text and money. Rows whose
 * pinglun value equals "未评论" swap the review block for a button. That button opens
 * GoToPingLunActivity with the product id, name, money, image and shopping id, plus a comef marker
 * set to "good".
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybenex.earn.GoToPingLunActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.entity.PinglunManageEntity;
import com.cybenex.earn.util.CircularImage;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

public class PinglinManageGoodAdapter extends BaseAdapter {
	private Context context;
	private List<PinglunManageEntity> list;
	private int count = 0;

	public PinglinManageGoodAdapter(Context context, List<PinglunManageEntity> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pinglun, null);
			holder = new Holder();
			holder.shopimage = (CircularImage) convertView.findViewById(R.id.shopimage);
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.pingfenrating = (RatingBar) convertView.findViewById(R.id.pingfenrating);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.gotopinglun = (TextView) convertView.findViewById(R.id.gotopinglun);
			holder.pinglun = (LinearLayout) convertView.findViewById(R.id.pinglun);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The product image comes from the goods base URL, not the merchant one, and falls back to
		// the placeholder when it is null or empty.
		if (list.get(position).getImg1() == null || "".equals(list.get(position).getImg1())) {
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		} else {
			XUtilsImageUtils.display(holder.shopimage, Consts.goods_url + list.get(position).getImg1());
		}
		holder.shopname.setText(list.get(position).getProduct_Name());
		// The xing string must parse as a float, or parseFloat throws NumberFormatException.
		holder.pingfenrating.setRating(Float.parseFloat(list.get(position).getXing()));
		// Shows only the first three characters plus eight asterisks, e.g. "12345678901" gives
		// "123********"; a phone shorter than three characters makes substring throw.
		holder.phone.setText(list.get(position).getUsers_Tel().substring(0, 3) + "********");
		holder.content.setText(list.get(position).getContent());
		holder.price.setText(list.get(position).getMoney());

		// Every visibility is set in both branches, since a recycled row would otherwise show the
		// state of the entry it last displayed.
		if ("未评论".equals(list.get(position).getPinglun())) {
			holder.pinglun.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.gotopinglun.setVisibility(View.VISIBLE);
		} else {
			holder.pinglun.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.gotopinglun.setVisibility(View.GONE);
		}
		// A fresh listener on each bind captures this bind's final position, so the intent reads
		// the entry this row currently shows.
		holder.gotopinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, GoToPingLunActivity.class);
				// Sends Product_id where the merchant list sends merchantid, and comef "good"
				// tells the target activity which kind of review this is.
				it.putExtra("Product_id", list.get(position).getProduct_id());
				it.putExtra("name", list.get(position).getProduct_Name());
				it.putExtra("money", list.get(position).getMoney());
				it.putExtra("image", list.get(position).getImg1());
				it.putExtra("shopping", list.get(position).getShoppingID());
				it.putExtra("comef", "good");
				context.startActivity(it);
			}
		});
		return convertView;
	}

	static class Holder {
		CircularImage shopimage;
		TextView shopname, phone, content, price, gotopinglun;
		RatingBar pingfenrating;
		LinearLayout pinglun;
		View line;
	}

}

/*
 * Lists product comments in the same row layout as the merchant comment list. It reads different
 * entity getters and masks the phone a different way. Each row shows the commenter's masked phone,
 * a star rating, the text and the date. Views are reused through a Holder stored as the view's
 * tag. A null list gives no rows.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.PinglunManageEntity;

import java.util.List;

/**
 * 商品评论：the commenter's masked phone, the rating (xing), the text (Content) and the date
 * (adddate) of each product comment.
 */
public class GoodsPingLunAdapter extends BaseAdapter {
	private Context context;
	private List<PinglunManageEntity> list;
	/**
	 * Recomputed on every getCount call. It only holds the last size returned.
	 */
	private int count = 0;

	public GoodsPingLunAdapter(Context context, List<PinglunManageEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_allpinglun, null);
			holder = new Holder();
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.pingfenrating = (RatingBar) convertView.findViewById(R.id.pingfenrating);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PinglunManageEntity item = list.get(position);
		// 手机号只显示前三位
		String tel = item.getUsers_Tel() == null ? "" : item.getUsers_Tel();
		// The eight stars are always added, even to short numbers: "12" shows "12********" and an
		// empty phone shows only the stars.
		holder.phone.setText((tel.length() > 3 ? tel.substring(0, 3) : tel) + "********");
		// A null or empty rating shows 0 stars. Any other value is parsed as a float, so "4.5"
		// shows four and a half stars.
		holder.pingfenrating.setRating(item.getXing() == null || "".equals(item.getXing()) ? 0
				: Float.parseFloat(item.getXing()));
		holder.content.setText(item.getContent());
		holder.time.setText(item.getAdddate());
		return convertView;
	}

	static class Holder {
		TextView phone, content, time;
		RatingBar pingfenrating;
	}
}

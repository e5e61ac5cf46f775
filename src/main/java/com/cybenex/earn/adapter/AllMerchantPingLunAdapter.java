/*
 * Lists one merchant's comments. Each row shows the commenter's phone cut to its first three
 * digits, a star rating, the text and the date. Rows are inflated once and then reused, with their
 * views cached in a Holder kept as the view's tag. A null list shows nothing.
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
 * 商家评论: one merchant's comments, with the commenter's masked phone, the stars, the text and
 * the date.
 */
public class AllMerchantPingLunAdapter extends BaseAdapter {
	private Context context;
	private List<PinglunManageEntity> list;

	public AllMerchantPingLunAdapter(Context context, List<PinglunManageEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new view is inflated only when there is none to reuse; a reused view gets its Holder
		// back from the tag.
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
		PinglunManageEntity p = list.get(position);
		// A null phone is treated as "" so the masking below never calls length() on null.
		String tel = p.getUsers_Tel() == null ? "" : p.getUsers_Tel();
		// 手机号只显示前三位
		holder.phone.setText(tel.length() > 3 ? tel.substring(0, 3) + "********" : tel);
		try {
			// parseFloat throws on null or non-numeric text. Both cases are caught and show 0
			// stars.
			holder.pingfenrating.setRating(Float.parseFloat(p.getComments_xing()));
		} catch (Exception e) {
			holder.pingfenrating.setRating(0);
		}
		holder.content.setText(p.getComments_Content());
		holder.time.setText(p.getComments_adddate());
		return convertView;
	}

	static class Holder {
		TextView phone, content, time;
		RatingBar pingfenrating;
	}
}

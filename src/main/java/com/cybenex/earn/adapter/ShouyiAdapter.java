/*
 * Binds Shouyi records to item_shouyi rows showing source text, amount and date. Each newly
 * inflated row gets a Holder tag, and recycled rows reuse it so the view lookups run once per
 * view.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.Shouyi;

import java.util.List;

/**
 * 获得的收益: what each commission came from, its amount and date. The list is the caller's and
 * read live.
 */
public class ShouyiAdapter extends BaseAdapter {
	private Context context;
	private List<Shouyi> list;

	public ShouyiAdapter(Context context, List<Shouyi> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn before data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the caller reorders or trims the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shouyi, null);
			holder = new Holder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Shouyi entity = list.get(position);
		holder.content.setText(entity.getContent());
		// Every amount gets a leading plus, e.g. "5.00" shows as "+5.00"; the value itself is not
		// parsed or checked.
		holder.money.setText("+" + entity.getMoney());
		holder.time.setText(entity.getAdddate());
		return convertView;
	}

	static class Holder {
		TextView content, money, time;
	}
}

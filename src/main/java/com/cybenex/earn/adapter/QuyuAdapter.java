/*
 * Binds MerchantsEntity records to item_quyu rows showing shop name, account, phone, commission
 * and date. getView inflates a row and its Holder once, then reuses both for recycled views.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.MerchantsEntity;

import java.util.List;

/**
 * 区域经理 and 线下商户 the user added: name, account, phone, commission and date. Row taps are the
 * screens' own. The list is the caller's and read live.
 */
public class QuyuAdapter extends BaseAdapter {
	private Context context;
	private List<MerchantsEntity> list;

	public QuyuAdapter(Context context, List<MerchantsEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows nothing until data is set.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_quyu, null);
			holder = new Holder();
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.yongjin = (TextView) convertView.findViewById(R.id.yongjin);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			// The tag is cast to this Holder, so every recycled view must have been created by
			// this adapter.
			holder = (Holder) convertView.getTag();
		}
		MerchantsEntity entity = list.get(position);
		holder.shopname.setText(entity.getMerchants_Name());
		// Labels are prefixed in code, so an account "abc" shows as "账号：abc"; shop name and date
		// are shown bare.
		holder.name.setText("账号：" + entity.getMerchants_UserName());
		holder.phone.setText("电话：" + entity.getMerchants_Tel());
		holder.yongjin.setText("佣金：" + entity.getYongjin());
		holder.time.setText(entity.getAdddate());
		return convertView;
	}

	static class Holder {
		TextView shopname, name, phone, yongjin, time;
	}
}

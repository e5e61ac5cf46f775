package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.YongJinEntity;

import java.util.List;

/**
 * 佣金比例 rows (the commission-rate picker): one text per row. Row taps are the screen's own and index the same list.
 */
public class YongJinAdapter extends BaseAdapter {
	private Context context;
	private List<YongJinEntity> list;

	public YongJinAdapter(Context context, List<YongJinEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classification, null);
			holder = new Holder();
			holder.text = (TextView) convertView.findViewById(R.id.textView_fenlei_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.text.setText(list.get(position).getBili());
		return convertView;
	}

	static class Holder {
		TextView text;
	}
}

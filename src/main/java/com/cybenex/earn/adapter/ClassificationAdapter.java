package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.ClassificationEntity;

import java.util.List;

/**
 * 省、市、区 rows (province, city and district pickers): one text per row. Row taps are the screen's own and index the same list.
 */
public class ClassificationAdapter extends BaseAdapter {
	private Context context;
	private List<ClassificationEntity> list;

	public ClassificationAdapter(Context context, List<ClassificationEntity> list) {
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
		holder.text.setText(list.get(position).getAreaname());
		return convertView;
	}

	static class Holder {
		TextView text;
	}
}

package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;

import java.util.List;

/**
 * Picker rows of one text each (item_classification), for the province/city/district, merchant-class
 * and commission-rate pickers. Row taps are the screen's own and index the same list.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;

	public TextRowAdapter(Context context, List<T> list) {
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
		holder.text.setText(getText(list.get(position)));
		return convertView;
	}

	/** The text a row shows for its item. */
	protected abstract String getText(T item);

	static class Holder {
		TextView text;
	}
}

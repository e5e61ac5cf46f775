/*
 * Renders each YijiFenleiEntity as a single TextView row and highlights the selected index. The
 * row layout's root must itself be a TextView, because both fresh and recycled views are cast to
 * it.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.YijiFenleiEntity;

import java.util.List;

/**
 * 一级分类：one TextView row per top-level class (Class_Name); the selected row is painted sele
 * with #FE581A text, the others sele1 with #4C4C4C, as FenleiActivity paints a clicked row.
 */
public class YijifenleiAdapter extends BaseAdapter {
	private Context context;
	private List<YijiFenleiEntity> list;
	/**
	 * The selection starts at 0, so the first class is highlighted before any tap; an index
	 * outside the list highlights no row.
	 */
	private int selectPos = 0;

	public YijifenleiAdapter(Context context, List<YijiFenleiEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * notifyDataSetChanged redraws the visible rows, so the old selection loses its highlight and
	 * the new one gains it.
	 */
	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell_tv;
		if (convertView == null) {
			// Inflating against parent without attaching keeps the layout's own parameters, and
			// the ListView adds the view itself.
			cell_tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_yijifenlei, parent, false);
		} else {
			cell_tv = (TextView) convertView;
		}
		cell_tv.setText(list.get(position).getClass_Name());
		if (position == selectPos) {
			cell_tv.setBackgroundResource(R.drawable.sele);
			cell_tv.setTextColor(Color.parseColor("#FE581A"));
		} else {
			cell_tv.setBackgroundResource(R.drawable.sele1);
			cell_tv.setTextColor(Color.parseColor("#4C4C4C"));
		}
		return cell_tv;
	}
}

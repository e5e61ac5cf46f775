/*
 * Binds XiaoXiEntity messages to item_xiaoxi rows showing title, content and date. A Holder tagged
 * on each inflated row keeps the three TextViews, so recycled rows skip findViewById.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.XiaoXiEntity;

import java.util.List;

/**
 * 我的消息: title, text and date of each message. The list is the caller's and read live.
 */
public class XiaoXiAdapter extends BaseAdapter {
	private Context context;
	private List<XiaoXiEntity> list;

	public XiaoXiAdapter(Context context, List<XiaoXiEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the message list shows nothing until data is set.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xiaoxi, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.neirong = (TextView) convertView.findViewById(R.id.neirong);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Position indexes the caller's live list, so the caller must call notifyDataSetChanged
		// after changing it. Otherwise getCount and getView can disagree about the size.
		XiaoXiEntity entity = list.get(position);
		holder.title.setText(entity.getTitle());
		holder.neirong.setText(entity.getContent());
		holder.time.setText(entity.getAdddate());
		return convertView;
	}

	static class Holder {
		TextView title, neirong, time;
	}
}

/*
 * Binds InvitationEntity rows into item_invitation views for a ListView, reusing each recycled
 * view's Holder so the two TextViews are looked up once per inflated row.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.InvitationEntity;

import java.util.List;

/**
 * 我邀请的人: the invitee's name and the invite date. The list is the caller's and read live.
 */
public class InvitationAdapter extends BaseAdapter {
	private Context context;
	private List<InvitationEntity> list;

	public InvitationAdapter(Context context, List<InvitationEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing before data
		// arrives.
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
			// Each new row is tagged with its Holder here; the else branch relies on every
			// recycled view carrying that tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invitation, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		InvitationEntity entity = list.get(position);
		holder.name.setText(entity.getUsers_name());
		holder.time.setText(entity.getAdddate());
		return convertView;
	}

	static class Holder {
		TextView name, time;
	}
}

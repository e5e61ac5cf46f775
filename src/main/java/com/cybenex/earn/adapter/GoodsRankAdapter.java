/*
 * Shows a list of product types as a single list row holding every type as a tag in a
 * single-choice tag group. getView fills the row through bindTags, which highlights the type whose
 * choose flag is set. A tag click comes back to onTagClick, which toggles the tag's check state
 * and recolours it. It then writes the choice into GoodsDetailActivity's static product-type list
 * through setState and calls the OnChooseListener. That listener must be set before the first
 * click, because it is called without a null check.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.GoodsDetailActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.entity.ProductTypeEntity;
import com.cybenex.earn.util.SingleTagView;
import com.cybenex.earn.util.Tag;
import com.cybenex.earn.util.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row shows the whole product type list as one single-choice tag group.
 */
public class GoodsRankAdapter extends BaseAdapter implements SingleTagView.OnTagClickListener {
	private Context context;
	private List<ProductTypeEntity> list;
	private int count = 0;

	public GoodsRankAdapter(Context context, List<ProductTypeEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Any non-empty list gives exactly one row and a null or empty list gives none; count only
	 * mirrors the last result.
	 */
	public int getCount() {
		if (list == null) {
			count = 0;
		} else {
			count = list.isEmpty() ? 0 : 1;
		}
		return count;
	}

	/**
	 * Positions stay below getCount, so only 0 arrives here and this returns the first product
	 * type, not the whole group.
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Tag buffer shared across binds: it is cleared and refilled each time and then passed to the
	 * tag group.
	 */
	List<Tag> mTags = new ArrayList<Tag>();

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chicun_yanse2, null);
			holder = new Holder();
			holder.firstName = (TextView) convertView.findViewById(R.id.firstName);
			holder.secondName = (SingleTagView) convertView.findViewById(R.id.secondName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.firstName.setText("商品分类");

		bindTags(holder, list, position);
		return convertView;
	}

	private void bindTags(Holder holder, List<ProductTypeEntity> lists, int pos) {
		mTags.clear();
		// Index of the chosen type; it stays -1 when none is flagged, and when several are flagged
		// the last one wins.
		int j = -1;
		for (int i = 0; i < lists.size(); i++) {
			Tag tag = new Tag();
			// The string id is parsed to an int, and setState compares it back as String.valueOf,
			// so an id matches only in plain decimal form, e.g. "12" -> 12 -> "12".
			tag.setId(Integer.valueOf(lists.get(i).getId()));
			tag.setTitle(lists.get(i).getName());
			tag.setObject(lists.get(i));
			if (lists.get(i).isChoose()) {
				j = i;
			}
			tag.setParentPosition(pos);
			// Check state is reset on every bind, so only the entities' choose flags decide which
			// tag starts highlighted.
			tag.setCK(false);
			tag.setBackgroundResId(R.drawable.my_bordergray);
			mTags.add(tag);
		}
		holder.secondName.setIsSingle(true);
		holder.secondName.setTags(mTags);
		if (j != -1) {
			// Takes the child at index j as the chosen type's view, which relies on the group
			// holding one child per tag in list order.
			TagView tag1 = (TagView) holder.secondName.getChildAt(j);
			tag1.setBackgroundResource(R.drawable.my_borderred);
			tag1.setTextColor(context.getResources().getColor(R.color.white));
		}
		holder.secondName.setTagViewBackgroundRes(R.drawable.my_bordergray);
		holder.secondName.setOnTagClickListener(this);
	}

	private OnChooseListener onChooseListener;

	public interface OnChooseListener {
		public void onChose();
	}

	public void setOnChooseListener(OnChooseListener listener) {
		this.onChooseListener = listener;
	}

	@Override
	public void onTagClick(TagView tagView, List<Tag> tags, Tag tag, boolean isSingle) {
		// A click on an already checked tag deselects it: its choose flag is cleared and every tag
		// is unchecked.
		if (tag.isCK()) {
			setState(tag, false);
			for (int i = 0; i < tags.size(); i++) {
				Tag s = tags.get(i);
				s.setCK(false);
			}
			tagView.setBackgroundResource(R.drawable.my_bordergray);
			tagView.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			setState(tag, true);
			for (int i = 0; i < tags.size(); i++) {
				Tag s = tags.get(i);
				s.setCK(false);
			}
			tag.setCK(true);
			tagView.setBackgroundResource(R.drawable.my_borderred);
			tagView.setTextColor(context.getResources().getColor(R.color.white));
		}
		onChooseListener.onChose();
	}

	/**
	 * Finds types by id in GoodsDetailActivity's static list rather than this adapter's list; true
	 * sets the match and clears all others, while false clears only the match.
	 */
	private void setState(Tag tag, boolean state) {
		for (int i = 0; i < GoodsDetailActivity.goodFenLeiData.getProductType().size(); i++) {
			if (GoodsDetailActivity.goodFenLeiData.getProductType().get(i).getId()
					.equals(String.valueOf(tag.getId()))) {
				GoodsDetailActivity.goodFenLeiData.getProductType().get(i).setChoose(state);
			} else {
				if (state) {
					GoodsDetailActivity.goodFenLeiData.getProductType().get(i).setChoose(!state);
				}
			}
		}

	}

	static class Holder {
		TextView firstName;
		SingleTagView secondName;
	}

}

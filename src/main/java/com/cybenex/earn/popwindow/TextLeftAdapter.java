/*
 * Binds PublicjiekouModel entries to choose_item text rows and keeps one selected position. A tap
 * on a row moves that position, redraws every row, then tells the listener the row view and its
 * index. The caller supplies both background resources and may change the text size; a subclass
 * picks the field each row shows by overriding getShowText.
 */
package com.cybenex.earn.popwindow;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.PublicjiekouModel;

import java.util.List;

/**
 * Rows of the area filter: one choose_item text per entry, showing its area name. The chosen row
 * gets the selected background. The list is read live, as the caller fills it later.
 * TextMidAdapter shows another field through getShowText.
 */
public class TextLeftAdapter extends BaseAdapter {
	private Context context;
	private List<PublicjiekouModel> list;
	private int selectedBgRes;
	private int normalSelectorRes;
	private float textSize = 14;
	/**
	 * Starts at 0, so the first row is drawn as selected before any tap.
	 */
	private int selectedPos = 0;
	private OnItemClickListener mOnItemClickListener;

	public TextLeftAdapter(Context context, List<PublicjiekouModel> list,
			int selectedBgRes, int normalSelectorRes) {
		this.context = context;
		this.list = list;
		this.selectedBgRes = selectedBgRes;
		this.normalSelectorRes = normalSelectorRes;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		// A null list reads as empty.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setText(getShowText(list.get(position)));
		// Both backgrounds are set because convertView may be a recycled row still carrying the
		// selected one.
		if (position == selectedPos) {
			view.setBackgroundResource(selectedBgRes);
		} else {
			view.setBackgroundResource(normalSelectorRes);
		}
		// The click listener sits on the row view, not on the ListView, and is replaced at each
		// bind so it captures the current position; a recycled row therefore reports its new
		// index.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPos = position;
				// The redraw clears the previous highlight before the callback runs.
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}

	/** The text a row shows. */
	protected String getShowText(PublicjiekouModel model) {
		return model.getAreaname();
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}

/*
 * Shows PublicjiekouModel entries as text rows inflated into view_distance; a tapped row becomes
 * the selected one, the list redraws, then the registered listener gets that entry's id and name.
 * The adapter reads fenleimodel on each call rather than copying it, so entries the caller adds
 * later show once the list redraws. selectedPos is the one piece of state the adapter's drawing
 * and the click handler share.
 */
package com.cybenex.earn.popwindow;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.PublicjiekouModel;

import java.util.ArrayList;

/**
 * Single-column list filter for the sort order: it reports the picked item's id and sort name to
 * an OnSelectListener.
 */
public class RightFilterListView extends LinearLayout implements ViewBaseAction {

	private ListView mListView;
	private OnSelectListener mOnSelectListener;
	private ArrayList<PublicjiekouModel> fenleimodel;
	/**
	 * Position drawn with the selected background; it starts at 0, so the first row looks chosen
	 * before any tap, although the listener has not been told of it.
	 */
	private int selectedPos = 0;
	private BaseAdapter adapter;

	public RightFilterListView(Context context, ArrayList<PublicjiekouModel> fenleimod) {
		super(context);
		this.fenleimodel = fenleimod;
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_distance, this, true);
		setBackgroundResource(R.drawable.choosearea_bg_right);
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// A null list counts as empty, so the view can be built before the entries arrive.
				return fenleimodel == null ? 0 : fenleimodel.size();
			}

			@Override
			public Object getItem(int position) {
				return fenleimodel.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view;
				if (convertView == null) {
					view = (TextView) LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
				} else {
					view = (TextView) convertView;
				}
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				view.setText(fenleimodel.get(position).getName());
				// Both branches set a background because a recycled row may still carry the
				// selected background from the position it showed before.
				if (position == selectedPos) {
					view.setBackgroundResource(R.drawable.choose_item_selected);
				} else {
					view.setBackgroundResource(R.drawable.choose_plate_item_selector);
				}
				return view;
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPos = position;
				// Redraws all visible rows so the old highlight is cleared before the listener is
				// called.
				adapter.notifyDataSetChanged();
				if (mOnSelectListener != null) {
					// showText is the sort name, which NearFragment matches back to its id.
					mOnSelectListener.getValue(fenleimodel.get(position).getId(),
							fenleimodel.get(position).getName());
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		/**
		 * distance receives the entry id and showText its name.
		 */
		void getValue(String distance, String showText);
	}

	/**
	 * Nothing to prepare or release when ExpandTabView opens or closes this panel.
	 */
	@Override
	public void hideMenu() {

	}

	@Override
	public void showMenu() {

	}
}

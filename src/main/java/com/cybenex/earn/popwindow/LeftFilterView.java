/*
 * A filter panel that inflates a list layout, fills it through a TextLeftAdapter with the given
 * models, and reports a tapped row to a single registered listener as that row's id and area name.
 * The tapped name is also kept in showText so a caller can read it back, for example for a header
 * label. The show and hide hooks do nothing.
 */
package com.cybenex.earn.popwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.PublicjiekouModel;

import java.util.ArrayList;

public class LeftFilterView extends RelativeLayout implements ViewBaseAction{

	private ListView mListView;
	private OnSelectListener mOnSelectListener;

	
	private TextLeftAdapter adapter;
	private ArrayList<PublicjiekouModel> fenleimodel = new ArrayList<PublicjiekouModel>();
	
	private String showText = "item1";
	
	
	/**
	 * Both XML constructors leave fenleimodel as the empty list from its initializer, so a panel
	 * built this way shows no rows.
	 */
	public LeftFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public LeftFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public LeftFilterView(Context context,ArrayList<PublicjiekouModel> fenleimod) 
	
	{
		
		super(context);
		// Assigned before init because init hands this list to the adapter, and the click handler
		// later indexes the same field by position.
		this.fenleimodel=fenleimod;
		init(context);
	}
	
	


	public String getShowText() {
		return showText;
	}
	

	private void init(Context context) {

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));
		mListView = (ListView) findViewById(R.id.listView);

		adapter=new TextLeftAdapter(context, fenleimodel, R.drawable.choose_item_right,
				R.drawable.choose_eara_item_selector);
		adapter.setTextSize(14);
		mListView.setAdapter(adapter);

		adapter.setOnItemClickListener(new TextLeftAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// With no listener set, a tap changes nothing, not even showText, so register the
				// listener before the panel can be tapped.
				if(mOnSelectListener != null){
					showText = fenleimodel.get(position).getAreaname();
					mOnSelectListener.getValue(fenleimodel.get(position).getId(), fenleimodel.get(position).getAreaname());
				}
				
			}
		});

	}

	
	public void setOnSelectListener(OnSelectListener onSelectListener){
		mOnSelectListener = onSelectListener;
	}
	
	
	public interface OnSelectListener{
		void getValue(String distance,String showText);
	}
	
	@Override
	public void hideMenu() {
		
	}


	@Override
	public void showMenu() {
		
	}

}

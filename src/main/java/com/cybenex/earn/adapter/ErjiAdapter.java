/*
 * Shows ErjiFenleiEntity items as square image tiles with a name, using item_sanji. Tapping a tile
 * starts GoodListActivity with that entity's id passed as the "id" extra.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.earn.GoodListActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.entity.ErjiFenleiEntity;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

public class ErjiAdapter extends BaseAdapter {
	private Context context;
	private List<ErjiFenleiEntity>listData;
	/**
	 * Holds the last value computed by getCount, which is also its return value.
	 */
	private int count=0;
	/**
	 * Leaves listData null, and getCount then returns 0, so no rows are drawn.
	 */
	public ErjiAdapter(Context context)
	{
		this.context=context;
	}
	public ErjiAdapter(Context context,List<ErjiFenleiEntity>listData)
	{
		this.context=context;
		this.listData=listData;
	}
	@Override
	public int getCount() {
		if(listData==null)
		{
			count=0;
		}else{
			count=listData.size();
		}
		return count;
	}
	

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		if(view==null)
		{
			view=LayoutInflater.from(context).inflate(R.layout.item_sanji, null);
			holder=new ViewHolder();
			holder.sanjiimage=(ImageView)view.findViewById(R.id.sanjiimage);
			holder.sanjiname=(TextView)view.findViewById(R.id.sanjiname);
			
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		
		int width=context.getResources().getDisplayMetrics().widthPixels;
		// The cast assumes the image's parent is a LinearLayout; any other parent type throws
		// ClassCastException.
		LinearLayout.LayoutParams para=(LinearLayout.LayoutParams)holder.sanjiimage.getLayoutParams();
		// The side length is two-thirds of the screen width less 40, split into three. For width
		// 1080: 2*1080/3 = 720, minus 40 is 680, and 680/3 = 226 with integer division. Width and
		// height get the same value, so the tile is square.
		para.height=(2*width/3-40)/3;
		para.width=(2*width/3-40)/3;
		holder.sanjiimage.setLayoutParams(para);
		
		holder.sanjiname.setText(listData.get(position).getClass_Name());
		
		// An empty or null img shows the moren2 drawable. Otherwise the image loads from
		// Consts.goods_url plus the value.
		if("".equals(listData.get(position).getImg()) || listData.get(position).getImg()==null)
		{
			holder.sanjiimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren2));
		}else{
			XUtilsImageUtils.display(holder.sanjiimage, Consts.goods_url+listData.get(position).getImg());
		}
		view.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
		         intent.setClass(context, GoodListActivity.class);
		         intent.putExtra("id", listData.get(position).getId());
		         context.startActivity(intent);
			}
			
		});
		
		return view;
	}
	static class ViewHolder
	{
		ImageView sanjiimage;
		TextView sanjiname;
	}

}

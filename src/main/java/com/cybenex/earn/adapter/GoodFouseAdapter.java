/*
 * Lists GoodsEntity rows with image, name, price and jifen, using item_goodfouse, and always hides
 * the xuanze view. Each row's delete button is hidden when MyFouseActivity.getBianjistr() returns
 * "0". Pressing it posts the row's Focus_id to Consts.ShanchuGoodFouse while alertDialogUtil is
 * shown. On a "success" reply the row is removed from the caller's list and the view is redrawn,
 * and any other reply is shown as a toast.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.MyFouseActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.entity.GoodsEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodFouseAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsEntity> list ;
	/**
	 * Holds the last value computed by getCount; a null list gives 0.
	 */
	private int count = 0;
	private AlertDialogUtil alertDialogUtil;
	
	public GoodFouseAdapter(Context context, List<GoodsEntity> list) {
		this.context = context;
		this.list = list;
		alertDialogUtil=new AlertDialogUtil(context);
	}

	@Override
	public int getCount() {
		if (list == null) {
			count = 0;
		} else {
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		// A row is inflated only when no recycled view is supplied, and its lookups are cached in
		// a Holder kept in the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_goodfouse,
					null);
			holder = new Holder();
			holder.shopimage = (ImageView) view.findViewById(R.id.shopimage);
			holder.shopname = (TextView) view.findViewById(R.id.shopname);
			holder.money = (TextView) view.findViewById(R.id.money);
			holder.jifen = (TextView) view.findViewById(R.id.jifen);
			holder.shanchu = (TextView) view.findViewById(R.id.shanchu);
			holder.xuanze = (TextView) view.findViewById(R.id.xuanze);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		// xuanze is hidden on every bind, so this list never shows it.
		holder.xuanze.setVisibility(View.GONE);
		if("0".equals(MyFouseActivity.getBianjistr()))
		{
			holder.shanchu.setVisibility(View.GONE);
		}else{
			holder.shanchu.setVisibility(View.VISIBLE);
		}
		// A null or empty img1 shows the moren4 drawable. Otherwise the image loads from
		// Consts.goods_url plus the value.
		if(list.get(position).getImg1()!=null && !"".equals(list.get(position).getImg1()))
		{
			XUtilsImageUtils.display(holder.shopimage, Consts.goods_url+list.get(position).getImg1());
		}else{
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		}
		
		// The listener is reattached on each bind and captures this call's position for both the
		// lookup and the removal.
		holder.shanchu.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Map<String,String>map=new HashMap<String,String>();
				map.put("Focus_id", list.get(position).getFocus_id());
				
				String url=Consts.ShanchuGoodFouse;
				alertDialogUtil.show();
				XUtil.Post(url, map, new MyCallBack<String>(){

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// The dialog is hidden before parsing, so a malformed reply still closes
						// it and leaves the list unchanged.
						alertDialogUtil.hide();
						try {
							JSONObject json=new JSONObject(result);
							String code=json.optString("result");
							String message=json.optString("message");
							if("success".equals(code))
							{
								// Success removes the row with no toast, and the redraw shows the
								// shorter list.
								list.remove(position);
								notifyDataSetChanged();
							}else{
								ToastUtil.show(context, message);
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						alertDialogUtil.hide();
						ToastUtil.show(context, R.string.http);
					}});
			}
			
		});
		
		holder.shopname.setText(list.get(position).getProduct_Name());
		// For example, a jinfen value of "20" shows as "+20积分" and a money value of "9.9" shows as
		// "￥9.9".
		holder.jifen.setText("+"+list.get(position).getJinfen()+"积分");
		holder.money.setText("￥"+list.get(position).getMoney());
		
		

		return view;
	}
	
	static class Holder {
		ImageView shopimage;
		TextView shopname;
		TextView jifen;
		TextView money;
		TextView shanchu;
		TextView xuanze;
	}


}

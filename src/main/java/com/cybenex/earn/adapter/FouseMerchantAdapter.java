/*
 * Lists MerchantsEntity rows with image, name, rating, address, money and distance, using
 * item_fouse. A delete button on each row is hidden when MyFouseActivity.getBianjistr() returns
 * "0". Pressing it posts the row's Focus_id to Consts.ShanchuFouse while alertDialogUtil is shown.
 * A "success" reply removes the row from the caller's list and redraws it, and any other reply is
 * shown as a toast.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybenex.earn.MyFouseActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.entity.MerchantsEntity;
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

public class FouseMerchantAdapter extends BaseAdapter {
	private Context context;
	private List<MerchantsEntity> list ;
	/**
	 * Holds the last value computed by getCount; a null list gives 0.
	 */
	private int count = 0;
	/**
	 * One dialog helper is created in the constructor and shared by every row's delete request.
	 */
	private AlertDialogUtil alertDialogUtil;
	
	public FouseMerchantAdapter(Context context, List<MerchantsEntity> list) {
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
			view = LayoutInflater.from(context).inflate(R.layout.item_fouse,
					null);
			holder = new Holder();
			holder.shopimage = (ImageView) view.findViewById(R.id.shopimage);
			holder.shopname = (TextView) view.findViewById(R.id.shopname);
			holder.pingfenrating = (RatingBar) view.findViewById(R.id.pingfenrating);
			holder.pingfen = (TextView) view.findViewById(R.id.pingfen);
			holder.jieshao = (TextView) view.findViewById(R.id.jieshao);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.juli = (TextView) view.findViewById(R.id.juli);
			holder.shanchu = (TextView) view.findViewById(R.id.shanchu);
			
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Set on every bind so that a recycled view never keeps the previous row's visibility.
		if("0".equals(MyFouseActivity.getBianjistr()))
		{
			holder.shanchu.setVisibility(View.GONE);
		}else{
			holder.shanchu.setVisibility(View.VISIBLE);
		}
		if(list.get(position).getMerchants_img()!=null && !"".equals(list.get(position).getMerchants_img()))
		{
			// Merchant images use Consts.MerchantImage_url as the prefix. A null or empty value
			// shows the moren4 drawable.
			XUtilsImageUtils.display(holder.shopimage, Consts.MerchantImage_url+list.get(position).getMerchants_img());
		}else{
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		}
		
		// The listener is reattached on each bind and captures this call's position, which is used
		// for both the Focus_id lookup and the removal.
		holder.shanchu.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Map<String,String>map=new HashMap<String,String>();
				map.put("Focus_id", list.get(position).getFocus_id());
				
				String url=Consts.ShanchuFouse;
				alertDialogUtil.show();
				XUtil.Post(url, map, new MyCallBack<String>(){

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// The dialog is hidden before the reply is parsed, so it also closes when
						// the JSON is malformed.
						alertDialogUtil.hide();
						try {
							JSONObject json=new JSONObject(result);
							String code=json.optString("result");
							String message=json.optString("message");
							if("success".equals(code))
							{
								// Success removes the row without a toast. Only a non-success
								// reply shows the server's message.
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
		
		holder.shopname.setText(list.get(position).getMerchants_Name());
		// The rating bar and its label both come from getXing. For example, "4.5" sets 4.5 stars
		// and shows "4.5". A null value throws NullPointerException and a non-numeric value throws
		// NumberFormatException, both during binding.
		holder.pingfenrating.setRating(Float.parseFloat(list.get(position).getXing()));
		holder.pingfen.setText(list.get(position).getXing());
		holder.jieshao.setText(list.get(position).getMerchants_address());
		holder.price.setText(list.get(position).getMerchants_money());
		// The distance string gets a "km" suffix, for example "3.2" becomes "3.2km".
		holder.juli.setText(list.get(position).getDistance()+"km");
		
		

		return view;
	}
	
	static class Holder {
		ImageView shopimage;
		TextView shopname;
		RatingBar pingfenrating;
		TextView pingfen;
		TextView jieshao;
		TextView price;
		TextView juli;
		TextView shanchu;
		
	}


}

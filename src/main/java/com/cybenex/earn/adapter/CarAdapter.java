/*
 * Binds a list of CarGoodsEntity rows to item_shopcar views, each with a delete icon, minus and
 * plus buttons and a checkbox. Delete, minus and plus each post the row's Cartid to a server
 * endpoint through XUtil.Post, showing alertDialogUtil while the request runs. Only when the JSON
 * reply has "result" equal to "success" does the code change the list and call
 * notifyDataSetChanged. The checkbox only flips the entity's check flag locally and then reports
 * over EventBus whether every row is now checked.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.ShoppingCarActivity;
import com.cybenex.earn.entity.CarGoodsEntity;
import com.cybenex.earn.entity.MainSendEvent;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import de.greenrobot.event.EventBus;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAdapter extends BaseAdapter {
	/**
	 * Kept so the click listeners can show a dialog and a toast and so the image loader can
	 * resolve the default drawable.
	 */
	private Context context; 
	/**
	 * The empty list is replaced by the constructor argument, so removals and count changes act on
	 * the same list object that the caller passed in.
	 */
	private List<CarGoodsEntity> listData=new ArrayList<CarGoodsEntity>();
	public CarAdapter(Context context,List<CarGoodsEntity> listData)
	{
		this.context=context;
		this.listData=listData;
		// One dialog helper is shared by all rows. The field is declared below the constructor,
		// but it is assigned here before any row is bound.
		alertDialogUtil=new AlertDialogUtil(context);
	}
	private AlertDialogUtil alertDialogUtil;
	@Override
	public int getCount() {
		
		// An empty list gives 0 and any other list gives its size. A null list would throw here,
		// because the constructor does not guard against it.
		return listData.size()<1 ? 0:listData.size();
	}
	@Override
	public Object getItem(int position) {
		
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		// A row view is inflated only when there is no recycled one. Its child lookups are cached
		// in a ViewHolder kept in the view's tag.
		if(view==null)
		{
			view=LayoutInflater.from(context).inflate(R.layout.item_shopcar, null);
			holder=new ViewHolder();
			
			holder.dianpitupian=(ImageView)view.findViewById(R.id.dianpitupian);
			holder.dianpumingcheng=(TextView)view.findViewById(R.id.dianpumingcheng);
			holder.guige=(TextView)view.findViewById(R.id.guige);
			holder.xianzaiprice=(TextView)view.findViewById(R.id.xianzaiprice);
			holder.oldprice=(TextView)view.findViewById(R.id.oldprice);
			holder.jian=(TextView)view.findViewById(R.id.jian);
			holder.shuliang=(TextView)view.findViewById(R.id.shuliang);
			holder.jia=(TextView)view.findViewById(R.id.jia);
			holder.shanchu=(ImageView)view.findViewById(R.id.shanchu12);
			holder.dianpucheck=(CheckBox)view.findViewById(R.id.dianpucheck);
			
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		// Visibility is set on every bind because a recycled view may still carry another row's
		// state. When ShoppingCarActivity.getBianjistr() returns "0" the delete icon is hidden,
		// and it is shown for any other value.
		if("0".equals(ShoppingCarActivity.getBianjistr()))
		{
			holder.shanchu.setVisibility(View.GONE);
		}else{
			holder.shanchu.setVisibility(View.VISIBLE);
		}
		
		// The checkbox is reset from the entity rather than left as the recycled view had it.
		if(listData.get(position).isIscheck())
		{
			holder.dianpucheck.setChecked(true);
		}else{
			holder.dianpucheck.setChecked( false);
		}
		
		// A null or empty img1 falls back to the moren4 drawable. Otherwise the value is appended
		// to Consts.goods_url and loaded from there.
		if(listData.get(position).getImg1()!=null && !"".equals(listData.get(position).getImg1()))
		{
			XUtilsImageUtils.display(holder.dianpitupian, Consts.goods_url+listData.get(position).getImg1());
		}else{
			holder.dianpitupian.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		}
		
		holder.dianpumingcheng.setText(listData.get(position).getProduct_Name());
		holder.guige.setText(listData.get(position).getProductType());
		// The count is a string shown exactly as stored. The minus and plus handlers later parse
		// it as an integer.
		holder.shuliang.setText(listData.get(position).getNumber());
		holder.xianzaiprice.setText("￥"+listData.get(position).getMoney());
		// For example, a jinfen value of "20" is displayed as "+20积分".
		holder.oldprice.setText("+"+listData.get(position).getJinfen()+"积分");
		
		// Listeners are reattached on every bind, which replaces those left on a recycled view.
		// Each one captures this call's final position.
		holder.shanchu.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Map<String,String>map=new HashMap<String,String>();
				map.put("Cartid", listData.get(position).getId());
				
				String url=Consts.DeleteShopCar;
				// The dialog is shown before the request and hidden in both onSuccess and onError,
				// so it closes on either outcome.
				alertDialogUtil.show();
				XUtil.Post(url, map, new MyCallBack<String>(){

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						alertDialogUtil.hide();
						try {
							JSONObject json=new JSONObject(result);
							// optString returns "" for a missing key, so a reply without "result"
							// takes the non-success branch and toasts whatever message it carries.
							String code=json.optString("result");
							String message=json.optString("message");
							if("success".equals(code))
							{
								ToastUtil.show(context, message);
								
								// The row is removed by the position captured when the listener
								// was attached, and the redraw then reflects the shorter list.
								listData.remove(position);
								notifyDataSetChanged();
								
							}else{
								ToastUtil.show(context, message);
							}
						} catch (JSONException e) {
							
							// On malformed JSON the dialog is already hidden. Only the stack trace
							// is printed, and the list is left unchanged.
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
		// A final copy of the holder so that the anonymous listeners and callbacks can reach the
		// row's views.
		final ViewHolder itemHolder=holder;
		holder.jian.setOnClickListener(new OnClickListener(){

			
			@Override
			public void onClick(View v) {
				
				// The count must be above 1 before a request is sent, so "1" goes to the toast
				// branch. A non-numeric count makes parseInt throw NumberFormatException.
				if(Integer.parseInt(listData.get(position).getNumber())>1)
				{
					Map<String,String>map=new HashMap<String,String>();
					map.put("Cartid", listData.get(position).getId());
					map.put("Product_id", listData.get(position).getProduct_id());
					
					// Takes one off the cart row (the delete icon removes the whole row).
					String url=Consts.DeleteNumber;
					alertDialogUtil.show();
					XUtil.Post(url, map, new MyCallBack<String>(){

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							alertDialogUtil.hide();
							try {
								JSONObject json=new JSONObject(result);
								String code=json.optString("result");
								String message=json.optString("message");
								if("success".equals(code))
								{
									ToastUtil.show(context, message);
									
									// The new count comes from the displayed text, for example "3"
									// becomes "2". The TextView and the entity are both updated,
									// so the redraw below shows the same value and the cart recounts its total.
									int s=Integer.parseInt(itemHolder.shuliang.getText().toString().trim());
									itemHolder.shuliang.setText((s-1)+"");
									listData.get(position).setNumber((s-1)+"");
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
				}else{
					ToastUtil.show(context, "数量不能再减少了");
				}
			}
			
		});
		holder.jia.setOnClickListener(new OnClickListener(){

			
			@Override
			public void onClick(View v) {
				Map<String,String>map=new HashMap<String,String>();
				map.put("Cartid", listData.get(position).getId());
				map.put("Product_id", listData.get(position).getProduct_id());
				
				// No upper bound is checked here, so whether an increase is allowed is left to the
				// server's reply.
				String url=Consts.AddNumber;
				alertDialogUtil.show();
				XUtil.Post(url, map, new MyCallBack<String>(){

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						alertDialogUtil.hide();
						try {
							JSONObject json=new JSONObject(result);
							String code=json.optString("result");
							String message=json.optString("message");
							if("success".equals(code))
							{
								ToastUtil.show(context, message);
								// The new count is read from the displayed text, for example "2"
								// becomes "3". Both the TextView and the entity are updated before
								// the redraw.
								int s=Integer.parseInt(itemHolder.shuliang.getText().toString().trim());
								itemHolder.shuliang.setText((s+1)+"");
								listData.get(position).setNumber((s+1)+"");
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
		holder.dianpucheck.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The new checkbox state is the opposite of the entity's flag, and the entity is
				// changed to match so later binds agree.
				if(listData.get(position).isIscheck())
				{
					itemHolder.dianpucheck.setChecked(false);
					listData.get(position).setIscheck(false);
				}else{
					itemHolder.dianpucheck.setChecked(true);
					listData.get(position).setIscheck(true);
				}
				notifyDataSetChanged();
				
				// Counts the checked rows. Inside the loop it posts MainSendEvent("4") once the
				// count so far reaches the list size, and "5" otherwise.
				int num=0;
				for(int i=0;i<listData.size();i++)
				{
					if( listData.get(i).isIscheck())
					{
						
						num=num+1;
					}
					// One event is posted per row, so with three checked rows the events are "5",
					// "5", "4". Only the last event reflects the whole list, and an empty list
					// posts nothing.
					if(num>=listData.size())
					{
						EventBus.getDefault().post(new MainSendEvent("4"));
					}else{
						EventBus.getDefault().post(new MainSendEvent("5"));
					}
				}
			}
			
		});
		return view;
	}
	static class ViewHolder
	{
		ImageView dianpitupian;
		TextView dianpumingcheng;
		TextView guige;
		TextView xianzaiprice;
		TextView oldprice;
		TextView jian;
		TextView shuliang;
		TextView jia;
		ImageView shanchu;
		CheckBox dianpucheck;
	}

}

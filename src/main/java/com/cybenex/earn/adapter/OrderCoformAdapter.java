/*
 * Binds each cart goods entity to a read-only order row showing its image, name, chosen product
 * type, points and price. The delete control that the row layout carries is always hidden.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.CarGoodsEntity;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

public class OrderCoformAdapter extends BaseAdapter {
	private Context context;
	private List<CarGoodsEntity> list;
	private int count = 0;

	public OrderCoformAdapter(Context context, List<CarGoodsEntity> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		if (list == null) {
			count = 0;
		} else {
			count = list.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goodfouse, null);
			holder = new Holder();
			holder.shopimage = (ImageView) convertView.findViewById(R.id.shopimage);
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.jifen = (TextView) convertView.findViewById(R.id.jifen);
			holder.shanchu = (TextView) convertView.findViewById(R.id.shanchu);
			holder.xuanze = (TextView) convertView.findViewById(R.id.xuanze);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Hidden on every bind, so a recycled row can never show the delete control in this list.
		holder.shanchu.setVisibility(View.GONE);
		// A null product type shows as empty text rather than keeping a recycled row's old value.
		holder.xuanze.setText(list.get(position).getProductType() == null ? "" : list.get(position).getProductType());
		// A null or empty image path uses the placeholder; any other path is loaded from the goods
		// base URL.
		if (list.get(position).getImg1() == null || "".equals(list.get(position).getImg1())) {
			holder.shopimage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
		} else {
			XUtilsImageUtils.display(holder.shopimage, Consts.goods_url + list.get(position).getImg1());
		}
		holder.shopname.setText(list.get(position).getProduct_Name());
		// Points and money are concatenated unchanged, with no empty-value fallback.
		holder.jifen.setText("+" + list.get(position).getJinfen() + "积分");
		holder.money.setText("￥" + list.get(position).getMoney());
		return convertView;
	}

	static class Holder {
		ImageView shopimage;
		TextView shopname, money, xuanze, jifen, shanchu;
	}
}

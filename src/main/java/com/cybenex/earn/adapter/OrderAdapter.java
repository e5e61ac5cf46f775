/*
 * Renders OrderEntity rows into item_order views. Each order's product lines from getProductType
 * decide the image and title, and the amount joins money and points. The state code is mapped to a
 * label, and recycled views reuse a tagged Holder.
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
import com.cybenex.earn.entity.OrderEntity;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

/**
 * 我的订单：商品订单 (item_order rows: the first line's image and name, order number, date, total
 * and state).
 */
public class OrderAdapter extends BaseAdapter {
	private Context context;
	private List<OrderEntity> list;

	public OrderAdapter(Context context, List<OrderEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * A null list counts as empty, so no row is requested before data is set.
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ordernum = (TextView) convertView.findViewById(R.id.ordernum);
			holder.riqi = (TextView) convertView.findViewById(R.id.riqi);
			holder.yuan = (TextView) convertView.findViewById(R.id.yuan);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		OrderEntity entity = list.get(position);
		// 第一件商品的图片和名称，多件时加“等N件”
		List<CarGoodsEntity> lines = entity.getProductType();
		// With no product lines the row still resets its image and name, so a recycled view never
		// shows the previous order's product.
		if (lines == null || lines.size() == 0) {
			holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
			holder.name.setText("");
		} else {
			if (lines.get(0).getImg1() == null || "".equals(lines.get(0).getImg1())) {
				holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren4));
			} else {
				XUtilsImageUtils.display(holder.image, Consts.goods_url + lines.get(0).getImg1());
			}
			// Only the first line is named: with three lines the text reads "<name> 等3件", and with
			// one line it is just the name.
			holder.name.setText(lines.get(0).getProduct_Name()
					+ (lines.size() > 1 ? " 等" + lines.size() + "件" : ""));
		}
		holder.ordernum.setText("订单编号：" + entity.getOdserNumber());
		holder.riqi.setText(entity.getAdddate());
		// For money 12.5 and jifen 30 this shows "￥12.5+30积分"; both values are concatenated as
		// received, not parsed.
		holder.yuan.setText("￥" + entity.getMoney() + "+" + entity.getJifen() + "积分");
		// States "0" to "3" map to 待支付, 已支付, 已评论 and 已取消; any other value, null included, clears
		// the label so a recycled row drops its old state.
		if ("0".equals(entity.getState())) {
			holder.state.setText("待支付");
		} else if ("1".equals(entity.getState())) {
			holder.state.setText("已支付");
		} else if ("2".equals(entity.getState())) {
			holder.state.setText("已评论");
		} else if ("3".equals(entity.getState())) {
			holder.state.setText("已取消");
		} else {
			holder.state.setText("");
		}
		return convertView;
	}

	static class Holder {
		ImageView image;
		TextView name, ordernum, riqi, yuan, state;
	}
}

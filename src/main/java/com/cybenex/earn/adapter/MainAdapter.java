/*
 * Binds each goods entity to a cell with a square image, points, price and name, using fallbacks
 * for missing image, price and name values.
 */
package com.cybenex.earn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.GoodsEntity;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

public class MainAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsEntity> list;
	private int count = 0;

	public MainAdapter(Context context, List<GoodsEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * A null list counts as empty, so the adapter can exist before any data arrives.
	 */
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

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_main, null);
			holder = new Holder();
			holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.newprice = (TextView) convertView.findViewById(R.id.newprice);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The image is made square at half of the screen width minus 40 px, e.g. a 1080 px screen
		// gives (1080 - 40) / 2 = 520 px a side. The cast requires the image's parent to be a
		// LinearLayout.
		int sc = context.getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams para1 = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
		sc = (sc - 40) / 2;
		para1.height = sc;
		para1.width = sc;
		holder.image.setLayoutParams(para1);
		// A null or empty image path shows the bundled placeholder; any other path is appended to
		// the goods base URL.
		if (!"".equals(list.get(position).getImg1()) && list.get(position).getImg1() != null) {

			XUtilsImageUtils.display(holder.image, Consts.goods_url + list.get(position).getImg1());
		} else {
			holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moren2));
		}
		// An empty points string shows as zero points.
		holder.oldprice.setText("".equals(list.get(position).getJinfen()) ? "+0积分" : "+" + list.get(position).getJinfen() + "积分");
		if (!"".equals(list.get(position).getMoney()) && list.get(position).getMoney() != null) {
			holder.newprice.setText("￥" + list.get(position).getMoney());
		} else {
			holder.newprice.setText("￥" + 0);
		}
		// The name is cleared explicitly so that a recycled cell does not keep the previous item's
		// text.
		if (!"".equals(list.get(position).getProduct_Name()) && list.get(position).getProduct_Name() != null) {
			holder.name.setText(list.get(position).getProduct_Name());
		} else {
			holder.name.setText("");
		}
		return convertView;
	}

	static class Holder {
		TextView oldprice, newprice, name;
		ImageView image;
	}

}

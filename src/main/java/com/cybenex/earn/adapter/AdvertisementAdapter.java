/*
 * Pager adapter for a banner carousel: each page is a caller-supplied view from views, paired by
 * index with a Banner in advertiseArray. instantiateItem adds the page and loads its image,
 * choosing the base URL by come ("shouye" or "shangjia"), and destroyItem removes that view again.
 * The page count follows views, not the banner list.
 */
package com.cybenex.earn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cybenex.earn.R;
import com.cybenex.earn.entity.Banner;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.XUtilsImageUtils;

import java.util.List;

/**
 * 广告
 * 
 */
public class AdvertisementAdapter extends PagerAdapter {

	public AdvertisementAdapter() {
		super();
	}

	private List<View> views;
	private Context context;

	/**
	 * Read at the same index as views; a shorter list throws inside instantiateItem, and the
	 * exception is only logged.
	 */
	List<Banner> advertiseArray;

	private String come;

	public AdvertisementAdapter(Context context, List<View> views,
			List<Banner> advertiseArray, String come) {
		super();
		this.context = context;
		this.views = views;
		this.advertiseArray = advertiseArray;
		this.come = come;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, final int position) {

		((ViewPager) container).addView(views.get(position), 0);

		// The page is already added above, so a failure below still leaves it in the pager,
		// without an image.
		View view = views.get(position);
		// 得到网络图片的URL
		try {
			String head_img = advertiseArray.get(position).getImg();
			ImageView ivAdvertise = (ImageView) view
					.findViewById(R.id.ivAdvertise);
			// Any other come value leaves url empty.
			String url = "";
			if ("shouye".equals(come)) {
				url = Consts.ShouYeBanner_url + head_img;
			}else if ("shangjia".equals(come)) {
				url = Consts.MerchantImage_url + head_img;
			}
			// 判断是否有图片
			if (!"".equals(head_img) && head_img != null) {
				XUtilsImageUtils.display(ivAdvertise, url);
			} else {
				ivAdvertise.setImageDrawable(ContextCompat.getDrawable(context,
						R.drawable.moren4));
			}

			ivAdvertise.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("ShowToast")
				@Override
				public void onClick(View arg0) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same view is returned as the page key, which fits the identity check in
		// isViewFromObject.
		return views.get(position);
	}
}

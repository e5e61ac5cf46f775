/*
 * Builds a banner carousel: initView inflates the pager layout, adds one page view and one dot per
 * banner, then wires AdvertisementAdapter and this page listener. Auto-advance follows the
 * returned view being attached to a window: attaching posts the turn runnable on the main looper,
 * detaching removes it. The running flag, the handler and the views list are shared by start, stop
 * and turn, and turn posts itself again only while running stays true.
 */
package com.cybenex.earn.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybenex.earn.R;
import com.cybenex.earn.adapter.AdvertisementAdapter;
import com.cybenex.earn.entity.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：one page per banner (layout_ad_item_fitxy or _fitcenter) in layout_ad_play's pager,
 * a dot per page under it (layout_ad_dot), and a turn to the next page every given interval
 * while the view is on screen. The pages go to AdvertisementAdapter with the banners.
 */
public class Advertisements implements ViewPager.OnPageChangeListener {

	private Context context;
	private boolean fitXY;
	private LayoutInflater inflater;
	private int timeInterval;// 轮播间隔（毫秒）
	private String come;

	private ViewPager vpAdvertise;
	private List<View> views = new ArrayList<View>();
	private List<View> dots = new ArrayList<View>();
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keeps start from posting turn a second time when the view is attached again, and ends the
	 * reposting loop once stop has run.
	 */
	private boolean running = false;

	private Runnable turn = new Runnable() {
		@Override
		public void run() {
			// With one page or none nothing turns; with 3 pages, index 2 moves to (2 + 1) % 3 = 0.
			if (running && views.size() > 1) {
				// 到最后一页后回到第一页
				vpAdvertise.setCurrentItem((vpAdvertise.getCurrentItem() + 1) % views.size());
				handler.postDelayed(turn, timeInterval);
			}
		}
	};

	public Advertisements(Context context, boolean fitXY, LayoutInflater inflater, int timeInterval,
			String come) {
		this.context = context;
		this.fitXY = fitXY;
		this.inflater = inflater;
		this.timeInterval = timeInterval;
		this.come = come;
	}

	public View initView(List<Banner> advertiseArray) {
		// A null list is treated as empty: no pages and no dots, so start never begins turning.
		List<Banner> banners = advertiseArray == null ? new ArrayList<Banner>() : advertiseArray;
		View view = inflater.inflate(R.layout.layout_ad_play, null);
		vpAdvertise = (ViewPager) view.findViewById(R.id.vpAdvertise);
		// layout_ad_play: the pager first, the row of dots second
		LinearLayout llDots = (LinearLayout) ((ViewGroup) view).getChildAt(1);
		for (int i = 0; i < banners.size(); i++) {
			views.add(inflater.inflate(fitXY ? R.layout.layout_ad_item_fitxy
					: R.layout.layout_ad_item_fitcenter, null));
			View dot = inflater.inflate(R.layout.layout_ad_dot, llDots, false);
			// Only the first dot starts selected, matching page 0 shown first.
			dot.setSelected(i == 0);
			llDots.addView(dot);
			dots.add(dot);
		}
		vpAdvertise.setAdapter(new AdvertisementAdapter(context, views, banners, come));
		vpAdvertise.addOnPageChangeListener(this);
		// 只在显示时轮播，离开界面（如 onStart 清空 ad_ll）后停止
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				start();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				stop();
			}
		});
		return view;
	}

	private void start() {
		// Needs at least two pages and a positive interval; otherwise nothing is posted.
		if (!running && views.size() > 1 && timeInterval > 0) {
			running = true;
			handler.postDelayed(turn, timeInterval);
		}
	}

	private void stop() {
		running = false;
		// removeCallbacks drops a turn still pending, so no page changes after detach.
		handler.removeCallbacks(turn);
	}

	@Override
	public void onPageSelected(int position) {
		// Exactly one dot, the one at the shown page's index, stays selected.
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

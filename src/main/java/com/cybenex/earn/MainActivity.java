package com.cybenex.earn;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.fragment.HomeFragment;
import com.cybenex.earn.fragment.MalleFragment;
import com.cybenex.earn.fragment.MineFragment;
import com.cybenex.earn.fragment.NearFragment;
import com.cybenex.earn.fragment.PayFragment;

/**
 * The tab host: Home, Near (附近), Pay (买单), Mall (商城) and Mine (我的). The five fragments are
 * added once, after ToolApplication has filled the Near filter lists, and then only shown or
 * hidden. Extra "come": "sousuo" opens the Near tab, "GoodsDetail" the Mall tab, also when the
 * activity is already open.
 */
public class MainActivity extends Activity {

	private static final int[] TAB_IDS = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };

	private RadioGroup group;
	private Fragment[] fragments;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		selectFromIntent(getIntent());
		ToolApplication.whenFiltersLoaded(new Runnable() {

			@Override
			public void run() {
				addFragments();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectFromIntent(intent);
	}

	private void selectFromIntent(Intent intent) {
		String come = intent == null ? null : intent.getStringExtra("come");
		if ("sousuo".equals(come)) {
			group.check(R.id.tab2);
		} else if ("GoodsDetail".equals(come)) {
			group.check(R.id.tab4);
		}
	}

	/**
	 * Adds the five fragments once (or picks up the ones restored after a re-creation), showing
	 * only the checked tab.
	 */
	private void addFragments() {
		if (fragments != null || isFinishing() || isDestroyed()) {
			return;
		}
		FragmentManager manager = getFragmentManager();
		Fragment[] all = new Fragment[TAB_IDS.length];
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < all.length; i++) {
			all[i] = manager.findFragmentByTag("tab" + (i + 1));
			if (all[i] == null) {
				all[i] = newFragment(i);
				transaction.add(R.id.content, all[i], "tab" + (i + 1));
			}
			if (i == current) {
				transaction.show(all[i]);
			} else {
				transaction.hide(all[i]);
			}
		}
		transaction.commitAllowingStateLoss();
		fragments = all;
	}

	private Fragment newFragment(int index) {
		switch (index) {
		case 0:
			return new HomeFragment();
		case 1:
			return new NearFragment();
		case 2:
			return new PayFragment();
		case 3:
			return new MalleFragment();
		default:
			return new MineFragment();
		}
	}

	private void showTab(int index) {
		current = index;
		if (fragments == null || isFinishing() || isDestroyed()) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commitAllowingStateLoss();
	}
}

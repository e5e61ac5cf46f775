/*
 * Downloads the full city list once into allcity and derives showcity from it with filter().
 * filter runs on every edit of the search box and again after the download. The adapter and the
 * letter bar both read showcity, so filter rebuilds both together, and a row tap returns the
 * showcity entry at that position. The row headings and the letter bar compare each city only with
 * its neighbour, so they group correctly only when the server sends cities ordered by letter.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择: every city by its initial letter, with a filter box and a letter bar. A tap returns
 * "cityname" and "cityid".
 */
public class CityActivity extends Activity {

	private ImageView back;
	private EditText filter_edit;
	private ListView country_lvcountry;
	private TextView dialog;
	private LinearLayout sidrbar;
	private AlertDialogUtil alertDialogUtil;
	private List<City> allcity = new ArrayList<City>();// 所有城市
	/**
	 * Keeps allcity's order; row positions, letter-bar targets and the click handler all index
	 * this list.
	 */
	private List<City> showcity = new ArrayList<City>();// 筛选后的城市
	private CityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		alertDialogUtil = new AlertDialogUtil(this);
		// init must run first because gate's callback calls filter, which uses adapter and
		// sidrbar.
		init();
		gate();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog = (TextView) findViewById(R.id.dialog);
		sidrbar = (LinearLayout) findViewById(R.id.sidrbar);
		country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
		adapter = new CityAdapter();
		country_lvcountry.setAdapter(adapter);
		country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes showcity, so a tap in a filtered list returns the city that
				// was shown.
				City city = showcity.get(position);
				Intent intent = new Intent();
				intent.putExtra("cityname", city.name);
				intent.putExtra("cityid", city.id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		filter_edit = (EditText) findViewById(R.id.filter_edit);
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString().trim());
			}
		});
	}

	/**
	 * 获取城市列表
	 */
	private void gate() {
		// The list request sends no parameters.
		Map<String, String> map = new HashMap<String, String>();
		alertDialogUtil.show();
		XUtil.Post(Consts.CityList_url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("success".equals(jsonObject.optString("result"))) {
						JSONArray jsonArr = jsonObject.getJSONArray("info");
						// Cleared before refilling so a repeated load does not add the cities
						// twice.
						allcity.clear();
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject json = jsonArr.getJSONObject(i);
							City city = new City();
							city.id = json.optString("id");
							city.name = json.optString("areaname");
							// Upper-cased so neighbours compare equal and a typed letter can match
							// ignoring case.
							city.letter = json.optString("letter").toUpperCase();
							allcity.add(city);
						}
						// Reapplies whatever was typed while the list was loading.
						filter(filter_edit.getText().toString().trim());
					} else {
						ToastUtil.show(CityActivity.this, jsonObject.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(CityActivity.this, R.string.http);
			}
		});
	}

	/**
	 * Shows the cities whose name holds the text or whose letter is the text, and rebuilds the
	 * letter bar.
	 */
	private void filter(String text) {
		showcity.clear();
		for (City city : allcity) {
			// Empty text keeps every city. Otherwise a city stays if its name contains the text
			// (case-sensitive) or its letter equals the text ignoring case; "b" keeps every "B"
			// city plus any name containing "b".
			if ("".equals(text) || city.name.contains(text) || city.letter.equalsIgnoreCase(text)) {
				showcity.add(city);
			}
		}
		adapter.notifyDataSetChanged();
		// The bar is rebuilt from scratch on each filter, so its buttons always match showcity.
		sidrbar.removeAllViews();
		String last = null;
		for (int i = 0; i < showcity.size(); i++) {
			final String letter = showcity.get(i).letter;
			// Only the first city of a run adds a button. For letters A, A, B this gives A→0 and
			// B→2, and a letter that appears again after a gap gets a second button.
			if (letter.equals(last)) {
				continue;
			}
			last = letter;
			// A final copy of the run's first row, for the click listener.
			final int first = i;
			TextView tv = new TextView(this);
			tv.setText(letter);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(8, 4, 8, 4);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setText(letter);
					dialog.setVisibility(View.VISIBLE);
					// The letter popup hides after 500 ms, and each tap posts its own hide.
					dialog.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.setVisibility(View.GONE);
						}
					}, 500);
					// Scrolls the list so the run's first city is at the top.
					country_lvcountry.setSelection(first);
				}
			});
			sidrbar.addView(tv);
		}
	}

	static class City {
		/**
		 * Empty defaults keep the contains and equals calls in filter off null.
		 */
		String id = "";
		String name = "";
		String letter = "";
	}

	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showcity.size();
		}

		@Override
		public Object getItem(int position) {
			return showcity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CityActivity.this).inflate(R.layout.item_city, null);
			}
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			City city = showcity.get(position);
			// The letter heads the first city of each letter.
			if (position == 0 || !city.letter.equals(showcity.get(position - 1).letter)) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(city.letter);
			} else {
				// Recycled rows may still show a heading, so it is hidden explicitly when the
				// letter repeats.
				catalog.setVisibility(View.GONE);
			}
			title.setText(city.name);
			return convertView;
		}
	}
}

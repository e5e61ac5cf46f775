package com.cybenex.earn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.earn.util.ToastUtil;

/**
 * 商家位置: the merchant's name, address and position from the extras "jingdu" (longitude),
 * "weidu" (latitude), "name" and "address". The view "map" shows the position as text, and a tap
 * on it hands the position to the system's map app.
 */
public class MapLocationActivity extends Activity {

	private ImageView back;
	private TextView title;
	private TextView map;
	private String jingdu = "", weidu = "", name = "", address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		jingdu = text(getIntent().getStringExtra("jingdu"));
		weidu = text(getIntent().getStringExtra("weidu"));
		name = text(getIntent().getStringExtra("name"));
		address = text(getIntent().getStringExtra("address"));
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(name);
		map = (TextView) findViewById(R.id.map);
		if (known()) {
			map.setText(name + "\n" + address + "\n经度：" + jingdu + "  纬度：" + weidu + "\n点击打开地图导航");
			map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// geo:纬度,经度?q=纬度,经度(名称)
					Uri uri = Uri.parse("geo:" + weidu + "," + jingdu + "?q=" + weidu + ","
							+ jingdu + "(" + Uri.encode(name) + ")");
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						ToastUtil.show(MapLocationActivity.this, "未找到地图应用");
					}
				}
			});
		} else {
			map.setText(name + "\n" + address + "\n暂无位置信息");
		}
	}

	private static String text(String s) {
		return s == null || "null".equals(s) ? "" : s;
	}

	/**
	 * "", "0" and "0.0" mean the position is unknown.
	 */
	private boolean known() {
		try {
			return Double.parseDouble(jingdu) != 0 || Double.parseDouble(weidu) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

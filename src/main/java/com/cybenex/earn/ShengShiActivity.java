/*
 * Walks the user through a three-step area choice and returns the full pick to its own caller.
 * Each row launches a picker for result: province with request code 41, city with 42 passing the
 * province id as "yijiid", and district with 43 passing the city id as "erjiid". onActivityResult
 * stores each returned name and id in the level fields. The city and district rows refuse to open,
 * showing a prompt dialog instead, until the levels before them are set. Once a district comes
 * back, all three ids and names are sent back and the screen closes.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 选择区域
 */
public class ShengShiActivity extends Activity {
	private RelativeLayout primary_classification, secondary_classification,
			three_classification;
	private TextView levelone, leveltwo, levelthree;
	/**
	 * This field is only written before each launch. onActivityResult routes on its own parameter
	 * of the same name, which shadows it.
	 */
	private int requestCode;
	private ImageView back_image;
	/**
	 * Each *cla field holds an id and each *text field the matching name. "" means that level is
	 * not chosen yet, and the click handlers test for exactly that value.
	 */
	private String levelonecla = "", levelonetext = "", leveltwocla = "",
			leveltwotext = "", levelthreecla = "", levelthreetext = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_classification);
		selectview();
	}

	/**
	 * 初始化控件
	 */
	private void selectview() {
		levelone = (TextView) findViewById(R.id.levelone);
		leveltwo = (TextView) findViewById(R.id.leveltwo);
		levelthree = (TextView) findViewById(R.id.levelthree);
		back_image = (ImageView) findViewById(R.id.back);
		primary_classification = (RelativeLayout) findViewById(R.id.primary_classification);
		secondary_classification = (RelativeLayout) findViewById(R.id.secondary_classification);
		three_classification = (RelativeLayout) findViewById(R.id.three_classification);

		back_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShengShiActivity.this.finish();
			}
		});
		// 点击选择省
		primary_classification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						PrimaryClassificationActivity.class);
				requestCode = 41;
				startActivityForResult(intent, requestCode);
			}
		});
		// 点击选择市
		secondary_classification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("".equals(levelonecla)) {
					final AlertDialog dlg = new AlertDialog.Builder(
							ShengShiActivity.this).create();
					View view = LayoutInflater.from(ShengShiActivity.this)
							.inflate(R.layout.dialog_prompt, null);
					// The prompt layout is inflated twice. The copy given to setView is replaced
					// once show() has built the window, and the later setContentView puts in the
					// copy whose title and button are wired below.
					dlg.setView(getLayoutInflater().inflate(
							R.layout.dialog_prompt, null));
					dlg.show();
					dlg.getWindow().setContentView(view);
					TextView titlename = (TextView) view
							.findViewById(R.id.titlename);
					TextView queding = (TextView) view
							.findViewById(R.id.queding);
					titlename.setText("请先选择省");

					queding.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
						}
					});
				} else {
					Intent intent = new Intent(getApplicationContext(),
							SecondaryClassificationActivity.class);
					intent.putExtra("yijiid", levelonecla);
					requestCode = 42;
					startActivityForResult(intent, requestCode);
				}
			}
		});
		// 点击选择区
		three_classification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The district list is keyed by the city id, so it opens only when both a province
				// id and a city id are set; otherwise the same prompt asks for a city first.
				if (!"".equals(levelonecla) && !"".equals(leveltwocla)) {
					Intent intent = new Intent(getApplicationContext(),
							ThreeClassificationActivity.class);
					intent.putExtra("erjiid", leveltwocla);
					requestCode = 43;
					startActivityForResult(intent, requestCode);
				} else {
					final AlertDialog dlg = new AlertDialog.Builder(
							ShengShiActivity.this).create();
					View view = LayoutInflater.from(ShengShiActivity.this)
							.inflate(R.layout.dialog_prompt, null);
					dlg.setView(getLayoutInflater().inflate(
							R.layout.dialog_prompt, null));
					dlg.show();
					dlg.getWindow().setContentView(view);
					TextView titlename = (TextView) view
							.findViewById(R.id.titlename);
					TextView queding = (TextView) view
							.findViewById(R.id.queding);
					titlename.setText("请先选择市");

					queding.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 41) {
			// A picker that finishes without data, for example through its back button, resets the
			// label to the prompt but keeps the stored id and name.
			if (data == null) {
				levelone.setText("请选择省");
			} else {
				// Picking another province drops the earlier city, which belongs to the old one.
				if (!levelonecla.equals(data.getStringExtra("yijiid"))) {
					leveltwocla = "";
					leveltwo.setText("请选择市");
				}
				levelonetext = data.getStringExtra("yiji");
				levelone.setText(levelonetext);
				// The id is stored last, so the comparison above still sees the previous province.
				// A reply with no "yijiid" extra also counts as a change and clears the city.
				levelonecla = data.getStringExtra("yijiid");
			}

		} else if (requestCode == 42) {
			// As with the province, a null reply only restores the label and leaves leveltwocla as
			// it was.
			if (data == null) {
				leveltwo.setText("请选择市");
			} else {
				leveltwotext = data.getStringExtra("erji");
				leveltwo.setText(leveltwotext);
				leveltwocla = data.getStringExtra("erjiid");
			}

		} else if (requestCode == 43) {
			if (data == null) {
				levelthree.setText("请选择区");
			} else {
				levelthreetext = data.getStringExtra("sanji");
				levelthree.setText(levelthreetext);
				levelthreecla = data.getStringExtra("sanjiid");
				Intent mIntent = new Intent();
				mIntent.putExtra("shengid", levelonecla);
				mIntent.putExtra("shiid", leveltwocla);
				mIntent.putExtra("quid", levelthreecla);
				mIntent.putExtra("shengname", levelonetext);
				mIntent.putExtra("shiname", leveltwotext);
				mIntent.putExtra("quname", levelthreetext);
				// The district picker's result code is forwarded unchanged, together with all
				// three ids and names.
				setResult(resultCode, mIntent);
				finish();
			}
		}
	}
}

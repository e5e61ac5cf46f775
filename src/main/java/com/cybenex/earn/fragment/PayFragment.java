/*
 * Collects a spending amount and a chosen merchant and passes them to the payment screen. Tapping
 * the merchant field opens ChoiceCityActivity with code 42, and its result fills the merchant name
 * and id. The finish button sends logged-out users to LoginActivity; otherwise it requires a
 * non-empty amount and merchant label before starting SelectPayActivity with "money" and "id".
 */
package com.cybenex.earn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.earn.ChoiceCityActivity;
import com.cybenex.earn.LoginActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.SelectPayActivity;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.util.ToastUtil;

/**
 * 支付切换界面
 */
public class PayFragment extends BaseFragment {
	private View view;
	private EditText jine;// 消费金额
	private TextView shangjia;// 选择的商家
	private TextView wancheng;// 支付完成
	private int requestCode;
	private String shangjiastr = "";// 选择的商家名字
	/**
	 * Sent as "id" to SelectPayActivity; stays "" until a merchant is picked.
	 */
	private String shangjiaid = "";// 商家id
	private RelativeLayout choice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		view = inflater.inflate(R.layout.fragment_pay, container, false);
		init();
		return view;
	}

	private void init() {
		jine = (EditText) view.findViewById(R.id.jine);
		shangjia = (TextView) view.findViewById(R.id.shangjia);
		wancheng = (TextView) view.findViewById(R.id.wancheng);
		choice = (RelativeLayout) view.findViewById(R.id.choice);



		shangjia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到选择商家界面
				Intent intent = new Intent(getActivity(),
						ChoiceCityActivity.class);
				requestCode = 42;
				startActivityForResult(intent, requestCode);

			}
		});

		wancheng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ToolApplication.checkUserLogin()) {
					Intent intent = new Intent(getActivity(),
							SelectPayActivity.class);
					// Amount is checked before the merchant, and it is passed on as trimmed text
					// without being parsed.
					if ("".equals(jine.getText().toString().trim())) {
						ToastUtil.show(getActivity(), "请输入消费金额");
					} else if ("".equals(shangjia.getText().toString().trim())) {
						ToastUtil.show(getActivity(), "请选择商家");
					} else {
						intent.putExtra("money", jine.getText().toString()
								.trim());
						intent.putExtra("id", shangjiaid);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	// 监听从子Activity回来的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 42) {
			// A cancelled pick clears the label, so the finish button then asks for a merchant
			// again.
			if (data == null) {
				shangjia.setText("");
			} else {
				shangjiastr = data.getStringExtra("shangjianame");
				shangjiaid = data.getStringExtra("shangjiaid");
				shangjia.setText(shangjiastr);
			}
		}
	}

}

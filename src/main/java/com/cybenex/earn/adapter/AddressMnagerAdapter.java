/*
 * List adapter for the user's saved addresses, one row per Addresses entry in listData, which is
 * the caller's list object rather than a copy. Each row shows name, phone and address plus detail,
 * and its radio button is checked when the entry's state parses to 1. getView binds a row, and
 * listen attaches three actions: edit opens Public_Address_Activity with the entry's fields,
 * delete asks for confirmation and posts to Consts.deleteaddress, and tapping a non-default radio
 * posts to Consts.ChangeAddress. A successful reply changes listData in memory and calls
 * notifyDataSetChanged, so rows redraw without fetching again.
 */
package com.cybenex.earn.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.earn.Public_Address_Activity;
import com.cybenex.earn.R;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.Addresses;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理 LISTVIEW 控制器
 * 
 */
public class AddressMnagerAdapter extends BaseAdapter {
	private List<Addresses> listData = new ArrayList<Addresses>();
	private Context context;

	/**
	 * Written on each getView call; it holds the state of the row bound most recently.
	 */
	private int isDefault = 0;
	/**
	 * One loading dialog shared by the delete and set-default requests.
	 */
	private AlertDialogUtil alertDialogUtil;

	private RadioButton rb;

	public AddressMnagerAdapter(Context context, List<Addresses> list) {
		super();
		this.context = context;
		this.listData = list;
		alertDialogUtil = new AlertDialogUtil(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an entry is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;

		// A row's holder is built only when its view is first inflated; recycled views get it back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dizhimanager, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.xuanzemorendizhi = (RadioButton) convertView
					.findViewById(R.id.xuanzemorendizhi);
			holder.shanchu = (LinearLayout) convertView
					.findViewById(R.id.shanchu);
			holder.binaji = (LinearLayout) convertView.findViewById(R.id.binaji);

			rb = holder.xuanzemorendizhi;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set again because a recycled view still shows the previous row's values.
		Addresses entity = (Addresses) getItem(position);
		holder.name.setText(entity.getName());
		holder.phone.setText(entity.getTel());
		holder.content.setText(entity.getAddress() + entity.getDetail());
		// State is stored as a string: "1" checks the radio, "0" or any other number clears it.
		isDefault = Integer.valueOf(listData.get(position).getState());
		if (isDefault == 1) {
			holder.xuanzemorendizhi.setChecked(true);
		} else {

			// Needed because a recycled radio button keeps its earlier checked state.
			holder.xuanzemorendizhi.setChecked(false);
		}

		// Listeners are attached again on every bind, so they capture this position and not a
		// recycled row's old one.
		listen(holder, position);

		return convertView;
	}

	private void listen(ViewHolder holder, final int position) {
		// 编辑
		holder.binaji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, Public_Address_Activity.class);
				// Sends every field of the entry as string extras, plus kinds; this adapter does
				// not change listData after an edit.
				it.putExtra("kinds", "xiugai");
				it.putExtra("Name", listData.get(position).getName());
				it.putExtra("Tel", listData.get(position).getTel());
				it.putExtra("Address", listData.get(position).getAddress());
				it.putExtra("Detail", listData.get(position).getDetail());
				it.putExtra("State", listData.get(position).getState());
				it.putExtra("Addressid", listData.get(position).getId());
				context.startActivity(it);
			}
		});

		holder.shanchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog dlg2 = new AlertDialog.Builder(context).create();
				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_shanchu, null);
				dlg2.setView(((Activity) context).getLayoutInflater().inflate(
						R.layout.dialog_shanchu, null));
				dlg2.show();
				// The title and buttons are looked up in view, the layout set here as the window
				// content.
				dlg2.getWindow().setContentView(view);
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText("确认删除？");
				TextView queding = (TextView) view.findViewById(R.id.queding);
				TextView quxiao = (TextView) view.findViewById(R.id.quxiao);
				quxiao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg2.dismiss();
					}
				});

				queding.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the request; nothing is sent unless the user
						// confirms.
						dlg2.dismiss();
						deleteAddress(position);
					}
				});
			}
		});

		holder.xuanzemorendizhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-default entry sends a request; tapping the current default does
				// nothing.
				int kind = Integer.valueOf(listData.get(position).getState());
				if (kind == 0) {
					setDefaultAddress(position);
					// Rebinds from listData, where the state is still "0", so the tapped radio
					// goes back to unchecked until the server confirms.
					notifyDataSetChanged();
				}
			}
		});
	}

	/** 删除地址 */
	private void deleteAddress(final int position) {
		Map<String, String> map = new HashMap<String, String>();
		// The id is read by position when the request is made.
		map.put("Addressid", listData.get(position).getId());
		String url = Consts.deleteaddress;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Unlike optString, getString throws JSONException when a key is missing; that
					// is only logged, so no toast appears.
					String result1 = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result1)) {
						// Every later row moves up one position; notifyDataSetChanged rebinds them
						// with their new indexes.
						listData.remove(position);
						notifyDataSetChanged();
					} else {

						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(context, R.string.http);
			}
		});
	}

	private void setDefaultAddress(final int position) {
		Map<String, String> map = new HashMap<String, String>();

		// Sends the whole entry with State forced to "1", together with the logged-in user's id.
		map.put("userid", ToolApplication.getLoginUser().getUsers_id());
		map.put("Addressid", listData.get(position).getId());
		map.put("Name", listData.get(position).getName());
		map.put("Tel", listData.get(position).getTel());
		map.put("Address", listData.get(position).getAddress());
		map.put("Detail", listData.get(position).getDetail());
		map.put("State", "1");
		String url = Consts.ChangeAddress;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String result1 = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result1)) {
						ToastUtil.show(context, message);
						// Clears every entry and then marks one, so exactly one stays default:
						// states 1,0,0 after tapping index 2 become 0,0,1.
						for (int i = 0; i < listData.size(); i++) {
							listData.get(i).setState("0");
						}

						listData.get(position).setState("1");
						notifyDataSetChanged();
					} else {

						ToastUtil.show(context, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(context, R.string.http);
			}
		});
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView name;
		TextView phone;
		TextView content;
		RadioButton xuanzemorendizhi;
		LinearLayout shanchu, binaji;
	}

}

/*
 * A two-level category browser: top-level categories fill the left list and the children of the
 * chosen one fill the right grid. Top-level entries are cached on ToolApplication. onCreate shows
 * the cache when it is non-empty, and otherwise loads the entries from Consts.YijiFenLei and
 * stores them there. Children are fetched from the same URL with a parentid parameter and attached
 * to the cached entry, so a later visit to that entry reuses them. A search action on the keyboard
 * opens GoodListActivity with the trimmed text under "guanjianzi".
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cybenex.earn.adapter.ErjiAdapter;
import com.cybenex.earn.adapter.YijifenleiAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.ErjiFenleiEntity;
import com.cybenex.earn.entity.ErjiUtilEntity;
import com.cybenex.earn.entity.YijiFenleiEntity;
import com.cybenex.earn.entity.YijiUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenleiActivity extends Activity {

	private ImageView back;
	private EditText sousuo;
	private ListView listone;
	private GridView listtwo;
	private View view;
	private YijiUtilEntity yijiUtilEntity;
	private ErjiUtilEntity erjiUtilEntity;
	private AlertDialogUtil alertDialogUtil;
	/**
	 * The row highlighted by the last click, kept so the next click can restore its default look;
	 * it starts null, so the first click only highlights.
	 */
	private TextView lastTextView;
	private List<ErjiFenleiEntity> erjiList;
	/**
	 * Set from the cache in onCreate, or from the response before it is stored in the cache;
	 * positions in it must line up with the cache.
	 */
	private List<YijiFenleiEntity> yijiList;
	private ErjiAdapter erjiAdapter;
	private YijifenleiAdapter yijifenleiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenlei);
		alertDialogUtil = new AlertDialogUtil(this);
		initView();
		// An empty cache triggers the network load. Otherwise the cached entries are shown, and
		// entry 0 gets its children either from the cache or from a request.
		if (ToolApplication.getFenleilist().size() < 1) {
			loadYijiFenlei();
		} else {
			yijiList = ToolApplication.getFenleilist();
			yijifenleiAdapter = new YijifenleiAdapter(this, yijiList);
			listone.setAdapter(yijifenleiAdapter);
			// Index 0 exists here because the size check above passed.
			if (ToolApplication.getFenleilist().get(0).getErji().size() < 1) {
				shuju(yijiList.get(0).getId(), 0);
			} else {
				erjiAdapter = new ErjiAdapter(this, ToolApplication
						.getFenleilist().get(0).getErji());
				listtwo.setAdapter(erjiAdapter);
			}
		}
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FenleiActivity.this.finish();
			}
		});
		sousuo = (EditText) findViewById(R.id.sousuo);
		sousuo.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean issearch = false;
				// Only the search action is consumed; for any other action this returns false and
				// the editor handles it as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) sousuo
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					issearch = true;
					Intent intent = new Intent();
					intent.setClass(FenleiActivity.this, GoodListActivity.class);
					intent.putExtra("guanjianzi", sousuo.getText().toString()
							.trim());
					startActivity(intent);
				}
				return issearch;
			}
		});
		listone = (ListView) findViewById(R.id.listone);
		listtwo = (GridView) findViewById(R.id.listtwo);
		listone.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 设置item自动滚动到顶部position,顶部距离，滚动时间
				listone.smoothScrollToPositionFromTop(position, 0, 100);
				// For example, clicking row 2 after row 0 resets row 0 to sele1 and #4C4C4C, then
				// paints row 2 with sele and #FE581A.
				if (lastTextView != null) {
					lastTextView.setBackgroundResource(R.drawable.sele1);
					lastTextView.setTextColor(Color.parseColor("#4C4C4C"));
				}
				view.setBackgroundResource(R.drawable.sele);
				((TextView) view).setTextColor(Color.parseColor("#FE581A"));
				// The adapter is told the selected position along with the direct restyling of the
				// clicked view.
				yijifenleiAdapter.setSelectPos(position);
				lastTextView = (TextView) view;
				// This reads the cache but fetches by yijiList's id, so both lists must hold the
				// same entries in the same order.
				if (ToolApplication.getFenleilist().get(position).getErji()
						.size() < 1) {
					shuju(yijiList.get(position).getId(), position);
				} else {
					erjiAdapter = new ErjiAdapter(FenleiActivity.this,
							ToolApplication.getFenleilist().get(position)
									.getErji());
					listtwo.setAdapter(erjiAdapter);
				}
			}
		});
	}

	// 分类2的数据
	private void shuju(String yijiid, final int pos) {
		// Posts parentid to the top-level URL. On a "success" result it caches the children at pos
		// and shows them in the grid. Any other result shows the server's message, and a network
		// error shows the R.string.http toast. The loading dialog is hidden on every path.
		Map<String, String> map = new HashMap<String, String>();
		map.put("parentid", yijiid);
		String url = Consts.YijiFenLei;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(FenleiActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				erjiUtilEntity = GsonUtils
						.json2Bean(result, ErjiUtilEntity.class);
				// Only the exact string "success" counts as success.
				if ("success".equals(erjiUtilEntity.getResult())) {
					erjiList = erjiUtilEntity.getInfo();
					// Writing the children back into the shared cache lets later clicks on this
					// entry skip the request. pos must index the same list that yijiList came
					// from.
					ToolApplication.getFenleilist().get(pos)
							.setErji(erjiList);
					erjiAdapter = new ErjiAdapter(FenleiActivity.this, erjiList);
					// A new adapter is built for each response instead of updating the old one, so
					// the grid always shows the latest children.
					listtwo.setAdapter(erjiAdapter);
				} else {
					ToastUtil.show(FenleiActivity.this,
							erjiUtilEntity.getMessage());
				}
				alertDialogUtil.hide();
			}
		});
	}

	// 数据是一级分类
	private void loadYijiFenlei() {
		// The map is left empty on purpose: the missing parentid is the only difference from the
		// request in shuju.
		Map<String, String> map = new HashMap<String, String>();
		String url = Consts.YijiFenLei;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				ToastUtil.show(FenleiActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				yijiUtilEntity = GsonUtils
						.json2Bean(result, YijiUtilEntity.class);
				if ("success".equals(yijiUtilEntity.getResult())) {
					yijiList = yijiUtilEntity.getInfo();
					// Storing the list makes later openings of this screen skip this request.
					ToolApplication.setFenleilist(yijiList);
					yijifenleiAdapter = new YijifenleiAdapter(
							FenleiActivity.this, yijiList);
					listone.setAdapter(yijifenleiAdapter);
					// With no entries, no children request is made and the grid stays empty.
					if (yijiList.size() > 0) {
						// Children of entry 0 are loaded right away, so the grid is filled without
						// a click.
						shuju(yijiList.get(0).getId(), 0);
					}
				} else {
					ToastUtil.show(FenleiActivity.this,
							yijiUtilEntity.getMessage());
				}
				alertDialogUtil.hide();
			}
		});
	}
}

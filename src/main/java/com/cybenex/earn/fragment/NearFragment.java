/*
 * Shows a paged, pull-to-refresh list of merchants for one city, narrowed by three dropdown tabs
 * (area, category, sort) and a search box, and opens a merchant's detail on tap. City and
 * coordinates come from ToolApplication at creation. initView wires the widgets, left() loads the
 * area options asynchronously, and inshuju() builds two queued tasks: item1 reloads page 1 and
 * item2 appends the next page. Both call geat(), which posts the city, coordinates, filter ids and
 * search text and leaves the page in velist. Each task's update() then moves velist into
 * allvelist, which the adapter shows; picking a city or filter, and every onStart, reruns item1.
 */
package com.cybenex.earn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.CityActivity;
import com.cybenex.earn.MerchantDetailctivity;
import com.cybenex.earn.R;
import com.cybenex.earn.adapter.ShopListAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.entity.PublicjiekouModel;
import com.cybenex.earn.popwindow.ExpandTabView;
import com.cybenex.earn.popwindow.LeftFilterView;
import com.cybenex.earn.popwindow.MiddleFilterView;
import com.cybenex.earn.popwindow.RightFilterListView;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.Publicjiekou;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.WebUtitle;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearFragment extends BaseFragment {
	private View view;
	/**
	 * Set to 41 before CityActivity is started; onActivityResult checks the code it is passed, not
	 * this field.
	 */
	private int requestCode;
	/**
	 * Current page; item1 resets it to 1, item2 raises it before fetching and lowers it again if
	 * the fetch throws.
	 */
	private int pagenumlook = 1; // 页数
	private TextView cityname;
	private EditText sousuo;
	private ImageView fenxiang;

	private LinearLayout cityly;
	/**
	 * Sent as CityName for both the merchant list and the area list; replaced when the user picks
	 * a city.
	 */
	private String citynamelocation = "";
	private String citynamechoose = "";
	private String cityid = "";

	/**
	 * Shared between a task's get(), where geat() fills it, and update(), which drains it into
	 * allvelist.
	 */
	private List<MerchantsEntity> velist = null;// 新获取数据
	/**
	 * The adapter's backing list: it is only cleared and appended after initView creates it, never
	 * reassigned, because the adapter holds this instance.
	 */
	private List<MerchantsEntity> allvelist = null; // 所有数据
	private AbPullListView car_list;
	private ShopListAdapter adapter;
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	/**
	 * Order is left, middle, right, so an index here is the tab index that getPositon returns.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();// viewArray用来存放筛选条件数据
	/**
	 * "0" means no area filter; onRefresh1 also sets it when the first (top) entry is chosen.
	 */
	private String leibie = "0";// 地区id
	private String fenlei = "0";// 分类id
	/**
	 * Restored to "5" when the first sort option is chosen and on every onStart.
	 */
	private String paixu = "5";// 排序id
	/**
	 * Filled by left() in its callback; init hands this same list to LeftFilterView.
	 */
	private ArrayList<PublicjiekouModel> fenleimodel = new ArrayList<PublicjiekouModel>();
	private ArrayList<PublicjiekouModel> fenleimodeltwo;
	private ArrayList<PublicjiekouModel> fenleimodelthree;
	private ExpandTabView expandTabView;

	private AlertDialogUtil alertDialogUtil;

	private LeftFilterView viewLeft;
	private MiddleFilterView viewMiddle;
	private RightFilterListView viewRight;

	/**
	 * Coordinates as strings; both become "0" when either is unknown.
	 */
	private String jingdu = "";
	private String weidu = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		view = inflater.inflate(R.layout.fragment_near, container, false);
		alertDialogUtil = new AlertDialogUtil(getActivity());
		citynamelocation = ToolApplication.getCitynamelocation();
		// Appending "" turns the value into a string whatever its type.
		jingdu = ToolApplication.getJingdu() + "";
		weidu = ToolApplication.getWeidu() + "";
		if (citynamelocation == null || "".equals(citynamelocation)) {
			citynamelocation = "徐州市";
		}
		// If either coordinate reads "0.0" or empty, both are sent as "0", e.g. a known longitude
		// with latitude "0.0" still sends 0 and 0.
		if ("0.0".equals(ToolApplication.getJingdu()) || "0.0".equals(ToolApplication.getWeidu())||"".equals(ToolApplication.getJingdu())||"".equals(ToolApplication.getWeidu())) {
			jingdu = "0";
			weidu = "0";
		}
		// initView must run first because the tasks use car_list, adapter, allvelist and
		// mAbTaskQueue that it creates.
		initView();
		inshuju();
		return view;
	}

	private void inshuju() {
		// Each call, including one from the search action, builds fresh task items and replaces
		// the list listener, then runs item1.
		new Thread() {
			public void run() {
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {
					@Override
					public void update() {
						// Page 1 replaces the whole list, so an empty or failed page leaves the
						// list empty.
						allvelist.clear();
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						} else {
							adapter.notifyDataSetChanged();
							if (velist != null) {
								velist.clear();
							}
						}
						// Hides the loading dialog and ends the pull-down indicator whether or not
						// rows arrived.
						alertDialogUtil.hide();
						car_list.stopRefresh();
					}

					@Override
					public void get() {
						try {
							pagenumlook = 1;
							// A fresh list per fetch, so a failed fetch leaves velist empty rather
							// than holding an older page.
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
						}
					}
				};

				final AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {
					@Override
					public void update() {
						// An empty next page leaves the shown rows as they are.
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						}
						alertDialogUtil.hide();
						car_list.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							Thread.sleep(1000);
							// Incremented before the fetch and rolled back in the catch, so a
							// failed load retries the same page: at page 2, a failed load of 3
							// goes back to 2.
							pagenumlook += 1;
							velist = new ArrayList<MerchantsEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							pagenumlook -= 1;
						}
					}
				};

				// Pull-down reloads page 1 through item1; scrolling to the end appends through
				// item2.
				car_list.setAbOnListViewListener(new AbOnListViewListener() {
					@Override
					public void onRefresh() {
						mAbTaskQueue.execute(item1);
					}

					@Override
					public void onLoadMore() {
						mAbTaskQueue.execute(item2);
					}
				});
				mAbTaskQueue.execute(item1);
			}
		}.start();

	}

	// 监听从子Activity回来的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 41 is the code used when opening CityActivity. A cancelled pick (no data) restores the
		// previous label. A picked city becomes the request city and reloads its area list and
		// page 1 of its merchants.
		if (requestCode == 41) {
			if (data == null) {
				cityname.setText(citynamelocation);
			} else {
				citynamechoose = data.getStringExtra("cityname");
				citynamelocation = citynamechoose;
				cityid = data.getStringExtra("cityid");
				cityname.setText(citynamechoose);
				// Reloads the area options for the new city name, then page 1 with that city sent
				// as CityName.
				left();
				mAbTaskQueue.execute(item1);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start clears the tabs and resets all three filters to their defaults, so returning
		// to this screen drops the earlier filter choices and reloads the unfiltered page 1.
		// On the first start item1 may still be null (inshuju() builds and runs it on its own
		// thread); the queue skips a null item.
		if (expandTabView != null) {
			expandTabView.removeAllViews();
		}
		leibie = "0";// 地区id
		fenlei = "0";// 分类id
		paixu = "5";// 排序id
		init();
		mAbTaskQueue.execute(item1);
	}

	/**
	 * Posts the eight fields through WebUtitle.doPost and uses the returned string directly, which
	 * is why it is called from the tasks' get() rather than from a click handler. A "-5" reply
	 * shows a toast and leaves velist empty; a "success" result replaces velist with the
	 * response's info list; any other result toasts the server message.
	 */
	private void geat(int page) {
		NameValuePair page1 = new BasicNameValuePair("page", page + "");
		NameValuePair citynamelocation1 = new BasicNameValuePair("CityName",
				citynamelocation);
		NameValuePair longitude = new BasicNameValuePair("longitude", jingdu);
		NameValuePair latitude = new BasicNameValuePair("latitude", weidu);
		NameValuePair areaid = new BasicNameValuePair("AreaID", leibie);
		NameValuePair classid = new BasicNameValuePair("ClassId", fenlei);
		NameValuePair sortingid = new BasicNameValuePair("SortingID", paixu);
		// Read on every fetch, so the current search text also filters load-more pages.
		NameValuePair name = new BasicNameValuePair("Name", sousuo.getText()
				.toString().trim());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(page1);
		list.add(citynamelocation1);
		list.add(longitude);
		list.add(latitude);
		list.add(areaid);
		list.add(classid);
		list.add(sortingid);
		list.add(name);
		String result = WebUtitle.doPost(list, Consts.MentList_url);
		System.err.println(result + "--------");
		if (result.equals("-5")) {
			ToastUtil.show(getActivity(), "链接失败");
		} else {
			MerchantsUtilEntity merchantsUtilEntity = GsonUtils.json2Bean(
					result, MerchantsUtilEntity.class);
			if ("success".equals(merchantsUtilEntity.getResult())) {
				velist = merchantsUtilEntity.getInfo();
			} else {
				ToastUtil.show(getActivity(), merchantsUtilEntity.getMessage());
			}
			alertDialogUtil.hide();
		}
	}

	private void initView() {
		// The loading dialog shown here is hidden later by geat() or a task's update().
		alertDialogUtil.show();
		cityname = (TextView) view.findViewById(R.id.cityname);
		cityname.setText(citynamelocation);
		sousuo = (EditText) view.findViewById(R.id.sousuo);
		sousuo.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only the keyboard search action is handled and consumed; it clears the shown
				// rows at once and reruns inshuju(), so page 1 is fetched with the new Name.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) sousuo
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					allvelist.clear();
					adapter.notifyDataSetChanged();
					inshuju();
					flag = true;
				}
				return flag;
			}
		});
		fenxiang = (ImageView) view.findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});
		cityly = (LinearLayout) view.findViewById(R.id.city);
		cityly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CityActivity.class);
				requestCode = 41;
				startActivityForResult(intent, requestCode);
			}
		});
		// One shared queue runs item1 and item2.
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<MerchantsEntity>();
		car_list = (AbPullListView) view.findViewById(R.id.car_list);
		adapter = new ShopListAdapter(getActivity(), allvelist);
		car_list.setAdapter(adapter);
		car_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are offset by one from allvelist, so position 1 maps to allvelist
				// index 0.
				MerchantsEntity q = allvelist.get(arg2 - 1);
				String id = q.getMerchants_id();
				String fenshu = q.getXing();
				Intent intent = new Intent(getActivity(),
						MerchantDetailctivity.class);
				intent.putExtra("id", id);
				intent.putExtra("fenshu", fenshu);
				startActivity(intent);
			}
		});

		// Starts the asynchronous area load; the category and sort options below are read as
		// ToolApplication already holds them.
		left();
		fenleimodeltwo = ToolApplication.getModelmid();
		fenleimodelthree = ToolApplication.getModelright();

		expandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);
	}
	/**
	 * Loads the area options for citynamelocation into fenleimodel, the list that feeds the left
	 * tab: the list is cleared and headed by Publicjiekou.addTop() (全城, all areas), then the
	 * city's districts follow.
	 */
	private void left(){
		//左边地址参数
		Map<String, String> map = new HashMap<String, String>();
		System.err.println(citynamelocation+"====444======");
		map.put("CityName", citynamelocation);
		String url = Consts.Allcity_url;
		alertDialogUtil.show();
		XUtil.Post(url, map, new MyCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				alertDialogUtil.hide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String recvstr = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(recvstr)) {
						// The options are replaced only on "success"; a different result or a JSON
						// error keeps the previous options.
						fenleimodel.clear();
						// The top entry sits at index 0, which the onRefresh1 loop maps to leibie
						// "0".
						fenleimodel.add(Publicjiekou.addTop());
						JSONArray jsonArr = jsonObject.getJSONArray("info");
						if (jsonArr.length() > 0) {
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject json = jsonArr.optJSONObject(i);
								PublicjiekouModel v = new PublicjiekouModel();
								v.setAreaname(json.getString("areaname"));
								v.setId(json.getString("id"));
								fenleimodel.add(v);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				alertDialogUtil.hide();
				// On a request error the area options stay as they were.
				ToastUtil.show(getActivity(), R.string.http);
			}
		});
	}

	/**
	 * 初始化筛选栏
	 */

	private void init() {
		viewLeft = new LeftFilterView(getActivity(), fenleimodel);
		viewMiddle = new MiddleFilterView(getActivity(), fenleimodeltwo);
		viewRight = new RightFilterListView(getActivity(), fenleimodelthree);

		// Cleared so that repeated onStart calls keep exactly three views at indices 0 to 2.
		mViewArray.clear();
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全城");
		mTextArray.add("分类导航");
		mTextArray.add("智能排序");
		expandTabView.setValue(mTextArray, mViewArray);
		// Tab titles start as these labels; the onRefresh methods compare the current title with
		// the picked text to skip repeat picks.
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
		expandTabView.setTitle(mTextArray.get(2), 2);
		viewLeft.setOnSelectListener(new LeftFilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh1(viewLeft, showText);
			}
		});
		viewMiddle.setOnSelectListener(new MiddleFilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh2(viewMiddle, showText);
			}
		});
		viewRight.setOnSelectListener(new RightFilterListView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh3(viewRight, showText);
			}
		});
	}

	/**
	 * Closes the open tab, then acts only when the picked text differs from the tab's title. The
	 * loop matches showText against area names: index 0 sets leibie to "0", any other index sets
	 * that entry's id; with duplicate names the last match wins, and with no match leibie keeps
	 * its value. Page 1 is then reloaded.
	 */
	private void onRefresh1(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
			for (int i = 0; i < fenleimodel.size(); i++) {
				if (fenleimodel.get(i).getAreaname().equals(showText)) {
					if (i > 0) {
						leibie = fenleimodel.get(i).getId();
					} else {
						leibie = "0";
					}
				}
			}
			mAbTaskQueue.execute(item1);

		}

	}

	/**
	 * Same flow as onRefresh1, matching category names and setting fenlei, with "0" for the first
	 * entry.
	 */
	private void onRefresh2(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
			for (int i = 0; i < fenleimodeltwo.size(); i++) {
				if (fenleimodeltwo.get(i).getClass_Name().equals(showText)) {
					if (i > 0) {
						fenlei = fenleimodeltwo.get(i).getId();
					} else {
						fenlei = "0";
					}
				}
			}
			mAbTaskQueue.execute(item1);
		}

	}

	/**
	 * Same flow as onRefresh1, matching sort names and setting paixu, with "5" for the first
	 * entry.
	 */
	private void onRefresh3(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
			for (int i = 0; i < fenleimodelthree.size(); i++) {
				if (fenleimodelthree.get(i).getName().equals(showText)) {
					if (i > 0) {
						paixu = fenleimodelthree.get(i).getId();
					} else {
						paixu = "5";
					}
				}
			}
			mAbTaskQueue.execute(item1);
		}

	}

	/**
	 * Compares by identity, so only the exact view instances stored by init are found; any other
	 * view gives -1 and the onRefresh methods do nothing.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Initializes ShareSDK and shows a one-key share whose links carry the logged-in user's id as
	 * the userid query value.
	 */
	private void showShare() {
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle("聚慧宝");
		oks.setTitleUrl("http://www.shop.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());
		oks.setText("请下载并注册");
		oks.setImageUrl("http://www.shop.example/logo.png");
		oks.setUrl("http://www.shop.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());
		oks.setComment("请下载并注册");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.shop.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());
		oks.show(getActivity());
	}

}

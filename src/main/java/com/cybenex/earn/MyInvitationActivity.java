/*
 * Shows the logged-in user's invitation summary and a paged list of invited users, with share and
 * QR-code entry points. onCreate binds views and the adapter in init, requests the header figures
 * asynchronously in gate, then inval wires the pull-to-refresh and load-more tasks and runs the
 * first refresh. Each task's get fetches one page through geat into velist, and its update moves
 * velist into allvelist, the list the adapter renders. pagenumlook is shared by both tasks and
 * tracks the last requested page.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.cybenex.earn.adapter.InvitationAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.InvitationEntity;
import com.cybenex.earn.entity.InvitationUtilEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.CircularImage;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.WebUtitle;
import com.cybenex.earn.util.XUtilsImageUtils;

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

/**
 * 我的邀请界面
 *
 **/
public class MyInvitationActivity extends Activity implements View.OnClickListener {

	private ImageView fenxiang;// 分享按钮
	private ImageView back;// 返回按钮
	private TextView fenxiangbi;// 分享币
	private TextView zhijie;// 直接邀请
	private TextView yaoqingma;// 邀请码
	private CircularImage shopimage;// 个人头像
	private AbTaskItem item1;// 下拉刷新任务
	private AlertDialogUtil alertDialogUtil;// 加载进度条
	private LinearLayout tupian;// 无数据时显示的图片
	private RelativeLayout erweima;// 二维码

	private InvitationAdapter adapter;// 邀请列表适配器
	private AbPullListView list;// 列表视图
	/**
	 * Last page requested; refresh resets it to 1 and load-more advances it by one, rolling back
	 * only when the fetch throws.
	 */
	private int pagenumlook = 1;
	/**
	 * Buffer for one fetched page: each get replaces it, geat may reassign it to the parsed info
	 * (possibly null), and update drains it after copying.
	 */
	private List<InvitationEntity> velist = null;// 当前页的list数据
	/**
	 * Backing list of the adapter; it is only cleared and appended to, never reassigned, so
	 * notifyDataSetChanged sees every change.
	 */
	private List<InvitationEntity> allvelist = null;// 总共的list数据
	private InvitationUtilEntity invitationUtilEntity;
	private AbTaskQueue mAbTaskQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面布局
		setContentView(R.layout.activity_myinvitation);
		alertDialogUtil = new AlertDialogUtil(this);// 加载进度条
		// init must run first: it creates allvelist, the adapter and the task queue that inval
		// uses, and binds the views that gate fills in.
		init();// 初始化控件函数
		gate();// 头部信息
		inval();// 下拉刷新函数

	}

	/**
	 * 下拉刷新函数
	 */
	private void inval() {

		// Builds both task items and the list listener on a new thread; the first refresh is
		// queued at the end.
		new Thread() {
			@Override
			public void run() {

				// 下拉刷新
				item1 = new AbTaskItem();
				item1.listener = new AbTaskListener() {

					@Override
					public void update() {
						// Refresh replaces the whole list, so rows from earlier pages are dropped
						// before the new first page is added.
						allvelist.clear();
						// Views change here on the UI thread, and only on a refresh: an empty
						// first page shows the placeholder image instead of the list.
						if (velist != null && velist.size() > 0) {
							tupian.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						} else {
							tupian.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							if (velist != null) {
								velist.clear();
							}
						}
						alertDialogUtil.hide();
						list.stopRefresh();

					}

					@Override
					public void get() {
						try {
							// Refresh restarts from page 1 with a fresh buffer, so rows from a
							// previous fetch cannot leak into the result.
							pagenumlook = 1;
							velist = new ArrayList<InvitationEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							// Any exception from geat leaves an empty buffer, so update then shows
							// the placeholder image.
							velist.clear();
						}
					}
				};

				// 加载更多
				final AbTaskItem item2 = new AbTaskItem();
				item2.listener = new AbTaskListener() {

					@Override
					public void update() {
						// Load-more only appends; an empty or null page changes nothing visible
						// and leaves the current list or placeholder as it was.
						if (velist != null && velist.size() > 0) {
							allvelist.addAll(velist);
							adapter.notifyDataSetChanged();
							velist.clear();
						}
						alertDialogUtil.hide();
						list.stopLoadMore();
					}

					@Override
					public void get() {
						try {
							// Waits one second before requesting the next page.
							Thread.sleep(1000);
							pagenumlook = pagenumlook + 1;
							velist = new ArrayList<InvitationEntity>();
							geat(pagenumlook);
						} catch (Exception e) {
							velist.clear();
							// Undoes the increment so the next load-more asks for the same page
							// again, e.g. page 3 fails and the retry requests 3, not 4.
							pagenumlook = pagenumlook - 1;
						}
					}
				};

				list.setAbOnListViewListener(new AbOnListViewListener() {
					@Override
					public void onRefresh() {
						mAbTaskQueue.execute(item1);

					}

					@Override
					public void onLoadMore() {
						mAbTaskQueue.execute(item2);

					}
				});
				// Initial load: runs the refresh task once so the first page appears without a
				// pull gesture.
				mAbTaskQueue.execute(item1);
			}

		}.start();

	}

	/**
	 * 头部信息请求函数
	 */
	private void gate() {
		// 请求参数
		Map<String, String> params = new HashMap<String, String>();
		// The header request is keyed by the logged-in user's id only.
		params.put("userid", ToolApplication.getLoginUser().getUsers_id());
		// 获取网络地址
		final String url = Consts.MyInvat;
		// 开启进度条
		alertDialogUtil.show();
		// 发送请求
		XUtil.Post(url, params, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// 关闭进度条
				JSONObject json;
				alertDialogUtil.hide();
				try {
					json = new JSONObject(result);
					// The header is filled only when result equals "success"; otherwise the
					// server's message is toasted.
					final String success = json.optString("result");
					final String message = json.optString("message");
					// 获取Json数组数据
					if ("success".equals(success)) {
						// 获取邀请信息Json数据
						JSONArray jsonArray = new JSONArray(json
								.optString("info"));
						// Only the first element of info is read; an empty array makes get(0)
						// throw JSONException, which is logged and leaves the header texts
						// unchanged.
						JSONObject js = (JSONObject) jsonArray.get(0);
						// Each field falls back to a default when empty: Users_sharebi "12.50"
						// shows "分享币：12.50", an absent one shows "分享币：0.00"; renshu falls back to
						// "0" and InviteCode to "无".
						fenxiangbi
								.setText(js.optString("Users_sharebi") != null
										&& !"".equals(js
												.optString("Users_sharebi")) ? "分享币："
										+ js.optString("Users_sharebi")
										: "分享币：0.00");
						zhijie.setText(js.optString("renshu") != null
								&& !"".equals(js.optString("renshu")) ? js
								.optString("renshu") : "0");
						yaoqingma
								.setText(js.optString("InviteCode") != null
										&& !"".equals(js
												.optString("InviteCode")) ? js
										.optString("InviteCode") : "无");
					} else {
						ToastUtil.show(MyInvitationActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// 关闭进度条
				alertDialogUtil.hide();
				// A network failure only toasts; the header keeps whatever the layout shows.
				ToastUtil.show(MyInvitationActivity.this, R.string.http);
			}
		});

	}

	/**
	 * 加载数据请求
	 *
	 * @param pagenumlook
	 *            页码
	 */
	private void geat(int pagenumlook) {

		// Blocking POST of userid and Page, called from the tasks' get methods. The parameter
		// shadows the field, so the page sent is whatever the caller passed.
		BasicNameValuePair bnv2 = new BasicNameValuePair("userid", ToolApplication
				.getLoginUser().getUsers_id());
		BasicNameValuePair bnv = new BasicNameValuePair("Page",
				String.valueOf(pagenumlook));
		List<NameValuePair> value = new ArrayList<NameValuePair>();
		value.add(bnv2);
		value.add(bnv);
		String url = Consts.MyInvatList;
		String fanhui = WebUtitle.doPost(value, url);
		System.err.println(fanhui + "=======");
		// doPost returning "-5" is treated as a connection failure; velist then stays as the
		// caller created it, and the dialog is not hidden on this path.
		if (fanhui.equals("-5")) {
			ToastUtil.show(this, "链接失败");
		} else {
			invitationUtilEntity = GsonUtils.JsonToBean(fanhui,
					InvitationUtilEntity.class);
			if ("success".equals(invitationUtilEntity.getResult())) {
				// On success the parsed info list replaces the caller's empty buffer; it may be
				// null, which both update methods check for.
				velist = invitationUtilEntity.getInfo();

			} else {
				ToastUtil.show(this, invitationUtilEntity.getMessage());
			}

			alertDialogUtil.hide();

		}

	}

	/**
	 * 初始化控件函数
	 */
	private void init() {
		fenxiang = (ImageView) findViewById(R.id.fenxiang);// 分享按钮
		back = (ImageView) findViewById(R.id.back);// 返回按钮
		fenxiangbi = (TextView) findViewById(R.id.fenxiangbi);// 分享币
		zhijie = (TextView) findViewById(R.id.zhijie);// 直接邀请
		yaoqingma = (TextView) findViewById(R.id.yaoqingma);// 邀请码
		tupian = (LinearLayout) findViewById(R.id.tupian);// 无数据时显示的图片
		// 个人头像
		shopimage = (CircularImage) findViewById(R.id.shopimage);
		// A non-empty avatar URL is loaded into the image; otherwise the default drawable is set
		// as its background.
		if (ToolApplication.getLoginUser().getUsers_img() != null
				&& !"".equals(ToolApplication.getLoginUser().getUsers_img())) {
			XUtilsImageUtils.display(shopimage, ToolApplication.getLoginUser()
					.getUsers_img());
		} else {
			shopimage.setBackgroundResource(R.drawable.touxiang);
		}
		list = (AbPullListView) findViewById(R.id.list);// 下拉列表
		erweima = (RelativeLayout) findViewById(R.id.erweima);// 二维码
		// 开启进度条
		alertDialogUtil.show();
		// The queue obtained here runs both paged tasks built in inval.
		mAbTaskQueue = AbTaskQueue.getInstance();
		allvelist = new ArrayList<InvitationEntity>();
		// The adapter is bound to allvelist itself, which is why the tasks mutate that list in
		// place.
		adapter = new InvitationAdapter(MyInvitationActivity.this, allvelist);
		list.setAdapter(adapter);

		fenxiang.setOnClickListener(this);
		back.setOnClickListener(this);// 绑定点击事件
		erweima.setOnClickListener(this);// 绑定点击事件
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Dispatches by clicked view id; ids other than the three bound in init are ignored.
		switch (v.getId()) {
		case R.id.back:
			finish();// 返回按钮
			break;
			case R.id.fenxiang:
				showShare();
				break;
		case R.id.erweima:// 二维码
			intent = new Intent(this, MyErWeiMaActivity.class);// 跳转页面
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void showShare() {
		// ShareSDK is initialised on each share tap, before the share dialog is built.
		ShareSDK.initSDK(this);
		// The title link, url and siteUrl all append the logged-in user's id as the userid
		// parameter, so each shared link identifies the sharing user.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("易赚");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.share-demo.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());
		// text是分享文本
		oks.setText("请下载并注册");

		// imageUrl是图片的网络路径
		oks.setImageUrl("http://www.share-demo.example/logo.png");
		// url是分享的链接
		oks.setUrl("http://www.share-demo.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());
		// comment是我对这条分享的评论
		oks.setComment("请下载并注册");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.share-demo.example/zhuce.aspx?userid="
				+ ToolApplication.getLoginUser().getUsers_id());

		// 启动分享GUI
		oks.show(this);
	}

}

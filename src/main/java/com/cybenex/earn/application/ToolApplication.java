package com.cybenex.earn.application;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cybenex.earn.entity.PublicjiekouModel;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.entity.YijiFenleiEntity;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.Publicjiekou;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.WebUtitle;

/**
 * The application: holds the state every screen reads (the logged-in user, the position and city,
 * the Near tab's filter lists and the product-category cache). At start it loads the merchant
 * classes and sort options on a worker; MainActivity creates its tabs once they are in.
 */
public class ToolApplication extends Application {

	private static User user;
	private static String jingdu = "";
	private static String weidu = "";
	private static String citynamelocation;
	private static ArrayList<PublicjiekouModel> modelmid = new ArrayList<PublicjiekouModel>();
	private static ArrayList<PublicjiekouModel> modelright = new ArrayList<PublicjiekouModel>();
	private static List<YijiFenleiEntity> fenleilist = new ArrayList<YijiFenleiEntity>();

	private static boolean filtersLoaded;
	private static List<Runnable> waiting = new ArrayList<Runnable>();

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		ToastUtil.setAppContext(this);
		user = null;
		jingdu = "";
		weidu = "";
		citynamelocation = null;
		fenleilist = new ArrayList<YijiFenleiEntity>();
		modelmid = new ArrayList<PublicjiekouModel>();
		modelmid.add(Publicjiekou.addTop());
		modelright = new ArrayList<PublicjiekouModel>();
		modelright.add(Publicjiekou.addTop());
		filtersLoaded = false;
		waiting = new ArrayList<Runnable>();
		loadFilters(modelmid, modelright);
	}

	/**
	 * Fetches the merchant classes (FenLei_url, rows {id, Class_Name}) and the sort options
	 * (Zhineng_url, rows {id, Name}) on a worker, then appends them to the given lists on the main
	 * thread. A failed request leaves only the top entry.
	 */
	private static void loadFilters(final ArrayList<PublicjiekouModel> mid, final ArrayList<PublicjiekouModel> right) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PublicjiekouModel> classes = fetch(Consts.FenLei_url);
				final List<PublicjiekouModel> sorts = fetch(Consts.Zhineng_url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mid.addAll(classes);
						right.addAll(sorts);
						if (mid != modelmid) {
							return;
						}
						filtersLoaded = true;
						List<Runnable> todo = new ArrayList<Runnable>(waiting);
						waiting.clear();
						for (Runnable r : todo) {
							r.run();
						}
					}
				});
			}
		}, "filters").start();
	}

	private static List<PublicjiekouModel> fetch(String url) {
		List<PublicjiekouModel> rows = new ArrayList<PublicjiekouModel>();
		String result = WebUtitle.doPost(new ArrayList<NameValuePair>(), url);
		try {
			JSONObject json = new JSONObject(result);
			if ("success".equals(json.optString("result"))) {
				JSONArray info = json.optJSONArray("info");
				for (int i = 0; info != null && i < info.length(); i++) {
					JSONObject o = info.getJSONObject(i);
					PublicjiekouModel model = new PublicjiekouModel();
					model.setId(o.optString("id"));
					model.setClass_Name(o.optString("Class_Name"));
					model.setName(o.optString("Name"));
					rows.add(model);
				}
			}
		} catch (Exception e) {
			rows.clear();
		}
		return rows;
	}

	/**
	 * Runs r on the main thread once the filter lists are filled (at once if they already are).
	 * Call it on the main thread.
	 */
	public static void whenFiltersLoaded(Runnable r) {
		if (filtersLoaded) {
			r.run();
		} else {
			waiting.add(r);
		}
	}

	public static boolean checkUserLogin() {
		return user != null;
	}

	public static User getLoginUser() {
		return user;
	}

	public static void setUser(User u) {
		user = u;
	}

	public static String getJingdu() {
		return jingdu == null ? "" : jingdu;
	}

	public static String getWeidu() {
		return weidu == null ? "" : weidu;
	}

	public static String getCitynamelocation() {
		return citynamelocation;
	}

	public static ArrayList<PublicjiekouModel> getModelmid() {
		return modelmid;
	}

	public static ArrayList<PublicjiekouModel> getModelright() {
		return modelright;
	}

	public static List<YijiFenleiEntity> getFenleilist() {
		return fenleilist;
	}

	public static void setFenleilist(List<YijiFenleiEntity> list) {
		fenleilist = list == null ? new ArrayList<YijiFenleiEntity>() : list;
	}
}

/*
 * Builds the home screen: a banner strip, four goods tiles and a list of recommended merchants,
 * sized from the screen width and filled by four POST requests that onStart issues each time the
 * fragment starts (banner, member count, merchants, goods). The city name and coordinates come
 * from ToolApplication in onCreateView, with a fallback city and "0" coordinates, and are sent
 * with the merchant request. Picking a city through CityActivity (request code 41) replaces the
 * city and asks for merchants again. Replies land in shared fields (goodlist, velist) that the
 * click handlers later read to open list and detail screens. All requests share one loading
 * dialog.
 */
package com.cybenex.earn.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cybenex.earn.CityActivity;
import com.cybenex.earn.GoodListActivity;
import com.cybenex.earn.LoginActivity;
import com.cybenex.earn.MainActivity;
import com.cybenex.earn.MerchantDetailctivity;
import com.cybenex.earn.R;
import com.cybenex.earn.ShopRedBagHomeActivity;
import com.cybenex.earn.adapter.ShopListAdapter;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.Banner;
import com.cybenex.earn.entity.BannerTuUrl;
import com.cybenex.earn.entity.GoodsEntity;
import com.cybenex.earn.entity.GoodsUtilEntity;
import com.cybenex.earn.entity.MerchantsEntity;
import com.cybenex.earn.entity.MerchantsUtilEntity;
import com.cybenex.earn.util.Advertisements;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.RequestManager;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

    /**
     * Last parsed banner reply; setAdPlay overwrites it on every start.
     */
    private BannerTuUrl bannertu;
    private ScrollView myScrollView;
    private ShopListAdapter remenadapter;// 商家列表适配器
    private GoodsUtilEntity goodsUtilEntity;// 商品工具
    /**
     * Goods entries for the four tiles, in tile order; stays null until a goods request succeeds,
     * which onClick checks before reading it.
     */
    private List<GoodsEntity> goodlist;
    private LinearLayout adLinearLayout;// 主页广告
    private AlertDialogUtil alertDialogUtil = null;// 提示对话框
    private LayoutInflater inflater;
    /**
     * City sent as CityName in the merchant request: the located city, else the fallback, and
     * after a pick the chosen city.
     */
    private String citynamelocation = "";//定位的地址
    private String citynamechoose = "";//选择的地址
    private View view;
    private LinearLayout city, fujin, jifen, qiandao, hongbao;
    private ImageView fenxiang;
    private EditText sousuo;
    private RelativeLayout layout1, layout2, layout4, layout5; // 四个大的布局
    // 四个位置的图片
    private ImageView image1, image2, image4, image5;
    // 四个标题
    private TextView text1, text11, text2, text22, text4, text42, text5, text52;
    private ListView tuijianlist;
    /**
     * Same list object handed to the current ShopListAdapter, so a list position indexes straight
     * into it; null until the merchant request succeeds.
     */
    private List<MerchantsEntity> velist = null;
    private TextView cityname;
    /**
     * Set to 41 just before opening CityActivity; onActivityResult compares its own parameter
     * against that literal.
     */
    private int requestCode;
    private TextView txt;
    /**
     * Longitude and latitude as strings, sent as "longitude" and "latitude" in the merchant
     * request.
     */
    private String jingdu = "";
    private String weidu = "";

    /**
     * Location values are read here once per view creation; initView shows the city label and
     * onStart later sends these fields, so both depend on this method running first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 解析fragment首页头布局
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        this.inflater = inflater;
        RequestManager.init(getActivity());
        alertDialogUtil = new AlertDialogUtil(getActivity());
        citynamelocation = ToolApplication.getCitynamelocation();
        jingdu = ToolApplication.getJingdu() + "";
        // Appending "" turns whatever the getter returns into a string for the request map.
        weidu = ToolApplication.getWeidu() + "";
        if (citynamelocation == null || "".equals(citynamelocation)) {
            // 初始化地址
            citynamelocation = "徐州市";
        }
        // If either stored coordinate equals the string "0.0" or is empty, both are replaced, so
        // the request never carries one real and one blank coordinate.
        if ("0.0".equals(ToolApplication.getJingdu()) || "0.0".equals(ToolApplication.getWeidu()) || "".equals(ToolApplication.getJingdu()) || "".equals(ToolApplication.getWeidu())) {
            jingdu = "0";
            weidu = "0";
        }
        initView();
        return view;
    }

    /**
     * Runs every time the fragment becomes visible again, so all four requests are re-sent and the
     * screen is refreshed each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        // setAdPlay adds a fresh banner view on every start; clearing first keeps banners from
        // stacking up after the fragment is shown again.
        adLinearLayout.removeAllViews();
        setAdPlay();
        getnum();
        gate();
        gatepict();
    }

    //获取会员总人数
    private void getnum() {
        // The request body is empty. On result "success" the reply's message field holds the
        // count, e.g. message "1200" shows "会员总人数：1200，每日九点商家发放红包"; on any other result the
        // message is toasted instead.
        Map<String, String> map = new HashMap<>();
        final String url = Consts.PeopleNumber;
        alertDialogUtil.show();
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.optString("result");
                    String message = jsonObject.optString("message");
                    if ("success".equals(result)) {
                        txt.setText("会员总人数：" + message + "，每日九点商家发放红包");
                    } else {
                        ToastUtil.show(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after both the parsed and the JSONException paths, so the dialog is
                // hidden even when the reply is not JSON.
                alertDialogUtil.hide();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                alertDialogUtil.hide();
                ToastUtil.show(getActivity(), R.string.http);
            }

        });
    }

    //获取商品图片
    private void gatepict() {
        // Posts an empty form and parses the reply into GoodsUtilEntity; the info list feeds the
        // tiles in order, entries 0 to 3 going to tiles 1, 2, 4 and 5.
        Map<String, String> map = new HashMap<>();
        final String url = Consts.ShangpinPicture;
        alertDialogUtil.show();
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                System.err.println(json + "==========");
                goodsUtilEntity = GsonUtils.json2Bean(json, GoodsUtilEntity.class);
                if ("success".equals(goodsUtilEntity.getResult())) {
                    // The tiles read indexes 0 to 3 directly, so a success reply must carry at
                    // least four entries in info.
                    goodlist = goodsUtilEntity.getInfo();
                    // 修改第一个标题
                    text1.setText(goodlist.get(0).getClass_Name());
                    text11.setText(goodlist.get(0).getContent());
                    // 修改第二个标题
                    text2.setText(goodlist.get(1).getClass_Name());
                    text22.setText(goodlist.get(1).getContent());
                    // 修改第三个标题
                    text4.setText(goodlist.get(2).getClass_Name());
                    text42.setText(goodlist.get(2).getContent());
                    // 修改第四个标题
                    text5.setText(goodlist.get(3).getClass_Name());
                    text52.setText(goodlist.get(3).getContent());
                    // 修改图片显示
                    if (!"".equals(goodlist.get(0).getImg()) && goodlist.get(0).getImg() != null) {
                        XUtilsImageUtils.display(image1, Consts.goods_url + goodlist.get(0).getImg());
                    } else {
                        image1.setImageDrawable(ContextCompat.getDrawable(image1.getContext(), R.drawable.moren1));
                    }
                    // Each tile shows goods_url plus the entry's img when img is non-null and
                    // non-empty; otherwise it shows a bundled default, moren2 for the second tile
                    // and moren1 for the others.
                    if (!"".equals(goodlist.get(1).getImg()) && goodlist.get(1).getImg() != null) {
                        XUtilsImageUtils.display(image2, Consts.goods_url + goodlist.get(1).getImg());
                    } else {
                        image2.setImageDrawable(ContextCompat.getDrawable(image2.getContext(), R.drawable.moren2));
                    }
                    if (!"".equals(goodlist.get(2).getImg()) && goodlist.get(2).getImg() != null) {
                        XUtilsImageUtils.display(image4, Consts.goods_url + goodlist.get(2).getImg());
                    } else {
                        image4.setImageDrawable(ContextCompat.getDrawable(image4.getContext(), R.drawable.moren1));
                    }
                    if (!"".equals(goodlist.get(3).getImg()) && goodlist.get(3).getImg() != null) {
                        XUtilsImageUtils.display(image5, Consts.goods_url + goodlist.get(3).getImg());
                    } else {
                        image5.setImageDrawable(ContextCompat.getDrawable(image5.getContext(), R.drawable.moren1));
                    }
                } else {
                    ToastUtil.show(getActivity(), goodsUtilEntity.getMessage());
                }
                // Runs after both the success and the non-success branch.
                alertDialogUtil.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                alertDialogUtil.hide();
                ToastUtil.show(getActivity(), R.string.http);
            }
        });
    }

    /**
     * 设置城市获取商家信息
     */
    private void gate() {
        // Sends the current city and coordinates; the reply's info list becomes velist and is
        // wrapped in a new adapter, replacing any earlier list instead of merging with it.
        Map<String, String> map = new HashMap<>();
        map.put("CityName", citynamelocation);// 地址
        map.put("longitude", jingdu);
        map.put("latitude", weidu);
        final String url = Consts.ShouyeTuijian_url;
        final String askedCity = citynamelocation;
        alertDialogUtil.show();
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // onStart asks just before a picked city arrives and asks again; the older city's
                // reply may come last and is dropped.
                if (!askedCity.equals(citynamelocation)) {
                    return;
                }
                MerchantsUtilEntity merchantsUtilEntity = GsonUtils.json2Bean(json, MerchantsUtilEntity.class);
                if ("success".equals(merchantsUtilEntity.getResult())) {
                    velist = merchantsUtilEntity.getInfo();
                    // A new adapter is built over the same velist, so the item click handler and
                    // the adapter always see identical positions.
                    remenadapter = new ShopListAdapter(getActivity(), velist);
                    tuijianlist.setAdapter(remenadapter);
                } else {
                    ToastUtil.show(getActivity(), merchantsUtilEntity.getMessage());
                }
                alertDialogUtil.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                alertDialogUtil.hide();
                ToastUtil.show(getActivity(), R.string.http);
            }

        });
    }

    /**
     * Only request code 41 (the city picker opened from onClick) is handled here; resultCode is
     * not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 41) {
            // Without data the city is left unchanged and the label is reset to the current
            // citynamelocation.
            if (data == null) {
                cityname.setText(citynamelocation);
            } else {
                // The picked name comes from the "cityname" extra; it drives both the label and
                // the next merchant request.
                citynamechoose = data.getStringExtra("cityname");
                // The chosen city replaces the located one, so later gate() calls ask for
                // merchants in the chosen city. The result comes after onStart, so ask now.
                citynamelocation = citynamechoose;
                cityname.setText(citynamechoose);
                gate();
            }
        }
    }

    /**
     * Looks up every view from the inflated layout, so it must run after view is assigned; it also
     * sizes the banner and tiles and registers click handlers.
     */
    private void initView() {
        myScrollView = (ScrollView) view.findViewById(R.id.ssss);
        // Scrolls the page back to its top as the view is built.
        myScrollView.smoothScrollTo(0, 0);
        fenxiang = (ImageView) view.findViewById(R.id.fenxiang);
        adLinearLayout = (LinearLayout) view.findViewById(R.id.ad_ll);
        // 城市操作
        city = (LinearLayout) view.findViewById(R.id.city);
        // 输入框搜索
        sousuo = (EditText) view.findViewById(R.id.sousuo);
        // Tapping the search box does not edit in place; it opens MainActivity with come=sousuo,
        // the same target as the 附近 button.
        sousuo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intenta = new Intent(getActivity(), MainActivity.class);
                intenta.putExtra("come", "sousuo");
                startActivity(intenta);
            }
        });
        cityname = (TextView) view.findViewById(R.id.cityname);
        cityname.setText(citynamelocation);
        txt = (TextView) view.findViewById(R.id.txt);
        // 附近
        fujin = (LinearLayout) view.findViewById(R.id.fujin);
        jifen = (LinearLayout) view.findViewById(R.id.jifen);
        qiandao = (LinearLayout) view.findViewById(R.id.qiandao);
        hongbao = (LinearLayout) view.findViewById(R.id.hongbao);
        // 四个布局按屏幕宽度设置大小
        layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
        layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
        layout4 = (RelativeLayout) view.findViewById(R.id.layout4);
        layout5 = (RelativeLayout) view.findViewById(R.id.layout5);
        // Every size below scales a 1080-pixel-wide design to the real screen width using integer
        // math that truncates.
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        LayoutParams para = (LayoutParams) adLinearLayout.getLayoutParams();
        // At width 720 the banner becomes 720x266 (720*400/1080 = 266.67, truncated).
        para.height = width * 400 / 1080;// 设置控件高度(像素)
        para.width = width;
        adLinearLayout.setLayoutParams(para);
        LayoutParams para1 = (LayoutParams) layout1.getLayoutParams();
        // At width 720 the large tile becomes 312 wide (720*468/1080) and 376 high (720*564/1080).
        para1.height = width * 564 / 1080;// 设置控件高度(像素)
        para1.width = width * 468 / 1080;
        layout1.setLayoutParams(para1);
        LayoutParams para2 = (LayoutParams) layout2.getLayoutParams();
        // The three small tiles share one size; at width 720 that is 202 wide (218880/1080 =
        // 202.67) and 187 high (202320/1080 = 187.33), both truncated.
        para2.height = width * 281 / 1080;// 设置控件高度(像素)
        para2.width = width * 304 / 1080;
        layout2.setLayoutParams(para2);
        LayoutParams para4 = (LayoutParams) layout4.getLayoutParams();
        para4.height = width * 281 / 1080;// 设置控件高度(像素)
        para4.width = width * 304 / 1080;
        layout4.setLayoutParams(para4);
        LayoutParams para5 = (LayoutParams) layout5.getLayoutParams();
        para5.height = width * 281 / 1080;// 设置控件高度(像素)
        para5.width = width * 304 / 1080;
        layout5.setLayoutParams(para5);
        // 四个标题
        text1 = (TextView) view.findViewById(R.id.text1);
        text11 = (TextView) view.findViewById(R.id.text11);
        text2 = (TextView) view.findViewById(R.id.text2);
        text22 = (TextView) view.findViewById(R.id.text22);
        text4 = (TextView) view.findViewById(R.id.text4);
        text42 = (TextView) view.findViewById(R.id.text42);
        text5 = (TextView) view.findViewById(R.id.text5);
        text52 = (TextView) view.findViewById(R.id.text52);
        // 四个图片
        image1 = (ImageView) view.findViewById(R.id.image1);
        image2 = (ImageView) view.findViewById(R.id.image2);
        image4 = (ImageView) view.findViewById(R.id.image4);
        image5 = (ImageView) view.findViewById(R.id.image5);
        //推荐的商家
        tuijianlist = (ListView) view.findViewById(R.id.tuijianlist);
        // Item clicks open the merchant detail screen, passing the merchant id as "id" and its
        // getXing value as "fenshu".
        tuijianlist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MerchantsEntity q = velist.get(position);
                String ids = q.getMerchants_id();
                String fenshu = q.getXing();

                Intent intent = new Intent(getActivity(),
                        MerchantDetailctivity.class);
                intent.putExtra("id", ids);
                intent.putExtra("fenshu", fenshu);
                startActivity(intent);
            }
        });
        // 点击事件注册
        city.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        fujin.setOnClickListener(this);
        jifen.setOnClickListener(this);
        qiandao.setOnClickListener(this);
        hongbao.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
    }

    /**
     * Dispatches by view id: share, points mall, city picker, search, red packets, sign-in, and
     * the four goods tiles.
     */
    @Override
    public void onClick(View s) {
        // The goods tiles read goodlist, which gatepict() sets once its request succeeds; until
        // then a tap does nothing.
        if (goodlist == null && (s.getId() == R.id.layout1 || s.getId() == R.id.layout2
                || s.getId() == R.id.layout4 || s.getId() == R.id.layout5)) {
            return;
        }
        switch (s.getId()) {
            case R.id.fenxiang:// 分享
                showShare();
                break;
            case R.id.jifen:// 积分商城
                Intent intentj = new Intent(getActivity(), MainActivity.class);
                intentj.putExtra("come", "GoodsDetail");
                startActivity(intentj);
                break;
            case R.id.city:// 城市选择页面跳转
                Intent intent1 = new Intent(getActivity(), CityActivity.class);
                // Recorded so the picker's result can be matched in onActivityResult.
                requestCode = 41;
                startActivityForResult(intent1, requestCode);
                break;
            case R.id.fujin:// 搜索页面跳转
                Intent intentp = new Intent(getActivity(), MainActivity.class);
                intentp.putExtra("come", "sousuo");
                startActivity(intentp);
                break;
            case R.id.hongbao:// 跳转抢红包首页
                Intent intentr = new Intent(getActivity(), ShopRedBagHomeActivity.class);
                startActivity(intentr);
                break;
            case R.id.qiandao:// 点击签到,判断是否登录,登录就签到,未登录就跳转到登录界面
                // A logged-in user is signed in with a request; anyone else falls through to the
                // login screen.
                if (ToolApplication.checkUserLogin()) {//已登录就签到
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userid", ToolApplication.getLoginUser().getUsers_id());
                    final String url = Consts.QianDao;
                    alertDialogUtil.show();
                    XUtil.Post(url, map, new MyCallBack<String>() {
                        @Override
                        public void onSuccess(String json) {
                            super.onSuccess(json);
                            // The dialog is hidden first, and the reply's message is shown in a
                            // popup whatever its result value is.
                            alertDialogUtil.hide();
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String message = jsonObject.optString("message");
                                final AlertDialog dlg2 = new AlertDialog.Builder(
                                        getActivity()).create();
                                final View view2 = LayoutInflater.from(
                                        getActivity()).inflate(
                                        R.layout.dialog_one, null);
                                // The view given to setView is a separate inflation; after show()
                                // the window content is replaced with view2, which is why the
                                // title and button are looked up on view2.
                                dlg2.setView(getActivity().getLayoutInflater()
                                        .inflate(R.layout.dialog_one, null));
                                dlg2.show();
                                dlg2.getWindow().setContentView(view2);
                                TextView title = (TextView) view2
                                        .findViewById(R.id.title);
                                title.setText(message);
                                TextView queding = (TextView) view2
                                        .findViewById(R.id.queding);
                                // The confirm button only closes the popup.
                                queding.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dlg2.dismiss();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            alertDialogUtil.hide();
                            ToastUtil.show(getActivity(), R.string.http);
                        }

                    });
                    // Returns here so the login redirect below runs only for users who are not
                    // logged in.
                    return;
                }
                Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent2);
                break;
            case R.id.layout1:// 跳转第一个商品
                // Each tile opens GoodListActivity with the id of its matching goods entry; tile n
                // reads index n-1, counting layout4 as the third and layout5 as the fourth.
                Intent intentqw = new Intent();
                intentqw.setClass(getActivity(), GoodListActivity.class);
                intentqw.putExtra("id", goodlist.get(0).getId());
                startActivity(intentqw);
                break;
            case R.id.layout2:// 跳转第二个商品
                Intent intentwe = new Intent();
                intentwe.setClass(getActivity(), GoodListActivity.class);
                intentwe.putExtra("id", goodlist.get(1).getId());
                startActivity(intentwe);
                break;
            case R.id.layout4:// 跳转第三个商品
                Intent intentas = new Intent();
                intentas.setClass(getActivity(), GoodListActivity.class);
                intentas.putExtra("id", goodlist.get(2).getId());
                startActivity(intentas);
                break;
            case R.id.layout5:// 跳转第四个商品
                Intent intents = new Intent();
                intents.setClass(getActivity(), GoodListActivity.class);
                intents.putExtra("id", goodlist.get(3).getId());
                startActivity(intents);
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     * Title: setAdPlay
     * </p>
     * <p>
     * Description:设置主页广告的轮播
     * </p>
     */
    private void setAdPlay() {
        // Posts an empty form; on success it builds a banner view from the reply's list and
        // appends it to adLinearLayout, which onStart clears beforehand.
        Map<String, String> map = new HashMap<String, String>();
        final String url = Consts.ShouYeBanner;
        alertDialogUtil.show();
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // The dialog is hidden before parsing, so it closes even if the reply is unusable.
                alertDialogUtil.hide();
                bannertu = GsonUtils.JsonToBean(json, BannerTuUrl.class);
                if ("success".equals(bannertu.getResult())) {
                    List<Banner> banners = bannertu.getInfo();
                    // The Advertisements object builds the banner view from the list, and only
                    // that view is kept in the layout.
                    adLinearLayout.addView(new Advertisements(getActivity(),
                            true, inflater, 2000, "shouye")
                            .initView(banners));
                } else {
                    ToastUtil.show(getActivity(), bannertu.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                alertDialogUtil.hide();
                ToastUtil.show(getActivity(), R.string.http);
            }

        });
    }

    /**
     * 分享
     */
    private void showShare() {
        // The share SDK is initialised on every share tap before the share panel is built.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，在印象笔记、邮箱、信息、微信、人人网和QQ空间使用，否则可以不提供
        oks.setTitle("示例应用");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("http://www.share-host.example/zhuce.aspx?userid="
                + ToolApplication.getLoginUser().getUsers_id());
        // text是分享文本，所有平台都需要这个字段
        oks.setText("请下载并注册");
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://www.share-host.example/logo.png");
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl("http://www.share-host.example/zhuce.aspx?userid="
                + ToolApplication.getLoginUser().getUsers_id());
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("请下载并注册");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://www.share-host.example/zhuce.aspx?userid="
                + ToolApplication.getLoginUser().getUsers_id());
        // 启动分享GUI
        oks.show(getActivity());
    }
}

/*
 * Shows one product's detail screen, picked by the "goodsId" intent extra, plus a bottom popup for
 * choosing a spec and quantity before adding to the cart or buying at once. Each onStart sends two
 * independent POST requests. gaet fills the detail views, images, reviews and follow icon from a
 * GoodsUtilEntity. gatefenlei loads the spec list into a GoodsRankAdapter inside the popup and
 * keeps the first info entry in the static goodFenLeiData. Picking a spec calls onChose, which
 * runs findChoose and then check to set combBean and isHaveGoods, refreshes the labels and clamps
 * goodsNum through stock(). The popup's confirm buttons read goodsNum, the number text, combBean
 * and both entities to post a cart line or start the order screen.
 */
package com.cybenex.earn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cybenex.earn.adapter.GoodsPingLunAdapter;
import com.cybenex.earn.adapter.GoodsRankAdapter;
import com.cybenex.earn.adapter.GoodsRankAdapter.OnChooseListener;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.CarGoodsEntity;
import com.cybenex.earn.entity.GoodFenLeiEntity;
import com.cybenex.earn.entity.GoodFenLeiUtilEntity;
import com.cybenex.earn.entity.GoodsEntity;
import com.cybenex.earn.entity.GoodsUtilEntity;
import com.cybenex.earn.entity.ProductTypeEntity;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ScrollViewContainer;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends Activity implements OnClickListener, OnChooseListener {

    /**
     * Progress dialog shown by the cart and follow requests and hidden again on their success and
     * error callbacks.
     */
    private AlertDialogUtil alertDialogUtil;

    private ListView listview;

    private RelativeLayout shangpinfenlei;

    private GoodsPingLunAdapter goodsadapter;

    private ImageView back;

    /**
     * Read from the intent in onCreate and sent as Product_id in the detail, spec, cart and follow
     * requests; also copied into the buy-now cart entry.
     */
    private String goodsId = "";

    private TextView shangpinname;

    private TextView price;

    private TextView oldprice;

    private TextView kuaidi;

    private TextView xiaoliang;

    private TextView content;

    private TextView dizhi;

    private TextView dizhiadd;

    private ImageView image1;

    private ImageView image2;

    private ImageView image3;

    private ImageView image4;

    private ImageView image5;

    private LinearLayout ad_ll;

    private TextView shangpinpingjiaall;

    private LinearLayout dianpu_layout;

    private TextView dianpuming;

    private ImageView shangpinimage;

    private TextView guanzhurenshu;

    private TextView morepinglun;

    private TextView shangxinnumber;

    private TextView quanbunumber;

    private ScrollViewContainer scrollviewall;

    private TextView buynow;

    /**
     * Created on the first successful initpopo and reused afterwards, so only one popup instance
     * exists per activity.
     */
    private PopupWindow popWin;

    /**
     * Inflated once in initView; findView binds its children straight away, so the spec callback
     * can write to them before the popup is ever shown.
     */
    private View popView;

    private TextView biaozhi;

    private ImageView gouwuche;

    private LinearLayout pingjia;

    private LinearLayout fenxiang;

    /**
     * 弹出框数据
     */
    private TextView kucun, price2, jifendialog;

    private TextView chima;

    private TextView popaddcar;

    private ImageView close;

    private TextView buy;

    private ListView listView1;

    private RelativeLayout sds;

    private TextView jia, number, jian;

    /**
     * Parsed spec response; only its first info entry is used, through goodFenLeiData.
     */
    private GoodFenLeiUtilEntity goodFenLeiUtilEntity;

    /**
     * Summary text built by findChoose: either the chosen names after "已选择 " or the "选择商品分类"
     * prompt; onChose copies it into chima and shangpintext.
     */
    private String choose = "";

    /**
     * Stock text built by findChoose; onChose shows it in the popup's kucun label when specs
     * exist.
     */
    private String kucunstr = "";

    /**
     * Chosen ProductTypeEntity items collected by findChoose; check joins their ids to find the
     * matching spec. It is cleared on every findChoose call.
     */
    private List<ProductTypeEntity> list = new ArrayList<ProductTypeEntity>();

    private GoodsRankAdapter goodsRankAdapter;

    /**
     * Quantity shown in the popup's number view. It starts at 1, and jian never lowers it below 1.
     * onChose can set it to 0, and jia can as well when the stock is 0; both confirm buttons then
     * refuse.
     */
    private int goodsNum = 1;

    /**
     * Set by check: false when entries are chosen but their joined ids match no product type.
     * onChose then forces the quantity to 0 and disables jia.
     */
    private boolean isHaveGoods = true;

    /**
     * Static, so it outlives this instance and is shared with anything else reading the field; it
     * holds info.get(0) of the latest successful spec response.
     */
    public static GoodFenLeiEntity goodFenLeiData;

    private GoodsUtilEntity goodsUtilEntity;// 商品详情

    private TextView shangpintext;

    /**
     * Product type whose id equals the joined chosen ids, found by check, or null when nothing is
     * chosen or nothing matches. When set, it supplies the stock limit and the ProductType name
     * sent with orders.
     */
    private ProductTypeEntity combBean;

    private TextView jifen;

    private ImageView shoucang;// 关注按钮

    private LinearLayout addcar;

    /**
     * Makes gatefenlei open the login screen at most once per activity instance, since onStart
     * runs again when the user returns from login.
     */
    private boolean loginAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetail);
        alertDialogUtil = new AlertDialogUtil(this);
        // Only read here; the network loads run in onStart, so they repeat every time the screen
        // becomes visible again, for example after returning from login or the cart.
        goodsId = getIntent().getStringExtra("goodsId");

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests run at once and their callbacks may arrive in either order. Each callback
        // writes only its own entity, but the popup confirm actions need both to have arrived.
        gaet();
        gatefenlei();

    }

    /**
     * Loads the spec list, stock and price for the popup. When logged out it opens the login
     * screen instead, once, and the popup stays unusable until a later onStart succeeds.
     */
    private void gatefenlei() {
        if (ToolApplication.checkUserLogin()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Product_id", goodsId);
            String url = Consts.GoodFenlei;
            // The spec list goes in by product id alone; this call only happens when a user is
            // logged in.
            XUtil.Post(url, map, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    goodFenLeiUtilEntity = GsonUtils.JsonToBean(result,
                            GoodFenLeiUtilEntity.class);
                    // On "success" the popup is filled from the first info entry; any other result
                    // only shows the server's message, and goodsRankAdapter stays as it was.
                    if ("success".equals(goodFenLeiUtilEntity.getResult())) {
                        goodFenLeiData = goodFenLeiUtilEntity.getInfo()
                                .get(0);
                        // Creating the adapter is what lets initpopo open the popup. This activity
                        // is its choose listener, so tag taps come back through onChose.
                        goodsRankAdapter = new GoodsRankAdapter(
                                GoodsDetailActivity.this,
                                goodFenLeiData.getProductType());
                        goodsRankAdapter
                                .setOnChooseListener(GoodsDetailActivity.this);
                        listView1.setAdapter(goodsRankAdapter);
                        // Before any spec is chosen, the popup shows the product-level money,
                        // points, inventory and first image from the spec response.
                        price2.setText("￥" + goodFenLeiData.getMoney());
                        jifendialog.setText("+" + goodFenLeiData.getJinfen()
                                + "积分");

                        kucun.setText("库存" + goodFenLeiData.getInventory() + "件");
                        XUtilsImageUtils.display(shangpinimage, Consts.goods_url
                                + goodFenLeiData.getImg1());
                    } else {
                        ToastUtil
                                .show(GoodsDetailActivity.this,
                                        goodFenLeiUtilEntity.getMessage());
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    alertDialogUtil.hide();
                    ToastUtil.show(GoodsDetailActivity.this, R.string.http);
                }

            });

        } else if (!loginAsked) {
            // Backing out of the login screen shows the detail logged out.
            loginAsked = true;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

    }

    public void initView() {

        // Inflated with no parent, so it is not attached until initpopo sets it as the popup
        // content; findView at the end of this method binds its children.
        popView = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_chicun_yanse, null);
        shangpintext = (TextView) findViewById(R.id.shangpintext);
        fenxiang = (LinearLayout) findViewById(R.id.fenxiang);
        scrollviewall = (ScrollViewContainer) findViewById(R.id.scrollviewall);
        listview = (ListView) findViewById(R.id.list);

        shangpinfenlei = (RelativeLayout) findViewById(R.id.shangpinfenlei);

        morepinglun = (TextView) findViewById(R.id.morepinglun);

        shangpinname = (TextView) findViewById(R.id.shangpinname);
        price = (TextView) findViewById(R.id.price);
        // The field called oldprice is bound to R.id.jifen; gaet writes the "+N积分" points text
        // into it.
        oldprice = (TextView) findViewById(R.id.jifen);

        kuaidi = (TextView) findViewById(R.id.kuaidi);
        xiaoliang = (TextView) findViewById(R.id.xiaoliang);
        dizhi = (TextView) findViewById(R.id.dizhi);

        dizhiadd = (TextView) findViewById(R.id.dizhiadd);
        content = (TextView) findViewById(R.id.content);
        shoucang = (ImageView) findViewById(R.id.shoucang);
        shoucang.setOnClickListener(this);
        shangpinpingjiaall = (TextView) findViewById(R.id.shangpinpingjiaall);
        image1 = (ImageView) findViewById(R.id.image1);
        // Each of the five gallery images is made a square as wide as the screen. On a 1080 px
        // wide screen, for example, each becomes 1080×1080. The casts require every image's parent
        // to be a LinearLayout.
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) image1
                .getLayoutParams();
        para.height = width;
        para.width = width;
        image1.setLayoutParams(para);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        image5 = (ImageView) findViewById(R.id.image5);

        LinearLayout.LayoutParams para2 = (LinearLayout.LayoutParams) image2
                .getLayoutParams();
        para2.height = width;
        para2.width = width;
        image2.setLayoutParams(para2);
        LinearLayout.LayoutParams para3 = (LinearLayout.LayoutParams) image3
                .getLayoutParams();
        para3.height = width;
        para3.width = width;
        image3.setLayoutParams(para3);
        LinearLayout.LayoutParams para4 = (LinearLayout.LayoutParams) image4
                .getLayoutParams();
        para4.height = width;
        para4.width = width;
        image4.setLayoutParams(para4);
        LinearLayout.LayoutParams para5 = (LinearLayout.LayoutParams) image5
                .getLayoutParams();
        para5.height = width;
        para5.width = width;
        image5.setLayoutParams(para5);

        back = (ImageView) findViewById(R.id.back);

        addcar = (LinearLayout) findViewById(R.id.addcar);// 加入购物车//弹出
        buynow = (TextView) findViewById(R.id.buynow);// 立即购买////弹出

        gouwuche = (ImageView) findViewById(R.id.gouwuche);
        gouwuche.setOnClickListener(this);
        buynow.setOnClickListener(this);
        addcar.setOnClickListener(this);
        back.setOnClickListener(this);
        shangpinfenlei.setOnClickListener(this);
        shangpinpingjiaall.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        morepinglun.setOnClickListener(this);
        // Binds the popup's children and their listeners now, so later spec callbacks can update
        // price, stock and quantity.
        findView(popView);
    }

    /**
     * 弹出框数据
     *
     * @param view
     */
    private void findView(View view) {

        close = (ImageView) view.findViewById(R.id.close);
        price2 = (TextView) view.findViewById(R.id.price);
        kucun = (TextView) view.findViewById(R.id.kucun);
        chima = (TextView) view.findViewById(R.id.chima);
        listView1 = (ListView) view.findViewById(R.id.listView1);
        sds = (RelativeLayout) view.findViewById(R.id.sds);
        jia = (TextView) view.findViewById(R.id.jia);
        number = (TextView) view.findViewById(R.id.number);
        jian = (TextView) view.findViewById(R.id.jian);
        popaddcar = (TextView) view.findViewById(R.id.addcarp);
        shangpinimage = (ImageView) view.findViewById(R.id.shangpinimage);
        buy = (TextView) view.findViewById(R.id.buy);
        jifendialog = (TextView) view.findViewById(R.id.jifendialog);
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);
        close.setOnClickListener(this);
        // Buy-now confirm, shown only when the popup was opened from buynow.
        buy.setOnClickListener(new OnClickListener() {// 购买
                    @Override
                    public void onClick(View v) {
                        // goodsNum reaches 0 when the chosen entries match no spec, or when the
                        // stock used for clamping is 0.
                        if (goodsNum <= 0) {
                            ToastUtil.show(GoodsDetailActivity.this, "商品数量不能为0");
                        } else {
                            buy();
                        }
                    }

                    private void buy() {

                        // Builds a one-item order list and hands it to the order screen without
                        // contacting the server. Name and image come from the detail response, the
                        // rest from the spec response, so both must have arrived.
                        Intent intenta = new Intent(GoodsDetailActivity.this,
                                CoformOrderActivity.class);

                        List<CarGoodsEntity> listdate = new ArrayList<>();
                        CarGoodsEntity ca = new CarGoodsEntity();
                        ca.setImg1(goodsUtilEntity.getInfo().get(0).getImg1());
                        ca.setProduct_Name(goodsUtilEntity.getInfo().get(0)
                                .getProduct_Name());
                        ca.setJifen(goodFenLeiData.getJinfen());
                        ca.setProduct_id(goodsId);
                        ca.setMerchants_id(goodFenLeiData.getMerchants_id());
                        // An empty id and an empty adddate set this entry apart from a stored cart
                        // line.
                        ca.setId("");
                        // The chosen spec's name, as the cart gets it.
                        ca.setProductType(combBean == null ? "" : combBean.getName());
                        ca.setNumber(number.getText().toString().trim());
                        // Money is the product-level price from the spec response, not from
                        // combBean. The courier total below is the unit courier fee times the
                        // quantity: "5" and quantity 3 give "15.0". parseDouble and parseInt throw
                        // on non-numeric text.
                        ca.setMoney(goodFenLeiData.getMoney());
                        // 总运费
                        ca.setCourierMoney(Double
                                .parseDouble(goodFenLeiData.getCourier())
                                * Integer.parseInt(number.getText().toString()
                                .trim()) + "");
                        ca.setAdddate("");
                        listdate.add(ca);
                        // ArrayList implements Serializable, which lets the list travel as one
                        // extra under "goodDate"; "comefrom" carries the literal "now".
                        intenta.putExtra("goodDate", (Serializable) listdate);
                        intenta.putExtra("comefrom", "now");
                        startActivity(intenta);
                    }

                });
        // Add-to-cart confirm, shown only when the popup was opened from addcar.
        popaddcar.setOnClickListener(new OnClickListener() {// 加入购物车

                    @Override
                    public void onClick(View v) {
                        if (goodsNum <= 0) {
                            ToastUtil.show(GoodsDetailActivity.this, "商品数量不能为0");
                        } else {
                            addCar();
                        }

                    }

                    // Posts one cart line for the logged-in user, or opens the login screen and
                    // sends nothing.
                    private void addCar() {
                        if (ToolApplication.checkUserLogin()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userid", ToolApplication.getLoginUser()
                                    .getUsers_id());
                            map.put("Product_id", goodsId);
                            map.put("number", number.getText().toString()
                                    .trim());
                            // Price, points and merchant come from the product-level spec data;
                            // only ProductType depends on the chosen spec.
                            map.put("money", goodFenLeiData.getMoney());
                            map.put("Jifen", goodFenLeiData.getJinfen());
                            map.put("Merchants_id",
                                    goodFenLeiData.getMerchants_id());
                            // 总运费
                            map.put("CourierMoney", Double
                                    .parseDouble(goodFenLeiData.getCourier())
                                    * Integer.parseInt(number.getText()
                                    .toString().trim()) + "");
                            // An unmatched or empty choice sends an empty ProductType rather than
                            // leaving the key out.
                            if (combBean == null)
                                map.put("ProductType", "");
                            else
                                map.put("ProductType", combBean.getName());

                            String url = Consts.AddShoppingCar;
                            // Shown here and hidden at the start of both callbacks, so a JSON
                            // parse failure still leaves no dialog showing.
                            alertDialogUtil.show();
                            XUtil.Post(url, map, new MyCallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    alertDialogUtil.hide();
                                    try {
                                        JSONObject json = new JSONObject(result);

                                        // The result is trimmed before comparison. Only "success"
                                        // closes the popup; a failure keeps it open with the
                                        // chosen spec and quantity and shows the message.
                                        if ("success".equals(json
                                                .optString("result")
                                                .trim())) {
                                            ToastUtil.show(
                                                    GoodsDetailActivity.this,
                                                    json.optString("message")
                                                            .trim());
                                            popWin.dismiss();
                                        } else {
                                            ToastUtil
                                                    .show(GoodsDetailActivity.this,
                                                            json.optString(
                                                                    "message")
                                                                    .trim());
                                        }

                                    } catch (JSONException e) {
                                        // Malformed JSON is only printed; the popup stays open and
                                        // no toast appears.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex,
                                                    boolean isOnCallback) {
                                    super.onError(ex, isOnCallback);
                                    alertDialogUtil.hide();
                                    ToastUtil.show(GoodsDetailActivity.this,
                                            R.string.http);
                                }
                            });
                        } else {
                            Intent intent = new Intent(GoodsDetailActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Handles the clicks from the detail views and from the popup's jia, jian and close views;
        // the two confirm buttons have their own listeners in findView.
        switch (v.getId()) {
            case R.id.back:
                GoodsDetailActivity.this.finish();
                break;

            case R.id.shoucang:// 关注
                GuanZhu();
                break;

            case R.id.gouwuche:// 购物车
                if (!ToolApplication.checkUserLogin()) {
                    Intent intent = new Intent(GoodsDetailActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intentc = new Intent(GoodsDetailActivity.this,
                            ShoppingCarActivity.class);
                    startActivity(intentc);
                }

                break;

            case R.id.fenxiang:// 分享

                showShare();

                break;

            case R.id.shangpinfenlei:// 商品分类
                // Opening from the spec row leaves the confirm buttons as they are, so whichever
                // one was last made visible (the layout's default at first) is shown.
                initpopo();
                break;


            case R.id.morepinglun:// 更多评论
                Intent intent = new Intent(GoodsDetailActivity.this,
                        GoodsPinglunAllActivity.class);
                // Reads the product id from the detail response rather than goodsId, so it needs
                // gaet to have succeeded.
                intent.putExtra("Product_id", goodsUtilEntity.getInfo().get(0)
                        .getProduct_id());
                startActivity(intent);
                break;

            case R.id.addcar:// 加入购物车
                // The two entry buttons share one popup and differ only in which confirm button is
                // visible; both are labelled "确定". If initpopo returns without showing, the
                // visibility still changes for the next opening.
                initpopo();
                buy.setVisibility(View.GONE);
                popaddcar.setVisibility(View.VISIBLE);
                popaddcar.setText("确定");

                break;
            case R.id.buynow:// 立即购买
                initpopo();
                popaddcar.setVisibility(View.GONE);
                buy.setVisibility(View.VISIBLE);
                buy.setText("确定");

                break;

            case R.id.close:
                // Dismissing fires the listener set in initpopo, which restores the window's
                // opacity.
                popWin.dismiss();
                break;

            case R.id.jia:
                // Increments first, then clamps to the chosen spec's stock, or the product's when
                // none is chosen. With inventory 3, a quantity of 2 becomes 3 and the toast
                // already shows because of >=. A quantity of 3 goes to 4 and back to 3. An
                // inventory of 0 yields 0, which the confirm buttons reject.
                goodsNum++;
                if (goodsNum >= Integer.valueOf(stock())) {
                    goodsNum = Integer.valueOf(stock());
                    ToastUtil.show(GoodsDetailActivity.this, "数量超出范围~");
                }
                number.setText(goodsNum + "");
                break;
            case R.id.jian:
                // Lowers the quantity but never below 1; a quantity of 0 stays 0, because 0 > 1 is
                // false, and the text is refreshed either way.
                if (goodsNum > 1) {
                    goodsNum--;
                }
                number.setText(goodsNum + "");
                break;
        }

    }

    /**
     * 关注网络处理
     */
    private void GuanZhu() {
        // Sends the follow toggle for the logged-in user, or opens login instead. The state sent
        // is chosen from the follow flag loaded by gaet, so gaet must have succeeded.
        Map<String, String> map = new HashMap<String, String>();
        if (ToolApplication.checkUserLogin()) {
            map.put("Product_id", goodsId);
            map.put("userid", ToolApplication.getLoginUser().getUsers_id());
            // "未关注" sends state "1" and "已关注" sends "2". Any other flag value sends no state key
            // at all.
            if ("未关注".equals(goodsUtilEntity.getInfo().get(0).getGuanzhu())) {
                map.put("state", "1");
            } else if ("已关注".equals(goodsUtilEntity.getInfo().get(0)
                    .getGuanzhu())) {
                map.put("state", "2");
            }
            String url = Consts.AddFouseGoods;
            alertDialogUtil.show();
            XUtil.Post(url, map, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    alertDialogUtil.hide();
                    try {
                        JSONObject json = new JSONObject(result);
                        String success = json.optString("result");
                        String message = json.optString("message");

                        if ("success".equals(success)) {
                            ToastUtil.show(GoodsDetailActivity.this, message);
                            // After success the local flag and icon are flipped without reloading
                            // the detail. Any value other than "未关注" becomes "未关注".
                            if ("未关注".equals(goodsUtilEntity.getInfo().get(0)
                                    .getGuanzhu())) {
                                goodsUtilEntity.getInfo().get(0)
                                        .setGuanzhu("已关注");
                                shoucang.setBackgroundResource(R.drawable.fouse_on);
                            } else {
                                goodsUtilEntity.getInfo().get(0)
                                        .setGuanzhu("未关注");
                                shoucang.setBackgroundResource(R.drawable.fouse_off);
                            }
                        } else {
                            ToastUtil.show(GoodsDetailActivity.this, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    alertDialogUtil.hide();
                    ToastUtil.show(GoodsDetailActivity.this, R.string.http);
                }
            });
        } else {
            Intent in = new Intent(GoodsDetailActivity.this, LoginActivity.class);
            startActivity(in);
        }
    }

    private void gaet() {
        // A logged-out user sends an empty userid, so the detail still loads; the follow flag then
        // reflects no user.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Product_id", goodsId);
        if (ToolApplication.checkUserLogin()) {
            map.put("userid", ToolApplication.getLoginUser().getUsers_id());
        } else {
            map.put("userid", "");
        }

        String url = Consts.GoodDetail;
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                goodsUtilEntity = GsonUtils
                        .JsonToBean(result, GoodsUtilEntity.class);
                // Only a "success" result fills the views; everything reads info.get(0).
                if ("success".equals(goodsUtilEntity.getResult())) {
                    shangpinname.setText(goodsUtilEntity.getInfo().get(0)
                            .getProduct_Name());
                    price.setText("￥"
                            + goodsUtilEntity.getInfo().get(0).getMoney());
                    // The points label gets the points value, prefixed by "+" and followed by
                    // "积分".
                    oldprice.setText("+"
                            + goodsUtilEntity.getInfo().get(0).getJinfen()
                            + "积分");

                    kuaidi.setText("快递："
                            + goodsUtilEntity.getInfo().get(0).getCourier());

                    dizhi.setText("取货方式："
                            + goodsUtilEntity.getInfo().get(0).getYunshu());

                    dizhiadd.setText("地址："
                            + goodsUtilEntity.getInfo().get(0).getAddress());

                    // Only the exact "未关注" shows the off icon; any other value shows the on icon.
                    if ("未关注".equals(goodsUtilEntity.getInfo().get(0)
                            .getGuanzhu())) {// 未关注
                        shoucang.setBackgroundResource(R.drawable.fouse_off);
                    } else {// 已关注
                        shoucang.setBackgroundResource(R.drawable.fouse_on);
                    }

                    xiaoliang.setText("浏览量："
                            + goodsUtilEntity.getInfo().get(0).getClick());
                    // The review count is the size of the returned review list, which also feeds
                    // the list adapter below.
                    shangpinpingjiaall.setText("商品评价（"
                            + goodsUtilEntity.getInfo().get(0).getPinglun()
                            .size() + "）");
                    goodsadapter = new GoodsPingLunAdapter(
                            GoodsDetailActivity.this, goodsUtilEntity.getInfo()
                            .get(0).getPinglun());
                    listview.setAdapter(goodsadapter);

                    // "".equals is false for null, so a null image name passes the first test and
                    // is then caught by the null check. Image 1 falls back to a default drawable,
                    // while images 2–5 are hidden.
                    if (!"".equals(goodsUtilEntity.getInfo().get(0).getImg1())
                            && goodsUtilEntity.getInfo().get(0).getImg1() != null) {
                        XUtilsImageUtils.display(image1, Consts.goods_url
                                + goodsUtilEntity.getInfo().get(0).getImg1());
                    } else {
                        image1.setImageDrawable(ContextCompat.getDrawable(GoodsDetailActivity.this, R.drawable.moren1));
                    }

                    if (!"".equals(goodsUtilEntity.getInfo().get(0).getImg2())
                            && goodsUtilEntity.getInfo().get(0).getImg2() != null) {
                        XUtilsImageUtils.display(image2, Consts.goods_url
                                + goodsUtilEntity.getInfo().get(0).getImg2());
                    } else {
                        image2.setVisibility(View.GONE);
                    }

                    // Only an exactly empty description hides the text view; a null one reaches
                    // setText.
                    if ("".equals(goodsUtilEntity.getInfo().get(0).getContent())) {
                        content.setVisibility(View.GONE);
                    } else {
                        content.setVisibility(View.VISIBLE);
                        content.setText(goodsUtilEntity.getInfo().get(0)
                                .getContent());
                    }

                    // Images 3–5 follow the same rule as image 2: a non-empty name is loaded from
                    // Consts.goods_url, otherwise the view is set to GONE.
                    if (!"".equals(goodsUtilEntity.getInfo().get(0).getImg3())
                            && goodsUtilEntity.getInfo().get(0).getImg3() != null) {
                        XUtilsImageUtils.display(image3, Consts.goods_url
                                + goodsUtilEntity.getInfo().get(0).getImg3());
                    } else {
                        image3.setVisibility(View.GONE);
                    }
                    if (!"".equals(goodsUtilEntity.getInfo().get(0).getImg4())
                            && goodsUtilEntity.getInfo().get(0).getImg4() != null) {
                        XUtilsImageUtils.display(image4, Consts.goods_url
                                + goodsUtilEntity.getInfo().get(0).getImg4());
                    } else {
                        image4.setVisibility(View.GONE);
                    }
                    if (!"".equals(goodsUtilEntity.getInfo().get(0).getImg5())
                            && goodsUtilEntity.getInfo().get(0).getImg5() != null) {
                        XUtilsImageUtils.display(image5, Consts.goods_url
                                + goodsUtilEntity.getInfo().get(0).getImg5());
                    } else {
                        image5.setVisibility(View.GONE);
                    }

                } else {
                    // 获取数据失败
                    ToastUtil.show(GoodsDetailActivity.this,
                            goodsUtilEntity.getMessage());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                alertDialogUtil.hide();
                ToastUtil.show(GoodsDetailActivity.this, R.string.http);

            }

        });

    }

    /**
     * Opens the spec/quantity popup. It needs goodsRankAdapter, which exists only after gatefenlei
     * succeeded; until then it opens nothing, or the login screen for a logged-out user. The same
     * PopupWindow and popView are reused, so the chosen spec and quantity persist between openings.
     */
    public void initpopo() {
        if (goodsRankAdapter == null) {
            if (!ToolApplication.checkUserLogin()) {
                startActivity(new Intent(this, LoginActivity.class));
            }
            return;
        }
        // Refreshes the tags so choices marked in the adapter show correctly on reopening.
        goodsRankAdapter.notifyDataSetChanged();
        // Created lazily on the first opening; later openings reuse it and set the same options
        // again.
        if (popWin == null) {
            popWin = new PopupWindow(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Focusable with a background drawable lets the popup take key events and close on a back
        // press or an outside touch, and the soft input mode resizes it when the keyboard shows.
        popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWin.setFocusable(true);
        popWin.setAnimationStyle(R.style.PopupWindowAnimation); // share动画样式
        popWin.setContentView(popView);
        popWin.setBackgroundDrawable(new BitmapDrawable());
        // The activity window is dimmed to alpha 0.5 while the popup shows; the dismiss listener
        // below sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        // Shown at the bottom edge, full width, with its height wrapping the content.
        popWin.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
        // 当弹出框消失时把背景还原成不透明
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

    }

    @Override
    public void onChose() {
        findChoose();
        chima.setText(choose);
        check();
        // When specs exist, the stock label uses findChoose's kucunstr, while price, points and
        // image stay product-level from the spec response.
        if (goodFenLeiData.getProductType() != null
                && goodFenLeiData.getProductType().size() > 0) {
            kucun.setText("库存" + kucunstr + "件");
            price2.setText("￥" + goodFenLeiData.getMoney());
            jifendialog.setText("+" + goodFenLeiData.getJinfen() + "积分");
            shangpintext.setText(choose);
            XUtilsImageUtils.display(shangpinimage, Consts.goods_url
                    + goodFenLeiData.getImg1());
        } else {
            // 全部商品无规格同一个图片同一个名称
            kucun.setText("库存"
                    + goodsUtilEntity.getInfo().get(0).getInventory()
                    + "件");
            price2.setText("￥"
                    + goodsUtilEntity.getInfo().get(0).getMoney());
            jifendialog.setText("+"
                    + goodsUtilEntity.getInfo().get(0).getJinfen()
                    + "积分");
            shangpintext.setText("请选择商品分类");
            XUtilsImageUtils.display(shangpinimage, Consts.goods_url
                    + goodsUtilEntity.getInfo().get(0).getImg1());
        }
        // A choice that matches no spec forces the quantity to 0, shows the product's overall
        // inventory and disables jia. A valid match enables jia again.
        if (!isHaveGoods) {
            goodsNum = 0;
            number.setText(goodsNum + "");
            kucun.setText("库存" + goodsUtilEntity.getInfo().get(0).getInventory()
                    + "件");
            jia.setClickable(false);
        } else {
            jia.setClickable(true);
        }
        // Clamps the quantity to the chosen spec's stock, or the product's when none is chosen.
        // For example, a quantity of 8 with inventory "5" becomes 5. Integer.valueOf throws on a
        // non-numeric inventory string.
        if (goodFenLeiData != null) {
            if (goodsNum >= Integer.valueOf(stock())) {
                goodsNum = Integer.valueOf(stock());
            }
        }
        number.setText(goodsNum + "");
    }

    /** The chosen spec's stock, or the product's when none is chosen. */
    private String stock() {
        // Reads goodFenLeiData when no spec matched, so it is only called once the spec response
        // has arrived. The string is parsed with Integer.valueOf by its callers.
        return combBean != null ? combBean.getInventory() : goodFenLeiData.getInventory();
    }

    private void check() {
        // Cleared first, so a previous match never survives a changed choice.
        combBean = null;
        // Builds a comma-joined id string from the chosen entries and looks for a product type
        // whose id equals it. For example, ids 3 and 7 give ",3,7", which becomes "3,7" once the
        // leading comma is cut. The tags are single-choice, so a match is tried once one entry is
        // chosen.
        if (list.size() > 0) {
            String strs = "";
            for (int i = 0; i < list.size(); i++) {
                strs += "," + list.get(i).getId();
            }
            // The list is non-empty here, so strs starts with a comma, and cutting index 0 leaves
            // the joined ids.
            strs = strs.subSequence(1, strs.length()).toString();
            for (int i = 0; i < goodFenLeiData.getProductType().size(); i++) {
                if (strs.equals(goodFenLeiData.getProductType().get(i).getId())) {
                    combBean = goodFenLeiData.getProductType().get(i);
                    break;
                }
            }
            // Chosen entries with no matching id mean the combination is unavailable; no chosen
            // entries count as available.
            if (combBean == null) {
                isHaveGoods = false;
            } else {
                isHaveGoods = true;
            }
        } else {
            isHaveGoods = true;
        }
    }

    /**
     * Rebuilds choose, kucunstr and list from the adapter's marks on every spec tap.
     */
    private void findChoose() {
        choose = "";
        kucunstr = "";
        list.clear();
        String choosed = "已选择 ";
        String kucunstr1 = "";
        // Stops at the chosen product type; unchosen ones before it are only noted in choose.
        for (int i = 0; i < goodFenLeiData.getProductType().size(); i++) {
            if (goodFenLeiData.getProductType().get(i).isChoose()) {
                list.add(goodFenLeiData.getProductType().get(i));
                choosed += "“"
                        + goodFenLeiData.getProductType().get(i).getName()
                        + "”";
                kucunstr1 = goodFenLeiData.getProductType().get(i).getInventory();
                System.err.println(kucunstr + "***111*****");
                // Clearing choose here is what makes the check below take the chosen branch,
                // whatever names were added before the match.
                choose = "";
                break;
            } else {
                choose += goodFenLeiData.getProductType().get(i).getName();
                kucunstr = goodFenLeiData.getProductType().get(i)
                        .getInventory();
            }


        }
        // An empty choose is the flag for "an entry was chosen": the summary and that entry's
        // inventory are used. The same happens when there are no product types or the unchosen
        // names are empty. Otherwise the prompt and the product's overall inventory are shown.
        if (TextUtils.isEmpty(choose)) {
            choose = choosed;
            kucunstr = kucunstr1;
        } else {
            choose = "选择商品分类";
            kucunstr = goodsUtilEntity.getInfo().get(0).getInventory();
        }
    }

    @SuppressWarnings("deprecation")
    private void showShare() {
        // ShareSDK is started on every share. Title, text, image and comment are fixed; the title
        // link, the url and the site url all carry the logged-in user's id as the userid
        // parameter, so getLoginUser is read three times.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("乐购商城");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.shop.example/zhuce.aspx?userid="
                + ToolApplication.getLoginUser().getUsers_id());
        // text是分享文本
        oks.setText("请下载并注册");
        oks.setImageUrl("http://www.shop.example/logo.png");
        oks.setUrl("http://www.shop.example/zhuce.aspx?userid="
                + ToolApplication.getLoginUser().getUsers_id());
        // comment是我对这条分享的评论
        oks.setComment("请下载并注册");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.shop.example/zhuce.aspx?userid="
                + ToolApplication.getLoginUser().getUsers_id());
        // 启动分享GUI
        oks.show(this);
    }

}

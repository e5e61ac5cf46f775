/*
 * The fragment shows the user's account page: each time it starts it checks the login state and
 * switches between a placeholder icon and the avatar and name. When logged in, it posts the user
 * id to Consts.GrenRen_url, stores the returned User in ToolApplication, and fills the avatar,
 * name and four balance labels from it; the same reply decides whether the xxingxiangdashi row
 * appears. Taps on every row go through one onClick, which opens the row's activity for a
 * logged-in user and LoginActivity otherwise. onCreateView binds the views and creates the loading
 * dialog, and onStart and the request callback depend on both.
 */
package com.cybenex.earn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.earn.AddressManagerActivity;
import com.cybenex.earn.ChongZhiActivity;
import com.cybenex.earn.GerenZiliaoActivity;
import com.cybenex.earn.LoginActivity;
import com.cybenex.earn.MyFouseActivity;
import com.cybenex.earn.MyInvitationActivity;
import com.cybenex.earn.MyOrderActivity;
import com.cybenex.earn.PingLunManageActivity;
import com.cybenex.earn.R;
import com.cybenex.earn.ShopRedBagActivity;
import com.cybenex.earn.XiaoXiActivity;
import com.cybenex.earn.XingxiangDashiActivity;
import com.cybenex.earn.application.ToolApplication;
import com.cybenex.earn.entity.User;
import com.cybenex.earn.util.AlertDialogUtil;
import com.cybenex.earn.util.CircularImage;
import com.cybenex.earn.util.Consts;
import com.cybenex.earn.util.GsonUtils;
import com.cybenex.earn.util.ToastUtil;
import com.cybenex.earn.util.XUtilsImageUtils;

import httputils.MyCallBack;
import httputils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the single click listener for all its rows and dispatches on the view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; it must be set before init() runs, since every findViewById
     * goes through it.
     */
    private View view;

    private LinearLayout ll;
    private ImageView people, xiaoxi;
    private TextView chongzhi, name, jifenoff, jifenon, sharemoney, zuanshi;
    private RelativeLayout myorder, myinvitation, myfouse, pingjiamanage, shopredbag, addressmanage, paytype, xxingxiangdashi, imagell;
    private LinearLayout xianxiajifen, xianshangjifen, fenxiangbi, zuanshiliner;
    private CircularImage touxiang;
    /**
     * Loading dialog shown while geat() waits; both callbacks hide it, so it closes on success,
     * server failure or network error.
     */
    private AlertDialogUtil alertDialogUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This sets the mode on the host activity's window, so it applies to the whole activity
        // and not only to this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_wode, container, false);
        alertDialogUtil = new AlertDialogUtil(getActivity());
        // init() comes after the inflate because it looks up every child inside view.
        init();
        return view;
    }

    @Override
    public void onStart() {
        // onStart runs each time the fragment becomes visible again, such as after returning from
        // LoginActivity, so the login state and profile data are refreshed on each visit.
        super.onStart();
        if (ToolApplication.checkUserLogin()) {
            people.setVisibility(View.INVISIBLE);
            touxiang.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            xiaoxi.setBackgroundResource(R.drawable.xiaoxi_on);
            // geat is called only after checkUserLogin() returns true, because it reads the user
            // id from ToolApplication.getLoginUser().
            geat();
        } else {
            // The logged-out branch only hides the avatar and name; their text and the balance
            // labels keep whatever values were last set.
            people.setVisibility(View.VISIBLE);
            touxiang.setVisibility(View.INVISIBLE);
            name.setVisibility(View.INVISIBLE);
            xiaoxi.setBackgroundResource(R.drawable.xiaoxi_off);
        }
    }

    /**
     * Called only from onClick, after the login check has passed.
     */
    private void xiaoxi() {
        Intent intent = new Intent(getActivity(), XiaoXiActivity.class);
        startActivity(intent);

    }

    /**
     * Sends a form with the single key "userid", shows the dialog and posts; the views change only
     * once the callback runs.
     */
    private void geat() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", ToolApplication.getLoginUser().getUsers_id());
        String url = Consts.GrenRen_url;
        alertDialogUtil.show();
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The dialog is hidden before parsing, so it still closes if the JSON below
                // throws.
                alertDialogUtil.hide();
                try {
                    JSONObject json = new JSONObject(result);
                    // optString returns "" for a missing key, so a reply without "result" takes
                    // the else branch and toasts "message", which may be empty.
                    String success = json.optString("result");
                    String message = json.optString("message");
                    if ("success".equals(success)) {
                        // The "info" value is read as a string and handed to Gson to build the
                        // User.
                        User user = GsonUtils.JsonToBean(json.optString("info"), User.class);
                        // The parsed user is stored in ToolApplication before any view is filled.
                        ToolApplication.setUser(user);
                        // A null or empty image falls back to the touxiang drawable, and the image
                        // of the user from getLoginUser() is set to "".
                        if (user.getUsers_img() != null && !"".equals(user.getUsers_img())) {
                            XUtilsImageUtils.display(touxiang, user.getUsers_img());
                        } else {
                            touxiang.setBackgroundResource(R.drawable.touxiang);
                            ToolApplication.getLoginUser().setUsers_img("");
                        }
                        name.setText(user.getUsers_name());
                        // Null and "" both fall back to the default: for a null balance,
                        // "".equals(null) is false, so the first test passes, the null check
                        // fails, and "0" is shown; the equals call never dereferences the null.
                        jifenoff.setText(!"".equals(user.getUsers_balance()) && user.getUsers_balance() != null ? user.getUsers_balance() : "0");
                        jifenon.setText(!"".equals(user.getUsers_points()) && user.getUsers_points() != null ? user.getUsers_points() : "0");
                        // Only the share value falls back to "0.00"; the other three labels fall
                        // back to "0".
                        sharemoney.setText(!"".equals(user.getUsers_sharebi()) && user.getUsers_sharebi() != null ? user.getUsers_sharebi() : "0.00");
                        zuanshi.setText(!"".equals(user.getUsers_diamond()) && user.getUsers_diamond() != null ? user.getUsers_diamond() : "0");
                        // Only the exact string "1" shows the row; any other value, null included,
                        // hides it with GONE, which also stops it taking clicks.
                        if ("1".equals(user.getUsers_State())) {
                            xxingxiangdashi.setVisibility(View.VISIBLE);
                        } else {
                            xxingxiangdashi.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.show(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                alertDialogUtil.hide();
                // Any network failure shows the same string resource, whatever the cause.
                ToastUtil.show(getActivity(), R.string.http);
            }
        });

    }

    private void init() {
        ll = (LinearLayout) view.findViewById(R.id.ll);
        // Alpha 50 out of 255 leaves the background at about 20% opacity.
        ll.getBackground().setAlpha(50);
        people = (ImageView) view.findViewById(R.id.people);
        xiaoxi = (ImageView) view.findViewById(R.id.xiaoxi);
        chongzhi = (TextView) view.findViewById(R.id.chongzhi);
        name = (TextView) view.findViewById(R.id.name);
        jifenoff = (TextView) view.findViewById(R.id.jifenoff);
        jifenon = (TextView) view.findViewById(R.id.jifenon);
        touxiang = (CircularImage) view.findViewById(R.id.touxiang);
        sharemoney = (TextView) view.findViewById(R.id.sharemoney);
        zuanshi = (TextView) view.findViewById(R.id.zuanshi);
        myorder = (RelativeLayout) view.findViewById(R.id.myorder);
        myinvitation = (RelativeLayout) view.findViewById(R.id.myinvitation);
        imagell = (RelativeLayout) view.findViewById(R.id.imagell);
        myfouse = (RelativeLayout) view.findViewById(R.id.myfouse);
        pingjiamanage = (RelativeLayout) view.findViewById(R.id.pingjiamanage);
        shopredbag = (RelativeLayout) view.findViewById(R.id.shopredbag);
        addressmanage = (RelativeLayout) view.findViewById(R.id.addressmanage);
        paytype = (RelativeLayout) view.findViewById(R.id.paytype);
        xxingxiangdashi = (RelativeLayout) view.findViewById(R.id.xxingxiangdashi);
        xianxiajifen = (LinearLayout) view.findViewById(R.id.xianxiajifen);
        xianshangjifen = (LinearLayout) view.findViewById(R.id.xianshangjifen);
        fenxiangbi = (LinearLayout) view.findViewById(R.id.fenxiangbi);
        zuanshiliner = (LinearLayout) view.findViewById(R.id.zuanshiliner);
        // Every listener is this fragment, so each click arrives in onClick, which tells them
        // apart by id.
        myorder.setOnClickListener(this);
        myinvitation.setOnClickListener(this);
        myfouse.setOnClickListener(this);
        pingjiamanage.setOnClickListener(this);
        shopredbag.setOnClickListener(this);
        addressmanage.setOnClickListener(this);
        paytype.setOnClickListener(this);
        // The listener is set even when the row is later hidden; a GONE view cannot be tapped, so
        // the click only arrives while the state is "1".
        xxingxiangdashi.setOnClickListener(this);
        imagell.setOnClickListener(this);
        chongzhi.setOnClickListener(this);
        xiaoxi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The header area opens the profile screen for a logged-in user and the login screen
            // otherwise.
            case R.id.imagell:
                if (ToolApplication.checkUserLogin()) {
                    intent = new Intent(getActivity(), GerenZiliaoActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // This row only acts for a logged-out user, sending them to login; for a logged-in
            // user the tap does nothing.
            case R.id.paytype:
                if (!ToolApplication.checkUserLogin()) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            // Same login gate as the other rows: recharge opens only when logged in.
            case R.id.chongzhi:
                if (ToolApplication.checkUserLogin()) {
                    Intent intentc = new Intent(getActivity(), ChongZhiActivity.class);
                    startActivity(intentc);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            // The message icon delegates to xiaoxi() once logged in.
            case R.id.xiaoxi:
                if (ToolApplication.checkUserLogin()) {
                    xiaoxi();
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            // Orders, invitations, follows, reviews, red packets and addresses all follow the same
            // pattern: their activity opens when logged in, LoginActivity opens otherwise.
            case R.id.myorder:
                if (ToolApplication.checkUserLogin()) {
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myinvitation:
                if (ToolApplication.checkUserLogin()) {
                    intent = new Intent(getActivity(), MyInvitationActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myfouse:
                if (ToolApplication.checkUserLogin()) {
                    intent = new Intent(getActivity(), MyFouseActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.pingjiamanage:
                if (ToolApplication.checkUserLogin()) {
                    intent = new Intent(getActivity(), PingLunManageActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.shopredbag:
                if (ToolApplication.checkUserLogin()) {
                    intent = new Intent(getActivity(), ShopRedBagActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;


            case R.id.addressmanage:
                if (ToolApplication.checkUserLogin()) {
                    intent = new Intent(getActivity(), AddressManagerActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // This row is visible only when geat() received state "1", but the login check is
            // still repeated here.
            case R.id.xxingxiangdashi:
                if (ToolApplication.checkUserLogin()) {
                    Intent intentx = new Intent(getActivity(), XingxiangDashiActivity.class);
                    startActivity(intentx);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Other ids are ignored; no view outside the list bound in init() is given this
            // listener.
            default:
                break;
        }
    }
}

/*
 * Shows the personal-center screen: login state, VIP status, and entries for buying VIP, customer
 * service, the about page and app-store rating. Views are looked up once in onCreateView and
 * initStartOther. judgeLogin, openOrNoVip and setVIPInfo then redraw them from PROFILE on every
 * onResume and right after logout, so PROFILE is the single source of what is displayed. Clicks on
 * the entry views go through the fragment's own onClick, which routes by view id and sends
 * logged-out users to LoginActivity where a login is needed.
 */
package com.solnero.imagetowrod.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.qiyu.QiyuUtil;
import com.solnero.imagetowrod.ui.BaseFragment;
import com.solnero.imagetowrod.ui.activity.AboutUSActivity;
import com.solnero.imagetowrod.ui.activity.LoginActivity;
import com.solnero.imagetowrod.ui.activity.VIPActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBarTrans;
import com.solnero.imagetowrod.ui.view.IDialog;
import com.solnero.imagetowrod.util.NetUtils;
import com.solnero.imagetowrod.util.StrUtil;

/**
 * Acts as the click listener for the five entry views wired in initStartOther; the title bar's
 * right action uses its own anonymous listener instead.
 */
public class MyOCRFragment extends BaseFragment implements  View.OnClickListener{

    private CustomTitleBarTrans titleView;
    private TextView txtLogin;
    private ImageView userHead;
    private TextView txtVipRenewal;
    /**
     * imgVip and imgVIP are both looked up from R.id.img_vip in the same inflated view, so they
     * refer to the same ImageView.
     */
    private ImageView imgVip;
    private TextView txtOpenVip;
    private ImageView imgVIP;

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it; the container only supplies layout parameters.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_myocr_main, container, false);
        titleView = view.findViewById(R.id.titleView);
        imgVIP = view.findViewById(R.id.img_vip);
        txtLogin = view.findViewById(R.id.my_loginName);
        userHead = view.findViewById(R.id.my_logo);

        titleView.setTitle("个人中心");
        // The bar attaches this to its right text or its right image depending on its
        // rightTextShown flag at this moment, which still comes from the bar's XML attributes
        // because judgeLogin only runs later in onResume.
        titleView.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out nothing happens; judgeLogin also hides the right text in that
                // state.
                if (PROFILE.isLogin()){
                    // The positive listener is null, so the "取消" button keeps IDialog's empty
                    // default and only closes the dialog; "确定" is the negative button and performs
                    // the logout.
                    IDialog.showWaringDialog(getActivity(), "确定退出?", null, new IDialog.onNegativeListener() {
                        @Override
                        public void onNegative(AlertDialog dialog) {
                            // Clears the session and then redraws all three parts immediately,
                            // because closing a dialog does not trigger onResume while the
                            // fragment stays on screen.
                            PROFILE.logOut();
                            PROFILE.putLogin(false);
                            txtLogin.setText("登录");
                            judgeLogin();
                            openOrNoVip();
                            setVIPInfo();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        initStartOther(view);
        return view;
    }

    private void initStartOther(View container){

        txtOpenVip = container.findViewById(R.id.txt_openvip);
        txtVipRenewal = container.findViewById(R.id.txt_viprenewal);

        View openVip = container.findViewById(R.id.open_vip);
        imgVip = container.findViewById(R.id.img_vip);
        View contactService = container.findViewById(R.id.contact_service);
        View aboutUs = container.findViewById(R.id.about_us);
        View myEvaluation = container.findViewById(R.id.my_evaluation);
        View userStatus = container.findViewById(R.id.userStatusView);

        userStatus.setOnClickListener(this);
        openVip.setOnClickListener(this);
        contactService.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        myEvaluation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.about_us:
                AboutUSActivity.startAboutUSActivity(getActivity());
                break;
            case R.id.contact_service:

                // With no network it shows a toast and returns before the service window is
                // opened.
                if (!NetUtils.isNetworkAvailable(getActivity())){
                    showToast("网络错误，请检查网络！");
                    return;
                }
                QiyuUtil.openServiceWindow(getActivity());
                break;
            case R.id.my_evaluation:
                StrUtil.shareAppShop(getActivity(), getActivity().getPackageName());

                break;
            case R.id.open_vip:

                // Buying VIP needs a login; logged-out users go to LoginActivity instead, and
                // onResume refreshes the screen when they come back.
                if (PROFILE.isLogin()){

                    Intent intent = new Intent(getActivity(), VIPActivity.class);
                    startActivity(intent);
                }else {

                    LoginActivity.startLoginActivity(getActivity());
                }
                break;
            case R.id.userStatusView:

                // Taps on the user area only do something when logged out; for a logged-in user
                // they are ignored.
                if (!PROFILE.isLogin()) {

                    LoginActivity.startLoginActivity(getActivity());
                }
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, so a login or VIP purchase made in another activity shows up when
        // the user returns.
        judgeLogin();
        openOrNoVip();
        setVIPInfo();
    }

    /**
     * When PROFILE.isAuth() is true, the button reads "VIP续费" and the line below shows the expiry:
     * a getVIPTime value T gives "(VIP到期：T)". Otherwise the button reads "开通VIP" and the expiry
     * line is cleared.
     */
    private void setVIPInfo(){

        boolean isAuth = PROFILE.isAuth();

        if (isAuth){

            txtOpenVip.setText("VIP续费");
            txtVipRenewal.setText("(VIP到期：" + PROFILE.getVIPTime()+")");
        }else {

            txtOpenVip.setText("开通VIP");
            txtVipRenewal.setText("");
        }
    }

    /**
     * Shows the VIP badge for authorised users; otherwise it sets the badge to GONE so it takes no
     * layout space.
     */
    private void openOrNoVip(){

        boolean isAuth = PROFILE.isAuth();

        if (isAuth){

            imgVip.setVisibility(View.VISIBLE);
        }else {

            imgVIP.setVisibility(View.GONE);
        }
    }
    /**
     * When logged in, it shows the logged-in avatar, reveals the title bar's right text used for
     * logout, and shows the user name, falling back to the login mobile number when the name is
     * null or empty. When logged out, it shows the default avatar, hides that text and shows "登录".
     */
    private void judgeLogin(){

        if (PROFILE.isLogin()){

            userHead.setImageResource(R.mipmap.my_login);
            titleView.setRightTextShown(true);

            if (TextUtils.isEmpty(PROFILE.getUserName())){

                txtLogin.setText(PROFILE.getLoginMobileNumber());
            }else {

                txtLogin.setText(PROFILE.getUserName());
            }
        }else {

            userHead.setImageResource(R.mipmap.menu_touxiao);
            titleView.setRightTextShown(false);
            txtLogin.setText("登录");
        }
    }
}

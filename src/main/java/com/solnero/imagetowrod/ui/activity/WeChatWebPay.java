package com.solnero.imagetowrod.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solnero.imagetowrod.constants.HttpServerProperties;
import com.solnero.imagetowrod.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信 H5 支付：在 WebView 中打开下单返回的支付地址（extra "url"），
 * weixin:// 链接交给微信；用户回到本界面或按返回键时发出 ACTION_WX_PAY_BACK 广播并关闭，
 * 由发起支付的界面去查询订单状态。
 */
public class WeChatWebPay extends BaseActivity {

    private WebView mWebView;
    /**
     * 界面已被完全遮住（如跳到了微信）
     */
    private boolean mLeft;
    private boolean mPayBackSent;

    @Override
    protected void setContentView() {
        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        root.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void initView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                if (url.startsWith("weixin://")) {
                    openWeChat(url);
                    return true;
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url, refererHeader());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            showToast("支付地址错误");
            finish();
            return;
        }
        mWebView.loadUrl(url, refererHeader());
    }

    @Override
    protected String getPageName() {
        return "微信支付";
    }

    /**
     * 微信 H5 支付要求 Referer 为商户登记的域名
     */
    private Map<String, String> refererHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", HttpServerProperties.PAY_HOST);
        return headers;
    }

    private void openWeChat(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast("尚未安装微信！");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            mLeft = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLeft) {
            // 用户从微信（或其它界面）回来了
            payBack();
        }
    }

    @Override
    public void onBackPressed() {
        payBack();
    }

    /**
     * 通知发起支付的界面去查询支付结果，然后关闭
     */
    private void payBack() {
        if (!mPayBackSent) {
            mPayBackSent = true;
            Intent intent = new Intent(VIPActivity.ACTION_WX_PAY_BACK);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}

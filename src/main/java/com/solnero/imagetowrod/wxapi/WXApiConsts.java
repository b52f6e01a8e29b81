package com.solnero.imagetowrod.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放平台接口（单例）：用 appId 创建并注册 IWXAPI，保存下来供回调界面使用
 */
public class WXApiConsts {

    private static volatile WXApiConsts instance;

    private IWXAPI api;

    private WXApiConsts() {
    }

    public static WXApiConsts getInstance() {
        if (instance == null) {
            synchronized (WXApiConsts.class) {
                if (instance == null) {
                    instance = new WXApiConsts();
                }
            }
        }
        return instance;
    }

    /**
     * 创建 IWXAPI 并向微信注册 appId
     */
    public IWXAPI initWXAction(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        return api;
    }
}

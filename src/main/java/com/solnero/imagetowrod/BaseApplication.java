package com.solnero.imagetowrod;

import android.support.multidex.MultiDexApplication;

import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.qiyu.UILImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * <p>Title: BaseApplication</p>  
 * <p>Description: 基类触发点</p>  
 */
public class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PROFILE.init(this);
        // 七鱼初始化
        initQiyu();

        // 友盟
        initUM();

    }

    /**
     * 友盟统计
     */
    private void initUM() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

    }

    private void initQiyu() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(cacheSize)
                .diskCacheSize(50 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
        Unicorn.init(this, "YOUR_QIYU_APP_KEY",
                options(), new UILImageLoader());
    }

    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        return options;
    }

    public static BaseApplication getInstance() { return instance; }
}

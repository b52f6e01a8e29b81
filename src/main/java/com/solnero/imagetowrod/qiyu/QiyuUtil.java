package com.solnero.imagetowrod.qiyu;

import android.content.Context;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.solnero.imagetowrod.constants.PROFILE;

/**
 * 七鱼客服
 */
public class QiyuUtil {

    private static final String SERVICE_TITLE = "图片转文字助手客服";
    private static final String SOURCE_URI = "imagetowrod://my";
    private static final String SOURCE_TITLE = "我的";

    /**
     * 打开客服聊天窗口
     */
    public static void openServiceWindow(Context context) {
        ConsultSource source = new ConsultSource(SOURCE_URI, SOURCE_TITLE, customInfo());
        Unicorn.openServiceActivity(context, SERVICE_TITLE, source);
    }

    /**
     * 给客服看的用户信息：登录账号与会员状态
     */
    private static String customInfo() {
        StringBuilder builder = new StringBuilder();
        if (PROFILE.isLogin()) {
            builder.append("账号：").append(PROFILE.getLoginMobileNumber());
            if (PROFILE.isAuth()) {
                builder.append("；VIP到期：").append(PROFILE.getVIPTime());
            } else {
                builder.append("；非会员");
            }
        } else {
            builder.append("未登录");
        }
        return builder.toString();
    }
}

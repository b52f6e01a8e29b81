/**
 * Stand-in for the Qiyu ("unicorn") SDK's YSFOptions (not served here): the SDK options given to Unicorn.init;
 * only the field the app sets.
 */
package com.qiyukf.unicorn.api;

public class YSFOptions {

    public StatusBarNotificationConfig statusBarNotificationConfig;
}

/**
 * Stand-in for the Qiyu ("unicorn") SDK's StatusBarNotificationConfig (not served here): the status-bar notification
 * settings held by YSFOptions. The app only creates it with its defaults, so it has no members.
 */
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}

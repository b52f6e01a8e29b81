/**
 * Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken (not served here): the access token, its expiry and
 * the openid of a QQ login, as held by Tencent and handed to com.tencent.connect.UserInfo.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String accessToken;
    private long expireTimeMillis;
    private String openId;

    /**
     * @param expiresIn seconds the token stays valid, as a decimal string
     */
    public void setAccessToken(String token, String expiresIn) {
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn.trim());
        } catch (Exception e) {
            seconds = 0;
        }
        this.accessToken = token;
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** True when there is an access token and an openid and the token has not expired. */
    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && openId != null && openId.length() > 0
                && System.currentTimeMillis() < expireTimeMillis;
    }
}

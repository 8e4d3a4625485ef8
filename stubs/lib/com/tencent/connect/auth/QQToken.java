// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect): not served by any
// package registry, and a sign-in service that is not rebuilt here.
package com.tencent.connect.auth;

public class QQToken {
    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}

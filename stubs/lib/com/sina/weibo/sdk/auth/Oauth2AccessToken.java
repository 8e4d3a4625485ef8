// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): registries serve only 11.x, whose API differs,
// and Weibo sign-in and sharing are services that are not rebuilt here.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;

    public Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}

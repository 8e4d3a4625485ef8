// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect): not served by any
// package registry, and a sign-in service that is not rebuilt here.
// No QQ app is here: login starts nothing, and a sign-in result arrives only as an Intent with
// the extras "openid", "access_token" and optionally "expires_in".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken mToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken.getAccessToken()) && !TextUtils.isEmpty(mToken.getOpenId());
    }

    public void login(Activity activity, String scope, IUiListener listener) {
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String token, String expires) {
        mToken.setAccessToken(token);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        if (data != null && data.hasExtra("openid") && data.hasExtra("access_token")) {
            String expires = data.getStringExtra("expires_in");
            try {
                JSONObject values = new JSONObject();
                values.put("openid", data.getStringExtra("openid"));
                values.put("access_token", data.getStringExtra("access_token"));
                values.put("expires_in", expires == null ? "0" : expires);
                listener.onComplete(values);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        listener.onCancel();
        return false;
    }
}

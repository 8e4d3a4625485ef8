// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): registries serve only 11.x, whose API differs,
// and Weibo sign-in and sharing are services that are not rebuilt here.
// No Weibo app is here: authorize starts nothing, and a result arrives only as an Intent with the
// extras "uid" and "access_token".
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        mListener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WbAuthListener listener = mListener;
        if (listener == null) {
            return;
        }
        mListener = null;
        if (data != null && data.hasExtra("uid") && data.hasExtra("access_token")) {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("uid"),
                    data.getStringExtra("access_token")));
        } else {
            listener.cancel();
        }
    }
}

// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect): not served by any
// package registry, and a sign-in service that is not rebuilt here.
// QQ's servers are not here: the user info request answers through onComplete with a JSON object
// whose "ret" is 0, leaving out the nickname and pictures that only QQ's servers know.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("msg", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

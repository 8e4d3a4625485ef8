// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect): not served by any
// package registry, and a sign-in service that is not rebuilt here.
// QQ's servers are not here, so the user info request always answers with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ user info service unavailable"));
    }
}

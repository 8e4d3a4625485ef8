/*
 * Reads and writes string values in one private preferences file named by NAME, and every helper
 * opens that file through sp. Writes use apply, so they update memory at once and reach disk in
 * the background.
 */
package com.fenrinor.dianju.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrinor.dianju.model.LoginModel;

/**
 * The saved login and the last location, in one preferences file.
 */
public class PreferenceUtils {
    private static final String NAME = "dianju";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static LoginModel getLoginInfo(Context context) {
        SharedPreferences sp = sp(context);
        LoginModel model = new LoginModel();
        // Missing keys read as "", so before any login is saved the model's fields hold empty
        // strings rather than null.
        model.phone = sp.getString("phone", "");
        model.password = sp.getString("password", "");
        model.openid = sp.getString("openid", "");
        model.loginType = sp.getString("loginType", "");
        model.nickName = sp.getString("nickName", "");
        model.avatar = sp.getString("avatar", "");
        return model;
    }

    public static void setLoginInfo(Context context, String phone, String password, String openid, String loginType, String nickName, String avatar) {
        // All six keys are written in one edit, so they change together.
        sp(context).edit()
                .putString("phone", phone)
                .putString("password", password)
                .putString("openid", openid)
                .putString("loginType", loginType)
                .putString("nickName", nickName)
                .putString("avatar", avatar)
                .apply();
    }

    /**
     * setlng and setlog write any key they are given into this same file, so a key such as "phone"
     * would overwrite the saved login.
     */
    public static void setlng(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void setlog(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}

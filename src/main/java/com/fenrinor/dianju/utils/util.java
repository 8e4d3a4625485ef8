package com.fenrinor.dianju.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.ui.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.text.ParseException;

/**
 * Static helpers. The progress dialog shows on the screen last registered by BaseActivity, held
 * weakly so a closed screen is not kept alive.
 */
public class util {
    private static WeakReference<Activity> mActivity;
    private static ProgressDialog mProgress;

    public static void setActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public static void showProgress() {
        Activity activity = mActivity == null ? null : mActivity.get();
        if (activity == null || activity.isFinishing() || (mProgress != null && mProgress.isShowing())) {
            return;
        }
        mProgress = ProgressDialog.show(activity, "", "加载中...");
    }

    public static void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = null;
    }

    public static void showToast(String text) {
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * create_at comes as "yyyy-MM-dd HH:mm:ss" and shows without the seconds; anything else is
     * shown as it is.
     */
    public static CharSequence getTime(String create_at) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(create_at));
        } catch (ParseException e) {
            return create_at;
        }
    }

    /**
     * tag "1" makes LoginActivity return to the caller instead of opening MainActivity.
     */
    public static void StartLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("tag", "1");
        context.startActivity(intent);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Every char as \\uXXXX; unicode2String turns it back.
     */
    public static String stringToUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(String.format("\\u%04x", (int) str.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Decodes each \\uXXXX; other chars are kept, so plain text passes through.
     */
    public static String unicode2String(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
                try {
                    sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as it is
                }
            }
            sb.append(str.charAt(i));
            i++;
        }
        return sb.toString();
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}

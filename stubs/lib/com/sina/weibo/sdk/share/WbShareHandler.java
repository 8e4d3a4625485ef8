// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): registries serve only 11.x, whose API differs,
// and Weibo sign-in and sharing are services that are not rebuilt here.
// The Weibo app counts as installed when the package com.sina.weibo is on the device; a share hands
// the message's title and text (which carries the link) to that app as an ACTION_SEND Intent.
// Its reply arrives only as an Intent whose int extra "_weibo_resp_errcode" is 0 (success),
// 1 (cancel) or anything else (failure).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private final Activity mActivity;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public void registerApp() {
    }

    public void setProgressColor(int color) {
    }

    public boolean isWbAppInstalled() {
        try {
            mActivity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, message.textObject.title)
                .putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        mActivity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        // An intent without the extra is no Weibo reply.
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        int code = intent.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}

/*
 * Lets the WeChat SDK hand its results to this activity, whether the activity is newly created or
 * brought back with a new intent. A successful authorisation reply stores its code in the shared
 * Constant.code field. Every reply, successful or not, then closes the screen.
 */
package com.fenrinor.dianju.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrinor.dianju.utils.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's replies. An authorised login hands its code to LoginActivity through
 * Constant.code, which LoginActivity reads in onResume.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one the
        // activity was created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied logins and other reply types leave Constant.code as it was.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Constant.code = ((SendAuth.Resp) resp).code;
        }
        // Runs for every reply, so the screen never stays open after the SDK answers.
        finish();
    }
}

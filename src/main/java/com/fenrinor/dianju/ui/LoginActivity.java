/*
 * Runs the login screen: account-and-password login plus third-party sign-in through WeChat, Weibo
 * and QQ, with an SMS-style verification code that is requested once login has failed three times.
 * Button taps go through onClick. Each server call goes through the Core singleton and returns to
 * a static Handler subclass that holds the activity weakly. Third-party flows first fetch openid,
 * nickname and avatar into shared public fields, then converge on loginByThird. Both password and
 * third-party success paths save the credentials, hand the account to LoginManager and leave the
 * screen. WeChat and Weibo profile lookups run on one background thread slot and report back
 * through mUiHandler.
 */
package com.fenrinor.dianju.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.MainActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.httpclient.HttpUtil;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.SeedModel;
import com.fenrinor.dianju.model.ThreedModel;
import com.fenrinor.dianju.model.UserAccount;
import com.fenrinor.dianju.utils.Constant;
import com.fenrinor.dianju.utils.Hash;
import com.fenrinor.dianju.utils.PhoneUtils;
import com.fenrinor.dianju.utils.PreferenceUtils;
import com.fenrinor.dianju.utils.util;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static LoginActivity mContext;
    private String mTag;
    private Button mLoginBtn;
    private TextView mRegisterTv;
    private TextView mForgetPWtV;
    private EditText mAccountEd;
    private EditText mPassworeEd;
    private LinearLayout veriLayout;
    private EditText mVeriEd;
    private Button mVeriBtn;
    private Core mCore;
    /**
     * Number of password login attempts started. Once it reaches 3, showVeriLayout reveals the
     * code field after a failure, and onClick then refuses to log in without a code.
     */
    public int mCount = 0;
    private ImageView mWechatImg;
    private ImageView mWeiboImg;
    private ImageView mQQImg;

    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private Tencent mTencent;
    private IUiListener listener;
    public String openid;
    /**
     * Login channel passed to loginByThree and LoginManager. It stays "0" for password login, and
     * onClick sets "2" for WeChat, "4" for Weibo and "3" for QQ before starting that flow.
     */
    public String LoginType = "0";
    private static final String SCOPE = "all";
    public String avatar;
    public String nickName;
    /**
     * Seconds shown on the verification button. mHandler decrements it and resets it to 60 when
     * the countdown ends or the code request fails.
     */
    int countDown = 60;
    private IWXAPI api;

    /**
     * Casts every successful response to JSONObject and passes it to doComplete, which subclasses
     * such as the one in QQlogin override. Errors and cancellation only show a toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "取消登陆", Toast.LENGTH_SHORT).show();
        }
    }

    // Counts down the verification code button once a second
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only tick type; getVeriCode sends the first one after a code is
            // sent.
            if (msg.what == 1) {
                // Starting at 60, the button shows "60s" down to "2s", one tick per second, which
                // is 59 visible ticks. The tick that finds countDown at 1 restores the button
                // instead of showing "1s".
                if (countDown > 1) {
                    mVeriBtn.setEnabled(false);
                    mVeriBtn.setText(countDown + "s");
                    mVeriBtn.setBackgroundResource(R.mipmap.bg_veri_normal_img);
                    countDown--;
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // Reset here so the next successful code request starts from 60 again.
                    countDown = 60;
                    mVeriBtn.setEnabled(true);
                    mVeriBtn.setText("获取验证码");
                    mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Forwarded to RegisterActivity, and checked in startMainActivity, where "1" means finish
        // without opening MainActivity.
        mTag = getIntent().getStringExtra("tag");
        mContext = this;
        initViews();
        onClickListener();
        // The code field starts hidden; showVeriLayout is the only place that reveals it.
        veriLayout.setVisibility(View.GONE);
    }

    /**
     * Shared final step of the WeChat, Weibo and QQ flows. It sends the openid, nickname and
     * avatar gathered by that flow, tagged with LoginType, and the result arrives in
     * loginByThreeHandler.
     */
    public void loginByThird() {
        util.showProgress();
        mCore.loginByThree(LoginType, openid, nickName, avatar, new loginByThreeHandler(LoginActivity.this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty static code means a WeChat authorization is waiting to be exchanged.
        // getAssess_token clears it immediately, so later resumes do not repeat the exchange.
        if (!TextUtils.isEmpty(Constant.code)) {
            getAssess_token();
        }
    }

    private void onClickListener() {
        mLoginBtn.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mForgetPWtV.setOnClickListener(this);
        mWechatImg.setOnClickListener(this);
        mWeiboImg.setOnClickListener(this);
        mQQImg.setOnClickListener(this);
        mVeriBtn.setOnClickListener(this);
    }

    private void initViews() {
        // The WeChat API object must be created and registered before the WeChat button's sendReq
        // can work. The Weibo and QQ SDK handles are also created here, before any click can reach
        // them.
        api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        mSsoHandler = new SsoHandler(LoginActivity.this);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        mCore = Core.getInstance();
        mAccountEd = (EditText) findViewById(R.id.login_account_ed);
        mPassworeEd = (EditText) findViewById(R.id.login_password_ed);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mRegisterTv = (TextView) findViewById(R.id.login_register_tv);
        mForgetPWtV = (TextView) findViewById(R.id.login_forget_tv);
        mWechatImg = (ImageView) findViewById(R.id.login_wechat_img);
        mWeiboImg = (ImageView) findViewById(R.id.login_weibo_img);
        mQQImg = (ImageView) findViewById(R.id.login_qq_img);
        veriLayout = (LinearLayout) findViewById(R.id.login_veri_layout);
        mVeriEd = (EditText) findViewById(R.id.login_veri_ed);
        mVeriBtn = (Button) findViewById(R.id.login_veri_btn);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The three checks run in order, and any failure shows a toast and returns before the
        // button is disabled or the attempt counted.
        if (v == mLoginBtn) {
            if (TextUtils.isEmpty(mAccountEd.getText().toString())) {
                util.showToast("账号不能为空");
                return;
            }
            if (TextUtils.isEmpty(mPassworeEd.getText().toString())) {
                util.showToast("密码不能为空");
                return;
            }
            // The code is only demanded from the fourth attempt on. Attempts one to three bring
            // mCount to 3, so the third failure reveals the field and the next tap requires it.
            if (mCount >= 3) {
                if (TextUtils.isEmpty(mVeriEd.getText().toString())) {
                    util.showToast("验证码不能为空");
                    return;
                }
            }
            // Disabled until loginHandler re-enables it, which blocks duplicate submissions while
            // a request is pending. mCount is incremented before the call, so the failure handler
            // sees the updated count.
            mLoginBtn.setEnabled(false);
            mCount++;
            login(mAccountEd.getText().toString(), mPassworeEd.getText().toString(), "", mVeriEd.getText().toString());
        } else if (v == mRegisterTv) {
            Intent i = new Intent(this, RegisterActivity.class);
            i.putExtra("tag", mTag);
            startActivity(i);
        } else if (v == mForgetPWtV) {
            Intent i = new Intent(this, ForgetPwActivity.class);
            startActivity(i);
        } else if (v == mWechatImg) {
            // The WeChat result does not come back to this class directly. The flow continues in
            // onResume once a code has been stored in Constant.code.
            LoginType = "2";
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat";
            api.sendReq(req);

        } else if (v == mWeiboImg) {
            LoginType = "4";
            // The Weibo SDK result reaches SelfWbAuthListener after onActivityResult forwards it
            // to mSsoHandler.authorizeCallBack.
            mSsoHandler.authorize(new SelfWbAuthListener());
        } else if (v == mQQImg) {
            LoginType = "3";
            QQlogin();
        } else if (v == mVeriBtn) {
            // The account must be a valid mobile number before a code is requested. The request
            // has two steps: getSeed, then getSeedHandler derives the value sent to getVeriCode.
            if (TextUtils.isEmpty(mAccountEd.getText())) {
                util.showToast("手机号不能为空");
                return;
            }
            if (!PhoneUtils.isMobilePhone(mAccountEd.getText().toString())) {
                util.showToast("账号格式不正确");
                return;
            }
            util.showProgress();
            mCore.getSeed(mAccountEd.getText().toString(), new getSeedHandler(LoginActivity.this));
        }
    }

    /**
     * Starts the QQ SDK login only when no valid session exists. Otherwise it reuses the cached
     * token's openid and goes straight to the profile lookup.
     */
    public void QQlogin() {
        if (!mTencent.isSessionValid()) {
            // Kept in the field so onActivityResult can hand the QQ login result to this listener.
            // It stores openid and the token in the SDK before requesting the profile.
            listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    try {
                        openid = values.getString("openid");
                        String access_token = values.getString("access_token");
                        String expires_in = values.getString("expires_in");
                        mTencent.setOpenId(openid);
                        mTencent.setAccessToken(access_token, expires_in);
                        getUserInfoInThread();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            };
            mTencent.login(this, SCOPE, listener);
        } else {
            openid = mTencent.getQQToken().getOpenId();
            getUserInfoInThread();
        }
    }

    /**
     * Asks the QQ SDK for the user's profile. On success it fills nickName and avatar and
     * continues to loginByThird. Errors and cancellation are ignored, so the progress state is
     * left as is.
     */
    public void getUserInfoInThread() {
        IUiListener listener = new IUiListener() {
            @Override
            public void onError(UiError e) {
            }

            @Override
            public void onComplete(final Object response) {
                if (response == null) {
                    return;
                }
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    // A "ret" of 0 marks a usable profile; nickname and figureurl_qq_1 are read
                    // only if present.
                    if (jsonResponse.getInt("ret") == 0) {
                        System.out.println("json=" + jsonResponse);

                        if (jsonResponse.has("nickname")) {
                            nickName = jsonResponse.getString("nickname");
                        }
                        if (jsonResponse.has("figureurl_qq_1")) {
                            avatar = jsonResponse.getString("figureurl_qq_1");
                        }
                    }
                    // Reached whether or not "ret" was 0, so the login proceeds with whatever
                    // nickname and avatar are already held. An exception from getInt skips it, and
                    // nothing further happens.
                    loginByThird();

                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
            }
        };
        UserInfo info = new UserInfo(this, mTencent.getQQToken());
        info.getUserInfo(listener);
    }

    /**
     * The empty third argument is passed to Core.login as the "secondary" value. The response is
     * handled by loginHandler.
     */
    private void login(String account, String password, String secondary, String Vericode) {
        util.showProgress();
        mCore.login(account, password, secondary, Vericode, new loginHandler(LoginActivity.this));
    }

    //自己封装的微博授权监听器
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The profile fetch shows a ProgressDialog and starts a thread, so it is moved onto
            // the UI thread here.
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        // openid is set before the profile fetch, so mUiHandler can still log in
                        // with it if the nickname lookup fails.
                        openid = mAccessToken.getUid();
                        getWeiboInfo(mAccessToken.getToken(), mAccessToken.getUid());
                    }
                }
            });
        }

        @Override
        public void cancel() {
            Toast.makeText(LoginActivity.this,
                    "取消微博授权登录登录", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toast.makeText(LoginActivity.this,
                    errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Persists the trimmed account and password together with the third-party fields. For a
     * third-party login the text fields may be empty, and openid, nickName and avatar carry the
     * identity.
     */
    public void saveAccount() {
        PreferenceUtils.setLoginInfo(this, mAccountEd.getText().toString().trim(), mPassworeEd.getText().toString().trim(), openid, LoginType, nickName, avatar);
    }

    private void showVeriLayout() {
        // Called only after a failed login. The code row stays hidden until the third failed
        // attempt.
        if (mCount >= 3) {
            veriLayout.setVisibility(View.VISIBLE);
        } else {
            veriLayout.setVisibility(View.GONE);
        }
    }

    private void startMainActivity() {
        // A tag of "1" finishes without opening MainActivity, so the screen underneath is shown
        // again.
        if (!"1".equals(mTag)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }


    /**
     * Handles password login results. Holding the activity weakly lets a late response arrive
     * after the screen is gone without keeping it in memory.
     */
    static class loginHandler extends Handler {
        private WeakReference<LoginActivity> activityRef;

        public loginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            // The progress indicator is dismissed before the null check, so it is cleared even
            // when the activity no longer exists.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            activity.mLoginBtn.setEnabled(true);
            // A what of 10012 is treated as success, with a UserAccount under "data". Any other
            // value carries an error text in obj.
            switch (msg.what) {
                case 10012:
                    UserAccount account = (UserAccount) msg.getData().get("data");
                    activity.saveAccount();
                    LoginManager.getInstance().setAccount(account);
                    LoginManager.getInstance().setLoginType(activity.LoginType);
                    activity.startMainActivity();
                    break;
                default:
                    util.showToast((String) msg.obj);
                    activity.showVeriLayout();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Same handling as loginHandler, used for loginByThird responses. A failure here also calls
     * showVeriLayout, which depends only on mCount.
     */
    static class loginByThreeHandler extends Handler {
        private WeakReference<LoginActivity> activityRef;

        public loginByThreeHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            activity.mLoginBtn.setEnabled(true);
            switch (msg.what) {
                case 10012:
                    UserAccount account = (UserAccount) msg.getData().get("data");
                    activity.saveAccount();
                    LoginManager.getInstance().setAccount(account);
                    LoginManager.getInstance().setLoginType(activity.LoginType);
                    activity.startMainActivity();
                    break;
                default:
                    util.showToast((String) msg.obj);
                    activity.showVeriLayout();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Second step of the code request. The button stays disabled until the getVeriCode handler
     * answers.
     */
    public void getVericode(String vericode, String account) {
        util.showProgress();
        mVeriBtn.setEnabled(false);
        mCore.getVeriCode(vericode, account, new getVeriCode(LoginActivity.this));
    }

    static class getVeriCode extends Handler {
        private WeakReference<LoginActivity> activityRef;

        public getVeriCode(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            activity.mVeriBtn.setEnabled(true);
            switch (msg.what) {
                case 10012:
                    // Success starts the mHandler countdown, which keeps the button disabled for
                    // the next minute.
                    activity.mHandler.sendEmptyMessage(1);
                    util.showToast("已发送验证码，请注意查收！");
                    break;
                default:
                    util.showToast((String) msg.obj);
                    // On failure any running tick is dropped and the counter reset, so the button
                    // is usable again at once.
                    activity.mHandler.removeMessages(1);
                    activity.countDown = 60;
                    activity.mVeriBtn.setEnabled(true);
                    activity.mVeriBtn.setText("验证");
                    activity.mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles the seed reply that getVericode needs.
     */
    static class getSeedHandler extends Handler {
        private WeakReference<LoginActivity> activityRef;

        public getSeedHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            activity.mVeriBtn.setEnabled(true);
            switch (msg.what) {
                case 10012:
                    SeedModel seed = (SeedModel) msg.getData().get("data");
                    // The value sent is the MD5 of the account text followed by this number. For
                    // example, seed 10 gives 10*3+45 = 75, so account 13800000000 is hashed as
                    // "1380000000075".
                    int seednum = seed.seed * 3 + 45;
                    String Vericode = Hash.md5(activity.mAccountEd.getText().toString() + seednum);
                    activity.getVericode(Vericode, activity.mAccountEd.getText().toString());
                    break;
                default:
                    util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * On success it only casts the result; an error shows the message text.
     */
    static class getAssesstokenHandler extends Handler {
        private WeakReference<LoginActivity> activityRef;

        public getAssesstokenHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 10012:
                    ThreedModel user = (ThreedModel) msg.getData().get("data");
                    break;
                default:
                    util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * One thread slot shared by the WeChat and Weibo profile fetches. A new fetch starts only when
     * no earlier one is still running.
     */
    private Thread getTokenThread;
    private ProgressDialog getuserinfoDialog;
    /**
     * Message codes that the fetch threads post to mUiHandler. USERINFO_DATE carries the nickname
     * in obj.
     */
    public final int USERINFO_ERROR = 4;
    public final int USERINFO_DATE = 5;

    public void getAssess_token() {
        // If a fetch is already running, the call does nothing, and the pending code has not yet
        // been cleared.
        if (getTokenThread == null || getTokenThread.isAlive() == false) {
            getuserinfoDialog = ProgressDialog.show(this, "", "获取用户信息");
            // the code is good for one exchange only
            final String code = Constant.code;
            Constant.code = "";
            // Cleared so a stale openid from an earlier flow cannot trigger loginByThird in the
            // error branch. It is set again only after the token check succeeds.
            openid = null;
            getTokenThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String token = null;
                    String openID = null;
                    // First request exchanges the authorization code. Only its refresh_token is
                    // used; the refresh call then supplies the access_token and openid used below.
                    String urlResult = HttpUtil.getInfoByGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret" +
                            "=YOUR_WECHAT_APP_SECRET" +
                            "&code="
                            + code
                            + "&grant_type=authorization_code");
                    try {
                        JSONObject jsonObject = new JSONObject(urlResult);
                        String refresh_token = null;
                        if (jsonObject.has("refresh_token")) {
                            refresh_token = jsonObject.getString("refresh_token");

                        }

                        // A missing refresh_token means the exchange failed, and the else branch
                        // reports USERINFO_ERROR.
                        if (!TextUtils.isEmpty(refresh_token)) {
                            String refreshUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID&grant_type=" +
                                    "REFRESH_TOKEN&refresh_token="
                                    + refresh_token;

                            urlResult = HttpUtil.getInfoByGet(refreshUrl);
                            jsonObject = new JSONObject(urlResult);
                            if (jsonObject.has("access_token")) {
                                token = jsonObject.getString("access_token");
                            }
                            if (jsonObject.has("openid")) {
                                openID = jsonObject.getString("openid");
                            }

                            // Both the token and openid are needed for the validity check and the
                            // profile request.
                            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openID)) {
                                mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                            } else {
                                urlResult = HttpUtil.getInfoByGet("https://api.weixin.qq.com/sns/auth?access_token=" + token + "&openid=" +
                                        openID);

                                jsonObject = new JSONObject(urlResult);
                                // An errcode of 0 from the auth check means the token is valid for
                                // this openid; any other value ends in USERINFO_ERROR.
                                int errorcode = jsonObject.getInt("errcode");
                                if (errorcode == 0) {
                                    urlResult = HttpUtil.getInfoByGet("https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" +
                                            openID);
                                    jsonObject = new JSONObject(urlResult);
                                    // openid is set before the nickname check, so even a profile
                                    // without a nickname still leads to loginByThird in
                                    // mUiHandler's error branch.
                                    openid = openID;
                                    if (jsonObject.has("headimgurl")) {
                                        avatar = jsonObject.getString("headimgurl");
                                    }

                                    if (jsonObject.has("nickname")) {
                                        String name = jsonObject.getString("nickname");

                                        Message msg = new Message();
                                        msg.what = USERINFO_DATE;
                                        msg.obj = name;
                                        mUiHandler.sendMessage(msg);
                                    } else {
                                        mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                                    }

                                } else {
                                    mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                                }

                            }

                        } else {
                            mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mUiHandler.sendEmptyMessage(USERINFO_ERROR);

                    }

                }

            });
            getTokenThread.start();
        }
    }

    /**
     * Runs on the main thread and finishes both the WeChat and Weibo fetches. Each message
     * dismisses the dialog that the fetch opened.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USERINFO_ERROR:
                    // With an openid already known, the login still proceeds without a nickname,
                    // and the failure toast is shown as well.
                    if (!TextUtils.isEmpty(openid)) {
                        loginByThird();
                    }
                    Toast.makeText(LoginActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    getuserinfoDialog.dismiss();
                    break;
                case USERINFO_DATE:
                    // The nickname from the fetch thread is stored before loginByThird reads it.
                    nickName = (String) msg.obj;
                    loginByThird();
                    getuserinfoDialog.dismiss();
                    break;
            }

            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none run after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // Discards any unused WeChat code so a later instance does not exchange it in onResume.
        Constant.code = "";
    }

    /**
     * Fetches the Weibo profile on a background thread and reports only the "name" field as the
     * nickname. An empty response or unparsable JSON leads to USERINFO_ERROR.
     */
    public void getWeiboInfo(String access_token, String uid) {
        // Shares the thread guard with getAssess_token, so a Weibo fetch is skipped while a WeChat
        // fetch is still running.
        if (getTokenThread == null || !getTokenThread.isAlive()) {
            getuserinfoDialog = ProgressDialog.show(this, "", "获取用户信息");
            getTokenThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String urlResult = HttpUtil.getInfoByGet("https://api.weibo.com/2/users/show.json?access_token="
                            + access_token + "&uid=" + uid);
                    if (!TextUtils.isEmpty(urlResult)) {
                        try {
                            JSONObject jsonObject = new JSONObject(urlResult);
                            String nickname = jsonObject.getString("name");
                            Message msg = new Message();
                            msg.what = USERINFO_DATE;
                            msg.obj = nickname;
                            mUiHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                        }
                    } else {
                        mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                    }
                }
            });
            getTokenThread.start();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 微博授权回调
        if (mSsoHandler != null) {
            // The Weibo SSO result arrives here and must be forwarded for SelfWbAuthListener to be
            // called.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // QQ 授权回调
        if (listener != null) {
            // listener is set only once QQlogin has started an SDK login, so other results are not
            // passed to the QQ SDK.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }

    }
}

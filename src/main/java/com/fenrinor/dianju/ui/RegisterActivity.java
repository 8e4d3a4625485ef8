/*
 * Registers a new account in two network stages and then signs the user in. Tapping the code
 * button validates the phone and fetches a seed with Core.getSeed. getSeedHandler derives a sign
 * from the seed and calls getVericode, and a good reply to that starts a one-second countdown on
 * mHandler that keeps the button disabled. Tapping submit validates every field and the agreement
 * flag, then register sends the data. registerHandler stores the returned account in LoginManager,
 * saves phone and password to preferences and leaves through startMainActivity.
 */
package com.fenrinor.dianju.ui;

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

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.MainActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.SeedModel;
import com.fenrinor.dianju.model.UserAccount;
import com.fenrinor.dianju.utils.Hash;
import com.fenrinor.dianju.utils.PhoneUtils;
import com.fenrinor.dianju.utils.PreferenceUtils;
import com.fenrinor.dianju.utils.util;

import java.lang.ref.WeakReference;

public class RegisterActivity extends BaseActivity{

    private TextView mAgreementTv;
    private ImageView mBackImg, mAgreenmentImg;
    private EditText mPhoneEd, mVeriEd, mPasswordEd, mPwAgainEd, mNickNameEd;
    private Button mSubmitBtn, mVeriBtn;
    private Core mCore;
    private LinearLayout mAgreenmentLayout;
    /**
     * Starts true, so the agreement counts as accepted until the image is tapped; setAgreementImg
     * must follow each toggle to keep the icon in step.
     */
    private boolean Is_Agree = true;
    /**
     * Read from the launching intent; the value "1" stops startMainActivity from opening
     * MainActivity.
     */
    private String mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mTag = getIntent().getStringExtra("tag");
        initViews();
        initClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks so mHandler stops reposting itself after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initClickListener(){
        mBackImg.setOnClickListener(this);
        mVeriBtn.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);
        mAgreenmentImg.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg){
            finish();
        }else if(v == mVeriBtn){
            if (TextUtils.isEmpty(mPhoneEd.getText())){
                util.showToast("手机号不能为空");
                return;
            }
            // The raw, untrimmed phone text is validated here and later used by getSeedHandler for
            // the sign and the request.
            if (!PhoneUtils.isMobilePhone(mPhoneEd.getText().toString())){
                util.showToast("账号格式不正确");
                return;
            }
            util.showProgress();
            mCore.getSeed(mPhoneEd.getText().toString(), new getSeedHandler(this));

        }else if(v == mAgreementTv){
            startActivity(new Intent(RegisterActivity.this, AgreementActivity.class));
        }
        else if (v == mSubmitBtn){
            // Checks stop at the first failure: nickname, phone, code, both passwords, password
            // match, then agreement.
            if(TextUtils.isEmpty(mNickNameEd.getText().toString())){
                util.showToast("昵称不能为空");
                return;
            }
            if (TextUtils.isEmpty(mPhoneEd.getText().toString().trim())){
                util.showToast("手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(mVeriEd.getText().toString().trim())){
                util.showToast("验证码不能为空");
                return;
            }
            if (TextUtils.isEmpty(mPasswordEd.getText().toString().trim()) || TextUtils.isEmpty(mPwAgainEd.getText().toString().trim())){
                util.showToast("密码不能为空");
                return;
            }
            if (!mPasswordEd.getText().toString().trim().equals(mPwAgainEd.getText().toString().trim())){
                util.showToast("两次密码不一致!");
                return;
            }
            if (!Is_Agree){
                util.showToast("同意用户协议和隐私条款才能注册哦！");
                return;
            }
            // Phone and password are trimmed, while the nickname and code are sent as typed.
            register(mPhoneEd.getText().toString().trim(), mNickNameEd.getText().toString(), mVeriEd.getText().toString(), mPasswordEd.getText().toString().trim());
        }else if (v == mAgreenmentImg){
            Is_Agree = !Is_Agree;
            setAgreementImg();
        }
    }

    public void setAgreementImg(){
        if (Is_Agree){
            mAgreenmentImg.setImageResource(R.mipmap.icon_agreement_pressed_img);
        }else {
            mAgreenmentImg.setImageResource(R.mipmap.icon_agreement_normal_img);
        }
    }

    private void initViews(){
        mCore = Core.getInstance();
        mBackImg = (ImageView)findViewById(R.id.title_back_img);
        TextView title = (TextView)findViewById(R.id.title_tv);
        title.setText("注册");
        mNickNameEd = (EditText)findViewById(R.id.register_nickname_ed);
        mPhoneEd = (EditText)findViewById(R.id.register_phone_ed);
        mVeriEd = (EditText)findViewById(R.id.register_veri_ed);
        mVeriBtn = (Button)findViewById(R.id.register_veri_btn);
        mPasswordEd = (EditText)findViewById(R.id.register_pw_ed);
        mPwAgainEd = (EditText)findViewById(R.id.register_pw_again_ed);
        mAgreenmentLayout = (LinearLayout)findViewById(R.id.register_agreenment_status_layout);
        mAgreenmentImg = (ImageView)findViewById(R.id.register_agreenment_status_img);
        mAgreementTv = (TextView)findViewById(R.id.register_agreenment_tv);
        mSubmitBtn = (Button)findViewById(R.id.register_btn);
    }


    public void getVericode(String sign, String phone){
        util.showProgress();
        // The button stays disabled while the request runs, so a second tap cannot start another
        // one; the getVeriCode handler re-enables it on reply.
        mVeriBtn.setEnabled(false);
        mCore.getVeriCode(sign, phone, new getVeriCode(this));
    }

    public void register(String mobile, String nickname, String verify_code, String passwd){
        util.showProgress();
        mCore.register(mobile, nickname, verify_code, passwd, new registerHandler(this));
    }

    public void saveAccount(){
        // Stores the trimmed phone and password, with the remaining four arguments passed as empty
        // strings.
        PreferenceUtils.setLoginInfo(this, mPhoneEd.getText().toString().trim(), mPasswordEd.getText().toString().trim(),
                "", "", "", "");
    }

    private void startMainActivity(){
        if (!"1".equals(mTag)){
            startActivity(new Intent(this, MainActivity.class));
        }
        // Needs LoginActivity.mContext to be set, since it is finished along with this screen
        // whatever mTag holds.
        LoginActivity.mContext.finish();
        finish();
    }
    /**
     * Seconds left on the code button; 60 is both the start value and the value it is reset to.
     */
    int countDown = 60;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each tick shows the current count and decrements it, so the button reads 60s
                    // down to 2s; when countDown reaches 1 it is reset to 60 and the button is
                    // enabled again, about 59 seconds after the first tick.
                    if (countDown > 1) {
                        mVeriBtn.setEnabled(false);
                        mVeriBtn.setText(countDown + "s");
                        mVeriBtn.setBackgroundResource(R.mipmap.bg_veri_normal_img);
                        countDown--;
                        // Reposting itself one second later is what drives the loop;
                        // removeMessages(1) or onDestroy stops it.
                        mHandler.sendEmptyMessageDelayed(1, 1000);

                    } else {
                        countDown=60;
                        mVeriBtn.setEnabled(true);
                        mVeriBtn.setText("获取验证码");
                        mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    static class getVeriCode extends Handler {

        private WeakReference<RegisterActivity> activityRef;

        public getVeriCode(RegisterActivity activity){
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null){
                return;
            }
            // Re-enabled for both outcomes; in the 10012 branch the first countdown tick disables
            // it again as soon as it runs.
            activity.mVeriBtn.setEnabled(true);
            if (msg.what == 10012){
                activity.mHandler.sendEmptyMessage(1);
                util.showToast("已发送验证码，请注意查收！");
            }else{
                util.showToast((String)msg.obj);
                // A failed request clears any pending tick and resets countDown so the next
                // successful request starts from 60.
                activity.mHandler.removeMessages(1);
                activity.countDown = 60;
                activity.mVeriBtn.setEnabled(true);
                activity.mVeriBtn.setText("验证");
                activity.mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);

            }
            super.handleMessage(msg);
        }
    }

    static class getSeedHandler extends Handler {

        private WeakReference<RegisterActivity> activityRef;

        public getSeedHandler(RegisterActivity activity){
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null){
                return;
            }
            activity.mVeriBtn.setEnabled(true);
            if (msg.what == 10012){
                SeedModel model = (SeedModel) msg.getData().get("data");
                // The sign is derived from the seed: seed 7 gives 7*3+45 = 66, and Hash.md5
                // receives the phone text followed by "66".
                int sign_seed = model.seed*3+45;
                // The phone is read again from the field at reply time, so any edit made while
                // waiting is what gets signed and sent.
                activity.getVericode(Hash.md5(activity.mPhoneEd.getText().toString() + sign_seed), activity.mPhoneEd.getText().toString());
            }else{
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class registerHandler extends Handler {

        private WeakReference<RegisterActivity> activityRef;

        public registerHandler(RegisterActivity activity){
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null){
                return;
            }
            if (msg.what == 10012){
                UserAccount account = (UserAccount)msg.getData().get("data");
                // The account is set in LoginManager before saving and navigating, and
                // startMainActivity finishes this activity last.
                LoginManager.getInstance().setAccount(account);
                activity.saveAccount();
                activity.startMainActivity();
            }else{
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }

}

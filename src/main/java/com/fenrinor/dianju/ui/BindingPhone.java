/*
 * Binds a phone number to the user id from LoginManager in two steps. The code button validates
 * the phone, fetches a seed, hashes the phone with a value derived from it and requests a code;
 * success starts a countdown on mHandler that keeps the button disabled. The save button validates
 * phone and code and sends them with the user id. Each network reply arrives on a static Handler
 * that holds only a WeakReference to the activity.
 */
package com.fenrinor.dianju.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.SeedModel;
import com.fenrinor.dianju.utils.Hash;
import com.fenrinor.dianju.utils.PhoneUtils;
import com.fenrinor.dianju.utils.util;

import java.lang.ref.WeakReference;

public class BindingPhone extends BaseActivity {

    private ImageView mBackImg;
    private EditText mPhoneEd;
    private EditText mVeriEd;
    private Button mVeriBtn;
    private Button mSaveBtn;
    private Core mCore;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so mHandler stops re-posting and touching the button after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        mVeriBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == mVeriBtn) {
            // Starts the chain getSeed, getSeedHandler, getVericode, getVeriCode; an empty or
            // malformed number stops it before any progress dialog appears.
            if (TextUtils.isEmpty(mPhoneEd.getText().toString())) {
                util.showToast("手机号不能为空");
                return;
            }
            if (!PhoneUtils.isMobilePhone(mPhoneEd.getText().toString())) {
                util.showToast("账号格式不正确");
                return;
            }
            util.showProgress();
            mCore.getSeed(mPhoneEd.getText().toString(), new getSeedHandler(BindingPhone.this));
        } else if (v == mSaveBtn) {
            if (TextUtils.isEmpty(mPhoneEd.getText().toString())) {
                util.showToast("手机号不能为空");
                return;
            }
            if (!PhoneUtils.isMobilePhone(mPhoneEd.getText().toString())) {
                util.showToast("账号格式不正确");
                return;
            }

            if (TextUtils.isEmpty(mVeriEd.getText().toString().trim())) {
                util.showToast("验证码不能为空");
                return;
            }
            util.showProgress();
            // Two of the arguments are empty strings; the phone and the trimmed code are sent, and
            // updateInfoHandler closes the screen on success.
            mCore.updateInfo(user_id, "", mPhoneEd.getText().toString(), "", mVeriEd.getText().toString().trim(), new updateInfoHandler(BindingPhone.this));
        }
    }

    private void initView() {
        user_id = LoginManager.getInstance().getUserid();
        mCore = Core.getInstance();
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        ((TextView) findViewById(R.id.title_tv)).setText("绑定手机号");
        mPhoneEd = (EditText) findViewById(R.id.binding_phone_ed);
        mVeriEd = (EditText) findViewById(R.id.binding_veri_ed);
        mVeriBtn = (Button) findViewById(R.id.binging_veri_btn);
        mSaveBtn = (Button) findViewById(R.id.bingding_save_btn);
    }

    /**
     * 计数
     */
    int countDown = 60;
    /**
     * Each what==1 message shows countDown, decrements it and re-posts itself after 1000 ms;
     * starting from 60 it shows 60s down to 2s, and when countDown reaches 1 it resets to 60 and
     * re-enables the button. As a non-static inner class it references the activity, which is why
     * onDestroy clears it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countDown > 1) {
                    mVeriBtn.setEnabled(false);
                    mVeriBtn.setText(countDown + "s");
                    mVeriBtn.setBackgroundResource(R.mipmap.bg_veri_normal_img);
                    countDown--;
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    countDown = 60;
                    mVeriBtn.setEnabled(true);
                    mVeriBtn.setText("获取验证码");
                    mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
                }
            }
        }
    };

    /**
     * @param sign  加密账号
     * @param phone 账号
     */
    public void getVericode(String sign, String phone) {
        // Called from getSeedHandler once the sign is computed; the button stays disabled until
        // getVeriCode re-enables it.
        util.showProgress();
        mVeriBtn.setEnabled(false);
        mCore.getVeriCode(sign, phone, new getVeriCode(BindingPhone.this));
    }


    /**
     * Handles the code request reply: what 10012 counts as success and starts the countdown; any
     * other code shows msg.obj, cancels queued ticks, resets countDown and restores the button
     * with the text 验证.
     */
    static class getVeriCode extends Handler {
        /**
         * Weak so a pending reply does not keep a finished activity alive; a cleared reference
         * makes the handler return early.
         */
        private WeakReference<BindingPhone> activityRef;

        public getVeriCode(BindingPhone reference) {
            activityRef = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            BindingPhone ref = activityRef.get();
            // Progress is dismissed before the null check, so the dialog closes even when the
            // activity has already been collected.
            util.dismissProgress();
            if (ref == null) {
                return;
            }
            // Re-enabled here, then disabled again when the queued countdown message runs on
            // success.
            ref.mVeriBtn.setEnabled(true);
            if (msg.what == 10012) {
                ref.mHandler.sendEmptyMessage(1);
                util.showToast("已发送验证码，请注意查收！");
            } else {
                util.showToast((String) msg.obj);
                ref.mHandler.removeMessages(1);
                ref.countDown = 60;
                ref.mVeriBtn.setEnabled(true);
                ref.mVeriBtn.setText("验证");
                ref.mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
            }
            super.handleMessage(msg);
        }
    }

    static class getSeedHandler extends Handler {
        private WeakReference<BindingPhone> activityRef;

        public getSeedHandler(BindingPhone reference) {
            activityRef = new WeakReference<BindingPhone>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            BindingPhone ref = activityRef.get();
            util.dismissProgress();
            if (ref == null) {
                return;
            }
            ref.mVeriBtn.setEnabled(true);
            if (msg.what == 10012) {
                SeedModel mSeedModel = (SeedModel) msg.getData().get("data");
                // sign is the md5 of the phone number followed by a value derived from the server seed
                int seed = 45 + mSeedModel.seed * 3;
                String sign = Hash.md5(ref.mPhoneEd.getText().toString() + seed);
                // Reads the phone field again, so an edit made while the seed request was in
                // flight changes what is hashed and sent.
                ref.getVericode(sign, ref.mPhoneEd.getText().toString());
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles the save reply: 10012 shows a toast with the activity as context and finishes; other
     * codes toast msg.obj and stay on the screen.
     */
    static class updateInfoHandler extends Handler {
        private WeakReference<BindingPhone> activityRef;

        public updateInfoHandler(BindingPhone reference) {
            activityRef = new WeakReference<BindingPhone>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            BindingPhone ref = activityRef.get();
            util.dismissProgress();
            if (ref == null) {
                return;
            }
            if (msg.what == 10012) {
                Toast.makeText(ref, "保存成功", Toast.LENGTH_SHORT).show();
                ref.finish();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }
}

/*
 * Lets the signed-in user change their password. The submit button checks three text fields and
 * then sends the old password, user id and new password through Core.modifypw. The reply reaches
 * rsultHandler, which closes the screen in the 10012 branch and otherwise shows the message text
 * from msg.obj.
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
import com.fenrinor.dianju.utils.util;

import java.lang.ref.WeakReference;

public class ModifyPwActivity extends BaseActivity{

    private ImageView mBackImg;
    private Button submitBtn;
    private EditText oldPw, pwEd, pwAgainEd;
    private String user_id;
    private Core mCore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pw);
        initViews();
        setListener();
    }

    private void setListener(){
        mBackImg.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    private void initViews(){
        mCore = Core.getInstance();
        // The user id is read once when the screen is built, not at submit time.
        user_id = LoginManager.getInstance().getUserid();
        mBackImg = (ImageView)findViewById(R.id.title_back_img);
        TextView title = (TextView)findViewById(R.id.title_tv);
        title.setText("修改密码");
        oldPw = (EditText)findViewById(R.id.modify_old_pw_ed);
        pwEd = (EditText)findViewById(R.id.modify_pw_ed);
        pwAgainEd = (EditText)findViewById(R.id.modify_pw_again_ed);
        submitBtn = (Button)findViewById(R.id.modify_submit_btn);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg){
            finish();
        }else if(v == submitBtn){
            // Checks run in order and stop at the first failure: empty old password, then an empty
            // new or repeated password, then a mismatch.
            if (TextUtils.isEmpty(oldPw.getText().toString().trim())){
                Toast.makeText(this, "旧密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(pwEd.getText().toString().trim()) || TextUtils.isEmpty(pwAgainEd.getText().toString().trim())){
                util.showToast("密码不能为空");
                return;
            }else {
                // Both entries are compared after trimming, so "abc " and "abc" count as equal and
                // "abc" is what gets sent.
                if (!pwEd.getText().toString().trim().equals(pwAgainEd.getText().toString().trim())){
                    util.showToast("两次密码不一致!");
                    return;
                }
                // The progress dialog opened here is closed by rsultHandler whatever the reply.
                util.showProgress();
                mCore.modifypw(oldPw.getText().toString().trim(), user_id, pwEd.getText().toString().trim(), new rsultHandler(this));
            }
        }
    }


    static class rsultHandler extends Handler {

        /**
         * A weak reference so the pending request does not hold the activity after it finishes; a
         * null referent means the reply is dropped after the progress dialog is closed.
         */
        private WeakReference<ModifyPwActivity> activityRef;

        public rsultHandler(ModifyPwActivity activity){
            activityRef = new WeakReference<ModifyPwActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyPwActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null){
                return;
            }
            if (msg.what == 10012){
                activity.finish();
            }else {
                util.showToast((String)msg.obj);
            }
            super.handleMessage(msg);
        }
    }


}

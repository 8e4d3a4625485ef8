/*
 * Serves three actions from one click handler: two open their own screens, and the third ends the
 * session and then closes settings. All four views, the back icon included, use this activity as
 * their listener.
 */
package com.fenrinor.dianju.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.utils.PreferenceUtils;

/**
 * Settings: change password, feedback, and log out (the session and the saved login are cleared).
 */
public class SettingActivity extends BaseActivity {
    private ImageView mBackImg;
    private TextView mModifyPwTv;
    private TextView mFeedBackTv;
    private TextView mLogoutTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        ((TextView) findViewById(R.id.title_tv)).setText("设置");
        mModifyPwTv = (TextView) findViewById(R.id.setting_modify_pw_tv);
        mFeedBackTv = (TextView) findViewById(R.id.setting_feedback_tv);
        mLogoutTv = (TextView) findViewById(R.id.setting_logout_tv);
        mBackImg.setOnClickListener(this);
        mModifyPwTv.setOnClickListener(this);
        mFeedBackTv.setOnClickListener(this);
        mLogoutTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super handles the back icon, which matches none of the branches below.
        super.onClick(v);
        if (v == mModifyPwTv) {
            startActivity(new Intent(this, ModifyPwActivity.class));
        } else if (v == mFeedBackTv) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (v == mLogoutTv) {
            LoginManager.getInstance().logout();
            // Storing six empty strings makes getLoginInfo read exactly as if no login had ever
            // been saved.
            PreferenceUtils.setLoginInfo(this, "", "", "", "", "", "");
            // finish returns to the screen that opened settings.
            finish();
        }
    }
}

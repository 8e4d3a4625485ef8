/*
 * Fills the profile views once, in onCreate, from the Intent's model; no later step reloads them.
 * Clicks go through BaseActivity's listener, which this class extends to handle the phone row.
 */
package com.fenrinor.dianju.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.model.UserInfoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The profile: avatar, nickname and phone of the UserInfoModel passed as "model", which may be
 * null before the mine tab has loaded it. The phone row opens BindingPhone.
 */
public class InfoActivity extends BaseActivity {
    private ImageView mBackImg;
    private ImageView mHeadImg;
    private TextView mNickNameTv;
    private TextView mPhoneTv;
    private LinearLayout mPhoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // initViews must run before the listeners and setData are set up, because they use the
        // fields it fills; otherwise those fields are still null.
        initViews();
        mBackImg.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        setData((UserInfoModel) getIntent().getSerializableExtra("model"));
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        ((TextView) findViewById(R.id.title_tv)).setText("个人资料");
        mHeadImg = (ImageView) findViewById(R.id.info_head_img);
        mNickNameTv = (TextView) findViewById(R.id.info_nickname_tv);
        mPhoneTv = (TextView) findViewById(R.id.info_phone_tv);
        mPhoneLayout = (LinearLayout) findViewById(R.id.info_phone_layout);
    }

    private void setData(UserInfoModel model) {
        // The default head is set first, so a null model or an empty avatar still shows the
        // default image.
        mHeadImg.setImageResource(R.mipmap.bg_info_item_head_img);
        if (model == null) {
            return;
        }
        if (!TextUtils.isEmpty(model.avatar)) {
            // Loaded asynchronously through the shared ImageLoader with the options below; a
            // failed load falls back to the same default image.
            MyApplication.getInstance().imageLoader.displayImage(model.avatar, mHeadImg, options);
        }
        mNickNameTv.setText(model.nickname);
        mPhoneTv.setText(model.mobile);
    }

    @Override
    public void onClick(View v) {
        // super finishes the screen when the back icon is tapped.
        super.onClick(v);
        if (v == mPhoneLayout) {
            // No profile data is passed to the phone screen.
            startActivity(new Intent(this, BindingPhone.class));
        }
    }

    /**
     * Initialised when the activity is constructed, before onCreate, so it is ready when setData
     * runs. Images are cached both in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_info_item_head_img)
            .showImageOnFail(R.mipmap.bg_info_item_head_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
}

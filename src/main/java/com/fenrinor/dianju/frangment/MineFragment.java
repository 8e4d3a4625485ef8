/*
 * Shows the user's avatar and name and sends taps to the profile, favourites, update, messages and
 * settings screens. onCreateView finds the views and makes the fragment their click listener;
 * onResume resets the avatar and, when logged in, asks Core for user info, which getInfoHandler
 * stores in model and shows through setDate. When logged out, the name reads as a login label, and
 * tapping it or any entry except settings opens the login screen. model is shared between the
 * handler and onClick, which passes it on to the profile and update screens.
 */
package com.fenrinor.dianju.frangment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.UserInfoModel;
import com.fenrinor.dianju.ui.CollectActivity;
import com.fenrinor.dianju.ui.InfoActivity;
import com.fenrinor.dianju.ui.MessageActivity;
import com.fenrinor.dianju.ui.SettingActivity;
import com.fenrinor.dianju.ui.UpdateActivity;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;

/**
 * A simple {@link Fragment} subclass.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until the first user-info response arrives; onClick passes it on as it is.
     */
    private UserInfoModel model;
    private Core mCore;
    private CircleImageView mHeadImg;
    private TextView mNameTv;
    private LinearLayout mInfoLayout;
    private LinearLayout mCollectLayout;
    private LinearLayout mUpdateLayout;
    private LinearLayout mMsgLayout;
    private LinearLayout mSettingLayout;

    public MineFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initviews(view);
        // Runs after initviews, because it needs the views that initviews found.
        setListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so an avatar from an earlier load does not stay while logged out
        // or while new info loads.
        mHeadImg.setImageResource(R.mipmap.bg_info_item_head_img);
        if (LoginManager.getInstance().isLogin()) {
            mCore.getUserInfo(LoginManager.getInstance().getUserid(),new getInfoHandler(this));
        } else {
            // Only the label changes; model keeps any earlier user's data.
            mNameTv.setText("登录");
        }
    }

    private void setListener() {
        mInfoLayout.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);
        mUpdateLayout.setOnClickListener(this);
        mMsgLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mNameTv.setOnClickListener(this);
    }

    private void initviews(View view) {
        mCore=Core.getInstance();
        mHeadImg = (CircleImageView) view.findViewById(R.id.mine_head_img);
        mNameTv = (TextView) view.findViewById(R.id.mine_name_tv);
        mInfoLayout = (LinearLayout) view.findViewById(R.id.main_info_layout);
        mCollectLayout = (LinearLayout) view.findViewById(R.id.main_collect_layout);
        mUpdateLayout = (LinearLayout) view.findViewById(R.id.main_update_layout);
        mMsgLayout = (LinearLayout) view.findViewById(R.id.main_msg_layout);
        mSettingLayout = (LinearLayout) view.findViewById(R.id.main_setting_layout);
    }

    /**
     * Public reload for callers; unlike onResume it does nothing when logged out and leaves the
     * avatar as it is.
     */
    public void onRefresh() {
        if (LoginManager.getInstance().isLogin()) {
            mCore.getUserInfo(LoginManager.getInstance().getUserid(),new getInfoHandler(this));
        }
    }

    /**
     * Held weakly, so a pending user-info request does not keep a closed fragment alive.
     */
    static class getInfoHandler extends Handler {
        private WeakReference<MineFragment> fragmentRef;

        public getInfoHandler(MineFragment ref) {
            fragmentRef = new WeakReference<MineFragment>(ref);

        }

        @Override
        public void handleMessage(Message msg) {
            MineFragment ref = fragmentRef.get();
            util.dismissProgress();
            if (ref == null) {
                return;
            }
            // When what is 10012 a UserInfoModel is under "data"; any other value carries text in
            // msg.obj, shown as a toast.
            if (msg.what == 10012) {
                ref.model =(UserInfoModel) msg.getData().get("data");
                ref.setDate();

            } else {
                String temp = (String) msg.obj;
                util.showToast(temp);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * The name comes from the nickname first; otherwise login types "2", "3" and "4" each get
     * their own label and any other non-empty type the unknown-user label, while an empty type
     * leaves the text unchanged. The avatar is loaded only for a non-empty URL, otherwise the
     * placeholder from onResume stays.
     */
    private void setDate() {
        if (!TextUtils.isEmpty(model.nickname)) {
            mNameTv.setText(model.nickname);
        } else {
            if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginType())) {
                String type=LoginManager.getInstance().getLoginType();
                if ("2".equals(type)) {
                    mNameTv.setText("微信授权用户");
                } else if ("3".equals(type)) {
                    mNameTv.setText("QQ授权用户");
                } else if ("4".equals(type)) {
                    mNameTv.setText("微博授权用户");
                } else {
                    mNameTv.setText("未知用户");
                }
            }
        }
        if (!TextUtils.isEmpty(model.avatar)){
            MyApplication.getInstance().imageLoader.displayImage(model.avatar, mHeadImg, options);
        }
    }

    /**
     * Built when the fragment is constructed, so it is ready before setDate first uses it; empty
     * or failed URLs fall back to the same placeholder that onResume sets.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_info_item_head_img) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.bg_info_item_head_img) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
            .build(); // 构建完成

    /**
     * Finds the tapped entry by comparing the view with each field by identity.
     */
    @Override
    public void onClick(View view) {
        if (view == mInfoLayout) {
            if (LoginManager.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                Bundle bundle=new Bundle();
                // model may still be null if the user-info response has not arrived yet.
                bundle.putSerializable("model",model);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                util.StartLoginActivity(getActivity());
            }
        } else if (view == mCollectLayout) {
            if (LoginManager.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), CollectActivity.class);
                startActivity(intent);
            } else {
                util.StartLoginActivity(getActivity());
            }
        } else if (view == mUpdateLayout) {
            if (LoginManager.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), UpdateActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("model",model);
                intent.putExtras(bundle);

                startActivity(intent);
            } else {
                util.StartLoginActivity(getActivity());
            }
        } else if (view == mMsgLayout) {
            if (LoginManager.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            } else {
                util.StartLoginActivity(getActivity());
            }
        } else if (view == mSettingLayout) {
            // Settings is the only entry that opens without a login check.
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (view == mNameTv) {
            // When already logged in, tapping the name does nothing.
            if (!LoginManager.getInstance().isLogin()) {
                util.StartLoginActivity(getActivity());
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}

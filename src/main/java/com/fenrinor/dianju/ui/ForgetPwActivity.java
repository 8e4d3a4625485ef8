/*
 * Drives a password-reset screen. The phone number is checked, then a seed is fetched from Core.
 * An MD5 sign built from the phone and the seed requests an SMS code, and a second Core call
 * resets the password with the phone, new password and code. Each network step reports to its own
 * static Handler that holds the activity weakly, so a destroyed activity is not touched; each of
 * these dismisses the progress dialog first. The anonymous mHandler runs the resend countdown on
 * the verify button and shares countDown with the code-request handler, which starts or cancels
 * it.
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

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.SeedModel;
import com.fenrinor.dianju.utils.Hash;
import com.fenrinor.dianju.utils.PhoneUtils;
import com.fenrinor.dianju.utils.util;

import java.lang.ref.WeakReference;

public class ForgetPwActivity extends BaseActivity{

	private EditText mPhoneEd;
	private EditText mVeriEd;
	private Button mVeriBtn;
	private EditText mPasswordEd;
	private EditText mPwAgainEd; 
	private Button mSubmitBtn;

	private ImageView mBackImg;
	private Core mCore;
	/**
	 * Seconds left before another code can be requested; reset to 60 when the countdown ends or
	 * the code request fails.
	 */
	int countDown = 60;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				// Each message 1 shows the current count, decrements it and reposts itself one
				// second later; when the count is 1 the button is restored instead, so starting
				// from 60 the label shows 60s down to 2s over 59 ticks.
				if(countDown>1){
					mVeriBtn.setEnabled(false);
					mVeriBtn.setText(countDown+"s");
					mVeriBtn.setBackgroundResource(R.mipmap.bg_veri_normal_img);
					countDown-- ;
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}else{
					countDown = 60;
					mVeriBtn.setEnabled(true);
					mVeriBtn.setText("验证");
					mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw);
		initViews();
		initClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so none run after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initClickListener() {
		mBackImg.setOnClickListener(this);
		mVeriBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==mBackImg){
			finish();
		}else if(v==mVeriBtn){
			if(TextUtils.isEmpty(mPhoneEd.getText())){
				util.showToast("手机号不能为空");
				return;
			}else{
				// The format is checked only after the emptiness check, so empty input gets its
				// own message.
				if(!PhoneUtils.isMobilePhone(mPhoneEd.getText().toString())){
					util.showToast("账号格式不正确");
					return;
				}
			}
			util.showProgress();
			// Starts the chain: the seed reply goes to getSeedHandler, which then calls
			// getVericode.
			mCore.getSeed(mPhoneEd.getText().toString(), new getSeedHandler(this));
		}else if(v==mSubmitBtn){
			if(TextUtils.isEmpty(mPhoneEd.getText().toString().trim())){
				util.showToast("手机号不能为空");
				return;
			}
			if(TextUtils.isEmpty(mVeriEd.getText().toString().trim())){
				util.showToast("验证码不能为空");
				return;
			}
			if(TextUtils.isEmpty(mPasswordEd.getText().toString().trim())||TextUtils.isEmpty(mPwAgainEd.getText().toString().trim())){
				util.showToast("密码不能为空");
				return;
			}else{
				// The passwords are compared after trimming, and the trimmed value is what reset
				// sends.
				if(!(mPasswordEd.getText().toString().trim().equals(mPwAgainEd.getText().toString().trim()))){
					util.showToast("两次密码不一致!");
					return;
				}
			}
			reset(mPhoneEd.getText().toString().trim(),mPasswordEd.getText().toString().trim(),mVeriEd.getText().toString().trim());
		}
	}

	private void initViews() {
		mCore = Core.getInstance();
		mBackImg = findViewById(R.id.title_back_img);

		TextView mTitleTv = findViewById(R.id.title_tv);
		mTitleTv.setText("忘记密码");

		mPhoneEd = findViewById(R.id.register_phone_ed);
		mVeriEd = findViewById(R.id.register_veri_ed);
		mVeriBtn = findViewById(R.id.register_veri_btn);
		mPasswordEd = findViewById(R.id.register_pw_ed);
		mPwAgainEd = findViewById(R.id.register_pw_again_ed);
		mSubmitBtn = findViewById(R.id.register_btn);

	}

	static class getSeedHandler extends Handler {

		private WeakReference<ForgetPwActivity> activityRef;

		public getSeedHandler(ForgetPwActivity activity) {
			activityRef = new WeakReference<>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			ForgetPwActivity activity = activityRef.get();
			// The progress dialog is dismissed before the null check, so it closes even if the
			// activity has been collected.
			util.dismissProgress();

			if (activity == null) {
				return;
			}
			activity.mVeriBtn.setEnabled(true);
			if(msg.what==10012){
				Bundle data = msg.getData();
				SeedModel seedModel = (SeedModel) data.get("data");
				// The sign is the MD5 of the phone field's current text followed by seed*3+45 in
				// decimal; for example, seed 5 gives 60, so the hashed string is the phone
				// followed by "60".
				int sign_seed = seedModel.seed*3+45;
				activity.getVericode(Hash.md5(activity.mPhoneEd.getText().toString()+sign_seed),activity.mPhoneEd.getText().toString());//得到种子计算sign

			}else{
				String hintStr = (String) msg.obj;
				util.showToast(hintStr);
			}
			super.handleMessage(msg);
		}
	}

	public void getVericode(String sign, String phone) {
		util.showProgress();
		// The button stays disabled until the getVeriCode reply enables it again.
		mVeriBtn.setEnabled(false);
		mCore.getVeriCode(sign,phone,new getVeriCode(this));
	}


	static class getVeriCode extends Handler {

		private WeakReference<ForgetPwActivity> activityRef;

		public getVeriCode(ForgetPwActivity activity) {
			activityRef = new WeakReference<>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			ForgetPwActivity activity = activityRef.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			activity.mVeriBtn.setEnabled(true);
			if(msg.what==10012){
				// Starts the countdown; its first tick disables the button again right after it
				// was re-enabled above.
				activity.mHandler.sendEmptyMessage(1);
				util.showToast("已发送验证码，请注意查收！");
			}else{
				String hintStr = (String) msg.obj;
				util.showToast(hintStr);
				// On failure, any running countdown is cancelled and the button is restored so the
				// user can retry at once.
				activity.mHandler.removeMessages(1);
				activity.countDown = 60;
				activity.mVeriBtn.setEnabled(true);
				activity.mVeriBtn.setText("获取验证码");
				activity.mVeriBtn.setBackgroundResource(R.mipmap.btn_veri_img);
			}
			super.handleMessage(msg);
		}
	}

	public void reset(String tel,String pw,String code){
		util.showProgress();
		mCore.resetPw(tel,pw,code,new resetHandler(this));
	}



	static class resetHandler extends Handler {

		private WeakReference<ForgetPwActivity> activityRef;

		public resetHandler(ForgetPwActivity activity) {
			activityRef = new WeakReference<>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			ForgetPwActivity activity = activityRef.get();
			util.dismissProgress();

			if (activity == null) {
				return;
			}
			if(msg.what==10012){
				// Success closes the screen; otherwise the text in msg.obj is shown and the user
				// stays on the form.
				activity.finish();
			}else{
				String hintStr = (String) msg.obj;
				util.showToast(hintStr);
			}
			super.handleMessage(msg);
		}
	}

}

/*
 * Sends the text typed by the user, trimmed, along with the user id from LoginManager, to
 * Core.feedback. rsultHandler holds the activity weakly and closes it on a 10012 result, and shows
 * the text from msg.obj for any other result.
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
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.utils.util;

import java.lang.ref.WeakReference;

public class FeedBackActivity extends BaseActivity {
    private ImageView mBackImg;
    private Core mCore;
    private EditText contentEd;
    private Button submitBtn;
    /**
     * Read once in initViews, when the screen opens.
     */
    private String user_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();
        setListener();
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }


    private void initViews() {
        mCore = Core.getInstance();
        user_id = LoginManager.getInstance().getUserid();
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("意见反馈");
         contentEd =  (EditText)findViewById(R.id.feedback_ed);
         submitBtn = (Button) findViewById(R.id.submit_btn);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == submitBtn){
            // The check uses the trimmed text that is sent, so whitespace-only input is refused.
            if (TextUtils.isEmpty(contentEd.getText().toString().trim())){
                util.showToast("内容不能为空！");
                return;
            }
            util.showProgress();
            // The trimmed text is sent, matching the check above; the progress shown here is
            // hidden by rsultHandler for every result.
            mCore.feedback(contentEd.getText().toString().trim(),user_id,new rsultHandler(this));
        }
    }

    /**
     * Static with a WeakReference, so an unfinished request does not keep a closed screen alive.
     */
    static class rsultHandler extends Handler {
        private WeakReference<FeedBackActivity> activityRef;

        public rsultHandler(FeedBackActivity activity) {
            activityRef = new WeakReference<FeedBackActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final FeedBackActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;
            if (msg.what == 10012) {
                // The activity finishes before the thank-you toast is shown.
                activity.finish();
                util.showToast("您的意见我们已经收到，我们会尽快完善，感谢您的支持。");
            } else {
                String desc = (String) msg.obj;
                // On any other result the screen stays open with the typed text still in place, so
                // the user can submit again.
                util.showToast(desc);
            }
            super.handleMessage(msg);
        }
    }
}

/*
 * Shows the comments of the article whose id arrives as the "article_id" intent extra, loaded from
 * Core.artCommentList in pages of 20 into a pull-to-refresh list. The user can reply through a
 * bottom dialog (createCommentDialog) or like a comment (dianzan). Every request is given a new
 * static Handler subclass that holds the activity weakly. commentlistHandler passes each page to
 * intiComment, while dianzanHandler and replyCommentHandler, on a 10012 result, reset page to 1,
 * clear mList and reload the first page. Being nested classes, the handlers read and write the
 * activity's private page, mList, article_id and user_id directly.
 */
package com.fenrinor.dianju.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.CommentAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity {
    private ImageView mBackImg;
    /**
     * The same list is given to CommentAdapter. intiComment appends to it, and it is cleared in
     * place by pull-down and before the reloads after a like or a reply.
     */
    private List<CommentModel> mList = new ArrayList<CommentModel>();
    private PullToRefreshListView listView;
    private CommentAdapter mAdapter;
    private String article_id;
    /**
     * Sent as a string; pull-up increments it before its request, and pull-down and both action
     * handlers set it back to 1.
     */
    private int page = 1;
    private int page_size = 20;
    private Core mCore;
    /**
     * Read once in initView, so a login change while this screen is open is not picked up.
     */
    private String user_id;//操作用户的user_id
    /**
     * Shows the count string from the server, and is updated only when a non-empty page arrives.
     */
    private TextView countTv;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The extra is passed on as it is to every comment request, including null if the intent
        // lacks it.
        article_id = getIntent().getStringExtra("article_id");
        initView();
        setListener();
        util.showProgress();
        // String concatenation turns the numbers into the strings the call takes, here "20" and
        // "1".
        mCore.artCommentList(article_id, "" + page_size, "" + page, user_id, new commentlistHandler(this));
    }

    private void setListener() {
        mBackImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        }
    }


    private void initView() {
        user_id = LoginManager.getInstance().getUserid();
        mCore = Core.getInstance();
        mAdapter = new CommentAdapter(this, mList, 2);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("全部评论");
        countTv = (TextView) findViewById(R.id.comment_count_tv);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing mList before the request makes the first page replace the rows instead
                // of being appended to them.
                page = 1;
                mList.clear();
                util.showProgress();
                mCore.artCommentList(article_id, "" + page_size, "" + page, user_id, new commentlistHandler(CommentActivity.this));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request; this class has no step back on a failed
                // load.
                page++;
                util.showProgress();
                mCore.artCommentList(article_id, "" + page_size, "" + page, user_id, new commentlistHandler(CommentActivity.this));
            }
        });
    }

    private void init() {
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在努力加载中...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在努力加载中...");// 刷新时
        startLabels.setReleaseLabel("正在努力加载中...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在努力加载中...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在努力加载中...");// 刷新时
        endLabels.setReleaseLabel("正在努力加载中...");// 上拉达到一定距离时，显示的提示
    }

    /**
     * Opens a bottom-anchored reply box for one comment. Sending passes the text through
     * util.stringToUnicode to replyAryComment, then clears the field and dismisses the dialog at
     * once, before any result comes back.
     */
    public void createCommentDialog(final CommentModel commentModel) {
        View view = LayoutInflater.from(this).inflate(R.layout.pinglun, null);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setAttributes(p); // 设置生效
        Button sendBtn = (Button) view.findViewById(R.id.send_btn);
        final EditText mpinglunEd = (EditText) view.findViewById(R.id.pinglun_editext);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发起评论
                if (!TextUtils.isEmpty(mpinglunEd.getText().toString())) {
                    mCore.replyAryComment(commentModel.comment_id, user_id, util.stringToUnicode(mpinglunEd.getText().toString()), new replyCommentHandler(CommentActivity.this));
                    mpinglunEd.setText("");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take focus
        // and work with the input method, and SOFT_INPUT_STATE_VISIBLE asks for the keyboard when
        // it gains focus.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The 300 ms delay gives the dialog window time to attach before focus is requested and
        // the keyboard is shown. Posted on the EditText, it runs on the UI thread.
        mpinglunEd.postDelayed(new Runnable() {
            public void run() {
                if (mpinglunEd != null) {
                    mpinglunEd.setFocusable(true);
                    mpinglunEd.setFocusableInTouchMode(true);
                    mpinglunEd.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) mpinglunEd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mpinglunEd, 0);
                }
            }
        }, 300);
    }


    /**
     * Appends the received page to mList. The count is updated only
     * when it is non-empty. Fewer than 20 items stops pull-up loading. A null or empty list always
     * stops it and leaves the current rows and count unchanged.
     */
    public void intiComment(String count, List<CommentModel> commentModels) {
        if (commentModels != null && commentModels.size() > 0) {
            mList.addAll(commentModels);
            if (mList != null && mList.size() > 0) {
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
            }
            // A null or empty count keeps the old text. The failure path passes "0" with a null
            // list, so it never reaches this line.
            if (!TextUtils.isEmpty(count)) {
                countTv.setText(count);
            }
            // For example, a full page of 20 keeps pull-up on, while 13 comments turn it off,
            // since no further page is expected.
            if (commentModels.size() < page_size) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            // Unlike the collect screen, there is no empty-state view here, so an empty first page
            // leaves a blank list.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }


    }

    /**
     * No progress indicator is shown for the like request, though dianzanHandler still calls
     * dismissProgress.
     */
    public void dianzan(CommentModel commentModel) {
        mCore.dianzan(commentModel.comment_id, user_id, new dianzanHandler(this));
    }

    /**
     * Acts only on 10012; any other result just dismisses the progress indicator, with no message
     * to the user.
     */
    static class dianzanHandler extends Handler {
        private WeakReference<CommentActivity> activityRef;

        public dianzanHandler(CommentActivity activity) {
            activityRef = new WeakReference<CommentActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final CommentActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;
            if (msg.what == 10012) {
                util.showToast("点赞成功");
                // Reloads the first page so the new like is visible.
                activity.page = 1;
                activity.mList.clear();
                // Reloads with the literal "1" rather than page, without showing progress, and
                // hands the result to a new commentlistHandler.
                activity.mCore.artCommentList(activity.article_id, "" + activity.page_size, "1", activity.user_id, new commentlistHandler(activity));
            }
            super.handleMessage(msg);
        }
    }

    static class commentlistHandler extends Handler {
        private WeakReference<CommentActivity> activityRef;

        public commentlistHandler(CommentActivity activity) {
            activityRef = new WeakReference<CommentActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final CommentActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;
            // Ends any pull animation whatever the code.
            activity.listView.onRefreshComplete();
            if (msg.what == 10012) {
                Bundle b = msg.getData();
                // Both bundle entries are cast without checks; intiComment accepts a null list and
                // a null count.
                List<CommentModel> alList = (List<CommentModel>) b.get("data");
                String count = (String) b.get("count");

                activity.intiComment(count, alList);
            } else {
                // A failed load turns pull-up off and keeps the rows already shown.
                activity.intiComment("0", null);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * On 10012, hides the keyboard and reloads the first page so the new reply shows up; otherwise
     * it shows the text carried in msg.obj.
     */
    static class replyCommentHandler extends Handler {
        private WeakReference<CommentActivity> activityRef;

        public replyCommentHandler(CommentActivity activity) {
            activityRef = new WeakReference<CommentActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final CommentActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;
            if (msg.what == 10012) {
                util.showToast("评论成功");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so if it is already hidden at this
                // point it may open it instead.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                activity.page = 1;
                activity.mList.clear();
                // The indicator shown here is dismissed by the commentlistHandler that receives
                // the reload.
                util.showProgress();
                activity.mCore.artCommentList(activity.article_id, "" + activity.page_size, "1", activity.user_id, new commentlistHandler(activity));
            } else {
                String desc = (String) msg.obj;
                util.showToast(desc);
            }
            super.handleMessage(msg);
        }
    }

}

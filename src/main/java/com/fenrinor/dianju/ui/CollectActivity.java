/*
 * Shows the user's collected items, fetched from Core.getCollectList for the user id held by
 * LoginManager, in a pull-to-refresh list that loads one page at a time. onCreate and both refresh
 * callbacks send a request with page_size, the user id and the current page, each with a new
 * getCollectHandler. That handler hides the progress indicator, ends the refresh animation and
 * passes the received list to setArtDate. setArtDate appends the rows to mList and decides whether
 * pull-up loading stays on. page and mList are shared by the activity and the handler: pull-down
 * resets both before its request, pull-up advances page first, and a non-10012 result steps page
 * back. Tapping a row opens DetailsActivity for type "1" and PlayViewActivity otherwise, asking
 * first through a dialog when the device is not on Wi-Fi.
 */
package com.fenrinor.dianju.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.InfoAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity {
    private ImageView mBackImg;
    private InfoAdapter adapter;
    private Core mCore;
    private TextView mNoDataTv;
    /**
     * The list is handed to InfoAdapter in initViews and handed again by setArtDate after each
     * append, so it grows across pages and is emptied only by a pull-down.
     */
    private List<ArtModel> mList = new ArrayList<ArtModel>();
    private PullToRefreshListView listView;
    /**
     * One-based page number. For example, if page 3 fails, the handler sets it back to 2, but it
     * never goes below 1.
     */
    private int page = 1;
    /**
     * Used both as the request size and as the limit in setArtDate, where a page with fewer than
     * 20 rows turns off further loading.
     */
    private int page_size = 20;
    /**
     * Holds the most recent confirmation dialog. Its buttons dismiss whatever this field refers to
     * at the moment of the click.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initViews();
        initListener();
        util.showProgress();
        // page is still 1 here, so the first request asks for the first page; the progress shown
        // just above is hidden by the handler whatever the result.
        mCore.getCollectList(page_size, LoginManager.getInstance().getUserid(), page, new getCollectHandler(this));
    }

    private void initListener() {
        mBackImg.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's model is read from the view tag keyed by the item layout id, so the
                // adapter must set that tag on each row view.
                ArtModel mArtModel = (ArtModel) view.getTag(R.layout.info_item_layout);
                // The literal-first equals keeps a null type from throwing, and any value other
                // than "1", null included, takes the video path.
                if ("1".equals(mArtModel.type)) {
                    Intent intent = new Intent(CollectActivity.this, DetailsActivity.class);
                    intent.putExtra("article_id", mArtModel.news_id);
                    startActivity(intent);
                } else {
                    // Off Wi-Fi the player is started only from the dialog's confirm button, which
                    // passes the same four extras as the branch below.
                    if (!util.isWifi(CollectActivity.this)) {
                        createNonWifiPlayDialog(mArtModel);
                    } else {
                        Intent playIntent = new Intent(CollectActivity.this, PlayViewActivity.class);
                        playIntent.putExtra("vid", mArtModel.v_aliyun_vid);
                        playIntent.putExtra("news_id", mArtModel.news_id);
                        playIntent.putExtra("title", mArtModel.title);
                        playIntent.putExtra("from", mArtModel.video_src);
                        startActivity(playIntent);
                    }

                }
            }
        });
    }
    /**
     * 非WIFI环境下播放视频的确认Dialog
     */
    public void createNonWifiPlayDialog(ArtModel model) {
        View view = LayoutInflater.from(CollectActivity.this).inflate(
                R.layout.layout_freeze_dialog, null);
        dialog = new Dialog(CollectActivity.this,
                R.style.CustomDialog);
        dialog.setContentView(view);
        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();
        TextView contentTv = (TextView) view.findViewById(R.id.freeze_context_tv);
        contentTv.setText("当前为非WIFI环境，继续播放可能会占用您手机本身的流量，是否继续观看？");
        // 取消
        view.findViewById(R.id.freeze_cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

        // 确定
        view.findViewById(R.id.freeze_sure_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CollectActivity.this, PlayViewActivity.class);
                        intent.putExtra("vid", model.v_aliyun_vid);
                        intent.putExtra("news_id", model.news_id);
                        intent.putExtra("title", model.title);
                        intent.putExtra("from", model.video_src);
                        startActivity(intent);
                        // The player is started before the dialog is dismissed, both from the
                        // confirm click.
                        dialog.dismiss();
                    }
                });

        // The width is changed after show(), to 90% of the default display width; for example,
        // 1080 px becomes 972, and the int cast drops any fraction.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p); // 设置生效
    }


    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first, and only the back image finishes this screen.
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        }
    }

    private void initViews() {
        mCore = Core.getInstance();
        adapter = new InfoAdapter(this, mList);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("我的收藏");
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pull-up loading starts enabled. setArtDate later switches the mode between this
        // value and DISABLED.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Sets the loading labels before the adapter is attached.
        init();
        listView.setAdapter(adapter);
        // Looked up before any response can arrive, since the first request is sent only after
        // initViews returns.
        mNoDataTv = (TextView) findViewById(R.id.no_date_tv);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page and clearing mList before the request makes the response replace
                // the rows rather than add to them.
                page = 1;
                mList.clear();
                util.showProgress();
                mCore.getCollectList(page_size, LoginManager.getInstance().getUserid(), page, new getCollectHandler(CollectActivity.this));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request is sent. If the load fails, the handler
                // steps it back so the next pull-up asks the same page again.
                page++;
                util.showProgress();
                mCore.getCollectList(page_size, LoginManager.getInstance().getUserid(), page, new getCollectHandler(CollectActivity.this));
            }
        });
    }

    private void init() {
        // (true, false) addresses the header labels and (false, true) addresses the footer labels;
        // all six labels get the same text.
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
     * For a non-empty page it appends, refreshes the adapter, hides the no-data text and sets the
     * mode by page size: 20 rows keep PULL_FROM_END, 7 rows set DISABLED. A null or empty page
     * changes the view only when no rows are shown yet.
     */
    public void setArtDate(List<ArtModel> alModels) {
        if (alModels != null && alModels.size() > 0) {
            mList.addAll(alModels);
            if (mList.size() > 0) {
                adapter.setData(mList);
                adapter.notifyDataSetChanged();
            }
            mNoDataTv.setVisibility(View.GONE);
            if (alModels.size() < page_size) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            // When earlier pages are already shown, an empty or failed result leaves the rows, the
            // empty text and the pull mode as they are.
            if (mList.size() == 0) {
                mNoDataTv.setVisibility(View.VISIBLE);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

        }
    }

    /**
     * Static, and holding the activity through a WeakReference, so a pending request does not keep
     * a finished activity alive. Built with the no-argument Handler constructor on the UI thread,
     * it runs handleMessage there too.
     */
    static class getCollectHandler extends Handler {
        private WeakReference<CollectActivity> activityRef;

        public getCollectHandler(CollectActivity activity) {
            activityRef = new WeakReference<CollectActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final CollectActivity activity = activityRef.get();
            // The progress indicator is dismissed before the null check, so it closes even when
            // the activity is already gone.
            util.dismissProgress();
            if (activity == null)
                return;
            // Ends the pull animation for every result, whatever the code.
            activity.listView.onRefreshComplete();
            if (msg.what == 10012) {
                Bundle b = msg.getData();
                // The bundle entry is cast without a check; setArtDate also copes with a null
                // list.
                List<ArtModel> alList = (ArrayList<ArtModel>) b.get("data");
                activity.setArtDate(alList);
            } else {
                String desc = (String) msg.obj;
                // Any result other than 10012 is handled as an empty page, and a failed pull-up
                // gives its page back. The text in obj is shown.
                if (activity.page > 1) activity.page--;
                util.showToast(desc);
                activity.setArtDate(null);
            }
            super.handleMessage(msg);
        }
    }
}

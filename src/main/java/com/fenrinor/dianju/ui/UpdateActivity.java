/*
 * Shows the signed-in user's posts in a pull-to-refresh list, loaded 20 per page through
 * Core.updateList. Each response comes back to getupdateHandler, which ends the pull animation and
 * passes the rows to setArtDate. setArtDate appends them and decides whether more pages can be
 * pulled. The page field is advanced before each pull-up request and given back on failure.
 * Tapping a row opens the article details or the video player, and asks for confirmation first
 * when the device is not on Wi-Fi.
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
import com.fenrinor.dianju.adapter.UpdateAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.UpdateModel;
import com.fenrinor.dianju.model.UserInfoModel;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateActivity extends BaseActivity{

    private ImageView mBackImg;
    private PullToRefreshListView listView;
    private List<UpdateModel> mList = new ArrayList<>();
    private UpdateAdapter adapter;
    private UserInfoModel model;
    private TextView mNoDateTv;
    private int page = 1;
    private int page_size = 20;
    private Core mCore;
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // The author model is handed to the adapter in initViews, so it has to be read before
        // initViews runs.
        model = (UserInfoModel) getIntent().getSerializableExtra("model");

        initViews();
        setListener();
        // Loads page 1; mCore is only set inside initViews, which must have run first.
        mCore.updateList(page_size, LoginManager.getInstance().getUserid(), page, new getupdateHandler(UpdateActivity.this));
    }

    private void setListener() {
        // Only the back image is registered here, so onClick below always means back.
        mBackImg.setOnClickListener(this);
    }

    private void initViews() {

        mCore = Core.getInstance();
        adapter = new UpdateAdapter(this, mList,model);
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        ((TextView) findViewById(R.id.title_tv)).setText("我的动态");
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pulling from the end, that is loading the next page, is enabled at start.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();


        listView.setAdapter(adapter);
        mNoDateTv = (TextView) findViewById(R.id.no_date_tv);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's UpdateModel is read from the tag stored under the item layout id, not
                // looked up by position.
                UpdateModel model = (UpdateModel) view.getTag(R.layout.info_item_layout);

                // Type "1" opens the article page; every other type is treated as a video.
                if ("1".equals(model.type)) {    //文章
                    Intent intent = new Intent(UpdateActivity.this, DetailsActivity.class);
                    intent.putExtra("article_id", model.news_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else {    //视频
                    if (util.isWifi(UpdateActivity.this)) {
                        Intent intent = new Intent(UpdateActivity.this, PlayViewActivity.class);
                        intent.putExtra("vid", model.v_aliyun_vid);
                        intent.putExtra("news_id", model.news_id);
                        intent.putExtra("title", model.title);
                        intent.putExtra("from", "");
                        startActivity(intent);

                    } else {

                        // Off Wi-Fi, playback starts only from the dialog's confirm button.
                        createNonWifiPlayDialog(model);

                    }
                }

            }
        });


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page and clearing the list before the request makes the response
                // replace the rows instead of adding to them.
                page = 1;
                mList.clear();
                util.showProgress();
                mCore.updateList(page_size, LoginManager.getInstance().getUserid(), page, new getupdateHandler(UpdateActivity.this));

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request and lowered again by the handler if the
                // request fails.
                page++;
                util.showProgress();
                mCore.updateList(page_size, LoginManager.getInstance().getUserid(), page, new getupdateHandler(UpdateActivity.this));
            }
        });
    }
    /**
     * The dialog is kept in a field so that both button listeners dismiss the same instance.
     */
    public void createNonWifiPlayDialog(final UpdateModel model) {

        View addview = LayoutInflater.from(this).inflate(R.layout.layout_freeze_dialog, null);

        dialog = new Dialog(this, R.style.CustomDialog);

        dialog.setContentView(addview);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        // The width below is applied after show; on a 1080-pixel-wide screen the dialog becomes
        // 972 pixels wide.
        dialog.show();

        TextView contextTv = (TextView) addview.findViewById(R.id.freeze_context_tv);
        contextTv.setText("当前为非WIFI环境，继续播放可能会占用您手机本身的流量，是否继续观看？");


        addview.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // cancel the dialog.

                dialog.dismiss();

            }

        });

        addview.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Starts the player with the same extras as the Wi-Fi path, then closes the
                // dialog.
                Intent intent = new Intent(UpdateActivity.this, PlayViewActivity.class);
                intent.putExtra("vid", model.v_aliyun_vid);
                intent.putExtra("news_id", model.news_id);
                intent.putExtra("title", model.title);
                intent.putExtra("from", "");
                startActivity(intent);
                dialog.dismiss();
            }

        });

        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);

    }


    /**
     * Both the start and end loading layouts get the same three labels.
     */
    private void init() {
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在努力加载中...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在努力加载中...");// 刷新时
        startLabels.setReleaseLabel("正在努力加载中...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在努力加载中...");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在努力加载中...");// 刷新时
        endLabels.setReleaseLabel("正在努力加载中...");// 下来达到一定距离时，显示的提示

    }

    /**
     * Appends one page of rows and decides whether another pull-up is allowed.
     */
    public void setArtDate(List<UpdateModel> list) {
        if (list != null && list.size() > 0) {
            mList.addAll(list);

            if (mList.size() > 0) {
                adapter.setData(mList);
                adapter.notifyDataSetChanged();
            }

            mNoDateTv.setVisibility(View.GONE);

            // A short page means there is nothing more to load: with page_size 20, 13 rows disable
            // pulling and 20 rows keep it on.
            if (list.size() < page_size) { //实际加载数据小于请求的
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }

        } else {
            // A null or empty result shows the empty text and stops pulling only when nothing has
            // been loaded yet; rows already shown stay.
            if (mList.size() == 0) {
                mNoDateTv.setVisibility(View.VISIBLE);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        finish();
    }

    /**
     * Static and holding only a weak reference, so a pending response does not keep a closed
     * activity alive.
     */
    static class getupdateHandler extends Handler {
        private WeakReference<UpdateActivity> activityRef;

        public getupdateHandler(UpdateActivity activity) {
            this.activityRef = new WeakReference<UpdateActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            UpdateActivity activity = activityRef.get();
            // The progress dialog is dismissed before the null check, so it also goes away after
            // the activity is gone.
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            // Ends the pull animation for both success and failure.
            activity.listView.onRefreshComplete();
            // 10012 selects the success branch, whose rows are read from the message bundle under
            // "data"; any other value is handled as an error with its text in msg.obj.
            if (msg.what == 10012) {
                List<UpdateModel> list = (List<UpdateModel>) msg.getData().get("data");

                activity.setArtDate(list);
            } else {
                String errInfo = (String) msg.obj;
                // A failed pull-up gives its page back, so the next pull-up asks it again.
                if (activity.page > 1) activity.page--;
                util.showToast(errInfo);
                // Passing null reuses the empty-result path, showing the empty text when no rows
                // have been loaded yet.
                activity.setArtDate(null);
            }
            super.handleMessage(msg);
        }
    }
}
